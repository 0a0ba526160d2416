/*
 * Drives the recording screen: it inflates a preview layout chosen by isMetricUnit, wires its
 * buttons, overlays and panels to itself and to listeners, and keeps the home screen and the
 * preview layout mutually exclusive with fade and slide animations. Recorder callbacks (record and
 * photo start or stop, window mode changes, state and time updates) arrive from the service side
 * and are turned into icon blinks, visibility changes and short-lived state icons posted through a
 * main-looper handler. Touches on the preview overlay go through a GestureDetector, where a single
 * tap toggles controls, a long press takes a snapshot and swipes are classified into four
 * directions. The inherited isFirstRun flag marks emergency mode: startEmergencyCall sets it and
 * stopEmergencyCall clears it, and while it is set the options panel reports itself blocked and a
 * back press shows the exit dialog.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.CameraStorage;
import com.zalravo.blackbox.camera.CapturePreview;
import com.zalravo.blackbox.camera.PreviewFrameLayout;
import com.zalravo.blackbox.camera.ui.GridLines;
import com.zalravo.blackbox.camera.ui.PreviewOverlay;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.RecordingCameraView;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;

// View presenter for control view
public class RecordingScreenView extends BasePreviewPresenter
    implements View.OnClickListener, View.OnLongClickListener, RecordingScreenCallbacks {

  /**
   * Shows the pager layout; when it ends, animationEnded is set and the slide layout fades in.
   */
  private Animation showAnimation;

  /**
   * Hides the pager layout in the normal layout; startHideAnimation swaps in
   * hideLandscapeAnimation when isMetricUnit is true.
   */
  private Animation hideAnimation;

  private Animation hideLandscapeAnimation;

  /**
   * Reveals slideLayout after the show animation, and only while the home screen is hidden.
   */
  private Animation fadeInAnimation;

  private final Logger logger = new Logger(RecordingScreenView.class);

  private RelativeLayout slideLayout;

  private int touchSlop;

  private GestureDetector gestureDetector;

  private boolean gestureEnabled = true;

  /**
   * Starts false and is set true at the end of the show or hide animation; nothing shown here
   * resets it. While false, attachRecorder attaches the surface view, and once it is true,
   * updateModeViews may run the hide animation.
   */
  private boolean animationEnded;

  // Save status of swipe gestures (0 = none, 1 = top, 2 = bottom, 3 = left, 4 = right)
  private int gestureDirection = 0;

  /**
   * Index 0 places the recording surface beneath the other children of the container, so overlays
   * and controls stay drawn above it.
   */
  private void attachSurfaceView() {
    previewContainer.addView(recordingView, 0);
    cameraOptions.setSurfaceView(recordingView);
    showCameraControls();
  }

  /**
   * Runs only until the preview is mounted. After the container is resized, the first global
   * layout pass starts the preview and marks it mounted. The listener then removes itself, because
   * otherwise every later layout pass would start the preview again.
   */
  private void waitForLayout() {
    if (!mediaMounted) {
      updatePreviewContainerSize();

      previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
              startPreviewTask();
              mediaMounted = true;
              AppUtils.removeGlobalLayoutListener(previewContainer, this);
            }
          });
    }
  }

  // Handle swipe gestures on main window; a left swipe takes a snapshot
  private void handleSwipe(MotionEvent event, int direction) {
    if (AppSettings.isAutoRecordEnabled(context) && control.isRecording() && direction == 3) {
      control.takeSnapshot();
    }
  }

  private ImageView snapshotButton;

  private ImageView previewImage;

  // Show/hide snapshot button
  private void setSnapshotVisibility(int visibility) {
    if (cameraOptions.isPanelHidden()) {
      snapshotButton.setVisibility(View.GONE);
    } else {
      if (AppSettings.isAutoRecordEnabled(context) || !control.isRecording()) {
        snapshotButton.setVisibility(View.GONE);
      } else {
        snapshotButton.setVisibility(visibility);
      }
    }

  }

  /**
   * Bridges the options panel back to this presenter; isBlocked returns isFirstRun, so the panel
   * is blocked for the whole emergency mode.
   */
  private CameraOptionsView.CameraOptionsChangedListener cameraOptionsListener =
      new CameraOptionsView.CameraOptionsChangedListener() {

    @Override
    public void onOptionsShown() {
      // Hide control buttons

      setStorageVisible(View.GONE);
      setSnapshotVisibility(View.GONE);
    }

    @Override
    public void onOptionSelected(int option) {
      setRecordingMode(option);
    }

    @Override
    public void onSettingChanged() {
      updateGridLines();
    }

    @Override
    public boolean isBlocked() {
      return isFirstRun;
    }

    @Override
    public void onOptionsHidden() {
      setStorageVisible(View.VISIBLE);
      setSnapshotVisibility(View.VISIBLE);
    }
  };

  // Updates visibility of mode icons (1 = recording window, 3 = floating window)
  private void updateModeViews() {
    if (viewState == 1) {
      if (control.isRecording() || control.isTakingPhotos()) {
        setHomeVisible(false);
      }
      if (animationEnded) {
        startHideAnimation();
      }
    } else if (viewState == 3) {
      pagerLayout.setVisibility(View.VISIBLE);
      overlayLayout.setVisibility(View.GONE);
      floatingView.setVisible(View.VISIBLE);
    } else {
      pagerLayout.setVisibility(View.GONE);
      overlayLayout.setVisibility(View.GONE);
      floatingView.setVisible(View.GONE);
    }
  }

  private ImageView recordIcon3;

  private ImageView photoIcon;

  private ImageView audioIcon;

  /**
   * The drawable is started in a posted Runnable, so it starts after the new image resource is set
   * on the view; an animation already running is left alone.
   */
  private void startPhotoBlink() {
    photoIcon.setImageResource(R.drawable.drawable_video_record);
    final AnimationDrawable drawable = (AnimationDrawable) photoIcon.getDrawable();
    if (!drawable.isRunning()) {
      photoIcon.post(new Runnable() {
        @Override
        public void run() {
          drawable.start();
        }
      });
    }
  }

  private void startRecordBlink() {
    recordIcon3.setImageResource(R.drawable.drawable_video_record);
    final AnimationDrawable drawable = (AnimationDrawable) recordIcon3.getDrawable();
    if (!drawable.isRunning()) {
      recordIcon3.post(new Runnable() {
        @Override
        public void run() {
          drawable.start();
        }
      });

    }

  }

  /**
   * setAnimationListener replaces any earlier listener, so each call installs fresh callbacks. At
   * start, pager and overlay are shown, floating view hidden, controls shown and slideLayout kept
   * GONE; at the end the slide fade-in follows.
   */
  private void startShowAnimation() {
    showAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
        pagerLayout.setVisibility(View.VISIBLE);
        floatingView.setVisible(View.GONE);
        overlayLayout.setVisibility(View.VISIBLE);
        showControls();
        slideLayout.setVisibility(View.GONE);

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        animationEnded = true;
        startSlideAnimation();
      }
    });
    pagerLayout.startAnimation(showAnimation);
  }

  /**
   * Does nothing while the home screen is visible, so the slide layout only appears over the
   * preview.
   */
  private void startSlideAnimation() {
    if (isHomeHidden()) {
      fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
          slideLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }
      });
      slideLayout.startAnimation(fadeInAnimation);
    }

  }

  /**
   * When the home screen is already hidden this runs the show animation instead of hiding.
   * Otherwise it picks the landscape fade-out when isMetricUnit is true, makes the pager and
   * overlay visible as it starts, and sets animationEnded when it finishes.
   */
  private void startHideAnimation() {
    if (isHomeHidden()) {
      startShowAnimation();
    } else {
      Animation animation = hideAnimation;
      if (isMetricUnit()) {
        animation = hideLandscapeAnimation;
      }
      animation.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
          pagerLayout.setVisibility(View.VISIBLE);
          floatingView.setVisible(View.GONE);
          overlayLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          animationEnded = true;
        }
      });

      pagerLayout.startAnimation(animation);
    }
  }

  /**
   * The stop is posted, so it runs after setImageResource below has replaced the drawable; it
   * stops the old AnimationDrawable captured in the final local.
   */
  private void stopPhotoBlink() {
    if (photoIcon.getDrawable() instanceof AnimationDrawable) {
      final AnimationDrawable drawable = (AnimationDrawable) photoIcon.getDrawable();
      if (drawable != null) {
        photoIcon.post(new Runnable() {
          @Override
          public void run() {
            drawable.stop();
          }
        });
      }
    }
    photoIcon.setImageResource(R.drawable.anim_zero);
  }

  /**
   * Cancels any view Animation attached to the icon, then swaps the image for anim_zero, which
   * drops the blinking drawable.
   */
  private void stopRecordBlink() {
    Animation anim = recordIcon3.getAnimation();
    if (anim != null) {
      anim.cancel();
    }

    recordIcon3.setImageResource(R.drawable.anim_zero);
  }

  /**
   * Home screen and preview layout are kept mutually exclusive. Returns true only when the
   * visibility actually changed, and canClose relies on this. Hiding home also starts the
   * preview (once) and the show animation.
   */
  private boolean setHomeVisible(boolean visible) {
    if (visible) {
      if (homeScreenView.getVisibility() == View.GONE) {
        homeScreenView.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);
        return true;
      }
    } else {
      if (homeScreenView.getVisibility() == View.VISIBLE) {
        homeScreenView.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);
        waitForLayout();
        startShowAnimation();
        return true;
      }
    }
    return false;

  }

  // Message 1 shows the state icon for arg1, message 2 hides it again
  private Handler messageHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1: {
          messageHandler.removeMessages(2);
          switch (msg.arg1) {
            case 1: {
              if (AppSettings.getSensitivityLevel(context) > 1) {
                playShutterSound();
              }
              RecordingUtils.setBackgroundCompat(previewIcon,
                  context.getResources().getDrawable(R.drawable.drawable_audio_on_press));
              break;
            }
            case 2: {
              RecordingUtils.setBackgroundCompat(previewIcon,
                  context.getResources().getDrawable(R.drawable.drawable_audio_off_press));
              break;
            }
            case 3: {
              RecordingUtils.setBackgroundCompat(previewIcon,
                  context.getResources().getDrawable(R.drawable.drawable_caution_press));
              break;
            }
          }
          previewIcon.setVisibility(View.VISIBLE);
          messageHandler.sendEmptyMessageDelayed(2, 1000);
          break;
        }
        case 2: {
          previewIcon.setVisibility(View.GONE);
          break;
        }
      }
    }
  };

  /**
   * The audio layout is always made visible here; the flag only picks the on or off icon and is
   * passed on to the home screen.
   */
  @Override
  public void updateCaptureState(boolean enabled) {
    View layout = previewContainer.findViewById(R.id.audio_layout);
    layout.setVisibility(View.VISIBLE);
    audioIcon.setImageResource(enabled ? R.drawable.ic_main_screen_voice_on : R.drawable.ic_main_screen_voice_off);
    homeScreenView.setChanged(enabled);
  }

  /**
   * Defers to messageHandler, so the icon appears on the next main-loop turn and hides itself one
   * second later.
   */
  @Override
  public void setRecordingState(int state) {
    Message msg = new Message();
    msg.what = 1;
    msg.arg1 = state;
    messageHandler.sendMessage(msg);
  }

  /**
   * Each step consumes the back press and returns false, in this order: capture dialog, help view,
   * option panels, emergency mode, active recording, active photo run, then showing home. True
   * comes only when home is already visible. Example: while recording with panels closed, the
   * first press stops recording, the second shows home and the third allows closing.
   */
  @Override
  public boolean canClose() {
    if (hideCaptureDialog()) {
      return false;
    }

    if (helpView.dismiss()) {
      return false;
    }

    if (cameraOptions.hideAllPanels()) {
      return false;
    }

    if (isFirstRun) {
      showExitDialog();
      return false;
    }

    if (control.isRecording()) {
      control.stopRecording();
      return false;
    }

    if (control.isTakingPhotos()) {
      control.stopTakingPhotos();
      return false;
    }

    return !setHomeVisible(true);
  }

  /**
   * Pending show and hide messages are dropped so the handler does not touch views after release.
   */
  @Override
  public void release() {
    super.release();

    if (messageHandler.hasMessages(1)) {
      messageHandler.removeMessages(1);
    }

    if (messageHandler.hasMessages(2)) {
      messageHandler.removeMessages(2);
    }

    if (homeScreenView != null) {
      homeScreenView.onDestroy();
    }
  }

  /**
   * Only pauses the home screen view; no layout is recomputed here.
   */
  @Override
  public void updateLayout() {
    homeScreenView.onPause();
  }

  /**
   * getLayoutId returns viewState. Mode 3 updates the floating view; mode 1 blinks the record icon
   * and switches from home to preview. In every mode drive info starts, options close without
   * animation and the snapshot button is re-evaluated.
   */
  @Override
  public void onRecordStart() {
    if (getLayoutId() == 3) {
      floatingView.showRecording();
    } else if (getLayoutId() == 1) {
      startRecordBlink();

      setHomeVisible(false);
    }

    driveInfo.start();

    cameraOptions.hideOptionsSilently();
    setSnapshotVisibility(View.VISIBLE);
  }

  /**
   * Controls are restored and the snapshot button hidden, and the home screen is flagged so it
   * knows the video list changed.
   */
  @Override
  public void onRecordStop() {
    driveInfo.resetRecord();

    if (getLayoutId() == 3) {
      floatingView.showStopped();
    }

    stopRecordBlink();

    showCameraControls();
    setSnapshotVisibility(View.GONE);

    homeScreenView.setVideoItemChanged(true);
  }

  @Override
  public void onPathChanged(String path) {

  }

  @Override
  public void onPhotoStart() {
    if (getLayoutId() == 1) {
      startPhotoBlink();
      setHomeVisible(false);
    }
  }

  @Override
  public void onPhotoStop() {
    homeScreenView.setPhotoItemChanged(true);
    stopPhotoBlink();
  }

  /**
   * In the floating mode 3 the floating view handles it. Otherwise a tap that closes the options
   * panel does only that; later taps alternate between hiding and showing controls together with
   * the snapshot button.
   */
  @Override
  public void toggleControls() {
    if (getLayoutId() == 3) {
      floatingView.toggleControls();
    } else {
      // If options panel is shown
      if (cameraOptions.hideOptions()) {
        return;
      } else if (controlsLayout.getVisibility() == View.VISIBLE) {
        hideControls();
        setSnapshotVisibility(View.GONE);
      } else {
        showControls();
        setSnapshotVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * The preview is restarted here only when it is already mounted and a playback was left pending;
   * the flag is cleared afterwards so it runs once. The state message is posted a second later,
   * and in emergency mode the storage info and options stay hidden.
   */
  @Override
  public void onResume() {
    homeScreenView.refresh();
    showCameraControls();

    if (mediaMounted && pendingPlayback) {
      startPreviewTask();
      pendingPlayback = false;
    }

    freeSpaceBytes = CameraStorage.getAvailableSpace();

    messageHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        showStateMessage();
      }
    }, 1000);

    updateUnitText();

    if (isFirstRun) {
      setStorageVisible(View.GONE);
      cameraOptions.hideOptionsAnimated();
    }
    setSnapshotVisibility(View.VISIBLE);
  }

  /**
   * Classifies touches on the preview overlay. Example: down at x=100, move to x=250 with y
   * drifting 20 px within 500 ms; |diffX| 150 exceeds |diffY| and 100, so a positive diffX gives
   * direction 4 (right).
   */
  private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    private MotionEvent downEvent;

    /**
     * The direction is recorded even when not recording, which still suppresses the tap toggle for
     * that touch.
     */
    private void dispatchSwipe(MotionEvent event, int direction) {
      gestureDirection = direction;
      // Swipes are only handled while recording
      if (control.isRecording()) {
        handleSwipe(event, direction);
      }
    }

    /**
     * The event is copied with obtain because the framework may reuse the original; the copy is
     * the reference for the touch-slop check. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onDown(MotionEvent event) {
      downEvent = MotionEvent.obtain(event);
      gestureDirection = 0;
      return false;
    }

    /**
     * Takes a snapshot on every long press, whether or not recording is running.
     */
    @Override
    public void onLongPress(MotionEvent event) {
      super.onLongPress(event);
      control.takeSnapshot();
    }

    @Override
    public boolean onScroll(
        MotionEvent event1, MotionEvent event2, float distanceX,
        float distanceY) {
      // Check for time between events
      if (event2.getEventTime() - event2.getDownTime() > 500) {
        return false;
      }
      // Check that it was not picked before
      if (gestureDirection != 0 || !gestureEnabled) {
        return false;
      }

      int dx = (int) (event2.getX() - downEvent.getX());
      int dy = (int) (event2.getY() - downEvent.getY());

      if (event2.getActionMasked() != MotionEvent.ACTION_MOVE) {
        return false;
      }

      // Below the scaled touch slop from the down point nothing is classified. Above it, the
      // dominant axis decides, and that axis needs over 100 px of travel and a last step above 2
      // px; otherwise false is returned and a later scroll event may still qualify.
      if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
        try {
          float diffY = event2.getY() - event1.getY();
          float diffX = event2.getX() - event1.getX();
          if (Math.abs(diffX) > Math.abs(diffY)) {
            if (Math.abs(diffX) > 100.0F
                && Math.abs(distanceX) > 2.0F) {
              if (diffX > 0) {
                dispatchSwipe(event1, 4);
              } else {
                dispatchSwipe(event1, 3);
              }
            } else {
              return false;
            }
          } else {
            if (Math.abs(diffY) > 100.0F
                && Math.abs(distanceY) > 2.0F) {
              if (diffY > 0) {
                dispatchSwipe(event1, 2);
              } else {
                dispatchSwipe(event1, 1);
              }
            } else {
              return false;
            }
          }

          return true;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return false;
    }

    /**
     * A tap that ended a detected swipe does not toggle the controls.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      if (gestureDirection == 0) {
        toggleControls();
      }
      return super.onSingleTapUp(e);
    }
  }

  /**
   * Must run before any touch reaches TouchHandler, which forwards events to gestureDetector.
   */
  public void initGestureDetector() {
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    gestureDetector = new GestureDetector(context, new GestureHandler());
  }

  /**
   * touching is true only for ACTION_POINTER_DOWN; that event is reported unhandled, and every
   * other action goes to the gesture detector.
   */
  private class TouchHandler implements View.OnTouchListener {
    private boolean touching = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // A second pointer going down is not passed to the gesture detector
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN
          || event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN) {
        touching = false;
      } else {
        touching = true;
      }
      if (touching) {
        return false;
      }
      return gestureDetector.onTouchEvent(event);
    }
  }

  private TextView alertText;

  private FrameLayout overlayLayout;

  private FrameLayout pagerLayout;

  public boolean isHomeHidden() {
    return homeScreenView.getVisibility() != View.VISIBLE;
  }

  /**
   * Lets the home screen hide itself (showing the preview) and read the current window mode, and
   * routes its GPS requests to the base class versions.
   */
  private HomeScreenView.HomeScreenListener homeScreenListener = new HomeScreenView.HomeScreenListener() {

    @Override
    public void closeHomeScreen() {
      setHomeVisible(false);
    }

    @Override
    public void showGpsSettingsDialog() {
      RecordingScreenView.super.showSettingsDialog();
    }

    @Override
    public void openLocationSettings() {
      RecordingScreenView.super.openLocationSettings();
    }

    @Override
    public int getCurrentRecorderStatus() {
      return viewState;
    }

    @Override
    public boolean isGpsEnabled() {
      return RecordingScreenView.super.isGpsEnabled();
    }
  };

  /**
   * While help page 3 is shown the zoom button uses its normal icon; leaving help from page 3 sets
   * the close icon.
   */
  private HelpView.HelpVisibilityListener helpListener = new HelpView.HelpVisibilityListener() {

    @Override
    public void onPageShown(int pageIndex) {
      if (pageIndex == 3) {
        cameraOptions.setZoomButtonIcon(R.drawable.camera_ic_zoom_nor);
      }
    }

    @Override
    public void onHelpHidden(int lastPageIndex) {
      if (lastPageIndex == 3) {
        cameraOptions.setZoomButtonIcon(R.drawable.home_btn_close);
      }
    }
  };

  /**
   * Animations are loaded before initViews. CapturePreview is built last because getPreviewView
   * returns previewImage, which is only assigned inside initViews.
   */
  public RecordingScreenView(
      Context context, FrameLayout layout, PreviewControl control,
      RecorderServiceBase.RecorderCallbacks callback) {
    super(context, layout, control, callback);
    showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_fade_in);
    hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_fade_out);
    hideLandscapeAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_fade_out_landscape);
    fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_fade_in);
    initGestureDetector();
    initViews();

    capturePreview = new CapturePreview(context.getResources(), getPreviewView(), contentResolver);
  }

  private FrameLayout controlsLayout;

  private HomeScreenView homeScreenView;

  private View recordButton;

  private FrameLayout modeLayout;

  private View settingsButton;

  private View infoLayout;

  private View recordToggleButton;

  private View homeButton;

  private View captureButton;

  private View flashButton;

  /**
   * inflate with attachToRoot true returns the root, so previewContainer refers to the passed
   * layout with the inflated views added to it. Views are looked up in that container, and most
   * buttons send clicks to this presenter's onClick.
   */
  public void initViews() {
    int layoutId;
    if (isMetricUnit()) {
      layoutId = R.layout.layout_preview_landscape_kilmeter;
    } else {
      layoutId = R.layout.layout_preview_landscape;
    }

    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    previewContainer = (FrameLayout) inflater.inflate(layoutId, layout, true);

    pagerLayout = (FrameLayout) previewContainer.findViewById(R.id.pagerLayout);
    overlayLayout = (FrameLayout) previewContainer.findViewById(R.id.overlayLayout);
    homeScreenView = (HomeScreenView) previewContainer.findViewById(R.id.homeScreenView);
    homeScreenView.setHomeScreenListener(homeScreenListener);
    homeScreenView.setMainWindowCallbackListener(control);
    previewLayout = (PreviewFrameLayout) previewContainer.findViewById(R.id.previewLayout);
    previewOverlay = (PreviewOverlay) previewContainer.findViewById(R.id.previewOverlay);
    previewOverlay.setOnTouchListener(new TouchHandler());

    previewLayout.addSizeChangedListener(this);
    slideLayout = (RelativeLayout) previewContainer.findViewById(R.id.slideLayout);
    helpView = (HelpView) previewContainer.findViewById(R.id.help_view);
    helpView.setHelpVisibilityChangedListener(helpListener);
    controlsLayout = (FrameLayout) previewContainer.findViewById(R.id.controlsLayout);
    cameraOptions = (CameraOptionsView) previewContainer.findViewById(R.id.cameraOptions);
    cameraOptions.setServiceUICallbackListener(this);
    cameraOptions.setPreviewActionListener(callback);
    cameraOptions.setCameraOptionChangedListener(cameraOptionsListener);
    cameraOptions.setMainWindowCallbackListener(control);

    infoLayout = (LinearLayout) previewContainer.findViewById(R.id.infoLayout);
    timeText = (TextView) previewContainer.findViewById(R.id.recordingTimeText);
    speedText = (TextView) previewContainer.findViewById(R.id.recordingSpeedText);
    recordButton = previewContainer.findViewById(R.id.recordButton);
    previewImage = (ImageView) previewContainer.findViewById(R.id.previewImage);
    snapshotButton = (ImageView) previewContainer.findViewById(R.id.snapshotButton);
    captureButton = previewContainer.findViewById(R.id.captureButton);
    flashButton = previewContainer.findViewById(R.id.flashButton);
    modeLayout = (FrameLayout) previewContainer.findViewById(R.id.min_mode);
    homeButton = previewContainer.findViewById(R.id.homeButton);
    recordButton = previewContainer.findViewById(R.id.recordButton);
    homeButton.setOnClickListener(this);
    recordToggleButton = previewContainer.findViewById(R.id.recordToggleButton);
    recordToggleButton.setOnClickListener(this);
    settingsButton = previewContainer.findViewById(R.id.settingsButton);
    settingsButton.setOnClickListener(this);
    memoryText = (TextView) previewContainer.findViewById(R.id.memoryText);
    memoryText.setOnClickListener(this);
    addressText = (TextView) previewContainer.findViewById(R.id.title);
    countText = (TextView) previewContainer.findViewById(R.id.recordingCountText);
    gridLines = (GridLines) previewContainer.findViewById(R.id.grid_lines);
    audioIcon = (ImageView) previewContainer.findViewById(R.id.audioIcon);
    captureButton.setOnLongClickListener(this);

    captureButton.setOnClickListener(this);
    flashButton.setOnLongClickListener(this);
    flashButton.setOnClickListener(this);
    modeLayout.setOnClickListener(this);
    recordButton.setOnClickListener(this);
    snapshotButton.setOnClickListener(this);
    previewIcon = (ImageView) previewContainer.findViewById(R.id.previewIcon);
    recordIcon = (ImageView) previewContainer.findViewById(R.id.recordIcon);
    stateIcon = (ImageView) previewContainer.findViewById(R.id.stateIcon);
    floatingView = (FloatingView) previewContainer.findViewById(R.id.floatingView);
    floatingView.setMainWindowCallbackListener(control);
    recordIcon3 = (ImageView) previewContainer.findViewById(R.id.recordIcon3);
    photoIcon = (ImageView) previewContainer.findViewById(R.id.photoIcon);
    alertText = (TextView) previewContainer.findViewById(R.id.alert_info_text);

  }

  /**
   * Does nothing if the options panel is visible, so the controls never overlap it.
   */
  @Override
  public void hideControls() {
    controlsLayout.setVisibility(View.GONE);
  }

  public void showInfoLayout() {
    if (infoLayout.getVisibility() == View.VISIBLE) {
      return;
    }
    infoLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void showControls() {
    if (!cameraOptions.isOptionsVisible()) {
      controlsLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Empty text is ignored. The floating view gets the time when visible; otherwise the main label
   * is updated only when not capturing, and the info layout is forced visible if recording runs
   * with controls hidden.
   */
  @Override
  public void updateRecordingTime(String timeText) {
    if (TextUtils.isEmpty(timeText)) {
      return;
    }
    if (isFloatingVisible()) {
      floatingView.setRecordingTime(timeText);
    } else if (!isCapturing()) {
      if (control.isRecording() && controlsLayout.getVisibility() == View.GONE) {
        showInfoLayout();
      }
      this.timeText.setText(timeText);
    }
  }

  @Override
  public void onRecordingVisibilityChanged(int focus) {
  }

  /**
   * Mode 1 restarts the blinks for any recording or photo run still active. Other modes close the
   * capture dialog and stop both blinks, and mode 3 also refreshes the unit text. In every mode
   * all option panels are closed at the end.
   */
  @Override
  public void onWindowModeChanged(int lastWindowMode) {
    viewState = lastWindowMode;
    logger.error("currentWindowMode-->"+viewState);
    homeScreenView.setWindowMode(lastWindowMode);

    updatePreviewContainerSize();
    updateModeViews();

    switch (viewState) {
    case 1: {
      updatePreviewContainerSize();
      if (control.isRecording()) {
        startRecordBlink();
      }

      if (control.isTakingPhotos()) {
        startPhotoBlink();
      }
      break;
    }
    default: {
      hideCaptureDialog();
      if (viewState == 3) {
        updateUnitText();
      }
      stopPhotoBlink();
      stopRecordBlink();
      break;
    }
    }

    if (notificationHelper != null) {
      notificationHelper.setWindowMode(lastWindowMode);
    }

    if (cameraOptions != null) {
      cameraOptions.hideAllPanels();
    }
  }

  /**
   * The view is always stored. Surface attachment and the hide animation happen only while
   * animationEnded is false.
   */
  @Override
  public void attachRecorder(RecordingCameraView view) {
    recordingView = view;
    if (!animationEnded) {
      attachSurfaceView();
      startHideAnimation();
    }

  }

  @Override
  public void showCameraControls() {
    showInfoLayout();
    showControls();
    cameraOptions.setPanelVisibility(0, false);
  }

  /**
   * Routes clicks by view id to the matching action; ids not listed are ignored.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.captureButton:
      onBackClick(view);
      break;
    case R.id.snapshotButton:
      control.takeSnapshot();
      break;
    case R.id.settingsButton:
      toggleUnit();
      break;
    case R.id.homeButton: {
      setHomeVisible(true);
      break;
    }
    case R.id.recordToggleButton: {
      if (cameraOptions.isPanelHidden()) {
        cameraOptions.hideOptions();
      } else {
        cameraOptions.showOptions();
      }
      break;
    }
    case R.id.min_mode:
      showPhotoList();
      break;
    case R.id.min_unit:
      toggleUnit();
      break;
    case R.id.flashButton:
      onSettingsClick(view);
      break;
    case R.id.memoryText:
      showErrorDialog(AppUtils.getLocalizedString(context, R.string.MSG_OPEN_VIDEO_FOLDER));
      break;
    }
  }

  /**
   * Returning true consumes the long press, so the same button's click handler is not also
   * triggered.
   */
  @Override
  public boolean onLongClick(View view) {
    if (view.getId() == R.id.flashButton) {
      control.takePicture();
      return true;
    } else if (view.getId() == R.id.captureButton) {
      cameraOptions.showFrameRatePopupForView(captureButton);
      return true;
    }
    return false;
  }

  @Override
  public ImageView getPreviewView() {
    return previewImage;
  }

  /**
   * Guarded by isFirstRun, so repeated calls do nothing until stopEmergencyCall. The flag is set
   * before toggleRecording. With auto power on, a toast is shown and a dial intent is built from
   * the value AppSettings.getStorageDirectory returns, prefixed with tel:. Otherwise a dialog
   * shows the alert text.
   */
  @Override
  public void startEmergencyCall() {
    // Only if not already in a emergency process
    if (!isFirstRun) {
      cameraOptions.setPanelVisibility(8, true);
      isFirstRun = true;
      alertText.setVisibility(View.VISIBLE);
      control.toggleRecording();

      // Update message information
      String alertDurationLabel =
          String.format(
              AppUtils.getLocalizedString(context, R.string.MSG_ALERT_DURATION_CAPTION),
              AppSettings.getLoopDurationText(context));
      if (AppSettings.isAutoPowerOn(context)) {
        ((GlobalApplication) context).showToast(
            alertDurationLabel, Toast.LENGTH_LONG);

        // Open the dialer with the configured number
        String phoneNumber = AppSettings.getStorageDirectory(context);
        Intent intent =
            new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        IntentHelper.sendIntentAsPending(context, intent);
      } else {
        control
            .getPopup()
            .showDialog(AppUtils
                .getLocalizedString(context, R.string.STR_ALERT_DIALOG_DESCRIPTION_MSG),
                alertDurationLabel,
                AppUtils.getLocalizedString(context, R.string.MSG_BTN_CANCEL_CALLING_PROMPT),
                null, null, null);
      }

      // Hide storage info
      setStorageVisible(View.GONE);
    }
  }

  /**
   * Returns viewState, the mode last set by onWindowModeChanged, which the record and photo
   * callbacks compare against 1 and 3.
   */
  @Override
  public int getLayoutId() {
    return viewState;
  }

  /**
   * Undoes startEmergencyCall only when it is active: it clears the flag, hides the alert text and
   * any open prompt, calls toggleRecording a second time to balance the first, and shows storage
   * info again.
   */
  @Override
  public void stopEmergencyCall() {
    if (isFirstRun) {
      isFirstRun = false;
      alertText.setVisibility(View.GONE);

      // Hide the prompt if it is still showing (the shared popup stays for later dialogs)
      if (control.getPopup().isShowing()) {
        control.getPopup().hideIfShowing();
      }

      control.toggleRecording();
      setStorageVisible(View.VISIBLE);
    }
  }

}
