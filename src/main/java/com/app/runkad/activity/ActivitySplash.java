/*
 * Entry screen that asks the server for its configuration and then moves on, whether or not the
 * request worked. A received config is stored in the shared app data before the next screen is
 * picked. The choice reads the sign-in state and the first-launch preference, and the splash
 * finishes itself so it does not stay in the back stack.
 */
package com.app.runkad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.runkad.R;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespConfig;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.type.AuthPage;
import com.app.runkad.notification.NotificationHelper;

/**
 * Launcher: fetches the server config, then opens the main screen when signed in, else sign-in
 * with the intro over it on a first launch.
 */
public class ActivitySplash extends AppCompatActivity {

    /**
     * The two flags clear whatever task exists and start the splash as its only screen, so nothing
     * opened earlier remains behind it.
     */
    public static void navigate(Activity activity) {
        Intent intent = new Intent(activity, ActivitySplash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Request(this).config(new RequestListener<RespConfig>() {
            @Override
            public void onSuccess(RespConfig resp) {
                DataApp.global().setServerConfig(resp.data);
                NotificationHelper.getOneSignalAppId();
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the app continues without a
                // config when the request fails.
                startNextScreen();
            }
        });
    }

    private void startNextScreen() {
        if (DataApp.global().isLogin()) {
            startActivity(new Intent(this, ActivityMain.class));
        } else {
            ActivityAuth.navigate(this, AuthPage.SIGN_IN);
            // The intro is started after sign-in, so it sits on top and sign-in lies beneath it.
            if (DataApp.pref().isFirstLaunch()) ActivityIntro.navigate(this);
        }
        finish();
    }
}
