/*
 * Shows 17 preset text styles as icons and reports the tapped style's index along with its two
 * preset colors. fillColors, textColors and iconResIds are parallel arrays indexed by position,
 * and iconResIds sets the row count. The first style starts highlighted; a tap calls the listener
 * and moves the highlight, while setSelectedIndex moves it without a callback.
 */
package com.example.fontlibs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

public class StyleItemAdapter extends RecyclerView.Adapter<StyleItemAdapter.StyleViewHolder> {
    private Context context;
    /**
     * Must stay as long as iconResIds, because the tap handler indexes it with positions up to
     * getItemCount()-1. Each entry is six hex digits without "#".
     */
    private String[] fillColors = new String[]{"ffffff", "ffffff","000000","ffe00b","ffffff","bbdcf6", "ffd6e6","c5f7f8","cacf43","8ebfce",
            "ffffff", "a83b22", "f8f1c6",
            "f9dac5", "c5f8c7","ffa423","1d60bc"};
    /**
     * Parallel to fillColors, and must keep the same length and format.
     */
    private String[] textColors = new String[]{"ffffff", "000000","ffffff","000000","ed756b","000000", "de477b","428be5","39512f","43415b",
            "ff576e", "ffffff", "000000",
            "8d4751", "6b47de","666cee","ffffff"};

    private OnStyleClickListener styleListener;
    /**
     * Starts at 0, so the first style shows as selected before any tap.
     */
    private int selectedIndex = 0;

    private int[] iconResIds = {DrawableIds.styleIcon0, DrawableIds.styleIcon1
            ,DrawableIds.styleIcon2, DrawableIds.styleIcon3, DrawableIds.styleIcon4
            ,DrawableIds.styleIcon5, DrawableIds.styleIcon6, DrawableIds.styleIcon7
            ,DrawableIds.styleIcon8, DrawableIds.styleIcon9, DrawableIds.styleIcon10
            ,DrawableIds.styleIcon11, DrawableIds.styleIcon12, DrawableIds.styleIcon13
            ,DrawableIds.styleIcon14, DrawableIds.styleIcon15, DrawableIds.styleIcon16};

    public StyleItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(EditResourceIds.fontStyleItem, parent, false);
        return new StyleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StyleViewHolder holder, final int position) {
        holder.icon.setImageResource(iconResIds[position]);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap is ignored, including the highlight change.
                if (styleListener != null) {
                    // The second argument comes from fillColors and the third from textColors,
                    // both parsed after adding "#". For example, position 2 sends 0xFF000000 and
                    // 0xFFFFFFFF.
                    styleListener.onStyleSelected(position, Color.parseColor("#" +fillColors[position]),Color.parseColor("#" + textColors[position]));
                    selectedIndex = position;
                    // Rebinds every row so only the new position keeps the selection background.
                    notifyDataSetChanged();
                }
            }
        });
        if (selectedIndex == position) {
            // The frame gets the same background in both branches; only selectedBackground marks
            // the selection.
            holder.frame.setBackgroundResource(DrawableIds.styleItemBackground);
            // The selection drawable depends on DesCipher.isAuthorized for this app's package
            // name.
            if (DesCipher.isAuthorized(context.getPackageName())) {
                holder.selectedBackground.setBackgroundResource(DrawableIds.styleItemSelectedAuthorized);
            } else {
                holder.selectedBackground.setBackgroundResource(DrawableIds.styleItemSelectedDefault);
            }
        } else {
            holder.frame.setBackgroundResource(DrawableIds.styleItemBackground);
            // Clears a selection background a recycled holder may still show.
            holder.selectedBackground.setBackgroundResource(0);
        }
    }

    /**
     * Has no range check and does not call the listener; an out-of-range index highlights no row.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return iconResIds.length;
    }

    public void setOnStyleItemClickListener(OnStyleClickListener listener) {
        this.styleListener = listener;
    }

    public interface OnStyleClickListener {
        /**
         * Receives the style index, the fillColors entry and the textColors entry for that index,
         * each as an opaque ARGB int.
         */
        void onStyleSelected(int position, int textFillColor, int outlineColor);
    }

    /**
     * Holds the frame, icon and selection views found once per inflated style item.
     */
    static class StyleViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        ImageView icon;
        View selectedBackground;

        public StyleViewHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(ViewIds.styleItemFrame);
            icon = itemView.findViewById(ViewIds.styleItemIcon);
            selectedBackground = itemView.findViewById(ViewIds.styleItemSelection);
        }
    }
}
