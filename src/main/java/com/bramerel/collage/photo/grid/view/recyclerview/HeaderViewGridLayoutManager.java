/*
 * A GridLayoutManager whose span lookup gives the header and footer positions of a
 * HeaderViewAdapter the whole row and asks getItemSpanSize about the rest, using positions inside
 * the wrapped adapter. The lookup is installed once in the constructor through super, and
 * setSpanSizeLookup is overridden to ignore later lookups, so subclasses change item widths by
 * overriding getItemSpanSize.
 */
package com.bramerel.collage.photo.grid.view.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class HeaderViewGridLayoutManager extends GridLayoutManager {

    private HeaderViewAdapter headerAdapter;

    public HeaderViewGridLayoutManager(Context context, int spanCount, HeaderViewAdapter adapter) {
        super(context, spanCount);
        this.headerAdapter = adapter;

        initSpanSizeLookup();
    }

    private void initSpanSizeLookup() {
        super.setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Without an adapter every position takes one span.
                if (headerAdapter == null) return 1;

                if (headerAdapter.isHeaderPosition(position) || headerAdapter.isFooterPosition(position))
                    return HeaderViewGridLayoutManager.this.getSpanCount();

                // Example with span count 3 and one header: position 0 takes 3 spans and position
                // 1 maps to inner row 0.
                int wrappedPosition = position - headerAdapter.getHeaderCount();
                return HeaderViewGridLayoutManager.this.getItemSpanSize(wrappedPosition);
            }
        });
    }

    @Override
    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        // do nothing
    }

    /**
     * Default width of one span for each inner row.
     */
    public int getItemSpanSize(int position) {
        return 1;
    }

}
