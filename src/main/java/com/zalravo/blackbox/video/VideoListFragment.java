/*
 * Shows YouTube search results for a fixed query as a paged grid, appending 20 results per page as
 * the user scrolls and restarting from the first page on pull-to-refresh, account change or a new
 * sort order. onViewCreated creates the adapter, onActivityCreated restores the order and may
 * start the first load through onRefresh, and loadPage runs a background task that searches, drops
 * blacklisted results, fetches full video details and, when an account credential exists, the
 * user's ratings, then merges these into VideoItem rows. The page token, the last scroll position
 * that triggered a load and the current task are shared between the scroll listener, onRefresh and
 * the task. Row buttons rate a video through rateVideo and replace the matching row with the
 * result.
 */
package com.zalravo.blackbox.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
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

import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.zalravo.blackbox.R;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoRating;
import com.zalravo.blackbox.photo.BaseAsyncTask;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.support.CountingActivity;
import com.zalravo.blackbox.support.ObservableScrollFragment;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.widget.PopupMenuWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import shared.youtube.api.core.YouTubeClient;
import shared.youtube.api.core.YouTubeScopes;
import shared.youtube.api.core.util.ErrorLogger;
import shared.youtube.api.core.util.VideoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class VideoListFragment extends ObservableScrollFragment implements MenuItem.OnMenuItemClickListener, YoutubeSettingActivity.Refreshable, SwipeRefreshLayout.OnRefreshListener {

    private final Logger log = new Logger(VideoListFragment.class);

    /**
     * OAuth credential for the selected account, or null when no account is stored; null makes
     * loadPage skip ratings and makes rateVideo do nothing.
     */
    private GoogleAccountCredential credential;
    /**
     * Token of the next search page; it starts non-null so the first scroll check does not treat
     * the list as finished, and a null value means no further page (see isAtEnd).
     */
    private String nextPageToken = "CBQQAA";
    /**
     * Visible-end position that last triggered a scroll load, kept so repeated scroll events at
     * the same position do not start duplicate loads; onRefresh resets it to 0.
     */
    private int lastRequestCount = 0;

    private VideoAdapter adapter;
    private ObservableGridView gridView;
    private ProgressBar progressBar;
    private LinearLayout emptyView;
    /**
     * Most recent load task, kept so onRefresh and onDestroy can cancel it.
     */
    private BaseAsyncTask loadTask;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Offset added to a sort label's index to form its options menu item id; onOptionsItemSelected
     * subtracts it to recover the index.
     */
    private int menuItemIdBase = 1000;
    /**
     * Sort order passed to the search request, taken from the order string array by selectedIndex.
     */
    private String order = null;
    private int selectedIndex = 0;
    /**
     * Position from the fragment arguments; 100 is the value used when none was passed, and
     * onCreateView picks the grid header by comparing against it.
     */
    private int livePosition;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private ArrayList<String> blackVideoIds = null;
    private ArrayList<String> blackChannelIds = null;

    /**
     * Replaces both blacklists with one default entry each. The comparisons in isBlackVideo and
     * isBlackChannel trim both sides, so trailing spaces in these entries do not stop a match.
     */
    private void initDefaultBlackLists() {
        blackVideoIds = new ArrayList<String>();
        blackVideoIds.add("4yQ5gHQkEoU ");

        blackChannelIds = new ArrayList<String>();
        blackChannelIds.add("UCfVkCZCgiuBtEM_mGbwSkTQ ");
    }

    private CountingActivity getHostActivity() {
        return (CountingActivity) getActivity();
    }

    private YoutubeSettingActivity getYoutubeActivity() {
        if (getActivity() == null) return null;
        return (YoutubeSettingActivity) getActivity();
    }

    /**
     * Treats an empty or null channel id as blacklisted, so such results are dropped; otherwise it
     * compares the trimmed id against each trimmed entry.
     */
    private boolean isBlackChannel(String channelId) {
        if (ValueUtils.isEmpty(channelId)) return true;
        if (blackChannelIds != null) {
            for (String id : blackChannelIds) {
                if (channelId.trim().equals(id.trim())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rule as isBlackChannel for video ids: a result without a video id is always filtered
     * out.
     */
    private boolean isBlackVideo(String videoId) {
        if (ValueUtils.isEmpty(videoId)) return true;
        if (blackVideoIds != null) {
            for (String id : blackVideoIds) {
                if (videoId.trim().equals(id.trim())){
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAtEnd() {
        return nextPageToken == null;
    }

    /**
     * Skips the request only when rows are already shown and no further page exists; after
     * onRefresh the list is empty, so a null token still loads the first page.
     */
    private void loadPage() {
        if (adapter.getCount() > 0 && isAtEnd()) { // if no more page
            swipeRefresh.setRefreshing(false);
            return;
        }

        // Read on the calling thread before the task starts, so the background work does not need
        // the context.
        final String developerKey = RecordingUtils.getGlobalApplication(getContext()).getApiKey();
        final VideoListFragment ref = this;

        BaseAsyncTask task = new BaseAsyncTask() {
            @Override
            protected Result<Object> doInBackground(Object... voids) {
                // Runs a search, then one videos request for all kept ids, then an optional
                // ratings request, and returns the merged items; any failure is returned as a
                // Result holding the exception instead of being thrown.
                try {
                    // Unauthenticated client for the search and video details requests.
                    YouTube youtuberAPI = buildYouTube(null);

                    // Define the API request for retrieving search results.
                    YouTube.Search.List search = youtuberAPI.search().list("id,snippet");
                    search.setKey(developerKey);
                    // At most 20 results per page, which also bounds how many ids go into the
                    // single details request.
                    search.setMaxResults(Long.valueOf(20));

                    search.setFields("items(id,snippet),nextPageToken,pageInfo");
                    search.setQ(TextUtils.join(",", Arrays.asList("autoboy blackbox")));
                    // A null order leaves the search API to use its default ordering.
                    search.setOrder(order);
                    search.setSafeSearch("none");
                    search.setType("video");

                    List<SearchResult> searchResults = new ArrayList<SearchResult>();

                    // A null token requests the first page, which is how onRefresh restarts the
                    // list.
                    search.setPageToken(nextPageToken);
                    SearchListResponse searchResponse = search.execute();

                    searchResults.addAll(searchResponse.getItems());

                    // A cancelled task must not store its token: onRefresh cancels the old task
                    // before clearing the token, and a late write here would make the new load
                    // skip or repeat pages.
                    if (!isCancelled()) {
                        nextPageToken = searchResponse.getNextPageToken();
                    }

                    onPageLoaded(searchResults.size(), searchResults.iterator());

                    // An empty search page returns a null value, so onPostExecute adds nothing and
                    // may show the empty view.
                    if (searchResults.size() > 0) {

                        // Collect ids and items of the results that are not blacklisted
                        ArrayList<String> videoIds = new ArrayList<String>();
                        ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
                        // Builds a placeholder VideoItem per kept result holding a Video with only
                        // its id; the details request later replaces that Video. The channel check
                        // applies only when a snippet is present.
                        for (SearchResult result : searchResults) {
                            if (isBlackVideo(result.getId().getVideoId())) continue;
                            if (result.getSnippet() != null && isBlackChannel(result.getSnippet().getChannelId()))
                                continue;

                            videoIds.add(result.getId().getVideoId());
                            VideoItem videoItem = new VideoItem();

                            videoItem.setChannelId(result.getSnippet().getChannelId());
                            videoItem.setChannelTitle(result.getSnippet().getChannelTitle());
                            videoItem.setChannelId(result.getSnippet().getThumbnails().getDefault().getUrl());

                            Video video = new Video();
                            video.setId(result.getId().getVideoId());
                            videoItem.setVideo(video);

                            videoItems.add(videoItem);
                        }

                        // Fetch the full details of the collected videos
                        YouTube.Videos.List videoResponse = youtuberAPI.videos().list("id,snippet,status,statistics,contentDetails")
                                .setKey(developerKey)
                                .setId(TextUtils.join(",", videoIds));

                        YouTube.Videos.List videoRequest = videoResponse;
                        VideoListResponse listResponse = videoRequest.execute();

                        List<VideoRating> ratings = null;

                        // getting ratings
                        if (credential != null) {
                            youtuberAPI = buildYouTube(credential);

                            if (videoIds.size() > 0) {
                                try {
                                    ratings = YoutubeUtils.getVideoRating(youtuberAPI, TextUtils.join(",", videoIds));
                                } catch (Exception e) {
                                    log.warn("getRating-->" + e.getMessage());
                                }
                            }
                        }

                        // Merge the details and ratings into the items
                        for (Video video : listResponse.getItems()) {
                            for (int i = 0; i < videoItems.size(); i++) {
                                if (video.getId().equals(videoItems.get(i).getVideo().getId())) {
                                    videoItems.get(i).setVideo(video);

                                    if (ratings != null && ratings.size() > 0) {
                                        for (VideoRating rating : ratings) {
                                            if (video.getId().equals(rating.getVideoId())) {
                                                videoItems.get(i).setVideoRating(rating);
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        // May be an empty list when every result was blacklisted; showVideos then
                        // adds nothing.
                        return new Result<Object>(videoItems);
                    }
                    return new Result<Object>((Object) null);
                } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                    // The dialog is posted to the UI thread by showPlayServicesError, since this
                    // runs in the background.
                    showPlayServicesError(availabilityException.getConnectionStatusCode());
                    return new Result<Object>(availabilityException);
                } catch (UserRecoverableAuthIOException userRecoverableException) {
                    // Hands the recovery intent from the auth error to the host activity so the
                    // user can grant access.
                    YoutubeSettingActivity fragment = getYoutubeActivity();
                    if (fragment != null) {
                        fragment.handleSettingsIntent(userRecoverableException.getIntent());
                    }
                    return new Result<Object>(userRecoverableException);
                } catch (IOException e) {
                    ErrorLogger.log(ref.getActivity(), "AutoboyBlackbox", e);
                    return new Result<Object>(e);
                } catch (Exception e) {
                    ErrorLogger.log(ref.getActivity(), "AutoboyBlackbox", e);
                    return new Result<Object>(e);
                }
            }

            @Override
            protected void onPreExecute() {
                // Hides the empty view before loading and shows the progress bar only when the
                // swipe spinner is not already running, so the two indicators are never shown
                // together by this task.
                super.onPreExecute();
                hideEmptyView();
                if (!swipeRefresh.isRefreshing()) {
                    showLoading(true);
                }
            }

            @Override
            protected void onPostExecute(Result<Object> result) {
                // Both indicators are stopped whatever the outcome; rows are added only for a
                // successful result with a value.
                swipeRefresh.setRefreshing(false);
                showLoading(false);
                if (result != null && !result.hasError() && result.getValue() != null) {
                    List<VideoItem> videos = (List<VideoItem>) result.getValue();
                    showVideos(videos);
                }
                // Checked after adding, so the empty view appears when the list is still empty,
                // including after errors.
                if (adapter == null || adapter.getCount() == 0) {
                    showEmptyView();
                }
            }

            @Override
            protected void onCancelled() {
                // Cancellation skips onPostExecute, so the indicators are cleared here instead.
                super.onCancelled();
                swipeRefresh.setRefreshing(false);
                showLoading(false);
            }
        };
        task.startTask();
        // Only the latest task is kept; an older one still running is no longer reachable for
        // cancelling.
        loadTask = task;
    }

    /**
     * Stores the position under "EXTRA_POSITION", which onCreate reads back, defaulting to 100
     * when the arguments are missing.
     */
    public static VideoListFragment newInstance(int position) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle b = new Bundle();
        b.putInt("EXTRA_POSITION", position);
        fragment.setArguments(b);
        return fragment;
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the empty view's title and button text from localized strings and shows it only while
     * the adapter is null or empty; any exception while doing so is swallowed.
     */
    private void showEmptyView() {
        try {
            if (adapter == null || adapter.getCount() == 0) {
                TextView titleView = (TextView) emptyView.findViewById(2131296868);
                titleView.setText(AppUtils.getLocalizedString(VideoListFragment.this.getActivity(), 2131755236));
                Button actionButton = (Button) emptyView.findViewById(2131296397);
                actionButton.setText(AppUtils.getLocalizedString(VideoListFragment.this.getActivity(), 2131755554));

                emptyView.setVisibility(View.VISIBLE);
            } else {
                hideEmptyView();
            }
        } catch (Exception e) {
        }
    }

    private void onPageLoaded(int count, Iterator<SearchResult> resultIterator) {
    }

    /**
     * Rates one video with the signed-in client; without a credential it returns at once. The item
     * is passed to the task as its first argument.
     */
    private void rateVideo(final VideoItem videoRating, final String rate) {
        if (credential == null) return;

        final VideoListFragment ref = this;
        BaseAsyncTask task = new BaseAsyncTask() {
            @Override
            protected Result<Object> doInBackground(Object... objs) {
                VideoItem videoItem = (VideoItem) objs[0];

                try {
                    YouTube youtube = buildYouTube(credential);

                    YouTube.Videos.Rate rateM = YoutubeUtils.rateVideo(youtube, videoItem.getVideo().getId(), rate);
                    // The row's rating is updated only when the returned request carries the
                    // rating that was asked for. getView attaches the rating buttons only to rows
                    // that have a VideoRating, so that object exists here.
                    if (rateM != null && rate.equals(rateM.getRating())) {
                        videoItem.getVideoRating().setRating(rate);
                    }
                    return new Result<Object>(videoItem);
                } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                    showPlayServicesError(availabilityException.getConnectionStatusCode());
                    return new Result<Object>(availabilityException);
                } catch (UserRecoverableAuthIOException userRecoverableException) {
                    YoutubeSettingActivity fragment = getYoutubeActivity();
                    if (fragment != null) {
                        fragment.handleSettingsIntent(userRecoverableException.getIntent());
                    }
                    return new Result<Object>(userRecoverableException);
                } catch (IOException e) {
                    ErrorLogger.log(ref.getActivity(), "AutoboyBlackbox", e);
                    return new Result<Object>(e);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading(true);
            }

            @Override
            protected void onPostExecute(Result<Object> result) {
                showLoading(false);
                if (result != null && !result.hasError() && result.getValue() != null) {
                    VideoItem ratingItem = (VideoItem) result.getValue();
                    // Maps the stored rating to toast text: "like" gives "Liked", "dislike" gives
                    // "unLiked", "none" gives "None", and any other value shows an empty toast.
                    String status = "";
                    if ("like".equals(ratingItem.getVideoRating().getRating().toLowerCase())) {
                        status = "Liked";
                    } else if ("dislike".equals(ratingItem.getVideoRating().getRating().toLowerCase())) {
                        status = "unLiked";
                    } else if ("none".equals(ratingItem.getVideoRating().getRating().toLowerCase())) {
                        status = "None";
                    }
                    RecordingUtils.showToast(getActivity(), status);
                    // Replaces the row with the same id, then redraws the grid.
                    adapter.updateItem(ratingItem);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                showLoading(false);
            }
        };
        task.startTaskWith(videoRating);
    }

    private void showLoading(boolean loading) {
        if (progressBar != null)
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private YouTube buildYouTube(GoogleAccountCredential cr) {
        return YouTubeClient.build(cr);
    }

    /**
     * Rebuilds the credential from the stored account name with the YouTube scopes and exponential
     * back-off between retries, or clears it when no account is stored.
     */
    public void refreshCredential() {
        String accountName = PreferenceStore.getAccountName(getActivity());
        if (accountName != null) {
            // Initialize credentials.
            credential = GoogleAccountCredential
                    .usingOAuth2(getActivity().getApplicationContext(), Arrays.asList(YouTubeScopes.SCOPES));
            credential.setBackOff(new ExponentialBackOff());
            // set account name
            credential.setSelectedAccountName(accountName);
        } else {
            credential = null;
        }
    }

    public void showVideos(List<VideoItem> videos) {
        // The task can finish after the fragment is detached; this check stops rows being added
        // then.
        if (!isAdded()) return;
        adapter.addItems(videos);
        adapter.notifyDataSetChanged();
    }

    public void showPlayServicesError(final int errorCode) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), 0);
                dialog.show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The token is cleared and the items are emptied before loadPage() runs, so its early
        // return (items present and at end) cannot fire. A null page token makes the search start
        // again from the first page. A load still running is cancelled so its page is not added.
        if (loadTask != null) loadTask.cancelTask();
        nextPageToken = null;
        lastRequestCount = 0;
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        loadPage();
    }

    @Override
    public void refresh() {
        if (adapter != null && adapter.getCount() == 0) {
            onRefresh();
        }
    }

    @Override
    public void onAccountChanged() {
        refreshCredential();
        onRefresh();
    }

    @Override
    public void onPositionChanged(int scroll) {
        swipeRefresh.setProgressViewOffset(false, scroll, scroll + 100);
    }

    /**
     * Holds all loaded rows in page order; pages are appended and only clearItems empties the
     * list.
     */
    private class VideoAdapter extends BaseAdapter {

        private List<VideoItem> items = new ArrayList<>();
        /**
         * Single holder shared by every getView call; it is reassigned on each call before use.
         */
        private VideoItemViewHolder viewHolder;

        public void addItems(List<VideoItem> videos) {
            items.addAll(videos);
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        /**
         * Replaces the first row whose id matches; a video not in the list is ignored.
         */
        public void updateItem(VideoItem video) {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getId().equals(video.getId())) {
                        items.set(i, video);
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            if (items != null && items.size() > i) {
                return items.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Uses the hash of the video id as the row id, so equal ids give equal row ids.
            return items.get(i).getId().hashCode();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View rowView;
            if (convertView == null) {
                int layout = 2131493018;
                rowView = LayoutInflater.from(getActivity()).inflate(layout, null);

                viewHolder = new VideoItemViewHolder();
                viewHolder.contentContainer = (FrameLayout) rowView.findViewById(2131296709);
                viewHolder.thumbnail = (ImageView) rowView.findViewById(2131296887);
                viewHolder.titleView = (TextView) rowView.findViewById(R.id.title);
                viewHolder.dividerView = rowView.findViewById(2131296385);
                viewHolder.playButton = (ImageButton) rowView.findViewById(2131296394);
                viewHolder.menuButton = (ImageButton) rowView.findViewById(2131296393);
                viewHolder.subtitleView = (TextView) rowView.findViewById(2131296866);
                viewHolder.durationView = (TextView) rowView.findViewById(2131296882);
                viewHolder.viewCountView = (TextView) rowView.findViewById(2131296870);
                viewHolder.authorView = (TextView) rowView.findViewById(2131296865);
                viewHolder.badgeIcon = (ImageView) rowView.findViewById(2131296511);
                viewHolder.ratingBar = (RatingBar) rowView.findViewById(2131296918);
                viewHolder.descriptionView = (TextView) rowView.findViewById(2131296876);
                viewHolder.dateView = (TextView) rowView.findViewById(2131296860);

                rowView.setTag(viewHolder);
            } else {
                rowView = convertView;
                viewHolder = (VideoItemViewHolder) rowView.getTag();
            }

            final VideoItem item = items.get(i);
            // Rows whose video has no snippet keep whatever the recycled view showed, since
            // nothing below is rebound for them.
            if (item != null && item.getVideo() != null && item.getVideo().getSnippet() != null) {
                YoutubeUtils.loadThumbnail(getActivity(), imageLoader, viewHolder.thumbnail, item.getVideo().getSnippet().getThumbnails());

                // Listeners are set on every bind because rows are recycled; each closure captures
                // the item for this position.
                viewHolder.contentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentHelper.openYoutubeVideo(getActivity(), item.getId());
                    }
                });

                // Long press opens the context menu only for the account that
                // RecordingUtils.isDeveloperAccount accepts, which matches the check in
                // onCreateContextMenu.
                if (RecordingUtils.isDeveloperAccount(getActivity())) {
                    viewHolder.contentContainer.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            v.showContextMenu();
                            return true;
                        }
                    });
                }

                // playButton rates "like" and menuButton rates "dislike", only when a rating was
                // loaded; otherwise both listeners are cleared so a recycled row cannot rate the
                // item it showed before.
                if (item.getVideoRating() != null) {
                    viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rateVideo(item, "like");
                        }
                    });

                    viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rateVideo(item, "dislike");
                        }
                    });
                } else {
                    viewHolder.playButton.setOnClickListener(null);
                    viewHolder.menuButton.setOnClickListener(null);
                }

                // dividerView opens a popup with two entries: one opens the video, the other
                // shares a text made of a localized message and the watch page address with the
                // video id appended.
                viewHolder.dividerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenuWrapper popupMenu = new PopupMenuWrapper(getActivity(), view);
                        SubMenu openMenuItem = popupMenu.getMenu().addSubMenu(0, 2131296655, 1, AppUtils.getLocalizedString(getActivity(), 2131755549));
                        openMenuItem.setIcon(2131230937);

                        SubMenu shareMenuItem = popupMenu.getMenu().addSubMenu(0, 2131296646, 1, AppUtils.getLocalizedString(getActivity(), 2131755518));
                        shareMenuItem.setIcon(2131230939);

                        popupMenu.setOnMenuItemClickListener(new PopupMenuWrapper.MenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case 2131296646:
                                        String youTubeVideoURL = "http://www.youtube.com/watch?v=" + item.getId();
                                        IntentHelper.shareText(getActivity(), AppUtils.getLocalizedString(getActivity(), 2131755519)+"\n" + youTubeVideoURL, AppUtils.getLocalizedString(getActivity(), 2131755518));
                                        break;
                                    case 2131296655:
                                        IntentHelper.openYoutubeVideo(getActivity(), item.getId());
                                        break;
                                }
                                return true;
                            }
                        });
                        popupMenu.show2();
                    }
                });
                // The views show different fields than their names: titleView gets the channel
                // title, subtitleView the duration, durationView the formatted view count,
                // viewCountView and authorView the item's view and like counts, and
                // descriptionView the time since publishing.
                viewHolder.dateView.setText(YoutubeUtils.getTextOrDefault(getActivity(), item.getPublishedAt()));

                viewHolder.titleView.setText(YoutubeUtils.getChannelTextOrDefault(getActivity(), item.getChannelTitle()));
                viewHolder.subtitleView.setText(YoutubeUtils.formatDuration(item.getVideo().getContentDetails().getDuration()));
                viewHolder.durationView.setText(YoutubeUtils.formatViewCount(getActivity(), item.getVideo().getStatistics().getViewCount().longValue()));
                viewHolder.viewCountView.setText(ValueUtils.formatCount(item.getViewCount()));
                viewHolder.authorView.setText(ValueUtils.formatCount(item.getLikeCount()));
                viewHolder.descriptionView.setText(YoutubeUtils.getPublishedAgo(getActivity(), item.getVideo()));
                // The star value comes from YoutubeUtils.getRatingStars for the whole item.
                viewHolder.ratingBar.setRating(YoutubeUtils.getRatingStars(item));
            }
            return rowView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            livePosition = savedInstanceState.getInt("livePosition");
            order = savedInstanceState.getString("orderText");
            selectedIndex = savedInstanceState.getInt("selectedIndex");
            blackVideoIds = savedInstanceState.getStringArrayList("blackList");
        } else {
            order = AppUtils.getLocalizedStringArray(getActivity(), 2130903112)[0];
        }

        // Runs after the restore, so the default lists replace any video list read from the saved
        // state.
        initDefaultBlackLists();

        // The first page is loaded here only when the host activity's getCount() returns 0.
        if (getHostActivity().getCount() == 0) {
            onRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // 100 is used when no arguments were set, matching the check in onCreateView.
        livePosition = (args != null) ? args.getInt("EXTRA_POSITION") : 100;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adds its single entry only for the account that RecordingUtils.isDeveloperAccount
        // accepts.
        if (RecordingUtils.isDeveloperAccount(getActivity())) {
            menu.add(0, 2131296616, 0, 2131755110).setOnMenuItemClickListener(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        String[] labels = AppUtils.getLocalizedStringArray(getActivity(), 2130903111);
        SubMenu subMenu = menu.addSubMenu(0, 2131296657, 0, labels[selectedIndex]);
        for (int i = 0; i < labels.length; i++) {
            subMenu.add(2131296658, menuItemIdBase + i, (i + 1), labels[i]);
        }
        // Setting 0 keeps the sort submenu in the overflow instead of the action bar.
        MenuItemCompat.setShowAsAction(subMenu.getItem(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (bundle != null) {
            livePosition = bundle.getInt("livePosition");
        }

        View rootView = layoutInflater.inflate(2131493017, viewGroup, false);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(2131296832);

        swipeRefresh.setOnRefreshListener(this);

        ViewCompat.setNestedScrollingEnabled(gridView = (ObservableGridView) rootView.findViewById(2131296777), true);

        emptyView = (LinearLayout) rootView.findViewById(2131296458);

        progressBar = (ProgressBar) rootView.findViewById(2131296724);

        addMask(rootView);

        // 100 is the default position used when no position was passed
        if (livePosition != 100) {
            gridView.addHeaderView(layoutInflater.inflate(2131492980, gridView, false));

            int scroll = getResources().getDimensionPixelSize(2131165443);
            onPositionChanged(scroll);
        } else {
            gridView.addHeaderView(layoutInflater.inflate(2131492981, gridView, false));
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending load so it does not deliver rows after the fragment is gone.
        if (loadTask != null) loadTask.cancelTask();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (!RecordingUtils.isDeveloperAccount(getActivity())) {
            return false;
        }
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        if (menuItem.getItemId() == 2131296616) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Recovers the label index from the item id, for example 1002 minus 1000 gives 2, picks
        // the matching order, asks the activity to rebuild the menu so the submenu title changes,
        // and reloads from the first page.
        if (item.getGroupId() == 2131296658) {
            selectedIndex = item.getItemId() - menuItemIdBase;
            order = AppUtils.getLocalizedStringArray(getActivity(), 2130903112)[selectedIndex];
            getActivity().supportInvalidateOptionsMenu();
            onRefresh();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onActivityCreated and onCreateView.
        outState.putString("orderText", order);
        outState.putInt("selectedIndex", selectedIndex);
        outState.putStringArrayList("blackList", blackVideoIds);
        outState.putInt("livePosition", livePosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupScrollView(gridView, 2131296760);

        // The adapter is created here, after the grid exists in onCreateView and before
        // onActivityCreated can start a load.
        adapter = new VideoAdapter();
        gridView.setAdapter(adapter);
        registerForContextMenu(gridView);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen > 0 && totalItemCount > 0 && lastInScreen == adapter.getCount() && !isAtEnd()) {
                    if (lastRequestCount == lastInScreen)
                        return;
                    lastRequestCount = lastInScreen;
                    loadPage();
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for a position past the rows, so such clicks do nothing.
                VideoItem item = (VideoItem) adapter.getItem(position);
                if (item != null) {
                    IntentHelper.openYoutubeVideo(getActivity(), item.getId());
                }
            }
        });
    }
}
