/*
 * Uploads one movie file to YouTube with a resumable insert and reports progress to an upload
 * notification. uploadVideo builds the title, description and tags from the MovieData and streams
 * the file. It passes the uploader's states and byte counts through a progress listener into the
 * notifier and updateProgress. When the video returns with an id and caption upload is enabled, a
 * sibling .srt file is sent by a background task through uploadCaption. The total size and speed
 * estimate live in fields that are not reset between calls.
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
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.photo.BaseAsyncTask;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.video.YoutubeSettingActivity;
import com.zalravo.blackbox.video.youtube.upload.UploadNotifier;
import com.zalravo.blackbox.video.youtube.upload.UploadProgressInfo;
import com.zalravo.blackbox.vo.MovieData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("deprecation")
public class VideoUploader {
	
	private final Logger log = new Logger(VideoUploader.class);
	
	private String mimeType = "video/*";
	//fields
	private YouTube youtube;
	private Context context;

	/**
	 * totalBytes is the file size set by uploadVideo, lastTime and lastBytes are the previous
	 * progress sample, and speed is a smoothed rate in bytes per millisecond.
	 */
	private long totalBytes;
	private long lastTime;
	private long lastBytes;
	private float speed;
	private UploadNotifier notifier;

	public VideoUploader(Context context, YouTube youtube) {
		this.youtube = youtube;
		this.context = context;


		ApplicationInfo info = context.getApplicationInfo();
		context.getPackageManager()
				.getApplicationLabel(info);
		// The notifier is titled with the localized upload string; its tap target is set later in
		// uploadVideo.
		notifier = new UploadNotifier(context, AppUtils.getLocalizedString(context, R.string.video_upload_notification));
	}

	
	private File createCaptionFile(String filename){
		// Swaps the last extension for .srt, so /dcim/a.mp4 becomes /dcim/a.srt; the name must
		// contain a dot or substring throws.
		String captionFileName = filename.substring(0, filename.lastIndexOf(".")) + ".srt";
	             
	    File subtitleFile = new File(captionFileName);
        
        log.error("You chose " + subtitleFile + " to upload.");
        
        return subtitleFile;
	}
	
	private Intent createSettingsIntent() {
		Intent settingsIntent = new Intent(context, YoutubeSettingActivity.class);
		
		// Tapping the notification brings up the settings screen in a new task, clearing any
		// activities above an existing instance.
		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingsIntent.setAction(Intent.ACTION_VIEW);
		
		return settingsIntent;
	}
	
	private String getLanguage(){
		// The caption language is the device locale as a BCP 47 tag.
		String lang = AppUtils.toBcp47Tag(context.getResources().getConfiguration().locale);
		log.error("language-->" +lang);
	    return lang;
	}
	
	private String getCaptionName(){
		String captionName = "Autoboy Blackbox Video Caption";
		return captionName;
	}

	
	private Caption uploadCaption(String videoId, String language, String name, File captionFile) throws IOException{
		// This object is used to hold the data that is being uploaded to
        // YouTube.
        Caption caption = new Caption();

        // This code constructs the caption snippet.
        CaptionSnippet captionSnippet = new CaptionSnippet();
        captionSnippet.setVideoId(videoId);
        captionSnippet.setLanguage(language);
        captionSnippet.setName(name);
        captionSnippet.setIsDraft(false);
        caption.setSnippet(captionSnippet);

        // Create the mediaContent object, which is used to hold the caption
        // file bytes that will be uploaded.
        InputStreamContent mediaContent = new InputStreamContent("*/*", new BufferedInputStream(new FileInputStream(captionFile)));
        mediaContent.setLength(captionFile.length());
        YouTube.Captions.Insert captionInsert = youtube.captions().insert("snippet", caption, mediaContent);
        
        // Set the upload type for the request.
        MediaHttpUploader uploader = captionInsert.getMediaHttpUploader();
        // Turning off direct upload makes the client use the resumable protocol and send the file
        // in chunks.
        uploader.setDirectUploadEnabled(false);

        // The insert request returns the inserted caption resource.
        Caption returnedCaption = captionInsert.execute();

        // Print information from the API response.
        log.error("\n================== Uploaded Caption Track ==================\n");
        CaptionSnippet returnedSnippet = returnedCaption.getSnippet();
        log.error("  - ID: " + returnedCaption.getId());
        log.error("  - Name: " +returnedSnippet.getName());
        log.error("  - Language: " +returnedSnippet.getLanguage());
        log.error("  - Status: " +returnedSnippet.getStatus());
        log.error("\n-------------------------------------------------------------\n");
        
        return returnedCaption;
	}

	/**
	 * Called with the bytes sent so far. Speed is bytes per millisecond of uptime with a 0.995
	 * weight on the old value, and remain is the estimated milliseconds left, or -1 on the first
	 * sample.
	 */
	public void updateProgress(long current){
		long now = SystemClock.uptimeMillis();
		long remain = -1;
		if (0 != this.lastTime) {
			float upload = (float) (current - this.lastBytes) / (now - this.lastTime);
			// Example: samples of 500,000 and 1,000,000 bytes taken 1,000 ms apart give 500
			// bytes/ms, taken as is because speed was 0; with totalBytes 2,000,000, remain is
			// 1,000,000 / 500 = 2,000 ms. A next sample at 1,000 bytes/ms moves speed only to
			// 502.5.
			this.speed = (0 != this.speed) ? (this.speed * 0.995f + upload * 0.005f) : upload;
			remain = (long) ((this.totalBytes - current) / this.speed);
		}
		this.lastTime = now;
		this.lastBytes = current;

		notifier.onProgressUpdated(new UploadProgressInfo(this.totalBytes, current, remain, this.speed));
	}

	/**
	 * Wraps uploadCaption in a BaseAsyncTask whose arguments are the video id, language, name and
	 * caption file, in that order; a failure comes back as a Result holding the exception, not as
	 * a throw.
	 */
	private class CaptionUploadTask extends BaseAsyncTask {

		@Override
		protected Result<Object> doInBackground(Object... values) {
			try {
				String videoId = (String) values[0];
				String language = (String) values[1];
				String name = (String) values[2];
				File captionFile = (File) values[3];
				uploadCaption(videoId, language, name, captionFile);

			} catch (Exception e){
				e.printStackTrace();
				return new Result(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			super.onPostExecute(result);
			log.error("UploadCaptionTask-->onPostExecute");
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			log.error("UploadCaptionTask-->onCancelled");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			log.error("UploadCaptionTask-->onPreExecute");
		}
	}

	public String uploadVideo(InputStream targetFileInputStream, long fileSize, Uri fileUri, MovieData item) {
		totalBytes = fileSize;
		
		Intent intent = createSettingsIntent();

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the settings screen
		// across uploads.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		this.notifier.setContentIntent(pendingIntent);

		String uploadVideoId = null;

		try {

	        //Upload!
	        Video vid = new Video();
	        VideoStatus vstatus = new VideoStatus();
	        vstatus.setPrivacyStatus(AppSettings.getStampPositionName(context));
	        vid.setStatus(vstatus);
	        
	        VideoSnippet videoSnippet = new VideoSnippet();
	        
	        // Example: title "Trip" and address "Seoul Gangnam" give "Autoboy Blackbox : Dashcam
	        // App - Trip Seoul Gangnam", which also becomes the description.
	        String videoTitle = String.format("Autoboy Blackbox : Dashcam App");
	        if(!ValueUtils.isEmpty(item.getTitle())){
	        	videoTitle = String.format("%s - %s", videoTitle, item.getTitle());
	        }
	        if(!ValueUtils.isEmpty(item.getAddress())){
	        	videoTitle = String.format("%s %s", videoTitle, item.getAddress());
	        }
	        
        	videoSnippet.setTitle(videoTitle);
	        videoSnippet.setDescription(videoTitle);
	        String category = "2";
	        videoSnippet.setCategoryId(category);
	        
	        List<String> tags = new LinkedList<String>();
	        // An address containing a space is split on single spaces into leading tags; otherwise
	        // it adds none, and the fixed tags follow either way.
	        if(!ValueUtils.isEmpty(item.getAddress()) && item.getAddress().indexOf(" ") > -1){
	        	String[] groups = item.getAddress().split(" ");
	        	tags = new LinkedList<String>(Arrays.asList(groups));
	        }
	        
	        tags.add("autoboy blackbox");
	        tags.add("Android");
	        tags.add("Camera");
	        tags.add("Dashcam");
	        tags.add("Car");
	        tags.add("Recorder");
	        
	        tags.add("yt:cc=on");
	        
	        videoSnippet.setTags(tags);
	        vid.setSnippet(videoSnippet);
	        
	        InputStreamContent mediaContent = new InputStreamContent(mimeType, new BufferedInputStream(targetFileInputStream));
	        mediaContent.setLength(fileSize);
	        
	        // Marks the stream content as retryable so the resumable uploader may resend from it.
	        mediaContent.setRetrySupported(true);
	        YouTube.Videos.Insert insert = youtube.videos().insert("snippet,statistics,status", vid, mediaContent);
	        
	        MediaHttpUploader uploader = insert.getMediaHttpUploader();
	        // Same resumable mode as for captions, which is what produces the progress states
	        // below.
	        uploader.setDirectUploadEnabled(false);
	        
	        
	        uploader.setProgressListener(new MediaHttpUploaderProgressListener() {
	            @Override
	            public void progressChanged(MediaHttpUploader uploader) {
	                // Each uploader state maps to a notifier status code from 1 to 5, and byte
	                // counts go to updateProgress only while media is in progress.
	                switch (uploader.getUploadState()) {
	                	case INITIATION_STARTED:
	                		notifier.onStatusChanged(2);
	                		break;
	                	case INITIATION_COMPLETE:
	                		notifier.onStatusChanged(3);
	                		break;
	                	case MEDIA_IN_PROGRESS:
	                		notifier.onStatusChanged(4);
	                    	VideoUploader.this.updateProgress(uploader.getNumBytesUploaded());
	                        break;
	                    
	                    case MEDIA_COMPLETE:
	                    	notifier.onStatusChanged(5);
	                    	break;
	                    
	                    case NOT_STARTED:
	                    	notifier.onStatusChanged(1);

	                    default:
	                };
	            }
	        });

	        // Blocks until the whole file is sent or an exception ends the upload.
	        Video vidres = insert.execute();
	        log.info("Video upload completed");
	        if (vidres != null && !TextUtils.isEmpty(vidres.getId())) {
		        uploadVideoId = vidres.getId();
		        log.error(String.format("videoId = [%s]", uploadVideoId));
		        
		        // Captions are tried only after a non-empty id, with the setting on and the .srt
		        // file present, and their outcome never changes the returned id.
		        if(AppSettings.isCaptionUploadEnabled(context)){
		        	if (uploadVideoId != null) {
		        		//upload caption...
			        	File captionFile = createCaptionFile(item.getFilename());
			        	if(captionFile != null && captionFile.isFile()) {
			        		new CaptionUploadTask().execute(uploadVideoId, getLanguage(), getCaptionName(), captionFile);
			        	}
		        	}
		        }
	        }

		} catch (Exception e){
			// Any failure in building, sending or caption setup reports status 99 and returns
			// null, which UploadService records as a failed upload.
			notifier.onStatusChanged(99);
			uploadVideoId = null;
        }

		return uploadVideoId;
	}
}
