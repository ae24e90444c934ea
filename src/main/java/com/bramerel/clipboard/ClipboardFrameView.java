/*
 * Draws up to eight bitmaps pinned to the corners of a clip rectangle, and draws nothing until a
 * non-null rectangle is given. Callers supply the bitmaps with setBitmaps, choose which are shown
 * with setCornerVisibility and set the region with setClipRectF. Only setBitmaps requests a
 * redraw, so the other two setters take effect at the next invalidation. Each bitmap is drawn only
 * when its flag is set and it is non-null.
 */
package com.bramerel.clipboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ClipboardFrameView extends View {

    /**
     * Held by reference, not copied, so later changes to the caller's RectF move the frame at the
     * next draw.
     */
    private RectF clipRect;

    private Bitmap topLeft;
    private Bitmap topLeftOverlay;
    private Bitmap topRight;
    private Bitmap topLeftBase;
    private Bitmap topRightBase;
    private Bitmap bottomLeft;
    private Bitmap bottomLeftBase;
    private Bitmap bottomRight;

    /**
     * These flags are all false until setCornerVisibility is called, so nothing is drawn before
     * then even when bitmaps are set.
     */
    private boolean showTopLeft;
    private boolean showTopLeftOverlay;
    private boolean showTopRight;
    private boolean showTopLeftBase;
    private boolean showTopRightBase;
    private boolean showBottomLeft;
    private boolean showBottomLeftBase;
    private boolean showBottomRight;

    private boolean hasClip = false;

    public ClipboardFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmaps(Bitmap topLeft, Bitmap topLeftOverlay, Bitmap topRight, Bitmap topLeftBase,
                           Bitmap topRightBase, Bitmap bottomLeft, Bitmap bottomLeftBase, Bitmap bottomRight) {
        this.topLeft = topLeft;
        this.topLeftOverlay = topLeftOverlay;
        this.topRight = topRight;
        this.topLeftBase = topLeftBase;
        this.topRightBase = topRightBase;
        this.bottomLeft = bottomLeft;
        this.bottomLeftBase = bottomLeftBase;
        this.bottomRight = bottomRight;
        invalidate();
    }

    /**
     * This only changes flags and does not invalidate, so call invalidate or setBitmaps afterward
     * for an immediate update.
     */
    public void setCornerVisibility(boolean topLeft, boolean topLeftOverlay, boolean topRight, boolean topLeftBase,
                                    boolean topRightBase, boolean bottomLeft, boolean bottomLeftBase, boolean bottomRight) {
        this.showTopLeft = topLeft;
        this.showTopLeftOverlay = topLeftOverlay;
        this.showTopRight = topRight;
        this.showTopLeftBase = topLeftBase;
        this.showTopRightBase = topRightBase;
        this.showBottomLeft = bottomLeft;
        this.showBottomLeftBase = bottomLeftBase;
        this.showBottomRight = bottomRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasClip) {
            //关闭抗锯齿和滤波
            canvas.setDrawFilter(new PaintFlagsDrawFilter(
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG, 0));
            // Clipping keeps any bitmap larger than the rectangle from painting outside it.
            // Bitmaps are drawn in a fixed order, so later ones cover earlier ones where they
            // overlap; e.g. topLeftBase is painted over both topLeft and topLeftOverlay.
            canvas.clipRect(clipRect);
            if (showTopLeft && topLeft != null) {
                canvas.drawBitmap(topLeft, clipRect.left, clipRect.top, null);
            }
            if (showTopLeftOverlay && topLeftOverlay != null) {
                canvas.drawBitmap(topLeftOverlay, clipRect.left, clipRect.top, null);
            }
            // Right-anchored bitmaps start at left + width - bitmap width, so their right edges
            // meet clipRect.right. For example, a rectangle starting at 100 with width 500 and a
            // 60-pixel bitmap gives x 540, ending at 600.
            if (showTopRight && topRight != null) {
                canvas.drawBitmap(topRight, clipRect.width() - topRight.getWidth() + clipRect.left, clipRect.top, null);
            }
            if (showTopLeftBase && topLeftBase != null) {
                canvas.drawBitmap(topLeftBase, clipRect.left, clipRect.top, null);
            }
            if (showTopRightBase && topRightBase != null) {
                canvas.drawBitmap(topRightBase, clipRect.width() - topRightBase.getWidth() + clipRect.left, clipRect.top, null);
            }
            // Bottom-anchored bitmaps use top + height - bitmap height in the same way, so their
            // bottom edges align with clipRect.bottom.
            if (showBottomLeft && bottomLeft != null) {
                canvas.drawBitmap(bottomLeft, clipRect.left, clipRect.height() - bottomLeft.getHeight() + clipRect.top, null);
            }
            if (showBottomLeftBase && bottomLeftBase != null) {
                canvas.drawBitmap(bottomLeftBase, clipRect.left, clipRect.height() - bottomLeftBase.getHeight() + clipRect.top, null);
            }
            if (showBottomRight && bottomRight != null) {
                canvas.drawBitmap(bottomRight, clipRect.width() - bottomRight.getWidth() + clipRect.left, clipRect.height() - bottomRight.getHeight() + clipRect.top, null);
            }
        }
    }

    /**
     * A null argument turns drawing off but keeps the previous rectangle; in neither case is the
     * view invalidated.
     */
    public void setClipRectF(RectF clipRect) {
        if (clipRect != null) {
            hasClip = true;
            this.clipRect = clipRect;
        } else {
            hasClip = false;
        }
    }
}
