/*
 * Draws a picture inside a rounded-rectangle frame. The band between an outer rounded rect (the
 * bounds) and an inner one inset by borderSize is painted with fillColor, and the picture is
 * stretched into the inner one. setBounds must come before setBitmap, which copies the bounds
 * edges and works out the inset rect; setSize later recomputes the inset from those copies. onDraw
 * and getCompoundBitmap run the same clip-and-draw steps, the latter onto an offscreen bitmap that
 * is cropped to the bounds.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class BorderView extends View {

    private Context context;
    private float rectLeft;
    private float rectTop;
    private float rectRight;
    private float rectBottom;
    /**
     * Inner rect, borderSize in from each outer edge; bounds of 0,0,500,400 with a size of 20 give
     * 20,20,480,380.
     */
    private float innerLeft;
    private float innerTop;
    private float innerRight;
    private float innerBottom;
    /**
     * One radius is used for both the outer and the inner corners.
     */
    private float radius = 0f;
    private float borderSize = 0f;
    private int fillColor;
    private RectF bounds;
    private Bitmap bitmap;
    private Paint paint;

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * 调用该方法设置图片，需在setBounds之后调用
     */
    public void setBitmap(Bitmap rotateBitmap) {
        // Keeps the caller's bitmap reference and recomputes both rects from the current bounds
        // and borderSize.
        bitmap = rotateBitmap;
        rectLeft = bounds.left;
        rectTop = bounds.top;
        rectRight = bounds.right;
        rectBottom = bounds.bottom;
        innerLeft = rectLeft + borderSize;
        innerTop = rectTop + borderSize;
        innerRight = rectRight - borderSize;
        innerBottom = rectBottom - borderSize;
        invalidate();
    }

    public void setBounds(RectF rectF) {
        // 初始化大小位置
        bounds = rectF;
    }

    /**
     * Recycles and drops the picture, so setBitmap must be called again before the next draw.
     */
    public void recycleBitmap() {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception ignored) {
        }
    }

    public Bitmap getCompoundBitmap() {
        // Renders at the view's full size in ARGB_4444 and repeats the onDraw steps, so the export
        // matches the screen.
        Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.clipRect(Math.round(rectLeft), Math.round(rectTop), Math.round(rectRight), Math.round(rectBottom));
        canvas.drawColor(Color.TRANSPARENT); // 将背景颜色初始化
        canvas.save(); // 先保存画布

        Path pathOut = new Path();// 边框路径
        RectF rectFOut = new RectF(rectLeft, rectTop, rectRight, rectBottom);
        pathOut.addRoundRect(rectFOut, radius, radius, Path.Direction.CCW);
        // From Android P on, clipPath intersects the path with the current clip; on older versions
        // REPLACE makes the path the entire clip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 将画布裁剪为指定形状
            canvas.clipPath(pathOut);
        } else {
            canvas.clipPath(pathOut, Region.Op.REPLACE);
        }

        // 绘制边框的背景色(指定颜色)
        canvas.drawColor(fillColor);
        canvas.save(); // 先保存画布

        Path pathIn = new Path(); // 图片路径
        RectF rectFIn = new RectF(innerLeft, innerTop, innerRight, innerBottom);
        pathIn.addRoundRect(rectFIn, radius, radius, Path.Direction.CCW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The inner clip lies inside the outer one, so the picture covers the colour there and
            // only the ring keeps showing fillColor.
            canvas.clipPath(pathIn);
        } else {
            canvas.clipPath(pathIn, Region.Op.REPLACE);
        }
        // 在边框内绘制图片
        canvas.drawBitmap(bitmap, null, new Rect(
                Math.round(innerLeft),
                Math.round(innerTop),
                Math.round(innerRight),
                Math.round(innerBottom)), paint);
        // The two restores undo the inner and then the outer save, in reverse order.
        canvas.restore();
        // 将画布裁剪回原样
        canvas.restore();

        // Crops to the bounds only when they fit inside the render; otherwise the full-size render
        // is returned.
        if (rectLeft + bounds.width() <= output.getWidth() && rectTop
                + bounds.height() <= output.getHeight()) {

            output = Bitmap.createBitmap(output,
                    Math.round(rectLeft), Math.round(rectTop),
                    Math.round(bounds.width()), Math.round(bounds.height()));
        }
        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 边框也有带圆角
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Clipping to the bounds first keeps all drawing inside the frame rectangle.
        canvas.clipRect(Math.round(rectLeft), Math.round(rectTop), Math.round(rectRight), Math.round(rectBottom));
        canvas.drawColor(Color.TRANSPARENT);
        canvas.save();

        Path pathOut = new Path();
        RectF rectFOut = new RectF(rectLeft, rectTop, rectRight, rectBottom);
        pathOut.addRoundRect(rectFOut, radius, radius, Path.Direction.CCW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(pathOut);
        } else {
            canvas.clipPath(pathOut, Region.Op.REPLACE);
        }

        // Fills the outer rounded shape; the inner clip and the picture drawn next leave only the
        // border band in this colour.
        canvas.drawColor(fillColor);
        canvas.save();

        Path pathIn = new Path();
        RectF rectFIn = new RectF(innerLeft, innerTop, innerRight, innerBottom);
        pathIn.addRoundRect(rectFIn, radius, radius, Path.Direction.CCW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(pathIn);
        } else {
            canvas.clipPath(pathIn, Region.Op.REPLACE);
        }
        // 在边框内绘制图片
        canvas.drawBitmap(bitmap, null, new Rect(
                Math.round(innerLeft), Math.round(innerTop),
                Math.round(innerRight), Math.round(innerBottom)), paint);

        canvas.restore();
        // 还原画布
        canvas.restore();
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    /**
     * 设置圆角弧度
     * @param radius 半径
     */
    public void setRadius(float radius) {
        // Redraws with the new corner radius, which applies to both paths.
        this.radius = radius;
        invalidate();
    }

    /**
     * 边框宽度
     * @param borderSize
     */
    public void setSize(float borderSize) {
        // Insets from the stored outer edges. If this runs before setBitmap it insets from zero
        // edges, but setBitmap recomputes the inset from the bounds using this borderSize.
        this.borderSize = borderSize;
        innerLeft = rectLeft + borderSize;
        innerTop = rectTop + borderSize;
        innerRight = rectRight - borderSize;
        innerBottom = rectBottom - borderSize;
        invalidate();
    }
}
