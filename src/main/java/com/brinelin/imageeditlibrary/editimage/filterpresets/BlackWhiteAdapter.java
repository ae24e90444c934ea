/*
 * Plugs one LUT set into PresetAdapter, which calls both loaders in its constructor: names from a
 * string array resource, file paths from FilterShop, and selection forwarded to the listener's
 * applyNegativeLut.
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
 * Adapter for the B&W LUT presets.
 */
public class BlackWhiteAdapter extends PresetAdapter {

    public BlackWhiteAdapter(Context context, Bitmap sourceBitmap, FilterApplyListener listener) {
        super(context, sourceBitmap, listener);
    }

    @Override
    public String[] loadNames(Resources resources) {
        return resources.getStringArray(ArrayIds.blackWhite);
    }

    @Override
    public String[] loadFilePaths(Context context) {
        return FilterShop.getLocalFilterPaths(context.getFilesDir().getAbsolutePath() , "blackwhite");
    }

    /**
     * Reached from selectPosition after listener.clearFilter(), so the listener sees a cleared
     * state first; position 0 arrives with the empty LUT seeded into the cache.
     */
    @Override
    public void onFilterSelected(LutFilter filter, int position, String name) {
        if (listener != null) {
            listener.applyNegativeLut(filter,position,name);
        }
    }
}
