/*
 * Shows several photos in the cells of a polygon collage layout and lets the user drag, pinch-zoom
 * and long-press to swap them. setCollageLayoutModel, onSizeChanged and setOuterBorderPadding
 * build piecePaths from the layout and the current bounds, and addPiece creates one FreePathPiece
 * per polygon with a matrix that makes its bitmap fill the cell. onDraw pairs pieces.get(i) with
 * piecePaths.get(i), so both lists must keep the same order. Touch handling is a state machine
 * over Mode: a 500 ms runnable posted on handler turns DRAG into SWAP, and releasing in SWAP
 * broadcasts the two layout indices. layoutModel must be set before addPiece, which reads its
 * polygons.
 */
package com.telvivo.photolib.FreePath;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import app.picker.util.DisplayUtils;
import app.picker.util.RomUtils;
import com.base.common.ads.ConfigFlags;
import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.FreePath.Json.Direction;
import com.telvivo.photolib.FreePath.geometry.CollageLayoutModelUtil;
import com.telvivo.photolib.FreePath.geometry.DividerPoints;
import com.telvivo.photolib.FreePath.geometry.PointF2;
import com.telvivo.photolib.FreePath.geometry.PointMath;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.FreePath.model.Edge;
import com.telvivo.photolib.FreePath.model.Polygon;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.telvivo.photolib.collage.photoview.PhotoPoints;
import com.telvivo.photolib.collage.view.ZoomGroup;

import java.util.ArrayList;
import java.util.List;

public class FreePathView extends View
{
    /**
     * Callbacks driven by onTouchEvent: onPieceSelected when ACTION_DOWN hits a piece,
     * onDragStarted when movement first passes the 5 dp threshold, onTouchUp on every ACTION_UP,
     * and close when no piece is held after an up.
     */
    public interface OnPieceSelectedListener {

        void onPieceSelected(int pieceIndex);

        void onTouchUp();

        void close();

        void onDragStarted(FreePathView targetView);
    }

    /**
     * NONE is idle; MOVE is set when the down point is near a layout border; DRAG is set when a
     * piece is hit; SWAP is set by the delayed runnable after 500 ms; ZOOM is set when a second
     * pointer goes down while a piece is held.
     */
    public enum Mode {
        NONE, MOVE, DRAG, ZOOM, SWAP
    }

    private Context context;

    private int gapSize = 10; // 间隙大小

    /**
     * One Path per layout polygon, filled by CollageLayoutModelUtil.collectPaths; indexed in step
     * with pieces, so there must be at least as many paths as pieces.
     */
    private List<Path> piecePaths; // 每个piece的 Path

    /**
     * Each piece keeps its layout polygon index in its index field, which may differ from its
     * position in this list.
     */
    private List<FreePathPiece> pieces; // FreePathPiece 列表

    private List<Bitmap> bitmaps;

    private List<String> bitmapPaths;

    /**
     * Four corner points per piece, read only in recover mode to rebuild each piece's matrix.
     */
    private List<PhotoPoints> pointsList;

    /**
     * Content area: view size minus padding, set in onSizeChanged.
     */
    private Rect viewBounds;// 画布大小
    /**
     * viewBounds inset by half the margin and the outer padding in onSizeChanged, or by the
     * padding alone in setOuterBorderPadding; used for paths and border hit-testing.
     */
    private Rect pieceBounds;

    private ArrayList<Polygon> layoutBorders; // 所有的多边形

    private ArrayList<Edge> borderLines;

    private ArrayList<CollageLayoutModel> collageLayoutModels;

    /**
     * When true, onDraw first draws through drawPiecesWithPoints; ACTION_DOWN clears it.
     */
    private boolean recoverMode;

    /**
     * Platform touch slop in px; moving farther than this from the down point cancels the pending
     * swap timer unless SWAP is already active.
     */
    private float touchSlop;

    private CollageLayoutModel layoutModel;

    private List<PointF2> anchors;

    /**
     * Holds three times the value given to setCircleRadius and is the radius of cornerEffect.
     */
    private float circleRadius;
    private CornerPathEffect cornerEffect;

    // 边框属性
    private float defaultPadding, borderMargin, borderStrokeWidth,
            whiteStrokeWidth, borderPadding;

    // 画笔设置
    private PaintFlagsDrawFilter drawFilter;
    private Paint fillPaint, whitePaint, selectedBorderPaint,
            outlinePaint, whiteBorderPaint;

    /**
     * Piece held at the previous DRAG release; compared on the next release to tell a repeat tap
     * from a tap on another piece.
     */
    private FreePathPiece draggedPiece;
    private FreePathView.Mode mode = FreePathView.Mode.NONE;
    /**
     * Reused list that findTouchedBorder fills with a border's two end points; drawSelectedBorder
     * later reads whatever it was last left holding.
     */
    private List<PointF2> borderAnchors = new ArrayList<>();
    private PointF2 touchAnchor = new PointF2();
    /**
     * Reused point holding the down position for the segment test.
     */
    private PointF2 hitAnchor = new PointF2();
    private Edge hitBorder;

    /**
     * dragging turns true once a move passes 5 dp; moved records that a DRAG or MOVE actually
     * shifted a piece; pressPending stays true from a down until the first move past the
     * threshold.
     */
    private boolean dragging;
    private boolean moved;
    private boolean deleted;
    private boolean pressPending;
    private float lastX, lastY, downX, downY;
    /**
     * Pinch state captured at ACTION_POINTER_DOWN; zoomPiece updates lastPinchDistance after each
     * accepted step.
     */
    private float pinchAngle, lastPinchDistance;
    private PointF pinchCenter;

