/*
 * Draws an image file warped so its four corners land on four given points. setPicturePath decodes
 * the bitmap and records its corners, and setCornerPoints supplies the targets; both must be set
 * before layout. onLayout builds the mapping that onDraw applies, and the view never takes
 * touches.
 */
package com.bramerel.syvelor.storylibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;
import android.view.View;

public class PictureView extends View {

    private String picturePath;
    private Bitmap bitmap;
    /**
     * Perspective map from the bitmap's corners to cornerPoints, rebuilt on each layout.
     */
    private Matrix matrix;
    /**
     * Eight values: four x,y pairs in the same order as srcPoints, which is top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] cornerPoints;
    private float[] srcPoints;
    private DrawFilter drawFilter;

    public PictureView(Context context) {
        super(context);
        initMatrix();
    }

    private void initMatrix() {
        matrix = new Matrix();
        srcPoints = new float[8];
        // Turns on anti-aliasing and bitmap filtering for the warped drawing.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public float[] getCornerPoints() {
        return cornerPoints;
    }

    public String getPicturePath() {
        return picturePath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            canvas.setDrawFilter(drawFilter);
            canvas.drawBitmap(bitmap, matrix, null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Map the bitmap's corners onto the given corner points
        matrix.reset();
        // With four point pairs, setPolyToPoly gives a full perspective mapping; cornerPoints must
        // hold at least eight values.
        matrix.setPolyToPoly(srcPoints, 0, cornerPoints, 0, 4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never consumes touches, so they reach the views beneath.
        return false;
    }

    public void setCornerPoints(float[] cornerPoints) {
        this.cornerPoints = cornerPoints;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
        // If decoding fails, bitmap is null and srcPoints keep their earlier values.
        bitmap = BitmapFactory.decodeFile(picturePath);

        if (bitmap != null) {
            srcPoints[0] = 0;
            srcPoints[1] = 0;
            srcPoints[2] = bitmap.getWidth();
            srcPoints[3] = 0;
            srcPoints[4] = bitmap.getWidth();
            srcPoints[5] = bitmap.getHeight();
            srcPoints[6] = 0;
            srcPoints[7] = bitmap.getHeight();
        }
    }
}
