/*
 * Converts between strings, loosely typed objects, primitives and big-endian byte arrays. The
 * plain string parsers delegate to the wrapper classes and throw on bad input. The get*Value
 * helpers catch parse failures and return a default instead. The int and long encoders write the
 * most significant byte first, and toInt and toLong read that same order back, so a value written
 * at an offset is recovered by reading at that offset.
 */
package com.zalravo.blackbox.util;

public final class TypeUtil {

	public static final Boolean toBoolean(String str){
		return Boolean.valueOf(str);
	}

	public static final boolean toboolean(String str){
		return Boolean.valueOf(str);
	}

	public static final byte tobyte(String str){
		// byte 1byte형태, Byte 1byte덩어리!
		return Byte.parseByte(str);
	}

	/**
	 * Each shift moves one byte into the low eight bits, which the cast keeps; 0x01020304 becomes
	 * {0x01, 0x02, 0x03, 0x04}.
	 */
	public static byte[] toByteArray (int i) {
		byte[] buffer = new byte[4];
		buffer[0] = (byte) (i >>> 24);
		buffer[1] = (byte) (i >>> 16);
		buffer[2] = (byte) (i >>> 8);
		buffer[3] = (byte) (i >>> 0);
		return buffer;
	}

	/**
	 * int를 byte[]형태로 변환한다.
	 * @param i
	 * @param buffer
	 */
	public static void toByteArray(int i, byte[] buffer) {
		toByteArray(i, buffer, 0);
	}

	/**
	 * int를 byte[]형태로 변환한다.
	 * @param i
	 * @param buffer
	 * @param offset
	 */
	public static void toByteArray(int i, byte[] buffer, int offset) {
		// Needs buffer.length >= offset + 4, or an ArrayIndexOutOfBoundsException is thrown after
		// the earlier bytes may already be written.
		buffer[0 + offset] = (byte) (i >>> 24);
		buffer[1 + offset] = (byte) (i >>> 16);
		buffer[2 + offset] = (byte) (i >>> 8);
		buffer[3 + offset] = (byte) (i >>> 0);
	}

	/**
	 * long를 byte[]로 변환하여 buffer에 전달한다.
	 * @param l
	 * @param buffer
	 */
	public static void toByteArray(long l, byte[] buffer) {
		toByteArray(l, buffer, 0);
	}

	/**
	 * long를 byte[]로 변환하여 buffer에 전달한다.
	 * @param l
	 * @param buffer
	 * @param offset
	 */
	public static void toByteArray(long l, byte[] buffer, int offset) {
		// Uses the same big-endian layout over eight bytes, so it needs buffer.length >= offset +
		// 8.
		buffer[0 + offset] = (byte) (l >>> 56);
		buffer[1 + offset] = (byte) (l >>> 48);
		buffer[2 + offset] = (byte) (l >>> 40);
		buffer[3 + offset] = (byte) (l >>> 32);
		buffer[4 + offset] = (byte) (l >>> 24);
		buffer[5 + offset] = (byte) (l >>> 16);
		buffer[6 + offset] = (byte) (l >>> 8);
		buffer[7 + offset] = (byte) (l >>> 0);
	}

	/**
	 * long를 byte[]로 변환하여 반환한다.
	 * @param l
	 * @return
	 */
	public static byte[] toByteArray (long l) {
		byte[] buffer = new byte[8];
		buffer[0] = (byte) (l >>> 56);
		buffer[1] = (byte) (l >>> 48);
		buffer[2] = (byte) (l >>> 40);
		buffer[3] = (byte) (l >>> 32);
		buffer[4] = (byte) (l >>> 24);
		buffer[5] = (byte) (l >>> 16);
		buffer[6] = (byte) (l >>> 8);
		buffer[7] = (byte) (l >>> 0);
		return buffer;
	}

	/**
	 * 바이트에서 int로 타입 변경한다.
	 * @param buffer
	 * @param offset
	 * @return
	 */
	public static int toInt(byte[] buffer, int offset){
		// Masking with 0xff undoes sign extension, so byte -1 contributes 0xFF and not 0xFFFFFFFF;
		// {0xFF, 0xFF, 0xFF, 0xFE} decodes to -2 through int wraparound.
		return
				(((buffer[0 + offset]) & 0xff) << 24) +
				(((buffer[1 + offset]) & 0xff) << 16) +
				(((buffer[2 + offset]) & 0xff) << 8) +
				(((buffer[3 + offset]) & 0xff) << 0);
	}

	/**
	 * 바이트에서 int로 타입 변경한다.
	 * @param buffer
	 * @return
	 */
	public static int toInt(byte[] buffer){
		return toInt(buffer, 0);
	}

	/**
	 * 바이트에서 long으로 타입을 변경한다.
	 * @param buffer
	 * @param offset
	 * @return
	 */
	public static long toLong(byte[] buffer, int offset) {
		// 0xffL widens each byte to long before the shift; an int shifted by 56 would wrap,
		// because int shifts use only the low five bits of the count.
		return
				(((buffer[0 + offset]) & 0xffL) << 56) +
				(((buffer[1 + offset]) & 0xffL) << 48) +
				(((buffer[2 + offset]) & 0xffL) << 40) +
				(((buffer[3 + offset]) & 0xffL) << 32) +
				(((buffer[4 + offset]) & 0xffL) << 24) +
				(((buffer[5 + offset]) & 0xffL) << 16) +
				(((buffer[6 + offset]) & 0xffL) << 8) +
				(((buffer[7 + offset]) & 0xffL) << 0);
	}

