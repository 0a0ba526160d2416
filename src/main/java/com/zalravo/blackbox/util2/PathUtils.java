package com.zalravo.blackbox.util2;

import android.text.TextUtils;

import java.io.File;

public class PathUtils {

    /**
     * True when path is not empty and a file or directory exists there.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
