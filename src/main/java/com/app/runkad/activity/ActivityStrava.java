/*
 * Lists the user's Strava activities and lets each one be synced to the app's server, optionally
 * under a challenge. On every resume the list is fetched in one request. Each Strava record is
 * turned into a History row for AdapterHistory, and a row is flagged as synced when its id is in
 * the response's extra list. Tapping an unsynced row asks for confirmation, loads the active
 * challenges once into challengeList and shows them in a picker. The chosen id is stored in
 * challengeId before the sync request is sent.
 */
package com.app.runkad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import com.app.runkad.connection.response.Resp;
import com.app.runkad.connection.response.RespListChallenge;
import com.app.runkad.connection.response.RespListStrava;
import com.app.runkad.data.Constant;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.Challenge;
import com.app.runkad.model.History;
import com.app.runkad.model.Strava;
import com.app.runkad.utils.StravaUtils;
import com.app.runkad.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityStrava extends AppCompatActivity {

    private RecyclerView recyclerView;
    private AdapterHistory adapter;
    private SwipeRefreshLayout swipeRefresh;
    public View parentView;
    /**
     * Set once any list response arrives; while true, load-more callbacks only close the adapter's
     * loading state instead of requesting another page.
     */
    private boolean allLoaded = false;
    private ProgressDialog progressDialog;
    /**
     * Strava activity ids the server reports as already synced, replaced on each list response and
     * checked while rows are built; when null, no row gets its synced flag set.
     */
    private List<Long> extra = new ArrayList<>();
    /**
     * Challenge chosen in the picker and sent with the sync request; -1 matches the placeholder
     * "Without Challenge" entry.
     */
    private Long challengeId = -1L;
    /**
     * Cached picker entries, filled on the first successful challenge load and kept for later
     * syncs, always led by the -1 placeholder.
     */
    private List<Challenge> challengeList = new ArrayList<>();
    /**
     * Limits the Strava authorisation redirect to one per activity instance, so a user who returns
     * without linking is not sent away again on each resume.
     */
    private boolean authRedirected = false;

    public static void navigate(Activity activity) {
        Intent i = new Intent(activity, ActivityStrava.class);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strava);
        initToolbar();
        initComponent();
        Tools.RTLMode(getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page whenever the screen comes back to the front, which covers
        // the return from the Strava authorisation page and the refresh after a successful sync.
        requestAction(1);
    }

    private void initToolbar() {
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
    }

    private void initComponent() {
        parentView = findViewById(android.R.id.content);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);

        // set recyclerview
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterHistory(this, recyclerView, Constant.HISTORY_PAGE);
        recyclerView.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);

        // on item list clicked
        adapter.setListener(new AdapterListener<History>() {
            @Override
            public void onClick(View view, String type, History obj, int position) {
                super.onClick(view, type, obj, position);
                // Only the FULL click type is handled; rows already marked synced get an error
                // dialog and never reach the challenge picker.
                if (type.equals("FULL")) {
                    if (obj.strava_synced) {
                        new AlertDialog.Builder(ActivityStrava.this).setTitle("Failed").setMessage("Activity " + obj.challenge_name + " already synced").setNegativeButton("CANCEL", null).setCancelable(true).show();
                    } else {
                        new AlertDialog.Builder(ActivityStrava.this).setTitle("Confirmation").setMessage("Sync strava activity to " + getString(R.string.app_name)).setPositiveButton("OK", (dialog, which) -> {
                            loadChallenge(obj.strava_activity_id);
                        }).setNegativeButton("CANCEL", null).setCancelable(true).show();
                    }
                }
            }

            @Override
            public void onLoadMore(int page) {
                super.onLoadMore(page);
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
            // Clears the loaded flag and the rows before reloading page one, so stale entries are
            // not kept under the spinner.
            allLoaded = false;
            adapter.resetListData();
            requestAction(1);
        });
    }

    private void requestAction(final int page_no) {
        // The first page shows the pull-to-refresh spinner and hides the empty view; later pages
        // pass null to the adapter to request its loading row.
        if (page_no == 1) {
            showNoItemView(false);
            swipeProgress(true);
        } else {
            adapter.setLoadingOrFailed(null);
        }
        requestStravaList(page_no);
    }

    private void requestStravaList(final Integer page_no) {

        // The request carries no page number, so each response is treated as the whole list.
        new Request(this).stravaActivities(new RequestListener<RespListStrava>() {
            @Override
            public void onSuccess(RespListStrava resp) {
                allLoaded = true;
                extra = resp.extra;
                displayApiResult(resp.list);
            }

            @Override
            public void onFailed(String messages) {
                // A missing user means no linked account on the server, so the user is sent to
                // authorise once; coming back without authorising shows the error row instead.
                if(messages.equalsIgnoreCase("USER_NOT_FOUND") && !authRedirected){
                    authRedirected = true;
                    StravaUtils.authRedirect(ActivityStrava.this);
                }else{
                    onFailRequest(page_no);
                }
            }
        });
    }

    /**
     * The page number is not used; the adapter's footer row shows a failure text that depends on
     * whether a network connection is present.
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
     * Reuses the failed layout with empty-state texts, so the same container also serves for the
     * no-data case.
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

    private void swipeProgress(final boolean show) {
        // Posting to the view queues the change on the UI thread, so it applies even when called
        // before the layout has run.
        swipeRefresh.post(() -> swipeRefresh.setRefreshing(show));
    }

    private void displayApiResult(final List<Strava> items) {

        List<History> itemsHistory = new ArrayList<>();

        // Each Strava record becomes one History row; id and strava_activity_id both hold the
        // Strava id, and user_app_id comes from the signed-in user in DataApp.
        for(Strava s : items){
            History h = new History();
            h.id = s.id;
            h.challenge_name = s.name;
            h.strava_activity_id = s.id;
            h.user_app_id = DataApp.global().getUser().id;
            h.type = s.type;

            // step count estimated from distance
            h.distance = s.distance.longValue();
            // Assumes a 0.76 m stride: 5000 m gives 5000 / 0.76 ≈ 6578 steps, truncated by
            // longValue.
            h.step = Double.valueOf(s.distance/0.76f).longValue();
            // elapsed_time is in seconds and is stored in milliseconds, so 1800 s becomes 1800000.
            h.duration = s.elapsed_time*1000L;
            // No calorie value is derived. For the pace below, 2.5 m/s gives 1000 / 60 / 2.5 ≈
            // 6.67 min/km, and a zero or negative speed stores 0 instead of dividing.
            h.calories = 0L;
            // Strava's speed is in m/s; History keeps the pace in minutes per km.
            h.avg_speed = s.average_speed > 0 ? 1000 / 60.0 / s.average_speed : 0D;
            h.created_at = s.start_date_local;
            // The row image is a static map URL built from the activity's summary polyline.
            h.image = getStaticMapUrl(s.map.summary_polyline);

            if(this.extra != null){
                h.strava_synced = this.extra.contains(s.id);
            }
            // Inserting at index 0 puts the rows in reverse of the response order.
            itemsHistory.add(0, h);
        }

        // The whole adapter list is replaced, matching the single full-list response.
        adapter.resetListData();
        adapter.insertData(itemsHistory);
        swipeProgress(false);
        // The empty view is shown only when the response produced no rows.
        if (adapter.getItemCount() == 0) {
            showNoItemView(true);
        } else {
            showNoItemView(false);
        }
    }

    /**
     * Sends the Strava id together with the current challengeId, so the picker must set
     * challengeId first; onFinish hides the progress dialog whichever result arrives.
     */
    private void syncStravaActivity(Long strava_activity_id){

        progressDialog.setTitle("Please wait...");
        progressDialog.setMessage("Sync strava activity");
        progressDialog.show();

        new Request(this).stravaSync(strava_activity_id, challengeId, new RequestListener<Resp>() {
            @Override
            public void onSuccess(Resp resp) {
                new AlertDialog.Builder(ActivityStrava.this)
                        .setTitle("Success").setMessage("Sync activity strava successfully")
                        .setPositiveButton("OK", null).setCancelable(false)
                        .setOnDismissListener(dialog -> {
                            // Dismissing the success dialog reloads the list so the new synced
                            // flag is shown.
                            onResume();
                        })
                        .show();
            }

            @Override
            public void onFailed(String messages) {
                // Known server codes get fixed messages without a retry; any other failure offers
                // a retry that repeats the sync with the same activity and challengeId.
                if(messages.equalsIgnoreCase("ACTIVITY_ALREADY_EXIST")){
                    onFailRequest(strava_activity_id, "Failed sync data, activity already synced", false);
                }else if(messages.equalsIgnoreCase("OUT_OF_RANGE")){
                    onFailRequest(strava_activity_id, "Failed sync data, activity outside challenge date", false);
                }else{
                    onFailRequest(strava_activity_id, "Failed sync data, please check your internet connection and retry", true);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.hide();
            }
        });
    }

    /**
     * The positive button reads RETRY and resends the sync only when retry is true; otherwise it
     * just closes the dialog.
     */
    private void onFailRequest(Long strava_activity_id, String message, boolean retry){
        new AlertDialog.Builder(this)
                .setTitle("Failed")
                .setMessage(message)
                .setPositiveButton(retry?"RETRY":"OK", (dialog, which) -> {
                    dialog.dismiss();
                    if(retry){
                        syncStravaActivity(strava_activity_id);
                    }
                }).setCancelable(true)
                .show();
    }

    /**
     * Builds a 400x400 Google Static Maps image URL that draws the encoded polyline as a path.
     * Uri.encode escapes the polyline's characters so they survive as a query value, and the key
     * is read from string resources.
     */
    private String getStaticMapUrl(String encodedPolyline) {
        String baseUrl = "https://maps.googleapis.com/maps/api/staticmap?";

        // Tentukan ukuran peta
        String size = "size=400x400";

        // Tambahkan polyline yang sudah di-encode
        String path = "path=enc:" + Uri.encode(encodedPolyline);

        // Tambahkan API Key dari Google Maps
        String apiKey = getString(R.string.GOOGLE_MAP_API_KEY);

        // Gabungkan semua parameter
        return baseUrl + size + "&" + path + "&key=" + apiKey;
    }

    /**
     * Shows the picker straight away when challenges were already loaded. Otherwise it requests
     * only active challenges and opens the picker on success, or offers a RETRY that runs this
     * method again.
     */
    private void loadChallenge(Long strava_activity_id) {
        if(!challengeList.isEmpty()){
            showDialogChallenge(strava_activity_id);
            return;
        }
        progressDialog.setTitle("Please wait...");
        progressDialog.setMessage("Load chalenge data");
        progressDialog.show();

        Map<String, String> param = new HashMap<>();
        param.put("active", "true");

        new Request(this).challengeDropdown(param, new RequestListener<RespListChallenge>() {
            @Override
            public void onSuccess(RespListChallenge resp) {
                super.onSuccess(resp);
                // Clearing first keeps a repeated load from duplicating entries; the placeholder
                // with id -1 is always at index 0, ahead of the server's challenges.
                challengeList.clear();

                // create dummy object for default challenge
                Challenge challengeDefault = new Challenge();
                challengeDefault.name = "Without Challenge";
                challengeDefault.id = -1L;
                challengeList.add(challengeDefault);
                challengeList.addAll(resp.list);

                showDialogChallenge(strava_activity_id);
            }

            @Override
            public void onFailed(String messages) {
                super.onFailed(messages);
                new AlertDialog.Builder(ActivityStrava.this)
                        .setTitle("Failed").setMessage("Failed when loan challenge list")
                        .setPositiveButton("RETRY", (dialog, which) -> {
                            loadChallenge(strava_activity_id);
                        })
                        .setNegativeButton("CANCEL", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();

            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.hide();
            }
        });
    }

    /**
     * Builds the name array in the same order as challengeList, so the tapped index maps straight
     * back to its challenge before the sync starts.
     */
    private void showDialogChallenge(Long strava_activity_id){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose challenge");
        String[] challengeArray = new String[challengeList.size()];
        for(int i = 0; i < challengeList.size(); i++){
            challengeArray[i] = challengeList.get(i).name;
        }

        builder.setItems(challengeArray, (dialog, which) -> {
            challengeId = challengeList.get(which).id;
            syncStravaActivity(strava_activity_id);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
