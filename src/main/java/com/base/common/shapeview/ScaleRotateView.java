/*
 * Shows one drawable inside an editable rectangle, `bounds`, drawn rotated about its center by
 * `rotation` through `matrix`, with a dashed border and handles while `showBorder` is set. A down
 * touch is mapped into unrotated space by hitTestHandle to pick `activeHandle`: 0 body, 1 rotate,
 * 2 corner scale, 3 mirror, 4 delete, 10 to 13 the left, right, top and bottom side handles, -1
 * none. Each move step flows through handleDrag into a move, rotate, scale or side resize. That
 * step changes `bounds` or `rotation` first and rebuilds `matrix` after. Release sends in-package
 * broadcasts about selection, deletion and mirroring. setMainDrawable must precede the first draw.
 */
package com.base.common.shapeview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.DrawableIds;

public class ScaleRotateView extends RelativeLayout {
    /**
     * The drawable for the main body
     */
    private Drawable mainDrawable;
    /**
     * Handle drawables drawn around the shape when it is selected
     */
    Drawable handleTopRight;
    Drawable handleBottomRight;
    Drawable handleTopLeft;
    Drawable handleBottomLeft;
    Drawable handleMiddle;
    /**
     * init sets both to a quarter of the rotate handle's intrinsic size, so every handle box is
     * half that drawable's intrinsic width and height, both when drawn and when hit-tested.
     */
    private int handleHalfWidth;
    private int handleHalfHeight;
    /**
     * Kept from init; rotateBy and the rotation-readout broadcast in onTouchEvent send through it.
     */
    private Context context;
    /**
     * Transformation applied to the drawable
     */
    private Matrix matrix;
    /**
     * Untransformed bounds of the shape
     */
    private RectF bounds;
    /**
     * Dashed 2 dp stroke set up in init, drawn around bounds under the same matrix as the
     * drawable.
     */
    private Paint borderPaint;
    /**
     * The gesture detector
     */
    private GestureDetector gestureDetector;
    /**
     * Rotation in degrees
     */
    private float rotation = 0.0f;
    /**
     * Width to height ratio kept while scaling
     */
    private float aspectRatio = 1.0f;
    /**
     * Handle hit by the current touch, -1 for none
     */
    private int activeHandle = -1;
    /**
     * Written by drawHandles to the outer corner of the top-right handle, in unrotated
     * coordinates.
     */
    public float handleX;
    public float handleY;
    /**
     * Last touch position
     */
    float lastTouchX;
    float lastTouchY;
    /**
     * Refreshed on each ACTION_DOWN by dispatchTouchEvent.
     */
    private boolean insideBounds;
    /**
     * Scratch rectangle shared by canInset and isValidRect so the size checks allocate nothing;
     * its contents are overwritten on every call.
     */
    private RectF workRect;
    /**
     * Whether to show border
     */
    public boolean showBorder = true;
    /**
     * Whether the main body being selected
     */
    public boolean hasChosen = false;
    /**
     * Given to gestureDetector in init; it hit-tests on down and forwards scroll steps to
     * handleDrag.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            activeHandle = hitTestHandle(e.getX(), e.getY());

            // Delete (4) and mirror (3) act on the down itself and consume it; any other handle
            // falls back to the default, which returns false.
            if (activeHandle != 4 && activeHandle != 3) {
                return super.onDown(e);
            } else {
                if (activeHandle == 4) {
                    // send broadcast that a shape is deleted
                    Intent intent = new Intent("delete_shape");
                    // setPackage limits the broadcast to receivers in this app's own package.
                    intent.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(intent);
                } else if (activeHandle == 3) {
                    // send broadcast that a shape is mirrored
                    Intent intent = new Intent("mirror_shape");
                    intent.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(intent);
                }
                return true;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (activeHandle != 4 && activeHandle != 3) {
                // The scroll distance is previous minus current position, the same sign convention
                // onTouchEvent uses for its own move steps.
                handleDrag(activeHandle, e2.getX(), e2.getY(), distanceX, distanceY);
            } else {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            return true;
        }
    };

    /**
     * Every constructor ends in init, so geometry, paint and handles exist before any draw or
     * touch.
     */
    public ScaleRotateView(Context context) {
        super(context);
        init(context);
    }

