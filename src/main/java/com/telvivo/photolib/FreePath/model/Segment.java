/*
 * Pairs a start AnchorPoint with an end AnchorPoint. The statics are the four sides of the unit
 * box, each running left to right or top to bottom between CornerPoint corners.
 */
package com.telvivo.photolib.FreePath.model;

public class Segment {
    public static Segment BOTTOM = new Segment(CornerPoint.LEFT_BOTTOM, CornerPoint.RIGHT_BOTTOM);
    public static Segment LEFT = new Segment(CornerPoint.LEFT_TOP, CornerPoint.LEFT_BOTTOM);
    public static Segment TOP = new Segment(CornerPoint.LEFT_TOP, CornerPoint.RIGHT_TOP);
    public static Segment RIGHT = new Segment(CornerPoint.RIGHT_TOP, CornerPoint.RIGHT_BOTTOM);
    private AnchorPoint start;
    private AnchorPoint end;
    public String name;

    public Segment(AnchorPoint start, AnchorPoint end){
        this.start = start;
        this.end = end;
    }


    public AnchorPoint getEnd(){
        return this.end;
    }

    public AnchorPoint getStart(){
        return this.start;
    }
}
