// Stand-in for the OneSignal SDK, which works only against OneSignal's push servers. Like the SDK,
// it finds the app's notification extension in the manifest's meta-data; deliver() hands it a push
// payload as the server would, and open() reports a tap on a shown push to the opened handler.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.UUID;

public class OneSignal {

    public enum LOG_LEVEL {NONE, VERBOSE}

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static Context context;
    private static boolean pushDisabled;
    private static OSRemoteNotificationReceivedHandler extension;
    private static OSNotificationOpenedHandler openedHandler;

    public static void setAppId(String id) {
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    public static void disablePush(boolean disable) {
        pushDisabled = disable;
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void initWithContext(Context ctx) {
        context = ctx.getApplicationContext();
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = meta == null ? null : meta.getString("com.onesignal.NotificationServiceExtension");
            extension = name == null ? null : (OSRemoteNotificationReceivedHandler) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            extension = null;
        }
    }

    /** The player id, made once for the install. */
    public static OSDeviceState getDeviceState() {
        if (context == null) return null;
        android.content.SharedPreferences store = context.getSharedPreferences("onesignal_stand_in", Context.MODE_PRIVATE);
        String id = store.getString("player_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString("player_id", id).apply();
        }
        return new OSDeviceState(id);
    }

    /** A push arrives with this raw payload; null when the device takes no pushes. */
    public static OSNotification deliver(String rawPayload) {
        if (context == null || pushDisabled) return null;
        OSNotification notification = new OSNotification(rawPayload);
        OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(notification);
        if (extension != null) {
            extension.remoteNotificationReceived(context, event);
        } else {
            event.complete(notification);
        }
        return notification;
    }

    /** The user taps the push. */
    public static void open(OSNotification notification) {
        if (openedHandler != null) openedHandler.notificationOpened(new OSNotificationOpenedResult(notification));
    }

    static void display(OSNotification notification) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody());
        if (notification.extender != null) notification.extender.extend(builder);
        android.app.Notification shown = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager.getNotificationChannel(shown.getChannelId()) == null) {
                manager.createNotificationChannel(new NotificationChannel(shown.getChannelId(), shown.getChannelId(), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        NotificationManagerCompat.from(context).notify(notification.getRawPayload().hashCode(), shown);
    }
}
