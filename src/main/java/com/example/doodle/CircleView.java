/*
 * Draws an optional background bitmap and a white dot under a pan-and-zoom transform, with the dot
 * kept at a fixed point of the view. setGeometry supplies the transform and the view size,
 * setRadius and setRadiusScale size the dot, and showCircle asks for it to be drawn. Each onDraw
 * that draws the dot clears the visible flag, so the dot appears only on the frame after a
 * showCircle call.
 */
package com.example.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    /**
     * Starts true, so the first draw shows the dot even before showCircle is called.
     */
    private Boolean visible = Boolean.TRUE;
    private int radius = 6;
    private float offsetX;
    private float offsetY;
    private int height;
    private int width;
    private Paint paint;
    private float scale = 1;
    /**
     * 0 means no scaling factor is set, and onDraw then uses the plain radius.
     */
    private float radiusScale;
    private int defaultRadius = 6;
    private int alpha = 0xFF;
    private Bitmap bitmap;

    public CircleView(Context context) {
        super(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRadiusScale(float radiusScale) {
        this.radiusScale = radiusScale;
    }

    public void setGeometry(float offsetX, float offsetY, float scale, int width, int height) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.width = width;
        this.height = height;
    }

    /**
     * paint only exists after the first draw that shows the dot, and onDraw builds a new Paint
     * from alpha each time, so the stored field is what carries the value.
     */
    public void setCircleAlpha(int alpha) {
        this.alpha = alpha;
        if (paint != null)
            paint.setAlpha(alpha);
    }

    public void showCircle() {
        visible=true;
        invalidate();
    }

    /**
     * Shrinks the dot to zero but leaves the visible flag alone; restoreRadius later brings back
     * the last value given to setRadius.
     */
    public void hideCircle() {
        radius=0;
        invalidate();
    }

    /**
     * Does not call invalidate, so the restored size only shows on the next draw that happens for
     * another reason.
     */
    public void restoreRadius() {
        radius=defaultRadius;
    }

    public void setBitmap(Bitmap bitmap) {
        if (null != bitmap) {
            // Keeps a mutable copy in the same config, so changes to the caller's bitmap after
            // this call don't reach this view.
            this.bitmap = bitmap.copy(bitmap.getConfig(), true);
        }
    }

    /**
     * Also becomes the value restoreRadius goes back to.
     */
    public void setRadius(int radius) {
        this.defaultRadius = radius;
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything after this is drawn in content space, where a point p lands on screen at
        // offset + scale * p.
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        super.onDraw(canvas);

        if (null != bitmap) {
            Paint paint_bs = new Paint();
            paint_bs.setAlpha(0);
            canvas.drawBitmap(bitmap, 0, 0, paint_bs);
        }
        super.onDraw(canvas);

        if (visible) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(5);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(alpha);
            if (radiusScale == 0) {
                // Subtracting the offset and dividing by scale undoes the transform, so the dot
                // lands at screen (width/2, height/2 - width/6). With width 300, height 600, no
                // offset and scale 2: x = 150/2 = 75 and y = (300 - 50)/2 = 125, which map back to
                // 150 and 250. The radius is not divided, so it grows with the zoom.
                canvas.drawCircle((width / 2 - offsetX) / scale, (height / 2 - width / 2 / 3 - offsetY) / scale, radius, paint);
            } else {
                canvas.drawCircle((width / 2 - offsetX) / scale, (height / 2 - width / 2 / 3 - offsetY) / scale, radius * radiusScale, paint);
            }
            // Needs showCircle again before the dot is drawn on a later frame.
            visible=false;
        }
    }
}
