/*
 * Drives ActivityStrava for a user signed in by TestBackend. One test links the account through a
 * browser link, loads four activities, syncs one into a challenge and then sees it refused as
 * already synced. The other checks the reasons the server gives when it refuses a sync. The sync
 * helper taps a row, confirms, picks a challenge from the picker and reads whatever message the
 * latest dialog shows. Server state is read and changed with plain HTTP GETs, so the user's link
 * and histories carry across the steps of one test.
 */
package com.app.runkad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.runkad.R;
import com.app.runkad.TestBackend;
import com.app.runkad.connection.response.RespHistories;
import com.app.runkad.data.Constant;
import com.app.runkad.model.History;
import com.app.runkad.model.User;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ActivityStravaTest {

    /**
     * Id of the "Lunch Run" activity: the stored history must carry it, and the refusal test syncs
     * it directly by this id.
     */
    private static final long LUNCH_RUN = 10234567892L;
    /**
     * Set by setUp; its id goes into every query string the tests build.
     */
    private User user;
    /**
     * Built inside each test, and the helpers read the activity through it, so they only work
     * after it is set.
     */
    private ActivityController<ActivityStrava> controller;

    /** A GET to the backend stand-in, as a browser would open it. */
    static String http(String url) throws IOException {
        // With an HTTP error status, getInputStream throws IOException, so a refused request fails
        // the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh signed-in user who has no Strava link and no histories.
        user = TestBackend.signIn("Sky");
    }

    @Test
    public void unlinkedUserConnectsThenSyncsAnActivityIntoAChallenge() throws Exception {
        controller = Robolectric.buildActivity(ActivityStrava.class).setup();
        // For an unlinked user the first start is the browser intent. Peeking leaves it queued for
        // the next line to take.
        TestBackend.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The exact connect URL, including this user's id, that the app must open.
        String connect = Constant.getServerUrl() + "strava/connect?user_id=" + user.id;
        assertEquals(connect, browser.getDataString());
        // Back without authorising: the spinner stops and there is no second redirect.
        controller.pause().resume();
        // The swipe-refresh spinner is the loading indicator the test watches.
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.swipe_refresh);
        assertTrue(TestBackend.idleUntil(() -> !swipe.isRefreshing()));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Opening the connect link here links the user on the server, in place of authorising in a
        // real browser.
        assertTrue(http(connect).contains("Strava connected"));

        // Resuming after the link now loads the activity list instead of redirecting.
        controller.pause().resume();
        assertEquals(4, waitForList());
        assertEquals("Sync activity strava successfully", sync("Lunch Run", "Run Around The World"));

        // Reads the histories straight from the server to confirm the sync stored exactly one
        // entry with this activity id, the chosen challenge and the distance.
        RespHistories histories = new Gson().fromJson(http(Constant.getServerUrl() + "running/histories?user_id=" + user.id), RespHistories.class);
        assertEquals(1, histories.list.size());
        History run = histories.list.get(0);
        assertEquals(LUNCH_RUN, (long) run.strava_activity_id);
        assertEquals("Run Around The World", run.challenge_name);
        assertEquals(10022L, (long) run.distance);

        button(DialogInterface.BUTTON_POSITIVE); // the list reloads and marks it synced
        // Waits for the reload to start and then to end; waiting only for "not refreshing" could
        // pass before the reload had begun.
        TestBackend.idleUntil(swipe::isRefreshing);
        TestBackend.idleUntil(() -> !swipe.isRefreshing());
        // After the reload the same row answers that it is already synced.
        tap("Lunch Run");
        assertEquals("Activity Lunch Run already synced", message());
    }

    @Test
    public void refusedSyncsSayWhy() throws Exception {
        // Linking before the activity starts lets setup load the list at once, with no browser
        // redirect.
        http(Constant.getServerUrl() + "strava/connect?user_id=" + user.id);
        controller = Robolectric.buildActivity(ActivityStrava.class).setup();
        assertEquals(4, waitForList());
        // Synced elsewhere after the list was loaded: the server refuses it.
        http(Constant.getServerUrl() + "strava/sync?challenge_id=-1&user_id=" + user.id + "&strava_activity_id=" + LUNCH_RUN);
        assertEquals("Failed sync data, activity already synced", sync("Lunch Run", "Without Challenge"));
        // Dismisses the refusal so the next sync starts with no dialog on top.
        button(DialogInterface.BUTTON_POSITIVE);
        // 2019, before the challenge started.
        assertEquals("Failed sync data, activity outside challenge date", sync("Old Park Run", "Run Around The World"));
    }

    /** Taps the activity, confirms, picks the challenge and returns the app's answer. */
    private String sync(String activity, String challenge) throws InterruptedException {
        tap(activity);
        button(DialogInterface.BUTTON_POSITIVE);
        // The challenge picker is recognised as an AlertDialog that has a list view.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        chooseChallenge(challenge);
        // The progress dialog has to close and a message dialog has to show before the answer is
        // read.
        TestBackend.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && message() != null);
        return message();
    }

    private int waitForList() throws InterruptedException {
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // If the count never reaches 4, the real count is returned and the caller's assertEquals
        // fails with it.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        return list.getAdapter().getItemCount();
    }

    private void tap(String name) throws InterruptedException {
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // Under Robolectric the RecyclerView has no child rows until it is measured and laid out.
        // 4000 px of height lets all four rows be created.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by the text of their R.id.name view.
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                row.performClick();
                TestBackend.idleUntil(() -> true);
                return;
            }
        }
        // Fails with the missing name instead of silently tapping nothing.
        throw new AssertionError("no row " + name);
    }

    private void chooseChallenge(String name) {
        // Picks the challenge whose adapter item's toString equals the name, using its index as
        // both position and id.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (name.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
        throw new AssertionError("no challenge " + name);
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog is showing, so the polling in sync keeps waiting.
        // android.R.id.message is the AlertDialog's message text.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /**
     * The cast fails if the latest dialog is not an AlertDialog, such as a ProgressDialog.
     */
    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }
}
