/*
 * Shows a paged list of recorded videos with sticky headers, read from DBHelper, and lets the user
 * play, share, upload, archive and delete them. GetVideoListTask reads one page per run into
 * HistoryListAdapter. Scrolling to the last adapter row requests the next page until the adapter
 * holds totalCount items. Delete and archive work runs in background tasks that change database
 * rows and files, then update the adapter, the empty view and the action mode, and send
 * broadcasts. pageNumber, totalCount and lastItem are shared paging state that reset() clears
 * before each full reload. Each task kind is kept in one field, and stop() is called on the
 * previous task before a new one is started.
 */
package com.zalravo.blackbox.history;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.KeyEvent;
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

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.CustomAlertDialog;
import com.zalravo.blackbox.db.DBHelper;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.support.BaseFragment;
import com.zalravo.blackbox.support.BaseFragmentYoutubeActivity;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.util.Util;
import com.zalravo.blackbox.video.YoutubeSettingActivity;
import com.zalravo.blackbox.video.youtube.UploadService;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.widget.ABListDialog;
import com.zalravo.blackbox.widget.ABProgressDialog;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 녹화파일 목록 Fragment
 *
 */

public class VideoListFragment extends BaseFragment implements View.OnClickListener, MenuItem.OnMenuItemClickListener, ExpandableListItemAdapter.ExpandCollapseListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Data type values: TYPE_ALL selects getMovieDataAll, TYPE_ARCHIVE selects getSavedMovie, and
	 * any other value is passed as the type to getMovieDataByType.
	 */
	private static final int TYPE_ALL = 0;
	private static final int TYPE_ARCHIVE = 3;
	
	/**
	 * Start delay, in milliseconds, given to the fade-in animator built in onCreateView.
	 */
	private static final int INITIAL_DELAY_MILLIS = 500;
	
	/**
	 * Current list mode. In mode 1 a tap plays an item or collapses an expanded row; in mode 2 a
	 * tap toggles the item's selected flag. setEditMode writes this field together with the
	 * adapter's mode.
	 */
	public int LIST_MODE = 1;
	
	/**
	 * Page index of this fragment in its parent. onActivityCreated loads data only when this
	 * matches the parent's selected item.
	 */
	private int mPosition;

	/**
	 * Last requested page. GetVideoListTask adds one before each query, so the first load after
	 * reset() asks for page 1.
	 */
	public int pageNumber;
	/**
	 * Paging limit. It is read from the database only while it is 0, which means once per reload
	 * after reset().
	 */
	private int totalCount;
	public int pageSize = 20;
	/**
	 * Page of the last load that produced a result. A failed load sets pageNumber back to it, so
	 * the next scroll asks for the same page again.
	 */
	private int lastSuccessPageNumber = 0;
	/**
	 * Visible end position that last started a load. A repeated scroll callback at the same end
	 * does not start a second load for the same page.
	 */
	private int lastItem;

	/**
	 * Value returned by getTotalVideoCount. It is updated only while the data type is TYPE_ALL.
	 */
	private int totalVideoCount = 0;
	
	private SwipeRefreshLayout swipeRefreshLayout;
	private StickyListHeadersListView mListView;
	private LinearLayout mEmptyView;
	private ProgressBar progressBar;
	
	private ContentResolver mContentResolver;
	private HistoryListAdapter mListAdapter;
	
	private DBHelper mDBHelper;
	private ABProgressDialog mABProgressDialog;
	
	/**
	 * Selects which query GetVideoListTask runs. It is saved and restored with the instance state.
	 */
	private int currentDataType = TYPE_ALL;
	
	/**
	 * Stores the data type and page position in the arguments bundle, which onCreate and
	 * onActivityCreated read back when there is no saved state.
	 */
	public static VideoListFragment newInstance(int movieType, int position) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt("movieType", movieType);
        args.putInt("position", position);
        
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * Set when a change arrives while the fragment is not resumed. onResume or onPageSelected
	 * clears it and reloads the list.
	 */
	private boolean isItemChanged = false;
	/**
	 * Set by onItemChanged(MovieData). onResume or onPageSelected clears it and notifies the
	 * adapter again.
	 */
	private boolean isDataSetChanged = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes priority over the arguments, so a recreated fragment keeps a type set
		// through setDataType instead of the type it was created with.
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt("position", 0);
			currentDataType = savedInstanceState.getInt("movieType", TYPE_ALL);
			isItemChanged = savedInstanceState.getBoolean("isItemChanged");
		} else {
			Bundle args = getArguments();
			if (args != null) {
				mPosition = args.getInt("position", 0);
				currentDataType = args.getInt("movieType", TYPE_ALL);
				isItemChanged = args.getBoolean("isItemChanged");
			}
		}
		
		setHasOptionsMenu(true);
		
		mDBHelper = new DBHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history_list, container, false);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar); 
		
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		
		mListView = (StickyListHeadersListView) view.findViewById(R.id.listview);
		mListView.setDrawingListUnderStickyHeader(true);
		mListView.setAreHeadersSticky(true);
		registerForContextMenu(mListView);
		
		// The adapter reports row buttons through historyListListener and expand or collapse
		// events through this fragment.
		mListAdapter = new HistoryListAdapter(getActivity(), historyListListener);
		mListAdapter.setExpandCollapseListener(this);
		mListAdapter.setActionViewResId(R.id.expandable_toggle_button);
		
		AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mListAdapter);
        animationAdapter.setAbsListView(mListView.getWrappedList());
        animationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);
		
		mListView.setAdapter(mListAdapter);
		
		// mEmptyView must be found before setEmptyView, because setEmptyView looks up the text and
		// button inside it.
		mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);

		setEmptyView();
		
		initialize(view);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Position just past the last visible row. For example, first 15 plus 5 visible
				// gives 20, which equals an adapter count of 20, so page 2 is requested if
				// totalCount is above 20.
				final int currentLastItem = firstVisibleItem + visibleItemCount;

				if (currentLastItem > 0 && totalItemCount > 0 && currentLastItem == mListAdapter.getCount()) {
					// No more pages once the adapter holds totalCount or more items.
					if (isEndOfItems()) return;
					if (lastItem == currentLastItem) return;
					
					lastItem = currentLastItem;
					loadData();
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Taps read the item at the raw list position. A null item is ignored.
				MovieData data = (MovieData) mListAdapter.getItem(position);
				
				if (data != null) {
					if (LIST_MODE == 1) {
						// An expanded row is collapsed by a tap instead of being played.
						if (mListAdapter.isExpanded(position)) {
							mListAdapter.colapseOne(view);
						}
						else {
							// Type 9 items are played from their file name parsed as a Uri; all
							// other types are opened by start time.
							if (data.getType() == 9) {
								Common.startPlayer(getContext(), Uri.parse(data.getFilename()));
							}
							else {
								Common.startPlayer(getActivity(), data.getStarttime());
							}
						}
					} else {
						// In selection mode a tap only flips the flag that deleteSelected and
						// DeleteVideoTask later read.
						data.setSelected(!data.isSelected());
						mListAdapter.setDataSetChanged();
					}
				}
			}
		});
		
		return view;
	}

	/**
	 * Compares the adapter count with the paging limit. Right after reset(), totalCount is 0, so
	 * an empty adapter also counts as at the end until the next load sets the count.
	 */
	private boolean isEndOfItems() {
		return mListAdapter.getCount() >= totalCount;
	}

	/**
	 * Clears paging state so the next GetVideoListTask fetches the total again and asks for page
	 * 1.
	 */
	private void reset() {
		pageNumber = 0;
		totalCount = 0;
		lastItem = 0;
	}

	/**
	 * Starts the list over. It clears paging state, expanded row ids and items, in that order,
	 * before loading the first page, so the new page is not appended to old rows.
	 */
	public void reload() {
		reset();
		mListAdapter.removeExpandIds();
		mListAdapter.clear();
		loadData();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Repeats the restoration done in onCreate, preferring saved state over arguments.
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt("position", 0);

			currentDataType = savedInstanceState.getInt("movieType", TYPE_ALL);
			isItemChanged = savedInstanceState.getBoolean("isItemChanged");
		}
		else {
			Bundle args = getArguments();
			if (args != null) {
				mPosition = args.getInt("position", 0);

				currentDataType = args.getInt("movieType", TYPE_ALL);
				isItemChanged = args.getBoolean("isItemChanged");
			}
		}

		mContentResolver = getActivity().getContentResolver();
		
		// Only the page that the parent has selected loads now. Other pages load in
		// onPageSelected, which reloads when their list is empty.
		if (mPosition == getParentActivity().getSelectedItem()) {
			loadData();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		outState.putInt("movieType", currentDataType);
		outState.putInt("position", mPosition);
		outState.putBoolean("isItemChanged", isItemChanged);
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * Replaces the matching item in the adapter and invalidates the list. MoveVideoTask uses it
	 * after an archive change.
	 */
	public void refresh(MovieData data) {
		mListAdapter.setMovieItem(data);
		mListAdapter.notifyDataSetInvalidated();
	}

	private GetVideoListTask loadVideoListTask;
	
	public void loadData() {
		// Without an activity no load can run, so only the swipe indicator is stopped.
		if (getActivity() == null) {
			swipeRefreshLayout.setRefreshing(false);
			return;
		}

		// Loading needs mounted external storage. Otherwise the swipe indicator is stopped and a
		// toast explains the reason.
		if (checkSdCard()) {
			// The previous load is stopped first, so two page loads do not append rows at the same
			// time.
			stopLoadVideoListTask();
			// The map is left empty; the task takes its query inputs from the fragment's fields.
			HashMap<String, Object> param = new HashMap<>();
			
			loadVideoListTask = new GetVideoListTask();
			loadVideoListTask.execute(param);
		}
		else {
			swipeRefreshLayout.setRefreshing(false);
			Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_no_sdcard), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * A swipe-to-refresh gesture reloads the whole list, not just the next page.
	 */
	public void onRefresh() {
		reload();
	}

	private boolean checkSdCard() {
		// Only MEDIA_MOUNTED counts; read-only, removed or unmounted states all return false.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**
	 * Sets the empty view's text and makes its button call reload(). applyEmptyView decides when
	 * the view is visible.
	 */
	public void setEmptyView() {
		TextView empty_text = (TextView) mEmptyView.findViewById(R.id.text_empty);
		empty_text.setText(AndroidUtil.getString(getActivity(), R.string.no_videos));
		
		Button btn = (Button) mEmptyView.findViewById(R.id.btn_reload);
		btn.setText(AndroidUtil.getString(getActivity(), R.string.text_reload));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
	}	
	
	public void deleteSelected() {
		
		// Counts selected, non-null items to choose between a notice dialog and a delete
		// confirmation.
		int count = 0;
		
		// This list is passed to DeleteVideoTask as is. The task reads the selected flags only
		// when it runs.
		final List<MovieData> datas = mListAdapter.getItems();
				
		for(int i = 0; i < datas.size(); i++) {
			MovieData data = datas.get(i);
			
			if(data != null && data.isSelected()) {
				count++;
			}
		}
		
		if(count == 0) {

			CustomAlertDialog dialog = new CustomAlertDialog(
					getActivity(), 
					AndroidUtil.getString(getActivity(), R.string.select_delete), 
					AndroidUtil.getString(getActivity(), R.string.please_select_delete_movie), 
					AndroidUtil.getString(getActivity(), R.string.confirm)
				);

			dialog.createDialog();
			dialog.show();
		} else {
			showDeleteDialog(
					AndroidUtil.getString(getActivity(), R.string.select_delete), 
					AndroidUtil.getString(getActivity(), R.string.select_delete_message), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Runs only after the user confirms. Any earlier delete-selection task
							// is stopped first.
							if(datas != null && datas.size() > 0) {
								stopDeleteVideoTask();
								deleteVideoTask = new DeleteVideoTask();
								deleteVideoTask.execute(datas);
							}
						}
					}
				);
					
		}
	}

	private DeleteVideoTask deleteVideoTask;
	private DeleteOneVideoTask deleteOneVideoTask;
	private DeleteAllVideoTask deleteAllVideoTask;
	
	/**
	 * Asks for confirmation, then passes every item now in the adapter to DeleteAllVideoTask.
	 */
	public void deleteAll() {
		showDeleteDialog(
				AndroidUtil.getString(getActivity(), R.string.select_all), 
				AndroidUtil.getString(getActivity(), R.string.select_all_message), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Items are read when the user confirms, not when the dialog opens.
						List<MovieData> datas = mListAdapter.getItems();
						if(datas != null && datas.size() > 0) {
							stopDeleteAllVideoTask();
							deleteAllVideoTask = new DeleteAllVideoTask();
							deleteAllVideoTask.execute(datas);
						}
					}
				}
			);
	}
	
	/**
	 * 실제 영상파일을 삭제한다.
	 */
	private int deleteMovie(MovieData data) {
		// Null input removes nothing and returns 0. Location rows keyed by the start time are
		// deleted before the movie row keyed by IDX.
		if (data == null) return 0;
		
		mDBHelper.deleteRow("TLOCATION", "STARTTIME", data.getStarttime());
		
		// The movie row count decides the file work. The video file, its media scan and its
		// subtitle file are handled only when at least one row was removed; with a count of 0 the
		// file stays.
		int count = mDBHelper.deleteRow("TMOVIE", "IDX", data.getIdx());
		if (count > 0) {
            File movieFile = new File(data.getFilename());
			Util.deleteFile(movieFile);
			// Rescans the deleted path so media listings stop showing the file.
			Common.scanMovieFile(getActivity(), movieFile);
			Util.deleteSrtFile(data.getFilename());
		}
		return count;
	}

    /**
     * Maps each row button from the adapter to a fragment operation by list position. A null item
     * at that position does nothing in upload, play and share.
     */
    private HistoryListAdapter.HistoryListListener historyListListener = new HistoryListAdapter.HistoryListListener() {
		@Override
		public void uploadVideo(int position) {
			MovieData data = (MovieData) mListAdapter.getItem(position);

			if (data != null) {
				shareYoutube(data);
			}
		}

		@Override
		public void showInfoWindow(int position) {
			showInfo(position);
		}

		@Override
		public void saveVideo(int position) {
			moveItem(position);
		}

		@Override
		public void playVideo(int position) {
			MovieData data = (MovieData) mListAdapter.getItem(position);

			if (data != null) {
                Common.startPlayer(getActivity(), data.getStarttime());
			}
		}

		@Override
		public void deleteVideo(int position) {
			deleteSelectedVideo(position);
		}

		@Override
		public void shareVideo(int position) {
			MovieData data = (MovieData) mListAdapter.getItem(position);

			if (data != null) {
				shareMovie(data);
			}
		}
	};
	
	/**
	 * Shows the item's detail text in a dialog with Copy and Close buttons. Only Copy puts that
	 * same text on the clipboard and shows a toast.
	 */
	private void showInfo(int position) {
		
		MovieData data = (MovieData) mListAdapter.getItem(position);
		
		if (data == null)
			return;
		
		// The date format from Common is used to build the detail text for the dialog and the
		// clipboard.
		String format = Common.getDateTypeStr(getActivity());
		final String message = Common.makeSmsText(getActivity(), data, format);
		
		CustomAlertDialog dialog = new CustomAlertDialog(
				getActivity(), 
				data.getTitle(), 
				message, 
				AndroidUtil.getString(getActivity(), R.string.copy), 
				AndroidUtil.getString(getActivity(), R.string.close)
			);
		
		dialog.setPositiveListener_(new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Common.copyToClipboard(getActivity(), message, null);
				Common.toast(getActivity(), 
						AndroidUtil.getString(getActivity(), R.string.message_clipboard_success), 
						Toast.LENGTH_SHORT);
			}
		});

		dialog.createDialog();
		dialog.show();
	}

	/**
	 * 공유 메뉴 
	 * */
	private void share(final int position) {

        // Offers plain sharing or a YouTube upload for the item. A null item shows nothing.
        final MovieData movieData = (MovieData) mListAdapter.getItem(position);

        if (movieData == null) {
            return;
        }

        String[] menu = {
            AndroidUtil.getString(getActivity(), R.string.share),
			AndroidUtil.getString(getActivity(), R.string.uploaded_on_youtube),
        };

        ABListDialog dialog = ABListDialog.newInstance(AndroidUtil.getString(getActivity(), R.string.share), menu);
        dialog.setListener(new ABListDialog.OnListDialogItemSelect() {
            @Override
            public void onListItemSelected(String item) {

                // The choice is matched by its localized label. Any label other than the share
                // label goes to shareYoutube.
                if (AndroidUtil.getString(getActivity(), R.string.share).equals(item)) {
					shareMovie(movieData);
                } else {
					shareYoutube(movieData);
                }
            }
        });

        dialog.show(getFragmentManager(), "listDialog");
	}

	private void deleteSelectedVideo(final int position) {
		// Asks for confirmation, then deletes the one item at position through DeleteOneVideoTask.
		// The item is read at confirm time, not when the dialog opens.
		showDeleteDialog(
				AndroidUtil.getString(getActivity(), R.string.select_delete), 
				AndroidUtil.getString(getActivity(), R.string.select_delete_message), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The adapter can shrink while the dialog is open, so the position is
						// checked against the current count before the item is read.
						if (position >= position && position < mListAdapter.getCount()) {
							MovieData movieData = (MovieData) mListAdapter.getItem(position);
							stopDeleteOneVideoTask();
							deleteOneVideoTask = new DeleteOneVideoTask(position, movieData);
							deleteOneVideoTask.execute(position);
						}
					}
				}
			);
	}

	/**
	 * 공유 처리
	 */
	private void shareMovie(MovieData data) {

		// A null item does nothing.
		if (data == null) {
			return;
		}

		try {
			String filepath = data.getFilename();

			File file = new File(filepath);

			// Only an existing file is shared. A missing file shows a message dialog instead.
			if (file.exists()) {
				// The file is turned into a Uri through AndroidUtil. The read grant flag lets the
				// receiving app open it.
				Uri uri = AndroidUtil.getUriFromFile(getContext(), file);

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				intent.setType("video/*");
				intent.putExtra(Intent.EXTRA_SUBJECT, AndroidUtil.getString(getActivity(), R.string.app_name));
				intent.putExtra(Intent.EXTRA_STREAM, uri);

				String format = Common.getDateTypeStr(getActivity());
				// The body text is the same detail text that showInfo displays.
				String message = Common.makeSmsText(getActivity(), data, format);

				intent.putExtra(Intent.EXTRA_TEXT, message);
				// If no activity can handle the chooser, ActivityNotFoundException is caught below
				// and a toast is shown.
				startActivity(Intent.createChooser(intent, "Email:"));
			}
			else {
				Common.showMessageDialog(getContext(),
						AndroidUtil.getString(getContext(), R.string.share),
						AndroidUtil.getString(getContext(), R.string.video_file_not_found));
			}
		}
		catch (ActivityNotFoundException e) {
			Common.toast(getContext(), "The device is not able to execute this function.");
		}
	}

	/**
	 * 유튜브 공유
	 */
	private void shareYoutube(final MovieData data) {

		if (data == null) {
			return;
		}
        
		// Without forced upload available, the user is offered YoutubeSettingActivity with an auth
		// request flag, and nothing is uploaded.
		if(!Common.isForceUploadAvaliable(getActivity())) {
        	Common.showMessageDialog(
        			getActivity(), 
        			"", 
					AndroidUtil.getString(getActivity(), R.string.message_no_channel), 
					AndroidUtil.getString(getActivity(), R.string.right_now_create), 
					AndroidUtil.getString(getActivity(), R.string.cancel), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(getActivity(), YoutubeSettingActivity.class);
							i.putExtra("EXTRA_IS_AUTH_REQUEST", true);
							startActivity(i);
						}
					}, 
					null);
        	return;
        }
        
		// Minimum length passed to isTooShortVideo and inserted into the warning text. Its unit is
		// whatever isTooShortVideo uses.
		int min = 10;
        
        if(Common.isTooShortVideo(data, min)) {
        	Common.showMessageDialog(
        			getActivity(), 
        			AndroidUtil.getString(getActivity(), R.string.notice), 
					String.format(AndroidUtil.getString(getActivity(), R.string.message_alert_youtube_upload_min_length), 
					min));
        	return;
        }


		Common.showMessageDialog(getActivity(),
                "",
                AndroidUtil.getString(getActivity(), R.string.message_upload_to_youtube),
                AndroidUtil.getString(getActivity(), R.string.upload_to_youtube),
                AndroidUtil.getString(getActivity(), R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

						// Checked again when the user confirms. When it is false the dialog closes
						// and no service is started.
						if (Common.isAvaliableYoutubeUpload(getContext())) {
							// The item is marked for forced upload before it is placed in the
							// intent for UploadService.
							data.setForceUpload(true);
							
							Intent i = new Intent(getActivity(), UploadService.class);
							i.putExtra("ADD_MOVIE_DATA", data);
							
							AndroidUtil.startService(getActivity(), i);
						}

                    }
                }, null);
	}
	
	private MoveVideoTask moveVideoTask;
	
	/**
	 * 아카이브 
	 */
	private void moveItem(int position) {
		// Toggles the archive state of the item through MoveVideoTask, stopping any earlier move
		// first. A null item does nothing.
		MovieData data = (MovieData) mListAdapter.getItem(position);

		if (data != null) {
			stopMoveVideoTask();
			moveVideoTask = new MoveVideoTask();
			moveVideoTask.execute(data);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Calls stop() on every task field that is set, then releases the adapter. Each task's
		// onPostExecute also checks isFragmentRunning before touching views.
		stopMoveVideoTask();
		stopDeleteOneVideoTask();
		stopDeleteVideoTask();
		stopDeleteAllVideoTask();
		stopLoadVideoListTask();

		if (mListAdapter != null) {
			mListAdapter.onDestroy();
		}
	}
	
	private BaseFragmentYoutubeActivity getParentActivity() {
		// Casts the host activity, so the host must be a BaseFragmentYoutubeActivity.
		return (BaseFragmentYoutubeActivity) getActivity();
	}
	
	/**
	 * Returns null instead of failing when the host is another activity type.
	 */
	private VideoListActivity getVideoListActivity() {
		if (getActivity() instanceof VideoListActivity) {
			return (VideoListActivity) getActivity();
		}

		return null;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_delete:
			
			// The delete menu item switches between mode 1 and mode 2. Any adapter mode other than
			// 1 returns to mode 1.
			if(mListAdapter.getMode() == 1) {
				setEditMode(2);
			} else {
				setEditMode(1);
			}
			
			return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Builds a dialog with Delete and Cancel buttons. Only Delete runs the given listener.
	 */
	private void showDeleteDialog(String title, String desc, DialogInterface.OnClickListener listener) {
		CustomAlertDialog dialog = new CustomAlertDialog(
				getActivity(), 
				title, 
				desc, 
				AndroidUtil.getString(getActivity(), R.string.delete), 
				AndroidUtil.getString(getActivity(), R.string.cancel)
			);
		
		dialog.setPositiveListener_(listener);
		dialog.createDialog();
		dialog.show();
	}
	
	public void setEditMode(int mode) {

		// Mode 2 locks the adapter and turns on selection.
		mListAdapter.setLockMode(mode == 2);
		
		LIST_MODE = mode;
		mListAdapter.setMode(mode);
		
		List<MovieData> datas = mListAdapter.getItems();
		if (datas == null)
			return;

		boolean selected = false;
		
		// Returning to mode 1 clears every selected flag. The list is refreshed only if at least
		// one flag was set.
		if(mode == 1) {
    		for(int i = 0; i < datas.size(); i++) {
    			MovieData data = datas.get(i);
    			
    			if(data.isSelected()) {
    				datas.get(i).setSelected(false);
    				selected = true;
    			}
    		}
    		
    		if(selected) {
    			mListAdapter.setDataSetChanged();
    		}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Header rows are subtracted so the position matches the adapter index. A null item gives
		// an empty menu.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - mListView.getHeaderViewsCount();
		MovieData data = (MovieData) mListAdapter.getItem(position);

		if (data != null) {
			// order keeps the entries in this sequence: information, archive, share, delete.
			// Archive appears only when getIsSave() is not 1, so an archived item gets three
			// entries.
			int order = 0;

			menu.add(0, R.id.menu_more, order, R.string.setting_title_information).setOnMenuItemClickListener(VideoListFragment.this);
			order += 1;

			if (data.getIsSave() != 1) {
				menu.add(0, R.id.menu_move_to_storage, order, R.string.move_to_archive).setOnMenuItemClickListener(VideoListFragment.this);
				order += 1;
			}

			menu.add(0, R.id.menu_share_video, order, R.string.share).setOnMenuItemClickListener(VideoListFragment.this);
			order++;
			
			menu.add(0, R.id.menu_delete_video, order, R.string.delete).setOnMenuItemClickListener(VideoListFragment.this);
		}
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Uses the same header offset as onCreateContextMenu, so both use the same item index.
		int position = menuInfo.position - mListView.getHeaderViewsCount();

		switch (item.getItemId()) {
		case R.id.menu_more:
			showInfo(position);
			return true;

		case R.id.menu_share_video:
			share(position);
			return true;

		case R.id.menu_delete_video:
			deleteSelectedVideo(position);
			return true;

		case R.id.menu_move_to_storage:
			moveItem(position);
			return true;
		
		default:
			return false;
		}
	}
	
	private void applyEmptyView() {
		// The empty view is attached and shown only when the adapter has no items. Otherwise it is
		// detached and hidden.
		if (mListAdapter.getCount() == 0) {
			mListView.setEmptyView(mEmptyView);
			mEmptyView.setVisibility(View.VISIBLE);					
		}
		else {
			mListView.setEmptyView(null);
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A change flagged while paused is applied here with a full reload.
		if (isItemChanged) {
			isItemChanged = false;
			reload();
		}

		if (mListAdapter != null) {
			if (isDataSetChanged) {
				isDataSetChanged = false;
				mListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void dismissDialog() {
		// The dialog is dismissed whenever it is showing, even while the fragment is paused.
		if (mABProgressDialog != null && mABProgressDialog.getDialog() != null && mABProgressDialog.getDialog().isShowing()) {
			mABProgressDialog.getDialog().dismiss();
		}
	}
	
	private void showDialog(String desc) {
		// Does nothing unless the fragment is resumed. Any earlier progress dialog is dismissed
		// first, so only one is showing.
		if (isResumed()) {
			dismissDialog();
			
			mABProgressDialog = ABProgressDialog.newInstance(desc);
			mABProgressDialog.show(getActivity().getSupportFragmentManager(), VideoListFragment.class.getName() + "DialogTag");
		}
	}
	
	/**
	 * Flips an item's archive flag in the database in the background, then updates the list and
	 * sends a broadcast.
	 */
	private class MoveVideoTask extends TokAsyncTask {
		int position;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(AndroidUtil.getString(getActivity(), R.string.progress_in_moving));
		}

		@Override
		protected AsyncTaskResult<Object> doInBackground(Object... params) {
			try {
				MovieData data = (MovieData) params[0];
				
				int is_save = 0;
				int flag = 0;
				
				if (data != null) {
					ContentValues values = new ContentValues();
					// A saved value of 1 becomes 0, and any other value becomes 1. savetime is set
					// to the current time in either case.
					is_save  = (data.getIsSave() == 1 ? 0 : 1);
					values.put("issave", is_save);
					values.put("savetime", System.currentTimeMillis());
					
					flag = mDBHelper.updateField("TMOVIE", "IDX", data.getIdx(), values);
				}

				// The in-memory item changes only when the row update affected at least one row. A
				// null result is reported as a failure in onPostExecute.
				if (flag > 0) {
					data.setIsSave(is_save);
					return new AsyncTaskResult<>(data);
				}
				else {
					return new AsyncTaskResult<>(null);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				return new AsyncTaskResult<>(e);
			}
		}
		
		@Override
		protected void onPostExecute(AsyncTaskResult<Object> result) {
			super.onPostExecute(result);
			
			// Results that arrive after the fragment stopped running are dropped, including the
			// progress dialog dismissal.
			if (!AndroidUtil.isFragmentRunning(VideoListFragment.this)) {
				return;
			}
			
			dismissDialog();

			int flag = 0;

			if (result != null && !result.existError()) {
				if (result.getResult() != null) {
					MovieData data = (MovieData) result.getResult();

					if (data != null) {
						refresh(data);

						flag = 1;
						
						// The broadcast carries the updated item so other screens can refresh
						// their copy.
						Intent intent = new Intent("ACTION_VIDEOFILE_UPDATED");
						intent.putExtra("EXT_MOVIEDATA", data);
						getActivity().sendBroadcast(intent);
					}
				}
			}

			// Null results, errors and a null item all end with the archive failure toast.
			if (flag == 0) {
				Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_archive_failed), Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * Deletes every non-null item in the given list from the database and storage, and collects
	 * the index of each item actually removed.
	 */
	private class DeleteAllVideoTask extends TokAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(AndroidUtil.getString(getActivity(), R.string.progress_in_deleting));
			// Expanded row state is cleared before any items are removed.
			mListAdapter.removeExpandIds();
		}
		
		@Override
		protected AsyncTaskResult<Object> doInBackground(Object... params) {
			
			try {
				List<MovieData> datas = (List<MovieData>) params[0];
				List<Integer> ids = null; 
				MovieData data = null;
				
				// Walks from the last index to the first, so collected indexes are in descending
				// order.
				for(int i = datas.size() - 1; i >= 0; i--) {
					data = datas.get(i);

					if (data != null) {
						int count = deleteMovie(data);

						if (count > 0) {
							if (ids == null) {
								ids = new ArrayList<>();
							}

							ids.add(i);
						}
					}
				}
				
				// The result is null when nothing was removed, and onPostExecute reports that as a
				// failure.
				return new AsyncTaskResult<Object>(ids);
				
			} catch(Exception e) {
				e.printStackTrace();
				return new AsyncTaskResult<Object>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Object> result) {
			super.onPostExecute(result);
			
			if (!AndroidUtil.isFragmentRunning(VideoListFragment.this)) {
				return;
			}
			
			dismissDialog();
			
			if(result != null && !result.existError()) {
				if (result.getResult() != null) {
					List<Integer> ids = (List<Integer>) result.getResult();
					
					if (ids != null && ids.size() > 0) {
						Common.toast(getActivity(), ids.size() + " " + AndroidUtil.getString(getActivity(), R.string.delete_result_count_message));

						// After a delete-all, the action mode is always hidden and the list is
						// reloaded from the database instead of trimmed row by row.
						hideActionMode(true);

                        reload();
						getActivity().sendBroadcast(new Intent("ACTION_VIDEO_ITEM_CHANGED"));
					} else {
						Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_video_fail));
					}
				}
				else {
					Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_video_fail));
				}
			}
			else {
				Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_video_fail));
			}
		}
	}
	
	/**
	 * Deletes a single item captured at confirm time. The result list holds its position only when
	 * a movie row was removed.
	 */
	private class DeleteOneVideoTask extends TokAsyncTask {

		private int position;
		private MovieData movieData;

		public DeleteOneVideoTask(int position, MovieData movieData) {
			this.movieData = movieData;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(AndroidUtil.getString(getActivity(), R.string.progress_in_deleting));
			mListAdapter.removeExpandIds();
		}
		
		@Override
		protected AsyncTaskResult<Object> doInBackground(Object... params) {
			
			try {
				List<Integer> ids = null;
				
				// A null captured item produces a null result, which is shown as a delete failure.
				if (movieData != null) {
					int count = deleteMovie(movieData);
					if (count > 0) {
						ids = new ArrayList<>();
						ids.add(position);
					}
				}
				
				
				return new AsyncTaskResult<Object>(ids);
				
			} catch(Exception e) {
				e.printStackTrace();
				return new AsyncTaskResult<Object>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Object> result) {
			super.onPostExecute(result);
			
			if (!AndroidUtil.isFragmentRunning(VideoListFragment.this)) {
				return;
			}
			
			dismissDialog();
			
			if(result != null && !result.existError()) {
				if (result.getResult() != null) {
					List<Integer> ids = (List<Integer>) result.getResult();
					
					if (ids != null && ids.size() > 0) {
						// Removes the deleted position from the adapter, then refreshes the list
						// and the empty view.
						for(int i = 0; i < ids.size(); i++) {
							mListAdapter.removeItem(ids.get(i));
						}

						mListAdapter.setDataSetChanged();

						Common.toast(getActivity(), ids.size() + " " + AndroidUtil.getString(getActivity(), R.string.delete_result_count_message));

						// With false, the action mode is hidden only if the list is now empty.
						hideActionMode(false);
						
						applyEmptyView();
						getActivity().sendBroadcast(new Intent("ACTION_VIDEO_ITEM_CHANGED"));
					} else {
						Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_video_fail));
					}
				}
				else {
					Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_video_fail));
				}
			}
			else {
				Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_video_fail));
			}
		}
	}
	
	/**
	 * Deletes only the selected, non-null items of the given list, and collects the indexes of the
	 * rows actually removed.
	 */
	private class DeleteVideoTask extends TokAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(AndroidUtil.getString(getActivity(), R.string.progress_in_deleting));
			mListAdapter.removeExpandIds();
		}
		
		@Override
		protected AsyncTaskResult<Object> doInBackground(Object... params) {
			
			try {
				List<MovieData> datas = (List<MovieData>) params[0];
				List<Integer> ids = null; 
				MovieData data = null;
				
				// Indexes are collected from last to first. For example, selected items 1 and 4
				// give [4, 1], and onPostExecute removes them in that order.
				for(int i = datas.size() - 1; i >= 0; i--) {
					data = datas.get(i);
					
					if(data != null && data.isSelected()) {
						int count = deleteMovie(data);

						if (count > 0) {
							if (ids == null) {
								ids = new ArrayList<>();
							}

							ids.add(i);
						}
					}
				}
				
				return new AsyncTaskResult<Object>(ids);
				
			} catch(Exception e) {
				e.printStackTrace();
				return new AsyncTaskResult<Object>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Object> result) {
			super.onPostExecute(result);
			
			if (!AndroidUtil.isFragmentRunning(VideoListFragment.this)) {
				return;
			}
			
			dismissDialog();
			
			if(result != null && !result.existError()) {
				if (result.getResult() != null) {
					List<Integer> ids = (List<Integer>) result.getResult();
					
					if (ids != null && ids.size() > 0) {
						for(int i = 0; i < ids.size(); i++) {
							mListAdapter.removeItem(ids.get(i));
						}

						Common.toast(getActivity(), ids.size() + " " + AndroidUtil.getString(getActivity(), R.string.delete_result_count_message));
						
						mListAdapter.setDataSetChanged();

						// Hides the action mode only when no rows remain. The empty view then
						// reflects the new count.
						hideActionMode(false);
						
						applyEmptyView();
						getActivity().sendBroadcast(new Intent("ACTION_VIDEO_ITEM_CHANGED"));
					} else {
						Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_video_fail));
					}
				}
				else {
					Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_video_fail));
				}
			}
			else {
				Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_video_fail));
			}
		}
	}
	
	/**
	 * Collapses every expanded row in the adapter and returns the adapter's result.
	 */
	public boolean colapseAll() {
		return mListAdapter.colapseAll();
	}
	
	@Override
	public void onIgnor(final int position) {
		if(mListAdapter == null)
			return;
		
		if(mListAdapter.getCount() > position) {
		
			if(LIST_MODE == 2) {
				MovieData data = (MovieData) mListAdapter.getItem(position);
				
				if(data != null) {
					data.setSelected(!data.isSelected());
					mListAdapter.setDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Changing the type always reloads from page 1, because reload() resets the paging state.
	 */
	public void setDataType(int type) {
		currentDataType = type;
		reload();
	}

	public int getDataType() {
		return currentDataType;
	}

	public int getTotalVideoCount() {
		return totalVideoCount;
	}

	private void onDataChanged() {
        getActivity().supportInvalidateOptionsMenu();
    }

	/**
	 * With true the action mode is always hidden. With false it is hidden only when the adapter is
	 * empty. Both paths cast the host to VideoListActivity.
	 */
	private void hideActionMode(boolean isAll) {

        if (getActivity() == null) {
            return;
        }

        if (isAll) {
            ((VideoListActivity) getActivity()).hideActionMode();
        }
        else {
            if (mListAdapter.getCount() == 0) {
                ((VideoListActivity) getActivity()).hideActionMode();
            }
        }
	}
	
	@SuppressWarnings("deprecation")
	private void setSupportProgressBarVisibility(boolean visibility) {
		// The progress bar is optional in the layout, so a null bar is skipped.
		if (progressBar != null) {
			progressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Reloads now when the fragment is resumed; otherwise it sets isItemChanged so onResume or
	 * onPageSelected reloads later.
	 */
	public void onItemChanged() {
		
		if (isResumed()) {
			reload();
		}
		else {		
			isItemChanged = true;
		}
	}
	
	/**
	 * Updates one item in place. isDataSetChanged makes the next onResume or onPageSelected notify
	 * the adapter again.
	 */
	public void onItemChanged(MovieData item) {
		if (mListAdapter != null && item != null) {
			mListAdapter.setMovieItem(item);
			mListAdapter.notifyDataSetChanged();
			isDataSetChanged = true;
		}
	}
	
	/**
	 * Called when this page is shown. It reloads when the list is empty or a change was deferred,
	 * then applies any pending adapter notification.
	 */
	public void onPageSelected() {
		
		if (getItemCount() == 0 || isItemChanged) {
			isItemChanged = false;
			reload();
		}

		if (mListAdapter != null) {
			if (isDataSetChanged) {
				isDataSetChanged = false;
				mListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public int getItemCount() {
		
		if (mListAdapter != null) {
			return mListAdapter.getCount();
		}
		
		return 0;
	}
	
	/**
	 * Returns true for every key.
	 */
	@Override
	public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
		return true;
	}
	
	@Override
	public void onItemExpanded(int position) {
		
	}

	@Override
	public void onItemCollapsed(int position) {
		
	}

	/**
	 * Loads the next page for the current data type. Progress indicators are shown before the load
	 * and hidden when it ends or is cancelled.
	 */
	private class GetVideoListTask extends TokAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress bar is shown only when the swipe indicator is not already spinning, so
			// only one indicator is visible.
			if (!swipeRefreshLayout.isRefreshing()) {
				setSupportProgressBarVisibility(true);
			}
		}

		@Override
		protected AsyncTaskResult<Object> doInBackground(Object... params) {
			try {
				// The total is fetched only on the first load after reset(), using
				// getVideoCountAll for every data type. It is copied to totalVideoCount only for
				// TYPE_ALL.
				if (totalCount == 0) {
					totalCount = mDBHelper.getVideoCountAll();

					if (currentDataType == TYPE_ALL) {
						totalVideoCount = totalCount;
					}
				}

				String format = Common.getDateTypeStr(getActivity());

				List<MovieData> datas = null;

				// The page number is incremented before the query. After reset() it goes from 0 to
				// 1, so with a pageSize of 20 the first request is page 1 of size 20.
				pageNumber += 1;

				if (currentDataType == TYPE_ALL) {
					datas = mDBHelper.getMovieDataAll(format, pageSize, pageNumber);

				} else if (currentDataType == TYPE_ARCHIVE) {
					datas = mDBHelper.getSavedMovie(format, pageSize, pageNumber);

				} else {
					datas = mDBHelper.getMovieDataByType(currentDataType, format, pageSize, pageNumber);
				}

				return new AsyncTaskResult<Object>(datas);

			} catch (Exception e) {
				e.printStackTrace();
				return new AsyncTaskResult<Object>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Object> result) {
			super.onPostExecute(result);

			if (!AndroidUtil.isFragmentRunning(VideoListFragment.this)) {
				return;
			}

			setSupportProgressBarVisibility(false);
			swipeRefreshLayout.setRefreshing(false);

			// Only a result without an error and with a non-null value records the page as
			// successful.
			if (result != null && !result.existError() && result.getResult() != null) {
				lastSuccessPageNumber = pageNumber;

				List<MovieData> datas = (List<MovieData>) result.getResult();

				if (datas != null) {
					// The second argument tells the adapter whether it was empty before this page
					// was added.
					mListAdapter.addAll(datas, mListAdapter.getCount() == 0);
				}
			} else {
				// A failed load sets pageNumber back to the last successful page, so the next
				// request retries the same page.
				pageNumber = lastSuccessPageNumber;
			}

			applyEmptyView();
		}

		/**
		 * onPostExecute does not run for a cancelled task, so both progress indicators are cleared
		 * here.
		 */
		@Override
		protected void onCancelled() {
			setSupportProgressBarVisibility(false);
			swipeRefreshLayout.setRefreshing(false);

			super.onCancelled();
		}
	}

	/**
	 * Calls stop() on the last load task, if one was started. The field keeps its reference
	 * afterwards.
	 */
	private void stopLoadVideoListTask() {
		if (loadVideoListTask != null) {
			loadVideoListTask.stop();
		}
	}

	private void stopDeleteOneVideoTask() {
		if (deleteOneVideoTask != null) {
			deleteOneVideoTask.stop();
		}
	}

	private void stopDeleteVideoTask() {
		if (deleteVideoTask != null) {
			deleteVideoTask.stop();
		}
	}

	private void stopDeleteAllVideoTask() {
		if (deleteAllVideoTask != null) {
			deleteAllVideoTask.stop();
		}
	}

	private void stopMoveVideoTask() {
		if (moveVideoTask != null) {
			moveVideoTask.stop();
		}
	}

	/**
	 * Holds a movie list together with its section items through plain getters and setters.
	 */
	private class DataVo {
		List<MovieData> moviList;
		List<SectionItem> sectionItems;

		public List<MovieData> getMoviList() {
			return moviList;
		}

		public void setMoviList(List<MovieData> moviList) {
			this.moviList = moviList;
		}

		public List<SectionItem> getSectionItems() {
			return sectionItems;
		}

		public void setSectionItems(List<SectionItem> sectionItems) {
			this.sectionItems = sectionItems;
		}
	}

	/**
	 * Passes the uploaded item to the adapter. Before onCreateView the adapter is null and nothing
	 * happens.
	 */
	public void setUploadedItem(MovieData item) {
		if (mListAdapter != null) {
			mListAdapter.setUploadedItem(item);
		}
	}

	private boolean canResolveIntent(Intent intent) {
		// Returns true when at least one activity matches the intent; a null or empty query result
		// gives false.
		PackageManager packageManager = getActivity().getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		return !(activities == null || activities.isEmpty());
	}
}
