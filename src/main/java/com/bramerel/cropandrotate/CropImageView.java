/*
 * Draws a movable, resizable crop frame over an image area and lets the user drag it by its
 * corners or its body. setImageBounds or setCropRect first sets imageBounds, the region the frame
 * must stay in, and an initial cropRect. Touches then go through onTouchEvent to moveHandle for
 * corner drags or to moveCropRect for body drags; both change cropRect and invalidate. draw shades
 * everything outside cropRect, paints the border, corner and centre bitmaps and a guide grid, and
 * records the corner hit rectangles that the next ACTION_DOWN tests. A negative aspectRatio lets
 * the frame resize freely; otherwise moveHandle holds width over height at that ratio.
 */
package com.bramerel.cropandrotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.ads.ChannelChecker;
import com.base.common.ads.ConfigFlags;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.DrawableIds;

/**
 * This view provides an image cropping UI.
 */
public class CropImageView extends View {
    public CropImageView(Context context) {
        super(context);
        this.initView(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    // True when the crop rect was set directly rather than fitted to an
    // aspect ratio.
    private static boolean cropRectFixed = false;
    // State while not touching
    private int touchState = STATE_IDLE;
    /**
     * Touch modes held in touchState; ACTION_DOWN chooses one and ACTION_UP or ACTION_CANCEL
     * returns to idle.
     */
    private final static int STATE_IDLE = 1;
    // State while moving the cropping rectangle.
    private final static int STATE_MOVE = 2;
    // State while resizing the cropping rectangle.
    private final static int STATE_RESIZE = 3;
    /**
     * The corner held by the current resize drag, one of the HANDLE_ constants; it is only read
     * while touchState is STATE_RESIZE.
     */
    private int activeHandle;
    /**
     * Distance in pixels (6 dp) within which a freely dragged edge jumps to the image edge plus
     * handleInset.
     */
    private int snapThreshold;

    /**
     * Position of the previous touch event. It is updated after every event, so move drags apply
     * the delta since the last event, not since touch-down.
     */
    private float lastTouchX;

    private float lastTouchY;

    // Darkens the area outside of the cropping rectangle.
    private Paint maskPaint;
    // Paint used to draw the cropping rectangle.
    private Paint cropBorderPaint;
    // Cropping rectangle handles.
    private RectF topLeftHandle;
    private RectF topRightHandle;
    private RectF bottomLeftHandle;
    private RectF bottomRightHandle;

    /**
     * Corner artwork scaled to handleSize. The unrotated copy is drawn as the bottom-right corner,
     * and rotated copies serve the other three.
     */
    private Bitmap cornerBitmap;

    private Bitmap topLeftCornerBitmap;

    private Bitmap topRightCornerBitmap;

    private Bitmap bottomLeftCornerBitmap;

    private Bitmap bottomRightCornerBitmap;
    private Bitmap centerHandleBitmap;

    private Paint gridPaint;

    // Mask areas.
    private RectF maskTopRect = new RectF();
    private RectF maskLeftRect = new RectF();
    private RectF maskRightRect = new RectF();
    private RectF maskBottomRect = new RectF();

    // Current cropping rectangle.
    private RectF cropRect = new RectF();

    /**
     * Source rectangle covering a whole handleSize bitmap. It is used for the corner bitmaps and
     * the centre bitmap, since all are scaled to the same size.
     */
    private Rect cornerSrcRect = new Rect();

    /**
     * Static, so every CropImageView shares the value written by the latest initView: 35 dp in
     * pixels. If it is not positive, no handle bitmaps are created.
     */
    private static int handleSize = 0;

    /**
     * Hit area of the centre handle, recomputed on each draw; ACTION_DOWN treats a touch here like
     * one inside the frame.
     */
    private RectF centerHandleRect = new RectF();

    private Context context;

    // Defines the valid cropping area.
    private RectF imageBounds = new RectF();

    /**
     * Margin (35 dp) taken off the limiting side when setImageBounds fits the initial frame to an
     * aspect ratio.
     */
    private int minMargin;

    /**
     * Snapshot of cropRect taken at the start of each drag step. clampCropRect restores its edges
     * when a resize would make the frame narrower or shorter than a handle.
     */
    private RectF previousCropRect = new RectF();

    /**
     * Width divided by height that the frame must keep; the default and any other negative value
     * mean free resizing.
     */
    private float aspectRatio = -1;

    /**
     * Gap kept between the frame edge and the touch point or image edge during drags.
     */
    private int handleInset = DensityUtil.dpToPx(2);

    /**
     * Uniform scale; setCropRect calls it with 1.
     */
    private static void scaleRect(RectF r, float scale) {
        scaleRectAboutCenter(r, scale, scale);
    }

    // Scale rect about its center.
    private static void scaleRectAboutCenter(RectF r, float xScale, float yScale) {
        // Half a handle, added to each side of the longer axis in the fitted branch so the rect
        // grows past the scaled size. The shorter axis gets a proportionally smaller amount.
        int offset = handleSize >> 1;
        // cx and cy hold the current width and height, not a centre point; dx and dy are half the
        // change in each dimension.
        float cx = r.width();
        float cy = r.height();

        float newWidth = cx * xScale;
        float newHeight = cy * yScale;

        float dx = (newWidth - cx) / 2;
        float dy = (newHeight - cy) / 2;
        // In the fixed branch the edges move inward by dx, dy and 2 dp. setCropRect passes scale
        // 1, so dx and dy are 0 and the frame ends up 2 dp inside imageBounds on every side.
        if (cropRectFixed) {
            r.left = r.left + dx + DensityUtil.dpToPx(2);
            r.top = r.top + dy + DensityUtil.dpToPx(2);
            r.right = r.right - dx - DensityUtil.dpToPx(2);
            r.bottom = r.bottom - dy - DensityUtil.dpToPx(2);
        } else {
            // Example: newWidth 600, newHeight 300 and pad 40 give padX 40 and padY 20. The frame
            // ends up 680 by 340, keeping the 2:1 shape.
            float pad = offset - DensityUtil.dpToPx(2);
            float padX = pad * newWidth / Math.max(newWidth, newHeight);
            float padY = pad * newHeight / Math.max(newWidth, newHeight);
            r.left = (r.left - dx) - padX;
            r.top = (r.top - dy) - padY;
            r.right = r.right + dx + padX;
            r.bottom = r.bottom + dy + padY;
        }
    }

    /**
     * Scratch matrix, reset before each rotation in initView.
     */
    private Matrix rotateMatrix = new Matrix();

    /**
     * Called by every constructor. It sets handleSize before building the bitmaps and hit
     * rectangles that depend on it. Any exception thrown in this block is caught and not rethrown.
     */
    private void initView(Context context) {
        try {
            this.context = context;
            // Construct the mask paint
            maskPaint = createMaskPaint(context);

            // Construct the border paint
            cropBorderPaint = new Paint();
            cropBorderPaint.setAntiAlias(true);
            cropBorderPaint.setStyle(Paint.Style.STROKE);
            float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    1f, context.getResources().getDisplayMetrics());
            // The stroke width is truncated to whole pixels.
            cropBorderPaint.setStrokeWidth((int) strokeWidth);
            cropBorderPaint.setColor(Color.WHITE);

            gridPaint = new Paint();
            gridPaint.setAntiAlias(true);
            gridPaint.setStyle(Paint.Style.STROKE);
            float stroke_grid = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    1f, context.getResources().getDisplayMetrics());
            gridPaint.setStrokeWidth((int) stroke_grid);
            gridPaint.setColor(0x80FFFFFF);

            handleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    35f, context.getResources().getDisplayMetrics());

            if (handleSize > 0) {

                cornerBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
                        DrawableIds.cropCorner), handleSize, handleSize, true);

