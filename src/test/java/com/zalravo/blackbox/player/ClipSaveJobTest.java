package com.zalravo.blackbox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zalravo.blackbox.AppIdle;
import com.zalravo.blackbox.ProcessState;
import com.zalravo.blackbox.FakeMediaStore;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.player.screenrecorder.RecordingListener;
import com.zalravo.blackbox.player.screenrecorder.ScreenRecordingService;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.media.VideoSize;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Saving a clip by screen-recording the player. MediaProjection and MediaCodec cannot run under Robolectric, so
 * these tests cover what is around them: the consent request from the record button, the service started after
 * consent, and what the finished recording leaves (new MP4 kept, MediaStore row, TMOVIE row of type 9).
 */
@RunWith(RobolectricTestRunner.class)
public class ClipSaveJobTest {

    private static final long T1 = 1_700_000_000_000L;

    private Application app;
    private MovieData source;
    private JJangPlayer player;

    @Before
    public void setUp() throws Exception {
        ProcessState.reset();
        FakeMediaStore.install();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Blackbox");
        dir.mkdirs();
        File f = new File(dir, "drive.mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[64]);
        }
        source = new MovieData(0, f.getPath(), T1, T1 + 60_000, 64, 1, 0, 60, "1280x720");
        source.setIdx(new BlackboxDatabase(app).insertMovie(source));
        Intent intent = new Intent(app, JJangPlayer.class);
        intent.putExtra("startTime", T1);
        player = Robolectric.buildActivity(JJangPlayer.class, intent).setup().get();
        AppIdle.waitFor(() -> player.findViewById(R.id.movie_gallery) != null
                && ((android.widget.Gallery) player.findViewById(R.id.movie_gallery)).getSelectedItemPosition() == 0);
    }

    private static void press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordButtonAsksForConsentAndStartsTheServiceOnlyAfterIt() throws Exception {
        player.findViewById(R.id.context_recording_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ShadowActivity.IntentForResult consent = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(8080, consent.requestCode);
        assertNull("no service before consent", shadowOf(app).getNextStartedService());

        // Refused: no service, the overlays come back.
        shadowOf(player).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_overlay_top).getVisibility());

        // Granted: the media-projection service starts at once.
        player.findViewById(R.id.context_recording_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        consent = shadowOf(player).getNextStartedActivityForResult();
        shadowOf(player).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordingService.class.getName(), service.getComponent().getClassName());
        // The service can go to the foreground on its channel.
        Robolectric.buildService(ScreenRecordingService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void finishedRecordingIsKeptAsANewClipOfType9() throws Exception {
        // What the recorder does once the projection is ready: the player marks the start, the options name the
        // file, the encoder writes it and reports the end from its own thread.
        player.onRecordingStarted();
        RecordingListener options = player.createOptions();
        File out = options.createOutputFile();
        assertTrue(out.getName().startsWith("drive"));
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            o.write(new byte[128]);
        }
        // The name is taken now: the next recording gets the next free one.
        assertEquals("drive_1.mp4", options.createOutputFile().getName());
        options.onVideoSize(new VideoSize(1280, 720));
        Thread encoder = new Thread(() -> options.onRecordingFinished(out.getPath(), "video/mp4", 4_000));
        encoder.start();
        encoder.join();

        BlackboxDatabase db = new BlackboxDatabase(app);
        AppIdle.waitFor(() -> db.queryMovies("asc", "TYPE = 9").size() == 1);
        MovieData saved = db.queryMovies("asc", "TYPE = 9").get(0);
        assertEquals(out.getPath(), saved.getFilename());
        assertEquals(128, saved.getFilesize());
        assertEquals("1280x720", saved.getVideoSize());
        assertEquals(saved.getStarttime() + 4_000, saved.getEndtime());
        assertTrue(out.exists());
        assertTrue(FakeMediaStore.paths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).contains(out.getPath()));
        assertTrue(saved.get_id() > 0);
        // The lists hear of the new clip; the player does not list it (type 9 is left out).
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ACTION_VIDEOFILE_ADDED".equals(i.getAction())));
        assertEquals(1, db.queryMovies("asc", "type < 9").size());
    }

    /** The clip's recording time is stored in seconds, as for recorder clips (TMOVIE rows, list durations). */
    @Test
    public void savedClipRecordingTimeIsItsLengthInSeconds() throws Exception {
        player.onRecordingStarted();
        RecordingListener options = player.createOptions();
        File out = options.createOutputFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            o.write(new byte[128]);
        }
        Thread encoder = new Thread(() -> options.onRecordingFinished(out.getPath(), "video/mp4", 4_000));
        encoder.start();
        encoder.join();

        BlackboxDatabase db = new BlackboxDatabase(app);
        AppIdle.waitFor(() -> db.queryMovies("asc", "TYPE = 9").size() == 1);
        assertEquals(4, db.queryMovies("asc", "TYPE = 9").get(0).getRecordingTime());
    }
}
