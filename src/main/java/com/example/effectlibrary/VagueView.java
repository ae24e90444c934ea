/*
 * Renders one photo effect at a time from a source bitmap, picking the effect by the integer
 * effectType inside onDraw. The five setSlider methods turn raw slider positions into parameters
 * for each effect, which onDraw reads on the next invalidate. For the scatter effect, setSliderA
 * and setSliderB also regenerate a list of decorative pieces through rebuildPieces and addPiece.
 * onSizeChanged computes a fit-to-view scale and centering offsets that onDraw applies first, and
 * captureBitmap and renderEffectItem reuse onDraw by drawing the view into a fresh bitmap. Slider
 * snapshots are kept in undo and redo lists, and restored values are handed back to the hosting
 * activity; setSourceBitmap and setPaintGestureView must run before layout and touch handling read
 * those fields.
 */
package com.example.effectlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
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
import com.brinelin.imageeditlibrary.DrawableIds;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class VagueView extends View {
    /**
     * Created once in initPaints from blendMode and shared by cyanPaint and yellowPaint, so both
     * split copies blend the same way against what is already drawn under them.
     */
    private Xfermode xfermode;
    /**
     * Highest history position seen so far. updateHistoryTop only ever raises it and canRedo
     * compares against it; clearHistory leaves it untouched.
     */
    private int historyTop;
    /**
     * Raw positions of the five sliders, stored before any per-effect mapping. recordHistory
     * snapshots exactly these five values, and undo and redo write them back, so their meaning
     * depends on the effectType current at that moment.
     */
    private int sliderA;
    private int sliderB;
    private int sliderC;
    private int sliderD;
    private int sliderE;
    /**
     * Assigned only by setPaintGestureView and read without a null check by captureBitmap and both
     * gesture-locking methods, so it must be set before the first capture or touch.
     */
    private GestureFrameLayout gestureLayout;
    /**
     * Scratch slot in rebuildPieces that holds the latest decoded and scaled shape. Each piece
     * keeps its own reference because the field is replaced on every loop pass.
     */
    private Bitmap pieceBitmap;
    private Bitmap stripeBitmap;
    /**
     * Cached pre-rendered wave image for effects 52 and 53. It is rebuilt only when the matching
     * refresh flag is TRUE and reused on every other draw.
     */
    private Bitmap glitchBitmap;
    /**
     * Centering offsets in view pixels, computed by onSizeChanged. onDraw translates by them
     * before scaling, and effect 11 sizes its black margin bars from them.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Mutable copy made by setSourceBitmap. Every effect draws in this bitmap's pixel coordinates,
     * and while it is null onDraw paints only the background.
     */
    private Bitmap sourceBitmap;
    /**
     * Recomputed on every draw of effects 41, 42 and 43 with blurBitmap.
     */
    private Bitmap blurredBitmap;
    private Bitmap workBitmap;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Display size in pixels from readScreenSize. One tenth of the longer side is the base for the
     * scatter piece size.
     */
    private int screenWidth;
    private int screenHeight;
    private Paint stripePaint;
    private Paint zoomPaint;
    private Paint blurPaint;
    /**
     * Tint paints for the colour-split effects 51 and 53. Their fixed SCREEN colour filters are
     * set once in initPaints; cyanPaint and yellowPaint also get a fresh shader on each draw of
     * those effects.
     */
    private Paint magentaPaint;
    private Paint cyanPaint;
    private Paint yellowPaint;
    /**
     * Plain paint given to every saveLayer call here, so each layer is composited back at full
     * opacity with normal source-over blending.
     */
    private Paint layerPaint;
    /**
     * Replaced on every draw of the overlay and lens effects, so it always holds the image decoded
     * for the current frame.
     */
    private Bitmap overlayBitmap;
    private Paint motionPaint;
    private Paint overlayPaint;
    /**
     * Cast from the constructing context when the view is created, so this view must be inflated
     * by a VagueActivity or construction fails with ClassCastException.
     */
    VagueActivity activity = (VagueActivity) getContext();
    /**
     * Shared loop counter for the zoom rings of effect 41 and the motion passes of effect 42; each
     * of those blocks resets it to 1 before its loop.
     */
    private int loopIndex = 1;
    /**
     * Colour-split offsets for effect 51, set as slider value minus 50, so the range is -50..50
     * and 0 means no split.
     */
    private int shiftY = 0;
    private int shiftX = 10;
    /**
     * Focus size for effect 41. The values 1 and 100 switch onDraw to a hard circle drawn with
     * blurPaint instead of the radial-gradient focus.
     */
    private int zoomRadius = 20;
    /**
     * Divisor for the zoom ring scale. setSliderB maps slider 100..0 onto 100..1000, and onDraw
     * skips the rings entirely at 1000.
     */
    private float zoomStrength = 80.0F;
    /**
     * Selects the onDraw branch. Value 1 draws the unfiltered source, and renderEffectItem and
     * buildEffectItem set it back to 1 when they finish.
     */
    public int effectType = 1;
    private PorterDuff.Mode blendMode = PorterDuff.Mode.MULTIPLY;
    /**
     * Number of scatter pieces. setSliderB sets it to half the slider value.
     */
    private int pieceCount = 10;
    /**
     * Chooses both the piece shapes in rebuildPieces and the paint set-up in effect 31. Style 5
     * reuses style 1's first shape for every piece.
     */
    public int scatterStyle = 1;
    private int spareValue = 0;
    private int pieceAlpha = 255;
    /**
     * Set true only for the duration of the rebuild triggered by setSliderA or setSliderB, so
     * previous piece positions are reused; every other rebuild scatters the pieces at random.
     */
    private boolean keepPositionsOnResize = false;
    private boolean keepPositionsOnCount = false;
    /**
     * Set to 1 on a touch down and to 2 when a second finger lands.
     */
    private int touchMode = 1;
    /**
     * Uniform fit-to-view factor from onSizeChanged, applied in onDraw right after the centering
     * translate.
     */
    private float scale = 1.0F;
    /**
     * Side length of each square piece in source pixels. The constructor starts it at 60 percent
     * of a tenth of the longer screen side.
     */
    private int pieceSize = 36;
    private int scatterBrightness = 5;
    private int scatterOpacity = 70;
    /**
     * Field initializers run before the constructor body calls readScreenSize, so screenWidth and
     * screenHeight are still 0 here and both fields start at 0. rebuildPieces overwrites them for
     * each random piece.
     */
    private int pieceX = this.screenWidth / 2;
    private int pieceY = this.screenHeight / 2;
    /**
     * Motion-blur settings for effect 42: the shift is slider minus 50 and the intensity is a
     * percentage applied to each pass's alpha.
     */
    private int motionShift = 20;
    private int motionIntensity = 85;
    private int glowRadius = 40;
    private int glowBrightness = 35;
    /**
     * Spotlight settings for effect 11 as raw slider values 0..100. X and Y of 50 put the spot at
     * the image centre.
     */
    private int spotlightSize = 50;
    private int spotlightY = 50;
    private int spotlightX = 50;
    private int spotlightZoom = 50;
    private int spotlightDarkness = 100;
    /**
     * Both refresh flags below start from this TRUE value, so the first draw of effect 52 or 53
     * always pre-renders its wave image.
     */
    private Boolean initialRefresh = Boolean.TRUE;
    /**
     * Vignette strength for effect 12, computed from slider A as (100 - i) / 5, so the slider
     * range 0..100 maps to 20..0.
     */
    private int vignetteStrength = 0;
    private int prismOffset = 100;
    private int prismBrightness = 50;
    private int overlayOpacity = 100;
    private int overlayWarmth = 60;
    /**
     * Lens settings for effects 26-28. The lens is drawn at lensScale * 3 / 100 of its size, and X
     * and Y of 50 centre it.
     */
    private int lensScale = 8;
    private int lensY = 60;
    private int lensX = 60;
    /**
     * Frame window settings for effect 54; rotation is turned into degrees as frameRotation * -90
     * / 100.
     */
    private int frameSize = 50;
    private int frameY = 50;
    private int frameX = 50;
    private int frameRotation = 0;
    private int frameFade = 75;
    /**
     * Circle window settings for effect 55; circleHue is already scaled into 0..90 by setSliderD.
     */
    private int circleSize = 75;
    private int circleY = 50;
    private int circleX = 50;
    private int circleHue = 0;
    private int circleFade = 60;
    /**
     * Two-window settings for effect 56; dualSpread also chooses which vertical offset formula
     * onDraw uses.
     */
    private int dualSize = 50;
    private int dualY = 50;
    private int dualX = 50;
    private int dualSpread = 50;
    private int dualFade = 50;
    /**
     * 201 by 201 vertices equals 40401. drawBitmapMesh with 200 by 200 cells needs exactly (200 +
     * 1) * (200 + 1) vertex pairs, hence the arrays of twice that length.
     */
    private int meshPointCount = 40401;
    private float[] meshVerts = new float[40401 * 2];
    private float[] meshVertsRef = new float[40401 * 2];
    /**
     * Undistorted vertex positions. Each wave pass computes x from these values, so repeated draws
     * never compound the distortion.
     */
    private float[] meshOrigin = new float[40401 * 2];
    /**
     * Added directly to the sine argument as radians. A phase of exactly 1.0 draws the source
     * without the mesh.
     */
    private float wavePhase = 0.2F;
    private int glitchShiftY = 0;
    private int glitchShiftX = -10;
    /**
     * Stripe placement for effect 52 as a raw slider value; 1 hides all stripes.
     */
    private int stripePosition = 30;
    private float glitchWavePhase = 0.2F;
    /**
     * Public so callers can force a fresh pre-render of effect 52 or 53; onDraw resets each flag
     * to FALSE after using it.
     */
    public Boolean refreshWave = initialRefresh;
    public Boolean refreshGlitch = initialRefresh;
    private boolean resetPending = false;
    /**
     * A value of 2 tells the next onDraw to apply the offscreen branch once, and onDraw sets it
     * back to 1 right away.
     */
    private int drawMode = 1;
    /**
     * Brightness offset added to each channel in the desaturated bases of effects 54, 55 and 56.
     */
    private int lightValue = 25;
    /**
     * undoStack keeps the first pushed entry as a base that doUndo never pops. redoStack holds
     * undone entries, newest last.
     */
    private List<ImageAdjustments> undoStack;
    private List<ImageAdjustments> redoStack;
    /**
     * Scatter pieces in drawing order, rebuilt as a new list by each rebuildPieces call.
     */
    private List<TransformState> pieces;

    /**
     * Delegates to the two-argument constructor, which delegates to the three-argument one, so
     * every construction path runs the same set-up.
     */
    public VagueView(Context context) {
        this(context, null);
    }

    /**
     * Turns off panning, zooming and double-tap on the surrounding gesture layout when a second
     * finger lands; it fails with NullPointerException if setPaintGestureView was never called.
     */
    private void lockGestures() {
        gestureLayout.getController().getSettings().setPanEnabled(false).setZoomEnabled(false)
                .setDoubleTapEnabled(false);
    }

    /**
     * Builds the shared paints once. Paints that depend on sliders are created locally in onDraw
     * instead. zoomPaint's alpha of 20 keeps each of up to nine stacked zoom rings faint; effect
     * 42 overwrites motionPaint's alpha on every pass.
     */
    private void initPaints() {
        stripePaint = new Paint();
        zoomPaint = new Paint();
        zoomPaint.setAlpha(20);
        motionPaint = new Paint();
        motionPaint.setAlpha(10);
        blurPaint = new Paint();
        // The 50-pixel INNER blur softens edges inward. This paint draws the magnified spot in
        // effect 11 and the full-or-empty focus circle in effect 41.
        blurPaint.setMaskFilter(new BlurMaskFilter(50.0F, BlurMaskFilter.Blur.INNER));
        magentaPaint = new Paint();
        cyanPaint = new Paint();
        layerPaint = new Paint();
        // Flag value 3 combines ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG, so the yellow copy is
        // sampled smoothly while the cyan and magenta paints use default flags.
        yellowPaint = new Paint(3);
        // The cast is only so the same object can be stored in the field and handed to both
        // paints. With the default blendMode of MULTIPLY, the cyan and yellow copies darken what
        // lies beneath.
        PorterDuffXfermode porterDuffXfermode = (PorterDuffXfermode) (xfermode = new PorterDuffXfermode(blendMode));
        cyanPaint.setXfermode(porterDuffXfermode);
        yellowPaint.setXfermode(xfermode);
        // SCREEN filters lighten each copy toward its fixed tint instead of darkening it. These
        // colours never change after construction.
        magentaPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#E600FF"), PorterDuff.Mode.SCREEN));
        cyanPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#00FBAB"), PorterDuff.Mode.SCREEN));
        yellowPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFDD00"), PorterDuff.Mode.SCREEN));
        overlayPaint = new Paint();
    }

    /**
     * Returns the bitmap resized by ratio and then blurred with the RenderScript intrinsic
     * Gaussian blur on a four-channel 8-bit element. The blurred pixels are copied back into the
     * scaled bitmap, so that object is what comes back. Any exception, such as a radius outside
     * the intrinsic's accepted range of above 0 up to 25, returns the input bitmap unblurred
     * instead of an error. Every caller here passes ratio 1.0, which keeps the dimensions.
     */
    private static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius, float ratio) {
        RenderScript script = null;
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio),
                    (int) (bitmap.getHeight() * ratio), false);
            // The RenderScript context is created after scaling, so a failure while scaling needs
            // no clean-up. The catch destroys the context only when creation succeeded.
            script = RenderScript.create(context);
            // Usage flag 1 is USAGE_SCRIPT, which lets the blur kernel read this allocation.
            Allocation input = Allocation.createFromBitmap(script, scaled, Allocation.MipmapControl.MIPMAP_NONE, 1);
            // The output reuses the input's Type, so it has the same size and element, as forEach
            // requires.
            Allocation output = Allocation.createTyped(script, input.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
            blur.setInput(input);
            blur.setRadius(radius);
            blur.forEach(output);
            output.copyTo(scaled);
            script.destroy();
            return scaled;
        } catch (Exception e) {
            if (script != null) {
                script.destroy();
            }
            return bitmap;
        }
    }

    /**
     * Stores the display size in pixels. These values feed only the piece size in the constructor
     * and in setSliderA, not the fit-to-view scale, which comes from the view's own size.
     */
    private void readScreenSize() {
        new DisplayMetrics();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        screenWidth = widthPixels;
        screenHeight = heightPixels;
    }

    /**
     * Raises historyTop to undoStack.size() - 1 when nothing can be redone, or to that plus
     * redoStack.size() otherwise, and never lowers it. Example: three recordHistory calls give an
     * undo size of 3 and historyTop 2. One undo leaves sizes 2 and 1, so 2 - 1 + 1 = 2 and the
     * value stays at 2.
     */
    public void updateHistoryTop() {
        if (redoStack.size() == 0) {
            if (undoStack.size() - 1 > historyTop) {
                historyTop = undoStack.size() - 1;
            }
        } else if (redoStack.size() > 0 && undoStack.size() - 1 + redoStack.size() > historyTop) {
            historyTop = undoStack.size() - 1 + redoStack.size();
        }
    }

    /**
     * Replaces both lists with new empty ones. historyTop keeps its old value, so canRedo keeps
     * comparing against the earlier top.
     */
    public void clearHistory() {
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();
    }

    /**
     * Draws the whole view, letterbox margins included, into a bitmap the size of the view, then
     * crops the centred rectangle where the image sits, using the gesture layout's size as the
     * frame. Example: a 4000x3000 source in a 1080x1500 layout has ratio 1.333 against 0.72, so
     * the image is 1080 / 1.333 = 810 tall and the crop starts at y = (1500 - 810) / 2 = 345.
     * Returns null while no source is set.
     */
    public Bitmap captureBitmap() {
        if (sourceBitmap != null) {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            int layoutWidth = gestureLayout.getWidth();
            int layoutHeight = gestureLayout.getHeight();
            Bitmap result;
            // Only a strictly wider source takes this branch; squares go to the portrait branch.
            // When the source ratio beats the layout's width-to-height ratio, the image fills the
            // width and the bands lie above and below; otherwise it fills the height and the bands
            // lie left and right.
            if (width > height) {
                float ratio = width * 1.0F / height * 1.0F;
                float fWidth = layoutWidth;
                float fHeight = layoutHeight;
                if (ratio > fWidth * 1.0F / fHeight * 1.0F) {
                    float size = fWidth / ratio;
                    result = BitmapUtil.cropBitmap(bitmap, 0, (layoutHeight - Math.round(size)) / 2, layoutWidth,
                            Math.round(size), true);
                } else {
                    float size = fHeight * ratio;
                    result = BitmapUtil.cropBitmap(bitmap, (layoutWidth - Math.round(size)) / 2, 0, Math.round(size),
                            layoutHeight, true);
                }
            } else {
                // Portrait and square sources compare height over width. Example: a 3000x4000
                // source in a 1080x1500 layout gives 1.333, which is not above 1500 / 1080 =
                // 1.389, so the image fills the width at 1080 * 1.333 = 1440 tall and is cropped
                // from y = 30.
                float ratio = height * 1.0F / width * 1.0F;
                float fHeight = layoutHeight;
                float fWidth = layoutWidth;
                if (ratio > fHeight * 1.0F / fWidth * 1.0F) {
                    float size = fHeight / ratio;
                    result = BitmapUtil.cropBitmap(bitmap, (layoutWidth - Math.round(size)) / 2, 0, Math.round(size),
                            layoutHeight, true);
                } else {
                    float size = fWidth * ratio;
                    result = BitmapUtil.cropBitmap(bitmap, 0, (layoutHeight - Math.round(size)) / 2, layoutWidth,
                            Math.round(size), true);
                }
            }
            // drawMode 1 keeps the next onDraw on the fit-to-view path after the capture.
            drawMode = 1;
            return result;
        }
        return null;
    }

    /**
     * Stores the raw value for history on every call. The value has a meaning only for effect 11
     * (darkness), 26-28 (tint strength) and 54, 55 and 56 (fade); for any other effect, only
     * sliderE changes before the redraw.
     */
    public void setSliderE(int i) {
        sliderE = i;
        int type = effectType;
        if (type == 11) {
            spotlightDarkness = i;
        }
        if (type == 26 || type == 27 || type == 28) {
            overlayWarmth = i;
        }
        if (type == 54) {
            frameFade = i;
        }
        if (type == 55) {
            circleFade = i;
        }
        if (type == 56) {
            dualFade = i;
        }
        invalidate();
    }

    /**
     * Stores the raw value, then maps it to the first parameter of the current effect. Each group
     * is a separate if on distinct effect numbers, so at most one mapping applies. Effect types
     * with no matching branch only record sliderE-style raw state and redraw.
     */
    public void setSliderA(int i) {
        sliderA = i;
        int type = effectType;
        if (type == 11) {
            spotlightSize = i;
        }
        if (type == 12) {
            // Inverts and compresses the slider: 100 gives 0, 50 gives 10 and 0 gives 20. onDraw
            // uses this value as the vignette strength.
            vignetteStrength = (100 - i) / 5;
        }
        if (type == 13) {
            prismOffset = i;
        }
        // The same list of 25 overlay effect types appears in setSliderB and onDraw; a new overlay
        // type must be added to all three lists to get both sliders and drawing.
        if (type == 21 || type == 22 || type == 23 || type == 24 || type == 25 || type == 32 || type == 33
                || type == 34 || type == 35 || type == 36 || type == 37 || type == 60 || type == 61 || type == 62
                || type == 63 || type == 64 || type == 65 || type == 66 || type == 67 || type == 68 || type == 69
                || type == 70 || type == 71 || type == 72 || type == 73) {
            overlayOpacity = i;
        }
        if (type == 26 || type == 27 || type == 28) {
            lensScale = i;
        }
        // Scatter piece size is a tenth of the longer screen side times the slider percentage: on
        // a 1080x2400 screen, slider 60 gives 2400 / 10 * 60 / 100 = 144. The flag is raised only
        // around the rebuild, so existing pieces keep their positions while their size changes,
        // and later rebuilds, such as a touch up, scatter anew.
        if (type == 31) {
            keepPositionsOnResize = true;
            int width = this.screenWidth;
            int height = this.screenHeight;
            if (width > height) {
                pieceSize = width / 10 * i / 100;
            } else {
                pieceSize = height / 10 * i / 100;
            }
            rebuildPieces();
            keepPositionsOnResize = false;
        }
        int current = effectType;
        if (current == 41) {
            zoomRadius = i;
        }
        // Centres the slider at 50, so the shift runs -50..50. Its sign picks between the
        // two-sided blurred trail and the one-sided sharp trail in onDraw.
        if (current == 42) {
            motionShift = i - 50;
        }
        if (current == 43) {
            glowRadius = i;
        }
        if (current == 51) {
            // Colour-split offsets are slider minus 50 in both axes, so 50 puts all three copies
            // on top of each other.
            shiftY = i - 50;
        }
        if (current == 54) {
            frameSize = i;
        }
        if (current == 55) {
            circleSize = i;
        }
        if (current == 56) {
            dualSize = i;
        }
        // Sets the wave phase from the raw slider value, which the mesh uses as radians, and
        // raises refreshWave so the next draw of effect 52 re-renders the cached wave image
        // instead of reusing it.
        if (current == 52) {
            refreshWave = Boolean.TRUE;
            wavePhase = i;
        }
        if (current == 53) {
            glitchShiftY = i - 50;
        }
        invalidate();
    }

    /**
     * Fourth slider: zoom for the spotlight, overlay opacity for the lens effects, brightness for
     * scatter, rotation for the frame, hue for the circle and spread for the two windows.
     */
    public void setSliderD(int i) {
        sliderD = i;
        int type = effectType;
        if (type == 11) {
            spotlightZoom = i;
        }
        if (type == 26 || type == 27 || type == 28) {
            overlayOpacity = i;
        }
        if (type == 31) {
            scatterBrightness = i;
        }
        if (type == 54) {
            frameRotation = i;
        }
        if (type == 55) {
            // Maps 0..100 onto 0..90, which covers the three 30-wide hue bands in effect 55; for
            // example, 45 becomes 40.
            circleHue = i * 9 / 10;
        }
        if (type == 56) {
            dualSpread = i;
        }
        invalidate();
    }

    /**
     * Switches the effect and redraws. It does not rebuild pieces or raise refresh flags, so the
     * scatter effect shows whatever pieces the last rebuild produced.
     */
    public void setEffectType(int i) {
        effectType = i;
        invalidate();
    }

    /**
     * Second slider. Like setSliderA, it stores the raw value first and then applies at most one
     * per-effect mapping.
     */
    public void setSliderB(int i) {
        sliderB = i;
        int type = effectType;
        if (type == 11) {
            spotlightY = i;
        }
        if (type == 13) {
            prismBrightness = i;
        }
        if (type == 21 || type == 22 || type == 23 || type == 24 || type == 25 || type == 32 || type == 33
                || type == 34 || type == 35 || type == 36 || type == 37 || type == 60 || type == 61 || type == 62
                || type == 63 || type == 64 || type == 65 || type == 66 || type == 67 || type == 68 || type == 69
                || type == 70 || type == 71 || type == 72 || type == 73) {
            overlayWarmth = i;
        }
        if (type == 26 || type == 27 || type == 28) {
            lensY = i;
        }
        // Piece count is half the slider, so 50 gives 25. With the count flag raised, existing
        // pieces keep their positions in order, extra pieces are placed at random, and any surplus
        // old positions are dropped.
        if (type == 31) {
            keepPositionsOnCount = true;
            pieceCount = i / 2;
            rebuildPieces();
            keepPositionsOnCount = false;
        }
        int current = effectType;
        // Maps slider 100 to 100, 50 to 50 + 500 = 550 and 0 to 1000. onDraw divides by this
        // value, so larger means fainter ring growth, and 1000 switches the rings off.
        if (current == 41) {
            float f = i;
            zoomStrength = f;
            zoomStrength = f + (100.0F - f) * 10.0F;
        }
        if (current == 42) {
            motionIntensity = i;
        }
        if (current == 43) {
            glowBrightness = i;
        }
        if (current == 51) {
            // Same centring as setSliderA: slider minus 50 gives a -50..50 split offset.
            shiftX = i - 50;
        }
        if (current == 54) {
            frameY = i;
        }
        if (current == 55) {
            circleY = i;
        }
        if (current == 56) {
            dualY = i;
        }
        if (current == 52) {
            // Raw stripe position. onDraw tests it against overlapping ranges to decide how many
            // stripes to show and where.
            stripePosition = i;
        }
        if (current == 53) {
            glitchShiftX = i - 50;
        }
        invalidate();
    }

    /**
     * Third slider: horizontal position for the spotlight, lens, frame, circle and two-window
     * effects, and piece opacity for scatter.
     */
    public void setSliderC(int i) {
        sliderC = i;
        int type = effectType;
        if (type == 11) {
            spotlightX = i;
        }
        if (type == 26 || type == 27 || type == 28) {
            lensX = i;
        }
        if (type == 31) {
            scatterOpacity = i;
        }
        if (type == 54) {
            frameX = i;
        }
        if (type == 55) {
            circleX = i;
        }
        if (type == 56) {
            dualX = i;
        }
        // Effect 53's phase comes from slider C and is used as radians. Raising refreshGlitch
        // makes the next draw rebuild the cached glitch image.
        if (type == 53) {
            glitchWavePhase = i;
            refreshGlitch = Boolean.TRUE;
        }
        invalidate();
    }

    /**
     * Regenerates the scatter pieces. Each slot decodes a shape chosen by step and scatterStyle,
     * scales it to a pieceSize square, and places it on a 20-pixel grid in source coordinates,
     * either at a previous position or at a random cell. Exceptions and OutOfMemoryError are
     * swallowed, leaving the list as far as it got; with no source set, the NullPointerException
     * comes after the list is reset, so pieces ends up empty.
     */
    public void rebuildPieces() {
        try {
            int count = pieceCount;
            HashSet<Integer> usedColumns = new HashSet<>();
            HashSet<Integer> usedRows = new HashSet<>();
            Random random = new Random();
            Random randomY = new Random();
            List<TransformState> previous = new ArrayList<>();
            Iterator<TransformState> iterator = pieces.iterator();
            // The old list is copied only when a keep flag is set. Otherwise previous stays empty
            // and every piece gets a random position.
            if (keepPositionsOnResize || keepPositionsOnCount) {
                while (iterator.hasNext()) {
                    previous.add(iterator.next());
                }
            }
            pieces = new ArrayList<>();
            int reused = 0;
            // step cycles through four shapes. Tracing pieceCount 10 with no rejected cells: steps
            // 1-4 add four pieces and wrap with count 7; steps 2-4 add three and wrap with count
            // 4; steps 2-4 add three and wrap with count 1. The next step, 2, fails 2 < 2, so
            // exactly 10 pieces are added.
            for (int step = 1; step < count + 1; step++) {
                if (step == 1) {
                    // Style 1 uses its first shape at steps 1 and 2, style 4 repeats shape 2 at
                    // step 4, and style 7 repeats shape 3 at step 4. A style outside 1..7 leaves
                    // pieceBitmap as it was.
                    if (scatterStyle == 1) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle1Piece1);
                    }
                    if (scatterStyle == 2) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle2Piece1);
                    }
                    if (scatterStyle == 3) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle3Piece1);
                    }
                    if (scatterStyle == 4) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle4Piece1);
                    }
                    if (scatterStyle == 5) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle1Piece1);
                    }
                    if (scatterStyle == 6) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle6Piece1);
                    }
                    if (scatterStyle == 7) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle7Piece1);
                    }
                }
                if (step == 2) {
                    if (scatterStyle == 1) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle1Piece1);
                    }
                    if (scatterStyle == 2) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle2Piece2);
                    }
                    if (scatterStyle == 3) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle3Piece2);
                    }
                    if (scatterStyle == 4) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle4Piece2);
                    }
                    if (scatterStyle == 5) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle1Piece1);
                    }
                    if (scatterStyle == 6) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle6Piece2);
                    }
                    if (scatterStyle == 7) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle7Piece2);
                    }
                }
                if (step == 3) {
                    if (scatterStyle == 1) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle1Piece3);
                    }
                    if (scatterStyle == 2) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle2Piece3);
                    }
                    if (scatterStyle == 3) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle3Piece3);
                    }
                    if (scatterStyle == 4) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle4Piece3);
                    }
                    if (scatterStyle == 5) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle1Piece1);
                    }
                    if (scatterStyle == 6) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle6Piece3);
                    }
                    if (scatterStyle == 7) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle7Piece3);
                    }
                }
                if (step == 4) {
                    if (scatterStyle == 1) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle1Piece4);
                    }
                    if (scatterStyle == 2) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle2Piece4);
                    }
                    if (scatterStyle == 3) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle3Piece4);
                    }
                    if (scatterStyle == 4) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle4Piece2);
                    }
                    if (scatterStyle == 5) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle1Piece1);
                    }
                    if (scatterStyle == 6) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle6Piece4);
                    }
                    if (scatterStyle == 7) {
                        pieceBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.scatterStyle7Piece3);
                    }
                    // cycle through the four piece shapes again
                    count -= 3;
                    // Setting step to 1 lets the loop's step++ resume at shape 2, so shape 1
                    // appears only on the first pass. count drops by 3 on every wrap, which is
                    // what lets the loop end.
                    step = 1;
                }
                // createScaledBitmap rejects a zero size with IllegalArgumentException, so a piece
                // size of 0, which scatter slider A at 0 produces, is raised to 1.
                if (this.pieceSize == 0) {
                    this.pieceSize = 1;
                }
                // The decoded resource is copied to a mutable ARGB_8888 bitmap before scaling, so
                // each piece gets its own scaled bitmap.
                Bitmap bitmap = pieceBitmap = pieceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                int size = this.pieceSize;
                pieceBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                // Random grid cell. nextInt needs a positive bound, so a source under 20 pixels
                // wide or tall throws here and the catch ends the rebuild.
                int column = random.nextInt(sourceBitmap.getWidth() / 20);
                int row = randomY.nextInt(sourceBitmap.getHeight() / 20);
                // On a resize, previous positions are reused in their earlier order while any
                // remain. Once they run out, placement falls through to the random path below.
                if (keepPositionsOnResize && previous.size() > reused) {
                    addPiece(previous.get(reused).getX(), previous.get(reused).getY(), effectType, pieceAlpha,
                            pieceCount, this.pieceSize, pieceBitmap);
                } else {
                    if (!keepPositionsOnCount) {
                        // A cell is rejected only when its column and its row have each been used
                        // before, possibly by different pieces: cell (3,5) is rejected after (3,9)
                        // and (7,5). step-- cancels the loop's increment, so the same shape is
                        // retried with a new random cell.
                        if (usedColumns.contains(column) && usedRows.contains(row)) {
                            step--;
                            continue;
                        } else {
                            usedColumns.add(column);
                            usedRows.add(row);
                            // Cell indices times 20 give the top-left position in source pixels,
                            // so every random piece snaps to a 20-pixel grid.
                            pieceX = column * 20;
                            pieceY = row * 20;
                        }
                        addPiece(pieceX, pieceY, effectType, pieceAlpha, pieceCount, this.pieceSize, pieceBitmap);
                        continue;
                    }
                    // During a count change, once the previous positions are used up, the extra
                    // pieces are placed at random exactly as on the plain path.
                    if (previous.size() <= reused) {
                        if (usedColumns.contains(column) && usedRows.contains(row)) {
                            step--;
                            continue;
                        } else {
                            usedColumns.add(column);
                            usedRows.add(row);
                            pieceX = column * 20;
                            pieceY = row * 20;
                        }
                        addPiece(pieceX, pieceY, effectType, pieceAlpha, pieceCount, this.pieceSize, pieceBitmap);
                        continue;
                    }
                    addPiece(previous.get(reused).getX(), previous.get(reused).getY(), effectType, pieceAlpha,
                            pieceCount, this.pieceSize, pieceBitmap);
                }
                // Only the reuse paths reach this line, because the random paths continue first.
                // reused therefore walks the previous list in order.
                reused++;
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Runs on every touch down and turns off pan, zoom and double-tap on the gesture layout, the
     * same settings lockGestures applies on a second finger.
     */
    public void disableGestures() {
        gestureLayout.getController().getSettings().setPanEnabled(false).setZoomEnabled(false)
                .setDoubleTapEnabled(false);
    }

    /**
     * Keeps a mutable copy in the caller's config so later changes to the passed bitmap do not
     * reach the effects, and allocates a blank working bitmap of the same size. Mesh vertices,
     * pieces and cached wave images are not rebuilt here. This must run before the first layout,
     * because onSizeChanged reads the source without a null check.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap.copy(bitmap.getConfig(), true);
        workBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * True from two entries upward, because the first entry is the base state that doUndo never
     * removes.
     */
    public boolean canUndo() {
        return undoStack.size() - 1 > 0;
    }

    /**
     * Sets the effect and style and rebuilds pieces, but draws nothing. It returns an item
     * carrying only the name and resource id, with a null bitmap. effectType returns to 1 on every
     * path, and drawMode stays 2 until the next onDraw uses it.
     */
    public EffectItem buildEffectItem(int type, int style, String name, int resId) {
        try {
            effectType = type;
            scatterStyle = style;
            rebuildPieces();
            if (sourceBitmap != null) {
                drawMode = 2;
                effectType = 1;
                EffectItem effectItem = new EffectItem();
                effectItem.setBitmap(null);
                effectItem.setName(name);
                effectItem.setResId(resId);
                return effectItem;
            }
            effectType = 1;
            return null;
        } catch (Exception e) {
            effectType = 1;
            return null;
        }
    }

    /**
     * Applies the fit transform, fills the background, then runs the effect block matching
     * effectType, drawing in source-pixel coordinates. Effects 52 and 53 call renderEffectItem,
     * which re-enters this method with type 551 or 561 and then has its type restored. Every
     * Exception and OutOfMemoryError is swallowed, so a failing effect leaves a partly drawn frame
     * instead of crashing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Translating before scaling maps source pixel (x, y) to (offsetX + x * scale, offsetY
            // + y * scale). With scale 0.27 and offsetY 345, source row 3000 lands at 345 + 810 =
            // 1155.
            canvas.translate(offsetX, offsetY);
            float scale = this.scale;
            canvas.scale(scale, scale);
            // drawing into an offscreen bitmap: undo the fit-to-view transform
            if (drawMode == 2) {
                canvas.translate(-offsetX, -offsetY);
                float currentScale = this.scale;
                canvas.scale(1.0F / currentScale, 1.0F / currentScale);
                drawMode = 1;
            }
            super.onDraw(canvas);
            // When isVariantD is true, the background is the other packed ARGB constant; otherwise
            // it is -16777216, which is opaque black. The fill goes under every effect, so
            // transparent areas of any effect show this colour.
            if (ChannelChecker.isVariantD(this.activity.getPackageName())) {
                canvas.drawColor(-15592942);
            } else {
                canvas.drawColor(-16777216);
            }
            canvasWidth = canvas.getWidth();
            canvasHeight = canvas.getHeight();
            // While no source is set, only the background is drawn.
            Bitmap source = sourceBitmap;
            if (source != null) {
                if (effectType == 1) {
                    canvas.drawBitmap(source, 0.0F, 0.0F, null);
                }
                if (effectType == 11) {
                    try {
                        canvas.save();
                        int darkness = this.spotlightDarkness;
                        // The colour matrix subtracts the darkness from red, green and blue and
                        // leaves alpha alone. At darkness 100, a channel value of 150 becomes 50
                        // and anything below 100 clamps to 0.
                        ColorMatrix matrix = new ColorMatrix(new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0 - darkness, 0.0F,
                                1.0F, 0.0F, 0.0F, 0 - darkness, 0.0F, 0.0F, 1.0F, 0.0F, 0 - darkness, 0.0F, 0.0F, 0.0F,
                                1.0F, 0.0F});
                        Paint paint = new Paint();
                        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                        canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint);
                        canvas.restore();
                        canvas.save();
                        Path path = new Path();
                        int size = this.spotlightSize;
                        // Size 0 gives a zero-radius circle that hides the spot. Size 100 uses the
                        // longer side as radius from the centre, covering the whole image whatever
                        // X and Y are.
                        if (size == 0) {
                            path.addCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.0F,
                                    Path.Direction.CW);
                        } else if (size == 100) {
                            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                                path.addCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2,
                                        sourceBitmap.getWidth(), Path.Direction.CW);
                            } else {
                                path.addCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2,
                                        sourceBitmap.getHeight(), Path.Direction.CW);
                            }
                        } else if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                            path.addCircle(
                                    sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() / 2 * (spotlightX - 50) / 50,
                                    sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() / 2 * (spotlightY - 50) / 50,
                                    sourceBitmap.getWidth() / 32 + sourceBitmap.getWidth() / 32 * this.spotlightSize / 5,
                                    Path.Direction.CW);
                        } else {
                            path.addCircle(
                                    sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() / 2 * (spotlightX - 50) / 50,
                                    sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() / 2 * (spotlightY - 50) / 50,
                                    sourceBitmap.getHeight() / 32
                                            + sourceBitmap.getHeight() / 32 * this.spotlightSize / 5,
                                    Path.Direction.CW);
                        }
                        // From API 28, clipPath with region ops other than INTERSECT and
                        // DIFFERENCE throws IllegalArgumentException, so newer versions use the
                        // intersecting form and older ones keep REPLACE.
                        if (Build.VERSION.SDK_INT >= 28) {
                            canvas.clipPath(path);
                        } else {
                            canvas.clipPath(path, Region.Op.REPLACE);
                        }
                        // Magnifies the spot around its own centre by 1 + zoom / 100, so 50 gives
                        // 1.5, and draws it through blurPaint so the circle's edge is softened
                        // inward.
                        int zoom = this.spotlightZoom;
                        canvas.scale(zoom / 100.0F + 1.0F, zoom / 100.0F + 1.0F,
                                sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() / 2 * (spotlightX - 50) / 50,
                                sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() / 2 * (spotlightY - 50) / 50);
                        canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, blurPaint);
                        canvas.restore();
                        // After the clip is restored, black bars sized from offsetY and the scale
                        // are drawn just above and just below the image, covering any magnified
                        // spot content drawn beyond its edges.
                        if (offsetY > 0.0F) {
                            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), (int) (offsetY * this.scale),
                                    Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.parseColor("#000000"));
                            canvas.drawBitmap(bitmap, 0.0F, -(int) (offsetY * this.scale), null);
                            canvas.drawBitmap(bitmap, 0.0F, sourceBitmap.getHeight(), null);
                        }
                        float x = offsetX;
                        // The left and right bars are twice the scaled horizontal offset wide and
                        // sit just outside the image's left and right edges.
                        if (x > 0.0F) {
                            Bitmap bitmap = Bitmap.createBitmap((int) (x * this.scale) * 2, sourceBitmap.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.parseColor("#000000"));
                            canvas.drawBitmap(bitmap, -(int) (offsetX * this.scale) * 2, 0.0F, null);
                            canvas.drawBitmap(bitmap, sourceBitmap.getWidth(), 0.0F, null);
                        }
                    } catch (Exception e) {
                    }
                }
                // The bitmap shader is multiplied by a radial gradient from opaque white (-1) to
                // transparent (0) with stops at 0.2 and 0.6. Pixels within 20 percent of the
                // radius stay fully visible and fade out by 60 percent, and the faded area shows
                // the background.
                if (effectType == 12) {
                    try {
                        float[] positions = {0.2F, 0.6F};
                        Paint paint = new Paint(1);
                        Shader.TileMode mode = Shader.TileMode.CLAMP;
                        BitmapShader shader = new BitmapShader(sourceBitmap, mode, mode);
                        RadialGradient gradient;
                        RadialGradient gradient1;
                        // setSliderA produces strengths 0..20 for sliders 0..100, so that range
                        // always takes the else branch.
                        if (this.vignetteStrength > 200) {
                            float cx = sourceBitmap.getWidth() / 2;
                            float cy = sourceBitmap.getHeight() / 2;
                            float radius = sourceBitmap.getWidth()
                                    + sourceBitmap.getWidth() / 2 * this.vignetteStrength / 10;
                            gradient = new RadialGradient(cx, cy, radius, new int[]{-1, 0}, positions,
                                    Shader.TileMode.CLAMP);
                            float cx1 = sourceBitmap.getWidth() / 2;
                            float cy1 = sourceBitmap.getHeight() / 2;
                            float radius1 = sourceBitmap.getHeight()
                                    + sourceBitmap.getHeight() / 2 * this.vignetteStrength / 10;
                            gradient1 = new RadialGradient(cx1, cy1, radius1, new int[]{-1, 0}, positions,
                                    Shader.TileMode.CLAMP);
                        } else {
                            float cx = sourceBitmap.getWidth() / 2;
                            float cy = sourceBitmap.getHeight() / 2;
                            float width = sourceBitmap.getWidth();
                            int halfWidth = sourceBitmap.getWidth() / 2;
                            int strength = this.vignetteStrength;
                            // The radius is side + half side * s / (15.1 - s * 15 / 19), with s *
                            // 15 / 19 in integer arithmetic. Width 1000 and s 10 give 15.1 - 7 =
                            // 8.1 and 1000 + 5000 / 8.1 ≈ 1617. At s 20 the divisor is 0.1 and the
                            // radius is 101000, so the whole image lies inside the fully visible
                            // stop; s 0 gives a radius equal to the width.
                            float radius = width + halfWidth * strength / (15.1F - strength * 15 / 19);
                            gradient = new RadialGradient(cx, cy, radius, new int[]{-1, 0}, positions,
                                    Shader.TileMode.CLAMP);
                            float cx1 = sourceBitmap.getWidth() / 2;
                            float cy1 = sourceBitmap.getHeight() / 2;
                            float height = sourceBitmap.getHeight();
                            int halfHeight = sourceBitmap.getHeight() / 2;
                            int strength1 = this.vignetteStrength;
                            float radius1 = height + halfHeight * strength1 / (15.1F - strength1 * 15 / 19);
                            gradient1 = new RadialGradient(cx1, cy1, radius1, new int[]{-1, 0}, positions,
                                    Shader.TileMode.CLAMP);
                        }
                        ComposeShader shader1 = new ComposeShader(shader, gradient, PorterDuff.Mode.MULTIPLY);
                        ComposeShader shader2 = new ComposeShader(shader, gradient1, PorterDuff.Mode.MULTIPLY);
                        // Landscape sources use the width-based gradient; portrait and square ones
                        // use the height-based gradient, so the fade follows the longer side.
                        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                            paint.setShader(shader1);
                        } else {
                            paint.setShader(shader2);
                        }
                        canvas.drawRect(0.0F, 0.0F, sourceBitmap.getWidth(), sourceBitmap.getHeight(), paint);
                        Paint paint1 = new Paint(1);
                        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                            float radius = sourceBitmap.getWidth() / 2 * (this.vignetteStrength + 1) / 101 / 2;
                            paint1.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER));
                        } else {
                            float radius = sourceBitmap.getHeight() / 2 * (this.vignetteStrength + 1) / 101 / 2;
                            paint1.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER));
                        }
                    } catch (Exception e) {
                    }
                }
                // Draws a brightened base and then two shifted, faded ghosts plus a centred copy,
                // all sharing one colour filter.
                if (effectType == 13) {
                    ColorMatrix matrix = new ColorMatrix();
                    int brightness = this.prismBrightness;
                    // Adds prismBrightness / 5, in integer arithmetic, to each colour channel: the
                    // default 50 adds 10.
                    matrix.set(new float[]{1.0F, 0.0F, 0.0F, 0.0F, brightness / 5, 0.0F, 1.0F, 0.0F, 0.0F,
                            brightness / 5, 0.0F, 0.0F, 1.0F, 0.0F, brightness / 5, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                    Paint paint = new Paint();
                    paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint);
                    canvas.save();
                    // The first ghost shifts left by w/10 and up by h/4, times the offset
                    // percentage. The clip is set after the translate, so its top at the shifted y
                    // lines up with the image's top edge: for 1000x800 at offset 100, translate is
                    // (-100, -200) and the clip starts at shifted y 200, which is image y 0.
                    canvas.translate(-sourceBitmap.getWidth() / 10 * prismOffset / 100,
                            -sourceBitmap.getHeight() / 4 * prismOffset / 100);
                    canvas.clipRect(0, sourceBitmap.getHeight() / 4 * prismOffset / 100, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    Paint paint1 = new Paint(1);
                    paint1.setColorFilter(new ColorMatrixColorFilter(matrix));
                    Shader.TileMode mode = Shader.TileMode.CLAMP;
                    BitmapShader shader = new BitmapShader(sourceBitmap, mode, mode);
                    new LinearGradient(0.0F, 0.0F, sourceBitmap.getWidth() / 1.5F, sourceBitmap.getHeight() / 1.5F, -1,
                            0, Shader.TileMode.CLAMP);
                    // With null positions the two colours spread evenly, so the ghost fades from
                    // opaque at the centre to transparent at half the width.
                    RadialGradient gradient = new RadialGradient(sourceBitmap.getWidth() / 2,
                            sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() / 2, new int[]{-1, 0}, null,
                            Shader.TileMode.CLAMP);
                    paint1.setShader(new ComposeShader(shader, gradient, PorterDuff.Mode.MULTIPLY));
                    canvas.drawRect(0.0F, 0.0F, sourceBitmap.getWidth(), sourceBitmap.getHeight(), paint1);
                    canvas.restore();
                    canvas.save();
                    // The second ghost shifts right by w/3 and up by h/20, times the offset
                    // percentage, with the same top-aligned clip.
                    canvas.translate(sourceBitmap.getWidth() / 3 * prismOffset / 100,
                            -sourceBitmap.getHeight() / 20 * prismOffset / 100);
                    canvas.clipRect(0, sourceBitmap.getHeight() / 20 * prismOffset / 100, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    canvas.drawRect(0.0F, 0.0F, sourceBitmap.getWidth(), sourceBitmap.getHeight(), paint1);
                    canvas.restore();
                    canvas.save();
                    // Three evenly spaced colours stay opaque out to half the radius before
                    // fading, so this last centred copy keeps the middle sharp over both ghosts.
                    RadialGradient gradient1 = new RadialGradient(sourceBitmap.getWidth() / 2,
                            sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() / 2, new int[]{-1, -1, 0}, null,
                            Shader.TileMode.CLAMP);
                    paint1.setShader(new ComposeShader(shader, gradient1, PorterDuff.Mode.MULTIPLY));
                    canvas.drawRect(0.0F, 0.0F, sourceBitmap.getWidth(), sourceBitmap.getHeight(), paint1);
                    canvas.restore();
                }
                // Draws a contrasty grayscale image and puts a tinted colour window over the
                // middle.
                if (effectType == 14) {
                    Paint paint = new Paint();
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0.0F);
                    ColorMatrix matrix1 = new ColorMatrix();
                    matrix1.set(new float[]{1.5F, 0.0F, 0.0F, 0.0F, -64.0F, 0.0F, 1.5F, 0.0F, 0.0F, -64.0F, 0.0F, 0.0F,
                            1.5F, 0.0F, -64.0F, 0.0F, 0.0F, 0.0F, 1.5F, 0.0F});
                    ColorMatrix matrix2 = new ColorMatrix(new float[]{1.0F, 0.0F, 0.0F, 0.0F, 25.0F, 0.0F, 1.0F, 0.0F,
                            0.0F, 25.0F, 0.0F, 0.0F, 1.0F, 0.0F, 25.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                    // postConcat applies the matrices in call order: desaturate, then add 25, then
                    // multiply by 1.5 and subtract 64. A gray of 100 becomes 125 and then 123.5.
                    ColorMatrix matrix3 = new ColorMatrix();
                    matrix3.postConcat(matrix);
                    matrix3.postConcat(matrix2);
                    matrix3.postConcat(matrix1);
                    paint.setColorFilter(new ColorMatrixColorFilter(matrix3));
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint);
                    // Flag 31 is ALL_SAVE_FLAG. The layer bounds the following draws to the image
                    // rectangle.
                    int saveLayer = canvas.saveLayer(0.0F, 0.0F, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            null, 31);
                    canvas.save();
                    // Clips to the middle 60 percent in each axis, from one fifth to four fifths.
                    // The unfiltered copy and then the opaque multiply-tinted copy are drawn
                    // inside it, so the centre shows the tinted colour while the border keeps the
                    // grayscale.
                    canvas.clipRect(sourceBitmap.getWidth() / 5, sourceBitmap.getHeight() / 5,
                            sourceBitmap.getWidth() * 4 / 5, sourceBitmap.getHeight() * 4 / 5);
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint);
                    Paint paint1 = new Paint();
                    paint1.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FF5722"), PorterDuff.Mode.MULTIPLY));
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint1);
                    canvas.restore();
                    canvas.restoreToCount(saveLayer);
                }
                int type = effectType;
                // The same type list as in setSliderA and setSliderB. Each of these effects draws
                // the source, a warmth tint pass and a full-size overlay image.
                if (type == 21 || type == 22 || type == 23 || type == 24 || type == 25 || type == 32 || type == 33
                        || type == 34 || type == 35 || type == 36 || type == 37 || type == 60 || type == 61
                        || type == 62 || type == 63 || type == 64 || type == 65 || type == 66 || type == 67
                        || type == 68 || type == 69 || type == 70 || type == 71 || type == 72 || type == 73) {
                    try {
                        // The unfiltered source goes first. The overlay for the current type is
                        // decoded on each frame and scaled to the source size.
                        canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                        int width = sourceBitmap.getWidth();
                        int height = sourceBitmap.getHeight();
                        if (effectType == 21) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay21);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 22) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay22);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 23) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay23);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 24) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay24);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 25) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay25);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        // Types 32-37 crop the overlay from its top-left to the source's aspect
                        // before scaling, so it is not stretched. A 1000x1000 overlay on a
                        // 1600x900 source keeps its full width and 1000 / 1.778 = 562.5, rounded
                        // to 563, rows; a portrait source keeps the full height and crops the
                        // width instead.
                        if (effectType == 32) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay32);
                            this.overlayBitmap = bitmap;
                            if (width >= height) {
                                this.overlayBitmap = Bitmap.createScaledBitmap(BitmapUtil.cropBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(),
                                        Math.round(this.overlayBitmap.getWidth() / (width * 1.0F / height))),
                                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            } else {
                                this.overlayBitmap = Bitmap.createScaledBitmap(BitmapUtil.cropBitmap(bitmap, 0, 0,
                                        Math.round(bitmap.getHeight() / (height * 1.0F / width)),
                                        this.overlayBitmap.getHeight()),
                                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            }
                        }
                        if (effectType == 33) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay33);
                            this.overlayBitmap = bitmap;
                            if (width >= height) {
                                this.overlayBitmap = Bitmap.createScaledBitmap(BitmapUtil.cropBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(),
                                        Math.round(this.overlayBitmap.getWidth() / (width * 1.0F / height))),
                                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            } else {
                                this.overlayBitmap = Bitmap.createScaledBitmap(BitmapUtil.cropBitmap(bitmap, 0, 0,
                                        Math.round(bitmap.getHeight() / (height * 1.0F / width)),
                                        this.overlayBitmap.getHeight()),
                                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            }
                        }
                        if (effectType == 34) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay34);
                            this.overlayBitmap = bitmap;
                            if (width >= height) {
                                this.overlayBitmap = Bitmap.createScaledBitmap(BitmapUtil.cropBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(),
                                        Math.round(this.overlayBitmap.getWidth() / (width * 1.0F / height))),
                                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            } else {
                                this.overlayBitmap = Bitmap.createScaledBitmap(BitmapUtil.cropBitmap(bitmap, 0, 0,
                                        Math.round(bitmap.getHeight() / (height * 1.0F / width)),
                                        this.overlayBitmap.getHeight()),
                                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            }
                        }
                        if (effectType == 35) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay35);
                            this.overlayBitmap = bitmap;
                            if (width >= height) {
                                this.overlayBitmap = Bitmap.createScaledBitmap(BitmapUtil.cropBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(),
                                        Math.round(this.overlayBitmap.getWidth() / (width * 1.0F / height))),
                                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            } else {
                                this.overlayBitmap = Bitmap.createScaledBitmap(BitmapUtil.cropBitmap(bitmap, 0, 0,
                                        Math.round(bitmap.getHeight() / (height * 1.0F / width)),
                                        this.overlayBitmap.getHeight()),
                                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            }
                        }
                        if (effectType == 36) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay36);
                            this.overlayBitmap = bitmap;
                            if (width >= height) {
                                this.overlayBitmap = Bitmap.createScaledBitmap(BitmapUtil.cropBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(),
                                        Math.round(this.overlayBitmap.getWidth() / (width * 1.0F / height))),
                                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            } else {
                                this.overlayBitmap = Bitmap.createScaledBitmap(BitmapUtil.cropBitmap(bitmap, 0, 0,
                                        Math.round(bitmap.getHeight() / (height * 1.0F / width)),
                                        this.overlayBitmap.getHeight()),
                                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            }
                        }
                        if (effectType == 37) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay37);
                            this.overlayBitmap = bitmap;
                            if (width >= height) {
                                this.overlayBitmap = Bitmap.createScaledBitmap(BitmapUtil.cropBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(),
                                        Math.round(this.overlayBitmap.getWidth() / (width * 1.0F / height))),
                                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            } else {
                                this.overlayBitmap = Bitmap.createScaledBitmap(BitmapUtil.cropBitmap(bitmap, 0, 0,
                                        Math.round(bitmap.getHeight() / (height * 1.0F / width)),
                                        this.overlayBitmap.getHeight()),
                                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            }
                        }
                        if (effectType == 60) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay60);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 61) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay61);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 62) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay62);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 63) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay63);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 64) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay64);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 65) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay65);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 66) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay66);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 67) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay67);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 68) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay68);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 69) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay69);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 70) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay70);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 71) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay71);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 72) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay72);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 73) {
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlay73);
                            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                        }
                        (this.overlayPaint = new Paint()).setAlpha(Math.abs(50 - this.overlayWarmth) * 255 / 100);
                        // The tint pass set up just above uses alpha |50 - warmth| * 255 / 100:
                        // warmth 50 makes it invisible, 60 gives 25, and 0 or 100 give 127. Above
                        // 50 the warm multiply filter applies; at or below 50, the cool one.
                        if (this.overlayWarmth > 50) {
                            this.overlayPaint.setColorFilter(
                                    new PorterDuffColorFilter(Color.parseColor("#FFAA00"), PorterDuff.Mode.MULTIPLY));
                        } else {
                            this.overlayPaint.setColorFilter(
                                    new PorterDuffColorFilter(Color.parseColor("#b8c8e9"), PorterDuff.Mode.MULTIPLY));
                        }
                        // Redraws the source through the tint paint over the plain copy, so the
                        // tint strength is the paint's alpha.
                        canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, this.overlayPaint);
                        (this.overlayPaint = new Paint()).setAlpha(overlayOpacity * 255 / 100);
                        // The overlay goes on top at overlayOpacity percent: 100 gives 255 and 50
                        // gives 127.
                        canvas.drawBitmap(this.overlayBitmap, 0.0F, 0.0F, this.overlayPaint);
                    } catch (Exception | OutOfMemoryError e) {
                    }
                }
                int lensType = effectType;
                // Draws the source, a tint pass, an optional full-size base for type 28, and then
                // a scaled and positioned lens overlay framed by black bars.
                if (lensType == 26 || lensType == 27 || lensType == 28) {
                    try {
                        // This base image is decoded for all three lens types but drawn only for
                        // type 28.
                        Bitmap lensBase = BitmapFactory.decodeResource(getResources(), DrawableIds.lensOverlayBase);
                        canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                        (this.overlayPaint = new Paint()).setAlpha(this.overlayWarmth * 255 / 100);
                        // The tint alpha is warmth percent. Type 26 uses a warm multiply, type 28
                        // a cool multiply, and type 27 a brightness offset of warmth / 2 - 25 at
                        // full alpha, so 60 gives +5 and 0 gives -25.
                        if (effectType == 26) {
                            this.overlayPaint.setColorFilter(
                                    new PorterDuffColorFilter(Color.parseColor("#FFAA00"), PorterDuff.Mode.MULTIPLY));
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.lensOverlay26);
                        }
                        if (effectType == 27) {
                            int warmth = this.overlayWarmth;
                            ColorMatrix matrix = new ColorMatrix(new float[]{1.0F, 0.0F, 0.0F, 0.0F, warmth / 2 - 25,
                                    0.0F, 1.0F, 0.0F, 0.0F, warmth / 2 - 25, 0.0F, 0.0F, 1.0F, 0.0F, warmth / 2 - 25,
                                    0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                            this.overlayPaint.setAlpha(255);
                            this.overlayPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.lensOverlay27);
                        }
                        if (effectType == 28) {
                            this.overlayPaint.setColorFilter(
                                    new PorterDuffColorFilter(Color.parseColor("#b8c8e9"), PorterDuff.Mode.MULTIPLY));
                            lensBase = Bitmap.createScaledBitmap(lensBase, sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(), true);
                            this.overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.lensOverlay28);
                        }
                        Bitmap overlay = this.overlayBitmap;
                        this.overlayBitmap = Bitmap.createScaledBitmap(overlay, overlay.getWidth(),
                                this.overlayBitmap.getHeight(), true);
                        // The tint pass over the plain copy, using the filter just chosen for the
                        // type.
                        canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, this.overlayPaint);
                        (this.overlayPaint = new Paint()).setAlpha(overlayOpacity * 255 / 100);
                        if (effectType == 28) {
                            canvas.drawBitmap(lensBase, 0.0F, 0.0F, this.overlayPaint);
                        }
                        canvas.save();
                        // Moves the lens by half of the image size plus the scaled overlay size
                        // per 50 units; 50 centres it, and values above 50 move it left or up. For
                        // width 1000, overlay width 1000 and lensScale 8 (scale 0.24), X 60 gives
                        // (1000 + 240) / 2 * (-10) / 50 = -124.
                        canvas.translate((sourceBitmap.getWidth()
                                + this.overlayBitmap.getWidth() * this.lensScale * 3 / 100.0F) / 2.0F * (50 - lensX)
                                / 50.0F,
                                (sourceBitmap.getHeight()
                                        + this.overlayBitmap.getHeight() * this.lensScale * 3 / 100.0F) / 2.0F
                                        * (50 - lensY) / 50.0F);
                        int lens = this.lensScale;
                        // Scales about the image centre by lensScale * 3 / 100, so 8 gives 0.24
                        // and 100 gives 3.
                        canvas.scale(lens * 3 / 100.0F, lens * 3 / 100.0F, sourceBitmap.getWidth() / 2,
                                sourceBitmap.getHeight() / 2);
                        // The overlay is drawn centred on the image, so the scale above keeps it
                        // centred before the translate moves it.
                        canvas.drawBitmap(this.overlayBitmap,
                                sourceBitmap.getWidth() / 2 - this.overlayBitmap.getWidth() / 2,
                                sourceBitmap.getHeight() / 2 - this.overlayBitmap.getHeight() / 2, this.overlayPaint);
                        canvas.restore();
                        // Black bars as wide and tall as the scaled overlay sit just outside all
                        // four image edges, so overlay parts that spill past the image land on
                        // black. A 1000-wide overlay at lensScale 8 gives 240-pixel bars;
                        // lensScale 0 gives a zero-width bitmap, which throws and ends this block
                        // through the catch.
                        Bitmap sideBar = Bitmap.createBitmap(this.overlayBitmap.getWidth() * this.lensScale * 3 / 100,
                                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        sideBar.eraseColor(Color.parseColor("#000000"));
                        canvas.drawBitmap(sideBar, -this.overlayBitmap.getWidth() * this.lensScale * 3 / 100.0F, 0.0F,
                                null);
                        canvas.drawBitmap(sideBar, sourceBitmap.getWidth(), 0.0F, null);
                        Bitmap topBar = Bitmap.createBitmap(sourceBitmap.getWidth(),
                                this.overlayBitmap.getHeight() * this.lensScale * 3 / 100, Bitmap.Config.ARGB_8888);
                        topBar.eraseColor(Color.parseColor("#000000"));
                        canvas.drawBitmap(topBar, 0.0F, -this.overlayBitmap.getHeight() * this.lensScale * 3 / 100.0F,
                                null);
                        canvas.drawBitmap(topBar, 0.0F, sourceBitmap.getHeight(), null);
                    } catch (Exception e) {
                    }
                }
                if (effectType == 31) {
                    // Draws a filtered base and then every piece inside one layer limited to the
                    // image bounds.
                    int saveLayer = canvas.saveLayer(0.0F, 0.0F, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            layerPaint, 31);
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                    int brightness = this.scatterBrightness;
                    // Offset brightness / 2 - 25 per channel: the default 5 gives 2 - 25 = -23,
                    // and 100 gives +25. It is applied to the base only for styles 1 and 2.
                    ColorMatrix matrix = new ColorMatrix(new float[]{1.0F, 0.0F, 0.0F, 0.0F, brightness / 2 - 25, 0.0F,
                            1.0F, 0.0F, 0.0F, brightness / 2 - 25, 0.0F, 0.0F, 1.0F, 0.0F, brightness / 2 - 25, 0.0F,
                            0.0F, 0.0F, 1.0F, 0.0F});
                    Paint paint = new Paint();
                    Paint piecePaint = new Paint();
                    int style = scatterStyle;
                    if (style == 1 || style == 2) {
                        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                    }
                    if (scatterStyle == 1) {
                        piecePaint.setAlpha(scatterOpacity * 255 / 100);
                    }
                    // Style 2 draws pieces at half alpha with saturation opacity / 5, so 70 gives
                    // 14 and 0 gives grayscale.
                    if (scatterStyle == 2) {
                        piecePaint.setAlpha(127);
                        ColorMatrix matrix1 = new ColorMatrix();
                        matrix1.setSaturation(scatterOpacity / 5.0F);
                        piecePaint.setColorFilter(new ColorMatrixColorFilter(matrix1));
                    }
                    if (scatterStyle == 3) {
                        ColorMatrix matrix1 = new ColorMatrix();
                        ColorMatrix matrix2 = new ColorMatrix();
                        matrix1.setSaturation(scatterOpacity / 20.0F);
                        // The base saturation is (b / 2 + 50) / 50 with an integer numerator, so 5
                        // gives 52 / 50 = 1.04.
                        matrix2.setSaturation((this.scatterBrightness / 2 + 50) / 50.0F);
                        piecePaint.setAlpha(scatterOpacity * 255 / 100);
                        paint.setColorFilter(new ColorMatrixColorFilter(matrix2));
                    }
                    if (scatterStyle == 5) {
                        piecePaint.setAlpha(scatterOpacity * 255 / 100);
                        ColorMatrix matrix1 = new ColorMatrix();
                        int warmth = this.scatterBrightness;
                        // Red and green offsets are b * 15 / 100 and b * 5 / 100 in integers: 50
                        // gives 7 and 2, and the default 5 gives 0 and 0.
                        matrix1.set(new float[]{1.0F, 0.0F, 0.0F, 0.0F, warmth * 15 / 100, 0.0F, 1.0F, 0.0F, 0.0F,
                                warmth * 5 / 100, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                        paint.setFilterBitmap(true);
                        paint.setColorFilter(new ColorMatrixColorFilter(matrix1));
                    }
                    int style1 = scatterStyle;
                    if (style1 == 6 || style1 == 7) {
                        piecePaint.setAlpha(scatterOpacity * 255 / 100);
                        ColorMatrix matrix1 = new ColorMatrix();
                        // Styles 6 and 7 set piece saturation to b / 5 + 1, so 5 gives 2 and 0
                        // leaves colours unchanged.
                        matrix1.setSaturation(this.scatterBrightness / 5 + 1.0F);
                        piecePaint.setColorFilter(new ColorMatrixColorFilter(matrix1));
                    }
                    // The base is redrawn through the style paint over the plain copy. For styles
                    // 4, 6 and 7, that paint has no filter, so both draws give the same image.
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint);
                    // Style 4 screen-blends a grayscale texture, stretched to the image, at
                    // scatterBrightness percent alpha.
                    if (scatterStyle == 4) {
                        piecePaint.setAlpha(scatterOpacity * 255 / 100);
                        Paint texturePaint = new Paint();
                        texturePaint.setAlpha(this.scatterBrightness * 255 / 100);
                        ColorMatrix matrix1 = new ColorMatrix();
                        matrix1.setSaturation(0.0F);
                        texturePaint.setColorFilter(new ColorMatrixColorFilter(matrix1));
                        texturePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                        canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                                DrawableIds.scatterStyle4Texture), sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                                true), 0.0F, 0.0F, texturePaint);
                    }
                    canvas.save();
                    // Pieces are drawn in list order at their stored position minus their offset,
                    // so later pieces cover earlier ones.
                    for (TransformState piece : pieces) {
                        canvas.save();
                        canvas.drawBitmap(piece.getBitmap(), piece.getX() - piece.getOffset(),
                                piece.getY() - piece.getOffset(), piecePaint);
                        canvas.restore();
                    }
                    canvas.restore();
                    canvas.restoreToCount(saveLayer);
                }
                // Draws the source, up to nine faint blurred rings that grow outward, and then a
                // sharp centre focus.
                if (effectType == 41) {
                    this.loopIndex = 1;
                    canvas.save();
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                    canvas.restore();
                    // A radius-1 blur at full size, recomputed on every frame.
                    blurredBitmap = blurBitmap(getContext(), sourceBitmap, 1.0F, 1.0F);
                    // Ring index 1..9 scales by 1 + index / strength about the centre, and the
                    // clip is inset by half the growth on each side. At strength 100 and index 9,
                    // the scale is 1.09 and the inset is 1000 * 9 / 100 / 2 = 45 on a 1000-wide
                    // image; each ring uses zoomPaint's alpha of 20.
                    if (this.zoomStrength != 1000.0F) {
                        while (this.loopIndex < 10) {
                            canvas.save();
                            int index = this.loopIndex;
                            float strength = this.zoomStrength;
                            canvas.scale(index / strength + 1.0F, index / strength + 1.0F,
                                    blurredBitmap.getWidth() / 2, blurredBitmap.getHeight() / 2);
                            canvas.clipRect(sourceBitmap.getWidth() * this.loopIndex / this.zoomStrength / 2.0F,
                                    sourceBitmap.getHeight() * this.loopIndex / this.zoomStrength / 2.0F,
                                    sourceBitmap.getWidth()
                                            - sourceBitmap.getWidth() * this.loopIndex / this.zoomStrength / 2.0F,
                                    sourceBitmap.getHeight()
                                            - sourceBitmap.getHeight() * this.loopIndex / this.zoomStrength / 2.0F);
                            canvas.drawBitmap(blurredBitmap, 0.0F, 0.0F, zoomPaint);
                            canvas.restore();
                            this.loopIndex++;
                        }
                    }
                    Paint paint = new Paint(1);
                    Shader.TileMode mode = Shader.TileMode.CLAMP;
                    BitmapShader shader = new BitmapShader(sourceBitmap, mode, mode);
                    // Focus radius w/8 + w/8 * zoomRadius / 15: width 1000 at 20 gives 125 + 166 =
                    // 291. The shader keeps the centre sharp and fades it into the rings.
                    float radius = sourceBitmap.getWidth() / 8 + sourceBitmap.getWidth() / 8 * this.zoomRadius / 15;
                    RadialGradient gradient = new RadialGradient(sourceBitmap.getWidth() / 2,
                            sourceBitmap.getHeight() / 2, radius, new int[]{-1, -1, 0}, null, Shader.TileMode.CLAMP);
                    float radius1 = sourceBitmap.getHeight() / 8
                            + sourceBitmap.getHeight() / 8 * this.zoomRadius / 15;
                    RadialGradient gradient1 = new RadialGradient(sourceBitmap.getWidth() / 2,
                            sourceBitmap.getHeight() / 2, radius1, new int[]{-1, -1, 0}, null, Shader.TileMode.CLAMP);
                    ComposeShader shader1 = new ComposeShader(shader, gradient, PorterDuff.Mode.MULTIPLY);
                    ComposeShader shader2 = new ComposeShader(shader, gradient1, PorterDuff.Mode.MULTIPLY);
                    int focus = this.zoomRadius;
                    // Focus values 1 and 100 replace the gradient with a hard circle, of zero
                    // radius or covering the whole image, drawn through blurPaint.
                    if (focus != 1 && focus != 100) {
                        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                            paint.setShader(shader1);
                        } else {
                            paint.setShader(shader2);
                        }
                        canvas.drawRect(0.0F, 0.0F, sourceBitmap.getWidth(), sourceBitmap.getHeight(), paint);
                    } else {
                        canvas.save();
                        Path path = new Path();
                        int focus1 = this.zoomRadius;
                        if (focus1 == 1) {
                            path.addCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.0F,
                                    Path.Direction.CW);
                        } else if (focus1 == 100) {
                            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                                path.addCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2,
                                        sourceBitmap.getWidth(), Path.Direction.CW);
                            } else {
                                path.addCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2,
                                        sourceBitmap.getHeight(), Path.Direction.CW);
                            }
                        }
                        if (Build.VERSION.SDK_INT >= 28) {
                            canvas.clipPath(path);
                        } else {
                            canvas.clipPath(path, Region.Op.REPLACE);
                        }
                        canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, blurPaint);
                        canvas.restore();
                    }
                }
                // Stacks 39 faint shifted copies around the source to suggest horizontal motion.
                if (effectType == 42) {
                    this.loopIndex = 1;
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                    blurredBitmap = blurBitmap(getContext(), sourceBitmap, 1.0F, 1.0F);
                    // Pass index runs 1..39, with alpha (10 - index / 4) * intensity / 100. At
                    // intensity 85, pass 1 gets 8 and pass 39 gets (10 - 9) * 85 / 100 = 0.
                    while (true) {
                        int index = this.loopIndex;
                        if (index >= 40) {
                            break;
                        }
                        motionPaint.setAlpha((10 - index / 4) * motionIntensity / 100);
                        // A positive shift draws blurred copies in both directions at index *
                        // shift / 10, so 20 reaches ±78 on the last pass. Zero or negative draws
                        // sharp copies one way at index * shift / 15, so -30 reaches -78; zero
                        // stacks every copy at 0.
                        if (motionShift > 0) {
                            canvas.save();
                            canvas.translate(this.loopIndex * motionShift / 10, 0.0F);
                            canvas.drawBitmap(blurredBitmap, 0.0F, 0.0F, motionPaint);
                            canvas.restore();
                            canvas.save();
                            canvas.translate(-this.loopIndex * motionShift / 10, 0.0F);
                            canvas.drawBitmap(blurredBitmap, 0.0F, 0.0F, motionPaint);
                            canvas.restore();
                        } else {
                            canvas.save();
                            canvas.translate(this.loopIndex * motionShift / 15, 0.0F);
                            canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, motionPaint);
                            canvas.restore();
                        }
                        this.loopIndex++;
                    }
                }
                // Adds a brightened blurred copy over the source for a glow.
                if (effectType == 43) {
                    canvas.save();
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                    canvas.restore();
                    // Clamps the field itself to 8, so the integer blur radius glowRadius / 8 is
                    // at least 1: the default 40 gives 5 and 100 gives 12.
                    if (glowRadius < 9) {
                        glowRadius = 8;
                    }
                    blurredBitmap = blurBitmap(getContext(), sourceBitmap, glowRadius / 8, 1.0F);
                    int glow = this.glowBrightness;
                    // Adds glowBrightness / 2 to each channel, so 35 adds 17.
                    ColorMatrix matrix = new ColorMatrix(new float[]{1.0F, 0.0F, 0.0F, 0.0F, glow / 2, 0.0F, 1.0F, 0.0F,
                            0.0F, glow / 2, 0.0F, 0.0F, 1.0F, 0.0F, glow / 2, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                    Paint paint = new Paint();
                    paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                    // Inside the layer, the blurred copy is drawn plain first and then brightened
                    // on top.
                    int saveLayer = canvas.saveLayer(0.0F, 0.0F, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            layerPaint, 31);
                    canvas.drawBitmap(blurredBitmap, 0.0F, 0.0F, null);
                    canvas.drawBitmap(blurredBitmap, 0.0F, 0.0F, paint);
                    canvas.restoreToCount(saveLayer);
                }
                // Splits the image into three tinted copies offset from each other.
                if (effectType == 51) {
                    int saveLayer = canvas.saveLayer(0.0F, 0.0F, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            layerPaint, 31);
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                    canvas.save();
                    // The magenta copy is clipped inward by w/16 * |shiftX| / 50: width 1600 with
                    // shiftX 10 gives 20 pixels on each side.
                    canvas.clipRect(sourceBitmap.getWidth() / 16 * Math.abs(shiftX) / 50,
                            sourceBitmap.getHeight() / 16 * Math.abs(shiftY) / 50,
                            sourceBitmap.getWidth() - sourceBitmap.getWidth() / 16 * Math.abs(shiftX) / 50,
                            sourceBitmap.getHeight() - sourceBitmap.getHeight() / 16 * Math.abs(shiftY) / 50);
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, magentaPaint);
                    canvas.restore();
                    Shader.TileMode mode = Shader.TileMode.CLAMP;
                    BitmapShader shader = new BitmapShader(sourceBitmap, mode, mode);
                    // Four evenly spaced colours, three of them opaque white, keep the shader
                    // fully visible out to two thirds of half the width before it fades.
                    RadialGradient gradient = new RadialGradient(sourceBitmap.getWidth() / 2,
                            sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() / 2, new int[]{-1, -1, -1, 0}, null,
                            Shader.TileMode.CLAMP);
                    ComposeShader shader1 = new ComposeShader(shader, gradient, PorterDuff.Mode.MULTIPLY);
                    cyanPaint.setShader(shader1);
                    yellowPaint.setShader(shader1);
                    // The cyan and yellow copies move by the same amount in opposite directions,
                    // +20 and -20 pixels in the example above, and blend through the shared
                    // xfermode.
                    canvas.drawBitmap(sourceBitmap, sourceBitmap.getWidth() / 16 * shiftX / 50,
                            sourceBitmap.getHeight() / 16 * shiftY / 50, cyanPaint);
                    canvas.drawBitmap(sourceBitmap, -sourceBitmap.getWidth() / 16 * shiftX / 50,
                            -sourceBitmap.getHeight() / 16 * shiftY / 50, yellowPaint);
                    canvas.restoreToCount(saveLayer);
                }
                // Draws a grayscale base and then a moved, rotated rectangular window showing a
                // tinted colour image with a fade.
                if (effectType == 54) {
                    Paint paint = new Paint();
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0.0F);
                    ColorMatrix matrix1 = new ColorMatrix();
                    matrix1.set(new float[]{1.5F, 0.0F, 0.0F, 0.0F, -64.0F, 0.0F, 1.5F, 0.0F, 0.0F, -64.0F, 0.0F, 0.0F,
                            1.5F, 0.0F, -64.0F, 0.0F, 0.0F, 0.0F, 1.5F, 0.0F});
                    // The same desaturate, brighten and contrast chain as effect 14, with
                    // lightValue in place of the fixed 25.
                    int light = this.lightValue;
                    ColorMatrix matrix2 = new ColorMatrix(new float[]{1.0F, 0.0F, 0.0F, 0.0F, light, 0.0F, 1.0F, 0.0F,
                            0.0F, light, 0.0F, 0.0F, 1.0F, 0.0F, light, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                    ColorMatrix matrix3 = new ColorMatrix();
                    matrix3.postConcat(matrix);
                    matrix3.postConcat(matrix2);
                    matrix3.postConcat(matrix1);
                    paint.setColorFilter(new ColorMatrixColorFilter(matrix3));
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint);
                    Paint paint1 = new Paint();
                    paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    paint1.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FB683A"), PorterDuff.Mode.MULTIPLY));
                    canvas.save();
                    // The window moves a full image width or height per 50 units, so frameX 75
                    // shifts it right by w/2.
                    canvas.translate(sourceBitmap.getWidth() * (frameX - 50) / 50,
                            sourceBitmap.getHeight() * (frameY - 50) / 50);
                    // Integer degrees frameRotation * -90 / 100: 50 gives -45 and 100 gives -90.
                    canvas.rotate(frameRotation * -90 / 100, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
                    // The clip is a centred window W = w/2 * frameSize / 50 wide and 1.5 W tall,
                    // both derived from the width. A 1000-wide image at size 50 gives 500 by 750.
                    canvas.clipRect((sourceBitmap.getWidth() - sourceBitmap.getWidth() * 2 / 4 * frameSize / 50) / 2,
                            (sourceBitmap.getHeight() - sourceBitmap.getWidth() * 2 / 4 * frameSize / 50 * 3 / 2) / 2,
                            (sourceBitmap.getWidth() - sourceBitmap.getWidth() * 2 / 4 * frameSize / 50) / 2
                                    + sourceBitmap.getWidth() * 2 / 4 * frameSize / 50,
                            (sourceBitmap.getHeight() - sourceBitmap.getWidth() * 2 / 4 * frameSize / 50 * 3 / 2) / 2
                                    + sourceBitmap.getWidth() * 2 / 4 * frameSize / 50 * 3 / 2);
                    canvas.save();
                    // The inverse translate and the rotate about the shifted centre exactly cancel
                    // the outer transform, so the image is drawn upright in place and only the
                    // window moves and turns.
                    canvas.translate(-sourceBitmap.getWidth() * (frameX - 50) / 50,
                            -sourceBitmap.getHeight() * (frameY - 50) / 50);
                    canvas.rotate(frameRotation * 90 / 100,
                            sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() * (frameX - 50) / 50,
                            sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() * (frameY - 50) / 50);
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                    // Inside the window, the unfiltered copy is drawn first and the
                    // multiply-tinted copy over it.
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint1);
                    canvas.restore();
                    canvas.save();
                    canvas.translate(-sourceBitmap.getWidth() * (frameX - 50) / 50,
                            -sourceBitmap.getHeight() * (frameY - 50) / 50);
                    canvas.rotate(frameRotation * 90 / 100,
                            sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() * (frameX - 50) / 50,
                            sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() * (frameY - 50) / 50);
                    Paint paint2 = new Paint();
                    // Fade alpha (100 - fade) * 204 / 100 + 51 runs 51..255: the default 75 gives
                    // 102.
                    paint2.setAlpha((100 - frameFade) * 204 / 100 + 51);
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint2);
                    canvas.restore();
                    canvas.restore();
                }
                // Draws a grayscale base and then a circular window with a hue-tinted copy and a
                // fade.
                if (effectType == 55) {
                    Paint paint = new Paint();
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0.0F);
                    ColorMatrix matrix1 = new ColorMatrix();
                    matrix1.set(new float[]{1.5F, 0.0F, 0.0F, 0.0F, -64.0F, 0.0F, 1.5F, 0.0F, 0.0F, -64.0F, 0.0F, 0.0F,
                            1.5F, 0.0F, -64.0F, 0.0F, 0.0F, 0.0F, 1.5F, 0.0F});
                    int light = this.lightValue;
                    ColorMatrix matrix2 = new ColorMatrix(new float[]{1.0F, 0.0F, 0.0F, 0.0F, light, 0.0F, 1.0F, 0.0F,
                            0.0F, light, 0.0F, 0.0F, 1.0F, 0.0F, light, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                    ColorMatrix matrix3 = new ColorMatrix();
                    matrix3.postConcat(matrix);
                    matrix3.postConcat(matrix2);
                    matrix3.postConcat(matrix1);
                    paint.setColorFilter(new ColorMatrixColorFilter(matrix3));
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint);
                    canvas.save();
                    Path path = new Path();
                    // The radius is half the shorter side times size percent: a 1000-wide portrait
                    // image at 75 gives 375. The centre moves a full width or height per 50 units.
                    if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                        path.addCircle(sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() * (circleX - 50) / 50,
                                sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() * (circleY - 50) / 50,
                                sourceBitmap.getWidth() / 2 * circleSize / 100 + 0, Path.Direction.CW);
                    } else {
                        path.addCircle(sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() * (circleX - 50) / 50,
                                sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() * (circleY - 50) / 50,
                                sourceBitmap.getHeight() / 2 * circleSize / 100 + 0, Path.Direction.CW);
                    }
                    // Size 0 skips the clip entirely, so the draws that follow cover the whole
                    // image.
                    if (Build.VERSION.SDK_INT >= 28 && circleSize != 0) {
                        canvas.clipPath(path);
                    } else if (circleSize != 0) {
                        canvas.clipPath(path, Region.Op.REPLACE);
                    }
                    // The translate and the inverse translate that follows cancel out, so the
                    // circle's contents stay aligned with the image.
                    canvas.translate(sourceBitmap.getWidth() * (circleX - 50) / 50,
                            sourceBitmap.getHeight() * (circleY - 50) / 50);
                    canvas.save();
                    canvas.translate(-sourceBitmap.getWidth() * (circleX - 50) / 50,
                            -sourceBitmap.getHeight() * (circleY - 50) / 50);
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint);
                    Paint paint1 = new Paint();
                    paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    int hue = circleHue;
                    // Hue bands: 0..30 zeroes red and scales green by hue and blue by 30 - hue;
                    // 31..60 scales red by hue - 30 and green by 60 - hue with no blue; 61..90
                    // scales red by 90 - hue and blue by hue - 60 with no green. All bands add 10.
                    // Hue 45 gives red and green factors of 15, and hues outside 0..90 get no
                    // filter.
                    if (hue >= 0 && hue <= 30) {
                        int hue1 = circleHue;
                        ColorMatrix matrix4 = new ColorMatrix(new float[]{0.0F, 0.0F, 0.0F, 0.0F, 10.0F, 0.0F, hue1,
                                0.0F, 0.0F, 10.0F, 0.0F, 0.0F, 30 - hue1, 0.0F, 10.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                        paint1.setColorFilter(new ColorMatrixColorFilter(matrix4));
                    } else if (hue > 30 && hue <= 60) {
                        int hue1 = circleHue;
                        ColorMatrix matrix4 = new ColorMatrix(new float[]{hue1 - 30, 0.0F, 0.0F, 0.0F, 10.0F, 0.0F,
                                60 - hue1, 0.0F, 0.0F, 10.0F, 0.0F, 0.0F, 0.0F, 0.0F, 10.0F, 0.0F, 0.0F, 0.0F, 1.0F,
                                0.0F});
                        paint1.setColorFilter(new ColorMatrixColorFilter(matrix4));
                    } else if (hue > 60 && hue <= 90) {
                        int hue1 = circleHue;
                        ColorMatrix matrix4 = new ColorMatrix(new float[]{90 - hue1, 0.0F, 0.0F, 0.0F, 10.0F, 0.0F,
                                0.0F, 0.0F, 0.0F, 10.0F, 0.0F, 0.0F, hue1 - 60, 0.0F, 10.0F, 0.0F, 0.0F, 0.0F, 1.0F,
                                0.0F});
                        paint1.setColorFilter(new ColorMatrixColorFilter(matrix4));
                    }
                    // The tinted copy multiplies onto the desaturated copy inside the circle.
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint1);
                    canvas.restore();
                    canvas.save();
                    canvas.translate(-sourceBitmap.getWidth() * (circleX - 50) / 50,
                            -sourceBitmap.getHeight() * (circleY - 50) / 50);
                    Paint paint2 = new Paint();
                    // Same fade formula as effect 54: the default 60 gives 40 * 204 / 100 + 51 =
                    // 132.
                    paint2.setAlpha((100 - circleFade) * 204 / 100 + 51);
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint2);
                    canvas.restore();
                    canvas.restore();
                }
                // Draws a grayscale base and two rectangular windows with different multiply
                // tints, placed by position and spread.
                if (effectType == 56) {
                    int w = sourceBitmap.getWidth();
                    int h = sourceBitmap.getHeight();
                    Paint paint = new Paint();
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0.0F);
                    ColorMatrix matrix1 = new ColorMatrix();
                    matrix1.set(new float[]{1.5F, 0.0F, 0.0F, 0.0F, -64.0F, 0.0F, 1.5F, 0.0F, 0.0F, -64.0F, 0.0F, 0.0F,
                            1.5F, 0.0F, -64.0F, 0.0F, 0.0F, 0.0F, 1.5F, 0.0F});
                    int light = this.lightValue;
                    ColorMatrix matrix2 = new ColorMatrix(new float[]{1.0F, 0.0F, 0.0F, 0.0F, light, 0.0F, 1.0F, 0.0F,
                            0.0F, light, 0.0F, 0.0F, 1.0F, 0.0F, light, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                    ColorMatrix matrix3 = new ColorMatrix();
                    matrix3.postConcat(matrix);
                    matrix3.postConcat(matrix2);
                    matrix3.postConcat(matrix1);
                    paint.setColorFilter(new ColorMatrixColorFilter(matrix3));
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint);
                    Paint paint1 = new Paint();
                    paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    paint1.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#E13737"), PorterDuff.Mode.MULTIPLY));
                    canvas.save();
                    // Spread picks the vertical offset: above 75, h/4 * |125 - spread| / 25,
                    // otherwise h/4 * |25 - spread| / 25; the horizontal part is w/4 * |50 -
                    // spread| / 50. Spread 50 moves the first window down h/4.
                    if (dualSpread > 75) {
                        canvas.translate(w * (dualX - 50) / 50 + w / 4 * Math.abs(50 - dualSpread) / 50,
                                h * (dualY - 50) / 50 + h / 4 * Math.abs(125 - dualSpread) / 25);
                    } else {
                        canvas.translate(w * (dualX - 50) / 50 + w / 4 * Math.abs(50 - dualSpread) / 50,
                                h * (dualY - 50) / 50 + h / 4 * Math.abs(25 - dualSpread) / 25);
                    }
                    // For w = h = 1000 at size 50, this window clips (0,0)-(750,700), which the
                    // translate above moves to (0,250)-(750,950) when X, Y and spread are all 50.
                    canvas.clipRect(w * 2 / 4 * 3 / 2 / 2 - w * 2 / 4 * dualSize / 50 * 3 / 2 / 2,
                            ((0 - h * 2 / 4) / 5 + w * 2 / 4 * 3 / 2) / 2
                                    - ((0 - h * 2 / 4) / 5 + w * 2 / 4 * dualSize / 50 * 3 / 2) / 2,
                            w * 2 / 4 * 3 / 2 / 2 + w * 2 / 4 * dualSize / 50 * 3 / 2 / 2,
                            ((0 - h * 2 / 4) / 5 + w * 2 / 4 * 3 / 2) / 2 + w * 2 / 4 * dualSize / 50 * 3 / 2 / 2);
                    // The inner translate is the exact negative of the outer one, so the image is
                    // drawn in place inside the moved window.
                    canvas.save();
                    if (dualSpread > 75) {
                        canvas.translate(-w * (dualX - 50) / 50 - w / 4 * Math.abs(50 - dualSpread) / 50,
                                -h * (dualY - 50) / 50 - h / 4 * Math.abs(125 - dualSpread) / 25);
                    } else {
                        canvas.translate(-w * (dualX - 50) / 50 - w / 4 * Math.abs(50 - dualSpread) / 50,
                                -h * (dualY - 50) / 50 - h / 4 * Math.abs(25 - dualSpread) / 25);
                    }
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint1);
                    canvas.restore();
                    canvas.save();
                    if (dualSpread > 75) {
                        canvas.translate(-w * (dualX - 50) / 50 - w / 4 * Math.abs(50 - dualSpread) / 50,
                                -h * (dualY - 50) / 50 - h / 4 * Math.abs(125 - dualSpread) / 25);
                    } else {
                        canvas.translate(-w * (dualX - 50) / 50 - w / 4 * Math.abs(50 - dualSpread) / 50,
                                -h * (dualY - 50) / 50 - h / 4 * Math.abs(25 - dualSpread) / 25);
                    }
                    Paint paint2 = new Paint();
                    // Fade 50 gives 50 * 204 / 100 + 51 = 153.
                    paint2.setAlpha((100 - dualFade) * 204 / 100 + 51);
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint2);
                    canvas.restore();
                    canvas.restore();
                    Paint paint3 = new Paint();
                    paint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    paint3.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#8CD13B"), PorterDuff.Mode.MULTIPLY));
                    canvas.save();
                    if (dualSpread > 75) {
                        canvas.translate(w * (dualX - 50) / 50 - w / 2 * Math.abs(50 - dualSpread) / 50,
                                h * (dualY - 50) / 50 - h / 2 * Math.abs(125 - dualSpread) / 25);
                    } else {
                        canvas.translate(w * (dualX - 50) / 50 - w / 2 * Math.abs(50 - dualSpread) / 50,
                                h * (dualY - 50) / 50 - h / 2 * Math.abs(25 - dualSpread) / 25);
                    }
                    // With the same numbers, this second window spans x 500..874 and y 1188..1562,
                    // which the translate by -500 moves to y 688..1062.
                    canvas.clipRect(w / 2 + w / 2 * 3 / 8 - w / 2 * 3 / 8 * dualSize / 50,
                            h + w / 2 * 3 / 4 - w / 2 * 3 / 8 * dualSize / 50,
                            w / 2 + w / 2 * 3 / 8 + w / 2 * 3 / 8 * dualSize / 50,
                            h + w / 2 * 3 / 4 + w / 2 * 3 / 8 * dualSize / 50);
                    canvas.save();
                    if (dualSpread > 75) {
                        canvas.translate(-w * (dualX - 50) / 50 + w / 2 * Math.abs(50 - dualSpread) / 50,
                                -h * (dualY - 50) / 50 + h / 2 * Math.abs(125 - dualSpread) / 25);
                    } else {
                        canvas.translate(-w * (dualX - 50) / 50 + w / 2 * Math.abs(50 - dualSpread) / 50,
                                -h * (dualY - 50) / 50 + h / 2 * Math.abs(25 - dualSpread) / 25);
                    }
                    // The second window gets only the tinted copy and the fade, with no unfiltered
                    // copy under them.
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint3);
                    canvas.restore();
                    canvas.save();
                    if (dualSpread > 75) {
                        canvas.translate(-w * (dualX - 50) / 50 + w / 2 * Math.abs(50 - dualSpread) / 50,
                                -h * (dualY - 50) / 50 + h / 2 * Math.abs(125 - dualSpread) / 25);
                    } else {
                        canvas.translate(-w * (dualX - 50) / 50 + w / 2 * Math.abs(50 - dualSpread) / 50,
                                -h * (dualY - 50) / 50 + h / 2 * Math.abs(25 - dualSpread) / 25);
                    }
                    Paint paint4 = new Paint();
                    paint4.setAlpha((100 - dualFade) * 204 / 100 + 51);
                    canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, paint4);
                    canvas.restore();
                    canvas.restore();
                }
                // wave distortion used to pre-render the glitch effect (53)
                if (effectType == 561) {
                    // Each of the 201x201 vertices gets its x displaced from meshOrigin by a sine
                    // across the columns, times an amplitude set by the row's band; y never
                    // changes. Bands are h/10 tall, and offset = (band end - y) * 100 / h falls
                    // from 10 to 0 across each band. Bands alternate between 10 - offset and
                    // offset, so the amplitude zigzags 0..10 pixels: with h 1000 and y 50, offset
                    // is 5 and so is the amplitude. Vertices at y 0, or exactly on 300, 400 … 900
                    // for h 1000, match no band and keep their initMesh x.
                    for (int row = 0; row < 201; row++) {
                        for (int column = 0; column < 201; column++) {
                            // Column 0..200 covers one full sine period across the width, shifted
                            // by the phase.
                            float wave = (float) Math.sin(column / 200.0F * 2.0F * 3.141592653589793 + glitchWavePhase);
                            float[] verts = meshVerts;
                            int xIndex = (row * 201 + column) * 2;
                            int yIndex = xIndex + 1;
                            int h = sourceBitmap.getHeight();
                            if (verts[yIndex] > 0.0F && verts[yIndex] <= h / 20 * 2) {
                                float offset = (h / 10 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - (10.0F - offset) * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 2 && meshVerts[yIndex] <= h / 20 * 4) {
                                float offset = (h / 10 * 2 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - offset * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 4 && meshVerts[yIndex] < h / 20 * 6) {
                                float offset = (h / 10 * 3 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - (10.0F - offset) * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 6 && meshVerts[yIndex] < h / 20 * 8) {
                                float offset = (h / 10 * 4 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - offset * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 8 && meshVerts[yIndex] < h / 20 * 10) {
                                float offset = (h / 10 * 5 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - (10.0F - offset) * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 10 && meshVerts[yIndex] < h / 20 * 12) {
                                float offset = (h / 10 * 6 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - offset * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 12 && meshVerts[yIndex] < h / 20 * 14) {
                                float offset = (h / 10 * 7 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - (10.0F - offset) * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 14 && meshVerts[yIndex] < h / 20 * 16) {
                                float offset = (h / 10 * 8 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - offset * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 16 && meshVerts[yIndex] < h / 20 * 18) {
                                float offset = (h / 10 * 9 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - (10.0F - offset) * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 18 && meshVerts[yIndex] < h / 20 * 20) {
                                float offset = (h / 10 * 10 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - wave * offset;
                            }
                        }
                    }
                    // A phase of exactly 1.0 draws the source undistorted, though the vertices
                    // above are still updated. The mesh call reads 201 * 201 vertex pairs from
                    // offset 0.
                    if (glitchWavePhase != 1.0F) {
                        canvas.drawBitmapMesh(sourceBitmap, 200, 200, meshVerts, 0, null, 0, null);
                    } else {
                        canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                    }
                }
                // wave distortion used to pre-render the stripe effect (52)
                if (effectType == 551) {
                    // Same band distortion as type 561 but driven by wavePhase. Both types write
                    // the shared meshVerts, each recomputing the vertices it touches from
                    // meshOrigin.
                    for (int row = 0; row < 201; row++) {
                        for (int column = 0; column < 201; column++) {
                            float wave = (float) Math.sin(column / 200.0F * 2.0F * 3.141592653589793 + wavePhase);
                            float[] verts = meshVerts;
                            int xIndex = (row * 201 + column) * 2;
                            int yIndex = xIndex + 1;
                            int h = sourceBitmap.getHeight();
                            if (verts[yIndex] > 0.0F && verts[yIndex] <= h / 20 * 2) {
                                float offset = (h / 10 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - (10.0F - offset) * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 2 && meshVerts[yIndex] <= h / 20 * 4) {
                                float offset = (h / 10 * 2 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - offset * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 4 && meshVerts[yIndex] < h / 20 * 6) {
                                float offset = (h / 10 * 3 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - (10.0F - offset) * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 6 && meshVerts[yIndex] < h / 20 * 8) {
                                float offset = (h / 10 * 4 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - offset * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 8 && meshVerts[yIndex] < h / 20 * 10) {
                                float offset = (h / 10 * 5 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - (10.0F - offset) * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 10 && meshVerts[yIndex] < h / 20 * 12) {
                                float offset = (h / 10 * 6 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - offset * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 12 && meshVerts[yIndex] < h / 20 * 14) {
                                float offset = (h / 10 * 7 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - (10.0F - offset) * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 14 && meshVerts[yIndex] < h / 20 * 16) {
                                float offset = (h / 10 * 8 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - offset * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 16 && meshVerts[yIndex] < h / 20 * 18) {
                                float offset = (h / 10 * 9 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - (10.0F - offset) * wave;
                            }
                            if (meshVerts[yIndex] > h / 20 * 18 && meshVerts[yIndex] < h / 20 * 20) {
                                float offset = (h / 10 * 10 - meshVerts[yIndex]) / h / 10.0F * 1000.0F;
                                meshVerts[xIndex] = meshOrigin[xIndex] - wave * offset;
                            }
                        }
                    }
                    // As in type 561, a phase of exactly 1.0 draws the plain source.
                    if (wavePhase != 1.0F) {
                        canvas.drawBitmapMesh(sourceBitmap, 200, 200, meshVerts, 0, null, 0, null);
                    } else {
                        canvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                    }
                }
                // Draws the cached wave image and then translucent stripes at positions set by
                // stripePosition.
                if (effectType == 52) {
                    // Re-renders only when refreshWave is set. renderEffectItem draws this view as
                    // type 551 into a new bitmap and leaves effectType at 1, so the type is
                    // restored to 52 before drawing on.
                    if (refreshWave) {
                        glitchBitmap = renderEffectItem(551, 1, "GL-2", DrawableIds.glitchEffect2Icon).getBitmap();
                        refreshWave = Boolean.FALSE;
                        effectType = 52;
                    }
                    canvas.drawBitmap(glitchBitmap, 0.0F, 0.0F, null);
                    // The stripe is decoded every draw and stretched to the image width, keeping
                    // its own height.
                    stripeBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.glitchStripe);
                    stripeBitmap = Bitmap.createScaledBitmap(stripeBitmap, sourceBitmap.getWidth(),
                            stripeBitmap.getHeight(), true);
                    // Position 1 hides every stripe. The windows overlap: below 30 gives two
                    // stripes three quarters of the image apart; 20..49, 40..69, 60..89 and 80 and
                    // up each add one. Each stripe moves down h/25 per unit from its window start:
                    // the default 30 matches only 20..49, at y = 0.4h - stripe height.
                    if (stripePosition != 1) {
                        (stripePaint = new Paint()).setAlpha(150);
                        if (stripePosition < 30) {
                            canvas.drawBitmap(stripeBitmap, 0.0F,
                                    sourceBitmap.getHeight() * stripePosition / 25 - stripeBitmap.getHeight(),
                                    stripePaint);
                            canvas.drawBitmap(stripeBitmap, 0.0F,
                                    sourceBitmap.getHeight() * stripePosition / 25 - stripeBitmap.getHeight()
                                            + sourceBitmap.getHeight() * 3 / 4, stripePaint);
                        }
                        int position = stripePosition;
                        if (position >= 40 && position < 70) {
                            canvas.drawBitmap(stripeBitmap, 0.0F,
                                    sourceBitmap.getHeight() * (stripePosition - 40) / 25 - stripeBitmap.getHeight(),
                                    stripePaint);
                        }
                        if (stripePosition >= 80) {
                            canvas.drawBitmap(stripeBitmap, 0.0F,
                                    sourceBitmap.getHeight() * (stripePosition - 80) / 25 - stripeBitmap.getHeight(),
                                    stripePaint);
                        }
                        int position1 = stripePosition;
                        if (position1 >= 20 && position1 < 50) {
                            canvas.drawBitmap(stripeBitmap, 0.0F,
                                    sourceBitmap.getHeight() * (stripePosition - 20) / 25 - stripeBitmap.getHeight(),
                                    stripePaint);
                        }
                        int position2 = stripePosition;
                        if (position2 >= 60 && position2 < 90) {
                            canvas.drawBitmap(stripeBitmap, 0.0F,
                                    sourceBitmap.getHeight() * (stripePosition - 60) / 25 - stripeBitmap.getHeight(),
                                    stripePaint);
                        }
                        // Black strips one stripe tall above and below the image hide any stripe
                        // drawn past its edges.
                        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), stripeBitmap.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.parseColor("#000000"));
                        canvas.drawBitmap(bitmap, 0.0F, -stripeBitmap.getHeight(), null);
                        canvas.drawBitmap(bitmap, 0.0F, sourceBitmap.getHeight(), null);
                    }
                }
                // Same colour split as effect 51, applied to a cached wave image rendered as type
                // 561.
                if (effectType == 53) {
                    // Uses the same caching as effect 52, with refreshGlitch as the flag and the
                    // type restored to 53 after the render.
                    if (refreshGlitch) {
                        glitchBitmap = renderEffectItem(561, 1, "GL-3", DrawableIds.glitchEffect3Icon).getBitmap();
                        refreshGlitch = Boolean.FALSE;
                        effectType = 53;
                    }
                    int saveLayer = canvas.saveLayer(0.0F, 0.0F, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                            layerPaint, 31);
                    // The copies come from the wave image, while the cyan and yellow shader is
                    // still built from the plain source.
                    canvas.drawBitmap(glitchBitmap, 0.0F, 0.0F, null);
                    canvas.save();
                    canvas.clipRect(sourceBitmap.getWidth() / 16 * Math.abs(glitchShiftX) / 50,
                            sourceBitmap.getHeight() / 16 * Math.abs(glitchShiftY) / 50,
                            sourceBitmap.getWidth() - sourceBitmap.getWidth() / 16 * Math.abs(glitchShiftX) / 50,
                            sourceBitmap.getHeight() - sourceBitmap.getHeight() / 16 * Math.abs(glitchShiftY) / 50);
                    canvas.drawBitmap(glitchBitmap, 0.0F, 0.0F, magentaPaint);
                    canvas.restore();
                    Shader.TileMode mode = Shader.TileMode.CLAMP;
                    BitmapShader shader = new BitmapShader(sourceBitmap, mode, mode);
                    RadialGradient gradient = new RadialGradient(sourceBitmap.getWidth() / 2,
                            sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() / 2, new int[]{-1, -1, -1, 0}, null,
                            Shader.TileMode.CLAMP);
                    ComposeShader shader1 = new ComposeShader(shader, gradient, PorterDuff.Mode.MULTIPLY);
                    cyanPaint.setShader(shader1);
                    yellowPaint.setShader(shader1);
                    canvas.drawBitmap(glitchBitmap, sourceBitmap.getWidth() / 16 * glitchShiftX / 50,
                            sourceBitmap.getHeight() / 16 * glitchShiftY / 50, cyanPaint);
                    canvas.drawBitmap(glitchBitmap, -sourceBitmap.getWidth() / 16 * glitchShiftX / 50,
                            -sourceBitmap.getHeight() / 16 * glitchShiftY / 50, yellowPaint);
                    canvas.restoreToCount(saveLayer);
                    // Cleared again at the end, so later draws reuse the cached image until
                    // setSliderC raises the flag.
                    refreshGlitch = Boolean.FALSE;
                }
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Keeps the default measurement. The fit scale is computed later in onSizeChanged from the
     * final size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Reads sourceBitmap without a null check, so a source must be set before the first layout. It
     * picks one uniform scale that fits the whole image and centres it: a 4000x3000 source in a
     * 1080x1500 view gives ratios 3.70 and 2.0, so the width limits, scale is 0.27, the drawn
     * height is 810, offsetY is 345 and offsetX is 0.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        float fWidth = width;
        float widthRatio = fWidth * 1.0F / getWidth();
        float fHeight = height;
        float heightRatio = fHeight * 1.0F / getHeight();
        float drawWidth;
        int drawHeight;
        // fit the source bitmap inside the view and center it
        if (widthRatio > heightRatio) {
            scale = 1.0F / widthRatio;
            drawWidth = getWidth();
            drawHeight = (int) (fHeight * scale);
        } else {
            // Equal ratios land here too and give the same result. scale is assigned inside the
            // expression before the width is computed.
            drawWidth = (int) (fWidth * (scale = 1.0F / heightRatio));
            drawHeight = getHeight();
        }
        float fDrawHeight = drawHeight;
        offsetX = (getWidth() - drawWidth) / 2.0F;
        offsetY = (getHeight() - fDrawHeight) / 2.0F;
        invalidate();
    }

    /**
     * The masked action codes are 0 down, 1 up, 2 move and 5 second pointer down. Every event is
     * consumed by returning true. Each touch up rebuilds the pieces with fresh random positions,
     * whatever effect is active.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & 0xff;
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    if (action == 5) {
                        touchMode = 2;
                        lockGestures();
                    }
                } else {
                    invalidate();
                }
            } else {
                rebuildPieces();
                invalidate();
            }
        } else {
            touchMode = 1;
            disableGestures();
        }
        return true;
    }

    /**
     * Sets the effect and style, rebuilds pieces, and draws the view once into a source-sized
     * bitmap with drawMode 2, then wraps it in an item. effectType is 1 on every return, so
     * callers inside onDraw must restore their own type, as effects 52 and 53 do; scatterStyle
     * keeps the new value.
     */
    public EffectItem renderEffectItem(int type, int style, String name, int resId) {
        try {
            effectType = type;
            scatterStyle = style;
            rebuildPieces();
            Bitmap source = sourceBitmap;
            if (source != null) {
                drawMode = 2;
                Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), sourceBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap));
                effectType = 1;
                EffectItem effectItem = new EffectItem();
                effectItem.setBitmap(bitmap);
                effectItem.setName(name);
                effectItem.setResId(resId);
                return effectItem;
            }
            effectType = 1;
            return null;
        } catch (Exception e) {
            effectType = 1;
            return null;
        }
    }

    /**
     * Fills the vertex grid row by row, x then y, spaced evenly across the source, writing both
     * the working and the origin arrays. Run it after setSourceBitmap and before effects 52 and
     * 53, because the mesh paths read only what this method writes. For a 1000x800 source, row 10,
     * column 20 is vertex 2030 at (100, 40).
     */
    public void initMesh() {
        float width = sourceBitmap.getWidth();
        float height = sourceBitmap.getHeight();
        int index = 0;
        for (int row = 0; row < 201; row++) {
            float y = height / 200.0F * row;
            for (int column = 0; column < 201; column++) {
                float x = width / 200.0F * column;
                int offset = index * 2;
                meshVerts[offset] = x;
                meshOrigin[offset] = x;
                meshVerts[offset + 1] = y;
                meshOrigin[offset + 1] = y;
                index++;
            }
        }
        meshVertsRef = meshVerts;
    }

    /**
     * Takes the newest redo entry, restores the five slider fields from it, moves it to the undo
     * list, and passes the values with the current effectType, not the entry's stored type, to the
     * activity. An empty redo list still redraws and updates historyTop.
     */
    public void doRedo() {
        List<ImageAdjustments> list = redoStack;
        if (list != null && list.size() >= 1) {
            ImageAdjustments entry = redoStack.get(redoStack.size() - 1);
            sliderA = entry.getSliderA();
            sliderB = entry.getSliderB();
            sliderC = entry.getSliderC();
            sliderD = entry.getSliderD();
            sliderE = entry.getSliderE();
            undoStack.add(entry);
            redoStack.remove(redoStack.size() - 1);
            activity.applySliderValues(effectType, sliderA, sliderB, sliderC, sliderD, sliderE);
        }
        invalidate();
        updateHistoryTop();
    }

    /**
     * Stores the brightness offset for effects 54, 55 and 56 and redraws.
     */
    public void setLightValue(int lightValue) {
        this.lightValue = lightValue;
        invalidate();
    }

    /**
     * Must be called before any touch or capture, since those paths use the layout without a null
     * check.
     */
    public void setPaintGestureView(GestureFrameLayout layout) {
        gestureLayout = layout;
    }

    /**
     * Changes only the style. Pieces keep their old shapes until the next rebuild.
     */
    public void setSCNum(int i) {
        scatterStyle = i;
    }

    /**
     * Appends a snapshot of effect type and slider values. The redo list is left as it was, so
     * entries undone earlier stay redoable after a new push.
     */
    public void pushHistory(int type, int valueA, int valueB, int valueC, int valueD, int valueE) {
        ImageAdjustments entry = new ImageAdjustments();
        entry.setEffectType(type);
        entry.setSliderA(valueA);
        entry.setSliderB(valueB);
        entry.setSliderC(valueC);
        entry.setSliderD(valueD);
        entry.setSliderE(valueE);
        undoStack.add(entry);
    }

    /**
     * True when something is redoable and undo size minus 2 differs from historyTop. After three
     * pushes and one undo, 0 differs from 2, so it returns true.
     */
    public boolean canRedo() {
        if (redoStack.size() > 0) {
            return undoStack.size() - 1 - 1 != historyTop;
        }
        return false;
    }

    /**
     * Packs the position, effect, alpha, count, size and bitmap into a new TransformState and
     * appends it. onDraw reads back the bitmap, x, y and offset.
     */
    public void addPiece(int x, int y, int type, int alpha, int count, int size, Bitmap bitmap) {
        TransformState piece = new TransformState();
        piece.setX(x);
        piece.setY(y);
        piece.setEffectType(type);
        piece.setAlpha(alpha);
        piece.setCount(count);
        piece.setSize(size);
        piece.setBitmap(bitmap);
        pieces.add(piece);
    }

    /**
     * Snapshots the current raw slider values under the current effect, then raises historyTop if
     * needed.
     */
    public void recordHistory() {
        pushHistory(effectType, sliderA, sliderB, sliderC, sliderD, sliderE);
        updateHistoryTop();
    }

    /**
     * Needs at least two entries. It moves the newest entry to the redo list and restores sliders
     * from the entry before it: with A, B, C pushed, C moves to redo and B's values are applied
     * and passed to the activity.
     */
    public void doUndo() {
        List<ImageAdjustments> list = undoStack;
        if (list != null && list.size() >= 2) {
            ImageAdjustments last = undoStack.get(undoStack.size() - 1);
            redoStack.add(last);
            undoStack.remove(undoStack.size() - 1);
            ImageAdjustments entry = undoStack.get(undoStack.size() - 1);
            sliderA = entry.getSliderA();
            sliderB = entry.getSliderB();
            sliderC = entry.getSliderC();
            sliderD = entry.getSliderD();
            int valueE = sliderE = entry.getSliderE();
            activity.applySliderValues(effectType, sliderA, sliderB, sliderC, sliderD, valueE);
        }
        invalidate();
        updateHistoryTop();
    }

    /**
     * Uses default style 0, so all three constructors reach the same set-up.
     */
    public VagueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readScreenSize runs before the piece size is derived from it, and the lists exist before
     * anything can push to them.
     */
    public VagueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        readScreenSize();
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();
        pieces = new ArrayList<>();
        initPaints();
        int width = this.screenWidth;
        int height = this.screenHeight;
        // The default piece size is 60 percent of a tenth of the longer screen side: 1080x2400
        // gives 2400 / 10 * 60 / 100 = 144.
        if (width > height) {
            pieceSize = width / 10 * 60 / 100;
        } else {
            pieceSize = height / 10 * 60 / 100;
        }
    }
}
