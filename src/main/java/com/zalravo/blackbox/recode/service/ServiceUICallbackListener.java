/*
 * Callbacks giving a service the preview size and control-bar toggles.
 */
package com.zalravo.blackbox.recode.service;

import com.zalravo.blackbox.vo.Size;

public interface ServiceUICallbackListener {

  Size getPreviewSize();

  void showControlBar();

  void hideControlBar();
}