                cornerSrcRect.set(0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight());


                centerHandleBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), DrawableIds.cropCenter),
                        handleSize, handleSize, true);
                centerHandleRect.set(0, 0, centerHandleBitmap.getWidth(), centerHandleBitmap.getHeight());

                // Rotations of 180, 270 and 90 degrees turn the single corner image into the
                // top-left, top-right and bottom-left pieces.
                rotateMatrix.reset();
                rotateMatrix.postRotate(180);
                topLeftCornerBitmap = Bitmap.createBitmap(cornerBitmap, 0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight(), rotateMatrix, false);
                rotateMatrix.reset();
                rotateMatrix.postRotate(270);
                topRightCornerBitmap = Bitmap.createBitmap(cornerBitmap, 0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight(), rotateMatrix, false);
                rotateMatrix.reset();
                rotateMatrix.postRotate(90);
                bottomLeftCornerBitmap = Bitmap.createBitmap(cornerBitmap, 0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight(), rotateMatrix, false);
                bottomRightCornerBitmap = Bitmap.createBitmap(cornerBitmap);
            }

            // Starting size only; draw repositions all four hit rectangles around the current
            // corners.
            topLeftHandle = new RectF(0, 0, handleSize, handleSize);
            topRightHandle = new RectF(topLeftHandle);
            bottomLeftHandle = new RectF(topLeftHandle);
            bottomRightHandle = new RectF(topLeftHandle);

            minMargin = DensityUtil.dpToPx(35);

            snapThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    6f, context.getResources().getDisplayMetrics());
        } catch (Exception e) {

        }

    }

    /**
     * Checks top-left, top-right, bottom-left, then bottom-right, so on a tiny frame where
     * rectangles overlap the earlier corner wins. Returns -1 when no rectangle contains the point.
     * The rectangles are those set by the last draw.
     */
    private int getTouchedHandle(float x, float y) {
        if (topLeftHandle.contains(x, y)) {
            return HANDLE_TOP_LEFT;
        }
        else if (topRightHandle.contains(x, y)) {
            return HANDLE_TOP_RIGHT;
        }
        else if (bottomLeftHandle.contains(x, y)) {
            return HANDLE_BOTTOM_LEFT;
        }
        else if (bottomRightHandle.contains(x, y)) {
            return HANDLE_BOTTOM_RIGHT;
        }

        return -1;
    }

    /**
     * Public and static, so other code can reuse it. It picks the overlay colour from the
     * ChannelChecker variant of the package name: variant L gets its own colour, and every other
     * package gets the same colour as variant D.
     */
    public static Paint createMaskPaint(Context context) {
        Paint paint = new Paint();
        if (ChannelChecker.isVariantD(context.getPackageName())) {
            paint.setColor(Color.parseColor("#B0000000"));
        } else if (ChannelChecker.isVariantL(context.getPackageName())) {
            paint.setColor(Color.parseColor("#B00b0b0b"));
        } else {
            paint.setColor(Color.parseColor("#B0000000"));
        }
        return paint;
    }

    /**
     * Corner identifiers are positive, so onTouchEvent can tell a hit from the -1 that
     * getTouchedHandle returns on a miss.
     */
    private static final int HANDLE_TOP_LEFT = 1;
    private static final int HANDLE_TOP_RIGHT = 2;
    private static final int HANDLE_BOTTOM_LEFT = 3;
    private static final int HANDLE_BOTTOM_RIGHT = 4;

    // Clamps the given crop rect to the image bounds.
    private void clampToImageBounds(RectF cropRect) {
        cropRect.left = Math.max(cropRect.left, imageBounds.left);
        cropRect.top = Math.max(cropRect.top, imageBounds.top);
        cropRect.right = Math.min(cropRect.right, imageBounds.right);
        cropRect.bottom = Math.min(cropRect.bottom, imageBounds.bottom);
    }


    /**
     * Working copy reused across aspect-locked drag steps; it is allocated on first use.
     */
    private RectF ratioCropRect;

    /**
     * Resizes the frame from the activeHandle corner toward (x, y). Free mode sets the two edges
     * at that corner, snaps them to the image edge within snapThreshold, then lets clampCropRect
     * enforce the minimum size and the bounds. Ratio mode works on ratioCropRect instead and
     * copies it back at the end.
     */
    private void moveHandle(float x, float y) {
        previousCropRect.set(cropRect);
        // Clamp x, y to the image bounds
        x = Math.max(Math.min(x, imageBounds.right), imageBounds.left);

        y = Math.max(Math.min(y, imageBounds.bottom), imageBounds.top);


        if (aspectRatio < 0) {
            switch (activeHandle) {
                case HANDLE_TOP_LEFT:
                    // Example: dragging top-left to (100, 80) with handleInset 6 puts the corner
                    // at (106, 86), just inside the finger.
                    cropRect.left = x + handleInset;
                    cropRect.top = y + handleInset;
                    break;
                case HANDLE_TOP_RIGHT:
                    cropRect.right = x - handleInset;
                    cropRect.top = y + handleInset;
                    break;
                case HANDLE_BOTTOM_LEFT:
                    cropRect.left = x + handleInset;
                    cropRect.bottom = y - handleInset;
                    break;
                case HANDLE_BOTTOM_RIGHT:
                    cropRect.right = x - handleInset;
                    cropRect.bottom = y - handleInset;
                    break;

            }
            switch (activeHandle) {
                case HANDLE_TOP_LEFT:
                    // An edge within snapThreshold of the image edge is placed handleInset from
                    // it, which makes the full image easy to reach.
                    if (cropRect.left - imageBounds.left <= snapThreshold) {
                        cropRect.left = imageBounds.left + handleInset;
                    }

                    if (cropRect.top - imageBounds.top <= snapThreshold) {
                        cropRect.top = imageBounds.top + handleInset;
                    }
                    break;
                case HANDLE_TOP_RIGHT:
                    if (imageBounds.right - cropRect.right <= snapThreshold) {
                        cropRect.right = imageBounds.right - handleInset;
                    }

                    if (cropRect.top - imageBounds.top <= snapThreshold) {
                        cropRect.top = imageBounds.top + handleInset;
                    }
                    break;
                case HANDLE_BOTTOM_LEFT:
                    if (cropRect.left - imageBounds.left <= snapThreshold) {
                        cropRect.left = imageBounds.left + handleInset;
                    }

                    if (imageBounds.bottom - cropRect.bottom <= snapThreshold) {
                        cropRect.bottom = imageBounds.bottom - handleInset;
                    }
                    break;
                case HANDLE_BOTTOM_RIGHT:
                    if (imageBounds.right - cropRect.right <= snapThreshold) {
                        cropRect.right = imageBounds.right - handleInset;
                    }

                    if (imageBounds.bottom - cropRect.bottom <= snapThreshold) {
                        cropRect.bottom = imageBounds.bottom - handleInset;
                    }
                    break;
            }

            // Runs after snapping, so a resize that becomes too small is reverted even when a snap
            // moved an edge.
            clampCropRect();
            invalidate();
        } else {
            // Edits happen on a copy, so cropRect changes only once the ratio correction is done.
            if (ratioCropRect == null) {
                ratioCropRect = new RectF(cropRect);
            } else {
                ratioCropRect.set(cropRect);
            }
            switch (activeHandle) {
                case HANDLE_TOP_LEFT:
                    // These caps stop the dragged corner from passing the fixed opposite corner.
                    // The width stays at least handleSize and handleSize times the ratio; the
                    // height stays at least handleSize and handleSize over the ratio. Example:
                    // ratio 2 and handleSize 100 keep x at least 200 left of right and y at least
                    // 100 above bottom.
                    if (x > (ratioCropRect.right - handleSize)) {
                        x = ratioCropRect.right - handleSize;
                    }
                    if (y > (ratioCropRect.bottom - handleSize / aspectRatio)) {
                        y = ratioCropRect.bottom - handleSize / aspectRatio;
                    }
                    if (x > (ratioCropRect.right - handleSize * aspectRatio)) {
                        x = ratioCropRect.right - handleSize * aspectRatio;
                    }
                    if (y > (ratioCropRect.bottom - handleSize)) {
                        y = ratioCropRect.bottom - handleSize;
                    }

                    ratioCropRect.left = x + handleInset;
                    ratioCropRect.top = y + handleInset;
                    break;
                case HANDLE_BOTTOM_RIGHT:
                    if (x < (ratioCropRect.left + handleSize)) {
                        x = ratioCropRect.left + handleSize;
                    }
                    if (y < (ratioCropRect.top + handleSize / aspectRatio)) {
                        y = ratioCropRect.top + handleSize / aspectRatio;
                    }
                    if (x < (ratioCropRect.left + handleSize * aspectRatio)) {
                        x = ratioCropRect.left + handleSize * aspectRatio;
                    }
                    if (y < (ratioCropRect.top + handleSize)) {
                        y = ratioCropRect.top + handleSize;
                    }

                    ratioCropRect.right = x - handleInset;
                    ratioCropRect.bottom = y - handleInset;
                    break;
                case HANDLE_TOP_RIGHT:
                    if (x < (ratioCropRect.left + handleSize)) {
                        x = ratioCropRect.left + handleSize;
                    }
                    if (y > (ratioCropRect.bottom - handleSize / aspectRatio)) {
                        y = ratioCropRect.bottom - handleSize / aspectRatio;
                    }
                    if (x < (ratioCropRect.left + handleSize * aspectRatio)) {
                        x = ratioCropRect.left + handleSize * aspectRatio;
                    }
                    if (y > (ratioCropRect.bottom - handleSize)) {
                        y = ratioCropRect.bottom - handleSize;
                    }

                    ratioCropRect.right = x - handleInset;
                    ratioCropRect.top = y + handleInset;
                    break;
                case HANDLE_BOTTOM_LEFT:
                    if (x > (ratioCropRect.right - handleSize)) {
                        x = ratioCropRect.right - handleSize;
                    }
                    if (y < (ratioCropRect.top + handleSize / aspectRatio)) {
                        y = ratioCropRect.top + handleSize / aspectRatio;
                    }
                    if (x > (ratioCropRect.right - handleSize * aspectRatio)) {
                        x = ratioCropRect.right - handleSize * aspectRatio;
                    }
                    if (y < (ratioCropRect.top + handleSize)) {
                        y = ratioCropRect.top + handleSize;
                    }

                    ratioCropRect.left = x + handleInset;
                    ratioCropRect.bottom = y - handleInset;
                    break;
            }

            // After bounds clamping the shape may be off ratio. The axis that is too long for the
            // other is shortened by moving only the dragged corner's edge.
            clampToImageBounds(ratioCropRect);
            final float r = ratioCropRect.width() / ratioCropRect.height();
            // Example: ratio 1 with a 300 by 200 frame gives r 1.5, so the width is cut to 200
            // less handleInset. The left edge moves for top-left and bottom-left drags, and the
            // right edge for the other two.
            if(aspectRatio < r) {
                switch (activeHandle) {
                    case HANDLE_TOP_LEFT:
                        ratioCropRect.left = (ratioCropRect.right - aspectRatio * ratioCropRect.height()) + handleInset;
                        break;
                    case HANDLE_BOTTOM_RIGHT:
                        ratioCropRect.right = (ratioCropRect.left + aspectRatio * ratioCropRect.height()) - handleInset;
                        break;
                    case HANDLE_TOP_RIGHT:
                        ratioCropRect.right = (ratioCropRect.left + aspectRatio * ratioCropRect.height()) - handleInset;
                        break;
                    case HANDLE_BOTTOM_LEFT:
                        ratioCropRect.left = (ratioCropRect.right - aspectRatio * ratioCropRect.height()) + handleInset;
                        break;
                }
            } else {
                // Here the frame is too tall or exactly on ratio, so the height is recomputed from
                // the width: the top edge moves for top corners and the bottom edge for bottom
                // corners.
                switch (activeHandle) {
                    case HANDLE_TOP_LEFT:
                        ratioCropRect.top = (ratioCropRect.bottom - ratioCropRect.width() / aspectRatio) + handleInset;
                        break;
                    case HANDLE_BOTTOM_RIGHT:
                        ratioCropRect.bottom = (ratioCropRect.top + ratioCropRect.width() / aspectRatio) - handleInset;
                        break;
                    case HANDLE_TOP_RIGHT:
                        ratioCropRect.top = (ratioCropRect.bottom - ratioCropRect.width() / aspectRatio) + handleInset;
                        break;
                    case HANDLE_BOTTOM_LEFT:
                        ratioCropRect.bottom = (ratioCropRect.top + ratioCropRect.width() / aspectRatio) - handleInset;
                        break;
                    default:
                        break;
                }
            }

            // In this branch the minimum sizes and the bounds clamp applied above take the place
            // of clampCropRect.
            cropRect.set(ratioCropRect);

            ConfigFlags.logMessage("test", "cropRect.width: " + cropRect.width());
            ConfigFlags.logMessage("test", "cropRect.height: " + cropRect.height());

            invalidate();
        }
    }

    /**
     * Returns a copy, so changing the result does not move the frame.
     */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public float getRatio(){
        return aspectRatio;
    }

    /**
     * Shifts the whole frame by the touch delta, then pushes it back so each edge stays at least
     * handleInset inside imageBounds. The right and bottom corrections run after the left and top
     * ones, so if the frame is wider or taller than the allowed space, those later shifts decide
     * where it lands.
     */
    private void moveCropRect(float dx, float dy) {
        previousCropRect.set(cropRect);
        offsetRect(cropRect, dx, dy);

        // Example: bounds left 0, inset 6 and a frame moved to left -10 give an overflow of 16,
        // which shifts it right to left 6.
        float leftOverflow = imageBounds.left - this.cropRect.left + handleInset;
        if (leftOverflow > 0) {
            offsetRect(cropRect, leftOverflow, 0);
        }

        float rightOverflow = imageBounds.right - this.cropRect.right - handleInset;
        if (rightOverflow < 0) {
            offsetRect(cropRect, rightOverflow, 0);
        }

        float topOverflow = imageBounds.top - this.cropRect.top + handleInset;
        if (topOverflow > 0) {
            offsetRect(cropRect, 0, topOverflow);
        }

        float bottomOverflow = imageBounds.bottom - this.cropRect.bottom - handleInset;
        if (bottomOverflow < 0) {
            offsetRect(cropRect, 0, bottomOverflow);
        }

        invalidate();
    }

    // Follows the pattern of Rect.offset but takes float values.
    private static final void offsetRect(RectF rect, float dx, float dy) {
        rect.left += dx;
        rect.right += dx;
        rect.top += dy;
        rect.bottom += dy;
    }

    // Restores the previous size if the cropping rectangle became smaller
    // than a handle, then clamps it to the image bounds.
    private void clampCropRect() {

        // The size check comes first, so restored edges are then clamped along with the rest.
        if (cropRect.width() < handleSize) {
            cropRect.left = previousCropRect.left;
            cropRect.right = previousCropRect.right;
        }
        if (cropRect.height() < handleSize) {
            cropRect.top = previousCropRect.top;
            cropRect.bottom = previousCropRect.bottom;
        }

        if (cropRect.left < imageBounds.left) {
            cropRect.left = imageBounds.left;
        }
        if (cropRect.right > imageBounds.right) {
            cropRect.right = imageBounds.right;
        }
        if (cropRect.top < imageBounds.top) {
            cropRect.top = imageBounds.top;
        }
        if (cropRect.bottom > imageBounds.bottom) {
            cropRect.bottom = imageBounds.bottom;
        }

    }

    /**
     * Overlay, border, handles and grid are drawn over the view's own content. The handle hit
     * rectangles are updated here, so touch hit-testing uses the positions from the latest draw.
     */
    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Draw translucent dark overlay around crop rect
        if (width > 0 && height > 0) {
            // Four bands cover the whole view outside cropRect without overlapping: full-width
            // strips above and below, and side strips only between top and bottom.
            maskTopRect.set(0, 0, width, cropRect.top);
            maskLeftRect.set(0, cropRect.top, cropRect.left, cropRect.bottom);
            maskRightRect.set(cropRect.right, cropRect.top, width, cropRect.bottom);
            maskBottomRect.set(0, cropRect.bottom, width, height);

            canvas.drawRect(maskTopRect, maskPaint);
            canvas.drawRect(maskLeftRect, maskPaint);
            canvas.drawRect(maskRightRect, maskPaint);
            canvas.drawRect(maskBottomRect, maskPaint);
            // Each handle is a square two-thirds of handleSize wide, centred on its corner of the
            // frame.
            int offset = handleSize / 3;
            topLeftHandle.set(cropRect.left - offset, cropRect.top - offset, cropRect.left + offset, cropRect.top + offset);
            topRightHandle.set(cropRect.right - offset, cropRect.top - offset, cropRect.right + offset, cropRect.top + offset);
            bottomLeftHandle.set(cropRect.left - offset, cropRect.bottom - offset, cropRect.left + offset, cropRect.bottom + offset);
            bottomRightHandle.set(cropRect.right - offset, cropRect.bottom - offset, cropRect.right + offset, cropRect.bottom + offset);
            centerHandleRect.set(cropRect.centerX() - offset, cropRect.centerY() - offset, cropRect.centerX() + offset, cropRect.centerY() + offset);

            // Draw rectangle around the crop area
            canvas.drawRect(cropRect, cropBorderPaint);

            canvas.drawBitmap(topLeftCornerBitmap, cornerSrcRect, topLeftHandle, cropBorderPaint);
            canvas.drawBitmap(topRightCornerBitmap, cornerSrcRect, topRightHandle, cropBorderPaint);
            canvas.drawBitmap(bottomLeftCornerBitmap, cornerSrcRect, bottomLeftHandle, cropBorderPaint);
            canvas.drawBitmap(bottomRightCornerBitmap, cornerSrcRect, bottomRightHandle, cropBorderPaint);
            canvas.drawBitmap(centerHandleBitmap, cornerSrcRect, centerHandleRect, cropBorderPaint);

            // Each drawLines segment takes four floats (x0, y0, x1, y1), so 16 floats give four
            // vertical lines. Example: left 100 and width 500 place them at x 200, 300, 400 and
            // 500.
            float lines[] = new float[16];

            lines[0] = cropRect.left + (cropRect.width() / 5);
            lines[1] = cropRect.top;
            lines[2] = cropRect.left + (cropRect.width() / 5);
            lines[3] = cropRect.bottom;

            lines[4] = cropRect.left + (cropRect.width() / 5) * 2;
            lines[5] = cropRect.top;
            lines[6] = cropRect.left + (cropRect.width() / 5) * 2;
            lines[7] = cropRect.bottom;

            lines[8] = cropRect.left + (cropRect.width() / 5) * 3;
            lines[9] = cropRect.top;
            lines[10] = cropRect.left + (cropRect.width() / 5) * 3;
            lines[11] = cropRect.bottom;

            lines[12] = cropRect.left + (cropRect.width() / 5) * 4;
            lines[13] = cropRect.top;
            lines[14] = cropRect.left + (cropRect.width() / 5) * 4;
            lines[15] = cropRect.bottom;

            canvas.drawLines(lines, gridPaint);


            // Same layout for four horizontal lines at one to four fifths of the height.
            float lines2[] = new float[16];

            lines2[0] = cropRect.left;
            lines2[1] = cropRect.top + (cropRect.height() / 5);
            lines2[2] = cropRect.right;
            lines2[3] = cropRect.top + (cropRect.height() / 5);

            lines2[4] = cropRect.left;
            lines2[5] = cropRect.top + (cropRect.height() / 5) * 2;
            lines2[6] = cropRect.right;
            lines2[7] = cropRect.top + (cropRect.height() / 5) * 2;

            lines2[8] = cropRect.left;
            lines2[9] = cropRect.top + (cropRect.height() / 5) * 3;
            lines2[10] = cropRect.right;
            lines2[11] = cropRect.top + (cropRect.height() / 5) * 3;

            lines2[12] = cropRect.left;
            lines2[13] = cropRect.top + (cropRect.height() / 5) * 4;
            lines2[14] = cropRect.right;
            lines2[15] = cropRect.top + (cropRect.height() / 5) * 4;

            canvas.drawLines(lines2, gridPaint);

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * ACTION_DOWN picks the mode: a corner hit starts a resize; otherwise a touch on the centre
     * handle or inside the frame starts a move. Only those cases force a true return. If a down
     * event returns false, the view gets no further events for that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean retValue = super.onTouchEvent(event);
        int action = event.getAction();

        float eventX = event.getX();
        float eventY = event.getY();

        // Masking drops the pointer index bits, so only the base action type is matched.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                int handle = getTouchedHandle(eventX, eventY);
                if (handle > 0) {
                    activeHandle = handle;
                    touchState = STATE_RESIZE;
                    retValue = true;
                } else if (centerHandleRect.contains(eventX, eventY) || cropRect.contains(eventX, eventY)) {
                    touchState = STATE_MOVE;
                    retValue = true;
                }

                break;
            }
            case MotionEvent.ACTION_UP:
                touchState = STATE_IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == STATE_RESIZE) {
                    moveHandle(eventX, eventY);
                } else if (touchState == STATE_MOVE) {
                    final float deltaX = eventX - lastTouchX;
                    final float deltaY = eventY - lastTouchY;
                    moveCropRect(deltaX, deltaY);

                }
                break;

            case MotionEvent.ACTION_CANCEL:
                touchState = STATE_IDLE;
                break;

        }

        // Updated on every event, including DOWN, so the first move delta is measured from the
        // touch-down point.
        lastTouchX = eventX;
        lastTouchY = eventY;

        return retValue;

    }

    /**
     * Uses the given rect as both bounds and frame. The fixed flag is set before scaleRect because
     * scaleRectAboutCenter reads it. Null is ignored, and aspectRatio is left unchanged.
     */
    public void setCropRect(RectF cropRect) {
        if (cropRect != null) {
            cropRectFixed = true;
            imageBounds.set(cropRect);
            this.cropRect.set(cropRect);
            scaleRect(this.cropRect, 1f);
            invalidate();
        }
    }

    /**
     * Only stores the ratio; the frame is not reshaped or redrawn until the next handle drag.
     */
    public void setRatio(float ratio) {
        aspectRatio = ratio;
    }

    /**
     * A negative ratio hands off to setCropRect. Otherwise the frame is fitted: the side that
     * limits the ratio loses minMargin, and the other side follows from the ratio.
     * scaleRectAboutCenter then resizes the frame about its centre and adds its handle padding.
     */
    public void setImageBounds(RectF imageBounds, float aspectRatio) {
        if (imageBounds == null) {
            return;
        }
        this.aspectRatio = aspectRatio;
        if (aspectRatio < 0) {
            setCropRect(imageBounds);
            return;
        }
        cropRectFixed = false;
        this.imageBounds.set(imageBounds);
        cropRect.set(imageBounds);

        float scaleWidth = 1f;
        float scaleHeight = 1f;

        float width = 0;
        float height = 0;
        // Both orientation branches decide the same way: a ratio below the image's own is limited
        // by height, otherwise by width. Example: bounds 1000 by 800, ratio 1 and minMargin 100
        // give a height of 700 and a width of 700, so scales 0.7 and 0.875.
        if (this.cropRect.width() >= this.cropRect.height()) {
            if (this.aspectRatio < imageBounds.width() * 1f / imageBounds.height()) {
                height = this.cropRect.height() - minMargin;
                width = height * this.aspectRatio;

            } else {
                width = imageBounds.width() - minMargin;
                height = width / this.aspectRatio;
            }
        } else {
            if (this.aspectRatio < imageBounds.width() * 1f / imageBounds.height()) {
                height = this.cropRect.height() - minMargin;
                width = height * this.aspectRatio;

            } else {
                width = imageBounds.width() - minMargin;
                height = width / this.aspectRatio;
            }
        }
        scaleWidth = width / this.cropRect.width();
        scaleHeight = height / this.cropRect.height();
        scaleRectAboutCenter(this.cropRect, scaleWidth, scaleHeight);
        invalidate();
    }
}
