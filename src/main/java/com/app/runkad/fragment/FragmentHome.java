/*
 * Shows the home tab: one list that mixes events, gallery items and news from a single home
 * request, a header with the user's name and total distance, and a challenge progress card when
 * the response carries progress. onCreateView inflates and wires the views, draws the header from
 * the user already held in DataApp, then sends the request. A successful response fills the
 * adapter, stores the returned user and progress, and redraws the header. Swipe-to-refresh, and
 * onResume while the refresh preference is set, clear the adapter and repeat the same page-1
 * request. Nothing beyond page 1 is ever fetched.
 */
package com.app.runkad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.runkad.R;
import com.app.runkad.activity.ActivityGallery;
import com.app.runkad.activity.ActivityMain;
import com.app.runkad.activity.ActivityNewsEventDetails;
import com.app.runkad.adapter.AdapterHome;
import com.app.runkad.adapter.AdapterListener;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespHome;
import com.app.runkad.data.Constant;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.Gallery;
import com.app.runkad.model.NewsEvent;
import com.app.runkad.model.Progress;
import com.app.runkad.model.User;
import com.app.runkad.model.param.ParamList;
import com.app.runkad.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class FragmentHome extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout lyt_self_progress;
    private CardView lyt_card_challenge;
    private AdapterHome adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Stays null until a response carries progress, and no later response clears it. showUserData
     * shows the challenge card only while this is non-null.
     */
    private Progress progress;

    public static FragmentHome instance() {
        return new FragmentHome();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initComponent();
        // Draws the header from the stored user before the network answers. It reads user.name, so
        // DataApp must already hold a user at this point.
        showUserData();
        requestAction();
        return rootView;
    }

    private void initComponent() {
        lyt_self_progress = rootView.findViewById(R.id.lyt_self_progress);
        lyt_card_challenge = rootView.findViewById(R.id.lyt_card_challenge);

        // The card stays hidden until showUserData has progress to show.
        lyt_card_challenge.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the same page size that requestHomeApi sends as count.
        adapter = new AdapterHome(getActivity(), recyclerView, Constant.NEWS_EVENT_PAGE);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new AdapterListener<Object>() {
            @Override
            public void onClick(View view, String type, Object object, int position) {
                super.onClick(view, type, object, position);
                // Types are matched case-insensitively, and the object is cast to the model that
                // fits its type. A type not listed here opens no screen, but the ad below is still
                // tried.
                if(type.equalsIgnoreCase("NEWS_EVENT")) {
                    ActivityNewsEventDetails.navigate(getActivity(), (NewsEvent) object);
                } else if(type.equalsIgnoreCase("GALLERY")) {
                    ActivityGallery.requestGalleryDetails(getActivity(), (Gallery) object);
                } else if(type.equalsIgnoreCase("GALLERY_MORE")) {
                    ActivityGallery.navigate(getActivity());
                }

                // Any exception is swallowed, including a ClassCastException when the host is not
                // ActivityMain, so a failed ad does not undo the navigation above.
                try {
                    ((ActivityMain) getActivity()).showInterstitialAd();
                } catch(Exception e) {

                }
            }

            @Override
            public void onLoadMore(int current_page) {
                super.onLoadMore(current_page);

            }
        });

        // on swipe list
        swipeRefresh.setOnRefreshListener(() -> {
            // The old rows are cleared first, because displayApiResult inserts into whatever the
            // adapter already holds.
            adapter.resetListData();
            requestAction();
        });
    }

    private void requestAction() {
        showNoItemView(false);
        swipeProgress(true);
        // Passes null here, where onFailRequest passes failure text, so a message left by an
        // earlier failed attempt is replaced before the new request.
        adapter.setLoadingOrFailed(null);
        requestHomeApi();
    }

    private void requestHomeApi() {
        ParamList params = new ParamList();
        // Always page "1", with count taken from the same constant as the adapter's page size.
        params.page = "1";
        params.count = Constant.NEWS_EVENT_PAGE.toString();
        Request request = new Request(getActivity());
        request.home(params, new RequestListener<RespHome>() {
            @Override
            public void onSuccess(RespHome resp) {
                // The reply can arrive after the fragment is detached, when getString and the host
                // activity are no longer available, so the reply is dropped.
                if (!isAdded()) return;
                displayApiResult(resp);
            }

            @Override
            public void onFailed(String messages) {
                if (!isAdded()) return;
                onFailRequest();
            }
        });
    }

    private void onFailRequest() {
        swipeProgress(false);
        // Picks the message by connectivity: a generic failure when a connection exists, the
        // no-internet text otherwise.
        if (Tools.isConnect(getActivity())) {
            adapter.setLoadingOrFailed(getString(R.string.failed_text));
        } else {
            adapter.setLoadingOrFailed(getString(R.string.no_internet_text));
        }
    }

    private void showNoItemView(boolean show) {
        // Sets the empty-state texts on every call, because the lyt_failed layout is shared.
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
        // Runs setRefreshing through the view's message queue rather than at once. This also
        // applies to the call made from onCreateView, before the layout exists on screen.
        swipeRefresh.post(() -> swipeRefresh.setRefreshing(show));
    }

    private void displayApiResult(final RespHome resp) {
        List<Object> list = new ArrayList<>();
        // Groups are added in the order events, gallery, news, and only the first item of each
        // non-empty group is labelled. Example: 2 events, no gallery and 3 news give 5 rows, with
        // "Event" on index 0 and "News" on index 2.
        if(resp.list_event != null && !resp.list_event.isEmpty()) {
            resp.list_event.get(0).label_type = "Event";
            list.addAll(resp.list_event);
        }
        if(resp.list_gallery != null && !resp.list_gallery.isEmpty()) {
            resp.list_gallery.get(0).label_type = "Gallery";
            list.addAll(resp.list_gallery);
        }
        if(resp.list_news != null && !resp.list_news.isEmpty()) {
            resp.list_news.get(0).label_type = "News";
            list.addAll(resp.list_news);
        }
        adapter.insertData(list);
        swipeProgress(false);
        // Uses the adapter's count after the insert, so the empty view shows only when all three
        // groups were missing or empty.
        showNoItemView(adapter.getItemCount() == 0);
        if(resp.user != null) {
            // The stored user is replaced only when the response includes one. showUserData below
            // then reads this fresh copy.
            DataApp.global().setUser(resp.user);
        }
        if(resp.progress != null) {
            this.progress = resp.progress;
        }
        showUserData();
    }

    private void showUserData() {
        User user = DataApp.global().getUser();
        ((ActivityMain) getActivity()).setTitle("Welcome, " + user.name);
        ((TextView) rootView.findViewById(R.id.distance)).setText(Tools.formatDistance(user.total_distance));
        if(progress != null) {
            ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
            // Once progress exists, the self-progress layout gives way to the challenge card.
            lyt_self_progress.setVisibility(View.GONE);
            lyt_card_challenge.setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.progress)).setText(Tools.formatDistance(progress.progress));
            ((TextView) rootView.findViewById(R.id.target)).setText(Tools.formatDistance(progress.target));
            // intValue turns both values into the int that ProgressBar takes, dropping any
            // fractional part. The text views above still show the full formatted distances.
            progressBar.setMax(progress.target.intValue());
            progressBar.setProgress(progress.progress.intValue());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by ActivityRunning after a saved run; ActivityMain clears it once the tabs resumed.
        if (DataApp.pref().isRefreshData()) {
            adapter.resetListData();
            requestAction();
        }
    }
}
