package com.zalravo.blackbox.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.zalravo.blackbox.AppIdle;
import com.zalravo.blackbox.ProcessState;
import com.zalravo.blackbox.FakeMediaStore;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.video.YoutubeSettingActivity;
import com.zalravo.blackbox.video.youtube.UploadService;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The video list pages TMOVIE rows by type; save toggle, delete one / selected / all (file, rows, MediaStore),
 * share, copy link and YouTube upload queueing.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListJobTest {

    private Application app;
    private BlackboxDatabase db;
    private VideoListActivity activity;

    @Before
    public void setUp() throws Exception {
        ProcessState.reset();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.install();
        db = new BlackboxDatabase(app);
    }

    @After
    public void tearDown() {
        if (sqlDb != null) {
            sqlDb.close();
        }
    }

    /** A recorded clip as the recorder leaves it: file, TMOVIE row, one TLOCATION row, MediaStore row. */
    private MovieData clip(String name, long start, long seconds, int type) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Blackbox");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[64]);
        }
        MovieData m = new MovieData(0, f.getPath(), start, start + seconds * 1000, 64, type, 0, seconds, "1280x720");
        m.setIdx(db.insertMovie(m));
        GpsData g = new GpsData();
        g.setStarttime(start);
        g.setLat(37.5);
        g.setLon(127.0);
        db.insertGpsData(g);
        FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, f.getPath());
        return m;
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(VideoListActivity.class, new Intent(app, VideoListActivity.class))
                .setup().get();
    }

    private MovieListFragment page(int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MovieListFragment && f.getArguments().getInt("position") == position) {
                return (MovieListFragment) f;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static ListView list(MovieListFragment page) {
        ListView list = ((StickyListHeadersListView) page.getView().findViewById(R.id.listView)).getWrappedList();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The file paths the rows of a page show, top to bottom. */
    private static List<String> shown(MovieListFragment page) {
        ListView list = list(page);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView path = list.getChildAt(i).findViewById(R.id.file_path);
            if (path != null) {
                out.add(path.getText().toString());
            }
        }
        return out;
    }

    private static View rowButton(MovieListFragment page, int row, int id) {
        return list(page).getChildAt(row).findViewById(id);
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private android.database.sqlite.SQLiteDatabase sqlDb;

    private android.database.sqlite.SQLiteDatabase sql() {
        if (sqlDb == null) {
            sqlDb = BlackboxDatabase.newHelper(app).getReadableDatabase();
        }
        return sqlDb;
    }

    private int rows(String table) {
        try (Cursor c = sql().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private int isSave(long idx) {
        try (Cursor c = sql()
                .rawQuery("SELECT ISSAVE FROM TMOVIE WHERE IDX=?", new String[]{String.valueOf(idx)})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private void actionModeItem(int id) throws Exception {
        Field f = VideoListActivity.class.getDeclaredField("actionMode");
        f.setAccessible(true);
        ActionMode mode = (ActionMode) f.get(activity);
        assertTrue(mode.getMenu().performIdentifierAction(id, 0));
    }

    @Test
    public void pagesShowRowsByTypeAndSaveAndDeleteChangeFilesAndRows() throws Exception {
        MovieData a = clip("a.mp4", 1_700_000_000_000L, 60, 1);
        MovieData b = clip("b.mp4", 1_700_000_100_000L, 60, 2);
        MovieData c = clip("c.mp4", 1_700_000_200_000L, 60, 1);
        open();
        MovieListFragment all = page(0);
        AppIdle.waitFor(() -> all.getItemCount() == 3);
        // Newest first.
        assertEquals(List.of(c.getFilename(), b.getFilename(), a.getFilename()), shown(all));

        // The event page (type 2) loads when it is shown.
        select(3);
        MovieListFragment events = page(3);
        AppIdle.waitFor(() -> events.getItemCount() == 1);
        assertEquals(List.of(b.getFilename()), shown(events));
        select(0);

        // The row's save button keeps clip a; the "Kept" page then lists it.
        rowButton(all, 2, R.id.go_saveitem).performClick();
        AppIdle.waitFor(() -> isSave(a.getIdx()) == 1);
        select(2);
        MovieListFragment kept = page(2);
        AppIdle.waitFor(() -> kept.getItemCount() == 1);
        assertEquals(List.of(a.getFilename()), shown(kept));
        select(0);

        // Delete one: clip b goes with its file, TMOVIE and TLOCATION rows and its MediaStore row.
        rowButton(all, 1, R.id.delete_video).performClick();
        confirm();
        AppIdle.waitFor(() -> !new File(b.getFilename()).exists() && all.getItemCount() == 2);
        assertEquals(2, rows("TMOVIE"));
        assertEquals(2, rows("TLOCATION"));
        assertFalse(FakeMediaStore.paths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).contains(b.getFilename()));
        assertEquals(List.of(c.getFilename(), a.getFilename()), shown(all));

        // Delete all, from the action mode of the toolbar's delete item.
        shadowOf(activity).clickMenuItem(R.id.item_select_delete);
        actionModeItem(R.id.item_deleteall);
        confirm();
        AppIdle.waitFor(() -> rows("TMOVIE") == 0);
        assertFalse(new File(a.getFilename()).exists());
        assertFalse(new File(c.getFilename()).exists());
        assertEquals(0, rows("TLOCATION"));
        assertTrue(FakeMediaStore.paths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).isEmpty());
        AppIdle.waitFor(() -> all.getItemCount() == 0);
    }

    @Test
    public void deleteSelectedRemovesOnlyTheRowsTappedInSelectionMode() throws Exception {
        MovieData a = clip("a.mp4", 1_700_000_000_000L, 60, 1);
        MovieData b = clip("b.mp4", 1_700_000_100_000L, 60, 1);
        open();
        MovieListFragment all = page(0);
        AppIdle.waitFor(() -> all.getItemCount() == 2);

        shadowOf(activity).clickMenuItem(R.id.item_select_delete);
        // Nothing selected: the app says so and deletes nothing.
        actionModeItem(R.id.item_selectall);
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.txt_no_selected_items), ((TextView) none.findViewById(android.R.id.message)).getText().toString());
        none.dismiss();

        ListView list = list(all);
        list.performItemClick(list.getChildAt(1), 1, 1); // clip a (older, second row)
        actionModeItem(R.id.item_selectall);
        confirm();
        AppIdle.waitFor(() -> all.getItemCount() == 1);
        assertFalse(new File(a.getFilename()).exists());
        assertTrue(new File(b.getFilename()).exists());
        assertEquals(1, rows("TMOVIE"));
        assertEquals(List.of(b.getFilename()), shown(all));
    }

    @Test
    public void shareCopyLinkAndUploadHandOnTheClip() throws Exception {
        MovieData shortClip = clip("short.mp4", 1_700_000_000_000L, 5, 1);
        MovieData longClip = clip("long.mp4", 1_700_000_100_000L, 60, 1);
        open();
        MovieListFragment all = page(0);
        AppIdle.waitFor(() -> all.getItemCount() == 2);

        // Share: a chooser over ACTION_SEND with the file's content Uri.
        rowButton(all, 0, R.id.go_email).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("long.mp4"));

        // A missing file is not shared.
        new File(shortClip.getFilename()).delete();
        rowButton(all, 1, R.id.go_email).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Copy link (context menu): the clip's info text goes to the clipboard.
        ListView list = list(all);
        list.showContextMenuForChild(list.getChildAt(0));
        android.app.Dialog menuDialog = ShadowDialog.getLatestDialog();
        assertNotNull(menuDialog);
        ListView menuList = ((android.app.AlertDialog) menuDialog).getListView();
        menuList.performItemClick(null, 0, 0); // first entry: share link
        confirm();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().length() > 0);

        // Upload without an account: the YouTube settings ask for one.
        rowButton(all, 0, R.id.upload_to_youtube).performClick();
        confirm();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubeSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("EXTRA_IS_AUTH_REQUEST", false));

        // With a linked account a long clip is queued for UploadService, forced.
        PreferenceStore.setAccountName(app, "driver@mail.example");
        PreferenceStore.setYoutubeChannelLinked(app, true);
        rowButton(all, 0, R.id.upload_to_youtube).performClick();
        confirm();
        shadowOf(Looper.getMainLooper()).idle();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        MovieData queued = upload.getParcelableExtra("ADD_MOVIE_DATA");
        assertEquals(longClip.getIdx(), queued.getIdx());
        assertTrue(queued.isForceUpload());

        // A clip under 10 s is refused with an alert.
        rowButton(all, 1, R.id.upload_to_youtube).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Switches pages as a tap on a tab does. */
    private void select(int page) {
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewpager_highlight)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
