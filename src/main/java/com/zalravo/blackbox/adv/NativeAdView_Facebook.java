/*
 * A FrameLayout that loads native ads through an AdLoader and shows them in one of two inflated ad
 * views, app-install or content. A load stores the arriving ad in a field. show() binds the stored
 * ad and then clears the field, or, if no ad is stored, starts a load that binds the ad as soon as
 * it arrives. The close button stays hidden until the media view gets a child view. Clicking it
 * hides this view and starts a new background load. The Builder supplies the ad unit id, the mute
 * option and the listeners, and the view keeps reading it on every load and bind.
 */
package com.zalravo.blackbox.adv;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Constants;

import java.util.List;

public class NativeAdView_Facebook extends FrameLayout implements View.OnClickListener
{
    private static final String TAG = "ted";

    /**
     * Read again on every load and bind, so setters called on the same Builder after create()
     * still affect later loads.
     */
    private Builder builder;

    /**
     * Last loaded app-install ad that has not been shown yet; the loader callback sets it and
     * showNative sets it back to null once it is bound, so each loaded ad is bound at most once.
     */
    private NativeAppInstallAd nativeAppInstallAd;
    /**
     * Same role as nativeAppInstallAd, for content ads; showNative only uses it when no
     * app-install ad is waiting.
     */
    private NativeContentAd nativeContentAd;

    private NativeAppInstallAdView nativeAppInstallAdView;
    private NativeContentAdView nativeContentAdView;

    private ImageView img_close;

    /**
     * The layout is inflated into this FrameLayout before initView runs, because initView looks
     * its views up in that inflated tree.
     */
    public NativeAdView_Facebook(@NonNull Context context, Builder builder)
    {
        super(context);
        this.builder = builder;
        LayoutInflater.from(context).inflate(R.layout.view_native_media, this);
        initView();
    }

    /**
     * Does nothing while this view is VISIBLE. A View starts VISIBLE and a bind sets it VISIBLE
     * again, so hide() or an outside setVisibility must come before show() can bind another ad.
     */
    public void show()
    {
        if(getVisibility() == VISIBLE)
        {
            return;
        }
        img_close.setVisibility(GONE);
        showNative();
    }

    /**
     * Starts a background load after hiding, so the next show() can bind a stored ad without
     * waiting for the network.
     */
    public void hide()
    {
        img_close.setVisibility(GONE);
        setVisibility(GONE);
        loadNative();
    }

    private void initView()
    {
        nativeAppInstallAdView = (NativeAppInstallAdView)findViewById(R.id.nativeAppInstallAdView);
        nativeContentAdView = (NativeContentAdView)findViewById(R.id.nativeContentAdView);
        img_close = (ImageView)findViewById(R.id.img_close);

        // onClick checks the view id, so only this button leads to hide().
        img_close.setOnClickListener(this);
    }

    /**
     * Only ads still stored, loaded but not yet bound, are destroyed here; the listener is
     * optional and gets onFinish afterwards.
     */
    public void onDestroy()
    {
        if(nativeAppInstallAd != null)
        {
            nativeAppInstallAd.destroy();
        }
        if(nativeContentAd != null)
        {
            nativeContentAd.destroy();
        }
        if(builder.onBackPressListener != null) {
            builder.onBackPressListener.onFinish();
        }
    }

    /**
     * When both kinds are stored, the app-install ad wins. With neither stored, it loads with
     * preLoad false, and the load callback calls back into this method once the field is set.
     */
    private void showNative()
    {
        if(nativeAppInstallAd != null)
        {
            bindNativeView(nativeAppInstallAd, nativeAppInstallAdView);
            nativeAppInstallAd = null;
        }
        else if(nativeContentAd != null)
        {
            bindNativeView(nativeContentAd, nativeContentAdView);
            nativeContentAd = null;
        }
        else
        {
            loadNative(false);
        }
    }

    /**
     * Background load: the ad is only stored, and nothing is shown until show() is called.
     */
    public void loadNative()
    {
        loadNative(true);
    }

