package com.app.runkad.model;

import java.io.Serializable;

/**
 * Settings the server hands to the app at start.
 */
public class Config implements Serializable {
    /**
     * Starts empty rather than null; the server's settings fill it in.
     */
    public String notif_one_signal_appid = "";
}
