/*
 * Draws a photo inside an Android view with one of many numbered effects, fitted and centered by
 * onSizeChanged and chosen in onDraw by effectType. The setParam1 to setParam5 setters keep the
 * raw slider value and, depending on the current effectType, copy or convert it into the fields
 * onDraw reads for that effect, then invalidate. renderEffect reruns the draw into an off-screen
 * bitmap at source size, which effects 52 and 53 use to cache a mesh-warped frame, and
 * generateParticles fills the particle list that effect 31 draws. Undo and redo move
 * ImageAdjustments snapshots of the five slider values between two lists and report them to the
 * host activity. setSourceBitmap must run before the first layout and setPaintGestureView before
 * any touch, because onSizeChanged and the touch handler use those objects without null checks;
 * initMeshGrid must run before the mesh effects.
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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.ads.ChannelChecker;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * All effect settings live in fields of this one view, and onDraw reads only the fields that
 * belong to the current effectType; a setter therefore has to be called while effectType already
 * names the target effect, or its value lands only in the raw paramN field.
 */
public class EffectView extends View {
    /**
     * Last particle shape decoded; generateParticles replaces it for each particle with a mutable
     * ARGB_8888 copy scaled to particleSize, and each TransformState keeps its own reference to
     * that copy.
     */
    private Bitmap particleBitmap;//粒子图片
    /**
     * Recorded from the canvas on every onDraw; during renderEffect and captureCroppedBitmap this
     * is the size of the off-screen bitmap rather than the view.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Display size in pixels from readScreenSize; the longer of the two sides sets particleSize in
     * the constructor and in setParam1 for effect 31.
     */
    private int screenWidth; // 屏幕宽度
    private int screenHeight; // 屏幕高度
    /**
     * Particles drawn by effect 31; generateParticles swaps in a fresh list on each run, so a
     * failure midway leaves a partly filled new list rather than a mixture with the old one.
     */
    private List<TransformState> particleList;//粒子列表
    /**
     * Mutable copy of the photo set by setSourceBitmap; every effect branch and the size
     * calculations read it, and onDraw paints only the background color while it is null.
     */
    private Bitmap sourceBitmap;//原图(作为背景）
    /**
     * Blank ARGB_8888 bitmap allocated with the source's dimensions in setSourceBitmap.
     */
    private Bitmap outputBitmap;//特效图
    /**
     * Frame produced by renderEffect with mesh effect 551 or 561, cached so that effects 52 and 53
     * rebuild it only when their rebuild flag is set.
     */
    private Bitmap renderedBitmap;
    /**
     * Wave line texture for effect 52, decoded on each draw and stretched to the source width
     * while keeping its own height.
     */
    private Bitmap overlayBitmap;
    /**
     * Applies an inner blur of radius 50 to the zoomed circle drawn by effect 11.
     */
    private Paint blurPaint;//雾霭特效画笔
    /**
     * Passed as the layer paint to saveLayer in effects 31, 51 and 53; as a default Paint it
     * composites the layer back unchanged.
     */
    private Paint glowPaint; // 图层画笔
    /**
     * Cyan and yellow share blendXfermode (MULTIPLY) plus a SCREEN color filter; effects 51 and 53
     * also set a shader on them, and because these paints are fields the shader stays set for
     * later draws.
     */
    private Paint cyanPaint; // 用于青色捕捉
    private Paint yellowPaint;
    /**
     * Carries only a SCREEN color filter and no xfermode, so its copy in effects 51 and 53 is
     * drawn over the layer with normal source-over blending.
     */
    private Paint magentaPaint;

    /**
     * fadePaint and faintPaint have fixed alphas of 10 and 20; plainPaint is replaced by an alpha
     * 150 paint whenever effect 52 draws its wave lines.
     */
    private Paint fadePaint,plainPaint,faintPaint;

    /**
     * Reassigned to a fresh Paint several times per draw in the overlay and frame effects, so
     * tint, alpha and filter settings do not carry over between passes.
     */
    private Paint blendPaint;//蒙版绘图画笔

    /**
     * undoStack holds recorded slider snapshots with the current one on top; redo never shrinks it
     * below one entry, so its first entry acts as the base state. redoStack holds entries that
     * redo moved off undoStack until undo moves them back.
     */
    private List<ImageAdjustments> undoStack;//撤销堆栈
    private List<ImageAdjustments> redoStack;//重做堆栈

    /**
     * Largest history length seen by updateHistoryMax, counted as undoStack entries past the first
     * plus all redoStack entries; it is only ever raised, and initStacks does not reset it.
     */
    private int historyMax;
    /**
     * Time at which generateParticles last passed its 1000 ms gate; a call within a second of this
     * time does nothing.
     */
    private long lastGenerateTime;
    /**
     * Set while generateParticles is filling the list so a nested call during that time skips
     * regeneration; it is cleared even when generation throws, because the catch comes first.
     */
    private boolean generating;

	/**
	 * param1 to param5 keep the last raw value of each slider whatever the effect;
	 * recordCurrentState stores them in the brightness, contrast, saturation, hue and warmth slots
	 * of ImageAdjustments, and undo and redo read them back in that order.
	 */
	private int param1;

	private int param2;

	private int param3;

	private int param4;

	private int param5;
	/**
	 * Selects the drawing branch in onDraw and the routing in every setter; 1 draws the plain
	 * photo, and applyEffect and renderEffect set it back to 1 when they finish.
	 */
	public int effectType=1;

	/**
	 * Must be set through setPaintGestureView before any touch or captureCroppedBitmap, since both
	 * call methods on it directly and a null would throw NullPointerException.
	 */
	private GestureFrameLayout gestureLayout;//图层

    /**
     * Margins that center the fitted bitmap in the view, computed in onSizeChanged; onDraw
     * translates by them before scaling, and effect 11 uses them to size its black masking strips.
     */
    private float offsetX;//偏移X坐标
    private float offsetY;//偏移Y坐标

    /**
     * Built once from blendMode in initPaints and shared by the cyan and yellow paints.
     */
    private Xfermode blendXfermode;
    /**
     * Overlay texture or frame image for effects 21 to 37, 60 to 73, 80, 26 to 28 and 90; it is
     * decoded again on every draw of those effects.
     */
    private Bitmap blendBitmap;//蒙版图
    /**
     * shiftX and shiftY are the effect 51 channel offsets, set to slider value minus 50 so a
     * slider at 50 means no shift; shiftX starts at 10 and shiftY at 0.
     */
    private int levelU = 1, shiftY, shiftX = 10;
    private int spacingX = 20;
    private float scaleY = 80.0f;
    /**
     * Evaluated in a field initializer, so the context passed to any constructor must be an
     * EffectActivity or construction fails with ClassCastException.
     */
    EffectActivity activity = (EffectActivity) getContext();
    /**
     * Read only by initPaints when blendXfermode is built, so changing this field afterwards does
     * not change the paints.
     */
    private PorterDuff.Mode blendMode = PorterDuff.Mode.MULTIPLY; // 叠加模式
    /**
     * Target particle count for generateParticles; setParam2 for effect 31 sets it to half the
     * slider value, e.g. 40 gives 20.
     */
    private int particleCount = 10;
    /**
     * Selects which particle shapes generateParticles decodes (1 to 7) and which paint recipe
     * effect 31 uses when drawing.
     */
    public int styleIndex = 1; // 效果样式
    private int zeroParam = 0;
    /**
     * Passed to addParticle in the height slot, so it ends up in each particle's cropHeight rather
     * than in any paint.
     */
    private int particleAlpha = 255; // 透明
    /**
     * True only while setParam1 for effect 31 regenerates particles; it makes generateParticles
     * keep earlier positions in order and give new random cells only to extra particles.
     */
    private boolean sizeRebuild = false; // 大小重建
    /**
     * True only while setParam2 for effect 31 regenerates particles after a count change, so
     * existing particles keep their positions and only the added ones get random cells.
     */
    private boolean spacingMode = false; // 间隔模式
    /**
     * 1 after a single-finger down event and 2 after a second pointer goes down; onTouchEvent sets
     * it.
     */
    private int touchState = 1; // 触摸状态
    /**
     * Uniform fit scale computed in onSizeChanged; onDraw scales by it after translating by
     * offsetX and offsetY, so a bitmap pixel (x, y) lands at (offsetX + scaleFactor·x, offsetY +
     * scaleFactor·y).
     */
    private float scaleFactor = 1.0f; // 缩放比例
    /**
     * Edge length in pixels of each square particle; generateParticles raises 0 to 1 before
     * scaling so createScaledBitmap never gets a zero size.
     */
    private int particleSize = 36; // 粒子大小
    /**
     * Effect 31 value from setParam4; depending on style it drives a brightness offset, a
     * saturation, a warm tint or the alpha of the screen texture.
     */
    private int contrastValue = 5; // 对比度
    /**
     * Effect 31 value from setParam3, mostly used as a percentage of full alpha for the particle
     * paint.
     */
    private int opacityValue = 70; // 透明度
    /**
     * particleX and particleY start at 0, because field initializers run before the constructor
     * body calls readScreenSize; afterwards they hold the last accepted grid position in pixels.
     */
    private int particleX = screenWidth / 2; // 粒子X坐标
    private int particleY = screenHeight / 2; // 粒子Y坐标
    /**
     * Grid cell size in source pixels for particle placement: positions are random cell indexes
     * multiplied by 20.
     */
    private int defaultSpacing = 20; // 默认间隔

    private int defaultHighLevel = 85;
    private int defaultMidLevel = 40;
    private int defaultLowLevel = 35;
	/**
	 * Effect 11 circle size from setParam1; 0 gives an empty circle, 100 a circle as wide as the
	 * longer side, and values between follow the width/32 formula in onDraw.
	 */
	private int vignetteRadius = 50;
    /**
     * Effect 11 circle center from setParam2 and setParam3; 50 is the image center and each step
     * of 50 moves it by half the image size.
     */
    private int centerYOffset = 50;
    private int centerXOffset = 50;
    /**
     * Effect 11 zoom from setParam4: the circle content is scaled by 1 + zoomScale/100, e.g. 50
     * gives 1.5.
     */
    private int zoomScale = 50;
    /**
     * Effect 11 darkening from setParam5, subtracted from every color channel of the background
     * copy; the default 100 removes 100 of 255 levels.
     */
    private int brightnessOffset = 100;
    /**
     * Boxed true used to start both rebuild flags, so the first draw of effect 52 or 53 renders
     * its mesh frame.
     */
    private Boolean trueValue = true;
    /**
     * Effect 12 vignette strength from setParam1 as (100 - slider) / 5, so sliders 0 to 100 map to
     * 20 down to 0; e.g. 30 gives 14.
     */
    private int radialStrength = 0;
    /**
     * Effect 13 shake as a percentage of the offsets used for the two shifted copies.
     */
    private int shakeAmount = 100;
    /**
     * Effect 13 brightness, divided by 5 and added to each color channel; the default 50 adds 10.
     */
    private int colorShift = 50;
    /**
     * Percentage opacity of the overlay texture (effects 21 to 80) or of the frame (effects 26 to
     * 90); 100 becomes alpha 255.
     */
    private int overlayAlpha = 100;
    /**
     * Tint strength; in the overlay effects 50 means no tint and distance from 50 sets the tint
     * alpha, while in the frame effects it is a plain percentage alpha.
     */
    private int overlayStrength = 60;
    /**
     * Frame scale for effects 26 to 28 and 90: the frame is drawn at zoomAmount·3/100 of its size,
     * so the default 8 gives 0.24.
     */
    private int zoomAmount = 8;
    /**
     * Frame position for effects 26 to 28 and 90; 50 centers the frame and values above 50 move it
     * left or up.
     */
    private int offsetXAmount = 60;
    private int offsetYAmount = 60;
    /**
     * Effect 54 window size from setParam1; 50 makes the window half the image width wide and
     * three quarters of it tall.
     */
    private int clipSize = 50;
    /**
     * Effect 54 window position; each step away from 50 moves the window by one fiftieth of the
     * image size.
     */
    private int translateY = 50;
    private int translateX = 50;
    /**
     * Effect 54 window tilt from setParam4: the window is rotated by rotationAmount·-90/100
     * degrees, e.g. 50 gives -45.
     */
    private int rotationAmount = 0;
    /**
     * Effect 54 ghost strength from setParam5; it is mapped to an alpha between 51 and 255, where
     * higher values give lower alpha.
     */
    private int ghostAlpha = 75;
    /**
     * Effect 55 circle radius as a percentage of half the shorter image side; 0 turns the circular
     * clip off.
     */
    private int circleRadius = 75;
    /**
     * Effect 55 circle center, 50 meaning the image center; each step moves the center by a
     * fiftieth of the full image size.
     */
    private int circleCenterY = 50;
    private int circleCenterX = 50;
    /**
     * Effect 55 hue step from setParam4 as slider·9/10, so 0 to 100 maps to 0 to 90 with integer
     * truncation, e.g. 45 gives 40.
     */
    private int colorStep = 0;
    /**
     * Effect 55 ghost strength, mapped to alpha between 51 and 255 as in effect 54.
     */
    private int ghostAlpha2 = 60;
    /**
     * Effect 56 window size; 50 is the reference size used in the clip formulas of onDraw.
     */
    private int splitWidth = 50;
    private int splitY = 50;
    private int splitX = 50;
    /**
     * Effect 56 angle; it sets how far the two windows are pushed apart, with the vertical term
     * switching formulas above 75.
     */
    private int splitAngle = 50;
    /**
     * Effect 56 ghost strength, mapped to alpha between 51 and 255.
     */
    private int splitAlpha = 50;
    /**
     * Vertex count of a 200 by 200 cell mesh: 201 vertices per row and per column, 40401 in all.
     */
    private int meshPointCount = 201 * 201; // 网格点数
    /**
     * Vertex coordinates passed to drawBitmapMesh as x, y pairs (80802 floats); the mesh effects
     * rewrite only the x values, and they start at 0 until initMeshGrid runs.
     */
    private float[] meshCurrent = new float[meshPointCount * 2]; // 当前网格
    /**
     * Reassigned by initMeshGrid to the same array object as meshCurrent.
     */
    private float[] meshSnapshot = new float[meshPointCount * 2]; // 网格快照
    /**
     * Undistorted vertex positions written by initMeshGrid; the mesh effects derive each x from
     * this, so warps never accumulate across draws.
     */
    private float[] meshOrigin = new float[meshPointCount * 2]; // 原始网格
    /**
     * Wave phase in radians for mesh effect 551; setParam1 for effect 52 stores the raw slider
     * value here and requests a rebuild.
     */
    private float waveDelta = 0.2f; // 波浪幅度参数
    /**
     * Effect 53 channel offsets, set as slider minus 50 by setParam1 and setParam2; shiftXRange
     * starts at -10 and shiftYRange at 0.
     */
    private int shiftYRange = 0; // Y轴偏移范围
    private int shiftXRange = -10; // X轴偏移范围
    /**
     * Effect 52 slider value that sets which wave lines are drawn and where; 1 turns the lines and
     * their black masking strips off.
     */
    private int rippleLevel = 30; // 波纹层级
    /**
     * Wave phase in radians for mesh effect 561, stored from setParam3 for effect 53; a value of
     * exactly 1 draws the unwarped bitmap instead.
     */
    private float wavePhase = 0.2f; // 波浪相位
    /**
     * While true, the next draw of effect 52 or 53 re-renders its mesh frame through renderEffect
     * and then clears the flag.
     */
    public Boolean needsWaveRebuild = trueValue; // 需要重建波浪
    public Boolean needsRippleRebuild = trueValue; // 需要重建波纹
    private boolean pendingFlag = false; // 待处理标志
    /**
     * 2 tells the next onDraw to undo the view fit for one frame; renderEffect sets it, and onDraw
     * puts it back to 1.
     */
    private int redrawPhase = 1; // 重绘阶段
    /**
     * Brightness offset added to each color channel of the gray base in effects 54, 55 and 56
     * before the contrast step.
     */
    private int lightValue = 25; // 光照值

