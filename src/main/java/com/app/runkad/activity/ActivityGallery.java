/*
 * Shows a paged list of galleries: each page is fetched through Request.galleries and appended to
 * AdapterGallery, and pull-to-refresh clears the list and starts again from page 1. The allLoaded
 * flag, set from the size of each page, decides whether a load-more event asks for the next page
 * or only tells the adapter loading is over. Tapping a gallery fetches its details behind a
 * progress dialog and opens ActivityImages with the gallery's main image first. If the details
 * request fails, a non-cancelable dialog offers a retry.
 */
package com.app.runkad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.runkad.R;
import com.app.runkad.adapter.AdapterGallery;
import com.app.runkad.adapter.AdapterListener;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespGallery;
import com.app.runkad.connection.response.RespListGallery;
import com.app.runkad.data.Constant;
import com.app.runkad.model.Gallery;
import com.app.runkad.model.Image;
import com.app.runkad.model.param.ParamList;
import com.app.runkad.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class ActivityGallery extends AppCompatActivity {

    private AdapterGallery adapter;
    public View parentView;
    /**
     * Becomes true once a page comes back shorter than GALLERY_PAGE, and is cleared again on
     * refresh.
     */
    private boolean allLoaded = false;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;


    public static void navigate(Activity activity) {
        Intent i = new Intent(activity, ActivityGallery.class);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initToolbar();
        initComponent();
        requestAction(1);
        Tools.RTLMode(getWindow());
    }

    private void initToolbar() {
        findViewById(R.id.btn_close).setOnClickListener(view -> finish());
    }

    private void initComponent() {
        parentView = findViewById(android.R.id.content);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterGallery(this, recyclerView, Constant.GALLERY_PAGE);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new AdapterListener<Gallery>() {
            @Override
            public void onClick(View view, String type, Gallery obj, int pos) {
                super.onClick(view, type, obj, pos);
                requestGalleryDetails(ActivityGallery.this, obj);
            }

            @Override
            public void onLoadMore(int currentPage) {
                super.onLoadMore(currentPage);
                // No further request is made once the last page is in; setLoaded is called on the
                // adapter instead.
                if (allLoaded) {
                    adapter.setLoaded();
                } else {
                    requestAction(currentPage + 1);
                }
            }
        });

        // on swipe list
        swipeRefresh.setOnRefreshListener(() -> {
            // The flag and the list are reset before page 1 is requested, so the new first page is
            // not appended to stale rows and load-more can fetch pages again.
            allLoaded = false;
            adapter.resetListData();
            requestAction(1);
        });

    }

    private void requestAction(final int page_no) {
        // Page 1 hides the empty state and shows the swipe spinner; later pages pass null to
        // setLoadingOrFailed, whereas onFailRequest passes a message text.
        if (page_no == 1) showNoItemView(false);
        if (page_no == 1) {
            swipeProgress(true);
        } else {
            adapter.setLoadingOrFailed(null);
        }
        requestGalleryList(page_no);
    }

    private void requestGalleryList(final Integer page_no){
        ParamList param = new ParamList();
        // Both values go to the server as strings; with a page size of 10, page 3 sends page "3"
        // and count "10".
        param.page = page_no.toString();
        param.count = Constant.GALLERY_PAGE.toString();
        new Request(this).galleries(param, new RequestListener<RespListGallery>() {
            @Override
            public void onSuccess(RespListGallery resp) {
                // With a page size of 10, a page of 7 items sets the flag. A full page of 10
                // leaves it false, so the next load-more still asks for another page.
                allLoaded = (resp.list.size() < Constant.GALLERY_PAGE || resp.list.isEmpty());
                displayApiResult(resp.list);
            }
            @Override
            public void onFailed(String messages) {
                onFailRequest(page_no);
            }
        });
    }

    /**
     * Stops the spinner and puts a failure text in the adapter, using the no-internet text when
     * Tools.isConnect returns false.
     */
    private void onFailRequest(int page_no) {
        swipeProgress(false);
        if (Tools.isConnect(this)) {
            adapter.setLoadingOrFailed(getString(R.string.failed_text));
        } else {
            adapter.setLoadingOrFailed(getString(R.string.no_internet_text));
        }
    }

    /**
     * Both texts are set on every call; the layout is shown only when displayApiResult finds the
     * adapter empty.
     */
    private void showNoItemView(boolean show) {
        View lyt_no_item = findViewById(R.id.lyt_failed);
        TextView titleTxtView = findViewById(R.id.failed_title);
        TextView subTitleTxtView = findViewById(R.id.failed_subtitle);
        titleTxtView.setText(getString(R.string.empty_state_text));
        subTitleTxtView.setText(getString(R.string.empty_state_no_data));
        if (show) {
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    private void swipeProgress(final boolean show) {
        // Posting runs setRefreshing on the view's message queue instead of immediately, which
        // also covers the call made from onCreate.
        swipeRefresh.post(() -> swipeRefresh.setRefreshing(show));
    }

    private void displayApiResult(final List<Gallery> items) {
        adapter.insertData(items);
        swipeProgress(false);
        // An empty first page leaves the count at 0, so the empty state is shown.
        showNoItemView(adapter.getItemCount() == 0);
    }

    /**
     * One dialog is shared by all calls; each new request replaces the reference, and the
     * callbacks dismiss whichever is current (a destroyed screen has dropped its window already).
     */
    private static ProgressDialog progressDialog;

    /**
     * Static so any Activity can start it; the dialog is shown before the request goes out.
     */
    public static void requestGalleryDetails(Activity activity, Gallery gallery) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        new Request(activity).galleryDetails(gallery.id, new RequestListener<RespGallery>() {
            @Override
            public void onSuccess(RespGallery resp) {
                if (!activity.isDestroyed()) progressDialog.dismiss();
                // Index 0 is a built Image labelled "Main" from the gallery's own id and image,
                // followed by the server's images in order; 3 fetched images give 4 entries.
                ArrayList<Image> images = new ArrayList<>();
                Image image = new Image();
                image.id = gallery.id;
                image.label = "Main";
                image.name = gallery.image;
                images.add(image);
                images.addAll(resp.images);
                ActivityImages.navigate(activity, images);
            }
            @Override
            public void onFailed(String messages) {
                onFailRequest(activity, gallery);
            }
        });
    }

    private static void onFailRequest(Activity activity, Gallery gallery) {
        if (!activity.isDestroyed()) progressDialog.dismiss();
        // Not cancelable, so the dialog closes only through RETRY, which calls
        // requestGalleryDetails again and so creates a fresh progress dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Failed")
                .setMessage("Failed when load gallery details, please check your internet connection and retry")
                .setPositiveButton("RETRY", (dialog, which) -> {
                    dialog.dismiss();
                    requestGalleryDetails(activity, gallery);
                })
                .setCancelable(false)
                .show();
    }

}
