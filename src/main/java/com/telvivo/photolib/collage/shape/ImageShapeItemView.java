/*
 * An image view that draws a foreground bitmap clipped to the opaque pixels of a source shape
 * bitmap, and lets the user move, scale and rotate that foreground by touch. onDraw composites the
 * two in an offscreen layer with SRC_IN, placing the foreground through drawMatrix, while
 * onTouchEvent rebuilds drawMatrix from a snapshot taken when a gesture starts. showBorder does
 * double duty: it draws a stroke around the view and decides whether the view consumes touches,
 * and setIsCanDrawBitmap is what sets it. Both bitmaps must be set before drawing, or onDraw logs
 * the failure and draws nothing for that frame.
 */
package com.telvivo.photolib.collage.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.telvivo.photolib.ColorIds;
import com.common.code.util.DensityUtil;
import com.bramerel.clipboard.ClipboardShapeItemLayout;

public class ImageShapeItemView extends AppCompatImageView {
    private Context context;
    private Bitmap sourceBitmap;
    private Bitmap foregroundBitmap;
    float downX;
    float downY;
    PointF downPoint;
    /**
     * Pinch centre, fixed when the second finger lands; scale and rotation pivot on it.
     */
    PointF midPoint;
    float startDistance;
    float startAngle;
    Matrix drawMatrix;
    Matrix tempMatrix;
    /**
     * drawMatrix is what onDraw uses; savedMatrix is its snapshot at the start of a gesture and
     * tempMatrix the candidate built from that snapshot on each move.
     */
    Matrix savedMatrix;
    int touchMode;
    int screenWidth;
    int screenHeight;
    boolean outOfBounds;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * False until the first touch; while false, onDraw resets drawMatrix to a centering
     * translation on every frame.
     */
    private boolean centered;
    private boolean showBorder;
    private Paint borderPaint;
    private Paint bitmapPaint;
    private RectF layerRect;

    private void computeMidPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
    }

    /**
     * Any exception while reading the two pointers yields 0 degrees.
     */
    private float angleOf(MotionEvent event) {
        try {
            double x = (double) (event.getX(0) - event.getX(1));
            double y = (double) (event.getY(0) - event.getY(1));
            return (float) Math.toDegrees(Math.atan2(y, x));
        } catch (Exception e) {
            return 0.0f;
        }
    }

    private float distanceOf(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }

    private boolean checkBounds() {
        return false;
    }

    public ImageShapeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.downX = 0.0f;
        this.downY = 0.0f;
        this.downPoint = new PointF();
        this.midPoint = new PointF();
        this.startDistance = 1.0f;
        this.startAngle = 0.0f;
        this.drawMatrix = new Matrix();
        this.tempMatrix = new Matrix();
        this.savedMatrix = new Matrix();
        this.touchMode = 0;
        this.outOfBounds = false;
        this.centered = false;
        this.showBorder = false;
        this.context = context;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setDither(true);
        this.bitmapPaint.setFilterBitmap(true);
        this.drawMatrix = new Matrix();
        this.layerRect = new RectF();
        // Border is a 2 dp stroke in the themed shape border color.
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(DensityUtil.dpToPx(2.0f));
        this.borderPaint.setColor(context.getResources().getColor(ColorIds.shapeBorderColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = -1;
        try {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // Once a touch has set centered, the user's matrix is kept as it is.
            if (!this.centered) {
                this.drawMatrix.reset();
                this.drawMatrix.postTranslate((float) ((width / 2) - (this.bitmapWidth / 2)), (float) ((height / 2) - (this.bitmapHeight / 2)));
            }
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            // The foreground is only drawn where the source bitmap is opaque
            this.layerRect.set(0.0f, 0.0f, (float) width, (float) height);
            // The offscreen layer makes SRC_IN combine with the shape alone rather than with
            // whatever lies beneath the view; restoreToCount then composites the result.
            saveCount = canvas.saveLayer(this.layerRect, null, 31);
            canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, this.bitmapPaint);
            this.bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(this.foregroundBitmap, this.drawMatrix, this.bitmapPaint);
            // The paint is shared with the shape draw, so the transfer mode is cleared for the
            // next frame.
            this.bitmapPaint.setXfermode(null);
            canvas.restoreToCount(saveCount);
            if (this.showBorder) {
                canvas.save();
                canvas.drawRect(new RectF(0.0f, 0.0f, (float) width, (float) height), this.borderPaint);
                canvas.restore();
            }
        } catch (Exception e) {
            Log.e("ImageShapeItemView", "onDraw failed", e);
            this.bitmapPaint.setXfermode(null);
            if (saveCount != -1) {
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * The shape the foreground is drawn into; onDraw draws it at the view's top left.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    public void setForgroundBitmap(Bitmap bitmap) {
        this.foregroundBitmap = bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch stops the automatic centering in onDraw.
        this.centered = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.touchMode = 1;
                this.downX = event.getX();
                this.downY = event.getY();
                // Moves are built from this snapshot, so each step replaces the previous one
                // instead of adding to it.
                this.savedMatrix.set(this.drawMatrix);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                this.touchMode = 0;
                // A tap of under 10 px while the border shows hides it and sets the layout class's
                // static consumeTouch flag.
                if (this.showBorder && Math.abs(event.getX() - this.downX) < 10.0f && Math.abs(event.getY() - this.downY) < 10.0f) {
                    this.showBorder = false;
                    invalidate();
                    ClipboardShapeItemLayout.consumeTouch = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == 2) {
                    this.tempMatrix.set(this.savedMatrix);
                    float angle = angleOf(event) - this.startAngle;
                    // Ratio of current to starting finger spread: fingers 100 px apart at start
                    // and 150 px now give scale 1.5 about midPoint.
                    float scale = distanceOf(event) / this.startDistance;
                    this.tempMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                    this.tempMatrix.postRotate(angle, this.midPoint.x, this.midPoint.y);
                    this.outOfBounds = checkBounds();
                    if (!this.outOfBounds) {
                        this.drawMatrix.set(this.tempMatrix);
                        invalidate();
                    }
                } else if (this.touchMode == 1) {
                    this.tempMatrix.set(this.savedMatrix);
                    this.tempMatrix.postTranslate(event.getX() - this.downX, event.getY() - this.downY);
                    this.outOfBounds = checkBounds();
                    if (!this.outOfBounds) {
                        this.drawMatrix.set(this.tempMatrix);
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.touchMode = 2;
                this.startDistance = distanceOf(event);
                this.startAngle = angleOf(event);
                // Snapshot and pivot are retaken when the second finger lands, so the pinch starts
                // from wherever the drag left the matrix.
                this.savedMatrix.set(this.drawMatrix);
                computeMidPoint(this.midPoint, event);
                break;
        }
        // Consumes touches only while the border is shown; returning false on a down hands the
        // rest of that gesture elsewhere.
        return this.showBorder;
    }

    /**
     * Sets showBorder, which both draws the border and makes onTouchEvent consume touches, then
     * redraws.
     */
    public void setIsCanDrawBitmap(boolean canDrawBitmap) {
        this.showBorder = canDrawBitmap;
        invalidate();
    }
}
