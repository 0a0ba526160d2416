/*
 * A camera-recorder screen with a rounded control bar. It inflates a portrait or landscape layout
 * into the parent view, then wires a left-side overlay menu drawer, the preview overlay, the
 * camera options panel, the help view, the floating view and the record, photo and thumbnail
 * buttons. Touches on the preview go through MyTouchListener into a GestureDetector. A tap toggles
 * the overlay, a long press restarts recording, and a left swipe can start background recording.
 * Drawer, help and popup listeners grey out and disable the controls while they are open. One
 * Handler runs the timed focus-indicator and menu-hint messages.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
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
import com.zalravo.blackbox.preference.AutoBoyPreference;
import com.zalravo.blackbox.recode.JSurfaceView;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.widget.ImageViewRounded;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.OverlayDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Acts as the click and long-click listener for its own buttons. It is also passed as the
 * ServiceUICallbackListener to the navigation list and the camera options view.
 */
public class RoundThemeWindow extends MainWindow implements View.OnClickListener, View.OnLongClickListener, ServiceUICallbackListener {

	private final YWMLog logger = new YWMLog(RoundThemeWindow.class);

	private FrameLayout controlBar;
	private LinearLayout titleBar;

	private NaviListView mNaviListView;
	private OverlayDrawer mContainer;
	private LinearLayout rec_layout_status;
	private LinearLayout rec_layout_title;
	private TextView emergency_record;

	private GestureDetector mGestureDetector;

	private ImageView btn_record, btn_photo;;
	private ImageViewRounded review_thumbnail;
	private ImageView btn_change_background;

	private LinearLayout layout_btn_record, layout_btn_photo;
	private LinearLayout layout_btn_record_wrapper, layout_btn_photo_wrapper;
	private FrameLayout layout_btn_thumbnail;
	private LinearLayout layout_time;
	private LinearLayout layout_time_wrapper;

	/**
	 * Color for greyed-out icons, read from resources in initialize() and applied with SRC_ATOP so
	 * only the drawn pixels are tinted.
	 */
	private int DISABLED_COLOR;

	/**
	 * System touch slop in pixels; a scroll must move farther than this from the down point before
	 * it is tested as a swipe.
	 */
	private int mSlop;

	/**
	 * Speed value handed to every openMenu/closeMenu call made through showMenuDrawer and
	 * hideMenuDrawer.
	 */
	private int velocity = 100;

	private boolean isUseMenuHint = true;

	private boolean isScreenOrientationChangeMode;

	private View navi_menu_overlay;

	private Animation animationFadeOut = null;
	private Animation animationFadeIn = null;

