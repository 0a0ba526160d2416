/*
 * Shows the signed-in account's uploaded YouTube videos in a paged grid and lets the user change a
 * video's visibility, share it or delete it. Loading runs on background tasks: reloadFromAccount
 * resets paging and the credential, and loadVideos fetches the account's channel, one page of its
 * upload playlist and then the full video records. The scroll listener asks for the next page when
 * the last row shows. nextPageToken, lastLoadedCount and the adapter hold the paging state these
 * steps share, and the adapter must exist before any load starts; it is created in onViewCreated.
 * Row option menus call back into savePrivacyRemote and clearYoutubeUploadTime, whose tasks update
 * the adapter in place when they finish.
 */
package com.zalravo.blackbox.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.zalravo.blackbox.R;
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
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.db.BlackboxDatabase;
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

public class YoutubeVideoFragment extends ObservableScrollFragment implements YoutubeSettingActivity.Refreshable,
        SwipeRefreshLayout.OnRefreshListener {
    private Logger logger = new Logger(YoutubeVideoFragment.class);

    private ObservableGridView videoGrid;
    private LinearLayout emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private BlackboxDatabase database;
    /**
     * Only the page-load task is stored here, so that a reload or onDestroy can cancel it; privacy
     * and delete tasks are not kept.
     */
    private BaseAsyncTask currentTask;
    private ProgressBar progressBar;

    /**
     * Taken from the EXTRA_POSITION argument and set to 100 when there are no arguments; 100 also
     * selects the transparent header in onCreateView. Kept across recreation under the saved
     * "livePosition" key.
     */
    private int livePosition;

    /**
     * Rebuilt on each reloadFromAccount for the stored account name; every YouTube call in this
     * class builds its service from it.
     */
    private GoogleAccountCredential credential;
    private VideoAdapter adapter;
    /**
     * null means the last page has been loaded; reloadFromAccount sets it to "" so that the first
     * page request goes ahead before any token exists.
     */
    private String nextPageToken = null;

    /**
     * The value of from + count at which the last page request was made, so that repeated onScroll
     * calls at the same end position start only one load.
     */
    private int lastLoadedCount = 0;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Read from the "isLocalMode" argument. It makes login start a YoutubeSettingActivity for a
     * result instead of asking the host activity, and it turns off auth-intent handling.
     */
    private boolean localMode = false;

    public YoutubeVideoFragment() {

    }

    /**
     * The cast is unchecked: the host must be a CountingActivity, or this throws
     * ClassCastException.
     */
    private CountingActivity getMainActivity() {
        return (CountingActivity) getActivity();
    }

    /**
     * Returns null for any other host, so callers that hand off login or auth must check for null.
     */
    private YoutubeSettingActivity getYoutubeActivity() {
        if (getActivity() instanceof YoutubeSettingActivity) {
            return (YoutubeSettingActivity) getActivity();
        }

        return null;
    }

    private YouTube buildYouTubeService() {
        return YouTubeClient.build(credential);
    }

    private boolean hasNoNextPage() {
        return nextPageToken == null;
    }

    /**
     * Returns at once and clears the swipe spinner when no account is stored, or when rows exist
     * and nextPageToken is null, meaning the last page is already shown. After a reload the token
     * is "", so the first page always goes ahead; once a response comes without a next token,
     * later scroll-triggered calls stop here.
     */
    private void loadVideos() {
        String accountName = PreferenceStore.getAccountName(getActivity());
        if (accountName == null ||
                (adapter.getCount() > 0 && nextPageToken == null)) {
            swipeRefresh.setRefreshing(false);
            return;
        }

        BaseAsyncTask loadVideosTask = new BaseAsyncTask() {
            @Override
            protected Result<Object> doInBackground(Object[] objects) {
                YouTube youtubeService = buildYouTubeService();
                // A null service returns a null Result, which onPostExecute handles by showing the
                // empty state.
                if (youtubeService == null) {
                    return null;
                }

                try {
                    // setMine(true) asks for the channels of the authorized account, and only the
                    // first one is used.
                    ChannelListResponse channelResult = youtubeService.channels()
                            .list("snippet,contentDetails")
                            .setMine(true).execute();

                    if (channelResult == null ||
                            channelResult.getItems() == null ||
                            channelResult.getItems().size() == 0 ||
                            channelResult.getItems().get(0) == null) {
                        // No channel gives a Result with a null value, which onPostExecute also
                        // turns into the empty state.
                        return new Result<Object>(null);
                    }

                    Channel mainChannel = channelResult.getItems().get(0);

                    String uploadPlaylistId = mainChannel
                            .getContentDetails()
                            .getRelatedPlaylists()
                            .getUploads();
                    // Falls back to "Unknown" when the entry is missing. This value, the channel's
                    // default thumbnail URL and its title are copied onto every video of the page.
                    String authorId = ValueUtils.valueOrDefault(
                            mainChannel.getContentDetails().get("googlePlusUserId"), "Unknown");

                    String photoUrl = mainChannel
                            .getSnippet()
                            .getThumbnails()
                            .getDefault()
                            .getUrl();

                    String channelTitle = mainChannel.getSnippet().getTitle();

                    List<VideoItem> videos = new ArrayList<>();
                    YouTube.PlaylistItems.List playlistItemRequest =
                            youtubeService.playlistItems().list("id,contentDetails,snippet");
                    playlistItemRequest.setPlaylistId(uploadPlaylistId);

                    // A page holds at most 20 items, so each load makes one videos.list call with
                    // up to 20 ids.
                    playlistItemRequest.setMaxResults(20l);
                    playlistItemRequest.setPageToken(nextPageToken);

                    List<PlaylistItem> playlistItemList = new ArrayList<PlaylistItem>();
                    // Partial response: only each item's video id, title and publish time, plus
                    // the paging fields, are returned, which is all this method reads from them.
                    playlistItemRequest.setFields(
                            "items(contentDetails/videoId,snippet/title,snippet/publishedAt),nextPageToken,pageInfo");
                    playlistItemRequest.setPageToken(nextPageToken);

                    // Retrieve next set of items in the playlist.
                    PlaylistItemListResponse playlistItemResult = playlistItemRequest.execute();
                    playlistItemList.addAll(playlistItemResult.getItems());
                    // A load that was cancelled, such as one replaced by reloadFromAccount, must
                    // not overwrite the token that the reload has just reset to "".
                    if (!isCancelled()) {
                        nextPageToken = playlistItemResult.getNextPageToken();
                    }

                    onPlaylistItemsLoaded(playlistItemList.size(), playlistItemList.iterator());

                    // Playlist items carry no duration, statistics or status, which getView and
                    // the options menu read, so the ids are collected to fetch the full Video
                    // records in one joined request such as "a,b,c".
                    List<String> videoIds = new ArrayList<>();
                    for (PlaylistItem item : playlistItemList) {
                        videoIds.add(item.getContentDetails().getVideoId());
                    }

                    // Call the YouTube Data API's videos.list method to
                    // retrieve resources that represent the specified videos.
                    VideoListResponse listVideosResponse = youtubeService.videos()
                            .list("id,snippet,status,statistics,contentDetails")
                            .setId(TextUtils.join(",", videoIds))
                            .execute();

                    // Videos without a snippet are skipped because getView reads the snippet's
                    // thumbnails.
                    for (Video video : listVideosResponse.getItems()) {
                        if (video.getSnippet() == null) {
                            continue;
                        }

                        VideoItem item = new VideoItem();
                        item.setVideo(video);
                        item.setThumbnailUrl(photoUrl);
                        item.setAuthorId(authorId);
                        item.setChannelTitle(channelTitle);
                        videos.add(item);
                    }
                    return new Result<Object>(videos);
                } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
                    // showPlayServicesError switches to the UI thread itself, so it can be called
                    // from this background method.
                    showPlayServicesError(availabilityException.getConnectionStatusCode());
                    return new Result<Object>(availabilityException);
                } catch (UserRecoverableAuthIOException userRecoverableException) {
                    // Hands the consent intent to the host settings activity so the user can grant
                    // access; in local mode nothing is done with it.
                    handleAuthIntent(userRecoverableException.getIntent());
                    return new Result<Object>(userRecoverableException);
                } catch (IOException e) {
                    ErrorLogger.log(getActivity(), "AutoboyBlackbox", e);
                    return new Result<Object>(e);
                } catch (Exception e) {
                    // Any other failure is also wrapped in the Result instead of escaping the
                    // task.
                    ErrorLogger.log(getActivity(), "AutoboyBlackbox", e);
                    return new Result<Object>(e);
                }
            }

            @Override
            protected void onPostExecute(final Result<Object> result) {
                // Both indicators are cleared first because onPreExecute may have shown either
                // one.
                swipeRefresh.setRefreshing(false);
                setProgressVisible(false);

                // An empty page and a failed load both lead to showEmptyState, which shows the
                // message only when the grid has no rows yet and otherwise hides the empty view.
                if (result != null && !result.hasError()) {
                    List<VideoItem> videos = (List<VideoItem>) result.getValue();
                    if (videos == null || videos.size() == 0) {
                        showEmptyState();
                    } else {
                        appendVideos(videos);
                    }
                } else {
                    showEmptyState();
                }
            }

            @Override
            protected void onCancelled() {
                swipeRefresh.setRefreshing(false);
                setProgressVisible(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The progress bar is shown only when the swipe spinner is not already running, so
                // a pull-to-refresh never shows two indicators.
                if (!swipeRefresh.isRefreshing()) {
                    setProgressVisible(true);
                }

                hideEmptyView();
            }
        };

        // The task is stored so that a later reload or onDestroy can cancel it.
        loadVideosTask.startTaskWith((Object) null);
        currentTask = loadVideosTask;
    }

    // Called with each loaded page of playlist items; currently does nothing.
    private void onPlaylistItemsLoaded(int defaultCount, final Iterator<PlaylistItem> playlistItemIterator) {
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * In local mode, this fragment starts the settings activity itself with request code 1001. It
     * passes true as EXTRA_IS_AUTH_REQUEST when no account name is stored, and onActivityResult
     * reloads on success. Otherwise login is handed to the host, but only when the host is a
     * YoutubeSettingActivity.
     */
    private void startLogin() {
        if (localMode) {
            String accountName = PreferenceStore.getAccountName(getActivity());
            Intent intent = new Intent(getActivity(), YoutubeSettingActivity.class);
            intent.putExtra("EXTRA_IS_AUTH_REQUEST",
                    ValueUtils.isEmpty(accountName));
            intent.setAction("ACTION_AUTH_LOGIN");

            startActivityForResult(intent, 1001);
        } else {
            YoutubeSettingActivity activity = getYoutubeActivity();
            if (activity != null) {
                activity.openSettingsLogin();
            }
        }
    }

    /**
     * Shows the empty message and a retry button only while the adapter is null or empty;
     * otherwise it hides the view.
     */
    private void showEmptyState() {
        try {
            if (adapter == null || adapter.getCount() == 0) {
                TextView emptyViewMessage = (TextView) emptyView.findViewById(R.id.viewEmptyMessage);
                emptyViewMessage.setText(AppUtils.getLocalizedString(getActivity(), R.string.yoo_message_error_empty_videos));

                final Button btnRetry = (Button) emptyView.findViewById(R.id.btnRetry);
                // The account name is read once here, and the click handler keeps that value, so
                // the button reloads or starts login according to the state at the time the view
                // was shown.
                final String accountName = PreferenceStore.getAccountName(getActivity());
                btnRetry.setText((accountName != null) ? AppUtils.getLocalizedString(getActivity(), R.string.yoo_label_load_my_videos)
                        : AppUtils.getLocalizedString(getActivity(), R.string.ym_label_login));

                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (accountName != null) {
                            reloadFromAccount();
                        } else {
                            startLogin();
                        }
                    }
                });

                emptyView.setVisibility(View.VISIBLE);
            } else {
                hideEmptyView();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null-checked because the bar is only assigned in onCreateView.
     */
    private void setProgressVisible(boolean isVisible) {
        if (progressBar != null) {
            progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void handleAuthIntent(Intent intent) {
        if (!localMode) {
            YoutubeSettingActivity activity = getYoutubeActivity();
            if (activity != null) {
                activity.handleSettingsIntent(intent);
            }
        }
    }

    /**
     * Sends one video's new privacy status to YouTube and, on success, swaps the refreshed item
     * into the adapter. It takes exactly one VideoItem. doInBackground returns null on any
     * failure, which onPostExecute treats as nothing to update apart from hiding the progress bar.
     */
    private class PrivacyUpdateTask extends AsyncTask<VideoItem, Void, VideoItem> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            setProgressVisible(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressVisible(true);
        }

        @Override
        protected VideoItem doInBackground(VideoItem... objects) {
            VideoItem item = objects[0];

            try {
                YouTube youtubeService = buildYouTubeService();

                // Copies the chosen status onto the item's own Video, in place and before the
                // request, so that the clone below carries it.
                item.getVideo().getStatus().setPrivacyStatus(item.getPrivacyStatus());

                Video originalVideo = item.getVideo();

                // The clone drops contentDetails and statistics, so the body sent with part
                // "snippet,status" holds only those parts while the item keeps its full record for
                // the grid.
                Video changedVideo = originalVideo.clone();
                changedVideo.setContentDetails(null);
                changedVideo.setStatistics(null);

                YouTube.Videos.Update videoUpdate = youtubeService.videos()
                        .update("snippet,status", changedVideo);

                videoUpdate.set("privacyStatus", item.getPrivacyStatus());
                Video videoResponse = videoUpdate.execute();

                // Only the status from the response is taken; the locally loaded snippet, details
                // and statistics stay as they were.
                item.getVideo().setStatus(videoResponse.getStatus());

                return item;
            } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
                showPlayServicesError(availabilityException.getConnectionStatusCode());
            } catch (UserRecoverableAuthIOException availabilityException) {
                handleAuthIntent(availabilityException.getIntent());
            } catch (IOException e) {
                ErrorLogger.log(getActivity(), "AutoboyBlackbox", e);
            } catch (Exception e) {
                ErrorLogger.log(getActivity(), "AutoboyBlackbox", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(VideoItem item) {
            setProgressVisible(false);
            if (item != null) {
                // The toast follows the status returned by YouTube, not the one requested.
                if ("private".equals(item.getVideo().getStatus().getPrivacyStatus())) {
                    RecordingUtils.showToast(getActivity(),
                            AppUtils.getLocalizedString(getActivity(), R.string.yoo_message_set_private));
                } else if ("public".equals(item.getVideo().getStatus().getPrivacyStatus())) {
                    RecordingUtils.showToast(getActivity(),
                            AppUtils.getLocalizedString(getActivity(), R.string.yoo_message_set_public));
                } else {
                    RecordingUtils.showToast(getActivity(),
                            AppUtils.getLocalizedString(getActivity(), R.string.yoo_message_set_unlisted));
                }
                // replaceVideo matches by id, so the row is redrawn with the updated item in the
                // same position.
                adapter.replaceVideo(item);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called by VideoOptionsMenuListener after it sets the item's privacy status; each call starts
     * a new task.
     */
    final void savePrivacyRemote(VideoItem item) {
        PrivacyUpdateTask privacyUpdateTask = new PrivacyUpdateTask();
        privacyUpdateTask.execute(item);
    }

    /**
     * Deletes the video from YouTube through YoutubeUtils.deleteVideo. Only when that returns true
     * is the local MovieData found by the same id and its YouTube status cleared in the database;
     * the row is then removed from the grid.
     */
    final void clearYoutubeUploadTime(VideoItem item) {
        BaseAsyncTask deleteTask = new BaseAsyncTask() {
            @Override
            protected Result<Object> doInBackground(Object[] objects) {
                VideoItem videoItem = (VideoItem) objects[0];

                try {
                    YouTube youTubeService = buildYouTubeService();
                    String videoId = videoItem.getVideo().getId();
                    if (YoutubeUtils.deleteVideo(youTubeService, videoId)) {
                        MovieData data = database.getMovieByYoutubeVideoId(videoItem.getVideo().getId());

                        // The in-memory copy is reset (upload time 0, empty video id) only when
                        // the database update changed at least one row. A video with no local
                        // record still counts as success, with a null value.
                        if (data != null && database.clearYoutubeStatus(videoId) > 0) {
                            data.setYoutubeUploadTime(0l);
                            data.setYoutubeVideoId("");
                        }

                        return new Result<Object>(data);
                    } else {
                        // A false return from deleteVideo becomes an exception Result, the same
                        // form the catch blocks below return.
                        return new Result<Object>(new IOException("Video not deleted: " + videoId));
                    }
                } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
                    showPlayServicesError(availabilityException.getConnectionStatusCode());
                    return new Result<Object>(availabilityException);
                } catch (UserRecoverableAuthIOException userRecoverableException) {
                    YoutubeSettingActivity activity = getYoutubeActivity();
                    if (activity != null) {
                        activity.handleSettingsIntent(userRecoverableException.getIntent());
                    }

                    return new Result<Object>(userRecoverableException);
                } catch (IOException e) {
                    ErrorLogger.log(getActivity(), "AutoboyBlackbox", e);
                    return new Result<Object>(e);
                }
            }

            @Override
            protected void onPostExecute(Result<Object> result) {
                setProgressVisible(false);

                if (result != null && !result.hasError()) {
                    RecordingUtils.showToast(getActivity(),
                            AppUtils.getLocalizedString(getActivity(), R.string.yoo_message_cleared));

                    // The row is removed, matched by id, only after a successful delete.
                    adapter.removeVideo(item);
                    adapter.notifyDataSetChanged();

                    // The reset record is broadcast as UPDATE_UPLOADED_DATA, with the record under
                    // EXT_MOVIEDATA; nothing is sent when the video had no local record.
                    if (result.getValue() != null) {
                        MovieData data = (MovieData) result.getValue();
                        if (data != null) {
                            RecordingUtils.sendBroadcastWithParcel(
                                    getContext(), "UPDATE_UPLOADED_DATA",
                                    "EXT_MOVIEDATA", data);
                        }
                    }
                } else {
                    RecordingUtils.showToast(getActivity(),
                            AppUtils.getLocalizedString(getActivity(), R.string.yoo_message_not_cleared));
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                setProgressVisible(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgressVisible(true);
            }
        };

        deleteTask.startTaskWith((Object) item);
    }

    /**
     * Backs the grid with an in-memory list that grows only through addVideos and is emptied by
     * clearVideos; rows are matched by video id for replace and remove.
     */
    class VideoAdapter extends BaseAdapter {
        private List<VideoItem> videos = new ArrayList<>();
        private VideoItemViewHolder holder;

        private VideoAdapter() {
        }

        public void addVideos(List<VideoItem> videos) {
            this.videos.addAll(videos);
        }

        /**
         * Scans from the end and removes the first match by id; an id not in the list leaves it
         * unchanged. It does not notify, so callers must call notifyDataSetChanged.
         */
        public void removeVideo(VideoItem video) {
            if (videos != null) {
                for (int i = videos.size() - 1; i >= 0; i--) {
                    if (videos.get(i).getId().equals(video.getId())) {
                        videos.remove(i);
                        break;
                    }
                }
            }
        }

        public void clearVideos() {
            videos.clear();
            notifyDataSetChanged();
        }

        /**
         * Replaces the first row with the same id; like removeVideo, it does not notify the grid.
         */
        public void replaceVideo(VideoItem newItem) {
            if (videos != null) {
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i).getId().equals(newItem.getId())) {
                        videos.set(i, newItem);
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int i) {
            return videos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Derived from the string hash of the video id.
            return videos.get(i).getId().hashCode();
        }

        /**
         * Rows are recycled: the holder is built once for each inflated view, stored in its tag
         * and read back when the view is reused.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.row_video_item_layout, null);

                holder = new VideoItemViewHolder();
                holder.contentContainer = (FrameLayout) view.findViewById(R.id.btnPlayYoutubeVideo);
                holder.thumbnail = (ImageView) view.findViewById(R.id.imgThumbnail);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.dividerView = view.findViewById(R.id.btnProgressMoreOptions);
                holder.playButton = (ImageButton) view.findViewById(R.id.btnCommentOfMovie);
                holder.menuButton = (ImageButton) view.findViewById(R.id.btnMoreOptionsOfMovie);

                holder.subtitleView = (TextView) view.findViewById(R.id.txtLength);
                holder.durationView = (TextView) view.findViewById(R.id.txtPlayCount);
                holder.viewCountView = (TextView) view.findViewById(R.id.txtLikeCount);
                holder.authorView = (TextView) view.findViewById(R.id.txtCommentCount);
                holder.badgeIcon = (ImageView) view.findViewById(R.id.imgPrivateIcon);
                holder.ratingBar = (RatingBar) view.findViewById(R.id.rbMovieRating);
                holder.descriptionView = (TextView) view.findViewById(R.id.txtYoutubeUploadPastTime);
                holder.dateView = (TextView) view.findViewById(R.id.txtUploadedDate);

                view.setTag(holder);
            } else {
                holder = (VideoItemViewHolder) view.getTag();
            }

            final VideoItem item = (VideoItem) getItem(i);

            YoutubeUtils.loadThumbnail(getActivity(), imageLoader, holder.thumbnail, item.getVideo().getSnippet().getThumbnails());

            holder.contentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentHelper.openYoutubeVideo(getActivity(), item.getId());
                }
            });

            // A new listener on each bind ties the popup to the item now shown in this recycled
            // row. The popup opens from the view stored as dividerView, and playButton and
            // menuButton get no listener here.
            holder.dividerView.setOnClickListener(new VideoOptionsClickListener(YoutubeVideoFragment.this, item));

            holder.dateView.setText(YoutubeUtils.getTextOrDefault(getActivity(), item.getPublishedAt()));
            holder.titleView.setText(YoutubeUtils.getChannelTextOrDefault(getActivity(), item.getChannelTitle()));
            // These reads need the contentDetails and statistics requested in the videos.list call
            // of loadVideos; viewCount is unboxed with longValue, so it must be present.
            holder.subtitleView.setText(YoutubeUtils.formatDuration(item.getVideo().getContentDetails().getDuration()));
            holder.durationView.setText(YoutubeUtils.formatViewCount(getActivity(), item.getVideo().getStatistics().getViewCount().longValue()));
            holder.viewCountView.setText(ValueUtils.formatCount(item.getLikeCount()));
            holder.authorView.setText(ValueUtils.formatCount(item.getCommentCount()));
            holder.descriptionView.setText(YoutubeUtils.getPublishedAgo(getActivity(), item.getVideo()));
            holder.ratingBar.setRating(YoutubeUtils.getRatingStars(item));

            return view;
        }
    }

    /**
     * Stores the position as EXTRA_POSITION. onCreate reads it back, together with an optional
     * isLocalMode flag that this factory does not set.
     */
    public static YoutubeVideoFragment newInstance(int livePosition) {
        YoutubeVideoFragment fragment = new YoutubeVideoFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("EXTRA_POSITION", livePosition);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Cancels the running page load and resets paging to a fresh start: the token "" lets the
     * first page through, and lastLoadedCount 0 lets the scroll trigger fire again. With an
     * account, it builds a new OAuth2 credential with exponential back-off, clears the grid and
     * loads the first page. Without one, it clears the grid and the empty state shows a login
     * button.
     */
    public void reloadFromAccount() {
        String accountName = PreferenceStore.getAccountName(getActivity());
        if (currentTask != null) {
            currentTask.cancelTask();
        }
        nextPageToken = "";
        lastLoadedCount = 0;

        if (accountName != null) {
            credential = GoogleAccountCredential.usingOAuth2(
                    getActivity().getApplicationContext(), Arrays.asList(YouTubeScopes.SCOPES));
            credential.setBackOff(new ExponentialBackOff());
            credential.setSelectedAccountName(accountName);

            // Unlike the no-account branch, this branch does not check the adapter for null, so
            // this path needs onViewCreated to have run.
            adapter.clearVideos();
            adapter.notifyDataSetChanged();

            loadVideos();
        } else {
            swipeRefresh.setRefreshing(false);

            if (adapter != null) {
                adapter.clearVideos();
            }

            showEmptyState();
        }
    }

    public void appendVideos(List<VideoItem> videos) {
        // A load that finishes after the fragment was detached is dropped.
        if (!isAdded()) return;
        adapter.addVideos(videos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts to the UI thread because the background tasks call this from doInBackground.
     */
    public void showPlayServicesError(final int connectionStatusCode) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, getActivity(), 0);
                dialog.show();
            }
        });
    }

    @Override
    public void onRefresh() {
        reloadFromAccount();
    }

    /**
     * Reloads only when the grid is empty, so returning to this fragment keeps the pages already
     * loaded.
     */
    @Override
    public void refresh() {
        if (adapter != null && adapter.getCount() == 0) {
            reloadFromAccount();
        }
    }

    @Override
    public void onAccountChanged() {
        reloadFromAccount();
    }

    @Override
    public void onPositionChanged(int livePosition) {
        // Places the swipe spinner from the given offset to 100 px below it; for example, 63 gives
        // a start of 63 and an end of 163.
        swipeRefresh.setProgressViewOffset(false, livePosition, livePosition + 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The database is opened here, before the delete task in clearYoutubeUploadTime can use
        // it.
        database = new BlackboxDatabase(getContext());

        livePosition = (savedInstanceState != null ?
                savedInstanceState.getInt("livePosition") : livePosition);

        // Loads at creation only when the host's getCount() returns 1; otherwise the first load
        // waits for refresh, onRefresh or onAccountChanged.
        if (getMainActivity().getCount() == 1) {
            reloadFromAccount();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code that startLogin uses in local mode.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            reloadFromAccount();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // Defaults to 100 when there are no arguments; with arguments but no EXTRA_POSITION,
        // getInt gives 0.
        int livePosition = 100;

        if (arguments != null) {
            localMode = arguments.getBoolean("isLocalMode", false);
            livePosition = arguments.getInt("EXTRA_POSITION");
        }

        this.livePosition = livePosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state overrides the value set from the arguments in onCreate.
        if (savedInstanceState != null) {
            livePosition = savedInstanceState.getInt("livePosition");
        }

        View v = inflater.inflate(R.layout.fragment_video, container, false);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
        swipeRefresh.setOnRefreshListener(this);

        videoGrid = (ObservableGridView) v.findViewById(R.id.scroll);

        emptyView = (LinearLayout) v.findViewById(R.id.emptyView);

        progressBar = (ProgressBar) v.findViewById(R.id.progressbarLoading);
        addMask(v);

        // Headers are added only outside local mode. A position other than 100 gets a
        // status-bar-height header and moves the swipe spinner below it, while 100 gets a
        // transparent header.
        if (!localMode) {
            if (livePosition != 100) {
                View innerView = inflater.inflate(R.layout.layout_statusbar_height,
                        videoGrid, false);
                videoGrid.addHeaderView(innerView);
                onPositionChanged(getResources().getDimensionPixelSize(R.dimen.statusbar_size));
            } else {
                View innerView = inflater.inflate(R.layout.layout_transparent_header,
                        videoGrid, false);
                videoGrid.addHeaderView(innerView);
            }
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a page load that is still running when the fragment is destroyed.
        if (currentTask != null) {
            currentTask.cancelTask();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
        // Written before super so the value is in the bundle that onCreateView and
        // onActivityCreated read after recreation.
        outState.putInt("livePosition", livePosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupScrollView(videoGrid, 2131296760);

        // The adapter is created here, after onCreateView and before onActivityCreated may start
        // the first load that uses it.
        adapter = new VideoAdapter();
        videoGrid.setAdapter(adapter);
        videoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int from, int count, int totalCount) {
                // Ignores calls made before the grid shows any rows.
                if ((from + count) <= 0 || totalCount <= 0) {
                    return;
                }

                // With 20 rows loaded, from 14 and count 6 give 20, which equals the adapter
                // count, so one page is requested and lastLoadedCount becomes 20. Further calls at
                // 20 are skipped until the next page raises the count to 40.
                int lastInScreen = from + count;
                boolean loadMore = lastInScreen == adapter.getCount();

                // Load the next page once the last item becomes visible
                if (loadMore && !hasNoNextPage() && lastLoadedCount != lastInScreen) {
                    lastLoadedCount = lastInScreen;
                    loadVideos();
                }
            }
        });
    }
}
