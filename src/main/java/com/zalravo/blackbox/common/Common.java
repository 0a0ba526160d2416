/*
 * Static helpers used across the app: re-decoding and parsing text, decoding, scaling and rotating
 * bitmaps, showing dialogs and toasts, building storage paths and checking free space for
 * recordings, adding and removing MediaStore entries, working out camera orientation, deciding
 * when a YouTube upload may run, and looking up date patterns. The class holds no mutable state;
 * its only fields are the logger and the prefix table used by n2Pn, and everything else is read
 * from preferences, the file system or system services on each call. Related helpers call one
 * another: the showMessageDialog overloads all reach the nine-argument version, scanFile calls the
 * delete helpers, and startUploadService checks isAvaliableYoutubeUpload before sending its
 * PendingIntent. Paths from getVideoPath contain "_recording.", and the two list helpers drop such
 * names.
 */
package com.zalravo.blackbox.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.ChannelStatus;
import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.gallery.ImageManager;
import com.zalravo.blackbox.player.JJangPlayer;
import com.zalravo.blackbox.preference.AutoBoyPreference;
import com.zalravo.blackbox.preference.app.AbsApplicationsLoader;
import com.zalravo.blackbox.preference.app.AppInfo;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.recode.service.RecorderService;
import com.zalravo.blackbox.util.DateUtil;
import com.zalravo.blackbox.util.FileCopyUtil;
import com.zalravo.blackbox.util.FilenameUtils;
import com.zalravo.blackbox.util.MemoryStatus;
import com.zalravo.blackbox.util.Util;
import com.zalravo.blackbox.util.Utils;
import com.zalravo.blackbox.video.youtube.UploadService;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.Size;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {

	private static final YWMLog logger = new YWMLog(Common.class);

	/**
	 * Leading digit groups that n2Pn tries to match at the start of a number. Order matters,
	 * because n2Pn keeps the last matching entry rather than the first.
	 */
	public static final String[] firstTel = { "010", "011", "016", "017",
			"018", "019", "0130", "02", "031", "032", "033", "041", "042",
			"043", "051", "052", "053", "054", "055", "061", "062", "063",
			"064", "070", "080", "0502", "0505", "0506", "0303" };

	/**
	 * Turns each char back into one ISO-8859-1 byte, then tries a strict UTF-8 decode of those
	 * bytes. newDecoder reports malformed input by default, so bytes that are not valid UTF-8
	 * raise CharacterCodingException, and the same bytes are decoded as EUC-KR instead. Chars
	 * above U+00FF cannot be encoded in ISO-8859-1 and become the replacement byte before
	 * decoding.
	 */
	public static String LocalString(String value) {
		if (value == null) {
			return null;
		}

		try {
			byte[] bytes = value.getBytes("8859_1");

			Charset set = Charset.forName("UTF-8");
			CharsetDecoder decoder = set.newDecoder();
			try {
				CharBuffer cBuffer = decoder.decode(ByteBuffer.wrap(bytes));
				return cBuffer.toString();
			} catch (CharacterCodingException e) {
				// Fallback for byte sequences the strict UTF-8 decoder rejected.
				return new String(bytes, "EUC-KR");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Reached only when a charset name is unsupported; null input also returns null, earlier.
		return null;
	}

	/**
	 * Encodes the text as EUC-KR and tries a strict UTF-8 decode of those bytes. If the bytes are
	 * not valid UTF-8, the lenient String constructor decodes them anyway, putting replacement
	 * characters where bytes are malformed.
	 */
	public static String LocalString_UTF8(String value) {
		if (value == null) {
			return null;
		}

		try {
			byte[] bytes = value.getBytes("EUC-KR");

			Charset set = Charset.forName("UTF-8");
			CharsetDecoder decoder = set.newDecoder();
			try {
				CharBuffer cBuffer = decoder.decode(ByteBuffer.wrap(bytes));
				return cBuffer.toString();
			} catch (CharacterCodingException e) {
				return new String(bytes, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes the part after the first "?", splits it on "&" and then on "=". Pairs with no "=" are
	 * skipped, and for "a=b=c" only "b" is kept. For example "x?a=1&b&c=2" gives {a=1, c=2}. The
	 * URL must contain a "?", because element 1 of the split is read without a length check.
	 */
	public static Map getParameterMap(String strUrl) {
		if (strUrl == null || strUrl == "") {
			return null;
		}

		Map targetMap = new HashMap();
		String[] splitTemp = strUrl.split("\\?");
		if (splitTemp == null) {
			return null;
		}

		String[] splitTemp2 = ((String) splitTemp[1]).split("&");
		for (int i = 0; i < splitTemp2.length; i++) {
			String[] anotherTemp = splitTemp2[i].split("=");
			if (anotherTemp.length > 1) {
				String tempValue = anotherTemp[1] != null ? anotherTemp[1] : "";
				targetMap.put(anotherTemp[0], tempValue);
			}
		}
		return targetMap;
	}

	/**
	 * The pattern matches only a non-empty run of chars outside the listed punctuation and the
	 * space, so the negation is true when the value is empty or contains any listed symbol or a
	 * space. For example "abc" gives false and "a b" gives true.
	 */
	public static boolean isExistMatch(String value) {
		Pattern pattern = Pattern
				.compile("[^`~!@#$%^&*()\\-+=_{}\\|\\[\\]\\\\.,<>?/:;\"' ]+");
		Matcher match = pattern.matcher(value);
		return !match.matches();
	}

	/**
	 * Picks a timeout by network type as reported by Util: 1 gives 20000, 2 gives 10000, and any
	 * other value gives 1000.
	 */
	public static int getMaxConnectTimeout(Context context) {
		int networkFlag = Util.getConnectedNetworkType(context);
		if (networkFlag == 1) {
			return 20000;
		}
		if (networkFlag == 2) {
			return 10000;
		}
		return 1000;
	}

	/**
	 * Hands the path to whatever activity handles ACTION_VIEW for video/mp4. startActivity throws
	 * if no such activity exists.
	 */
	public static void openMediaPlayer(Context context, String filePath) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.parse(filePath), "video/mp4");
		context.startActivity(intent);
	}

	/**
	 * True when the file holds at least 1048576 bytes (1024 × 1024). A missing file has length 0,
	 * so it gives false.
	 */
	public static boolean availUploadVodSize(String filePath) {
		File f = new File(filePath);
		long len = f.length();
		if (Math.floor(new Double(len) / new Double(1048576.0D)) >= 1.0D) {
			return true;
		}
		return false;
	}

	/**
	 * Makes two passes. The first reads only the bounds. The loop then finds the largest integer
	 * divisor that keeps both dimensions at or above the target, with a minimum of 1. For
	 * 4000x3000 and a target of 800x600, scale reaches 6, where 666 < 800, and steps back to 5.
	 * The decoder may round the sample size down to a power of two. The decoded bitmap is then
	 * stretched to exactly width×height, so the aspect ratio is not kept.
	 */
	public static Bitmap bitmapDecoder(String path, int width, int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);

		opt.inJustDecodeBounds = false;

		int scale = 2;
		while (opt.outWidth / scale >= width && opt.outHeight / scale >= height) {
			scale++;
		}

		scale--;
		opt.inSampleSize = scale;
		Bitmap temp = BitmapFactory.decodeFile(path, opt);
		// decodeFile returns null when the file cannot be decoded; null is passed through
		// unchanged.
		if (temp != null) {
			Bitmap temp2 = Bitmap.createScaledBitmap(temp, width, height, true);
			recycleBitmap(temp);
			temp = temp2;
		}
		return temp;
	}

	/**
	 * Returns a new bitmap stretched to exactly width×height. Unlike the path overload, it does
	 * not recycle the source, so the caller still owns org.
	 */
	public static Bitmap bitmapDecoder(Bitmap org, int width, int height) {
		if (org == null) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		opt.inJustDecodeBounds = false;

		int scale = 2;
		while (org.getWidth() / scale >= width
				&& org.getHeight() / scale >= height) {
			scale++;
		}
		scale--;

		opt.inSampleSize = scale;
		return Bitmap.createScaledBitmap(org, width, height, true);
	}

	/**
	 * Decodes at full resolution (sample size 1) with no scaling. The result is null when the path
	 * cannot be decoded.
	 */
	public static Bitmap bitmapDecoderFix(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);

		opt.inJustDecodeBounds = false;

		int scale = 1;
		opt.inSampleSize = scale;
		Bitmap processBitmap = BitmapFactory.decodeFile(path, opt);
		return processBitmap;
	}

	/**
	 * Scales to exactly width×height and passes the source to recycleBitmap, so callers must not
	 * use original afterwards. Null in gives null out.
	 */
	public static Bitmap resizeBitmap(Bitmap original, int width, int height) {
		Bitmap temp = null;
		if (original != null) {
			Bitmap temp2 = Bitmap.createScaledBitmap(original, width, height,
					true);
			recycleBitmap(original);
			temp = temp2;
		} else {
			temp = original;
		}
		return temp;
	}

	/**
	 * Runs the same divisor search as bitmapDecoder(String, int, int) but returns the options
	 * instead of decoding. inJustDecodeBounds is already false, so the caller can decode with them
	 * directly, and outWidth/outHeight still hold the source dimensions.
	 */
	public static BitmapFactory.Options getSamppleSize(String path, int width,
			int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);

		opt.inJustDecodeBounds = false;

		int scale = 2;
		while (opt.outWidth / scale >= width && opt.outHeight / scale >= height) {
			scale++;
		}
		scale--;
		opt.inSampleSize = scale;
		return opt;
	}

	/**
	 * One "confirm" button, no listeners, cancelable.
	 */
	public static void showMessageDialog(Context context, String title,
			String msg) {
		showMessageDialog(context, title, msg, AndroidUtil.getString(context,
				R.string.confirm), null, null, null, null, true);
	}

	/**
	 * One button with a positive listener and a caller-chosen cancelable flag.
	 */
	public static void showMessageDialog(Context context, String title,
			String msg, String leftButton,
			DialogInterface.OnClickListener positiveListener, boolean canceled) {
		showMessageDialog(context, title, msg, leftButton, null,
				positiveListener, null, null, canceled);
	}

	public static void showMessageDialog(Context context, String title,
			String msg, String leftButton,
			DialogInterface.OnClickListener positiveListener) {
		showMessageDialog(context, title, msg, leftButton, null,
				positiveListener, null, null, true);
	}

	public static void showMessageDialog(Context context, String title,
			String msg, String leftButton, String rightButton,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener nagativeListener) {
		showMessageDialog(context, title, msg, leftButton, rightButton,
				positiveListener, nagativeListener, null, true);
	}

	/**
	 * All overloads end here. When the context is an Activity that AndroidUtil does not report as
	 * running, nothing is shown. Null listeners and a null right button are passed on to
	 * CustomAlertDialog unchanged.
	 */
	public static void showMessageDialog(Context context, String title,
			String msg, String leftButton, String rightButton,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener,
			DialogInterface.OnCancelListener cancelListener, boolean canceled) {
		if (context instanceof Activity) {
			if (!AndroidUtil.isActivityRunning((Activity) context)) {
				return;
			}
		}

		CustomAlertDialog dialog = new CustomAlertDialog(context, title, msg,
				leftButton, rightButton);
		dialog.setPositiveListener_(positiveListener);
		dialog.setNegativeListener_(negativeListener);
		dialog.setOnCancelListener(cancelListener);
		dialog.setCancelable(canceled);
		dialog.createDialog();
		dialog.show();
	}

	/**
	 * Ignores a null context or an empty message before going through the application object.
	 * toastGlobal itself has no such check.
	 */
	public static void toast(Context context, String msg) {
		if ((context == null) || (TextUtils.isEmpty(msg))) {
			return;
		}
		toastGlobal(context, msg, Toast.LENGTH_SHORT);
	}

	public static void toast(Context context, String msg, int duration) {
		if ((context == null) || (TextUtils.isEmpty(msg))) {
			return;
		}
		toastGlobal(context, msg, duration);
	}

	/**
	 * Routes the toast through the GlobalApplication instance. getGlobalApplicationContext returns
	 * null for a null context, so callers must pass a non-null one.
	 */
	public static void toastGlobal(Context context, String msg, int duration) {
		GlobalApplication myApp = getGlobalApplicationContext(context);
		myApp.showToast(msg, duration);
	}

	/**
	 * Dismisses whatever toast the GlobalApplication is currently showing.
	 */
	public static void removeGlobalToast(Context context) {
		GlobalApplication myApp = getGlobalApplicationContext(context);
		myApp.dismissToast();
	}

	/**
	 * Splits seconds into h:m:s without zero padding. For 3725, min = 62 and time = 5; because min
	 * > 60, hour = 1 and min = 2, giving "1:2:5". For 90 the result is "1:30", and for 45 it is
	 * "0:45". The minute and seconds branches produce the same format.
	 */
	public static String getPlayTimeStr(int time) {
		int sec = 0;
		int min = 0;
		int hour = 0;

		if (time > 60) {
			min = time / 60;
			time -= 60 * min;

			if (min > 60) {
				hour = min / 60;
				min -= 60 * hour;
			}
		}
		sec = time;

		String resultStr = null;
		if (hour > 0) {
			resultStr = hour + ":" + min + ":" + sec;
		} else if (min > 0) {
			resultStr = min + ":" + sec;
		} else {
			resultStr = min + ":" + sec;
		}
		return resultStr;
	}

	/**
	 * Clears every activity held by the LocalActivityManager, then starts className under an id
	 * equal to its class name and returns that window's decor view. The result is null when the
	 * class cannot be loaded.
	 */
	public static View getView(Context context, LocalActivityManager memManager,
			String className, Bundle params) {
		memManager.removeAllActivities();
		Intent intent = null;
		try {
			intent = new Intent(context, Class.forName(className));
			if (params != null) {
				intent.putExtras(params);
			}
			intent.setFlags(67108864);
			intent.setFlags(536870912);
		} catch (ClassNotFoundException e) {
			logger.d(e.getMessage());
			return null;
		}

		return memManager.startActivity(className, intent).getDecorView();
	}

	/**
	 * Inserts "_167" before the last dot, so "a/b.jpg" becomes "a/b_167.jpg". The result is null
	 * when the string has no dot at all.
	 */
	public static String getThumbA_128(String url) {
		String resultStr = null;
		if (url.indexOf(".") > -1) {
			resultStr = url.substring(0, url.lastIndexOf("."))
					+ "_"
					+ 167
					+ url.substring(url.lastIndexOf("."), url.length());
		}
		return resultStr;
	}

	/**
	 * Treats both null and the literal text "null" as empty.
	 */
	public static String nullCheck(String value) {
		if ("null".equals(value) || value == null) {
			value = "";
		}
		return value;
	}

	public static boolean checkEmail(String value) {
		Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher match = pattern.matcher(value);
		return match.matches();
	}

	/**
	 * With a comma, returns the part before the first comma, so "X,Y" gives "X". Without one,
	 * returns the first char, so "ABC" gives "A". Null or empty input gives "".
	 */
	public static String getSecondName(String name) {
		String result = "";
		if ((name == null) || ("".equals(name))) {
			return result;
		}
		if (name.indexOf(",") > -1) {
			String[] nameArr = name.split(",");
			if ((nameArr != null) && (nameArr.length > 0))
				result = nameArr[0];
		} else {
			result = name.substring(0, 1);
		}

		return result;
	}

	/**
	 * Mirror of getSecondName. With a comma it returns the second comma-separated part, or "" if
	 * there is none, so "X,Y" gives "Y". Without one it returns everything after the first char,
	 * so "ABC" gives "BC".
	 */
	public static String getFirstName(String name) {
		String result = "";
		if ((name == null) || ("".equals(name))) {
			return result;
		}
		if (name.indexOf(",") > -1) {
			String[] nameArr = name.split(",");
			if ((nameArr != null) && (nameArr.length > 1))
				result = nameArr[1];
		} else {
			result = name.substring(1, name.length());
		}

		return result;
	}

	/**
	 * Opens a chooser for ACTION_SEND with a single recipient and the "plain/text" type.
	 */
	public static void sendEmail(Context context, String address) {
		Intent email = new Intent("android.intent.action.SEND");
		email.setType("plain/text");

		String[] address_arr = { address };
		email.putExtra("android.intent.extra.EMAIL", address_arr);

		context.startActivity(Intent.createChooser(email, "Send mail"));
	}

	/**
	 * Input that already contains "-" is returned unchanged. Numbers shorter than 9 chars give "".
	 * Otherwise every prefix in firstTel is tested, and each match rewrites temp as
	 * prefix-middle-last4, so the last matching prefix wins. For example "01012345678" gives
	 * "010-1234-5678" and "0212345678" gives "02-1234-5678". A number with no matching prefix
	 * gives "".
	 */
	public static String n2Pn(String number) {
		if (number.indexOf("-") > -1) {
			return number;
		}
		String temp = "";
		if (number.length() >= 9) {
			for (int i = 0; i < firstTel.length; i++) {
				String target = firstTel[i];
				if (number.substring(0, target.length()).equals(target)) {
					int len = number.length();
					int targetLen = target.length();
					temp = target + "-"
							+ number.substring(targetLen, len - 4) + "-"
							+ number.substring(len - 4, len);
				}
			}
		}
		return temp;
	}

	/**
	 * ASCII letters and digits only. Because of "*", the empty string also matches.
	 */
	public static boolean isNumericAndAlpa(String _src) {
		return Pattern.compile("[0-9a-zA-Z]*").matcher(_src).matches();
	}

	/**
	 * Acts only when the root folder is missing: it creates the folder and an empty ".nomedia"
	 * file, which keeps the media scanner out of the folder. It returns false if the marker cannot
	 * be created and otherwise returns the mkdirs result. An existing root returns true and is not
	 * checked for the marker.
	 */
	public static boolean createUploadPath() {
		File fPath = new File(Constants.getRootPath());
		if (!fPath.exists()) {
			boolean created = fPath.mkdirs();
			try {
				File fNomedia = new File(fPath, ".nomedia");
				fNomedia.createNewFile();
			} catch (IOException e) {
				logger.d(e.getMessage());
				return false;
			}
			return created;
		}
		return true;
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService("connectivity");

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		}
		return ni.isConnected();
	}

	/**
	 * Creates the report folder if needed and returns its path even if mkdirs failed.
	 */
	public static String getReportPath(Context context) {
		String path = getReportFolderPath(context);
		File fPath = new File(path);
		if (!fPath.exists()) {
			fPath.mkdirs();
		}
		return path;
	}

	public static String time2FileName(long systemCurrentTime) {
		Date date = null;
		date = new Date(systemCurrentTime);

		return DateUtil.getDate2(date);
	}

	/**
	 * Builds "<movie folder>/<timestamp>_recording.mp4", creating the folder first. The
	 * "_recording." part is the marker that getVideoFileList and getVideoOtherFileList filter on.
	 */
	public static String getVideoPath(Context context) {
		String path = getMovieFolderPath(context);
		File fPath = new File(path);
		if (!fPath.exists()) {
			fPath.mkdirs();
		}
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		String date = time2FileName(calendar.getTimeInMillis());

		path = path + File.separator + date + "_recording.mp4";
		return path;
	}

	/**
	 * 테스트 저장위치 폴더 생성.
	 */
	public static String getVideoTestPath(Context context) {
		// The suffix is added to the folder name itself, so this is a sibling of the movie folder,
		// not a child. The result is null when the folder cannot be created. A failure to create
		// ".nomedia" is only logged. An existing folder is returned as is.
		String path = getMovieFolderPath(context).toString() + "_test";
		File fPath = new File(path);
		if (!fPath.exists()) {
			if (fPath.mkdirs()) {
				try {
					File nomedia = new File(path, ".nomedia");
					nomedia.createNewFile();
				} catch (IOException e) {
					logger.d("Can't create \".nomedia\" file in application external cache directory");
				}
			} else {
				path = null;
			}
		}
		return path;
	}

	public static String getVideoTempPath(Context context) {
		// Same rules as getVideoTestPath, with the "_temp" suffix.
		String path = getMovieFolderPath(context).toString() + "_temp";
		File fPath = new File(path);
		if (!fPath.exists()) {
			if (fPath.mkdirs()) {
				try {
					File nomedia = new File(path, ".nomedia");
					nomedia.createNewFile();
				} catch (IOException e) {
					logger.d("Can't create \".nomedia\" file in application external cache directory");
				}
			} else {
				path = null;
			}
		}
		return path;
	}

	/**
	 * A non-null form becomes a sub-folder joined with "/". A null form appends
	 * PHOTO_IMAGE_PATH_DEFAULT with no separator, so that constant must supply its own. ext is
	 * appended directly, so it should include the dot. The path is assigned before the folder is
	 * created, so a failure while creating ".nomedia" still returns the path, while an earlier
	 * failure returns null.
	 */
	public static String getPhotoFilePathAndName(String form, String ext) {
		String photoPath = null;
		try {
			String path = Constants.PHOTO_IMAGE_PATH;
			if (form != null) {
				path = path + "/" + form;
			} else {
				path = path + Constants.PHOTO_IMAGE_PATH_DEFAULT;
			}
			File fPath = new File(path);

			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			String date = time2FileName(calendar.getTimeInMillis());

			photoPath = path + "/" + date + ext;

			logger.d("photo save path-->" + photoPath);

			if (!fPath.exists()) {
				if (fPath.mkdirs()) {
					File nomedia = new File(path, ".nomedia");
					nomedia.createNewFile();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return photoPath;
	}

	/**
	 * Uses the same folder rules as getPhotoFilePathAndName but returns the folder, creating it
	 * and its ".nomedia" marker when missing.
	 */
	public static String getPhotoFilePath(String form) {
		String photoPath = null;
		try {
			String path = Constants.PHOTO_IMAGE_PATH;
			if (form != null) {
				path = path + "/" + form;
			} else {
				path = path + Constants.PHOTO_IMAGE_PATH_DEFAULT;
			}
			File fPath = new File(path);

			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			photoPath = path;
			if (!fPath.exists()) {
				if (fPath.mkdirs()) {
					File nomedia = new File(photoPath, ".nomedia");
					nomedia.createNewFile();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return photoPath;
	}

	/**
	 * 앱의 movie 저장 폴더 path를 리턴.
	 */
	public static String getMovieFolderPath(Context context) {
		// The folder name comes from a string resource, so a translation can change where movies
		// are saved.
		String app_name = AndroidUtil.getString(context,
				R.string.default_save_path);

		return Constants.SAVE_MOVIE_PATH + File.separator + app_name;
	}

	/**
	 * Same root as the movie folder, with the name taken from a different string resource.
	 */
	public static String getReportFolderPath(Context context) {
		String app_name = AndroidUtil.getString(context,
				R.string.default_report_path);

		return Constants.SAVE_MOVIE_PATH + File.separator + app_name;
	}

	/**
	 * The name is only the current millisecond count plus ".mp4"; context is not read.
	 */
	public static String getMovieTempFileName(Context context) {
		String fileName = System.currentTimeMillis() + ".mp4";

		return fileName;
	}

	/**
	 * Builds six lines: start time, end time, recording type, address, file path and size. An
	 * address that is null, empty or the text "null" is replaced by the "no address" resource.
	 * dateType is the pattern passed to DateUtil, such as the result of getDateTypeStr.
	 */
	public static String makeSmsText(Context context, MovieData data,
			String dateType) {
		String type = getTypeStr(context, data.getType());

		String address = data.getAddress();
		if (address == null) {
			address = AndroidUtil.getString(context, R.string.no_address_info);
		} else if (("".equals(data.getAddress()))
				|| ("null".equals(data.getAddress())))
			address = AndroidUtil.getString(context, R.string.no_address_info);
		else {
			address = data.getAddress();
		}
		String smsText = AndroidUtil.getString(context,
				R.string.save_info_start_time)
				+ " "
				+ DateUtil.mills2StrDate(data.getStarttime(), dateType)
				+ "\n"
				+ AndroidUtil.getString(context, R.string.save_info_end_time)
				+ " "
				+ DateUtil.mills2StrDate(data.getEndtime(), dateType)
				+ "\n"
				+ AndroidUtil.getString(context,
						R.string.save_info_recording_type)
				+ " "
				+ type
				+ "\n"
				+ AndroidUtil.getString(context,
						R.string.save_info_recording_address) + " " + address
				+ "\n"
				+ AndroidUtil.getString(context, R.string.save_info_movie_path)
				+ " " + data.getFilename() + "\n"
				+ AndroidUtil.getString(context, R.string.save_info_movie_size)
				+ " " + Util.calFileSize(data.getFilesize());

		return smsText;
	}

	/**
	 * Type 2 maps to the accident label, 9 to the report label, and every other value to the
	 * general label.
	 */
	public static String getTypeStr(Context context, int type) {
		String typeStr = "";
		if (type == 2) {
			typeStr = AndroidUtil.getString(context, R.string.accident_movie);
		} else if (type == 9) {
			typeStr = AndroidUtil.getString(context, R.string.report_movie);
		} else {
			typeStr = AndroidUtil.getString(context, R.string.general_movie);
		}
		return typeStr;
	}

	/**
	 * The scale is applied before the rotation, in one matrix. A 1000x500 source with width 500,
	 * height 250 and a 90-degree rotation yields a 250x500 bitmap. The source goes to
	 * recycleBitmap, so callers must drop it.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation,
			int width, int height) {
		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale((float) width / originalWidth, (float) height / originalHeight);
		matrix.postRotate(orientation);

		Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, originalWidth,
				originalHeight, matrix, true);

		recycleBitmap(bitmap);
		return target;
	}

	/**
	 * Rotates without recycling, so the caller still owns the source. createBitmap may hand back
	 * the same instance when the matrix changes nothing.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);

		Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, originalWidth,
				originalHeight, matrix, true);

		return target;
	}

	/**
	 * A degree of 0 returns the input untouched. The identity check matters because createBitmap
	 * can return the source itself, which must not be recycled. Any Throwable, including running
	 * out of memory, is logged and the unrotated bitmap is returned.
	 */
	public static Bitmap rotateImage(Bitmap bitmap, int degree) {
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(degree, bitmap.getWidth() * 0.5F,
					bitmap.getHeight() * 0.5F);
			try {
				Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (b2 != bitmap) {
					recycleBitmap(bitmap);
					bitmap = b2;
				}
			} catch (Throwable t) {
				logger.e("Failed to rotate thumbnail", t);
			}
		}
		return bitmap;
	}

	/**
	 * Crops the region from (0,0) of size width×height out of the decoded resource before
	 * rotating, so width and height must fit inside the decoded bitmap or createBitmap throws
	 * IllegalArgumentException.
	 */
	public static Drawable rotateBitmap(Resources resource, int drawable,
			int orientation, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(resource, drawable);
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);

		Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);

		recycleBitmap(bitmap);
		return new BitmapDrawable(target);
	}

	/**
	 * Decodes a resource, rotates the whole bitmap, and recycles the decoded copy.
	 */
	public static Bitmap rotateBitmap(Resources resource, int drawable,
			int orientation) {
		Bitmap bitmap = BitmapFactory.decodeResource(resource, drawable);
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);

		Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);

		recycleBitmap(bitmap);
		return target;
	}

	/**
	 * The resource must be a bitmap-backed drawable; any other drawable type causes a
	 * ClassCastException.
	 */
	public static Bitmap drawable2bitmap(Context context, int suvDrawable) {
		return ((BitmapDrawable) context.getResources().getDrawable(suvDrawable))
				.getBitmap();
	}

	/**
	 * Walks the tree and deletes files only; directories, including dir itself, remain. If dir is
	 * not a readable directory, listFiles returns null, and the resulting exception is swallowed,
	 * so nothing happens. An exception part way through a level stops the rest of that level.
	 */
	public static void clearApplicationCache(File dir) {
		File[] children = dir.listFiles();
		try {
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory()) {
					clearApplicationCache(children[i]);
				} else
					children[i].delete();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only the fully mounted state counts as available, so read-only storage gives false.
	 */
	public static boolean isAvailableSDCard() {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals("mounted")) {
			return false;
		}
		return true;
	}

	/**
	 * Recycles only below API 11 and only when the bitmap is not already recycled. From API 11 on
	 * it always returns false and leaves the bitmap to the garbage collector.
	 */
	public static boolean recycleBitmap(Bitmap org) {
		if (org == null) {
			return false;
		}

		if (Build.VERSION.SDK_INT < 11) {
			if (!org.isRecycled()) {
				try {
					org.recycle();
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Compares display width and height, so a square display counts as landscape.
	 */
	public static boolean isLandscapeMode(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService("window");
		Display mDisplay = wm.getDefaultDisplay();
		int width = mDisplay.getWidth();
		int height = mDisplay.getHeight();
		return width >= height;
	}

	/**
	 * Uses the rotation from the device's natural orientation (0 or 180 degrees), not width
	 * against height, so its answer can differ from isLandscapeMode on devices whose natural
	 * orientation is landscape.
	 */
	public static boolean isPortraitMode(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService("window");
		Display mDisplay = wm.getDefaultDisplay();
		int rotation = mDisplay.getRotation();
		return (rotation == 0) || (rotation == 2);
	}

	public static int getStatusBarHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService("window");
		Display mDisplay = wm.getDefaultDisplay();
		int height = mDisplay.getHeight();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(displayMetrics);
		height = displayMetrics.heightPixels;
		return height;
	}

	/**
	 * From API 13 the size comes from getSize, and older releases use the deprecated width and
	 * height getters. The density is added to the returned Size.
	 */
	@TargetApi(13)
	public static Size getLcdSize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = wm.getDefaultDisplay();
		Point size = new Point();
		int width;
		int height;
		if (Build.VERSION.SDK_INT >= 13) {
			mDisplay.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			width = mDisplay.getWidth();
			height = mDisplay.getHeight();
		}

		float indentsity = context.getResources().getDisplayMetrics().density;
		return new Size(width, height, indentsity);
	}

	/**
	 * setBackground exists only from API 16, so older releases use the deprecated setter.
	 */
	@TargetApi(16)
	public static void setBackground(View view, Drawable bg) {
        if (Build.VERSION.SDK_INT < 16) {
        	view.setBackgroundDrawable(bg);
        } else {
        	view.setBackground(bg);
        }
	}

	/**
	 * Returns pixel width and height from the display metrics, without density.
	 */
	public static Size getScreenResolution(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService("window");
		Display mDisplay = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		return new Size(width, height);
	}

	/**
	 * True when IntentHandler finds a task for this app's own package or for the second package
	 * named here.
	 */
	public static boolean isFourground(Context context) {
		if (IntentHandler.isExistTask(context, context.getPackageName())) {
			return true;
		}
		if (IntentHandler.isExistTask(context, "com.google.android.gms")) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the package of every activity that answers MAIN with the HOME category. A package
	 * with several such activities appears once per activity.
	 */
	public static String[] getHomeScreens(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");

		List<ResolveInfo> installedPackages = packageManager.queryIntentActivities(intent, 1);

		String list[] = new String[installedPackages.size()];
		for (int i = 0; i < installedPackages.size(); i++) {
			list[i] = ((ResolveInfo) installedPackages.get(i)).activityInfo.packageName;
		}

		return list;
	}

	/**
	 * getRunningTasks is asked for at most one task, so the count is 0 or 1.
	 */
	public static int foregroundActivityCount(Context context) {
		ActivityManager mainTask = (ActivityManager) context.getSystemService("activity");

		List<ActivityManager.RunningTaskInfo> runningTasks = mainTask.getRunningTasks(1);
		return runningTasks.size();
	}

	/**
	 * Reads element 0 without a size check, so an empty task list throws. getCurrentActivityInfo
	 * is the variant that catches this and returns null.
	 */
	public static String getCurrentActivityClassName(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService("activity");
		String shortClassName = (activityManager.getRunningTasks(1).get(0)).topActivity
				.getClassName();

		return shortClassName;
	}

	/**
	 * Returns the top activity's class name of the first running task, or null when there is no
	 * task, no top activity, or the query throws.
	 */
	public static String getCurrentActivityInfo(Context context) {
		ActivityManager mainTask = (ActivityManager) context.getSystemService("activity");
		try
		{
			List<ActivityManager.RunningTaskInfo> runningTasks = mainTask.getRunningTasks(1);
			if ((runningTasks != null) && (runningTasks.size() > 0)) {
				ActivityManager.RunningTaskInfo MainRunningTask = runningTasks.get(0);
				ComponentName componentInfo = MainRunningTask.topActivity;
				if (componentInfo != null) {
					return componentInfo.getClassName();
				}
			}
		}
		catch (Exception e) {
		}
		return null;
	}

	/**
	 * Collects the package lists of processes whose importance value is 100 or 400. Returns an
	 * empty list when none match and null only when the query throws.
	 */
	public static List<String> getCurrentActivityInfoForL(Context context) {
		ActivityManager mainTask = (ActivityManager) context.getSystemService("activity");
		try
		{
			List<String> resultList = new ArrayList<String>();
			List<ActivityManager.RunningAppProcessInfo> runningTasks = mainTask.getRunningAppProcesses();
			if (runningTasks != null) {
				for(ActivityManager.RunningAppProcessInfo app : runningTasks){
					if((app.importance == 100) || (app.importance == 400)){
						if(app.importance != 1000){
							resultList.addAll(Arrays.asList(app.pkgList));
						}
					}
				}
			}
			return resultList;
		} catch (Exception e){

		}
		return null;
	}

	/**
	 * Rebuilds the path as folder + base name + "_" + size + extension separator + extension,
	 * using the pieces FilenameUtils splits out.
	 */
	public static String createThumbnailPath(String path, int iamge_size) {
		String temp = null;
		String fileName = FilenameUtils.getName(path);
		String baseName = FilenameUtils.getBaseName(fileName);
		String ext = FilenameUtils.getExtension(fileName);

		String fullPath = FilenameUtils.getFullPath(path);

		temp = fullPath + baseName + "_" + iamge_size
				+ FilenameUtils.EXTENSION_SEPARATOR_STR + ext;

		return temp;
	}

	/**
	 * separator is a regular expression, as with String.split, so characters such as "|" or "."
	 * must be escaped. Null or empty input gives null rather than an empty array.
	 */
	public static String[] unpackMultiSelectList(String multiSelectList,
			String separator) {
		if ((multiSelectList == null) || ("".equals(multiSelectList))) {
			return null;
		}
		return multiSelectList.split(separator);
	}

	/**
	 * Empty or null lists give false, and a null compareItem never matches.
	 */
	public static boolean isExistMultiSelectList(String multiSelectList,
			String compareItem, String separator) {
		if ((multiSelectList == null) || (multiSelectList.length() == 0)) {
			return false;
		}
		String[] unpacks = unpackMultiSelectList(multiSelectList, separator);
		for (String value : unpacks) {
			if ((compareItem != null) && (compareItem.equals(value))) {
				return true;
			}
		}

		return false;
	}

	public static boolean isServerUrl(String url) {
		if ((UaTools.isNull(url)) || (url.indexOf("http://") <= -1)) {
			return false;
		}

		return true;
	}

	/**
	 * Maps 0 to 0, 1 to 1, 8 to 2 and 9 to 3; every other input gives 0. getScreenOrientationValue
	 * produces the 8 and 9 inputs.
	 */
	@TargetApi(9)
	public static int getRotationValue(int _rotation) {
		int rotation = 0;
		logger.d("-->" + _rotation);
		switch (_rotation) {
		case 0:
			rotation = 0;
			break;
		case 1:
			rotation = 1;
			break;
		case 9:
			rotation = 3;
			break;
		case 8:
			rotation = 2;
			break;
		}

		return rotation;
	}

	/**
	 * Starts the player activity with the start time under "startTime", the movie type under
	 * "movieType" and endTime under "saveTime".
	 */
	public static void startPlayer(Context context, long time, int movieType,
			long endTime) {
		Intent intent = new Intent(context, JJangPlayer.class);
		intent.addFlags(268435456);
		intent.putExtra("startTime", time);
		intent.putExtra("movieType", movieType);
		intent.putExtra("saveTime", endTime);
		context.startActivity(intent);
	}

	/**
	 * Same launch as the four-argument overload but with only "startTime" set.
	 */
	public static void startPlayer(Context context, long time) {
		Intent intent = new Intent(context, JJangPlayer.class);
		intent.addFlags(268435456);
		intent.putExtra("startTime", time);
		context.startActivity(intent);
	}

	/**
	 * Opens the video in an external ACTION_VIEW handler through IntentHandler rather than in the
	 * app's own player.
	 */
	public static void startPlayer(Context context, Uri uri) {
		Intent video_intent = new Intent("android.intent.action.VIEW");
		video_intent.setDataAndType(uri, "video/mp4");

		IntentHandler.launchIntent(context, video_intent);
	}

	/**
	 * Sets the "CHANGE_ACCOUNT" flag for the service and then applies the same checks as
	 * startUploadService(Context, Intent).
	 */
	public static void startUploadService(Context context, boolean isChangeUser) {
		Intent intent = new Intent(context, UploadService.class);
		intent.putExtra("CHANGE_ACCOUNT", isChangeUser);
		startUploadService(context, intent);
	}

	public static void startUploadServiceWithPendingIntent(Context context) {
		startUploadService(context, new Intent(context,
				UploadService.class));
	}

	/**
	 * Does nothing unless isAvaliableYoutubeUpload passes. When the RunUploader preference is 0,
	 * the upload is also held back while RecorderService is running; any other value always lets
	 * it start. The service is then reached by sending a PendingIntent that IntentHandler builds.
	 */
	public static void startUploadService(Context context, Intent intent) {
		if (!isAvaliableYoutubeUpload(context)) {
			return;
		}

		boolean isStartService = true;
		if (RecordPreferences.getRunUploader(context) == 0)
			isStartService = !IntentHandler.isServiceRunning(context,
					RecorderService.class.getCanonicalName(), false);
		else {
			isStartService = true;
		}
		if (isStartService) {
			PendingIntent pi = IntentHandler.getPendingIntent(context, intent, true);

			IntentHandler.sendPendingIntent(pi);
		}
	}

	/**
	 * Rotation is used only when the capability flag and the "tested" flag are both stored as
	 * true.
	 */
	public static boolean isAvailableRotate(Context context) {
		boolean isAvailableVideoRotation = AutoBoyPreference.isAvailableVideoRotation(context);
		boolean isTestedVideoRotation = AutoBoyPreference.isTestedVideoRotation(context);
		boolean isAvailableRotate = (isAvailableVideoRotation) && (isTestedVideoRotation);
		return isAvailableRotate;
	}

	/**
	 * Probes support by calling setOrientationHint on a new MediaRecorder; any exception, or a
	 * release below API 9, counts as unsupported.
	 */
	@TargetApi(9)
	public static boolean isAvailableVideoRotation() {
		if (Build.VERSION.SDK_INT < 9) {
			return false;
		}
		try {
			MediaRecorder rec = new MediaRecorder();
			rec.setOrientationHint(0);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Unlike isAvaliableYoutubeUpload, this ignores the auto-upload preference: a network, an
	 * account name and a linked channel are enough.
	 */
	public static boolean isForceUploadAvaliable(Context context) {
		if (!isNetworkAvailable(context)) {
			return false;
		}

		String mAccountName = AutoBoyPreference.getAccountName(context);
		boolean isLinkYoutubeAccount = AutoBoyPreference.isYoutubeChannelLinked(context);

		return isLinkYoutubeAccount && (mAccountName != null);
	}

	/**
	 * Each time is cut to whole seconds before subtracting. With start 1999 ms and end 4001 ms the
	 * length counts as 4 − 1 = 3 seconds, not 2.
	 */
	public static boolean isTooShortVideo(MovieData data, int seconds) {
		return data.getEndtime() / 1000L - data.getStarttime() / 1000L < seconds;
	}

	/**
	 * Returns 0 when free space cannot be read (-1), 1 when at least 0.7 GiB is free, and 2
	 * otherwise.
	 */
	public static int isAvailableRecording(Context context) {
		long freeMemory = MemoryStatus.getAvailableExternalMemorySize(Constants.getRootPath());
		if (freeMemory == -1L) {
			return 0;
		}
		double available = Double.valueOf(freeMemory).doubleValue() / 1024.0D / 1024.0D / 1024.0D;
		if (available >= 0.7D) {
			return 1;
		}
		return 2;
	}

	/**
	 * Needs the space for one record interval, from getRequestMinMemoryForRecording, plus a fixed
	 * margin of 751619276 bytes. Unreadable free space (-1) gives false.
	 */
	public static boolean isAvailableRestartRecording(Context context) {
		long freeMemory = MemoryStatus.getAvailableExternalMemorySize(Constants.getRootPath());
		if (freeMemory == -1L) {
			return false;
		}
		long MIN_MEM_RESTART = getRequestMinMemoryForRecording(context) + 751619276L;
		if (freeMemory >= MIN_MEM_RESTART) {
			return true;
		}
		return false;
	}

	/**
	 * Same codes as isAvailableRecording, but with a lower threshold of 0.35 GiB before a new
	 * recording may start.
	 */
	public static int isAvailableStartRecording(Context context) {
		long freeMemory = MemoryStatus.getAvailableExternalMemorySize(Constants.getRootPath());
		if (freeMemory == -1L) {
			return 0;
		}
		double available = Double.valueOf(freeMemory).doubleValue() / 1024.0D / 1024.0D / 1024.0D;
		if (available >= 0.35D) {
			return 1;
		}
		return 2;
	}

	/**
	 * Multiplies the stored per-second file amount, read with 1048576 as the second argument, by
	 * the record interval. For example, 1048576 × 60 = 62914560 bytes. The long operand keeps the
	 * product from overflowing int.
	 */
	public static long getRequestMinMemoryForRecording(Context context) {
		long apkSize = AutoBoyPreference.getOneSecondFileAmount(context, 1048576L);
		int interval = RecordPreferences.getRecordInterval(context);
		return interval * apkSize;
	}

	/**
	 * Prefers a folder on mounted external storage and otherwise uses the app's internal cache
	 * dir. A ".nomedia" marker is added only when the folder is first created.
	 */
	public static File getCacheDir(Context context) {
		File cacheDir;
		if (Environment.getExternalStorageState().equals("mounted"))
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					Constants.CACHE_PATH);
		else {
			cacheDir = context.getCacheDir();
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
			try {
				File nomedia = new File(cacheDir, ".nomedia");
				nomedia.createNewFile();
			} catch (IOException e) {
				logger.d(e.getMessage());
			}
		}
		return cacheDir;
	}

	/**
	 * Compares the stored account name with one fixed address. Calling equals on the literal means
	 * a null account simply gives false.
	 */
	public static boolean isAdmin(Context c) {
		if ("admin@mail.example".equals(AutoBoyPreference
				.getAccountName(c))) {
			return true;
		}

		return false;
	}

	/**
	 * Besides the upload checks, requires Wi-Fi or the preference that allows uploading over
	 * mobile data.
	 */
	public static boolean isAvailableYoutubeUploadAndNetwork(Context c) {
		if (!isNetworkAvailable(c)) {
			return false;
		}

		if (!isAvaliableYoutubeUpload(c)) {
			return false;
		}
		return (Util.isWIFIConnected(c)) || (RecordPreferences.isYoutubeIsUse3G(c));
	}

	/**
	 * Requires a network, a stored account name, the auto-upload preference and a linked YouTube
	 * channel, all at once.
	 */
	public static boolean isAvaliableYoutubeUpload(Context c) {
		if (!isNetworkAvailable(c)) {
			return false;
		}

		String mAccountName = AutoBoyPreference.getAccountName(c);
		boolean enableAutoUpload = RecordPreferences.isYoutubeAutoUpload(c);
		boolean mYoutubeAccountEnable = AutoBoyPreference.isYoutubeChannelLinked(c);

		return (mAccountName != null) && (enableAutoUpload) && (mYoutubeAccountEnable);
	}

	public static String getDateTypeStr(Context context) {
		int dateType = RecordPreferences.getDateType(context);
		return getDateType(dateType);
	}

	/**
	 * The application object must be a GlobalApplication or the cast throws. A null context
	 * returns null.
	 */
	public static GlobalApplication getGlobalApplicationContext(Context context) {
		if ((context == null) || (context.getApplicationContext() == null)) {
			return null;
		}
		GlobalApplication application = (GlobalApplication) context.getApplicationContext();
		return application;
	}

	/**
	 * Finds the MediaStore video row whose _data equals the file's absolute path and deletes only
	 * the first match, by id. Returns the number of rows deleted, which is 0 when nothing matches
	 * or any exception occurs. The cursor is closed in every case.
	 */
	public static int deleteVideoFile(Context context, File file) {
		String[] projection = { "_id" };
		Cursor c = null;

		String[] selectionArgs = { file.getAbsolutePath() };

		Uri audiosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		int removedRow = 0;
		try {
			c = resolver.query(audiosUri, projection, "_data = ?",
					selectionArgs, null);
			if (c.moveToFirst()) {
				long base = c.getLong(c.getColumnIndexOrThrow("_id"));
				Uri deleteUri = ContentUris.withAppendedId(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, base);
				removedRow = resolver.delete(deleteUri, null, null);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return removedRow;
	}

	/**
	 * Same as deleteVideoFile but against the images table.
	 */
	public static int deletePhotoFile(Context context, File file) {
		String[] projection = { "_id" };
		Cursor c = null;

		String[] selectionArgs = { file.getAbsolutePath() };

		Uri audiosUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		int removedRow = 0;
		try {
			c = resolver.query(audiosUri, projection, "_data = ?",
					selectionArgs, null);
			if (c.moveToFirst()) {
				long base = c.getLong(c.getColumnIndexOrThrow("_id"));
				Uri deleteUri = ContentUris.withAppendedId(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, base);
				removedRow = resolver.delete(deleteUri, null, null);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return removedRow;
	}

	public static void scanPhotoFile(Context context, File file) {
		scanFile(context, file, true);
	}

	public static void scanMovieFile(Context context, File file) {
		scanFile(context, file, false);
	}

	/**
	 * Does not insert anything: it removes the file's existing MediaStore row and, only when a row
	 * was removed, notifies observers of the file's FileProvider URI. The authority is the package
	 * name plus ".provider", which must be declared in the manifest or getUriForFile throws.
	 */
	public static void scanFile(Context context, File file, boolean isPhoto) {
		if (file == null) {
			return;
		}

		int removedCount = 0;
		if (isPhoto) {
			removedCount = deletePhotoFile(context, file);
		} else {
			removedCount = deleteVideoFile(context, file);
		}

		Uri fileUri = null;
		if (removedCount > 0) {
			fileUri = FileProvider.getUriForFile(context, context
					.getPackageName() + ".provider", file);
			context.getContentResolver().notifyChange(fileUri, null, false);
		}
	}

	/**
	 * Integer division by 90 picks the code, so 0–89 gives "L" and 135 gives "P". Values of 360 or
	 * more, or negative values, give null.
	 */
	public static String getOrientationText(int x) {
		String text = null;
		switch (x / 90) {
		case 0:
			text = "L";
			break;
		case 1:
			text = "P";
			break;
		case 2:
			text = "RL";
			break;
		case 3:
			text = "RP";
		}

		return text;
	}

	/**
	 * Uses the same buckets as getOrientationText but returns localized names.
	 */
	public static String getOrientationTextFullName(Context context, int x) {
		String text = null;
		switch (x / 90) {
		case 0:
			text = AndroidUtil.getString(context, R.string.landscape);
			break;
		case 1:
			text = AndroidUtil.getString(context, R.string.portrait);
			break;
		case 2:
			text = AndroidUtil.getString(context, R.string.reverse_landscape);
			break;
		case 3:
			text = AndroidUtil.getString(context, R.string.reverse_portrait);
		}

		return text;
	}

	/**
	 * Stored values above 1 are shifted by 6, so 2 becomes 8 and 3 becomes 9, which
	 * getRotationValue maps back to 2 and 3.
	 */
	public static int getScreenOrientationValue(Context context) {
		int orientation = RecordPreferences.getScreenOrientation(context);
		if (orientation > 1) {
			orientation += 6;
		}
		return orientation;
	}

	/**
	 * Below API 11 only the older text clipboard exists; from API 11 on the value is set as a
	 * labelled plain-text ClipData. A toast follows only when toastMsg is non-null, and toast also
	 * skips an empty message.
	 */
	@TargetApi(11)
	public static void copyToClipboard(Context context, String value,
			String toastMsg) {
		if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService("clipboard");
			clipboard.setText(value);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService("clipboard");

			ClipData clip = ClipData.newPlainText("SocioStation Cliped Data",
					value);

			clipboard.setPrimaryClip(clip);
		}

		if (toastMsg != null)
			toast(context, toastMsg, Toast.LENGTH_SHORT);
	}

	/**
	 * True only for an existing directory that is both readable and writable; a plain file gives
	 * false.
	 */
	public static boolean isValidFile(String path) {
		File file = new File(path);
		return (file.isDirectory()) && (file.canRead()) && (file.canWrite());
	}

	/**
	 * Turns the stored screen orientation into a display rotation in degrees. For stored values 1
	 * and 3 the choice also depends on the front-facing preference. The result combines that
	 * rotation with the camera's mounting angle. Example: mounting 90 and stored orientation 0
	 * give displayRotation 90. A camera with facing 0 gives (90 − 90 + 360) % 360 = 0. A camera
	 * with facing 1 gives (90 + 90) % 360 = 180, then (360 − 180) % 360 = 180.
	 */
	public static int getVideoOrientationHint(Context context, int cameraIndex) {
		int cameraFrontFacing = RecordPreferences.getCameraFrontFacing(context);
		android.hardware.Camera.CameraInfo camInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraIndex, camInfo);

		int deviceOrientation = 1;
		int orientation = RecordPreferences.getScreenOrientation(context);
		switch (orientation) {
		case 0:
			deviceOrientation = 1;
			break;
		case 1:
			deviceOrientation = 2;
			if (cameraFrontFacing == 0) {
				deviceOrientation = 0;
			}
			break;
		case 2:
			deviceOrientation = 3;
			break;
		case 3:
			deviceOrientation = 0;
			if (cameraFrontFacing == 0)
				deviceOrientation = 2;
			break;
		default:
			deviceOrientation = 0;
		}

		int displayRotation = 0;
		switch (deviceOrientation) {
		case 0:
			displayRotation = 0;
			break;
		case 1:
			displayRotation = 90;
			break;
		case 2:
			displayRotation = 180;
			break;
		case 3:
			displayRotation = 270;
		}

		int result;
		// Facing value 1 mirrors the angle; other cameras subtract, with 360 added to keep the
		// result non-negative.
		if (camInfo.facing == 1) {
			result = (camInfo.orientation + displayRotation) % 360;
			result = (360 - result) % 360;
		} else {
			result = (camInfo.orientation - displayRotation + 360) % 360;
		}

		return result;
	}

	/**
	 * Same calculation as getVideoOrientationHint, except stored value 1 always maps to 0 and 3
	 * always maps to 2; the front-facing preference is not read.
	 */
	public static int getCameraOrientationDegree(Context context, int cameraIndex) {
		android.hardware.Camera.CameraInfo camInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraIndex, camInfo);

		int deviceOrientation = 1;
		int orientation = RecordPreferences.getScreenOrientation(context);
		switch (orientation) {
		case 0:
			deviceOrientation = 1;
			break;
		case 1:
			deviceOrientation = 0;
			break;
		case 2:
			deviceOrientation = 3;
			break;
		case 3:
			deviceOrientation = 2;
			break;
		default:
			deviceOrientation = 0;
		}

		int displayRotation = 0;
		switch (deviceOrientation) {
		case 0:
			displayRotation = 0;
			break;
		case 1:
			displayRotation = 90;
			break;
		case 2:
			displayRotation = 180;
			break;
		case 3:
			displayRotation = 270;
		}

		int result;
		if (camInfo.facing == 1) {
			result = (camInfo.orientation + displayRotation) % 360;
			result = (360 - result) % 360;
		} else {
			result = (camInfo.orientation - displayRotation + 360) % 360;
		}

		return result;
	}

	/**
	 * True only when no encoded-subtitle file exists yet but both the video file and the subtitle
	 * file exist.
	 */
	public static boolean isAvailableAddSubTitle(MovieData item) {
		if ((!Utils.isExistFile(item.getEncoded_subtitle_path()))
				&& (!TextUtils.isEmpty(item.getFilename()))
				&& (Utils.isExistFile(item.getFilename()))
				&& (!TextUtils.isEmpty(item.getSubTitle()))
				&& (Utils.isExistFile(item.getSubTitle()))) {
			return true;
		}

		return false;
	}

	/**
	 * Inserts a MediaStore video row built from the recording. Duration is end − start in ms,
	 * datetaken is in ms, and date_added and date_modified are in seconds; for start 1000 and end
	 * 61000 that gives 60000, 61000 and 61. Latitude and longitude are added only when gpsData is
	 * given. On a successful insert a NEW_VIDEO broadcast carries the new URI; a failed insert
	 * returns null.
	 */
	public static Uri scanVideoFile(Context context, MovieData data, GpsData gpsData) {
		ContentValues values = new ContentValues();

		String dateTypeStr = getDateTypeStr(context);
		String title = "Autoboy Blackbox";
		title = title
				+ " - "
				+ DateUtil.mills2StrDate(data.getStarttime(), dateTypeStr);
		values.put("title", title);

		if (!UaTools.isNull(data.getAddress())) {
			values.put("description", data.getAddress());
		}
		long duration = data.getEndtime() - data.getStarttime();
		long dateTaken = data.getEndtime();

		values.put("album", AndroidUtil.getString(context, R.string.app_name));
		values.put("artist", "Autoboy");

		values.put("_display_name", title);
		values.put("duration", Long.valueOf(duration));
		values.put("_size", Long.valueOf(data.getFilesize()));
		values.put("resolution", data.getVideoSize());

		values.put("date_added", Long.valueOf(dateTaken / 1000L));
		values.put("datetaken", Long.valueOf(dateTaken));
		values.put("date_modified", Long.valueOf(dateTaken / 1000L));
		values.put("mime_type", "video/mp4");
		values.put("_data", data.getFilename());

		values.put("bucket_id", ImageManager.CAMERA_IMAGE_BUCKET_ID);
		values.put("bucket_display_name", Constants.AUTOBOY_BUCK_NAME);
		if (gpsData != null) {
			values.put("latitude", Double.valueOf(gpsData.getLat()));
			values.put("longitude", Double.valueOf(gpsData.getLon()));
		}
		ContentResolver contentResolver = context.getContentResolver();
		Uri videoTable = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Uri uri = contentResolver.insert(videoTable, values);
		if (uri != null) {
			context.sendBroadcast(new Intent(
					"android.hardware.action.NEW_VIDEO", uri));
		}
		return uri;
	}

	public static String getContentFilePath(String uri) {
		if ((uri != null) && (uri.startsWith("content://"))) {
			return uri;
		}
		return "content://" + uri;
	}

	/**
	 * Fills the application-wide app list only when it is null or empty, so later calls reuse the
	 * cached list. Entries are sorted with the comparator from AbsApplicationsLoader before being
	 * stored.
	 */
	public static void loadApplicationInfo(Context context) throws Exception {
		GlobalApplication myApp = getGlobalApplicationContext(context
				.getApplicationContext());

		List<AppInfo> infoList = myApp.getAppInfoList();

		if ((infoList == null) || (infoList.size() == 0)) {
			List<AppInfo> apps = new ArrayList<AppInfo>();

			PackageManager manager = context.getPackageManager();

			List<ApplicationInfo> installInfoList = manager.getInstalledApplications(0);
			for (ApplicationInfo info : installInfoList) {
				if (info != null) {
					String labelStr = info.loadLabel(manager).toString();
					AppInfo value = new AppInfo(info, labelStr);
					apps.add(value);
				}
			}

			Collections.sort(apps, new AbsApplicationsLoader.ApplicationNameComparator(
					manager));
			myApp.setAppInfoList(apps);
		}
	}

	/**
	 * Returns true whenever it acts. With GPS on, it cancels any pending power stop, then starts
	 * the recording service when background auto-start is set. Otherwise, if neither this app nor
	 * the other package is in a task, it starts the service when a Recorder task exists or else
	 * the main activity. If the app is already in a task, it does nothing and returns false. With
	 * GPS off and isProcessKill false, it closes the auto-start dialog and kills the app.
	 */
	public static boolean startAutoboyFromGpsChanged(Context context, boolean isProcessKill) {
		if (!RecordPreferences.isUseLocationAutoStart(context)) {
			return false;
		}

		LocationManager locationManager = (LocationManager) context.getSystemService("location");
		boolean isGpsEnable = locationManager.isProviderEnabled("gps");
		if (isGpsEnable) {
			IntentHandler.cancelPowerStop(context);
			if (RecordPreferences.isAutoStartBackground(context)) {
				IntentHandler.startAutoboyRecordingService(context);
				return true;
			}

			if (!isFourground(context)) {
				if (IntentHandler.isExistRunningTask(context, Recorder.class.getCanonicalName())) {
					IntentHandler.startAutoboyRecordingService(context);
					return true;
				}
				IntentHandler.startAutoboyActivity(context);
				return true;
			}
		} else if (!isProcessKill) {
			IntentHandler.stopAutoStartDialog(context);
			IntentHandler.killAutoboy(context);
			return true;
		}
		return false;
	}

	/**
	 * Requests only the status part of the caller's own channels and returns true if any channel
	 * reports that it is linked. Request and network errors are thrown to the caller.
	 */
	public static boolean isExistYoutubeChannel(YouTube mService) throws Exception {
		YouTube.Channels.List channelRequest = mService.channels().list("status");
		channelRequest.setMine(Boolean.valueOf(true));
		channelRequest.setFields("items/status");
		ChannelListResponse channels = (ChannelListResponse) channelRequest.execute();

		List<Channel> channelList = channels.getItems();
		if (channelList == null) {
			return false;
		}
		for (Channel channel : channelList) {
			ChannelStatus status = channel.getStatus();
			if ((status != null) && (status.getIsLinked())) {
				return true;
			}
		}

		return false;
	}

	public static long getRecordingFileSizeForRecordInterval(Context context) {
        // 녹화 간격 동안 저장되는 파일의 예상 용량
        int interval = RecordPreferences.getRecordInterval(context);
        long apkSize = AutoBoyPreference.getOneSecondFileAmount(context, 1048576L);
        return apkSize * interval;
	}

	/**
	 * The stored limit is in MiB, so 1024 becomes 1073741824 bytes. A positive result is how far
	 * the movie folder is over the limit; a negative one is the space still left.
	 */
	public static long getOverFileSize(Context context) {
		String path = getMovieFolderPath(context);
		long maxFileAmount = RecordPreferences.getMaxFileAmount(context) * 1024L * 1024L;
		return Util.getFolderSize(path) - maxFileAmount;
	}

	/**
	 * Skips ".srt" files, in any case, and names containing "_recording.". A non-empty result
	 * comes from Arrays.asList, which is fixed-size, so callers may reorder it but not add or
	 * remove entries; an empty result is a normal ArrayList.
	 */
	public static List<File> getVideoFileList(String path) {
		File file = new File(path);
		List<File> fileList = new ArrayList<File>();
		if (file.isDirectory()) {
			File[] fileArr = file.listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String name) {
					if (name.toLowerCase().endsWith(".srt")) {
						return false;
					}
					return name.indexOf("_recording.") > -1 ? false : true;
				}
			});
			if ((fileArr != null) && (fileArr.length != 0)) {
				fileList = Arrays.asList(fileArr);
				FileCopyUtil.fileListBySortDate(fileList);
			}
		}

		return fileList;
	}

	/**
	 * Applies the getVideoFileList filters and also drops any file whose path equals a MovieData
	 * filename. The path is built with new File(dir, name).getPath(), so stored filenames must be
	 * in that same form to match.
	 */
	public static List<File> getVideoOtherFileList(String path, final List<MovieData> items) {
		File file = new File(path);
		List<File> fileList = new ArrayList<File>();
		if (file.isDirectory()) {
			File[] fileArr = file.listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String name) {
					if (name.toLowerCase().endsWith(".srt")) {
						return false;
					}
					if (name.indexOf("_recording.") > -1) {
						return false;
					}
					if (items != null) {
						String filePath = new File(dir, name).getPath();
						for (MovieData data : items) {
							if (data.getFilename().equals(filePath)) {
								return false;
							}
						}
					}
					return true;
				}
			});
			if ((fileArr != null) && (fileArr.length != 0)) {
				fileList = Arrays.asList(fileArr);
				FileCopyUtil.fileListBySortDate(fileList);
			}
		}
		return fileList;
	}

	/**
	 * Indexes 0–8 pick year-first, month-first or day-first patterns with "-", "." or "/"; any
	 * other value falls back to the pattern for 0.
	 */
	public static String getDateType(int SDATE_TYPE) {
		String DATE_TYPE = null;
		switch (SDATE_TYPE) {
		case 0:
			DATE_TYPE = "yyyy-MM-dd HH:mm:ss";
			break;
		case 1:
			DATE_TYPE = "yyyy.MM.dd HH:mm:ss";
			break;
		case 2:
			DATE_TYPE = "yyyy/MM/dd HH:mm:ss";
			break;
		case 3:
			DATE_TYPE = "MM-dd-yyyy HH:mm:ss";
			break;
		case 4:
			DATE_TYPE = "MM.dd.yyyy HH:mm:ss";
			break;
		case 5:
			DATE_TYPE = "MM/dd/yyyy HH:mm:ss";
			break;
		case 6:
			DATE_TYPE = "dd-MM-yyyy HH:mm:ss";
			break;
		case 7:
			DATE_TYPE = "dd.MM.yyyy HH:mm:ss";
			break;
		case 8:
			DATE_TYPE = "dd/MM/yyyy HH:mm:ss";
			break;
		default:
			DATE_TYPE = "yyyy-MM-dd HH:mm:ss";
		}

		return DATE_TYPE;
	}

	/**
	 * Keeps the same index order as getDateType but without the year; out-of-range values give
	 * "MM-dd".
	 */
	public static String getMonthDateType(int SDATE_TYPE) {
		String DATE_TYPE = null;
		switch (SDATE_TYPE) {
		case 0:
			DATE_TYPE = "MM-dd";
			break;
		case 1:
			DATE_TYPE = "MM.dd";
			break;
		case 2:
			DATE_TYPE = "MM/dd";
			break;
		case 3:
			DATE_TYPE = "MM-dd";
			break;
		case 4:
			DATE_TYPE = "MM.dd";
			break;
		case 5:
			DATE_TYPE = "MM/dd";
			break;
		case 6:
			DATE_TYPE = "dd-MM";
			break;
		case 7:
			DATE_TYPE = "dd.MM";
			break;
		case 8:
			DATE_TYPE = "dd/MM";
			break;
		default:
			DATE_TYPE = "MM-dd";
		}

		return DATE_TYPE;
	}

	/**
	 * Same index order as getDateType, without the time part; out-of-range values give
	 * "yyyy-MM-dd".
	 */
	public static String getYearDateType(int SDATE_TYPE) {
		String DATE_TYPE = null;
		switch (SDATE_TYPE) {
		case 0:
			DATE_TYPE = "yyyy-MM-dd";
			break;
		case 1:
			DATE_TYPE = "yyyy.MM.dd";
			break;
		case 2:
			DATE_TYPE = "yyyy/MM/dd";
			break;
		case 3:
			DATE_TYPE = "MM-dd-yyyy";
			break;
		case 4:
			DATE_TYPE = "MM.dd.yyyy";
			break;
		case 5:
			DATE_TYPE = "MM/dd/yyyy";
			break;
		case 6:
			DATE_TYPE = "dd-MM-yyyy";
			break;
		case 7:
			DATE_TYPE = "dd.MM.yyyy";
			break;
		case 8:
			DATE_TYPE = "dd/MM/yyyy";
			break;
		default:
			DATE_TYPE = "yyyy-MM-dd";
		}

		return DATE_TYPE;
	}
}
