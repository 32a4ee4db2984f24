package com.app.runkad.activity;

import static com.app.runkad.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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
import com.app.runkad.model.Running;
import com.app.runkad.model.User;
import com.app.runkad.services.MyForegroundService;
import com.app.runkad.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Instrumenting the service makes its clock the looper's, so 3 s pass between fixes at once. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.app.runkad.services")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityRunningTest {

    private LocationManager lm;

    private void fix(double metresNorth) {
        TestBackend.gpsFix(lm, metresNorth);
    }

    @Test
    public void wholeRunFromFirstFixToSavedRun() throws Exception {
        User user = TestBackend.signIn("Runner");
        Application app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The host's part: create the service and hand its binder to bindService.
        MyForegroundService service = Robolectric.buildService(MyForegroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MyForegroundService.class),
                new ComponentName(app, MyForegroundService.class), service.onBind(null));

        ActivityRunning activity = Robolectric.buildActivity(ActivityRunning.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Waiting for location", shadowOf(waiting).getMessage());
        Button primary = activity.findViewById(R.id.btn_primary), secondary = activity.findViewById(R.id.btn_secondary);
        assertEquals(View.GONE, primary.getVisibility());

        fix(0);
        assertTrue(idleUntil(() -> primary.getVisibility() == View.VISIBLE));
        assertEquals("START", primary.getText().toString());

        activity.findViewById(R.id.lyt_type).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().performItemClick(null, 1, 1);
        assertEquals("WALK", ((TextView) activity.findViewById(R.id.type)).getText().toString());

        primary.performClick();
        assertEquals("STOP & SAVE", primary.getText().toString());
        for (int m = 0; m <= 24; m += 12) fix(m);
        secondary.performClick();
        assertEquals("RESUME", secondary.getText().toString());
        fix(36);
        fix(48);
        secondary.performClick();
        fix(60);
        fix(72);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("44 m", ((TextView) activity.findViewById(R.id.distance)).getText().toString());
        assertEquals("00:00:09", ((TextView) activity.findViewById(R.id.duration)).getText().toString());
        assertEquals("56", ((TextView) activity.findViewById(R.id.step)).getText().toString());
        assertEquals(Tools.formatSpeed(0.15 / 0.044), ((TextView) activity.findViewById(R.id.speed)).getText().toString());
        assertEquals(2, service.getListPoints().size());

        primary.performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != types));
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        success.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityImageRunning.class.getName(), route.getComponent().getClassName());
        Running saved = (Running) route.getSerializableExtra(ActivityImageRunning.EXTRA_OBJ);
        assertNotNull(saved.id);
        assertEquals(user.id, saved.user_app_id);
        assertEquals("WALK", saved.type);
        assertEquals(44L, (long) saved.distance);
        // The uploaded picture is the map's drawing of the route, cropped square.
        Bitmap picture = Tools.base64ToBitmap(saved.image);
        assertEquals(400, picture.getWidth());
        int routePixels = 0;
        for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) if (picture.getPixel(x, y) == activity.getColor(R.color.primary)) routePixels++;
        assertTrue(routePixels > 100);
    }
}
