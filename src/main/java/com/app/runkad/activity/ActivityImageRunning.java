/*
 * Shows one run's summary (time, average speed, distance and an optional challenge name) over an
 * image of the run, and lets the user save or share a capture of that screen area. The image field
 * is decoded as a base64 bitmap when possible and otherwise handed to MapUtils to build a static
 * map URL. Download and share both name the file after the app name and the run id, and both stop
 * after asking for storage permission when it is missing. Share reuses a previously saved file and
 * only captures anew when none exists.
 */
package com.app.runkad.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.runkad.R;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.Running;
import com.app.runkad.utils.Downloader;
import com.app.runkad.utils.MapUtils;
import com.app.runkad.utils.PermissionUtil;
import com.app.runkad.utils.Tools;
import com.github.chrisbanes.photoview.PhotoView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ActivityImageRunning extends AppCompatActivity {

    public static final String EXTRA_OBJ = "EXTRA_OBJ";
    public static final String EXTRA_CHALLENGE = "EXTRA_CHALLENGE";

    private PhotoView image;
    private ImageView button_download;
    private ImageView button_share;
    /**
     * Read from the intent in onCreate; initComponent dereferences its fields, so the extra must
     * be present.
     */
    private Running running;
    private String challengeName;
    private Downloader downloader;
    /**
     * The view handed to Downloader as what gets saved, instead of an image URL.
     */
    private ConstraintLayout lyt_image;

    public static void navigate(Activity activity, Running obj, String challengeName) {
        Intent intent = new Intent(activity, ActivityImageRunning.class);
        intent.putExtra(EXTRA_OBJ, obj);
        intent.putExtra(EXTRA_CHALLENGE, challengeName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_running);
        running = (Running) getIntent().getSerializableExtra(EXTRA_OBJ);
        challengeName = getIntent().getStringExtra(EXTRA_CHALLENGE);
        initComponent();
        Tools.RTLMode(getWindow());
    }

    private void initComponent() {

        image = findViewById(R.id.image);
        lyt_image = findViewById(R.id.lyt_image);
        button_download = findViewById(R.id.button_download);
        button_share = findViewById(R.id.button_share);

        ((TextView) findViewById(R.id.duration)).setText(getTotalTime(running.duration));
        ((TextView) findViewById(R.id.speed)).setText(getAverageSpeed(running.avg_speed));
        ((TextView) findViewById(R.id.distance)).setText(formatDecimal2(running.distance / 1000.0d));
        // With no challenge name, the text view keeps whatever its layout defines.
        if (challengeName != null && !challengeName.isEmpty()) {
            ((TextView) findViewById(R.id.challenge_name)).setText(challengeName);
        }

        downloader = new Downloader(this);

        button_download.setOnClickListener(v -> downloadAction());

        button_share.setOnClickListener(v -> shareAction());

        // A null result means running.image was not a decodable bitmap, so it is treated as input
        // for a static map URL.
        Bitmap bm = Tools.base64ToBitmap(running.image);
        if (bm != null) {
            image.setImageBitmap(bm);
        } else {
            String imgUrl = MapUtils.getStaticMapUrl(this, running.image);
            Tools.displayImage(this, image, imgUrl);
        }

        // Toolbar
        findViewById(R.id.toolbar_menu_close).setOnClickListener(view -> finish());
    }

    /**
     * Formats two decimals, turns the dot into an apostrophe and appends a quote: 5.5 becomes
     * 5'50" /km in an English locale; a null speed fails in format and yields "-".
     */
    public String getAverageSpeed(Double avgSpeed) {
        try {
            DecimalFormat df = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.getDefault()));
            return df.format(avgSpeed).replace('.', '\'') + "\" /km";
        } catch (Exception e) {
            return "-";
        }
    }

    private void downloadAction() {
        String imageName = getString(R.string.app_name) + "_" + running.id.toString();
        if (!PermissionUtil.isStorageGranted(this)) {
            requestPermissions(PermissionUtil.PERMISSION_STORAGE, 500);
            if (DataApp.pref().getNeverAskAgain(PermissionUtil.STORAGE)) {
                Toast.makeText(this, "Akses permission penyimpanan ditolak", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Unlike the gallery viewer, the toast text here depends on result.success.
        downloader.startDownload(imageName, lyt_image, result -> {
            Toast.makeText(this, result.success ? "Gambar berhasil diunduh" : "Gagal mengunduh gambar", Toast.LENGTH_SHORT).show();
        });
    }

    private void shareAction() {
        String imageName = getString(R.string.app_name) + "_" + running.id.toString();
        if (!PermissionUtil.isStorageGranted(this)) {
            requestPermissions(PermissionUtil.PERMISSION_STORAGE, 500);
            if (DataApp.pref().getNeverAskAgain(PermissionUtil.STORAGE)) {
                Toast.makeText(this, "Akses permission penyimpanan ditolak", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // A file saved earlier under the same name is shared directly, so no new capture is made
        // for a run already downloaded.
        if (Downloader.isFileExist(getApplicationContext(), imageName)) {
            Tools.methodShare(this, Downloader.getFile(getApplicationContext(), imageName));
        } else {
            downloader.startDownload(imageName, lyt_image, result -> {
                if (!result.success) {
                    Toast.makeText(this, "Gagal mengunduh gambar", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shares only after the callback reports success, from the file the download just
                // wrote.
                Tools.methodShare(this, Downloader.getFile(getApplicationContext(), imageName));
            });
        }
    }

    /**
     * One decimal with locale grouping, or "-" when formatting throws.
     */
    public String formatDecimal(Double value) {
        try {
            DecimalFormat df = new DecimalFormat("#,##0.0", new DecimalFormatSymbols(Locale.getDefault()));
            return df.format(value);
        } catch (Exception e) {
            return "-";
        }
    }

    /**
     * Two decimals with locale grouping, or "-" when formatting throws, as with a null value.
     */
    public String formatDecimal2(Double value) {
        try {
            DecimalFormat df = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.getDefault()));
            return df.format(value);
        } catch (Exception e) {
            return "-";
        }
    }

    /**
     * Minutes appear whenever hours do: 3,725,000 ms gives 1h 2m 5s, 3,605,000 gives 1h 0m 5s,
     * 65,000 gives 1m 5s and 5,000 gives just 5s.
     */
    public String getTotalTime(long millis) {
        try {
            long h = TimeUnit.MILLISECONDS.toHours(millis);
            long m = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
            long s = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
            StringBuilder sb = new StringBuilder();
            if (h > 0) sb.append(h).append("h ");
            if (m > 0 || h > 0) sb.append(m).append("m ");
            sb.append(s).append("s");

            return sb.toString();
        } catch (Exception e) {
            return "-:-";
        }
    }

}
