/*
 * Binds gallery entries to rows showing a picture, name, event date and location, and reports a
 * tap on the row as GALLERY to the listener held by the paged list base.
 */
package com.app.runkad.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.runkad.R;
import com.app.runkad.model.Gallery;
import com.app.runkad.utils.Tools;

public class AdapterGallery extends AdapterPaging<Gallery> {

    public AdapterGallery(Activity activity, RecyclerView recyclerView, Integer pageSize) {
        super(activity, recyclerView, pageSize);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflate(parent, R.layout.item_gallery)) {
        };
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, Gallery item, int position) {
        View v = holder.itemView;
        Tools.displayImage(ctx, v.findViewById(R.id.image), item.image);
        ((TextView) v.findViewById(R.id.name)).setText(item.name);
        ((TextView) v.findViewById(R.id.date)).setText(Tools.getDateTime(item.event_date, false));
        ((TextView) v.findViewById(R.id.location)).setText(item.location);
        v.setOnClickListener(view -> {
            // The position is read at click time, not at bind time, so it follows rows that moved
            // after binding. It is NO_POSITION when the row is no longer in the adapter.
            if (listener != null) listener.onClick(view, "GALLERY", item, holder.getBindingAdapterPosition());
        });
    }
}
