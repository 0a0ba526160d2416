/*
 * Static helpers for lenient conversion of loosely typed values, each falling back to a
 * caller-supplied default. They also truncate text, group digits with commas, find or strip a
 * URL's hostname, and convert between Y/N flags and booleans. None keep state.
 */
package com.zalravo.blackbox.common;

import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UaTools {

	/**
	 * Only blankness is checked after trimming, so " a" returns ' ', not 'a'.
	 */
	public static char getChar(String value, char defaultVal) {

		if(value != null && value.trim().length() != 0) {
			return value.charAt(0);
		}
		
		return defaultVal;
	}

	public static int getValue(String value, int defaultVal) {
		try {
			if(value != null && value.trim().length() != 0) {
				// The value is parsed untrimmed, so " 5" fails and returns the default, as does
				// anything outside int range.
				return Integer.parseInt(value);
			}
		} catch (Exception e) {}

		return defaultVal;
	}

	/**
	 * The argument is turned into text with String.valueOf, so Integer 7 parses, but Double 1.0
	 * gives "1.0" and falls back to the default.
	 */
	public static int getValue(Object value, int defaultVal) {
		String sValue = null;

		if (value == null) {
			return defaultVal;
		} else {
			sValue = String.valueOf(value);
		}

		try {
			if (sValue != null && sValue.trim().length() != 0) {
				return Integer.parseInt(sValue);
			}
		} catch (Exception e) {}

		return defaultVal;
	}

	public static long getValue(String value, long defaultVal) {
		try {
			if(value != null && value.trim().length() != 0) {
				return Long.parseLong(value);
			}
		} catch (Exception e) {}

		return defaultVal;
	}

	public static long getValue(Object value, long defaultVal) {
		String sValue = null;

		if (value == null) {
			return defaultVal;
		} else {
			sValue = String.valueOf(value);
		}

		try {
			if(sValue != null && sValue.trim().length() != 0) {
				return Long.parseLong(sValue);
			}
		} catch (Exception e) {}

		return defaultVal;
	}

	/**
	 * "null" in any letter case counts as missing; other values come back untrimmed.
	 */
	public static String getString(String value, String defaultVal) {
		if(value == null || value.trim().length() == 0) {
			return defaultVal;
		} else if("null".equals(value.toLowerCase())){
			return defaultVal;
		}
		return value;
	}

	public static String getString(Object value, String defaultVal) {
		// String.valueOf turns a null argument into "null", which the check below maps to
		// defaultVal.
		String sValue = String.valueOf(value);

		if (sValue == null || sValue.trim().length() == 0) {
			return defaultVal;
		} else if ("null".equals(sValue.toLowerCase())) {
			return defaultVal;
		}

		return sValue;
	}

	public static String getString(String value, String defaultVal, int maxLength) {
		return getString(value, defaultVal, maxLength, false);
	}

	public static String getString(String value, String defaultVal, int maxLength, boolean addDelimiter) {
		if(value == null || value.trim().length() == 0) {
			return defaultVal;
		}

		if(value.length() > maxLength) {
			// Cuts by char count and adds " ..." only when truncating: "abcdef" with maxLength 3
			// and the delimiter gives "abc ...".
			value = value.substring(0, maxLength) + (addDelimiter ? " ..." : "");
		}

		return value;
	}

	public static String getStringEx(String value, String defaultVal, int maxLength, boolean addDelimiter) {
		if(value == null || value.trim().length() == 0) {
			return defaultVal;
		}

		int length = 0;
		int pos = -1;

		// characters above 0x00ff are counted as 2 each, all others as 1
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);

			if (c > 0x00ff) {
				length += 2;
			} else {
				length += 1;
			}

			// With maxLength 4, "가나다" reaches 2 at i=0 and 4 at i=1, so pos=1 and the result is
			// "가".
			if (length >= maxLength) {
				pos = i;
				break;
			}
		}

		if(pos != -1) {
			// The char that reaches maxLength is left out. If the limit is never reached, the text
			// stays whole, yet the delimiter is still appended.
			value = value.substring(0, pos);
		}

		return value + (addDelimiter ? " ..." : "");
	}

	public static boolean getBoolean(String value, boolean defaultValue) {
		try {
			if (value != null && value.trim().length() != 0) {
				// Boolean.parseBoolean returns true only for "true" in any letter case, so "yes"
				// gives false rather than the default.
				return Boolean.parseBoolean(value);
			}
		} catch (Exception e) {}

		return defaultValue;
	}

	public static boolean getBoolean(Object value, boolean defaultValue) {
		try {
			if (value != null) {
				String tmp = String.valueOf(value);
				return getBoolean(tmp, defaultValue);
			}
		} catch (Exception e) {}

		return defaultValue;
	}

	public static ArrayList<Integer> getIntArray(String arrayString) {

		ArrayList<Integer> items = new ArrayList<Integer>();
		if(arrayString == null || arrayString.trim().length() == 0) {
			return items;
		}

		String[] tokens = arrayString.split(",");
		try {
			for(int i=0; i<tokens.length; i++) {
				// Parsing stops at the first bad token and keeps what came before: "1,2,x,4" gives
				// [1,2]. A blank input gives an empty list, never null.
				items.add(new Integer(Integer.parseInt(tokens[i])));
			}
		} catch(Exception e) {
			return items;
		}

		return items;

	}

	public static String addComma(String itemString) {

		StringBuffer sb = new StringBuffer(itemString);
		sb.reverse();
		StringBuffer resultSb = new StringBuffer();
		for(int i=0; i<sb.length(); i++) {
			resultSb.append(sb.charAt(i));
			// The string is reversed and a comma goes after every third char except the last.
			// "1234567" becomes "765,432,1" and, reversed back, "1,234,567".
			if((i + 1) % 3 == 0 && (i != sb.length() - 1)) {
				resultSb.append(',');
			}
		}
		resultSb.reverse();

		return resultSb.toString();

	}

	public static String addComma(long price) {

		String priceString = "";
		// The pattern groups digits in threes using the default locale's grouping separator, e.g.
		// 1234567 becomes "1,234,567".
		DecimalFormat df = new DecimalFormat("###,###");
		priceString = df.format(price);

		return priceString;

	}

	public static String trimURLHostname(String url) {

		final String UL = "\\.";
		final String Alnum = "[a-z0-9]";
		final String Alpha = "[a-z]";
		final String Atom = Alnum + "[-a-z0-9]*" + Alnum;
		final String DomLabel = "(?i:" + Alnum + "|" + Atom + ")";
		final String TLD = "(?i:(" + Alpha + "{2,4})\\b)";
		final String DomPat = "(?:" + DomLabel + UL + ")+";
		final String RE = "(?x:\\b((?:http)://[-\\w]+(\\.\\w[-\\w]*)*\\.|" + DomPat + ")" + TLD + "(?::\\d+)?)";

		Pattern p = Pattern.compile(RE);
		Matcher m = p.matcher(url);

		if (m.find()) {
			return url.replaceAll(RE, "");
		}

		return url;
	}

	public static String getURLHostname(String url) {
		final String UL = "\\.";
		final String Alnum = "[a-z0-9]";
		final String Alpha = "[a-z]";
		final String Atom = Alnum + "[-a-z0-9]*" + Alnum;
		final String DomLabel = "(?i:" + Alnum + "|" + Atom + ")";
		final String TLD = "(?i:(" + Alpha + "{2,4})\\b)";
		final String DomPat = "(?:" + DomLabel + UL + ")+";
		final String RE = "(?x:\\b((?:http)://[-\\w]+(\\.\\w[-\\w]*)*\\.|" + DomPat + ")" + TLD + "(?::\\d+)?)";

		Pattern p = Pattern.compile(RE);
		Matcher m = p.matcher(url);

		if (m.find()) {
			return url.substring(m.start(), m.end());
		}

		return url;
	}

	public static boolean isZero(String id) {
		try {
			// Null, empty, "0" and "00" give true; non-numeric text such as "abc" gives false.
			if (id == null || id.length() == 0 || Integer.parseInt(id) == 0) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	public static String getPriceString(long originalPrice, long salePrice) {

		long price = originalPrice;
		// The sale price applies only when it lies strictly between 0 and the original price:
		// (1000, 800) gives 800, but (1000, 0) and (1000, 1200) give 1000.
		if(0 < salePrice && salePrice < originalPrice) {
			price = salePrice;
		}

		DecimalFormat df = new DecimalFormat("###,###");
		return df.format(price);

	}

	public static String arrayToString(final String[] strings) {
		StringBuffer buf = new StringBuffer();
		for (String item : strings) {
			if (buf.length() > 0) {
				buf.append(",");
			}

			buf.append(item);
		}

		return buf.toString();
	}

	/**
	 * Only null or exactly empty counts; whitespace such as " " does not.
	 */
	public static boolean isNull(String value) {
		return (value == null || "".equals(value)) ? true : false;
	}

	public static boolean isValidateKeyword(String keyword) {
		if (isNull(keyword)) {
			return true;
		}

		// Null or empty counts as valid. Otherwise each char must be whitespace, an ASCII letter
		// or digit, a Hangul jamo, or a syllable in 가–힝, so "abc!" fails.
		return keyword.matches("[\\s|0-9|a-z|A-Z|ㄱ-ㅎ|ㅏ-ㅣ|가-힝]*");
	}

	public static boolean isYn2Bool(String value) {

		if(value == null) { return false; }

		// Only "y" in either case gives true; null and everything else give false.
		if("y".equals(value.toLowerCase())) {
			return true;

		} else {
			return false;
		}
	}

	public static boolean isYn2Bool(String value, boolean defaultValue) {

		if(value == null) { return defaultValue; }

		// "y" gives true and "n" gives false in either case; any other value or null yields
		// defaultValue.
		if("y".equals(value.toLowerCase())) {
			return true;

		} else if("n".equals(value.toLowerCase())) {

			return false;
		} else {
			return defaultValue;
		}
	}

	public static String reverseYn(String value) {
		// value must be non-null. "n" or "N" gives "Y", and every other value gives "N".
		if("n".equals(value.toLowerCase())) {
			return "Y";
		}

		return "N";
	}

	public static String getProfileValue(EditText et) {
		String value = "";

		// An empty field falls back to the hint text, so the hint stands in as the value.
		if (UaTools.isNull(et.getText().toString())) {
			value = et.getHint().toString();
		} else {
			value = et.getText().toString();
		}

		return value;
	}

	public static String boolean2Yn(boolean value)
	{
		if(value) return "Y";
		else return "N";
	}

	public static long getPrice(long originalPrice, long salePrice) {
		long price = originalPrice;

		// Same rule as getPriceString, returned as a number instead of formatted text.
		if(0 < salePrice && salePrice < originalPrice)
			price = salePrice;

		return price;
	}
}
