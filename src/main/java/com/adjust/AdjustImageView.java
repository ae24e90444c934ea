/*
 * Draws one bitmap, scaled from its full size into a rectangle the caller supplies, optionally
 * through a color-matrix filter. setImage stores the bitmap and the target rectangle and clears
 * the filter; setColorMatrixColorFilter swaps the filter. Both invalidate the view so that draw
 * repaints with the shared smoothed paint.
 */
package com.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AdjustImageView extends View {

    public Bitmap bitmap;
    private RectF dstRect; //要画到的地方
    private Rect srcRect;//原图的尺寸
    private Paint paint;

    private ColorMatrixColorFilter colorFilter;

    public AdjustImageView(Context context) {
        super(context);

        init(context);
    }

    /**
     * Shared by all three constructors; the dither and filter flags smooth the bitmap when draw
     * scales it from srcRect to dstRect.
     */
    private void init(Context context) {


        srcRect = new Rect();
        dstRect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * dst is kept by reference, so later changes to that RectF move the image on the next draw. A
     * null resource throws at getWidth after bitmap is already set to null; the exception is
     * swallowed, and draw then paints nothing.
     */
    public void setImage(Bitmap resource,RectF dst){
        try {
            bitmap = resource;
            srcRect.set(0,0,bitmap.getWidth(),bitmap.getHeight());
            dstRect = dst;
            this.colorFilter = null;
            invalidate();
        }catch (Exception ignore){

        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (bitmap == null){
            return;
        }
        canvas.save();
        // Both branches draw the same way and differ only in the paint's filter, which is reset to
        // null so a filter from an earlier image does not stay on the paint.
        if (this.colorFilter != null) {
            paint.setColorFilter(this.colorFilter);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        } else {
            paint.setColorFilter(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        }
        canvas.restore();
    }

    public void setColorMatrixColorFilter(ColorMatrixColorFilter filter){
        colorFilter = filter;
        invalidate();
    }

    public AdjustImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }
}
