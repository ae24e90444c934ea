package com.telvivo.photolib.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.telvivo.photolib.puzzle.model.PieceArea;

/**
 * One photo of a puzzle grid: its bitmap, the matrix that places it in its cell, and either the
 * photo's file path or, in colour mode, the solid colour that fills the cell instead.
 */
public class PuzzlePiece {

    /**
     * The position of this piece in its PuzzleView (the cell it fills).
     */
    public int index;
    /**
     * Set when the cell has moved or resized, so the matrix must be rebuilt.
     */
    public boolean areaChanged;

    private Drawable drawable;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private PieceArea area;
    private final Rect viewBounds = new Rect();
    private boolean colorMode;
    private String fillColor = "#ffffff";
    private String path;
    private String originalPath;

    public PuzzlePiece(Bitmap bitmap, int index) {
        this.drawable = new BitmapDrawable(null, bitmap);
        this.index = index;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setBitmap(Bitmap bitmap) {
        this.drawable = new BitmapDrawable(null, bitmap);
    }

    public Bitmap getBitmap() {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    public int getWidth() {
        Bitmap bitmap = getBitmap();
        return bitmap != null ? bitmap.getWidth() : drawable.getIntrinsicWidth();
    }

    public int getHeight() {
        Bitmap bitmap = getBitmap();
        return bitmap != null ? bitmap.getHeight() : drawable.getIntrinsicHeight();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public PieceArea getArea() {
        return area;
    }

    public void setArea(PieceArea area) {
        this.area = area;
    }

    public void setViewBounds(Rect bounds) {
        viewBounds.set(bounds);
    }

    /**
     * Draws the piece inside the clip path: the fill colour in colour mode, else the bitmap
     * through its matrix.
     */
    public void draw(Canvas canvas, Path clip, int alpha) {
        canvas.save();
        canvas.clipPath(clip);
        if (colorMode) {
            paint.setColor(Color.parseColor(fillColor));
            paint.setAlpha(alpha);
            canvas.drawPath(clip, paint);
        } else {
            Bitmap bitmap = getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                paint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        }
        canvas.restore();
    }

    /**
     * Moves the picture inside its cell.
     */
    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public boolean contains(float x, float y) {
        return area != null && area.rect.contains(x, y);
    }

    /**
     * The bitmap's corners on the view through the matrix: 0 top left, 1 top right, 2 bottom
     * left, 3 bottom right.
     */
    private float[] getCorners() {
        float[] pts = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    public float getCorner0X() {
        return getCorners()[0];
    }

    public float getCorner0Y() {
        return getCorners()[1];
    }

    public float getCorner1X() {
        return getCorners()[2];
    }

    public float getCorner1Y() {
        return getCorners()[3];
    }

    public float getCorner2X() {
        return getCorners()[4];
    }

    public float getCorner2Y() {
        return getCorners()[5];
    }

    public float getCorner3X() {
        return getCorners()[6];
    }

    public float getCorner3Y() {
        return getCorners()[7];
    }

    public boolean isColor() {
        return colorMode;
    }

    public void setColorMode(boolean colorMode) {
        this.colorMode = colorMode;
    }

    /**
     * The fill colour of colour mode, as "#rrggbb" or "#aarrggbb".
     */
    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public String getStringColor() {
        return fillColor;
    }

    public String getBitmapPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
