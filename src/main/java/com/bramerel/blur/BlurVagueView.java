/*
 * Draws a source image fitted and centred in the view, then overlays one of three blur effects
 * chosen by mode. Mode 41 stacks enlarged blurred copies under a sharp radial centre, 42 streaks
 * faded, shifted copies sideways, and 43 layers a blurred copy with a brightened one. Callers set
 * the bitmap and the activity, then feed two slider values whose target fields depend on the
 * current mode, and each setter invalidates. onSizeChanged derives the scale and offsets that
 * onDraw applies, and getCroppedBitmap renders the view offscreen and trims it to the image area.
 * The RenderScript blur is recomputed on every draw in modes 41 to 43.
 */
package com.bramerel.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.ads.ChannelChecker;
import com.common.code.util.BitmapUtil;

public class BlurVagueView extends View {
    /**
     * Effect selector read by onDraw and both slider setters; only 41, 42 and 43 draw the image,
     * and any other value leaves just the background colour.
     */
    public int mode;
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private Bitmap blurredBitmap;
    private Paint basePaint;
    private Paint softPaint;
    private Paint fadePaint;
    private Paint blurMaskPaint;
    private Paint magentaPaint;
    private Paint greenPaint;
    private Paint yellowPaint;
    private Paint layerPaint;
    private Paint drawPaint;
    private int canvasWidth;
    private int canvasHeight;
    private int screenWidth;
    private int screenHeight;
    private int touchState;
    /**
     * Fit-to-view translation and uniform scale, computed in onSizeChanged and applied at the
     * start of onDraw.
     */
    private float offsetX;
    private float offsetY;
    private float scale;
    /**
     * Copy counter for the loops in onDraw, reset to 1 before each effect.
     */
    private int frame;
    private int frameCount;
    public  int spareFlag;
    private int startOffset;
    private int stepCount;
    /**
     * Focus-area size for mode 41, taken from the adjust slider; the values 1 and 100 switch to a
     * clip-based draw instead of the radial gradient.
     */
    private int shapeRadius;
    /**
     * Divisor for the per-copy zoom in mode 41; larger values enlarge each copy less, and exactly
     * 1000 skips the copies.
     */
    private float blurScale;
    private PorterDuff.Mode blendMode;
    private Xfermode xfermode;
    private int spareIndex;
    private int maxAlpha;
    private boolean dragActive;
    private boolean zoomActive;
    private int baseSize;
    private int stepSize;
    private int defaultRadius;
    private int centerX;
    private int centerY;
    /**
     * Signed horizontal step for mode 42: positive values spread blurred copies both ways, while
     * zero or negative values shift sharp copies one way.
     */
    private int shiftAmount;
    /**
     * Percentage that scales each copy's alpha in mode 42.
     */
    private int alphaLevel;
    /**
     * Mode 43 blur strength; its integer eighth becomes the blur radius.
     */
    private int radiusLevel;
    /**
     * Mode 43 brightening; half of it is added to each colour channel.
     */
    private int sizeLevel;
    private int brightnessLevel;
    private int contrastLevel;
    private int saturationLevel;
    private int warmthLevel;
    private int opacityLevel;
    private Boolean defaultTrue;
    private int rotationOffset;
    private int strengthLevel;
    private int mixLevel;
    private int maxLevel;
    private int fadeLevel;
    private int sampleCount;
    private int glowLevel;
    private int spreadLevel;
    private int tintLevel;
    private int hueLevel;
    private int sharpnessLevel;
    private int shiftOffset;
    private int vignetteLevel;
    private int featherLevel;
    private int balanceLevel;
    private int highlightLevel;
    private int angleOffset;
    private int shadowLevel;
    private int exposureLevel;
    private int gammaLevel;
    private int grainLevel;
    private int noiseLevel;
    private int detailLevel;
    private int pixelCount;
    private float[] vertexBuffer;
    private float[] originalVertices;
    private float[] tempVertices;
    private float blendRatio;
    private int intensityValue;
    private int adjustValue;
    private int horizontalOffset;
    private int verticalOffset;
    private int distortLevel;
    private float strengthRatio;
    /**
     * onDraw reads the package name from this to pick the background, so setActivity must be
     * called before the view draws; otherwise the exception is swallowed and no image appears.
     */
    private BlurActivity activity;
    public Boolean effectEnabled;
    public Boolean previewEnabled;
    private boolean resetPending;
    /**
     * 1 for normal drawing; getCroppedBitmap sets 2, and the next onDraw resets it to 1.
     */
    private int drawState;

    public BlurVagueView(Context context) {
        this(context, null);
    }

