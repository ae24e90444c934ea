package com.adjust;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * The curve tool's GPU filter: GPUImage's tone curve filter fed with CurveView's points. Each
 * point is mapped from the curve box to [0, 1] with y pointing up, so the box's bottom-left corner
 * is (0, 0) and its top-right corner is (1, 1).
 */
public class CurLineFilter extends GPUImageToneCurveFilter implements CurveFilter {

    @Override
    public void applyCurves(List<SplineMath.ControlPoint> rgbPoints, List<SplineMath.ControlPoint> redPoints,
                            List<SplineMath.ControlPoint> greenPoints, List<SplineMath.ControlPoint> bluePoints, RectF rect) {
        setRgbCompositeControlPoints(toCurvePoints(rgbPoints, rect));
        setRedControlPoints(toCurvePoints(redPoints, rect));
        setGreenControlPoints(toCurvePoints(greenPoints, rect));
        setBlueControlPoints(toCurvePoints(bluePoints, rect));
    }

    /** Skips the index-0 copy; values outside the box are clamped to its edges. */
    static PointF[] toCurvePoints(List<SplineMath.ControlPoint> points, RectF rect) {
        int count = Math.max(points.size() - 1, 0);
        PointF[] out = new PointF[count];
        for (int i = 0; i < count; i++) {
            SplineMath.ControlPoint p = points.get(i + 1);
            float x = (p.x - rect.left) / rect.width();
            float y = (rect.bottom - p.y) / rect.height();
            out[i] = new PointF(Math.max(0f, Math.min(1f, x)), Math.max(0f, Math.min(1f, y)));
        }
        return out;
    }
}
