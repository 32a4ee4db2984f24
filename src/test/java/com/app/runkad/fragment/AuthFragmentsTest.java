/*
 * Covers sign-up, sign-in, profile editing, forgotten and reset passwords, refusal banners and
 * logout, through ActivityAuth, ActivityPassword and ActivityMain against a BackendServer started
 * before each test. setUp also logs out of the global DataApp session, so each test begins signed
 * out. The helpers build each screen from its "PAGE" and "EDIT" extras and check its title, then
 * fill fields by id and read the top banner. Timed steps of the password flow are driven by
 * advancing the main looper's clock with idleFor.
 */
package com.app.runkad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.app.runkad.R;
import com.app.runkad.TestBackend;
import com.app.runkad.activity.ActivityAuth;
import com.app.runkad.activity.ActivityMain;
import com.app.runkad.activity.ActivityPassword;
import com.app.runkad.activity.ActivitySplash;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.User;
import com.app.runkad.model.type.AuthPage;
import com.app.runkad.model.type.PasswordPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AuthFragmentsTest {

    /**
     * Kept so the reset test can read the code the server issued for an e-mail.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Ends any session left over from an earlier test.
        DataApp.global().logout();
    }

    @Test
    public void signUpSignsInAndOpensMain() throws Exception {
        Activity a = auth(AuthPage.SIGN_UP, false);
        // nanoTime makes the address unique, so sign-up is not refused as EMAIL_ALREADY_EXIST when
        // the tests share a server.
        String email = "ann" + System.nanoTime() + "@test.local";
        fill(a, R.id.et_name, "Ann");
        fill(a, R.id.et_team, "Blue");
        fill(a, R.id.et_email, email);
        fill(a, R.id.et_password, "pw1");
        a.findViewById(R.id.btn_submit).performClick();
        // The auth screen finishes only after a successful sign-up.
        assertTrue(TestBackend.idleUntil(a::isFinishing));
        assertEquals(email, DataApp.global().getUser().email);
        assertEquals("Blue", DataApp.global().getUser().team);
        assertOpened(a, ActivityMain.class);
    }

    @Test
    public void signInKeepsUserAndOpensMain() throws Exception {
        User user = signedUpThenLeft("Bob");
        Activity a = auth(AuthPage.SIGN_IN, false);
        // Relies on accounts from TestBackend.signIn having the password "secret".
        signIn(a, user.email, "secret");
        assertTrue(TestBackend.idleUntil(a::isFinishing));
        assertEquals(user.id, DataApp.global().getUser().id);
        assertOpened(a, ActivityMain.class);
    }

    @Test
    public void editProfileSavesNameAndKeepsPasswordLeftEmpty() throws Exception {
        User user = TestBackend.signIn("Cy");
        // The SIGN_UP page with EDIT set becomes the profile editor, prefilled from the signed-in
        // user.
        Activity a = auth(AuthPage.SIGN_UP, true);
        assertEquals("Cy", text(a, R.id.et_name));
        assertEquals(user.email, text(a, R.id.et_email));
        fill(a, R.id.et_name, "Cy Runner");
        // The password field stays empty while the profile is saved.
        a.findViewById(R.id.btn_submit).performClick();
        assertTrue(TestBackend.idleUntil(a::isFinishing));
        assertEquals("Cy Runner", DataApp.global().getUser().name);

        DataApp.global().logout();
        // Signing in again with "secret" proves that the empty field left the password unchanged.
        signIn(auth(AuthPage.SIGN_IN, false), user.email, "secret");
        assertTrue(TestBackend.idleUntil(() -> DataApp.global().isLogin()));
    }

    @Test
    public void forgotThenResetThenSignInWithNewPassword() throws Exception {
        User user = signedUpThenLeft("Dee");
        FragmentActivity p = password(PasswordPage.FORGOT);
        fill(p, R.id.et_email, user.email);
        p.findViewById(R.id.btn_submit).performClick();
        // Advancing the clock lets the delayed work after submit run before the banner is checked.
        idleFor(250);
        assertTrue(TestBackend.idleUntil(() -> p.getString(R.string.forgot_success).equals(text(p, R.id.tv_message_banner))));
        // Another second passes, and the screen switches to the reset page with the e-mail carried
        // over.
        idleFor(1000);
        assertTrue(p.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentPasswordReset);
        assertEquals(user.email, text(p, R.id.et_email));

        // The server's issued code, read directly because no mail is delivered.
        fill(p, R.id.et_code, server.resetCode(user.email));
        fill(p, R.id.et_password, "new");
        p.findViewById(R.id.btn_submit).performClick();
        assertTrue(TestBackend.idleUntil(() -> p.getString(R.string.reset_success).equals(text(p, R.id.tv_message_banner))));
        // A second after the reset succeeds, the activity starts sign-in, passing the page name in
        // "PAGE".
        idleFor(1000);
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(AuthPage.SIGN_IN.name(), next.getStringExtra("PAGE"));

        Activity a = Robolectric.buildActivity(ActivityAuth.class, next).setup().get();
        signIn(a, user.email, "new");
        assertTrue(TestBackend.idleUntil(() -> DataApp.global().isLogin()));

        // The reset shortcut taken within the second after the e-mail was sent.
        FragmentActivity q = password(PasswordPage.FORGOT);
        fill(q, R.id.et_email, user.email);
        q.findViewById(R.id.btn_submit).performClick();
        idleFor(250);
        assertTrue(TestBackend.idleUntil(() -> q.getString(R.string.forgot_success).equals(text(q, R.id.tv_message_banner))));
        // Tapping the shortcut before the second passes must still lead to the reset page.
        q.findViewById(R.id.button_reset_password).performClick();
        idleFor(1000);
        assertTrue(q.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentPasswordReset);
    }

    @Test
    public void refusalsShowTheirMessage() throws Exception {
        User user = signedUpThenLeft("Eve");
        Activity a = auth(AuthPage.SIGN_IN, false);
        signIn(a, user.email, "");
        // An empty password is rejected on the device with the fill_all_fields text.
        assertBanner(a, a.getString(R.string.fill_all_fields));
        signIn(a, user.email, "bad");
        // Server refusals appear in the banner as the server's code, verbatim.
        assertBanner(a, "WRONG_PASSWORD");

        Activity s = auth(AuthPage.SIGN_UP, false);
        fill(s, R.id.et_name, "Eve");
        fill(s, R.id.et_email, user.email);
        fill(s, R.id.et_password, "pw2");
        s.findViewById(R.id.btn_submit).performClick();
        assertBanner(s, "EMAIL_ALREADY_EXIST");

        Activity r = password(PasswordPage.RESET);
        fill(r, R.id.et_email, user.email);
        // A code the server never issued.
        fill(r, R.id.et_code, "0");
        fill(r, R.id.et_password, "pw3");
        r.findViewById(R.id.btn_submit).performClick();
        assertBanner(r, "WRONG_CODE");
        // None of the refusals left a session behind.
        assertFalse(DataApp.global().isLogin());
    }

    @Test
    public void logOutFromMeTabEndsTheSession() throws Exception {
        TestBackend.signIn("Flo");
        ActivityMain m = Robolectric.buildActivity(ActivityMain.class).setup().get();
        m.findViewById(R.id.button_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DataApp.global().isLogin());
        assertOpened(m, ActivitySplash.class);
    }

    private static User signedUpThenLeft(String name) throws Exception {
        User user = TestBackend.signIn(name);
        DataApp.global().logout();
        return user;
    }

    private static Activity auth(AuthPage page, boolean edit) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityAuth.class).putExtra("PAGE", page.name());
        Activity a = Robolectric.buildActivity(ActivityAuth.class, i.putExtra("EDIT", edit)).setup().get();
        // The title proves that the extras selected the intended page: "Edit profile" when
        // editing, else "Sign In" or "Sign Up".
        assertEquals(edit ? "Edit profile" : page == AuthPage.SIGN_IN ? "Sign In" : "Sign Up", text(a, R.id.title));
        return a;
    }

    private static FragmentActivity password(PasswordPage page) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityPassword.class).putExtra("PAGE", page.name());
        return Robolectric.buildActivity(ActivityPassword.class, i).setup().get();
    }

    private static void signIn(Activity a, String email, String password) {
        fill(a, R.id.et_email, email);
        fill(a, R.id.et_password, password);
        a.findViewById(R.id.btn_submit).performClick();
    }

    private static void fill(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertBanner(Activity a, String message) throws Exception {
        assertTrue(TestBackend.idleUntil(() -> message.equals(text(a, R.id.tv_message_banner))));
        assertEquals(View.VISIBLE, a.findViewById(R.id.banner_top).getVisibility());
        // Clears the banner so the next assertBanner cannot pass on the previous message.
        fill(a, R.id.tv_message_banner, "");
    }

    private static void assertOpened(Activity a, Class<?> type) {
        // Pops the newest recorded start, so a second call sees the one before it.
        assertEquals(type.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
