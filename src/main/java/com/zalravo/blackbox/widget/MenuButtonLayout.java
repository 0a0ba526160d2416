/*
 * A layout that nudges itself 5 pixels right and down for 50 ms on each touch-down, as press
 * feedback.
 */
package com.zalravo.blackbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class MenuButtonLayout extends RelativeLayout implements View.OnTouchListener {

    private TranslateAnimation animation;

    public MenuButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            animation = new TranslateAnimation(0, 5, 0, 5);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(50);
            startAnimation(animation);
        }

        // Returning false leaves the touch unconsumed, so the layout's own click handling still
        // runs; the animation has no fill-after, so the layout moves back into place.
        return false;
    }
}