    /**
     * Chains to the three-argument constructor, so every creation path reads the screen size,
     * creates the lists and paints, and sizes particles.
     */
    public EffectView(Context context) {
        this(context, null);
    }

    public EffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Focusable so the view can take focus; the setup order matters because particle sizing below
     * reads the screen size.
     */
    public EffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        // Must come before the particle sizing, which reads screenWidth and screenHeight.
        readScreenSize();
        //重做撤销堆栈
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();
        //初始化特效合成图列表
        particleList = new ArrayList<>();
        initPaints();

        // Default particle size is 60 percent of a tenth of the longer screen side, e.g. 1080x2340
        // gives 2340/10 = 234, then 234·60/100 = 140 px.
        if (screenWidth > screenHeight) {
            particleSize = (screenWidth / 10) * 60 / 100; // 根据屏幕宽高设置粒子大小
        } else {
            particleSize = (screenHeight / 10) * 60 / 100;
        }
    }

    /**
     * Turns off pan, zoom and double tap on the gesture layout; this class does not turn them back
     * on.
     */
    private void disableGestureOnMultiTouch() {
        gestureLayout.getController().getSettings().setPanEnabled(false).setZoomEnabled(false).setDoubleTapEnabled(false);
    }

    /**
     * 画笔初始化
     */
    private void initPaints() {
        // Builds every shared paint once; effects 51 and 53 later add shaders to the cyan and
        // yellow ones, and effect 52 replaces plainPaint.
        plainPaint = new Paint();
        faintPaint = new Paint();
        faintPaint.setAlpha(20);
        fadePaint = new Paint();
        fadePaint.setAlpha(10);
        blurPaint = new Paint();
        // INNER blur softens the edge inward only, so the zoomed circle in effect 11 fades at its
        // rim without spreading outside the clip.
        blurPaint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.INNER));
        magentaPaint = new Paint();
        cyanPaint = new Paint();
        glowPaint = new Paint();
        // Flags 3 combine ANTI_ALIAS_FLAG (1) and FILTER_BITMAP_FLAG (2).
        yellowPaint = new Paint(3);


        // One MULTIPLY xfermode object is shared by the cyan and yellow paints, so their offset
        // copies darken what is already in the layer.
        blendXfermode = new PorterDuffXfermode(this.blendMode);
        cyanPaint.setXfermode(blendXfermode);
        yellowPaint.setXfermode(blendXfermode);

        // 设置颜色滤镜
        magentaPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#E600FF"), PorterDuff.Mode.SCREEN));
        // SCREEN color filters first lighten each copy toward the fixed color before the paint's
        // xfermode blends it.
        cyanPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#00FBAB"), PorterDuff.Mode.SCREEN));
        yellowPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFDD00"), PorterDuff.Mode.SCREEN));

        blendPaint = new Paint();
    }

    /**
     * 读取屏幕大小
     */
    private void readScreenSize() {
        // 获取屏幕宽度和高度
        new DisplayMetrics();
        // Pixel size of the display as the resources report it, not the view size.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

    }

    /**
     * 更新历史最大值
     */
    public void updateHistoryMax() {
        // Records how far history reaches: with no redo entries that is undoStack size minus 1,
        // otherwise that plus the redo count, e.g. 4 undo and 2 redo entries give 3 + 2 = 5, which
        // replaces a smaller historyMax.
        if (redoStack.size() == 0) {
            if (undoStack.size() - 1 > historyMax) {
                historyMax = undoStack.size() - 1;
            }
        } else if (redoStack.size() > 0) {

            if (undoStack.size() - 1 + redoStack.size() > historyMax) {
                historyMax = undoStack.size() - 1 + redoStack.size();
            }
        }
    }
    /**
     * 初始化栈
     */
    public void initStacks() {
        // Drops all snapshots in both lists; historyMax keeps its old value.
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();
    }

    /**
     * Returns the part of a full-view snapshot that holds the image. The whole view is drawn into
     * a view-sized bitmap, then cropped to the image rectangle computed from the source aspect
     * ratio and the gesture layout's size, which lines up with the letterboxed image when that
     * layout and this view have the same size; without a source it returns null.
     */
    public Bitmap captureCroppedBitmap() {
        // 检查源图像是否存在
        if (sourceBitmap != null) {
            // 捕获整个视图
            Bitmap viewBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            // draw runs onDraw with the normal fit transform, so viewBitmap shows the image
            // letterboxed on the background color.
            this.draw(new Canvas(viewBitmap));
            Bitmap finalCroppedBitmap = null;
            // 获取源图像的尺寸和手势帧布局的尺寸
            int bitmapWidth = sourceBitmap.getWidth();
            int bitmapHeight = sourceBitmap.getHeight();
            int gestureWidth = gestureLayout.getWidth();
            int gestureHeight = gestureLayout.getHeight();

            // 处理源图像宽度大于高度的情况
            if (bitmapWidth > bitmapHeight) {
                float bitmapRatio = (1.0f * bitmapWidth / bitmapHeight) * 1.0f; // 源图像的宽高比
                // 比较宽高比，确定缩放比例
                if ((bitmapRatio) > ((1.0f * gestureWidth / gestureHeight) * 1.0f)) {
                    // Wide image in a taller area: the image fills the width and its height is
                    // width / ratio. E.g. a 4000x3000 source (ratio 1.333) in a 1080x1920 layout
                    // gives height 810, cropped from y = (1920 - 810) / 2 = 555.
                    float scaleFactor = 1.0f * gestureWidth / bitmapRatio; // 根据宽高比计算缩放因子
                    // 裁剪位图
                    finalCroppedBitmap = BitmapUtil.cropBitmap(viewBitmap, 0,
                            (gestureHeight - Math.round(scaleFactor)) / 2, gestureWidth,
                            Math.round(scaleFactor), true);

                } else {
                    // Wide image in an even wider area: the image fills the height and its width
                    // is ratio · height. E.g. ratio 2 in a 3000x1000 layout gives width 2000,
                    // cropped from x = 500.
                    float scaleFactor = bitmapRatio * gestureHeight; // 根据宽高比计算缩放因子
                    // 裁剪位图
                    finalCroppedBitmap = BitmapUtil.cropBitmap(viewBitmap,
                            (gestureWidth - Math.round(scaleFactor)) / 2, 0,
                            Math.round(scaleFactor), gestureHeight, true);
                }
            } else {
                // 处理源图像高度不小于宽度的情况
                float bitmapRatio = (1.0f * bitmapHeight / bitmapWidth) * 1.0f; // 源图像的高宽比

                // 比较宽高比，确定缩放比例
                if ((bitmapRatio) > ((1.0f * gestureHeight / gestureWidth) * 1.0f)) {
                    // Tall image in a wider area: the image fills the height and its width is
                    // height / ratio, centered horizontally.
                    float scaleFactor = 1.0f * gestureHeight / bitmapRatio; // 根据宽高比计算缩放因子
                    finalCroppedBitmap = BitmapUtil.cropBitmap(viewBitmap,
                            (gestureWidth - Math.round(scaleFactor)) / 2, 0,
                            Math.round(scaleFactor), gestureHeight, true);
                } else {
                    // Tall image in an even taller area: the image fills the width and its height
                    // is ratio · width, centered vertically.
                    float scaleFactor = bitmapRatio * gestureWidth; // 根据宽高比计算缩放因子
                    finalCroppedBitmap = BitmapUtil.cropBitmap(viewBitmap, 0,
                            (gestureHeight - Math.round(scaleFactor)) / 2, gestureWidth,
                            Math.round(scaleFactor), true);
                }
            }
            return finalCroppedBitmap;
        } else {
            // Without a source there is nothing to crop, so callers get null instead of a bitmap.
            return null;
        }
    }

    /**
     * 设置参数5
     */
    public void setParam5(int param) {
        // param5 always keeps the raw value for history; the effect fields below change only when
        // effectType matches, so a slider moved under any other effect only updates param5.
        param5 = param;
        if (effectType == 11) {
            brightnessOffset = param;
        }

        // Effects 26 to 28 and 90 use this slider as the frame tint strength rather than a
        // brightness.
        if (effectType == 26 || effectType == 27 || effectType == 28 || effectType == 90) {
            overlayStrength = param;
        }

        // Each of effects 54, 55 and 56 has its own ghost field, so switching between them keeps
        // each effect's last setting.
        if (effectType == 54) ghostAlpha = param;
        if (effectType == 55) ghostAlpha2 = param;
        if (effectType == 56) splitAlpha = param;

        // Redraw with the new value; every setter ends this way so a slider change is visible at
        // once.
        invalidate();
    }

    /**
     * 设置参数1
     */
    public void setParam1(int param) {
        // Keeps the raw value for history, then routes it by effectType; several effects convert
        // the value instead of storing it.
        param1 = param;
        if (effectType == 11) { // 暗角
            vignetteRadius = param;
        }

        if (effectType == 12) {
            // Inverted and compressed, e.g. slider 30 gives (100 - 30) / 5 = 14 and slider 100
            // gives 0.
            radialStrength = (100-param)/5;
        }

        if (effectType == 13) shakeAmount = param;

        if (effectType == 21 || effectType == 22 || effectType == 23 || effectType == 24
                || effectType == 25 || effectType == 32 || effectType == 33 ||
                effectType == 34 || effectType == 35 || effectType == 36 || effectType == 37 || effectType == 60 ||
                effectType == 61 || effectType == 62 || effectType == 63 || effectType == 64 || effectType == 65 || effectType == 66 || effectType == 67 || effectType == 68
                || effectType == 69 || effectType == 70 || effectType == 71 || effectType == 72 || effectType == 73 || effectType == 80) {
            // For all overlay-texture effects this slider sets the texture opacity.
            overlayAlpha = param;

        }

        if (effectType == 26 || effectType == 27 || effectType == 28 || effectType == 90) {
            zoomAmount = param;
        }

        // 粒子大小
        if (effectType == 31) {
            // Resizes existing particles in place: the flag makes generateParticles reuse old
            // positions. E.g. a 2340 px longer screen side and slider 50 give 234·50/100 = 117 px.
            // If particles were generated less than a second ago nothing is rebuilt, and the size
            // change shows only at the next successful regeneration.
            sizeRebuild = true;
            if (screenWidth > screenHeight) {
                particleSize = (screenWidth / 10) * param / 100;
            } else {
                particleSize = (screenHeight / 10) * param / 100;
            }
            // 更新粒子
            generateParticles();
            // Cleared right after the call so later regenerations, such as on touch release, place
            // every particle at random again.
            sizeRebuild = false;
        }

        // Slider 0 to 100 becomes -50 to 50, e.g. 80 gives 30; the sign sets which way the cyan
        // and yellow copies move.
        if (effectType == 51) shiftY = param - 50;

        if (effectType == 52) {
            // Requests a new mesh frame at the next draw, since effect 52 otherwise keeps drawing
            // the cached renderedBitmap.
            needsWaveRebuild = true;
            // The raw slider value is used directly as a phase in radians.
            waveDelta = param ;
        }

        if (effectType == 53) shiftYRange = param - 50;

        if (effectType == 54) clipSize = param;

        if (effectType == 55) circleRadius = param;

        if (effectType == 56) splitWidth = param;

        // Redraw with the updated field.
        invalidate();
    }

    /**
     * Routes the fourth slider; as in the other setters, effect fields change only for the
     * matching effectType, while param4 is always stored.
     */
    public void setParam4(int param) {
        param4 = param;
        if (effectType == 11) {
            zoomScale = param;
        }

        if (effectType == 26 || effectType == 27 || effectType == 28 || effectType == 90) {
            overlayAlpha = param;
        }

        if (effectType == 31) {
            contrastValue = param;
        }

        if (effectType == 54) rotationAmount = param;
        // Compressed to 0..90 with integer math, e.g. 45 gives 405/10 = 40, which the effect 55
        // tint branches split into three ranges of 30.
        if (effectType == 55) colorStep = param * 9 / 10;
        if (effectType == 56) splitAngle = param;


        invalidate();
    }

    /**
     * Only switches the branch onDraw takes; fields from earlier slider moves keep their values.
     */
    public void setEffectType(int effectType) {
        this.effectType = effectType;
        invalidate();
    }

    /**
     * Routes the second slider by effectType after storing param2.
     */
    public void setParam2(int param) {
        param2 = param;
        if (effectType == 11) centerYOffset = param;

        if (effectType == 13) colorShift = param;

        if (effectType == 21 || effectType == 22 || effectType == 23 || effectType == 24
                || effectType == 25 || effectType == 32 || effectType == 33 ||
                effectType == 34 || effectType == 35 || effectType == 36 || effectType == 37 || effectType == 60 ||
                effectType == 61 || effectType == 62 || effectType == 63 || effectType == 64 || effectType == 65 || effectType == 66 || effectType == 67 || effectType == 68
                || effectType == 69 || effectType == 70 || effectType == 71 || effectType == 72 || effectType == 73 || effectType == 80) {
            overlayStrength = param;

        }

        if (effectType == 26 ||  effectType == 27 || effectType == 28 || effectType == 90) {
            offsetYAmount = param;
        }
        if (effectType == 31) { //粒子数量
            spacingMode = true;
            // Particle count follows half the slider value; spacingMode makes the rebuild keep
            // existing positions and randomize only new ones, subject to the one-second gate in
            // generateParticles.
            particleCount = param/2;

            // 更新粒子
            generateParticles();
            // Cleared at once so later regenerations ignore old positions.
            spacingMode = false;
        }
        // Slider 0 to 100 becomes -50 to 50 for the horizontal channel shift of effect 51.
        if (effectType == 51) shiftX = param - 50;

        if (effectType == 52) rippleLevel = param;

        if (effectType == 53) shiftXRange = param - 50;

        if (effectType == 54) translateY = param;

        if (effectType == 55) circleCenterY = param;

        if (effectType == 56) splitY = param;

        invalidate();
    }

    /**
     * Routes the third slider by effectType after storing param3.
     */
    public void setParam3(int param) {
        // Boxed and unboxed again at each use; the stored values are ordinary ints.
        Integer paramValue = param;
        param3 = paramValue;

        if (effectType == 11) centerXOffset = paramValue;

        if (effectType == 26 || effectType == 27 || effectType == 28 || effectType == 90) {
            offsetXAmount = paramValue;
        }

        if (effectType == 31) opacityValue = paramValue;

        if (effectType == 53) {
            // Raw slider value as the phase in radians for mesh effect 561; the flag asks effect
            // 53 to re-render its cached frame.
            wavePhase = paramValue;
            needsRippleRebuild = true;
        }

        if (effectType == 54) translateX = paramValue;

        if (effectType == 55) circleCenterX = paramValue;

        if (effectType == 56) splitX = paramValue;


        invalidate();
    }

    /**
     * 生成粒子
     */
    public void generateParticles() { // 增添粒子
        // Rebuilds particleList at most once per second: calls within 1000 ms of the last pass are
        // ignored entirely, including the size and count changes they were meant to apply.
        long currentTime = System.currentTimeMillis();
        long timeDelta = currentTime - lastGenerateTime;
        // 检查时间间隔是否大于1000毫秒
        if (timeDelta >= 1000) {
            // 检查是否正在生成粒子
            if (!generating) {
                // Set before any work and cleared after the catch, so a failure still leaves
                // generation possible after the next gate.
                generating = true;
                try {
                    // Local copy because the loop lowers it as it cycles through shapes, while
                    // this.particleCount is still passed to addParticle unchanged.
                    int particleCount = this.particleCount;
                    // A cell counts as taken when its column was used by any earlier particle and
                    // its row was used by any earlier particle, not necessarily the same one.
                    HashSet<Integer> occupiedX = new HashSet<>();
                    HashSet<Integer> occupiedY = new HashSet<>();
                    Random randomX = new Random();
                    Random randomY = new Random();
                    List<TransformState> previousParticles = new ArrayList<>();
                    // Old particles are copied before particleList is replaced below, so their
                    // positions can be reused in order.
                    Iterator<TransformState> particleIterator = particleList.iterator();

                    // 如果 sizeRebuild 或 spacingMode 为 true，保留已有粒子的位置
                    if (sizeRebuild || spacingMode) {
                        while (particleIterator.hasNext()) {
                            TransformState particle = particleIterator.next();
                            previousParticles.add(particle);
                        }
                    }

                    // Fresh list: even on failure the old particles are gone and the view draws
                    // whatever was added so far.
                    particleList = new ArrayList<>();
                    int index = 0;
                    // Cycles through four shape slots. At slot 4 the local count drops by 4 and i
                    // is reset so the next pass starts at slot 2; with no collisions a count of 10
                    // yields 4 + 3 + 1 = 8 particles. If styleIndex is outside 1 to 7, no shape is
                    // decoded and the previous or null particleBitmap is used, and a null throws
                    // and is swallowed by the catch.
                    for (int i = 1; i < particleCount + 1; i ++) {
                        if (i == 1) {
                            if (styleIndex == 1)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle1Shape1);
                            if (styleIndex == 2)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle2Shape1);
                            if (styleIndex == 3)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle3Shape1);
                            if (styleIndex == 4)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle4Shape1);
                            if (styleIndex == 5)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle1Shape1);
                            if (styleIndex == 6)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle6Shape1);
                            if (styleIndex == 7)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle7Shape1);

                        }
                        if (i == 2) {

                            if (styleIndex == 1)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle1Shape1);
                            if (styleIndex == 2)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle2Shape2);
                            if (styleIndex == 3)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle3Shape2);
                            if (styleIndex == 4)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle4Shape2);
                            if (styleIndex == 5)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle1Shape1);
                            if (styleIndex == 6)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle6Shape2);
                            if (styleIndex == 7)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle7Shape2);

                        }

                        if (i  == 3) {
                            if (styleIndex == 1)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle1Shape3);
                            if (styleIndex == 2)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle2Shape3);
                            if (styleIndex == 3)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle3Shape3);
                            if (styleIndex == 4)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle4Shape3);
                            if (styleIndex == 5)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle1Shape1);
                            if (styleIndex == 6)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle6Shape3);
                            if (styleIndex == 7)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle7Shape3);

                        }
                        if (i == 4) {
                            if (styleIndex == 1)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle1Shape4);
                            if (styleIndex == 2)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle2Shape4);
                            if (styleIndex == 3)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle3Shape4);
                            if (styleIndex == 4)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle4Shape2);
                            if (styleIndex == 5)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle1Shape1);
                            if (styleIndex == 6)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle6Shape4);
                            if (styleIndex == 7)
                                particleBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.particleStyle7Shape3);

                            // Lowering the bound while resetting i keeps the loop running in
                            // rounds of shapes 2, 3 and 4 until the reduced count is used up.
                            particleCount = particleCount - 4;
                            // Set to 1 so the loop's i++ makes the next iteration slot 2.
                            i = 1;
                        }

                        // A zero size would make createScaledBitmap throw, so the smallest
                        // particle is 1 px.
                        if (particleSize == 0)
                            particleSize = 1;


                        // The decoded resource is copied to a mutable ARGB_8888 bitmap and then
                        // scaled to a square, so every particle gets its own bitmap.
                        particleBitmap = particleBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        particleBitmap = Bitmap.createScaledBitmap(particleBitmap, particleSize, particleSize, true);

                        // Random cell index across the source, e.g. a 1000 px wide source gives 0
                        // to 49, later multiplied by 20; a source narrower than 20 px makes
                        // nextInt throw, which the catch swallows.
                        int x = randomX.nextInt(sourceBitmap.getWidth() / defaultSpacing);
                        int y = randomY.nextInt(sourceBitmap.getHeight() / defaultSpacing);

                        // 处理粒子大小和间隔的逻辑；新生成的粒子不推进已有粒子的索引
                        if (!sizeRebuild || previousParticles.size() <= index) {
                            if (!spacingMode) {
                                // On a clash i is stepped back so the slot is retried, but a
                                // particle is still added at the last accepted position, so
                                // clashes add extra particles that share a spot.
                                if (occupiedX.contains(x) && occupiedY.contains(y)) {
                                    i = i - 1;
                                } else {
                                    occupiedX.add(x);
                                    occupiedY.add(y);
                                    particleX = x * defaultSpacing;
                                    particleY = y * defaultSpacing;
                                }
                                // continue skips index++, so new random particles never consume an
                                // old position.
                                addParticle(particleX, particleY, effectType, particleAlpha, this.particleCount, particleSize, particleBitmap);
                                continue;
                            } else {
                                // In count mode, particles beyond the old list get random cells;
                                // the others keep old positions in order.
                                if (previousParticles.size() <= index) {
                                    if (occupiedX.contains(x) && occupiedY.contains(y)) {
                                        i = i - 1;
                                    } else {
                                        occupiedX.add(x);
                                        occupiedY.add(y);
                                        particleX = x * defaultSpacing;
                                        particleY = y * defaultSpacing;
                                    }
                                    addParticle(particleX, particleY, effectType, particleAlpha, this.particleCount, particleSize, particleBitmap);
                                    continue;
                                } else {
                                    // Reused position at the current index, so shrinking the count
                                    // keeps the first particles and growing it keeps all old ones.
                                    addParticle(previousParticles.get(index).getOffsetX(), previousParticles.get(index).getOffsetY(), effectType, particleAlpha, this.particleCount, particleSize, particleBitmap);
                                }
                            }
                        } else {
                            // Size rebuild with an old particle at this index: the old position is
                            // kept and only the bitmap and size change.
                            addParticle(previousParticles.get(index).getOffsetX(), previousParticles.get(index).getOffsetY(), effectType, particleAlpha, this.particleCount, particleSize, particleBitmap);
                        }

                        // Advances only after a reused position, so index always points at the
                        // next old particle to reuse.
                        index++;
                    }
                } catch (Exception | OutOfMemoryError e) {
                }
                // Reached after success or a swallowed failure, including OutOfMemoryError from
                // the bitmap copies.
                generating = false;
            }
            // Stamped whenever the gate was passed, so the next second of calls is ignored even if
            // this pass failed.
            lastGenerateTime = System.currentTimeMillis();
        }
    }

    /**
     * 触摸按下事件禁用手势
     *
     */
    public void disableGestureOnTouchDown() {
        // Called on ACTION_DOWN; pan, zoom and double tap stay off on the gesture layout
        // afterwards, since this class does not turn them back on.
        gestureLayout.getController().getSettings().setPanEnabled(false).setZoomEnabled(false).setDoubleTapEnabled(false);
    }


    /**
     * 设置原图
     *
     */
    public void setSourceBitmap(Bitmap bitmap) {
        // 创建原图副本
        this.sourceBitmap = bitmap.copy(bitmap.getConfig(), true);
        // Does not invalidate, rebuild the mesh or refit the view; onSizeChanged and initMeshGrid
        // must run afterwards for the new size to take effect.
        outputBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * True once undoStack has at least two entries; a single entry is the base state that redo
     * keeps.
     */
    public boolean hasUndoHistory() {
        if (undoStack.size() - 1 > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 应用效果
     */
    public EffectItem applyEffect(int effectType, int styleIndex, String effectName, int effectResId) {
        // Records the choice in the activity's lists before anything else, so the record is kept
        // even if no source is set. It regenerates particles (subject to the one-second gate),
        // then sets effectType back to 1 on every path and returns an item without a thumbnail, or
        // null when there is no source or something throws.
        try {
            // Both lists grow by one entry per call, in matching order.
            activity.effectTypes.add(effectType);
            activity.effectParams.add(styleIndex);
            this.effectType = effectType;
            this.styleIndex = styleIndex;

            // 生成粒子效果
            generateParticles();

            // 检查是否有源位图
            if (sourceBitmap != null) {
                // Nothing is drawn here, so redrawPhase is left to renderEffect.
                this.effectType = 1;
                // 创建一个新的 EffectItem 对象
                EffectItem effectItem = new EffectItem();

                // No thumbnail is made here; renderEffect is the path that draws one.
                effectItem.setThumbnail(null);
                effectItem.setName(effectName);// 设置效果名称
                effectItem.setResourceId(effectResId);// 设置效果资源 ID
                return effectItem;
            }

            // Same reset as the success path, so the view always leaves this method in plain mode.
            this.effectType = 1;
            return null;
        } catch (Exception ex) {
            this.effectType = 1;
            return null;
        }
    }

    /**
     * Draws one frame: fit transform, background fill, then the single effect branch selected by
     * effectType; the branches are separate if-blocks, but each tests distinct values, so at most
     * one runs. Any Exception or OutOfMemoryError is swallowed, so a failing branch leaves only
     * what was drawn before it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // 应用偏移量和缩放因子
            canvas.translate(offsetX, offsetY);
            // Translating first and scaling second keeps the offsets in view pixels while all
            // effect drawing below uses source-bitmap coordinates.
            canvas.scale(scaleFactor, scaleFactor);

            // Phase 2 is set by renderEffect. The extra translate and
            // inverse scale leave a net scale of 1, so one frame is drawn at bitmap size into an
            // off-screen canvas. The flag drops back to 1, so only that one draw is affected. With
            // scaleFactor 1 the translation cancels as well; otherwise a shift of offset * (1 -
            // scaleFactor) is left, e.g. offsetY 300 and scaleFactor 0.5 leave 150 px.
            if (redrawPhase == 2) {
                canvas.translate(-offsetX, -offsetY);
                canvas.scale(1 / scaleFactor, 1 / scaleFactor);
                redrawPhase = 1;
            }
            // 调用父类的 onDraw 方法
            super.onDraw(canvas);
            // The background color depends on ChannelChecker's checks of the package name; it
            // fills the whole canvas before the image, and becomes the letterbox margin and the
            // color under transparent effect areas.
            if (ChannelChecker.isVariantD(activity.getPackageName())) {
                canvas.drawColor( 0xff121212);
            } else if (ChannelChecker.isVariantL(activity.getPackageName())){
                canvas.drawColor( 0xff0B0B0B);
            } else {
                canvas.drawColor(Color.BLACK);
            }
			// Size of the target canvas for this frame.
			canvasWidth = canvas.getWidth();
            canvasHeight = canvas.getHeight();



            // Without a source only the background is drawn.
            if (sourceBitmap != null) {
                // Effect 1 is the plain photo at the origin of the fitted coordinates.
                if (effectType == 1) {
                    canvas.drawBitmap(sourceBitmap, 0, 0, null);
                }
                // 绘制背景变模糊
                if (effectType == 11) { //11朦胧
                    // Effect 11: a darkened copy of the photo, then a circular window showing a
                    // zoomed and blurred copy, then black strips over the letterbox margins.
                    try {
                        canvas.save();
                        // Subtracts brightnessOffset from red, green and blue and leaves alpha
                        // alone, e.g. 100 lowers a mid gray of 128 to 28.
                        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                                1, 0, 0, 0, 0 - brightnessOffset,
                                0, 1, 0, 0, 0 - brightnessOffset,
                                0, 0, 1, 0, 0 - brightnessOffset,
                                0, 0, 0, 1, 0
                        });

                        Paint paint = new Paint();
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                        paint.setColorFilter(filter);
                        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
                        canvas.restore();

                        canvas.save();
                        // The window circle; its center moves by half the image size per 50 slider
                        // steps and its radius follows vignetteRadius.
                        Path circlePath = new Path();
                        // Radius 0 gives an empty clip, so the zoomed copy disappears and only the
                        // darkened layer shows.
                        if (vignetteRadius == 0) {
                            circlePath.addCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0, Path.Direction.CW);
                        } else if (vignetteRadius == 100) {
                            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                                circlePath.addCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getWidth(), Path.Direction.CW);
                            } else {
                                circlePath.addCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getHeight(), Path.Direction.CW);
                            }
                        } else {
                            // E.g. a 1000 px wide landscape image with centerXOffset 75 and
                            // vignetteRadius 50 gives center x 500 + 500·25/50 = 750 and radius
                            // 1000/32 = 31 plus 31·50/5 = 310, so 341 px.
                            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                                circlePath.addCircle(sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() / 2 * (centerXOffset - 50) / 50, sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() / 2 * (centerYOffset - 50) / 50, sourceBitmap.getWidth() / 32 + sourceBitmap.getWidth() / 32 * vignetteRadius / 5, Path.Direction.CW);
                            } else {
                                circlePath.addCircle(sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() / 2 * (centerXOffset - 50) / 50, sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() / 2 * (centerYOffset - 50) / 50, sourceBitmap.getHeight() / 32 + sourceBitmap.getHeight() / 32 * vignetteRadius / 5, Path.Direction.CW);
                            }
                        }
                        // On Android P and later the one-argument form intersects with the current
                        // clip; older releases use REPLACE, which resets the clip to the circle.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            canvas.clipPath(circlePath);
                        } else {
                            canvas.clipPath(circlePath, Region.Op.REPLACE);
                        }
                        // Zoom of 1 + zoomScale/100 about the shifted circle center, so the window
                        // content grows around the point it covers.
                        canvas.scale((zoomScale / 100.0f) + 1, (zoomScale / 100.0f) + 1, sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() / 2 * (centerXOffset - 50) / 50, sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() / 2 * (centerYOffset - 50) / 50);
                        // Drawn with the inner-blur paint, which softens the zoomed copy toward
                        // its edges.
                        canvas.drawBitmap(sourceBitmap, 0, 0, blurPaint);
                        canvas.restore();

                        // The zoom can spill image pixels into the top and bottom margins, so
                        // black strips are drawn just above and below the image; their height is
                        // offsetY·scaleFactor source pixels.
                        if (offsetY > 0) {
                            Bitmap topBlackBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), (int) (offsetY * scaleFactor), Bitmap.Config.ARGB_8888);
                            topBlackBitmap.eraseColor(Color.parseColor("#000000"));
                            canvas.drawBitmap(topBlackBitmap, 0, -(int) (offsetY * scaleFactor), null);
                            canvas.drawBitmap(topBlackBitmap, 0, sourceBitmap.getHeight(), null);
                        }
                        // Same masking for side margins; these strips are twice
                        // offsetX·scaleFactor wide.
                        if (offsetX > 0) {
                            Bitmap leftBlackBitmap = Bitmap.createBitmap((int) (offsetX * scaleFactor) * 2, sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            leftBlackBitmap.eraseColor(Color.parseColor("#000000"));
                            canvas.drawBitmap(leftBlackBitmap, -(int) (offsetX * scaleFactor) * 2, 0, null);
                            canvas.drawBitmap(leftBlackBitmap, sourceBitmap.getWidth(), 0, null);
                        }
                    } catch (Exception ignored) {
                    }
                }
                // 点景
                if (effectType == 12) {
                    // Effect 12: the photo multiplied by a white-to-clear radial gradient, so
                    // edges fade into the background color.
                    try {
                        // Gradient stops: fully opaque out to 20 percent of the radius, fading to
                        // clear at 60 percent.
                        float[] positions = new float[]{0.2f, 0.6f};
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        BitmapShader shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        RadialGradient gradient1;
                        RadialGradient gradient2;
                        if (radialStrength > 200) {
                            gradient1 = new RadialGradient(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() + sourceBitmap.getWidth() / 2 * radialStrength / 10, new int[]{0xFFFFFFFF, 0x00000000}, positions, Shader.TileMode.CLAMP);
                            gradient2 = new RadialGradient(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getHeight() + sourceBitmap.getHeight() / 2 * radialStrength / 10, new int[]{0xFFFFFFFF, 0x00000000}, positions, Shader.TileMode.CLAMP);
                        } else {
                            // Radius grows from the image size as strength rises, e.g. width 1000
                            // and strength 14: 15·14/19 = 11 in integer math, 15.1 - 11 = 4.1,
                            // 500·14/4.1 ≈ 1707, radius ≈ 2707, so the clear zone starts far
                            // outside a typical image. Strength 0 gives a radius equal to the
                            // width and the darkest edges.
                            gradient1 = new RadialGradient(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() + sourceBitmap.getWidth() / 2 * radialStrength / (15.1f - radialStrength * 15 / 19), new int[]{0xFFFFFFFF, 0x00000000}, positions, Shader.TileMode.CLAMP);
                            gradient2 = new RadialGradient(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getHeight() + sourceBitmap.getHeight() / 2 * radialStrength / (15.1f - radialStrength * 15 / 19), new int[]{0xFFFFFFFF, 0x00000000}, positions, Shader.TileMode.CLAMP);
                        }
                        // MULTIPLY keeps the photo where the gradient is opaque and makes it
                        // transparent where the gradient fades.
                        ComposeShader composeShader1 = new ComposeShader(shader, gradient1, PorterDuff.Mode.MULTIPLY);
                        ComposeShader composeShader2 = new ComposeShader(shader, gradient2, PorterDuff.Mode.MULTIPLY);
                        // The width-based gradient is used for landscape images, the height-based
                        // one for square and portrait images.
                        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                            paint.setShader(composeShader1);
                        } else {
                            paint.setShader(composeShader2);
                        }
                        // The shader maps the photo at its own coordinates, so drawing a
                        // source-sized rectangle reproduces the image with the fade applied.
                        canvas.drawRect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), paint);
                        Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                            blurPaint.setMaskFilter(new BlurMaskFilter(sourceBitmap.getWidth() / 2 * (radialStrength + 1) / 101 / 2, BlurMaskFilter.Blur.INNER));
                        } else {
                            blurPaint.setMaskFilter(new BlurMaskFilter(sourceBitmap.getHeight() / 2 * (radialStrength + 1) / 101 / 2, BlurMaskFilter.Blur.INNER));
                        }
                    } catch (Exception ignored) {
                    }
                }

                // 绘制震动
                if (effectType == 13) {
                    // Adds colorShift/5 to each color channel, e.g. the default 50 brightens by 10
                    // levels.
                    ColorMatrix cm = new ColorMatrix();
                    cm.set(new float[]{
                            1, 0, 0, 0, colorShift / 5,
                            0, 1, 0, 0, colorShift / 5,
                            0, 0, 1, 0, colorShift / 5,
                            0, 0, 0, 1, 0
                    });

                    Paint paint = new Paint();
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    // Base layer: the whole brightened photo.
                    canvas.drawBitmap(sourceBitmap, 0, 0, paint);

                    canvas.save();
                    // First echo moves up and left, e.g. 1000x800 with shake 100: translate by
                    // (-100, -200).
                    canvas.translate(-(sourceBitmap.getWidth() / 10 * shakeAmount / 100), -(sourceBitmap.getHeight() / 4 * shakeAmount / 100));
                    // The clip starts at the same y that the translation moved up, e.g. 200 in the
                    // example, so the echo's top edge lines up with the top of the image.
                    canvas.clipRect(0, sourceBitmap.getHeight() / 4 * shakeAmount / 100, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint1.setColorFilter(new ColorMatrixColorFilter(cm));
                    BitmapShader bmShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    new LinearGradient(0, 0, sourceBitmap.getWidth() / 1.5f, sourceBitmap.getHeight() / 1.5f, 0xFFFFFFFF, 0X00000000, Shader.TileMode.CLAMP);
                    // Radial fade over half the width makes each echo soft-edged instead of
                    // showing its rectangle.
                    RadialGradient radialGradient = new RadialGradient(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() / 2, new int[]{0xFFFFFFFF, 0X00000000}, null, Shader.TileMode.CLAMP);
                    // MULTIPLY of photo and gradient gives an image whose alpha falls off from the
                    // center.
                    ComposeShader composeShader = new ComposeShader(bmShader, radialGradient, PorterDuff.Mode.MULTIPLY);
                    paint1.setShader(composeShader);
                    canvas.drawRect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), paint1);
                    canvas.restore();

                    canvas.save();
                    // Second echo moves right by a third of the width and up by a twentieth of the
                    // height, with the clip again aligning its top edge.
                    canvas.translate(sourceBitmap.getWidth() / 3 * shakeAmount / 100, -(sourceBitmap.getHeight() / 20 * shakeAmount / 100));
                    canvas.clipRect(0, sourceBitmap.getHeight() / 20 * shakeAmount / 100, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    canvas.drawRect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), paint1);
                    canvas.restore();

                    canvas.save();
                    // Three evenly spaced stops keep this final copy opaque over the middle half
                    // of the radius before fading, so the unshifted center dominates.
                    RadialGradient radialGradient2 = new RadialGradient(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() / 2, new int[]{0XFFFFFFFF, 0XFFFFFFFF, 0X00000000}, null, Shader.TileMode.CLAMP);
                    ComposeShader composeShader2 = new ComposeShader(bmShader, radialGradient2, PorterDuff.Mode.MULTIPLY);
                    paint1.setShader(composeShader2);
                    // Drawn unshifted on top, so the echoes show mainly around the edges.
                    canvas.drawRect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), paint1);
                    canvas.restore();

                }

                // 黑白
                if (effectType == 14) {
                    // Effect 14: a high-contrast gray version with a tinted color rectangle in the
                    // middle.
                    Paint paint = new Paint();

                    // 去色矩阵
                    ColorMatrix saturationMatrix = new ColorMatrix();
                    // Saturation 0 removes color before the other steps.
                    saturationMatrix.setSaturation(0);

                    // 对比度矩阵
                    ColorMatrix contrastMatrix = new ColorMatrix();
                    // Scales each channel by 1.5 around mid gray: out = 1.5·in - 64, so 128 stays
                    // 128 and 100 becomes 86; alpha is also scaled by 1.5 and clamps at 255.
                    contrastMatrix.set(new float[]{
                            1.5f, 0, 0, 0, -128 * (1.5f - 1),
                            0, 1.5f, 0, 0, -128 * (1.5f - 1),
                            0, 0, 1.5f, 0, -128 * (1.5f - 1),
                            0, 0, 0, 1.5f, 0
                    });

                    // 亮度矩阵
                    float[] brightAry = new float[]{
                            1, 0, 0, 0, 25,
                            0, 1, 0, 0, 25,
                            0, 0, 1, 0, 25,
                            0, 0, 0, 1, 0
                    };
                    // Adds 25 to each color channel.
                    ColorMatrix brightnessMatrix = new ColorMatrix(brightAry);

                    // 组合矩阵：去色、亮度、对比度
                    ColorMatrix negativeEffectMatrix = new ColorMatrix();
                    // postConcat applies the matrices in call order, so a gray 100 becomes 125
                    // after the brightness step and 1.5·125 - 64 ≈ 124 after the contrast step.
                    negativeEffectMatrix.postConcat(saturationMatrix);
                    negativeEffectMatrix.postConcat(brightnessMatrix);
                    // Contrast is applied last, so the brightness lift is stretched by 1.5 as
                    // well.
                    negativeEffectMatrix.postConcat(contrastMatrix);

                    // 应用组合矩阵
                    paint.setColorFilter(new ColorMatrixColorFilter(negativeEffectMatrix));
                    canvas.drawBitmap(sourceBitmap, 0, 0, paint);

                    // Separate layer so the tinted middle is composited onto the gray base as one
                    // piece.
                    int layer = canvas.saveLayer(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                    canvas.save();
                    // Middle three fifths of the image, e.g. 1000x800 gives the rectangle from
                    // (200, 160) to (800, 640).
                    canvas.clipRect(sourceBitmap.getWidth() / 5, sourceBitmap.getHeight() / 5, sourceBitmap.getWidth() * 4 / 5, sourceBitmap.getHeight() * 4 / 5);
                    canvas.drawBitmap(sourceBitmap, 0, 0, paint);
                    Paint paint1 = new Paint();
                    paint1.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FF5722"), PorterDuff.Mode.MULTIPLY));
                    // The opaque original covers the gray draw inside the clip.
                    canvas.drawBitmap(sourceBitmap, 0, 0, null);
                    // MULTIPLY color filter with a fixed color tints the original, and normal
                    // blending places it on top.
                    canvas.drawBitmap(sourceBitmap, 0, 0, paint1);
                    canvas.restore();
                    // Restores the count saved by saveLayer, which also pops the inner save and
                    // composites the layer.
                    canvas.restoreToCount(layer);

                }

                // 水影(倒影）
                if (effectType == 21 || effectType == 22 || effectType == 23 || effectType == 24 || effectType == 25 ||
                        effectType == 32 || effectType == 33 || effectType == 34 || effectType == 35 || effectType == 36 ||
                        effectType == 37 || effectType == 60 || effectType == 61 || effectType == 62 || effectType == 63 ||
                        effectType == 64 || effectType == 65 || effectType == 66 || effectType == 67 || effectType == 68 ||
                        effectType == 69 || effectType == 70 || effectType == 71 || effectType == 72 || effectType == 73 || effectType == 80) {
                    // Overlay effects: the photo, a warm or cool tint pass, then a texture scaled
                    // to the image, all inside one catch so a missing texture skips the overlay.
                    try {
                        // Untouched photo as the base of every overlay effect.
                        canvas.drawBitmap(sourceBitmap, 0, 0, null);
                        int sourceWidth = sourceBitmap.getWidth();
                        int sourceHeight = sourceBitmap.getHeight();
                        if (effectType == 21) {
                            // Each overlay texture is decoded and stretched to the source size on
                            // every draw, ignoring its own aspect ratio.
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture21);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 22) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture22);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 23) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture23);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 24) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture24);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 25) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture25);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }

                        // Effects 32 to 37 crop the texture from its top-left corner to the source
                        // aspect before scaling, so it is not distorted.
                        if (effectType == 32) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture32);
                            if (sourceWidth >= sourceHeight) {
                                // Landscape crop keeps the full texture width, e.g. a 1080x1920
                                // texture for a 4000x3000 source keeps 1080x810.
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, 0, 0, blendBitmap.getWidth(), Math.round(blendBitmap.getWidth() / (1.0f * sourceWidth / sourceHeight)));
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            } else {
                                // Portrait crop keeps the full texture height and a width of
                                // height / (source height / source width).
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, 0, 0, Math.round(blendBitmap.getHeight() / (1.0f * sourceHeight / sourceWidth)), blendBitmap.getHeight());
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            }
                        }
                        if (effectType == 33) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture33);
                            if (sourceWidth >= sourceHeight) {
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, 0, 0, blendBitmap.getWidth(), Math.round(blendBitmap.getWidth() / ((1.0f * sourceWidth / sourceHeight))));
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            } else {
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, 0, 0, Math.round(blendBitmap.getHeight() / (1.0f * sourceHeight / sourceWidth)), blendBitmap.getHeight());
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            }
                        }
                        if (effectType == 34) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture34);
                            if (sourceWidth >= sourceHeight) {
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, 0, 0, blendBitmap.getWidth(), Math.round(blendBitmap.getWidth() / (1.0f * sourceWidth / sourceHeight)));
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            } else {
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, 0, 0, Math.round(blendBitmap.getHeight() / (1.0f * sourceHeight / sourceWidth)), blendBitmap.getHeight());
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            }

                        }
                        if (effectType == 35) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture35);
                            if (sourceWidth >= sourceHeight) {
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, 0, 0, blendBitmap.getWidth(), Math.round(blendBitmap.getWidth() / (1.0f * sourceWidth / sourceHeight)));
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            } else {
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, 0, 0, Math.round(blendBitmap.getHeight() / (1.0f * sourceHeight / sourceWidth)), blendBitmap.getHeight());
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            }

                        }
                        if (effectType == 36) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture36);
                            if (sourceWidth >= sourceHeight) {
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, 0, 0, blendBitmap.getWidth(), Math.round(blendBitmap.getWidth() / (1.0f * sourceWidth / sourceHeight)));
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            } else {
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, 0, 0, Math.round(blendBitmap.getHeight() / (1.0f * sourceHeight / sourceWidth)), blendBitmap.getHeight());
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            }

                        }

                        if (effectType == 37) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture37);
                            if (sourceWidth >= sourceHeight) {
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, 0, 0, blendBitmap.getWidth(), Math.round(blendBitmap.getWidth() / (1.0f * sourceWidth / sourceHeight)));
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            } else {
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, 0, 0, Math.round(blendBitmap.getHeight() / (1.0f * sourceHeight / sourceWidth)), blendBitmap.getHeight());
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            }
                        }



                        if (effectType == 60) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture60);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 61) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture61);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 62) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture62);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 63) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture63);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 64) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture64);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 65) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture65);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 66) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture66);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 67) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture67);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 68) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture68);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 69) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture69);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 70) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture70);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 71) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture71);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 72) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture72);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }
                        if (effectType == 73) {
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.overlayTexture73);
                            blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                        }

                        if (effectType == 80) {
                            // Effect 80 reads its texture from the file at
                            // EffectActivity.storePath; if that file cannot be decoded the bitmap
                            // is null and the next call throws, ending this effect after the base
                            // photo.
                            blendBitmap = BitmapFactory.decodeFile(EffectActivity.storePath);
                            if (sourceWidth >= sourceHeight) {
                                // Landscape: a band starting where a centered square would start,
                                // e.g. a 1080x1920 file for a 4000x3000 source keeps 1080x810 from
                                // y = 420.
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, 0, (blendBitmap.getHeight() - blendBitmap.getWidth()) / 2, blendBitmap.getWidth(), Math.round(blendBitmap.getWidth() / (1.0f * sourceWidth / sourceHeight)));
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            } else { // 垂直图片处理
                                float aspectRatio = (1.0f * sourceHeight / sourceWidth); // 计算高宽比
                                // Portrait: the usable height excludes 20 dp at the top and
                                // bottom, and the width follows the source aspect ratio, e.g. a
                                // 1080x1920 file, 120 px for 40 dp and a 2000x4000 source give
                                // width 900, cropped from x = 90, y = 60 with height 1800.
                                int cropWidth = Math.round((blendBitmap.getHeight() - DensityUtil.dpToPx(40)) / aspectRatio); // 计算裁剪宽度
                                // 水平居中裁剪
                                blendBitmap = BitmapUtil.cropBitmap(blendBitmap, (blendBitmap.getWidth() - cropWidth) / 2, DensityUtil.dpToPx(20), cropWidth, Math.round(cropWidth * aspectRatio));
                                blendBitmap = Bitmap.createScaledBitmap(blendBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            }
                        }

                        // Fresh paint so the tint pass does not inherit earlier settings.
                        blendPaint = new Paint();

                        // Tint opacity grows with the distance from 50, e.g. 50 gives 0 (no tint),
                        // 60 gives 25 and 100 gives 127.
                        blendPaint.setAlpha(Math.abs((50 - overlayStrength)) * 255 / 100);
						// Above 50 one tint color is used, at 50 or below the other.
						if (overlayStrength > 50) {
                            blendPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFAA00"), PorterDuff.Mode.MULTIPLY));
                        } else {
                            blendPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#b8c8e9"), PorterDuff.Mode.MULTIPLY));
                        }
						// Tinted copy drawn over the base with normal blending at the alpha set
						// above.
						canvas.drawBitmap(sourceBitmap, 0, 0, blendPaint);

                        blendPaint = new Paint();
                        // Texture opacity as a percentage, e.g. 100 gives 255 and 60 gives 153.
                        blendPaint.setAlpha(overlayAlpha * 255 / 100);
                        canvas.drawBitmap(blendBitmap, 0, 0, blendPaint);



                    } catch (Exception | java.lang.OutOfMemoryError ignored) {
                    }
                }

                // 画中画
                if (effectType == 26 || effectType == 27 || effectType == 28 || effectType == 90) {
                    // Frame effects: the photo, a tint pass, then a scaled, shifted frame image,
                    // with black strips masking frame parts outside the image.
                    try {
                        // Frame background decoded on every draw; only effect 28 draws it.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.frameBackground);
                        canvas.drawBitmap(sourceBitmap, 0, 0, null);
                        blendPaint = new Paint();
                        // Tint alpha as a plain percentage for 26, 28 and 90; effect 27 overrides
                        // it.
                        blendPaint.setAlpha(overlayStrength * 255 / 100);

                        if (effectType == 26){
                            blendPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFAA00"), PorterDuff.Mode.MULTIPLY));
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.frameTexture26);
                        }
                        if (effectType == 27) {
                            // Effect 27 brightens or darkens instead of tinting: offset
                            // overlayStrength/2 - 25, so 0 gives -25, 60 gives 5 and 100 gives 25.
                            ColorMatrix matrix = new ColorMatrix(new float[]{
                                    1, 0, 0, 0, overlayStrength / 2 - 25,
                                    0, 1, 0, 0, overlayStrength / 2 - 25,
                                    0, 0, 1, 0, overlayStrength / 2 - 25,
                                    0, 0, 0, 1, 0
                            });
                            // Full alpha so the brightness shift applies completely.
                            blendPaint.setAlpha(255);
                            blendPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.frameTexture27);
                        }
                        if (effectType == 28) {
                            blendPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#b8c8e9"), PorterDuff.Mode.MULTIPLY));
                            bitmap = Bitmap.createScaledBitmap(bitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            blendBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.frameTexture28);
                        }

                        if (effectType == 90) {
                            blendPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#b8c8e9"), PorterDuff.Mode.MULTIPLY));
                            bitmap = Bitmap.createScaledBitmap(bitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
                            // Effect 90 uses the file at EffectActivity.storePath as its frame; a
                            // failed decode throws in the next statement and the catch ends the
                            // frame drawing.
                            blendBitmap = BitmapFactory.decodeFile(EffectActivity.storePath);
                        }

                        blendBitmap = Bitmap.createScaledBitmap(blendBitmap, blendBitmap.getWidth(), blendBitmap.getHeight(), true);
                        // Tinted or brightened copy of the whole photo, drawn over the base.
                        canvas.drawBitmap(sourceBitmap, 0, 0, blendPaint);


                        blendPaint = new Paint();
                        blendPaint.setAlpha(overlayAlpha * 255 / 100);

                        // Only effect 28 shows the stretched background, at the frame's opacity.
                        if (effectType == 28) {
                            canvas.drawBitmap(bitmap, 0, 0, blendPaint);
                        }

                        canvas.save();
                        // Shift in source pixels from the centered position: half of (image size +
                        // scaled frame size) times (50 - slider)/50. E.g. a 1000 px image, a 600
                        // px frame and zoomAmount 50 (scale 1.5) give (1000 + 900)/2 = 950; slider
                        // 60 then moves it by 950·(-0.2) = -190.
                        canvas.translate((sourceBitmap.getWidth() + blendBitmap.getWidth() * zoomAmount*3 / 100f) / 2f * (50 - offsetXAmount) / 50f, (sourceBitmap.getHeight() + blendBitmap.getHeight() * zoomAmount*3 / 100f) / 2f * (50 - offsetYAmount) / 50f);
                        // Scale by zoomAmount·3/100 about the image center, so the centered frame
                        // grows or shrinks in place.
                        canvas.scale(zoomAmount*3 / 100f, zoomAmount*3 / 100f, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
                        // Frame drawn centered on the image before the translation and scale above
                        // act on it.
                        canvas.drawBitmap(blendBitmap, sourceBitmap.getWidth() / 2 - blendBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2 - blendBitmap.getHeight() / 2, blendPaint);
                        canvas.restore();

                        // Strip width equals the scaled frame width in integer math, e.g.
                        // 600·8·3/100 = 144; zoomAmount 0 gives a zero size, and createBitmap then
                        // throws, so no strips are drawn.
                        Bitmap leftBlackBitmap = Bitmap.createBitmap(blendBitmap.getWidth() * zoomAmount*3 / 100, sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        leftBlackBitmap.eraseColor(Color.parseColor("#000000"));
                        canvas.drawBitmap(leftBlackBitmap, -blendBitmap.getWidth() * zoomAmount*3 / 100f, 0, null);
                        canvas.drawBitmap(leftBlackBitmap, sourceBitmap.getWidth(), 0, null);

                        // Same masking above and below, using the scaled frame height.
                        Bitmap topBlackBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), blendBitmap.getHeight() * zoomAmount*3 / 100, Bitmap.Config.ARGB_8888);
                        topBlackBitmap.eraseColor(Color.parseColor("#000000"));
                        canvas.drawBitmap(topBlackBitmap, 0, -blendBitmap.getHeight() * zoomAmount*3 / 100f, null);
                        canvas.drawBitmap(topBlackBitmap, 0, sourceBitmap.getHeight(), null);
                    } catch (Exception ignored) {
                    }
                }


                // 记忆碎片
                if (effectType == 31) {
                    // Effect 31: photo, a filtered copy, an optional texture, then the particles,
                    // all in one layer.
                    int layer = canvas.saveLayer(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), glowPaint, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(sourceBitmap, 0, 0, null);

                    // Brightness offset contrastValue/2 - 25, e.g. the default 5 gives 2 - 25 =
                    // -23.
                    ColorMatrix matrix = new ColorMatrix(new float[]{
                            1, 0, 0, 0, contrastValue / 2 - 25,
                            0, 1, 0, 0, contrastValue / 2 - 25,
                            0, 0, 1, 0, contrastValue / 2 - 25,
                            0, 0, 0, 1, 0
                    });
                    Paint contrastPaint = new Paint();
                    Paint alphaPaint = new Paint();

                    // Styles 1 and 2 darken or brighten the second copy with the matrix above.
                    if (styleIndex == 1 || styleIndex == 2) {
                        contrastPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
                    }

                    // Style 1 fades particles by opacityValue, e.g. 70 gives 178.
                    if (styleIndex == 1) {
                        alphaPaint.setAlpha(opacityValue * 255 / 100);
                    }
                    if (styleIndex == 2) {
                        // Style 2 draws particles at half alpha and saturates them by
                        // opacityValue/5, e.g. 70 gives 14.
                        alphaPaint.setAlpha(127);
                        ColorMatrix saturationMatrix = new ColorMatrix();
                        saturationMatrix.setSaturation(opacityValue / 5f);
                        alphaPaint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
                    }

                    if (styleIndex == 3) {
                        ColorMatrix saturationMatrix1 = new ColorMatrix();
                        ColorMatrix saturationMatrix2 = new ColorMatrix();
                        saturationMatrix1.setSaturation(opacityValue / 20f);
                        // Style 3 saturates the copy by (contrastValue/2 + 50)/50 with integer
                        // halving first, e.g. 5 gives 52/50 = 1.04.
                        saturationMatrix2.setSaturation((contrastValue / 2 + 50) / 50f);
                        alphaPaint.setAlpha(opacityValue * 255 / 100);
                        contrastPaint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix2));
                    }

                    if (styleIndex == 5) {
                        alphaPaint.setAlpha(opacityValue * 255 / 100);
                        ColorMatrix saturationMatrix1 = new ColorMatrix();
                        // Style 5 adds a warm offset to red and green; the integer math gives 0
                        // for the default 5 and 15 and 5 at 100.
                        saturationMatrix1.set(new float[]{
                                1, 0, 0, 0, contrastValue * 15 / 100,
                                0, 1, 0, 0, contrastValue * 5 / 100,
                                0, 0, 1, 0, 0,
                                0, 0, 0, 1, 0
                        });
                        contrastPaint.setFilterBitmap(true);
                        contrastPaint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix1));
                    }

                    if (styleIndex == 6 || styleIndex == 7) {
                        alphaPaint.setAlpha(opacityValue * 255 / 100);
                        ColorMatrix saturationMatrix1 = new ColorMatrix();
                        // Styles 6 and 7 saturate particles by contrastValue/5 + 1, e.g. 5 gives
                        // 2.
                        saturationMatrix1.setSaturation(contrastValue / 5 + 1f);
                        alphaPaint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix1));
                    }

                    // Second copy with the style's filter; for styles 4, 6 and 7 the paint is
                    // plain, so it repeats the photo.
                    canvas.drawBitmap(sourceBitmap, 0, 0, contrastPaint);

                    // Style 4 screens a gray texture over the photo with alpha from contrastValue.
                    if(styleIndex == 4){
                        alphaPaint.setAlpha(opacityValue * 255 / 100);
                        Paint bitmapPaint = new Paint();
                        bitmapPaint.setAlpha(contrastValue * 255 / 100);
                        ColorMatrix saturationMatrix2 = new ColorMatrix();
                        saturationMatrix2.setSaturation(0);
                        bitmapPaint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix2));
                        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                        // The texture is decoded and stretched to the source size on each draw.
                        canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.particleScreenTexture), sourceBitmap.getWidth(), sourceBitmap.getHeight(), true), 0, 0, bitmapPaint);
                    }

                    canvas.save();
                    for (TransformState particle : particleList) {
                        canvas.save();
                        // Each particle is drawn offset up and left by its stored size, which
                        // addParticle keeps in the rotation slot, e.g. grid point (200, 100) and
                        // size 140 give (60, -40).
                        canvas.drawBitmap(particle.getBitmap(), (particle.getOffsetX() - particle.getRotation()), (particle.getOffsetY() - particle.getRotation()), alphaPaint);
                        canvas.restore();
                    }
                    canvas.restore();
                    // Pops the inner saves and composites the layer back.
                    canvas.restoreToCount(layer);
                }

                // RGB
                if (effectType == 51) {
                    // Effect 51: a split-color look from the photo, a magenta copy inside an inset
                    // clip, and cyan and yellow copies shifted in opposite directions.
                    int layer = canvas.saveLayer(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), glowPaint, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(sourceBitmap, 0, 0, null);
                    canvas.save();
                    // Insets the clip by a sixteenth of the size times |shift|/50, e.g. width 1600
                    // and shiftX 10 give 20 px on each side.
                    canvas.clipRect(
                            sourceBitmap.getWidth() / 16 * Math.abs(shiftX) / 50,
                            sourceBitmap.getHeight() / 16 * Math.abs(shiftY) / 50,
                            sourceBitmap.getWidth() - sourceBitmap.getWidth() / 16 * Math.abs(shiftX) / 50,
                            sourceBitmap.getHeight() - sourceBitmap.getHeight() / 16 * Math.abs(shiftY) / 50
                    );
                    // Magenta-screened full copy limited to the inset rectangle.
                    canvas.drawBitmap(sourceBitmap, 0, 0, magentaPaint);
                    canvas.restore();

                    BitmapShader bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    // Four even stops keep the gradient opaque to two thirds of half the width,
                    // then fade.
                    RadialGradient radialGradient = new RadialGradient(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() / 2, new int[]{0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0x00000000}, null, Shader.TileMode.CLAMP);
                    ComposeShader composeShader = new ComposeShader(bitmapShader, radialGradient, PorterDuff.Mode.MULTIPLY);
                    // Both channel paints get the same composed shader.
                    cyanPaint.setShader(composeShader);
                    yellowPaint.setShader(composeShader);

                    // Cyan copy moves by +(size/16)·shift/50, e.g. (20, 0) for width 1600 with the
                    // default shifts.
                    canvas.drawBitmap(sourceBitmap, sourceBitmap.getWidth() / 16 * shiftX / 50, sourceBitmap.getHeight() / 16 * shiftY / 50, cyanPaint);
                    // Yellow copy moves by the same amount in the opposite direction, so the two
                    // fringes sit on either side.
                    canvas.drawBitmap(sourceBitmap, -(sourceBitmap.getWidth() / 16 * shiftX / 50), -(sourceBitmap.getHeight() / 16 * shiftY / 50), yellowPaint);
                    canvas.restoreToCount(layer);

                }

                // 不灭
                if (effectType == 54) {
                    // Effect 54: a gray base, then a tilted rectangular window showing the color
                    // photo with a tint and a faint ghost.
                    Paint basePaint = new Paint();
                    ColorMatrix saturationMatrix = new ColorMatrix();
                    saturationMatrix.setSaturation(0);

                    ColorMatrix contrastMatrix = new ColorMatrix();
                    contrastMatrix.set(new float[]{
                            1.5f, 0, 0, 0, -128 * (1.5f - 1),
                            0, 1.5f, 0, 0, -128 * (1.5f - 1),
                            0, 0, 1.5f, 0, -128 * (1.5f - 1),
                            0, 0, 0, 1.5f, 0
                    });

                    // lightValue is added before the contrast step, so it is stretched by 1.5 as
                    // well.
                    float[] brighnessAry = new float[]{
                            1, 0, 0, 0, lightValue,
                            0, 1, 0, 0, lightValue,
                            0, 0, 1, 0, lightValue,
                            0, 0, 0, 1, 0
                    };
                    ColorMatrix brightnessMatrix = new ColorMatrix(brighnessAry);

                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.postConcat(saturationMatrix);
                    colorMatrix.postConcat(brightnessMatrix);
                    // Order of application: desaturate, brighten, then contrast.
                    colorMatrix.postConcat(contrastMatrix);

                    basePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    canvas.drawBitmap(sourceBitmap, 0, 0, basePaint);

                    Paint rectPaint = new Paint();
                    // MULTIPLY xfermode and a MULTIPLY color filter make the tinted copy darken
                    // the color photo drawn under it.
                    rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    rectPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FB683A"), PorterDuff.Mode.MULTIPLY));
                    canvas.save();
                    // Moves the window by a fiftieth of the image size per slider step away from
                    // 50, e.g. width 1000 and translateX 60 give 200 px.
                    canvas.translate(sourceBitmap.getWidth() * (translateX - 50) / 50, sourceBitmap.getHeight() * (translateY - 50) / 50);
                    // Tilts the window about the image center, e.g. rotationAmount 50 gives -45
                    // degrees.
                    canvas.rotate((rotationAmount * -90) / 100, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
                    // Window of side s = width/2 · clipSize/50 and height 1.5·s, centered on the
                    // image; both dimensions use the width. E.g. 1000x1500 with clipSize 50 gives
                    // x 250 to 750 and y 375 to 1125.
                    canvas.clipRect((sourceBitmap.getWidth() - sourceBitmap.getWidth() * 2 / 4 * clipSize / 50) / 2, (sourceBitmap.getHeight() - sourceBitmap.getWidth() * 2 / 4 * clipSize / 50 * 3 / 2) / 2, (sourceBitmap.getWidth() - sourceBitmap.getWidth() * 2 / 4 * clipSize / 50) / 2 + sourceBitmap.getWidth() * 2 / 4 * clipSize / 50, (sourceBitmap.getHeight() - sourceBitmap.getWidth() * 2 / 4 * clipSize / 50 * 3 / 2) / 2 + sourceBitmap.getWidth() * 2 / 4 * clipSize / 50 * 3 / 2);
                    canvas.save();
                    // This translation and the rotation below exactly cancel the window transform,
                    // so the photo keeps its place and only the window moves and tilts.
                    canvas.translate(-(sourceBitmap.getWidth() * (translateX - 50) / 50), -(sourceBitmap.getHeight() * (translateY - 50) / 50));
                    canvas.rotate((rotationAmount * 90) / 100, sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() * (translateX - 50) / 50, sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() * (translateY - 50) / 50);
                    canvas.drawBitmap(sourceBitmap, 0, 0, null);
                    // Tinted copy over the color photo inside the window.
                    canvas.drawBitmap(sourceBitmap, 0, 0, rectPaint);
                    canvas.restore();
                    // The clip from the window is still in effect here, because the restore above
                    // popped only the inner save.
                    canvas.save();

                    canvas.translate(-(sourceBitmap.getWidth() * (translateX - 50) / 50), -(sourceBitmap.getHeight() * (translateY - 50) / 50));
                    canvas.rotate((rotationAmount * 90) / 100, sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() * (translateX - 50) / 50, sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() * (translateY - 50) / 50);
                    Paint alphaPaint = new Paint();
                    // Alpha from 51 to 255, lower for higher ghostAlpha, e.g. 75 gives 25·204/100
                    // + 51 = 102.
                    alphaPaint.setAlpha((100 - ghostAlpha) * 204 / 100 + 51);
                    // Partly transparent original over the tinted window, with the same cancelling
                    // transform.
                    canvas.drawBitmap(sourceBitmap, 0, 0, alphaPaint);

                    canvas.restore();
                    // Second restore pops the window save, so later drawing is unclipped.
                    canvas.restore();
                }

                // 行者
                if (effectType == 55) {
                    // Effect 55: a gray base, then a circular window showing a tinted color copy
                    // and a faint ghost.
                    Paint paint = new Paint();
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);

                    ColorMatrix cm2 = new ColorMatrix();
                    cm2.set(new float[]{
                            1.5f, 0, 0, 0, -128 * (1.5f - 1),
                            0, 1.5f, 0, 0, -128 * (1.5f - 1),
                            0, 0, 1.5f, 0, -128 * (1.5f - 1),
                            0, 0, 0, 1.5f, 0
                    });
                    float[] brighnessAry = new float[]{
                            1, 0, 0, 0, lightValue,
                            0, 1, 0, 0, lightValue,
                            0, 0, 1, 0, lightValue,
                            0, 0, 0, 1, 0
                    };
                    ColorMatrix brightnessMatrix = new ColorMatrix(brighnessAry);

                    ColorMatrix cm3 = new ColorMatrix();
                    cm3.postConcat(cm);
                    cm3.postConcat(brightnessMatrix);
                    cm3.postConcat(cm2);

                    paint.setColorFilter(new ColorMatrixColorFilter(cm3));
                    canvas.drawBitmap(sourceBitmap, 0, 0, paint);

                    //裁剪Canvas画布为圆形
                    canvas.save();

                    Path path = new Path();
                    // Center moves by a full image size per 50 slider steps, e.g. width 1000 and
                    // circleCenterX 75 put it at x 1000; the radius is circleRadius percent of
                    // half the shorter side, e.g. 375 for a 1000x1500 image at 75.
                    if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                        path.addCircle(sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() * (circleCenterX - 50) / 50, sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() * (circleCenterY - 50) / 50, 0 + sourceBitmap.getWidth() / 2 * circleRadius / 100, Path.Direction.CW);
                    } else {
                        path.addCircle(sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() * (circleCenterX - 50) / 50, sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight() * (circleCenterY - 50) / 50, 0 + sourceBitmap.getHeight() / 2 * circleRadius / 100, Path.Direction.CW);
                    }
                    // Radius 0 skips the clip, so the tint and ghost then cover the whole image.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && circleRadius != 0) {
                        canvas.clipPath(path);
                    } else if (circleRadius != 0) {
                        canvas.clipPath(path, Region.Op.REPLACE);
                    }

                    // Cancelled by the opposite translation in the nested save, so the photo stays
                    // in place.
                    canvas.translate(sourceBitmap.getWidth() * (circleCenterX - 50) / 50, sourceBitmap.getHeight() * (circleCenterY - 50) / 50);
                    //绘制图片到Canvas画布，正常显示
                    canvas.save();
                    canvas.translate(-(sourceBitmap.getWidth() * (circleCenterX - 50) / 50), -(sourceBitmap.getHeight() * (circleCenterY - 50) / 50));
                    // Gray copy again inside the circle, as the base for the multiply tint.
                    canvas.drawBitmap(sourceBitmap, 0, 0, paint);

                    Paint paint1 = new Paint();
                    // MULTIPLY xfermode makes the filtered copy darken the gray copy into a tint.
                    paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    // Gains far above 1 saturate channels, so the tint is mostly set by which
                    // channels are zero; as colorStep rises the nonzero channels move from blue
                    // and green, to red and green, to red and blue.
                    if (colorStep >= 0 && colorStep <= 30) {
                        ColorMatrix cm1 = new ColorMatrix(new float[]{
                                0, 0, 0, 0, 10,
                                0, colorStep, 0, 0, 10,
                                0, 0, 30 - colorStep, 0, 10,
                                0, 0, 0, 1, 0
                        });
                        paint1.setColorFilter(new ColorMatrixColorFilter(cm1));
                    } else if (colorStep > 30 && colorStep <= 60) {
                        // E.g. colorStep 40 gives red gain 10, green gain 20 and blue only the
                        // offset 10.
                        ColorMatrix cm1 = new ColorMatrix(new float[]{
                                colorStep - 30, 0, 0, 0, 10,
                                0, 60 - colorStep, 0, 0, 10,
                                0, 0, 0, 0, 10,
                                0, 0, 0, 1, 0
                        });
                        paint1.setColorFilter(new ColorMatrixColorFilter(cm1));
                    } else if (colorStep > 60 && colorStep <= 90) {
                        // Top range: red fades out and blue rises as colorStep goes from 60 to 90.
                        ColorMatrix cm1 = new ColorMatrix(new float[]{
                                90 - colorStep, 0, 0, 0, 10,
                                0, 0, 0, 0, 10,
                                0, 0, colorStep - 60, 0, 10,
                                0, 0, 0, 1, 0
                        });
                        paint1.setColorFilter(new ColorMatrixColorFilter(cm1));
                    }
                    // For colorStep outside 0 to 90 no filter is set, and the plain photo is
                    // multiplied instead.
                    canvas.drawBitmap(sourceBitmap, 0, 0, paint1);
                    canvas.restore();
                    canvas.save();
                    canvas.translate(-(sourceBitmap.getWidth() * (circleCenterX - 50) / 50), -(sourceBitmap.getHeight() * (circleCenterY - 50) / 50));
                    Paint paint2 = new Paint();
                    // Same 51 to 255 alpha mapping as effect 54, using ghostAlpha2.
                    paint2.setAlpha((100 - ghostAlpha2) * 204 / 100 + 51);
                    canvas.drawBitmap(sourceBitmap, 0, 0, paint2);
                    canvas.restore();
                    //还原Canvas画布
                    canvas.restore();
                }

                // 镜界
                if (effectType == 56) {
                    // Effect 56: a gray base with two square windows, one tinted with one fixed
                    // color and one with another, pushed apart according to splitAngle.
                    Paint paint = new Paint();
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);

                    ColorMatrix cm2 = new ColorMatrix();
                    cm2.set(new float[]{
                            1.5f, 0, 0, 0, -128 * (1.5f - 1),
                            0, 1.5f, 0, 0, -128 * (1.5f - 1),
                            0, 0, 1.5f, 0, -128 * (1.5f - 1),
                            0, 0, 0, 1.5f, 0
                    });

                    float[] brighnessAry = new float[]{
                            1, 0, 0, 0, lightValue,
                            0, 1, 0, 0, lightValue,
                            0, 0, 1, 0, lightValue,
                            0, 0, 0, 1, 0
                    };
                    ColorMatrix cm4 = new ColorMatrix(brighnessAry);

                    ColorMatrix cm3 = new ColorMatrix();
                    cm3.postConcat(cm);
                    cm3.postConcat(cm4);
                    cm3.postConcat(cm2);

                    paint.setColorFilter(new ColorMatrixColorFilter(cm3));
                    // Gray, brightened, high-contrast base.
                    canvas.drawBitmap(sourceBitmap, 0, 0, paint);

                    Paint paint1 = new Paint();
                    paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    // First window tint.
                    paint1.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#E13737"), PorterDuff.Mode.MULTIPLY));
                    canvas.save();
                    // Above 75 the vertical push uses |125 - angle|, otherwise |25 - angle|; e.g.
                    // angle 50 gives a push of h/4, and 75 gives h/2 down plus w/8 across.
                    if (splitAngle > 75) {
                        canvas.translate(sourceBitmap.getWidth() * (splitX - 50) / 50 + sourceBitmap.getWidth() / 4 * (Math.abs(50 - splitAngle)) / 50, sourceBitmap.getHeight() * (splitY - 50) / 50 + sourceBitmap.getHeight() / 4 * (Math.abs(125 - splitAngle)) / 25);
                    } else {
                        canvas.translate(sourceBitmap.getWidth() * (splitX - 50) / 50 + sourceBitmap.getWidth() / 4 * (Math.abs(50 - splitAngle)) / 50, sourceBitmap.getHeight() * (splitY - 50) / 50 + sourceBitmap.getHeight() / 4 * (Math.abs(25 - splitAngle)) / 25);
                    }
                    // Before the shift this is the window rectangle, e.g. 1000x800 with splitWidth
                    // 50 gives (0, 0) to (750, 710); the translation above then moves it, by (0,
                    // 200) with all sliders at 50.
                    canvas.clipRect(sourceBitmap.getWidth() * 2 / 4 * 3 / 2 / 2 - sourceBitmap.getWidth() * 2 / 4 * splitWidth / 50 * 3 / 2 / 2, (0 - sourceBitmap.getHeight() * 2 / 4 / 5 + sourceBitmap.getWidth() * 2 / 4 * 3 / 2) / 2 - (0 - sourceBitmap.getHeight() * 2 / 4 / 5 + sourceBitmap.getWidth() * 2 / 4 * splitWidth / 50 * 3 / 2) / 2, sourceBitmap.getWidth() * 2 / 4 * 3 / 2 / 2 + sourceBitmap.getWidth() * 2 / 4 * splitWidth / 50 * 3 / 2 / 2, (0 - sourceBitmap.getHeight() * 2 / 4 / 5 + sourceBitmap.getWidth() * 2 / 4 * 3 / 2) / 2 + sourceBitmap.getWidth() * 2 / 4 * splitWidth / 50 * 3 / 2 / 2);
                    canvas.save();
                    if (splitAngle > 75) {
                        // Exact inverse of the window translation, so the photo is drawn at its
                        // normal position and only the window moved.
                        canvas.translate(-(sourceBitmap.getWidth() * (splitX - 50) / 50) - sourceBitmap.getWidth() / 4 * (Math.abs(50 - splitAngle)) / 50, -(sourceBitmap.getHeight() * (splitY - 50) / 50) - sourceBitmap.getHeight() / 4 * (Math.abs(125 - splitAngle)) / 25);
                    } else {
                        canvas.translate(-(sourceBitmap.getWidth() * (splitX - 50) / 50) - sourceBitmap.getWidth() / 4 * (Math.abs(50 - splitAngle)) / 50, -(sourceBitmap.getHeight() * (splitY - 50) / 50) - sourceBitmap.getHeight() / 4 * (Math.abs(25 - splitAngle)) / 25);
                    }

                    // Color original then the tinted multiply copy inside the first window.
                    canvas.drawBitmap(sourceBitmap, 0, 0, null);
                    canvas.drawBitmap(sourceBitmap, 0, 0, paint1);
                    canvas.restore();
                    canvas.save();
                    if (splitAngle > 75) {
                        canvas.translate(-(sourceBitmap.getWidth() * (splitX - 50) / 50) - sourceBitmap.getWidth() / 4 * (Math.abs(50 - splitAngle)) / 50, -(sourceBitmap.getHeight() * (splitY - 50) / 50) - sourceBitmap.getHeight() / 4 * (Math.abs(125 - splitAngle)) / 25);
                    } else {
                        canvas.translate(-(sourceBitmap.getWidth() * (splitX - 50) / 50) - sourceBitmap.getWidth() / 4 * (Math.abs(50 - splitAngle)) / 50, -(sourceBitmap.getHeight() * (splitY - 50) / 50) - sourceBitmap.getHeight() / 4 * (Math.abs(25 - splitAngle)) / 25);
                    }

                    Paint paint2 = new Paint();
                    // Same 51 to 255 ghost alpha mapping, lower for higher splitAlpha.
                    paint2.setAlpha((100 - splitAlpha) * 204 / 100 + 51);
                    canvas.drawBitmap(sourceBitmap, 0, 0, paint2);
                    canvas.restore();
                    canvas.restore();

                    Paint paint3 = new Paint();
                    paint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    // Second window tint.
                    paint3.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#8CD13B"), PorterDuff.Mode.MULTIPLY));
                    canvas.save();
                    if (splitAngle > 75) {
                        // Shifted the opposite way from the first window and twice as far, using
                        // half the size instead of a quarter.
                        canvas.translate(sourceBitmap.getWidth() * (splitX - 50) / 50 - sourceBitmap.getWidth() / 2 * (Math.abs(50 - splitAngle)) / 50, sourceBitmap.getHeight() * (splitY - 50) / 50 - sourceBitmap.getHeight() / 2 * (Math.abs(125 - splitAngle)) / 25);
                    } else {
                        canvas.translate(sourceBitmap.getWidth() * (splitX - 50) / 50 - sourceBitmap.getWidth() / 2 * (Math.abs(50 - splitAngle)) / 50, sourceBitmap.getHeight() * (splitY - 50) / 50 - sourceBitmap.getHeight() / 2 * (Math.abs(25 - splitAngle)) / 25);
                    }

                    // Square of half side (w·3/16)·splitWidth/50 centered at (w/2 + w·3/16, h +
                    // w·3/8), below the image until the shift moves it up. E.g. 1000x800 at 50
                    // gives (500, 988) to (874, 1362), shifted by -400 to (500, 588) to (874,
                    // 962).
                    canvas.clipRect(sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() / 2 * 3 / 8 - sourceBitmap.getWidth() / 2 * 3 / 8 * splitWidth / 50, sourceBitmap.getHeight() + sourceBitmap.getWidth() / 2 * 3 / 4 - sourceBitmap.getWidth() / 2 * 3 / 8 * splitWidth / 50, sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth() / 2 * 3 / 8 + sourceBitmap.getWidth() / 2 * 3 / 8 * splitWidth / 50, sourceBitmap.getHeight() + sourceBitmap.getWidth() / 2 * 3 / 4 + sourceBitmap.getWidth() / 2 * 3 / 8 * splitWidth / 50);
                    canvas.save();
                    if (splitAngle > 75) {
                        // Inverse of the second window's shift, so the photo again stays in place.
                        canvas.translate(-(sourceBitmap.getWidth() * (splitX - 50) / 50) + sourceBitmap.getWidth() / 2 * (Math.abs(50 - splitAngle)) / 50, -(sourceBitmap.getHeight() * (splitY - 50) / 50) + sourceBitmap.getHeight() / 2 * (Math.abs(125 - splitAngle)) / 25);
                    } else {

                        canvas.translate(-(sourceBitmap.getWidth() * (splitX - 50) / 50) + sourceBitmap.getWidth() / 2 * (Math.abs(50 - splitAngle)) / 50, -(sourceBitmap.getHeight() * (splitY - 50) / 50) + sourceBitmap.getHeight() / 2 * (Math.abs(25 - splitAngle)) / 25);
                    }
                    // Only the tinted copy is drawn in this window, without the color original
                    // under it.
                    canvas.drawBitmap(sourceBitmap, 0, 0, paint3);
                    canvas.restore();
                    canvas.save();
                    if (splitAngle > 75) {
                        canvas.translate(-(sourceBitmap.getWidth() * (splitX - 50) / 50) + sourceBitmap.getWidth() / 2 * (Math.abs(50 - splitAngle)) / 50, -(sourceBitmap.getHeight() * (splitY - 50) / 50) + sourceBitmap.getHeight() / 2 * (Math.abs(125 - splitAngle)) / 25);
                    } else {
                        canvas.translate(-(sourceBitmap.getWidth() * (splitX - 50) / 50) + sourceBitmap.getWidth() / 2 * (Math.abs(50 - splitAngle)) / 50, -(sourceBitmap.getHeight() * (splitY - 50) / 50) + sourceBitmap.getHeight() / 2 * (Math.abs(25 - splitAngle)) / 25);
                    }

                    Paint paint4 = new Paint();
                    paint4.setAlpha((100 - splitAlpha) * 204 / 100 + 51);
                    // Faint ghost over the second window.
                    canvas.drawBitmap(sourceBitmap, 0, 0, paint4);
                    canvas.restore();
                    canvas.restore();
                }



                // Mesh effect 561: each vertex moves horizontally according to a sine across the
                // width, with a strength that rises and falls in bands of a tenth of the height.
                // Without initMeshGrid every vertex sits at the origin.
                if (effectType == 561) {

                    // Visits all 201 x 201 vertices; only x values change, y keeps the grid values
                    // from initMeshGrid.
                    for (int row = 0; row < 200 + 1; row++) { // 行
                        for (int col = 0; col < 200 + 1; col++) { // 列
                            // One full sine period across the width, shifted by wavePhase radians.
                            float wave = (float) Math.sin(((float) col / 200) * 2 * Math.PI + wavePhase);

                            // Band boundaries are integer multiples of height/20; from the third
                            // band on the tests are strict, so vertices exactly on a boundary, and
                            // the top row at y = 0, keep their previous x.
                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] >0 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] <= sourceBitmap.getHeight() / 20 * 2) {

                                // Distance from the band's lower edge, from 0 to a tenth of the
                                // height.
                                float x = sourceBitmap.getHeight() / 10 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                // Rescales that distance to 0..10 px: x·100/height, e.g. height
                                // 1000 and y 30 give distance 70 and 7.
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                // Odd bands use 10 - y, even bands use y, so the strength is
                                // continuous where bands meet; e.g. y 30 gives 10 - 7 = 3 px times
                                // the wave.
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - (10 - y ) * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 * 2 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] <= sourceBitmap.getHeight() / 20 * 4) {

                                float x = sourceBitmap.getHeight() / 10 * 2 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                // E.g. height 1000 and y 150 give distance 50, strength 5, and a
                                // shift of 5·sin(...) px, to the left where the sine is positive.
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - y * wave;
                            }

                            // Third band from here on uses strict comparisons at both ends.
                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *4 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *6) {

                                float x = sourceBitmap.getHeight() / 10 * 3 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - (10 - y ) * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *6 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *8) {

                                float x = sourceBitmap.getHeight() / 10 * 4 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - y * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *8 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *10) {

                                float x = sourceBitmap.getHeight() / 10 * 5 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - (10 - y ) * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *10 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *12) {

                                float x = sourceBitmap.getHeight() / 10 * 6 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - y * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *12 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *14) {

                                float x = sourceBitmap.getHeight() / 10 * 7 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - (10 - y ) * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *14 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *16) {

                                float x = sourceBitmap.getHeight() / 10 * 8 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - y * wave;
                            }


                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *16 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *18) {

                                float x = sourceBitmap.getHeight() / 10 * 9 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - (10 - y ) * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *18 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *20) {

                                float x = sourceBitmap.getHeight() / 10 * 10 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - y * wave;
                            }

                        }
                    }

                    // A phase of exactly 1 draws the unwarped photo instead of the mesh.
                    if (wavePhase != 1) {
                        // 200 by 200 cells use 201 x 201 vertices from the start of meshCurrent,
                        // with no colors.
                        canvas.drawBitmapMesh(sourceBitmap, 200, 200, meshCurrent, 0, null, 0, null);
                    } else {
                        canvas.drawBitmap(sourceBitmap, 0, 0, null);
                    }

                }

                // Mesh effect 551: the same band warp as 561, driven by waveDelta instead of
                // wavePhase.
                if (effectType == 551) {

                    for (int row = 0; row < 200 + 1; row++) { // 行
                        for (int col = 0; col < 200 + 1; col++) { // 列
                            // Only the phase source differs from effect 561.
                            float wave = (float) Math.sin(((float) col / 200) * 2 * Math.PI + waveDelta);

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] >0 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] <= sourceBitmap.getHeight() / 20 * 2) {

                                float x = sourceBitmap.getHeight() / 10 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - (10 - y ) * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 * 2 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] <= sourceBitmap.getHeight() / 20 * 4) {

                                float x = sourceBitmap.getHeight() / 10 * 2 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - y * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *4 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *6) {

                                float x = sourceBitmap.getHeight() / 10 * 3 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - (10 - y ) * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *6 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *8) {

                                float x = sourceBitmap.getHeight() / 10 * 4 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - y * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *8 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *10) {

                                float x = sourceBitmap.getHeight() / 10 * 5 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - (10 - y ) * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *10 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *12) {

                                float x = sourceBitmap.getHeight() / 10 * 6 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - y * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *12 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *14) {

                                float x = sourceBitmap.getHeight() / 10 * 7 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - (10 - y ) * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *14 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *16) {

                                float x = sourceBitmap.getHeight() / 10 * 8 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - y * wave;
                            }


                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *16 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *18) {

                                float x = sourceBitmap.getHeight() / 10 * 9 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - (10 - y ) * wave;
                            }

                            if (meshCurrent[(row * (200 + 1) + col) * 2 + 1] > sourceBitmap.getHeight() / 20 *18 && meshCurrent[(row * (200 + 1) + col) * 2 + 1] < sourceBitmap.getHeight() / 20 *20) {

                                float x = sourceBitmap.getHeight() / 10 * 10 - meshCurrent[(row * (200 + 1) + col) * 2 + 1];
                                float y = x / sourceBitmap.getHeight() / 10 * 1000;
                                meshCurrent[(row * (200 + 1) + col) * 2 ] = meshOrigin[(row * (200 + 1) + col) * 2 ] - y * wave;
                            }

                        }
                    }

                    // As in 561, a phase of exactly 1 draws the plain photo.
                    if (waveDelta != 1) {
                        canvas.drawBitmapMesh(sourceBitmap, 200, 200, meshCurrent, 0, null, 0, null);
                    } else {
                        canvas.drawBitmap(sourceBitmap, 0, 0, null);
                    }

                }
                // 波浪边缘效果
                if (effectType == 52) {
                    // Effect 52: a cached warped frame plus horizontal wave lines whose positions
                    // follow rippleLevel.
                    if (needsWaveRebuild) {
                        // renderEffect sets effectType to 551, draws into an off-screen bitmap
                        // through a nested onDraw, and leaves effectType at 1, so the next line
                        // must restore 52.
                        EffectItem waveBitmapItem = renderEffect(551, 1, "GL-2", DrawableIds.waveEffectIcon);
                        renderedBitmap = waveBitmapItem.getThumbnail();
                        needsWaveRebuild = false;
                        // Without this the next frame would draw the plain photo.
                        effectType = 52;
                    }
                    // Cached frame from the last rebuild.
                    canvas.drawBitmap(renderedBitmap, 0, 0, null);

                    // Decoded and scaled on each draw; only the width is matched to the source.
                    overlayBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.waveLineTexture);
                    overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, sourceBitmap.getWidth(), overlayBitmap.getHeight(), true);

                    // rippleLevel 1 draws neither lines nor masking strips.
                    if (rippleLevel != 1) {
                        plainPaint = new Paint();
                        plainPaint.setAlpha(150);

                        // Ranges overlap, so two or three lines can show at once, e.g. 25 hits
                        // both the first range and the 20 to 50 range.
                        if (rippleLevel < 30) {

                            // Bottom of the line sits at height·rippleLevel/25, e.g. height 1000
                            // and level 10 give 400.
                            canvas.drawBitmap(overlayBitmap, 0, sourceBitmap.getHeight() * rippleLevel / 25 - overlayBitmap.getHeight(), plainPaint);
                            // Second line three quarters of the height lower, e.g. at 1150 in the
                            // same case.
                            canvas.drawBitmap(overlayBitmap, 0, sourceBitmap.getHeight() * rippleLevel / 25 - overlayBitmap.getHeight() + sourceBitmap.getHeight() * 3 / 4, plainPaint);
                        }
                        // Each range restarts the line from the top, moving down a 25th of the
                        // height per slider step.
                        if (rippleLevel >= 40 && rippleLevel < 70) {
                            canvas.drawBitmap(overlayBitmap, 0, sourceBitmap.getHeight() * (rippleLevel - 40) / 25 - overlayBitmap.getHeight(), plainPaint);
                        }

                        if (rippleLevel >= 80) {
                            canvas.drawBitmap(overlayBitmap, 0, sourceBitmap.getHeight() * (rippleLevel - 80) / 25 - overlayBitmap.getHeight(), plainPaint);

                        }

                        // Line offset from the 20 mark, e.g. level 25 puts its bottom at 1000·5/25
                        // = 200 on a 1000 px image.
                        if (rippleLevel >= 20 && rippleLevel < 50) {
                            canvas.drawBitmap(overlayBitmap, 0, sourceBitmap.getHeight() * (rippleLevel - 20) / 25 - overlayBitmap.getHeight(), plainPaint);
                        }


                        if (rippleLevel >= 60 && rippleLevel < 90) {
                            canvas.drawBitmap(overlayBitmap, 0, sourceBitmap.getHeight() * (rippleLevel - 60) / 25 - overlayBitmap.getHeight(), plainPaint);
                        }

                        // Black strips one line high just above and below the image mask lines
                        // drawn into the margins.
                        Bitmap blackBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        blackBitmap.eraseColor(Color.parseColor("#000000"));
                        canvas.drawBitmap(blackBitmap, 0, -overlayBitmap.getHeight(), null);
                        canvas.drawBitmap(blackBitmap, 0, sourceBitmap.getHeight(), null);
                    }
                }

                // 透视波纹效果
                if (effectType == 53) {

                    // Effect 53: like effect 51, but applied to the cached mesh frame from 561.
                    if (needsRippleRebuild) {
                        // Rebuilds through a nested draw with effect 561, which leaves effectType
                        // at 1.
                        EffectItem rippleResult = renderEffect(561, 1, "GL-3", DrawableIds.rippleEffectIcon);
                        renderedBitmap = rippleResult.getThumbnail();
                        needsRippleRebuild = false;
                        // Restores this effect for the rest of the frame and for later draws.
                        effectType = 53;
                    }

                    // Layer so the channel copies blend only with this frame's content.
                    int layer = canvas.saveLayer(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), glowPaint, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(renderedBitmap, 0, 0, null);

                    canvas.save();
                    // Inset by size/16·|shift|/50 on each side, as in effect 51.
                    canvas.clipRect(
                            sourceBitmap.getWidth() / 16 * Math.abs(shiftXRange) / 50,
                            sourceBitmap.getHeight() / 16 * Math.abs(shiftYRange) / 50,
                            sourceBitmap.getWidth() - sourceBitmap.getWidth() / 16 * Math.abs(shiftXRange) / 50,
                            sourceBitmap.getHeight() - sourceBitmap.getHeight() / 16 * Math.abs(shiftYRange) / 50
                    );
                    canvas.drawBitmap(renderedBitmap, 0, 0, magentaPaint);
                    canvas.restore();
                    // The shader is built from the source photo, not from the cached frame.
                    BitmapShader bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    RadialGradient radialGradient = new RadialGradient(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() / 2, new int[]{0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0x00000000}, null, Shader.TileMode.CLAMP);
                    ComposeShader composeShader = new ComposeShader(bitmapShader, radialGradient, PorterDuff.Mode.MULTIPLY);
                    cyanPaint.setShader(composeShader);
                    yellowPaint.setShader(composeShader);
                    // Cyan and yellow copies of the cached frame move in opposite directions by
                    // size/16·shift/50.
                    canvas.drawBitmap(renderedBitmap, sourceBitmap.getWidth() / 16 * shiftXRange / 50, sourceBitmap.getHeight() / 16 * shiftYRange / 50, cyanPaint);
                    canvas.drawBitmap(renderedBitmap, -(sourceBitmap.getWidth() / 16 * shiftXRange / 50), -(sourceBitmap.getHeight() / 16 * shiftYRange / 50), yellowPaint);
                    canvas.restoreToCount(layer);

                    needsRippleRebuild = false;
                }
            }

        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Keeps the default View measurement.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Fits the source inside the view without cropping and centers it. Requires sourceBitmap,
     * since it reads its size without a null check.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 获取位图的宽度和高度
        int bitmapWidth = sourceBitmap.getWidth();
        // Ratios of source to view size; the larger ratio decides which side limits the fit.
        int bitmapHeight = sourceBitmap.getHeight();

        // 获取视图的宽度和高度
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // 计算缩放比例
        float widthRatio = (1.0f * bitmapWidth / viewWidth);
        // E.g. a 4000x3000 source in a 1080x1920 view gives 3.70 and 1.5625, so width limits.
        float heightRatio = (1.0f * bitmapHeight / viewHeight);
        // 计算缩放后的位图宽度和高度
        float scaledBitmapWidth;
        int scaledBitmapHeight;

        // 根据宽高比决定缩放方式
        if (widthRatio > heightRatio) {
            // Width-limited: scale 1080/4000 = 0.27, scaled height 810.
            scaleFactor = 1.0f / widthRatio;
            // 根据宽度比例调整位图高度
            scaledBitmapWidth = this.getWidth();
            scaledBitmapHeight = (int) (bitmapHeight * scaleFactor);
        } else {
            scaleFactor = 1.0f / heightRatio;
            // 根据高度比例调整位图宽度
            scaledBitmapWidth = (int) (bitmapWidth * scaleFactor);
            scaledBitmapHeight = this.getHeight();
        }

        // 计算偏移使位图居中
        offsetX = (this.getWidth() - scaledBitmapWidth) / 2f;
        // Centering margins, e.g. offsetX 0 and offsetY (1920 - 810)/2 = 555.
        offsetY = (this.getHeight() - scaledBitmapHeight) / 2f;
        // 触发重新绘制
        invalidate();
    }


    /**
     * Consumes every touch: down disables gestures, a second pointer marks multi-touch, move
     * redraws, and release regenerates particles subject to the one-second gate.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking removes the pointer index bits so ACTION_POINTER_DOWN is matched for any
        // pointer.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //单点触屏
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                // Stops the gesture layout from panning or zooming while this view handles the
                // touch.
                disableGestureOnTouchDown();
                break;

            //多点触屏
            case MotionEvent.ACTION_POINTER_DOWN:
                // Second or later finger down.
                touchState = 2;
                disableGestureOnMultiTouch();
                break;

            case MotionEvent.ACTION_MOVE:
                // Redraw on each move event.
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Regeneration on release is skipped if particles were made less than a second
                // ago.
                generateParticles();
                invalidate();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view; ACTION_CANCEL and
        // ACTION_POINTER_UP only fall through.
        return true;
    }

    /**
     * 渲染效果
     *
     */
    public EffectItem renderEffect(int effectType, int styleIndex, String effectName, int effectResId) {

        // Renders the given effect into a new bitmap of the source size and returns it as the
        // item's thumbnail. It regenerates particles subject to the one-second gate, draws the
        // view synchronously through onDraw, then sets effectType to 1 on every path, so a caller
        // inside onDraw must restore its own type. Without a source, or on an exception, it
        // returns null.
        try {
            // Style is set too, which changes particle shapes and the effect 31 recipe for later
            // draws.
            this.effectType = effectType;
            this.styleIndex = styleIndex;

            // 生成粒子效果
            generateParticles();

            // 检查是否有源位图
            if (sourceBitmap != null) {
                // 设置重绘标志
                redrawPhase = 2;

                // 创建一个新的位图用于效果绘制
                Bitmap effectBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                // The canvas draws directly into effectBitmap, so everything the nested onDraw
                // paints, background included, becomes the result.
                Canvas effectCanvas = new Canvas(effectBitmap);

                // 绘制当前视图到效果位图上
                draw(effectCanvas);

                // 重置效果类型
                this.effectType = 1;



                // 创建一个新的 EffectItem 对象
                EffectItem effectItem = new EffectItem();

                // The returned thumbnail is the bitmap just drawn; effects 52 and 53 keep it as
                // renderedBitmap.
                effectItem.setThumbnail(effectBitmap);
                effectItem.setName(effectName);// 设置效果名称
                effectItem.setResourceId(effectResId);// 设置效果资源 ID
                return effectItem;
            }

            // 返回 null，如果没有源位图
            this.effectType = 1;

            return null;
        } catch (Exception ex) {
            // 重置效果类型并返回 null，发生异常时
            this.effectType = 1;

            return null;
        }
    }

    /**
     * Resets the mesh to an even grid over the source: step width/200 across and height/200 down,
     * e.g. a 1000 px width gives x = 0, 5, ..., 1000. Both meshOrigin and meshCurrent get the same
     * values, and meshSnapshot ends up as the same array object as meshCurrent. Requires
     * sourceBitmap.
     */
    public void initMeshGrid() {
        // 获取源位图的宽高
        float bitmapWidth = sourceBitmap.getWidth();
        float bitmapHeight = sourceBitmap.getHeight();

        int pointIndex = 0; // 网格点索引

        // 遍历网格的每一行（y轴方向）
        for (int row = 0; row < 200 + 1; row++) {
            // 计算当前行的y坐标
            float y = (bitmapHeight / 200) * row;

            // 遍历网格的每一列（x轴方向）
            for (int col = 0; col < 200 + 1; col++) {
                // 计算当前列的x坐标
                float x = (bitmapWidth / 200) * col;

                // 将原始坐标和当前坐标存储到数组中
                float[] originArray = meshOrigin;

                // 存储x坐标
                originArray[pointIndex * 2 + 0] = x;
                // Origin and current start equal; the mesh effects later rewrite only current x
                // values, computed from the origin.
                meshCurrent[pointIndex * 2 + 0] = x;

                // 存储y坐标
                originArray[pointIndex * 2 + 1] = y;
                // y values are written only here, so the warps keep every row at its grid height.
                meshCurrent[pointIndex * 2 + 1] = y;

                // 增加网格点索引
                pointIndex++;
            }
        }

        // 将当前坐标快照保存
        meshSnapshot = meshCurrent;
    }

    /**
     * Steps forward in history: the newest redoStack entry moves back onto undoStack and its five
     * values become param1 to param5. The activity receives them with the current effectType, not
     * the one stored in the entry. The effect fields onDraw reads are not touched here.
     */
    public void undo() {
        //保护堆栈避免空指针
        if (redoStack != null && redoStack.size() >= 1) {
            // Getter order matches pushHistoryState: brightness to param1 through warmth to
            // param5.
            ImageAdjustments imageAdjustments = redoStack.get(redoStack.size() - 1);
            param1 = imageAdjustments.getBrightness();
            param2 = imageAdjustments.getContrast();
            param3 = imageAdjustments.getSaturation();
            param4 = imageAdjustments.getHue();
            param5 = imageAdjustments.getWarmth();

            // 移回历史堆栈
            undoStack.add(imageAdjustments);
            // Removed only after being added to undoStack, so the entry is never lost.
            redoStack.remove(redoStack.size() - 1);
            // Sends the restored values back to the activity's sliders.
            activity.setSliderValues(effectType,param1,param2,param3,param4,param5);
        }


        // Redraws even when there was nothing to undo.
        this.invalidate();

        // Keeps historyMax in step with the new stack sizes.
        updateHistoryMax();
    }

    /**
     * Brightness offset for the gray base of effects 54, 55 and 56; redraws at once.
     */
    public void setLightValue(int lightValue) {
        this.lightValue = lightValue;
        invalidate();
    }

    /**
     * Must be called before any touch or captureCroppedBitmap, which call methods on the layout
     * directly.
     */
    public void setPaintGestureView(GestureFrameLayout gestureView) {
        gestureLayout = gestureView;
    }

    /**
     * Changes particle style without redrawing or regenerating; new shapes appear after the next
     * successful generateParticles.
     */
    public void setSCNum(int styleIndex) {
        this.styleIndex = styleIndex;
    }


    /**
     * Adds one snapshot on top of undoStack; redoStack is left unchanged.
     */
    public void pushHistoryState(int effectType, int brightness, int contrast, int saturation, int hue, int warmth) {
        ImageAdjustments adjustments = new ImageAdjustments();
        // effectType is kept in the intensity slot; undo and redo read back only the five slider
        // values.
        adjustments.setIntensity(effectType);
        adjustments.setBrightness(brightness);
        adjustments.setContrast(contrast);
        adjustments.setSaturation(saturation);
        adjustments.setHue(hue);
        adjustments.setWarmth(warmth);
        // New entries go on top, where redo takes them from.
        undoStack.add(adjustments);
    }
    /**
     * 检查是否可以重做
     * @return 包含重做操作返回 true，否则返回 false
     */
    public boolean canRedo() {
        // True when redoStack has entries and undoStack size minus 2 differs from historyMax, e.g.
        // 3 undo entries and historyMax 3 give 1 != 3, so true.
        if (redoStack.size() > 0) {
            int undoIndex = undoStack.size() - 1;
            // undoIndex - 1 equals undoStack size minus 2.
            if (undoIndex - 1 != historyMax) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Wraps one particle in a TransformState. generateParticles passes effectType in the width
     * slot and particleAlpha in the height slot, the count goes into flip and the pixel size into
     * rotation; in this class only the offsets, rotation and bitmap are read back.
     */
    public void addParticle(int offsetX, int offsetY, int particleWidth, int particleHeight, int particleCount, int particleSize, Bitmap particleBitmap) {
        TransformState particle = new TransformState();
        particle.setOffsetX(offsetX);
        particle.setOffsetY(offsetY);
        // Width and height slots receive the third and fourth arguments as given.
        particle.setCropWidth(particleWidth);
        particle.setCropHeight(particleHeight);
        particle.setFlip(particleCount);
        // onDraw subtracts this value from both offsets when drawing the particle.
        particle.setRotation(particleSize);
        particle.setBitmap(particleBitmap);
        particleList.add(particle);
    }

    /**
     * Snapshots the five raw slider values with the current effectType, then raises historyMax if
     * the history grew.
     */
    public void recordCurrentState() {
        pushHistoryState(effectType,param1,param2,param3,param4,param5);
        updateHistoryMax();
    }

    /**
     * Steps back in history: the top undoStack entry moves to redoStack and the entry below it
     * becomes current. It needs at least two entries, so the base state always stays; afterwards
     * it redraws and updates historyMax.
     */
    public void redo() {
        //保护堆栈避免空指针
        if (undoStack != null && undoStack.size() >= 2) {
            ImageAdjustments imageAdjustments = undoStack.get(undoStack.size() - 1);

            // Moved before removal so the entry stays reachable for undo.
            redoStack.add(imageAdjustments);
            undoStack.remove(undoStack.size() - 1);



            // The new top of undoStack holds the values to restore.
            imageAdjustments = undoStack.get(undoStack.size()-1);

            param1 = imageAdjustments.getBrightness();
            param2 = imageAdjustments.getContrast();
            param3 = imageAdjustments.getSaturation();
            param4 = imageAdjustments.getHue();
            param5 = imageAdjustments.getWarmth();

            // Reports the restored values with the current effectType.
            activity.setSliderValues(effectType,param1,param2,param3,param4,param5);
        }

        this.invalidate();

        updateHistoryMax();
    }

}
