/*
 * Turns a bitmap into a grid of single-colour shapes. pixelate allocates a transparent ARGB_8888
 * output the size of the source and goes through pixelateInto, pixelateRect and pixelateRegion,
 * which read a null rectangle as the whole bitmap, down to drawPixelated. That method scales the
 * canvas so source coordinates land in the destination rectangle, then, for each layer in order,
 * samples one colour per grid point and paints a circle, square or diamond there.
 */
package com.bramerel.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

/**
 * A pixelation renderer.
 */
public class PixelateRenderer {
	/**
	 * Dividing the shape size by this gives the side of a 45° rotated square whose diagonal equals
	 * that size, e.g. 30 gives sides of about 21.2.
	 */
	private static final float SQRT_2 = (float)Math.sqrt(2f);

	/**
	 * Pixelates the source into a new transparent bitmap of the same size.
	 *
	 * @param src Source bitmap.
	 * @param layers Layers to render.
	 */
	public static Bitmap pixelate(Bitmap src, PixelateLayer... layers) {
		final Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		pixelateInto(src, out, layers);
		return out;
	}

	/**
	 * Returns the pixel at (x, y), or with useMajorityColor the most frequent exact colour within
	 * cellSize of it on each side, clipped to the bitmap; ties keep the first colour the HashMap
	 * iteration meets. Alpha is then multiplied by alphaScale.
	 */
	private static int sampleColor(Bitmap src, int x, int y, PixelateLayer layer) {
		int color = src.getPixel(x, y);
		if (layer.useMajorityColor) {
			Map<Integer,Integer> colorVariations = new HashMap<>(100);
			for (int cx = (int)Math.max(0, x - layer.cellSize); cx < Math.min(src.getWidth(), x + layer.cellSize); ++cx) {
				for (int cy = (int)Math.max(0, y - layer.cellSize); cy < Math.min(src.getHeight(), y + layer.cellSize); ++cy) {
					int pixel = src.getPixel(cx, cy);
					Integer count = colorVariations.containsKey(pixel) ? colorVariations.get(pixel) : 0;
					colorVariations.put(pixel, ++count);
				}
			}

			Integer highestCount = null;
			for (Map.Entry<Integer,Integer> e : colorVariations.entrySet()) {
				if (highestCount == null || e.getValue() > highestCount) {
					highestCount = e.getValue();
					color = e.getKey();
				}
			}
		}
        final int redValue = Color.red(color);
        final int greenValue = Color.green(color);
        final int blueValue = Color.blue(color);
        final int alphaValue = Color.alpha(color);

		return Color.argb((int)(layer.alphaScale * alphaValue), redValue, greenValue, blueValue);
	}

	public static void pixelateInto(Bitmap src, Bitmap dest, PixelateLayer... layers) {
		pixelateRect(src, null, dest, layers);
	}

	public static void pixelateRegion(Bitmap src, Rect srcRect, Bitmap dest, Rect destRect, PixelateLayer... layers) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		// A null destRect means the whole destination bitmap.
		if (destRect == null) destRect = new Rect(0, 0, dest.getWidth(), dest.getHeight());
		Canvas cv = new Canvas(dest);
		drawPixelated(src, srcRect, cv, destRect, paint, layers);
	}

	public static void pixelateRect(Bitmap src, Rect srcRect, Bitmap dest, PixelateLayer... layers) {
		pixelateRegion(src, srcRect, dest, null, layers);
	}

	/**
	 * Draws the pixelated source rect into the dest rect of the canvas.
	 *
	 * @param src Source bitmap.
	 * @param srcRect Source rect.
	 * @param canvas Canvas being rendered to.
	 * @param destRect Dest rect.
	 * @param paint Paint.
	 * @param layers Zero or more layers.
	 */
	public static void drawPixelated(Bitmap src, Rect srcRect, Canvas canvas, Rect destRect, Paint paint, PixelateLayer... layers) {
		int srcWidth = srcRect == null ? src.getWidth() : srcRect.width();
		int srcHeight = srcRect == null ? src.getHeight() : srcRect.height();
		int srcOffsetX = srcRect == null ? 0 : srcRect.left;
		int srcOffsetY = srcRect == null ? 0 : srcRect.top;
		float destWidth = destRect.width();
		float destHeight = destRect.height();

		// The clip keeps shapes that overhang the grid edges inside destRect; after the scale, all
		// drawing coordinates are in source pixels.
		canvas.save();
		canvas.clipRect(destRect);
		canvas.translate(destRect.left, destRect.top);
		canvas.scale(destWidth / (float)srcWidth, destHeight / (float)srcHeight);

		for (PixelateLayer layer : layers) {
			// Without a shapeSize, the shape spans exactly one cell; a larger size overlaps
			// neighbours and a smaller one leaves gaps.
			final float dotSize = (float)(layer.shapeSize == null ? layer.cellSize : layer.shapeSize);

			// With the +1 and the inclusive loops the grid overshoots both edges: width 100 and
			// cell 30 give dotsCountX 4, so five centres at -15, 15, 45, 75 and 105.
			final int dotsCountX = (int)(srcWidth / layer.cellSize + 1.0f);
			final int dotsCountY = (int)(srcHeight / layer.cellSize + 1.0f);

			final float radius = dotSize / 2f;
			final float sqrt = dotSize / SQRT_2;
			final float halfSqrt = sqrt / 2f;

			for (int dotY = 0; dotY <= dotsCountY; ++dotY) {
				final float fy = layer.offsetY + layer.cellSize * (dotY - 0.5f);
				final float acvm = Math.max(Math.min(fy, srcHeight - 1), 0);
				int picY = srcOffsetY + (int) acvm;

				for (int dotX = 0; dotX <= dotsCountX; ++dotX) {
					final float fx = layer.offsetX + layer.cellSize * (dotX - 0.5f);
					// The sample point is clamped into the source, so the centres -15 and 105
					// above read columns 0 and 99, shifted by the source rect's left edge.
					final float acv = Math.max(Math.min(fx, srcWidth - 1), 0);
					int picX = srcOffsetX + (int) acv;
					int color = sampleColor(src, picX, picY, layer);
					paint.setColor(color);

					switch (layer.shape) {
						case Circle:
							canvas.drawCircle(fx, fy, radius, paint);
							break;
						case Square:
							canvas.drawRect(fx - radius, fy - radius, fx + radius, fy + radius, paint);
							break;
						case Diamond:
							// Save and restore undo the per-dot translate and rotate so the next
							// dot is placed on the scaled canvas again.
							canvas.save();
							canvas.translate(fx, fy);
							canvas.rotate(45f);
							canvas.drawRect(-halfSqrt, -halfSqrt, halfSqrt, halfSqrt, paint);
							canvas.restore();
							break;
					}
				}
			}
		}
		canvas.restore();
	}
}
