/*
 * Shows recent search strings and saves them in the private preferences file "SearchHistory" under
 * the keys search_history_0 to search_history_2. Two lists are kept side by side: items, which the
 * rows show, holds only non-empty entries, while history mirrors the stored slots and may hold
 * nulls for empty ones. addSuggestion and removeSuggestion update both lists and then rewrite all
 * three keys from history in order. Each row's click or delete button passes its position and its
 * text, set as the view's tag, to the SuggestionListener given by setListener.
 */
package com.bramerel.collage.photo.grid.view.materialsearchbar.suggestion;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import poster.maker.art.design.R;

public class SearchHistoryAdapter extends BaseSuggestionAdapter<String, SearchHistoryAdapter.SuggestionViewHolder> {
    private SuggestionListener listener;
    private Context context;

    /**
     * Mirror of the stored slots in order; unlike items it can hold null or empty strings read
     * from unset keys.
     */
    private ArrayList<String> history;

    public SearchHistoryAdapter(LayoutInflater inflater, Context context) {
        super(inflater);
        this.context = context;
        // use 3 for last request suggestions
        history = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences("SearchHistory",Context.MODE_PRIVATE);
        // Unset keys give null, so history starts with exactly three entries, some of which may be
        // null.
        history.add(sp.getString("search_history_0",null));
        history.add(sp.getString("search_history_1",null));
        history.add(sp.getString("search_history_2",null));
        for (String input : history){
            if (!TextUtils.isEmpty(input))
                items.add(input);
        }
    }

    @Override
    public void addSuggestion(String suggestion) {
        if (TextUtils.isEmpty(suggestion))
            return;
        super.addSuggestion(suggestion);
        // Example: with history [x, null, null] and items [x], adding y gives items [y, x];
        // history is full at 3, so index 2 goes, leaving [x, null], and y is put first, giving [y,
        // x, null].
        if (!history.contains(suggestion)){
            if (history.size() >= maxSize) history.remove(maxSize-1);
        } else
            history.remove(suggestion);
        history.add(0,suggestion);

        // history may hold fewer than 3 entries after removals
        String item0 = history.get(0);
        String item1 = history.size() > 1 ? history.get(1) : null;
        String item2 = history.size() > 2 ? history.get(2) : null;


        SharedPreferences sp = context.getSharedPreferences("SearchHistory",Context.MODE_PRIVATE);
        // A null value passed to putString removes that key, so emptied slots are cleared rather
        // than stored.
        sp.edit()
                .putString("search_history_0",item0)
                .putString("search_history_1",item1)
                .putString("search_history_2",item2)
                .apply();
    }

    @Override
    public void removeSuggestion(int position, String suggestion) {
        super.removeSuggestion(position, suggestion);
        // Removes the first equal string from history even if the base class found no such row.
        history.remove(suggestion);

        SharedPreferences sp = context.getSharedPreferences("SearchHistory",Context.MODE_PRIVATE);
        // The shown position need not match the stored slot (empty slots are not shown), so all
        // three slots are rewritten from history, as in addSuggestion.
        sp.edit()
                .putString("search_history_0",history.size() > 0 ? history.get(0) : null)
                .putString("search_history_1",history.size() > 1 ? history.get(1) : null)
                .putString("search_history_2",history.size() > 2 ? history.get(2) : null)
                .apply();
    }

    @Override
    public void onBindItem(SuggestionViewHolder holder, int position) {
        String suggestion = items.get(position);
        holder.titleView.setText(suggestion);
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = getInflater().inflate(R.layout.item_last_request, parent, false);
        return new SuggestionViewHolder(root);
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemHeight() {
        // Fixed row height read by getContentHeight; no density conversion is applied here.
        return 48;
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.history_suggestion_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked text goes to the listener as the view's tag; setListener must
                    // have been called before any click. A row being removed (-1) is ignored.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    v.setTag(SearchHistoryAdapter.this.getItems().get(pos));
                    listener.onItemClick(pos, v);
                }
            });
            ImageView ivDelete = itemView.findViewById(R.id.iv_delete);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // Rejects -1 and any position past the end of items before the text is read.
                    if (pos < 0 || pos >= SearchHistoryAdapter.this.getItems().size()) return;
                    v.setTag(SearchHistoryAdapter.this.getItems().get(pos));
                    listener.onDeleteClick(pos, v);
                }
            });
        }
    }
}
