/*
 * Draws progress as a thick reached line, then its percentage text, then a thin unreached line to
 * the right edge. setProgress and setMax only store a value and invalidate; onDraw works out every
 * position again from the current size, padding and text width.
 */
package com.base.common.UI.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat progress bar (0-100) with the percentage drawn at the end of the reached part.
 */
public class NumberProgressBar extends View {

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private int max = 100;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and turned into pixels: at a density of 2 the reached stroke is 6
        // px and the text is 24 px.
        float density = getResources().getDisplayMetrics().density;
        reachedPaint.setColor(Color.rgb(0xff, 0x40, 0x81));
        reachedPaint.setStrokeWidth(3 * density);
        unreachedPaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
        unreachedPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.rgb(0xff, 0x40, 0x81));
        textPaint.setTextSize(12 * density);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps against the max in force at the call: with max 100, 150 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for twice the text size as height; resolveSize lets an exact or smaller parent spec
        // win.
        int height = (int) (textPaint.getTextSize() * 2);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        // The track length left once the label's width is reserved, so the label ends at the right
        // padding at 100%.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float y = getHeight() / 2f;
        // With a 300 px track, progress 25 and max 100, the reached part ends 75 px after the left
        // padding.
        float reachedEnd = getPaddingLeft() + width * progress / max;
        canvas.drawLine(getPaddingLeft(), y, reachedEnd, y, reachedPaint);
        // Subtracting half of descent plus ascent centres the text vertically on the line.
        canvas.drawText(text, reachedEnd, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.drawLine(reachedEnd + textWidth, y, getWidth() - getPaddingRight(), y, unreachedPaint);
    }
}
