/*
 * Subclass of ValueHolder that only passes an int to its parent's constructor.
 */
package com.telvivo.photolib.collage.cropvideo;

public class IntValueHolder extends ValueHolder {
    public IntValueHolder(int newValue) {
        super(newValue);
    }
}
