/*
 * Draws a bitmap sticker through a transform matrix and, when selected, a rotated frame with a
 * delete and a rotate icon. It also keeps the hit rectangles in step with that matrix: translate
 * shifts everything, and scale and rotateAndScale turn a drag of the bottom-right handle into a
 * scale about the image centre, plus a rotation in rotateAndScale. The caller must assign bitmap,
 * matrix, imageRect and the handle and icon rects before these run, since the constructor creates
 * only the border paint, borderRect and icons.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brinelin.imageeditlibrary.editimage.theme.EditImageResources;
import com.brinelin.imageeditlibrary.editimage.utils.RectUtils;

public class StickerOverlay {
private Paint bitmapPaint;
public boolean selected;
public RectF topLeftHandleRect;
public RectF bottomRightHandleRect;
public Bitmap bitmap;
public RectF topLeftIconRect;
public RectF bottomRightIconRect;
public RectF imageRect;
public Matrix matrix;
private Rect iconSrcRect;
/**
 * Static, so every instance draws the same icons; each constructor call replaces them for all
 * instances.
 */
private static Bitmap topLeftIconBitmap;
private static Bitmap bottomRightIconBitmap;
private Paint borderPaint;
RectF borderRect;
private float initialWidth;
private float rotation;

/**
 * Grows the frame 25 px on each side, so it is 50 px wider and taller than imageRect.
 */
private void expandBorderRect()
{
    borderRect.left -= 25.0F;
    borderRect.right += 25.0F;
    borderRect.top -= 25.0F;
    borderRect.bottom += 25.0F;
}

public void draw(Canvas canvas)
{
    canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    if (selected)
    {
        // The frame is an axis-aligned rect, so the canvas is rotated about its centre for the
        // frame and icons only. The bitmap needs no rotation here because matrix already holds it.
        canvas.save();
        canvas.rotate(rotation, borderRect.centerX(), borderRect.centerY());
        canvas.drawRoundRect(borderRect, 0.0F, 0.0F, borderPaint);
        canvas.drawBitmap(topLeftIconBitmap, iconSrcRect, topLeftIconRect, null);
        canvas.drawBitmap(bottomRightIconBitmap, iconSrcRect, bottomRightIconRect, null);
        canvas.restore();
    }
}

public void scale(float offSetX, float offsetY)
{
    // The scale factor is the handle centre's distance from the image centre after the offset
    // divided by the distance before it. A handle 100 px right of centre, dragged 50 px further
    // right, gives 150 / 100 = 1.5.
    float centerX = imageRect.centerX();
    float centerY = imageRect.centerY();
    float oldDistanceX = bottomRightHandleRect.centerX() - centerX;
    float oldDistanceY = bottomRightHandleRect.centerY() - centerY;
    float newDistanceX = bottomRightHandleRect.centerX() + offSetX - centerX;
    float newDistanceY = bottomRightHandleRect.centerY() + offsetY - centerY;
    float oldDistance = (float)Math.sqrt(oldDistanceX * oldDistanceX + oldDistanceY * oldDistanceY);
    float newDistance = (float)Math.sqrt(newDistanceX * newDistanceX + newDistanceY * newDistanceY);
    float scale = newDistance / oldDistance;
    // The first width seen becomes the reference, and a step that would fall below 15% of it is
    // dropped whole. With a reference of 200, width 40 and scale 0.7, 28 / 200 = 0.14, so nothing
    // changes.
    if (initialWidth == 0.0F) initialWidth = imageRect.width();
    if (imageRect.width() * scale / initialWidth < 0.15F) return;
    matrix.postScale(scale, scale, imageRect.centerX(), imageRect.centerY());
    RectUtils.scaleRect(imageRect, scale);
    // The frame and corner rects are rebuilt from the scaled imageRect. Each rect's top-left goes
    // 49 px left of and above the matching frame corner.
    borderRect.set(imageRect);
    expandBorderRect();
    bottomRightIconRect.offsetTo(borderRect.right - 49.0F, borderRect.bottom - 49.0F);
    topLeftIconRect.offsetTo(borderRect.left - 49.0F, borderRect.top - 49.0F);
    bottomRightHandleRect.offsetTo(borderRect.right - 49.0F, borderRect.bottom - 49.0F);
    topLeftHandleRect.offsetTo(borderRect.left - 49.0F, borderRect.top - 49.0F);
}

