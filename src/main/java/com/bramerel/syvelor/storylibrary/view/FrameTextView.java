/*
 * Draws one editable text item under a Matrix, either as bare text or inside a bubble bitmap, and
 * lets the user move, scale and rotate it by touch. Style setters change textPaint or the style
 * fields, then rebuildLayout remakes the StaticLayout and updateCorners maps the unscaled box
 * (baseCorners) through transform into corners. That quad in view space is what the hit tests,
 * handles, guides and size getters read. onDraw paints in layers: bubble bitmap, glow copy,
 * stroke/shadow copy, then the text itself, and adds the frame, handles and guides while the item
 * is selected. onTouchEvent picks a move, scale or rotate mode on ACTION_DOWN, applies
 * post-operations to transform on ACTION_MOVE, and reports the result through
 * OnFrameTextActionListener on ACTION_UP.
 */
package com.bramerel.syvelor.storylibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.puzzle.PieceActionIcon;
import com.telvivo.photolib.puzzle.TextLayoutBuilder;
import com.telvivo.photolib.util.AppSettings;
import com.common.code.util.DensityUtil;
import com.common.code.util.FontDirUtils;
import com.common.code.util.ScreenUtil;
import com.common.code.util.VibrateUtil;
import com.common.code.util.FileUtil;
import com.bramerel.syvelor.storylibrary.activity.DesignSyveLorActivity;
import com.bramerel.syvelor.storylibrary.activity.SyveLorActivity;

public class FrameTextView extends View {
    /**
     * Shadow is applied only to strokePaint in onDraw, and only when shadowColor is non-null and
     * the radius is above zero.
     */
    private float shadowRadius = 0.0f;
    private float shadowX = 0.0f;
    private float shadowY = 0.0f;
    /**
     * Paint for the glow layer. Its MaskFilter comes from setColors or reset and survives the
     * per-frame copy from textPaint in onDraw.
     */
    private TextPaint blurPaint;
    /**
     * 0 = no gesture, 1 = move the body, 2 = scale from the scale handle, 3 = rotate from the
     * rotate handle; set on ACTION_DOWN, read on ACTION_MOVE, cleared on ACTION_UP.
     */
    private byte touchMode;
    private Paint selectionPaint;
    private Paint guidePaint;
    private Paint centerGuidePaint;
    /**
     * Maps layout or bubble-bitmap space to view space. Every move, scale and rotate is applied as
     * a post-operation, so it composes in view coordinates.
     */
    private Matrix transform;
    /**
     * Five points as x,y pairs in unscaled space: top-left, top-right, bottom-right, bottom-left,
     * then bottom-centre, which is the pivot for scale and rotate.
     */
    private float[] baseCorners;
    /**
     * baseCorners mapped through transform. It must be remapped after every change to transform,
     * because hit tests, handles, guides and the size getters read this array instead of the
     * matrix.
     */
    private float[] corners;
    private PieceActionIcon rotateHandle;
    private PieceActionIcon scaleHandle;
    private OnFrameTextActionListener frameTextActionListener;
    /**
     * Time of the last body tap; a second body tap within 300 ms asks the listener to open the
     * editor.
     */
    private long lastTapTime;
    private TextPaint textPaint;
    private String content;
    /**
     * Rebuilt by each style setter and again on every onDraw. Its alignment and spacing values are
     * read back as the current settings when the next setter rebuilds it.
     */
    private StaticLayout textLayout;
    /**
     * When true, touch events go to the plain View handler and the frame cannot be moved.
     */
    private boolean locked;
    /**
     * Set while dragging when the frame centre is within 2 px of the view centre; both flags are
     * cleared on ACTION_UP.
     */
    private boolean showVerticalGuide;
    private boolean showHorizontalGuide;
    /**
     * Selected state: draws the frame, handles and guides, and gates all ACTION_MOVE handling.
     */
    private boolean handling;
    /**
     * Last touch position in view coordinates, the reference for the next move delta, scale ratio
     * or angle.
     */
    float lastTouchX;
    float lastTouchY;
    /**
     * Colour fields hold strings for Color.parseColor; null or empty means that layer is off.
     */
    private String shadowColor = null;
    /**
     * An empty start colour turns the gradient off in onDraw; any other value must parse, together
     * with endGradientColor.
     */
    private String startGradientColor = "";
    private String endGradientColor = "";
    private String strokeColor = null;
    private String blurColor = null;
    /**
     * 0.1f is the "off" marker tested by onDraw and rebuildLayout, so a real size of exactly 0.1f
     * also hides the layer.
     */
    private float strokeSize = 0.1f;
    private float blurSize = 0.1f;
    private int bubbleId = 0;
    /**
     * bubbleShowLeft, bubbleShowTop and bubbleShowWidth give where the text layout starts inside
     * the bubble bitmap and the width it wraps to.
     */
    private int bubbleShowTop;
    private int bubbleShowWidth;
    private int bubbleShowLeft;
    /**
     * The three style positions are stored and returned for callers; in this view only
     * bubbleStylePosition is set as a side effect, by setBubble.
     */
    private int strokeStylePosition = -1;
    private int artStylePosition = 0;
    private int bubbleStylePosition = 0;
    private SyveLorActivity syveLorActivity;
    private DesignSyveLorActivity designSyveLorActivity;
    /**
     * Size of bubbleBitmap, which replaces the layout size as the base box while a bubble is
     * shown.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Angle in degrees of the frame's top edge, recomputed at the end of each onDraw and sent to
     * the activities during rotation.
     */
    private float rotation;
    private TextPaint strokePaint;
    private StaticLayout blurLayout;
    private StaticLayout strokeLayout;
    /**
     * Non-null means bubble mode: the layout wraps to bubbleShowWidth and the base box is the
     * bitmap bounds.
     */
    private Bitmap bubbleBitmap;
    /**
     * Font path as last passed in, kept even when the fallback typeface had to be used instead.
     */
    private String fontPath;

