/*
 * Holds one log row of version, OS, country and device values as mutable fields, built either
 * empty or all at once through the eight-argument constructor. The Yn flag and the date are kept
 * as plain strings, so their format is whatever the caller supplies; no field is checked or
 * converted.
 */
package com.zalravo.blackbox.vo;

public class AutoboyLogVo {

    private int identity;
    /**
     * versionCode and versionName are stored independently, so nothing here keeps the number and
     * the name consistent.
     */
    private int versionCode;
    private String versionName;
    private String osVersion;
    private String countryCode;
    private String fullVersionYn;
    private String regDate;

    private String deviceId;

    /**
     * Leaves both ints at 0 and every String at null until the setters run.
     */
    public AutoboyLogVo() {
    }

    /**
     * Arguments are matched by position only, so swapping two of the six String arguments still
     * compiles and stores each value in the other's field.
     */
    public AutoboyLogVo(int identity, int versionCode, String versionName, String osVersion, String countryCode, String fullVersionYn, String regDate, String deviceId) {
        this.identity = identity;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.osVersion = osVersion;
        this.countryCode = countryCode;
        this.fullVersionYn = fullVersionYn;
        this.regDate = regDate;
        this.deviceId = deviceId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFullVersionYn() {
        return fullVersionYn;
    }

    public int getIdentity() {
        return identity;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getRegDate() {
        return regDate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFullVersionYn(String fullVersionYn) {
        this.fullVersionYn = fullVersionYn;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
