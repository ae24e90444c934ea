/*
 * Places one photo on a free-form collage and keeps its transform matrix in step with a photo
 * rectangle, a border rectangle grown around it and a corner handle used for drag-to-rotate.
 * updateLayout positions the piece inside the range given earlier by setPieceRange, using
 * FreePuzzlePieceHelper for scale, offset and starting tilt. translate, rotate, scale and
 * rotateByDrag then edit the matrix and the rectangles together so they stay aligned.
 * drawWithAlpha draws the shadow and border background, then the photo, then the selection outline
 * and button, all clipped to the rotated border bounds.
 */
package com.telvivo.photolib.FreePuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

import app.picker.util.DisplayUtils;
import com.base.common.ads.ConfigFlags;
import com.telvivo.photolib.util.RectFUtils;

import java.util.Random;

/**
 * All rectangles hold canvas coordinates; matrix, bitmapRectF, borderRectF and both button
 * rectangles have to move together, as translate and scale do, or the drawn photo and its hit
 * areas drift apart.
 */
public class FreePuzzlePiece {

    private static final String TAG = "FreePuzzlePiece";

    // Bitmap的变换矩阵
    private Matrix matrix;

    // 控制按钮的半边长
    private static int handleSize;
    // 按钮的Bitmap
    private static Bitmap controlButtonBitmap;
    // 按钮矩形
    private RectF controlButtonRect;
    // 旋转按钮矩形
    private RectF rotateButtonRect;
    // 控制按钮中图片的区域
    private Rect buttonSrcRect;

    // 画笔
    private static Paint bitmapPaint;
    private static Paint pathFillPaint;
    private static Paint pathStrokePaint;
    /**
     * Its fill colour is transparent, so only the shadow layer shows; setShadowRadius rebuilds
     * that layer on this shared paint, which changes the shadow of every piece.
     */
    private static Paint shadowPaint;

    /**
     * Installed on the target canvas by drawWithAlpha; it clears no flags and adds antialiasing
     * and bitmap filtering to every paint drawn on that canvas, and it stays set after this piece
     * returns.
     */
    private static PaintFlagsDrawFilter drawFilter;


    // 边框大小
    private float borderSize;
    // 边框背景图片
    private Bitmap borderBitmap;
    private BitmapDrawable bitmapDrawable;
    // 是否选中
    private boolean selected;
    // 角度
    private float rotationAngle;
    // 拖动旋转按钮时的旋转角度
    private float touchAngle;
    // 图片的矩形区域
    public RectF bitmapRectF;
    /**
     * The photo rectangle grown by borderSize on each side; it is the unrotated hit area for
     * isInBorder and the shape of borderPath.
     */
    private RectF borderRectF;

    // 边框矩形旋转后的外接矩形
    private RectF rotatedBorderRect;
    /**
     * Axis-aligned bounds of bitmapRectF after rotation, which size and clip the offscreen layer
     * in drawBitmapContent.
     */
    private RectF rotatedBitmapRect;
    // 阴影路径使用的内缩矩形
    private RectF insetBorderRect = new RectF();
    private Matrix rotateMatrix;
    private Matrix borderRotateMatrix;


    /**
     * Photo size recorded at the end of updateLayout; rotateByDrag measures shrinking against this
     * width.
     */
    private int width;
    private int height;

    private Context context;

    //裁剪区域
    private Rect pieceRange;

    // 宫格索引
    public int index;
    // 图片的偏移
    private int offsetX, offsetY;

    // 裁剪区域内的起始偏移
    private int startX, startY;
    private float scaledSize;
    private float scaledHeight;
    private float scaledWidth;

    private Bitmap rangeBitmap;
    private Canvas rangeCanvas;
    private float shadowRadius;
    private int shadowColor;
    private float shadowDx;
    private float shadowDy;
    // 图片的缩放系数
    private float scaleFactor;
    // 操作过程中的每一次缩放系数
    private float scaleRatio;
    private Bitmap bitmap;
    private Path shadowPath;
    private Path borderPath;
    private Path bitmapPath;
    /**
     * Shared by the shadow, border and photo paths, so all three keep the same corner shape; zero
     * gives square corners.
     */
    private float cornerRadius;

