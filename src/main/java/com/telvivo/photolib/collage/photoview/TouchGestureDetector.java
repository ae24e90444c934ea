/*
 * Turns raw MotionEvents into drag deltas, pinch scale factors and a photo-touched notice for a
 * PhotoView. onTouchEvent hands each event to handleTouchEvent, which switches between NONE, DRAG
 * and ZOOM_MODE on down and up actions. On each move, that mode decides whether pointer-0 deltas
 * go to listener.onDrag or an incremental spacing ratio goes to listener.onScale around the
 * midpoint saved when the second finger went down. In either mode, the first time the active
 * pointer gets 3.5 dp from its start, the PhotoView's drag host is notified. All fields carry
 * state between events, so events must arrive in their real order.
 */
package com.telvivo.photolib.collage.photoview;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import app.picker.util.DisplayUtils;

class TouchGestureDetector {

    private OnGestureListener listener;

    private final float touchSlop;

    private final float minFlingVelocity;

    // Computes the scale factor between fingers based on their current and original positions.
    private final ScaleGestureDetector scaleDetector;

    private int activePointerId = -1;

    /**
     * Pointer index that getActiveX and getActiveY read for the start position and the threshold
     * offsets.
     */
    private int activePointerIndex = 0;

    /**
     * Pinch centre saved at ACTION_POINTER_DOWN and reused for every ZOOM_MODE move until another
     * finger goes down.
     */
    private PointF focusPoint;

    private float startX;

    private float startY;

    /**
     * Set on ACTION_DOWN and cleared when the threshold is crossed, so onPhotoTouched fires at
     * most once per ACTION_DOWN.
     */
    private boolean pendingDrag;

    /**
     * Drag deltas go to onDrag only while this is false; ACTION_UP and setDragEnabled(false) clear
     * it.
     */
    private boolean dragEnabled = true;

    private boolean dragging;

    private boolean flinging;

    private boolean scaling = false;

    /**
     * Pointer-0 position at the previous DOWN or MOVE; each drag delta is measured from here.
     */
    private float lastX;

    private float lastY;

    private int touchMode = NONE;

    private static final int NONE = 0;
    private static final int DRAG = 2;
    private static final int ZOOM_MODE = 1;
    /**
     * Finger spacing at the previous zoom event; it is replaced on each move, so scale factors are
     * step-to-step ratios.
     */
    private float startSpan;
    private float scaleFactor;

    private int unusedCounter = 0;
    private PhotoView photoView;
    private Context context;

    TouchGestureDetector(Context context, OnGestureListener listener, PhotoView photoView) {
        this.context = context;
        this.photoView = photoView;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;

        ScaleGestureDetector.OnScaleGestureListener mOnScaleGestureListener
                = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }

                // Push the factor slightly further away from 1.0
                if (scaleFactor > 1.0f) {
                    scaleFactor = scaleFactor + 0.005f;

                } else {
                    scaleFactor = scaleFactor - 0.005f;

                }

                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        };

        scaleDetector = new ScaleGestureDetector(context, mOnScaleGestureListener);

    }

    /**
     * Falls back to the event's first pointer if reading the stored index throws.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    private boolean handleTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pendingDrag = true;
                touchMode = DRAG;
                lastX = ev.getX();
                lastY = ev.getY();
                startX = getActiveX(ev);
                startY = getActiveY(ev);
                break;
            // A second finger switches to zoom and saves the starting spacing and midpoint that
            // later moves are measured against.
            case MotionEvent.ACTION_POINTER_DOWN:

                touchMode = ZOOM_MODE;
                startSpan = getPointerSpacing(ev);
                focusPoint = midPoint(ev);

                break;
            // Lifting an extra finger drops to NONE, so later moves only refresh lastX and lastY
            // until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:

                touchMode = NONE;

                break;
            case MotionEvent.ACTION_UP:

                touchMode = NONE;
                dragEnabled = false;

                break;
            case MotionEvent.ACTION_MOVE:

                float x = ev.getX() - lastX;
                float y = ev.getY() - lastY;
                float tempX = getActiveX(ev) - startX;
                float tempY = getActiveY(ev) - startY;

                switch (touchMode) {
                    case DRAG:
                        // This check is false on the first gesture unless setDragEnabled(false)
                        // ran, because the field starts true and only ACTION_UP clears it.
                        if (!dragEnabled) {
                            listener.onDrag(x, y);
                        }
                        if (pendingDrag) {

                            // The threshold is 3.5 dp converted by DisplayUtils.dpToPx, tested on
                            // each axis separately, so a move along one axis alone is enough.
                            if (Math.abs(tempX) >= DisplayUtils.dpToPx(context, 3.5f)
                                    || Math.abs(tempY) >= DisplayUtils.dpToPx(context, 3.5f)) {
                                pendingDrag = false;
                                dragging = true;
                                photoView.getDragHost().onPhotoTouched(photoView.getDragInfo());
                            } else {
                                dragging = false;
                            }
                        }


                        break;
                    case ZOOM_MODE:
                        // Example: a spacing of 100 growing to 120 gives 1.2, and a next move to
                        // 132 gives 1.1, so successive factors multiply to the total zoom.
                        scaleFactor = getPointerSpacing(ev) / startSpan;
                        startSpan = getPointerSpacing(ev);
                        listener.onScale(scaleFactor, focusPoint.x, focusPoint.y);

                        if (pendingDrag) {

                            if (Math.abs(tempX) >= DisplayUtils.dpToPx(context, 3.5f)
                                    || Math.abs(tempY) >= DisplayUtils.dpToPx(context, 3.5f)) {
                                pendingDrag = false;
                                dragging = true;
                                photoView.getDragHost().onPhotoTouched(photoView.getDragInfo());
                            } else {
                                dragging = false;
                            }
                        }


                        break;

                }
                // Updated after the mode switch, so each delta covers only the most recent move.
                lastX = ev.getX();
                lastY = ev.getY();

                break;
        }

        return true;

    }

    /**
     * Needs at least two pointers; for example, (0,0) and (100,50) give (50,25).
     */
    public PointF midPoint(MotionEvent event) {
        PointF point = new PointF();
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
        return point;
    }

    /**
     * 两个手指之间的距离
     */
    public float getPointerSpacing(MotionEvent event) {
        // For example, pointers at (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public boolean isFlinging() {
        return flinging;
    }

    public boolean getDragEnabled() {
        return dragEnabled;
    }

    public boolean isScaling() {
        return (scaling || scaleDetector.isInProgress());
    }

    /**
     * An IllegalArgumentException during handling is swallowed, and the event is still reported as
     * consumed.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            boolean handled = handleTouchEvent(ev);
            return handled;
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }
}
