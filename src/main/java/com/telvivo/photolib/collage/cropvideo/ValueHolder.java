/*
 * Keeps the one int given to its constructor in a private field.
 */
package com.telvivo.photolib.collage.cropvideo;

public class ValueHolder {
    private int value;

    public ValueHolder(int newValue) {
        value = newValue;
    }


}
