/*
 * Transparent activity that loads one interstitial and finishes around it. onCreate builds the
 * interstitial, attaches a listener and starts loading, and the ad is shown as soon as it loads.
 * Opening the ad hides the layout's ad view, records the current time through PreferenceStore and
 * finishes this activity. A close or a failed load also finishes it. Leaving the app through the
 * ad stores a time twelve hours ahead instead.
 */
package com.zalravo.blackbox.adv;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;

public class AdEverFullScreen extends AppCompatActivity {

    private final Logger logger = new Logger(AdEverFullScreen.class);
    private InterstitialAd interstitialAd;

    public AdEverFullScreen() {
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // finish does not return from onCreate, so the window setup and the ad request below still
        // run.
        if (!RecordingUtils.isNetworkConnected(getApplicationContext())) {
            finish();
        }

        super.onCreate(savedInstanceState);

        final Drawable myDrawable = new ColorDrawable(0x00000000);
        getWindow().setBackgroundDrawable(myDrawable);

        Intent intent = getIntent();
        // Absent extras fall back to 0, false and null.
        long finishDelay = intent.getLongExtra("EXTRA_FINISH_DELAY_MILLS", 0);
        boolean hasRecorderService = getIntent().getBooleanExtra("EXTRA_RECORDER_SERVICE_STATUS", false);
        String nextActivity = getIntent().getStringExtra("EXTRA_NEXT_ACTIVITY");

        setContentView(R.layout.activity_splash_ad);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.full_screen_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                logger.error("onAdFailedToLoad");
                finish();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                logger.error("onAdLeftApplication");
                // 60*60*12*1000 is 43,200,000 ms, so the stored time is twelve hours past the
                // moment the user left through the ad.
                PreferenceStore.setFullScreenAdTime(getApplicationContext(), (System.currentTimeMillis() + 60*60*12*1000));
                finish();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                logger.error("onAdLoaded");
                interstitialAd.show();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                logger.error("onAdOpened");
                findViewById(R.id.ad).setVisibility(View.GONE);
                // Stores the moment the ad appeared, in contrast to the twelve-hours-ahead value
                // stored when the user leaves through the ad.
                PreferenceStore.setFullScreenAdTime(getApplicationContext(), System.currentTimeMillis());
                finish();
            }
        });

        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.error("AdEverFullScreen onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
