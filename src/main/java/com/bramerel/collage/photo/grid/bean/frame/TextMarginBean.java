/*
 * Holds the placement data for one text element of a named frame: four margins, width and height
 * scales, a color string, an integer size and the text itself. The constructor fills all ten
 * fields, and each field has a getter and setter that only store or return it.
 */
package com.bramerel.collage.photo.grid.bean.frame;

public class TextMarginBean {
    private int bottomMargin;
    private String color;
    private String frameName;
    private double heightScale;
    private int leftMargin;
    private int rightMargin;
    /**
     * Stored and returned as given. This class enforces no unit or range, so zero or negative
     * sizes are kept unchanged.
     */
    private int size;
    private String text;
    private int topMargin;
    private double widthScale;

    /**
     * The order is left, top, right, bottom, widthScale, heightScale, then color, size and text.
     * The two string arguments on either side of size share a type, so swapping color and text
     * compiles without error.
     */
    public TextMarginBean(String frameName, int leftMargin, int topMargin, int rightMargin, int bottomMargin, double widthScale, double heightScale, String color, int size, String text) {
        this.frameName = frameName;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        this.widthScale = widthScale;
        this.heightScale = heightScale;
        this.color = color;
        this.size = size;
        this.text = text;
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
     * The color string is kept verbatim and never parsed here. An unparseable value only fails in
     * code that interprets it.
     */
    public String getColor() {
        return this.color;
    }

    public int getSize() {
        return this.size;
    }

    public String getText() {
        return this.text;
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

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Accepts null or empty text. The bean keeps no link between text and size, so changing one
     * leaves the other as it was.
     */
    public void setText(String text) {
        this.text = text;
    }
}
