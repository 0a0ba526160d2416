/*
 * Drives the controls drawn over the recording preview. It inflates one of two layouts, links the
 * menu drawer, camera options panel, help overlay and floating window to this presenter, and shows
 * or hides bars and icons as recording, window mode and the emergency state change. Touches on the
 * preview overlay pass through TouchFilter to a GestureDetector whose GestureHandler turns taps
 * into toggling the controls, long presses into snapshots and swipes into gesture codes. Status
 * changes reach the main thread as uiHandler messages, and the same handler closes the drawer
 * after its first fade-in. The flag isFirstRun marks the emergency state: startEmergencyCall sets
 * it, stopEmergencyCall clears it, and several methods check it to keep the options and storage
 * views hidden.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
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
import android.widget.TextView;

import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.camera.CameraStorage;
import com.zalravo.blackbox.camera.CapturePreview;
import com.zalravo.blackbox.camera.PreviewFrameLayout;
import com.zalravo.blackbox.camera.ui.GridLines;
import com.zalravo.blackbox.camera.ui.PreviewOverlay;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.RecordingCameraView;
import com.zalravo.blackbox.widget.ImageViewRounded;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.OverlayDrawer;

public class RecordingOverlay extends BasePreviewPresenter implements View.OnClickListener, View.OnLongClickListener,
        RecordingScreenCallbacks {

    private Logger logger3 = new Logger(RecordingOverlay.class);
    private CameraOptionsView.CameraOptionsChangedListener optionsListener;
    private HelpView.HelpVisibilityListener helpListener;
    private FrameLayout bottomPanel;
    private LinearLayout bottomBarLayout;
    private LinearLayout menuButtonLayout;
    private LinearLayout settingsLayout;
    private FrameLayout zoomButtonLayout;
    private LinearLayout galleryLayout;
    private LinearLayout cameraButtonLayout;
    private LinearLayout recordButtonLayout;
    private LinearLayout recordInfoLayout;
    private LinearLayout leftBarLayout;
    private LinearLayout rightBarLayout;
    private ImageView recordIcon2;
    /**
     * Set to 100 here; none of the methods shown read it.
     */
    private int animationDuration = 100;
    /**
     * When true, attachRecorder may run the fade animations, and the first drawer fade-in then
     * schedules a close one second later.
     */
    private boolean hideOnTimeout = true;
    private ImageView snapshotIcon;
    private ImageView pauseIcon;
    private NaviListView naviList;
    private OverlayDrawer drawer;
    private View menuOverlay;
    /**
     * When true, attachRecorder skips the fade animations and marks the initial animation as done.
     */
    private boolean multiTouch;
    private TextView statusText;
    private int touchSlop;
    private GestureDetector gestureDetector;
    private Animation fadeInAnimation = null;
    private Animation fadeOutAnimation = null;
    private ImageViewRounded thumbnailView;
    /**
     * onScroll returns without dispatching a swipe while this is false.
     */
    private boolean gestureEnabled = true;
    /**
     * Gray loaded in initTouch; setIconTint paints it over icons that are disabled while the help
     * or drawer is showing.
     */
    private int iconColor;
    /**
     * Gesture code of the swipe already dispatched since the last down event, or 0 if none. It
     * limits each touch to one swipe and stops the following tap-up from toggling the controls.
     */
    private int gestureState = 0;
    /**
     * Becomes true after the first drawer fade-in ends, or right away when attachRecorder skips
     * the fades. onResume and the fade-in listener read it to act only after that first animation.
     */
    private boolean initialAnimationDone = false;

    /**
     * Runs on the main looper, so setRecordingState and the delayed auto-close can post from
     * anywhere. Message 1 shows the notification icon, message 2 hides it, and message 17 closes
     * the drawer.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Posted by the fade-in listener one second after the first fade. The drawer state
                // listener removes it on state 1.
                case 17:
                    drawer.closeMenu(true);
                    break;

                case 1:
                    // Drops any pending hide so the one-second timer restarts for each status. For
                    // example, two statuses 400 ms apart keep the icon visible until 1000 ms after
                    // the second one.
                    uiHandler.removeMessages(2);

                    switch (message.arg1) {
                        case 1:
                            // The shutter sound plays only for a completed recording and only when
                            // the sensitivity setting is above 1.
                            if (AppSettings.getSensitivityLevel(context) > 1) {
                                playShutterSound();
                            }

                            RecordingUtils.setBackgroundCompat(previewIcon,
                                    context.getResources().getDrawable(R.drawable.ic_notification_record_complete));
                            break;

                        case 2:
                            RecordingUtils.setBackgroundCompat(previewIcon,
                                    context.getResources().getDrawable(R.drawable.ic_notification_record_failed));
                            break;

                        case 3:
                            RecordingUtils.setBackgroundCompat(previewIcon,
                                    context.getResources().getDrawable(R.drawable.ic_notification_night));
                            break;
                    }
                    // Status values other than 1 to 3 still show the icon, with whatever
                    // background it had before.
                    previewIcon.setVisibility(View.VISIBLE);
                    uiHandler.sendEmptyMessageDelayed(2, 1000);
                    break;

                case 2:
                    previewIcon.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * The listeners are built before initViews because initViews hands them to the help and
     * options views. initTouch runs first so the gesture detector exists before TouchFilter is
     * attached. capturePreview comes after initViews because getPreviewView returns the
     * thumbnailView that initViews finds.
     */
    public RecordingOverlay(Context context, FrameLayout layout, PreviewControl control, RecorderServiceBase.RecorderCallbacks callbacks) {
        super(context, layout, control, callbacks);
        optionsListener = new CameraOptionsView.CameraOptionsChangedListener() {

            @Override
            public boolean isBlocked() {
                // Option changes are refused while the emergency state is active.
                return isFirstRun;
            }

            @Override
            public void onOptionsHidden() {
                // Puts the drawer back into the touch mode that setupDrawer sets, after
                // onOptionsShown switched it to 0.
                drawer.setTouchMode(2);
                setStorageVisible(View.VISIBLE);
            }

            @Override
            public void onSettingChanged() {
                updateGridLines();
            }

            @Override
            public void onOptionSelected(int option) {
                setRecordingMode(option);
            }

            @Override
            public void onOptionsShown() {
                // animateDrawer(false) closes the drawer without animation before the options
                // cover the screen.
                animateDrawer(false);
                drawer.setTouchMode(0);
                setStorageVisible(View.GONE);
            }
        };
        helpListener = new HelpView.HelpVisibilityListener() {

            @Override
            public void onHelpHidden(int page) {
                // Page 3 of the help swaps the zoom button icon while it is shown; hiding it
                // restores the normal icon.
                if (page == 3) {
                    cameraOptions.setZoomButtonIcon(R.drawable.ic_zoom_p11);
                }
                showControls2();
            }

            @Override
            public void onPageShown(int page) {
                if (page == 3) {
                    cameraOptions.setZoomButtonIcon(R.drawable.ic_zoom_horizontal);
                }
                hideControls2();
            }

        };
        initTouch();
        initViews();
        capturePreview = new CapturePreview(context.getResources(), getPreviewView(), contentResolver);
        refreshViews();
    }

    private void incrementDrawerOpenCount() {
        // The counter starts at 0 when nothing is stored, so the first drawer open stores 1.
        int curLaunchCount = PreferenceStore.getInt2(context, "PREF_MENU_DRAWER_OPEN_COUNT", 0);
        PreferenceStore.saveInt(context, "PREF_MENU_DRAWER_OPEN_COUNT", ++curLaunchCount);
    }

    /**
     * Used while the help page or the drawer covers the preview. It grays the icons and removes
     * the click listeners from three buttons; showControls2 restores them with enableClick.
     */
    private void hideControls2() {
        setIconTint(recordIcon2, false);
        setIconTint(pauseIcon, false);
        setIconTint(thumbnailView, false);
        disableClick(cameraButtonLayout);
        disableClick(recordButtonLayout);
        disableClick(zoomButtonLayout);

        // The simple layout hides the whole bottom bar. The full layout only makes the top bars
        // INVISIBLE, so they keep their space.
        if (isMetricUnit()) {
            hideBottomBar();
        } else {
            leftBarLayout.setVisibility(View.INVISIBLE);
            rightBarLayout.setVisibility(View.INVISIBLE);
        }

        setStorageVisible(View.GONE);
        setNaviVisibility(View.GONE);
    }

    private void showControls2() {
        // Resets the overlay tint that naviList may have changed while the drawer slid.
        menuOverlay.setBackgroundColor(context.getResources().getColor(R.color.help_overlay_transparent));
        setIconTint(recordIcon2, true);
        setIconTint(pauseIcon, true);
        setIconTint(thumbnailView, true);
        enableClick(cameraButtonLayout);
        enableClick(recordButtonLayout);
        enableClick(zoomButtonLayout);
        showBottomBar();
        showControls();

        // Storage info returns only if the options panel is closed and no emergency is active.
        if (!cameraOptions.isOptionsVisible() && !isFirstRun) {
            setStorageVisible(View.VISIBLE);
        }
        setNaviVisibility(View.VISIBLE);
    }

    private void disableClick(View view) {
        view.setOnClickListener(null);
    }

    private void enableClick(View view) {
        view.setOnClickListener(this);
    }

    /**
     * Always closes the drawer; the flag is passed to closeMenu as its animate argument, so
     * animateDrawer(true) closes it with animation.
     */
    private void animateDrawer(boolean open){
        drawer.closeMenu(open);
    }
    /**
     * SRC_ATOP paints iconColor over the icon's opaque pixels, and clearColorFilter restores the
     * original colors.
     */
    private void setIconTint(ImageView icon, final boolean enabled){
        if(enabled){
            icon.clearColorFilter();
        }else{
            icon.setColorFilter(iconColor,PorterDuff.Mode.SRC_ATOP);
        }
    }

    // Passes touches to the gesture detector unless a second pointer went down
    private class TouchFilter implements View.OnTouchListener{
        /**
         * Reset on each event, so only the ACTION_POINTER_DOWN event itself is kept from the
         * detector; the moves that follow still reach it.
         */
        private boolean consumed = false;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                    || event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN) {
                consumed = false;
            } else {
                consumed = true;
            }

            boolean handled = false;

            if(!consumed){
                handled = gestureDetector.onTouchEvent(event);
            }

            return handled;
        }
    }


    /**
     * Touch mode 2 is the default mode; onOptionsShown changes it to 0 and onOptionsHidden sets it
     * back to 2.
     */
    private void setupDrawer() {
        drawer.setTouchMode(2);
        drawer.setHardwareLayerEnabled(true);
        drawer.setDropShadowEnabled(false);
        drawer.setDrawOverlay(true);
        drawer.setMaxAnimationDuration(1000);
        drawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

            @Override
            public void onDrawerStateChange(int oldState, int newState) {

                // State 8 hides the controls and counts an open, state 0 restores them, and state
                // 1 cancels a pending auto-close so it cannot fire after the user has acted.
                if(newState == 8){
                    incrementDrawerOpenCount();
                    hideControls2();
                }else if(newState == 0){
                    showControls2();
                }else if(newState == 1){
                    if (uiHandler.hasMessages(17)) {
                        uiHandler.removeMessages(17);
                    }
                }

                // The options view follows the drawer state except during an emergency, when it
                // stays hidden.
                if(!isFirstRun){
                    cameraOptions.setVisibilityFromPolicy(newState);
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
                // Lets the navigation list animate its items in step with how far the drawer has
                // opened.
                naviList.onMenuOpenRatioUpdate(openRatio, drawer.getMenuSize(), offsetPixels);
            }

        });
    }

    private void attachPreview(){
        // Index 0 puts the camera surface beneath the other children of the container, so the
        // controls stay on top.
        previewContainer.addView(recordingView, 0);
        cameraOptions.setSurfaceView(recordingView);
        showCameraControls();
    }

    private void addLayoutListener() {
        // Only the first call before the preview starts adds a listener, because the listener sets
        // mediaMounted.
        if (!mediaMounted) {
            previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    // In the full layout, the bottom group is lifted by the measured height of
                    // memoryText plus a margin. For example, a 40 px text with a 16 px margin
                    // gives a 56 px bottom margin.
                    if (!isMetricUnit()) {
                        LinearLayout bottomGroup = (LinearLayout) previewContainer.findViewById(R.id.bottom_layout);
                        int margin = context.getResources().getDimensionPixelSize(R.dimen.time_text_bottom_margin);
                        FrameLayout.LayoutParams mgr = (FrameLayout.LayoutParams) bottomGroup.getLayoutParams();
                        memoryText.measure(measureSpec, measureSpec);
                        mgr.bottomMargin = memoryText.getMeasuredHeight() + margin;
                    }

                    // The preview task starts once the layout has real sizes, and the listener
                    // then removes itself so this runs a single time.
                    startPreviewTask();
                    mediaMounted = true;
                    AppUtils.removeGlobalLayoutListener(previewContainer, this);
                }
            });
        }

    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        private MotionEvent downEvent;

        @Override
        public boolean onDown(MotionEvent event) {
            // A copy is kept because the detector may reuse the event object. Returning false does
            // not claim the down event.
            downEvent = MotionEvent.obtain(event);
            gestureState = 0;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            control.takeSnapshot();
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            // Swipes count only within 500 ms of touch-down; slower drags are ignored.
            if (event2.getEventTime() - event2.getDownTime() > 500) {
                return false;
            }

            if (gestureState != 0) {
                return false;
            }

            if (!gestureEnabled) {
                return false;
            }

            // Movement from the copied down event must exceed the system touch slop on some axis
            // before anything counts as a swipe.
            int xDiff = (int) (event2.getX() - downEvent.getX());
            int yDiff = (int) (event2.getY() - downEvent.getY());

            if (event2.getActionMasked() != MotionEvent.ACTION_MOVE) {
                return false;
            }

            if (Math.abs(xDiff) <= touchSlop && Math.abs(yDiff) <= touchSlop) {
                return false;
            }

            boolean result = false;

            try {
                // The larger axis decides the direction. For example, down at (300,400) and now at
                // (150,420) gives diffX -150 and diffY 20, so it is horizontal, and since 150 >
                // 100 it dispatches gesture 3.
                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // The latest scroll step (distanceX or distanceY, the movement since the
                    // previous onScroll) must also exceed 2 px, so a finger that has stopped
                    // moving does not trigger a swipe.
                    if (Math.abs(diffX) > 100.0F && Math.abs(distanceX) > 2.0F) {
                        if (diffX > 0) {
                            dispatchSwipe(event1, 4);
                        } else {
                            dispatchSwipe(event1, 3);
                        }
                    } else {
                        return false;
                    }
                } else {
                    if (Math.abs(diffY) > 100.0F && Math.abs(distanceY) > 2.0F) {
                        if (diffY > 0) {
                            dispatchSwipe(event1, 2);
                        } else {
                            dispatchSwipe(event1, 1);
                        }
                    } else {
                        return false;
                    }
                }
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event2) {
            // A tap toggles the controls only when no swipe was dispatched during this touch.
            if (gestureState == 0) {
                toggleControls();
            }
            return super.onSingleTapUp(event2);
        }

        private void dispatchSwipe(MotionEvent event, int gesture) {
            // The code is stored even when not recording, so a swipe suppresses the tap toggle
            // either way.
            gestureState = gesture;
            if (control.isRecording()) {
                handleSwipe(event, gesture);
            }
        }

    }

    private void handleSwipe(MotionEvent event, int gesture) {
        // Only gesture 3 (a leftward horizontal swipe) has an effect: a snapshot, and only while
        // recording with auto-record enabled.
        if (AppSettings.isAutoRecordEnabled(context) && control.isRecording() && gesture == 3) {
            control.takeSnapshot();
        }
    }

    private void setNaviVisibility(final int visibility) {
        // The snapshot icon appears only if the panel is shown, auto-record is off and recording
        // is running. In any other case it is GONE, whatever the argument.
        if (cameraOptions.isPanelHidden()) {
            snapshotIcon.setVisibility(View.GONE);
        } else if (AppSettings.isAutoRecordEnabled(context) || !control.isRecording()) {
            snapshotIcon.setVisibility(View.GONE);
        } else {
            snapshotIcon.setVisibility(visibility);
        }
    }

    private void setStatusVisibility(final int visibility) {
        statusText.setVisibility(visibility);
    }

    /**
     * Opens the drawer; the flag is passed to openMenu as its animate argument.
     */
    private void toggleDrawer(boolean open){
        drawer.openMenu(open);
    }
    @Override
    public void showControls() {
        // The bottom panel stays hidden while the camera options are open.
        if (!cameraOptions.isOptionsVisible()) {
            bottomPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideControls() {
        bottomPanel.setVisibility(View.GONE);
    }

    private void startFadeIn() {
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // The auto-close is scheduled only on the first fade-in, and only when not
                // fullscreen and hideOnTimeout is set.
                if (!control.isFullscreen() && hideOnTimeout) {
                    if (initialAnimationDone) {
                        return;
                    }
                    uiHandler.sendEmptyMessageDelayed(17, 1000);
                }
                initialAnimationDone = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The drawer is made visible and opened at the start of the fade, so the fade
                // reveals it already open.
                drawer.setVisibility(View.VISIBLE);
                toggleDrawer(false);
            }
        });

        drawer.startAnimation(fadeInAnimation);
    }

    private void startFadeOut() {
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // The help overlay is visible only for the length of this fade-out.
                helpView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                helpView.setVisibility(View.VISIBLE);
            }
        });

        helpView.startAnimation(fadeOutAnimation);
    }


    @Override
    public boolean canClose() {

        // Back handling peels off one layer per call: capture dialog, help, option panels, open
        // drawer, then the emergency exit dialog. Only when none of these applies may the screen
        // close.
        if(hideCaptureDialog()){
            return false;
        }

        if(helpView.dismiss()){
            return false;
        }

        if(cameraOptions.hideAllPanels()){
            return false;
        }

        // States 8 and 4 close the drawer with animation instead of closing the screen.
        if (drawer.getDrawerState() == 8
                || drawer.getDrawerState() == 4) {
            animateDrawer(true);
            return false;
        }

        if (isFirstRun) {
            showExitDialog();
            return false;
        }

        return true;
    }

    @Override
    public void release() {
        super.release();
        // Removes pending icon show and hide messages so they do not reach views after release.
        if (uiHandler.hasMessages(1)) {
            uiHandler.removeMessages(1);
        }
        if (uiHandler.hasMessages(2)) {
            uiHandler.removeMessages(2);
        }
        naviList.cancelHide();
    }

    @Override
    public void updateLayout() {
    }

    @Override
    public void updateCaptureState(boolean focused) {
    }

    @Override
    public void onRecordStart() {

        // Window mode 3 is the floating window, which has its own recording indicator.
        if(getLayoutId() == 3){
            floatingView.showRecording();
        }

        driveInfo.start();
        recordIcon2.setImageResource(R.drawable.btn_video_pause_selector);
        // The options panel is closed without animation when recording starts.
        cameraOptions.hideOptionsSilently();
        setNaviVisibility(View.VISIBLE);
    }

    @Override
    public void onRecordStop() {
        driveInfo.resetRecord();

        if(getLayoutId() == 3) {
            floatingView.showStopped();
        }

        recordIcon2.setImageResource(R.drawable.btn_video_rec_selector);
        // Restores the bottom bar, the controls and the options panel, which toggleControls keeps
        // hidden while recording.
        revealUi(true);
        setNaviVisibility(View.GONE);
    }

    @Override
    public void onPathChanged(String status) {
    }

    @Override
    public void onPhotoStart() {
        pauseIcon.setImageResource(R.drawable.btn_video_pause);
    }

    @Override
    public void onPhotoStop() {
        pauseIcon.setImageResource(R.drawable.btn_video_resume_selector);
    }

    @Override
    public void setRecordingState(final int statusId) {
        // Posts the status to uiHandler, so callers on other threads do not touch views. For
        // statusId 1, 2 or 3, case 1 of uiHandler picks the complete, failed or night drawable.
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = statusId;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void toggleControls() {

        // In floating mode the floating view handles the toggle itself.
        if(getLayoutId() == 3){
            floatingView.toggleControls();
        }else{

            // If the tap closed an open options view, that is all it does.
            if(cameraOptions.hideOptions()){
                return;
            }

            // The bottom panel's visibility decides the direction, and the bar, panel and snapshot
            // icon follow it together.
            if (bottomPanel.getVisibility() == View.VISIBLE) {
                cameraOptions.setPanelVisibility(View.GONE, false);
                hideControls();
                hideBottomBar();
                setNaviVisibility(View.GONE);
            } else {
                // The camera options panel is not brought back while recording.
                if (!recordingView.isRecording()) {
                    cameraOptions.setPanelVisibility(View.VISIBLE, false);
                }
                showControls();
                showBottomBar();
                setNaviVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {

        showCameraControls();
        // Before the first fade-in finishes, the drawer is left as the fade sets it.
        if (initialAnimationDone) {
            animateDrawer(false);
        }
        // A playback requested before the layout was measured starts here, once mediaMounted is
        // true.
        if (mediaMounted && pendingPlayback) {
            startPreviewTask();
            pendingPlayback = false;
        }
        freeSpaceBytes = CameraStorage.getAvailableSpace();
        // The state message waits one second after resume.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showStateMessage();
            }
        }, 1000);
        updateUnitText();

        // During an emergency, resume keeps storage info and options hidden.
        if(isFirstRun){
            setStorageVisible(View.GONE);
            cameraOptions.hideOptionsAnimated();
        }
        setNaviVisibility(View.VISIBLE);
    }

    public void hideBottomBar() {
        if(bottomBarLayout.getVisibility() == View.GONE){
            return;
        }
        bottomBarLayout.setVisibility(View.GONE);
    }

    public void initTouch() {
        // The system touch slop, scaled for density, is the minimum move that onScroll treats as a
        // swipe.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureHandler());
        iconColor = context.getResources().getColor(R.color.icon_color_gray);
    }

    @Override
    public void updateRecordingTime(String time) {
        // Empty time strings are ignored, so the text keeps its last value.
        if(TextUtils.isEmpty(time)){
            return;
        }

        // Time goes to the floating view when it is visible; otherwise it goes to the main text
        // unless a capture is in progress.
        if(isFloatingVisible()){
            floatingView.setRecordingTime(time);
        }else if(!isCapturing()){

            // While recording with the drawer in state 0, a tick brings back a bottom bar that
            // toggleControls had hidden.
            if(drawer.getDrawerState() == 0){
                if(control.isRecording()){
                    if(bottomBarLayout.getVisibility() == View.GONE){
                        showBottomBar();
                    }
                }
            }
            timeText.setText(time);
        }
    }

    public void initViews() {
        int layoutId;

        // isMetricUnit selects the simple layout; several methods branch on the same check because
        // the two layouts differ.
        if(isMetricUnit()){
            layoutId = R.layout.activity_preview_simple;
        }else{
            layoutId = R.layout.activity_preview;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the parent, so previewContainer is the passed-in
        // layout and the lookups below search all of it.
        previewContainer = (FrameLayout) inflater.inflate(layoutId, layout, true);

        drawer = (OverlayDrawer) previewContainer.findViewById(R.id.drawer);
        setupDrawer();

        previewLayout = (PreviewFrameLayout) previewContainer.findViewById(R.id.frame);
        previewOverlay = (PreviewOverlay) previewContainer.findViewById(R.id.preview_overlay);
        // Gestures are read from the preview overlay, not the drawer.
        previewOverlay.setOnTouchListener(new TouchFilter());
        naviList = (NaviListView) previewContainer.findViewById(R.id.navi_list);
        naviList.setServiceUICallbackListener(this);
        naviList.setMenuDrawer(drawer);
        // This presenter receives size changes of the preview frame.
        previewLayout.addSizeChangedListener(this);

        helpView = (HelpView) previewContainer.findViewById(R.id.help_overlay);
        helpView.setHelpVisibilityChangedListener(helpListener);

        bottomPanel = (FrameLayout) previewContainer.findViewById(R.id.bottom_bar);
        cameraOptions = (CameraOptionsView) previewContainer.findViewById(R.id.camera_options);
        cameraOptions.setServiceUICallbackListener(this);
        cameraOptions.setPreviewActionListener(callback);
        cameraOptions.setCameraOptionChangedListener(optionsListener);
        cameraOptions.setMainWindowCallbackListener(control);

        bottomBarLayout = (LinearLayout) previewContainer.findViewById(R.id.layout_bottom_bar);
        recordInfoLayout = (LinearLayout) previewContainer.findViewById(R.id.layout_record_info);
        timeText = (TextView) previewContainer.findViewById(R.id.time_text);
        speedText = (TextView) previewContainer.findViewById(R.id.speed_text);
        menuButtonLayout = (LinearLayout) previewContainer.findViewById(R.id.menu_button_layout);
        thumbnailView = (ImageViewRounded) previewContainer.findViewById(R.id.iv_thumbnail);
        statusText = (TextView) previewContainer.findViewById(R.id.status_message);
        recordIcon2 = (ImageView) previewContainer.findViewById(R.id.record_icon);
        pauseIcon = (ImageView) previewContainer.findViewById(R.id.pause_icon);
        snapshotIcon = (ImageView) previewContainer.findViewById(R.id.snapshot_icon);
        settingsLayout = (LinearLayout) previewContainer.findViewById(R.id.settings_layout);
        galleryLayout = (LinearLayout) previewContainer.findViewById(R.id.gallery_layout);
        cameraButtonLayout = (LinearLayout) previewContainer.findViewById(R.id.camera_layout);
        recordButtonLayout = (LinearLayout) previewContainer.findViewById(R.id.record_layout);
        zoomButtonLayout = (FrameLayout) previewContainer.findViewById(R.id.zoom_layout);
        leftBarLayout = (LinearLayout) previewContainer.findViewById(R.id.layout_top_bar);
        rightBarLayout = (LinearLayout) previewContainer.findViewById(R.id.top_right_bar);
        leftBarLayout.setOnClickListener(this);

        memoryText = (TextView) previewContainer.findViewById(R.id.memory_text);
        memoryText.setOnClickListener(this);
        addressText = (TextView) previewContainer.findViewById(R.id.title);
        countText = (TextView) previewContainer.findViewById(R.id.record_count);

        gridLines = (GridLines) previewContainer.findViewById(R.id.grid_lines);

        // Long presses on these two buttons are handled in onLongClick.
        recordButtonLayout.setOnLongClickListener(this);
        cameraButtonLayout.setOnLongClickListener(this);

        cameraButtonLayout.setOnClickListener(this);
        recordButtonLayout.setOnClickListener(this);
        zoomButtonLayout.setOnClickListener(this);
        menuButtonLayout.setOnClickListener(this);
        snapshotIcon.setOnClickListener(this);

        previewIcon = (ImageView) previewContainer.findViewById(R.id.notification_icon);
        recordIcon = (ImageView) previewContainer.findViewById(R.id.recording_icon);
        stateIcon = (ImageView) previewContainer.findViewById(R.id.info_icon);
        menuOverlay = previewContainer.findViewById(R.id.menu_overlay);
        naviList.setMenuOverlay(menuOverlay);

        floatingView = (FloatingView) previewContainer.findViewById(R.id.floatingView);
        floatingView.setMainWindowCallbackListener(control);


        // The thumbnail corner radius comes from a dimension resource.
        int roundValue = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_dismiss_radius);
        thumbnailView.setRoundValue(roundValue);
    }

    @Override
    public void onRecordingVisibilityChanged(int windowMode) {

    }

    @Override
    public void onWindowModeChanged(int windowMode) {

        // viewState holds the window mode, and getLayoutId returns it, so the layout id checks of
        // 3 mean the floating window.
        viewState = windowMode;
        logger3.error("currentWindowMode-->" + viewState);

        // The notification helper may not exist yet, so it is null-checked.
        if(notificationHelper != null){
            notificationHelper.setWindowMode(windowMode);
        }

        // Mode 1 shows the drawer and waits for layout to start the preview. Mode 3 shows the
        // floating window. Any other mode hides both.
        if(viewState == 1){
            floatingView.setVisible(View.GONE);
            drawer.setVisibility(View.VISIBLE);
            addLayoutListener();
        }else if(viewState == 3){
            drawer.setVisibility(View.GONE);
            floatingView.setVisible(View.VISIBLE);
            hideCaptureDialog();
            updateUnitText();
        }else{
            drawer.setVisibility(View.GONE);
            floatingView.setVisible(View.GONE);
            hideCaptureDialog();
        }

        // Every mode change closes all option panels, if the options view exists.
        if(cameraOptions != null){
            cameraOptions.hideAllPanels();
        }
    }

    /**
     * The animate flag applies only to the options panel; the bars appear at once.
     */
    public void revealUi(boolean animate) {
        showBottomBar();
        showControls();
        cameraOptions.setPanelVisibility(View.VISIBLE, animate);
    }

    @Override
    public void attachRecorder(RecordingCameraView realPreview) {
        recordingView = realPreview;
        attachPreview();
        boolean voiceRecord = AppSettings.isVoiceRecordEnabled(context);
        // The fades run only when nothing blocks them: no multi-touch, not fullscreen, no voice
        // recording, and hideOnTimeout set.
        if (!multiTouch && !control.isFullscreen() && !voiceRecord && hideOnTimeout) {
            startFadeOut();
            startFadeIn();
        } else {
            initialAnimationDone = true;
        }
    }

    public void showBottomBar() {
        // The top bars are shown even when the bottom bar is already visible.
        leftBarLayout.setVisibility(View.VISIBLE);
        rightBarLayout.setVisibility(View.VISIBLE);
        if(bottomBarLayout.getVisibility() == View.VISIBLE){
            return;
        }
        bottomBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCameraControls() {
        revealUi(false);
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id; views not listed are ignored.
        switch(view.getId()){
            case R.id.snapshot_icon:
                control.takeSnapshot();
                break;
            case R.id.record_layout:
                onBackClick(view);
                break;
            case R.id.camera_layout:
                onSettingsClick(view);
                break;
            case R.id.zoom_layout:
                showPhotoList();
                break;
            case R.id.menu_button_layout:
                toggleUnit();
                break;
            case R.id.memory_text:
                showErrorDialog(AppUtils.getLocalizedString(context, R.string.location));
                break;
            case R.id.layout_top_bar:
                showLocationDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so the same press does not also fire onClick.
        if (v.getId() == R.id.record_layout) {
            control.takePicture();
            return true;
        } else if (v.getId() == R.id.camera_layout) {
            cameraOptions.showFrameRatePopupForView(cameraButtonLayout);
            return true;
        }
        return false;
    }

    @Override
    public ImageView getPreviewView() {
        return thumbnailView;
    }

    @Override
    public void startEmergencyCall() {
        // Runs only when no emergency is active, so repeated calls do nothing.
        if(!isFirstRun) {
            isFirstRun = true;
            cameraOptions.hideOptionsAnimated();
            setStatusVisibility(View.VISIBLE);
            // The drawer is closed with animation unless it is already in state 0.
            if(drawer.getDrawerState() != 0){
                animateDrawer(true);
            }
            // Recording is toggled here and toggled again in stopEmergencyCall.
            control.toggleRecording();
            String msg = String.format(AppUtils.getLocalizedString(context, R.string.main_message_sos_msg), AppSettings.getLoopDurationText(context));

            // With auto power on, a toast is shown and a dial intent is built from the stored
            // setting and sent as pending; otherwise the message appears as a dialog through the
            // shared popup.
            if (AppSettings.isAutoPowerOn(context)) {
                ((GlobalApplication) context).showToast(msg,1);
                String number = AppSettings.getStorageDirectory(context);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                IntentHelper.sendIntentAsPending(context,intent);
            } else {
                String title = AppUtils.getLocalizedString(context, R.string.main_text_emergency);
                String yesText = AppUtils.getLocalizedString(context, 2131755094);
                control.getPopup().showDialog(title, msg, yesText,  null, null, null);
            }
            setStorageVisible(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return viewState;
    }

    @Override
    public void stopEmergencyCall() {
        // Undoes onEmergencyCall() only if the emergency state is active, and hides its dialog if
        // still shown (the shared popup stays for later dialogs; dismiss() is its teardown).
        if(isFirstRun) {
            // Clears the emergency flag and resets the options, then toggles recording back.
            isFirstRun = false;
            cameraOptions.onReset();
            setStatusVisibility(View.GONE);
            if(control.getPopup().isShowing()){
                control.getPopup().hideIfShowing();
            }
            control.toggleRecording();
            setStorageVisible(View.VISIBLE);
        }
    }
}
