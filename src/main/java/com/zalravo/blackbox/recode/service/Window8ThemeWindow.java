/*
 * Runs a recording screen that inflates a portrait or landscape layout into the given parent,
 * wires its buttons, touch gestures and listeners, and switches between a home screen view and the
 * camera preview. Window modes are handled by number: mode 1 shows the full window with animated
 * recording icons, mode 3 shows only the floating view, and any other mode hides the main frame,
 * drawer and floating view. Recording, photo, focus and emergency events come in through public
 * callbacks and update icons, overlays and the background-recording button. The constructor calls
 * initialize, then setDisplay, then builds the thumbnail controller from views that setDisplay
 * found. addSurfaceView places the camera surface behind the layout and plays the first entry
 * animation.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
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
import com.zalravo.blackbox.camera.PreviewFrameLayout;
import com.zalravo.blackbox.camera.Storage;
import com.zalravo.blackbox.camera.ThumbnailController;
import com.zalravo.blackbox.camera.ui.GridLines;
import com.zalravo.blackbox.camera.ui.PreviewOverlay;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.IntentHandler;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.recode.JSurfaceView;
import com.zalravo.blackbox.recode.RecordPreferences;

/**
 * Receives clicks and long clicks from the recording controls, and service UI callbacks such as
 * full-screen and item changes.
 */
