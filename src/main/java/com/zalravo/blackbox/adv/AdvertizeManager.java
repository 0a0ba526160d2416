/*
 * Shows an ad banner inside a container the caller passes in, choosing between a locally built
 * upgrade promo and an AdMob banner. When the device is online and the manager is not limited to
 * AdMob, the promo is shown first and a delayed handler message then starts an AdMob request; the
 * loaded banner replaces the promo in the same container. Offline, or with the AdMob-only flag,
 * the banner is requested at once. The handler message is the only link between the promo and the
 * banner, so reload and onDestroy cancel it first. The host should forward onPause, onResume and
 * onDestroy, and may register a listener that hears onShow and onHide.
 */
package com.zalravo.blackbox.adv;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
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
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.Constants;
import com.zalravo.blackbox.common.IntentHandler;
import com.zalravo.blackbox.common.YWM;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.preference.AutoBoyPreference;
import com.zalravo.blackbox.util.GpsUtil;
import com.zalravo.blackbox.vo.Size;

import java.util.GregorianCalendar;
import java.util.Random;

public class AdvertizeManager {
    private final YWMLog logger = new YWMLog(AdvertizeManager.class);
    /**
     * Three minutes in milliseconds (3 * 60 * 1000 = 180000); every constructor path overwrites
     * it, and the short constructor passes 0.
     */
    private long closeTimeMillis = 3 * 60 * 1000;

    private AdView adView;
    private Context context;
    private boolean isHideAfterClick;
    private View.OnClickListener proClickListener;
    /**
     * Set only after loadAd has been called, so onDestroy destroys an AdView only once a request
     * was actually issued.
     */
    private boolean adViewStarted = false;
    /**
     * Outer container owned by the caller; both ad kinds are cleared and added into it, and when
     * it is null every loading path returns without doing anything.
     */
    private ViewGroup rootView;


    private boolean isTransCurentBackground;
    private boolean isAdmobOnly;
    private AdSize bannerSize;

    /**
     * Uses a smart banner, no custom promo click listener, no hide-after-click and promo-first
     * when online.
     */
    public AdvertizeManager(Context context, ViewGroup rootView) {
        this(context, rootView, 0, false, false, AdSize.SMART_BANNER,
                null, false);
    }

    public AdvertizeManager(Context context, ViewGroup rootView,
                            long closeTimeMillis, boolean isTransCurentBackground,
                            boolean isAdmobOnly, AdSize bannerSize,
                            View.OnClickListener v, boolean isHideAfterClick) {
        this.closeTimeMillis = closeTimeMillis;
        this.context = context;
        this.proClickListener = v;
        this.isHideAfterClick = isHideAfterClick;
        this.rootView = rootView;

        this.isTransCurentBackground = isTransCurentBackground;
        this.isAdmobOnly = isAdmobOnly;
        this.bannerSize = bannerSize;

        // Loading begins inside the constructor, so a visibility listener set afterwards does not
        // hear the onShow for a promo shown here; it still hears the later onShow from onAdLoaded.
        reload();
    }

    private AdVisivilityChangeListener adVisivilityChangeListener;

    public AdVisivilityChangeListener getAdVisivilityChangeListener() {
        return adVisivilityChangeListener;
    }

    public void setAdVisivilityChangeListener(AdVisivilityChangeListener adVisivilityChangeListener) {
        this.adVisivilityChangeListener = adVisivilityChangeListener;
    }

    private static final int MSG_ADMOB = 0x01;
    /**
     * The delayed MSG_ADMOB message is what moves the display from the promo to an AdMob request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_ADMOB:
                    addAdmob();
                    break;
            }
        }
    };

    private void removeHandler() {
        if (handler.hasMessages(MSG_ADMOB)) {
            handler.removeMessages(MSG_ADMOB);
        }
    }

    /**
     * Cancels any pending switch first so that repeated reloads do not queue two AdMob requests;
     * online and not AdMob-only shows the promo, and every other case goes straight to AdMob.
     */
    public void reload() {
        removeHandler();

        if (rootView != null) {
            boolean isOnline = Common.isNetworkAvailable(context);
            if (isOnline) {
                if (isAdmobOnly) {
                    addAdmob();
                } else {
                    addProAdv(true);
                }
            } else {
                addAdmob();
            }
        }
    }

