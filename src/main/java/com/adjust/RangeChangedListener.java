package com.adjust;

/** Callbacks of RangeSeekBar. isLeft / fromUser tells whether the left thumb is the one tracked. */
public interface RangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float min, float max, boolean fromUser);

    void onRangeStartTracking(RangeSeekBar view, boolean isLeft);

    void onRangeStopTracking(RangeSeekBar view, boolean isLeft);
}