    /**
     * The rectangles start empty, so nothing useful is drawn or hit-tested until setPieceRange and
     * then updateLayout have run.
     */
    public FreePuzzlePiece(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
        bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);

        scaleFactor = getScaleThreshold();

        matrix = new Matrix();

        controlButtonRect = new RectF();
        rotateButtonRect = new RectF();
        bitmapRectF = new RectF();
        borderRectF = new RectF();
        rotatedBorderRect = new RectF();
        rotatedBitmapRect = new RectF();
        shadowPath = new Path();
        borderPath = new Path();
        bitmapPath = new Path();

        shadowRadius = 5;
        shadowColor = Color.GRAY;
        shadowDx = 5;
        shadowDy = 5;

        // Paints, the draw filter and the handle half-size are static and set by the first piece.
        // Every later piece shares them.
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setAntiAlias(true);
        }

        if (pathFillPaint == null) {
            pathFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pathFillPaint.setColor(Color.WHITE);
            // CLEAR mode erases pixels under the path instead of painting white, so a fill with
            // this paint cuts a transparent hole in the current layer.
            pathFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        }
        if (pathStrokePaint == null) {
            pathStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pathStrokePaint.setStyle(Paint.Style.STROKE);
            pathStrokePaint.setStrokeJoin(Paint.Join.ROUND);
            pathStrokePaint.setStrokeWidth(1);
            pathStrokePaint.setColor(0xFFE2E2E2);
        }

        if (shadowPaint == null) {
            shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setAntiAlias(true);
            shadowPaint.setColor(Color.TRANSPARENT);
            shadowPaint.setStyle(Paint.Style.FILL);
            shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
        if (drawFilter == null) {
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        if (handleSize == 0) {
            // Half of the 20 dp corner button that the puzzle views use.
            handleSize = (int) DisplayUtils.dpToPx(context, 10);
        }

    }

    /**
     * Smallest allowed ratio of current photo width to the width set by updateLayout; for a 400 px
     * layout width, rotateByDrag refuses drags that would go below 60 px.
     */
    public static float getScaleThreshold() {
        return 0.15f;
    }

    /**
     * The new radius also widens this piece's clip in updateRotatedBorderRect, so a larger shadow
     * is not cut off at the edges.
     */
    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * Paths are rebuilt from borderRectF on every draw, then the canvas turns about the photo
     * centre so shadow and background tilt with the piece; the shadow is drawn before clipPath
     * because clipping to the border would hide the part of the shadow outside it.
     */
    private void drawShadowAndBackground(Canvas canvas, Paint paint) {
        updateShadowPath();
        updateBorderPath();

        canvas.save();
        canvas.rotate(rotationAngle, bitmapRectF.centerX(), bitmapRectF.centerY());

        long st0 = System.currentTimeMillis();
        canvas.drawPath(shadowPath, shadowPaint);
        long st1 = System.currentTimeMillis();
        ConfigFlags.logMessage(TAG, "绘制阴影耗时了： " + (st1 - st0));
        // Clipping to the rounded border gives the background bitmap the same rounded corners; the
        // restore below undoes both this clip and the rotation.
        canvas.clipPath(borderPath);

        if (borderBitmap != null && !borderBitmap.isRecycled()) {
            st0 = System.currentTimeMillis();
            canvas.drawBitmap(borderBitmap, null, borderRectF, paint);
            st1 = System.currentTimeMillis();
            ConfigFlags.logMessage(TAG, "绘制边框背景图片耗时了： " + (st1 - st0));

        }

        canvas.restore();
    }

    /**
     * Only a selected piece gets an outline and button; the caller's paint draws the outline with
     * a fixed 5 px corner radius, independent of cornerRadius.
     */
    private void drawControlButtons(Canvas canvas, Paint paint) {
        canvas.save();

        if (borderRectF != null) {
            if (selected) {
                canvas.rotate(rotationAngle, bitmapRectF.centerX(), bitmapRectF.centerY());
                canvas.drawRoundRect(borderRectF, 5, 5, paint);
                if (controlButtonBitmap != null) {
                    // When buttonSrcRect is null, Canvas draws the whole button bitmap scaled into
                    // controlButtonRect.
                    canvas.drawBitmap(controlButtonBitmap, buttonSrcRect, controlButtonRect, null);
                }
            }
        }
        canvas.restore();
    }

    /**
     * mapRect yields the axis-aligned box around the rotated rectangle; a 100 by 100 square turned
     * 45 degrees gives a box about 141 px on each side.
     */
    private void updateRotatedBitmapRect() {
        if (rotateMatrix == null) {
            rotateMatrix = new Matrix();
        }
        rotateMatrix.reset();
        rotateMatrix.postRotate(rotationAngle, bitmapRectF.centerX(), bitmapRectF.centerY());

        if (rotatedBitmapRect == null) {
            rotatedBitmapRect = new RectF();
        }
        rotateMatrix.mapRect(rotatedBitmapRect, bitmapRectF);
    }

    private void updateBitmapPath() {
        bitmapPath.reset();
        bitmapPath.addRoundRect(bitmapRectF, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    /**
     * 更新旋转后的边框矩形
     */
    private void updateRotatedBorderRect() {
        if (borderRotateMatrix == null) {
            borderRotateMatrix = new Matrix();
        }
        borderRotateMatrix.reset();
        borderRotateMatrix.postRotate(rotationAngle, borderRectF.centerX(), borderRectF.centerY());

        if (rotatedBorderRect == null) {
            rotatedBorderRect = new RectF();
        }
        borderRotateMatrix.mapRect(rotatedBorderRect, borderRectF);
        // Growing the box by handleSize plus shadowRadius on every side keeps the corner button,
        // which reaches handleSize past the border corner, and the shadow inside the clip; with
        // handleSize 30 and radius 5 it grows 35 px each way.
        rotatedBorderRect.inset(-(handleSize + shadowRadius), -(handleSize + shadowRadius));
    }


    private void updateBorderPath() {
        borderPath.reset();
        borderPath.addRoundRect(borderRectF, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    private void updateShadowPath() {
        insetBorderRect.set(borderRectF);
        // The shadow shape is 2 px smaller than the border on each side, so the blurred shadow
        // starts just inside the border edge.
        insetBorderRect.inset(2,2);

        shadowPath.reset();
        shadowPath.addRoundRect(insetBorderRect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    /**
     * 平移图片
     *
     * @param deltaX X轴方向上平移距离
     * @param deltaY Y轴方向上平移距离
     */
    public void translate(float deltaX, float deltaY) {
        // Each placement object moves by the same delta to stay aligned; rotatedBorderRect and
        // rotatedBitmapRect need no update because drawing recomputes them.
        matrix.postTranslate(deltaX, deltaY);
        bitmapRectF.offset(deltaX, deltaY);
        borderRectF.offset(deltaX, deltaY);
        controlButtonRect.offset(deltaX, deltaY);
        rotateButtonRect.offset(deltaX, deltaY);
    }

    /**
     * Full opacity takes the plain save path in drawWithAlpha, so no offscreen layer is allocated.
     */
    public void draw2(Canvas canvas, Paint paint) {
        drawWithAlpha(canvas, paint, 255);
    }

    public void drawWithAlpha(Canvas canvas, Paint paint, int alpha) {
        ConfigFlags.logMessage(TAG, "Index: " + index);
        // Drawing a recycled bitmap throws, so the whole piece is skipped, shadow and button
        // included.
        if (bitmap == null || bitmap.isRecycled()) {
            ConfigFlags.logMessage(TAG, "mBitmap = null || mBitmap.isRecycled()");
            return;
        }
        canvas.setDrawFilter(drawFilter); // 添加抗锯齿

        // 边框的最大旋转矩形，避免绘制出多余无关的区域
        updateRotatedBorderRect();
        //在最大旋转矩形内保存
        if (alpha < 255) {
            // Below full opacity the piece is drawn into an offscreen layer bounded by
            // rotatedBorderRect and blended once at alpha, so shadow and photo do not show through
            // each other; at 255 a plain save is cheaper.
            canvas.saveLayerAlpha(rotatedBorderRect, alpha, Canvas.ALL_SAVE_FLAG);
        } else {
            canvas.save();
        }
        canvas.clipRect(rotatedBorderRect);

        long st1 = System.currentTimeMillis();
        drawShadowAndBackground(canvas, paint);
        long st2 = System.currentTimeMillis();
        ConfigFlags.logMessage(TAG, "                     drawShadowAndBackground() 绘制了： " + (st2 - st1));
        // Order matters: background first, the photo over it, then the outline and button on top.
        drawBitmapContent(canvas, paint);
        long st3 = System.currentTimeMillis();
        ConfigFlags.logMessage(TAG, "                     drawBitmap() 绘制了： " + (st3 - st2));
        drawControlButtons(canvas, paint);
        long st4 = System.currentTimeMillis();
        ConfigFlags.logMessage(TAG, "                     drawSelectBorderAndControlButton() 绘制了： " + (st4 - st3));

        // Pops whichever of saveLayerAlpha or save was pushed above, compositing the layer when
        // one was made.
        canvas.restore();

        long st5 = System.currentTimeMillis();
        ConfigFlags.logMessage(TAG, "draw() 共绘制了： " + (st5 - st1));
    }

    private void drawBitmapContent(Canvas canvas, Paint paint) {
        // Taken before any save so the catch block can unwind every save and layer that a failure
        // left open.
        int saveCount = canvas.getSaveCount();
        try {
            updateBitmapPath();
            updateRotatedBitmapRect();
            canvas.save();
            canvas.clipRect(rotatedBitmapRect);
            // The layer is composited with the caller's paint at restoreToCount, so that paint's
            // alpha or mode applies to the photo as a whole.
            int layer = canvas.saveLayer(rotatedBitmapRect.left, rotatedBitmapRect.top, rotatedBitmapRect.right, rotatedBitmapRect.bottom, paint, Canvas.ALL_SAVE_FLAG);

            canvas.rotate(rotationAngle, bitmapRectF.centerX(), bitmapRectF.centerY());
            // The clear and the CLEAR-mode fill both erase the layer; the stroke then draws a
            // light grey 1 px outline of the rounded photo shape in rotated space.
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            canvas.drawPath(bitmapPath, pathFillPaint);
            canvas.drawPath(bitmapPath, pathStrokePaint);

            // The turn is undone before the photo is drawn because matrix already carries the
            // piece's rotation from rotate; keeping both would turn the photo twice.
            canvas.rotate(-rotationAngle, bitmapRectF.centerX(), bitmapRectF.centerY()); // 逆向旋转
            long st0 = System.currentTimeMillis();
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);

            canvas.restoreToCount(layer);
            canvas.restore();
        } catch (Exception e) {
            ConfigFlags.logMessage(TAG, "drawBitmapContent(): " + e);
            canvas.restoreToCount(saveCount);
        }
    }

    public float getWidth() {
        return width;
    }

    /**
     * Tests the unrotated border rectangle with the touch point rounded to whole pixels, so on a
     * tilted piece the hit area is the unturned box.
     */
    public boolean isInBorder(float x, float y) {
        return borderRectF.contains(Math.round(x), Math.round(y));
    }

    public boolean isInRotateButton(float x, float y) {
        return rotateButtonRect.contains(Math.round(x), Math.round(y));
    }

    /**
     * 旋转图片
     *
     * @param angle 旋转角度
     */
    public void rotate(float angle) {
        // Java's % keeps the sign, so the total stays between -360 and 360; 350 plus 20 gives 10,
        // and -350 minus 20 gives -10.
        rotationAngle = (rotationAngle + angle) % 360;
        // Only the new delta is posted, about the current photo centre, since earlier turns are
        // already in the matrix.
        matrix.postRotate(angle, bitmapRectF.centerX(), bitmapRectF.centerY());
        RectFUtils.rotateRect(rotateButtonRect,bitmapRectF.centerX(),bitmapRectF.centerY(),rotationAngle);
        RectFUtils.rotateRect(bitmapRectF,bitmapRectF.centerX(),bitmapRectF.centerY(),rotationAngle);
        RectFUtils.rotateRect(borderRectF,borderRectF.centerX(),borderRectF.centerY(),rotationAngle);

    }

    /**
     * Replaces the border background drawn behind the photo in drawShadowAndBackground; the photo
     * from the constructor is unchanged, and a null or recycled bitmap leaves the background
     * undrawn.
     */
    public void setBitmap(Bitmap bitmap) {
        borderBitmap = bitmap;
        bitmapDrawable = new BitmapDrawable(context.getResources(), borderBitmap);
    }

    public void setBorderSize(float mBorderSize) {
        ConfigFlags.logMessage(TAG, "mBorderSize： " + borderSize);
        this.borderSize = mBorderSize;
        // The border is the photo rectangle grown by borderSize on each side, and the buttons, 2
        // by handleSize wide after updateLayout, are centred on its bottom-right corner; photo
        // right and bottom 300 and 400, border 10 and handleSize 30 give a button spanning 280 to
        // 340 by 380 to 440.
        borderRectF.left = bitmapRectF.left - borderSize;
        borderRectF.top = bitmapRectF.top - borderSize;
        borderRectF.right = bitmapRectF.right + borderSize;
        borderRectF.bottom = bitmapRectF.bottom + borderSize;
        controlButtonRect.offsetTo(borderRectF.right - handleSize, borderRectF.bottom - handleSize);
        rotateButtonRect.offsetTo(borderRectF.right - handleSize, borderRectF.bottom - handleSize);
        RectFUtils.rotateRect(rotateButtonRect, bitmapRectF.centerX(), bitmapRectF.centerY(), rotationAngle);
    }

    public void setCornerRadius(float mPieceCornerRadius) {
        this.cornerRadius = mPieceCornerRadius;
    }

    public void setSelected(boolean isSelected) {
        if (selected != isSelected) {
            selected = isSelected;
        }
    }

    /**
     * 更新拼图布局
     */
    public void updateLayout(int type) {
        // setPieceRange must have given a non-empty range first; otherwise the piece keeps its
        // previous placement.
        if (pieceRange == null || pieceRange.width() == 0 || pieceRange.height() == 0) {
            ConfigFlags.logMessage(TAG, "updatePieceLayout() mPieceRange异常！");
            return;
        }

        // 自动缩放
        float fit = 0.5f;
        // Type 1 uses 60 percent of the range and other types 50; the shorter scaled side becomes
        // the target for the photo's longer side, so a 1000 by 800 range at 50 percent gives 400
        // and a 2000 by 1000 photo is scaled by 0.2 to 400 by 200.
        if (type == 1) {
            fit = 0.6f;
        }

        scaledWidth = pieceRange.width() * fit;
        scaledHeight = pieceRange.height() * fit;
        scaledSize = scaledWidth < scaledHeight ? scaledWidth : scaledHeight;
        // Matrix and angle are reset so a repeated layout starts from the upright photo, not from
        // earlier edits.
        matrix.reset();
        rotationAngle = 0.0f;

        // 缩放系数
        scaleFactor = FreePuzzlePieceHelper.getScaleFactor(bitmap, scaledSize);

        // 平移到准确位置
        matrix.postScale(scaleFactor, scaleFactor);
        ConfigFlags.logMessage(TAG, "mScaleFactor:" + scaleFactor);
        // The dp preset is a fallback: a helper offset whose components are both non-zero replaces
        // it, measured from the centred square's corner at startX and startY.
        applyLayoutPreset(index); //按宫格索引设置默认偏移
        PointF ovalOffset = FreePuzzlePieceHelper.getPieceOffset(context, pieceRange, index, type);
        if (ovalOffset != null && ovalOffset.x != 0 && ovalOffset.y != 0) {
            offsetX = (int) (startX + ovalOffset.x);
            offsetY = (int) (startY + ovalOffset.y);

            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
            Random random = new Random();
            float width = bitmap.getWidth() * scaleFactor;
            float height = bitmap.getHeight() * scaleFactor;
            // Only the right edge is checked: when photo plus a 15 dp margin reaches it, the photo
            // moves left by the overflow plus a random 0 to 2 times margin minus 1 px; offsetX
            // 700, width 400, margin 45 and right 1000 overflow by 145, giving 555 minus the
            // random part.
            if (offsetX + width + margin >= pieceRange.right) {
                // 超出右边界时随机向左回退
                ConfigFlags.logMessage(TAG, "超过了右边界： Index： " + index);
                offsetX = (int) (offsetX - (offsetX + width + margin - pieceRange.right + random.nextInt(margin * 2)));
            }

            ConfigFlags.logMessage(TAG, "offsetX: " + offsetX + ", offsetY: " + offsetY);
        }

        // 平移
        matrix.postTranslate(offsetX, offsetY);
        bitmapRectF.set(offsetX, offsetY, offsetX + (int) (scaleFactor * bitmap.getWidth()), offsetY + (int) (scaleFactor * bitmap.getHeight()));

        borderRectF.set(bitmapRectF);


        // The button starts as a square of half-side handleSize centred on the photo's
        // bottom-right corner; setBorderSize then moves it out to the border corner.
        controlButtonRect.set(bitmapRectF.right - handleSize, bitmapRectF.bottom - handleSize, bitmapRectF.right + handleSize, bitmapRectF.bottom + handleSize);
        rotateButtonRect.set(controlButtonRect);

        // 设置边框
        setBorderSize(borderSize);
        width = (int) bitmapRectF.width();
        height = (int) bitmapRectF.height();
        ConfigFlags.logMessage(TAG, "mBitmapRectF: " + bitmapRectF);
        ConfigFlags.logMessage(TAG, "mBorderRectF: " + borderRectF);

        // The starting tilt goes through rotate so matrix and rectangles turn together; zero
        // leaves the piece upright.
        float rotation = FreePuzzlePieceHelper.getPieceRotation(index, type);
        if (rotation != 0) {
            rotate(rotation);
        }
    }

    /**
     * startX or startY centre a square of the shorter side inside the range, halving with a shift
     * that rounds down; 1000 by 800 gives startX 100 and startY 0. A zero-sized range still sets
     * these but returns before making a bitmap.
     */
    public void setPieceRange(Rect pieceRange) {
        this.pieceRange = pieceRange;
        ConfigFlags.logMessage(TAG, "mPieceRange: " + this.pieceRange.toString());
        final int width = this.pieceRange.width();
        final int height = this.pieceRange.height();

        startX = 0;
        startY = 0;
        if (height >= width) {
            startY = (height - width) >> 1;
        } else if (height < width) {
            startX = (width - height) >> 1;
        }
        ConfigFlags.logMessage(TAG, "startX: " + startX + ", startY: " + startY);

        if (width == 0 || height == 0) {
            return;
        }
        // A new range-sized RGB_565 bitmap is made on each call, and the single canvas is pointed
        // at the newest one.
        rangeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        if (rangeCanvas == null) {
            rangeCanvas = new Canvas(rangeBitmap);
        } else {
            rangeCanvas.setBitmap(rangeBitmap);
        }

    }

    /**
     * 按宫格索引设置默认偏移
     *
     * @param index 格子位置索引
     */

    private void applyLayoutPreset(int index) {
        // Indices 0 to 8 have fixed dp positions; any other index, or a null context, keeps the
        // offsets set earlier.
        if (context == null) {
            return;
        }
        switch (index) {
            case 0:
                offsetX = (int) DisplayUtils.dpToPx(context, 120);
                offsetY = (int) DisplayUtils.dpToPx(context, 160);
                break;
            case 1:
                offsetX = (int) DisplayUtils.dpToPx(context, 10);
                offsetY = (int) DisplayUtils.dpToPx(context, 10);
                break;

            case 2:
                offsetX = (int) DisplayUtils.dpToPx(context, 60);
                offsetY = (int) DisplayUtils.dpToPx(context, 190);
                break;
            case 3:
                offsetX = (int) DisplayUtils.dpToPx(context, 220);
                offsetY = (int) DisplayUtils.dpToPx(context, 200);
                break;

            case 4:
                offsetX = (int) DisplayUtils.dpToPx(context, 160);
                offsetY = (int) DisplayUtils.dpToPx(context, 30);
                break;
            case 5:
                offsetX = (int) DisplayUtils.dpToPx(context, 0);
                offsetY = (int) DisplayUtils.dpToPx(context, 240);
                break;
            case 6:
                offsetX = (int) DisplayUtils.dpToPx(context, 220);
                offsetY = (int) DisplayUtils.dpToPx(context, 0);
                break;
            case 7:
                offsetX = (int) DisplayUtils.dpToPx(context, 160);
                offsetY = (int) DisplayUtils.dpToPx(context, 260);
                break;
            case 8:
                offsetX = (int) DisplayUtils.dpToPx(context, 90);
                offsetY = (int) DisplayUtils.dpToPx(context, 60);
                break;
            default:
                break;
        }
        offsetX = Math.round(offsetX);
        offsetY = Math.round(offsetY);
    }

    /**
     * 拖动旋转按钮时，根据拖动距离缩放并旋转图片
     *
     * @param x X轴方向上的拖动距离
     * @param y Y轴方向上的拖动距离
     */
    public void rotateByDrag(float x, float y) {

        // The vector from photo centre to button centre is the gesture's start, and adding the
        // drag gives the current vector; their length ratio is the scale and the angle between
        // them is the turn.
        float downDx = rotateButtonRect.centerX() - bitmapRectF.centerX();
        float downDy = rotateButtonRect.centerY() - bitmapRectF.centerY();

        float moveDx = x + downDx;
        float moveDy = y + downDy;

        float startLength = (float) Math.sqrt(downDx * downDx + downDy * downDy);
        float currentLength = (float) Math.sqrt(moveDx * moveDx + moveDy * moveDy);
        scaleRatio = currentLength / startLength;

        float r = bitmapRectF.width() * scaleRatio / width;
        // A drag that would shrink the photo below the threshold is dropped whole, with neither
        // scale nor turn; layout width 400, current width 80 and ratio 0.7 give 0.14, so it is
        // ignored.
        if (r < FreePuzzlePiece.getScaleThreshold()) {
            return;
        }
        //缩放
        scale(scaleRatio);
        double cosValue = (downDx * moveDx + downDy * moveDy) / (startLength * currentLength);
        // Rounding can push the cosine just outside -1 to 1, where acos returns NaN, so such a
        // drag stops after scaling.
        if (cosValue > 1.0f || cosValue < -1.0) {
            return;
        }
        // 求角度
        touchAngle = (float) Math.toDegrees(Math.acos(cosValue));
        //求方向
        float direction = (downDx * moveDy - moveDx * downDy > 0) ? 1 : -1;
        // The sign of the 2D cross product picks the direction, positive meaning clockwise with
        // screen y pointing down; start (100, 0) and drag (0, 100) give (100, 100), ratio about
        // 1.41, cosine about 0.707, so a turn of +45 degrees.
        touchAngle = touchAngle * direction;

        rotate(touchAngle);
    }

    /**
     * 缩放图片
     *
     * @param scale 缩放系数
     */
    public void scale(float scale) {
        // scaleFactor accumulates, so 0.2 from updateLayout times 1.5 gives 0.3; the matrix scales
        // about the photo centre so the photo grows in place.
        scaleFactor = scaleFactor * scale;
        matrix.postScale(scale, scale, bitmapRectF.centerX(), bitmapRectF.centerY());

        RectFUtils.scaleRect(bitmapRectF, scale);
        RectFUtils.scaleRect(borderRectF, scale);
        // Buttons keep their size and are re-anchored to the scaled border's bottom-right corner.
        controlButtonRect.offsetTo(borderRectF.right - handleSize, borderRectF.bottom - handleSize);
        rotateButtonRect.offsetTo(borderRectF.right - handleSize, borderRectF.bottom - handleSize);
    }
}
