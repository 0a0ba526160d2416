package com.zalravo.blackbox.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Multi-select list whose checked entry values are stored as one string, joined by SEPARATOR
 * (the settings read it back with the same separator). An empty choice stores an empty string.
 */
public class BootingOptionListPreference extends ListPreference {

    public static final String SEPARATOR = "\u0001\u0007\u001d\u0007\u0001";

    private boolean[] checkedItems;

    public BootingOptionListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BootingOptionListPreference(Context context) {
        super(context);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] entries = getEntries();
        final CharSequence[] values = getEntryValues();
        if (entries == null || values == null || entries.length != values.length) {
            throw new IllegalStateException(
                    "BootingOptionListPreference requires entries and entryValues of the same length");
        }

        List<String> stored = new ArrayList<>();
        String value = getValue();
        if (!TextUtils.isEmpty(value)) {
            stored.addAll(Arrays.asList(value.split(Pattern.quote(SEPARATOR))));
        }

        checkedItems = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            checkedItems[i] = stored.contains(values[i].toString());
        }

        // The positive button set up by DialogPreference stays, so the choice is saved on OK.
        builder.setMultiChoiceItems(entries, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkedItems[which] = isChecked;
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        CharSequence[] values = getEntryValues();
        if (positiveResult && checkedItems != null && values != null) {
            List<String> picked = new ArrayList<>();
            for (int i = 0; i < values.length && i < checkedItems.length; i++) {
                if (checkedItems[i]) {
                    picked.add(values[i].toString());
                }
            }
            String joined = TextUtils.join(SEPARATOR, picked);
            if (callChangeListener(joined)) {
                setValue(joined);
            }
        }
        checkedItems = null;
    }
}
