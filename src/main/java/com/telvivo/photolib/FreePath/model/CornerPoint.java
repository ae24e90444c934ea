/*
 * Anchor fixed by fractions of a box, where 0 is the left or top edge and 1 the right or bottom
 * edge. The four statics are the box corners.
 */
package com.telvivo.photolib.FreePath.model;

import android.graphics.Rect;

import com.telvivo.photolib.FreePath.geometry.PointF2;

public class CornerPoint extends AnchorPoint {
    public static CornerPoint LEFT_TOP = new CornerPoint("LEFT_TOP", 0f, 0f, true);
    public static CornerPoint RIGHT_TOP = new CornerPoint("RIGHT_TOP", 1f, 0f, true);
    public static CornerPoint RIGHT_BOTTOM = new CornerPoint("RIGHT_BOTTOM",1f, 1f, true);
    public static CornerPoint LEFT_BOTTOM = new CornerPoint("LEFT_BOTTOM", 0f, 1f, true);
    /**
     * Ratios given to the constructor; copy rebuilds from these, so later changes to the public
     * ratioX and ratioY are not carried into a copy.
     */
    private float originX;
    private float originY;
    public float ratioX;
    public float ratioY;

    public CornerPoint(String name, float ratioX, float ratioY, boolean showHandle){
        this.name = name;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.visible = showHandle;
        this.originX = ratioX;
        this.originY = ratioY;
    }

    @Override
    public PointF2 toPixel(Rect box){
        PointF2 pixel = new PointF2();
        // Example: box left 10, width 200 and ratioX 0.25 give x = 10 + 50 = 60.
        pixel.x = box.left + box.width() * ratioX;
        pixel.y = box.top + box.height() * ratioY;

        return pixel;
    }

    public AnchorPoint copy() {
        return new CornerPoint(name, originX, originY, visible);
    }
}
