/*
 * A SurfaceView that owns one android.hardware.Camera and, while recording, one MediaRecorder, and
 * uses them to show a preview, record clips and capture still frames, reporting each step to a
 * RecordingActionListener. Opening runs surfaceCreated, startPreview, initCamera, openDriver,
 * newOpenCamera: the open is posted to a CameraHandlerThread while the caller blocks until it
 * ends. Recording checks storage, stops the preview, unlocks the camera and configures the
 * recorder from a CamcorderProfile or from preferences. Stopping releases recorder and camera,
 * then hands the clip metadata to SaveFileTask and then RemoveFileTask, which may start the next
 * clip. Resolutions that fail to prepare are kept in RecorderErrorManager so later starts fall
 * back to 640x480.
 */
package com.zalravo.blackbox.recode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.CameraConfigurationManager;
import com.zalravo.blackbox.camera.CameraHolder;
import com.zalravo.blackbox.camera.ui.DialogWindow;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.Constants;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.common.YWMUtil;
import com.zalravo.blackbox.common.core.VideoSizeUtils;
import com.zalravo.blackbox.db.DBHelper;
import com.zalravo.blackbox.notification.NotificationCenter;
import com.zalravo.blackbox.preference.AutoBoyPreference;
import com.zalravo.blackbox.task.CreateSrtFileTask;
import com.zalravo.blackbox.task.RemoveFileTask;
import com.zalravo.blackbox.task.SaveFileTask;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.util.Util;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the camera error, recorder error and recorder info callbacks itself, so device faults
 * and duration or size limits arrive here and are forwarded to the listener or turned into a
 * restart.
 */
