/*
 * Robolectric tests for the screen that shows a finished run's picture and figures. The screen
 * receives a Running and a challenge name in its intent. The helper open builds the same intent
 * every time and changes only the run's image text, then drives the activity through setup so its
 * views are filled before the assertions read them. Native graphics mode lets the tests create
 * real bitmaps, encode them and read them back pixel by pixel.
 */
package com.app.runkad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.runkad.R;
import com.app.runkad.model.Running;
import com.app.runkad.utils.Downloader;
import com.app.runkad.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityImageRunningTest {

    private static ActivityImageRunning open(String image) {
        Running run = new Running();
        run.id = 7L;
        run.distance = 1250L;
        // Worked figures: 3725000 ms is 3725 s, which is 3600 + 120 + 5 and shows as "1h 2m 5s".
        // The distance of 1250 m shows as "1.25". The speed 5.25 shows its two decimals as the
        // seconds, "5'25\"".
        run.duration = 3725000L;
        run.avg_speed = 5.25;
        run.image = image;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageRunning.class)
                .putExtra(ActivityImageRunning.EXTRA_OBJ, run)
                .putExtra(ActivityImageRunning.EXTRA_CHALLENGE, "City Run");
        return Robolectric.buildActivity(ActivityImageRunning.class, intent).setup().get();
    }

    @Test
    public void showsTheSavedPictureWithTheRunsFiguresAndSavesAndSharesIt() {
        // The bitmap is a uniform 400x400 blue, so any pixel read back from the ImageView, here
        // the centre, is blue only if the decoded picture is the one shown.
        Bitmap route = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        route.eraseColor(Color.BLUE);
        ActivityImageRunning activity = open(Tools.bitmapToBase64(route));

        assertEquals("1h 2m 5s", ((TextView) activity.findViewById(R.id.duration)).getText().toString());
        assertEquals("5'25\" /km", ((TextView) activity.findViewById(R.id.speed)).getText().toString());
        assertEquals("1.25", ((TextView) activity.findViewById(R.id.distance)).getText().toString());
        assertEquals("City Run", ((TextView) activity.findViewById(R.id.challenge_name)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(200, 200));

        // The saved file is looked up by "Runkad_" followed by the run id 7.
        activity.findViewById(R.id.button_download).performClick();
        assertTrue(Downloader.isFileExist(activity, "Runkad_7"));

        // Sharing starts a chooser whose EXTRA_INTENT is the SEND intent. Its stream Uri goes
        // through the app's file provider to the same saved PNG.
        activity.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.app.runkad.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("Runkad_7.png"));
    }

    @Test
    public void textThatIsNoPictureIsTakenAsAnEncodedRoute() {
        // Text that does not decode as a picture leaves the ImageView empty, and the figures are
        // still filled.
        ActivityImageRunning activity = open("_p~iF~ps|U_ulLnnqC");
        // The route goes to the static map service instead (not reachable from the tests).
        assertNull(((ImageView) activity.findViewById(R.id.image)).getDrawable());
        assertEquals("1.25", ((TextView) activity.findViewById(R.id.distance)).getText().toString());
    }
}
