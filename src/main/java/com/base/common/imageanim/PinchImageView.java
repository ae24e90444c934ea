/*
 * Every change to the picture goes through one path: a gesture or animation changes outerMatrix,
 * keepInBounds corrects pinch and drag moves, and applyMatrix rebuilds drawMatrix as the fit
 * matrix followed by outerMatrix and hands it to the ImageView. onTouchEvent feeds each event to
 * both detectors. Matrix and mask animations run on their own animators, and starting a new one
 * cancels the old of the same kind. ScaleHelper computes the fitted rect and the rect-to-rect
 * matrix.
 */
package com.base.common.imageanim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the zoom viewers. The picture is fitted to the view (FIT_CENTER) and an outer
 * matrix on top of that fit holds the user's pinch, drag and double tap zoom (1x to 4x). A mask
 * rect clips what is drawn; both can be animated, so the viewer can open out of a thumbnail. A
 * single tap counts as a click.
 */
public class PinchImageView extends AppCompatImageView {
    /**
     * The largest outer scale allowed, measured against the fitted size: 4 means four times the
     * fitted picture.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Only the user's zoom and pan; the identity matrix shows the picture fitted and centred.
     */
    private final Matrix outerMatrix = new Matrix();
    /**
     * The matrix actually drawn with: the fit matrix followed by outerMatrix.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Clip rect in view coordinates; null means nothing is clipped.
     */
    private RectF mask;
    private ValueAnimator matrixAnimator;
    private ValueAnimator maskAnimator;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly because this class's setScaleType override ignores every call;
        // MATRIX makes the ImageView draw with setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getOuterScale();
                float factor = detector.getScaleFactor();
                // Keep the zoom between the fitted size and MAX_SCALE
                factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
                // Example: at scale 3.5 a pinch factor of 1.5 is cut to 4 / 3.5 ≈ 1.14, ending at
                // exactly 4. Scaling about the focus keeps the point between the fingers in place.
                outerMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Corrects the scaled matrix before drawMatrix is rebuilt, so no edge gap is ever
                // drawn.
                keepInBounds();
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what makes GestureDetector deliver the later scroll
                // and tap events.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double tap timeout, so a double tap does not also click.
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Matrix target = new Matrix();
                // Toggles the zoom: below 2x it zooms to 2x about the tapped point, otherwise the
                // identity target returns to the fitted view. At scale 1.5 it goes to 2; at scale
                // 3 it goes back to 1.
                if (getOuterScale() < DOUBLE_TAP_SCALE) {
                    target.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                animateMatrixTo(target, 200);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging only pans a zoomed picture. The distances are old minus new positions,
                // so they are negated to move the picture with the finger.
                if (getOuterScale() > 1f) {
                    outerMatrix.postTranslate(-distanceX, -distanceY);
                    keepInBounds();
                    applyMatrix();
                }
                return true;
            }
        });
    }

    /**
     * The outer matrix's scale: 1 when the picture just fits the view.
     */
    public float getOuterScale() {
        // Reading only MSCALE_X is enough, because outerMatrix only ever gets equal x and y scales
        // and translations, or blends of such matrices.
        float[] values = new float[9];
        outerMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the outer matrix to target over duration ms; 0 sets it at once.
     */
    public void animateMatrixTo(Matrix target, long duration) {
        // Cancels a running animation so that two animators never write outerMatrix at once.
        if (matrixAnimator != null) {
            matrixAnimator.cancel();
        }
        if (duration <= 0) {
            outerMatrix.set(target);
            applyMatrix();
            return;
        }
        // Blends the nine matrix values linearly: going from scale 1 to 2, the halfway frame has
        // scale 1.5.
        final float[] from = new float[9];
        final float[] to = new float[9];
        outerMatrix.getValues(from);
        target.getValues(to);
        // One buffer is reused by every frame instead of allocating one per frame.
        final float[] current = new float[9];
        matrixAnimator = ValueAnimator.ofFloat(0f, 1f);
        matrixAnimator.setDuration(duration);
        matrixAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    current[i] = from[i] + (to[i] - from[i]) * fraction;
                }
                // keepInBounds is not run here, so animated frames follow the path to the target
                // exactly.
                outerMatrix.setValues(current);
                applyMatrix();
            }
        });
        matrixAnimator.start();
    }

    /**
     * Moves the visible area to target (view coordinates) over duration ms; 0 sets it at once.
     * Without a mask the whole view is visible.
     */
    public void animateMaskTo(RectF target, long duration) {
        if (target == null) {
            return;
        }
        if (maskAnimator != null) {
            maskAnimator.cancel();
        }
        // With no duration the mask jumps to a copy of target. With no mask yet and a duration,
        // the animation starts from the full view rect, for example (0, 0, 1080, 1920) shrinking
        // to a thumbnail rect.
        if (duration <= 0 || mask == null) {
            mask = new RectF(mask == null && duration > 0 ? new RectF(0, 0, getWidth(), getHeight()) : target);
            if (duration <= 0) {
                invalidate();
                return;
            }
        }
        // Copies of both ends, so later changes to the caller's rect do not bend the animation.
        final RectF from = new RectF(mask);
        final RectF to = new RectF(target);
        maskAnimator = ValueAnimator.ofFloat(0f, 1f);
        maskAnimator.setDuration(duration);
        maskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Changes the same mask object on every frame, which is why getMask returns a
                // copy.
                mask.set(from.left + (to.left - from.left) * fraction,
                        from.top + (to.top - from.top) * fraction,
                        from.right + (to.right - from.right) * fraction,
                        from.bottom + (to.bottom - from.bottom) * fraction);
                invalidate();
            }
        });
        maskAnimator.start();
    }

    public RectF getMask() {
        return mask == null ? null : new RectF(mask);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The view always draws through its own matrix
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can call this before this class's field initialisers have
        // run, while drawMatrix is still null.
        if (drawMatrix != null) {
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so drawMatrix is rebuilt whenever the size changes.
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // When the fingers lift with the zoom below the fitted size, it springs back to the
        // identity over 200 ms.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getOuterScale() < 1f) {
            animateMatrixTo(new Matrix(), 200);
        }
        // Consumes every event so that the view keeps getting the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask != null) {
            // save and restore keep the clip from reaching anything drawn after this view's
            // content.
            canvas.save();
            canvas.clipRect(mask);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * A zoomed picture may not leave a gap at an edge it covers.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Maps the drawable's own bounds through the full draw matrix to get the picture's rect on
        // screen.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        buildDrawMatrix(matrix);
        matrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        // A picture wider than the view may not show a gap at either side; a narrower one is
        // centred. Example: view 1000 wide, picture 800 wide at left 50 gives dx = 100 - 50 = 50,
        // so it moves to left 100.
        if (bounds.width() > getWidth()) {
            if (bounds.left > 0) dx = -bounds.left;
            else if (bounds.right < getWidth()) dx = getWidth() - bounds.right;
        } else {
            dx = (getWidth() - bounds.width()) / 2f - bounds.left;
        }
        if (bounds.height() > getHeight()) {
            if (bounds.top > 0) dy = -bounds.top;
            else if (bounds.bottom < getHeight()) dy = getHeight() - bounds.bottom;
        } else {
            dy = (getHeight() - bounds.height()) / 2f - bounds.top;
        }
        // Post-translation in view coordinates, so it shifts the picture by exactly dx and dy
        // pixels on screen.
        outerMatrix.postTranslate(dx, dy);
    }

    private void buildDrawMatrix(Matrix result) {
        Drawable drawable = getDrawable();
        // Without a drawable of known size, or before layout, only outerMatrix is used.
        result.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            RectF fitted = new RectF();
            ScaleHelper.fitRectInContainer(new RectF(0, 0, getWidth(), getHeight()),
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), ScaleType.FIT_CENTER, fitted);
            ScaleHelper.rectToRectMatrix(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()), fitted, result);
        }
        // postConcat makes the user's matrix act after the fit, in view coordinates.
        result.postConcat(outerMatrix);
    }

    private void applyMatrix() {
        buildDrawMatrix(drawMatrix);
        setImageMatrix(drawMatrix);
        invalidate();
    }

    public static class ScaleHelper {

        /**
         * Where content of width by height lands inside container under scaleType.
         */
        public static void fitRectInContainer(RectF container, int width, int height, ScaleType scaleType, RectF result) {
            if (container == null || result == null) {
                return;
            }
            // Unknown content size, or FIT_XY, fills the whole container.
            if (width <= 0 || height <= 0 || scaleType == ScaleType.FIT_XY) {
                result.set(container);
                return;
            }
            float containerWidth = container.width();
            float containerHeight = container.height();
            float scale;
            if (scaleType == ScaleType.CENTER || scaleType == ScaleType.MATRIX) {
                scale = 1f;
            } else if (scaleType == ScaleType.CENTER_CROP) {
                scale = Math.max(containerWidth / width, containerHeight / height);
            } else if (scaleType == ScaleType.CENTER_INSIDE) {
                // Example for CENTER_INSIDE: content 400 x 400 in a 1000 x 500 container gives
                // min(1, min(2.5, 1.25)) = 1, so the content keeps its size and is centred at left
                // 300, top 50.
                scale = Math.min(1f, Math.min(containerWidth / width, containerHeight / height));
            } else {
                // FIT_CENTER, FIT_START and FIT_END take the smaller ratio: 2000 x 1000 content in
                // a 1000 x 1000 container scales by 0.5 to 1000 x 500, which FIT_CENTER puts at
                // top 250.
                scale = Math.min(containerWidth / width, containerHeight / height);
            }
            float w = width * scale;
            float h = height * scale;
            float left;
            float top;
            // MATRIX and FIT_START keep the content at the container's top-left corner.
            if (scaleType == ScaleType.MATRIX || scaleType == ScaleType.FIT_START) {
                left = container.left;
                top = container.top;
            } else if (scaleType == ScaleType.FIT_END) {
                left = container.right - w;
                top = container.bottom - h;
            } else {
                left = container.left + (containerWidth - w) / 2f;
                top = container.top + (containerHeight - h) / 2f;
            }
            result.set(left, top, left + w, top + h);
        }

        /**
         * The matrix that maps rect from onto rect to.
         */
        public static void rectToRectMatrix(RectF from, RectF to, Matrix result) {
            if (from == null || to == null || result == null) {
                return;
            }
            // FILL stretches each axis on its own. The fitted rect passed by buildDrawMatrix has
            // the content's aspect ratio, so there the scale comes out equal on both axes.
            result.setRectToRect(from, to, Matrix.ScaleToFit.FILL);
        }
    }
}
