/*
 * Displays one AdMob unified native ad, media only, in a FrameLayout with a close button. A nested
 * Builder gathers the context, ad unit id, start-muted flag and two optional listeners before
 * create builds the view. show displays the cached ad, or fetches one and displays it when it
 * arrives; hide makes the view invisible and prefetches the next ad so a later show can bind it at
 * once. Each newly loaded ad replaces and destroys the cached one in nativeAd. When an ad is
 * bound, the media view is sized to the image's aspect ratio, the wrapper takes the media's
 * measured size, and a finished video triggers a fresh load while the view is on screen.
 */
package com.zalravo.blackbox.adv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.StorageConfig;
import com.zalravo.blackbox.vo.Size;

public class NativeAdView extends FrameLayout implements View.OnClickListener {
    Logger logger = new Logger(NativeAdView.class);

    /**
     * startMute defaults to true; both listeners are optional and may stay null.
     */
    public static class Builder {
        private boolean startMute = true;
        private Context context;
        private String unitId;
        private AdListener adListener;
        private OnBackPressListener onBackPressListener;

        public Builder(Context context, String unitId) {
            this.context = context;
            this.unitId = unitId;
        }

        public NativeAdView.Builder setStartMute(boolean startMute) {
            this.startMute = startMute;
            return this;
        }

        public NativeAdView.Builder setAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public NativeAdView.Builder setOnBackPressListener(OnBackPressListener onBackPressListener) {
            this.onBackPressListener = onBackPressListener;
            return this;
        }

        public NativeAdView create() {
            return new NativeAdView(context, this);
        }
    }


    private Builder builder;
    private UnifiedNativeAdView unifiedNativeAdView;

    private UnifiedNativeAd nativeAd;
    private ImageView img_close;

