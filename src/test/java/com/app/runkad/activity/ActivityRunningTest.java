/*
 * Robolectric tests that drive the run screen end to end. The run screen binds to a
 * MyForegroundService that the test creates and hands to bindService. GPS fixes are injected into
 * the LocationManager, and runs are saved on the local TestBackend. The service keeps the route,
 * while screens bind to it, show its state, and may close and reopen as the run goes on. The tests
 * sign in, bind the service, build the activity, wait for the first fix to show START, pick a type
 * and feed fixes. They then stop and save through stopAndSave, which checks that the route screen
 * opens with the saved Running.
 */
package com.app.runkad.activity;

import static com.app.runkad.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.runkad.R;
import com.app.runkad.TestBackend;
import com.app.runkad.model.Challenge;
import com.app.runkad.model.Running;
import com.app.runkad.model.User;
import com.app.runkad.services.MyForegroundService;
import com.app.runkad.utils.Tools;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Instrumenting the service makes its clock the looper's, so 3 s pass between fixes at once. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.app.runkad.services")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityRunningTest {

    /**
     * bindService sets this field and fix uses it, so bindService must run first in each test.
     */
    private LocationManager lm;

    private void fix(double metresNorth) {
        TestBackend.gpsFix(lm, metresNorth);
    }

    /** The host's part: create the service and hand its binder to bindService. */
    private MyForegroundService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyForegroundService service = Robolectric.buildService(MyForegroundService.class).create().get();
        // The service's own binder is registered for bindService calls with this intent, so the
        // activity binds to the same instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MyForegroundService.class),
                new ComponentName(app, MyForegroundService.class), service.onBind(null));
        return service;
    }

    /** Taps STOP & SAVE, then SEE ROUTE, and returns the run the server saved. */
    private Running stopAndSave(ActivityRunning activity, Button primary) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        primary.performClick();
        // The wait ends only on an AlertDialog other than the one shown before the tap, so a
        // dialog left from an earlier step is not taken for the save result.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Running read from EXTRA_OBJ of the started route screen is the run as the server
        // saved it.
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityImageRunning.class.getName(), route.getComponent().getClassName());
        return (Running) route.getSerializableExtra(ActivityImageRunning.EXTRA_OBJ);
    }

    @Test
    public void wholeRunFromFirstFixToSavedRun() throws Exception {
        User user = TestBackend.signIn("Runner");
        MyForegroundService service = bindService();

        ActivityRunning activity = Robolectric.buildActivity(ActivityRunning.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Until a first fix arrives, a progress dialog waits and the primary button stays hidden.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Waiting for location", shadowOf(waiting).getMessage());
        Button primary = activity.findViewById(R.id.btn_primary), secondary = activity.findViewById(R.id.btn_secondary);
        assertEquals(View.GONE, primary.getVisibility());

        // The first fix makes START appear.
        fix(0);
        assertTrue(idleUntil(() -> primary.getVisibility() == View.VISIBLE));
        assertEquals("START", primary.getText().toString());

        activity.findViewById(R.id.lyt_type).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 1 is WALK.
        types.getListView().performItemClick(null, 1, 1);
        assertEquals("WALK", ((TextView) activity.findViewById(R.id.type)).getText().toString());

        primary.performClick();
        assertEquals("STOP & SAVE", primary.getText().toString());
        // Fixes at 0, 12 and 24 m north arrive while the run is running.
        for (int m = 0; m <= 24; m += 12) fix(m);
        secondary.performClick();
        assertEquals("RESUME", secondary.getText().toString());
        // These two fixes arrive while the run is paused.
        fix(36);
        fix(48);
        secondary.performClick();
        fix(60);
        fix(72);
        // The looper clock moves 3 s further before the figures are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("44 m", ((TextView) activity.findViewById(R.id.distance)).getText().toString());
        assertEquals("00:00:09", ((TextView) activity.findViewById(R.id.duration)).getText().toString());
        assertEquals("56", ((TextView) activity.findViewById(R.id.step)).getText().toString());
        // The expected pace is the 9 s shown, which is 0.15 min, divided by the 44 m, which is
        // 0.044 km.
        assertEquals(Tools.formatSpeed(0.15 / 0.044), ((TextView) activity.findViewById(R.id.speed)).getText().toString());
        // The route holds two parts, matching the stretches before the pause and after resume.
        assertEquals(2, service.getListPoints().size());

        Running saved = stopAndSave(activity, primary);
        assertNotNull(saved.id);
        assertEquals(user.id, saved.user_app_id);
        assertEquals("WALK", saved.type);
        assertEquals(44L, (long) saved.distance);
        // The uploaded picture is the map's drawing of the route, cropped square.
        Bitmap picture = Tools.base64ToBitmap(saved.image);
        assertEquals(400, picture.getWidth());
        int routePixels = 0;
        // The test counts pixels in the app's primary color, and more than 100 of them means the
        // route line was drawn into the picture.
        for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) if (picture.getPixel(x, y) == activity.getColor(R.color.primary)) routePixels++;
        assertTrue(routePixels > 100);
    }

    @Test
    public void nextRunAfterAChallengeRunSavedWhilePausedStartsClean() throws Exception {
        TestBackend.signIn("Runner");
        MyForegroundService service = bindService();
        Challenge challenge = new Challenge();
        challenge.id = 1L;
        challenge.name = "Run Around The World";
        ActivityRunning first = Robolectric.buildActivity(ActivityRunning.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityRunning.class).putExtra("OBJ", challenge)).setup().get();
        Button primary = first.findViewById(R.id.btn_primary);
        fix(0);
        assertTrue(idleUntil(() -> primary.getVisibility() == View.VISIBLE));
        primary.performClick();
        for (int m = 0; m <= 24; m += 12) fix(m);
        // The run is paused before saving, and the save must still carry challenge 1.
        first.findViewById(R.id.btn_secondary).performClick();
        assertEquals(1L, (long) stopAndSave(first, primary).challenge_id);

        // A second run without a challenge, WALK chosen before START, 1 km further north.
        ActivityRunning second = Robolectric.buildActivity(ActivityRunning.class).setup().get();
        Button start = second.findViewById(R.id.btn_primary);
        // No new fix is sent, yet START still appears.
        assertTrue(idleUntil(() -> start.getVisibility() == View.VISIBLE));
        // With no challenge in the intent, the challenge line is hidden, so nothing is left over
        // from the first run.
        assertEquals(View.GONE, second.findViewById(R.id.challenge).getVisibility());
        second.findViewById(R.id.lyt_type).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        start.performClick();
        // The test sends 22 fixes from 1000 m to 1105 m north in 5 m steps, 21 steps in all.
        for (int i = 0; i <= 21; i++) fix(1000 + 5 * i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // 999 / 111195.0 turns 999 m into degrees of latitude. Every stored point must lie at
        // least that far north of -6.2, so none of the first run's points remain.
        for (List<LatLng> part : service.getListPoints()) for (LatLng p : part) assertTrue(p.latitude > -6.2 + 999 / 111195.0);
        // 60 s of walking: MET 5 gives 6 kcal, where RUN's MET 8 would give 10.
        assertEquals("00:01:00", ((TextView) second.findViewById(R.id.duration)).getText().toString());
        assertEquals("6", ((TextView) second.findViewById(R.id.calories)).getText().toString());
        Running saved = stopAndSave(second, start);
        assertNull(saved.challenge_id);
        assertEquals("WALK", saved.type);
        assertEquals(21 * 4L, (long) saved.distance); // each 5 m step truncates to 4 m
        assertEquals(6L, (long) saved.calories);
    }

    @Test
    public void runGoesOnAcrossClosedAndReopenedScreens() throws Exception {
        TestBackend.signIn("Runner");
        bindService();
        // Closed before the first fix: its wait for the ready service ends with it.
        ActivityController<ActivityRunning> early = Robolectric.buildActivity(ActivityRunning.class).setup();
        early.pause().stop().destroy();
        ActivityController<ActivityRunning> firstScreen = Robolectric.buildActivity(ActivityRunning.class).setup();
        Button primary = firstScreen.get().findViewById(R.id.btn_primary);
        fix(0);
        assertTrue(idleUntil(() -> primary.getVisibility() == View.VISIBLE));
        // Real time passes, and the looper then runs whatever is due, so any work still pending
        // from the early screen runs before its button is checked.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, early.get().findViewById(R.id.btn_primary).getVisibility());

        firstScreen.get().findViewById(R.id.lyt_type).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        primary.performClick();
        for (int m = 0; m <= 24; m += 12) fix(m);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        firstScreen.pause().stop().destroy();
        // Destroying the screen unbinds it from the service.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        TextView closedDistance = firstScreen.get().findViewById(R.id.distance);
        fix(36);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The steps 0 to 12 to 24 count 11 m each, 22 m in all. The fix at 36 m still reaches the
        // service, as the 33 m saved later shows, but the destroyed screen no longer updates.
        assertEquals("22 m", closedDistance.getText().toString());

        // Reopened with a route drawn, then paused, closed and reopened: STOP saves the whole WALK.
        ActivityController<ActivityRunning> second = Robolectric.buildActivity(ActivityRunning.class).setup();
        // The secondary button pauses the run on this reopened screen.
        second.get().findViewById(R.id.btn_secondary).performClick();
        second.pause().stop().destroy();
        ActivityRunning third = Robolectric.buildActivity(ActivityRunning.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Running saved = stopAndSave(third, third.findViewById(R.id.btn_primary));
        // Three 12 m steps at 11 m each give the saved 33 m, including the step taken after the
        // first screen closed.
        assertEquals(33L, (long) saved.distance);
        assertEquals("WALK", saved.type);

        // A type picked after the save waits for the next START.
        third.findViewById(R.id.lyt_type).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("RUN", ((TextView) third.findViewById(R.id.type)).getText().toString());
        // START and at once STOP, before any route: nothing to save.
        Button again = third.findViewById(R.id.btn_primary);
        again.performClick();
        // A second tap right after START stops at once, and with no route the button goes back to
        // START.
        again.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("START", again.getText().toString());
    }
}
