/*
 * Robolectric tests of the news and event details screen. The screen opens with a NewsEvent under
 * "OBJ", in the form Home's list passes it. open varies only the end date. One test covers an
 * event with both dates, sharing and the picture, and the other covers an item with no end date.
 * The body text, the shared link and the picture are not in the passed object and come from the
 * local TestBackend, so the web view and download checks wait through idleUntil.
 */
package com.app.runkad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.app.runkad.R;
import com.app.runkad.TestBackend;
import com.app.runkad.model.NewsEvent;
import com.app.runkad.utils.Downloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityNewsEventDetailsTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    /** The item as Home's list hands it over. */
    private ActivityNewsEventDetails open(String endDate) {
        NewsEvent event = new NewsEvent();
        event.id = 4L;
        event.type = "EVENT";
        event.name = "City Night Run";
        event.excerpt = "10K through the old town.";
        event.start_date = "2026-12-20 19:00:00";
        event.end_date = endDate;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNewsEventDetails.class).putExtra("OBJ", event);
        return Robolectric.buildActivity(ActivityNewsEventDetails.class, intent).setup().get();
    }

    private String text(ActivityNewsEventDetails a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eventShowsDatesTextSharesAndOpensPicture() throws Exception {
        ActivityNewsEventDetails a = open("2026-12-21 22:00:00");
        assertEquals("Event", text(a, R.id.type));
        // Dates arrive as "yyyy-MM-dd HH:mm:ss" and show as day, short month and year, so
        // "2026-12-20 19:00:00" becomes "20 Dec 2026".
        assertEquals("20 Dec 2026", text(a, R.id.start_date));
        assertEquals("21 Dec 2026", text(a, R.id.end_date));
        assertEquals(View.VISIBLE, a.findViewById(R.id.date_separator).getVisibility());
        assertEquals("10K through the old town.", text(a, R.id.excerpt));

        WebView web = a.findViewById(R.id.web_view);
        // The page body is loaded through loadDataWithBaseURL once the backend answers, and the
        // polled shadow value stays null until then.
        assertTrue(TestBackend.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("the route passes the river"));

        a.findViewById(R.id.btn_share).performClick();
        // Sharing goes through a chooser that carries the SEND intent as its EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.com/night-run"));

        a.findViewById(R.id.lyt_image).performClick();
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityImageDetails.class.getName(), image.getComponent().getClassName());
        // The image details activity is built from the captured intent. Its download is then
        // polled until the file named after the picture exists.
        ActivityImageDetails picture = Robolectric.buildActivity(ActivityImageDetails.class, image).setup().get();
        picture.findViewById(R.id.btn_download).performClick();
        assertTrue(TestBackend.idleUntil(() -> Downloader.isFileExist(picture, "Runkad_event-night.png")));
    }

    @Test
    public void itemWithoutEndShowsOneDate() {
        // A null end date hides both the separator and the end date view.
        ActivityNewsEventDetails a = open(null);
        assertEquals("20 Dec 2026", text(a, R.id.start_date));
        assertEquals(View.GONE, a.findViewById(R.id.date_separator).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.end_date).getVisibility());
    }
}
