/*
 * Shows a source bitmap under a user-editable transform, with a foreground bitmap masked onto it,
 * and draws the selection border. setBounds must run before setSourceBitmap, because the base
 * bitmap is scaled to the bounds size; the foreground must be set before drawing. Until a touch or
 * beginTransform sets touchActive, onDraw refits the foreground over the base on every frame.
 * After that, drawMatrix holds the user's transform. One finger translates it and two fingers
 * scale and rotate it about their midpoint, each move computed from a snapshot taken when the
 * pointer went down. resetMatrix returns to the fitted layout.
 */
package com.bramerel.clipboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.base.common.ads.ChannelChecker;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.ColorRes;

public class ClipboardShapeItemView extends AppCompatImageView {
    /**
     * Gesture modes held in currentMode: ACTION_MOVE translates in DRAG, scales and rotates in
     * ZOOM, and does nothing in IDLE.
     */
    private static final int IDLE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private Context context;
    private Paint bitmapPaint;
    private Paint borderPaint;
    private RectF bounds;
    private Bitmap scaledBitmap;
    private Bitmap foregroundBitmap;
    float lastTouchX = 0;
    float lastTouchY = 0;

    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float touchDistance = 1f;
    float rotation = 0f;
    /**
     * Maps foreground pixels to view pixels; onDraw overwrites it with a fitted matrix on each
     * frame until touchActive becomes true.
     */
    Matrix drawMatrix = new Matrix();
    /**
     * Snapshot of drawMatrix taken when a pointer goes down. Each move rebuilds savedMatrix2 from
     * it, so offsets are measured from the start of the gesture rather than added up frame by
     * frame.
     */
    Matrix savedMatrix = new Matrix();
    Matrix savedMatrix2 = new Matrix();
    int currentMode = 0;
    boolean checkPos;
    //bitmap的4个边界的坐标
    private float boundLeft, boundTop, boundRight, boundBottom;
    public boolean hideBaseBitmap;
    /**
     * Set by any touch or by beginTransform, and cleared only by resetMatrix; while it is false,
     * changes to drawMatrix are lost on the next draw.
     */
    private boolean touchActive = false;
    int screenWidth;
    int screenHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Controls whether the border is drawn and whether onTouchEvent consumes the gesture.
     */
    private boolean selected = false;
    public ClipboardShapeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        //bitmap的画笔
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true); //设置图像抖动
        bitmapPaint.setFilterBitmap(true); //设置双线性过滤

        drawMatrix = new Matrix();

        bounds = new RectF();
        //bitmap的边界的画笔
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(2));


        if (ChannelChecker.isVariantL(context.getPackageName())) {
            borderPaint.setColor(context.getResources().getColor(ColorRes.borderColorVariant));
        } else {
            borderPaint.setColor(context.getResources().getColor(ColorRes.borderColor));
        }

    }


    private void computeMidpoint(PointF point, MotionEvent event) {
        // Halves the summed coordinates of pointers 0 and 1, so the event must carry at least two
        // pointers.
        float xpos = event.getX(0) + event.getX(1);
        float ypos = event.getY(0) + event.getY(1);
        point.set(xpos / 2, ypos / 2);
    }

    private float computeRotation(MotionEvent event) {
        try {
            // Gives the angle of the line from pointer 1 to pointer 0, in degrees between -180 and
            // 180. Pointer 0 at (100,100) and pointer 1 at (0,0) give atan2(100,100) = 45. Any
            // exception, such as reading a second pointer that is not there, yields 0.
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        } catch (Exception ex) {
            return 0;
        }

    }

    private float computeSpacing(MotionEvent event) {
        // Euclidean distance between the first two pointers; (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    public void setSourceBitmap(Bitmap borderBitmap) {
        // The output size comes from bounds, so setBounds must run first. A bounds less than one
        // pixel wide or high truncates to 0, which createScaledBitmap rejects.
        scaledBitmap = Bitmap.createScaledBitmap(borderBitmap, (int) bounds.width(), (int) bounds.height(), true);
        bitmapWidth = scaledBitmap.getWidth();
        bitmapHeight = scaledBitmap.getHeight();

    }


    public void setBounds(RectF bound) {
        // Copies the values, so later changes to the caller's RectF do not affect this view; the
        // four edge fields hold the same numbers.
        this.bounds.set(bound);
        this.boundLeft = bounds.left;
        this.boundTop = bounds.top;
        this.boundRight = bounds.right;
        this.boundBottom = bounds.bottom;
    }

    public void resetMatrix() {
        try {
            // After a touch or beginTransform has set touchActive, this clears it so onDraw
            // refits the foreground on the next frame.
            if (touchActive) {
                drawMatrix.reset();
                touchActive = false;
            }
            invalidate();
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }

    }


    /**
     * 开始变换：备份当前矩阵并以拖动模式应用
     */
    public void beginTransform() {
        // Marks the matrix as user-controlled so onDraw stops refitting it. Translating by (0,0)
        // leaves savedMatrix2 equal to drawMatrix, and checkTransform returns false, so the
        // copy-back keeps the current transform and only schedules a redraw.
        touchActive = true;
        currentMode = DRAG;
        savedMatrix.set(drawMatrix);  //备份操作的矩阵
        savedMatrix2.set(savedMatrix);  //备份操作的矩阵
        savedMatrix2.postTranslate(0, 0);
        checkPos = checkTransform();  //检查是否可以进行变换
        if (!checkPos) {
            drawMatrix.set(savedMatrix2);
            invalidate();
        }
    }

    public boolean isCanDrawBitmap() {
        return selected;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {


            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            int localCount = 0;
            // Until the first touch, the foreground is scaled uniformly to the base width if it is
            // portrait or square, or to the base height if it is landscape, and the overflow is
            // centred. A 200x400 foreground over a 300x300 base gives scale = 300/200 = 1.5 and a
            // height of 600. Then dy = (300-600)/2 = -150 trims 150 px from the top and from the
            // bottom.
            if (!touchActive) {
                drawMatrix.reset();
                if (foregroundBitmap.getWidth() <= foregroundBitmap.getHeight()) {
                    float scale = scaledBitmap.getWidth() * 1.0f / foregroundBitmap.getWidth();
                    float dy = (scaledBitmap.getHeight() - foregroundBitmap.getHeight() * scale) / 2;
                    drawMatrix.postScale(scale, scale);
                    drawMatrix.postTranslate(0, dy);
                } else {
                    float scale = scaledBitmap.getHeight() * 1.0f / foregroundBitmap.getHeight();
                    float dx = (scaledBitmap.getWidth() - foregroundBitmap.getWidth() * scale) / 2;
                    drawMatrix.postScale(scale, scale);
                    drawMatrix.postTranslate(dx, 0);
                }
            }

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The plain base draw can be hidden, but the copy inside the layer below is always
            // drawn because it acts as the mask.
            if (!hideBaseBitmap) {
                canvas.drawBitmap(scaledBitmap, 0, 0, bitmapPaint);
            }

            //使用canvas.saveLayer锁定当前画布，在canvas.restoreToCount(count) 前都是在该层画布上操作
            localCount = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
            // This is the destination for SRC_IN: the foreground shows only where this copy has
            // alpha, weighted by that alpha.
            canvas.drawBitmap(scaledBitmap, 0, 0, bitmapPaint);

            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); //设置混合模式
            canvas.drawBitmap(foregroundBitmap, drawMatrix, bitmapPaint);
            // bitmapPaint is shared with the plain base draw, so the blend mode must be cleared
            // before the next frame.
            bitmapPaint.setXfermode(null);
            //使用canvas.saveLayer改变了画布后，会覆盖掉之前的画布，所以恢复之前的状态
            canvas.restoreToCount(localCount);
            if (selected) {
                //绘制选中时的边框
                canvas.save();
                // The border covers the whole canvas, not just bounds.
                canvas.drawRect(new RectF(0, 0, canvasWidth, canvasHeight), borderPaint);
                canvas.restore();
            }

        } catch (Exception e) {

        }

    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch, even one that is not consumed, hands drawMatrix to the user so onDraw no
        // longer refits it.
        touchActive = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: //移动
                currentMode = DRAG;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Baseline for a one-finger drag: the down position and the matrix at that moment.
                savedMatrix.set(drawMatrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:  //双指触摸

                currentMode = ZOOM;
                // Baseline distance, angle and midpoint for the pinch; the midpoint stays fixed
                // for the rest of the gesture.
                touchDistance = computeSpacing(event);  //获取两点之间的距离
                rotation = computeRotation(event); //获取旋转的角度
                savedMatrix.set(drawMatrix);  //备份操作的矩阵
                computeMidpoint(midPoint, event);  //线段的中点

                break;
            case MotionEvent.ACTION_MOVE:
                if (currentMode == ZOOM) {
                    savedMatrix2.set(savedMatrix);  //保存矩阵的位置
                    float nowRotation = computeRotation(event); //2点间形成的夹角
                    float nowDistance = computeSpacing(event); //2点间的距离

                    float degreesDelta = nowRotation - rotation; //2点间形成的夹角差
                    // Ratio and angle are both relative to the pointer-down baseline and are
                    // applied to savedMatrix, so repeated moves do not compound. Fingers moving
                    // from 100 px apart to 150 px apart give a scale of 1.5.
                    float scale = nowDistance / touchDistance;
                    //缩放和旋转围绕中点执行
                    savedMatrix2.postScale(scale, scale, midPoint.x, midPoint.y);
                    savedMatrix2.postRotate(degreesDelta, midPoint.x, midPoint.y);
                    checkPos = checkTransform();  //检查是否可以进行变换
                    if (!checkPos) {
                        drawMatrix.set(savedMatrix2);
                        invalidate();
                    }
                } else if (currentMode == DRAG) {  //单指触摸
                    savedMatrix2.set(savedMatrix);  //保存矩阵的位置
                    // Total offset since ACTION_DOWN, applied to the snapshot.
                    savedMatrix2.postTranslate(event.getX() - lastTouchX, event.getY() - lastTouchY);
                    checkPos = checkTransform();  //检查是否可以进行变换
                    if (!checkPos) {
                        drawMatrix.set(savedMatrix2);
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                currentMode = IDLE;
                // A release within 10 px of the down position on each axis, while selected, counts
                // as a tap: it deselects the view and sets ClipboardShapeItemLayout.consumeTouch.
                // The check also runs when a secondary pointer lifts, comparing pointer 0 with the
                // ACTION_DOWN point.
                if (selected && Math.abs(event.getX() - lastTouchX) < 10 && Math.abs(event.getY() - lastTouchY) < 10) {
                    selected = false;
                    invalidate();
                    ClipboardShapeItemLayout.consumeTouch = true;
                }

                break;
            default:
                break;
        }
        // Returning false on ACTION_DOWN while unselected means the framework sends no further
        // events of that gesture here.
        return selected;
    }


    public void setForgroundBitmap(Bitmap bitmap) {
        foregroundBitmap = bitmap;
    }

    public void setIsCanDrawBitmap(boolean b) {
        // Toggles selection and redraws so the border appears or disappears.
        selected = b;
        invalidate();
    }

    /**
     * 目前不限制变换，总是返回false。
     */
    private boolean checkTransform() {
        return false;
    }
}
