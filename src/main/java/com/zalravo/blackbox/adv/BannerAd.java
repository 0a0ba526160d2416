/*
 * Fills a caller's container with a banner: first a text upgrade banner, then a Google Mobile Ads
 * AdView. setup, called from the constructor, either inflates the text banner and schedules
 * handler message 1 one second later, or loads the AdView at once; message 1 calls loadBannerAd.
 * The AdView is added to the container only in onAdLoaded, replacing whatever was there, so a
 * failed load leaves the text banner in place. hide, pause and resume forward to the AdView; hide
 * also cancels any pending swap and collapses the container.
 */
package com.zalravo.blackbox.adv;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.vo.Size;

import java.util.Random;

public class BannerAd {

    public interface BannerListener {
        void onShow();

        void onHide();
    }

    /**
     * Optional; each call site checks it for null before calling onShow or onHide.
     */
    private BannerAd.BannerListener listener;

    private final Logger log = new Logger(BannerAd.class);

    // message 1 replaces the current banner with an AdView
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadBannerAd();
                    break;
            }
        }
    };

    private Context context;
    private ViewGroup container;
    private boolean useCustomView;
    private AdSize adSize;

    private boolean fullSize;

    private View.OnClickListener clickListener;
    private boolean hideOnClose;

    /**
     * Set once a load has been requested, not when it succeeds; hide uses it to decide whether to
     * destroy the AdView.
     */
    private boolean adLoaded = false;

    /**
     * All settings are stored before setup runs, because setup reads the container, useCustomView,
     * fullSize, adSize and the click listener.
     */
    public BannerAd(Context context, ViewGroup container, long refreshDelay, boolean fullSize, boolean useCustomView, AdSize adSize, View.OnClickListener showListener, boolean hideOnClose) {
        this.context = context;
        this.clickListener = showListener;
        this.hideOnClose = hideOnClose;
        this.container = container;
        this.fullSize = fullSize;
        this.useCustomView = useCustomView;
        this.adSize = adSize;
        setup();
    }

    private AdView adView;

    private boolean hidden = false;

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            log.error("onAdClosed");
            // With hideOnClose, the banner collapses both when the ad opens its full view and when
            // that view closes.
            if (hideOnClose) {
                hide();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            log.error("onAdFailedToLoad");

        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            log.error("onAdLeftApplication");
            // Clicking through the banner also pushes the shared full-screen ad time twelve hours
            // (43,200,000 ms) ahead.
            PreferenceStore.setFullScreenAdTime(context, (System.currentTimeMillis() + 60*60*12*1000));
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Clears the text banner or an earlier AdView so only the freshly loaded AdView
            // remains.
            container.removeAllViews();
            container.setVisibility(View.VISIBLE);

            container.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (listener != null) {
                listener.onShow();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            log.error("onAdOpened");
            if (hideOnClose) {
                hide();
            }
        }
    };

    private void loadBannerAd() {
        if (container == null) return;

        // Each call builds a new AdView and replaces the reference to any previous one.
        adView = new AdView(context);
        if (adView != null) {
            adView.setAdListener(adListener);

            adView.setAdUnitId(context.getResources().getString(R.string.banner_ad_unit_id));
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adLoaded = true;
        }
    }

    private void showCustomBanner(boolean initialize) {
        if (container == null) {
            return;
        }

        final ViewGroup container = this.container;

        container.removeAllViews();

        final View view = LayoutInflater.from(context).inflate(R.layout.banner_ad_text, null);
        final ViewGroup bannerView = (ViewGroup) view.findViewById(R.id.banner);
        TextView textView = (TextView) view.findViewById(R.id.headerText);
        TextView bannerAdText = (TextView) view.findViewById(R.id.bannerAdText);

        textView.setText(AppUtils.getLocalizedString(context, R.string.pro_upgrade));
        bannerAdText.setText(AppUtils.getLocalizedString(context, R.string.banner_ad_text));

        bannerAdText.setSelected(true);

        Resources r = context.getResources();

        // Full-size banners use one fixed colour. Smaller ones pick a random entry from
        // banner_ad_backgrounds each time, with -1 as the fallback when an entry is not a
        // resource.
        if (fullSize) {
            bannerView.setBackgroundColor(r.getColor(R.color.banner_ad_background));
        } else {
            TypedArray backgrounds = r.obtainTypedArray(R.array.banner_ad_backgrounds);
            bannerView.setBackgroundResource(backgrounds.getResourceId(new Random().nextInt(backgrounds.length()), -1));
        }

        LinearLayout.LayoutParams params = null;

        if (fullSize) {
            Size size = RecordingUtils.getScreenSize(context);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.half_standard_padding);
            // Width is the shorter screen side minus padding on both sides. With 1080x1920 and 24
            // px padding, 1080 - 48 = 1032 px, so the banner fits in either orientation.
            int width = Math.min(size.getWidth(), size.getHeight()) - padding * 2;
            params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        container.addView(bannerView, params);

        // Without a caller-supplied listener, a tap opens IntentHelper.rateAutoBoy.
        bannerView.setOnClickListener(clickListener == null ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.rateAutoBoy(context);
            }
        } : clickListener);

        container.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onShow();
        }

        // The text banner shows for one second before message 1 starts the AdView load, and it
        // stays visible until that ad actually loads.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Removing message 1 is how hide and setup stop a scheduled text-to-AdView swap.
     */
    private void cancelRefreshTimer() {
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public void hide() {
        hidden = true;
        cancelRefreshTimer();

        // Destroys the AdView only if a load was requested. The container is hidden whether or not
        // an ad was ever shown.
        if (adLoaded && adView != null) {
            adView.destroy();
        }

        if (container != null) {
            container.setVisibility(View.GONE);
        }

        if (listener != null) {
            listener.onHide();
        }
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Cancels any pending swap first, so repeated calls leave at most one pending. With no
     * container, nothing is shown. Network plus useCustomView shows the text banner first; every
     * other case loads an AdView directly.
     */
    public void setup() {
        cancelRefreshTimer();
        if (container != null) {
            if (RecordingUtils.isNetworkConnected(context) && this.useCustomView) {
                showCustomBanner(true);
            } else {
                loadBannerAd();
            }
        }
    }
}
