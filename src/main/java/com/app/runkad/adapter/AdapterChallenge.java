/*
 * Binds each challenge to a card with its name, date range, the user's distance over the target
 * and a progress bar, and reports a tap on the card as CHALLENGE. It uses the paged list base with
 * a page size of 1, so any load-more request from the base passes the item count as the page
 * count.
 */
package com.app.runkad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.runkad.R;
import com.app.runkad.model.Challenge;
import com.app.runkad.utils.Tools;

/**
 * Challenge cards with the user's distance against the target. The server sends the challenge
 * list whole, so it is never paged.
 */
public class AdapterChallenge extends AdapterPaging<Challenge> {

    public AdapterChallenge(Context ctx, RecyclerView recyclerView) {
        super(ctx, recyclerView, 1);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflate(parent, R.layout.item_challenge)) {
        };
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, Challenge item, int position) {
        View v = holder.itemView;
        // With no user_challenge the user has no progress yet, so the label and bar below show
        // zero.
        long distance = item.user_challenge != null ? item.user_challenge.distance : 0;
        ((TextView) v.findViewById(R.id.name)).setText(item.name);
        ((TextView) v.findViewById(R.id.date)).setText(Tools.getDateTime(item.start_date, false) + " - " + Tools.getDateTime(item.end_date, false));
        ((TextView) v.findViewById(R.id.progress)).setText(Tools.formatDistance(distance) + " / " + Tools.formatDistance(item.target_distance));
        ProgressBar progressBar = v.findViewById(R.id.progress_bar);
        // Both values are cut to int for the bar. Example: a target of 5000 and a distance of 3200
        // give a bar 64 percent full, and the label shows both figures through formatDistance.
        progressBar.setMax(item.target_distance.intValue());
        progressBar.setProgress((int) distance);
        Tools.displayImage(ctx, v.findViewById(R.id.image), item.image);
        v.findViewById(R.id.lyt_parent).setOnClickListener(view -> {
            if (listener != null) listener.onClick(view, "CHALLENGE", item, position);
        });
    }
}
