package com.zalravo.blackbox.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.history.VideoListActivity;
import com.zalravo.blackbox.recode.Recorder;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Free users see the banner (text banner first, then an ad request that never fills here)
 * and the interstitial flow.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void freeUserSeesTheTextBannerThatLeadsToTheProApp() {
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        idle(0);
        ViewGroup container = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, container.getVisibility());
        View banner = container.findViewById(R.id.banner);
        assertNotNull("text banner shown first", banner);
        assertEquals(app.getString(R.string.pro_upgrade), ((TextView) banner.findViewById(R.id.headerText)).getText().toString());

        // A second later a real ad is requested; it never fills, so the text banner stays.
        idle(1500);
        assertNotNull(container.findViewById(R.id.banner));

        banner.performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertNotNull(market);
        assertTrue(String.valueOf(market.getData()), String.valueOf(market.getData()).contains("com.zalravo.autoboy"));
    }

    @Test
    public void closingTheUnfilledInterstitialStartsTheRecorder() {
        Intent intent = new Intent(app, AdMainFullScreenActivity.class).putExtra("EXTRA_RECORDING_MODE", true);
        AdMainFullScreenActivity activity = Robolectric.buildActivity(AdMainFullScreenActivity.class, intent).setup().get();
        idle(0);
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Recorder.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FROM_ADV_VIEW", false));
        assertTrue(next.getBooleanExtra("EXTRA_RECORDING_MODE", false));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
