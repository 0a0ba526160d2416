/*
 * ApplicationsLoader builds the list for AddApplicationDialogFragmnt's loader: each constructor
 * passes its arguments straight to AbsApplicationsLoader, and isFiltered answers false for every
 * AppInfo.
 */
package com.zalravo.blackbox.preference.app;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationsLoader extends AbsApplicationsLoader {
	
	public ApplicationsLoader(Context context, PackageManager pm,
			CharSequence filterText) {
		super(context, pm, filterText);
	}
	
	public ApplicationsLoader(Context context, PackageManager pm) {
		super(context, pm);
	}
	
	public ApplicationsLoader(Context context) {
		super(context);
	}

	public ApplicationsLoader(Context context, CharSequence filterText) {
		super(context, filterText);
	}
	
	@Override
	protected boolean isFiltered(AppInfo info) {
		return false;
	}
	
}
