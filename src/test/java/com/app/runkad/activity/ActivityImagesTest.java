/*
 * Robolectric test that walks from the gallery grid to the full-screen pager and then to a
 * download. Three Image items travel in the grid's intent under "key.EXTRA_OBJC". Tapping a row
 * starts ActivityImageDetails, and the test builds that activity itself from the captured intent.
 * The test then checks the pager's page counter, the label and the download against a local
 * TestBackend that serves the image URLs.
 */
package com.app.runkad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.app.runkad.R;
import com.app.runkad.TestBackend;
import com.app.runkad.model.Image;
import com.app.runkad.utils.Downloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivityImagesTest {

    /**
     * Each image points at the local test backend, so name holds a full URL that loading and
     * downloading fetch over HTTP.
     */
    private Image image(long id, String label) throws Exception {
        Image img = new Image();
        img.id = id;
        img.label = label;
        img.name = "http://127.0.0.1:" + TestBackend.start().port() + "/img/gallery-" + id + ".png";
        return img;
    }

    @Test
    public void pictureOpensPagerThatCountsLabelsAndDownloads() throws Exception {
        ArrayList<Image> images = new ArrayList<>();
        images.add(image(1, "Main"));
        images.add(image(2, "Finish line"));
        images.add(image(3, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImages.class).putExtra("key.EXTRA_OBJC", images);
        ActivityImages grid = Robolectric.buildActivity(ActivityImages.class, intent).setup().visible().get();
        RecyclerView list = grid.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 1 is the second of three items, so the pager must open on "2 of 3" with that
        // item's label.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent details = shadowOf(grid).getNextStartedActivity();
        assertEquals(ActivityImageDetails.class.getName(), details.getComponent().getClassName());
        ActivityImageDetails pager = Robolectric.buildActivity(ActivityImageDetails.class, details).setup().visible().get();
        TextView page = pager.findViewById(R.id.text_page), label = pager.findViewById(R.id.label);
        assertEquals("2 of 3", page.getText().toString());
        assertEquals("Finish line", label.getText().toString());

        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
        // The third image has a null label, and its label view is hidden rather than showing empty
        // text.
        assertEquals("3 of 3", page.getText().toString());
        assertEquals(View.GONE, label.getVisibility());

        // The download finishes in the background, so the file check is polled through idleUntil.
        pager.findViewById(R.id.btn_download).performClick();
        assertTrue(TestBackend.idleUntil(() -> Downloader.isFileExist(pager, "Runkad_gallery_3")));
    }
}
