/*
 * Pairs an installed app's ApplicationInfo with its display label, which may be null.
 */
package com.zalravo.blackbox.preference.app;

import android.content.pm.ApplicationInfo;

public class AppInfo {
	
	public CharSequence label;
	public ApplicationInfo applicationInfo;
	
	public AppInfo(ApplicationInfo applicationInfo, CharSequence label){
		this.applicationInfo = applicationInfo;
		this.label = label;
	}
}
