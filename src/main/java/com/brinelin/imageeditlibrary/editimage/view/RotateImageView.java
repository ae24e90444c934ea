/*
 * Draws a bitmap inside a caller-supplied rectangle at a caller-set rotation, with mirror flips
 * and an optional border-and-grid overlay. setBitmapRectF fixes the target rectangle and caches
 * its size, setBitmap then resamples the image to that size, and draw rotates it about the canvas
 * centre while enlarging it as the angle grows. The public rotation field and the toSaveBitmap
 * flag are read on every draw, and setIsToSaveBitmap switches between drawing with the white
 * border and grid and drawing the transformed image alone. flipHorizontal, flipVertical,
 * getCompoundBitmap and recycleBitmap each work on the same bitmap field.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.common.code.util.DensityUtil;

public class RotateImageView extends AppCompatImageView {

    private Paint bitmapPaint;

    /**
     * Image painted by draw and replaced by each flip; null after recycleBitmap.
     */
    private Bitmap bitmap;

    /**
     * Shared by getCompoundBitmap, which resets it to identity before each use.
     */
    private Matrix matrix;

    private Paint borderPaint;

    private Paint gridPaint;

    /**
     * Target rectangle for the image and the guides, set only by setBitmapRectF; width and height
     * copy its size at that moment.
     */
    private RectF bounds;

    private float width;

    private float height;

    /**
     * Angle in degrees used by Canvas.rotate and also by the enlargement in draw; recycleBitmap
     * sets it back to 0.
     */
    public int rotation;

    /**
     * When true, draw paints only the rotated, enlarged image and leaves out the border and grid.
     */
    private boolean toSaveBitmap;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        matrix = new Matrix();

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DensityUtil.dp2px(2.0F));

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        // ARGB value with alpha 0x80, so the grid lines are half-transparent white.
        gridPaint.setColor(0x80ffffff);
        gridPaint.setStrokeWidth(DensityUtil.dp2px(1.0F));
    }

    public void setBitmap(Bitmap bmp){
        bitmap = bmp;
        // width and height stay 0 until setBitmapRectF runs, so that call must come first, because
        // Bitmap creation rejects non-positive sizes.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (toSaveBitmap){
            canvas.save();
            // Enlargement grows with the absolute angle, and 1.55 times faster when one side is
            // more than 1.7 times the other; e.g. rotation 9 gives 1 + 9/45 = 1.2 normally and 1 +
            // 13.95/45 ≈ 1.31 for such a long image, and -9 gives the same.
            if (height/width > 1.7 || width/height > 1.7){
                canvas.scale(1 + (Math.abs(rotation * 1.55f)) / 45,
                        1 + (Math.abs(rotation * 1.55f)) / 45,
                        (canvas.getWidth()) / 2,
                        (canvas.getHeight()) / 2);
            }else{
                canvas.scale(1 + (Math.abs(rotation)) / 45f,
                        1 + (Math.abs(rotation)) / 45f,
                        (canvas.getWidth()) / 2,
                        (canvas.getHeight()) / 2);
            }
            canvas.rotate(rotation, (canvas.getWidth()) / 2,
                    (canvas.getHeight()) / 2);
            // A null source rectangle stretches the whole bitmap into bounds.
            canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
            canvas.restore();
        }else{
            try{
                canvas.save();
                if (height/width > 1.7 || width/height > 1.7){
                    canvas.scale(1 + (Math.abs(rotation * 1.55f)) / 45,
                            1 + (Math.abs(rotation * 1.55f)) / 45,
                            (canvas.getWidth()) / 2,
                            (canvas.getHeight()) / 2);
                }else{
                    canvas.scale(1 + (Math.abs(rotation)) / 45f,
                            1 + (Math.abs(rotation)) / 45f,
                            (canvas.getWidth()) / 2,
                            (canvas.getHeight()) / 2);
                }
                canvas.rotate(rotation, (canvas.getWidth()) / 2,
                        (canvas.getHeight()) / 2);
                canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
                // Restoring before the border and grid keeps them unrotated and unscaled, fixed to
                // bounds while the image turns beneath them.
                canvas.restore();
                canvas.drawRect(bounds, borderPaint);
                // drawLines takes four floats per line; these four vertical lines sit at fifths of
                // the width, e.g. a 500-px-wide bounds starting at 0 gets x = 100, 200, 300, 400,
                // giving five columns.
                canvas.drawLines(new float[]{
                        bounds.left + bounds.width() / 5f, bounds.top, bounds.left + bounds.width() / 5f, bounds.bottom,
                        bounds.left + bounds.width() / 5f * 2, bounds.top, bounds.left + bounds.width() / 5f * 2, bounds.bottom,
                        bounds.left + bounds.width() / 5f * 3, bounds.top, bounds.left + bounds.width() / 5f * 3, bounds.bottom,
                        bounds.left + bounds.width() / 5f * 4, bounds.top, bounds.left + bounds.width() / 5f * 4, bounds.bottom
                }, gridPaint);
                // The same split along the height gives five rows.
                canvas.drawLines(new float[]{
                        bounds.left, bounds.top + bounds.height() / 5f, bounds.right, bounds.top + bounds.height() / 5f,
                        bounds.left, bounds.top + bounds.height() / 5f * 2, bounds.right, bounds.top + bounds.height() / 5f * 2,
                        bounds.left, bounds.top + bounds.height() / 5f * 3, bounds.right, bounds.top + bounds.height() / 5f * 3,
                        bounds.left, bounds.top + bounds.height() / 5f * 4, bounds.right, bounds.top + bounds.height() / 5f * 4
                }, gridPaint);
            }catch (Exception e){

            }
        }
    }


    public void flipHorizontal(){
        Matrix matrix = new Matrix();
        // A scale of -1 on x mirrors left to right; createBitmap applies it to the whole image and
        // returns a new bitmap of the same size.
        matrix.postScale(-1,  1);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Also hands the flipped image to the ImageView drawing that super.draw performs.
        setImageBitmap(bitmap);
    }

    public void flipVertical(){
        Matrix matrix = new Matrix();
        matrix.postScale(1,  -1);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        setImageBitmap(bitmap);
    }

    public Bitmap getCompoundBitmap() {
        // Copy at the bitmap's current size with 4 bits per channel, drawn with an identity
        // matrix, so flips are included but the rotation and enlargement from draw are not.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(newBitmap);
        // Clear mask 0 and set mask anti-alias | filter turn these two flags on for every draw on
        // this canvas.
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        matrix.reset();
        matrix.postScale(1f, 1f);
        c.save();
        c.drawBitmap(bitmap, matrix, bitmapPaint);
        c.restore();
        return newBitmap;
    }

    public void recycleBitmap(){
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }catch (Exception e){

        }
        // Clearing the shown image and the angle lets the next image start unrotated.
        setImageBitmap(null);
        rotation = 0;
    }

    public void setBitmapRectF(RectF rectF) {
        bounds = rectF;
        width = bounds.width();
        height = bounds.height();
    }

    public void setIsToSaveBitmap(boolean b) {
        toSaveBitmap = b;
        // postInvalidate may be called off the UI thread and schedules a draw that reads the new
        // flag.
        postInvalidate();
    }
}
