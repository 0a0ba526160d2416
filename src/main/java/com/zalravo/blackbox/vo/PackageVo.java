package com.zalravo.blackbox.vo;

/**
 * The app chosen to run in front while recording in the background: its label and package name.
 * Stored in the preferences as Gson JSON, so the field names are the stored keys.
 */
public class PackageVo
{
	private String label;
	private String packageName;

	public PackageVo(String label, String packageName)
	{
		this.label = label;
		this.packageName = packageName;
	}

	public String getLabel()
	{
		return label;
	}

	public String getPackageName()
	{
		return packageName;
	}
}
