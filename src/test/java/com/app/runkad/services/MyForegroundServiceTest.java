/*
 * Robolectric tests that call MyForegroundService directly, feeding it GPS fixes a given number of
 * metres north through TestBackend.gpsFix and reading the running record it keeps. setUp creates
 * the service, sends INIT_SERVICE, gives one fix at 0 m and then sends START_SERVICE, so every
 * test begins with a run already started.
 */
package com.app.runkad.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import com.app.runkad.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The tracking rules: segments, pauses, pace, steps and calories. The service's clock is the looper's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.app.runkad.services")
public class MyForegroundServiceTest {

    private MyForegroundService service;
    private LocationManager lm;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        service = Robolectric.buildService(MyForegroundService.class).create().get();
        command("INIT_SERVICE");
        fix(0);
        command("START_SERVICE");
    }

    /**
     * Sends an action straight to onStartCommand, without going through startService.
     */
    private void command(String action) {
        service.onStartCommand(new Intent(action), 0, 0);
    }

    private void fix(double metresNorth) {
        TestBackend.gpsFix(lm, metresNorth);
    }

    @Test
    public void paceIsMinutesPerKmAndZeroWhenTooShortOrTooSlow() {
        fix(0);
        fix(6);
        // Two fixes 6 m apart leave the run under 10 m, so the pace stays 0.
        assertEquals(0.0, service.getRunning().avg_speed, 0);   // under 10 m
        // Worked number for the check below: 6 s is 0.1 min and 27 m is 0.027 km, so the expected
        // pace is about 3.70 min/km.
        fix(18);
        fix(30);
        // 27 m (5 + 11 + 11, truncated) in 6 s
        assertEquals(0.1 / 0.027, service.getRunning().avg_speed, 1e-9);

        // START_SERVICE again begins a fresh run. The seven fixes 2.5 m apart make six segments,
        // each truncated to 2 m, which gives a distance of 12.
        command("START_SERVICE");
        for (double m = 0; m <= 15; m += 2.5) fix(m);
        // 2 m every 3 s: 20 min/km is slower than 15, so no pace
        assertEquals(12L, (long) service.getRunning().distance);
        assertEquals(0.0, service.getRunning().avg_speed, 0);
    }

    @Test
    public void secondRunDoesNotKeepTheFirstRunsPaceFilter() {
        fix(0);
        fix(40);
        for (int i = 0; i < 6; i++) fix(40);   // the first run ends standing still
        // A restart after standing still must not carry the stationary fixes into the new run's
        // pace. Here 3 s is 0.05 min over 0.024 km, about 2.08 min/km.
        command("START_SERVICE");
        fix(0);
        fix(12.5);
        fix(25);
        // 24 m (12 + 12) in 3 s: the run's first segment takes no time
        assertEquals(0.05 / 0.024, service.getRunning().avg_speed, 1e-9);
    }

    @Test
    public void caloriesFollowTheChosenTypeAndStepsTheStride() {
        // 600000 ms is ten minutes; the default type burns 98 calories over them and WALK burns
        // 61.
        assertEquals(98L, (long) service.getCaloriesBurned(0L, 600000L));
        assertEquals(7L, (long) service.getStep(6L));
        service.getRunning().type = "WALK";
        fix(0);
        fix(12);
        // The fixes taken after choosing WALK leave the chosen type in place.
        assertEquals("WALK", service.getRunning().type);
        assertEquals(61L, (long) service.getCaloriesBurned(0L, 600000L));
    }

    @Test
    public void longStraightStretchIsReducedToItsEnds() {
        List<LatLng> line = new ArrayList<>();
        // 21 points 0.0001° of latitude apart on one meridian form a straight line.
        // reduceLastPoints keeps only its first and last point, the last being index 20.
        for (int i = 0; i < 21; i++) line.add(new LatLng(-6.2 + i * 0.0001, 106.8));
        List<LatLng> reduced = service.reduceLastPoints(line);
        assertEquals(2, reduced.size());
        assertEquals(-6.2 + 20 * 0.0001, reduced.get(1).latitude, 1e-12);
    }
}
