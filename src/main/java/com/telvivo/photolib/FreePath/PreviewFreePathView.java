/*
 * Draws a non-interactive preview of a collage: each piece is clipped to the bounding box of its
 * path from a CollageLayoutModel, with an optional outer rectangle, piece outlines and borders,
 * and seam highlights for a selected piece. onSizeChanged derives layoutRect from the padding and
 * innerRect as that area inset by half the border margin. It then gives each piece its mask,
 * bounds and path and scales each piece's bitmap to cover its path bounds. onDraw draws nothing
 * until setCollageLayoutModel has supplied a model. Several setters recompute innerRect or the
 * paths directly, while the draw-flag setters only store a flag for the next redraw.
 */
package com.telvivo.photolib.FreePath;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.FreePath.Json.Direction;
import com.telvivo.photolib.FreePath.geometry.CollageLayoutModelUtil;
import com.telvivo.photolib.FreePath.geometry.DividerPoints;
import com.telvivo.photolib.FreePath.geometry.PointF2;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.FreePath.model.Edge;
import com.telvivo.photolib.FreePath.model.Polygon;
import com.common.code.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public  class PreviewFreePathView extends View
{

    private Handler handler;

    private Context context;

    /**
     * Drawn by index alongside piecePaths: piece i is clipped by path i.
     */
    private List<FreePathPiece> pieces;

    private ArrayList<Polygon> frames;

    private ArrayList<Edge> moveHandles;

    private List<Path> piecePaths;

    private List<Bitmap> bitmaps;

    private CollageLayoutModel layoutModel;

    private Paint fillPaint;

    private Paint redLinePaint;

    private Paint borderPaint = new Paint();

    private float borderStrokeWidth;

    private float selectedStrokeWidth;

    private Paint outlinePaint;

    private Paint outerPaint;

    private Paint highlightPaint;

    private int innerPadding = 10;

    private float handleSize;

    private List<PointF2> controlPoints;

    private int viewWidth;

    private int viewHeight;

    private RectF clipBounds;

    /**
     * Gap between pieces; half of it insets innerRect from layoutRect and each piece's clip area.
     */
    private float borderMargin;

    private float cornerRadius;

    private boolean drawPathBorder = false;

    private boolean drawOuterBorder = false;

    private boolean drawRedLine = true;

    private PaintFlagsDrawFilter drawFilter;

    private float touchSlop;

    /**
     * Selects which seams and which drawing of the selected piece onDraw and drawSeams produce.
     */
    private FreePathView.Mode mode = FreePathView.Mode.NONE;

    private PointF2 tempPointA = new PointF2();

    private PointF2 tempPointB = new PointF2();

    /**
     * Content area inside the view padding.
     */
    private Rect layoutRect;

    /**
     * layoutRect inset by the border margin; used as piece bounds and divider extent.
     */
    private Rect innerRect;

    /**
     * Reused buffer that DividerPoints.computeDividerPoints fills with a handle's two endpoints.
     */
    private List<PointF2> segmentPoints = new ArrayList<PointF2>();

    private CornerPathEffect cornerEffect;

    private boolean showWhiteBorder;

    private FreePathPiece selectedPiece;

    private FreePathPiece swappedPiece;

    private FreePathView.OnPieceSelectedListener onPieceSelectedListener;

    public PreviewFreePathView(Context context)
    {
        super(context);
        initialize(context);
    }

    public PreviewFreePathView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public PreviewFreePathView(Context context, AttributeSet attrs,
                               int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Returns the scale that makes the bitmap cover the piece's path bounds less half the margin
     * on each side. The aspect ratios are compared by cross-multiplying: a 400x200 bitmap in a
     * 100x100 clip gives 400*100 > 100*200, so the height decides, scale = 100/200 = 0.5, a
     * 200x100 image that overflows only in width.
     */
    private float computeScale(final FreePathPiece piece)
    {
        final RectF clip = new RectF(piece.getPathBounds());
        clip.inset(borderMargin * 0.5f, borderMargin * 0.5f);
        float scaleBy;
        // scale so the bitmap covers the clip area
        if (piece.getBitmapWidth() * clip.height() > clip.width() * piece.getBitmapHeight())
        {
            scaleBy = (clip.height() + 0.0f)
                    / piece.getBitmapHeight();
        }
        else
        {
            scaleBy = (clip.width() + 0.0f)
                    / piece.getBitmapWidth();
        }
        return scaleBy;
    }

    /**
     * Outlines the piece in redLinePaint when drawRedLine is set, then marks in bold each move
     * handle that borders this piece.
     */
    private void drawSeams(final Canvas canvas, final FreePathPiece piece)
    {
        final Path path = piece.getPath();

        if (drawRedLine)
        {
            canvas.drawPath(path, redLinePaint);
        }

        // With the red line off, seams are only drawn in NONE, SWAP and MOVE modes.
        if (!drawRedLine
                && mode != FreePathView.Mode.NONE && mode != FreePathView.Mode.SWAP && mode != FreePathView.Mode.MOVE)
        {
            return;
        }

        moveHandles = layoutModel.borders;
        for (int i = 0; i < moveHandles.size(); i++)
        {
            final Edge edge = moveHandles.get(i);
            final Direction directionToCenter = edge.getDirection();
            // Falls back to the full layout area when innerRect has collapsed to nothing.
            if (innerRect.width() <= 0 || innerRect.height() <= 0)
                innerRect.set(layoutRect);

            DividerPoints.computeDividerPoints(segmentPoints, edge, innerRect);
            if ( segmentPoints != null && segmentPoints.size() == 2 )
            {
                final PointF2 a = segmentPoints.get(0);
                final PointF2 b = segmentPoints.get(1);
                boolean borderOnPath = false;

                // A handle borders the piece when both of its endpoints, pushed 1 + borderMargin
                // px to one side, lie inside the piece. With a margin of 10 and a = (0,100), the
                // horizontal case tests y = 111 below and y = 89 above.
                if (directionToCenter == Direction.UP_DOWN)
                {
                    // horizontal
                    borderOnPath = ((piece.contains(a.x, a.y + 1.0f + borderMargin)
                            && piece.contains(b.x, b.y + 1.0f + borderMargin))
                            || (piece.contains(a.x, a.y - 1.0f - borderMargin)
                            && piece.contains(b.x, b.y - 1.0f - borderMargin)));
                }
                else if (directionToCenter == Direction.LEFT_RIGHT)
                {
                    // vertical
                    borderOnPath = ((piece.contains(a.x + 1.0f + borderMargin, a.y)
                            && piece.contains(b.x + 1.0f + borderMargin, b.y))
                            || (piece.contains(a.x - 1.0f - borderMargin, a.y)
                            && piece.contains(b.x - 1.0f - borderMargin, b.y)));
                }

                if (borderOnPath)
                {
                    // The paint is shared, so the width is set back to the 4 from initPaints after
                    // the bold line; otherwise later outlines would be 12 wide.
                    redLinePaint.setStrokeWidth(12);
                    canvas.drawLine(a.x, a.y, b.x, b.y, redLinePaint);
                    redLinePaint.setStrokeWidth(4);
                }
            }
        }
    }

    private void initialize(final Context context)
    {
        this.context = context;
        piecePaths = new ArrayList<Path>();
        pieces = new ArrayList<FreePathPiece>();
        bitmaps = new ArrayList<Bitmap>();
        layoutRect = new Rect();
        innerRect = new Rect();
        controlPoints= new ArrayList<PointF2>();

        final ViewConfiguration configuration = ViewConfiguration.get(context);

        touchSlop = configuration.getScaledTouchSlop();
        // Handle size of 15 dp converted to pixels for the current display.
        handleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                15.0f, getResources().getDisplayMetrics());
        initPaints();

        handler = new Handler();
    }

    /**
     * Every piece gets the full layoutRect as mask and the given rect as bounds and is flagged to
     * need its bitmap again. Paths are rebuilt only for a non-empty rect, so an empty one keeps
     * the previous paths.
     */
    private void layoutPieces(final Rect bounds)
    {
        // set a mask to each piece
        for (int i = 0; i < pieces.size(); i++)
        {
            final FreePathPiece piece = pieces.get(i);
            piece.setMaskSize(layoutRect);
            piece.needsBitmap = true;
            piece.setBounds(bounds);
        }

        if (bounds.width() > 0 && bounds.height() > 0)
        {
            piecePaths.clear();
            CollageLayoutModelUtil.collectPaths(piecePaths, layoutModel, bounds);
        }
    }

    /**
     * Resets the matrix, moves the bitmap's centre onto the path-bounds centre, then scales about
     * that point. For bounds centred at (150,100) and a 400x200 piece, the translation is (-50,0).
     * If bounds is null the matrix stays reset.
     */
    private void layoutPiece(final FreePathPiece piece)
    {
        final Matrix matrix = piece.getMatrix();
        matrix.reset();

        if (innerRect.width() <= 0 || innerRect.height() <= 0)
            innerRect.set(layoutRect);

        final RectF bounds = piece.getPathBounds();
        if (bounds == null)
        {
            return;
        }

        piece.translate(bounds.centerX() - piece.getWidth() / 2,
                bounds.centerY() - piece.getHeight() / 2);
        float scale = computeScale(piece);
        piece.zoom2(scale, bounds.centerX(), bounds.centerY());
    }

    public void refreshPieces()
    {
        if (pieces == null || pieces.size() <= 0) return ;

        for (int i = 0; i < pieces.size(); i++)
        {
            final FreePathPiece piece = pieces.get(i);
            layoutPiece(piece);
        }
    }

    /**
     * The highlight, border and red-line paints start as copies of fillPaint, so they share its
     * anti-aliasing, filtering and round joins.
     */
    public void initPaints()
    {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        highlightPaint = new Paint(fillPaint);
        highlightPaint.setColor(0xffffffff);
        highlightPaint.setStrokeWidth(4);

        borderStrokeWidth = DensityUtil.dp2px(1.f);
        borderPaint = new Paint(fillPaint);
        borderPaint.setColor(-6710887);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderStrokeWidth);

        redLinePaint = new Paint(fillPaint);
        redLinePaint.setColor(context.getResources().getColor(ColorIds.selectedBorder));
        redLinePaint.setStyle(Paint.Style.STROKE);
        redLinePaint.setStrokeWidth(4);

        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setColor(context.getResources().getColor(ColorIds.outerFill));

        outlinePaint = new Paint();
        // The outline is always 3 dp wider than the border stroke; setBorderStrokeWidth keeps this
        // relation.
        selectedStrokeWidth = borderStrokeWidth
                + DensityUtil.dp2px(3.f);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(-14211289);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(selectedStrokeWidth);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {

        // Without a model nothing is drawn, not even the background.
        if (layoutModel == null) return;

        final Drawable background = getBackground();
        if (background != null) background.draw(canvas);

        // draw pieces
        if (pieces.size() > 0)
        {
            for (int i = 0; i < pieces.size(); i++)
            {
                final FreePathPiece piece = pieces.get(i);
                // In SWAP mode the selected piece is skipped here and drawn half-transparent on
                // top at the end.
                if (piece != selectedPiece || mode != FreePathView.Mode.SWAP)
                {
                    // Assumes piecePaths has a path at every index of pieces; the clip is the
                    // path's bounding rectangle, not the path shape.
                    final Path path = piecePaths.get(i);
                    if (clipBounds == null)
                    {
                        clipBounds = new RectF();
                    }
                    path.computeBounds(clipBounds, true);
                    canvas.save();
                    canvas.clipRect(clipBounds);
                    piece.draw(canvas, highlightPaint);
                    canvas.restore();
                }
            }
        }

        if (showWhiteBorder)
        {
            // draw outer rect
            canvas.drawRect(layoutRect, outerPaint);

            // Doubled for this pass only and restored after, so the shared outlinePaint keeps
            // selectedStrokeWidth.
            outlinePaint.setStrokeWidth(selectedStrokeWidth * 2);

            // draw out line of each piece
            for (int i = 0; i < piecePaths.size(); i++)
                canvas.drawPath(piecePaths.get(i), outlinePaint);

            outlinePaint.setStrokeWidth(selectedStrokeWidth);
        }

        if (drawPathBorder)
        {
            // draw border of each piece
            for (int i = 0; i < piecePaths.size(); i++)
                canvas.drawPath(piecePaths.get(i), borderPaint);
        }

        if (drawOuterBorder)
        {
            // draw outer rect
            borderPaint.setStrokeWidth(borderStrokeWidth * 2);
            canvas.drawRect(layoutRect, borderPaint);
            borderPaint.setStrokeWidth(borderStrokeWidth);
        }

        // Outside SWAP the selected piece's seams are drawn; in SWAP it is redrawn at alpha 128
        // and the seams shown are those of the swap target.
        if (selectedPiece != null && mode != FreePathView.Mode.SWAP) drawSeams(canvas, selectedPiece);

        if (selectedPiece != null && mode == FreePathView.Mode.SWAP)
        {
            selectedPiece.drawWithAlpha(canvas, highlightPaint, 128);
            if (swappedPiece != null) drawSeams(canvas, swappedPiece);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left,
                            final int top, final int right, final int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Forces a software layer on every layout pass.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
                                 final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // layout pieces
        layoutRect.left = getPaddingLeft();
        layoutRect.top = getPaddingTop();
        layoutRect.right = w - getPaddingRight();
        layoutRect.bottom = h - getPaddingBottom();

        innerRect.set(layoutRect);
        innerRect.inset((int)(borderMargin * 0.5f), (int)(borderMargin * 0.5f));
        if (layoutModel != null)
        {
            layoutPieces(innerRect);
            refreshPieces();
        }
        invalidate();
    }

    public void setBorderColor(final int color)
    {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * Updates each piece's eraser stroke, then recomputes innerRect and piece layout through
     * setOuterBorderPadding. refreshPieces is not called here, so bitmap fitting is not redone.
     */
    public void setBorderMargin(float pixel)
    {
        borderMargin = pixel;
        for (int i = 0; i < pieces.size(); i++)
        {
            pieces.get(i).eraserPaint.setStrokeWidth(pixel);
        }
        setOuterBorderPadding(pixel * 0.5f);
        invalidate();
    }

    public void setBorderStrokeWidth(float pixel)
    {
        borderStrokeWidth = pixel;
        borderPaint.setStrokeWidth(borderStrokeWidth);
        selectedStrokeWidth = borderStrokeWidth
                + DensityUtil.dp2px(3.f);
        outlinePaint.setStrokeWidth(selectedStrokeWidth);
        invalidate();
    }

    public void setCircleRadius(float percentage)
    {
        // Radius is three times the given value, e.g. 10 gives 30 px. One effect object is shared
        // by the highlight, red-line and all piece paints.
        cornerRadius = percentage * 3.0f;
        cornerEffect = null;
        cornerEffect = new CornerPathEffect(cornerRadius);

        highlightPaint.setPathEffect(cornerEffect);
        redLinePaint.setPathEffect(cornerEffect);

        for (int i = 0; i < pieces.size(); i++)
        {
            pieces.get(i).strokePaint.setPathEffect(cornerEffect);
            pieces.get(i).eraserPaint.setPathEffect(cornerEffect);
            pieces.get(i).fillPaint.setPathEffect(cornerEffect);
        }

        invalidate();
    }

    /**
     * Pieces get new shapes only when their count equals the model's polygon count; otherwise they
     * keep their old shapes. Paths here span layoutRect, whereas layoutPieces builds them over
     * innerRect. Before the view has a size, no paths are built here and onSizeChanged builds them
     * later.
     */
    public void setCollageLayoutModel(CollageLayoutModel layout)
    {
        layoutModel = layout;

        for (int i = 0; i < pieces.size(); i++)
        {
            FreePathPiece piece = pieces.get(i);
            piece.setMaskSize(layoutRect);
            piece.setBounds(innerRect);
        }
        frames = layoutModel.polygons;

        if (pieces.size() == frames.size())
        {
            for (int i = 0; i < pieces.size(); i++)
            {
                pieces.get(i).setShape(frames.get(i));
            }
        }

        if (layoutRect.width() > 0 && layoutRect.height() > 0)
        {
            piecePaths.clear();
            CollageLayoutModelUtil.collectPaths(piecePaths, layoutModel, layoutRect);
        }

        invalidate();
    }

    /**
     * This and the other draw-flag setters do not invalidate; the flag applies on the next redraw.
     */
    public void setNeedDrawOuterBorder(final boolean need)
    {
        drawOuterBorder = need;
    }

    public void setNeedDrawPathBorder(final boolean need)
    {
        drawPathBorder = need;
    }

    public void setNeedDrawRedLine(final boolean need)
    {
        drawRedLine = need;
    }

    public void setNeedDrawWhiteBorder(final boolean need)
    {
        showWhiteBorder = need;
    }


    public void setOnPieceSelectedListener(FreePathView.OnPieceSelectedListener listener)
    {
        // A null listener is ignored, so the previous one stays registered.
        if (listener != null) onPieceSelectedListener = listener;
    }

    /**
     * The padding is truncated to whole pixels before insetting, and pieces are laid out again
     * over the new rect.
     */
    public void setOuterBorderPadding(final float pixel)
    {
        innerRect.set(layoutRect);
        innerRect.inset((int)pixel, (int)pixel);
        layoutPieces(innerRect);
    }

    public void setSelectedBorderColor(final int color)
    {
        // No invalidate here; the new color shows on the next redraw.
        redLinePaint.setColor(color);
    }

}
