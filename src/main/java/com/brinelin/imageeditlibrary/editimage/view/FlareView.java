/*
 * Draws a source image scaled into a bounds rectangle and overlays a lens-flare bitmap anchored at
 * the rectangle's top-left, clipped to it. setBounds has to run before setSource, because
 * setSource sizes the flare from the bounds and prepares three mirrored copies. A tap in one of
 * the four 100dp corner squares picks which copy onDraw shows, and setAlpha fades only the flare.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;

public class FlareView extends AppCompatImageView {

    private Bitmap sourceBitmap;
    private RectF bounds;
    private Paint paint;
    private Bitmap flareBitmap, flareFlippedX, flareFlippedY, flareFlippedXY;
    /**
     * 0 is the original, 1 mirrored left-right, 2 upside down, 3 both; set by corner taps.
     */
    private int flareIndex = 0;
    /**
     * Copies of the bounds edges taken in setBounds and used for clipping and flare placement.
     */
    private float boundsLeft, boundsTop, boundsRight, boundsBottom;
    /**
     * Down position; the lift position plays no part in choosing a corner.
     */
    private float touchX, touchY;

    public FlareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Scales the flare to a square with the bounds' longer side so it covers both dimensions, then
     * passes it to BitmapUtil.cropBitmap with origin 0,0 and the bounds size. Example: bounds of
     * 1080x1500 give a 1500x1500 flare cropped to 1080x1500. Each mirror uses a -1 scale on the
     * flipped axis. Any error, including unset bounds, leaves the fields as far as they got.
     */
    public void setSource(Bitmap bitmap, Bitmap flare) {
        try {
            sourceBitmap = Bitmap.createBitmap(bitmap);
            if (bounds.width() > bounds.height()) {
                flareBitmap = Bitmap.createScaledBitmap(flare,
                        Math.round(bounds.width()), Math.round(bounds.width()), true);
            } else {
                flareBitmap = Bitmap.createScaledBitmap(flare,
                        Math.round(bounds.height()), Math.round(bounds.height()), true);
            }
            flareBitmap = BitmapUtil.cropBitmap(flareBitmap, 0, 0,
                    Math.round(bounds.width()), Math.round(bounds.height()));

            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1);
            flareFlippedX = Bitmap.createBitmap(flareBitmap, 0, 0,
                    flareBitmap.getWidth(), flareBitmap.getHeight(), matrix, true);
            matrix = new Matrix();
            matrix.postScale(1, -1);
            flareFlippedY = Bitmap.createBitmap(flareBitmap, 0, 0,
                    flareBitmap.getWidth(), flareBitmap.getHeight(), matrix, true);
            matrix = new Matrix();
            matrix.postScale(-1, -1);
            flareFlippedXY = Bitmap.createBitmap(flareBitmap, 0, 0,
                    flareBitmap.getWidth(), flareBitmap.getHeight(), matrix, true);
        } catch (Exception| OutOfMemoryError ignored){
        }
    }

    /**
     * Null falls back to full screen width by screen height minus 215dp. A non-null rect is kept
     * by reference while its edges are copied, so later changes to it move the source image but
     * not the clip or the flare position.
     */
    public void setBounds(RectF rect) {
        if (rect == null) {
            bounds = new RectF(0, 0, ScreenUtil.getScreenWidth(),
                    ScreenUtil.getScreenHeight() - DensityUtil.dp2px(215));
        } else {
            bounds = rect;
        }
        boundsLeft = bounds.left;
        boundsTop = bounds.top;
        boundsRight = bounds.right;
        boundsBottom = bounds.bottom;
    }

    /**
     * Releases only the four flare bitmaps and nulls them; sourceBitmap stays.
     */
    public void recycleBitmaps() {
        try {
            if (flareBitmap != null && !flareBitmap.isRecycled()) {
                flareBitmap.recycle();
                flareBitmap = null;
            }
            if (flareFlippedX != null && !flareFlippedX.isRecycled()) {
                flareFlippedX.recycle();
                flareFlippedX = null;
            }
            if (flareFlippedY != null && !flareFlippedY.isRecycled()) {
                flareFlippedY.recycle();
                flareFlippedY = null;
            }
            if (flareFlippedXY != null && !flareFlippedXY.isRecycled()) {
                flareFlippedXY.recycle();
                flareFlippedXY = null;
            }
        }catch (Exception ignored){

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super is not called, so only the source and flare appear. The clip uses truncated edges,
        // and the flare is drawn at its own size without scaling. Any exception ends the frame
        // silently.
        try {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
            canvas.save();
            canvas.clipRect((int) boundsLeft, (int) boundsTop, (int) boundsRight, (int) boundsBottom);
            canvas.drawBitmap(sourceBitmap, null, bounds, null);
            if (flareIndex == 0) {
                canvas.drawBitmap(flareBitmap, (int) boundsLeft, (int) boundsTop, paint);
            } else if (flareIndex == 1) {
                canvas.drawBitmap(flareFlippedX, (int) boundsLeft, (int) boundsTop, paint);
            } else if (flareIndex == 2) {
                canvas.drawBitmap(flareFlippedY, (int) boundsLeft, (int) boundsTop, paint);
            } else if (flareIndex == 3) {
                canvas.drawBitmap(flareFlippedXY, (int) boundsLeft, (int) boundsTop, paint);
            }
            canvas.restore();
        }catch (Exception ignored){

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed. On lift the down point is tested against each corner square in
        // turn; a tap elsewhere keeps the current flare but still redraws.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                RectF rectLeftTop = new RectF(0, 0, DensityUtil.dp2px(100), DensityUtil.dp2px(100));
                RectF rectRightTop = new RectF(this.getWidth() - DensityUtil.dp2px(100),
                        0, this.getWidth(), DensityUtil.dp2px(100));
                RectF rectLeftBottom = new RectF(0, this.getHeight() - DensityUtil.dp2px(100),
                        DensityUtil.dp2px(100), this.getHeight());
                RectF rectRightBottom = new RectF(this.getWidth() - DensityUtil.dp2px(100),
                        this.getHeight() - DensityUtil.dp2px(100), this.getWidth(), this.getHeight());
                if (rectLeftTop.contains(touchX, touchY)) {
                    flareIndex = 0;
                } else if (rectRightTop.contains(touchX, touchY)) {
                    flareIndex = 1;
                } else if (rectLeftBottom.contains(touchX, touchY)) {
                    flareIndex = 2;
                } else if (rectRightBottom.contains(touchX, touchY)) {
                    flareIndex = 3;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        // Changes only the flare paint's alpha (0 to 255); the source is drawn without a paint, so
        // it keeps full opacity.
        paint.setAlpha(alpha);
        invalidate();
    }
}
