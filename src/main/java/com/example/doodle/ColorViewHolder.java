/*
 * Holds the views of one colour row, looked up once by id when the holder is built, so
 * ColorAdapter can fill in and restyle the row on each bind.
 */
package com.example.doodle;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.ViewIds;

class ColorViewHolder extends RecyclerView.ViewHolder {
    // Properties
    FrameLayout container;
    CircleColorView colorCircle;
    View selectedBorder;
    View hintView;
    public ColorViewHolder(View view) {
        super(view);

        // All four are looked up from the inflated color_item layout, and ColorAdapter reads each
        // one during binding.
        container = (FrameLayout) view.findViewById(ViewIds.color_container);
        colorCircle=view.findViewById(ViewIds.color_circle);
        selectedBorder=view.findViewById(ViewIds.selected_border);
        hintView=view.findViewById(ViewIds.hint_view);
    }
}
