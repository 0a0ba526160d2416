/*
 * Groups recording parameters (frame size, file limits, recording timing, bitrate, frame rate,
 * audio and background flags) as private fields with no methods.
 */
package com.zalravo.blackbox.recode;

public class CameraSettings {

    private int width;
    private int height;
    private int maxfileamount;
    private int videosize;
    private int recordtime;
    private int recordinterval;
    private int bitrate;
    private int framerate;
    private boolean alwayssave;
    private boolean backgroundrecord;
    private boolean useaudio;
    private String videoext;

}
