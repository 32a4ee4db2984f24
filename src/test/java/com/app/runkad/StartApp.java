/*
 * Robolectric run that launches the app the way a launcher would and prints the visible text of
 * each screen it reaches. show builds each screen, records it in screens, runs the main looper and
 * recurses into every activity that screen starts. When start.email is set and nobody is signed in
 * after startup, it finds the auth screen among those recorded and submits e-mail and password. If
 * that ends with a banner message rather than a login, it switches to sign-up, fills the longer
 * form and submits again, then shows the screen the login opened.
 */
package com.app.runkad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.app.runkad.data.Constant;
import com.app.runkad.data.DataApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README): does the host's part of starting the app from its launcher activity,
 * against the backend stand-in at the server-address setting, and prints what each screen shows.
 * With -Dstart.email and -Dstart.password it signs that user in as a person would (signing up
 * first when the server does not know the e-mail).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> screens = new ArrayList<>();

    @Test
    public void start() throws Exception {
        System.out.println("Server: " + Constant.getServerUrl());
        // A fixed ANDROID_ID means the device details sent to the server carry the same id on
        // every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // This picks whichever activity the manifest marks as launcher; get(0) throws if there is
        // none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        show(launch.setClassName(app, launcher.activityInfo.name));
        String email = System.getProperty("start.email"), password = System.getProperty("start.password");
        // The run stops after the startup screens when no e-mail is given or when startup already
        // restored a signed-in user.
        if (email == null || DataApp.global().isLogin()) return;

        // The auth screen has to be among the screens shown at startup, or get throws
        // NoSuchElementException.
        Activity auth = screens.stream().filter(a -> a.getClass().getSimpleName().equals("ActivityAuth")).findFirst().get();
        fill(auth, R.id.et_email, email);
        fill(auth, R.id.et_password, password);
        auth.findViewById(R.id.btn_submit).performClick();
        // Waits until a login happens or the message banner shows text; here a message is treated
        // as a refused sign-in.
        TestBackend.idleUntil(() -> DataApp.global().isLogin() || ((TextView) auth.findViewById(R.id.tv_message_banner)).length() > 0);
        if (!DataApp.global().isLogin()) {
            auth.findViewById(R.id.btn_sign_up).performClick();
            // With a condition that never holds, idleUntil runs the looper for its full wait of
            // about five seconds, giving the sign-up form time to appear.
            TestBackend.idleUntil(() -> false);
            fill(auth, R.id.et_name, email.split("@")[0]);
            fill(auth, R.id.et_team, "");
            fill(auth, R.id.et_email, email);
            fill(auth, R.id.et_password, password);
            auth.findViewById(R.id.btn_submit).performClick();
            TestBackend.idleUntil(() -> DataApp.global().isLogin());
        }
        // Starts come from the application here, so this follows the screen that the login opened,
        // if there is one.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) show(next);
    }

    /** Starts the screen, waits for its replies, prints it, and follows the screens it opens. */
    private void show(Intent intent) throws Exception {
        // setup creates, starts and resumes the activity, so it has drawn and sent its first
        // requests before the looper wait.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        screens.add(activity);
        TestBackend.idleUntil(() -> false);
        System.out.println("\n=== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "");
        Intent next;
        // A permission request is the system's screen, not the app's.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) if (next.getComponent() != null) show(next);
    }

    private void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            // Fields print as [hint: text], so an empty input still shows what it asks for.
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
