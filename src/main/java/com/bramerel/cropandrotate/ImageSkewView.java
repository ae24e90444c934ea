/*
 * Draws a bitmap through an evenly spaced 32×32 vertex mesh and skews it by moving its four
 * corners with a perspective matrix. setBitmap makes two copies of the bitmap. It fits and centres
 * the edit copy with imageMatrix, which is also saved as originalMatrix. It then fills the mesh
 * arrays and records the mapped corners and their rect. setSkewX and setSkewY rebuild the target
 * corners from those stored corners and call setPolyToPoly, so setBitmap must run first, after
 * layout has given the view a size. onDraw shows the edited or the original version, and
 * getResultBitmap copies the view's drawing cache into an imageRect-sized bitmap.
 */
package com.bramerel.cropandrotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ImageSkewView extends View {
    private RectF originalClipRect;

    private float[] sourceMesh; // 编辑图像的网格点坐标数组
    private float[] originalMesh; // 原始图像的网格点坐标数组
    private final int POW = 32; // 每边网格点个数
    /**
     * 32 × 32 = 1024 vertices; each mesh array stores them as x,y pairs, so it needs 2048 floats.
     */
    private int COUNT = (POW * POW); // 网格交叉点的总数
    private float[] meshCopy = new float[COUNT * 2]; // 备份网格点坐标数组
    private boolean showOriginal = false;

    // 绘图时画布上的图片矩阵
    private Matrix imageMatrix; // 正在编辑的图像的矩阵
    private Matrix originalMatrix = new Matrix(); // 原始图像矩阵

    // 矩阵变换辅助
    private float skewX = 0; // 水平
    private float skewY = 0; // 垂直

    //边角ABCD点
    private PointF cornerTopLeft;
    private PointF cornerTopRight;
    private PointF cornerBottomRight;
    private PointF cornerBottomLeft;

    /**
     * Both arrays hold four corners as x,y pairs in the order top-left, top-right, bottom-right,
     * bottom-left. srcPoints is in bitmap pixels and dstPoints is in view pixels, and
     * setPolyToPoly relies on the two orders matching.
     */
    private float[] srcPoints;
    private float[] dstPoints;

    private Paint paint; // 设置mesh时的画笔

    private RectF imageRect;

    private Bitmap originalBitmap;
    private Bitmap sourceBitmap;

    private float[] matrixValues;

    public ImageSkewView(Context context) {
        super(context);

        initFields();
    }

    public ImageSkewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFields();
    }

    public ImageSkewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initFields();
    }

    private void initFields() {
        imageMatrix = new Matrix();
        originalClipRect = new RectF();
        sourceMesh = new float[COUNT * 2];
        originalMesh = new float[COUNT * 2];
        matrixValues = new float[9];

        cornerTopLeft = new PointF();
        cornerTopRight = new PointF();
        cornerBottomRight = new PointF();
        cornerBottomLeft = new PointF();
        srcPoints = new float[8];
        dstPoints = new float[8];
        imageRect = new RectF();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Both skew values are passed together, so changing one keeps the other. Corners always start
     * from the unskewed ones stored by setBitmap, so skew is absolute and does not accumulate.
     * Because srcPoints are bitmap pixels and dstPoints are view pixels, the new matrix also
     * contains the fit scale and centring it replaces.
     */
    public void setSkewX(float value) {
        skewX = value;
        computeDstPoints(skewX, skewY);
        //这个方法 是设置一个多点的变换
        imageMatrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
        invalidate();
    }

    /**
     * Same as setSkewX but for the other axis; the sign of each value picks the branch in
     * computeDstPoints.
     */
    public void setSkewY(float value) {
        skewY = value;
        computeDstPoints(skewX, skewY);
        imageMatrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Any exception while drawing is swallowed, so a failed frame shows only the black fill.
        try {
            canvas.drawColor(Color.BLACK);

            // The original view uses the fit-only matrix and its own clip rect, and it ignores the
            // current skew.
            if (showOriginal) {
                canvas.save();
                canvas.clipRect(originalClipRect);
                canvas.concat(originalMatrix);

                if (originalBitmap != null) {
                    // 31 cells per side need (31+1)×(31+1) = 1024 vertex pairs, which matches the
                    // mesh array length.
                    canvas.drawBitmapMesh(originalBitmap, POW - 1, POW - 1, originalMesh, 0, null, 0, paint);
                }
                canvas.restore();
            } else {
                canvas.save();
                // imageRect is the unskewed fitted bounds, so any corner pushed outward by skew is
                // cut off at those bounds.
                canvas.clipRect(imageRect);
                canvas.concat(imageMatrix);

                if (sourceBitmap != null) {
                    canvas.drawBitmapMesh(sourceBitmap, POW - 1, POW - 1, sourceMesh, 0, null, 0, paint);
                }
                canvas.restore();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * The drawing cache covers the whole view and is centred on an imageRect-sized output. For
     * example, a 1080×1920 view with a 1080×810 rect draws at (0, (810−1920)/2 = −555), which
     * keeps only the centred image band. Returns null on any exception.
     */
    public Bitmap getResultBitmap() {
        try {
            setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(Math.round(imageRect.width()), Math.round(imageRect.height()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Bitmap sourceBitmap = getDrawingCache();
            canvas.drawBitmap(sourceBitmap, (imageRect.width() - sourceBitmap.getWidth()) / 2.0f, (imageRect.height() - sourceBitmap.getHeight()) / 2.0f, paint);
            setDrawingCacheEnabled(false);
            return bitmap;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Reads getWidth() and getHeight(). Before layout both are 0, so fitBitmap picks the
     * large-image branch with scale min(0, 0) = 0. Exceptions and OutOfMemoryError are swallowed,
     * and then no redraw is requested.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        try {
            // originalBitmap is drawn only in original mode; sourceBitmap is drawn while editing.
            originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // 把图像绘制到正中间
            setupBitmap(sourceBitmap, getWidth(), getHeight());

            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();

            srcPoints[0] = 0;
            srcPoints[1] = 0;
            srcPoints[2] = width;
            srcPoints[3] = 0;
            srcPoints[4] = width;
            srcPoints[5] = height;
            srcPoints[6] = 0;
            srcPoints[7] = height;

            // Must follow setupBitmap, because the corners are mapped through the matrix that
            // fitBitmap just built.
            updateCornerPoints();
            invalidate();
        } catch (Exception exception) {
        } catch (OutOfMemoryError outOfMemoryError) {
        }
    }

    private void setupBitmap(Bitmap bitmap, int width, int height) {
        fitBitmap(bitmap, width, height); // 把图像绘制到正中间
        initMesh(); // 初始化网格坐标
    }

    /*
     * 计算图像矩阵（图片合适尺寸矩阵）
     */
    private void fitBitmap(Bitmap bitmap, int width, int height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        imageMatrix.reset();
        float scale = 1.0f;
        if (bitmapWidth > width && bitmapHeight <= height) { // 宽图
            scale = width * 1.0f / bitmapWidth;
        }
        if (bitmapHeight > height && bitmapWidth < width) { // 长图
            scale = height * 1.0f / bitmapHeight;
        }
        if (bitmapWidth > width && bitmapHeight > height) { // 大图
            scale = Math.min(width * 1.0f / bitmapWidth, height * 1.0f / bitmapHeight);
        }
        if (bitmapWidth < width && bitmapHeight < height) { // 小图
            scale = Math.min(width * 1.0f / bitmapWidth, height * 1.0f / bitmapHeight);
        }
        if (bitmapWidth == width && bitmapHeight > height) { // 等宽
            scale = height * 1.0f / bitmapHeight;
        }
        int destWidth = (int) (bitmapWidth * scale + 0.5f);
        int destHeight = (int) (bitmapHeight * scale + 0.5f);
        // Integer halving, so with odd sizes the centre can be one pixel off.
        int dx = width / 2 - destWidth / 2; // 居中对齐目标宽高
        int dy = height / 2 - destHeight / 2; // 居中对齐目标宽高
        imageMatrix.postScale(scale, scale); // 缩放图片
        imageMatrix.postTranslate(dx, dy); // 居中对齐
        // imageMatrix is replaced later by setPolyToPoly, so this copy keeps the plain fit for
        // original mode.
        originalMatrix.set(imageMatrix); // 保存原始图像矩阵
    }

    /*
     * 初始化mesh（绘制图像的网格）交叉点坐标（初始状态）
     */
    private void initMesh() {
        float bitmapWidth = sourceBitmap.getWidth();
        float bitmapHeight = sourceBitmap.getHeight();
        int index = 0;
        for (int y = 0; y < POW; y++) { // 数组共32*32个坐标点
            float fy = bitmapHeight * y / (POW - 1); // POW-1等分分界线Y轴坐标
            for (int x = 0; x < POW; x++) {
                float fx = bitmapWidth * x / (POW - 1); // POW-1等分分界线X轴坐标
                sourceMesh[index * 2 + 0] = fx; // 静态坐标X值
                sourceMesh[index * 2 + 1] = fy; // 静态坐标Y值
                originalMesh[index * 2 + 0] = sourceMesh[index * 2 + 0];
                originalMesh[index * 2 + 1] = sourceMesh[index * 2 + 1];
                meshCopy[index * 2 + 0] = sourceMesh[index * 2 + 0];
                meshCopy[index * 2 + 1] = sourceMesh[index * 2 + 1];
                index += 1;
            }
        }
    }

    /**
     * The fit matrix only scales and translates, so top-left and bottom-right alone give the full
     * fitted bounds.
     */
    private void updateCornerPoints() {
        // 求出变化后的矩阵
        imageMatrix.mapPoints(dstPoints, srcPoints);

        cornerTopLeft.x = dstPoints[0];
        cornerTopLeft.y = dstPoints[1];
        cornerTopRight.x = dstPoints[2];
        cornerTopRight.y = dstPoints[3];
        cornerBottomRight.x = dstPoints[4];
        cornerBottomRight.y = dstPoints[5];
        cornerBottomLeft.x = dstPoints[6];
        cornerBottomLeft.y = dstPoints[7];

        imageRect.set(dstPoints[0], dstPoints[1], dstPoints[4], dstPoints[5]);

        originalClipRect.set(imageRect);
    }

    /**
     * The signs of x and y pick one of four branches, and each branch writes all eight entries.
     * With x = 20 and y = 0, top-right moves (+20, −20) and bottom-right moves (+20, +20), which
     * widens the right edge. With x = −20, the left edge widens instead. y = 20 widens the top
     * edge and y = −20 widens the bottom edge. With x = y = 0 the first branch runs and leaves
     * every corner unchanged.
     */
    private void computeDstPoints(float x, float y) {
        if (x >= 0 && y >= 0) {
            dstPoints[0] = cornerTopLeft.x - y;
            dstPoints[1] = cornerTopLeft.y - y;
            dstPoints[2] = cornerTopRight.x + x + y;
            dstPoints[3] = cornerTopRight.y - x - y;
            dstPoints[4] = cornerBottomRight.x + x;
            dstPoints[5] = cornerBottomRight.y + x;
            dstPoints[6] = cornerBottomLeft.x;
            dstPoints[7] = cornerBottomLeft.y;
        } else if (x >= 0 && y <= 0) {
            dstPoints[2] = cornerTopRight.x + x;
            dstPoints[3] = cornerTopRight.y - x;
            dstPoints[4] = cornerBottomRight.x + x - y;
            dstPoints[5] = cornerBottomRight.y + x - y;
            dstPoints[6] = cornerBottomLeft.x + y;
            dstPoints[7] = cornerBottomLeft.y - y;
            dstPoints[0] = cornerTopLeft.x;
            dstPoints[1] = cornerTopLeft.y;
        } else if (x <= 0 && y >= 0) {
            dstPoints[0] = cornerTopLeft.x + x - y;
            dstPoints[1] = cornerTopLeft.y + x - y;
            dstPoints[6] = cornerBottomLeft.x + x;
            dstPoints[7] = cornerBottomLeft.y - x;
            dstPoints[2] = cornerTopRight.x + y;
            dstPoints[3] = cornerTopRight.y - y;
            dstPoints[4] = cornerBottomRight.x;
            dstPoints[5] = cornerBottomRight.y;
        } else if (x <= 0 && y <= 0) {
            dstPoints[0] = cornerTopLeft.x + x;
            dstPoints[1] = cornerTopLeft.y + x;
            dstPoints[6] = cornerBottomLeft.x + x + y;
            dstPoints[7] = cornerBottomLeft.y - x - y;
            dstPoints[4] = cornerBottomRight.x - y;
            dstPoints[5] = cornerBottomRight.y - y;
            dstPoints[2] = cornerTopRight.x;
            dstPoints[3] = cornerTopRight.y;
        }
    }

    /**
     * Only changes what onDraw shows; the skew state and the matrices are kept.
     */
    public void setIsShowOriginalBitmap(boolean isShow) {
        this.showOriginal = isShow;
        invalidate();
    }
}