	/**
	 * A camera options popup and the drawer must not be open together. Showing a popup closes the
	 * drawer, blocks drawer touch so swipes reach the popup, and hides the Adv view. Hiding the
	 * popup restores full-screen drawer touch.
	 */
	private CameraOptionsView.CameraOptionChangedListener cameraOptionChangedListener = new CameraOptionsView.CameraOptionChangedListener() {

		@Override
		public void onShowPopup() {
			hideMenuDrawer(false);
			mContainer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
			setAdvVisibility(View.GONE);
		}

		@Override
		public void onHidePopup() {
			mContainer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
			setAdvVisibility(View.VISIBLE);
		}

		@Override
		public void showHelpView(int type) {
			showHelp(type);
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
		public void showDirChooser(String defaultPath) {
			mainWindowCallbackListener.showDirChooser(defaultPath);
		}
	};

	/**
	 * While any help page is shown the controls are greyed out as for an open drawer; help type 3
	 * also swaps the zoom button to its "on" icon and back on hide.
	 */
	private HelpView.HelpVisibilityChangedListener helpVisibilityChangedListener = new HelpView.HelpVisibilityChangedListener() {

		@Override
		public void onShown(int type) {
			// 줌 버튼 도움말
			if (type == 3) {
				mCameraOptionsView.setZoomButtonIcon(R.drawable.icon_zoom_in_on);
			}
			applyHighlight();
		}

		@Override
		public void onHidden(int type) {
			if (type == 3) {
				mCameraOptionsView.setZoomButtonIcon(R.drawable.icon_zoom_in);
			}
			disApplyHighlight();
		}
	};

	/**
	 * setDisplay() must run before the ThumbnailController is built, because getThumbnailButton()
	 * returns the review_thumbnail view that setDisplay() looks up.
	 */
	public RoundThemeWindow(Context context, FrameLayout parentView, MainWindowCallbackListener mainWindowCallbackListener, RecorderPreview.PreviewActionListener previewActionListener) {
		super(context, parentView, mainWindowCallbackListener, previewActionListener);

		initialize();
		setDisplay();

		mThumbController = new ThumbnailController(context.getResources(), getThumbnailButton(), mContentResolver);

		initScreen();
	}

	@Override
	public void initialize() {
		// Touch slop and the gesture detector are needed by the touch listener that setDisplay()
		// attaches to the preview overlay.
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mGestureDetector = new GestureDetector(context, new MyGestureListener());

		Resources resources = context.getResources();
		DISABLED_COLOR = resources.getColor(R.color.icon_disabled_color);
	}

	@Override
	public void setDisplay() {

		// With attachToRoot true, inflate returns parentView itself, so rootView is the parent and
		// all later findViewById lookups search the parent's tree.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (isPortraitMode()) {
			rootView = (FrameLayout) inflater.inflate(R.layout.recording_background_port, parentView, true);
		} else {
			rootView = (FrameLayout) inflater.inflate(R.layout.recording_background_land, parentView, true);
		}

		mContainer = (OverlayDrawer) rootView.findViewById(R.id.drawer);
		// The drawer is configured before the other views are looked up, so its state listener is
		// in place when the menu is first opened.
		initMenuDrawer();

		mPreviewFrameLayout = (PreviewFrameLayout) rootView.findViewById(R.id.mdContent);
		mPreviewOverlay = (PreviewOverlay) rootView.findViewById(R.id.preview_overlay);
		mPreviewOverlay.setOnTouchListener(new MyTouchListener());

		mNaviListView = (NaviListView) rootView.findViewById(R.id.mdMenu);
		mNaviListView.setServiceUICallbackListener(this);
		mNaviListView.setMenuDrawer(mContainer);
		mPreviewFrameLayout.addOnSizeChangedListener(this);

		mHelpView = (HelpView) rootView.findViewById(R.id.layout_help);
		mHelpView.setHelpVisibilityChangedListener(helpVisibilityChangedListener);

		controlBar = (FrameLayout) rootView.findViewById(R.id.control_bar);

		mCameraOptionsView = (CameraOptionsView) rootView.findViewById(R.id.layout_camera_options);
		mCameraOptionsView.setServiceUICallbackListener(this);
		mCameraOptionsView.setPreviewActionListener(previewActionListener);
		mCameraOptionsView.setCameraOptionChangedListener(cameraOptionChangedListener);
		mCameraOptionsView.setMainWindowCallbackListener(mainWindowCallbackListener);

		titleBar = (LinearLayout) rootView.findViewById(R.id.recording_time_rect);
		rec_layout_title = (LinearLayout) rootView.findViewById(R.id.rec_layout_title);
		recording_time = (TextView) rootView.findViewById(R.id.recording_time);

		mSpeedUnit = (TextView) rootView.findViewById(R.id.rec_txt_speed_unit);
		layout_time = (LinearLayout) rootView.findViewById(R.id.layout_time);
		review_thumbnail = (ImageViewRounded) rootView.findViewById(R.id.review_thumbnail);
		emergency_record = (TextView) rootView.findViewById(R.id.emergency_record);

		btn_record = (ImageView) rootView.findViewById(R.id.btn_record);
		btn_photo = (ImageView) rootView.findViewById(R.id.btn_photo);
		btn_change_background = (ImageView) rootView.findViewById(R.id.btn_change_background);

		layout_btn_record = (LinearLayout) rootView.findViewById(R.id.layout_btn_record);
		layout_btn_photo = (LinearLayout) rootView.findViewById(R.id.layout_btn_photo);
		layout_btn_record_wrapper = (LinearLayout) rootView.findViewById(R.id.layout_btn_record_wrapper);
		layout_btn_photo_wrapper = (LinearLayout) rootView.findViewById(R.id.layout_btn_photo_wrapper);
		layout_btn_thumbnail = (FrameLayout) rootView.findViewById(R.id.layout_btn_thumbnail);
		rec_layout_status = (LinearLayout) rootView.findViewById(R.id.rec_layout_status);
		layout_time_wrapper = (LinearLayout) rootView.findViewById(R.id.layout_time_wrapper);

		// Click listeners set here on the record, photo and thumbnail wrappers are later removed
		// and restored by disableClickToView/enableClickToView while the drawer or help is open.
		rec_layout_status.setOnClickListener(this);

		// 내부메모리 상태 추가
		memory_available_capacity = (TextView) rootView.findViewById(R.id.memory_available_capacity);
		memory_available_capacity.setOnClickListener(this);

		mTitleText = (TextView) rootView.findViewById(R.id.title);
		mSpeedView = (TextView) rootView.findViewById(R.id.rec_txt_speed);
		mGridLines = (GridLines) rootView.findViewById(R.id.grid_lines);

		layout_btn_photo_wrapper.setOnLongClickListener(this);
		layout_btn_record_wrapper.setOnLongClickListener(this);

		layout_btn_record_wrapper.setOnClickListener(this);
		layout_btn_photo_wrapper.setOnClickListener(this);
		layout_btn_thumbnail.setOnClickListener(this);
		layout_time.setOnClickListener(this);
		btn_change_background.setOnClickListener(this);

		mFocusRectangle = (ImageView) rootView.findViewById(R.id.focus_indicator);
		mGpsAntena = (ImageView) rootView.findViewById(R.id.gps_status);
		mGpsOff = (ImageView) rootView.findViewById(R.id.gps_off);
		navi_menu_overlay = rootView.findViewById(R.id.navi_menu_overlay);
		mNaviListView.setMenuOverlay(navi_menu_overlay);

		// FloatingView
		mFloatingView = (FloatingView) rootView.findViewById(R.id.layout_floating_view);
		mFloatingView.setMainWindowCallbackListener(mainWindowCallbackListener);

		// The Adv view is looked up only in the non-pro build; otherwise mAdvView keeps its
		// inherited value, which is why setWindowMode null-checks it.
		if (!((GlobalApplication) context).isProVersion()) {
			mAdvView = (AdvView) rootView.findViewById(R.id.layout_adview);
		}

		int controlIconSize = context.getResources().getDimensionPixelSize(R.dimen.controlbar_icon_size);
		// The rounding value is the control icon size in pixels, so the thumbnail matches the
		// round icon buttons.
		review_thumbnail.setRoundValue(controlIconSize);
	}

