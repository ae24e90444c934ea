/*
 * Wraps one int set in the constructor; no setter changes it.
 */
package com.telvivo.photolib.collage.bean;

public class ValueBean {
    private int value;

    public ValueBean(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
