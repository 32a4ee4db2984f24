/*
 * Binds leaderboard entries to rows with rank, name, team, total distance and a round avatar, and
 * reports a tap on a row as LEADERBOARD.
 */
package com.app.runkad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.runkad.R;
import com.app.runkad.model.Leaderboard;
import com.app.runkad.utils.Tools;

/** Leaderboard rows in server order, so the rank is the row's place in the list. */
public class AdapterLeaderboard extends AdapterPaging<Leaderboard> {

    public AdapterLeaderboard(Context ctx, RecyclerView recyclerView, Integer pageSize) {
        super(ctx, recyclerView, pageSize);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflate(parent, R.layout.item_leaderboard)) {
        };
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, Leaderboard item, int position) {
        View v = holder.itemView;
        ((TextView) v.findViewById(R.id.rank)).setText(String.valueOf(position + 1));
        ((TextView) v.findViewById(R.id.name)).setText(item.name);
        ((TextView) v.findViewById(R.id.team)).setText(item.team);
        ((TextView) v.findViewById(R.id.distance)).setText(Tools.formatDistance(item.total_distance));
        Tools.displayImageCircle(ctx, v.findViewById(R.id.image), item.image);
        v.setOnClickListener(view -> {
            if (listener != null) listener.onClick(view, "LEADERBOARD", item, position);
        });
    }
}
