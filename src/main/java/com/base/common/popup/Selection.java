/*
 * Holds the confirmed option text and the SizeOption matched by label; SavePathDialog keeps one
 * instance across confirms.
 */
package com.base.common.popup;

public class Selection {

    public String getText() {
        return text;
    }

    public SizeOption getItem() {
        return item;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setItem(SizeOption item) {
        this.item = item;
    }

    private String text;

    private SizeOption item;

}
