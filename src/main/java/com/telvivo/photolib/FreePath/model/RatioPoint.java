/*
 * Anchor placed a fraction of the way along a Segment, so it moves whenever that segment's
 * endpoints move.
 */
package com.telvivo.photolib.FreePath.model;

import android.graphics.Rect;

import com.telvivo.photolib.FreePath.geometry.PointF2;
import com.telvivo.photolib.FreePath.geometry.PointMath;

public class RatioPoint extends AnchorPoint {
    private Segment segment;
    private float initialRatio;
    /**
     * Fraction of the segment length, measured from the start. initialRatio keeps the value given
     * at construction or to setSegment.
     */
    private float ratio;

    public RatioPoint(String name, Segment segment, float initialRatio, float ratio, boolean visible){
        this.name = name;
        this.segment = segment;
        this.initialRatio = initialRatio;
        this.ratio = ratio;
        this.visible = visible;
    }

    public RatioPoint(String name, Segment segment, float ratio, boolean visible){
        this(name, segment, ratio, ratio, visible);
    }

    /**
     * Leaves the segment unset, so setSegment must be called before toPixel.
     */
    public RatioPoint(String name){
        this.name = name;
    }

    @Override
    public PointF2 toPixel(Rect box) {
        AnchorPoint start = segment.getStart();
        AnchorPoint end = segment.getEnd();
        PointF2 t1 = start.toPixel(box);
        PointF2 t2 = end.toPixel(box);

        // Example: with ends (0,0) and (100,0) and ratio 0.25, the distance is 100, so
        // pointAlongLine gets 25 as the distance from the start toward the end.
        float distance = PointMath.distance(t1, t2);

        return PointMath.pointAlongLine(t1, t2, distance * ratio);
    }



    @Override
    public boolean equals(Object other){

        if(this == other){
            return true;
        }

        if(!(other instanceof RatioPoint)){
            return false;
        }

        RatioPoint oa = (RatioPoint) other;

        // Compares by name, and two null names also match.
        return this.name == null ? oa.name == null : this.name.equals(oa.name);
    }

    public void setSegment(Segment segment, float ratio){
        this.segment = segment;
        this.initialRatio = ratio;
        this.ratio = ratio;
    }
}
