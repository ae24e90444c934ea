package com.brinelin.imageeditlibrary.editimage.utils;

/**
 * The collage crop's 3x3 matrix, with the inverse under the crop page's name.
 */
public class Matrix3 extends com.telvivo.photolib.collage.clipimg.bgcrop.Matrix3 {
    public Matrix3(float[] values) {
        super(values);
    }

    public Matrix3 inverseMatrix() {
        return new Matrix3(invert().getValues());
    }
}
