/*
 * Checked exception carrying no message or cause.
 */
package com.zalravo.blackbox.util.error;

public class LoadException extends Exception {
    public LoadException() {
    }
}