    public NativeAdView(@NonNull Context context, Builder builder) {
        super(context);
        this.builder = builder;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_native_media_only, this);
        initView();
    }

    /**
     * Does nothing if already visible; the close button stays hidden until the media view receives
     * a child.
     */
    public void show() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        img_close.setVisibility(GONE);
        showNative();
    }

    /**
     * Hides first and then prefetches with preLoad true, so the next ad is stored but not
     * displayed.
     */
    public void hide() {
        img_close.setVisibility(GONE);
        setVisibility(GONE);
        loadNative();
    }

    private void initView() {
        unifiedNativeAdView = (UnifiedNativeAdView) findViewById(R.id.unifiedNativeAdView);
        img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setOnClickListener(this);
    }

    // 광고 삭제.
    // 화면 닫혔을 경우
    public void onDestroy() {
        // Releases the cached ad before telling the back-press listener the view is finished.
        if(nativeAd != null ) nativeAd.destroy();

        if (builder.onBackPressListener != null) {
            builder.onBackPressListener.onFinish();
        }
    }

    /**
     * With no cached ad, loads with preLoad false so the load callback binds and shows the ad.
     */
    private void showNative() {
        if (nativeAd != null) {
            bindNativeView(nativeAd, unifiedNativeAdView);
        } else {
            loadNative(false);
        }
    }

    public void loadNative() {
        loadNative(true);
    }

    /**
     * preLoad is captured by the load callback and decides whether the new ad is displayed on
     * arrival or only kept.
     */
    private void loadNative(final boolean preLoad) {
        logger.debug("loadNative()");
        AdLoader.Builder builder1 = new AdLoader.Builder(getContext(), builder.unitId);

        builder1.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Destroys the ad being replaced so only one loaded ad is held at a time.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                if (!preLoad) {
                    showNative();
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(builder.startMute)
                .build();

        // Image orientation follows the screen orientation at the moment of the request.
        int imageOrientation = RecordingUtils.isPortrait(getContext()) ? NativeAdOptions.ORIENTATION_PORTRAIT : NativeAdOptions.ORIENTATION_LANDSCAPE;
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setImageOrientation(imageOrientation)
                .build();
        builder1.withNativeAdOptions(adOptions);

        if (builder.adListener != null) builder1.withAdListener(builder.adListener);

        AdLoader adLoader = builder1.build();

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Each entry of StorageConfig.knownHashes is registered as a test device.
        for(String data : StorageConfig.knownHashes)
            adRequestBuilder.addTestDevice(data);

        adLoader.loadAd(adRequestBuilder.build());
    }

    private void bindNativeView(UnifiedNativeAd nativeAd, final UnifiedNativeAdView adView) {
        logger.debug("bindNativeView() NativeContentAd");
        final MediaView mediaView = (MediaView) adView.findViewById(R.id.mediaview);

        adView.setMediaView(mediaView);

        // When the SDK adds an image child, the media view is resized to fit the screen while
        // keeping the image's aspect ratio.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setAdjustViewBounds(true);

                    int origWidth = imageView.getDrawable().getIntrinsicWidth();
                    int origHeight = imageView.getDrawable().getIntrinsicHeight();

                    // Skips resizing when the drawable reports no intrinsic size, since
                    // getIntrinsicWidth and getIntrinsicHeight return -1 in that case.
                    if (origWidth > 0 && origHeight > 0) {
                        Size lcdSize = RecordingUtils.getScreenSize(getContext());

                        if (RecordingUtils.isPortrait(getContext())) {
                            // Portrait with a wide or square image: width becomes 80% of the
                            // screen, e.g. 1080 gives 864, and a 1200x600 image becomes 600 /
                            // (1200 / 864) = 432 high.
                            if (origHeight <= origWidth) {
                                int changedWidth = (int) (lcdSize.getWidth() * 0.8f);
                                int changedHeight = (int) (origHeight / (new Float(origWidth) / new Float(changedWidth)));

                                mediaView.getLayoutParams().width = changedWidth;
                                mediaView.getLayoutParams().height = changedHeight;
                            } else {
                                // Portrait with a tall image: height becomes half the screen, e.g.
                                // 1920 gives 960, and a 600x1200 image becomes 600 / (1200 / 960)
                                // = 480 wide.
                                int changedHeight = (int) (lcdSize.getHeight() * 0.5f);
                                int changedWidth = (int) (origWidth / (new Float(origHeight) / new Float(changedHeight)));

                                mediaView.getLayoutParams().width = changedWidth;
                                mediaView.getLayoutParams().height = changedHeight;
                            }
                        } else {
                            // In landscape the height is always half the screen, with the width
                            // scaled by the same ratio.
                            int changedHeight = (int) (lcdSize.getHeight() * 0.5f);
                            int changedWidth = (int) (origWidth / (new Float(origHeight) / new Float(changedHeight)));

                            mediaView.getLayoutParams().width = changedWidth;
                            mediaView.getLayoutParams().height = changedHeight;
                        }
                    }
                }

                // The close button appears when any child is added, image or not.
                img_close.setVisibility(VISIBLE);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                img_close.setVisibility(GONE);
            }
        });

        // After the first layout pass the wrapper takes the media view's measured size; the
        // listener then removes itself so this runs only once.
        mediaView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adView.getLayoutParams().width = mediaView.getMeasuredWidth();
                        adView.getLayoutParams().height = mediaView.getMeasuredHeight();
                        adView.requestLayout();
                        AppUtils.removeGlobalLayoutListener(mediaView, this);
                    }
                });

        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getVideoController();

        // For video ads, the end of playback loads a new ad and shows it only while this view is
        // still shown.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                    if (isShown()) {
                        loadNative(false);
                    }
                }
            });
        }

        // The view becomes visible only once an ad is bound, and then onAdShow is reported.
        setVisibility(VISIBLE);

        if (builder.onBackPressListener != null) {
            builder.onBackPressListener.onAdShow();
        }
    }

    /**
     * Only the close button is handled; it calls hide, which also starts the prefetch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_close) {
            hide();
        }
    }
}
