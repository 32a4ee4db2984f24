/*
 * Robolectric test of the run history screen with two runs per page. A new user adds runs of 1000,
 * 2000 and 3000 m. The test checks that both pages load, that the first row shows the 3000 m run,
 * and that the second row's picture opens that run. It then confirms a delete and checks, through
 * the leaderboard total, that the server dropped the run. Finally a second user opens the same
 * history and sees no delete buttons.
 */
package com.app.runkad.activity;

import static com.app.runkad.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.runkad.R;
import com.app.runkad.TestBackend;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespListLeaderboard;
import com.app.runkad.connection.response.RespRunning;
import com.app.runkad.data.Constant;
import com.app.runkad.model.Leaderboard;
import com.app.runkad.model.Running;
import com.app.runkad.model.User;
import com.app.runkad.model.param.ParamList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ActivityHistoryTest {

    /**
     * The value is read when the test object is built, before the test changes the static, so
     * tearDown restores whatever other tests expect.
     */
    private final Integer pageSize = Constant.HISTORY_PAGE;

    @After
    public void tearDown() {
        Constant.HISTORY_PAGE = pageSize;
    }

    private static void drawFrames() {
        // Advancing the main looper by a second lets the RecyclerView lay out and attach its rows,
        // so getChildAt can find them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void addRun(User user, long metres) throws Exception {
        Running run = new Running();
        run.user_app_id = user.id;
        run.distance = metres;
        // 360 ms per metre is 6 minutes per km: 3000 m gives 1,080,000 ms, which the list shows as
        // 00:18:00.
        run.duration = metres * 360;
        run.avg_speed = 6.0;
        AtomicReference<RespRunning> done = new AtomicReference<>();
        new Request(RuntimeEnvironment.getApplication()).runningAdd(run, new RequestListener<RespRunning>() {
            @Override
            public void onSuccess(RespRunning resp) {
                done.set(resp);
            }
        });
        // The test fails if the server does not answer within idleUntil's wait.
        assertTrue(idleUntil(() -> done.get() != null));
    }

    private static long totalDistance(User user) throws Exception {
        AtomicReference<Long> total = new AtomicReference<>();
        new Request(RuntimeEnvironment.getApplication()).leaderboard(new ParamList(), new RequestListener<RespListLeaderboard>() {
            @Override
            public void onSuccess(RespListLeaderboard resp) {
                // Keeps only this user's row. If the user is missing, total stays null and the
                // assert below fails.
                for (Leaderboard row : resp.list) if (row.id.equals(user.id)) total.set(row.total_distance);
            }
        });
        assertTrue(idleUntil(() -> total.get() != null));
        return total.get();
    }

    @Test
    public void listsRunsPageByPageOpensOneAndDeletesOne() throws Exception {
        User user = TestBackend.signIn("History");
        // Adds runs of 1000, 2000 and 3000 m, in that order.
        for (long m = 1000; m <= 3000; m += 1000) addRun(user, m);
        // With two per page, the three runs make one full page and one short page.
        Constant.HISTORY_PAGE = 2;

        ActivityHistory activity = Robolectric.buildActivity(ActivityHistory.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHistory.class).putExtra(ActivityHistory.EXTRA_ID, user.id)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The first page reaches the screen's end, so the second is asked for at once; it is short.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 3));
        drawFrames();
        TextView newest = list.getChildAt(0).findViewById(R.id.distance);
        // The first row holds the 3000 m run: 3000 m reads 3.00 km.
        assertEquals("3.00 km", newest.getText().toString());
        assertEquals("00:18:00", ((TextView) list.getChildAt(0).findViewById(R.id.duration)).getText().toString());

        // Tapping the second row's picture opens ActivityImageRunning with that row's run, the
        // 2000 m one, as a serialized extra.
        list.getChildAt(1).findViewById(R.id.image).performClick();
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityImageRunning.class.getName(), picture.getComponent().getClassName());
        assertEquals(2000L, (long) ((Running) picture.getSerializableExtra(ActivityImageRunning.EXTRA_OBJ)).distance);

        // Rows in the owner's own history show a delete button.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the confirm button's handler before waiting for the list to reload.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 2));
        drawFrames();
        assertEquals("2.00 km", ((TextView) list.getChildAt(0).findViewById(R.id.distance)).getText().toString());
        // The 1000 m and 2000 m runs left on the server add up to 3000.
        assertEquals(3000L, totalDistance(user));

        // Another runner sees these runs, as from the leaderboard, with no delete on any row.
        TestBackend.signIn("Other");
        // The session user is now the second one, while EXTRA_ID still names the first, so every
        // row belongs to someone else.
        ActivityHistory other = Robolectric.buildActivity(ActivityHistory.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHistory.class).putExtra(ActivityHistory.EXTRA_ID, user.id)).setup().get();
        RecyclerView rows = other.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 2));
        drawFrames();
        // Checks each of the two remaining rows.
        for (int i = 0; i < 2; i++) assertEquals(View.GONE, rows.getChildAt(i).findViewById(R.id.btn_delete).getVisibility());
    }
}
