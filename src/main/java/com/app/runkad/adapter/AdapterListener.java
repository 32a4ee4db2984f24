package com.app.runkad.adapter;

import android.view.View;

/**
 * Clicks on a list row (type tells which part) and the request for the page after the last one
 * loaded; both do nothing by default.
 */
public abstract class AdapterListener<T> {

    public void onClick(View view, String type, T obj, int position) {
    }

    /**
     * page counts the pages already loaded; 25 items at size 10 gives 3.
     */
    public void onLoadMore(int page) {
    }
}
