/*
 * A slide-out navigation menu that inflates one of two layouts, chosen by whether background
 * recording is on, and sends its four entries to the video list, the photo list, settings or the
 * YouTube settings screen. Each entry starts its activity through IntentHelper.sendIntentAsPending
 * and then closes the drawer. While the drawer slides, its owner feeds onMenuOpenRatioUpdate,
 * which fades an optional overlay, the labels and the icons. The overlay is tinted only after
 * setMenuOverlay has supplied it.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.config.CameraConfig;
import com.zalravo.blackbox.gallery.PhotoListActivity;
import com.zalravo.blackbox.history.VideoListActivity;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.preference.SettingActivity;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.video.YoutubeSettingActivity;


import net.simonvt.menudrawer.MenuDrawer;

public class NaviListView extends LinearLayout implements View.OnClickListener {

    private MenuDrawer menuDrawer;
    private Logger log = new Logger(NaviListView.class);

    private View menuOverlay;
    private View menuLayout;
    private ImageView iconFirst;
    private ImageView iconSecond;
    private ImageView iconThird;
    private ImageView iconFourth;
    private TextView labelFirst;
    private TextView labelSecond;
    private TextView labelThird;
    private TextView labelFourth;
    private View youtubeItem;
    private View videoItem;
    private View photoItem;
    private View settingItem;
    /**
     * Starts as the color_4B000000 resource. setBackgroundAlpha rewrites only the top byte, so the
     * RGB channels from that resource are kept on every slide.
     */
    private int overlayColor;
    /**
     * Bound to the main looper, so hideRunnable runs on the UI thread when it is posted here.
     * cancelHide removes it from this same handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /// <summary>
    /// Hides this view; pending runs are cancelled by cancelHide().
    /// </summary>
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            setVisibility(INVISIBLE);
        }
    };
    private RecordingScreenCallbacks serviceUICallbackListener;

    public NaviListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // The setting is read once, at construction. When background recording is on, the sub-item
        // layout is used.
        boolean isBackgroundRecording = AppSettings.isBackgroundRecording(context);
        int viewID = isBackgroundRecording ? R.layout.v_hidden_task_navi_menu_sub_item : R.layout.v_hidden_task_navi_menu_item;

        // Both layouts must supply every id looked up below, because a missing id makes
        // findViewById return null and the setOnClickListener calls then throw.
        LayoutInflater.from(context).inflate(viewID, this, true);

        menuLayout = findViewById(R.id.menuList);
        iconFirst = (ImageView) findViewById(R.id.iconFirst);
        iconSecond = (ImageView) findViewById(R.id.iconSecond);
        iconThird = (ImageView) findViewById(R.id.iconThird);
        iconFourth = (ImageView) findViewById(R.id.iconFourth);
        youtubeItem = findViewById(R.id.youtube);
        videoItem = findViewById(R.id.video);
        photoItem = findViewById(R.id.photo);
        settingItem = findViewById(R.id.settings);
        labelFirst = (TextView) findViewById(R.id.labelFirst);
        labelSecond = (TextView) findViewById(R.id.labelSecond);
        labelThird = (TextView) findViewById(R.id.labelThird);
        labelFourth = (TextView) findViewById(R.id.labelFourth);

        youtubeItem.setOnClickListener(this);
        videoItem.setOnClickListener(this);
        photoItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);

        overlayColor = getResources().getColor(R.color.color_4B000000);
    }

    /// <summary>
    /// Called while the menu drawer slides; fades the overlay background,
    /// the labels and the icons according to how far the menu is open.
    /// </summary>
    public void onMenuOpenRatioUpdate(float openRatio, int offset, float offsetPixels) {
        // The overlay alpha scales linearly to 153 of 255. For example, fully open gives 153, and
        // a ratio of 0.5 gives (int) 76.5 = 76.
        setBackgroundAlpha((int) (153 * openRatio));
        // The labels use their own setAlpha where supported, and setTextAlpha otherwise.
        if (CameraConfig.supportsViewAlpha) {
            labelFirst.setAlpha(computeSlideAlpha(labelFirst, openRatio, offset, offsetPixels));
            labelSecond.setAlpha(computeSlideAlpha(labelSecond, openRatio, offset, offsetPixels));
            labelThird.setAlpha(computeSlideAlpha(labelThird, openRatio, offset, offsetPixels));
            labelFourth.setAlpha(computeSlideAlpha(labelFourth, openRatio, offset, offsetPixels));
        } else {
            setTextAlpha(labelFirst, computeSlideAlpha(labelFirst, openRatio, offset, offsetPixels));
            setTextAlpha(labelSecond, computeSlideAlpha(labelSecond, openRatio, offset, offsetPixels));
            setTextAlpha(labelThird, computeSlideAlpha(labelThird, openRatio, offset, offsetPixels));
            setTextAlpha(labelFourth, computeSlideAlpha(labelFourth, openRatio, offset, offsetPixels));
        }
        // The drawable id is passed along, but only the alpha computed for each icon's own
        // position is applied.
        setIconAlpha(iconFirst, R.drawable.i_box_scsr_btn, computeSlideAlpha(iconFirst, openRatio, offset, offsetPixels));
        setIconAlpha(iconSecond, R.drawable.i_map_btn, computeSlideAlpha(iconSecond, openRatio, offset, offsetPixels));
        setIconAlpha(iconThird, R.drawable.i_cctv_btn, computeSlideAlpha(iconThird, openRatio, offset, offsetPixels));
        setIconAlpha(iconFourth, R.drawable.i_set_btn, computeSlideAlpha(iconFourth, openRatio, offset, offsetPixels));
    }


    private float computeSlideAlpha(View view, float openRatio, int offset, float offsetPixels) {
        // At the ends of the slide the ratio itself is returned, so a closed menu gives 0 and an
        // open one gives 1 without reading view geometry.
        if (openRatio == 0f || openRatio == 1f) {
            return openRatio;
        }

        int right = view.getPaddingRight();
        int left = view.getRight() - view.getPaddingRight();
        // Width is the view's right edge minus the right padding, taken twice.
        int width = left - right;
        // Measures how far the sliding edge has passed into this view. For example, with right
        // edge 300 and right padding 20, width is 260; then offset 400 and offsetPixels 200 give
        // 200 - 140 = 60, and the alpha is 60/260, about 0.23.
        float pixelsIntoSlide = offsetPixels - (offset - width);

        // Before the edge reaches the view the value is zero or negative, and the view stays
        // transparent. When pixelsIntoSlide exceeds width, the result goes above 1.
        if (pixelsIntoSlide > 0) {
            return Math.abs(pixelsIntoSlide) / (float) width;
        }
        return 0f;
    }

    private void setIconAlpha(ImageView imageView, int imageResource, float alpha) {
        if (CameraConfig.supportsViewAlpha) {
            imageView.setAlpha(alpha);
        } else {
            // The int overload of ImageView.setAlpha takes 0 to 255, so 0.5 becomes (int) 127.5 =
            // 127.
            imageView.setAlpha((int) (alpha * 255));
        }
    }

    private void setTextAlpha(TextView label, float alpha) {
        // withAlpha keeps the colors of every state in the ColorStateList and replaces only their
        // alpha.
        label.setTextColor(label.getTextColors().withAlpha((int) (alpha * 255)));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void cancelHide() {
        // Has no effect when no hideRunnable is queued on the handler.
        handler.removeCallbacks(hideRunnable);
    }

    private void startPhotoList() {
        Intent intent = new Intent(getContext(), PhotoListActivity.class);
        IntentHelper.sendIntentAsPending(getContext(), intent);
    }

    private void startVideoList() {
        Intent intent = new Intent(getContext(), VideoListActivity.class);
        IntentHelper.sendIntentAsPending(getContext(), intent);
    }

    private void startSettings() {
        Intent intent = new Intent(getContext(), SettingActivity.class);
        IntentHelper.sendIntentAsPending(getContext(), intent);
    }

    private void setBackgroundAlpha(int alpha) {
        // Until setMenuOverlay supplies a view, slides leave the background untouched and
        // overlayColor unchanged.
        if (menuOverlay == null) return;

        // The first step clears the alpha byte and the second ORs the new alpha into bits 24 to
        // 31. Masking with 0xFF keeps only the low eight bits, so alpha 76 puts 0x4C in the top
        // byte over the kept RGB.
        overlayColor &= 0x00FFFFFF;
        overlayColor |= ((alpha & 0xFF) << 24);
        menuOverlay.setBackgroundColor(overlayColor);
    }

    public View getMenuOverlay() {
        return menuOverlay;
    }

    public RecordingScreenCallbacks getServiceUICallbackListener() {
        return serviceUICallbackListener;
    }

    /**
     * setMenuDrawer must run before the first click, because menuDrawer.closeMenu() is called for every
     * click, including ids not matched below.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.youtube:
                startYoutubeSettings();
                break;
            case R.id.photo:
                startPhotoList();
                break;
            case R.id.video:
                startVideoList();
                break;
            case R.id.settings:
                startSettings();
                break;
        }

        menuDrawer.closeMenu();
    }

    private void startYoutubeSettings() {

        String accountName = PreferenceStore.getAccountName(getContext());
        final Intent intent = new Intent(getContext(), YoutubeSettingActivity.class);
        // The YouTube settings screen is always opened with this extra set to false, from any menu
        // click.
        intent.putExtra("EXTRA_IS_AUTH_REQUEST", false);
        IntentHelper.sendIntentAsPending(getContext(), intent);
    }

    /**
     * Sizes the drawer after the next layout pass. The drawer's owner passes its slides to
     * onMenuOpenRatioUpdate.
     */
    public void setMenuDrawer(final MenuDrawer menuDrawer) {
        // Kept so that onClick can close the drawer after every entry.
        this.menuDrawer = menuDrawer;

        // Once laid out, size the drawer to the measured width of the menu list.
        menuLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // UNSPECIFIED specs let the list report its natural width, and that width becomes
                // the drawer's menu size. The drawer therefore opens exactly as wide as its
                // entries need.
                int viewWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int viewHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                menuLayout.measure(viewWidth, viewHeight);
                int menuListWidth = menuLayout.getMeasuredWidth();
                int menuListHeight = menuLayout.getHeight();
                menuDrawer.setMenuSize(menuListWidth);

                // The listener removes itself after its first call, so the drawer is sized once,
                // and later layout changes do not resize it.
                AppUtils.removeGlobalLayoutListener(menuLayout, this);
            }
        });
    }

    public void setMenuOverlay(View menuOverlay) {
        this.menuOverlay = menuOverlay;
    }

    public void setServiceUICallbackListener(RecordingScreenCallbacks serviceUICallbackListener) {
        this.serviceUICallbackListener = serviceUICallbackListener;
    }
}
