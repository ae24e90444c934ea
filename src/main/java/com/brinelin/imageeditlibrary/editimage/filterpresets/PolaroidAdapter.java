/*
 * Defines one LUT preset set for PresetAdapter: a string array resource gives the names,
 * FilterShop gives the local file paths, and a selection is forwarded to applyInvertLut.
 */
package com.brinelin.imageeditlibrary.editimage.filterpresets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.ArrayIds;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterApplyListener;

/**
 * Adapter for the polaroid LUT presets.
 */
public class PolaroidAdapter extends PresetAdapter {

    /**
     * The super call loads names and paths and seeds the cache with the empty LUT at position 0,
     * so the adapter can bind once this returns.
     */
    public PolaroidAdapter(Context context, Bitmap sourceBitmap, FilterApplyListener listener) {
        super(context, sourceBitmap, listener);
    }

    @Override
    public String[] loadNames(Resources resources) {
        return resources.getStringArray(ArrayIds.polaroid);
    }

    @Override
    public String[] loadFilePaths(Context context) {
        return FilterShop.getLocalFilterPaths(context.getFilesDir().getAbsolutePath() , "polaroid");
    }

    @Override
    public void onFilterSelected(LutFilter filter, int position, String name) {
        if (listener != null) {
            listener.applyInvertLut(filter,position,name);
        }
    }
}
