package com.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/** Sharpen tool: the level maps from [min, max] onto a sharpness of 0 to 4. setMax is unused. */
public class SharpenRangeValue extends RangeValue {
    private final GPUImageSharpenFilter filter;

    public SharpenRangeValue(GPUImageSharpenFilter filter, float min, float max) {
        super(min, max);
        this.filter = filter;
    }

    @Override
    public void setMin(float min) {
        filter.setSharpness(mapValue(min, 0.0f, 4.0f));
    }

    @Override
    public void setMax(float max) {
    }
}
