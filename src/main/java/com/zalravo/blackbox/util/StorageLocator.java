/*
 * Builds a parallel pair of arrays, labels and paths, listing where recordings can be stored; load
 * picks one of three builders by API level. Below API 19 it reads mount points from vold.fstab,
 * drops unwritable ones and labels the rest. API 19 to 28 uses getExternalFilesDirs, and API 29
 * and later offers public DCIM and Movies folders per volume. The first two builders append a DCIM
 * entry and a PATH_MENUAL entry, and count is set to the shorter array's length. The getters,
 * getSelectedPath and containsPath read the arrays after load; before it they are null.
 */
package com.zalravo.blackbox.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

public class StorageLocator {
    private final Logger logger = new Logger(StorageLocator.class);
    private Context context;
    /**
     * Working list used only on the pre-API 19 path; buildDefaultMenu copies it into paths and
     * then clears it.
     */
    private ArrayList<String> storagePaths;
    private String[] labels;
    private String[] paths;
    /**
     * Stays 0 until a builder has run.
     */
    private int count = 0;

    public StorageLocator(Context context) {
        this.storagePaths = new ArrayList();
        this.context = context;
    }

    /**
     * Starts with StorageConfig.storageRoot, then adds the mount point (the third space-separated
     * field) of each dev_mount line. For example, "dev_mount sdcard /mnt/sdcard auto ..." gives
     * /mnt/sdcard. A ':' suffix is cut off, and USB or duplicate paths are skipped. A missing file
     * or a malformed line ends the scan through the catch, and paths already found stay.
     */
    private void loadVoldPaths() {
        this.storagePaths.add(StorageConfig.storageRoot);
        Scanner scanner = null;

        try {
            scanner = new Scanner(new File("/system/etc/vold.fstab"));

            while(scanner.hasNext()) {
                String line = scanner.nextLine();
                if(line.startsWith("dev_mount")) {
                    String[] lineElements = line.split(" ");
                    line = lineElements[2];
                    if(line.contains(":")) {
                        line = line.substring(0, line.indexOf(":"));
                    }

                    if(!line.contains("usb") && !this.storagePaths.contains(line)) {
                        this.storagePaths.add(line);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(scanner != null) {
                try {
                    scanner.close();
                } catch (Exception e) {
                    this.logger.error("scanner.close-->" + e.getMessage());
                }
            }

        }

    }

    /**
     * The first label depends on API level and on whether primary external storage is removable. A
     * pathIndex of 1 makes the numbered labels for the remaining paths continue after it. Example
     * on API 11+ with removable, non-emulated storage and two paths left: the labels are resource
     * 2131755542 with " 1", then with " 2". If every vold path was removed, only the two fixed
     * tail entries remain.
     */
    private void buildDefaultMenu() {
        ArrayList tmplabels = new ArrayList();
        int pathIndex = 0;
        if(this.storagePaths.size() > 0) {
            if(Build.VERSION.SDK_INT < 9) {
                tmplabels.add("Auto");
            } else if(Build.VERSION.SDK_INT < 11) {
                if(!Environment.isExternalStorageRemovable()) {
                    tmplabels.add(this.context.getString(2131755546));
                    pathIndex = 0;
                } else {
                    tmplabels.add(this.context.getString(2131755542) + " 1");
                    pathIndex = 1;
                }
            } else if(Environment.isExternalStorageRemovable() && !Environment.isExternalStorageEmulated()) {
                tmplabels.add(this.context.getString(2131755542) + " 1");
                pathIndex = 1;
            } else {
                tmplabels.add(this.context.getString(2131755546));
                pathIndex = 0;
            }

            if(this.storagePaths.size() > 1) {
                for(int i = 1; i < this.storagePaths.size(); ++i) {
                    tmplabels.add(this.context.getString(2131755542) + " " + (i + pathIndex));
                }
            }
        }

        // The fixed tail entries: the DCIM directory and the PATH_MENUAL marker, each with its own
        // label.
        tmplabels.add(AppUtils.getLocalizedString(this.context, 2131755540));
        this.storagePaths.add(StorageConfig.dcimDirectory);
        tmplabels.add(AppUtils.getLocalizedString(this.context, 2131755187));
        this.storagePaths.add("PATH_MENUAL");
        this.labels = new String[tmplabels.size()];
        tmplabels.toArray(this.labels);
        this.paths = new String[this.storagePaths.size()];
        this.storagePaths.toArray(this.paths);
        // With count as the shorter length, any index below it is valid in both arrays.
        this.count = Math.min(this.labels.length, this.paths.length);
        // Cleared so that a later load starts from an empty list.
        this.storagePaths.clear();
    }

    /**
     * Each directory from getExternalFilesDirs that lies under the primary external storage root
     * is replaced by that root and given one fixed label. The others keep their own path and get
     * numbered labels starting at 1. If the root is null its path stays empty, and since indexOf
     * of an empty string is 0, every directory is then taken as the root.
     */
    private void buildExternalDirMenu() {
        if(this.context != null) {
            if(Build.VERSION.SDK_INT >= 19) {
                File[] dirs = this.context.getExternalFilesDirs((String)null);
                ArrayList pathList = new ArrayList();
                ArrayList labelList = new ArrayList();
                byte seq = 1;
                if(dirs != null && dirs.length > 0) {
                    File rootExtDir = Environment.getExternalStorageDirectory();
                    String rootExtDirPath = "";
                    if(rootExtDir != null) {
                        rootExtDirPath = rootExtDir.getAbsolutePath();
                    }

                    for(int i = 0; i < dirs.length; ++i) {
                        // getExternalFilesDirs may hold null for a volume that is not available.
                        if(dirs[i] != null) {
                            String dirPath = dirs[i].getAbsolutePath();
                            if(!ValueUtils.isEmpty(dirPath)) {
                                if(dirPath.indexOf(rootExtDirPath) > -1) {
                                    labelList.add(AppUtils.getLocalizedString(this.context, 2131755546));
                                    pathList.add(rootExtDirPath);
                                } else {
                                    labelList.add(AppUtils.getLocalizedString(this.context, 2131755542) + " " + seq);
                                    pathList.add(dirPath);
                                    ++seq;
                                }
                            }
                        }
                    }
                }

                labelList.add(AppUtils.getLocalizedString(this.context, 2131755540));
                pathList.add(StorageConfig.dcimDirectory);
                labelList.add(AppUtils.getLocalizedString(this.context, 2131755187));
                pathList.add("PATH_MENUAL");
                this.labels = new String[labelList.size()];
                labelList.toArray(this.labels);
                this.paths = new String[pathList.size()];
                pathList.toArray(this.paths);
                this.count = Math.min(this.labels.length, this.paths.length);
            }

        }
    }

    /**
     * Only load's API 29+ branch calls this. The primary volume adds two entries, public DCIM and
     * public Movies. A secondary directory containing Android/data adds DCIM and Movies at that
     * volume's root: /storage/XXXX/Android/data/pkg/files/DCIM gives /storage/XXXX/DCIM and
     * /storage/XXXX/Movies. Other secondary directories keep their own path with a numbered label.
     * No DCIM or PATH_MENUAL tail is appended here.
     */
    private void buildDcimMenu() {
        if(this.context != null) {
            File[] dirs = this.context.getExternalFilesDirs(Environment.DIRECTORY_DCIM);
            ArrayList pathList = new ArrayList();
            ArrayList labelList = new ArrayList();
            byte seq = 0;
            if(dirs != null && dirs.length > 0) {
                String rootExtDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();

                for(int i = 0; i < dirs.length; ++i) {
                    if(dirs[i] != null) {
                        String dirPath = dirs[i].getAbsolutePath();
                        if(!ValueUtils.isEmpty(dirPath)) {
                            if(dirPath.indexOf(rootExtDirPath) > -1) {
                                labelList.add(AppUtils.getLocalizedString(this.context, 2131755552));
                                pathList.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
                                labelList.add(AppUtils.getLocalizedString(this.context, 2131755553));
                                // dirPath is reused so that the shared add below stores the Movies
                                // path as the second entry.
                                dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
                            } else {
                                // seq counts every secondary volume, though only those without
                                // Android/data show the number.
                                ++seq;
                                if(dirPath.contains("Android/data")) {
                                    labelList.add(AppUtils.getLocalizedString(this.context, 2131755542) + " (/DCIM)");
                                    pathList.add(dirPath.substring(0, dirPath.indexOf("Android/data")) + "DCIM");
                                    labelList.add(AppUtils.getLocalizedString(this.context, 2131755542) + " (/Movies)");
                                    dirPath = dirPath.substring(0, dirPath.indexOf("Android/data")) + "Movies";
                                } else {
                                    labelList.add(AppUtils.getLocalizedString(this.context, 2131755542) + " " + seq);
                                }
                            }

                            pathList.add(dirPath);
                        }
                    }
                }
            }

            this.labels = new String[labelList.size()];
            labelList.toArray(this.labels);
            this.paths = new String[pathList.size()];
            pathList.toArray(this.paths);
            this.count = Math.min(this.labels.length, this.paths.length);
        }
    }

    /**
     * Keeps only existing, writable directories. After a removal, i steps back so the element that
     * slid into slot i is still checked.
     */
    private void removeUnwritablePaths() {
        for(int i = 0; i < this.storagePaths.size(); ++i) {
            String path = this.storagePaths.get(i);
            File f = new File(path);
            if(!f.exists() || !f.isDirectory() || !f.canWrite()) {
                this.storagePaths.remove(i);
                --i;
            }
        }

    }

    /**
     * Any exception from a builder is printed and turned into false.
     */
    public boolean load() {
        try {
            if(Build.VERSION.SDK_INT >= 29) {
                this.buildDcimMenu();
            } else if(Build.VERSION.SDK_INT >= 19) {
                this.buildExternalDirMenu();
            } else {
                this.loadVoldPaths();
                this.removeUnwritablePaths();
                this.buildDefaultMenu();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Needs both arrays non-empty and of equal length, otherwise it returns null. It returns the
     * path at the first label equal to StorageConfig.dcimDirectory, or paths[0] when no label
     * matches.
     */
    public String getSelectedPath() {
        if(this.paths != null && this.labels != null && this.paths.length > 0 && this.labels.length > 0 && this.paths.length == this.labels.length) {
            int dcimIndex = 0;

            for(int j = 0; j < this.labels.length; ++j) {
                if(StorageConfig.dcimDirectory.equals(this.labels[j])) {
                    dcimIndex = j;
                    break;
                }
            }

            return this.paths[dcimIndex];
        } else {
            return null;
        }
    }

    public String[] getLabels() {
        return this.labels;
    }

    public String[] getPaths() {
        return this.paths;
    }

    /**
     * Uses exact string comparison and skips null entries; it returns false before load.
     */
    public boolean containsPath(String path) {
        if(this.paths != null) {
            for(int i = 0; i < this.paths.length; ++i) {
                if(this.paths[i] != null && this.paths[i].equals(path)) {
                    return true;
                }
            }
        }

        return false;
    }
}