    private void addAdmob() {
        if (rootView == null) {
            return;
        }

        // A fresh AdView is made on each call, but it is added to the container only in
        // onAdLoaded, so the promo stays visible until the banner arrives.
        adView = new AdView(context);
        if (adView != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    logger.e("onAdClosed");
                    // With isHideAfterClick, closing the ad's overlay tears down the whole banner
                    // through onDestroy.
                    if (isHideAfterClick) onDestroy();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    logger.e("onAdFailedToLoad");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    logger.e("onAdLeftApplication");

                    // Stores a time 12 hours ahead: 12 * 60 * 60 * 1000 = 43200000 ms added to the
                    // current time.
                    AutoBoyPreference.setFullScreenADTime(context, System.currentTimeMillis() + 12 * 60 * 60 * 1000);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Removes the promo or any earlier banner so the container holds only this
                    // AdView.
                    rootView.removeAllViews();
                    rootView.setVisibility(View.VISIBLE);
                    rootView.addView(adView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    if (adVisivilityChangeListener != null) {
                        adVisivilityChangeListener.onShow();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    logger.e("onAdOpened");
                    if (isHideAfterClick) onDestroy();
                }
            });
            adView.setAdUnitId(context.getResources().getString(R.string.ad_list_banner));
            adView.setAdSize(bannerSize);

            AdRequest.Builder builder = new AdRequest.Builder();
            // The request carries the last known location, a fixed gender and birthday, and the
            // child-directed flag.
            builder.setLocation(GpsUtil.getLastKnownLocationByAll(context)).setGender(AdRequest.GENDER_MALE).
                    setBirthday(new GregorianCalendar(2000, 1, 1).getTime()).tagForChildDirectedTreatment(true);

            // 광고 키워드 설정
            for (String keyword : YWM.getKeywords()) {
                builder.addKeyword(keyword);
            }

            // Each id in Constants.testDeviceList is registered as a test device.
            for (String testId : Constants.testDeviceList) {
                builder.addTestDevice(testId);
            }

            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);

            adViewStarted = true;
        }
    }

    private void addProAdv(boolean isBlind) {
        if (rootView == null) {
            return;
        }

        rootView.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so its layout comes only from llParam when it is added below.
        View proAdView = layoutInflater.inflate(R.layout.ad_ever_item_txt, null);

        // This local rootView shadows the field: background and click handling go on the inflated
        // promo root, while this.rootView is the outer container.
        ViewGroup rootView = (ViewGroup) proAdView.findViewById(R.id.adever_layout_root);
        TextView textView_AppName = (TextView) proAdView.findViewById(R.id.adever_txt_name);
        TextView textView_AppPRMessage = (TextView) proAdView.findViewById(R.id.adever_txt_prmsg);

        textView_AppName.setText(AndroidUtil.getString(context, R.string.get_pro));
        textView_AppPRMessage.setText(AndroidUtil.getString(context, R.string.free_app_message));

        textView_AppPRMessage.setSelected(true);

        Resources resources = context.getResources();
        if (isTransCurentBackground) {
            rootView.setBackgroundColor(resources.getColor(R.color.viewfinder_mask));
        } else {
            TypedArray colorTypedArray = resources.obtainTypedArray(R.array.adever_random_bg);
            // nextInt(length) picks an index from 0 to length-1, e.g. index 2 out of 4 entries; -1
            // is returned if that entry is not a resource.
            rootView.setBackgroundResource(colorTypedArray.getResourceId(new Random().nextInt(colorTypedArray.length()), -1));
        }

        LinearLayout.LayoutParams llParam;
        if (isTransCurentBackground) {
            Size size = Common.getLcdSize(context);
            int marginPx = context.getResources().getDimensionPixelSize(R.dimen.mode_options_margin);
            // Width is the shorter screen side minus the margin on both sides, e.g. 1080x1920 with
            // a 32 px margin gives 1080 - 64 = 1016.
            int smallSize = Math.min(size.getWidth(), size.getHeight());
            int width = smallSize - (marginPx * 2);

            llParam = new LinearLayout.LayoutParams(
                    width,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
        } else {
            llParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
        }
        this.rootView.addView(rootView, llParam);

        // A supplied click listener replaces the default, which opens the pro app's market page.
        if (proClickListener != null) {
            rootView.setOnClickListener(proClickListener);
        } else {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentHandler.goProMarket(context);
                }
            });
        }

        this.rootView.setVisibility(View.VISIBLE);

        if (adVisivilityChangeListener != null) {
            adVisivilityChangeListener.onShow();
        }

        // After 1000 ms the handler calls addAdmob; the promo stays on screen until that banner
        // loads.
        handler.sendEmptyMessageDelayed(MSG_ADMOB, 1000);
    }

    /**
     * Sets the destroyed flag, cancels a pending switch, destroys the AdView only if a request was
     * made, hides the container and then notifies onHide; the ad listener also calls it when
     * isHideAfterClick is set.
     */
    public void onDestroy() {
        isDestory = true;

        removeHandler();

        if (adViewStarted && adView != null) {
            adView.destroy();
        }

        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }

        if (adVisivilityChangeListener != null) {
            adVisivilityChangeListener.onHide();
        }
    }

    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void onResume() {
        if (adView != null) {
            adView.resume();

        }
    }

    /**
     * Set true by onDestroy; setDestory lets the caller change it again.
     */
    private boolean isDestory = false;

    public boolean isDestory() {
        return isDestory;
    }

    public void setDestory(boolean isDestory) {
        this.isDestory = isDestory;
    }

    public interface AdVisivilityChangeListener {
        void onShow();

        void onHide();
    }
}
