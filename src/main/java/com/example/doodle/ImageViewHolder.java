package com.example.doodle;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.ViewIds;

/**
 * Holds the three image views of one thumbnail row, looked up once by id from the inflated
 * image_item layout, which ImageAdapter fills in on each bind.
 */
class ImageViewHolder extends RecyclerView.ViewHolder {
    // Properties
    ImageView thumbnail, checkmark,lockIcon;
    public ImageViewHolder(View view) {
        super(view);

        // thumbnail takes the click, checkmark marks the selection, and lockIcon marks restricted
        // items.
        thumbnail = (ImageView) view.findViewById(ViewIds.thumbnail);
        checkmark=view.findViewById(ViewIds.checkmark);
        lockIcon=view.findViewById(ViewIds.lock_icon);
    }
}
