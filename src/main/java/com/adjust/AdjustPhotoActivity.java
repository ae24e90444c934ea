/*
 * Runs a full-screen photo colour-adjustment screen. A caller hands in a bitmap through the static
 * setter; the screen halves it, and every tool edits and then commits into one shared working
 * bitmap, which is finally saved as a JPEG. The four basic sliders (contrast, saturation,
 * brightness, temperature) build a ColorMatrix that previews on adjustView and is drawn into the
 * bitmap by an AsyncTask. Split tone, curves, sharpen, vignette and white balance run as GPUImage
 * filters on gpuView, and HSL edits go through hslView. Switching tabs first commits the outgoing
 * tool into filteredBitmap, then, after a wait when that commit is asynchronous, swaps the visible
 * views and panels and sets currentTool. Saving writes the bitmap to app storage on a worker
 * thread, records its path in default shared preferences and broadcasts a package-scoped finish
 * action, which close, back and the hardware back key also send.
 */
package com.adjust;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ads.ChannelChecker;
import com.base.common.ads.OrientationHelper;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;

import java.io.File;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Keeps its three image bitmaps in static fields, so setSourceBitmap must be called before each
 * launch. onCreate reads the source and replaces it with a scaled copy, and onDestroy clears it
 * and recycles the other two. The int field currentTool is the single switch that commitEdit,
 * commitEditBeforeSlider, the save button and every tab listener read to decide what to bake into
 * the working bitmap and how long to wait before reading it again.
 */
public class AdjustPhotoActivity extends AppCompatActivity {

    /* -- Constants ------------------------------------------------ */
    /** HSL 颜色标签使用的 7 个标准色值 */
    private static final int[] hueColors = new int[]{
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
            0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
    };

    /* -- Static source bitmaps ------------------------------------ */
    private static Bitmap sourceBitmap;   // 外部传入的原始 bitmap
    /**
     * Filled in onCreate with a mutable copy of the halved source, independent of filteredBitmap,
     * and recycled and cleared in onDestroy.
     */
    private static Bitmap originalBitmap; // 原始副本
    /**
     * Working image shared by every tool. Each tab opens on it (gpuView.setImage,
     * hslView.setBitmap, adjustView.setImage), and each commit replaces the reference with a new
     * bitmap that already carries the outgoing tool's effect, so effects stack tool after tool.
     * Every write happens on the UI thread (directly, in posted runnables, or in
     * FilterBitmapTask.onPostExecute), while the save button reads it from a worker thread.
     */
    private static Bitmap filteredBitmap; // 调色后的最终结果

    /* -- Image views ---------------------------------------------- */
    private ImageView closeButton;         // 关闭
    /**
     * Shows the last committed bitmap. Its getBitmapRect, the rectangle of the fitted image on
     * screen, is what adjustView is aligned to and gpuView is sized to. onDestroy sets this field
     * to null, and the commit paths check it before calling setImageBitmap.
     */
    public ImageViewTouch imageView;       // 主图片视图
    /**
     * Live preview for the basic sliders: updateColorMatrix hands it a new ColorMatrixColorFilter
     * on every slider move, while filteredBitmap stays unchanged until FilterBitmapTask draws the
     * same matrix into a new bitmap.
     */
    private AdjustImageView adjustView;    // 对比度/饱和度/亮度/色温 预览
    /**
     * Preview surface for split tone, curves, sharpen, vignette and white balance. Each of those
     * tabs installs a newly built filter on it, the sliders change that filter and call
     * requestRender, and the commits read the result back with
     * getGPUImage().getBitmapWithFilterApplied().
     */
    private GPUImageView gpuView;          // 分离色调 / 曲线 / 锐化 / 暗角 / 白平衡
    /**
     * Its height is set once in bindViews to the screen height minus 175 dp, leaving that strip of
     * the screen to the toolbars and panels below it.
     */
    private FrameLayout imageContainer;    // 图片区域容器，高度按屏幕计算

    /* -- Specialised editors -------------------------------------- */
    private CurveView curveView;           // 曲线编辑器
    /**
     * HSL editor. It is handed filteredBitmap when the HSL tab opens, tracks the selected colour
     * range, receives the three values through applyAdjustment when a drag ends, and gives its
     * adjusted image back through getBitmapCopy when the tool is committed.
     */
    private HSLView hslView;               // HSL 调色器

    /* -- Toolbar tab items (horizontal scroll) -------------------- */
    private LinearLayout contrastItem;     // 对比度
    private LinearLayout saturationItem;   // 饱和度
    private LinearLayout brightnessItem;   // 亮度
    private LinearLayout temperatureItem;  // 色温
    private LinearLayout hslTab;           // HSL
    private LinearLayout splitToneTab;     // 分离色调
    private LinearLayout curveTab;         // 曲线
    private LinearLayout sharpenTab;       // 锐化
    private LinearLayout vignetteTab;      // 暗角
    private LinearLayout whiteBalanceTab;  // 白平衡

    /* -- Toolbar icons / labels ----------------------------------- */
    private ImageView contrastIcon;
    private ImageView saturationIcon;
    private ImageView brightnessIcon;
    private ImageView temperatureIcon;
    private ImageView hslIcon;
    private ImageView splitToneIcon;
    private ImageView curveIcon;
    private ImageView sharpenIcon;
    private ImageView whiteBalanceIcon;
    private TextView contrastLabel;
    private TextView saturationLabel;
    private TextView brightnessLabel;
    private TextView temperatureLabel;
    private TextView hslLabel;
    private TextView splitToneLabel;
    private TextView curveLabel;
    private TextView sharpenLabel;
    private TextView whiteBalanceLabel;

    /* -- Main action bar ------------------------------------------ */
    private ImageView backButton;          // 返回
    private ImageView saveButton;          // 保存
    /**
     * Floating readout shown while any slider is dragged. Each drag end posts hideValueRunnable
     * 500 ms later, and each new drag, if the text is already GONE, removes any pending callback
     * and shows the text again.
     */
    private TextView valueText;            // 滑块实时数值
    private RotateLoading loadingView;     // 保存时的加载动画

    /* -- Sub toolbar panels --------------------------------------- */
    private LinearLayout subToolbar;           // 单一滑块面板（对比度/饱和度/亮度/色温）
    /**
     * Scrolled in setupClickListeners so that the split-tone tab is in view when the preference
     * flag opens that tab automatically.
     */
    private HorizontalScrollView tabScroll;    // 工具标签栏
    private View splitTonePanel;
    private View hslPanel;
    private View curvePanel;
    private LinearLayout sharpenPanel;
    private LinearLayout vignettePanel;
    private LinearLayout whiteBalancePanel;

    /* -- SeekBars ------------------------------------------------- */
    private SeekBar valueSeekBar;           // 通用单值滑块
    private RangeSeekBar splitToneHueSeekBar;
    private RangeSeekBar splitToneSaturationSeekBar;
    /**
     * The two white-balance sliders: the first feeds currentEffect.setMin and the second
     * currentEffect.setMax. Both are set back to 0 in bindViews and each time the white-balance
     * tab opens.
     */
    private StepInRangeSeekBar minStepSeekBar;
    private StepInRangeSeekBar maxStepSeekBar;
    private SeekBar minSeekBar;
    private SeekBar maxSeekBar;
    /**
     * Sharpen strength in whole steps. Its progress goes straight to currentEffect.setMin for the
     * live preview and is cached in sliderProgress for the commit.
     */
    private SeekBar levelSeekBar;

    /* -- 曲线 & HSL 调色 ------------------------------------------ */
    private View masterCurveButton, redCurveButton, greenCurveButton, blueCurveButton; // 曲线通道按钮
    private ImageView masterCurveIndicator, redCurveIndicator, greenCurveIndicator, blueCurveIndicator;
    private ImageButton resetCurveButton;  // 重置曲线
    private ImageButton redButton, orangeButton, yellowButton, greenButton, blueButton, indigoButton, purpleButton, pinkButton; // 八个颜色按钮
    private RangeSeekBar hueRangeSeekBar;
    private RangeSeekBar saturationRangeSeekBar;
    private RangeSeekBar luminanceRangeSeekBar;

    /* ============================================================
       Runtime state — 当前编辑标签
       ============================================================ */
    private int currentTool = 0;           // 0=无, 1=基础面板, 2=分离色调, 3=曲线, 4=锐化, 5=暗角, 6=白平衡, 7=HSL

    /* -- Tool filters --------------------------------------------- */
    private SplitToneFilter splitToneFilter;    // 分离色调 GPU 滤镜
    /**
     * RangeValue wrapper around the GPU filter of the open sharpen, vignette or white-balance tab,
     * built anew each time one of those tabs opens. The sharpen, vignette and white-balance
     * sliders all write through it, so it holds null until one of those tabs has been opened.
     */
    private RangeValue currentEffect;           // 当前选中的 GPU 效果 (锐化/暗角/白平衡)
    /**
     * Last sharpen progress set by a user drag. It is read only when the sharpen result is
     * committed, where it is remapped before the final render.
     */
    private int sliderProgress;                 // 锐化 SeekBar 当前值缓存

    /* ============================================================
       Runtime state — 基础调色参数
       ============================================================ */
    private float temperature = 0.0f;      // 最终值 = temperatureValue
    /**
     * Brightness offset in colour units, added to the R, G and B translation entries.
     * setBrightness copies brightnessValue unchanged, so slider progress 80 gives +30 on each
     * colour channel.
     */
    private float brightness = 0.0f;       // 最终值 = brightnessValue
    /**
     * Factor passed to ColorMatrix.setSaturation: 1 leaves colours unchanged and 0 gives
     * greyscale. Slider progress 50 gives saturationValue 100, and 100 / 100 gives 1.0.
     */
    private float saturation = 0.0f;       // 最终归一化值 = saturationValue / 100
    /**
     * Scale factor on the contrast matrix diagonal. The default contrastValue of 100 gives 1.0,
     * the identity, so a fresh screen shows no contrast change.
     */
    private float contrast = 0.0f;         // 最终归一化值 = contrastValue / 100
    /* -- Values behind the SeekBar progress ----------------------- */
    private float contrastValue = 100.0f;     // 对比度 = 进度 * 2，最小 16
    /**
     * Kept across tab switches, like the other three values, so that reopening the item restores
     * the slider. 100 maps back to progress 100 / 2 = 50.
     */
    private float saturationValue = 100.0f;   // 饱和度 = 进度 * 2
    /**
     * Progress 50 gives 0, no change. Reopening the item sets the progress back to brightnessValue
     * + 50.
     */
    private float brightnessValue = 0.0f;     // 亮度 = 进度 - 50
    /**
     * Progress 50 gives 0 and progress 100 gives +20. Reopening the item inverts this with (value
     * + 20) / 0.4, so a value of 8 returns to progress 70.
     */
    private float temperatureValue = 0.0f;    // 色温 = 进度 * 0.4 - 20

    /* ============================================================
       Runtime state — 模式标志 & 矩阵 (用于基础调色合成)
       ============================================================ */
    private boolean contrastMode;
    /**
     * The four mode flags are set by the basic-item click handlers so that exactly one is true.
     * updateColorMatrix and the shared slider listener test them in the order contrast,
     * saturation, brightness, temperature, so if more than one were set, contrast would win.
     */
    private boolean saturationMode;
    private boolean brightnessMode;
    private boolean temperatureMode;

    /**
     * One matrix per basic adjustment. updateColorMatrix rebuilds only the one for the active
     * mode, so the others keep their last values and still take part in the combined product.
     */
    private ColorMatrix brightnessMatrix;
    private ColorMatrix saturationMatrix;
    private ColorMatrix temperatureMatrix;
    private ColorMatrix contrastMatrix;
    /**
     * Product used both by adjustView's preview and by FilterBitmapTask's drawing. It stays null
     * until the first updateColorMatrix call.
     */
    private ColorMatrix combinedMatrix;    // 四项颜色矩阵的乘积
    /**
     * Shared with FilterBitmapTask, which sets its colour filter on the background thread just
     * before drawing. Anti-aliasing, dither and bitmap filtering are switched on in bindViews.
     */
    private Paint paint;                   // 离屏渲染 Paint (含 ColorMatrixColorFilter)

