/*
 * Parses path strings without touching the file system, treating both '/' and '\\' as separators
 * on any platform. getPrefixLength measures a leading root: a drive letter, a UNC server, a ~user
 * prefix or a single slash. The last-separator and extension indexes drive getName, getBaseName,
 * getFullPath and removeExtension.
 */
package com.zalravo.blackbox.util2;

import java.io.File;

public class FilePathUtils {

    private static final String EXTENSION_SEPARATOR = (new Character('.')).toString();

    private static final char UNIX_NAME_SEPARATOR_CHAR = '/';

    private static final char WINDOWS_NAME_SEPARATOR_CHAR = '\\';

    private static final char separatorChar = File.separatorChar;

    /**
     * True only when the platform separator is a backslash; this method is package-private.
     */
    static boolean isSystemWindows() {
        return separatorChar == '\\';
    }

    /**
     * Returns null for null input or an invalid prefix. Returns "" when there is no separator or
     * the prefix covers the whole string. Otherwise returns the text from the end of the prefix to
     * the last separator plus offset, so "/a/b/c.txt" with offset 1 gives "a/b/".
     */
    private static String substringToLastSeparator(String s, int offset) {
        if (s == null) {
            return null;
        }
        int prefixLength = getPrefixLength(s);
        if (prefixLength < 0) {
            return null;
        }
        int index = indexOfLastSeparator(s);
        if (prefixLength >= s.length() || index < 0) {
            return "";
        }
        return s.substring(prefixLength, index + offset);
    }

    /**
     * Example: "dir/photo.jpg" gives "photo".
     */
    public static String getBaseName(String filename) {
        return removeExtension(getName(filename));
    }

    public static String getName(String filename) {
        if (filename == null) return null;
        // Without a separator the index is -1, so substring(0) returns the whole string.
        return filename.substring(indexOfLastSeparator(filename) + 1);
    }

    public static String getFullPath(String filename) {
        return substringToLastSeparator(filename, 1);
    }

    /**
     * Returns -1 for an invalid root. Examples: "C:\\x" gives 3, "C:x" gives 2, "/x" gives 1, "x"
     * gives 0, "~user/x" gives 6 and "//server/x" gives 9. A bare "~" or "~user" returns more than
     * the string length, which substringToLastSeparator treats as "covers the whole string".
     */
    public static int getPrefixLength(String filename) {
        if (filename == null) {
            return -1;
        }

        int len = filename.length();
        if (len == 0) {
            return 0;
        }

        char ch0 = filename.charAt(0);
        // A leading colon can be no valid root.
        if (ch0 == ':') {
            return -1;
        }

        if (len == 1) {
            if (ch0 == '~') {
                return 2; // return a length greater than the input
            }
            return isSeparator(ch0) ? 1 : 0;
        }

        if (ch0 == '~') {
            int posUnix = filename.indexOf(UNIX_NAME_SEPARATOR_CHAR, 1);
            int posWin = filename.indexOf(WINDOWS_NAME_SEPARATOR_CHAR, 1);

            if (posUnix == -1 && posWin == -1) {
                return len + 1;  // return a length greater than the input
            }

            // When only one kind of separator occurs, both variables take its index so that min
            // picks it instead of -1.
            posUnix = posUnix == -1 ? posWin : posUnix;
            posWin = posWin == -1 ? posUnix : posWin;
            return Math.min(posUnix, posWin) + 1;
        }

        char ch1 = filename.charAt(1);

        if (ch1 == ':') {
            ch0 = Character.toUpperCase(ch0);
            if (ch0 >= 'A' && ch0 <= 'Z') {
                if (len == 2 || isSeparator(filename.charAt(2)) == false) {
                    return 2;
                }
                return 3;
            }
            return -1;

        } else if (isSeparator(ch0) && isSeparator(ch1)) {
            int posUnix = filename.indexOf(UNIX_NAME_SEPARATOR_CHAR, 2);
            int posWin = filename.indexOf(WINDOWS_NAME_SEPARATOR_CHAR, 2);
            // "//" with no further separator, or with an empty server name such as "///x", is
            // rejected.
            if ((posUnix == -1 && posWin == -1) || posUnix == 2 || posWin == 2) {
                return -1;
            }

            posUnix = posUnix == -1 ? posWin : posUnix;
            posWin = posWin == -1 ? posUnix : posWin;

            return Math.min(posUnix, posWin) + 1;
        }

        return isSeparator(ch0) ? 1 : 0;
    }

    /**
     * A dot counts only after the last separator, so "a.b/c" gives -1, while ".hidden" gives 0.
     */
    public static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR.charAt(0));
        int lastSeparator = indexOfLastSeparator(filename);
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    public static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }

        int lastUnixPos = filename.lastIndexOf(UNIX_NAME_SEPARATOR_CHAR);
        int lastWindowsPos = filename.lastIndexOf(WINDOWS_NAME_SEPARATOR_CHAR);
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    private static boolean isSeparator(char ch) {
        return ch == UNIX_NAME_SEPARATOR_CHAR || ch == WINDOWS_NAME_SEPARATOR_CHAR;
    }

    /**
     * Only the last extension is removed: "a.tar.gz" becomes "a.tar".
     */
    public static String removeExtension(String filename) {
        if (filename == null) {
            return null;
        }

        int index = indexOfExtension(filename);
        if (index == -1) {
            return filename;
        } else {
            return filename.substring(0, index);
        }
    }
}
