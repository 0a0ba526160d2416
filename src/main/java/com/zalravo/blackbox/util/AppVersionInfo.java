/*
 * Reads this app's version code and name from the PackageManager once, at construction, and keeps
 * the PackageInfo for the two getters. If the lookup fails the error is only logged and
 * packageInfo stays null, so both getters depend on a successful lookup.
 */
package com.zalravo.blackbox.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 설명 : App Package 정보를 이용해 App의 Version 정보(Code, Name)를 가져오는 클래스
 */
public class AppVersionInfo {
  private final Logger log = new Logger(AppVersionInfo.class);
  private Context context = null;
  private PackageInfo packageInfo = null;

  public AppVersionInfo(Context context) {
    this.context = context;
    loadPackageInfo();
  }

  private void loadPackageInfo() {
    try {
      packageInfo = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      log.debug(e.getMessage());
    }
  }

  public int getVersionCode() {
    return packageInfo.versionCode;
  }

  public String getVersionName() {
    return packageInfo.versionName;
  }
}
