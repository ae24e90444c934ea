/*
 * Defines the callbacks through which a filter picker hands the chosen filter to its host. Each
 * apply call pairs the filter with the item's index and a description string. The filter can be a
 * bare index, a BitmapDrawable, an ImageFilter processor or a LutFilter. All LUT methods share one
 * signature and differ only by name, so the host tells the LUT family apart by which method is
 * called.
 */
package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.drawable.BitmapDrawable;

import com.base.common.easylut.LutFilter;

public interface FilterApplyListener {
    void applyFilterByIndex(int index, String description);
    void applyDrawableFilter(BitmapDrawable filter, int index, String description);
    void applyProcessorFilter(com.filter.photofilters.imageprocessors.ImageFilter filter, int index, String description);

    /**
     * Every LUT callback below takes the same arguments, so a picker can route to any of them
     * without converting the filter.
     */
    void applyLightLut(LutFilter filter, int filterIndex, String description);
    void applyUltraLut(LutFilter filter, int filterIndex, String description);
    void applyBlueLut(LutFilter filter, int filterIndex, String description);
    void applyYellowLut(LutFilter filter, int filterIndex, String description);
    void applyGlowLut(LutFilter filter, int filterIndex, String description);
    void applySepiaLut(LutFilter filter, int filterIndex, String description);
    void applyMonoLut(LutFilter filter, int filterIndex, String description);
    void applyContrastLut(LutFilter filter, int filterIndex, String description);
    void applyPosterizeLut(LutFilter filter, int filterIndex, String description);
    void applyQuadLut(LutFilter filter, int filterIndex, String description);
    void applyPastelLut(LutFilter filter, int filterIndex, String description);
    void applyInvertLut(LutFilter filter, int filterIndex, String description);
    void applyUnsharpLut(LutFilter filter, int filterIndex, String description);
    void applyOverlayLut(LutFilter filter, int filterIndex, String description);
    void applyKeyLut(LutFilter filter, int filterIndex, String description);
    void applyMosaicLut(LutFilter filter, int filterIndex, String description);
    void applyToneLut(LutFilter filter, int filterIndex, String description);
    void applyGrayLut(LutFilter filter, int filterIndex, String description);
    void applyNegativeLut(LutFilter filter, int filterIndex, String description);

    /**
     * Carries an effect drawable with the same index and description pairing as
     * applyDrawableFilter, but under a separate method so effects and filters can be handled
     * apart.
     */
    void applyDrawableEffect(BitmapDrawable effect, int filterIndex, String description);

    /**
     * Takes no index or description, so the host chooses alone what state to return to.
     */
    void clearFilter();
}
