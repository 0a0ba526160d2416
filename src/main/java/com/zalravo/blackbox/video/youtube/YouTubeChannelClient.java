/*
 * Fetches a YouTube channel's playlists, and the items of one playlist, through the YouTube Data
 * API on background tasks, and reports the outcome through a Callbacks listener. The factory used
 * picks whether an activity or a ProgressIndicator shows the busy state, and the other field stays
 * null. Each task reads those outer fields to show progress in onPreExecute and hides it again in
 * onPostExecute or onCancelled. Each public call stops the previous task of the same kind before
 * starting a new one, so a playlist request and an item request can run at the same time. A failed
 * request reports through onError from inside doInBackground, while a successful one reports
 * through onLoadPlaylist or onLoadPlaylistItem from onPostExecute.
 */
package com.zalravo.blackbox.video.youtube;

import android.app.ProgressDialog;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.common.core.ProgressIndicator;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.support.BaseFragmentActivity;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.video.YoutubeHelper;

import java.io.IOException;
import java.util.List;

public class YouTubeChannelClient {

    /**
     * Used only to dump the pretty-printed playlist response after a successful playlist request.
     */
    private final YWMLog logger = new YWMLog(YouTubeChannelClient.class);

    /**
     * Latest task of each kind, kept so the next request of that kind can stop it; the two fields
     * are independent, so stopping one never affects the other.
     */
    private GetListsTask mGetListsTask;
    private GetListItemsTask mGetListTask;

    /**
     * Shared by every task this client starts; all requests go through it.
     */
    private final YouTube mYouTube;

    /**
     * Set only by the ProgressIndicator factory, while activity is set only by the activity
     * factory, so every task null-checks both before touching them.
     */
    private ProgressIndicator progressIndicator;
    private BaseFragmentActivity activity;
    private final String mChannelID;

    ProgressDialog progressDialog;

    private YouTubeChannelClient(YouTube youTube, BaseFragmentActivity activity, GoogleAccountCredential credential, String channelId) {
        this.activity = activity;
        this.mChannelID = channelId;
        mYouTube = youTube;
    }

    private YouTubeChannelClient(YouTube youTube, ProgressIndicator progressIndicator, GoogleAccountCredential credential, String channelId) {
        this.mChannelID = channelId;
        mYouTube = youTube;
        this.progressIndicator = progressIndicator;

    }

    /**
     * Builds a client whose tasks report progress through the given indicator; activity stays
     * null, so the activity progress bar is never touched.
     */
    public static YouTubeChannelClient newInstance(YouTube youTube, ProgressIndicator progressIndicator, GoogleAccountCredential credential, String channelId) {
        YouTubeChannelClient instance = new YouTubeChannelClient(youTube, progressIndicator, credential, channelId);
        return instance;
    }

    /**
     * Builds a client whose tasks toggle the activity's indeterminate progress bar;
     * progressIndicator stays null.
     */
    public static YouTubeChannelClient newInstance(YouTube youTube, BaseFragmentActivity activity, GoogleAccountCredential credential, String channelId) {
        YouTubeChannelClient instance = new YouTubeChannelClient(youTube, activity, credential, channelId);
        return instance;
    }


    /**
     * Results are not returned; they arrive later through callbacks, using the channel id fixed
     * when the instance was built.
     */
    public void getPlayList(Callbacks callbacks) {
        cancelAsyncTaskIfNeeded(mGetListsTask);
        mGetListsTask = new GetListsTask(mYouTube, mChannelID, callbacks);
        mGetListsTask.execute();
    }

    /**
     * Stops only an earlier item request, so a playlist request started by getPlayList keeps
     * running.
     */
    public void getPlaylistItem(String playListId, Callbacks callbacks) {
        cancelAsyncTaskIfNeeded(mGetListTask);
        mGetListTask = new GetListItemsTask(mYouTube, playListId, callbacks);
        mGetListTask.execute();
    }

    /**
     * onLoadPlaylistItem passes back the playlist id the request was made with, so the receiver
     * can tell which list the items belong to.
     */
    public interface Callbacks {
        void onLoadPlaylist(List<Playlist> playlist);

        void onLoadPlaylistItem(String playlistId, List<PlaylistItem> playlistItem);

        void onError(Exception e);
    }

    private void cancelAsyncTaskIfNeeded(TokAsyncTask asyncTask) {
        if (asyncTask != null)
            asyncTask.stop();
    }

    /**
     * Requests the playlists of mChannelId and hands the resulting List<Playlist> to
     * onLoadPlaylist.
     */
    private class GetListsTask extends TokAsyncTask {
        private final YouTube mClient;
        private final String mChannelId;
        private Callbacks callbacks;

