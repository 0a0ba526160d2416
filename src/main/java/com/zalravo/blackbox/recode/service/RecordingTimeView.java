/*
 * Builds a drawer menu panel whose four buttons each start one activity (YoutubeSettingActivity,
 * VideoListActivity, PhotoListActivity or SettingActivity) and then close the MenuDrawer.
 * setMenuDrawer connects the panel to the drawer. It sizes the drawer to the panel's natural width
 * once layout runs, and it registers a ratio listener. On each slide step that listener darkens an
 * optional overlay view and fades the labels and icons through getAlpha. The overlay is supplied
 * through setMenuOverlay and is skipped while null. startLoadding shows the view and hides it five
 * seconds later, and onDestroy cancels that pending hide.
 */
package com.zalravo.blackbox.recode.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.common.ApiHelper;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.IntentHandler;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.gallery.PhotoListActivity;
import com.zalravo.blackbox.history.VideoListActivity;
import com.zalravo.blackbox.preference.AutoBoyPreference;
import com.zalravo.blackbox.preference.SettingActivity;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.video.YoutubeSettingActivity;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.ViewHelper;

public class RecordingTimeView extends LinearLayout implements View.OnClickListener {

  private final YWMLog logger = new YWMLog(RecordingTimeView.class);

  private View mode_list;
  private ImageView navi_icon_youtube, navi_icon_video, navi_icon_photo, navi_icon_preferences;
  private View navi_button_youtube, navi_button_video, navi_button_photo, navi_button_preferences;
  private TextView selector_text_youtube, selector_text_video, selector_text_photo,
    selector_text_preferences;

  private ServiceUICallbackListener serviceUICallbackListener;

  private MenuDrawer mDrawer;

  private Handler handler = new Handler();
  /**
   * Posted by startLoadding; it runs on the thread that built this view, because the Handler is
   * created at field initialisation without an explicit Looper.
   */
  private Runnable hideMeRunnable = new Runnable() {
    @Override public void run() {
      RecordingTimeView.this.setVisibility(INVISIBLE);
    }
  };

  public RecordingTimeView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Both layouts must define every id looked up below, because each result is cast and the
    // buttons are dereferenced immediately.
    if (RecordPreferences.isPortraitMode(context)) {
      LayoutInflater.from(context).inflate(R.layout.navi_list_layout_port, this, true);
    } else {
      LayoutInflater.from(context).inflate(R.layout.navi_list_layout_land, this, true);
    }

    mode_list = (LinearLayout) findViewById(R.id.mode_list);
    navi_icon_youtube = (ImageView) findViewById(R.id.navi_icon_youtube);
    navi_icon_video = (ImageView) findViewById(R.id.navi_icon_video);
    navi_icon_photo = (ImageView) findViewById(R.id.navi_icon_photo);
    navi_icon_preferences = (ImageView) findViewById(R.id.navi_icon_preferences);
    navi_button_youtube = (View) findViewById(R.id.navi_button_youtube);
    navi_button_video = (View) findViewById(R.id.navi_button_video);
    navi_button_photo = (View) findViewById(R.id.navi_button_photo);
    navi_button_preferences = (View) findViewById(R.id.navi_button_preferences);

    selector_text_youtube = (TextView) findViewById(R.id.selector_text_youtube);
    selector_text_video = (TextView) findViewById(R.id.selector_text_video);
    selector_text_photo = (TextView) findViewById(R.id.selector_text_photo);
    selector_text_preferences = (TextView) findViewById(R.id.selector_text_preferences);

    navi_button_youtube.setOnClickListener(this);
    navi_button_video.setOnClickListener(this);
    navi_button_photo.setOnClickListener(this);
    navi_button_preferences.setOnClickListener(this);

