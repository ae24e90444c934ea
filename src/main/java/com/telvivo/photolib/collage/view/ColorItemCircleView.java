/*
 * Draws one round swatch of a color picker, and its look depends on the value passed to setColor.
 * For 0 it draws a white 1.5dp outlined ring with a diagonal line clipped inside it, for 11 a
 * bundled icon in a fixed 30dp square, and for any other value a filled circle of that color.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telvivo.photolib.ResourceIds;
import com.common.code.util.DensityUtil;

public class ColorItemCircleView extends View {
    private Paint paint;
    private int color;
    private Path path;
    private RectF bounds;
    private Bitmap bitmap;

    public ColorItemCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        // The icon is decoded once here and drawn only when the color is 11.
        bitmap = BitmapFactory.decodeResource(context.getResources(),
                ResourceIds.colorPickerIcon);
        // These bounds sit at the view's top-left corner and keep a fixed 30dp size, whatever the
        // view's real size.
        bounds = new RectF(0, 0, DensityUtil.dp2px(30), DensityUtil.dp2px(30));
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color field starts at 0, so this branch runs even before setColor, while the paint
        // still has the fill style set by initPaint.
        if (color == 0) {
            path.addCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
                    DensityUtil.dp2px(13.5f), Path.Direction.CW);
            canvas.save();
            // Clipping to a 13.5dp circle trims the corner-to-corner line to the part inside the
            // 13dp ring.
            canvas.clipPath(path);
            canvas.drawLine(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
                    DensityUtil.dp2px(13f), paint);
            canvas.restore();
        } else if (color == 11) {
            canvas.drawBitmap(bitmap, null, bounds, null);
        } else {
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
                    DensityUtil.dp2px(15f), paint);
        }

    }

    /**
     * For 0 the paint color is first set to 0 and then overwritten with white in stroke style. Any
     * other value switches back to fill with no stroke width, and invalidate redraws the swatch in
     * the new mode.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        if (color == 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DensityUtil.dp2px(1.5f));
            paint.setColor(Color.WHITE);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
        }
        invalidate();
    }

}
