/*
 * Shows a movable, resizable crop rectangle over an image area: everything outside it is dimmed,
 * and a white border plus four corner handles are drawn on top. A caller first sets the image
 * bounds with setCropRect (free-form) or setCropRectWithRatio, which also picks the starting crop.
 * A touch-down then chooses between dragging a corner (moveCorner) and dragging the whole box
 * (moveCropRect); each edits cropRect inside imageBounds and redraws. draw rebuilds the corner hit
 * squares that hitTestCorner reads, so hits use the last drawn positions. handleSize and
 * cropRectMode are static and shared by every instance.
 */
package com.telvivo.photolib.collage.clipimg.bgcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.telvivo.photolib.ResourceIds;
import com.common.code.util.DensityUtil;

public class BackgroupCropImageView extends View {

	/**
	 * Values for touchState: idle means no gesture, move drags the whole box and resize drags one
	 * corner. They are static and not final.
	 */
	private static int stateMove = 2;

	private static int stateIdle = 1;

	private static int stateResize = 3;

	private RectF cropRect = new RectF();

	/**
	 * Side of the corner handle bitmaps in pixels (35dp), and the smallest width or height that
	 * clampCropRect keeps; the last instance to run init sets it for all.
	 */
	private static int handleSize;

	/**
	 * True after setCropRect and false after a positive-ratio setCropRectWithRatio; one instance's
	 * call changes how scaleRectByFactors works for every instance.
	 */
	private static boolean cropRectMode;

	/**
	 * Area the crop must stay inside, taken from the rect passed to setCropRect or
	 * setCropRectWithRatio.
	 */
	private RectF imageBounds = new RectF();

	/**
	 * Snapshot taken before each edit so that clampCropRect can undo an axis that became too
	 * small.
	 */
	private RectF previousCropRect = new RectF();

 	private int touchState = stateIdle;

	/**
	 * Width divided by height to keep while resizing; any negative value means free-form.
	 */
	private float ratio = -1;

	private Rect cornerSrcRect = new Rect();

	/**
	 * Corner squares for activeCorner 1 to 4, used both as hit areas and as draw targets; draw
	 * re-centres them on the crop corners each frame.
	 */
	private RectF cornerTopLeft;

	private RectF cornerTopRight;

	private RectF cornerBottomLeft;

	private RectF cornerBottomRight;

	/**
	 * Scratch copy of cropRect for the fixed-ratio resize, created on first use.
	 */
	private RectF ratioRect;

	/**
	 * Square around the crop centre; a touch-down inside it also starts a move.
	 */
	private RectF centerHandleRect = new RectF();

	/**
	 * Corner being dragged: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right.
	 */
	private int activeCorner;

	/**
	 * Position of the previous touch event; a move step is the difference to the current one.
	 */
	private float lastTouchX;

	private float lastTouchY;

	/**
	 * Used only as the margin taken off the limiting image side in setCropRectWithRatio.
	 */
	private int minCropSize;

	/**
	 * An edge dragged to within this many pixels (6dp) of the image bound snaps onto it.
	 */
	private int snapDistance;

	private Bitmap iconBitmap;
	private Bitmap cornerBitmap;

	private Paint overlayPaint;
	private Paint borderPaint;

	/**
	 * Overlay strips: top and bottom span the full width, left and right only the crop's height,
	 * so they never overlap.
	 */
	private RectF topMask = new RectF();
	private RectF leftMask = new RectF();
	private RectF rightMask = new RectF();
	private RectF bottomMask = new RectF();

	/**
	 * When false, draw skips the overlay, border and handles but still updates the hit squares.
	 */
	private boolean drawBorder = true;


	/**
	 * The corner bitmap turned to suit each corner, made in init.
	 */
	private Bitmap cornerImageTopLeft;
	private Bitmap cornerImageTopRight;
	private Bitmap cornerImageBottomLeft;
	private Bitmap cornerImageBottomRight;

	private Context context;
	private Matrix rotateMatrix = new Matrix();
	/**
	 * 2dp gap kept between the finger or image edge and the crop edge.
	 */
	private int cropPadding =  DensityUtil.dpToPx(2.0F);

