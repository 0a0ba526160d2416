package com.zalravo.blackbox.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalravo.blackbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help viewer loads the page it is given, and closes without one. */
@RunWith(RobolectricTestRunner.class)
public class HompyViewerJobTest {

    @Test
    public void loadsTheGivenPageAndClosesWithoutOne() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/help.html");
        HompyViewer viewer = Robolectric.buildActivity(HompyViewer.class, intent).setup().get();
        WebView web = viewer.findViewById(R.id.webview1);
        assertEquals("http://127.0.0.1/help.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(viewer.isFinishing());
        viewer.findViewById(R.id.btn_close).performClick();
        assertTrue(viewer.isFinishing());

        HompyViewer empty = Robolectric.buildActivity(HompyViewer.class).setup().get();
        assertTrue(empty.isFinishing());
    }
}
