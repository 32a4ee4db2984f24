package com.app.runkad;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespUser;
import com.app.runkad.data.Constant;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.User;
import com.app.runkad.model.param.ParamUser;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Tests' shared part: the backend stand-in in this process, waiting on replies, a signed-in user. */
public class TestBackend {

    private static BackendServer server;
    private static int users = 0;

    public static BackendServer start() throws Exception {
        // One server per test process on a free port; later calls reuse it but still point the app
        // at it.
        if (server == null) server = BackendServer.start(0);
        Constant.SERVER_URL = "http://127.0.0.1:" + server.port() + "/";
        return server;
    }

    /** Runs the main looper until cond holds, for at most about five seconds. */
    public static boolean idleUntil(BooleanSupplier cond) throws InterruptedException {
        // 500 rounds of a 10 ms sleep give about five seconds. The last idle runs even when cond
        // already holds, so queued work is flushed.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }

    /** Signs up a new user on the stand-in and keeps it as the session's user. */
    public static User signIn(String name) throws Exception {
        start();
        // The counter and nanoTime make each e-mail unique, so repeated sign-ups never collide.
        ParamUser param = new ParamUser(name.toLowerCase() + (++users) + System.nanoTime() + "@test.local", "secret");
        param.name = name;
        param.team = "Team " + name;
        AtomicReference<User> user = new AtomicReference<>();
        new Request(RuntimeEnvironment.getApplication()).signUp(param, new RequestListener<RespUser>() {
            @Override
            public void onSuccess(RespUser resp) {
                user.set(resp.data);
            }
        });
        // If sign-up gets no reply in time, null becomes the session user.
        idleUntil(() -> user.get() != null);
        DataApp.global().setUser(user.get());
        return user.get();
    }

    /** A GPS fix 3 s after the previous one, that many metres north of the start. */
    public static void gpsFix(LocationManager lm, double metresNorth) {
        // Advances the clock three seconds first, so consecutive fixes are spaced in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // One degree of latitude is taken as 111,195 m, so 1,000 m north adds about 0.009 degrees.
        l.setLatitude(-6.2 + metresNorth / 111195.0);
        l.setLongitude(106.8);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
