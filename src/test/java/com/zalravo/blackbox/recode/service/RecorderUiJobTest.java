package com.zalravo.blackbox.recode.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import com.zalravo.blackbox.StartGate;
import com.zalravo.blackbox.ProcessState;
import com.zalravo.blackbox.NewFeature;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.gallery.PhotoListActivity;
import com.zalravo.blackbox.history.VideoListActivity;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.recode.popup.ListItem;
import com.zalravo.blackbox.util.RecordingUtils;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/**
 * The recorder UI inside RecorderService's window. The camera cannot open under Robolectric (no camera), so the
 * preview stays empty; the presenters, popups and window modes around it run as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderUiJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent bind = StandOutWindow.getShowIntent(app, RecorderService.class, 0);

    @Before
    public void deviceReady() {
        StartGate.grantAll(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void serviceShowsThePresenterOfTheScreenStyleChosenInNewFeature() throws Exception {
        // Style 1 (the default) is the home-and-preview screen.
        Window window = startService().getWindow(0);
        assertNotNull(window.findViewById(R.id.homeScreenView));
        assertNull(window.findViewById(R.id.navi_list));
        // The home panel's Videos and Photos buttons open their own lists.
        window.findViewById(R.id.menu_button_movie_list).performClick();
        assertEquals(VideoListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        window.findViewById(R.id.menu_button_photo_list).performClick();
        assertEquals(PhotoListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Activity newFeature = Robolectric.buildActivity(NewFeature.class).setup().get();
        newFeature.findViewById(R.id.show2).performClick();
        newFeature.findViewById(R.id.btnXOk).performClick();
        window = startService().getWindow(0);
        // Style 2 is the overlay with its drawer and the two-line options bar.
        assertNotNull(window.findViewById(R.id.drawer));
        assertNotNull(window.findViewById(R.id.navi_list));
        assertNotNull(window.findViewById(R.id.collapsedView));
        assertNull(window.findViewById(R.id.homeScreenView));
    }

    @Test
    public void optionPopupsOpenFromTheStripAndBackClosesOneLayerAtATime() throws Exception {
        RecorderService service = startService();
        Activity recorder = startRecorderBoundTo(service, new Intent(app, Recorder.class));
        Window window = service.getWindow(0);
        View strip = window.findViewById(R.id.scrollOptions);
        assertEquals(View.GONE, strip.getVisibility());

        window.findViewById(R.id.recordToggleButton).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        window.findViewById(R.id.btn_settings).performClick();
        PopupWindow settings = shadowOf(app).getLatestPopupWindow();
        assertTrue(settings.isShowing());
        ListView rows = findList(settings.getContentView());
        // Each row's title names what its values set.
        String[] titles = {"Full screen", "Screen style", "Video quality", "Resolution", "Segment length", "Speed unit",
                "Bitrate", "Impact sensitivity", "Storage location"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((ListItem) rows.getAdapter().getItem(i)).getText());
        }
        rows.performItemClick(null, 4, 4);
        PopupWindow segments = shadowOf(app).getLatestPopupWindow();
        assertNotEquals(settings, segments);
        assertTrue(segments.isShowing());

        // Picking "10 min" stores the segment index, closes the submenu and shows the value in the settings row.
        findList(segments.getContentView()).performItemClick(null, 2, 2);
        idle();
        assertEquals(2, AppSettings.getSegmentIndex(app));
        assertFalse(segments.isShowing());
        assertTrue(settings.isShowing());
        assertTrue(texts(rows.getChildAt(4)).contains(app.getResources().getStringArray(R.array.segment_options)[2]));

        // Row 8, the storage: picking Movies sends the next segment there.
        String movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
        new File(movies).mkdirs();
        rows.performItemClick(null, 8, 8);
        findList(shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        idle();
        assertTrue(RecordingUtils.getRecordingDirectory(app).startsWith(movies + File.separator));

        // Back closes the settings popup (after any message bubble), then the strip; the Recorder stays.
        for (int i = 0; i < 3 && settings.isShowing(); i++) {
            recorder.onBackPressed();
            idle();
        }
        assertFalse(settings.isShowing());
        assertEquals(View.VISIBLE, strip.getVisibility());
        recorder.onBackPressed();
        idle();
        assertEquals(View.GONE, strip.getVisibility());
        assertFalse(recorder.isFinishing());
    }

    @Test
    public void floatingMiniWindowOpensFromTheNotificationTogglesOnTapAndHides() throws Exception {
        // The floating setting is on and no activity of the app is alive. (The tracker is a process-wide singleton:
        // activities of earlier tests in this JVM still count.)
        ProcessState.reset();
        AppSettings.getSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_key_gps_use), true).commit();
        RecorderService service = startService();
        RecorderServiceInterface binder = RecorderServiceInterface.RecorderServiceStub.asInterface(service.onBind(bind));
        binder.goHome();
        idle();
        Window window = service.getWindow(0);
        View floating = window.findViewById(R.id.floatingView);
        assertEquals(1, window.getLayoutParams().width);
        assertEquals(View.GONE, floating.getVisibility());

        service.onStartCommand(new Intent(bind).setAction(StandOutWindow.ACTION_VISIBLE), 0, 2);
        idle();
        assertTrue(window.getLayoutParams().width > 1);
        assertEquals(View.VISIBLE, floating.getVisibility());
        View close = floating.findViewById(R.id.close);
        int before = close.getVisibility();
        service.onTouchDown(0, window, window, null);
        assertNotEquals(before, close.getVisibility());
        service.onTouchDown(0, window, window, null);
        assertEquals(before, close.getVisibility());

        service.onStartCommand(new Intent(bind).setAction(StandOutWindow.ACTION_HIDE), 0, 3);
        idle();
        assertEquals(1, window.getLayoutParams().width);
        assertEquals(View.GONE, floating.getVisibility());
    }

    @Test
    public void storageFolderGrantIsAskedFromTheRecorderAndKeptOnlyForTheRequestedFolder() throws Exception {
        String folder = new java.io.File(Environment.getExternalStorageDirectory(), "Blackbox").getPath();
        Activity recorder = startRecorderAskingForStorageGrant(folder);
        ShadowActivity.IntentForResult request = shadowOf(recorder).getNextStartedActivityForResult();
        assertNotNull(request);
        Uri initial = request.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);

        Uri other = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Other");
        shadowOf(recorder).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(other).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertNull(PreferenceStore.getSavePath(app, folder));

        Uri chosen = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents",
                initial.getLastPathSegment());
        shadowOf(recorder).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(chosen).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(chosen, PreferenceStore.getSavePath(app, folder));
    }

    @Test
    public void storageFolderGrantKeepsReadAccessForListingTheFolder() throws Exception {
        Activity recorder = startRecorderAskingForStorageGrant(
                new java.io.File(Environment.getExternalStorageDirectory(), "Blackbox").getPath());
        ShadowActivity.IntentForResult request = shadowOf(recorder).getNextStartedActivityForResult();
        Uri chosen = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents",
                ((Uri) request.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI)).getLastPathSegment());
        // The picker grants read and write.
        shadowOf(recorder).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(chosen)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        android.content.UriPermission kept = app.getContentResolver().getPersistedUriPermissions().stream()
                .filter(p -> chosen.equals(p.getUri())).findFirst().get();
        assertTrue(kept.isReadPermission());
        assertTrue(kept.isWritePermission());
    }

    @Test
    public void recorderClosedBeforeTheServiceConnectsStillUnbindsIt() throws Exception {
        RecorderService service = startService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, RecorderService.class), service.onBind(bind));
        // Closed before the main looper delivers onServiceConnected.
        Robolectric.buildActivity(Recorder.class, new Intent(app, Recorder.class)).create().start().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    /** Adds the device's shared storage volume and opens the Recorder on a storage-grant error for folder. */
    private Activity startRecorderAskingForStorageGrant(String folder) throws Exception {
        shadowOf(app.getSystemService(android.os.storage.StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal storage",
                        android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        return startRecorderBoundTo(startService(), new Intent(app, Recorder.class)
                .setAction("ACTION_STORAGE_ACCESS_PERMISSION_ERROR").putExtra("path", folder));
    }

    /** Creates RecorderService as a bind does and lets it show its window, as the Recorder's connection asks. */
    private RecorderService startService() throws Exception {
        RecorderService service = Robolectric.buildService(RecorderService.class, bind).create().get();
        RecorderServiceInterface.RecorderServiceStub.asInterface(service.onBind(bind)).startBackground(false);
        idle();
        assertNotNull(service.getWindow(0));
        return service;
    }

    private Activity startRecorderBoundTo(RecorderService service, Intent intent) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, RecorderService.class), service.onBind(bind));
        Activity recorder = Robolectric.buildActivity(Recorder.class, intent).setup().get();
        idle();
        return recorder;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return all.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
