/*
 * Lets a user paint over a loaded image. Each touch is mapped into image pixels, the stroke in
 * progress is previewed in onDraw, and on lift it is committed as one or more PaintConfig entries
 * in strokes. redrawHistory then replays every entry onto a fresh transparent overlayBitmap, which
 * onDraw draws over baseBitmap. The methods named undo and redo move whole gestures between
 * strokes and undoneStrokes and replay the result. toolMode picks the paint set and styleMode
 * picks freehand, line, oval or rectangle. setBaseBitmap must run before layout fixes scale and
 * offset, and setPaintGestureView must run before the first touch.
 */
package com.example.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.ads.ChannelChecker;
import com.common.code.util.DensityUtil;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.DrawableIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Every stored point (downX, lastX, path, touchXs, stamps) is in image pixels. onDraw maps these
 * points to the screen with offset and scale, and dispatchTouchEvent inverts that mapping, so the
 * two must stay in step.
 */
public class MyView extends View {
    /**
     * This field is set right after the View constructor returns, so the view must be created with
     * a MappingActivity as its context, or construction fails with ClassCastException. Every call
     * into the hosting screen goes through it.
     */
    MappingActivity activity = (MappingActivity) getContext();
    /**
     * Holds the mutable copy made by setBaseBitmap. Its width and height size overlayBitmap, the
     * scaled textures and the fit computed in onSizeChanged. Most drawing is skipped while it is
     * null.
     */
    private Bitmap baseBitmap;
    /**
     * Transparent layer holding every committed stroke. redrawHistory replaces it with a new
     * bitmap on each commit, undo or redo, so any canvas still wrapping the old bitmap goes stale.
     */
    private Bitmap overlayBitmap;
    /**
     * Canvas that the eraser preview draws into directly. prepareOverlayCanvas re-wraps it around
     * the current overlayBitmap, and it is only assigned while toolMode is 2.
     */
    private Canvas overlayCanvas;
    /**
     * Geometry of the stroke in progress, in image pixels. Freehand strokes extend it on every
     * move, while shapes add their outline only at lift.
     */
    private Path path;
    private Paint penPaint;
    private Paint eraserPaint;
    private Paint cursorPaint;
    private Paint outlinePaint;
    private Paint glowPaint;
    private Paint blurPaint;
    private Paint softPaint;
    private Paint dashedPaint;
    private Paint texturePaint;
    private Paint stampPaint;
    /**
     * Committed history in drawing order. One gesture can add several consecutive entries:
     * toolMode 4 adds size 4 then 1, and toolMode 6 adds 63, 62 then 6. undo and redo rely on
     * these runs to move a gesture as a unit.
     */
    private List<PaintConfig> strokes;
    /**
     * Holds the entries taken off strokes by redo(); the last element is the first to come back. A
     * group is pushed in reverse, e.g. 6, 62, 63, so undo() can pop it back in the original order.
     * The list is cleared whenever a new stroke is committed.
     */
    private List<PaintConfig> undoneStrokes;
    /**
     * Parallel lists of touch points for the live preview of the stamp brush. Both get one value
     * per recorded point and are cleared at lift, at cancel and on a multi-finger move.
     */
    private List<Float> touchXs;
    private List<Float> touchYs;
    /**
     * Stamp records for the current gesture only. A new list is created at each touch-down, and it
     * goes into history only when toolMode is 7.
     */
    private List<BrushInfo> stamps;
    private List<BrushInfo> pendingStamps;
    /**
     * Eight brush frames, each a square with side 2 × strokeWidth, filled by loadBrushBitmaps.
     * Both the stamp preview and the replay cycle through them by index.
     */
    private List<Bitmap> brushBitmaps;
    private Paint bitmapPaint;
    /**
     * Previous move point, used as the control point of the next quadratic segment.
     */
    private float prevX;
    private float prevY;
    /**
     * Position of the last stamp laid. A new stamp is recorded only once the finger gets more than
     * 2 × strokeWidth away from it on either axis.
     */
    private float stampX = 0;
    private float stampY = 0;
    /**
     * Selects which of the 24 brush frame sets loadBrushBitmaps decodes. Values outside 1 to 24
     * match no branch there.
     */
    private int brushIndex = 1;
    /**
     * Frame index the stamps of the current gesture start from, drawn at random in 0 to 6 at each
     * touch-down.
     */
    private int randomIndex = 0;
    private Bitmap brushBitmap;
    /**
     * Is 1 while one finger draws, 2 once a second finger lands, and 0 after a finger lifts from a
     * multi-touch or the gesture is cancelled. Only state 1 previews and commits a stroke.
     */
    private int touchState = 1;
    /**
     * Image-to-screen factor set by onSizeChanged. A screen point maps to image pixels as (screen
     * − offset) / scale.
     */
    private float scale=1.0f;
    /**
     * Tool selected by the code paths: 1 pen, 2 eraser, 3 dashed, 4 outline under pen, 5 texture,
     * 6 soft, blur and glow passes, 7 bitmap stamps.
     */
    public int toolMode = 1;
    private PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * Base width in image pixels. Several paints derive their width from it (see setStrokeWidth),
     * and stamps are drawn as squares of 2 × strokeWidth.
     */
    private int strokeWidth = 12;
    /**
     * ARGB colour for the paints that follow the chosen colour. -1 has every bit set, so the
     * default is opaque white.
     */
    private int color = -1;
    /**
     * Opacity from 0 to 255, applied to the drawing paints by setAlpha2 and to stamps; 0xFF is
     * fully opaque.
     */
    private int alpha = 0xFF;
    private int brushSpacing = 1;
    private Boolean trueFlag = Boolean.TRUE;
    /**
     * Radius of the cursor circle drawn at the touch point. hideCursor sets it to 0, and each
     * touch-down restores it to baseCursorRadius.
     */
    private int cursorRadius = 6;
    private int baseCursorRadius = 6;
    private int currentAlpha = 1;
    private float lastX;
    private float lastY;
    /**
     * Display size in pixels, read once at construction. It is used only when passed to the
     * activity together with the fit parameters.
     */
    private int screenWidth ;
    private int screenHeight ;
    /**
     * True from touch-down until a single-finger lift. Together with touchState == 1 it gates the
     * preview and the cursor in onDraw.
     */
    private boolean isDrawing;
    /**
     * True only until the first move event of a gesture, so at lift it tells a tap from a drag.
     */
    private boolean isMoving;
    /**
     * Touch-down point in image pixels. Line, oval and rectangle use it as one corner and the last
     * move point as the other.
     */
    private float downX;
    private float downY;
    /**
     * Screen offset of the image's top-left corner, which centres the image in the view. It is set
     * together with scale in onSizeChanged.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Copied from the gesture controller at each touch-down, and reported to the activity on
     * touch-down and when a second finger lands.
     */
    private float zoomLevel = 1.0f; //缩放级别
    /**
     * getWidth() and getHeight() are still 0 while fields are initialised, so both values start at
     * 0 until the first touch event.
     */
    private float touchX = getWidth() / 2;
    private float touchY = getHeight() / 2;
    /**
     * Current texture, scaled to the base image size by the loadTexture methods. The texture
     * paint's shader and toolMode 5 entries both take it from here.
     */
    private Bitmap textureBitmap;
    private GestureFrameLayout gestureLayout;
    /**
     * Shape selected by the code paths: 0 freehand path, 1 straight line, 2 oval, 3 rectangle.
     */
    private int styleMode = 0;
    private boolean isReady = false;
    /**
     * High-water count of entries: the largest strokes.size() + undoneStrokes.size() seen by
     * updateHistoryMark. canRedo compares against it.
     */
    private int historyMark;
    public MyView(Context context) {
        this(context, null);
    }

    public void onReset() {
    }

    public MyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The field initialisers, including the activity cast, have already run once super returns, so
     * initPaints sees the default colour, width and alpha.
     */
    public MyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        // 初始化屏幕大小
        readScreenSize();

        // 初始化绘图工具
        strokes = new ArrayList<>();  // 已绘制的笔画
        undoneStrokes = new ArrayList<>(); // 被撤销的笔画
        touchXs = new ArrayList<>(); // 盖章触点x坐标
        touchYs = new ArrayList<>(); // 盖章触点y坐标
        stamps = new ArrayList<>();// 本次笔画的盖章数据
        pendingStamps = new ArrayList<>();
        brushBitmaps = new ArrayList<>();

