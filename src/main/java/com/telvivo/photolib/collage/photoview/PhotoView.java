package com.telvivo.photolib.collage.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The background photo of the collage canvas. It shows a bitmap, a solid colour or a gradient
 * resource, and keeps the flags the draft and template writers read back (where the picture came
 * from, its colour and gradient, its path). The user can move and pinch the picture: the
 * supplementary matrix is drawn on top of the ImageView's own scale type. The four corners of the
 * picture on screen are x1,y1 (top left), x2,y2 (top right), x3,y3 (bottom left), x4,y4 (bottom
 * right).
 */
public class PhotoView extends AppCompatImageView implements OnGestureListener {

    /**
     * Size of the last laid out canvas photo; the control view centres its guides on it.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Whether the control view draws the centre guides while a view is dragged.
     */
    public static boolean showEdgeGuide = true;

    public boolean drawBorder;
    public boolean fromGif;
    public boolean highlighted;

    private final Matrix suppMatrix = new Matrix();
    private final TouchGestureDetector gestureDetector;
    private PhotoViewController.ActionListener actionListener;
    private ScaleType pendingScaleType;

    private int color = Color.WHITE;
    private boolean fromColor;
    private boolean fromGradient;
    private int gradientResId;
    private int gradientType;
    private int gradientStartColor;
    private int gradientEndColor;
    private boolean themeBackground;
    private int themeResource;
    private boolean fromFilter;
    private boolean fromNetPhoto;
    private boolean fromTemplate;
    private boolean fromMyDesign;
    private boolean fromUGCpackage;
    private boolean edited;
    private boolean first;
    private boolean steping;
    private boolean delete;
    private boolean locked;
    private boolean pinned;
    private boolean isManuallyAdded;
    private int lastIndex;
    private int templateResource;
    private String resourcePath;
    private String originalPath;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new TouchGestureDetector(context, this, this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fromColor && getDrawable() == null) {
            canvas.drawColor(color);
        }
        // A gradient made of two colours (no resource): 0 runs left to right, 1 top to bottom, 2
        // diagonal and 3 radial from the centre, as the shapes draw theirs.
        if (fromGradient && gradientResId == 0 && getImageBitmap() == null && gradientType >= 0) {
            float w = getWidth();
            float h = getHeight();
            Paint paint = new Paint();
            paint.setShader(gradientType == 0 ? new LinearGradient(0, h / 2, w, h / 2, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP)
                    : gradientType == 1 ? new LinearGradient(w / 2, 0, w / 2, h, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP)
                    : gradientType == 2 ? new LinearGradient(0, 0, w, h, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP)
                    : new RadialGradient(w / 2, h / 2, Math.max(w, h) / 2, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
        }
        canvas.save();
        canvas.concat(suppMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * A touch selects the photo; a locked or pinned photo does not move.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && actionListener != null) {
            actionListener.onPhotoSelected(this);
        }
        if (locked || pinned) {
            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onDrag(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        edited = true;
        invalidate();
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        edited = true;
        invalidate();
    }

    /**
     * The listener that hears of drags on this photo (a drag start saves the photo for undo).
     */
    public PhotoViewController.ActionListener getDragHost() {
        return actionListener;
    }

    public PhotoView getDragInfo() {
        return this;
    }

    public void setActionListener(PhotoViewController.ActionListener listener) {
        this.actionListener = listener;
    }

    public PhotoViewController.ActionListener getActionListener() {
        return actionListener;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        pendingScaleType = scaleType;
        super.setScaleType(scaleType);
    }

    public ScaleType getPendingScaleType() {
        return pendingScaleType;
    }

    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * Drops the picture; the view keeps its flags.
     */
    public void releaseImage() {
        setImageBitmap(null);
    }

    public Matrix getSuppMatrix() {
        return new Matrix(suppMatrix);
    }

    public void setSuppMatrixDirectly(Matrix matrix) {
        suppMatrix.set(matrix);
        invalidate();
    }

    public void resetMatrix() {
        suppMatrix.reset();
        invalidate();
    }

    /**
     * The user scale of the picture (1 when it has not been pinched).
     */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * The four corners of the picture on the view: top left, top right, bottom left, bottom right.
     */
    private float[] getCorners() {
        Drawable drawable = getDrawable();
        RectF rect = drawable == null ? new RectF(0, 0, getWidth(), getHeight())
                : new RectF(drawable.getBounds());
        float[] pts = {rect.left, rect.top, rect.right, rect.top, rect.left, rect.bottom, rect.right, rect.bottom};
        Matrix matrix = new Matrix(drawable == null ? new Matrix() : getImageMatrix());
        matrix.postConcat(suppMatrix);
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.mapPoints(pts);
        return pts;
    }

    /**
     * Moves the picture so its corners land on the given points (a restored draft).
     */
    public void setPoints(PhotoPoints points) {
        if (points == null) {
            return;
        }
        suppMatrix.reset();
        float[] from = getCorners();
        float[] to = {points.x1, points.y1, points.x2, points.y2, points.x3, points.y3, points.x4, points.y4};
        suppMatrix.setPolyToPoly(from, 0, to, 0, 4);
        invalidate();
    }

    public float getX1() {
        return getCorners()[0];
    }

    public float getY1() {
        return getCorners()[1];
    }

    public float getX2() {
        return getCorners()[2];
    }

    public float getY2() {
        return getCorners()[3];
    }

    public float getX3() {
        return getCorners()[4];
    }

    public float getY3() {
        return getCorners()[5];
    }

    public float getX4() {
        return getCorners()[6];
    }

    public float getY4() {
        return getCorners()[7];
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        if (fromColor) {
            setBackgroundColor(color);
        }
        invalidate();
    }

    public boolean isFromColor() {
        return fromColor;
    }

    public void setFromColor(boolean fromColor) {
        this.fromColor = fromColor;
        if (fromColor) {
            setBackgroundColor(color);
        }
    }

    public boolean isFromGradient() {
        return fromGradient;
    }

    public void setFromGradient(boolean fromGradient, int resId) {
        this.fromGradient = fromGradient;
        this.gradientResId = resId;
    }

    public int getGradientResId() {
        return gradientResId;
    }

    public int getGradientType() {
        return gradientType;
    }

    public void setGradientType(int gradientType) {
        this.gradientType = gradientType;
    }

    public int getGradientStartColor() {
        return gradientStartColor;
    }

    public void setGradientStartColor(int gradientStartColor) {
        this.gradientStartColor = gradientStartColor;
    }

    public int getGradientEndColor() {
        return gradientEndColor;
    }

    public void setGradientEndColor(int gradientEndColor) {
        this.gradientEndColor = gradientEndColor;
    }

    /**
     * Marks the photo as a theme's background (resource) or as the user's own (false, 0).
     */
    public void setThemeBackground(boolean themeBackground, int themeResource) {
        this.themeBackground = themeBackground;
        this.themeResource = themeResource;
    }

    public boolean isFromFilter() {
        return fromFilter;
    }

    public void setFromFilter(boolean fromFilter) {
        this.fromFilter = fromFilter;
    }

    public boolean isFromNetPhoto() {
        return fromNetPhoto;
    }

    public void setFromNetPhoto(boolean fromNetPhoto) {
        this.fromNetPhoto = fromNetPhoto;
    }

    public boolean isFromTemplate() {
        return fromTemplate;
    }

    public void setFromTemplate(boolean fromTemplate) {
        this.fromTemplate = fromTemplate;
    }

    public void setFromMyDesign(boolean fromMyDesign) {
        this.fromMyDesign = fromMyDesign;
    }

    public boolean isFromUGCpackage() {
        return fromUGCpackage;
    }

    public void setFromUGCpackage(boolean fromUGCpackage) {
        this.fromUGCpackage = fromUGCpackage;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    /**
     * Set on the copies kept for undo.
     */
    public void setSteping(boolean steping) {
        this.steping = steping;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean getIsManuallyAdded() {
        return isManuallyAdded;
    }

    public void setIsManuallyAdded(boolean isManuallyAdded) {
        this.isManuallyAdded = isManuallyAdded;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public int getTemplateResource() {
        return templateResource;
    }

    public void setTemplateResource(int templateResource) {
        this.templateResource = templateResource;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
