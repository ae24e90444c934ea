/*
 * Draws a crop box over a frame area and lets the user move it or drag its corners. setCropRect or
 * setFrameAndRatio sets frameRect, the outer bound, and the starting cropRect. draw dims the four
 * bands outside cropRect, strokes its border, places four corner images and a centre image, and
 * lays a 5 by 5 grid inside it. draw also recomputes the handle rects, and onTouchEvent hit-tests
 * against them, so touch follows what was last drawn. A down event picks resize or move, move
 * events change cropRect freely or at a locked width-to-height ratio, and getCropRect returns a
 * copy.
 */
package com.telvivo.photolib.collage.clipimg.crop;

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

import com.base.common.ads.ConfigFlags;
import com.telvivo.photolib.ResourceIds;
import com.common.code.util.DensityUtil;

public class CropView extends View {

    /**
     * Values stored in mode: ACTION_DOWN sets MOVE or RESIZE, ACTION_UP and ACTION_CANCEL set
     * NONE, and ACTION_MOVE does nothing in NONE.
     */
    private static int MODE_MOVE = 2;
    private static int MODE_NONE = 1;
    private static int MODE_RESIZE = 3;
    /**
     * Static, so handleSize and cropRectMode are shared by every CropView. The static
     * scaleRectAxes reads cropRectMode, and the instance most recently initialized or configured
     * sets them for all.
     */
    private static int handleSize;
    /**
     * Written at the end of every touch event, so each move step in MODE_MOVE is measured from the
     * previous event, the first one from the down point.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Corner chosen by findHandle on the last down that hit a corner (1 top-left, 2 top-right, 3
     * bottom-left, 4 bottom-right). It is read only while mode is MODE_RESIZE.
     */
    private int activeHandle;
    private static boolean cropRectMode;
    private Paint borderPaint;
    private Paint gridPaint;
    /**
     * Corner image scaled to handleSize square. Drawn unrotated, it marks the bottom-right corner,
     * and the other three corner bitmaps are rotated from it.
     */
    private Bitmap cornerBitmap;
    private Bitmap topLeftBitmap;
    private Bitmap topRightBitmap;
    private Bitmap bottomLeftBitmap;
    private Bitmap bottomRightBitmap;
    private Bitmap centerHandleBitmap;
    /**
     * Source rect for all five drawBitmap calls, sized to the scaled corner image. The centre
     * image is scaled to the same size, so the same bounds fit it.
     */
    private Rect bitmapBounds;
    /**
     * Starts as the centre image's bounds. draw then resets it each frame to a square on the crop
     * centre, and a down inside it starts MODE_MOVE.
     */
    private RectF centerHandleRect;
    private Context context;
    /**
     * Outer bound that move and resize keep cropRect inside. It is set only by setCropRect and
     * setFrameAndRatio.
     */
    private RectF frameRect;
    /**
     * Copy of cropRect taken before each move or resize step. clampCropRect restores a side pair
     * from it when that step made the crop too small.
     */
    private RectF previousCropRect;
    private int mode;
    /**
     * The four bands outside the crop that get dimmed. Top and bottom span the full width, while
     * left and right span only the crop's height, so the bands never overlap.
     */
    private RectF topShadeRect;
    private RectF leftShadeRect;
    private RectF rightShadeRect;
    private RectF bottomShadeRect;
    /**
     * Working copy used only by ratio-locked resizing. It is created on the first such drag and
     * reused afterwards.
     */
    private RectF anchorRect;
    /**
     * Margin taken off the frame's width or height by setFrameAndRatio when it sizes the first
     * ratio-locked crop. Resizing uses handleSize as its minimum instead.
     */
    private int minCropSize;
    /**
     * Distance within which a free-form drag snaps the dragged edge to the frame edge plus inset.
     */
    private int snapThreshold;
    private Paint overlayPaint;
    /**
     * Locked width-to-height ratio. A negative value, the initial -1, means free-form resizing.
     */
    private float ratio;
    private RectF cropRect;
    /**
     * Reused for each corner rotation and reset before each, so rotations do not add up.
     */
    private Matrix rotationMatrix;

