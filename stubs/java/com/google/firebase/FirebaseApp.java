// Stand-in for Firebase's FirebaseApp: Firebase Cloud Messaging works only against Google's push
// servers, which can't be had here, so there is nothing to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static void initializeApp(Context context) {
    }
}
