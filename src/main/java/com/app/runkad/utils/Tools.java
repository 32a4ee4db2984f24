/*
 * Static helpers used across screens. They cover layout direction, network state, version and
 * device details for the server, and Glide image loading. They also format distances, paces,
 * durations and server dates, do screen-size arithmetic, and build share intents for news or
 * events and for PNG files. The only shared state is the SERVER_DATE parser used by getDateTime.
 */
package com.app.runkad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.app.runkad.BuildConfig;
import com.app.runkad.R;
import com.app.runkad.model.NewsEvent;
import com.app.runkad.model.param.ParamDevice;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tools {

    /**
     * Locale.US keeps parsing of the server's numeric dates independent of the device language.
     */
    private static final SimpleDateFormat SERVER_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static void RTLMode(Window window) {
        // The window switches to right-to-left only when the default locale is written that way;
        // otherwise it keeps its direction.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            // If the package lookup throws, the version name compiled into the build is used
            // instead.
            return "Version " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "Version " + BuildConfig.VERSION_NAME;
        }
    }

    public static ParamDevice getDeviceInfo(Context context) {
        ParamDevice device = new ParamDevice();
        device.client = "android";
        device.client_version = Build.VERSION.RELEASE;
        // A build named 1.2.0 with code 7 sends "1.2.0 (7)".
        device.app_version = BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
        // The server gets Settings.Secure.ANDROID_ID as the device id; the start example sets this
        // setting to a fixed value.
        device.device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        device.device_name = Build.MANUFACTURER + " " + Build.MODEL;
        return device;
    }

    public static void displayImage(Context context, ImageView img, String url) {
        try {
            // Loading through the application context does not tie the request to a screen's
            // lifecycle; exceptions thrown while starting the load are ignored and leave the view
            // as it was.
            Glide.with(context.getApplicationContext()).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img);
        } catch (Exception e) {
            //
        }
    }

    public static void displayImageCircle(Context context, ImageView img, String url) {
        try {
            Glide.with(context.getApplicationContext()).load(url).circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img);
        } catch (Exception e) {
            //
        }
    }

    /** 1250 metres read "1.25 km"; under a kilometre it reads in metres. */
    public static String formatDistance(Long metres) {
        long m = metres == null ? 0 : metres;
        // 999 gives "999 m" and 1000 gives "1.00 km"; null counts as 0 and gives "0 m".
        if (m < 1000) return m + " m";
        return String.format(Locale.US, "%.2f km", m / 1000D);
    }

    /** A pace in minutes per km: 6.5 reads 6'30" /km. */
    public static String formatSpeed(Double pace) {
        double p = pace == null ? 0 : pace;
        // 6.5 minutes is 390 seconds, printed as 6'30"; rounding to whole seconds first turns
        // 6.999 into 420 s, so it reads 7'00" and never 6'60".
        long seconds = Math.round(p * 60);
        return String.format(Locale.US, "%d'%02d\" /km", seconds / 60, seconds % 60);
    }

    public static String formatDuration(Long ms) {
        // Milliseconds are cut to whole seconds: 1,080,000 ms reads "00:18:00". Hours do not wrap
        // at 24, so 90,000,000 ms reads "25:00:00".
        long s = (ms == null ? 0 : ms) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
    }

    /** The server's "yyyy-MM-dd HH:mm:ss" as "12 Dec 2026" (with ", 14:05" when withTime). */
    public static String getDateTime(String date, boolean withTime) {
        if (TextUtils.isEmpty(date)) return "";
        try {
            // Text that does not match the server pattern throws, and is then returned unchanged.
            Date d = SERVER_DATE.parse(date);
            return new SimpleDateFormat(withTime ? "dd MMM yyyy, HH:mm" : "dd MMM yyyy", Locale.US).format(d);
        } catch (Exception e) {
            return date;
        }
    }

    public static String getNewsEventType(Context context, String type) {
        // Any type other than EVENT in any letter case, null included, is labelled as news.
        return context.getString("EVENT".equalsIgnoreCase(type) ? R.string.type_event : R.string.type_news);
    }

    public static int dpToPx(Context c, int dp) {
        // At density 2.75, 16 dp rounds to 44 px.
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    /** As many 120dp columns as fit, at least two. */
    public static int getGridSpanCount(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Width in dp over 120, floored: a 411 dp screen gives 3, and a 200 dp screen gives 1,
        // which is raised to 2.
        return Math.max(2, (int) (metrics.widthPixels / metrics.density / 120));
    }

    public static void setMarginStatusBarToolbar(Activity activity, View view) {
        // The status bar height comes from the platform's own dimension; if that resource is
        // missing, or the view has no margin params, nothing changes.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id <= 0 || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = activity.getResources().getDimensionPixelSize(id);
        view.setLayoutParams(lp);
    }

    public static void methodShare(Activity activity, NewsEvent newsEvent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, newsEvent.name);
        // The body is the name, then the excerpt and the call-to-action link on lines of their
        // own; a null excerpt still leaves an empty second line.
        intent.putExtra(Intent.EXTRA_TEXT, newsEvent.name + "\n" + (newsEvent.excerpt == null ? "" : newsEvent.excerpt)
                + (TextUtils.isEmpty(newsEvent.cta_link) ? "" : "\n" + newsEvent.cta_link));
        activity.startActivity(Intent.createChooser(intent, newsEvent.name));
    }

    public static void methodShare(Activity activity, File file) {
        // The authority has to match a FileProvider declared as the application id plus
        // ".fileprovider", or getUriForFile throws; the read grant lets the chosen app open the
        // file.
        Uri uri = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored; NO_WRAP keeps the Base64 text on a
        // single line.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Null when the text is no picture. */
    public static Bitmap base64ToBitmap(String text) {
        try {
            // Invalid Base64 throws and is caught here; valid Base64 that is not an image makes
            // decodeByteArray return null.
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap cropBitmapToSquare(Bitmap bitmap) {
        // This crops the centre to the shorter side: a 1080x1920 bitmap gives a 1080 square
        // starting at y = 420.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }
}
