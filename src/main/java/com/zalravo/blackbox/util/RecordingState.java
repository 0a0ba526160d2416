package com.zalravo.blackbox.util;

import android.content.Context;

import com.zalravo.blackbox.preference.PreferenceStore;

/**
 * Whether the recorder was stopped, kept in the app's config file so it outlives the service.
 */
public class RecordingState {
    private static final String PREF_IS_RECORDING_STOPPED = "PREF_IS_RECORDING_STOPPED";

    public static void setStopped(Context context, boolean stopped) {
        PreferenceStore.saveBoolean(context, PREF_IS_RECORDING_STOPPED, stopped);
    }
}
