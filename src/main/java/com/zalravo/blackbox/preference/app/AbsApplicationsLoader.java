package com.zalravo.blackbox.preference.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.loader.content.AsyncTaskLoader;

import com.zalravo.blackbox.util.Logger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the installed applications as AppInfo items sorted by label, leaving out the ones a
 * subclass filters. The list is delivered once and kept until the loader is reset.
 */
public abstract class AbsApplicationsLoader extends AsyncTaskLoader<List<AppInfo>> {

	private final Logger logger = new Logger(AbsApplicationsLoader.class);

	protected final PackageManager packageManager;
	protected final CharSequence filterText;

	private List<AppInfo> apps;

	public AbsApplicationsLoader(Context context, PackageManager pm, CharSequence filterText) {
		super(context);
		this.packageManager = pm;
		this.filterText = filterText;
	}

	public AbsApplicationsLoader(Context context, PackageManager pm) {
		this(context, pm, null);
	}

	public AbsApplicationsLoader(Context context) {
		this(context, context.getPackageManager(), null);
	}

	public AbsApplicationsLoader(Context context, CharSequence filterText) {
		this(context, context.getPackageManager(), filterText);
	}

	/**
	 * True leaves the app out of the list.
	 */
	protected abstract boolean isFiltered(AppInfo info);

	@Override
	public List<AppInfo> loadInBackground() {
		List<ApplicationInfo> installed = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		List<AppInfo> result = new ArrayList<>();
		if (installed != null) {
			for (ApplicationInfo applicationInfo : installed) {
				if (applicationInfo == null) {
					continue;
				}
				AppInfo info = new AppInfo(applicationInfo, applicationInfo.loadLabel(packageManager));
				if (!isFiltered(info)) {
					result.add(info);
				}
			}
		}
		Collections.sort(result, new ApplicationNameComparator(packageManager));
		logger.debug("loaded %d applications", result.size());
		return result;
	}

	@Override
	public void deliverResult(List<AppInfo> data) {
		if (isReset()) {
			return;
		}
		apps = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (apps != null) {
			deliverResult(apps);
		}
		if (takeContentChanged() || apps == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		apps = null;
	}

	/**
	 * Orders apps by their label, as the current locale sorts text; an app without a label is
	 * sorted by the label the package manager gives it.
	 */
	public static class ApplicationNameComparator implements Comparator<AppInfo> {

		private final Collator collator = Collator.getInstance();
		private final PackageManager packageManager;

		public ApplicationNameComparator(PackageManager packageManager) {
			this.packageManager = packageManager;
		}

		private String labelOf(AppInfo info) {
			CharSequence label = info.label;
			if (label == null) {
				label = info.applicationInfo.loadLabel(packageManager);
			}
			return label == null ? info.applicationInfo.packageName : label.toString();
		}

		@Override
		public int compare(AppInfo a, AppInfo b) {
			return collator.compare(labelOf(a), labelOf(b));
		}
	}
}
