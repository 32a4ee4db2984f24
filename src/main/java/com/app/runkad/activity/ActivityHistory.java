/*
 * Shows a paged, pull-to-refresh list of one user's run records, optionally narrowed to a single
 * challenge, and lets the user open a record's image or delete it. onCreate reads both ids from
 * the intent and asks for page 1. Every load goes through requestAction, which picks the right
 * progress indicator, then requestRunningList, which builds the query and hands results to the
 * adapter. The shared allLoaded flag is set from each response's size and decides whether the
 * adapter's load-more callback fetches another page. Swipe-refresh and a successful delete both
 * clear that flag and the adapter, then restart from page 1.
 */
package com.app.runkad.activity;

import android.app.Activity;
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
import com.app.runkad.adapter.AdapterHistory;
import com.app.runkad.adapter.AdapterListener;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespHistories;
import com.app.runkad.connection.response.RespRunning;
import com.app.runkad.data.Constant;
import com.app.runkad.model.History;
import com.app.runkad.model.Running;
import com.app.runkad.model.param.ParamList;
import com.app.runkad.utils.Tools;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class ActivityHistory extends AppCompatActivity {

    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_CHALLENGE_ID = "EXTRA_CHALLENGE_ID";

    /**
     * Boxed so requestRunningList can call toString on it; becomes 0 when the extra is missing.
     */
    private Long user_id;
    /**
     * -1 means no challenge filter; requestRunningList only sends challenge_id when it differs
     * from -1.
     */
    private Long challenge_id;
    private RecyclerView recyclerView;
    public View parentView;
    private SwipeRefreshLayout swipeRefresh;
    private AdapterHistory adapter;

    /**
     * True once a response held fewer items than a full page; while true, onLoadMore ends the
     * adapter's loading state instead of requesting more.
     */
    private boolean allLoaded = false;

    /**
     * Both ids are always put into the extras, so a caller wanting every challenge passes -1 as
     * challenge_id.
     */
    public static void navigate(Activity activity, long user_id, long challenge_id) {
        Intent i = new Intent(activity, ActivityHistory.class);
        i.putExtra(EXTRA_ID, user_id);
        i.putExtra(EXTRA_CHALLENGE_ID, challenge_id);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        user_id = getIntent().getLongExtra(EXTRA_ID, 0);
        // The -1 default matches the sentinel tested in requestRunningList.
        challenge_id = getIntent().getLongExtra(EXTRA_CHALLENGE_ID, -1L);
        initToolbar();
        initComponent();
        // Runs after initComponent because requestAction uses adapter and swipeRefresh, which are
        // only assigned there.
        requestAction(1);
        Tools.RTLMode(getWindow());
    }

    private void initToolbar() {
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
    }

    private void initComponent() {
        parentView = findViewById(android.R.id.content);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterHistory(this, recyclerView, Constant.HISTORY_PAGE);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new AdapterListener<History>() {
            @Override
            public void onClick(View view, String type, History obj, int position) {
                super.onClick(view, type, obj, position);
                if (type.equals("IMAGE")) {
                    // ActivityImageRunning takes a Running, so the History fields it shows are
                    // copied over one by one; the challenge name travels as a separate extra.
                    Running running = new Running();
                    running.id = obj.id;
                    running.user_app_id = obj.user_app_id;
                    running.challenge_id = obj.challenge_id;
                    running.type = obj.type;
                    running.distance = obj.distance;
                    running.step = obj.step;
                    running.duration = obj.duration;
                    running.calories = obj.calories;
                    running.avg_speed = obj.avg_speed;
                    running.finish = obj.finish;
                    running.image = obj.image;
                    ActivityImageRunning.navigate(ActivityHistory.this, running, obj.challenge_name);
                } else if (type.equals("DELETE")) {
                    dialogDeleteConfirmation(obj.id);
                }
            }

            @Override
            public void onLoadMore(int page) {
                super.onLoadMore(page);
                // With everything loaded, setLoaded just stops the adapter's loading state;
                // otherwise the adapter's page is incremented, so a callback with page 1 requests
                // page 2.
                if (allLoaded) {
                    adapter.setLoaded();
                } else {
                    int next_page = page + 1;
                    requestAction(next_page);
                }
            }
        });

        // on swipe list
        swipeRefresh.setOnRefreshListener(() -> {
            // The flag is cleared before the reload so load-more works again on the new list.
            allLoaded = false;
            adapter.resetListData();
            requestAction(1);
        });
    }

    private void requestAction(final int page_no) {
        // Page 1 hides the empty-state view and shows the swipe spinner; later pages pass null to
        // the adapter, with no message, so only its own loading row shows.
        if (page_no == 1) {
            showNoItemView(false);
            swipeProgress(true);
        } else {
            adapter.setLoadingOrFailed(null);
        }
        requestRunningList(page_no);
    }

    private void requestRunningList(final Integer page_no) {
        ParamList params = new ParamList();
        params.page = page_no.toString();
        params.count = Constant.HISTORY_PAGE.toString();
        params.user_id = user_id.toString();
        // Without a challenge id, challenge_id stays unset on params.
        if (challenge_id != -1L) params.challenge_id = challenge_id.toString();
        new Request(this).histories(params, new RequestListener<RespHistories>() {
            @Override
            public void onSuccess(RespHistories data) {
                // If HISTORY_PAGE were 10, a response of 10 items keeps paging open, while 4 items
                // set allLoaded and stop further requests.
                allLoaded = data.list.size() < Constant.HISTORY_PAGE || data.list.size() == 0;
                displayApiResult(data.list);
            }

            @Override
            public void onFailed(final String messages) {
                onFailRequest(page_no);
            }
        });
    }

    /**
     * Stops the spinner and puts a message in the adapter's loading row; the text depends on
     * whether the device has a connection.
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
     * Reuses the failure layout, but always fills it with the empty-data texts before showing or
     * hiding it.
     */
    private void showNoItemView(boolean show) {
        View lyt_no_item = findViewById(R.id.lyt_failed);
        ((TextView) findViewById(R.id.failed_title)).setText(getString(R.string.empty_state_text));
        ((TextView) findViewById(R.id.failed_subtitle)).setText(getString(R.string.empty_state_no_data));
        if (show) {
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    /**
     * Posted to the view's queue so the refresh state is applied even when called from onCreate,
     * before the layout has been laid out.
     */
    private void swipeProgress(final boolean show) {
        swipeRefresh.post(new Runnable() {
            public void run() {
                swipeRefresh.setRefreshing(show);
            }
        });
    }

    /**
     * The empty check uses the adapter's total after insertion, so an empty later page does not
     * bring up the empty state while earlier items remain.
     */
    private void displayApiResult(final List<History> items) {
        adapter.insertData(items);
        swipeProgress(false);
        showNoItemView(adapter.getItemCount() == 0);
    }

    /**
     * The delete only runs from the confirm button; cancel just closes the dialog.
     */
    private void dialogDeleteConfirmation(Long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_delete_confirm);
        builder.setMessage(getString(R.string.content_delete_confirm_one) + " ?");
        builder.setPositiveButton(R.string.YES, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            deleteRequest(id);
        });
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.show();
    }

    /**
     * On success the list is reloaded from page 1 rather than edited in place; on failure the
     * server message is shown and the list is left as it was.
     */
    private void deleteRequest(Long id) {
        // Show delete operation
        Snackbar.make(parentView, "Delete in progress...", Snackbar.LENGTH_SHORT).show();
        new Request(this).deleteRunning(id, new RequestListener<RespRunning>() {
            @Override
            public void onSuccess(RespRunning data) {
                allLoaded = false;
                adapter.resetListData();
                requestAction(1);
                Snackbar.make(parentView, R.string.delete_success, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String messages) {
                Snackbar.make(parentView, "Delete failed : " + messages, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

}
