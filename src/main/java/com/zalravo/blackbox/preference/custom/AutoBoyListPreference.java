package com.zalravo.blackbox.preference.custom;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * ListPreference that also tells a listener which value the user picked, after the value is
 * stored. The listener hears every pick from the dialog, including one equal to the stored value.
 */
public class AutoBoyListPreference extends ListPreference {

    private ValueChangeListener valueChangeListener;
    private String pickedValue;

    public AutoBoyListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoBoyListPreference(Context context) {
        super(context);
    }

    public void setOnValueChangeListener(ValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    @Override
    protected boolean callChangeListener(Object newValue) {
        boolean accepted = super.callChangeListener(newValue);
        if (accepted && newValue != null) {
            pickedValue = newValue.toString();
        }
        return accepted;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        pickedValue = null;
        super.onDialogClosed(positiveResult);
        String picked = pickedValue;
        pickedValue = null;
        if (picked != null && valueChangeListener != null) {
            valueChangeListener.onValueChanged(picked);
        }
    }

    public interface ValueChangeListener {
        void onValueChanged(String value);
    }
}
