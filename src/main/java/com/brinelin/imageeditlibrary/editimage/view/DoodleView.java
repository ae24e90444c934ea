/*
 * Paints doodle, mosaic and eraser strokes onto a transparent layer that sits over a snapshot of
 * an image and is shown scaled into a display rectangle. setup or setBitmap builds the snapshot
 * (baseBitmap), a grid mosaic of it (mosaicBitmap) and an empty layer (paintBitmap), all sized to
 * the image's bitmap rect, and this has to happen before touches arrive. A single-finger gesture
 * records a Stroke in bitmap coordinates and replays it onto the layer on each move through
 * redrawStrokes. On lift it copies the layer into backupBitmap and empties the stroke list. A
 * second finger hands pan and zoom to the wrapping gesture layout, onDraw composites snapshot and
 * layer, and getSaveBitmap renders that composite at bitmap size.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.base.common.imagezoom.ImageViewTouch;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.common.code.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦视图
 */
public class DoodleView extends View {
    /**
     * Distance in pixels, on either axis from the down point, that a single-finger drag must
     * exceed before its stroke starts following the finger.
     */
    static final float TOUCH_TOLERANCE = 10;
    /**
     * Latched true on the first move past TOUCH_TOLERANCE and reset on any finger lift, so jitter
     * near the down point draws nothing until then.
     */
    private boolean isMoving;
    /**
     * Mode given to strokes started after setMode; strokes already recorded keep their own.
     */
    private Mode mode = Mode.DOODLE;
    public enum Mode {
        DOODLE,
        MOSAIC,
        ERASER
    }

    private float downX;
    private float downY;

    private Paint brushPaint;
    private Paint erasePaint;
    private Paint strokePaint;

    private Path currentPath;
    /**
     * Strokes of the gesture in progress; emptied on single-finger lift, so redrawStrokes normally
     * replays just the current one.
     */
    private List<Stroke> strokes; // 画笔

    /**
     * Canvas bound to paintBitmap; it is rebuilt each time paintBitmap is replaced, so drawing
     * targets the current layer.
     */
    private Canvas paintCanvas = null;
    private Canvas mosaicCanvas;
    /**
     * Stroke layer in bitmap pixels, transparent except where strokes were drawn; recycled on
     * detach.
     */
    private Bitmap paintBitmap;
    /**
     * Image cut into one-color square cells, the same size as paintBitmap, so it lines up at 0,0
     * when a mosaic stroke reveals it.
     */
    private Bitmap mosaicBitmap;

    private float eraserWidth;
    private float mosaicMinSize;
    private int mosaicCellSize; //马赛克大小
    private ComposePathEffect composeEffect;
    private CornerPathEffect cornerEffect;
    private DiscretePathEffect discreteEffect;

    private PorterDuffXfermode clearXfermode;
    private PorterDuffXfermode srcInXfermode;

    private PaintFlagsDrawFilter drawFilter;

    /**
     * Snapshot shown under the layer: the image as rendered in imageView and cropped to its bitmap
     * rect, or the bitmap passed to setBitmap when no imageView is set.
     */
    private Bitmap baseBitmap;
    /**
     * Copy of paintBitmap taken after each completed single-finger stroke; drawn back onto the
     * layer on the next ACTION_DOWN and when the view is reattached.
     */
    private Bitmap backupBitmap;
    private ImageViewTouch imageView;
    private int touchState = 1; // 1代表单指操作  2代表多指操作
    private RectF bitmapRect; // 图片大小位置信息
    private RectF drawRect; // 画布显示大小位置信息
    /**
     * Pixel size shared by baseBitmap, mosaicBitmap and paintBitmap, rounded from bitmapRect; zero
     * until a size is known.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private Bitmap originalBitmap;
    private int viewWidth;
    private int viewHeight;
    public boolean rebuildOnSizeChange = false;
    /**
     * Chosen brush color, kept apart from strokePaint because strokePaint turns transparent in
     * eraser mode.
     */
    private int color;
    private GestureFrameLayout gestureView;
    /**
     * 是否可以画画
     */
    private boolean isDoodle = true;
    /**
     * When true, onDraw shows only the snapshot, hiding the layer without discarding it.
     */
    private boolean showOriginal;
    private OnDoodleTouchListener touchListener;
    private FrameLayout compareButton;
    private ImageView commitButton;

    public DoodleView(Context context) {
        super(context);
        drawRect = new RectF();
        init(context);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawRect = new RectF();
        init(context);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawRect = new RectF();
        init(context);
    }

