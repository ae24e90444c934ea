/*
 * Caches one effect row's views, looked up once by id in the inflated layout, so EffectAdapter's
 * bind can set the name, thumbnail, border, lock icon and check icon without searching the view
 * tree again.
 */
package com.example.effectlibrary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.ViewIds;

class EffectViewHolder extends RecyclerView.ViewHolder
{
     ImageView thumbnail;
     ImageView border;
     ImageView lockIcon;
    /**
     * Shown by EffectAdapter on the selected row, including row 0.
     */
    ImageView checkIcon;
     TextView nameText;

    public EffectViewHolder(View view) {
        super(view);
        thumbnail = (ImageView) view.findViewById(ViewIds.thumbnail);
        border = (ImageView) view.findViewById(ViewIds.border);
        nameText = (TextView) view.findViewById(ViewIds.name_text);
        lockIcon =  view.findViewById(ViewIds.lock_icon);
        checkIcon = view.findViewById(ViewIds.check_icon);
    }


}
