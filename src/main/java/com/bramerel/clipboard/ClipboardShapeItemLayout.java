/*
 * A frame layout that turns taps on the shape item into a switch between edit mode, where the item
 * view draws and this layout stops taking touches, and idle mode, where it takes them again. A tap
 * is an up within 10 pixels of its down; inside the rectangle set by setRectF it enables drawing
 * and clears consumeTouch. The activity, or a tap outside the rectangle, sets resetRequested and
 * calls resetDrawState to disable drawing and consume touches again. consumeTouch is static, so
 * every instance shares it.
 */
package com.bramerel.clipboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ClipboardShapeItemLayout extends FrameLayout {
    /**
     * Returned from onTouchEvent: while true the layout keeps each gesture; while false later
     * touches pass on.
     */
    public static boolean consumeTouch = true;
    private Context context;
    private ClipboardShapeItemView itemView;
    /**
     * 1 while one finger is down, 2 once a second finger lands, 0 after either lifts; it is only
     * written here.
     */
    private int touchMode;

    private float downX;
    private float downY;
    private float downRawX;
    private float downRawY;
    private float pinchDistance;
    private float pinchAngle;

    private RectF itemRect = new RectF();

    private float scale = 1;
    /**
     * Public so the activity can raise it before calling resetDrawState.
     */
    public boolean resetRequested = false;

    public ClipboardShapeItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

    }

    public ClipboardShapeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

    }


    /**
     * Needs at least two pointers; it returns the degrees of the line from pointer 1 to pointer 0,
     * from -180 to 180, so a difference of (10, 10) gives 45.
     */
    private float computeAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }


    /**
     * Straight-line distance between the first two pointers, for example differences of 3 and 4
     * give 5.
     */
    private float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * It does not clear resetRequested; the tap branch in onTouchEvent clears it.
     */
    public void resetDrawState() {
        if (resetRequested) {
            consumeTouch = true;
            if (null != itemView) {
                itemView.setIsCanDrawBitmap(false);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so second-finger events match POINTER_DOWN and
        // POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                touchMode = 1;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();


                // Only in edit mode: a down outside the rectangle, or inside it while drawing is
                // on, requests a reset.
                if (!consumeTouch) {
                    if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                        if (!itemRect.contains(downX, downY)) {
                            resetRequested = true;
                        } else {
                            if (itemRect.contains(downX, downY) && itemView.isCanDrawBitmap()) {
                                resetRequested = true;
                            }
                        }
                        resetDrawState();
                    }

                }

                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;

                // A tap is an up within 10 pixels of the down on both axes, so a down at (50, 50)
                // and an up at (58, 45) counts.
                if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {// 判定为点击
                    // A tap inside enables drawing and clears both flags, so the resetDrawState
                    // call below does nothing.
                    if (itemRect.contains(downX, downY)) {
                        itemView.setIsCanDrawBitmap(true);
                        consumeTouch = false;
                        resetRequested = false;
                    } else {
                        resetRequested = true;
                    }

                    resetDrawState();

                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                pinchDistance = computeSpacing(event);
                pinchAngle = computeAngle(event);

                break;

            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
        }


        return consumeTouch;
    }

    public void setClipboardShapeItemView(ClipboardShapeItemView itemView) {
        this.itemView = itemView;
    }

    /**
     * Keeps the caller's rectangle itself, the one the activity also gives the item view as
     * bounds.
     */
    public void setRectF(RectF rect) {
        this.itemRect = rect;
    }
}
