/*
 * Renders an editable text sticker into an offscreen bitmap and places it on screen through a
 * transform matrix, with corner handles for delete, edit, scale and flip or rotate. Most style
 * setters store a value and then rebuild in a fixed order: layoutText sets up paints,
 * StaticLayouts and sizes; resetPoints sets the local corner points; renderBitmap draws
 * background, shadow, outline and fill, either straight or along an arc; refreshPoints maps the
 * corners into boundPoints and requests a draw. Each step reads what the one before it wrote, so
 * that order matters. Touches go through a GestureDetector: onDown classifies the hit against
 * boundPoints, and later taps and scrolls act on that class by moving, scaling, rotating or
 * calling the OperationListener. With a background bitmap from setBitmapStyle, the sticker takes
 * the bitmap's size and lays the text out in a box whose offsets depend on the style.
 */
package com.example.fontlibs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.ads.ChannelChecker;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.DrawableIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all rendering and gesture state for one sticker. The matrix, the animations list and the
 * other animation values used in onDraw are not declared here, so they come from
 * FontBaseImageView.
 */
public class FontTextSticker extends FontBaseImageView {
    /**
     * Outline width in pixels, passed straight to strokePaint. A zero width hides the outline
     * whatever strokeColor is, because setStrokeColor and setStrokeSize then make strokePaint
     * transparent.
     */
    public float strokeWidth;
    /**
     * Zero counts as "no outline" in applyPaintStyle, which then moves any shadow layer onto
     * textPaint instead of strokePaint.
     */
    public int strokeColor = 0x00000000;
    public int shadowColor = 0x00000000;
    public float lineSpacing = 1.0f;
    public float charSpacing = 0.0f;
    /**
     * Zero draws the text straight. A positive value bends it along the upper half of an oval and
     * a negative value along the lower half. setBendingValue stores twice its input.
     */
    public int bendingValue = 0;
    /**
     * Used as the horizontal offset along the arc path when text is bent. setBendingOffsetXValue
     * stores six times its input.
     */
    public int bendingOffsetX = 0;
    public int bendingOffsetY = 0;
    public boolean showFlipIcon = true;
    public int textSize =  28;
    private Typeface typeface;
    private TextPaint textPaint, strokePaint, shadowPaint;
    private Paint bgPaint, borderPaint;

    private Matrix flipMatrix = new Matrix();

    private Context context;

    private OperationListener operationListener;
    private GestureDetector gestureDetector;

    public int styleType;
    public int styleValue;
    public int styleIndex;

    private Bitmap contentBitmap, backgroundBitmap;
    private Bitmap deleteIcon, editorIcon, scaleIcon, flipIcon, rotateIcon;

    /**
     * The three layouts share the same text, width, alignment and spacing but use different
     * paints. They are drawn shadow first, then outline, then fill, so the fill always lies on
     * top.
     */
    private StaticLayout shadowLayout;
    private StaticLayout strokeLayout;
    private StaticLayout textLayout;

    private Canvas drawCanvas;
    public boolean isTouching = false;
    private boolean editable = true;
    private boolean outside;

    private String fontColorString;
    private String fontPath = "fonts/Roboto-Regular.ttf";
    private String text;

    /**
     * Ratio of minWidth to the padded text width. scaleByTouch refuses further shrinking once
     * getScaleValue drops below it.
     */
    private float minScale;
    /**
     * The two finger positions saved on the previous two-finger scale event, pointer 0 in
     * touchX1/touchY1 and pointer 1 in touchX2/touchY2. All zero means unset; onScroll seeds them
     * and onTouchEvent clears them when a finger lifts.
     */
    private float touchX1, touchY1, touchX2, touchY2;
    /**
     * lastRotation is the previous single-finger angle around the centre. lastScale holds the
     * previous two-finger angle, and 1000 is the marker for "not yet seen in this gesture".
     */
    private float lastRotation, lastScale;
    private float textWidth, textHeight;
    /**
     * Corners and centre of the content bitmap in its own unrotated frame, as five x,y pairs:
     * top-left, top-right, bottom-right, bottom-left, centre.
     */
    private float originalPoints[];
    /**
     * originalPoints mapped through the current matrix, in the same pair order. Hit tests, the
     * border, snapping and the scale and rotate pivots all read these screen positions.
     */
    private float boundPoints[];

    private int minWidth = DensityUtil.dp(50);
    private int minHeight = DensityUtil.dp(50);
    private int bitmapWidth, bitmapHeight;
    /**
     * Size of the parent area, set by setViewSize. moveBy snaps the sticker to its centre, and it
     * stays zero until that setter is called.
     */
    private int viewWidth2, viewHeight2;
    /**
     * Initial translation given to the matrix by applyMatrix, computed by initPosition.
     */
    private int posX2, posY2;
    /**
     * In background-bitmap mode these place the text inside the bitmap: textX and textY are the
     * canvas translation origin, and textBoxWidth is the StaticLayout wrap width. setBitmapStyle
     * sets them and setStyleOffsets adjusts them per style.
     */
    private int textX, textY;
    private int textBoxWidth, textBoxHeight;

    private Paint.Align align;
    /**
     * Counts flip taps in background mode from 0 to 4 and wraps back to 0. setBitmapStyle also
     * resets it.
     */
    private int flipCount;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private FontOverlayCenterHelpView centerHelpView;
    /**
     * Filled in onDraw from the handle rect centres. leftTopX holds the smallest centre x and
     * leftTopY the largest centre y.
     */
    private int leftTopX;
    private int leftTopY;
    private Rect deleteRect;
    private Rect editRect;
    private Rect rotateRect;
    private Rect scaleRect;
    /**
     * Set while a snap to the view centre is in effect, so moveBy does not snap again until the
     * sticker leaves the 5 dp band.
     */
    private boolean horizontallyCentered;
    private boolean verticallyCentered;
    private Path borderPath;
    private Path arcPath;
    public float textWidthOnPath;
    private PathMeasure pathMeasure = new PathMeasure();
    public float pathLength;
    /**
     * Estimated number of wrapped lines in background mode. renderBitmap uses it to lift the text,
     * and setText uses it to reject text longer than three lines.
     */
    private int lineCount;
    private int padding = DensityUtil.dp(2);
    private int bgCornerRadius;
    private int backgroundColor = 0;
    private int backgroundAlpha = 0;
    private int textAlpha = 255;
    private int lastBackgroundAlpha = 255;
    private int screenWidth;
    private float skewX;
    private float shadowRadius = 0.0f;
    private float shadowX = 0.0f;
    private float shadowY = 0.0f;
    private boolean bold;
    private boolean underline;
    private boolean strikeThru;
    private int iconSize = 60;
    /**
     * Extra downward text offset in dp-derived pixels, chosen per style by setStylePadding and
     * added by setStyleOffsets.
     */
    private int paddingOffset = 0;
    /**
     * Result of the last onDown hit test. Every later tap, double tap and scroll in the same
     * gesture switches on it.
     */
    private ClickType clickType;

    public FontTextSticker(Context context, String text, int x, int y) {
        super(context);
        this.context = context;
        this.text = text;
        // Loads the same font that fontPath names by default, so getFontPath matches the typeface
        // from the start.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        borderPath = new Path();
        arcPath = new Path();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        loadIcons();
        // Paints must exist before layoutText measures text, and layoutText must run before
        // initPosition and initPoints because both read textWidth and textHeight.
        initPaints();
        layoutText();
        initPosition(x, y);
        initPoints();
        renderBitmap();
        // Adds the start position to the matrix and fills boundPoints, so hit tests work before
        // the first draw.
        applyMatrix();
        // Seeds the single-finger rotation reference with the top-right corner's angle around
        // the centre. While the matrix is a plain translation this equals the angle onTouchEvent
        // later takes from boundPoints.
        lastRotation = angleBetween(new Point((int)textWidth, 0), new Point((int)textWidth / 2, (int)textHeight / 2));
        // Marks the two-finger reference angle as unset; rotateByTouch replaces it with the first
        // measured angle, so the first event rotates by zero.
        lastScale = 1000;
        gestureDetector = new GestureDetector(context, new GestureHandler());
        // These rects stay empty until onDraw fills them. moveBy reads them for snapping, so they
        // always reflect the last drawn frame.
        deleteRect = new Rect();
        editRect = new Rect();
        rotateRect = new Rect();
        scaleRect = new Rect();
    }

    private void handleMultiTouch(MotionEvent event) {
        scaleByTouch(event);
        rotateByTouch(event);
    }

