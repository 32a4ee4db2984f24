// Stand-in for OneSignal's editable notification copy (see OneSignal.java).
package com.onesignal;

import androidx.core.app.NotificationCompat;

public class OSMutableNotification extends OSNotification {

    OSMutableNotification(String rawPayload) {
        super(rawPayload);
    }

    public void setExtender(NotificationCompat.Extender extender) {
        this.extender = extender;
    }
}
