/*
 * Fills its whole area with one colour taken from a string. setPaintColor stores the string and
 * asks for a redraw. The layout, measure and draw passes log to Logcat.
 */
package com.bramerel.collage.photo.grid.frames.design;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

public class Design_FrameShapeView extends AppCompatImageView {
    private Paint shapePaint;
    private String paintColor;

    public Design_FrameShapeView(Context context) {
        super(context);
        this.initPaint();
    }

    public void initPaint() {
        Log.d("Design_FrameShapeView", "init: 形状有初始化");
        this.shapePaint = new Paint();
        this.shapePaint.setAntiAlias(true);
        this.shapePaint.setDither(true);
        // Opaque yellow (0xFFFFFF00).
        this.shapePaint.setColor(-256);
        this.shapePaint.setStrokeWidth((float)15);
    }

    public String getPaintColor() {
        return this.paintColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colour string must be set before the first draw, because Color.parseColor rejects a
        // null or unreadable value.
        canvas.drawColor(Color.parseColor(this.paintColor));
        Log.d("Design_FrameShapeView", "onDraw onColorSelected: 形状有发生绘制");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d("Design_FrameShapeView", "onLayout: 形状有自己的位置 " + left+",,,,"+top);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both logged values are the measured width.
        Log.d("Design_FrameShapeView", "onMeasure: 形状有测量自己 " + this.getMeasuredWidth()+",,,,"+this.getMeasuredWidth());

    }

    /**
     * Only stores the string. It is parsed on the next draw, so a bad value fails there and not
     * here.
     */
    public void setPaintColor(String color) {
        this.paintColor = color;
        Log.d("Design_FrameShapeView", "setPaintColor onColorSelected 接收的新颜色: " + color);
        this.invalidate();
    }

    public Design_FrameShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
    }
}