    /**
     * Lets the wrapping gesture layout pan and zoom (up to 4x, no rotation, no overscroll) while a
     * second finger is down.
     */
    private void enableGesture() {
        gestureView.getController().getSettings()
                .setMaxZoom(4f)
                .setDoubleTapZoom(-1)
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setRotationEnabled(false)
                .setOverscrollDistance(0,0)
                .setOverzoomFactor(2f);
    }

    /**
     * Stops the gesture layout from panning or zooming, so a single finger draws instead.
     */
    private void disableGesture() {
        gestureView.getController().getSettings()
                .setPanEnabled(false)
                .setZoomEnabled(false)
                .setRotationEnabled(false);
    }

    /**
     * Sizes the layer to the bitmap rect, like setup and setBitmap, and scales the earlier drawing
     * into it. While either bitmap dimension is zero it does nothing and keeps the old layer.
     */
    private void recreatePaintBitmap(){
        if(bitmapWidth > 0 && bitmapHeight > 0){
            Bitmap oldBitmap = paintBitmap;
            paintBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintBitmap);
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                // The old drawing is stretched to the new size, so strokes drawn on a 500 px wide
                // layer that is resized to 1000 px keep the same relative place.
                paintCanvas.drawBitmap(oldBitmap, null, new Rect(0, 0, bitmapWidth, bitmapHeight), brushPaint);
            }
            recycleBitmap(oldBitmap);
            // A backup exists only after a completed stroke; refreshing it stops ACTION_DOWN and
            // onAttachedToWindow from drawing the old-size copy over the resized layer.
            if (backupBitmap != null) {
                recycleBitmap(backupBitmap);
                backupBitmap = paintBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
    }

    private void init(Context context) {
        initPaints(context);
        // Cell edge in whole pixels, from 7dp; getGridMosaic divides the image by it.
        mosaicCellSize = Math.round(DensityUtil.dpToPx(7));
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        strokes = new ArrayList<>();
    }

