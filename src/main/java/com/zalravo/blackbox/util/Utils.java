/*
 * Shared static helpers for an Android app: file and directory handling, date and duration strings
 * in Korean or compact digit forms, hex and checksum handling of byte packets, storage and network
 * checks, bitmap scaling, rounding and saving, HTTP downloads, and reflection of private fields
 * into maps. Most methods are stateless and independent. The date builders read the current time
 * from a fresh Calendar on each call, and any day or month offset is applied before formatting.
 * The one piece of shared state is the static Canvas, Paint and two Rects, which only
 * createBitmapThumbnail uses; it rebinds that canvas to each new thumbnail.
 */
package com.zalravo.blackbox.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zalravo.blackbox.vo.Size;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
    /**
     * Only copyfile logs through this logger; the other methods print stack traces instead.
     */
    private static final Logger logger = new Logger(Utils.class);
    /**
     * This Paint, the two Rects below and sCanvas are scratch objects reused by
     * createBitmapThumbnail, so each call overwrites what the previous call left in them.
     */
    private static final Paint sPaint = new Paint();
    private static final Rect sBounds = new Rect();
    private static final Rect sOldBounds = new Rect();
    private static Canvas sCanvas = new Canvas();

    /**
     * Creates a single directory and marks it with a .nomedia file, so media scanners skip its
     * contents.
     */
    public static void createDirectory(String path) {
        File file = new File(path);

        // File.mkdir creates only the last path component, so the parent directory must already
        // exist or the directory is not made, and the .nomedia creation below then fails and only
        // prints its exception.
        if (file.exists() == false) {
            file.mkdir();
        }

        Utils.createNomediaFile(path);
    }

    /**
     * Same as createDirectory but without the .nomedia marker, so media placed here stays visible
     * to scanners.
     */
    public static void createCameraDirectory(String path) {
        File file = new File(path);
        if (file.exists() == false) {
            file.mkdir();
        }
    }

    /**
     * The marker is an empty file named .nomedia inside path; an existing marker is left
     * untouched, and a creation failure is only printed.
     */
    public static void createNomediaFile(String path) {
        File file = new File(path + "/.nomedia");

        if (file.exists() == false) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A missing file and an empty file both return 0, so callers cannot tell them apart from the
     * result.
     */
    public static long getFileSize(String filename) {
        File file = new File(filename);

        if (false == file.exists()) {
            return 0;
        }

        return file.length();
    }

    /**
     * Null or empty paths return false before a File is built, so deletefile can rely on this for
     * its guard.
     */
    public static boolean isExistFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        if (file.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Returns the line-1 number reported by the telephony service, turning null into an empty
     * string so callers never get null.
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager systemService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = systemService.getLine1Number();

        if (mPhoneNumber == null) {
            mPhoneNumber = "";
        }

        return mPhoneNumber;
    }

    /**
     * Shows or hides the previous and next buttons for a position eventIndex in a list of arrSize
     * items; e.g. with arrSize 1 and index 0 both buttons are hidden and made unclickable.
     */
    public static void setDirectionCntr_fav(int arrSize, int eventIndex,
                                            ImageButton btnBack, ImageButton btnNext) {
        if (eventIndex == 0) {
            btnBack.setVisibility(View.GONE);
            btnBack.setClickable(false);
        } else {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setClickable(true);
        }

        if (eventIndex == (arrSize - 1)) {
            btnNext.setVisibility(View.GONE);
            btnNext.setClickable(false);
        } else {
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setClickable(true);
        }
    }

    /**
     * Expects an 8-character yyyymmdd string and builds year, month and day parts with Korean
     * suffixes; a shorter or null input throws instead of returning.
     */
    public static String getDateStr(String date) {

        String y = date.substring(0, 4);

        String m = date.substring(4, 6);
        // A leading zero in the month is dropped by taking only the second digit, so "03" becomes
        // "3"; the day is handled the same way below.
        if (m.substring(0, 1).equals("0")) {
            m = date.substring(5, 6);
        }
        String d = date.substring(6, 8);
        if (d.substring(0, 1).equals("0")) {
            d = date.substring(7, 8);
        }

        return y + "년 " + m + "월 " + d + "일";
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds and omits the larger zero units;
     * e.g. 3725 gives 1 hour 2 minutes 5 seconds, while 65 gives only 1 minute 5 seconds.
     */
    public static String getTimeHMS(int time) {

        int h = time / 60 / 60; // 시간
        int m = time / 60 % 60; // 분
        int s = time % 60; // 초

        if (h > 0)
            return h + "시간 " + m + "분 " + s + "초";
        if (m > 0)
            return m + "분 " + s + "초";
        return s + "초";
    }

    /**
     * Minutes are not wrapped at 60 here, so 3725 seconds becomes 62 minutes 5 seconds.
     */
    public static String getTimeMS(int time) {

        int m = time / 60; // 분
        int s = time % 60; // 초

        if (m > 0)
            return m + "분 " + s + "초";
        return s + "초";
    }


    /**
     * Treats time as minutes: 125 gives "2 시간 5 분", 120 gives "2 시간", a value under 60 starts with
     * a space (5 gives " 5 분"), and 0 gives an empty string.
     */
    public static String getTimeHM(int time) {

        int h = time / 60;
        int m = time % 60;

        String re = "";
        if (h > 0) {
            re = h + " 시간";
        }
        if (m > 0) {
            re = re + " " + m + " 분";
        }
        return re;
    }

    /**
     * Formats seconds as m:ss; e.g. 65 gives "1:05" and 125 gives "2:05". Values under 60 take the
     * first branch, where seconds are not zero-padded, so 5 gives "0:5".
     */
    public static String getTime(int time) {
        String ret = "";

        if (time < 60) {
            ret = ("0:" + time);
        } else {
            int m = time / 60; // 분
            String s = (time % 60) + ""; // 초

            if (s.length() == 1) {
                s = "0" + s;
            }
            ret = (m + ":" + s);
        }

        return ret;
    }


    /**
     * XORs the first size bytes together; e.g. 0x01, 0x02, 0x04 give 0x07. size must not exceed
     * the array length, and size 0 returns 0.
     */
    public static byte getCheckSum(byte[] packet, int size) {
        byte uCheckSum = 0;

        for (int i = 0; i < size; i++) {
            uCheckSum ^= packet[i];
        }

        return uCheckSum;
    }


    /**
     * Only the low 8 bits of each int take part. The byte result is widened to int on return, so a
     * checksum of 0x80 or above comes back negative, e.g. 0xF0 returns -16.
     */
    public static int getCheckSum(int[] packet, int size) {
        byte uCheckSum = 0;

        for (int i = 0; i < size; i++) {
            uCheckSum ^= (byte) (packet[i] & 0xFF);
        }

        return uCheckSum;
    }

    /**
     * Builds a "year년MM월DD일 HH:mm:ss" string from the given fields, zero-padding each one below 10
     * to two digits; the year is not padded and month is used exactly as given, with no zero-based
     * correction.
     */
    public static String getDateFormat(int year, int month, int day, int hour, int min, int sec) {
        String date = "";
        date += String.valueOf(year) + "년";

        //month
        String mon = String.valueOf(month);
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        date += mon + "월";

        //day
        String d = String.valueOf(day);
        if (d.length() == 1) {
            d = "0" + d;
        }
        date += d + "일 ";

        //hour
        String h = String.valueOf(hour);
        if (h.length() == 1) {
            h = "0" + h;
        }
        date += h + ":";

        //minute
        String mi = String.valueOf(min);
        if (mi.length() == 1) {
            mi = "0" + mi;
        }
        date += mi + ":";

        String s = String.valueOf(sec);
        if (s.length() == 1) {
            s = "0" + s;
        }
        date += s;

        return date;
    }


    /**
     * The long is cast to int and whole hours are dropped by the modulo 60, so 3725 seconds gives
     * "02:05" rather than showing the hour.
     */
    public static String getIngTimeFormat(long time_) {

        int time = (int) time_;
        int m = time / 60 % 60; // 분
        int s = time % 60; // 초

        String date = "";
        String min = String.valueOf(m);
        if (min.length() == 1) {
            min = "0" + min;
        }
        date += min + ":";

        //sec
        String sec = String.valueOf(s);
        if (sec.length() == 1) {
            sec = "0" + sec;
        }
        date += sec;

        return date;
    }


    /**
     * Same mm:ss output as getIngTimeFormat but from an int, so e.g. 125 gives "02:05" and hours
     * are again discarded.
     */
    public static String getDefaultTimeFormat(int time) {

        int m = time / 60 % 60; // 분
        int s = time % 60; // 초

        String date = "";
        String min = String.valueOf(m);
        if (min.length() == 1) {
            min = "0" + min;
        }
        date += min + ":";

        //sec
        String sec = String.valueOf(s);
        if (sec.length() == 1) {
            sec = "0" + sec;
        }
        date += sec;

        return date;
    }

    /**
     * Current local date as "year년MM월DD일 " with a trailing space; the trailing space comes from
     * the shared day suffix used in the longer variants.
     */
    public static String getCurrentDateFormatYMD() {
        Calendar current = Calendar.getInstance();
        String date = "";
        date += String.valueOf(current.get(Calendar.YEAR)) + "년";

        //month
        String mon = String.valueOf(current.get(Calendar.MONTH) + 1);
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        date += mon + "월";

        //day
        String d = String.valueOf(current.get(Calendar.DAY_OF_MONTH));
        if (d.length() == 1) {
            d = "0" + d;
        }
        date += d + "일 ";

        return date;
    }

    /**
     * Current local date and time with Korean date suffixes and a zero-padded HH:mm:ss clock using
     * the 24-hour HOUR_OF_DAY field.
     */
    public static String getCurrentDateFormat() {
        Calendar current = Calendar.getInstance();

        String date = "";
        date += String.valueOf(current.get(Calendar.YEAR)) + "년";

        //month
        String mon = String.valueOf(current.get(Calendar.MONTH) + 1);
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        date += mon + "월";

        //day
        String d = String.valueOf(current.get(Calendar.DAY_OF_MONTH));
        if (d.length() == 1) {
            d = "0" + d;
        }
        date += d + "일 ";

        //hour
        String h = String.valueOf(current.get(Calendar.HOUR_OF_DAY));
        if (h.length() == 1) {
            h = "0" + h;
        }
        date += h + ":";

        //minute
        String mi = String.valueOf(current.get(Calendar.MINUTE));
        if (mi.length() == 1) {
            mi = "0" + mi;
        }
        date += mi + ":";

        String s = String.valueOf(current.get(Calendar.SECOND));
        if (s.length() == 1) {
            s = "0" + s;
        }
        date += s;

        return date;
    }

    /**
     * Current local time as 14 plain digits, yyyyMMddHHmmss, with every field after the year
     * padded to two digits so the strings sort in time order.
     */
    public static String getCurrentDateFormat_patt_forRecord() {
        Calendar current = Calendar.getInstance();

        String date = "";

        //year
        date += String.valueOf(current.get(Calendar.YEAR));

        //month
        String mon = String.valueOf(current.get(Calendar.MONTH) + 1);
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        date += mon;

        //day
        String d = String.valueOf(current.get(Calendar.DAY_OF_MONTH));
        if (d.length() == 1) {
            d = "0" + d;
        }
        date += d;

        //hour
        String h = String.valueOf(current.get(Calendar.HOUR_OF_DAY));
        if (h.length() == 1) {
            h = "0" + h;
        }
        date += h;

        //minute
        String mi = String.valueOf(current.get(Calendar.MINUTE));
        if (mi.length() == 1) {
            mi = "0" + mi;
        }
        date += mi;

        String s = String.valueOf(current.get(Calendar.SECOND));
        if (s.length() == 1) {
            s = "0" + s;
        }
        date += s;

        return date;
    }


    /**
     * Same digits as the record pattern but stopping at minutes, giving 12 digits yyyyMMddHHmm.
     */
    public static String getCurrentDateFormat_patt() {
        Calendar current = Calendar.getInstance();

        String date = "";

        //year
        date += String.valueOf(current.get(Calendar.YEAR));

        //month
        String mon = String.valueOf(current.get(Calendar.MONTH) + 1);
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        date += mon;

        //day
        String d = String.valueOf(current.get(Calendar.DAY_OF_MONTH));
        if (d.length() == 1) {
            d = "0" + d;
        }
        date += d;

        //hour
        String h = String.valueOf(current.get(Calendar.HOUR_OF_DAY));
        if (h.length() == 1) {
            h = "0" + h;
        }
        date += h;

        //minute
        String mi = String.valueOf(current.get(Calendar.MINUTE));
        if (mi.length() == 1) {
            mi = "0" + mi;
        }
        date += mi;

        return date;
    }


    /**
     * 12-digit yyyyMMddHHmm timestamp for a moment day_ days before now; the time of day is kept
     * from the current clock.
     */
    public static String getCurrentDateFormat_patt_forTest(int day_) {
        Calendar current = Calendar.getInstance(); // current date
        // Negating the count makes a positive argument go back in time; a negative argument moves
        // forward instead.
        current.add(Calendar.DATE, day_ * -1);

        String date = "";

        //year
        date += String.valueOf(current.get(Calendar.YEAR));

        //month
        String mon = String.valueOf(current.get(Calendar.MONTH) + 1);
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        date += mon;

        //day
        String d = String.valueOf(current.get(Calendar.DAY_OF_MONTH));
        if (d.length() == 1) {
            d = "0" + d;
        }
        date += d;

        //hour
        String h = String.valueOf(current.get(Calendar.HOUR_OF_DAY));
        if (h.length() == 1) {
            h = "0" + h;
        }
        date += h;

        //minute
        String mi = String.valueOf(current.get(Calendar.MINUTE));
        if (mi.length() == 1) {
            mi = "0" + mi;
        }
        date += mi;

        return date;
    }


    /**
     * Like the day-offset version but moving back month_ months; Calendar keeps the day within the
     * target month, so the 31st of a month minus one month lands on the last day of a shorter
     * month.
     */
    public static String getCurrentDateFormat_patt_forTest_month(int month_) {
        Calendar current = Calendar.getInstance(); // current date
        current.add(Calendar.MONTH, month_ * -1);

        String date = "";

        //year
        date += String.valueOf(current.get(Calendar.YEAR));

        //month
        String mon = String.valueOf(current.get(Calendar.MONTH) + 1);
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        date += mon;

        //day
        String d = String.valueOf(current.get(Calendar.DAY_OF_MONTH));
        if (d.length() == 1) {
            d = "0" + d;
        }
        date += d;

        //hour
        String h = String.valueOf(current.get(Calendar.HOUR_OF_DAY));
        if (h.length() == 1) {
            h = "0" + h;
        }
        date += h;

        //minute
        String mi = String.valueOf(current.get(Calendar.MINUTE));
        if (mi.length() == 1) {
            mi = "0" + mi;
        }
        date += mi;

        return date;
    }

    /**
     * 날짜 yyyymmdd 형태로 반환
     */
    public static String getCurrentDate(int year, int month, int day) {
        // Joins the given year, month and day into yyyymmdd, padding month and day below 10 to two
        // digits; month is taken as 1–12, not Calendar's zero-based value.
        String date = "";
        date += String.valueOf(year);

        //month
        String mon = String.valueOf(month);
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        date += mon;

        //day
        String d = String.valueOf(day);
        if (d.length() == 1) {
            d = "0" + d;
        }
        date += d;

        return date;
    }

    /**
     * Today's local date as 8 digits, yyyymmdd.
     */
    public static String getCurrentDate() {
        Calendar current = Calendar.getInstance();

        String date = "";
        date += String.valueOf(current.get(Calendar.YEAR));

        //month
        String mon = String.valueOf(current.get(Calendar.MONTH) + 1);
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        date += mon;

        //day
        String d = String.valueOf(current.get(Calendar.DAY_OF_MONTH));
        if (d.length() == 1) {
            d = "0" + d;
        }
        date += d;

        return date;
    }

    /**
     * Turns an 8-character yyyymmdd string into YYYY.MM.DD; a null or too-short input throws
     * inside the try and an empty string is returned instead.
     */
    public static String getDateFormat(String date) {

        try {
            String y = date.substring(0, 4) + ".";
            String m = date.substring(4, 6) + ".";
            String d = date.substring(6, 8);

            return y + m + d;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Characters 0–3 of a yyyymmdd string; empty string when the input is null or shorter than 4.
     */
    public static String getYear(String date) {

        try {
            String y = date.substring(0, 4);
            return y;
        } catch (Exception e) {

        }

        return "";
    }


    /**
     * Characters 4–5 of a yyyymmdd string, kept with any leading zero; empty string when the input
     * is too short.
     */
    public static String getMonth(String date) {

        try {
            String m = date.substring(4, 6);
            return m;
        } catch (Exception e) {

        }

        return "";
    }


    /**
     * Characters 6–7 of a yyyymmdd string; empty string when the input is null or shorter than 8.
     */
    public static String getDay(String date) {

        try {
            String d = date.substring(6, 8);
            return d;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Date day days before today as yyyymmdd, so 0 returns today and 1 returns yesterday.
     */
    public static String getOldDate(int day) {
        Calendar current = Calendar.getInstance(); // current date
        current.add(Calendar.DATE, day * -1);

        String date = "";
        date += String.valueOf(current.get(Calendar.YEAR));

        //month
        String mon = String.valueOf(current.get(Calendar.MONTH) + 1);
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        date += mon;

        //day
        String d = String.valueOf(current.get(Calendar.DAY_OF_MONTH));
        if (d.length() == 1) {
            d = "0" + d;
        }
        date += d;

        return date;
    }

    /**
     * Date month months before today as yyyymmdd; the day of month is clamped by Calendar when the
     * target month is shorter.
     */
    public static String getOldMonth(int month) {
        Calendar current = Calendar.getInstance(); // current date
        current.add(Calendar.MONTH, month * -1);

        String date = "";
        date += String.valueOf(current.get(Calendar.YEAR));

        //month
        String mon = String.valueOf(current.get(Calendar.MONTH) + 1);
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        date += mon;

        //day
        String d = String.valueOf(current.get(Calendar.DAY_OF_MONTH));
        if (d.length() == 1) {
            d = "0" + d;
        }
        date += d;

        return date;
    }


    /**
     * 날짜 yyyymmdd
     */
    public static String getAddDate(int day) {
        // Moves forward by day days; a negative value moves back, so getAddDate(-n) matches
        // getOldDate(n).
        Calendar current = Calendar.getInstance(); // current date
        current.add(Calendar.DATE, day);

        String date = "";
        //year
        date += String.valueOf(current.get(Calendar.YEAR));

        //month
        String mon = String.valueOf(current.get(Calendar.MONTH) + 1);
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        date += mon;

        //day
        String d = String.valueOf(current.get(Calendar.DAY_OF_MONTH));
        if (d.length() == 1) {
            d = "0" + d;
        }
        date += d;

        return date;
    }


    /**
     * Low byte of an int to a "0x" prefixed Hex(16진수) String
     */
    public static String toHex(int bData) {
        // Each nibble is masked to 0–15 before the byte cast, so the cast never goes negative and
        // toHexString yields exactly one digit per nibble; e.g. 0x1AB gives "0xAB" because the
        // bits above the low byte are dropped.
        String sData = "0x" + Integer.toHexString((byte) ((bData >>> 4) & 0x0F)).toUpperCase() + Integer.toHexString((byte) ((bData >>> 0) & 0x0F)).toUpperCase();
        return sData;
    }

    /**
     * Concatenates two uppercase hex digits per byte with no prefix or separator; e.g. bytes 0x0A,
     * 0xFF give "0AFF". size must not exceed the array length.
     */
    public static String toHexs(byte[] b, int size) {
        String inHex = "";
        for (int k = 0; k < size; k++) {
            int l = (int) b[k]; //get an Integer value here.
            // Masking after the widening turns a negative byte such as -1 back into 255, so its
            // high nibble reads F.
            l = l & 0x000000FF;  //this line only need if byte can be negative
            inHex += new StringBuffer("").append(Integer.toHexString((byte) ((l >>> 4) & 0x0F)).toUpperCase()).append(Integer.toHexString((byte) ((l >>> 0) & 0x0F)).toUpperCase()).toString();
        }
        return inHex;
    }


    /**
     * Writes the first size bytes to the debug log as "0xAB, " entries; the string ends with a
     * trailing comma and space.
     */
    public static void logHexs(String tag, byte[] b, int size) {
        String inHex = "";
        for (int k = 0; k < size; k++) {
            int l = (int) b[k]; //get an Integer value here.
            l = l & 0x000000FF;  //this line only need if byte can be negative
            inHex += new StringBuffer("0x").append(Integer.toHexString((byte) ((l >>> 4) & 0x0F)).toUpperCase()).append(Integer.toHexString((byte) ((l >>> 0) & 0x0F))
                    .toUpperCase()).toString() + ", ";
        }
        Log.d(tag, inHex);
    }

    /**
     * Same two-digit low-byte conversion as toHex without the "0x" prefix, so 0x05 gives "05".
     */
    public static String toHex1(int bData) {
        String sData = "" + Integer.toHexString((byte) ((bData >>> 4) & 0x0F)).toUpperCase() + Integer.toHexString((byte) ((bData >>> 0) & 0x0F)).toUpperCase();
        return sData;
    }


    /**
     * check whether external storage is mounted
     */
    public static boolean externalMemoryAvailable() {
        // True only when the reported state is exactly MEDIA_MOUNTED; read-only or removed storage
        // returns false.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }


    /**
     * 이 장치에서 어플리케이션을 사용할 수 있는 내부 자유 공간 get
     */
    public static long getAvailableInternalMemorySize() {
        // The product is taken in long, so e.g. 1,000,000 free blocks of 4096 bytes give
        // 4,096,000,000 bytes, a value past the int range.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }


    /**
     * 이 장치에서 내부 메모리의 전체 공간 get
     */
    public static long getTotalInternalMemorySize() {
        // Counts every block on the data partition, including ones the app cannot use, multiplied
        // by the block size.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 외부 메모리의 사용 가능한 공간 get, 사용할 수 없는 상태이면 -1
     */
    public static long getAvailableExternalMemorySize() {
        // The mount check comes first so StatFs is built only for mounted storage; otherwise -1 is
        // returned, which callers must treat differently from zero free bytes.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }


    /**
     * Total size of external storage, or -1 when it is not mounted, using the same mount check as
     * the free-space method.
     */
    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 네트워크 상태 조회
     * 사용법 :
     * if( !isNetworkAvailable(context) ) {
     * ....오류처리부분
     * return;
     * }
     */
    public static boolean isNetworkAvailable(Context context) {
        // No active network gives a null NetworkInfo, which is reported as false before
        // isConnected is reached.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info == null)
            return false;

        return info.isConnected();
    }

    /**
     * Check Wifi
     */
    public static boolean isWifi(Context context) {
        // Only the type of the active network is compared, so a connected but inactive Wi-Fi link
        // still returns false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check Mobile Data Network
     */
    public static boolean isMobile(Context context) {
        // True when the active network's type is TYPE_MOBILE; the connection state itself is not
        // checked here.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }

        return false;
    }


    /**
     * Instance method, unlike the rest of the class, so it needs a Utils object. The URL is
     * percent-decoded before parsing, then fetched with GET and read fully into memory; any IO or
     * URL error returns null.
     */
    public byte[] imageDownload(String url) {

        try {
            String decodeUrl = URLDecoder.decode(url);
            URL URLExtract = new URL(decodeUrl);
            HttpURLConnection conn = (HttpURLConnection) URLExtract.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.connect();
            InputStream is = conn.getInputStream();

            byte[] data = readFully(is);
            is.close();

            conn.disconnect();

            return data;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Downloads the same way and writes the bytes to filePath, overwriting any existing file. The
     * result is 0 whether the transfer succeeds or fails, so callers must check the file itself.
     */
    public int imageDownload(String url, String filePath) {

        try {
            String decodeUrl = URLDecoder.decode(url);
            URL URLExtract = new URL(decodeUrl);
            HttpURLConnection conn = (HttpURLConnection) URLExtract.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.connect();
            InputStream is = conn.getInputStream();

            byte[] data = readFully(is);

            FileOutputStream fosImage = new FileOutputStream(filePath);
            fosImage.write(data);
            fosImage.close();

            is.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Reads in 8 KB chunks until read returns -1 and joins them in memory; the caller remains
     * responsible for closing the stream.
     */
    private static byte[] readFully(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int len;
        while ((len = is.read(chunk)) != -1) {
            buffer.write(chunk, 0, len);
        }
        return buffer.toByteArray();
    }


    /**
     * resize the bitmap
     *
     * @param bitmap
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static Bitmap createBitmapThumbnail(Bitmap bitmap, int maxWidth, int maxHeight) {

        // A null bitmap or a non-positive limit returns null; a bitmap already within both limits
        // is returned as is, not copied.
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (maxWidth <= 0 || maxHeight <= 0 || (maxWidth >= width && maxHeight >= height)) {
            return bitmap;
        }

        Bitmap thumbBitmap = null;
        // width divided by height, so 400×200 gives 2.0; this ratio drives both landscape and
        // portrait sizing below.
        float widthRate = (float) width / (float) height;//가로와 세로 비율

        int w, h;
        // Landscape: fit the width first, e.g. 400×200 into 100×100 gives w 100 and h 50; if that
        // height still exceeds maxHeight, the height is fixed and the width derived from it.
        if (width > height) {
            w = maxWidth;
            h = (int) ((float) w / widthRate);
            if (h > maxHeight) {
                h = maxHeight;
                w = (int) ((float) h * widthRate);
            }

        } else if (height > width) {
            // Portrait: only the height is set to maxHeight, e.g. 200×400 into 100×100 gives h 100
            // and w 50; the derived width is not compared with maxWidth in this branch.
            h = maxHeight;
            w = (int) ((float) h * widthRate);

        } else {
            // Square sources take both limits exactly, so a non-square limit stretches the image.
            w = maxWidth;
            h = maxHeight;
        }

        // RGB_565 has no alpha channel, so transparent areas of the source lose their transparency
        // in the thumbnail.
        thumbBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        final Canvas canvas = sCanvas;
        final Paint paint = sPaint;
        canvas.setBitmap(thumbBitmap);
        paint.setDither(false);
        paint.setFilterBitmap(true);
        // The first two terms are always zero, so the destination rectangle covers the whole new
        // thumbnail and the full source is scaled into it.
        sBounds.set((w - w) / 2, (h - h) / 2, w, h);
        sOldBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, sOldBounds, sBounds, paint);

        return thumbBitmap;
    }

    /**
     * Save bitmap file
     *
     * @param bitmap
     * @param path
     * @return
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Writes the bitmap as JPEG at quality 100 to path, overwriting any existing file. On
        // success the bitmap is handed to RecordingUtils.recycleBitmap, so callers must not draw
        // it afterwards; on failure it is left alone and false is returned.
        boolean bResult = false;
        OutputStream outStream = null;
        File file = new File(path);
        try {
            // make a new bitmap from your file
            file.createNewFile();
            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
            RecordingUtils.recycleBitmap(bitmap);
            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;

            // The stream is null if opening the file failed, so it is closed only when it was
            // opened.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception outex) {
                    outex.printStackTrace();
                }
            }
        }

        return bResult;
    }


    /**
     * Save and resize bitmap file
     *
     * @param bitmap
     * @param path
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static boolean saveBitmapAndResize(Bitmap bitmap, String path, int maxWidth, int maxHeight) {
        boolean bResult = false;
        OutputStream outStream = null;

        // Scales to exactly maxWidth x maxHeight and ignores the aspect ratio. Unless it is returned
        // unscaled, the source is recycled here, before the write, so the caller loses it even when
        // saving fails.
        Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
        if (resizeBitmap != bitmap) {
            RecordingUtils.recycleBitmap(bitmap);
        }

        // Same JPEG write as saveBitmap, applied to the scaled copy; that copy is handed to
        // RecordingUtils.recycleBitmap only after a successful write.
        File file = new File(path);
        try {
            // make a new bitmap from your file
            file.createNewFile();
            outStream = new FileOutputStream(file);
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
            RecordingUtils.recycleBitmap(resizeBitmap);
            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;

            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception outex) {
                    outex.printStackTrace();
                }
            }
        }

        return bResult;
    }


    // make round bitmap
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
        // Builds an ARGB_8888 copy with corner radius pixels in pixel units; the opaque rounded
        // rectangle drawn first acts as a mask.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // The canvas starts fully transparent so that the area outside the rounded shape stays
        // clear in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // SRC_IN keeps source pixels only where the mask is opaque, so the mask color never
        // appears in the output; only its shape does.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * Copy file from source to dest
     *
     * @param fsfile
     * @param tofile
     * @return
     */
    public static boolean copyfile(String fsfile, String tofile) {
        // Copies byte for byte in 1 KB chunks and overwrites the target; a missing source or any
        // IO error is logged and returns false.
        try {
            File f1 = new File(fsfile);
            File f2 = new File(tofile);
            InputStream in = new FileInputStream(f1);

            // For Overwrite the file.
            OutputStream out = new FileOutputStream(f2);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

            return true;

        } catch (FileNotFoundException ex) {
            logger.debugException(ex.getMessage(), ex);
            return false;
        } catch (IOException e) {
            logger.debugException(e.getMessage(), e);
            return false;
        }
    }

    public static boolean deletefile(String path) {
        // A missing or empty path returns false without calling delete, so false covers both a
        // missing file and a failed delete.
        boolean isDeleteSuccess = false;

        try {

            if (isExistFile(path)) {
                File f = new File(path);
                isDeleteSuccess = f.delete();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return isDeleteSuccess;
    }


    /**
     * Width in pixels from getLcdSize; each call queries the display again.
     */
    public static int getLcdSizeWidth(Context context) {
        return getLcdSize(context).getWidth();
    }


    /**
     * Height in pixels from getLcdSize, queried fresh on each call.
     */
    public static int getLcdSizeHeight(Context context) {
        return getLcdSize(context).getHeight();
    }


    /**
     * Check DisplayMetrics
     *
     * @param context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Size getLcdSize(Context context) {
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();

        // API level 13 and above fill the Point through getSize; older levels read the deprecated
        // width and height getters.
        if (Build.VERSION.SDK_INT >= 13) {
            d.getSize(size);
        } else {
            size.x = d.getWidth();
            size.y = d.getHeight();
        }

        // The density is stored alongside the pixel size so a caller can convert between pixels
        // and dp.
        float density = context.getResources().getDisplayMetrics().density;
        return new Size(size.x, size.y, density);
    }


    /**
     * Queries the DATA column for the URI and returns its value from the first row.
     * loadInBackground runs on the calling thread, and a URI with no rows or no DATA column ends
     * in an exception.
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromURI(Context context, Uri contentUri) throws Exception {

        String[] proj = { MediaStore.Images.Media.DATA };

        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);

        Cursor cursor = loader.loadInBackground();

        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();

        String result = cursor.getString(column_index);

        return result;
    }


    /**
     * Converts each element of a raw list with class2Map and keeps the original order.
     */
    public static List<Map<String, Object>> getMapListToElementList(List objectList) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        for (Object obj : objectList) {
            list.add(class2Map(obj));
        }
        return list;
    }

    public static Map<String, Object> class2Map(Object obj) {
        // getDeclaredFields covers only the object's own class, so fields inherited from
        // superclasses are not included.
        Field[] fields = obj.getClass().getDeclaredFields();
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < fields.length; i++) {
            int mod = fields[i].getModifiers();
            // only fields that are exactly "private" (no other modifiers)
            if (mod == Modifier.PRIVATE) {
                // Needed before reading a private field through reflection; without it get throws
                // IllegalAccessException.
                fields[i].setAccessible(true);
                try {
                    if (fields[i].get(obj) instanceof String && fields[i].get(obj) == null) {
                        map.put(fields[i].getName(), fields[i].get(obj));
                    } else {
                        map.put(fields[i].getName(), fields[i].get(obj));
                    }
                    // Whatever branch ran above, each matching field ends up mapped from its name
                    // to its current value, null included.
                    map.put(fields[i].getName(), fields[i].get(obj));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return map;
    }

    // make round bitmap
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int pixels, int width, int height, boolean isTopLeft, boolean isTopRight, boolean isBottomLeft, boolean isBottomRight) {
        // Output is width×height regardless of the source size; the source is drawn at the origin
        // without scaling, so it is cropped or padded to fit.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        // The radius is given in dp and converted to pixels, e.g. 8 at density 2.0 becomes 16
        // pixels.
        final float roundPx = pixels * densityMultiplier;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Each true flag fills that quadrant of the mask, turning its corner back into a square
        // corner; e.g. both top flags set rounds only the bottom corners.
        if (isTopLeft) {
            //상단 좌
            canvas.drawRect(0, 0, (width / 2), (height / 2), paint);
        }
        if (isTopRight) {
            //상단 우
            canvas.drawRect((width / 2), 0, width, (height / 2), paint);
        }

        if (isBottomLeft) {
            //하단 좌
            canvas.drawRect(0, (height / 2), (width / 2), height, paint);
        }
        if (isBottomRight) {
            //하단 우
            canvas.drawRect((width / 2), (height / 2), width, height, paint);
        }

        // As in the single-radius version, SRC_IN keeps the source only where the combined mask is
        // opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }

    /**
     * url 사이즈 얻기
     *
     * @param url
     * @return
     * @throws Exception
     */
    public static int getFileSizeAtURL(URL url) throws Exception {
        // Reads the Content-Length reported by the server, which is -1 when the header is missing;
        // connection errors are rethrown unchanged.
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            int size = conn.getContentLength();
            conn.disconnect();
            return size;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Decodes the response into a bitmap and writes it as PNG at the root of external storage
     * under fileName. Any failure, including data that cannot be decoded, is only printed and
     * leaves no file or a partial one.
     */
    public static void downFromURL(String urlString, String fileName) {
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            conn.connect();

            // download the file
            BufferedInputStream input = new BufferedInputStream(conn.getInputStream());
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();

            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            file.createNewFile();

            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 이미지 사이즈 변경
     *
     * @param path
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getImageFile(String path, int width, int height) {
        try {

            // Decodes the whole file at full size before scaling to exactly width×height, ignoring
            // the aspect ratio.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

            // createScaledBitmap can return the same object when the size already matches, so the
            // original is recycled only when a new bitmap was made.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }
            return scaledBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads and decodes an image, then scales it to exactly width×height without filtering;
     * any error, including data that cannot be decoded, returns null.
     */
    public static Bitmap getImageURL(String imgurl, int width, int height) {
        try {
            URL url = new URL(imgurl);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            input.close();
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }
            connection.disconnect();
            return scaledBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Big-endian join of two unsigned bytes; e.g. 0x12 and 0xFF give 0x12FF, which is 4863.
     */
    public static int bytes2Int(byte high, byte low) {
        int value = 0;
        int hh = high & 0x000000FF;
        int ll = low & 0x000000FF;

        hh = hh << 8;
        value = hh + (ll << 0);

        return value;
    }

    /**
     * Big-endian 24-bit join, so the result is always between 0 and 16,777,215; e.g. 0x01, 0x00,
     * 0x02 give 65538.
     */
    public static int bytes3Int(byte hh, byte mm, byte ll) {
        int value = 0;
        int b_hh = hh & 0x000000FF;
        int b_mm = mm & 0x000000FF;
        int b_ll = ll & 0x000000FF;

        b_hh = b_hh << 16;
        b_mm = b_mm << 8;

        value = b_hh + b_mm + (b_ll << 0);

        return value;
    }


    /**
     * Big-endian 32-bit join; a first byte of 0x80 or above sets the sign bit, so the result is
     * negative.
     */
    public static int bytes4Int(byte b1, byte b2, byte b3, byte b4) {
        int int1 = 0;
        int int2 = 0;
        int int3 = 0;
        int int4 = 0;

        int1 = b1 & 0x000000FF;
        int2 = b2 & 0x000000FF;
        int3 = b3 & 0x000000FF;
        int4 = b4 & 0x000000FF;

        int1 = int1 << 24;
        int2 = int2 << 16;
        int3 = int3 << 8;
        int4 = int4 << 0;

        return int1 + int2 + int3 + int4;
    }

    /**
     * Maps type 1 to "Kg", 9 to "%", and 0 or any other value to "Cm".
     */
    public static String getUnit(int type) {
        String unit = "";

        if (type == 0) {
            unit = "Cm";
        } else if (type == 1) {
            unit = "Kg";
        } else if (type == 9) {
            unit = "%";
        } else {
            unit = "Cm";
        }

        return unit;
    }

}