	/**
	 * 바이트에서 long으로 타입을 변경한다.
	 * @param buffer
	 * @return
	 */
	public static long toLong(byte[] buffer){
		return toLong(buffer, 0);
	}

	public static final Byte toByte(String str){
		return new Byte(str);
	}

	public static final char tochar(String str){
		// Returns only the first char; an empty string throws ArrayIndexOutOfBoundsException and
		// null throws NullPointerException.
		return str.toCharArray()[0];
	}

	public static final Character toCharacter(String str){
		return new Character(str.toCharArray()[0]);
	}

	public static final double todouble(String str){
		// double, Double => 모두 8byte 정밀도에 부동소수!!
		return Double.valueOf(str);
	}

	public static final Double toDouble(String str){
		return Double.valueOf(str);
	}

	public static final float tofloat(String str){
		return Float.valueOf(str);
	}

	public static final Float toFloat(String str){
		return new Float(str);
	}

	public static final int toint(String str){
		return Integer.parseInt(str);
	}

	public static final Integer toInteger(String str){
		return new Integer(str);
	}

	public static final long tolong(String str){
		return Long.parseLong(str);
	}

	public static final Long toLong(String str){
		return new Long(str);
	}

	public static final Short toShort(String str){
		return new Short(str);
	}

	public static final short toshort(String str){
		return Short.parseShort(str);
	}

	/**
	 * Object형태로 넘어온 것을 Boolean형태로 반환하기 위한 유틸성 모듈
	 * @param src
	 * @param defaultValue
	 * @return
	 */
	public static boolean getBooleanValue(Object src, boolean defaultValue){
		// Only null takes this early default; any other object is judged by its string form.
		if(src == null){
			return defaultValue;
		}
		
		String srcStr = String.valueOf(src);
		
		// The comparison ignores case, so "YES" and "On" are true, but nothing is trimmed, so "
		// true" falls through to the default.
		if("true".equalsIgnoreCase(srcStr) || "on".equalsIgnoreCase(srcStr) || "1".equalsIgnoreCase(srcStr) || "yes".equalsIgnoreCase(srcStr)
				|| "t".equalsIgnoreCase(srcStr) || "y".equalsIgnoreCase(srcStr)){
			return true;
		} else if("false".equalsIgnoreCase(srcStr) || "off".equalsIgnoreCase(srcStr) || "0".equalsIgnoreCase(srcStr) || "no".equalsIgnoreCase(srcStr)
				|| "n".equalsIgnoreCase(srcStr) || "f".equalsIgnoreCase(srcStr)){
			return false;
		}
		
		// Any other text, such as "2" or "maybe", returns defaultValue.
		return defaultValue;
	}
	
	public static boolean getBooleanValue(Object src){
		return getBooleanValue(src, false);
	}
	
	public static int getIntegerValue(Object src, int defaultVal){
		try {
			// String.valueOf turns null into the text "null", which fails to parse and yields
			// defaultVal, as do "1.5" and numbers beyond int range.
			return Integer.parseInt(String.valueOf(src));
		} catch(Exception e){
			return defaultVal;
		}
	}
	
	public static int getIntegerValue(Object src){
		// Integer.MIN_VALUE marks failure, so callers cannot tell it apart from an input that
		// really parses to that value.
		return getIntegerValue(src, Integer.MIN_VALUE);
	}

	public static long getLongValue(Object src, long defaultVal){
		try {
			return Long.parseLong(String.valueOf(src));
		} catch(Exception e){
			return defaultVal;
		}
	}
	
	public static long getLongValue(Object src){
		return getLongValue(src, Long.MIN_VALUE);
	}

	public static double getDoubleValue(Object src){
		// Double.MIN_VALUE is the smallest positive double, about 4.9e-324, so a failed parse
		// returns a tiny positive number and not a negative one.
		return getDoubleValue(src, Double.MIN_VALUE);
	}
	
	public static double getDoubleValue(Object src, double defaultVal){
		try {
			return Double.parseDouble(String.valueOf(src));
		} catch(Exception e){
			return defaultVal;
		}
	}
	
	public static float getFloatValue(Object src){
		return getFloatValue(src, Float.MIN_VALUE);
	}
	
	public static float getFloatValue(Object src, float defaultVal){
		try {
			return Float.parseFloat(String.valueOf(src));
		} catch(Exception e){
			return defaultVal;
		}
	}
	
	public static String getStringValue(Object src, String defaultVal){
		// Only null maps to defaultVal; any other object returns its toString text.
		if(src == null){
			return defaultVal;
		} else {
			return String.valueOf(src);
		}
	}

	public static String getStringValue(Object src){
		return getStringValue(src, "");
	}

	public static String getStringValue(int src){
		// The String built from src is never null, so this always returns the decimal digits of
		// src.
		return getStringValue(String.valueOf(src), "");
	}
	
	/**
	 * Prints one empty line and does nothing else.
	 */
	public static void main(String[] args){
		System.out.println();
	}
}
