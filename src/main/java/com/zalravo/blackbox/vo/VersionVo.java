/*
 * Mutable bean holding one app version entry: version type, version code, target version, a force
 * flag kept as a string, version name, and registration date as text. It has only the default
 * constructor, so each field is 0 or null until its setter runs.
 */
package com.zalravo.blackbox.vo;

public class VersionVo {
	private int versionType;
	private int appVersionCode;
	private int targetVersion;
	/**
	 * Stored and returned as a plain String; nothing in this class interprets its value.
	 */
	private String forceYn;
	private String appVersionName;
	private String regDate;
	
	public int getVersionType() {
		return versionType;
	}
	public int getAppVersionCode() {
		return appVersionCode;
	}
	public int getTargetVersion() {
		return targetVersion;
	}
	public String getForceYn() {
		return forceYn;
	}
	public String getAppVersionName() {
		return appVersionName;
	}
	public String getRegDate() {
		return regDate;
	}

	public void setVersionType(int versionType) {
		this.versionType = versionType;
	}
	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}
	public void setTargetVersion(int targetVersion) {
		this.targetVersion = targetVersion;
	}
	public void setForceYn(String forceYn) {
		this.forceYn = forceYn;
	}
	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}
	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

}
