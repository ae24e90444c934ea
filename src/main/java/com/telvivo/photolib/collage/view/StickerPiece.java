package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.common.code.util.DensityUtil;

/**
 * One bitmap sticker of StickerView: the bitmap drawn into dstRect, and while selected a border
 * with a delete handle on the top-left corner and a scale handle on the bottom-right corner.
 */
public class StickerPiece {

    public boolean selected;
    public RectF dstRect = new RectF();
    public RectF deleteRect = new RectF();
    public RectF scaleRect = new RectF();
    private Bitmap bitmap;
    private float handleRadius;
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerPiece(Context context) {
        handleRadius = DensityUtil.dp2px(12f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dp2px(1.5f));
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        scalePaint.setColor(Color.BLUE);
    }

    /**
     * Places the bitmap in the middle of the owner view, at most half the view's width wide.
     */
    public void init(Bitmap bitmap, View owner) {
        this.bitmap = bitmap;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (owner.getWidth() > 0 && width > owner.getWidth() / 2f) {
            height = height * (owner.getWidth() / 2f) / width;
            width = owner.getWidth() / 2f;
        }
        float left = (owner.getWidth() - width) / 2f;
        float top = (owner.getHeight() - height) / 2f;
        dstRect.set(left, top, left + width, top + height);
        selected = true;
        updateHandles();
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, dstRect, bitmapPaint);
        if (selected) {
            canvas.drawRect(dstRect, borderPaint);
            canvas.drawCircle(deleteRect.centerX(), deleteRect.centerY(), handleRadius, deletePaint);
            canvas.drawCircle(scaleRect.centerX(), scaleRect.centerY(), handleRadius, scalePaint);
        }
    }

    public void updatePosition(float dx, float dy) {
        dstRect.offset(dx, dy);
        updateHandles();
    }

    /**
     * Scales about the centre by how far the drag moves the finger away from it: a finger at
     * (lastX, lastY) moved by (dx, dy) scales by the ratio of its new to its old distance.
     */
    public void updateScale(float lastX, float lastY, float dx, float dy) {
        float centerX = dstRect.centerX();
        float centerY = dstRect.centerY();
        float oldDistance = (float) Math.hypot(lastX - centerX, lastY - centerY);
        float newDistance = (float) Math.hypot(lastX + dx - centerX, lastY + dy - centerY);
        if (oldDistance == 0f) {
            return;
        }
        float scale = newDistance / oldDistance;
        float halfWidth = dstRect.width() * scale / 2f;
        float halfHeight = dstRect.height() * scale / 2f;
        // Stops at the handle size, so the sticker can still be grabbed.
        if (halfWidth < handleRadius || halfHeight < handleRadius) {
            return;
        }
        dstRect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        updateHandles();
    }

    private void updateHandles() {
        deleteRect.set(dstRect.left - handleRadius, dstRect.top - handleRadius,
                dstRect.left + handleRadius, dstRect.top + handleRadius);
        scaleRect.set(dstRect.right - handleRadius, dstRect.bottom - handleRadius,
                dstRect.right + handleRadius, dstRect.bottom + handleRadius);
    }
}
