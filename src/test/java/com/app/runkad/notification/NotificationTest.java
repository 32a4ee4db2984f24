/*
 * Robolectric tests that run push notifications through the app against a test backend. They cover
 * the device token's link to the signed-in user, and a delivered push being stored, posted, listed
 * and read in the dialog that opens its news event. They also cover which screen an opened push
 * starts, how a stored push gets its id, and the push switch turned off. Each test starts the
 * backend in setUp and checks the local store through DataApp.dao().
 */
package com.app.runkad.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.app.runkad.R;
import com.app.runkad.TestBackend;
import com.app.runkad.activity.ActivityDialogNotification;
import com.app.runkad.activity.ActivityNewsEventDetails;
import com.app.runkad.activity.ActivityNotification;
import com.app.runkad.activity.ActivitySplash;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.NewsEvent;
import com.app.runkad.model.User;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Push payload shared by the tests. Its google.sent_time becomes the stored id looked up in
     * the delivery test. Its additionalData type and object lead the dialog's open button to the
     * news event with id 4.
     */
    private static final String PUSH = "{\"google.sent_time\":1765000000000,\"title\":\"Race day\",\"body\":\"Starts at 7\","
            + "\"additionalData\":{\"type\":\"NEWS-EVENT\",\"object\":\"4\"}}";

    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start();
        // A fixed ANDROID_ID gives every test the same device identity in the secure settings.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /**
     * Counts the notifications posted so far, read from Robolectric's shadow of the
     * NotificationManager.
     */
    private int shownCount() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void deviceTokenReachesServerLinkedToSignedInUser() throws Exception {
        User user = TestBackend.signIn("Tia");
        NotificationHelper.init(app);
        // The looper is idled until the server holds a device row carrying this user's id; only
        // then is the stored token compared with the server's rows.
        TestBackend.idleUntil(() -> server.devices().values().stream().anyMatch(d -> user.id.toString().equals(d.get("user_app"))));
        String token = DataApp.pref().getFcmRegId();
        assertFalse(token.isEmpty());
        Map<String, String> device = server.devices().values().stream().filter(d -> token.equals(d.get("fcm_regid"))).findFirst().get();
        assertEquals(user.id.toString(), device.get("user_app"));
    }

    @Test
    public void deliveredPushIsStoredShownListedAndReadInTheDialog() throws Exception {
        OneSignal.deliver(PUSH);
        assertEquals(1, shownCount());
        assertEquals(1, DataApp.dao().getNotificationUnreadCount());
        assertEquals("Race day", DataApp.dao().getNotification(1765000000000L).title);

        ActivityNotification list = Robolectric.buildActivity(ActivityNotification.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Without a measure and layout pass the RecyclerView binds no rows, and getChildAt(0)
        // would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 1000);
        View row = recycler.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread).getVisibility());
        row.performClick();
        // The row click starts the dialog; its intent is taken from the shadow and used to build
        // that activity.
        Intent dialogIntent = shadowOf(list).getNextStartedActivity();
        ActivityDialogNotification dialog = Robolectric.buildActivity(ActivityDialogNotification.class, dialogIntent).setup().get();
        assertEquals("Starts at 7", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // Opening the dialog marks the push read, so the unread count drops from 1 to 0.
        assertEquals(0, DataApp.dao().getNotificationUnreadCount());
        dialog.findViewById(R.id.btn_open).performClick();
        // The open button must finish the dialog; once it is finishing, the started intent must
        // name the details screen and carry a NewsEvent with id 4.
        TestBackend.idleUntil(dialog::isFinishing);
        Intent details = shadowOf(dialog).getNextStartedActivity();
        assertEquals(ActivityNewsEventDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(Long.valueOf(4), ((NewsEvent) details.getSerializableExtra("OBJ")).id);
    }

    @Test
    public void openedPushOpensItsDialogOrTheSplashWhenNotStored() {
        OneSignal.open(OneSignal.deliver(PUSH));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDialogNotification.class.getName(), opened.getComponent().getClassName());

        // This payload has neither google.sent_time nor unique_id. It is still stored, making two
        // entries, yet opening it starts ActivitySplash instead of the dialog.
        OSNotification unknown = OneSignal.deliver("{\"title\":\"No id\",\"body\":\"x\"}");
        assertEquals(2, DataApp.dao().getAllNotification().size());
        OneSignal.open(unknown);
        assertEquals(ActivitySplash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void idFallsBackFromSentTimeToUniqueId() {
        OneSignal.deliver("{\"title\":\"A\",\"additionalData\":{\"unique_id\":77}}");
        assertEquals("A", DataApp.dao().getNotification(77L).title);
        // When both are present google.sent_time wins, so the push is found under 88 and nothing
        // is found under 99.
        OneSignal.deliver("{\"google.sent_time\":88,\"title\":\"B\",\"additionalData\":{\"unique_id\":99}}");
        assertEquals("B", DataApp.dao().getNotification(88L).title);
        assertNull(DataApp.dao().getNotification(99L));
    }

    @Test
    public void pushSwitchedOffStoresAndShowsNothing() {
        // commit() writes the switch synchronously, so it is in place before the delivery below.
        app.getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE).edit().putBoolean("PUSH_NOTIFICATION", false).commit();
        OneSignal.deliver(PUSH);
        assertTrue(DataApp.dao().getAllNotification().isEmpty());
        assertEquals(0, shownCount());
    }
}
