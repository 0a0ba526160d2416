/*
 * Builds parallel arrays of storage labels and paths for the device, which callers read through
 * the getters after calling determineStorageOptions. On KitKat and later, the entries come from
 * the app's external files directories. Earlier releases parse vold.fstab into sVold, drop
 * unusable mounts and then label what remains. Both branches add the same two entries at the end,
 * a DCIM video path and the "PATH_MENUAL" marker. Until determineStorageOptions has run, labels
 * and paths are null and count is 0.
 */
package com.zalravo.blackbox.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@SuppressLint("NewApi")
public class StorageOptions {

    /**
     * labels and paths are index-aligned, so labels[i] names paths[i]; count is the smaller of
     * their lengths.
     */
    private final Logger logger = new Logger(StorageOptions.class);

    private String[] labels;
    private String[] paths;
    private int count = 0;
    /**
     * Working list used only by the pre-KitKat branch; setProperties empties it after copying it
     * into paths.
     */
    private ArrayList<String> sVold = new ArrayList<String>();
    private Context sContext = null;

    public StorageOptions(Context context) {
        this.sContext = context;
    }

    /**
     * 사용가능한 Storage 처리처리 설정
     *
     * @return 성공 여부
     */
    public boolean determineStorageOptions() {
        // Any exception from either branch is printed and reported as false. If the context is
        // null, KitKat returns true without setting the arrays.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                setPropertiesForKitkat();

            } else {

                readVoldFile();
                testAndCleanList();
                setProperties();
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 킷캣이상.
     */
    private void setPropertiesForKitkat() throws Exception {
        if (sContext == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // 사용가능한 저장소 목록.
            File[] storages = sContext.getExternalFilesDirs(null);

            List<String> pathList = new ArrayList<String>();
            List<String> labelList = new ArrayList<String>();

            if (storages != null && storages.length > 0) {

                File rootExternal = Environment.getExternalStorageDirectory();

                String sdPath = "";
                if (rootExternal != null) {
                    sdPath = rootExternal.getAbsolutePath();
                }

                logger.debug("sdPath-->" + sdPath);

                int extCount = 1;

                for (int i = 0; i < storages.length; i++) {

                    String external = null;

                    if (storages[i] != null) {
                        external = storages[i].getAbsolutePath();

                        if (!UaTools.isNull(external)) {
                            // For example, an app directory under the primary storage root
                            // contains sdPath, so it gets the internal label but the root path
                            // itself. A second directory on a card does not contain it, so it is
                            // labelled as external storage number extCount with the app-specific
                            // directory as its path.
                            if (external.indexOf(sdPath) > -1) {
                                labelList.add(AppUtils.getLocalizedString(sContext, R.string.text_internal_storage));
                                pathList.add(sdPath);

                            } else {
                                labelList.add(AppUtils.getLocalizedString(sContext, R.string.text_external_storage) + " " + extCount);
                                pathList.add(external);

                                ++extCount;
                            }
                        }
                    }
                }
            }

            // DCIM.
            labelList.add(AppUtils.getLocalizedString(sContext, R.string.text_dcim_storage));
            // The DCIM entry is placed second to last, the position that getGalleryPath reads.
            pathList.add(Constants.VIDEO_FILE_PATH);

            // 매뉴얼.
            labelList.add(AppUtils.getLocalizedString(sContext, R.string.menual));
            pathList.add("PATH_MENUAL");

            labels = new String[labelList.size()];
            labelList.toArray(labels);

            paths = new String[pathList.size()];
            pathList.toArray(paths);

            // Each add appends to labelList and pathList together, so both lists always end up the
            // same length.
            count = Math.min(labels.length, paths.length);
        }
    }

    /**
     * 킷캣 이하.
     */
    private void readVoldFile() throws Exception {
        // Constants.SD_PATH is always the first candidate, so it survives a missing or unreadable
        // vold.fstab.
        sVold.add(Constants.SD_PATH);

        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/system/etc/vold.fstab"));

            while (scanner.hasNext()) {
                String line = scanner.nextLine();

                if (line.startsWith("dev_mount")) {
                    String[] lineElements = line.split(" ");
                    // The third space-separated field of a dev_mount line is taken as the mount
                    // point. A line with fewer fields throws here, and the catch below ends the
                    // whole scan.
                    String element = lineElements[2];

                    if (element.contains(":")) {
                        // A suffix after a colon is cut off, so "/mnt/sdcard:auto" becomes
                        // "/mnt/sdcard".
                        element = element.substring(0, element.indexOf(":"));
                    }

                    // Mount points containing "usb" are skipped, and so are duplicates.
                    if (!element.contains("usb")) {
                        if (!sVold.contains(element)) {
                            sVold.add(element);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (scanner != null) {
                try {
                    scanner.close();
                } catch (Exception e) {
                    logger.error("scanner.close-->" + e.getMessage());
                }
            }
        }
    }

    /**
     * Drops every entry that is not an existing, writable directory.
     */
    private void testAndCleanList() throws Exception {
        for (int i = 0; i < sVold.size(); i++) {
            String voldPath = sVold.get(i);
            File path_file = new File(voldPath);

            if (path_file.exists() && path_file.isDirectory() && path_file.canWrite()) {

            } else {
                sVold.remove(i);
                // Stepping back keeps the element that shifted into index i from being skipped,
                // e.g. removing index 1 from [a,b,c] moves c to 1, which is then checked.
                i--;
            }
        }
    }

    /**
     * Gives sVold[0] the primary-storage label and numbers the rest as external, then appends the
     * DCIM and manual entries to both lists.
     */
    private void setProperties() throws Exception {
        ArrayList<String> label = new ArrayList<String>();

        if (sVold.size() > 0) {

            int defaultExternalMemory = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    if (Environment.isExternalStorageRemovable() == false) {
                        label.add(sContext.getString(R.string.text_internal_storage));
                    } else {
                        // When the primary storage is removable, it takes external number 1, so
                        // later mounts start at 2. With three mounts this gives external 1, 2 and
                        // 3, since i + 1 gives 2 and 3.
                        defaultExternalMemory = 1;
                        label.add(sContext.getString(R.string.text_external_storage) + " 1");
                    }

                } else {

                    if (!Environment.isExternalStorageRemovable() || Environment.isExternalStorageEmulated()) {
                        label.add(sContext.getString(R.string.text_internal_storage));

                    } else {
                        defaultExternalMemory = 1;
                        label.add(sContext.getString(R.string.text_external_storage) + " 1");
                    }
                }
            } else {
                label.add("Auto");
            }

            if (sVold.size() > 1) {
                for (int i = 1; i < sVold.size(); i++) {
                    // One label per remaining sVold entry keeps label and sVold the same length.
                    label.add(sContext.getString(R.string.text_external_storage) + " " + (i + defaultExternalMemory));
                }
            }
        }

        // DCIM.
        label.add(AppUtils.getLocalizedString(sContext, R.string.text_dcim_storage));
        sVold.add(Constants.VIDEO_FILE_PATH);

        // 매뉴얼.
        label.add(AppUtils.getLocalizedString(sContext, R.string.menual));
        sVold.add("PATH_MENUAL");

        this.labels = new String[label.size()];
        label.toArray(labels);

        this.paths = new String[sVold.size()];
        sVold.toArray(paths);

        this.count = Math.min(this.labels.length, this.paths.length);

        // Clearing means the next determineStorageOptions call rebuilds from SD_PATH, not on top
        // of earlier entries.
        sVold.clear();
    }

    public String[] getLabels() {
        return labels;
    }

    public String[] getPaths() {
        return paths;
    }

    public int getCount() {
        return count;
    }

    public String getGalleryPath() {
        if (paths == null) {
            return null;
        }

        // Both branches end with DCIM then the manual marker, so the second-to-last path is the
        // DCIM video path.
        return paths[paths.length - 2];
    }

    /**
     * Linear search with exact string equality; a null argument or null arrays return false.
     */
    public boolean idExistPath(String path) {
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                if (paths[i] != null && paths[i].equals(path)) {
                    return true;
                }
            }
        }

        return false;
    }
}
