/*
 * Configures the shared preset adapter for the still-life filter group. It supplies display names
 * from a string-array resource and filter file paths from the "stilllife_c" folder under the app's
 * files directory, and it forwards each selection to applyUltraLut.
 */
package com.brinelin.imageeditlibrary.editimage.filterpresets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.ArrayIds;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterApplyListener;

public class StillLifeFilterProvider extends PresetAdapter {
    public StillLifeFilterProvider(Context context, Bitmap sourceImage, FilterApplyListener listener) {
        super(context, sourceImage, listener);
    }

    @Override
    public String[] loadNames(Resources resources) {
        return resources.getStringArray(ArrayIds.still_life_filter_names);
    }

    @Override
    public String[] loadFilePaths(Context activity) {
        // The folder name "stilllife_c" is joined by FilterShop with the absolute path of the
        // files directory, and the result is the local filter files for this group.
        return FilterShop.getLocalFilterPaths(activity.getFilesDir().getAbsolutePath(), "stilllife_c");
    }

    @Override
    public void onFilterSelected(LutFilter filter, int mPos, String lutPath) {
        // Without a listener the selection is dropped; the filter, position and path are passed
        // through unchanged.
        if (listener != null) {
            listener.applyUltraLut(filter, mPos, lutPath);
        }
    }
}