    public ScaleRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returns how much the given side handle's distance from the center changes when the handle is
     * displaced by the drag step (previous minus current finger position); a negative result means
     * the finger moved that side away from the center.
     */
    private float computeHandleDelta(float touchX, float touchY, int handle) {
        float[] localCenter = new float[]{bounds.centerX(), bounds.centerY()};
        float[] localStart;
        // Any code other than 11, 10 or 12 is treated as the bottom side.
        if (handle == 11) {
            localStart = new float[]{bounds.right, bounds.centerY()};
        } else if (handle == 10) {
            localStart = new float[]{bounds.left, bounds.centerY()};
        } else if (handle == 12) {
            localStart = new float[]{bounds.centerX(), bounds.top};
        } else {
            localStart = new float[]{bounds.centerX(), bounds.bottom};
        }

        // Despite the names, touchX and touchY carry the step, not a position; rotating it by
        // -rotation about the origin expresses it along the shape's own axes.
        float[] localTouch = new float[]{touchX, touchY};
        Matrix inverse = new Matrix();
        inverse.postRotate(-rotation);
        inverse.mapPoints(localTouch);
        float dx = localTouch[0];
        float dy = localTouch[1];

        float[] localMovedHandle;
        if (handle == 11) {
            localMovedHandle = new float[]{bounds.right + dx, bounds.centerY() + dy};
        } else if (handle == 10) {
            localMovedHandle = new float[]{bounds.left + dx, bounds.centerY() + dy};
        } else if (handle == 12) {
            localMovedHandle = new float[]{bounds.centerX() + dx, bounds.top + dy};
        } else {
            localMovedHandle = new float[]{bounds.centerX() + dx, bounds.bottom + dy};
        }

        // Example: a 500-wide shape, handle 11, no rotation, finger moving 20 right gives step
        // (-20, 0), start distance 250, moved distance 230, result -20. A sideways step adds a
        // little: (0, 30) gives about 1.8.
        float startDistance = GeometryUtil.distance(localCenter, localStart);
        float movedDistance = GeometryUtil.distance(localCenter, localMovedHandle);
        return movedDistance - startDistance;
    }

    /**
     * Tests the scaleBy inset on a copy: widening by dist on each side and by dist / aspectRatio
     * vertically must leave both sides at least 10 px; bounds itself is untouched.
     */
    private boolean canInset(float dist) {
        workRect.set(bounds);
        workRect.inset(-dist, -dist / aspectRatio);
        return !(workRect.width() < 10 || workRect.height() < 10);
    }

    /**
     * Same 10 px minimum for both sides of an arbitrary candidate rectangle.
     */
    private boolean isValidRect(RectF rect) {
        workRect.set(rect);
        return !(workRect.width() < 10 || workRect.height() < 10);
    }

    /**
     * Called with the canvas already rotated by matrix, so handles turn with the shape; each box
     * is 2 * handleHalfWidth by 2 * handleHalfHeight just outside rect, matching the boxes
     * hitTestHandle tests.
     */
    private void drawHandles(Canvas canvas, RectF rect) {
        int left = (int) rect.left;
        int top = (int) rect.top;
        int right = (int) rect.right;
        int bottom = (int) rect.bottom;
        int centerX = (int) rect.centerX();
        int centerY = (int) rect.centerY();

        if (handleTopRight != null) {
            handleX = right + handleHalfWidth * 2;
            handleY = top - handleHalfHeight * 2;
            handleTopRight.setBounds(right, top - handleHalfHeight * 2, right + handleHalfWidth * 2, top);
            handleTopRight.draw(canvas);
        }
        if (handleBottomRight != null) {
            handleBottomRight.setBounds(right, bottom, right + handleHalfWidth * 2, bottom + handleHalfHeight * 2);
            handleBottomRight.draw(canvas);
        }
        if (handleTopLeft != null) {
            handleTopLeft.setBounds(left - handleHalfWidth * 2, top - handleHalfHeight * 2, left, top);
            handleTopLeft.draw(canvas);
        }
        if (handleBottomLeft != null) {
            handleBottomLeft.setBounds(left - handleHalfWidth * 2, bottom, left, bottom + handleHalfHeight * 2);
            handleBottomLeft.draw(canvas);
        }
        // The one side-handle drawable is re-bounded and drawn four times: left, top, right and
        // bottom.
        if (handleMiddle != null) {
            handleMiddle.setBounds(left - handleHalfWidth * 2, centerY - handleHalfHeight, left, centerY + handleHalfHeight);
            handleMiddle.draw(canvas);
            handleMiddle.setBounds(centerX - handleHalfWidth, top - handleHalfHeight * 2, centerX + handleHalfWidth, top);
            handleMiddle.draw(canvas);
            handleMiddle.setBounds(right, centerY - handleHalfHeight, right + handleHalfWidth * 2, centerY + handleHalfHeight);
            handleMiddle.draw(canvas);
            handleMiddle.setBounds(centerX - handleHalfWidth, bottom, centerX + handleHalfWidth, bottom + handleHalfHeight * 2);
            handleMiddle.draw(canvas);
        }
    }