	/**
	 * Corners are checked in order 1 to 4, so when the squares overlap on a small crop the earlier
	 * corner wins; -1 means no corner.
	 */
	private int hitTestCorner(float x, float y) {
		if (cornerTopLeft.contains(x, y)) {
			return 1;
		} else if (cornerTopRight.contains(x, y)) {
			return 2;
		} else if (cornerBottomLeft.contains(x, y)) {
			return 3;
		} else if (cornerBottomRight.contains(x, y)) {
			return 4;
		} else {
			return -1;
		}
	}

	private void moveCorner(float x, float y) {
		// Saved first so clampCropRect can restore an axis that shrinks below handleSize.
		previousCropRect.set(cropRect);
		// The finger is clamped to the image bounds before it moves any edge.
		x = Math.max(Math.min(x, imageBounds.right), imageBounds.left);
		y = Math.max(Math.min(y, imageBounds.bottom), imageBounds.top);

		// Free-form: move the two edges that meet at the dragged corner, each placed 2dp inside
		// the finger.
		if (ratio < 0) {
			if (activeCorner == 1) {
				cropRect.left = x+cropPadding;
				cropRect.top = y+cropPadding;
			} else if (activeCorner == 2) {
				cropRect.right = x-cropPadding;
				cropRect.top = y+cropPadding;
			} else if (activeCorner == 3) {
				cropRect.left = x+cropPadding;
				cropRect.bottom = y-cropPadding;
			} else if (activeCorner == 4) {
				cropRect.right = x-cropPadding;
				cropRect.bottom = y-cropPadding;
			}

			// Snap example: with padding 6, snapDistance 18 and bounds.left 0, dragging to x 10
			// gives left 16; 16 is within 18, so left becomes 6.
			if (activeCorner == 1) {
				if (cropRect.left - imageBounds.left <= snapDistance) {
					cropRect.left = imageBounds.left+cropPadding;
				}
				if (cropRect.top - imageBounds.top <= snapDistance) {
					cropRect.top = imageBounds.top+cropPadding;
				}
			} else if (activeCorner == 2) {
				if (imageBounds.right - cropRect.right <= snapDistance) {
					cropRect.right = imageBounds.right-cropPadding;
				}
				if (cropRect.top - imageBounds.top <= snapDistance) {
					cropRect.top = imageBounds.top+cropPadding;
				}
			} else if (activeCorner == 3) {
				if (cropRect.left - imageBounds.left <= snapDistance) {
					cropRect.left = imageBounds.left+cropPadding;
				}
				if (imageBounds.bottom - cropRect.bottom <= snapDistance) {
					cropRect.bottom = imageBounds.bottom-cropPadding;
				}
			} else if (activeCorner == 4) {
				if (imageBounds.right - cropRect.right <= snapDistance) {
					cropRect.right = imageBounds.right-cropPadding;
				}
				if (imageBounds.bottom - cropRect.bottom <= snapDistance) {
					cropRect.bottom = imageBounds.bottom-cropPadding;
				}
			}
			// Reverts any axis narrower than handleSize, then clips to the bounds.
			clampCropRect();
			invalidate();
		} else {
			// Fixed ratio: work on a copy so that cropRect changes only after the ratio is
			// restored.
			if (ratioRect == null) {
				ratioRect = new RectF(cropRect);
			} else {
				ratioRect.set(cropRect);
			}

			// x and y are held at least handleSize, and handleSize scaled by the ratio, away from
			// the opposite edges, so the box cannot invert or collapse.
			if (activeCorner == 1) {
				if (x > ratioRect.right - handleSize) {
					x = ratioRect.right - handleSize;
				}
				if (y > ratioRect.bottom - handleSize / ratio) {
					y = ratioRect.bottom - handleSize / ratio;
				}
				if (x > ratioRect.right - handleSize * ratio) {
					x = ratioRect.right - handleSize * ratio;
				}
				if (y > ratioRect.bottom - handleSize) {
					y = ratioRect.bottom - handleSize;
				}
				ratioRect.left = x+cropPadding;
				ratioRect.top = y+cropPadding;
			} else if (activeCorner == 2) {
				if (x < ratioRect.left + handleSize) {
					x = ratioRect.left + handleSize;
				}
				if (y > ratioRect.bottom - handleSize / ratio) {
					y = ratioRect.bottom - handleSize / ratio;
				}
				if (x < ratioRect.left + handleSize * ratio) {
					x = ratioRect.left + handleSize * ratio;
				}
				if (y > ratioRect.bottom - handleSize) {
					y = ratioRect.bottom - handleSize;
				}
				ratioRect.right = x-cropPadding;
				ratioRect.top = y+cropPadding;
			} else if (activeCorner == 3) {
				if (x > ratioRect.right - handleSize) {
					x = ratioRect.right - handleSize;
				}
				if (y < ratioRect.top + handleSize / ratio) {
					y = ratioRect.top + handleSize / ratio;
				}
				if (x > ratioRect.right - handleSize * ratio) {
					x = ratioRect.right - handleSize * ratio;
				}
				if (y < ratioRect.top + handleSize) {
					y = ratioRect.top + handleSize;
				}
				ratioRect.left = x+cropPadding;
				ratioRect.bottom = y-cropPadding;
			} else if (activeCorner == 4) {
				if (x < ratioRect.left + handleSize) {
					x = ratioRect.left + handleSize;
				}
				if (y < ratioRect.top + handleSize / ratio) {
					y = ratioRect.top + handleSize / ratio;
				}
				if (x < ratioRect.left + handleSize * ratio) {
					x = ratioRect.left + handleSize * ratio;
				}
				if (y < ratioRect.top + handleSize) {
					y = ratioRect.top + handleSize;
				}
				ratioRect.right = x-cropPadding;
				ratioRect.bottom = y-cropPadding;
			}

			// Clipping can break the ratio, so the ratio is checked again next.
			clampToBounds(ratioRect);

			// If the box is now too wide, the dragged corner's left or right edge is pulled in to
			// height times ratio; otherwise its top or bottom edge goes to width over ratio. With
			// ratio 1 and a 300x200 box dragged from corner 4, right becomes left + 200 - padding.
			float newRatio = ratioRect.width() / ratioRect.height();
			if (ratio < newRatio) {
				if (activeCorner == 1) {
					ratioRect.left = ratioRect.right - ratioRect.height() * ratio + cropPadding;
				} else if (activeCorner == 2) {
					ratioRect.right = ratioRect.left + ratioRect.height() * ratio-cropPadding;
				} else if (activeCorner == 3) {
					ratioRect.left = ratioRect.right - ratioRect.height() * ratio+cropPadding;
				} else if (activeCorner == 4) {
					ratioRect.right = ratioRect.left + ratioRect.height() * ratio-cropPadding;
				}
			} else {
				if (activeCorner == 1) {
					ratioRect.top = ratioRect.bottom - ratioRect.width() / ratio+cropPadding;
				} else if (activeCorner == 2) {
					ratioRect.top = ratioRect.bottom - ratioRect.width() / ratio+cropPadding;
				} else if (activeCorner == 3) {
					ratioRect.bottom = ratioRect.top + ratioRect.width() / ratio-cropPadding;
				} else if (activeCorner == 4) {
					ratioRect.bottom = ratioRect.top + ratioRect.width() / ratio-cropPadding;
				}
			}

			cropRect.set(ratioRect);
			invalidate();
		}
	}

