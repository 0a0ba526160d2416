/*
 * Runs a media controller bar over a PlaybackControl. It binds play/pause, prev/next and a seek
 * bar inside the given layout, keeps them in step with playback, and shows or hides the bar with
 * animations. A main-looper handler refreshes progress about once a second while playing. Each
 * refresh and several state changes are reported to the caller's eventHandler as numbered
 * messages, and ControllerHost.canShow gates showing and hiding. initView must run before the
 * views are used.
 */
package com.zalravo.blackbox.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.Logger;

import java.util.Formatter;
import java.util.Locale;

public class PlaybackController {

    private final Logger log = new Logger(PlaybackController.class);

    /**
     * Null until setPlaybackControl; each use checks for null first.
     */
    private PlaybackControl playback;

    private Context context;

    private View controllerView = null;

    private Animation showAnimation;
    private Animation hideAnimation;
    private SeekBar seekBar;
    private TextView timeCurrent;
    private TextView timeTotal;

    /**
     * formatter writes into formatBuilder; both are created in bindViews, so formatTime needs
     * initView to have run.
     */
    StringBuilder formatBuilder;
    Formatter formatter;
    private ImageButton playPauseButton;

    private ImageButton rewindButton;
    private ImageButton fastForwardButton;

    private boolean showNavButtons;
    private boolean navListenersSet;

    private ImageButton prevButton;
    private ImageButton nextButton;

    private View.OnClickListener prevListener;
    private View.OnClickListener nextListener;

    /**
     * True while the user drags the seek bar; progress refreshes and rescheduling pause meanwhile.
     */
    private boolean dragging;

    /**
     * Lets repeated show or hide calls skip the animations and messages once the bar is already in
     * that state.
     */
    private boolean visible;

    /**
     * Receives plain numbered messages meant for the caller; this class only sends and removes
     * them.
     */
    private Handler eventHandler;

    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    private ControllerHost host;

    public PlaybackController(Context context, Handler eventHandler,
                              LinearLayout controllerView,ControllerHost host) {

        this.controllerView = controllerView;
        this.context = context;
        this.eventHandler = eventHandler;
        this.host = host;

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.media_controller_show);
        hideAnimation = AnimationUtils.loadAnimation(this.context, R.anim.media_controller_hide);
        hideAnimation.setAnimationListener(this.fadeListener);

