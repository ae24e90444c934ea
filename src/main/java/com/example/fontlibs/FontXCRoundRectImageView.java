/*
 * An image view that draws its drawable normally when one is set, and otherwise fills its whole
 * bounds with a rounded rectangle in the chosen color and radius.
 */
package com.example.fontlibs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FontXCRoundRectImageView extends AppCompatImageView {
    private Paint paint;
    private int color;
    private float radius;

    public FontXCRoundRectImageView(Context context) {
        this(context, null);
    }

    public FontXCRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontXCRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When a drawable is present, color and radius are ignored.
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        RectF rectF = new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
        // reset clears the flags set in the constructor, so anti-aliasing is turned back on below.
        this.paint.reset();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.color);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 2));
        canvas.drawRoundRect(rectF, this.radius, this.radius, this.paint);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setRadius(float radius) {
        // Only stores the radius; it takes effect at the next draw, such as the one setColor
        // triggers.
        this.radius = radius;
    }
}
