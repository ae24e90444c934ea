/*
 * A horizontal slider drawn as a wedge: a background triangle widens from a point at the left to a
 * half-height circle at trackEnd, a press-coloured wedge reaches the thumb, and the thumb's inner
 * disc grows with its x position. onLayout derives viewHeight, viewWidth, trackEnd, the thumb x
 * and the radius from the view bounds. Touch events move and clamp the thumb, recompute the radius
 * and progress, and notify OnProgressChangedListener. setProgress clamps a value to min..max and
 * maps it back to a thumb position.
 */
package com.image.singleselector.imageanim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MySeekBarView extends View {
    private Paint thumbPaint; // 进度条圆点的画笔

    private Paint pressPaint; // 进度条把手的画笔

    private Path pressPath;

    private Paint backgroundPaint; // 进度条的画笔

    private Path backgroundPath;

    private int viewHeight;

    private int viewWidth;

    private int max = 200;// 最大值

    private int min = 0;// 最小值

    private int progress = 0;// 当前进度值

    /**
     * Pixel x of the thumb centre; clampThumbX keeps touch positions between viewHeight/2 and
     * trackEnd.
     */
    private int thumbCenterX;// 进度条圆点的X坐标

    /**
     * Radius of the press-coloured inner disc and half-height of the pressed wedge, from 0 at the
     * left bound up to viewHeight/2 at trackEnd.
     */
    private int thumbRadius;//进度条圆点的半径

    /**
     * Evaluated at construction while viewHeight is still 0, so it starts at 1; onLayout replaces
     * it with viewWidth - viewHeight/2.
     */
    private int trackEnd = viewHeight/2 + 1; // 进度条终点X坐标

    private OnProgressChangedListener listener;

    public MySeekBarView(Context context) {
        super(context);
        initPaints();
    }

    public MySeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MySeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        thumbPaint = new Paint();
        thumbPaint.setColor(0xA8FFFFFF);
        thumbPaint.setDither(true);
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL);

        pressPaint = new Paint();
        pressPaint.setDither(true);
        pressPaint.setAntiAlias(true);
        pressPaint.setStyle(Paint.Style.FILL);
        pressPaint.setColor(0xFFF7B935);

        backgroundPaint = new Paint();
        backgroundPaint.setDither(true);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(0xFF7A7979);

        pressPath = new Path();
        backgroundPath = new Path();
    }

    public void setBackgroundPaint(int color) {
        backgroundPaint.setColor(color);
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getProgress() {
        // The stored field is updated from the thumb position while dragging.
        return progress;
    }

    public void setMax(int max) {
        if (max < min) {
            return;
        }
        this.max = max;
    }

    public void setMin(int min) {
        // Rejects values above max and any value below the current min, so the minimum can only be
        // raised.
        if (min > max | min < this.min) {
            return;
        }
        this.min = min;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setPressPaintColor(int color){
        pressPaint.setColor(color);
    }

    public void setProgress(int progress) {
        if (progress < min) {
            this.progress = min;
        } else if (progress > max) {
            this.progress = max;
        } else {
            this.progress = progress;
        }
        // Maps progress to pixels relative to max, without subtracting min. With viewHeight 40 and
        // viewWidth 420, trackEnd is 400, so progress 100 of 200 gives 100/200 × 380 + 20 = 210.
        thumbCenterX = (int)(this.progress * 1.0f / max * (trackEnd - viewHeight/2)) + viewHeight/2;
        //计算出半径
        thumbRadius = computeRadius(thumbCenterX);
        if (listener != null) {
            // fromUser is false here, even when setProgress is reached from ACTION_UP or
            // ACTION_CANCEL in onTouchEvent.
            listener.onProgressChanged(this, this.progress, false);
        }
        invalidate();
    }

    public void setmPaintColor(int color){
        thumbPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

        // Rounded right end: a circle of radius viewHeight/2 centred on trackEnd.
        canvas.drawCircle(trackEnd, viewHeight/2, viewHeight/2, backgroundPaint);
        if(backgroundPath != null) {
            backgroundPath.reset();
            // Triangle from the left point at half height to the full height at trackEnd, so the
            // track widens from left to right.
            backgroundPath.moveTo(viewHeight/2, viewHeight/2);
            backgroundPath.lineTo(trackEnd, 0);
            backgroundPath.lineTo(trackEnd, viewHeight);
            backgroundPath.close();
            canvas.drawPath(backgroundPath, backgroundPaint);
        }

        if(pressPath != null) {
            pressPath.reset();
            pressPath.moveTo(viewHeight/2, viewHeight/2);
            // The pressed wedge ends at the thumb with half-height thumbRadius, so it meets the
            // inner disc edge to edge.
            pressPath.lineTo(thumbCenterX, viewHeight /2 - thumbRadius);
            pressPath.lineTo(thumbCenterX, viewHeight/2 + thumbRadius);
            pressPath.close();
            canvas.drawPath(pressPath, pressPaint);
        }

        // Draw order decides which circle is on top: at full radius the thumbPaint circle covers
        // the press disc; otherwise the smaller press disc is drawn over it.
        if(thumbRadius == viewHeight/2) {
            canvas.drawCircle(thumbCenterX, viewHeight / 2, thumbRadius, pressPaint);
            canvas.drawCircle(thumbCenterX, viewHeight / 2, viewHeight / 2, thumbPaint);
        } else {
            canvas.drawCircle(thumbCenterX, viewHeight / 2, viewHeight / 2, thumbPaint);
            canvas.drawCircle(thumbCenterX, viewHeight / 2, thumbRadius, pressPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewHeight = bottom - top;
        viewWidth = right - left;
        // With viewWidth 420 and viewHeight 40, trackEnd is 400, leaving viewHeight/2 on the right
        // for the end circle.
        trackEnd = Math.abs(viewWidth - viewHeight/2);
        //控制thumbCenter位移 注意需要以view的hight为单位进行偏移
        thumbCenterX = (int)(progress * 1.0f / max * (trackEnd - viewHeight/2)) + viewHeight/2;
        //计算出半径
        thumbRadius = computeRadius(thumbCenterX);

        pressPath.moveTo(0, viewHeight/2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Asks for another layout pass after a size change, so onLayout recomputes trackEnd and
        // the thumb geometry.
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is not masked, so a second finger's pointer-down and pointer-up actions fall
        // through to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN moves the thumb and reports the start of tracking, but progress is not
                // updated until MOVE or UP.
                thumbCenterX = (int)event.getX();
                clampThumbX();
                //计算出半径
                thumbRadius = computeRadius(thumbCenterX);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                thumbCenterX = (int)event.getX();
                clampThumbX();
                //计算出半径
                thumbRadius = computeRadius(thumbCenterX);
                // Assigned directly rather than through setProgress, so the listener receives
                // fromUser true and the thumb stays at the finger's exact x.
                progress = progressFromThumb();
                if (listener != null) {
                    listener.onProgressChanged(this, progress, true);
                }
                break;

            case MotionEvent.ACTION_UP:
                thumbCenterX = (int)event.getX();
                clampThumbX();
                //计算出半径
                thumbRadius = computeRadius(thumbCenterX);
                // Through setProgress the thumb snaps to the position of the rounded progress, and
                // onProgressChanged fires with fromUser false before onStopTrackingTouch.
                setProgress(progressFromThumb());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Re-applies the last progress, moving the thumb back to where that value places
                // it.
                setProgress(progress);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;

            default:
                break;
        }
        invalidate();
        // Returning true keeps MOVE and UP arriving after DOWN. ACTION_CANCEL snaps the thumb
        // and sends the stop callback.
        return true;
    }

    private int progressFromThumb() {
        // With max 0 the stored progress is kept unchanged.
        if (max == 0) {
            return progress;
        }
        // Inverse of the mapping in setProgress: with trackEnd 400, viewHeight 40 and max 200,
        // thumb x 210 gives round(190/380 × 200) = 100, which is then clamped to min..max.
        int value = Math.round((thumbCenterX - viewHeight/2) * 1.0f / (trackEnd - viewHeight/2) * max);
        return Math.max(min, Math.min(max, value));
    }

    /**
     * 约束thumbCenter在一定范围内
     */
    private void clampThumbX() {
        if (thumbCenterX <= viewHeight/2) {
            thumbCenterX = viewHeight/2;
        }
        if (thumbCenterX > trackEnd) {
            thumbCenterX = trackEnd;
        }
        if (thumbCenterX > trackEnd) {
            thumbCenterX = trackEnd;
        }
    }

    private int computeRadius(int x) {
        // The radius grows linearly from 0 at x = viewHeight/2 to viewHeight/2 at x = viewWidth -
        // viewHeight/2, which is trackEnd, and the int cast truncates. With viewWidth 420,
        // viewHeight 40 and x 210, the result is 190/380 × 40 / 2 = 10.
        return (int)((x - viewHeight/2) * 1.0f / (viewWidth - viewHeight/2 - viewHeight/2) * viewHeight/2);
    }

    /**
     * Start fires on DOWN. Progress fires with fromUser true on MOVE and with false through
     * setProgress. Stop fires on UP and CANCEL.
     */
    public interface OnProgressChangedListener {

        /**
         * 开始拖动
         */
        void onStartTrackingTouch(MySeekBarView seekBar);

        /**
         * 停止拖动
         */
        void onStopTrackingTouch(MySeekBarView seekBar);

        /**
         * 监听进度的变化
         *
         * @param progress 当前的具体进度
         * @param fromUser 是否是由用户交互
         */
        void onProgressChanged(MySeekBarView seekBar, int progress, boolean fromUser);
    }
}
