/*
 * Shows a paged grid of videos from a fixed keyword search on the YouTube Data API for the
 * signed-in account, with pull-to-refresh, a sort order chosen from the options menu, and
 * like/dislike rating. reload builds an OAuth credential from the stored account name, resets the
 * paging cursor and the adapter, then calls loadUploadedVideos. That method's background task
 * fetches one search page, drops blacklisted video and channel ids, fetches full details and the
 * user's ratings, and hands the merged list to setVideos. The scroll listener calls
 * loadUploadedVideos again when the last grid item comes into view, using mSavedNextToken as the
 * cursor; a null cursor on a non-empty list ends paging. On failure the task shows a Play Services
 * dialog or starts an auth activity on the hosting YoutubeSettingActivity, and an empty result
 * shows a view with a reload or login button.
 */
package com.zalravo.blackbox.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoRating;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.IntentHandler;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.common.exception.YWMException;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.net.ServiceManager;
import com.zalravo.blackbox.preference.AutoBoyPreference;
import com.zalravo.blackbox.support.BaseFragmentActivity;
import com.zalravo.blackbox.support.BaseFragmentYoutubeActivity;
import com.zalravo.blackbox.support.BaseYoutubeFragment;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.vo.ResultVo;
import com.zalravo.blackbox.vo.type.RequestType;
import com.zalravo.blackbox.vo.type.RouteType;
import com.zalravo.blackbox.widget.IconizedMenu;
import com.jeon.api.youtube.YoutubeConstants;
import com.jeon.api.youtube.util.ImageFetcher;
import com.jeon.api.youtube.util.Utils;
import com.jeon.api.youtube.util.VideoData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The refresh gesture, account changes and reload all go through reload, which resets the list and
 * fetches the first page again.
 */
