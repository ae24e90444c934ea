/*
 * Holds the placement data for one line element of a named frame: four integer margins, two double
 * scale factors, a color string and an integer width. The constructor sets every field, and each
 * field has a matching getter and setter that store or return it with no other logic.
 */
package com.bramerel.collage.photo.grid.bean.frame;

public class LineMarginBean {
    private int bottomMargin;
    private String color;
    private String frameName;
    private double heightScale;
    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    /**
     * An int kept apart from widthScale. Nothing in this class relates the two, so changing one
     * never updates the other.
     */
    private int width;
    private double widthScale;

    /**
     * The arguments are stored without checks, so a null name or color, negative margins and zero
     * or negative scales all pass through unchanged. The order is left, top, right, bottom, then
     * widthScale, heightScale, color, width. Swapping two int arguments still compiles and
     * silently changes the layout.
     */
    public LineMarginBean(String frameName, int leftMargin, int topMargin, int rightMargin, int bottomMargin, double widthScale, double heightScale, String color, int width) {
        this.frameName = frameName;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        this.widthScale = widthScale;
        this.heightScale = heightScale;
        this.color = color;
        this.width = width;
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

    public String getColor() {
        return this.color;
    }

    public int getWidth() {
        return this.width;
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

    /**
     * Accepts any string, including null. Code that already read the old color keeps its copy;
     * only later getColor calls see the new value.
     */
    public void setColor(String color) {
        this.color = color;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
