/*
 * Date and time helpers: a shared file-name formatter, localized AM/PM and weekday text from app
 * string resources, pattern formatting of millisecond timestamps, and whole-day and whole-second
 * differences between instants. Formatting uses the default locale and time zone.
 */
package com.zalravo.blackbox.util2;

import android.content.Context;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormats {

    /**
     * Pattern "yyyy_MM_dd_HH_mm_ss" puts underscores between all fields; it is used by
     * formatFileName.
     */
    public static SimpleDateFormat fileNameFormat;

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        new SimpleDateFormat("yyyy/MM/dd");
        new SimpleDateFormat("yyyy/MM/dd HHmmss");
        new SimpleDateFormat("yyyyMMdd");
        new SimpleDateFormat("yyyyMMddHHmmss");
        fileNameFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        new SimpleDateFormat("HH:mm:ss");
    }

    /**
     * HOUR_OF_DAY / 12 selects the AM text for hours 0–11 and the PM text for 12–23. The hour part
     * comes from the 12-hour HOUR field, which is 0 at noon and midnight. For example, 14:05 gives
     * 14 / 12 = 1, so PM, with HOUR 2.
     */
    public static String formatAmPmTime(Context context, long time) {
        Date d = new Date(time);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(d);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int index = 0;
        String[] amPmText = new String[]{AppUtils.getLocalizedString(context, R.string.am), AppUtils.getLocalizedString(context, R.string.pm)};

        if (hour / 12 == 0) {
            index = 0;
        } else {
            index = 1;
        }

        return amPmText[index] + " " + StringUtil.right(calendar.get(Calendar.HOUR), 2, "0") + ":" + StringUtil.right("0" + calendar.get(Calendar.MINUTE), 2);
    }

    public static String format2(Date d, SimpleDateFormat dateFormat) {
        // Returns null for a null date instead of throwing.
        return d == null ? null : dateFormat.format(d);
    }

    public static String formatFileName(Date d) {
        return format2(d, fileNameFormat);
    }

    /**
     * The absolute difference is truncated to whole days, so argument order does not matter; 36
     * hours apart gives 1.
     */
    public static long daysBetween(long from, long to) {
        return Math.abs(from - to) / 1000 / 60 / 60 / 24;
    }

    public static String getDayOfWeekName(Context context, long date) {
        Date d = new Date(date);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(d);

        int resId = 0;

        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                resId = R.string.monday;
                break;
            case Calendar.TUESDAY:
                resId = R.string.tuesday;
                break;
            case Calendar.WEDNESDAY:
                resId = R.string.wednesday;
                break;
            case Calendar.THURSDAY:
                resId = R.string.thursday;
                break;
            case Calendar.FRIDAY:
                resId = R.string.friday;
                break;
            case Calendar.SATURDAY:
                resId = R.string.saturday;
                break;
            case Calendar.SUNDAY:
                resId = R.string.sunday;
                break;
            // Unreachable for a valid Calendar; it returns an empty string rather than a resource
            // lookup.
            default:
                return "";
        }

        return AppUtils.getLocalizedString(context, resId);
    }

    public static String formatMillis(long timeMillis, String dateFormat) {
        // A new formatter is built per call, so an invalid pattern throws IllegalArgumentException
        // here.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        return sdf.format(new Date(timeMillis));
    }

    /**
     * Both dates must be non-null. The result is truncated to whole seconds, and the int cast
     * overflows beyond about 68 years (2^31 seconds).
     */
    public static int secondsBetween(Date dt1, Date dt2) {
        long milis1 = dt1.getTime();
        long milis2 = dt2.getTime();
        long diff = Math.max(milis1, milis2) - Math.min(milis1, milis2);
        return (int) (diff / 1000);
    }
}
