/*
 * Builds a two-level list of tag suggestions. The outer adapter has one row per entry in
 * categoryNames. Each row holds a nested RecyclerView, laid out as a three-column vertical
 * staggered grid, that lists the tags in the same row of tagNames. The two arrays are parallel, so
 * index i of categoryNames labels tagNames[i] and both must have the same length. Tapping a tag
 * sends its text to the outer adapter's OnTagClickListener, then redraws that category's grid.
 */
package com.bramerel.collage.photo.grid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.telvivo.photolib.CustomStaggeredGridLayoutManager;

import poster.maker.art.design.R;

public class TagSuggestionAdapter extends RecyclerView.Adapter<TagSuggestionAdapter.TagViewHolder> {
    private String[] categoryNames = {"Category", "Scene", "Style", "Color", "Frame"};
    /**
     * Rows are ordered Category, Scene, Style, Color, Frame. A tag such as "Magazine" may appear
     * in more than one row and is reported by its text alone.
     */
    private String[][] tagNames = {{"Instagram", "Poster", "Collage", "Facebook", "YouTube", "Flyer", "Business Card", "Resume", "Plan", "Memo", "Video", "Greeting Card"},
            {"Magazine", "Business", "Food", "Party", "Travel", "OOTD", "Art", "Wedding", "E-commerce", "Sale", "Show", "Education"},
            {"Fashionable", "Lively", "Creative", "Film", "Modern", "Advanced", "Fresh"},
            {"Pink", "Blue", "Green", "Golden", "Purple", "Red", "Yellow", "Light Color", "Colorful"},
            {"Magazine", "Season", "Travel", "Emotion", "Macaron", "Morandi", "Food", "Festival", "Film"}};

    private Context context;
    private OnTagClickListener tagClickListener;

    public TagSuggestionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        holder.titleText.setText(categoryNames[position]);
        // A new nested adapter is created on every bind for the bound index. A recycled row
        // therefore never shows another category's tags.
        SuggestionAdapter adapter = new SuggestionAdapter(context, position);
        holder.tagList.setAdapter(adapter);
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_tag_suggestion, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categoryNames.length;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private RecyclerView tagList;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.poster_tag_title);
            tagList = itemView.findViewById(R.id.poster_tag_list);
            // The layout manager is set once per holder, so rebinding only swaps the adapter.
            tagList.setLayoutManager(new CustomStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {
        private Context context;
        private int categoryIndex;

        public SuggestionAdapter(Context context, int categoryIndex) {
            this.context = context;
            this.categoryIndex = categoryIndex;
        }

        @Override
        public void onBindViewHolder(@NonNull SuggestionViewHolder holder, final int position) {
            try {
                // The icon marks the first few tags of each category. The first row marks 3 tags,
                // the second marks 2, and the third and fourth mark 1 each. Any other index, such
                // as the Frame row at index 4, keeps 0. For example, in the first row, Instagram,
                // Poster and Collage get the icon but Facebook does not.
                int hotNum = 0;
                switch (categoryIndex) {
                    case 0:
                        hotNum = 3;
                        break;
                    case 1:
                        hotNum = 2;
                        break;
                    case 2:
                    case 3:
                        hotNum = 1;
                        break;
                }

                // Visibility is set in both branches because holders are reused, and a reused
                // holder may still show the icon from a row that had one.
                if (position < hotNum) {
                    holder.hotIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.hotIcon.setVisibility(View.GONE);
                }

                holder.suggestionText.setText(tagNames[categoryIndex][position]);
                // The lambda captures the bind-time position and passes it on for the lookup at
                // tap time.
                holder.suggestionText.setOnClickListener(v -> onSuggestionClick(position, v));
            } catch (Exception ignored) {
            }
        }

        @NonNull
        @Override
        public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_suggestion, parent, false);
            return new SuggestionViewHolder(view);
        }

        private void onSuggestionClick(int position, View view) {
            // This is an inner class, so it reaches the outer adapter's listener and tag table.
            // This call sits outside the bind's try block, so the listener is used directly when a
            // tag is tapped.
            tagClickListener.onTagClick(tagNames[categoryIndex][position]);
            // This rebinds only this category's tags. The other rows and their nested adapters are
            // not touched.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The count comes from this category's row of the table, so a category can have any
            // number of tags.
            return tagNames[categoryIndex].length;
        }

        public class SuggestionViewHolder extends RecyclerView.ViewHolder {
            private View container;
            private ImageView hotIcon;
            private TextView suggestionText;

            public SuggestionViewHolder(@NonNull View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.adapter_suggestion_container);
                hotIcon = itemView.findViewById(R.id.hot_suggestion_iv);
                suggestionText = itemView.findViewById(R.id.suggestion_tv);
            }
        }
    }
}
