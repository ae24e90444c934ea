/*
 * Draws a bitmap stretched over the whole view, through an optional colour-matrix filter that
 * setColorMatrixColorFilter swaps in before redrawing. Callers set the public bitmap field
 * directly, and while it is null or recycled no picture is drawn.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorMatrixImageView extends View {
    /**
     * Assigned directly by callers; assigning it does not trigger a redraw.
     */
    public Bitmap bitmap;
    private Paint paint;
    private Rect srcRect;
    private RectF destRect;
    private ColorMatrixColorFilter colorFilter;

    public ColorMatrixImageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        srcRect = new Rect();
        destRect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (bitmap == null) {
            return;
        }

        // Maps the whole source onto the whole view without keeping the aspect ratio: a 200x100
        // bitmap in a 400x400 view stretches 2x across and 4x down.
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        destRect.set(0, 0, getWidth(), getHeight());
        canvas.save();
        if (colorFilter != null) {
            paint.setColorFilter(colorFilter);
            if (bitmap != null && !bitmap.isRecycled())
                canvas.drawBitmap(bitmap, srcRect, destRect, paint);
        } else {
            // The paint is reused between draws, so any earlier filter must be cleared here.
            paint.setColorFilter(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, srcRect, destRect, paint);
            }
        }
        canvas.restore();

    }

    /**
     * Passing null switches back to drawing with no filter.
     */
    public void setColorMatrixColorFilter(ColorMatrixColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidate();
    }

    public ColorMatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorMatrixImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
