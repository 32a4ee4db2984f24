// Stand-in for OneSignal's received notification (see OneSignal.java). The raw payload is JSON
// with a key for each getter: title, body, bigPicture, launchURL and additionalData (an object);
// other keys, such as google.sent_time, are only in the raw payload.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    private final String rawPayload;
    private final JSONObject payload;

    OSNotification(String rawPayload) {
        this.rawPayload = rawPayload;
        JSONObject p;
        try {
            p = new JSONObject(rawPayload);
        } catch (Exception e) {
            p = new JSONObject();
        }
        payload = p;
    }

    public String getRawPayload() {
        return rawPayload;
    }

    public JSONObject getAdditionalData() {
        return payload.optJSONObject("additionalData");
    }

    public String getTitle() {
        return payload.optString("title", null);
    }

    public String getBody() {
        return payload.optString("body", null);
    }

    public String getBigPicture() {
        return payload.optString("bigPicture", null);
    }

    public String getLaunchURL() {
        return payload.optString("launchURL", null);
    }

    public OSMutableNotification mutableCopy() {
        return new OSMutableNotification(rawPayload);
    }

    androidx.core.app.NotificationCompat.Extender extender;
}
