/*
 * Runs the camera preview as an overlay window of the StandOut library inside a service, and
 * drives video recording, timed snapshots and the ongoing notification around it. A JSurfaceView
 * placed in a themed MainWindow does the camera work and reports back through
 * recordingCallbackListener. The window's own controls call in through mainWindowCallbackListener,
 * and the hosting activity is reached through PreviewActionListener. The layout switches among
 * full screen, a scaled floating window and a hidden 1x1 window, depending on whether the activity
 * is started and whether the floating view is enabled. Work that starts on the scheduler threads,
 * such as the per-second recording clock, is posted to mainHandler so that views are only touched
 * from that handler's thread.
 */
package com.zalravo.blackbox.recode.service;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.Main;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.adv.AdEverFullScreen;
import com.zalravo.blackbox.camera.ui.DialogWindow;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.IntentHandler;
import com.zalravo.blackbox.common.StorageOptions;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.common.YWM;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.notification.NotificationCenter;
import com.zalravo.blackbox.preference.AutoBoyPreference;
import com.zalravo.blackbox.receiver.job.JobSchedulerManager;
import com.zalravo.blackbox.recode.JSurfaceView;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.recode.VideoSize;
import com.zalravo.blackbox.recode.widget.AutoboyWidgetService;
import com.zalravo.blackbox.task.FileChecker;
import com.zalravo.blackbox.task.MemoryStatusTask;
import com.zalravo.blackbox.task.SnapShotTask;
import com.zalravo.blackbox.util.Util;
import com.zalravo.blackbox.video.youtube.UploadService;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MemoryVo;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.NotificationData;
import com.zalravo.blackbox.vo.PackageVo;
import com.zalravo.blackbox.vo.PhotoData;
import com.zalravo.blackbox.vo.RecorderStatus;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Abstract: the concrete service supplies process killing, uploading, background recording and the
 * lifecycle hooks. Every operation here targets the single window PREVIEW_WINDOW_ID, and most
 * overridden callbacks ignore the id they are passed.
 */
public abstract class RecorderPreview extends StandOutWindow implements View.OnClickListener {
    private final YWMLog logger = new YWMLog(RecorderPreview.class);
	public static final int PREVIEW_WINDOW_ID = 0;
	/**
	 * Values of mWindowMode, which is also pushed to MainWindow. getWindowParams and
	 * setSizeByScale pick one of them from the activity state and the floating-view preference.
	 */
	public static final int WINDOW_FULL_SCREEN = 1;
	public static final int WINDOW_HIDE_SCREEN = 2;
	public static final int WINDOW_FLOATING_SCREEN = 3;

	/**
	 * Origin used for the hidden 1x1 window, for the maximized layout and as the fallback when no
	 * floating position has been saved.
	 */
	private final int defaultPosX = 0;
	private final int defaultPosY = 0;
	
	protected boolean isPaidBackgroundRecording = false;
	/**
	 * Two threads shared by the per-second recording clock and the snapshot timer, so both can run
	 * at once. onDestroy shuts the pool down, and after that any new schedule call is rejected by
	 * the executor.
	 */
	private ScheduledExecutorService recordingTimeScheduler = Executors.newScheduledThreadPool(2);
	private ScheduledFuture<?> recordingTimeScheduleHandle;
	private ScheduledFuture<?> photoTimeScheduleHandle;

	/**
	 * What codes for mainHandler. removeHandler clears those listed in handlerList, and the
	 * literal 109 serves as the delayed-start code used by startRecordingDelay.
	 */
	private final int UPDATE_RECORDING_TIME = 803;
	private final int RESTART_RECORDING = 805;
	private final int SHOW_WINDOW = 807;
	private final int RESTART_ONERROR = 809;
	private final int ORIENTATION_CHANGED = 811;
	private final int RETRY_AFTER_ONERROR = 812;
	private final int SHOW_OVERLAY = 813;
	private final int UPDATE_LOCATION = 814;
	private final int STOP_AND_GO = 818;
	private final int CHECK_PRO_VERSION = 819;
	private final int PHOTO_CAPTURE_FAILED = 820;
	private final int LAUNCH_MULTITASK_APP = 821;
	private final int CHECK_BATTERY_OPTIMIZED = 822;
	
	protected boolean isCallMode = false;
	protected DialogWindow mDialogWindow;
	private PreviewActionListener previewActionListener;
	protected MainWindow mMainWindow;
	/**
	 * The value 2 is treated as emergency mode by toggleRecordingAction, isEmergencyMode and the
	 * widget extras. Any other value counts as normal mode.
	 */
	protected int currentMode = 1;

	private JSurfaceView mSurfaceView;
	/**
	 * A pending request to start recording and/or the snapshot timer once the camera surface
	 * exists. surfaceCreated consumes it and then clears it, so each request runs at most once.
	 */
	private RecorderStatus requestRecorderStatus;

	/**
	 * Counts the restarts done by RETRY_AFTER_ONERROR. onChangedStatusStarted resets it to zero
	 * each time recording actually starts.
	 */
	private int retryCountAfterOnError = 0;
	private int MAX_RETRY_COUNT_AFTER_ONERROR = 3;
	/**
	 * Incremented on every recording start. launchAdActivity returns false while it is still zero.
	 */
	protected int recordingCount = 0;
	protected Intent lastBatteryLevel = null;
	
	/**
	 * Starts true, so isForeground() is false and the window is not full screen until
	 * onResumeActivity(true) clears it.
	 */
	protected boolean isActivityStop = true;
	/**
	 * Either flag makes isFinishing() true. In onStopComplete, isKillMode leads to killProcess and
	 * isExitMode to stopSelf.
	 */
	protected boolean isKillMode;
	protected boolean isExitMode;
	/**
	 * Holds the package launched by startBackgroundMultitaskApp. While it is non-null no further
	 * app is launched.
	 */
	private String runcherAnotherAppName;
	private int mWindowMode = WINDOW_FULL_SCREEN;
	/**
	 * Counts in-place retries after a recording-start failure (error type 3). Once it reaches 2,
	 * the error dialog is shown instead of retrying.
	 */
	private int recordingRetryCount = 0;
	private long recordingTotalTimeSeconds = 0L;
	protected boolean isFirebaseLogStarted = false;
	protected boolean isRecordingAdLaunched = true;
	/**
	 * Set in onDestroy so that onStopComplete does not restart the preview while the service is
	 * going away.
	 */
	private boolean isFinishMode = false;
	protected boolean isServiceInitialized = false;
	
	protected NotificationCenter notificationCenter;
	/**
	 * The last notification that was actually sent. showNotification compares each new request
	 * against it to decide whether to send again.
	 */
	private NotificationData notificationData;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// NotificationCenter keeps a reference to this service. onDestroy checks that reference
		// before calling stopForeground.
		notificationCenter = new NotificationCenter(getApplicationContext());
		notificationCenter.setService(this);
        
		mDialogWindow = new DialogWindow(getApplicationContext(), R.layout.rotate_dialog);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// Clearing isKillMode and setting isFinishMode first means that an onStopComplete arriving
		// during shutdown neither kills the process nor restarts the preview.
		isKillMode = false;
		isFinishMode= true; 
		
		// Queued handler work is dropped before the views and the camera are torn down, so no
		// delayed step runs against destroyed objects.
		removeHandler();

		mainHandler.removeCallbacks(stopMainActivityRunnable);

		stopPhotoTimer();
		stopRecordingTimer();
		stopMemoryStatusTask();

		// The timers were cancelled above; shutdown then stops the pool's threads once running
		// tasks finish.
		if(recordingTimeScheduler != null) {
			recordingTimeScheduler.shutdown();
		}

		if(mSurfaceView != null) {
			mSurfaceView.stopRecording();
			mSurfaceView.onDestroy();
		}

		if (notificationCenter != null) {
			notificationCenter.removeAll();
		}

		mDialogWindow.destroyWindow();

		Common.removeGlobalToast(getApplicationContext());

		// The subclass hook runs here, after recording has been stopped and notifications removed.
		startUploadService();

		if (notificationCenter.getService() != null) {
			stopForeground(true);
		}
		// closePreview saves the floating position and closes the window. Only then does
		// super.onDestroy run.
		closePreview();

