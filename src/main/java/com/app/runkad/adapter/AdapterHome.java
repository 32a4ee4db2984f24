/*
 * Binds a mixed list in which each item is either a Gallery or a NewsEvent, read into the same row
 * fields. Any item that is not a Gallery is cast to NewsEvent, so the list must hold only those
 * two types. A row's header shows when its label_type is set, and the more button shows on every
 * gallery row. Clicks are reported as GALLERY, NEWS_EVENT or GALLERY_MORE, together with the item.
 */
package com.app.runkad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.runkad.R;
import com.app.runkad.model.Gallery;
import com.app.runkad.model.NewsEvent;
import com.app.runkad.utils.Tools;

/**
 * Home list of NewsEvent and Gallery rows; a row with a label_type opens its group with a header,
 * and the gallery header links to the whole gallery.
 */
public class AdapterHome extends AdapterPaging<Object> {

    public AdapterHome(Context ctx, RecyclerView recyclerView, Integer pageSize) {
        super(ctx, recyclerView, pageSize);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflate(parent, R.layout.item_home)) {
        };
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, Object item, int position) {
        View v = holder.itemView;
        boolean gallery = item instanceof Gallery;
        String label, name, subtitle, image;
        if (gallery) {
            Gallery g = (Gallery) item;
            label = g.label_type;
            name = g.name;
            // A missing location drops the separator too. Example: with location null the subtitle
            // is only the date; with a location set it is the location, a middle dot, then the
            // date.
            subtitle = (g.location == null ? "" : g.location + " · ") + Tools.getDateTime(g.event_date, false);
            image = g.image;
        } else {
            NewsEvent n = (NewsEvent) item;
            label = n.label_type;
            name = n.name;
            // News rows lead with the readable type name looked up from n.type.
            subtitle = Tools.getNewsEventType(ctx, n.type) + " · " + Tools.getDateTime(n.start_date, false);
            image = n.image;
        }
        // Rows are reused, so header and button visibility are set both ways on every bind.
        v.findViewById(R.id.lyt_header).setVisibility(label != null ? View.VISIBLE : View.GONE);
        ((TextView) v.findViewById(R.id.label)).setText(label);
        v.findViewById(R.id.bt_more).setVisibility(gallery ? View.VISIBLE : View.GONE);
        ((TextView) v.findViewById(R.id.name)).setText(name);
        ((TextView) v.findViewById(R.id.subtitle)).setText(subtitle);
        Tools.displayImage(ctx, v.findViewById(R.id.image), image);
        v.findViewById(R.id.lyt_parent).setOnClickListener(view -> {
            if (listener != null) listener.onClick(view, gallery ? "GALLERY" : "NEWS_EVENT", item, position);
        });
        v.findViewById(R.id.bt_more).setOnClickListener(view -> {
            if (listener != null) listener.onClick(view, "GALLERY_MORE", item, position);
        });
    }
}
