/*
 * Mutable pair of float coordinates with exact-value equality.
 */
package com.telvivo.photolib.FreePath.geometry;

// like Android's PointF: a pair of float coordinates.
public class PointF2 {
    public float x;
    public float y;
    public PointF2(){}
    public PointF2(float x, float y){
        this.x = x;
        this.y = y;
    }
    public PointF2(PointF2 point){
        set(point.x, point.y);
    }
    /**
     * Uses exact float comparison, so values that differ only by rounding are unequal.
     */
    public final boolean isAt(float x, float y){
        return this.x == x && this.y == y;
    }
    public final void set(float x, float y){
        this.x = x;
        this.y = y;
    }

    /**
     * Any non-PointF2 or null argument is unequal; otherwise both coordinates must match exactly.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof PointF2)){
            return false;
        }else{
            return isAt(
                    ((PointF2) o).x,
                    ((PointF2) o).y);
        }
    }

    @Override
    public String toString(){
        return new StringBuilder(32).append("PointF(").append(x)
                .append(", ").append(y).append(")").toString();
    }
}
