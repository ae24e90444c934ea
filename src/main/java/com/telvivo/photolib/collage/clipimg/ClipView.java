/*
 * Draws a semi-transparent dark overlay with a transparent hole and a white outline around it. The
 * hole is either a circle centred in the view, sized through setmHorizontalPadding, or a
 * horizontally centred rectangle, sized through setClipBounds. getClipRect reports that rectangle
 * with the same arithmetic onDraw uses.
 */
package com.telvivo.photolib.collage.clipimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ClipView extends View {

	private Paint maskPaint = new Paint(); // 画笔
	private Paint borderPaint = new Paint(); // 画笔
	private float horizontalPadding;
	private int radius;
	private ClipType clipType = ClipType.CIRCLE;
	private Xfermode xfermode;
	private int borderWidth;
	private int rectWidth;
	private int offsetX = 0;
	private int offsetY = 0;
	private int clipRight = 200;
	private int clipBottom = 400;

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		maskPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		// borderWidth is still 0 here, and a 0 stroke width draws Android's one-pixel hairline
		// until setClipBorderWidth changes it.
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setAntiAlias(true);
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	public void setClipBounds(int width, int height){
		this.clipRight = this.offsetX + width;
		this.clipBottom = this.offsetY + height;
	}

	public Rect getClipRect(){
		Rect rect = new Rect();
		float left = offsetX;
		float top = offsetY;
		float right = clipRight;
		float bottom= clipBottom;
		float w = right- left;

		// With offsetX at 0, right equals w, so the rect is centred horizontally but top stays at
		// offsetY. For example, view width 1080 and a 600 by 400 clip give left 240, right 840,
		// top 0 and bottom 400.
		rect.left = (int)((getWidth() - w)/2);
		rect.top = (int)top;
		rect.right = (int)((getWidth() - w)/2 + right);
		rect.bottom = (int)bottom;
		return rect ;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG );  // 离屏绘制, 关键
		canvas.drawColor(Color.parseColor("#a8000000"));
		// DST_OUT erases the overlay where the shape is drawn; inside the separate layer, it
		// clears only the overlay and not what lies beneath the view.
		maskPaint.setXfermode(xfermode);
		if (clipType == ClipType.CIRCLE) {
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, maskPaint);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, borderPaint);
		} else if (clipType == ClipType.RECTANGLE) {
			float left = offsetX;
			float top = offsetY;
			float right = clipRight;
			float bottom= clipBottom;
			float w = right- left;

			canvas.drawRect((getWidth() - w)/2,top,right+(getWidth() - w)/2,bottom,maskPaint);
			canvas.drawRect((getWidth() - w)/2,top,right+(getWidth() - w)/2,bottom,borderPaint);
		}
		canvas.restore();
	}

	public void setClipBorderWidth(int width) {
		borderWidth = width;
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setClipType(ClipType type) {
		// Does not invalidate, so a new type shows on the next redraw.
		clipType = type;
	}

	public void setmHorizontalPadding(float mHorizontalPadding) {
		this.horizontalPadding = mHorizontalPadding;
		// The cast applies to the difference before the integer division: screen width 1080 and
		// padding 40.5 give 999, then a radius of 499.
		radius = (int) (getScreenWidth(getContext()) - 2 * mHorizontalPadding) / 2;
		rectWidth=radius/2;

	}

	public enum ClipType {
		CIRCLE, RECTANGLE
	}
}
