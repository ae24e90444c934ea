/*
 * Draws a bitmap icon as a 30 dp square centred on a given point, scaled about that point, and
 * reports whether the first pointer of a touch lands near the square drawn last. setBitmapResource
 * supplies the bitmap that draw paints. hitTest reads the bounds that draw stores, so it only
 * matches the icon after a draw.
 */
package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import app.picker.util.DisplayUtils;

public class PieceActionIcon {

	private Bitmap bitmap;

	private Rect bounds;

	private Context context;

	public PieceActionIcon(Context context) {
		this.context = context;
		bounds = new Rect();
	}

	/**
	 * Draw that icon
	 * 
	 * @param canvas
	 * @param startX
	 * @param startY
	 * @param scale
	 */
	public void draw(Canvas canvas, float startX, float startY, float scale) {
		// Each side lies 15 dp from the centre; at 3 px per dp the square spans 45 px each way.
		// The scale goes to the canvas, not to bounds, so bounds keeps the unscaled square.
		bounds.left = (int) (startX - DisplayUtils.dpToPx(context, 30) / 2f);
		bounds.right = (int) (startX + DisplayUtils.dpToPx(context, 30) / 2f);
		bounds.top = (int) (startY - DisplayUtils.dpToPx(context, 30) / 2f);
		bounds.bottom = (int) (startY + DisplayUtils.dpToPx(context, 30) / 2f);

		canvas.save();
		canvas.scale(scale, scale, startX, startY);
		canvas.drawBitmap(bitmap, null, bounds, null);
		canvas.restore();
	}

	/**
	 * Must within the range of the bounds of the icon
	 * 
	 * @param event
	 * @return
	 */
	public boolean hitTest(MotionEvent event) {
		int left = bounds.left;
		int right = bounds.right;
		int top = bounds.top;
		int bottom = bounds.bottom;
		boolean flag = false;
		// A touch counts up to 30 px outside each edge. Before the first draw, bounds is all zero,
		// so the hit area is a 60 px square around the origin.
		if (event.getX(0) >= left - 30 && event.getX(0) <= right + 30
				&& event.getY(0) >= top - 30 && event.getY(0) <= bottom + 30) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Set the icon's bitmap
	 * 
	 * @param resourceId
	 */
	public void setBitmapResource(int resourceId) {
		bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
	}

}
