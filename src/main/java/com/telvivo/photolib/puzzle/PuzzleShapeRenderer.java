/*
 * Draws one editable collage sticker onto a caller's Canvas, in three set-ups chosen by the
 * constructor. The first fills and outlines vector layers and can lay text inside them. The second
 * tints each bitmap of a list with a hex colour or covers it with a texture bitmap. The third
 * gives a single bitmap rounded corners, a border and a blurred colour silhouette beneath it. A
 * single layer that carries a thumbnail is shaped by a local HTML page in a WebView: SvgBridge
 * sends size, scale and corner radii, and each reply replaces the first layer's clip path and
 * broadcasts a redraw request. Call initialize before any text setter, build a layout before
 * applyTextStyle or setTextGradient, and call setOverlayBitmap before composeOverlay, setTransform
 * or replaceBitmap.
 */
package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lib.graphics.vector.PathDataParser;

import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.telvivo.photolib.collage.editor.TextEditFragment;
import com.common.code.util.DensityUtil;
import com.common.code.util.FontDirUtils;
import com.common.code.util.ScreenUtil;
import com.common.code.util.FileUtil;
import com.image.singleselector.file.ImageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * All state is held in mutable fields shared between the setters and the draw methods, so a draw
 * shows whatever the setters last stored; baseMatrix, corners and points together describe where
 * the sticker sits.
 */
public class PuzzleShapeRenderer {
    /**
     * Stroke width of the border applyRoundedBorder paints along the rounded rectangle; zero
     * selects the branch that keeps the rounded clip but paints the border fully transparent.
     */
    private int borderWidth;
    private String fontPath;
    /**
     * Corner radius, in bitmap pixels, of the rounded rectangle that applyRoundedBorder clips to.
     */
    private int cornerRadius;
    private boolean bold;
    private boolean underline;
    private boolean strikeThrough;
    /**
     * Length of the arc the text was last drawn along; drawShape resets it to 0 whenever the text
     * is drawn straight, so a non-zero value means curved text.
     */
    public float pathLength;
    private String text;
    /**
     * Measured width of the text at its last curved draw, comparable with pathLength; 0 after a
     * straight draw.
     */
    public float textLength;
    private String alignString;
    /**
     * Alpha of the most recent draw call; renderLayersBitmap reuses it, so before any draw method
     * has run it is still 0.
     */
    private int alpha;
    /**
     * Alignment handed to every TextLayoutBuilder call; stays null until setAlignString runs.
     */
    private Layout.Alignment alignment;
    private float skewX;
    private float lineSpacingAdd;
    private float lineSpacingMultiplier;
    /**
     * Silhouette bitmap from updateMaskBitmap, resized by setBitmapScale and drawn under the
     * bitmap by drawTinted.
     */
    private Bitmap maskBitmap;
    private float letterSpacing;
    /**
     * Sheared and widened copy of maskBitmap from createExtendedBitmap; drawTinted uses it in
     * place of maskBitmap only while extraWidth is non-zero.
     */
    private Bitmap extraBitmap;
    private Typeface typeface;
    /**
     * Fill paint for the text; the stroke and blur paints are recopied from it on every text draw
     * in drawShape, so font, size and spacing set here reach all three passes.
     */
    private TextPaint textPaint;
    private TextPaint strokePaint;
    private TextPaint blurPaint;
    /**
     * WebView, bridge and ready flag exist only for a single layer with a thumbnail, created in
     * initialize; svgReady turns true once the page has loaded and received its first scale.
     */
    private WebView webView;
    private SvgBridge svgBridge;
    private boolean svgReady;
    /**
     * Outline stroke width for the shape; setDashStyle also derives its dash lengths from it.
     */
    private int outlineWidth;
    /**
     * Uniform corner radius, sent as corner index 0 for shapes whose label is not shape_05.
     */
    private int shapeRadius;
    private int dashStyle;
    /**
     * Tint per bitmap, indexed like bitmaps in drawCollageLayers; the string "-1" means draw that
     * bitmap untinted.
     */
    private ArrayList<String> colorList;
    private ArrayList<String> layerColors;
    /**
     * Minimum shape size reported by the page, in the page's own units, with the fractional part
     * dropped; getMinSize multiplies it by scale.
     */
    private float minWidth;
    /**
     * Canvas drawing into bitmap while a texture overlay is in use; created by setOverlayBitmap
     * and retargeted by replaceBitmap.
     */
    private Canvas canvas;
    private float minHeight;
    private Bitmap overlayBitmap;
    /**
     * Edge length seen by the previous applyCornerPoints call; each call multiplies scale by the
     * new edge over this one, so it must be set through setLastWidth before the first call.
     */
    private float lastWidth;
    /**
     * Maps overlayBitmap into the pixel space of bitmap; setOverlayBitmap builds a fit-and-centre
     * transform and setTransform replaces it.
     */
    private Matrix transform;
    /**
     * Text position and box size inside the shape, worked out by applyCornerPoints from the first
     * layer's strings and read by drawShape.
     */
    private float textOffsetX;
    private Paint overlayPaint;
    private float textOffsetY;
    private Xfermode overlayXfermode;
    private float textBoxWidth;
    private float textBoxHeight;
    /**
     * On-screen corner quad passed to applyCornerPoints; the code uses points[0..1] as the origin
     * corner, points[2..3] as the far end of the width edge and points[6..7] as the far end of the
     * height edge.
     */
    private float[] points;
    /**
     * Fill, stroke and blur passes each need their own StaticLayout because a layout draws with
     * the paint it was built with.
     */
    private StaticLayout layout;
    private StaticLayout strokeLayout;
    private int cornerRadius0;
    private StaticLayout blurLayoutRef;
    private int cornerRadius1;
    private int cornerRadius3;
    private String colorHex;
    private int cornerRadius2;
    private float textSize;
    /**
     * Wrapping width for the text layout; drawShape overwrites it with the text box width, and
     * later rebuildTextLayout calls keep that width.
     */
    private int layoutWidth = 200;
    private String strokeColor = null;
    private String blurColor = null;
    /**
     * 0.1f together with a null colour is the "no stroke" and "no glow" state; drawShape compares
     * against exactly 0.1f to decide whether to skip those passes.
     */
    private float strokeWidth = 0.1f;
    private float blurWidth = 0.1f;
    /**
     * Shadow settings applied to the stroke pass, only when textShadowColor is non-null and
     * shadowRadius is above 0.
     */
    private float shadowRadius = 0f;
    private float shadowDx = 0f;
    private float shadowDy = 0f;
    private String textShadowColor = null;
    private String textGradientStart = "";
    private String textGradientEnd = "";
    /**
     * Ratio between the on-screen size and the page's base shape size; sent to the page by
     * setScale and used to convert screen lengths back to page units.
     */
    private float scale = 1f;
    private int outlineColor = 0xFF010101;
    private DashPathEffect dashPathEffect = null;
    /**
     * Fraction of the edge length that the text box takes, from applyCornerPoints; getMinSize
     * divides the widest text line by it to get the shape width that line needs.
     */
    private float scaleRatio = 1f;
    /**
     * Raw path-data string last returned by the page or given to setShapeJson.
     */
    private String svgData = null;
    /**
     * 0 draws the text as a wrapped layout; any other value draws it along an arc whose bounding
     * oval is 2 * |curveOffset| taller than the text box.
     */
    private int curveOffset = 0;
    private int pathHOffset = 0;
    private int pathVOffset = 0;
    private Path textPath = new Path();
    private int defaultColor = -1;
    private int texture = 0;
    private int position = 0;
    public RectF boundsRect = new RectF();
    private int borderColor = Color.BLACK;
    private PathMeasure pathMeasure = new PathMeasure();
    /**
     * -1 no shader, 0 left-to-right, 1 top-to-bottom, 2 diagonal from top-left, 3 radial from the
     * centre, as the branches in drawShape build them.
     */
    private int gradientType = -1;
    private int gradientStartColor = 0xFFD9D9D9;
    private int gradientEndColor = 0xFFD9D9D9;
    /**
     * 0 turns off mask building in updateMaskBitmap and setBitmapScale and mask drawing in
     * drawTinted; 2 also recentres the scaled mask through bitmapOffsetX and bitmapOffsetY.
     */
    private int fillMode = 0;
    private int bitmapOffsetX = 0;
    private int bitmapOffsetY = 0;
    /**
     * Horizontal shear, in pixels, applied to the mask by createExtendedBitmap; 0 leaves the plain
     * mask in use.
     */
    private int extraWidth = 0;
    private int maskColor = 0xFFD9D9D9;
    /**
     * Size of maskBitmap relative to bitmap; setBitmapScale always resizes from bitmap's
     * dimensions, so repeated calls do not compound.
     */
    private float bitmapScale = 1f;
    /**
     * Blur radius for the mask silhouette; values of 0 or less draw it unblurred.
     */
    private float maskBlurRadius = 22f;
    /**
     * Alpha, 0 to 255, of the mask silhouette; about half opaque by default.
     */
    private int maskAlpha = 127;
    /**
     * Working bitmap: an ALPHA_8 buffer the size of the bounds for layers, the list's first
     * bitmap, or the caller's bitmap, depending on the constructor.
     */
    private Bitmap bitmap;
    /**
     * Unaltered mutable copy of the single bitmap; applyRoundedBorder always paints from it, so
     * changing the radius or border again starts from the original and does not stack effects.
     */
    private Bitmap srcBitmap;
    /**
     * Ten floats holding five unmapped points: top-left, top-right, bottom-right, bottom-left,
     * then a bottom point whose x is half of the right edge.
     */
    private float[] corners;
    private Paint shapePaint;
    private Paint maskPaint;
    /**
     * Local-to-view transform; getMatrix hands out this same object, so callers move the sticker
     * by changing it in place.
     */
    private Matrix baseMatrix;
    private Context context;
    /**
     * Draw filter that switches on anti-aliasing, bitmap filtering and dithering for every draw on
     * a canvas it is set on.
     */
    private DrawFilter drawFilter;
    private ArrayList<CollageItemBean> layers;
    private ArrayList<Bitmap> bitmaps;

