/*
 * Shows a picture decoded from a file that the user can drag, scale and rotate. A Matrix maps
 * bitmap space to the view, and sourcePoints holds the bitmap's corners and center. After every
 * matrix change, cornerPoints is refilled with those points in view space, and drawing, hit
 * testing and the gestures all read it. onLayout places the picture once, centered at a third of
 * the view width. ACTION_DOWN picks a mode and ACTION_MOVE applies it step by step; an ACTION_UP
 * ending such a gesture marks the picture as handled and tells the listener.
 */
package com.bramerel.syvelor.storylibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.puzzle.PieceActionIcon;
import com.telvivo.photolib.util.AppSettings;
import com.bramerel.syvelor.storylibrary.activity.DesignSyveLorActivity;

public class DesignPictureView extends View {

    private DesignSyveLorActivity activity;
    private boolean needsLayout = true;
    private Matrix matrix;
    private Paint borderPaint;
    private String resourcePath;
    private Bitmap bitmap;
    /**
     * Holds x,y pairs for the top-left, top-right, bottom-right and bottom-left corners, then the
     * center, in bitmap pixels; cornerPoints uses the same layout in view pixels.
     */
    private float[] sourcePoints;
    private float[] cornerPoints;
    private PieceActionIcon scaleHandle;
    private PieceActionIcon rotateHandle;
    private boolean diy;
    private boolean handling;
    private Paint guidePaint;
    private float rotationDegrees;
    /**
     * 0 means no gesture; it is set on ACTION_DOWN and reset to 0 on ACTION_UP.
     */
    private byte touchMode;
    private static final byte TOUCH_MODE_DRAG = 1;
    private static final byte TOUCH_MODE_SCALE = 2;
    private static final byte TOUCH_MODE_ROTATE = 3;
    private DesignPictureActionListener actionListener;
    private boolean locked;


    public DesignPictureView(Context context, String resourcePath) {
        super(context);
        this.resourcePath = resourcePath;
        // init reads the bitmap's size, so the file must decode to a bitmap.
        bitmap = BitmapFactory.decodeFile(resourcePath);
        init(context);
    }

    /**
     * Maps the four bitmap corners through the matrix's affine entries and tests the first pointer
     * against them. The corners are passed in perimeter order (top-left, top-right, bottom-right,
     * bottom-left), as isPointInQuad needs.
     */
    private boolean isTouchInsideImage(MotionEvent event) {
        float[] values = new float[9];
        matrix.getValues(values);
        float p1x = values[0] * 0 + values[1] * 0 + values[2];
        float p1y = values[3] * 0 + values[4] * 0 + values[5];

        float p2x = values[0] * bitmap.getWidth() + values[1] * 0 + values[2];
        float p2y = values[3] * bitmap.getWidth() + values[4] * 0 + values[5];

        float p3x = values[0] * 0 + values[1] * bitmap.getHeight() + values[2];
        float p3y = values[3] * 0 + values[4] * bitmap.getHeight() + values[5];

        float p4x = values[0] * bitmap.getWidth() + values[1] * bitmap.getHeight() + values[2];
        float p4y = values[3] * bitmap.getWidth() + values[4] * bitmap.getHeight() + values[5];

        float[] xArray = new float[]{p1x, p2x, p4x, p3x};
        float[] yArray = new float[]{p1y, p2y, p4y, p3y};

        return isPointInQuad(xArray, yArray, event.getX(0), event.getY(0));
    }

    /**
     * Returns the angle in degrees, from -180 to 180, of the point as seen from the picture's
     * mapped center.
     */
    private float angleTo(float px, float py) {
        float dx = px - cornerPoints[8];
        float dy = py - cornerPoints[9];
        return ((float) Math.toDegrees(Math.atan2(dy, dx)));
    }

    /**
     * Holds the previous touch position, set on DOWN and after each MOVE so every MOVE applies
     * only the change since the last event.
     */
    float lastX;
    float lastY;

    private void init(Context context) {
        needsLayout = true;
        matrix = new Matrix();
        sourcePoints = new float[4 * 2 + 2]; // 4 points , center point
        cornerPoints = new float[sourcePoints.length];
        sourcePoints[0] = 0;
        sourcePoints[1] = 0;
        sourcePoints[2] = bitmap.getWidth();
        sourcePoints[3] = 0;
        sourcePoints[4] = bitmap.getWidth();
        sourcePoints[5] = bitmap.getHeight();
        sourcePoints[6] = 0;
        sourcePoints[7] = bitmap.getHeight();
        sourcePoints[8] = bitmap.getWidth() / 2f;
        sourcePoints[9] = bitmap.getHeight() / 2f;

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        guidePaint.setStrokeWidth(2f);
        guidePaint.setColor(Color.argb(64, 255, 0, 0));
        guidePaint.setStyle(Paint.Style.STROKE);

        //The pieceicon to change piece scale
        scaleHandle = new PieceActionIcon(context);
        scaleHandle.setBitmapResource(ResourceIds.SCALE_ICON);
        //The pieceicon to change piece rotation
        rotateHandle = new PieceActionIcon(context);
        rotateHandle.setBitmapResource(ResourceIds.ROTATE_ICON);
    }

