/*
 * Draws one bitmap, scaled to a set height, inside this view through a single Matrix that callers
 * can shift and zoom. Call setViewHeight first, then loadBitmap, then refresh. The first onDraw
 * with layoutDone false centres the copy and applies the start zoom. translate, setScale,
 * setMatrix and nudge set the flag so later draws keep the caller's changes, and invalidateLayout
 * clears it again. Errors in refresh, recycleBitmap and onDraw are caught and dropped without a
 * report.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.common.code.util.ScreenUtil;

public class MirrorBottomRightView extends AppCompatImageView {
    private Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * False means the next onDraw still has to centre the image and apply the start zoom; every
     * user transform sets it to true so that step never runs over a moved image.
     */
    private boolean layoutDone = false;
    private Paint paint;

    private float viewHeight;
    private float scaledWidth;

    private float       initialScale  = 1;

    public MirrorBottomRightView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        matrix = new Matrix();
    }

    /**
     * The copy is viewHeight tall and its width keeps the source's proportions, so 2000x1000 at
     * height 600 becomes 1200 wide and 1000x2000 becomes 300. With viewHeight still 0 the width is
     * 0 and createScaledBitmap throws.
     */
    public void loadBitmap(Bitmap getBitmap) {
        float orginWdith = 1.0f * getBitmap.getWidth();
        float orginHeight = 1.0f * getBitmap.getHeight();
        if (orginWdith > orginHeight) {
            float i = orginWdith / orginHeight;
            scaledWidth = viewHeight * i;
        } else {
            float i = orginHeight / orginWdith;
            scaledWidth = viewHeight / i;
        }
        initialScale = 1;
        // A 1080 screen width and a 300 wide copy give 540 / 300 + 0.05 = 1.85; a copy at least
        // half the screen wide keeps a scale of 1.
        if (scaledWidth < ScreenUtil.getScreenWidth() / 2) {
            initialScale = (ScreenUtil.getScreenWidth() / 2) / scaledWidth;
            initialScale = initialScale + 0.05f;
        }
        bitmap = Bitmap.createScaledBitmap(getBitmap, (int) scaledWidth, (int) viewHeight, true);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    public void refresh() {
        try {
            if (!layoutDone) {
                matrix.reset();
                invalidateLayout();
            }
            // With no bitmap loaded these calls throw, the catch below drops it, and no redraw is
            // requested.
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            invalidate();
        } catch (Exception exception){

        } catch (OutOfMemoryError error){

        }
    }

    public void invalidateLayout() {
        layoutDone = false;
    }

    public void recycleBitmap(){
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception exception){

        }
    }

    public void nudge() {
        layoutDone = true;
        //Make a small change to force onDraw to be called
        matrix.postTranslate(1, 1);
        invalidate();
        //Put it back the way it was
        matrix.postTranslate(-1, -1);
        invalidate();
    }

    public void translate(float x, float y) {
        layoutDone = true;
        matrix.postTranslate(x, y);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            //set center
            if (layoutDone == false) {
                // Halves use integer division: a 1080x600 canvas and a 300x600 bitmap shift by
                // (390, 0), then the zoom pivots on the view centre so the image stays centred.
                matrix.postTranslate(((canvasWidth / 2) - (bitmapWidth / 2)), ((canvasHeight / 2) - (bitmapHeight / 2)));
                matrix.postScale(initialScale, initialScale, getWidth() / 2, getHeight() / 2);
                layoutDone = true;
            }
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        } catch (Exception exception){

        }

    }

    public void setMatrix(Matrix matrix){
        layoutDone = true;
        this.matrix =matrix;
        invalidate();
    }

    public void setScale(float scale) {
        layoutDone = true;
        matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
        invalidate();
    }

    public void setViewHeight(int viewHeight){
        this.viewHeight = viewHeight;
    }
}
