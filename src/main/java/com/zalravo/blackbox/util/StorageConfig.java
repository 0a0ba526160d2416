/*
 * Holds the app's storage paths and limits as static state read across the app. The paths start
 * from the external storage root at class load, and setStorageRoot later repoints baseDir,
 * autoboyDir and storageRoot to a chosen storage path, creating the autoboy subfolders there.
 * publicAutoboyDir is computed once from the initial baseDir and setStorageRoot does not change
 * it.
 */
package com.zalravo.blackbox.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class StorageConfig {
  public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
  public static final String dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
  private static String baseDir = StorageConfig.storageRoot;
  private static String autoboyDir = baseDir + File.separator + "autoboy";
  public static String publicAutoboyDir=baseDir + File.separator + "autoboy";
  public static final String videoSubDir = File.separator + "autoboy" + File.separator + "autoboy_video" + File.separator;
  public static final String photoSubDir = File.separator + "autoboy" + File.separator + "autoboy_photo" + File.separator;
  /**
   * 5 * 1024 * 1024 is 5,242,880 bytes.
   */
  public static long maxFileSize = 5 * 1024 * 1024;
  public static final DecimalFormat sizeFormat = new DecimalFormat("###.######");
  // The folder name of the app's media (MediaStore bucket name).
  public static final String APP_FOLDER_NAME = "autoboy";
  public static String recorderServiceAction = "com.zalravo.blackbox.RECORDER_SERVICE";
  public static boolean storageEnabled=true;
  public static String getAutoboyDir(){
    return autoboyDir;
  }
  public static String getBaseDir(){
    return baseDir;
  }
  public static final String[] knownHashes = {
    "000C0D413F719EB7FD8E3FE56D3E10EA","9F63B13BD68F4F33987D6B4B698B4279"
    ,"04D5C48E5F9BB04ECA143C100BB3FCF0","828C6C4CB6D2E6BF5AB1EC8C7F2D00F4"
    ,"5910D8F0C84309EA9F47C7782DEF22D7","6AC237CC2CDA3A7809298BEB4D9300C7"
    ,"EE60C06131CA227B35E47DB2CFD75BA3"};

  /**
   * From Android 10 baseDir keeps the given path while autoboyDir replaces every "/Movies" in it
   * with "/Pictures", e.g. /storage/emulated/0/Movies becomes /storage/emulated/0/Pictures, and
   * storageRoot becomes the public DCIM folder. Earlier versions use the path for both fields and
   * the external storage root.
   */
  public static void setStorageRoot(
    Context context,
    String storagePath) {
    File rootDir;

    if (AppUtils.isAndroidQOrLater()) {
      baseDir=storagePath;
      RecordingUtils.ensureDirectory(baseDir + File.separator + "autoboy");
      if (storagePath.lastIndexOf("/Movies") > -1) {
        autoboyDir = storagePath.replace("/Movies", "/Pictures");
      } else {
        autoboyDir = storagePath;
      }
      RecordingUtils.ensureDirectory(autoboyDir + File.separator + "autoboy");
      rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    } else {
      RecordingUtils.ensureDirectory(storagePath + File.separator + "autoboy");
      baseDir = storagePath;
      autoboyDir = storagePath;
      rootDir = Environment.getExternalStorageDirectory();
    }

    storageRoot = rootDir.getAbsolutePath();

  }
}
