package com.example.effectlibrary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.ViewIds;

/**
 * Caches one filter row's thumbnail, border, lock icon and name views, found by id in the inflated
 * layout. Unlike EffectViewHolder it has no check icon; FilterAdapter binds through these fields.
 */
class SimpleViewHolder extends RecyclerView.ViewHolder
{
     ImageView thumbnail;
     ImageView border;
     ImageView lockIcon;
     TextView nameText;

    public SimpleViewHolder(View view) {
        super(view);
        thumbnail = (ImageView) view.findViewById(ViewIds.thumbnail);
        border = (ImageView) view.findViewById(ViewIds.border);
        nameText = (TextView) view.findViewById(ViewIds.name_text);
        lockIcon =  view.findViewById(ViewIds.lock_icon);
    }


}
