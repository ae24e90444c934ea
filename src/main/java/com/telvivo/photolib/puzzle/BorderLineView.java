/*
 * Draws a selection frame from four corner points, with icons centred on the corners. The caller
 * supplies the eight coordinates through setPoints, along with the matrix, the handled view and
 * flags. onDraw only reads these values, so setPoints must be called before the first draw. The
 * frame is three stacked outlines: a faint dark one through the corners, a white one pulled in by
 * 1 px and a dark one pulled in by 3 px. Every constructor runs initPaints, which builds the
 * paints and decodes the icon bitmaps once.
 */
package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.picker.util.DisplayUtils;
import com.telvivo.photolib.DimenIds;
import com.telvivo.photolib.ResourceIds;

public class BorderLineView extends View {
    private final String tag = "123";
    private View handlingView;//当前处理的view
    /**
     * Four corners as x,y pairs [0,1], [2,3], [4,5], [6,7], joined in that order and closed back
     * to the first.
     */
    private float points[], originPoints[];//底部线框的角点坐标
    private Paint borderPaint, strokePaint, shadowPaint, dimPaint, highlightPaint;//线框的画笔
    private Bitmap deleteIcon, rotateIcon;//按钮
    private PointF tempPoint = new PointF();//临时点
    private Matrix matrix;//handlingView的当前变化矩阵
    private StickerTouchListener touchListener;
    private boolean edit = false;
    private boolean hasText;//是否设置过文字
    private boolean drawBorder = true;
    private float scaleRatio = 1;
    private boolean touching = false;


    public interface StickerTouchListener {

    }

    public BorderLineView(Context context) {
        super(context);
        initPaints();
    }

