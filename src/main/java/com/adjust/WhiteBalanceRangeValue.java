package com.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * White balance tool: min maps onto a temperature of 2000 to 8000 K and max onto a tint of -100
 * to 100, so the middle of the range gives the filter's neutral 5000 K and tint 0.
 */
public class WhiteBalanceRangeValue extends RangeValue {
    private final GPUImageWhiteBalanceFilter filter;

    public WhiteBalanceRangeValue(GPUImageWhiteBalanceFilter filter, float min, float max) {
        super(min, max);
        this.filter = filter;
    }

    @Override
    public void setMin(float min) {
        filter.setTemperature(mapValue(min, 2000.0f, 8000.0f));
    }

    @Override
    public void setMax(float max) {
        filter.setTint(mapValue(max, -100.0f, 100.0f));
    }
}
