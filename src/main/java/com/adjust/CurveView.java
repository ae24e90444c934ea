package com.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Edits one tone curve per channel (RGB, red, green and blue) inside a square box. In every point
 * list, index 0 repeats the first real point. Drawing, hit-testing and segment building all start
 * at index 1, so index 0 only serves as an end value of the spline system.
 */
public class CurveView extends View {

	private Path mPath;
	private Paint curvePaint, gridPaint, pointPaint;
	private int curveColor;
	private final float circleInnerRadius = 15;
	private final float circleOuterRadius = 20;

	/**
	 * These arrays are sized count-2 by buildMatrix and buildSystem and are rebuilt only by
	 * updateCurve(true). Keep them in step with activePoints.size().
	 */
	float[][] matrix;
	private SplineMath.ControlPoint systemPoints[];
	float[] rhs, solution;
	SplineMath.ControlPoint[] tangents;

	private RectF rect;
	private float size;
	private boolean isDraggingX = false;
	private boolean isDraggingY = false;
	private boolean isDragging = false;
	private ArrayList<SplineMath.HandlePair> activeHandles;
	private ArrayList<SplineMath.ControlPoint> activePoints;
	private SplineMath.ControlPoint sel_point;
	private ArrayList<SplineMath.ControlPoint> rgbPoints;
	private ArrayList<SplineMath.ControlPoint> redPoints;
	private ArrayList<SplineMath.ControlPoint> greenPoints;
	private ArrayList<SplineMath.ControlPoint> bluePoints;

	public CurveFilter curveFilter;
	private GPUImageView gpuImageView;

	private RectF rectF_b;
	private RectF rectF_r;
	private Bitmap bitmap_b;
	private Bitmap bitmap_r;
	private Paint bitmapPaint;

	public CurveView(Context context) {
		super(context);
		initPaints();
	}

	public CurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * The first point is added twice to match the index-0 copy. No handles are added here.
	 */
	private void addCurvePoints(List<SplineMath.ControlPoint> points, SplineMath.ControlPoint leftEnd, SplineMath.ControlPoint middle, SplineMath.ControlPoint rightEnd) {
		points.add(leftEnd);
		points.add(leftEnd);
		points.add(middle);
		points.add(rightEnd);
	}

	/**
	 * Adds a point to the active curve.
	 *
	 * @param position An int containing the index where the point is to be inserted.
	 * @param point    A ControlPoint defining the coordinates of the point to be inserted.
	 */
	private void insertPoint(int position, SplineMath.ControlPoint point) {
		// Both handles start as copies of the point, and updateCurve(true) then places them.
		// activePoints and activeHandles must stay index-aligned.
		activePoints.add(position, point);
		activeHandles.add(position, new SplineMath.HandlePair(new SplineMath.ControlPoint(point), new SplineMath.ControlPoint(point)));
		updateCurve(true);
	}

	/**
	 * Adds a point to the active curve, appending it to the end.
	 *
	 * @param point A ControlPoint defining the coordinates of the point to be inserted.
	 */
	private void appendPoint(SplineMath.ControlPoint point) {
		activePoints.add(point);
		activeHandles.add(new SplineMath.HandlePair(new SplineMath.ControlPoint(point), new SplineMath.ControlPoint(point)));
		updateCurve(true);
	}

	/**
	 * Checks and clamps the user's desired X position for the selected point.
	 *
	 * @param desiredX A float containing the desired X position of the point.
	 * @param points   An ArrayList containing the coordinates of all points of the curve.
	 * @return A float containing the offset that will actually be applied to the point, taking into account the positioning of the rest of the points.
	 */
	private float clampX(float desiredX, ArrayList<SplineMath.ControlPoint> points) {
		try {
			float offset = desiredX - sel_point.x;
			// Index 1 is the first real point, so its left bound is the box edge, not index 0.
			if (selectedIndex == 1) {
				// First point -> make sure it stays between the left boundary and the next (second) point by at least 7.5.
				offset = clampDelta(offset, points.get(selectedIndex).x, rect.left, points.get(selectedIndex + 1).x - 7.5f);
			} else if (selectedIndex == points.size() - 1) {
				// Last point -> make sure it stays between the previous point and the right boundary by at least 7.5.
				offset = clampDelta(offset, points.get(selectedIndex).x, points.get(selectedIndex - 1).x + 7.5f, rect.right);
			} else {
				// Middle point -> make sure it stays between the previous and next points by at least 7.5.
				offset = clampDelta(offset, points.get(selectedIndex).x, points.get(selectedIndex - 1).x + 7.5f, points.get(selectedIndex + 1).x - 7.5f);
			}
			return offset;
		} catch (Exception e) {
			// If a neighbour lookup throws, the raw offset is returned without clamping.
			return desiredX - sel_point.x;
		}
	}

