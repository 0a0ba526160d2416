/*
 * Looks up the signed-in user's own YouTube channels and whether any of them reports a linked
 * status, on a background task, and hands both to a Callbacks listener as one ChannelInfo.
 * getChannelList stops any earlier task before starting a new one. The task first calls
 * isExistChannel for the linked flag and then requests the channel list, so a failure in either
 * step ends the task with that exception. onPostExecute hides the progress display first, then
 * delivers either onLoadChannel or onException. As with the factory pair, either the activity or
 * the ProgressIndicator drives the busy display, and the other stays null.
 */
package com.zalravo.blackbox.video.youtube;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.ChannelStatus;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.common.core.ProgressIndicator;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.support.BaseFragmentActivity;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.video.YoutubeHelper;

import java.util.List;

public class YouTubeChannelList {


    /**
     * Used to log the linked flag and the pretty-printed channel response.
     */
    private final YWMLog logger = new YWMLog(YouTubeChannelList.class);

    /**
     * Latest task started, kept so the next getChannelList call can stop it first.
     */
    private GetChannelListsTask mGetChannelListsTask;
    private final YouTube mYouTube;
    private ProgressIndicator progressIndicator;
    private BaseFragmentActivity activity;

    private YouTubeChannelList(YouTube youTube, BaseFragmentActivity activity, GoogleAccountCredential credential) {
        this.activity = activity;
        mYouTube = youTube;
    }

    private YouTubeChannelList(YouTube youTube, ProgressIndicator progressIndicator, GoogleAccountCredential credential) {
        this.progressIndicator = progressIndicator;
        mYouTube = youTube;
    }

    public static YouTubeChannelList newInstance(YouTube youTube, BaseFragmentActivity activity, GoogleAccountCredential credential) {
        YouTubeChannelList instance = new YouTubeChannelList(youTube, activity, credential);
        return instance;
    }

    public static YouTubeChannelList newInstance(YouTube youTube, ProgressIndicator progressIndicator, GoogleAccountCredential credential) {
        YouTubeChannelList instance = new YouTubeChannelList(youTube, progressIndicator, credential);
        return instance;
    }

    /**
     * The outcome is never returned; it arrives later through onLoadChannel or onException.
     */
    public void getChannelList(Callbacks callbacks) {
        cancelAsyncTaskIfNeeded(mGetChannelListsTask);
        mGetChannelListsTask = new GetChannelListsTask(mYouTube, callbacks);
        mGetChannelListsTask.execute();
    }

    public interface Callbacks {
        void onLoadChannel(ChannelInfo channelInfo);

        void onException(Exception e);
    }

    /**
     * Result holder filled by the task: isLinked comes from isExistChannel and channelList from
     * the channel request; channelList stays null if the response was null.
     */
    public class ChannelInfo {
        List<Channel> channelList;

        boolean isLinked;

        public List<Channel> getChannelList() {
            return channelList;
        }

        public void setChannelList(List<Channel> channelList) {
            this.channelList = channelList;
        }

        public boolean isLinked() {
            return isLinked;
        }

        public void setLinked(boolean linked) {
            isLinked = linked;
        }
    }

    private void cancelAsyncTaskIfNeeded(TokAsyncTask asyncTask) {
        if (asyncTask != null)
            asyncTask.stop();
    }

    private class GetChannelListsTask extends TokAsyncTask {
        private final YouTube youTube;
        private Callbacks callbacks;
        /**
         * Set only in the catch block of doInBackground, and read in onPostExecute to decide
         * whether onException is called.
         */
        private Exception mError;

        public GetChannelListsTask(YouTube youTube, Callbacks callbacks) {
            this.youTube = youTube;
            this.callbacks = callbacks;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressIndicator != null) {
                progressIndicator.show("Searching channel...");
            }

            if (activity != null)
                activity.setSupportProgressBarIndeterminateVisibility(true);

        }

        @Override
        protected AsyncTaskResult<Object> doInBackground(Object... params) {

            // Created before the requests so each step can fill its field; on any exception it is
            // discarded and the exception is returned instead.
            ChannelInfo channelInfo = new ChannelInfo();


            try {
                // This separate request runs first; if it throws, the channel list request is
                // never made.
                boolean isLinked = isExistChannel();
                logger.e("isLinked--> " + isLinked);
                channelInfo.setLinked(isLinked);

                YouTube.Channels.List channelInfoApi = youTube.channels().list("contentDetails");
                // setMine(true) limits the request to channels owned by the authorized account.
                channelInfoApi.setMine(true);
                channelInfoApi.setPart("id");
                ChannelListResponse response = channelInfoApi.execute();
                YoutubeHelper.toPrettyString(logger, response.toPrettyString());

                if (response != null) {
                    List<Channel> channelList = response.getItems();
                    channelInfo.setChannelList(channelList);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Catching Exception also covers runtime failures. onException is called from
                // onPostExecute, on the main thread.
                mError = e;
                return new AsyncTaskResult<Object>(e);
            }

            return new AsyncTaskResult<Object>(channelInfo);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Object> result) {
            // Progress is hidden before any callback runs, so a callback that shows new UI does
            // not race with the dismissal.
            if (progressIndicator != null) {
                progressIndicator.dismiss();
            }

            if (activity != null)
                activity.setSupportProgressBarIndeterminateVisibility(false);

            if (callbacks != null && result != null && !result.existError() && result.getResult() != null) {
                ChannelInfo channelInfo = (ChannelInfo) result.getResult();
                callbacks.onLoadChannel(channelInfo);
            }

            // mError is set only when doInBackground failed, so this path runs only after an
            // exception in either request.
            if (callbacks != null && mError != null) {
                callbacks.onException(mError);
            }
        }

        /**
         * After stop() the progress display is reset, and neither onLoadChannel nor onException is
         * called.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressIndicator != null) {
                progressIndicator.dismiss();
            }

            if (activity != null)
                activity.setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Returns true at the first channel whose status reports linked, and false when the response
     * has no items or none is linked; for example, with two channels where the first has a null
     * status and the second is linked, the loop skips the first and returns true on the second.
     */
    private boolean isExistChannel() throws Exception {
        // list 메소드 호출
        YouTube.Channels.List channelCheckApi = mYouTube.channels().list("status");
        channelCheckApi.setMine(true);
        // The fields mask trims the response to each item's status, which is all the loop reads.
        channelCheckApi.setFields("items/status");
        ChannelListResponse response = channelCheckApi.execute();
        List<Channel> channels = response.getItems();
        if (channels == null) {
            return false;
        }

        for (Channel channel : channels) {
            ChannelStatus status = channel.getStatus();

            if (status != null) {
                if (status.getIsLinked()) {
                    return true;
                }
            }
        }
        return false;
    }
}
