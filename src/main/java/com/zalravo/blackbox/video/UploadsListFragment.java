/*
 * Shows the signed-in account's uploaded YouTube videos in a grid and lets the user change a
 * video's privacy, share it or delete it. reload() builds the OAuth2 credential, clears the list,
 * resets the paging token and calls loadUploadedVideos(). That background task looks up the user's
 * channel, reads one page of its uploads playlist, fetches full details for those videos and
 * appends them to the adapter. The paging token in mSavedNextToken is shared state between these
 * steps: it is "" before the first page, then the next page's token, then null once the last page
 * is in. The scroll listener requests the next page when the end of the list shows, and reload()
 * must run before any task, because getYoutube() uses the credential that reload() sets.
 */
package com.zalravo.blackbox.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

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
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.IntentHandler;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.db.DBHelper;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.preference.AutoBoyPreference;
import com.zalravo.blackbox.support.BaseFragmentYoutubeActivity;
import com.zalravo.blackbox.support.BaseYoutubeFragment;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.widget.IconizedMenu;
import com.jeon.api.youtube.YoutubeConstants;
import com.jeon.api.youtube.util.AsyncTask;
import com.jeon.api.youtube.util.ImageFetcher;
import com.jeon.api.youtube.util.Utils;
import com.jeon.api.youtube.util.VideoData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The host activity must be a BaseFragmentYoutubeActivity, since onActivityCreated casts to it
 * through getParentActivity(). Login and auth requests only reach the host when it is a
 * YoutubeSettingActivity.
 */
