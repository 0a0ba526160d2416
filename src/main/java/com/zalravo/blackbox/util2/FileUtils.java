/*
 * Provides file copy, deletion and size-capped directory trimming. copyFile moves the bytes
 * through FileChannel.transferTo and can delete the source once the copy succeeds. trimDirectory
 * deletes a directory's entries oldest-first by last-modified time until getDirectorySize falls
 * below the cap.
 */
package com.zalravo.blackbox.util2;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

    public static void copyFile(File src, File dst, boolean deleteSrc) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            long size = inChannel.size();
            long position = 0;
            // transferTo may move fewer bytes than requested, so the copy loops. A zero or
            // negative count throws, which prevents an endless loop.
            while (position < size) {
                long count = inChannel.transferTo(position, size - position, outChannel);
                if (count <= 0)
                    throw new IOException("Incomplete copy of " + src);
                position += count;
            }
        } finally {
            // Errors from closing the channels are printed and not rethrown.
            try {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only when no exception escaped the copy, so the source survives a failed copy;
        // the delete result is ignored.
        if (deleteSrc) {
            deleteFile(src);
        }
    }

    public static void copyFileByPath(String srcPath, String destPath, boolean deleteSrc) throws IOException {
        copyFile(new File(srcPath), new File(destPath), deleteSrc);
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static void trimDirectory(String path, long maxSize) {
        long size = getDirectorySize(path);

        // A total equal to maxSize still triggers trimming.
        if (size < maxSize) return;

        File dir = new File(path);

        if (dir.isDirectory()) {
            String[] list = dir.list();
            List<File> filelist = new ArrayList<File>();
            for (int i = 0; i < list.length; i++) {
                filelist.add(new File(path + File.separator + list[i]));
            }

            sortByModified(filelist);
            for (File file : filelist) {
                // The size is recomputed before each delete. With a cap of 100 and files of 60
                // (oldest), 50 and 30, the total of 140 deletes the 60 file, and the new total of
                // 80 stops the loop.
                size = getDirectorySize(path);

                if (size < maxSize) return;

                if (file != null && file.exists()) {
                    deleteFile(file);
                }
            }
        }
    }

    public static void sortByModified(List<File> list) {
        // Sorts in place in ascending lastModified order, oldest first.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object t, Object t1) {
                File f1 = (File) t;
                File f2 = (File) t1;

                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });
    }

    /**
     * Sums File.length over the immediate entries only, without recursing into subdirectories. The
     * result is 0 when the path is not a directory.
     */
    public static long getDirectorySize(String path) {
        long totalSize = 0;
        File dir = new File(path);

        if (dir.isDirectory()) {
            String[] list = dir.list();
            Type filelistType = new TypeToken<List<String>>() {
            }.getType();

            for (int i = 0; i < list.length; i++) {
                dir = new File(path + "/" + list[i]);
                totalSize += dir.length();
            }
        }

        return totalSize;
    }
}
