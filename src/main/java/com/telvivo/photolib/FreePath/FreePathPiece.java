/*
 * Holds one photo of a free-form collage together with its polygon cell, the matrix that pans and
 * zooms the photo, and the clip path, hit region and mask bitmap built from that cell. The
 * constructor, setBounds and setShape call rebuild, which turns the polygon and bounds into a
 * path, a bounding box and a hit-test region. rebuild also creates the mask bitmap, but only after
 * setMaskSize has given a nonzero size, so the mask appears on the first rebuild that follows
 * setMaskSize. translate and zoom2 post-multiply the matrix and remap the transformed rectangle.
 * drawWithAlpha draws the photo in its own layer, cuts it to the path and records where the matrix
 * puts the image corners.
 */
package com.telvivo.photolib.FreePath;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.base.common.ads.ConfigFlags;
import com.telvivo.photolib.FreePath.model.Polygon;

// One image cell of a free-form collage, clipped to its polygon shape.
public class FreePathPiece {
    /* Bitmap corners mapped through the matrix */
    private float[] corners = new float[8];
    private String label;
    private String pieceTag;
    /**
     * Area the polygon is laid out in and the extent of the layer saved while drawing; it is held
     * by reference, not copied.
     */
    private Rect bounds;
    private Matrix matrix;
    private Drawable drawable;
    /**
     * Running product of zoom2 factors, kept at or above minScale; it is not applied to the
     * matrix.
     */
    private float scale;
    /**
     * Unscaled image rectangle (0, 0, width, height).
     */
    private final RectF baseRect;
    /**
     * baseRect mapped through the matrix, refreshed after each translate and zoom2.
     */
    private RectF transformedRect;
    private Path path;
    /**
     * Bounding box of path, widened by one pixel in updateRegion and used as the drawing clip.
     */
    private RectF pathBounds;
    /**
     * Path rasterised into integer pixels, used by contains.
     */
    private Region hitRegion;
    private Region boundsRegion;
    private int bitmapWidth;
    private int bitmapHeight;
    private Bitmap bitmap;
    public final int index;
    private boolean selected;
    private Rect drawRect;
    private Polygon shape;
    /**
     * Static, so one value is shared by every piece.
     */
    public static float minScale = 0.1f;

    private boolean dirty = false;
    /**
     * When true, the next rebuild allocates a new mask bitmap even if one exists, then clears the
     * flag; it stays true while the mask size is still zero.
     */
    public boolean needsBitmap = false;

    // Alpha-mask bitmap
    private Rect maskSize;
    private Bitmap maskBitmap;

    // Paints
    private Paint bitmapPaint;    // renders the bitmap
    /**
     * Shares the anti-alias, dither, filter and round join and cap settings of bitmapPaint.
     */
    public Paint strokePaint;
    public Paint eraserPaint;
    /**
     * Opaque fill used to paint the path into the mask bitmap.
     */
    public Paint fillPaint;
    /**
     * Draws into maskBitmap and is pointed at each newly allocated mask with setBitmap.
     */
    private Canvas maskCanvas;
    private Paint srcInPaint;
    private Paint maskPaint;      // applies the mask via a DST_IN xferMode

    public FreePathPiece(Rect bounds, Polygon shape, Matrix matrix, int index){
        this.bounds = bounds;
        pathBounds = new RectF();
        hitRegion = new Region();
        boundsRegion = new Region();

        this.index = index;

        if (shape != null){
            this.shape = shape;
            // rebuild runs before maskSize is assigned below, so its null check skips mask
            // creation at construction time.
            rebuild();
        }
        // The caller's matrix is copied into a private instance, so later changes to the caller's
        // object do not move this piece; with a null argument no matrix is created here.
        if (this.matrix != matrix && matrix != null) {

            if (this.matrix == null) {
                this.matrix = new Matrix();
            }
            this.matrix.set(matrix);
            ConfigFlags.logMessage("FreePathPiece", "mMatrix: " + this.matrix);
        }
        baseRect = new RectF();
        transformedRect = new RectF();
        drawRect = new Rect();
        maskSize = new Rect();
        initPaints();
    }

    public RectF getPathBounds(){
        return pathBounds;
    }
    private void rebuild() {
        // Both sides must exceed one pixel; otherwise the previous path, bounds and regions are
        // kept, and path stays null if none was ever built.
        if (bounds.width() > 1 && bounds.height() > 1){
            if (path == null) {
                path = new Path();
            } else {
                path.reset();
            }
            // The polygon writes its outline for these bounds into the reused path.
            shape.fillPath(path, bounds);
            path.computeBounds(pathBounds, true);
            updateRegion();

        }

        // A mask is made when none exists or needsBitmap forces a new one, but only for a nonzero
        // maskSize; ARGB_8888 gives it the alpha channel the DST_IN paint reads.
        if (maskBitmap == null || needsBitmap) {
            if (maskSize != null && maskSize.width() > 0 && maskSize.height() > 0 ) {
                maskBitmap = Bitmap.createBitmap(maskSize.width(), maskSize.height(), Bitmap.Config.ARGB_8888);
                if (maskCanvas == null) {
                    maskCanvas = new Canvas(maskBitmap);
                } else {
                    maskCanvas.setBitmap(maskBitmap);
                }
                if (needsBitmap) {
                    needsBitmap = false;
                }
            }
        }
    }

