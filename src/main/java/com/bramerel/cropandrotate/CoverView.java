/*
 * Paints an opaque cover over the whole view and cuts one rectangular hole in it. setRectF stores
 * the rectangle, rebuilds the path that outlines the hole and requests a redraw. onDraw then fills
 * the view and clears the path's area. Until setRectF is called, the view is filled edge to edge.
 * The fill colour is chosen once at construction from ChannelChecker.isVariantD.
 */
package com.bramerel.cropandrotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.base.common.ads.ChannelChecker;

public class CoverView extends View {
    public CoverView(Context context) {
        super(context);
        this.initialize(context);
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize(context);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize(context);
    }

    /**
     * Every constructor runs this, so paint and path exist before onDraw or setRectF uses them.
     */
    private void initialize(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (ChannelChecker.isVariantD(context.getPackageName())) {
            paint.setColor(Color.parseColor("#121212"));
        } else {
            paint.setColor(Color.BLACK);
        }
        path = new Path();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if(ChannelChecker.isVariantD(context.getPackageName())){
            if (cropRect != null) {
                // The fill and the clear are drawn into an offscreen layer. CLEAR then erases only
                // that layer's pixels, so the hole shows what lies beneath this view instead of
                // wiping content already on the canvas.
                int background = canvas.saveLayer(0, 0, canvas.getWidth()*1f, canvas.getHeight()*1f, paint, Canvas.ALL_SAVE_FLAG);
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPath(path, paint);
                // The xfermode is removed so the next onDraw fills normally instead of clearing.
                paint.setXfermode(null);
                canvas.restoreToCount(background);
            }else{
                canvas.drawColor(Color.parseColor("#121212"));
            }
        }else{
            if (cropRect != null) {
                int background = canvas.saveLayer(0, 0, canvas.getWidth()*1f, canvas.getHeight()*1f, paint, Canvas.ALL_SAVE_FLAG);
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPath(path, paint);
                paint.setXfermode(null);
                canvas.restoreToCount(background);
            }else{
                canvas.drawColor(Color.BLACK);
            }
        }
    }

    private Paint paint;
    private Path path;
    private RectF cropRect;
    private Context context;

    /**
     * cropRect itself is used only as a null check in onDraw; the hole comes from the path built
     * here, so changing the passed RectF later has no effect until setRectF is called again.
     */
    public void setRectF(RectF cropRect) {
        this.cropRect = cropRect;
        //只添加一个矩形
        path.reset();
        path.addRect(cropRect, Path.Direction.CCW);
        invalidate();
    }
}
