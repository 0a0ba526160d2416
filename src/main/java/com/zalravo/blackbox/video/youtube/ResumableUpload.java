/*
 * Uploads a video stream to YouTube with the resumable media protocol, builds its title,
 * description and tags from a MovieData, and shows upload progress through an UploadNotification.
 * upload drives the whole flow: it builds the metadata and attaches a progress listener that maps
 * each uploader state to a notification code and passes byte counts to notifyUpdateBytes. It then
 * blocks on execute. When a video id comes back and subtitle upload is enabled in preferences, an
 * .srt file beside the recording is sent on a background task through uploadCaption.
 */
package com.zalravo.blackbox.video.youtube;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Caption;
import com.google.api.services.youtube.model.CaptionSnippet;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.video.YoutubeSettingActivity;
import com.zalravo.blackbox.video.youtube.notification.UploadNotification;
import com.zalravo.blackbox.video.youtube.notification.UploadProgressInfo;
import com.zalravo.blackbox.vo.MovieData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ResumableUpload {
    private final YWMLog logger = new YWMLog(ResumableUpload.class);
    private YouTube youtube;
    private Context context;
    private int UPLOAD_NOTIFICATION_ID = 100013;
    private String VIDEO_FILE_FORMAT = "video/*";
    public final String[] DEFAULT_KEYWORDS = {"Autoboy", "Blackbox",};
    private final String SUCCEEDED = "succeeded";
    private final String categoryId = "2";

    /**
     * Running upload speed in bytes per millisecond, kept as an exponential moving average by
     * notifyUpdateBytes; zero means no speed has been sampled yet.
     */
    private float mAverageUploadSpeed;
    private final String CAPTION_FILE_FORMAT = "*/*";
    /**
     * Weight of the newest speed sample: each sample moves the average only 0.5% of the way toward
     * itself, so uneven chunk timings barely shift the remaining-time estimate.
     */
    private static final float SMOOTHING_FACTOR = 0.005f;

    private UploadNotification mNotification;

    /**
     * Expected total bytes, set by upload from fileSize and used as the end point when estimating
     * remaining time.
     */
    private long mTotalLength;
    /**
     * Uptime and byte count at the previous progress sample. A time of 0 means no sample yet, and
     * both are updated only in notifyUpdateBytes, so they carry over between uploads on one
     * instance.
     */
    private long mMillisecondsAtSample;
    private long mBytesAtSample;

    public ResumableUpload(Context context, YouTube youtube) {
        this.youtube = youtube;
        this.context = context;

        ApplicationInfo info = context.getApplicationInfo();
        context.getPackageManager().getApplicationLabel(info);

        mNotification = new UploadNotification(context, AndroidUtil.getString(context, R.string.youtube_upload));
    }

    /**
     * Opens the YouTube settings screen when the notification is tapped. NEW_TASK is required
     * because the context may not be an activity, and CLEAR_TOP reuses an existing instance of
     * that screen instead of stacking another.
     */
    private Intent getIntent() {
        Intent intent = new Intent(context, YoutubeSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        return intent;
    }

    /**
     * Blocking call that returns the new video id, or null when the reply has no id or any
     * exception is thrown, in which case the notification first gets state 99. fileSize should
     * match the stream, since it becomes the content length and the progress total.
     */
    public String upload(InputStream inputStream, long fileSize, Uri imageUri, MovieData movieData) {
        mTotalLength = fileSize;
        Intent intent = getIntent();
        // Request code 0 with FLAG_UPDATE_CURRENT means every upload reuses one PendingIntent and
        // refreshes it rather than creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.setClientIntent(pendingIntent);
        String videoId = null;
        try {
            Video videoObjectDefiningMetadata = new Video();
            VideoStatus videoStatus = new VideoStatus();
            videoStatus.setPrivacyStatus(RecordPreferences.getVodPublicStatus(context));
            videoObjectDefiningMetadata.setStatus(videoStatus);
            VideoSnippet videoSnippet = new VideoSnippet();
            // Fixed prefix, then " - " and the recording title, then a space and the address, each
            // added only when present. For example, title "Trip" and address "Seoul" give "Autoboy
            // Blackbox : Dashcam App - Trip Seoul", which also becomes the description.
            String title = String.format("Autoboy Blackbox : Dashcam App");
            if (!UaTools.isNull(movieData.getTitle())) {
                title = String.format("%s - %s", title, movieData.getTitle());
            }

            if (!UaTools.isNull(movieData.getAddress())) {
                title = String.format("%s %s", title, movieData.getAddress());
            }
            videoSnippet.setTitle(title);
            videoSnippet.setDescription(title);
            videoSnippet.setCategoryId(categoryId);

            List<String> tags = new LinkedList<String>();

            // Address words become tags only when the address contains a space: "Seoul Gangnam"
            // yields "Seoul" and "Gangnam" ahead of the fixed tags, while a one-word address adds
            // no tag.
            if (!UaTools.isNull(movieData.getAddress())) {
                if (movieData.getAddress().indexOf(" ") > -1) {
                    String[] keywords = movieData.getAddress().split(" ");
                    tags = new LinkedList<String>(Arrays.asList(keywords));
                }
            }

            tags.add("autoboy blackbox");
            tags.add("Android");
            tags.add("Camera");
            tags.add("Dashcam");
            tags.add("Car");
            tags.add("Recorder");
            tags.add("yt:cc=on");

            videoSnippet.setTags(tags);
            videoObjectDefiningMetadata.setSnippet(videoSnippet);
            InputStreamContent mediaContent = new InputStreamContent(VIDEO_FILE_FORMAT, new BufferedInputStream(inputStream));
            mediaContent.setLength(fileSize);
            mediaContent.setRetrySupported(true);
            YouTube.Videos.Insert videoInsert = youtube.videos().insert("snippet,statistics,status", videoObjectDefiningMetadata, mediaContent);
            MediaHttpUploader mediaHttpUploader = videoInsert.getMediaHttpUploader();
            // Disabling direct upload selects the resumable protocol, which sends the file in
            // chunks, so the listener gets repeated MEDIA_IN_PROGRESS callbacks.
            mediaHttpUploader.setDirectUploadEnabled(false);
            MediaHttpUploaderProgressListener progressListener = new MediaHttpUploaderProgressListener() {
                @Override
                public void progressChanged(MediaHttpUploader mediaHttpUploader) throws IOException {
                    // Each uploader state sends a fixed code to the notification. Only
                    // MEDIA_IN_PROGRESS also passes the byte count, which drives the speed and
                    // remaining-time estimate.
                    switch (mediaHttpUploader.getUploadState()) {
                        case INITIATION_STARTED:
                            mNotification.onUploadStateChanged(2);
                            break;
                        case INITIATION_COMPLETE:
                            mNotification.onUploadStateChanged(3);
                            break;
                        case MEDIA_IN_PROGRESS:
                            mNotification.onUploadStateChanged(4);
                            notifyUpdateBytes(mediaHttpUploader.getNumBytesUploaded());
                            break;
                        case MEDIA_COMPLETE:
                            mNotification.onUploadStateChanged(5);
                            break;
                        case NOT_STARTED:
                            mNotification.onUploadStateChanged(1);
                            break;
                    }
                }
            };
            mediaHttpUploader.setProgressListener(progressListener);
            // Blocks until the whole file is sent and the server replies, so upload has to run off
            // the Android main thread.
            Video returnedVideo = videoInsert.execute();
            logger.i("Video upload completed");
            if (returnedVideo != null && !TextUtils.isEmpty(returnedVideo.getId())) {
                videoId = returnedVideo.getId();
                logger.e(String.format("videoId = [%s]", videoId));
                // Captions go up only when the subtitles preference is on and the .srt exists as a
                // regular file. They run on a separate task, so upload returns the id without
                // waiting, and a caption failure leaves the result unchanged.
                if (RecordPreferences.isYoutubeUploadSubtitles(context)) {
                    if (videoId != null) {
                        File captionFile = getCaptionFile(movieData.getFilename());
                        if (captionFile != null && captionFile.isFile()) {
                            new UploadCaptionTask().execute(videoId, getLanguage(), getName(), captionFile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            mNotification.onUploadStateChanged(99);
            return null;
        }

        return videoId;
    }

    /**
     * Takes videoId, language, name and the caption File as positional arguments in that order, as
     * upload passes them. Any exception is caught and wrapped in an AsyncTaskResult, and the pre,
     * post and cancel hooks only log.
     */
    private class UploadCaptionTask extends TokAsyncTask {
        @Override
        protected void onPostExecute(AsyncTaskResult<Object> objectAsyncTaskResult) {
            super.onPostExecute(objectAsyncTaskResult);
            logger.e("UploadCaptionTask-->onPostExecute");
        }

        @Override
        protected AsyncTaskResult<Object> doInBackground(Object... objects) {
            try {

                String videoId = (String) objects[0];
                String language = (String) objects[1];
                String name = (String) objects[2];
                File file = (File) objects[3];

                uploadCaption(videoId, language, name, file);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return new AsyncTaskResult<Object>(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            logger.e("UploadCaptionTask-->onPreExecute");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            logger.e("UploadCaptionTask-->onCancelled");
        }
    }

    // Upload caption to a video that has already been uploaded.
    private Caption uploadCaption(String videoId, String language, String name,
                                  File mediaFile) throws IOException {

        // Publishes the track directly rather than as a draft, using the given language and name.
        // The file length is set so the uploader knows the total size.
        Caption caption = new Caption();
        CaptionSnippet snippet = new CaptionSnippet();
        snippet.setVideoId(videoId);
        snippet.setLanguage(language);
        snippet.setName(name);
        snippet.setIsDraft(false);
        caption.setSnippet(snippet);

        InputStreamContent mediaContent = new InputStreamContent(
                CAPTION_FILE_FORMAT, new BufferedInputStream(
                new FileInputStream(mediaFile)));
        mediaContent.setLength(mediaFile.length());

        // Insert the caption snippet and caption file.
        // Define and execute the API request
        YouTube.Captions.Insert request = youtube.captions().insert("snippet", caption,
                mediaContent);
        MediaHttpUploader uploader = request.getMediaHttpUploader();
        uploader.setDirectUploadEnabled(false);
        // Throws on network or API errors, which UploadCaptionTask catches. The response fields
        // are only logged and returned.
        Caption response = request.execute();

        logger.e("\n================== Uploaded Caption Track ==================\n");
        CaptionSnippet responseSnippet = response.getSnippet();
        logger.e("  - ID: " + response.getId());
        logger.e("  - Name: " + responseSnippet.getName());
        logger.e("  - Language: " + responseSnippet.getLanguage());
        logger.e("  - Status: " + responseSnippet.getStatus());
        logger.e("\n-------------------------------------------------------------\n");
        return response;
    }

    /**
     * Labels the caption track with the device's current locale, converted by
     * AndroidUtil.toBcp47Language, rather than a language chosen per recording.
     */
    private String getLanguage() {
        Locale current = context.getResources().getConfiguration().locale;
        String language = AndroidUtil.toBcp47Language(current);
        logger.e("language-->" + language);
        return language;
    }

    /**
     * Replaces everything after the last dot with "srt", so "/rec/drive.mp4" gives
     * "/rec/drive.srt". Existence isn't checked here, which is why upload tests isFile.
     */
    private File getCaptionFile(String videoFile) throws IOException {
        File result;

        String subTitlePath = videoFile.substring(0, videoFile.lastIndexOf(".")) + ".srt";
        result = new File(subTitlePath);
        logger.e("You chose " + result + " to upload.");

        return result;
    }
    

    /**
     * Called for each MEDIA_IN_PROGRESS callback. It estimates remaining milliseconds from the
     * smoothed speed and sends total, sent, remaining and speed to the notification.
     */
    public void notifyUpdateBytes(long bytes) {

        long curTime = SystemClock.uptimeMillis();
        long timeRemaining = -1;
        // On the first call there is no previous sample, so only the sample is recorded and the
        // remaining time stays -1. Example: 0 bytes at 1000 ms, then 500000 bytes at 2000 ms gives
        // 500 bytes/ms, which becomes the average directly because it was still zero.
        if (0 != mMillisecondsAtSample) {
            float currentUploadSpeed = ((float) (bytes - mBytesAtSample))
                    / (curTime - mMillisecondsAtSample);
            if (0 != mAverageUploadSpeed) {
                // Continuing the example, a next sample of 1000 bytes/ms moves the average to
                // 0.005*1000 + 0.995*500 = 502.5.
                mAverageUploadSpeed = SMOOTHING_FACTOR * currentUploadSpeed
                        + (1.0f - SMOOTHING_FACTOR) * mAverageUploadSpeed;
            } else {
                mAverageUploadSpeed = currentUploadSpeed;
            }

            // Remaining bytes divided by bytes per millisecond gives milliseconds. With 1000000
            // total, 500000 sent and an average of 500, the result is 1000 ms.
            timeRemaining = ((long) ((mTotalLength - bytes) / mAverageUploadSpeed));
        }
        mMillisecondsAtSample = curTime;
        mBytesAtSample = bytes;

        mNotification.onUploadProgress(new UploadProgressInfo(mTotalLength, bytes, timeRemaining, mAverageUploadSpeed));
    }

    /**
     * Every caption track gets this same fixed name, whatever the video.
     */
    private String getName() {
        return "Autoboy Blackbox Video Caption";
    }

}
