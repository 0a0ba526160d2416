/*
 * Shows a full-screen overlay window, dimmed behind, that holds either a message dialog with an
 * optional title and two optional buttons, or a progress spinner with a message. The view is
 * inflated from layoutResId and added to the WindowManager lazily on the first reset, which
 * showDialog and showProgress both call before filling and revealing it. After that, hiding only
 * sets visibility to GONE and the window stays attached. The constructor registers a receiver that
 * reapplies layout params on the ACTION_FULLSCREEN_CHANGED broadcast, and dismiss removes the
 * window and unregisters that receiver, so dismiss belongs at the end of the popup's life.
 */
package com.zalravo.blackbox.camera.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.Logger;

public class OverlayPopup {
    private final Logger log = new Logger(OverlayPopup.class);

    /**
     * Null until ensureInflated runs; the view fields, windowManager and the animations are all
     * set in that same pass.
     */
    private ViewGroup rootView;
    private ProgressBar progressBar;
    private TextView titleText;
    private TextView messageText;
    private TextView positiveButton;
    private TextView negativeButton;
    private View titleContainer;
    private View buttonContainer;
    private WindowManager windowManager;
    private Context context;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * The layout must hold views with ids titleContainer, buttonContainer, title, progress,
     * message, btnPositive and btnNegative; the two buttons are cast to Button.
     */
    private int layoutResId;

    public OverlayPopup(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
        // Registered for the popup's whole life; dismiss holds the matching unregisterReceiver,
        // and Android throws if a receiver is unregistered twice.
        context.registerReceiver(fullscreenReceiver, new IntentFilter("ACTION_FULLSCREEN_CHANGED"));
    }

    private WakefulBroadcastReceiver fullscreenReceiver = new WakefulBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_FULLSCREEN_CHANGED")) {
                // Broadcasts that arrive before the first inflation are ignored, since the window
                // has not been added yet.
                if (rootView != null) {
                    WindowManager.LayoutParams params = createLayoutParams();
                    windowManager.updateViewLayout(rootView, params);
                }
            }
        }
    };

    private void show() {
        rootView.setVisibility(View.VISIBLE);
    }


    private void hide() {
        rootView.setVisibility(View.GONE);
    }

    private WindowManager.LayoutParams createLayoutParams() {

        // The overlay window type depends on the SDK: TYPE_PHONE before API 26 and
        // TYPE_APPLICATION_OVERLAY from 26 on, where apps may no longer use the older type. The
        // flags dim what lies behind, keep the screen on, show over the lock screen and wake the
        // display.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT < 26 ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT
        );

        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.windowAnimations = android.R.style.Animation_Dialog;
        params.setTitle("Toast");
        params.gravity = Gravity.CENTER;
        // With FLAG_DIM_BEHIND set, content behind the window is dimmed halfway.
        params.dimAmount = 0.5f;
        return params;
    }

    private void ensureInflated() {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(context).inflate(layoutResId, null);
            titleContainer = rootView.findViewById(R.id.titleContainer);
            buttonContainer = rootView.findViewById(R.id.buttonContainer);
            titleText = (TextView) rootView.findViewById(R.id.title);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
            messageText = (TextView) rootView.findViewById(R.id.message);
            positiveButton = (Button) rootView.findViewById(R.id.btnPositive);
            negativeButton = (Button) rootView.findViewById(R.id.btnNegative);

            // messageText takes focus so keyListener can receive key presses while the popup is
            // up.
            messageText.setFocusable(true);
            messageText.setFocusableInTouchMode(true);
            messageText.setOnKeyListener(keyListener);

            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            WindowManager.LayoutParams params = createLayoutParams();

            if (rootView != null) {
                windowManager.addView(rootView, params);
            }

            fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

            fadeInAnimation.setDuration(300);
            fadeOutAnimation.setDuration(300);
        }
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                    hideIfShowing();
                }
            }
            // Returning false leaves the key event unconsumed, so other handling still runs after
            // the popup hides.
            return false;
        }
    };

    public void dismiss() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
            windowManager.removeView(rootView);
        }

        context.unregisterReceiver(fullscreenReceiver);
    }


    /**
     * Returns true only when a visible popup was hidden; false if never inflated or already GONE.
     */
    public boolean hideIfShowing() {
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            hide();
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Inflates on first use, then stops any running fades and hides the title, spinner, buttons
     * and their container, so each show call starts from a blank, message-only state.
     */
    public void reset() {
        ensureInflated();

        fadeInAnimation.cancel();
        fadeOutAnimation.cancel();

        titleContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
    }

    public void showDialog(String title, String message,
                           String positiveText, final Runnable positiveAction,
                           String negativeText, final Runnable negativeAction) {
        reset();

        // A null title hides the title row and clears its text.
        if (title == null) {
            titleText.setText("");
            titleContainer.setVisibility(View.GONE);

        } else {
            titleText.setText(title);
            titleContainer.setVisibility(View.VISIBLE);
        }

        messageText.setText(message);

        if (positiveText != null) {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            // Each click hides the popup first, then runs the given action if non-null; the
            // listener is replaced on every call.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideIfShowing();

                    if (positiveAction != null) {
                        positiveAction.run();
                    }
                }
            });
            // The button row appears when either button has text.
            buttonContainer.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        if (negativeText != null) {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideIfShowing();

                    if (negativeAction != null) {
                        negativeAction.run();
                    }
                }
            });

            buttonContainer.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        show();
    }

    /**
     * Shows only the message and spinner, with reset having hidden the title and buttons.
     */
    public void showProgress(String message) {
        reset();
        messageText.setText(message);
        progressBar.setVisibility(View.VISIBLE);

        show();
    }
}
