/*
 * Holds an input range fixed at construction and linearly maps values from it onto any output
 * range; subclasses supply setMin and setMax, while mapValue uses the constructor's bounds.
 */
package com.adjust;

public abstract class RangeValue {
    private float min;
    private float max;

    protected RangeValue(float min, float max) {
        this.min = min;
        this.max = max;
    }

    // Linearly maps x from [min, max] onto [outMin, outMax].
    protected float mapValue(float x, float outMin, float outMax) {
        float inputRange = max - min;
        float outputRange = outMax - outMin;
        return outMin + outputRange / inputRange * (x - min);
    }

    public abstract void setMin(float min);

    public abstract void setMax(float max);
}
