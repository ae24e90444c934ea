/*
 * Builds a frame overlay bitmap for an image of a given size by stacking a center texture between
 * two end pieces, left and right for landscape sizes or top and bottom for square and portrait
 * ones, each scaled from a 640-pixel base onto a transparent canvas. The constructor with a size
 * calls setSize, which creates the canvas and picks direction, offset and scale. Callers then use
 * setCategory to choose the folder and name prefix, setIndex to build the index string, and
 * loadBitmaps to load the pieces and draw them. setIndex reads the prefix, so setCategory must
 * come first. The two static category strings are shared by every instance and are reassigned by
 * each constructor.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.brinelin.imageeditlibrary.editimage.download.FrameResources;

import java.io.File;
import java.io.InputStream;

public class FrameHelper
{
	public enum Direction
	{
		None,
		Horizontal,
		Vertical,
	}

	private String index;
	public static String frameCategory;
	public static String colorCategory;
	private final int baseWidth = 640;
	private final int baseHeight = 640;
	private float scale;
	/**
	 * Vertical for square or portrait sizes, Horizontal for landscape, and None while either side
	 * is zero or less.
	 */
	Direction direction = Direction.None;
	/**
	 * Half the difference between the long and short side: the coordinate where the first end
	 * piece stops and the center piece starts.
	 */
	private float offset;

	private int width;
	private int height;
	public Bitmap centerBitmap;
	public Bitmap leftBitmap;
	public Bitmap topBitmap;
	public Bitmap rightBitmap;
	public Bitmap bottomBitmap;

	private Bitmap canvasBitmap;
	private String folder = colorCategory;
	private Paint paint;
	private Matrix matrix;
	private Canvas canvas;
	private Context context;
	private String namePrefix = "shape_texture_";

	public FrameHelper(FrameView frameView)
	{
		context = frameView.getContext().getApplicationContext();
		frameCategory = FrameResources.getFrameDir(context);
		colorCategory = "frame_color";
	}

	private void updateDirection()
	{
		// Example: 600x800 gives Vertical with offset round(100) = 100, and 800x600 gives
		// Horizontal with offset 100.
		if (width > 0 && height > 0)
		{
			if (width <= height)
			{
				direction = Direction.Vertical;
				offset = Math.round(((float) height - width) * 0.5f);
			}
			else if (height < width)
			{
				direction = Direction.Horizontal;
				offset = Math.round(((float) width - height) * 0.5f);
			}
		}
		else
		{
			direction = Direction.None;
		}
	}

	private void updateScale()
	{
		if (direction == Direction.None)
		{
			scale = 0;
		}
		else if (direction == Direction.Vertical)
		{
			// The short side divided by the base gives the scale: for 600x800 this is 600 / 640 =
			// 0.9375.
			scale = width * 1.0f / baseWidth;
		}
		else if (direction == Direction.Horizontal)
		{
			// Landscape divides the short side, the height, by baseWidth. This equals baseHeight,
			// so 800x600 also scales by 0.9375.
			scale = height * 1.0f / baseWidth;
		}
	}

	/**
	 * A zero or negative size, or a failed allocation, is swallowed and leaves canvasBitmap unset,
	 * and drawFrame then returns early.
	 */
	private void initBitmap()
	{
		try
		{
			canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(canvasBitmap);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			matrix = new Matrix();
		}
		catch (OutOfMemoryError e)
		{
		}
		catch (IllegalArgumentException e)
		{
		}
	}

	private String getBottomName()
	{
		return namePrefix + index + "_bottom.png";
	}

	private String getLeftName()
	{
		return namePrefix + index + "_left.png";
	}

	private String getRightName()
	{
		return namePrefix + index + "_right.png";
	}

	private String getTopName()
	{
		return namePrefix + index + "_top.png";
	}

	private void recycleBitmap(Bitmap b)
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

	public void drawFrame()
	{
		if (centerBitmap == null || centerBitmap.isRecycled())
		{
			return;
		}
		if (canvasBitmap == null || canvasBitmap.isRecycled())
		{
			return;
		}
		// The matrix is reset and then scaled, and each postTranslate adds to the previous one, so
		// each piece starts where the one before ended. For landscape, the left piece ends at x =
		// offset, the center spans from offset, and the right piece follows after scale *
		// centerWidth.
		matrix.reset();
		matrix.postScale(scale, scale);
		switch (direction)
		{
		case Horizontal:
			// Clearing comes before the end-piece check, so a missing end piece leaves a fully
			// transparent canvas.
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			if (leftBitmap == null || rightBitmap == null)
			{
				break;
			}
			matrix.postTranslate(offset - scale * leftBitmap.getWidth(), 0);
			canvas.drawBitmap(leftBitmap, matrix, paint);
			matrix.postTranslate(scale * leftBitmap.getWidth(), 0);
			canvas.drawBitmap(centerBitmap, matrix, paint);
			matrix.postTranslate(scale * centerBitmap.getWidth(), 0);
			canvas.drawBitmap(rightBitmap, matrix, paint);
			break;
		case Vertical:
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			if (topBitmap == null || bottomBitmap == null)
			{
				break;
			}
			matrix.postTranslate(0, offset - scale * topBitmap.getHeight());
			canvas.drawBitmap(topBitmap, matrix, paint);
			matrix.postTranslate(0, scale * topBitmap.getHeight());
			canvas.drawBitmap(centerBitmap, matrix, paint);
			matrix.postTranslate(0, scale * centerBitmap.getHeight());
			canvas.drawBitmap(bottomBitmap, matrix, paint);
			break;
		case None:
		default:
			break;
		}
	}

	public Bitmap getCanvasBitmap()
	{
		return canvasBitmap;
	}

	public void loadBitmaps()
	{
		// Direction must already be set by setSize. Only the pair of end pieces for that direction
		// is reloaded; the other pair keeps whatever it held.
		centerBitmap = loadBitmap(getCenterName());
		switch (direction)
		{
		case Horizontal:
			leftBitmap = loadBitmap(getLeftName());
			rightBitmap = loadBitmap(getRightName());
			break;
		case Vertical:
			topBitmap = loadBitmap(getTopName());
			bottomBitmap = loadBitmap(getBottomName());
			break;
		case None:
		default:
			break;
		}
		drawFrame();
	}

	public String getCenterName()
	{
		return namePrefix + index + ".png";
	}

	public Bitmap loadBitmap(String name)
	{
		try
		{
			// The reference comparison matches because namePrefix is only assigned string
			// literals. Texture names come from the app assets, and frame names are decoded from a
			// file path under the frame directory.
			if (namePrefix == "shape_texture_")
			{
				InputStream is = context.getAssets().open(folder + File.separator + name);
				try
				{
					return BitmapFactory.decodeStream(is);
				}
				finally
				{
					try
					{
						is.close();
					}
					catch (Exception e)
					{
					}
				}
			}
			else
			{
				return BitmapFactory.decodeFile(folder + File.separator + name);
			}
		}
		catch (Exception e)
		{
			// Any exception or out-of-memory error while opening or decoding yields null, and
			// drawFrame skips drawing when the center is null.
			return null;
		}
		catch (OutOfMemoryError o)
		{
			return null;
		}
	}

	public void recycleAll()
	{
		recycleBitmap(centerBitmap);
		recycleBitmap(leftBitmap);
		recycleBitmap(topBitmap);
		recycleBitmap(rightBitmap);
		recycleBitmap(bottomBitmap);
		recycleBitmap(canvasBitmap);
	}

	public void setCategory(String category)
	{
		// An unknown category falls back to the texture folder and prefix.
		if (colorCategory.equals(category))
		{
			folder = colorCategory;
			namePrefix = "shape_texture_";
		}
		else if (frameCategory.equals(category))
		{
			folder = frameCategory;
			namePrefix = "shape_frame_";
		}
		else
		{
			folder = colorCategory;
			namePrefix = "shape_texture_";
		}
	}

	public void setIndex(int i)
	{
		// Texture indices are remapped and then padded to two digits. For example, 3 becomes 9 and
		// gives "09", 20 becomes 26, and 25 becomes 5 and gives "05". Frame indices are only
		// padded, so 7 gives "07".
		if (namePrefix == "shape_texture_")
		{
			if (i <= 20)
			{
				i += 6;
			}
			else
			{
				i = i - 20;
			}
			if (i < 10)
				index = "0" + i;
			else
				index = "" + i;
		}
		else
		{
			index = "" + (i < 10 ? "0" + i : i);
		}
	}

	public void setSize(int w, int h)
	{
		width = w;
		height = h;
		// The canvas is allocated before direction and scale are derived from the new size.
		initBitmap();
		updateDirection();
		updateScale();
	}

	public FrameHelper(FrameView frameView, int w, int h)
	{
		this(frameView);
		setSize(w, h);
		
	}
}
