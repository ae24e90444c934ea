/*
 * Holds the placement data for one sticker element of a named frame: four margins, width and
 * height scales, and a path string. The single constructor fills all eight fields, and each field
 * has a plain getter and setter.
 */
package com.bramerel.collage.photo.grid.bean.frame;

public class StickerMarginBean {
    private int bottomMargin;
    private String frameName;
    private double heightScale;
    private int leftMargin;
    private String path;
    private int rightMargin;
    private int topMargin;
    private double widthScale;

    /**
     * The order is left, top, right, bottom, widthScale, heightScale, then path. None of the
     * values is checked, so a null path or name, or a negative margin, is stored unchanged.
     */
    public StickerMarginBean(String frameName, int leftMargin, int topMargin, int rightMargin, int bottomMargin, double widthScale, double heightScale, String path) {
        this.frameName = frameName;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        this.widthScale = widthScale;
        this.heightScale = heightScale;
        this.path = path;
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
     * Returns the exact string given to the constructor or to setPath; it is not resolved or
     * normalised here.
     */
    public String getPath() {
        return this.path;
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
     * Accepts null or an empty string without complaint. Any check on the path happens only in
     * code that reads it.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
