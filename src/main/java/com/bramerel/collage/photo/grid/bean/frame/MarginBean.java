/*
 * Holds the placement data for one image element of a named frame: four margins, width and height
 * scales, a path string and a float array. The constructor fills all nine fields, and each field
 * has a getter and setter that do nothing but store or return it.
 */
package com.bramerel.collage.photo.grid.bean.frame;

public class MarginBean {
    private int bottomMargin;
    private String frameName;
    private double heightScale;
    private int leftMargin;
    private float[] matrix;
    private String path;
    private int rightMargin;
    private int topMargin;
    private double widthScale;

    /**
     * Same margin and scale order as the other frame beans, followed by path and matrix. The array
     * is kept by reference, not copied, so later writes into the caller's array change what
     * getMatrix returns.
     */
    public MarginBean(String frameName, int leftMargin, int topMargin, int rightMargin, int bottomMargin, double widthScale, double heightScale, String path, float[] matrix) {
        this.frameName = frameName;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        this.widthScale = widthScale;
        this.heightScale = heightScale;
        this.path = path;
        this.matrix = matrix;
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

    public String getPath() {
        return this.path;
    }

    /**
     * Returns the very array held by the bean. Writing into the result alters this bean and
     * anything else that shares that array.
     */
    public float[] getMatrix() {
        return this.matrix;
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

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Replaces the reference without copying. A null array is accepted, and getMatrix will then
     * return null.
     */
    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }
}
