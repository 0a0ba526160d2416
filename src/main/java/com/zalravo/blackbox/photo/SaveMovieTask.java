/*
 * Finalises a finished recording at savePath. If the file reaches the 300 KiB minimum, it renames
 * the "_recording." file to its final name. It then registers the file in MediaStore together with
 * the GPS fix stored for the movie's start time, and inserts the MovieData row. A file that is too
 * small is copied into a temp directory and reported as copied. A file whose size is zero or less,
 * a file that fails the existence check, or any exception produces an error message. Outcomes
 * travel as an android.os.Message whose what code picks the SaveListener callback (999 copied,
 * 1000 saved, 1001 error), and onStart and onFinish bracket the run.
 */
package com.zalravo.blackbox.photo;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.service.WakeLockManager;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.MovieFileCleaner;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.util2.FileUtils;
import com.zalravo.blackbox.util2.FileUtils2;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;

import java.io.File;
import java.text.DecimalFormat;

public class SaveMovieTask extends BaseAsyncTask {

    private final Logger logger = new Logger(SaveMovieTask.class);
    private Context context;
    private BlackboxDatabase database;
    private String savePath;
    private MovieData movie;
    private SaveListener listener;
    private DecimalFormat coordFormat = new DecimalFormat("#.######");
    /**
     * The minimum size counted as a real video, 300 * 1024 = 307200 bytes.
     */
    private long minVideoSize = 300 * 1024;

    public SaveMovieTask(Context context, BlackboxDatabase database, String savePath, MovieData movie, SaveListener listener) {
        this.context = context;
        this.database = database;
        this.savePath = savePath;
        this.movie = movie;
        this.listener = listener;
    }

    /**
     * Stores fileSize divided by recordingTime through PreferenceStore, e.g. 6000000 bytes over 60
     * gives 100000. It is skipped when recordingTime is zero or negative to avoid dividing by
     * zero, and the value read back with a 1 MiB default is only logged.
     */
    private void recordBytesPerSecond(long fileSize, long recordingTime) {
        if (recordingTime > 0) {
            long fileSizePerMin = fileSize / recordingTime;
            PreferenceStore.updateOneMinuteFileAmount(context, fileSizePerMin);
            long amount = PreferenceStore.getOneMinuteFileAmount(context, 1024 * 1024);
            logger.error("getOneSecondFileAmount--->" + amount);
        }
    }

    @Override
    protected Result<Object> doInBackground(Object... arg0) {
        try {
            WakeLockManager.acquireIfEnabled(this.context, SaveMovieTask.class.getName());
            logger.debug("savePath:" + savePath);
            // The Message carries only an outcome code in what and its payload in obj; it is never
            // sent through a Handler here.
            Message msg = new Message();
            long fileSize = FileUtils2.getFileSize(savePath);
            // A size of zero or less skips every other step and goes straight to the 1001 error.
            if (fileSize > 0) {
                recordBytesPerSecond(fileSize, movie.getRecordingTime());
                logger.debug("fileSize:" + fileSize);
                logger.debug("videoFileMinSize:" + minVideoSize);

                if (fileSize >= minVideoSize) {
                    File file = new File(savePath);
                    if (file.exists() && file.isFile() && file.length() > 0) {
                        // Every "_recording." in the path becomes ".", e.g.
                        // "/x/clip_recording.mp4" becomes "/x/clip.mp4"; a path without that
                        // marker stays unchanged.
                        final String video = savePath.replace("_recording.", ".");
                        // Before Android Q the file is renamed before the MediaStore insert, and
                        // on Q or later after it, so it is renamed exactly once in either case and
                        // the insert is given both paths.
                        if (!AppUtils.isAndroidQOrLater()) {
                            RecordingUtils.renameFile(savePath, video);
                        }
                        movie.setFilename(video);
                        movie.setEndtime(System.currentTimeMillis());
                        movie.setFilesize(fileSize);
                        // The GPS fix is looked up by the movie's start time, the same key the
                        // subtitle task uses for its GPS list.
                        GpsData gps = database.getGpsData(movie.getStarttime());
                        Uri uri = RecordingUtils.insertVideoToMediaStore(context, savePath, video, movie, gps, context.getString(R.string.app_name));
                        if (AppUtils.isAndroidQOrLater()) {
                            RecordingUtils.renameFile(savePath, video);
                        }
                        movie.setUri(uri);
                        if (uri != null) {
                            movie.set_path(uri.getPath());
                            // The MediaStore row id is parsed from the Uri's last path segment,
                            // with 0 as the fallback.
                            long id = ValueUtils.parseLong(uri.getLastPathSegment(), 0);
                            movie.set_id(id);
                        }

                        // The database index is set on the movie only when the insert returns a
                        // positive id.
                        long id = database.insertMovie(movie);
                        if (id > 0) {
                            movie.setIdx(id);
                        }

                        msg.what = 1000;
                        msg.obj = movie;
                    } else {
                        msg.what = 1001;
                        msg.obj = AppUtils.getLocalizedString(context, R.string.message_movie_error);
                    }
                } else {
                    // The undersized file is copied under the same file name into the temp
                    // directory, which is created first if missing. The message then shows the
                    // minimum size, the actual size and the copy's path.
                    String rootpath = RecordingUtils.getTempDirectory(context);
                    String filename = FileUtils2.getFileName(savePath);
                    String videofile = rootpath + File.separator + filename;
                    File rootpathFile = new File(rootpath);
                    if (!rootpathFile.exists()) {
                        rootpathFile.mkdirs();
                    }
                    FileUtils.copyFileByPath(savePath, videofile, true);

                    msg.obj = String.format(AppUtils.getLocalizedString(context, R.string.message_movie_min), FileUtils2.formatFileSize(minVideoSize), FileUtils2.formatFileSize(fileSize), videofile);
                    msg.what = 999;
                }
            } else {
                msg.what = 1001;
                msg.obj = AppUtils.getLocalizedString(context, R.string.message_movie_error);
            }
            // Runs after every outcome that did not throw, including the too-small and error
            // branches.
            MovieFileCleaner fileCleaner = new MovieFileCleaner(context);
            fileCleaner.enforceMaxFileAmount();
            return new Result<>(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 1001;
            msg.obj = AppUtils.getLocalizedString(context, R.string.message_movie_error);
            return new Result<>(msg);
        } finally {
            WakeLockManager.releaseIfEnabled(this.context, SaveMovieTask.class.getName());
        }
    }

    @Override
    protected void onPostExecute(Result<Object> objectResult) {
        super.onPostExecute(objectResult);
        // onFinish always comes before the outcome callback.
        listener.onFinish();
        if (objectResult != null && objectResult.getValue() != null) {
            Message msg = (Message) objectResult.getValue();
            switch (msg.what) {
                case 999:
                    listener.onCopied((String) msg.obj);
                    break;
                case 1000:
                    listener.onSaved((MovieData) msg.obj);
                    break;
                case 1001:
                    listener.onError((String) msg.obj);
                    break;
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        listener.onFinish();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    public interface SaveListener {
        public void onStart();

        public void onCopied(String videofile);

        public void onFinish();

        public void onSaved(MovieData movie);

        public void onError(String message);
    }
}
