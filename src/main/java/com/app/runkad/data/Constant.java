/*
 * Holds app-wide settings in mutable static fields; getServerUrl returns SERVER_URL as it stands
 * at call time, so reassigning the field redirects API clients built afterwards.
 */
package com.app.runkad.data;

public class Constant {

    /** The backend's address, a setting: -Drunkad.server=http://127.0.0.1:PORT/ points it elsewhere. */
    public static String SERVER_URL = System.getProperty("runkad.server", "http://127.0.0.1:8080/");

    public static Integer HISTORY_PAGE = 10;
    public static Integer GALLERY_PAGE = 10;
    public static Integer NEWS_EVENT_PAGE = 5;
    public static Integer LEADERBOARD_PAGE = 20;

    public static String getServerUrl() {
        return SERVER_URL;
    }
}
