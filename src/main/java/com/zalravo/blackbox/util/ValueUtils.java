/*
 * Offers conversions that tolerate null, from objects and strings to grouped counts, ints, longs
 * and booleans; each falls back to a caller default instead of throwing.
 */
package com.zalravo.blackbox.util;

import java.text.DecimalFormat;

public class ValueUtils {
    public ValueUtils() {
    }

    /**
     * A new DecimalFormat is built on each call and groups by thousands, e.g. 1234567 gives
     * "1,234,567" in an English locale.
     */
    public static String formatCount(long count) {
        return (new DecimalFormat("###,###")).format(count);
    }

    /**
     * String.valueOf(null) yields "null", so a null object, the text "null" in any case, and blank
     * strings all give def.
     */
    public static String valueOrDefault(Object obj, String def) {
        String str = String.valueOf(obj);
        if(str != null && str.trim().length() != 0) {
            return "null".equals(str.toLowerCase())?def:str;
        } else {
            return def;
        }
    }

    public static String stringOrDefault(String str, String def) {
        if(str != null && str.trim().length() != 0) {
            return "null".equals(str.toLowerCase())?def:str;
        } else {
            return def;
        }
    }

    /**
     * Parses the untrimmed text, so " 5", "5.0" or an out-of-range number all give def.
     */
    public static int toInt(Object obj, int def) {
        if(obj == null) {
            return def;
        } else {
            String str = String.valueOf(obj);

            try {
                return str != null && str.trim().length() != 0?Integer.parseInt(str):def;
            } catch (Exception e) {
                return def;
            }
        }
    }

    public static int parseInt(String str, int def) {
        try {
            return str != null && str.trim().length() != 0?Integer.parseInt(str):def;
        } catch (Exception e) {
            return def;
        }
    }

    public static long toLong(Object obj, long def) {
        if(obj == null) {
            return def;
        } else {
            String str = String.valueOf(obj);

            try {
                return str != null && str.trim().length() != 0?Long.parseLong(str):def;
            } catch (Exception e) {
                return def;
            }
        }
    }

    public static long parseLong(String str, long def) {
        try {
            return str != null && str.trim().length() != 0?Long.parseLong(str):def;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Whitespace-only text is not empty here, unlike the blank checks in the other methods.
     */
    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * Accepts only "y" or "n" in any case; anything else, including "yes" or "true", gives def.
     */
    public static boolean parseBoolean(String str, boolean def) {
        if(str == null) {
            return def;
        } else if("y".equals(str.toLowerCase())) {
            return true;
        } else {
            return "n".equals(str.toLowerCase())?false:def;
        }
    }
}
