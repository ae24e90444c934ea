/*
 * Draws a filled accent-coloured circle with a centred text label. onLayout sizes the text to half
 * the view's width, onDraw derives the circle and the text position from that width, and setCount
 * swaps the label and requests a redraw.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.telvivo.photolib.ColorIds;

public class StatisticChosenView extends View
{
    private Paint circlePaint;
    private Paint textPaint;
    private Rect textBounds;
    /**
     * Starts empty so onDraw can measure it before setCount is first called.
     */
    private String count;
    
    public StatisticChosenView(final Context context) {
        super(context);
        this.count = "";
        this.initPaints(context);
    }
    
    public StatisticChosenView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.count = "";
        this.initPaints(context);
    }
    
    public StatisticChosenView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.count = "";
        this.initPaints(context);
    }
    
    private void initPaints(final Context context) {
        (this.circlePaint = new Paint(5)).setColor(context.getResources().getColor(ColorIds.accent));
        this.circlePaint.setStyle(Paint.Style.FILL);
        (this.textPaint = new TextPaint(5)).setColor(-1);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textBounds = new Rect();
    }
    
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final float width = this.getWidth();
        // The circle's diameter is the view's width and its centre is (radius, radius); a view
        // taller than it is wide leaves space below, and a shorter one crops the circle.
        final float radius = width / 2.0f;
        canvas.drawCircle(radius, radius, radius, this.circlePaint);
        this.textPaint.getTextBounds(this.count, 0, this.count.length(), this.textBounds);
        // The baseline is pushed down by half the measured text height to centre the label
        // vertically. For example, width 48 gives radius 24 and text size 24, and a label about 17
        // tall gets its baseline near 32.5.
        canvas.drawText(this.count, radius, radius + this.textBounds.height() / 2.0f, this.textPaint);
    }
    
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Text size is half the width; for example, 48 px wide gives 24 px text, and integer
        // division drops the half pixel for odd widths.
        this.textPaint.setTextSize(this.getWidth() / 2);
    }
    
    /**
     * Only the label changes here; the text size keeps its last value from onLayout.
     */
    public void setCount(final String count) {
        this.count = count;
        this.invalidate();
    }
}
