/*
 * A RecyclerView whose fling velocity is capped at 8000 pixels per second on each axis before the
 * normal fling runs.
 */
package com.telvivo.photolib.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class SpeedRecyclerView extends RecyclerView {

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 在fling的时候 限速
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityX = clampSpeed(velocityX);
        velocityY = clampSpeed(velocityY);
        return super.fling(velocityX, velocityY);
    }

    private int clampSpeed(int speed) {
        // 快速滑动的速度 最大8000
        if (speed > 0) {
            speed = Math.min(speed, 8000);
        } else {
            speed = Math.max(speed, -8000);
        }
        return speed;
    }
}
