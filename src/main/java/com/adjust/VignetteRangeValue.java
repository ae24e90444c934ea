package com.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/** Vignette tool: min and max map from [min, max] onto the vignette start and end, 0 to 1. */
public class VignetteRangeValue extends RangeValue {
    private final GPUImageVignetteFilter filter;

    public VignetteRangeValue(GPUImageVignetteFilter filter, float min, float max) {
        super(min, max);
        this.filter = filter;
    }

    @Override
    public void setMin(float min) {
        filter.setVignetteStart(mapValue(min, 0.0f, 1.0f));
    }

    @Override
    public void setMax(float max) {
        filter.setVignetteEnd(mapValue(max, 0.0f, 1.0f));
    }
}