    /**
     * Sets up the vector-layer variant: corners come from boundRect and bitmap is an ALPHA_8
     * buffer of ceil(width) by ceil(height), so a 10.2 by 20.5 rect gives 11 by 21. Any failure,
     * including running out of memory, is swallowed and leaves those fields null.
     */
    public PuzzleShapeRenderer(Context context, ArrayList<CollageItemBean> layers, RectF boundRect) {
        try {
            this.layers = layers;
            corners = new float[10];
            corners[0] = boundRect.left;
            corners[1] = boundRect.top;
            corners[2] = boundRect.left + boundRect.width();
            corners[3] = boundRect.top;
            corners[4] = boundRect.left + boundRect.width();
            corners[5] = boundRect.top + boundRect.height();
            corners[6] = boundRect.left;
            corners[7] = boundRect.top + boundRect.height();
            // Half of the right edge; for boundRect left 40 and width 100 that is 70, which is the
            // bottom midpoint only when left is 0.
            corners[8] = corners[4] / 2;
            corners[9] = boundRect.top + boundRect.height();
            shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
            baseMatrix = new Matrix();
            this.context = context;
            bitmap = Bitmap.createBitmap((int) Math.ceil(boundRect.width()),
                    (int) Math.ceil(boundRect.height()), Bitmap.Config.ALPHA_8);
        } catch (Exception | OutOfMemoryError ignored) {

        }
        // Kept outside the try so the filter exists even when the set-up above failed.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    /**
     * Sets up the bitmap-list variant, sizing corners from the first bitmap; an empty list throws
     * in get(0) and the catch leaves corners, paints and bitmap null.
     */
    public PuzzleShapeRenderer(Context context, List<Bitmap> list) {
        try {
            bitmaps = new ArrayList<>(list);
            Bitmap first = bitmaps.get(0);
            corners = new float[10];
            corners[0] = 0;
            corners[1] = 0;
            corners[2] = first.getWidth();
            corners[3] = 0;
            corners[4] = first.getWidth();
            corners[5] = first.getHeight();
            corners[6] = 0;
            corners[7] = first.getHeight();
            corners[8] = first.getWidth() / 2f;
            corners[9] = first.getHeight();
            shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
            baseMatrix = new Matrix();
            this.context = context;
            if (bitmaps != null && bitmaps.size() != 0) {
                // bitmap is the list's first bitmap object, not a copy, until setOverlayBitmap
                // replaces it with a mutable copy.
                bitmap = bitmaps.get(0);
            }
        } catch (Exception | OutOfMemoryError ignored) {

        }
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    /**
     * Sets up the single-bitmap variant; the caller's bitmap becomes the working bitmap and
     * srcBitmap keeps an editable copy for applyRoundedBorder.
     */
    public PuzzleShapeRenderer(Context context, Bitmap bitmap) {
        try {
            this.bitmap = bitmap;
            srcBitmap = bitmap.copy(bitmap.getConfig(), true);
            corners = new float[10];
            corners[0] = 0;
            corners[1] = 0;
            corners[2] = bitmap.getWidth();
            corners[3] = 0;
            corners[4] = bitmap.getWidth();
            corners[5] = bitmap.getHeight();
            corners[6] = 0;
            corners[7] = bitmap.getHeight();
            corners[8] = bitmap.getWidth() / 2f;
            corners[9] = bitmap.getHeight();
            shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
            baseMatrix = new Matrix();
            this.context = context;
            // fillMode is still 0 during construction, so this call builds no mask; the mask
            // appears only after setFillMode and then setMaskColor, resetBitmap or
            // applyRoundedBorder.
            updateMaskBitmap(this.bitmap);
        } catch (Exception | OutOfMemoryError ignored) {

        }
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    /**
     * Rebuilds the fill layout from the current text, paint, wrapping width, alignment and
     * spacing; on an exception the previous layout stays in place.
     */
    private void rebuildTextLayout() {
        try {
            layout = TextLayoutBuilder.build(this.text, textPaint, layoutWidth, alignment, lineSpacingMultiplier, lineSpacingAdd, true);
        } catch (Exception ignored) {

        }
    }

    public int getPathHOffset() {
        return pathHOffset;
    }

    public float getScale() {
        return scale;
    }

    public void setMaskAlpha(int maskAlpha) {
        this.maskAlpha = maskAlpha;
    }

    public int getPathVOffset() {
        return pathVOffset;
    }

    public float getSkewX() {
        return skewX;
    }

    public void setMaskBlurRadius(float maskBlurRadius) {
        this.maskBlurRadius = maskBlurRadius;
    }

    public int getCurveOffset() {
        return curveOffset;
    }

    public float getLineSpacingAdd() {
        return lineSpacingAdd;
    }

    /**
     * The mask is rebuilt at bitmap size in the new colour, then setBitmapScale resizes it again;
     * without that second step the mask would lose its scale and offsets.
     */
    public void setMaskColor(int color) {
        maskColor = color;
        updateMaskBitmap(bitmap);
        setBitmapScale(bitmapScale);
    }

    public String getBlurColor() {
        return blurColor;
    }

    /**
     * Prefers the unaltered copy, so callers get the picture without the rounded border when one
     * exists.
     */
    public Bitmap getBitmap() {
        return srcBitmap != null ? srcBitmap : bitmap;
    }

    public void setBitmapOffsetX(int bitmapOffsetX) {
        this.bitmapOffsetX = bitmapOffsetX;
    }

    public float getBlurWidth() {
        return blurWidth;
    }

    public String getTextGradientStart() {
        return textGradientStart;
    }

    public void setBitmapOffsetY(int bitmapOffsetY) {
        this.bitmapOffsetY = bitmapOffsetY;
    }

    public int getPosition() {
        return position;
    }

    public int getBitmapHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /**
     * A new shear is built only for a non-zero width; when it is set back to 0 the old sheared
     * bitmap is kept but drawTinted no longer draws it.
     */
    public void setExtraWidth(int extraWidth) {
        this.extraWidth = extraWidth;
        if (extraWidth != 0) {
            extraBitmap = createExtendedBitmap(maskBitmap);
        }
    }

    public Paint getShapePaint() {
        return shapePaint;
    }

    public int getBitmapWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    /**
     * With bitmap 200 by 100 and bitmapScale 1.2 the mask becomes 240 by 120; in fill mode 2 the
     * offsets become -20 and -10, which centres the larger mask over the bitmap. Nothing happens
     * while fillMode is 0.
     */
    public void setBitmapScale(float bitmapScale) {
        this.bitmapScale = bitmapScale;
        try {
            if (fillMode != 0) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Resizing reads the current maskBitmap but takes its target size from bitmap, so
                // the result depends only on bitmapScale and not on earlier scales.
                maskBitmap = Bitmap.createScaledBitmap(maskBitmap, (int) (w * bitmapScale), (int) (h * bitmapScale), true);
                if (extraWidth != 0) {
                    extraBitmap = createExtendedBitmap(maskBitmap);
                }
                if (fillMode == 2) {
                    // The cast truncates toward zero: a growth of 25 pixels gives -12, not -13.
                    bitmapOffsetX = -(int) ((w * bitmapScale - w) / 2f);
                    bitmapOffsetY = -(int) ((h * bitmapScale - h) / 2f);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setFillMode(int mode) {
        this.fillMode = mode;
    }

    public Matrix getTransform() {
        return transform;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setLastWidth(float lastWidth) {
        this.lastWidth = lastWidth;
    }

    public String getTextGradientEnd() {
        return textGradientEnd;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    /**
     * The field is stored on every API level, but the paint only gets letter spacing on API 21 and
     * later.
     */
    public void setLetterSpacing(float spacing) {
        letterSpacing = spacing;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(spacing);
        }
        rebuildTextLayout();
    }

    public ArrayList<String> getColorList() {
        return colorList;
    }

    /**
     * Draws every layer path into a new ARGB_4444 bitmap sized to the union of all path bounds,
     * with each side at least DensityUtil.dp2px(3). Selected layers are drawn as a 1-pixel dark
     * stroke and the rest are filled with their layer colour. Returns null when anything fails,
     * including out of memory.
     */
    public Bitmap renderLayersBitmap() {
        try {
            ArrayList<Integer> colorList = new ArrayList<>();
            colorList.add(0);
            RectF bounds = new RectF();
            // -1 marks an edge that has not been set yet; the first layer seeds all four and later
            // layers widen them.
            float minLeft = -1, minTop = -1, maxRight = -1, maxBottom = -1;
            for (CollageItemBean collageItem : layers) {
                Path cornerPath = collageItem.getClipPath();
                boolean exact = true;
                bounds.setEmpty();
                cornerPath.computeBounds(bounds, exact);
                if (minLeft == -1) {
                    minLeft = bounds.left;
                } else {
                    minLeft = Math.min(minLeft, bounds.left);
                }
                if (maxRight == -1) {
                    maxRight = bounds.right;
                } else {
                    maxRight = Math.max(maxRight, bounds.right);
                }
                if (minTop == -1) {
                    minTop = bounds.top;
                } else {
                    minTop = Math.min(minTop, bounds.top);
                }
                if (maxBottom == -1) {
                    maxBottom = bounds.bottom;
                } else {
                    maxBottom = Math.max(maxBottom, bounds.bottom);
                }
            }
            RectF boundBox = new RectF(minLeft, minTop, maxRight, maxBottom);
            Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
            Bitmap localBitmap;
            // Each side below the minimum is raised to it: if dp2px(3) is 9, a 5 by 100 box gives
            // a 9 by 100 bitmap and a 5 by 5 box gives 9 by 9; a side exactly equal to the minimum
            // falls through to the last branch.
            if (boundBox.width() < DensityUtil.dp2px(3) && boundBox.height() > DensityUtil.dp2px(3)) {
                localBitmap = Bitmap.createBitmap(DensityUtil.dp2px(3), (int) boundBox.height(), Bitmap.Config.ARGB_4444);
            } else if (boundBox.width() > DensityUtil.dp2px(3) && boundBox.height() < DensityUtil.dp2px(3)) {
                localBitmap = Bitmap.createBitmap((int) boundBox.width(), DensityUtil.dp2px(3), Bitmap.Config.ARGB_4444);
            } else if (boundBox.width() < DensityUtil.dp2px(3) && boundBox.height() < DensityUtil.dp2px(3)) {
                localBitmap = Bitmap.createBitmap(DensityUtil.dp2px(3), DensityUtil.dp2px(3), Bitmap.Config.ARGB_4444);
            } else {
                localBitmap = Bitmap.createBitmap((int) boundBox.width(), (int) boundBox.height(), Bitmap.Config.ARGB_4444);
            }
            Canvas localCanvas = new Canvas(localBitmap);
            localCanvas.setDrawFilter(drawFilter);
            localCanvas.save();
            for (CollageItemBean collageItem : layers) {
                if (collageItem.isSelected()) {
                    fillPaint.setStyle(Paint.Style.STROKE);
                    fillPaint.setColor(0xFF1B1C1E);
                    fillPaint.setStrokeWidth(1);
                } else {
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(collageItem.getLayer());
                }
                // setColor also sets the paint's alpha from the colour, so the shared alpha has to
                // be applied after it.
                fillPaint.setAlpha(alpha);
                localCanvas.drawPath(collageItem.getClipPath(), fillPaint);
            }
            localCanvas.restore();
            return localBitmap;
        } catch (Exception | OutOfMemoryError ignored) {
            return null;
        }
    }

    public void setLayerColors(ArrayList<String> colors) {
        this.layerColors = colors;
    }

    public String getColorHex() {
        return colorHex;
    }

    public ArrayList<CollageItemBean> getLayers() {
        return layers;
    }

    /**
     * Stores the on-screen quad and, once the page is ready, turns the first layer's four strings
     * into the text box: the text offsets come from getShape and getMaskName, and the box size
     * comes from getBgName and getFgName. It then sends the new size or scale to the page. doDraw
     * chooses between a scale-only update for visible layers and a full resize.
     */
    public void applyCornerPoints(float[] points, boolean doDraw) {
        this.points = points;
        // Until the page is ready only the points are kept; drawShape still reads them.
        if (!svgReady) return;
        try {
            // Width is the distance from point 0 to point 1 and height the distance from point 0
            // to point 3 of the quad, so both stay correct when the quad is rotated.
            float edgeLength = (float) Math.sqrt(Math.pow(points[0] - points[2], 2) + (Math.pow(points[1] - points[3], 2)));
            float heightLength = (float) Math.sqrt(Math.pow(points[0] - points[6], 2) + (Math.pow(points[1] - points[7], 2)));
            String offsetXString = layers.get(0).getShape();
            String offsetYString = layers.get(0).getMaskName();
            String boxWidthString = layers.get(0).getBgName();
            String boxHeightString = layers.get(0).getFgName();
            // "25%" means 25 percent of the edge, so with an edge of 400 the offset is 100; a
            // plain number is taken as pixels. Integer.valueOf rejects decimals such as "2.5", and
            // the catch then skips every later step of the call.
            if (offsetXString.contains("%")) {
                offsetXString = offsetXString.substring(0, offsetXString.indexOf("%"));
                this.textOffsetX = Integer.valueOf(offsetXString) * edgeLength / 100;
            } else {
                this.textOffsetX = Integer.valueOf(offsetXString);
            }
            if (offsetYString.contains("%")) {
                offsetYString = offsetYString.substring(0, offsetYString.indexOf("%"));
                this.textOffsetY = Integer.valueOf(offsetYString) * heightLength / 100;
            } else {
                this.textOffsetY = Integer.valueOf(offsetYString);
            }
            // With an edge of 400, "80%" gives a box of 320 and a scaleRatio of 0.8, while "40" is
            // a margin: the box is 360 and scaleRatio is 0.9.
            if (boxWidthString.contains("%")) {
                boxWidthString = boxWidthString.substring(0, boxWidthString.indexOf("%"));
                this.textBoxWidth = (Integer.valueOf(boxWidthString) * edgeLength / 100);
                this.scaleRatio = (Integer.valueOf(boxWidthString) * 1f / 100);
            } else {
                this.textBoxWidth = (edgeLength - Integer.valueOf(boxWidthString));
                this.scaleRatio = ((edgeLength - Integer.valueOf(boxWidthString)) * 1f / edgeLength);
            }
            // Height follows the same rules as width but leaves scaleRatio alone.
            if (boxHeightString.contains("%")) {
                boxHeightString = boxHeightString.substring(0, boxHeightString.indexOf("%"));
                this.textBoxHeight = (Integer.valueOf(boxHeightString) * heightLength / 100);
            } else {
                this.textBoxHeight = (heightLength - Integer.valueOf(boxHeightString));
            }

            // Skipping a zero edge avoids dividing by it when working out page units.
            if (svgBridge != null && edgeLength != 0) {
                //通知H5进行顶点计算
                if (doDraw) {
                    // A visible layer only rescales. A hidden one keeps its scale and is resized
                    // in page units (screen length divided by scale), so its outline stretches
                    // instead of growing evenly.
                    if (layers.get(0).isVisible()) {
                        // With scale 2, lastWidth 200 and a new edge of 300, scale becomes 3; a
                        // result of 0 is reset to 1 so later divisions by scale stay finite.
                        scale *= edgeLength / lastWidth;
                        if (scale == 0) {
                            scale = 1f;
                        }
                        svgBridge.setScale(scale);
                    } else {
                        svgBridge.setWidth(edgeLength / scale);
                        svgBridge.setHeight(heightLength / scale);
                    }
                    // Storing the edge makes the next call's ratio relative to this one; otherwise
                    // growth would be counted again from the old width.
                    lastWidth = edgeLength;
                } else {
                    // Without doDraw the page gets both the new scale and the size in page units,
                    // so its width and height stay in step.
                    scale *= edgeLength / lastWidth;
                    if (scale == 0) {
                        scale = 1f;
                    }
                    svgBridge.setScale(scale);
                    svgBridge.setWidth(edgeLength / scale);
                    svgBridge.setHeight(heightLength / scale);
                    lastWidth = edgeLength;
                }
            }
        } catch (Exception ignored) {
        }
    }

    public String getFontPath() {
        return fontPath;
    }

    /**
     * Built from the unmapped top-left and bottom-right corners, so baseMatrix is not applied; a
     * new RectF is returned on each call.
     */
    public RectF getBoundsRect() {
        RectF shapeRect = new RectF();
        shapeRect.set(corners[0], corners[1], corners[4], corners[5]);
        return shapeRect;
    }

    // Builds the mask bitmap: every non-transparent pixel of the source gets the mask color
    public void updateMaskBitmap(Bitmap source) {
        // Does nothing for a null source or while fillMode is 0; failures, including running out
        // of memory, leave the previous mask.
        if (source != null && fillMode != 0) {
            try {
                int width = source.getWidth();
                int height = source.getHeight();
                int[] sourcePixels = new int[width * height];
                int[] maskPixels = new int[width * height];
                // Copies all pixels at once into an int array whose row stride equals the width,
                // so index y * width + x finds pixel (x, y).
                source.getPixels(sourcePixels, 0, width, 0, 0, width, height);
                for (int y = 0; y < height; ++y) {
                    for (int x = 0; x < width; ++x) {
                        int index = y * width + x;
                        // Any non-zero alpha becomes full mask colour: a pixel at alpha 1 turns as
                        // solid as one at 255, so the silhouette has hard edges before any blur.
                        if (Color.alpha(sourcePixels[index]) != 0) {
                            //填充色
                            maskPixels[index] = maskColor;
                        } else {
                            maskPixels[index] = Color.TRANSPARENT;
                        }
                    }
                }
                // The mask is always ARGB_4444, whatever config the source uses.
                maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                maskBitmap.setPixels(maskPixels, 0, width, 0, 0, width, height);
                // The sheared copy is rebuilt at once so it never shows an older mask.
                if (extraWidth != 0) {
                    extraBitmap = createExtendedBitmap(maskBitmap);
                }
            } catch (Exception | OutOfMemoryError ignored) {

            }
        }
    }

    public float getTextSize() {
        return textSize;
    }

    public String getText() {
        return text;
    }

    public void setTextShadowColor(String textShadowColor) {
        this.textShadowColor = textShadowColor;
    }

    public int getGradientEndColor() {
        return gradientEndColor;
    }

    /**
     * Reports one line while no layout exists yet.
     */
    public int getLineCount() {
        return layout != null ? layout.getLineCount() : 1;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public int getGradientStartColor() {
        return gradientStartColor;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public int getGradientType() {
        return gradientType;
    }

    public float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Creates the three text paints and, for a single layer with a thumbnail, a WebView that loads
     * the shape page from the app's assets; layers must already be set. The broadcast asks for
     * hardware layers in the WebView case and software layers otherwise.
     */
    public void initialize(Context context) {
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        this.context = context;
        //添加画笔
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        blurPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        //内容
        text = "";
        // Only a lone layer with a thumbnail goes through the HTML page; every other case draws
        // its paths directly.
        if (layers.size() == 1 && layers.get(0).getThumbnail() != null) {
            //添加硬件层广播
            Intent setLayerType = new Intent("set_layer_type_hardware");
            // setPackage limits the broadcast to receivers in this app.
            setLayerType.setPackage(this.context.getPackageName());
            this.context.sendBroadcast(setLayerType);
            webView = new WebView(this.context);
            //打开js支持
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    //init传递初始化数据
                    if (getLayers().get(0).getLabel().contains("shape_05")) {
                        svgBridge.init(layers.get(0).getSortIndex(), layers.get(0).getOpacity(), layers.get(0).getThumbnail(), layers.get(0).getIconPath(), layers.get(0).getTitle(), layers.get(0).isVisible(), true);
                    } else {
                        svgBridge.init(layers.get(0).getSortIndex(), layers.get(0).getOpacity(), layers.get(0).getThumbnail(), layers.get(0).getIconPath(), layers.get(0).getTitle(), layers.get(0).isVisible(), false);
                    }

                    // A ImageUtil.shapeScale other than 0 is taken as the scale; otherwise scale
                    // is lastWidth over the layer's sort index, so a lastWidth of 300 and a sort
                    // index of 150 give 2.
                    float width = lastWidth;
                    if (svgBridge != null) {
                        // The answer arrives later through evaluateJavascript, so minWidth may
                        // still be 0 just after this line.
                        svgBridge.getMinSize();
                        float presetScale = ImageUtil.shapeScale;
                        if (presetScale != 0) {
                            scale = presetScale;
                        } else {
                            scale = width / layers.get(0).getSortIndex();
                            if (scale == 0) {
                                scale = 1;
                            }
                        }
                        svgBridge.setScale(scale);
                        // Set only after the first scale is sent, so applyCornerPoints and
                        // drawShape never act on a page without a scale.
                        svgReady = true;

                        if (getLayers().get(0).getLabel().contains("shape_05")) {
                            // Radii set before the page finished loading are sent again here; zero
                            // radii are skipped because 0 is the starting value.
                            if (cornerRadius0 != 0) {
                                svgBridge.setRadius(cornerRadius0, 0);
                            }
                            if (cornerRadius1 != 0) {
                                svgBridge.setRadius(cornerRadius1, 1);
                            }
                            if (cornerRadius3 != 0) {
                                svgBridge.setRadius(cornerRadius3, 3);
                            }
                            if (cornerRadius2 != 0) {
                                svgBridge.setRadius(cornerRadius2, 2);
                            }
                        } else {
                            if (shapeRadius != 0) {
                                svgBridge.setRadius(shapeRadius, 0);
                            }
                        }
                    }
                }
            });
            webView.setWebChromeClient(new WebChromeClient());

            // Created after the client and before loading, so setters that check svgBridge send
            // their calls from now on.
            svgBridge = new SvgBridge();

            // The bridge is exposed to the page script under the name "Android", so the page can
            // call its methods as well.
            webView.addJavascriptInterface(svgBridge, "Android");
            //加载assets目录下的shape_style.html
            webView.loadUrl("file:///android_asset/shape_style.html");
        } else {
            Intent setLayerType = new Intent("set_layer_type_software");
            setLayerType.setPackage(this.context.getPackageName());
            this.context.sendBroadcast(setLayerType);
        }
    }

    /**
     * Styles 0 and 1 draw solid lines, and 2 to 4 dash with lengths from outlineWidth at this
     * moment, so call setOutlineWidth first. With integer division and a width of 5, style 2 gives
     * 10 on and 2 off, style 3 gives 5 and 2, and style 4 gives 2 and 2; other values keep the
     * previous effect.
     */
    public void setDashStyle(int style) {
        this.dashStyle = style;
        if (style == 0) {
            dashPathEffect = null;
        } else if (style == 1) {
            dashPathEffect = null;
        } else if (style == 2) {
            dashPathEffect = new DashPathEffect(new float[]{outlineWidth * 2, outlineWidth / 2}, 0);
        } else if (style == 3) {
            dashPathEffect = new DashPathEffect(new float[]{outlineWidth, outlineWidth / 2}, 0);
        } else if (style == 4) {
            dashPathEffect = new DashPathEffect(new float[]{outlineWidth / 2, outlineWidth / 2}, 0);
        }
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * True only for the WebView-shaped case after its page has finished loading.
     */
    public boolean isSvgReady() {
        return layers != null && layers.size() == 1 && layers.get(0).getThumbnail() != null && svgReady;
    }

    public void setCornerRadius3(int cornerRadius3) {
        this.cornerRadius3 = cornerRadius3;
        if (svgBridge != null) {
            svgBridge.setRadius(cornerRadius3, 3);
        }
    }

    public PointF getCenter() {
        return mapCenter(baseMatrix);
    }

    /**
     * Adds the first layer's visibility flag to isSvgReady.
     */
    public boolean isSvgReadyAndVisible() {
        return layers != null && layers.size() == 1 && layers.get(0).getThumbnail() != null && layers.get(0).isVisible() && svgReady;
    }

    public void setCornerRadius0(int cornerRadius0) {
        this.cornerRadius0 = cornerRadius0;
        if (svgBridge != null) {
            svgBridge.setRadius(cornerRadius0, 0);
        }
    }

    /**
     * Maps the top-left and bottom-right corners through the affine part of the matrix and returns
     * their midpoint. With corners (0,0) and (100,50), scale 2 and translation (10,10), they map
     * to (10,10) and (210,110), and the centre is (110,60).
     */
    public PointF mapCenter(Matrix matrix) {
        PointF pointF = new PointF();
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float mappedX = (corners[0] * matrixValues[0] + corners[1] * matrixValues[1]) + matrixValues[2];
        float mappedY = (corners[0] * matrixValues[3] + corners[1] * matrixValues[4]) + matrixValues[5];
        float mappedX2 = (matrixValues[0] * corners[4] + matrixValues[1] * corners[5]) + matrixValues[2];
        float mappedY2 = (matrixValues[3] * corners[4] + matrixValues[4] * corners[5]) + matrixValues[5];
        pointF.set(
                (mappedX + mappedX2) / 2,
                (mappedY + mappedY2) / 2
        );
        return pointF;
    }

    /**
     * A destination of the wrong length is replaced with a new 10-float array, so callers must use
     * the returned array. All five points in corners go through baseMatrix.
     */
    public float[] mapCorners(float[] dst) {
        if (dst.length != 10) {
            dst = Arrays.copyOf(dst, 10);
        }
        baseMatrix.mapPoints(dst, corners);
        return dst;
    }

    public void setShapeRadius(int shapeRadius) {
        this.shapeRadius = shapeRadius;
        if (svgBridge != null) {
            svgBridge.setRadius(shapeRadius, 0);
        }
    }

    public int getMaskAlpha() {
        return maskAlpha;
    }

    /**
     * Rebuilds the textured bitmap: it clears it, draws the first list bitmap, then draws the
     * overlay with SRC_IN so the texture shows only where the bitmap has pixels. With onlyShape a
     * second pass draws the whole overlay at alpha 118 without the mode, so the texture outside
     * the shape shows faintly. Exceptions, such as calling before setOverlayBitmap, are swallowed.
     */
    public void composeOverlay(boolean onlyShape) {
        try {
            overlayPaint.setAlpha(255);
            overlayPaint.setXfermode(overlayXfermode);
            // canvas targets this same bitmap, so it has to be cleared or the new frame would be
            // drawn over the old one.
            bitmap.eraseColor(Color.TRANSPARENT);
            canvas.drawBitmap(bitmaps.get(0), 0, 0, null);
            canvas.drawBitmap(overlayBitmap, transform, overlayPaint);
            if (onlyShape) {
                overlayPaint.setAlpha(118);
                overlayPaint.setXfermode(null);
                canvas.drawBitmap(overlayBitmap, transform, overlayPaint);
            }
        } catch (Exception ignored) {

        }
    }

    public void setCornerRadius2(int cornerRadius2) {
        this.cornerRadius2 = cornerRadius2;
        if (svgBridge != null) {
            svgBridge.setRadius(cornerRadius2, 2);
        }
    }

    public float getMaskBlurRadius() {
        return maskBlurRadius;
    }

    /**
     * In the bitmap-list set-up this may be the list's first bitmap, so recycling it also affects
     * that list until setOverlayBitmap has replaced it with a copy.
     */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setCornerRadius1(int cornerRadius1) {
        this.cornerRadius1 = cornerRadius1;
        if (svgBridge != null) {
            svgBridge.setRadius(cornerRadius1, 1);
        }
    }

    public int getMaskColor() {
        return maskColor;
    }

    /**
     * Same steps as the single-bitmap constructor, but keeps the existing paints and matrix and
     * builds the mask right away when fillMode is already set.
     */
    public void resetBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        srcBitmap = bitmap.copy(bitmap.getConfig(), true);
        corners = new float[10];
        corners[0] = 0;
        corners[1] = 0;
        corners[2] = bitmap.getWidth();
        corners[3] = 0;
        corners[4] = bitmap.getWidth();
        corners[5] = bitmap.getHeight();
        corners[6] = 0;
        corners[7] = bitmap.getHeight();
        corners[8] = bitmap.getWidth() / 2f;
        corners[9] = bitmap.getHeight();
        updateMaskBitmap(this.bitmap);
    }

    public void setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public int getBitmapOffsetX() {
        return bitmapOffsetX;
    }

    /**
     * Writes into the existing corners array, so a constructor must already have created it; the
     * ALPHA_8 buffer is sized like the layer constructor's.
     */
    public void setSvgLayersAndBounds(ArrayList<CollageItemBean> layers, RectF boundRect) {
        this.layers = layers;
        corners[0] = boundRect.left;
        corners[1] = boundRect.top;
        corners[2] = boundRect.left + boundRect.width();
        corners[3] = boundRect.top;
        corners[4] = boundRect.left + boundRect.width();
        corners[5] = boundRect.top + boundRect.height();
        corners[6] = boundRect.left;
        corners[7] = boundRect.top + boundRect.height();
        corners[8] = corners[4] / 2;
        corners[9] = boundRect.top + boundRect.height();
        bitmap = Bitmap.createBitmap((int) Math.ceil(boundRect.width()),
                (int) Math.ceil(boundRect.height()), Bitmap.Config.ALPHA_8);
    }

    /**
     * Needs initialize first, because it sets the skew on textPaint directly.
     */
    public void setSkewX(float skewX) {
        this.skewX = skewX;
        textPaint.setTextSkewX(skewX);
    }

    public int getBitmapOffsetY() {
        return bitmapOffsetY;
    }

    /**
     * Takes a mutable copy of source as the new working bitmap, points the shared canvas at it and
     * draws the overlay on top with the current paint mode; it needs setOverlayBitmap first and
     * does not clear anything.
     */
    public void replaceBitmap(Bitmap source) {
        bitmap = source.copy(source.getConfig(), true);
        //重新绘制蒙层
        canvas.setBitmap(bitmap);
        canvas.drawBitmap(overlayBitmap, transform, overlayPaint);
    }

    public void setLineSpacingAdd(float lineSpacingAdd) {
        this.lineSpacingAdd = lineSpacingAdd;
    }

    public int getExtraWidth() {
        return extraWidth;
    }

    /**
     * "left" and "right" map to normal and opposite alignment, and every other string to centre; a
     * null string makes the switch throw. The layout is not rebuilt here.
     */
    public void setAlignString(String alignString) {
        this.alignString = alignString;
        switch (alignString) {
            case "left":
                this.alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case "right":
                this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case "center":
                this.alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            default:
                this.alignment = Layout.Alignment.ALIGN_CENTER;
                break;
        }
    }

    /**
     * Keeps the given bitmap as the working copy and a mutable clone as the source for
     * applyRoundedBorder.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        srcBitmap = bitmap.copy(bitmap.getConfig(), true);
    }

    public float getBitmapScale() {
        return bitmapScale;
    }

    public void setTexture(int texture) {
        this.texture = texture;
    }

    public void setTextGradientStart(String textGradientStart) {
        this.textGradientStart = textGradientStart;
    }

    public int getFillMode() {
        return fillMode;
    }

    /**
     * Applies a preset: style becomes the text colour, textColor and textGradientShader make a
     * vertical gradient when textColor is non-zero, borderStyle is the stroke colour, and
     * glutinousWidthValue is the glow colour. Colour 0 turns each effect off. Reading layout for
     * the gradient size means a layout must already exist. The widths and colours stored here,
     * together with blurPaint's mask filter, are what drawShape uses later.
     */
    public void applyTextStyle(int type, int style, int borderStyle, int glutinousWidthValue, int textColor, int textGradientShader) {
        shadowRadius = 0;
        textShadowColor = null;
        // colorHex is updated only for exact black or white; any other style leaves the previous
        // string.
        if (style == Color.BLACK) {
            colorHex = "#000000";
        } else if (style == Color.WHITE) {
            colorHex = "#ffffff";
        }
        textPaint.setColor(style);
        if (textColor != 0) {
            textGradientStart = TextEditFragment.formatColorHex(textColor);
            textGradientEnd = TextEditFragment.formatColorHex(textGradientShader);
            // The gradient runs straight down through the middle of the layout, from its top at y
            // 0 to its bottom.
            textPaint.setShader(new LinearGradient(layout.getWidth() / 2, 0, layout.getWidth() / 2, layout.getHeight(), textColor, textGradientShader, Shader.TileMode.CLAMP));
        } else {
            textGradientStart = "";
            textGradientEnd = "";
            textPaint.setShader(null);
        }
        if (borderStyle != 0) {
            strokeColor = TextEditFragment.formatColorHex(borderStyle);
            strokePaint.setColor(borderStyle);
            // Types 20 and above get a 2-pixel stroke, lower types 5 pixels.
            if (type >= 20) {
                strokeWidth = 2;
                strokePaint.setStrokeWidth(2);
            } else {
                strokeWidth = 5;
                strokePaint.setStrokeWidth(5);
            }
        } else {
            // The stroke goes back to the 0.1 and null "none" state that drawShape skips.
            strokeWidth = 0.1f;
            strokeColor = null;
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setStrokeWidth(strokeWidth);
        }
        // Glow without a border is a 3-pixel NORMAL blur of radius 6; with a border it blurs
        // outward only, with radius 14 and width 10 for types 1 to 3, or radius 10 and width 4
        // otherwise.
        if (glutinousWidthValue != 0 && borderStyle == 0) {
            blurColor = TextEditFragment.formatColorHex(glutinousWidthValue);
            blurWidth = 3;
            blurPaint.setColor(glutinousWidthValue);
            blurPaint.setStrokeWidth(blurWidth);
            blurPaint.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL));
        } else if (glutinousWidthValue != 0 && borderStyle != 0) {
            blurColor = TextEditFragment.formatColorHex(glutinousWidthValue);
            if (type == 1 || type == 2 || type == 3) {
                blurWidth = 10;
            } else {
                blurWidth = 4;
            }

            blurPaint.setColor(glutinousWidthValue);
            blurPaint.setStrokeWidth(blurWidth);
            if (type == 1 || type == 2 || type == 3) {
                blurPaint.setMaskFilter(new BlurMaskFilter(14, BlurMaskFilter.Blur.OUTER));
            } else {
                blurPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER));
            }
        } else {
            blurColor = null;
            blurWidth = 0.1f;
            blurPaint.setColor(Color.TRANSPARENT);
            blurPaint.setStrokeWidth(blurWidth);
            blurPaint.setMaskFilter(null);
        }
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Distance between the first two points of the quad; it needs applyCornerPoints to have run.
     */
    public float getEdgeLength() {
        return (float) Math.sqrt(Math.pow(points[0] - points[2], 2) + (Math.pow(points[1] - points[3], 2)));
    }

    public void setPathHOffset(int pathHOffset) {
        this.pathHOffset = pathHOffset;
    }

    /**
     * Exact matches only: 3 and 4 become 5 and 10 becomes 11, while 3.5 is kept as it is. The
     * paint is not touched here; drawShape reads the field.
     */
    public void setStrokeWidth(float strokeWidth) {
        if (strokeWidth == 3 || strokeWidth == 4) {
            strokeWidth = 5;
        } else if (strokeWidth == 10) {
            strokeWidth = 11;
        }
        this.strokeWidth = strokeWidth;
    }

    public boolean isBold() {
        return bold;
    }

    public void setPathVOffset(int pathVOffset) {
        this.pathVOffset = pathVOffset;
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public void setCurveOffset(int curveOffset) {
        this.curveOffset = curveOffset;
    }

    public void setLayers(ArrayList<CollageItemBean> layers) {
        this.layers = layers;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setBlurColor(String blurColor) {
        this.blurColor = blurColor;
    }

    /**
     * Null or empty text is stored as "", so later measuring and drawing never see null.
     */
    public void setText(String text) {
        this.text = TextUtils.isEmpty(text) ? "" : text;
        rebuildTextLayout();
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setBlurWidth(float blurWidth) {
        this.blurWidth = blurWidth;
    }

    /**
     * Pushes every stored text property back onto textPaint, for example after the paint was
     * changed elsewhere. "#00000000" is handled as fully transparent, and the parsed colour's own
     * alpha then decides. The layout is not rebuilt.
     */
    public void applyPaint() {
        textPaint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(this.letterSpacing);
        }
        String colorHex = this.colorHex;
        if (colorHex != null) {
            if (colorHex.equals("#00000000")) {
                textPaint.setAlpha(0);
            } else {
                textPaint.setAlpha(255);
            }
            textPaint.setColor(Color.parseColor(this.colorHex));
        }
        textPaint.setFakeBoldText(this.bold);
        textPaint.setUnderlineText(this.underline);
        textPaint.setStrikeThruText(this.strikeThrough);
        textPaint.setTypeface(this.typeface);
        textPaint.setTextSkewX(this.skewX);
    }

    /**
     * For one line it measures the whole text with textPaint; for several lines it takes the
     * widest layout line. The result is truncated to int, and 0 is returned when there is no
     * layout.
     */
    public int getMaxLineWidth() {
        float maxWidth;
        try {
            maxWidth = 0;
            int lineCount = layout.getLineCount();
            if (lineCount == 0) {
                return 0;
            }
            if (lineCount == 1) {
                maxWidth = textPaint.measureText(text);
            } else {
                for (int i = 0; i < lineCount; ++i) {
                    float lineWidth = layout.getLineWidth(i);
                    if (maxWidth < lineWidth) {
                        maxWidth = lineWidth;
                    }
                }
            }
        } catch (Exception ignored) {
            return 0;
        }
        return (int) maxWidth;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        textPaint.setFakeBoldText(bold);
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
        textPaint.setUnderlineText(underline);
    }

    public Matrix getMatrix() {
        return baseMatrix;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBitmapList(ArrayList<Bitmap> bitmapList) {
        bitmaps = bitmapList;
    }

    public float[] getCorners() {
        return corners;
    }

    public void setStrikeThrough(boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
        textPaint.setStrikeThruText(strikeThrough);
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        rebuildTextLayout();
    }

    /**
     * Falls back to colorList when no separate layer colours were set.
     */
    public ArrayList<String> getLayerColors() {
        if (layerColors != null) {
            return layerColors;
        } else {
            return colorList;
        }
    }

    /**
     * Sets up the texture: a SRC_IN paint, a copy of source as overlayBitmap, and a fit transform.
     * For the bitmap list, bitmap becomes a mutable copy of the first bitmap so the canvas can
     * draw into it. The overlay is then drawn once, so only the bitmap's opaque pixels take the
     * texture.
     */
    public void setOverlayBitmap(Bitmap source) {
        try {
            overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
            overlayXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            overlayPaint.setXfermode(overlayXfermode);
            overlayBitmap = Bitmap.createBitmap(source);
            transform = new Matrix();
            if (bitmaps != null) {
                bitmap = bitmaps.get(0).copy(bitmaps.get(0).getConfig(), true);
            }
            // A square or tall overlay is scaled to the bitmap's width and centred vertically; a
            // wide one is scaled to the height and centred horizontally. For a 400 by 300 bitmap
            // and a 200 by 400 overlay, the scale is 2, the overlay becomes 800 high and dy is
            // -250, so it covers the bitmap and is cropped top and bottom.
            if (overlayBitmap.getWidth() <= overlayBitmap.getHeight()) {
                float scale = bitmap.getWidth() * 1f / overlayBitmap.getWidth();
                float dy = (bitmap.getHeight() - overlayBitmap.getHeight() * scale) / 2;
                transform.postScale(scale, scale);
                transform.postTranslate(0, dy);
            } else {
                float scale = bitmap.getHeight() * 1f / overlayBitmap.getHeight();
                float dx = (bitmap.getWidth() - overlayBitmap.getWidth() * scale) / 2;
                transform.postScale(scale, scale);
                transform.postTranslate(dx, 0);
            }
            // This canvas is kept in a field so composeOverlay and replaceBitmap can draw into the
            // same bitmap later.
            canvas = new Canvas(bitmap);
            canvas.setDrawFilter(drawFilter);
            canvas.drawBitmap(overlayBitmap, transform, overlayPaint);
        } catch (Exception | OutOfMemoryError ignored) {

        }
    }

    // Skews the bitmap by extraWidth to the right into a wider bitmap
    public Bitmap createExtendedBitmap(Bitmap original) {
        try {
            int width = original.getWidth();
            int height = original.getHeight();
            // The output is extraWidth pixels wider than the original so the sheared top edge
            // still fits.
            Bitmap composedImage = Bitmap.createBitmap(extraWidth + width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(composedImage);
            Matrix matrix = new Matrix();
            //原图映射
            float[] srcPoints = new float[8];
            srcPoints[0] = 0;
            srcPoints[1] = 0;
            srcPoints[2] = width;
            srcPoints[3] = 0;
            srcPoints[4] = width;
            srcPoints[5] = height;
            srcPoints[6] = 0;
            srcPoints[7] = height;
            //目标点
            float[] dstPoints = new float[8];
            // Only the top edge moves: right by extraWidth and down by extraWidth. For 100 by 50
            // with extraWidth 20 the top corners go to (20,20) and (120,20) and the bottom corners
            // stay at (100,50) and (0,50). When extraWidth is at least the height, the top stays
            // at y 0.
            dstPoints[0] = extraWidth;
            dstPoints[1] = extraWidth >= height ? 0 : extraWidth;
            dstPoints[2] = width + extraWidth;
            dstPoints[3] = extraWidth >= height ? 0 : extraWidth;
            dstPoints[4] = width;
            dstPoints[5] = height;
            dstPoints[6] = 0;
            dstPoints[7] = height;
            // Four point pairs give a full perspective mapping, not just a shear.
            matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
            canvas.drawBitmap(original, matrix, null);
            return composedImage;
        } catch (Exception ignored) {
            // On failure the unsheared bitmap is returned, so callers still get something to draw.
            return original;
        }
    }

    public String getTextShadowColor() {
        return textShadowColor;
    }

    /**
     * The matrix is copied so later changes to the caller's object do not move the overlay, and
     * the textured bitmap is rebuilt at once.
     */
    public void setTransform(Matrix transform) {
        this.transform = new Matrix(transform);
        composeOverlay(false);
    }

    /**
     * Rebuilds bitmap from srcBitmap clipped to a rounded rectangle of cornerRadius and strokes
     * the border along the same path. Because the stroke is centred on the clip edge, only its
     * inner half shows: a borderWidth of 10 leaves a 5-pixel band. The mask is then rebuilt from
     * the new bitmap.
     */
    public void applyRoundedBorder() {
        try {
            if (borderWidth != 0) {
                RectF bounds = new RectF();
                Path path = new Path();
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas tempCanvas = new Canvas(output);
                tempCanvas.drawColor(Color.TRANSPARENT);
                tempCanvas.save();
                path.reset();
                bounds.set(0, 0, output.getWidth(), output.getHeight());
                path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);
                // From API 28 on, clipPath with Region.Op.REPLACE is not accepted, so the plain
                // form is used there; on a fresh canvas both give the same clip.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    tempCanvas.clipPath(path);
                } else {
                    tempCanvas.clipPath(path, Region.Op.REPLACE);
                }
                tempCanvas.drawBitmap(srcBitmap, 0, 0, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(borderWidth);
                paint.setColor(borderColor);
                tempCanvas.drawPath(path, paint);

                tempCanvas.restore();
                // A copy of the result becomes the working bitmap and the temporary one is
                // recycled at once.
                bitmap = output.copy(output.getConfig(), true);
                output.recycle();
                updateMaskBitmap(bitmap);
            } else {
                RectF bounds = new RectF();
                Path path = new Path();
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas tempCanvas = new Canvas(output);
                tempCanvas.drawColor(Color.TRANSPARENT);
                tempCanvas.save();
                path.reset();
                bounds.set(0, 0, output.getWidth(), output.getHeight());
                path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    tempCanvas.clipPath(path);
                } else {
                    tempCanvas.clipPath(path, Region.Op.REPLACE);
                }
                tempCanvas.drawBitmap(srcBitmap, 0, 0, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(borderWidth);
                paint.setColor(borderColor);
                // With no border width the stroke is drawn fully transparent, so only the rounded
                // clip changes the picture.
                paint.setAlpha(0);
                tempCanvas.drawPath(path, paint);

                tempCanvas.restore();
                bitmap = output.copy(output.getConfig(), true);
                output.recycle();
                updateMaskBitmap(bitmap);
            }
        } catch (Exception | OutOfMemoryError ignored) {

        }
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setTextGradientEnd(String textGradientEnd) {
        this.textGradientEnd = textGradientEnd;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public void setColorList(ArrayList<String> colors) {
        this.colorList = colors;
    }

    /**
     * Stores its own copy, so later changes to the caller's list do not reach this renderer.
     */
    public void setColorListCopy(ArrayList<String> colors) {
        this.colorList = new ArrayList<>(colors);
    }

    public float getShadowDy() {
        return shadowDy;
    }

    /**
     * The paint is updated only after initialize has created it. A null or unparsable string makes
     * this setter throw, because nothing catches it.
     */
    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
        if (textPaint != null) {
            if (colorHex.equals("#00000000")) {
                textPaint.setAlpha(0);
            } else {
                textPaint.setAlpha(255);
            }
            textPaint.setColor(Color.parseColor(colorHex));
        }
    }

    public void setLayerColorsCopy(ArrayList<String> colors) {
        this.layerColors = new ArrayList<>(colors);
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    /**
     * A null path loads the bundled Roboto face but keeps the old fontPath. Paths starting with
     * "fonts" outside FontDirUtils.getFontDir() are read as assets, other paths as files if they
     * exist. When neither applies, the previous typeface stays on the paint.
     */
    public void setFontPath(String fontPath) {
        if (fontPath == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            textPaint.setTypeface(typeface);
            rebuildTextLayout();
            return;
        }
        this.fontPath = fontPath;
        //装载绝对路径底下的资源库
        if (fontPath.startsWith("fonts") && !fontPath.contains(FontDirUtils.getFontDir())) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        } else if (FileUtil.isFileExists(fontPath)) {
            try {
                typeface = Typeface.createFromFile(fontPath);
            } catch (Exception ignored) {
                // A file that exists but cannot be loaded falls back to the bundled Roboto face.
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            }
        }
        textPaint.setTypeface(typeface);
        rebuildTextLayout();
    }

    /**
     * Puts stroke, glow, fill colour and gradient back to their starting state; shadow settings
     * and colorHex are left as they were.
     */
    public void resetStyle() {
        strokeWidth = 0.1f;
        strokeColor = null;
        blurWidth = 0.1f;
        blurColor = null;
        textPaint.setColor(Color.BLACK);
        textPaint.setShader(null);
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStrokeWidth(strokeWidth);
        blurPaint.setColor(Color.TRANSPARENT);
        blurPaint.setStrokeWidth(blurWidth);
        blurPaint.setMaskFilter(null);
        textGradientStart = "";
        textGradientEnd = "";
    }

    public int getDashStyle() {
        return dashStyle;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        rebuildTextLayout();
    }

    public void clearOverlayBitmap() {
        overlayBitmap = null;
    }

    public int getCornerRadius3() {
        return cornerRadius3;
    }

    /**
     * Both strings are stored before parsing, so a bad colour leaves the fields changed while the
     * paint keeps its old shader. A layout must exist, as its size fixes the gradient's length.
     */
    public void setTextGradient(String textGradientStart, String textGradientEnd) {
        try {
            this.textGradientStart = textGradientStart;
            this.textGradientEnd = textGradientEnd;
            textPaint.setShader(new LinearGradient(layout.getWidth() / 2, 0, layout.getWidth() / 2, layout.getHeight(), Color.parseColor(textGradientStart), Color.parseColor(textGradientEnd), Shader.TileMode.CLAMP));
        } catch (Exception ignored) {

        }
    }

    /**
     * The paint may not exist before initialize, but the stored strings are always cleared.
     */
    public void clearTextGradient() {
        if (textPaint != null) {
            textPaint.setShader(null);
        }
        this.textGradientStart = "";
        this.textGradientEnd = "";
    }

    public int getCornerRadius0() {
        return cornerRadius0;
    }

    public void setGradientEndColor(int gradientEndColor) {
        this.gradientEndColor = gradientEndColor;
    }

    /**
     * Draws each bitmap of the list through baseMatrix. When a texture is set, the first bitmap is
     * replaced by the textured working bitmap and, for a single WebView shape, by its outline on
     * top. Every other bitmap is tinted from colorList at the same index, so colorList needs an
     * entry for each bitmap; a missing entry throws and the catch stops the remaining bitmaps.
     */
    public void drawCollageLayers(Canvas canvas, int alpha) {
        this.alpha = alpha;
        try {
            for (int i = 0; i < bitmaps.size(); i++) {
                //如果有贴图
                if (overlayBitmap != null && i == 0) {
                    canvas.setDrawFilter(drawFilter);
                    shapePaint.setAlpha(alpha);
                    //清空滤镜
                    shapePaint.setColorFilter(null);
                    canvas.drawBitmap(bitmap, baseMatrix, shapePaint);
                    //如果只有1个圖形
                    if (layers != null && layers.size() == 1 && layers.get(0).getThumbnail() != null) {
                        canvas.save();
                        double edgeLength = Math.sqrt(Math.pow(points[0] - points[2], 2) + (Math.pow(points[1] - points[3], 2)));
                        double heightLength = Math.sqrt(Math.pow(points[0] - points[6], 2) + (Math.pow(points[1] - points[7], 2)));
                        // Rotates by the angle of the top edge about the centre of the quad, then
                        // moves the origin so a box of edge by height is centred there. For an
                        // unrotated square with corners 0 and 100, the centre is (50,50) and the
                        // translation is (0,0).
                        float rotation = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
                        canvas.rotate(rotation, (points[0] + points[2] + points[4] + points[6]) / 4, (points[1] + points[3] + points[5] + points[7]) / 4);
                        canvas.translate((float) ((points[0] + points[2] + points[4] + points[6]) / 4 - edgeLength / 2), (float) ((points[1] + points[3] + points[5] + points[7]) / 4 - heightLength / 2));
                        for (CollageItemBean collageItem : layers) {
                            if (outlineWidth != 0 && outlineColor != 0) {
                                shapePaint.setStyle(Paint.Style.STROKE);
                                shapePaint.setStrokeWidth(outlineWidth);
                                shapePaint.setColor(outlineColor);
                                shapePaint.setPathEffect(dashPathEffect);
                                shapePaint.setAlpha(alpha);
                                canvas.drawPath(collageItem.getClipPath(), shapePaint);
                            }
                        }
                        canvas.restore();
                    }
                } else {
                    //是否有滤镜
                    String color = colorList.get(i);
                    // The filter keeps the bitmap's alpha but replaces its colours with the tint.
                    if (!"-1".equals(color)) {
                        shapePaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
                    } else {
                        shapePaint.setColorFilter(null);
                    }
                    shapePaint.setAlpha(alpha);
                    canvas.drawBitmap(bitmaps.get(i), baseMatrix, shapePaint);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public int getShapeRadius() {
        return shapeRadius;
    }

    public void setGradientStartColor(int gradientStartColor) {
        this.gradientStartColor = gradientStartColor;
    }

    /**
     * A non-zero colour draws the bitmap as a flat silhouette in that colour. Colour 0 draws the
     * mask silhouette first and then the bitmap in its own colours, so the mask acts as a coloured
     * shadow behind it. The mask is drawn in local coordinates through baseMatrix, moved by the
     * bitmap offsets or, when extraWidth is set, by its sheared copy.
     */
    public void drawTinted(Canvas canvas, int color, int alpha) {
        this.alpha = alpha;
        if (canvas == null || bitmap == null) return;
        if (shapePaint == null) {
            shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        shapePaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        shapePaint.setAlpha(alpha);
        if (maskPaint == null) {
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        maskPaint.setAlpha(alpha);
        try {
            if (color != 0) {
                canvas.drawBitmap(bitmap, baseMatrix, shapePaint);
            } else {
                if (maskBitmap != null && fillMode != 0) {
                    try {
                        canvas.save();
                        canvas.concat(baseMatrix);
                        maskPaint.setAlpha(maskAlpha);
                        // The blur is only added when the radius is positive and the mask pixel at
                        // (1,1) is not 0, so a mask that is empty at that pixel is drawn sharp.
                        if (maskBlurRadius > 0 && maskBitmap.getPixel(1, 1) != 0) {
                            maskPaint.setMaskFilter(new BlurMaskFilter(maskBlurRadius, BlurMaskFilter.Blur.NORMAL));
                        }
                        if (extraWidth != 0) {
                            canvas.drawBitmap(extraBitmap, 0, 0, maskPaint);
                        } else {
                            //蒙版偏移位置
                            canvas.drawBitmap(maskBitmap, bitmapOffsetX, bitmapOffsetY, maskPaint);
                        }
                        canvas.restore();
                        // The filter and alpha are put back because the same maskPaint then draws
                        // the bitmap itself.
                        maskPaint.setMaskFilter(null);
                        maskPaint.setAlpha(alpha);
                    } catch (Exception ignored) {

                    }
                }
                canvas.drawBitmap(bitmap, baseMatrix, maskPaint);
            }
        } catch (Exception ignored) {

        }
    }

    public int getCornerRadius2() {
        return cornerRadius2;
    }

    public void setGradientType(int gradientType) {
        this.gradientType = gradientType;
    }

    /**
     * Chooses one of three ways to draw. A ready WebView shape is drawn in the rotated frame of
     * points and gets text inside its box. A lone layer labelled other, abc or number is drawn
     * through baseMatrix with the same fill and outline rules. Everything else fills every layer
     * through baseMatrix and adds the texture. All exceptions are swallowed, so a failed draw
     * leaves the canvas partly painted.
     */
    public void drawShape(Canvas canvas, int alpha) {
        this.alpha = alpha;
        try {
            canvas.setDrawFilter(drawFilter);
            if (layers.size() == 1 && layers.get(0).getThumbnail() != null && svgReady) {
                canvas.save();
                // Angle of the top edge; the shape is then rotated about point 0 and drawn from
                // there, so its path coordinates start at the top-left corner.
                double angle = Math.atan2(points[3] - points[1], points[2] - points[0]);
                float rotation = (float) Math.toDegrees(angle);
                canvas.rotate(rotation, points[0], points[1]);
                canvas.translate(points[0], points[1]);
                CollageItemBean collageItem = layers.get(0);
                // A transparent fill with an outline is clipped to the path before stroking, so
                // only the inner half of the stroke shows: a width of 8 leaves 4 pixels.
                if (collageItem.getLayer() == Color.TRANSPARENT) {
                    if (outlineWidth != 0 && outlineColor != 0) {
                        shapePaint.setShader(null);
                        canvas.clipPath(collageItem.getClipPath());
                        shapePaint.setStyle(Paint.Style.STROKE);
                        shapePaint.setStrokeWidth(outlineWidth);
                        shapePaint.setColor(outlineColor);
                        shapePaint.setPathEffect(dashPathEffect);
                        shapePaint.setAlpha(alpha);
                        canvas.drawPath(collageItem.getClipPath(), shapePaint);
                    } else {
                        canvas.save();
                        float edgeLength = (float) Math.sqrt(Math.pow(points[0] - points[2], 2) + (Math.pow(points[1] - points[3], 2)));
                        // Height is truncated to whole pixels, so 99.7 becomes 99 before the
                        // gradient is built.
                        float heightLength = (int) Math.sqrt(Math.pow(points[0] - points[6], 2) + (Math.pow(points[1] - points[7], 2)));
                        if (gradientType == -1) {
                            shapePaint.setShader(null);
                        } else if (gradientType == 0) {
                            shapePaint.setShader(new LinearGradient(0, heightLength / 2, edgeLength, heightLength / 2, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                        } else if (gradientType == 1) {
                            shapePaint.setShader(new LinearGradient(edgeLength / 2, 0, edgeLength / 2, heightLength, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                        } else if (gradientType == 2) {
                            shapePaint.setShader(new LinearGradient(0, 0, edgeLength, heightLength, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                        } else if (gradientType == 3) {
                            shapePaint.setShader(new RadialGradient(edgeLength / 2, heightLength / 2, edgeLength >= heightLength ? edgeLength / 2 : heightLength / 2, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                        }
                        shapePaint.setStyle(Paint.Style.FILL);
                        shapePaint.setColor(collageItem.getLayer());
                        // Without an outline a transparent shape is still drawn, but at alpha 0,
                        // so nothing shows.
                        shapePaint.setAlpha(0);
                        canvas.drawPath(collageItem.getClipPath(), shapePaint);
                        canvas.restore();
                    }
                } else {
                    canvas.save();
                    float edgeLength = (float) Math.sqrt(Math.pow(points[0] - points[2], 2) + (Math.pow(points[1] - points[3], 2)));
                    float heightLength = (int) Math.sqrt(Math.pow(points[0] - points[6], 2) + (Math.pow(points[1] - points[7], 2)));
                    if (gradientType == -1) {
                        shapePaint.setShader(null);
                    } else if (gradientType == 0) {
                        shapePaint.setShader(new LinearGradient(0, heightLength / 2, edgeLength, heightLength / 2, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                    } else if (gradientType == 1) {
                        shapePaint.setShader(new LinearGradient(edgeLength / 2, 0, edgeLength / 2, heightLength, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                    } else if (gradientType == 2) {
                        shapePaint.setShader(new LinearGradient(0, 0, edgeLength, heightLength, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                    } else if (gradientType == 3) {
                        shapePaint.setShader(new RadialGradient(edgeLength / 2, heightLength / 2, edgeLength >= heightLength ? edgeLength / 2 : heightLength / 2, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                    }
                    shapePaint.setStyle(Paint.Style.FILL);
                    shapePaint.setColor(collageItem.getLayer());
                    // The paint's alpha still applies when a shader is set, so gradients fade with
                    // the shape.
                    shapePaint.setAlpha(alpha);
                    canvas.drawPath(collageItem.getClipPath(), shapePaint);
                    canvas.restore();
                    // The outline goes into an offscreen layer: the fill is drawn first, then the
                    // stroke with SRC_IN, so only the part of the stroke over the fill shows,
                    // which is its inner half.
                    if (outlineWidth != 0 && outlineColor != 0) {
                        shapePaint.setShader(null);
                        try {
                            int counter = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
                            shapePaint.setStyle(Paint.Style.FILL);
                            shapePaint.setColor(collageItem.getLayer());
                            shapePaint.setAlpha(alpha);
                            canvas.drawPath(collageItem.getClipPath(), shapePaint);
                            shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            shapePaint.setStyle(Paint.Style.STROKE);
                            shapePaint.setStrokeWidth(outlineWidth);
                            shapePaint.setColor(outlineColor);
                            shapePaint.setPathEffect(dashPathEffect);
                            shapePaint.setAlpha(alpha);
                            canvas.drawPath(collageItem.getClipPath(), shapePaint);
                            // shapePaint is shared with every later draw, so its mode must go back
                            // to normal before the layer is merged.
                            shapePaint.setXfermode(null);
                            canvas.restoreToCount(counter);
                        } catch (Exception ignored) {

                        }
                    }
                }
                canvas.restore();

                // Text is drawn only after applyCornerPoints has given the box a positive width.
                if (textBoxWidth > 0) {
                    canvas.save();
                    float dy;
                    // Some labels nudge the text up by part of the box height: new_shape_45 by an
                    // eighth, 46 by an eleventh and 47 by a tenth; with a height of 88, 45 moves
                    // it 11 pixels and 46 moves it 8.
                    if (layers.get(0).getLabel().contains("new_shape_45")) {
                        dy = -textBoxHeight / 8f;
                    } else if (layers.get(0).getLabel().contains("new_shape_46")) {
                        dy = -textBoxHeight / 11f;
                    } else if (!layers.get(0).getLabel().contains("new_shape_47")) {
                        dy = 0;
                    } else {
                        dy = -textBoxHeight / 10f;
                    }
                    float dx = points[0] + textOffsetX;
                    // Centres the layout in the box: with point y 50, offset 10, box height 100
                    // and a layout 40 high, the text top is 50 + 10 + 50 - 20 = 90.
                    float translateY = points[1] + textOffsetY + textBoxHeight / 2f - layout.getHeight() / 2 + dy;
                    float textRotation = (float) Math.toDegrees(angle);
                    // Uses the same angle and pivot as the shape, so the text turns with it.
                    canvas.rotate(textRotation, points[0], points[1]);
                    canvas.translate(dx, translateY);
                    // The text wraps at the box width, and this width also stays in use for later
                    // rebuildTextLayout calls.
                    layoutWidth = (int) textBoxWidth;
                    // Shadows are drawn only by the stroke pass, so the fill paint is cleared of
                    // any.
                    textPaint.clearShadowLayer();
                    layout = TextLayoutBuilder.build(text, textPaint, layoutWidth, alignment, lineSpacingMultiplier, lineSpacingAdd, true);
                    if (textGradientStart.equals("")) {
                        textPaint.setShader(null);
                    } else {
                        textPaint.setShader(textPaint.setShader(new LinearGradient(layout.getWidth() / 2, 0, layout.getWidth() / 2, layout.getHeight(), Color.parseColor(textGradientStart), Color.parseColor(textGradientEnd), Shader.TileMode.CLAMP)));
                    }
                    // Copying the fill paint gives the stroke the same font, size, spacing and
                    // skew, so the outlines line up with the glyphs; style, width, shader and
                    // colour are then set for the stroke.
                    strokePaint.set(textPaint);
                    // When the fill is invisible the stroke draws outlines only; otherwise it
                    // fills as well, so the stroke sits under solid glyphs.
                    if (textPaint.getAlpha() == 0) {
                        strokePaint.setStyle(Paint.Style.STROKE);
                    } else {
                        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    }

                    strokePaint.setStrokeWidth(strokeWidth);
                    strokePaint.setShader(null);
                    if (TextUtils.isEmpty(strokeColor)) {
                        strokePaint.setColor(Color.TRANSPARENT);
                    } else {
                        strokePaint.setColor(Color.parseColor(strokeColor));
                    }
                    //加阴影
                    if (textShadowColor != null && shadowRadius > 0f) {
                        strokePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, Color.parseColor(textShadowColor));
                    } else {
                        strokePaint.clearShadowLayer();
                    }
                    strokePaint.setAlpha(255);
                    //边缘修饰效果
                    MaskFilter blurMaskFilter = blurPaint.getMaskFilter();
                    blurPaint.set(textPaint);

                    blurPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    blurPaint.setStrokeWidth(blurWidth);
                    blurPaint.setShader(null);
                    if (TextUtils.isEmpty(blurColor)) {
                        blurPaint.setColor(Color.TRANSPARENT);
                    } else {
                        blurPaint.setColor(Color.parseColor(blurColor));
                    }
                    blurPaint.setMaskFilter(blurMaskFilter);
                    blurPaint.setAlpha(255);

                    // The stroke and glow layouts are built with their own paints because a
                    // StaticLayout draws with the paint it was created with.
                    strokeLayout = TextLayoutBuilder.build(text, strokePaint, layoutWidth, alignment, lineSpacingMultiplier, lineSpacingAdd, true);
                    blurLayoutRef = TextLayoutBuilder.build(text, blurPaint, layoutWidth, alignment, lineSpacingMultiplier, lineSpacingAdd, true);
                    // Passes are drawn glow first, then stroke, then fill, so the fill stays on
                    // top. A glow or stroke still at the 0.1 width or with no colour is skipped,
                    // and the stroke pass also runs on its own to draw a shadow.
                    if (curveOffset == 0) {
                        if (!(blurWidth == 0.1f) && !(blurColor == null)) {
                            blurLayoutRef.draw(canvas);
                        }
                        if ((!(strokeWidth == 0.1f) && !(strokeColor == null)) || textShadowColor != null && shadowRadius != 0) {
                            strokeLayout.draw(canvas);
                        }

                        layout.draw(canvas);
                        // Zeroes mean straight text to anyone reading these public fields.
                        pathLength = 0;
                        textLength = 0;
                    } else {
                        textPath.reset();
                        // Both branches make the same oval, since the offset is used as an
                        // absolute value. For a box of 200 by 60 and an offset of 20, the oval is
                        // 200 by 100, and the upper half from its left end runs over the top to
                        // its right end at y 50.
                        if (curveOffset > 0) {
                            textPath.addArc(new RectF(0, 0, textBoxWidth, textBoxHeight + curveOffset * 2), -180, 180);
                        } else {
                            textPath.addArc(new RectF(0, 0, textBoxWidth, textBoxHeight + Math.abs(curveOffset) * 2), -180, 180);
                        }
                        if (!(blurWidth == 0.1f) && !(blurColor == null)) {
                            // pathHOffset moves the text along the arc and pathVOffset moves it
                            // away from the arc.
                            canvas.drawTextOnPath(text, textPath, pathHOffset, pathVOffset, blurPaint);
                        }
                        if ((!(strokeWidth == 0.1f) && !(strokeColor == null)) || textShadowColor != null && shadowRadius != 0) {
                            canvas.drawTextOnPath(text, textPath, pathHOffset, pathVOffset, strokePaint);
                        }
                        canvas.drawTextOnPath(text, textPath, pathHOffset, pathVOffset, textPaint);
                        // The arc length and text width let callers tell how much of the arc the
                        // text fills.
                        pathMeasure.setPath(textPath, false);
                        pathLength = pathMeasure.getLength();
                        textLength = textPaint.measureText(text);
                    }
                    canvas.restore();
                }
            } else {
                //绘制自定义SVG图形
                if ((layers.get(0).getLabel().contains("other") || layers.get(0).getLabel().contains("abc") || layers.get(0).getLabel().contains("number")) && layers.size() == 1) {
                    canvas.save();
                    //位移
                    canvas.concat(baseMatrix);
                    CollageItemBean collageItem = layers.get(0);
                    if (collageItem.getLayer() == Color.TRANSPARENT) {
                        if (outlineWidth != 0 && outlineColor != 0) {
                            shapePaint.setShader(null);
                            canvas.clipPath(collageItem.getClipPath());
                            shapePaint.setStyle(Paint.Style.STROKE);
                            shapePaint.setStrokeWidth(outlineWidth);
                            shapePaint.setColor(outlineColor);
                            shapePaint.setPathEffect(dashPathEffect);
                            shapePaint.setAlpha(alpha);
                            canvas.drawPath(collageItem.getClipPath(), shapePaint);
                        } else {
                            canvas.save();
                            float edgeLength = (float) Math.sqrt(Math.pow(points[0] - points[2], 2) + (Math.pow(points[1] - points[3], 2)));
                            float heightLength = (int) Math.sqrt(Math.pow(points[0] - points[6], 2) + (Math.pow(points[1] - points[7], 2)));
                            if (gradientType == -1) {
                                shapePaint.setShader(null);
                            } else if (gradientType == 0) {
                                shapePaint.setShader(new LinearGradient(0, heightLength / 2, edgeLength, heightLength / 2, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                            } else if (gradientType == 1) {
                                shapePaint.setShader(new LinearGradient(edgeLength / 2, 0, edgeLength / 2, heightLength, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                            } else if (gradientType == 2) {
                                shapePaint.setShader(new LinearGradient(0, 0, edgeLength, heightLength, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                            } else if (gradientType == 3) {
                                shapePaint.setShader(new RadialGradient(edgeLength / 2, heightLength / 2, edgeLength >= heightLength ? edgeLength / 2 : heightLength / 2, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                            }
                            shapePaint.setStyle(Paint.Style.FILL);
                            shapePaint.setColor(collageItem.getLayer());
                            shapePaint.setAlpha(0);
                            canvas.drawPath(collageItem.getClipPath(), shapePaint);
                            canvas.restore();
                        }
                    } else {
                        canvas.save();
                        float edgeLength = (float) Math.sqrt(Math.pow(points[0] - points[2], 2) + (Math.pow(points[1] - points[3], 2)));
                        float heightLength = (int) Math.sqrt(Math.pow(points[0] - points[6], 2) + (Math.pow(points[1] - points[7], 2)));
                        if (gradientType == -1) {
                            shapePaint.setShader(null);
                        } else if (gradientType == 0) {
                            shapePaint.setShader(new LinearGradient(0, heightLength / 2, edgeLength, heightLength / 2, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                        } else if (gradientType == 1) {
                            shapePaint.setShader(new LinearGradient(edgeLength / 2, 0, edgeLength / 2, heightLength, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                        } else if (gradientType == 2) {
                            shapePaint.setShader(new LinearGradient(0, 0, edgeLength, heightLength, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                        } else if (gradientType == 3) {
                            shapePaint.setShader(new RadialGradient(edgeLength / 2, heightLength / 2, edgeLength >= heightLength ? edgeLength / 2 : heightLength / 2, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                        }
                        shapePaint.setStyle(Paint.Style.FILL);
                        shapePaint.setColor(collageItem.getLayer());
                        shapePaint.setAlpha(alpha);
                        canvas.drawPath(collageItem.getClipPath(), shapePaint);
                        canvas.restore();
                        if (outlineWidth != 0 && outlineColor != 0) {
                            shapePaint.setShader(null);
                            try {
                                int counter = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
                                shapePaint.setStyle(Paint.Style.FILL);
                                shapePaint.setColor(collageItem.getLayer());
                                shapePaint.setAlpha(alpha);
                                canvas.drawPath(collageItem.getClipPath(), shapePaint);
                                shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                shapePaint.setStyle(Paint.Style.STROKE);
                                shapePaint.setStrokeWidth(outlineWidth);
                                shapePaint.setColor(outlineColor);
                                shapePaint.setPathEffect(dashPathEffect);
                                shapePaint.setAlpha(alpha);
                                canvas.drawPath(collageItem.getClipPath(), shapePaint);
                                shapePaint.setXfermode(null);
                                canvas.restoreToCount(counter);
                            } catch (Exception ignored) {

                            }
                        }
                    }
                    canvas.restore();
                    // Returning here keeps the general drawing below from painting the same layer
                    // a second time.
                    return;
                }
                canvas.save();
                //位移
                canvas.concat(baseMatrix);
                // The shared paint may still carry the SRC_IN mode or flags from an earlier pass,
                // so they are reset before the layers are filled.
                shapePaint.setXfermode(null);
                shapePaint.setAntiAlias(true);
                shapePaint.setDither(true);
                shapePaint.setFilterBitmap(true);
                for (CollageItemBean collageItem : layers) {
                    if (collageItem.isSelected()) {
                        shapePaint.setStyle(Paint.Style.STROKE);
                        shapePaint.setColor(0xFF1B1C1E);
                        shapePaint.setStrokeWidth(1);
                    } else {
                        shapePaint.setStyle(Paint.Style.FILL);
                        shapePaint.setColor(collageItem.getLayer());
                    }
                    // A layer whose colour is 0 is drawn at alpha 0, even when it is selected.
                    if (collageItem.getLayer() == 0) {
                        shapePaint.setAlpha(0);
                    } else {
                        shapePaint.setAlpha(alpha);
                    }
                    canvas.drawPath(collageItem.getClipPath(), shapePaint);
                }
                // With no offscreen layer, SRC_IN uses what is already on the target canvas, so
                // the texture shows only where that canvas already has pixels.
                if (overlayBitmap != null) {
                    shapePaint.setXfermode(overlayXfermode);
                    shapePaint.setAlpha(alpha);
                    canvas.drawBitmap(overlayBitmap, transform, shapePaint);
                }
                canvas.restore();
            }
        } catch (Exception ignored) {
        }
    }

    public int getCornerRadius1() {
        return cornerRadius1;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public String getAlignString() {
        return alignString;
    }

    public int getOutlineWidth() {
        return outlineWidth;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public int getTexture() {
        return texture;
    }

    /**
     * Returns the larger of the page's minimum width times scale and the widest text line divided
     * by scaleRatio. With minWidth 50, scale 2, a 180-pixel line and a ratio of 0.9, that is
     * max(100, 200) = 200. Before the page has reported, only the text-based value is returned.
     */
    public float getMinSize() {
        float minWidth = this.minWidth;
        float scale = this.scale;
        if (minWidth * scale == 0) {
            float maxLineWidth;
            float ratio;
            try {
                maxLineWidth = getMaxLineWidth() * 1f;
                ratio = this.scaleRatio;
            } catch (Exception ignored) {
                return 0;
            }
            return maxLineWidth / ratio;
        }
        return Math.max(minWidth * scale, getMaxLineWidth() * 1f / this.scaleRatio);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    /** The fill colour of every layer of the shape (drawShape fills each path with it). */
    public void setFillColor(int color) {
        // Without layers there is nothing to recolour.
        if (layers == null) {
            return;
        }
        // Every layer gets the same colour; it shows on the next drawShape.
        for (CollageItemBean collageItem : layers) {
            collageItem.setLayer(color);
        }
    }

    public int getFillColor() {
        // Only the first layer's colour is reported, since setFillColor keeps them all the same.
        return layers == null || layers.isEmpty() ? 0 : layers.get(0).getLayer();
    }

    /** A single layer with path data is drawn through the HTML shape page. */
    public boolean isShapeSticker() {
        return layers != null && layers.size() == 1 && layers.get(0).getThumbnail() != null;
    }

    /** The path data the shape page last returned for the first layer. */
    public String getShapeJson() {
        return svgData;
    }

    /** Puts back path data read earlier with getShapeJson as the first layer's outline. */
    public void setShapeJson(String shapeJson) {
        // The string is stored before parsing, so text that fails to parse still replaces svgData
        // while the old clip path stays.
        this.svgData = shapeJson;
        try {
            layers.get(0).setClipPath(PathDataParser.createPath(shapeJson));
        } catch (Exception ignored) {
        }
    }

    // Style list positions the text panel (TextEditFragment) stores on a text sticker and reads
    // back to reselect its stroke, art and bubble lists; -1 means no stroke style is chosen.
    private int strokeStylePosition = -1;
    private int artStylePosition = 0;
    private int bubbleStylePosition = 0;

    public int getStrokeStylePosition() {
        return strokeStylePosition;
    }

    public void setStrokeStylePosition(int position) {
        strokeStylePosition = position;
    }

    public int getArtStylePosition() {
        return artStylePosition;
    }

    public void setArtStylePosition(int position) {
        artStylePosition = position;
    }

    public int getBubbleStylePosition() {
        return bubbleStylePosition;
    }

    public void setBubbleStylePosition(int position) {
        bubbleStylePosition = position;
    }

    /**
     * Each method runs a function of the page's svg object through evaluateJavascript. Apart from
     * init and getMinSize, each one treats the reply as path data: it becomes the first layer's
     * clip path and a broadcast asks this app's views to redraw. Replies arrive later, so layers
     * and paths can change between drawing calls.
     */
    public class SvgBridge {

        @JavascriptInterface
        public void getMinSize() {
            // Asks the page for its minimum size and stores it once the reply arrives, with the
            // fractional part dropped.
            webView.evaluateJavascript("javascript:" + "svg.getMinSize()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null) {
                        try {
                            //过滤掉返回值前后的转义字符
                            String processString = value.replace("\\", "");
                            // Cutting from index 1 up to the last double quote removes the quotes
                            // around the outer string and leaves the inner object.
                            String json = processString.substring(1, processString.lastIndexOf("\""));
                            JSONObject jsonObject = new JSONObject(json);
                            String minWidth = jsonObject.getString("minWidth");
                            String minHeight = jsonObject.getString("minHeight");
                            // The decimal part is cut off, not rounded: "120.7" becomes 120.
                            if (minWidth.contains(".")) {
                                minWidth = minWidth.substring(0, minWidth.indexOf("."));
                            }
                            if (minHeight.contains(".")) {
                                minHeight = minHeight.substring(0, minHeight.indexOf("."));
                            }
                            PuzzleShapeRenderer.this.minWidth = Float.valueOf(minWidth);
                            PuzzleShapeRenderer.this.minHeight = Float.valueOf(minHeight);
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void init(final int sortIndex, final int opacity, final String thumbnail, final String iconPath, final String title, final boolean visible, final boolean isText) {
            // Numbers and booleans are written into the call as they are and strings are wrapped
            // in single quotes; no callback is given, so nothing is done with the page's answer.
            webView.evaluateJavascript("javascript:" + "init" + "(" + sortIndex + "," + opacity + ",'" + thumbnail + "','" + iconPath + "','" + title + "'," + visible + "," + isText + ")", null);
        }

        @JavascriptInterface
        public void setHeight(float height) {
            // Sends a height in page units; the reply is the new path data for the first layer.
            webView.evaluateJavascript("javascript:" + "svg." + "setHeight" + "(" + height + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null) {
                        try {
                            // svgData is updated before parsing, so a reply that fails to parse
                            // still replaces it.
                            svgData = value;
                            Path path = PathDataParser.createPath(value);
                            layers.get(0).setClipPath(path);
                            // setPackage keeps the redraw broadcast inside this app.
                            Intent invalidateSvgShape = new Intent("invalidate_svg_border_view");
                            invalidateSvgShape.setPackage(context.getPackageName());
                            context.sendBroadcast(invalidateSvgShape);
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void setRadius(int value, int num) {
            // num selects which corner gets the radius: 0 to 3 for shape_05, and 0 alone for the
            // uniform radius of other shapes.
            webView.evaluateJavascript("javascript:" + "svg." + "setRadius" + "(" + value + "," + num + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null) {
                        try {
                            svgData = value;
                            Path path = PathDataParser.createPath(value);
                            layers.get(0).setClipPath(path);
                            Intent invalidateSvgShape = new Intent("invalidate_svg_border_view");
                            invalidateSvgShape.setPackage(context.getPackageName());
                            context.sendBroadcast(invalidateSvgShape);
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void setScale(float scale) {
            // Sends the scale; the page answers with the outline path redrawn at that scale.
            webView.evaluateJavascript("javascript:" + "svg." + "setScale" + "(" + scale + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null) {
                        try {
                            svgData = value;
                            Path path = PathDataParser.createPath(value);
                            layers.get(0).setClipPath(path);
                            Intent invalidateSvgShape = new Intent("invalidate_svg_border_view");
                            invalidateSvgShape.setPackage(context.getPackageName());
                            context.sendBroadcast(invalidateSvgShape);
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void setWidth(float width) {
            // Sends a width in page units, that is the screen width divided by scale; the reply is
            // handled like the other size changes.
            webView.evaluateJavascript("javascript:" + "svg." + "setWidth" + "(" + width + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null) {
                        try {
                            svgData = value;
                            Path path = PathDataParser.createPath(value);
                            layers.get(0).setClipPath(path);
                            Intent invalidateSvgShape = new Intent("invalidate_svg_border_view");
                            invalidateSvgShape.setPackage(context.getPackageName());
                            context.sendBroadcast(invalidateSvgShape);
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }
    }
}
