// Stand-in for OneSignal's received notification (see OneSignal.java). The raw payload is the JSON
// a push carries: title, alert (the body), bicon (big picture) and custom, which holds i (the
// notification id), u (launch URL) and a (additional data).
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    private final String rawPayload;
    private final JSONObject payload;
    private final JSONObject custom;

    OSNotification(String rawPayload) {
        this.rawPayload = rawPayload;
        JSONObject p;
        try {
            p = new JSONObject(rawPayload);
        } catch (Exception e) {
            p = new JSONObject();
        }
        payload = p;
        JSONObject c = payload.optJSONObject("custom");
        if (c == null) {
            try {
                c = new JSONObject(payload.optString("custom", "{}"));
            } catch (Exception e) {
                c = new JSONObject();
            }
        }
        custom = c;
    }

    public String getRawPayload() {
        return rawPayload;
    }

    public JSONObject getAdditionalData() {
        return custom.optJSONObject("a");
    }

    public String getTitle() {
        return payload.optString("title", null);
    }

    public String getBody() {
        return payload.optString("alert", null);
    }

    public String getBigPicture() {
        return payload.optString("bicon", null);
    }

    public String getLaunchURL() {
        return custom.optString("u", null);
    }

    public int getNotificationId() {
        return custom.optString("i", rawPayload).hashCode();
    }

    public OSMutableNotification mutableCopy() {
        return new OSMutableNotification(rawPayload);
    }

    androidx.core.app.NotificationCompat.Extender extender;
}
