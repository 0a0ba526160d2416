/*
 * Shows a dialog with a searchable list of applications and reports the one the user taps. When
 * the dialog is built, it takes the session list from RecordingUtils' global application. If that
 * list is null or empty, it starts loader 0, and the ApplicationsLoader result arrives in
 * onLoadFinished; otherwise the list is shown at once. The full list is kept in items, and each
 * edit of the search box rebuilds the adapter's data from it. The custom title shows the package
 * stored in PreferenceStore and can clear it; its delete handler calls the listener unchecked, so
 * setListener must come first.
 */
package com.zalravo.blackbox.preference.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.vo.PackageVo;

import java.util.ArrayList;
import java.util.List;

public class AddApplicationDialogFragmnt extends DialogFragment implements LoaderManager.LoaderCallbacks<List<AppInfo>>, TextWatcher, AdapterView.OnItemClickListener {
	
	private final Logger logger = new Logger(AddApplicationDialogFragmnt.class);
	
	private Context mContext;
	
	private ListView mListView;
	private ProgressBar mProgressBar;
	
	private EditText mEditSearchQuery;
	
	private ApplicationsListAdapter mAdapter;
	private OnListDialogItemSelect mListener;
	
	/**
	 * Unfiltered source list for the search box, set by onLoadFinished or loadCompleted; stays
	 * null while the loader is still running.
	 */
	private List<AppInfo> items = null;
	
	public static AddApplicationDialogFragmnt newInstance(){
		return new AddApplicationDialogFragmnt();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		setHasOptionsMenu(false);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Kept for later use by the adapter, getTitleView's inflater and PackageManager lookups,
		// so it is set before anything below needs it.
		mContext = getActivity();
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View mMainView = inflater.inflate(R.layout.dialog_add_app, null);
		
		mAdapter = new ApplicationsListAdapter(mContext);
		
		mListView = (ListView) mMainView.findViewById(android.R.id.list);
		
		mProgressBar = (ProgressBar) mMainView.findViewById(android.R.id.progress);
		mEditSearchQuery = (EditText) mMainView.findViewById(R.id.edit_search_query);
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		mEditSearchQuery.addTextChangedListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.select_app);
		builder.setView(mMainView);
		
		// AlertDialog shows a custom title view in place of the plain title set above.
		builder.setCustomTitle(getTitleView());
		
		// Use the cached application list if available, otherwise load it
		items = RecordingUtils.getGlobalApplication(getContext().getApplicationContext()).getSessionList();
		// A cached list is used only when it has entries; null or empty starts loader id 0 with
		// this fragment as callbacks, and onCreateLoader then shows the progress bar.
		if (items == null || items.size() == 0) {
			getLoaderManager().initLoader(0, null, this);
		} else {
			loadCompleted(items);
		}

