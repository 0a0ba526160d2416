/*
 * Mirrors edited text into a TextView as it changes, hiding the view while the text is empty.
 */
package com.zalravo.blackbox.player;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * 입력된 텍스트를 텍스트뷰에 보여준다.
 * suffix는 텍스트가 나타날때 붙일 접미어이다.
 */
public class SearchTextWatcher implements TextWatcher {

    private TextView textView;
    private String suffix;

    public SearchTextWatcher(TextView textView) {
        this.textView = textView;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Visibility depends only on the text, so an empty text hides the view even when a suffix
        // is set. Text "ab" with suffix " km" shows "ab km".
        this.textView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        if (suffix != null) {
            this.textView.setText(s + suffix);
        } else {
            this.textView.setText(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
