/*
 * Paints a bitmap copy, sized to a chosen height, through one Matrix that starts centred and
 * zoomed and is afterwards shifted or scaled by callers. Call setViewHeight, then loadBitmap, then
 * refresh. The shared layoutDone flag tells onDraw whether to add the one-time centring and start
 * zoom. Every transform method sets the flag to true, and only invalidateLayout sets it back to
 * false. Failures during refresh, recycling or drawing are caught and dropped.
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

public class MirrorTopRightView extends AppCompatImageView {
    private Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * This flag is true once the image has been centred or moved; while it is true, onDraw leaves
     * the matrix alone.
     */
    private boolean layoutDone = false;
    private Paint paint;

    private float viewHeight;
    private float scaledWidth;

    private float       initialScale  = 1;

    public MirrorTopRightView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        matrix = new Matrix();
    }

    /**
     * The copy keeps the source aspect at viewHeight rows. At height 500, an 1800x1200 source
     * becomes 750 wide, and a square one becomes 500 wide.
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
        if (scaledWidth < ScreenUtil.getScreenWidth() / 2) {
            // At a 1080 screen width a 500 wide copy starts at 540 / 500 + 0.05 = 1.13; the extra
            // 0.05 makes the copy slightly wider than half the screen.
            initialScale = (ScreenUtil.getScreenWidth() / 2) / scaledWidth;
            initialScale = initialScale + 0.05f;
        }
        bitmap = Bitmap.createScaledBitmap(getBitmap, (int) scaledWidth, (int) viewHeight, true);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    public void refresh() {
        try {
            // The reset only happens before the first layout, so a user-moved matrix survives a
            // refresh.
            if (!layoutDone) {
                matrix.reset();
                invalidateLayout();
            }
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
                // A 1080x600 canvas and a 500x600 bitmap shift by (290, 0), then the zoom pivots
                // on the view centre.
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

    /**
     * Each call multiplies the current zoom about the view centre, so 2 and then 0.5 return to the
     * earlier size.
     */
    public void setScale(float scale) {
        layoutDone = true;
        matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
        invalidate();
    }

    public void setViewHeight(int viewHeight){
        this.viewHeight = viewHeight;
    }
}