public void translate(float offSetX, float offsetY)
{
    matrix.postTranslate(offSetX, offsetY);
    imageRect.offset(offSetX, offsetY);
    borderRect.offset(offSetX, offsetY);
    topLeftIconRect.offset(offSetX, offsetY);
    bottomRightIconRect.offset(offSetX, offsetY);
    bottomRightHandleRect.offset(offSetX, offsetY);
    topLeftHandleRect.offset(offSetX, offsetY);
}
private Context context;

public StickerOverlay(Context context)
{
    this.context = context;
    // The selection frame and its corner icons: delete at the top left, rotate at the bottom right.
    borderPaint = new Paint();
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(5);
    borderPaint.setColor(EditImageResources.getBorderColor(context));
    borderRect = new RectF();
    topLeftIconBitmap = BitmapFactory.decodeResource(context.getResources(), EditImageResources.getDeleteIconResId(context));
    bottomRightIconBitmap = EditImageResources.getRotateIconBitmap(context);
}

/**
 * x2 and y2 are the handle's drag offset. The scale is applied first, as in scale; if the size
 * limit rejects it, the method returns before rotating.
 */
public void rotateAndScale(float x1, float y1, float x2, float y2, boolean showValue)
{
    float centerX = imageRect.centerX();
    float centerY = imageRect.centerY();
    float oldDistanceX = bottomRightHandleRect.centerX() - centerX;
    float oldDistanceY = bottomRightHandleRect.centerY() - centerY;
    float newDistanceX = bottomRightHandleRect.centerX() + x2 - centerX;
    float newDistanceY = bottomRightHandleRect.centerY() + y2 - centerY;
    float oldDistance = (float)Math.sqrt(oldDistanceX * oldDistanceX + oldDistanceY * oldDistanceY);
    float newDistance = (float)Math.sqrt(newDistanceX * newDistanceX + newDistanceY * newDistanceY);
    float scale = newDistance / oldDistance;
    if (initialWidth == 0.0F) initialWidth = imageRect.width();
    if (imageRect.width() * scale / initialWidth < 0.15F) return;
    matrix.postScale(scale, scale, imageRect.centerX(), imageRect.centerY());
    RectUtils.scaleRect(imageRect, scale);
    borderRect.set(imageRect);
    expandBorderRect();
    bottomRightIconRect.offsetTo(borderRect.right - 49.0F, borderRect.bottom - 49.0F);
    topLeftIconRect.offsetTo(borderRect.left - 49.0F, borderRect.top - 49.0F);
    bottomRightHandleRect.offsetTo(borderRect.right - 49.0F, borderRect.bottom - 49.0F);
    topLeftHandleRect.offsetTo(borderRect.left - 49.0F, borderRect.top - 49.0F);
    
    float cx1 = oldDistanceX * newDistanceX + oldDistanceY * newDistanceY;
    // Float rounding can push cosA just outside [-1, 1], where acos gives NaN. In that case the
    // scale is kept and the rotation skipped.
    double cosA = cx1 / (oldDistance * newDistance);
    if (cosA > 1.0 || cosA < -1.0) {
        return;
    }

    // the sign of the cross product gives the direction of the rotation
    int sign = ((oldDistanceX * newDistanceY - newDistanceX * oldDistanceY) > 0 ? 1 : -1);
    // With an old vector of (100, 0) and a new one of (100, 100), cosA ≈ 0.707, so acos gives 45°.
    // The cross product is 10000, which is positive, so the angle is +45.
    float newAngle = sign * (float) Math.toDegrees(Math.acos(cosA));
    rotation += newAngle;
    matrix.postRotate(newAngle, imageRect.centerX(), imageRect.centerY());
    // The handles were just reset to unrotated corners, so they are rotated by the full
    // accumulated rotation, not by newAngle alone.
    RectUtils.rotateRect(bottomRightHandleRect, imageRect.centerX(), imageRect.centerY(), rotation);
    RectUtils.rotateRect(topLeftHandleRect, imageRect.centerX(), imageRect.centerY(), rotation);

    // The total rotation is truncated to an int, so 37.8 becomes 37. It is sent only to this app's
    // package.
    if (showValue) {
        Intent rotateValueIntent = new Intent("show_rotate_value");
        rotateValueIntent.putExtra("value", (int) (this.rotation));
        rotateValueIntent.setPackage(context.getPackageName());
        context.sendBroadcast(rotateValueIntent);
    }
}
}