    // Only the RGB part of this colour matters; setBackgroundAlpha later replaces its top alpha
    // byte.
    mListBackgroundColor =
      getResources().getColor(R.color.mode_list_background);  // 드로어 메뉴 열릴시 배경 깔리게 하기위한 코드.
  }

  /**
   * Must be called before any button is clicked, because onClick closes mDrawer without a null
   * check.
   */
  public void setMenuDrawer(final MenuDrawer menuDrawer) {
    mDrawer = menuDrawer;
    mDrawer.setOnMenuOpenRatioUpdateListener(onMenuOpenRatioUpdateListener);
    mode_list.getViewTreeObserver()
      .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override public void onGlobalLayout() {
          // An UNSPECIFIED spec lets the list report the width its children want rather than the
          // width its parent allows; the same spec is reused for the height.
          int widthMeasureSpec =
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
          mode_list.measure(widthMeasureSpec, widthMeasureSpec);
          int mode_list_width = mode_list.getMeasuredWidth();
          int mode_list_height = mode_list.getHeight();

          menuDrawer.setMenuSize(mode_list_width);
          // Removing the listener makes the sizing run once, on the first layout pass after
          // registration, so later layout changes do not resize the drawer.
          AndroidUtil.removeOnGlobalLayoutListener(mode_list, this);
        }
      });
  }

  public void onVisibilityChanged(int visibility) {
  }

  @Override public void setVisibility(int visibility) {
    super.setVisibility(visibility);
  }

  public ServiceUICallbackListener getServiceUICallbackListener() {
    return serviceUICallbackListener;
  }

  public void setServiceUICallbackListener(
    ServiceUICallbackListener serviceUICallbackListener) {
    this.serviceUICallbackListener = serviceUICallbackListener;
  }

  public void onDestroy() {
    handler.removeCallbacks(hideMeRunnable);
  }

  /**
   * Each call posts another hide without removing earlier ones, so an older post can hide the view
   * sooner than five seconds after the latest call.
   */
  public void startLoadding() {
    setVisibility(VISIBLE);
    handler.postDelayed(hideMeRunnable, 5000);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.navi_button_youtube:
        startYoutubeActivity();
        break;
      case R.id.navi_button_video:
        startVideoActivity();
        break;
      case R.id.navi_button_photo:
        startPhotoActivity();
        break;
      case R.id.navi_button_preferences:
        startPreferenceActivity();
        break;
    }

    // Runs after every click, including ids not matched above, so the drawer closes whichever
    // activity was started.
    mDrawer.closeMenu();
  }

  private void startYoutubeActivity() {
    String accountName = AutoBoyPreference.getAccountName(getContext());
    Intent intent = new Intent(getContext(), YoutubeSettingActivity.class);
    // The extra is true exactly when UaTools.isNull reports the stored account name as null.
    intent.putExtra("EXTRA_IS_AUTH_REQUEST",
      UaTools.isNull(accountName));
    IntentHandler.startPendingIntent(getContext(), intent);
  }

  private void startVideoActivity() {
    Intent intent = new Intent(getContext(), VideoListActivity.class);
    IntentHandler.startPendingIntent(getContext(), intent);
  }

  private void startPhotoActivity() {
    Intent intent = new Intent(getContext(), PhotoListActivity.class);
    IntentHandler.startPendingIntent(getContext(), intent);
  }

  private void startPreferenceActivity() {
    Intent intent = new Intent(getContext(), SettingActivity.class);
    IntentHandler.startPendingIntent(getContext(), intent);
  }

  /**
   * Maps the drawer's slide position to an opacity for one menu view. At the closed or open ratio
   * (0 or 1) it returns the ratio itself. In between it measures how far the sliding edge has
   * moved past the point where the view's content starts, divides that by the content width, and
   * returns 0 until the edge reaches that point.
   */
  private float getAlpha(View v, float openRatio, int offsetPixels,
    float offset) {
    float res = 0;
    if (openRatio != 0 && openRatio != 1) {
      int padding = v.getPaddingRight();
      int editTextWidth = ViewHelper.getRight(v) - v.getPaddingRight() - padding;
      // Example: right edge 200 and right padding 10 give a width of 180. With offsetPixels 150
      // and offset 100, offset becomes 100 - (150 - 180) = 130, so the alpha is 130 / 180, about
      // 0.72. The result is not clamped, so a larger offset gives a value above 1.
      offset = offset - (offsetPixels - editTextWidth);
      if (offset > 0) {
        res = (Math.abs(offset) / editTextWidth);
      }
    } else {
      res = openRatio;
    }
    return res;
  }

  private MenuDrawer.OnMenuOpenRatioUpdateListener onMenuOpenRatioUpdateListener =
    new MenuDrawer.OnMenuOpenRatioUpdateListener() {
      @TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override
      public void onRatioUpdate(float openRatio, int offsetPixels, float offset) {
        // Overlay alpha is 153 × openRatio: half open gives (int) 76.5 = 76, and fully open gives
        // 153, about 60% of 255.
        setBackgroundAlpha((int) (BACKGROUND_TRANSPARENTCY * openRatio));

        // Both branches apply the same values. The native View.setAlpha is used when ApiHelper
        // reports it available, and the nineoldandroids helper is used otherwise.
        if (ApiHelper.HAS_TEXT_VIEW_ALPHA) {
          selector_text_youtube.setAlpha(
            getAlpha(selector_text_youtube, openRatio, offsetPixels, offset));
          selector_text_video.setAlpha(
            getAlpha(selector_text_video, openRatio, offsetPixels, offset));
          selector_text_photo.setAlpha(
            getAlpha(selector_text_photo, openRatio, offsetPixels, offset));
          selector_text_preferences.setAlpha(
            getAlpha(selector_text_preferences, openRatio, offsetPixels, offset));
        } else {
          setTextViewAlpha(selector_text_youtube,
            getAlpha(selector_text_youtube, openRatio, offsetPixels, offset));
          setTextViewAlpha(selector_text_video,
            getAlpha(selector_text_video, openRatio, offsetPixels, offset));
          setTextViewAlpha(selector_text_photo,
            getAlpha(selector_text_photo, openRatio, offsetPixels, offset));
          setTextViewAlpha(selector_text_preferences,
            getAlpha(selector_text_preferences, openRatio, offsetPixels, offset));
        }

        setImageViewAlpha(navi_icon_youtube, R.drawable.ic_menu_youtube,
          getAlpha(navi_icon_youtube, openRatio, offsetPixels, offset));
        setImageViewAlpha(navi_icon_video, R.drawable.ic_menu_play,
          getAlpha(navi_icon_video, openRatio, offsetPixels, offset));
        setImageViewAlpha(navi_icon_photo, R.drawable.ic_menu_photo,
          getAlpha(navi_icon_photo, openRatio, offsetPixels, offset));
        setImageViewAlpha(navi_icon_preferences, R.drawable.ic_menu_setting,
          getAlpha(navi_icon_preferences, openRatio, offsetPixels, offset));
      }
    };

  private void setTextViewAlpha(TextView textView, float alpha) {
    com.nineoldandroids.view.ViewHelper.setAlpha(textView, alpha);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB) private void setImageViewAlpha(
    ImageView imageView, int rid, float alpha) {
    if (ApiHelper.HAS_TEXT_VIEW_ALPHA) {
      imageView.setAlpha(alpha);
    } else {
      com.nineoldandroids.view.ViewHelper.setAlpha(imageView, alpha);
    }
  }

  private final int BACKGROUND_TRANSPARENTCY = 153;  // 60%
  private int mListBackgroundColor;  // 드로어 메뉴 열릴시 배경 깔리게 하기위한 코드.
  /**
   * Rewrites only the alpha byte of the stored colour and applies the result to the overlay. The
   * stored colour keeps that alpha, which is why the old byte is masked off before the new one
   * goes in.
   */
  private void setBackgroundAlpha(int alpha) {
    if (menuOverlay == null) {
      return;
    }
    mListBackgroundColor = (mListBackgroundColor & 0x00FFFFFF);
    // Example: a stored colour 0xFF102030 with alpha 76 (0x4C) becomes 0x4C102030. Masking with
    // 0xFF keeps an out-of-range alpha from spilling into the RGB bits.
    mListBackgroundColor |= ((alpha & 0xFF) << 24);
    menuOverlay.setBackgroundColor(mListBackgroundColor);
  }

  private View menuOverlay;

  public View getMenuOverlay() {
    return menuOverlay;
  }

  public void setMenuOverlay(View menuOverlay) {
    this.menuOverlay = menuOverlay;
  }
}
