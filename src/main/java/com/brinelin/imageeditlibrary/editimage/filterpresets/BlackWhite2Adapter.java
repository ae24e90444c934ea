/*
 * Feeds PresetAdapter one preset set: names come from a string array resource, LUT paths from
 * FilterShop.getLocalFilterPaths in the files directory, and a chosen filter is passed on to
 * applyLightLut.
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
 * Adapter for the second set of B&W LUT presets.
 */
public class BlackWhite2Adapter extends PresetAdapter {

    public BlackWhite2Adapter(Context context, Bitmap sourceBitmap, FilterApplyListener listener) {
        super(context, sourceBitmap, listener);
    }

    @Override
    public String[] loadNames(Resources resources) {
        return resources.getStringArray(ArrayIds.blackWhite2);
    }

    /**
     * Called from the PresetAdapter constructor, before any subclass field initializer runs, so an
     * override here must not rely on fields added to this class.
     */
    @Override
    public String[] loadFilePaths(Context context) {
        return FilterShop.getLocalFilterPaths(context.getFilesDir().getAbsolutePath() , "blackwhite_2");
    }

    @Override
    public void onFilterSelected(LutFilter filter, int position, String name) {
        if (listener != null) {
            listener.applyLightLut(filter,position,name);
        }
    }
}
