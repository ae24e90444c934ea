package com.adjust;

import android.graphics.RectF;

import java.util.List;

/**
 * What CurveView hands its edited curves to. The lists are CurveView's point lists in view pixels
 * (index 0 repeats the first real point); rect is the curve box they live in.
 */
public interface CurveFilter {
    void applyCurves(List<SplineMath.ControlPoint> rgbPoints, List<SplineMath.ControlPoint> redPoints,
                     List<SplineMath.ControlPoint> greenPoints, List<SplineMath.ControlPoint> bluePoints, RectF rect);
}