        public GetListsTask(YouTube client, String channelId, Callbacks callbacks) {
            mClient = client;
            mChannelId = channelId;
            this.callbacks = callbacks;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog != null) {
                progressDialog = ProgressDialog.show(activity, "", "Searching playlist...", true);
            }

            if (progressIndicator != null) {
                progressIndicator.show("Searching playlist...");
            }

            if (activity != null) {
                activity.setSupportProgressBarIndeterminateVisibility(true);
            }

        }

        @Override
        protected AsyncTaskResult<Object> doInBackground(Object... params) {
            PlaylistListResponse response = null;
            try {
                // Get the playlists of the channel.
                YouTube.Playlists.List list = mClient.playlists().list("snippet");
                list.setChannelId(mChannelId);
                // At most 50 playlists come back, because only the first page is read and no
                // next-page token is requested.
                list.setMaxResults(50L);
                response = list.execute();
                YoutubeHelper.toPrettyString(logger, response.toPrettyString());
            } catch (IOException e) {
                e.printStackTrace();
                // The exception is also returned in the result, so onPostExecute skips
                // onLoadPlaylist but still hides the progress display.
                if (callbacks != null)
                    callbacks.onError(e);
                return new AsyncTaskResult<Object>(e);
            }
            // The playlists travel as an Object inside the result, and onPostExecute casts them
            // back to List<Playlist>.
            return response == null ? new AsyncTaskResult<Object>(null) : new AsyncTaskResult<Object>(response.getItems());
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Object> result) {

            // onLoadPlaylist fires only for a result that has no error and a non-null list; in
            // every case the progress display is reset afterwards.
            if (callbacks != null && result != null && !result.existError() && result.getResult() != null) {
                @SuppressWarnings("unchecked")
                List<Playlist> playlists = (List<Playlist>) result.getResult();
                callbacks.onLoadPlaylist(playlists);
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (progressIndicator != null) {
                progressIndicator.dismiss();
            }

            if (activity != null)
                activity.setSupportProgressBarIndeterminateVisibility(false);
        }

        /**
         * Reached when stop() cancels the task; it only undoes the progress display, and no
         * callback is made.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (progressIndicator != null) {
                progressIndicator.dismiss();
            }

            if (activity != null)
                activity.setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Requests the items of one playlist and passes them to onLoadPlaylistItem together with the
     * id they were fetched for.
     */
    private class GetListItemsTask extends TokAsyncTask {
        private final YouTube mClient;
        private final String mPlayListId;
        private Callbacks callbacks;

        public GetListItemsTask(YouTube client, String playListId, Callbacks callbacks) {
            mPlayListId = playListId;
            mClient = client;
            this.callbacks = callbacks;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog != null) {
                progressDialog = ProgressDialog.show(activity, "", "Searching item...", true);
            }

            if (progressIndicator != null) {
                progressIndicator.show("Searching item...");
            }
            if (activity != null) {
                activity.setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected AsyncTaskResult<Object> doInBackground(Object... params) {
            PlaylistItemListResponse response = null;
            try {
                // Get the items of the playlist.
                YouTube.PlaylistItems.List list =
                        mClient.playlistItems().list("snippet, contentDetails");

                list.setPlaylistId(mPlayListId);
                // As with playlists, only the first page of up to 50 items is read.
                list.setMaxResults(50L);
                response = list.execute();
            } catch (IOException e) {
                e.printStackTrace();
                // The error is reported here and also carried in the result, so onPostExecute
                // sends no item callback for a failed request.
                if (callbacks != null)
                    callbacks.onError(e);
                return new AsyncTaskResult<Object>(e);
            }

            return response == null ? new AsyncTaskResult<Object>(null) : new AsyncTaskResult<Object>(response.getItems());        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Object> result) {
            if (callbacks != null && result != null && !result.existError() && result.getResult() != null) {
                @SuppressWarnings("unchecked")
                List<PlaylistItem> items = (List<PlaylistItem>) result.getResult();

                // mPlayListId was captured when the task was built, so the id always matches the
                // request that produced these items.
                callbacks.onLoadPlaylistItem(mPlayListId, items);
            }

            if (progressIndicator != null) {
                progressIndicator.dismiss();
            }
            if (activity != null)
                activity.setSupportProgressBarIndeterminateVisibility(false);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        /**
         * Cleans up the progress display after stop(), without calling any callback.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressIndicator != null) {
                progressIndicator.dismiss();
            }
            if (activity != null)
                activity.setSupportProgressBarIndeterminateVisibility(false);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


}
