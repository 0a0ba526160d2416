package com.zalravo.blackbox.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.viewpager.widget.ViewPager;

import com.zalravo.blackbox.AppIdle;
import com.zalravo.blackbox.ProcessState;
import com.zalravo.blackbox.FakeMediaStore;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.PhotoData;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The photo screens: albums (GalleryFragment), one album's grid (PhotoGridFragment), the pager and the viewer;
 * deleting removes the file, the TPHOTO row and the MediaStore row.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosJobTest {

    private static final long T1 = 1_700_000_000_000L;
    private static final long T2 = 1_700_000_100_000L;

    private Application app;
    private BlackboxDatabase db;
    private android.database.sqlite.SQLiteDatabase sql;

    @Before
    public void setUp() throws Exception {
        ProcessState.reset();
        FakeMediaStore.install();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        db = new BlackboxDatabase(app);
    }

    @After
    public void tearDown() {
        if (sql != null) {
            sql.close();
        }
    }

    /** A snapshot as the recorder leaves it: JPEG file, TLOCATION and TPHOTO rows, MediaStore row. */
    private PhotoData photo(String name, long start, long saveTime) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Blackbox/photo");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[32]);
        }
        GpsData g = new GpsData();
        g.setStarttime(start);
        g.setLat(37.55);
        g.setLon(126.97);
        g.setAddress("Sejong-daero " + name);
        PhotoData p = new PhotoData();
        p.setFilename(f.getPath());
        p.setStartTime(start);
        p.setSavetime(saveTime);
        p.setLocationIdx(db.insertGpsData(g));
        p.setIdx(db.insertPhoto(p));
        FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f.getPath());
        return p;
    }

    private int photoRows(long startTime) {
        if (sql == null) {
            sql = BlackboxDatabase.newHelper(app).getReadableDatabase();
        }
        try (Cursor c = sql.rawQuery("SELECT COUNT(*) FROM TPHOTO WHERE STARTTIME=?", new String[]{String.valueOf(startTime)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static <A extends Activity> A start(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static GridView grid(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void actionModeItem(PhotoListActivity activity, int id) throws Exception {
        Field f = PhotoListActivity.class.getDeclaredField("actionMode");
        f.setAccessible(true);
        assertTrue(((ActionMode) f.get(activity)).getMenu().performIdentifierAction(id, 0));
    }

    @Test
    public void albumsOpenTheirGridThePagerAndTheViewer() throws Exception {
        PhotoData a1 = photo("a1.jpg", T1, T1 + 1_000);
        PhotoData a2 = photo("a2.jpg", T1, T1 + 2_000);
        photo("b1.jpg", T2, T2 + 1_000);

        // The album list, as the recorder's photo button opens it: one cell per recording.
        PhotoListActivity albums = start(PhotoListActivity.class, new Intent(app, PhotoListActivity.class));
        AppIdle.waitFor(() -> grid(albums, R.id.grid_gallery).getAdapter().getCount() == 2);
        GridView albumGrid = grid(albums, R.id.grid_gallery);
        int albumA = ((PhotoData) albumGrid.getAdapter().getItem(0)).getStartTime() == T1 ? 0 : 1;
        assertEquals(2, ((PhotoData) albumGrid.getAdapter().getItem(albumA)).getPictureCount());

        albumGrid.performItemClick(null, albumA, albumA);
        Intent toGrid = shadowOf(albums).getNextStartedActivity();
        assertEquals(T1, toGrid.getLongExtra("startTime", 0));

        // The album's grid: its photos, newest first.
        ImagePagerActivity gridScreen = start(ImagePagerActivity.class, toGrid);
        AppIdle.waitFor(() -> grid(gridScreen, R.id.gridview) != null && grid(gridScreen, R.id.gridview).getAdapter().getCount() == 2);
        GridView photoGrid = grid(gridScreen, R.id.gridview);
        assertEquals(a2.getFilename(), ((PhotoData) photoGrid.getAdapter().getItem(0)).getFilename());
        photoGrid.performItemClick(null, 1, 1);
        Intent toPager = shadowOf(gridScreen).getNextStartedActivity();

        // The pager opens on the tapped photo.
        ImagePagerActivity pager = start(ImagePagerActivity.class, toPager);
        AppIdle.waitFor(() -> ((ViewPager) pager.findViewById(R.id.image_pager)).getAdapter() != null);
        ViewPager viewPager = pager.findViewById(R.id.image_pager);
        assertEquals(2, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
        assertEquals("2/2", ((AppCompatActivity) pager).getSupportActionBar().getSubtitle().toString());
        viewPager.getChildAt(0).performClick();
        Intent toViewer = shadowOf(pager).getNextStartedActivity();
        assertEquals(PhotoViewer.class.getName(), toViewer.getComponent().getClassName());

        // The viewer shows the photo's place.
        PhotoViewer viewer = start(PhotoViewer.class, toViewer);
        String shownFile = ((PhotoData) toViewer.getParcelableExtra(PhotoData.EXTRA_NAME)).getFilename();
        assertTrue(shownFile.equals(a1.getFilename()) || shownFile.equals(a2.getFilename()));
        assertEquals("Sejong-daero " + new File(shownFile).getName(),
                ((TextView) viewer.findViewById(R.id.location_textview)).getText().toString());
    }

    @Test
    public void deletingAlbumsAndPhotosRemovesFilesRowsAndMediaStoreRows() throws Exception {
        PhotoData a1 = photo("a1.jpg", T1, T1 + 1_000);
        PhotoData a2 = photo("a2.jpg", T1, T1 + 2_000);
        PhotoData b1 = photo("b1.jpg", T2, T2 + 1_000);
        PhotoData b2 = photo("b2.jpg", T2, T2 + 2_000);

        // In an album's grid, a selected photo goes alone.
        Intent toGrid = new Intent(app, ImagePagerActivity.class).putExtra("startTime", T2);
        ImagePagerActivity gridScreen = start(ImagePagerActivity.class, toGrid);
        AppIdle.waitFor(() -> grid(gridScreen, R.id.gridview).getAdapter().getCount() == 2);
        shadowOf(gridScreen).clickMenuItem(R.id.photo_menu_select_delete);
        GridView photoGrid = grid(gridScreen, R.id.gridview);
        photoGrid.performItemClick(null, 0, 0); // b2, the newest
        actionModeItem(gridScreen, R.id.photo_menu_delete_selected);
        confirm();
        AppIdle.waitFor(() -> !new File(b2.getFilename()).exists());
        assertEquals(1, photoRows(T2));
        assertTrue(new File(b1.getFilename()).exists());
        assertFalse(FakeMediaStore.paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).contains(b2.getFilename()));
        AppIdle.waitFor(() -> photoGrid.getAdapter().getCount() == 1);

        // In the album list, a selected album goes with all its photos.
        PhotoListActivity albums = start(PhotoListActivity.class, new Intent(app, PhotoListActivity.class));
        AppIdle.waitFor(() -> grid(albums, R.id.grid_gallery).getAdapter().getCount() == 2);
        shadowOf(albums).clickMenuItem(R.id.photo_menu_select_delete);
        GridView albumGrid = grid(albums, R.id.grid_gallery);
        int albumA = ((PhotoData) albumGrid.getAdapter().getItem(0)).getStartTime() == T1 ? 0 : 1;
        albumGrid.performItemClick(null, albumA, albumA);
        actionModeItem(albums, R.id.photo_menu_delete_selected);
        confirm();
        AppIdle.waitFor(() -> photoRows(T1) == 0);
        assertFalse(new File(a1.getFilename()).exists());
        assertFalse(new File(a2.getFilename()).exists());
        assertEquals(1, FakeMediaStore.paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        AppIdle.waitFor(() -> albumGrid.getAdapter().getCount() == 1);

        // Delete all.
        actionModeItem(albums, R.id.photo_menu_delete_all);
        confirm();
        AppIdle.waitFor(() -> photoRows(T2) == 0);
        assertFalse(new File(b1.getFilename()).exists());
        assertTrue(FakeMediaStore.paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
        AppIdle.waitFor(() -> albumGrid.getAdapter().getCount() == 0);
    }

    @Test
    public void deleteAllInAnAlbumsGridKeepsTheOtherAlbums() throws Exception {
        PhotoData a1 = photo("a1.jpg", T1, T1 + 1_000);
        PhotoData b1 = photo("b1.jpg", T2, T2 + 1_000);
        PhotoData b2 = photo("b2.jpg", T2, T2 + 2_000);

        ImagePagerActivity gridScreen = start(ImagePagerActivity.class,
                new Intent(app, ImagePagerActivity.class).putExtra("startTime", T2));
        AppIdle.waitFor(() -> grid(gridScreen, R.id.gridview).getAdapter().getCount() == 2);
        shadowOf(gridScreen).clickMenuItem(R.id.photo_menu_select_delete);
        actionModeItem(gridScreen, R.id.photo_menu_delete_all);
        confirm();
        AppIdle.waitFor(() -> photoRows(T2) == 0);
        assertFalse(new File(b1.getFilename()).exists());
        assertFalse(new File(b2.getFilename()).exists());
        assertEquals(1, photoRows(T1));
        assertTrue(new File(a1.getFilename()).exists());
    }
}
