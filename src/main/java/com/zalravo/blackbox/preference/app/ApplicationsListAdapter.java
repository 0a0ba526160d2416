package com.zalravo.blackbox.preference.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravo.blackbox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of installed apps (icon, label, package name) for the app-selection dialog.
 */
public class ApplicationsListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final PackageManager packageManager;
	private final List<AppInfo> items = new ArrayList<AppInfo>();

	public ApplicationsListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.packageManager = context.getPackageManager();
	}

	/**
	 * Replaces the shown items; null clears the list.
	 */
	public void setData(List<AppInfo> data) {
		items.clear();
		if (data != null) {
			items.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_app, parent, false);
		}

		AppInfo info = getItem(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
		TextView label = (TextView) convertView.findViewById(R.id.app_label);
		TextView packageName = (TextView) convertView.findViewById(R.id.app_package);

		icon.setImageDrawable(info.applicationInfo.loadIcon(packageManager));
		label.setText(info.label != null ? info.label : info.applicationInfo.packageName);
		packageName.setText(info.applicationInfo.packageName);

		return convertView;
	}
}
