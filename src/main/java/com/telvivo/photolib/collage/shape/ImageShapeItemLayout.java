/*
 * A FrameLayout the user drags with one finger and pinches to scale and rotate, which also
 * switches a ClipboardShapeItemView in and out of drawing mode on taps. A tap is a press and
 * release within 10 px; one inside contentRect turns drawing on and clears the static
 * touchEnabled, one outside goes through deselect, which restores it. onTouchEvent returns
 * touchEnabled, so while a shape is selected the layout does not claim new gestures.
 * setClipboardShapeItemView and setRectF should be called first, since the tap branches use both.
 */
package com.telvivo.photolib.collage.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bramerel.clipboard.ClipboardShapeItemView;

public class ImageShapeItemLayout extends FrameLayout {
    private Context context;
    private ClipboardShapeItemView shapeView;
    /**
     * Static, so one value is shared by every instance of this layout.
     */
    public static boolean touchEnabled = true;
    private float lastRawX;
    private float lastRawY;
    private float translateX;
    private float translateY;
    private float startDistance;
    private float startAngle;
    private float rotation;
    private float scale;
    private int touchMode;
    private float downX;
    private float downY;
    private RectF contentRect;
    /**
     * Set when a tap lands outside the shape; deselect acts only while it is true.
     */
    public boolean outsideTouch;

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0; needs at least two pointers down.
     */
    private float angleOf(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2((double) (event.getY(0) - event.getY(1)), (double) (event.getX(0) - event.getX(1))));
    }

    private float distanceOf(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }

    public ImageShapeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.contentRect = new RectF();
        this.scale = 1.0f;
        this.outsideTouch = false;
        this.context = context;
    }

    public ImageShapeItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.contentRect = new RectF();
        this.scale = 1.0f;
        this.outsideTouch = false;
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Only while outsideTouch is set: re-enables layout touches and turns drawing off on the shape
     * view, if one was given.
     */
    public void deselect() {
        if (this.outsideTouch) {
            touchEnabled = true;
            if (this.shapeView != null) {
                this.shapeView.setIsCanDrawBitmap(false);
            }
        }
    }

    public void setClipboardShapeItemView(ClipboardShapeItemView view) {
        this.shapeView = view;
    }

    public void setRectF(RectF rect) {
        this.contentRect = rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.touchMode = 1;
                this.lastRawX = event.getRawX();
                this.lastRawY = event.getRawY();
                this.downX = event.getX();
                this.downY = event.getY();
                if (!touchEnabled && Math.abs(event.getX() - this.downX) < 10.0f && Math.abs(event.getY() - this.downY) < 10.0f) {
                    if (!this.contentRect.contains(this.downX, this.downY)) {
                        this.outsideTouch = true;
                    } else if (this.contentRect.contains(this.downX, this.downY) && this.shapeView.isCanDrawBitmap()) {
                        this.outsideTouch = true;
                    }
                    deselect();
                }
                break;
            case MotionEvent.ACTION_UP:
                this.touchMode = 0;
                // A tap inside the shape selects it, a tap outside releases it
                if (Math.abs(event.getX() - this.downX) < 10.0f && Math.abs(event.getY() - this.downY) < 10.0f) {
                    if (this.contentRect.contains(this.downX, this.downY)) {
                        this.shapeView.setIsCanDrawBitmap(true);
                        touchEnabled = false;
                        this.outsideTouch = false;
                    } else {
                        this.outsideTouch = true;
                    }
                    deselect();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == 1) {
                    // Raw screen coordinates are used because getX and getY are relative to this
                    // view, which itself moves with each translation; a finger going from raw x
                    // 100 to 130 adds 30 to translateX.
                    this.translateX += event.getRawX() - this.lastRawX;
                    this.translateY += event.getRawY() - this.lastRawY;
                    setTranslationX(this.translateX);
                    setTranslationY(this.translateY);
                    this.lastRawX = event.getRawX();
                    this.lastRawY = event.getRawY();
                } else if (this.touchMode == 2) {
                    this.scale = (this.scale * distanceOf(event)) / this.startDistance;
                    setScaleX(this.scale);
                    setScaleY(this.scale);
                    this.rotation += angleOf(event) - this.startAngle;
                    // Keeps the angle from growing without limit: 370 becomes 10 and -370 becomes
                    // -10.
                    this.rotation = this.rotation > 360.0f ? this.rotation - 360.0f : this.rotation;
                    this.rotation = this.rotation < -360.0f ? this.rotation + 360.0f : this.rotation;
                    setRotation(this.rotation);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch mode and records the starting spread and
                // angle.
                this.touchMode = 2;
                this.startDistance = distanceOf(event);
                this.startAngle = angleOf(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture mode; dragging resumes only after a new
                // ACTION_DOWN.
                this.touchMode = 0;
                break;
        }
        return touchEnabled;
    }
}