    /* ============================================================
       Runtime state — HSL 调色
       ============================================================ */
    private int[] barColors;                  // 饱和度滑块渐变颜色
    /**
     * Start and end colours of the HSL hue slider's gradient. They are rewritten by each
     * colour-range button and by the HSL tab before being handed to GradientDrawable.setColors.
     */
    private int[] hueBarColors = new int[2];  // 色相滑块两端颜色
    /** 每个颜色通道的参数缓存，切换通道时恢复当时调整的值 */
    private HashMap<HSLView.colorRange, float[]> hslRangeValues = new HashMap<HSLView.colorRange, float[]>();
    /**
     * Values for the selected range, in the order given to hslView.applyAdjustment. Each HSL
     * slider overwrites its own slot when its drag ends and then applies all three.
     */
    private float[] hslValues;             // [hue, saturation, lightness] 当前通道

    /** 淡出并隐藏滑块数值 */
    private Runnable hideValueRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 500 ms after a drag ends: it starts a 500 ms fade from opaque to clear on the
            // value text and marks the text GONE. Any exception, for example while valueText is
            // still unset, is swallowed.
            try {
                AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setDuration(500L);
                valueText.startAnimation(animation);
                valueText.setVisibility(View.GONE);
            } catch (Exception ignored) {}
        }
    };

    /* ============================================================
       Helper: 颜色插值 & 色相→颜色转换
       ============================================================ */

    /** 在两个颜色通道值之间线性插值 */
    private int lerpChannel(int startChannel, int endChannel, float t) {
        // Rounds the scaled difference, so t = 0.5 between 0 and 255 gives 0 + round(127.5) = 128.
        // t is not clamped here, but hueToColor only passes a fraction from 0 up to, but not
        // including, 1.
        return startChannel + Math.round(t * (endChannel - startChannel));
    }

    /**
     * 将色相值映射到 hueColors 渐变中的对应颜色。
     *
     * @param hue 色相值，以 2π 为一周
     * @return 对应的 ARGB 颜色值
     */
    private int hueToColor(float hue) {
        // 归一化到 [0, 1) 并对齐到 hueColors 数组索引
        float t = (float) (hue / (Math.PI * 2f));
        // Adding 1 undoes a single negative turn: hue −1.5 gives t ≈ −0.239 + 1 = 0.761. A hue
        // below −2π still gives a negative t and is caught by the next check.
        if (t < 0f) t += 1f;

        // t is 0 or less only for hue 0, exactly −2π, or anything below −2π, and all of these get
        // the first colour. A hue of 2π or more gets the last colour, which has the same value as
        // the first.
        if (t <= 0f) return hueColors[0];
        if (t >= 1f) return hueColors[hueColors.length - 1];

        // Spreads t over the six gaps between the seven colours. For hue 0.5, t ≈ 0.0796 and idx ≈
        // 0.477, so the result lies 47.7 % of the way from hueColors[0] to hueColors[1].
        float idx = t * (hueColors.length - 1);
        // Because t < 1, idx < 6 and i is at most 5, so hueColors[i + 1] stays inside the
        // seven-entry array.
        int i = (int) idx;
        float lt = idx - i;
        int c1 = hueColors[i];
        int c2 = hueColors[i + 1];
        // Blends each ARGB channel separately. With lt ≈ 0.477 between 0xFFFF0000 and 0xFFFF00FF,
        // only blue changes, to round(0.477 × 255) = 122, which gives 0xFFFF007A.
        return Color.argb(
                lerpChannel(Color.alpha(c1), Color.alpha(c2), lt),
                lerpChannel(Color.red(c1),   Color.red(c2),   lt),
                lerpChannel(Color.green(c1), Color.green(c2), lt),
                lerpChannel(Color.blue(c1),  Color.blue(c2),  lt)
        );
    }

    /* ============================================================
       切换工具时 — 全面落地当前编辑参数
       ============================================================ */

    /** 提交当前编辑效果到 filteredBitmap */
    private void commitEdit() {
        // Bakes the effect of the tool being left into filteredBitmap and shows the result on
        // imageView. Tool 1 finishes later through FilterBitmapTask, and tool 4 through a read
        // posted 150 ms later. That is why the tab and save handlers wait 400 ms for those two
        // before they use filteredBitmap again. With currentTool 0 it does nothing, and any
        // exception is swallowed, which leaves the previous working bitmap in place.
        try {
            // The basic-slider preview exists only as adjustView's colour filter, so the combined
            // matrix must be drawn into a new bitmap before another tool reads filteredBitmap.
            if (currentTool == 1) {
                // 基础调色（对比度/饱和度/亮度/色温）→ AsyncTask 合成到 Bitmap
                runFilterTask();
            } else if (currentTool == 2) {
                // 分离色调落地
                filteredBitmap = gpuView.getGPUImage().getBitmapWithFilterApplied();
                // The bitmap read back from the GPU view replaces the working reference, so the
                // next tab, whether gpuView, hslView or adjustView, starts from this committed
                // result.
                if (imageView != null) imageView.setImageBitmap(filteredBitmap);
            } else if (currentTool == 3) {
                // 曲线落地
                filteredBitmap = gpuView.getGPUImage().getBitmapWithFilterApplied();
                if (imageView != null) imageView.setImageBitmap(filteredBitmap);
            } else if (currentTool == 4) {
                // 锐化落地 — 需要等滤镜应用完再取帧
                int min = sliderProgress;
                // Remaps the cached progress before the final render: 9 becomes 2, 10 becomes 3,
                // and anything below 8 becomes 1. The live preview used the raw progress instead.
                if (min >= 8) {
                    currentEffect.setMin(min - 7);
                } else {
                    currentEffect.setMin(1.0f);
                }
                // Asks for a redraw with the remapped value, then reads the frame 150 ms later
                // from the decor view's queue so the new filter value has been drawn. The callers'
                // 400 ms wait covers this delayed read.
                gpuView.requestRender();
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        filteredBitmap = gpuView.getGPUImage().getBitmapWithFilterApplied();
                        if (imageView != null) imageView.setImageBitmap(filteredBitmap);
                    }
                }, 150L);
            } else if (currentTool == 5) {
                // 暗角落地
                filteredBitmap = gpuView.getGPUImage().getBitmapWithFilterApplied();
                if (imageView != null) imageView.setImageBitmap(filteredBitmap);
            } else if (currentTool == 6) {
                // 白平衡落地
                filteredBitmap = gpuView.getGPUImage().getBitmapWithFilterApplied();
                if (imageView != null) imageView.setImageBitmap(filteredBitmap);
            } else if (currentTool == 7) {
                // HSL 落地 — 直接从 hslView 取 bitmap
                filteredBitmap = hslView.getBitmapCopy();
                // HSL does not go through gpuView. hslView holds its own adjusted image, and the
                // copy it returns becomes the new working bitmap.
                if (imageView != null) imageView.setImageBitmap(filteredBitmap);
            }
        } catch (Exception ignored) {}
    }

    /** 切换基础调色 item 前落地上一组参数 */
    private void commitEditBeforeSlider() {
        // Makes the same commits as commitEdit except for tool 1, so moving between contrast,
        // saturation, brightness and temperature draws nothing into the bitmap. The matrix keeps
        // building up in the preview and is drawn into filteredBitmap only when a non-basic tab is
        // opened or the image is saved. For tool 4, the basic item handlers wait 400 ms for the
        // delayed read.
        try {
            if (currentTool == 2) {
                // 从分离色调切到基础调色
                filteredBitmap = gpuView.getGPUImage().getBitmapWithFilterApplied();
                if (imageView != null) imageView.setImageBitmap(filteredBitmap);
            } else if (currentTool == 3) {
                // 从曲线切到基础调色
                filteredBitmap = gpuView.getGPUImage().getBitmapWithFilterApplied();
                if (imageView != null) imageView.setImageBitmap(filteredBitmap);
            } else if (currentTool == 4) {
                // 从锐化切换：延迟取帧
                int min = sliderProgress;
                if (min >= 8) {
                    currentEffect.setMin(min - 7);
                } else {
                    currentEffect.setMin(1.0f);
                }
                gpuView.requestRender();
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        filteredBitmap = gpuView.getGPUImage().getBitmapWithFilterApplied();
                        if (imageView != null) imageView.setImageBitmap(filteredBitmap);
                    }
                }, 150L);
            } else if (currentTool == 5) {
                // 从暗角切换
                filteredBitmap = gpuView.getGPUImage().getBitmapWithFilterApplied();
                if (imageView != null) imageView.setImageBitmap(filteredBitmap);
            } else if (currentTool == 6) {
                // 从白平衡切换
                filteredBitmap = gpuView.getGPUImage().getBitmapWithFilterApplied();
                if (imageView != null) imageView.setImageBitmap(filteredBitmap);
            } else if (currentTool == 7) {
                // 从 HSL 切换
                filteredBitmap = hslView.getBitmapCopy();
                if (imageView != null) imageView.setImageBitmap(filteredBitmap);
            }
        } catch (Exception ignored) {}
    }

    /** 清除 HSL 面板 8 个颜色按钮的选中状态 */
    private void clearColorIndicators() {
        // Image alpha 0 hides each button's image, which serves as its selection mark. Every
        // caller then sets the chosen button back to 255.
        redButton.setImageAlpha(0);
        orangeButton.setImageAlpha(0);
        yellowButton.setImageAlpha(0);
        greenButton.setImageAlpha(0);
        blueButton.setImageAlpha(0);
        indigoButton.setImageAlpha(0);
        purpleButton.setImageAlpha(0);
        pinkButton.setImageAlpha(0);
    }

    /**
     * 重新生成最终颜色矩阵并更新到 adjustView。
     *
     * <p>每次只重建当前模式对应的矩阵，再按序叠加: 色温 → 饱和度 → 亮度 → 对比度。</p>
     */
    private void updateColorMatrix() {
        // 惰性初始化，避免 null
        if (combinedMatrix == null) combinedMatrix = new ColorMatrix();
        // Creating the four parts on first use keeps the postConcat chain below working even when
        // only one mode has been edited. A fresh ColorMatrix is the identity, so adjustments never
        // touched have no effect.
        if (temperatureMatrix == null) temperatureMatrix = new ColorMatrix();
        if (brightnessMatrix == null) brightnessMatrix = new ColorMatrix();
        if (saturationMatrix == null) saturationMatrix = new ColorMatrix();
        if (contrastMatrix == null) contrastMatrix = new ColorMatrix();

        // Only the matrix for the active mode is rebuilt. With no flag set, nothing is rebuilt,
        // and the product is simply recomputed from the stored parts.
        if (contrastMode) {
            // -- 对比度: 对角线为 contrast, 平移列为 (1-contrast)*128
            float c = contrast;
            // The offset keeps mid-grey fixed. For contrast 1.5 it is (1 − 1.5) × 128 = −64, so a
            // channel value of 128 maps to 1.5 × 128 − 64 = 128, while 200 maps to 236.
            float offset = (1.0f - c) * 128.0f;
            contrastMatrix.set(new float[]{
                    c, 0, 0, 0, offset,
                    0, c, 0, 0, offset,
                    0, 0, c, 0, offset,
                    0, 0, 0, 1.0f, 0});
        } else {
            if (saturationMode) {
                // -- 饱和度: 使用 ColorMatrix.setSaturation()
                saturationMatrix.reset();
                // setSaturation mixes each colour towards its luminance. 1 is the identity, 0 is
                // greyscale, and values above 1 strengthen colour.
                saturationMatrix.setSaturation(saturation);
            } else if (brightnessMode) {
                // -- 亮度: 平移列全部加 brightness
                brightnessMatrix.reset();
                float b = brightness;
                // Entries of the 4 × 5 row-major colour matrix: 0, 6, 12 and 18 are the R, G, B
                // and A gains, and 4, 9 and 14 are the R, G and B offsets. Brightness 30 therefore
                // adds 30 to each colour channel. Entries left unset, such as 8 and 13, are 0 from
                // the new array.
                float[] m = new float[20];
                m[2] = 0; m[3] = 0;
                m[0] = 1.0f; m[1] = 0; m[4] = b;
                m[5] = 0; m[6] = 1.0f; m[7] = 0; m[9] = b;
                m[10] = 0; m[11] = 0; m[12] = 1.0f; m[14] = b;
                m[15] = 0; m[16] = 0; m[17] = 0; m[18] = 1.0f; m[19] = 0;
                brightnessMatrix.set(m);
            } else if (temperatureMode) {
                // -- 色温: 正值加到红色平移，负值取反后加到绿色平移
                temperatureMatrix.reset();
                // Warm side: a positive temperature goes only into the red offset, so 8 raises
                // every red value by 8 and leaves green and blue alone.
                if (temperature > 0.0f) {
                    float t = temperature;
                    float[] m = new float[20];
                    m[0] = 1.0f; m[1] = 0; m[2] = 0; m[3] = 0; m[4] = t;
                    m[5] = 0; m[6] = 1.0f; m[7] = 0; m[9] = 0;
                    m[10] = 0; m[11] = 0; m[12] = 1.0f; m[14] = 0;
                    m[15] = 0; m[16] = 0; m[17] = 0; m[18] = 1.0f; m[19] = 0;
                    temperatureMatrix.set(m);
                } else {
                    // Cool side: the field is negated in place and its magnitude goes into the
                    // green offset at index 9, so −8 adds 8 to green. A temperature of exactly 0
                    // also lands here and yields the identity.
                    temperature = -temperature;
                    float t = temperature;
                    float[] m = new float[20];
                    m[0] = 1.0f; m[1] = 0; m[2] = 0; m[3] = 0; m[4] = 0;
                    m[5] = 0; m[6] = 1.0f; m[7] = 0; m[9] = t;
                    m[10] = 0; m[11] = 0; m[12] = 1.0f; m[14] = 0;
                    m[15] = 0; m[16] = 0; m[17] = 0; m[18] = 1.0f; m[19] = 0;
                    temperatureMatrix.set(m);
                }
            }
        }

        // 按顺序叠加: 色温 → 饱和度 → 亮度 → 对比度
        combinedMatrix.reset();
        // postConcat applies each added matrix after those already in the chain, which produces
        // the order given in the comment above. The product is wrapped in a new
        // ColorMatrixColorFilter because adjustView takes a filter object.
        combinedMatrix.postConcat(temperatureMatrix);
        combinedMatrix.postConcat(saturationMatrix);
        combinedMatrix.postConcat(brightnessMatrix);
        combinedMatrix.postConcat(contrastMatrix);
        // Preview only: filteredBitmap is not touched until FilterBitmapTask draws it with this
        // same combinedMatrix.
        adjustView.setColorMatrixColorFilter(new ColorMatrixColorFilter(combinedMatrix));
    }

    /* ============================================================
       View 绑定 & HSL 监听 & 点击监听
       ============================================================ */

    /** 查找布局中的所有视图引用 */
    private void bindViews() {
        // Must run after setContentView and before setupClickListeners, because that method and
        // setupHslListeners use the fields found here. A missing view that is used here throws,
        // and onCreate catches the exception, closes the screen and shows the image-load toast.
        closeButton = findViewById(ViewIds.btn_close);
        imageView = findViewById(ViewIds.image_view_touch);
        adjustView = findViewById(ViewIds.adjust_image_view);
        gpuView = findViewById(ViewIds.gpu_image_view);
        // CENTER_INSIDE fits the whole image inside the GPU view without cropping, like
        // imageView's fit-to-screen display.
        gpuView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        imageContainer = findViewById(ViewIds.image_container);
        curveView = findViewById(ViewIds.curve_view);
        hslView = findViewById(ViewIds.hsl_view);
        hslTab = findViewById(ViewIds.hsl_tab);
        splitToneTab = findViewById(ViewIds.split_tone_tab);
        curveTab = findViewById(ViewIds.curve_tab);
        sharpenTab = findViewById(ViewIds.sharpen_tab);
        vignetteTab = findViewById(ViewIds.vignette_tab);
        whiteBalanceTab = findViewById(ViewIds.white_balance_tab);
        backButton = findViewById(ViewIds.btn_back);
        saveButton = findViewById(ViewIds.btn_save);
        subToolbar = findViewById(ViewIds.sub_toolbar);
        tabScroll = findViewById(ViewIds.tab_scroll);
        contrastItem = findViewById(ViewIds.contrast_item);
        saturationItem = findViewById(ViewIds.saturation_item);
        brightnessItem = findViewById(ViewIds.brightness_item);
        temperatureItem = findViewById(ViewIds.temperature_item);
        contrastIcon = findViewById(ViewIds.contrast_icon);
        saturationIcon = findViewById(ViewIds.saturation_icon);
        brightnessIcon = findViewById(ViewIds.brightness_icon);
        temperatureIcon = findViewById(ViewIds.temperature_icon);
        hslIcon = findViewById(ViewIds.hsl_icon);
        splitToneIcon = findViewById(ViewIds.split_tone_icon);
        curveIcon = findViewById(ViewIds.curve_icon);
        sharpenIcon = findViewById(ViewIds.sharpen_icon);
        whiteBalanceIcon = findViewById(ViewIds.white_balance_icon);
        contrastLabel = findViewById(ViewIds.contrast_label);
        saturationLabel = findViewById(ViewIds.saturation_label);
        brightnessLabel = findViewById(ViewIds.brightness_label);
        temperatureLabel = findViewById(ViewIds.temperature_label);
        hslLabel = findViewById(ViewIds.hsl_label);
        splitToneLabel = findViewById(ViewIds.split_tone_label);
        curveLabel = findViewById(ViewIds.curve_label);
        sharpenLabel = findViewById(ViewIds.sharpen_label);
        whiteBalanceLabel = findViewById(ViewIds.white_balance_label);
        valueSeekBar = findViewById(ViewIds.value_seek_bar);
        loadingView = findViewById(ViewIds.loading_view);
        valueText = findViewById(ViewIds.value_text);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        splitTonePanel = findViewById(ViewIds.split_tone_panel);
        splitToneHueSeekBar = findViewById(ViewIds.split_tone_hue_seek_bar);
        splitToneSaturationSeekBar = findViewById(ViewIds.split_tone_saturation_seek_bar);
        // Saturation gradients run from white to a hue colour. Only index 1 is rewritten, by the
        // colour buttons, the HSL tab and the two hue sliders.
        barColors = new int[]{0xFFFFFFFF, 0xFFFF0000};
        curvePanel = findViewById(ViewIds.curve_panel);
        masterCurveButton = findViewById(ViewIds.master_curve_button);
        masterCurveIndicator = findViewById(ViewIds.master_curve_indicator);
        redCurveButton = findViewById(ViewIds.red_curve_button);
        redCurveIndicator = findViewById(ViewIds.red_curve_indicator);
        greenCurveButton = findViewById(ViewIds.green_curve_button);
        greenCurveIndicator = findViewById(ViewIds.green_curve_indicator);
        blueCurveButton = findViewById(ViewIds.blue_curve_button);
        blueCurveIndicator = findViewById(ViewIds.blue_curve_indicator);
        resetCurveButton = findViewById(ViewIds.reset_curve_button);
        sharpenPanel = findViewById(ViewIds.sharpen_panel);
        levelSeekBar = findViewById(ViewIds.level_seek_bar);
        vignettePanel = findViewById(ViewIds.vignette_panel);
        minSeekBar = findViewById(ViewIds.min_seek_bar);
        maxSeekBar = findViewById(ViewIds.max_seek_bar);
        whiteBalancePanel = findViewById(ViewIds.white_balance_panel);
        minStepSeekBar = findViewById(ViewIds.min_step_seek_bar);
        maxStepSeekBar = findViewById(ViewIds.max_step_seek_bar);
        // Both white-balance sliders start at 0, and the white-balance tab sets them to 0 again
        // each time it opens.
        minStepSeekBar.setProgress(0.0f);
        maxStepSeekBar.setProgress(0.0f);
        hslPanel = findViewById(ViewIds.hsl_panel);
        hueRangeSeekBar = findViewById(ViewIds.hue_range_seek_bar);
        saturationRangeSeekBar = findViewById(ViewIds.saturation_range_seek_bar);
        luminanceRangeSeekBar = findViewById(ViewIds.luminance_range_seek_bar);
        redButton = findViewById(ViewIds.red_button);
        orangeButton = findViewById(ViewIds.orange_button);
        yellowButton = findViewById(ViewIds.yellow_button);
        greenButton = findViewById(ViewIds.green_button);
        blueButton = findViewById(ViewIds.blue_button);
        indigoButton = findViewById(ViewIds.indigo_button);
        purpleButton = findViewById(ViewIds.purple_button);
        pinkButton = findViewById(ViewIds.pink_button);
        setupHslListeners();
        // Image area height is the screen height minus 175 dp. If 175 dp is 525 px, a 2400 px tall
        // screen gives 1875 px.
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
        frameLayoutParams.height = ScreenUtil.getScreenHeight() - DensityUtil.dp2px(175.0F);
        imageContainer.setLayoutParams(frameLayoutParams);
    }

    /** 为 HSL 面板 8 个颜色按钮及 3 个滑块注册监听器 */
    private void setupHslListeners() {
        // Rebuilds the same white-to-red pair set in bindViews, so the saturation gradient starts
        // from white whichever of the two assignments ran last.
        barColors = new int[]{0XFFFFFFFF, 0XFFFF0000};
        // hslValues holds [hue, saturation, luminance] as last applied to hslView. It is one array
        // shared by all eight ranges and is reloaded from the cache when a range is selected.
        hslValues = new float[3];

        // 红色
        redButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Every colour button runs the same steps: select the range on hslView, move the
                // selection mark, recolour both gradients, then reload that range's cached values,
                // or zeros, into the sliders. The hue gradient runs between the neighbouring
                // ranges' positions and the saturation gradient ends at the range's own position.
                // For red, the hue bar goes from pink's 0.5 to orange's 17/3 and the saturation
                // bar ends at 6.25.
                hslView.setCurrentRange(HSLView.colorRange.red);
                clearColorIndicators();
                redButton.setImageAlpha(255);
                // The cast requires the progress drawable of both HSL bars to be a
                // GradientDrawable. Any other drawable throws ClassCastException here, and this
                // listener has no catch.
                GradientDrawable hueGrad = (GradientDrawable) hueRangeSeekBar.getProgressDrawable();
                hueBarColors[0] = hueToColor(0.5f);
                hueBarColors[1] = hueToColor((float)(17 / 3.0f));
                hueGrad.setColors(hueBarColors);
                hueRangeSeekBar.setProgressDrawable(hueGrad);
                GradientDrawable satGrad = (GradientDrawable) saturationRangeSeekBar.getProgressDrawable();
                barColors[1] = hueToColor(6.25f);
                satGrad.setColors(barColors);
                saturationRangeSeekBar.setProgressDrawable(satGrad);
                // No cache entry means the range has not had a drag end since the screen opened,
                // so its sliders start at 0. The three HSL slider listeners write an entry for the
                // current range on each drag end.
                float[] saved = hslRangeValues.get(HSLView.colorRange.red);
                if (saved != null) {
                    setHslSliders(saved[0], saved[1], saved[2]);
                } else {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                }
            }
        });

        // 橙色
        orangeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hslView.setCurrentRange(HSLView.colorRange.orange);
                clearColorIndicators();
                orangeButton.setImageAlpha(255);
                // Orange: the hue bar goes from red's 6.25 to yellow's 61/12, and the saturation
                // bar ends at orange's 17/3 ≈ 5.667.
                GradientDrawable hueGrad = (GradientDrawable) hueRangeSeekBar.getProgressDrawable();
                hueBarColors[0] = hueToColor(6.25f);
                hueBarColors[1] = hueToColor((float)(61 / 12.0f));
                hueGrad.setColors(hueBarColors);
                hueRangeSeekBar.setProgressDrawable(hueGrad);
                GradientDrawable satGrad = (GradientDrawable) saturationRangeSeekBar.getProgressDrawable();
                barColors[1] = hueToColor((float)(17 / 3.0f));
                satGrad.setColors(barColors);
                saturationRangeSeekBar.setProgressDrawable(satGrad);
                float[] saved = hslRangeValues.get(HSLView.colorRange.orange);
                if (saved != null) {
                    setHslSliders(saved[0], saved[1], saved[2]);
                } else {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                }
            }
        });

        // 黄色
        yellowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hslView.setCurrentRange(HSLView.colorRange.yellow);
                clearColorIndicators();
                yellowButton.setImageAlpha(255);
                // Yellow: the hue bar goes from orange's 17/3 to green's 4.5, and the saturation
                // bar ends at 61/12 ≈ 5.083.
                GradientDrawable hueGrad = (GradientDrawable) hueRangeSeekBar.getProgressDrawable();
                hueBarColors[0] = hueToColor((float)(17 / 3.0f));
                hueBarColors[1] = hueToColor(4.5f);
                hueGrad.setColors(hueBarColors);
                hueRangeSeekBar.setProgressDrawable(hueGrad);
                GradientDrawable satGrad = (GradientDrawable) saturationRangeSeekBar.getProgressDrawable();
                barColors[1] = hueToColor((float)(61 / 12.0f));
                satGrad.setColors(barColors);
                saturationRangeSeekBar.setProgressDrawable(satGrad);
                float[] saved = hslRangeValues.get(HSLView.colorRange.yellow);
                if (saved != null) {
                    setHslSliders(saved[0], saved[1], saved[2]);
                } else {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                }
            }
        });

        // 绿色
        greenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hslView.setCurrentRange(HSLView.colorRange.green);
                clearColorIndicators();
                greenButton.setImageAlpha(255);
                // Green: the hue bar goes from yellow's 61/12 to blue's 3.5, and the saturation
                // bar ends at 4.5.
                GradientDrawable hueGrad = (GradientDrawable) hueRangeSeekBar.getProgressDrawable();
                hueBarColors[0] = hueToColor((float)(61 / 12.0f));
                hueBarColors[1] = hueToColor(3.5f);
                hueGrad.setColors(hueBarColors);
                hueRangeSeekBar.setProgressDrawable(hueGrad);
                GradientDrawable satGrad = (GradientDrawable) saturationRangeSeekBar.getProgressDrawable();
                barColors[1] = hueToColor(4.5f);
                satGrad.setColors(barColors);
                saturationRangeSeekBar.setProgressDrawable(satGrad);
                float[] saved = hslRangeValues.get(HSLView.colorRange.green);
                if (saved != null) {
                    setHslSliders(saved[0], saved[1], saved[2]);
                } else {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                }
            }
        });

        // 蓝色
        blueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hslView.setCurrentRange(HSLView.colorRange.blue);
                clearColorIndicators();
                blueButton.setImageAlpha(255);
                // Blue: the hue bar goes from green's 4.5 to indigo's 2.5, and the saturation bar
                // ends at 3.5.
                GradientDrawable hueGrad = (GradientDrawable) hueRangeSeekBar.getProgressDrawable();
                hueBarColors[0] = hueToColor(4.5f);
                hueBarColors[1] = hueToColor(2.5f);
                hueGrad.setColors(hueBarColors);
                hueRangeSeekBar.setProgressDrawable(hueGrad);
                GradientDrawable satGrad = (GradientDrawable) saturationRangeSeekBar.getProgressDrawable();
                barColors[1] = hueToColor(3.5f);
                satGrad.setColors(barColors);
                saturationRangeSeekBar.setProgressDrawable(satGrad);
                float[] saved = hslRangeValues.get(HSLView.colorRange.blue);
                if (saved != null) {
                    setHslSliders(saved[0], saved[1], saved[2]);
                } else {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                }
            }
        });

        // 靛蓝色
        indigoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hslView.setCurrentRange(HSLView.colorRange.indigo);
                clearColorIndicators();
                indigoButton.setImageAlpha(255);
                // Indigo: the hue bar goes from blue's 3.5 to purple's 1.5, and the saturation bar
                // ends at 2.5.
                GradientDrawable hueGrad = (GradientDrawable) hueRangeSeekBar.getProgressDrawable();
                hueBarColors[0] = hueToColor(3.5f);
                hueBarColors[1] = hueToColor(1.5f);
                hueGrad.setColors(hueBarColors);
                hueRangeSeekBar.setProgressDrawable(hueGrad);
                GradientDrawable satGrad = (GradientDrawable) saturationRangeSeekBar.getProgressDrawable();
                barColors[1] = hueToColor(2.5f);
                satGrad.setColors(barColors);
                saturationRangeSeekBar.setProgressDrawable(satGrad);
                float[] saved = hslRangeValues.get(HSLView.colorRange.indigo);
                if (saved != null) {
                    setHslSliders(saved[0], saved[1], saved[2]);
                } else {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                }
            }
        });

        // 紫色
        purpleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hslView.setCurrentRange(HSLView.colorRange.purple);
                clearColorIndicators();
                purpleButton.setImageAlpha(255);
                // Purple: the hue bar goes from indigo's 2.5 to pink's 0.5, and the saturation bar
                // ends at 1.5.
                GradientDrawable hueGrad = (GradientDrawable) hueRangeSeekBar.getProgressDrawable();
                hueBarColors[0] = hueToColor(2.5f);
                hueBarColors[1] = hueToColor(0.5f);
                hueGrad.setColors(hueBarColors);
                hueRangeSeekBar.setProgressDrawable(hueGrad);
                GradientDrawable satGrad = (GradientDrawable) saturationRangeSeekBar.getProgressDrawable();
                barColors[1] = hueToColor(1.5f);
                satGrad.setColors(barColors);
                saturationRangeSeekBar.setProgressDrawable(satGrad);
                float[] saved = hslRangeValues.get(HSLView.colorRange.purple);
                if (saved != null) {
                    setHslSliders(saved[0], saved[1], saved[2]);
                } else {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                }
            }
        });

        // 粉色
        pinkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hslView.setCurrentRange(HSLView.colorRange.pink);
                clearColorIndicators();
                pinkButton.setImageAlpha(255);
                // Pink: the hue bar goes from purple's 1.5 to red's 6.25, which closes the cycle
                // of eight ranges, and the saturation bar ends at 0.5.
                GradientDrawable hueGrad = (GradientDrawable) hueRangeSeekBar.getProgressDrawable();
                hueBarColors[0] = hueToColor(1.5f);
                hueBarColors[1] = hueToColor(6.25f);
                hueGrad.setColors(hueBarColors);
                hueRangeSeekBar.setProgressDrawable(hueGrad);
                GradientDrawable satGrad = (GradientDrawable) saturationRangeSeekBar.getProgressDrawable();
                barColors[1] = hueToColor(0.5f);
                satGrad.setColors(barColors);
                saturationRangeSeekBar.setProgressDrawable(satGrad);
                float[] saved = hslRangeValues.get(HSLView.colorRange.pink);
                if (saved != null) {
                    setHslSliders(saved[0], saved[1], saved[2]);
                } else {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                }
            }
        });

        // 色相滑块
        hueRangeSeekBar.setProgress(0.0f);
        // While dragging, the hue slider only updates the readout and the saturation gradient. The
        // adjustment reaches hslView when the drag ends, and the listener's hueValue field carries
        // the last position from onRangeChanged to onRangeStopTracking.
        hueRangeSeekBar.setOnRangeChangedListener(new RangeChangedListener() {
            float hueValue;
            public void onRangeChanged(RangeSeekBar v, float min, float max, boolean fromUser) {
                try {
                    if (fromUser) {
                        if (valueText != null && valueText.getVisibility() == View.GONE) {
                            valueText.removeCallbacks(hideValueRunnable);
                            valueText.setVisibility(View.VISIBLE);
                        }
                        valueText.setText(String.valueOf((int) min));
                        // A reading that truncates to 0, anything strictly between −1 and 1, snaps
                        // the thumb to exactly 0.
                        if ((int) min == 0) {
                            hueRangeSeekBar.setProgress(0.0f);
                        }
                    }
                    hueValue = min;
                    // 同步更新饱和度滑块的颜色渐变
                    int hueCenter;
                    // hueCenter places the range on a 0–375 scale at 60 per hueToColor unit, so
                    // hueCenter / 60 equals the value the colour button used for the saturation
                    // end: red 375 / 60 = 6.25, orange 340 / 60 ≈ 5.667, pink 30 / 60 = 0.5.
                    switch (hslView.getCurrentRange()) {
                        case red:    hueCenter = 375; break;
                        case orange: hueCenter = 340; break;
                        case yellow: hueCenter = 305; break;
                        case green:  hueCenter = 270; break;
                        case blue:   hueCenter = 210; break;
                        case indigo: hueCenter = 150; break;
                        case purple: hueCenter = 90;  break;
                        case pink:   hueCenter = 30;  break;
                        default:     hueCenter = 0;   break;
                    }
                    GradientDrawable satGrad = (GradientDrawable) saturationRangeSeekBar.getProgressDrawable();
                    // Each slider unit moves the gradient colour 4.5 points the other way: red at
                    // min 10 gives 375 − 45 = 330, that is hueToColor(5.5). Only a negative min
                    // can pass 376, and then 376 is taken off: red at min −10 gives (420 − 376) /
                    // 60 ≈ 0.733. A negative result is left for hueToColor to wrap.
                    float hueNorm = hueCenter - min * 4.5f;
                    if (hueNorm > 376) {
                        barColors[1] = hueToColor((hueNorm - 376) / 60.0f);
                    } else {
                        barColors[1] = hueToColor(hueNorm / 60.0f);
                    }
                    satGrad.setColors(barColors);
                    saturationRangeSeekBar.setProgressDrawable(satGrad);
                } catch (Exception ignored) {}
            }
            public void onRangeStartTracking(RangeSeekBar v, boolean fromUser) {}
            public void onRangeStopTracking(RangeSeekBar v, boolean fromUser) {
                try {
                    if (valueText != null) valueText.postDelayed(hideValueRunnable, 500L);
                    // Caches the full triple for the current range and then applies it, so
                    // selecting this range again through its button reloads the same triple
                    // through setHslSliders.
                    hslRangeValues.put(hslView.getCurrentRange(),
                            new float[]{hueValue, hslValues[1], hslValues[2]});
                    hslValues[0] = hueValue;
                    hslView.applyAdjustment(hslValues[0], hslValues[1], hslValues[2]);
                } catch (Exception ignored) {}
            }
        });

        // 饱和度滑块
        saturationRangeSeekBar.setProgress(0.0f);
        saturationRangeSeekBar.setOnRangeChangedListener(new RangeChangedListener() {
            float saturationValue;
            public void onRangeChanged(RangeSeekBar v, float min, float max, boolean fromUser) {
                if (fromUser) {
                    if (valueText != null && valueText.getVisibility() == View.GONE) {
                        valueText.removeCallbacks(hideValueRunnable);
                        valueText.setVisibility(View.VISIBLE);
                    }
                    valueText.setText("" + (int) min);
                    if ((int) min == 0) {
                        saturationRangeSeekBar.setProgress(0.0f);
                    }
                }
                // Stored as min divided by 400, so a slider at 100 becomes 0.25. This scaled value
                // is the one cached and applied when the drag ends.
                saturationValue = min / 400.0f;
            }
            public void onRangeStartTracking(RangeSeekBar v, boolean fromUser) {}
            public void onRangeStopTracking(RangeSeekBar v, boolean fromUser) {
                try {
                    if (valueText != null) valueText.postDelayed(hideValueRunnable, 500L);
                    // Same steps as the hue slider, replacing only the saturation slot of the
                    // cached and applied triple.
                    hslRangeValues.put(hslView.getCurrentRange(),
                            new float[]{hslValues[0], saturationValue, hslValues[2]});
                    hslValues[1] = saturationValue;
                    hslView.applyAdjustment(hslValues[0], hslValues[1], hslValues[2]);
                } catch (Exception ignored) {}
            }
        });

        // 亮度滑块
        luminanceRangeSeekBar.setProgress(0.0f);
        luminanceRangeSeekBar.setOnRangeChangedListener(new RangeChangedListener() {
            float luminanceValue;
            public void onRangeChanged(RangeSeekBar v, float min, float max, boolean fromUser) {
                if (fromUser) {
                    if (valueText != null && valueText.getVisibility() == View.GONE) {
                        valueText.removeCallbacks(hideValueRunnable);
                        valueText.setVisibility(View.VISIBLE);
                    }
                    valueText.setText("" + (int) min);
                    if ((int) min == 0) {
                        luminanceRangeSeekBar.setProgress(0.0f);
                    }
                }
                // Same scaling as saturation: a slider at 40 becomes 0.1.
                luminanceValue = min / 400.0f;
            }
            public void onRangeStartTracking(RangeSeekBar v, boolean fromUser) {}
            public void onRangeStopTracking(RangeSeekBar v, boolean fromUser) {
                try {
                    if (valueText != null) valueText.postDelayed(hideValueRunnable, 500L);
                    // Same steps again, replacing only the luminance slot.
                    hslRangeValues.put(hslView.getCurrentRange(),
                            new float[]{hslValues[0], hslValues[1], luminanceValue});
                    hslValues[2] = luminanceValue;
                    hslView.applyAdjustment(hslValues[0], hslValues[1], hslValues[2]);
                } catch (Exception ignored) {}
            }
        });
    }

    /** 将 HSL 面板的 3 个 RangeSeekBar 值设置为指定通道的参数 */
    private void setHslSliders(float hue, float sat, float lum) {
        // Writes into the array the three HSL listeners share, so the next drag end on any slider
        // combines its own new value with the values restored here for the other two.
        hslValues[0] = hue;
        hslValues[1] = sat;
        hslValues[2] = lum;
        if (hueRangeSeekBar != null) hueRangeSeekBar.setProgress(hue);
        if (saturationRangeSeekBar != null) saturationRangeSeekBar.setProgress(sat);
        if (luminanceRangeSeekBar != null) luminanceRangeSeekBar.setProgress(lum);
    }

    /* -- Public static API ---------------------------------------- */

    /**
     * 由调用方在 startActivity 之前调用，传入待调色的 bitmap。
     *
     * @param bitmap 原始图片
     */
    public static void setSourceBitmap(Bitmap bitmap) {
        // Only stores the reference. onCreate replaces it with a half-size scaled copy and
        // onDestroy clears it, so it must be set again before every launch, or the screen closes
        // with the image-load toast.
        sourceBitmap = bitmap;
    }

    /* ============================================================
       Toolbar UI 状态更新 — 切换活动标签的高亮样式
       ============================================================ */

    /** 重置所有 tab 为非活动状态，然后高亮选中的一个 */
    private void updateToolbarIcons(View v) {
        // First restores every tab to its plain icon and text colour, then matches v by identity
        // against the icon views. A view that matches none leaves every tab unselected.
        contrastIcon.setImageResource(DrawableIds.ic_contrast);
        contrastLabel.setTextColor(getResources().getColor(ColorRes.tab_text));
        saturationIcon.setImageResource(DrawableIds.ic_saturation);
        saturationLabel.setTextColor(getResources().getColor(ColorRes.tab_text));
        brightnessIcon.setImageResource(DrawableIds.ic_brightness);
        brightnessLabel.setTextColor(getResources().getColor(ColorRes.tab_text));
        temperatureIcon.setImageResource(DrawableIds.ic_temperature);
        temperatureLabel.setTextColor(getResources().getColor(ColorRes.tab_text));
        hslIcon.setImageResource(DrawableIds.ic_hsl);
        hslLabel.setTextColor(getResources().getColor(ColorRes.tab_text));
        splitToneIcon.setImageResource(DrawableIds.ic_split_tone);
        splitToneLabel.setTextColor(getResources().getColor(ColorRes.tab_text));
        curveIcon.setImageResource(DrawableIds.ic_curve);
        curveLabel.setTextColor(getResources().getColor(ColorRes.tab_text));
        sharpenIcon.setImageResource(DrawableIds.ic_sharpen);
        sharpenLabel.setTextColor(getResources().getColor(ColorRes.tab_text));
        whiteBalanceIcon.setImageResource(DrawableIds.ic_white_balance);
        whiteBalanceLabel.setTextColor(getResources().getColor(ColorRes.tab_text));

        if (v == contrastIcon) {
            contrastIcon.setImageResource(DrawableIds.ic_contrast_selected);
            contrastLabel.setTextColor(getResources().getColor(ColorRes.tab_text_selected));
            // Only the L and A package variants add colour tints: the chosen icon gets that
            // variant's selected colour, the others get icon_normal, and saturation changes
            // drawable instead of being tinted. For other packages no tint is applied.
            if (ChannelChecker.isVariantL(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_l));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            } else if (ChannelChecker.isVariantA(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_a));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            }
        } else if (v == saturationIcon) {
            // Saturation's selected look in the L and A variants comes from a variant-specific
            // drawable that replaces the one set just above.
            saturationIcon.setImageResource(DrawableIds.ic_saturation_selected);
            saturationLabel.setTextColor(getResources().getColor(ColorRes.tab_text_selected));
            if (ChannelChecker.isVariantL(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation_variant_l);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            } else if (ChannelChecker.isVariantA(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation_variant_a);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            }
        } else if (v == brightnessIcon) {
            brightnessIcon.setImageResource(DrawableIds.ic_brightness_selected);
            brightnessLabel.setTextColor(getResources().getColor(ColorRes.tab_text_selected));
            if (ChannelChecker.isVariantL(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_l));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            } else if (ChannelChecker.isVariantA(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_a));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            }
        } else if (v == temperatureIcon) {
            temperatureIcon.setImageResource(DrawableIds.ic_temperature_selected);
            temperatureLabel.setTextColor(getResources().getColor(ColorRes.tab_text_selected));
            if (ChannelChecker.isVariantL(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_l));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            } else if (ChannelChecker.isVariantA(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_a));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            }
        } else if (v == hslIcon) {
            hslIcon.setImageResource(DrawableIds.ic_hsl_selected);
            hslLabel.setTextColor(getResources().getColor(ColorRes.tab_text_selected));
            if (ChannelChecker.isVariantL(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_l));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            } else if (ChannelChecker.isVariantA(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_a));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            }
        } else if (v == splitToneIcon) {
            splitToneIcon.setImageResource(DrawableIds.ic_split_tone_selected);
            splitToneLabel.setTextColor(getResources().getColor(ColorRes.tab_text_selected));
            if (ChannelChecker.isVariantL(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_l));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            } else if (ChannelChecker.isVariantA(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_a));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            }
        } else if (v == curveIcon) {
            curveIcon.setImageResource(DrawableIds.ic_curve_selected);
            curveLabel.setTextColor(getResources().getColor(ColorRes.tab_text_selected));
            if (ChannelChecker.isVariantL(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_l));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            } else if (ChannelChecker.isVariantA(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_a));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            }
        } else if (v == sharpenIcon) {
            sharpenIcon.setImageResource(DrawableIds.ic_sharpen_selected);
            sharpenLabel.setTextColor(getResources().getColor(ColorRes.tab_text_selected));
            if (ChannelChecker.isVariantL(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_l));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            } else if (ChannelChecker.isVariantA(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_a));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
            }
        } else if (v == whiteBalanceIcon) {
            whiteBalanceIcon.setImageResource(DrawableIds.ic_white_balance_selected);
            whiteBalanceLabel.setTextColor(getResources().getColor(ColorRes.tab_text_selected));
            if (ChannelChecker.isVariantL(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_l));
            } else if (ChannelChecker.isVariantA(getPackageName())) {
                contrastIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                saturationIcon.setImageResource(DrawableIds.ic_saturation);
                brightnessIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                temperatureIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                hslIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                splitToneIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                curveIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                sharpenIcon.setColorFilter(getResources().getColor(ColorRes.icon_normal));
                whiteBalanceIcon.setColorFilter(getResources().getColor(ColorRes.icon_selected_a));
            }
        }
    }

    /**
     * 将当前基础调色矩阵应用到 filteredBitmap，异步执行。
     *
     * <p>在后台线程中创建新的 Bitmap，用 ColorMatrixColorFilter 绘制，
     * 然后在主线程中替换 imageView 的显示图。</p>
     */
    public void runFilterTask() {
        // Passes the current filteredBitmap reference. The task draws it through combinedMatrix
        // off the main thread and swaps filteredBitmap only in onPostExecute; until then the old
        // image is still the working one, hence the 400 ms waits in the tab and save handlers.
        new FilterBitmapTask().execute(new Bitmap[]{filteredBitmap});
    }

    /** 设置亮度值。 */
    public void setBrightness(float b) {
        // Stored as given: slider progress 80 gives brightnessValue 30, added to each of R, G and
        // B.
        brightness = b * 1.0f;
    }

    /** 设置对比度值。除以 100.0 归一化。 */
    public void setContrast(float c) {
        // Percentage to scale factor, computed in double and narrowed to float: 150 becomes 1.5,
        // and the slider's floor of 16 becomes 0.16.
        contrast = (float)(c * 1.0F / 100.0D);
    }

    /** 设置饱和度值。除以 100.0f 归一化。 */
    public void setSaturation(float s) {
        // Percentage to factor: 100 becomes 1.0 (unchanged) and 0 becomes 0 (greyscale).
        saturation = s * 1.0F / 100.0F;
    }

    /** 设置色温值。 */
    public void setTemperature(float t) {
        // Stored unchanged. updateColorMatrix uses its sign to decide whether it shifts red
        // (positive) or green (zero or negative).
        temperature = t;
    }

    /* ============================================================
       Activity 生命周期 & 事件处理
       ============================================================ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Exception or OutOfMemoryError during setup closes the screen with the image-load
        // toast. A layout missing a used view, a failed bitmap copy or a source too small to halve
        // all end the same way.
        try {
            super.onCreate(savedInstanceState);
            // 根据渠道加载不同的布局
            if (ChannelChecker.isVariantD(this.getPackageName())) {
                // Each package variant gets its own layout. L sets a dark status bar on API 23 and
                // above and goes full screen below that, while the others use the shared
                // status-bar helper.
                OrientationHelper.setStatusBarColor(this, getResources().getColor(ColorRes.status_bar));
                setContentView(EditResourceIds.activity_adjust_photo_variant_d);
            } else if (ChannelChecker.isVariantL(this.getPackageName())) {
                setContentView(EditResourceIds.activity_adjust_photo_variant_l);
                if (Build.VERSION.SDK_INT >= 23) {
                    getWindow().setStatusBarColor(0xFF0B0B0B);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else if (ChannelChecker.isVariantC(this.getPackageName())) {
                OrientationHelper.setStatusBarColor(this, getResources().getColor(ColorRes.status_bar));
                setContentView(EditResourceIds.activity_adjust_photo_variant_c);
            } else {
                OrientationHelper.setStatusBarColor(this, getResources().getColor(ColorRes.status_bar));
                setContentView(EditResourceIds.activity_adjust_photo);
            }

            // bindViews must come first because setupClickListeners attaches listeners to the
            // fields it fills.
            bindViews();
            setupClickListeners();

            // Halving uses integer division, so 4000 × 3000 becomes 2000 × 1500 and an odd side
            // loses a pixel. A 1-pixel side becomes 0, which createScaledBitmap rejects, and the
            // catch below closes the screen.
            if (sourceBitmap != null) {
                // 缩小为一半尺寸
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap,
                        sourceBitmap.getWidth() / 2,
                        sourceBitmap.getHeight() / 2, true);

                // Both copies are mutable and separate from the scaled source, so edits written
                // into them do not change sourceBitmap.
                originalBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                filteredBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                imageView.setImageBitmap(filteredBitmap);
                // With zoom disabled, the image stays at its fit-to-screen position, the rectangle
                // that is later handed to adjustView and used to size gpuView.
                imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                imageView.setScaleEnabled(false); // 禁用双指缩放

                // 延迟 300ms 将最终 bitmap 同步到各渲染视图
                getWindow().getDecorView().postDelayed(new Runnable() {
                    // Runs 300 ms later so that imageView has been laid out and getBitmapRect can
                    // return the fitted rectangle. If the rectangle or the bitmap is still null,
                    // none of the other views are set up here.
                    public void run() {
                        try {
                            // 检查必要引用有效性
                            if (filteredBitmap != null && imageView.getBitmapRect() != null) {
                                imageView.setVisibility(View.VISIBLE);
                                adjustView.setImage(filteredBitmap, imageView.getBitmapRect());
                                adjustView.setVisibility(View.GONE);

                                gpuView.setVisibility(View.VISIBLE);
                                curveView.setVisibility(View.GONE);
                                hslView.setVisibility(View.GONE);

                                gpuView.setImage(filteredBitmap);

                                // gpuView 尺寸与图片显示区域一致
                                RectF rectF = imageView.getBitmapRect();
                                // gpuView is resized to the displayed image's rounded width and
                                // height; a 1080 × 810.4 rectangle gives 1080 × 810. The GPU
                                // preview then covers the same area as imageView.
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gpuView.getLayoutParams();
                                lp.width = Math.round(rectF.width());
                                lp.height = Math.round(rectF.height());
                                gpuView.setLayoutParams(lp);
                                gpuView.setImage(filteredBitmap);
                            }
                        } catch (Exception e) {}
                    }
                }, 300L);
            } else {
                this.finish();
                ToastUtils2.makeText(this, StringRes.image_load_error, Toast.LENGTH_SHORT).show();
            }

            getWindow().setBackgroundDrawable(null);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); // 防截屏
        } catch (Exception | OutOfMemoryError e) {
            this.finish();
            ToastUtils2.makeText(this, StringRes.image_load_error, Toast.LENGTH_SHORT).show();
        }
    }

    /** 为标签按钮、关闭/返回/保存按钮、滑块注册监听器 */
    private void setupClickListeners() {
        // -- 关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close, back and the hardware back key behave the same way: broadcast the finish
                // action limited to this package, finish without saving, and play the exit
                // animation.
                Intent intent = new Intent("finish_adjustphoto_view");
                intent.setPackage(AdjustPhotoActivity.this.getPackageName());
                AdjustPhotoActivity.this.sendBroadcast(intent);
                AdjustPhotoActivity.this.finish();
                AdjustPhotoActivity.this.overridePendingTransition(0, AnimRes.activity_exit);
            }
        });

        // -- HSL 标签按钮
        hslTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shared tab-switch order: commit the outgoing tool, choose the wait from
                // currentTool before it changes, mark the tab selected at once, then swap views
                // and set currentTool after the wait. The 400 ms covers the asynchronous commits
                // of tools 1 and 4.
                commitEdit();
                long delay = (currentTool == 1 || currentTool == 4) ? 400L : 0L;
                updateToolbarIcons(hslIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            currentTool = 7;
                            gpuView.setVisibility(View.GONE);
                            curveView.setVisibility(View.GONE);
                            hslView.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.GONE);
                            subToolbar.setVisibility(View.GONE);
                            splitTonePanel.setVisibility(View.GONE);
                            curvePanel.setVisibility(View.GONE);
                            hslPanel.setVisibility(View.VISIBLE);
                            sharpenPanel.setVisibility(View.GONE);
                            vignettePanel.setVisibility(View.GONE);
                            whiteBalancePanel.setVisibility(View.GONE);
                            hslView.setHslSpinKitView(loadingView);
                            clearColorIndicators();
                            redButton.setImageAlpha(255);
                        } catch (Exception ignored) {}
                        // Posted to hslView's queue, so it runs after the view has been made
                        // visible above. It hands hslView filteredBitmap as it stands at that
                        // moment.
                        hslView.post(new Runnable() {
                            public void run() {
                                try {
                                    hslView.setBitmap(filteredBitmap);
                                    HSLView.colorRange current = hslView.getCurrentRange();
                                    // 若当前通道不是红色，将滑块渐变换成红色通道的颜色
                                    if (current != HSLView.colorRange.red) {
                                        // The HSL tab always opens on the red range. If hslView
                                        // still has another range selected, the gradients are
                                        // recoloured with red's pair, the same values the red
                                        // button sets.
                                        GradientDrawable hueGrad = (GradientDrawable) hueRangeSeekBar.getProgressDrawable();
                                        hueBarColors[0] = hueToColor(0.5f);
                                        hueBarColors[1] = hueToColor((float)(17 / 3.0f));
                                        hueGrad.setColors(hueBarColors);
                                        hueRangeSeekBar.setProgressDrawable(hueGrad);
                                        GradientDrawable satGrad = (GradientDrawable) saturationRangeSeekBar.getProgressDrawable();
                                        barColors[1] = hueToColor(6.25f);
                                        satGrad.setColors(barColors);
                                        saturationRangeSeekBar.setProgressDrawable(satGrad);
                                    }
                                    // Runs after the gradients are recoloured, so hslView's
                                    // selected range matches the red mark set in the earlier
                                    // runnable.
                                    hslView.setCurrentRange(HSLView.colorRange.red);
                                } catch (Exception ignored) {}
                            }
                        });
                    }
                }, delay);
            }
        });

        // -- 分离色调标签按钮
        splitToneTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitEdit();
                long delay = (currentTool == 1 || currentTool == 4) ? 400L : 0L;
                updateToolbarIcons(splitToneIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // A new SplitToneFilter, built with 0, is installed each time the tab
                            // opens, so split tone is applied to the already committed bitmap
                            // rather than added to the previous filter. The split-tone sliders
                            // write to this field directly.
                            currentTool = 2;
                            // 初始化分离色调滤镜
                            splitToneFilter = new SplitToneFilter(0.0f);
                            gpuView.setFilter(splitToneFilter);
                            gpuView.setVisibility(View.VISIBLE);
                            // setImage is posted so it runs after gpuView has been made visible,
                            // and it loads filteredBitmap as committed by the outgoing tool.
                            gpuView.post(new Runnable() {
                                public void run() {
                                    gpuView.setImage(filteredBitmap);
                                }
                            });
                            curveView.setVisibility(View.GONE);
                            hslView.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.GONE);
                            subToolbar.setVisibility(View.GONE);
                            splitTonePanel.setVisibility(View.VISIBLE);
                            curvePanel.setVisibility(View.GONE);
                            hslPanel.setVisibility(View.GONE);
                            sharpenPanel.setVisibility(View.GONE);
                            vignettePanel.setVisibility(View.GONE);
                            whiteBalancePanel.setVisibility(View.GONE);
                        } catch (Exception ignored) {}
                    }
                }, delay);
            }
        });

        // -- 曲线标签按钮
        curveTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitEdit();
                long delay = (currentTool == 1 || currentTool == 4) ? 400L : 0L;
                updateToolbarIcons(curveIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            currentTool = 3;
                            gpuView.setVisibility(View.VISIBLE);
                            gpuView.post(new Runnable() {
                                public void run() {
                                    gpuView.setImage(filteredBitmap);
                                }
                            });
                            // initDefaultCurve is posted so it runs after curveView becomes
                            // visible. 200 ms later the curve is reset and the master channel
                            // selected, the same steps the reset button takes.
                            curveView.post(new Runnable() {
                                public void run() {
                                    curveView.initDefaultCurve(); // 初始化默认曲线控制点
                                }
                            });
                            // One new CurLineFilter is shared by gpuView, which renders it, and
                            // curveView, which edits it and is also given gpuView.
                            CurLineFilter curveFilter = new CurLineFilter();
                            gpuView.setFilter(curveFilter);
                            curveView.setCurveFilter(curveFilter);
                            curveView.setGpuImageView(gpuView);
                            curveView.setVisibility(View.VISIBLE);
                            hslView.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.GONE);
                            // 延迟 200ms 重置曲线
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                public void run() {
                                    curveView.resetCurve();
                                    // 同时触发 master 曲线按钮
                                    masterCurveButton.performClick();
                                }
                            }, 200L);
                            subToolbar.setVisibility(View.GONE);
                            splitTonePanel.setVisibility(View.GONE);
                            curvePanel.setVisibility(View.VISIBLE);
                            hslPanel.setVisibility(View.GONE);
                            sharpenPanel.setVisibility(View.GONE);
                            vignettePanel.setVisibility(View.GONE);
                            whiteBalancePanel.setVisibility(View.GONE);
                        } catch (Exception ignored) {}
                    }
                }, delay);
            }
        });

        // -- 锐化标签按钮
        sharpenTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitEdit();
                long delay = (currentTool == 1 || currentTool == 4) ? 400L : 0L;
                updateToolbarIcons(sharpenIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            currentTool = 4;
                            // Sharpen starts at 0 each time the tab opens, and the wrapper gets
                            // the range 0 to 10, matching levelSeekBar's steps (0 % to 100 % on
                            // the readout).
                            GPUImageSharpenFilter sh = new GPUImageSharpenFilter(0.0f);
                            currentEffect = new SharpenRangeValue(sh, 0.0f, 10.0f);
                            gpuView.setFilter(sh);
                            gpuView.setVisibility(View.VISIBLE);
                            gpuView.post(new Runnable() {
                                public void run() {
                                    gpuView.setImage(filteredBitmap);
                                }
                            });
                            curveView.setVisibility(View.GONE);
                            hslView.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.GONE);
                            subToolbar.setVisibility(View.GONE);
                            splitTonePanel.setVisibility(View.GONE);
                            curvePanel.setVisibility(View.GONE);
                            hslPanel.setVisibility(View.GONE);
                            sharpenPanel.setVisibility(View.VISIBLE);
                            vignettePanel.setVisibility(View.GONE);
                            whiteBalancePanel.setVisibility(View.GONE);
                        } catch (Exception ignored) {}
                    }
                }, delay);
            }
        });

        // -- 暗角标签按钮
        vignetteTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitEdit();
                long delay = (currentTool == 1 || currentTool == 4) ? 400L : 0L;
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            currentTool = 5;
                            // Vignette centred at (0.5, 0.5) in texture coordinates, in black,
                            // with start 0 and end 1. minSeekBar and maxSeekBar then change it
                            // through currentEffect.setMin and setMax.
                            GPUImageVignetteFilter vig = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.0f, 0.0f, 0.0f}, 0.0f, 1.0f);
                            currentEffect = new VignetteRangeValue(vig, 0.0f, 10.0f);
                            gpuView.setFilter(vig);
                            gpuView.setVisibility(View.VISIBLE);
                            gpuView.post(new Runnable() {
                                public void run() {
                                    gpuView.setImage(filteredBitmap);
                                }
                            });
                            curveView.setVisibility(View.GONE);
                            hslView.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.GONE);
                            subToolbar.setVisibility(View.GONE);
                            splitTonePanel.setVisibility(View.GONE);
                            curvePanel.setVisibility(View.GONE);
                            hslPanel.setVisibility(View.GONE);
                            sharpenPanel.setVisibility(View.GONE);
                            vignettePanel.setVisibility(View.VISIBLE);
                            whiteBalancePanel.setVisibility(View.GONE);
                        } catch (Exception ignored) {}
                    }
                }, delay);
            }
        });

        // -- 白平衡标签按钮
        whiteBalanceTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitEdit();
                long delay = (currentTool == 1 || currentTool == 4) ? 400L : 0L;
                updateToolbarIcons(whiteBalanceIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            currentTool = 6;
                            GPUImageWhiteBalanceFilter wb = new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
                            // The filter starts with GPUImage's temperature argument 5000 and tint
                            // 0, and the wrapper gets the range −5 to 5. Both white-balance
                            // sliders are set back to 0 below.
                            currentEffect = new WhiteBalanceRangeValue(wb, -5.0f, 5.0f);
                            gpuView.setFilter(wb);
                            gpuView.setVisibility(View.VISIBLE);
                            gpuView.post(new Runnable() {
                                public void run() {
                                    gpuView.setImage(filteredBitmap);
                                }
                            });
                            curveView.setVisibility(View.GONE);
                            hslView.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.GONE);
                            subToolbar.setVisibility(View.GONE);
                            splitTonePanel.setVisibility(View.GONE);
                            curvePanel.setVisibility(View.GONE);
                            hslPanel.setVisibility(View.GONE);
                            sharpenPanel.setVisibility(View.GONE);
                            vignettePanel.setVisibility(View.GONE);
                            whiteBalancePanel.setVisibility(View.VISIBLE);
                            minStepSeekBar.setProgress(0.0f);
                            maxStepSeekBar.setProgress(0.0f);
                        } catch (Exception ignored) {}
                    }
                }, delay);
            }
        });

        // -- 返回（不保存）
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent("finish_adjustphoto_view");
                intent.setPackage(AdjustPhotoActivity.this.getPackageName());
                AdjustPhotoActivity.this.sendBroadcast(intent);
                AdjustPhotoActivity.this.finish();
                AdjustPhotoActivity.this.overridePendingTransition(0, AnimRes.activity_exit);
            }
        });

        // -- 保存
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Commits the open tool first, waits 400 ms when that commit is asynchronous,
                    // then shows the spinner and writes the image on a new thread.
                    commitEdit();
                    // 基础调色/锐化落地是异步的，需要延时等待
                    long delay = (currentTool == 1 || currentTool == 4) ? 400L : 0L;
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        public void run() {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.VISIBLE);
                                loadingView.start(); // 开始旋转动画
                            }
                            // Compression and the preference write run on this worker thread.
                            // Spinner and navigation changes return to the UI thread through
                            // runOnUiThread.
                            new Thread(new Runnable() {
                                public void run() {
                                    boolean written = false;
                                    try {
                                        // 将结果图写入内部存储并记录路径
                                        File out = new File(getFilesDir(), "adjust.jpg");
                                        // On success, the absolute path of adjust.jpg in internal
                                        // files storage is stored under adjust_result_file_path
                                        // with apply(), which writes to disk asynchronously. Every
                                        // save uses that same path.
                                        if (BitmapUtil.saveBitmap(filteredBitmap, out.getAbsolutePath(), Bitmap.CompressFormat.JPEG)) {
                                            PreferenceManager.getDefaultSharedPreferences(AdjustPhotoActivity.this).edit().putString("adjust_result_file_path",
                                                    out.getAbsolutePath()).apply();
                                            written = true;
                                        }
                                    } catch (Exception ignored) {}
                                    // A final copy is needed so the anonymous runnable can read
                                    // the flag.
                                    final boolean saved = written;
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (loadingView != null) {
                                                loadingView.setVisibility(View.GONE);
                                                loadingView.stop(); // 停止动画
                                            }
                                            // If writing failed or threw, the spinner stops and
                                            // the screen stays open with no message. Only a
                                            // successful save broadcasts the finish action and
                                            // closes.
                                            if (!saved) return;
                                            // 发送完成广播并关闭
                                            Intent intent = new Intent("finish_adjustphoto_view");
                                            intent.setPackage(getPackageName());
                                            sendBroadcast(intent);
                                            AdjustPhotoActivity.this.finish();
                                            AdjustPhotoActivity.this.overridePendingTransition(0, AnimRes.activity_exit);
                                        }
                                    });
                                }
                            }).start();
                        }
                    }, delay);
                } catch (Exception ignored) {}
            }
        });

        // -- 通用单值滑块（对比度/饱和度/亮度/色温）
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // One slider serves all four basic items, and the mode flags set by the item handlers
            // decide which value it writes. Only user drags change values; a setProgress call from
            // code skips the whole block. That is why each item handler calls the setter and
            // updateColorMatrix itself.
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (fromUser) {
                    if (valueText != null && valueText.getVisibility() == View.GONE) {
                        valueText.removeCallbacks(hideValueRunnable);
                        valueText.setVisibility(View.VISIBLE);
                    }
                    valueText.setText(String.valueOf(progress));

                    if (contrastMode) {
                        // 对比度: 进度 * 2，最小 16
                        if (progress <= 8) {
                            // Progress 8 or below is held at 16, so contrast never goes below
                            // 0.16. Progress 9 gives 18, and progress 50 gives 100 (no change).
                            contrastValue = 16.0f;
                        } else {
                            contrastValue = progress * 2.0f;
                        }
                        setContrast(contrastValue);
                    } else if (saturationMode) {
                        // 饱和度: 进度 * 2
                        saturationValue = progress * 2.0f;
                        // Progress 0 gives 0 (greyscale) and progress 50 gives 100 (unchanged).
                        setSaturation(saturationValue);
                    } else if (brightnessMode) {
                        // 亮度: 进度 - 50
                        brightnessValue = progress - 50;
                        // Progress 80 gives 30 and progress 0 gives −50.
                        setBrightness(brightnessValue);
                    } else if (temperatureMode) {
                        // 色温: 进度 * 0.4 - 20
                        temperatureValue = progress * 0.4f - 20.0f;
                        // Progress 30 gives 30 × 0.4 − 20 = −8, which updateColorMatrix turns into
                        // +8 on green.
                        setTemperature(temperatureValue);
                    }
                    // Rebuilds only the active mode's matrix and refreshes the adjustView preview
                    // on every drag step. The bitmap itself is not changed here.
                    updateColorMatrix();
                }
            }
            public void onStartTrackingTouch(SeekBar s) {}
            public void onStopTrackingTouch(SeekBar s) {
                if (valueText != null) valueText.postDelayed(hideValueRunnable, 500L);
            }
        });

        // -- 对比度
        contrastItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The basic items commit with commitEditBeforeSlider, which skips tool 1, so
                // switching among the four items never draws the matrix into the bitmap. They wait
                // only when leaving sharpen.
                commitEditBeforeSlider();
                long delay = (currentTool == 4) ? 400L : 0L; // 锐化时取帧延迟
                updateToolbarIcons(contrastIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            currentTool = 1;
                            imageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.VISIBLE);
                            // adjustView gets the committed bitmap and imageView's displayed
                            // rectangle, so the preview lines up with where the committed image
                            // was shown.
                            adjustView.setImage(filteredBitmap, imageView.getBitmapRect());
                            gpuView.setVisibility(View.GONE);
                            curveView.setVisibility(View.GONE);
                            hslView.setVisibility(View.GONE);
                            // 进入对比度模式
                            contrastMode = true;
                            saturationMode = false;
                            brightnessMode = false;
                            temperatureMode = false;
                            // 计算 SeekBar 进度 = contrastValue * (100/200) = contrastValue/2
                            valueSeekBar.setVisibility(View.VISIBLE);
                            // contrastValue 100 gives round(100 / 200 × 100) = 50, and the floor
                            // of 16 gives 8.
                            valueSeekBar.setProgress(Math.round(contrastValue * 1.0f / 200.0f * 100.0f));
                            // Needed because setProgress from code does not reach the listener's
                            // fromUser block, so the value and matrix must be brought up to date
                            // here.
                            setContrast(contrastValue);
                            updateColorMatrix();
                            subToolbar.setVisibility(View.VISIBLE);
                            splitTonePanel.setVisibility(View.GONE);
                            curvePanel.setVisibility(View.GONE);
                            hslPanel.setVisibility(View.GONE);
                            sharpenPanel.setVisibility(View.GONE);
                            vignettePanel.setVisibility(View.GONE);
                            whiteBalancePanel.setVisibility(View.GONE);
                        } catch (Exception ignored) {}
                    }
                }, delay);
            }
        });

        // -- 饱和度
        saturationItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitEditBeforeSlider();
                long delay = (currentTool == 4) ? 400L : 0L;
                updateToolbarIcons(saturationIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            currentTool = 1;
                            imageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.VISIBLE);
                            adjustView.setImage(filteredBitmap, imageView.getBitmapRect());
                            gpuView.setVisibility(View.GONE);
                            curveView.setVisibility(View.GONE);
                            hslView.setVisibility(View.GONE);
                            contrastMode = false;
                            saturationMode = true;
                            brightnessMode = false;
                            temperatureMode = false;
                            valueSeekBar.setVisibility(View.VISIBLE);
                            // SeekBar 进度 = saturationValue * 100 / 200 = saturationValue/2
                            valueSeekBar.setProgress(Math.round(saturationValue * 1.0f / 200.0f * 100.0f));
                            // saturationValue 200 gives progress 100, and 0 gives 0.
                            setSaturation(saturationValue);
                            updateColorMatrix();
                            subToolbar.setVisibility(View.VISIBLE);
                            splitTonePanel.setVisibility(View.GONE);
                            curvePanel.setVisibility(View.GONE);
                            hslPanel.setVisibility(View.GONE);
                            sharpenPanel.setVisibility(View.GONE);
                            vignettePanel.setVisibility(View.GONE);
                            whiteBalancePanel.setVisibility(View.GONE);
                        } catch (Exception ignored) {}
                    }
                }, delay);
            }
        });

        // -- 亮度
        brightnessItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitEditBeforeSlider();
                long delay = (currentTool == 4) ? 400L : 0L;
                updateToolbarIcons(brightnessIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            currentTool = 1;
                            imageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.VISIBLE);
                            adjustView.setImage(filteredBitmap, imageView.getBitmapRect());
                            gpuView.setVisibility(View.GONE);
                            curveView.setVisibility(View.GONE);
                            hslView.setVisibility(View.GONE);
                            contrastMode = false;
                            saturationMode = false;
                            brightnessMode = true;
                            temperatureMode = false;
                            valueSeekBar.setVisibility(View.VISIBLE);
                            // 亮度归一化: (brightnessValue + 50) * 1/100 * 100
                            // = brightnessValue + 50
                            valueSeekBar.setProgress(Math.round((brightnessValue + 50.0f) * 1.0f / 100.0f * 100.0f));
                            // brightnessValue −50 gives progress 0, and +50 gives 100.
                            setBrightness(brightnessValue);
                            updateColorMatrix();
                            subToolbar.setVisibility(View.VISIBLE);
                            splitTonePanel.setVisibility(View.GONE);
                            curvePanel.setVisibility(View.GONE);
                            hslPanel.setVisibility(View.GONE);
                            sharpenPanel.setVisibility(View.GONE);
                            vignettePanel.setVisibility(View.GONE);
                            whiteBalancePanel.setVisibility(View.GONE);
                        } catch (Exception ignored) {}
                    }
                }, delay);
            }
        });

        // -- 色温
        temperatureItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitEditBeforeSlider();
                long delay = (currentTool == 4) ? 400L : 0L;
                updateToolbarIcons(temperatureIcon);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            currentTool = 1;
                            imageView.setVisibility(View.GONE);
                            adjustView.setVisibility(View.VISIBLE);
                            adjustView.setImage(filteredBitmap, imageView.getBitmapRect());
                            gpuView.setVisibility(View.GONE);
                            curveView.setVisibility(View.GONE);
                            hslView.setVisibility(View.GONE);
                            contrastMode = false;
                            saturationMode = false;
                            brightnessMode = false;
                            temperatureMode = true;
                            valueSeekBar.setVisibility(View.VISIBLE);
                            // 色温归一化: (temperatureValue + 20) / 0.4
                            valueSeekBar.setProgress(Math.round((temperatureValue + 20.0f) / 0.4f));
                            setTemperature(temperatureValue);
                            updateColorMatrix();
                            subToolbar.setVisibility(View.VISIBLE);
                            splitTonePanel.setVisibility(View.GONE);
                            curvePanel.setVisibility(View.GONE);
                            hslPanel.setVisibility(View.GONE);
                            sharpenPanel.setVisibility(View.GONE);
                            vignettePanel.setVisibility(View.GONE);
                            whiteBalancePanel.setVisibility(View.GONE);
                        } catch (Exception ignored) {}
                    }
                }, delay);
            }
        });

        // -- 分离色调: 色相滑块
        splitToneHueSeekBar.setOnRangeChangedListener(new RangeChangedListener() {
            // Unlike the HSL sliders, the split-tone sliders update the filter and redraw on every
            // range change, whether or not the user made it. Nothing reaches filteredBitmap until
            // the tab is left or the image is saved.
            public void onRangeChanged(RangeSeekBar v, float min, float max, boolean fromUser) {
                if (fromUser) {
                    if (valueText != null && valueText.getVisibility() == View.GONE) {
                        valueText.removeCallbacks(hideValueRunnable);
                        valueText.setVisibility(View.VISIBLE);
                    }
                    // min 180 reads as 50 and min 360 as 100.
                    valueText.setText(String.valueOf((int)(min / 3.6f))); // 度 → 百分比 (360 => 100)
                }
                // 同步饱和度滑块的渐变颜色为当前色相
                GradientDrawable satGrad = (GradientDrawable) splitToneSaturationSeekBar.getProgressDrawable();
                // The negated value moves the gradient colour opposite to the slider. min 90 gives
                // hueToColor(−1.5), which wraps to t ≈ 0.761 and blends hueColors[4] towards
                // hueColors[5] by about 0.57.
                barColors[1] = hueToColor(-min / 60.0f);
                satGrad.setColors(barColors);
                splitToneSaturationSeekBar.setProgressDrawable(satGrad);
                // 拖动中实时预览
                splitToneFilter.setHue(min);
                gpuView.requestRender();
            }
            public void onRangeStartTracking(RangeSeekBar v, boolean fromUser) {}
            public void onRangeStopTracking(RangeSeekBar v, boolean fromUser) {
                if (valueText != null) valueText.postDelayed(hideValueRunnable, 500L);
            }
        });

        // -- 分离色调: 饱和度滑块
        splitToneSaturationSeekBar.setOnRangeChangedListener(new RangeChangedListener() {
            public void onRangeChanged(RangeSeekBar v, float min, float max, boolean fromUser) {
                if (fromUser) {
                    if (valueText != null && valueText.getVisibility() == View.GONE) {
                        valueText.removeCallbacks(hideValueRunnable);
                        valueText.setVisibility(View.VISIBLE);
                    }
                    // min 1.25 reads as 25 and min 0.5 reads as −50.
                    valueText.setText(String.valueOf((int)((min - 1.0f) * 100.0f))); // 以 1 为基准的百分比
                }
                // 拖动中实时预览
                splitToneFilter.setSaturation(min);
                gpuView.requestRender();
            }
            public void onRangeStartTracking(RangeSeekBar v, boolean fromUser) {}
            public void onRangeStopTracking(RangeSeekBar v, boolean fromUser) {
                if (valueText != null) valueText.postDelayed(hideValueRunnable, 500L);
            }
        });

        // -- 曲线: Master / Red / Green / Blue 通道选择
        masterCurveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Modes 0 to 3 select master, red, green and blue in curveView. Each of the four
                // buttons leaves exactly one indicator visible.
                curveView.setCurrentMode(0);
                masterCurveIndicator.setVisibility(View.VISIBLE);
                redCurveIndicator.setVisibility(View.INVISIBLE);
                greenCurveIndicator.setVisibility(View.INVISIBLE);
                blueCurveIndicator.setVisibility(View.INVISIBLE);
            }
        });
        redCurveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                curveView.setCurrentMode(1);
                masterCurveIndicator.setVisibility(View.INVISIBLE);
                redCurveIndicator.setVisibility(View.VISIBLE);
                greenCurveIndicator.setVisibility(View.INVISIBLE);
                blueCurveIndicator.setVisibility(View.INVISIBLE);
            }
        });
        greenCurveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                curveView.setCurrentMode(2);
                masterCurveIndicator.setVisibility(View.INVISIBLE);
                redCurveIndicator.setVisibility(View.INVISIBLE);
                greenCurveIndicator.setVisibility(View.VISIBLE);
                blueCurveIndicator.setVisibility(View.INVISIBLE);
            }
        });
        blueCurveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                curveView.setCurrentMode(3);
                masterCurveIndicator.setVisibility(View.INVISIBLE);
                redCurveIndicator.setVisibility(View.INVISIBLE);
                greenCurveIndicator.setVisibility(View.INVISIBLE);
                blueCurveIndicator.setVisibility(View.VISIBLE);
            }
        });
        // -- 曲线重置 → 重置曲线 + 触发 master 按钮
        resetCurveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                curveView.resetCurve();
                masterCurveButton.performClick(); // 重置后默认选中 master
            }
        });

        // -- 锐化强度滑块
        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (fromUser) {
                    if (valueText != null && valueText.getVisibility() == View.GONE) {
                        valueText.removeCallbacks(hideValueRunnable);
                        valueText.setVisibility(View.VISIBLE);
                    }
                    valueText.setText(String.valueOf(progress * 10)); // 0 => 0%, 1 => 10% ... 10 => 100%
                    // Cached for the commit, which remaps it before the final render. The live
                    // preview here uses the raw progress.
                    sliderProgress = progress;
                    currentEffect.setMin(progress); // 传给滤镜的实际参数
                    gpuView.requestRender(); // 实时预览
                }
            }
            public void onStartTrackingTouch(SeekBar s) {}
            public void onStopTrackingTouch(SeekBar s) {
                if (valueText != null) valueText.postDelayed(hideValueRunnable, 500L);
            }
        });

        // -- 暗角参数滑块
        minSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (fromUser) {
                    // The vignette sliders only update the preview and show no readout. Their
                    // values live in currentEffect.
                    currentEffect.setMin(progress);
                    gpuView.requestRender();
                }
            }
            public void onStartTrackingTouch(SeekBar s) {}
            public void onStopTrackingTouch(SeekBar s) {}
        });
        maxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (fromUser) {
                    currentEffect.setMax(progress);
                    gpuView.requestRender();
                }
            }
            public void onStartTrackingTouch(SeekBar s) {}
            public void onStopTrackingTouch(SeekBar s) {}
        });

        // -- 白平衡: 第一个参数滑块
        minStepSeekBar.setOnRangeChangedListener(new RangeChangedListener() {
            public void onRangeChanged(RangeSeekBar v, float min, float max, boolean fromUser) {
                if (fromUser) {
                    if (valueText != null && valueText.getVisibility() == View.GONE) {
                        valueText.removeCallbacks(hideValueRunnable);
                        valueText.setVisibility(View.VISIBLE);
                    }
                    valueText.setText(String.valueOf((int) min));
                }
                // There is no fromUser check here, so any range change reaches the filter, not
                // only drags.
                currentEffect.setMin(min);
                gpuView.requestRender(); // 实时预览
            }
            public void onRangeStartTracking(RangeSeekBar v, boolean fromUser) {}
            public void onRangeStopTracking(RangeSeekBar v, boolean fromUser) {
                if (valueText != null) valueText.postDelayed(hideValueRunnable, 500L);
            }
        });

        // -- 白平衡: 第二个参数滑块
        maxStepSeekBar.setOnRangeChangedListener(new RangeChangedListener() {
            public void onRangeChanged(RangeSeekBar v, float min, float max, boolean fromUser) {
                if (fromUser) {
                    if (valueText != null && valueText.getVisibility() == View.GONE) {
                        valueText.removeCallbacks(hideValueRunnable);
                        valueText.setVisibility(View.VISIBLE);
                    }
                    valueText.setText(String.valueOf((int) min));
                }
                // The second slider's single value arrives in min and is passed as the effect's
                // max.
                currentEffect.setMax(min);
                gpuView.requestRender(); // 实时预览
            }
            public void onRangeStartTracking(RangeSeekBar v, boolean fromUser) {}
            public void onRangeStopTracking(RangeSeekBar v, boolean fromUser) {
                if (valueText != null) valueText.postDelayed(hideValueRunnable, 500L);
            }
        });

        // -- 偏好中开启时，延迟后自动选中 splitToneTab 并滚动到该标签
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("is_need_show_hue_tab", false)) {
            // When the preference is set, opens split tone 300 ms after setup through
            // performClick, so the normal commit and delay path runs, then scrolls the tab strip
            // to that tab.
            getWindow().getDecorView().postDelayed(new Runnable() {
                public void run() {
                    splitToneTab.performClick();
                    tabScroll.smoothScrollTo(splitToneTab.getLeft(), 0);
                }
            }, 300L);
        }
    }

    /* ============================================================
       Lifecycle / 资源清理
       ============================================================ */

    @Override
    protected void onDestroy() {
        // Clears the static source so that a later launch without setSourceBitmap closes with the
        // error toast instead of reusing it. It also detaches imageView's drawable and recycles
        // the two working bitmaps, which are shared through static fields.
        super.onDestroy();
        if (sourceBitmap != null) {
            sourceBitmap = null;
        }
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null); // 防内存泄漏
            }
            imageView.setImageDrawable(null);
            imageView = null;
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
            filteredBitmap.recycle();
            filteredBitmap = null;
        }
    }

    @Override
    protected void onPause() { super.onPause(); }

    @Override
    protected void onResume() { super.onResume(); }

    /**
     * 物理返回键拦截 — 关闭当前页面并发送完成广播。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity's default back handling does not run on
        // top of the broadcast and finish.
        if (keyCode == 4) { // KeyEvent.KEYCODE_BACK
            Intent intent = new Intent("finish_adjustphoto_view");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
            overridePendingTransition(0, AnimRes.activity_exit);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* ============================================================
       异步调色任务 (基础面板)
       ============================================================ */

    /**
     * 异步将基础调色矩阵应用到图片。
     *
     * <p>在 AsyncTask 后台线程中创建新 Bitmap，利用
     * {@link Canvas#drawBitmap} + {@link ColorMatrixColorFilter} 渲染，
     * 结果在主线程替换 imageView 显示。</p>
     */
    private final class FilterBitmapTask
            extends AsyncTask<Bitmap, Void, Bitmap> {

        /**
         * Draws the source once through combinedMatrix into a new ARGB_8888 bitmap of the same
         * size. Source and destination rectangles are identical, so there is no scaling. A null or
         * recycled source, or any exception, yields null, and onPostExecute then leaves
         * filteredBitmap as it was.
         */
        protected Bitmap doInBackground(Bitmap... args) {
            try {
                Bitmap src = args[0];
                if (src == null || src.isRecycled()) return null;
                // The output is ARGB_8888, with 8 bits per channel, whatever the config of the
                // source.
                Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(out);
                // Before any matrix has been built, the draw uses whatever colour filter paint
                // already holds, which on the first run is none.
                if (combinedMatrix != null) {
                    paint.setColorFilter(new ColorMatrixColorFilter(combinedMatrix));
                }

                canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
                        new Rect(0, 0, src.getWidth(), src.getHeight()), paint);
                return out;
            } catch (Exception ignored) {
                return null;
            }
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                // A mutable copy of the drawn bitmap becomes the working image, and imageView
                // shows it if the activity has not been destroyed.
                filteredBitmap = result.copy(result.getConfig(), true);
                if (imageView != null) imageView.setImageBitmap(filteredBitmap);
            }
        }

        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