    /**
     * Uses Heron's formula to sum the areas of the four triangles the point forms with each side.
     * The sum equals the rectangle area la * lb when the point is inside and is larger outside.
     * The matrix only translates, scales uniformly and rotates, so the quad stays a rectangle. For
     * a 100x50 rectangle touched at its center, the triangles give 1250 * 4 = 5000 = SA. A 0.5
     * square-pixel tolerance absorbs rounding.
     */
    private boolean isPointInQuad(float[] xArray, float[] yArray, float mx, float my) {
        double la = Math.hypot(xArray[0] - xArray[1], yArray[0] - yArray[1]);
        double lb = Math.hypot(xArray[1] - xArray[2], yArray[1] - yArray[2]);
        double lc = Math.hypot(xArray[3] - xArray[2], yArray[3] - yArray[2]);
        double ld = Math.hypot(xArray[0] - xArray[3], yArray[0] - yArray[3]);
        double le = Math.hypot(mx - xArray[0], my - yArray[0]);
        double lf = Math.hypot(mx - xArray[1], my - yArray[1]);
        double lg = Math.hypot(mx - xArray[2], my - yArray[2]);
        double lh = Math.hypot(mx - xArray[3], my - yArray[3]);

        double la2 = (la + lf + le) / 2;
        double lb2 = (lb + lf + lg) / 2;
        double lc2 = (lc + lg + lh) / 2;
        double ld2 = (ld + lh + le) / 2;

        double sqrt_a2 = Math.sqrt(la2 * (la2 - la) * (la2 - le) * (la2 - lf));
        double sqrt_b2 = Math.sqrt(lb2 * (lb2 - lb) * (lb2 - lf) * (lb2 - lg));
        double sqrt_c2 = Math.sqrt(lc2 * (lc2 - lc) * (lc2 - lh) * (lc2 - lg));
        double sqrt_d2 = Math.sqrt(ld2 * (ld2 - ld) * (ld2 - le) * (ld2 - lh));

        double SA = la * lb;
        double SB = sqrt_a2 + sqrt_b2 + sqrt_c2 + sqrt_d2;

        if (SB < SA) {
            return true;
        } else {
            return Math.abs(SA - SB) < 0.5f;
        }
    }

    private float clampX(float x) {
        return x;
    }

    private float clampY(float y) {
        return y;
    }

    public boolean isDIY() {
        return diy;
    }

