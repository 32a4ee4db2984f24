/*
 * Turns a past moment into a short relative label from string resources, falling back to a dd MMM
 * yy date once five or more days have passed. The String overload parses yyyy-MM-dd HH:mm:ss in
 * the default time zone and delegates to the long overload. If parsing fails, it returns the input
 * unchanged.
 */
package com.app.runkad.utils;

import android.content.Context;

import com.app.runkad.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeAgo {
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String get(Context ctx, String p_time) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = df.parse(p_time);
            return get(ctx, date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return p_time;
    }

    public static String get(Context ctx, long time) {


        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        // Future and non-positive times return null rather than a label.
        if (time > now || time <= 0) {
            return null;
        }

        // Buckets are checked in order, and counts use integer division. For example, 75 minutes
        // gives the an-hour-ago text, 3 h 20 min gives "3 …", 30 h gives yesterday, 4.5 days gives
        // "4 …", and 5 days or more gives the formatted date.
        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return ctx.getString(R.string.just_now);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return ctx.getString(R.string.a_minute_ago);  // 1 minute
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " " + ctx.getString(R.string.minutes_ago); // 50 minutes
        } else if (diff < 90 * MINUTE_MILLIS) {
            return ctx.getString(R.string.an_hour_ago); // 60 minutes
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " " + ctx.getString(R.string.hours_ago); //24 hours
        } else if (diff < 48 * HOUR_MILLIS) {
            return ctx.getString(R.string.yesterday); // 48 hours
        } else if (diff / DAY_MILLIS >= 5) {
            // No locale is passed, so month names follow the device's default locale.
            SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM yy");
            return newFormat.format(new Date(time));
        } else {
            return diff / DAY_MILLIS + " " + ctx.getString(R.string.days_ago);
        }
    }
}