	@Override
	public void addSurfaceView(JSurfaceView mSurfaceView) {
		// The surface is stored before initSurfaceView() because that method inserts the field
		// into the view tree.
		this.mSurfaceView = mSurfaceView;
		initSurfaceView();

		boolean isAutoStart = RecordPreferences.isAutoStart(context);

		// Any of these conditions skips the intro. Orientation-change mode, paid background
		// recording, auto-start, or a disabled menu hint all mark the menu animation done.
		// Otherwise the help view fades in and the drawer opens, then closes after the fade-out.
		if (isScreenOrientationChangeMode || mainWindowCallbackListener.isPaidBackgroundRecording() || isAutoStart || !isUseMenuHint) {
			isMenuAnimationDone = true;
		} else {
			startPreviewScreen();
			startLoadingScreen();
		}
	}

	private void initSurfaceView() {
		// Index 0 places the camera surface beneath every other child of rootView, so the overlays
		// draw on top of it.
		rootView.addView(mSurfaceView, 0);
		mCameraOptionsView.setSurfaceView(mSurfaceView);
		showOverlay();
	}

	/**
	 * Swipe states; any non-IDLE state blocks further swipe detection and the tap action until the
	 * next ACTION_DOWN resets it.
	 */
	private static final int SWIPE_TIME_OUT_MS = 500;
	private static final int IDLE = 0;
	private static final int SWIPE_UP = 1;
	private static final int SWIPE_DOWN = 2;
	private static final int SWIPE_LEFT = 3;
	private static final int SWIPE_RIGHT = 4;

	private boolean mSwipeEnabled = true;
	private int mSwipeState = IDLE;

	/**
	 * 스와이프 방향 판정
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * A swipe needs more than 100 px of travel along its main axis, and the latest scroll step
		 * must be over 2 px on that axis.
		 */
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 2;

		private MotionEvent mDown;

