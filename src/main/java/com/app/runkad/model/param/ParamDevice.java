/*
 * Serializable set of device and app details plus an FCM registration id and user_app, filled by
 * NotificationHelper and posted with notifDevice.
 */
package com.app.runkad.model.param;

import java.io.Serializable;

public class ParamDevice implements Serializable {

    public String client;
    public String client_version;
    public String app_version;
    public String device_id;
    public String device_name;
    public String fcm_regid;
    public String user_app;

}
