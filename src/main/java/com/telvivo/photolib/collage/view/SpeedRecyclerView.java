/*
 * Caps fling speed in a RecyclerView: fling passes both velocities through clampSpeed before the
 * superclass starts the fling.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose fling velocities are capped before reaching the superclass.
 */
public class SpeedRecyclerView extends RecyclerView
{
    public SpeedRecyclerView(final Context context) {
        super(context);
    }
    
    public SpeedRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SpeedRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    
    // Limits the velocity to 8000 in either direction
    private int clampSpeed(int velocity) {
        // For example, 12000 becomes 8000 and -9500 becomes -8000; 0 takes the else branch and
        // stays 0.
        if (velocity > 0) {
            velocity = Math.min(velocity, 8000);
        }
        else {
            velocity = Math.max(velocity, -8000);
        }
        return velocity;
    }
    
    /**
     * Returns the superclass result for the clamped velocities, so callers still learn whether a
     * fling started.
     */
    @Override
    public boolean fling(final int velocityX, final int velocityY) {
        return super.fling(this.clampSpeed(velocityX), this.clampSpeed(velocityY));
    }
}
