/*
 * Wraps an interstitial ad in a full-screen dialog. onCreate sizes the window to match its parent,
 * stops outside touches from cancelling it, registers the show listener, then creates the
 * interstitial and starts a load. When the dialog appears it shows the ad if the ad is already
 * loaded. Otherwise it sets pendingShow and asks for another load, and onAdLoaded shows the ad
 * once that flag is set. Closing the ad or a failed load dismisses the dialog, so a dismiss
 * listener set by the caller runs in both cases.
 */
package com.zalravo.blackbox.adv;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalravo.blackbox.R;

public class AdDialog extends AlertDialog {

    private InterstitialAd interstitialAd;
    /**
     * Set only when the dialog became visible before the ad finished loading; onAdLoaded clears it
     * so the ad is shown once.
     */
    private boolean pendingShow = false;

    public AdDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Does nothing until onCreate has created the interstitial, so a call made before the dialog
     * is first shown sends no request.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (interstitialAd != null) {
            Log.e("TEST","loadAd");
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ted", "onCreate()");

        setContentView(R.layout.dialog_ad);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        final Window window = getWindow();
        // Copying the current attributes first keeps the theme's other window settings; only width
        // and height are overridden.
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        setCanceledOnTouchOutside(false);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    pendingShow = true;
                    loadAd();
                }
            }
        });

        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getContext().getResources().getString(R.string.full_screen_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("TEST","onAdClosed");
                dismiss();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("TEST","onAdFailedToLoad");
                dismiss();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.e("TEST","onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("TEST","onAdLoaded");
                if(pendingShow) {
                    pendingShow = false;
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.e("TEST","onAdOpened");
            }
        });

        loadAd();
    }
}