        // 画笔
        initPaints();
    }

    /**
     * Builds every paint from the current color, strokeWidth and alpha. Later setters adjust these
     * same objects in place, so the preview and the replay share one set of paint state.
     */
    private void initPaints() {
        // 直线画笔
        penPaint = new Paint();
        penPaint.setAntiAlias(true);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setColor(color);
        penPaint.setStrokeWidth(strokeWidth);
        // CornerPathEffect(30) rounds each joint with a 30-pixel radius, which smooths the
        // polyline of a freehand path. setPaintStyleMode removes this effect for shapes so their
        // corners stay sharp.
        penPaint.setPathEffect(new CornerPathEffect(30));
        penPaint.setDither(true);
        penPaint.setFilterBitmap(true);

        // 橡皮擦
        eraserPaint = new Paint();
        // With DST_IN the destination keeps only as much alpha as the source has. A source alpha
        // of 0 therefore makes every covered pixel transparent, so this paint clears strokes from
        // the overlay instead of painting.
        eraserPaint.setAlpha(0); // 设置为 0
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); // 使用 DST_IN 模式
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeWidth(strokeWidth);
        eraserPaint.setPathEffect(new CornerPathEffect(30));

        // 圆形光标
        cursorPaint = new Paint();
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStrokeWidth(5);
        cursorPaint.setStyle(Paint.Style.STROKE);

        // 轮廓,阴影基于直线画笔
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        // The outline keeps its own fixed colour; setColor2 does not touch it, and only its alpha
        // follows setAlpha2.
        outlinePaint.setColor(Color.parseColor("#332E2E"));
        // Starts 10 pixels wider than the pen; setStrokeWidth later sets it to width + 5.
        outlinePaint.setStrokeWidth(strokeWidth+10);
        outlinePaint.setPathEffect(new CornerPathEffect(30));
        outlinePaint.setDither(true);
        outlinePaint.setFilterBitmap(true);

        // 发光,阴影基于直线画笔
        glowPaint = new Paint();
        // No stroke width is set here for the glow, blur or soft paints. They keep Paint's default
        // of 0, a one-pixel hairline, until setStrokeWidth is called.
        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setColor(Color.WHITE);
        // Applies an inner blur of radius 5 on a fixed white colour; setColor2 leaves glowPaint
        // white.
        glowPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.INNER));
        glowPaint.setPathEffect(new CornerPathEffect(30));
        glowPaint.setDither(true);
        glowPaint.setFilterBitmap(true);

        // 模糊,阴影基于直线画笔
        blurPaint = new Paint();
        blurPaint.setAntiAlias(true);
        blurPaint.setStyle(Paint.Style.STROKE);
        blurPaint.setStrokeCap(Paint.Cap.ROUND);
        blurPaint.setStrokeJoin(Paint.Join.ROUND);
        blurPaint.setColor(color);
        // A blur radius of 15 here, and 20 for softPaint below, spreads the stroke. Both paints
        // follow the chosen colour.
        blurPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        blurPaint.setPathEffect(new CornerPathEffect(30));
        blurPaint.setDither(true);
        blurPaint.setFilterBitmap(true);

        //柔和,阴影基于直线画笔
        softPaint = new Paint();
        softPaint.setAntiAlias(true);
        softPaint.setStyle(Paint.Style.STROKE);
        softPaint.setStrokeCap(Paint.Cap.ROUND);
        softPaint.setStrokeJoin(Paint.Join.ROUND);
        softPaint.setColor(color);
        softPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));
        softPaint.setPathEffect(new CornerPathEffect(30));
        softPaint.setDither(true);
        softPaint.setFilterBitmap(true);

        //虚线
        dashedPaint = new Paint();
        dashedPaint.setAntiAlias(true);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setColor(color);
        dashedPaint.setStrokeWidth(strokeWidth);
        dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        dashedPaint.setStrokeJoin(Paint.Join.ROUND);
        // Dash of strokeWidth on and twice that off, e.g. 12 on and 24 off at the default width.
        // setStrokeWidth does not rebuild this pattern; resetDashEffect does.
        DashPathEffect dashedPathEffect = new DashPathEffect(new float[]{strokeWidth, strokeWidth * 2}, 0);
        dashedPaint.setPathEffect(dashedPathEffect);
        dashedPaint.setDither(true);
        dashedPaint.setFilterBitmap(true);

        //纹理
        texturePaint = new Paint();
        texturePaint.setAntiAlias(true);
        texturePaint.setStyle(Paint.Style.STROKE);
        texturePaint.setStrokeCap(Paint.Cap.ROUND);
        texturePaint.setStrokeJoin(Paint.Join.ROUND);
        texturePaint.setStrokeWidth(strokeWidth);
        // textureBitmap is still null during construction, so no shader is set here. onDraw
        // installs one from the loaded texture on each toolMode 5 frame.
        if (textureBitmap != null) {
            texturePaint.setShader(new BitmapShader(textureBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        texturePaint.setPathEffect(new CornerPathEffect(30));
        texturePaint.setDither(true);
        texturePaint.setFilterBitmap(true);

        // 盖章
        stampPaint = new Paint();
        // Serves only as the paint recorded with stamp entries. Replay draws each stamp with a
        // fresh Paint carrying that stamp's own alpha.
        stampPaint.setAlpha(0);
        stampPaint.setDither(true);
        stampPaint.setFilterBitmap(true);

        // 笔刷bitmap绘制，带透明度
        bitmapPaint = new Paint();
        // Draws the live stamp preview; onDraw resets its alpha from alpha on every frame.
        bitmapPaint.setAlpha(alpha);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        path = new Path();
    }
    /**
     * Compares each axis separately against 10 dp as converted by DensityUtil, not the diagonal
     * distance. For example, with a threshold of 30, dx 5 and dy 40 counts as moved. The inputs
     * are image pixels, so the screen distance needed grows with scale.
     */
    private boolean isMovedEnough(float x1, float y1, float x2, float y2) {
        float dx = Math.abs(x1 - x2);
        float dy = Math.abs(y1 - y2);
        float threshold = DensityUtil.dpToPx(10);
        return dx > threshold || dy > threshold; // 判断移动距离是否超过 10dp
    }

    /**
     * Stores the display width and height. These values are read only when onSizeChanged passes
     * them to setCircleParams.
     */
    private void readScreenSize() {

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

    }
    /**
     * Re-enables pan and zoom on the gesture layout, between 0.6× and 4×, with no overscroll and
     * no double-tap zoom. syncZoomFromGesture turns pan and zoom off again at the next
     * single-finger touch-down.
     */
    private void configureGesture() {
        gestureLayout.getController().getSettings().setMinZoom(0.6f)
                .setMaxZoom(4f)
                .setDoubleTapZoom(-1f)
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(false)
                .setOverscrollDistance(0f, 0f)
                .setOverzoomFactor(2f);
    }

    /**
     * Counts only the entries still in strokes; entries moved to undoneStrokes do not count.
     */
    public boolean hasStrokes() {
        return strokes.size() > 0;
    }

    /**
     * Updates only the pen, dashed, soft and blur paints; outline and glow keep their fixed
     * colours.
     */
    public void setColor2(int color) {
        this.color = color;
        penPaint.setColor(color);
        dashedPaint.setColor(this.color);
        softPaint.setColor(this.color);
        blurPaint.setColor(this.color);
    }

    // 处理单指绘制与多指缩放的触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 将触点坐标转换为图片坐标
        touchX = (event.getX() - offsetX) / scale;
        // Maps the event into image pixels. For example, offset (0, 250) and scale 0.5 turn screen
        // point (100, 300) into (200, 100). The cursor is drawn at this point.
        touchY = (event.getY() - offsetY) / scale;
        // Masking strips the pointer index bits, so a second finger's down or up matches the
        // POINTER cases whichever finger it is.
        switch (event.getAction() & MotionEvent.ACTION_MASK)  {
            case MotionEvent.ACTION_POINTER_UP:
                // Setting state 0 makes later moves and the final lift ignore the stroke, so a
                // gesture that went multi-touch is never committed.
                this.touchState = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // On a second finger, drawing stops, the bars return and the gesture layout may
                // pan and zoom.
                this.touchState = 2;
                activity.showBottomBar();
                configureGesture();
                activity.setZoomFactor(zoomLevel);
                break;
            case MotionEvent.ACTION_DOWN:
                // 初始化笔头颜色
                penPaint.setColor(color);
                // The color is reapplied on every touch-down, because redrawHistory leaves the
                // shared paints carrying the color of the last replayed stroke. setColor also
                // replaces the alpha, so the opacity bar's alpha follows it.
                dashedPaint.setColor(color);
                softPaint.setColor(color);
                blurPaint.setColor(color);
                setAlpha2(alpha);
                // 设置图层类型
                if (this.styleMode != 1 && toolMode != 6) {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                // 单指绘制状态
                this.touchState = 1;
                // Freezes pan and zoom on the gesture layout so the finger draws, and reads the
                // current zoom. setPaintGestureView must have been called first, or this throws.
                syncZoomFromGesture();
                // 初始画笔 随机选择一个
                randomIndex = new Random().nextInt(7) % 8 + 0;
                // 笔刷初始化起手点
                downX = (event.getX() - offsetX) / scale;
                downY = (event.getY() - offsetY) / scale;

                // 直线，矩形，椭圆
                this.path = new Path();
                // 盖章，现在是一个笔刷采用很多bitmap拼接
                this.stamps = new ArrayList<BrushInfo>();
                // 记录盖章触点
                this.touchXs.add(touchX);
                // Every tool records the first point and a stamp here, but only toolMode 7 draws
                // the preview points and stores the stamps.
                this.touchYs.add(touchY);
                // 每次打点，记录用于绘制的数据
                recordStamp(touchX, touchY, randomIndex, alpha, 100, strokeWidth, brushBitmaps);
                // A new Path and a new stamps list are created at each touch-down instead of
                // clearing the old ones. This way the objects handed to the previous history entry
                // are never altered by this gesture.
                path.moveTo(this.downX, this.downY);
                // The previous, stamp and last points all start at the touch-down point, so the
                // first quad segment and the first spacing test measure from there.
                prevX = this.downX;
                prevY = this.downY;
                this.stampX = this.downX;
                this.stampY = this.downY;
                lastX = this.downX;
                lastY = this.downY;
                isDrawing = true;
                isMoving = true;
                // Brings back the cursor hidden at the previous lift.
                cursorRadius = baseCursorRadius;
                // The bars hide while drawing, and every lift shows them again.
                activity.hideBottomBar();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only single-finger moves extend the stroke; in state 0, after a finger lifted
                // mid-gesture, a move does nothing.
                if (this.touchState == 1) {
                    isMoving = false;
                    lastX = (event.getX() - offsetX) / scale;
                    lastY = (event.getY() - offsetY) / scale;
                    if (this.styleMode == 0) {
                        // Uses the previous point as the control point and the midpoint as the
                        // end, so the curve passes through midpoints. For example, prev (10, 10)
                        // and last (20, 30) end this segment at (15, 20). Shapes skip this step
                        // and are built at lift.
                        path.quadTo(prevX, prevY, (lastX + prevX) / 2, (lastY + prevY) / 2);
                    }
                    // With strokeWidth 12, a new stamp needs more than 24 image pixels along x or
                    // y from the last one. touchX and touchY equal lastX and lastY here, since
                    // both are computed from this event.
                    if (toolMode == 7) {
                        if (Math.abs(lastX - stampX) > 2 * strokeWidth
                                || Math.abs(lastY - stampY) > 2 * strokeWidth) {
                            touchXs.add(touchX);
                            touchYs.add(touchY);
                            recordStamp(touchX, touchY, randomIndex, alpha, 100, strokeWidth, brushBitmaps);
                            stampX = lastX;
                            stampY = lastY;
                        }
                    }
                    // prev is updated after invalidate because onDraw runs later; the next move
                    // uses this point as its control.
                    invalidate();
                    prevX = lastX;
                    prevY = lastY;
                } else if (touchState == 2) {
                    // 清除笔触划线,
                    touchXs.clear();
                    // A multi-finger move clears the preview points, so no stamps linger while
                    // panning or zooming.
                    touchYs.clear();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // 开启硬件加速
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // The commit runs only for a single-finger gesture, and its order matters.
                // flattenOverlay appends the entries, redrawHistory replays them into a new
                // overlay, updateHistoryMark raises the mark, and prepareOverlayCanvas re-wraps
                // the new overlay last.
                if (this.touchState == 1) {
                    if (styleMode==0){
                        if (isMoving) {
                            // isMoving is still true only if no move arrived. In that case a tap
                            // gets a zero-length segment at the touch point, so the path is not
                            // empty.
                            path.quadTo(prevX, prevY, prevX, prevY);
                        }
                    }else if (styleMode==1){
                        // Lines, ovals and rectangles are added only if the finger moved past the
                        // threshold, which matches what the preview showed. Otherwise the entry is
                        // recorded with an empty path.
                        if (isMovedEnough(this.downX, this.downY, lastX, lastY)){
                            path.lineTo(lastX,lastY);
                        }
                    }else if (styleMode==2){
                        if (isMovedEnough(this.downX, this.downY, lastX, lastY)) {
                            float lastX2;
                            float downX2;
                            // Orders the corners so the first pair is the smaller one, whichever
                            // way the finger went. For example, down (300, 50) and last (100, 200)
                            // give the box 100, 50, 300, 200.
                            if (this.downX > lastX) {
                                downX2 = this.downX;
                                lastX2 = lastX;
                            } else {
                                downX2 = lastX;
                                lastX2 = this.downX;
                            }
                            float lastY2;
                            float downY2;
                            if (this.downY > lastY) {
                                downY2 = this.downY;
                                lastY2 = lastY;
                            } else {
                                downY2 = lastY;
                                lastY2 = this.downY;
                            }
                            path.addOval(lastX2, lastY2, downX2, downY2, Path.Direction.CCW);
                        }
                    }else if (styleMode==3){
                        if (isMovedEnough(this.downX, this.downY, lastX, lastY)) {
                            float lastX2;
                            float downX2;
                            // Same corner ordering as for the oval, here for the rectangle.
                            if (this.downX > lastX) {
                                downX2 = this.downX;
                                lastX2 = lastX;
                            } else {
                                downX2 = lastX;
                                lastX2 = this.downX;
                            }
                            float lastY2;
                            float downY2;
                            if (this.downY > lastY) {
                                downY2 = this.downY;
                                lastY2 = lastY;
                            } else {
                                downY2 = lastY;
                                lastY2 = this.downY;
                            }
                            path.addRect(lastX2, lastY2, downX2, downY2, Path.Direction.CCW);
                        }
                    }
                    // Clearing isDrawing and hiding the cursor stop onDraw's preview, which would
                    // otherwise draw over the same stroke that is now in overlayBitmap.
                    isDrawing = false;
                    hideCursor();
                    PaintConfig paintConfig = new PaintConfig();
                    paintConfig.setPath(path);
                    //记录笔画，更新历史
                    flattenOverlay();
                    //重绘历史笔画
                    redrawHistory();
                    //更新状态
                    updateHistoryMark();
                    //刷新并清空本次触点数据
                    invalidate();
                    touchXs.clear();
                    touchYs.clear();
                    // Runs after redrawHistory, which replaced overlayBitmap, because the eraser
                    // canvas must wrap the new bitmap.
                    prepareOverlayCanvas();
                }

                // Runs on every lift, including one that ends a multi-finger gesture, so the bars
                // and undo/redo icons always reflect the current history.
                activity.showBottomBar();
                activity.updateUndoRedoIcons();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the preview points and sets state 0, so the interrupted stroke is
                // not committed.
                touchXs.clear();
                touchYs.clear();
                invalidate();
                this.touchState = 0;
                break;
        }
        // Returning true without calling super consumes every event here, so this view's
        // onTouchEvent and touch listeners are never invoked.
        return true;
    }

    public void setBrushSpacing(int brushSpacing) {
        this.brushSpacing = brushSpacing;
    }

    /**
     * Soft is width + 10, blur and outline are width + 5, and the rest are exactly width. The dash
     * pattern is not rebuilt here; see resetDashEffect.
     */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        penPaint.setStrokeWidth(strokeWidth);
        softPaint.setStrokeWidth(strokeWidth + 10);
        blurPaint.setStrokeWidth(strokeWidth + 5);
        glowPaint.setStrokeWidth(strokeWidth);
        dashedPaint.setStrokeWidth(strokeWidth);
        eraserPaint.setStrokeWidth(strokeWidth);
        outlinePaint.setStrokeWidth(strokeWidth + 5);
        // Brush frames are sized from strokeWidth, so they are rebuilt when the width changes in
        // stamp mode. In other modes they keep their old size until loadBrushBitmaps runs again.
        if (toolMode == 7) {
            loadBrushBitmaps();
        }
        texturePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Rebuilds the committed image from scratch: a new transparent overlay sized to baseBitmap,
     * then each entry of strokes in order, so later entries, including erasers, act on earlier
     * ones. Any failure is swallowed; if one strikes mid-loop, the overlay is left partly drawn
     * and no redraw is requested.
     */
    public void redrawHistory() {
        if (baseBitmap == null) {
            return;
        }
        try {
            overlayBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bufferCanvas = new Canvas(overlayBitmap);
            for (int i = 0; i < strokes.size(); i++) {
                PaintConfig paintConfig = strokes.get(i);
                // The style slot holds the styleMode the entry was drawn with: 0 restores the
                // round, corner-smoothed settings, and anything else restores the square, sharp
                // ones. applyStroke then sets cap and join again from the entry, so this branch
                // decides only the path effect.
                if (paintConfig.getBlurRadius() == 0){
                    penPaint.setStrokeCap(Paint.Cap.ROUND);
                    penPaint.setStrokeJoin(Paint.Join.ROUND);
                    penPaint.setPathEffect(new CornerPathEffect(30));
                    outlinePaint.setStrokeCap(Paint.Cap.ROUND);
                    outlinePaint.setStrokeJoin(Paint.Join.ROUND);
                    outlinePaint.setPathEffect(new CornerPathEffect(30));
                    glowPaint.setStrokeCap(Paint.Cap.ROUND);
                    glowPaint.setStrokeJoin(Paint.Join.ROUND);
                    glowPaint.setPathEffect(new CornerPathEffect(30));
                    blurPaint.setStrokeCap(Paint.Cap.ROUND);
                    blurPaint.setStrokeJoin(Paint.Join.ROUND);
                    blurPaint.setPathEffect(new CornerPathEffect(30));
                    softPaint.setStrokeCap(Paint.Cap.ROUND);
                    softPaint.setStrokeJoin(Paint.Join.ROUND);
                    softPaint.setPathEffect(new CornerPathEffect(30));
                    dashedPaint.setStrokeCap(Paint.Cap.ROUND);
                    dashedPaint.setStrokeJoin(Paint.Join.ROUND);
                    texturePaint.setStrokeCap(Paint.Cap.ROUND);
                    texturePaint.setStrokeJoin(Paint.Join.ROUND);
                    texturePaint.setPathEffect(new CornerPathEffect(30));
                }else {
                    penPaint.setStrokeCap(Paint.Cap.SQUARE);
                    penPaint.setStrokeJoin(Paint.Join.MITER);
                    penPaint.setPathEffect(null);
                    outlinePaint.setStrokeCap(Paint.Cap.SQUARE);
                    outlinePaint.setStrokeJoin(Paint.Join.MITER);
                    outlinePaint.setPathEffect(null);
                    glowPaint.setStrokeCap(Paint.Cap.SQUARE);
                    glowPaint.setStrokeJoin(Paint.Join.MITER);
                    glowPaint.setPathEffect(null);
                    blurPaint.setStrokeCap(Paint.Cap.SQUARE);
                    blurPaint.setStrokeJoin(Paint.Join.MITER);
                    blurPaint.setPathEffect(null);
                    softPaint.setStrokeCap(Paint.Cap.SQUARE);
                    softPaint.setStrokeJoin(Paint.Join.MITER);
                    softPaint.setPathEffect(null);
                    dashedPaint.setStrokeCap(Paint.Cap.SQUARE);
                    dashedPaint.setStrokeJoin(Paint.Join.MITER);
                    texturePaint.setStrokeCap(Paint.Cap.SQUARE);
                    texturePaint.setStrokeJoin(Paint.Join.MITER);
                    texturePaint.setPathEffect(null);
                }
                // The size field selects the tool. Each branch loads the entry's recorded settings
                // into the shared paint before drawing, so after the loop those paints hold the
                // last replayed entry's settings.
                if (paintConfig.getSize() == 1) {
                    applyStroke(penPaint, paintConfig);
                    bufferCanvas.drawPath(paintConfig.getPath(), penPaint);
                }
                if (paintConfig.getSize() == 3) {
                    applyStroke(dashedPaint, paintConfig);
                    // Dashed entries carry their own dash pattern, so each keeps the spacing of
                    // the width it was drawn at.
                    dashedPaint.setPathEffect(paintConfig.getPathEffect());
                    bufferCanvas.drawPath(paintConfig.getPath(), dashedPaint);
                }
                if (paintConfig.getSize() == 2) {
                    applyStroke(eraserPaint, paintConfig);
                    bufferCanvas.drawPath(paintConfig.getPath(), eraserPaint);
                }
                // Draws the outline and then the pen on top, both loaded from this size-4 entry.
                // The size-1 entry recorded right after it draws the pen again with its own
                // settings.
                if (paintConfig.getSize() == 4) {
                    applyStroke(outlinePaint, paintConfig);
                    bufferCanvas.drawPath(paintConfig.getPath(), outlinePaint);
                    applyStroke(penPaint, paintConfig);
                    bufferCanvas.drawPath(paintConfig.getPath(), penPaint);
                }
                if (paintConfig.getSize() == 6) {
                    applyStroke(glowPaint, paintConfig);
                    bufferCanvas.drawPath(paintConfig.getPath(), glowPaint);
                }
                // Sizes 62 and 63 are the blur and soft passes of toolMode 6; together with the
                // size-6 glow pass they form a three-entry group.
                if (paintConfig.getSize() == 62) {
                    applyStroke(blurPaint, paintConfig);
                    bufferCanvas.drawPath(paintConfig.getPath(), blurPaint);
                }
                if (paintConfig.getSize() == 63) {
                    applyStroke(softPaint, paintConfig);
                    bufferCanvas.drawPath(paintConfig.getPath(), softPaint);
                }
                // The shader is built from the texture stored with the entry, so loading another
                // texture later does not change this entry's texture. Without a stored texture,
                // the path is drawn with texturePaint as it currently stands.
                if (paintConfig.getSize() == 5) {
                    if (paintConfig.getBitmap() != null) {
                        applyStroke(texturePaint, paintConfig);
                        BitmapShader tempBitmapShader = new BitmapShader(paintConfig.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        texturePaint.setShader(tempBitmapShader);
                    }
                    bufferCanvas.drawPath(paintConfig.getPath(), texturePaint);
                }
                // Stamp entries redraw each recorded stamp at full bitmap size, using a new Paint
                // set to the stamp's opacity.
                if (paintConfig.getSize() == 7) {
                    // 9 means "not set yet". The first stamp replaces it with its starting frame
                    // (0 to 6), and each later stamp advances one frame, wrapping after the last
                    // frame of brushBitmaps.
                    int selectedColor = 9;
                    for (BrushInfo info : paintConfig.getItems()) {
                        if (selectedColor == 9) {
                            selectedColor = info.getStartColor();
                        }
                        Paint tempPaint = new Paint();
                        tempPaint.setAlpha(info.getEndColor());
                        // The stored offset is the strokeWidth at recording time, so subtracting
                        // it centres a frame loaded at that same width. For example, point (100,
                        // 80) with width 12 draws the 24-pixel frame from (88, 68).
                        bufferCanvas.drawBitmap(info.getBitmaps().get(selectedColor),
                                info.getStartWidth() - info.getOpacity(),
                                info.getEndWidth() - info.getOpacity(), tempPaint);
                        //依次循环使用笔刷图片
                        if (selectedColor < brushBitmaps.size() - 1) {
                            selectedColor++;
                        } else {
                            selectedColor = 0;
                        }
                    }
                }
            }
            // A redraw is requested only after the whole history has replayed without an
            // exception.
            invalidate();
        } catch (Exception ex) {
        } catch (Error ex) {
        }
    }

    /**
     * Returns true when undoneStrokes is non-empty and strokes.size() − 1 differs from
     * historyMark. For example, three entries drawn and one moved out leave 2 − 1 = 1 against a
     * mark of 3, so it returns true.
     */
    public boolean canRedo() {
        if (undoneStrokes.size() > 0) {
            return strokes.size() - 1 != historyMark;
        }
        return false;
    }

    /**
     * Moves entries from the end of undoneStrokes back onto strokes, one gesture at a time, then
     * replays, raises the mark and re-wraps the eraser canvas. A size-4 entry brings its size-1
     * partner back with it. When the next entry is 62, the 62 and the entry below it follow,
     * restoring 63, 62, 6 in order.
     */
    public void undo() {
        if (undoneStrokes == null || undoneStrokes.isEmpty()) return;
        // 从undoneStrokes取回笔画，放回strokes
        PaintConfig stroke = undoneStrokes.get(undoneStrokes.size() - 1);
        if (undoneStrokes.size() >= 2) {
            strokes.add(stroke);
            undoneStrokes.remove(undoneStrokes.size() - 1);
            // Peeks at the entry now on top, which belongs to the same gesture when the moved
            // entry started a group.
            PaintConfig nextStroke = undoneStrokes.get(undoneStrokes.size() - 1);
            if (stroke.getSize() == 4) {
                strokes.add(nextStroke);
                undoneStrokes.remove(undoneStrokes.size() - 1);
            }
            if (undoneStrokes.size() >= 2) {
                PaintConfig stroke2 = undoneStrokes.get(undoneStrokes.size() - 2);
                // For example, undoneStrokes ending 6, 62, 63 moves 63 first, then 62, then 6, so
                // strokes ends 63, 62, 6 again.
                if (nextStroke.getSize() == 62) {
                    strokes.add(nextStroke);
                    undoneStrokes.remove(undoneStrokes.size() - 1);
                    strokes.add(stroke2);
                    undoneStrokes.remove(undoneStrokes.size() - 1);
                }
            }
        } else {
            // A single remaining entry moves back alone.
            strokes.add(stroke);
            undoneStrokes.remove(undoneStrokes.size() - 1);
        }
        //重绘历史笔画
        redrawHistory();
        //更新状态
        updateHistoryMark();
        prepareOverlayCanvas();
    }

    /**
     * Applies alpha to every drawing paint except eraserPaint, whose alpha must stay 0 for DST_IN
     * to clear. cursorPaint follows too, so the cursor fades with the stroke.
     */
    public void setAlpha2(int alpha) {
        this.alpha = alpha;
        this.currentAlpha = alpha;
        penPaint.setAlpha(alpha);
        cursorPaint.setAlpha(this.currentAlpha);
        texturePaint.setAlpha(this.currentAlpha);
        glowPaint.setAlpha(this.currentAlpha);
        blurPaint.setAlpha(this.currentAlpha);
        softPaint.setAlpha(this.currentAlpha);
        dashedPaint.setAlpha(this.currentAlpha);
        outlinePaint.setAlpha(this.currentAlpha);
    }

    /**
     * Rebuilds the dash as strokeWidth on and 2 × strokeWidth off for the current width. This also
     * replaces the pattern that a dashed replay left on dashedPaint.
     */
    public void resetDashEffect() {
        DashPathEffect dashedPathEffect = new DashPathEffect(new float[]{strokeWidth, strokeWidth * 2}, 0);
        dashedPaint.setPathEffect(dashedPathEffect);
    }

    /**
     * Draws, in image pixels, the background, the base image, the committed overlay, the live
     * preview of the gesture and finally the cursor.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 按图片偏移和缩放变换画布
        canvas.translate(offsetX, offsetY);
        // Translating before scaling keeps the offset in screen pixels while everything drawn
        // afterwards is scaled. Reversing the two calls would scale the offset too and break the
        // inverse mapping in dispatchTouchEvent.
        canvas.scale(scale, scale);

        super.onDraw(canvas);
        // drawColor fills the whole clip regardless of the transform, so each channel variant gets
        // its own opaque backdrop around the image.
        if (ChannelChecker.isVariantD(activity.getPackageName())){
            canvas.drawColor(0xFF121212);
        }else if (ChannelChecker.isVariantQ(activity.getPackageName())){
            canvas.drawColor(0xFF1E1E1E);
        }else if (ChannelChecker.isVariantG(activity.getPackageName())){
            canvas.drawColor(0xFF181818);
        }else {
            canvas.drawColor(0xFF000000);
        }
        // Nothing but the background and the cursor is drawn until setBaseBitmap has run.
        if (baseBitmap != null) {
            canvas.drawBitmap(baseBitmap, 0, 0, null);
            if (overlayBitmap != null) {
                canvas.drawBitmap(overlayBitmap, 0, 0, null);
            }

            // The preview draws only the stroke in progress, straight onto the screen canvas; the
            // committed version appears in overlayBitmap after lift.
            if (isDrawing && touchState == 1) {
                if (toolMode == 1) {
                    if (styleMode == 0) {  //任意
                        canvas.drawPath(path, penPaint);
                    } else if (styleMode == 1) {  ////直线
                        // Shape previews are drawn from the down and last points, not from path.
                        // They appear only past the same movement threshold that decides whether
                        // lift records the shape.
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            canvas.drawLine(downX, downY, lastX, lastY, penPaint);
                        }
                    } else if (styleMode == 2) {  ////椭圆
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            float lastX2;
                            float downX2;
                            if (downX > lastX) {
                                downX2 = downX;
                                lastX2 = lastX;
                            } else {
                                downX2 = lastX;
                                lastX2 = downX;
                            }
                            float lastY2;
                            float downY2;
                            if (downY > lastY) {
                                downY2 = downY;
                                lastY2 = lastY;
                            } else {
                                downY2 = lastY;
                                lastY2 = downY;
                            }
                            canvas.drawOval(lastX2, lastY2, downX2, downY2, penPaint);
                        }
                    } else if (styleMode == 3) {  ////矩形
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            float lastX2;
                            float downX2;
                            if (downX > lastX) {
                                downX2 = downX;
                                lastX2 = lastX;
                            } else {
                                downX2 = lastX;
                                lastX2 = downX;
                            }
                            float lastY2;
                            float downY2;
                            if (downY > lastY) {
                                downY2 = downY;
                                lastY2 = lastY;
                            } else {
                                downY2 = lastY;
                                lastY2 = downY;
                            }
                            canvas.drawRect(lastX2, lastY2, downX2, downY2, penPaint);
                        }
                    }
                }
                // The dashed tool previews the same four shapes as the pen, with dashedPaint and
                // its current dash pattern.
                if (toolMode == 3) {
                    if (styleMode == 0) {  //任意
                        canvas.drawPath(path, dashedPaint);
                    } else if (styleMode == 1) {  ////直线
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            canvas.drawLine(downX, downY, lastX, lastY, dashedPaint);
                        }
                    } else if (styleMode == 2) {  ////椭圆
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            float lastX2;
                            float downX2;
                            if (downX > lastX) {
                                downX2 = downX;
                                lastX2 = lastX;
                            } else {
                                downX2 = lastX;
                                lastX2 = downX;
                            }
                            float lastY2;
                            float downY2;
                            if (downY > lastY) {
                                downY2 = downY;
                                lastY2 = lastY;
                            } else {
                                downY2 = lastY;
                                lastY2 = downY;
                            }
                            canvas.drawOval(lastX2, lastY2, downX2, downY2, dashedPaint);
                        }
                    } else if (styleMode == 3) {  ////矩形
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            float lastX2;
                            float downX2;
                            if (downX > lastX) {
                                downX2 = downX;
                                lastX2 = lastX;
                            } else {
                                downX2 = lastX;
                                lastX2 = downX;
                            }
                            float lastY2;
                            float downY2;
                            if (downY > lastY) {
                                downY2 = downY;
                                lastY2 = lastY;
                            } else {
                                downY2 = lastY;
                                lastY2 = downY;
                            }
                            canvas.drawRect(lastX2, lastY2, downX2, downY2,  dashedPaint);
                        }
                    }
                }
                // The eraser preview draws into overlayBitmap itself through overlayCanvas, so
                // pixels disappear as the finger moves. Because the overlay was already drawn
                // earlier in this pass, the change shows on the next frame. The replay at lift
                // then rebuilds the overlay with the eraser entry.
                if (toolMode == 2) {
                    if (strokes.size() > 0) {
                        overlayCanvas.drawPath(path, eraserPaint);
                    } else {
                        overlayCanvas.drawPath(path, eraserPaint);
                    }
                }
                // The outline is drawn first so the pen stroke lies on top of it, the same order
                // the replay uses.
                if (toolMode == 4) {
                    if (styleMode == 0) {  //任意
                        canvas.drawPath(path, outlinePaint);
                        canvas.drawPath(path, penPaint);
                    } else if (styleMode == 1) {  ////直线
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            canvas.drawLine(downX, downY, lastX, lastY, outlinePaint);
                            canvas.drawLine(downX, downY, lastX, lastY, penPaint);
                        }
                    } else if (styleMode == 2) {  ////椭圆
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            float lastX2;
                            float downX2;
                            if (downX > lastX) {
                                downX2 = downX;
                                lastX2 = lastX;
                            } else {
                                downX2 = lastX;
                                lastX2 = downX;
                            }
                            float lastY2;
                            float downY2;
                            if (downY > lastY) {
                                downY2 = downY;
                                lastY2 = lastY;
                            } else {
                                downY2 = lastY;
                                lastY2 = downY;
                            }
                            canvas.drawOval(lastX2, lastY2, downX2, downY2, outlinePaint);
                            canvas.drawOval(lastX2, lastY2, downX2, downY2, penPaint);
                        }
                    } else if (styleMode == 3) {  ////矩形
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            float lastX2;
                            float downX2;
                            if (downX > lastX) {
                                downX2 = downX;
                                lastX2 = lastX;
                            } else {
                                downX2 = lastX;
                                lastX2 = downX;
                            }
                            float lastY2;
                            float downY2;
                            if (downY > lastY) {
                                downY2 = downY;
                                lastY2 = lastY;
                            } else {
                                downY2 = lastY;
                                lastY2 = downY;
                            }
                            canvas.drawRect(lastX2, lastY2, downX2, downY2, outlinePaint);
                            canvas.drawRect(lastX2, lastY2, downX2, downY2, penPaint);
                        }
                    }
                }
                // Draws soft, then blur, then glow: the order flattenOverlay records them in and
                // the replay draws them in.
                if (toolMode == 6) {
                    if (styleMode == 0) {  //任意
                        canvas.drawPath(path, softPaint);
                        canvas.drawPath(path, blurPaint);
                        canvas.drawPath(path, glowPaint);
                    } else if (styleMode == 1) {  ////直线
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            canvas.drawLine(downX, downY, lastX, lastY, softPaint);
                            canvas.drawLine(downX, downY, lastX, lastY, blurPaint);
                            canvas.drawLine(downX, downY, lastX, lastY, glowPaint);
                        }
                    } else if (styleMode == 2) {  ////椭圆
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            float lastX2;
                            float downX2;
                            if (downX > lastX) {
                                downX2 = downX;
                                lastX2 = lastX;
                            } else {
                                downX2 = lastX;
                                lastX2 = downX;
                            }
                            float lastY2;
                            float downY2;
                            if (downY > lastY) {
                                downY2 = downY;
                                lastY2 = lastY;
                            } else {
                                downY2 = lastY;
                                lastY2 = downY;
                            }
                            canvas.drawOval(lastX2, lastY2, downX2, downY2, softPaint);
                            canvas.drawOval(lastX2, lastY2, downX2, downY2, blurPaint);
                            canvas.drawOval(lastX2, lastY2, downX2, downY2, glowPaint);
                        }
                    } else if (styleMode == 3) {  ////矩形
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            float lastX2;
                            float downX2;
                            if (downX > lastX) {
                                downX2 = downX;
                                lastX2 = lastX;
                            } else {
                                downX2 = lastX;
                                lastX2 = downX;
                            }
                            float lastY2;
                            float downY2;
                            if (downY > lastY) {
                                downY2 = downY;
                                lastY2 = lastY;
                            } else {
                                downY2 = lastY;
                                lastY2 = downY;
                            }
                            canvas.drawRect(lastX2, lastY2, downX2, downY2, softPaint);
                            canvas.drawRect(lastX2, lastY2, downX2, downY2, blurPaint);
                            canvas.drawRect(lastX2, lastY2, downX2, downY2, glowPaint);
                        }
                    }
                }
                if (toolMode == 5) {
                    // A shader is rebuilt from textureBitmap on every frame. The texture is scaled
                    // to the base image and the canvas is in image pixels, so the texture lines up
                    // with the image. A loadTexture method must have run first.
                    texturePaint.setShader(new BitmapShader(textureBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    if (styleMode == 0) {  //任意
                        canvas.drawPath(path, texturePaint);
                    } else if (styleMode == 1) {  ////直线
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            canvas.drawLine(downX, downY, lastX, lastY, texturePaint);
                        }
                    } else if (styleMode == 2) {  ////椭圆
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            float lastX2;
                            float downX2;
                            if (downX > lastX) {
                                downX2 = downX;
                                lastX2 = lastX;
                            } else {
                                downX2 = lastX;
                                lastX2 = downX;
                            }
                            float lastY2;
                            float downY2;
                            if (downY > lastY) {
                                downY2 = downY;
                                lastY2 = lastY;
                            } else {
                                downY2 = lastY;
                                lastY2 = downY;
                            }
                            canvas.drawOval(lastX2, lastY2, downX2, downY2, texturePaint);
                        }
                    } else if (styleMode == 3) {  ////矩形
                        if (isMovedEnough(downX, downY, lastX, lastY)) {
                            float lastX2;
                            float downX2;
                            if (downX > lastX) {
                                downX2 = downX;
                                lastX2 = lastX;
                            } else {
                                downX2 = lastX;
                                lastX2 = downX;
                            }
                            float lastY2;
                            float downY2;
                            if (downY > lastY) {
                                downY2 = downY;
                                lastY2 = lastY;
                            } else {
                                downY2 = lastY;
                                lastY2 = downY;
                            }
                            canvas.drawRect(lastX2, lastY2, downX2, downY2, texturePaint);
                        }
                    }
                }

                // Draws the recorded preview points with the same frame cycling as the replay,
                // starting at randomIndex. This needs brushBitmaps to be loaded.
                if (toolMode == 7) {
                    int color = randomIndex;
                    Iterator xIterator = touchXs.iterator();
                    Iterator yIterator = touchYs.iterator();
                    bitmapPaint.setAlpha(alpha);
                    while (xIterator.hasNext() && yIterator.hasNext()) {
                        Float tempX = (Float) xIterator.next();
                        Float tempY = (Float) yIterator.next();
                        // Offsets by strokeWidth to centre the 2 × strokeWidth frame on each
                        // point.
                        canvas.drawBitmap(brushBitmaps.get(color),
                                tempX - strokeWidth,
                                tempY - strokeWidth, bitmapPaint);
                        //依次循环使用笔刷图片
                        if (color < brushBitmaps.size() - 1) {
                            color++;
                        } else {
                            color = 0;
                        }
                    }
                }
            }
        }
        // The cursor is drawn outside the base-image check, in image pixels, so its radius also
        // scales with the image.
        if (isDrawing && touchState == 1) {
            canvas.drawCircle(touchX, touchY, cursorRadius, cursorPaint);
        }
    }

    /**
     * Decodes the eight frames of brush brushIndex, makes each mutable, scales it to a square of 2
     * × strokeWidth and collects them in a new list. Only matching branches assign brushBitmap, so
     * an index outside 1 to 24 reuses the previous frame, or throws if none was ever decoded.
     */
    public void loadBrushBitmaps() {
        brushBitmaps = new ArrayList<>();
        // drawableType 1 to 8 gives eight frames, matching the frame indexes 0 to 7 that stamps
        // use.
        for (int drawableType = 1; drawableType < 9; drawableType++) {
            if (drawableType == 1) {
                if (brushIndex == 1) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush1Frame1);
                }
                if (brushIndex == 2) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush2Frame1);
                }
                if (brushIndex == 3) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush3Frame1);
                }
                if (brushIndex == 4) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush4Frame1);
                }
                if (brushIndex == 5) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush5Frame1);
                }
                if (brushIndex == 6) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush6Frame1);
                }
                if (brushIndex == 7) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush7Frame1);
                }
                if (brushIndex == 8) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush8Frame1);
                }
                if (brushIndex == 9) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush9Frame1);
                }
                if (brushIndex == 10) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush10Frame1);
                }
                if (brushIndex == 11) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush11Frame1);
                }
                if (brushIndex == 12) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush12Frame1);
                }
                if (brushIndex == 13) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush13Frame1);
                }
                if (brushIndex == 14) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush14Frame1);
                }
                if (brushIndex == 15) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush15Frame1);
                }
                if (brushIndex == 16) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush16Frame1);
                }
                if (brushIndex == 17) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush17Frame1);
                }
                if (brushIndex == 18) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush18Frame1);
                }
                if (brushIndex == 19) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush19Frame1);
                }
                if (brushIndex == 20) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush20Frame1);
                }
                if (brushIndex == 21) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush21Frame1);
                }
                if (brushIndex == 22) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush22Frame1);
                }
                if (brushIndex == 23) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush23Frame1);
                }
                if (brushIndex == 24) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush24Frame1);
                }
            }
            if (drawableType == 2) {
                if (brushIndex == 1) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush1Frame2);
                }
                if (brushIndex == 2) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush2Frame2);
                }
                if (brushIndex == 3) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush3Frame2);
                }
                if (brushIndex == 4) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush4Frame2);
                }
                if (brushIndex == 5) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush5Frame2);
                }
                if (brushIndex == 6) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush6Frame2);
                }
                if (brushIndex == 7) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush7Frame2);
                }
                if (brushIndex == 8) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush8Frame2);
                }
                if (brushIndex == 9) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush9Frame2);
                }
                if (brushIndex == 10) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush10Frame2);
                }
                if (brushIndex == 11) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush11Frame2);
                }
                if (brushIndex == 12) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush12Frame2);
                }
                if (brushIndex == 13) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush13Frame2);
                }
                if (brushIndex == 14) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush14Frame2);
                }
                if (brushIndex == 15) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush15Frame2);
                }
                if (brushIndex == 16) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush16Frame2);
                }
                if (brushIndex == 17) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush17Frame2);
                }
                if (brushIndex == 18) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush18Frame2);
                }
                if (brushIndex == 19) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush19Frame2);
                }
                if (brushIndex == 20) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush20Frame2);
                }
                if (brushIndex == 21) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush21Frame2);
                }
                if (brushIndex == 22) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush22Frame2);
                }
                if (brushIndex == 23) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush23Frame2);
                }
                if (brushIndex == 24) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush24Frame2);
                }
            }
            if (drawableType == 3) {
                if (brushIndex == 1) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush1Frame3);
                }
                if (brushIndex == 2) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush2Frame3);
                }
                if (brushIndex == 3) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush3Frame3);
                }
                if (brushIndex == 4) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush4Frame3);
                }
                if (brushIndex == 5) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush5Frame3);
                }
                if (brushIndex == 6) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush6Frame3);
                }
                if (brushIndex == 7) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush7Frame3);
                }
                if (brushIndex == 8) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush8Frame3);
                }
                if (brushIndex == 9) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush9Frame3);
                }
                if (brushIndex == 10) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush10Frame3);
                }
                if (brushIndex == 11) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush11Frame3);
                }
                if (brushIndex == 12) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush12Frame3);
                }
                if (brushIndex == 13) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush13Frame3);
                }
                if (brushIndex == 14) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush14Frame3);
                }
                if (brushIndex == 15) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush15Frame3);
                }
                if (brushIndex == 16) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush16Frame3);
                }
                if (brushIndex == 17) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush17Frame3);
                }
                if (brushIndex == 18) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush18Frame3);
                }
                if (brushIndex == 19) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush19Frame3);
                }
                if (brushIndex == 20) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush20Frame3);
                }
                if (brushIndex == 21) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush21Frame3);
                }
                if (brushIndex == 22) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush22Frame3);
                }
                if (brushIndex == 23) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush23Frame3);
                }
                if (brushIndex == 24) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush24Frame3);
                }
            }
            if (drawableType == 4) {
                if (brushIndex == 1) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush1Frame4);
                }
                if (brushIndex == 2) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush2Frame4);
                }
                if (brushIndex == 3) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush3Frame4);
                }
                if (brushIndex == 4) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush4Frame4);
                }
                if (brushIndex == 5) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush5Frame4);
                }
                if (brushIndex == 6) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush6Frame4);
                }
                if (brushIndex == 7) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush7Frame4);
                }
                if (brushIndex == 8) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush8Frame4);
                }
                if (brushIndex == 9) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush9Frame4);
                }
                if (brushIndex == 10) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush10Frame4);
                }
                if (brushIndex == 11) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush11Frame4);
                }
                if (brushIndex == 12) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush12Frame4);
                }
                if (brushIndex == 13) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush13Frame4);
                }
                if (brushIndex == 14) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush14Frame4);
                }
                if (brushIndex == 15) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush15Frame4);
                }
                if (brushIndex == 16) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush16Frame4);
                }
                if (brushIndex == 17) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush17Frame4);
                }
                if (brushIndex == 18) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush18Frame4);
                }
                if (brushIndex == 19) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush19Frame4);
                }
                if (brushIndex == 20) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush20Frame4);
                }
                if (brushIndex == 21) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush21Frame4);
                }
                if (brushIndex == 22) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush22Frame4);
                }
                if (brushIndex == 23) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush23Frame4);
                }
                if (brushIndex == 24) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush24Frame4);
                }
            }
            // From frame 5 on, several brushes reuse earlier frame resources, so their sets
            // contain repeated frames.
            if (drawableType == 5) {
                if (brushIndex == 1) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush1Frame1);
                }
                if (brushIndex == 2) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush2Frame5);
                }
                if (brushIndex == 3) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush3Frame5);
                }
                if (brushIndex == 4) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush4Frame5);
                }
                if (brushIndex == 5) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush5Frame5);
                }
                if (brushIndex == 6) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush6Frame5);
                }
                if (brushIndex == 7) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush7Frame1);
                }
                if (brushIndex == 8) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush8Frame1);
                }
                if (brushIndex == 9) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush9Frame5);
                }
                if (brushIndex == 10) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush10Frame1);
                }
                if (brushIndex == 11) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush11Frame5);
                }
                if (brushIndex == 12) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush12Frame5);
                }
                if (brushIndex == 13) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush13Frame5);
                }
                if (brushIndex == 14) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush14Frame5);
                }
                if (brushIndex == 15) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush15Frame1);
                }
                if (brushIndex == 16) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush16Frame5);
                }
                if (brushIndex == 17) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush17Frame5);
                }
                if (brushIndex == 18) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush18Frame1);
                }
                if (brushIndex == 19) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush19Frame5);
                }
                if (brushIndex == 20) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush20Frame5);
                }
                if (brushIndex == 21) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush21Frame1);
                }
                if (brushIndex == 22) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush22Frame5);
                }
                if (brushIndex == 23) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush23Frame5);
                }
                if (brushIndex == 24) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush24Frame1);
                }
            }
            if (drawableType == 6) {
                if (brushIndex == 1) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush1Frame2);
                }
                if (brushIndex == 2) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush2Frame6);
                }
                if (brushIndex == 3) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush3Frame6);
                }
                if (brushIndex == 4) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush4Frame6);
                }
                if (brushIndex == 5) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush5Frame6);
                }
                if (brushIndex == 6) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush6Frame6);
                }
                if (brushIndex == 7) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush7Frame2);
                }
                if (brushIndex == 8) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush8Frame2);
                }
                if (brushIndex == 9) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush9Frame6);
                }
                if (brushIndex == 10) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush10Frame2);
                }
                if (brushIndex == 11) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush11Frame6);
                }
                if (brushIndex == 12) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush12Frame6);
                }
                if (brushIndex == 13) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush13Frame6);
                }
                if (brushIndex == 14) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush14Frame6);
                }
                if (brushIndex == 15) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush15Frame2);
                }
                if (brushIndex == 16) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush16Frame6);
                }
                if (brushIndex == 17) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush17Frame6);
                }
                if (brushIndex == 18) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush18Frame2);
                }
                if (brushIndex == 19) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush19Frame6);
                }
                if (brushIndex == 20) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush20Frame6);
                }
                if (brushIndex == 21) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush21Frame2);
                }
                if (brushIndex == 22) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush22Frame6);
                }
                if (brushIndex == 23) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush23Frame6);
                }
                if (brushIndex == 24) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush24Frame2);
                }
            }
            if (drawableType == 7) {
                if (brushIndex == 1) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush1Frame3);
                }
                if (brushIndex == 2) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush2Frame7);
                }
                if (brushIndex == 3) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush3Frame7);
                }
                if (brushIndex == 4) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush4Frame7);
                }
                if (brushIndex == 5) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush5Frame7);
                }
                if (brushIndex == 6) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush6Frame7);
                }
                if (brushIndex == 7) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush7Frame3);
                }
                if (brushIndex == 8) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush8Frame3);
                }
                if (brushIndex == 9) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush9Frame7);
                }
                if (brushIndex == 10) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush10Frame3);
                }
                if (brushIndex == 11) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush11Frame7);
                }
                if (brushIndex == 12) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush12Frame7);
                }
                if (brushIndex == 13) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush13Frame7);
                }
                if (brushIndex == 14) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush14Frame7);
                }
                if (brushIndex == 15) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush15Frame4);
                }
                if (brushIndex == 16) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush16Frame7);
                }
                if (brushIndex == 17) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush17Frame7);
                }
                if (brushIndex == 18) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush18Frame3);
                }
                if (brushIndex == 19) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush19Frame7);
                }
                if (brushIndex == 20) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush20Frame7);
                }
                if (brushIndex == 21) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush21Frame3);
                }
                if (brushIndex == 22) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush22Frame7);
                }
                if (brushIndex == 23) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush23Frame7);
                }
                if (brushIndex == 24) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush24Frame3);
                }
            }
            if (drawableType == 8) {

                if (brushIndex == 1) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush1Frame4);
                }
                if (brushIndex == 2) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush2Frame8);
                }
                if (brushIndex == 3) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush3Frame8);
                }
                if (brushIndex == 4) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush4Frame8);
                }
                if (brushIndex == 5) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush5Frame8);
                }
                if (brushIndex == 6) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush6Frame8);
                }
                if (brushIndex == 7) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush7Frame4);
                }
                if (brushIndex == 8) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush8Frame4);
                }
                if (brushIndex == 9) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush9Frame8);
                }
                if (brushIndex == 10) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush10Frame4);
                }
                if (brushIndex == 11) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush11Frame8);
                }
                if (brushIndex == 12) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush12Frame8);
                }
                if (brushIndex == 13) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush13Frame8);
                }
                if (brushIndex == 14) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush14Frame8);
                }
                if (brushIndex == 15) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush15Frame4);
                }
                if (brushIndex == 16) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush16Frame8);
                }
                if (brushIndex == 17) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush17Frame8);
                }
                if (brushIndex == 18) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush18Frame4);
                }
                if (brushIndex == 19) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush19Frame8);
                }
                if (brushIndex == 20) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush20Frame8);
                }
                if (brushIndex == 21) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush21Frame4);
                }
                if (brushIndex == 22) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush22Frame8);
                }
                if (brushIndex == 23) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush23Frame8);
                }
                if (brushIndex == 24) {
                    brushBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.brush24Frame4);
                }
            }
            // Working on a mutable ARGB_8888 copy keeps the decoded resource bitmap separate from
            // the one that is scaled and stored.
            brushBitmap = brushBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // A width of 0 would ask for a zero-size bitmap, which createScaledBitmap rejects.
            // This branch also sets strokeWidth itself to 5.
            if (strokeWidth == 0) {
                strokeWidth = 5;
            }
            // For example, strokeWidth 12 gives 24 × 24 frames.
            brushBitmap = Bitmap.createScaledBitmap(brushBitmap, strokeWidth * 2, strokeWidth * 2, true);
            brushBitmaps.add(brushBitmap);
        }
    }

    // 将当前笔画保存到历史
    public void flattenOverlay() {
        // Turns the finished gesture into history entries, using the paint of the current tool.
        if (toolMode == 1) {
            recordStroke(toolMode, penPaint, baseBitmap, null);
        }
        if (toolMode == 3) {
            recordStroke(toolMode, dashedPaint, baseBitmap, null);
        }
        if (toolMode == 2) {
            recordStroke(toolMode, eraserPaint, baseBitmap, null);
        }
        // Records the outline (4) and then the pen (1). redo() treats a size-4 entry just below
        // the last one as part of the same gesture.
        if (toolMode == 4) {
            recordStroke(toolMode, outlinePaint, baseBitmap, null);
            recordStroke(1, penPaint, baseBitmap, null);
        }
        // Records soft (63), blur (62) and glow (6). The 62 in the middle is what undo and redo
        // use to move all three together.
        if (toolMode == 6) {
            recordStroke(63, softPaint, baseBitmap, null);
            recordStroke(62, blurPaint, baseBitmap, null);
            recordStroke(6, glowPaint, baseBitmap, null);
        }
        // Texture strokes store textureBitmap so the replay can rebuild the shader; the other
        // tools store baseBitmap.
        if (toolMode == 5) {
            recordStroke(toolMode, texturePaint, textureBitmap, null);
        }
        if (toolMode == 7) {
            // Stamps go into history only in stamp mode; other tools discard the list built at
            // touch-down.
            if (stamps.size() > 0) {
                recordStroke(toolMode, stampPaint, baseBitmap, stamps);
            }
        }
        // Any new stroke discards the entries taken off by redo(), so they can no longer be
        // brought back.
        undoneStrokes.clear();
    }

    // 记录每个笔画数据
    public void recordStroke(int size, Paint paint, Bitmap bitmap, List<BrushInfo> infos) {
        // Captures the paint's current settings, plus the tool size, style mode, path and stamps,
        // into one entry and appends it to strokes.
        PaintConfig paintConfig = new PaintConfig();
        paintConfig.setSize(size);
        // Stores styleMode in the blur-radius slot; redrawHistory compares this value with 0 to
        // pick round or square settings.
        paintConfig.setBlurRadius(styleMode);
        paintConfig.setBitmap(bitmap);
        paintConfig.setItems(infos);
        paintConfig.setPath(path);
        paintConfig.setPaint(paint);
        // Anti-alias goes into the dither slot and dither into the anti-alias slot. applyStroke
        // reads them back crosswise, so each flag returns to its own setting; changing either side
        // alone would swap them.
        paintConfig.setDither(paint.isAntiAlias());
        paintConfig.setStyle(paint.getStyle());
        paintConfig.setStrokeCap(paint.getStrokeCap());
        paintConfig.setStrokeJoin(paint.getStrokeJoin());
        paintConfig.setColor(paint.getColor());
        paintConfig.setAlpha(paint.getAlpha());
        paintConfig.setStrokeWidth(paint.getStrokeWidth());
        paintConfig.setXfermode(paint.getXfermode());
        paintConfig.setAntiAlias(paint.isDither());
        paintConfig.setMaskFilter(paint.getMaskFilter());
        paintConfig.setPathEffect(paint.getPathEffect());
        strokes.add(paintConfig);
    }

    /**
     * Loads an entry's recorded settings into a shared paint; the path effect and shader are left
     * to the caller.
     */
    public void applyStroke(Paint paint, PaintConfig paintConfig) {
        paint.setAntiAlias(paintConfig.isDither());
        paint.setStyle(paintConfig.getStyle());
        paint.setStrokeCap(paintConfig.getStrokeCap());
        paint.setStrokeJoin(paintConfig.getStrokeJoin());
        paint.setColor(paintConfig.getColor());
        paint.setAlpha(paintConfig.getAlpha());
        paint.setStrokeWidth(paintConfig.getStrokeWidth());
        paint.setXfermode(paintConfig.getXfermode());
        paint.setDither(paintConfig.isAntiAlias());
        paint.setMaskFilter(paintConfig.getMaskFilter());
    }

    // 记录一个盖章点
    public void recordStamp(Float startX, Float startY, int startColor, int endColor, int index, int offset, List<Bitmap> bitmaps) {
        // Fields as redrawHistory reads them: startWidth and endWidth hold x and y, startColor the
        // starting frame, endColor the opacity, and opacity the centring offset.
        BrushInfo stampInfo = new BrushInfo();
        stampInfo.setStartWidth(startX);
        stampInfo.setEndWidth(startY);
        stampInfo.setStartColor(startColor);
        stampInfo.setEndColor(endColor);
        stampInfo.setSteps(index);
        stampInfo.setOpacity(offset);
        stampInfo.setBitmaps(bitmaps);
        stamps.add(stampInfo);
    }

    /**
     * Raises historyMark to strokes.size() + undoneStrokes.size() when that sum is larger, and
     * never lowers it. With undoneStrokes empty, the sum is just strokes.size(); for example, 5
     * entries with 2 moved out still sum to 5.
     */
    public void updateHistoryMark() {
        if (undoneStrokes.size() == 0) {
            //没有被撤销的笔画
            if (strokes.size() > historyMark) {
                historyMark = strokes.size();
            }
        } else {
            //存在被撤销的笔画
            if (undoneStrokes.size() > 0) {
                if (strokes.size() + undoneStrokes.size() > historyMark) {
                    historyMark = strokes.size() + undoneStrokes.size();
                }
            }
        }
    }

    /**
     * Moves the gesture at the end of strokes onto undoneStrokes. That is the last entry, plus its
     * size-4 partner if one sits just below, plus a 62 and the entry under it if the new top is
     * 62. For example, strokes ending 63, 62, 6 moves 6, then 62, then 63. Afterwards it replays
     * and updates as undo() does.
     */
    public void redo() {
        if (strokes == null || strokes.size() < 1) return;
        // 将最后的笔画移到undoneStrokes
        PaintConfig stroke = strokes.get(strokes.size() - 1);
        if (strokes.size() >= 2) {
            PaintConfig stroke2 = strokes.get(strokes.size() - 2);
            undoneStrokes.add(stroke);
            strokes.remove(strokes.size() - 1);
            if (stroke2.getSize() == 4) {
                undoneStrokes.add(stroke2);
                strokes.remove((strokes.size() - 1));
            }
            if (strokes.size() >= 2) {
                PaintConfig stroke3 = strokes.get(strokes.size() - 1);
                PaintConfig stroke4 = strokes.get(strokes.size() - 2);
                if (stroke3.getSize() == 62) {
                    undoneStrokes.add(stroke3);
                    strokes.remove(strokes.size() - 1);
                    undoneStrokes.add(stroke4);
                    strokes.remove(strokes.size() - 1);
                }
            }
        } else {
            undoneStrokes.add(stroke);
            strokes.remove(strokes.size() - 1);
        }
        //重绘历史笔画
        redrawHistory();
        //更新状态
        updateHistoryMark();
        prepareOverlayCanvas();
    }

    /**
     * Turns off pan, zoom and double-tap so a single finger draws rather than moving the image. It
     * then copies the controller's current zoom into zoomLevel and passes it to the activity.
     */
    public void syncZoomFromGesture() {
        gestureLayout.getController().getSettings().setPanEnabled(false)
                .setZoomEnabled(false)
                .setDoubleTapEnabled(false);
        float zoomFactor = gestureLayout.getController().getState().getZoom();
        zoomFactor = gestureLayout.getController().getState().getZoom();
        zoomLevel = zoomFactor;
        activity.setZoomFactor(zoomFactor);
    }

    /**
     * A zero radius makes the cursor circle vanish, and invalidate redraws at once.
     */
    public void hideCursor() {
        cursorRadius = 0;
        invalidate();
    }
    
    /**
     * Restores the radius without invalidating. The circle shows only on the next draw, and only
     * while drawing.
     */
    public void showCursor() {
        cursorRadius = baseCursorRadius;
    }

    /**
     * Reapplies alpha so every paint carries it, and prepares the eraser canvas when switching to
     * toolMode 2. Brush frames for toolMode 7 are not loaded here.
     */
    public void setToolMode(int toolMode) {
        this.toolMode = toolMode;
        setAlpha2(alpha);
        setBrushSpacing(brushSpacing);
        prepareOverlayCanvas();
    }

    /**
     * Sets both the current and the restore radius, so the reset at touch-down uses this value.
     */
    public void setCursorRadius(int radius) {
        cursorRadius = radius;
        baseCursorRadius = radius;
    }

    /**
     * Takes effect at the next loadBrushBitmaps call, which setStrokeWidth makes only in stamp
     * mode.
     */
    public void setBrushIndex(int idx) {
        brushIndex = idx;
    }

    /**
     * Must be set before the first touch-down, since touch-down and a second finger both
     * dereference it.
     */
    public void setPaintGestureView(GestureFrameLayout gestureLayout) {
        this.gestureLayout = gestureLayout;
    }

    /**
     * Freehand (0) gets round caps and joins with corner smoothing. Shapes get square caps, miter
     * joins and no path effect, so rectangle corners stay sharp. The replay repeats this choice
     * for each entry.
     */
    public void setPaintStyleMode(int styleMode) {
        this.styleMode = styleMode;
        if (styleMode == 0) {  //任意
            penPaint.setStrokeCap(Paint.Cap.ROUND);
            penPaint.setStrokeJoin(Paint.Join.ROUND);
            penPaint.setPathEffect(new CornerPathEffect(30));
            outlinePaint.setStrokeCap(Paint.Cap.ROUND);
            outlinePaint.setStrokeJoin(Paint.Join.ROUND);
            outlinePaint.setPathEffect(new CornerPathEffect(30));
            glowPaint.setStrokeCap(Paint.Cap.ROUND);
            glowPaint.setStrokeJoin(Paint.Join.ROUND);
            glowPaint.setPathEffect(new CornerPathEffect(30));
            blurPaint.setStrokeCap(Paint.Cap.ROUND);
            blurPaint.setStrokeJoin(Paint.Join.ROUND);
            blurPaint.setPathEffect(new CornerPathEffect(30));
            softPaint.setStrokeCap(Paint.Cap.ROUND);
            softPaint.setStrokeJoin(Paint.Join.ROUND);
            softPaint.setPathEffect(new CornerPathEffect(30));
            // The dashed paint keeps its dash pattern in both branches, because only its cap and
            // join change.
            dashedPaint.setStrokeCap(Paint.Cap.ROUND);
            dashedPaint.setStrokeJoin(Paint.Join.ROUND);
            texturePaint.setStrokeCap(Paint.Cap.ROUND);
            texturePaint.setStrokeJoin(Paint.Join.ROUND);
            texturePaint.setPathEffect(new CornerPathEffect(30));
        } else {
            penPaint.setStrokeCap(Paint.Cap.SQUARE);
            penPaint.setStrokeJoin(Paint.Join.MITER);
            penPaint.setPathEffect(null);
            outlinePaint.setStrokeCap(Paint.Cap.SQUARE);
            outlinePaint.setStrokeJoin(Paint.Join.MITER);
            outlinePaint.setPathEffect(null);
            glowPaint.setStrokeCap(Paint.Cap.SQUARE);
            glowPaint.setStrokeJoin(Paint.Join.MITER);
            glowPaint.setPathEffect(null);
            blurPaint.setStrokeCap(Paint.Cap.SQUARE);
            blurPaint.setStrokeJoin(Paint.Join.MITER);
            blurPaint.setPathEffect(null);
            softPaint.setStrokeCap(Paint.Cap.SQUARE);
            softPaint.setStrokeJoin(Paint.Join.MITER);
            softPaint.setPathEffect(null);
            dashedPaint.setStrokeCap(Paint.Cap.SQUARE);
            dashedPaint.setStrokeJoin(Paint.Join.MITER);
            texturePaint.setStrokeCap(Paint.Cap.SQUARE);
            texturePaint.setStrokeJoin(Paint.Join.MITER);
            texturePaint.setPathEffect(null);
        }
    }

    /**
     * For variants Q and G and for any other channel, returns the overlay alone: transparent where
     * nothing was drawn, and null before the first commit. For variant D, returns a new bitmap
     * with the base image under the overlay, or null when there is no overlay.
     */
    public Bitmap getOutputBitmap() {
        if (ChannelChecker.isVariantQ(activity.getPackageName())) {
            return overlayBitmap;
        } else if (ChannelChecker.isVariantG(activity.getPackageName())) {
            return overlayBitmap;
        } else if (ChannelChecker.isVariantD(activity.getPackageName())) {
            if (overlayBitmap != null) {
                // The composite is sized to the overlay, which redrawHistory sizes to the base
                // image, so both layers align at (0, 0).
                Bitmap result = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas=new Canvas(result);
                canvas.drawBitmap(baseBitmap,0,0,null);
                canvas.drawBitmap(overlayBitmap,0,0,null);
                return result;
            }
        } else {
            return overlayBitmap;
        }
        return null;
    }

    /**
     * Each loadTexture method decodes one texture resource, makes a mutable copy and scales it to
     * the base image size. Failures, including running out of memory, are swallowed. Without
     * baseBitmap the texture stays the unscaled copy, and a failed decode leaves it null.
     */
    public void loadTexture1() {
        try {
            textureBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.texture1);
            textureBitmap = textureBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Scaling to the base image size lets the CLAMP shader cover the whole image with no
            // edge stretching.
            textureBitmap = Bitmap.createScaledBitmap(textureBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
        } catch (Exception ex) {
        } catch (OutOfMemoryError ex) {
        }
    }

    public void loadTexture2() {
        try {
            textureBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.texture2);
            textureBitmap = textureBitmap.copy(Bitmap.Config.ARGB_8888, true);
            textureBitmap = Bitmap.createScaledBitmap(textureBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
        } catch (Exception ex) {
        } catch (OutOfMemoryError ex) {
        }
    }

    public void loadTexture3() {
        try {
            textureBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.texture3);
            textureBitmap = textureBitmap.copy(Bitmap.Config.ARGB_8888, true);
            textureBitmap = Bitmap.createScaledBitmap(textureBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
        } catch (Exception ex) {
        } catch (OutOfMemoryError ex) {
        }
    }

    public void loadTexture4() {
        try {
            textureBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.texture4);
            textureBitmap = textureBitmap.copy(Bitmap.Config.ARGB_8888, true);
            textureBitmap = Bitmap.createScaledBitmap(textureBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
        } catch (Exception ex) {
        } catch (OutOfMemoryError ex) {
        }
    }

    public void loadTexture5() {
        try {
            textureBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.texture5);
            textureBitmap = textureBitmap.copy(Bitmap.Config.ARGB_8888, true);
            textureBitmap = Bitmap.createScaledBitmap(textureBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
        } catch (Exception ex) {
        } catch (OutOfMemoryError ex) {
        }
    }

    public void loadTexture6() {
        try {
            textureBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.texture6);
            textureBitmap = textureBitmap.copy(Bitmap.Config.ARGB_8888, true);
            textureBitmap = Bitmap.createScaledBitmap(textureBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
        } catch (Exception ex) {
        } catch (OutOfMemoryError ex) {
        }
    }

    public void loadTexture7() {
        try {
            textureBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.texture7);
            textureBitmap = textureBitmap.copy(Bitmap.Config.ARGB_8888, true);
            textureBitmap = Bitmap.createScaledBitmap(textureBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
        } catch (Exception ex) {
        } catch (OutOfMemoryError ex) {
        }
    }

    public void loadTexture8() {
        try {
            textureBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.texture8);
            textureBitmap = textureBitmap.copy(Bitmap.Config.ARGB_8888, true);
            textureBitmap = Bitmap.createScaledBitmap(textureBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
        } catch (Exception ex) {
        } catch (OutOfMemoryError ex) {
        }
    }

    /**
     * Each call replaces textureBitmap, which affects new texture strokes and the texture preview.
     */
    public void loadTexture9() {
        try {
            textureBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.texture9);
            textureBitmap = textureBitmap.copy(Bitmap.Config.ARGB_8888, true);
            textureBitmap = Bitmap.createScaledBitmap(textureBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
        } catch (Exception ex) {
        } catch (OutOfMemoryError ex) {
        }
    }

    /**
     * Keeps its own mutable copy, so later changes to the caller's bitmap do not reach the view. A
     * null argument leaves the previous image in place, and history and overlay are not reset
     * here.
     */
    public void setBaseBitmap(Bitmap scaledBitmap) {
        if (scaledBitmap != null) {
            baseBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        }
    }

    /**
     * Only the eraser uses overlayCanvas. When there are strokes and an overlay, it wraps
     * overlayBitmap so the preview erases committed pixels; otherwise it gets a canvas with no
     * bitmap.
     */
    public void prepareOverlayCanvas() {
        if (toolMode == 2) {
            if (strokes.size() > 0) {
                if (overlayBitmap != null) {
                    overlayCanvas = new Canvas(overlayBitmap);
                } else {
                    overlayCanvas = new Canvas();
                }
            } else {
                overlayCanvas = new Canvas();
            }
        }
    }

    /**
     * Fits the whole image into the view while keeping its aspect ratio: the axis with the larger
     * image/view ratio sets scale, and the other axis is centred. Without baseBitmap the exception
     * is swallowed, and scale and offsets keep their old values.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
         try {
             int imgW=baseBitmap.getWidth();
             int imgH=baseBitmap.getHeight();
             // For example, a 2000 × 1000 image in a 1000 × 1000 view gives f1 = 2 and f2 = 1.
             // scale is then 0.5, the image fills 1000 × 500, and offsetY is 250.
             float f1 = 1.0f * imgW / getWidth();
             float f2 = 1.0f * imgH / getHeight();
             float des_w = 0;
             int des_h = 0;
             if (f1 > f2) {
                 //按照父View宽度缩放
                 scale = 1 / f1;
                 des_w = getWidth();
                 des_h = (int) (imgH * scale);
             } else {
                 //按照父View高度缩放
                 scale = 1 / f2;
                 des_w = (int) (imgW * scale);
                 des_h = getHeight();
             }
             // Half the spare room on each axis centres the image. The bound axis has no spare
             // room, so one of the two offsets is always 0.
             offsetX = (getWidth() - des_w) / 2f;
             offsetY = (getHeight() - des_h) / 2f;
             // Reports the new mapping and the display size to the activity each time the view
             // size changes.
             activity.setCircleParams(offsetX,offsetY,scale,screenWidth,screenHeight);
             invalidate();
         }catch (Exception ex){
         }
    }
}
