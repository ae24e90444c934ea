/*
 * Plain settings record for one brush style: a list of bitmaps, an opacity, a step count and
 * start/end pairs for width and colour, each set and read through its own accessor.
 */
package com.example.doodle;

import android.graphics.Bitmap;

import java.util.List;

public class BrushInfo {
    private List<Bitmap> bitmaps;
    private int opacity;
    /**
     * Widths are boxed Float, so they stay null until set, while the int colours and opacity
     * default to 0.
     */
    private Float startWidth;
    private Float endWidth;
    private int startColor;
    private int endColor;

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public int getOpacity() {
        return opacity;
    }

    public Float getStartWidth() {
        return startWidth;
    }

    public Float getEndWidth() {
        return endWidth;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list show up here.
     */
    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * Only has a setter, so the value can be stored but not read back through this class.
     */
    private int steps;
    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setStartWidth(Float startWidth) {
        this.startWidth = startWidth;
    }

    public void setEndWidth(Float endWidth) {
        this.endWidth = endWidth;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

}
