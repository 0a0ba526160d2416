/*
 * Encodes a Bitmap to PNG bytes, and checks that a directory path can hold files, creating the
 * directory if it is absent.
 */
package com.zalravo.blackbox.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class MediaUtils {

    private static final Logger log = new Logger(MediaUtils.class);

    public static byte[] toPngBytes(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static boolean isWritableDirectory(String path) {
        try {
            File cachePath = new File(path);

            if (cachePath.isDirectory()) {
                File testFile = new File(path, "test.mp4");
                // A false result means the file already existed; the method still returns true,
                // and the test file is left in place.
                boolean isCreated = testFile.createNewFile();
                log.debug("memoryTest isCreated : %b", isCreated);
                return true;
            } else if (!cachePath.exists() && cachePath.mkdirs()) {
                return isWritableDirectory(path);
            } else {
                return false;
            }
        } catch (IOException e) {
            log.error("Can't create \".nomedia\" file in application external cache directory");
            return false;
        }
    }
}
