/*
 * Checks which screens ActivitySplash starts once it has finished, for a signed-out first start
 * and for a signed-in user, with TestBackend started before each test. startSplash builds the
 * activity and waits for it to finish, so every start it makes is recorded before the assertions
 * pop them one by one.
 */
package com.app.runkad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.runkad.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    private ActivitySplash startSplash() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Waits for finish() so that the asserts never read the recorded starts while the splash
        // is still deciding where to go.
        TestBackend.idleUntil(splash::isFinishing);
        return splash;
    }

    @Test
    public void firstStartSignedOutOpensSignInWithIntroOverIt() throws Exception {
        ActivitySplash splash = startSplash();
        // The newest start comes first: the intro over sign-in.
        assertEquals(ActivityIntro.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        Intent auth = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityAuth.class.getName(), auth.getComponent().getClassName());
        // The sign-in page is chosen through the "PAGE" extra, whose value is the AuthPage name.
        assertEquals("SIGN_IN", auth.getStringExtra("PAGE"));
    }

    @Test
    public void signedInOpensMainScreen() throws Exception {
        TestBackend.signIn("Sam");
        ActivitySplash splash = startSplash();
        assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Null here means the main screen was the only start, so a signed-in user gets no intro.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
