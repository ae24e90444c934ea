/*
 * Draws a text sticker on the collage screen that the user can move, rotate and restyle. Text is
 * laid out as a StaticLayout through TextLayoutBuilder. markMatrix maps the layout's local box
 * (boundsBuffer: four corners plus a bottom-centre point) to view coordinates (points), and the
 * size and corner getters read those points. Most style setters change the fields and textPaint,
 * then call rebuildLayout and updateBounds. onDraw rebuilds the fill, stroke and glow layouts on
 * each frame and draws glow, then stroke, then fill, either straight or bent along an arc, and
 * finally one animated glyph. The three context-taking constructors cast the context to
 * PuzzleActivity, which duplicate and getIndex call into.
 */
package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import app.picker.util.DisplayUtils;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.editor.TextEditFragment;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoPoints;
import com.common.code.util.DensityUtil;
import com.common.code.util.FontDirUtils;
import com.common.code.util.ScreenUtil;
import com.common.code.util.FileUtil;
import com.image.singleselector.file.ImageUtil;

import java.util.Arrays;

public class StickerTextView extends View {
    /**
     * Listener slot that callers set and clear; nothing in this class invokes it.
     */
    private StickerTextListener onStickerTextActionListener;
    /**
     * Layout-local geometry as five x,y pairs: top-left, top-right, bottom-right and bottom-left
     * corners, then the bottom-centre point. updateBounds maps it through markMatrix and
     * setTextAndRefresh fits the matrix to it.
     */
    private float[] boundsBuffer;
    /**
     * baseWidth and baseHeight are written by rebuildLayout (wrap width and trimmed height, or the
     * bubble bitmap size); setTextAndRefresh uses them to rebuild the corner points.
     */
    private float baseWidth;
    private float baseHeight;
    /**
     * Layout height minus the font's bottom metric, unless ImageUtil.isSoundOn is set; onLayout
     * uses it with currentWidth to centre a newly created sticker.
     */
    private float currentHeight;
    /**
     * firstCreate centres the box on the next onLayout, drawable gates all drawing in onDraw, and
     * backwardCreated makes the next onLayout reapply style and rebuild the layout.
     */
    private boolean firstCreate, drawable, move, isManuallyAdded, edited, backwardCreated;
    private Typeface typeface;
    /**
     * Wrap-width override in pixels. 0 means rebuildLayout measures the widest line instead, and
     * setCalculateTextWidth stores every non-positive value as 0.
     */
    private int calculateTextWidth;
    /**
     * Position in the activity's view list; getLastIndex treats a negative value as "after the
     * last view".
     */
    public int lastIndex;
    private boolean fromUgcPackage;
    private float shadowX = 0.0F;
    private boolean recoverMode = false;
    /**
     * Count of leading characters of text that onDraw lays out and draws; onDraw clamps it to the
     * text length, and it is also the key looked up in charPositions.
     */
    private int moveTextIndex;
    private float offsetY;
    private float offsetX;
    private float currentWidth;
    private float skewX;
    /**
     * layout is the fill layout that size and line queries read; strokeLayout and blurLayout are
     * rebuilt in onDraw from the same text and width so their lines break the same way.
     */
    private StaticLayout layout, strokeLayout, blurLayout;
    private float originalTextWidth;
    private float originalTextHeight;
    /**
     * Colours are stored as strings for Color.parseColor; align holds "left", "right" or "center"
     * and is kept apart from the alignment enum that layouts use.
     */
    private String fontColor, fontPath, text, align;
    private PuzzleActivity puzzleActivity;
    private float letterSpacing;
    /**
     * Maps layout-local coordinates to view coordinates. onDraw concatenates it onto the canvas,
     * so everything drawn inside uses boundsBuffer units.
     */
    private Matrix markMatrix;
    private float spacingAdd;
    private Paint bgPaint;
    private float spacingMult;
    private boolean isBold, isUnderLine, isDeleteLine;
    private Layout.Alignment alignment;
    private float fontSize;
    private int viewWidth;
    /**
     * View-space image of boundsBuffer: indices 0 to 7 are the four corners and 8 to 9 are the
     * bottom centre. getX1 to getY4 and the real width and height getters read it.
     */
    private float[] points;
    private long groupId = -1L;
    private boolean isViewLock, capital;
    /**
     * Written by onDraw: both are 0 for straight text; for bent text they hold the arc length and
     * the full text width.
     */
    public float pathLength, pathTextWidth;
    private double rotations;
    /**
     * Extra y and x offsets added to the animated glyph's anchor in onDraw.
     */
    private float dynamicControl, slideControl;
    private float animatedDegree;
    private String singleAnimatedText = "";
    private TextPaint animatedPaint;
    /**
     * Text split at newlines by prepareCharPositions; indexed by the line numbers stored in
     * charPositions.
     */
    private String[] lines = new String[0];
    /**
     * Maps a character index to its line and column; it stays empty for single-line text, which
     * sends onDraw to its single-line anchor.
     */
    private SparseArray<TextPosition> charPositions = new SparseArray<>();
    /**
     * align value saved by prepareCharPositions and put back by restoreAlign.
     */
    private String lastAlign;
    /**
     * centerX/centerY hold the averaged corners before setTextAndRefresh rebuilds them and
     * rotatedCenterX/rotatedCenterY hold the average after; both are set only while
     * ImageUtil.isSoundOn is set.
     */
    private float centerX, centerY;
    private PointF midPoint = new PointF();
    private float rotatedCenterX, rotatedCenterY;

    /**
     * Applied to the canvas in onDraw so every draw call gets anti-aliasing and bitmap filtering.
     */
    private DrawFilter drawFilter;
    private TextPaint textPaint;
    private TextPaint strokePaint;
    private String strokeColor = null;
    private String blurColor = null;
    /**
     * 0.1 acts as the "off" value for stroke and blur: onDraw draws those layers only when the
     * size differs from 0.1 and the colour is non-null.
     */
    private float strokeSize = 0.1F;
    private float blurSize = 0.1F;
    private boolean isDownInArea;
    private int clickCount = 0;
    private float shadowRadius = 0.0F;
    private float shadowY = 0.0F;
    private String shadowColor = null;
    private String startGradientColor = "";
    private String endGradientColor = "";
    /**
     * 0 draws straight text. A positive value bends the text into an upward arch and a negative
     * value into a downward curve; the two offsets shift the text along and away from the arc.
     */
    private int bendingValue = 0;
    private int bendingOffsetX = 0;
    private int bendingOffsetY = 0;
    private Path textPath = new Path();
    /**
     * Style indices kept so duplicate can pass them on and callers can read them back.
     */
    private int strokeStylePosition = -1;
    private int artStylePosition = 0;
    private int bubbleStylePosition = 0;
    /**
     * Wrap width used by onDraw when there is no bubble; set by rebuildLayout and refreshLayout.
     */
    private int textWidth;
    private TextPaint blurPaint;
    private PathMeasure pathMeasure = new PathMeasure();
    /**
     * Null means no background rectangle; the alpha (0 to 255) overrides the colour's own alpha.
     */
    private String textBackgroundColor = null;
    private int textBackgroundAlpha = 255;
    private float textTopOffset;
    /**
     * bubbleWidth/Height come from the bitmap. bubbleShowLeft/Top translate the text inside the
     * bubble, and bubbleShowWidth is the text wrap width in bubble mode.
     */
    private int bubbleId, bubbleWidth, bubbleHeight, bubbleShowLeft, bubbleShowTop, bubbleShowWidth;
    /**
     * Non-null switches to bubble mode: the box becomes the bitmap's size and the text wraps to
     * bubbleShowWidth.
     */
    private Bitmap bubbleBitmap;
    private int textBgCornerRadius;

    public void setIsEdit(boolean edit) {

    }

    /**
     * Does not run initPaints, so paints, buffers, markMatrix and puzzleActivity stay null;
     * drawing and style methods need one of the other constructors.
     */
    public StickerTextView(Context context) {
        super(context);
    }

    /**
     * The context must be a PuzzleActivity, or the cast throws ClassCastException.
     */
    public StickerTextView(Context context, boolean drawable) {
        this(context, null, drawable);
        puzzleActivity = (PuzzleActivity) getContext();
    }

    public StickerTextView(Context context, AttributeSet attrs, boolean drawable) {
        this(context, attrs, 0, drawable);
        puzzleActivity = (PuzzleActivity) getContext();
    }

    /**
     * Runs initPaints after the View superclass is set up; the drawable flag decides whether
     * onDraw paints anything.
     */
    public StickerTextView(Context context, AttributeSet attrs, int defStyle, boolean drawable) {
        super(context, attrs, defStyle);
        puzzleActivity = (PuzzleActivity) getContext();
        initPaints(drawable);
    }

