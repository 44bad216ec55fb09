// A small stand-in for Karumi's HeaderRecyclerView span lookup as this app uses it, written for
// this project.
package com.karumi.headerrecyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Header and footer rows span the full grid width; items take one span.
 */
public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final HeaderRecyclerViewAdapter<?, ?, ?, ?> adapter;
    private final GridLayoutManager layoutManager;

    public HeaderSpanSizeLookup(HeaderRecyclerViewAdapter<?, ?, ?, ?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        boolean fullRow = adapter.isHeaderPosition(position) || adapter.isFooterPosition(position);
        return fullRow ? layoutManager.getSpanCount() : 1;
    }
}