    public BlurVagueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurVagueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        frame = 1;
        startOffset = 0;
        stepCount = 10;
        shapeRadius = 20;
        blurScale = 80.0f;
        mode = 1;
        // Must be set before initPaints, which builds the shared xfermode from it.
        blendMode = PorterDuff.Mode.MULTIPLY;
        frameCount = 10;
        spareFlag = 1;
        spareIndex = 0;
        maxAlpha = 255;
        dragActive = false;
        zoomActive = false;
        touchState = 1;
        scale = 1.0f;
        baseSize = 36;
        stepSize = 5;
        defaultRadius = 70;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        shiftAmount = 20;
        alphaLevel = 85;
        radiusLevel = 40;
        sizeLevel = 35;
        brightnessLevel = 50;
        contrastLevel = 50;
        saturationLevel = 50;
        warmthLevel = 50;
        opacityLevel = 100;
        defaultTrue = true;
        rotationOffset = 0;
        strengthLevel = 100;
        mixLevel = 50;
        maxLevel = 100;
        fadeLevel = 60;
        sampleCount = 8;
        glowLevel = 60;
        spreadLevel = 60;
        tintLevel = 50;
        hueLevel = 50;
        sharpnessLevel = 50;
        shiftOffset = 0;
        vignetteLevel = 75;
        featherLevel = 75;
        balanceLevel = 50;
        highlightLevel = 50;
        angleOffset = 0;
        shadowLevel = 60;
        exposureLevel = 50;
        gammaLevel = 50;
        grainLevel = 50;
        noiseLevel = 50;
        detailLevel = 50;
        pixelCount = 40401;
        // Three arrays of pixelCount * 2 = 80802 floats each are allocated up front, whatever the
        // image size.
        vertexBuffer = new float[pixelCount * 2];
        originalVertices = new float[pixelCount * 2];
        tempVertices = new float[pixelCount * 2];
        blendRatio = 0.2f;
        horizontalOffset = 0;
        verticalOffset = -10;
        distortLevel = 30;
        strengthRatio = 0.2f;
        effectEnabled = defaultTrue;
        previewEnabled = defaultTrue;
        resetPending = false;
        drawState = 1;
        setFocusable(true);
        // Must run before the baseSize calculation below, which reads the display dimensions.
        readScreenSize();
        initPaints();
        // Takes 60% of a tenth of the longer screen side using integer steps: a 1920 px side gives
        // 192 * 60 / 100 = 115.
        if (screenWidth > screenHeight) {
            this.baseSize = ((screenWidth / 10) * 60) / 100;
        } else {
            this.baseSize = ((screenHeight / 10) * 60) / 100;
        }
    }

    /**
     * softPaint draws the faint zoom copies in mode 41, and fadePaint has its alpha replaced for
     * each copy in mode 42. blurMaskPaint softens the inner edge of the full-image draw when
     * shapeRadius is 100.
     */
    private void initPaints() {
        basePaint = new Paint();
        softPaint = new Paint();
        softPaint.setAlpha(20);
        fadePaint = new Paint();
        fadePaint.setAlpha(10);
        blurMaskPaint = new Paint();
        blurMaskPaint.setMaskFilter(new BlurMaskFilter(50.0f, BlurMaskFilter.Blur.INNER));
        magentaPaint = new Paint();
        greenPaint = new Paint();
        layerPaint = new Paint();
        yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        xfermode = new PorterDuffXfermode(blendMode);
        greenPaint.setXfermode(xfermode);
        yellowPaint.setXfermode(xfermode);
        magentaPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#E600FF"), PorterDuff.Mode.SCREEN));
        greenPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#00FBAB"), PorterDuff.Mode.SCREEN));
        yellowPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFDD00"), PorterDuff.Mode.SCREEN));
        drawPaint = new Paint();
    }

    /**
     * Resizes by scale without filtering, blurs the result with the intrinsic at the given radius
     * and writes it back into that scaled bitmap; every caller here passes scale 1, so sizes match
     * the input.
     */
    private static Bitmap blurScaledBitmap(Context context, Bitmap bitmap, float radius, float scale) {
        RenderScript rs = null;
        try {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
            rs = RenderScript.create(context);
            // Usage flag 1 is USAGE_SCRIPT; the output allocation takes the input's type, so both
            // match the scaled bitmap's size and format.
            Allocation allocIn = Allocation.createFromBitmap(rs, scaledBitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
            Allocation allocOut = Allocation.createTyped(rs, allocIn.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(allocIn);
            script.setRadius(radius);
            script.forEach(allocOut);
            allocOut.copyTo(scaledBitmap);
            rs.destroy();
            return scaledBitmap;
        } catch (Exception e) {
            if (rs != null) {
                rs.destroy();
            }
            return bitmap;
        }
    }

    /**
     * Uses the display metrics rather than the view's size, so the values are available in the
     * constructor before layout.
     */
    private void readScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        this.screenWidth = width;
        this.screenHeight = height;
    }

    // Renders the view and crops the result to the aspect ratio of the source image.
    public Bitmap getCroppedBitmap() {
        if (this.sourceBitmap != null) {
            try {
                // Rendering through draw() captures the current transform and effect at full view
                // size, letterbox bands included.
                Bitmap capturedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(capturedBitmap);
                draw(canvas);
                int bitmapWidth = this.sourceBitmap.getWidth();
                int bitmapHeight = this.sourceBitmap.getHeight();
                int viewWidth = getWidth();
                int viewHeight = getHeight();
                Bitmap croppedBitmap;
                // The image fills whichever view side its aspect ratio demands and is centred on
                // the other. For a 4000x3000 image in a 1080x1920 view, the ratio 1.33 exceeds
                // 0.56, so scaledHeight is 1080 / 1.33 = 810 and the crop is 1080x810 at y = (1920
                // - 810) / 2 = 555.
                if (bitmapWidth > bitmapHeight) {
                    if ((bitmapWidth * 1.0f) / bitmapHeight * 1.0f > (viewWidth * 1.0f) / viewHeight * 1.0f) {
                        float scaledHeight = viewWidth / ((bitmapWidth * 1.0f) / bitmapHeight * 1.0f);
                        croppedBitmap = BitmapUtil.cropBitmap(capturedBitmap, 0, (viewHeight - Math.round(scaledHeight)) / 2, viewWidth, Math.round(scaledHeight), true);
                    } else {
                        float scaledWidth = viewHeight * ((bitmapWidth * 1.0f) / bitmapHeight * 1.0f);
                        croppedBitmap = BitmapUtil.cropBitmap(capturedBitmap, (viewWidth - Math.round(scaledWidth)) / 2, 0, Math.round(scaledWidth), viewHeight, true);
                    }
                } else if ((bitmapHeight * 1.0f) / bitmapWidth * 1.0f > (viewHeight * 1.0f) / viewWidth * 1.0f) {
                    float scaledWidth = viewHeight / ((bitmapHeight * 1.0f) / bitmapWidth * 1.0f);
                    croppedBitmap = BitmapUtil.cropBitmap(capturedBitmap, (viewWidth - Math.round(scaledWidth)) / 2, 0, Math.round(scaledWidth), viewHeight, true);
                } else {
                    float scaledHeight = viewWidth * ((bitmapHeight * 1.0f) / bitmapWidth * 1.0f);
                    croppedBitmap = BitmapUtil.cropBitmap(capturedBitmap, 0, (viewHeight - Math.round(scaledHeight)) / 2, viewWidth, Math.round(scaledHeight), true);
                }
                // Set after the capture, so it affects the next onDraw rather than the one just
                // used for the capture.
                this.drawState = 2;
                return croppedBitmap;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * One slider drives a different field per mode: the focus radius in 41, a signed shift in 42
     * (progress 70 gives 20) and the blur radius in 43. Other modes only store the value.
     */
    public void setAdjustValue(int progress) {
        this.adjustValue = progress;
        if (this.mode == 41) {
            this.shapeRadius = progress;
        }
        if (this.mode == 42) {
            this.shiftAmount = progress - 50;
        }
        if (this.mode == 43) {
            this.radiusLevel = progress;
        }
        invalidate();
    }

    public void setMode(int newMode) {
        this.mode = newMode;
        invalidate();
    }

    /**
     * In mode 41, progress p becomes p + (100 - p) * 10, so 100 gives 100, 50 gives 550 and 0
     * gives 1000, which onDraw treats as no zoom copies. Mode 42 sets copy alpha and mode 43 sets
     * brightening.
     */
    public void setIntensityValue(int progress) {
        this.intensityValue = progress;
        if (this.mode == 41) {
            this.blurScale = progress;
            this.blurScale = this.blurScale + ((100.0f - this.blurScale) * 10);
        }
        if (this.mode == 42) {
            this.alphaLevel = progress;
        }
        if (this.mode == 43) {
            this.sizeLevel = progress;
        }
        invalidate();
    }

    /**
     * Keeps a mutable copy, so later changes to the caller's bitmap do not reach the view.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap.copy(bitmap.getConfig(), true);
        this.resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Applies the fit-to-view transform so the effects below can draw in bitmap pixel
            // coordinates.
            canvas.translate(offsetX, offsetY);
            canvas.scale(scale, scale);
            // After a capture, draw once without the fit-to-view transform.
            if (drawState == 2) {
                canvas.translate(-offsetX, -offsetY);
                canvas.scale(1 / scale, 1 / scale);
                drawState = 1;
            }
            super.onDraw(canvas);
            if (ChannelChecker.isAlternateChannel(this.activity.getPackageName())) {
                canvas.drawColor(0xff121212);
            } else {
                canvas.drawColor(0xff000000);

            }
            canvasWidth = canvas.getWidth();
            canvasHeight = canvas.getHeight();
            if (sourceBitmap != null) {
                // Zoom blur around the centre with a sharp radial focus area
                if (mode == 41) {
                    frame = 1;
                    canvas.save();
                    // The sharp image goes first; the faint zoom copies and the focus area are
                    // layered on top.
                    canvas.drawBitmap(sourceBitmap, 0, 0, null);
                    canvas.restore();
                    // Blurred at radius 1 on every draw; its size equals the source because scale
                    // is 1.
                    blurredBitmap = blurScaledBitmap(getContext(), sourceBitmap, 1f, 1f);
                    if (blurScale != 1000) {
                        while (frame < 10) {
                            canvas.save();
                            // Copy n is enlarged by n / blurScale about the centre; with blurScale
                            // 100 the nine copies grow from 1.01 to 1.09. Each is clipped by an
                            // inset of size * n / blurScale / 2 per side and drawn at alpha 20.
                            canvas.scale(frame / blurScale + 1, frame / blurScale + 1, blurredBitmap.getWidth() / 2, blurredBitmap.getHeight() / 2);
                            canvas.clipRect(sourceBitmap.getWidth() * frame / blurScale / 2, sourceBitmap.getHeight() * frame / blurScale / 2, sourceBitmap.getWidth() - sourceBitmap.getWidth() * frame / blurScale / 2, sourceBitmap.getHeight() - sourceBitmap.getHeight() * frame / blurScale / 2);
                            canvas.drawBitmap(blurredBitmap, 0, 0, softPaint);
                            canvas.restore();
                            frame++;
                        }
                    }
                    Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    BitmapShader shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    // The gradient radius is an eighth of the side plus that eighth times
                    // shapeRadius / 15, in integers: width 800 and shapeRadius 20 give 100 + 2000
                    // / 15 = 233. With null positions the three colours are spaced evenly, so the
                    // centre stays opaque to half the radius and fades out by the radius.
                    RadialGradient radialGradient1 = new RadialGradient(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() / 8 + ((sourceBitmap.getWidth() / 8) * shapeRadius / 15), new int[]{Color.WHITE, Color.WHITE, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
                    RadialGradient radialGradient2 = new RadialGradient(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getHeight() / 8 + ((sourceBitmap.getHeight() / 8) * shapeRadius / 15), new int[]{Color.WHITE, Color.WHITE, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
                    // Multiplying by white keeps the sharp pixels and by transparent removes them,
                    // so only the centre covers the blurred copies.
                    ComposeShader composeShader1 = new ComposeShader(shader, radialGradient1, PorterDuff.Mode.MULTIPLY);
                    ComposeShader composeShader2 = new ComposeShader(shader, radialGradient2, PorterDuff.Mode.MULTIPLY);
                    // The slider extremes bypass the gradient: 1 clips to a zero-radius circle, so
                    // no sharp area is drawn, and 100 clips to a circle as large as the longer
                    // side, covering the whole image.
                    if (shapeRadius == 1 || shapeRadius == 100) {
                        canvas.save();
                        Path clipPath = new Path();
                        if (shapeRadius == 1) {
                            clipPath.addCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0, Path.Direction.CW);
                        } else if (shapeRadius == 100) {
                            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                                clipPath.addCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getWidth(), Path.Direction.CW);
                            } else {
                                clipPath.addCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getHeight(), Path.Direction.CW);
                            }
                        }
                        // From API 28 the clip is applied without REPLACE, since region ops that
                        // expand the clip are rejected there for apps targeting that level.
                        if (Build.VERSION.SDK_INT >= 28) {
                            canvas.clipPath(clipPath);
                        } else {
                            canvas.clipPath(clipPath, Region.Op.REPLACE);
                        }
                        canvas.drawBitmap(sourceBitmap, 0, 0, blurMaskPaint);
                        canvas.restore();
                    } else {
                        // Picks the gradient whose radius is based on the longer side.
                        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                            shaderPaint.setShader(composeShader1);
                        } else {
                            shaderPaint.setShader(composeShader2);
                        }
                        canvas.drawRect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), shaderPaint);
                    }
                }
                // Horizontal motion blur from shifted, faded copies
                if (mode == 42) {
                    frame = 1;
                    canvas.drawBitmap(sourceBitmap, 0, 0, null);
                    blurredBitmap = blurScaledBitmap(getContext(), sourceBitmap, 1f, 1f);
                    while (frame < 40) {
                        // Alpha drops by one step every four copies and is scaled by alphaLevel
                        // percent. With 85, copy 1 gets 10 * 85 / 100 = 8 and copy 39 gets 1 * 85
                        // / 100 = 0, so the 39 faint copies build the streak together.
                        fadePaint.setAlpha((10 - frame / 4) * alphaLevel / 100);
                        // Positive shifts draw blurred copies at plus and minus n * shiftAmount /
                        // 10 pixels, so a shift of 20 reaches 78 at copy 39. Zero or negative
                        // shifts draw sharp copies one way at n * shiftAmount / 15, and zero
                        // stacks them in place.
                        if (shiftAmount > 0) {
                            canvas.save();
                            canvas.translate(frame * shiftAmount / 10, 0);
                            canvas.drawBitmap(blurredBitmap, 0, 0, fadePaint);
                            canvas.restore();
                            canvas.save();
                            canvas.translate(-frame * shiftAmount / 10, 0);
                            canvas.drawBitmap(blurredBitmap, 0, 0, fadePaint);
                            canvas.restore();
                        } else {
                            canvas.save();
                            canvas.translate(frame * shiftAmount / 15, 0);
                            canvas.drawBitmap(sourceBitmap, 0, 0, fadePaint);
                            canvas.restore();
                        }
                        frame++;
                    }
                }
                // Blurred copy brightened by a colour matrix offset
                if (mode == 43) {
                    canvas.save();
                    canvas.drawBitmap(sourceBitmap, 0, 0, null);
                    canvas.restore();
                    // Clamping to 8 keeps the integer radius radiusLevel / 8 at least 1, since the
                    // blur intrinsic rejects 0. The default 40 gives radius 5, and values above
                    // 207 exceed 25 and fall back to the unblurred source.
                    if (radiusLevel < 9) {
                        radiusLevel = 8;
                    }
                    blurredBitmap = blurScaledBitmap(getContext(), sourceBitmap, radiusLevel / 8, 1f);
                    // Adds sizeLevel / 2, in integers (35 gives 17), to red, green and blue and
                    // leaves alpha unchanged.
                    float[] colorMatrix = new float[]{1, 0, 0, 0, sizeLevel / 2, 0, 1, 0, 0, sizeLevel / 2, 0, 0, 1, 0, sizeLevel / 2, 0, 0, 0, 1, 0};
                    ColorMatrix matrix = new ColorMatrix(colorMatrix);
                    Paint colorFilterPaint = new Paint();
                    colorFilterPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
                    // The plain and brightened blurred copies go into an offscreen layer over the
                    // image bounds and are composited onto the sharp image as one when the layer
                    // is restored.
                    int layerId = canvas.saveLayer(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(blurredBitmap, 0, 0, null);
                    canvas.drawBitmap(blurredBitmap, 0, 0, colorFilterPaint);
                    canvas.restoreToCount(layerId);
                }
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reads sourceBitmap without a null check, so setSourceBitmap must come before the first
        // layout.
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();
        float ratioWidth = (bitmapWidth * 1.0f) / getWidth();
        float ratioHeight = (bitmapHeight * 1.0f) / getHeight();
        int displayHeight = 0;
        int displayWidth = 0;
        // The side with the larger bitmap-to-view ratio limits the fit. A 4000x3000 image in
        // 1080x1920 gives ratios 3.70 and 1.56, so scale is 0.27, the image shows at 1080x810 and
        // offsetY is (1920 - 810) / 2 = 555, the same rectangle getCroppedBitmap cuts out.
        if (ratioWidth > ratioHeight) {
            scale = 1 / ratioWidth;
            displayWidth = getWidth();
            displayHeight = (int) (bitmapHeight * scale);
        } else {
            scale = 1 / ratioHeight;
            displayWidth = (int) (bitmapWidth * scale);
            displayHeight = getHeight();
        }
        offsetX = (getWidth() - displayWidth) / 2f;
        offsetY = (getHeight() - displayHeight) / 2f;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event so the view keeps receiving the gesture; touchState records one or
        // two pointers, and move and up only trigger a redraw.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchState = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                invalidate();
                break;
        }
        return true;
    }

    public void setActivity(BlurActivity activity) {
        this.activity = activity;
    }
}
