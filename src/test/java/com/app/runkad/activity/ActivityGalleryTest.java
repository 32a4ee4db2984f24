/*
 * Robolectric test of the gallery screen against the local backend, with the page size cut to 2 so
 * the three galleries arrive as one full page and one short one. It checks that loading stops
 * after the short page, and that pull-to-refresh empties the list and loads it again. It also
 * checks the first row's name, date and location, and that tapping that row opens ActivityImages
 * with four pictures.
 */
package com.app.runkad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.runkad.R;
import com.app.runkad.TestBackend;
import com.app.runkad.data.Constant;
import com.app.runkad.model.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivityGalleryTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // the stand-in holds three galleries: pages of two give a full page and a short one
        Constant.GALLERY_PAGE = 2;
    }

    @After
    public void tearDown() {
        // GALLERY_PAGE is a static shared by every test in the run, so it is set back after each
        // one.
        Constant.GALLERY_PAGE = 10;
    }

    private boolean fullList(RecyclerView list) {
        // Waits for three items with view type 0 at the last index, so a list of three that still
        // ends in a row of another type does not count as complete.
        return list.getAdapter().getItemCount() == 3 && list.getAdapter().getItemViewType(2) == 0;
    }

    @Test
    public void listPagesRefreshesAndOpensPictures() throws Exception {
        ActivityGallery a = Robolectric.buildActivity(ActivityGallery.class).setup().visible().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // page one's end is on screen, so page two follows; its short page ends the list
        assertTrue(TestBackend.idleUntil(() -> fullList(list)));
        // Scrolling to the end after the short page asks for nothing more: the count stays at 3.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());

        // SwipeRefreshLayout has no public getter for its listener, so the field is read by
        // reflection and called the way a swipe would call it.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(a.findViewById(R.id.swipe_refresh), "mListener");
        refresh.onRefresh();
        // The refresh clears the adapter at once, before the reload arrives.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(TestBackend.idleUntil(() -> fullList(list)));

        list.scrollToPosition(0);
        // After the scroll, a holder for position 0 exists only once a layout pass has run.
        TestBackend.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Night Run 2025", ((TextView) first.itemView.findViewById(R.id.name)).getText().toString());
        assertEquals("21 Dec 2025", ((TextView) first.itemView.findViewById(R.id.date)).getText().toString());
        assertEquals("City square", ((TextView) first.itemView.findViewById(R.id.location)).getText().toString());
        first.itemView.performClick();
        // Runs the looper until the click has recorded an activity start.
        assertTrue(TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent images = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityImages.class.getName(), images.getComponent().getClassName());
        // The pictures arrive as a serialized ArrayList under key.EXTRA_OBJC; the first one is
        // labelled Main.
        ArrayList<Image> list4 = (ArrayList<Image>) images.getSerializableExtra("key.EXTRA_OBJC");
        assertEquals(4, list4.size());
        assertEquals("Main", list4.get(0).label);
    }
}