		@Override
		public boolean onDown(MotionEvent e) {
			// A copy of the down event is kept because onScroll compares later positions against
			// it to apply the slop test.
			mDown = MotionEvent.obtain(e);
			mSwipeState = IDLE;
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap that ends a detected swipe is ignored, so a swipe never also toggles the
			// overlay.
			if (mSwipeState == IDLE) {
				onTouchDown();
			}
			return super.onSingleTapUp(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			// 녹화 재시작
			mainWindowCallbackListener.saveRestartRecording();
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean result = false;
			// Only gestures no older than 500 ms are tested, and only while no swipe has been
			// recognised yet in this gesture.
			if (e2.getEventTime() - e2.getDownTime() <= SWIPE_TIME_OUT_MS && mSwipeState == IDLE && mSwipeEnabled) {
				int deltaX = (int) (e2.getX() - mDown.getX());
				int deltaY = (int) (e2.getY() - mDown.getY());
				if (e2.getActionMasked() == MotionEvent.ACTION_MOVE && (Math.abs(deltaX) > mSlop || Math.abs(deltaY) > mSlop)) {
					try {
						float diffY = e2.getY() - e1.getY();
						float diffX = e2.getX() - e1.getX();
						// The dominant axis decides the direction. Example: down at (50,300) and a
						// move to (210,330) gives diffX 160 and diffY 30. X dominates, 160 > 100,
						// and with a last step of, say, 6 px the result is SWIPE_RIGHT because
						// diffX > 0.
						if (Math.abs(diffX) > Math.abs(diffY)) {
							if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(distanceX) > SWIPE_VELOCITY_THRESHOLD) {
								if (diffX > 0) {
									// 오른쪽 스와이프
									setSwipeState(e1, SWIPE_RIGHT);
								} else {
									// 왼쪽 스와이프
									setSwipeState(e1, SWIPE_LEFT);
								}
								result = true;
							}
						} else {
							if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(distanceY) > SWIPE_VELOCITY_THRESHOLD) {
								if (diffY > 0) {
									// 아래로 스와이프
									setSwipeState(e1, SWIPE_DOWN);
								} else {
									// 위로 스와이프
									setSwipeState(e1, SWIPE_UP);
								}
								result = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		/**
		 * The state is recorded even when not recording, so the rest of the gesture is still
		 * suppressed; the swipe action itself only runs during video recording.
		 */
		private void setSwipeState(MotionEvent e1, int state) {
			mSwipeState = state;

			if (mainWindowCallbackListener.isVideoRecording()) {
				onSwipeDetected(e1, state);
			}
		}
	}

	/**
	 * 왼쪽으로 스와이프 하면 백그라운드 녹화 시작
	 */
	private void onSwipeDetected(MotionEvent e, int direction) {

		// Swipes act only when motion background mode is enabled and video is recording; of the
		// four directions only SWIPE_LEFT does anything.
		if (!RecordPreferences.isUseMotionBackgroundMode(context)) {
			return;
		}

		if (!mainWindowCallbackListener.isVideoRecording()) {
			return;
		}

		if (direction == SWIPE_LEFT) {
			mainWindowCallbackListener.startBackgroundRecording();
		}
	}

	/**
	 * 멀티터치 중에는 제스처 판정 안 함
	 */
	private class MyTouchListener implements View.OnTouchListener {

		private boolean mScaleStarted = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The flag is true only for the ACTION_POINTER_DOWN event itself; the next event of
			// any other type clears it again.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mScaleStarted = false;
			} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
				mScaleStarted = true;
			} else {
				mScaleStarted = false;
			}

			// When the flag is set the detector is not fed the event and the listener reports it
			// as not consumed.
			return (!mScaleStarted && mGestureDetector.onTouchEvent(event));
		}
	}

	@Override
	public void setRecordingTime(String recordingTime) {

		// Null or empty strings are dropped, leaving the last shown time in place.
		if (TextUtils.isEmpty(recordingTime))
			return;

		// In floating mode the time goes to the floating view; in background mode nothing is
		// shown.
		if (isFloatingMode()) {
			mFloatingView.setRecordingTime(recordingTime);
		} else if (!isBackgroundMode()) {
			// The title bar is brought back only when the drawer is fully closed, so an open menu
			// keeps the controls hidden.
			if (mContainer.getDrawerState() == MenuDrawer.STATE_CLOSED) {
				// 녹화시작하고 처음에만 컨트롤바 보이고 이후로 터치해야 표시
				if (mainWindowCallbackListener.isVideoRecording() && titleBar.getVisibility() == View.GONE) {
					showTitleBar();
				}
			}
			recording_time.setText(recordingTime);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pending focus-indicator messages are removed so they do not run against views of a
		// destroyed window.
		if (handler.hasMessages(SET_FOCUS_RECT_INDICATOR)) {
			handler.removeMessages(SET_FOCUS_RECT_INDICATOR);
		}
		if (handler.hasMessages(SHOW_FOCUS_RECT)) {
			handler.removeMessages(SHOW_FOCUS_RECT);
		}
		mNaviListView.onDestroy();
	}

	@Override
	public void onWindowShown() {

		showOverlay();

		// Once the intro has finished, returning to the window always starts with the drawer
		// closed, without animation.
		if (isMenuAnimationDone) {
			hideMenuDrawer(false);
		}

		if (isInitWindow) {
			if (isDataChanged) {
				// 포토리스트에서 추가되거나 삭제시 썸네일 업데이트
				updateThumbnailButton();
				isDataChanged = false;
			}
		}

		// Free space is re-read on every show, and the storage hint is posted one second later
		// through the same handler.
		mStorageSpace = Storage.getAvailableSpace();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showStorageHint();
			}
		}, 1000);

		resetSpeedUnit();

