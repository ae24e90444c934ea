/*
 * A draggable color picker: the user drags a ring over the view, and the pixel of a supplied
 * bitmap under the ring's center becomes the current color. That color is shown in the middle ring
 * and returned by getColor. Touch handling moves centerX/centerY by finger deltas, samples
 * absorbBitmap there and redraws. setAbsorbBitmap must be called before the first touch event
 * reaches the view.
 */
package com.bramerel.clipboard;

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

public class ClipboardColorView extends View {

    private float lastX;
    private float lastY;
    private int color;

    private Bitmap absorbBitmap;
    private float centerX;
    private float centerY;
    private Paint paint;

    public ClipboardColorView(Context context) {
        super(context);
        initialize();
    }

    public ClipboardColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ClipboardColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        color = Color.WHITE;
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        }
        // The ring starts at the horizontal middle of the screen and halfway down the screen
        // height minus 160 dp; e.g. a 1080-pixel-wide screen gives centerX 540.
        centerX = ScreenUtil.getScreenWidth() / 2.0F;
        centerY = (ScreenUtil.getScreenHeight() - DensityUtil.dp2px(160.0F)) / 2.0F;
    }

    public int getColor() {
        return color;
    }

    /**
     * Draws three concentric stroked rings around the center: a white outer edge at 40 dp, the
     * sampled color at 36 dp with an 8 dp stroke, and a small white ring at 6 dp marking the exact
     * sample point. The shared paint is reset before each circle because every step changes its
     * color or stroke width.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dp2px(4.0F));
        canvas.drawCircle(centerX, centerY, DensityUtil.dp2px(40.0F), paint);
        paint.setColor(color);
        paint.setStrokeWidth(DensityUtil.dp2px(8.0F));
        canvas.drawCircle(centerX, centerY, DensityUtil.dp2px(36.0F), paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DensityUtil.dp2px(4.0F));
        canvas.drawCircle(centerX, centerY, DensityUtil.dp2px(6.0F), paint);
    }

    /**
     * Returning true consumes ACTION_DOWN, so the view keeps receiving the MOVE events of the same
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The ring moves by the change since the previous event rather than jumping to the
                // finger, so it keeps its offset from the finger; e.g. lastX 200 and x 230 shift
                // centerX by 30.
                centerX += x - lastX;
                centerY += y - lastY;
                lastX = x;
                lastY = y;
                break;
        }
        // Sampling runs on every event, including DOWN and UP. The center is truncated to whole
        // pixels and used directly as bitmap coordinates, so the bitmap must share the view's
        // coordinate space. When the center lies outside the bitmap, the previous color is kept.
        int absorbX = (int) centerX;
        int absorbY = (int) centerY;
        if (absorbX >= 0 && absorbX < absorbBitmap.getWidth() && absorbY >= 0 && absorbY < absorbBitmap.getHeight()) {
            color = absorbBitmap.getPixel(absorbX, absorbY);
        }
        invalidate();
        return true;
    }

    public void setAbsorbBitmap(Bitmap absorbBitmap) {
        this.absorbBitmap = absorbBitmap;
    }
}
