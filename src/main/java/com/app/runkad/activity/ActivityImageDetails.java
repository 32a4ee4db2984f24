/*
 * Full-screen, swipeable viewer for a list of images passed through the intent, with a page
 * counter, an optional caption, and a download of the image on screen. One navigate takes a list,
 * a start index and a view for a shared-element transition; the other wraps a single image name
 * into a one-item list at index 0. onCreate reads the extras, and initComponent binds the pager
 * and keeps position and currentImage in step with the selected page, which downloadAction reads.
 * When storage permission is missing, downloadAction asks for it and returns, so the user must tap
 * again after granting.
 */
package com.app.runkad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.runkad.R;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.Image;
import com.app.runkad.utils.Downloader;
import com.app.runkad.utils.PermissionUtil;
import com.app.runkad.utils.Tools;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ActivityImageDetails extends AppCompatActivity {

    public static final String EXTRA_POS = "EXTRA_POS";
    /**
     * Also used as the shared-element transition name, on both the tapped view and the pager.
     */
    public static final String EXTRA_IMG = "EXTRA_IMG";

    private LinearLayout toolbar;
    private ViewPager viewPager;
    private TextView textPage;
    private TextView label;

    private AdapterFullScreenImage adapter;
    /**
     * Replaced in onCreate by the list from the intent.
     */
    private ArrayList<Image> items = new ArrayList<>();
    private int position = 0;
    private Downloader downloader;
    /**
     * Always the image on screen; updated on every page change and read by downloadAction.
     */
    private Image currentImage;

    public static void navigate(Activity activity, ArrayList<Image> images, int position, View transitionImage) {
        Intent intent = new Intent(activity, ActivityImageDetails.class);
        intent.putExtra(EXTRA_IMG, images);
        intent.putExtra(EXTRA_POS, position);
        // The tapped view and the pager share the name EXTRA_IMG, so the tapped image animates
        // into the pager.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionImage, EXTRA_IMG);
        // start the new activity
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    /**
     * Opens without a transition; only the name of the wrapped Image is set.
     */
    public static void navigate(Activity activity, String image) {
        Intent intent = new Intent(activity, ActivityImageDetails.class);
        ArrayList<Image> images = new ArrayList<>();
        Image img = new Image();
        img.name = image;
        images.add(img);
        intent.putExtra(EXTRA_IMG, images);
        intent.putExtra(EXTRA_POS, 0);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        // Must match the name given to makeSceneTransitionAnimation in navigate, or the transition
        // finds no target.
        ViewCompat.setTransitionName(findViewById(R.id.pager), EXTRA_IMG);
        // The list arrives as a Serializable extra, so each Image must be serializable.
        items = (ArrayList<Image>) getIntent().getSerializableExtra(EXTRA_IMG);
        position = getIntent().getIntExtra(EXTRA_POS, 0);
        initComponent();
        Tools.RTLMode(getWindow());
    }

    private void initComponent() {
        toolbar = findViewById(R.id.toolbar);
        Tools.setMarginStatusBarToolbar(this, toolbar);
        viewPager = findViewById(R.id.pager);
        textPage = findViewById(R.id.text_page);
        label = findViewById(R.id.label);

        // display images
        adapter = new AdapterFullScreenImage(this, items);
        // Read once, since the list never changes while the screen is open.
        final int total = adapter.getCount();
        viewPager.setAdapter(adapter);
        // The counter is 1-based: start position 0 of 3 images shows 1 and 3.
        textPage.setText(String.format(getString(R.string.image_of), position + 1, total));

        // position must be a valid index; ArrayList.get throws for an empty list or an index out
        // of range.
        currentImage = items.get(position);
        downloader = new Downloader(this);

        // displaying selected image first
        viewPager.setCurrentItem(position);
        showHideLabel(items.get(position).label);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                textPage.setText(String.format(getString(R.string.image_of), pos + 1, total));
                showHideLabel(items.get(pos).label);
                position = pos;
                currentImage = items.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

        findViewById(R.id.btn_close).setOnClickListener(view -> finish());

        findViewById(R.id.btn_download).setOnClickListener(view -> downloadAction());
    }

    /**
     * TextUtils.isEmpty treats null as empty, so images without a label hide the caption.
     */
    private void showHideLabel(String lbl) {
        if (!TextUtils.isEmpty(lbl)) {
            label.setVisibility(View.VISIBLE);
            label.setText(lbl);
        } else {
            label.setVisibility(View.GONE);
        }
    }

    private void downloadAction() {
        // The file name uses the image id; an image from the single-name navigate has no id, so it
        // is named after its own file.
        String imageName = getString(R.string.app_name) + (currentImage.id != null ? "_gallery_" + currentImage.id : "_" + Uri.parse(currentImage.name).getLastPathSegment());
        // When the preference records never-ask-again, the system dialog will not appear, so the
        // toast is the only feedback; either way the download does not start on this tap.
        if (!PermissionUtil.isStorageGranted(this)) {
            requestPermissions(PermissionUtil.PERMISSION_STORAGE, 500);
            if (DataApp.pref().getNeverAskAgain(PermissionUtil.STORAGE)) {
                Toast.makeText(this, "Akses permission penyimpanan ditolak", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // currentImage.name is the same value the pager passes to Tools.displayImage, used here as
        // the download source.
        downloader.startDownload(imageName, currentImage.name, result -> {
            Toast.makeText(this, "Gambar berhasil diunduh", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Static, so it holds no hidden reference to the activity; it reaches one only through act.
     */
    private static class AdapterFullScreenImage extends PagerAdapter {

        private final Activity act;
        private final List<Image> image_paths;

        // constructor
        public AdapterFullScreenImage(Activity activity, List<Image> image_paths) {
            this.act = activity;
            // Keeps the caller's list reference, the same one the activity indexes in
            // onPageSelected.
            this.image_paths = image_paths;
        }

        @Override
        public int getCount() {
            return this.image_paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its inflated layout, as returned from instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching, then added by hand, because the pager expects
            // instantiateItem to add the page to the container.
            View viewLayout = inflater.inflate(R.layout.item_details_image, container, false);

            PhotoView image = viewLayout.findViewById(R.id.image);

            Tools.displayImage(act, image, image_paths.get(position).name);

            container.addView(viewLayout);

            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Assumes the root of item_details_image is a RelativeLayout; any other root type
            // makes this cast throw.
            container.removeView((RelativeLayout) object);
        }
    }

}
