/*
 * Shows a list of keyword strings, one TextView per row. Tapping a row hands that keyword to the
 * single registered OnSearchTipClickListener. The adapter keeps the list it was given, and
 * getItemCount reads that list's size, so the list must not be null.
 */
package com.bramerel.collage.photo.grid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import poster.maker.art.design.R;

public class SearchTipAdapter extends RecyclerView.Adapter<SearchTipAdapter.SearchTipViewHolder> {
    private Context context;
    private ArrayList<String> keywords;
    private OnSearchTipClickListener listener;

    public SearchTipAdapter(Context context, ArrayList<String> keywords) {
        this.context = context;
        this.keywords = keywords;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchTipViewHolder holder, final int position) {
        // A new click listener replaces the old one on every bind, so a recycled row always
        // reports its current keyword.
        holder.tipText.setText(keywords.get(position));
        holder.tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The keyword is read again from the list at tap time, at the position
                    // captured when the row was bound. An unset listener, or a list that has
                    // shrunk since then, throws here, and the exception is swallowed.
                    listener.onSearchTipClick(keywords.get(position));
                } catch (Exception ignored) {
                }
            }
        });
    }

    @NonNull
    @Override
    public SearchTipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_search_tip, parent, false);
        return new SearchTipViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // There is no null check here, unlike the other adapters, so a null keywords list throws
        // as soon as the RecyclerView asks for the count.
        return keywords.size();
    }

    public void setOnSearchTipClickListener(OnSearchTipClickListener listener) {
        this.listener = listener;
    }

    public interface OnSearchTipClickListener {
        void onSearchTipClick(String keyword);
    }

    static class SearchTipViewHolder extends RecyclerView.ViewHolder {
        private TextView tipText;

        public SearchTipViewHolder(@NonNull View itemView) {
            super(itemView);
            tipText = itemView.findViewById(R.id.tip_tv);
        }
    }
}