    private RectF pathBounds;
    /**
     * drawRedLine starts true; the other three flags start false until their setters run.
     */
    private boolean drawWhiteBorder, drawPathBorders, drawOuterBorder, drawRedLine = true;
    private int lastIndex;

    private boolean swapArmed;
    private int backColor;
    private String stringBackColor;

    private Paint borderPaint = new Paint();

    private int viewWidth;
    private int viewHeight;
    /**
     * theViewWidth is the screen width in dp, recorded in onLayout.
     */
    private int theViewWidth, position, borderProgress, marginProgress, cornerProgress;

    private OnPieceSelectedListener pieceSelectedListener;
    private FreePathPiece handlingPiece, swapTarget;

    /**
     * Runs the delayed DRAG-to-SWAP switch; removeCallbacksAndMessages(null) drops every pending
     * runnable on it.
     */
    private Handler handler;


    public FreePathView(Context context) {
        super(context);
        initView(context);
    }

    public FreePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FreePathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Euclidean distance between pointers 0 and 1, so the event must carry at least two pointers;
     * pointers at (0,0) and (30,40) give 50.
     */
    private float pointerDistance(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Center-crop scale: the cell bounds are inset by half the margin on each side, then the
     * aspect ratios are compared by cross-multiplying, and the larger of the two fits is chosen so
     * the bitmap covers the frame. For a 200x100 frame and a 400x400 bitmap, 100*400 is not
     * greater than 200*400, so the scale is 200/400 = 0.5, giving 200x200, which covers 200x100.
     */
    private float calculateFillScale(FreePathPiece piece) {
        RectF frame = new RectF(piece.getPathBounds());
        frame.inset(borderMargin * 0.5f, borderMargin * 0.5f);
        float scale = frame.height() * piece.getBitmapWidth() > frame
                .width() * piece.getBitmapHeight() ? (frame.height() + 0.0f)
                / piece.getBitmapHeight() : (frame.width() + 0.0f)
                / piece.getBitmapWidth();
        ConfigFlags.logMessage("FreePathView","calculateFillScaleFactor() 计算出的scale: " + scale);
        return scale;
    }

    /**
     * Midpoint of the first two pointers, used as the pinch pivot.
     */
    private PointF pointerMidpoint(MotionEvent event) {
        float x = 0.5f * (event.getX(0) + event.getX(1));
        float y = 0.5f * (event.getY(0) + event.getY(1));
        return new PointF(x, y);
    }

    /**
     * Angle in degrees, from -180 to 180, of the vector from pointer 1 to pointer 0.
     */
    private float pointerAngle(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
    /**
     * Centres the bitmap on its cell, then scales about the cell centre with the same cover rule
     * as calculateFillScale. For a cell (0,0,300,200), a 600x300 bitmap and no margin, the
     * translation is (-150,-50); 200*600 > 300*300, so the scale is 200/300, which yields 400x200
     * covering the cell. The halves use integer division, so an odd width of 101 gives 50. Without
     * a layout model the identity matrix is returned.
     */
    private Matrix createPieceMatrix(Bitmap bitmap, int index) {
        RectF r = layoutModel != null ? CollageLayoutModelUtil.getPieceBounds(layoutModel.polygons.get(index), viewBounds) : null;
        Matrix matrix = new Matrix();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (r != null) {
            // The translation comes before the inset, so centring uses the full cell and only the
            // scale accounts for the margin.
            matrix.postTranslate(r.centerX() - bw / 2, r.centerY() - bh / 2);
            r.inset(borderMargin * 0.5f, borderMargin * 0.5f);
            float scale = (r.height() * bw > r.width() * bh) ? (r.height() + 0.0f) / bh
                    : (r.width() + 0.0f) / bw;
            matrix.postScale(scale, scale, r.centerX(), r.centerY());
        }
        return matrix;
    }


    /**
     * A null bitmap is ignored. backIndex selects the polygon and becomes the piece index. The
     * corner effect and eraser width are applied so that a new piece matches the current border
     * settings.
     */
    public void addPiece(Bitmap bitmap, int backIndex) {
        if (bitmap == null) {
            return;
        }
        Matrix m = createPieceMatrix(bitmap, backIndex);
        FreePathPiece piece = new FreePathPiece(bitmap,viewBounds,layoutModel.polygons.get(backIndex), m, backIndex);
        piece.fillPaint.setPathEffect(cornerEffect);
        piece.eraserPaint.setPathEffect(cornerEffect);
        piece.eraserPaint.setStrokeWidth(borderMargin);
        pieces.add(piece);
    }

    /**
     * 使用给定矩阵的副本添加图片
     */
    public void addPieceWithMatrix(Bitmap bitmap, int i, Matrix m) {
        Matrix matrixCopy = new Matrix();
        matrixCopy.set(m);

        FreePathPiece piece = new FreePathPiece(bitmap, viewBounds, layoutModel.polygons.get(i), matrixCopy, i);
        piece.fillPaint.setPathEffect(cornerEffect);
        piece.eraserPaint.setPathEffect(cornerEffect);
        piece.eraserPaint.setStrokeWidth(borderMargin);
        pieces.add(piece);
    }

    /**
     * When the host is a PuzzleActivity with a current view, an event consumed by a different
     * current view returns false here. On ACTION_UP a synthetic DOWN and then UP at the same
     * coordinates are sent to every view from last to first, and the UP pass stops at the first
     * view that returns true; that result is returned. All other events go to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getContext() instanceof PuzzleActivity && ((PuzzleActivity) getContext()).getCurrentView() != null) {
            if (!(((PuzzleActivity) getContext()).getCurrentView().equals(this)) && ((PuzzleActivity) getContext()).getCurrentView().onTouchEvent(ev)) {
                return false;
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                //如果是松手操作
                //记录返回值
                boolean result = false;
                List<View> views = ((PuzzleActivity) getContext()).getAllViews();

                //分发一个down事件给其他View
                for (int j = views.size() - 1; j >= 0; j--) {
                    // Each synthetic event is obtained with meta state 0 and recycled right after
                    // use.
                    MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, ev.getX(), ev.getY(), 0);
                    views.get(j).onTouchEvent(down);
                    down.recycle();
                }
                //再分发一个up事件
                for (int j = views.size() - 1; j >= 0; j--) {
                    MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, ev.getX(), ev.getY(), 0);
                    result = views.get(j).onTouchEvent(up);
                    up.recycle();
                    //只要有一个View处理了，就结束后面View的事件分发
                    if (result) {
                        break;
                    }
                }
                if (ev.getAction()==MotionEvent.ACTION_UP){
                    // Releasing during SWAP without any DRAG or MOVE displacement drops the held
                    // piece.
                    if(mode==Mode.SWAP && !moved){
                        handlingPiece = null;
                    }

                    // Cancels the pending 500 ms swap switch so it cannot fire after the finger is
                    // lifted.
                    handler.removeCallbacksAndMessages(null);
                    return result;
                }


                handler.removeCallbacksAndMessages(null);
                return super.dispatchTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);

        }

        return super.dispatchTouchEvent(ev);
    }

    public int getBackColor() {
        return backColor;
    }

    public float getBorderMargin() {
        return borderMargin;
    }

    public float getBorderPadding() {
        return borderPadding;
    }

    public int getBorderProgress() {
        return borderProgress;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public CollageLayoutModel getCollageLayoutModel() {
        return layoutModel;
    }

    public ArrayList<CollageLayoutModel> getCollageLayoutModels() {
        return collageLayoutModels;
    }

    public int getCornerProgress() {
        return cornerProgress;
    }

    public List<FreePathPiece> getFreePathPieces() {
        return pieces;
    }

    public List<String> getFreePuzzleBitmapPathList() {
        return bitmapPaths;
    }

    public FreePathPiece getHandlingPiece() {
        return handlingPiece;
    }

    public boolean getIsManuallyAdded() {
        return manuallyAdded;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public int getMarginProgress() {
        return marginProgress;
    }

    public OnPieceSelectedListener getOnPieceSelectedListener() {
        return pieceSelectedListener;
    }

    public List<PhotoPoints> getPointsList() {
        return pointsList;
    }

    public int getPosition() {
        return position;
    }

    public String getStringBackColor() {
        return stringBackColor;
    }

    public int getTheViewWidth() {
        return theViewWidth;
    }

    //重置所有图片
    public void resetAllPieces() {

        // A null or empty list leaves nothing to reset.
        if (pieces != null && pieces.size() > 0) {
            for (int i = 0; i < pieces.size(); i++) {
                resetPiece(pieces.get(i));
            }
        }
    }

    /**
     * Returns the layout polygon index, not the position in pieces.
     */
    public int getPieceIndex(FreePathPiece currentPiece) {
        return currentPiece.index;
    }

    /**
     * In recover mode the point-based pass runs first and the normal pass then draws over it. A
     * null layout stops drawing. Each piece is clipped to the bounding rectangle of its path, not
     * to the path itself. In SWAP the held piece is skipped in the loop and drawn on top at alpha
     * 128. Border strokes are doubled and then restored because the paints are shared. The timings
     * are only logged.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        long startTime = System.currentTimeMillis();
        if (recoverMode){
            drawPiecesWithPoints(canvas,pointsList);
        }
        if (layoutModel ==null){
            ConfigFlags.logMessage("FreePathView","mCollageLayoutModel = null ");
            return;
        }

        ConfigFlags.logMessage("FreePathView","onDraw() ~~~~~~~~~~~~~~~");

        Drawable background = getBackground();
        if (background != null) {
            background.draw(canvas);
        }

        long endbackground = System.currentTimeMillis();

        if (pieces.size()==0){
            ConfigFlags.logMessage("FreePathView","mFreePathPieces: 0 ----- 不绘制图片");
        }
        for (int i = 0; i < pieces.size(); i++) {
            FreePathPiece currentPiece = pieces.get(i);
            if (currentPiece==handlingPiece && mode==Mode.SWAP){
                continue;
            }
            Path clip = piecePaths.get(i);
            if (pathBounds == null) {
                pathBounds = new RectF();
            }
            // pathBounds is reused across pieces and frames instead of being allocated per draw.
            clip.computeBounds(pathBounds, true);
            canvas.save();
            canvas.clipRect(pathBounds);
            currentPiece.draw(canvas, whitePaint);
            canvas.restore();
        }
        // Strokes are centred on the path, so doubling the width puts a full width on each side of
        // every shared edge; the width is restored afterwards for other users of whiteBorderPaint.
        if (drawWhiteBorder) {
            canvas.drawRect(viewBounds, outlinePaint);
            whiteBorderPaint.setStrokeWidth(whiteStrokeWidth * 2);
            for (int i = 0; i < piecePaths.size(); i++) {
                ConfigFlags.logMessage("FreePathView","绘制内部白粗线");
                canvas.drawPath(piecePaths.get(i), whiteBorderPaint);
            }
            ConfigFlags.logMessage("FreePathView","绘制外部白粗线");
            whiteBorderPaint.setStrokeWidth(whiteStrokeWidth);
        }
        if (drawPathBorders) {
            for (int i = 0; i < piecePaths.size(); i++) {
                Path clip = piecePaths.get(i);
                ConfigFlags.logMessage("FreePathView","绘制的path: " + clip.toString());
                canvas.drawPath(clip, borderPaint);
            }
        }

        if (drawOuterBorder) {
            ConfigFlags.logMessage("FreePathView","绘制边界 ");
            // The rectangle edge lies on the view border, so only the inner half of the doubled
            // stroke stays inside the view.
            borderPaint.setStrokeWidth(borderStrokeWidth * 2);
            canvas.drawRect(viewBounds, borderPaint);
            borderPaint.setStrokeWidth(borderStrokeWidth);
        }

        long endDrawContent = System.currentTimeMillis();

        // Outside SWAP the held piece gets the selection outline; in SWAP the outline moves to the
        // current drop target.
        if (handlingPiece != null && mode != Mode.SWAP) {
            drawSelectedBorder(canvas, handlingPiece);
        }
        if (handlingPiece != null && mode == Mode.SWAP) {
            handlingPiece.drawWithAlpha(canvas, whitePaint, 128);
            if (swapTarget != null) {
                drawSelectedBorder(canvas, swapTarget);
            }
        }

        long endDrawRedLine = System.currentTimeMillis();
        long timeCount0 = endbackground - startTime;
        ConfigFlags.logMessage("FreePathView","背景绘制时间： " + timeCount0 );
        long timeCount1 = endDrawRedLine - endDrawContent;
        ConfigFlags.logMessage("FreePathView","红线绘制时间： " + timeCount1 );
        ConfigFlags.logMessage("FreePathView","onDraw总绘制时间： " + (endDrawRedLine - startTime));
    }

    /**
     * Same pass as onDraw, except that before each piece is drawn the matrix returned by its
     * getMatrix is set by setPolyToPoly so the bitmap corners land on the saved points. pointsList
     * needs an entry for every piece position i.
     */
    private void drawPiecesWithPoints(Canvas canvas,List<PhotoPoints> pointsList) {
        if (layoutModel ==null){
            ConfigFlags.logMessage("FreePathView","mCollageLayoutModel = null ");
            return;
        }

        Drawable background = getBackground();
        if (background != null) {
            background.draw(canvas);
        }

        long startTime1 = System.currentTimeMillis();
        if (pieces.size()==0){
            ConfigFlags.logMessage("FreePathView","mFreePathPieces: 0 ----- 不绘制图片");
        }
        for (int i = 0; i < pieces.size(); i++) {
            FreePathPiece currentPiece = pieces.get(i);
            if (currentPiece==handlingPiece && mode==Mode.SWAP){
                continue;
            }
            Path clip = piecePaths.get(i);
            if (pathBounds == null) {
                pathBounds = new RectF();
            }
            clip.computeBounds(pathBounds, true);
            canvas.save();
            canvas.clipRect(pathBounds);


            float x1 = pointsList.get(i).getX1();
            float y1 = pointsList.get(i).getY1();
            float x2 = pointsList.get(i).getX2();
            float y2 = pointsList.get(i).getY2();
            float x3 = pointsList.get(i).getX3();
            float y3 = pointsList.get(i).getY3();
            float x4 = pointsList.get(i).getX4();
            float y4 = pointsList.get(i).getY4();

            // Source corners in clockwise order: top-left, top-right, bottom-right, bottom-left of
            // the piece size.
            float[] src = new float[8];
            src[0] = 0;
            src[1] = 0;
            src[2] = currentPiece.getWidth();
            src[3] = 0;
            src[4] = currentPiece.getWidth();
            src[5] = currentPiece.getHeight();
            src[6] = 0;
            src[7] = currentPiece.getHeight();
            float[] dst = new float[8];
            dst[0] = x1;
            dst[1] = y1;
            dst[2] = x2;
            dst[3] = y2;
            // The third destination is point 4 and the fourth is point 3, so PhotoPoints stores
            // bottom-right as point 4 and bottom-left as point 3.
            dst[4] = x4;
            dst[5] = y4;
            dst[6] = x3;
            dst[7] = y3;
            currentPiece.getMatrix().setPolyToPoly(src,0,dst,0,4);


            currentPiece.draw(canvas, whitePaint);
            canvas.restore();
        }

        if (drawWhiteBorder) {
            canvas.drawRect(viewBounds, outlinePaint);
            whiteBorderPaint.setStrokeWidth(whiteStrokeWidth * 2);
            for (int i = 0; i < piecePaths.size(); i++) {
                ConfigFlags.logMessage("FreePathView","绘制内部白粗线" );
                canvas.drawPath(piecePaths.get(i), whiteBorderPaint);
            }
            ConfigFlags.logMessage("FreePathView","绘制外部白粗线" );
            whiteBorderPaint.setStrokeWidth(whiteStrokeWidth);
        }
        if (drawPathBorders) {
            for (int i = 0; i < piecePaths.size(); i++) {
                Path clip = piecePaths.get(i);
                ConfigFlags.logMessage("FreePathView","绘制的path: " + clip.toString());
                canvas.drawPath(clip, borderPaint);
            }
        }

        if (drawOuterBorder) {
            ConfigFlags.logMessage("FreePathView","绘制边界 ");
            borderPaint.setStrokeWidth(borderStrokeWidth * 2);
            canvas.drawRect(viewBounds, borderPaint);
            borderPaint.setStrokeWidth(borderStrokeWidth);
        }

        long endDrawContent = System.currentTimeMillis();
    
        if (handlingPiece != null && mode != Mode.SWAP) {
            drawSelectedBorder(canvas, handlingPiece);
        }
        if (handlingPiece != null && mode == Mode.SWAP) {
            handlingPiece.drawWithAlpha(canvas, whitePaint, 128);
            if (swapTarget != null) {
                drawSelectedBorder(canvas, swapTarget);
            }
        }

    }

    /**
     * Records the view size and the screen width converted to dp. The cast requires the context to
     * be a PuzzleActivity. The view is switched to a software layer on every layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth =this.getWidth() ;
        viewHeight =this.getHeight() ;

        //记录屏幕宽度（px）
        WindowManager wm = ((PuzzleActivity)getContext()).getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();

        theViewWidth = DisplayUtils.pxToDp(getContext(),width);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Example: with w = h = 1080, no padding, a margin of 20 and an outer padding of 10,
     * pieceBounds becomes (20,20,1060,1060). The int casts truncate, so a margin of 15 gives an
     * inset of 7. With a layout set, paths are rebuilt and, unless stepping, every piece is fitted
     * to its cell again.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewBounds.left = getPaddingLeft();
        viewBounds.top = getPaddingTop();
        viewBounds.right = w - getPaddingRight();
        viewBounds.bottom = h - getPaddingBottom();
        pieceBounds.set(viewBounds);
        pieceBounds.inset((int) (borderMargin * 0.5f),
                (int) (borderMargin * 0.5f));
        pieceBounds.inset((int) borderPadding, (int) borderPadding);
        if (layoutModel !=null) {
            updatePieceBounds(pieceBounds);
            if (!stepping) {
                resetAllPieces();
            }
        }
        invalidate();
    }

    // 在这里获取触摸屏幕的XY坐标
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // While the zoom container reports a fast move, the up is swallowed before any state
            // changes, so mode keeps its value.
            if (ZoomGroup.touchActive && ZoomGroup.fastMove) {
                return true;
            }
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float deltaX, deltaY;
                // Clearing recover mode makes later draws use the pieces' own matrices.
                pressPending =true;
                recoverMode = false;
                lastX = deltaX = x;
                downX = deltaX;
                lastY = deltaY = y;
                downY = deltaY;

                // A border hit takes priority and keeps the current handlingPiece, so a later MOVE
                // drags whichever piece is already held.
                hitBorder = findTouchedBorder();
                if (hitBorder != null) {
                    mode = Mode.MOVE;
                } else if (mode == Mode.NONE) {
                    handlingPiece = findTouchedPiece();

                    if (handlingPiece!= null) {

                        if (pieceSelectedListener !=null) {
                            pieceSelectedListener.onPieceSelected(getPieceIndex(handlingPiece));
                        }

                        mode = Mode.DRAG;
                        // 这个接口还给挂了一个延迟，删除时需要注意
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mode = FreePathView.Mode.SWAP;
                                invalidate();
                            }
                        }, 500);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels the swap timer. Zoom is entered only with a held piece,
                // and pressPending is re-armed so the pinch also has to pass the movement
                // threshold.
                handler.removeCallbacksAndMessages(null);
                if (handlingPiece != null) {
                    handlingPiece.setDirty(true);
                    mode = FreePathView.Mode.ZOOM;
                    pressPending = true;
                }
                lastPinchDistance = pointerDistance(event);
                pinchAngle = pointerAngle(event);
                pinchCenter = pointerMidpoint(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is measured from the previous event, not from the down point.
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;

                if (pressPending) {
                    // Each axis is compared with 5 dp converted by DisplayUtils.dpToPx; if that
                    // gives 15 px, a move of (10,12) keeps dragging false.
                    if (Math.abs(dx) < DisplayUtils.dpToPx(getContext(),5) &&
                            Math.abs(dy) <  DisplayUtils.dpToPx(getContext(),5)) {
                        dragging = false;
                    }else {
                        dragging = true;
                        pressPending = false;

                        // This call has no null check, so a listener must be set before a drag
                        // passes the threshold; it fires each time pressPending flips to false.
                        if (mode == Mode.DRAG || mode == Mode.MOVE || mode == Mode.ZOOM || mode == Mode.SWAP) {
                            pieceSelectedListener.onDragStarted(this);
                        }
                    }
                }
                if (dragging) {
                    switch (mode) {
                        case MOVE:
                        case DRAG:
                            dragPiece(handlingPiece, event);
                            moved = true;
                            break;
                        case ZOOM:
                            zoomPiece(handlingPiece, event);
                            break;
                        case SWAP:
                            // The drop target is recomputed on each move and is null over empty
                            // space or over the held piece itself.
                            swapTarget = findPieceAt(event);
                            dragPiece(handlingPiece, event);
                            break;
                    }
                }

                // Moving away from the down point cancels a pending long-press swap, but once SWAP
                // is active the finger may travel freely.
                if (Math.abs(event.getX() - downX) > touchSlop ||
                        Math.abs(event.getY() - downY) > touchSlop) {
                    if (mode != Mode.SWAP) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }

                lastX = x;
                lastY = y;

                invalidate();
                RomUtils.flag = false;
                break;

            case MotionEvent.ACTION_UP:
                if (pieceSelectedListener!=null) {
                    pieceSelectedListener.onTouchUp();
                }
                switch (mode) {
                    // A still tap on the same piece as the last tap deselects it and disarms swap;
                    // a still tap on a different piece arms swap; the held piece is then
                    // remembered for the next comparison.
                    case DRAG:
                        if(draggedPiece==handlingPiece && !moved){
                            handlingPiece = null;
                            if(swapArmed){
                                swapArmed=false;
                            }
                        }else if(draggedPiece!=handlingPiece && !moved){
                            swapArmed = true;
                        }
                        draggedPiece = handlingPiece;

                        break;
                    case SWAP:
                        // This view does not exchange bitmaps itself. It broadcasts both layout
                        // indices inside its own package and re-fits both pieces.
                        if (handlingPiece !=null && swapTarget !=null) {  // 通知交换两张图片
                            Intent intent = new Intent();
                            intent.setAction("receiver_switch_bitmap");
                            intent.setPackage(getContext().getPackageName());
                            intent.putExtra("switch_bitmap_replace",handlingPiece.index);
                            intent.putExtra("switch_bitmap_will_replace",swapTarget.index);
                            context.sendBroadcast(intent);
                            resetPiece(handlingPiece);
                            resetPiece(swapTarget);
                            handlingPiece.setDirty(false);
                            draggedPiece = null;
                        }
                        handlingPiece = null;
                        swapTarget = null;
                        break;
                }

                handler.removeCallbacksAndMessages(null);
                // Every release ends the gesture: the mode returns to NONE and the moved flag is
                // cleared.
                mode = Mode.NONE;
                moved = false;
                invalidate();

                // After a deselect, a swap or a tap on empty space no piece remains held, so the
                // listener is told to close.
                if(handlingPiece == null){
                    if (pieceSelectedListener!=null){
                        pieceSelectedListener.close();
                    }
                }

                break;
            default:
                break;
        }
        return true;
    }

    // 第一次初始化
    private void initView(Context context) {
        this.context = context;

        piecePaths = new ArrayList<>();
        pieces = new ArrayList<>();
        bitmaps = new ArrayList<>();

        viewBounds = new Rect();
        pieceBounds =new Rect();

        anchors = new ArrayList<PointF2>();

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();

        defaultPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                15, getResources().getDisplayMetrics());

        initPaints();
        initLayoutModels();

        handler = new Handler();
    }

    private void loadCollageLayoutModels(Context context) {

        // Replaces the list of available layouts with what CollageLayoutLoader returns.
        collageLayoutModels = new CollageLayoutLoader().loadLayouts(context);
    }

    public void initLayoutModels(){
        loadCollageLayoutModels(getContext());
    }

    /**
     * The derived paints copy fillPaint's anti-alias, dither, filter, join and cap settings.
     * whiteStrokeWidth is always kept 3 dp wider than borderStrokeWidth, here and in
     * setBorderStrokeWidth.
     */
    public void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

          //填充画笔
        whitePaint = new Paint(fillPaint);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(4);
        borderStrokeWidth =DisplayUtils.dpToPx(context.getApplicationContext(),1);

        borderPaint = new Paint(fillPaint);
        borderPaint.setColor(-6710887); //灰色
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderStrokeWidth);
          //红线画笔（实线）
        selectedBorderPaint = new Paint(fillPaint);
        selectedBorderPaint.setColor(context.getResources().getColor(ColorIds.highlight));
        selectedBorderPaint.setStyle(Paint.Style.STROKE);
        selectedBorderPaint.setStrokeWidth(4);
          //外框画笔
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(context.getResources().getColor(ColorIds.highlight));
        outlinePaint.setStyle(Paint.Style.STROKE);

        whiteBorderPaint = new Paint();
        whiteStrokeWidth =borderStrokeWidth + DisplayUtils.dpToPx(context.getApplicationContext(),3);
        whiteBorderPaint.setAntiAlias(true);
        whiteBorderPaint.setColor(0xff272727); //深色
        whiteBorderPaint.setStyle(Paint.Style.STROKE);
        whiteBorderPaint.setStrokeWidth(whiteStrokeWidth);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Also keeps an ARGB string form of the colour in step with the int.
     */
    public void setBackColor(int color) {
        backColor = color;
        setStringBackColor(ColorPickerPreference.convertToARGB(backColor));
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    /**
     * Only the eraser stroke and redraw follow the new margin; pieceBounds, paths and fill scales
     * use it at the next onSizeChanged or resetPiece.
     */
    public void setBorderMargin(float borderMargin) {
        this.borderMargin = borderMargin;
        for (int i = 0; i < pieces.size(); i++) {
            pieces.get(i).eraserPaint.setStrokeWidth(borderMargin);
        }
        invalidate();
    }

    /**
     * Clears margin, corner radius and outer padding, as PuzzleView.clearBorder does for the grid.
     */
    public void resetBorder() {
        // Clearing the padding also rebuilds pieceBounds and the paths through
        // setOuterBorderPadding.
        setBorderMargin(0);
        setCircleRadius(0);
        setOuterBorderPadding(0);
    }

    public void setBorderProgress(int progress) {
        borderProgress = progress;
    }

    public void setBorderStrokeWidth(float width) {
        borderStrokeWidth = width;
        borderPaint.setStrokeWidth(width);
        whiteStrokeWidth =  borderStrokeWidth + DisplayUtils.dpToPx(context.getApplicationContext(),3);
        whiteBorderPaint.setStrokeWidth(whiteStrokeWidth);
        invalidate();
    }

    public void setCircleRadius(float circleRadius) {
        // A slider value of 5 becomes a corner radius of 15 px. The new effect is applied to the
        // shared paints and to all three paints of each piece, and addPiece picks it up for later
        // pieces.
        this.circleRadius = 3*circleRadius;
        cornerEffect = null;
        cornerEffect = new CornerPathEffect(this.circleRadius);
        whitePaint.setPathEffect(cornerEffect);
        selectedBorderPaint.setPathEffect(cornerEffect);

        for (int i = 0; i < pieces.size(); i++) {
            pieces.get(i).strokePaint.setPathEffect(cornerEffect);
            pieces.get(i).eraserPaint.setPathEffect(cornerEffect);
            pieces.get(i).fillPaint.setPathEffect(cornerEffect);
        }

        invalidate();
    }

    private boolean manuallyAdded;

    /**
     * Each piece first gets the mask and bounds, then its shape only when the piece count matches
     * the polygon count. Paths are rebuilt from viewBounds only after the view has a size, whereas
     * updatePieceBounds builds them from the inset rectangle.
     */
    public void setCollageLayoutModel(CollageLayoutModel collageLayoutModel) {
        layoutModel = collageLayoutModel;

        for (int i = 0; i < pieces.size(); i++) {
            FreePathPiece piece = pieces.get(i);
            piece.setMaskSize(viewBounds);
            piece.setBounds(pieceBounds);
        }

        //所有的多边形
        layoutBorders = layoutModel.polygons;

        if (pieces!=null && pieces.size() == layoutBorders.size()){
            for (int i=0;i < pieces.size();i++){
                pieces.get(i).setShape(layoutBorders.get(i));
            }
        }

        if (viewBounds.width() > 0 && viewBounds.height() > 0) {
            piecePaths.clear();
            CollageLayoutModelUtil.collectPaths(piecePaths, layoutModel, viewBounds);
        }
        invalidate();
    }

    public void setCollageLayoutModelDirectly(CollageLayoutModel collageLayoutModel){
        // Only the reference is stored; paths, shapes and bounds stay as they were until another
        // call rebuilds them.
        layoutModel = collageLayoutModel;
    }

    public void setCollageLayoutModels(ArrayList<CollageLayoutModel> collageLayoutModels) {
        this.collageLayoutModels = collageLayoutModels;
    }

    public void setCornerProgress(int progress) {
        cornerProgress = progress;
    }

    public void setDelete(boolean isDelete) {
        deleted = isDelete;
    }

    public void setFreePuzzleBitmapPathList(List<String> freePuzzleBitmapPathList) {
        bitmapPaths = freePuzzleBitmapPathList;
    }

    public void setIsManuallyAdded(boolean isManuallyAdded) {
        manuallyAdded = isManuallyAdded;
    }

    public void setIsRecoverMode(boolean isRecoverMode) {
        recoverMode = isRecoverMode;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setMarginProgress(int progress) {
        marginProgress = progress;
    }

    public void setNeedDrawOuterBorder(boolean need) {
        drawOuterBorder = need;
        invalidate();
    }

    public void setNeedDrawPathBorder(boolean need) {
        drawPathBorders = need;
        invalidate();
    }

    public void setNeedDrawRedLine(boolean need) {
        drawRedLine = need;
    }

    public void setNeedDrawWhiteBorder(boolean needDrawWhiteLine) {
        drawWhiteBorder = needDrawWhiteLine;
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        // A null listener is ignored, so this cannot clear the listener; releasePieces does that.
        if (listener !=null){
            pieceSelectedListener = listener;
        }
    }

    public void setOuterBorderPadding(float padding) {
        borderPadding = padding;
        // This insets by the padding alone, without the half margin that onSizeChanged adds, then
        // pushes the rectangle to every piece and rebuilds the paths.
        pieceBounds.set(viewBounds);
        pieceBounds.inset((int) padding, (int) padding);
        updatePieceBounds(pieceBounds);
    }

    public void setPointsList(List<PhotoPoints> pointsList) {
        this.pointsList = pointsList;
    }

    public void setPosition(int pos) {
        position = pos;
    }

    public void setSelectedBorderColor(int borderColor) {
        selectedBorderPaint.setColor(borderColor);
    }

    /**
     * When true, onSizeChanged keeps the current piece transforms instead of re-fitting them.
     */
    private boolean stepping;

    public void setStepping(boolean stepping) {
        this.stepping = stepping;
    }

    public void setStringBackColor(String stringBackColor) {
        this.stringBackColor = stringBackColor;
    }

    public void setTheViewWidth(int thisViewWidth) {
        theViewWidth = thisViewWidth;
    }

    /**
     * Afterwards pieces is null, so any method that iterates it must not run again until the list
     * is rebuilt.
     */
    public void releasePieces() {
        for (int i = 0; i < pieces.size(); i++) {
            pieces.get(i).release();
        }
        pieces.clear();
        pieces = null;

        if (handlingPiece != null) {
            handlingPiece.release();
            handlingPiece = null;
        }
        if (draggedPiece != null) {
            draggedPiece.release();
            draggedPiece = null;
        }
        if (swapTarget != null) {
            swapTarget.release();
            swapTarget = null;
        }

        if (pieceSelectedListener!=null){
            pieceSelectedListener = null;
        }
    }

    /**
     * For each layout border, its two end points within pieceBounds are computed, and the down
     * point is tested against that segment within 10 dp along the border's direction; the first
     * match wins. Borders that do not yield exactly two points are skipped.
     */
    private Edge findTouchedBorder() {
        ArrayList<Edge> borders = layoutModel.borders;
        float minDist = DisplayUtils.dpToPx(getContext().getApplicationContext(), 10);
        for (int i = 0; i < borders.size(); i++) {
            Edge border = borders.get(i);
            DividerPoints.computeDividerPoints(borderAnchors, border, pieceBounds);
            if (borderAnchors.size() == 2) {
                PointF2 start = borderAnchors.get(0);
                PointF2 end = borderAnchors.get(1);
                hitAnchor.set(downX, downY);
                if (PointMath.isNearSegment(start, end, hitAnchor, border.getDirection(), minDist)) {
                    return border;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first piece in list order that contains the down point, so where pieces overlap
     * the earlier one wins; it also assigns handlingPiece as a side effect.
     */
    private FreePathPiece findTouchedPiece() {
        for (int i = 0; i < pieces.size(); i++) {
            FreePathPiece p = pieces.get(i);
            if (p != null && p.contains(downX, downY)) {
                handlingPiece = p;
                ConfigFlags.logMessage("FreePathView", "findHandlingPiece: 触摸到的piece Index - " + handlingPiece.index);
                return handlingPiece;
            }
        }
        return null;
    }

    /**
     * Same containment test at the current pointer position, excluding the held piece so that it
     * cannot be its own swap target.
     */
    private FreePathPiece findPieceAt(MotionEvent event) {
        for (FreePathPiece p: pieces) {
            if (p.contains(event.getX(), event.getY()) && p != handlingPiece) {
                return p;
            }
        }
        return null;
    }

    /**
     * The piece's path is outlined when drawRedLine is on. With the red line off, DRAG and ZOOM
     * return early. The loop tests whether both anchor points, pushed 1 + margin px across the
     * border, fall inside the piece, meaning that border touches it; the stroke width ends at 4
     * either way.
     */
    private void drawSelectedBorder(Canvas canvas, FreePathPiece piece) {
        Path path = piece.getPath();
        if (drawRedLine) {
            canvas.drawPath(path, selectedBorderPaint);
        }
        if (!drawRedLine && (mode != Mode.SWAP && mode != Mode.NONE && mode != Mode.MOVE)) {
            return;
        }
        borderLines = layoutModel.borders;
        for (int i = 0; i < borderLines.size(); i++) {
            Edge borderLine = borderLines.get(i);
            Direction dir = borderLine.getDirection();

            // An empty pieceBounds falls back to the full content area.
            if (pieceBounds.width() <= 0 || pieceBounds.height() <= 0) {
                pieceBounds.set(viewBounds);
            }

            if (borderAnchors != null && borderAnchors.size() == 2) {
                boolean isNeedDraw = false;

                ConfigFlags.logMessage("FreePathView", "检测border是否包含移动按钮端点");
                PointF2 s = borderAnchors.get(0);
                PointF2 e = borderAnchors.get(1);

                // 检测border是否包含移动按钮端点
                if ((dir == Direction.UP_DOWN && (piece.contains(s.x, s.y + 1 + borderMargin) && piece.contains(e.x, e.y + 1 + borderMargin))) || (dir == Direction.UP_DOWN && (piece.contains(s.x, s.y - 1 - borderMargin) && piece.contains(e.x, e.y - 1 - borderMargin)))) {
                    isNeedDraw = true;
                } else if ((dir == Direction.LEFT_RIGHT && (piece.contains(s.x + 1 + borderMargin, s.y) && piece.contains(e.x + 1 + borderMargin, e.y))) || (dir == Direction.LEFT_RIGHT && (piece.contains(s.x - 1 - borderMargin, s.y) && piece.contains(e.x - 1 - borderMargin, e.y)))) {
                    isNeedDraw = true;
                }

                if (isNeedDraw) {
                    ConfigFlags.logMessage("FreePathView", "drawSelectedBorder, isNeedDraw=true");
                    selectedBorderPaint.setStrokeWidth(12);
                    selectedBorderPaint.setStrokeWidth(4);
                } else {
                    ConfigFlags.logMessage("FreePathView", "drawSelectedBorder, isNeedDraw=false");
                }
            }
        }
    }

    /**
     * Applies the movement since the previous event; onTouchEvent updates lastX and lastY only
     * after this call, which keeps the step incremental. A null piece is ignored.
     */
    private void dragPiece(FreePathPiece piece, MotionEvent event) {
        float dx, dy;
        if (piece != null) {
            dx = event.getX() - lastX;
            dy = event.getY() - lastY;
            piece.translate(dx, dy);
        }
    }

    private void zoomPiece(FreePathPiece piece, MotionEvent event) {
        if (piece != null && event.getPointerCount() >= 2) {
            float distance = pointerDistance(event);
            // The scale is incremental: a distance going from 200 to 220 gives 1.1 for this step.
            float scale = distance / lastPinchDistance;
            //防止放的太小
            if ((piece.getTransformedWidth() * scale)/piece.getBitmapWidth() < FreePathPiece.minScale){
                return ;
            }
            piece.zoom2(scale, pinchCenter.x, pinchCenter.y);
            lastPinchDistance = distance;
        }
    }

    /**
     * Matches by layout index, not list position; a negative index or null bitmap does nothing,
     * and every matching piece gets the new image and is re-fitted.
     */
    public void replacePieceBitmap(int index, Bitmap bitmap) {
        ConfigFlags.logMessage("FreePathView", "replace(" + index + ", " + bitmap + ")");
        if (index < 0) {
            return;
        }
        if (bitmap != null) {
            for (int i = 0; i < pieces.size(); i++) {
                FreePathPiece piece = pieces.get(i);
                if (piece.index == index) {
                    piece.setImage(getResources(), bitmap);
                    resetPiece(piece);
                    invalidate();
                }
            }
        }
    }

    /**
     * 重置单张图片
     */
    private void resetPiece(FreePathPiece piece) {

        piece.getMatrix().reset();

        if (pieceBounds.width()<=0 || pieceBounds.height()<=0){
            pieceBounds.set(viewBounds);
        }

        RectF r = piece.getPathBounds();
        if (r == null){
            return;
        }
        piece.translate(r.centerX() - piece.getWidth() / 2, r.centerY()  - piece.getHeight() / 2);
        piece.zoom2(calculateFillScale(piece), r.centerX(), r.centerY());
    }

    /**
     * The mask always spans the full content area while the bounds use the inset rectangle;
     * needsBitmap is set on every piece, and an empty rectangle keeps the previous paths.
     */
    private void updatePieceBounds(Rect theRect) {
        for (int i = 0; i < pieces.size(); i ++) {
            FreePathPiece piece = pieces.get(i);
            piece.setMaskSize(viewBounds);
            piece.needsBitmap = true;
            piece.setBounds(theRect);
        }

        if (theRect.width() > 0 && theRect.height() > 0) {
            piecePaths.clear();
            CollageLayoutModelUtil.collectPaths(piecePaths, layoutModel, theRect);
        }
    }
}