    /**
     * Called by every constructor. The rects and ratio are set before the try block, so they exist
     * even if resource loading fails.
     */
    private void initView(Context context) {
        mode = MODE_NONE;
        topShadeRect = new RectF();
        leftShadeRect = new RectF();
        rightShadeRect = new RectF();
        bottomShadeRect = new RectF();
        cropRect = new RectF();
        bitmapBounds = new Rect();
        centerHandleRect = new RectF();
        frameRect = new RectF();
        previousCropRect = new RectF();
        ratio = -1;
        rotationMatrix = new Matrix();
        // gap kept between the crop rect and the frame edges
        this.inset = DensityUtil.dpToPx(2.0f);

        try {
            this.context = context;

            overlayPaint = createOverlayPaint(context);

            this.borderPaint = new Paint();
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, this.context.getResources().getDisplayMetrics()));
            // -1 is the ARGB int for opaque white.
            this.borderPaint.setColor(-1);

            this.gridPaint = new Paint();
            this.gridPaint.setAntiAlias(true);
            this.gridPaint.setStyle(Paint.Style.STROKE);
            this.gridPaint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, this.context.getResources().getDisplayMetrics()));
            // White with half alpha, so the grid reads fainter than the border.
            this.gridPaint.setColor(0x80FFFFFF);

            // Writes the static field, changing handle size and the minimum crop size for every
            // CropView.
            handleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35.0f, this.context.getResources().getDisplayMetrics());
            // The corner and centre bitmaps are built only for a positive size, because
            // createScaledBitmap needs a width and height above zero.
            if (handleSize > 0) {

                Bitmap cornerBitmapTemp = BitmapFactory.decodeResource(context.getResources(), ResourceIds.cropCornerHandle);
                cornerBitmap = Bitmap.createScaledBitmap(cornerBitmapTemp, handleSize, handleSize, true);
                bitmapBounds.set(0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight());

                Bitmap centerHandleBitmapTemp = BitmapFactory.decodeResource(context.getResources(), ResourceIds.cropCenterHandle);
                centerHandleBitmap = Bitmap.createScaledBitmap(centerHandleBitmapTemp, handleSize, handleSize, true);
                centerHandleRect.set(0, 0, centerHandleBitmap.getWidth(), centerHandleBitmap.getHeight());

                // Rotations of the bottom-right artwork about its centre: 180 degrees gives
                // top-left, 270 gives top-right, and 90 gives bottom-left, in screen coordinates
                // where positive angles turn clockwise.
                rotationMatrix.reset();
                rotationMatrix.postRotate(180);
                topLeftBitmap = Bitmap.createBitmap(cornerBitmap, 0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight(), rotationMatrix, false);

                rotationMatrix.reset();
                rotationMatrix.postRotate(270);
                topRightBitmap = Bitmap.createBitmap(cornerBitmap, 0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight(), rotationMatrix, false);

                rotationMatrix.reset();
                rotationMatrix.postRotate(90);
                bottomLeftBitmap = Bitmap.createBitmap(cornerBitmap, 0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight(), rotationMatrix, false);

                bottomRightBitmap = Bitmap.createBitmap(cornerBitmap);

            }

            // All four hit areas start as the same square at the view origin. Before the first
            // draw, a down there counts as handle 1.
            topLeftHandleRect = new RectF(0, 0, (float)handleSize, (float)handleSize);
            topRightHandleRect = new RectF(topLeftHandleRect);
            bottomLeftHandleRect = new RectF(topLeftHandleRect);
            bottomRightHandleRect = new RectF(topLeftHandleRect);
            minCropSize = DensityUtil.dpToPx(35.0f);
            // Snap distance of 6dp. It is larger than the 2dp inset, so an edge dragged within the
            // last few dp of the frame snaps to it.
            snapThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, this.context.getResources().getDisplayMetrics());
        }catch (Exception e){
        }

    }

    private static void scaleRect(RectF r, float s) {
        scaleRectAxes(r, s, s);
    }

    /**
     * Scales about the centre. w1 and h1 are half the change in width and height, and are negative
     * when shrinking. In cropRectMode (reached here only with factor 1) this leaves a 2dp inset on
     * each side. In the other branch each side moves by −w1 (or −h1), so the rect takes the
     * scaled size and keeps a fixed ratio. Example: width 1000 at factor 0.8 gives w1 = −100, and
     * each side moves in by 100.
     */
    private static void scaleRectAxes(RectF r, float f1, float f2) {
        float width = r.width();
        float height = r.height();
        float w1 = ((width * f1) - width) / 2.0f;
        float h1 = ((height * f2) - height) / 2.0f;
        if (cropRectMode) {
            r.left += +DensityUtil.dpToPx(2f) + w1;
            r.top += +DensityUtil.dpToPx(2f) + h1;
            r.right -= +w1+DensityUtil.dpToPx(2f);
            r.bottom -= +h1+DensityUtil.dpToPx(2f);
        } else {
            r.left -= w1;
            r.top -= h1;
            r.right += w1;
            r.bottom += h1;
        }
    }

    /**
     * Uses View's default measuring, so the size comes entirely from the layout parameters.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns a new fill paint each call, in translucent black, used for the four bands outside
     * the crop.
     */
    public static Paint createOverlayPaint(Context mContext) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#B0000000"));
        return paint;
    }

    /**
     * Runs after View's own drawing, so the overlay sits on top. Nothing is drawn for a zero-sized
     * view, but the handle rects then also keep their old positions.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0) {
            // Example: in a 1000 by 800 view with crop (100, 200, 600, 500), the top band is (0,
            // 0, 1000, 200), the left is (0, 200, 100, 500), the right is (600, 200, 1000, 500)
            // and the bottom is (0, 500, 1000, 800).
            topShadeRect.set(0, 0, width, cropRect.top);
            leftShadeRect.set(0, cropRect.top, cropRect.left, cropRect.bottom);
            rightShadeRect.set(cropRect.right, cropRect.top, (float) width, cropRect.bottom);
            bottomShadeRect.set(0, cropRect.bottom, (float) width, (float) height);

            canvas.drawRect(topShadeRect, overlayPaint);
            canvas.drawRect(leftShadeRect, overlayPaint);
            canvas.drawRect(rightShadeRect, overlayPaint);
            canvas.drawRect(bottomShadeRect, overlayPaint);

            // Each handle square is 2 / 2.5 = 0.8 of handleSize, centred on its point. With
            // handleSize 105 the offset is 42, and each square is 84 wide with half of it outside
            // the crop.
            float handleOffset = ((float) handleSize) / 2.5f;

            // These rects are both where the images are drawn and the touch targets findHandle
            // checks.
            topLeftHandleRect.set(cropRect.left-handleOffset, cropRect.top-handleOffset, cropRect.left+handleOffset, cropRect.top+handleOffset);
            topRightHandleRect.set(cropRect.right-handleOffset, cropRect.top-handleOffset, cropRect.right+handleOffset, cropRect.top+handleOffset);

            bottomLeftHandleRect.set(cropRect.left-handleOffset, cropRect.bottom-handleOffset, cropRect.left+handleOffset, cropRect.bottom+handleOffset);
            bottomRightHandleRect.set(cropRect.right-handleOffset, cropRect.bottom-handleOffset, cropRect.right+handleOffset, cropRect.bottom+handleOffset);

            centerHandleRect.set(cropRect.centerX()-handleOffset, cropRect.centerY()-handleOffset, cropRect.centerX()+handleOffset, cropRect.centerY()+handleOffset);

            // The border is drawn before the handle images, so the images cover it at the corners.
            canvas.drawRect(cropRect, borderPaint);
            canvas.drawBitmap(topLeftBitmap, bitmapBounds, topLeftHandleRect, borderPaint);
            canvas.drawBitmap(topRightBitmap, bitmapBounds, topRightHandleRect, borderPaint);
            canvas.drawBitmap(bottomLeftBitmap, bitmapBounds, bottomLeftHandleRect, borderPaint);
            canvas.drawBitmap(bottomRightBitmap, bitmapBounds, bottomRightHandleRect, borderPaint);
            canvas.drawBitmap(centerHandleBitmap, bitmapBounds, centerHandleRect, borderPaint);

            // drawLines takes four floats per segment. These are vertical lines at 1/5 to 4/5 of
            // the width; for example, left 100 and width 500 give x = 200, 300, 400 and 500.
            float[]lines1 = {
                    cropRect.left + cropRect.width() / 5.0f, cropRect.top, cropRect.left + cropRect.width() / 5.0f, cropRect.bottom,
                    cropRect.left + (cropRect.width() / 5.0f) * 2.0f, cropRect.top, cropRect.left + (cropRect.width() / 5.0f) * 2.0f, cropRect.bottom,
                    cropRect.left + (cropRect.width() / 5.0f) * 3.0f, cropRect.top, cropRect.left + (cropRect.width() / 5.0f) * 3.0f, cropRect.bottom,
                    cropRect.left + (cropRect.width() / 5.0f) * 4.0f, cropRect.top, cropRect.left + (cropRect.width() / 5.0f) * 4.0f, cropRect.bottom
            };
            canvas.drawLines(lines1, gridPaint);
            // Horizontal lines at the same fifths of the height, spanning the crop from left to
            // right.
            float[] lines2 = {
                    cropRect.left, cropRect.top + (cropRect.height() / 5.0f), cropRect.right, cropRect.top + cropRect.height() / 5.0f,
                    cropRect.left, cropRect.top + (cropRect.height() / 5.0f) * 2.0f, cropRect.right, cropRect.top + (cropRect.height() / 5.0f) * 2.0f,
                    cropRect.left, cropRect.top + (cropRect.height() / 5.0f) * 3.0f, cropRect.right, cropRect.top + (cropRect.height() / 5.0f) * 3.0f,
                    cropRect.left, cropRect.top + (cropRect.height() / 5.0f) * 4.0f, cropRect.right, cropRect.top + (cropRect.height() / 5.0f) * 4.0f
            };
            canvas.drawLines(lines2, gridPaint);
        }
    }

    /**
     * ret starts with View's own answer and becomes true only when a down lands on a handle or
     * inside the crop. If it stays false on a down, the rest of that gesture is not delivered to
     * this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret =  super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested first because their squares reach outside the crop, where the
                // move test would miss them.
                int handle = findHandle(x, y);
                if(handle > 0){
                    activeHandle = handle;
                    mode = MODE_RESIZE;
                    ret = true;
                }else if (centerHandleRect.contains(x, y) || cropRect.contains(x, y)) {
                    mode = MODE_MOVE;
                    ret = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Resizing uses the absolute touch point, while moving uses the change since the
                // previous event.
                if (this.mode == MODE_RESIZE) {
                    resizeCropRect(x, y);
                    break;
                } else if (this.mode == MODE_MOVE) {
                    moveCropRect(x - this.lastTouchX, y - this.lastTouchY);
                    break;
                }
                break;
        }
        this.lastTouchX = x;
        this.lastTouchY = y;
        return ret;

    }

    /**
     * Tests in the order top-left, top-right, bottom-left, bottom-right, so the first match wins
     * when squares overlap on a small crop. Returns -1 on no hit, which the caller treats as not a
     * resize.
     */
    private int findHandle(float x, float y){
        if(topLeftHandleRect.contains(x, y)){
            return 1;
        }else if(topRightHandleRect.contains(x, y)){
            return 2;
        }else if(bottomLeftHandleRect.contains(x, y)){
            return 3;
        }else if(bottomRightHandleRect.contains(x, y)){
            return 4;
        }
        return -1;
    }

    /**
     * Uses the given rect as both frame and crop, then insets the crop by 2dp on each side through
     * scaleRect with factor 1. A null rect is ignored. Setting the static cropRectMode affects
     * every instance, and ratio is left unchanged.
     */
    public void setCropRect(RectF cropRect){
        if(cropRect != null){
            cropRectMode = true;
            frameRect.set(cropRect);
            this.cropRect.set(cropRect);
            scaleRect(this.cropRect, 1.0f);
            invalidate();
        }
    }

    /**
     * Returns a copy in view coordinates, so changing it does not move the crop box.
     */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }


    /**
     * A negative ratio means free-form and falls through to setCropRect. Otherwise the crop keeps
     * the ratio and is centred in the frame, with one side minCropSize shorter than the frame's
     * matching side. A null frame leaves everything unchanged.
     */
    public void setFrameAndRatio(RectF frameRect, float ratio){
        if(frameRect == null)
            return;
        this.ratio = ratio;
        if(ratio < 0){
            setCropRect(frameRect);
            return;
        }else{
            // Turns off the 2dp inset in scaleRectAxes, so the scale factors below give the exact
            // size.
            cropRectMode = false;
            this.frameRect.set(frameRect);
            this.cropRect.set(frameRect);
            float w;
            float h;
            float frameRatio = (this.frameRect.width() * 1.0f) / this.frameRect.height();
            // Both orientations use the same rule. If the wanted ratio is at least the frame's,
            // width sets the size; otherwise height does. Example: frame 1000 by 800 (ratio 1.25),
            // ratio 1, minCropSize 105 gives h = 695 and w = 695.
            if(this.cropRect.width() >= this.cropRect.height()){
                if (ratio >= frameRatio) {
                    w = frameRect.width() - ((float) minCropSize);
                    h = w / ratio;
                }else{
                    h = this.cropRect.height() - ((float) minCropSize);
                    w = ratio * h;
                }

            }else{
                if (ratio >= frameRatio) {
                    w = frameRect.width() - ((float) minCropSize);
                    h = w / ratio;
                }else{
                    h = this.cropRect.height() - ((float) minCropSize);
                    w = ratio * h;
                }
            }
            // Scale factors that turn the frame-sized rect into w by h. With the example above
            // they are 0.695 and 0.86875, so the sides move in by 152.5 and 52.5, giving a centred
            // 695 by 695 square.
            float scaleWidth = w / this.cropRect.width();
            float scaleHeight = h / this.cropRect.height();
            scaleRectAxes(this.cropRect, scaleWidth, scaleHeight);
            invalidate();
        }
    }

    /**
     * Only stores the value. The current crop is not reshaped or redrawn; the new value decides
     * which resize branch the next drag takes.
     */
    public void setRatio(float ratio){
        this.ratio = ratio;
    }

    public float getRatio(){
        return this.ratio;
    }

    /**
     * Shifts the crop by the touch delta, then pushes it back so each side sits at least inset
     * inside the frame. The size never changes here. Example: frame left 0, inset 6, crop left -10
     * gives diffLeft 16, so the crop shifts right to left 6.
     */
    private void moveCropRect(float dx, float dy) {
        this.previousCropRect.set(this.cropRect);
        translateRect(this.cropRect, dx, dy);
            // Left and top are corrected before right and bottom. If the crop is wider or taller
            // than the frame minus both insets, the right or bottom correction is the one that
            // holds.
            float diffLeft = (this.frameRect.left - this.cropRect.left) + ((float) this.inset);
            if (diffLeft > 0.0f) {
                translateRect(this.cropRect, diffLeft, 0.0f);
            }
            float diffRight = (this.frameRect.right - this.cropRect.right) - ((float) this.inset);
            if (diffRight < 0.0f) {
                translateRect(this.cropRect, diffRight, 0.0f);
            }
            // diffLeft and diffRight are reused here for the top and bottom checks.
            diffLeft = (this.frameRect.top - this.cropRect.top) + ((float) this.inset);
            if (diffLeft > 0.0f) {
                translateRect(this.cropRect, 0.0f, diffLeft);
            }
            diffRight = (this.frameRect.bottom - this.cropRect.bottom) - ((float) this.inset);
            if (diffRight < 0.0f) {
                translateRect(this.cropRect, 0.0f, diffRight);
            }
        invalidate();

    }

    /**
     * Moves all four sides by the same amount, so width and height stay the same.
     */
    private static final void translateRect(RectF r, float dx, float dy) {
        r.left += dx;
        r.right += dx;
        r.top += dy;
        r.bottom += dy;
    }

    /**
     * Used only by free-form resizing. An axis that became smaller than handleSize is put back to
     * its size before the drag step. The sides are then clamped to the frame, which can cut the
     * size again without a further check.
     */
    private void clampCropRect() {
        if (this.cropRect.width() < ((float) handleSize)){
            this.cropRect.left = this.previousCropRect.left;
            this.cropRect.right = this.previousCropRect.right;
        }
        if (this.cropRect.height() < ((float) handleSize)){
            this.cropRect.top = this.previousCropRect.top;
            this.cropRect.bottom = this.previousCropRect.bottom;
        }
        if (this.cropRect.left < this.frameRect.left){
            this.cropRect.left = this.frameRect.left;
        }
        if (this.cropRect.right > this.frameRect.right) {
            this.cropRect.right = this.frameRect.right;
        }
        if (this.cropRect.top < this.frameRect.top){
            this.cropRect.top = this.frameRect.top;
        }
        if (this.cropRect.bottom > this.frameRect.bottom) {
            this.cropRect.bottom = this.frameRect.bottom;
        }

    }

    /**
     * Moves the corner chosen on touch down to follow the touch point. With ratio below zero the
     * two edges move independently; otherwise the result is forced back to the locked ratio.
     */
    private void resizeCropRect(float x, float y) {
        this.previousCropRect.set(this.cropRect);
        // Keeps the touch point inside the frame, so a dragged edge ends the inset inside it.
        float newX = Math.max(Math.min(x, this.frameRect.right), this.frameRect.left);
        float newY = Math.max(Math.min(y, this.frameRect.bottom), this.frameRect.top);
        // The dragged corner's two edges go to the touch point moved inset toward the crop's
        // inside.
        if (ratio < 0) {
            switch (activeHandle) {
                case 1:
                    // top-left [x, y(top)]
                    cropRect.left = newX + inset;
                    cropRect.top = newY + inset;
                    break;
                case 2:
                    // top-right [x, y(top)]
                    cropRect.right = newX - inset;
                    cropRect.top = newY + inset;
                    break;
                case 3:
                    // bottom-left [x, y(bottom)]
                    cropRect.left = newX + inset;
                    cropRect.bottom = newY - inset;
                    break;
                case 4:
                    // bottom-right [x, y(bottom)]
                    cropRect.right = newX - inset;
                    cropRect.bottom = newY - inset;
                    break;
                default:
                    break;
            }
            // Snap pass. Example with snapThreshold 18 and inset 6: a touch at x = 10 from frame
            // left 0 sets left to 16, which is within 18, so left becomes 6.
            switch (activeHandle) {
                case 1:
                    // top-left [x, y(top)]
                    if (cropRect.left - frameRect.left <= snapThreshold) {
                        cropRect.left = frameRect.left + inset;
                    }
                    if (cropRect.top - frameRect.top <= snapThreshold) {
                        cropRect.top = frameRect.top + inset;
                    }
                    break;
                case 2:
                    // top-right [x, y(top)]
                    if (frameRect.right - cropRect.right <= snapThreshold) {
                        cropRect.right = frameRect.right - inset;
                    }
                    if (cropRect.top - frameRect.top <= snapThreshold) {
                        cropRect.top = frameRect.top + inset;
                    }
                    break;
                case 3:
                    // bottom-left [x, y(bottom)]
                    if (cropRect.left - frameRect.left <= snapThreshold) {
                        cropRect.left = frameRect.left + inset;
                    }
                    if (frameRect.bottom - cropRect.bottom <= snapThreshold) {
                        cropRect.bottom = frameRect.bottom - inset;
                    }
                    break;
                case 4:
                    // bottom-right [x, y(bottom)]
                    if (frameRect.right - cropRect.right <= snapThreshold) {
                        cropRect.right = frameRect.right - inset;
                    }
                    if (frameRect.bottom - cropRect.bottom <= snapThreshold) {
                        cropRect.bottom = frameRect.bottom - inset;
                    }
                    break;
                default:
                    break;
            }
            clampCropRect();
            invalidate();
        }else{
            // Works on anchorRect, so cropRect changes only once, after every limit has been
            // applied.
            if (anchorRect == null)
                anchorRect = new RectF(cropRect);
            else
                anchorRect.set(cropRect);
            // Each corner is first held back from the opposite edges by handleSize and by
            // handleSize scaled with the ratio, and the stricter limit wins. Example with ratio 2
            // and handleSize 100: top-left x stays at least 200 left of right, and y stays at
            // least 100 above bottom. Any other activeHandle leaves the rect as it was.
            switch (activeHandle) {
                case 1:
                    // top-left [x, y(top)]
                    if (newX > anchorRect.right - ((float) handleSize))
                        newX = anchorRect.right - ((float) handleSize);
                    if (newY > anchorRect.bottom - ((float) handleSize) / ratio)
                        newY = anchorRect.bottom - ((float) handleSize) / ratio;
                    if (newX > anchorRect.right - ((float) handleSize) * ratio)
                        newX = anchorRect.right - ((float) handleSize) * ratio;
                    if (newY > anchorRect.bottom - ((float) handleSize))
                        newY = anchorRect.bottom - ((float) handleSize);
                    anchorRect.left = newX + inset;
                    anchorRect.top = newY + inset;
                    break;
                case 2:
                    // top-right [x, y(top)]
                    if (newX < anchorRect.left + ((float) handleSize))
                        newX = anchorRect.left + ((float) handleSize);
                    if (newY > anchorRect.bottom - ((float) handleSize) / ratio)
                        newY = anchorRect.bottom - ((float) handleSize) / ratio;
                    if (newX < anchorRect.left + ((float) handleSize) * ratio)
                        newX = anchorRect.left + ((float) handleSize) * ratio;
                    if (newY > anchorRect.bottom - ((float) handleSize))
                        newY = anchorRect.bottom - ((float) handleSize);
                    anchorRect.right = newX - inset;
                    anchorRect.top = newY + inset;
                    break;
                case 3:
                    // bottom-left [x, y(bottom)]
                    if (newX > anchorRect.right - ((float) handleSize))
                        newX = anchorRect.right - ((float) handleSize);
                    if (newY < anchorRect.top + ((float) handleSize) / ratio)
                        newY = anchorRect.top + ((float) handleSize) / ratio;
                    if (newX > anchorRect.right - ((float) handleSize) * ratio)
                        newX = anchorRect.right - ((float) handleSize) * ratio;
                    if (newY < anchorRect.top + ((float) handleSize))
                        newY = anchorRect.top + ((float) handleSize);
                    anchorRect.left = newX + inset;
                    anchorRect.bottom = newY - inset;
                    break;
                case 4:
                    // bottom-right [x, y(bottom)]
                    if (newX < anchorRect.left + ((float) handleSize))
                        newX = anchorRect.left + ((float) handleSize);
                    if (newY < anchorRect.top + ((float) handleSize) / ratio)
                        newY = anchorRect.top + ((float) handleSize) / ratio;
                    if (newX < anchorRect.left + ((float) handleSize) * ratio)
                        newX = anchorRect.left + ((float) handleSize) * ratio;
                    if (newY < anchorRect.top + ((float) handleSize))
                        newY = anchorRect.top + ((float) handleSize);
                    anchorRect.right = newX - inset;
                    anchorRect.bottom = newY - inset;
                    break;
            }
            // Clipped to the frame before the ratio fix, so the ratio is measured on the rect that
            // can actually be used.
            clipToFrame(anchorRect);
            // Only the dragged side on one axis changes, and it only shortens the rect, so the
            // crop stays inside the clipped frame. Example, ratio 1, handle 4, rect 300 by 200:
            // newRatio is 1.5, so right becomes left + 200 - inset, a width of 200 minus inset.
            float newRatio = anchorRect.width() / anchorRect.height();
            if (ratio < newRatio) {
                switch (activeHandle) {
                    case 1:
                        // top-left [x, y(top)]
                        anchorRect.left = anchorRect.right - anchorRect.height() * ratio + inset;
                        break;
                    case 2:
                        // top-right [x, y(top)]
                        anchorRect.right = anchorRect.left + anchorRect.height() * ratio - inset;
                        break;
                    case 3:
                        // bottom-left [x, y(bottom)]
                        anchorRect.left = anchorRect.right - anchorRect.height() * ratio + inset;
                        break;
                    case 4:
                        // bottom-right [x, y(bottom)]
                        anchorRect.right = anchorRect.left + anchorRect.height() * ratio - inset;
                        break;
                }
            } else {
                // Here the rect is too tall for the ratio, so the dragged top or bottom edge moves
                // to make the height width / ratio, again minus inset.
                switch (activeHandle) {
                    case 1:
                        // top-left [x, y(top)]
                        anchorRect.top = anchorRect.bottom - anchorRect.width() / ratio + inset;
                        break;
                    case 2:
                        // top-right [x, y(top)]
                        anchorRect.top = anchorRect.bottom - anchorRect.width() / ratio + inset;
                        break;
                    case 3:
                        // bottom-left [x, y(bottom)]
                        anchorRect.bottom = anchorRect.top + anchorRect.width() / ratio - inset;
                        break;
                    case 4:
                        // bottom-right [x, y(bottom)]
                        anchorRect.bottom = anchorRect.top + anchorRect.width() / ratio - inset;
                        break;
                }
            }
            // Copies the result into cropRect. This branch does not call clampCropRect, so the
            // minimum size comes only from the limits applied above.
            cropRect.set(anchorRect);
            ConfigFlags.logMessage("test", "cropRect.width: " + cropRect.width());
            ConfigFlags.logMessage("test", "cropRect.height: " + cropRect.height());
            invalidate();
        }
    }

    /**
     * Intersects the rect with the frame in place. Unlike moveCropRect it keeps no inset and does
     * not keep the size.
     */
    private void clipToFrame(RectF rect){
        rect.left = Math.max(rect.left, frameRect.left);
        rect.top = Math.max(rect.top, frameRect.top);
        rect.right = Math.min(rect.right, frameRect.right);
        rect.bottom = Math.min(rect.bottom, frameRect.bottom);
    }

    /**
     * Hit areas and drawing targets for the four corners. They are set up in initView and
     * repositioned by every draw.
     */
    private RectF topLeftHandleRect;
    private RectF topRightHandleRect;
    private RectF bottomLeftHandleRect;
    private RectF bottomRightHandleRect;

    /**
     * Added or subtracted wherever an edge is placed from a touch point or a frame edge in move,
     * resize, snapping and the ratio fix.
     */
    private int inset;

    /**
     * All three constructors pass the arguments to View and then call initView, so each instance
     * sets up the same paints, bitmaps and static handle size.
     */
    public CropView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The constructor Android calls when the view is inflated from an XML layout.
     */
    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
}