    /**
     * @param x the touch point in x
     * @param y the touch point in y
     * @return the handle at the touched point, 0 inside the shape, -1 outside
     */
    private int hitTestHandle(float x, float y) {
        float[] transformedPoint = new float[]{x, y};

        // Undoes the rotation about the bounds center, so every handle box can be tested as an
        // axis-aligned rectangle in unrotated space.
        Matrix inverse = new Matrix();
        inverse.postTranslate(-bounds.centerX(), -bounds.centerY());
        inverse.postRotate(-rotation);
        inverse.postTranslate(bounds.centerX(), bounds.centerY());
        inverse.mapPoints(transformedPoint);

        float realX = transformedPoint[0];
        float realY = transformedPoint[1];

        // Boxes are tested in a fixed order and the first hit wins, so corners beat side handles
        // and every handle beats the body where boxes overlap on a small shape.
        RectF topRight = new RectF(
                bounds.right, bounds.top - handleHalfHeight * 2,
                bounds.right + handleHalfWidth * 2, bounds.top);
        if (topRight.contains(realX, realY))
            return 1;

        RectF bottomRight = new RectF(
                bounds.right, bounds.bottom,
                bounds.right + handleHalfWidth * 2, bounds.bottom + handleHalfHeight * 2);
        if (bottomRight.contains(realX, realY))
            return 2;

        RectF topLeft = new RectF(
                bounds.left - handleHalfWidth * 2, bounds.top - handleHalfHeight * 2,
                bounds.left, bounds.top);
        if (topLeft.contains(realX, realY))
            return 4;

        RectF bottomLeft = new RectF(
                bounds.left - handleHalfWidth * 2, bounds.bottom,
                bounds.left, bounds.bottom + handleHalfHeight * 2);
        if (bottomLeft.contains(realX, realY))
            return 3;

        RectF leftMiddle = new RectF(
                bounds.left - handleHalfWidth * 2, bounds.centerY() - handleHalfHeight,
                bounds.left, bounds.centerY() + handleHalfHeight);
        if (leftMiddle.contains(realX, realY))
            return 10;

        RectF rightMiddle = new RectF(
                bounds.right, bounds.centerY() - handleHalfHeight,
                bounds.right + handleHalfWidth * 2, bounds.centerY() + handleHalfHeight);
        if (rightMiddle.contains(realX, realY))
            return 11;

        RectF topMiddle = new RectF(
                bounds.centerX() - handleHalfWidth, bounds.top - handleHalfHeight * 2,
                bounds.centerX() + handleHalfWidth, bounds.top);
        if (topMiddle.contains(realX, realY))
            return 12;

        RectF bottomMiddle = new RectF(
                bounds.centerX() - handleHalfWidth, bounds.bottom,
                bounds.centerX() + handleHalfWidth, bounds.bottom + handleHalfHeight * 2);
        if (bottomMiddle.contains(realX, realY))
            return 13;

        // The body counts as hit up to 10 px outside bounds.
        RectF clickBounds = new RectF(bounds.left - 10, bounds.top - 10, bounds.right + 10, bounds.bottom + 10);
        if (clickBounds.contains(realX, realY))
            return 0;

        return -1;
    }

    private float distance(float[] a, float[] b) {
        return GeometryUtil.distance(a, b);
    }

