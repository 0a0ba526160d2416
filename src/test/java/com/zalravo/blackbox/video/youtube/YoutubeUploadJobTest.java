package com.zalravo.blackbox.video.youtube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.api.services.youtube.model.Caption;
import com.google.api.services.youtube.model.Video;
import com.zalravo.blackbox.ProcessState;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.video.YoutubeSettingActivity;
import com.zalravo.blackbox.vo.MovieData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import shared.youtube.api.core.YouTubeClient;
import youtube.server.LocalYouTubeServer;

/**
 * Upload: a finished clip and its .srt go through UploadService and VideoUploader to the
 * YouTube stand-in server, with the upload notification on the way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoogleSignInShadows.ShadowGoogleAuthUtil.class, YoutubeUploadJobTest.RecordingNotifications.class})
public class YoutubeUploadJobTest {

    private static final String ACCOUNT = "driver@gmail.example";
    private static final String TOKEN = "token-driver";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalYouTubeServer server;
    private BlackboxDatabase database;

    /** Keeps every notification posted, so the progress one can be seen after the upload ends. */
    @Implements(NotificationManager.class)
    public static class RecordingNotifications extends ShadowNotificationManager {
        static final List<Notification> POSTED = Collections.synchronizedList(new ArrayList<Notification>());

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            if (id == 100013) {
                POSTED.add(notification);
            }
            super.notify(tag, id, notification);
        }
    }

    @Before
    public void setUp() throws Exception {
        RecordingNotifications.POSTED.clear();
        ProcessState.reset();
        server = new LocalYouTubeServer().start();
        System.setProperty(YouTubeClient.ROOT_URL_PROPERTY, server.getRootUrl());
        server.addChannel(TOKEN, "UCdriver", "Driver", true);
        database = new BlackboxDatabase(app);
    }

    @After
    public void tearDown() {
        System.clearProperty(YouTubeClient.ROOT_URL_PROPERTY);
        server.stop();
    }

    /** The user signed in on the settings tab: Google account, token, linked channel, backup on. */
    private void signIn() {
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        GoogleSignInShadows.setToken(ACCOUNT, TOKEN);
        PreferenceStore.setAccountName(app, ACCOUNT);
        PreferenceStore.setYoutubeChannelLinked(app, true);
        AppSettings.getSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.prefs_backup_key), true)
                .putBoolean(app.getString(R.string.prefs_upload_key), true)
                .putString(app.getString(R.string.prefs_privacy_levels), "0")
                .commit();
    }

    /** A 90 s clip as the recorder leaves it: the file, its subtitle and its TMOVIE row. */
    private MovieData recordClip(String name, int size) throws Exception {
        File dir = app.getExternalFilesDir(null);
        File clip = new File(dir, name + ".mp4");
        byte[] bytes = new byte[size];
        new Random(7).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(bytes);
        }
        Files.write(new File(dir, name + ".srt").toPath(),
                "1\n00:00:00,000 --> 00:00:01,000\n52 km/h Main St\n".getBytes(StandardCharsets.UTF_8));
        MovieData movie = new MovieData();
        movie.setFilename(clip.getAbsolutePath());
        movie.setStarttime(1_700_000_000_000L);
        movie.setEndtime(1_700_000_090_000L);
        movie.setFilesize(size);
        movie.setAddress("Main St Springfield");
        movie.setIdx(database.insertMovie(movie));
        return movie;
    }

    /** Plays the system's part for the intent the app sent to start UploadService. */
    private ServiceController<UploadService> startUploadService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("UploadService was not started", intent);
        assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private MovieData row(long idx) {
        for (MovieData m : database.getMovies()) {
            if (m.getIdx() == idx) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void clipWithSubtitle_isUploadedWithCaption_andNotified() throws Exception {
        signIn();
        // Over one 10 MB chunk, so the resumable upload reports progress between its two chunks.
        MovieData clip = recordClip("20240501_101500", 10 * 1024 * 1024 + 300_000);

        RecordingUtils.startUpload(app);
        ServiceController<UploadService> service = startUploadService();

        waitFor("the uploaded clip", () -> {
            MovieData m = row(clip.getIdx());
            return m != null && m.getYoutubeUploadTime() > 0;
        });
        waitFor("the caption", () -> server.getCaptions().size() == 1);
        waitFor("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());

        String videoId = row(clip.getIdx()).getYoutubeVideoId();
        Video video = server.getVideo(videoId);
        assertNotNull(video);
        assertEquals("UCdriver", video.getSnippet().getChannelId());
        assertEquals("public", video.getStatus().getPrivacyStatus());
        assertTrue(video.getSnippet().getTitle().startsWith("Autoboy Blackbox : Dashcam App"));
        assertTrue(video.getSnippet().getTitle().contains("Main St Springfield"));
        assertArrayEquals(Files.readAllBytes(new File(clip.getFilename()).toPath()), server.getMedia(videoId));

        Caption caption = server.getCaptions().get(0);
        assertEquals(videoId, caption.getSnippet().getVideoId());
        assertEquals("1\n00:00:00,000 --> 00:00:01,000\n52 km/h Main St\n",
                new String(server.getCaptionFile(caption.getId()), StandardCharsets.UTF_8));

        // A progress bar was shown while the bytes went up, then the completed notice, which
        // opens the YouTube screen.
        boolean progressShown = false;
        for (Notification n : RecordingNotifications.POSTED) {
            progressShown |= n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0
                    && n.extras.getInt(Notification.EXTRA_PROGRESS) > 0;
        }
        assertTrue("no upload progress notification", progressShown);
        Notification last = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100013);
        assertEquals(app.getString(R.string.upload_completed),
                String.valueOf(last.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(last.contentIntent).getSavedIntent();
        assertEquals(YoutubeSettingActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void deleteAfterUpload_removesClipAndRow() throws Exception {
        signIn();
        AppSettings.getSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.prefs_description_key), true).commit();
        MovieData clip = recordClip("20240501_103000", 2048);

        RecordingUtils.startUpload(app);
        ServiceController<UploadService> service = startUploadService();

        waitFor("the clip row to go", () -> row(clip.getIdx()) == null);
        waitFor("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, server.getVideos().size());
        assertEquals(2048, server.getMedia(server.getVideos().get(0).getId()).length);
        assertFalse(new File(clip.getFilename()).exists());
    }

    @Test
    public void withoutAccount_nothingIsUploaded() throws Exception {
        MovieData clip = recordClip("20240501_104500", 2048);

        // The background start does not even start the service.
        RecordingUtils.startUpload(app);
        assertNull(shadowOf(app).getNextStartedService());

        // A clip queued from the video list before the account was removed is refused and
        // counted as a failure, once more on the retry, then the service stops.
        clip.setForceUpload(true);
        Intent intent = new Intent(app, UploadService.class).putExtra("ADD_MOVIE_DATA", clip);
        ServiceController<UploadService> service =
                Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
        waitFor("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());

        assertEquals("f", row(clip.getIdx()).getYoutubeVideoId());
        assertEquals(2, row(clip.getIdx()).getYoutubeUploadFailCount());
        assertTrue(server.getVideos().isEmpty());
    }

    @Test
    public void networkOff_nothingStarts() throws Exception {
        signIn();
        recordClip("20240501_110000", 2048);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        RecordingUtils.startUpload(app);
        assertNull(shadowOf(app).getNextStartedService());

        // The YouTube screen says so and closes.
        YoutubeSettingActivity activity = Robolectric.buildActivity(YoutubeSettingActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.does_not_connection), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(server.getVideos().isEmpty());
    }
}