	/**
	 * setCropRect calls this with 1, so only the inset of the free-form branch changes the rect.
	 */
	private static void scaleRectUniform(RectF rect, float scale) {
		scaleRectByFactors(rect, scale, scale);
	}

	/**
	 * Scale width by fx and height by fy keeping same center.
	 */
	private static void scaleRectByFactors(RectF rect, float fx, float fy) {
		// Free-form branch: the rect is inset 2dp per side. Ratio branch: the rect takes the scaled
		// size, so it keeps the ratio.
		float width = rect.width();
		float height = rect.height();

		// Half the change in each size: width 1000 and fx 0.695 give dx -152.5, so the ratio
		// branch moves left in by 152.5 and right in by 152.5.
		float dx = (fx * width - width) / 2;
		float dy = (fy * height - height) / 2;

		if (cropRectMode) {
			rect.left += dx+DensityUtil.dpToPx(2.0F);
			rect.top += dy+DensityUtil.dpToPx(2.0F);
			rect.right -= dx+DensityUtil.dpToPx(2.0F);
			rect.bottom -= dy+DensityUtil.dpToPx(2.0F);
		}else{
			rect.left -= dx;
			rect.top -= dy;
			rect.right += dx;
			rect.bottom += dy;
		}
	}

	/**
	 * Clips each edge on its own, so neither size nor ratio is kept.
	 */
	private void clampToBounds(RectF rect) {
		rect.left = Math.max(rect.left, imageBounds.left);
		rect.top = Math.max(rect.top, imageBounds.top);
		rect.right = Math.min(rect.right, imageBounds.right);
		rect.bottom = Math.min(rect.bottom, imageBounds.bottom);
	}

