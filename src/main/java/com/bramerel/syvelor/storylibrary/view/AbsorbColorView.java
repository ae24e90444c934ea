/*
 * Acts as a color-picker loupe. It draws a ring marker at a center point. A touch down, move or up
 * moves that center to the finger, and every touch samples the pixel under it from the bitmap
 * given to setAbsorbBitmap. The sampled color paints the middle ring and is read back through
 * getColor. Touch coordinates are used directly as bitmap pixel coordinates, so the bitmap is
 * expected to line up with the view pixel for pixel.
 */
package com.bramerel.syvelor.storylibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;

public class AbsorbColorView extends View {
    private int color;
    private Paint paint;
    private Bitmap absorbBitmap;

    private float centerX;
    private float centerY;

    public AbsorbColorView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        color = Color.WHITE;
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        }

        centerX = ScreenUtil.getScreenWidth() / 2f;
        // The starting center is half the screen width and half of the screen height less 160dp; a
        // 1920px-tall screen at density 3 gives (1920 - 480) / 2 = 720.
        centerY = (ScreenUtil.getScreenHeight() - DensityUtil.dpToPx(80 * 2)) / 2f;
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dpToPx(4));
        canvas.drawCircle(centerX, centerY, DensityUtil.dpToPx(40), paint);

        paint.setColor(color);
        // An 8dp stroke at radius 36dp spans 32dp to 40dp. It covers the inner half of the white
        // ring drawn before it (38dp to 42dp) and leaves a 2dp white rim outside.
        paint.setStrokeWidth(DensityUtil.dpToPx(8));
        canvas.drawCircle(centerX, centerY, DensityUtil.dpToPx(36), paint);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DensityUtil.dpToPx(4));
        canvas.drawCircle(centerX, centerY, DensityUtil.dpToPx(6), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                centerX = x;
                centerY = y;
                break;
        }

        int intX = (int) x;
        int intY = (int) y;
        // absorbBitmap must be set before any touch arrives. A touch outside the bitmap keeps the
        // previous color, and other actions such as cancel still sample but leave the center where
        // it was.
        if (intX >= 0 && intX < absorbBitmap.getWidth() && intY >= 0 && intY < absorbBitmap.getHeight()) {
            color = absorbBitmap.getPixel(intX, intY);
        }

        invalidate();
        return true;
    }

    public void setAbsorbBitmap(Bitmap absorbBitmap) {
        this.absorbBitmap = absorbBitmap;
    }

    public AbsorbColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AbsorbColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
}
