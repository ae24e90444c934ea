/*
 * Shows a bitmap, made viewHeight tall, through one Matrix that starts centred with a start zoom
 * and is then changed by callers. setViewHeight must come before loadBitmap, and refresh asks for
 * the redraw. The layoutDone flag is shared by all the members. While it is false, the next onDraw
 * adds the centring shift and zoom to the matrix; each transform call sets it true so the user's
 * position survives. Any exception in refresh, recycleBitmap or onDraw is swallowed.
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

public class MirrorLeftView extends AppCompatImageView {
    private Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Cleared only by invalidateLayout; while false, onDraw adds the centring step once and then
     * sets the flag.
     */
    private boolean layoutDone = false;
    private Paint paint;

    private float viewHeight;
    private float scaledWidth;

    private float       initialScale  = 1;

    public MirrorLeftView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        matrix = new Matrix();
    }

    /**
     * Landscape sources get width viewHeight times the aspect ratio, and others get viewHeight
     * divided by height over width. At viewHeight 600, a 1500x1000 source gives a 900 wide copy.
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
        // The start zoom makes a narrow copy cover half the screen, plus 0.05. A 1080 screen and a
        // 250 copy give 2.21. Wider copies start at 1.
        initialScale = 1;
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
            // The matrix is cleared only before the first layout, so a pending centring starts
            // from identity, and a matrix the user has moved is kept.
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

    /**
     * postTranslate applies the shift after every earlier transform, so x and y are in view pixels
     * whatever the current zoom.
     */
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
                // With a 1080x700 canvas and a 250x700 bitmap the shift is (415, 0); the start
                // zoom then scales about the view centre.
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

    /**
     * Keeps the caller's Matrix object itself, so later translate and setScale calls change that
     * object too; setting layoutDone skips the centring step.
     */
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
