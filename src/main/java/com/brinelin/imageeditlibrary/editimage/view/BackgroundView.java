/*
 * Draws a picture over a background of either a solid colour or a cropped fill picture, clipped to
 * a bounds rectangle, and lets one finger move the picture and two fingers scale and rotate it.
 * setBounds must come first, because setBitmap, resizeBitmap and setFillBitmap all size their
 * bitmaps from the bounds. Touch handling writes the shared matrix, which both onDraw and
 * getCompoundBitmap draw the picture with. The first touch sets touched, and from then on onDraw
 * stops re-centring the picture. getCompoundBitmap repeats the onDraw steps on an offscreen bitmap
 * and crops the result to the bounds when they fit.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class BackgroundView extends AppCompatImageView {
    /**
     * 显示图片和填充图片
     */
    private Bitmap imageBitmap;
    /**
     * setFillBitmap crops this to roughly the bounds' aspect ratio, and it is drawn stretched into
     * bounds only while isFillColor is false.
     */
    private Bitmap fillBitmap;
    /**
     * 屏幕宽高
     */
    int screenWidth;
    int screenHeight;
    /**
     * 填充图片的宽高
     */
    private int fillBitmapWidth;
    private int fillBitmapHeight;
    /**
     * 图片缩略图的实际宽高
     */
    private int bitmapWidth;
    /**
     * Size of the current imageBitmap, used by onDraw to centre it before any gesture.
     */
    private int bitmapHeight;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 绘笔
     */
    private Paint paint;
    /**
     * 边框矩形
     */
    private RectF bounds;
    /**
     * 边框矩形，左上右下
     */
    private float boundsLeft;
    /**
     * Copies of the bounds edges taken in setBounds, used for clipping; a later change to the same
     * RectF object moves bounds but not these copies.
     */
    private float boundsTop;
    private float boundsRight;
    private float boundsBottom;
    /**
     * 填充颜色，以及是否使用颜色填充
     */
    private int fillColor;
    /**
     * When true, the clip area is painted with fillColor and fillBitmap is not drawn.
     */
    private boolean isFillColor;
    /**
     * 是否已被手势操作过
     */
    private boolean touched = false;
    /**
     * 填充图片类型
     */
    private String fillBitmapType;


    //第一根手指按下时的坐标值X轴与Y轴的值
    float downX = 0;
    /**
     * Position of the first finger at ACTION_DOWN; each move translates savedMatrix by the offset
     * from here.
     */
    float downY = 0;

    PointF startPoint = new PointF();
    /**
     * Pivot for scaling and rotation, fixed at the two fingers' midpoint when the second finger
     * goes down.
     */
    PointF midPoint = new PointF();
    // 两个手指按下时的距离
    float startDistance = 1;
    // 两个手指按下时的角度
    float startRotation = 0;

    // 当前图片所用的矩阵
    Matrix matrix = new Matrix();
    Matrix moveMatrix = new Matrix();
    /**
     * savedMatrix is a snapshot of matrix at the latest finger-down, and moveMatrix is rebuilt
     * from it on every move, so each step applies the total change since the gesture began instead
     * of adding up deltas.
     */
    Matrix savedMatrix = new Matrix();

    /*
     * 当前图片操作状态
     * 0无状态
     * 1图片被移动
     * 2图片缩放，旋转
     */
    int mode = 0;
    /**
     * 平移或者放大的时候，是否超过边界
     */
    boolean outOfBounds = false;

    /**
     * Reads the display size and sets up one anti-aliased, filtering paint that onDraw and
     * getCompoundBitmap share.
     */
    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        matrix = new Matrix();
    }

    /**
     * Averages pointers 0 and 1, so the event must hold at least two pointers.
     */
    private void calculateMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0; pointer 0 at
     * (200,100) and pointer 1 at (100,100) give 0. It falls back to 0 if reading the pointers
     * throws.
     */
    private float calculateRotation(MotionEvent event) {
        try {
            double x = event.getX(0) - event.getX(1);
            double y = event.getY(0) - event.getY(1);
            double radians = Math.atan2(y, x);
            return (float) Math.toDegrees(radians);
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * Straight-line distance between the first two pointers; fingers 30 and 40 px apart on each
     * axis give 50. At finger-down it becomes startDistance, the divisor for the scale factor.
     */
    private float calculateDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 调用该方法设置图片，需先设置边界
     * @param bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        // Scales to the rounded bounds size, so 300.4 x 200.6 bounds give a 300 x 201 picture
        // whatever the source's aspect ratio.
        imageBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bounds.width()), Math.round(bounds.height()), true);
        bitmapWidth = imageBitmap.getWidth();
        bitmapHeight = imageBitmap.getHeight();
    }

    /**
     * 设置边界
     *
     * @param bounds
     */
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
        boundsLeft = this.bounds.left;
        boundsTop = this.bounds.top;
        boundsRight = this.bounds.right;
        boundsBottom = this.bounds.bottom;
    }

    /**
     * 按13dp的透明间距缩小图片
     */
    public void resizeBitmap() {
        // Shrinks the current imageBitmap, not the caller's original, to the rounded bounds size
        // less the padding on each axis. At density 3.0, 13dp is 39 px, so 1000x800 bounds give
        // 961x761. An exception or OutOfMemoryError leaves the previous bitmap and size in place.
        try {
            // Before any gesture, the matrix is cleared; onDraw then centres the picture using its
            // new size.
            if (!touched) {
                matrix.reset();
                touched = false;
            }
            //设置透明间距
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    13.0F, getResources().getDisplayMetrics());
            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, Math.round(bounds.width())
                    - padding, Math.round(bounds.height()) - padding, true);
            bitmapWidth = imageBitmap.getWidth();
            bitmapHeight = imageBitmap.getHeight();
            invalidate();
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }

    public Bitmap getCompoundBitmap() {
        try {
            // Renders at the view's full size, clips to the bounds, then draws the fill and the
            // picture with the on-screen matrix, so the export matches what is displayed.
            Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas1 = new Canvas(output);
            canvas1.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas1.clipRect((int) boundsLeft, (int) boundsTop, (int) boundsRight, (int) boundsBottom);
            canvas1.save();
            // 绘制指定颜色或图片的背景
            if (isFillColor) {
                canvas1.drawColor(fillColor);
            } else {
                if (fillBitmap != null) {
                    canvas1.drawBitmap(fillBitmap, null, bounds, paint);
                }
            }
            canvas1.drawBitmap(imageBitmap, matrix, paint);  // 绘制原图
            canvas1.restore();

            // Crops to the bounds only when their right and bottom edges fit inside the render;
            // otherwise the full-size render is returned. Bounds with left 40 and width 1000 in a
            // 1080-wide view fit, because 1040 <= 1080.
            if (boundsLeft + bounds.width() <= output.getWidth() && boundsTop
                    + bounds.height() <= output.getHeight()) {

                output = Bitmap.createBitmap(output, (int) boundsLeft, (int) boundsTop,
                        (int) bounds.width(), (int) bounds.height());
            }
            return output;
        }catch (Exception ignored) {
            return imageBitmap; //异常时返回原图
        } catch (OutOfMemoryError ignored) {
            return imageBitmap; //内存溢出时返回原图
        }
    }

    /**
     * Recycles and drops both bitmaps, so a new setBitmap is needed before the view draws again.
     */
    public void recycleBitmaps() {
        try {
            if (imageBitmap != null && !imageBitmap.isRecycled()) {
                imageBitmap.recycle();
                imageBitmap = null;
            }
            if (fillBitmap != null && !fillBitmap.isRecycled()) {
                fillBitmap.recycle();
                fillBitmap = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until a gesture happens, the matrix is set to half the size difference using integer
        // division, so every draw centres the image once in this view (the canvas is the whole
        // window's when the window draws in software). For example, a 1080x1920 view and a 681x441
        // image give (540-340, 960-220) = (200, 740).
        int w1 = getWidth();
        int h1 = getHeight();
        if (!touched) { //未被手势操作过时将图片平移到画布中央
            matrix.setTranslate(w1 / 2 - bitmapWidth / 2, h1 / 2 - bitmapHeight / 2);
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The clip is set before save, so the restore below keeps it; drawColor fills only this
        // clipped area.
        canvas.clipRect((int) boundsLeft, (int) boundsTop, (int) boundsRight, (int) boundsBottom);
        canvas.save();
        // 绘制指定颜色或图片的背景
        if (isFillColor) {
            canvas.drawColor(fillColor);
        } else {
            if (fillBitmap != null) {
                // A null source rect stretches the whole fill picture into bounds; since
                // setFillBitmap already cropped it to about the bounds' shape, it is not visibly
                // squeezed.
                canvas.drawBitmap(fillBitmap, null, bounds, paint);
            }
        }
        canvas.drawBitmap(imageBitmap, matrix, paint);
        canvas.restore(); //恢复画布以便分别绘制
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch marks the view as touched, even one that moves nothing, so onDraw never
        // re-centres the matrix again.
        touched = true;
        // Masking the action lets the second finger's pointer-down and pointer-up come through as
        // their own cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = 1;
                downX = event.getX();
                downY = event.getY();
                savedMatrix.set(matrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = 2;
                startDistance = calculateDistance(event);
                startRotation = calculateRotation(event);
                savedMatrix.set(matrix);
                calculateMidPoint(midPoint, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    moveMatrix.set(savedMatrix);
                    // getX and getY read pointer index 0, so during a move only the first finger's
                    // offset counts.
                    moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    outOfBounds = checkOutOfBounds();
                    if (!outOfBounds) {
                        matrix.set(moveMatrix);
                        invalidate();
                    }
                } else if (mode == 2) {
                    moveMatrix.set(savedMatrix);
                    float rotation = calculateRotation(event);
                    float newDistance = calculateDistance(event);
                    float degrees = (rotation - startRotation);
                    // The scale is relative to the two-finger start: fingers moving from 200 to
                    // 300 px apart give 1.5. Scale and rotation are both applied about midPoint on
                    // top of savedMatrix.
                    float scale = newDistance / startDistance;
                    moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    moveMatrix.postRotate(degrees, midPoint.x, midPoint.y);
                    outOfBounds = checkOutOfBounds();
                    if (!outOfBounds) {
                        matrix.set(moveMatrix);
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, so later moves by a remaining finger do
                // nothing until a new down event sets the mode.
                mode = 0;
                break;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    /**
     * 检测平移或者放大的时候，是否超过边界
     */
    private boolean checkOutOfBounds() {
        return false;
    }

    /**
     * Cuts a centred region with the bounds' aspect ratio out of the given picture without scaling
     * it, and keeps it as fillBitmap; needs setBounds first.
     */
    public void setFillBitmap(Bitmap bitmap) {
        fillBitmapWidth = bitmap.getWidth();
        fillBitmapHeight = bitmap.getHeight();
        // The limits are truncated to ints, and the products are compared in long below so that
        // large sizes cannot overflow int.
        int widthLimit = (int) bounds.width();
        int heightLimit = (int) bounds.height();
        // A source relatively taller than the bounds keeps its full width and crops its height.
        // Otherwise the full height is kept and the width is cropped.
        boolean isOutOfHeight = (long) fillBitmapWidth * heightLimit < (long) widthLimit * fillBitmapHeight;
        int xx, yy, w1, h1;
        if (isOutOfHeight) {
            // For example, a 1000x1000 source with 800x400 bounds gives rate 1.25, h1 = 500 and yy
            // = 250. The source is relatively taller than the bounds here, so yy is not negative.
            float rate1 = 1.0f * fillBitmapWidth / widthLimit;
            h1 = (int) (heightLimit * rate1);
            xx = 0;
            yy = (fillBitmapHeight - h1) / 2;
            w1 = fillBitmapWidth;
            fillBitmap = Bitmap.createBitmap(bitmap, xx, yy, w1, h1);
        } else {
            // For example, a 1000x500 source with 400x400 bounds gives rate 1.25, w1 = 500 and xx
            // = 250.
            float rate2 = 1.0f * fillBitmapHeight / heightLimit;
            w1 = (int) (widthLimit * rate2);
            yy = 0;
            xx = (fillBitmapWidth - w1) / 2;
            h1 = fillBitmapHeight;
            fillBitmap = Bitmap.createBitmap(bitmap, xx, yy, w1, h1);
        }
    }

    public void setFillBitmapType(String type){
        fillBitmapType = type;
    }

    /**
     * 设置背景颜色
     *
     * @param color
     */
    public void setFillColor(int color) {
        // Only stores the colour and redraws; setIsFillColor decides whether the colour is used.
        if (!touched) {
            matrix.reset();
            touched = false;
        }
        fillColor = color;
        invalidate();
    }

    public void reset() {
    }

    /**
     * 设置背景是否使用颜色填充
     * @param b
     */
    public void setIsFillColor(boolean b) {
        // Does not call invalidate, so the change shows at the next redraw, for example after
        // setFillColor.
        isFillColor = b;
    }

}