    /**
     * Returns the live array, which each matrix change overwrites in place.
     */
    public float[] getCornerPoints() {
        return cornerPoints;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(bitmap, matrix, borderPaint);

        // Takes the angle of the top edge, from the top-left to the top-right corner. The rotate
        // gesture reports this value, so it reflects the corners as of the last draw.
        rotationDegrees = (float) (Math.toDegrees(Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0])));

        // Guide lines appear only while handling, with an activity set and the usermode preference
        // (default AppSettings.mode) equal to 0. They extend the edges and center lines of the
        // corners' axis-aligned bounding box across the whole view.
        if (handling && activity != null && PreferenceManager.getDefaultSharedPreferences(activity).getInt("usermode", AppSettings.mode) == 0) {
            //显示参考线
            float minL = clampX(Math.min(Math.min(cornerPoints[0], cornerPoints[2]), Math.min(cornerPoints[4], cornerPoints[6])));
            float minT = clampY(Math.min(Math.min(cornerPoints[1], cornerPoints[3]), Math.min(cornerPoints[5], cornerPoints[7])));

            float maxR = clampX(Math.max(Math.max(cornerPoints[0], cornerPoints[2]), Math.max(cornerPoints[4], cornerPoints[6])));
            float maxB = clampY(Math.max(Math.max(cornerPoints[1], cornerPoints[3]), Math.max(cornerPoints[5], cornerPoints[7])));

            //左
            canvas.drawLine(minL, 0, minL, getHeight(), guidePaint);
            //上
            canvas.drawLine(0, minT, getWidth(), minT, guidePaint);
            //右
            canvas.drawLine(maxR, 0, maxR, getHeight(), guidePaint);
            //下
            canvas.drawLine(0, maxB, getWidth(), maxB, guidePaint);

            //垂直中线
            canvas.drawLine(minL + (maxR - minL) / 2, 0, minL + (maxR - minL) / 2, getHeight(), guidePaint);
            //水平中线
            canvas.drawLine(0, minT + (maxB - minT) / 2, getWidth(), minT + (maxB - minT) / 2, guidePaint);
        }

        if (handling) {
            canvas.drawLine(cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3], borderPaint);
            canvas.drawLine(cornerPoints[6], cornerPoints[7], cornerPoints[4], cornerPoints[5], borderPaint);
            canvas.drawLine(cornerPoints[0], cornerPoints[1], cornerPoints[6], cornerPoints[7], borderPaint);
            canvas.drawLine(cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5], borderPaint);

            // The rotate handle sits on the bottom-left corner and the scale handle on the
            // bottom-right corner, so both follow the picture as it turns.
            rotateHandle.draw(canvas, cornerPoints[6], cornerPoints[7], 1);
            scaleHandle.draw(canvas, cornerPoints[4], cornerPoints[5], 1);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only once, so later layouts keep the user's transform. A 900x1200 view with a
        // 600x400 bitmap gives dstWidth 300, scale 0.5, dstHeight 200 and translation (300, 500),
        // so the picture spans x 300..600 and y 500..700.
        if (needsLayout) {
            needsLayout = false;

            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            float dstWidth = width / 3f;
            float scale = dstWidth / bitmap.getWidth();

            float dstHeight = bitmap.getHeight() * scale;

            matrix.reset();
            matrix.postTranslate((width - dstWidth) / 2f, (height - dstHeight) / 2f);
            // Scaling about the translated top-left corner keeps that corner fixed, so the scaled
            // picture ends up centered.
            matrix.postScale(scale, scale, (width - dstWidth) / 2f, (height - dstHeight) / 2f);
            matrix.mapPoints(cornerPoints, sourcePoints);

            // This matches the mapped center of the centered picture, (450, 600) in the example
            // above.
            cornerPoints[8] = width / 2f;
            cornerPoints[9] = height / 2f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While locked, touches get the default View handling and the picture can't change.
        if (locked) {
            return super.onTouchEvent(event);
        }

        float x = event.getX();
        float y = event.getY();
        boolean enable = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // The handles are tested before the picture body so they win where they overlap
                // it. A miss on all three returns false, and this view then gets no further events
                // of that gesture.
                if (scaleHandle.hitTest(event)) {
                    touchMode = TOUCH_MODE_SCALE;
                    enable = true;
                } else if (rotateHandle.hitTest(event)) {
                    touchMode = TOUCH_MODE_ROTATE;
                    enable = true;
                } else if (isTouchInsideImage(event)) {
                    touchMode = TOUCH_MODE_DRAG;
                    enable = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode != 0) {
                    handling = true;
                    // actionListener must be set before a gesture ends, as it is called without a
                    // null check.
                    actionListener.onPictureTouchUp(this);
                } else {
                    handling = false;
                }
                touchMode = 0;
                if (activity != null) {
                    activity.hideRotationAngle();
                }

                enable = true;

                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MODE_SCALE) {
                    float dx = lastX - cornerPoints[8];
                    float dy = lastY - cornerPoints[9];
                    float dr = (float) Math.sqrt(dx * dx + dy * dy);

                    dx = event.getX() - cornerPoints[8];
                    dy = event.getY() - cornerPoints[9];
                    float r = (float) Math.sqrt(dx * dx + dy * dy);

                    // The scale is the finger's distance from the center now divided by its
                    // distance at the previous event; moving from 100px to 120px away scales by
                    // 1.2 about the center.
                    float scale = r / dr;

                    matrix.postScale(scale, scale, cornerPoints[8], cornerPoints[9]);
                    matrix.mapPoints(cornerPoints, sourcePoints);

                } else if (touchMode == TOUCH_MODE_ROTATE) {
                    float previousAngle = angleTo(lastX, lastY);
                    float currentAngle = angleTo(event.getX(), event.getY());
                    // A jump across the -180/180 boundary, such as 179 to -179, gives -358, which
                    // turns the picture the same as +2.
                    float angleOffset = currentAngle - previousAngle;
                    matrix.postRotate(angleOffset, cornerPoints[8], cornerPoints[9]);
                    matrix.mapPoints(cornerPoints, sourcePoints);
                    // Show rotation angle label
                    if (activity != null) {
                        activity.showRotationAngle(rotationDegrees);
                    }
                } else if (touchMode == TOUCH_MODE_DRAG) {
                    float dx = x - lastX;
                    float dy = y - lastY;
                    // The center in cornerPoints[8..9] moves with the picture because it is
                    // remapped from sourcePoints.
                    matrix.postTranslate(dx, dy);
                    matrix.mapPoints(cornerPoints, sourcePoints);
                }

                lastX = x;
                lastY = y;

                enable = true;

                break;
            default:
                // Other actions, such as cancel or extra pointers, are still consumed so the rest
                // of the gesture keeps arriving.
                enable = true;
                break;
        }
        invalidate();

        return enable;
    }

    public void setDIY(boolean diy) {
        this.diy = diy;
    }

    public void setDesignSyveLorActivity(DesignSyveLorActivity activity) {
        this.activity = activity;
    }

    public void setHandling(boolean handling) {
        this.handling = handling;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOnDesignPictureActionListener(DesignPictureActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public DesignPictureView(Context context) {
        super(context);
        init(context);
    }

    public interface DesignPictureActionListener {
        public void onPictureTouchUp(DesignPictureView dpv);
    }
}
