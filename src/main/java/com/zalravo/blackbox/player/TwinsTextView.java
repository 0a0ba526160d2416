/*
 * Copies each change of the watched text into a second TextView, hiding that view when the text is
 * empty and showing it otherwise. Only onTextChanged acts, so an instance must be registered as a
 * TextWatcher on the source view.
 */
package com.zalravo.blackbox.player;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public class TwinsTextView implements TextWatcher {

    private TextView child;
    private String appendText;
    public TwinsTextView(TextView child) {
        this.child = child;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            child.setVisibility(View.GONE);
        } else {
            child.setVisibility(View.VISIBLE);
        }
        if (appendText != null) {
            // With appendText set to " km", text "12" shows as "12 km". Empty text still gets the
            // suffix but stays hidden. A new suffix applies only from the next change.
            child.setText(s + appendText);
        } else {
            child.setText(s);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setAppendText(String appendText) {
        this.appendText = appendText;
    }
}
