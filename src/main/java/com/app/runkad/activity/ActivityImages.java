/*
 * Shows a grid of images passed through the intent, with the column count taken from
 * Tools.getGridSpanCount. Tapping a cell opens ActivityImageDetails on the same list at the tapped
 * index, using the tapped view for the shared-element transition.
 */
package com.app.runkad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.runkad.R;
import com.app.runkad.adapter.AdapterImage;
import com.app.runkad.model.Image;
import com.app.runkad.utils.Tools;

import java.util.ArrayList;

public class ActivityImages extends AppCompatActivity {

    /**
     * Private key, so only navigate below can fill it.
     */
    private static final String EXTRA_OBJC = "key.EXTRA_OBJC";
    private ArrayList<Image> images;

    public static void navigate(Activity activity, ArrayList<Image> images) {
        Intent intent = new Intent(activity, ActivityImages.class);
        intent.putExtra(EXTRA_OBJC, images);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
        images = (ArrayList<Image>) getIntent().getSerializableExtra(EXTRA_OBJC);
        initComponent();
        Tools.RTLMode(getWindow());
    }

    private void initComponent() {
        ((TextView) findViewById(R.id.title)).setText(R.string.title_activity_images);
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());

        RecyclerView recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new GridLayoutManager(ActivityImages.this, Tools.getGridSpanCount(ActivityImages.this)));
        // The grid's own size does not depend on its contents, which lets RecyclerView skip
        // relayout of itself when items change.
        recycler_view.setHasFixedSize(true);

        AdapterImage adapter = new AdapterImage(ActivityImages.this, images);
        recycler_view.setAdapter(adapter);

        // Passes the whole list and the tapped index so the detail viewer opens on that image and
        // can swipe to the others.
        adapter.setOnItemClickListener((view, obj, pos) -> ActivityImageDetails.navigate(ActivityImages.this, images, pos, view));
    }
}