		return builder.create();
	}

	
	private View getTitleView() {
		View titleView = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom_title, null);
		
		final ImageView icon = (ImageView) titleView.findViewById(R.id.icon);
		final TextView title = (TextView) titleView.findViewById(R.id.alertTitle);
		final ImageButton btn_delete = (ImageButton) titleView.findViewById(R.id.btn_delete);
		
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				icon.setImageResource(R.drawable.logo);
				btn_delete.setVisibility(View.GONE);
				title.setText(AppUtils.getLocalizedString(getActivity(), R.string.select_app));
				// Storing null clears the saved choice, so the next getTitleView call falls into
				// the no-selection branch.
				PreferenceStore.setBackgroundSelectedPackageName(getActivity(), null);
				mListener.onItemDeleted();
			}
		});
		
		String info = PreferenceStore.getBackgroundSelectedPackageName(getActivity());
		Gson gson = new Gson();
		
		// Gson returns null for a null string, so with no saved package vo is null and the else
		// branch below runs.
		PackageVo vo = gson.fromJson(info, PackageVo.class);
		
		if (vo != null && vo.getLabel() != null) {
			icon.setVisibility(View.VISIBLE);
			btn_delete.setVisibility(View.VISIBLE);
			title.setText(vo.getLabel());
			
			PackageManager pm = mContext.getPackageManager();
			
			try {
				// The saved package may no longer be installed; getApplicationIcon then throws
				// NameNotFoundException and the logo is shown instead.
				icon.setImageDrawable(pm.getApplicationIcon(vo.getPackageName()));
			} catch (PackageManager.NameNotFoundException e) {
				icon.setImageResource(R.drawable.logo);
			}
		} else {
			icon.setImageResource(R.drawable.logo);
			btn_delete.setVisibility(View.GONE);
			title.setText(AppUtils.getLocalizedString(getActivity(), R.string.select_app));
		}
		
		
		return titleView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		AppInfo info = mAdapter.getItem(position);
		
		if (mListener != null) {
			PackageManager pm = mContext.getPackageManager();
			
			CharSequence label = info.label;
			
			// A missing label becomes an empty string, so the listener always gets a non-null
			// label with the package name.
			if (label != null) {
				mListener.onListItemSelected(new PackageVo(label.toString(), info.applicationInfo.packageName));
			} else {
				mListener.onListItemSelected(new PackageVo("", info.applicationInfo.packageName));
			}
		}
		// The dialog closes on any tap, even when no listener is set.
		dismiss();
	}
	
	public void setListener(OnListDialogItemSelect listener) {
		this.mListener = listener;
	}
	
	@Override
	public void onLoaderReset(Loader<List<AppInfo>> loader) {
		mAdapter.setData(null);
	}
	
	@Override
	public void onLoadFinished(Loader<List<AppInfo>> loader, List<AppInfo> items) {
		// Stored so later search edits filter the full loaded list rather than the adapter's
		// current, possibly filtered, contents.
		this.items = items;
		
		mAdapter.setData(items);
		mListView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filtering always starts from items, so deleting characters widens the results again. For
		// example, "map" keeps an app labelled "Maps", and clearing the box restores every entry.
		if (s == null || TextUtils.isEmpty(s)) {
			mAdapter.setData(items);
		} else {
			
			// Before the list has loaded, items is null and the adapter is given null rather than
			// an empty list.
			List<AppInfo> filtered = null;
			if (items != null) {
				filtered = new ArrayList<AppInfo>();
				
				for (AppInfo i : items) {
					
					if (isKeywordMatch(i, s.toString())) {
						filtered.add(i);
					}
				}
			}
			
			mAdapter.setData(filtered);
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}


	@Override
	public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
		mListView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		// Passes the current search text to the loader; ListView and progress visibility are
		// swapped back in onLoadFinished.
		return new ApplicationsLoader(getActivity(), mEditSearchQuery.getText());
	}
	
	// Matches the keyword against the package name or the label, case-insensitively
	private boolean isKeywordMatch(AppInfo info, String keyword) {
		
		// The caller checks emptiness before trimming, so a query of only spaces passes that
		// check. It becomes "" at the next step, and contains("") then matches every app.
		if(TextUtils.isEmpty(keyword)) {
			return true;
		}
		
		// Lowercasing and trimming make " Map " match the package "com.example.maps" or the label
		// "Maps".
		keyword = String.valueOf(keyword).toLowerCase().trim();
		
		String packageName = info.applicationInfo.packageName;
		CharSequence label = info.label;
		
		boolean found = false;
		
		found |= packageName.toLowerCase().contains(keyword);
		// A null label cannot match, so such apps are found only by package name.
		found |= label != null ? label.toString().toLowerCase().contains(keyword) : false;
		return found;
		
	}
	
	/**
	 * Takes the same steps as onLoadFinished, for the case where the cached session list is used
	 * and no loader runs.
	 */
	private void loadCompleted(List<AppInfo> items) {
		this.items = items;
		
		mAdapter.setData(items);
		mListView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * onListItemSelected receives the tapped app's label and package name; onItemDeleted fires
	 * after the saved selection has been cleared.
	 */
	public interface OnListDialogItemSelect {
		void onListItemSelected(PackageVo obj);
		void onItemDeleted();
	}
	
}