		// Emergency mode hides the Adv view again and re-applies the emergency state to the
		// options panel each time the window is shown.
		if (isEmergencyMode) {
			setAdvVisibility(View.GONE);
			mCameraOptionsView.setEmergencyMode();
		}

		setBackgroundButtonVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id; the thumbnail, record and photo cases stop arriving
		// while applyHighlight() has removed their listeners.
		switch (v.getId()) {

		case R.id.layout_btn_record_wrapper:
			toggleRecording(v);
			break;

		case R.id.layout_btn_photo_wrapper:
			toggleSnapshot(v);
			break;

		case R.id.layout_btn_thumbnail:
			viewLastImage();
			break;

		case R.id.btn_change_background:
			mainWindowCallbackListener.startBackgroundRecording();
			break;

		case R.id.layout_time:
			toggleTimeUnit();
			break;

		case R.id.memory_available_capacity:
			showCleanStorageDialog(AndroidUtil.getString(context, R.string.message_clean_storage));
			break;
		case R.id.rec_layout_status:
			checkGpsSetting();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRecordingStarted() {

		// 플로팅 모드
		if (getWindowMode() == 3) {
			mFloatingView.onRecordingStarted();
		}

		// Drive info starts counting when recording starts; onRecordingStoped resets it.
		mDriveInfo.start();
		btn_record.setImageResource(R.drawable.ic_stop_red);
		mCameraOptionsView.onRecordingStarted();

		// Recording has just started, so this can now show the background button, unless the
		// options panel is visible or motion background mode is on.
		setBackgroundButtonVisibility(View.VISIBLE);
	}

	@Override
	public void onRecordingStoped() {
		mDriveInfo.resetRecord();
		if (getWindowMode() == 3) {
			mFloatingView.onRecordingStoped();
		}
		btn_record.setImageResource(R.drawable.selector_btn_c_rec);

		// After recording stops the full overlay comes back, and the background button is hidden
		// because it is only shown while recording.
		showOverlay();

		setBackgroundButtonVisibility(View.GONE);
	}

	@Override
	public void onStartPhotoCapture() {
		btn_photo.setImageResource(R.drawable.ic_camera_white_on);
	}

	@Override
	public void onStopPhotoCapture() {
		btn_photo.setImageResource(R.drawable.selector_btn_c_photo);
	}

	@Override
	public void onFullScreenChanged() {
	}

	@Override
	public void onItemChanged(boolean isCaptureEmpty) {
	}

	@Override
	public void onTakePicture(int resultCode) {

		// The result code is passed in arg1 so the handler can pick the focus drawable for it.
		Message message = new Message();
		message.what = SET_FOCUS_RECT_INDICATOR;
		message.arg1 = resultCode;
		handler.sendMessage(message);
	}

	@Override
	public void setVisiblePhotoStatusIcon(int visibility) {
	}

	@Override
	public void onSavePathChanged(String filePath) {
	}

	protected static final int SHOW_FOCUS_RECT = 2;
	protected static final int SET_FOCUS_RECT_INDICATOR = 1;

	private boolean isMenuAnimationDone = false;

	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that builds this
	 * window.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SHOW_FOCUS_RECT:
				mFocusRectangle.setVisibility(View.GONE);
				break;

			case SET_FOCUS_RECT_INDICATOR:
				// Cancelling the pending hide restarts the one-second timer. Example: result 1 and
				// then result 2 arrive 400 ms apart. The rect shows "focusing", then "focused",
				// and hides 1000 ms after the second message.
				handler.removeMessages(SHOW_FOCUS_RECT);
				switch (msg.arg1) {
				case 1:
					// 촬영 시작
					shootSound();
					Common.setBackground(mFocusRectangle, context.getResources().getDrawable(R.drawable.ic_focus_focusing));
					break;

				case 2:
					// 촬영 성공
					Common.setBackground(mFocusRectangle, context.getResources().getDrawable(R.drawable.ic_focus_focused));
					break;

				case 3:
					// 촬영 실패
					Common.setBackground(mFocusRectangle, context.getResources().getDrawable(R.drawable.ic_focus_failed));
					break;

				default:
					break;
				}

				mFocusRectangle.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(SHOW_FOCUS_RECT, 1 * 1000);
				break;

			// Message 17 is the delayed close of the intro drawer, scheduled by
			// startLoadingScreen() and cancelled when the drawer starts closing.
			case 17:
				// 메뉴 힌트 닫기
				mContainer.closeMenu(true, 10);
				break;

			default:
				break;
			}
		};
	};

	private void initMenuDrawer() {
		mContainer.setPosition(Position.LEFT);
		mContainer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		// Drag is accepted anywhere on screen, and the drawer animation is limited to 1000 ms.
		mContainer.setHardwareLayerEnabled(true);
		mContainer.setDropShadowEnabled(false);
		mContainer.setDrawOverlay(true);
		mContainer.setMaxAnimationDuration(1000);
		mContainer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

			@Override
			public void onDrawerStateChange(int oldState, int newState) {

				if (newState == MenuDrawer.STATE_OPEN) { // 메뉴 오픈
					// Each transition to STATE_OPEN increments the stored open counter, then greys
					// out the controls.
					addCountMenuOpenFromUser();
					applyHighlight();
				} else if (newState == MenuDrawer.STATE_CLOSED) {
					disApplyHighlight();

				} else if (newState == MenuDrawer.STATE_CLOSING) {
					// If the drawer is already closing, the pending intro close is cancelled so it
					// does not fire a second close later.
					if (handler.hasMessages(17)) {
						handler.removeMessages(17);
					}
				}

				// In emergency mode the options panel is not told about drawer changes, so it
				// keeps its emergency state.
				if (!isEmergencyMode) {
					mCameraOptionsView.onDrawerStateChange(newState);
				}
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
		});
	}

	/**
	 * Only the click listeners are removed here; the long-click listeners on the record and photo
	 * wrappers stay attached.
	 */
	private void applyHighlight() {

		highlightView(btn_record, false);
		highlightView(btn_photo, false);
		highlightView(review_thumbnail, false);

		disableClickToView(layout_btn_record_wrapper);
		disableClickToView(layout_btn_photo_wrapper);
		disableClickToView(layout_btn_thumbnail);

		// Landscape uses INVISIBLE so the status and time areas keep their layout space while
		// hidden.
		if (isPortraitMode()) {
			hideTitleBar();
		} else {
			rec_layout_status.setVisibility(View.INVISIBLE);
			layout_time_wrapper.setVisibility(View.INVISIBLE);
		}

		setAdvVisibility(View.GONE);

		// 백그라운드 버튼 감추기
		setBackgroundButtonVisibility(View.GONE);
	}

	private void disApplyHighlight() {
		// The menu overlay background is reset to transparent when the controls are restored.
		navi_menu_overlay.setBackgroundColor(context.getResources().getColor(R.color.transparent));

		highlightView(btn_record, true);
		highlightView(btn_photo, true);
		highlightView(review_thumbnail, true);

		enableClickToView(layout_btn_record_wrapper);
		enableClickToView(layout_btn_photo_wrapper);
		enableClickToView(layout_btn_thumbnail);

		showTitleBar();
		showControlBar();

		// The Adv view returns only when no options popup is open and emergency mode is off.
		if (!mCameraOptionsView.isOpen() && !isEmergencyMode) {
			setAdvVisibility(View.VISIBLE);
		}

		// 백그라운드 버튼 표시
		setBackgroundButtonVisibility(View.VISIBLE);
	}

	private void disableClickToView(View view) {
		view.setOnClickListener(null);
	}

	private void enableClickToView(View view) {
		view.setOnClickListener(this);
	}

	private void highlightView(ImageView imageView, boolean isHighlighted) {

		if (isHighlighted) {
			imageView.clearColorFilter();
		} else {
			imageView.setColorFilter(DISABLED_COLOR, PorterDuff.Mode.SRC_ATOP);
		}

	}

	@Override
	public boolean isAvailableFinishFromService() {

		// Back handling in priority order: each step that closes something returns false. The
		// order is storage hint, help view, options popup, open or opening drawer, then the
		// emergency stop dialog. True is returned only when nothing needed closing.
		if (hideStorageHint()) {
			return false;
		}

		if (mHelpView.hide()) {
			return false;
		}

		if (mCameraOptionsView.closePopup()) {
			return false;
		}

		if ((mContainer.getDrawerState() == OverlayDrawer.STATE_OPEN) || (mContainer.getDrawerState() == OverlayDrawer.STATE_OPENING)) {
			hideMenuDrawer(true);
			return false;
		}

		if (isEmergencyMode) {

			showEmergencyStopDialog();
			return false;
		}

		return true;
	}

	@Override
	public void startEmergencyMode() {

		// The guard makes repeated emergency triggers do nothing until stopEmergencyMode() clears
		// the flag.
		if (!isEmergencyMode) {
			isEmergencyMode = true;

			mCameraOptionsView.setEmergencyMode();
			setVisibleEmergencyTextView(View.VISIBLE);

			if (mContainer.getDrawerState() != OverlayDrawer.STATE_CLOSED) {
				hideMenuDrawer(true);
			}

			// 충격 재시작
			mainWindowCallbackListener.restartEmergencyRecording();

			// The localized message is filled with the configured accident record time through
			// String.format.
			String message = String.format(AndroidUtil.getString(context, R.string.occured_accident_message_foreground), RecordPreferences.getAccidentRecordTimeStr(context));

			if (RecordPreferences.isAutoCall(context)) {
				// 자동 전화
				((GlobalApplication) context).showToast(message, Toast.LENGTH_LONG);
				String telNo = RecordPreferences.getAccidentTelNo(context);
				// ACTION_DIAL opens the dialer with the number filled in from the tel: URI; the
				// call is not placed by this intent.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNo));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				IntentHandler.startPendingIntent(context, intent);
			} else {

				mainWindowCallbackListener.getDialogWindow().showAlertDialog(AndroidUtil.getString(context, R.string.occured_accident), message, AndroidUtil.getString(context, R.string.confirm), null, null,
						null);
			}

			// 애드뷰 숨기기
			setAdvVisibility(View.GONE);
		}
	}

	@Override
	public void stopEmergencyMode() {
		// Mirrors startEmergencyMode: releases the panel state, hides the emergency label,
		// dismisses any shown dialog and restarts recording again.
		if (isEmergencyMode) {
			isEmergencyMode = false;

			mCameraOptionsView.releaseEmergencyMode();
			setVisibleEmergencyTextView(View.GONE);

			if (mainWindowCallbackListener.getDialogWindow().isDialogShown()) {
				mainWindowCallbackListener.getDialogWindow().dismissDialog();
			}

			// 충격 재시작
			mainWindowCallbackListener.restartEmergencyRecording();

			// 애드뷰 표시
			setAdvVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long click, so the matching onClick is not also delivered
		// for that press.
		if (v.getId() == R.id.layout_btn_photo_wrapper) {
			// 사진 찍기
			mainWindowCallbackListener.takePicture();

			return true;
		} else if (v.getId() == R.id.layout_btn_record_wrapper) {
			// 녹화 품질
			mCameraOptionsView.showVideoQualityWindow(layout_btn_record_wrapper);

			return true;
		}

		return false;
	}

	private void hideMenuDrawer(boolean animate) {
		mContainer.closeMenu(animate, velocity);
	}

	private void showMenuDrawer(boolean animate) {
		mContainer.openMenu(animate, velocity);
	}

	private void startLoadingScreen() {
		// The drawer container fades out while the drawer is opened at once. At the end the close
		// is scheduled one second later through message 17, but only the first time and only when
		// the hint is wanted.
		animationFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out_long);
		animationFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mContainer.setVisibility(View.VISIBLE);
				showMenuDrawer(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Paid background recording or a disabled hint just marks the intro done, with no
				// delayed close.
				if (mainWindowCallbackListener.isPaidBackgroundRecording() || !isUseMenuHint) {
					isMenuAnimationDone = true;
				} else if (!isMenuAnimationDone) {
					handler.sendEmptyMessageDelayed(17, 1000);
					isMenuAnimationDone = true;
				}
			}
		});
		mContainer.startAnimation(animationFadeOut);
	}

	private void startPreviewScreen() {
		// The help view is visible only for the length of the fade-in and hidden when it ends.
		animationFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		animationFadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mHelpView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHelpView.setVisibility(View.GONE);
			}
		});
		mHelpView.startAnimation(animationFadeIn);
	}

	private void addCountMenuOpenFromUser() {
		// Read-increment-write of a stored counter; a missing value starts at 0, so the first open
		// stores 1.
		int count = AutoBoyPreference.getInt(context, "PREF_MENU_DRAWER_OPEN_COUNT", 0);
		AutoBoyPreference.putInt(context, "PREF_MENU_DRAWER_OPEN_COUNT", count + 1);
	}

	private void initThumbnailReview() {
		// Runs only before the first window setup, through a one-shot layout listener, so view
		// sizes are known.
		if (!isInitWindow) {

			rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					// An UNSPECIFIED spec measures the capacity text at its natural size. Example:
					// a 40 px text height plus an 8 px time-bar margin gives a 48 px bottom margin
					// for the control bar wrapper in landscape.
					int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					if (!isPortraitMode()) {
						LinearLayout control_bar_wrapper = (LinearLayout) rootView.findViewById(R.id.control_bar_wrapper);
						int margin_btm = context.getResources().getDimensionPixelSize(R.dimen.timebar_margin);
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) control_bar_wrapper.getLayoutParams();
						memory_available_capacity.measure(w, w);
						params.bottomMargin = memory_available_capacity.getMeasuredHeight() + margin_btm;
					}

					updateThumbnailButton();
					isInitWindow = true;
					// The listener removes itself, so the layout work and the first thumbnail
					// update happen once.
					AndroidUtil.removeOnGlobalLayoutListener(rootView, this);
				}
			});
		}
	}

	@Override
	public void setWindowMode(int mode) {

		currentWindowMode = mode;

		logger.e("currentWindowMode-->" + currentWindowMode);

		if (mAdvView != null) {
			mAdvView.setWindowMode(mode);
		}

		// Mode 1 shows the drawer container and sets up the thumbnail; mode 3 swaps to the
		// floating view; any other mode hides both and the storage hint.
		if (currentWindowMode == 1) {
			mFloatingView.setVisible(View.GONE);
			mContainer.setVisibility(View.VISIBLE);

			initThumbnailReview();

		} else if (currentWindowMode == 3) {
			// 플로팅 모드
			mContainer.setVisibility(View.GONE);
			mFloatingView.setVisible(View.VISIBLE);
			hideStorageHint();
			resetSpeedUnit();
		} else {
			mContainer.setVisibility(View.GONE);
			mFloatingView.setVisible(View.GONE);
			hideStorageHint();
		}
	}

	@Override
	public int getWindowMode() {
		return currentWindowMode;
	}

	@Override
	public void hideTitleBar() {

		if (titleBar.getVisibility() == View.GONE) {
			return;
		}

		titleBar.setVisibility(View.GONE);

	}

	@Override
	public void showTitleBar() {

		// The status and time areas are restored on every call, even when the title bar is already
		// visible, undoing the landscape INVISIBLE from applyHighlight().
		rec_layout_status.setVisibility(View.VISIBLE);
		layout_time_wrapper.setVisibility(View.VISIBLE);

		if (titleBar.getVisibility() == View.VISIBLE) {
			return;
		}

		titleBar.setVisibility(View.VISIBLE);

	}

	@Override
	public void hideOverlay() {

		hideControlBar();
		hideTitleBar();

		mCameraOptionsView.setVisible(View.GONE, false);

	}

	@Override
	public void showOverlay() {

		showTitleBar();
		showControlBar();

		mCameraOptionsView.setVisible(View.VISIBLE, false);
	}

	@Override
	public void toggleOverlay() {

		// The control bar's visibility serves as the overlay state for the toggle.
		if (controlBar.getVisibility() == View.VISIBLE) {
			hideOverlay();
		} else {
			showOverlay();
		}
	}

	@Override
	public void onTouchDown() {

		if (getWindowMode() == 3) {

			mFloatingView.onTouchDown();
		} else {

			// A tap that collapses an expanded options list is used up by that and changes nothing
			// else.
			if (mCameraOptionsView.colapseListView()) {

			} else if (controlBar.getVisibility() == View.VISIBLE) {
				mCameraOptionsView.setVisible(View.GONE, false);
				hideControlBar();
				hideTitleBar();
				setBackgroundButtonVisibility(View.GONE);
			} else {
				// When controls reappear during recording, the options panel stays hidden and only
				// the control and title bars return.
				if (!mSurfaceView.isRecording()) {
					// 녹화 중에는 오버레이 미표시
					mCameraOptionsView.setVisible(View.VISIBLE, false);
				}

				showControlBar();
				showTitleBar();

				setBackgroundButtonVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public ImageView getThumbnailButton() {
		return review_thumbnail;
	}

	@Override
	public View getContainer() {
		return rootView;
	}

	@Override
	public void hideControlBar() {
		controlBar.setVisibility(View.GONE);
	}

	@Override
	public void showControlBar() {

		// The control bar stays hidden while the options popup is open, so the two never overlap.
		if (!mCameraOptionsView.isOpen()) {
			controlBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 백그라운드 녹화 버튼은 녹화 중일 때 표시
	 */
	private void setBackgroundButtonVisibility(int visibility) {

		// The requested visibility is honored only when the options panel is hidden, motion
		// background mode is off and video is recording. Example: VISIBLE while recording with the
		// panel shown still results in GONE.
		if (mCameraOptionsView.isVisible()) {
			btn_change_background.setVisibility(View.GONE);
			return;
		}

		// 모션 백그라운드 사용시 버튼 미표시
		if (RecordPreferences.isUseMotionBackgroundMode(context)) {
			btn_change_background.setVisibility(View.GONE);
		} else if (mainWindowCallbackListener.isVideoRecording()) {
			btn_change_background.setVisibility(visibility);
		} else {
			btn_change_background.setVisibility(View.GONE);
		}
	}

	private void setVisibleEmergencyTextView(int visible) {
		emergency_record.setVisibility(visible);
	}
}