    /**
     * Renders originalBitmap through imageView's current image matrix, shifted by minus the bitmap
     * rect's top-left, so the result holds what is on screen inside that rect at display
     * resolution. Example: a rect at left 40, top 120 puts the on-screen point (40,120) at pixel
     * (0,0). The result is stored in baseBitmap. If either input is missing it returns null and
     * leaves baseBitmap alone; on OutOfMemoryError it returns originalBitmap and leaves baseBitmap
     * as it was.
     */
    private Bitmap getBaseBitmap() {
        try {
            if (originalBitmap != null && imageView != null) {
                bitmapRect = imageView.getBitmapRect();
                Bitmap endBitmap = Bitmap.createBitmap(Math.round(bitmapRect.width()),
                        Math.round(bitmapRect.height()), Bitmap.Config.ARGB_8888);
                Canvas endCanvas = new Canvas(endBitmap);
                endCanvas.setDrawFilter(drawFilter);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                Matrix dstMatrix = new Matrix(imageView.getImageViewMatrix());
                dstMatrix.postTranslate(-bitmapRect.left, -bitmapRect.top);
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    endCanvas.drawBitmap(originalBitmap, dstMatrix, paint);
                }
                endCanvas.save();
                baseBitmap = endBitmap;
                return endBitmap;
            }
            return null;
        } catch (OutOfMemoryError e) {
            return originalBitmap;
        }
    }

    /**
     * Sets bitmapRect, bitmapWidth/Height and drawRect, refreshes baseBitmap when imageView is
     * set, then fills each mosaic cell with one base pixel. Without imageView the rect is the
     * padded view size, so onSizeChanged must already have run. Returns null when that size or
     * baseBitmap is missing. Callers size paintBitmap from the fields set here, so it has to run
     * first.
     */
    private Bitmap getGridMosaic() {
        if(imageView == null){
            if(viewWidth > 0 && viewHeight > 0){
                if(bitmapRect == null){
                    bitmapRect = new RectF();
                }
                bitmapRect.left = getPaddingLeft();
                bitmapRect.top = getPaddingTop();
                bitmapRect.right = bitmapRect.left + viewWidth;
                bitmapRect.bottom = bitmapRect.top + viewHeight;

                bitmapWidth = Math.round(bitmapRect.width());
                bitmapHeight = Math.round(bitmapRect.height());
            }else{
                return null;
            }
        }else{
            getBaseBitmap();
            bitmapRect = imageView.getBitmapRect();
            if(bitmapRect != null) {
                bitmapWidth = Math.round(bitmapRect.width());
                bitmapHeight = Math.round(bitmapRect.height());
            }
        }
        if(drawRect != null && bitmapRect != null){
            drawRect.set(bitmapRect);
        }
        if(baseBitmap  == null){
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        if(mosaicCanvas == null){
            // One canvas is reused and pointed at each new mosaic bitmap.
            mosaicCanvas = new Canvas(bitmap);
        }else{
            mosaicCanvas.setBitmap(bitmap);
        }
        // Ceil keeps a partial cell at the right and bottom edges: width 100 with cell 21 gives 5
        // columns, and the last one spans 84 to 100 after clamping.
        int columns = (int) Math.ceil(1.0f * bitmapWidth / mosaicCellSize);
        int rows = (int) Math.ceil(1.0f * bitmapHeight / mosaicCellSize);
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 设置画笔的锯齿效果
        Rect rect = new Rect();
        pixels = new int[bitmapWidth * bitmapHeight];
        try {
            baseBitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        }catch (Exception ignored){

        }

        for (int column = 0; column < columns; column++) { // 列
            for (int row = 0; row < rows; row++) { // 行
                int left = column * mosaicCellSize;
                int top = row * mosaicCellSize;
                int right = left + mosaicCellSize;
                if (right > bitmapWidth) {
                    right = bitmapWidth;
                }
                int bottom = top + mosaicCellSize;
                if (bottom > bitmapHeight) {
                    bottom = bitmapHeight;
                }
                // Each cell takes the single pixel at its top-left corner, not an average.
                int currentPaintPixel = baseBitmap.getPixel(left, top);
                rect.set(left, top, right, bottom);
                paint.setColor(currentPaintPixel);
                mosaicCanvas.drawRect(rect, paint);
            }
        }

        mosaicCanvas.save();
        return bitmap;
    }

    private int[] pixels;

    private void initPaints(Context context) {
        brushPaint = new Paint();
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setAntiAlias(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setFilterBitmap(true);
        brushPaint.setDither(true);
        eraserWidth = DensityUtil.dpToPx(15);
        mosaicMinSize = DensityUtil.dpToPx(10);
        float radius = 5.0f;
        cornerEffect = new CornerPathEffect(radius);
        float width = 12.0f;
        float dev = 1.5f;
        discreteEffect = new DiscretePathEffect(width, dev);
        // ComposePathEffect applies the inner discrete jitter (12 px segments, 1.5 px deviation)
        // first, then rounds the corners of that result with radius 5.
        composeEffect = new ComposePathEffect(cornerEffect, discreteEffect);
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);


        strokePaint = new Paint(brushPaint);
        // 设置画笔颜色
        strokePaint.setColor(Color.BLACK);

        erasePaint = new Paint(brushPaint);
        erasePaint.setAlpha(0);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        erasePaint.setDither(true);
        erasePaint.setStrokeWidth(eraserWidth);
    }

    private void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }catch (Exception e){

        }
    }

    /**
     * Replays the strokes in list order onto paintCanvas, each with the effect its mode needs.
     * Paths are drawn over what the layer already holds; nothing is cleared, so each move redraws
     * the whole current path on top of its earlier drawing. A stroke that throws is skipped and
     * the rest still run.
     */
    private void redrawStrokes() {

        if (strokes == null || strokes.size() == 0)
            return;
        Paint currentPaint;
        Path currentPath;
        for (Stroke stroke : strokes) {
            if(stroke.mode == Mode.MOSAIC){
                try {
                    currentPaint = stroke.paint;
                    currentPath = stroke.path;
                    stroke.applyMosaicEffect(currentPaint);
                    final Rect bounds = paintCanvas.getClipBounds();
                    // 在新图层上只保留路径范围内的马赛克
                    int sc = paintCanvas.saveLayer(bounds.left, bounds.top,
                            bounds.right, bounds.bottom, null, Canvas.ALL_SAVE_FLAG);
                    paintCanvas.drawPath(currentPath, currentPaint);
                    // SRC_IN keeps mosaic pixels only where the path already covers the offscreen
                    // layer and takes their alpha from it, so the brush color itself never shows.
                    currentPaint.setXfermode(srcInXfermode);
                    //首先，我们通过取样得到一个已经马赛克化的位图
                    paintCanvas.drawBitmap(mosaicBitmap, 0, 0, currentPaint);
                    currentPaint.setXfermode(null);
                    // Restoring composites the masked mosaic onto paintBitmap with normal
                    // blending.
                    paintCanvas.restoreToCount(sc);
                } catch (Exception e) {
                    // Ignore
                }

            }else if(stroke.mode == Mode.ERASER){
                try {
                    currentPaint = stroke.paint;
                    currentPath = stroke.path;
                    // CLEAR makes every pixel under the path transparent, so erasing uncovers
                    // baseBitmap beneath it in onDraw.
                    stroke.applyEraserEffect(currentPaint);
                    paintCanvas.save();
                    paintCanvas.drawPath(currentPath, currentPaint);
                    paintCanvas.restore();
                } catch (Exception e) {
                    // Ignore
                }

            }else if(stroke.mode == Mode.DOODLE){
                try {
                    currentPaint = stroke.paint;
                    currentPath = stroke.path;
                    // The view switches to a software layer while the path effect is drawn and
                    // back to a hardware layer afterwards, once per doodle stroke.
                    setLayerType(View.LAYER_TYPE_SOFTWARE, currentPaint);
                    stroke.applyDoodleEffect(currentPaint);
                    // paintCanvas is null until a layer has been created; in that case this stroke
                    // is left out of the redraw.
                    if (paintCanvas != null) {
                        paintCanvas.setDrawFilter(drawFilter);
                        paintCanvas.save();
                        paintCanvas.drawPath(currentPath, currentPaint);
                        paintCanvas.restore();
                    }
                    setLayerType(View.LAYER_TYPE_HARDWARE, currentPaint);
                } catch (Exception e) {
                    // Ignore
                }

            }

        }
    }

    /**
     * Returns the chosen color, which stays set in eraser mode while strokes use transparent.
     */
    public int getColor() {
        return color;
    }

    /**
     * Live layer, not a copy; it is recycled on detach.
     */
    public Bitmap getPaintBit() {
        return paintBitmap;
    }

    /**
     * 获取保存的图片
     */
    public Bitmap getSaveBitmap() {
        // drawRect is moved to the origin at bitmap size so that draw() lays snapshot and layer
        // over the whole new bitmap, and is then restored. Example: bitmapRect (40,120)-(1040,820)
        // gives drawRect (0,0)-(1000,700) inside a 1000x700 bitmap. While showOriginal is set the
        // result holds only the snapshot; OutOfMemoryError yields null.
        try {
            RectF tmpRect = new RectF(drawRect);
            drawRect.set(bitmapRect);
            drawRect.offset(-bitmapRect.left, -bitmapRect.top);

            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth,
                    bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            draw(canvas);
            drawRect.set(tmpRect);
            return bitmap;
        } catch (OutOfMemoryError error) {
            return null;
        }
    }

    /**
     * 获取当前宽度
     */
    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    /**
     * 清屏
     */
    public void clear() {
        // Empties the layer and forgets the backup, so a later ACTION_DOWN has nothing to draw
        // back; the backup is dropped without recycling, and no redraw is requested here.
        try {
            backupBitmap = null;
            strokes.clear();
            if (paintBitmap != null) {
                paintBitmap.eraseColor(Color.TRANSPARENT);
            }
        }catch (Exception ignored){

        }
    }

    public void setup(Bitmap originalBitmap, ImageViewTouch imageView){
        // imageView is kept from the first call only; later calls reuse it with the new
        // originalBitmap. backupBitmap is left as it is, so the next ACTION_DOWN draws the last
        // committed strokes onto the new layer. Any exception or OutOfMemoryError silently stops
        // the remaining steps.
        try {
            this.originalBitmap = originalBitmap;

            if(this.imageView == null){
                this.imageView = imageView; // 需要在getGridMosaic前赋值
            }
            recycleBitmap(mosaicBitmap);
            mosaicBitmap = getGridMosaic();
            recycleBitmap(paintBitmap);
            paintBitmap = Bitmap
                    .createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintBitmap);
        } catch (Exception| OutOfMemoryError e){
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Only a layer recycled by onDetachedFromWindow is rebuilt; it starts from the last
            // backup, so a stroke still in progress at detach is lost.
            if (paintBitmap != null && paintBitmap.isRecycled() && bitmapWidth > 0 && bitmapHeight > 0) {
                paintBitmap = Bitmap
                        .createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                paintCanvas = new Canvas(paintBitmap);
                if (backupBitmap != null && !backupBitmap.isRecycled()) {
                    paintCanvas.drawBitmap(backupBitmap, 0, 0, brushPaint);
                }
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * onDraw checks isRecycled, so any draw after detaching skips the paint layer until
     * onAttachedToWindow recreates it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(paintBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // In normal mode nothing is drawn without a live paintBitmap, not even the snapshot.
            // Both bitmaps are scaled from full size into drawRect, which is why onTouchEvent
            // scales touches back.
            if(showOriginal) {
                canvas.save();
                canvas.setDrawFilter(drawFilter);
                if (baseBitmap != null && !baseBitmap.isRecycled()) {
                    canvas.drawBitmap(baseBitmap, null, drawRect, brushPaint);
                }
                canvas.restore();
            }else{
                if (paintBitmap != null && !paintBitmap.isRecycled()) {
                    canvas.save();
                    canvas.setDrawFilter(drawFilter);
                    if (baseBitmap != null && !baseBitmap.isRecycled()) {
                        canvas.drawBitmap(baseBitmap, null, drawRect, brushPaint);
                    }
                    canvas.drawBitmap(paintBitmap, null, drawRect, brushPaint);
                    canvas.restore();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for getGridMosaic, which uses the view size as the image rect when no imageView
        // is set.
        viewWidth = w;
        viewHeight = h;
        // When rebuildOnSizeChange is true, the mosaic is resampled and the paint layer is
        // recreated at the new bitmap rect size.
        if(rebuildOnSizeChange) {
            mosaicBitmap = getGridMosaic();
            recreatePaintBitmap();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (!isDoodle) {
            return false;
        }
        // Maps the touch from view to bitmap pixels. scale is drawRect width over bitmapWidth,
        // which is 1 after getGridMosaic sets both from the same rect. With drawRect.left at 40, a
        // touch at x 140 lands on column 100.
        float displayWidth = drawRect.width();
        float scale = displayWidth / bitmapWidth;

        float touchX = event.getX();
        float touchY = event.getY();

        float realX = (touchX - drawRect.left);
        float realY = (touchY - drawRect.top);
        int fixRealX = (int) (realX / scale);
        int fixRealY = (int) (realY / scale);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (touchState == 1){
                    if (Math.abs(event.getX() - downX) > TOUCH_TOLERANCE || Math.abs(event.getY() - downY) > TOUCH_TOLERANCE) {
                        if(!isMoving) {
                            isMoving = true;
                        }
                    }
                    if (isMoving) {
                        currentPath.lineTo(fixRealX, fixRealY);
                        redrawStrokes();
                        invalidate();
                        result = true;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Each down starts a new Stroke whose Paint copies brushPaint with the current
                // color and width, so later setColor or setStrokeWidth calls leave it unchanged.
                // disableGesture dereferences gestureView, so setPaintGestureView must be called
                // before touches arrive.
                touchState = 1;
                disableGesture();
                downX = event.getX();
                downY = event.getY();

                // Draws the last committed layer back before the new stroke begins.
                if (backupBitmap != null && !backupBitmap.isRecycled()) {
                    paintCanvas.setDrawFilter(drawFilter);
                    paintCanvas.drawBitmap(backupBitmap, 0, 0, brushPaint);
                }
                currentPath = new Path();
                currentPath.moveTo(fixRealX, fixRealY);
                Paint paint = new Paint(brushPaint);
                paint.setColor(strokePaint.getColor());
                paint.setStrokeWidth(strokePaint.getStrokeWidth());
                strokes.add(new Stroke(currentPath, paint, mode));
                if (touchListener != null)
                    touchListener.onStrokeStart();
                result = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger marks the gesture as multi-touch; from then on moves and the
                // final lift skip drawing while pan and zoom take over.
                touchState = 2;
                enableGesture();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isMoving = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMoving = false;
                if (touchState == 1) {
                    // The test passes when either axis moved under 10 px, so a 200 px swipe with 3
                    // px vertical drift also gets the extra one-pixel segment.
                    if ((Math.abs(event.getX() - downX) < TOUCH_TOLERANCE || Math.abs(event.getY() - downY) < TOUCH_TOLERANCE)) {
                        //画一个点
                        currentPath.lineTo(fixRealX + 1, fixRealY + 1);
                        redrawStrokes();
                        invalidate();
                    }
                    // The finished layer becomes the new backup and the stroke list is emptied, so
                    // the next move replays only the next stroke. An OutOfMemoryError from the
                    // copy skips the listener, the buttons and the clearing.
                    try {
                        recycleBitmap(backupBitmap);
                        backupBitmap = paintBitmap.copy(Bitmap.Config.ARGB_8888, true);

                        if (touchListener != null) {
                            touchListener.onStrokeEnd();
                        }

                        // The commit and compare buttons are only switched here, and only from
                        // GONE to VISIBLE.
                        if (commitButton != null && commitButton.getVisibility() == View.GONE) {
                            commitButton.setVisibility(View.VISIBLE);
                        }
                        if (compareButton != null && compareButton.getVisibility() == View.GONE) {
                            compareButton.setVisibility(View.VISIBLE);
                        }
                        strokes.clear();
                    } catch (Exception | OutOfMemoryError e) {
                    }
                    result = false;
                }
                break;
        }
        // When drawing is off, the event is reported unconsumed before any handling. After
        // ACTION_DOWN, no further events of that gesture reach this view.
        if(isDoodle){
            return result;
        }
        return false;
    }

    /**
     * Uses bitmap as the snapshot and rebuilds the mosaic and an empty layer. If imageView is
     * already set, getGridMosaic replaces this snapshot with a render of originalBitmap; otherwise
     * it uses the view's size, so the view must already be laid out. The previous drawing is
     * discarded but backupBitmap is kept.
     */
    public void setBitmap(Bitmap bitmap) {
        try {
            this.baseBitmap = bitmap;
            mosaicBitmap = getGridMosaic();
            recycleBitmap(paintBitmap);
            paintBitmap = Bitmap
                    .createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintBitmap);
        } catch (Exception e) {

        }
    }

    public void setBtnCommit(ImageView commitButton) {
        this.commitButton = commitButton;
    }

    public void setColor(int color) {
        this.color = color;
        strokePaint.setColor(color); // 设置画笔颜色
    }

    public void setCompareBtn(FrameLayout compareButton) {
        this.compareButton = compareButton;
    }

    /**
     * false makes onTouchEvent return false at once, so no stroke is started or extended.
     */
    public void setIsDoodle(boolean isDoodle) {
        this.isDoodle = isDoodle;
    }

    public void setIsNeedToShowOriginal(boolean is){
        this.showOriginal = is;
        invalidate();
    }

    /**
     * Net effect: ERASER makes strokePaint transparent and any other mode restores the chosen
     * color. Only strokes started afterwards use the new mode.
     */
    public void setMode(Mode mode) {
        if (this.mode != mode) {
            this.mode = mode;
        }
        if (this.mode != Mode.MOSAIC){
            strokePaint.setColor(color); // 设置画笔颜色
        }
        if (this.mode == Mode.ERASER){
            strokePaint.setColor(Color.TRANSPARENT);
        } else {
            strokePaint.setColor(color); // 设置画笔颜色
        }
    }

    public void setOnDoodlerTouchListener(OnDoodleTouchListener listener) {
        touchListener = listener;
    }

    public void setPaintGestureView(GestureFrameLayout gestureView) {
        this.gestureView = gestureView;
    }

    /**
     * Width in pixels for strokes started afterwards.
     */
    public void setStrokeWidth(float width) {
        this.strokePaint.setStrokeWidth(width);
    }


    /**
     * Path, own Paint and mode of one gesture; redrawStrokes applies the mode's effect to that
     * paint before each replay.
     */
    private class Stroke {
        public Path path;
        public Paint paint;
        public Mode mode = Mode.DOODLE;

        Stroke(Path path, Paint paint, Mode mode) {
            this.path = path;
            this.paint = paint;
            this.mode = mode;
        }

        private void applyMosaicEffect(Paint paint) {
            // 马赛克笔刷沿用原画笔设置
        }

        private void applyEraserEffect(Paint paint) {
            paint.setColor(Color.TRANSPARENT);
            paint.setXfermode(clearXfermode); // 清除路径经过处的像素
            paint.setPathEffect(cornerEffect);
        }

        private void applyDoodleEffect(Paint paint) {
            paint.setAntiAlias(true);
            paint.setPathEffect(composeEffect);
        }

    }

    /**
     * onStrokeStart fires on each single-finger down while drawing is enabled; onStrokeEnd fires
     * after a single-finger lift once the layer has been backed up.
     */
    public interface OnDoodleTouchListener {
        void onStrokeEnd();

        void onStrokeStart();
    }
}
