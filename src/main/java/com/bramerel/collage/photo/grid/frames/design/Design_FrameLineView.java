/*
 * Draws a rectangular outline along the view's four edges with a settable colour and stroke width.
 * The colour is kept as a string and parsed by Color.parseColor, which throws
 * IllegalArgumentException on a string it cannot read.
 */
package com.bramerel.collage.photo.grid.frames.design;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class Design_FrameLineView extends AppCompatImageView {
    private Paint linePaint;
    private String paintColor;
    private int strokeWidth;

    public Design_FrameLineView(Context context, int strokeWidth, String paintColor) {
        super(context);
        this.initPaint(strokeWidth, paintColor);
    }

    public void initPaint(int width, String paintColor) {
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setDither(true);
        this.linePaint.setColor(Color.parseColor(paintColor));
        this.paintColor = paintColor;
        this.strokeWidth = width;
        this.linePaint.setStrokeWidth((float)width);
    }

    public String getPaintColor() {
        return this.paintColor;
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = this.getWidth();
        int h = this.getHeight();
        // The lines run along the exact edges, so half of each stroke falls outside the view and
        // is clipped. A stroke of 8 therefore shows about 4 px.
        canvas.drawLine((float)0, (float)0, (float)w, (float)0, this.linePaint);
        canvas.drawLine((float)0, (float)0, (float)0, (float)h, this.linePaint);
        canvas.drawLine((float)w, (float)0, (float)w, (float)h, this.linePaint);
        canvas.drawLine((float)0, (float)h, (float)w, (float)h, this.linePaint);
        canvas.save();
    }

    public void setPaintColor(String paintColor) {
        this.paintColor = paintColor;
        // The stored string is parsed on every call, so an unreadable colour throws here, after
        // paintColor has already been replaced.
        this.linePaint.setColor(Color.parseColor(this.paintColor));
        this.invalidate();
    }

    public void setStrokeWidth(int stroke) {
        this.strokeWidth = stroke;
        this.linePaint.setStrokeWidth((float)stroke);
        this.invalidate();
    }

    /**
     * The inflation constructor sets no colour or width. paintColor stays null and the paint keeps
     * its defaults until the setters run.
     */
    public Design_FrameLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setDither(true);
    }

}