        setupFocus();
    }

    /**
     * The bar becomes GONE only when the hide animation ends, so the animation stays visible while
     * it runs.
     */
    private Animation.AnimationListener fadeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            controllerView.setVisibility(View.GONE);
        }
    };

    /**
     * Returns false for every action, so touches on the bar are never consumed here.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:

            }
            return false;

        }
    };

    /**
     * Converts milliseconds to clock text: 3725000 ms is 3725 s, giving 1:02:05, and 65000 ms
     * gives 01:05. The builder is cleared first because the Formatter appends to it.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private void updatePlayButton() {
        if (controllerView == null) return;
        // The button is looked up on every call, and one of two image resources is chosen by
        // whether playback is running.
        ImageButton pauseButton = (ImageButton) controllerView.findViewById(R.id.pause);

        if (pauseButton == null) return;
        if (playback != null && playback.isPlaying()) {
            pauseButton.setImageResource(2131231056);
        } else {
            pauseButton.setImageResource(2131231057);
        }
    }

    /**
     * Bound to the main looper, so view updates made from its messages run on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    hideController();
                    break;

                case SHOW_PROGRESS:
                    pos = updateProgress();
                    if (!dragging && playback != null && playback.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aligns the next refresh with the next whole second: at 3250 ms the delay
                        // is 1000 − 250 = 750 ms. The loop ends when dragging or paused, until
                        // something posts SHOW_PROGRESS again.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            showController();
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; the setProgress calls made by updateProgress are ignored here.
            if (playback == null || !fromUser) return;

            // Progress is in thousandths of the duration, so 250 of a 120000 ms clip seeks to
            // 30000 ms. The long cast keeps duration × progress from overflowing int.
            long newposition = ((long) playback.getDuration() * progress) / 1000L;
            playback.seekTo((int) newposition);

            if (timeTotal != null) {
                // The chosen position is shown at once and passed on through eventHandler.
                timeTotal.setText(formatTime((int) newposition));
                sendProgressMessage((int) newposition);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            showController();

            // Periodic refreshes stop while dragging, so the loop does not move the thumb under
            // the finger.
            dragging = true;
            uiHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            dragging = false;
            updateProgress();
            updatePlayButton();
            showController();

            // Restarts the refresh loop only if none is queued, so two loops never run at once.
            if (!uiHandler.hasMessages(SHOW_PROGRESS)) {
                uiHandler.sendEmptyMessage(SHOW_PROGRESS);
            }
        }
    };


    private void bindViews(View root) {
        this.playPauseButton = (ImageButton) root.findViewById(R.id.pause);
        if (this.playPauseButton != null) {
            this.playPauseButton.requestFocus();
            this.playPauseButton.setOnClickListener(this.playClickListener);
        }

        prevButton = (ImageButton) root.findViewById(R.id.prev);
        // Prev and next stay visible when showNavButtons is set or when listeners were given
        // before binding.
        if (prevButton != null && !showNavButtons && !navListenersSet) {
            prevButton.setVisibility(View.GONE);
        }

        nextButton = (ImageButton) root.findViewById(R.id.next);
        if (nextButton != null && !showNavButtons && !navListenersSet) {
            nextButton.setVisibility(View.GONE);
        }

        this.seekBar = (SeekBar) root.findViewById(R.id.mediacontroller_progress);
        if (this.seekBar != null) {
            if (this.seekBar instanceof SeekBar) {
                this.seekBar.setOnSeekBarChangeListener(this.seekListener);
            }
            // A maximum of 1000 matches the thousandths used by updateProgress and the seek
            // listener.
            this.seekBar.setMax(1000);
        }

        this.timeCurrent = (TextView) root.findViewById(R.id.time);
        // R.id.time receives the formatted duration and R.id.time_current the position, as
        // updateProgress writes them.
        this.timeTotal = (TextView) root.findViewById(R.id.time_current);
        this.formatBuilder = new StringBuilder();
        this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());

        updateNavButtons();
    }

    private void setupFocus() {
        this.controllerView.setOnTouchListener(this.touchBlocker);
        controllerView.setFocusable(true);
        controllerView.setFocusableInTouchMode(true);
        controllerView.requestFocus();
    }

    private void updateNavButtons() {
        if (this.prevButton != null) {
            this.prevButton.setOnClickListener(this.prevListener);
            this.prevButton.setEnabled(this.prevListener != null);
        }

        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(this.nextListener);
            this.nextButton.setEnabled(this.nextListener != null);
        }
    }


    private void sendProgressMessage(int position) {
        Message msg = new Message();
        msg.what = SHOW_PROGRESS;
        // The position goes out in whole seconds, so 61500 ms becomes 61.
        msg.arg1 = position / 1000;
        eventHandler.sendMessage(msg);
    }

    /**
     * Returns the position in ms. Without playback, or while dragging, it returns 0 and nothing is
     * updated or sent.
     */
    private int updateProgress() {
        if (playback == null || dragging) {
            return 0;
        }

        int position = playback.getCurrentPosition();
        int duration = playback.getDuration();

        if (seekBar != null) {
            if (duration > 0) {
                // Position 30000 of 120000 ms gives 250; a zero duration leaves the primary
                // progress untouched and avoids dividing by zero.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = playback.getBufferPercentage();
            // A buffer percentage from 0 to 100 is scaled by 10 to the same 0–1000 range.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (timeCurrent != null) {
            timeCurrent.setText(formatTime(duration));
        }

        if (timeTotal != null) {
            timeTotal.setText(formatTime(position));
        }

        sendProgressMessage(position);
        return position;
    }

    public void showController() {
        // When the host refuses, the bar stays as it is, but the refresh loop keeps running and
        // any queued message code 16 is withdrawn.
        if (!host.canShow()) {
            if(!uiHandler.hasMessages(SHOW_PROGRESS))
                uiHandler.sendEmptyMessage(SHOW_PROGRESS);
            if(eventHandler.hasMessages(16)) {
                eventHandler.removeMessages(16);
            }
            return;
        }

        // Only the first show refreshes progress, sends message code 9 and plays the show
        // animation.
        if (!visible) {
            updateProgress();
            eventHandler.sendEmptyMessage(9);
            controllerView.startAnimation(showAnimation);
            controllerView.setVisibility(View.VISIBLE);
            visible = true;
        }

        updatePlayButton();


        if (!uiHandler.hasMessages(SHOW_PROGRESS)) {
            uiHandler.sendEmptyMessage(SHOW_PROGRESS);
        }

        if(eventHandler.hasMessages(16)) {
            eventHandler.removeMessages(16);
        }
    }


    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Play/pause toggles only on a key's first down event, so auto-repeat and the up event do
        // not toggle again.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;

        if (uniqueDown &&
                (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                        || keyCode == KeyEvent.KEYCODE_SPACE
                )
                ) {
            togglePlayPause();
            showController();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            // The stop key pauses on any of its events, down or up, and is always consumed.
            if (playback != null && playback.isPlaying()) {
                playback.pause();
                updatePlayButton();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_BACK) {
            // Volume and back keys pass through without showing the bar.
            return false;
        } else {
            showController();
            return false;
        }
    }

    public boolean togglePlayPause() {
        if (playback == null) return false;
        if (playback.isPlaying()) {
            playback.pause();
        } else {
            playback.start();
        }

        updatePlayButton();
        return true;
    }

    public void hideController() {

        // When the host refuses, refreshes stop and message code 16 is queued once, whatever the
        // visible flag says.
        if (!host.canShow()) {
            if (uiHandler.hasMessages(SHOW_PROGRESS)) {
                uiHandler.removeMessages(SHOW_PROGRESS);
            }
            if(!eventHandler.hasMessages(16)) {
                eventHandler.sendEmptyMessage(16);
            }
            return;
        }


        if (!visible) return;
        eventHandler.sendEmptyMessage(6);
        // Visibility becomes GONE in fadeListener when this animation ends.
        controllerView.startAnimation(hideAnimation);
        visible = false;

        if (uiHandler.hasMessages(SHOW_PROGRESS)) {
            uiHandler.removeMessages(SHOW_PROGRESS);
        }
        if(!eventHandler.hasMessages(16)) {
            eventHandler.sendEmptyMessage(16);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    protected View initView() {
        // Binds the controls inside the layout given to the constructor; call it before showing
        // the bar or using its buttons.
        bindViews(controllerView);
        return controllerView;
    }


    public void onCompletion(MediaPlayer mp) {
        eventHandler.sendEmptyMessage(8);
    }

    /**
     * Returns true whenever playback exists, even if it was already paused.
     */
    public boolean pauseIfPlaying() {
        if (playback == null) return false;
        if (playback.isPlaying()) {
            playback.pause();
        }

        updatePlayButton();

        return true;
    }

    public void playIfPaused() {
        if (playback == null) return;

        if (!playback.isPlaying()) {
            playback.start();
            updatePlayButton();
        }
    }


    public void setButtonsEnabled(boolean enabled) {
        if (this.playPauseButton != null) {
            this.playPauseButton.setEnabled(enabled);
        }

        if (this.rewindButton != null) {
            this.rewindButton.setEnabled(enabled);
        }

        if (this.fastForwardButton != null) {
            this.fastForwardButton.setEnabled(enabled);
        }

        if (this.prevButton != null) {
            this.prevButton.setEnabled(enabled && this.prevListener != null);
        }

        if (this.nextButton != null) {
            this.nextButton.setEnabled(enabled && this.nextListener != null);
        }

        if (this.seekBar != null) {
            this.seekBar.setEnabled(enabled);
        }
    }

    public void setPlaybackControl(PlaybackControl playback) {
        this.playback = playback;
        updatePlayButton();
    }

    /**
     * Marking the listeners as set makes a later bindViews keep the buttons visible. Buttons that
     * are already bound are shown here when showNavButtons is false.
     */
    public void setNavListeners(View.OnClickListener prev, View.OnClickListener next) {
        this.prevListener = prev;
        this.nextListener = next;
        this.navListenersSet = true;

        if (controllerView != null) {
            updateNavButtons();
            if (prevButton != null && !showNavButtons) {
                prevButton.setVisibility(View.VISIBLE);
            }

            if (nextButton != null && !showNavButtons) {
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Interface through which the PlaybackController drives playback
     *
     */
    public interface PlaybackControl {


        /**
         * Receives a position derived from getDuration, in the same millisecond unit that
         * formatTime assumes.
         */
        void seekTo(int pos);

        boolean isPlaying();

        /**
         * Expected as 0–100; updateProgress multiplies it by 10 for the seek bar.
         */
        int getBufferPercentage();

        int getCurrentPosition();

        int getDuration();

        void pause();

        void start();

    }

    public interface ControllerHost{
        /**
         * Decides whether showController and hideController act on the bar, or only adjust the
         * refresh loop and message code 16.
         */
        boolean canShow();
        void onShow();

        boolean canHide();
        void onHide();
    }

}
