/*
 * Keeps a most-recent-first list of suggestions for a RecyclerView, capped at maxSize (3 unless
 * changed), and leaves row layout, binding and row height to subclasses. addSuggestion moves a new
 * or existing entry to the front and never adds a second entry equal to one already held.
 * getContentHeight multiplies the row count by the subclass's fixed row height so callers can size
 * the list. SuggestionListener is the callback pair that subclasses use for row clicks and delete
 * clicks.
 */
package com.bramerel.collage.photo.grid.view.materialsearchbar.suggestion;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSuggestionAdapter<S, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> implements Filterable {
    protected List<S> items;
    protected int maxSize = 3;
    private final LayoutInflater inflater;

    public BaseSuggestionAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        items = new ArrayList<>();
    }

    public void addSuggestion(S suggestion) {
        if (suggestion == null)
            return;

        // Example with maxSize 3: adding d to [a, b, c] drops the last slot, c, giving [d, a, b];
        // adding b instead removes the old b, giving [b, a, c].
        if (!items.contains(suggestion)) {
            if (items.size() >= maxSize)
                items.remove(maxSize - 1);
        } else
            items.remove(suggestion); // 如果已经有此记录，则移除旧记录，然后添加新的（主要是位置不同，也可以更新其他属性了）

        items.add(0, suggestion);
        notifyDataSetChanged();
    }

    /**
     * The entry is found by equals; position is only used for the removal notice to the
     * RecyclerView.
     */
    public void removeSuggestion(int position, S suggestion) {
        if (suggestion == null)
            return;

        if (items.contains(suggestion)) {
            notifyItemRemoved(position);
            items.remove(suggestion);
        }
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    public abstract int getItemHeight();

    /**
     * Row count times fixed row height; three rows in SearchHistoryAdapter give 3 × 48 = 144.
     */
    public int getContentHeight() {
        return getItemCount() * getItemHeight();
    }

    public List<S> getItems() {
        return items;
    }

    /**
     * Values of zero or below are ignored; only later addSuggestion calls read the cap, and the
     * current list is not trimmed here.
     */
    public void setMaxSize(int maxSize) {
        if (maxSize <= 0) return;
        this.maxSize = maxSize;
    }

    /**
     * Keeps the caller's list reference itself with no cap or duplicate check, so later changes to
     * that list show up here.
     */
    public void setItems(List<S> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        onBindItem(holder, position);
    }

    public abstract void onBindItem(V holder, int position);

    @Override
    public Filter getFilter() {
        return null;
    }

    public interface SuggestionListener {
        void onItemClick(int position, View view);
        void onDeleteClick(int position, View view);
    }
}
