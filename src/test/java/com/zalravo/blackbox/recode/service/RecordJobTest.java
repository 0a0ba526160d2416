package com.zalravo.blackbox.recode.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.MediaStore;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.photo.SaveMovieTask;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.vo.MovieData;

/**
 * Record: the recorder service records loop segments; a finished segment is renamed, gets a TMOVIE row and a
 * MediaStore entry; the loop keeps the directory under its limit. The camera, GL thread and encoder are played by
 * RecorderHarness (they cannot run under Robolectric); everything after them is the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobTest {

    private final RecorderHarness device = new RecorderHarness();

    @After
    public void tearDown() {
        device.destroy();
    }

    @Test
    public void segmentTimerEndsSegment_savedRenamedWithRowAndMediaStore_nextSegmentStarts() throws Exception {
        device.setting(R.string.key_segment, "0"); // 60 s segments
        RecorderService service = device.startRecording();
        assertTrue(service.isRecording());
        String first = device.writeSegment(400 * 1024);
        assertTrue(first, first.endsWith("_recording.mp4"));

        // The segment has run its 60 s: the next timer tick ends it.
        service.previewController.driveInfo.setStartDriveTime(System.currentTimeMillis() - 61000L);
        assertTrue("timer ends the segment", RecorderHarness.await(() -> !service.isRecording(), 4000));
        device.encoderFinished(first);

        String saved = first.replace("_recording.", ".");
        BlackboxDatabase db = new BlackboxDatabase(device.app);
        assertTrue("TMOVIE row", RecorderHarness.await(() -> db.getMovieByFilename(saved) != null, 5000));
        assertTrue(new File(saved).isFile());
        assertFalse(new File(first).exists());
        MovieData row = db.getMovieByFilename(saved);
        assertEquals(400 * 1024, row.getFilesize());
        assertEquals(1, row.getType());

        ContentValues media = mediaStoreInsert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY).toString(), saved);
        assertNotNull("MediaStore entry for " + saved, media);
        assertEquals("video/mp4", media.getAsString(MediaStore.Video.Media.MIME_TYPE));

        // Loop: the kept segment restarts recording into a new file.
        assertTrue("next segment records", RecorderHarness.await(service::isRecording, 3000));
        assertNotEquals(first, service.getRecorderView().getSaveFilePath());
    }

    @Test
    public void startSoundRaisesTheSystemVolumeOnlyForAMoment() throws Exception {
        device.flag(R.string.key_show_speed, true); // the start and stop sounds
        AudioManager audio = device.app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 1, 0);
        device.startRecording();
        RecorderHarness.idle(1000);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
    }

    @Test
    public void stopCommand_finishesSegmentForVisibleRecorder_elseStopsService() throws Exception {
        RecorderService service = device.create();
        RecorderHarness.Client client = new RecorderHarness.Client(true);
        device.binder.registerCallback(client);
        device.startRecording();
        String path = device.writeSegment(400 * 1024);

        service.onStartCommand(new Intent(device.app, RecorderService.class).setAction("ACTION_STOP_RECORDING"), 0, 1);
        RecorderHarness.idle(10);
        assertFalse(service.isRecording());
        device.encoderFinished(path);
        RecorderHarness.await(() -> client.finished > 0, 3000);
        assertEquals("the Recorder is told to finish once the file is closed", 1, client.finished);
        assertFalse("no new segment after a stop", service.isRecording());

        // No visible Recorder: the command stops the service at once.
        client.visible = false;
        service.onStartCommand(new Intent(device.app, RecorderService.class).setAction("ACTION_STOP_RECORDING"), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void tooSmallOrMissingSegment_getsNoRow() throws Exception {
        String dir = RecordingUtils.getRecordingDirectory(device.app);
        new File(dir).mkdirs();
        String small = dir + "/20240101_000000_recording.mp4";
        sized(small, 1000);
        List<String> events = new ArrayList<>();
        save(small, events);
        assertTrue(events.toString(), events.contains("copied"));
        File copy = new File(RecordingUtils.getTempDirectory(device.app), new File(small).getName());
        assertTrue("small clip kept in the temp folder", copy.isFile());

        save(dir + "/20240101_000100_recording.mp4", events);
        assertTrue(events.toString(), events.contains("error"));
        assertTrue(new BlackboxDatabase(device.app).getMovies().isEmpty());
    }

    @Test
    public void loopCleanupAfterSave_deletesOldestUnsavedClip_keepsSavedOnes() throws Exception {
        device.setting(R.string.key_buffer_size, "0"); // 1 GiB for the recordings
        String dir = RecordingUtils.getRecordingDirectory(device.app);
        new File(dir).mkdirs();
        BlackboxDatabase db = new BlackboxDatabase(device.app);
        long now = System.currentTimeMillis();
        String savedClip = clip(db, dir + "/a.mp4", 1, now - 3000000L);
        String oldest = clip(db, dir + "/b.mp4", 0, now - 2000000L);
        String newer = clip(db, dir + "/c.mp4", 0, now - 1000000L);

        String segment = dir + "/20240101_000000_recording.mp4";
        sized(segment, 400 * 1024);
        save(segment, new ArrayList<>());

        assertTrue("saved clip stays", new File(savedClip).exists());
        assertFalse("oldest unsaved clip goes", new File(oldest).exists());
        assertNull(db.getMovieByFilename(oldest));
        assertTrue("enough freed: newer clip stays", new File(newer).exists());
        assertTrue(new File(dir + "/20240101_000000.mp4").exists());
    }

    @Test
    public void savedSegmentsMediaStoreDatesAddedAndModifiedAreInSeconds() throws Exception {
        String dir = RecordingUtils.getRecordingDirectory(device.app);
        new File(dir).mkdirs();
        String segment = dir + "/20240101_000000_recording.mp4";
        sized(segment, 400 * 1024);
        save(segment, new ArrayList<>());

        String saved = dir + "/20240101_000000.mp4";
        long end = new BlackboxDatabase(device.app).getMovieByFilename(saved).getEndtime();
        ContentValues media = mediaStoreInsert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY).toString(), saved);
        assertEquals(end / 1000, (long) media.getAsLong(MediaStore.Video.Media.DATE_ADDED));
        assertEquals(end / 1000, (long) media.getAsLong(MediaStore.Video.Media.DATE_MODIFIED));
        assertEquals(end, (long) media.getAsLong(MediaStore.Video.Media.DATE_TAKEN));
    }

    private String clip(BlackboxDatabase db, String path, int isSave, long modified) throws Exception {
        sized(path, 400L * 1024 * 1024);
        new File(path).setLastModified(modified);
        MovieData movie = new MovieData(0L, path, modified, modified + 60000L, 400L * 1024 * 1024, 1, 0, 60L, "1280x720");
        movie.setIsSave(isSave);
        db.insertMovie(movie);
        return path;
    }

    private static void sized(String path, long size) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.setLength(size);
        }
    }

    private void save(String path, List<String> events) throws Exception {
        MovieData movie = new MovieData(0L, null, System.currentTimeMillis() - 60000L, 0L, 0, 0L, 0, 0L, "1280x720", null);
        movie.setType(1);
        int before = events.size();
        new SaveMovieTask(device.app, new BlackboxDatabase(device.app), path, movie, new SaveMovieTask.SaveListener() {
            @Override public void onStart() { }
            @Override public void onCopied(String videofile) { events.add("copied"); }
            @Override public void onFinish() { events.add("finish"); }
            @Override public void onSaved(MovieData movie) { events.add("saved"); }
            @Override public void onError(String message) { events.add("error"); }
        }).startTask();
        assertTrue(RecorderHarness.await(() -> events.size() > before + 1, 5000));
    }

    private ContentValues mediaStoreInsert(String collection, String path) {
        ShadowContentResolver resolver = shadowOf(device.app.getContentResolver());
        for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
            ContentValues values = insert.getContentValues();
            if (insert.getUri().toString().equals(collection) && path.equals(values.getAsString(MediaStore.Video.Media.DATA))) {
                return values;
            }
        }
        return null;
    }
}
