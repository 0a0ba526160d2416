package com.zalravo.blackbox.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List of paired Bluetooth device names. The entries are filled at run time, so the list may
 * still be empty when it is tapped; its dialog then opens without rows instead of failing.
 */
public class BluetoothListPreference extends ListPreference {

    public BluetoothListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BluetoothListPreference(Context context) {
        super(context);
    }

    /**
     * Each device name is shown as entries[i] and stored as values[i].
     */
    public void setEntriesAndValues(String[] entries, String[] values) {
        setEntries(entries);
        setEntryValues(values);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (getEntries() == null || getEntryValues() == null) {
            setEntriesAndValues(new String[0], new String[0]);
        }
        super.onPrepareDialogBuilder(builder);
    }
}
