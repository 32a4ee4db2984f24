/*
 * Checks leaderboard paging with the page size set to 2. Three users each record a run, so the
 * first page is full and makes the adapter ask for a second page, which holds only one entry and
 * so ends load-more. The page size is a static setting, so it is saved in a field and restored
 * after the test.
 */
package com.app.runkad.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.runkad.R;
import com.app.runkad.TestBackend;
import com.app.runkad.activity.ActivityMain;
import com.app.runkad.activity.ActivityMainTest;
import com.app.runkad.data.Constant;
import com.app.runkad.data.DataApp;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardPagingTest {

    /**
     * Saved so that tearDown can restore the static value, which would otherwise leak into later
     * tests.
     */
    private final Integer pageSize = Constant.LEADERBOARD_PAGE;

    @After
    public void tearDown() {
        Constant.LEADERBOARD_PAGE = pageSize;
    }

    @Test
    public void aFullPageLoadsTheNextAndAShortPageStopsLoadMore() throws Exception {
        Constant.LEADERBOARD_PAGE = 2;
        String[] names = {"Fay", "Gus", "Hal"};
        // The third argument grows per user (Fay 1000, Gus 2000, Hal 3000), so the runs differ.
        // Hal, signed in last, is the current user.
        for (int i = 0; i < names.length; i++) ActivityMainTest.run(TestBackend.signIn(names[i]), 2, 1000L * (i + 1));
        // Marks the first launch as done and grants the notification permission up front before
        // ActivityMain is built.
        DataApp.pref().setFirstLaunch(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View tab = main.getSupportFragmentManager().findFragmentByTag("Leaderboard").getView();
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        AdapterLeaderboard adapter = (AdapterLeaderboard) list.getAdapter();
        // Before a challenge is chosen, the list holds only the first page of 2.
        TestBackend.idleUntil(() -> adapter.getItemCount() == 2);

        // Opens the challenge picker and picks the entry at position 2, then reselects the
        // leaderboard tab so the list is shown.
        tab.findViewById(R.id.txt_challenge).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_leaderboard);
        TestBackend.idleUntil(() -> adapter.items.size() == 3);
        // 3 items means that the full first page of 2 made the adapter fetch a second page holding
        // the third runner.
        assertEquals("the full first page asked for the second", 3, adapter.getItemCount());
        // Hal, with the largest value (3000), is ranked at the top.
        assertEquals("Hal", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText());

        // Calls load-more directly. The last page held 1 entry, fewer than 2, so no loading row is
        // added.
        adapter.listener.onLoadMore(2);
        assertEquals("no loading row: the short second page was the last", 3, adapter.getItemCount());
    }
}