	/**
	 * Checks and clamps the user's desired Y position for the selected point.
	 */
	private float clampY(float desiredY) {
		// y is bounded only by the box edges; unlike x, it has no ordering against neighbours.
		return clampDelta(desiredY - sel_point.y, sel_point.y, rect.top, rect.bottom);
	}

	/**
	 * Makes sure that the offset specified for a point is within the specified boundaries.
	 *
	 * @param offset      A float representing the desired point offset before boundary checking.
	 * @param current     A float representing the point's current position.
	 * @param leftBorder  A float representing the left/top boundary of the offset clamping interval.
	 * @param rightBorder A float representing the right/bottom boundary of the offset clamping interval.
	 * @return A float containing the offset to be applied to the point. This offset will take the point into the desired position excepting in the case when this position is outside the boundaries. If this is the case, then the returned offset will never take it out of range.
	 */
	private float clampDelta(float offset, float current, float leftBorder, float rightBorder) {
		// A point already past a border gets 0 for any move that would still end past it.
		// Otherwise it stops exactly on the border: current 100, left 90 and offset -20 give -10.
		if ((current + offset) < leftBorder) {
			// The desired absolute position will bring the point out of the low end of the interval.
			if (current > leftBorder)
				offset = leftBorder - current;
			else
				offset = 0;
		} else if ((current + offset) > rightBorder) {
			// The desired absolute position will bring the point out of the high end of the interval.
			if (current < rightBorder)
				offset = rightBorder - current;
			else
				offset = 0;
		}
		return offset;
	}

	/**
	 * Builds the tridiagonal matrix of the linear system solved for the curve's tangent points.
	 */
	private void buildMatrix(int count) {
		int i;
		// Rows follow the 1-4-1 pattern; for example, count 5 gives [[4,1,0],[1,4,1],[0,1,4]].
		// Only the count shapes it, never the point positions.
		matrix = new float[count - 2][count - 2];
		for (i = 0; i < count - 2; i++) {
			for (int j = 0; j < count - 2; j++) {
				if (i == j) matrix[i][j] = 4;
				else if ((j == i - 1) || (j == i + 1)) matrix[i][j] = 1;
			}
		}
	}

	/**
	 * Generates the right-hand side points of the linear system.
	 * This system will be given as a parameter to the solving methods in the update method of the curve.
	 */
	private void buildSystem(int count) {
		systemPoints = new SplineMath.ControlPoint[count - 2];
		rhs = new float[count - 2];
		solution = new float[count - 2];

		// Row k stands for activePoints[k+1]. The first and last rows also carry their outer
		// neighbours (index 0 and count-1), which updateCurve pins straight into the tangent ends.
		systemPoints[0] = new SplineMath.ControlPoint(activePoints.get(1));
		systemPoints[0].setTension(6);
		systemPoints[0].setNeighbor(activePoints.get(0));

		for (int i = 1; i < count - 3; i++) {
			systemPoints[i] = new SplineMath.ControlPoint(activePoints.get(i + 1));
			systemPoints[i].setTension(6);
		}

		systemPoints[count - 3] = new SplineMath.ControlPoint(activePoints.get(count - 2));
		systemPoints[count - 3].setTension(6);
		systemPoints[count - 3].setNeighbor(activePoints.get(count - 1));
	}

	/**
	 * @param count An int containing the size of the tangents array. The tangents array will afterwards be used to draw the curves.
	 *              NOTE that the new control points will have zeroes (0.0) for their x and y values.
	 */
	private void allocateTangents(int count) {
		tangents = new SplineMath.ControlPoint[count];
		for (int i = 0; i < count; i++)
			tangents[i] = new SplineMath.ControlPoint();
	}

	/**
	 * Removes a point from the curve at the given index.
	 */
	private void removePoint(int index) {
		// Callers must rebuild the system with updateCurve(true), since the count has changed.
		activePoints.remove(index);
		// Remove Handles corresponding to the discarded point.
		activeHandles.remove(index);
	}

