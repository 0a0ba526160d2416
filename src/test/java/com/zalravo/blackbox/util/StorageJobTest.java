package com.zalravo.blackbox.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.zalravo.blackbox.ProcessState;
import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.photo.MemoryCheckTask;
import com.zalravo.blackbox.photo.StorageModeTask;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MemoryVo;
import com.zalravo.blackbox.vo.MovieData;

/**
 * Storage: the memory check and loop cleanup that the recorder runs (oldest unsaved clips go first, saved clips
 * stay), the storage levels, and the choice of an SD card as the recording root.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageJobTest {

    private static final long MB = 1024L * 1024L;
    private static final int BLOCKS_PER_GIB = (int) (1024L * MB / ShadowStatFs.BLOCK_SIZE);

    private GlobalApplication app;
    private BlackboxDatabase db;
    private File root;
    private File videoDir;
    private long modified = 1_000_000_000L;

    @Before
    public void setUp() throws Exception {
        app = (GlobalApplication) RuntimeEnvironment.getApplication();
        ProcessState.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = new File(app.getExternalFilesDir(null), "store");
        assertTrue(root.mkdirs());
        app.applyRootPath(root.getPath(), true);
        videoDir = new File(RecordingUtils.getRecordingDirectory(app));
        assertTrue(videoDir.mkdirs());
        db = new BlackboxDatabase(app);
    }

    private void freeSpace(double gib) {
        ShadowStatFs.registerStats(StorageConfig.getBaseDir(), 64 * BLOCKS_PER_GIB, (int) (gib * BLOCKS_PER_GIB),
                (int) (gib * BLOCKS_PER_GIB));
    }

    /** A clip file (sparse, so large sizes cost no disk), older than every clip made after it; saved = -1: no row. */
    private File clip(String name, long bytes, int saved) throws IOException {
        File f = new File(videoDir, name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(bytes);
        }
        modified += 60_000L;
        assertTrue(f.setLastModified(modified));
        if (saved >= 0) {
            MovieData movie = new MovieData();
            movie.setFilename(f.getPath());
            movie.setStarttime(modified);
            movie.setEndtime(modified + 60_000L);
            movie.setFilesize(bytes);
            movie.setIsSave(saved);
            assertTrue(db.insertMovie(movie) > 0);
            GpsData gps = new GpsData(37.5, 127.0, 0, modified + 1000L, 10f, 5f, 0f);
            gps.setStarttime(modified);
            assertTrue(db.insertGpsData(gps) > 0);
        }
        return f;
    }

    private static void await(AsyncTask<?, ?, ?> task) throws InterruptedException {
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    private boolean hasRows(File clip) {
        MovieData movie = db.getMovieByFilename(clip.getPath());
        return movie != null && !db.getGpsDataList(movie.getStarttime()).isEmpty();
    }

    /**
     * The recorder's periodic memory check (RecorderServiceBase.startMemoryChecker) below 1.7 GiB free: the oldest
     * unsaved clip goes with its subtitle and its TMOVIE/TLOCATION rows; the saved clip, the clip being recorded and
     * newer clips stay; the listener gets the sizes in GiB.
     */
    @Test
    public void memoryCheckAtLowStorageDeletesOldestUnsavedClip() throws Exception {
        freeSpace(1.0);
        File recording = clip("0_recording.mp4", 1000, -1);
        File saved = clip("1.mp4", 1000, 1);
        File oldest = clip("2.mp4", 1000, 0);
        File srt = new File(videoDir, "2.srt");
        assertTrue(srt.createNewFile());
        File newer = clip("3.mp4", 1000, 0);
        final List<MemoryVo> results = new ArrayList<>();

        MemoryCheckTask task = new MemoryCheckTask(app, new MemoryCheckTask.MemoryListener() {
            @Override
            public void onResult(MemoryVo memoryVo, boolean skipped) {
                results.add(memoryVo);
            }

            @Override
            public void onFailure() {
            }
        }, false, false);
        task.startTask();
        await(task);

        assertFalse(oldest.exists());
        assertFalse(srt.exists());
        assertNull(db.getMovieByFilename(oldest.getPath()));
        assertTrue(recording.exists());
        assertTrue(saved.exists() && hasRows(saved));
        assertTrue(newer.exists() && hasRows(newer));
        assertEquals(1, results.size());
        assertFalse(results.get(0).isExistError());
        assertEquals(1.0, results.get(0).getAvailableMemory(), 0.001);
        assertEquals(64.0, results.get(0).getTotalMemory(), 0.001);
    }

    /**
     * The loop limit (buffer size, 1 GiB at index 0) that SaveMovieTask enforces after each clip: the oldest files
     * past the limit go, registered or not, but a saved clip is skipped.
     */
    @Test
    public void loopLimitDeletesOldestFilesUntilUnderLimit() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_buffer_size), "0").commit();
        File saved = clip("1.mp4", 400 * MB, 1);
        File unsaved = clip("2.mp4", 400 * MB, 0);
        File unregistered = clip("3.mp4", 400 * MB, -1);
        File newest = clip("4.mp4", 400 * MB, 0);

        new MovieFileCleaner(app).enforceMaxFileAmount();

        assertTrue(saved.exists() && hasRows(saved));
        assertFalse(unsaved.exists());
        assertNull(db.getMovieByFilename(unsaved.getPath()));
        assertFalse(unregistered.exists());
        assertTrue(newest.exists() && hasRows(newest));

        // Under the limit nothing more goes.
        new MovieFileCleaner(app).enforceMaxFileAmount();
        assertTrue(saved.exists() && newest.exists());
    }

    /**
     * At storage level 2 the recorder view's StorageModeTask frees one segment (segment seconds times the bytes per
     * second learned from saved clips, plus 5%) from the unsaved clips, oldest first, then the unregistered files,
     * and reports that memory stays low.
     */
    @Test
    public void lowStorageFreesLearnedSegmentSizeFromUnsavedClips() throws Exception {
        freeSpace(1.0);
        // SaveMovieTask learns 1000 bytes per second from a finished clip; a 300 s segment is then 300,000 bytes.
        PreferenceStore.updateOneMinuteFileAmount(app, 1000L);
        assertEquals(300_000L, RecordingUtils.getStorageLimitBytes(app));
        File saved = clip("1.mp4", 200_000, 1);
        File first = clip("2.mp4", 200_000, 0);
        File second = clip("3.mp4", 200_000, 0);
        File third = clip("4.mp4", 200_000, 0);
        File garbage = clip("5.mp4", 1000, -1);
        final List<String> calls = new ArrayList<>();

        StorageModeTask task = new StorageModeTask(app, new StorageModeTask.StorageListener() {
            public void onStarted() {
                calls.add("started");
            }

            public void onMemoryLow() {
                calls.add("low");
            }

            public void onComplete() {
                calls.add("complete");
            }

            public void onFinished() {
                calls.add("finished");
            }
        });
        task.startTask();
        await(task);

        assertFalse(first.exists());
        assertFalse(second.exists());
        assertNull(db.getMovieByFilename(second.getPath()));
        assertTrue(third.exists() && hasRows(third));
        assertTrue(saved.exists() && hasRows(saved));
        assertFalse(garbage.exists());
        assertEquals("[started, finished, low]", calls.toString());
    }

    /** Levels: 0 when the storage is not mounted, 1 from 1.7 GiB free, 2 below; the memory check reports an error at 0. */
    @Test
    public void storageLevelFollowsFreeSpace() throws Exception {
        freeSpace(2.5);
        assertEquals(1, RecordingUtils.getStorageLevel(app));
        assertTrue(RecordingUtils.hasEnoughStorage(app));
        // Enough storage also needs room for one more segment (300 s at 1 MiB/s until a clip is measured).
        freeSpace(1.8);
        assertEquals(1, RecordingUtils.getStorageLevel(app));
        assertFalse(RecordingUtils.hasEnoughStorage(app));
        freeSpace(1.6);
        assertEquals(2, RecordingUtils.getStorageLevel(app));
        assertFalse(RecordingUtils.hasEnoughStorage(app));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(0, RecordingUtils.getStorageLevel(app));
        final List<MemoryVo> results = new ArrayList<>();
        MemoryCheckTask task = new MemoryCheckTask(app, new MemoryCheckTask.MemoryListener() {
            public void onResult(MemoryVo memoryVo, boolean skipped) {
                results.add(memoryVo);
            }

            public void onFailure() {
            }
        }, false, true);
        task.startTask();
        await(task);
        assertTrue(results.get(0).isExistError());
    }

    /**
     * A device with an SD card: the folder list offers the internal and the card's DCIM and Movies folders, and
     * choosing the card's Movies folder (as the settings do) moves recordings there and photos to its Pictures.
     */
    @Test
    public void sdCardChoiceMovesRecordingRoot() throws Exception {
        File internal = new File(app.getExternalFilesDir(null), "emulated");
        final File sdCard = RuntimeEnvironment.getTempDirectory().create("sdcard1").toFile();
        ShadowEnvironment.setExternalStorageDirectory(internal.toPath());
        final File internalFiles = new File(internal, "Android/data/com.zalravo.blackbox/files/DCIM");
        final File cardFiles = new File(sdCard, "Android/data/com.zalravo.blackbox/files/DCIM");
        // The device's volumes: what getExternalFilesDirs reports on a phone with a card.
        Context device = new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{internalFiles, cardFiles};
            }
        };

        StorageLocator locator = new StorageLocator(device);
        assertTrue(locator.load());
        assertArrayEquals(new String[]{"Internal storage (/DCIM)", "Internal storage (/Movies)", "SD card (/DCIM)",
                "SD card (/Movies)"}, locator.getLabels());
        String publicDcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        String publicMovies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
        String cardMovies = new File(sdCard, "Movies").getPath();
        assertArrayEquals(new String[]{publicDcim, publicMovies, new File(sdCard, "DCIM").getPath(), cardMovies},
                locator.getPaths());
        assertEquals(publicDcim, locator.getSelectedPath());

        assertFalse(app.updateRootPath(cardMovies));
        assertEquals(root.getPath(), StorageConfig.getBaseDir());
        assertTrue(new File(cardMovies).mkdirs());
        assertTrue(app.updateRootPath(cardMovies));
        assertEquals(cardMovies + "/autoboy/autoboy_video", RecordingUtils.getRecordingDirectory(app));
        assertEquals(new File(sdCard, "Pictures").getPath(), StorageConfig.getAutoboyDir());
        assertNotNull(RecordingUtils.getTempDirectory(app));
    }
}
