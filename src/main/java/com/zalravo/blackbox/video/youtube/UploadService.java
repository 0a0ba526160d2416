/*
 * Runs queued dashcam video uploads to YouTube as a foreground service. Each start command may
 * reset the YouTube client on an account change and enqueue one movie, then makes sure a single
 * worker thread exists. The worker takes items from a bounded queue and uploads each through
 * VideoUploader when the upload conditions allow. It then records the outcome in the database or
 * deletes the recording. When the queue runs dry it refills from the database's upload candidates
 * and stops the service once nothing is left, while onDestroy ends the worker through the shared
 * running flag and an interrupt.
 */
package com.zalravo.blackbox.video.youtube;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.util2.FileUtils2;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.vo.MovieData;

import shared.youtube.api.core.YouTubeClient;
import shared.youtube.api.core.YouTubeScopes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class UploadService extends Service {
	
	//utils...
	private final Logger log = new Logger(UploadService.class);
	
    /**
     * Created in onStartCommand before the worker starts; the worker and the status methods rely
     * on it being set.
     */
    private BlackboxDatabase database;
	/**
	 * Built on first use and rebuilt only after a start command carrying CHANGE_ACCOUNT.
	 */
	private YouTube youtube;
	
	private BlockingQueue<MovieData> queue;
	private ArrayList<Thread> threads;

	/**
	 * Loop condition of the worker, cleared by loadPendingData when the database has nothing left
	 * and by stopUploadThreads.
	 */
	private boolean running = true;
	
	private void initYoutube(){
		if(youtube == null){
			// 계정 이름을 얻어온다.
			String accountName = PreferenceStore.getAccountName(getApplicationContext());
			// The credential requests the YouTube scopes for the account saved in preferences and
			// backs off exponentially between retries.
			GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(YouTubeScopes.SCOPES));
			credential.setSelectedAccountName(accountName);
			credential.setBackOff(new ExponentialBackOff());
			youtube = YouTubeClient.build(credential);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		log.error("UploadService-onCreate");
		
		AppUtils.startForegroundNotification(this, "AUTOBOY_UPLOAD_NOTIFICATIONS", 100013);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopUploadThreads();
		
		stopForeground(true);

		log.error("UploadService-onDestroy");
	}
	
	/**
	 * Creates the worker only while the list is null, so repeated start commands never add a
	 * second thread.
	 */
	private void startUploadThread(){
		if(threads == null) {
			threads = new ArrayList<Thread>(1);
			int i =0;
			threads.add(0, new Thread(new UploadRunner(UploadService.class.getName() +"_" +(i+1))));
			threads.get(i).start();
		}
	}

	/**
	 * Returns true only when delete-after-upload is on and the movie row was actually removed;
	 * then its location rows, video file and related files go too and listeners are told the list
	 * changed. On false the row stays so markUploaded can record the video id.
	 */
	private boolean finishUpload(MovieData item) throws IOException, IllegalAccessException, InvocationTargetException {
		if (AppSettings.isDeleteAfterUploadEnabled(getApplicationContext()) && database.deleteByColumn("TMOVIE", "IDX", item.getIdx()) > 0) {
			database.deleteByColumn("TLOCATION", "STARTTIME", item.getStarttime());

			File movieFile = new File(item.getFilename());
			FileUtils2.deleteFile(getApplicationContext(), movieFile);
			RecordingUtils.notifyVideoRemoved(getApplicationContext(), movieFile);
			FileUtils2.deleteRelatedFiles(getApplicationContext(), item.getFilename());
			RecordingUtils.sendBroadcastAction(getApplicationContext(), "ACTION_VIDEO_ITEM_CHANGED");

			return true;
		}

		return false;
	}

	private void initQueue(){
		if(queue == null) {
			queue = new ArrayBlockingQueue<MovieData>(512);
		}
	}

	/**
	 * 업로드 되어야 할 데이타를 읽어 들인 후 작업대기 큐에 추가한다..
	 */
	private void loadPendingData(){
		// The candidate query is keyed by the date-time pattern and capped at 512, the queue's
		// capacity.
		String tableName = RecordingUtils.getDateTimePattern(getApplicationContext());
		List<MovieData> list = database.getYoutubeUploadCandidates(tableName, 2, 512);
		log.error("loadData-->" +list);
		if(list == null || list.size() == 0){
			// An empty result clears the loop flag, and the runner then stops the service because
			// the queue is still empty.
			running = false; //이 시점에서 업로드 러너스를 종료한다...
		} else {
			queue.addAll(list);
		}
		
	}
	
	/**
	 * Synchronized on the service so database status writes never overlap.
	 */
	synchronized private void saveMovie(MovieData item){
		if(item == null) return;

		database.updateYoutubeStatus(item);
	}
	
	private void markUploadFailed(MovieData item){
		if(item == null) return;
		
		// A failed attempt stores the literal "f" instead of a video id, a zero upload time and
		// one more failure.
		item.setYoutubeVideoId("f");
		item.setYoutubeUploadTime(0);
		item.setYoutubeUploadFailCount(item.getYoutubeUploadFailCount() + 1);
		saveMovie(item);
	}

	private void markUploaded(MovieData item, String videoId){
		if(item == null) return;

		item.setYoutubeVideoId(videoId);
		item.setYoutubeUploadTime(Calendar.getInstance().getTimeInMillis());

		if(item.isForceUpload()){
			RecordingUtils.sendBroadcastWithParcel(getApplicationContext(), "UPDATE_UPLOADED_DATA", "EXT_MOVIEDATA", item);
		}

		saveMovie(item);
	}
	
	/**
	 * Duplicates are found with queue.contains, that is by MovieData equality; put blocks the
	 * caller while all 512 slots are full.
	 */
	public void enqueue(MovieData item){
		try {
			if(!queue.contains(item)) {
				queue.put(item);
				log.error("queue.put-->" +item.getFilename());
			} else {
				log.error("data is exist in queue-->" +item.getFilename());
			}
		} catch (InterruptedException e) {
			log.error("InterruptedException-->" +e.getMessage());
		}
	}
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log.error("UploadService-onStartCommand");
		
		// onStartCommand can run many times, so the database and queue are made once and kept.
		if(database == null){
			database = new BlackboxDatabase(getApplicationContext());
		}
		
		initQueue();
		
		if(intent != null) {
			//계정이 변경되는 경우에는 새로 기존의 Youtube 를 초기화 하여야 한다.
			boolean isChangeAccountId = intent.getBooleanExtra("CHANGE_ACCOUNT", false);
			if(isChangeAccountId){
				youtube = null;
				initYoutube();
			}
			
			MovieData item = intent.getParcelableExtra("ADD_MOVIE_DATA");
			if(item != null) {
				log.error("UploadService-onStartCommand-->" +item.getFilename());
				boolean isUploadSolved = RecordingUtils.isShortMovie(item, 10);
				if(!isUploadSolved) enqueue(item);
			}
		}
		
		startUploadThread();
		
		// START_STICKY lets the system restart the service with a null intent, which skips
		// straight to starting the worker.
		return START_STICKY;
	}
	
	
	private class UploadRunner implements Runnable {
		
		public UploadRunner(String name){
			
		}
		
		@Override
		public void run() {
			// Each pass either handles one queued item or refills the queue; the loop exits when
			// running is cleared or a refill finds nothing.
			while(running) {
				log.error("runner running...");
				if(!queue.isEmpty()) {
					String videoId = null;
					MovieData item = null;
					try {
						// take blocks until an item arrives; an interrupt from stopUploadThreads
						// throws here and is caught below, where markUploadFailed ignores the
						// still-null item before the cleared flag ends the loop.
						item = queue.take();
						if(item == null) continue;
						if(database.isYoutubeUploaded(item)){
							continue;
						}
							
						// 강제 업로드는 허용된 경우, 그 외에는 업로드 가능한 경우에만 업로드한다.
						boolean isWifiUpload = ((item.isForceUpload() && RecordingUtils.isConnectedWithAccount2(getApplicationContext())) || RecordingUtils.canUploadVideo(getApplicationContext()));

						if (isWifiUpload) {
							log.error("start uploading..." +item.getFilename());
							
							initYoutube();
							
							Uri uri = Uri.parse("file://"+item.getFilename());
							// The descriptor's size becomes the upload length and the basis of
							// progress estimates.
							long fileSize = getContentResolver().openFileDescriptor(uri, "r").getStatSize();
							InputStream inputStream = getContentResolver().openInputStream(uri);
							VideoUploader videoUploader = new VideoUploader(getApplicationContext(), youtube);
							videoId = videoUploader.uploadVideo(inputStream, fileSize, uri, item);
							
							log.debug("videoId..." +videoId);
							inputStream.close();
						}
						
						if(ValueUtils.isEmpty(videoId)){
							markUploadFailed(item);
						} else {
							//성공한 경우 유투브 아이디를 갱신하도록 한다..
							boolean isUpdated = finishUpload(item);
							// When finishUpload deleted the row there is nothing left to mark;
							// otherwise the id and upload time are saved.
							if (!isUpdated) markUploaded(item, videoId);
						}
					} catch(Exception e){
						e.printStackTrace();
						markUploadFailed(item);
					}
				} else {
					// Refills from the database; if the queue is still empty, the service stops
					// itself and the thread exits.
					loadPendingData();
					if(queue.isEmpty()){
						log.error("queue.isEmpty-->stopSelf");
						AppUtils.stopServiceSafely(UploadService.this);
						break;
					} else {
						log.error("queue not empty-->continue");
						continue;
					}
				}
				
			}
		}
	}
	
	/**
	 * Clears the flag before interrupting, so an interrupted worker leaves the loop instead of
	 * taking another item.
	 */
	public void stopUploadThreads() {
		
		if(threads != null) {
			running = false;
			
			for (final Thread thread : this.threads) {
				// This tests the calling thread, not the worker: interrupts are sent only while
				// the caller itself is not interrupted.
				if (Thread.currentThread() != null && !Thread.currentThread().isInterrupted()) {
					thread.interrupt();
				}
			}
		}
	}
}
