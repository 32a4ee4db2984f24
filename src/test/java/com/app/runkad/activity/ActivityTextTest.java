/*
 * Checks that the About page of ActivityText shows its failed view when the server does not
 * answer, and that the retry button loads the page once a server is up. openAbout captures the
 * intent that navigateAbout starts from a plain host activity, then builds ActivityText from that
 * intent.
 */
package com.app.runkad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.app.runkad.R;
import com.app.runkad.TestBackend;
import com.app.runkad.data.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTextTest {

    private ActivityText openAbout() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityText.navigateAbout(host);
        // getNextStartedActivity returns the intent that navigateAbout started from the host.
        return Robolectric.buildActivity(ActivityText.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private boolean shows(ActivityText a, String text) {
        // The WebView shadow records the last loadDataWithBaseURL call; it stays null until the
        // page has been loaded.
        var page = shadowOf((WebView) a.findViewById(R.id.web_wiew)).getLastLoadDataWithBaseURL();
        return page != null && page.data.contains(text);
    }

    @Test
    public void serverNotAnsweringShowsFailedViewWhoseRetryLoads() throws Exception {
        // Points the app at a loopback port where nothing answers, so the first load fails.
        Constant.SERVER_URL = "http://127.0.0.1:1/";
        ActivityText a = openAbout();
        View failed = a.findViewById(R.id.lyt_failed);
        assertTrue(TestBackend.idleUntil(() -> failed.getVisibility() == View.VISIBLE));
        // On failure the loading spinner is hidden while the failed view shows.
        assertEquals(View.GONE, a.findViewById(R.id.progress_loading).getVisibility());

        // The server is started only now, so that only the retry can reach it.
        TestBackend.start();
        a.findViewById(R.id.failed_retry).performClick();
        assertTrue(TestBackend.idleUntil(() -> shows(a, "Runkad tracks your runs")));
        // A successful retry hides the failed view again.
        assertEquals(View.GONE, failed.getVisibility());
    }
}
