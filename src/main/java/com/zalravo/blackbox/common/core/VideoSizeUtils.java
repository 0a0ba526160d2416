/*
 * Builds the recording resolution and frame rate choices and stores them through
 * RecordPreferences. Video sizes come from a string-array resource picked by camera screen size,
 * are saved as one comma-separated string, and a selected size is chosen only when none is stored.
 * Frame rates take the same save path but always reset the selection to the first rate.
 */
package com.zalravo.blackbox.common.core;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.recode.RecordPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoSizeUtils {

    private Context context;

    private boolean isSmallScreen = false;

    /**
     * Preferred defaults in lookup order; the first one the supported list contains becomes the
     * selection.
     */
    private final String[] defaultResolution = {
            "640x480", "720x480", "1280x720", "1920x1080"
    };

    public VideoSizeUtils(Context context) {
        this.context = context;
    }

    public void createDefaultVideoSizeValue () {
        String[] videoSizes;
        Point size = AndroidUtil.getCameraScreenPoint(context);
        // Both sides must exceed the bounds: an 800x600 point selects the full list, while 640x480
        // or 1280x400 selects the smaller list and marks the screen as small.
        if(size.x > 640 && size.y > 480) {
            videoSizes = AndroidUtil.getStringArray(context, R.array.select_videosize);
        } else {
            videoSizes = AndroidUtil.getStringArray(context, R.array.select_videosize_froyo);
            isSmallScreen = true;
        }
        createVideoSizeValue(videoSizes);
    }

    /**
     * 预览可选分辨率
     */
    public void createVideoSizeValue(String[] resolution) {
        String result = TextUtils.join(",", resolution);

        RecordPreferences.setVideoSizeValues(context, result);
        RecordPreferences.setSupportedVideoSize(context, false);

        if(RecordPreferences.getSelectedVideoSizeValue(context) == null) {
            setDefaultVideoSizeValue(resolution, result);
        }
    }

    public void setDefaultVideoSizeValue(String[] supportedVideoResolution, String result) {
        ArrayList<String> arrayList = new ArrayList<String>();
        Collections.addAll(arrayList, supportedVideoResolution);
        setDefaultVideoSizeValue(arrayList, result);
    }

    public void setDefaultVideoSizeValue(List<String> supportedVideoResolution, String result) {
        String value = RecordPreferences.getVideoSizeValue(context);
        // A substring test on the joined list: stored 720x480 against 640x480,720x480,1280x720
        // matches and is saved lowercased.
        if(value != null && result.contains(value)) {
            RecordPreferences.setSelectedVideoSizeValue(context, value.toLowerCase());
        } else {
            RecordPreferences.setSelectedVideoSizeValue(context, getDefaultResolution(supportedVideoResolution));
        }
    }

    private String getDefaultResolution(List<String> supportedVideoResolution) {
        // Example: for 320x240, 720x480, 1280x720 this returns 720x480, since 640x480 is absent
        // and 720x480 is checked before 1280x720.
        for(String defaultRes : defaultResolution) {
            if(supportedVideoResolution.contains(defaultRes)) {
                return defaultRes;
            }
        }

        // Reached when no preferred size is listed; the list must then be non-empty or get throws.
        return supportedVideoResolution.get(supportedVideoResolution.size() - 1);
    }

    public void createDefaultFrameRateValue() {
        String[] frameRates = AndroidUtil.getStringArray(context, R.array.select_frame_rate);
        createFrameRateValue(frameRates);
        RecordPreferences.setSelectedFrameRateValue(context, frameRates[0]);
    }

    /**
     * 预览帧数可选帧
     */
    public void createFrameRateValue(String[] frameRates) {
        // A null or empty array falls back to the select_frame_rate resource through
        // createDefaultFrameRateValue.
        if(frameRates == null || frameRates.length == 0) {
            createDefaultFrameRateValue();
            return;
        }

        String result = TextUtils.join(",", frameRates);
        RecordPreferences.setFrameRateValues(context, result);
        RecordPreferences.setSupportedFrameRate(context, false);
        RecordPreferences.setSelectedFrameRateValue(context, frameRates[0]);
    }

}