    /**
     * Requests both formats with one loader, and each callback writes its own field. preLoad is
     * captured by both callbacks, and false makes them bind the ad as soon as it arrives.
     */
    private void loadNative(final boolean preLoad)
    {
        Log.d(TAG, "loadNative()");

        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getContext(), builder.unitId);
        adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
        {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd)
            {
                Log.d(TAG, "onAppInstallAdLoaded()");
                // The parameter hides the field of the same name, so the outer instance is named
                // explicitly.
                NativeAdView_Facebook.this.nativeAppInstallAd = nativeAppInstallAd;
                if(!preLoad)
                {
                    showNative();
                }
            }
        });

        adLoaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener()
        {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd)
            {
                Log.d(TAG, "onContentAdLoaded()");
                NativeAdView_Facebook.this.nativeContentAd = nativeContentAd;
                if(!preLoad)
                {
                    showNative();
                }
            }
        });

        // Start-muted comes from the Builder, which defaults it to true.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(builder.startMute)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        adLoaderBuilder.withNativeAdOptions(adOptions);

        // The optional AdListener receives the loader's own events, such as a failed load; nothing
        // else here reacts to a failed load.
        if(this.builder.adListener != null)
        {
            adLoaderBuilder.withAdListener(builder.adListener);
        }

        AdLoader adLoader = adLoaderBuilder.build();

        // Extras for the Facebook mediation adapter turn on the expandable AdChoices icon and are
        // attached to the request under FacebookAdapter.
        FacebookAdapter.FacebookExtrasBundleBuilder extras = new FacebookAdapter.FacebookExtrasBundleBuilder();
        Bundle bundle = extras.setNativeAdChoicesIconExpandable(true).build();
        // This local hides the builder field; from here down, builder means the AdRequest.Builder.
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(FacebookAdapter.class, bundle);
        for (String deviceId : Constants.testDeviceList) {
        }
        AdRequest adRequest=builder.build();
        // Load the NetworkExtras-provided AdRequest.
        adLoader.loadAd(adRequest);
    }

    /**
     * Shows the video media view when the ad has video, else its first image, else neither asset.
     * It then registers the ad with the view, makes this container VISIBLE and calls onAdShow.
     */
    private void bindNativeView(final NativeContentAd nativeContentAd, NativeContentAdView adView)
    {
        Log.d(TAG, "bindNativeView() NativeContentAd");
        VideoController videoController = nativeContentAd.getVideoController();

        ImageView iv_image = adView.findViewById(R.id.iv_image);
        MediaView mediaview = adView.findViewById(R.id.mediaview);

        // The close button is only shown while the media view holds content
        mediaview.setOnHierarchyChangeListener(new OnHierarchyChangeListener()
        {
            @Override
            public void onChildViewAdded(View parent, View child)
            {
                img_close.setVisibility(VISIBLE);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                img_close.setVisibility(GONE);
            }
        });

        // The same ad view is reused across binds, so both assets are hidden first and only the
        // one chosen below is shown.
        iv_image.setVisibility(View.GONE);
        mediaview.setVisibility(View.GONE);

        List<NativeAd.Image> images = nativeContentAd.getImages();
        // Video takes priority over images; for an ad with video and two images, only the media
        // view shows.
        if (videoController.hasVideoContent())
        {
            adView.setMediaView(mediaview);
            mediaview.setVisibility(View.VISIBLE);
        }
        else if (images != null && !images.isEmpty())
        {
            adView.setImageView(iv_image);
            iv_image.setVisibility(View.VISIBLE);
            iv_image.setImageDrawable(images.get(0).getDrawable());
        }

        // Called after the asset view is assigned, so the ad is registered with the view that
        // shows it.
        adView.setNativeAd(nativeContentAd);
        setVisibility(VISIBLE);

        if(builder.onBackPressListener != null) {
            builder.onBackPressListener.onAdShow();
        }
    }

    /**
     * Same flow as the content-ad bind, plus stretching of image children inside the media view
     * and sizing the ad view to the measured media view.
     */
    private void bindNativeView(final NativeAppInstallAd nativeAppInstallAd, final NativeAppInstallAdView adView)
    {
        Log.d(TAG, "bindNativeView() NativeAppInstallAd");
        VideoController videoController = nativeAppInstallAd.getVideoController();

        ImageView iv_image = adView.findViewById(R.id.iv_image);
        final MediaView mediaview = adView.findViewById(R.id.mediaview);

        // The close button is only shown while the media view holds content
        mediaview.setOnHierarchyChangeListener(new OnHierarchyChangeListener()
        {
            @Override
            public void onChildViewAdded(View parent, View child)
            {
                // Image children that the MediaView adds are stretched with FIT_XY to fill it.
                if(child instanceof ImageView)
                {
                    ImageView childImage = (ImageView) child;
                    childImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    childImage.setAdjustViewBounds(true);
                }
                img_close.setVisibility(VISIBLE);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                img_close.setVisibility(GONE);
            }
        });

        // Size the ad view to the measured media view once
        mediaview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Log.e("TEST", "imageView.getMeasuredWidth() : " + mediaview.getMeasuredWidth());
                Log.e("TEST", "imageView.getMeasuredHeight() : " + mediaview.getMeasuredHeight());

                // The ad view takes the media view's measured size; a 1080x608 media view makes
                // the ad view 1080x608 once requestLayout runs.
                ViewGroup.LayoutParams layoutParams= adView.getLayoutParams();
                layoutParams.width = mediaview.getMeasuredWidth();
                layoutParams.height = mediaview.getMeasuredHeight();

                adView.requestLayout();

                Log.e("TEST", "adView.getMeasuredWidth() : " + adView.getMeasuredWidth());
                Log.e("TEST", "adView.getMeasuredHeight() : " + adView.getMeasuredHeight());

                // The listener removes itself after its first layout pass, so the resize happens
                // once for each bind, and each bind adds a new listener.
                AndroidUtil.removeOnGlobalLayoutListener(mediaview, this);
            }
        });

        iv_image.setVisibility(View.GONE);
        mediaview.setVisibility(View.GONE);

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (videoController.hasVideoContent())
        {
            adView.setMediaView(mediaview);
            mediaview.setVisibility(View.VISIBLE);
        }
        else if (images != null && !images.isEmpty())
        {
            adView.setImageView(iv_image);
            iv_image.setVisibility(View.VISIBLE);
            iv_image.setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeAppInstallAd);
        setVisibility(VISIBLE);

        if(builder.onBackPressListener != null) {
            builder.onBackPressListener.onAdShow();
        }

    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.img_close)
        {
            hide();
        }
    }

    /**
     * Fluent configuration: context and unit id are required by the constructor, startMute
     * defaults to true, and both listeners may stay null because every use checks for null.
     */
    public static class Builder
    {
        private Context context;

        private String unitId;
        private boolean startMute = true;
        private AdListener adListener;
        private OnBackPressListener onBackPressListener;

        public Builder(Context context, String unitId)
        {
            this.context = context;
            this.unitId = unitId;
        }

        public Builder setStartMute(boolean startMute)
        {
            this.startMute = startMute;
            return this;
        }

        public Builder setAdListener(AdListener adListener)
        {
            this.adListener = adListener;
            return this;
        }

        public Builder setOnBackPressListener(OnBackPressListener onBackPressListener)
        {
            this.onBackPressListener = onBackPressListener;
            return this;
        }

        public NativeAdView_Facebook create()
        {
            return new NativeAdView_Facebook(context, this);
        }

    }
}