public class AutoboyVideoFragment extends BaseYoutubeFragment implements MenuItem.OnMenuItemClickListener,
		YoutubeSettingActivity.YoutubeListImpl, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Used only to warn when the rating lookup fails, since that failure does not abort loading
	 * the videos.
	 */
	private final YWMLog logger = new YWMLog(AutoboyVideoFragment.class);

	/**
	 * Created in onViewCreated, so it is still null earlier; reload's no-account branch and
	 * setEmptyView check for that.
	 */
	private UploadedVideoAdapter mUploadedVideoAdapter;

	public interface Callbacks {
		void onVideoSelected(VideoData uploadedVideo);

		void onConnected(String accountName);

		ImageFetcher onGetImageFetcher();
	}

	/**
	 * Built in reload from the saved account name and read by getYoutube on every request, so it
	 * stays null until a reload with an account has run.
	 */
	private GoogleAccountCredential credential;
	/**
	 * Define a global instance of the HTTP transport.
	 */
	private static final HttpTransport HTTP_TRANSPORT = AndroidHttp
			.newCompatibleTransport();

	/**
	 * Define a global instance of the JSON factory.
	 */
	private static final JsonFactory JSON_FACTORY = new GsonFactory();
	/**
	 * Checked in onActivityResult to pick out results from the standalone player.
	 */
	private static final int REQ_START_STANDALONE_PLAYER = 1;
	private static final int REQ_RESOLVE_SERVICE_MISSING = 2;

	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout empty_view;
	/**
	 * Starting value of the page cursor; reload overwrites it with null, so every reload starts
	 * with no page token.
	 */
	private final String DEFAULT_TOKEN = "CBQQAA";
	/**
	 * Next-page cursor from the last search response; null means no further pages once the list
	 * already holds items.
	 */
	private String mSavedNextToken = DEFAULT_TOKEN;
	/**
	 * Last visible position that triggered a page load, so repeated onScroll callbacks at the same
	 * position start only one load; reload resets it to 0.
	 */
	private int lastItem = 0;
	/**
	 * Maximum number of search results requested per page.
	 */
	private final long pageCount = 20;
	private ObservableGridView mGridView;
	/**
	 * Base id for the ordering menu items: item v gets id menuIdx + v, so the third option has id
	 * 1002 and maps back to selectedIndex 2.
	 */
	private int menuIdx = 1000;
	/**
	 * API order value taken from select_youtube_search_value at the same index as the menu label
	 * in select_youtube_search_item.
	 */
	private String orderText = null;
	private int selectedIndex = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ProgressBar progressbar;
	/**
	 * Kept so reload and onDestroy can stop the most recent search task.
	 */
	private TokAsyncTask mAutoboyVideoTask;
	/**
	 * Both blacklists are rebuilt by createBlacklist in onActivityCreated, which replaces any list
	 * restored from saved state.
	 */
	private ArrayList<String> blackList = null;
	private ArrayList<String> blackChannelList = null;
	/**
	 * 100 means no position was passed; it decides which header is added and whether the refresh
	 * indicator is offset for the toolbar.
	 */
	private int livePosition;
	
	/**
	 * The position is stored in the arguments under EXTRA_POSITION so it can be read back in
	 * onCreate after the fragment is recreated.
	 */
	public static AutoboyVideoFragment newInstance(int position) {
		AutoboyVideoFragment fragment = new AutoboyVideoFragment();
		
		Bundle args = new Bundle();
		args.putInt("EXTRA_POSITION", position);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		Bundle bundle = getArguments();
		// With no arguments the position falls back to 100, the value that selects the dummy
		// header in onCreateView.
		if (bundle != null) {
			livePosition = bundle.getInt("EXTRA_POSITION");
		} else {
			livePosition = 100;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A saved position takes precedence over the one read from the arguments in onCreate.
		if (savedInstanceState != null) {
			livePosition = savedInstanceState.getInt("livePosition");
		}
		
		View rootView = inflater.inflate(
				R.layout.youtube_video_grid_list, container, false);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		mGridView = (ObservableGridView) rootView
				.findViewById(R.id.scroll);
		ViewCompat.setNestedScrollingEnabled(mGridView, true);
		empty_view = (LinearLayout) rootView.findViewById(R.id.empty_view);
		progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);

		initialize(rootView);
		
		// With a real position, a padding header is added and the refresh indicator is pushed
		// below the toolbar; otherwise only a dummy header is added.
		if (livePosition != 100) {
			mGridView.addHeaderView(inflater.inflate(R.layout.padding, mGridView, false));
			int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
			setToolbarHeight(toolbarHeight);
		} else {
			mGridView.addHeaderView(inflater.inflate(R.layout.padding_dummy, mGridView, false));
		}
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Hooks the grid's scrolling to the rootPanel view so the base class can react to scroll
		// movement.
		setScrollViewCallbacks(mGridView, R.id.rootPanel);
		mUploadedVideoAdapter = new UploadedVideoAdapter();
		mGridView.setAdapter(mUploadedVideoAdapter);
		// Needed for onCreateContextMenu to run when an admin long-presses an item.
		registerForContextMenu(mGridView);
		mGridView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// nothing
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Position one past the last visible item, so it equals the adapter count
						// only when the final item is on screen; for example, first visible 12
						// with 8 visible against 20 items gives 20 and triggers a load.
						final int lastItem = firstVisibleItem + visibleItemCount;
						if (lastItem > 0 && totalItemCount > 0
								&& lastItem == mUploadedVideoAdapter.getCount()) {
							// No request is made once the cursor is null, meaning the last page
							// has been reached.
							if (!isEndOfMovies()) {
								// when the last item becomes visible, load the next page once
								if (AutoboyVideoFragment.this.lastItem == lastItem) {
									// nothing
								} else {
									// Stored before loading so that later scroll callbacks at the
									// same end position do not queue duplicate requests.
									AutoboyVideoFragment.this.lastItem = lastItem;
									loadUploadedVideos();
								}
							}
						}
					}
				});

		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// getItem returns null for positions past the end, which the check below
						// uses to ignore the click.
						VideoData videoItem = (VideoData) mUploadedVideoAdapter
								.getItem(position);
						if (videoItem != null) {
							IntentHandler.launchYoutubeApp(getActivity(),
									videoItem.getYouTubeId());
						}
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Restores the ordering and menu selection so a recreated fragment keeps the user's sort
		// order.
		if (savedInstanceState != null) {
			livePosition = savedInstanceState.getInt("livePosition");
			orderText = savedInstanceState.getString("orderText");
			selectedIndex = savedInstanceState.getInt("selectedIndex");
			blackList = savedInstanceState.getStringArrayList("blackList");

		} else {
			// With no saved state, the first ordering value is the default and matches
			// selectedIndex 0.
			orderText = AndroidUtil.getStringArray(getActivity(),
					R.array.select_youtube_search_value)[0];
		}
		// Runs on every activity creation, so the fixed entries always replace whatever blacklist
		// was restored.
		createBlacklist();

		// Only the host's item 0 loads right away; other items load later through loadData.
		if (getParentActivity().getSelectedItem() == 0) {
			reload();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putString("orderText", orderText);
		outState.putInt("selectedIndex", selectedIndex);
		outState.putStringArrayList("blackList", this.blackList);
		outState.putInt("livePosition", livePosition);

		super.onSaveInstanceState(outState);
	}

	/**
	 * A null cursor marks the last page, but reload also sets it to null, so callers combine this
	 * with the list size.
	 */
	private boolean isEndOfMovies() {
		return mSavedNextToken == null;
	}

	/**
	 * The task can finish after the fragment is detached; the isAdded check keeps it from touching
	 * the adapter in that case. New videos are appended, not replacing earlier pages.
	 */
	public void setVideos(final List<VideoData> videoResult) {
		if (!isAdded()) {
			return;
		}

		mUploadedVideoAdapter.addItems(videoResult);

		mUploadedVideoAdapter.notifyDataSetChanged();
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
	public void onRefresh() {
		reload();
	}

	/**
	 * Sends the like or dislike in the background, and on success updates the item's rating in
	 * place, shows a toast and swaps the matching item in the adapter by YouTube id.
	 */
	private void setRating(final VideoData videoItem, final String strRate) {

		new TokAsyncTask() {

			private static final String APP_NAME = "Autoboy Blackbox";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shows the progress bar; onPostExecute and onCancelled both hide it again.
				setSupportProgressBarVisibility(true);
			}

			@Override
			protected AsyncTaskResult<Object> doInBackground(
					Object... params) {

				VideoData originalItem = (VideoData) params[0];

				try {
					// The item's local rating changes only when the returned request carries the
					// rating that was asked for, so a null or different result leaves the old
					// rating shown.
					YouTube.Videos.Rate rate = YoutubeHelper.setRating(getYoutube(), originalItem.getVideo().getId(), strRate);
					
					if (rate != null && strRate.equals(rate.getRating())) {
						originalItem.getVideoRating().setRating(strRate);
					}

					return new AsyncTaskResult<Object>(originalItem);

				} catch (GooglePlayServicesAvailabilityIOException availabilityException) {
					// Runs on the background thread; showGooglePlayServicesAvailabilityErrorDialog
					// moves the dialog onto the UI thread.
					showGooglePlayServicesAvailabilityErrorDialog(availabilityException.getConnectionStatusCode());
					return new AsyncTaskResult<Object>(availabilityException);
				} catch (UserRecoverableAuthIOException userRecoverableException) {
					// The host activity gets the recovery intent to ask the user for permission;
					// the rating is not retried here.
					YoutubeSettingActivity fa = getParentSettingActivity();
					if (fa != null) {
						fa.startAuthActivity(userRecoverableException.getIntent());
					}
					return new AsyncTaskResult<Object>(userRecoverableException);
				} catch (IOException e) {
					Utils.logAndShow(getActivity(), APP_NAME, e);
					return new AsyncTaskResult<Object>(e);
				}
			}

			@Override
			protected void onPostExecute(AsyncTaskResult<Object> result) {
				setSupportProgressBarVisibility(false);
				// Errors need no handling here because each catch block has already reported them.
				if (result == null || result.existError() || result.getResult() == null) {

				} else {
					VideoData originalItem = (VideoData) result.getResult();
					String strResult = "";
					// Maps the rating value to toast text; a value other than like, dislike or
					// none leaves the text empty.
					if ("like".equals(originalItem.getVideoRating().getRating().toLowerCase())) {
						strResult = "Liked";
					} else if ("dislike".equals(originalItem.getVideoRating().getRating().toLowerCase())) {
						strResult = "unLiked";
					} else if ("none".equals(originalItem.getVideoRating().getRating().toLowerCase())) {
						strResult = "None";
					}
					Common.toast(getActivity(), strResult);

					// Replaces the first list entry with the same YouTube id, so the grid redraws
					// with the new rating.
					mUploadedVideoAdapter.setItem(originalItem);
					mUploadedVideoAdapter.notifyDataSetChanged();
				}

			}

			@Override
			protected void onCancelled() {
				// Hides the progress bar when the task is cancelled, since onPostExecute does not
				// run then.
				super.onCancelled();

				setSupportProgressBarVisibility(false);
			}
		}.execute(videoItem);
	}

	/**
	 * Holds the merged VideoData list shown in the grid; getItemId uses the hash of the YouTube id
	 * as the row id.
	 */
	private class UploadedVideoAdapter extends BaseAdapter {
		private List<VideoData> mVideos = new ArrayList<VideoData>();
		/**
		 * A single holder field reused across getView calls and reassigned for each row, so it
		 * points only at the row currently being bound.
		 */
		private VideoItemHolder holder;

		@Override
		public int getCount() {
			return mVideos.size();
		}

		public void removeAll() {
			mVideos.clear();
			notifyDataSetChanged();
		}

		/**
		 * Swaps in the caller's list object, so later addItems calls append to that same list.
		 */
		public void setItems(List<VideoData> videos) {
			mVideos = videos;
		}

		public void addItems(List<VideoData> videos) {
			mVideos.addAll(videos);
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end return null instead of throwing.
			if (mVideos == null || mVideos.size() <= position) {
				return null;
			}

			return mVideos.get(position);
		}

		public void setItem(VideoData videoItem, int position) {
			if (mVideos == null || mVideos.size() <= position) {
				return;
			}

			mVideos.set(position, videoItem);
		}

		/**
		 * Linear search by YouTube id that replaces only the first match; an unknown id leaves the
		 * list unchanged.
		 */
		public void setItem(VideoData videoItem) {
			if (mVideos == null) {
				return;
			}

			for (int i = 0; i < mVideos.size(); i++) {
				if (((VideoData) mVideos.get(i)).getYouTubeId().equals(
						videoItem.getYouTubeId())) {
					mVideos.set(i, videoItem);
					return;
				}
			}

		}

		@Override
		public long getItemId(int position) {
			return mVideos.get(position).getYouTubeId().hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Child views are looked up once per new row and cached in the tag; recycled rows
			// reuse the cached holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.youtube_video_grid_list_item, null);
				holder = new VideoItemHolder();

				holder.parent_wrapper = (FrameLayout) convertView
						.findViewById(R.id.parent_wrapper);

				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.btn_more = convertView.findViewById(R.id.btn_more);
				holder.btn_rating_like = (ImageButton) convertView.findViewById(R.id.btn_rating_like);
				holder.btn_rating_dislike = (ImageButton) convertView.findViewById(R.id.btn_rating_dislike);
				holder.text_duration = (TextView) convertView.findViewById(R.id.text_duration);
				holder.text_view_count = (TextView) convertView.findViewById(R.id.text_view_count);
				holder.text_like_count = (TextView) convertView.findViewById(R.id.text_like_count);
				holder.text_dislike_count = (TextView) convertView.findViewById(R.id.text_dislike_count);
				holder.image_profile = (ImageView) convertView.findViewById(R.id.image_profile);
				holder.video_ratingBar = (RatingBar) convertView.findViewById(R.id.video_ratingBar);
				holder.text_publishedAt = (TextView) convertView.findViewById(R.id.text_publishedAt);
				holder.text_artist = (TextView) convertView.findViewById(R.id.text_artist);

				convertView.setTag(holder);
			} else {
				holder = (VideoItemHolder) convertView.getTag();
			}

			final VideoData video = mVideos.get(position);

			YoutubeHelper.loadImage(getActivity(), imageLoader, holder.thumbnail, video.getVideo().getSnippet().getThumbnails());
			// Listeners are set again on every bind because a recycled row would otherwise keep
			// the previous video's handler.
			holder.parent_wrapper.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					IntentHandler.launchYoutubeApp(getActivity(),
							video.getYouTubeId());
				}
			});

			// Long-press opens the context menu registered in onViewCreated, and only admins get
			// this listener.
			if (Common.isAdmin(getActivity())) {
				holder.parent_wrapper
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								v.showContextMenu();
								return true;
							}
						});
			}

			// The rating buttons are active only when a rating was fetched; otherwise their
			// listeners are cleared so a recycled row cannot rate the video it showed before.
			if (video.getVideoRating() != null) { 
				holder.btn_rating_like.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setRating(video, "like");
					}
				});
				holder.btn_rating_dislike.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setRating(video, "dislike");
					}
				});
			} else {
				holder.btn_rating_like.setOnClickListener(null);
				holder.btn_rating_dislike.setOnClickListener(null);
			}
			
			// Each tap builds a new popup with play and share entries for this row's video.
			holder.btn_more.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					IconizedMenu popup = new IconizedMenu(getActivity(), v);
					SubMenu item = popup.getMenu().addSubMenu(0,
							R.id.menu_view, 1,
							AndroidUtil.getString(getActivity(), R.string.text_play));
					item.setIcon(R.drawable.ic_play_circle_outline_white_24dp);
					SubMenu item2 = popup.getMenu().addSubMenu(0,
							R.id.menu_share, 1,
							AndroidUtil.getString(getActivity(), R.string.share));
					item2.setIcon(R.drawable.ic_share_white_24dp);

					popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							int itemId = item.getItemId();
							switch (itemId) {
							case R.id.menu_view:
								IntentHandler.launchYoutubeApp(
										getActivity(), video.getYouTubeId());
								break;
							case R.id.menu_share:
								// The share text is the share_live_subject string, a newline, then
								// a watch URL built from the video id.
								String url = "http://www.youtube.com/watch?v="
										+ video.getYouTubeId();
								IntentHandler.launchNewShareIntent(
										getActivity(),
										AndroidUtil
												.getString(getActivity(),
														R.string.share_live_subject)
												+ "\n" + url,
										AndroidUtil.getString(getActivity(), R.string.share));
								break;
							}
							return true;
						}
					});
					popup.show();
				}
			});

			holder.text_artist.setText(YoutubeHelper.getArtistText(getActivity(), video.getProfileName()));
			holder.title.setText(YoutubeHelper.getTitleText(getActivity(), video.getTitle()));
			// These reads rely on the details request having filled in contentDetails and
			// statistics; entries without a snippet are removed before they reach the adapter.
			holder.text_duration.setText(YoutubeHelper.getPeriodTime(video.getVideo().getContentDetails().getDuration()));
			holder.text_view_count.setText(YoutubeHelper.getCountString(getActivity(),
					video.getVideo().getStatistics().getViewCount().longValue()));
			holder.text_like_count.setText(UaTools.addComma(video.getVideo()
					.getStatistics().getLikeCount().longValue()));
			holder.text_dislike_count.setText(UaTools.addComma(video.getVideo()
					.getStatistics().getDislikeCount().longValue()));
			holder.text_publishedAt.setText(YoutubeHelper.getPublishedAt(getActivity(), video.getVideo()));
			holder.video_ratingBar.setRating(YoutubeHelper.getRatingValue(video.getVideo()));
			return convertView;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Does nothing before onCreateView has found the progress bar.
	 */
	private void setSupportProgressBarVisibility(boolean visible) {
		if (progressbar != null) {
			progressbar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the last search task so it does not keep running after the fragment is destroyed.
		if (mAutoboyVideoTask != null) {
			mAutoboyVideoTask.stop();
		}
	}

	/**
	 * Posts a getVideoBlackList request and parses the JSON response into a list of ids. It
	 * returns null when offline, when the response is missing or unsuccessful, or when the request
	 * throws.
	 */
	private ArrayList<String> loadBlackList() {
		ArrayList<String> blackList = null;
		if (!Common.isNetworkAvailable(getActivity())) {
			return null;
		}
		ServiceManager servMgr = new ServiceManager(getActivity());
		try {
			ResultVo res = servMgr.postRequest(RouteType.Autoboy, "getVideoBlackList", RequestType.JSON);
			if (res != null && res.isSuccess()) {
				Type listType = new TypeToken<List<String>>() {}.getType();
				blackList = new Gson().fromJson(res.getJson(), listType);
			}
		} catch (YWMException e) {
			e.printStackTrace();
		}

		return blackList;
	}
	
	private boolean isBlackListVideo(String videoId) {
		// An id that UaTools.isNull rejects counts as blacklisted, so such search results are
		// dropped.
		if (UaTools.isNull(videoId)) {
			return true;
		}
		
		if (blackList != null) {
			for (String id : blackList) {
				// Both sides are trimmed, so entries with stray spaces still match.
				if (videoId.trim().equals(id.trim())) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Same rule as isBlackListVideo but for channel ids: a null id is treated as blocked.
	 */
	private boolean isBlackChannelListVideo(String channelId) {
		if (UaTools.isNull(channelId)) {
			return true;
		}
		
		if (blackChannelList != null) {
			for (String id : blackChannelList) {
				if (channelId.trim().equals(id.trim())) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Fixed entries; their trailing spaces do not matter because the checks trim both values
	 * before comparing.
	 */
	private void createBlacklist() {
		blackList = new ArrayList<String>();
		blackList.add("4yQ5gHQkEoU ");
		blackChannelList = new ArrayList<String>();
		blackChannelList.add("UCfVkCZCgiuBtEM_mGbwSkTQ ");
	}

	/**
	 * Requires a saved account. With items already listed and a null cursor it stops and only
	 * clears the refresh indicator, while an empty list with a null cursor, as after reload,
	 * fetches the first page.
	 */
	private void loadUploadedVideos() {
		final String accountName = AutoBoyPreference.getAccountName(getActivity());

		if (accountName == null || (mUploadedVideoAdapter.getCount() > 0 && mSavedNextToken == null)) {
			swipeRefreshLayout.setRefreshing(false);
			return;
		}

		this.mAutoboyVideoTask = new TokAsyncTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				removeEmptyView();
				// Shows the progress bar only when the swipe indicator is not already spinning, so
				// at most one indicator is visible.
				if (!swipeRefreshLayout.isRefreshing())
					setSupportProgressBarVisibility(true);
			}

			private static final String APP_NAME = "Autoboy Blackbox";

			@Override
			protected AsyncTaskResult<Object> doInBackground(
					Object... params) {

				try {
					final YouTube youtube = getYoutube();
					// A null result reaches onPostExecute, which then shows the empty view.
					if (youtube == null) {
						return null;
					}
					YouTube.Search.List list = youtube.search().list(
							"id,snippet");
					
					// Requests only ids and snippets of video results matching the keyword, in the
					// chosen order, with the page size set by pageCount.
					list.setMaxResults(pageCount);
					list.setFields("items(id,snippet),nextPageToken,pageInfo");
					String keyword = "autoboy blackbox";
					list.setQ(TextUtils.join(",", Arrays.asList(keyword)));
					list.setOrder(orderText);
					list.setSafeSearch("none");
					list.setType("video");
					list.setForDeveloper(true);
					List<SearchResult> allVideos = new ArrayList<SearchResult>();
					// A null token requests the first page; otherwise the request continues from
					// the saved cursor.
					list.setPageToken(mSavedNextToken);
					SearchListResponse searchResponse = list.execute();
					allVideos.addAll(searchResponse
							.getItems());
					// A cancelled task leaves the cursor alone, so a task stopped by reload cannot
					// overwrite the cursor reload just reset.
					if (!isCancelled()) {
						mSavedNextToken = searchResponse
								.getNextPageToken();
					}

					List<VideoData> uploads = new ArrayList<VideoData>();
					
					// Merge video IDs
					List<SearchResult> searchResultList = allVideos;
					if (searchResultList != null) {
						prettyPrint(searchResultList.size(),
								searchResultList.iterator());
						if (searchResultList.size() > 0) {

							ArrayList<String> videoIds = new ArrayList<String>();
							
							// Keeps a result when its video id is not blacklisted and its snippet
							// is either absent or from a channel that is not blacklisted.
							for (SearchResult result : searchResultList) {
								if (!isBlackListVideo(result.getId().getVideoId())
										&& (result.getSnippet() == null || !isBlackChannelListVideo(result.getSnippet().getChannelId()))) {
									videoIds.add(result.getId()
											.getVideoId());

									// Each kept result becomes a placeholder whose Video carries
									// only the id, so the details response can be matched to it
									// below.
									VideoData video = new VideoData();
									video.setgPlusUesrId(result
											.getSnippet().getChannelId());
									video.setProfileName(result
											.getSnippet().getChannelTitle());
									video.setgPlusUesrId(result
											.getSnippet().getThumbnails()
											.getDefault().getUrl());
									Video videoItem = new Video();
									videoItem.setId(result.getId()
											.getVideoId());
									video.setVideo(videoItem);
									uploads.add(video);
								}
							}

							// Get other video information
							VideoListResponse listResponse = youtube
									.videos()
									.list("id,snippet,status,statistics,contentDetails")
									.setId(TextUtils.join(",", videoIds))
									.execute();

							// Ratings are optional: a failed lookup is only logged, and those
							// videos show with inactive rating buttons.
							List<VideoRating> ratings = null;
							if (videoIds.size() > 0) {
								try {
									ratings = YoutubeHelper.getRating(youtube, TextUtils.join(",", videoIds));
								} catch (Exception e) {
									logger.w("getRating-->" + e.getMessage());
								}
							} 
							
							List<Video> items = listResponse.getItems();
							// Matches each detailed video to its placeholder by id and stops at
							// the first match. A video missing from this response has its
							// id-only placeholder removed below.
							for (final Video v : items) {
								for (int i = 0; i < uploads.size(); i++) {
									if (v.getId().equals(uploads.get(i).getVideo().getId())) {
										uploads.get(i).setVideo(v);
										if (ratings != null && ratings.size() > 0) {
											for (final VideoRating vr : ratings) {
												if (v.getId().equals(vr.getVideoId())) {
													uploads.get(i).setVideoRating(vr);
												}
											}
										}
										
										break;
									}
								}
							}
							// Removing through the iterator allows deletion while looping over the
							// list.
							for (Iterator<VideoData> it = uploads.iterator(); it.hasNext();) {
								if (it.next().getVideo().getSnippet() == null) {
									it.remove();
								}
							}

						}
					}
					
					// The list can be empty, for example when every result was blacklisted;
					// onPostExecute then shows the empty view.
					return new AsyncTaskResult<Object>(uploads);

				} catch (GooglePlayServicesAvailabilityIOException availabilityException) {
					showGooglePlayServicesAvailabilityErrorDialog(availabilityException
							.getConnectionStatusCode());
					return new AsyncTaskResult<Object>(availabilityException);
				} catch (UserRecoverableAuthIOException userRecoverableException) {
					YoutubeSettingActivity fa = getParentSettingActivity();
					if (fa != null)
						fa.startAuthActivity(userRecoverableException
								.getIntent());
					return new AsyncTaskResult<Object>(userRecoverableException);
				} catch (IOException e) {
					Utils.logAndShow(getActivity(), APP_NAME, e);
					return new AsyncTaskResult<Object>(e);
				} catch (Exception e) {
					Utils.logAndShow(getActivity(), APP_NAME, e);
					return new AsyncTaskResult<Object>(e);
				}
				
			}

			@Override
			protected void onPostExecute(AsyncTaskResult<Object> result) {
				// Both indicators are cleared whatever the outcome.
				swipeRefreshLayout.setRefreshing(false);
				setSupportProgressBarVisibility(false);
				if (result == null || result.existError()) {
					// setEmptyView does nothing visible while items are listed, so a failed
					// next-page load keeps the earlier pages on screen.
					setEmptyView();
				} else {
					List<VideoData> videos = (List<VideoData>) result.getResult();
					if (videos == null || videos.size() == 0) {
						setEmptyView();
					} else {
						setVideos(videos);
					}
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// Clears the indicators when reload stops this task, since onPostExecute will not
				// run.
				swipeRefreshLayout.setRefreshing(false);
				setSupportProgressBarVisibility(false);
			}
		};

		this.mAutoboyVideoTask.execute();
		
		
	}

	/**
	 * Builds a new client on every call from the shared transport, the JSON factory and the
	 * current credential.
	 */
	private YouTube getYoutube() {
		return new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
				.setApplicationName("Autoboy Blackbox").build();
	}

	private BaseFragmentActivity getBaseFragmentActivity() {
		return (BaseFragmentActivity) getActivity();
	}

	/**
	 * Display an error dialog showing that Google Play Services is missing or
	 * out of date.
	 * 
	 * @param connectionStatusCode
	 *            code describing the presence (or lack of) Google Play Services
	 *            on this device.
	 */
	public void showGooglePlayServicesAvailabilityErrorDialog(
			final int connectionStatusCode) {
		// The dialog is posted to the UI thread because the callers run it from doInBackground.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						connectionStatusCode, getActivity(), 0);
				dialog.show();
			}
		});
	}

	private BaseFragmentYoutubeActivity getParentActivity() {
		return (BaseFragmentYoutubeActivity) getActivity();
	}

	/**
	 * Returns null once the fragment is detached; otherwise casts the host activity to
	 * YoutubeSettingActivity.
	 */
	private YoutubeSettingActivity getParentSettingActivity() {
		if (getActivity() == null) {
			return null;
		}
		return (YoutubeSettingActivity) getActivity();
	}

	private void prettyPrint(int size,
			Iterator<SearchResult> playlistItemsList) {
	}

	@Override
	public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a non-OK standalone player result is handled: recoverable errors show the library's
		// dialog, other errors a formatted toast, and a result with no data a generic toast.
		if (requestCode == REQ_START_STANDALONE_PLAYER) {
			if (resultCode != Activity.RESULT_OK) {
				if (data != null) {
					YouTubeInitializationResult errorReason = YouTubeStandalonePlayer
							.getReturnedInitializationResult(data);
					if (errorReason.isUserRecoverableError()) {
						errorReason.getErrorDialog(getActivity(), 0).show();
					} else {
						String errorMessage = String.format(AndroidUtil
								.getString(getActivity(),
										R.string.error_player), errorReason
								.toString());
						Common.toast(getActivity(), errorMessage, Toast.LENGTH_LONG);
					}
				} else {
					Common.toast(getActivity(), AndroidUtil.getString(
							getActivity(), R.string.error_player_standalone), Toast.LENGTH_LONG);
				}
			}
		}
	}

	/**
	 * Determines if an {@link Intent} can be resolved to an activity.
	 */
	private boolean canResolveIntent(Intent intent) {
		// True when at least one activity can handle the intent.
		List<ResolveInfo> resolveInfo = getActivity().getPackageManager()
				.queryIntentActivities(intent, 0);
		return resolveInfo != null && !resolveInfo.isEmpty();
	}

	/**
	 * Returns the parsed value or the default for empty or non-numeric text; for example, "12"
	 * gives 12 and "x" gives defaultValue.
	 */
	private int parseInt(String s, int defaultValue) {
		if (!TextUtils.isEmpty(s)) {
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}

	/**
	 * The order matters: the credential is set before loading, the old task is stopped, the cursor
	 * and lastItem are reset, and the adapter is cleared. The empty list with a null cursor then
	 * passes the guard in loadUploadedVideos and the first page is requested.
	 */
	@Override
	public void reload() {
		final String accountName = AutoBoyPreference.getAccountName(getActivity());
		if (accountName != null) {
			credential = GoogleAccountCredential
					.usingOAuth2(getActivity().getApplicationContext(),
							Arrays.asList(YoutubeConstants.SCOPES));
			credential.setBackOff(new ExponentialBackOff());
			credential.setSelectedAccountName(accountName);

			if (mAutoboyVideoTask != null) {
				mAutoboyVideoTask.stop();
			}
			mSavedNextToken = null;
			lastItem = 0;
			mUploadedVideoAdapter.removeAll();
			mUploadedVideoAdapter.notifyDataSetChanged();
			loadUploadedVideos();
		} else {
			// Without an account nothing is fetched; the list is cleared and the empty view offers
			// login.
			swipeRefreshLayout.setRefreshing(false);
			if (mUploadedVideoAdapter != null) {
				mUploadedVideoAdapter.removeAll();
			}
			setEmptyView();
		}

	}

	@Override
	public void onAccountChanged() {
		reload();
	}

	/**
	 * Shows the empty view only when nothing is listed. Its button reloads when an account was
	 * saved at the time it was shown, and asks the host to log in otherwise; any exception while
	 * building it is ignored.
	 */
	private void setEmptyView() {
		try {
			if (mUploadedVideoAdapter == null
					|| mUploadedVideoAdapter.getCount() == 0) {
				final TextView btnEmpty = (TextView) empty_view
						.findViewById(R.id.text_empty);
				btnEmpty.setText(AndroidUtil.getString(getActivity(),
						R.string.no_videos));
				Button btnReload = (Button) empty_view
						.findViewById(R.id.btn_reload);
				
				final String accountName = AutoBoyPreference.getAccountName(getActivity());
				if (accountName != null) {
					btnReload.setText(AndroidUtil.getString(getActivity(),
							R.string.text_reload));
				} else {
					btnReload.setText(AndroidUtil.getString(getActivity(),
							R.string.text_ifneed_login));
				}
				
				btnReload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (accountName != null) {
							reload();
						} else {
							((YoutubeSettingActivity) getActivity()).requestLogin();	
						}
					}
				});
				empty_view.setVisibility(View.VISIBLE);
			} else {
				removeEmptyView();
			}
		} catch (Exception e) {
			// nothing
		}
	}

	private void removeEmptyView() {
		if (empty_view != null) {
			empty_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The submenu title is the label of the current ordering, so the menu shows the active
		// choice.
		super.onCreateOptionsMenu(menu, inflater);
		String[] ordering_item = AndroidUtil.getStringArray(getActivity(),
				R.array.select_youtube_search_item);
		SubMenu subMenu = menu.addSubMenu(0, R.id.menu_youtube_ordering, 0,
				ordering_item[selectedIndex]);

		int idx = menuIdx;
		for (int v = 0; v < ordering_item.length; v++) {
			// Each ordering item gets id menuIdx + v and order v + 1, which onOptionsItemSelected
			// turns back into an index.
			subMenu.add(R.id.menu_youtube_ordering_group, idx + v, v + 1,
					ordering_item[v]);
		}

		MenuItemCompat.setShowAsAction(subMenu.getItem(),
				MenuItem.SHOW_AS_ACTION_NEVER);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getGroupId() == R.id.menu_youtube_ordering_group) {
			// Reverses the id scheme: item id 1001 with menuIdx 1000 gives selectedIndex 1 and the
			// second order value.
			selectedIndex = item.getItemId() - menuIdx;
			orderText = AndroidUtil.getStringArray(getActivity(),
					R.array.select_youtube_search_value)[selectedIndex];
			// Rebuilds the options menu so its title shows the new ordering before the list
			// reloads.
			getActivity().supportInvalidateOptionsMenu();
			reload();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only admins see the delete entry, and this fragment handles its click.
		if (Common.isAdmin(getActivity())) {
			menu.add(0, R.id.menu_delete, 0, R.string.delete)
					.setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Clicks from non-admins are not consumed.
		if (!Common.isAdmin(getActivity())) {
			return false;
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		return item.getItemId() == R.id.menu_delete;
	}

	@Override
	public void loadData() {
		// Loads only when the list is empty, so going back to a filled list does not fetch it
		// again.
		if (mUploadedVideoAdapter != null && mUploadedVideoAdapter.getCount() == 0) {
			reload();
		}
	}

	@Override
	public void setToolbarHeight(int height) {
		// The refresh indicator starts at the toolbar height and ends 100 pixels below it, so it
		// appears under the toolbar.
		swipeRefreshLayout.setProgressViewOffset(false, height, height+100);
	}

}