public class Window8ThemeWindow extends MainWindow implements View.OnClickListener, View.OnLongClickListener,
        ServiceUICallbackListener {
    private final YWMLog logger = new YWMLog(Window8ThemeWindow.class);

    /**
     * The main frame and the drawer container are shown and hidden together by setUIVisibility and
     * by both entry animations.
     */
    private FrameLayout mMainFrame;
    private FrameLayout mContainer;

    /**
     * Home screen view; whether it is visible decides isRecordingWindowMode and what
     * toggleHomeScreen does.
     */
    private HomeScreenView mMainView;
    private RelativeLayout layout_top_pannel;

    /**
     * Checked in onScroll; swipes are recognised only while this is true.
     */
    private boolean mSwipeEnabled = true;
    private GestureDetector mGestureDetector;
    /**
     * Scaled touch slop in pixels; movement from the down point no larger than this on both axes
     * is not treated as a swipe.
     */
    private int mSlop;

    private TextView emergency_record;
    private FrameLayout controlBar;
    private View rec_layout_video;
    private View rec_layout_photo;
    private View rec_layout_time;
    private View rec_layout_speed;
    private View rec_layout_title;
    private View rec_layout_tools;
    private View rec_layout_status;
    private ImageView review_thumbnail;
    private ImageView btn_change_background;
    private FrameLayout layout_btn_thumbnail;
    private ImageView mReviewIcon;
    private ImageView mAlarmVideoIcon;
    private ImageView mAlarmPhotoIcon;

    /**
     * A scroll event more than 500 ms after its down event is ignored, so a slow drag never
     * becomes a swipe.
     */
    private static final int SWIPE_TIME_OUT_MS = 500;
    /**
     * mSwipeState is reset to IDLE on every down. Once a direction is set, later scrolls in the
     * same gesture are ignored and the tap-up does not toggle the overlay.
     */
    private static final int IDLE = 0;
    private static final int SWIPE_UP = 1;
    private static final int SWIPE_DOWN = 2;
    private static final int SWIPE_LEFT = 3;
    private static final int SWIPE_RIGHT = 4;
    private int mSwipeState = IDLE;

    /**
     * Message codes for the handler: SHOW draws the focus state from arg1, HIDE removes the
     * indicator.
     */
    private static final int MSG_SHOW_FOCUS_INDICATOR = 1;
    private static final int MSG_HIDE_FOCUS_INDICATOR = 2;

    private Animation slide_bottom_up;
    private Animation flip_horizontal_in;
    private Animation flip_vertical_in;
    private Animation slide_in_right;

    /**
     * Set true when either entry animation ends. Before that, addSurfaceView attaches the surface
     * and animates. After that, setUIVisibility replays the animation when mode 1 is set again.
     */
    private boolean isAnimationInitialized;

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * window. Focus updates therefore reach mFocusRectangle on that thread even if onTakePicture
     * is called from elsewhere.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_FOCUS_INDICATOR:
                    // A pending hide is dropped so that each new focus step keeps the indicator up
                    // for a full second. Example: focusing, then focused 600 ms later, hides 1000
                    // ms after the focused step, not 400 ms after it.
                    handler.removeMessages(MSG_HIDE_FOCUS_INDICATOR);

                    // arg1: 1 = focusing, 2 = focused, 3 = focus failed
                    switch (msg.arg1) {
                        // Only the focusing step also plays the shutter sound; an arg1 outside 1
                        // to 3 leaves the background unchanged but still shows the indicator.
                        case 1:
                            shootSound();
                            Common.setBackground(mFocusRectangle, context.getResources().getDrawable(R.drawable.ic_focus_focusing));
                            break;
                        case 2:
                            Common.setBackground(mFocusRectangle, context.getResources().getDrawable(R.drawable.ic_focus_focused));
                            break;
                        case 3:
                            Common.setBackground(mFocusRectangle, context.getResources().getDrawable(R.drawable.ic_focus_failed));
                            break;
                    }

                    mFocusRectangle.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_FOCUS_INDICATOR, 1000);
                    break;
                case MSG_HIDE_FOCUS_INDICATOR:
                    mFocusRectangle.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * The four animations are loaded once and reused. Each later setAnimationListener call on them
     * replaces the listener set before.
     */
    public Window8ThemeWindow(Context context, FrameLayout parentView, MainWindowCallbackListener mainWindowCallbackListener, RecorderPreview.PreviewActionListener actionListener) {
        super(context, parentView, mainWindowCallbackListener, actionListener);

        slide_bottom_up = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_up);
        flip_horizontal_in = AnimationUtils.loadAnimation(context, R.anim.flip_horizontal_in);
        flip_vertical_in = AnimationUtils.loadAnimation(context, R.anim.flip_vertical_in);
        slide_in_right = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);

        // initialize runs first so the gesture detector exists before setDisplay attaches the
        // touch listener that feeds it.
        initialize();
        setDisplay();
        // Needs mMainView, which setDisplay assigns, so it must come after it.
        allowDetectSoftKeyboardChanged(mMainView);

        // Built last because it takes review_thumbnail, which setDisplay looks up.
        mThumbController = new ThumbnailController(context.getResources(), getThumbnailButton(), mContentResolver);
    }

    @Override
    public void initialize() {
        // Touch slop scales with screen density, so the swipe start distance is a similar physical
        // size on every device.
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new MyGestureListener());
    }

    @Override
    public void setDisplay() {
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, inflate returns parentView itself, so rootView is the parent and
        // every later findViewById searches the whole parent.
        if (isPortraitMode()) {
            rootView = (FrameLayout) layoutInflater.inflate(R.layout.recording_background_port_old, parentView, true);
        } else {
            rootView = (FrameLayout) layoutInflater.inflate(R.layout.recording_background_land_old, parentView, true);
        }

        mMainFrame = (FrameLayout) rootView.findViewById(R.id.main_frame);
        mContainer = (FrameLayout) rootView.findViewById(R.id.drawer);

        mMainView = (HomeScreenView) rootView.findViewById(R.id.layout_main);
        mMainView.setHomeScreenListener(homeScreenListener);
        mMainView.setMainWindowCallbackListener(mainWindowCallbackListener);

        mPreviewFrameLayout = (PreviewFrameLayout) rootView.findViewById(R.id.mdContent);
        mPreviewOverlay = (PreviewOverlay) rootView.findViewById(R.id.preview_overlay);
        // Overlay touches go through MyTouchListener into the gesture detector, which drives
        // swipes, taps and long presses.
        mPreviewOverlay.setOnTouchListener(new MyTouchListener());
        mPreviewFrameLayout.addOnSizeChangedListener(this);

        layout_top_pannel = (RelativeLayout) rootView.findViewById(R.id.layout_top_pannel);

        mHelpView = (HelpView) rootView.findViewById(R.id.layout_help);
        mHelpView.setHelpVisibilityChangedListener(helpVisibilityChangedListener);

        controlBar = (FrameLayout) rootView.findViewById(R.id.control_bar);
        mCameraOptionsView = (CameraOptionsView) rootView.findViewById(R.id.layout_camera_options);
        mCameraOptionsView.setServiceUICallbackListener(this);
        mCameraOptionsView.setPreviewActionListener(previewActionListener);
        mCameraOptionsView.setCameraOptionChangedListener(cameraOptionChangedListener);
        mCameraOptionsView.setMainWindowCallbackListener(mainWindowCallbackListener);

        rec_layout_title = (LinearLayout) rootView.findViewById(R.id.rec_layout_title);
        recording_time = (TextView) rootView.findViewById(R.id.rec_txt_time);
        mSpeedUnit = (TextView) rootView.findViewById(R.id.rec_txt_speed_unit);
        rec_layout_time = rootView.findViewById(R.id.rec_layout_time);
        review_thumbnail = (ImageView) rootView.findViewById(R.id.review_thumbnail);
        btn_change_background = (ImageView) rootView.findViewById(R.id.btn_change_background);
        rec_layout_video = rootView.findViewById(R.id.rec_layout_video);
        rec_layout_photo = rootView.findViewById(R.id.rec_layout_photo);
        layout_btn_thumbnail = (FrameLayout) rootView.findViewById(R.id.layout_btn_thumbnail);
        rec_layout_status = rootView.findViewById(R.id.rec_layout_status);
        rec_layout_time = rootView.findViewById(R.id.rec_layout_time);
        // Status, tools, speed and storage views all route through onClick, which dispatches on
        // the view id.
        rec_layout_status.setOnClickListener(this);
        rec_layout_tools = rootView.findViewById(R.id.rec_layout_tools);
        rec_layout_tools.setOnClickListener(this);
        rec_layout_speed = rootView.findViewById(R.id.rec_layout_speed);
        rec_layout_speed.setOnClickListener(this);
        memory_available_capacity = (TextView) rootView.findViewById(R.id.memory_available_capacity);
        memory_available_capacity.setOnClickListener(this);
        mTitleText = (TextView) rootView.findViewById(R.id.title);
        mSpeedView = (TextView) rootView.findViewById(R.id.rec_txt_speed);
        mGridLines = (GridLines) rootView.findViewById(R.id.grid_lines);
        mReviewIcon = (ImageView) rootView.findViewById(R.id.review_icon);

        // Video and photo buttons take both click and long click; onLongClick returns true for
        // them, so a long press does not also fire onClick.
        rec_layout_video.setOnLongClickListener(this);
        rec_layout_video.setOnClickListener(this);
        rec_layout_photo.setOnLongClickListener(this);
        rec_layout_photo.setOnClickListener(this);
        layout_btn_thumbnail.setOnClickListener(this);
        rec_layout_time.setOnClickListener(this);
        btn_change_background.setOnClickListener(this);

        mFocusRectangle = (ImageView) rootView.findViewById(R.id.focus_indicator);
        mGpsAntena = (ImageView) rootView.findViewById(R.id.gps_status);
        mGpsOff = (ImageView) rootView.findViewById(R.id.gps_off);

        mFloatingView = (FloatingView) rootView.findViewById(R.id.layout_floating_view);
        mFloatingView.setMainWindowCallbackListener(mainWindowCallbackListener);

        // Casting context to GlobalApplication requires the window to be built with the
        // application context. The ad view is looked up only for non-pro builds, and setWindowMode
        // null-checks mAdvView.
        if (!((GlobalApplication) context).isProVersion()) {
            mAdvView = (AdvView) rootView.findViewById(R.id.layout_adview);
        }

        mAlarmVideoIcon = (ImageView) rootView.findViewById(R.id.rec_video_img_rec);
        mAlarmPhotoIcon = (ImageView) rootView.findViewById(R.id.rec_photo_img_rec);

        // Emergency label, shown and hidden only by startEmergencyMode and stopEmergencyMode.
        emergency_record = (TextView) rootView.findViewById(R.id.emergency_record);
    }

    /**
     * The surface is stored on every call, but it is added to the layout and the entry animation
     * played only while isAnimationInitialized is still false, that is, before the first entry
     * animation has finished.
     */
    public void addSurfaceView(JSurfaceView surfaceView) {
        this.mSurfaceView = surfaceView;

        if (!isAnimationInitialized) {
            initSurfaceView();
            startUIAnimation();
        }
    }

    private void initSurfaceView() {
        // Index 0 puts the surface below all other children, so the controls and overlays draw on
        // top of the camera image.
        rootView.addView(mSurfaceView, 0);
        mCameraOptionsView.setSurfaceView(mSurfaceView);

        showOverlay();
    }

    /**
     * Null or empty times are ignored. In floating mode the time goes to the floating view; in
     * background mode nothing is updated; otherwise the recording time label is set.
     */
    public void setRecordingTime(String currentTime) {
        if (TextUtils.isEmpty(currentTime)) {
            return;
        }

        if (isFloatingMode()) {
            mFloatingView.setRecordingTime(currentTime);
        } else if (!isBackgroundMode()) {
            if (mainWindowCallbackListener.isVideoRecording()){
                // While video records with the control bar gone, the title bar is shown again so
                // the running time stays on screen.
                if (controlBar.getVisibility() == View.GONE) {
                    showTitleBar();
                }
            }
            recording_time.setText(currentTime);
        }
    }

    /**
     * Pending focus messages are removed so the handler does not touch mFocusRectangle after
     * teardown. The home screen view is then destroyed as well.
     */
    public void onDestroy() {
        super.onDestroy();

        if (handler.hasMessages(MSG_SHOW_FOCUS_INDICATOR) == true) {
            handler.removeMessages(MSG_SHOW_FOCUS_INDICATOR);
        }

        if (handler.hasMessages(MSG_HIDE_FOCUS_INDICATOR) == true) {
            handler.removeMessages(MSG_HIDE_FOCUS_INDICATOR);
        }

        if (mMainView != null) {
            mMainView.onDestroy();
        }
    }

    public void onWindowShown() {
        mMainView.onWindowVisibilityChanged();

        showOverlay();
        // The thumbnail is refreshed only once initTheme's layout pass has set isInitWindow, and
        // only if data changed while the window was hidden; the flag is then cleared.
        if (isInitWindow && isDataChanged) {
            updateThumbnailButton();
            isDataChanged = false;
        }

        // Free space is read now, but the hint is shown one second later through the handler.
        mStorageSpace = Storage.getAvailableSpace();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showStorageHint();
            }
        }, 1000);

        resetSpeedUnit();

        // Re-entering the window in emergency mode keeps the ad hidden and the options view in its
        // emergency state.
        if (isEmergencyMode) {
            setAdvVisibility(View.GONE);
            mCameraOptionsView.setEmergencyMode();
        }

        setBackgroundButtonVisibility(View.VISIBLE);
    }

    /**
     * Turns scroll events into one swipe direction per gesture, and turns taps and long presses
     * into overlay and recording actions.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A swipe needs more than 100 px of total travel along its main axis and more than 2 px of
         * movement in the latest scroll step on that axis.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 2;

        private MotionEvent mDown;

        public boolean onDown(MotionEvent event) {
            // MotionEvent.obtain copies the down event, because the framework reuses the original;
            // the copy is the reference point for the slop check in onScroll.
            mDown = MotionEvent.obtain(event);
            mSwipeState = IDLE;
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Elapsed time is measured from the gesture's down time to this move.
            if ((e2.getEventTime() - e2.getDownTime()) > SWIPE_TIME_OUT_MS) {
                return false;
            }

            // Only the first direction found in a gesture counts; after that, and whenever swipes
            // are disabled, scrolls return false.
            if (mSwipeState == IDLE && mSwipeEnabled) { // If it is in Idle state, proceed events
            } else {// we already in other states, ignore
                return false;
            }

            boolean isMoving = false;
            int deltaX = (int) (e2.getX() - mDown.getX());
            int deltaY = (int) (e2.getY() - mDown.getY());

            // The swipe test starts only on a move that has left the slop area on at least one
            // axis.
            if (e2.getActionMasked() == MotionEvent.ACTION_MOVE && (Math.abs(deltaX) > mSlop || Math.abs(deltaY) > mSlop)) {
                try {
                    float yDistance = e2.getY() - e1.getY();
                    float xDistance = e2.getX() - e1.getX();

                    // The longer axis decides the direction. Example: down at (200,300), move to
                    // (80,330) gives xDistance -120 and yDistance 30, so the swipe is horizontal.
                    // Since 120 > 100, the swipe is SWIPE_LEFT, provided the last step moved more
                    // than 2 px in x.
                    if (Math.abs(xDistance) > Math.abs(yDistance)) { // horizontal swipe
                        if (Math.abs(xDistance) > SWIPE_THRESHOLD && Math.abs(distanceX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (xDistance > 0) {
                                setSwipeState(e1, SWIPE_RIGHT);
                            } else {
                                setSwipeState(e1, SWIPE_LEFT);
                            }

                            isMoving = true;
                        }
                    } else { // vertical swipe
                        // Positive yDistance means the finger moved down the screen, since view y
                        // grows downward.
                        if (Math.abs(yDistance) > SWIPE_THRESHOLD && Math.abs(distanceY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (yDistance > 0) {
                                setSwipeState(e1, SWIPE_DOWN);
                            } else {
                                setSwipeState(e1, SWIPE_UP);
                            }
                            isMoving = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // True only on the scroll that set a swipe direction.
            return isMoving;
        }

        /**
         * The state is always stored, which blocks later scrolls and the tap action. The swipe is
         * acted on only while video is recording.
         */
        private void setSwipeState(MotionEvent e1, int state) {
            mSwipeState = state;
            if (mainWindowCallbackListener.isVideoRecording() == true) {
                onSwipeDetected(e1, state);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap counts only when the gesture did not turn into a swipe.
            if (mSwipeState == IDLE) {
                onTouchDown();
            }
            return super.onSingleTapUp(e);
        }

        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);

            // A long press anywhere on the overlay calls saveRestartRecording, whatever the
            // recording state.
            mainWindowCallbackListener.saveRestartRecording();
        }
    }

    /**
     * Keeps multi-touch starts out of the gesture detector.
     */
    private class MyTouchListener implements View.OnTouchListener {
        private boolean mScaleStarted = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The flag is true only for the ACTION_POINTER_DOWN event itself. Any other event,
            // including later moves, resets it, so only that one event is withheld from the
            // detector.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mScaleStarted = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                mScaleStarted = true;
            } else {
                mScaleStarted = false;
            }

            // While a second pointer is down, gestures are not passed on
            return !mScaleStarted && mGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Only a left swipe acts. It starts background recording when the motion background preference
     * is on and video is recording; other directions are ignored.
     */
    private void onSwipeDetected(MotionEvent event, int swipeState) {
        if (RecordPreferences.isUseMotionBackgroundMode(context) && mainWindowCallbackListener.isVideoRecording()) {
            if (swipeState == SWIPE_LEFT) {
                mainWindowCallbackListener.startBackgroundRecording();
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rec_layout_video:
                toggleRecording(v);
                break;
            case R.id.rec_layout_photo:
                toggleSnapshot(v);
                break;
            case R.id.btn_change_background:
                mainWindowCallbackListener.startBackgroundRecording();
                break;
            case R.id.layout_btn_thumbnail:
                viewLastImage();
                break;
            // The tools button toggles the options list between expanded and collapsed.
            case R.id.rec_layout_tools:
                if (mCameraOptionsView.isVisible()) {
                    mCameraOptionsView.colapseListView();
                } else {
                    mCameraOptionsView.expandListView();
                }
                break;
            // Both the speed view and the time layout id switch the displayed unit.
            case R.id.rec_layout_speed:
                toggleTimeUnit();
                break;
            case R.id.layout_time:
                toggleTimeUnit();
                break;
            // Tapping the storage figure offers the clean-storage dialog.
            case R.id.memory_available_capacity:
                showCleanStorageDialog(AndroidUtil.getString(context, R.string.message_clean_storage));
                break;
            // Tapping the status area checks the GPS settings.
            case R.id.rec_layout_status:
                checkGpsSetting();
                break;
        }
    }

    /**
     * Mode 3 hands the event to the floating view. Mode 1 animates the video icon and leaves the
     * home screen for the preview. Drive info and the options view are started in every mode.
     */
    public void onRecordingStarted() {
        if (getWindowMode() == 3) {
            mFloatingView.onRecordingStarted();
        } else if (getWindowMode() == 1) {
            startAnimationForVideoIcon();
            toggleHomeScreen(false);
        }

        mDriveInfo.start();

        mCameraOptionsView.onRecordingStarted();

        setBackgroundButtonVisibility(View.VISIBLE);
    }

    /**
     * Drive info is reset and the icon set to off in every mode. The overlay is shown again, and
     * the home screen's video item is flagged as changed.
     */
    public void onRecordingStoped() {
        mDriveInfo.resetRecord();

        if (getWindowMode() == 3) {
            mFloatingView.onRecordingStoped();
        }

        stopAnimationForVideoIcon();
        showOverlay();

        setBackgroundButtonVisibility(View.GONE);

        mMainView.setVideoItemChanged(true);
    }

    /**
     * Photo capture leaves the home screen only in mode 1, mirroring onRecordingStarted.
     */
    public void onStartPhotoCapture() {
        if (getWindowMode() == 1) {
            startAnimationForPhotoIcon();
            toggleHomeScreen(false);
        }
    }

    public void onStopPhotoCapture() {
        mMainView.setPhotoItemChanged(true);
        stopAnimationForPhotoIcon();
    }

    /**
     * Requires progress_rec to be an animation-list drawable, or the cast fails. The start is
     * posted to the view's queue, so it runs after the new drawable is in place.
     */
    private void startAnimationForPhotoIcon() {
        mAlarmPhotoIcon.setImageResource(R.drawable.progress_rec);

        final AnimationDrawable animation = (AnimationDrawable) mAlarmPhotoIcon.getDrawable();
        if (animation.isRunning() == false) {
            mAlarmPhotoIcon.post(new Runnable() {
                @Override
                public void run() {
                    animation.start();
                }
            });
        }
    }

    /**
     * The stop is posted only when the current drawable is animated. The off icon is set right
     * away either way.
     */
    private void stopAnimationForPhotoIcon() {
        if ((mAlarmPhotoIcon.getDrawable() instanceof AnimationDrawable) == true) {
            final AnimationDrawable animation = (AnimationDrawable) mAlarmPhotoIcon.getDrawable();
            if (animation != null) {
                mAlarmPhotoIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        animation.stop();
                    }
                });
            }
        }

        mAlarmPhotoIcon.setImageResource(R.drawable.icon_rec_off);
    }

    /**
     * Same steps as the photo icon, applied to the video icon.
     */
    private void startAnimationForVideoIcon() {
        mAlarmVideoIcon.setImageResource(R.drawable.progress_rec);

        final AnimationDrawable animation = (AnimationDrawable) mAlarmVideoIcon.getDrawable();
        if (animation.isRunning() == false) {
            mAlarmVideoIcon.post(new Runnable() {
                @Override
                public void run() {
                    animation.start();
                }
            });
        }
    }

    /**
     * Cancels any view animation on the icon, then swaps in the off icon.
     */
    private void stopAnimationForVideoIcon() {
        Animation animation = mAlarmVideoIcon.getAnimation();
        if (animation != null) {
            animation.cancel();
        }

        mAlarmVideoIcon.setImageResource(R.drawable.icon_rec_off);
    }

    /**
     * Options popups and the ad and background button share screen space: opening a popup hides
     * both, closing one shows them again.
     */
    private CameraOptionsView.CameraOptionChangedListener cameraOptionChangedListener = new CameraOptionsView.CameraOptionChangedListener() {

        @Override
        public void showHelpView(int type) {
            showHelp(type);
        }

        @Override
        public void onShowPopup() {
            setAdvVisibility(View.GONE);
            setBackgroundButtonVisibility(View.GONE);
        }

        @Override
        public void onHidePopup() {
            setAdvVisibility(View.VISIBLE);
            setBackgroundButtonVisibility(View.VISIBLE);
        }

        @Override
        public void onChangeSettingGridLine() {
            setGridLineView();
        }

        @Override
        public boolean isEmergencyMode() {
            return isEmergencyMode;
        }

        @Override
        public void showDirChooser(String path) {
            mainWindowCallbackListener.showDirChooser(path);
        }
    };

    /**
     * For help type 3 only, the zoom button uses its highlighted icon while the help is shown and
     * its normal icon once it is hidden.
     */
    private HelpView.HelpVisibilityChangedListener helpVisibilityChangedListener = new HelpView.HelpVisibilityChangedListener() {
        @Override
        public void onShown(int type) {
            if (type == 3) {
                mCameraOptionsView.setZoomButtonIcon(R.drawable.icon_zoom_in_on);
            }
        }

        @Override
        public void onHidden(int type) {
            if (type == 3) {
                mCameraOptionsView.setZoomButtonIcon(R.drawable.icon_zoom_in);
            }
        }
    };

    /**
     * The focus step goes in arg1 (1 focusing, 2 focused, 3 failed) and is handled on the
     * handler's thread.
     */
    public void onTakePicture(int step) {
        Message msg = new Message();
        msg.what = MSG_SHOW_FOCUS_INDICATOR;
        msg.arg1 = step;
        handler.sendMessage(msg);
    }

    /**
     * Back handling: each check that acts consumes the request and returns false, and true comes
     * back only when none applies. Example: with video recording and no popup open, the first call
     * stops the recording. The second call shows the home screen. The third returns true.
     */
    @Override
    public boolean isAvailableFinishFromService() {
        if (hideStorageHint()) {
            return false;
        }

        if (mHelpView.hide()) {
            return false;
        }

        if (mCameraOptionsView.closePopup()) {
            return false;
        }

        if (isEmergencyMode) {
            showEmergencyStopDialog();
            return false;
        }

        if (mainWindowCallbackListener.isVideoRecording()) {
            mainWindowCallbackListener.stopVideoRecording();
            return false;
        }

        if (mainWindowCallbackListener.isPhotoRecording()) {
            mainWindowCallbackListener.toggleSnapshot();
            return false;
        }

        if (toggleHomeScreen(true)) {
            return false;
        }

        return true;
    }

    /**
     * Runs only on the first call while not already in emergency mode. It hides the options view,
     * shows the emergency label and restarts recording through the callback.
     */
    public void startEmergencyMode() {
        if (isEmergencyMode == false) {
            mCameraOptionsView.setVisible(View.GONE, true);
            isEmergencyMode = true;

            emergency_record.setVisibility(View.VISIBLE);

            mainWindowCallbackListener.restartEmergencyRecording();

            // The message is filled with the accident record time string from preferences.
            String message = String.format(AndroidUtil.getString(context, R.string.occured_accident_message_foreground), RecordPreferences.getAccidentRecordTimeStr(context));

            // With auto call on, a toast shows the message and the dialer opens. Otherwise an
            // alert dialog shows the same message with a single confirm button.
            if (RecordPreferences.isAutoCall(context)) {
                ((GlobalApplication) context).showToast(message, Toast.LENGTH_LONG);
                String phoneNumber = RecordPreferences.getAccidentTelNo(context);
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                IntentHandler.startPendingIntent(context, intent);
            } else {
                mainWindowCallbackListener.getDialogWindow().showAlertDialog(AndroidUtil.getString(context, R.string.occured_accident), message, AndroidUtil.getString(context, R.string.confirm), null, null, null);
            }

            setAdvVisibility(View.GONE);
        }
    }

    /**
     * Works only while in emergency mode. It closes any open dialog, restarts recording again and
     * brings the ad back.
     */
    public void stopEmergencyMode() {
        if (isEmergencyMode == true) {
            isEmergencyMode = false;

            emergency_record.setVisibility(View.GONE);

            if (mainWindowCallbackListener.getDialogWindow().isDialogShown() == true) {
                mainWindowCallbackListener.getDialogWindow().dismissDialog();
            }

            mainWindowCallbackListener.restartEmergencyRecording();

            setAdvVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the photo button takes a picture at once, and on the video button opens
        // the quality window anchored to that button. Returning true keeps the click from also
        // firing.
        if (v.getId() == R.id.rec_layout_photo) {
            mainWindowCallbackListener.takePicture();
            return true;
        } else if (v.getId() == R.id.rec_layout_video) {
            mCameraOptionsView.showVideoQualityWindow(rec_layout_video);
            return true;
        }

        return false;
    }

    /**
     * Stores the mode, passes it to the home screen, updates visibility, then sets the icons and
     * hints for that mode.
     */
    public void setWindowMode(int windowMode) {
        currentWindowMode = windowMode;
        logger.e("currentWindowMode-->" + currentWindowMode);

        mMainView.setWindowMode(currentWindowMode);
        setUIVisibility();

        // Other modes switch both icons to off, so returning to mode 1 restarts the animation for
        // any recording still running.
        if (currentWindowMode == 1) {
            if (mainWindowCallbackListener.isVideoRecording()) {
                startAnimationForVideoIcon();
            }

            if (mainWindowCallbackListener.isPhotoRecording()) {
                startAnimationForPhotoIcon();
            }
        } else if (currentWindowMode == 3) {
            hideStorageHint();
            resetSpeedUnit();
            stopAnimationForPhotoIcon();
            stopAnimationForVideoIcon();
        } else {
            hideStorageHint();
            stopAnimationForPhotoIcon();
            stopAnimationForVideoIcon();
        }

        // mAdvView is null-checked because setDisplay looks it up only for non-pro builds.
        if (mAdvView != null) {
            mAdvView.setWindowMode(currentWindowMode);
        }
    }

    /**
     * In mode 1 an active recording forces the preview over the home screen. Mode 3 keeps the main
     * frame but shows only the floating view. Any other mode hides the main frame, drawer and
     * floating view.
     */
    private void setUIVisibility() {
        if (currentWindowMode == 1) {
            if (mainWindowCallbackListener.isVideoRecording() || mainWindowCallbackListener.isPhotoRecording()) {
                toggleHomeScreen(false); // If video/photo recording, show recording window
            }

            // The first entry animation comes from addSurfaceView, so here it is replayed only
            // once that one has finished.
            if (isAnimationInitialized) {
                startUIAnimation();
            }
        } else if (currentWindowMode == 3) {
            mMainFrame.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
            mFloatingView.setVisible(View.VISIBLE);
        } else {
            mMainFrame.setVisibility(View.GONE);
            mContainer.setVisibility(View.GONE);
            mFloatingView.setVisible(View.GONE);
        }
    }

    /**
     * If the preview is showing it slides up from the bottom. Otherwise the home screen flips in,
     * vertically in portrait and horizontally in landscape.
     */
    private void startUIAnimation() {
        if (isRecordingWindowMode()) {
            startPreviewFrameAnimation();
        } else {
            Animation animation = flip_horizontal_in;
            if (isPortraitMode()) {
                animation = flip_vertical_in;
            }

            // Views are made visible when the animation starts, so the animation plays on visible
            // content and the floating view is gone during it.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mMainFrame.setVisibility(View.VISIBLE);
                    mFloatingView.setVisible(View.GONE);
                    mContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimationInitialized = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mMainFrame.startAnimation(animation);
        }
    }

    /**
     * The top panel is hidden while the frame slides up. When the slide ends it slides in from the
     * right, if the preview is still showing.
     */
    private void startPreviewFrameAnimation() {
        slide_bottom_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mMainFrame.setVisibility(View.VISIBLE);
                mFloatingView.setVisible(View.GONE);
                mContainer.setVisibility(View.VISIBLE);

                // showControlBar leaves the bar hidden if the options view is open.
                showControlBar();
                layout_top_pannel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimationInitialized = true;
                startTopPanelAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mMainFrame.startAnimation(slide_bottom_up);
    }

    /**
     * Skipped when the home screen came back during the slide, so the panel never animates over
     * it.
     */
    private void startTopPanelAnimation() {
        if (isRecordingWindowMode()) {
            slide_in_right.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layout_top_pannel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            layout_top_pannel.startAnimation(slide_in_right);
        }
    }

    public int getWindowMode() {
        return currentWindowMode;
    }

    public void hideTitleBar() {
        if (rec_layout_title.getVisibility() == View.GONE) {
            return;
        }

        rec_layout_title.setVisibility(View.GONE);
    }

    public void showTitleBar() {
        if (rec_layout_title.getVisibility() == View.VISIBLE) {
            return;
        }

        rec_layout_title.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the control and title bars and the options view. The control bar's visibility is what
     * toggleOverlay reads as the overlay state.
     */
    public void hideOverlay() {
        hideControlBar();
        hideTitleBar();

        mCameraOptionsView.setVisible(View.GONE, false);
    }

    public void showOverlay() {
        showTitleBar();
        showControlBar();

        mCameraOptionsView.setVisible(View.VISIBLE, false);
    }

    /**
     * The control bar alone decides the direction: visible means hide all, anything else means
     * show all.
     */
    public void toggleOverlay() {
        if (controlBar.getVisibility() == View.VISIBLE) {
            hideOverlay();
        } else {
            showOverlay();
        }
    }

    /**
     * Mode 3 passes the tap to the floating view. Otherwise, when colapseListView returns true the
     * tap goes no further. When it returns false, the control bar and background button are
     * toggled together.
     */
    public void onTouchDown() {
        if (getWindowMode() == 3) {
            mFloatingView.onTouchDown();
        } else if (!mCameraOptionsView.colapseListView()) {
            if (controlBar.getVisibility() == View.VISIBLE) {
                hideControlBar();
                setBackgroundButtonVisibility(View.GONE);
            } else {
                showControlBar();
                setBackgroundButtonVisibility(View.VISIBLE);
            }
        }
    }

    public ImageView getThumbnailButton() {
        return review_thumbnail;
    }

    public View getContainer() {
        return rootView;
    }

    public void hideControlBar() {
        controlBar.setVisibility(View.GONE);
    }

    /**
     * The bar stays hidden while the options view is open, so it does not show over it.
     */
    public void showControlBar() {
        if (!mCameraOptionsView.isOpen()) {
            controlBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reaches MainWindow's versions through Window8ThemeWindow.super, since a plain super call
     * inside the anonymous class would mean the listener's own parent.
     */
    private HomeScreenView.HomeScreenListener homeScreenListener = new HomeScreenView.HomeScreenListener() {
        @Override
        public void showRecordingWindow() {
            toggleHomeScreen(false);
        }

        @Override
        public boolean isAvaliableLocationService() {
            return Window8ThemeWindow.super.isAvailableLocationService();
        }

        @Override
        public void alertGpsNotice() {
            Window8ThemeWindow.super.alertGpsNotice();
        }

        @Override
        public void goGpsSettings() {
            Window8ThemeWindow.super.goGpsSettings();
        }

        @Override
        public int getWindowMode() {
            return currentWindowMode;
        }

        @Override
        public boolean isFullScreenWindow() {
            return previewActionListener.isFullScreenWindow();
        }
    };

    @Override
    public void onFullScreenChanged() {
        mMainView.onFullScreenChanged();
    }

    /**
     * Shows the review icon layout, picks the video or photo selector, and passes the change on to
     * the home screen.
     */
    @Override
    public void onItemChanged(boolean isVideo) {
        rootView.findViewById(R.id.layout_review_icon).setVisibility(View.VISIBLE);

        if (isVideo) {
            mReviewIcon.setImageResource(R.drawable.selector_review_video);
        } else {
            mReviewIcon.setImageResource(R.drawable.selector_review_photo);
        }

        mMainView.onItemChanged(isVideo);
    }

    @Override
    public void setVisiblePhotoStatusIcon(int visibility) {

    }

    /**
     * Returns true only when the visibility really changed. Example: asking for home while home is
     * visible returns false, so isAvailableFinishFromService moves on and returns true. Going to
     * the preview also runs initTheme and the slide-up animation.
     */
    private boolean toggleHomeScreen(boolean isHome) {
        if (isHome == true) {
            if (mMainView.getVisibility() == View.GONE) {
                mMainView.setVisibility(View.VISIBLE);
                mPreviewFrameLayout.setVisibility(View.GONE);
                return true;
            }
        } else {
            if (mMainView.getVisibility() == View.VISIBLE) {
                mMainView.setVisibility(View.GONE);
                mPreviewFrameLayout.setVisibility(View.VISIBLE);

                initTheme();
                startPreviewFrameAnimation();
                return true;
            }
        }

        return false;
    }

    /**
     * Runs initScreen only while isInitWindow is false. A one-time layout listener then loads the
     * thumbnail after the next layout pass, sets isInitWindow and removes itself.
     */
    private void initTheme() {
        if (!isInitWindow) {
            initScreen();

            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateThumbnailButton();
                    isInitWindow = true;
                    AndroidUtil.removeOnGlobalLayoutListener(rootView, this);
                }
            });
        }
    }

    @Override
    public void onSavePathChanged(String path) {

    }

    /**
     * The requested visibility is used only when the options view is hidden, the motion background
     * preference is off and video is recording; in every other case the button is gone. Example:
     * onRecordingStarted passes VISIBLE, but with the preference on the button stays gone.
     */
    private void setBackgroundButtonVisibility(int visible) {
        if (mCameraOptionsView.isVisible()) {
            btn_change_background.setVisibility(View.GONE);
        } else {
            if (RecordPreferences.isUseMotionBackgroundMode(context)) {
                btn_change_background.setVisibility(View.GONE);
            } else {
                if (mainWindowCallbackListener.isVideoRecording())
                    btn_change_background.setVisibility(visible);
                else
                    btn_change_background.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any state other than VISIBLE, GONE or INVISIBLE, counts as the preview being shown.
     */
    public boolean isRecordingWindowMode() {
        return mMainView.getVisibility() != View.VISIBLE;
    }

    /**
     * Baseline visible display frame, compared against each layout pass.
     */
    private Rect rootViewRect = null;
    /**
     * Records the visible frame, then checks it after each layout. On any edge change, such as the
     * bottom moving from 1920 to 1100 when a soft keyboard opens, it removes the listener, redraws
     * the home screen and registers again. That captures the new frame as baseline, so the
     * keyboard closing triggers another redraw.
     */
    private void allowDetectSoftKeyboardChanged(final View view) {
        rootViewRect = new Rect();
        view.getRootView().getWindowVisibleDisplayFrame(rootViewRect);

        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        view.getRootView().getWindowVisibleDisplayFrame(r);

                        if (rootViewRect.top != r.top || rootViewRect.left != r.left
                                || rootViewRect.right != r.right
                                || rootViewRect.bottom != r.bottom) {
                            AndroidUtil.removeOnGlobalLayoutListener(view, this);
                            mMainView.redrawScreen();
                            allowDetectSoftKeyboardChanged(mMainView);
                        }
                    }
                });
    }
}
