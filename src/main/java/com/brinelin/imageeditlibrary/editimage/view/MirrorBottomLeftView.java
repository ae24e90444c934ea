/*
 * An image view that draws a copy of a bitmap, scaled to a set height, through its own matrix.
 * While matrixSet is false, the next onDraw centers the image and enlarges it about the view
 * center so it spans at least half the screen width. After that, callers move or scale it with
 * translateBy, setScale or setMatrix. setViewHeight must come before setBitmap, because the scaled
 * size is derived from it.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.common.code.util.ScreenUtil;

public class MirrorBottomLeftView extends AppCompatImageView
{
	private float scaledWidth;
	private float viewHeight;
	private Bitmap scaledBitmap;
	private Matrix matrix = new Matrix();
	private int bitmapWidth;
	private int bitmapHeight;
	private boolean matrixSet = false;

	private Paint paint;
	private float fitScale = 1.0f;

	public MirrorBottomLeftView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		matrix = new Matrix();
	}

	public void setBitmap(Bitmap bmp)
	{
		// 按视图高度等比缩放图片
		float bWidth = bmp.getWidth() * 1.0f;
		float bHeight = bmp.getHeight() * 1.0f;
		// Both branches compute viewHeight * width / height. Example: 800x600 with viewHeight 300
		// gives 400.
		if (bWidth > bHeight)
			scaledWidth = viewHeight * (bWidth / bHeight);
		else
			scaledWidth = viewHeight / (bHeight / bWidth);
		if (scaledWidth < ScreenUtil.getScreenWidth() / 2)
		{
			// Example: screen width 1080 and scaled width 400 give 540 / 400 + 0.05 = 1.4. Wider
			// images leave fitScale at its previous value.
			fitScale = ((ScreenUtil.getScreenWidth() / 2) / scaledWidth) + 0.05f;
		}
		// The size is truncated to whole pixels, and a zero viewHeight makes createScaledBitmap
		// throw.
		scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) scaledWidth, (int) viewHeight, true);
		bitmapWidth = scaledBitmap.getWidth();
		bitmapHeight = scaledBitmap.getHeight();
	}

	public void refresh()
	{
		try
		{
			// Resetting while no position is set lets the next onDraw center and fit again. With
			// scaledBitmap null, the exception is caught.
			if (!matrixSet)
			{
				matrix.reset();
				matrixSet = false;
			}
			bitmapWidth = scaledBitmap.getWidth();
			bitmapHeight = scaledBitmap.getHeight();
			invalidate();
		}
		catch (Exception e)
		{

		}
		catch (OutOfMemoryError outOfMemoryError)
		{
		}

	}

	public void clearMatrixFlag()
	{
		matrixSet = false;
	}

	public void recycleBitmap()
	{
		try
		{
			if (scaledBitmap != null && !scaledBitmap.isRecycled())
			{
				scaledBitmap.recycle();
				scaledBitmap = null;
			}
		}
		catch (Exception e)
		{
		}

	}

	public void nudge()
	{
		matrixSet = true;

		// move the matrix back and forth to force a redraw
		final float one = 1.0f;
		matrix.postTranslate(one, one);
		invalidate();
		matrix.postTranslate(-one, -one);
		invalidate();
	}

	public void translateBy(float xd, float yd)
	{
		matrixSet = true;
		matrix.postTranslate(xd, yd);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		try
		{
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			if (!matrixSet)
			{
				// Integer division centers the bitmap, then fitScale enlarges it about the view
				// center. Example: view 1080x600 and bitmap 400x300 give a translate of (340, 150)
				// followed by a scale of 1.4 about (540, 300).
				matrix.postTranslate((width / 2 - bitmapWidth / 2), (height / 2 - bitmapHeight / 2));
				matrix.postScale(fitScale, fitScale, getWidth() / 2, getHeight() / 2);
				matrixSet = true;
			}
			// A new filter is made on every draw and turns on anti-aliasing and bitmap filtering.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			if (scaledBitmap != null)
				canvas.drawBitmap(scaledBitmap, matrix, paint);
		}
		catch (Exception e)
		{
		}

	}

	public void setMatrix(Matrix m)
	{
		matrixSet = true;
		// The caller's matrix object is kept by reference, so later translateBy and setScale calls
		// change that same object.
		matrix = m;
		invalidate();
	}

	public void setScale(float f)
	{
		matrixSet = true;
		matrix.postScale(f, f, getWidth() / 2, getHeight() / 2);
		invalidate();
	}

	public void setViewHeight(int h)
	{
		viewHeight = h;
	}
}
