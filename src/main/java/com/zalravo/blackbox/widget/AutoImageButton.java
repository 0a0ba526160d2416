package com.zalravo.blackbox.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Image button of the player's control bar (combination_activity): an ImageButton whose image the player swaps.
 */
public class AutoImageButton extends AppCompatImageButton {

	public AutoImageButton(Context context) {
		super(context);
	}

	public AutoImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
