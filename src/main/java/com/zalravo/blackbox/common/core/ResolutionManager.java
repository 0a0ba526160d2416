/*
 * Picks lists of values from string resources and stores them through AppSettings.
 * applyResolutions joins its values with commas for setFrameRateList, stores one entry with
 * setTextOverlay, and falls back to the default_frame_rate_list array when given none.
 * selectDefaultResolution picks resolution entries by real screen size and stores them with
 * storeResolutions. A video size is then chosen only if none is stored yet.
 */
package com.zalravo.blackbox.common.core;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResolutionManager {

    private Context context;
    
    /**
     * Preference order for getBestResolution; the earliest entry found wins.
     */
    private final String[] resolutions = {
        "1920x1080", "1280x720", "720x480", "640x480"
    };

    public ResolutionManager(Context context) {
        this.context = context;
    }
    
    /**
     * Returns the first preferred entry present in list, else the list's last item, so list must
     * be non-empty. For example, ["800x600","720x480"] gives "720x480" and ["800x600","320x240"]
     * gives "320x240".
     */
    private String getBestResolution(List<String> list) {
        for (String resolution : resolutions) {
            if (list.contains(resolution))
                return resolution;
        }
        
        return list.get(list.size() - 1);
    }
    
    public void applyDefaultResolution() {
        String[] defaultValues = AppUtils.getLocalizedStringArray(context, R.array.default_frame_rate_list);
        applyResolutions(defaultValues);
        int showDurationIndex = defaultValues.length > 1 ? 1 : 0;
        String duration = defaultValues[showDurationIndex];
        AppSettings.setTextOverlay(context, duration);
    }
    
    public void selectDefaultResolution() {
        Point point = AppUtils.getRealScreenSize(context);
        
        String[] entries;
        // A real screen of at most 640 on x or at most 480 on y uses the overlay entries.
        if (point.x <= 640 || point.y <= 480) {
            entries = AppUtils.getLocalizedStringArray(context, R.array.resolution_overlay_entries);
        } else {
            entries = AppUtils.getLocalizedStringArray(context, R.array.resolution_entries);
        }
        
        storeResolutions(entries);
    }
    
    public void applyResolutions(String[] values) {
        if (values == null || values.length == 0) {
            applyDefaultResolution();
            
        } else {
            String temp = TextUtils.join(",", values);
            AppSettings.setFrameRateList(context, temp);
            AppSettings.setDeleteAfterUploadEnabled(context, false);
            
            // Index 1 when there are two or more values, else index 0; e.g. {"a","b","c"} stores
            // "b" and {"a"} stores "a".
            int showDurationIndex = values.length > 1 ? 1 : 0;
            String duration = values[showDurationIndex];
            AppSettings.setTextOverlay(context, duration);
        }
    }
    
    public void storeResolutions(String[] values) {
        String temp = TextUtils.join(",", values);
        AppSettings.setResolutionListValue(context, temp);
        AppSettings.setMirrorEnabled(context, false);
        
        String currentResolution = AppSettings.getVideoSizeValue(context);
        // An already stored video size is kept; selection runs only when none is stored.
        if (currentResolution != null)
            return;
        
        selectVideoSizeFromArray(values, temp);
    }

    public void selectVideoSize(List<String> list, String resolutionText) {
        String stabilizer = AppSettings.getStabilizerLabel(context);
        
        // When resolutionText contains the stabilizer label, the label is stored lowercased;
        // otherwise the preferred resolution from list is stored.
        if (stabilizer != null && resolutionText.contains(stabilizer)) {
            AppSettings.setVideoSizeValue(context, stabilizer.toLowerCase());
        } else {
            AppSettings.setVideoSizeValue(context, getBestResolution(list));
        }
    }

    public void selectVideoSizeFromArray(String[] values, String resolutionText) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, values);
        selectVideoSize(list, resolutionText);
    }
}
