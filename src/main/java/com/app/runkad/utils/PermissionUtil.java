/*
 * Runtime permission helpers. Storage write counts as granted from Android 10 on, and the
 * notification permission is requested only from Android 13 on, and only while it is not granted.
 */
package com.app.runkad.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    public static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String[] PERMISSION_STORAGE = new String[]{STORAGE};

    /** Pictures go to the app's own folder, which needs no permission from Android 10 on. */
    public static boolean isStorageGranted(Activity act) {
        // Below Android 10 the actual grant of WRITE_EXTERNAL_STORAGE decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(act, STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Android 13 and later ask before showing notifications. */
    public static void checkAndRequestNotification(Activity act) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        if (ContextCompat.checkSelfPermission(act, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The user's answer comes back later to the activity's onRequestPermissionsResult
            // under request code 501; this call does not wait for it.
            ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 501);
        }
    }
}
