/*
 * Shows a paged leaderboard that can be filtered by challenge. requestAction(page) shows the right
 * spinner, requestLeaderboard fetches the page, and displayApiResult appends the rows. allLoaded
 * is worked out from each page's size and read by onLoadMore to stop paging. The challenge picker
 * fetches its choices once, caches them with an added "All Challenge" entry of id -1, and a pick
 * resets the list and reloads page 1 under the new challengeId. The same challengeId goes to the
 * history screen when a row is tapped.
 */
package com.app.runkad.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.runkad.R;
import com.app.runkad.activity.ActivityHistory;
import com.app.runkad.activity.ActivityMain;
import com.app.runkad.adapter.AdapterLeaderboard;
import com.app.runkad.adapter.AdapterListener;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespListChallenge;
import com.app.runkad.connection.response.RespListLeaderboard;
import com.app.runkad.data.Constant;
import com.app.runkad.model.Challenge;
import com.app.runkad.model.Leaderboard;
import com.app.runkad.model.param.ParamList;
import com.app.runkad.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentLeaderboard extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private AdapterLeaderboard adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set once a short page arrives. While it is true, onLoadMore only tells the adapter loading
     * is done and sends no request.
     */
    private boolean allLoaded = false;
    private TextView txtChallenge;
    /**
     * The value -1 means no filter. It matches the id of the "All Challenge" entry built in
     * loadChallenge, and requestLeaderboard then omits challenge_id.
     */
    private Long challengeId = -1L;
    /**
     * Filled by the first successful dropdown request and reused by later taps, so the picker
     * needs no network after that.
     */
    private List<Challenge> challengeList = new ArrayList<>();
    private ProgressDialog progressDialog;

    public static FragmentLeaderboard instance() {
        return new FragmentLeaderboard();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        initComponent();
        requestAction(1);
        return rootView;
    }

    private void initComponent() {
        progressDialog = new ProgressDialog(getActivity());
        recyclerView = rootView.findViewById(R.id.recycler_view);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        txtChallenge = rootView.findViewById(R.id.txt_challenge);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AdapterLeaderboard(getActivity(), recyclerView, Constant.LEADERBOARD_PAGE);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new AdapterListener<Leaderboard>() {
            @Override
            public void onClick(View view, String type, Leaderboard obj, int pos) {
                super.onClick(view, type, obj, pos);
                // Opens the history of the tapped entry under the current challenge filter. The ad
                // attempt that follows swallows any exception, as on the home tab.
                ActivityHistory.navigate(getActivity(), obj.id, challengeId);
                try {
                    ((ActivityMain) getActivity()).showInterstitialAd();
                } catch(Exception e) {

                }
            }

            @Override
            public void onLoadMore(int current_page) {
                super.onLoadMore(current_page);
                // load more request
                if(allLoaded) {
                    adapter.setLoaded();
                } else {
                    // Example: after the first page the adapter reports current_page 1, so page 2
                    // is requested.
                    int next_page = current_page + 1;
                    requestAction(next_page);
                }

            }
        });

        // on swipe list
        swipeRefresh.setOnRefreshListener(() -> {
            // allLoaded is cleared so paging can resume on the refreshed list.
            allLoaded = false;
            adapter.resetListData();
            requestAction(1);
        });

        txtChallenge.setOnClickListener(view -> {
            loadChallenge();
        });
    }

    private void requestAction(final int page_no) {
        // Page 1 uses the swipe spinner and hides the empty view. Later pages show the adapter's
        // footer state instead.
        if (page_no == 1) {
            showNoItemView(false);
            swipeProgress(true);
        } else {
            adapter.setLoadingOrFailed(null);
        }
        requestLeaderboard(page_no);
    }

    private void requestLeaderboard(final Integer page_no) {
        ParamList params = new ParamList();
        params.page = page_no.toString();
        params.count = Constant.LEADERBOARD_PAGE.toString();
        // The Long is unboxed and compared by value. With -1 the parameter is left unset, so the
        // request carries no challenge filter.
        if(challengeId != -1L) {
            params.challenge_id = challengeId.toString();
        }
        Request request = new Request(getActivity());
        request.leaderboard(params, new RequestListener<RespListLeaderboard>() {
            @Override
            public void onSuccess(RespListLeaderboard resp) {
                if (!isAdded()) return;
                // A page with fewer rows than LEADERBOARD_PAGE, including an empty page, marks the
                // end, so the next onLoadMore requests nothing.
                allLoaded = resp.list.size() < Constant.LEADERBOARD_PAGE || resp.list.size() == 0;
                displayApiResult(resp.list);
            }

            @Override
            public void onFailed(String messages) {
                if (!isAdded()) return;
                onFailRequest(page_no);
            }
        });
    }

    private void onFailRequest(int page_no) {
        swipeProgress(false);
        if (Tools.isConnect(getActivity())) {
            adapter.setLoadingOrFailed(getString(R.string.failed_text));
        } else {
            adapter.setLoadingOrFailed(getString(R.string.no_internet_text));
        }
    }

    private void showNoItemView(boolean show) {
        View lyt_no_item = rootView.findViewById(R.id.lyt_failed);
        ((TextView) rootView.findViewById(R.id.failed_title)).setText(getString(R.string.empty_state_text));
        ((TextView) rootView.findViewById(R.id.failed_subtitle)).setText(getString(R.string.empty_state_no_data));
        if (show) {
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    private void swipeProgress(final boolean show) {
        swipeRefresh.post(() -> swipeRefresh.setRefreshing(show));
    }

    private void displayApiResult(final List<Leaderboard> items) {
        // Rows are appended. Callers clear the adapter before asking for page 1, which stops a new
        // filter's rows from mixing with old ones.
        adapter.insertData(items);
        swipeProgress(false);
        showNoItemView(adapter.getItemCount() == 0);
    }

    private void loadChallenge() {
        // With a cached list the picker opens at once, with no request and no wait dialog.
        if(challengeList.isEmpty() == false) {
            showDialogChallenge();
            return;
        }

        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        Map<String, String> param = new HashMap<>();
        Request request = new Request(getActivity());
        request.challengeDropdown(param, new RequestListener<RespListChallenge>() {
            @Override
            public void onSuccess(RespListChallenge resp) {
                super.onSuccess(resp);
                // The list is cleared before it is rebuilt, so a repeated load does not duplicate
                // entries.
                challengeList.clear();

                // An added first entry with id -1. Choosing it restores the unfiltered
                // leaderboard.
                Challenge challengeDefault = new Challenge();
                challengeDefault.name = "All Challenge";
                challengeDefault.id = -1L;
                challengeList.add(challengeDefault);

                challengeList.addAll(resp.list);
                showDialogChallenge();
            }

            @Override
            public void onFailed(String messages) {
                super.onFailed(messages);
                // RETRY calls loadChallenge again. The cache is still empty after a failure, so a
                // fresh request is sent.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Failed")
                        .setMessage("Failed when loan challenge list")
                        .setPositiveButton("RETRY", (dialog, which) -> {
                            loadChallenge();
                        })
                        .setNegativeButton("CANCEL", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish closes the wait dialog. The overrides here assume it runs on both
                // success and failure. Once detached, the destroyed screen has dropped its window.
                if (isAdded()) progressDialog.dismiss();
            }
        });
    }

    private void showDialogChallenge() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose challenge");
        // The names array follows challengeList index by index, so the dialog's `which` maps
        // straight back to the chosen Challenge.
        String[] challengeArray = new String[challengeList.size()];
        for(int i = 0; i < challengeList.size(); i++) {
            challengeArray[i] = challengeList.get(i).name;
        }
        builder.setItems(challengeArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                challengeId = challengeList.get(which).id;
                txtChallenge.setText(challengeList.get(which).name);
                // allLoaded is set true so that load-more calls during the reload only end the
                // adapter's loading state. The page-1 response then works the flag out again.
                allLoaded = true;
                adapter.resetListData();
                requestAction(1);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
