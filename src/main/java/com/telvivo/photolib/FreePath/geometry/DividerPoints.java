/*
 * Places two handle points on a layout edge, at one quarter and three quarters of its length in
 * viewport pixels.
 */
package com.telvivo.photolib.FreePath.geometry;

import android.graphics.Rect;

import com.telvivo.photolib.FreePath.model.AnchorPoint;
import com.telvivo.photolib.FreePath.model.Edge;

import java.util.List;

public class DividerPoints {

    public static void computeDividerPoints(List<PointF2> outDividers,
                                     Edge edge, Rect viewport){
        // The output is cleared first, so an edge missing either anchor leaves it empty.
        outDividers.clear();
        final AnchorPoint start = edge.getStart();
        final AnchorPoint end = edge.getEnd();

        if (start == null || end == null){
            return;
        }

        PointF2 a = start.toPixel(viewport);
        PointF2 b = end.toPixel(viewport);

        float d = PointMath.distance(a, b);

        // For an edge from (0, 0) to (100, 0), d is 100 and the dividers land at (25, 0) and (75,
        // 0).
        PointF2 divider0 = PointMath.pointAlongLine(a, b, d * 0.25f);
        PointF2 divider1 = PointMath.pointAlongLine(a, b, d * 0.75f);

        outDividers.add(divider0);
        outDividers.add(divider1);
    }

}
