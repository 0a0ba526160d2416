package com.zalravo.blackbox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.zalravo.blackbox.AppIdle;
import com.zalravo.blackbox.ProcessState;
import com.zalravo.blackbox.FakeMediaStore;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.gallery.ImagePagerActivity;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.PhotoData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The player opens a clip from the list's intent, shows its info, plays it with the speed/address overlay and
 * its photos, and moves to the previous/next clip. The map (Play services) cannot draw under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {

    private static final long T1 = 1_700_000_000_000L;
    private static final long T2 = 1_700_000_100_000L;
    private static final long T3 = 1_700_000_200_000L;

    private Application app;
    private BlackboxDatabase db;
    private JJangPlayer player;

    @Before
    public void setUp() throws Exception {
        ProcessState.reset();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        db = new BlackboxDatabase(app);
    }

    private MovieData clip(String name, long start, int type, String address) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Blackbox");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[64]);
        }
        MovieData m = new MovieData(0, f.getPath(), start, start + 10_000, 64, type, 0, 10, "1280x720");
        m.setAddress(address);
        m.setIdx(db.insertMovie(m));
        return m;
    }

    private void point(long start, int playtime, float speed, String address) {
        GpsData g = new GpsData();
        g.setStarttime(start);
        g.setPlaytime(playtime);
        g.setSpeed(speed);
        g.setAddress(address);
        g.setLat(37.55);
        g.setLon(126.97);
        db.insertGpsData(g);
    }

    private ActivityController<JJangPlayer> open(long startTime) {
        // As RecordingUtils.startPlayer builds it from a list row.
        Intent intent = new Intent(app, JJangPlayer.class);
        intent.putExtra("startTime", startTime);
        ActivityController<JJangPlayer> c = Robolectric.buildActivity(JJangPlayer.class, intent).setup();
        player = c.get();
        return c;
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private String playing() {
        return shadowOf((android.widget.VideoView) player.findViewById(R.id.surface_view)).getVideoPath();
    }

    private int selected() {
        return ((Gallery) player.findViewById(R.id.movie_gallery)).getSelectedItemPosition();
    }

    /** Robolectric's VideoView plays nothing: the media player is told ready and its position set, as playback would. */
    private void playedTo(int millis) {
        android.widget.VideoView video = player.findViewById(R.id.surface_view);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        video.seekTo(millis);
    }

    @Test
    public void playsTheClipWithOverlayAndPhotosAndMovesPrevNext() throws Exception {
        MovieData c1 = clip("c1.mp4", T1, 1, "Incheon");
        MovieData c2 = clip("c2.mp4", T2, 1, "Seoul Station");
        MovieData c3 = clip("c3.mp4", T3, 2, null);
        clip("saved.mp4", T3 + 5_000, 9, null); // a clip saved from the player is not in its list
        point(T1, 0, 5f, "Incheon-ro");
        point(T2, 0, 10f, "Namdaemun-ro");
        point(T2, 2, 20f, null);
        PhotoData photo = new PhotoData();
        photo.setFilename(new File(Environment.getExternalStorageDirectory(), "p.jpg").getPath());
        photo.setStartTime(T2);
        photo.setSavetime(T2 + 3_000);
        db.insertPhoto(photo);

        open(T2);
        AppIdle.waitFor(() -> selected() == 1 && text(R.id.address_text).equals("Seoul Station"));
        assertEquals(c2.getFilename(), playing());
        assertEquals(3, ((Gallery) player.findViewById(R.id.movie_gallery)).getAdapter().getCount());
        assertEquals("Km/h", text(R.id.speed_unit_text));
        assertEquals(View.VISIBLE, player.findViewById(R.id.full_expression_layout).getVisibility());

        // Playing: at 2.5 s the overlay shows the second point's speed (20 m/s = 72 km/h) and, as that point has
        // no address, the nearest earlier one's.
        playedTo(2_500);
        AppIdle.waitFor(() -> "72".equals(text(R.id.speed_text)));
        assertEquals("Namdaemun-ro", text(R.id.address_text));
        assertEquals("1/1", text(R.id.full_expression_play_time));
        player.findViewById(R.id.full_expression_layout).performClick();
        Intent pager = shadowOf(player).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        ArrayList<PhotoData> photos = pager.getParcelableArrayListExtra(PhotoData.EXTRA_NAME);
        assertEquals(photo.getFilename(), photos.get(0).getFilename());

        // Next goes to the newer clip, previous to the older; past either end nothing moves.
        player.findViewById(R.id.next).performClick();
        AppIdle.waitFor(() -> selected() == 2 && playing().equals(c3.getFilename()));
        player.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, selected());
        player.findViewById(R.id.prev).performClick();
        player.findViewById(R.id.prev).performClick();
        // Two quick taps: the first clip's details load though the second load overtakes the first.
        AppIdle.waitFor(() -> selected() == 0 && playing().equals(c1.getFilename()) && text(R.id.address_text).startsWith("Incheon"));
        player.findViewById(R.id.prev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, selected());
        assertEquals(c1.getFilename(), playing());
    }

    @Test
    public void milesPerHourSettingAndAMissingClipFile() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_speed_unit), "0").commit();
        MovieData gone = clip("gone.mp4", T1, 1, null);
        new File(gone.getFilename()).delete();
        clip("c2.mp4", T2, 1, "Seoul Station");
        point(T2, 0, 20f, "Namdaemun-ro");

        open(T2);
        AppIdle.waitFor(() -> selected() == 1);
        assertEquals("MPH", text(R.id.speed_unit_text));
        playedTo(1_200);
        // 20 m/s = 72 km/h = 44 mph (whole numbers).
        AppIdle.waitFor(() -> "44".equals(text(R.id.speed_text)));

        // The older clip's file is gone: the player says so and closes once that is confirmed.
        player.findViewById(R.id.prev).performClick();
        AppIdle.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.play_video_not_found_desc),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
