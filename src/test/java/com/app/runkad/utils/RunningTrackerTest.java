/*
 * Robolectric test of RunningTracker driven by a real GPSLocationService fed simulated GPS fixes.
 * It checks the first map point, the distance between samples, and that a pause stops counting. It
 * also checks that a restart followed by a stop leaves no work on the main looper, and that
 * stopping and destroying the service shuts down its speech engine.
 */
package com.app.runkad.utils;

import static com.app.runkad.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.app.runkad.services.GPSLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The older tracker, sampling GPSLocationService once a second. */
@RunWith(RobolectricTestRunner.class)
public class RunningTrackerTest {

    private static final double LAT = -6.2, LNG = 106.8;

    private static void fix(LocationManager lm, double metresNorth) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // 111195 m is about one degree of latitude, so this turns metres north into degrees.
        // Idling the main looper afterwards delivers the fix to listeners.
        l.setLatitude(LAT + metresNorth / 111195.0);
        l.setLongitude(LNG);
        l.setSpeed(3f);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countsDistanceAndMapPointsBetweenSamplesUntilPaused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ServiceController<GPSLocationService> gpsController = Robolectric.buildService(GPSLocationService.class).create();
        GPSLocationService gps = gpsController.get();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        fix(lm, 0);
        assertTrue(gps.getReady());

        RunningTracker tracker = new RunningTracker(gps, RuntimeEnvironment.getApplication());
        tracker.startRunning();
        // The tracker samples once a second, so the looper is idled until the first sample has
        // recorded the start point.
        assertTrue(idleUntil(() -> tracker.getMapCoordinates() != null));
        assertEquals("|" + LAT + "," + LNG, tracker.getMapCoordinates());

        fix(lm, 20);
        assertTrue(idleUntil(() -> tracker.getTotalDistanceMeters() > 0));
        assertEquals(20.0, tracker.getTotalDistanceMeters(), 0.2);
        // Each point is preceded by "|", so splitting and subtracting one counts two points: the
        // start and the 20 m fix.
        assertEquals(2, tracker.getMapCoordinates().split("\\|").length - 1);

        tracker.pauseRunning();
        fix(lm, 40);
        // 1.2 s is longer than one sampling second, and idleUntil with a never-true condition
        // idles for as long as it allows. A sample would therefore run here if the pause had not
        // stopped it.
        Thread.sleep(1200);
        idleUntil(() -> false);
        // The pause kept the 19.9 m, truncated, and a 0.76 m stride
        assertEquals(19L, (long) tracker.getRunning().distance);
        // 19.9 m over a 0.76 m stride is about 26.2, truncated to 26 steps.
        assertEquals(26L, (long) tracker.getRunning().step);

        // Started again after the pause, then stopped: no timer of either start samples on.
        tracker.startRunning();
        tracker.stopRunning();
        Thread.sleep(100);
        // The short sleep and idle let any task posted by the start or stop run before the longer
        // wait, after which nothing may remain due.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1200);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

        gps.stopService();
        assertTrue(shadowOf(gps).isStoppedBySelf());
        gpsController.destroy();
        assertTrue(shadowOf(speech).isShutdown());
    }
}
