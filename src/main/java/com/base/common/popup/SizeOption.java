/*
 * Pairs a label with a width and height that only the constructor sets; the no-argument form
 * leaves the label null and both sizes zero.
 */
package com.base.common.popup;

public class SizeOption {
    private int height;

    public SizeOption() {
    }

    public int getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }

    public String describe() {
        // Width comes first, e.g. 1280 and 720 give "1280 * 720"; SavePathDialog shows this after
        // the label.
        return width + " * " + height;
    }

    public int getWidth() {
        return width;
    }

    public SizeOption(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    private String label;

    private int width;

}
