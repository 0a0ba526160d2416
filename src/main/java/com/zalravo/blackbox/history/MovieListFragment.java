/*
 * Shows one paged, filtered list of recorded movies from the local database and lets the user
 * play, select, save, share, upload and delete them. Each LoadMoviesTask queries one page in the
 * background and appends it to HistoryAdapter. Scrolling to the last row starts the next page, and
 * reloadList resets paging and clears the adapter before loading again. Saves and deletes run in
 * BaseAsyncTask subclasses that show a progress dialog, change the database and files off the main
 * thread, then patch the adapter and send a broadcast. Each task kind lives in one field, and any
 * earlier task of that kind is cancelled before a new one starts.
 */
package com.zalravo.blackbox.history;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.photo.BaseAsyncTask;
import com.zalravo.blackbox.support.BaseFragment;
import com.zalravo.blackbox.support.CountingActivity;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.MessageDialogBuilder;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util2.FileUtils2;
import com.zalravo.blackbox.video.YoutubeSettingActivity;
import com.zalravo.blackbox.video.youtube.UploadService;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.widget.ListDialogFragment;
import com.zalravo.blackbox.widget.MessageDialogFragment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MovieListFragment extends BaseFragment implements View.OnClickListener,
		MenuItem.OnMenuItemClickListener, HistoryAdapter.ListItemListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Sticky-header list that hosts the adapter; created in onCreateView and also used to subtract
	 * header rows from context-menu positions.
	 */
	private StickyListHeadersListView listView;
	/**
	 * Holds the loaded rows and their selection and expand state; it is null until onCreateView
	 * runs, which is why the public helpers check it first.
	 */
	private HistoryAdapter adapter;
	/**
	 * Shared helper created in onCreate and used by deleteMovie and SetSaveTask; LoadMoviesTask
	 * opens its own instead.
	 */
	private BlackboxDatabase database;

	/**
	 * One field per task kind, so the matching cancel method can stop the previous task before the
	 * field is replaced.
	 */
	private SetSaveTask saveTask;
	private DeleteItemTask deleteItemTask;
	private DeleteSelectedTask deleteSelectedTask;
	private DeleteAllTask deleteAllTask;
	private LoadMoviesTask loadTask;

	private LinearLayout emptyView;

	private SwipeRefreshLayout refreshLayout;
	private ProgressBar progressBar;
	/**
	 * The single progress dialog; showProgress dismisses the old one before creating a new one, so
	 * at most one is kept here.
	 */
	private MessageDialogFragment progressDialog;

	// 1: play mode, 2: edit (selection) mode
	public int viewMode = 1;
	/**
	 * Number of the last page requested: resetPaging sets it to 0 and each LoadMoviesTask
	 * increments it when it is constructed.
	 */
	public int pageIndex = 0;
	/**
	 * Rows per page query, so page 3 covers rows 41 to 60 when the value is 20.
	 */
	public int pageSize = 20;
	/**
	 * pageIndex as of the last load that returned a list; copied back into pageIndex when a load
	 * fails.
	 */
	private int savedPageIndex = 0;
	private int unfilteredCount;
	/**
	 * Row count for the current reset; 0 means not yet known, and the next LoadMoviesTask fills it
	 * from getMovieCount before querying.
	 */
	private int totalCount;
	/**
	 * Scroll end that last started a page load; it stops repeated onScroll calls at the same end
	 * from asking for the same page twice.
	 */
	private int lastScrollEnd;
	// 0: all movies, 3: saved movies, otherwise filtered by type
	private int movieType = 0;
	/**
	 * This fragment's index among its siblings; it is compared with the host's count in
	 * onActivityCreated and passed to refreshOtherFragmentsExcept.
	 */
	private int position;

	/**
	 * A reload was asked for while not resumed; it is saved in the instance state and consumed by
	 * onResume or reloadIfNeeded.
	 */
	private boolean itemChanged = false;
	/**
	 * Set when updateItem patched the adapter, so the next onResume or reloadIfNeeded notifies the
	 * list once more.
	 */
	private boolean dataChanged = false;

	/**
	 * Returns 0 before the view exists, which reloadIfNeeded treats as an empty list that needs
	 * loading.
	 */
	public int getItemCount() {
		return adapter != null ? adapter.getCount() : 0;
	}

	/**
	 * Dismisses whenever the dialog is showing, even while the fragment is paused.
	 */
	private void dismissProgress() {
		// getDialog() is null until the dialog fragment has built its dialog, so both references
		// are checked before isShowing.
		if (progressDialog != null && progressDialog.getDialog() != null) {
			if (progressDialog.getDialog().isShowing())
				progressDialog.getDialog().dismiss();
		}
	}

	/**
	 * Used by SetSaveTask after a save toggle; unlike updateItem it has no null guard and
	 * invalidates the whole list.
	 */
	public void replaceItem(MovieData item) {
		adapter.replaceItem(item);
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Swaps in the changed movie and sets dataChanged so the list is notified once more on the
	 * next resume.
	 */
	public void updateItem(MovieData item) {
		if (adapter == null || item == null)
			return;

		adapter.replaceItem(item);
		adapter.notifyDataSetChanged();
		dataChanged = true;
	}

	/**
	 * Updates only the YouTube details of the matching row through the adapter; no reload or
	 * paging change.
	 */
	public void refreshItem(MovieData item) {
		if (adapter == null)
			return;

		adapter.updateYoutubeInfo(item);
	}

	/**
	 * Reloads at once when visible; otherwise sets itemChanged so onResume or reloadIfNeeded
	 * reloads later.
	 */
	public void refreshIfResumed() {
		if (isResumed()) {
			reloadList();
		} else {
			itemChanged = true;
		}
	}

	/**
	 * Each cancel helper does nothing when no task of that kind has been started.
	 */
	private void cancelDeleteAll() {
		if (deleteAllTask != null) {
			deleteAllTask.cancelTask();
		}
	}

	private void cancelDeleteSelected() {
		if (deleteSelectedTask != null) {
			deleteSelectedTask.cancelTask();
		}
	}

	private void cancelDeleteItem() {
		if (deleteItemTask != null) {
			deleteItemTask.cancelTask();
		}
	}

	private void cancelLoad() {
		if (loadTask != null) {
			loadTask.cancelTask();
		}
	}

	private void cancelSave() {

		if (saveTask != null) {
			saveTask.cancelTask();
		}
	}

	/**
	 * Runs on a delete task's background thread and returns the number of movie rows removed, 0
	 * for null. Exceptions are left to the calling task, which turns them into an error Result.
	 */
	private int deleteMovie(MovieData data)
			throws IOException, IllegalAccessException, InvocationTargetException {

		if (data == null) {
			return 0;
		}

		// Location rows are matched by the movie's start time and removed even when the movie row
		// is already gone.
		database.deleteByColumn("TLOCATION", "STARTTIME", data.getStarttime());

		int count = database.deleteByColumn("TMOVIE", "IDX", data.getIdx());

		// The video file, its media entry and its path are removed only when the movie row was
		// deleted, so a count of 0 leaves the files on disk.
		if (count > 0) {
			File file = new File(data.getFilename());
			FileUtils2.deleteFile(getContext(), file);
			RecordingUtils.notifyVideoRemoved(getContext(), file);
			FileUtils2.deletePath(getContext(), data.getFilename());
		}
		return count;
	}

	/**
	 * Expand and collapse need no work here; the adapter keeps that state itself.
	 */
	@Override
	public void onItemExpanded(int position) {
	}

	@Override
	public void onRefresh() {
		reloadList();
	}

	@Override
	public void onItemCollapsed(int position) {
	}

	/**
	 * Toggles selection only in edit mode and only for a position inside the adapter, so a late
	 * callback after a reload is ignored.
	 */
	@Override
	public void onIgnor(int position) {
		if (adapter == null || adapter.getCount() <= position
				|| viewMode != 2)
			return;

		MovieData item = adapter.getItem(position);
		if (item != null) {
			item.setSelected(!item.isSelected());
			adapter.refresh();
		}
	}

	/**
	 * Casts the host; a host that is not a CountingActivity makes this throw ClassCastException.
	 */
	private CountingActivity getHostActivity() {
		return (CountingActivity) getActivity();
	}

	/**
	 * An empty list or a pending change triggers a full reload; a pending patch only notifies the
	 * adapter.
	 */
	public void reloadIfNeeded() {

		if (getItemCount() == 0 || itemChanged) {
			itemChanged = false;
			reloadList();
		}

		if (adapter != null && dataChanged) {
			dataChanged = false;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks the host VideoListActivity to refresh every other tab, either when forced or when this
	 * list has just become empty.
	 */
	private void refreshParentList(boolean force) {

		if (getActivity() == null)
			return;

		boolean isEmpty = adapter.getCount() == 0;
		if (force || isEmpty) {
			((VideoListActivity) getActivity()).refreshOtherFragmentsExcept(position);
		}
	}

	/**
	 * With totalCount 45 and 40 rows loaded this is false, so reaching the end loads page 3. While
	 * totalCount is still 0 it is true for any row count.
	 */
	private boolean isAllLoaded() {
		return adapter.getCount() >= totalCount;
	}

	/**
	 * With no activity it only stops the refresh spinner. Otherwise it starts one load, and
	 * constructing the task advances pageIndex.
	 */
	public void loadMovies() {

		if (getActivity() == null) {
			refreshLayout.setRefreshing(false);
			return;
		}

		if (RecordingUtils.isExternalStorageMounted()) {
			// Cancelling first leaves at most one load running; the map passed in is empty and
			// LoadMoviesTask reads no parameters.
			cancelLoad();
			HashMap<String, Object> map = new HashMap<>();
			loadTask = new LoadMoviesTask();
			loadTask.startTaskWithMap(map);

		} else {
			// Without external storage no load starts, so the swipe spinner is stopped here and a
			// toast explains why.
			refreshLayout.setRefreshing(false);
			RecordingUtils.showToast(getActivity(),
					AppUtils.getLocalizedString(getActivity(), R.string.txt_alert_no_disk),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Deletes every row currently loaded in the adapter, not rows of pages never loaded. The list
	 * is read when the button is pressed.
	 */
	public void confirmDeleteAll() {
		showConfirmDialog(AppUtils.getLocalizedString(getActivity(), R.string.txt_cmd_delete_all),
				AppUtils.getLocalizedString(getActivity(), R.string.txt_dialog_delete_all), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						List<MovieData> items = adapter.getItems();
						if (items != null && items.size() > 0) {
							cancelDeleteAll();
							deleteAllTask = new DeleteAllTask();
							deleteAllTask.startTaskWith(items);
						} // end if
					}
				});
	}

	/**
	 * Counts selected rows first: with none it shows an OK-only notice, otherwise it asks for
	 * confirmation. The whole list goes to DeleteSelectedTask, which picks out the selected rows
	 * itself.
	 */
	public void confirmDeleteSelected() {
		final List<MovieData> items = adapter.getItems();
		int checked = 0;

		for (int i = 0; i < items.size(); i++) {
			MovieData item = items.get(i);
			if (item != null && item.isSelected()) {
				checked++;
			} // end if
		} // end for

		if (checked == 0) {
			MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(getActivity(),
					AppUtils.getLocalizedString(getActivity(), R.string.txt_title_delete),
					AppUtils.getLocalizedString(getActivity(), R.string.txt_no_selected_items),
					AppUtils.getLocalizedString(getActivity(), R.string.txt_cmd_ok));
			dialogBuilder.buildDialog();
			dialogBuilder.show();

		} else {

			showConfirmDialog(AppUtils.getLocalizedString(getActivity(), R.string.txt_title_delete),
					AppUtils.getLocalizedString(getActivity(), R.string.txt_dialog_delete_item), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (items != null && items.size() > 0) {
								cancelDeleteSelected();
								deleteSelectedTask = new DeleteSelectedTask();
								deleteSelectedTask.startTaskWith(items);
							} // end if
						}
					});
		} // end else
	}

	/**
	 * The adapter's edit flag is set before the mode itself.
	 */
	public void setViewMode(int newValue) {

		adapter.setEditMode(newValue == 2);

		viewMode = newValue;
		adapter.setMode(newValue);

		List<MovieData> items = adapter.getItems();
		// Returning to play mode clears every selection; the adapter is refreshed only if at least
		// one row was selected, so with 0 of 20 selected nothing is redrawn.
		if (items != null && newValue == 1) {
			boolean isSet = false;
			for (int i = 0; i < items.size(); i++) {

				if (items.get(i).isSelected()) {
					items.get(i).setSelected(false);
					isSet = true;
				} // end if
			} // end for

			if (isSet) {
				adapter.refresh();
			}
		}
	}

	/**
	 * Per-row button callbacks from the adapter; each resolves the position against the current
	 * adapter items.
	 */
	private HistoryAdapter.OnItemActionListener itemListener = new HistoryAdapter.OnItemActionListener() {

		@Override
		public void onUploadClick(int position) {

			MovieData item = adapter.getItem(position);
			if (item != null) {
				uploadMovie(item);
			} // end if
		}

		@Override
		public void onShareClick(int position) {
			MovieData item = adapter.getItem(position);
			if (item != null) {
				shareMovie(item);
			} // end if
		}

		@Override
		public void onSaveClick(int position) {
			toggleSaveItem(position);
		}

		@Override
		public void onDeleteClick(int position) {
			confirmDeleteItem(position);
		}
	};

	/**
	 * After this the next LoadMoviesTask asks for page 1, recounts rows because totalCount is 0,
	 * and any end scroll may load again.
	 */
	private void resetPaging() {
		pageIndex = 0;
		totalCount = 0;
		lastScrollEnd = 0;
	}

	private void setProgressVisible(boolean visible) {
		if (progressBar != null) {
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Flips the saved flag through SetSaveTask; a null row (position out of range) does nothing.
	 */
	private void toggleSaveItem(final int position) {
		MovieData movie = adapter.getItem(position);
		if (movie == null) {
			return;
		}
		cancelSave();
		saveTask = new SetSaveTask();
		saveTask.startTaskWith(movie);
	}

	/**
	 * Offers Share and Upload. The chosen label is compared with the localized Share text, and any
	 * other choice uploads.
	 */
	private void showItemOptions(final int position) {

		final MovieData a = adapter.getItem(position);
		if (a == null)
			return;

		final String[] items = new String[2];

		int pos = 0;
		items[pos++] = AppUtils.getLocalizedString(getActivity(), R.string.txt_cmd_share);
		items[pos++] = AppUtils.getLocalizedString(getActivity(), R.string.txt_cmd_upload);

		ListDialogFragment listDialog = ListDialogFragment.newInstance(
				AppUtils.getLocalizedString(getActivity(), R.string.txt_cmd_share), items);
		listDialog.setItemSelectListener(new ListDialogFragment.ItemSelectListener() {

			@Override
			public void onItemSelected(String name) {
				String itemShare = AppUtils.getLocalizedString(getActivity(), R.string.txt_cmd_share);
				if (itemShare.equals(name)) {
					shareMovie(a);
				} else {
					uploadMovie(a);
				}
			}
		});
		listDialog.show(getFragmentManager(), "listDialog");
	}

	/**
	 * Shows the movie's info text in a dialog; the positive button copies that text to the
	 * clipboard and confirms with a toast.
	 */
	private void shareMovieLink(int position) {

		MovieData movie = adapter.getItem(position);
		if (movie == null)
			return;

		String viewPage = RecordingUtils.getDateTimePattern(getActivity());
		String sendContent = RecordingUtils.buildMovieInfoText(getActivity(), movie, viewPage);

		MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(getActivity(),
				movie.getTitle(), sendContent,
				AppUtils.getLocalizedString(getActivity(), R.string.txt_share_movie),
				AppUtils.getLocalizedString(getActivity(), R.string.txt_cmd_close));
		dialogBuilder.setPositiveListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				RecordingUtils.copyToClipboard(getActivity(), sendContent, null);
				RecordingUtils.showToast(getActivity(),
						AppUtils.getLocalizedString(getActivity(), R.string.txt_alert_copy_url_done),
						Toast.LENGTH_SHORT);
			}
		});
		dialogBuilder.buildDialog();
		dialogBuilder.show();
	}

	/**
	 * Shares the video file itself; a missing file shows an alert instead of an empty share.
	 */
	private void shareMovie(final MovieData b) {

		if (b == null)
			return;

		try {

			String path = b.getFilename();
			File file = new File(path);
			if (!file.exists()) {
				RecordingUtils.showAlert(getContext(),
						AppUtils.getLocalizedString(getContext(), R.string.txt_cmd_share),
						AppUtils.getLocalizedString(getContext(), R.string.txt_error_no_exists_file));
				return;
			}

			Uri uri = AppUtils.getFileUri(getContext(), file);

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// Lets the receiving app read the URI from AppUtils.getFileUri, since it does not own
			// the file.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			shareIntent.setType("video/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,
					AppUtils.getLocalizedString(getActivity(), R.string.app_name));
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

			String viewPage = RecordingUtils.getDateTimePattern(getActivity());
			String content = RecordingUtils.buildMovieInfoText(getActivity(), b, viewPage);
			shareIntent.putExtra(Intent.EXTRA_TEXT, content);

			// If no app can handle the chooser, ActivityNotFoundException is caught below and
			// shown as a toast.
			startActivity(Intent.createChooser(shareIntent, "Email:"));

		} catch (ActivityNotFoundException e) {
			RecordingUtils.showToast(getContext(),
					"The device is not able to execute this function.");
		}
	}

	/**
	 * Uploading needs a connected account. Without one, the user is offered YouTube settings with
	 * an auth request.
	 */
	private void uploadMovie(final MovieData b) {
		if (b == null)
			return;

		if (RecordingUtils.isConnectedWithAccount2(getActivity())) {
			// 10 s is the shortest video that is uploaded; the same number is shown in the error
			// message below.
			if (!RecordingUtils.isShortMovie(b, 10)) {
				RecordingUtils.showDialogWithTwoButtons(getActivity(),
						"",
						AppUtils.getLocalizedString(getActivity(),
								R.string.txt_title_upload_confirm),
						AppUtils.getLocalizedString(getActivity(), R.string.txt_pre_upload_movie),
						AppUtils.getLocalizedString(getActivity(), R.string.txt_cmd_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Checked again when the button is pressed, because the account
								// link may change while the dialog is open.
								if (RecordingUtils.isConnectedWithAccount2(getContext()) == false) {
									return;
								}
								// The movie is marked for forced upload before it is handed to
								// UploadService as a parcel extra.
								b.setForceUpload(true);
								Intent intent = new Intent(getActivity(), UploadService.class);
								intent.putExtra("ADD_MOVIE_DATA", b);
								AppUtils.startServiceCompat(getActivity(), intent);
							}
						},
						null);

			} else {
				RecordingUtils.showAlert(getActivity(),
						AppUtils.getLocalizedString(getActivity(), R.string.txt_title_upload_movie),
						String.format(AppUtils.getLocalizedString(getActivity(), R.string.txt_error_too_many_upload), 10));
			}

		} else {
			RecordingUtils.showDialogWithTwoButtons(getActivity(),
					"",
					AppUtils.getLocalizedString(getActivity(), R.string.txt_title_youtube_setting),
					AppUtils.getLocalizedString(getActivity(), R.string.txt_error_no_name),
					AppUtils.getLocalizedString(getActivity(), R.string.txt_cmd_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(getActivity(), YoutubeSettingActivity.class);
							i.putExtra("EXTRA_IS_AUTH_REQUEST", true);
							startActivity(i);
						}
					},
					null);
		}
	}

	/**
	 * The delete task receives both the position and the row read when the button is pressed.
	 */
	private void confirmDeleteItem(final int position) {

		showConfirmDialog(AppUtils.getLocalizedString(getActivity(), R.string.txt_title_delete),
				AppUtils.getLocalizedString(getActivity(), R.string.txt_dialog_delete_item), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// The position is checked against the current adapter size at click time,
						// since a reload or delete may have shrunk the list while the dialog was
						// open.
						if (position < position || position >= adapter.getCount())
							return;

						MovieData item = adapter.getItem(position);
						cancelDeleteItem();
						deleteItemTask = new DeleteItemTask(position, item);
						deleteItemTask.startTaskWith(position);
					}
				});
	}

	/**
	 * Nothing is shown when the fragment is not resumed; any older dialog is dismissed before the
	 * new one replaces the field.
	 */
	private void showProgress(final String message) {
		if (!isResumed())
			return;
		dismissProgress();
		progressDialog = MessageDialogFragment.newInstance(message);
		progressDialog.show(getChildFragmentManager(),
				MovieListFragment.class.getName() + "DialogTag");
	}

	public boolean hasSelectedItems() {
		return adapter.hasSelectedItems();
	}

	/**
	 * Builds a Delete / Cancel dialog; only the Delete button gets a listener.
	 */
	private void showConfirmDialog(final String title, final String message,
								   DialogInterface.OnClickListener positiveListener) {
		MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(getActivity(), title, message,
				AppUtils.getLocalizedString(getActivity(), R.string.txt_cmd_delete),
				AppUtils.getLocalizedString(getActivity(), R.string.txt_cmd_cancel));
		dialogBuilder.setPositiveListener(positiveListener);
		dialogBuilder.buildDialog();
		dialogBuilder.show();
	}

	/**
	 * The empty panel is attached and shown only when no rows are loaded, and detached and hidden
	 * otherwise.
	 */
	private void updateEmptyView() {
		if (adapter.getCount() == 0) {
			listView.setEmptyView(emptyView);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listView.setEmptyView(null);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Paging is reset before the load so the new task asks for page 1. Clearing first lets
	 * addItems see an empty adapter and treat the page as the first.
	 */
	public void reloadList() {
		resetPaging();
		adapter.collapseAll();
		adapter.clearItems();
		loadMovies();
	}

	/**
	 * Gives the empty panel localized text and a button that runs a full reload.
	 */
	public void setupEmptyView() {
		TextView txtEmpty = emptyView.findViewById(R.id.txtEmpty);
		txtEmpty.setText(AppUtils.getLocalizedString(getActivity(), R.string.txt_no_history));

		Button btnCmd = emptyView.findViewById(R.id.btnCmd);
		btnCmd.setText(AppUtils.getLocalizedString(getActivity(), R.string.txt_cmd_reload));
		btnCmd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadList();
			}
		});
	}

	/**
	 * Arguments carry the type filter and the tab position; onCreate and onActivityCreated read
	 * them back.
	 */
	public static MovieListFragment newInstance(int newMovieType, int newPosition) {

		MovieListFragment f = new MovieListFragment();
		Bundle args = new Bundle();
		args.putInt("movieType", newMovieType);
		args.putInt("position", newPosition);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is preferred over the original arguments, so a pending itemChanged survives
		// recreation.
		Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
		if (args != null) {
			position = args.getInt("position", 0);
			movieType = args.getInt("movieType", 0);
			itemChanged = args.getBoolean("isItemChanged");
		}

		setHasOptionsMenu(true);

		// This helper is used by deleteMovie and SetSaveTask.
		database = new BlackboxDatabase(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putInt("movieType", movieType);
		outState.putInt("position", position);
		outState.putBoolean("isItemChanged", itemChanged);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Same restore as onCreate, repeated after the activity exists.
		Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
		if (args != null) {
			position = args.getInt("position", 0);
			movieType = args.getInt("movieType", 0);
			itemChanged = args.getBoolean("isItemChanged");
		}

		getActivity().getContentResolver();

		// Only the fragment whose position equals the host's count loads at once. The others stay
		// empty until reloadIfNeeded, refreshIfResumed or a pull to refresh loads them.
		if (position == getHostActivity().getCount()) {
			loadMovies();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.list_history, container, false);
		progressBar = view.findViewById(R.id.progress);

		refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(this);

		listView = view.findViewById(R.id.listView);
		listView.setDrawingListUnderStickyHeader(true);
		listView.setAreHeadersSticky(true);

		registerForContextMenu(listView);
		// Row buttons report through itemListener, while expand, collapse and the ignore callback
		// come to this fragment.
		adapter = new HistoryAdapter(getActivity(), itemListener);
		adapter.setListItemListener(this);
		adapter.setSwipeViewResId(R.id.drawable_swipe);

		AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(
				adapter);
		animationAdapter.setAbsListView(listView.getWrappedList());
		animationAdapter.getViewAnimator().setInitialDelayMillis(500);

		listView.setAdapter(adapter);

		emptyView = view.findViewById(R.id.txtCmdPanel);
		setupEmptyView();

		addMask(view);

		// Endless scrolling: with 20 rows, first visible 12 and 8 visible, scrollEnd is 20 and
		// equals the count. If not all rows are loaded and lastScrollEnd is not 20, page 2 is
		// requested; later calls at 20 are ignored until more rows arrive.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int scrollEnd = firstVisibleItem + visibleItemCount;
				if (scrollEnd > 0 &&
					totalItemCount > 0 &&
					scrollEnd == adapter.getCount() &&
					!isAllLoaded() &&
					lastScrollEnd != scrollEnd) {
					lastScrollEnd = scrollEnd;
					loadMovies();
				} // end if
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});

		// In play mode a tap collapses an expanded row or plays the movie; in edit mode it toggles
		// the row's selection.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {

				MovieData item = adapter.getItem(position);
				if (item == null) {
					return;
				}

				if (viewMode == 1) {

					// An expanded row is collapsed rather than played, so the first tap on it
					// never opens the player.
					if(adapter.isExpanded(position)) {
						adapter.toggle(view);
					} else {

						// items of type 9 keep a URI in their file name
						if(item.getType() == 9) {
							RecordingUtils.openVideo(getContext(), Uri.parse(item.getFilename()));
						} else {
							// Other rows are opened in the player by their start time.
							RecordingUtils.startPlayer(getActivity(), item.getStarttime());
						}
					}

				} else {
					item.setSelected(!item.isSelected());
					adapter.refresh();
				} // end else
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Deferred work runs in the same order as reloadIfNeeded: a pending reload first, then a
	 * pending notify.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (itemChanged) {
			itemChanged = false;
			reloadList();
		}

		if (adapter != null && dataChanged) {
			dataChanged = false;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stops every task kind and any thumbnail loading, so no background result reaches a destroyed
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelSave();
		cancelDeleteItem();
		cancelDeleteSelected();
		cancelDeleteAll();
		cancelLoad();
		if (adapter != null) {
			adapter.cancelThumbnails();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Menu positions drop header rows. Save is left out when the movie is already saved (issave
	 * 1), so with it gone Share gets order 1 and Delete order 2.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position - listView.getHeaderViewsCount();
		final MovieData movie = adapter.getItem(position);
		if (movie == null) {
			return;
		}

		menu.add(0, R.id.menuShareLink, 0, R.string.txt_share_link).setOnMenuItemClickListener(this);

		int saveOrder = 1;
		if (movie.getIsSave() != 1) {
			menu.add(0, R.id.menuSave, saveOrder++, R.string.txt_cmd_save).setOnMenuItemClickListener(this);
		}
		menu.add(0, R.id.menuUpload, saveOrder++, R.string.txt_cmd_share).setOnMenuItemClickListener(this);
		menu.add(0, R.id.menuDelete, saveOrder++, R.string.txt_cmd_delete).setOnMenuItemClickListener(this);
	}

	/**
	 * Uses the same header-row adjustment as the context menu, so both map to the same adapter
	 * row.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		int position = info.position - listView.getHeaderViewsCount();
		switch (menuItem.getItemId()) {
			case R.id.menuShareLink:
				shareMovieLink(position);
				return true;
			case R.id.menuSave:
				toggleSaveItem(position);
				return true;
			case R.id.menuUpload:
				showItemOptions(position);
				return true;
			case R.id.menuDelete:
				confirmDeleteItem(position);
				return true;
		}

		return false;
	}

	/**
	 * The menu action switches between play mode and edit mode based on the adapter's current
	 * mode.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		switch (menuItem.getItemId()) {

			case R.id.menuViewMode:
				if (adapter.getMode() == 1) {
					setViewMode(2);
				} else {
					setViewMode(1);
				} // end else
				return true;
		} // end switch

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * SetSaveTask
	 */
	private class SetSaveTask extends BaseAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(AppUtils.getLocalizedString(getActivity(), R.string.txt_saving));
		}

		/**
		 * Flips issave between 0 and 1, stamps savetime and updates the row by IDX. Only when a
		 * row changed is the new flag set on the object and the movie returned; otherwise the
		 * value is null.
		 */
		@Override
		protected Result<Object> doInBackground(Object... params) {

			try {

				int affectRowCount = 0;
				int newSave = 0;

				MovieData movie = (MovieData) params[0];
				if (movie != null) {
					ContentValues values = new ContentValues();
					// A value of 1 becomes 0; any other value, including 0, becomes 1.
					newSave = movie.getIsSave() == 1 ? 0 : 1;
					values.put("issave", newSave);
					values.put("savetime", System.currentTimeMillis());

					affectRowCount = database.updateByColumn(
							"TMOVIE",
							"IDX",
							movie.getIdx(),
							values);
				}

				if (affectRowCount > 0) {
					movie.setIsSave(newSave);
					return new Result<Object>(movie);
				}

				return new Result<Object>(null);

			} catch (Exception e) {
				e.printStackTrace();
				return new Result<Object>(e);
			}
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			super.onPostExecute(result);
			if (!AppUtils.isFragmentAlive(MovieListFragment.this))
				return;

			dismissProgress();

			boolean isResultProcessed = false;
			if (result != null && !result.hasError() && result.getValue() != null) {

				MovieData item = (MovieData) result.getValue();
				if (item != null) {
					replaceItem(item);
					isResultProcessed = true;
					RecordingUtils.sendBroadcastWithParcel(getContext(), "ACTION_VIDEOFILE_UPDATED", "EXT_MOVIEDATA", item);
				}

			} // end if

			if (!isResultProcessed) {
				RecordingUtils.showToast(getActivity(),
						AppUtils.getLocalizedString(getActivity(), R.string.error_change_save_state),
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * DeleteAllTask
	 */
	private class DeleteAllTask extends BaseAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(AppUtils.getLocalizedString(getActivity(), R.string.txt_deleting_all_file));
			adapter.collapseAll();
		}

		/**
		 * Walks the list from last to first and records the index of each movie whose row was
		 * deleted. If none were deleted the result value stays null, and the caller treats that as
		 * failure.
		 */
		@Override
		protected Result<Object> doInBackground(Object... params) {

			List<Integer> items = null;

			try {

				List<MovieData> movies = (List<MovieData>) params[0];

				for (int i = movies.size() - 1; i >= 0; i--) {
					MovieData movie = movies.get(i);
					if (movie != null && deleteMovie(movie) > 0) {
						if (items == null) {
							items = new ArrayList<>();
						} // end if

						items.add(i);
					} // end if
				} // end for

				return new Result<Object>(items);

			} catch (Exception e) {
				e.printStackTrace();
				return new Result<Object>(e);
			}
		}

		/**
		 * After any deletion the whole list is reloaded rather than patched, and the sibling tabs
		 * are refreshed with force.
		 */
		@Override
		protected void onPostExecute(Result<Object> result) {
			super.onPostExecute(result);
			if (!AppUtils.isFragmentAlive(MovieListFragment.this))
				return;

			dismissProgress();

			List<Integer> items = null;
			if (result != null && !result.hasError() && result.getValue() != null) {
				items = (List<Integer>) result.getValue();
				if (items != null && items.size() > 0) {
					RecordingUtils.showToast(getActivity(),
							items.size() + " " + AppUtils.getLocalizedString(getActivity(), R.string.txt_alert_delete_done));
					refreshParentList(true);
					reloadList();

					RecordingUtils.sendBroadcastAction(getContext(), "ACTION_VIDEO_ITEM_CHANGED");
					return;

				} // end if
			} // end if

			RecordingUtils.showToast(getActivity(), AppUtils.getLocalizedString(getActivity(), R.string.txt_alert_delete_not_done));
		}
	}

	/**
	 * DeleteSelectedTask
	 */
	private class DeleteSelectedTask extends BaseAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(AppUtils.getLocalizedString(getActivity(), R.string.txt_deleting_all_file));
			adapter.collapseAll();
		}

		/**
		 * Same backward walk as DeleteAllTask, limited to rows marked selected.
		 */
		@Override
		protected Result<Object> doInBackground(Object... params) {

			List<Integer> items = null;

			try {

				List<MovieData> movies = (List<MovieData>) params[0];

				for (int i = movies.size() - 1; i >= 0; i--) {
					MovieData movie = movies.get(i);
					if (movie != null && movie.isSelected() && deleteMovie(movie) > 0) {
						if (items == null) {
							items = new ArrayList<>();
						} // end if

						items.add(i);
					} // end if
				} // end for

				return new Result<Object>(items);

			} catch (Exception e) {
				e.printStackTrace();
				return new Result<Object>(e);
			}
		}

		/**
		 * Deleted rows are removed from the adapter one by one instead of reloading. The indices
		 * arrive highest first, for example [5, 2], because the background loop walked backwards.
		 */
		@Override
		protected void onPostExecute(Result<Object> result) {
			super.onPostExecute(result);
			if (!AppUtils.isFragmentAlive(MovieListFragment.this))
				return;

			dismissProgress();

			List<Integer> items = null;
			if (result != null && !result.hasError() && result.getValue() != null) {
				items = (List<Integer>) result.getValue();
				if (items != null && items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						adapter.removeItem(items.get(i));
					} // end for

					RecordingUtils.showToast(getActivity(),
							items.size() + " " + AppUtils.getLocalizedString(getActivity(), R.string.txt_alert_delete_done));
					adapter.refresh();
					// Not forced: the other tabs are refreshed only if this list is now empty.
					refreshParentList(false);
					updateEmptyView();
					RecordingUtils.sendBroadcastAction(getContext(), "ACTION_VIDEO_ITEM_CHANGED");
					return;
				} // end if
			} // end if

			RecordingUtils.showToast(getActivity(), AppUtils.getLocalizedString(getActivity(), R.string.txt_alert_delete_not_done));
		}
	}

	/**
	 * DeleteItemTask
	 */
	private class DeleteItemTask extends BaseAsyncTask {

		/**
		 * Adapter position and movie captured at confirmation; the background step uses the movie,
		 * and the position comes back for removal.
		 */
		private int index;
		private MovieData movie;

		public DeleteItemTask(int index, MovieData movie) {
			this.movie = movie;
			this.index = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(AppUtils.getLocalizedString(getActivity(), R.string.txt_deleting_all_file));
			adapter.collapseAll();
		}

		/**
		 * Deletes only the movie given to the constructor; the parameter passed to startTaskWith
		 * is not read.
		 */
		@Override
		protected Result<Object> doInBackground(Object... params) {

			List<Integer> items = null;

			try {

				if (movie != null && deleteMovie(movie) > 0) {
					items = new ArrayList<>();
					items.add(index);
				}

				return new Result<Object>(items);

			} catch (Exception e) {
				e.printStackTrace();
				return new Result<Object>(e);
			}
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			super.onPostExecute(result);
			if (!AppUtils.isFragmentAlive(MovieListFragment.this))
				return;

			dismissProgress();

			List<Integer> items = null;
			if (result != null && !result.hasError() && result.getValue() != null) {
				items = (List<Integer>) result.getValue();
				if (items != null && items.size() > 0) {
					adapter.removeItem(items.get(0));
					adapter.refresh();
					RecordingUtils.showToast(getActivity(),
							items.size() + " " + AppUtils.getLocalizedString(getActivity(), R.string.txt_alert_delete_done));
					refreshParentList(false);
					updateEmptyView();
					RecordingUtils.sendBroadcastAction(getContext(), "ACTION_VIDEO_ITEM_CHANGED");
					return;
				} // end if
			} // end if

			RecordingUtils.showToast(getActivity(), AppUtils.getLocalizedString(getActivity(), R.string.txt_alert_delete_not_done));
		}
	}

	private class LoadMoviesTask extends BaseAsyncTask {

		// The page is taken on the main thread when the task is made, right after any reset: a
		// cancelled load whose background part still runs cannot move it.
		private final int page = ++pageIndex;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A pull to refresh already shows the swipe spinner, so the progress bar is shown only
			// for other loads.
			if (!refreshLayout.isRefreshing()) {
				setProgressVisible(true);
			}
		}

		@Override
		protected Result<Object> doInBackground(Object... params) {

			try {
				// Its own database: a cancelled load still running closes the shared helper under this one.
				BlackboxDatabase database = new BlackboxDatabase(getContext());
				List<MovieData> items = null;

				// The count is fetched once per reset; later pages reuse it until resetPaging sets
				// it back to 0.
				if (totalCount == 0) {
					totalCount = database.getMovieCount();

					if (movieType == 0) {
						unfilteredCount = totalCount;
					}
				}

				// The date-time pattern is passed to every query.
				String viewPage = RecordingUtils.getDateTimePattern(getActivity());

				// Pages are 1-based: the first load after resetPaging asks for page 1. If the load
				// fails, onPostExecute restores the last good value from savedPageIndex, so the
				// same page is asked for again.
				// Type 0 and type 3 have their own queries; any other value is passed to the
				// database as an event type filter.
				if (movieType == 0) { // all
					items = database.getMoviesPage(viewPage, pageSize, page);

				} else if (movieType == 3) { // saved
					items = database.getSavedMoviesPage(viewPage, pageSize, page);

				} else { // by event type
					items = database.getMoviesByType(movieType,
							viewPage, pageSize, page);
				} // end else

				return new Result<Object>(items);

			} catch (Exception e) {
				e.printStackTrace();
				return new Result<Object>(e);
			}
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			super.onPostExecute(result);
			if (!AppUtils.isFragmentAlive(MovieListFragment.this))
				return;

			// Both indicators are cleared whatever the outcome, and the empty view is updated at
			// the end in every case.
			setProgressVisible(false);
			refreshLayout.setRefreshing(false);

			boolean isResultProcessed = false;
			if (result != null && !result.hasError() && result.getValue() != null) {
				savedPageIndex = pageIndex;
				List<MovieData> items = (List<MovieData>) result.getValue();
				if (items != null) {
					adapter.addItems(items, adapter.getCount() == 0);
					isResultProcessed = true;
				}
			}

			if (!isResultProcessed) {
				pageIndex = savedPageIndex;
			}

			updateEmptyView();
		}

		/**
		 * Clears both loading indicators when the load is cancelled, for example by a new
		 * loadMovies call.
		 */
		@Override
		protected void onCancelled() {
			setProgressVisible(false);
			refreshLayout.setRefreshing(false);
			super.onCancelled();
		}
	}

}
