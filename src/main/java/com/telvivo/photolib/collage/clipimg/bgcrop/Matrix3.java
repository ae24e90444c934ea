package com.telvivo.photolib.collage.clipimg.bgcrop;

/*
 矩阵
 */
public class Matrix3 {

    // Matrix values array.
    private float[] values = new float[9];

    // Default constructor.
    public Matrix3() {
    }

    /**
     * Returns a copy of this matrix.
     */
    public Matrix3 copy() {
        return new Matrix3(getValues());
    }

    /**
     * Get a copy of data from the matrix as a float array.
     */
    public float[] getValues() {
        // Returns a copy, so callers cannot change this matrix through it.
        float[] vals = new float[9];
        System.arraycopy(values, 0, vals, 0, 9);
        return vals;
    }

    /**
     * Returns the inverse of this scale/translate matrix as a new matrix.
     */
    public Matrix3 invert() {
        // Row-major 3x3 with scale at 0 and 4 and translation at 2 and 5. Skew and perspective are
        // dropped; sx 2, tx 10 inverts to 0.5, −5. A zero scale yields infinities.
        float[] values = copy().getValues();
        float scaleX = values[0];
        float scaleY = values[4];
        values[0] = 1.f / scaleX;
        values[1] = 0;
        values[2] = -1.f * this.values[2] / scaleX;
        values[3] = 0;
        values[4] = 1.f / scaleY;
        values[5] = -1.f * this.values[5] / scaleY;
        values[6] = 0;
        values[7] = 0;
        values[8] = 1;
        return new Matrix3(values);
    }

    /**
     * Sets the matrix values based on the float array.
     */
    public void setValues(float[] vals) {
        // Copies vals.length entries: fewer than 9 leaves the rest unchanged, and more than 9
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0, len = vals.length; i < len; i++) {
            values[i] = vals[i];
        }
    }

    /**
     * Construct a new Matrix from float values.
     */
    public Matrix3(float[] values) {
        this();
        setValues(values);
    }

}
