/*
 * Draws a puzzle layout: each piece is clipped to its area, then optional thick lines, thin inner
 * border lines and a doubled outer border are stroked over the pieces. The layout is fitted into
 * insetRect, the padded view rectangle shrunk on every side by half of an overlap width.
 * onSizeChanged and setOutLineWidth recompute insetRect, and they and setPuzzleLayout refit the
 * layout and give piece i area i. One shared set of corner radii rounds every piece. Only as many
 * areas are drawn as there are pieces.
 */
package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import com.base.common.ads.ConfigFlags;
import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.puzzle.model.Line;
import com.telvivo.photolib.puzzle.model.PieceArea;
import com.telvivo.photolib.puzzle.model.PieceGeometry;
import com.common.code.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PreviewPuzzleView extends View{

    private Context context;


    // Extra space to be visible
    protected float extraSize = 100;

    private int defaultPiecePadding = 0;

    private Paint bitmapPaint;

    /**
     * Fill for insetRect in the white-border pass, taken from the preview background colour
     * resource.
     */
    private Paint backgroundPaint;

    /**
     * Grey stroke for the thin lines; onDraw doubles its width for outer lines and resets it after
     * each line.
     */
    private Paint borderPaint;

    /**
     * Dark stroke for the white-border pass; its width is doubled during that pass and set back to
     * highlightWidth after it.
     */
    private Paint highlightPaint;

    private Paint selectedBorderPaint;

    /**
     * Supplies areas, inner lines and outer lines; while it is null or has no areas, onDraw draws
     * nothing.
     */
    protected PuzzleHolder layout;

    /**
     * Index-aligned with the layout areas: piece i is drawn clipped to area i.
     */
    protected List<PuzzlePiece> pieces = new ArrayList<>();

    private List<PuzzlePiece> extraPieces = new ArrayList<>();

    /**
     * Returned by getPuzzlePiece; setNeedDrawBorder clears it.
     */
    protected PuzzlePiece activePiece;

    /**
     * The view's bounds less its padding, set in onSizeChanged and passed to each piece as its
     * view bounds.
     */
    protected Rect paddingRect;

    /**
     * paddingRect shrunk by half the overlap width on every side; used as the layout's outer
     * bounds.
     */
    protected RectF insetRect;

    private RectF spareRect;

    /**
     * In pixels; starts at 1 dp and is the base for highlightWidth.
     */
    private float borderWidth;

    /**
     * Kept equal to borderWidth plus 3 dp by initPaints and setBorderWidth.
     */
    private float highlightWidth;

    private boolean needDrawBorder = false;

    /**
     * Turns on the pass that fills insetRect and strokes every inner and outer line with
     * highlightPaint at twice highlightWidth.
     */
    private boolean whiteBorderEnabled;

    private int viewWidth;

    private int viewHeight;

//=================== 边框相关 ==========================
    private boolean moveLineEnable = true;

    // 是否绘制外部大边框
    private boolean needDrawOuterBorder = false;

    private int recordBorderWidth = 0;

    private boolean borderWidthVisible = false;

    /**
     * Overlap width in pixels; half of it insets the layout and is passed to each area's clip and
     * path rectangles.
     */
    protected int borderWidthAndHeight = 0;

//=================== 圆角相关 ==========================
    private int cornerRadius1 = 0,cornerRadius2 = 0,cornerRadius3 = 0,cornerRadius4 = 0,cornerRadius5 = 0,
            cornerRadius6 = 0,cornerRadius7 = 0,cornerRadius8 = 0;
    /**
     * Eight values, an x and a y radius for each of the four corners, in the order
     * Path.addRoundRect expects.
     */
    private float[]cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    // 是否绘制圆角
    private boolean roundCorners = true;
    /**
     * All-zero radii used in place of cornerRadii when roundCorners is false, giving square clip
     * paths.
     */
    private final float[] squareRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
//====================================================

    /**
     * Minimum distance
     */
    private int touchSlop;

    private boolean showRedBorder;


    private PuzzleView.PieceSelectedListener pieceSelectedListener;
    protected PuzzleView.PictureClickListener pictureClickListener;
    private Handler handler;
    private PuzzlePiece pendingPiece;
    /**
     * Reused for every piece in onDraw; it is reset before each piece so one piece's shape does
     * not carry into the next.
     */
    private Path clipPath;

    private PaintFlagsDrawFilter drawFilter;

    public PreviewPuzzleView(Context context) {
        this(context, null, 0);
        this.context = context;
    }

    public PreviewPuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * paddingRect and insetRect start empty and get real values only in onSizeChanged.
     */
    public PreviewPuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paddingRect = new Rect();
        insetRect = new RectF();

        spareRect = new RectF();
        initPaints(context);

        handler = new Handler();
        clipPath = new Path();

        touchSlop = ViewConfiguration.get(this.context.getApplicationContext()).getScaledTouchSlop();
        // Clearing no flags and setting anti-alias and bitmap filtering applies both to every
        // paint used on the canvas in onDraw.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }

    private void drawBorderLine(Canvas canvas, Line line) {
        canvas.drawLine(line.a.x, line.a.y, line.b.x, line.b.y, borderPaint);
    }

    private void drawHighlightLine(Canvas canvas, Line line) {
        canvas.drawLine(line.a.x, line.a.y, line.b.x, line.b.y, highlightPaint);
    }

    /**
     * Initialize the paint.
     */
    private void initPaints(Context context) {

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        borderWidth = DensityUtil.dp2px(1);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xff999999);
        borderPaint.setStrokeWidth(borderWidth);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(this.context.getResources().getColor(ColorIds.previewBackground));

        highlightPaint = new Paint();
        // At 3 px per dp, borderWidth is 3 px and highlightWidth is 3 + 9 = 12 px.
        highlightWidth = borderWidth + DensityUtil.dp2px(3);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(0xff272727);
        highlightPaint.setStrokeWidth(highlightWidth);

        selectedBorderPaint = new Paint();
        selectedBorderPaint.setAntiAlias(true);
        selectedBorderPaint.setStyle(Paint.Style.STROKE);
        selectedBorderPaint.setColor(this.context.getResources().getColor(ColorIds.selectedBorder));
        selectedBorderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * 设置卡片圆角半径大小
     * @param radius
     */
    private void setRadii(int radius){
        cornerRadius1 = radius;
        cornerRadius2 = radius;
        cornerRadius3 = radius;
        cornerRadius4 = radius;
        cornerRadius5 = radius;
        cornerRadius6 = radius;
        cornerRadius7 = radius;
        cornerRadius8 = radius;
    }
    /**
     * 记录边框宽度
     * @param width
     */
    private void setRecordBorderWidth(int width){
        recordBorderWidth = width;
    }
    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * Get the default padding between the puzzle pieces.
     *
     * @return The default padding between the puzzle pieces.
     */
    public int getDefaultPiecePadding() {
        return defaultPiecePadding;
    }

    public float getExtraSize() {
        return extraSize;
    }

    /**
     * Get the puzzle layout.
     *
     * @return
     */
    public PuzzleHolder getPuzzleLayout() {
        return layout;
    }

    /**
     * @return The PuzzlePiece that is active/selected
     */
    public PuzzlePiece getPuzzlePiece() {
        return activePiece;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ConfigFlags.logMessage("PuzzleView", "onDraw()");
        long start = System.currentTimeMillis();
        // Until a layout with at least one area is set, nothing is drawn, not even the background.
        if (layout == null || layout.getAreaCount() == 0) {
            return;
        }

        canvas.setDrawFilter(drawFilter);
        Drawable background = getBackground();
        if (background != null) {
            background.draw(canvas);
        }

        int pieceArea = layout.getAreaCount();// The maximum number of bitmaps

        int pieceSize = pieces.size();// The number of bitmap

        // Half the overlap width, e.g. 10 gives 5; integer division drops the remainder, so 7
        // gives 3.
        int pieceOuterBorderWidth = borderWidthAndHeight / 2;
        // Pieces draw
        for (int i = 0; i < pieceArea; i++) {
            PieceArea pieceInfo = layout.getArea(i);
            // Drawing stops at the smaller of the area and piece counts: with 4 areas and 3
            // pieces, only areas 0 to 2 are drawn.
            if (i >= pieceSize) {
                break;
            }

            PuzzlePiece piece = pieces.get(i);
            clipPath.reset();
            // save and restore bracket each piece so its clip does not limit the next one.
            canvas.save();

            // roundCorners picks the radii here for every piece alike.
            clipPath.addRoundRect(pieceInfo.getPathRect(pieceOuterBorderWidth),roundCorners ? cornerRadii : squareRadii, Path.Direction.CW);

            ConfigFlags.logMessage("PuzzleView","边框宽度"+borderWidthAndHeight);
            ConfigFlags.logMessage("PuzzleView","边框圆角"+cornerRadii[0]);
            if (pieceSize > i) {
                // The canvas itself is clipped only to the area's rectangle; the rounded path goes
                // to piece.draw along with full alpha 255.
                canvas.clipRect(pieceInfo.getClipRect(pieceOuterBorderWidth));
                // 绘制图片 这里将裁剪path作为参数传进去
                piece.draw(canvas,clipPath, 255);
            }

            canvas.restore();
        }
        // The background fill and the doubled lines are drawn after all pieces, so they lie on top
        // of them; with highlightWidth 12 px the lines are 24 px wide.
        if (whiteBorderEnabled) {
            canvas.drawRect(insetRect, backgroundPaint);
            // The white border to be drawn in the interior between the pieces.
            highlightPaint.setStrokeWidth(highlightWidth * 2);
            for (Line l: layout.getLines()) {
                ConfigFlags.logMessage("PuzzleView","绘制内部白粗线");
                drawHighlightLine(canvas, l);
            }
            // The white border to be drawn at the edge of layout( all the layouts).
            for (Line l: layout.getOuterLines()) {
                ConfigFlags.logMessage("PuzzleView","绘制外部白粗线");
                drawHighlightLine(canvas, l);
            }


            // Resets the width so later draws and the next frame start from highlightWidth.
            highlightPaint.setStrokeWidth(highlightWidth);
        }

        // Normal boundaries
        if (needDrawBorder){
            for (Line l: layout.getLines()) {
                drawBorderLine(canvas, l);
            }
        }
        // Draw the outer border (cross-layout)
        if (needDrawOuterBorder){
            for (Line l: layout.getOuterLines()) {
                // Outer lines use twice borderWidth; resetting after each line keeps borderPaint
                // at borderWidth outside this loop.
                borderPaint.setStrokeWidth(borderWidth * 2);
                drawBorderLine(canvas, l);
                borderPaint.setStrokeWidth(borderWidth);
            }
        }
        ConfigFlags.logMessage("PuzzleView", "onDraw绘制时间： " + (System.currentTimeMillis() - start));

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 1000x800 view with 20 px padding all round, paddingRect becomes (20, 20, 980,
        // 780).
        paddingRect.left = getPaddingLeft();
        paddingRect.top = getPaddingTop();
        paddingRect.right = w - getPaddingRight();
        paddingRect.bottom = h - getPaddingBottom();

        // 子边框的外边缘 = pieceOuterBorderWidth + 边框宽度一样
        int pieceOuterBorderWidth = borderWidthAndHeight / 2;
        insetRect.set(paddingRect);
        // With borderWidthAndHeight 10, each side moves in by 5, giving insetRect (25, 25, 975,
        // 775).
        insetRect.inset(pieceOuterBorderWidth, pieceOuterBorderWidth);
        viewHeight = h;
        viewWidth = w;
        // The layout is rebuilt for the new bounds before the loop below reads area i for each
        // piece.
        if (layout != null) {
            layout.reset();
            layout.setOuterBounds(insetRect);
            layout.layout();
        }


        if (pieces.size() != 0) {
            for (int i = 0; i < pieces.size(); i++) {
                PuzzlePiece puzzlePiece = pieces.get(i);
                puzzlePiece.setArea(layout.getArea(i));
                // Only this path marks the piece's area as changed; setOutLineWidth and
                // setPuzzleLayout do not.
                puzzlePiece.areaChanged = true;
                puzzlePiece.setViewBounds(paddingRect);
                // Adjust some attrs of the pieces so that they will be visible within the puzzle.
                puzzlePiece.getMatrix().set(PieceGeometry.generateMatrix(layout
                        .getArea(i), puzzlePiece.getWidth(), puzzlePiece.getHeight(), extraSize));
            }
        }
        invalidate();
    }


    /**
     * Set the color of the border.
     *
     * @param color The color for the border.
     */
    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * Set the border width in pixels
     *
     * @param borderWidth Border width in pixels
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        // Keeps highlightWidth at the new width plus 3 dp, so both strokes change together.
        highlightWidth = this.borderWidth + DensityUtil.dp2px(3);
        highlightPaint.setStrokeWidth(highlightWidth);
        invalidate();
    }

    /**
     * 设置边框叠加宽度 一般取边框宽度
     * @param borderWidthAnHeight
     */
    public void setBorderWidthAnHeight (int borderWidthAnHeight) {
        // Only stores the value: onDraw uses it at once for clip rectangles, while insetRect and
        // the layout pick it up on the next size change.
        this.borderWidthAndHeight = borderWidthAnHeight;

    }
    /**
     * 设置圆角大小
     * @param radius(半径)
     */
    public void setCircleRadius(int radius) {
        // All eight x and y radii get the same value; no invalidate is requested, so the change
        // shows on the next redraw.
        for (int i =0;i<cornerRadii.length;i++){
            cornerRadii[i] = radius;
        }
    }

    /**
     * Set the default padding between the puzzle pieces.
     *
     * @param defaultPiecePadding Default padding between the puzzle pieces.
     */
    public void setDefaultPiecePadding(int defaultPiecePadding) {
        this.defaultPiecePadding = defaultPiecePadding;
    }

    public void setExtraSize(float extraSize) {
        // Negative values clamp to 0.
        if (extraSize < 0) {
            this.extraSize = 0;
        } else {
            this.extraSize = extraSize;
        }
    }

    public void setMoveLineEnable(boolean moveLineEnable) {
        this.moveLineEnable = moveLineEnable;
    }

    /**
     * Set whether you need to draw a border line.
     *
     * @param needDrawBorder
     */
    public void setNeedDrawBorder(boolean needDrawBorder) {
        this.needDrawBorder = needDrawBorder;
        // Turning borders on or off also drops the active and pending pieces.
        activePiece = null;
        pendingPiece = null;
        invalidate();
    }
    /**
     * 设置是否绘制外部大边框
     * @param needDrawOuterBorder
     */
    public void setNeedDrawOuterBorder(boolean needDrawOuterBorder) {
        // No invalidate is requested; the change shows on the next redraw.
        this.needDrawOuterBorder = needDrawOuterBorder;
    }

    public void setNeedDrawWhiteBorder(boolean whiteBorderEnabled) {
        this.whiteBorderEnabled = whiteBorderEnabled;
    }

    public void setOnPieceSelectedlistener(PuzzleView.PieceSelectedListener pieceSelectedlistener) {
        // A null listener is ignored, so an earlier listener cannot be removed this way.
        if (null != pieceSelectedlistener) {
            pieceSelectedListener = pieceSelectedlistener;
        }
    }

    /**
     * 设置边框中间间隔值的一半
     * @param outLineWidth 原数值
     */
    public void setOutLineWidth(int outLineWidth){
        // Works like onSizeChanged with the given width in place of borderWidthAndHeight, e.g. 7
        // insets by 3. Piece matrices are not regenerated and areas are not marked changed.
        int pieceOuterBorderWidth = outLineWidth / 2;
        insetRect.set(paddingRect);
        insetRect.inset(pieceOuterBorderWidth, pieceOuterBorderWidth);
        if (layout != null) {
            layout.reset();
            layout.setOuterBounds(insetRect);
            layout.layout();
        }


        if (pieces.size() != 0) {
            for (int i = 0; i < pieces.size(); i++) {
                PuzzlePiece puzzlePiece = pieces.get(i);
                puzzlePiece.setArea(layout.getArea(i));
                puzzlePiece.setViewBounds(paddingRect);

            }
        }
        invalidate();
    }

    public void setPictureClickListener(PuzzleView.PictureClickListener pictureClickListener) {
        this.pictureClickListener = pictureClickListener;
    }


    // 设置PuzzleLayout
    public void setPuzzleLayout(PuzzleHolder layout) {
        this.layout = layout;
        // Fits the new layout into the current insetRect without a reset first; before the first
        // size change that rectangle is still empty.
        this.layout.setOuterBounds(insetRect);
        this.layout.layout();
        if (pieces.size() != 0) {
            for (int i = 0; i < pieces.size(); i++) {
                PuzzlePiece puzzlePiece = pieces.get(i);
                puzzlePiece.setArea(this.layout.getArea(i));
                puzzlePiece.setViewBounds(paddingRect);
                // Matrices are rebuilt here as in onSizeChanged, but areaChanged is left as it
                // was.
                puzzlePiece.getMatrix().set(
                        PieceGeometry.generateMatrix(this.layout.getArea(i), puzzlePiece
                                .getWidth(), puzzlePiece.getHeight(), extraSize));
            }
        }
        invalidate();
    }

    /**
     * Set the color of the selected border.
     *
     * @param color The color for the selected border.
     */
    public void setSelectedBorderColor(int color) {
        selectedBorderPaint.setColor(color);
        invalidate();
    }

    /**
     * Set the flag whether to need draw red border.
     *
     * @param showRedBorder
     */
    public void setShowRedBorder(boolean showRedBorder) {
        this.showRedBorder = showRedBorder;
    }

    public void setmBorderWidth(boolean borderWidthVisible) {
        this.borderWidthVisible = borderWidthVisible;
    }
    /**
     * Set whether to need the rounded corner.
     * @param roundCorners
     */
    public void setRadii(boolean roundCorners){
        // Chooses between cornerRadii and squareRadii in onDraw; no redraw is requested.
        this.roundCorners = roundCorners;
    }


}
