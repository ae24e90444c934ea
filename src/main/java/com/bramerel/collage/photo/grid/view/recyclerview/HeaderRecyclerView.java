/*
 * A RecyclerView that always installs a HeaderViewAdapter as its real adapter and keeps it out of
 * sight of callers. setAdapter and getAdapter go to the wrapped adapter, so code using this view
 * deals only with its own adapter, while views added through addHeaderView sit before its rows.
 * Each constructor calls initHeaderAdapter after the super constructor, wrapping whatever
 * super.getAdapter() returns at that point. setLayoutManager swaps a plain GridLayoutManager for
 * one that gives header rows the full width.
 */
package com.bramerel.collage.photo.grid.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HeaderRecyclerView extends RecyclerView {
    private HeaderViewAdapter headerAdapter;

    public HeaderRecyclerView(Context context) {
        super(context);

        initHeaderAdapter();
    }

    private void initHeaderAdapter() {
        headerAdapter = new HeaderViewAdapter(super.getAdapter());
        super.setAdapter(headerAdapter);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Returns the wrapped adapter, not the one actually set on the view, so its positions do
        // not count headers.
        return headerAdapter.getWrappedAdapter();
    }

    public int getFootersCount() {
        return headerAdapter.getFooterCount();
    }

    public int getHeadersCount() {
        return headerAdapter.getHeaderCount();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The same HeaderViewAdapter and its headers stay in place; only the inner adapter
        // changes.
        headerAdapter.setWrappedAdapter(adapter);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // A plain GridLayoutManager is replaced by a HeaderViewGridLayoutManager; only its getSpanCount()
        // value is taken from the manager passed in.
        if (layoutManager instanceof GridLayoutManager && !(layoutManager instanceof HeaderViewGridLayoutManager)) {
            super.setLayoutManager(new HeaderViewGridLayoutManager(getContext(), ((GridLayoutManager)layoutManager).getSpanCount(), headerAdapter));
            return;
        }

        super.setLayoutManager(layoutManager);
    }

    public void addHeaderView(View headerView) {
        headerAdapter.addHeaderView(headerView);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeaderAdapter();
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeaderAdapter();

    }

}
