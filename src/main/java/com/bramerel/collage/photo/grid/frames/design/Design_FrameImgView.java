/*
 * Shows a frame photo whose pan and zoom are delegated to ImgTransformHelper. The helper's matrix
 * can be restored from saved values and read back through getImgMatrix. The helper draws first on
 * each frame, then the loaded bitmap is drawn centred. Touches reach the helper only while moving
 * is enabled. Every dispatched event asks the ancestors not to intercept, so the gesture stays
 * with this view.
 */
package com.bramerel.collage.photo.grid.frames.design;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.elder.utils.BitmapLoader;

public class Design_FrameImgView extends AppCompatImageView {

    private Paint borderPaint;
    private Bitmap imgBitmap;
    private String bmpPath;
    private RectF boundsRect;
    private boolean hasBitmap;
    private ImgTransformHelper matrixHelper;
    private int bmpWidth;
    private int bmpHeight;
    private boolean moveEnabled = false;
    /**
     * True until a bitmap loads through setImage, or until loadFrameImage runs with force set.
     */
    boolean showPlaceholder = true;
    /**
     * Field initialisers run after super() but before initView, so the listener is already set
     * when the helper is built.
     */
    private ImgTransformHelper.TransformListener transformListener = new ImgTransformListener(this);
    OnChangeImgListener changeImgListener_ = null;

    public interface OnChangeImgListener {
        void onChangeImgClick();
        void onChangeImgDone();
    }

    public Design_FrameImgView(Context context) {
        super(context);
        this.initView();
    }

    public Design_FrameImgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    private void initView() {
        this.matrixHelper = new ImgTransformHelper(this, this.transformListener);
        this.matrixHelper.setPrimaryMode(3);
        this.matrixHelper.setSecondaryMode(0);
        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setDither(true);
        // Opaque black (0xFF000000).
        this.borderPaint.setColor(-16777216);
        this.borderPaint.setStrokeWidth(3.0F);
        this.boundsRect = new RectF();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.matrixHelper.draw(canvas, this.moveEnabled);
        // The bitmap is centred by half the size difference: a 400 px view and a 200 px bitmap
        // give an offset of 100. A bitmap of exactly 132 by 132 is not drawn here.
        if (this.imgBitmap != null && this.hasBitmap && !(bmpWidth == 132 && bmpHeight == 132)) {
            canvas.drawBitmap(this.imgBitmap, (float) (this.getWidth() - this.bmpWidth) / 2.0F, (float) (this.getHeight() - this.bmpHeight) / 2.0F, this.borderPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.boundsRect.left = 0.0F;
        this.boundsRect.top = 0.0F;
        // Keeps boundsRect equal to the measured size, anchored at the origin.
        this.boundsRect.right = (float) this.getMeasuredWidth();
        this.boundsRect.bottom = (float) this.getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while moving is disabled lets the event fall back to the parent
        // container.
        return this.moveEnabled ? this.matrixHelper.handleTouch(event) : false;
    }

    public void setImage(String this_bitmapResult) {
        this.bmpPath = this_bitmapResult;
        this.imgBitmap = BitmapLoader.loadBitmap(this.getContext(), this_bitmapResult);
        // 有 imgbitmap 才 不显示
        if(this.imgBitmap != null){
            this.bmpWidth = this.imgBitmap.getWidth();
            this.bmpHeight = this.imgBitmap.getHeight();
            this.hasBitmap = true;
            this.showPlaceholder = false;
        }
        this.invalidate();
    }


    public Matrix getImgMatrix() {
        return this.matrixHelper.getMatrix();
    }

    public void setmMatrix(Matrix matrix) {
        this.matrixHelper.setMatrix(matrix);
        this.invalidate();
    }

    public void setMove(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
        this.invalidate();
    }

    public void setOnChangeImgListener(OnChangeImgListener _changeImgListener) {
        this.changeImgListener_ = _changeImgListener;
    }

    /**
     * matrixValues must hold the nine values Matrix.setValues reads. A loaded path wins. When the
     * path is empty or fails to load, loadBitmap must be non-null, because the fallback is built
     * from it.
     */
    public void loadFrameImage(Bitmap loadBitmap, String bmpPath, float[] matrixValues, boolean force) {
        Matrix matrix = new Matrix();
        matrix.setValues(matrixValues);
        this.matrixHelper.setMatrix(matrix);
        this.bmpPath = bmpPath;
        if (!TextUtils.isEmpty(bmpPath)) {
            this.imgBitmap = BitmapLoader.loadBitmap(this.getContext(), bmpPath);
        } else {
            this.imgBitmap = null;
        }

        if (this.imgBitmap == null) {
            this.imgBitmap = Bitmap.createBitmap(loadBitmap);
        }

        this.bmpWidth = this.imgBitmap.getWidth();
        this.bmpHeight = this.imgBitmap.getHeight();
        this.hasBitmap = true;
        if(force){
            this.showPlaceholder = false;
        }
    }

    public String getBmpPath() {
        return this.bmpPath;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Fires on every event, so no ancestor can intercept any part of a gesture that lands on
        // the photo.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }
}
