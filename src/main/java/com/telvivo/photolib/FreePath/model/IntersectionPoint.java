package com.telvivo.photolib.FreePath.model;

import android.graphics.Rect;

import com.telvivo.photolib.FreePath.geometry.PointF2;

/**
 * Hidden point where the lines through two segments cross. It is recomputed from the current
 * endpoints on every toPixel call, so it follows them when they move.
 */
public class IntersectionPoint extends AnchorPoint {
    private Segment first;
    private Segment second;

    public IntersectionPoint(String name, Segment first, Segment second){
        this.name = name;
        this.first = first;
        this.second = second;
        visible = false;
    }

    // intersection of the lines through the two segments
    @Override
    public PointF2 toPixel(Rect box) {
        AnchorPoint start = first.getStart();
        AnchorPoint end = first.getEnd();
        PointF2 p1 = start.toPixel(box);
        PointF2 p2 = end.toPixel(box);
        AnchorPoint start2 = second.getStart();
        AnchorPoint end2 = second.getEnd();
        PointF2 p3 = start2.toPixel(box);
        PointF2 p4 = end2.toPixel(box);

        float x1 = p1.x;

        float x2 = p2.x;

        float x3 = p3.x;

        float x4 = p4.x;

        float y1 = p1.y;

        float y2 = p2.y;

        float y3 = p3.y;

        float y4 = p4.y;

        // Line-line intersection via 2x2 determinants. For (0,0)-(2,2) and (0,2)-(2,0): det1 0,
        // det2 -4, denominator -8, numerators -8 and -8, giving (1,1).
        float det1 = x1*y2-x2*y1; //x1*y2-y1*x2

        float det2 = x3*y4-x4*y3; //x3*y4-y3*x4

        // x1-x2
        float x1MinusX2 = x1 - x2;
        //y3-y4
        float y3MinusY4 = y3 - y4;

        // y1-y2
        float y1MinusY2 = y1 - y2;
        // x3-x4
        float x3MinusX4 = x3 - x4;


        //分母
        //(x1-x2)*(y3-y4) - (y1-y2)*(x3-x4)
        float denominator = x1MinusX2 * y3MinusY4 - y1MinusY2 * x3MinusX4;
        // parallel lines: fall back to the first point
        if(denominator == 0)
            return p1;
        // 分子1 = det1 * (x3 - x4) - det2 * (x1-x2)
        float nominator1 = x3MinusX4 * det1 - x1MinusX2*det2; //(x3-x4)*(x1*y2-y1*x2) - (x1-x2)*(x3*y4-y3*x4)

        // 分子2 = det1 * (y3-y4) - det2*(y1-y2)
        float nominator2 = y3MinusY4 * det1 - y1MinusY2 * det2; //(y3-y4)*(x1*y2-x2*y1) - (y1-y2)(x3*y4-y3*x4)

        // The lines are extended, so the result may lie outside both segments.
        return new PointF2(nominator1/denominator, nominator2/denominator);
    }
}
