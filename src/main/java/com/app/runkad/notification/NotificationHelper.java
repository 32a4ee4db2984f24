/*
 * Sets up push messaging through Firebase Cloud Messaging and OneSignal and reports this device to
 * the server. init runs the Firebase path first: it fetches the FCM token with limited retries,
 * stores it, posts device details through notifDevice and subscribes to the ALL-DEVICE topic. The
 * OneSignal path then applies the push preference, registers an opened-notification handler and
 * re-sends the stored token. Opened notifications are matched against entries saved by
 * saveNotification.
 */
package com.app.runkad.notification;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.app.runkad.BuildConfig;
import com.app.runkad.activity.ActivityDialogNotification;
import com.app.runkad.activity.ActivitySplash;
import com.app.runkad.connection.API;
import com.app.runkad.connection.RestAdapter;
import com.app.runkad.connection.response.Resp;
import com.app.runkad.data.DataApp;
import com.app.runkad.data.SharedPref;
import com.app.runkad.model.Config;
import com.app.runkad.model.param.ParamDevice;
import com.app.runkad.room.table.NotificationEntity;
import com.app.runkad.utils.Tools;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationHelper {

    /**
     * Counts online token requests for the whole process and is never reset: request 1 fails at
     * count 1, retries follow, and the failure at count 11 ends them, so at most 11 requests are
     * made.
     */
    private static int fcm_count = 0;
    private static int FCM_MAX_COUNT = 10;

    public static void init(Context ctx) {
        firebaseNotificationInit(ctx);
        oneSignalInit(ctx);
    }

    /*
        start firebase notification ----------------------------------------------------------------------------------------------------------------------------------
    */

    /**
     * setup firebase notification
     * @param ctx
     */
    public static void firebaseNotificationInit(Context ctx) {
        // Firebase must be initialized before FirebaseMessaging.getInstance is used below.
        FirebaseApp.initializeApp(ctx);
        obtainFirebaseToken(ctx);
        subscribeTopicNotif(ctx);
    }

    /**
     * obtain firebase token
     * @param ctx
     */
    private static void obtainFirebaseToken(Context ctx) {
        // Offline: no request is made, the counter is not increased and no retry is scheduled.
        if (!Tools.isConnect(ctx)) return;

        fcm_count++;
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                if (fcm_count > FCM_MAX_COUNT) return;
                // Task listeners without an executor run on the main thread, so the retry is
                // posted there after 500 ms.
                new Handler().postDelayed(() -> obtainFirebaseToken(ctx), 500);
                return;
            }
            String FCM_TOKEN = task.getResult();
            // Saved to preferences even when empty, replacing any earlier value; only a non-empty
            // token is posted.
            DataApp.pref().setFcmRegId(FCM_TOKEN);
            if (!TextUtils.isEmpty(FCM_TOKEN)) sendRegistrationToServer(ctx, FCM_TOKEN);
        });
    }

    /**
     * send token to server
     * @param ctx
     * @param token
     */
    private static void sendRegistrationToServer(Context ctx, String token) {
        Log.d("FCM_TOKEN", "" + token);
        ParamDevice obj = Tools.getDeviceInfo(ctx);
        obj.fcm_regid = token;
        // An exception while reading the user, such as a null id, is swallowed and user_app keeps
        // the value from getDeviceInfo.
        try {
            if (DataApp.global().isLogin()) {
                obj.user_app = DataApp.global().getUser().id.toString();
            } else {
                obj.user_app = null;
            }
        } catch (Exception e) {
            //
        }

        API api = RestAdapter.createAPI();
        Call<Resp> callbackCall = api.notifDevice(obj);
        // Asynchronous with no retry; the response is ignored and a failure is only logged.
        callbackCall.enqueue(new Callback<Resp>() {
            @Override
            public void onResponse(Call<Resp> call, Response<Resp> response) {
            }

            @Override
            public void onFailure(Call<Resp> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
            }
        });
    }

    /*
        end firebase notification -------------------------------------------------------------------------------------------------------------------------------------
    */

    public static String getOneSignalAppId() {
        // Applies the OneSignal app id from the server config when it is non-empty, then returns
        // the OneSignal player id; any exception, such as a missing config, returns an empty
        // string.
        try {
            Config res = DataApp.global().getServerConfig();
            if (!TextUtils.isEmpty(res.notif_one_signal_appid)) {
                OneSignal.setAppId(res.notif_one_signal_appid);
            }
            String PlayerId = OneSignal.getDeviceState().getUserId();
            Log.d("ONE SIGNAL : PlayerId", PlayerId);
            return PlayerId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * subscribe notification to receive all notification
     * @param ctx
     */
    private static void subscribeTopicNotif(Context ctx) {
        FirebaseMessaging.getInstance().subscribeToTopic("ALL-DEVICE").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    public static void oneSignalInit(Context ctx) {
        // Push is disabled exactly when the saved push preference is false.
        OneSignal.disablePush(!new SharedPref(ctx).getPushNotification());
        if(BuildConfig.DEBUG){
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        }
        OneSignal.initWithContext(ctx);
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
        onOneSignalOpenNotification(ctx);
        // The token request above finishes asynchronously, so this posts the earlier stored token,
        // possibly empty, which unlike the Firebase path is not skipped.
        sendRegistrationToServer(ctx, DataApp.pref().getFcmRegId());
    }

    /**
     * on notification opened
     * @param ctx
     */
    public static void onOneSignalOpenNotification(Context ctx) {
        OneSignal.setNotificationOpenedHandler(result -> {
            OSNotification notification = result.getNotification();
            JSONObject data = notification.getAdditionalData();

            long unique_id = -1;
            try {
                // Gson reads JSON numbers as Double, so a google.sent_time of 1234.0 becomes 1234;
                // a missing key or a non-number throws and falls back to the additional data.
                Map root = new Gson().fromJson(notification.getRawPayload(), HashMap.class);
                unique_id = ((Double) root.get("google.sent_time")).longValue();
            } catch (Exception e) {
                try {
                    // A null data object or missing key leaves unique_id at -1, which is still
                    // looked up.
                    unique_id = data.getLong("unique_id");
                } catch (Exception ex) {
                    // notif untracked
                }
            }

            NotificationEntity entity = DataApp.dao().getNotification(unique_id);

            Intent intent = new Intent(ctx, ActivitySplash.class);
            // With no saved entry for the id, the splash screen opens.
            if (entity != null) {
                intent = ActivityDialogNotification.navigateBase(ctx, entity, true);
            }
            // Needed because ctx may not be an Activity when the handler fires.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        });
    }

    /**
     * save notification
     * @param entity
     */
    public static void saveNotification(NotificationEntity entity) {
        DataApp.dao().insertNotification(entity);
    }

    /**
     * Vibrates for 500 ms if enabled, then plays the saved ringtone; separate try blocks keep a
     * failure in one, such as a null ringtone, from stopping the other.
     */
    public static void vibrationAndPlaySound(Context ctx) {
        try {
            boolean vibration_pref = DataApp.pref().getVibration();
            if (vibration_pref) {
                Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
            }
        } catch (Exception e) {
            //
        }
        try {
            String uri_ringtone = DataApp.pref().getRingtone();
            Uri notificationSound = Uri.parse(uri_ringtone);
            Ringtone r = RingtoneManager.getRingtone(ctx, notificationSound);
            r.play();
        } catch (Exception e) {
            //
        }
    }

}