    private void initPaints(){
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint = new Paint(bitmapPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Width 0 draws a hairline, one pixel wide whatever the canvas transform.
        strokePaint.setStrokeWidth(0);
        strokePaint.setColor(0xFF999999);   // light

        // Copies the hairline stroke settings, then draws fully transparent with SRC_OUT.
        eraserPaint = new Paint(strokePaint);
        eraserPaint.setColor(0x00000000);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        srcInPaint = new Paint();
        srcInPaint.setAntiAlias(true);
        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // DST_IN keeps destination pixels only where the source has alpha, so drawing the mask
        // cuts the layer to the shape.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Recycles the drawable's bitmap, the piece bitmap and the mask, so none of those bitmaps may
     * be used elsewhere afterwards; with the matrix nulled, the piece cannot be transformed again.
     */
    public void release(){
        if (matrix != null){
            matrix.reset();
            matrix = null;
        }

        if (drawable != null){
            if (drawable instanceof BitmapDrawable){
                Bitmap drawableBitmap = ((BitmapDrawable) drawable).getBitmap();
                if (drawableBitmap != null && !drawableBitmap.isRecycled()){
                    drawableBitmap.recycle();
                }
            }
            drawable = null;
        }
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }

        if (maskBitmap != null && !maskBitmap.isRecycled()){
            maskBitmap.recycle();
            maskBitmap = null;
        }


    }

    /**
     * If a drawable is already held, it is replaced by a new BitmapDrawable and sizes come from
     * its intrinsic size, with transformedRect left unmapped; otherwise a different bitmap is
     * stored and its rectangle is mapped through the matrix, and passing the same bitmap changes
     * nothing.
     */
    public void setImage(Resources res, Bitmap bitmap) {
        if (this.drawable != null){
            this.drawable = new BitmapDrawable(res, bitmap);
            drawRect.set(0, 0, getWidth(), getHeight());
            bitmapWidth = getWidth();
            bitmapHeight = getHeight();
            baseRect.set(0, 0, getWidth(), getHeight());
            transformedRect.set(baseRect);
        }
        else if (this.bitmap != bitmap ){
            this.bitmap = bitmap;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = this.bitmap.getHeight();
            baseRect.set(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
            transformedRect.set(baseRect);
            matrix.mapRect(transformedRect);


        }
    }
    public void setPieceTag(String tag) {
        this.pieceTag = tag;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
        rebuild();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShape(Polygon shape) {
        this.shape = shape;
        rebuild();
    }

    void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Copies viewBounds only when the width or height differs and does not rebuild; an existing
     * mask keeps its old size unless needsBitmap is set before the next rebuild.
     */
    public void setMaskSize(Rect viewBounds) {
        if (maskSize.width() != viewBounds.width() ||
                maskSize.height() != viewBounds.height()) {
            maskSize.set(viewBounds);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Post-scales about (px, py) in view coordinates; for example a factor of 2 about (100, 100)
     * moves a point drawn at (150, 100) to (200, 100).
     */
    void zoom2(float scaleFactor, float px, float py) {
        scale *= scaleFactor;
        scale = scale < minScale ? minScale : scale;
        matrix.postScale(scaleFactor, scaleFactor, px, py);
        transformedRect.set(baseRect);
        matrix.mapRect(transformedRect);
        ConfigFlags.logMessage("FreePathPiece", "zoom(): mMatrix - " + matrix.toString());
    }

    public void updateRegion(){
        // Region rectangles exclude their right and bottom edges, so the box grows by one pixel to
        // keep the path's last column and row; each direct call without recomputed bounds grows it
        // again.
        pathBounds.right += 1;
        pathBounds.bottom += 1;

        boundsRegion.set(
                Math.round(pathBounds.left),
                Math.round(pathBounds.top),
                Math.round(pathBounds.right),
                Math.round(pathBounds.bottom));

        // Set the desired path shape into the region.
        hitRegion.setPath(path, boundsRegion);
    }

    /**
     * Coordinates are rounded to the nearest pixel, and the result is false until a rebuild with
     * bounds larger than one pixel has filled the region.
     */
    public boolean contains(float displayX, float displayY){
        return hitRegion.contains(Math.round(displayX), Math.round(displayY));
    }

    /**
     * Moves the image in view coordinates after the existing transform, then refreshes
     * transformedRect.
     */
    void translate(float distanceX, float distanceY) {
        matrix.postTranslate(distanceX, distanceY);
        transformedRect.set(baseRect);
        matrix.mapRect(transformedRect);
        ConfigFlags.logMessage("FreePathPiece", "zoom(): mMatrix - " + matrix.toString());
    }

    public void draw(Canvas canvas, Paint paint) {
        drawWithAlpha(canvas, paint, 0xFF);
    }

    /**
     * The saved layer covering bounds isolates this piece, so the Porter-Duff modes below act only
     * on its own pixels before restoreToCount composites the layer onto the canvas. Below full
     * opacity, the whole bitmap is drawn at that alpha with no path clip or mask.
     */
    public void drawWithAlpha(Canvas canvas, Paint paint, int alpha) {
        if (shape != null && (bitmap != null || drawable != null)) {
            int saveState = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null, Canvas.ALL_SAVE_FLAG);
            try {
                if (alpha != 0xFF){
                    canvas.save();
                    bitmapPaint.setAlpha(alpha);
                    canvas.drawBitmap(bitmap, matrix, bitmapPaint);
                    bitmapPaint.setAlpha(0xFF);
                    canvas.restore();
                } else {
                    canvas.save();
                    // The bitmap is first limited to the path's bounding box; the mask below trims
                    // it to the exact shape.
                    canvas.clipRect(pathBounds.left, pathBounds.top, pathBounds.right, pathBounds.bottom);
                    canvas.drawBitmap(bitmap, matrix, null);
                    canvas.restore();

                    if (maskCanvas != null) {
                        maskCanvas.save();
                        // The mask is cleared and refilled with the path on every draw; it is
                        // drawn at (0, 0), so it must share the canvas coordinates and cover the
                        // piece.
                        maskCanvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);
                        maskCanvas.clipRect(pathBounds.left, pathBounds.top, pathBounds.right, pathBounds.bottom);
                        maskCanvas.drawPath(path, fillPaint);

                        // keep only the part of the layer covered by the shape mask
                        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
                        maskCanvas.restore();
                    }

                    canvas.drawPath(path, eraserPaint);
                }

            } catch (Exception ex) {
                ConfigFlags.logMessage("FreePathPiece", "drawWithAlpha(): " + ex);
            } finally {
                canvas.restoreToCount(saveState);
            }
        }

        // Corners are mapped on every call, even when nothing was drawn, in the order top-left,
        // top-right, bottom-left, bottom-right; getWidth and getHeight need a bitmap or drawable.
        float[] pointArray = new float[8];
        pointArray[0] = 0;
        pointArray[1] = 0;

        pointArray[2] = getWidth();
        pointArray[3] = 0;

        pointArray[4] = 0;
        pointArray[5] = getHeight();

        pointArray[6] = getWidth();
        pointArray[7] = getHeight();
        matrix.mapPoints(corners, pointArray);
    }

    public Bitmap getBitmap2() {
        return bitmap;
    }

    public String getPieceTag() {
        return pieceTag;
    }

    /**
     * Returns -1 only if transformedRect is null.
     */
    float getTransformedWidth() {
        if( transformedRect != null)
            return transformedRect.width();
        else
            return -1;
    }

    /**
     * A drawable's intrinsic height takes precedence over the bitmap's.
     */
    public int getHeight() {
        if (drawable != null){
            return drawable.getIntrinsicHeight();
        }
        return bitmap.getHeight();
    }

    /**
     * Value cached when the image was set, not read live from the bitmap.
     */
    int getBitmapHeight() {
        return bitmapHeight;
    }

    int getBitmapWidth() {
        return bitmapWidth;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Path getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public int getWidth() {
        if (drawable != null){
            return drawable.getIntrinsicWidth();
        }else {
            return bitmap.getWidth();
        }
    }

    /**
     * Corner getters return the values from the last drawWithAlpha, and zeros before the first
     * draw.
     */
    public float getCorner0X() {
        return corners[0];
    }
    public float getCorner1X() {
        return corners[2];
    }
    public float getCorner2X() {
        return corners[4];
    }
    public float getCorner3X() {
        return corners[6];
    }
    public float getCorner0Y() {
        return corners[1];
    }
    public float getCorner1Y() {
        return corners[3];
    }
    public float getCorner2Y() {
        return corners[5];
    }
    public float getCorner3Y() {
        return corners[7];
    }



    public boolean isSelected() {
        return selected;
    }

    /**
     * transformedRect starts equal to the unmapped image rectangle and is first mapped through the
     * matrix by translate or zoom2.
     */
    FreePathPiece(Bitmap bitmap, Rect bounds, Polygon shape, Matrix matrix, int index){
        this(bounds, shape, matrix, index);
        if(bitmap!= null){
            this.bitmap = bitmap;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = this.bitmap.getHeight();
            baseRect.set(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
            transformedRect.set(baseRect);
        }
    }




    }
