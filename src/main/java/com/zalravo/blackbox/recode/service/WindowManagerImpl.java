/*
 * Declares one teardown hook, onDestroy, for implementing classes.
 */
package com.zalravo.blackbox.recode.service;

public interface WindowManagerImpl {

  void onDestroy();
}
