/*
 * Holds the rows of a growing list plus an optional single footer row after the last item, and
 * drives the loading of further pages. A scroll listener attached in the constructor calls
 * onLoadMore when the last row comes into view. The loading flag and the footer guard it, so only
 * one request is asked for at a time. Subclasses create and bind the item rows. The caller feeds
 * results back through insertData, setLoaded or setLoadingOrFailed, and each of these settles the
 * loading state.
 */
package com.app.runkad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.runkad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The paged lists' common part: a footer row that shows loading (text null) or a failure text,
 * and onLoadMore(pages loaded so far) once the list is scrolled to its end.
 */
public abstract class AdapterPaging<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item rows report type 0; this value tells onCreateViewHolder to build the footer instead.
     */
    private static final int VIEW_FOOTER = -1;

    protected final Context ctx;
    protected final List<T> items = new ArrayList<>();
    protected AdapterListener<T> listener;
    private final int pageSize;
    /**
     * While a footer is shown, whether loading or failed, scrolling never asks for more. A failure
     * therefore stops automatic loading until the footer is removed.
     */
    private boolean hasFooter = false;
    private String footerText;
    /**
     * Set when a load is asked for. Cleared by insertData, setLoaded, resetListData or a failure
     * text, so only one request is open at a time.
     */
    private boolean loading = false;

    public AdapterPaging(Context ctx, RecyclerView recyclerView, Integer pageSize) {
        this.ctx = ctx;
        this.pageSize = pageSize;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (!(view.getLayoutManager() instanceof LinearLayoutManager)) return;
                int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                // Example: with 10 items and no footer, the request fires once position 9 is
                // visible.
                if (!loading && !hasFooter && !items.isEmpty() && last >= getItemCount() - 1 && listener != null) {
                    loading = true;
                    // Rounds up. Example: 25 items with a page size of 10 give (25 + 9) / 10 = 3
                    // pages loaded so far.
                    int pages = (items.size() + pageSize - 1) / pageSize;
                    // Posted: the list may be in a layout pass, which drops changes made during it.
                    view.post(() -> listener.onLoadMore(pages));
                }
            }
        });
    }

    protected abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItem(RecyclerView.ViewHolder holder, T item, int position);

    public void setListener(AdapterListener<T> listener) {
        this.listener = listener;
    }

    public void insertData(List<T> list) {
        // The footer must go first, while its index still equals the old item count; removing it
        // after addAll would report the wrong position.
        removeFooter();
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
        loading = false;
    }

    public void setLoaded() {
        loading = false;
        removeFooter();
    }

    /** null shows a loading row, any other text a failed row with that text. */
    public void setLoadingOrFailed(String text) {
        removeFooter();
        hasFooter = true;
        footerText = text;
        // A loading row keeps the loading flag set; a failure text clears it.
        loading = text == null;
        notifyItemInserted(items.size());
    }

    public void resetListData() {
        items.clear();
        hasFooter = false;
        loading = false;
        notifyDataSetChanged();
    }

    private void removeFooter() {
        if (!hasFooter) return;
        hasFooter = false;
        // The footer always sits at index items.size(), one past the last item.
        notifyItemRemoved(items.size());
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? VIEW_FOOTER : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != VIEW_FOOTER) return onCreateItemHolder(parent, viewType);
        return new RecyclerView.ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_loading, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < items.size()) {
            // Positions below the item count are items, and the only other position is the footer.
            onBindItem(holder, items.get(position), position);
            return;
        }
        holder.itemView.findViewById(R.id.progress_loading).setVisibility(footerText == null ? View.VISIBLE : View.GONE);
        TextView text = holder.itemView.findViewById(R.id.text_failed);
        text.setVisibility(footerText == null ? View.GONE : View.VISIBLE);
        text.setText(footerText);
    }

    protected View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(ctx).inflate(layout, parent, false);
    }
}
