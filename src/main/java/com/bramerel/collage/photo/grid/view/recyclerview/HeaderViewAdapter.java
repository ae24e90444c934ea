/*
 * Wraps another adapter, putting header views before its rows and counting footer positions after
 * them, and shifts every position the inner adapter reports by the number of headers. Each header
 * gets a random view type that no current position uses, which lets onCreateViewHolder tell header
 * types from the inner adapter's and return the stored view. The observer registered on the
 * wrapped adapter forwards its change notices with positions offset by getHeaderCount(). Holder
 * callbacks go to the inner adapter unless the holder is a HeaderViewHolder, and in staggered
 * grids header and footer rows are stretched across all spans when they are attached.
 */
package com.bramerel.collage.photo.grid.view.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class HeaderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<HeaderItem> headers = new ArrayList<>();
    private final List<HeaderItem> footers = new ArrayList<>();

    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Passes inner-adapter notices on to this adapter's observers with the header count added;
     * with two headers, an insert at inner position 0 becomes an insert at position 2.
     */
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(getHeaderCount() + fromPosition, getHeaderCount() + toPosition);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(getHeaderCount() + positionStart, itemCount);
        }
    };

    public HeaderViewAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        if (wrappedAdapter != null) wrappedAdapter.registerAdapterDataObserver(observer);
    }

    /**
     * Each added item goes to headers; notifyDataSetChanged refreshes every row because the new
     * header shifts all later positions.
     */
    private void addItem(View view, int viewType) {
        HeaderItem item = new HeaderItem();
        item.view = view;
        item.viewType = viewType;
        headers.add(item);
        notifyDataSetChanged();
    }

    /*
    * view type > 0; note that Recyclerview reserve type -1 for view type not found
    * */
    private int generateViewType() {
        // Picks a type from 1 to Integer.MAX_VALUE that getItemViewType returns for no current
        // position, so it never equals -1 or an existing type.
        int result;

        // Taken before the new header is stored, so the check covers existing headers, footers and
        // inner rows.
        int itemCount = getItemCount();

        do {
            boolean wrong = false;
            int viewType = (int) (Math.random() * Integer.MAX_VALUE);
            result = viewType + 1;

            for (int i = 0; i < itemCount; i++) {
                if (result != getItemViewType(i)) continue;

                wrong = true;
                break;
            }

            if (!wrong) break;

        } while (true);

        return result;
    }

    private View findHeaderView(int viewType) {
        // Header types are searched first, then footer types; null means the type belongs to the
        // inner adapter.
        for (HeaderItem item : headers)
            if (item.viewType == viewType)
                return item.view;

        for (HeaderItem item : footers)
            if (item.viewType == viewType)
                return item.view;

        return null;
    }

    /**
     * Reached only after isStaggeredItem has checked the layout params type, so the cast holds.
     */
    private void setFullSpan(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            StaggeredGridLayoutManager.LayoutParams lp =
                    (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lp.setFullSpan(true);
        }
    }

    private boolean isStaggeredItem(RecyclerView.ViewHolder holder) {
        Object vg = holder.itemView.getLayoutParams();

        return vg != null && vg instanceof StaggeredGridLayoutManager.LayoutParams;
    }

    public void addHeaderView(View view) {
        addItem(view, generateViewType());
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    public int getFooterCount() {
        return footers.size();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public boolean isFooterPosition(int position) {
        // With no footers, this is true only for positions at or past getItemCount(); with
        // getItemCount() = 10 and one footer, position 9 is a footer and 8 is not.
        return getItemCount() - position <= getFooterCount();
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public void setWrappedAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof HeaderViewAdapter) {
            throw new IllegalArgumentException("Cannot wrap a HeaderViewAdapter");
        }
        // Moves the observer from the old adapter to the new one, so notices from the old adapter
        // stop reaching this wrapper.
        if (wrappedAdapter != null) wrappedAdapter.unregisterAdapterDataObserver(observer);
        wrappedAdapter = adapter;
        if (wrappedAdapter != null) {
            wrappedAdapter.registerAdapterDataObserver(observer);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Total rows: with 2 headers, 5 inner rows and no footers this is 7.
        return headers.size() + footers.size() + (wrappedAdapter == null ? 0 : wrappedAdapter.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headers.get(position).viewType;
        }

        if (isFooterPosition(position))
            return footers.get(position - headers.size() - wrappedAdapter.getItemCount()).viewType;

        // Inner position: with 2 headers, position 3 is inner row 1.
        int wrappedPosition = position - getHeaderCount();

        return wrappedAdapter.getItemViewType(wrappedPosition);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (wrappedAdapter != null) wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders need no binding because they wrap the stored view itself.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            // do nothing
        } else {
            int wrappedPosition = position - getHeaderCount();
            wrappedAdapter.onBindViewHolder(holder, wrappedPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each call for a header type wraps the same View instance held in its HeaderItem.
        View view = findHeaderView(viewType);
        if (view != null) {
            return new HeaderViewHolder(view);
        }

        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (wrappedAdapter != null) wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (holder instanceof HeaderViewAdapter.HeaderViewHolder)
            return super.onFailedToRecycleView(holder);

        return wrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof HeaderViewAdapter.HeaderViewHolder)
            super.onViewAttachedToWindow(holder);
        else
            wrappedAdapter.onViewAttachedToWindow(holder);

        // Full span is set on attach, when the holder has staggered layout params;
        // getLayoutPosition counts headers, matching isHeaderPosition and isFooterPosition.
        if (isStaggeredItem(holder)) {
            int position = holder.getLayoutPosition();
            setFullSpan(holder, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof HeaderViewAdapter.HeaderViewHolder)
            super.onViewDetachedFromWindow(holder);
        else
            wrappedAdapter.onViewDetachedFromWindow(holder);

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof HeaderViewAdapter.HeaderViewHolder)
            super.onViewRecycled(holder);
        else
            wrappedAdapter.onViewRecycled(holder);
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Pairs a stored view with the view type generated for it.
     */
    private class HeaderItem {
        View view;
        int viewType;
    }
}
