/*
 * Configures the shared preset adapter for the seaside filter group. It supplies display names
 * from a string-array resource and filter file paths from the "seaside_a_1" folder under the app's
 * files directory, and it forwards each selection to applyGrayLut.
 */
package com.brinelin.imageeditlibrary.editimage.filterpresets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.ArrayIds;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterApplyListener;

public class SeasideFilterProvider extends PresetAdapter {
    public SeasideFilterProvider(Context context, Bitmap sourceImage, FilterApplyListener listener) {
        super(context, sourceImage, listener);
    }

    @Override
    public String[] loadNames(Resources resources) {
        return resources.getStringArray(ArrayIds.seaside_filter_names);
    }

    @Override
    public String[] loadFilePaths(Context activity) {
        // FilterShop receives the absolute path of the files directory and "seaside_a_1", and
        // returns the local filter files for this group.
        return FilterShop.getLocalFilterPaths(activity.getFilesDir().getAbsolutePath(), "seaside_a_1");
    }

    @Override
    public void onFilterSelected(LutFilter filter, int mPos, String lutPath) {
        // Without a listener the selection is dropped; the filter, position and path are passed
        // through unchanged.
        if (listener != null) {
            listener.applyGrayLut(filter, mPos, lutPath);
        }
    }
}
