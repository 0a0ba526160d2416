/*
 * Holds the app-wide shared values: storage paths, intent action and extra keys, result and status
 * codes, handler message and request codes, notification ids, and numeric limits for recording,
 * memory, maps and photos. Most members are compile-time constants. The storage paths are public
 * mutable statics built from SAVE_MOVIE_PATH, once during class initialization and again on each
 * setRootPath call. Because static initializers run in textual order, the path fields depend on
 * the fields they read being declared above them.
 */
package com.zalravo.blackbox.common;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class Constants {

	public static final String CONFIG_TAG = "BLACKBOX_CONFIG";
	
	/**
	 * Resolved once, when the class is first initialized; later storage changes do not update it.
	 * SAVE_MOVIE_PATH starts from this value.
	 */
	public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Also resolved once at class initialization, and setRootPath never changes it.
     */
    public static final String VIDEO_FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    
    public static final String IMAGE_POSITION = "com.zalravo.blackbox.IMAGE_POSITION";
    public static final String IMAGES = "com.zalravo.blackbox.IMAGES";
    
    /**
     * A relative fragment with a leading separator, for example "/capture" where the separator is
     * '/'. Nothing here joins it to a root, and since it is not final any code can reassign it.
     */
    public static String PHOTO_IMAGE_PATH_DEFAULT = File.separator + "capture";
    
    /**
     * Stores the new root and rebuilds the three derived paths as root + separator + "autoboy" +
     * separator + leaf. For example, root "/mnt/ext" gives CACHE_PATH "/mnt/ext/autoboy/.cache".
     * The parameter shadows the field, so the field is reached as Constants.SAVE_MOVIE_PATH. The
     * root is not checked: a null root gives paths starting with "null", and a trailing '/' gives
     * a doubled separator.
     */
    public static void setRootPath(String SAVE_MOVIE_PATH){
    	Constants.SAVE_MOVIE_PATH = SAVE_MOVIE_PATH;
    	
    	// This call runs after the new root is stored but before the three paths below are
    	// rebuilt. During it, SAVE_MOVIE_PATH is already new while CACHE_PATH,
    	// PHOTO_LARGE_CACHE_PATH and PHOTO_IMAGE_PATH still hold values built from the previous
    	// root.
    	Common.createUploadPath();
    	
    	// These leaf names repeat the ones in the field initializers further down, so renaming a
    	// folder means changing both places.
    	PHOTO_IMAGE_PATH =  Constants.SAVE_MOVIE_PATH + File.separator + root_path + File.separator + "autoboy_photo";
    	PHOTO_LARGE_CACHE_PATH = Constants.SAVE_MOVIE_PATH + File.separator + root_path + File.separator + ".cache1";
    	CACHE_PATH = Constants.SAVE_MOVIE_PATH + File.separator + root_path + File.separator + ".cache";

    }
    
    /**
     * Returns the root from the last setRootPath call, or SD_PATH if setRootPath has never been
     * called.
     */
    public static String getRootPath(){
    	return SAVE_MOVIE_PATH;
    }

    public static final String UPDATE_UPLOADED_DATA = "UPDATE_UPLOADED_DATA";
    
    
    

    /**
     * These result strings are not final. Any code can reassign them, and comparisons see whatever
     * value they hold at that moment.
     */
    public static String RESULT_SUCCESS = "success";
    public static String RESULT_FAIL = "fail";
    public static String RESULT_LEVEL = "level";
    public static String RESULT_EXIST = "exist";
    public static String RESULT_NODATA = "nodata";
    
    public static final String FROM_ADV_VIEW = "FROM_ADV_VIEW";
    
    public static final int MAX_SHOW_MAIN_MENU_COUNT = 20;

    public static boolean SINGLE_ENGINE_MODE = false;

	// 광고 관련 설정
	public static final int ADVERTIZE_INVISIBLE_DELAY_TIME_DEFAULT = 30;
	public static final int ADVERTIZE_INVISIBLE_DELAY_TIME_RECORD = 60;
	// 광고 관련 설정 끝

	public static final boolean ADV_ADMOB_ONLY = true;
	
	/**
	 * 12 * 60 * 60 * 1000 = 43,200,000 ms, which is 12 hours. The product is computed in int, fits
	 * well below Integer.MAX_VALUE, and is then widened to long.
	 */
	public static final long ADV_CLICK_PRICE_MILLIS = 12 * 60 * 60 * 1000;
	/**
	 * Ad type codes 1 to 4, each one distinct.
	 */
	public static final int ADV_TYPE_BANNER = 1;
	public static final int ADV_TYPE_TEXT = 2;
	public static final int ADV_TYPE_FULL_SCREEN = 3;
	public static final int ADV_TYPE_FUND = 4;

	// 테스트 기기 목록
	public static final String[] testDeviceList = { "008B2568564ECA09ABC592F9F1343E32",
			"9F63B13BD68F4F33987D6B4B698B4279", "04D5C48E5F9BB04ECA143C100BB3FCF0",
			"828C6C4CB6D2E6BF5AB1EC8C7F2D00F4",
			"5910D8F0C84309EA9F47C7782DEF22D7", "6AC237CC2CDA3A7809298BEB4D9300C7" };

	/**
	 * Folder name placed under the root in every derived path and bucket name. As a compile-time
	 * constant it is inlined, so its position does not matter to the path initializers.
	 */
	public static final String root_path = "autoboy";
    
    /**
     * Must stay above the path fields that read it. It starts as SD_PATH, which is declared
     * earlier and is therefore already set.
     */
    public static String SAVE_MOVIE_PATH = SD_PATH;
    /**
     * With root "/sdcard" and separator '/', this is "/sdcard/autoboy/.cache". setRootPath
     * rebuilds it with the same suffix.
     */
    public static String CACHE_PATH = SAVE_MOVIE_PATH + File.separator + root_path + File.separator + ".cache";
    public static String PHOTO_LARGE_CACHE_PATH = SAVE_MOVIE_PATH + File.separator + root_path + File.separator + ".cache1";
    
    //나중에 수시로 변경될 수도 있으니깐, 하위 메조드에서 직접 호출하도록 한다...
    public static String PHOTO_IMAGE_PATH = SAVE_MOVIE_PATH + File.separator + root_path + File.separator + "autoboy_photo";
    
    /**
     * Computed once from the initial SAVE_MOVIE_PATH. setRootPath does not reassign this field,
     * unlike the three path fields around it.
     */
    public static String AUTOBOY_BUCK_NAME = SAVE_MOVIE_PATH + File.separator + root_path;
    
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    public static long TEMP_FILE_MAX_SIZE = 5 * 1024 * 1024;
    
	/**
	 * Intents match an action only by exact string value, so each action value must stay unique
	 * among the actions the app sends and listens for.
	 */
	public static final String ACTION_VIDEOFILE_ADDED = "ACTION_VIDEOFILE_ADDED";
	public static final String ACTION_VIDEOFILE_DELETED = "ACTION_VIDEOFILE_DELETED";
	public static final String ACTION_VIDEOFILE_UPDATED = "ACTION_VIDEOFILE_UPDATED";

	public static final String ACTION_SAVE_RESTART_RECORDING = "ACTION_SAVE_RESTART_RECORDING";

	public static String ACTION_RECORDER_SERVICE = "com.zalravo.blackbox.RECORDER_SERVICE";
	public static final String ACTION_RECORD_EMERGENCY = "ACTION_RECORD_EMERGENCY";
	public static final String ACTION_RECORD_NORMAL = "ACTION_RECORD_NORMAL";
	public static final String ACTION_RECORD_FORCE_STOP = "ACTION_RECORD_FORCE_STOP";
	public static final String ACTION_RECORDER_START = "ACTION_RECORDER_START";
	public static final String ACTION_RECORDER_STOP_DESTORY = "ACTION_RECORDER_STOP_DESTORY";
	public static final String ACTION_STOP_RECORDING = "ACTION_STOP_RECORDING";

	public static final String ACTION_TOGGLE_RECORDING = "ACTION_TOGGLE_RECORDING";
	public static final String ACTION_TOGGLE_REPORT = "ACTION_TOGGLE_REPORT";
	public static final String ACTION_TOGGLE_PHOTO = "ACTION_TOGGLE_PHOTO";
	public static final String ACTION_SNAPSHOT = "ACTION_EMERGENCY_RECORDING";


	
	public static final String ACTION_CHECK_BATTERY_OPTIMIZED = "ACTION_CHECK_BATTERY_OPTIMIZED";

	/**
	 * These four actions use a package-style dotted value instead of repeating the field name.
	 */
	public static final String ACTION_SERVICE_AUTH = "com.zalravo.blackbox.recode.service.certification";
	public static final String ACTION_MAIN_RESTART = "com.zalravo.blackbox.recode.restart.manager";

	public static final String ACTION_VOICE_RECOGNIZER_CHANGED = "ACTION_VOICE_RECOGNIZER_CHANGED";
    public static final String ACTION_CHANGED_LOCALE = "ACTION_CHANGED_LOCALE";


    public static final String ACTION_READ_PHONE_STATE_CHANGED = "ACTION_READ_PHONE_STATE_CHANGED";
    public static final String ACTION_SENSOR_VALUE_CHANGED = "ACTION_SENSOR_VALUE_CHANGED";
    public static final String ACTION_VIDEO_ITEM_CHANGED = "ACTION_VIDEO_ITEM_CHANGED";
    public static final String ACTION_PHOTO_ITEM_CHANGED = "ACTION_PHOTO_ITEM_CHANGED";
    public static final String ACTION_SENSOR_SETTING_CHANGED = "ACTION_SENSOR_SETTING_CHANGED";
    public static final String ACTION_FLOATING_CHANGED = "ACTION_FLOATING_CHANGED";
    
    public static final String ACTION_MEMORY_CHANGED = "ACTION_MEMORY_CHANGED";

    public static final String ACTION_THEME_CHANGED = "ACTION_THEME_CHANGED";

    public static final String ACTION_NONE_1 = "ACTION_NONE_1";

    public static final String ACTION_ORIENTATION_CHANGED = "ACTION_ORIENTATION_CHANGED";
    public static final String ACTION_FULLSCREEN_CHANGED = "ACTION_FULLSCREEN_CHANGED";

	public static final String ACTION_GPS_SETTING_CHANGED = "ACTION_GPS_SETTING_CHANGED";
    public static final String ACTION_GPS_METHOD_CHANGED = "ACTION_GPS_METHOD_CHANGED";

	public static final String ACTION_CARDOCK_CHANGED = "ACTION_CARDOCK_CHANGED";



    public static final String ACTION_SUBTITLES_ADDED = "ACTION_SUBTITLES_ADDED";
    
    public static final String ACTION_SERVICE_WAKEUP = "com.zalravo.blackbox.recode.service.alarm";
    public static final String ACTION_SERVICE_RESTART = "com.zalravo.blackbox.recode.restart.service";
    
    public static final String EXTRA_RECORDING_MODE = "EXTRA_RECORDING_MODE";
    public static final String EXTRA_IS_AUTH_REQUEST = "EXTRA_IS_AUTH_REQUEST";
    public static final String EXTRA_FROM_SERVICE = "EXTRA_FROM_SERVICE";

    /**
     * Memory check status codes. The error value 0 is kept apart from the available (1) and
     * not-available (2) outcomes.
     */
    public static final int MEMORY_AVAILABLE = 1;
    public static final int MEMORY_NOT_AVAILABLE = 2;
    public static final int MEMORY_AVAILABLE_ERROR = 0;
    
    
    public static final double LIMIT_MEMORY = 0.7;                   //전체 메모리의 70%를 사용가능하게 함.
    public static final double LIMIT_SAFETY_MIN_MEMORY = 1;
    public static final double LIMIT_MIN_MEMORY = 0.35;
    public static final double LIMIT_ALERT_MIN_MEMORY = 0.1;

    // 녹화관련 설정
    public static final int LIMIT_RECORDING_TIME = 60 * 60;   //1시간
    public static final int MIN_FOLDER_AMOUNT_FOR_RECORDING = 50;
    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final long ONE_SECOND_FILE_SIZE = 1024 * 1024;
    public static final int SNAPSHOT_INTERVAL = 5;
    public static final int SNAPSHOT_MAX_COUNT = 3;

    public static final String ACTION_KILL_PROCESS = "ACTION_KILL_PROCESS";

	/**
	 * The phone and tablet defaults currently share the value 270.
	 */
	public static final int PHONE_DEFAULT_ORIENTATION_VALUE = 270;
	public static final int TABLET_DEFAULT_ORIENTATION_VALUE = 270;

	public static final String ACTION_SDCARD_MOUNTED = "ACTION_SDCARD_MOUNTED";
	public static final String ACTION_SDCARD_UNMOUNTED = "ACTION_SDCARD_UNMOUNTED";
	
	public static final String PATH_MENUAL = "PATH_MENUAL";

	public static final int CONTACT_CHANGED = 0x6C;

	
	public static final int AUTOBOY_CCID = 100001;
	public static final String AUTOBOY_UNLOCK_PACKAGENAME = "com.zalravo.autoboy";
	
	public static final String EVER_MARKET_URL = "market://details?id=com.ywmobile.evernamecard";

	/**
	 * Prints at most six fraction digits, drops trailing zeros, and rounds half-even by default.
	 * For example, 37.5665351 prints as "37.566535" and 127.0 prints as "127". The one instance is
	 * shared by every caller.
	 */
	public static final DecimalFormat gpsFormat = new DecimalFormat("###.######");

    public static final String BLACKBOX_LASTED_LOCATION_LAT = "BLACKBOX_LASTED_LOCATION_LAT";
	public static final String BLACKBOX_LASTED_LOCATION_LON = "BLACKBOX_LASTED_LOCATION_LON";

	public static final String MAP_LATITUDE = "lat";
	public static final String MAP_LONGTITUDE = "lon";
	public static final String MAP_AREA_NAME = "area_name";
    public static final int DEFAULT_RADIUS = 10;
    public static final int DEFAULT_ZOOM = 13;

    /**
     * Speed unit selector: 0 means miles per hour, 1 means kilometres per hour.
     */
    public static final int SPEED_TYPE_MPH = 0;
	public static final int SPEED_TYPE_KPH = 1;
	
	public static final float KM_PER_MILE = 0.6214F;

	public static final boolean MAP_MODE_ISSATELLITE = false;
	public static final int DEFAULT_ZOOM_LEVEL = 16;
	public static final boolean DEFAULT_MAPMODE = false;
	public static final int SATELLITE_ZOOM_LEVEL = 16;

	public static final String EXTRA_PAID_BACKGROUND_RECORDING = "isPaidBackgroundRecording";

	/**
	 * Location source selector, 0 or 1.
	 */
	public static final int GPS_METHOD_GOOGLE = 0;
	public static final int GPS_METHOD_ANDROID = 1;

	public static final String RECORDER_KILL_FROM_DISCONNECT_POWER = "RECORDER_KILL_FROM_DISCONNECT_POWER";
	public static final String RECORDER_CANCEL_FROM_DISCONNECT_POWER = "RECORDER_CANCEL_FROM_DISCONNECT_POWER";
	

	/**
	 * Audio codes: 0 for no audio, 1 for high, 2 for low. VIDEO_QUALITY_USER sits at 1000, well
	 * apart from these.
	 */
	public static final int AUDIO_QUALITY_HIGH = 1;
	public static final int AUDIO_QUALITY_LOW = 2;
	public static final int AUDIO_NONE = 0;
	public static final int VIDEO_QUALITY_USER = 1000;


    public static final int NEW_FEATURE_VERSION = 1;

    public static final int THEME_WINDOW8_STYLE = 0;
    public static final int THEME_ROUND_WORLD = 1;

    public static final int MAX_PHOTO_COUNT = 20;
    public static final String YOUTUBE_WATCH_URL_PREFIX = "http://www.youtube.com/watch?v=";
    public static final String youtubeMarketUrl = "http://market.android.com/details?id=com.google.android.youtube";
    public static final int UPLOAD_YOUTUBE_RETRY_MAX_COUNT = 2;
    public static final int LIST_NORMAL_MODE = 1;
    public static final int LIST_EDIT_MODE = 2;

    /**
     * Includes the leading dot, so it is appended directly to a base file name.
     */
    public static final String FILE_EXT = ".3gp";

    public static final int RECORDINGTIME_LIMIT = 10;
    public static final int MEMORY_CHECK_INTERVAL = 10;
    public static final String cctubePackageName = "com.zalravo.live";
    public static final String secondAppDownloadUrl = "market://details?id=com.zalravo.live";

    /**
     * Declared as double so that divisions by it stay floating point. For example, 3,670,016 /
     * MEMORY_UNIT / MEMORY_UNIT = 3.5 rather than a truncated 3.
     */
    public static final double MEMORY_UNIT = 1024;

    // 알림 ID
    public static final int NOTI_ID_GENERAL = 100010;
    /**
     * Notification ids run from 100010 to 100015, one per source. Posting a notification with an
     * id that is already showing replaces it, so these ids must stay distinct.
     */
    public static final int NOTI_ID_RECORDING_SERVICE = 100011;
    public static final int NOTI_ID_BACKGROUND_JOB_SERVICE = 100012;
    public static final int NOTI_ID_UPLOAD_SERVICE = 100013;
    public static final int NOTI_ID_RECEIVER_DETECTOR = 100014;
    public static final int NOTI_ID_ERROR_ALERT = 100015;


    /* 사진 설정 */
    public static final int MAP_GALLERY_DEFAULT_WIDTH = 120;
    public static final int MAP_GALLERY_DEFAULT_HEIGHT = 90;
    public static final int THUMBNAIL_NAMECARD_LEGULAR = 512;
    public static final int THUMBNAIL_MODE = 1;
    /**
     * THUMBNAIL_MODE and THUMBNAIL_LARGE_MODE are both 1, so a mode value of 1 matches both.
     */
    public static final int THUMBNAIL_LARGE_MODE = 1;
    public static final int THUMBNAIL_SMALL_MODE = 2;
    public static final int JPEG_HIGH_QUALITY = 90;

    public static final int PHOTO_TYPE_NORMAL = 1;
    public static final int PHOTO_TYPE_CAPTURE = 2;

    /**
     * Movie type codes 0 to 3, then 9. The gap means the values cannot be used as contiguous array
     * indexes.
     */
    public static final int MOVIE_TYPE_NONE = 0;
    public static final int MOVIE_TYPE_GENERAL = 1;
    public static final int MOVIE_TYPE_ACCIDENT = 2;
    public static final int MOVIE_TYPE_ARCHIVE = 3;
    public static final int MOVIE_TYPE_REPORT = 9;

    /**
     * Capture outcome codes 1090 and 1091.
     */
    public static final int PHOTO_CAPTURE_SUCCESS = 1090;
    public static final int PHOTO_CAPTURE_FAIL = 1091;
    public static final boolean isUseLocalMediaStore = false;
    public static final boolean isAvailableChangeLocale = true;

    /**
     * Relative bucket names with leading and trailing separators, for example
     * "/autoboy/autoboy_photo/" where the separator is '/'. The photo leaf matches
     * PHOTO_IMAGE_PATH's, but these are final and not tied to any root.
     */
    public static final String CAMERA_IMAGE_BUCKET_NAME = File.separator + root_path + File.separator + "autoboy_photo" + File.separator;
    public static final String CAMERA_VIDEO_BUCKET_NAME = File.separator + root_path + File.separator + "autoboy_video" + File.separator;


	public static String kimGisaIntroName = "com.locnall.KimGiSa.UI.Intro.IntroActivity";
	public static String kimGisaPackageName = "com.locnall.KimGiSa";

	/**
	 * onActivityResult request code
	 */
	public static final int TAKE_ALBUM = 101;			// 앨범 가져오기
	/**
	 * Request codes 101 to 104 share values with the recorder handler codes below. They stay
	 * unambiguous only because activity results and handler messages are handled separately.
	 */
	public static final int TAKE_GALLERY = 102;			// 갤러리 가져오기
	public static final int TAKE_CAMERA = 103;			// 카메라 가져오기
	public static final int TAKE_CROP = 104;			// 크롭
	public static final int ACTIVITY_RESULT_TTS = 9001;	// TTS

	/**
	 * RedcorderActivity handler message type
	 */
	public static final int RECORD_PREVIEW_FAIL = 101;
	/**
	 * Every value in this handler group is distinct but not sequential: 2 to 8 with gaps, then 11,
	 * 22, 101 to 107, 109, and 1001 to 1003. A new message type must avoid all of them.
	 */
	public static final int RECORD_STOP_FAIL = 102;
	public static final int RECORD_MEDIARECORD_FAIL = 103;
	public static final int RECORD_START_FAIL = 104;
	public static final int RECORD_OPEN_CAMERA_FAIL = 105;
	public static final int RECORD_SHOW_THUMBNAIL = 106;
	public static final int RECORD_EXIT = 107;
	public static final int RESTART_RECORDING = 109;
	public static final int RECORD_UPDATE_ADDRESS_TEXT = 2;
	public static final int RECORD_STATUS_START = 6;
	public static final int RECORD_STATUS_STOP = 7;
	public static final int RECORD_GEOADDRESS_FAIL = 8;
	public static final int RECORD_ACCUR_ACCIDENT = 3;
	public static final int RECORD_STOP_ACCIDENT = 4;
	public static final int RECORD_STATUS_SURFACE_DESTORY = 22;

	public static final int RECORD_MENU_MAP_MODE = 1001;			// 맵 모드
	public static final int RECORD_MENU_CAPTURE_SCREEN = 1002;		// 화면 캡쳐
	public static final int RECORD_MENU_TAKE_PICTURE = 1003;		// 카메라 촬영
	public static final int RECORD_ACTIVITY_WAKEUP = 11;			// RecordActivity WakeUp
	
}
