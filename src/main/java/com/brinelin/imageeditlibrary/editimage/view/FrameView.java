/*
 * Composites, into an off-screen bitmap the size of the view, an optional fill drawable with the
 * image area cleared (status 1), the source image, and a frame overlay built by FrameHelper
 * (status 2), then copies that bitmap to the screen on each draw. setBitmap sets the image,
 * centers it and creates the helper. onSizeChanged records the view size and allocates the
 * off-screen bitmap. setOptimizationFrame loads a frame and switches to status 2. In status 2, one
 * finger drags the image and two fingers pinch-zoom it through sourceMatrix. getFrameCanvasBitmap
 * exports the composed pixels, and release frees the bitmaps and drops references.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.R;

public class FrameView extends View
{
	private enum TouchMode
	{
		NONE,
		DRAG,
		ZOOM,
	}

	private Context context;
	private Matrix sourceMatrix;
	private int touchSlop;

	private Paint maskPaint;

	private Paint strokePaint;
	private Paint framePaint;
	private Canvas frameCanvas;
	private Bitmap frameBitmap;
	private Paint clearPaint;
	private Paint bitmapPaint;
	private boolean touchEnabled;
	/**
	 * 1 draws the fill with the image area cleared, and 2 draws the frame overlay and lets touches
	 * move the image. Any other value draws only the source stretched into frameRect.
	 */
	private int currentStatus = 0;
	private int frameIndex = -1;
	private int fillPosition = -1;

	public float inset;
	/**
	 * Where the source image sits in view coordinates. updateRect centers it, and drawSource snaps
	 * it to the bitmap's own size when the image fills the screen. visibleRect and boundsRect are
	 * copied from it.
	 */
	private RectF frameRect;
	private RectF visibleRect;
	private Rect boundsRect;
	private int viewWidth = -1;
	private int viewHeight = -1;
	private TouchMode touchMode = TouchMode.NONE;

	private float lastX;
	private float lastY;
	private float lastAngle;
	private boolean moved;
	private float lastDistance;
	private PointF midPoint = new PointF();
	/**
	 * The product of every accepted pinch factor, kept at or above minScale.
	 */
	private float zoomScale = 1f;
	private float minScale = 0.25f;
	private int bitmapWidth;
	private int bitmapHeight;
	private Bitmap sourceBitmap;
	private Bitmap edgeBitmap;
	private Bitmap overlayBitmap;

	private Drawable fillDrawable;
	private boolean fillIsColor = false;
	/**
	 * Height divided by width. At 2.05 or above the overlay is split into a body and a 20dp edge
	 * strip that is drawn at top and bottom.
	 */
	private float aspectRatio;// 宽高比设置小于2.05 不需要裁剪

	private int screenWidth;
	private int screenHeight;
	/**
	 * topOffset and bottomOffset are subtracted from the screen height to decide whether the image
	 * fills the space between the two galleries.
	 */
	private int topOffset;
	private int bottomOffset;
	private FrameHelper frameHelper;

	private void clearCanvas(Canvas c)
	{
		// clearPaint uses CLEAR mode, so this wipes the whole off-screen bitmap to transparent
		// before each composition.
		c.drawPaint(clearPaint);
	}

	private float calcAngle(MotionEvent event)
	{
		double x = event.getX(0) - event.getX(1);
		double y = event.getY(0) - event.getY(1);

		// The angle in degrees, from -180 to 180, of the line from the second pointer to the
		// first.
		double radian = Math.atan2(y, x);
		float angle = (float) Math.toDegrees(radian);
		return angle;
	}

	private PointF calcMidPoint(MotionEvent event)
	{
		float midX = (event.getX(1) + event.getX(0)) * 0.5f;
		float midY = (event.getY(1) + event.getY(0)) * 0.5f;
		// Writes into the shared midPoint field and returns that same object.
		midPoint.set(midX, midY);
		return midPoint;
	}

	private void dragImage(MotionEvent event)
	{
		if (sourceBitmap == null)
		{
			return;
		}
		// Applies only the movement since the previous event, then stores the new position so
		// successive moves add up.
		sourceMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
		lastX = event.getX();
		lastY = event.getY();
		invalidate();
	}

	private boolean checkMoved(float x, float y)
	{
		// Latches moved once either axis reaches touchSlop. It stays true until ACTION_UP clears
		// it, so later small moves still act.
		if (Math.abs(x - lastX) >= touchSlop || Math.abs(y - lastY) >= touchSlop)
		{
			moved = true;
		}
		return moved;
	}

	private void init(Context context)
	{
		this.context = context;
		sourceMatrix = new Matrix();
		touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);

		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.GREEN);
		strokePaint.setStrokeWidth(4);

		framePaint = new Paint();
		framePaint.setAntiAlias(true);
		framePaint.setDither(true);
		framePaint.setFilterBitmap(true);
		framePaint.setAlpha(255);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setDither(true);
		bitmapPaint.setFilterBitmap(true);

		// Zero inset makes boundsRect equal frameRect rounded.
		inset = DensityUtil.dpToPx(0);

		frameRect = new RectF();
		visibleRect = new RectF();
		boundsRect = new Rect();

		initPaints();

		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		topOffset = context.getResources().getDimensionPixelOffset(R.dimen.TopGalleryHeight);
		bottomOffset = context.getResources().getDimensionPixelOffset(R.dimen.BottomGalleryHeight);
	}

	private void initPaints()
	{
		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setStyle(Paint.Style.STROKE);

		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	private void drawFill(Canvas canvas)
	{
		if (fillDrawable != null && currentStatus == 1)
		{
			// The fill is drawn over its bounds and then frameRect is filled with the CLEAR paint,
			// punching a transparent hole that drawSource fills with the image. The paint is set
			// back to STROKE afterwards. This path reads sourceBitmap, which status 1 expects to
			// be set.
			fillDrawable.draw(canvas);
			if (sourceBitmap.getWidth() >= screenWidth)
			{
				// Example: screen width 1080 and bitmap width 1200 give left 0 and right 1200,
				// replacing the centered position.
				frameRect.left = inset;
				frameRect.right = sourceBitmap.getWidth() - inset;
			}
			if (sourceBitmap.getHeight() >= screenHeight - topOffset - bottomOffset)
			{
				frameRect.top = inset;
				frameRect.bottom = sourceBitmap.getHeight() - inset;
			}
			clearPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(frameRect, clearPaint);
			clearPaint.setStyle(Paint.Style.STROKE);
		}
	}

	private void drawOverlay(Canvas canvas)
	{
		if (overlayBitmap != null && currentStatus == 2)
		{
			canvas.save();
			// Tall images draw the edge strip 20dp high at the top of visibleRect and the body
			// shifted down 20dp into visibleRect. A second strip is translated by the canvas
			// height minus 20dp, so it lands visibleRect.top below the canvas bottom edge minus
			// 20dp.
			if (aspectRatio >= 2.05)
			{
				canvas.drawBitmap(edgeBitmap, null, new RectF(visibleRect.left, visibleRect.top, visibleRect.left + visibleRect.width(), visibleRect.top + DensityUtil.dp2px(20)), framePaint);
				canvas.save();
				canvas.translate(0, DensityUtil.dp2px(20));
				canvas.drawBitmap(overlayBitmap, null, visibleRect, framePaint);
				canvas.restore();
				canvas.save();
				canvas.translate(0, (canvas.getHeight() - DensityUtil.dp2px(20)));
				canvas.drawBitmap(edgeBitmap, null, new RectF(visibleRect.left, visibleRect.top, visibleRect.left + visibleRect.width(), visibleRect.top + DensityUtil.dp2px(20)), framePaint);
				canvas.restore();
			}
			else
				canvas.drawBitmap(overlayBitmap, Math.round(visibleRect.left), Math.round(visibleRect.top), framePaint);
			canvas.restore();
		}
	}

	private void drawSource(Canvas canvas)
	{
		if (sourceBitmap == null)
		{
			return;
		}
		if (sourceBitmap.getWidth() >= screenWidth)
		{
			frameRect.left = inset;
			frameRect.right = sourceBitmap.getWidth() - inset;
		}
		if (sourceBitmap.getHeight() >= screenHeight - topOffset - bottomOffset)
		{
			frameRect.top = inset;
			frameRect.bottom = sourceBitmap.getHeight() - inset;
		}
		// With the view size unknown, nothing is drawn, although frameRect may already have been
		// snapped above.
		if (isSizeInvalid())
		{
			return;
		}
		if (sourceBitmap == null || sourceBitmap.isRecycled())
		{
			return;
		}
		canvas.save();
		// Clipping keeps a dragged or zoomed image inside frameRect.
		canvas.clipRect(frameRect);
		if (currentStatus != 2)
		{
			// Outside status 2 the bitmap is stretched into frameRect and any drag or zoom in
			// sourceMatrix is ignored.
			canvas.drawBitmap(sourceBitmap, null, frameRect, bitmapPaint);
		}
		else
		{
			canvas.drawBitmap(sourceBitmap, sourceMatrix, bitmapPaint);
		}
		canvas.restore();
	}

	private void updateRect()
	{
		// The bitmap is centered at its native size. Example: view 1080x1500 and bitmap 800x600
		// give left 140, top 450, right 940 and bottom 1050, and the matrix becomes a plain
		// translate to (140, 450), dropping earlier drags and zooms.
		frameRect.left = viewWidth * 0.5f - bitmapWidth * 0.5f;
		frameRect.top = viewHeight * 0.5f - bitmapHeight * 0.5f;
		frameRect.right = frameRect.left + bitmapWidth;
		frameRect.bottom = frameRect.top + bitmapHeight;
		sourceMatrix.reset();
		sourceMatrix.postTranslate(frameRect.left, frameRect.top);
		
	}

	private void updateLayout()
	{
		// Without a source bitmap the rectangles and fill bounds keep their old values.
		if (sourceBitmap == null)
			return;
		updateRect();
		setVisibleRect(frameRect);
		updateBounds(frameRect);
		if (fillDrawable != null)
		{
			fillDrawable.setBounds(boundsRect);
		}
	}

	private void zoomImage(MotionEvent e)
	{
		if (sourceBitmap == null)
		{
			return;
		}
		if (e.getPointerCount() < 2)
		{
			return;
		}
		float distance = getDistance(e);
		// The ratio of the current finger distance to the last accepted one. Scaling happens about
		// the midpoint captured at the second finger's down event.
		float scale = distance / lastDistance;
		// This reduces to zoomScale * scale. Example: zoomScale 0.3 with fingers moving from 200
		// to 150 gives 0.225, which is rejected. lastDistance then stays 200, so the next ratio is
		// still measured from 200.
		if (bitmapWidth * zoomScale * scale / bitmapWidth < minScale)
		{
			return;
		}
		sourceMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
		zoomScale = zoomScale * scale;
		lastDistance = distance;
		invalidate();
	}

	private float getDistance(MotionEvent e)
	{
		float x = e.getX(0) - e.getX(1);
		float y = e.getY(0) - e.getY(1);
		float distance = (float) Math.sqrt(x * x + y * y);
		return distance;
	}

	public boolean isSizeInvalid()
	{
		// -1 means no size has arrived yet from onSizeChanged, setWidth or setHeight.
		if (viewWidth == -1 || viewHeight == -1)
		{
			return true;
		}
		return false;
	}

	public int getCurrentStatus()
	{
		return currentStatus;
	}

	public int getFillPosition()
	{
		return fillPosition;
	}

	/**
	 * Status 1 crops to boundsRect. Other states crop to frameRect only if it fits inside, and
	 * otherwise return a copy of the whole bitmap, which onDraw keeps redrawing. Returns null if
	 * there is no bitmap or the crop throws.
	 */
	public Bitmap getFrameCanvasBitmap()
	{
		try
		{
			if (frameBitmap != null && !frameBitmap.isRecycled())
			{
				if (currentStatus == 1)
				{
					return Bitmap.createBitmap(frameBitmap, boundsRect.left, boundsRect.top, boundsRect.width(), boundsRect.height());
				}
				else
				{
					// Only the right and bottom edges are checked. A negative left or top makes
					// createBitmap throw, and the method then returns null.
					if (frameRect.left + frameRect.width() <= frameBitmap.getWidth() && frameRect.top + frameRect.height() <= frameBitmap.getHeight())
					{
						return Bitmap.createBitmap(frameBitmap, Math.round(frameRect.left), Math.round(frameRect.top), Math.round(frameRect.width()), Math.round(frameRect.height()));
					}
				}
				return frameBitmap.copy(frameBitmap.getConfig(), false);
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	protected void recycleBitmap(Bitmap b)
	{
		try
		{
			if (b != null && !b.isRecycled())
			{
				b.recycle();
			}
		}
		catch (Exception e)
		{
		}
	}

	public void release()
	{
		// The source bitmap passed to setBitmap is recycled here too, so the caller cannot draw it
		// afterwards. overlayBitmap may be the helper's own canvas bitmap; recycleBitmap skips a
		// bitmap that is already recycled.
		recycleBitmap(overlayBitmap);
		recycleBitmap(edgeBitmap);
		recycleBitmap(frameBitmap);
		recycleBitmap(sourceBitmap);
		fillDrawable = null;
		if (frameHelper != null)
		{
			frameHelper.recycleAll();
			frameHelper = null;
		}
		this.context = null;
		if (frameCanvas != null)
		{
			this.frameCanvas.setBitmap(null);
			this.frameCanvas = null;
		}
		sourceMatrix = null;
		frameRect = null;
		visibleRect = null;
		boundsRect = null;
		maskPaint = null;
		framePaint = null;
		bitmapPaint = null;
		clearPaint = null;
		strokePaint = null;
	}

	public FrameView(Context context)
	{
		super(context);
		init(context);
	}

	public FrameView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public FrameView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Each draw recomposes fill, source and overlay in that order, so the overlay sits on top.
		// Any exception is swallowed, and the screen then keeps its previous content.
		super.onDraw(canvas);
		try
		{
			clearCanvas(frameCanvas);
			drawFill(frameCanvas);
			drawSource(frameCanvas);
			drawOverlay(frameCanvas);
			if (frameBitmap != null && !frameBitmap.isRecycled())
			{

				canvas.drawBitmap(frameBitmap, 0, 0, bitmapPaint);
			}
		}
		catch (Exception e)
		{
		}
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		try
		{
			super.onSizeChanged(w, h, oldw, oldh);
			this.viewWidth = w;
			this.viewHeight = h;
			// Layout runs before the off-screen bitmap is created. An out-of-memory error leaves
			// the previous bitmap and canvas in place.
			updateLayout();
			createFrameCanvas();
			invalidate();
		}
		catch (OutOfMemoryError e)
		{
		}
		
		

	}

	private void createFrameCanvas()
	{
		if (viewWidth == 0 || viewHeight == 0)
		{
			return;
		}
		// The new bitmap is allocated before the old one is recycled, so a failed allocation
		// throws before the old one is lost.
		Bitmap oldBitmap = frameBitmap;
		frameBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		frameCanvas = new Canvas(frameBitmap);
		recycleBitmap(oldBitmap);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!touchEnabled)
		{
			// Events are consumed even when touch is disabled.
			return true;
		}
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			touchMode = TouchMode.DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			touchMode = TouchMode.ZOOM;
			lastDistance = getDistance(event);
			lastAngle = calcAngle(event);
			midPoint = calcMidPoint(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves act only in status 2 until the slop is crossed, and after that they act in any
			// status until the finger lifts.
			if (moved || (currentStatus == 2 && checkMoved(x, y)))
			{
				switch (touchMode)
				{
				case NONE:
					break;
				case DRAG:
					dragImage(event);
					break;
				case ZOOM:
					// A second pointer lifting is not handled, so the mode stays ZOOM and
					// zoomImage ignores the remaining single-pointer moves.
					zoomImage(event);
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (moved)
			{
				// The mode stays DRAG after a tap without movement. This has no effect until the
				// next down event sets it again.
				touchMode = TouchMode.NONE;
			}
			moved = false;
			break;

		}
		return true;
	}

	public int setCurrentStatus(int status)
	{
		currentStatus = status;
		return status;
	}

	public void updateBounds(RectF rect)
	{
		// Example: frameRect (140.4, 450, 940.4, 1050) with zero inset gives bounds (140, 450,
		// 940, 1050).
		int left = Math.round(rect.left - inset);
		int top = Math.round(rect.top - inset);
		int right = Math.round(rect.right + inset);
		int bottom = Math.round(rect.bottom + inset);
		boundsRect.set(left, top, right, bottom);
	}

	public void setVisibleRect(RectF rect)
	{
		visibleRect.set(rect);
	}

	/**
	 * The same bitmap only triggers a redraw. A new bitmap rebuilds the frame helper, aspect
	 * ratio (height/width) and layout.
	 */
	public void setBitmap(Bitmap b)
	{
		if (b == null)
		{
			return;
		}
		else if (sourceBitmap != b)
		{
			sourceBitmap = b;
			bitmapWidth = sourceBitmap.getWidth();
			bitmapHeight = sourceBitmap.getHeight();
			// Example: 1000x2100 gives 2.1, which takes the split-overlay branch in drawOverlay.
			aspectRatio = bitmapHeight * 1.0f / bitmapWidth * 1.0f;
			updateLayout();
			// The helper is sized to the bitmap, not the view, so its overlay matches the image's
			// pixel size.
			frameHelper = new FrameHelper(this, bitmapWidth, bitmapHeight);
		}
		invalidate();
	}

	public void setCategory(String category)
	{
		if (frameHelper != null)
		{
			frameHelper.setCategory(category);
		}
	}

	public void setFillIsColor(boolean isColor)
	{
		fillIsColor = isColor;
	}

	public void setFrameAlpha(int alpha)
	{
		framePaint.setAlpha(alpha);
		invalidate();
	}

	public void setHeight(int height)
	{
		// Non-positive heights are ignored. setWidth, by contrast, accepts 0, and
		// createFrameCanvas skips a zero size.
		if (height > 0)
		{
			viewHeight = height;
		}
	}

	public void setIsCanTouchAble(boolean canTouchAble)
	{
		touchEnabled = canTouchAble;
	}

	public void setOptimizationFrame(int index)
	{
		frameIndex = index;
		setCurrentStatus(2);
		fillPosition = -1;
		fillDrawable = null;
		if (frameHelper != null)
		{
			// The helper receives the index plus one, and the loaded pieces are drawn into the
			// helper's canvas.
			frameHelper.setIndex(index + 1);
			frameHelper.loadBitmaps();
			// A non-null edge strip means the overlay and strip are separate crops from an earlier
			// tall frame, so both are freed. Otherwise overlayBitmap is the helper's own canvas
			// bitmap, which the helper reuses.
			if (edgeBitmap != null)
			{
				recycleBitmap(overlayBitmap);
				recycleBitmap(edgeBitmap);
				edgeBitmap = null;
			}
			overlayBitmap = frameHelper.getCanvasBitmap();

			if (aspectRatio >= 2.05)
			{
				// For tall images the overlay becomes a crop of the helper's canvas, and a 20dp
				// strip is cut from that crop for drawOverlay's top and bottom edges.
				overlayBitmap = BitmapUtil.cropBitmap(overlayBitmap, 0, DensityUtil.dp2px(40), overlayBitmap.getWidth(), overlayBitmap.getHeight() - DensityUtil.dp2px(40));
				edgeBitmap = BitmapUtil.cropBitmap(overlayBitmap, 0, 0, overlayBitmap.getWidth(), DensityUtil.dp2px(20));// 造一个边条的分割图上下使用
			}
		}
		invalidate();
	}

	public void setWidth(int width)
	{
		if (width >= 0)
		{
			viewWidth = width;
		}
	}

}
