/*
 * Shows an interstitial ad and then forwards the intent that launched this screen to the recorder.
 * onCreate reads the recording-mode and from-service extras, wires the rate and close buttons and
 * starts loading an ad, which is shown as soon as it loads. Forwarding happens in launchRecorder.
 * That method is reached from the close button, from the ad closing, from a delayed handler
 * message after the ad opens or fails, or from onStart when the user returns after leaving through
 * the ad. Outside recording mode, a failed load or leaving the app just finishes.
 */
package com.zalravo.blackbox.adv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.recode.service.RecorderService;
import com.zalravo.blackbox.support.BaseActivity;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;

public class AdMainFullScreenActivity extends BaseActivity implements View.OnClickListener {
    private final Logger logger = new Logger(AdMainFullScreenActivity.class);
    private InterstitialAd interstitialAd;

    /**
     * Set when the user left the app through the ad in recording mode. onStart consumes it to
     * launch the recorder on return, and it survives recreation under the saved-state key
     * isEnableNextPage.
     */
    private boolean nextPageEnabled;

    /**
     * The launching intent, replaced by onNewIntent; launchRecorder reuses this same object,
     * changing its target class and adding FROM_ADV_VIEW.
     */
    private Intent intent = null;

    private boolean recordingMode = false;
    private boolean fromService = false;

    public AdMainFullScreenActivity() {
    }

    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isFinishing()) {
                        // && binds before ||, so the full intent is forwarded when an ad is loaded
                        // or the screen was not started from the service. Only a service start
                        // with no loaded ad opens a bare Recorder activity instead, and this
                        // activity then stays open.
                        if (interstitialAd != null && interstitialAd.isLoaded() || !fromService) {
                            launchRecorder();
                        } else {
                            Intent intent = new Intent(getContext(), Recorder.class);
                            startActivity(intent);
                        }
                    }
                    break;
            }
        }
    };

    private void handleRecordingIntent() {
        if (intent != null) {
            // This local shadows the field of the same name and rereads the current intent, which
            // onNewIntent may have replaced.
            final boolean recordingMode = intent.getBooleanExtra("EXTRA_RECORDING_MODE", false);
            if (!recordingMode) {
                finish();
            } else {
                nextPageEnabled = true;
            }
        } else {
            finish();
        }
    }

    /**
     * Returns early once finishing, so after one trigger has run, the others cannot start the
     * recorder again. Past that check it finishes in every case, even with no intent or without
     * recording mode.
     */
    private void launchRecorder() {
        if (isFinishing()) {
            return;
        }
        if (intent != null) {
            final boolean recordingMode = intent.getBooleanExtra("EXTRA_RECORDING_MODE", false);
            if (recordingMode) {
                intent.putExtra("FROM_ADV_VIEW", true);

                // The same intent is retargeted, so its extras reach RecorderService or Recorder
                // unchanged apart from FROM_ADV_VIEW.
                if (fromService) {
                    intent.setClass(this, RecorderService.class);
                    AppUtils.startServiceCompat(getApplicationContext(), intent);
                } else {
                    intent.setClass(this, Recorder.class);
                    startActivity(intent);
                }
            }
        }
        finish();
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                launchRecorder();
                break;

            case R.id.rate:
                IntentHelper.rateAutoBoy(getContext());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();

        recordingMode = intent.getBooleanExtra("EXTRA_RECORDING_MODE", false);
        fromService = intent.getBooleanExtra("EXTRA_FROM_SERVICE", false);

        setContentView(R.layout.activity_adv_splash);
        findViewById(R.id.rate).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.full_screen_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                launchRecorder();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                logger.error("onAdFailedToLoad");

                if (recordingMode) {
                    if (fromService) {
                        ((TextView)(findViewById(R.id.thankYouStr))).setText(AppUtils.getLocalizedString(AdMainFullScreenActivity.this.getContext(), R.string.ok_auto_boy_is_running));
                    }

                    // After a failed load the launch check runs five seconds later; onAdOpened
                    // sends the same message with a ten-second delay.
                    handler.sendEmptyMessageDelayed(1, 5000);
                } else {
                    finish();
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                // 43,200,000 ms, so the stored ad time lies twelve hours ahead; onAdOpened stores
                // the current time instead.
                PreferenceStore.setFullScreenAdTime(getApplicationContext(), (System.currentTimeMillis() + 60*60*12*1000));
                // In recording mode this only sets nextPageEnabled, which defers the launch to
                // onStart when the user comes back.
                handleRecordingIntent();

                logger.error("onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                logger.error("onAdLoaded");

                if (!isFinishing()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                logger.error("onAdOpened");
                findViewById(R.id.ad).setVisibility(View.GONE);

                PreferenceStore.setFullScreenAdTime(getApplicationContext(), System.currentTimeMillis());

                if (recordingMode) {
                    handler.sendEmptyMessageDelayed(1, 10000);
                }
            }
        });

        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.error("AdMainFullScreen onDestroy");
        // Removing the pending message keeps a delayed launch from running after the activity is
        // destroyed.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int action = event.getAction();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        logger.error("onNewIntent");
        // Only the stored intent changes; recordingMode and fromService keep the values read in
        // onCreate.
        this.intent = intent;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            nextPageEnabled = savedInstanceState.getBoolean("isEnableNextPage", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Persists the deferred-launch flag across recreation; onRestoreInstanceState reads it
        // back under the same key.
        outState.putBoolean("isEnableNextPage", nextPageEnabled);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (nextPageEnabled) {
            // Cleared before launching so a later onStart does not repeat the launch.
            nextPageEnabled = false;
            launchRecorder();
        }

    }
}