		super.onDestroy();
	}

	public abstract void startUploadService();

	/**
	 * Returns null when the preview window has not been shown yet or has already been closed.
	 * Callers check for this.
	 */
	protected Window getDefaultWindow() {
		return getWindow(PREVIEW_WINDOW_ID);
	}

	/**
	 * The application-wide flag is true only for the hidden 1x1 mode. Full-screen and floating
	 * modes clear it.
	 */
	private void registerBackgroundMode(boolean isBackgroundMode) {
		((GlobalApplication) getApplicationContext()).setBackgroundRecording(isBackgroundMode);
	}

	/**
	 * Chooses the layout from three states. If the activity is in front, the window fills the
	 * parent. If the floating view is enabled and the app is not in front, it floats at its saved
	 * position and scaled size. Otherwise it shrinks to a 1x1 window at the origin. Each branch
	 * also records the window mode and the background flag. The id argument is ignored.
	 */
	private StandOutLayoutParams getWindowParams(int id) {
		StandOutLayoutParams windowParams = null;
		if(isForeground()) {
			windowParams = new StandOutLayoutParams(PREVIEW_WINDOW_ID, StandOutLayoutParams.MATCH_PARENT, StandOutLayoutParams.MATCH_PARENT,
					defaultPosX, defaultPosY, StandOutLayoutParams.MATCH_PARENT, StandOutLayoutParams.MATCH_PARENT);
			setWindowMode(WINDOW_FULL_SCREEN);
			registerBackgroundMode(false);
			
		} else if (RecordPreferences.isShowFloatingView(getApplicationContext()) && !isAppForeground()){
			// The unscaled frame size goes into the last pair of arguments, while the scaled size
			// goes into the first pair.
			VideoSize optimalSize = getFrameSize();
			int x = AutoBoyPreference.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_X", defaultPosX);
			int y = AutoBoyPreference.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_Y", defaultPosY);

			VideoSize sizeFullScreen = getSizeByScale();
			windowParams = new StandOutLayoutParams(PREVIEW_WINDOW_ID, sizeFullScreen.getWidth(), sizeFullScreen.getHeight(), x, y,
					optimalSize.getWidth(), optimalSize.getHeight());

			setWindowMode(WINDOW_FLOATING_SCREEN);
			registerBackgroundMode(false);

		} else {
			// A 1x1 window keeps the surface alive for background recording without showing
			// anything visible.
			windowParams = new StandOutLayoutParams(PREVIEW_WINDOW_ID, 1, 1, defaultPosX, defaultPosY, 1, 1);
			setWindowMode(WINDOW_HIDE_SCREEN);
			registerBackgroundMode(true);
		}
		
		// This only has an effect when the floating view is enabled; see setWindowOrientation.
		setWindowOrientation(windowParams, false);
		
		return windowParams;
	}
	
	/**
	 * Cycles the floating window's size on each tap: REGULAR, then MIDEUM, then LARGE. The tap
	 * after LARGE resets the preference to SMALL and opens the recorder activity through goHome
	 * instead of resizing. For example, with a stored scale of LARGE, geNextScale returns
	 * MAXIMIZE, so SMALL is stored and the method returns without editing the window.
	 */
	@Override
	public void onScaleUp() {
		Window defaultWindow = getDefaultWindow();
		if (defaultWindow == null) return;
		
		int newScale = geNextScale();
		
		if (newScale == SIZE_MAXIMIZE) {
			AutoBoyPreference.putInt(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE", SIZE_SMALL);
			goHome();
			return;
		}
		
		defaultWindow.getLayoutParams();
		
		// The new scale must be stored before getSizeByScale runs, because that method reads the
		// scale from the preference rather than taking it as an argument.
		AutoBoyPreference.putInt(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE", newScale);
		
		VideoSize newSize = getSizeByScale();
		
		int x = AutoBoyPreference.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_X", defaultPosX);
		int y = AutoBoyPreference.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_Y", defaultPosY);
		
		defaultWindow.edit()
			.setSize(newSize.getWidth(), newSize.getHeight())
			.setPosition(x, y)
			.commit();
		
		// REGULAR and MIDEUM both show the half-screen icon and LARGE shows the full-screen icon.
		// Any other value, such as SMALL after a stored MAXIMIZE, shows the small icon.
		if (newScale == SIZE_REGULAR) {
			mMainWindow.getFloatingView().setResizeIcon(R.drawable.icon_window_half_screen);
		} else if (newScale == SIZE_MIDEUM) {
			mMainWindow.getFloatingView().setResizeIcon(R.drawable.icon_window_half_screen);
		} else if (newScale == SIZE_LARGE) {
			mMainWindow.getFloatingView().setResizeIcon(R.drawable.icon_window_full_screen);
		} else {
			mMainWindow.getFloatingView().setResizeIcon(R.drawable.icon_window_small_screen);
		}
	}
	
	/**
	 * Maps the stored scale to the next one: MAXIMIZE to SMALL, REGULAR to MIDEUM, MIDEUM to
	 * LARGE, LARGE to MAXIMIZE. Anything else, including the default SMALL, gives REGULAR.
	 */
	private int geNextScale() {

        int scale = AutoBoyPreference.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE", SIZE_SMALL);
		if (scale  == SIZE_MAXIMIZE) {
			return SIZE_SMALL;
		} else if (scale == SIZE_REGULAR) {
			return SIZE_MIDEUM;
		} else if (scale == SIZE_MIDEUM) {
			return SIZE_LARGE;
		} else if (scale == SIZE_LARGE) {
			return SIZE_MAXIMIZE;
		}
		return SIZE_REGULAR;
	}
	
	/**
	 * Multiplies the frame size by a factor chosen from the stored scale: 1.5 for REGULAR, 1.8 for
	 * MIDEUM, 2.1 for LARGE and 1.2 for every other value. The int casts truncate. For example, a
	 * 160x90 frame at LARGE becomes 336x189.
	 */
	private VideoSize getSizeByScale() {
		float scale = AutoBoyPreference.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE", SIZE_SMALL);
		
		float scaleSize = 1.2F;
		if (scale == SIZE_REGULAR) {
			scaleSize = 1.5F;
		} else if (scale == SIZE_MIDEUM) {
			scaleSize = 1.8F;
		} else if (scale == SIZE_LARGE) {
			scaleSize = 2.1F;
		}
			
		VideoSize optimalSize = getFrameSize();
		optimalSize.setWidth((int) (optimalSize.getWidth() * scaleSize));
		optimalSize.setHeight((int) (optimalSize.getHeight() * scaleSize));
		
		return optimalSize;
	}
	
	/**
	 * Reads the normal surface dimensions and swaps width and height in portrait mode. It builds a
	 * new VideoSize on each call, so getSizeByScale can resize the result without affecting later
	 * calls.
	 */
	private VideoSize getFrameSize() {
		VideoSize optimalSize = null;
		if (isPortraitMode()) {
			optimalSize = new VideoSize(getResources().getDimensionPixelSize(R.dimen.surface_height_normal),
					getResources().getDimensionPixelSize(R.dimen.surface_width_normal));
		} else {
			optimalSize = new VideoSize(getResources().getDimensionPixelSize(R.dimen.surface_width_normal),
					getResources().getDimensionPixelSize(R.dimen.surface_height_normal));
		}	
		return optimalSize;
	}
	
	/**
	 * Keeps the field and MainWindow in step. Before MainWindow exists only the field changes, and
	 * createMainWindow copies the field across later.
	 */
	private void setWindowMode(int newMode) {
		mWindowMode = newMode;
		if (mMainWindow != null) {
			mMainWindow.setWindowMode(mWindowMode);
		}
	}
	
	/**
	 * Reapplies the layout chosen by getWindowParams, which also updates the mode and background
	 * flag. It then commits, notifies MainWindow and restarts the camera preview. A null window
	 * makes it a no-op.
	 */
	private void showMainWindow(Window window) {
		if (window == null) return;
		window.setLayoutParams(getWindowParams(PREVIEW_WINDOW_ID));
		window.setFlags(getFlags(PREVIEW_WINDOW_ID));
		window.edit().commit();

		if (mMainWindow != null) {
			mMainWindow.onWindowShown();
		}
		startPreview();
	}
	
	/**
	 * Resizes an existing window for the current state. restartCamera only decides whether
	 * orientation is reapplied in the non-maximized floating case. isNewMode re-sends the window
	 * mode after the layout has been committed.
	 */
	private void setSizeByScale(Window window, boolean restartCamera, boolean isNewMode) {
		
		if (isForeground()) {
			showMainWindow(window);
			if (isNewMode == true) {
				setWindowMode(WINDOW_FULL_SCREEN);
			}
			
		} else if (RecordPreferences.isShowFloatingView(getApplicationContext())
				&& !isAppForeground()) {
			// Size 조절
			VideoSize optimalSize = getSizeByScale();
			
			// Position x,y
			int x = AutoBoyPreference.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_X", defaultPosX);
			int y = AutoBoyPreference.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_Y", defaultPosY);
			
			// A stored MAXIMIZE scale makes the floating window fill the parent instead of using
			// the scaled size.
			if (AutoBoyPreference.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE", SIZE_SMALL)
					==  SIZE_MAXIMIZE) {
				
				StandOutLayoutParams windowParams = new StandOutLayoutParams(PREVIEW_WINDOW_ID, StandOutLayoutParams.MATCH_PARENT, StandOutLayoutParams.MATCH_PARENT,
						defaultPosX, defaultPosY, StandOutLayoutParams.MATCH_PARENT, StandOutLayoutParams.MATCH_PARENT);
				
				setWindowMode(WINDOW_FLOATING_SCREEN);
				registerBackgroundMode(false);
				setWindowOrientation(windowParams, false);
				window.setLayoutParams(windowParams);
				window.setFlags(getFlags(PREVIEW_WINDOW_ID));
				window.edit().commit();
				
			} else {

				// Rotate Degree
				StandOutLayoutParams windowParams = getWindowParams(PREVIEW_WINDOW_ID);
				if (restartCamera) {
					setWindowOrientation(windowParams, false);
				}
				window.setLayoutParams(windowParams);
				window.setFlags(getFlags(PREVIEW_WINDOW_ID));
				window.edit()
				.setSize(optimalSize.getWidth(), optimalSize.getHeight())
				.setPosition(x, y)
				.commit();
			}
			
			if (isNewMode == true) {
				setWindowMode(WINDOW_FLOATING_SCREEN);
			}
		} else {
			window.setLayoutParams(getWindowParams(PREVIEW_WINDOW_ID));
			window.setFlags(getFlags(PREVIEW_WINDOW_ID));
			window.edit().commit();
			
			if (isNewMode == true) {
				setWindowMode(WINDOW_HIDE_SCREEN);
			}
		}
	}
	
	/**
	 * Copies the app's screen orientation setting into the layout only when the floating view is
	 * enabled and isFirst is false. Nothing changes while the service is finishing.
	 */
	private void setWindowOrientation(StandOutLayoutParams windowParams, boolean isFirst) {
		if (isFinishing()) return;
		
        if (RecordPreferences.isShowFloatingView(getApplicationContext()) && !isFirst) {
        	windowParams.screenOrientation = Common.getScreenOrientationValue(getApplicationContext());
        }
	}
	
	protected boolean isExistWindow() {
		return getDefaultWindow() != null;
	}

	/**
	 * Called when the floating-view preference changes. It shows the floating window only while
	 * the app is not in front and otherwise hides it.
	 */
	public void onFloatingChanged() {
		if (RecordPreferences.isShowFloatingView(getApplicationContext()) && !isAppForeground()) {
			showWindow(false);
		} else {
			hideWindow();
		}
			
		// When the recording time is not shown in the status bar, the notification is refreshed
		// once here. The per-second updates in runTimer will not do it in that case.
		if(!RecordPreferences.isShowRecordingTimeInStatusbar(getApplicationContext())) {
			showNotification(0, null);
		}
	}
	
	public void showNotification(int seconds, String displayTimeValue) {
		showNotification(seconds, displayTimeValue, 0);
	}

	/**
	 * Builds and sends the recording notification. The first call always goes through. Later calls
	 * are sent only if notificationData.isAvailableSendNotification approves the new data, which
	 * then becomes the stored last value. A rejected call returns without sending.
	 */
	public void showNotification(int seconds, String displayTimeValue, int resId) {
		if (isFinishing()) return;
		
		long currentTime = Calendar.getInstance().getTimeInMillis();
		
		if (notificationData == null) {
			notificationData = new NotificationData(seconds, displayTimeValue, resId, currentTime);
		} else {
			NotificationData data = new NotificationData(seconds, displayTimeValue, resId, currentTime);
			if (notificationData.isAvailableSendNotification(data)) {
				notificationData = data;
			} else {
				return;
			}
		}
		
		// When no text resource is given, the text depends on the state. While the camera is busy
		// recording or capturing, the ongoing message is used in front and the background message
		// otherwise. When idle, the stay message is used in either case.
		int idResource = resId;
		if (idResource == 0) {
        	if (isForeground()) {
        		if (isCameraBusy()) {
        			idResource = R.string.ongoing_msg;
        		} else {
        			idResource = R.string.stay_msg;
        		}
        	} else {
        		if (isCameraBusy()) {
        			idResource = R.string.background_msg;
        		} else {
        			idResource = R.string.stay_msg;
        		}
        	}
		}
		
		notificationCenter.showRecordingNotification(getNotificationIntent(), true, 
				isRecording(), isCapturePhotoStarted(), idResource, displayTimeValue, seconds);
	}
	
	/**
	 * Without isForceShow, an already visible window is left untouched, and only a hidden one is
	 * resized back by setSizeByScale.
	 */
	public void showWindow(boolean isForceShow) {
		if (isFinishing()) return;
		
		Window defaultWindow = getDefaultWindow();
		if (defaultWindow != null) {            
			if (isForceShow || isHideWindow()) {
				setSizeByScale(defaultWindow, true, false);
			}
		}
	}
	
	public void hideWindow() {
		// Hiding twice is a no-op. The pending delayed re-show from onStopActivity is cancelled so
		// it cannot undo this hide.
		if (isHideWindow()) return;

		mainHandler.removeCallbacks(stopMainActivityRunnable);

		Window defaultWindow = getDefaultWindow();
		if (defaultWindow != null) {
			// The position is read before the window is moved to the origin, because the new
			// layout overwrites it.
			int x = defaultWindow.getLayoutParams().x;
			int y = defaultWindow.getLayoutParams().y;

			defaultWindow.setLayoutParams(new StandOutLayoutParams(PREVIEW_WINDOW_ID, 1, 1, defaultPosX, defaultPosY, 1, 1));
			// The base library flags are used here, not this class's getFlags, so the hidden
			// window does not get the body-move and edge-limit flags.
			defaultWindow.setFlags(super.getFlags(PREVIEW_WINDOW_ID));
			defaultWindow.edit()
			.setSize(1, 1)
			.setPosition(defaultPosX, defaultPosY)
			.commit();

			savePreviewPosition(x, y);

			setWindowMode(WINDOW_HIDE_SCREEN);
		}        
	}
	
	/**
	 * The width check skips the hidden 1x1 window, so the origin position it sits at is not stored
	 * as the floating position.
	 */
	private void savePreviewPosition(int x, int y) {
		Window defaultWindow = getDefaultWindow();
		if (defaultWindow != null && defaultWindow.getLayoutParams().width > 1) {
			AutoBoyPreference.putInt(getApplicationContext(), "PREF_FLOATING_VIEW_X", x);
			AutoBoyPreference.putInt(getApplicationContext(), "PREF_FLOATING_VIEW_Y", y);
		}
	}
	
	/**
	 * Shows the window if it does not exist yet, makes it visible, sizes it for the current state
	 * and calls the subclass hook. Any exception is printed and swallowed, so a failure leaves the
	 * window in whatever state it reached.
	 */
	protected void createScreen() {
		try {
			isKillMode = false;

			Window defaultWindow = getDefaultWindow();
			if (defaultWindow == null) {
				// show() creates the window and, through createAndAttachView, the themed
				// MainWindow and its surface.
				defaultWindow = show(PREVIEW_WINDOW_ID);
			}

			defaultWindow.setVisibility(View.VISIBLE);
			setSizeByScale(defaultWindow, true, true);
			onWindowCreated();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A status that asks for neither recording nor capture is ignored. Otherwise it is kept so
	 * that surfaceCreated can start what it asks for once the new surface exists.
	 */
	protected void createScreen(RecorderStatus newRecorderStatus) {
		if (newRecorderStatus.isCaptureStarted() == false 
				&& newRecorderStatus.isRecordingStarted() == false) {
			return;
		}
		
		requestRecorderStatus = newRecorderStatus;
		createScreen();
	}
	
	/**
	 * Stops and releases the camera surface and removes it from MainWindow, but keeps the window
	 * object, only setting it to GONE. createScreen can therefore reuse the window later.
	 */
	protected void destroyPreview() {
		if(mSurfaceView != null) {
			mSurfaceView.stopRecording();
			mSurfaceView.onDestroy();
		}

		if (mMainWindow != null) {
			mMainWindow.removeSurfaceView();
		}

		Window defaultWindow = getDefaultWindow();
		if (defaultWindow != null) {
			defaultWindow.setVisibility(View.GONE);
		}
	}
	
	protected boolean isInitlized() {
		if (mMainWindow != null) {
			return mMainWindow.isInitlized();
		}
		return false;
	}

	/**
	 * MainWindow is destroyed before the window closes, and the floating position is saved while
	 * the layout still holds it. Exceptions are printed and swallowed.
	 */
	protected void closePreview() {
		try {
			if (mMainWindow != null) {
				mMainWindow.onDestroy();
			}

			Window defaultWindow = getDefaultWindow();
			if (defaultWindow != null) {
				savePreviewPosition(defaultWindow.getLayoutParams().x, defaultWindow.getLayoutParams().y);
			}
			close(PREVIEW_WINDOW_ID);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void wakePhoneLock();

	/**
	 * Does nothing until MainWindow exists. Each call builds a new JSurfaceView wired to
	 * recordingCallbackListener and fills the container with it.
	 */
	private void addSurfaceView() {
		if (mMainWindow == null) return;
		
		mSurfaceView = new JSurfaceView(this, recordingCallbackListener);
		mSurfaceView.setId(R.id.camera_surface_preview);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mSurfaceView.setLayoutParams(params);
		mMainWindow.addSurfaceView(mSurfaceView);
	}
	
	/**
	 * Synchronized with the toggle actions. It acts only when not already recording, so a snapshot
	 * request is ignored while a recording is running.
	 */
	public synchronized void postStartRecording(final boolean isRecording, final boolean isSnapShot) {
		if (mSurfaceView == null || isFinishing()) return;

		if (isRecording() == false) {
			if (isRecording) {
				startRecording();
			}
			if (isSnapShot) {
				startPhotoTimer(false);
			}
		}
	}

	public void startRecording() {
		if (mSurfaceView != null) {
			mSurfaceView.startRecording();
		}
	}

	public void stopRecording() {
		if (mSurfaceView != null) {
			mSurfaceView.stopRecording();
		}
	}

	/**
	 * Stops the snapshot timer before the camera is released, so no scheduled takePicture reaches
	 * a destroyed camera.
	 */
	public void stopAndDestory() {
		if (mSurfaceView == null) return;

		stopPhotoTimer();
		mSurfaceView.destoryCamera();
	}

	public void startPreview() {
		if(mSurfaceView != null) {
			mSurfaceView.startPreview();
		}
	}

	public boolean isRecording() {
		if(mSurfaceView == null) {
            return false;
		}

		return mSurfaceView.isRecording();
	}

	/**
	 * With a surface, it restarts a running recording or starts a stopped one. Without a surface,
	 * it rebuilds the window or only re-adds the surface, and leaves a recording request for
	 * surfaceCreated to carry out.
	 */
	public void restartRecording() {
		if(mSurfaceView != null) {
			if (isRecording()) {
				mSurfaceView.restartRecording();
				
			} else {
				startRecording();
			}
		} else {
			if (getDefaultWindow() == null) {
				createScreen();
			} else {
				addSurfaceView();
			}
			requestRecorderStatus = new RecorderStatus(true, false);
		}
	}
	
	public void forceRestartRecording() {
		if(mSurfaceView != null) {
			mSurfaceView.forceRestartRecording();
		}
	}
	
	private int currentRecordingTime;

	/**
	 * Runs once a second on a scheduler thread. It reads the elapsed time from MainWindow and
	 * compares it with the configured interval. For example, with an interval of 60, a reading of
	 * 60 stops the clock and asks the main thread to restart recording, while 59 only refreshes
	 * the display through runTimer.
	 */
	private Runnable recordingTimeRunner = new Runnable() {
		public void run() {
			if(isRecording() && isEnableTimer) {
				try {
					recordingTotalTimeSeconds++;
                    
                    int availVideoInterval = RecordPreferences.getRecordInterval(getApplicationContext());

					currentRecordingTime = mMainWindow.getRecordingTime();
					if(currentRecordingTime >= availVideoInterval) {
						// The clock is disabled and cancelled before the restart is posted, so
						// later ticks cannot post a second RESTART_RECORDING for the same segment.
						isEnableTimer = false;
						recordingTimeScheduleHandle.cancel(true);
						mainHandler.sendEmptyMessage(RESTART_RECORDING);
					} else {
						runTimer(availVideoInterval);
					}
				} catch (Exception e) { 
					logger.e("recordingTimeRunner-->" + (e.getMessage() == null ? "" : e.getMessage()));
				}
			}
		}
	};

	/**
	 * The first tick comes one second after the start, then one second after each run finishes.
	 */
	private void startRecordingTimer() {
		currentRecordingTime = 0;
		recordingTimeScheduleHandle = recordingTimeScheduler.scheduleWithFixedDelay(recordingTimeRunner, 1L, 1L, TimeUnit.SECONDS);
		recordingCount++;
	}
	
	/**
	 * True only when the activity is stopped and no Recorder task exists. launchAdActivity passes
	 * it to the ad screen.
	 */
	private boolean isBackground() {
		return !isForeground() && !IntentHandler.isExistTask(getApplicationContext(), Recorder.class.getCanonicalName());
	}
	
	/**
	 * Per-second work. It first checks battery optimization, which may kill the service and skip
	 * the rest. With the screen on, it updates the on-screen time and possibly the notification.
	 * It then decides whether to refresh storage status and notifies the widget.
	 */
	private void runTimer(int availVideoInterval) throws Exception {
		if (checkIgnoringBatteryOptimizations(true) == false) return;

		boolean isScreenOn = AndroidUtil.isScreenOn(getApplicationContext());
		if(isScreenOn) {
			String displayTimeValue = Util.calTime(currentRecordingTime);

			updateRecordingTime(displayTimeValue);

			// In hidden or floating mode the notification carries the live time every second. In
			// full-screen mode, or when the preference is off or the screen is off, it is only
			// refreshed at second 1 of each segment.
			if (RecordPreferences.isShowRecordingTimeInStatusbar(getApplicationContext())) {
                if (mWindowMode ==  WINDOW_HIDE_SCREEN) {
					showNotification(currentRecordingTime, displayTimeValue);
				} else if (mWindowMode ==  WINDOW_FLOATING_SCREEN) {
					showNotification(currentRecordingTime, displayTimeValue);
				} else {
					if (currentRecordingTime == 1) {
						showNotification(1, null);
					}
				}
			} else {
				if (currentRecordingTime == 1) {
					showNotification(1, null);
				}
			}
		} else {
			if (currentRecordingTime == 1) {
				showNotification(1, null);
			}
		}

		if (isAvailableCheckMemory(availVideoInterval, currentRecordingTime)) {
			// A new storage reading is requested only when no earlier result is saved.
			executeMemoryStatusTask(mSavedMemoryVo != null ? false : true);
		}

		if(isScreenOn && AndroidUtil.isAppWidgetInstalled(getApplicationContext())) {
			sendToWidgetService(isRecording(), currentRecordingTime);
		}
	}

	/**
	 * Allows a storage check only away from the segment's first and last 10 seconds, and only on
	 * multiples of diviTime. diviTime is 10 by default, 2 or 3 when the last check failed with low
	 * values, and 20 when the last value was above 1.0. For example, interval 60 and time 20 with
	 * no saved result gives 40 > 10, 20 > 10 and 20 % 10 == 0, so the check runs.
	 */
	private boolean isAvailableCheckMemory(int availVideoInterval, int currentRecordingTime) {
		int diviTime = 10;

		if (mSavedMemoryVo != null) {
			if (mSavedMemoryVo.isExistError()) {
				if (mSavedMemoryVo.getAvailableMemory() < 0.35) {
					diviTime = 2;
				} else if (mSavedMemoryVo.getAvailableMemory() < 0.7) {
					diviTime = 3;
				}
			} else {
				if (mSavedMemoryVo.getAvailableMemory() > 1.0) {
					diviTime = 20;
				}
			}
		}

		return (availVideoInterval - currentRecordingTime) > 10
				&& currentRecordingTime > 10
				&& (currentRecordingTime % diviTime) == 0;
	}

	private void gpsTest() {
		receiveLocation(GpsData.getTestGpsData());
	}

	/**
	 * Posts the text to the main thread, because this is called from the scheduler thread. Nothing
	 * is posted while the window is hidden.
	 */
	private void updateRecordingTime(String displayTimeValue) {
		if(!isHideWindow()) {
			Message message = new Message();
			message.what = UPDATE_RECORDING_TIME;
			message.obj = displayTimeValue;

			mainHandler.sendMessage(message);
		}
	}
	
	/**
	 * Cancels the clock and resets the shown time to zero, so the display does not keep the last
	 * segment's time.
	 */
	public void stopRecordingTimer() {
		if(recordingTimeScheduleHandle != null) {
			recordingTimeScheduleHandle.cancel(true);
		}

		currentRecordingTime = 0;
		updateRecordingTime(Util.calTime(currentRecordingTime));
	}

	/**
	 * Clears the stored capture flag and refreshes the notification only if capture was on. It
	 * then cancels the schedule and tells MainWindow. It is safe to call when nothing is running.
	 */
	public void stopPhotoTimer() {
		if(isCapturePhotoStarted()) {
			setCapturePhotoStarted(false);
			showNotification(0, null);
		}
		if (photoTimeScheduleHandle != null) {
			photoTimeScheduleHandle.cancel(true);
			photoTimeScheduleHandle = null;
		}
		if (mMainWindow != null) {
			mMainWindow.onStopPhotoCapture();
		}
	}
	

	/**
	 * Runs on a scheduler thread. An exception is logged so that the fixed-delay schedule keeps
	 * firing.
	 */
	private Runnable photoTimeRunner = new Runnable() {
		@Override
		public void run() {
			try {
				mSurfaceView.takePicture();
			} catch(Exception e) {
				logger.e("recordingTimeRunner-->" + (e.getMessage() == null ? "" : e.getMessage()));
			}
		}
	};

	/**
	 * Stops any earlier schedule first, so only one snapshot timer exists. The first picture comes
	 * after one second and the next after each configured interval. The interval must be positive,
	 * because the executor rejects a zero or negative delay.
	 */
	private void startPhotoTimer(boolean isManualStarted) {
		stopPhotoTimer();

        int snapshotInterval = RecordPreferences.getSnapshotIntervalValue(getApplicationContext());

		photoTimeScheduleHandle = recordingTimeScheduler.scheduleWithFixedDelay(
                photoTimeRunner, 1L, snapshotInterval, TimeUnit.SECONDS);
		setCapturePhotoStarted(true);
		showNotification(0, null);
		
		if (mMainWindow != null) {
			mMainWindow.onStartPhotoCapture();
		}
	}

	/**
	 * The capture state lives in AutoBoyPreference rather than in a field. Every read and write in
	 * this class goes through it.
	 */
	protected boolean isCapturePhotoStarted() {
		return AutoBoyPreference.isPhotoCaptureStarted(getApplicationContext());
	}
	
	private void setCapturePhotoStarted(boolean newValue) {
		AutoBoyPreference.setPhotoCaptureStarted(getApplicationContext(), newValue);
		if (mMainWindow != null) {
			mMainWindow.setVisiblePhotoStatusIcon(newValue ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Runs whenever recording actually starts. It clears the retry count even when finishing. It
	 * then drops the saved storage result so the first check refreshes it, re-enables the clock,
	 * starts it and schedules the multitask launch.
	 */
	private void onChangedStatusStarted() {
		retryCountAfterOnError = 0;

		if (isFinishing()) return;
		
		mSavedMemoryVo = null;
		isEnableTimer = true;
		startRecordingTimer();
		
		requestMultitaskApp();
	}

	public void occurAccident() {
		if(mMainWindow != null) {
			mMainWindow.startEmergencyMode();
		}
	}

	/**
	 * Stops capture and recording, then offers two choices. Retry restarts recording and, if
	 * snapshots were running, the snapshot timer. Exit shuts the service down.
	 */
	private void showStartRecordingErrorDialog(final int errorType, String message) {
		
		// The capture state must be read before stopPhotoTimer clears it, or the retry could not
		// restore snapshots.
		final boolean isSnapShotEnabled = isCapturePhotoStarted();
		
		stopPhotoTimer();
		mSurfaceView.stopRecordingSafeMode();
		
		String title = AndroidUtil.getString(getApplicationContext(), R.string.app_name);
		String okayButtonTitle = AndroidUtil.getString(getApplicationContext(), R.string.retry);
		String cancelButtonTitle = AndroidUtil.getString(getApplicationContext(), R.string.text_exit);
		
		Runnable okayRunnable = new Runnable() {
			@Override
			public void run() {
				startRecording();
				if (isSnapShotEnabled) {
					startPhotoTimer(false);
				}
			}
		};
		
		Runnable canceRunnable = new Runnable() {
			@Override
			public void run() {
				mSurfaceView.stopRecordingSafeMode();
				killAutoboy();
			}
		};
		
		mDialogWindow.showAlertDialog(title, message, okayButtonTitle, okayRunnable, cancelButtonTitle, canceRunnable);
	}
	
	/**
	 * Both choices end the process. Retry first broadcasts the restart action so the recorder can
	 * be started again. Exit kills without broadcasting.
	 */
	private void showPreviewErrorDialog(int resultCode, String message) {
		
		mSurfaceView.stopRecordingSafeMode();

		String title = AndroidUtil.getString(getApplicationContext(), R.string.app_name);
		String okayButtonTitle = AndroidUtil.getString(getApplicationContext(), R.string.retry);
		String cancelButtonTitle = AndroidUtil.getString(getApplicationContext(), R.string.text_exit);

		Runnable okayRunnable = new Runnable() {
			@Override
			public void run() {
				mSurfaceView.stopRecordingSafeMode();
				killAutoboy();

				Intent intent = new Intent("com.zalravo.blackbox.recode.restart.manager");
				sendBroadcast(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		};

		Runnable canceRunnable = new Runnable() {
			@Override
			public void run() {
				mSurfaceView.stopRecordingSafeMode();
				killAutoboy();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		};
		
		mDialogWindow.showAlertDialog(title, message, okayButtonTitle, okayRunnable, cancelButtonTitle, canceRunnable);
	}
	
	/**
	 * Retry only restarts the camera preview and does not resume recording. Exit shuts the service
	 * down.
	 */
	private void showCameraErrorDialog(int resultCode, String message) {
		
		mSurfaceView.stopRecordingSafeMode();
		
		String title = AndroidUtil.getString(getApplicationContext(), R.string.app_name);
		String okayButtonTitle = AndroidUtil.getString(getApplicationContext(), R.string.retry);
		String cancelButtonTitle = AndroidUtil.getString(getApplicationContext(), R.string.text_exit);
		
		Runnable okayRunnable = new Runnable() {
			@Override
			public void run() {
				startPreview();
			}
		};
		
		Runnable canceRunnable = new Runnable() {
			@Override
			public void run() {
				mSurfaceView.stopRecordingSafeMode();
				killAutoboy();
			}
		};
		
		mDialogWindow.showAlertDialog(title, message, okayButtonTitle, okayRunnable, cancelButtonTitle, canceRunnable);
	}

	/**
	 * Requires previewActionListener to be set, because it is called without a null check after
	 * MainWindow leaves emergency mode.
	 */
	public void stopAccident() {
		if (isFinishing()) return;
		
		if(mMainWindow != null) {
			mMainWindow.stopEmergencyMode();
		}
		previewActionListener.emergencyComplete();
	}

	/**
	 * Receives every camera and recording event from JSurfaceView and turns it into timer, window,
	 * notification and dialog actions of this service.
	 */
	private JSurfaceView.RecordingActionListener recordingCallbackListener = new JSurfaceView.RecordingActionListener() {
		@Override
		public boolean isProcessDied() {
			return true;
		}
		
		// Ties the start location to the new record key, starts the clock and the subclass hook,
		// then schedules the Pro version check after 5 s and the battery check after 10 s.
		@Override
		public void onStart() {
			long savedRecordKey = mSurfaceView.getRecordKey();
			mMainWindow.insertStartRecordingLocation(savedRecordKey);
			mMainWindow.onRecordingStarted();

			onChangedStatusStarted();
			onRecordingStarted();
			
			mainHandler.sendEmptyMessageDelayed(CHECK_PRO_VERSION, 5000L);
			mainHandler.sendEmptyMessageDelayed(CHECK_BATTERY_OPTIMIZED, 10000L);
		}

		@Override
		public void onPreviewSuccess() {
		}
		
		@Override
		public void onPreStop() {
			stopRecordingTimer();
		}

		@Override
		public void onStop() {
			mMainWindow.onRecordingStoped();

			sendToWidgetService(false, currentRecordingTime);
			onRecordingStoped();

			isFirebaseLogStarted = false;
		}

		@Override
		public void onStopComplete(boolean isRestartMode, boolean isStartPreviewMode) {
			if(isKillMode) {
				killProcess();
			} else {
				if (isExitMode) {
					AndroidUtil.stopSelf(RecorderPreview.this);
				} else {
					showNotification(0, null);
					
					if (isRestartMode) {
						startRecording();
					} else if (!isFinishMode && !isHideWindow() && mSurfaceView != null && !mSurfaceView.isPreviewRunning()) {
						startPreview();
					}
				}
			}
		}

		@Override
		public void onError(int errorType, boolean isRecording, Exception ex) {
			
			if (isFinishing()) return;
			
			// 3: recording start failed
			if(errorType == 3) {
				// The first two start failures are retried in place, each time keeping the
				// snapshot state. After that, the retry dialog is shown.
				if (recordingRetryCount < 2) {
					recordingRetryCount++;
					boolean isSnapShotEnabled = isCapturePhotoStarted();
					mSurfaceView.stopRecordingSafeMode();
					stopPhotoTimer();
					startRecording();
					if (isSnapShotEnabled) {
						startPhotoTimer(false);
					}
					// If the retry did not leave a recording running, a toast reports the failure
					// without stopping the service.
					if (!isRecording()) {
						((GlobalApplication) getApplicationContext()).showToast(
								AndroidUtil.getString(getApplicationContext(), R.string.error_mediarecord_start_fail), Toast.LENGTH_LONG);
					}
				} else {
					showStartRecordingErrorDialog(errorType, AndroidUtil.getString(getApplicationContext(), R.string.error_mediarecord_start_fail));
				}
				
			// 2: preview failed
			} else if(errorType == 2) {
				showPreviewErrorDialog(errorType, AndroidUtil.getString(getApplicationContext(), R.string.error_preview_fail));
				
			// 0: camera open failed
			} else if(errorType == 0) {
				showCameraErrorDialog(errorType, AndroidUtil.getString(getApplicationContext(), R.string.error_open_camera_fail_message));

			// 4: camera release failed
			} else if(errorType == 4) {
				((GlobalApplication) getApplicationContext()).showToast(
						AndroidUtil.getString(getApplicationContext(), R.string.error_exit_camera_fail_message), Toast.LENGTH_LONG);

			// 8: restart recording after a stop
			} else if(errorType == 8) {

				stopRecording();
				// startRecordingDelay replaces any earlier delayed start, so repeated errors
				// schedule only one new start.
				startRecordingDelay(5000L);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			
			if (isFinishing()) return;
			
			if (requestRecorderStatus != null) {
				
				showNotification(0, null);
				
				mSurfaceView.postDelayed(new Runnable() {
					public void run() {
						if (requestRecorderStatus != null) {
							if (requestRecorderStatus.isRecordingStarted()) {
								startRecording();
							}
							if (requestRecorderStatus.isCaptureStarted()) {
								startPhotoTimer(false);
							}
							requestRecorderStatus = null;
						}
					}
				}, 100);
			}
			previewActionListener.onSurfaceCreated();
			showNotification(1, null);

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		@Override
		public int getCurrentMovieType() {
			if (previewActionListener != null) {
				return previewActionListener.getCurrentMode();
			}
			return 1;
		}

		@Override
		public long getRecordingTime() {
			return currentRecordingTime;
		}

		@Override
		public void onOpenCamera() {
			if (mMainWindow != null) {
				int maxValue = mSurfaceView.getMaxZoom();
				if (maxValue > 0) {
					mMainWindow.initializeZoom(maxValue);
				}
			}
			previewActionListener.onCameraOpened();
		}

		@Override
		public void resetRecordingTime() {
			currentRecordingTime = 0;
		}

		@Override
		public void savePhotoData(byte[] data, int width, int height, int captureOrientation, boolean isSave, int originPhotoType) {
			if (data == null || data.length <= 0) {
				((GlobalApplication) getApplicationContext()).showToast(AndroidUtil.getString(getApplicationContext(), R.string.take_picture_fail), Toast.LENGTH_LONG);
				return;
			}
			
			long recordKey = 0L;
			if (isRecording()) {
				recordKey = mSurfaceView.getRecordKey();
			}

			SnapShotTask snapShotTask = new SnapShotTask(
					getApplicationContext(), data, width, height, captureOrientation, recordKey, snapshotPreviewCallback, isSave, originPhotoType);
			snapShotTask.execute(mMainWindow.getGpsData());
		}

		@Override
		public void onSnapshotFailed() {
			if (isFinishing()) return;
			
			mainHandler.sendEmptyMessage(PHOTO_CAPTURE_FAILED);
		}

		@Override
		public void onSnapshotSuccess() {
			if (mMainWindow != null) {
				mMainWindow.onTakePicture(1);
			}
		}

		@Override
		public void onSnapshotNotSupported() {
			stopPhotoTimer();
			((GlobalApplication) getApplicationContext()).showToast(AndroidUtil.getString(getBaseContext(),
					R.string.message_snapshot_not_support), Toast.LENGTH_LONG);
		}

		@Override
		public GpsData getGpsData() {
			if (mMainWindow != null) {
				return mMainWindow.getGpsData();
			}
			return null;
		}

		@Override
		public boolean isBackgroundMode() {
			return mMainWindow != null ? mMainWindow.getWindowMode() != WINDOW_FULL_SCREEN : false;
		}

		@Override
		public boolean isCallMode() {
			return false;
		}

		@Override
		public void onChangeOrientationSetting() {
			AutoBoyPreference.isAvailableVideoRotation(getApplicationContext());
		}

		@Override
		public void onChangeZoomSetting() {
			
		}

		@Override
		public DialogWindow getDialogWindow() {
			return mDialogWindow;
		}

		@Override
		public void stopService() {
			killAutoboy();
		}

		@Override
		public boolean isWindowShown() {
			return !isHideWindow();
		}

		@Override
		public void onSaveFileStarted() {
			
		}

		@Override
		public void onSaveFileComplete(MovieData movieData) {
			if (movieData != null && movieData.getIsSave() == 1) {
				Common.toastGlobal(getApplicationContext(), AndroidUtil.getString(getApplicationContext(), R.string.message_archive_success), Toast.LENGTH_LONG);
			}
		}

		@Override
		public void onSaveVideoFileComplete(MovieData movieData) {
			if (mMainWindow != null) {
                mMainWindow.onVideoFileAdded(movieData);
            }

            startUploadService(movieData);
		}

		@Override
		public void setForceStartMode(boolean isValue) {
			
		}

		@Override
		public boolean isDialogShown() {
			return mDialogWindow != null ? mDialogWindow.isDialogShown() : false;
		}

		@Override
		public void onCameraError(int errorType) {
			
			if (isFinishing()) return;
			
			if (mSurfaceView != null) {
				if(errorType == 0 || errorType == 100) {
					mainHandler.sendEmptyMessageDelayed(RESTART_ONERROR, 1L * 1000L);
				}
			}
		}

		@Override
		public void onNoSpaceError() {
		}

		@Override
		public void onNoSpaceNotice() {
		}
	};
	
	/**
	 * Announces each saved picture with the NEW_PICTURE broadcast and shows its thumbnail in
	 * MainWindow.
	 */
	private SnapShotTask.SnapshotPreviewCallback snapshotPreviewCallback = new SnapShotTask.SnapshotPreviewCallback() {
		@Override
		public void loadThumbnailComplete(PhotoData photoData) {
			if (photoData != null) {
				sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", photoData.getUri()));
				
				if (mMainWindow != null) {
					mMainWindow.setLastPictureThumb(photoData, photoData.getData(), photoData.getOrientation(), photoData.getUri(), photoData.getSavetime());
				}
			}
		}
	};
	
	public JSurfaceView getSurfaceView() {
		return mSurfaceView;
	}
	
	public View getContainer() {
		if(mMainWindow != null) {
			return mMainWindow.getContainer();
		}
		return null;
	}
	
	public abstract void onRecordingStarted();
	public abstract void onRecordingStoped();
	
	/**
	 * Gates recordingTimeRunner. onChangedStatusStarted sets it, and the runner clears it when the
	 * interval is reached.
	 */
	private boolean isEnableTimer;
	
	public PreviewActionListener getPreviewActionListener() {
		return previewActionListener;
	}

	public void setPreviewActionListener(PreviewActionListener previewActionListener) {
		this.previewActionListener = previewActionListener;
	}

	/**
	 * Floating window scales stored under PREF_FLOATING_VIEW_SCALE. SMALL is the default read
	 * value.
	 */
	public static final int SIZE_SMALL = 1;
	public static final int SIZE_REGULAR = 2;
	public static final int SIZE_MIDEUM = 3;
	public static final int SIZE_LARGE = 4;
	public static final int SIZE_MAXIMIZE = 5;
	
	/**
	 * removeHandler clears only these codes. STOP_AND_GO is not listed and stays queued.
	 */
	private final int[] handlerList = new int[] {
			SHOW_OVERLAY,
			UPDATE_RECORDING_TIME,
			CHECK_PRO_VERSION,
			ORIENTATION_CHANGED,
			CHECK_BATTERY_OPTIMIZED,
			SHOW_WINDOW,
			RETRY_AFTER_ONERROR,
			RESTART_RECORDING,
			UPDATE_LOCATION,
			PHOTO_CAPTURE_FAILED,
			LAUNCH_MULTITASK_APP,
			RESTART_ONERROR,
			109,
	};
	
	/**
	 * Checks each listed code and removes any queued messages for it.
	 */
	private void removeHandler() {
		for (int message : handlerList) {
			if (mainHandler.hasMessages(message)) {
				mainHandler.removeMessages(message);
			}			
		}
	}
	
	/**
	 * Created with the default constructor, so it runs on the looper of the thread that built the
	 * service. Every scheduler thread and callback routes work through it.
	 */
	private Handler mainHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_OVERLAY:
				if (mMainWindow != null) {
					mMainWindow.showOverlay();
				}
				break;
			case UPDATE_RECORDING_TIME:
				if (mMainWindow != null) {
					String displayTime = String.valueOf(msg.obj);
					if (displayTime == null) return;
					
					mMainWindow.setRecordingTime(displayTime);
				}
				break;
				
			case STOP_AND_GO:
				stopAndGo();
				break;
				
			case CHECK_PRO_VERSION:
				if (isOldProVersion()) {
					stopPhotoTimer();
					stopRecording();
				}
				break;
			case ORIENTATION_CHANGED:
				sendOrientationChangedMessage(true);
				break;
			case RESTART_RECORDING:
				restartRecording();
				break;
			case SHOW_WINDOW:
				if (msg.arg1 == 1000) {
					showWindow(true);
				} else {
					showWindow(false);
				}
				break;
			case UPDATE_LOCATION:
				GpsData gpsData = (GpsData) msg.obj;
				if (mMainWindow != null) {
					mMainWindow.updateLocation(gpsData);
				}
				break;
			// Reads the capture and recording state before the safe stop changes it. It then
			// counts a snapshot error and stops capture if it was on, and restarts either
			// recording or the preview, whichever matches the earlier state.
			case RESTART_ONERROR:
				boolean isCaptureStarted = isCapturePhotoStarted();
				boolean wasRecording = isRecording();
                mSurfaceView.stopRecordingSafeMode();
                if (isCaptureStarted) {
                	int checkCount = AutoBoyPreference.getSnapshotErrorCount(getApplicationContext()) + 1;
                	
					AutoBoyPreference.setSnapshotErrorCount(getApplicationContext(), checkCount);
                	stopPhotoTimer();
				}

                if (wasRecording) {
                	startRecording();
				} else {
					startPreview();
                }
                
				// The toast is shown only if the preview actually came back after the reload.
				if (mSurfaceView.isPreviewRunning()) {
					((GlobalApplication) getApplicationContext()).showToast(AndroidUtil.getString(getApplicationContext(), R.string.message_camera_error_after_reload), Toast.LENGTH_SHORT);
				}
				break;
			case PHOTO_CAPTURE_FAILED:
				onSnapShotFailed();
				break;
			case LAUNCH_MULTITASK_APP:
				startBackgroundMultitaskApp();
				break;
				
			case CHECK_BATTERY_OPTIMIZED:
				checkIgnoringBatteryOptimizations(true);
				break;
			case RETRY_AFTER_ONERROR:
				// Retries only while a recording is running, and at most
				// MAX_RETRY_COUNT_AFTER_ONERROR times between successful starts.
				if((retryCountAfterOnError < MAX_RETRY_COUNT_AFTER_ONERROR) && isRecording()) {
					retryCountAfterOnError++;

					mSurfaceView.stopRecordingSafeMode();
					startRecording();
				}
				break;
			// delayed start requested by startRecordingDelay
			case 109:
				startRecording();
				break;
			}
		}
	};
	
	/**
	 * MainWindow gets result code 3 for a failed picture (onSnapshotSuccess passes 1). The
	 * snapshot timer is stopped so the failure does not repeat every interval.
	 */
	private void onSnapShotFailed() {
		if (mMainWindow != null) {
			mMainWindow.onTakePicture(3);
		}
		((GlobalApplication) getApplicationContext()).showToast(AndroidUtil.getString(getApplicationContext(), R.string.take_picture_fail), Toast.LENGTH_LONG);
		stopPhotoTimer();
	}

	/**
	 * Locations may arrive from any thread, so they are posted to the handler before MainWindow is
	 * updated.
	 */
	protected void receiveLocation(GpsData gpsData) {
		Message message = new Message();
		message.what = UPDATE_LOCATION;
		message.obj = gpsData;

		mainHandler.sendMessage(message);
	}
	
	/**
	 * Implemented by the hosting activity side. isClientFinishing must be answerable at any time,
	 * because isFinishing calls it without a null check.
	 */
	public interface PreviewActionListener {
		void showRecorderActivity(boolean isForceRecording, boolean isCapturePhotoStarted);
		
		void onChangeFullScreenMode();
		
		void showDirChooser(String message);
		
		void onCameraOpened();

		void onSurfaceCreated();

		void onChangeMemoryStatus();

		void onChangeSpeedUnit();

		void setFirebaseLogStarted(boolean isStarted);

		void emergencyComplete();

		boolean isUserLeaveHint();

		int getCurrentMode();

		boolean isFullScreenWindow();

		boolean isClientAlive();
		
		boolean isClientFinishing();
	}

	@Override
	public int getAppIcon() {
        return android.R.drawable.ic_menu_more;
	}

	@Override
	public String getAppName() {
		return "SimpleWindow";
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		createMainWindow(frame);
	}
	
	@Override
	public int getFlags(int id) {
        // Adds dragging by the body, a window that never takes focus, and edge limits to the
        // library's default flags.
        if (RecordPreferences.isPowerMode(getApplicationContext())) {
			return super.getFlags(id)
                    | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                    | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
                    | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
		} else {
			return super.getFlags(id)
                    | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                    | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
                    | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
		}
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// Returns null because the persistent notification is built by NotificationCenter in
		// showNotification instead.
		return null;
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return null;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void startBackground(int id) {
		// Asks for recording only; capture is not requested.
		createScreen(new RecorderStatus(true, false));
	}
	
	@Override
	public void visible(int id) {
		showWindow(false);
		showNotification(0, null);
	}

	@Override
	public void hideWindow(int id) {
		hideWindow();
		showNotification(0, null);
	}
	
	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		return getWindowParams(id);
	}

	@Override
	public boolean isPortraitMode() {
		return RecordPreferences.isPortraitMode(getApplicationContext());
	}

	@Override
	public void onWindowPositionChanged(int x, int y) {
        savePreviewPosition(x, y);
    }

	@Override
	public int getThreshold() {
		return ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
		return false;
	}

	@Override
	public boolean isHideWindow() {
		Window defaultWindow = getDefaultWindow();
		if (defaultWindow != null) {
			return defaultWindow.isHideWindow();
		}
		
		return false;
	}
	
	@Override
	public boolean isFloatingWindow() {
		Window defaultWindow = getDefaultWindow();
		if (defaultWindow != null) {
			return defaultWindow.isFloatingWindow();
		}
		
		return false;
	}

	@Override
	public Animation getShowAnimation(int id) {
		// Windows that already exist slide in from the left; new ones use the library's default
		// animation.
		if (isExistingId(id)) {
            return AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		} else {
			return super.getShowAnimation(id);
		}
	}
	
	@Override
	public Animation getHideAnimation(int id) {
	    return AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
	}

	@Override
	public  synchronized void toggleRecordingAction(int id) {
		// 2: emergency mode
		if (currentMode == 2) {
			restartRecording();
    	} else {
    		if (isRecording()) {
    			stopRecording();
        	} else {
				startRecording();
        	}
    	}
	}
	
	@Override
	public void onClickResize(int id, Window window, View view, MotionEvent event) {
	}

	@Override
	public void onStandbyWindow(int id) {
	}

	@Override
	public  synchronized void stopRecordingAction(int id) {
		stopRecording();
	}

	@Override
	public void togglePhotoAction(int id) {
		// The stored capture flag decides whether this call stops or starts the timer.
		if (isCapturePhotoStarted()) {
			stopPhotoTimer();
		} else {
			startPhotoTimer(true);
		}
	}

	protected abstract void killProcess();
	
    @Override
    public void goHome() {
    	// Without a host listener nothing happens, not even hiding.
    	if (previewActionListener != null) {
    		hideWindow(PREVIEW_WINDOW_ID);
    		previewActionListener.showRecorderActivity(isRecording(), isCapturePhotoStarted());
    	}
    }
    
    @Override
	public void killAutoboy() {
    	if (previewActionListener != null && previewActionListener.isClientAlive()) {
    		exitRecording();
    		killProcess();
		} else {
			AndroidUtil.stopSelf(RecorderPreview.this);
		}
	}
	
	@Override
	public void onTouchDown(int id, Window window, View view, MotionEvent event) {
        if (mMainWindow != null) {
			mMainWindow.onTouchDown();
		}
    }

	@Override
	public void onLongClick(int id, Window window, View view, MotionEvent event) {
        mMainWindow.getFloatingView().showContextMenu(view);
	}
	
	private boolean isExistDefaultWindow() {
		return getDefaultWindow() != null;
	}
	
	public void restoreRecording() {
        // Acts only during a recording. It marks the segment with isSave 1 and then restarts the
        // recording.
        if (isRecording()) {
            mSurfaceView.setIsSave(1);
            mSurfaceView.restartRecording();
        }
    }
	
	public boolean isForeground() {
		// Simply the inverse of isActivityStop, which onResumeActivity and onStopActivity
		// maintain.
		return !isActivityStop;
	}
	
	/**
	 * The window is hidden first, then snapshot and recording are stopped, and finally the surface
	 * is released.
	 */
	protected void exitRecording() {
		hideWindow();
		
        stopPhotoTimer();
        stopRecording();

        destroyPreview();
    }
	
	public void onChangeSpeedUnit() {
		if (mMainWindow != null) {
			mMainWindow.resetSpeedUnit();
		}
	}
	
	public void onChangeMemoryStatus() {
		startMemoryStatusTask();
	}
	
	/**
	 * The task currently running and the last result its callback delivered. The saved result
	 * drives isAvailableCheckMemory and the refresh choice in runTimer.
	 */
	private MemoryStatusTask mMemoryStatusTask;
	private MemoryVo mSavedMemoryVo;
	
	private void stopMemoryStatusTask() {
		if (mMemoryStatusTask != null) {
			mMemoryStatusTask.stop();
		}
	}
	
	private void startMemoryStatusTask() {
		executeMemoryStatusTask(false);
	}

	/**
	 * Stops any earlier task first, so at most one storage check runs at a time.
	 */
	private void executeMemoryStatusTask(boolean isRefreshMemory) {
		stopMemoryStatusTask();

		mMemoryStatusTask = new MemoryStatusTask(this, memoryStatusCallback, isRefreshMemory);
		mMemoryStatusTask.execute();
	}
	
	/**
	 * Error results are only logged. For good results, MainWindow is refreshed and, during
	 * recording, the available value is compared with two limits. Below 0.1 the recording stops
	 * and a low-space alert appears; below 0.7 the surface's stopAndRemoveFile is called. For
	 * example, 0.5 takes the second branch.
	 */
	private MemoryStatusTask.MemoryStatusCallback memoryStatusCallback = new MemoryStatusTask.MemoryStatusCallback() {
		@Override
		public void onSuccess(MemoryVo memoryVo) {
			if (memoryVo != null) {
				if (memoryVo.isExistError()) {
					logger.e("check memory status error...");
				} else {
					if (mMainWindow != null) {
						mMainWindow.refreshMemoryStatus(memoryVo);
					}
					if (isRecording()) {
						if (memoryVo.getAvailableMemory() < 0.1) {
							logger.e("check memory status fail...memoryVo.getAvailableMemory() < YoutubeConstants.LIMIT_ALERT_MIN_MEMORY");
							stopRecording();
							showLowMemoryAlert();
						} else if (memoryVo.getAvailableMemory() < 0.7) {
							mSurfaceView.stopAndRemoveFile();
							logger.e("check memory status fail...memoryVo.getAvailableMemory() < YoutubeConstants.LIMIT_MEMORY");
						} else {
							logger.e("check memory status ok...");
						}
					}
				}
			}
			// Every result is stored, including null and error results, so the next interval
			// choice sees the latest outcome.
			mSavedMemoryVo = memoryVo;
		}

		@Override
		public void onFail() {
			logger.e("check memory status failed...");
		}
	};
	
	/**
	 * Posted two seconds after the activity finishes. It shows the floating window only if the
	 * floating view is enabled, the app is still not in front and the camera is still busy.
	 */
	private Runnable stopMainActivityRunnable = new Runnable() {
        @Override
		public void run() {
            boolean isAppForeground = isAppForeground();
            if(RecordPreferences.isShowFloatingView(getApplicationContext())
                    && !isAppForeground
                    && isCameraBusy()) {
                showWindow(true);
            }
        }
	};
	
	/**
	 * Actions requested by the controls inside MainWindow, mapped onto this service's methods.
	 */
	private MainWindow.MainWindowCallbackListener mainWindowCallbackListener = new MainWindow.MainWindowCallbackListener() {
		@Override
		public void stopVideoRecording() {
			stopRecording();
		}

		@Override
		public void onScreenOrientationChanged() {
			transformWindow(true);
		}

		@Override
		public boolean isVideoRecording() {
			return isRecording();
		}

		@Override
		public int getCurrentRecordingTime() {
			return currentRecordingTime;
		}

		@Override
		public void toggleSnapshot() {
			togglePhotoAction(PREVIEW_WINDOW_ID);
		}

		@Override
		public void restartEmergencyRecording() {
			restartRecording();
		}

		@Override
		public void hideFloatingView() {
			hideWindow(PREVIEW_WINDOW_ID);
		}

		@Override
		public void switchCamera() {
			if (mSurfaceView != null) {
				mSurfaceView.switchCamera();
			}
		}

		@Override
		public boolean isAppForegroundStatus() {
			return isAppForeground();
		}

		@Override
		public void changeScale() {
			onScaleUp();
		}

		@Override
		public void destoryWindow() {
			killAutoboy();
		}

		@Override
		public NotificationCenter getNotificationCenter() {
			return notificationCenter;
		}

		@Override
		public boolean isActivityStop() {
			return isActivityStop;
		}

		@Override
		public void takePicture() {
			if (mMainWindow != null && isCapturePhotoStarted() == false) {
				mSurfaceView.takePicture();
			}
		}

		@Override
		public boolean isEmergencyMode() {
			return currentMode == 2;
		}

		@Override
		public Intent getLastBatteryLevel() {
			return lastBatteryLevel;
		}

		@Override
		public void reloadDisplay() {
			addSurfaceView();
		}

		@Override
		public MemoryVo getMemoryStatusInfo() {
			return mSavedMemoryVo;
		}

		@Override
		public void startBackgroundRecording() {
			forceBackgroundRecording();
		}

		@Override
		public void onThemeChanged() {
			transformWindow(false);
		}

		@Override
		public void setVideoType(int movieType) {
			// Changing the video type forces a recording restart so the new type takes effect.
			if (mSurfaceView != null) {
				mSurfaceView.setVideoType(movieType);
				forceRestartRecording();
			}
		}

		@Override
		public boolean isWindowShown() {
			return !isHideWindow();
		}

		@Override
		public boolean isFloatingShown() {
			return isFloatingWindow();
		}

		@Override
		public void showDirChooser(String folderPath) {
			previewActionListener.showDirChooser(folderPath);
		}

		@Override
		public void launchRecorderActivity() {
			goHome();
		}

		@Override
		public boolean isPaidBackgroundRecording() {
			return isPaidBackgroundRecording;
		}

		@Override
		public DialogWindow getDialogWindow() {
			return mDialogWindow;
		}

        @Override
        public void saveRestartRecording() {
            restoreRecording();
        }

		@Override
		public void forceStopEmergencyRecording() {
			stopAccident();
		}

		@Override
		public void startRefreshMemoryStatus() {
			startMemoryStatusTask();
		}

		@Override
		public boolean isPhotoRecording() {
			return isCapturePhotoStarted();
		}

		@Override
		public void toggleRecording() {
			if (isRecording()) {
				stopPhotoTimer();
				stopRecording();
			} else {
				startRecording();
			}
		}
	};
	
	public abstract void forceBackgroundRecording();
	
	public abstract void notifyOrientationChanged();

	public void onHomeButtonPressed() {
	}

	/**
	 * isFinish marks the activity as stopped. If the host is finishing and the floating view is
	 * off, the window is hidden. If the activity finished, the window is hidden and, with the
	 * floating view enabled, re-shown after two seconds when still relevant. A plain stop while
	 * the app is in the background shows the floating window only when the camera is busy.
	 */
	public void onStopActivity(boolean isFinish) {
		
		if (isFinish) {
			isActivityStop = true;
		}
		
		if (previewActionListener != null && previewActionListener.isClientFinishing() 
				&& !RecordPreferences.isShowFloatingView(getApplicationContext())) {
			hideWindow();
			
		} else if (isFinish) {
			
			hideWindow();
			
			if(RecordPreferences.isShowFloatingView(getApplicationContext())) {
				mainHandler.postDelayed(stopMainActivityRunnable, 2 * 1000L);
			}
		} else if (!isAppForeground()) {
			
            if (RecordPreferences.isShowFloatingView(getApplicationContext()) && isCameraBusy()) {
				showWindow(false);
			} else {
				hideWindow();
			}
		}
		
		// After an activity stop, the multitask app launch is scheduled again.
		if (isActivityStop) {
			requestMultitaskApp();
		}
	}

	public void onResumeActivity(boolean isInit) {
        // isInit brings the window back to full screen by clearing the stop flag first, so
        // getWindowParams chooses the full-screen branch.
        if(isInit) {
			isActivityStop = false;
			showMainWindow(getDefaultWindow());
		} else {
			hideWindow();
		}
	}
	
	private boolean isAppForeground() {
		return Common.isFourground(getApplicationContext());
	}
	
	/**
	 * Checks battery optimization without killing the service. Where background services are
	 * allowed, it starts the widget service with the state as extras; otherwise it passes the same
	 * three values to a scheduled job.
	 */
	@TargetApi(22)
	private void sendToWidgetService(boolean isRecording, int recordingTime) {

		if (!checkIgnoringBatteryOptimizations(false)) return;

		if (AndroidUtil.isEnableBackgroundService()) {
			Intent intent = new Intent(getApplicationContext(), AutoboyWidgetService.class);

			intent.putExtra("isRecording", isRecording);
			intent.putExtra("isEmergencyMode", currentMode == 2);
			intent.putExtra("recordingTime", recordingTime);

			AndroidUtil.startService(getApplicationContext(), intent);
		} else {
			PersistableBundle persistableBundle = new PersistableBundle();

			persistableBundle.putBoolean("isRecording", isRecording);
			persistableBundle.putBoolean("isEmergencyMode", currentMode == 2);
			persistableBundle.putInt("recordingTime", recordingTime);

            JobSchedulerManager.initAutoboyWidgetJob(getApplicationContext(), persistableBundle);
        }
	}
	
	/**
	 * Needs previewActionListener to be set, since it is called without a null check.
	 */
	protected boolean isFinishing() {
		return isKillMode || isExitMode || previewActionListener.isClientFinishing();
	}

	/**
	 * When no storage path is left, a toast is shown and recording stops. An unmount during
	 * recording stops and restarts it after one second, so the new segment uses the updated path.
	 */
	protected void onMountChanged(String action) {
		StorageOptions storageOptions = new StorageOptions(getApplicationContext());
		storageOptions.determineStorageOptions();
		String[] paths = storageOptions.getPaths();

		if (paths == null || paths.length == 0) {
			((GlobalApplication) getApplicationContext()).showToast(AndroidUtil.getString(getBaseContext(),
					R.string.error_message_no_sdcard_and_finish), Toast.LENGTH_SHORT);
			stopRecording();
			return;
		}

		if(action.equals("ACTION_SDCARD_MOUNTED")) {
			((GlobalApplication) getApplicationContext()).setSDCardPath(true);
		} else if(action.equals("ACTION_SDCARD_UNMOUNTED")) {
			((GlobalApplication) getApplicationContext()).setSDCardPath(null, true);

			if(isRecording()) {
				stopRecording();
				startRecordingDelay(1000L);
			}
		}
	}
	
	private void goProMarket() {
		Intent proMarketIntent = IntentHandler.getProMarketIntent(getApplicationContext());
		IntentHandler.startPendingIntent(getApplicationContext(), proMarketIntent);
	}

	protected boolean isProVersion() {
		return ((GlobalApplication) getApplicationContext()).isProVersion();
	}

	public abstract void onWindowCreated();

	public void onScreenLockChanged(boolean isLocked) {
		if (mMainWindow != null) {
			mMainWindow.setScreenLock(isLocked);
		}
	}
	
	public boolean isCameraBusy() {
		return isRecording() || isCapturePhotoStarted();
	}

	/**
	 * Returns false before any recording has started or without a network. A Pro version returns
	 * true without showing anything. Otherwise the full-screen ad is sent only for a final stop or
	 * when the show-time preference allows it, and true means the pending intent was sent.
	 */
	public boolean launchAdActivity(boolean isFinalStop, boolean isCounting) {
        if(recordingCount == 0) {
			return false;
		}

		if(Common.isNetworkAvailable(getApplicationContext())) {
            if(isProVersion()) return true;

            if(isFinalStop || AutoBoyPreference.isShowTimeFullScreenAD(getApplicationContext())) {
                Intent adIntent = new Intent(getApplicationContext(), AdEverFullScreen.class);

                // When not counting, the ad screen is told to close after 60000 ms and whether the
                // service runs in the background.
                if(!isCounting) {
                    adIntent.putExtra("EXTRA_FINISH_DELAY_MILLS", 60000);
                    adIntent.putExtra("EXTRA_RECORDER_SERVICE_STATUS", isBackground());
                }

                try {
                    adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, adIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        pi.send();
                        return true;
                    } catch (PendingIntent.CanceledException ce) {
                        logger.e("ErrorMsg : " + ce.getMessage());
                    }
                } catch (Exception e) {
                    logger.e("ErrorMsg : " + e.getMessage());
                }
            }
		}

        return false;
	}

    /**
     * Sends the given intent to Main as a new task. Failures are logged and not rethrown.
     */
    public void launchRecordingActivity(Intent recordingIntent) {
        recordingIntent.setClass(getApplicationContext(), Main.class);
        try {
            recordingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, recordingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pi.send();
            } catch (PendingIntent.CanceledException ce) {
                logger.e("ErrorMsg : " + ce.getMessage());
            }
        } catch (Exception e) {
            logger.e("ErrorMsg : " + e.getMessage());
        }
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// A configuration change only schedules the check. The one-second delayed message then
		// retries with a resize request.
		sendOrientationChangedMessage(false);
	}
	
	/**
	 * Works only for a visible floating window while the app is not in front. With a resize
	 * request, a failed display reset re-posts the message every second until it succeeds; a
	 * success resizes the window without restarting the camera.
	 */
	private void sendOrientationChangedMessage(boolean requestChangeSize) {
        if (RecordPreferences.isShowFloatingView(getApplicationContext())) {
			Window existWindow = getDefaultWindow();
			if (existWindow != null && !isHideWindow() && !isAppForeground()) {
				if (requestChangeSize) {
					Boolean isSuccess = resetDisplaySize();
					if (isSuccess == false) {
						mainHandler.sendEmptyMessageDelayed(ORIENTATION_CHANGED, 1 * 1000L);
					} else {
						setSizeByScale(existWindow, false, false);
					}
				} else {
					mainHandler.sendEmptyMessageDelayed(ORIENTATION_CHANGED, 1 * 1000L);
				}
			}
		}
	}
	
	/**
	 * The notification's tap action depends on the state. In front it goes home. With the floating
	 * view enabled, a hidden window becomes visible if the camera is busy, an idle hidden window
	 * goes home, and a shown window is hidden. Without the floating view it goes home, except
	 * below Ice Cream Sandwich, where getRecorderIntent is used.
	 */
	private Intent getNotificationIntent() {
		if(isForeground()) {
			return StandOutWindow.getGoHomeIntent(this, RecorderService.class, PREVIEW_WINDOW_ID);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if(RecordPreferences.isShowFloatingView(getApplicationContext())) {
				if(isHideWindow()) {
					if(isCameraBusy()) {
						return StandOutWindow.getVisibleIntent(this, RecorderService.class, PREVIEW_WINDOW_ID);
					} else {
						return StandOutWindow.getGoHomeIntent(this, RecorderService.class, PREVIEW_WINDOW_ID);
					}
				}

				return StandOutWindow.getHideIntent(this, RecorderService.class, PREVIEW_WINDOW_ID);
			}
		
			return StandOutWindow.getGoHomeIntent(this, RecorderService.class, PREVIEW_WINDOW_ID);
		}
		else {
			if(RecordPreferences.isShowFloatingView(getApplicationContext())) {
				if(isHideWindow()) {
					if(isCameraBusy()) {
						return StandOutWindow.getVisibleIntent(this, RecorderService.class, PREVIEW_WINDOW_ID);
					} else {
						return StandOutWindow.getGoHomeIntent(this, RecorderService.class, PREVIEW_WINDOW_ID);
					}
				}

				return StandOutWindow.getHideIntent(this, RecorderService.class, PREVIEW_WINDOW_ID);
			}
		
			return getRecorderIntent();
		}
	}
	
	/**
	 * A live host gets the Recorder activity. Without a host, paid background recording gets the
	 * kill intent, and otherwise Main is opened with the current recording and capture state as
	 * extras.
	 */
	private Intent getRecorderIntent() {
		Intent stopIntent;
		if (previewActionListener.isClientAlive()) {
			stopIntent = new Intent(this, Recorder.class);
			stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			if (isPaidBackgroundRecording) {
				stopIntent = StandOutWindow.getKillAutoboyIntent(this, RecorderService.class);
			} else {
				stopIntent = new Intent(this, Main.class);
				stopIntent.setAction("ACTION_RECORD_NORMAL");
				stopIntent.putExtra("forceStartRecording", isRecording());
				stopIntent.putExtra("isCapturePhotoStarted", isCapturePhotoStarted());
				stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		
		return stopIntent;
	}
	
	public boolean closeDialog() {
		return mDialogWindow.dismissDialog();
	}
	
	private boolean resetDisplaySize() {
		Window existWindow = getDefaultWindow();
		if (existWindow != null) {
			// A missing window counts as failure, so sendOrientationChangedMessage keeps retrying.
			return existWindow.resetDisplaySize(isPortraitMode());
		}
		return false;
	}

	/**
	 * A theme value of 1 selects the round theme and anything else the other theme. The surface is
	 * added next and the stored window mode copied in before the first storage check starts.
	 */
	private void createMainWindow(FrameLayout container) {
		// 1: round theme
		if (RecordPreferences.getScreenTheme(getApplicationContext()) == 1) {
			mMainWindow = new RoundThemeWindow(getApplicationContext(), container, mainWindowCallbackListener, previewActionListener);
		} else {
			mMainWindow = new Window8ThemeWindow(getApplicationContext(), container, mainWindowCallbackListener, previewActionListener);
		}
		
		addSurfaceView();

		mMainWindow.setWindowMode(mWindowMode);
		startMemoryStatusTask();
	}

	private void showLowMemoryAlert() {

		String title = AndroidUtil.getString(getApplicationContext(), R.string.app_name);
		String message = AndroidUtil.getString(getApplicationContext(), R.string.spaceIsLow_content);
		String okayButtonTitle = AndroidUtil.getString(getApplicationContext(), R.string.confirm);
		String cancelButtonTitle = AndroidUtil.getString(getApplicationContext(), R.string.clean_file);

		// The confirm button only closes the dialog. The clean button runs FileChecker and, on
		// success while the app is in front, refreshes the storage status.
		Runnable okayRunnable = null;
		Runnable cancelRunnable = new Runnable() {
			@Override
			public void run() {

				FileChecker fileChecker = new FileChecker(getApplicationContext(), new FileChecker.FileCheckerCallbackListener() {

					@Override
					public void onSuccess() {
						if (!isFinishing()) {
							Common.toastGlobal(getApplicationContext(), 
									AndroidUtil.getString(getApplicationContext(), R.string.clean_file_success), Toast.LENGTH_SHORT);
							if (isAppForeground()) {
								startMemoryStatusTask();
							}
						}
					}

					@Override
					public void onFail() {
						if (!isFinishing()) {
							Common.toastGlobal(getApplicationContext(), 
									AndroidUtil.getString(getApplicationContext(), R.string.clean_file_fail), Toast.LENGTH_SHORT);
						}
					}
				});
				fileChecker.execute();
			}
		};

		mDialogWindow.showAlertDialog(title, message, okayButtonTitle, okayRunnable, cancelButtonTitle, cancelRunnable);
	}

	/**
	 * Below Android M this always returns true. On newer versions an optimized app gets an error
	 * notification, and when isAlertDialog is true the whole service is shut down as well.
	 */
	private boolean checkIgnoringBatteryOptimizations(boolean isAlertDialog) {
		boolean isIgnoring = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			isIgnoring = AndroidUtil.isIgnoringBatteryOptimizations(getApplicationContext());
			if (!isIgnoring) {
				notificationCenter.showErrorNotification(
						AndroidUtil.getString(getApplicationContext(), R.string.improve_background_recording),
						AndroidUtil.getString(getApplicationContext(), R.string.remove_battery_optimized),
						"ACTION_CHECK_BATTERY_OPTIMIZED");

				if (isAlertDialog) killAutoboy();
			}
		}

		return isIgnoring;
	}

    /**
     * Logs the installed Pro state and returns true only when the update dialog has been shown.
     * The CHECK_PRO_VERSION handler then stops capture and recording.
     */
    public boolean isOldProVersion() {
        boolean isProInstalled = YWM.isProInstalled(getApplicationContext());
        logger.e("Pro isInstalled-->"+isProInstalled);
        if (isProInstalled) {
            int proAppVersionCode = YWM.getProAppVersionCode(getApplicationContext());
            logger.e("proAppVersionCode-->"+proAppVersionCode);
            if (proAppVersionCode > 0) {
    			if (proAppVersionCode < -1) {
    				String title = AndroidUtil.getString(getApplicationContext(), R.string.app_name);
    				String message = AndroidUtil.getString(getApplicationContext(), R.string.message_pro_update_notice);
    				String okayButtonTitle = AndroidUtil.getString(getApplicationContext(), R.string.confirm);
    				String cancelButtonTitle = AndroidUtil.getString(getApplicationContext(), R.string.cancel);

    				Runnable okayRunnable = new Runnable() {
    					@Override
    					public void run() {
    						goProMarket();
    					}
    				};
    				
    				Runnable canceRunnable = new Runnable() {
    					@Override
    					public void run() {
    						killAutoboy();
    					}
    				};

    				mDialogWindow.showAlertDialog(title, message, okayButtonTitle, okayRunnable, cancelButtonTitle, canceRunnable);
    				return true;
    			}
    		}
        }
        
        return false;
	}
	
	/**
	 * Removing a pending 109 first means only the latest delay applies.
	 */
	private void startRecordingDelay(long delayProtect) {
		mainHandler.removeMessages(109);
		mainHandler.sendEmptyMessageDelayed(109, delayProtect);
	}
	
	/**
	 * Rebuilds the window and camera from scratch, for example after a rotation or theme change.
	 * The recording and capture state is read before teardown, all timers and tasks are stopped,
	 * and the window is closed. It is then recreated with a request that surfaceCreated uses to
	 * resume the same work.
	 */
	public void transformWindow(boolean isOrientationChanged) {
		hideWindow(PREVIEW_WINDOW_ID);
		
		boolean isVideoStarted = isRecording();
		boolean isSnapShotStarted = isCapturePhotoStarted();

		stopPhotoTimer();
		stopRecordingTimer();
		stopMemoryStatusTask();
		
		if(mSurfaceView != null) {
			// A running recording is stopped. Otherwise only the camera driver is closed before
			// the surface is destroyed.
			if (isRecording()) {
				mSurfaceView.stopRecording();
			} else {
				mSurfaceView.closeDriver();
			}
			mSurfaceView.onDestroy();
		}
		closePreview();

		if (isOrientationChanged) {
			notifyOrientationChanged();
		}
		
		requestRecorderStatus = new RecorderStatus(isVideoStarted, isSnapShotStarted);
		createScreen();
	}
	
	private void setFloatingViewVisibility(int visible) {
		if (visible != View.VISIBLE) {
			if (mMainWindow != null) {
				mMainWindow.setFloatingViewVisibility(visible);
			}
		}
	}

	private void startUploadService(MovieData movieData) {
        // Only runs when the uploader preference is 1. The movie is flagged for forced upload
        // before being handed to the upload service.
        if(RecordPreferences.getRunUploader(getApplicationContext()) == 1) {
            movieData.setForceUpload(true);

            Intent intent = new Intent(getApplicationContext(), UploadService.class);
            intent.putExtra("ADD_MOVIE_DATA", movieData);
            Common.startUploadService(getApplicationContext(), intent);
        }
	}
	
	/**
	 * Acts only while recording or capturing. It asks the service to stop and destroy the window,
	 * broadcasts a kill, then broadcasts a restart carrying the recording and capture state taken
	 * beforehand.
	 */
	private void stopAndGo() {
		if(mSurfaceView != null && (isRecording() || isCapturePhotoStarted()) ) {
			RecorderStatus recorderStatus = new RecorderStatus();

			final JSurfaceView surfaceView = getSurfaceView();
			if (surfaceView != null) {
				recorderStatus.setRecordingStarted(getSurfaceView().isRecording());
			}
			recorderStatus.setCaptureStarted(isCapturePhotoStarted());

			AndroidUtil.startService(getApplicationContext(), StandOutWindow.getStopAndDestoryIntent(getApplicationContext(), 
					RecorderService.class, PREVIEW_WINDOW_ID));
			
			sendBroadcast(new Intent("ACTION_KILL_PROCESS"));
					
			Intent broadCastIntent = new Intent("com.zalravo.blackbox.recode.restart.service");
			broadCastIntent.putExtra("isPaidBackgroundRecording", recorderStatus.isRecordingStarted());
			broadCastIntent.putExtra("isCapturePhotoStarted", recorderStatus.isCaptureStarted());
			sendBroadcast(broadCastIntent);
		}
	}
	
	/**
	 * Any pending launch is replaced, so repeated calls within three seconds result in one launch.
	 */
	private void requestMultitaskApp() {
		if (mainHandler.hasMessages(LAUNCH_MULTITASK_APP)) {
			mainHandler.removeMessages(LAUNCH_MULTITASK_APP);
		}
		mainHandler.sendEmptyMessageDelayed(LAUNCH_MULTITASK_APP, 3 * 1000L);
	}
	
	/**
	 * Launches the configured app only during a recording, outside call mode, while the home
	 * screen is on top, and only if no app has been launched yet. The stored preference is JSON
	 * that Gson turns into a PackageVo. The name is kept only when the launch succeeds.
	 */
	private void startBackgroundMultitaskApp() {
		
		if (!isRecording()) return;
		
		if (runcherAnotherAppName != null) return;

		if (!isCallMode && IntentHandler.isHomeScreenInTopTask(getApplicationContext())) {
			String packageName = AutoBoyPreference.getBackgroundMultitaskPackageName(getApplicationContext());
			if (packageName != null) {
				PackageVo packageVo = new Gson().fromJson(packageName, PackageVo.class);
				if (packageVo != null && !UaTools.isNull(packageVo.getPackageName())) {
					if (!packageVo.getPackageName().equals(runcherAnotherAppName)) {
						if (IntentHandler.startApplication(getApplicationContext(), packageVo.getPackageName())) {
							runcherAnotherAppName = packageVo.getPackageName();
						}
					}
				}
			}
		}
	}
}
