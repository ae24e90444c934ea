/*
 * Draws an interactive crop frame over an image area in an Android view, with a dark mask outside
 * the frame, a white border, four corner handle bitmaps, a center icon and a grid of 5 by 5 cells.
 * Callers first give the image area through setCropRect for a free crop or resetCropRect for a
 * fixed width-to-height ratio; both store imageBounds and place an initial cropRect. onTouchEvent
 * then tests a press against the corner boxes placed by the last draw pass. A corner press goes to
 * resizeCorner and a press inside the frame goes to moveCropRect. Each keeps cropRect inside
 * imageBounds and calls invalidate, and getCropRect hands out a copy.
 */
package com.bramerel.clipboard;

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
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.DrawableIds;

public class ClipboardScaleImageView extends View {
	/**
	 * Touch states are plain ints: 1 idle, 2 moving the whole frame, 3 dragging a corner.
	 */
	private static int stateResize = 3;
	private static int stateMove = 2;
	private static int stateIdle = 1;
	private int touchState = stateIdle;
	/**
	 * Corner code from hitCorner (1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right). It is
	 * read by resizeCorner's switches.
	 */
	private int activeCorner;
	/**
	 * Position from the previous touch event, updated at the end of every event, so a move step is
	 * the difference between two events.
	 */
	private float lastTouchY;
	private float lastTouchX;
	/**
	 * Distance in px within which a dragged edge jumps to the image edge in free mode (6 dip).
	 */
	private int snapDistance;
	private Context context;
	private Paint maskPaint;
	private Paint borderPaint;
	private Paint gridPaint;
	private RectF topMaskRect = new RectF(), leftMaskRect = new RectF(), rightMaskRect = new RectF(),
			bottomMaskRect = new RectF();
	private RectF cropRect = new RectF();
	private RectF cornerTopLeft;
	private RectF cornerTopRight;
	private RectF cornerBottomLeft;
	private RectF cornerBottomRight;
	private Rect iconBounds = new Rect();
	/**
	 * Static, so every instance shares the last value set by initView. It sets the handle bitmap
	 * size, the minimum frame side in clampCropRect and the ratio-mode limits.
	 */
	private static int handleSize; // px
	private int minCropSize;
	private Bitmap iconBitmap;
	private Bitmap centerIconBitmap;
	private RectF centerIconRect = new RectF();
	private Bitmap topLeftIcon;
	private Bitmap topRightIcon;
	private Bitmap bottomLeftIcon;
	private Bitmap bottomRightIcon;
	private RectF imageBounds = new RectF();
	private RectF previousCropRect = new RectF();
	/**
	 * A negative value (the default -1) means free crop; a positive value is width divided by
	 * height for the fixed-ratio path.
	 */
	private float ratio = -1;
	private Matrix rotateMatrix = new Matrix();
	private int cornerInset = DensityUtil.dpToPx(2);
	/**
	 * Created on the first fixed-ratio drag and reused afterwards, so that drag has no per-event
	 * allocation.
	 */
	private RectF resizeRect;
	/**
	 * Static like handleSize. setCropRect sets it to true and resetCropRect sets it to false, and
	 * scaleRectXY picks its inset formula from it.
	 */
	private static boolean cropRectSet;

	public ClipboardScaleImageView(Context context) {
		super(context);
		initView(context);
	}

	public ClipboardScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ClipboardScaleImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Clips each edge to imageBounds separately. A rect fully outside can end up with left greater
	 * than right.
	 */
	private void clampToImage(RectF rectF) {
		rectF.left = Math.max(rectF.left, imageBounds.left);
		rectF.top = Math.max(rectF.top, imageBounds.top);
		rectF.right = Math.min(rectF.right, imageBounds.right);
		rectF.bottom = Math.min(rectF.bottom, imageBounds.bottom);
	}