	/**
	 * Moves by the finger delta, then shifts the box back so each edge sits at least cropPadding
	 * inside the bounds; right and bottom are checked after left and top, so they win when the box
	 * is too big.
	 */
	private void moveCropRect(float dx, float dy) {
		previousCropRect.set(cropRect);
		translateRect(cropRect, dx, dy);

		// Bounds left 0, padding 6, box left -10 after the drag: d is 16, so the box shifts right
		// to left 6.
		float d = imageBounds.left - cropRect.left+cropPadding;
		if (d > 0)
			translateRect(cropRect, d, 0);
		d = imageBounds.right - cropRect.right-cropPadding;
		if (d < 0)
			translateRect(cropRect, d, 0);
		d = imageBounds.top - cropRect.top+cropPadding;
		if (d > 0)
			translateRect(cropRect, 0, d);
		d = imageBounds.bottom - cropRect.bottom-cropPadding;
		if (d < 0)
			translateRect(cropRect, 0, d);
		invalidate();
	}

	private static final void translateRect(RectF rect, float dx, float dy) {
		rect.left += dx;
		rect.right += dx;
		rect.top += dy;
		rect.bottom += dy;
	}

	/**
	 * Width and height are checked separately, so one axis can revert while the other keeps its
	 * new value; the final clip uses the bounds without padding.
	 */
	private void clampCropRect() {
		if (cropRect.width() < handleSize) {
			cropRect.left = previousCropRect.left;
			cropRect.right = previousCropRect.right;
		}
		if (cropRect.height() < handleSize) {
			cropRect.top = previousCropRect.top;
			cropRect.bottom = previousCropRect.bottom;
		}
		if (cropRect.left < imageBounds.left)
			cropRect.left = imageBounds.left;
		if (cropRect.right > imageBounds.right)
			cropRect.right = imageBounds.right;
		if (cropRect.top < imageBounds.top)
			cropRect.top = imageBounds.top;
		if (cropRect.bottom > imageBounds.bottom)
			cropRect.bottom = imageBounds.bottom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void draw(Canvas canvas) {
		// The overlay and handles are painted after the view's own content, so they sit on top.
		super.draw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w > 0 && h > 0) {
			topMask.set(0, 0, w, cropRect.top);
			leftMask.set(0, cropRect.top, cropRect.left, cropRect.bottom);
			rightMask.set(cropRect.right, cropRect.top, w, cropRect.bottom);
			bottomMask.set(0, cropRect.bottom, w, h);
			if (drawBorder){
			canvas.drawRect(topMask, overlayPaint);
			canvas.drawRect(leftMask, overlayPaint);
			canvas.drawRect(rightMask, overlayPaint);
			canvas.drawRect(bottomMask, overlayPaint);
			}

			// offset is a third of handleSize, so each corner square is two thirds of handleSize
			// wide: 105 gives offset 35 and 70-pixel squares.
			int dim = handleSize;
			int offset = dim/3;
			// hitTestCorner tests these squares on the next touch-down.
			cornerTopLeft.set(cropRect.left-offset, cropRect.top-offset, cropRect.left + offset, cropRect.top + offset);
			cornerTopRight.set(cropRect.right-offset, cropRect.top-offset, cropRect.right + offset, cropRect.top + offset);
			cornerBottomLeft.set(cropRect.left-offset, cropRect.bottom-offset, cropRect.left + offset, cropRect.bottom + offset);
			cornerBottomRight.set(cropRect.right-offset, cropRect.bottom-offset, cropRect.right + offset, cropRect.bottom + offset);
			centerHandleRect.set(cropRect.centerX() - offset, cropRect.centerY() - offset, cropRect.centerX() + offset, cropRect.centerY() + offset);
			if (drawBorder) {
				canvas.drawRect(cropRect, borderPaint);
				canvas.drawBitmap(cornerImageTopLeft, cornerSrcRect, cornerTopLeft, borderPaint);
				canvas.drawBitmap(cornerImageTopRight, cornerSrcRect, cornerTopRight, borderPaint);
				canvas.drawBitmap(cornerImageBottomLeft, cornerSrcRect, cornerBottomLeft, borderPaint);
				canvas.drawBitmap(cornerImageBottomRight, cornerSrcRect, cornerBottomRight, borderPaint);
			}
		}
	}

