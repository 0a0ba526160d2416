package com.zalravo.blackbox.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalravo.blackbox.util.Logger;

/**
 * The player's video surface. It plays one file through the platform VideoView and is driven by a
 * PlaybackController: it hands the controller the end of playback, and a touch toggles the
 * controller.
 */
public class VideoView extends android.widget.VideoView implements PlaybackController.PlaybackControl {

    private final Logger log = new Logger(VideoView.class);

    private PlaybackController mediaController;
    private PlaybackController.ControllerHost controllerHost;

    // True from onPrepared until the next path, stop or error.
    private boolean prepared;

    public VideoView(Context context) {
        super(context);
        initListeners();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    private void initListeners() {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (mediaController != null) {
                    mediaController.showController();
                }
            }
        });

        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaController != null) {
                    mediaController.onCompletion(mp);
                }
            }
        });

        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                log.error("playback error what: " + what + ", extra: " + extra);
                prepared = false;
                // Handled here, so the platform's own error dialog is not shown.
                return true;
            }
        });
    }

    @Override
    public void setVideoPath(String path) {
        prepared = false;
        super.setVideoPath(path);
    }

    @Override
    public void stopPlayback() {
        prepared = false;
        super.stopPlayback();
    }

    public void setMediaController(PlaybackController controller) {
        this.mediaController = controller;
        if (controller != null) {
            controller.setPlaybackControl(this);
        }
    }

    public void setMediaControllerListener(PlaybackController.ControllerHost host) {
        this.controllerHost = host;
    }

    /**
     * Before the file is prepared the platform view keeps the position and seeks once it is.
     */
    public void seekToPosition(int position) {
        seekTo(position);
    }

    public boolean isInPlaybackState() {
        return prepared;
    }

    public boolean isPlayingState() {
        return prepared && isPlaying();
    }

    /**
     * A touch on a prepared video toggles the controller. The controller itself keeps the bar
     * hidden while the host refuses to show it; the host hears each change.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mediaController != null) {
            if (mediaController.isVisible()) {
                mediaController.hideController();
                if (controllerHost != null) controllerHost.onHide();
            } else {
                mediaController.showController();
                if (controllerHost != null) controllerHost.onShow();
            }
        }
        return false;
    }
}