	/**
	 * Draws the inner grid lines taking into consideration the predetermined size of the box.
	 */
	private void drawGrid(Canvas g) {
		// Quarter lines; for example, size 400 puts them 100, 200 and 300 px from the top and left
		// edges.
		float segment = size / 4.0f;

		g.drawLine(rect.left, rect.top + segment, rect.right, rect.top + segment, gridPaint);
		g.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(), gridPaint);
		g.drawLine(rect.left, rect.top + 3 * segment, rect.right, rect.top + 3 * segment, gridPaint);

		g.drawLine(rect.left + segment, rect.top, rect.left + segment, rect.bottom, gridPaint);
		g.drawLine(rect.centerX(), rect.top, rect.centerX(), rect.bottom, gridPaint);
		g.drawLine(rect.left + 3 * segment, rect.top, rect.left + 3 * segment, rect.bottom, gridPaint);
	}

	private void drawPoints(Canvas canvas, List<SplineMath.ControlPoint> points, Paint drawPaint) {
		for (int i = 1; i < points.size(); i++) {
			drawPaint.setColor(curveColor);
			canvas.drawCircle(points.get(i).x, points.get(i).y, circleOuterRadius, drawPaint);
			drawPaint.setColor(Color.BLACK);
			canvas.drawCircle(points.get(i).x, points.get(i).y, circleInnerRadius, drawPaint);

			if (i == selectedIndex) {
				drawPaint.setColor(curveColor);
				canvas.drawCircle(points.get(i).x, points.get(i).y, 10, drawPaint);
			}
		}
	}

	private void initPaints() {
		// Initialize the Paint objects used for the custom drawing.
		curvePaint = new Paint();
		curvePaint.setAntiAlias(true);
		curvePaint.setStyle(Paint.Style.STROKE);
		curvePaint.setStrokeWidth(5);
		curvePaint.setColor(Color.WHITE);

		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1);
		gridPaint.setColor(Color.WHITE);

		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setStrokeWidth(10);
		pointPaint.setColor(Color.BLACK);

		// Initialize the coordinate arrays for each individual curve, as well as for the channel under edit, that's the displayed channel.
		rgbPoints = new ArrayList<>();
		redPoints = new ArrayList<>();
		greenPoints = new ArrayList<>();
		bluePoints = new ArrayList<>();
		activePoints = new ArrayList<>();

		activeHandles = new ArrayList<>();
		mPath = new Path();
		rect = new RectF();

		bitmap_b = BitmapFactory.decodeResource(getResources(), R.drawable.curve_slider_horizontal);
		bitmap_r = BitmapFactory.decodeResource(getResources(), R.drawable.curve_slider_vertical);
		rectF_b = new RectF();
		rectF_r = new RectF();

		// Initialize the Paint objects required to draw the seek bars.
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setDither(true);
		bitmapPaint.setFilterBitmap(true);
	}

	/**
	 * Draws the active curve as a sequence of cubic Bezier segments.
	 *
	 * @param g       The canvas to draw on.
	 * @param color   The paint object containing the properties of the curve to be drawn.
	 * @param path    The path reused to build the curve.
	 * @param opoints The points whose count determines the number of segments.
	 */
	private void drawCurve(Canvas g, Paint color, Path path, List<SplineMath.ControlPoint> opoints) {
		int count = opoints.size();
		path.reset();
		float precision = 0.01f;

		// Auxiliary variables.
		float startX, startY, endX, endY, t, c1x, c1y, c2x, c2y;
		float change;

		SplineMath.ControlPoint startPoint;
		SplineMath.ControlPoint restPoint1;
		SplineMath.ControlPoint restPoint2;
		SplineMath.ControlPoint endPoint;

		// Segments start at 1 to skip the index-0 copy. Points and handles come from activePoints
		// and activeHandles; opoints only supplies the count.
		for (int currentSegment = 1; currentSegment < count - 1; currentSegment++) {
			startPoint = activePoints.get(currentSegment);
			restPoint1 = activeHandles.get(currentSegment).handles[0];
			restPoint2 = activeHandles.get(currentSegment + 1).handles[1];
			endPoint = activePoints.get(currentSegment + 1);

			startX = startPoint.x;
			startY = startPoint.y;
			c1x = restPoint1.x;
			c1y = restPoint1.y;
			c2x = restPoint2.x;
			c2y = restPoint2.y;
			endX = endPoint.x;
			endY = endPoint.y;

			path.moveTo(startX, startY);
			// Takes about 100 line samples per segment. t stops short of 1, so each segment ends
			// just before its end point, and the next moveTo resumes there exactly.
			for (t = 0; t < 1; t += precision) {
				change = 1 - t;
				// Q = (1-t)^3 * startPointX + 3 * (1-t)^2 * t * handle1X + 3 * (1-t) * t^2 * handle2X + t^3 * endPointX.
				path.lineTo(
						change * change * change * startX + 3 * change * change * t * c1x + 3 * change * t * t * c2x + t * t * t * endX,
						change * change * change * startY + 3 * change * change * t * c1y + 3 * change * t * t * c2y + t * t * t * endY
				);
			}
		}
		g.drawPath(path, color);
	}

	/**
	 * Updates the current curve based on the new position of one of the control points / handles of the curve.
	 *
	 * @param init True if the initialization has been requested.
	 */
	private void updateCurve(boolean init) {
		int count = activePoints.size();

		// Needs at least the index-0 copy plus two real points, so that the system has at least
		// one row.
		if (activePoints.size() < 3) return;
		boolean areClampsRequired = false;

		// Any change in point count needs init, because matrix, systemPoints, rhs, solution and
		// tangents are all sized from count. Without it, updateSystemAt and the loops below would
		// index past them.
		if (init) {
			areClampsRequired = true;
			buildMatrix(count);
			buildSystem(count);
			allocateTangents(count);
		} else if (selectedIndex >= 0) {
			areClampsRequired = true;
			// Only the moved point's row of the right-hand side changes. The matrix depends only
			// on the count, so it is kept, and the full system is solved again below.
			updateSystemAt(selectedIndex);
		}

		if (areClampsRequired) {
			// The ends of the tangent array are pinned to the first and last entries; only the
			// interior ones are solved.
			tangents[0].x = activePoints.get(0).x;
			tangents[0].y = activePoints.get(0).y;
			tangents[count - 1].x = activePoints.get(count - 1).x;
			tangents[count - 1].y = activePoints.get(count - 1).y;

			// x and y are solved as two separate systems with the same matrix. rhs and solution
			// are shared between them, so solution is zeroed before each solve.
			for (int i = 0; i < count - 2; i++) {
				rhs[i] = systemPoints[i].x;
				solution[i] = 0;
			}
			SplineMath.solve(matrix, solution, rhs);
			for (int i = 0; i < count - 2; i++) {
				tangents[i + 1].x = solution[i];
			}

			for (int i = 0; i < count - 2; i++) {
				rhs[i] = systemPoints[i].y;
				solution[i] = 0;
			}
			SplineMath.solve(matrix, solution, rhs);
			for (int i = 0; i < count - 2; i++) {
				tangents[i + 1].y = solution[i];
			}
			for (int i = 1; i < count; i++) {
				// Set the correct positions for the handles.
				SplineMath.ControlPoint left = tangents[i - 1];
				SplineMath.ControlPoint sel = tangents[i];
				SplineMath.ControlPoint pLeft = activeHandles.get(i - 1).handles[0];
				// Turns the solved spline points into Bezier handles at thirds. The handle leaving
				// point i-1 sits one third of the way from tangents[i-1] to tangents[i], and the
				// handle entering point i sits two thirds of the way. For x values 30 and 60 this
				// gives 40 and 50.
				pLeft.x = 2 * left.x / 3 + sel.x / 3;
				pLeft.y = 2 * left.y / 3 + sel.y / 3;
				SplineMath.ControlPoint pRight = activeHandles.get(i).handles[1];
				pRight.x = left.x / 3 + 2 * sel.x / 3;
				pRight.y = left.y / 3 + 2 * sel.y / 3;
			}
		}
	}

	/**
	 * Avoids the recalculation of the whole system when the position of only one point has been changed.
	 *
	 * @param index An int containing the index of the point that has just been updated, so the system has to be updated as well.
	 */
	private void updateSystemAt(int index) {
		int count = activePoints.size();

		// Mirrors buildSystem's indexing: moving point i rewrites row i-1. A move at either end,
		// or next to it, rewrites that end row so its neighbour is refreshed too.
		if ((index == 0) || (index == 1)) {
			systemPoints[0] = new SplineMath.ControlPoint(activePoints.get(1));
			systemPoints[0].setTension(6);
			systemPoints[0].setNeighbor(activePoints.get(0));
		} else if ((index == count - 1) || (index == count - 2)) {
			systemPoints[count - 3] = new SplineMath.ControlPoint(activePoints.get(count - 2));
			systemPoints[count - 3].setTension(6);
			systemPoints[count - 3].setNeighbor(activePoints.get(count - 1));
		} else {
			systemPoints[index - 1] = new SplineMath.ControlPoint(activePoints.get(index));
			systemPoints[index - 1].setTension(6);
		}
	}

	/**
	 * Removes all points of every channel and clears the selection.
	 */
	public void clearCurves() {
		rgbPoints.clear();
		redPoints.clear();
		greenPoints.clear();
		bluePoints.clear();

		activePoints.clear();
		activeHandles.clear();

		// Clearing the selection also hides the sliders in onDraw.
		selectedIndex = -1;
	}

	/**
	 * @return An ArrayList containing the control points of the blue curve.
	 */
	public ArrayList<SplineMath.ControlPoint> getBlueListPoints() {
		return bluePoints;
	}

	public RectF getCurveRect() {
		return rect;
	}

	/**
	 * @return An ArrayList containing the control points of the green curve.
	 */
	public ArrayList<SplineMath.ControlPoint> getGreenListPoints() {
		return greenPoints;
	}

	/**
	 * @return An ArrayList containing the control points of the red curve.
	 */
	public ArrayList<SplineMath.ControlPoint> getRedListPoints() {
		return redPoints;
	}

	/**
	 * @return An ArrayList containing the control points of the RGB curve.
	 */
	public ArrayList<SplineMath.ControlPoint> getRgbListPoints() {
		return rgbPoints;
	}

	public double distance(float myX, float myY, float pointX, float pointY) {
		double result = Math.sqrt(
				Math.pow((myX - pointX), 2) + Math.pow((myY - pointY), 2)
		);
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int l = activePoints.size() - 1;

		drawGrid(canvas);

		curvePaint.setColor(Color.WHITE);
		canvas.drawRect(rect, curvePaint);

		// Clipping keeps the curve and the extension lines inside the box. Points are drawn after
		// restore so their circles are not cut at the edges.
		canvas.save();
		canvas.clipRect(rect); //cliping
		curvePaint.setColor(curveColor);
		drawCurve(canvas, curvePaint, mPath, activePoints);

		// Extends the displayed curve flat from the left edge to its first real point, and from its last
		// point to the right edge.
		if (l > 0) {
			canvas.drawLine(rect.left, activePoints.get(1).y, activePoints.get(1).x, activePoints.get(1).y, curvePaint);
			canvas.drawLine(activePoints.get(l).x, activePoints.get(l).y, rect.right, activePoints.get(l).y, curvePaint);
		}
		canvas.restore();
		drawPoints(canvas, activePoints, pointPaint);

		if (selectedIndex >= 0) {
			// lado direito
			canvas.drawBitmap(bitmap_r, null, rectF_r, bitmapPaint);
			// inferior
			canvas.drawBitmap(bitmap_b, null, rectF_b, bitmapPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		float tamanhoWidht = 120; // left/right

		float left = l + tamanhoWidht;
		float right = r - tamanhoWidht;

		// 120 px margins on each side; the box is square and vertically centred. For example, l=0,
		// r=1080, t=0 and b=1000 give left 120, right 960, size 840 and top 80.
		size = right - left;
		// Square box, centered vertically.
		float top = t + (b - t - size) / 2;

		rect.set(left, top, right, top + size);
	}

	/**
	 * -1 means no selection; a touch never selects 0.
	 */
	private int selectedIndex = -1;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any exception returns false. On ACTION_DOWN, Android then sends no further events of
		// that gesture to this view.
		try {
			float nextX = event.getX();
			float nextY = event.getY();
			int count = activePoints.size();

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (rect.contains(nextX, nextY)) {

						for (int i = 1; i < count; i++) {
							// A touch within twice the outer radius (40 px) of a real point
							// selects it. sel_point starts as a copy of the point at its own
							// position.
							if (circleOuterRadius * 2 >= (float) distance(nextX, nextY, activePoints.get(i).x, activePoints.get(i).y)) {
								isDragging = true;
								selectedIndex = i;
								sel_point = new SplineMath.ControlPoint(activePoints.get(i));
								break;
							}
						}


						// With no hit, a point is inserted only between two real points whose x
						// range holds the touch; touches left of the first or right of the last
						// add nothing. Insertion happens only up to 12 entries, so a list holds at
						// most 13.
						if (count <= 12) {
							if (!isDragging) {
								sel_point = new SplineMath.ControlPoint(nextX, nextY);
								float currentPX, nextPX;
								for (int i = 2; i < count; i++) {
									currentPX = activePoints.get(i - 1).x;
									nextPX = activePoints.get(i).x;
									if ((currentPX <= nextX) && (nextX <= nextPX)) {
										insertPoint(i, sel_point);
										updateCurve(true);
										isDragging = true;
										selectedIndex = i;
										break;
									}
								}
							}
						}

						if (isDragging) {
							// The horizontal slider is 40 px wide, centred on the touch x, and
							// spans 40 to 100 px below the box. The vertical slider is placed the
							// same way to the right of the box, centred on the touch y.
							rectF_b.set(nextX + -circleOuterRadius, rect.bottom + circleOuterRadius * 2, nextX + circleOuterRadius, rect.bottom + circleOuterRadius * 5);
							rectF_r.set(rect.right + circleOuterRadius * 2, nextY + -circleOuterRadius, rect.right + circleOuterRadius * 5, nextY + circleOuterRadius);
						}

					} else {
						// Outside the box, each slider is hit with an extra margin of the outer
						// radius (30 px above and below for the vertical one). Here sel_point is
						// a copy of the stored point, which replaces it on each move.
						if (nextX >= (rectF_b.left - circleOuterRadius) && nextX <= (rectF_b.right + circleOuterRadius) && nextY >= rectF_b.top && nextY <= (rectF_b.bottom + circleOuterRadius)) {
							sel_point = new SplineMath.ControlPoint(activePoints.get(selectedIndex));
							isDraggingX = true;
						} else if (nextX >= rectF_r.left && nextX < (rectF_r.right + circleOuterRadius) && nextY >= (rectF_r.top - circleOuterRadius * 1.5f) && nextY < (rectF_r.bottom + circleOuterRadius * 1.5f)) {
							sel_point = new SplineMath.ControlPoint(activePoints.get(selectedIndex));
							isDraggingY = true;
						} else {
							// Any other touch outside the box hides the view until ACTION_UP or
							// ACTION_CANCEL makes it visible again.
							this.setVisibility(INVISIBLE);
						}
					}
					curveFilter.applyCurves(rgbPoints, redPoints, greenPoints, bluePoints, rect);
					gpuImageView.requestRender();
					this.invalidate();
				}
				break;

				case MotionEvent.ACTION_MOVE: {
					// Apply user's transformation to the selected curve.
					float clampedDelta;
					if (isDragging) {
						boolean removePoint = false;

						clampedDelta = clampX(nextX, activePoints);
						float clampedDeltay = clampY(nextY);

						// The sliders move by the same clamped deltas so they stay aligned with
						// the point.
						sel_point.setPosition(clampedDelta, clampedDeltay);
						rectF_b.offset(clampedDelta, 0);
						rectF_r.offset(0, clampedDeltay);

						activePoints.set(selectedIndex, sel_point);

						// Update the curve.
						updateCurve(false);

						// Check for neighboring points that have crossed paths during the move, if we have enough points left.
						if (activePoints.size() > 4) {
							// First check the first and last points since they are special cases.
							if (selectedIndex == 1) {
								// Decide if we need to eliminate the second point or not.
								if (activePoints.get(selectedIndex).x > (activePoints.get(selectedIndex + 1).x - circleOuterRadius)) {
									// Points closer than circleOuterRadius (20) merge, and the
									// neighbour is dropped. clampX allows gaps down to 7.5, so
									// this check, not the clamp, sets the real minimum spacing. It
									// runs only with five or more entries, so at least three real
									// points remain after a removal.
									removePoint = true;
									removePoint(selectedIndex + 1);
								}
							} else if (selectedIndex == activePoints.size() - 1) { // Last point.
								// Decide if we need to eliminate the next to last point or not.
								if (activePoints.get(selectedIndex).x < (activePoints.get(selectedIndex - 1).x + circleOuterRadius)) {
									removePoint = true;
									removePoint(selectedIndex - 1);
								}
							} else if (activePoints.get(selectedIndex).x < (activePoints.get(selectedIndex - 1).x + circleOuterRadius) || (activePoints.get(selectedIndex).x > (activePoints.get(selectedIndex + 1).x - circleOuterRadius))) {
								// Just a middle point.
								// Decide if we need to eliminate it or not.
								removePoint = true;
								removePoint(selectedIndex);
							}
						}

						// A removal shifts indices and changes the count, so the selection is
						// dropped and the system is rebuilt at the new size.
						if (removePoint) {
							selectedIndex = -1;
							isDragging = false;
							updateCurve(true);
						}
					} else if (isDraggingX) {
						clampedDelta = clampX(nextX, activePoints);
						sel_point.setPosition(clampedDelta, 0);
						rectF_b.offset(clampedDelta, 0);

						// Update the current point.
						activePoints.set(selectedIndex, sel_point);

						// Recalculate and draw the curve.
						updateCurve(false);

					} else if (isDraggingY) {
						float clampedDeltay = clampY(nextY);

						sel_point.setPosition(0, clampedDeltay);
						rectF_r.offset(0, clampedDeltay);

						// Update the current point.
						activePoints.set(selectedIndex, sel_point);

						// Recalculate and draw the curve.
						updateCurve(false);
					}

					curveFilter.applyCurves(rgbPoints, redPoints, greenPoints, bluePoints, rect);
					gpuImageView.requestRender();
					this.invalidate();
				}
				break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// selectedIndex is kept, so the sliders stay drawn and can be grabbed on the
					// next touch.
					this.setVisibility(VISIBLE);
					isDragging = false;
					isDraggingX = false;
					isDraggingY = false;

			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads rect, so call it after onLayout has sized the box. The default is the diagonal from
	 * bottom-left through the centre to top-right. leftEnd is appended twice to form the index-0
	 * copy, and the first two appends return early in updateCurve.
	 */
	public void initDefaultCurve() {
		// Define the coordinates of the reference points of the curve.
		SplineMath.ControlPoint leftEnd = new SplineMath.ControlPoint(rect.left, rect.bottom);
		SplineMath.ControlPoint med = new SplineMath.ControlPoint(rect.centerX(), rect.centerY());
		SplineMath.ControlPoint rightEnd = new SplineMath.ControlPoint(rect.right, rect.top);

		activePoints = rgbPoints;
		appendPoint(leftEnd);
		appendPoint(leftEnd);
		appendPoint(med);
		appendPoint(rightEnd);

		// The red, green and blue lists hold the same ControlPoint objects as rgbPoints, index 0
		// included. A point changed in place shows up in every list that holds it. Only rgbPoints
		// get handles here.
		addCurvePoints(redPoints, leftEnd, med, rightEnd);
		addCurvePoints(greenPoints, leftEnd, med, rightEnd);
		addCurvePoints(bluePoints, leftEnd, med, rightEnd);

		curveColor = Color.WHITE;
		invalidate();
	}

	public void resetCurve() {
		clearCurves();
		initDefaultCurve();
		curveFilter.applyCurves(rgbPoints, redPoints, greenPoints, bluePoints, rect);
		gpuImageView.requestRender();
		this.invalidate();
	}

	/**
	 * Sets the current tone curve mode.
	 *
	 * @param mode Requested mode can be RGB (0), Red (1), Green (2) or Blue (3)
	 */
	public void setCurrentMode(int mode) {
		switch (mode) {
			case 0: // RGB mode
				curveColor = Color.WHITE;
				activePoints = rgbPoints;

				break;

			case 1: // Red mode
				curveColor = Color.RED;
				activePoints = redPoints;
				break;

			case 2: // Green mode
				curveColor = Color.GREEN;
				activePoints = greenPoints;
				break;

			case 3: // Blue mode
				curveColor = Color.BLUE;
				activePoints = bluePoints;
				break;

			default:
				break;
		}
		// An unknown mode keeps the current list but still rebuilds it.
		updateCurve(true);
		invalidate();
	}

	public void setCurveFilter(CurveFilter curveFilter) {
		this.curveFilter = curveFilter;
	}

	public void setGpuImageView(GPUImageView gpuImageView) {
		this.gpuImageView = gpuImageView;
	}
}
