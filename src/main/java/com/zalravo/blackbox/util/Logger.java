/*
 * Per-class wrapper over android.util.Log that filters by one static threshold and applies
 * String.format to messages. Each method logs only when logLevel is at most its Log priority and
 * otherwise returns -1. When it does log, it returns the Log call's result.
 */
package com.zalravo.blackbox.util;

import android.util.Log;

public class Logger {
    /**
     * Shared by every Logger. Log priorities run from VERBOSE 2 to ERROR 6, so the default 15
     * suppresses every method; lowering it to 5 (Log.WARN) enables warn and error.
     */
    public static int     logLevel = 15;
    private       String tag;

    public Logger(Class<?> cls) {
        // getCanonicalName gives null for anonymous and local classes, which leaves the tag null.
        tag = cls.getCanonicalName();
    }

    /**
     * A null pattern becomes empty. A pattern that fails to format is reported through warn and
     * replaced by an empty message rather than throwing.
     */
    private String format(String str, Object... args) {
        if (str == null) {
            str = "";
        }

        try {
            return String.format(str, args);
        } catch (RuntimeException e) {
            warn(tag, "format error. reason=%s, format=%s", e.getMessage(), str);
            return String.format("", str);
        }
    }

    public int debugException(String str, Throwable tr) {
        if (logLevel > Log.DEBUG) {
            return -1;
        } else {
            return Log.d(tag, str, tr);
        }
    }

    public int debug(String str, Object... args) {
        if (logLevel > Log.DEBUG) {
            return -1;
        } else {
            return Log.d(tag, format(str, args));
        }
    }

    public int errorException(String str, Throwable tr) {
        if (logLevel > Log.ERROR) {
            return -1;
        } else {
            return Log.e(tag, str, tr);
        }
    }

    public int error(String str, Object... args) {
        if (logLevel > Log.ERROR) {
            return -1;
        } else {
            return Log.e(tag, format(str, args));
        }
    }

    public int info(String str, Object... args) {
        if (logLevel > Log.INFO) {
            return -1;
        } else {
            return Log.i(tag, format(str, args));
        }
    }

    public int verbose(String str, Object... args) {
        if (logLevel > Log.VERBOSE) {
            return -1;
        } else {
            return Log.v(tag, format(str, args));
        }
    }

    public int warnException(String str, Throwable tr) {
        if (logLevel > Log.WARN) {
            return -1;
        } else {
            return Log.w(tag, str, tr);
        }
    }

    public int warn(String str, Object... args) {
        if (logLevel > Log.WARN) {
            return -1;
        } else {
            return Log.w(tag, format(str, args));
        }
    }
}
