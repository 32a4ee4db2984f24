package com.app.runkad.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.app.runkad.data.Constant;
import com.app.runkad.data.DataApp;

public class StravaUtils {

    /** Opens the backend's Strava connect page in the browser; the backend links the account for this user. */
    public static void authRedirect(Activity activity) {
        // Needs a signed-in user: with no user, reading the id throws before the browser opens.
        String url = Constant.getServerUrl() + "strava/connect?user_id=" + DataApp.global().getUser().id;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
