// Stand-in for OneSignal's received-push event (see OneSignal.java): complete() with a
// notification shows it, with its extender applied; complete(null) shows nothing.
package com.onesignal;

public class OSNotificationReceivedEvent {

    private final OSNotification notification;
    private boolean completed;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public void complete(OSNotification shown) {
        if (completed) return;
        completed = true;
        if (shown != null) OneSignal.display(shown);
    }
}
