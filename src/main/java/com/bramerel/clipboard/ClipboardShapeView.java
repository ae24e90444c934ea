/*
 * Provides an on-canvas editor for a source bitmap. The bitmap is drawn through mMatrix, and a
 * foreground bitmap is drawn with the same matrix and clipped to the bitmap's pixels by SRC_IN.
 * setBitmap copies the image and lays it out at 300 px on its longest side, and setForgroundBitmap
 * must be called before the first draw. mImageDstPts holds the four on-screen corners and the
 * centre; updateHandles recomputes them from mImageRect through mMatrix. drawHandles moves the hit
 * rectangles to where the handles are painted, so each ACTION_DOWN is tested in beginDrag against
 * the positions from the last frame. Moves then translate, drag one corner (rebuilding the matrix
 * with setPolyToPoly), rotate and scale from the corner icon, or pinch-scale. The close icon
 * clears the bitmap and broadcasts "click_shape_close" within the app's package.
 */
package com.bramerel.clipboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.common.code.util.ScreenUtil;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;

public class ClipboardShapeView extends View {
    private Bitmap bitmap;
    private Bitmap foregroundBitmap; //前景bitmap
    private Matrix mMatrix;
    private Paint mPaint;

    /**
     * Decoded at half the resource size in init; each is paired with a rectangle that is both its
     * size and, once drawn, its hit area.
     */
    private Bitmap mCloseBitmap;    //关闭图标
    private Bitmap mRoatBitmap;     //旋转缩放图标
    private float mUserScale = 0;
    private int layoutXY = 0;
    private int shapePadingLeft = 0;
    private int shapePaddingTop = 0;
    private Context context;
    /**
     * Passed straight to saveLayer in onDraw; a null value makes the layer cover the whole canvas.
     */
    private RectF mBounds;          //离屏图层的边界，为null时为整个画布
    private RectF mCloseSrcRect;
    private RectF mRoatSrcRect;
    /**
     * The image rectangle in the bitmap's own pixel space, from (0,0) to its width and height; it
     * is mapped through mMatrix wherever screen positions are needed.
     */
    private RectF mImageRect;

    private ScaleGestureDetector mScaleGesDetector;

    /**
     * Eight floats: the image corners in bitmap pixels, in the order top-left, top-right,
     * bottom-right, bottom-left, as the source quad for setPolyToPoly.
     */
    private float[] mImageSrcPts;
    /**
     * Ten floats: the same four corners in view coordinates, followed by the centre at indices 8
     * and 9, which is the pivot for pinch scaling and for the rotate icon.
     */
    private float[] mImageDstPts;
    float lastTouchX;
    float lastTouchY;
    private boolean showControls = false;
    private Path mPath;
    /**
     * dragHandleH, I, K and J are set on ACTION_DOWN when the touch lands in the 70x70 rectangle
     * around corner index 0, 2, 4 or 6, and are cleared on ACTION_UP or ACTION_CANCEL.
     */
    private boolean dragHandleH;
    private boolean dragHandleI;
    private boolean dragHandleK;
    private boolean dragHandleJ;
    private Paint pointPaint;
    /**
     * Gesture flags read on ACTION_MOVE; more than one can be active, and each applies its own
     * change in the same move.
     */
    private boolean movingImage;
    private boolean scaling;
    private boolean rotating;

    public ClipboardShapeView(Context context) {
        super(context);
        init(context);
    }

    public ClipboardShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClipboardShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        this.context = context;