	private void init(Context context) {
		// Any exception is caught and dropped, so fields set after the failing step keep their
		// defaults.
		try {
			this.context = context;
			overlayPaint = new Paint();
			// Semi-transparent black for the dimmed area outside the crop.
			overlayPaint.setColor(0xb0000000);

			borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			// 1dp white stroke for the crop border.
			borderPaint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.context.getResources().getDisplayMetrics()));
			borderPaint.setColor(0xffffffff);

			handleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, this.context.getResources().getDisplayMetrics());

			if (handleSize > 0) {
				// The decoded corner image is scaled to handleSize square; bottom-right uses it
				// unrotated and the other three use 180, 270 and 90 degree turns.
				Bitmap dot9$normal = BitmapFactory.decodeResource(context.getResources(), ResourceIds.cropCornerHandle);
				Bitmap dot9$normal$resize = Bitmap.createScaledBitmap(dot9$normal, handleSize, handleSize, true);
				cornerBitmap = dot9$normal$resize;
				cornerSrcRect.set(0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight());

				Bitmap dot9$pressed = BitmapFactory.decodeResource(context.getResources(), ResourceIds.cropCenterHandle);
				Bitmap dot9$pressed$resize = Bitmap.createScaledBitmap(dot9$pressed, handleSize, handleSize, true);
				iconBitmap = dot9$pressed$resize;
				// Overwritten in draw once a crop rect exists.
				centerHandleRect.set(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());

				rotateMatrix.reset();
				rotateMatrix.postRotate(180);
				cornerImageTopLeft = Bitmap.createBitmap(cornerBitmap, 0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight(), rotateMatrix,false);

				rotateMatrix.reset();
				rotateMatrix.postRotate(270);
				cornerImageTopRight = Bitmap.createBitmap(cornerBitmap, 0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight(), rotateMatrix,false);

				rotateMatrix.reset();
				rotateMatrix.postRotate(90);
				cornerImageBottomLeft = Bitmap.createBitmap(cornerBitmap, 0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight(), rotateMatrix,false);

				cornerImageBottomRight = Bitmap.createBitmap(cornerBitmap);
			}

			cornerTopLeft = new RectF(0, 0, handleSize, handleSize);
			cornerTopRight = new RectF(cornerTopLeft);
			cornerBottomLeft = new RectF(cornerTopLeft);
			cornerBottomRight = new RectF(cornerTopLeft);

			minCropSize =  DensityUtil.dpToPx(35.0F) ;
			snapDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, this.context.getResources().getDisplayMetrics());
		}catch (Exception e){
		}
	}

	/**
	 * Every constructor runs init to build the paints, handle bitmaps and hit squares.
	 */
	public BackgroupCropImageView(Context context) {
		super(context);
		init(context);
	}

	public BackgroupCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BackgroupCropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;
		// Starts from the superclass result, so a touch-down outside the crop and its handles
		// returns whatever View returns.
		handled = super.onTouchEvent(event);
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// Masking makes secondary-pointer actions fall through the switch; x and y come from the
		// first pointer.
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// check if hit corner
				int hit = hitTestCorner(x, y);
				// Corners are tested before the body, so a press on a handle that also lies inside
				// the crop resizes rather than moves.
				if (hit > 0) {
					// remember which corner was hit
					activeCorner = hit;
					touchState = stateResize;
					handled = true;
				}else if (centerHandleRect.contains(x,y) || cropRect.contains(x, y)) {
					touchState = stateMove;
					handled = true;
				}
				break;
			// Both up and cancel end the gesture.
			case MotionEvent.ACTION_UP:
				touchState = stateIdle;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchState == stateResize) {
					moveCorner(x, y);
				} else if (touchState == stateMove) {
					moveCropRect(x - lastTouchX, y - lastTouchY);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				touchState = stateIdle;
				break;
		}

		// Stored after every event, including down, so the first move delta is measured from the
		// press point.
		lastTouchX = x;
		lastTouchY = y;

		return handled;
	}

	public void setIsNeedToDrawBorder(boolean drawBorder){
		this.drawBorder = drawBorder;
		invalidate();
	}

	/**
	 * Sets bounds and crop to the same rect and then insets the crop 2dp; ratio is left as it was,
	 * so an earlier positive ratio still drives corner drags.
	 */
	public void setCropRect(RectF rect){
		if (rect != null) {
			cropRectMode = true;
			imageBounds.set(rect);
			cropRect.set(rect);
			scaleRectUniform(cropRect, 1.0f);
			invalidate();
		}
	}

	/**
	 * A negative ratio falls back to free-form. Otherwise the crop fits the limiting side, less
	 * minCropSize, and is centred. Image 1000x800 with ratio 1 and minCropSize 105 gives 695x695.
	 */
	public void setCropRectWithRatio(RectF imageRect,float ratio1) {
		// Any exception is dropped, leaving fields set before it as they are.
		try {
		ratio = ratio1;
		if (ratio < 0) {
			setCropRect(imageRect);
			return;
		}
		cropRectMode = false;
		imageBounds.set(imageRect);
		cropRect.set(imageRect);
		// Both orientation branches compute alike; only ratio against imageRatio decides. A
		// 600x1000 image with ratio 1 (imageRatio 0.6) and minCropSize 105 gives 495x495.
		float imageRatio = 1f * imageBounds.width() / imageBounds.height();
		float newWidth, newHeight;

		if (cropRect.width() >= cropRect.height()) {
			if (ratio >= imageRatio) {
				newWidth = imageRect.width()-minCropSize;
				newHeight = newWidth / ratio;
			} else {
				newHeight = cropRect.height()-minCropSize;
				newWidth = newHeight * ratio;
			}
		} else {
			if (ratio >= imageRatio) {
				newWidth = imageRect.width()-minCropSize;
				newHeight = newWidth / ratio;
			} else {
				newHeight = cropRect.height()-minCropSize;
				newWidth = newHeight * ratio;
			}
		}

		float sx = newWidth / cropRect.width();
		float sy = newHeight / cropRect.height();

		// cropRectMode was cleared above, so this takes the ratio branch and centres the new size.
		scaleRectByFactors(cropRect, sx, sy);

		invalidate();
	  }catch (Exception e){}
	}

	public RectF getCropRect() {
		// Returns a copy, so the caller can change it without moving the crop.
		return new RectF(cropRect);
	}
	public float getRatio(){
		return ratio;
	}


	/**
	 * Changes only the mode for the next corner drag; the current crop is not refitted.
	 */
	public void setRatio(float ratio){
		this.ratio =ratio;
	}
}