public class UploadsListFragment extends BaseYoutubeFragment
    implements SwipeRefreshLayout.OnRefreshListener,
               YoutubeSettingActivity.YoutubeListImpl {

    private final YWMLog           logger = new YWMLog(UploadsListFragment.class);
    /**
     * Created in onActivityCreated and used only by deleteVideo() to update the matching local
     * record.
     */
    private DBHelper               dbHelper;
    private UploadedVideoAdapter   mUploadedVideoAdapter;
    /**
     * Paging cursor. "" means the first page is still to be read, and null means no more pages.
     * isEndOfMovies() and the guard in loadUploadedVideos() both read this contract.
     */
    private String                 mSavedNextToken = null;

    /**
     * The most recent list-loading task. It is kept so that reload() and onDestroy() can stop it.
     */
    private TokAsyncTask           mUserVideoTask;

    /**
     * The visible-end index that last started a page load. It keeps repeated onScroll calls at the
     * same spot from starting duplicate loads, and reload() resets it to 0.
     */
    private int                    lastItem = 0;
    /**
     * Page size sent as maxResults for each playlistItems request.
     */
    private final long             pageCount = 20;

    /**
     * Set only in reload() when an account name exists. getYoutube() reads it, so every API call
     * depends on reload() having run first.
     */
    private GoogleAccountCredential credential;

    /**
     * Static, so the HTTP transport and JSON factory are shared by all instances and every YouTube
     * client built here.
     */
    private static final HttpTransport  HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory    JSON_FACTORY   = new GsonFactory();

    private ObservableGridView          mGridView;
    private LinearLayout                empty_view;
    private ProgressBar                 progressBar;

    /**
     * Request code checked in onActivityResult for results from the standalone YouTube player.
     */
    public static final int REQ_START_STANDALONE_PLAYER = 1;
    public static final int REQ_RESOLVE_SERVICE_MISSING = 2;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * True when the fragment came from newInstance(boolean) with true. In that mode it opens the
     * settings screen itself for login and adds no grid header.
     */
    private boolean isLocalMode = false;
    /**
     * A value of 100 selects the dummy header in onCreateView. It is the fallback when the
     * fragment has no arguments.
     */
    private int  livePosition;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Callback interface for the host activity.
     */
    public interface Callbacks {
        void onConnected(String account);

        ImageFetcher onGetImageFetcher();

        void onVideoSelected(VideoData video);
    }

    /**
     * Sets only "isLocalMode". onCreate then reads the missing "EXTRA_POSITION" as 0, not 100. For
     * example, newInstance(false) gets livePosition 0, so onCreateView adds the real padding
     * header and applies the toolbar height.
     */
    public static UploadsListFragment newInstance(boolean isLocalMode) {
        UploadsListFragment fragment = new UploadsListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLocalMode", isLocalMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets only "EXTRA_POSITION", so isLocalMode reads as false.
     */
    public static UploadsListFragment newInstance(int position) {
        UploadsListFragment fragment = new UploadsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_POSITION", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isLocalMode = bundle.getBoolean("isLocalMode", false);
            // getInt returns 0 when the key is absent, so only a fragment with no arguments bundle
            // gets the 100 fallback below.
            livePosition = bundle.getInt("EXTRA_POSITION");

        } else {
            livePosition = 100;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A value saved in onSaveInstanceState takes priority over the one read from the arguments
        // in onCreate.
        if (savedInstanceState != null) {
            livePosition = savedInstanceState.getInt("livePosition");
        }
        View v = inflater.inflate(R.layout.youtube_video_grid_list, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        mGridView = (ObservableGridView) v.findViewById(R.id.scroll);
        empty_view = (LinearLayout) v.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);

        // Runs before the header is chosen, and it receives the inflated root so the base class
        // can set up its views.
        initialize(v);

        if (!isLocalMode) {
            // With livePosition other than 100, a real padding header is added and the refresh
            // spinner is moved below the toolbar. With 100, a dummy padding view is added instead.
            // In local mode no header is added.
            if (livePosition != 100) {
                mGridView.addHeaderView(inflater.inflate(R.layout.padding, mGridView, false));
                setToolbarHeight(getResources().getDimensionPixelSize(R.dimen.toolbar_height));

            } else {
                mGridView.addHeaderView(inflater.inflate(R.layout.padding_dummy, mGridView, false));
            }
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Connects the grid's scroll events to the base class, which gets the root panel id.
        setScrollViewCallbacks(mGridView, R.id.rootPanel);
        mUploadedVideoAdapter = new UploadedVideoAdapter();
        mGridView.setAdapter(mUploadedVideoAdapter);
        // This listener drives paging. There is no other trigger for loading the next page.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                //none
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Fires when the visible range ends at the adapter's count, more pages exist, and
                // this end index has not already started a load. For example, with 20 items,
                // firstVisible 14 and 6 visible give 20, so lastItem becomes 20 and the next page
                // loads. Later calls at 20 do nothing until the adapter reaches 40.
                if (firstVisibleItem + visibleItemCount > 0 && totalItemCount > 0 &&
                        (firstVisibleItem + visibleItemCount == mUploadedVideoAdapter.getCount()) &&
                        !isEndOfMovies() &&
                        lastItem != (firstVisibleItem + visibleItemCount)) {

                    lastItem = firstVisibleItem + visibleItemCount;
                    loadUploadedVideos();
                }
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database helper is created here, so deleteVideo() needs the activity to have been
        // created first.
        dbHelper = new DBHelper(getContext());

        if (savedInstanceState != null) {
            livePosition = savedInstanceState.getInt("livePosition");
        } else {
            livePosition = getArguments() != null ? getArguments().getInt("EXTRA_POSITION") : 100;
        }

        // Loads at once only when the host's selected item is 1. In other cases loading waits for
        // loadData(), pull-to-refresh or an account change.
        if (getParentActivity().getSelectedItem() == 1) {
            reload();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreateView and onActivityCreated can restore it after recreation.
        outState.putInt("livePosition", livePosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * True only after a page came back without a next-page token. reload() resets the field to ""
     * so the first page is not blocked.
     */
    private boolean isEndOfMovies() {
        return mSavedNextToken == null;
    }

    public void setVideos(List<VideoData> list) {
        // A result that arrives after the fragment was detached is dropped rather than bound to a
        // dead view.
        if (!isAdded()) {
            return;
        }

        // Appends rather than replaces, so each page adds to the earlier ones. reload() is the
        // only path that clears the list.
        mUploadedVideoAdapter.addItems(list);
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
    public void onDestroy() {
        super.onDestroy();
        // Stops an in-flight page load so its callbacks do not run against a destroyed fragment.
        if (mUserVideoTask != null) {
            mUserVideoTask.stop();
        }
    }

    /**
     * The pull-to-refresh gesture restarts from the first page through reload().
     */
    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * The caller sets the wanted status on videoData before this call, and the task reads it back
     * from there.
     */
    private void updateStatus(VideoData videoData) {
        new UpdatePrivacyStatusTask().execute(videoData);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //Set Loading Progress
    private void setSupportProgressBarVisibility(boolean isOn) {
        // Checks for null because tasks can call this before the view exists or after it is gone.
        if (progressBar != null) {
            progressBar.setVisibility(isOn ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds a new client on every call from the shared transport, the JSON factory and the
     * current credential.
     */
    private YouTube getYoutube() {
        return new YouTube.Builder(HTTP_TRANSPORT,
                JSON_FACTORY, credential).setApplicationName("Autoboy Blackbox")
                                         .build();
    }

    private void loadUploadedVideos() {
        // Stops when no account is stored, or when the list already has items and no next page
        // exists. An empty list with a null token still loads, which covers the first page.
        if (AutoBoyPreference.getAccountName(getActivity()) == null ||
                (mUploadedVideoAdapter.getCount() > 0 && mSavedNextToken == null)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        mUserVideoTask = new TokAsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The centre progress bar is shown only when the swipe spinner is not already
                // active, so only one indicator is visible.
                if (!swipeRefreshLayout.isRefreshing()) {
                    setSupportProgressBarVisibility(true);
                }
                removeEmptyView();
            }

            @Override
            protected AsyncTaskResult<Object> doInBackground(Object... params) {
                // Builder output is never null here. The null branch and the null result share
                // onPostExecute's empty-view path.
                YouTube youtube  = getYoutube();
                if (youtube == null) {
                    return null;
                }

                // The four API steps each depend on the one before: channel, then uploads playlist
                // id, then playlist page, then video details. Any exception ends the chain with an
                // error result.
                try {
                    /*
                     * Now that the user is authenticated, the app makes a channel list request to
                     * get the authenticated user's channel. Returned with that data is the playlist
                     * id for the uploaded videos.
                     */
                    ChannelListResponse channelListResponse = youtube.channels()
                                                                     .list("snippet,contentDetails")
                                                                     .setMine(true)
                                                                     .execute();

                    // Get the playlist ID for the user's uploaded videos.
                    String uploadPlaylistId = channelListResponse.getItems()
                                                                 .get(0)
                                                                 .getContentDetails()
                                                                 .getRelatedPlaylists()
                                                                 .getUploads();

                    // Reads an extra field from the content details by name, with "Unknown" passed
                    // as the fallback value.
                    String google_plus_user_id = UaTools.getString(
                            channelListResponse.getItems().get(0).getContentDetails()
                                               .get("googlePlusUserId"), "Unknown");

                    // The profile image and title from the first channel are copied onto every
                    // video of this page.
                    String userImgUrl = channelListResponse.getItems().get(0).getSnippet().getThumbnails().getDefault().getUrl();
                    String userProfileName = channelListResponse.getItems().get(0).getSnippet().getTitle();

                    /*
                     * Now, the app uses that playlist ID to get the list of videos uploaded to
                     * the authenticated user's channel.
                     */
                    final List<VideoData>  videosList = new ArrayList<>();
                    // A user with no channel makes get(0) above throw. The final catch turns that
                    // into an error result, so the empty view is shown.
                    final List<PlaylistItem> playlistItemList = new ArrayList<>();

                    // Call the YouTube Data API's playlistItems.list method to retrieve the list of videos in the
                    // specified playlist.
                    YouTube.PlaylistItems.List playlistItemRequest = youtube.playlistItems()
                                                                            .list("id,contentDetails,snippet");

                    playlistItemRequest.setPlaylistId(uploadPlaylistId);

                    // Set the number of playlist items to retrieve per call.
                    PlaylistItemListResponse playlistItemResult = null;

                    // The page size and the saved token select which 20-item slice of the uploads
                    // playlist comes back.
                    playlistItemRequest.setMaxResults(pageCount);
                    playlistItemRequest.setPageToken(mSavedNextToken);
                    // Asks only for each item's video id, title and publish time, plus the paging
                    // data. Full details come from videos.list below.
                    playlistItemRequest.setFields("items(contentDetails/videoId,snippet/title,snippet/publishedAt),nextPageToken,pageInfo");
                    playlistItemRequest.setPageToken(mSavedNextToken);
                    playlistItemResult = playlistItemRequest.execute();

                    playlistItemList.addAll(playlistItemResult.getItems());
                    // The token is not advanced if the task was stopped by reload(). That keeps
                    // the "" that reload() just set.
                    if (!isCancelled()) {
                        mSavedNextToken = playlistItemResult.getNextPageToken();
                    }
                    prettyPrint(playlistItemList.size(), playlistItemList.iterator());

                    // Get a comma-separated list of video IDs from the playlist items, so you can retrieve the
                    // statistics for each video.
                    List<String> videoIds = new ArrayList<>();
                    // Collects this page's video ids, which are joined with commas for one batch
                    // request.
                    for (PlaylistItem playlistItem : playlistItemList) {
                        videoIds.add(playlistItem.getContentDetails().getVideoId());
                    }

                    // Requests the snippet, status, statistics and contentDetails parts, which the
                    // adapter later reads for title, privacy menu, counts and duration.
                    VideoListResponse videoListResponse = youtube.videos().list("id,snippet,status,statistics,contentDetails")
                                                                 .setId(TextUtils.join(",", videoIds))
                                                                 .execute();

                    List<Video> uploadedVideoList = videoListResponse.getItems();

                    for (Video item : uploadedVideoList) {
                        // Items that come back without a snippet are skipped, because the adapter
                        // needs it for the title and thumbnail.
                        if (item.getSnippet() == null) continue;

                        VideoData video = new VideoData();
                        video.setVideo(item);
                        video.setProfileImageUrl(userImgUrl);
                        video.setgPlusUesrId(google_plus_user_id);
                        video.setProfileName(userProfileName);
                        videosList.add(video);
                    }

                    return new AsyncTaskResult<Object>(videosList);

                } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
                    // This runs on the background thread, so the dialog method posts itself to the
                    // UI thread.
                    showGooglePlayServicesAvailabilityErrorDialog(availabilityException.getConnectionStatusCode());
                    return new AsyncTaskResult<Object>(availabilityException);

                } catch (UserRecoverableAuthIOException userRecoverableException) {
                    // Passes the recovery intent to the host, but only outside local mode (see
                    // startAuthActivity).
                    startAuthActivity(userRecoverableException.getIntent());
                    return new AsyncTaskResult<Object>(userRecoverableException);

                } catch (IOException e) {
                    Utils.logAndShow(getActivity(), "Autoboy Blackbox", e);
                    return new AsyncTaskResult<Object>(e);

                } catch (Exception e) {
                    Utils.logAndShow(getActivity(), "Autoboy Blackbox", e);
                    return new AsyncTaskResult<Object>(e);
                }
            }

            @Override
            protected void onPostExecute(AsyncTaskResult<Object> result) {
                // Both indicators are cleared whatever the outcome.
                swipeRefreshLayout.setRefreshing(false);
                setSupportProgressBarVisibility(false);
                // setEmptyView() shows the empty state only when the adapter has no items. A
                // failed later page leaves the loaded videos in place.
                if (result == null || result.existError()) {
                    setEmptyView();
                    return;
                }

                // On success the result holds the List<VideoData> built in doInBackground.
                List<VideoData> video_list = (List<VideoData>) result.getResult();
                if (video_list == null || video_list.size() == 0) {
                    setEmptyView();
                } else {
                    setVideos(video_list);
                }

            }

            // Runs instead of onPostExecute for a stopped task, so it only clears the indicators
            // and leaves the list and empty view as they are.
            @Override
            protected void onCancelled() {
                swipeRefreshLayout.setRefreshing(false);
                setSupportProgressBarVisibility(false);

            }
        };

        // Passes one null argument, which doInBackground ignores.
        mUserVideoTask.execute((Void) null);
    }

    private void prettyPrint(int size, Iterator<PlaylistItem> iterator) {
        // Intentionally empty.
    }
    
    /**
     * The dialog is built and shown on the UI thread, so background tasks may call this.
     */
    public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog( connectionStatusCode, UploadsListFragment.this.getActivity(), 0);
                dialog.show();
            }
        });
    }

    /**
     * Assumes the host activity is a BaseFragmentYoutubeActivity. Any other host fails the cast.
     */
    private BaseFragmentYoutubeActivity getParentActivity() {
        return ((BaseFragmentYoutubeActivity) getActivity());
    }

    /**
     * Returns null for any other host, and callers skip their action in that case.
     */
    private YoutubeSettingActivity getParentSettingActivity() {
        if (getActivity() instanceof YoutubeSettingActivity) {
            return ((YoutubeSettingActivity) getActivity());
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A start of the standalone player that did not return RESULT_OK is reported. A
        // recoverable failure gets the library's dialog, and any other failure becomes a toast
        // with the reason.
        if (requestCode == REQ_START_STANDALONE_PLAYER && resultCode != Activity.RESULT_OK) {
            YouTubeInitializationResult errorReason =
                    YouTubeStandalonePlayer.getReturnedInitializationResult(intent);
            if (errorReason.isUserRecoverableError()) {
                errorReason.getErrorDialog(getActivity(), 0).show();
            } else {
                String errorMessage = String.format(AndroidUtil.getString(getActivity(), R.string.error_player),
                        errorReason.toString());
                Common.toast(getActivity(), errorMessage, 1);
            }
        } else if (requestCode == 1001) {
            // 1001 is the request code that requestLogin() uses to start the settings screen in
            // local mode.
            if (resultCode == Activity.RESULT_OK) {
                AutoBoyPreference.getAccountName(getActivity());
            }
        }
    }

    /**
     * True when at least one activity on the device can handle the intent.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo =
                getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    /**
     * Returns def for null, empty or non-numeric input. For example, "12" gives 12 and "abc" gives
     * def.
     */
    private int parseInt(String in, int def) {
        int ret = def;
        if (!TextUtils.isEmpty(in)) {
            try {
                ret = Integer.parseInt(in);
            } catch (NumberFormatException e) {
                ret = def;
            }
        }
        return ret;
    }

    @Override
    public void reload() {
        String accountName = AutoBoyPreference.getAccountName(getActivity());
        // An empty string rather than null makes isEndOfMovies() false, so the guard in
        // loadUploadedVideos does not stop the first page. Null marks the end of the list. A load
        // still running is stopped so its page is not added to the new list.
        if (mUserVideoTask != null) {
            // stop() runs before the token is reset, so the cancelled task's isCancelled() check
            // leaves the new "" in place.
            mUserVideoTask.stop();
        }
        mSavedNextToken = "";
        lastItem = 0;

        if (accountName != null) {
            // Builds the OAuth2 credential with the YouTube scopes and exponential back-off for
            // the stored account. getYoutube() needs this before any request.
            credential =
                    GoogleAccountCredential.usingOAuth2(getActivity().getApplicationContext(),
                                                        Arrays.asList(YoutubeConstants.SCOPES));
            credential.setBackOff(new ExponentialBackOff());
            credential.setSelectedAccountName(accountName);
            // Clears old videos before the first page is requested. Otherwise the guard in
            // loadUploadedVideos would see items with a non-null token and append to the stale
            // list.
            mUploadedVideoAdapter.removeAll();
            mUploadedVideoAdapter.notifyDataSetChanged();
            loadUploadedVideos();

        } else {
            // With no account stored, the list is cleared and the empty view offers login instead
            // of reload.
            swipeRefreshLayout.setRefreshing(false);
            if (mUploadedVideoAdapter != null) {
                mUploadedVideoAdapter.removeAll();
            }
            setEmptyView();
        }

    }

    /**
     * A change of account starts over from the first page with the new credential.
     */
    @Override
    public void onAccountChanged() {
        reload();
    }

    private void setEmptyView() {
        // Any exception here is swallowed, for example when empty_view is null because the view is
        // not yet inflated.
        try {
            if (mUploadedVideoAdapter == null || mUploadedVideoAdapter.getCount() == 0) {
                TextView tv_empty = (TextView) empty_view.findViewById(R.id.text_empty);
                tv_empty.setText(AndroidUtil.getString(getActivity(), R.string.no_videos));
                Button btn_reload = (Button) empty_view.findViewById(R.id.btn_reload);
                // The account name is read once here, so the button's label and click action both
                // reflect the state at the time this view is built.
                final String accountName = AutoBoyPreference.getAccountName(getActivity());

                if (accountName != null) {
                    btn_reload.setText(AndroidUtil.getString(getActivity(), R.string.text_reload));

                } else {
                    btn_reload.setText(AndroidUtil.getString(getActivity(), R.string.text_ifneed_login));
                }
                // The button reloads when an account exists and otherwise starts the login flow.
                btn_reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (accountName != null) {
                            reload();
                        } else {
                            requestLogin();
                        }
                    }
                });
                empty_view.setVisibility(View.VISIBLE);
            } else {
                // Once the list has items the empty view is hidden instead.
                removeEmptyView();
            }
        } catch (Exception e) {
            // ignore;
        }
    }

    private void removeEmptyView() {
        empty_view.setVisibility(View.GONE);
    }

    /**
     * Starts a load only when nothing is shown yet, so a list that is already loaded is kept.
     */
    @Override
    public void loadData() {
        if (mUploadedVideoAdapter != null && mUploadedVideoAdapter.getCount() == 0) {
            reload();
        }
    }

    private void requestLogin() {
        // In local mode the fragment opens the settings screen itself, asking for authentication
        // when no account is stored. The result comes back to onActivityResult with 1001. In other
        // cases the request goes to the host settings activity, if there is one.
        if (isLocalMode) {
            String accountName = AutoBoyPreference.getAccountName(getActivity());
            Intent intent = new Intent(getActivity(), YoutubeSettingActivity.class);
            intent.putExtra("EXTRA_IS_AUTH_REQUEST", UaTools.isNull(accountName));
            intent.setAction("ACTION_AUTH_LOGIN");
            startActivityForResult(intent, 1001);
        } else {
            YoutubeSettingActivity activity = getParentSettingActivity();
            if (activity != null) {
                activity.requestLogin();
            }
        }
    }

    private void startAuthActivity(Intent intent) {
        // Auth recovery is forwarded only outside local mode and only to a YoutubeSettingActivity
        // host.
        if (!isLocalMode) {
            YoutubeSettingActivity activity = getParentSettingActivity();
            if (activity != null) {
                activity.startAuthActivity(intent);
            }
        }
    }

    /**
     * Changes one video's privacy status on YouTube, then replaces that video in the adapter with
     * the server's status.
     */
    private class UpdatePrivacyStatusTask extends AsyncTask<VideoData, Void, VideoData> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setSupportProgressBarVisibility(true);
        }

        @Override
        protected VideoData doInBackground(VideoData... videoDatas) {
            VideoData videoData = videoDatas[0];
            try {
                YouTube youtube = getYoutube();
                // The wanted status is written onto the held Video first, so the clone below
                // carries it in its status part.
                videoData.getVideo().getStatus().setPrivacyStatus(videoData.getSelectedStatus());
                Video video = videoData.getVideo().clone();
                // contentDetails and statistics are cleared on the copy so that the update body
                // carries only the snippet and status parts named in the request. The held Video
                // keeps them for display.
                video.setContentDetails(null);
                video.setStatistics(null);

                YouTube.Videos.Update update =
                        youtube.videos().update("snippet,status", video);
                update.set("privacyStatus", videoData.getSelectedStatus());
                Video returnedVideo = update.execute();
                // Only the status returned by the server is copied back onto the held Video, and
                // the other fields stay as loaded.
                videoData.getVideo().setStatus(returnedVideo.getStatus());
                return videoData;
            } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
                showGooglePlayServicesAvailabilityErrorDialog(availabilityException.getConnectionStatusCode());

            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startAuthActivity(userRecoverableException.getIntent());

            } catch (IOException e) {
                Utils.logAndShow(getActivity(), "Autoboy Blackbox", e);
            }
            // Any of the handled failures returns null, and onPostExecute then skips the toast and
            // the list update.
            return null;
        }

        @Override
        protected void onPostExecute(VideoData videoData) {
            setSupportProgressBarVisibility(false);
            if (videoData != null) {
                // The toast follows the returned status. Any value other than "private" or
                // "public" gets the unlisted message.
                if ("private".equals(videoData.getVideo().getStatus().getPrivacyStatus())) {
                    Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_set_private_success));
                } else if ("public".equals(videoData.getVideo().getStatus().getPrivacyStatus())) {
                    Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_set_public_success));
                } else {
                    Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_set_unlisted_success));
                }
                // Replaces the entry with the same YouTube id, so that the row's menu reflects the
                // new status on redraw.
                mUploadedVideoAdapter.setItem(videoData);
                mUploadedVideoAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            setSupportProgressBarVisibility(false);
        }
    }

    /**
     * Holds the loaded videos in order and binds each to a grid cell. Its list is changed only on
     * the UI thread, through these helpers.
     */
    private class UploadedVideoAdapter extends BaseAdapter {
        /**
         * Reused by each getView call. It holds the views of the cell currently being bound.
         */
        private VideoItemHolder  holder;
        private List<VideoData>  mVideos = new ArrayList<>();

        @Override
        public int getCount() {
            return mVideos.size();
        }

        @Override
        public Object getItem(int position) {
            return mVideos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the hash of the YouTube id, so equal videos share an id. Hash collisions
            // between different videos are possible.
            return mVideos.get(position).getYouTubeId().hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // New cells are inflated and their child views cached in a holder stored as the tag.
            // Recycled cells reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.youtube_video_grid_list_item, null);
                holder = new VideoItemHolder();
                holder.parent_wrapper   = (FrameLayout)      convertView.findViewById(R.id.parent_wrapper);
                holder.thumbnail        = (ImageView)        convertView.findViewById(R.id.thumbnail);
                holder.title            = (TextView)         convertView.findViewById(R.id.title);
                holder.btn_more         = convertView.findViewById(R.id.btn_more);
                holder.btn_rating_like  = (ImageButton)      convertView.findViewById(R.id.btn_rating_like);
                holder.btn_rating_dislike = (ImageButton)    convertView.findViewById(R.id.btn_rating_dislike);
                holder.text_duration    = (TextView)         convertView.findViewById(R.id.text_duration);
                holder.text_view_count  = (TextView)         convertView.findViewById(R.id.text_view_count);
                holder.text_like_count  = (TextView)         convertView.findViewById(R.id.text_like_count);
                holder.text_dislike_count   = (TextView)     convertView.findViewById(R.id.text_dislike_count);
                holder.image_profile        = (ImageView)    convertView.findViewById(R.id.image_profile);
                holder.video_ratingBar      = (RatingBar)    convertView.findViewById(R.id.video_ratingBar);
                holder.text_publishedAt     = (TextView)     convertView.findViewById(R.id.text_publishedAt);
                holder.text_artist          = (TextView)     convertView.findViewById(R.id.text_artist);

                convertView.setTag(holder);

            } else {
                holder = (VideoItemHolder) convertView.getTag();
            }

            final VideoData video = mVideos.get(position);

            // Uses the shared ImageLoader to fill the thumbnail from the snippet's thumbnails.
            YoutubeHelper.loadImage(getActivity(),
                                    imageLoader,
                                    holder.thumbnail,
                                    video.getVideo().getSnippet().getThumbnails());

            // Tapping the cell opens the video in the YouTube app by its id.
            holder.parent_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHandler.launchYoutubeApp(getActivity(), video.getYouTubeId());
                }
            });

            holder.btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IconizedMenu iconizedMenu = new IconizedMenu(getActivity(), v);
                    MenuItem item   = null;
                    // A "go public" submenu holds the three privacy choices as one checkable
                    // group. Share and delete follow as top-level items.
                    SubMenu subMenu = iconizedMenu.getMenu().addSubMenu(0,
                            R.id.menu_open, 0,
                            AndroidUtil.getString(getActivity(), R.string.go_public));

                    subMenu.add(R.id.menu_group_public, R.id.menu_public, 0,
                            AndroidUtil.getString(getActivity(), R.string.status_public));

                    subMenu.add(R.id.menu_group_public, R.id.menu_private, 1,
                            AndroidUtil.getString(getActivity(), R.string.status_private));

                    subMenu.add(R.id.menu_group_public, R.id.menu_unlisted, 2,
                            AndroidUtil.getString(getActivity(), R.string.status_unlisted));

                    // Exactly one of the three choices is checked, matching the current status,
                    // and the submenu's icon and title show it. Any status other than "private" or
                    // "public" counts as unlisted.
                    if ("private".equals(video.getVideo().getStatus().getPrivacyStatus())) {
                        subMenu.getItem(0).setChecked(false);
                        subMenu.getItem(1).setChecked(true);
                        subMenu.getItem(2).setChecked(false);
                        subMenu.setIcon(R.drawable.ic_lock_white_24dp);
                        subMenu.getItem().setTitle(AndroidUtil.getString(getActivity(), R.string.status_private));

                    } else if ("public".equals(video.getVideo().getStatus().getPrivacyStatus())) {
                        subMenu.getItem(0).setChecked(true);
                        subMenu.getItem(1).setChecked(false);
                        subMenu.getItem(2).setChecked(false);
                        subMenu.setIcon(R.drawable.ic_language_white_24dp);
                        subMenu.getItem().setTitle(AndroidUtil.getString(getActivity(), R.string.status_public));
                    } else {
                        subMenu.getItem(0).setChecked(false);
                        subMenu.getItem(1).setChecked(false);
                        subMenu.getItem(2).setChecked(true);
                        subMenu.setIcon(R.drawable.ic_lock_open_white_24dp);
                        subMenu.getItem().setTitle(AndroidUtil.getString(getActivity(), R.string.status_unlisted));
                    }
                    // Makes the group exclusive, so checking one choice unchecks the others.
                    subMenu.setGroupCheckable(R.id.menu_group_public, true, true);
                    subMenu.setHeaderTitle(AndroidUtil.getString(getActivity(), R.string.pref_title_youtube_is_public));

                    item = iconizedMenu.getMenu().add(1001, R.id.menu_share, 1,
                            AndroidUtil.getString(getActivity(), R.string.share));
                    item.setIcon(R.drawable.ic_share_white_24dp);

                    item = iconizedMenu.getMenu().add(1002, R.id.menu_delete, 2,
                            AndroidUtil.getString(getActivity(), R.string.delete));
                    item.setIcon(R.drawable.ic_delete_white_24dp);

                    iconizedMenu.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Privacy choices record the wanted status on the VideoData and start
                            // UpdatePrivacyStatusTask. Delete starts deleteVideo, and share sends
                            // the watch URL through a share intent.
                            switch (item.getItemId()) {
                                case R.id.menu_delete:
                                    deleteVideo(video);
                                    break;
                                case R.id.menu_private:
                                    video.setSelectedStatus("private");
                                    updateStatus(video);
                                    break;
                                case R.id.menu_unlisted:
                                    video.setSelectedStatus("unlisted");
                                    updateStatus(video);
                                    break;
                                case R.id.menu_public:
                                    video.setSelectedStatus("public");
                                    updateStatus(video);
                                    break;
                                case R.id.menu_share:
                                    final String url = "http://www.youtube.com/watch?v=" + video.getYouTubeId();
                                    IntentHandler.launchNewShareIntent(
                                            getActivity(), AndroidUtil.getString(getActivity(), R.string.share_live_subject) + "\n" + url, AndroidUtil.getString(getActivity(), R.string.share));
                                    break;
                            }
                            // Returns true for every item, which marks the click as handled.
                            return true;
                        }
                    });
                    iconizedMenu.show();
                }
            });

            holder.text_artist.setText(YoutubeHelper.getArtistText(getActivity(), video.getProfileName()));
            holder.title.setText(YoutubeHelper.getTitleText(getActivity(), video.getTitle()));
            // Duration and the counts come from the contentDetails and statistics parts requested
            // in loadUploadedVideos.
            holder.text_duration.setText(YoutubeHelper.getPeriodTime(video.getVideo().getContentDetails().getDuration()));
            holder.text_view_count.setText(YoutubeHelper.getCountString(getActivity(), video.getVideo().getStatistics().getViewCount().longValue()));
            holder.text_like_count.setText(video.getVideo().getStatistics().getLikeCount().toString());
            holder.text_dislike_count.setText(video.getVideo().getStatistics().getDislikeCount().toString());
            holder.text_publishedAt.setText(YoutubeHelper.getPublishedAt(getActivity(), video.getVideo()));
            holder.video_ratingBar.setRating(YoutubeHelper.getRatingValue(video.getVideo()));

            return convertView;
        }

        /**
         * Clears the list and notifies the grid at once. Callers may notify again without harm.
         */
        public void removeAll() {
            mVideos.clear();
            notifyDataSetChanged();
        }

        /**
         * Keeps the passed list itself, so later changes to it by the caller show up in the
         * adapter.
         */
        public void setItems(List<VideoData> list) {
            mVideos = list;
        }

        /**
         * Appends in the given order after the existing items.
         */
        public void addItems(List<VideoData> list) {
            mVideos.addAll(list);
        }

        /**
         * Replaces only the first entry whose YouTube id matches. A video that is not in the list
         * is ignored.
         */
        public void setItem(VideoData data) {
            if (mVideos != null) {
                for (int i = 0; i < mVideos.size(); i++) {
                    if (mVideos.get(i).getYouTubeId().equals(data.getYouTubeId())) {
                        mVideos.set(i, data);
                        break;
                    }
                }
            }
        }

        /**
         * Scans from the end and removes only the last entry with a matching YouTube id.
         */
        public void deleteItem(VideoData data) {
            if (mVideos != null) {
                for (int i = mVideos.size() - 1; i >= 0; i--) {
                    if (mVideos.get(i).getYouTubeId().equals(data.getYouTubeId())) {
                        mVideos.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Deletes the video on YouTube, clears its upload record in the local database and, on
     * success, removes it from the grid and broadcasts the updated record.
     */
    private void deleteVideo(final VideoData videoData) {
        TokAsyncTask task = new TokAsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setSupportProgressBarVisibility(true);
            }

            @Override
            protected AsyncTaskResult<Object> doInBackground(Object... params) {
                // The single argument is the VideoData passed to execute() below.
                VideoData video = (VideoData) params[0];
                try {
                    YouTube youtube = getYoutube();
                    String videoId = video.getVideo().getId();

                    // The local row is changed only when the remote delete reports success. A
                    // false result is returned as an error.
                    if (YoutubeHelper.deleteVideo(youtube, videoId)) {
                        // The local record is looked up by YouTube id. A video that was never
                        // recorded locally gives null, and the delete still counts as a success.
                        MovieData data = dbHelper.getVideoDataById(video.getVideo().getId());

                        if (data != null) {
                            // The upload time and YouTube id are cleared on the returned object
                            // only when a database row was actually deleted.
                            if (dbHelper.deleteYoutubeVideo(videoId) > 0) {
                                data.setYoutubeUploadTime(0L);
                                data.setYoutubeVideoId("");
                            }
                        }
                        // A null record still gives a success result, so the video is removed from
                        // the grid without a broadcast.
                        return new AsyncTaskResult<Object>(data);
                    } else {
                        // A false result from the helper is wrapped as an IOException, so
                        // onPostExecute shows the failure toast.
                        return new AsyncTaskResult<Object>(new IOException("Video not deleted: " + videoId));
                    }

                } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
                    showGooglePlayServicesAvailabilityErrorDialog(availabilityException.getConnectionStatusCode());
                    return new AsyncTaskResult<Object>(availabilityException);

                } catch (UserRecoverableAuthIOException userRecoverableException) {
                    // Unlike the other tasks, this one forwards auth recovery to a settings host
                    // in local mode as well.
                    YoutubeSettingActivity activity = getParentSettingActivity();
                    if (activity != null) {
                        activity.startAuthActivity(userRecoverableException.getIntent());
                    }
                    return new AsyncTaskResult<Object>(userRecoverableException);

                } catch (IOException e) {
                    Utils.logAndShow(getActivity(), "Autoboy Blackbox", e);
                    return new AsyncTaskResult<Object>(e);
                }
            }

            @Override
            protected void onPostExecute(AsyncTaskResult<Object> result) {
                setSupportProgressBarVisibility(false);
                // A failed delete leaves the grid unchanged and only shows a toast.
                if (result == null || result.existError()) {
                    Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.error_message_delete_video_fail));
                    return;

                } else {
                    Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.success));
                    // The adapter is changed only after success, so a failed delete keeps the
                    // video visible.
                    mUploadedVideoAdapter.deleteItem(videoData);
                    mUploadedVideoAdapter.notifyDataSetChanged();

                    if (result.getResult() != null) {
                        MovieData data = (MovieData) result.getResult();
                        if (data != null) {
                            // Sends the updated local record with the "UPDATE_UPLOADED_DATA"
                            // action, under the "EXT_MOVIEDATA" extra, to any registered
                            // receivers.
                            Intent intent = new Intent("UPDATE_UPLOADED_DATA");
                            intent.putExtra("EXT_MOVIEDATA", data);
                            getActivity().sendBroadcast(intent);
                        }
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                setSupportProgressBarVisibility(false);
            }
        };
        // The same VideoData is captured by onPostExecute and passed as params[0].
        task.execute(videoData);
    }

    @Override
    public void setToolbarHeight(int toolbarHeight) {
        // The refresh spinner starts at the toolbar height and comes to rest 100 pixels lower, so
        // it appears below the toolbar.
        swipeRefreshLayout.setProgressViewOffset(false, toolbarHeight,
                toolbarHeight + 100);
    }

    /**
     * Returns false, so the fragment never consumes key events.
     */
    @Override
    public boolean onKeyDown(View view, int keyCode, KeyEvent event) {
        return false;
    }
}
