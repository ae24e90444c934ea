/*
 * Holds the placement data for a shape element of a frame: four margins, optional width and height
 * scales, and an optional color. Three constructors fill different subsets of these fields, and
 * any field a constructor skips keeps its Java default until a setter assigns it.
 */
package com.bramerel.collage.photo.grid.bean.frame;

public class ShapeMarginBean {
    private int bottomMargin;
    private String color;
    private String frameName;
    private double heightScale;
    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    private double widthScale;

    /**
     * The only constructor that sets every field. All arguments are stored as given, with no range
     * or null checks.
     */
    public ShapeMarginBean(String frameName, int leftMargin, int topMargin, int rightMargin, int bottomMargin, double widthScale, double heightScale, String color) {
        this.frameName = frameName;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        this.widthScale = widthScale;
        this.heightScale = heightScale;
        this.color = color;
    }

    public String getFrameName() {
        return this.frameName;
    }

    public int getLeftMargin() {
        return this.leftMargin;
    }

    public int getTopMargin() {
        return this.topMargin;
    }

    public int getRightMargin() {
        return this.rightMargin;
    }

    public int getBottomMargin() {
        return this.bottomMargin;
    }

    public double getWidthScale() {
        return this.widthScale;
    }

    public double getHeightScale() {
        return this.heightScale;
    }

    /**
     * Returns null when the bean came from either of the shorter constructors and setColor was
     * never called.
     */
    public String getColor() {
        return this.color;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setWidthScale(double widthScale) {
        this.widthScale = widthScale;
    }

    public void setHeightScale(double heightScale) {
        this.heightScale = heightScale;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Leaves widthScale and heightScale at 0.0 and color at null. For example, after new
     * ShapeMarginBean("f", 1, 2, 3, 4), getWidthScale() returns 0.0 and getColor() returns null
     * until the matching setters run.
     */
    public ShapeMarginBean(String frameName, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        this.frameName = frameName;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
    }

    /**
     * Sets only the four margins, so frameName is null as well, in addition to the zero scales and
     * null color left by the five-argument form.
     */
    public ShapeMarginBean(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
    }
}
