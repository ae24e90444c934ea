/*
 * Draws the image normally once a drawable is set. Until then it fills its whole bounds with a
 * rounded rectangle in the color from setColor, using the corner radius from setRadius.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 带圆角的ImageView, 主要用于在图片未加载完成前,显示底色而用.
 */
public class XCRoundRectImageView extends AppCompatImageView {

    /**
     * Placeholder fill; it stays 0, fully transparent, until setColor.
     */
    private int color;
    private DrawFilter drawFilter;
    private RectF bounds;
    /**
     * Shared for the placeholder; onDraw resets and reconfigures it on every draw.
     */
    private Paint paint = new Paint();
    private float radius;

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Adds bitmap filtering to the canvas when the placeholder is drawn.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
        } else {
            bounds.set(0,0, getWidth(), getHeight());
            // reset clears the constructor's flags, so antialiasing is set again below.
            paint.reset();

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);

            canvas.setDrawFilter(drawFilter);
            canvas.drawRoundRect(bounds, radius, radius, paint);
        }
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setRadius(float radius) {
        // Stored without invalidate, so the new radius shows on the next redraw.
        this.radius = radius;
    }
}