	/**
	 * Boxes are tested in a fixed order, so when a small frame makes the boxes overlap, the
	 * earlier corner wins. Returns -1 for no hit, and onTouchEvent treats only values above 0 as a
	 * corner.
	 */
	private int hitCorner(float x, float y) {
		if (cornerTopLeft.contains(x, y) == true) {
			return 1;
		} else if (cornerTopRight.contains(x, y) == true) {
			return 2;
		} else if (cornerBottomLeft.contains(x, y) == true) {
			return 3;
		} else if (cornerBottomRight.contains(x, y) == true) {
			return 4;
		} else {
			return -1;
		}
	}

	/**
	 * Everything here runs inside one try block, so a failure part way through leaves the later
	 * fields unset.
	 */
	private void initView(Context mContext) {
		try {
			this.context = mContext;
			maskPaint = createMaskPaint(mContext);
			borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources()
							.getDisplayMetrics()));
			borderPaint.setColor(0xFFFFFFFF);
			gridPaint = new Paint();
			gridPaint.setAntiAlias(true);
			gridPaint.setStyle(Paint.Style.STROKE);
			gridPaint.setStrokeWidth((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources()
							.getDisplayMetrics()));
			gridPaint.setColor(0x80FFFFFF);
			// Handle side is 35 dip converted to px and truncated to int, for example 105 px at a
			// density of 3.
			handleSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 35, context.getResources()
							.getDisplayMetrics());
			if (handleSize > 0) {
				iconBitmap = BitmapFactory.decodeResource(mContext
						.getResources(), DrawableIds.cropCornerHandle);
				iconBitmap = Bitmap.createScaledBitmap(iconBitmap, handleSize,
						handleSize, true);
				iconBounds.set(0, 0, iconBitmap.getWidth(),
						iconBitmap.getHeight());
				centerIconBitmap = BitmapFactory.decodeResource(mContext
						.getResources(), DrawableIds.cropMoveHandle);
				centerIconBitmap = Bitmap.createScaledBitmap(centerIconBitmap,
						handleSize, handleSize, true);
				centerIconRect.set(0, 0, centerIconBitmap.getWidth(),
						centerIconBitmap.getHeight());
				// The unrotated artwork is used for the bottom-right corner. The other three are
				// made by turning it 180, 270 and 90 degrees so each handle faces its own corner.
				rotateMatrix.reset();
				rotateMatrix.postRotate(180);
				topLeftIcon = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap
						.getWidth(), iconBitmap.getHeight(), rotateMatrix, false);
				rotateMatrix.reset();
				rotateMatrix.postRotate(270);
				topRightIcon = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap
						.getWidth(), iconBitmap.getHeight(), rotateMatrix, false);
				rotateMatrix.reset();
				rotateMatrix.postRotate(90);
				bottomLeftIcon = Bitmap.createBitmap(iconBitmap, 0, 0,
						iconBitmap.getWidth(), iconBitmap.getHeight(),
						rotateMatrix, false);
				bottomRightIcon = Bitmap.createBitmap(iconBitmap);
			}
			// These boxes only get their real positions in draw, so a touch before the first draw
			// is tested against boxes at the view's origin.
			cornerTopLeft = new RectF(0, 0, handleSize, handleSize);
			cornerTopRight = new RectF(cornerTopLeft);
			cornerBottomLeft = new RectF(cornerTopLeft);
			cornerBottomRight = new RectF(cornerTopLeft);
			minCropSize = DensityUtil.dpToPx(35);
			snapDistance = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources()
							.getDisplayMetrics());
		} catch (Exception e) {
		}
	}

	/**
	 * Translucent black: Color.parseColor reads #AARRGGBB, so the alpha is 0xB0 with zero color
	 * channels.
	 */
	public static Paint createMaskPaint(Context context) {
		Paint p = new Paint();
		p.setColor(Color.parseColor("#B0000000"));
		return p;
	}

	/**
	 * Saves the current frame first so that clampCropRect can revert an axis that gets too small.
	 * The finger is clamped into imageBounds before anything else.
	 */
	private void resizeCorner(float x, float y) {
		previousCropRect.set(cropRect);

		x = Math.max(Math.min(x, imageBounds.right), imageBounds.left);
		y = Math.max(Math.min(y, imageBounds.bottom), imageBounds.top);

		if (ratio < 0) {
			// 偏移量
			switch (activeCorner) {
			// Each corner moves only its own two edges, placed cornerInset inside the finger. The
			// opposite edges stay where they were.
			case 1:
				cropRect.left = x + cornerInset;
				cropRect.top = y + cornerInset;
				break;
			case 2:
				cropRect.right = x - cornerInset;
				cropRect.top = y + cornerInset;
				break;
			case 3:
				cropRect.left = x + cornerInset;
				cropRect.bottom = y - cornerInset;
				break;
			case 4:
				cropRect.right = x - cornerInset;
				cropRect.bottom = y - cornerInset;
				break;
			}

			// 靠近图片边缘时吸附
			switch (activeCorner) {
			case 1:
				// Example with snapDistance 18 and cornerInset 6: a finger at x = 10 over an image
				// starting at 0 gives left = 16. Since 16 - 0 <= 18, left becomes 6.
				if (cropRect.left - imageBounds.left <= snapDistance) {
					cropRect.left = imageBounds.left + cornerInset;
				}
				if (cropRect.top - imageBounds.top <= snapDistance) {
					cropRect.top = imageBounds.top + cornerInset;
				}
				break;
			case 2:
				if (imageBounds.right - cropRect.right <= snapDistance) {
					cropRect.right = imageBounds.right - cornerInset;
				}
				if (cropRect.top - imageBounds.top <= snapDistance) {
					cropRect.top = imageBounds.top + cornerInset;
				}
				break;
			case 3:
				if (cropRect.left - imageBounds.left <= snapDistance) {
					cropRect.left = imageBounds.left + cornerInset;
				}
				if (imageBounds.bottom - cropRect.bottom <= snapDistance) {
					cropRect.bottom = imageBounds.bottom - cornerInset;
				}
				break;
			case 4:
				if (imageBounds.right - cropRect.right <= snapDistance) {
					cropRect.right = imageBounds.right - cornerInset;
				}
				if (imageBounds.bottom - cropRect.bottom <= snapDistance) {
					cropRect.bottom = imageBounds.bottom - cornerInset;
				}
				break;
			}

			// Runs after snapping, so a snap that makes the frame narrower than handleSize is
			// reverted too.
			clampCropRect();
			invalidate();
		} else {
			// The fixed-ratio path changes a copy and only writes it back to cropRect after the
			// ratio is restored.
			if (resizeRect == null) {
				resizeRect = new RectF(cropRect);
			} else {
				resizeRect.set(cropRect);
			}
			// 偏移量
			switch (activeCorner) {
			// The four limits keep the dragged corner at least handleSize, handleSize * ratio and
			// handleSize / ratio away from the fixed opposite edges. This keeps the frame from
			// collapsing or flipping.
			case 1:
				// x限定
				if (x > resizeRect.right - handleSize) {
					x = resizeRect.right - handleSize;
				}

				// y限定
				if (y > resizeRect.bottom - handleSize / ratio) {
					y = resizeRect.bottom - handleSize / ratio;
				}

				// 符合长宽比
				if (x > resizeRect.right - handleSize * ratio) {
					x = resizeRect.right - handleSize * ratio;
				}

				// 符合长宽比
				if (y > resizeRect.bottom - handleSize) {
					y = resizeRect.bottom - handleSize;
				}

				resizeRect.left = x + cornerInset;
				resizeRect.top = y + cornerInset;
				break;
			case 2:
				// x限定
				if (x < resizeRect.left + handleSize) {
					x = resizeRect.left + handleSize;
				}

				// y限定
				if (y > resizeRect.bottom - handleSize / ratio) {
					y = resizeRect.bottom - handleSize / ratio;
				}

				// 符合长宽比
				if (x < resizeRect.left + handleSize * ratio) {
					x = resizeRect.left + handleSize * ratio;
				}

				// 符合长宽比
				if (y > resizeRect.bottom - handleSize) {
					y = (resizeRect.bottom - handleSize);
				}

				resizeRect.right = x - cornerInset;
				resizeRect.top = y + cornerInset;
				break;
			case 3:
				// x限定
				if (x > resizeRect.right - handleSize) {
					x = resizeRect.right - handleSize;
				}

				// y限定
				if (y < resizeRect.top + handleSize / ratio) {
					y = resizeRect.top + handleSize / ratio;
				}

				// 符合长宽比
				if (x > resizeRect.right - handleSize * ratio) {
					x = resizeRect.right - handleSize * ratio;
				}

				// 符合长宽比
				if (y < resizeRect.top + handleSize) {
					y = resizeRect.top + handleSize;
				}

				resizeRect.left = x + cornerInset;
				resizeRect.bottom = y - cornerInset;
				break;
			case 4:
				// x限定
				if (x < resizeRect.left + handleSize) {
					x = resizeRect.left + handleSize;
				}

				// y限定
				if (y < resizeRect.top + handleSize / ratio) {
					y = resizeRect.top + handleSize / ratio;
				}

				// 符合长宽比
				if (x < resizeRect.left + handleSize * ratio) {
					x = resizeRect.left + handleSize * ratio;
				}

				// 符合长宽比
				if (y < resizeRect.top + handleSize) {
					y = resizeRect.top + handleSize;
				}

				resizeRect.right = x - cornerInset;
				resizeRect.bottom = y - cornerInset;
				break;
			}

			clampToImage(resizeRect);
			// Compares the real shape with the wanted ratio and then moves only the dragged side
			// back. Example with ratio 1.5, corner 4, left 100, top 100, right 400, bottom 250:
			// the real ratio is 2, so it is wider than wanted, and right becomes 100 + 150 * 1.5 -
			// cornerInset.
			float ratioTemp = resizeRect.width() / resizeRect.height();
			if (ratio < ratioTemp) {
				// 横坐标需要调节
				switch (activeCorner) {
				case 1:
					resizeRect.left = resizeRect.right - resizeRect.height()
							* ratio + cornerInset;
					break;
				case 2:
					resizeRect.right = resizeRect.left + resizeRect.height()
							* ratio - cornerInset;
					break;
				case 3:
					resizeRect.left = resizeRect.right - resizeRect.height()
							* ratio + cornerInset;
					break;
				case 4:
					resizeRect.right = resizeRect.left + resizeRect.height()
							* ratio - cornerInset;
					break;
				}
			} else {
				// 纵坐标需要调节
				switch (activeCorner) {
				case 1:
					resizeRect.top = resizeRect.bottom - resizeRect.width()
							/ ratio + cornerInset;
					break;
				case 2:
					resizeRect.top = resizeRect.bottom - resizeRect.width()
							/ ratio + cornerInset;
					break;
				case 3:
					resizeRect.bottom = resizeRect.top + resizeRect.width()
							/ ratio - cornerInset;
					break;
				case 4:
					resizeRect.bottom = resizeRect.top + resizeRect.width()
							/ ratio - cornerInset;
					break;
				}
			}
			
			cropRect.set(resizeRect);
			// Passes the new width and height to ConfigFlags.logMessage under the tag "test".
			ConfigFlags.logMessage("test", "cropRect.width: " + cropRect.width());
			ConfigFlags.logMessage("test", "cropRect.height: " + cropRect.height());

			invalidate();
		}
	}

	/**
	 * Passes the same factor for both axes, so the result depends only on cropRectSet and the
	 * rect.
	 */
	private static void scaleRectUniform(RectF inCropRect, float factor) {
		scaleRectXY(inCropRect, factor, factor);
	}

	/**
	 * Scales about the center. When cropRectSet is true, each side comes in by dpToPx(2); when it
	 * is false, left and right move out by half a handle less dpToPx(2), and top and bottom by that
	 * amount times the new height over the new width. With factor 1 and cropRectSet true, a
	 * 1000x800 rect inset by 4 px becomes (4,4,996,796).
	 */
	private static void scaleRectXY(RectF inCropRect, float scaleX, float scaleY) {
		// Integer half of handleSize, for example 105 >> 1 = 52.
		int halfHandleSize = handleSize >> 1;
		float oldWidth = inCropRect.width();
		float oldHeight = inCropRect.height();
		float newWidth = oldWidth * scaleX;
		float newHeight = oldHeight * scaleY;
		// Negative when the factor is below 1. Subtracting it on the left and top then moves those
		// edges inward by half the size lost.
		float dw = (newWidth - oldWidth) / 2;
		float dh = (newHeight - oldHeight) / 2;
		if (cropRectSet == true) {
			inCropRect.left = inCropRect.left + dw + DensityUtil.dpToPx(2);
			inCropRect.top = inCropRect.top + dh + DensityUtil.dpToPx(2);
			inCropRect.right = inCropRect.right - dw
					- DensityUtil.dpToPx(2);
			inCropRect.bottom = inCropRect.bottom - dh
					- DensityUtil.dpToPx(2);
		} else {
			inCropRect.left = inCropRect.left - (dw + halfHandleSize)
					+ DensityUtil.dpToPx(2);
			inCropRect.top = inCropRect.top - (dh + (halfHandleSize
					- DensityUtil.dpToPx(2)) * newHeight / newWidth);
			inCropRect.right = inCropRect.right + (dw + halfHandleSize)
					- DensityUtil.dpToPx(2);
			inCropRect.bottom = inCropRect.bottom + (dh + (halfHandleSize
					- DensityUtil.dpToPx(2)) * newHeight / newWidth);
		}
	}

	/**
	 * Applies the step first, then pushes the frame back so each side stays cornerInset inside
	 * imageBounds. Example with inset 6: a left edge at -10 over an image starting at 0 gives an
	 * offset of 16, so the frame shifts right to left = 6. The right and bottom checks run last,
	 * so they win when the frame is larger than the image.
	 */
	private void moveCropRect(float dx, float dy) {
		previousCropRect.set(cropRect);

		translateRect(cropRect, dx, dy);
		float cropRectOffsetToLeft = imageBounds.left - cropRect.left
				+ cornerInset;
		if (cropRectOffsetToLeft > 0) {
			translateRect(cropRect, cropRectOffsetToLeft, 0);
		}
		float cropRectOffsetToRight = imageBounds.right - cropRect.right
				- cornerInset;
		if (cropRectOffsetToRight < 0) {
			translateRect(cropRect, cropRectOffsetToRight, 0);
		}
		float cropRectOffsetToTop = imageBounds.top - cropRect.top + cornerInset;
		if (cropRectOffsetToTop > 0) {
			translateRect(cropRect, 0, cropRectOffsetToTop);
		}
		float cropRectOffsetToBottom = imageBounds.bottom - cropRect.bottom
				- cornerInset;
		if (cropRectOffsetToBottom < 0) {
			translateRect(cropRect, 0, cropRectOffsetToBottom);
		}

		invalidate();

	}

	/**
	 * Shifts both edges of each axis, so width and height are kept.
	 */
	private final static void translateRect(RectF rect, float dx, float dy) {
		rect.left += dx;
		rect.right += dx;
		rect.top += dy;
		rect.bottom += dy;
	}

	/**
	 * An axis narrower or shorter than handleSize goes back to the saved frame, and only then is
	 * each edge clipped to imageBounds with no inset.
	 */
	private void clampCropRect() {
		if (cropRect.width() < handleSize) {
			cropRect.left = previousCropRect.left; // revert to previous good
													// state
			cropRect.right = previousCropRect.right;
		}
		if (cropRect.height() < handleSize) {
			cropRect.top = previousCropRect.top; // revert to previous good
													// state
			cropRect.bottom = previousCropRect.bottom;
		}
		if (cropRect.left < imageBounds.left) {
			cropRect.left = imageBounds.left;
		}
		if (cropRect.right > imageBounds.right) {
			cropRect.right = imageBounds.right;
		}
		if (cropRect.top < imageBounds.top) {
			cropRect.top = imageBounds.top;
		}
		if (cropRect.bottom > imageBounds.bottom) {
			cropRect.bottom = imageBounds.bottom;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Each overlay is drawn after the view's own content, and drawing is skipped while the
		// view has no size.
		super.draw(canvas);

		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}

		// mask
		topMaskRect.set(0, 0, width, cropRect.top);
		leftMaskRect.set(0, cropRect.top, cropRect.left, cropRect.bottom);
		rightMaskRect.set(cropRect.right, cropRect.top, width, cropRect.bottom);
		bottomMaskRect.set(0, cropRect.bottom, width, height);

		canvas.drawRect(topMaskRect, maskPaint);
		canvas.drawRect(leftMaskRect, maskPaint);
		canvas.drawRect(rightMaskRect, maskPaint);
		canvas.drawRect(bottomMaskRect, maskPaint);

		// border
		int halfHandleSize = handleSize / 3;
		cornerTopLeft.set(cropRect.left - halfHandleSize, cropRect.top
				- halfHandleSize, cropRect.left + halfHandleSize, cropRect.top
				+ halfHandleSize);
		cornerTopRight.set(cropRect.right - halfHandleSize, cropRect.top
				- halfHandleSize, cropRect.right + halfHandleSize, cropRect.top
				+ halfHandleSize);
		cornerBottomLeft.set(cropRect.left - halfHandleSize, cropRect.bottom
				- halfHandleSize, cropRect.left + halfHandleSize,
				cropRect.bottom + halfHandleSize);
		cornerBottomRight.set(cropRect.right - halfHandleSize, cropRect.bottom
				- halfHandleSize, cropRect.right + halfHandleSize,
				cropRect.bottom + halfHandleSize);

		centerIconRect.set(cropRect.centerX() - halfHandleSize, cropRect
				.centerY()
				- halfHandleSize, cropRect.centerX() + halfHandleSize, cropRect
				.centerY()
				+ halfHandleSize);
		// The border, handles and center icon all use borderPaint, which is white and 1 dip wide.
		canvas.drawRect(cropRect, borderPaint);
		canvas.drawBitmap(topLeftIcon, iconBounds, cornerTopLeft, borderPaint);
		canvas.drawBitmap(topRightIcon, iconBounds, cornerTopRight, borderPaint);
		canvas.drawBitmap(bottomLeftIcon, iconBounds, cornerBottomLeft,
				borderPaint);
		canvas.drawBitmap(bottomRightIcon, iconBounds, cornerBottomRight,
				borderPaint);

		// center icon
		canvas.drawBitmap(centerIconBitmap, iconBounds, centerIconRect,
				borderPaint);

		// grid  水平方向
		canvas.drawLines(new float[] {
				cropRect.left + cropRect.width() / 5f, cropRect.top,
				cropRect.left + cropRect.width() / 5f, cropRect.bottom,
				cropRect.left + cropRect.width() / 5f * 2, cropRect.top,
				cropRect.left + cropRect.width() / 5f * 2, cropRect.bottom,
				cropRect.left + cropRect.width() / 5f * 3, cropRect.top,
				cropRect.left + cropRect.width() / 5f * 3, cropRect.bottom,
				cropRect.left + cropRect.width() / 5f * 4, cropRect.top,
				cropRect.left + cropRect.width() / 5f * 4, cropRect.bottom },
				gridPaint);
		// 垂直方向
		canvas.drawLines(new float[] { cropRect.left, cropRect.top + cropRect.height() / 5f,
				cropRect.right, cropRect.top + cropRect.height() / 5f,
				cropRect.left, cropRect.top + cropRect.height() / 5f * 2,
				cropRect.right, cropRect.top + cropRect.height() / 5f * 2,
				cropRect.left, cropRect.top + cropRect.height() / 5f * 3,
				cropRect.right, cropRect.top + cropRect.height() / 5f * 3,
				cropRect.left, cropRect.top + cropRect.height() / 5f * 4,
				cropRect.right, cropRect.top + cropRect.height() / 5f * 4 },
				gridPaint);
	}

	/**
	 * Returns a copy in this view's coordinates, the same space as imageBounds and touch events,
	 * so callers cannot change the live frame.
	 */
	public RectF getCropRect() {
		return new RectF(cropRect);
	}

	/**
	 * -1 or any negative value means the free crop mode is active.
	 */
	public float getRatio() {
		return ratio;
	}

	/**
	 * A null rect changes nothing, not even the ratio. A negative ratio hands off to setCropRect.
	 */
	public void resetCropRect(RectF inputImageBounds, float newRatio) {

		if (inputImageBounds == null) {
			return;
		}

		ratio = newRatio;
		if (ratio < 0) {
			setCropRect(inputImageBounds);
			return;
		}
		cropRectSet = false;

		imageBounds.set(inputImageBounds);

		cropRect.set(imageBounds);
		float imageboundsRatio = imageBounds.width() * 1.0f
				/ imageBounds.height();
		float scaleX = 0.0f;
		float scaleY = 0.0f;

		// In both orientations the size depends only on whether the wanted ratio is at least the
		// image's ratio. If it is, the width is fixed at the image width less minCropSize; if not,
		// the height is fixed at the image height less minCropSize.
		if (cropRect.width() >= cropRect.height()) {
			if (ratio >= imageboundsRatio) {
				scaleX = inputImageBounds.width() - minCropSize;
				scaleY = scaleX / ratio;
			} else {
				scaleY = cropRect.height() - minCropSize;
				scaleX = ratio * scaleY;
			}
		} else { // h>w  
			if (ratio >= imageboundsRatio) {
				scaleX = inputImageBounds.width() - minCropSize;
				scaleY = scaleX / ratio;
			} else {
				scaleY = cropRect.height() - minCropSize;
				scaleX = ratio * scaleY;
			}
		}

		// Turns the target sizes into factors. Example with a 1000x500 image, ratio 1, minCropSize
		// 105, handleSize 105 and dpToPx(2) = 6: both targets are 395, so the factors are 0.395
		// and 0.79. scaleRectXY then gives the square (256.5, 6.5, 743.5, 493.5).
		scaleX = scaleX / cropRect.width();
		scaleY = scaleY / cropRect.height();
		scaleRectXY(cropRect, scaleX, scaleY);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The base class may already report the event as handled, for example when the view is
		// clickable. Otherwise only a press on a corner or inside the frame claims it.
		boolean isConsumed = super.onTouchEvent(event);

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		int edge;

		// ACTION_MASK removes the pointer index, so extra pointer events fall through without
		// changing state.
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			edge = hitCorner(x, y);

			// Corners are tested before the inside of the frame, so a press on a handle that lies
			// within the frame resizes rather than moves.
			if (edge > 0) {
				activeCorner = edge;
				touchState = stateResize;
				isConsumed = true;
			} else if (centerIconRect.contains(x, y)
					|| cropRect.contains(x, y)) {
				touchState = stateMove;
				isConsumed = true;
			}

			break;

		case MotionEvent.ACTION_MOVE:
			if (touchState == stateResize) {
				// Resizing uses the finger's absolute position, while moving uses the step since
				// the last event.
				resizeCorner(x, y);
			} else if (touchState == stateMove) {
				float dx = x - lastTouchX;
				float dy = y - lastTouchY;

				moveCropRect(dx, dy);
			}

			break;

		case MotionEvent.ACTION_UP:

			touchState = stateIdle;

			break;

		case MotionEvent.ACTION_CANCEL:
			touchState = stateIdle;
			break;
		}

		// Stored for every action, including ACTION_DOWN, so the first move step is measured from
		// the press point.
		lastTouchX = x;
		lastTouchY = y;

		return isConsumed;
	}

	/**
	 * Free-crop setup: the image area becomes the frame. With a factor of 1, scaleRectXY only
	 * brings each side in by dpToPx(2).
	 */
	public void setCropRect(RectF inCropRect) {
		if (inCropRect != null) {
			cropRectSet = true;
			imageBounds.set(inCropRect);
			cropRect.set(imageBounds);
			scaleRectUniform(cropRect, 1.0f);
			invalidate();
		}
	}

	/**
	 * Only stores the value. The frame is not reshaped or redrawn, and the next corner drag reads
	 * the new ratio.
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
}
