/*
 * Shows the challenges in a RecyclerView and starts a run for the one tapped. requestAction
 * fetches the challenges through Request with a default ParamList and feeds them into the adapter.
 * reload empties the adapter first and then repeats the request; it runs on swipe-to-refresh, on
 * the retry button, and on resume when the SharedPref refresh flag is set. Progress shows as the
 * swipe spinner, a failure as a message row in the adapter, and an empty result as the lyt_failed
 * block.
 */
package com.app.runkad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.runkad.R;
import com.app.runkad.activity.ActivityMain;
import com.app.runkad.activity.ActivityRunning;
import com.app.runkad.adapter.AdapterChallenge;
import com.app.runkad.adapter.AdapterListener;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespListChallenge;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.Challenge;
import com.app.runkad.model.param.ParamList;
import com.app.runkad.utils.Tools;

/**
 * Challenge tab: every challenge with the user's progress; tapping one starts a run for it.
 */
public class FragmentChallenge extends Fragment {

    private View rootView;
    private AdapterChallenge adapter;
    private SwipeRefreshLayout swipeRefresh;

    public static FragmentChallenge instance() {
        return new FragmentChallenge();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_challenge, container, false);
        initComponent();
        requestAction();
        return rootView;
    }

    private void initComponent() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AdapterChallenge(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new AdapterListener<Challenge>() {
            @Override
            public void onClick(View view, String type, Challenge obj, int position) {
                // Casts the host to ActivityMain, so hosting this fragment in any other activity
                // throws ClassCastException on a tap.
                ActivityRunning.navigate((ActivityMain) getActivity(), obj);
            }
        });

        swipeRefresh.setOnRefreshListener(this::reload);
        rootView.findViewById(R.id.failed_retry).setOnClickListener(v -> reload());
        rootView.findViewById(R.id.failed_retry).setVisibility(View.VISIBLE);
    }

    private void reload() {
        // Emptying the adapter first keeps a refresh from appending the new list after the old
        // one.
        adapter.resetListData();
        requestAction();
    }

    private void requestAction() {
        showNoItemView(false);
        swipeProgress(true);
        // The adapter's loading-or-failed slot gets null here and a message string on failure.
        adapter.setLoadingOrFailed(null);
        new Request(getActivity()).challenges(new ParamList(), new RequestListener<RespListChallenge>() {
            @Override
            public void onSuccess(RespListChallenge resp) {
                adapter.insertData(resp.list);
                swipeProgress(false);
                // The empty view appears only when the adapter counts zero items after the insert.
                showNoItemView(adapter.getItemCount() == 0);
            }

            @Override
            public void onFailed(String messages) {
                // getString needs an attached fragment; without this guard, a reply arriving after
                // the fragment has left its activity would throw IllegalStateException.
                if (!isAdded()) return;
                swipeProgress(false);
                // Example: with a network, Tools.isConnect returns true and the row shows
                // failed_text; offline it shows no_internet_text.
                adapter.setLoadingOrFailed(getString(Tools.isConnect(getActivity()) ? R.string.failed_text : R.string.no_internet_text));
            }
        });
    }

    private void showNoItemView(boolean show) {
        ((TextView) rootView.findViewById(R.id.failed_title)).setText(R.string.empty_state_text);
        ((TextView) rootView.findViewById(R.id.failed_subtitle)).setText(R.string.empty_state_no_data);
        rootView.findViewById(R.id.lyt_failed).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void swipeProgress(final boolean show) {
        // Posted to the view's queue so the change runs on the UI thread after any pending layout.
        swipeRefresh.post(() -> swipeRefresh.setRefreshing(show));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DataApp.pref().isRefreshData()) reload();
    }
}
