package com.zalravo.blackbox.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.google.api.services.youtube.model.Video;
import com.zalravo.blackbox.ProcessState;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.video.youtube.GoogleSignInShadows;
import com.zalravo.blackbox.vo.MovieData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shared.youtube.api.core.YouTubeClient;
import shared.youtube.api.core.util.VideoItem;
import youtube.server.LocalYouTubeServer;

/**
 * YouTube screen: the search tab lists the server's public videos, the uploads tab changes
 * privacy and deletes on the server, the settings tab signs in and links the channel (creating
 * one on the web page when the account has none linked).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoogleSignInShadows.ShadowGoogleAuthUtil.class, GoogleSignInShadows.ShadowGooglePlayServicesUtil.class})
public class YoutubeChannelJobTest {

    private static final String ACCOUNT = "driver@gmail.example";
    private static final String TOKEN = "token-driver";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalYouTubeServer server;

    @Before
    public void setUp() throws Exception {
        ProcessState.reset();
        server = new LocalYouTubeServer().start();
        System.setProperty(YouTubeClient.ROOT_URL_PROPERTY, server.getRootUrl());
        // The phone has the Google account, and the user allowed the app to see it.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        GoogleSignInShadows.setToken(ACCOUNT, TOKEN);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void tearDown() {
        System.clearProperty(YouTubeClient.ROOT_URL_PROPERTY);
        server.stop();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T tab(YoutubeSettingActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The video ids the tab's grid shows, in order. */
    private static List<String> shownIds(Fragment tab) {
        ObservableGridView grid = tab.getView().findViewById(R.id.scroll);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            if (item instanceof VideoItem) {
                ids.add(((VideoItem) item).getId());
            }
        }
        return ids;
    }

    /** The tab's grid, laid out on a 480 px wide screen. */
    private static ObservableGridView laidOutGrid(Fragment tab) {
        ObservableGridView grid = tab.getView().findViewById(R.id.scroll);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        return grid;
    }

    /** Taps the options button on the row of the given video. */
    private static void tapOptions(Fragment tab, String videoId) {
        ObservableGridView grid = laidOutGrid(tab);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            Object item = grid.getItemAtPosition(grid.getPositionForView(row));
            if (item instanceof VideoItem && videoId.equals(((VideoItem) item).getId())) {
                row.findViewById(R.id.btnProgressMoreOptions).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + videoId);
    }

    /** Scrolls the tab's grid down step by step, as a finger would, until the condition holds. */
    private static void scrollUntil(Fragment tab, String what, BooleanSupplier condition) throws InterruptedException {
        ObservableGridView grid = tab.getView().findViewById(R.id.scroll);
        waitFor(what, () -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            grid.scrollListBy(40);
            return false;
        });
    }

    /** Taps the item with the given id in the popup menu shown last. */
    private static void tapMenuItem(int itemId) {
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(WindowManager.class));
        List<View> views = windows.getViews();
        for (int v = views.size() - 1; v >= 0; v--) {
            ListView list = findList(views.get(v));
            if (list == null) {
                continue;
            }
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                    list.performItemClick(null, i, list.getItemIdAtPosition(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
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

    @Test
    public void tabs_searchListsPublicVideos_uploadsChangePrivacyAndDelete() throws Exception {
        server.addChannel(null, "UCother", "Other driver", true);
        Video highway = server.addVideo("UCother", "Autoboy Blackbox highway at night", "public");
        server.addVideo("UCother", "Autoboy Blackbox parking", "private");
        server.addVideo("UCother", "Cooking show", "public");
        server.addChannel(null, "UCfVkCZCgiuBtEM_mGbwSkTQ", "Blacklisted", true);
        server.addVideo("UCfVkCZCgiuBtEM_mGbwSkTQ", "Autoboy Blackbox spam", "public");
        server.addChannel(TOKEN, "UCdriver", "Driver", true);
        Video mineA = server.addVideo("UCdriver", "Autoboy Blackbox : Dashcam App - A", "public");
        Video mineB = server.addVideo("UCdriver", "Autoboy Blackbox : Dashcam App - B", "unlisted");
        PreferenceStore.setAccountName(app, ACCOUNT);
        PreferenceStore.setYoutubeChannelLinked(app, true);
        // The local clip that became mineA.
        BlackboxDatabase database = new BlackboxDatabase(app);
        MovieData clip = new MovieData();
        clip.setFilename("/sdcard/Blackbox/20240501_101500.mp4");
        clip.setIdx(database.insertMovie(clip));
        clip.setYoutubeVideoId(mineA.getId());
        clip.setYoutubeUploadTime(1_700_000_000_000L);
        database.updateYoutubeStatus(clip);

        ActivityController<YoutubeSettingActivity> controller = Robolectric.buildActivity(YoutubeSettingActivity.class,
                new Intent(app, YoutubeSettingActivity.class)).setup();
        YoutubeSettingActivity activity = controller.get();

        // Tab 0: the search for the app's videos.
        VideoListFragment search = tab(activity, VideoListFragment.class);
        waitFor("search results", () -> !shownIds(search).isEmpty());
        assertEquals(List.of(highway.getId(), mineA.getId()), shownIds(search));

        // Tab 1: my uploads, newest first.
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        YoutubeVideoFragment uploads = tab(activity, YoutubeVideoFragment.class);
        waitFor("my uploads", () -> shownIds(uploads).size() == 2);
        assertEquals(List.of(mineB.getId(), mineA.getId()), shownIds(uploads));

        tapOptions(uploads, mineB.getId());
        tapMenuItem(R.id.action_more_options);
        tapMenuItem(R.id.action_set_private);
        waitFor("the privacy change", () -> "private".equals(server.getVideo(mineB.getId()).getStatus().getPrivacyStatus()));
        waitFor("the privacy toast", () -> app.getString(R.string.yoo_message_set_private).equals(ShadowToast.getTextOfLatestToast()));

        tapOptions(uploads, mineA.getId());
        tapMenuItem(R.id.action_clear_youtube_status);
        waitFor("the delete", () -> shownIds(uploads).equals(List.of(mineB.getId())));
        assertNull(server.getVideo(mineA.getId()));
        assertEquals(app.getString(R.string.yoo_message_cleared), ShadowToast.getTextOfLatestToast());
        // The local clip can be uploaded again.
        MovieData row = database.getMovies().get(0);
        assertEquals("", row.getYoutubeVideoId());
        assertEquals(0, row.getYoutubeUploadTime());

        // A rotation keeps the header that the uploads tab's position gives it.
        int header = laidOutGrid(uploads).getChildAt(0).getHeight();
        YoutubeVideoFragment rotated = tab(controller.recreate().get(), YoutubeVideoFragment.class);
        assertEquals(header, laidOutGrid(rotated).getChildAt(0).getHeight());
    }

    @Test
    public void searchTab_afterRefresh_scrollingToTheEndLoadsTheNextPage() throws Exception {
        server.addChannel(null, "UCother", "Other driver", true);
        for (int i = 0; i < 25; i++) {
            server.addVideo("UCother", "Autoboy Blackbox clip " + i, "public");
        }
        YoutubeSettingActivity activity = Robolectric.buildActivity(YoutubeSettingActivity.class,
                new Intent(app, YoutubeSettingActivity.class)).setup().get();
        VideoListFragment search = tab(activity, VideoListFragment.class);
        waitFor("the first page", () -> shownIds(search).size() == 20);
        scrollUntil(search, "the second page", () -> shownIds(search).size() == 25);

        // Pull to refresh: the first page again, and scrolling down still brings the second.
        search.onRefresh();
        waitFor("the first page again", () -> shownIds(search).size() == 20);
        scrollUntil(search, "the second page again", () -> shownIds(search).size() == 25);
    }

    /** Taps the row of the preference with the given key on the settings tab. */
    private static void tapPreference(YoutubeSettingsFragment settings, int keyId) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        String key = app().getString(keyId);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void settingsTab_backupStartsUploads_signOutForgetsAccount() throws Exception {
        server.addChannel(TOKEN, "UCdriver", "Driver", true);
        server.addVideo("UCdriver", "Autoboy Blackbox : Dashcam App - A", "public");
        PreferenceStore.setAccountName(app, ACCOUNT);
        PreferenceStore.setYoutubeChannelLinked(app, true);
        PreferenceStore.setYoutubeChannelId(app, "UCdriver");
        YoutubeSettingActivity activity = Robolectric.buildActivity(YoutubeSettingActivity.class,
                new Intent(app, YoutubeSettingActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        YoutubeVideoFragment uploads = tab(activity, YoutubeVideoFragment.class);
        waitFor("my uploads", () -> shownIds(uploads).size() == 1);
        pager.setCurrentItem(2);
        YoutubeSettingsFragment settings = tab(activity, YoutubeSettingsFragment.class);
        shadowOf(app).clearStartedServices();

        // Turning on the automatic upload starts the upload queue.
        tapPreference(settings, R.string.prefs_backup_key);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals("com.zalravo.blackbox.video.youtube.UploadService", started.getComponent().getClassName());

        // Signing out forgets the account and channel, and the uploads tab empties.
        tapPreference(settings, R.string.prefs_sign_out_key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the uploads tab to empty", () -> shownIds(uploads).isEmpty());
        assertNull(PreferenceStore.getAccountName(app));
        assertNull(PreferenceStore.getYoutubeChannelId(app));
        assertTrue(!PreferenceStore.isYoutubeChannelLinked(app));
    }

    @Test
    public void signIn_linksChannel_afterCreatingItOnTheWeb() throws Exception {
        server.addChannel(TOKEN, "UCdriver", "Driver", false);
        Intent login = new Intent(app, YoutubeSettingActivity.class)
                .putExtra("EXTRA_IS_AUTH_REQUEST", true).setAction("ACTION_AUTH_LOGIN");
        YoutubeSettingActivity activity = Robolectric.buildActivity(YoutubeSettingActivity.class, login).setup().get();
        ShadowActivity screen = shadowOf(activity);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getCurrentItem());

        // The account chooser opens; the user picks the phone's Google account.
        Intent chooser = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        waitFor("the channel check", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(ACCOUNT, PreferenceStore.getAccountName(app));
        assertTrue(!PreferenceStore.isYoutubeChannelLinked(app));

        // No linked channel: the user agrees to create one on the web page.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent create = screen.getNextStartedActivityForResult().intent;
        assertEquals(CreateChannelActivity.class.getName(), create.getComponent().getClassName());
        CreateChannelActivity page = Robolectric.buildActivity(CreateChannelActivity.class, create).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("m.youtube.com/create_channel"));
        server.addChannel(TOKEN, "UCdriver", "Driver", true);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.youtube.com/channel_creation_done");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        screen.receiveResult(create, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        waitFor("the linked channel", () -> PreferenceStore.isYoutubeChannelLinked(app));
        assertEquals("UCdriver", PreferenceStore.getYoutubeChannelId(app));
        // Opened for a login, the screen closes with OK once the channel is linked.
        waitFor("the login screen to close", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
    }
}