@SuppressLint("NewApi")
public class JSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.ErrorCallback,
		MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

	private final YWMLog logger = new YWMLog(JSurfaceView.class);
	/**
	 * Must be set before the surface is created: surfaceCreated, the start and stop paths and the
	 * error handlers call it without a null check, and the AttributeSet constructor leaves it
	 * unset.
	 */
	private RecordingActionListener recordingActionListener;
	/**
	 * Null while closed; assigned only by oldOpenCamera on the camera thread and cleared by
	 * closeDriver, and its nullness is what isOpen, initCamera and the stop paths test.
	 */
	private Camera mServiceCamera;
	/**
	 * Makes configManager.initFromCameraParameters run only on the first successful open for the
	 * life of this view, not again after reopening or switching cameras.
	 */
	private boolean initialized;

	/**
	 * Parameters read back after openDriver configured the camera; setZoom writes through this
	 * object, getCameraParameters fills it lazily and closeDriver clears it.
	 */
	private Parameters mSavedParameters;
	private boolean isPreviewRunning;
	private boolean isRecording;
	/**
	 * -1 means no orientation hint is in effect; setAutoboySetting stores the hint given to the
	 * recorder and stopRecording resets it to -1.
	 */
	private int mOrientationHint = -1;

	private DBHelper dbHelper;

	/**
	 * Camera count and ids are read once at construction; switchCamera cycles through
	 * mNumberOfCameras.
	 */
	private int mNumberOfCameras;
	private int mBackCameraId;
	private int mFrontCameraId;

	private NotificationCenter mNotificationCenter;

	private AudioManager audioManager;
	private SoundPool soundPool;
	private int cameraStartSound;
	private int cameraStopSound;

	private CameraConfigurationManager configManager;
	private RecorderErrorManager mRecorderErrorManager;

	/**
	 * Output path of the clip being recorded, taken fresh from Common.getVideoPath on each start
	 * and handed to SaveFileTask when the clip is saved.
	 */
	private String saveFilePath;
	/**
	 * Metadata of the current clip, created only after the recorder starts; setters below change
	 * it only when it exists, and restoreData reads it to decide whether to save.
	 */
	private MovieData currentMovieData;

	/**
	 * Id reported by CameraHolder after opening; it keys profile lookups, orientation degrees and
	 * the facing check in isFrontCamera.
	 */
	private int mCameraId;

	/**
	 * Created on the first open and reused for every later open; onDestroy interrupts it.
	 */
	private CameraHandlerThread mThread = null;
	private TokAsyncTask insertGpsThread;

	/**
	 * openDriver sets this only when the quality preference is not QUALITY_TIME_LAPSE_LOW;
	 * startRecordingTypeB replaces it with the high profile when it is null or a default profile
	 * is requested.
	 */
	private CamcorderProfile mProfile;

	/**
	 * Codes passed to listener.onError; checkPreviewError treats ERROR_PREVIEW specially,
	 * reporting it as not recording and all other codes as recording.
	 */
	public static final int ERROR_OPEN_CAMERA = 0;
	public static final int ERROR_INIT_CAMERA = 1;
	public static final int ERROR_PREVIEW = 2;
	public static final int ERROR_START_RECORDING = 3;
	public static final int ERROR_STOP_RECORDING = 4;
	public static final int ERROR_DESTORY_CAMERA = 5;
	public static final int ERROR_FORCE_STOP_RECORDING = 6;
	public static final int ERROR_SNAPSHOT = 7;
	public static final int ERROR_MEDIARECORDER_UNKNOWN = 8;

	/**
	 * The only message code the handler field acts on.
	 */
	private final int CMD_START_RECORDING = 1;

	/**
	 * Ascending ladder of video bitrates in bits per second, indexed by
	 * getVideoEncordingBitrateValue.
	 */
	private final int[] arrayBitrate = new int[] { 1000000, 2000000, 3000000, 4000000, 5000000, 6000000, 8000000,
			10000000, 13000000, 15000000, 17000000, 20000000 };

	/**
	 * Used by layout inflation; the listener must then be supplied through
	 * setRecordingActionListener.
	 */
	public JSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initailize(context);
	}

	@SuppressWarnings("deprecation")
	public JSurfaceView(Context context, RecordingActionListener recordingActionListener) {
		super(context);

		this.recordingActionListener = recordingActionListener;

		initailize(context);
	}

	/**
	 * Caches camera ids, loads the start and stop sounds into a single-stream SoundPool, builds
	 * the helpers and registers this view for its own surface callbacks.
	 */
	private void initailize(Context context) {
		mNumberOfCameras = CameraHolder.instance().getNumberOfCameras();
		mBackCameraId = CameraHolder.instance().getBackCameraId();
		mFrontCameraId = CameraHolder.instance().getFrontCameraId();

		logger.e("mNumberOfCameras-->" + mNumberOfCameras);
		logger.e("mFrontCameraId-->" + mFrontCameraId);
		logger.e("mBackCameraId-->" + mBackCameraId);

		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		cameraStartSound = soundPool.load(context, R.raw.cam_start, 0);
		cameraStopSound = soundPool.load(context, R.raw.cam_stop, 0);

		dbHelper = new DBHelper(context);

		mRecorderErrorManager = new RecorderErrorManager(context);

		configManager = new CameraConfigurationManager(context);

		getHolder().setKeepScreenOn(false);
		getHolder().addCallback(this);
		// The push-buffers type is what camera preview required on early platform versions; later
		// versions ignore it.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		isRecording = false;
	}

	public void setRecordingActionListener(RecordingActionListener recordingActionListener) {
		this.recordingActionListener = recordingActionListener;
	}

	/**
	 * FEATURE : 카메라를 초기화 한다.	 
	 */
	public synchronized void initCamera() {
		// Does nothing when a camera is already open. A NullPointerException here is the one
		// openDriver throws when the camera thread produced no camera; both branches report
		// ERROR_OPEN_CAMERA as not recording.
		if (mServiceCamera == null) {
			try {
				openDriver();
				recordingActionListener.onOpenCamera();
			} catch (NullPointerException e) {
				recordingActionListener.onError(ERROR_OPEN_CAMERA, false, e);
			} catch (Exception e) {
				recordingActionListener.onError(ERROR_OPEN_CAMERA, false, e);
			}
		}
	}

	/**
	 * FEATURE : 카메라 미리보기 화면을 시작한다
	 * 
	 * @return - 미리보기 시작에 성공할 경우 boolean true를 반환하고 <br>
	 * 실패하면 boolean false를 반환한다.
	 */
	public synchronized boolean startPreview() {
		// Refuses without touching the camera while recording, while a preview already runs, or
		// when the listener reports background mode.
		logger.e("startPreview..." + isPreviewRunning);
		if (isRecording || isPreviewRunning || recordingActionListener.isBackgroundMode())
			return false;

		try {
			initCamera();
			if (mServiceCamera != null) {
				// The display must be attached and the orientation set before startPreview so the
				// first frames are drawn correctly.
				mServiceCamera.setPreviewDisplay(getHolder());

				orientationChanged();

				mServiceCamera.startPreview();
				isPreviewRunning = true;
				recordingActionListener.onPreviewSuccess();
			}
		} catch (IllegalStateException e) {
			// IllegalStateException is caught before its superclass RuntimeException and is
			// reported directly; other runtime failures go through checkPreviewError with a null
			// size, which never records a size and so goes straight to the dialog or onError.
			isPreviewRunning = false;

			e.printStackTrace();
			recordingActionListener.onError(ERROR_PREVIEW, false, e);
			return false;
		} catch (RuntimeException e) {
			isPreviewRunning = false;

			e.printStackTrace();
			checkPreviewError(ERROR_PREVIEW, e, null, true);
			return false;
		} catch (Exception e) {
			isPreviewRunning = false;

			e.printStackTrace();
			recordingActionListener.onError(ERROR_PREVIEW, false, e);
			return false;
		}

		// True only when a camera was opened; an open failure was already reported by initCamera.
		return mServiceCamera == null ? false : true;
	}

	/**
	 * FEATURE : 영상 녹화를 시작하는 동작을 수행한다
	 * 
	 * @return - 녹화 시작에 성공할 경우 boolean true를 반환하고 <br>
	 * 실패하면 boolean false를 반환한다.
	 */
	public synchronized boolean startRecording() {
		// Sums the size of the movie folder in bytes and truncates it to whole MiB: 52,428,800
		// bytes gives 50, which passes the check below, while 50 MiB minus one byte gives 49.
		long availableSize = com.zalravo.blackbox.util.Util.getFolderSize(Common.getMovieFolderPath(getContext()));
		double sizeDouble = (double) availableSize;
		sizeDouble = sizeDouble / 1024 / 1024;
		long availableSdCardSizes = (long) sizeDouble;

		// Below 50 MiB the decision is left to Common.isAvailableStartRecording, and only a result
		// of 2 refuses the start with onNoSpaceNotice.
		if (availableSdCardSizes < 50) {
			if (Common.isAvailableStartRecording(getContext()) == 2) {
				recordingActionListener.onNoSpaceNotice();
				return false;
			}
		}

		return startRecordingInner(false);
	}

	/**
	 * Skips the folder-size check of startRecording; the retry path calls it directly with
	 * isUseDefaultProfile true.
	 */
	public boolean startRecordingInner(boolean isUseDefaultProfile) {
		// The storage test on the root path gates every start; a failing test shows the no-sdcard
		// toast and returns false.
		boolean isAvailable = YWMUtil.memoryTest(Constants.getRootPath());
		if (isAvailable) {
			return startRecordingTypeB(isUseDefaultProfile);
		} else {
			Common.toastGlobal(getContext(),
					AndroidUtil.getString(getContext(), R.string.error_message_no_sdcard), Toast.LENGTH_SHORT);
			return false;
		}
	}

	/**
	 * Builds and starts a new MediaRecorder. The order matters: preview stopped, camera unlocked
	 * and attached, sources, output format and encoders, output file, preview surface, prepare,
	 * start. Returns false when already recording or when no camera could be opened.
	 */
	public boolean startRecordingTypeB(boolean isUseDefaultProfile) {
		if (isRecording)
			return false;

		boolean isSuccess = false;
		VideoSize videoFrameSize = null;
		try {
			// May open the camera; if that fails the error is already reported and the null check
			// returns false.
			initCamera();
			if (mServiceCamera == null) {
				return false;
			}

			// A running preview is stopped before the recorder takes over the camera; when none
			// runs, the display orientation is applied here instead.
			if (isPreviewRunning) {
				stopPreviewFromCamera();
			} else {
				orientationChanged();
			}

			if (mServiceCamera == null) {
				return false;
			}

			// A new recorder per clip; registering this view routes recorder errors and
			// max-duration or max-filesize infos back to onError and onInfo.
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setOnErrorListener(this);
			mMediaRecorder.setOnInfoListener(this);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				setAutoboySetting(mMediaRecorder);
			}

			// The camera must be unlocked before setCamera so the recorder can use it.
			mServiceCamera.unlock();

			mMediaRecorder.setCamera(mServiceCamera);

			// Sources must be set before the output format, which setProfile or setDefaultProfile
			// sets next.
			if (RecordPreferences.isUseAudio(getContext())) {
				int audioQuality = RecordPreferences.getAudioQuality(getContext());
				// mProfile is tested before it is filled below, so the MIC source is chosen only
				// for audio quality 2 with no profile yet; every other case uses CAMCORDER.
				if (mProfile == null && audioQuality == 2) {
					mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				} else {
					mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				}
			}

			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			// The high profile replaces mProfile on a default-profile retry or when openDriver
			// left it null.
			if ((isUseDefaultProfile == true) || (mProfile == null)) {
				mProfile = getHighProfile();
			}

			// With the QUALITY_TIME_LAPSE_LOW preference all settings come from preferences;
			// otherwise the profile's size is used unless a default profile is requested or that
			// size has a recorded error, in which case the fixed 640x480 setup is used.
			if (RecordPreferences.getVideoQuality(getContext()) == CamcorderProfile.QUALITY_TIME_LAPSE_LOW) {
				videoFrameSize = setDefaultProfile(mMediaRecorder, isUseDefaultProfile);
			} else {
				videoFrameSize = new VideoSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
				if (isUseDefaultProfile || mRecorderErrorManager.isExistError(videoFrameSize)) {
					videoFrameSize = setDefaultProfileForError(mMediaRecorder);
				} else {
					setProfile(mMediaRecorder, mProfile);
				}
			}

			// The output file is set after the format and before prepare, as MediaRecorder
			// requires.
			saveFilePath = Common.getVideoPath(getContext());
			mMediaRecorder.setOutputFile(saveFilePath);

			mMediaRecorder.setPreviewDisplay(getHolder().getSurface());

			// An IOException from prepare is handled with the chosen frame size, so
			// checkPreviewError can record that size and retry once with the default profile.
			mMediaRecorder.prepare();

			mMediaRecorder.start();

			logger.d("mMediaRecorder.start();................");

			isRecording = true;
			isSuccess = true;

			// A successful start clears any recorded error for this size, so the size is tried
			// again next time.
			mRecorderErrorManager.removeError(videoFrameSize);

			Common.getGlobalApplicationContext(getContext()).setRecordingAlive(true);

			// Stored orientation is 0 when video rotation is off; with rotation on it is
			// mOrientationHint, which stays -1 when setAutoboySetting applied no hint.
			int orientation = 0;
			if (AutoBoyPreference.isAvailableVideoRotation(getContext()) == true) {
				orientation = mOrientationHint;
			}

			logger.d("orientation................" + orientation);

			recordingActionListener.resetRecordingTime();
			// The start time in milliseconds becomes the clip's key, returned by getRecordKey;
			// type starts at 0 so restoreData can later fill in the listener's movie type.
			currentMovieData = new MovieData(0, null, System.currentTimeMillis(), 0, 0, 0, orientation, 0,
					videoFrameSize.getString());

			recordingActionListener.onStart();
		} catch (IllegalStateException e) {
			// On any failure isRecording stays false and no MovieData is created for this attempt.
			isSuccess = false;
			e.printStackTrace();
			recordingActionListener.onError(ERROR_START_RECORDING, false, e);
		} catch (IOException e) {
			// Checked exceptions from prepare arrive here; this path passes the frame size, unlike
			// the preview path.
			isSuccess = false;
			e.printStackTrace();
			checkPreviewError(ERROR_START_RECORDING, e, videoFrameSize, true);
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
			recordingActionListener.onError(ERROR_START_RECORDING, false, e);
		}
		return isSuccess;
	}

	/**
	 * Picks 480P when the platform can query it and the camera has it, otherwise HIGH, and LOW
	 * when the lookup gave null.
	 */
	private CamcorderProfile get480P() {
		CamcorderProfile profile = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_480P)) {
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_480P);
			} else {
				profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
			}
		} else {
			profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
		}

		if (profile == null) {
			profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW);
		}

		return profile;
	}

	/**
	 * Copies every field of the profile; the audio fields are applied only when audio recording is
	 * enabled, matching the audio source set earlier.
	 */
	private void setProfile(MediaRecorder recorder, CamcorderProfile camcorderProfile) {
		logger.d("setDefaultProfile starting...");

		logger.e("profile.videoFrameRate-->" + camcorderProfile.videoFrameRate);
		logger.e("profile.videoBitRate-->" + camcorderProfile.videoBitRate);

		// The output format is set first, because the rates, size and encoders that follow depend
		// on it.
		recorder.setOutputFormat(camcorderProfile.fileFormat);
		recorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
		recorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
		recorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);

		if (RecordPreferences.isUseAudio(getContext())) {
			recorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
			recorder.setAudioChannels(camcorderProfile.audioChannels);
			recorder.setAudioEncoder(camcorderProfile.audioCodec);
			recorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
		}

		recorder.setVideoEncoder(camcorderProfile.videoCodec);
	}

	/**
	 * Configures the recorder from preferences instead of a profile. Returns the preference size
	 * even when a substitute was applied, and that returned size is the key later passed to
	 * removeError or checkPreviewError.
	 */
	private VideoSize setDefaultProfile(MediaRecorder recorder, boolean isUseDefaultProfile) {
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		int frameRate = RecordPreferences.getSelectedFrameRate(getContext());
		logger.e("frameRate-->%d", frameRate);
		recorder.setVideoFrameRate(frameRate);

		int videoEncordingBitrateValue = RecordPreferences.getVideoEncordingBitrateValue(getContext());

		recorder.setVideoEncodingBitRate(videoEncordingBitrateValue);

		// The preference stores the size as a string that VideoSize parses.
		VideoSize videoFrameSize = new VideoSize(RecordPreferences.getSelectedVideoSizeValue(getContext()));

		// On the device matched by AndroidUtil's check, sizes wider than 720 or taller than 480
		// are clamped to 720x480; 1280x720 becomes 720x480.
		if (AndroidUtil.isSamsungGalaxyS2()) {
			if (videoFrameSize.getWidth() > 720 || videoFrameSize.getHeight() > 480) {
				videoFrameSize.setWidth(720);
				videoFrameSize.setHeight(480);
			}
		}

		// When the preference says the size is supported it is applied as is; otherwise a size
		// with a recorded error is replaced by getNewVideoSize and the user is told once.
		if (RecordPreferences.isSupportedVideoSize(getContext())) {
			recorder.setVideoSize(videoFrameSize.getWidth(), videoFrameSize.getHeight());
		} else {
			if (mRecorderErrorManager.isExistError(videoFrameSize)) {
				VideoSize newVideoSize = getNewVideoSize(videoFrameSize);
				if (newVideoSize != null) {
					recorder.setVideoSize(newVideoSize.getWidth(), newVideoSize.getHeight());
					showNoticeForChangeVideoSize(videoFrameSize, newVideoSize);
				} else {
					recorder.setVideoSize(videoFrameSize.getWidth(), videoFrameSize.getHeight());
				}
			} else {
				recorder.setVideoSize(videoFrameSize.getWidth(), videoFrameSize.getHeight());
			}
		}

		if (RecordPreferences.isUseAudio(getContext())) {
			int audioQuality = RecordPreferences.getAudioQuality(getContext());
			setSampleRate(recorder, audioQuality);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			} else {
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
		}

		recorder.setVideoEncoder(RecordPreferences.getVideoExt(getContext()));

		// Audio, when enabled, gets a sample rate from setSampleRate and AAC from API 10 on,
		// AMR_NB before that.
		return videoFrameSize;
	}

	/**
	 * Same steps as setDefaultProfile but with a fixed 640x480 frame; used after an error or when
	 * a default profile is requested.
	 */
	private VideoSize setDefaultProfileForError(MediaRecorder recorder) {
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		int frameRate = RecordPreferences.getSelectedFrameRate(getContext());
		logger.e("frameRate-->%d", frameRate);
		recorder.setVideoFrameRate(frameRate);

		int videoEncordingBitrateValue = RecordPreferences.getVideoEncordingBitrateValue(getContext());

		recorder.setVideoEncodingBitRate(videoEncordingBitrateValue);

		// 640x480 is within 720x480, so the device clamp below leaves it unchanged.
		VideoSize videoFrameSize = new VideoSize(640, 480);
		if (AndroidUtil.isSamsungGalaxyS2()) {
			if (videoFrameSize.getWidth() > 720 || videoFrameSize.getHeight() > 480) {
				videoFrameSize.setWidth(720);
				videoFrameSize.setHeight(480);
			}
		}

		if (RecordPreferences.isSupportedVideoSize(getContext())) {
			recorder.setVideoSize(videoFrameSize.getWidth(), videoFrameSize.getHeight());
		} else {
			if (mRecorderErrorManager.isExistError(videoFrameSize)) {
				VideoSize newVideoSize = getNewVideoSize(videoFrameSize);
				if (newVideoSize != null) {
					recorder.setVideoSize(newVideoSize.getWidth(), newVideoSize.getHeight());
					showNoticeForChangeVideoSize(videoFrameSize, newVideoSize);
				} else {
					recorder.setVideoSize(videoFrameSize.getWidth(), videoFrameSize.getHeight());
				}
			} else {
				recorder.setVideoSize(videoFrameSize.getWidth(), videoFrameSize.getHeight());
			}
		}

		if (RecordPreferences.isUseAudio(getContext())) {
			int audioQuality = RecordPreferences.getAudioQuality(getContext());
			setSampleRate(recorder, audioQuality);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			} else {
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
		}

		recorder.setVideoEncoder(RecordPreferences.getVideoExt(getContext()));

		return videoFrameSize;
	}

	/**
	 * Quality 0 sets no rate and leaves the recorder default. The candidates come from a resource
	 * array in its stored order, and the first rate AndroidUtil.validSampleRate accepts is
	 * applied.
	 */
	private void setSampleRate(MediaRecorder recorder, int audioQuality) {
		if (audioQuality == 0)
			return;

		// Arrays.asList wraps the array in a fixed-size list, which can still be sorted in place.
		String[] sRates = AndroidUtil.getStringArray(getContext(), R.array.select_audio_samplerate_value);
		List<String> sRateList = Arrays.asList(sRates);

		// For quality 2 the list is sorted ascending so the lowest valid rate wins: with entries
		// 44100, 22050 and 8000, 8000 is tried first.
		if (audioQuality == 2) {
			Collections.sort(sRateList, new Comparator<Object>() {
				@Override
				public int compare(Object arg0, Object arg1) {
					int i1 = Integer.valueOf(String.valueOf(arg0));
					int i2 = Integer.valueOf(String.valueOf(arg1));

					return (i1 > i2) ? 1 : -1;
				}
			});
		}

		// Quality 1 tests stereo CAMCORDER input and adds a 320000 bit/s audio bitrate; other
		// qualities test mono MIC input, and quality 2 adds 24000 bit/s.
		for (String sRate : sRateList) {
			int sample_rate = Integer.valueOf(sRate);

			if (audioQuality == 1) {
				if (AndroidUtil.validSampleRate(MediaRecorder.AudioSource.CAMCORDER,
						AudioFormat.CHANNEL_IN_STEREO, sample_rate)) {
					logger.i("sample_rate-->" + sample_rate);
					recorder.setAudioSamplingRate(sample_rate);
					recorder.setAudioEncodingBitRate(320000);
					break;
				}
			} else {
				if (AndroidUtil.validSampleRate(MediaRecorder.AudioSource.MIC, AudioFormat.CHANNEL_IN_MONO,
						sample_rate)) {
					logger.i("sample_rate-->" + sample_rate);
					recorder.setAudioSamplingRate(sample_rate);

					if (audioQuality == 2) {
						recorder.setAudioEncodingBitRate(24000);
					}
					break;
				}
			}
		}
	}

	/**
	 * A non-null size without a recorded error is recorded and one automatic retry follows; a null
	 * size, or one already recorded, ends in the retry dialog when the listener's window is shown
	 * and in onError otherwise. The dialog mode follows isErrorPreview, not cmd.
	 */
	private void checkPreviewError(int cmd, Exception e, VideoSize videoFrameSize, boolean isErrorPreview) {
		if (!(mRecorderErrorManager.isExistError(videoFrameSize)) && videoFrameSize != null) {
			mRecorderErrorManager.putVideoError(videoFrameSize);
			retryForParepareError(cmd == ERROR_PREVIEW);
		} else {
			if (recordingActionListener.isWindowShown()) {
				showPreviewErrorDialog(isErrorPreview);
			} else {
				recordingActionListener.onError(cmd, cmd != ERROR_PREVIEW, e);
			}
		}
	}

	/**
	 * Retry runs retryForParepareError in the same mode; exit releases everything without saving
	 * and asks the listener to stop its service.
	 */
	private void showPreviewErrorDialog(final boolean isPreviewMode) {
		String title = AndroidUtil.getString(getContext(), R.string.app_name);
		String message;
		if (isPreviewMode) {
			message = AndroidUtil.getString(getContext(), R.string.error_preview_fail);
		} else {
			message = AndroidUtil.getString(getContext(), R.string.error_mediarecord_start_fail);
		}

		String okText = AndroidUtil.getString(getContext(), R.string.retry);
		String cancelText = AndroidUtil.getString(getContext(), R.string.text_exit);

		Runnable runnable1 = new Runnable() {
			@Override
			public void run() {
				retryForParepareError(isPreviewMode);
			}
		};

		Runnable runnable2 = new Runnable() {
			@Override
			public void run() {
				stopRecordingSafeMode();
				recordingActionListener.stopService();
			}
		};

		recordingActionListener.getDialogWindow().showAlertDialog(title, message, okText, runnable1, cancelText,
				runnable2);
	}

	/**
	 * stopRecordingSafeMode releases without calling restoreData, so nothing is saved; a recording
	 * retry goes through startRecordingInner with the default profile and skips the folder-size
	 * check of startRecording.
	 */
	private void retryForParepareError(boolean isPreviewMode) {
		stopRecordingSafeMode();
		if (isPreviewMode) {
			startPreview();
		} else {
			startRecordingInner(true);
		}
	}

	/**
	 * FEATURE : 영상 녹화를 일시적으로 중지하였다가 다시 시작한다
	 */
	public synchronized void forceRestartRecording() {
		// Stops and saves as a plain stop, then starts a new clip at once on the calling thread;
		// used for the recorder's duration and size limits and after old files were removed.
		stopRecording(false, false);
		startRecording();
	}

	/**
	 * FEATURE : 영상 녹화를 일시적으로 중지하였다가 다시 시작한다.
	 */
	public synchronized void restartRecording() {
		// Only stops; onStopComplete receives isRestartMode true and starting the next clip is
		// left to the listener.
		stopRecording(true, false);
	}

	/**
	 * FEATURE : 영상 녹화를 완전히 중지한다.
	 */
	public synchronized void stopRecording() {
		stopRecording(false, false);
	}

	/**
	 * FEATURE : 파일 삭제 작업을 시작하고 성공하면 녹화를 다시 시작한다.
	 */
	public synchronized void stopAndRemoveFile() {
		// Does not stop the recording itself; it runs file removal in restart mode, and a
		// successful removal calls forceRestartRecording.
		startRemoveFileThread(true);		
	}

	/**
	 * FEATURE : 영상 녹화를 중지한다.
	 * 
	 * @param isRestartMode
	 *            - 영상녹화를 다시 시작할 것인지 여부
	 */
	public synchronized void stopRecording(boolean isRestartMode, boolean isRemoveFileMode) {
		// Does nothing without an open camera, an active recording or a recorder. isRemoveFileMode
		// is passed to restoreData and suppresses onStopComplete, because the restart then follows
		// the save and removal tasks.
		logger.e("stopRecording--> isRestartMode=" + isRestartMode + ", isRemoveFileMode=" + isRemoveFileMode);

		if (mServiceCamera == null)
			return;

		if (!isRecording)
			return;

		// The hint is reset before the recorder check, so it is cleared even when that check
		// returns early.
		mOrientationHint = -1;

		if (mMediaRecorder == null)
			return;

		// Type and elapsed time are read from the listener before onPreStop and stop, then handed
		// to restoreData.
		int movieType = recordingActionListener.getCurrentMovieType();
		long recordingTime = recordingActionListener.getRecordingTime();

		try {
			recordingActionListener.onPreStop();

			// stop, reset, release is the recorder's teardown order; the reference is dropped so
			// the next start builds a new one.
			mMediaRecorder.stop();
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;

			// The camera is released after every clip and reopened by the next start or preview.
			closeDriver();
			isRecording = false;

			recordingActionListener.onStop();

			// Saves only when restoreData's conditions hold; the save then triggers file removal.
			restoreData(movieType, recordingTime, isRemoveFileMode);

			Common.getGlobalApplicationContext(getContext()).setRecordingAlive(false);

			// In remove-file mode the listener is not told the stop completed.
			if (!isRemoveFileMode) {
				recordingActionListener.onStopComplete(isRestartMode, isRemoveFileMode);
			}
		} catch (RuntimeException e) {
			// A failed stop still releases, marks not recording and saves the metadata, but always
			// without remove-file mode, before reporting ERROR_STOP_RECORDING.
			logger.w("stop failed--> RuntimeException");
			// A failed stop leaves the recorder unusable; it is released so the next start does
			// not leak it.
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			closeDriver();
			isRecording = false;
			recordingActionListener.onStop();

			restoreData(movieType, recordingTime, false);

			Common.getGlobalApplicationContext(getContext()).setRecordingAlive(false);

			recordingActionListener.onError(ERROR_STOP_RECORDING, false, e);
		} catch (Exception e) {
			// Other exceptions close the camera and report the error without releasing the
			// recorder or saving the clip.
			logger.w("stop failed--> Exception");
			closeDriver();
			isRecording = false;
			recordingActionListener.onStop();
			recordingActionListener.onError(ERROR_STOP_RECORDING, false, e);
		}
	}

	// Stop recording and release the camera
	public synchronized void destoryCamera() {
		// stopRecording already closes the camera when a recording was stopped; closeDriver covers
		// the preview-only case.
		if (mServiceCamera == null)
			return;

		stopRecording();
		closeDriver();
	}

	/**
	 * Nothing happens without a current clip. A clip is saved when the always-save preference is
	 * on or its type is 2, the type forceSave sets; type 0 is replaced by the listener's movie
	 * type before saving.
	 */
	public void restoreData(int movieType, long recordingTime, boolean isRemoveFileMode) {
		if (currentMovieData == null)
			return;

		// When neither condition holds, no save task runs and so no file-removal task follows
		// either.
		if (RecordPreferences.isAlwasSave(getContext()) || currentMovieData.getType() == 2) {
			if (currentMovieData.getType() == 0) {
				currentMovieData.setType(movieType);
			}

			currentMovieData.setRecordingTime(recordingTime);

			startSaveFileThread(isRemoveFileMode);
		}
	}

	public boolean isPreviewRunning() {
		return isPreviewRunning;
	}

	public void setPreviewRunning(boolean isPreviewRunning) {
		this.isPreviewRunning = isPreviewRunning;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public String getSaveFilePath() {
		return saveFilePath;
	}

	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}

	/**
	 * Start time in milliseconds of the current clip, or 0 before the first successful start.
	 */
	public long getRecordKey() {
		long startTime = 0;
		if (currentMovieData != null) {
			startTime = currentMovieData.getStarttime();
		}

		return startTime;
	}

	public void setVideoType(int videoType) {
		if (currentMovieData != null) {
			currentMovieData.setType(videoType);
		}
	}

	public void setIsSave(int isSave) {
		if (currentMovieData != null) {
			currentMovieData.setIsSave(isSave);
		}
	}

	/**
	 * FEATURE : 영상을 강제로 저장한다.
	 */
	public void forceSave() {
		if (currentMovieData != null) {
			currentMovieData.setType(2);
		}

		restartRecording();
	}

	/**
	 * Only the first address reported during a clip is kept.
	 */
	public void setAddress(String address) {
		if (currentMovieData != null) {
			if (currentMovieData.getAddress() == null) {
				currentMovieData.setAddress(address);
			}
		}
	}

	/**
	 * The running flag is cleared first so startPreview does not refuse because of a value left
	 * from before the surface existed; in background mode no preview is started.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!recordingActionListener.isBackgroundMode()) {
			isPreviewRunning = false;
			startPreview();
		}

		recordingActionListener.surfaceCreated(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		recordingActionListener.surfaceChanged(holder, format, w, h);
	}

	/**
	 * The listener is notified before the camera is torn down, and the teardown stops and saves a
	 * running recording.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		recordingActionListener.surfaceDestroyed(holder);
		destoryCamera();
	}

	/**
	 * Opens the camera if needed, then configures it. The parameters are flattened to a string
	 * before configuration so a rejected configuration can be rolled back and retried with the
	 * safe-mode flag.
	 */
	public synchronized void openDriver() throws Exception {
		if (mServiceCamera == null) {
			newOpenCamera();
		}

		if (mServiceCamera == null) {
			throw new NullPointerException(AndroidUtil.getString(getContext(),
					R.string.error_open_camera_fail_message));
		}

		// Camera errors are routed to onError(int, Camera) and forwarded to the listener.
		mServiceCamera.setErrorCallback(this);

		// The configuration manager reads camera capabilities only on the first open.
		if (!initialized) {
			initialized = true;
			configManager.initFromCameraParameters(mServiceCamera);
		}

		// The snapshot is null when the camera gave no parameters, and then no rollback is
		// attempted.
		Parameters parameters = mServiceCamera.getParameters();
		String parametersFlattened = parameters == null ? null : parameters.flatten();

		try {

			if (RecordPreferences.getVideoQuality(getContext()) != CamcorderProfile.QUALITY_TIME_LAPSE_LOW) {
				if (isFrontCamera()) {
					mProfile = getFrontProfileQuality();
				} else {
					mProfile = getProfile();
				}
			}

			configManager.setDesiredCameraParameters(mServiceCamera, mProfile, mCameraId, false);

			mSavedParameters = mServiceCamera.getParameters();
		} catch (RuntimeException re) {
			// Reset:
			if (parametersFlattened != null) {
				// The saved string is applied over fresh parameters, then configuration runs again
				// with the safe-mode flag set; if that is rejected too, the camera stays with
				// whatever it accepted.
				parameters = mServiceCamera.getParameters();
				parameters.unflatten(parametersFlattened);
				try {
					mServiceCamera.setParameters(parameters);
					configManager.setDesiredCameraParameters(mServiceCamera, mProfile, mCameraId, true);

					mSavedParameters = mServiceCamera.getParameters();
				} catch (RuntimeException re2) {
					logger.w("Camera rejected even safe-mode parameters! No configuration");
				}
			}
		}

		// Zoom support is probed once, gated by a stored flag, and the listener is told so it can
		// update its zoom controls.
		if (mSavedParameters != null && !AutoBoyPreference.isTestedZoom(getContext())) {
			AutoBoyPreference.setTestedZoom(getContext(), true);
			RecordPreferences.setUseZoom(getContext(), mSavedParameters.isZoomSupported());

			if (recordingActionListener != null) {
				recordingActionListener.onChangeZoomSetting();
			}
		}
	}

	/**
	 * Runs on the camera thread through CameraHandlerThread.openCamera, so camera callbacks are
	 * delivered on that thread's looper.
	 */
	@SuppressWarnings("deprecation")
	private void oldOpenCamera() throws Exception {
		if (mServiceCamera == null) {

			// The stored preference chooses the camera, but mCameraId is then taken from
			// CameraHolder rather than from this value.
			int cameraId = RecordPreferences.getCameraFrontFacing(getContext());
			Camera camera = com.zalravo.blackbox.camera.Util.openCamera(getContext(), cameraId);

			if (camera == null) {
				mCameraId = 0;
				throw new IOException();
			}

			// A failed open resets mCameraId to 0 and throws; on success the id comes from
			// CameraHolder.
			mCameraId = CameraHolder.instance().getCameraId();

			// Each of these fills its preference list only when none is stored, so the probing
			// normally runs on the first open only.
			setVideoSizeValues(camera);
			setFrameRateValues(camera);
			setSnapshotValues(camera);

			mServiceCamera = camera;

			logger.e("cameraId-->" + mCameraId);
		}
	}

	/**
	 * The caller holds the thread's monitor from before the post until wait releases it, and
	 * notifyCameraOpened needs the same monitor, so the wake-up cannot happen before the caller
	 * waits.
	 */
	private void newOpenCamera() {
		if (mThread == null) {
			mThread = new CameraHandlerThread();
		}

		synchronized (mThread) {
			mThread.openCamera();
		}
	}

	public synchronized boolean isOpen() {
		return mServiceCamera != null;
	}

	/**
	 * Clears the recording-alive flag even when no camera is open. The preview is stopped when it
	 * runs or when the listener is in the foreground, then the camera is released and CameraHolder
	 * is told.
	 */
	public synchronized void closeDriver() {
		Common.getGlobalApplicationContext(getContext()).setRecordingAlive(false);

		if (mServiceCamera != null) {
			if (isPreviewRunning || !recordingActionListener.isBackgroundMode()) {
				stopPreviewFromCamera();
			}

			mServiceCamera.release();
			mServiceCamera = null;
			mSavedParameters = null;

			CameraHolder.instance().releaseCamera();
		}
	}

	/**
	 * The flag is cleared in finally, so a failing stopPreview still leaves the view marked as not
	 * previewing.
	 */
	private void stopPreviewFromCamera() {
		if (mServiceCamera != null && isPreviewRunning) {
			try {
				mServiceCamera.stopPreview();
			} catch (Exception e) {
				logger.e("mServiceCamera stopPreview error : " + e.getMessage());
			} finally {
				isPreviewRunning = false;
			}
		}
	}

	public CameraConfigurationManager getConfigManager() {
		return configManager;
	}

	public Camera getCamera() {
		return mServiceCamera;
	}

	/**
	 * Moves the profile's bitrate along the ladder by ratio, but only raises it to values above
	 * the LOW profile's bitrate; a result of 0 leaves it untouched.
	 */
	private void changeBitrate(CamcorderProfile profile, float bitrateRatio) throws Exception {
		CamcorderProfile highQuality = getProfileQuality(CamcorderProfile.QUALITY_LOW);
		if (highQuality != null) {
			int bitrateValue = getVideoEncordingBitrateValue(profile.videoBitRate, bitrateRatio);
			if (bitrateValue > 0) {
				if (bitrateValue > highQuality.videoBitRate) {
					logger.e("changed bitrate -- > " + bitrateValue);
					profile.videoBitRate = bitrateValue;
				}
			}
		}
	}

	/**
	 * Front camera: HIGH, falling back to LOW when null; rear camera: the quality id stored in
	 * preferences. Any exception falls back to the default camera's HIGH profile.
	 */
	private CamcorderProfile getProfile() {
		CamcorderProfile profile = null;
		try {
			if (isFrontCamera()) {
				profile = getProfileQuality(CamcorderProfile.QUALITY_HIGH);
				if (profile == null) {
					profile = getProfileQuality(CamcorderProfile.QUALITY_LOW);
				}
			} else {
				int videoQuality = RecordPreferences.getVideoQuality(getContext());
				profile = getProfileQuality(videoQuality);
			}
		} catch (Exception e) {
			e.printStackTrace();

			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		}

		return profile;
	}

	/**
	 * From API 9 profiles are looked up for mCameraId; earlier platforms only had the default
	 * camera's profiles.
	 */
	private CamcorderProfile getHighProfile() throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
		} else {
			return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		}
	}

	private CamcorderProfile getLowProfile() throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW);
		} else {
			return CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
		}
	}

	/**
	 * From API 11 the requested quality is used when the camera has it, otherwise the nearest
	 * lower one; if none exists and the request was 480P or higher, HIGH is used. LOW is the last
	 * fallback.
	 */
	private CamcorderProfile getFrontProfileQuality() throws Exception {
		int videoQuality = RecordPreferences.getVideoQuality(getContext());
		CamcorderProfile profile = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (CamcorderProfile.hasProfile(mCameraId, videoQuality)) {
				profile = CamcorderProfile.get(mCameraId, videoQuality);
			} else {
				profile = getMinmumProfileQuality(videoQuality);
			}

			// Reached only when the downward scan found no profile.
			if (profile == null) {
				if (videoQuality >= CamcorderProfile.QUALITY_480P) {
					profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
				}
			}
		} else {
			profile = CamcorderProfile.get(mCameraId, videoQuality);
		}

		if (profile == null) {
			profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW);
		}

		return profile;
	}

	/**
	 * Scans quality ids downward from the request and returns the first the camera has: a 720P
	 * request checks 720P, 480P, CIF, then QCIF. Returns null when none match.
	 */
	private CamcorderProfile getMinmumProfileQuality(int videoQuality) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			for (int i = videoQuality; i >= CamcorderProfile.QUALITY_QCIF; i--) {
				if (CamcorderProfile.hasProfile(mCameraId, i)) {
					return CamcorderProfile.get(mCameraId, i);
				}
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			for (int i = videoQuality; i >= CamcorderProfile.QUALITY_QVGA; i--) {
				if (CamcorderProfile.hasProfile(mCameraId, i)) {
					return CamcorderProfile.get(mCameraId, i);
				}
			}
		}

		return null;
	}

	/**
	 * Uses the per-camera lookup from API 9, the default camera's profile before that.
	 */
	private CamcorderProfile getProfileQuality(int videoQuality) throws Exception {
		CamcorderProfile profile;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			profile = CamcorderProfile.get(mCameraId, videoQuality);
		} else {
			profile = CamcorderProfile.get(videoQuality);
		}

		return profile;
	}

	/**
	 * Finds the highest ladder step not above currentValue and scales its index by the ratio,
	 * since arrayBitrate.length minus count equals that index. Values below 1,000,000 return 0.
	 */
	private int getVideoEncordingBitrateValue(int currentValue, float bitrateRatio) {
		int value = 0;
		for (int i = arrayBitrate.length - 1, count = 0; i >= 0; i--) {
			count = count + 1;

			if (currentValue >= arrayBitrate[i]) {
				// For 12,000,000 and ratio 0.5 the scan stops at 10,000,000, index 7; 7 times 0.5
				// is 3.5, which rounds to 4, giving 5,000,000.
				int valueId = Math.round((arrayBitrate.length - count) * bitrateRatio);
				value = arrayBitrate[valueId];
				break;
			}
		}

		return value;
	}

	public void initRecorder() {
		// Stops a running recording, so it is saved, before the camera is released; the settings
		// below then reach the configuration manager with a null camera.
		destoryCamera();

		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}

		// Each setter handles its own failure and shows a toast only while a recording is flagged,
		// so after the teardown above a failed reset normally goes unreported.
		setEffects(null);
		setFlash(null);
		setFocusMode(null);
		setExposure(0);
		setScene(null);
		setWhiteBalance(null);

		RecordPreferences.setZoomValue(getContext(), 0);
		RecordPreferences.setUseAutoFocus(getContext(), false);
	}

	/**
	 * Returns null when no camera is open and nothing is cached; closeDriver clears the cache, so
	 * a reopened camera is read afresh.
	 */
	public Parameters getCameraParameters() {
		if (mServiceCamera != null) {
			if (mSavedParameters == null) {
				mSavedParameters = mServiceCamera.getParameters();
			}
		}

		return mSavedParameters;
	}

	/**
	 * The setters below share this pattern: the configuration manager applies the value, and a
	 * failure returns false and shows a toast only while recording.
	 */
	public boolean setFlash(String flashMode) {
		try {
			configManager.setFlash(mServiceCamera, flashMode);
			return true;
		} catch (Exception e) {
			showRecorderSettingFailMessage();
			return false;
		}
	}

	/**
	 * The list getters below return null when no camera is open.
	 */
	public List<String> getFocusMode() {
		Parameters params = getCameraParameters();

		if (params != null) {
			return params.getSupportedFocusModes();
		}

		return null;
	}

	public List<String> getFlashModes() {
		Parameters params = getCameraParameters();
		if (params != null) {
			return params.getSupportedFlashModes();
		}

		return null;
	}

	/**
	 * Passes no parameters; the value comes from the configuration manager's own state.
	 */
	public String getFlashValue() {
		return configManager.getFlashValue(null);
	}

	public boolean setFocusMode(String focusMode) {
		try {
			configManager.setFocusMode(mServiceCamera, focusMode);
			return true;
		} catch (Exception e) {
			showRecorderSettingFailMessage();
			return false;
		}
	}

	public boolean setExposure(int value) {
		try {
			configManager.setExposure(mServiceCamera, value);
			return true;
		} catch (Exception e) {
			showRecorderSettingFailMessage();
			return false;
		}
	}

	public float getExposurePointStep() {
		Parameters params = getCameraParameters();
		if (params != null) {
			return params.getExposureCompensationStep();
		}

		return 0;
	}

	/**
	 * x holds the minimum and y the maximum exposure compensation index.
	 */
	public Point getExposurePoint() {
		Parameters params = getCameraParameters();
		if (params != null) {
			return new Point(params.getMinExposureCompensation(), params.getMaxExposureCompensation());
		}

		return null;
	}

	public int getExposurePointValue() {
		return configManager.getExposurePointValue();
	}

	public String getFocusModeValue() {
		Parameters params = getCameraParameters();
		return configManager.getFocusModeValue(params);
	}

	public List<String> getScene() {
		Parameters params = getCameraParameters();
		if (params != null) {
			return params.getSupportedSceneModes();
		}

		return null;
	}

	public boolean setScene(String scene) {
		try {
			configManager.setScene(mServiceCamera, scene);

			return true;
		} catch (Exception e) {
			showRecorderSettingFailMessage();
			return false;
		}
	}

	public String getSceneValue() {
		return configManager.getSceneValue();
	}

	public List<String> getWhiteBalanceList() {
		Parameters params = getCameraParameters();
		if (params != null) {
			return params.getSupportedWhiteBalance();
		}

		return null;
	}

	public boolean setWhiteBalance(String whiteBalance) {
		try {
			configManager.setWhiteBalance(mServiceCamera, whiteBalance);

			return true;
		} catch (Exception e) {
			showRecorderSettingFailMessage();
			return false;
		}
	}

	public String getWhiteBalanceValue() {
		return configManager.getWhiteBalanceValue();
	}

	public List<String> getEffectsList() {
		Parameters params = getCameraParameters();
		if (params != null) {
			return params.getSupportedColorEffects();
		}

		return null;
	}

	public boolean setEffects(String effect) {
		try {
			configManager.setEffects(mServiceCamera, effect);

			return true;
		} catch (Exception e) {
			showRecorderSettingFailMessage();
			return false;
		}
	}

	public String getEffectValue() {
		return configManager.getEffectValue();
	}

	/**
	 * Setting failures are shown only while recording.
	 */
	private void showRecorderSettingFailMessage() {
		if (isRecording) {
			Common.toastGlobal(getContext(),
					AndroidUtil.getString(getContext(), R.string.message_recorder_setting_failed), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Gives the recorder the orientation hint for mCameraId when video rotation is enabled and
	 * stores it in mOrientationHint; returns false otherwise, leaving the hint as it was.
	 */
	@SuppressLint("NewApi")
	private boolean setAutoboySetting(MediaRecorder recorder) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return false;
		}

		if (AutoBoyPreference.isAvailableVideoRotation(getContext()) == false) {
			return false;
		}

		try {
			int orientation = com.zalravo.blackbox.common.Common.getVideoOrientationHint(getContext(), mCameraId);

			logger.e("rotation-->" + orientation);
			recorder.setOrientationHint(orientation);
			mOrientationHint = orientation;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Applies the display orientation for the current camera when rotation is allowed; a rejected
	 * value is logged and the preview keeps its old orientation.
	 */
	synchronized public void orientationChanged() {
		if (com.zalravo.blackbox.common.Common.isAvailableRotate(getContext()) == false) {
			return;
		}

		int orientation = com.zalravo.blackbox.common.Common.getCameraOrientationDegree(getContext(), mCameraId);
		logger.e("setDisplayOrientation-->" + orientation);
		if (mServiceCamera != null) {
			try {
				mServiceCamera.setDisplayOrientation(orientation);
			} catch (RuntimeException e) {
				logger.w("setDisplayOrientation failed", e);
			}
		}
	}

	/**
	 * -1 when no recorder hint is in effect.
	 */
	public int getCurrentOrientationHint() {
		return mOrientationHint;
	}

	/**
	 * Set to 1 when a one-shot preview callback is registered and back to 0 when its frame
	 * arrives; if a later takePicture finds it still 1, no frame came, and the picture path is
	 * used instead.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	private int previewFrameCallbackFailCount = 0;

	/**
	 * Chooses between a full picture and one preview frame. Returns true once the request is
	 * registered, and also when no camera is open; results arrive later through onSnapshotSuccess
	 * or onSnapshotFailed.
	 */
	@SuppressLint("InlinedApi")
	public boolean takePicture() {
		if (mServiceCamera != null) {
			try {
				boolean isSupported = isVideoSnapshotSupported();
				int snapshotMode = RecordPreferences.getSnapshotMode(getContext());
				// Only the JPEG callback is given; taking a picture stops the preview, so when not
				// recording the flag is cleared and the preview restarted before the data is
				// handed on.
				if (previewFrameCallbackFailCount == 1) {
					mServiceCamera.takePicture(null, null, new PictureCallback() {
						@SuppressWarnings("deprecation")
						@Override
						public void onPictureTaken(byte[] data, Camera camera) {
							try {
								if (!isRecording) {
									isPreviewRunning = false;
									startPreview();
								}

								recordingActionListener.onSnapshotSuccess();

								takePicture(data, true);
							} catch (Exception e) {
								recordingActionListener.onSnapshotFailed();
								logger.e("Error accessing file: " + e.getMessage());
							}
						}
					});
				} else if (snapshotMode == 1 && isSupported == true) {
					// Video snapshot mode 1 on a camera that reports snapshot support uses the
					// picture path even while recording.
					mServiceCamera.takePicture(null, null, new PictureCallback() {

						@SuppressWarnings("deprecation")
						@Override
						public void onPictureTaken(byte[] data, Camera camera) {
							try {
								if (!isRecording) {
									isPreviewRunning = false;
									startPreview();
								}

								recordingActionListener.onSnapshotSuccess();

								takePicture(data, true);
							} catch (Exception e) {
								recordingActionListener.onSnapshotFailed();
								logger.e("Error accessing file: " + e.getMessage());
							}
						}
					});

				} else {
					// Marked before registering so a frame that never arrives is noticed on the
					// next call.
					previewFrameCallbackFailCount = 1;
					mServiceCamera.setOneShotPreviewCallback(new PreviewCallback() {
						@SuppressWarnings("deprecation")
						@Override
						public void onPreviewFrame(byte[] data, Camera camera) {
							try {
								previewFrameCallbackFailCount = 0;
								recordingActionListener.onSnapshotSuccess();

								takePicture(data, false);
							} catch (Exception e) {
								recordingActionListener.onSnapshotFailed();
								logger.e("Error accessing file: " + e.getMessage());
							}
						}
					});
				}
			} catch (RuntimeException e) {
				// Only synchronous failures return false; failures inside the callbacks are
				// reported through onSnapshotFailed.
				e.printStackTrace();
				recordingActionListener.onSnapshotFailed();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				recordingActionListener.onSnapshotFailed();
				return false;
			}
		}

		return true;
	}

	/**
	 * Needs the saved parameters for format and size, and returns silently without them; these
	 * always describe the preview, also when the data came from the picture callback.
	 */
	@SuppressWarnings("deprecation")
	private void takePicture(byte[] data, boolean isPictureCallback) {
		if (mServiceCamera == null)
			return;

		if (mSavedParameters == null)
			return;

		if (mSavedParameters.getPreviewSize() == null)
			return;

		int previewFormat = mSavedParameters.getPreviewFormat();
		int previewWidth = mSavedParameters.getPreviewSize().width;
		int previewHeight = mSavedParameters.getPreviewSize().height;
		// Data is passed only for NV21, YUY2 and NV16 formats; any other format reaches
		// savePhotoData with null data.
		if (previewFormat == ImageFormat.NV21 || previewFormat == ImageFormat.YUY2
				|| previewFormat == ImageFormat.NV16) {
			recordingActionListener.savePhotoData(data, previewFormat, previewWidth, previewHeight, isPictureCallback,
					mCameraId);
		} else {
			recordingActionListener.savePhotoData(null, previewFormat, previewWidth, previewHeight, isPictureCallback,
					mCameraId);
		}

	}

	/**
	 * Ignored while recording; otherwise reopens the camera so openDriver applies the new size
	 * before the preview restarts.
	 */
	public void onCameraPreviewSizeChanged() {
		if (isRecording)
			return;

		destoryCamera();

		startPreview();
	}

	/**
	 * Starts an asynchronous save of the clip metadata with the current saveFilePath, using the
	 * object returned by cloneRecordingFile; returns false if the task could not be built or
	 * started.
	 */
	public boolean startSaveFileThread(final boolean isRemoveFileMode) {
		try {
			// Throws, and so returns false, when there is no current clip.
			final MovieData movieData = currentMovieData.cloneRecordingFile();
			final SaveFileTask saveFileTask = new SaveFileTask(getContext(), dbHelper, saveFilePath, movieData,
					new SaveFileTask.SaveFileCallback() {
						@Override
						public void onSuccess(MovieData movie) {
							// A subtitle file is created only for a stored record with a positive
							// index and when automatic subtitles are enabled.
							if (movie != null) {
								if (movie.getIdx() > 0
										&& RecordPreferences.isAutoCreateSubtitle(getContext()) == true) {
									CreateSrtFileTask createSrtFileTask = new CreateSrtFileTask(getContext(), dbHelper,
											movie);
									createSrtFileTask.execute();
								}

								recordingActionListener.onSaveVideoFileComplete(movie);
							}
						}

						@Override
						public void onSaveFileStarted() {
							recordingActionListener.onSaveFileStarted();
						}

						@Override
						public void onFail(String message) {
							if (message != null) {
								Common.toastGlobal(getContext(), message, Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void onError(String message) {
							if (message != null) {
								Common.toastGlobal(getContext(), message, Toast.LENGTH_SHORT);
							}
						}

						// After saving, old files are removed; remove-file mode becomes restart
						// mode, so removal then starts the next clip.
						@Override
						public void onSaveFileComplete() {
							recordingActionListener.onSaveFileComplete(movieData);

							if (isRemoveFileMode) {
								startRemoveFileThread(true);
							} else {
								startRemoveFileThread(false);
							}
						}
					});
			saveFileTask.execute();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A successful removal in restart mode starts a new clip; a failed one reports onNoSpaceError
	 * in restart mode and onNoSpaceNotice otherwise.
	 */
	public void startRemoveFileThread(final boolean isRestartMode) {
		int isAvailableRecording = Common.isAvailableRecording(getContext());
		// A result of 1 skips removal and leaves both callbacks uncalled.
		if (isAvailableRecording != 1) {
			try {
				final RemoveFileTask removeFileTask = new RemoveFileTask(getContext(),
						new RemoveFileTask.RemoveFileCallback() {

					@Override
					public void onSuccess() {
						if (isRestartMode) {
							forceRestartRecording();
						}
					}

					@Override
					public void onFail() {
						if (recordingActionListener != null) {
							if (isRestartMode) {
								recordingActionListener.onNoSpaceError();
							} else {
								recordingActionListener.onNoSpaceNotice();
							}
						}
					}

					@Override
					public void onRemoveFileStarted() {
					}

					@Override
					public void onRemoveFileComplete() {
					}
				});
				removeFileTask.execute();
			} catch (Exception e) {
				logger.e("Error-->startRemoveFileThreadSecond");
			}
		}
	}

	/**
	 * Posts a delayed message on handler, whose handler acts only on the what code and starts
	 * recording only if none is running.
	 */
	private void sendRemoveFileMessage(int cmd, int delay, boolean isRestart) {
		Message message = new Message();
		message.obj = isRestart;
		message.what = cmd;
		handler.sendMessageDelayed(message, delay);
	}

	/**
	 * Writes through the saved parameters and stores the zoom preference only when zoom is
	 * supported; without parameters it does nothing and still returns true.
	 */
	public boolean setZoom(int zoom) {
		try {
			if (mSavedParameters != null && mSavedParameters.isZoomSupported()) {
				mSavedParameters.setZoom(zoom);
				mServiceCamera.setParameters(mSavedParameters);
				RecordPreferences.setZoomValue(getContext(), zoom);
			}

			return true;
		} catch (Exception e) {
			logger.e("error--> " + e.getMessage());
			showRecorderSettingFailMessage();
			return false;
		}
	}

	/**
	 * 0 when no camera is open or zoom is unsupported.
	 */
	@SuppressLint("NewApi")
	public int getMaxZoom() {
		Parameters params = getCameraParameters();
		if (params != null && params.isZoomSupported()) {
			return params.getMaxZoom();
		}

		return 0;
	}

	/**
	 * Everything this view reports or asks about. Callbacks from camera pictures, preview frames
	 * and camera errors run on the camera thread, because the camera was opened there.
	 */
	public static interface RecordingActionListener {
		public void stopService();

		public void setForceStartMode(boolean isForceStart);

		public void surfaceCreated(SurfaceHolder holder);

		public void surfaceDestroyed(SurfaceHolder holder);

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h);

		public void onNoSpaceNotice();

		public void onNoSpaceError();

		public void onChangeZoomSetting();

		public void onChangeOrientationSetting();

		public void savePhotoData(byte[] data, int previewFormat, int previewWidth, int previewHeight,
				boolean isTakePicture, int cameraId);

		public void onSnapshotSuccess();

		public void onSnapshotNotSupported();

		public void onSnapshotFailed();

		public void onPreviewSuccess();

		public void onStart();

		public void onStop();

		public void onPreStop();

		public void onOpenCamera();

		public void onStopComplete(boolean isRestartMode, boolean isRemoveFileMode);

		/**
		 * isRecoding is false for every call made in this view except from checkPreviewError with
		 * a code other than ERROR_PREVIEW.
		 */
		public void onError(int errorCode, boolean isRecoding, Exception exception);

		public void onCameraError(int errorCode);

		public void onSaveVideoFileComplete(MovieData movie);

		public void onSaveFileStarted();

		public void onSaveFileComplete(MovieData movieData);

		public GpsData getGpsData();

		public int getCurrentMovieType();

		public long getRecordingTime();

		public void resetRecordingTime();

		public boolean isWindowShown();

		public boolean isCallMode();

		/**
		 * True blocks startPreview and the preview start in surfaceCreated, and affects whether
		 * closeDriver stops the preview.
		 */
		public boolean isBackgroundMode();

		public boolean isProcessDied();

		public boolean isDialogShown();

		public DialogWindow getDialogWindow();
	}

	/**
	 * Built with no looper argument, so messages run on the thread that created this view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CMD_START_RECORDING && isRecording == false) {
				startRecording();
			}
		}
	};

	// Restores the system stream volume passed in arg1
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, msg.arg1, 0);
			}
		}
	};

	/**
	 * Stops the GPS task, interrupts the camera thread, releases the sounds and forgets recorded
	 * resolution errors before the final camera teardown, which stops and saves any running
	 * recording.
	 */
	public void onDestroy() {
		if (insertGpsThread != null) {
			insertGpsThread.stop();
		}

		if (mThread != null) {
			mThread.interrupt();
		}

		if (soundPool != null) {
			soundPool.release();
		}
		mRecorderErrorManager.clear();
		destoryCamera();
	}

	/**
	 * FEATURE : 영상 녹화를 완전히 중지한다. 모든 자원을 중지한다.
	 * 
	 */
	public synchronized void stopRecordingSafeMode() {
		// Releases the recorder without stop and calls no restoreData, so the current clip is not
		// saved; the retry and exit paths use this.
		if (mServiceCamera == null) {
			return;
		}

		try {
			recordingActionListener.onPreStop();

			// Without a recorder only the camera is closed, so this also ends a preview.
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}

			closeDriver();

			isRecording = false;

			recordingActionListener.onStop();

			Common.getGlobalApplicationContext(getContext()).setRecordingAlive(false);
		} catch (RuntimeException e) {
			logger.w("stop failed--> RuntimeException");
			closeDriver();
			isRecording = false;
			recordingActionListener.onStop();

			Common.getGlobalApplicationContext(getContext()).setRecordingAlive(false);

			recordingActionListener.onError(ERROR_STOP_RECORDING, false, e);
		} catch (Exception e) {
			logger.w("stop failed--> Exception");
			closeDriver();
			isRecording = false;
			recordingActionListener.onStop();

			recordingActionListener.onError(ERROR_STOP_RECORDING, false, e);
		}
	}

	/**
	 * Returns 640x480 whatever size is passed in.
	 */
	private VideoSize getNewVideoSize(VideoSize originalVideoSize) {
		return new VideoSize(640, 480);
	}

	/**
	 * Each original size triggers the toast once until the error manager is cleared in onDestroy.
	 */
	private void showNoticeForChangeVideoSize(VideoSize originalVideoSize, VideoSize newVideoSize) {
		if (!mRecorderErrorManager.isNotifyOnError(originalVideoSize)) {
			mRecorderErrorManager.putNotifyOnError(originalVideoSize);
			String format = AndroidUtil.getString(getContext(), R.string.warning_camera_resolution);
			String message = String.format(format, originalVideoSize.getString(), newVideoSize.getString());
			Common.toastGlobal(getContext(), message, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Probes video snapshot support once per install and stores it; the flag is written before
	 * probing, so a probe that throws is not repeated.
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private void setSnapshotValues(Camera camera) {
		if (camera == null)
			return;

		if (AutoBoyPreference.getBoolean(getContext(), "PREF_IS_REPLACE_VIDEO_SNAPShOT", false)) {
			return;
		}

		try {
			// Before API 14 support is stored as false.
			AutoBoyPreference.putBoolean(getContext(), "PREF_IS_REPLACE_VIDEO_SNAPShOT", true);
			boolean val = false;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Parameters params = camera.getParameters();
				if (params != null) {
					val = params.isVideoSnapshotSupported();
				}
			}

			AutoBoyPreference.setVideoSnapshotAvailable(getContext(), val);
		} catch (RuntimeException e) {
			logger.w("failed to open camera\n" + e.getMessage());
		} catch (Exception e) {
			logger.w("failed to open camera\n" + e.getMessage());
		}
	}

	/**
	 * Stores the camera's video sizes once, when no list is stored; without usable sizes, or
	 * before API 11, a default list is stored instead.
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private void setVideoSizeValues(Camera camera) {
		if (camera == null)
			return;

		if (RecordPreferences.getVideoSizeValues(getContext()) != null) {
			return;
		}

		try {

			VideoSizeUtils mVideoSizeUtils = new VideoSizeUtils(getContext());

			// getSupportedVideoSizes may give null, which createVideoSize turns into the default
			// list.
			Parameters parameters = camera.getParameters();
			if (parameters != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				String[] videoSizeList = createVideoSize(parameters.getSupportedVideoSizes());
				if (videoSizeList != null && videoSizeList.length > 0) {
					mVideoSizeUtils.createVideoSizeValue(videoSizeList);
				} else {
					mVideoSizeUtils.createDefaultVideoSizeValue();
				}
			} else {
				mVideoSizeUtils.createDefaultVideoSizeValue();
			}

		} catch (RuntimeException e) {
			logger.w("failed to open camera\n" + e.getMessage());
		} catch (Exception e) {
			logger.w("failed to open camera\n" + e.getMessage());
		}
	}

	/**
	 * Stores the camera's preview frame rates once, when no value is stored, falling back to
	 * defaults for an empty list.
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private void setFrameRateValues(Camera camera) {

		if (camera == null)
			return;

		if (RecordPreferences.getSelectedFrameRateValue(getContext()) != null) {
			return;
		}

		try {

			Parameters parameters = camera.getParameters();
			VideoSizeUtils mVideoSizeUtils = new VideoSizeUtils(getContext());

			String[] list = createFrameRate(parameters.getSupportedPreviewFrameRates());
			if (list != null && list.length > 0) {
				mVideoSizeUtils.createFrameRateValue(list);
			} else {
				mVideoSizeUtils.createDefaultFrameRateValue();
			}

		} catch (RuntimeException e) {
			logger.w("failed to open camera\n" + e.getMessage());
		} catch (Exception e) {
			logger.w("failed to open camera\n" + e.getMessage());
		}
	}

	/**
	 * Sorts the camera's list in place, highest first, and returns them as strings: 15, 30, 24
	 * becomes "30", "24", "15". Null for a null or empty list.
	 */
	private String[] createFrameRate(final List<Integer> list) {
		String items[] = null;

		if (list != null && list.size() > 0) {
			Collections.sort(list, new Comparator<Integer>() {
				@Override
				public int compare(Integer o1, Integer o2) {
					if (o1 > o2) {
						return -1;
					} else if (o1 < o2) {
						return 1;
					} else {
						return 0;
					}
				}
			});

			items = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				items[i] = Integer.toString(list.get(i));
			}
		}

		return items;
	}

	/**
	 * Sorts the list in place by pixel count, smallest first, so 640x480 (307,200) comes before
	 * 1280x720 (921,600); returns null for a null or empty list.
	 */
	private String[] createVideoSize(final List<Camera.Size> list) {
		if (list != null && list.size() > 0) {
			Collections.sort(list, new Comparator<Camera.Size>() {

				@Override
				public int compare(Camera.Size arg0, Camera.Size arg1) {
					int t1 = arg0.height * arg0.width;
					int t2 = arg1.height * arg1.width;

					if (t2 > t1) {
						return -1;
					} else if (t2 < t1) {
						return 1;
					} else {
						return 0;
					}
				}
			});
		} else {
			return null;
		}

		String items[] = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Camera.Size size = list.get(i);
			VideoSize currentSize = new VideoSize(size);
			items[i] = currentSize.getString();
		}
		return items;
	}

	/**
	 * Camera error codes are forwarded unchanged, so onCameraError receives both platform camera
	 * codes and this class's constants.
	 */
	@Override
	public void onError(int what, Camera camera) {
		logger.e("Camera onError--> " + what);

		recordingActionListener.onCameraError(what);
	}

	/**
	 * Only MEDIA_ERROR_UNKNOWN reaches the listener, as ERROR_MEDIARECORDER_UNKNOWN; other
	 * recorder errors are only logged.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		logger.e("MediaRecorder onError--> " + what);

		// The recording is not stopped here; reacting is left to the listener.
		if (what == MediaRecorder.MEDIA_ERROR_UNKNOWN) {
			recordingActionListener.onCameraError(ERROR_MEDIARECORDER_UNKNOWN);
		}
	}

	/**
	 * Null between clips; created by startRecordingTypeB and released by the stop paths and
	 * initRecorder.
	 */
	private MediaRecorder mMediaRecorder;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * The profile's frame size when one is set, otherwise the size stored in preferences.
	 */
	public VideoSize getVideoFrameSize() {
		if (mProfile != null) {
			VideoSize videoFrameSize = new VideoSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
			return videoFrameSize;
		} else {
			return RecordPreferences.getSelectedVideoSize(getContext());
		}
	}

	/**
	 * Reaching either recorder limit ends the clip through forceRestartRecording, which saves it
	 * and starts the next at once.
	 */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			forceRestartRecording();
		} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {

			forceRestartRecording();
		}
	}

	/**
	 * Owns the looper on which the camera is opened; the constructor starts the thread so the
	 * handler can bind to its looper.
	 */
	private class CameraHandlerThread extends HandlerThread {
		private Handler mHandler = null;

		/**
		 * getLooper blocks until the thread has started its looper, so the handler is never bound
		 * to a missing looper.
		 */
		CameraHandlerThread() {
			super("CameraHandlerThread");
			start();
			mHandler = new Handler(getLooper());
		}

		synchronized void notifyCameraOpened() {
			notify();
		}

		/**
		 * The caller must hold this thread's monitor, as newOpenCamera does, because wait requires
		 * it. The posted open runs on this thread while the caller blocks.
		 */
		void openCamera() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mServiceCamera == null) {
						try {
							oldOpenCamera();
						} catch (RuntimeException e) {
							logger.w("failed to open camera111\n" + e.getMessage());
						} catch (IOException e) {
							logger.w("failed to open camera222\n" + e.getMessage());
						} catch (Exception e) {
							logger.w("failed to open camera333\n" + e.getMessage());
						}
					}
					// Always wake the waiting caller, even when opening failed
					notifyCameraOpened();
				}
			});
			// wait releases the monitor, letting the posted runnable's notify proceed; the caller
			// then continues with mServiceCamera set or still null.
			try {
				wait();
			} catch (InterruptedException e) {
				// If the waiting thread is interrupted, it gives up waiting and the open may still
				// complete later on the camera thread.
				logger.w("wait was interrupted");
				notifyCameraOpened();
			}
		}
	}

	/**
	 * Steps the stored camera index modulo the count: with two cameras 0 becomes 1 and 1 becomes
	 * 0. A recording is stopped in restart mode; otherwise the camera is reopened and the preview
	 * restarted.
	 */
	public void switchCamera() {
		if (mNumberOfCameras > 0) {
			int cameraId = RecordPreferences.getCameraFrontFacing(getContext());
			// The new index takes effect at the next open, which reads this preference.
			int switchCameraId = (cameraId + 1) % mNumberOfCameras;

			RecordPreferences.setCameraFrontFacing(getContext(), switchCameraId);

			// The camera is not reopened here; the listener's restart after onStopComplete opens
			// the newly selected one.
			if (isRecording()) {
				restartRecording();
			} else {
				destoryCamera();
				startPreview();
			}
		}
	}

	/**
	 * Reads the facing of mCameraId from CameraHolder's info array.
	 */
	public boolean isFrontCamera() {
		return CameraHolder.instance().getCameraInfo()[mCameraId].facing == CameraInfo.CAMERA_FACING_FRONT;
	}

	/**
	 * Probes through the cached parameters; before API 14, or where the method is missing at run
	 * time, support is reported as false.
	 */
	public boolean isVideoSnapshotSupported() {
		Parameters params = getCameraParameters();
		if (params != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				try {
					return params.isVideoSnapshotSupported();
				} catch (NoSuchMethodError e) {
					return false;
				}
			} else {
				return false;
			}
		}

		return false;
	}

	public MovieData getCurrentMovieData() {
		return currentMovieData;
	}

	/**
	 * The sounds go through playSound, which raises the system stream volume before playing.
	 */
	private void startSound() {
		playSound(cameraStartSound);
	}

	private void stopSound() {
		playSound(cameraStopSound);
	}

	private void playSound(int soundId) {
		// Sets the system stream to two thirds of its maximum, truncated: a maximum of 15 gives
		// 10. getPreSoundMessage captures the earlier volume for mHandler to restore a second later;
		// a sound played while that restore is pending keeps the first captured volume.
		if (!mHandler.hasMessages(1))
			mHandler.sendMessageDelayed(getPreSoundMessage(), 1000);
		int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		int currentVolume = (int) Math.abs((streamMaxVolume / 1.5f));

		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, currentVolume, 0);

		soundPool.play(soundId, 1, 1, 0, 0, 1);
	}

	/**
	 * what 1 is the only code mHandler acts on, and arg1 carries the volume to restore.
	 */
	private Message getPreSoundMessage() {
		Message message = new Message();
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		message.what = 1;
		message.arg1 = currentVolume;
		return message;
	}

	/**
	 * Computes a size limit from the stored per-second amount, the record interval in milliseconds
	 * and a 1.2 margin; with no stored amount a fixed limit is set.
	 */
	private void setMaxFileSize(MediaRecorder recorder) {
		if (recorder == null)
			return;

		long amount = AutoBoyPreference.getOneSecondFileAmount(getContext(), 0);

		// Only a positive stored amount takes the computed branch; 0, the default, uses the fixed
		// limit.
		if (amount > 0) {
			float externalAmount = 1.2F;
			long cautionMilliSecond = RecordPreferences.getRecordInterval(getContext()) * 1000;
			recorder.setMaxFileSize((long) ((amount * cautionMilliSecond) * externalAmount));
		} else {
			recorder.setMaxFileSize(-205520896);
		}
	}

	/**
	 * Limits each clip to the record interval plus 2 ms, so 60 seconds gives 60,002 ms; reaching
	 * it reaches onInfo and a restart.
	 */
	private void setMaxDuration(MediaRecorder recorder) {
		if (recorder == null)
			return;

		long interval = RecordPreferences.getRecordInterval(getContext());
		// The product is computed in long and cast to int for setMaxDuration.
		recorder.setMaxDuration((int) ((interval * 1000) + 2));
	}
}
