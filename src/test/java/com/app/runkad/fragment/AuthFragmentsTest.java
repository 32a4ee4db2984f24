package com.app.runkad.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.app.runkad.R;
import com.app.runkad.activity.ActivityAuth;
import com.app.runkad.activity.ActivityMain;
import com.app.runkad.activity.ActivityPassword;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespUser;
import com.app.runkad.data.Constant;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.param.ParamUser;
import com.app.runkad.model.type.AuthPage;
import com.app.runkad.model.type.PasswordPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthFragmentsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        Constant.SERVER_URL = "http://127.0.0.1:" + server.port() + "/";
        DataApp.global().logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signUpSignsInAndOpensMain() {
        Activity a = auth(AuthPage.SIGN_UP, false);
        type(a, R.id.et_name, "Ann");
        type(a, R.id.et_team, "Blue");
        type(a, R.id.et_email, "ann@x.io");
        type(a, R.id.et_password, "pw1");
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> DataApp.global().isLogin());
        assertEquals("Blue", DataApp.global().getUser().team);
        assertOpened(a, ActivityMain.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void signInKeepsUserAndOpensMain() {
        register("bob@x.io", "pw1");
        Activity a = auth(AuthPage.SIGN_IN, false);
        signIn(a, "bob@x.io", "pw1");
        waitFor(() -> DataApp.global().isLogin());
        assertEquals("bob@x.io", DataApp.global().getUser().email);
        assertOpened(a, ActivityMain.class);
    }

    @Test
    public void editProfileKeepsPasswordWhenLeftEmpty() {
        DataApp.global().setUser(register("cy@x.io", "pw1"));
        Activity a = auth(AuthPage.SIGN_UP, true);
        assertEquals("Runner", text(a, R.id.et_name));
        assertEquals("cy@x.io", text(a, R.id.et_email));
        type(a, R.id.et_name, "Cy Runner");
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(a::isFinishing);
        assertEquals("Cy Runner", DataApp.global().getUser().name);

        DataApp.global().logout();
        signIn(auth(AuthPage.SIGN_IN, false), "cy@x.io", "pw1");
        waitFor(() -> DataApp.global().isLogin());
    }

    @Test
    public void forgotThenResetThenSignInWithNewPassword() {
        register("dee@x.io", "old");
        FragmentActivity p = password(PasswordPage.FORGOT);
        type(p, R.id.et_email, "dee@x.io");
        p.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> p.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentPasswordReset);
        assertEquals("dee@x.io", text(p, R.id.et_email));

        type(p, R.id.et_code, server.resetCode("dee@x.io"));
        type(p, R.id.et_password, "new");
        p.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> p.getString(R.string.reset_success).equals(text(p, R.id.tv_message_banner)));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(p).getNextStartedActivity()) != null);
        assertEquals(AuthPage.SIGN_IN.name(), next[0].getStringExtra("PAGE"));

        Activity a = Robolectric.buildActivity(ActivityAuth.class, next[0]).setup().get();
        signIn(a, "dee@x.io", "new");
        waitFor(() -> DataApp.global().isLogin());
    }

    @Test
    public void refusalsShowTheirMessage() {
        register("eve@x.io", "pw1");
        Activity a = auth(AuthPage.SIGN_IN, false);
        signIn(a, "eve@x.io", "");
        assertBanner(a, a.getString(R.string.fill_all_fields));
        signIn(a, "eve@x.io", "bad");
        assertBanner(a, "WRONG_PASSWORD");

        Activity s = auth(AuthPage.SIGN_UP, false);
        type(s, R.id.et_name, "Eve");
        type(s, R.id.et_email, "EVE@x.io");
        type(s, R.id.et_password, "pw2");
        s.findViewById(R.id.btn_submit).performClick();
        assertBanner(s, "EMAIL_ALREADY_EXIST");

        Activity r = password(PasswordPage.RESET);
        type(r, R.id.et_email, "eve@x.io");
        type(r, R.id.et_code, "000000");
        type(r, R.id.et_password, "pw3");
        r.findViewById(R.id.btn_submit).performClick();
        assertBanner(r, "WRONG_CODE");
        assertFalse(DataApp.global().isLogin());
    }

    private Activity auth(AuthPage page, boolean edit) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityAuth.class).putExtra("PAGE", page.name());
        if (edit) i.putExtra("EDIT", true);
        return Robolectric.buildActivity(ActivityAuth.class, i).setup().get();
    }

    private FragmentActivity password(PasswordPage page) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityPassword.class).putExtra("PAGE", page.name());
        return Robolectric.buildActivity(ActivityPassword.class, i).setup().get();
    }

    private com.app.runkad.model.User register(String email, String password) {
        ParamUser param = new ParamUser(email, password);
        param.name = "Runner";
        RespUser[] resp = new RespUser[1];
        new Request(RuntimeEnvironment.getApplication()).signUp(param, new RequestListener<RespUser>() {
            @Override
            public void onSuccess(RespUser r) {
                resp[0] = r;
            }
        });
        waitFor(() -> resp[0] != null);
        return resp[0].data;
    }

    private static void signIn(Activity a, String email, String password) {
        type(a, R.id.et_email, email);
        type(a, R.id.et_password, password);
        a.findViewById(R.id.btn_submit).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertBanner(Activity a, String message) {
        waitFor(() -> message.equals(text(a, R.id.tv_message_banner)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.banner_top).getVisibility());
        a.findViewById(R.id.banner_top).setVisibility(View.GONE);
        type(a, R.id.tv_message_banner, "");
    }

    private static void assertOpened(Activity a, Class<?> type) {
        assertEquals(type.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(cond.getAsBoolean());
    }
}
