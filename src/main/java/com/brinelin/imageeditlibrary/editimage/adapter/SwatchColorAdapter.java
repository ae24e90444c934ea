/*
 * Palette adapter built on ColorPickerAdapter2 that starts with index 1 selected and can select
 * the swatch matching a given colour int, or clear the selection when none matches.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.graphics.Color;

public class SwatchColorAdapter extends ColorPickerAdapter2 {
    public SwatchColorAdapter(Context context, OnColorPickListener callback) {
        super(context, callback);

        selectedIndex = 1;
    }

    @Override
    public void selectByColor(int color) {
        // A linear scan that stops at the first equal entry. The comparison is on full ARGB ints,
        // so alpha must match too. With no match the selection becomes -1.
        for(int i=0; i<colors.length; i++){
            int c = Color.parseColor("#" + colors[i]);
            if(color == c){
                setSelectedIndex(i);
                return;
            }
        }
        setSelectedIndex(-1);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }
}