    private void init(Context context) {
        this.context = context;
        this.gestureDetector = new GestureDetector(getContext(), gestureListener);
        this.matrix = new Matrix();

        borderPaint = new Paint();
        borderPaint.setColor(0xFFF7B935);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dp2px(2.0f));
        borderPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        // Screen size only serves to center the initial square.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        handleTopRight = getResources().getDrawable(DrawableIds.rotateHandle);
        handleBottomRight = getResources().getDrawable(DrawableIds.scaleHandle);
        handleTopLeft = getResources().getDrawable(DrawableIds.deleteHandle);
        handleBottomLeft = getResources().getDrawable(DrawableIds.mirrorHandle);
        handleMiddle = getResources().getDrawable(DrawableIds.resizeHandle);

        // 1.0 for the 500 by 500 starting square; applyHandleRect updates it after each side
        // resize.
        aspectRatio = 500f / 500f;
        // A right shift by one halves the size; for a 1080 by 1920 screen the starting bounds are
        // (290, 710, 790, 1210).
        int middleX = screenWidth >> 1;
        int middleY = screenHeight >> 1;
        bounds = new RectF(middleX - 250, middleY - 250, middleX + 250, middleY + 250);
        workRect = new RectF(bounds);

        // Depends on handleTopRight having loaded; integer division truncates, so a 90 px handle
        // gives half-sizes of 22.
        handleHalfWidth = handleTopRight.getIntrinsicWidth() / 4;
        handleHalfHeight = handleTopRight.getIntrinsicHeight() / 4;
    }

    /**
     * Recenters bounds on the candidate's size so the side opposite the dragged handle stays put
     * on screen: the center moves by half the side's shift along the rotated axis, then matrix is
     * rebuilt around the new center.
     */
    private void applyHandleRect(int handle, RectF rect) {
        float actualCenterX = bounds.centerX();
        float actualCenterY = bounds.centerY();

        float newWidth = rect.width();
        float newHeight = rect.height();

        float centerX;
        float centerY;
        if (handle == 11) {
            // Example: rotation 90 and the right side moved out by 20 give delta 10, so the center
            // moves 10 down, along the rotated x-axis.
            double delta = (rect.right - bounds.right) / 2f;
            centerX = (float) (actualCenterX + Math.cos(Math.toRadians(rotation)) * delta);
            centerY = (float) (actualCenterY + delta * Math.sin(Math.toRadians(rotation)));
        } else if (handle == 10) {
            // Left and top negate their shift so that growing outward still yields a positive
            // delta, which is then applied against the axis direction.
            double delta = -(rect.left - bounds.left) / 2f;
            centerX = (float) (actualCenterX - Math.cos(Math.toRadians(rotation)) * delta);
            centerY = (float) (actualCenterY - delta * Math.sin(Math.toRadians(rotation)));
        } else if (handle == 12) {
            double delta = -(rect.top - bounds.top) / 2f;
            centerX = (float) (actualCenterX + Math.sin(Math.toRadians(rotation)) * delta);
            centerY = (float) (actualCenterY - delta * Math.cos(Math.toRadians(rotation)));
        } else {
            double delta = (rect.bottom - bounds.bottom) / 2f;
            centerX = (float) (actualCenterX - Math.sin(Math.toRadians(rotation)) * delta);
            centerY = (float) (actualCenterY + delta * Math.cos(Math.toRadians(rotation)));
        }

        // The extra doubling and halving cancel: this is a newWidth by newHeight rectangle
        // centered on (centerX, centerY).
        bounds.set((centerX * 2f - newWidth) / 2f, (centerY * 2f - newHeight) / 2f,
                (centerX * 2f + newWidth) / 2f, (centerY * 2f + newHeight) / 2f);
        // Keeps the ratio that scaleBy preserves in step with the latest side resize; the guard
        // avoids dividing by zero.
        if (bounds.height() > 0) {
            aspectRatio = bounds.width() / bounds.height();
        }

        // Same rebuild as updateMatrix, around the center just computed.
        matrix.reset();
        matrix.postTranslate(-centerX, -centerY);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * Rotation about the bounds center, built in this order: move the center to the origin,
     * rotate, move back. Must run after every change to bounds or rotation, since dispatchDraw
     * applies matrix rather than rotation.
     */
    private void updateMatrix() {
        matrix.reset();
        matrix.postTranslate(-bounds.centerX(), -bounds.centerY());
        matrix.postRotate(rotation);
        matrix.postTranslate(bounds.centerX(), bounds.centerY());
    }

    /**
     * Routes one drag step, previous minus current position, to the action of the handle hit on
     * down; -1 and the delete and mirror codes do nothing here.
     */
    private void handleDrag(int activeHandle, float touchX, float touchY, float distanceX, float distanceY) {
        if (activeHandle == -1) {
            return;
        }

        if (activeHandle == 0) {
            translateBy(distanceX, distanceY);
        } else if (activeHandle == 1) {
            rotateBy(touchX, touchY);
        } else if (activeHandle == 2) {
            float[] p = new float[9];
            matrix.getValues(p);

            // Reads the applied angle back from the matrix: for a pure rotation MSKEW_X is -sin
            // and MSCALE_Y is cos, so this yields the angle rounded into -180 to 180, and a field
            // value of 315 reads back as -45. The local int shadows the field.
            int rotation = Math.round((float) Math.toDegrees(Math.atan2(p[Matrix.MSKEW_X], p[Matrix.MSCALE_Y]))) * -1;
            // Beyond 60 degrees either way, one axis of the step is flipped before scaleBy, which
            // always measures the step against the unrotated bottom-right corner.
            if (rotation >= -60 && rotation <= 60) {
                scaleBy(distanceX, distanceY);
            } else if (rotation < -60 && rotation > -180) {
                scaleBy(distanceX, -distanceY);
            } else {
                scaleBy(-distanceX, distanceY);
            }
        } else if (activeHandle == 10 || activeHandle == 11 || activeHandle == 12 || activeHandle == 13) {
            resizeByHandle(activeHandle, distanceX, distanceY);
        }
    }

    /**
     * dx and dy are previous minus current, so offsetting by their negatives moves the shape with
     * the finger: a 15 px move right gives dx = -15 and shifts bounds 15 right.
     */
    private void translateBy(float dx, float dy) {
        bounds.offset(-dx, -dy);
        updateMatrix();
        invalidate();
    }

    /**
     * Grows or shrinks about the center by how much the step changes the center-to-corner
     * distance, keeping aspectRatio. Example: a 500 square has corner distance 353.55; dragging 20
     * right and 20 down gives step (-20, -20), new distance 325.27 and dist 28.28, so each side
     * moves out 28.28 and the width becomes about 556.6.
     */
    private void scaleBy(float distanceX, float distanceY) {
        float scaleX = bounds.right + distanceX;
        float scaleY = bounds.bottom + distanceY;
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();

        float a = distance(new float[]{centerX, centerY}, new float[]{bounds.right, bounds.bottom});
        float b = distance(new float[]{centerX, centerY}, new float[]{scaleX, scaleY});

        float dist = a - b;
        // A result under the minimum size leaves bounds unchanged.
        if (!canInset(dist))
            return;

        // A negative inset widens; dividing the vertical amount by aspectRatio keeps width over
        // height unchanged.
        float deltaW = -dist;
        bounds.inset(deltaW, deltaW / aspectRatio);
        updateMatrix();
        invalidate();
    }

    /**
     * Moves one side by the change computeHandleDelta reports for this step; a negative delta
     * always pushes the side outward, hence the opposite signs for left/top and right/bottom.
     */
    private void resizeByHandle(int handle, float distanceX, float distanceY) {
        float handleDelta = computeHandleDelta(distanceX, distanceY, handle);

        RectF candidate = new RectF(bounds);
        if (handle == 10) {
            candidate.left += handleDelta;
        } else if (handle == 11) {
            candidate.right -= handleDelta;
        } else if (handle == 12) {
            candidate.top += handleDelta;
        } else if (handle == 13) {
            candidate.bottom -= handleDelta;
        }

        // Below 10 px on either side the step is dropped and bounds stays as it was.
        if (!isValidRect(candidate)) {
            return;
        }

        // Only the candidate's size and moved side are used; applyHandleRect recenters it to keep
        // the opposite side fixed under rotation.
        applyHandleRect(handle, candidate);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawable, border and handles share the matrix; restoring before super leaves child views
        // unrotated. mainDrawable must be set, as it is used without a null check.
        canvas.save();
        canvas.concat(matrix);
        mainDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        mainDrawable.draw(canvas);
        if (showBorder) {
            canvas.drawRect(bounds, borderPaint);
            drawHandles(canvas, bounds);
        }
        canvas.restore();
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each down, records in insideBounds whether the point, mapped through matrix, falls in
        // bounds; the event is always passed on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float[] touchPoint = new float[]{event.getX(), event.getY()};
            matrix.mapPoints(touchPoint);

            RectF inset = new RectF(bounds);
            inset.inset(-handleHalfWidth, -handleHalfHeight);

            insideBounds = bounds.contains(touchPoint[0], touchPoint[1]);
        }

        return super.dispatchTouchEvent(event);
    }

    public Drawable getMainDrawable() {
        return mainDrawable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down broadcasts disenable_scale, stores the touch and picks the handle; a move feeds
        // the step to handleDrag; release or cancel acts on the delete and mirror handles and
        // updates selection.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Intent intent = new Intent("disenable_scale");
                intent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(intent);

                lastTouchX = event.getX();
                lastTouchY = event.getY();
                activeHandle = hitTestHandle(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (activeHandle == 4) {
                    intent = new Intent("delete_shape");
                    intent.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(intent);
                } else if (activeHandle == 3) {
                    intent = new Intent("mirror_shape");
                    intent.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(intent);
                }

                // Any hit, including the body, selects the shape and shows its border.
                if (activeHandle == -1) {
                    showBorder = false;
                } else {
                    showBorder = true;
                    hasChosen = true;
                    intent = new Intent("choose_shape");
                    intent.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(intent);
                }

                // Sent on every release or cancel, ending the rotation readout that rotateBy
                // broadcasts.
                intent = new Intent("hide_rotate_value");
                intent.setPackage(getContext().getPackageName());
                context.sendBroadcast(intent);

                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // The step is previous minus current position, the convention every drag method
                // expects; the last position is updated afterward so each step is incremental.
                float dx = lastTouchX - event.getX();
                float dy = lastTouchY - event.getY();
                handleDrag(activeHandle, event.getX(), event.getY(), dx, dy);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
        }
        // Runs after every action: with no handle hit the shape is deselected and false is
        // returned, which on a down leaves the rest of the gesture to other views.
        if (activeHandle == -1) {
            Intent intent = new Intent("no_choose_shape");
            intent.setPackage(getContext().getPackageName());
            getContext().sendBroadcast(intent);
            showBorder = false;
            hasChosen = false;
            invalidate();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rotate the drawable so that its top-right corner points at the touch
     *
     * @param x The x point of touch
     * @param y The y point of touch
     */
    public void rotateBy(float x, float y) {
        float[] center = new float[]{bounds.centerX(), bounds.centerY()};
        float[] v1 = new float[]{bounds.right, bounds.top};
        float[] v2 = new float[]{x, y};

        // Absolute, not incremental: compares the bearing of the unrotated top-right corner with
        // that of the touch, both around the center. Example: for a square the corner bearing is
        // 315 and a touch straight right of center gives 270, so rotation is 45, turning the
        // corner to point right.
        rotation = (float) (GeometryUtil.angleBetween(v1, center) - GeometryUtil.angleBetween(v2, center));
        updateMatrix();
        invalidate();

        float[] p = new float[9];
        matrix.getValues(p);
        // Reads the angle back from the matrix in -180 to 180 and broadcasts its magnitude, so a
        // field value of 315 shows as 45.
        int rotation = Math.round((float) Math.toDegrees(Math.atan2(p[Matrix.MSKEW_X], p[Matrix.MSCALE_Y]))) * -1;

        Intent intent = new Intent("show_rotate_value");
        intent.putExtra("value", Math.abs(rotation));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void setDrawableAlpha(int alpha) {
        // Only the main drawable fades; border and handles keep their alpha.
        mainDrawable.setAlpha(alpha);
        invalidate();
    }

    public void setMainDrawable(Drawable drawable) {
        // Must be set before the first draw; dispatchDraw re-bounds the drawable to bounds each
        // time.
        mainDrawable = drawable;
        invalidate();
    }
}
