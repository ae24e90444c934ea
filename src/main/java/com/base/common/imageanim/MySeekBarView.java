/*
 * Custom slider drawn as a wedge that widens from a point at the left middle to full height at the
 * right, with a rounded right end. The thumb's x position stays between viewHeight / 2 and
 * rightLimit and maps linearly to progress from 0 to max; the filled wedge and the thumb circle
 * grow with it. onLayout computes the geometry, touches move the thumb and report through
 * OnProgressChangedListener, and setProgress places the thumb from a value.
 */
package com.base.common.imageanim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.ColorRes;

public class MySeekBarView extends View {

    private Paint primaryPaint;//主颜色
    private Paint pressPaint;//次颜色
    private Path pressPath;
    private int viewWidth;
    private int viewHeight;
    private int thumbRadius;
    private Paint backgroundPaint;
    private Path backgroundPath;
    private int max = 200;
    private int min = 0;
    private int progress = 0;
    private OnProgressChangedListener progressListener;
    private int thumbX; //拖动点X坐标值
    /**
     * Starts at 1 because viewHeight is still 0 here; onLayout sets the real value.
     */
    private int rightLimit = viewHeight / 2 + 1;

    public MySeekBarView(Context context) {
        super(context);
        this.initPaints(context);
    }

    public MySeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaints(context);
    }

    public MySeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaints(context);
    }

    /**
     * Keeps thumbX between viewHeight / 2 and rightLimit, the two ends of the track.
     */
    private void clampThumbX() {
        if (this.thumbX <= viewHeight / 2) {
            this.thumbX = viewHeight / 2;
        }
        if (this.thumbX > rightLimit) {
            this.thumbX = rightLimit;
        }
        if (this.thumbX > rightLimit) {
            this.thumbX = rightLimit;
        }
    }

    /**
     * The radius grows linearly from 0 at the left end to viewHeight / 2 at the right. With width
     * 500 and height 40, thumbX 20 gives 0, 250 gives 10 and 480 gives 20.
     */
    private int computeThumbRadius(int thumbX) {
        float ratio = (thumbX - viewHeight / 2) * 1.0f / (viewWidth - viewHeight / 2 - viewHeight / 2);
        return (int) (ratio * viewHeight / 2.0f);
    }

    private void initPaints(Context context) {
        primaryPaint = new Paint();
        primaryPaint.setColor(context.getResources().getColor(ColorRes.primary));
        primaryPaint.setDither(true);
        primaryPaint.setAntiAlias(true);
        primaryPaint.setStyle(Paint.Style.FILL);

        pressPaint = new Paint();
        pressPaint.setDither(true);
        pressPaint.setAntiAlias(true);
        pressPaint.setStyle(Paint.Style.FILL);
        pressPaint.setColor(context.getResources().getColor(ColorRes.primary));

        backgroundPaint = new Paint();
        backgroundPaint.setDither(true);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(context.getResources().getColor(ColorRes.trackBackground));

        pressPath = new Path();
        backgroundPath = new Path();
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    /**
     * Recomputes progress from thumbX and stores it. With width 500 and height 40, rightLimit is
     * 480, and thumbX 250 gives 230 / 460 * 200 = 100. min is not subtracted, and with max 0 the
     * stored value is returned unchanged.
     */
    public int getProgress() {
        if (max != 0) {
            progress = (int) ((1.0f * (thumbX - viewHeight / 2) / (rightLimit - viewHeight / 2)) * max);
        }
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawCircle(rightLimit, viewHeight / 2, viewHeight / 2, backgroundPaint);
        if (backgroundPath != null) {
            backgroundPath.reset();
            // The triangle from the left middle point to full height at rightLimit is the
            // background track.
            backgroundPath.moveTo(viewHeight / 2, viewHeight / 2);
            backgroundPath.lineTo(rightLimit, 0);
            backgroundPath.lineTo(rightLimit, viewHeight);
            backgroundPath.close();
            canvas.drawPath(backgroundPath, backgroundPaint);
        }
        if (pressPath != null) {
            pressPath.reset();
            // The pressed wedge shares the track's apex and ends at thumbX with half-height
            // thumbRadius. Because thumbRadius grows at the same rate as the track, its sides lie
            // along the track's sides.
            pressPath.moveTo(viewHeight / 2, viewHeight / 2);
            pressPath.lineTo(thumbX, viewHeight / 2 - thumbRadius);
            pressPath.lineTo(thumbX, viewHeight / 2 + thumbRadius);
            pressPath.close();
            canvas.drawPath(pressPath, pressPaint);
        }
        //绘制拖住的点
        if (thumbRadius == viewHeight / 2) {
            canvas.drawCircle(thumbX, viewHeight / 2, thumbRadius, pressPaint);
            canvas.drawCircle(thumbX, viewHeight / 2, viewHeight / 2, primaryPaint);
        } else {
            canvas.drawCircle(thumbX, viewHeight / 2, viewHeight / 2, primaryPaint);
            canvas.drawCircle(thumbX, viewHeight / 2, thumbRadius, pressPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        // A thumb at rightLimit with radius viewHeight / 2 just touches the right edge. Math.abs
        // keeps the value non-negative when the view is narrower than half its height.
        rightLimit = Math.abs(viewWidth - viewHeight / 2);
        // Places the thumb from the stored progress: progress 100 of 200 on a 500 by 40 view gives
        // 0.5 * 460 + 20 = 250.
        this.thumbX = (int) (progress * 1.0f / max * (rightLimit - viewHeight / 2)) + viewHeight / 2;
        this.thumbRadius = computeThumbRadius(this.thumbX);
        pressPath.moveTo(0, viewHeight / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change triggers a new layout, so onLayout recomputes the geometry and the thumb
        // position.
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action moves the thumb to the touch x, clamps it and updates its radius. Down
        // reports the start, move reports progress with fromUser true, and up commits the value.
        // Returning true keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                thumbX = (int) event.getX();
                clampThumbX();
                thumbRadius = computeThumbRadius(thumbX);
                if (progressListener != null) {
                    progressListener.onStartTracking(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                thumbX = (int) event.getX();
                clampThumbX();
                thumbRadius = computeThumbRadius(thumbX);
                if (progressListener != null) {
                    progressListener.onProgressChanged(this, getProgress(), true);
                }
                break;
            case MotionEvent.ACTION_UP:
                thumbX = (int) event.getX();
                clampThumbX();
                thumbRadius = computeThumbRadius(thumbX);
                // Snaps the thumb to the position of the whole-number progress and reports it with
                // fromUser false, before onStopTracking.
                setProgress(getProgress());
                if (progressListener != null)
                    progressListener.onStopTracking(this);
                break;
        }
        invalidate();//刷新界面
        return true;
    }

    public void setBackgroundPaint(int color) {
        backgroundPaint.setColor(color);
    }

    public void setMax(int max) {
        // A max below min is ignored, and the current progress is not clamped again.
        if (max < this.min) {
            return;
        }
        this.max = max;
    }

    public void setMin(int min) {
        // Accepted only between the current min and max, so min can be raised but never lowered;
        // both comparisons run because | does not short-circuit.
        if (min < this.min | min > this.max) {
            return;
        }
        this.min = min;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.progressListener = listener;
    }

    public void setPressPaintColor(int color) {
        pressPaint.setColor(color);
    }

    /**
     * min and max only clamp the value. The thumb sits at progress / max of the track length, so
     * progress 50 of 200 on a 500 by 40 view lands at 0.25 * 460 + 20 = 135.
     */
    public void setProgress(int progress) {
        if (progress < this.min) {
            this.progress = this.min;
        } else if (progress > this.max) {
            this.progress = this.max;
        } else {
            this.progress = progress;
        }

        //由progress得到thumbX
        this.thumbX = (int) (this.progress * 1.0f / this.max * (rightLimit - viewHeight / 2)) + viewHeight / 2;
        this.thumbRadius = computeThumbRadius(this.thumbX);
        if (progressListener != null) {
            progressListener.onProgressChanged(this, this.progress, false);
        }
        invalidate();
    }

    public void setmPaintColor(int color) {
        primaryPaint.setColor(color);
    }

    public interface OnProgressChangedListener {

        /**
         * 滑动进度改变时调用此方法，fromUser是判断是否来自用户
         */
        void onProgressChanged(MySeekBarView seekBar, int progress, boolean fromUser);

        /**
         * 开始拖动时
         */
        void onStartTracking(MySeekBarView seekBar);

        /**
         * 停止拖动时
         */
        void onStopTracking(MySeekBarView seekBar);
    }

}
