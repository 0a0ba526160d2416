/*
 * Base activity that drives screen recording through a ScreenRecorder, which exists only on
 * Lollipop and later; below that, every recording entry point returns at once. startRecording lets
 * the subclass prepare and supply options, then requests capture. An OK result for request 8080
 * starts the recording service and, 500 ms later, the capture. onProjectionReady then notifies the
 * subclass and starts recording. onDestroy cancels pending starts and stops any active recording
 * and the service.
 */
package com.zalravo.blackbox.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalravo.blackbox.player.screenrecorder.RecordingOptions;
import com.zalravo.blackbox.player.screenrecorder.ScreenRecorder;
import com.zalravo.blackbox.player.screenrecorder.ScreenRecordingService;
import com.zalravo.blackbox.support.BaseActivity;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.RecordingUtils;

public abstract class ScreenRecordActivity extends BaseActivity {

    /**
     * Set only through setLandscape; decides whether system UI is hidden again when focus returns.
     */
    private boolean landscape;

    protected ScreenRecorder recorder;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected VideoView videoView;
    private Runnable pendingStart = null;
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    protected Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            startRecording();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recorder = new ScreenRecorder(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both pending runnables are removed, so neither the capture nor the recording start runs
        // after the activity is gone.
        if (pendingStart != null) handler.removeCallbacks(pendingStart);
        handler.removeCallbacks(startRunnable);
        if (isRecording()) {
            recorder.stop();
        }

        stopService(new Intent(getContext(), ScreenRecordingService.class));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && landscape) {
            AppUtils.hideSystemUi(this);
        }
    }

    /**
     * Landscape locks the current orientation; otherwise any sensor orientation is allowed.
     */
    private void applyOrientation(boolean landscape) {
        setRequestedOrientation(landscape ?
                ActivityInfo.SCREEN_ORIENTATION_LOCKED :
                ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    private void startCaptureDelayed(final Intent data) {
        // Kept in pendingStart so that onDestroy can cancel it if it has not yet run.
        handler.postDelayed(pendingStart = new Runnable() {
            @Override
            public void run() {
                recorder.startCapture(data);
            }
        }, 500);
    }

    public void setLandscape(boolean isLandscape) {
        this.landscape = isLandscape;
        applyOrientation(isLandscape);
    }

    /**
     * Unlike setLandscape, leaves the landscape flag alone, so system UI hiding is unaffected.
     */
    public void setOrientation(boolean isLandscape) {
        applyOrientation(isLandscape);
    }

    /**
     * The subclass prepares first; then the listener and freshly built options are set before
     * capture is requested.
     */
    private void initRecorder() {
        if (recorder == null) return;
        prepareRecording();

        recorder.setListener(recorderCallback);
        recorder.setOptions(createOptions());
        recorder.requestCapture();
    }

    ScreenRecorder.RecordingListener recorderCallback = new ScreenRecorder.RecordingListener() {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onStopped() {
            AppUtils.showSystemUi(ScreenRecordActivity.this);
        }

        // The subclass is notified first, then recording begins on the ready projection.
        @Override
        public void onProjectionReady(MediaProjection projection) {
            onRecordingStarted();
            recorder.record();
        }
    };

    private void stopRecording() {
        if (recorder == null) return;
        // Orientation is locked before the recorder stops, and the subclass is told afterwards.
        setOrientation(true);
        recorder.stop();
        onRecordingStopped();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (recorder == null) return;
        // Only results for request code 8080 are handled here.
        if (requestCode == 8080) {
            if (resultCode == RESULT_OK) {
                // The media-projection foreground service may only start once the user has
                // consented (Android 14), so it is started here, ahead of the delayed capture.
                AppUtils.startServiceCompat(getContext(), new Intent(getContext(), ScreenRecordingService.class));
                startCaptureDelayed(data);
            } else {
                onRecordingDenied();
            }
        }
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    public void startRecording() {
        if (recorder == null) return;
        initRecorder();
    }

    public void stopRecordingAndService() {
        if (recorder == null) return;
        stopRecording();
        stopService(new Intent(getContext(), ScreenRecordingService.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (recorder == null) return;
        if (!PermissionHelper.hasStoragePermission(this)) {
            RecordingUtils.showToast(this,
                    "Writing to external storage permission is needed to run this application", Toast.LENGTH_LONG);
            PermissionHelper.requestStoragePermission(this);
        }
    }

    /**
     * Called on every initRecorder, so each recording gets newly built options.
     */
    protected abstract RecordingOptions createOptions();

    protected abstract void prepareRecording();

    protected abstract void onRecordingDenied();

    protected abstract void onRecordingStarted();

    protected abstract void onRecordingStopped();
}
