/*
 * Configures the shared preset adapter for the retro filter group. It supplies display names from
 * a string-array resource and filter file paths from the "retro_2" folder under the app's files
 * directory, and it forwards each selection to applyKeyLut.
 */
package com.brinelin.imageeditlibrary.editimage.filterpresets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.ArrayIds;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterApplyListener;

public class RetroFilterProvider extends PresetAdapter {
    public RetroFilterProvider(Context context, Bitmap sourceImage, FilterApplyListener listener) {
        super(context, sourceImage, listener);
    }

    @Override
    public String[] loadNames(Resources resources) {
        return resources.getStringArray(ArrayIds.retro_filter_names);
    }

    @Override
    public String[] loadFilePaths(Context activity) {
        // The folder name passed to FilterShop is "retro_2", not "retro"; the returned list holds
        // the local filter files for this group.
        return FilterShop.getLocalFilterPaths(activity.getFilesDir().getAbsolutePath(), "retro_2");
    }

    @Override
    public void onFilterSelected(LutFilter filter, int mPos, String lutPath) {
        // Without a listener the selection is dropped; the filter, position and path are passed
        // through unchanged.
        if (listener != null) {
            listener.applyKeyLut(filter, mPos, lutPath);
        }
    }
}
