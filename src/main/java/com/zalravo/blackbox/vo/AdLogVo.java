/*
 * Carries one ad log entry as mutable fields; the short constructor fills the ad id and the locale
 * and device strings, while identity, regDate and actionType are left to setters. Nothing here
 * validates or converts a value, so strings are kept exactly as passed, null included.
 */
package com.zalravo.blackbox.vo;

public class AdLogVo {

    private int identity;

    private String regDate;
    private int advId;
    private String countryCode;
    private String appVersion;
    private String osVersion;
    private String osKind;
    private int actionType;

    /**
     * Leaves every int at 0 and every String at null.
     */
    public AdLogVo() {
    }

    /**
     * Leaves identity and actionType at 0 and regDate at null; a caller that needs them must set
     * them before the object is used.
     */
    public AdLogVo(int advId, String countryCode, String appVersion, String osVersion, String osKind) {
        this.advId = advId;
        this.countryCode = countryCode;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.osKind = osKind;
    }

    public int getActionType() {
        return actionType;
    }

    public int getAdvId() {
        return advId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getIdentity() {
        return identity;
    }

    public String getOsKind() {
        return osKind;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setAdvId(int advId) {
        this.advId = advId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setOsKind(String osKind) {
        this.osKind = osKind;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }
}
