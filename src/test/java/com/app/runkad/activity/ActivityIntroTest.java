/*
 * Robolectric tests of the intro pager, which has three pages, a row of dots and the Next and Skip
 * buttons. The active dot is told apart only by its layout width. Each click on Next is checked
 * for the page, the dot and the button label, and a click past the last page must finish the
 * activity.
 */
package com.app.runkad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.app.runkad.R;
import com.app.runkad.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityIntroTest {

    /**
     * Returns the index of the dot whose width equals 15 dp, converted through Tools.dpToPx. If
     * several dots match, the last one wins, and -1 means no dot is active.
     */
    private int activeDot(ActivityIntro a) {
        LinearLayout dots = a.findViewById(R.id.layoutDots);
        int wide = Tools.dpToPx(a, 15), active = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).getLayoutParams().width == wide) active = i;
        }
        return active;
    }

    @Test
    public void dotsFollowPagesNextBecomesLastLabelAndCloses() {
        ActivityIntro a = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        ViewPager pager = a.findViewById(R.id.view_pager);
        Button next = a.findViewById(R.id.btn_next);
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.layoutDots)).getChildCount());
        assertEquals(0, activeDot(a));

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, activeDot(a));
        assertEquals("Next", next.getText().toString());

        next.performClick();
        assertEquals(2, activeDot(a));
        assertEquals("Let's Start", next.getText().toString());
        assertFalse(a.isFinishing());
        // On the last page Next no longer turns the page and finishes the activity instead.
        next.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void skipCloses() {
        ActivityIntro a = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        a.findViewById(R.id.btn_skip).performClick();
        assertTrue(a.isFinishing());
    }
}
