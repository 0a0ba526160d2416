package com.zalravo.blackbox.recode.service;

import com.zalravo.blackbox.vo.Size;

/**
 * Lets other components show or hide the recording screen's controls and query its size.
 */
public interface RecordingScreenCallbacks {

    // Hides the on-screen controls
    void hideControls();

    // Shows the on-screen controls
    void showControls();

    Size getSize();
}
