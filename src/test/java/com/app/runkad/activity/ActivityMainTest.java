/*
 * Robolectric tests of the main screen and its four bottom-navigation tabs, where each tab is a
 * fragment that is shown or hidden in place, talking to a local TestBackend. Each test signs a
 * user in, may post runs through run, calls start, and reads the visible tab through shown, tab
 * and the text helpers. These helpers poll through TestBackend.idleUntil because list data arrives
 * asynchronously. nextStarted takes the started intents one at a time, so the order of clicks and
 * checks matters. Most tests clear the first-launch preference so the terms screen does not take
 * the first started intent.
 */
package com.app.runkad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.runkad.R;
import com.app.runkad.TestBackend;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespRunning;
import com.app.runkad.data.Constant;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.Challenge;
import com.app.runkad.model.Running;
import com.app.runkad.model.User;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Saves a run through the app's own Request client and blocks until its listener's onFinish
     * sets the flag, so the backend already holds the run when a screen loads.
     */
    public static void run(User user, long challengeId, long metres) throws Exception {
        Running running = new Running();
        running.user_app_id = user.id;
        running.challenge_id = challengeId;
        running.distance = metres;
        AtomicBoolean done = new AtomicBoolean();
        new Request(RuntimeEnvironment.getApplication()).runningAdd(running, new RequestListener<RespRunning>() {
            @Override
            public void onFinish() {
                done.set(true);
            }
        });
        TestBackend.idleUntil(done::get);
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
    }

    /** Selects the tab and waits until its list holds at least count rows (the loading row aside). */
    private RecyclerView tab(int navId, int count) throws Exception {
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // The tab is selected only when it differs from the current one, so asking for the tab
        // already shown does not select it again.
        if (navigation.getSelectedItemId() != navId) navigation.setSelectedItemId(navId);
        // Idling the main looper lets the fragment switch take effect before shown() looks for the
        // visible fragment.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = shown().findViewById(R.id.recycler_view);
        // A non-empty name in row 0 tells real data apart from the loading row, which alone would
        // already count as an item.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() >= count && text(list, 0, R.id.name).length() > 0);
        return list;
    }

    private View shown() {
        // Returns the view of the first fragment that is not hidden. If every fragment is hidden,
        // get() throws NoSuchElementException.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).findFirst().get().getView();
    }

    private String text(int id) {
        return text(shown(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(RecyclerView list, int row, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        // Returns "" while the row is not laid out yet or lacks that view, so pollers keep waiting
        // instead of failing on null.
        return holder == null || holder.itemView.findViewById(id) == null ? "" : text(holder.itemView, id);
    }

    /**
     * Takes the next started intent off the queue and returns its class name relative to the
     * package, such as ".activity.ActivityText". Returns null when no activity was started.
     */
    private String nextStarted() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void homeWelcomesTheUserWithDistanceChallengeCardAndGroupedNews() throws Exception {
        User user = TestBackend.signIn("Ann");
        run(user, 1, 1500);
        start();
        // First launch is not cleared in this test, so the first started screen is the terms text.
        assertEquals(".activity.ActivityText", nextStarted());
        RecyclerView list = tab(R.id.nav_home, 3);
        assertEquals("Welcome, Ann", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals("1.50 km", text(R.id.distance));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_card_challenge).getVisibility());
        assertEquals("1000.00 km", text(R.id.target));
        assertEquals("Event", text(list, 0, R.id.label));
        // Row 0 carries the "Event" header, and row 1 has its header hidden, so rows of one group
        // share a single header.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.lyt_header).getVisibility());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lyt_parent).performClick();
        assertEquals(".activity.ActivityNewsEventDetails", nextStarted());

        controller.pause().stop().destroy();
        start();
        assertNull("the terms open on the first start only", nextStarted());
    }

    @Test
    public void challengeTabListsProgressAndStartsARunForTheTappedChallenge() throws Exception {
        User user = TestBackend.signIn("Bea");
        run(user, 1, 2000);
        // First launch is cleared so the terms screen stays out of the started intents. With
        // location granted, the tap starts ActivityRunning.
        DataApp.pref().setFirstLaunch(false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        RecyclerView list = tab(R.id.nav_challenge, 3);
        assertEquals("Challenge", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals("Run Around The World", text(list, 0, R.id.name));
        // The seeded 2000 m counts toward challenge 1, shown as "2.00 km / 1000.00 km" on row 0,
        // while row 1 stays at "0 m / 50.00 km".
        assertEquals("2.00 km / 1000.00 km", text(list, 0, R.id.progress));
        assertEquals("0 m / 50.00 km", text(list, 1, R.id.progress));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lyt_parent).performClick();
        Intent running = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityRunning.class.getName(), running.getComponent().getClassName());
        assertEquals(1L, (long) ((Challenge) running.getSerializableExtra("OBJ")).id);
    }

    @Test
    public void leaderboardFiltersByChallengeAndOpensTheRunnersHistory() throws Exception {
        User user = TestBackend.signIn("Cat");
        run(user, 3, 3000);
        DataApp.pref().setFirstLaunch(false);
        start();
        RecyclerView list = tab(R.id.nav_leaderboard, 1);
        // Tapping the challenge filter opens an AlertDialog list, which may appear only after its
        // items load, so the test waits for it.
        main.findViewById(R.id.txt_challenge).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("All Challenge", dialog.getListView().getAdapter().getItem(0));
        // The test picks item 3, with position and id both 3, while item 0 is the "All Challenge"
        // entry.
        dialog.getListView().performItemClick(null, 3, 3);
        // A new filter clears the list at once, before the filtered reply arrives.
        assertEquals(0, list.getAdapter().getItemCount());
        TestBackend.idleUntil(() -> text(list, 0, R.id.name).length() > 0);
        assertEquals("New Year 100K 2036", text(R.id.txt_challenge));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cat", text(list, 0, R.id.name));
        // Cat's 3000 m shows as "3.00 km" at rank 1, as the only row in that challenge.
        assertEquals("1", text(list, 0, R.id.rank));
        assertEquals("3.00 km", text(list, 0, R.id.distance));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityHistory.class.getName(), history.getComponent().getClassName());
    }

    @Test
    public void meTabShowsTheUserAndEachButtonOpensItsScreen() throws Exception {
        User user = TestBackend.signIn("Dan");
        DataApp.pref().setFirstLaunch(false);
        start();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_me);
        shadowOf(Looper.getMainLooper()).idle();
        // Recreated (turned), the screen keeps the restored tabs, Me still the one shown.
        controller.recreate();
        main = controller.get();
        // After recreate the four tabs are restored without duplicates, and exactly one of them is
        // visible.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count());
        assertEquals("Dan", text(R.id.name));
        assertEquals(user.email, text(R.id.email));
        assertEquals("Version 1.0", text(R.id.build_version));
        // buttons and screens are parallel arrays, so button i must start screens[i]. About and
        // Terms both open ActivityText.
        int[] buttons = {R.id.button_edit, R.id.button_activity, R.id.button_report, R.id.button_gallery, R.id.button_strava, R.id.button_about, R.id.button_term};
        String[] screens = {"ActivityAuth", "ActivityHistory", "ActivityReport", "ActivityGallery", "ActivityStrava", "ActivityText", "ActivityText"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(".activity." + screens[i], nextStarted());
        }

        // Vibration starts switched on, and one click turns the stored preference off.
        CompoundButton vibration = main.findViewById(R.id.switch_vibration);
        assertTrue(vibration.isChecked());
        vibration.performClick();
        assertFalse(DataApp.pref().getVibration());
        // Scrolled to its end, the tab's last row lies above the RUN button.
        ScrollView scroll = shown().findViewById(R.id.scroll_view);
        // The scroll asks for the full child height, and the ScrollView stops at its end.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        View last = main.findViewById(R.id.button_logout);
        int[] lastAt = new int[2], runAt = new int[2];
        last.getLocationOnScreen(lastAt);
        main.findViewById(R.id.bt_running).getLocationOnScreen(runAt);
        // In screen coordinates, the bottom edge of the logout button must not go below the top
        // edge of the RUN button.
        assertTrue(lastAt[1] + last.getHeight() <= runAt[1]);
    }

    @Test
    public void repliesReachingTheTabsAfterTheScreenClosedAreDropped() throws Exception {
        User user = TestBackend.signIn("Gus");
        // Answered, then refused (nothing listens on port 1), each after the tabs were detached.
        for (String server : new String[]{Constant.SERVER_URL, "http://127.0.0.1:1/"}) {
            Constant.SERVER_URL = server;
            // The screen is created, started, stopped and destroyed at once, so its tabs' requests
            // are still open when it goes. The test has no assertion and passes as long as the
            // late replies or failures throw nothing.
            Robolectric.buildActivity(ActivityMain.class).create().start().stop().destroy();
            run(user, 1, 0); // sent after the tabs' requests, so their replies are in by its end
        }
    }

    @Test
    public void aSavedRunsRefreshFlagReloadsHomeAndChallengeOnResumeOnce() throws Exception {
        User user = TestBackend.signIn("Eve");
        DataApp.pref().setFirstLaunch(false);
        start();
        RecyclerView challenges = tab(R.id.nav_challenge, 3);
        assertEquals("0 m / 1000.00 km", text(challenges, 0, R.id.progress));
        run(user, 1, 1200);

        // A plain pause and resume, with the new run already saved, must keep the old rows.
        controller.pause().resume();
        assertEquals("no reload without the flag", 3, challenges.getAdapter().getItemCount());

        // With the flag set, resume clears it and reloads both Home and Challenge, which then show
        // the 1200 m as "1.20 km".
        DataApp.pref().setRefreshData(true);
        controller.pause().resume();
        assertFalse(DataApp.pref().isRefreshData());
        // Home is reached through its fragment tag because it is hidden while Challenge is shown.
        View home = main.getSupportFragmentManager().findFragmentByTag("Home").getView();
        TestBackend.idleUntil(() -> text(challenges, 0, R.id.progress).startsWith("1.20 km") && text(home, R.id.distance).equals("1.20 km"));
        assertEquals("1.20 km / 1000.00 km", text(challenges, 0, R.id.progress));
        assertEquals("1.20 km", text(home, R.id.distance));
        assertEquals(View.VISIBLE, home.findViewById(R.id.lyt_card_challenge).getVisibility());
    }
}
