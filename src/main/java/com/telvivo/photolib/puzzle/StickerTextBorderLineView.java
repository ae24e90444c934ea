/*
 * A custom Android View that keeps the geometry of a sticker or text border, made of a handled
 * view, two float point arrays and a Matrix, which callers set and read back through paired
 * setters and getters. Each constructor prepares the same set of stroke Paints and decodes two
 * drawable bitmaps, so the view is ready to draw from creation. Calling setEdit asks the framework
 * to redraw it.
 */
package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.telvivo.photolib.R;

public class StickerTextBorderLineView extends View {
    /**
     * The view this border belongs to, as passed to setHandlingView.
     */
    private View handlingView;
    /**
     * The setters store the caller's array and Matrix by reference, so later changes the caller
     * makes to them show up here and in the getters.
     */
    private float[] originPoints;
    private Matrix matrix;
    private float[] points;

    private Paint borderPaint, thinLinePaint;
    private Paint borderShadowPaint;
    private Paint highlightPaint;
    private Paint outerShadowPaint;

    private Bitmap roundPointBitmap;
    private Bitmap refreshBitmap;


    public StickerTextBorderLineView(Context context) {
        super(context);
        new PointF();
        initPaints();
    }

    /**
     * Called by every constructor after super, since getContext and getResources need the base
     * View to be set up first.
     */
    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.WHITE);
        thinLinePaint = new Paint();
        thinLinePaint.setColor(Color.parseColor("#ffffff"));
        // Width comes from a dimension resource, so it scales with screen density, unlike the
        // fixed pixel widths of the other paints.
        thinLinePaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.dp_0_5));

        // Copies borderPaint's settings, then overrides colour and width; the setters below repeat
        // values already copied.
        borderShadowPaint = new Paint(borderPaint);
        // ARGB colour: black with alpha 0x20 (32 of 255, about 12.5%) gives a faint shadow.
        borderShadowPaint.setColor(Color.parseColor("#20000000"));

        borderShadowPaint.setAntiAlias(true);
        borderShadowPaint.setFilterBitmap(true);
        borderShadowPaint.setStyle(Paint.Style.STROKE);
        borderShadowPaint.setStrokeWidth(1);

        outerShadowPaint = new Paint();
        outerShadowPaint.setColor(Color.parseColor("#20000000"));

        outerShadowPaint.setAntiAlias(true);
        outerShadowPaint.setFilterBitmap(true);
        outerShadowPaint.setStyle(Paint.Style.STROKE);
        outerShadowPaint.setStrokeWidth(1);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.parseColor("#ffffff"));

        highlightPaint.setAntiAlias(true);
        highlightPaint.setFilterBitmap(true);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(2);

        // Each instance decodes its own copy of both bitmaps when it is constructed.
        roundPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.text_round_point);
        refreshBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.text_refresh);
    }

    public View getHandlingView() {
        return handlingView;
    }

    public float[] getOriginPoints() {
        return originPoints;
    }

    public float[] getPoints() {
        return points;
    }

    public Matrix getmMatrix() {
        return matrix;
    }

    public StickerTextBorderLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PointF();
        initPaints();
    }

    public StickerTextBorderLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new PointF();
        initPaints();
    }

    public void setOnStickerTouchListener(StickerTouchListener stickerTouchListener) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setEdit(boolean isEdit) {
        // invalidate schedules a redraw of this view.
        invalidate();
    }

    public void setHasTxt(boolean isTxt) {
    }

    public void setHandlingView(View view) {
        handlingView = view;
    }

    public void setOriginPoints(float[] originPoints) {
        this.originPoints = originPoints;
    }

    public void setPoints(float[] points) {
        this.points = points;
    }


    public void setmMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * Listener type accepted by setOnStickerTouchListener.
     */
    public interface StickerTouchListener {
    }

}
