/*
 * Handles each incoming OneSignal push. It stores a copy in the local notification store, triggers
 * the app's own sound and vibration, and then lets OneSignal show the push with the app's channel,
 * icon and color. Saving and sound only happen when the push-notification preference is on. Field
 * values from the push payload's additional data override the standard title, image and link
 * fields.
 */
package com.app.runkad.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.app.runkad.R;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.type.NotifType;
import com.app.runkad.room.table.NotificationEntity;
import com.google.gson.Gson;
import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import java.util.HashMap;

import org.json.JSONObject;

public class OneSignalService implements OneSignal.OSRemoteNotificationReceivedHandler {

    private static int VIBRATION_TIME = 500;

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        // With push notifications turned off the event completes with null, which suppresses
        // display, and nothing is saved or played.
        boolean is_push_notif_enabled=DataApp.pref().getPushNotification();
        if(!is_push_notif_enabled){
            notificationReceivedEvent.complete(null);
            return;
        }
        OSNotification notification = notificationReceivedEvent.getNotification();
        JSONObject data = notification.getAdditionalData();
        // data may be null when the push carries no additional data. It is only read inside the
        // try blocks below, so a null falls through to their catches.
        Log.i("OneSignalExample", "Received Notification Data: " + data);
        // Read here so the anonymous extender below can capture it as an effectively final local.
        String channelId = context.getString(R.string.notification_channel_server);


        // Notification saved to database
        NotificationEntity ne = new NotificationEntity();
        try {
            // Gson turns untyped JSON numbers into Double, hence the cast. If the key is missing,
            // get returns null and unboxing throws, which falls back to unique_id. If both fail,
            // id keeps the entity's initial value.
            HashMap payload = new Gson().fromJson(notification.getRawPayload(), HashMap.class);
            ne.id = ((Double) payload.get("google.sent_time")).longValue();
        } catch (Exception e) {
            try {
                ne.id = data.getLong("unique_id");
            } catch (Exception ex) {
            }
        }
        ne.title = notification.getTitle();
        ne.content = notification.getBody();
        ne.type = NotifType.DEFAULT.value();
        ne.image = (!TextUtils.isEmpty(notification.getBigPicture())) ? notification.getBigPicture() : null;
        ne.link = (!TextUtils.isEmpty(notification.getLaunchURL())) ? notification.getLaunchURL() : null;
        try {
            // Each present key overrides the value set above, e.g. an "image" entry replaces
            // getBigPicture(). An exception part way through keeps whatever overrides were already
            // applied.
            if (!data.isNull("type")) ne.type = data.getString("type");
            if (!data.isNull("object")) ne.object = data.getString("object");
            if (!data.isNull("image")) ne.image = data.getString("image");
            if (!data.isNull("link")) ne.link = data.getString("link");
        } catch (Exception e) {
        }
        ne.created_at = System.currentTimeMillis();
        ne.read = false;
        NotificationHelper.saveNotification(ne);

        // play notification default sound and vibration
        NotificationHelper.vibrationAndPlaySound(context);

        OSMutableNotification mutableNotification = notification.mutableCopy();
        mutableNotification.setExtender(new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
                builder.setAutoCancel(true);
                // Clears the builder's own vibration pattern, leaving the helper call above as the
                // source of vibration.
                builder.setVibrate(null);
                builder.setChannelId(channelId);
                Bitmap bm= BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round);
                builder.setLargeIcon(bm);
                builder.setColor(context.getResources().getColor(R.color.primary));
                return builder;
            }
        });

        // Completing with the modified copy makes OneSignal display it with the extender applied.
        notificationReceivedEvent.complete(mutableNotification);
    }

}
