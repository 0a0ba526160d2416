/*
 * Formats, parses and compares dates, mostly as fixed digit strings such as yyyyMMdd and
 * yyyyMMddHHmmss. Most methods build a new SimpleDateFormat or Calendar on each call, while a few
 * public static formatters are shared through getDate(Date, SimpleDateFormat). The string
 * converters strip separators with StringUtil.replace and then cut at fixed substring positions,
 * so inputs must hold the expected number of digits. The difference helpers work on epoch
 * milliseconds with fixed 24-hour days, and the methods that take a Context fetch localized labels
 * through AppUtils.
 */
package com.zalravo.blackbox.util;

import android.content.Context;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	/**
	 * These formatter instances are shared by every caller of getDate(Date, SimpleDateFormat):
	 * getDate uses sdf00, getDate2 uses sdf05 and currentDateTimeSecString uses sdf04. Because
	 * they are public and mutable, changing one alters all those outputs.
	 */
	public static SimpleDateFormat sdf00 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy/MM/dd");
	public static SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy/MM/dd HHmmss");
	public static SimpleDateFormat sdf03 = new SimpleDateFormat("yyyyMMdd");
	public static SimpleDateFormat sdf04 = new SimpleDateFormat("yyyyMMddHHmmss");
	public static SimpleDateFormat sdf05 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	public static SimpleDateFormat sdf06 = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Single-character Korean weekday names ordered from Sunday, so Calendar.DAY_OF_WEEK minus one
	 * would index them.
	 */
	private static final String[] saWeekNames = {"일", "월", "화", "수", "목", "금", "토"};

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private DateUtil() {
	}

	/**
	 * Gives the same output as getDate(): today's date as eight digits.
	 */
	public static String today() {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(d);
	}

	/**
	 * strFormat can be any SimpleDateFormat pattern; an invalid pattern makes the constructor
	 * throw IllegalArgumentException.
	 */
	public static String today(String strFormat) {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		return sdf.format(d);
	}

	public static String getDay() {
		TimeZone tz = TimeZone.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		// The zone only selects the calendar, and getTime returns the same instant either way, so
		// the formatter's own default zone decides which day is printed.
		return sdf.format(Calendar.getInstance(tz).getTime());
	}

	public static String getMonth() {
		TimeZone tz = TimeZone.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		return sdf.format(Calendar.getInstance(tz).getTime());
	}

	public static String getYear() {
		TimeZone tz = TimeZone.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		return sdf.format(Calendar.getInstance(tz).getTime());
	}

	/**
	 * 현재 날자를 가져온다.
	 *
	 * @return yyyyMMdd 형식의 날자정보.
	 */
	public static String getDate() {
		TimeZone tz = TimeZone.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(Calendar.getInstance(tz).getTime());
	}

	/**
	 * 현재 날자를 가져온다.
	 *
	 * @param format 포멧형식
	 * @return 당일
	 */
	public static String getDate(String format) {
		TimeZone tz = TimeZone.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(Calendar.getInstance(tz).getTime());
	}

	/**
	 * 주어진 날짜를 문자열로 변환한다.
	 *
	 * @param date 날짜
	 * @return yyyy-MM-dd HH:mm:ss 형식의 시간정보.
	 */
	public static String getDate(Date date) {
		// Delegates to the shared sdf00, so a null date yields null instead of an exception.
		return getDate(date, sdf00);
	}

	public static String getDate2(Date date) {
		// Produces an underscore-separated timestamp from sdf05, such as 2024_03_15_10_20_30, with
		// no spaces or colons.
		return getDate(date, sdf05);
	}

	/**
	 * Formats the current moment like getDate(Date), as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getMovieDateTime() {
		long curTime = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();

		return getDate(new Date(curTime));
	}

	/**
	 * 주어진 날짜를 주어진 포맷으로 변환한다.
	 *
	 * @param date 날짜
	 * @param       sdf
	 * @return 포맷된 시간, date가 null이면 null
	 */
	public static String getDate(Date date, SimpleDateFormat sdf) {
		// Only date is checked for null; sdf must be non-null.
		if (date == null)
			return null;
		return sdf.format(date);
	}

	/**
	 * 현재 시간을 가져온다.
	 *
	 * @return HH:mm:ss 형식의 시간정보.
	 */
	public static String getTime() {
		TimeZone tz = TimeZone.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(Calendar.getInstance(tz).getTime());
	}

	/**
	 * 현재 시간을 가져온다.
	 *
	 * @return HH:mm aa 형식의 시간정보.
	 */
	public static String getTimeAmPm() {
		TimeZone tz = TimeZone.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm aa");
		// The pattern pairs the 24-hour field with the marker, so 14:05 prints as 14:05 followed
		// by the PM marker in the default locale's text.
		return sdf.format(Calendar.getInstance(tz).getTime());
	}

	public static String getTimeStr() {
		TimeZone tz = TimeZone.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat("HH시mm분ss초");
		return sdf.format(Calendar.getInstance(tz).getTime());
	}

	/**
	 * 날짜 구분자에 따라 format 변경
	 *
	 * @param s
	 * @param separator
	 * @return s
	 */
	public static String dateFormatString(String s, String separator) {
		// Callers must pass a non-null string; an empty one comes back empty.
		if ("".equals(s)) {
			return "";
		} else {
			// Strings longer than six characters get separators after the year and month digits,
			// so "20240315" with "." becomes "2024.03.15". Five or six characters get one
			// separator, so "202403" becomes "2024-03". One to four characters come back
			// unchanged.
			if (s.length() > 6) {
				s = s.substring(0, 4) + separator + s.substring(4, 6) + separator + s.substring(6);
			} else if (s.length() > 4 && s.length() <= 6) {
				s = s.substring(0, 4) + separator + s.substring(4);
			} else if (s.length() > 0 && !(s.length() > 6)) {
			} else {
				s = "-";
			}
		}
		return s;
	}


	/**
	 * 문자열을 기준으로한 strDate와 strFormat로 Date를 구한다.
	 *
	 * @param strData   데이터 문자열.
	 * @param strFormat 포맷문자열.
	 * @return Date.
	 */
	public static Date stringToDate(String strData, String strFormat) {
		Date d = null;
		try {
			// When the text does not match, parse with a ParsePosition returns null rather than
			// throwing, so the result can be null. The catch only covers exceptions such as an
			// invalid pattern or null arguments, and in that case the current time is returned.
			d = new SimpleDateFormat(strFormat).parse(strData, new ParsePosition(0));
		} catch (Exception e) {
			d = new Date();
		}
		return d;
	}

	/**
	 * date형태의 문자열을 한글형태로 변경한다.
	 *
	 * @param strData 데이터 문자열.
	 * @return 포맷문자열.
	 */
	public static String dateFormat(String strData) {
		// The layout is chosen by length. Eight characters mean yyyyMMdd, ten assume separators at
		// positions 4 and 7 as in 2024-03-15, and longer strings are read as at least 14 plain
		// digits. Any other length returns an empty string. A Korean unit character follows each
		// part.
		StringBuffer sbFormatDate = new StringBuffer();
		if (strData.length() == 8) {
			sbFormatDate.append(strData.substring(0, 4));
			sbFormatDate.append("년 ");
			sbFormatDate.append(strData.substring(4, 6));
			sbFormatDate.append("월 ");
			sbFormatDate.append(strData.substring(6, 8));
			sbFormatDate.append("일");
		} else if (strData.length() == 10) {
			sbFormatDate.append(strData.substring(0, 4));
			sbFormatDate.append("년 ");
			sbFormatDate.append(strData.substring(5, 7));
			sbFormatDate.append("월 ");
			sbFormatDate.append(strData.substring(8, 10));
			sbFormatDate.append("일");
		} else if (strData.length() > 10) {
			sbFormatDate.append(strData.substring(0, 4));
			sbFormatDate.append("년 ");
			sbFormatDate.append(strData.substring(4, 6));
			sbFormatDate.append("월 ");
			sbFormatDate.append(strData.substring(6, 8));
			sbFormatDate.append("일");
			sbFormatDate.append(strData.substring(8, 10));
			sbFormatDate.append("시");
			sbFormatDate.append(strData.substring(10, 12));
			sbFormatDate.append("분");
			sbFormatDate.append(strData.substring(12, 14));
			sbFormatDate.append("초");
		}
		return sbFormatDate.toString();
	}

	/**
	 * yyyymmdd 형식의 문자열에 '/' 를 삽입한다.
	 *
	 * @param strJuminNo 날짜 문자열
	 * @return 형식변환시킨 String, 8자리 미만이면 빈 문자열
	 */
	public static String toDateFormat(String strJuminNo) {
		// Slashes are stripped first so the digits sit at fixed positions; "20240315" and
		// "2024/03/15" both give "2024/03/15".
		if (strJuminNo == null) return "";

		String strRtnDate = StringUtil.replace(strJuminNo, "/", "");
		if (strJuminNo.length() >= 8) {
			return strRtnDate.substring(0, 4) + "/" + strRtnDate.substring(4, 6) + "/" + strRtnDate.substring(6, 8);
		} else {
			return "";
		}
	}

	/**
	 * yyyymmddhh24miss 형식의 문자열을 yyyy/mm/dd hh:mi:ss 로 변환한다.
	 *
	 * @param strJuminNo 날짜 문자열
	 * @return 형식변환시킨 String, 14자리가 아니면 빈 문자열
	 */
	public static String toDateTimeFormat2(String strJuminNo) {
		// The length test uses the input before stripping, so only 14-character input is
		// formatted; "20240315102030" becomes "2024/03/15 10:20:30".
		if (strJuminNo == null) return "";

		String strRtnDate = StringUtil.replace(strJuminNo, "/", "");
		if (strJuminNo.length() == 14) {
			return strRtnDate.substring(0, 4) + "/" + strRtnDate.substring(4, 6) + "/" +
					strRtnDate.substring(6, 8) + " " + strRtnDate.substring(8, 10) + ":" +
					strRtnDate.substring(10, 12) + ":" + strRtnDate.substring(12, 14);
		} else {
			return "";
		}
	}


	/**
	 * yyyymmddhh24miss 형식의 문자열을 yyyy-mm-dd hh:mi:ss 로 변환한다.
	 *
	 * @param strJuminNo 날짜 문자열
	 * @return 형식변환시킨 String, 14자리가 아니면 빈 문자열
	 */
	public static String toDateTimeFormat1(String strJuminNo) {
		if (strJuminNo == null) return "";

		// Only dashes are removed; "20240315102030" becomes "2024-03-15 10:20:30", and input of
		// any length other than 14 returns "".
		String strRtnDate = StringUtil.replace(strJuminNo, "-", "");

		if (strJuminNo.length() == 14) {
			return strRtnDate.substring(0, 4) + "-" + strRtnDate.substring(4, 6) + "-" +
					strRtnDate.substring(6, 8) + " " + strRtnDate.substring(8, 10) + ":" +
					strRtnDate.substring(10, 12) + ":" + strRtnDate.substring(12, 14);
		} else {
			return "";
		}
	}


	/**
	 * 날짜 문자열을 yyyy-mm-dd HH:MM:SS 형식으로 변환한다.
	 * 14자리가 아니면 시간은 00:00:00 으로 채운다.
	 *
	 * @param strJuminNo 문자열
	 * @return 형식변환시킨 String
	 */
	public static String toDateTimeFormat(String strJuminNo) {

		if (strJuminNo == null) return "";
		// Without exactly 14 characters, the first eight digits left after removing dashes are
		// taken as the date and midnight is appended, so "2024-03-15" gives "2024-03-15 00:00:00".
		// Input shorter than eight digits throws StringIndexOutOfBoundsException.
		String strRtnDate = StringUtil.replace(strJuminNo, "-", "");
		if (strJuminNo.length() == 14) {
			return strRtnDate.substring(0, 4) + "-" + strRtnDate.substring(4, 6) + "-" +
					strRtnDate.substring(6, 8) + " " + strRtnDate.substring(8, 10) + ":" +
					strRtnDate.substring(10, 12) + ":" + strRtnDate.substring(12, 14);
		}

		return strRtnDate.substring(0, 4) + "-" + strRtnDate.substring(4, 6) + "-" +
				strRtnDate.substring(6, 8) + " 00:00:00";
	}

	/**
	 * 날짜 문자열에서 '-', ' ', ':', '.' 을 제거해 yyyymmddhh24miss 형식으로 만든다.
	 * 시간 정보가 없으면 000000 으로 채운다.
	 *
	 * @param strJuminNo 날짜 문자열
	 * @return 형식변환시킨 String
	 */
	public static String toStringYYYYMMddHHmmss(String strJuminNo) {
		if (strJuminNo == null) {
			return "";
		}
		String strRtnDate = StringUtil.replace(strJuminNo, "-", "");
		strRtnDate = StringUtil.replace(strRtnDate, " ", "");
		strRtnDate = StringUtil.replace(strRtnDate, ":", "");
		strRtnDate = StringUtil.replace(strRtnDate, ".", "");

		// More than ten digits are read as a full timestamp and anything past the fourteenth is
		// dropped, so "2024-03-15 10:20:30.0" gives "20240315102030". Shorter input keeps the date
		// and gets six zeros, so "2024.03.15" gives "20240315000000".
		if (strRtnDate.length() > 10) {
			return strRtnDate.substring(0, 4)
					+ strRtnDate.substring(4, 6)
					+ strRtnDate.substring(6, 8)
					+ strRtnDate.substring(8, 10)
					+ strRtnDate.substring(10, 12)
					+ strRtnDate.substring(12, 14);
		} else {
			return strRtnDate.substring(0, 4)
					+ strRtnDate.substring(4, 6)
					+ strRtnDate.substring(6, 8)
					+ "000000";
		}
	}


	public static String getDateString(String strJuminNo) {
		if (strJuminNo == null) return "";

		// Returns the text before the first space, so "2024-03-15 10:20" gives "2024-03-15"; input
		// without a space is returned as is.
		if (strJuminNo.indexOf(" ") == -1) {
			return strJuminNo;
		} else {
			String[] str = strJuminNo.split(" ");
			return str[0];
		}
	}

	/**
	 * 날짜 문자열(yyyymmddHHmmss, yyyymmdd, yyyymm)을 Date 로 변환한다.
	 *
	 * @param strJuminNo 날짜 문자열
	 * @return 변환된 Date, 6자리 미만이면 null
	 */
	public static Date toDateYYYYMMddHHmmss(String strJuminNo) {
		if (strJuminNo == null) {
			return null;
		}
		String strRtnDate = StringUtil.replace(strJuminNo, "-", "");
		strRtnDate = StringUtil.replace(strRtnDate, " ", "");
		strRtnDate = StringUtil.replace(strRtnDate, ":", "");
		strRtnDate = StringUtil.replace(strRtnDate, ".", "");

		int intLength = strRtnDate.length();

		// The month digits are reduced by one because Calendar months count from zero.
		if (intLength > 10) {
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			calendar.set(Integer.parseInt(strRtnDate.substring(0, 4)), Integer.parseInt(strRtnDate.substring(4, 6)) - 1, Integer.parseInt(strRtnDate.substring(6, 8)), Integer.parseInt(strRtnDate.substring(8, 10)), Integer.parseInt(strRtnDate.substring(10, 12)), Integer.parseInt(strRtnDate.substring(12, 14)));
			return calendar.getTime();
		} else {
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			// Six digits such as "202403" give the first day of that month; seven to ten digits
			// take year, month and day from the first eight.
			if (intLength < 6)
				return null;
			else if (intLength == 6)
				calendar.set(Integer.parseInt(strRtnDate.substring(0, 4)), Integer.parseInt(strRtnDate.substring(4, 6)) - 1, Integer.parseInt("01"), Integer.parseInt("00"), Integer.parseInt("00"), Integer.parseInt("00"));
			else
				calendar.set(Integer.parseInt(strRtnDate.substring(0, 4)), Integer.parseInt(strRtnDate.substring(4, 6)) - 1, Integer.parseInt(strRtnDate.substring(6, 8)), Integer.parseInt("01"), Integer.parseInt("00"), Integer.parseInt("00"));
			return calendar.getTime();
		}
	}

	/**
	 * 일자를 체크한다.
	 *
	 * @param strTemp 일자문자열
	 * @return 정상일자 여부
	 */
	public static boolean isDate(String strTemp) {
		// 일자 형식으로 스트링 변환
		String strDate = StringUtil.replace(StringUtil.replace(StringUtil.replace(String.valueOf(strTemp), "-", ""), "/", ""), ".", "");

		// 8자리가 아닌경우 false 리턴.
		if (strDate.length() != 8) return false;

		// 숫자가 아닌경우 false 리턴.
		if (TypeUtil.getIntegerValue(strDate, -1) == -1) {
			return false;
		}

		// This point is only reached with eight numeric characters, so each substring parses.
		// String.valueOf turns null into "null", which already failed the length test.
		int intYear = Integer.parseInt(strDate.substring(0, 4));
		int intMonth = Integer.parseInt(strDate.substring(4, 6));
		int intDay = Integer.parseInt(strDate.substring(6, 8));

		// Years before 1900 are rejected. For example, 20230229 fails the February check below
		// because 2023 is not a leap year, while 20240229 passes.
		if (intYear < 1900) return false;
		if (intDay < 1) return false;
		if (intMonth > 12 || intMonth < 1) return false;
		// 31일인 달 예외 처리
		if ((intMonth == 1 || intMonth == 3 || intMonth == 5 ||
				intMonth == 7 || intMonth == 8 || intMonth == 10 ||
				intMonth == 12) && intDay > 31)
			return false;
		// 30일인 달 예외 처리
		if ((intMonth == 4 || intMonth == 6 || intMonth == 9 || intMonth == 11) && intDay > 30) {
			return false;
		}

		// 2월 예외 처리
		if (intMonth == 2) {
			// 윤년이 아닌경우
			if (!isLeapYear(intYear)) {
				if (intDay > 28) {
					return false;
				}
				// 윤년인경우
			} else {
				if (intDay > 29) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds yyyyMMddHHmmss by hand. The month gets +1 because Calendar months start at zero, and
	 * each field is prefixed with "0" and passed to StringUtil.right with length 2, so a single
	 * digit such as 5 ends up as 05.
	 */
	public static String dateToDateTime(java.util.Date date) {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTime(date);
		StringBuffer buffer = new StringBuffer();
		buffer.append(String.valueOf(calendar.get(Calendar.YEAR)));
		buffer.append(StringUtil.right("0" + (calendar.get(Calendar.MONTH) + 1), 2));
		buffer.append(StringUtil.right("0" + calendar.get(Calendar.DAY_OF_MONTH), 2));
		buffer.append(StringUtil.right("0" + calendar.get(Calendar.HOUR_OF_DAY), 2));
		buffer.append(StringUtil.right("0" + calendar.get(Calendar.MINUTE), 2));
		buffer.append(StringUtil.right("0" + calendar.get(Calendar.SECOND), 2));
		return buffer.toString();
	}


	public static java.util.Date dateTimeToDate(String strDate) {
		// Only a 14-character string is parsed; any other length, or content that makes parseInt
		// throw, returns null.
		if (strDate.length() == 14) {
			try {
				Calendar cal = Calendar.getInstance(Locale.getDefault());
				cal.set(Integer.parseInt(strDate.substring(0, 4)), Integer.parseInt(strDate.substring(4, 6)) - 1, Integer.parseInt(strDate.substring(6, 8)), Integer.parseInt(strDate.substring(8, 10)), Integer.parseInt(strDate.substring(10, 12)), Integer.parseInt(strDate.substring(12, 14)));
				java.util.Date date = cal.getTime();
				return date;
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	public static java.util.Date dateTimeToDate2(String strDate) {
		try {
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			// Sets only year, month and day, so the current time of day is kept. Strings shorter
			// than eight characters, or with non-digits in the first eight, return null through
			// the catch.
			cal.set(Integer.parseInt(strDate.substring(0, 4)), Integer.parseInt(strDate.substring(4, 6)) - 1, Integer.parseInt(strDate.substring(6, 8)));
			java.util.Date date = cal.getTime();
			return date;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 두일자 사이의 일자를 산출한다.
	 *
	 * @param d1 기준일
	 * @param d2 적용일
	 * @return 기간
	 */
	public static int dateDiff(Date d1, Date d2) {

		// The order of d1 and d2 does not matter. The difference is floored to whole 86,400,000 ms
		// days, so 36 hours apart gives 1 and 23 hours gives 0.
		long l1 = Math.min(d1.getTime(), d2.getTime());
		return (int) (Math.abs(Math.max(d1.getTime(), d2.getTime()) - l1) / (1000 * 86400));
	}

	/**
	 * 두일자 사이의 초를 산출한다.
	 *
	 * @param d1 기준일
	 * @param d2 적용일
	 * @return 기간
	 */
	public static int secondDiff(Date d1, Date d2) {
		long l1 = Math.min(d1.getTime(), d2.getTime());
		// Truncates to whole seconds, so 2,999 ms gives 2.
		return (int) (Math.abs(Math.max(d1.getTime(), d2.getTime()) - l1) / (1000));
	}

	/**
	 * 두 시각(밀리초) 사이의 일수를 산출한다.
	 *
	 * @param lgBgenDt Long Date 타입
	 * @return 기간
	 */
	public static long getDateDiff(long lgBgenDt, long lgAppDt) {
		// Floors the absolute difference to whole days; getTimeDiff below does the same in whole
		// hours, so 90 minutes gives 1.
		return Math.abs(lgBgenDt - lgAppDt) / 1000 / (60 * 60 * 24);
	}

	/**
	 * 두 시각(밀리초) 사이의 시간 수를 산출한다.
	 *
	 * @param lgBgenDt Long Date 타입
	 * @return 기간
	 */
	public static long getTimeDiff(long lgBgenDt, long lgAppDt) {
		return Math.abs(lgBgenDt - lgAppDt) / 1000 / (60 * 60);
	}


	/**
	 * 두 시각(밀리초) 사이의 초를 산출한다.
	 *
	 * @param lgBgenDt Long Date 타입
	 * @return 기간
	 */
	public static int getSecondDiff(long lgBgenDt, long lgAppDt) {
		long l1 = Math.min(lgBgenDt, lgAppDt);
		// Same calculation as secondDiff, but on raw epoch milliseconds.
		return (int) (Math.abs(Math.max(lgBgenDt, lgAppDt) - l1) / (1000));
	}

	/**
	 * 일을 더한다.
	 *
	 * @param date 전일
	 * @param day  더하고자 하는 일수
	 * @return 날짜 Millisecond
	 */
	public static long addDay(Date date, int day) {
		// The 1000L literal makes the product long. The result is epoch milliseconds, not a Date,
		// and a negative day moves back in time.
		return date.getTime() + ((day * 1000L) * 60 * 60 * 24);
	}

	public static long addHour(Date date, int hour) {
		return date.getTime() + ((hour * 1000L) * 60 * 60);
	}

	public static long addMinute(Date date, int min) {
		return date.getTime() + ((min * 1000) * 60);

	}

	public static long addSecond(Date date, int second) {
		return date.getTime() + (second * 1000);
	}

	/**
	 * 윤년 여부를 체크한다.
	 *
	 * @param strYear 년도 또는 일자 문자열
	 * @return 윤년여부
	 */
	public static boolean isLeapYear(String strYear) {
		if (strYear == null) return false;
		strYear = StringUtil.replace(StringUtil.replace(StringUtil.replace(String.valueOf(strYear), "-", ""), "/", ""), ".", "");

		if (TypeUtil.getIntegerValue(strYear, -1) == -1) {
			return false;
		}
		// Separators are stripped and the first four digits are taken as the year, so "2024-03-15"
		// and "2024" both test 2024. Text that fails the TypeUtil check returns false.
		return isLeapYear(Integer.parseInt(strYear.length() > 4 ? strYear.substring(0, 4) : strYear));
	}

	/**
	 * 윤년 여부 체크
	 *
	 * @param leapYear 년도
	 * @return 윤년여부
	 */
	public static boolean isLeapYear(int leapYear) {
		// Applies the Gregorian rule, where a century year must also divide by 400: 1900 is not a
		// leap year, 2000 is, 2024 is and 2023 is not.
		if ((leapYear % 100) == 0) {
			if ((leapYear % 400) == 0) return true;
			return false;
		} else if ((leapYear % 4) == 0) {
			return true;
		}
		return false;
	}

	public static String getElapsed(long startTime, long endTime) {
		double elapsedTimeSec = (double) 0 - (double) System.currentTimeMillis();
		elapsedTimeSec /= 1000;

		if (elapsedTimeSec > 60) {
			int elapsedTimeMin = (int) elapsedTimeSec / 60;
			if (elapsedTimeMin > 60) {
				int elapsedTimeHour = elapsedTimeMin / 60;
			}
		}


		return "dd:hh:mm:ss:mi";

	}


	/**
	 * 현재의 시간을 리턴 (년월일시분초)
	 *
	 * @return String
	 */
	public static String currentDateTimeSecString() {
		Calendar cal = Calendar.getInstance();
		// Uses the shared sdf04, giving 14 digits down to seconds.
		return getDate(cal.getTime(), sdf04);
	}

	/**
	 * 현재시간을 리턴함
	 */
	public static String getCurrentDateTime() {
		Calendar currentCal = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Gives twelve digits down to minutes. currentDateTimeString returns the same layout, and
		// getCurrentDateTimeAll adds seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		java.util.Date date = currentCal.getTime();
		String retVal = sdf.format(date);

		return retVal;
	}

	/**
	 * 현재시간을 리턴함
	 */
	public static String getCurrentDateTimeAll() {
		Calendar currentCal = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		java.util.Date date = currentCal.getTime();
		String retVal = sdf.format(date);

		return retVal;
	}

	public static String currentDateTimeString() {
		Calendar cal = Calendar.getInstance();

		return convertDateToString(cal.getTime(), "yyyyMMddHHmm");
	}

	public static String convertDateToString(Date date, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date);

	}


	public static String getSimpleDateString(String str) {
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
		// failing; month 13 becomes January of the next year. Only unparseable text reaches the
		// catch and returns "".
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			Date date = transFormat.parse(str);
			SimpleDateFormat resultFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			return resultFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getSimpleTimetring(String str) {
		// Reads six time digits, so "102030" becomes "10:20:30".
		SimpleDateFormat transFormat = new SimpleDateFormat("HHmmss");
		try {
			Date date = transFormat.parse(str);
			SimpleDateFormat resultFormat = new SimpleDateFormat("HH:mm:ss");
			return resultFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getDirectoryTimeFormat(String str) {
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmm");
		try {
			Date date = transFormat.parse(str);
			// Turns a 12-digit timestamp into path-like segments, so "202403151020" becomes
			// "2024/03/15/10/20".
			SimpleDateFormat resultFormat = new SimpleDateFormat("yyyy/MM/dd/HH/mm");
			return resultFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * General form of the converters above: parses str with fpattern, reformats it with topattern,
	 * and returns "" on a ParseException.
	 */
	public static String converDateString(String str, String fpattern, String topattern) {
		SimpleDateFormat transFormat = new SimpleDateFormat(fpattern);
		try {
			Date date = transFormat.parse(str);
			SimpleDateFormat resultFormat = new SimpleDateFormat(topattern);
			return resultFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Formats an epoch millisecond value with any pattern in the default zone.
	 */
	public static String mills2StrDate(long mills, String toPattern) {
		Date date = new Date(mills);
		SimpleDateFormat dateformat = new SimpleDateFormat(toPattern);
		return dateformat.format(date);
	}

	public static String mills2StrTime(long mills, String toPattern) {
		Date date = new Date(mills);
		SimpleDateFormat dateformat = new SimpleDateFormat(toPattern);
		String ret = dateformat.format(date);
		if (ret != null) {
			// When the output contains a space, only the second space-separated token is kept, so
			// the pattern "yyyy-MM-dd HH:mm" yields just the HH:mm part. Output without a space is
			// returned whole.
			String[] arr = ret.split(" ");
			if (arr != null && arr.length > 1) {
				ret = arr[1];
			}
		}
		return ret;
	}

	public static String getAPMTime(Context context, long milliSeconds) {
		Date timeDate = new Date(milliSeconds);
		Calendar timeCal = Calendar.getInstance(Locale.getDefault());
		timeCal.setTime(timeDate);

		// Calendar.AM_PM is 0 for AM and 1 for PM, so it indexes this two-element array directly.
		String[] sAPMType = new String[]{
				AppUtils.getLocalizedString(context, R.string.text_am),
				AppUtils.getLocalizedString(context, R.string.text_pm)
		};

		// Calendar.HOUR is the 12-hour field, ranging from 0 to 11. Only the minute gets a "0"
		// prefix before StringUtil.right.
		return sAPMType[timeCal.get(Calendar.AM_PM)] + " " + StringUtil.right(timeCal.get(Calendar.HOUR), 2) + ":" + StringUtil.right("0" + timeCal.get(Calendar.MINUTE), 2);
	}

	public static String getDayOfWeek(Context context, long milliSeconds) {
		Date timeDate = new Date(milliSeconds);
		Calendar timeCal = Calendar.getInstance(Locale.getDefault());
		timeCal.setTime(timeDate);

		String text = "";
		// Each Calendar day constant maps to its own string resource, fetched through
		// AppUtils.getLocalizedString rather than from saWeekNames.
		switch (timeCal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				text = AppUtils.getLocalizedString(context, R.string.text_monday);
				break;
			case Calendar.TUESDAY:
				text = AppUtils.getLocalizedString(context, R.string.text_tuesday);
				break;
			case Calendar.WEDNESDAY:
				text = AppUtils.getLocalizedString(context, R.string.text_wednesday);
				break;
			case Calendar.THURSDAY:
				text = AppUtils.getLocalizedString(context, R.string.text_thursday);
				break;
			case Calendar.FRIDAY:
				text = AppUtils.getLocalizedString(context, R.string.text_friday);
				break;
			case Calendar.SATURDAY:
				text = AppUtils.getLocalizedString(context, R.string.text_saturday);
				break;
			case Calendar.SUNDAY:
				text = AppUtils.getLocalizedString(context, R.string.text_sunday);
				break;
		}

		return text;
	}

}