    /**
     * Only a Context constructor exists. textLayout stays null until applyAllParams, setTextStyle
     * or setBubble builds it, and most setters read it back, so one of those must run first.
     */
    public FrameTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Restores a whole saved text item in one call. It then rebuilds the layout with no extra
     * spacing and fits transform so the base box lands exactly on the saved corners.
     */
    public void applyAllParams(String content, float fontSize, float letterSpacing, int fontColor, boolean bold, boolean underline, boolean strikeThru, String fontFile, float skewX, Layout.Alignment alignment, float spacingMult, float[] corners, float shadowRadius, float shadowX, float shadowY, String shadowColor, float strokeSize, String strokeColor, float blurSize, String blurColor, String gradientStart, String gradientEnd, int alpha, int bubbleId, int bubbleShowLeft, int bubbleShowTop, int bubbleShowWidth, int strokeStyle, int artStyle, int bubbleStyle) {
        this.content = content;
        textPaint.setTextSize(fontSize);
        // Letter spacing exists only from API 21; on older versions the value is dropped.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            textPaint.setLetterSpacing(letterSpacing);
        }
        textPaint.setColor(fontColor);
        textPaint.setFakeBoldText(bold);
        textPaint.setUnderlineText(underline);
        textPaint.setStrikeThruText(strikeThru);
        this.fontPath = fontFile;
        Typeface tf;
        // Font resolution: a path beginning with "fonts" that is not inside
        // FontDirUtils.getFontDir() is read from assets. Any other path is read from disk, and a
        // missing or unreadable file falls back to the bundled Roboto asset.
        if (fontFile.startsWith("fonts") && !fontFile.contains(FontDirUtils.getFontDir())) {
            tf = Typeface.createFromAsset(getContext().getAssets(), fontFile);
        } else {
            if (FileUtil.isFileExists(fontFile)) {
                try {
                    tf = Typeface.createFromFile(fontFile);
                } catch (Exception ex) {
                    // createFromFile can throw on a corrupt font file; the bundled asset keeps the
                    // view drawable.
                    tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
                }
            } else {
                tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            }
        }
        textPaint.setTypeface(tf);
        textPaint.setTextSkewX(skewX);
        // These setters only store values and invalidate. The exception is setBubbleId, which for
        // a non-zero id decodes the bitmap and lays out and maps the corners itself.
        setShadowRadius(shadowRadius);
        setShadowX(shadowX);
        setShadowY(shadowY);
        setShadowColor(shadowColor);
        setStrokeSize(strokeSize);
        setStrokeColor(strokeColor);
        setBlurSize(blurSize);
        setBlurColor(blurColor);
        setStartGradientColor(gradientStart);
        setEndGradientColor(gradientEnd);
        // Must come after setColor above, because Paint.setColor also replaces the paint's alpha.
        setTransparency(alpha);
        setBubbleShowLeft(bubbleShowLeft);
        setBubbleShowTop(bubbleShowTop);
        setBubbleShowWidth(bubbleShowWidth);
        // A zero bubble id leaves any bubble bitmap already held in place; only setBubble with
        // index 0 clears it.
        setBubbleId(bubbleId);
        setStrokeStylePosition(strokeStyle);
        setArtStylePosition(artStyle);
        setBubbleStylePosition(bubbleStyle);
        // Extra line spacing is reset to 0 here, and later setters carry forward whatever this
        // layout holds.
        rebuildLayout(alignment, spacingMult, 0f);
        // Bubble mode: the base box is the bitmap bounds, starting at y 0.
        if (bubbleBitmap != null) {
            // The caller's array becomes the live corners array, so later gestures write into it.
            this.corners = corners;
            final float asc = textPaint.getFontMetrics().ascent;
            final float top = textPaint.getFontMetrics().top;
            final float bot = textPaint.getFontMetrics().bottom;
            final float verticalOffset = asc - top;
            final float padTop = DensityUtil.dpToPx(3f);
            final float w = bitmapWidth;
            final float h = bitmapHeight;
            baseCorners[0] = 0F;
            baseCorners[1] = 0F;
            baseCorners[2] = w;
            baseCorners[3] = 0F;
            baseCorners[4] = w;
            baseCorners[5] = h;
            baseCorners[6] = 0F;
            baseCorners[7] = h;
            baseCorners[8] = w / 2f;
            baseCorners[9] = h;
            // With four point pairs, setPolyToPoly solves the matrix that sends the four base
            // corners onto the saved ones. The fifth pair, the bottom-centre, takes no part in the
            // solve and follows by later mapping.
            transform.setPolyToPoly(baseCorners, 0, corners, 0, 4);
        } else {
            this.corners = corners;
            final float asc = textPaint.getFontMetrics().ascent;
            final float top = textPaint.getFontMetrics().top;
            final float bot = textPaint.getFontMetrics().bottom;
            // Ascent minus top trims the gap above the glyphs from the box; e.g. an ascent of -40
            // and a top of -44 start the box at y 4.
            final float verticalOffset = asc - top;
            final float padTop = DensityUtil.dpToPx(3f);
            // Without a bubble the box is the laid-out text size.
            final float w = textLayout.getWidth();
            final float h = textLayout.getHeight();
            baseCorners[0] = 0F;
            baseCorners[1] = verticalOffset;
            baseCorners[2] = w;
            baseCorners[3] = verticalOffset;
            baseCorners[4] = w;
            baseCorners[5] = h;
            baseCorners[6] = 0F;
            baseCorners[7] = h;
            baseCorners[8] = w / 2f;
            baseCorners[9] = h;
            transform.setPolyToPoly(baseCorners, 0, corners, 0, 4);
        }
    }

    /**
     * Scale as the ratio of the mapped distance to the unscaled distance from the top-left corner
     * to the bottom-centre. E.g. a 200x50 base gives sqrt(100²+50²) ≈ 111.8; after doubling, the
     * mapped distance is ≈ 223.6, so the result is 2.0. Rotation does not change it.
     */
    public float getRecentScale() {
        return (float) (Math.sqrt(Math.pow(corners[8] - corners[0], 2) + Math.pow(corners[9] - corners[1], 2)) / Math.sqrt(Math.pow(baseCorners[8] - baseCorners[0], 2) + Math.pow(baseCorners[9] - baseCorners[1], 2)));
    }

    /**
     * Each style setter keeps the same order: change textPaint, rebuild the layout with the other
     * layout settings carried over, remap the corners through the unchanged transform, then
     * redraw. The transform is not refitted, so the box grows or shrinks from its layout-space
     * origin.
     */
    public void setAlignment(Layout.Alignment alignment) {
        rebuildLayout(alignment, textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd());
        updateCorners();
        invalidate();
    }

    public void setBold(boolean bold) {
        textPaint.setFakeBoldText(bold);
        rebuildLayout(textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd());
        updateCorners();
        invalidate();
    }

    public void setContent(String text) {
        this.content = text;
        rebuildLayout(textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd());
        updateCorners();
        invalidate();
    }

    public void setDeleteLine(boolean delete) {
        textPaint.setStrikeThruText(delete);
        rebuildLayout(textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd());
        updateCorners();
        invalidate();
    }

    public void setDesignSyveLorActivity(DesignSyveLorActivity activity) {
        this.designSyveLorActivity = activity;
    }

    public void setSyveLorActivity(SyveLorActivity activity) {
        this.syveLorActivity = activity;
    }

    public void setFontColor(int color) {
        textPaint.setColor(color);
        rebuildLayout(textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd());
        updateCorners();
        invalidate();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, before
     * anything has changed.
     */
    public void setFontColor(String color) {
        textPaint.setColor(Color.parseColor(color));
        rebuildLayout(textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd());
        updateCorners();
        invalidate();
    }

    public void setFontSize(float size) {
        textPaint.setTextSize(size);
        rebuildLayout(textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd());
        updateCorners();
        invalidate();
    }

    /**
     * Below API 21 nothing changes except the redraw.
     */
    public void setLetterSpacing(float letterSpacing) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            textPaint.setLetterSpacing(letterSpacing);
            rebuildLayout(textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd());
            updateCorners();
        }
        invalidate();
    }

    /**
     * Only the line-spacing multiplier changes; alignment and extra spacing are read back from the
     * current layout.
     */
    public void setSpacingMult(float spow) {
        rebuildLayout(textLayout.getAlignment(), spow, textLayout.getSpacingAdd());
        updateCorners();
        invalidate();
    }

    /**
     * Same asset, file and fallback order as applyAllParams.
     */
    public void setTypeface(String fontFile) {
        this.fontPath = fontFile;
        Typeface tf;
        if (fontFile.startsWith("fonts") && !fontFile.contains(FontDirUtils.getFontDir())) {
            tf = Typeface.createFromAsset(getContext().getAssets(), fontFile);
        } else {
            if (FileUtil.isFileExists(fontFile)) {
                try {
                    tf = Typeface.createFromFile(fontFile);
                } catch (Exception ex) {
                    tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
                }
            } else {
                tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            }
        }
        textPaint.setTypeface(tf);
        rebuildLayout(textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd());
        updateCorners();
        invalidate();
    }

    /**
     * Gradient strings are only stored here; onDraw builds the shader from them on the next draw.
     */
    public void setEndGradientColor(String gradient) {
        this.endGradientColor = gradient;
    }

    public void setStartGradientColor(String gradient) {
        this.startGradientColor = gradient;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Remaps a few sizes before storing them: 3 and 4 become 5, 10 becomes 11, and anything else
     * is kept. Only the field changes; onDraw applies it to strokePaint.
     */
    public void setStrokeSize(float strokeSize) {
        if (strokeSize == 3f || strokeSize == 4f) {
            this.strokeSize = 5f;
        } else if (strokeSize == 10f) {
            this.strokeSize = 11f;
        } else {
            this.strokeSize = strokeSize;
        }
    }

    public void setUnderLine(boolean underline) {
        textPaint.setUnderlineText(underline);
        rebuildLayout(textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd());
        updateCorners();
        invalidate();
    }

    /**
     * The shadow setters redraw at once because onDraw reads these fields each frame.
     */
    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        invalidate();
    }

    public void setShadowX(float shadowX) {
        this.shadowX = shadowX;
        invalidate();
    }

    public void setShadowY(float shadowY) {
        this.shadowY = shadowY;
        invalidate();
    }

    public void setSkewX(float skewX) {
        textPaint.setTextSkewX(skewX);
        rebuildLayout(textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd());
        updateCorners();
        invalidate();
    }

    /**
     * The blur setters store without redrawing, so the change shows at the next draw from any
     * other cause.
     */
    public void setBlurColor(String blurColor) {
        this.blurColor = blurColor;
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    /**
     * Clears the shader and turns the gradient off by emptying both strings, which is what onDraw
     * checks.
     */
    public void clearGradient() {
        if (textPaint != null) {
            textPaint.setShader(null);
        }
        startGradientColor = "";
        endGradientColor = "";
    }

    /**
     * Alpha goes on textPaint only; onDraw gives the stroke and glow layers their own alpha.
     */
    public void setTransparency(int alpha) {
        textPaint.setAlpha(alpha);
        invalidate();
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

    public String getShadowColor() {
        return shadowColor;
    }

    public String getEndGradientColor() {
        return endGradientColor;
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

    public float getBlurSize() {
        return blurSize;
    }

    public String getBlurColor() {
        return blurColor;
    }

    public void setBubbleShowWidth(int bubbleShowWidth) {
        this.bubbleShowWidth = bubbleShowWidth;
    }

    public void setBubbleShowLeft(int bubbleShowLeft) {
        this.bubbleShowLeft = bubbleShowLeft;
    }

    public void setBubbleShowTop(int bubbleShowTop) {
        this.bubbleShowTop = bubbleShowTop;
    }

    public int getBubbleShowWidth() {
        return bubbleShowWidth;
    }

    public int getBubbleShowLeft() {
        return bubbleShowLeft;
    }

    public int getBubbleShowTop() {
        return bubbleShowTop;
    }

    public int getArtStylePosition() {
        return artStylePosition;
    }

    public int getBubbleStylePosition() {
        return bubbleStylePosition;
    }

    public void setBubbleStylePosition(int bubbleStylePosition) {
        this.bubbleStylePosition = bubbleStylePosition;
    }

    public void setArtStylePosition(int artStylePosition) {
        this.artStylePosition = artStylePosition;
    }

    public int getStrokeStylePosition() {
        return strokeStylePosition;
    }

    public void setStrokeStylePosition(int strokeStylePosition) {
        this.strokeStylePosition = strokeStylePosition;
    }

    public int getBubbleId() {
        return bubbleId;
    }

    /**
     * Treats a non-zero id as a drawable resource. It decodes it, takes its size as the base box,
     * lays the text out left-aligned with spacing multiplier 0 and no extra spacing, and remaps
     * the corners through the current transform.
     */
    public void setBubbleId(int bubbleId) {
        this.bubbleId = bubbleId;
        if (bubbleId != 0) {
            bubbleBitmap = BitmapFactory.decodeResource(getResources(), this.bubbleId);
            bitmapWidth = bubbleBitmap.getWidth();
            bitmapHeight = bubbleBitmap.getHeight();
            rebuildLayout(Layout.Alignment.ALIGN_NORMAL, 0f, 0f);
            updateCorners();
            invalidate();
        }
    }

    /**
     * Index 0 removes the bubble and remaps the corners to the text box. Any other index copies
     * the given bitmap, starts the text area at startX plus dpToPx(10f) with the container width,
     * applies the per-style offsets, and then lays out again.
     */
    public void setBubble(int bubbleId, int index, Bitmap bitmap, int startX, int startY, int containerWidth, int containerHeight) {
        this.bubbleId = bubbleId;
        setBubbleStylePosition(index);
        if (index == 0) {
            // Only the bitmap is dropped. Until the next onDraw rebuilds textLayout, the corners
            // use the layout last built for the bubble.
            bubbleBitmap = null;
            updateCorners();
            invalidate();
        } else {
            // copy with true gives the view its own mutable bitmap, separate from the caller's.
            bubbleBitmap = bitmap.copy(bitmap.getConfig(), true);
            bitmapWidth = bubbleBitmap.getWidth();
            bitmapHeight = bubbleBitmap.getHeight();
            // Left and width are stored before adjustBubbleBounds because it adjusts from the
            // stored values; top comes only from the style branch.
            setBubbleShowLeft(startX + DensityUtil.dpToPx(10f));
            setBubbleShowWidth(containerWidth);
            adjustBubbleBounds(index, startY);
            rebuildLayout(textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd());
            updateCorners();
            invalidate();
        }
    }

    // Per-style offsets of the text area inside the bubble bitmap.
    private void adjustBubbleBounds(int position, int startY) {
        // Starts from the stored values, so an index with no branch (0 or above 74) keeps left,
        // top and width, and top is then not taken from startY. E.g. index 3 with startY 40 sets
        // top to 40 and reduces left by dpToPx(5f), while the width stays.
        int left = bubbleShowLeft;
        int top = bubbleShowTop;
        int width = bubbleShowWidth;
        if (position == 1) {
            top = startY + DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(8f);
        } else if (position == 2) {
            top = startY + DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(8f);
        } else if (position == 3) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
        } else if (position == 4) {
            top = startY;
            width -= DensityUtil.dpToPx(10f);
        } else if (position == 5) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 6) {
            top = startY + DensityUtil.dpToPx(10f);
            left -= DensityUtil.dpToPx(8f);
        } else if (position == 7) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 8) {
            top = startY;
            left -= DensityUtil.dpToPx(8f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 9) {
            top = startY - DensityUtil.dpToPx(2f);
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 10) {
            top = startY - DensityUtil.dpToPx(2f);
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 11) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 12) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(10f);
        } else if (position == 13) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 14) {
            top = startY + DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(10f);
        } else if (position == 15) {
            top = startY + DensityUtil.dpToPx(5f);
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 16) {
            top = startY - DensityUtil.dpToPx(2f);
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 17) {
            top = startY + DensityUtil.dpToPx(5f);
            left -= DensityUtil.dpToPx(8f);
            width -= DensityUtil.dpToPx(15f);
        } else if (position == 18) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width += DensityUtil.dpToPx(10f);
        } else if (position == 19) {
            top = startY;
            left -= DensityUtil.dpToPx(8f);
            width -= DensityUtil.dpToPx(15f);
        } else if (position == 20) {
            top = startY - DensityUtil.dpToPx(2f);
            left -= DensityUtil.dpToPx(5f);
        } else if (position == 21) {
            top = startY;
            left -= DensityUtil.dpToPx(4f);
        } else if (position == 22) {
            top = startY;
            left -= DensityUtil.dpToPx(8f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 23) {
            top = startY - DensityUtil.dpToPx(5f);
            left -= DensityUtil.dpToPx(8f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 24) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
        } else if (position == 25) {
            top = startY;
            left -= DensityUtil.dpToPx(4f);
            width -= DensityUtil.dpToPx(10f);
        } else if (position == 26) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 27) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 28) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
        } else if (position == 29) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 30) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 31) {
            top = startY;
            width -= DensityUtil.dpToPx(10f);
        } else if (position == 32) {
            top = startY;
            left -= DensityUtil.dpToPx(2f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 33) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 34) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 35) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
        } else if (position == 36) {
            top = startY - DensityUtil.dpToPx(5f);
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 37) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 38) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 39) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 40) {
            top = startY;
            width -= DensityUtil.dpToPx(10f);
        } else if (position == 41) {
            top = startY + DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(10f);
        } else if (position == 42) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 43) {
            top = startY;
            width -= DensityUtil.dpToPx(10f);
        } else if (position == 44) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 45) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
        } else if (position == 46) {
            top = startY;
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 47) {
            top = startY;
        } else if (position == 48) {
            top = startY;
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 49) {
            top = startY;
        } else if (position == 50) {
            top = startY;
        } else if (position == 51) {
            top = startY;
            width -= DensityUtil.dpToPx(10f);
        } else if (position == 52) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 53) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 54) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 55) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 56) {
            top = startY - DensityUtil.dpToPx(5f);
            left -= DensityUtil.dpToPx(20f);
            width += DensityUtil.dpToPx(15f);
        } else if (position == 57) {
            top = startY;
            left += DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(10f);
        } else if (position == 58) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 59) {
            top = startY - DensityUtil.dpToPx(2f);
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 60) {
            top = startY + DensityUtil.dpToPx(10f);
            left -= DensityUtil.dpToPx(15f);
            width -= DensityUtil.dpToPx(10f);
        } else if (position == 61) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width += DensityUtil.dpToPx(10f);
        } else if (position == 62) {
            top = startY + DensityUtil.dpToPx(10f);
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 63) {
            top = startY + DensityUtil.dpToPx(10f);
            left -= DensityUtil.dpToPx(18f);
        } else if (position == 64) {
            top = startY + DensityUtil.dpToPx(10f);
            left -= DensityUtil.dpToPx(10f);
            width -= DensityUtil.dpToPx(10f);
        } else if (position == 65) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
            width += DensityUtil.dpToPx(5f);
        } else if (position == 66) {
            top = startY + DensityUtil.dpToPx(10f);
            left -= DensityUtil.dpToPx(13f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 67) {
            top = startY + DensityUtil.dpToPx(15f);
            left -= DensityUtil.dpToPx(20f);
        } else if (position == 68) {
            top = startY + DensityUtil.dpToPx(5f);
            left -= DensityUtil.dpToPx(5f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 69) {
            top = startY;
            left -= DensityUtil.dpToPx(5f);
        } else if (position == 70) {
            top = startY + DensityUtil.dpToPx(8f);
            left -= DensityUtil.dpToPx(22f);
            width -= DensityUtil.dpToPx(10f);
        } else if (position == 71) {
            top = startY + DensityUtil.dpToPx(15f);
            left -= DensityUtil.dpToPx(18f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 72) {
            top = startY - DensityUtil.dpToPx(20f);
            left += DensityUtil.dpToPx(8f);
            width -= DensityUtil.dpToPx(3f);
        } else if (position == 73) {
            top = startY + DensityUtil.dpToPx(12f);
            left -= DensityUtil.dpToPx(20f);
            width -= DensityUtil.dpToPx(5f);
        } else if (position == 74) {
            top = startY + DensityUtil.dpToPx(15f);
            left -= DensityUtil.dpToPx(20f);
            width -= DensityUtil.dpToPx(5f);
        }
        // The branch results are written only here, so each branch states just its own deltas from
        // the values set by setBubble.
        bubbleShowLeft = left;
        bubbleShowTop = top;
        bubbleShowWidth = width;
    }

    /**
     * Both strings are stored only after they parse, so a value that fails to parse is not kept
     * and the shader is not replaced. The gradient runs top to bottom of the layout.
     */
    public void setGradientColors(String color1, String color2) {
        try {
            int startColor = Color.parseColor(color1);
            int endColor = Color.parseColor(color2);
            this.startGradientColor = color1;
            this.endGradientColor = color2;
            // The shader spans the current layout height. onDraw rebuilds the shader from the
            // stored strings on every draw, so this one holds only until then.
            textPaint.setShader(new LinearGradient(textLayout.getWidth() / 2, 0, textLayout.getWidth() / 2, textLayout.getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Sets up a new text item: applies the font settings, lays out with no extra spacing, and
     * remaps the corners. It then shifts the frame by half the gap between startX/startY and its
     * mapped size, and raises it by a further dpToPx(110f). E.g. startX 1080 and width 400 move
     * the frame right by 340.
     */
    public void setTextStyle(float fontSize, float letterSpacing, int fontColor, boolean bold, String fontFile, float skewX, Layout.Alignment alignment, float spacingMult, int startX, int startY) {
        textPaint.setTextSize(fontSize);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            textPaint.setLetterSpacing(letterSpacing);
        }
        textPaint.setColor(fontColor);
        textPaint.setFakeBoldText(bold);
        this.fontPath = fontFile;
        Typeface tf;
        if (fontFile.startsWith("fonts") && !fontFile.contains(FontDirUtils.getFontDir())) {
            tf = Typeface.createFromAsset(getContext().getAssets(), fontFile);
        } else {
            if (FileUtil.isFileExists(fontFile)) {
                try {
                    tf = Typeface.createFromFile(fontFile);
                } catch (Exception ex) {
                    tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
                }
            } else {
                tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            }
        }
        textPaint.setTypeface(tf);
        textPaint.setTextSkewX(skewX);
        rebuildLayout(alignment, spacingMult, 0f);
        updateCorners();
        transform.postTranslate((startX - getRealWidth()) / 2f, (startY - getRealHeight()) / 2f - DensityUtil.dpToPx(110f));
    }

    /**
     * Returns stroke, glow, font colour and gradient to their defaults; shadow and font settings
     * are untouched. The 0.1f sizes and null colours are the "off" markers onDraw tests.
     */
    public void reset() {
        strokeSize = 0.1f;
        strokeColor = null;
        blurSize = 0.1f;
        blurColor = null;
        textPaint.setColor(Color.BLACK);
        textPaint.setShader(null);
        // Stroke and glow paint values set here are rebuilt from textPaint and the fields on the
        // next draw, except blurPaint's mask filter, which stays cleared.
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStrokeWidth(strokeSize);
        blurPaint.setColor(Color.TRANSPARENT);
        blurPaint.setStrokeWidth(blurSize);
        blurPaint.setMaskFilter(null);
        startGradientColor = "";
        endGradientColor = "";
        invalidate();
    }

    /**
     * Applies a preset colour scheme: font colour, an optional gradient, an optional stroke and an
     * optional glow, and turns any shadow off. A colour argument of 0 means that part is absent.
     */
    public void setColors(int style, int fontColor, int strokeColor, int blurColor, int gradientStart, int gradientEnd) {
        this.shadowRadius = 0.0f;
        this.shadowColor = null;
        textPaint.setColor(fontColor);
        // Because zero means no gradient, a fully transparent black start colour cannot be chosen;
        // gradientEnd itself is not checked.
        if (gradientStart != 0) {
            // toHexColor drops the alpha byte, so the stored strings hold RGB only.
            this.startGradientColor = toHexColor(gradientStart);
            this.endGradientColor = toHexColor(gradientEnd);
            textPaint.setShader(new LinearGradient(textLayout.getWidth() / 2, 0, textLayout.getWidth() / 2, textLayout.getHeight(), gradientStart, gradientEnd, Shader.TileMode.CLAMP));
        } else {
            this.startGradientColor = "";
            this.endGradientColor = "";
            textPaint.setShader(null);
        }
        if (strokeColor != 0) {
            this.strokeColor = toHexColor(strokeColor);
            strokePaint.setColor(strokeColor);
            // Styles 20 and above get a stroke width of 2, lower styles 5.
            if (style >= 20) {
                this.strokeSize = 2f;
                strokePaint.setStrokeWidth(2f);
            } else {
                this.strokeSize = 5f;
                strokePaint.setStrokeWidth(5f);
            }
        } else {
            this.strokeSize = 0.1f;
            this.strokeColor = null;
            strokePaint.setColor(0);
            strokePaint.setStrokeWidth(strokeSize);
        }
        // Glow alone: size 3 with a NORMAL blur of radius 6. Glow with a stroke: an OUTER blur,
        // with size 10 and radius 14 for styles 1 to 3, otherwise size 4 and radius 10. With no
        // glow colour the layer is turned off.
        if (blurColor != 0 && strokeColor == 0) {
            this.blurColor = toHexColor(blurColor);
            this.blurSize = 3f;
            blurPaint.setColor(blurColor);
            blurPaint.setStrokeWidth(blurSize);
            blurPaint.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL));
        } else if (blurColor != 0 && strokeColor != 0) {
            int k;
            this.blurColor = toHexColor(blurColor);
            if (style != 1 && style != 2 && style != 3) {
                k = 4;
            } else {
                k = 10;
            }
            blurPaint.setColor(blurColor);

            blurSize = (float) k;
            blurPaint.setStrokeWidth(blurSize);
            if (style == 1 || style == 2 || style == 3) {
                k = 14;
            } else {
                k = 10;
            }
            blurPaint.setMaskFilter(new BlurMaskFilter(k, BlurMaskFilter.Blur.OUTER));
        } else {
            this.blurColor = null;
            this.blurSize = 0.1f;
            blurPaint.setColor(Color.TRANSPARENT);
            blurPaint.setStrokeWidth(blurSize);
            blurPaint.setMaskFilter(null);
        }
        invalidate();
    }

    /**
     * Turns by 90° about the average of the four corners, not about the bottom-centre pivot that
     * gestures use, then remaps the corners.
     */
    public void rotate90() {
        transform.postRotate(90f, (corners[0] + corners[2] + corners[4] + corners[6]) / 4f, (corners[1] + corners[3] + corners[5] + corners[7]) / 4f);
        transform.mapPoints(corners, baseCorners);
        invalidate();
    }

    /**
     * ALIGN_NORMAL maps to "left", ALIGN_OPPOSITE to "right" and anything else to "center",
     * whatever the text direction.
     */
    public String getStringAlignment() {
        Layout.Alignment alignment = textLayout.getAlignment();
        if (Layout.Alignment.ALIGN_NORMAL.equals(alignment)) {
            return "left";
        } else {
            return Layout.Alignment.ALIGN_OPPOSITE.equals(alignment) ? "right" : "center";
        }
    }

    public Layout.Alignment getAlignment() {
        return textLayout.getAlignment();
    }

    /**
     * Length of the left edge, top-left to bottom-left, in view pixels; it includes scale but is
     * unchanged by rotation.
     */
    public float getRealHeight() {
        return (float) Math.sqrt(Math.pow(corners[0] - corners[6], 2) + Math.pow(corners[1] - corners[7], 2));
    }

    /**
     * Length of the top edge, top-left to top-right, in view pixels.
     */
    public float getRealWidth() {
        return (float) Math.sqrt(Math.pow(corners[0] - corners[2], 2) + Math.pow(corners[1] - corners[3], 2));
    }

    /**
     * Returns the live array, not a copy, so writes by the caller move the hit area and handles
     * without touching transform.
     */
    public float[] getCornerPoints() {
        return corners;
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    /**
     * Returns 0 below API 21, where letter spacing is not supported.
     */
    public float getLetterSpacing() {
        float spacing = 0f;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            spacing = textPaint.getLetterSpacing();
        }
        return spacing;
    }

    public String getContent() {
        return content;
    }

    public float getSkewX() {
        return textPaint.getTextSkewX();
    }

    public int getFontColor() {
        return textPaint.getColor();
    }

    public float getSpacingMult() {
        return textLayout.getSpacingMultiplier();
    }

    public int getTransparency() {
        return textPaint.getAlpha();
    }

    public void setHandling(boolean handling) {
        this.handling = handling;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOnFrameTextActionListener(OnFrameTextActionListener listener) {
        this.frameTextActionListener = listener;
    }

    public boolean isBold() {
        return textPaint.isFakeBoldText();
    }

    public boolean isDeleteLine() {
        return textPaint.isStrikeThruText();
    }

    public boolean isUnderLine() {
        return textPaint.isUnderlineText();
    }

    public String getFontPath() {
        return fontPath;
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    /**
     * getMidX and getMidY give the bottom-centre point, the pivot for scale and rotate gestures.
     */
    public float getMidX() {
        return corners[8];
    }

    public float getMidY() {
        return corners[9];
    }

    /**
     * Draws the item under transform, then the handles and guides in view coordinates. The text,
     * stroke and glow layouts are all rebuilt each frame, so they always match textPaint and the
     * style fields.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(transform);
        if (bubbleBitmap != null) {
            canvas.drawBitmap(bubbleBitmap, 0f, 0f, null);
        }
        // The gradient strings are parsed again each frame; an empty start colour means no
        // gradient.
        if (startGradientColor.equals("")) {
            textPaint.setShader(null);
        } else {
            textPaint.setShader(textPaint.setShader(new LinearGradient(textLayout.getWidth() / 2, 0, textLayout.getWidth() / 2, textLayout.getHeight(), Color.parseColor(startGradientColor), Color.parseColor(endGradientColor), Shader.TileMode.CLAMP)));
        }
        // Rebuilt after the shader is set, so the layout uses the current paint.
        rebuildLayout(textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd());
        // strokePaint and blurPaint start as copies of textPaint, so size, typeface, spacing and
        // skew match and the layers line up glyph for glyph. Each then gets fill-and-stroke style,
        // its own width and colour, and no gradient.
        strokePaint.set(textPaint);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(strokeSize);
        strokePaint.setShader(null);
        if (!TextUtils.isEmpty(strokeColor)) {
            strokePaint.setColor(Color.parseColor(strokeColor));
        } else {
            strokePaint.setColor(0);
        }
        // The shadow belongs to the stroke layer, which is drawn when a shadow is set even if
        // there is no stroke colour.
        if (shadowColor != null && shadowRadius > 0f) {
            strokePaint.setShadowLayer(shadowRadius, shadowX, shadowY, Color.parseColor(shadowColor));
        } else {
            strokePaint.clearShadowLayer();
        }
        // Stroke and blur layers stay fully opaque whatever alpha setTransparency gave the text
        // paint; a stroke layer with no stroke color stays clear, so only its shadow shows.
        strokePaint.setAlpha(TextUtils.isEmpty(strokeColor) ? 0 : 255);
        // Paint.set copies the mask filter too, so the glow filter from setColors is saved first
        // and put back after the copy.
        MaskFilter oldBlurFilter = blurPaint.getMaskFilter();
        blurPaint.set(textPaint);
        blurPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        blurPaint.setStrokeWidth(blurSize);
        blurPaint.setShader(null);
        if (!TextUtils.isEmpty(blurColor)) {
            blurPaint.setColor(Color.parseColor(blurColor));
        } else {
            blurPaint.setColor(0);
        }
        blurPaint.setMaskFilter(oldBlurFilter);
        blurPaint.setAlpha(255);
        // Both copies wrap to the text layout's width with its alignment and spacing, so their
        // line breaks match.
        strokeLayout = TextLayoutBuilder.build(content, strokePaint, textLayout.getWidth(), textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd(), true);
        blurLayout = TextLayoutBuilder.build(content, blurPaint, textLayout.getWidth(), textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd(), true);
        // Layers go glow, then stroke, then text, so the text sits on top. In bubble mode all
        // three are shifted to the text area inside the bitmap, which was drawn under them.
        if (bubbleBitmap != null) {
            canvas.translate(bubbleShowLeft, bubbleShowTop);
            // A layer counts as off when its size is the 0.1f marker or its colour is null.
            if (blurSize != 0.1f && blurColor != null) {
                blurLayout.draw(canvas);
            }
            if ((strokeSize != 0.1f && strokeColor != null) || (shadowColor != null && shadowRadius != 0f)) {
                strokeLayout.draw(canvas);
            }
            textLayout.draw(canvas);
        } else {
            if (blurSize != 0.1f && blurColor != null) {
                blurLayout.draw(canvas);
            }
            if ((strokeSize != 0.1f && strokeColor != null) || (shadowColor != null && shadowRadius != 0f)) {
                strokeLayout.draw(canvas);
            }
            textLayout.draw(canvas);
        }
        // From here on, coordinates are view pixels. corners are already mapped, so the guides and
        // handles are drawn without the transform.
        canvas.restore();
        // Angle of the top edge; e.g. top-left (0,0) and top-right (100,100) give 45°.
        rotation = (float) Math.toDegrees(Math.atan2(corners[3] - corners[1], corners[2] - corners[0]));
        if (handling) {
            if (designSyveLorActivity != null) {
                // Guides through the frame's bounding-box edges and centre are drawn only when the
                // stored "usermode" preference is 0, with AppSettings.mode as the default.
                int lineType = PreferenceManager.getDefaultSharedPreferences(designSyveLorActivity).getInt("usermode", AppSettings.mode);
                if (lineType == 0) {
                    // alx and arx are the least and greatest corner x; aux and aby are the
                    // greatest and least corner y. Together they form the axis-aligned box round
                    // the rotated frame.
                    final float alx = adjustX(Math.min(Math.min(corners[0], corners[2]), Math.min(corners[4], corners[6])));
                    final float aux = adjustY(Math.max(Math.max(corners[1], corners[3]), Math.max(corners[5], corners[7])));
                    final float arx = adjustX(Math.max(Math.max(corners[0], corners[2]), Math.max(corners[4], corners[6])));
                    final float aby = adjustY(Math.min(Math.min(corners[1], corners[3]), Math.min(corners[5], corners[7])));
                    canvas.drawLine(alx, 0f, alx, getHeight(), guidePaint);
                    canvas.drawLine(0f, aux, getWidth(), aux, guidePaint);
                    canvas.drawLine(arx, 0f, arx, getHeight(), guidePaint);
                    canvas.drawLine(0f, aby, getWidth(), aby, guidePaint);
                    float midX = alx + (arx - alx) / 2;
                    canvas.drawLine(midX, 0f, midX, getHeight(), guidePaint);
                    float midY = aux + (aby - aux) / 2;
                    canvas.drawLine(0f, (midY), getWidth(), (midY), guidePaint);
                }
            }
            // selectionPaint is recoloured for each pass of the outline, so its colour is set
            // again here every frame.
            selectionPaint.setColor(Color.parseColor("#66000000"));
            canvas.drawLine(corners[0], corners[1], corners[2], corners[3], selectionPaint);
            canvas.drawLine(corners[2], corners[3], corners[4], corners[5], selectionPaint);
            canvas.drawLine(corners[4], corners[5], corners[6], corners[7], selectionPaint);
            canvas.drawLine(corners[6], corners[7], corners[0], corners[1], selectionPaint);
            selectionPaint.setColor(Color.parseColor("#1359F1"));
            canvas.drawLine(corners[0], corners[1], corners[2], corners[3], selectionPaint);
            canvas.drawLine(corners[2], corners[3], corners[4], corners[5], selectionPaint);
            canvas.drawLine(corners[4], corners[5], corners[6], corners[7], selectionPaint);
            canvas.drawLine(corners[6], corners[7], corners[0], corners[1], selectionPaint);
            // Drawn after the outline: the rotate handle at the bottom-left corner, the scale
            // handle at the bottom-right.
            rotateHandle.draw(canvas, corners[6], corners[7], 0.9f);
            scaleHandle.draw(canvas, corners[4], corners[5], 0.9f);
            // Centre guides show while a drag holds the frame centre on the view's middle.
            if (showVerticalGuide) {
                canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), centerGuidePaint);
            }
            if (showHorizontalGuide) {
                canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, centerGuidePaint);
            }
        }
    }

    /**
     * adjustX and adjustY return their argument unchanged.
     */
    private float adjustX(float x) {
        return x;
    }

    private float adjustY(float y) {
        return y;
    }

    /**
     * Keeps only the RGB bits and pads them to six hex digits; e.g. 0xFF00FF00 masks to 0x00FF00,
     * gives "ff00", pads to "00ff00" and returns "#00ff00".
     */
    public String toHexColor(int transparencyRGB) {
        String rgb = Integer.toHexString(transparencyRGB & 0x00ffffff);
        while (rgb.length() < 6) {
            rgb = "0" + rgb;
        }
        return "#" + rgb;
    }

    /**
     * Uses only the first pointer's coordinates. ACTION_DOWN chooses a mode from the handles and
     * then the body, ACTION_MOVE edits transform and remaps corners, and ACTION_UP sets the
     * selection and notifies the listener. ACTION_DOWN returns false when nothing was hit, so the
     * rest of that gesture is not delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Locked frames use plain View touch handling.
        if (!locked) {
            final float x = ev.getX();
            final float y = ev.getY();
            final float sx;
            final float sy;
            final float lsx;
            final float lsy;
            final float lex;
            final float ley;
            boolean rsp = false;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    if (syveLorActivity != null) {
                        syveLorActivity.refreshTextFragment();
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    // Bubble mode tests the body against the bitmap size, text mode against the
                    // layout size.
                    if (bubbleBitmap != null) {
                        // Handles are tested before the body, so a handle lying over the text
                        // wins.
                        if (scaleHandle.hitTest(ev)) {
                            touchMode = 2;
                            rsp = true;
                        } else if (rotateHandle.hitTest(ev)) {
                            touchMode = 3;
                            rsp = true;
                        } else if (containsTouch(transform, bitmapWidth, bitmapHeight, ev)) {
                            touchMode = 1;
                            // A second body tap within 300 ms of the previous one asks for
                            // editing. frameTextActionListener is called without a null check, so
                            // it must be set before touch input arrives.
                            if (System.currentTimeMillis() - lastTapTime < 300) {
                                frameTextActionListener.onEditRequested();
                            }
                            lastTapTime = System.currentTimeMillis();
                            rsp = true;
                        }
                    } else {
                        if (scaleHandle.hitTest(ev)) {
                            touchMode = 2;
                            rsp = true;
                        } else if (rotateHandle.hitTest(ev)) {
                            touchMode = 3;
                            rsp = true;
                        } else if (containsTouch(transform, textLayout.getWidth(), textLayout.getHeight(), ev)) {
                            touchMode = 1;
                            if (System.currentTimeMillis() - lastTapTime < 300) {
                                frameTextActionListener.onEditRequested();
                            }
                            lastTapTime = System.currentTimeMillis();
                            rsp = true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    showVerticalGuide = false;
                    showHorizontalGuide = false;
                    // A gesture that hit the frame selects it and reports the change; an ACTION_UP
                    // with touchMode 0 clears the selection.
                    if (touchMode != 0) {
                        handling = true;
                        frameTextActionListener.onFrameTextChanged(this);
                    } else {
                        handling = false;
                    }
                    touchMode = 0;
                    if (syveLorActivity != null) {
                        syveLorActivity.hideAngleText();
                    }
                    if (designSyveLorActivity != null) {
                        designSyveLorActivity.hideRotationAngle();
                    }
                    if (syveLorActivity != null) {
                        syveLorActivity.refreshTextFragment();
                    }
                    rsp = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Moves act only once the frame is selected, either by an earlier ACTION_UP on
                    // it or by setHandling(true). The first gesture on an unselected frame
                    // therefore only selects it.
                    if (handling) {
                        if (touchMode == 2) {
                            // Scales by the ratio of the current to the previous distance from the
                            // bottom-centre pivot, about that pivot so it stays put; e.g. 100 px
                            // then 120 px gives a scale of 1.2.
                            lsx = lastTouchX - corners[8];
                            lsy = lastTouchY - corners[9];
                            float dist = (float) Math.sqrt(lsx * lsx + lsy * lsy);
                            lex = ev.getX() - corners[8];
                            ley = ev.getY() - corners[9];
                            float curdist = (float) Math.sqrt(lex * lex + ley * ley);
                            float calculatedScale = curdist / dist;
                            transform.postScale(calculatedScale, calculatedScale, corners[8], corners[9]);
                            transform.mapPoints(corners, baseCorners);
                        } else if (touchMode == 3) {
                            // Rotates by the change in the touch's angle around the pivot; e.g.
                            // 30° then 40° turns by 10°. Crossing ±180° yields a step near 360°,
                            // which lands the frame in the same place.
                            float fromAngle = angleFromCenter(lastTouchX, lastTouchY);
                            float toAngle = angleFromCenter(ev.getX(), ev.getY());
                            float angle = toAngle - fromAngle;
                            transform.postRotate(angle, corners[8], corners[9]);
                            transform.mapPoints(corners, baseCorners);
                            // rotation holds the value from the last onDraw, so the reported angle
                            // trails by one frame.
                            if (syveLorActivity != null) {
                                syveLorActivity.onAngleChanged(rotation);
                            }
                            if (designSyveLorActivity != null) {
                                designSyveLorActivity.showRotationAngle(rotation);
                            }
                        } else if (touchMode == 1) {
                            // Translates by the finger delta since the previous event.
                            sx = x - lastTouchX;
                            sy = y - lastTouchY;
                            transform.postTranslate(sx, sy);
                            transform.mapPoints(corners, baseCorners);
                            final float centerX = (corners[0] + corners[2] + corners[4] + corners[6]) / 4f;
                            final int sw = getWidth();
                            // Within 2 px of the view's horizontal centre, the vertical guide
                            // shows and a short vibration plays. Exceptions from VibrateUtil are
                            // swallowed so the drag goes on.
                            if (Math.abs(centerX - (sw / 2)) <= 2) {
                                try {
                                    VibrateUtil.vibrate(3L);
                                } catch (Exception e) {
                                }
                                showVerticalGuide = true;
                            } else {
                                try {
                                    VibrateUtil.cancel();
                                } catch (Exception e) {
                                }
                                showVerticalGuide = false;
                            }
                            final float centerY = (corners[1] + corners[3] + corners[5] + corners[7]) / 4f;
                            final int sh = getHeight();
                            if (Math.abs(centerY - (sh / 2)) <= 2) {
                                try {
                                    VibrateUtil.vibrate(3L);
                                } catch (Exception e) {
                                }
                                showHorizontalGuide = true;
                            } else {
                                try {
                                    // Vibration is cancelled only if the vertical guide did not
                                    // trigger it in this same event.
                                    if (!showVerticalGuide) {
                                        VibrateUtil.cancel();
                                    }
                                } catch (Exception e) {
                                }
                                showHorizontalGuide = false;
                            }
                        }
                        // The reference point advances on every move, so each step applies only
                        // the change since the previous event.
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                    rsp = true;
                    break;
                }
                default: {
                    rsp = true;
                    break;
                }
            }
            invalidate();
            return rsp;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Angle in degrees of a point around the bottom-centre pivot, in the -180 to 180 range atan2
     * gives.
     */
    private float angleFromCenter(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - corners[9], x - corners[8]));
    }

    /**
     * Maps the four corners of a w x h box with the affine part of matrix, ignoring the
     * perspective entries. A small frame, whose diagonal spans at most dpToPx(50f) on both axes,
     * gets a bounding test between corners 0 and 3 with slack in x and y. A larger frame uses
     * isInsideQuad.
     */
    private boolean containsTouch(Matrix matrix, float w, float h, MotionEvent event) {
        // Matrix.getValues fills nine entries.
        float[] point = new float[9];
        matrix.getValues(point);
        // Each pair is one box corner under the matrix, x' = a*x + b*y + tx and y' = c*x + d*y +
        // ty. x0,y0 is (0,0), x1,y1 is (w,0), x2,y2 is (0,h) and x3,y3 is (w,h).
        final float x0 = point[0] * 0f + point[1] * 0f + point[2];
        final float y0 = point[3] * 0f + point[4] * 0f + point[5];
        final float x1 = point[0] * w + point[1] * 0f + point[2];
        final float y1 = point[3] * w + point[4] * 0f + point[5];
        final float x2 = point[0] * 0f + point[1] * h + point[2];
        final float y2 = point[3] * 0f + point[4] * h + point[5];
        final float x3 = point[0] * w + point[1] * h + point[2];
        final float y3 = point[3] * w + point[4] * h + point[5];
        float[] xpoints = new float[4];
        float[] ypoints = new float[4];
        if (Math.max(Math.abs(y3 - y0), Math.abs(x3 - x0)) <= DensityUtil.dpToPx(50f)) {
            boolean containsX = false;
            boolean containsY = false;
            // When x0 equals x3 neither branch runs and containsX stays false, so a zero-width box
            // never matches in the small-frame test; the same holds for y.
            if (x0 < x3) {
                containsX = ((event.getX(0) >= ((x0) - DensityUtil.dpToPx(1f))) &&
                        event.getX(0) <= (x3 + DensityUtil.dpToPx(1f)));
            } else if (x0 > x3) {
                containsX = ((event.getX(0) >= (x3 - DensityUtil.dpToPx(1f))) &&
                        event.getX(0) <= ((x0) + DensityUtil.dpToPx(1f)));
            }
            if (y0 < y3) {
                containsY = ((event.getY(0) >= ((y0) - DensityUtil.dpToPx(2f))) &&
                        event.getY(0) <= (y3 + DensityUtil.dpToPx(2f)));
            } else if (y0 > y3) {
                containsY = ((event.getY(0) >= (y3 - DensityUtil.dpToPx(2f))) &&
                        event.getY(0) <= ((y0) + DensityUtil.dpToPx(2f)));
            }
            // Compares the touch's offset from corner 0 with the diagonal; each axis passes when
            // the offset is shorter or longer by less than 5 px.
            final float lpX = event.getX(0) - x0;
            final float lpY = event.getY(0) - y0;
            final float lpX2 = x3 - x0;
            final float lpY2 = y3 - y0;
            boolean xok = false;
            boolean yok = false;
            if ((Math.abs(lpX) < Math.abs(lpX2)) || (Math.abs(lpX) - Math.abs(lpX2) < 5)) {
                xok = true;
            }
            if ((Math.abs(lpY) < Math.abs(lpY2)) || (Math.abs(lpY) - Math.abs(lpY2) < 5)) {
                yok = true;
            }
            return containsX && containsY && xok && yok;
        } else {
            // Reorders the corners to go round the perimeter: (0,0), (w,0), (w,h), (0,h).
            xpoints[0] = x0;
            xpoints[1] = x1;
            xpoints[2] = x3;
            xpoints[3] = x2;
            ypoints[0] = y0;
            ypoints[1] = y1;
            ypoints[2] = y3;
            ypoints[3] = y2;
            return isInsideQuad(xpoints, ypoints, event.getX(0), event.getY(0));
        }
    }

    // Sums the areas (Heron's formula) of the four triangles formed with the point and compares them with the quad area.
    private boolean isInsideQuad(float[] x, float[] y, float px, float py) {
        // a to d are the side lengths in perimeter order; p to s are the distances from the touch
        // to each corner.
        double a = Math.hypot(x[0] - x[1], y[0] - y[1]);
        double b = Math.hypot(x[1] - x[2], y[1] - y[2]);
        double c = Math.hypot(x[3] - x[2], y[3] - y[2]);
        double d = Math.hypot(x[0] - x[3], y[0] - y[3]);
        double p = Math.hypot(px - x[0], py - y[0]);
        double q = Math.hypot(px - x[1], py - y[1]);
        double r = Math.hypot(px - x[2], py - y[2]);
        double s = Math.hypot(px - x[3], py - y[3]);
        // Semi-perimeters for Heron's formula on the four triangles that each side makes with the
        // touch point.
        double pq1 = (a + p + q) / 2;
        double pq2 = (b + q + r) / 2;
        double pq3 = (c + r + s) / 2;
        double pq4 = (d + s + p) / 2;
        double pqr1 = Math.sqrt(pq1 * (pq1 - a) * (pq1 - p) * (pq1 - q));
        double pqr2 = Math.sqrt(pq2 * (pq2 - b) * (pq2 - q) * (pq2 - r));
        double pqr3 = Math.sqrt(pq3 * (pq3 - c) * (pq3 - r) * (pq3 - s));
        double pqr4 = Math.sqrt(pq4 * (pq4 - d) * (pq4 - s) * (pq4 - p));
        // a*b, the product of two adjacent sides, is the area when the quad is a rectangle. Points
        // inside give a triangle sum equal to it, points outside a larger sum.
        double abcd = a * b;
        double pqr = pqr1 + pqr2 + pqr3 + pqr4;
        // Sums below a*b pass, and so do sums within 0.5 above it, which absorbs rounding.
        if (pqr < abcd) {
            return true;
        }
        return Math.abs(abcd - pqr) < 0.5;
    }

    /**
     * In bubble mode the text wraps to bubbleShowWidth. Otherwise the width is that of the widest
     * line of content, so lines break only at explicit newlines unless the text is wider than the
     * screen. content must be non-null.
     */
    private void rebuildLayout(Layout.Alignment alignment, float spacingMultiplier, float spacingAdd) {
        // Clears any shadow layer on textPaint when stroke and shadow are both active.
        if (strokeSize != 0.1f && strokeColor != null && shadowColor != null && shadowRadius != 0f) {
            textPaint.clearShadowLayer();
        }
        if (bubbleBitmap != null) {
            textLayout = TextLayoutBuilder.build(content, textPaint, bubbleShowWidth, alignment, spacingMultiplier, spacingAdd, true);
            return;
        }
        float allTextWidht = textPaint.measureText(content);
        if (content.contains("\n")) {
            // The limit of -1 keeps trailing empty lines, so a final newline still counts as a
            // line.
            String[] splitTextLine = content.split("\n", -1);
            allTextWidht = textPaint.measureText(splitTextLine[0]);
            for (int i = 1; i < splitTextLine.length; i++) {
                if (textPaint.measureText(splitTextLine[i]) > allTextWidht) {
                    allTextWidht = textPaint.measureText(splitTextLine[i]);
                }
            }
        }
        // Text wider than the screen is laid out at 1.5 times the screen width; e.g. 1500 px of
        // text on a 1080 px screen gives a 1620 px layout.
        if (allTextWidht > ScreenUtil.getScreenWidth()) {
            allTextWidht = ScreenUtil.getScreenWidth() * 1.5f;
        }
        textLayout = TextLayoutBuilder.build(content, textPaint, (int) allTextWidht, alignment, spacingMultiplier, spacingAdd, true);
    }

    /**
     * Rebuilds the base box from the current bitmap or layout size and maps it through the
     * unchanged transform. Unlike applyAllParams it never refits transform, so a size change keeps
     * the current zoom and rotation.
     */
    private void updateCorners() {
        if (bubbleBitmap != null) {
            final float w = bitmapWidth;
            final float h = bitmapHeight;
            baseCorners[0] = 0F;
            baseCorners[1] = 0F;
            baseCorners[2] = w;
            baseCorners[3] = 0F;
            baseCorners[4] = w;
            baseCorners[5] = h;
            baseCorners[6] = 0F;
            baseCorners[7] = h;
            baseCorners[8] = w / 2f;
            baseCorners[9] = h;
            transform.mapPoints(corners, baseCorners);
        } else {
            final float asc = textPaint.getFontMetrics().ascent;
            final float top = textPaint.getFontMetrics().top;
            final float bot = textPaint.getFontMetrics().bottom;
            final float verticalOffset = asc - top;
            final float padTop = DensityUtil.dpToPx(3f);
            final float w = textLayout.getWidth();
            final float h = textLayout.getHeight();
            baseCorners[0] = 0F;
            baseCorners[1] = verticalOffset;
            baseCorners[2] = w;
            baseCorners[3] = verticalOffset;
            baseCorners[4] = w;
            baseCorners[5] = h;
            baseCorners[6] = 0F;
            baseCorners[7] = h;
            baseCorners[8] = w / 2f;
            baseCorners[9] = h;
            transform.mapPoints(corners, baseCorners);
        }
    }

    /**
     * Creates the matrix, the two 10-float corner arrays, the paints and the handles. textLayout
     * is not built here.
     */
    private void init(Context context) {
        transform = new Matrix();
        baseCorners = new float[10];
        corners = new float[10];
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        // Placeholder content, shown until the caller sets text.
        this.content = "Double click edit";
        // The stroke and glow paints get their real settings from textPaint on every draw.
        strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        blurPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        selectionPaint.setColor(Color.parseColor("#1359F1"));
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(6f);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        guidePaint.setColor(0x40FF0000);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(6f);
        centerGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        centerGuidePaint.setColor(Color.RED);
        centerGuidePaint.setStyle(Paint.Style.STROKE);
        centerGuidePaint.setStrokeWidth(6f);
        rotateHandle = new PieceActionIcon(context);
        rotateHandle.setBitmapResource(ResourceIds.rotate_handle);
        scaleHandle = new PieceActionIcon(context);
        scaleHandle.setBitmapResource(ResourceIds.scale_handle);
    }

    /**
     * onFrameTextChanged fires on ACTION_UP after any gesture that hit the frame; onEditRequested
     * fires on a double tap on the body.
     */
    public interface OnFrameTextActionListener {
        void onFrameTextChanged(FrameTextView frameText);

        void onEditRequested();
    }

}
