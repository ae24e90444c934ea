/*
 * Draws a round color swatch: a filled 15dp circle for a nonzero color, or, after setColor(0), a
 * white outlined 13dp circle crossed by a diagonal line.
 */
package com.example.fontlibs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.common.code.util.DensityUtil;

public class FontCircleView extends View {
    private Paint paint;
    private int color;
    private Path path;

    public FontCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Color 0 marks the empty swatch; setColor switches the paint to a white 1.5dp stroke for
        // this branch.
        if (color==0) {
            path.reset();
            // Clipping to a 13.5dp circle trims the corner-to-corner line to the circle, and save
            // and restore drop the clip afterwards.
            path.addCircle(getWidth() / 2, getHeight() / 2, DensityUtil.dp2px(13.5f), Path.Direction.CW);
            canvas.save();
            canvas.clipPath(path);
            canvas.drawLine(0,0,getWidth(),getHeight(),paint);
            canvas.drawCircle(getWidth()/2,getHeight()/2, DensityUtil.dp2px(13.0f),paint);
            canvas.restore();
        }else{
            canvas.drawCircle(getWidth()/2,getHeight()/2, DensityUtil.dp2px(15.0f),paint);
        }
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        // paint.setColor(color) has already run, so the white set here overrides the zero color on
        // the paint.
        if (color==0){
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DensityUtil.dp2px(1.5f));
            paint.setColor(Color.WHITE);
        }else{
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
        }
        invalidate();
    }
}