    /**
     * The three paints share anti-alias, bitmap-filter and dither flags. animatedPaint copies
     * textPaint as it is at this moment, and prepareCharPositions refreshes that copy later.
     */
    private void initPaints(boolean drawable) {
        this.drawable = drawable;
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FILTER_BITMAP_FLAG | TextPaint.DITHER_FLAG);
        strokePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FILTER_BITMAP_FLAG | TextPaint.DITHER_FLAG);
        blurPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FILTER_BITMAP_FLAG | TextPaint.DITHER_FLAG);
        animatedPaint = new TextPaint(textPaint);
        text = "Add normal text";
        // Starts with every character visible; onDraw draws only the first moveTextIndex
        // characters.
        moveTextIndex = text.length();
        // Ten floats hold five x,y pairs, matching the point count mapped in updateBounds.
        boundsBuffer = new float[10];
        points = new float[10];
        markMatrix = new Matrix();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Returns the pixel width of the widest newline-separated line, or of the whole string when
     * there is no newline. Splitting with -1 keeps trailing empty lines, which measure 0. Example:
     * "ab\nlonger" returns the width of "longer".
     */
    private float measureLongestLine(String text, TextPaint paint) {
        float maxWidth = paint.measureText(text);
        if (text.contains("\n")) {
            String[] array = text.split("\n", -1);
            maxWidth = paint.measureText(array[0]);
            for (int i = 1; i < array.length; i++) {
                if (paint.measureText(array[i]) > maxWidth) {
                    maxWidth = paint.measureText(array[i]);
                }
            }
        }
        return maxWidth;
    }

    /**
     * Maps the local top-left (0,0) and bottom-right (currentWidth, currentHeight) through the
     * affine part of markMatrix and averages them. Example: a pure translation of (10,20) with a
     * 100 by 40 box gives a midpoint of (60,40).
     */
    private void updateMidPoint() {
        float[] vals = new float[9];
        markMatrix.getValues(vals);
        float x1 = vals[Matrix.MTRANS_X], y1 = vals[Matrix.MTRANS_Y];
        float x2 = vals[Matrix.MSCALE_X] * currentWidth + vals[Matrix.MSKEW_X] * currentHeight + vals[Matrix.MTRANS_X];
        float y2 = vals[Matrix.MSKEW_Y] * currentWidth + vals[Matrix.MSCALE_Y] * currentHeight + vals[Matrix.MTRANS_Y];
        PointF pointF = new PointF((x1 + x2) / 2.0f, (y1 + y2) / 2.0f);
        midPoint.set(pointF);
    }

    /**
     * Recomputes the midpoint on each call so it follows the current matrix.
     */
    public float getRotateMidpointX() {
        updateMidPoint();
        return midPoint.x;
    }

    public float getRotateMidpointY() {
        updateMidPoint();
        return midPoint.y;
    }

    /**
     * Turns the on-screen width into a new wrap width. The matrix's uniform scale is recovered,
     * and the on-screen top-edge length is divided by it. Example: a 300 px top edge at scale 1.5
     * gives textWidth 200. The result is stored as the width override, and the box and points are
     * rebuilt.
     */
    public void refreshLayout() {
        try {
            // ascent is at or below top, so diff is the non-negative gap above the ascent; it
            // becomes the box's top edge. bottomDiff is trimmed off the bottom.
            float diff = textPaint.getFontMetrics().ascent - textPaint.getFontMetrics().top;
            float bottomDiff = textPaint.getFontMetrics().bottom;
            Matrix temp = new Matrix(markMatrix);
            float[] vals = new float[9];
            temp.getValues(vals);
            // For rotation θ and scale s, MSCALE_X is s·cosθ and MSKEW_X is -s·sinθ, so the angle
            // is -θ and dividing MSCALE_X by cos θ gives s back.
            double degree = Math.toDegrees(Math.atan2(vals[Matrix.MSKEW_X], vals[Matrix.MSCALE_X]));
            double cosVal = Math.cos(Math.toRadians(degree));
            float scale = (float) (vals[Matrix.MSCALE_X] / cosVal);
            // A zero scale would make the division below infinite, so it falls back to 1.
            if (scale == 0.0F || scale == -0.0F) {
                scale = 1.0f;
            }
            textWidth = Math.round(getRealTextWidth() / scale);
            setCalculateTextWidth(textWidth);
            layout = TextLayoutBuilder.build(text, textPaint, textWidth, alignment, spacingMult, spacingAdd, true);

            float w = layout.getWidth();
            float h;
            // When ImageUtil.isSoundOn is set the box uses the full layout height with its top at
            // 0; otherwise the top gap and bottom metric are trimmed.
            if (ImageUtil.isSoundOn) {
                h = layout.getHeight();
                diff = 0;
            } else {
                h = layout.getHeight() - bottomDiff;
            }
            // Corners clockwise from top-left, then the bottom centre at (w/2, h).
            boundsBuffer[0] = 0;
            boundsBuffer[1] = diff;
            boundsBuffer[2] = w;
            boundsBuffer[3] = diff;
            boundsBuffer[4] = w;
            boundsBuffer[5] = h;
            boundsBuffer[6] = 0;
            boundsBuffer[7] = h;
            boundsBuffer[8] = w / 2.0f;
            boundsBuffer[9] = h;
            currentWidth = layout.getWidth();
            if (ImageUtil.isSoundOn) {
                currentHeight = layout.getHeight();
            } else {
                currentHeight = layout.getHeight() - textPaint.getFontMetrics().bottom;
            }
            // Maps the new box into points before the redraw so that hit areas match what is
            // drawn.
            updateBounds();
            invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Length of the right edge, from corner 2 to corner 3, in view pixels, so it includes the
     * matrix scale. Example: (100,0) to (100,50) gives 50.
     */
    public float getRealTextHeight() {
        float hx = getX3() - getX2();
        float hy = getY3() - getY2();
        return (float) Math.sqrt(hx * hx + hy * hy);
    }

    /**
     * Length of the top edge, from corner 1 to corner 2. Example: (0,0) to (30,40) gives 50.
     */
    public float getRealTextWidth() {
        float wx = getX2() - getX1();
        float wy = getY2() - getY1();
        return (float) Math.sqrt(wx * wx + wy * wy);
    }

    /**
     * Sets stroke and blur back to the 0.1 "off" size with null colours, makes the fill black and
     * drops the gradient. Shadow, bending and background are left as they are.
     */
    public void resetStyle() {
        strokeSize = 0.1F;
        strokeColor = null;
        blurSize = 0.1F;
        blurColor = null;
        textPaint.setColor(Color.BLACK);
        textPaint.setShader(null);
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStrokeWidth(strokeSize);
        blurPaint.setColor(Color.TRANSPARENT);
        blurPaint.setStrokeWidth(blurSize);
        blurPaint.setMaskFilter(null);
        startGradientColor = "";
        endGradientColor = "";
        invalidate();
    }

    public void clearGradient() {
        if (textPaint != null) {
            textPaint.setShader(null);
        }
        startGradientColor = "";
        endGradientColor = "";
    }


    /**
     * Builds a copy through the activity from the four current corners and every style field,
     * including the wrap-width override so that lines break the same way. It then copies this
     * matrix and moves the copy 10 dp right and down.
     */
    public void duplicate(final boolean immediate) {
        final int margin = DensityUtil.dp2px(10);
        PhotoPoints photoPoints = new PhotoPoints();
        photoPoints.setX1(points[0]);
        photoPoints.setY1(points[1]);
        photoPoints.setX2(points[2]);
        photoPoints.setY2(points[3]);
        photoPoints.setX3(points[4]);
        photoPoints.setY3(points[5]);
        photoPoints.setX4(points[6]);
        photoPoints.setY4(points[7]);

        final StickerTextView tv = puzzleActivity.createStickerTextView(true, photoPoints, fontColor, fontSize, align, fontPath, isBold, isUnderLine, isDeleteLine, skewX, offsetX, offsetY, text, letterSpacing, spacingAdd, spacingMult, shadowRadius, shadowX, shadowY, shadowColor, strokeSize, strokeColor, blurSize, blurColor, getCalculateTextWidth(), startGradientColor, endGradientColor, bendingValue, bendingOffsetX, bendingOffsetY, bubbleId, bubbleShowLeft, bubbleShowTop, bubbleShowWidth, strokeStylePosition, artStylePosition, bubbleStylePosition, textBackgroundColor, textBackgroundAlpha, textBgCornerRadius);
        // Copies the matrix values; after this the two stickers transform independently.
        tv.getMarkMatrix().set(markMatrix);

        if (immediate) {
            tv.getMarkMatrix().postTranslate(margin, margin);
            tv.updateBounds();
            tv.invalidate();
        } else {
            // The delayed path runs on the UI thread through this view's handler after 400 ms. It
            // selects the copy in the activity before shifting and redrawing it.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    puzzleActivity.onHandlingViewSelected(tv);
                    puzzleActivity.setCurrentClickView(tv);
                    tv.getMarkMatrix().postTranslate(margin, margin);
                    tv.updateBounds();
                    tv.invalidate();
                }
            }, 400);
        }
    }

    /**
     * Prepares the character-by-character animation. It saves align, sets the string to "left"
     * (the alignment enum is not changed), snapshots textPaint into animatedPaint and maps each
     * character index to its line and column. Needs layout to be built, because the split limit
     * reads its line count.
     */
    public void prepareCharPositions() {
        lastAlign = align;
        align = "left";
        animatedPaint = new TextPaint(textPaint);
        charPositions.clear();

        if (text.contains("\n")) {
            String[] array = text.split("\n", layout.getLineCount());
            lines = array;
            int charIndex = 0;
            int lineIndex = 0;

            // Each newline gets the position just past the end of its line. Example: "ab\nc" maps
            // 0→(0,0), 1→(0,1), 2→(0,2), 3→(1,0), and 4→(1,1) before the removal below.
            for (String line : array) {
                for (int lineOffset = 0; lineOffset < line.length(); lineOffset++) {
                    charPositions.put(charIndex, new TextPosition(lineIndex, lineOffset));
                    charIndex++;
                }
                charPositions.put(charIndex, new TextPosition(lineIndex, line.length()));
                charIndex += 1;
                lineIndex++;
            }
            // The last entry stands for a newline after the final line, which does not exist, so
            // it is dropped.
            charPositions.removeAt(charPositions.size() - 1);
        }
    }

    public String getAlign() {
        return align;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public TextPaint getAnimatedPaint() {
        return animatedPaint;
    }

    public int getArtStylePosition() {
        return artStylePosition;
    }

    public int getBendingOffsetXValue() {
        return bendingOffsetX;
    }

    public int getBendingOffsetYValue() {
        return bendingOffsetY;
    }

    public int getBendingValue() {
        return bendingValue;
    }

    public String getBlurColor() {
        return blurColor;
    }

    public float getBlurSize() {
        return blurSize;
    }

    public int getBubbleId() {
        return bubbleId;
    }

    public int getBubbleShowLeft() {
        return bubbleShowLeft;
    }

    public int getBubbleShowTop() {
        return bubbleShowTop;
    }

    public int getBubbleShowWidth() {
        return bubbleShowWidth;
    }

    public int getBubbleStylePosition() {
        return bubbleStylePosition;
    }

    public int getCalculateTextWidth() {
        return calculateTextWidth;
    }

    /**
     * Returns a new 12-element array holding the current points, with the last two entries zero;
     * later changes to points do not reach it.
     */
    public float[] getCopyPoints() {
        float[] arrayBuffer = new float[12];
        System.arraycopy(points, 0, arrayBuffer, 0, points.length);
        return arrayBuffer;
    }

    public float getCurrentHeight() {
        return currentHeight;
    }

    public float getCurrentWidth() {
        return currentWidth;
    }

    public String getEndGradientColor() {
        return endGradientColor;
    }

    public boolean getFirstCreate() {
        return firstCreate;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getFontPath() {
        return fontPath;
    }

    public float getFontSize() {
        return fontSize;
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * Walks the activity's view list to the position given by getLastIndex. If the view there is a
     * StickerTextView, it returns that view's child index in the ratio frame layout. It returns 0
     * when the position is out of range or holds another view type.
     */
    public int getIndex() {
        int result = 0;

        for (int i = 0; i < puzzleActivity.getAllViews().size(); i++) {
            if (!(puzzleActivity.getAllViews().get(i) instanceof StickerTextView)) {
                continue;
            }
            if (i == getLastIndex()) {
                result = puzzleActivity.getRatioFrameLayout().indexOfChild((StickerTextView) puzzleActivity.getAllViews().get(i));
                break;
            }
        }
        return result;
    }

    public boolean getIsBold() {
        return isBold;
    }

    public boolean getIsDeleteLine() {
        return isDeleteLine;
    }

    public boolean getIsManuallyAdded() {
        return isManuallyAdded;
    }

    public boolean getIsRecoverMode() {
        return recoverMode;
    }

    public boolean getIsUnderLine() {
        return isUnderLine;
    }

    public boolean getIsViewLock() {
        return isViewLock;
    }

    /**
     * A negative stored index means "after the last view" and returns the view-list size. Example:
     * with 5 views and lastIndex -1 it returns 5.
     */
    public int getLastIndex() {
        if (lastIndex >= 0) {
            return lastIndex;
        } else {
            return ((PuzzleActivity) getContext()).getAllViews().size();
        }
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public Matrix getMarkMatrix() {
        return markMatrix;
    }

    public PointF getMidPoint() {
        return midPoint;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public StickerTextListener getOnStickerTextActionListener() {
        return onStickerTextActionListener;
    }

    public float[] getPoints() {
        return points;
    }

    /**
     * Rebuilds the text with a newline at every layout line break, including soft wraps, then
     * drops empty lines and trims each line. Example: "hello world" wrapped into "hello " and
     * "world" returns "hello\nworld". Requires layout to be non-null.
     */
    public String getReadText() {
        StringBuilder wrapped = new StringBuilder();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.substring(start, end);
            wrapped.append(line);
            if (i < layout.getLineCount() - 1) {
                wrapped.append("\n");
            }
        }
        StringBuilder result = new StringBuilder();
        String[] array = wrapped.toString().split("\n");

        for (int i = 0; i < array.length; i++) {
            if (array[i].length() > 0) {
                result.append(array[i].trim());
                result.append("\n");
            }
        }

        return result.toString().trim();
    }

    /**
     * The field is a primitive double, so the boxed result is never null.
     */
    public Double getRotations() {
        return rotations;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowX() {
        return shadowX;
    }

    public float getShadowY() {
        return shadowY;
    }

    public float getSkewX() {
        return skewX;
    }

    public float getSpacingAdd() {
        return spacingAdd;
    }

    public String getStartGradientColor() {
        return startGradientColor;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeSize() {
        return strokeSize;
    }

    public int getStrokeStylePosition() {
        return strokeStylePosition;
    }

    public String getText() {
        return text;
    }

    public int getTextBackgroundAlpha() {
        return textBackgroundAlpha;
    }

    public String getTextBackgroundColor() {
        return textBackgroundColor;
    }

    public int getTextBgCornerRadius() {
        return textBgCornerRadius;
    }

    /**
     * Reports one line before any layout has been built.
     */
    public int getTextLineCount() {
        if (layout != null) {
            return layout.getLineCount();
        } else {
            return 1;
        }
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    /**
     * Screen width in dp, refreshed on every onLayout.
     */
    public int getTheViewWidth() {
        return viewWidth;
    }

    /**
     * Corner getters: 1 to 4 are the local top-left, top-right, bottom-right and bottom-left
     * corners after mapping through markMatrix, read from points.
     */
    public float getX1() {
        return points[0];
    }

    public float getX2() {
        return points[2];
    }

    public float getX3() {
        return points[4];
    }

    public float getX4() {
        return points[6];
    }

    public float getY1() {
        return points[1];
    }

    public float getY2() {
        return points[3];
    }

    public float getY3() {
        return points[5];
    }

    public float getY4() {
        return points[7];
    }

    public int getmClickCount() {
        return clickCount;
    }

    public float getmOriginalTextHeight() {
        return originalTextHeight;
    }

    public float getmOriginalTextWidth() {
        return originalTextWidth;
    }

    public float getmTextTopOffset() {
        return textTopOffset;
    }

    public Typeface getmTypeface() {
        return typeface;
    }

    public float getspacingMult() {
        return spacingMult;
    }

    public void rebuildLayout() {
        try {
            if (bubbleBitmap != null) {
                // textWidth is not updated in bubble mode; onDraw uses bubbleShowWidth instead.
                layout = TextLayoutBuilder.build(text, textPaint, bubbleShowWidth, alignment, spacingMult, spacingAdd, true);
                float width = (float) bubbleWidth;
                float height = (float) bubbleHeight;
                boundsBuffer[0] = 0.0F;
                boundsBuffer[1] = 0.0F;
                boundsBuffer[2] = width;
                boundsBuffer[3] = 0.0F;
                boundsBuffer[4] = width;
                boundsBuffer[5] = height;
                boundsBuffer[6] = 0.0F;
                boundsBuffer[7] = height;
                boundsBuffer[8] = width / 2.0F;
                boundsBuffer[9] = height;
                baseWidth = width;
                baseHeight = height;
                currentWidth = width;
                currentHeight = height;
            } else {
                float diff = textPaint.getFontMetrics().ascent - textPaint.getFontMetrics().top;
                float bottomDiff = textPaint.getFontMetrics().bottom;
                // Truncated to int, so a measured width of 80.7 wraps at 80.
                textWidth = (int) measureLongestLine(text, textPaint);
                if (getCalculateTextWidth() != 0) {
                    textWidth = getCalculateTextWidth();
                }
                layout = TextLayoutBuilder.build(text, textPaint, textWidth, alignment, spacingMult, spacingAdd, true);

                float w = layout.getWidth();
                float h;
                if (ImageUtil.isSoundOn) {
                    h = layout.getHeight();
                    diff = 0;
                } else {
                    h = layout.getHeight() - bottomDiff;
                }
                boundsBuffer[0] = 0;
                boundsBuffer[1] = diff;
                boundsBuffer[2] = w;
                boundsBuffer[3] = diff;
                boundsBuffer[4] = w;
                boundsBuffer[5] = h;
                boundsBuffer[6] = 0;
                boundsBuffer[7] = h;
                boundsBuffer[8] = w / 2.0f;
                boundsBuffer[9] = h;
                // baseWidth is the wrap width, not the layout's reported width; setTextAndRefresh
                // sizes the rebuilt corners from it.
                baseWidth = textWidth;
                baseHeight = h;
                currentWidth = layout.getWidth();

                if (ImageUtil.isSoundOn) {
                    currentHeight = layout.getHeight();
                } else {
                    currentHeight = layout.getHeight() - textPaint.getFontMetrics().bottom;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pushes the stored style fields into textPaint without rebuilding the layout; onLayout calls
     * rebuildLayout right after it. Letter spacing is applied only on API 21 and above, and a null
     * fontColor leaves the paint colour as it is.
     */
    public void applyPaintStyle() {
        textPaint.setTextSize(fontSize);
        if (Build.VERSION.SDK_INT >= 21) {
            textPaint.setLetterSpacing(letterSpacing);
        }
        if (fontColor != null) {
            if (fontColor.equals("#00000000")) {
                textPaint.setAlpha(0);
            } else {
                textPaint.setAlpha(255);
            }
            // Color.parseColor throws IllegalArgumentException for a malformed string.
            textPaint.setColor(Color.parseColor(fontColor));
        }
        textPaint.setFakeBoldText(isBold);
        textPaint.setUnderlineText(isUnderLine);
        textPaint.setStrikeThruText(isDeleteLine);
        textPaint.setTypeface(typeface);
        textPaint.setTextSkewX(skewX);
    }

    public boolean isCapital() {
        return capital;
    }

    public boolean isEdited() {
        return edited;
    }

    public boolean isFromUgcPackage() {
        return fromUgcPackage;
    }

    /**
     * Maps all five local points into view space. If a caller replaced points with an array of
     * another length, it is first resized to 10 (padded with zeros or truncated), because
     * mapPoints needs room for every source pair.
     */
    public void updateBounds() {
        if (points.length != 10) {
            points = Arrays.copyOf(points, 10);
        }
        markMatrix.mapPoints(points, boundsBuffer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With drawable false only the superclass draws and the sticker stays invisible.
        if (drawable) {
            try {
                canvas.setDrawFilter(drawFilter);
                float bottomDiff = textPaint.getFontMetrics().bottom;

                // Clamps the visible-prefix count so substring cannot run past the text after it
                // has been shortened.
                if (moveTextIndex > text.length()) {
                    moveTextIndex = text.length();
                }
                String newText = text.substring(0, moveTextIndex);
                // The fill carries no shadow; any shadow is set on strokePaint below.
                textPaint.clearShadowLayer();

                // layout is rebuilt from the visible prefix on every frame, so line and width
                // queries between frames reflect that prefix.
                if (bubbleBitmap != null) {
                    layout = TextLayoutBuilder.build(newText, textPaint, bubbleShowWidth, alignment, spacingMult, spacingAdd, true);
                } else {
                    layout = TextLayoutBuilder.build(newText, textPaint, textWidth, alignment, spacingMult, spacingAdd, true);
                }

                // The gradient runs vertically from the layout's top to its bottom along its
                // centre line; an empty start colour means a plain fill.
                if (startGradientColor.equals("")) {
                    textPaint.setShader(null);
                } else {
                    textPaint.setShader(
                            textPaint.setShader(
                                    new LinearGradient(
                                            (layout.getWidth()) / 2, 0, (layout.getWidth()) / 2, layout.getHeight(),
                                            Color.parseColor(startGradientColor), Color.parseColor(endGradientColor),
                                            Shader.TileMode.CLAMP)));
                }

                // strokePaint copies size, typeface, skew and spacing from textPaint so its glyphs
                // line up with the fill. For fully transparent text it uses STROKE alone, so only
                // an outline shows.
                strokePaint.set(textPaint);
                if (textPaint.getAlpha() == 0) {
                    strokePaint.setStyle(Paint.Style.STROKE);
                } else {
                    strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                }
                strokePaint.setStrokeWidth(strokeSize);
                strokePaint.setShader(null);

                // An empty or null stroke colour makes the stroke paint transparent.
                if (TextUtils.isEmpty(strokeColor)) {
                    strokePaint.setColor(Color.TRANSPARENT);
                } else {
                    strokePaint.setColor(Color.parseColor(strokeColor));
                }

                // The shadow is drawn with the stroke layer, which is why that layer is also drawn
                // when only a shadow is active.
                if (shadowColor != null && shadowRadius > 0) {
                    strokePaint.setShadowLayer(shadowRadius, shadowX, shadowY, Color.parseColor(shadowColor));
                } else {
                    strokePaint.clearShadowLayer();
                }
                // Forces an opaque stroke whatever alpha the stroke colour carries.
                strokePaint.setAlpha(255);

                // set(textPaint) would replace the blur mask filter that setColors installed, so
                // it is saved first and put back after the copy.
                MaskFilter mask = blurPaint.getMaskFilter();
                blurPaint.set(textPaint);
                blurPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                blurPaint.setStrokeWidth(blurSize);
                blurPaint.setShader(null);

                if (TextUtils.isEmpty(blurColor)) {
                    blurPaint.setColor(Color.TRANSPARENT);
                } else {
                    blurPaint.setColor(Color.parseColor(blurColor));
                }
                blurPaint.setMaskFilter(mask);
                blurPaint.setAlpha(255);

                if (bubbleBitmap != null) {
                    strokeLayout = TextLayoutBuilder.build(newText, strokePaint, bubbleShowWidth, alignment, spacingMult, spacingAdd, true);
                    blurLayout = TextLayoutBuilder.build(newText, blurPaint, bubbleShowWidth, alignment, spacingMult, spacingAdd, true);
                } else {
                    strokeLayout = TextLayoutBuilder.build(newText, strokePaint, textWidth, alignment, spacingMult, spacingAdd, true);
                    blurLayout = TextLayoutBuilder.build(newText, blurPaint, textWidth, alignment, spacingMult, spacingAdd, true);
                }
                // Outer save: everything from here on is drawn in layout-local units through
                // markMatrix.
                canvas.save();
                canvas.concat(markMatrix);

                if (bubbleBitmap != null) {
                    // The bubble is drawn at the local origin, matching the bitmap-sized box set
                    // in rebuildLayout.
                    canvas.drawBitmap(bubbleBitmap, 0, 0, null);
                }

                float frontWidth;
                float frontHeight;
                if (charPositions.size() > 0 && charPositions.get(moveTextIndex) != null) {
                    int lineNumber = charPositions.get(moveTextIndex).getLine();
                    String tempText = lines[lineNumber].substring(0, charPositions.get(moveTextIndex).getOffset());
                    frontWidth = measureLongestLine(tempText, textPaint);
                    frontHeight = (layout.getHeight() - bottomDiff) / layout.getLineCount() * (lineNumber + 1);
                } else {
                    frontWidth = measureLongestLine(newText, textPaint);
                    frontHeight = (layout.getHeight() - bottomDiff) / layout.getLineCount();
                }
                // Moves the text area inside the bubble after the bitmap is drawn, so the bitmap
                // stays at the origin while the text and animated glyph shift.
                if (bubbleBitmap != null) {
                    canvas.translate(bubbleShowLeft, bubbleShowTop);
                }

                // Straight text: background, then glow, stroke and fill layouts in that order, so
                // the fill lands on top.
                if (bendingValue == 0) {
                    if (textBackgroundColor != null && bubbleBitmap == null) {
                        // 绘制文字背景色
                        int margin = DensityUtil.dp2px(4);
                        bgPaint.setColor(Color.parseColor(textBackgroundColor));
                        bgPaint.setAlpha(textBackgroundAlpha);
                        canvas.drawRoundRect(boundsBuffer[0] - margin, boundsBuffer[1], boundsBuffer[4] + margin,
                                boundsBuffer[5], textBgCornerRadius, textBgCornerRadius, bgPaint);
                    }
                    if (blurSize != 0.1F && blurColor != null) {
                        blurLayout.draw(canvas);
                    }
                    if ((strokeSize != 0.1F && strokeColor != null) || (shadowColor != null && shadowRadius != 0.0F)) {
                        strokeLayout.draw(canvas);
                    }
                    layout.draw(canvas);
                    // Straight text has no path, so both path metrics are reset to 0.
                    pathLength = 0.0f;
                    pathTextWidth = 0.0f;
                } else {
                    if (textBackgroundColor != null && bubbleBitmap == null) {
                        int margin = DensityUtil.dp2px(4);
                        bgPaint.setColor(Color.parseColor(textBackgroundColor));
                        bgPaint.setAlpha(textBackgroundAlpha);
                        canvas.drawRoundRect(boundsBuffer[0] - margin, boundsBuffer[1], boundsBuffer[4] + margin,
                                boundsBuffer[5], textBgCornerRadius, textBgCornerRadius, bgPaint);
                    }
                    // Inner save, so the arc translation does not move the animated glyph drawn
                    // after the restore.
                    canvas.save();
                    textPath.reset();
                    // 弯曲文字: 沿圆弧路径绘制
                    if (bendingValue > 0) {
                        // Only upward arches are nudged down: 12 dp for text larger than 35 px, 5
                        // dp otherwise.
                        if (textPaint.getTextSize() > 35) {
                            canvas.translate(0, DensityUtil.dp2px(12));
                        } else {
                            canvas.translate(0, DensityUtil.dp2px(5));
                        }
                        // Upper half of an oval as wide as the box and stretched down by twice the
                        // bend, traced from left through top to right. Example: box y 10..60, bend
                        // 20 gives an oval 10..100 whose arc peaks at y 10.
                        textPath.addArc(new RectF(boundsBuffer[0], boundsBuffer[1],
                                boundsBuffer[4], boundsBuffer[5] + bendingValue * 2), -180, 180);
                    } else {
                        // Lower half of an oval stretched upward by twice |bend|, traced from left
                        // through bottom to right, so the text sags with its lowest point at the
                        // box bottom.
                        textPath.addArc(new RectF(boundsBuffer[0], boundsBuffer[1] - Math.abs(bendingValue) * 2,
                                boundsBuffer[4], boundsBuffer[5]), 180, -180);
                    }

                    // Same glow, stroke, fill order as straight text, with the bending offsets as
                    // the along-path and away-from-path offsets.
                    if (blurSize != 0.1F && blurColor != null) {
                        canvas.drawTextOnPath(newText, textPath, bendingOffsetX, bendingOffsetY, blurPaint);
                    }
                    if ((strokeSize != 0.1F && strokeColor != null) || (shadowColor != null && shadowRadius != 0.0F)) {
                        canvas.drawTextOnPath(newText, textPath, bendingOffsetX, bendingOffsetY, strokePaint);
                    }
                    canvas.drawTextOnPath(newText, textPath, bendingOffsetX, bendingOffsetY, textPaint);

                    // The path is measured open. pathTextWidth measures the full text rather than
                    // the visible prefix.
                    pathMeasure.setPath(textPath, false);
                    pathLength = pathMeasure.getLength();
                    pathTextWidth = textPaint.measureText(text);
                    canvas.restore();
                }
                // Rotates around the glyph's own anchor, then draws the single animated string
                // there with animatedPaint, shifted by the slide and dynamic offsets.
                canvas.save();
                canvas.rotate(animatedDegree, slideControl + frontWidth, dynamicControl + frontHeight);
                canvas.drawText(singleAnimatedText, slideControl + frontWidth, dynamicControl + frontHeight, animatedPaint);
                canvas.restore();
                // Pops the outer save and drops the matrix for any later drawing.
                canvas.restore();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once: translates so that the box sits in the middle of the view. Example: a
        // 1080×1920 view and a 400×100 box give a translation of (340, 910).
        if (firstCreate) {
            firstCreate = false;
            markMatrix.postTranslate((getWidth() - currentWidth) / 2.0f, (getHeight() - currentHeight) / 2.0f); // 把文字放到中心位置
        }

        // Paint style goes first so that the rebuilt layout measures with the right size and
        // typeface; the flag is then cleared so this runs only once.
        if (backwardCreated) {
            applyPaintStyle();
            rebuildLayout();
            updateBounds();
            backwardCreated = false;
        }
        int screenWidth = ScreenUtil.getScreenWidth();
        viewWidth = DisplayUtils.pxToDp(getContext(), screenWidth);
    }

    /**
     * Replaces the text and shows all of it, then refits markMatrix so the new box maps onto
     * points. When ImageUtil.isSoundOn is set the corners are first rebuilt from corner 1, the
     * top-edge angle and the new base size. Otherwise the old corners stay and the new box is
     * stretched into them.
     */
    public void setTextAndRefresh(String text) {
        this.text = text;
        moveTextIndex = text.length();
        rebuildLayout();
        if (ImageUtil.isSoundOn) {
            centerX = (points[0] + points[2] + points[4] + points[6]) / 4.0f;
            centerY = (points[1] + points[3] + points[5] + points[7]) / 4.0f;
            // Angle of the top edge from corner 1 to corner 2, in radians.
            double radians = Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0])) * Math.PI / 180;
            float x1 = points[0], y1 = points[1];
            // Corners 2 to 4 step along the edge by baseWidth and across it by baseHeight.
            // Example: angle 0, corner 1 at (10,20), base 100×40 gives (110,20), (110,60) and
            // (10,60).
            float x2 = (float) (points[0] + baseWidth * Math.cos(radians));
            float y2 = points[3];
            float x3 = (float) (points[0] + baseWidth * Math.cos(radians) - baseHeight * Math.sin(radians));
            float y3 = (float) (points[1] + baseHeight * Math.cos(radians) + baseWidth * Math.sin(radians));
            float x4 = (float) (points[0] - baseHeight * Math.sin(radians));
            float y4 = (float) (points[1] + baseHeight * Math.cos(radians));
            if (radians == -Math.PI / 2) {
                // -90度时y3取y2
                y3 = y2;
            }
            points[0] = x1;
            points[1] = y1;
            points[2] = x2;
            points[3] = y2;
            points[4] = x3;
            points[5] = y3;
            points[6] = x4;
            points[7] = y4;
            // Centre of the rebuilt quad, recorded after the corners change.
            rotatedCenterX = (points[0] + points[2] + points[4] + points[6]) / 4.0f;
            rotatedCenterY = (points[1] + points[3] + points[5] + points[7]) / 4.0f;
        }
        // Solves the matrix that maps the four local corners onto the four view corners;
        // updateBounds then maps the bottom-centre point as well.
        markMatrix.setPolyToPoly(boundsBuffer, 0, points, 0, 4);
        updateBounds();
        recoverMode = false;
    }

    public void clearListener() {
        onStickerTextActionListener = null;
    }

    /**
     * Puts back the align string saved by prepareCharPositions and changes only that string, not
     * the alignment enum. If prepareCharPositions never ran, align becomes null.
     */
    public void restoreAlign() {
        align = lastAlign;
        invalidate();
    }

    /**
     * Unknown values fall back to centre alignment, and a null string throws NullPointerException
     * in the switch. The layout is not rebuilt here.
     */
    public void setAlign(String align) {
        this.align = align;
        switch (align) {
            case "left":
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case "right":
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case "center":
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            default:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
        }
    }

    /**
     * The animation setters each trigger a redraw so that the glyph moves on the next frame.
     */
    public void setAnimatedDegree(float degree) {
        animatedDegree = degree;
        invalidate();
    }

    public void setAnimatedPaintSize(float paintSize) {
        animatedPaint.setTextSize(paintSize);
        invalidate();
    }

    public void setArtStylePosition(int position) {
        artStylePosition = position;
    }

    /**
     * Takes effect on the next onLayout, which reapplies style and rebuilds once.
     */
    public void setBackwardCreated(boolean backwardCreated) {
        this.backwardCreated = backwardCreated;
    }

    public void setBendingOffsetXValue(int value) {
        bendingOffsetX = value;
    }

    public void setBendingOffsetYValue(int value) {
        bendingOffsetY = value;
    }

    /**
     * The bending, blur and stroke setters only store values; onDraw reads them on the next
     * redraw.
     */
    public void setBendingValue(int value) {
        bendingValue = value;
    }

    public void setBlurColor(String color) {
        blurColor = color;
    }

    public void setBlurSize(float size) {
        blurSize = size;
    }

    /**
     * Updates the paint only; the box is not remeasured until a later rebuild.
     */
    public void setBold(boolean bold) {
        isBold = bold;
        textPaint.setFakeBoldText(bold);
    }

    /**
     * Style position 0 removes the bubble and returns to a text-sized box. Any other position
     * needs a non-null bitmap; the text area starts 10 dp right of the given left, and
     * applyBubbleLayout then adjusts it per style before the rebuild.
     */
    public void setBubble(int bId, int position, Bitmap bitmap, int left, int top, int width, int height) {
        bubbleId = bId;
        setBubbleStylePosition(position);
        if (position == 0) {
            bubbleBitmap = null;
            rebuildLayout();
            updateBounds();
            invalidate();
        } else {
            // copy(config, true) gives this view its own mutable bitmap.
            bubbleBitmap = bitmap.copy(bitmap.getConfig(), true);
            bubbleWidth = bubbleBitmap.getWidth();
            bubbleHeight = bubbleBitmap.getHeight();
            bubbleShowLeft = left + DensityUtil.dp2px(10);
            bubbleShowWidth = width;
            applyBubbleLayout(position, top);
            rebuildLayout();
            updateBounds();
            invalidate();
        }
    }

    /**
     * Treats the id as a drawable resource and decodes it as the bubble. Id 0 only records the id
     * and leaves any current bubble in place; the show offsets and width keep their earlier
     * values.
     */
    public void setBubbleId(int id) {
        bubbleId = id;
        if (id != 0) {
            bubbleBitmap = BitmapFactory.decodeResource(getResources(), bubbleId);
            bubbleWidth = bubbleBitmap.getWidth();
            bubbleHeight = bubbleBitmap.getHeight();
            rebuildLayout();
            updateBounds();
            invalidate();
        }
    }

    public void setBubbleShowLeft(int left) {
        bubbleShowLeft = left;
    }

    public void setBubbleShowTop(int top) {
        bubbleShowTop = top;
    }

    public void setBubbleShowWidth(int width) {
        bubbleShowWidth = width;
    }

    public void setBubbleStylePosition(int position) {
        bubbleStylePosition = position;
    }

    /**
     * Example: -5 or 0 is stored as 0, which makes rebuildLayout fall back to the widest line.
     */
    public void setCalculateTextWidth(int width) {
        if (width > 0) {
            calculateTextWidth = width;
        } else {
            calculateTextWidth = 0;
        }
    }

    public void setCapital(boolean capital) {
        this.capital = capital;
    }

    /**
     * The shadow is cleared first. Pure black and pure white are written back to fontColor as short
     * hex strings; any other textColor is stored through formatColorHex. The gradient is sized from the current layout,
     * so a layout must exist. A zero colour argument means "none" for gradient, stroke and blur.
     */
    public void setColors(int position, int textColor, int strokeColor, int blurColor, int startGradientColor, int endGradientColor) {
        shadowRadius = 0.0F;
        shadowColor = null;
        if (textColor == Color.BLACK) {
            fontColor = "#000000";
        } else if (textColor == Color.WHITE) {
            fontColor = "#ffffff";
        } else {
            fontColor = TextEditFragment.formatColorHex(textColor);
        }
        // The int colour keeps its own alpha, unlike the string path in setFontColor.
        textPaint.setColor(textColor);

        // The gradient is built from the int colours, sized to the current layout, and stored as
        // hex strings so onDraw can rebuild it on later frames.
        if (startGradientColor != 0) {
            this.startGradientColor = TextEditFragment.formatColorHex(startGradientColor);
            this.endGradientColor = TextEditFragment.formatColorHex(endGradientColor);
            textPaint.setShader(new LinearGradient((layout.getWidth()) / 2, 0, (layout.getWidth()) / 2, layout.getHeight(), startGradientColor, endGradientColor, Shader.TileMode.CLAMP));
        } else {
            this.startGradientColor = "";
            this.endGradientColor = "";
            textPaint.setShader(null);
        }

        if (strokeColor != 0) {
            this.strokeColor = TextEditFragment.formatColorHex(strokeColor);
            strokePaint.setColor(strokeColor);
            // Styles at position 20 and above use a 2 px stroke; lower ones use 5 px.
            if (position >= 20) {
                strokeSize = 2.0F;
                strokePaint.setStrokeWidth(2.0F);
            } else {
                strokeSize = 5.0F;
                strokePaint.setStrokeWidth(5.0F);
            }
        } else {
            strokeSize = 0.1F;
            this.strokeColor = null;
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setStrokeWidth(strokeSize);
        }

        // Glow without a stroke: 3 px width with a NORMAL blur of radius 6, which softens both
        // inside and outside the glyphs.
        if (blurColor != 0 && strokeColor == 0) {
            this.blurColor = TextEditFragment.formatColorHex(blurColor);
            blurSize = 3.0F;
            blurPaint.setColor(blurColor);
            blurPaint.setStrokeWidth(blurSize);
            blurPaint.setMaskFilter(new BlurMaskFilter(6.0f, BlurMaskFilter.Blur.NORMAL));
        } else if (blurColor != 0 && strokeColor != 0) {
            this.blurColor = TextEditFragment.formatColorHex(blurColor);
            if (position == 1 || position == 2 || position == 3) {
                blurSize = 10.0F;
            } else {
                blurSize = 4.0F;
            }
            blurPaint.setColor(blurColor);
            blurPaint.setStrokeWidth(blurSize);
            if (position == 1 || position == 2 || position == 3) {
                blurPaint.setMaskFilter(new BlurMaskFilter(14, BlurMaskFilter.Blur.OUTER));
            } else {
                blurPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER));
            }
        } else {
            this.blurColor = null;
            blurSize = 0.1F;
            blurPaint.setColor(Color.TRANSPARENT);
            blurPaint.setStrokeWidth(blurSize);
            blurPaint.setMaskFilter(null);
        }
        invalidate();
    }

    // 根据气泡样式调整文字显示区域的位置和宽度
    private void applyBubbleLayout(int position, int top) {
        // Every listed position sets the top from the given value and shifts left and width
        // relative to what setBubble just set. Positions outside 1 to 102 leave all three fields
        // unchanged. Example: position 6 with top 0 at density 2 gives top 20 and moves left by 16
        // px.
        if (position == 1) {
            bubbleShowTop = DensityUtil.dp2px(5) + top;
            bubbleShowWidth -= DensityUtil.dp2px(8);
        } else if (position == 2) {
            bubbleShowTop = DensityUtil.dp2px(5) + top;
            bubbleShowWidth -= DensityUtil.dp2px(8);
        } else if (position == 3) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
        } else if (position == 4) {
            bubbleShowTop = top;
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 5) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 6) {
            bubbleShowTop = DensityUtil.dp2px(10) + top;
            bubbleShowLeft -= DensityUtil.dp2px(8);
        } else if (position == 7) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 8) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(8);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 9) {
            bubbleShowTop = top - DensityUtil.dp2px(2);
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 10) {
            bubbleShowTop = top - DensityUtil.dp2px(2);
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 11) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 12) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 13) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 14) {
            bubbleShowTop = DensityUtil.dp2px(5) + top;
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 15) {
            bubbleShowTop = DensityUtil.dp2px(5) + top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 16) {
            bubbleShowTop = top - DensityUtil.dp2px(2);
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 17) {
            bubbleShowTop = DensityUtil.dp2px(5) + top;
            bubbleShowLeft -= DensityUtil.dp2px(8);
            bubbleShowWidth -= DensityUtil.dp2px(15);
        } else if (position == 18) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            // One of the few styles that widens the wrap width instead of narrowing it.
            bubbleShowWidth += DensityUtil.dp2px(10);
        } else if (position == 19) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(8);
            bubbleShowWidth -= DensityUtil.dp2px(15);
        } else if (position == 20) {
            bubbleShowTop = top - DensityUtil.dp2px(2);
            bubbleShowLeft -= DensityUtil.dp2px(5);
        } else if (position == 21) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(4);
        } else if (position == 22) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(8);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 23) {
            bubbleShowTop = top - DensityUtil.dp2px(5);
            bubbleShowLeft -= DensityUtil.dp2px(8);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 24) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
        } else if (position == 25) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(4);
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 26) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 27) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 28) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
        } else if (position == 29) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 30) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 31) {
            bubbleShowTop = top;
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 32) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(2);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 33) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 34) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 35) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
        } else if (position == 36) {
            bubbleShowTop = top - DensityUtil.dp2px(5);
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 37) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 38) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 39) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 40) {
            bubbleShowTop = top;
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 41) {
            bubbleShowTop = DensityUtil.dp2px(5) + top;
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 42) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 43) {
            bubbleShowTop = top;
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 44) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 45) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
        } else if (position == 46) {
            bubbleShowTop = top;
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 47) {
            bubbleShowTop = top;
        } else if (position == 48) {
            bubbleShowTop = top;
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 49) {
            bubbleShowTop = top;
        } else if (position == 50) {
            bubbleShowTop = top;
        } else if (position == 51) {
            bubbleShowTop = top;
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 52) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 53) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 54) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 55) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 56) {
            bubbleShowTop = top - DensityUtil.dp2px(5);
            bubbleShowLeft -= DensityUtil.dp2px(20);
            bubbleShowWidth += DensityUtil.dp2px(15);
        } else if (position == 57) {
            bubbleShowTop = top;
            // Moves the text area right rather than left.
            bubbleShowLeft += DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 58) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 59) {
            bubbleShowTop = top - DensityUtil.dp2px(2);
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 60) {
            bubbleShowTop = DensityUtil.dp2px(10) + top;
            bubbleShowLeft -= DensityUtil.dp2px(15);
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 61) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth += DensityUtil.dp2px(10);
        } else if (position == 62) {
            bubbleShowTop = DensityUtil.dp2px(10) + top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 63) {
            bubbleShowTop = DensityUtil.dp2px(10) + top;
            bubbleShowLeft -= DensityUtil.dp2px(18);
        } else if (position == 64) {
            bubbleShowTop = DensityUtil.dp2px(10) + top;
            bubbleShowLeft -= DensityUtil.dp2px(10);
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 65) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth += DensityUtil.dp2px(5);
        } else if (position == 66) {
            bubbleShowTop = DensityUtil.dp2px(10) + top;
            bubbleShowLeft -= DensityUtil.dp2px(13);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 67) {
            bubbleShowTop = DensityUtil.dp2px(15) + top;
            bubbleShowLeft -= DensityUtil.dp2px(20);
        } else if (position == 68) {
            bubbleShowTop = DensityUtil.dp2px(5) + top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 69) {
            bubbleShowTop = top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
        } else if (position == 70) {
            bubbleShowTop = DensityUtil.dp2px(8) + top;
            bubbleShowLeft -= DensityUtil.dp2px(22);
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 71) {
            bubbleShowTop = DensityUtil.dp2px(15) + top;
            bubbleShowLeft -= DensityUtil.dp2px(18);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 72) {
            bubbleShowTop = top - DensityUtil.dp2px(20);
            // Raises the text area 20 dp above the given top while moving it right.
            bubbleShowLeft += DensityUtil.dp2px(8);
            bubbleShowWidth -= DensityUtil.dp2px(3);
        } else if (position == 73) {
            bubbleShowTop = DensityUtil.dp2px(12) + top;
            bubbleShowLeft -= DensityUtil.dp2px(20);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 74) {
            bubbleShowTop = DensityUtil.dp2px(15) + top;
            bubbleShowLeft -= DensityUtil.dp2px(20);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 75) {
            bubbleShowTop = DensityUtil.dp2px(0) + top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 76) {
            bubbleShowTop = DensityUtil.dp2px(0) + top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 77) {
            bubbleShowTop = DensityUtil.dp2px(0) + top;
            bubbleShowLeft -= DensityUtil.dp2px(5);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 78) {
            bubbleShowTop = DensityUtil.dp2px(0) + top;
            bubbleShowLeft -= DensityUtil.dp2px(0);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 79) {
            bubbleShowTop = DensityUtil.dp2px(5) + top;
            bubbleShowLeft -= DensityUtil.dp2px(24);
            bubbleShowWidth -= DensityUtil.dp2px(24);
        } else if (position == 80) {
            bubbleShowTop = DensityUtil.dp2px(15) + top;
            bubbleShowLeft -= DensityUtil.dp2px(20);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 81) {
            bubbleShowTop = DensityUtil.dp2px(4) + top;
            bubbleShowLeft -= DensityUtil.dp2px(15);
            bubbleShowWidth -= DensityUtil.dp2px(20);
        } else if (position == 82) {
            bubbleShowTop = DensityUtil.dp2px(8) + top;
            bubbleShowLeft -= DensityUtil.dp2px(15);
            bubbleShowWidth -= DensityUtil.dp2px(15);
        } else if (position == 83) {
            bubbleShowTop = DensityUtil.dp2px(30) + top;
            bubbleShowLeft -= DensityUtil.dp2px(45);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 84) {
            bubbleShowTop = DensityUtil.dp2px(15) + top;
            bubbleShowLeft -= DensityUtil.dp2px(42);
            bubbleShowWidth -= DensityUtil.dp2px(35);
        } else if (position == 85) {
            bubbleShowTop = DensityUtil.dp2px(20) + top;
            bubbleShowLeft -= DensityUtil.dp2px(44);
            bubbleShowWidth -= DensityUtil.dp2px(25);
        } else if (position == 86) {
            bubbleShowTop = DensityUtil.dp2px(15) + top;
            bubbleShowLeft -= DensityUtil.dp2px(42);
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 87) {
            bubbleShowTop = DensityUtil.dp2px(0) + top;
            bubbleShowLeft -= DensityUtil.dp2px(24);
            bubbleShowWidth += DensityUtil.dp2px(0);
        } else if (position == 88) {
            bubbleShowTop = DensityUtil.dp2px(0) + top;
            bubbleShowLeft -= DensityUtil.dp2px(28);
            bubbleShowWidth -= DensityUtil.dp2px(10);
        } else if (position == 89) {
            bubbleShowTop = DensityUtil.dp2px(23) + top;
            bubbleShowLeft -= DensityUtil.dp2px(45);
            bubbleShowWidth -= DensityUtil.dp2px(15);
        } else if (position == 90) {
            bubbleShowTop = top - DensityUtil.dp2px(4);
            bubbleShowLeft -= DensityUtil.dp2px(30);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 91) {
            bubbleShowTop = DensityUtil.dp2px(0) + top;
            bubbleShowLeft -= DensityUtil.dp2px(35);
            bubbleShowWidth += DensityUtil.dp2px(8);
        } else if (position == 92) {
            bubbleShowTop = DensityUtil.dp2px(0) + top;
            bubbleShowLeft -= DensityUtil.dp2px(22);
            bubbleShowWidth += DensityUtil.dp2px(0);
        } else if (position == 93) {
            bubbleShowTop = DensityUtil.dp2px(0) + top;
            bubbleShowLeft -= DensityUtil.dp2px(33);
            bubbleShowWidth += DensityUtil.dp2px(5);
        } else if (position == 94) {
            bubbleShowTop = DensityUtil.dp2px(0) + top;
            bubbleShowLeft -= DensityUtil.dp2px(32);
            bubbleShowWidth += DensityUtil.dp2px(0);
        } else if (position == 95) {
            bubbleShowTop = DensityUtil.dp2px(20) + top;
            bubbleShowLeft -= DensityUtil.dp2px(35);
            bubbleShowWidth += DensityUtil.dp2px(0);
        } else if (position == 96) {
            bubbleShowTop = DensityUtil.dp2px(30) + top;
            bubbleShowLeft -= DensityUtil.dp2px(45);
            bubbleShowWidth -= DensityUtil.dp2px(5);
        } else if (position == 97) {
            bubbleShowTop = DensityUtil.dp2px(15) + top;
            bubbleShowLeft -= DensityUtil.dp2px(22);
            bubbleShowWidth += DensityUtil.dp2px(0);
        } else if (position == 98) {
            bubbleShowTop = DensityUtil.dp2px(10) + top;
            bubbleShowLeft -= DensityUtil.dp2px(45);
            bubbleShowWidth -= DensityUtil.dp2px(25);
        } else if (position == 99) {
            bubbleShowTop = DensityUtil.dp2px(6) + top;
            bubbleShowLeft -= DensityUtil.dp2px(48);
            bubbleShowWidth -= DensityUtil.dp2px(20);
        } else if (position == 100) {
            bubbleShowTop = DensityUtil.dp2px(10) + top;
            bubbleShowLeft -= DensityUtil.dp2px(44);
            bubbleShowWidth -= DensityUtil.dp2px(25);
        } else if (position == 101) {
            bubbleShowTop = DensityUtil.dp2px(0) + top;
            bubbleShowLeft -= DensityUtil.dp2px(32);
            bubbleShowWidth -= DensityUtil.dp2px(30);
        } else if (position == 102) {
            bubbleShowTop = DensityUtil.dp2px(0) + top;
            // Moves the text 40 dp right and narrows it by 10 dp.
            bubbleShowLeft += DensityUtil.dp2px(40);
            bubbleShowWidth -= DensityUtil.dp2px(10);
        }
    }

    /**
     * Updates the paint flag only; the next onDraw rebuilds the layout with it.
     */
    public void setDeleteLine(boolean deleteLine) {
        isDeleteLine = deleteLine;
        textPaint.setStrikeThruText(deleteLine);
    }

    public void setDynamicControl(float animatedControl) {
        dynamicControl = animatedControl;
        invalidate();
    }

    /**
     * The argument is not stored; the call only schedules a redraw.
     */
    public void setEdit(boolean edit) {
        invalidate();
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setEndGradientColor(String color) {
        endGradientColor = color;
    }

    public void setFirstCreate(boolean create) {
        firstCreate = create;
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        // postInvalidate can be called off the UI thread, so setRecoverMode can also be called
        // from any thread.
        postInvalidate();
    }

    /**
     * Null-checks textPaint for the constructor that skips initPaints; a null colour still throws
     * at equals, and a malformed one throws in parseColor.
     */
    public void setFontColor(String color) {
        fontColor = color;
        if (textPaint != null) {
            if (fontColor.equals("#00000000")) {
                textPaint.setAlpha(0);
            } else {
                textPaint.setAlpha(255);
            }
            textPaint.setColor(Color.parseColor(color));
        }
    }

    /**
     * A null path loads the bundled Roboto asset and leaves fontPath as it was. A path starting
     * with "fonts" outside FontDirUtils' directory loads from assets; any other existing file is
     * loaded from disk, falling back to Roboto on failure. A missing file keeps the previous
     * typeface.
     */
    public void setFontPath(String path) {
        if (path == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            textPaint.setTypeface(typeface);
            rebuildLayout();
            updateBounds();
        } else {
            fontPath = path;
            if (fontPath.startsWith("fonts") && !fontPath.contains(FontDirUtils.getFontDir())) {
                typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            } else {
                if (FileUtil.isFileExists(fontPath)) {
                    try {
                        typeface = Typeface.createFromFile(fontPath);
                    } catch (Exception e) {
                        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
                    }
                }
            }
            textPaint.setTypeface(typeface);
            rebuildLayout();
            updateBounds();
        }
    }

    /**
     * The new font size replaces visual scaling. The uniform scale is divided out of the matrix,
     * while translation and rotation are kept, and the bounds are mapped again.
     */
    public void setFontSize(float size) {
        fontSize = size;
        textPaint.setTextSize(size);
        // The layout is rebuilt at the new size before the matrix is normalised below.
        rebuildLayout();
        updateBounds();
        float[] values = new float[9];
        getMarkMatrix().getValues(values);
        // Length of the matrix's first column, which is the uniform scale for a rotate-and-scale
        // matrix. Example: scale 2 with no rotation halves all four entries and leaves
        // translation, so the box keeps its top-left.
        float scale = (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
        if (scale > 0.0f) {
            values[Matrix.MSCALE_X] /= scale; // 横向放大率
            values[Matrix.MSKEW_X] /= scale;
            values[Matrix.MSKEW_Y] /= scale;
            values[Matrix.MSCALE_Y] /= scale; // 纵向放大率
        }
        getMarkMatrix().setValues(values);
        updateBounds();
    }

    public void setFromUGCpackage(boolean fromUGCpackage) {
        fromUgcPackage = fromUGCpackage;
    }

    public void setGroupId(long id) {
        groupId = id;
    }

    public void setIsManuallyAdded(boolean isset) {
        isManuallyAdded = isset;
    }

    public void setIsViewLock(boolean lock) {
        isViewLock = lock;
    }

    public void setLastIndex(int index) {
        lastIndex = index;
    }

    /**
     * The paint change applies only on API 21 and above, but the layout is rebuilt either way.
     */
    public void setLetterSpacing(float spacing) {
        letterSpacing = spacing;
        if (Build.VERSION.SDK_INT >= 21) {
            textPaint.setLetterSpacing(spacing);
        }
        rebuildLayout();
        updateBounds();
    }

    /**
     * Copies the values; points stay stale until updateBounds.
     */
    public void setMatrix(Matrix matrix) {
        markMatrix.set(matrix);
    }

    public void setMove(boolean move) {
        this.move = move;
    }

    /**
     * Values above the text length are clamped in onDraw; the change shows on the next frame.
     */
    public void setMoveTextIndex(int index) {
        moveTextIndex = index;
        invalidate();
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOnStickerTextActionListener(StickerTextListener listener) {
        onStickerTextActionListener = listener;
    }

    /**
     * Writes the four corners only; the bottom-centre entries and the matrix are unchanged.
     */
    public void setPoints(PhotoPoints pt) {
        points[0] = pt.x1;
        points[1] = pt.y1;
        points[2] = pt.x2;
        points[3] = pt.y2;
        points[4] = pt.x3;
        points[5] = pt.y3;
        points[6] = pt.x4;
        points[7] = pt.y4;
    }

    /**
     * Also makes the view focusable, which posts a redraw.
     */
    public void setRecoverMode(boolean recovermode) {
        recoverMode = recovermode;
        setFocusable(true);
    }

    /**
     * Overload that takes a Double: it only stores the value and does not rotate the View.
     */
    public void setRotation(Double rotations) {
        this.rotations = rotations;
    }

    public void setShadowColor(String color) {
        shadowColor = color;
        invalidate();
    }

    public void setShadowRadius(float value) {
        shadowRadius = value;
        invalidate();
    }

    public void setShadowX(float value) {
        shadowX = value;
        invalidate();
    }

    public void setShadowY(float value) {
        shadowY = value;
        invalidate();
    }

    public void setSingleAnimatedText(String string) {
        singleAnimatedText = string;
    }

    public void setSkewX(float skew) {
        skewX = skew;
        textPaint.setTextSkewX(skew);
    }

    public void setSlideControl(float animatedControl) {
        slideControl = animatedControl;
        invalidate();
    }

    /**
     * Unlike setspacingMult, this does not rebuild the layout.
     */
    public void setSpacingAdd(float spacing) {
        spacingAdd = spacing;
    }

    public void setStartGradientColor(String color) {
        startGradientColor = color;
    }

    public void setStrokeColor(String color) {
        strokeColor = color;
    }

    /**
     * Remaps two input sizes: 3 or 4 becomes 5, 10 becomes 11, and every other size is stored as
     * given.
     */
    public void setStrokeSize(float size) {
        if (size == 3 || size == 4) {
            strokeSize = 5.0F;
        } else if (size == 10) {
            strokeSize = 11.0F;
        } else {
            strokeSize = size;
        }
    }

    public void setStrokeStylePosition(int position) {
        strokeStylePosition = position;
    }

    /**
     * Null or empty text becomes "", all of it is made visible, and the layout and points are
     * rebuilt.
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        this.text = text;
        moveTextIndex = text.length();
        rebuildLayout();
        updateBounds();
    }

    public void setTextBackgroundAlpha(int alpha) {
        textBackgroundAlpha = alpha;
    }

    public void setTextBackgroundColor(String color) {
        textBackgroundColor = color;
    }

    public void setTextBgCornerRadius(int radius) {
        textBgCornerRadius = radius;
    }

    public void setUnderLine(boolean line) {
        isUnderLine = line;
        textPaint.setUnderlineText(line);
    }

    public void setmClickCount(int clickcount) {
        clickCount = clickcount;
    }

    public void setmIsDownInArea(boolean isDown) {
        isDownInArea = isDown;
    }

    public void setmOriginalTextHeight(float param) {
        originalTextHeight = param;
    }

    public void setmOriginalTextWidth(float param) {
        originalTextWidth = param;
    }

    public void setmTextTopOffset(float param) {
        textTopOffset = param;
    }

    public void setmTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Line spacing changes the box height, so the layout and points are rebuilt right away.
     */
    public void setspacingMult(float spacing) {
        spacingMult = spacing;
        rebuildLayout();
        updateBounds();
    }

    /**
     * When the top-right corner reaches ImageUtil.lastX, sets the wrap width so that the span from
     * corner 1 to lastX, divided by MSCALE_X, fits in local units. Example: lastX 900, x1 300,
     * MSCALE_X 2 gives 300. Only the override is set; a rebuild must follow.
     */
    public void clampCalculateWidth() {
        float[] arr = new float[9];
        getMarkMatrix().getValues(arr);

        if (getPoints()[2] >= ImageUtil.lastX) {
            if (arr[0] > 1) {
                setCalculateTextWidth((int) ((ImageUtil.lastX - getPoints()[0]) * 1.0f / arr[0]));
            } else if (arr[0] < 1) {
                setCalculateTextWidth((int) ((ImageUtil.lastX - getPoints()[0]) * 1.0f / arr[0]));
            } else {
                setCalculateTextWidth((int) (ImageUtil.lastX - getPoints()[0]));
            }
        }

    }

    /**
     * Keeps the caller's array itself, so the caller sees later updateBounds results written into
     * it.
     */
    public void setPoints(float[] points) {
        this.points = points;
    }

    /**
     * The colour strings are stored before parsing, so they persist even when building the shader
     * fails. A null layout or a bad colour leaves the previous shader in place.
     */
    public void setGradient(String startColor, String endColor) {
        try {
            startGradientColor = startColor;
            endGradientColor = endColor;
            textPaint.setShader(
                    new LinearGradient(
                            (layout.getWidth()) / 2, 0, (layout.getWidth()) / 2, layout.getHeight(),
                            Color.parseColor(startColor), Color.parseColor(endColor),
                            Shader.TileMode.CLAMP));
        } catch (Exception e) {
        }
    }

    /**
     * Line number and column of one character. A newline maps to the column just past its line's
     * last character.
     */
    private static class TextPosition {
        private int line;
        private int offset;

        public TextPosition(int newLine, int newOffset) {
            line = newLine;
            offset = newOffset;
        }

        public int getLine() {
            return line;
        }

        public int getOffset() {
            return offset;
        }
    }
}
