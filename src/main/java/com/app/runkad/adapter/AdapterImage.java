/*
 * Shows a fixed list of pictures as thumbnails, loading each one from its name through the image
 * helper. The list is held as given and is never paged. A tap reports the ImageView itself, the
 * Image and the row's current position to an optional listener.
 */
package com.app.runkad.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.runkad.R;
import com.app.runkad.model.Image;
import com.app.runkad.utils.Tools;

import java.util.List;

/** Thumbnails of a picture list for a grid. */
public class AdapterImage extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, Image obj, int position);
    }

    private final Activity activity;
    private final List<Image> items;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public AdapterImage(Activity activity, List<Image> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_image, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Image obj = items.get(position);
        ImageView image = holder.itemView.findViewById(R.id.image);
        Tools.displayImage(activity, image, obj.name);
        holder.itemView.setOnClickListener(v -> {
            // Passes the ImageView rather than the whole row, and reads the position at click time
            // so it stays current after rows move.
            if (onItemClickListener != null) onItemClickListener.onItemClick(image, obj, holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
