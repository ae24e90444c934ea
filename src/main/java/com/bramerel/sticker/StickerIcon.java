/*
 * A StickerItem that ignores the matrix: draw places its drawable in a square of side twice the
 * radius, centred on the x, y given to setPosition. isHit tests the same circle. The three touch
 * callbacks pass through to the attached StickerIconEvent and do nothing while none is set.
 */
package com.bramerel.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * A handle drawn at one corner of the selected sticker; pressing it runs its StickerIconEvent.
 * Gravity: LEFT_TOP 0, RIGHT_TOP 1, LEFT_BOTTOM 2, RIGHT_BOTOM 3.
 */
public class StickerIcon extends StickerItem implements StickerIconEvent {

    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTOM = 3;

    /**
     * The default of 30 gives a 60-pixel square when drawn.
     */
    public static final float DEFAULT_RADIUS = 30f;

    private final int gravity;
    private float radius = DEFAULT_RADIUS;
    private float x;
    private float y;
    private StickerIconEvent iconEvent;

    public StickerIcon(Drawable drawable, int gravity) {
        super(drawable);
        this.gravity = gravity;
    }

    public int getPosition() {
        return gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The hit test uses a circle and compares squared distances, so no square root is needed. With
     * centre (100, 100) and radius 30, the point (120, 120) gives 400 + 400 = 800, within 900, so
     * it hits; (125, 125) gives 1250, so it misses.
     */
    public boolean isHit(float px, float py) {
        float dx = px - x, dy = py - y;
        return dx * dx + dy * dy <= radius * radius;
    }

    @Override
    public void draw(Canvas canvas) {
        // The bounds are truncated to whole pixels around the centre.
        getDrawable().setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        getDrawable().draw(canvas);
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionDown(stickerView, event);
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionMove(stickerView, event);
        }
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionUp(stickerView, event);
        }
    }
}
