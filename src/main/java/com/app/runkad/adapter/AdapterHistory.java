/*
 * Binds each saved run to a row with its date, a name, distance, duration, average speed and a
 * route picture, and sends every click through one helper that checks for a listener. The picture
 * source is chosen in a fixed order. The delete button shows only on rows whose owner id matches
 * the signed-in user read from the shared app data.
 */
package com.app.runkad.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.runkad.R;
import com.app.runkad.data.DataApp;
import com.app.runkad.model.History;
import com.app.runkad.utils.MapUtils;
import com.app.runkad.utils.Tools;

import java.util.Objects;

/**
 * Saved runs: date, type or challenge, figures and the route picture (base64, an address or an
 * encoded route). Click types: IMAGE (the picture), DELETE (the delete button), FULL (the whole row).
 */
public class AdapterHistory extends AdapterPaging<History> {

    public AdapterHistory(Activity activity, RecyclerView recyclerView, Integer pageSize) {
        super(activity, recyclerView, pageSize);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflate(parent, R.layout.item_history)) {
        };
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, History h, int position) {
        View v = holder.itemView;
        ((TextView) v.findViewById(R.id.date)).setText(Tools.getDateTime(h.created_at, true));
        ((TextView) v.findViewById(R.id.name)).setText(TextUtils.isEmpty(h.challenge_name) ? h.type : h.challenge_name);
        ((TextView) v.findViewById(R.id.distance)).setText(Tools.formatDistance(h.distance));
        ((TextView) v.findViewById(R.id.duration)).setText(Tools.formatDuration(h.duration));
        ((TextView) v.findViewById(R.id.speed)).setText(Tools.formatSpeed(h.avg_speed));
        ImageView image = v.findViewById(R.id.image);
        // Base64 is tried first. A null bitmap moves on to an address, then to reading the text as
        // an encoded route for a static map picture, and an empty value clears the view. Clearing
        // matters because rows are reused and would otherwise keep the previous run's picture.
        Bitmap bm = TextUtils.isEmpty(h.image) ? null : Tools.base64ToBitmap(h.image);
        if (bm != null) image.setImageBitmap(bm);
        else if (URLUtil.isNetworkUrl(h.image)) Tools.displayImage(ctx, image, h.image);
        else if (!TextUtils.isEmpty(h.image)) Tools.displayImage(ctx, image, MapUtils.getStaticMapUrl(ctx, h.image));
        else image.setImageDrawable(null);
        image.setOnClickListener(view -> click(view, "IMAGE", h, position));
        // Only the signed-in user's own runs can be deleted.
        View delete = v.findViewById(R.id.btn_delete);
        // Objects.equals lets a null owner id hide the button instead of throwing.
        delete.setVisibility(Objects.equals(h.user_app_id, DataApp.global().getUser().id) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(view -> click(view, "DELETE", h, position));
        v.setOnClickListener(view -> click(view, "FULL", h, position));
    }

    /**
     * Shared by all three click targets, so a missing listener is checked in one place.
     */
    private void click(View view, String type, History h, int position) {
        if (listener != null) listener.onClick(view, type, h, position);
    }
}
