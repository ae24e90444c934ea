/*
 * Two bitmap compositing helpers: one draws a colour-tinted copy of an image under a slightly
 * shrunken untinted copy, the other letterboxes an image into a target size. fitBitmap records the
 * rectangle it drew into in the static cropRect. SaveCutoutTask later reads that rectangle to crop
 * the same area back out, so fitBitmap has to run before that task.
 */
package com.jalrevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

public class BitmapEffects {
	/**
	 * Shared, mutable destination rectangle from the latest fitBitmap call; if that call throws
	 * after assigning it, the rectangle is kept even though null is returned.
	 */
	public static RectF cropRect;


	/**
	 * 着色底图上叠加缩小的原图
	 */
	static Bitmap overlayTinted(Bitmap source, int orgColor, int offset) {
		Bitmap overlay = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);

		Bitmap selfSbm = Bitmap.createScaledBitmap(source, source.getWidth() - offset, source.getHeight() - offset, true);
		Paint selfPaint = new Paint();
		// SRC_ATOP keeps each pixel's alpha but replaces its colour with orgColor, so the
		// full-size layer becomes a solid silhouette of the source.
		selfPaint.setColorFilter(new PorterDuffColorFilter(orgColor, PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(source, 0, 0, selfPaint);

		//drawSelf
		float left = (source.getWidth() - selfSbm.getWidth()) * 0.5f;
		float top = (source.getHeight() - selfSbm.getHeight()) * 0.5f;
		canvas.drawBitmap(selfSbm, left, top, null);
		return overlay;
	}

	//调整图片于背景图像合适位置
	public static Bitmap fitBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
		try {
			Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
			float srcWidth = bitmap.getWidth();
			float srcHeight = bitmap.getHeight();
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setDither(true);
			paint.setFilterBitmap(true);

			// Portrait source: for 200x400 into 300x300, scaledWidth is round(300 / 2) = 150,
			// which fits, so the rect is (75, 0, 225, 300). When the scaled width would overflow,
			// the image is instead scaled to full width and centred vertically, e.g. 100x200 into
			// 100x300 gives (0, 50, 100, 250).
			if (srcHeight > srcWidth) {  // side
				int scaledWidth = Math.round(targetHeight * 1f / (srcHeight * 1f / srcWidth * 1f));
				if (scaledWidth > (targetWidth)) {
					float scale2 = targetWidth * 1f / srcWidth * 1f;
					if (targetHeight > srcHeight) {
						cropRect = new RectF(0, (targetHeight - srcHeight * scale2) / 2, targetWidth, (srcHeight * scale2) + (targetHeight - srcHeight * scale2) / 2);
					} else {
						cropRect = new RectF(0, (targetHeight - srcHeight * scale2) / 2, targetWidth, (srcHeight * scale2) + (targetHeight - srcHeight * scale2) / 2);
					}
				} else {
					cropRect = new RectF((targetWidth - scaledWidth) / 2, 0, scaledWidth + (targetWidth - scaledWidth) / 2, targetHeight);
				}
				canvas.drawBitmap(bitmap, null, cropRect, paint);
			} else if (srcHeight < srcWidth) {   // top
				// Landscape source: for 400x200 into 300x300, scaledHeight is 150 and the rect is
				// (0, 75, 300, 225). For 400x200 into 600x200, scaledHeight is 300, too tall, so
				// it fits by height instead: width 400, rect (100, 0, 500, 200).
				int scaledHeight = Math.round(targetWidth * 1f / (srcWidth * 1f / srcHeight * 1f));
				if (scaledHeight > targetHeight) {
					int scaledWidth = Math.round(targetHeight * srcWidth / srcHeight);
					cropRect = new RectF((targetWidth - scaledWidth) / 2, 0, scaledWidth + (targetWidth - scaledWidth) / 2, targetHeight);
				} else {
					cropRect = new RectF(0, (targetHeight - scaledHeight) / 2, targetWidth, scaledHeight + (targetHeight - scaledHeight) / 2);
				}
				canvas.drawBitmap(bitmap, null, cropRect, paint);
			} else {     // suit
				// A square source becomes the largest centred square, e.g. 300x200 gives (50, 0,
				// 250, 200); offsets use integer division.
				int side = Math.min(targetWidth, targetHeight);
				cropRect = new RectF((targetWidth - side) / 2, (targetHeight - side) / 2, side + (targetWidth - side) / 2, side + (targetHeight - side) / 2);
				canvas.drawBitmap(bitmap, null, cropRect, paint);
			}
			return result;
		} catch (Exception | OutOfMemoryError e) {
			return null;
		}
	}
}