        handlePaint = new Paint();
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(context.getResources().getColor(ColorRes.handleColor));

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true); //设置图像抖动
        mPaint.setFilterBitmap(true); //设置双线性过滤

        mRoatBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.rotateScaleIcon);//旋转。缩放图标
        mCloseBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.closeIcon);//关闭图标

        // Halves both icon dimensions with filtering; the rectangles below take their sizes from
        // these scaled copies.
        mRoatBitmap = Bitmap.createScaledBitmap(mRoatBitmap, mRoatBitmap.getWidth() / 2, mRoatBitmap.getHeight() / 2, true);
        mCloseBitmap = Bitmap.createScaledBitmap(mCloseBitmap, mCloseBitmap.getWidth() / 2, mCloseBitmap.getHeight() / 2, true);

        mRoatSrcRect = new RectF(0, 0, mRoatBitmap.getWidth(), mRoatBitmap.getHeight());
        mCloseSrcRect = new RectF(0, 0, mCloseBitmap.getWidth(), mCloseBitmap.getHeight());

        // Hit areas are 70 px squares, larger than the 15 px radius dots drawn for them, and they
        // stay at the origin until drawHandles first positions them.
        handleTopLeft = new RectF(0, 0, 70, 70);
        handleTopRight = new RectF(0, 0, 70, 70);
        handleBottomLeft = new RectF(0, 0, 70, 70);
        handleBottomRight = new RectF(0, 0, 70, 70);

        mImageSrcPts = new float[8];
        mImageDstPts = new float[10];

        mMatrix = new Matrix();

        mPath = new Path();
        pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(3f);
        pointPaint.setColor(context.getResources().getColor(ColorRes.handleColor));


        mImageRect = new RectF();
        mScaleGesDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                // The factor is relative to the previous scale event and is applied on top of the
                // current matrix, around the centre last computed by updateHandles.
                mMatrix.postScale(scale, scale, mImageDstPts[8], mImageDstPts[9]);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true accepts the gesture so onScale calls follow.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });
    }

    //更新handle和边框
    private void updateHandles() {
        // 更新顶点坐标
        mImageDstPts[0] = mImageRect.left;
        // Corners are written in the same order as mImageSrcPts, so index pairs line up when a
        // corner is dragged and setPolyToPoly rebuilds the matrix.
        mImageDstPts[1] = mImageRect.top;
        mImageDstPts[2] = mImageRect.right;
        mImageDstPts[3] = mImageRect.top;
        mImageDstPts[4] = mImageRect.right;
        mImageDstPts[5] = mImageRect.bottom;
        mImageDstPts[6] = mImageRect.left;
        mImageDstPts[7] = mImageRect.bottom;
        mImageDstPts[8] = mImageRect.centerX(); // 更新中心点坐标
        mImageDstPts[9] = mImageRect.centerY(); // 更新中心点坐标
        // Maps all five points in place through the current matrix.
        mMatrix.mapPoints(mImageDstPts);
    }

    private void beginDrag(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Taken before showControls is updated, so the rotate and close icons respond only if they
        // were visible when the finger went down.
        boolean controlsShown = showControls;
        // A touch outside the image hides the controls unless it lands on a corner handle, which
        // turns them back on.
        if (isInsideImage(x, y)) {
            movingImage = true;
            showControls = true;
        } else {
            showControls = false;
        }

        if (handleTopLeft.contains(x, y)) {
            dragHandleH = true;
            showControls = true;

        } else if (handleTopRight.contains(x, y)) {
            dragHandleI = true;
            showControls = true;

        } else if (handleBottomRight.contains(x, y)) {
            dragHandleK = true;
            showControls = true;
        } else if (handleBottomLeft.contains(x, y)) {
            dragHandleJ = true;
            showControls = true;
        }

        // Rotating takes priority over moving, so a press on the rotate icon that also lies over
        // the image does not translate it.
        if (controlsShown && mRoatSrcRect.contains(x, y)) {
            showControls = true;
            rotating = true;
            movingImage = false;
        }

        // The broadcast is limited to this app's package. After bitmap is cleared, onDraw's layer
        // holds no source pixels, so the SRC_IN foreground draws nothing.
        if (controlsShown && mCloseSrcRect.contains(x, y)) {
            bitmap = null;
            showControls = false;
            Intent intent = new Intent("click_shape_close");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            invalidate();
        }
    }

    private void drag(float x, float y) {
        boolean transformed = false;

        // Only the grabbed corner changes; the other three keep the values from the last
        // updateHandles. The new point must lie outside the triangle of those three, and on set
        // sides of the two lines from the opposite corner to its neighbours. If either test fails,
        // the move is ignored for that corner.
        if (dragHandleH) {
            // Check if the new position of the top left corner keeps the shape convex
            if (isOutsideTriangle(x, y, mImageDstPts[2], mImageDstPts[3], mImageDstPts[4], mImageDstPts[5], mImageDstPts[6], mImageDstPts[7])) {
                if (crossProduct(x, y, mImageDstPts[4], mImageDstPts[5], mImageDstPts[6], mImageDstPts[7]) > 0 &&
                        crossProduct(x, y, mImageDstPts[4], mImageDstPts[5], mImageDstPts[2], mImageDstPts[3]) < 0) {
                    mImageDstPts[0] = x;
                    mImageDstPts[1] = y;
                    showControls = true;
                    transformed = true;
                }
            }
        }

        if (dragHandleI) {
            // Check if the new position of the top right corner keeps the shape convex
            if (isOutsideTriangle(x, y, mImageDstPts[0], mImageDstPts[1], mImageDstPts[4], mImageDstPts[5], mImageDstPts[6], mImageDstPts[7])) {
                if (crossProduct(x, y, mImageDstPts[6], mImageDstPts[7], mImageDstPts[0], mImageDstPts[1]) > 0 &&
                        crossProduct(x, y, mImageDstPts[6], mImageDstPts[7], mImageDstPts[4], mImageDstPts[5]) < 0) {
                    mImageDstPts[2] = x;
                    mImageDstPts[3] = y;
                    showControls = true;
                    transformed = true;
                }
            }
        }

        if (dragHandleK) {
            // Check if the new position of the bottom right corner keeps the shape convex
            if (isOutsideTriangle(x, y, mImageDstPts[2], mImageDstPts[3], mImageDstPts[0], mImageDstPts[1], mImageDstPts[6], mImageDstPts[7])) {
                if (crossProduct(x, y, mImageDstPts[0], mImageDstPts[1], mImageDstPts[2], mImageDstPts[3]) > 0 &&
                        crossProduct(x, y, mImageDstPts[0], mImageDstPts[1], mImageDstPts[6], mImageDstPts[7]) < 0) {
                    mImageDstPts[4] = x;
                    mImageDstPts[5] = y;
                    showControls = true;
                    transformed = true;
                }
            }
        }

        if (dragHandleJ) {
            // Check if the new position of the bottom left corner keeps the shape convex
            if (isOutsideTriangle(x, y, mImageDstPts[2], mImageDstPts[3], mImageDstPts[4], mImageDstPts[5], mImageDstPts[0], mImageDstPts[1])) {
                if (crossProduct(x, y, mImageDstPts[2], mImageDstPts[3], mImageDstPts[4], mImageDstPts[5]) > 0 &&
                        crossProduct(x, y, mImageDstPts[2], mImageDstPts[3], mImageDstPts[0], mImageDstPts[1]) < 0) {
                    mImageDstPts[6] = x;
                    mImageDstPts[7] = y;
                    showControls = true;
                    transformed = true;
                }
            }
        }

        // setPolyToPoly replaces the whole matrix with the one mapping the bitmap's corners onto
        // the edited screen quad, so earlier translations and rotations survive only through the
        // corner positions.
        if (transformed) {
            // Apply the transformation to the matrix
            mMatrix.setPolyToPoly(mImageSrcPts, 0, mImageDstPts, 0, 4);
        }
    }

    // Helper method to check if the point (x, y) is outside the triangle formed by (x1, y1), (x2, y2), (x3, y3)
    private boolean isOutsideTriangle(float x, float y, float x1, float y1, float x2, float y2, float x3, float y3) {
        // Computes barycentric weights. For the triangle (0,0), (10,0), (0,10) and the point
        // (2,2): det = 100, alpha = 0.6, beta = 0.2 and gamma = 0.2, all within [0,1], so the
        // point is inside and the result is false. If the triangle is degenerate, det is 0 and the
        // weights become NaN or infinite; every comparison then fails and the point counts as
        // outside.
        float det = ((y2 - y3) * (x1 - x3) + (x3 - x2) * (y1 - y3));
        float alpha = ((y2 - y3) * (x - x3) + (x3 - x2) * (y - y3)) / det;
        float beta = ((y3 - y1) * (x - x3) + (x1 - x3) * (y - y3)) / det;
        float gamma = 1 - alpha - beta;

        return !(0 <= alpha && alpha <= 1 && 0 <= beta && beta <= 1 && 0 <= gamma && gamma <= 1);
    }

    // Helper method to calculate the cross product of two vectors
    private float crossProduct(float ax, float ay, float bx, float by, float cx, float cy) {
        // The sign shows which side of the line from b to c the point a is on. With b=(0,0),
        // c=(10,0) and a=(0,5) it gives 10*5 - 0*0 = 50, and zero means a lies on the line.
        return (cx - bx) * (ay - by) - (cy - by) * (ax - bx);
    }

    private RectF handleTopLeft;
    private RectF handleTopRight;
    private RectF handleBottomLeft;
    private RectF handleBottomRight;

    private void drawHandles(android.graphics.Canvas canvas) {
        // Draw the close handle

        float closeX = mImageDstPts[0] - mCloseSrcRect.width() * 1.5f;
        // Places the close icon up and to the left of corner 0, offset by 1.5 times its size.
        // offsetTo moves its hit rectangle to the drawn spot.
        float closeY = mImageDstPts[1] - mCloseSrcRect.height() * 1.5f;
        mCloseSrcRect.offsetTo(closeX, closeY);
        canvas.drawBitmap(mCloseBitmap, closeX, closeY, null);

        // Draw the rotate handle
        float rotateX = mImageDstPts[4] + mRoatSrcRect.width();
        // Places the rotate icon one icon size down and right of corner index 4 (bottom-right),
        // and moves its hit rectangle there.
        float rotateY = mImageDstPts[5] + mRoatSrcRect.height();
        mRoatSrcRect.offsetTo(rotateX, rotateY);
        canvas.drawBitmap(mRoatBitmap, rotateX, rotateY, null);

        // Draw the scale handles
        float handleTopLeftX = mImageDstPts[0] - handleTopLeft.width() / 2;
        float handleTopLeftY = mImageDstPts[1] - handleTopLeft.height() / 2;
        // Each hit rectangle is centred on its corner, while only a 15 px radius dot is painted.
        handleTopLeft.offsetTo(handleTopLeftX, handleTopLeftY);
        canvas.drawCircle(mImageDstPts[0], mImageDstPts[1], 15, handlePaint);

        float handleTopRightX = mImageDstPts[2] - handleTopRight.width() / 2;
        float handleTopRightY = mImageDstPts[3] - handleTopRight.height() / 2;
        handleTopRight.offsetTo(handleTopRightX, handleTopRightY);
        canvas.drawCircle(mImageDstPts[2], mImageDstPts[3], 15, handlePaint);

        float handleBottomRightX = mImageDstPts[4] - handleBottomRight.width() / 2;
        float handleBottomRightY = mImageDstPts[5] - handleBottomRight.height() / 2;
        handleBottomRight.offsetTo(handleBottomRightX, handleBottomRightY);
        canvas.drawCircle(mImageDstPts[4], mImageDstPts[5], 15, handlePaint);

        float handleBottomLeftX = mImageDstPts[6] - handleBottomLeft.width() / 2;
        float handleBottomLeftY = mImageDstPts[7] - handleBottomLeft.height() / 2;
        handleBottomLeft.offsetTo(handleBottomLeftX, handleBottomLeftY);
        canvas.drawCircle(mImageDstPts[6], mImageDstPts[7], 15, handlePaint);
    }

    private void drawOutline(android.graphics.Canvas canvas) {
        // Reset first, because the shared Path would otherwise collect one outline per frame.
        mPath.reset();
        mPath.moveTo(mImageDstPts[0], mImageDstPts[1]);
        mPath.lineTo(mImageDstPts[2], mImageDstPts[3]);
        mPath.lineTo(mImageDstPts[4], mImageDstPts[5]);
        mPath.lineTo(mImageDstPts[6], mImageDstPts[7]);
        mPath.close();
        canvas.drawPath(mPath, pointPaint);
    }

    private Paint handlePaint;

    private boolean isInsideImage(float x, float y) {
        float[] point = {x, y};
        Matrix inverseMatrix = new Matrix();
        // If the matrix cannot be inverted, invert returns false and leaves inverseMatrix as
        // identity, so the raw touch point is tested against the image rectangle.
        mMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(point);
        return mImageRect.contains(point[0], point[1]);
    }

    private void rotateAndScale(float x, float y, float cx, float cy, boolean start) {
        // Distance from the touch point to the centre. Except at the start, the touch is first
        // pulled back by the icon's width and height times 1.414.
        float dis = start ? (float) Math.sqrt(Math.pow(x - cx, 2) + Math.pow(y - cy, 2)) :
                (float) Math.sqrt(Math.pow(x - mRoatSrcRect.width() * 1.414f - cx, 2) + Math.pow(y - mRoatSrcRect.height() * 1.414f - cy, 2));
        // Half the diagonal from corner 0 to corner 2 (indices 4 and 5). Scaling by dis/imageDis
        // about the centre makes the new half-diagonal equal dis. For example, a 200 px diagonal
        // and a touch 120 px from the centre give 120/100 = 1.2.
        float imageDis = (float) Math.sqrt(Math.pow(mImageDstPts[4] - mImageDstPts[0], 2) + Math.pow(mImageDstPts[5] - mImageDstPts[1], 2)) / 2;
        float scale = dis / imageDis;

        mMatrix.postScale(scale, scale, cx, cy);
        PointF touch = new PointF();
        PointF now = new PointF();
        touch.set(lastTouchX - cx, lastTouchY - cy);
        now.set(x - cx, y - cy);
        double z1 = Math.sqrt(touch.x * touch.x + touch.y * touch.y);
        double z2 = Math.sqrt(now.x * now.x + now.y * now.y);
        // The angle comes from the dot product of the previous and current vectors from the
        // centre, clamped at 1 so acos stays defined when rounding pushes it just past 1.
        double cos = (touch.x * now.x + touch.y * now.y) / (z1 * z2);
        if (cos > 1d) {
            cos = 1d;
        }
        //计算反余弦acos(x); 函数的值为弧度，这里转换为旋转的角
        double angle = Math.acos(cos) * 180 / Math.PI;

        touch.x = (float) (touch.x / z1);
        touch.y = (float) (touch.y / z1);
        now.x = (float) (now.x / z2);
        now.y = (float) (now.y / z2);
        PointF midPoint = new PointF(now.y, -now.x);
        // The sign is taken from the perpendicular (now.y, -now.x). With touch at (1,0) and now at
        // (0,1), cos is 0, so the angle is 90. The perpendicular (1,0) has a dot product of 1 with
        // touch, so it stays +90, a clockwise turn in screen coordinates.
        if (!((touch.x * midPoint.x + touch.y * midPoint.y) > 0f)) {
            angle = -angle;
        }
        mMatrix.postRotate((float) angle, cx, cy);
        showControls = true;
    }

    public Bitmap getmBitmap() {
        return bitmap;
    }

    public Matrix getmMatrix() {
        // Returns the live matrix, so changes made by the caller alter what is drawn and where the
        // handles go.
        return mMatrix;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);

        // Draw the source bitmap inside an offscreen layer
        int saveCount = canvas.saveLayer(mBounds, null, Canvas.ALL_SAVE_FLAG);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, mMatrix, mPaint);
        }

        // Draw the foreground bitmap with SRC_IN so it only shows where the source bitmap is
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Uses the same matrix as the source bitmap, so the two stay aligned through every move,
        // corner drag and rotation.
        canvas.drawBitmap(foregroundBitmap, mMatrix, mPaint);
        mPaint.setXfermode(null);

        canvas.restoreToCount(saveCount);

        // Draw handles and outline
        if (showControls) {
            // Corner positions are recomputed only here, when controls are drawn, and in the
            // rotate branch; handle hit areas follow from this draw.
            updateHandles(); // Update handle positions before drawing them
            drawHandles(canvas);
            drawOutline(canvas);
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beginDrag(event);
                // Returning false when nothing was hit passes the rest of the gesture to other
                // views.
                if (!showControls) {
                    invalidate();
                    return false;
                }
                lastTouchX = x;
                lastTouchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // More than one branch can run in a single move. drag does nothing unless a corner
                // flag is set, and lastTouchX and lastTouchY are updated only after all branches,
                // so each branch sees the previous position.
                if (movingImage) {
                    mMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                }
                if (rotating) {
                    updateHandles();
                    // Refreshes the corners first so the pivot and half-diagonal match the current
                    // matrix.
                    rotateAndScale(x, y, mImageDstPts[8], mImageDstPts[9], false);
                }
                if (scaling) {
                    // The detector sees only the moves that occur while scaling is set, so a pinch
                    // counts only after a second finger lands during an image move.
                    mScaleGesDetector.onTouchEvent(event);
                }
                drag(x, y);
                invalidate();
                lastTouchX = x;
                lastTouchY = y;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (movingImage) {
                    float dx = event.getX(0) - event.getX(1);
                    float dy = event.getY(0) - event.getY(1);
                    float newDist = (float) Math.sqrt(dx * dx + dy * dy);
                    // Scaling is enabled only if the two pointers are more than 1 px apart.
                    if (newDist > 1f) {
                        scaling = true;
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                scaling = false;
                // Continues the drag from pointer 1 if pointer 0 lifted, otherwise from pointer 0,
                // so the next move does not jump by the distance between the fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remaining);
                lastTouchY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears all gesture flags; showControls stays as it was, so the handles remain
                // visible after the finger lifts.
                movingImage = false;
                rotating = false;
                scaling = false;
                dragHandleH = false;
                dragHandleI = false;
                dragHandleK = false;
                dragHandleJ = false;
                return true;
        }
        return true;
    }




    public void setBitmap(Bitmap sourceBitmap) {
        if (sourceBitmap == null) return;

        // Create a deep copy of the input image bitmap and set it as the bitmap to be transformed
        bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        layoutImage();
        invalidate();
    }

    private void layoutImage() {
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();

        // Calculate the scale ratio
        float scale = 300f / (imgWidth > imgHeight ? imgWidth : imgHeight);

        // Calculate the center of the container
        float centerX = shapePadingLeft + ScreenUtil.getScreenWidth() * 0.5f;

        // Calculate the x and y coordinates for the image
        float x = centerX - imgWidth * 0.5f * scale;
        // Centred vertically in the screen height minus 130 dp: for the same image, y =
        // (screenHeight - 130dp - 200) / 2.
        float y = (ScreenUtil.getScreenHeight() - DensityUtil.dpToPx(130) - imgHeight * scale) / 2;

        mImageRect.set(0, 0, imgWidth, imgHeight);

        mImageSrcPts[0] = 0;
        mImageSrcPts[1] = 0;
        mImageSrcPts[2] = imgWidth;
        mImageSrcPts[3] = 0;
        mImageSrcPts[4] = imgWidth;
        mImageSrcPts[5] = imgHeight;
        mImageSrcPts[6] = 0;
        mImageSrcPts[7] = imgHeight;

        mImageDstPts[0] = 0;
        mImageDstPts[1] = 0;
        mImageDstPts[2] = imgWidth;
        mImageDstPts[3] = 0;
        mImageDstPts[4] = imgWidth;
        mImageDstPts[5] = imgHeight;
        mImageDstPts[6] = 0;
        // With destination corners equal to the source corners, setPolyToPoly yields an identity
        // matrix, so the scale and translate below set the starting layout by themselves.
        mImageDstPts[7] = imgHeight;
        mImageDstPts[8] = imgWidth / 2f;
        mImageDstPts[9] = imgHeight / 2f;

        // Update the matrix with the scale ratio and center of the container
        mMatrix.setPolyToPoly(mImageSrcPts, 0, mImageDstPts, 0, 4);
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(x, y);
    }

    public void setDrawOutside(boolean drawOutside) {
        // Takes effect on the next redraw; this method does not call invalidate.
        showControls = drawOutside;
    }

    public void setForgroundBitmap(Bitmap bitmap) {
        this.foregroundBitmap = bitmap;
    }

    private float mUserRotation = 0;
}
