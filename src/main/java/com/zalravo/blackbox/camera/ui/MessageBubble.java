package com.zalravo.blackbox.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalravo.blackbox.util.Logger;

/**
 * A message shown over other apps near the bottom of the screen until it is dismissed, like a
 * toast that stays. It does not take touches or focus.
 */
public class MessageBubble {

    private final Logger log = new Logger(MessageBubble.class);

    private final WindowManager windowManager;
    private final TextView messageView;
    private final WindowManager.LayoutParams params;
    private boolean shown;

    private MessageBubble(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setBackgroundColor(Color.argb(200, 0, 0, 0));
        messageView.setPadding(padding, padding / 2, padding, padding / 2);
        messageView.setGravity(Gravity.CENTER);

        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT < 26 ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.y = (int) (64 * density);
        params.windowAnimations = android.R.style.Animation_Toast;
    }

    public static MessageBubble create(Context context, String message) {
        MessageBubble bubble = new MessageBubble(context);
        bubble.setMessage(message);
        return bubble;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void show() {
        if (shown) {
            return;
        }
        try {
            windowManager.addView(messageView, params);
            shown = true;
        } catch (RuntimeException e) {
            log.warn("message bubble not shown: %s", e.getMessage());
        }
    }

    public void dismiss() {
        if (!shown) {
            return;
        }
        try {
            windowManager.removeView(messageView);
        } catch (RuntimeException e) {
            log.warn("message bubble not removed: %s", e.getMessage());
        }
        shown = false;
    }
}
