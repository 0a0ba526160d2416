/*
 * Shows the device's stored photos in a grid whose column count and square thumbnail size come
 * from the screen width, recomputed on each configuration change. loadData runs a GetPhotoListTask
 * and fills the adapter, and swipe-to-refresh, the empty view's reload button and refresh() all
 * call it. In browse mode a tap opens ImagePagerActivity; in edit mode it toggles a PhotoData
 * selection flag that deleteSelected later reads. The two delete tasks remove database rows,
 * delete the files and rescan them in the background, then update the grid on the UI thread and
 * broadcast ACTION_PHOTO_ITEM_CHANGED. onCreateView must run before onActivityCreated, because the
 * click listener and the first load use the grid, adapter and DBHelper created there.
 */
package com.zalravo.blackbox.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.CustomAlertDialog;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.db.DBHelper;
import com.zalravo.blackbox.history.VideoListFragment;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.support.PhotoBaseFragment;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.util.Util;
import com.zalravo.blackbox.vo.PhotoData;
import com.zalravo.blackbox.vo.Size;
import com.zalravo.blackbox.widget.ABProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SinglePhotoListFragment extends PhotoBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Thumbnail edge in pixels, set by setImageSize; the height is always copied from the width,
	 * so thumbnails are square.
	 */
	private int width_thumbnail;
	private int height_thumbnail;

	private PhotoAdapter mPhotoAdapter;
	private GridView mGridView;
	private LinearLayout mEmptyView;
	private DBHelper mDBHelper;

	/**
	 * The load currently running, if any; loadData stops it before starting a replacement, and
	 * onDestroy stops it.
	 */
	private GetPhotoListTask mGetPhotoListTask;
	/**
	 * Read from the fragment arguments in onCreate and passed to every GetPhotoListTask run; it
	 * stays 0 when no arguments were set.
	 */
	private long startTime;

	private YWMLog logger = new YWMLog(SinglePhotoListFragment.class);
	// 1 = normal (browse) mode, otherwise selection/edit mode
	private int LIST_MODE = 1;

	private ProgressBar progressBar;
	private ABProgressDialog mABProgressDialog;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Puts startTime in the arguments Bundle rather than a field, so the value is still there when
	 * the system recreates the fragment with the no-arg constructor.
	 */
	public static SinglePhotoListFragment newInstance(long startTime) {
		SinglePhotoListFragment fragment = new SinglePhotoListFragment();

		Bundle args = new Bundle();
		args.putLong("startTime", startTime);
		fragment.setArguments(args);
		return fragment;
	}

	public SinglePhotoListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			startTime = getArguments().getLong("startTime");
		}

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Every view reference below comes from this inflated layout, so the layout must contain
		// all of these ids.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.photo_list, container, false);
		progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);

		mGridView = ((GridView) v.findViewById(R.id.gallery_view));
		mPhotoAdapter = new PhotoAdapter(getActivity());
		mGridView.setAdapter(mPhotoAdapter);

		mEmptyView = (LinearLayout) v.findViewById(R.id.empty_view);
		// Only sets the empty view's texts and reload click; the view is attached to the grid
		// later, by applyEmptyView.
		setEmptyView();

		mDBHelper = new DBHelper(getActivity());
		initialize(v);

		// Run here because it needs mGridView and the adapter, both created above.
		setImageSize();

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Adapter listener
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes the adapter's current list; the same position is handed to
				// the pager so it can open at this photo.
				PhotoData data = mPhotoAdapter.getItem(position);
				if (LIST_MODE == 1) {
					Intent i = new Intent(getActivity(), ImagePagerActivity.class);
					i.putExtra("startTime", data.getStartTime());
					i.putExtra("com.zalravo.blackbox.IMAGE_POSITION", position);
					startActivity(i);
				} else {
					// Edit mode only flips the flag; nothing is deleted until deleteSelected runs.
					data.setSelected(!data.isSelected());
					mPhotoAdapter.notifyDataSetChanged();
				}
			}
		});

		loadData();
	}

	public void setEmptyView() {

		((TextView) mEmptyView.findViewById(R.id.text_empty)).setText(AndroidUtil.getString(getActivity(), R.string.exist_not_photo_gallery));
		Button button = (Button) mEmptyView.findViewById(R.id.btn_reload);
		button.setText(AndroidUtil.getString(getActivity(), R.string.text_reload));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	private void loadData() {

		// With no activity there is nothing to load into, so only the pull-to-refresh spinner is
		// cleared to avoid leaving it spinning.
		if (this.getActivity() == null) {
			swipeRefreshLayout.setRefreshing(false);
			return;
		}

		boolean isSdCard = checkSdCard();
		if (isSdCard) {
			// Stops the earlier load first, so an older result cannot arrive after the newer one.
			if (mGetPhotoListTask != null) {
				mGetPhotoListTask.stop();
			}

			// Clears the grid before loading, so the old items are not shown while the new list
			// loads.
			mPhotoAdapter.removeItems();

			mGetPhotoListTask = new GetPhotoListTask(getActivity(), getActivity().getSupportFragmentManager(), mDBHelper, new GetPhotoListTask.PhotoListCallbackListener() {

				@Override
				public void onSuccess(ArrayList<PhotoData> result) {
					// Both the progress bar and the swipe spinner are cleared, because the load
					// may have been started by either one.
					setSupportProgressBarVisibility(false);
					swipeRefreshLayout.setRefreshing(false);
					mPhotoAdapter.setData(result);
					mPhotoAdapter.notifyDataSetChanged();
					applyEmptyView();
				}

				@Override
				public void onFail() {
					setSupportProgressBarVisibility(false);
					swipeRefreshLayout.setRefreshing(false);
					applyEmptyView();
				}

				@Override
				public void onStart() {
					// When the user pulled to refresh, the swipe spinner is already showing, so
					// the extra progress bar is skipped.
					if (!swipeRefreshLayout.isRefreshing()) {
						setSupportProgressBarVisibility(true);
					}
					// Detaches the empty view during loading, so the cleared adapter does not
					// briefly show the "no photos" message.
					mGridView.setEmptyView(null);
					mEmptyView.setVisibility(View.GONE);
				}
			});

			mGetPhotoListTask.execute(startTime);

		} else {
			swipeRefreshLayout.setRefreshing(false);
			Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_no_sdcard), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mPhotoAdapter != null) {
			mPhotoAdapter.onDestroy();
		}

		if (mGetPhotoListTask != null) {
			mGetPhotoListTask.stop();
		}

		this.setHasOptionsMenu(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Screen width changes on rotation, so columns and thumbnail size are computed again.
		setImageSize();
	}

	private void setImageSize() {
		WindowManager wm = (WindowManager) getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		float fontScale = metrics.scaledDensity;

		// The padding counts toward each column's share of the screen width.
		int itemPadding = getResources().getDimensionPixelSize(R.dimen.photo_list_padding);
		int itemWidth = getResources().getDimensionPixelSize(R.dimen.photo_list_width);

		Size lcdSize = Common.getLcdSize(getActivity());
		// At least two columns; more only when half the width fits one item plus padding. Example:
		// 1080px width, item 300, padding 10 gives 540 >= 310, so nums = 1080 / 310 = 3; a 500px
		// width gives 250 < 310, so nums stays 2.
		int nums = 2;
		if (lcdSize.getWidth() / 2 >= itemWidth + itemPadding) {
			nums = lcdSize.getWidth() / (itemWidth + itemPadding);
		}

		// Integer math: with the first example above, 1080 / 3 - 10 * 3 = 330px per thumbnail.
		width_thumbnail = (lcdSize.getWidth() / nums) - (itemPadding * nums);
		height_thumbnail = width_thumbnail;

		mGridView.setNumColumns(nums);

		logger.e("width_thumbnail-->" + width_thumbnail + ", nums --> " + nums);

		if (mPhotoAdapter != null) {
			mPhotoAdapter.setWidthHeight(width_thumbnail, height_thumbnail);
			mPhotoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void deleteSelected() {

		// Counts the selected items first, so the user is told to pick photos instead of being
		// asked to confirm an empty delete.
		ArrayList<PhotoData> list = mPhotoAdapter.getItems();
		int selectCount = 0;
		for (int i = 0; i < list.size(); i++) {
			if (((PhotoData) list.get(i)).isSelected()) {
				selectCount++;
			}
		}

		if (selectCount == 0) {
			CustomAlertDialog mCustomAlertDialog = new CustomAlertDialog(getActivity(), AndroidUtil.getString(getActivity(), R.string.select_delete),
					AndroidUtil.getString(getActivity(), R.string.please_select_delete_photo), AndroidUtil.getString(getActivity(), R.string.confirm));
			mCustomAlertDialog.createDialog();
			mCustomAlertDialog.show();
		} else {
			showDeleteDialog(AndroidUtil.getString(getActivity(), R.string.select_delete), AndroidUtil.getString(getActivity(), R.string.select_delete_message_photo),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Checked again inside the confirm click, because the list can change
							// while the dialog is open.
							if (list != null && list.size() > 0) {
								new DeletePhotoTask().execute();
							}
						}
					});
		}
	}

	@Override
	public void deleteAll() {
		// With an empty grid no dialog is shown at all.
		if (mPhotoAdapter.getCount() > 0) {
			showDeleteDialog(AndroidUtil.getString(getActivity(), R.string.select_all), AndroidUtil.getString(getActivity(), R.string.select_all_message_photo),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mPhotoAdapter.getCount() > 0) {
								new DeleteAllPhotoTask().execute();
							}
						}
					});
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void setEditMode(int mode) {
		LIST_MODE = mode;
		mPhotoAdapter.setMode(mode);
		ArrayList<PhotoData> items = mPhotoAdapter.getItems();

		// Leaving edit mode clears every selection flag, so an old selection does not carry over
		// to the next edit session.
		if (items != null && mode == 1) {
			for (int i = 0; i < items.size(); i++) {
				PhotoData data = items.get(i);
				data.setSelected(false);
			}
			mPhotoAdapter.setData(items);
		}

		mPhotoAdapter.notifyDataSetChanged();
	}

	private void showDeleteDialog(String title, String message, DialogInterface.OnClickListener listener) {

		CustomAlertDialog mCustomAlertDialog = new CustomAlertDialog(getActivity(), title, message, AndroidUtil.getString(getActivity(), R.string.delete),
				AndroidUtil.getString(getActivity(), R.string.cancel));
		// Only the positive (delete) button gets the listener; cancel just closes the dialog.
		mCustomAlertDialog.setPositiveListener_(listener);
		mCustomAlertDialog.createDialog();
		mCustomAlertDialog.show();
	}

	private boolean checkSdCard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only or missing volume shows the no-SD-card toast
		// instead of loading.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	private class DeletePhotoTask extends TokAsyncTask {

		/**
		 * Adapter positions whose rows and files were removed; filled on the background thread and
		 * applied only in onPostExecute on the UI thread.
		 */
		private final ArrayList<Integer> removed = new ArrayList<Integer>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(AndroidUtil.getString(getActivity(), R.string.progress_in_deleting));
		}

		@Override
		protected AsyncTaskResult<Object> doInBackground(Object... params) {

			try {
				int result = 0;

				// Reads the adapter's live list from the background thread; the adapter is not
				// changed until onPostExecute.
				ArrayList<PhotoData> list = mPhotoAdapter.getItems();

				// The loop walks backwards, so the indexes are collected in descending order and
				// removing them one by one in onPostExecute keeps the remaining ones valid.
				for (int i = list.size() - 1; i >= 0; i--) {

					PhotoData m = list.get(i);
					if (m.isSelected()) {
						// The file is deleted and its index recorded only when the row delete
						// reports at least one row, so the grid and the files stay in step with
						// the table.
						int delete = mDBHelper.deleteRow("TPHOTO", "IDX", m.getIdx());
						if (delete > 0) {
							File file = new File(m.getFilename());
							Util.deleteFile(file);
							// Rescans the deleted path so the media store drops it as well.
							Common.scanPhotoFile(getActivity(), file);
							removed.add(i);
						}
						// Adds up the affected row counts, and onPostExecute uses the total for
						// its message; for example, 3 selected with 1 failing row delete gives 2.
						result += delete;
					}
				}

				return new AsyncTaskResult<Object>(result);
			} catch (Exception e) {

				return new AsyncTaskResult<Object>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Object> result) {
			
			super.onPostExecute(result);
			dismissDialog();

			// Applied before the activity check, so the adapter matches the database even when the
			// screen is gone.
			for (int i = 0; i < removed.size(); i++) {
				mPhotoAdapter.removeItem(removed.get(i));
			}

			if (getActivity() == null) {
				return;
			}

			if (result == null || result.existError()) {
				Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_photo_fail));
				return;
			}

			if (result.getResult() == null) {
				Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_photo_fail));
			} else {
				// A missing or non-numeric result is read as 0 and reported as a failure.
				int count = UaTools.getValue(result.getResult(), 0);
				if (count > 0) {
					Common.toast(getActivity(), count + AndroidUtil.getString(getActivity(), R.string.delete_result_count_photo));
					mPhotoAdapter.notifyDataSetChanged();
					applyEmptyView();
					getActivity().sendBroadcast(new Intent("ACTION_PHOTO_ITEM_CHANGED"));
				} else {
					Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_photo_fail));
				}
			}
		}
	}

	private class DeleteAllPhotoTask extends TokAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(AndroidUtil.getString(getActivity(), R.string.progress_in_deleting));
		}

		@Override
		protected AsyncTaskResult<Object> doInBackground(Object... params) {
			try {

				int result = 0;
				// The file list is read before the rows are removed, because its filenames are
				// needed to delete the files afterwards.
				String mDateType = Common.getDateTypeStr(getActivity());
				List list = mDBHelper.getPhotoDataFileAll(mDateType);
				if (list != null) {
					result = mDBHelper.deleteAll("TPHOTO");
					// Files are only touched when the table delete affected rows.
					if (result > 0) {
						for (Object m : list) {
							File file = new File(((PhotoData) m).getFilename());
							Util.deleteFile(file);
							Common.scanPhotoFile(getActivity(), file);
						}
					}
				}
				return new AsyncTaskResult<Object>(result);
			} catch (Exception e) {

				return new AsyncTaskResult<Object>(e);
			}
		}

		@Override
		protected void onPostExecute(final AsyncTaskResult<Object> result) {
			dismissDialog();
			super.onPostExecute(result);

			if (getActivity() == null) {
				return;
			}

			if (result == null || result.existError()) {
				Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_photo_fail));
				return;
			}

			// Shown for any result without an error; a zero count then adds the failure toast.
			Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.delete_all_result__photo));

			int count = UaTools.getValue(result.getResult(), 0);
			if (count > 0) {
				// Instead of editing the adapter, the whole list is reloaded from the now empty
				// table.
				loadData();
				getActivity().sendBroadcast(new Intent("ACTION_PHOTO_ITEM_CHANGED"));
			} else {
				Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_photo_fail));
			}
		}
	}

	@Override
	public void refresh() {
		loadData();
	}

	/**
	 * Both attaches the empty view and sets its visibility, because loadData's onStart hides it
	 * directly.
	 */
	private void applyEmptyView() {

		if (mPhotoAdapter.getCount() == 0) {
			mGridView.setEmptyView(mEmptyView);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setEmptyView(null);
			mEmptyView.setVisibility(View.GONE);
		}
	}

	private void dismissDialog() {
		// The dialog is closed whenever it is showing, even while the fragment is paused.
		if (mABProgressDialog != null && mABProgressDialog.getDialog() != null) {
			if (mABProgressDialog.getDialog().isShowing()) {
				mABProgressDialog.getDialog().dismiss();
			}
		}
	}

	private void showDialog(String message) {

		// Returns while the fragment is not resumed, since showing a DialogFragment after state is
		// saved throws; the delete then runs with no progress dialog.
		if (!isResumed()) {
			return;
		}
		// Closes any earlier dialog, so at most one progress dialog from this fragment is open.
		dismissDialog();
		mABProgressDialog = ABProgressDialog.newInstance(message);
		// The tag is built from VideoListFragment's class name, so the two screens use the same
		// dialog tag.
		mABProgressDialog.show(getActivity().getSupportFragmentManager(), VideoListFragment.class.getName() + "DialogTag");
	}

	private void setSupportProgressBarVisibility(boolean show) {
		if (progressBar != null) {
			int progressBarVisibility = show ? View.VISIBLE : View.GONE;
			progressBar.setVisibility(progressBarVisibility);
		}
	}

	@Override
	public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
		return false;
	}
}
