/*
 * Turns touch input into the user's zoom and pan over ImageViewTouchBase's fit: onTouchEvent feeds
 * every event to a gesture detector and, while zoom is on, to a pinch detector, and both change
 * the picture only through getScale, postScale, postTranslate and resetZoom. scaleEnabled is read
 * by onTouchEvent, double tap and drag; taps and flings reach their listeners whatever it holds.
 */
package com.base.common.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageViewTouchBase with touch: pinch to zoom (1x to 4x), drag to pan a zoomed picture, double
 * tap to zoom in or back out. Zoom can be switched off; a single tap and a fling are reported to
 * their listeners.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    private static final float MAX_ZOOM = 4f;

    public interface SingleTapListener {
        void onSingleTap();
    }

    public interface OnImageFlingListener {
        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean scaleEnabled = true;
    private SingleTapListener singleTapListener;
    private OnImageFlingListener flingListener;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the wanted zoom rather than the step: at zoom 3 a factor of 1.5 asks for
                // 4.5, which is cut to MAX_ZOOM.
                float target = Math.max(1f, Math.min(MAX_ZOOM, getScale() * detector.getScaleFactor()));
                // postScale multiplies, so the step is the target over the current zoom, 4 / 3
                // here, and at a bound it is 1 and nothing moves.
                postScale(target / getScale(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scaleEnabled) {
                    // Any zoom above 1 goes back to the fit; at 1 the picture doubles around the
                    // tap.
                    if (getScale() > 1f) {
                        resetZoom();
                    } else {
                        postScale(2f, e.getX(), e.getY());
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleEnabled && getScale() > 1f) {
                    // Scroll distances run from the new point back to the old one, so they are
                    // negated to move the picture with the finger.
                    postTranslate(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (flingListener != null) {
                    flingListener.onFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setSingleTapListener(SingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setFlingListener(OnImageFlingListener listener) {
        flingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zoom off no pinch is seen, yet taps and flings are still detected below.
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        // Taking every event, the down included, keeps the rest of each gesture coming here.
        return true;
    }
}
