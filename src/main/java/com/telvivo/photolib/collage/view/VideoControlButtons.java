/*
 * Draws a white, 3-pixel stroked outline of a quadrilateral from eight corner coordinates. Callers
 * set the corner array and then switch drawing on or off with setDraw, which invalidates;
 * setCornerPoints alone does not redraw. onDraw reads cornerPoints, so the points must be set
 * before drawing is enabled.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telvivo.photolib.puzzle.PieceActionIcon;

@Deprecated
public class VideoControlButtons extends View {
	private Paint paint;
	/**
	 * Four x,y pairs for corners 0 to 3 in order around the shape, kept by reference.
	 */
	private float[] cornerPoints;
	private boolean drawEnabled;

	public VideoControlButtons(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While disabled, nothing is drawn, not even the base view.
		if (!drawEnabled) {
			return;
		}
		super.onDraw(canvas);
		// The edges 0–1, 3–2, 0–3 and 1–2 close the four corners in order.
		canvas.drawLine(cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3], paint);
		canvas.drawLine(cornerPoints[6], cornerPoints[7], cornerPoints[4], cornerPoints[5], paint);
		canvas.drawLine(cornerPoints[0], cornerPoints[1], cornerPoints[6], cornerPoints[7], paint);
		canvas.drawLine(cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5], paint);
	}

	public void setCornerPoints(float[] points) {
		this.cornerPoints = points;
	}

	public void setDraw(boolean drawEnabled) {
		this.drawEnabled = drawEnabled;
		invalidate();
	}

	public VideoControlButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public VideoControlButtons(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public void setZoomIcon(PieceActionIcon center) {
		
	}

	public void setRotateIcon(PieceActionIcon center) {
		
	}

	public void setWhiteIcon(PieceActionIcon center) {
		
	}
}