    private void drawBorder(Canvas canvas) {
        // Rebuilds borderPath as the closed outline of the transformed corners. detectClickType
        // turns this path into a hit region, so the region is the outline as last drawn while
        // editable.
        borderPath.reset();
        borderPath.moveTo(boundPoints[0], boundPoints[1]);
        borderPath.lineTo(boundPoints[2], boundPoints[3]);
        borderPath.lineTo(boundPoints[4], boundPoints[5]);
        borderPath.lineTo(boundPoints[6], boundPoints[7]);
        borderPath.lineTo(boundPoints[0], boundPoints[1]);
        canvas.drawLine(boundPoints[0], boundPoints[1], boundPoints[2], boundPoints[3], borderPaint);
        canvas.drawLine(boundPoints[2], boundPoints[3], boundPoints[4], boundPoints[5], borderPaint);
        canvas.drawLine(boundPoints[4], boundPoints[5], boundPoints[6], boundPoints[7], borderPaint);
        canvas.drawLine(boundPoints[6], boundPoints[7], boundPoints[0], boundPoints[1], borderPaint);
        canvas.drawBitmap(deleteIcon, null, deleteRect, null);
        canvas.drawBitmap(editorIcon, null, editRect, null);
        canvas.drawBitmap(scaleIcon, null, scaleRect, null);
        // The bottom-left handle shows the flip icon when a background bitmap is set, the rotate
        // icon when only showFlipIcon is true, and nothing otherwise. In all three cases its area
        // still reports FLIP in detectClickType.
        if (backgroundBitmap != null) {
            canvas.drawBitmap(flipIcon, null, rotateRect, null);
        } else if (showFlipIcon) {
            canvas.drawBitmap(rotateIcon, null, rotateRect, null);
        }
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    private void loadIcons() {
        deleteIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.sticker_delete);
        editorIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.sticker_edit);
        scaleIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.sticker_scale);
        flipIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.sticker_flip);
        rotateIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.sticker_rotate);
        // One iconSize is used for both the drawn handle squares and the touch square in
        // detectClickType. For example, a 120 px delete icon gives 60 px handles.
        iconSize = (int) (deleteIcon.getWidth() * 0.5f);
    }

    private void applyMatrix() {
        // postTranslate adds to whatever the matrix already holds; the points are then remapped so
        // boundPoints match the new position.
        this.matrix.postTranslate(this.posX2, this.posY2);
        this.matrix.mapPoints(boundPoints, originalPoints);
    }

    private void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setTypeface(typeface);
        // 28 dp matches the default textSize field. Later sizes come from setTextSize, which
        // converts through DensityUtil.dp the same way.
        textPaint.setTextSize(DensityUtil.dp(28.0f));
        textPaint.setColor(0xFF000000);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setDither(true);
        bgPaint.setFilterBitmap(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        // The border colour depends on ChannelChecker.isVariantL for the package name. Any
        // exception falls back to the same colour as the else branch.
        try {
            String packageName = this.context.getPackageName();
            if (ChannelChecker.isVariantL(packageName)) {
                borderPaint.setColor(0xFF1359F1);
            } else {
                borderPaint.setColor(0xFFF7B935);
            }
        } catch (Exception e) {
            borderPaint.setColor(0xFFF7B935);
        }
        borderPaint.setStrokeWidth(DensityUtil.dp(1));

        // FILL_AND_STROKE fills each glyph and also strokes its edge, so the outline widens the
        // glyph by half the stroke width on each side. Because it is drawn before textPaint, only
        // the part outside the fill shows.
        strokePaint = new TextPaint();
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setTypeface(typeface);
        strokePaint.setTextSize(DensityUtil.dp(28.0f));
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);

        // Starts with the outline colour and width, both transparent and zero by default, so no
        // shadow is visible until setColorStyle sets one.
        shadowPaint = new TextPaint();
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);
        shadowPaint.setFilterBitmap(true);
        shadowPaint.setTypeface(typeface);
        shadowPaint.setTextSize(DensityUtil.dp(28.0f));
        shadowPaint.setColor(strokeColor);
        shadowPaint.setStrokeWidth(strokeWidth);
    }

    private void initPoints() {
        // Ten values, as five points: corners in the order top-left, top-right, bottom-right,
        // bottom-left, then the centre. detectClickType and onDraw rely on that order to match
        // handles to corners.
        originalPoints = new float[10];
        originalPoints[0] = 0f;
        originalPoints[1] = 0f;
        originalPoints[2] = textWidth;
        originalPoints[3] = 0f;
        originalPoints[4] = textWidth;
        originalPoints[5] = textHeight;
        originalPoints[6] = 0f;
        originalPoints[7] = textHeight;
        originalPoints[8] = textWidth / 2.0f;
        originalPoints[9] = textHeight / 2.0f;
        // A separate copy, so mapping into boundPoints never overwrites the local points.
        boundPoints = originalPoints.clone();
    }

    private void initPosition(int x, int y) {
        // Centres the sticker on the given point, unless that puts its left or top edge under 100
        // px; then it uses half the coordinate instead. Example: x 150 with a 200 px width gives
        // 50, which is under 100, so posX2 becomes 75.
        posX2 = x - ((int) textWidth / 2);
        if (posX2 < 100) {
            posX2 = x / 2;
        }
        posY2 = y - ((int) textHeight / 2);
        if (posY2 < 100) {
            posY2 = y / 2;
        }
    }

    private void refreshPoints() {
        // Must follow every matrix change. Hit tests, snapping and the scale and rotate pivots all
        // read boundPoints rather than the matrix.
        this.matrix.mapPoints(boundPoints, originalPoints);
        postInvalidate();
    }

    private void renderBitmap() {
            try {
                // The old bitmap is recycled before a new one is made, because its size may have
                // changed with the layout.
                if (contentBitmap != null && !contentBitmap.isRecycled()) {
                    contentBitmap.recycle();
                    contentBitmap = null;
                }
                // The bitmap size follows textWidth and textHeight from layoutText, so layoutText
                // must run first.
                contentBitmap = Bitmap.createBitmap((int) textWidth, (int) textHeight, Bitmap.Config.ARGB_8888);
                drawCanvas = new Canvas(contentBitmap);
                // The background rectangle, and the arc when no bitmap is set, are inset by
                // padding on every side of the bitmap.
                RectF rf = new RectF();
                rf.top = padding;
                rf.bottom = contentBitmap.getHeight() - padding;
                rf.left = padding;
                rf.right = contentBitmap.getWidth() - padding;
                bgPaint.setAntiAlias(true);
                bgPaint.setColor(backgroundColor);
                bgPaint.setAlpha(backgroundAlpha);

                // A background bitmap is stretched over the whole content area; otherwise a
                // rounded rectangle is filled with backgroundColor at backgroundAlpha, so an alpha
                // of zero draws no background.
                if (backgroundBitmap != null) {
                    drawCanvas.drawBitmap(backgroundBitmap, null, new RectF(0, 0, textWidth, textHeight), null);
                } else {
                    drawCanvas.drawRoundRect(rf, bgCornerRadius, bgCornerRadius, bgPaint);
                }
                // The translation below applies only to the text; restore undoes it so the next
                // render starts from the origin.
                drawCanvas.save();
                // In bitmap mode the text is lifted by one text height per line, up to two.
                // Example: textY 300, text size 84 px and 2 lines give 300 - 168 = 132. Three
                // lines still lift by two heights.
                if (backgroundBitmap != null) {
                    if (lineCount <= 2) {
                        drawCanvas.translate(textX, textY - lineCount * textPaint.getTextSize());
                    } else {
                        drawCanvas.translate(textX, textY - textPaint.getTextSize() * 2);
                    }
                } else if (bendingValue == 0) {
                    drawCanvas.translate(DensityUtil.dp(5), DensityUtil.dp(10));
                } else if (bendingValue > 0) {
                    drawCanvas.translate(0, DensityUtil.dp(6));
                } else if (backgroundBitmap != null) {
                    drawCanvas.translate(0, DensityUtil.dp(6));
                } else {
                    drawCanvas.translate(0, -DensityUtil.dp(10 + Math.abs(bendingValue) / 2));
                }
                // Straight text draws the three layouts. Path length and width are zeroed, so
                // readers of pathLength and textWidthOnPath can tell that no arc is in use.
                if (bendingValue == 0) {
                    shadowLayout.draw(drawCanvas);
                    strokeLayout.draw(drawCanvas);
                    textLayout.draw(drawCanvas);
                    textWidthOnPath = 0;
                    pathLength = 0;
                } else {
                    arcPath.reset();
                    if (backgroundBitmap != null) {
                        // In bitmap mode the arc spans the text box, and its height grows with the
                        // bend. The vertical offset is halved here compared with the plain branch.
                        arcPath.addArc(0, 0, textBoxWidth, textBoxHeight + Math.abs(bendingValue), -180, 180);
                        drawCanvas.drawTextOnPath(text, arcPath, bendingOffsetX, bendingOffsetY / 2, shadowPaint);
                        drawCanvas.drawTextOnPath(text, arcPath, bendingOffsetX, bendingOffsetY / 2, strokePaint);
                        drawCanvas.drawTextOnPath(text, arcPath, bendingOffsetX, bendingOffsetY / 2, textPaint);
                    } else {
                        // A positive bend takes the upper half of the oval, starting at -180 and
                        // sweeping 180. A negative bend starts at 180 and sweeps -180 through the
                        // bottom. Both paths run left to right, so the text reads normally. A
                        // larger bend makes the oval taller.
                        if (bendingValue > 0) {
                            arcPath.addArc(rf.left, rf.top + DensityUtil.dp(20), rf.right, rf.bottom + DensityUtil.dp(bendingValue / 2), -180, 180);
                        } else {
                            arcPath.addArc(rf.left, rf.top + DensityUtil.dp(20), rf.right, rf.bottom + DensityUtil.dp(Math.abs(bendingValue) / 2), 180, -180);
                        }
                        drawCanvas.drawTextOnPath(text, arcPath, bendingOffsetX, bendingOffsetY, shadowPaint);
                        drawCanvas.drawTextOnPath(text, arcPath, bendingOffsetX, bendingOffsetY, strokePaint);
                        drawCanvas.drawTextOnPath(text, arcPath, bendingOffsetX, bendingOffsetY, textPaint);
                    }
                    // Publishes the arc length and the single-line text width so callers can
                    // compare them; drawTextOnPath clips any text beyond the end of the path.
                    pathMeasure.setPath(arcPath, false);
                    pathLength = pathMeasure.getLength();
                    textWidthOnPath = textPaint.measureText(text);
                }
                drawCanvas.restore();
            } catch (Exception e) {
            }
    }

    private void resetPoints() {
        // Same layout as initPoints, but it replaces only originalPoints. The matrix is untouched,
        // so after a resize the local top-left corner keeps its screen position and the sticker
        // grows or shrinks toward its local right and bottom.
        originalPoints = new float[10];
        originalPoints[0] = 0f;
        originalPoints[1] = 0f;
        originalPoints[2] = textWidth;
        originalPoints[3] = 0.0f;
        originalPoints[4] = textWidth;
        originalPoints[5] = textHeight;
        originalPoints[6] = 0.0f;
        originalPoints[7] = textHeight;
        originalPoints[8] = textWidth / 2.0f;
        originalPoints[9] = textHeight / 2.0f;
    }

    private void layoutText() {
        // Bold, skew, letter spacing and typeface change measured widths, so all three paints are
        // styled before anything is measured.
        applyPaintStyle(textPaint);
        applyPaintStyle(strokePaint);
        applyPaintStyle(shadowPaint);

        // In bitmap mode the width comes from the bitmap; otherwise it is the widest line, clamped
        // by computeTextWidth.
        if (backgroundBitmap != null) {
            textWidth = bitmapWidth;
        } else {
            textWidth = computeTextWidth(text, textPaint);
        }

        // Estimates lines against the text box minus 5 dp. Example: a 500 px single line in a 200
        // px usable width gives 500 / 200 = 2, plus 1, so 3 lines. With exactly three explicit
        // lines, each extra wrap of the third line adds one. Empty text keeps the previous count.
        if (backgroundBitmap != null &&  !TextUtils.isEmpty(text)) {
            if (text.contains("\n")) {
                String[] lines = text.split("\n");
                lineCount = lines.length;
                if (lineCount == 3) {
                    float lineWidth = textPaint.measureText(lines[2]);
                    lineCount += (int) (lineWidth / (textBoxWidth - DensityUtil.dp(5)));
                }
            } else {
                lineCount = (int) (textPaint.measureText(text) / (textBoxWidth - DensityUtil.dp(5))) + 1;
            }
        }

        // 20 dp of slack is added to the width before the layout width and minScale are derived
        // from it.
        textWidth += DensityUtil.dp(20);
        int staticLayoutSpaceWidth;
        // Without a bitmap the wrap width is the padded width minus 10 dp, so text measured as one
        // line is not wrapped again.
        if (backgroundBitmap != null) {
            staticLayoutSpaceWidth = textBoxWidth;
        } else {
            staticLayoutSpaceWidth = (int) (textWidth - DensityUtil.dp(10));
        }
        shadowLayout = new StaticLayout(text, shadowPaint, staticLayoutSpaceWidth, alignment, lineSpacing, 0.0f, true);
        strokeLayout = new StaticLayout(text, strokePaint, staticLayoutSpaceWidth, alignment, lineSpacing, 0.0f, true);
        textLayout = new StaticLayout(text, textPaint, staticLayoutSpaceWidth, alignment, lineSpacing, 0.0f, true);
        // Height is the layout height plus 20 dp plus one fifth of the bend in dp, using integer
        // division. Example at 3x density: layout 100 px and bend 25 give 100 + 60 + dp(5) = 175
        // px.
        textHeight = 0;
        if (textHeight < textLayout.getHeight()) {
            textHeight = textLayout.getHeight() + DensityUtil.dp(20) + DensityUtil.dp(Math.abs(bendingValue) / 5);
        }
        // Example at 3x density: minWidth is 150 px, so a 300 px padded width gives 0.5.
        minScale = minWidth / textWidth;
        // In bitmap mode the height comes from the bitmap plus 20 dp, replacing the layout-based
        // height just computed.
        if (backgroundBitmap != null) {
            textHeight = bitmapHeight + DensityUtil.dp(20);
        }
    }

    private void rotateByTouch(MotionEvent event) {
        long degrees;
        float[] value;
        // Two fingers rotate by the change in the angle from pointer 1 to pointer 0. One finger
        // rotates by the change in the touch angle around the sticker centre. Both pivot on the
        // mapped centre in boundPoints.
        if (event.getPointerCount() == 2) {

            float rotation = angleBetween(
                    new Point((int) event.getX(0), (int) event.getY(0)),
                    new Point((int) event.getX(1), (int) event.getY(1)));

            // The first two-finger event of a gesture only seeds the reference angle, so the
            // sticker does not jump.
            if (lastScale == 1000) {
                lastScale = rotation;
            }
            // The delta is applied to the existing matrix; it is not an absolute angle.
            this.matrix.postRotate(rotation - lastScale, boundPoints[8], boundPoints[9]);
            refreshPoints();
            lastScale = rotation;

            // The angle shown comes from the matrix. For the rotate-scale-translate matrices built
            // here, value[0] is s·cosθ and value[1] is -s·sinθ, so atan2 gives -θ and negating it
            // reports θ. Example: a 30 degree clockwise turn reports 30.
            if (centerHelpView != null) {
                value = new float[9];
                this.matrix.getValues(value);
                degrees = Math.round(Math.atan2(value[1], value[0]) * (180 / Math.PI));
                centerHelpView.setVisibility(View.VISIBLE);
                centerHelpView.setIsShowRotateValue(true);
                centerHelpView.setRotateValue(degrees * -1);

            } else {
                value = new float[9];
                this.matrix.getValues(value);
                degrees = Math.round(Math.atan2(value[1], value[0]) * (180 / Math.PI));
                // With no helper view, the angle is broadcast as "show_rotate_value" and delivered
                // only inside this app's package.
                Intent intent = new Intent("show_rotate_value");
                intent.putExtra("value", ((int) degrees) * -1);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

        } else {

            // The touch point goes first, so the angle measured is that of the finger around the
            // centre.
            float rotation = angleBetween(
                    new Point((int) event.getX(), (int) event.getY()),
                    new Point((int) boundPoints[8], (int) boundPoints[9]));
            // The delta is measured from the angle saved on the previous event, or from the
            // top-right corner angle saved when the last finger lifted.
            this.matrix.postRotate(rotation - lastRotation, boundPoints[8], boundPoints[9]);
            refreshPoints();
            lastRotation = rotation;
            if (centerHelpView != null) {
                value = new float[9];
                this.matrix.getValues(value);
                degrees = Math.round(Math.atan2(value[1], value[0]) * (180 / Math.PI));
                centerHelpView.setVisibility(View.VISIBLE);
                centerHelpView.setIsShowRotateValue(true);
                centerHelpView.setRotateValue(degrees * -1);
            } else {
                value = new float[9];
                this.matrix.getValues(value);
                degrees = Math.round(Math.atan2(value[1], value[0]) * (180 / Math.PI));
                Intent intent = new Intent("show_rotate_value");
                intent.putExtra("value", ((int) degrees) * -1);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);

            }
        }
    }

    /**
     * Scales about the centre by the ratio of new to old distance between two points. With two
     * fingers these are the fingers, compared with the positions saved on the previous event. With
     * one finger they are the touch and the bottom-left corner, compared with the top-right to
     * bottom-left diagonal. Example: diagonal 200 px, touch 250 px from the bottom-left corner, scale
     * 1.25.
     */
    private void scaleByTouch(MotionEvent event) {
        float x1;
        float y1;
        float x2;
        float y2;
        float newX1;
        float newY1;
        float newX2;
        float newY2;
        float scaleCur;

        if (event.getPointerCount() == 2) {
            // The old pair is the one saved on the previous event and the new pair is the current
            // pointers, each compared in the same order, pointer 1 to pointer 0.
            x1 = touchX2;
            y1 = touchY2;
            x2 = touchX1;
            y2 = touchY1;
            newX1 = event.getX(1);
            newY1 = event.getY(1);
            newX2 = event.getX(0);
            newY2 = event.getY(0);
        } else {
            // The handle drag compares the top-right to bottom-left diagonal with the distance
            // from the finger to the bottom-left corner.
            x1 = boundPoints[2];
            y1 = boundPoints[3];
            x2 = boundPoints[6];
            y2 = boundPoints[7];
            newX1 = event.getX();
            newY1 = event.getY();
            newX2 = x2;
            newY2 = y2;
        }
        float oldDis = distance(x1, y1, x2, y2);
        float newDis = distance(newX1, newY1, newX2, newY2);
        scaleCur = newDis / oldDis;
        // Shrinking is refused once the current scale is below minScale, but growing is still
        // allowed. The check uses the scale before this step, so one step can end slightly below
        // the limit. A refused two-finger step does not save the new touch points.
        if (getScaleValue() < minScale && scaleCur < 1.0f) {
            return;
        }

        // Scales about the mapped centre, so the centre stays put while the corners move.
        this.matrix.postScale(scaleCur, scaleCur, boundPoints[8], boundPoints[9]);
        refreshPoints();

        // Only two-finger gestures store their pair; the single-finger form always measures from
        // the current corners.
        if (event.getPointerCount() == 2) saveTouchPoints(newX2, newY2, newX1, newY1);
    }

    private void saveTouchPoints(float x1, float y1, float x2, float y2) {
        touchX1 = x1;
        touchY1 = y1;
        touchX2 = x2;
        touchY2 = y2;
    }

    private void bringToFrontAndInvalidate() {
        bringToFront();
        invalidate();
    }

    /**
     * Adjusts text placement for one background style. It must run after setBitmapStyle sets the
     * base textX and textBoxWidth, and after setStylePadding sets paddingOffset, because it shifts
     * those values and adds the offset. Style types without a branch leave textY, textX and the
     * box width as they were.
     */
    private void setStyleOffsets(int styleType,int y) {
        if (styleType == 1) {
            // Example for style 3 at 3x density with a 30 px paddingOffset: y 100 gives textY 100
            // + 90 + 30 = 220. Style 3 also moves textX 15 px left and widens the box by 15 px.
            textY = y + DensityUtil.dp(35) + paddingOffset;
        } else if (styleType == 2) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
        } else if (styleType == 3) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
            textX = textX - DensityUtil.dp(5);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 4) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
        } else if (styleType == 5) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
        } else if (styleType == 6) {
            textY = y + DensityUtil.dp(40) + paddingOffset;
        } else if (styleType == 7) {
            textY = y + DensityUtil.dp(35)+ paddingOffset;
        } else if (styleType == 8) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
            textX = textX - DensityUtil.dp(5);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 9) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
            textX = textX - DensityUtil.dp(5);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 10) {
            textY = y + DensityUtil.dp(28) + paddingOffset;
            textX = textX - DensityUtil.dp(5);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 11) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
        } else if (styleType == 12) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
            textX = textX - DensityUtil.dp(5);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 13) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
            textX = textX - DensityUtil.dp(5);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 14) {
            textY = y + DensityUtil.dp(40) + paddingOffset;
        } else if (styleType == 15) {
            textY = y + DensityUtil.dp(40)+ paddingOffset;
        } else if (styleType == 16) {
            textY = y + DensityUtil.dp(28) + paddingOffset;
        } else if (styleType == 17) {
            textY = y + DensityUtil.dp(40)+ paddingOffset;
            textX = textX - DensityUtil.dp(5);
        } else if (styleType == 18) {
            textY = y + DensityUtil.dp(25) + paddingOffset;

            textBoxWidth = textBoxWidth + DensityUtil.dp(20);
        } else if (styleType == 19) {
            textY = y + DensityUtil.dp(28) + paddingOffset;
            textX = textX - DensityUtil.dp(5);
        } else if (styleType == 20) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
            textX = textX - DensityUtil.dp(5);
            textBoxWidth = textBoxWidth + DensityUtil.dp(20);
        } else if (styleType == 21) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
        } else if (styleType == 22) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
        } else if (styleType == 23) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
            textX = textX - DensityUtil.dp(5);
        } else if (styleType == 24) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
        } else if (styleType == 25) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
        } else if (styleType == 26) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
        } else if (styleType == 27) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
        } else if (styleType == 28) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
        } else if (styleType == 29) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
        } else if (styleType == 30) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
        } else if (styleType == 31) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
        } else if (styleType == 32) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
        } else if (styleType == 33) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
        } else if (styleType == 34) {
            textY = y + DensityUtil.dp(28) + paddingOffset;
        } else if (styleType == 35) {
            textY = y + DensityUtil.dp(20) + paddingOffset;
        } else if (styleType == 36) {
            textY = y + DensityUtil.dp(20) + paddingOffset;
        } else if (styleType == 37) {
            textY = y + DensityUtil.dp(28) + paddingOffset;
        } else if (styleType == 38) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
        } else if (styleType == 39) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
        } else if (styleType == 40) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
        } else if (styleType == 41) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
        } else if (styleType == 42) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
        } else if (styleType == 43) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
        } else if (styleType == 44) {
            textY = y + DensityUtil.dp(40)+ paddingOffset;
        } else if (styleType == 45) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
        } else if (styleType == 46) {
            textY = y + DensityUtil.dp(28) + paddingOffset;
        } else if (styleType == 47) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
        } else if (styleType == 48) {
            textY = y + DensityUtil.dp(28) + paddingOffset;
        } else if (styleType == 49) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
        } else if (styleType == 50) {
            textY = y + DensityUtil.dp(23) + paddingOffset;
        } else if (styleType == 51) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
        } else if (styleType == 52) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
        } else if (styleType == 53) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
        } else if (styleType == 54) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
        } else if (styleType == 55) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
        } else if (styleType == 56) {
            textY = y + DensityUtil.dp(20) + paddingOffset;
            textX = textX - DensityUtil.dp(15);
            textBoxWidth = textBoxWidth + DensityUtil.dp(15);
        } else if (styleType == 57) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
            textX = textX + DensityUtil.dp(5);
        } else if (styleType == 58) {
            textY = y + DensityUtil.dp(23) + paddingOffset;
        } else if (styleType == 59) {
            textY = y + DensityUtil.dp(23) + paddingOffset;
        } else if (styleType == 60) {
            textY = y + DensityUtil.dp(50) + paddingOffset;
            textX = textX - DensityUtil.dp(20);
            textBoxWidth = textBoxWidth + DensityUtil.dp(10);
        } else if (styleType == 61) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
            textX = textX + DensityUtil.dp(3);
            textBoxWidth = textBoxWidth + DensityUtil.dp(10);
        } else if (styleType == 62) {
            textY = y + DensityUtil.dp(40) + paddingOffset;
            textX = textX - DensityUtil.dp(5);
        } else if (styleType == 63) {
            textY = y + DensityUtil.dp(45) + paddingOffset;
            textX = textX - DensityUtil.dp(12);
        } else if (styleType == 64) {
            textY = y + DensityUtil.dp(50) + paddingOffset;
            textX = textX - DensityUtil.dp(10);
        } else if (styleType == 65) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 66) {
            textY = y + DensityUtil.dp(50) + paddingOffset;
            textX = textX - DensityUtil.dp(8);
        } else if (styleType == 67) {
            textY = y + DensityUtil.dp(60) + paddingOffset;
            textX = textX - DensityUtil.dp(14);
        } else if (styleType == 68) {
            textY = y + DensityUtil.dp(40) + paddingOffset;
            textX = textX - DensityUtil.dp(1);
        } else if (styleType == 69) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
            textX = textX + DensityUtil.dp(7);
        } else if (styleType == 70) {
            textY = y + DensityUtil.dp(45) + paddingOffset;
            textX = textX - DensityUtil.dp(22);
        } else if (styleType == 71) {
            textY = y + DensityUtil.dp(55) + paddingOffset;
            textX = textX - DensityUtil.dp(18);
            textBoxWidth = textBoxWidth + DensityUtil.dp(10);
        } else if (styleType == 72) {
            textY = y + DensityUtil.dp(20) + paddingOffset;
            textX = textX + DensityUtil.dp(15);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 73) {
            textY = y + DensityUtil.dp(40) + paddingOffset;
            textX = textX - DensityUtil.dp(14);
        } else if (styleType == 74) {
            textY = y + DensityUtil.dp(55) + paddingOffset;
            textX = textX - DensityUtil.dp(19);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 75) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
            textX = textX - DensityUtil.dp(0);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 76) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
            textX = textX - DensityUtil.dp(0);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 77) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
            textX = textX - DensityUtil.dp(0);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 78) {
            textY = y + DensityUtil.dp(30) + paddingOffset;
            textX = textX + DensityUtil.dp(6);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 79) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
            textX = textX - DensityUtil.dp(19);
            textBoxWidth = textBoxWidth - DensityUtil.dp(15);
        } else if (styleType == 80) {
            textY = y + DensityUtil.dp(40) + paddingOffset;
            textX = textX - DensityUtil.dp(19);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 81) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
            textX = textX - DensityUtil.dp(12);
            textBoxWidth = textBoxWidth - DensityUtil.dp(5);
        } else if (styleType == 82) {
            textY = y + DensityUtil.dp(40) + paddingOffset;
            textX = textX - DensityUtil.dp(12);
            textBoxWidth = textBoxWidth + DensityUtil.dp(0);
        } else if (styleType == 83) {
            textY = y + DensityUtil.dp(64) + paddingOffset;
            textX = textX - DensityUtil.dp(40);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 84) {
            textY = y + DensityUtil.dp(45)+ paddingOffset;
            textX = textX - DensityUtil.dp(40);
            textBoxWidth = textBoxWidth - DensityUtil.dp(22);
        } else if (styleType == 85) {
            textY = y + DensityUtil.dp(50)+ paddingOffset;
            textX = textX - DensityUtil.dp(40);
            textBoxWidth = textBoxWidth - DensityUtil.dp(15);
        } else if (styleType == 86) {
            textY = y + DensityUtil.dp(50)+ paddingOffset;
            textX = textX - DensityUtil.dp(40);
            textBoxWidth = textBoxWidth + DensityUtil.dp(0);
        } else if (styleType == 87) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
            textX = textX - DensityUtil.dp(19);
            textBoxWidth = textBoxWidth + DensityUtil.dp(0);
        } else if (styleType == 88) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
            textX = textX - DensityUtil.dp(25);
            textBoxWidth = textBoxWidth + DensityUtil.dp(0);
        } else if (styleType == 89) {
            textY = y + DensityUtil.dp(55)+ paddingOffset;
            textX = textX - DensityUtil.dp(45);
            textBoxWidth = textBoxWidth + DensityUtil.dp(0);
        } else if (styleType == 90) {
            textY = y + DensityUtil.dp(23) + paddingOffset;
            textX = textX - DensityUtil.dp(27);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 91) {
            textY = y + DensityUtil.dp(25) + paddingOffset;
            textX = textX - DensityUtil.dp(25);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 92) {
            textY = y + DensityUtil.dp(20) + paddingOffset;
            textX = textX - DensityUtil.dp(15);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 93) {
            textY = y + DensityUtil.dp(20) + paddingOffset;
            textX = textX - DensityUtil.dp(28);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 94) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
            textX = textX - DensityUtil.dp(25);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 95) {
            textY = y + DensityUtil.dp(50)+ paddingOffset;
            textX = textX - DensityUtil.dp(30);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 96) {
            textY = y + DensityUtil.dp(70) + paddingOffset;
            textX = textX - DensityUtil.dp(43);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 97) {
            textY = y + DensityUtil.dp(50)+ paddingOffset;
            textX = textX - DensityUtil.dp(19);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        } else if (styleType == 98) {
            textY = y + DensityUtil.dp(40) + paddingOffset;
            textX = textX - DensityUtil.dp(43);
            textBoxWidth = textBoxWidth - DensityUtil.dp(10);
        } else if (styleType == 99) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
            textX = textX - DensityUtil.dp(48);
            textBoxWidth = textBoxWidth - DensityUtil.dp(10);
        } else if (styleType == 100) {
            textY = y + DensityUtil.dp(45)+ paddingOffset;
            textX = textX - DensityUtil.dp(44);
            textBoxWidth = textBoxWidth - DensityUtil.dp(10);
        } else if (styleType == 101) {
            textY = y + DensityUtil.dp(35) + paddingOffset;
            textX = textX - DensityUtil.dp(28);
            textBoxWidth = textBoxWidth - DensityUtil.dp(20);
        } else if (styleType == 102) {
            textY = y + DensityUtil.dp(33) + paddingOffset;
            textX = textX + DensityUtil.dp(40);
            textBoxWidth = textBoxWidth + DensityUtil.dp(5);
        }

    }

    /**
     * Classifies a down event. A square of iconSize centred on the touch is tested against the
     * corners in a fixed order (0,1 DELETE, 4,5 EDITOR, 2,3 SCALE, 6,7 FLIP). The first hit wins,
     * which settles overlaps on a very small sticker. Otherwise the touch is tested against the
     * outline.
     */
    private void detectClickType(int x, int y) {
        // Each handle test uses the same square of side iconSize around the touch and asks whether
        // a given corner lies inside it. That is the same as the touch lying within half an icon
        // of that corner on both axes.
        RectF deleteF = new RectF(x - iconSize / 2, y - iconSize / 2, x + iconSize / 2, y + iconSize / 2);
        if (deleteF.contains(boundPoints[0], boundPoints[1])) {
            clickType = ClickType.DELETE;
            return;
        }

        RectF editorF = new RectF(x - iconSize / 2, y - iconSize / 2, x + iconSize / 2, y + iconSize / 2);
        if (editorF.contains(boundPoints[4], boundPoints[5])) {
            clickType = ClickType.EDITOR;
            return;
        }

        RectF scaleF = new RectF(x - iconSize / 2, y - iconSize / 2, x + iconSize / 2, y + iconSize / 2);
        if (scaleF.contains(boundPoints[2], boundPoints[3])) {
            clickType = ClickType.SCALE;
            return;
        }

        RectF flipF = new RectF(x - iconSize / 2, y - iconSize / 2, x + iconSize / 2, y + iconSize / 2);
        if (flipF.contains(boundPoints[6], boundPoints[7])) {
            clickType = ClickType.FLIP;
            return;
        }

        // The outline is turned into a Region clipped to its bounds, so the test is exact for a
        // rotated quadrilateral and not just its bounding box.
        RectF r = new RectF();
        borderPath.computeBounds(r, true);
        Region region = new Region();
        region.setPath(borderPath, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
        boolean clickInPolygon = region.contains(x, y);
        // A hit inside the outline turns editing on, which shows the border and handles, and
        // clears outside so onTouchEvent keeps consuming the gesture.
        if (clickInPolygon) {
            if (outside) {
                outside = false;
            }
            if (!editable) {
                editable = true;
                postInvalidate();
            }
            clickType = ClickType.IMAGE;
        } else {
            if (editable) {
                editable = false;
                postInvalidate();
            }
            if (!outside) {
                outside = true;
            }
            clickType = ClickType.OUT;
        }
    }

    private void setStylePadding(int styleType) {
        // Width over height of the screen. On a portrait screen, such as 1080 by 2340 with a ratio
        // of about 0.46, the ratio falls outside the band and the table below applies.
        int w = ScreenUtil.getScreenWidth();
        int h = ScreenUtil.getScreenHeight();
        float ratio = (w * 1.0f) / (h * 1.0f);
        // screens with a ratio between 1.92 and 1.93 keep the current padding
        boolean needSetPadding = ratio < 1.92 || ratio > 1.93;

        if (!needSetPadding) {
            return;
        }

        // Style types without a branch, and screens inside the band, leave the previous
        // paddingOffset in place.
        if (styleType == 1) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 2) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 3) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 4) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 5) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 6) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 7) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 8) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 9) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 10) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 11) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 12) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 13) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 14) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 15) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 16) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 17) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 18) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 19) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 20) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 21) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 22) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 23) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 24) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 25) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 26) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 27) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 28) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 29) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 30) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 31) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 32) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 33) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 34) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 35) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 36) {
            paddingOffset = DensityUtil.dp(0);
        } else if (styleType == 37) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 38) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 39) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 40) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 41) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 42) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 43) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 44) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 45) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 46) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 47) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 48) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 49) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 50) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 51) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 52) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 53) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 54) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 55) {
            paddingOffset = DensityUtil.dp(5);
        } else if (styleType == 56) {
            paddingOffset = DensityUtil.dp(0);
        } else if (styleType == 57) {
            paddingOffset = DensityUtil.dp(2);
        } else if (styleType == 58) {
            paddingOffset = DensityUtil.dp(2);
        } else if (styleType == 59) {
            paddingOffset = DensityUtil.dp(2);
        } else if (styleType == 60) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 61) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 62) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 63) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 64) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 65) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 66) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 67) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 68) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 69) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 70) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 71) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 72) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 73) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 74) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 75) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 76) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 77) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 78) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 79) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 80) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 81) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 82) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 83) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 84) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 85) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 86) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 87) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 88) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 89) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 90) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 91) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 92) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 93) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 94) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 95) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 96) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 97) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 98) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 99) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 100) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 101) {
            paddingOffset = DensityUtil.dp(10);
        } else if (styleType == 102) {
            paddingOffset = DensityUtil.dp(10);
        }
    }

    /**
     * Returns outline, shadow and fill to their defaults: black fill, no gradient, transparent
     * outline and shadow, no blur. It then rebuilds so the change shows.
     */
    public void resetStyle() {
        styleIndex = 0;
        strokeWidth = 0f;
        strokeColor = 0;
        textPaint.setColor(0xFF000000);
        textPaint.setShader(null);
        strokePaint.setColor(0x00000000);
        strokePaint.setStrokeWidth(strokeWidth);
        shadowPaint.setColor(0x00000000);
        shadowPaint.setStrokeWidth(strokeWidth);
        shadowPaint.setMaskFilter(null);
        refreshAll();
    }

    /**
     * Clears only the outline and resets the fill to black. A shadow set through setColorStyle
     * stays on shadowPaint.
     */
    public void resetStroke() {
        strokeWidth = 0;
        strokeColor = 0;
        textPaint.setColor(0xFF000000);
        strokePaint.setColor(0x00000000);
        strokePaint.setStrokeWidth(strokeWidth);
        refreshAll();
    }

    /**
     * Returns the angle of the first point around the second, in degrees clockwise from straight
     * up on screen, in the range -180 to 180. Examples with the second point at the origin: (10,0)
     * gives 90, (0,-10) gives 0, (-1,1) gives -135, (1,1) gives 135. Coincident points give 0.
     */
    public float angleBetween(Point centerPoint, Point targetPoint) {
        float x = centerPoint.x - targetPoint.x;
        float y = centerPoint.y - targetPoint.y;
        // asin of x over the distance gives the angle from vertical in the range -90 to 90. It
        // cannot tell up from down, which the branches below resolve.
        float roationAngle = (float) (Math.asin(x / Math.sqrt(x * x + y * y)) * 180.0 / Math.PI);
        // Coincident points divide zero by zero and produce NaN, which is reported as 0.
        if (Float.isNaN(roationAngle))
            return 0;
        // Points above or level with the second point keep the asin value; points below are
        // reflected into the lower half, negative on the left and positive on the right.
        if ((x >= 0 && y <= 0) || (x <= 0 && y <= 0))
            return roationAngle;
        else if ((x <= 0 && y >= 0))
            return -180 - roationAngle;
        else if ((x >= 0 && y >= 0))
            return 180 - roationAngle;
        return 0;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isStrikeThru() {
        return strikeThru;
    }

    public boolean isUnderLine() {
        return underline;
    }

    /**
     * Measures the widest line, because the sticker width must fit the longest line, and clamps
     * the result between minWidth and the screen width. Example: a 40 px widest line with a 150 px
     * minWidth returns 150.
     */
    public float computeTextWidth(String text, TextPaint mTextPaint) {
        float textWidth = mTextPaint.measureText(text);
        if (text.contains("\n")) {
            // The -1 limit keeps trailing empty lines, so a text ending in a newline still
            // measures each line it has.
            String[] array = text.split("\n", -1);
            textWidth = mTextPaint.measureText(array[0]);
            for (int i = 0; i < array.length; i++) {
                if (mTextPaint.measureText(array[i]) > textWidth) {
                    textWidth = mTextPaint.measureText(array[i]);
                }
            }
        }
        // Very long lines are capped at the screen width; the StaticLayout then wraps them.
        if (textWidth >= screenWidth) {
            return screenWidth;
        } else if (textWidth <= minWidth) {
            return minWidth;
        }
        return textWidth;
    }

    public void moveBy(float tx, float ty) {
        // Moves the sticker first, then checks whether its centre lies within 5 dp of the view
        // centre on each axis and, if so, snaps it there. The positions come from the handle rects
        // of the last onDraw, so they do not yet include this move.
        this.matrix.postTranslate(tx, ty);
        refreshPoints();
        // deleteRect sits on the top-left corner and scaleRect on the top-right, so this is the
        // midpoint between their inner edges: the horizontal centre of the top edge. Example:
        // edges at 200 and 400 give 300.
        int rotateCenterX = Math.round(deleteRect.right - scaleRect.left) / 2 + scaleRect.left;
        int disX = rotateCenterX - viewWidth2 / 2;
        // Snaps once when entering the band. Example: view width 1080 gives centre 540; with 5 dp
        // at 15 px, a centre at 530 is 10 px off, so the sticker shifts 10 px right. Further moves
        // inside the band do not snap again.
        if (Math.abs(disX) < DensityUtil.dp(5) && !horizontallyCentered) {
            this.matrix.postTranslate(viewWidth2 / 2 - rotateCenterX, 0);
            refreshPoints();
            if (centerHelpView != null) {
                centerHelpView.setVisibility(View.VISIBLE);
                centerHelpView.setIsCenterHorizontal(true);
            }
            horizontallyCentered = true;
        } else if (Math.abs(disX) >= DensityUtil.dp(5)) {
            if (centerHelpView != null)
                centerHelpView.setIsCenterHorizontal(false);
            horizontallyCentered = false;
        }

        // deleteRect is on the top-left and editRect on the bottom-right, so this is the vertical
        // midpoint of the whole sticker.
        int rotateCenterY = Math.round(editRect.bottom - deleteRect.top) / 2 + deleteRect.top;
        int disY = rotateCenterY - viewHeight2 / 2;
        if (Math.abs(disY) < DensityUtil.dp(5) && !verticallyCentered) {
            this.matrix.postTranslate(0, viewHeight2 / 2 - rotateCenterY);
            refreshPoints();
            if (centerHelpView != null) {
                centerHelpView.setVisibility(View.VISIBLE);
                centerHelpView.setIsCenterVertical(true);
            }
            verticallyCentered = true;
        } else if (Math.abs(disY) >= DensityUtil.dp(5)) {
            if (centerHelpView != null)
                centerHelpView.setIsCenterVertical(false);
            verticallyCentered = false;
        }
    }

    public TextPaint applyPaintStyle(TextPaint paint) {
        // A colour string, when set, is applied to all three paints at every layout, replacing
        // colours set through the other setters. A string that Color.parseColor cannot read makes
        // it throw.
        if (fontColorString != null) {
            paint.setColor(Color.parseColor(fontColorString));
        }
        paint.setFakeBoldText(this.bold);
        paint.setUnderlineText(this.underline);
        paint.setStrikeThruText(this.strikeThru);
        paint.setTypeface(typeface);
        paint.setTextSkewX(skewX);
        paint.setLetterSpacing(charSpacing);

        // With no outline, only textPaint may carry the shadow layer, and only when a shadow
        // colour and a positive radius are both set. With an outline, the shadow moves to
        // strokePaint and textPaint's layer is cleared, so the shadow appears once, behind the
        // outline.
        if (strokeColor == 0 || strokeWidth == 0.0f) {
            if (paint != textPaint) {
                return paint;
            } else if (shadowColor == 0 || !(shadowRadius > 0.0f)) {
                paint.clearShadowLayer();
                return paint;
            }
            paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
            return paint;
        } else {
            if (paint == textPaint) {
                paint.clearShadowLayer();
            }
            if (paint == strokePaint) {
                if (shadowColor != 0 && shadowRadius > 0.0f) {
                    paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                } else {
                    paint.clearShadowLayer();
                }
            }
            return paint;
        }
    }

    /**
     * Runs the full rebuild: layout sizes, then local points, then pixels, then mapped points.
     * Each step depends on the one before it.
     */
    public void refreshAll() {
        layoutText();
        resetPoints();
        renderBitmap();
        refreshPoints();
    }

    public void setColorStyle(int styleIndex, int textColor, int strokeColor, int shadowColor, int topColor, int bottomColor) {
        // Clears the shadow-layer settings, so any setShadowColor or setShadowRadius shadow is
        // dropped and this style's own shadow takes over.
        shadowRadius = 0.0f;
        this.shadowColor = 0;
        this.styleIndex = styleIndex;
        textPaint.setColor(textColor);

        // The gradient runs from top to bottom of the current layout, along a vertical line at its
        // middle. Because it is sized from the layout before refreshAll, a layout that then
        // changes height may not be covered exactly.
        if (topColor != 0) {
            textPaint.setShader(new LinearGradient(textLayout.getWidth() / 2, 0, textLayout.getWidth() / 2, textLayout.getHeight(), topColor, bottomColor, Shader.TileMode.CLAMP));
        } else {
            textPaint.setShader(null);
        }

        // Only the paint changes here. The strokeColor and strokeWidth fields stay as they were,
        // so applyPaintStyle still picks its shadow-layer branch from their earlier values.
        if (strokeColor != 0) {
            strokePaint.setColor(strokeColor);
            if (styleIndex >= 20) {
                strokePaint.setStrokeWidth(2);
            } else {
                strokePaint.setStrokeWidth(5);
            }

        } else {
            strokePaint.setColor(0x00000000);
            strokePaint.setStrokeWidth(0);
        }

        // Three cases: a shadow with no outline gives a soft full blur, no shadow clears it, and a
        // shadow with an outline gives an outer glow, which is wider for style indexes 1 to 3.
        if (shadowColor != 0 && strokeColor == 0) {
            shadowPaint.setColor(shadowColor);
            shadowPaint.setStrokeWidth(3);
            shadowPaint.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL));
        } else if (shadowColor == 0|| strokeColor == 0) {
            shadowPaint.setColor(0x00000000);
            shadowPaint.setStrokeWidth(0);
            shadowPaint.setMaskFilter(null);
        } else {
            // Styles 1 to 3 get a 10 px stroke with a 14 px glow; the others get a 4 px stroke
            // with a 10 px glow.
            float strokeWidth = styleIndex == 1 || styleIndex == 2 || styleIndex == 3 ? 10 : 4;
            shadowPaint.setColor(shadowColor);
            shadowPaint.setStrokeWidth(strokeWidth);
            if (styleIndex == 1 || styleIndex == 2 || styleIndex == 3) {
                shadowPaint.setMaskFilter(new BlurMaskFilter(14, BlurMaskFilter.Blur.OUTER));
            } else {
                shadowPaint.setMaskFilter(new BlurMaskFilter(10,BlurMaskFilter.Blur.OUTER));
            }
        }
        refreshAll();
    }

    public void setBackgroundAlphaValue(int alphaValue, boolean isTransparent) {
        // Making the background transparent leaves lastBackgroundAlpha alone, so the earlier alpha
        // can be restored later through getLastBackgroundAlpha.
        if (isTransparent) {
            backgroundAlpha = 0;
        } else {
            backgroundAlpha = alphaValue;
            lastBackgroundAlpha = alphaValue;
        }
        refreshAll();
    }

    /**
     * Only stores the size; moveBy reads it on the next move.
     */
    public void setViewSize(int viewWidth, int viewHeight) {
        viewWidth2 = viewWidth;
        viewHeight2 = viewHeight;
    }

    public void setBitmapStyle(int styleType, int styleValue, Bitmap bitmap,  int x, int y, int viewWidth, int viewHeight) {
        this.styleType = styleType;
        this.styleValue = styleValue;
        this.flipCount = 0;
        // Style type 0 removes the background bitmap and returns to plain rounded-rect mode; all
        // other style types take the bitmap path.
        if (styleType == 0) {
            backgroundBitmap = null;
            layoutText();
            resetPoints();
            renderBitmap();
            refreshPoints();
        } else {
            // The bitmap is copied as a mutable bitmap, so later flips replace this copy and never
            // touch the caller's bitmap.
            bitmap = bitmap.copy(bitmap.getConfig(), true);
            backgroundBitmap = bitmap;
            bitmapWidth = backgroundBitmap.getWidth();
            bitmapHeight = backgroundBitmap.getHeight();
            // Base text origin and box for the style. setStyleOffsets then shifts these values by
            // relative amounts.
            textX = x + DensityUtil.dp(10);
            textBoxWidth = viewWidth;
            textBoxHeight = viewHeight;

            // The padding must be set before the offsets, because setStyleOffsets adds
            // paddingOffset into textY.
            setStylePadding(styleType);
            setStyleOffsets(styleType,y);
            layoutText();
            resetPoints();
            renderBitmap();
            refreshPoints();
        }
    }

    public void resetFont() {
        // fontPath is reset even if loading the font fails, in which case the previous typeface
        // stays in use.
        fontPath = "fonts/Roboto-Regular.ttf";

        try {
            typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (Exception ex) {
        }
        this.refreshAll();
    }

    public void setStrokeStyle(int fontColor, int strokeColor) {
        // resetStyle already rebuilds once, and the outline set afterwards rebuilds again. The
        // 12.5 px outline is written to both the field and the paint, so applyPaintStyle treats
        // the text as outlined.
        resetStyle();
        strokeWidth = 12.5f;
        this.strokeColor = strokeColor;
        textPaint.setColor(fontColor);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        refreshAll();
    }

    public Paint.Align getAlign() {
        return this.align;
    }

    public Layout.Alignment getAlignment() {
        return this.alignment;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBgCornerRadius() {
        return this.bgCornerRadius;
    }

    @Override
    public Bitmap getBitmap() {
        // Returns the untransformed rendering; callers apply getMatrixValue themselves to place
        // it.
        return contentBitmap;
    }

    @Override
    public List<Bitmap> getBitmapList() {
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(this.contentBitmap);
        return bitmaps;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getLastBackgroundAlpha() {
        return lastBackgroundAlpha;
    }

    @Override
    public Bitmap getMatrixBitmap() {
        // Bitmap.createBitmap sizes the output to the transformed bounds, so rotation and scale
        // show in the pixels but the translation does not move them.
        return Bitmap.createBitmap(this.contentBitmap, 0, 0,
                this.contentBitmap.getWidth(), this.contentBitmap.getHeight(),
                this.matrix, true);
    }

    public float[] getMatrixValue() {
        float[] value = new float[9];
        this.matrix.getValues(value);
        return value;
    }

    public float getScaleValue() {
        // Compares the centre-to-top-left distance now with the same distance unscaled. Example:
        // 111.8 px originally and 223.6 px now give 2.0. Rotation does not affect the result.
        float oldDis = (originalPoints[8] - originalPoints[0]) * (originalPoints[8] - originalPoints[0]) + (originalPoints[9] - originalPoints[1]) * (originalPoints[9] - originalPoints[1]);
        float newDis = (boundPoints[8] - boundPoints[0]) * (boundPoints[8] - boundPoints[0]) + (boundPoints[9] - boundPoints[1]) * (boundPoints[9] - boundPoints[1]);
        return (float) Math.sqrt(newDis / oldDis);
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

    public String getStringFontColor() {
        return fontColorString;
    }

    public String getText() {
        return text;
    }

    public int getTextAlpha() {
        return this.textAlpha;
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public float[] getTextPoints() {
        // Returns a copy, so callers cannot change the points the hit tests use.
        float[] points = new float[10];
        points[0] = boundPoints[0];
        points[1] = boundPoints[1];
        points[2] = boundPoints[2];
        points[3] = boundPoints[3];
        points[4] = boundPoints[4];
        points[5] = boundPoints[5];
        points[6] = boundPoints[6];
        points[7] = boundPoints[7];
        points[8] = boundPoints[8];
        points[9] = boundPoints[9];
        return points;
    }

    public Typeface getmTypeface() {
        return typeface;
    }

    public void setMatrixValues(float[] matrixPoints, float[] matrixValue) {
        // A copy of matrixPoints becomes boundPoints and is recomputed from the new matrix. The
        // restored matrix is moved by 10 dp on each axis.
        boundPoints = matrixPoints.clone();
        this.matrix.reset();
        this.matrix.setValues(matrixValue);
        this.matrix.postTranslate(DensityUtil.dp(10), DensityUtil.dp(10));
        this.matrix.mapPoints(boundPoints, originalPoints);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (centerHelpView != null) {
            centerHelpView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Maps each content corner by hand as x = w·a + h·b + tx, y = w·c + h·d + ty, using
            // the matrix's first two rows. The perspective row is not applied.
            float[] imgPoints = new float[9];
            matrix.getValues(imgPoints);

            // left_top
            float x_lt = 0 * imgPoints[0] + 0 * imgPoints[1] + imgPoints[2];
            float y_lt = 0 * imgPoints[3] + 0 * imgPoints[4] + imgPoints[5];

            // right_top
            float x_rt = contentBitmap.getWidth() * imgPoints[0] + 0 * imgPoints[1] + imgPoints[2];
            float y_rt = contentBitmap.getWidth() * imgPoints[3] + 0 * imgPoints[4] + imgPoints[5];

            // left_bottom
            float x_lb = 0 * imgPoints[0] + contentBitmap.getHeight() * imgPoints[1] + imgPoints[2];
            float y_lb = 0 * imgPoints[3] + contentBitmap.getHeight() * imgPoints[4] + imgPoints[5];

            // right_bottom
            float x_rb = contentBitmap.getWidth() * imgPoints[0] + contentBitmap.getHeight() * imgPoints[1] + imgPoints[2];
            float y_rb = contentBitmap.getWidth() * imgPoints[3] + contentBitmap.getHeight() * imgPoints[4] + imgPoints[5];

            // Each handle rect is centred on its corner: delete top-left, edit bottom-right, scale
            // top-right, and the rotate or flip handle bottom-left. This matches the corner order
            // that detectClickType tests.
            deleteRect.left = (int) (x_lt - iconSize / 2);
            deleteRect.right = (int) (x_lt + iconSize / 2);
            deleteRect.top = (int) (y_lt - iconSize / 2);
            deleteRect.bottom = (int) (y_lt + iconSize / 2);

            editRect.left = (int) (x_rb - iconSize / 2);
            editRect.right = (int) (x_rb + iconSize / 2);
            editRect.top = (int) (y_rb - iconSize / 2);
            editRect.bottom = (int) (y_rb + iconSize / 2);

            scaleRect.left = (int) (x_rt - iconSize / 2);
            scaleRect.right = (int) (x_rt + iconSize / 2);
            scaleRect.top = (int) (y_rt - iconSize / 2);
            scaleRect.bottom = (int) (y_rt + iconSize / 2);

            rotateRect.left = (int) (x_lb - iconSize / 2);
            rotateRect.right = (int) (x_lb + iconSize / 2);
            rotateRect.top = (int) (y_lb - iconSize / 2);
            rotateRect.bottom = (int) (y_lb + iconSize / 2);

            boolean start = false;
            boolean end = false;

            // Takes the smallest centre x of the four handles.
            leftTopX = deleteRect.centerX();
            if (leftTopX > editRect.centerX()) {
                leftTopX = editRect.centerX();
            }
            if (leftTopX > scaleRect.centerX()) {
                leftTopX = scaleRect.centerX();
            }
            if (leftTopX > rotateRect.centerX()) {
                leftTopX = rotateRect.centerX();
            }

            // Takes the largest centre y of the four handles.
            leftTopY = rotateRect.centerY();
            if (leftTopY < editRect.centerY()) {
                leftTopY = editRect.centerY();
            }
            if (leftTopY < scaleRect.centerY()) {
                leftTopY = scaleRect.centerY();
            }
            if (leftTopY < rotateRect.centerY()) {
                leftTopY = rotateRect.centerY();
            }

            // The centre is the midpoint of the top-left and bottom-right corners, which for an
            // affine map is the centre of the content.
            centerCoord = midpoint(x_lt, y_lt, x_rb, y_rb);

            // Border and handles are drawn before the content, so the content is drawn over the
            // border lines.
            if (editable) {
                drawBorder(canvas);
            }

            // The first animation is asked to draw first. The second is asked only if the first
            // declined. If neither draws, currentAnimation draws the frame.
            for (int i = 0; i < animations.size(); i++) {
                if (i == 0) {
                    start = animations.get(i).shouldDraw(contentBitmap, canvas, null, matrix, centerCoord, startTime, endTime, frameTime, animDuration);
                } else if (i == 1) {
                    if (start == false) {
                        end = animations.get(i).shouldDraw(contentBitmap, canvas, null, matrix, centerCoord, startTime, endTime, frameTime, animDuration);
                    }
                }
            }
            if (!start && !end) {
                currentAnimation.shouldDraw(contentBitmap, canvas, null, matrix, centerCoord, startTime, endTime, frameTime, animDuration);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so onDown has set clickType before the scroll and
        // tap callbacks run.
        gestureDetector.onTouchEvent(event);
        // When the action matches one of the listed raw codes, the gesture is treated as ending
        // and its per-gesture state is reset.
        if (1 == event.getAction()
                || 6 == event.getAction()
                || 6 == event.getAction()
                ||262== event.getAction()) {
            // Clears the saved finger pair and the two-finger angle marker, so the next two-finger
            // gesture starts from zero deltas.
            saveTouchPoints(0, 0, 0, 0);
            lastScale = 1000;
            // Reseeds the single-finger reference with the top-right corner, the point the
            // SCALE hit test uses, so a drag starting there begins with a zero rotation delta.
            lastRotation = angleBetween(new Point((int) boundPoints[2], (int) boundPoints[3]),
                    new Point((int) boundPoints[8], (int) boundPoints[9]));
            if (centerHelpView != null) {
                centerHelpView.setIsShowRotateValue(false);
                centerHelpView.setIsCenterHorizontal(false);
                centerHelpView.setIsCenterVertical(false);
            }

            // Always broadcast within the app package, so any listener showing a rotation value
            // hides it.
            Intent intent = new Intent("hide_rotate_value");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }

        // Touches that began outside the outline are not consumed, so views underneath get the
        // rest of that gesture.
        return !outside;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    public void setAlignment(Layout.Alignment alignment) {
        // Rebuilding is needed because the alignment is baked into the StaticLayouts.
        this.alignment = alignment;
        refreshAll();
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // A solid colour replaces any background bitmap. The colour is painted into the content
        // bitmap; the View's own background is not set.
        backgroundBitmap = null;
        this.backgroundColor = backgroundColor;
        refreshAll();
    }

    public void setBendingOffsetXValue(int bendingOffsetX) {
        // Example: an input of 5 becomes an offset of 30 px along the arc.
        this.bendingOffsetX = bendingOffsetX * 6;
        layoutText();
        resetPoints();
        renderBitmap();
        refreshPoints();
    }

    public void setBendingOffsetYValue(int bendingOffsetY) {
        this.bendingOffsetY = bendingOffsetY;
        layoutText();
        resetPoints();
        renderBitmap();
        refreshPoints();
    }

    public void setBendingValue(int bendingVal) {
        // Example: an input of 12 becomes 24; an input of 12.3 gives Math.round(24.6) = 25.
        bendingValue = Math.round(bendingVal * 2.0f);
        layoutText();
        resetPoints();
        renderBitmap();
        refreshPoints();
    }

    public void setBgCornerRadius(int bgCornerRadius) {
        this.bgCornerRadius = bgCornerRadius;
        refreshAll();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        refreshAll();
    }

    public void setCharSpacing(float charSpacing) {
        this.charSpacing = charSpacing;
        refreshAll();
    }

    public void setFontPathFromAsset(String fontPath) {
        this.fontPath = fontPath;
        // Paths starting with "fonts" load from assets, other paths load from a file only if it
        // exists. fontPath is stored either way, even when nothing is loaded.
        if (fontPath.startsWith("fonts")) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            refreshAll();
        } else if (FileUtil.exists(fontPath)) {
            typeface = Typeface.createFromFile(fontPath);
            refreshAll();
        }
    }

    public void setFontPathFromFile(String fontPath) {
        // A font that fails to load leaves the current typeface and font path in use.
        try {
            this.typeface = Typeface.createFromFile(fontPath);
            this.fontPath = fontPath;
        } catch (Exception ex) {
        }
        refreshAll();
    }

    @Override
    public void setInEdit(boolean inEdit) {
        // Shows or hides the border and handles without changing hit-test state.
        editable = inEdit;
        invalidate();
    }

    public void setLastBackgroundAlpha(int alpha) {
        // Sets the saved alpha directly; the current background alpha is not changed.
        lastBackgroundAlpha = alpha;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        refreshAll();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setOverlayCenterHelpView(FontOverlayCenterHelpView view) {
        // Both guides start cleared. The view must not be null, since it is used at once.
        this.centerHelpView = view;
        this.centerHelpView.setIsCenterHorizontal(false);
        this.centerHelpView.setIsCenterVertical(false);
    }

    public void setShadowColor(int shadowColor) {
        // The shadow setters store one value and rebuild; applyPaintStyle shows a shadow layer
        // only once both a colour and a positive radius are set.
        this.shadowColor = shadowColor;
        refreshAll();
    }

    public void setShadowRadius(float radius) {
        shadowRadius = radius;
        refreshAll();
    }

    public void setShadowX(float x) {
        shadowX = x;
        refreshAll();
    }

    public void setShadowY(float y) {
        shadowY = y;
        refreshAll();
    }

    public void setSkewX(float skewX) {
        this.skewX = skewX;
        refreshAll();
    }

    public void setStrikeThru(boolean strikeThru) {
        this.strikeThru = strikeThru;
        refreshAll();
    }

    public void setStringFontColor(String stringFontColor) {
        // Stored without a rebuild; the colour takes effect on the next layoutText.
        this.fontColorString = stringFontColor;
    }

    public void setStrokeColor(int color) {
        // With a zero width the colour is remembered but the paint stays transparent. Example:
        // setStrokeColor(red) then setStrokeSize(4) draws a red 4 px outline.
        this.strokeColor = color;
        if (strokeWidth == 0.0f) {
            strokePaint.setColor(0x00000000);
            strokePaint.setStrokeWidth(strokeWidth);
        } else {
            strokePaint.setColor(color);
            strokePaint.setStrokeWidth(strokeWidth);
        }
        refreshAll();
    }

    public void setStrokeSize(float strokeWidth) {
        // A non-zero width uses the remembered strokeColor, so the order of the two setters does
        // not matter.
        this.strokeWidth = strokeWidth;
        if (strokeWidth == 0.0f) {
            strokePaint.setColor(0x00000000);
            strokePaint.setStrokeWidth(strokeWidth);
        } else {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        }
        refreshAll();
    }

    public void setText(String text) {
        // In bitmap mode the line count is estimated first, and text over three lines is ignored,
        // leaving the displayed text unchanged. Empty text skips the estimate and reuses the
        // previous count.
        if (backgroundBitmap != null) {
            if (!TextUtils.isEmpty(text)) {
                if (text.contains("\n")) {
                    String[] lines = text.split("\n");
                    lineCount = lines.length;
                    if (lineCount == 3) {
                        float lineWidth = textPaint.measureText(lines[2]);
                        lineCount += (int) (lineWidth / (textBoxWidth - DensityUtil.dp(5)));
                    }
                } else {
                    lineCount = (int) (textPaint.measureText(text) / (textBoxWidth - DensityUtil.dp(5))) + 1;
                }
            }
            if (lineCount <= 3) {
                this.text = text;
                layoutText();
                resetPoints();
                renderBitmap();
                refreshPoints();
            }
        } else {
            this.text = text;
            layoutText();
            resetPoints();
            renderBitmap();
            refreshPoints();
        }
    }

    public void setTextAlpha(int textAlpha) {
        // Applied only to the fill paint; outline and shadow keep their own alpha.
        this.textAlpha = textAlpha;
        textPaint.setAlpha(textAlpha);
        layoutText();
        resetPoints();
        renderBitmap();
        refreshPoints();
    }

    public void setTextColor(int textColor) {
        // setColor replaces the alpha as well, so the stored textAlpha is applied again
        // afterwards.
        this.textPaint.setColor(textColor);
        textPaint.setAlpha(textAlpha);
        layoutText();
        resetPoints();
        renderBitmap();
        refreshPoints();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        int textSize2 = textSize;
        // Sizes are given in dp and converted for all three paints, so fill, outline and shadow
        // stay aligned.
        textPaint.setTextSize(DensityUtil.dp(textSize2));
        strokePaint.setTextSize(DensityUtil.dp(textSize2));
        shadowPaint.setTextSize(DensityUtil.dp(textSize2));
        layoutText();
        resetPoints();
        renderBitmap();
        refreshPoints();
    }

    public void setUnderLine(boolean underline) {
        this.underline = underline;
        refreshAll();
    }

    public void setUsing(boolean using) {
        // Same as setInEdit but uses postInvalidate, which may be called off the UI thread.
        editable = using;
        postInvalidate();
    }

    public void setmTypeface(Typeface mTypeface) {
        // Stored without a rebuild and without updating fontPath; it takes effect on the next
        // layoutText.
        this.typeface = mTypeface;
    }

    private void clearEditing() {
    }

    public void onDelete() {
    }

    /**
     * Callbacks through which the sticker reports taps and drags. The listener must be set before
     * touches arrive, because the gesture handler calls it without a null check.
     */
    public interface OperationListener {
        void onEdit(FontTextSticker textSticker);

        void onTouchEnd(FontTextSticker textSticker);

        void onFlip(FontTextSticker textSticker);

        void onTouchBegin(FontTextSticker textSticker);

        void onRemove(FontTextSticker textSticker);
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        /**
         * Acts on the hit class from onDown: delete removes, edit opens the editor, body taps
         * report a touch begin, and the bottom-left handle flips.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            switch (clickType) {
                case DELETE:
                    operationListener.onRemove(FontTextSticker.this);
                    onDelete();
                    break;
                case EDITOR:
                    operationListener.onEdit(FontTextSticker.this);
                    break;
                case IMAGE:
                    operationListener.onTouchBegin(FontTextSticker.this);
                    break;
                case FLIP:
                    // Each tap mirrors the current bitmap again, alternating horizontal and
                    // vertical. Taps 1 to 4 give: horizontal, rotated 180, vertical, original. The
                    // count then wraps to 0.
                    if (backgroundBitmap != null) {
                        flipCount++;
                        flipMatrix.reset();
                        if (flipCount == 1) {
                            flipMatrix.postScale(-1.0f, 1.0f);
                        } else if (flipCount == 2) {
                            flipMatrix.postScale(1.0f, -1.0f);
                        } else if (flipCount == 3) {
                            flipMatrix.postScale(-1.0f, 1.0f);
                        } else if (flipCount == 4) {
                            flipMatrix.postScale(1.0f, -1.0f);
                            flipCount = 0;
                        }
                        // Replaces the background with a mirrored copy and rebuilds, so the text
                        // is drawn again over the flipped bitmap.
                        backgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(),
                                backgroundBitmap.getHeight(), flipMatrix, true);
                        refreshAll();
                    } else if (showFlipIcon) {
                        operationListener.onFlip(FontTextSticker.this);
                    }
                    break;
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap on the body opens the editor, just like the edit handle.
            switch (clickType) {
                case IMAGE:
                    clearEditing();
                    operationListener.onEdit(FontTextSticker.this);
                    break;
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Classifies the touch before any other callback for this gesture, and brings a body
            // hit to the front at once.
            isTouching = true;
            detectClickType((int) e.getX(), (int) e.getY());
            switch (clickType) {
                case IMAGE:
                    // Begin and end are reported together, so a plain press counts as a complete
                    // interaction even if no scroll follows.
                    operationListener.onTouchBegin(FontTextSticker.this);
                    bringToFrontAndInvalidate();
                    operationListener.onTouchEnd(FontTextSticker.this);
                    break;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Dragging the body moves it with one finger or scales and rotates it with two.
            // Dragging the scale handle with one finger scales and rotates around the centre.
            switch (clickType) {
                case IMAGE:
                    operationListener.onTouchBegin(FontTextSticker.this);
                    if (e2.getPointerCount() == 2) {
                        // The first two-finger event seeds the saved pair from the current
                        // pointers, so the first scale step is 1.
                        if (touchX1 + touchY1 + touchX2 + touchY2 == 0) {
                            saveTouchPoints(e2.getX(0), e2.getY(0), e2.getX(1), e2.getY(1));
                        }
                        handleMultiTouch(e2);
                    } else if (e2.getPointerCount() == 1) {
                        // GestureDetector reports distance as previous minus current position, so
                        // it is negated to move with the finger.
                        moveBy(-distanceX, -distanceY);
                    }
                    break;
                case SCALE:
                    // A second finger on the handle does nothing, because the two-finger path
                    // would read unrelated saved points.
                    if (e2.getPointerCount() <= 1) {
                        handleMultiTouch(e2);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Hit classes from detectClickType. OUT means the touch missed the sticker, and no handler
     * acts on it.
     */
    private enum ClickType {
        DELETE,
        EDITOR,
        SCALE,
        ROTATE,
        IMAGE,
        OUT,
        FLIP
    }
}