    public BorderLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BorderLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        // Serves as the template that shadowPaint is copied from before its colour and width are
        // changed.
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.WHITE);
        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#ffffff"));

        // getDimension returns the resource value already converted to pixels for the current
        // display.
        strokePaint.setStrokeWidth(getContext().getResources().getDimension(DimenIds.border_stroke_width));
        shadowPaint = new Paint(borderPaint);//新建一个
        // #20000000 is black at alpha 0x20, about 13% opacity.
        shadowPaint.setColor(Color.parseColor("#20000000"));
        shadowPaint.setAntiAlias(true);
        shadowPaint.setFilterBitmap(true);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(1);
        dimPaint = new Paint();//新建一个
        dimPaint.setColor(Color.parseColor("#20000000"));
        dimPaint.setAntiAlias(true);
        dimPaint.setFilterBitmap(true);
        dimPaint.setStyle(Paint.Style.STROKE);
        dimPaint.setStrokeWidth(1);
        highlightPaint = new Paint();//新建一个
        highlightPaint.setColor(Color.parseColor("#ffffff"));
        highlightPaint.setAntiAlias(true);
        highlightPaint.setFilterBitmap(true);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(2);
        // Decoded once per view and reused on every draw.
        rotateIcon = BitmapFactory.decodeResource(getResources(), ResourceIds.ic_rotate);
        deleteIcon = BitmapFactory.decodeResource(getResources(), ResourceIds.ic_delete);
    }

    public View getHandlingView() {
        return handlingView;
    }

    /**
     * These getters return the stored references, not copies.
     */
    public float[] getOriginPoints() {
        return originPoints;
    }

    public float[] getPoints() {
        return points;
    }

    public Matrix getmMatrix() {
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String message = "onDraw: mPoints[1] = " + points[1];
        // Outer pass, straight through the corners in the faint dark paint.
        canvas.drawLine(points[0], points[1], points[2], points[3], shadowPaint);
        canvas.drawLine(points[2], points[3], points[4], points[5], shadowPaint);
        canvas.drawLine(points[4], points[5], points[6], points[7], shadowPaint);
        canvas.drawLine(points[6], points[7], points[0], points[1], shadowPaint);
        // The second pass shifts each end by 1 px; the signs pull the lines inward when corner 0
        // is top-left, 1 top-right, 2 bottom-right and 3 bottom-left.
        canvas.drawLine(points[0] + 1, points[1] + 1, points[2] - 1, points[3] + 1, highlightPaint);
        canvas.drawLine(points[2] - 1, points[3] + 1, points[4] - 1, points[5] - 1, highlightPaint);
        canvas.drawLine(points[4] - 1, points[5] - 1, points[6] + 1, points[7] - 1, highlightPaint);
        canvas.drawLine(points[6] + 1, points[7] - 1, points[0] + 1, points[1] + 1, highlightPaint);
        // The third pass repeats that pattern 3 px in, using the dim paint.
        canvas.drawLine(points[0] + 3, points[1] + 3, points[2] - 3, points[3] + 3, dimPaint);
        canvas.drawLine(points[2] - 3, points[3] + 3, points[4] - 3, points[5] - 3, dimPaint);
        canvas.drawLine(points[4] - 3, points[5] - 3, points[6] + 3, points[7] - 3, dimPaint);
        canvas.drawLine(points[6] + 3, points[7] - 3, points[0] + 3, points[1] + 3, dimPaint);
        Rect dst;
        {//draw delete button.
            dst = new Rect();
            // Icon squares are 20 dp wide and centred on a corner: if 20 dp is 60 px, corner (100,
            // 200) gives left 70, right 130, top 170 and bottom 230.
            dst.left = (int) (points[4] - DisplayUtils.dpToPx(getContext(), 20) / 2);
            dst.right = (int) (points[4] + DisplayUtils.dpToPx(getContext(), 20) / 2);
            dst.top = (int) (points[5] - DisplayUtils.dpToPx(getContext(), 20) / 2);
            dst.bottom = (int) (points[5] + DisplayUtils.dpToPx(getContext(), 20) / 2);
            // A null source rect draws the whole bitmap, scaled into dst.
            canvas.drawBitmap(deleteIcon, null, dst, null);
        }

        {//draw rotate and scale button
            Rect scale = new Rect();
            scale.left = (int) (points[0] - DisplayUtils.dpToPx(getContext(), 20) / 2);
            scale.right = (int) (points[0] + DisplayUtils.dpToPx(getContext(), 20) / 2);
            scale.top = (int) (points[1] - DisplayUtils.dpToPx(getContext(), 20) / 2);
            scale.bottom = (int) (points[1] + DisplayUtils.dpToPx(getContext(), 20) / 2);

            Rect rotate = new Rect();
            rotate.left = (int) (points[2] - DisplayUtils.dpToPx(getContext(), 20) / 2);
            rotate.right = (int) (points[2] + DisplayUtils.dpToPx(getContext(), 20) / 2);
            rotate.top = (int) (points[3] - DisplayUtils.dpToPx(getContext(), 20) / 2);
            rotate.bottom = (int) (points[3] + DisplayUtils.dpToPx(getContext(), 20) / 2);
            Rect trans = new Rect();
            trans.left = (int) (points[6] - DisplayUtils.dpToPx(getContext(), 20) / 2);
            trans.right = (int) (points[6] + DisplayUtils.dpToPx(getContext(), 20) / 2);
            trans.top = (int) (points[7] - DisplayUtils.dpToPx(getContext(), 20) / 2);
            trans.bottom = (int) (points[7] + DisplayUtils.dpToPx(getContext(), 20) / 2);

            // Rotation is about the icon's own corner, and save/restore keeps it from affecting
            // later draws.
            canvas.save();
            canvas.rotate(90,points[2],points[3]);
            canvas.drawBitmap(rotateIcon, null, rotate, null);
            canvas.restore();
            // Corner 0 gets the rotate icon unturned and corner 3 a second delete icon, so the
            // delete icon appears at corners 2 and 3.
            canvas.drawBitmap(rotateIcon, null, scale, null);
            canvas.drawBitmap(deleteIcon, null, trans, null);
        }

        if (hasText) {
            canvas.save();
            canvas.concat(matrix);
            canvas.restore();
        }
    }

    /**
     * 是否可编辑
     *
     * @param edit
     */
    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setHandlingView(View handlingView) {
        this.handlingView = handlingView;
    }

    public void setHasTxt(boolean hasText) {
        this.hasText = hasText;
    }

    public void setOnStickerTouchListener(StickerTouchListener listener) {
        touchListener = listener;
    }

    public void setOriginPoints(float[] originPoints) {
        this.originPoints = originPoints;
    }

    /**
     * Stores the caller's array itself, so changes the caller makes later show when the view is
     * next drawn.
     */
    public void setPoints(float[] points) {
        this.points = points;
    }

    public void setmMatrix(Matrix matrix ) {
        this.matrix = matrix;
    }
    private final long animDuration = 200;

}
