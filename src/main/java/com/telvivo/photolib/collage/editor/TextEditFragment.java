/*
 * Drives the text-sticker editing panel. It holds either a StickerTextView or a StickerView as the
 * edit target, and most controls write their value to whichever of the two is set, then invalidate
 * it and the shared ControlButtonView. onAttach stores appContext, onCreateView inflates and
 * caches rootView, and the first onActivityCreated runs bindViews; after that, showTextEditor or
 * showStickerEditor picks the target. Tab icons switch panels through six mode flags that
 * refreshStyleIcons turns into icon images, and textUpdateReceiver reloads every control from
 * broadcast extras and from the target's own state. Numeric boxes mark pending edits that are
 * applied when the soft keyboard hides, and panel height and font-size scale are shared through
 * ImageUtil's static offsetY, zoomLevel, isSoundOn and isCancelled.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.BackgroundAdapter;
import com.telvivo.photolib.collage.adapter.ColorAdapter;
import com.telvivo.photolib.collage.adapter.ColorGridAdapter;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.FontAdapter;
import com.telvivo.photolib.collage.adapter.ShapeAdapter;
import com.telvivo.photolib.collage.online.FontInfo;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.example.fontlibs.ArtAdapter;
import com.example.fontlibs.BubbleAdapter;
import com.example.fontlibs.StyleItemAdapter;
import com.image.singleselector.file.ImageUtil;
import com.image.singleselector.file.KeyboardHeightWatcher;
import com.common.code.util.DensityUtil;
import java.util.ArrayList;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.ResourceIds;
import java.text.NumberFormat;
import static com.example.fontlibs.BubbleAdapter.dimensions;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Layout;
import android.view.ViewGroup;
import com.common.code.util.FragmentUtil;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.telvivo.photolib.CustomStaggeredGridLayoutManager;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.collage.online.FontParser;
import com.common.code.util.ScreenUtil;
import com.common.code.util.FileUtil;
import com.elder.utils.PathUtil;
import com.example.fontlibs.SpacingItemDecoration;
import com.example.fontlibs.GridSpacingItemDecoration;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import androidx.recyclerview.widget.GridLayoutManager;
import lib.net.http.HttpRequest;
import lib.net.http.callback.TextCallback;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.common.code.util.FontDirUtils;
import com.elder.utils.StorageUtils;
import com.lzy.okgo.model.Response;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;

/**
 * This fragment is its own listener for clicks, seek bars, font, background and colour selection,
 * and the hex colour callback. Those callbacks all land on the fields declared below.
 *
 * Fragment holding the text styling controls. It takes the background, font, colour, hex colour
 * and seek bar callbacks, and its receiver reloads the controls from the selected sticker's
 * current style.
 *
 * Fragment that keeps the bubble insets and the background colour index chosen from a preset
 * table, and listens for background, font, colour, click and seek bar events.
 *
 * 文字贴纸编辑面板：绑定各子面板，并把字号、间距、弯曲、阴影、描边、背景、艺术字和气泡设置应用到当前文字
 *
 * This fragment edits either a stickerTextView or a stickerView. Every action checks each target
 * separately and applies to whichever is set, and to both when both are set.
 *
 * Text editing panel: switches between its tool panels and keeps the text input
 * above the soft keyboard.
 */
public class TextEditFragment extends BasePuzzleFragment implements BackgroundAdapter.OnBackgroundSelectListener, FontAdapter.OnFontSelectListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, HexColorFragment.ColorCallback, ColorListAdapter.OnColorPickedListener {

    /**
     * Resizes the text input so that it stays above the soft keyboard.
     */
    // Grows the text input by the amount the root view exceeds the recorded height
	// Grows the text input by the part of the root view that lies beyond the keyboard offset.
    public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Runs on every layout pass of rootView's tree. Nothing changes until onKeyboardShown has
         * stored a panel height in ImageUtil.offsetY. After that, the input is 42dp tall plus
         * however far rootView has grown past that height. With offsetY at 900px and a root 960px
         * high, the input gets 42dp + 60px; at 900px or less it drops back to 42dp. The cast
         * assumes textInput sits in a FrameLayout; any exception, such as a different parent type,
         * is swallowed and the height is left as it was.
         */
        @Override
        public void onGlobalLayout() {
            try {
                if (ImageUtil.offsetY != 0.0F) {
                    if (TextEditFragment.this.rootView.getHeight() > ImageUtil.offsetY) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) TextEditFragment.this.textInput.getLayoutParams();
                        // The float difference is truncated to whole pixels before the 42dp base
                        // is added, so 60.7px of growth adds 60px.
                        layoutParams.height = DensityUtil.dp2px(42.0F)
                                + (int) (TextEditFragment.this.rootView.getHeight() - ImageUtil.offsetY);
                        TextEditFragment.this.textInput.setLayoutParams(layoutParams);
                    } else {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) TextEditFragment.this.textInput.getLayoutParams();
                        layoutParams.height = DensityUtil.dp2px(42.0F);
                        TextEditFragment.this.textInput.setLayoutParams(layoutParams);
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Found under ViewIds.alignPanel3 in bindViews. EditClickListener makes it the only visible
     * tab panel and fills textInput from the target.
     */
    private LinearLayout alignPanel;
    private ColorGridAdapter shadowColorAdapter;
    /**
     * Main text box. Its TextWatcher in bindViews copies every change into the edit target,
     * KeyboardLayoutListener sets its height, and adjustPanelHeight scrolls it to the last line.
     */
    private EditText textInput;
    /**
     * Progress is the font size minus 6, so progress 0 means size 6 and 254 means size 260. When
     * ImageUtil.isSoundOn is set, the size is divided by zoomLevel before it is shown here and
     * multiplied by it before it is written to the target.
     */
    private SeekBar fontSizeSeekBar;
    /**
     * Left, centre and right alignment buttons. The chosen one gets the selected tint and the
     * other two turn white, both in onClick and when the receiver reloads the align extra.
     */
    private ImageView alignLeftButton;
    /**
     * Progress is (spacing + 0.2) × 1000, so 0 means −0.2, 200 means 0 and 1200 means 1.0.
     */
    private SeekBar letterSpacingSeekBar;
    private ImageView alignCenterButton;
    /**
     * Progress is (multiplier − 0.5) × 10, so 0 means 0.5, 7 means 1.2 and 20 means 2.5.
     */
    private SeekBar lineSpacingSeekBar;
    private ImageView alignRightButton;
    private TextView fontSizeValue;
    /**
     * In onClick this image toggles strike-through on the target and swaps between the strike on
     * and off images.
     */
    private ImageView boldIcon;
    private TextView letterSpacingValue;
    /**
     * In onClick this image toggles italic by switching the target's skewX between −0.2 and −0,
     * and shows the italic on or off image.
     */
    private ImageView capsButton;
    private TextView lineSpacingValue;
    /**
     * Rewrites the text with only its first letter in upper case. The receiver tints it when the
     * text already has that form.
     */
    private ImageView capitalizeButton;
    private RecyclerView styleList;
    /**
     * Which tab the receiver's add action reopens, from 1 to 6, set through setSelectedIndex. Any
     * other value reopens no tab.
     */
    public int selectedIndex;
    /**
     * Stroke style list adapter. Position 0 means no style and is also shown when the target
     * stores −1.
     */
    private StyleItemAdapter styleItemAdapter;
    /**
     * Found under ViewIds.alignPanel. FontPanelClickListener shows it as the only tab panel.
     */
    private LinearLayout colorPanel;
    private RecyclerView colorList;
    // Colour adapter
    private ColorAdapter colorAdapter;
    /**
     * Background alpha shown as a percent. Progress × 2.55 gives the 0–255 alpha, so 100 gives 255
     * and 50 gives 127.
     */
    private SeekBar backgroundAlphaBar;
    private TextView backgroundAlphaValue;
    private RecyclerView shapeList;
    private TextView tabAlignText;
    /**
     * ShapeAdapter for text background colours. The receiver selects a colour's position in its
     * swatch table plus 2.
     */
    private ShapeAdapter backgroundColorAdapter;
    private TextView cancelText;
    private LinearLayout backgroundPanel;
    private TextView confirmText;
    private TextView backgroundRadiusValue;
    private TextView deleteText;
    private TextView shadowXValue;
    private LinearLayout tabBar;
    /**
     * Corner radius from 0 to 50, passed to the target unchanged. Its label shows twice the
     * progress as a percent.
     */
    private SeekBar backgroundRadiusSeekBar;
    private RelativeLayout stylePanel;
    /**
     * Vertical shadow offset. Progress 100 is zero and each step is 0.1, so 0–200 spans −10 to 10.
     */
    private SeekBar shadowSeekBar;
    private RelativeLayout fontSubPanel;
    /**
     * Art style grid panel, shown by ColorTabClickListener.
     */
    private LinearLayout artPanel;
    private RelativeLayout alignSubPanel;
    private RecyclerView artList;
    private ImageView alignLeftIcon;
    /**
     * Art style grid adapter. The receiver restores its selection from the target's stored art
     * position.
     */
    private ArtAdapter artAdapter;
    private ImageView alignCenterIcon;
    private FrameLayout colorFrame;
    private ImageView alignRightIcon;
    /**
     * Reports soft-keyboard show and hide events. Its listener sizes rootView the first time a
     * keyboard shows, and applies pending box values when the keyboard hides.
     */
    private KeyboardHeightWatcher keyboardHeightWatcher;
    private ImageView bulletIcon;
    private LinearLayout bubblePanel;
    private ImageView numberIcon;
    private RecyclerView bubbleList;
    /**
     * Rotates a StickerTextView target by 90 degrees in onClick. showStickerEditor greys and
     * disables it.
     */
    private ImageView colorIcon;
    /**
     * Bubble grid adapter. Its click listener sets a bubble image and insets on a StickerTextView
     * target.
     */
    private BubbleAdapter bubbleAdapter;
    private ImageView fontSizeButton;
    private FrameLayout closeTextButton;
    private ImageView alignLeftIcon2;
    private ImageView alignCenterIcon2;
    /**
     * Overlay redrawn after changes that move or resize the target. It is set through
     * setControlButton, and several handlers call it directly, so it must be set before those
     * controls are used.
     */
    public ControlButtonView controlButtonView;
    private ImageView alignRightIcon2;
    /**
     * Two kinds of sticker can be edited, stickerTextView and stickerView. Every handler checks
     * each one for null on its own, so when both are set, both are changed.
     */
    // Text panel
    private StickerTextView stickerTextView;
    private ImageView italicIcon;
    private LinearLayout shadowPanel;
    /**
     * The other kind of edit target. showStickerEditor sets it and clears stickerTextView, and
     * showTextEditor does the reverse.
     */
    private StickerView stickerView;
    /**
     * Progress is the bend value plus 100, so 0–200 covers −100 to 100 and 100 means straight
     * text.
     */
    private SeekBar bendingSeekBar;
    private LinearLayout bendingPanel;
    /**
     * Horizontal offset along the bent path, 0–100. The centring code caps what it shows here at
     * 100, even when the target gets a larger value.
     */
    private SeekBar bendingOffsetXSeekBar;
    private ImageView closeIcon;
    // UI references
    private View rootView;
    /**
     * Vertical offset along the bent path, 0–100, mirrored by bendingOffsetYInput.
     */
    private SeekBar bendingOffsetYSeekBar;
    private ImageView confirmIcon;
    private View contentView;
    private SeekBar shadowXSeekBar;
    /**
     * Host activity, set through setPuzzleActivity. The receiver, the text watcher and the colour
     * rows read its bottomPanel, titleText and effectPanelFragment2, and call its startAbsorbMode.
     */
    private PuzzleActivity puzzleActivity;
    // Background & colour
    private HexColorFragment hexColorFragment;
    private SeekBar shadowYSeekBar;
    /**
     * Not read by the shown methods.
     */
    private String textValue;
    private ImageView backIcon;
    private SeekBar shadowRadiusSeekBar;
    /**
     * The listener registered by the latest onActivityCreated. onDestroy removes this one.
     */
    private KeyboardLayoutListener keyboardListener;
    /**
     * Made visible by both show methods.
     */
    private FrameLayout closeOverlayFrame;
    /**
     * Typed font size. Done or Next applies it, and any change, typed or set by code, marks a
     * pending edit for onKeyboardHidden.
     */
    private EditText fontSizeInput;
    /**
     * Set in onAttach. Because onAttach runs before onCreate, the preference read in onCreate can
     * use it.
     */
    private Context appContext;
    private ImageView keyboardIcon;
    /**
     * Typed letter spacing, applied on Done or Next or on keyboard hide, and clamped to −0.2…1.0.
     */
    private EditText letterSpacingInput;
    // Utilities
	// 软键盘管理类
    private InputMethodManager inputMethodManager;
    /**
     * Typed line spacing multiplier, clamped to 0.5…2.5 when applied.
     */
    private EditText lineSpacingInput;
    private RecyclerView fontList;
    /**
     * Typed bend value, clamped to −100…100 when applied. A value of 0 also resets the horizontal
     * offset.
     */
    private EditText bendingInput;
    /**
     * Vertical font list, ViewIds.fontRecyclerView. It gets fontAdapter once the font config has
     * been read from disk or downloaded.
     */
    private RecyclerView recyclerView;
    /**
     * Typed horizontal path offset, clamped to 0–100.
     */
    private EditText bendingOffsetXInput;
    // Fonts
    private FontAdapter fontAdapter;
    /**
     * Typed vertical path offset, clamped to 0–100.
     */
    private EditText bendingOffsetYInput;
    /**
     * Downloaded fonts parsed from the config file. Entry i appears at font-list position i + 6,
     * after the six bundled fonts.
     */
    private ArrayList<FontInfo> fontInfoList;
    /**
     * Stroke colour row backed by colorAdapter.
     */
    private RecyclerView colorListView;
    /**
     * Fill colour and gradient grid adapter. The receiver writes its selectedPosition field
     * directly, then asks for a redraw.
     */
    private BackgroundAdapter backgroundAdapter;
    /**
     * Six-column recent-colour grid adapter, built once from recentFonts.
     */
    private ColorListAdapter colorListAdapter;
    /**
     * Outline width controls. They are shown when a stroke colour is picked or the receiver finds
     * a strokeColor extra.
     */
    private LinearLayout strokeSizePanel;
    /**
     * Found under ViewIds.fillPanel. ListClickListener shows it as the only tab panel.
     */
    private LinearLayout alignPanel2;
    /**
     * Font panel, shown by FontClickListener.
     */
    private LinearLayout fontPanel2;
    /**
     * Found under ViewIds.bubblePanel. AlignClickListener shows it as the only tab panel.
     */
    private LinearLayout alignPanel3;
    /**
     * Six-column fill grid backed by backgroundAdapter.
     */
    private RecyclerView fillColorList;
    private boolean firstShow = true;
    private boolean editStarted = false;
    private boolean textChanged = false;
    private boolean panelEnabled = true;
    private boolean colorPicked = false;
    private boolean shadowApplied = false;
    private boolean backgroundApplied = false;
    private ArrayList<String> stringList = new ArrayList<>();
    /**
     * Fourth value of the last bubble preset read by a loadPresetGroup method, passed to
     * setBubble. Only the preset loaders assign it, so a position that matches no preset reuses
     * the previous value.
     */
    public int backgroundColorIndex = 0;
    private int fontColorIndex = 0;
    private int shadowColorIndex = 0;
    private int styleIndex = 0;
    private boolean keyboardShown = false;
    /**
     * The six bundled font files. They fill font-list positions 0–5, so highlightFontInList
     * scrolls to their own index, and getFontPath subtracts 6 for downloaded fonts.
     */
    private String[] fontFileNames = {"PlayfairDisplay-Regular.otf", "PlayfairDisplaySC-Regular.otf", "Azedo-Light.otf",
            "Thin_Line_Font.otf", "Merak-Free.otf", "SHOWG.TTF"};
    /**
     * alignIconLeft opens the art panel and alignIconRight toggles bold. colorTopIcon and
     * colorMidIcon rewrite the text in upper and in lower case.
     */
    private ImageView alignIconLeft, alignIconRight, colorTopIcon, colorMidIcon;

    /**
     * Last text for which the bent-text width was rebuilt. The add action seeds it from the
     * target, so refilling the input with the same string does not rebuild.
     */
    private String currentText;
    /**
     * alphaSeekBar sets the shadow radius as progress / 10, shadowXBar sets the horizontal shadow
     * offset, and outlineSizeSeekBar sets the stroke width. Their listeners have no fromUser
     * check, so setProgress calls from code also write to the target.
     */
    private SeekBar alphaSeekBar, shadowXBar, outlineSizeSeekBar;

    /**
     * Percent labels for the three bars declared above.
     */
    private TextView alphaValueText, shadowYValue, outlineSizeValue;

    /**
     * Handles two actions. Both reload every control from the extras and from the target's state.
     * Only the add action also seeds currentText and reopens the tab chosen by selectedIndex. The
     * whole body sits in one try, so an exception ends the reload at that step and leaves the
     * remaining controls unchanged.
     */
    public BroadcastReceiver textUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("receiver_addtextfragment".equals(intent.getAction())) {
                    if (stickerTextView != null) {
                        // With the sticker's text stored first, refilling the input with that same
                        // string later does not trigger the bent-width rebuild in the text
                        // watcher.
                        currentText = stickerTextView.getText();
                    }
                    // Reopens a tab by clicking its icon, which runs that icon's listener: 1 runs
                    // EditClickListener, 2 FontPanelClickListener, 3 FontClickListener, 4
                    // ListClickListener, 5 ColorTabClickListener and 6 AlignClickListener.
                    if (selectedIndex == 1) {
                        alignLeftIcon.performClick();
                    } else if (selectedIndex == 2) {
                        alignCenterIcon.performClick();
                    } else if (selectedIndex == 3) {
                        alignLeftIcon2.performClick();
                    } else if (selectedIndex == 4) {
                        alignCenterIcon2.performClick();
                    } else if (selectedIndex == 5) {
                        alignIconLeft.performClick();
                    } else if (selectedIndex == 6) {
                        bubbleToggleIcon.performClick();
                    }
                    // Both actions turn off the effect panel's lock and set the title
                    // before touching any control.
                    puzzleActivity.effectPanelFragment2.setLocked(false);
                    puzzleActivity.titleText.setText("Edit Text");
                    // Each missing extra falls back to the default given here: size 40, stroke
                    // size 0.1, and 0, false or null for the rest. The shadowRadius extra drives
                    // the alpha bar.
                    String alignText = intent.getStringExtra("align");
                    boolean isBold = intent.getBooleanExtra("isBold", false);
                    boolean isUnderLined = intent.getBooleanExtra("isUnderLine", false);
                    boolean isDeleteLine = intent.getBooleanExtra("isDeleteLine", false);
                    float skewX = intent.getFloatExtra("skewX", 0);
                    float textSizeFloat = intent.getFloatExtra("fontSize", 40);
                    float letterSpacingFloat = intent.getFloatExtra("letterSpacing", 0);
                    float lineSpacingFloat = intent.getFloatExtra("spacingMult", 0);
                    float alphaFloat = intent.getFloatExtra("shadowRadius", 0);
                    float shadowXFloat = intent.getFloatExtra("shadowX", 0);
                    float shadowYFloat = intent.getFloatExtra("shadowY", 0);
                    String shadowColor = intent.getStringExtra("shadowColor");
                    float outlineSizeFloat = intent.getFloatExtra("strokeSize", 0.1f);
                    String strokeColorPaint = intent.getStringExtra("strokeColor");
                    int bendingValue = intent.getIntExtra("bendingValue", 0);
                    int bendingValueOffsetX = intent.getIntExtra("bendingValueOffsetX", 0);
                    int bendingValueOffsetY = intent.getIntExtra("bendingValueOffsetY", 0);
                    // These four icons follow the extras, not the target. A broadcast that leaves
                    // out isBold shows bold off even for bold text.
                    if (isBold) {
                        alignIconRight.setImageResource(ResourceIds.boldOn);
                    } else {
                        alignIconRight.setImageResource(ResourceIds.boldOff);
                    }
                    // Float comparison treats 0 and −0 as equal, so any non-zero skew shows italic
                    // on. onClick only ever stores −0.2 or −0.
                    if (skewX != -0) {
                        capsButton.setImageResource(ResourceIds.italicOn);
                    } else {
                        capsButton.setImageResource(ResourceIds.italicOff);
                    }
                    if (isUnderLined) {
                        fontSizeButton.setImageResource(ResourceIds.underlineOn);
                    } else {
                        fontSizeButton.setImageResource(ResourceIds.underlineOff);
                    }
                    if (isDeleteLine) {
                        boldIcon.setImageResource(ResourceIds.strikeOn);
                    } else {
                        boldIcon.setImageResource(ResourceIds.strikeOff);
                    }
                    // A null align clears all three tints. An unrecognised string leaves the tints
                    // as they were.
                    if (alignText != null) {
                        if (alignText.equals("left")) {
                            alignLeftButton.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            alignCenterButton.setColorFilter(Color.WHITE);
                            alignRightButton.setColorFilter(Color.WHITE);
                        } else if (alignText.equals("center")) {
                            alignLeftButton.setColorFilter(Color.WHITE);
                            alignCenterButton.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            alignRightButton.setColorFilter(Color.WHITE);
                        } else if (alignText.equals("right")) {
                            alignLeftButton.setColorFilter(Color.WHITE);
                            alignCenterButton.setColorFilter(Color.WHITE);
                            alignRightButton.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                        }
                    } else {
                        alignLeftButton.setColorFilter(Color.WHITE);
                        alignCenterButton.setColorFilter(Color.WHITE);
                        alignRightButton.setColorFilter(Color.WHITE);
                    }
                    // Letter spacing is shown with at most two decimals: 0.05 gives bar 250 and
                    // text "0.05". NumberFormat follows the default locale, so the decimal mark
                    // may be a comma.
                    NumberFormat df = NumberFormat.getNumberInstance();
                    df.setMaximumFractionDigits(2);
                    // These setProgress calls reach onProgressChanged with fromUser false, so the
                    // bars move without writing to the target. The alpha, shadow and outline bars
                    // below have their own listeners, which do write the value back.
                    letterSpacingSeekBar.setProgress((int) ((letterSpacingFloat + 0.2f) * 1000));
                    letterSpacingInput.setText(df.format(letterSpacingFloat));
                    NumberFormat decimalFormat = NumberFormat.getNumberInstance();
                    decimalFormat.setMaximumFractionDigits(1);
                    // Line spacing 1.2 gives bar 7. The default of 0 gives −5, which SeekBar
                    // clamps to 0.
                    lineSpacingSeekBar.setProgress((int) ((lineSpacingFloat - 0.5) * 10));
                    lineSpacingInput.setText(decimalFormat.format(lineSpacingFloat));
                    // Shadow radius 5 gives progress 50 and label "50%". The bar's listener sets
                    // radius 50 / 10 = 5 on the targets again.
                    alphaSeekBar.setProgress((int) (alphaFloat * 10));
                    alphaValueText.setText(alphaSeekBar.getProgress() + "%");
                    // Progress 100 is the zero point, and the label is the signed distance from
                    // it. shadowXBar 1.5 gives 115 and "15%", and -3 gives 70 and "-30%". The cast
                    // truncates toward zero, so -0.25 gives 97.5 → 97 and "-3%". Reading the
                    // progress back keeps the label in step with any clamping by the bar.
                    shadowXBar.setProgress((int) ((shadowXFloat * 10) + 100));
                    int progress = shadowXBar.getProgress();
                    if (progress == 100) {
                        shadowXValue.setText("0%");
                    } else if (progress > 100) {
                        shadowXValue.setText((progress - 100) + "%");
                    } else if (progress < 100) {
                        shadowXValue.setText("-" + (100 - progress) + "%");
                    }
                    shadowSeekBar.setProgress((int) ((shadowYFloat * 10) + 100));
                    int progressY = shadowSeekBar.getProgress();
                    if (progressY == 100) {
                        shadowYValue.setText("0%");
                    } else if (progressY > 100) {
                        shadowYValue.setText((progressY - 100) + "%");
                    } else if (progressY < 100) {
                        shadowYValue.setText("-" + (100 - progressY) + "%");
                    }
                    // Stroke size is truncated to the bar: 0.1 gives 0 and "0%", 5 gives 50%, and
                    // 25 is clamped to the bar's maximum of 20.
                    outlineSizeSeekBar.setProgress((int) outlineSizeFloat);
                    outlineSizeValue.setText((outlineSizeSeekBar.getProgress() * 10) + "%");
                    // A zero bend puts the bend bar at its centre and the horizontal offset at 0.
                    // Otherwise the bar goes to bend + 100, so a bend of 30 puts it at 130, and
                    // the stored horizontal offset is shown.
                    if (bendingValue == 0) {
                        bendingSeekBar.setProgress(100);
                        bendingInput.setText("" + bendingValue);
                        bendingOffsetXSeekBar.setProgress(0);
                        bendingOffsetXInput.setText("0");
                    } else {
                        int bendingProgress = bendingValue + 100;
                        bendingSeekBar.setProgress(bendingProgress);
                        bendingInput.setText("" + bendingProgress);
                        bendingOffsetXSeekBar.setProgress(bendingValueOffsetX);
                        bendingOffsetXInput.setText("" + bendingValueOffsetX);
                    }
                    // The vertical offset is copied in either case.
                    bendingOffsetYSeekBar.setProgress(bendingValueOffsetY);
                    bendingOffsetYInput.setText("" + bendingValueOffsetY);
                    // strokeSizePanel is shown whenever the strokeColor extra exists, even as an empty
                    // string. Only a missing extra hides it.
                    if (strokeColorPaint == null) {
                        strokeSizePanel.setVisibility(View.GONE);
                    } else {
                        strokeSizePanel.setVisibility(View.VISIBLE);
                    }
                    // Same rule for shadowColor: only a missing extra hides shadowPanel.
                    if (shadowColor == null) {
                        shadowPanel.setVisibility(View.GONE);
                    } else {
                        shadowPanel.setVisibility(View.VISIBLE);
                    }
                    // Only a StickerTextView target gets background colour, alpha and corner
                    // radius from the extras. Stroke and shadow colours are written back to the
                    // target as well, so a missing extra passes null to it.
                    if (stickerTextView != null) {
                        stickerTextView.setStrokeColor(strokeColorPaint);
                        stickerTextView.setShadowColor(shadowColor);
                        String backgroundColor = intent.getStringExtra("backgroundColor");
                        int backgroundAlpha = intent.getIntExtra("backgroundAlpha", 255);
                        int bgCornerRadius = intent.getIntExtra("bgCornerRadius", 0);
                        stickerTextView.setTextBackgroundColor(backgroundColor);
                        stickerTextView.setTextBackgroundAlpha(backgroundAlpha);
                        stickerTextView.setTextBgCornerRadius(bgCornerRadius);
                        // Alpha 255 maps to 100; alpha 128 maps to 50.196, truncated to 50.
                        backgroundAlphaBar.setProgress((int) (backgroundAlpha / 2.55f));
                        backgroundRadiusSeekBar.setProgress(bgCornerRadius);
                        // Swatch table. A colour matches entry i only as "#" plus that lower-case
                        // text, which is the form formatColorHex produces, and then selects
                        // adapter position i + 2. A colour that is not in the table, or is in
                        // upper case, keeps the adapter's previous selection.
                        String[] strArrColor = {"ffffff", "000000", "7f7f7f", "cccccc", "a91718", "fceff9", "ffe1f1", "ff58a3", "ff9899", "ff6766", "c12534", "fe653c", "fe9900", "fdcd0b", "fdd45f", "fedfa6", "fceec9", "ffff01",
                                "fbffc2", "c2d1b4", "aaff03", "c6c569", "9bab52", "24c752", "55cfb6", "689902", "688d6c", "9bc4ca",
                                "b4d1d7", "84d6fe", "cde9ff", "e4f0ff", "dcd7eb", "b6bbd8", "adaad9", "85a0cb", "7f97d7",
                                "414dce", "8e71ff", "c969f7", "8b2d9d", "3f0068", "473f34", "56361f", "69311a", "3b1e32",
                                "461519", "223931", "18231d", "172a30"};
                        // An empty or missing stroke colour sets position −1 and redraws the row.
                        if (!TextUtils.isEmpty(strokeColorPaint)) {
                            for (int i = 0; i < strArrColor.length; i++) {
                                if (strokeColorPaint.equals("#" + strArrColor[i])) {
                                    colorAdapter.setSelectedPosition(i + 2);
                                    colorAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            colorAdapter.setSelectedPosition(-1);
                            colorAdapter.notifyDataSetChanged();
                        }
                        if (!TextUtils.isEmpty(shadowColor)) {
                            for (int i = 0; i < strArrColor.length; i++) {
                                if (shadowColor.equals("#" + strArrColor[i])) {
                                    shadowColorAdapter.setSelectedPosition(i + 2);
                                    shadowColorAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            shadowColorAdapter.setSelectedPosition(-1);
                            shadowColorAdapter.notifyDataSetChanged();
                        }
                        // The background colour is matched against the same table for the
                        // ShapeAdapter row.
                        if (!TextUtils.isEmpty(backgroundColor)) {
                            for (int i = 0; i < strArrColor.length; i++) {
                                if (backgroundColor.equals("#" + strArrColor[i])) {
                                    backgroundColorAdapter.setSelectedPosition(i + 2);
                                    backgroundColorAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            backgroundColorAdapter.setSelectedPosition(-1);
                            backgroundColorAdapter.notifyDataSetChanged();
                        }
                        // Fill selection. With no gradient start, "#000000" selects position 8 and
                        // "#00000000" selects position 2. Other colours are looked up in
                        // gradientColors, whose index is the backgroundAdapter position. An
                        // unmatched colour keeps the old selection.
                        String fontColor = stickerTextView.getFontColor();
                        String startColor = stickerTextView.getStartGradientColor();
                        String endColor = stickerTextView.getEndGradientColor();
                        // The first three entries are empty strings and no colour matches them, so
                        // the table holds the solid swatch positions 3 to 24.
                        String[] gradientColors = new String[]{"", "", "", "FFFFFF", "D9D9D9", "A6A6A6", "747474", "545454", "010101", "F63A39",
                                "FB597E", "FF65C3", "D572F0", "8449FD", "5D17EB", "516FFF", "29A8F5", "1FFFFF",
                                "62DBCC", "72DF44", "CCE17C", "FEF102", "F8C06B", "FAA36E", "C9AD7B"};
                        // With a gradient, the start and end pair picks one of the fixed positions
                        // 25 to 40. Any other pair selects 0.
                        if (TextUtils.isEmpty(startColor)) {
                            if (fontColor.equals("#000000")) {
                                backgroundAdapter.selectedPosition = 8;
                                backgroundAdapter.notifyDataSetChanged();
                            } else if (fontColor.equals("#00000000")) {
                                backgroundAdapter.selectedPosition = 2;
                                backgroundAdapter.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < gradientColors.length; i++) {
                                    if (fontColor.equals("#" + gradientColors[i])) {
                                        backgroundAdapter.selectedPosition = i;
                                        backgroundAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        } else {
                            int pos = 0;
                            if (startColor.equals("#FFDEE9") && endColor.equals("#B5FFFC")) {
                                pos = 25;
                            } else if (startColor.equals("#8EC5FC") && endColor.equals("#E0C3FC")) {
                                pos = 26;
                            } else if (startColor.equals("#D9AFD9") && endColor.equals("#A8F6FF")) {
                                pos = 27;
                            } else if (startColor.equals("#A9C9FF") && endColor.equals("#FFBBEC")) {
                                pos = 28;
                            } else if (startColor.equals("#FAACA8") && endColor.equals("#DDD6F3")) {
                                pos = 29;
                            } else if (startColor.equals("#74EBD5") && endColor.equals("#9FACE6")) {
                                pos = 30;
                            } else if (startColor.equals("#85FFBD") && endColor.equals("#FFFB7D")) {
                                pos = 31;
                            } else if (startColor.equals("#08AEEA") && endColor.equals("#2AF598")) {
                                pos = 32;
                            } else if (startColor.equals("#0093E9") && endColor.equals("#80D0C7")) {
                                pos = 33;
                            } else if (startColor.equals("#FA8BFF") && endColor.equals("#2BD2FF")) {
                                pos = 34;
                            } else if (startColor.equals("#21D4FD") && endColor.equals("#B721FF")) {
                                pos = 35;
                            } else if (startColor.equals("#FBDA61") && endColor.equals("#FF5ACD")) {
                                pos = 36;
                            } else if (startColor.equals("#FEE140") && endColor.equals("#FA709A")) {
                                pos = 37;
                            } else if (startColor.equals("#F4D03F") && endColor.equals("#16A085")) {
                                pos = 38;
                            } else if (startColor.equals("#FFE53B") && endColor.equals("#FF2525")) {
                                pos = 39;
                            } else if (startColor.equals("#00DBDE") && endColor.equals("#FC00FF")) {
                                pos = 40;
                            }
                            backgroundAdapter.selectedPosition = pos;
                            backgroundAdapter.notifyDataSetChanged();
                        }
                        // A stored stroke style of −1 shows position 0.
                        if (stickerTextView.getStrokeStylePosition() == -1) {
                            styleItemAdapter.setSelectedIndex(0);
                        } else {
                            styleItemAdapter.setSelectedIndex(stickerTextView.getStrokeStylePosition());
                        }
                        styleItemAdapter.notifyDataSetChanged();
                        // Art and bubble selections come straight from the positions stored on the
                        // target.
                        artAdapter.setSelectedPosition(stickerTextView.getArtStylePosition());
                        artAdapter.notifyDataSetChanged();
                        bubbleAdapter.setSelectedPosition(stickerTextView.getBubbleStylePosition());
                        bubbleAdapter.notifyDataSetChanged();
                        // Case tints. All upper case (digits and whitespace allowed) tints
                        // colorTopIcon, and all lower case tints colorMidIcon. An upper-case first
                        // character followed by an all-lower-case rest tints capitalizeButton.
                        // "Hello" tints capitalizeButton; "Hello World" tints none, because the
                        // rest contains W; "123" tints colorTopIcon, because the upper check runs
                        // first.
                        String text = stickerTextView.getText();
                        if (isUpperAlphaNumeric(text)) {
                            colorTopIcon.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            colorMidIcon.setColorFilter(Color.WHITE);
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else if (isLowerAlphaNumeric(text)) {
                            colorTopIcon.setColorFilter(Color.WHITE);
                            colorMidIcon.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else if (TextUtils.isEmpty(text)) {
                            colorTopIcon.setColorFilter(Color.WHITE);
                            colorMidIcon.setColorFilter(Color.WHITE);
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else {
                            // substring(0, 1) needs at least one character; an empty text is
                            // handled above.
                            String firstChar = text.substring(0, 1);
                            String restChars = text.substring(1);
                            if (!isUpperAlphaNumeric(firstChar) || !isLowerAlphaNumeric(restChars)) {
                                colorTopIcon.setColorFilter(Color.WHITE);
                                colorMidIcon.setColorFilter(Color.WHITE);
                                capitalizeButton.setColorFilter(Color.WHITE);
                            } else {
                                colorTopIcon.setColorFilter(Color.WHITE);
                                colorMidIcon.setColorFilter(Color.WHITE);
                                capitalizeButton.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            }
                        }
                        // scale of the sticker matrix with the rotation taken out
                        float[] values = new float[9];
                        // atan2(MSKEW_X, MSCALE_X) gives the rotation angle, and dividing MSCALE_X
                        // by its cosine leaves the uniform scale. For an unrotated sticker at
                        // scale 2, a font size of 40 shows as 80 with bar 74.
                        stickerTextView.getMarkMatrix().getValues(values);
                        double radians = Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]);
                        double degrees = Math.toDegrees(radians);
                        float scale = (float) (values[Matrix.MSCALE_X] / Math.cos(Math.toRadians(degrees)));
                        // With isSoundOn the displayed size is also divided by zoomLevel: a zoom
                        // of 2 turns that 80 back into 40, with bar 34.
                        if (ImageUtil.isSoundOn) {
                            fontSizeSeekBar.setProgress(Math.round((textSizeFloat * scale) / ImageUtil.zoomLevel - 6));
                            fontSizeInput.setText("" + Math.round((textSizeFloat * scale) / ImageUtil.zoomLevel));
                        } else {
                            fontSizeSeekBar.setProgress(Math.round((textSizeFloat * scale) - 6));
                            fontSizeInput.setText("" + Math.round((textSizeFloat * scale)));
                        }
                    }
                    // A StickerView target gets the same stroke, shadow, fill, style, art, bubble
                    // and case reload. Background controls and the font-size fields are left as
                    // they were.
                    if (stickerView != null) {
                        stickerView.getSticker().setStrokeColor(strokeColorPaint);
                        stickerView.getSticker().setTextShadowColor(shadowColor);
                        String[] strArrColor = {"ffffff", "000000", "7f7f7f", "cccccc", "a91718", "fceff9", "ffe1f1", "ff58a3", "ff9899", "ff6766", "c12534", "fe653c", "fe9900", "fdcd0b", "fdd45f", "fedfa6", "fceec9", "ffff01",
                                "fbffc2", "c2d1b4", "aaff03", "c6c569", "9bab52", "24c752", "55cfb6", "689902", "688d6c", "9bc4ca",
                                "b4d1d7", "84d6fe", "cde9ff", "e4f0ff", "dcd7eb", "b6bbd8", "adaad9", "85a0cb", "7f97d7",
                                "414dce", "8e71ff", "c969f7", "8b2d9d", "3f0068", "473f34", "56361f", "69311a", "3b1e32",
                                "461519", "223931", "18231d", "172a30"};
                        if (!TextUtils.isEmpty(strokeColorPaint)) {
                            for (int i = 0; i < strArrColor.length; i++) {
                                if (strokeColorPaint.equals("#" + strArrColor[i])) {
                                    colorAdapter.setSelectedPosition(i + 2);
                                    colorAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            colorAdapter.setSelectedPosition(-1);
                            colorAdapter.notifyDataSetChanged();
                        }
                        if (!TextUtils.isEmpty(shadowColor)) {
                            for (int i = 0; i < strArrColor.length; i++) {
                                if (shadowColor.equals("#" + strArrColor[i])) {
                                    shadowColorAdapter.setSelectedPosition(i + 2);
                                    shadowColorAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            shadowColorAdapter.setSelectedPosition(-1);
                            shadowColorAdapter.notifyDataSetChanged();
                        }
                        // getColorHex and the two gradient getters stand in for the
                        // StickerTextView colour getters. The positions are chosen by the same
                        // rules.
                        String fontColor = stickerView.getSticker().getColorHex();
                        String startColor = stickerView.getSticker().getTextGradientStart();
                        String endColor = stickerView.getSticker().getTextGradientEnd();
                        String[] gradientColors = new String[]{"", "", "", "FFFFFF", "D9D9D9", "A6A6A6", "747474", "545454", "010101", "F63A39",
                                "FB597E", "FF65C3", "D572F0", "8449FD", "5D17EB", "516FFF", "29A8F5", "1FFFFF",
                                "62DBCC", "72DF44", "CCE17C", "FEF102", "F8C06B", "FAA36E", "C9AD7B"};
                        if (TextUtils.isEmpty(startColor)) {
                            if (fontColor.equals("#000000")) {
                                backgroundAdapter.selectedPosition = 8;
                                backgroundAdapter.notifyDataSetChanged();
                            } else if (fontColor.equals("#00000000")) {
                                backgroundAdapter.selectedPosition = 2;
                                backgroundAdapter.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < gradientColors.length; i++) {
                                    if (fontColor.equals("#" + gradientColors[i])) {
                                        backgroundAdapter.selectedPosition = i;
                                        backgroundAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        } else {
                            int pos = 0;
                            if (startColor.equals("#FFDEE9") && endColor.equals("#B5FFFC")) {
                                pos = 25;
                            } else if (startColor.equals("#8EC5FC") && endColor.equals("#E0C3FC")) {
                                pos = 26;
                            } else if (startColor.equals("#D9AFD9") && endColor.equals("#A8F6FF")) {
                                pos = 27;
                            } else if (startColor.equals("#A9C9FF") && endColor.equals("#FFBBEC")) {
                                pos = 28;
                            } else if (startColor.equals("#FAACA8") && endColor.equals("#DDD6F3")) {
                                pos = 29;
                            } else if (startColor.equals("#74EBD5") && endColor.equals("#9FACE6")) {
                                pos = 30;
                            } else if (startColor.equals("#85FFBD") && endColor.equals("#FFFB7D")) {
                                pos = 31;
                            } else if (startColor.equals("#08AEEA") && endColor.equals("#2AF598")) {
                                pos = 32;
                            } else if (startColor.equals("#0093E9") && endColor.equals("#80D0C7")) {
                                pos = 33;
                            } else if (startColor.equals("#FA8BFF") && endColor.equals("#2BD2FF")) {
                                pos = 34;
                            } else if (startColor.equals("#21D4FD") && endColor.equals("#B721FF")) {
                                pos = 35;
                            } else if (startColor.equals("#FBDA61") && endColor.equals("#FF5ACD")) {
                                pos = 36;
                            } else if (startColor.equals("#FEE140") && endColor.equals("#FA709A")) {
                                pos = 37;
                            } else if (startColor.equals("#F4D03F") && endColor.equals("#16A085")) {
                                pos = 38;
                            } else if (startColor.equals("#FFE53B") && endColor.equals("#FF2525")) {
                                pos = 39;
                            } else if (startColor.equals("#00DBDE") && endColor.equals("#FC00FF")) {
                                pos = 40;
                            }
                            backgroundAdapter.selectedPosition = pos;
                            backgroundAdapter.notifyDataSetChanged();
                        }
                        if (stickerView.getSticker().getStrokeStylePosition() == -1) {
                            styleItemAdapter.setSelectedIndex(0);
                        } else {
                            styleItemAdapter.setSelectedIndex(stickerView.getSticker().getStrokeStylePosition());
                        }
                        styleItemAdapter.notifyDataSetChanged();
                        artAdapter.setSelectedPosition(stickerView.getSticker().getArtStylePosition());
                        artAdapter.notifyDataSetChanged();
                        bubbleAdapter.setSelectedPosition(stickerView.getSticker().getBubbleStylePosition());
                        bubbleAdapter.notifyDataSetChanged();
                        // Same case-tint rules as for a StickerTextView. The condition is written
                        // the other way round but picks the same tint.
                        String text = stickerView.getSticker().getText();
                        if (isUpperAlphaNumeric(text)) {
                            colorTopIcon.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            colorMidIcon.setColorFilter(Color.WHITE);
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else if (isLowerAlphaNumeric(text)) {
                            colorTopIcon.setColorFilter(Color.WHITE);
                            colorMidIcon.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else if (TextUtils.isEmpty(text)) {
                            colorTopIcon.setColorFilter(Color.WHITE);
                            colorMidIcon.setColorFilter(Color.WHITE);
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else {
                            String firstChar = text.substring(0, 1);
                            String restChars = text.substring(1);
                            if (isUpperAlphaNumeric(firstChar) && isLowerAlphaNumeric(restChars)) {
                                colorTopIcon.setColorFilter(Color.WHITE);
                                colorMidIcon.setColorFilter(Color.WHITE);
                                capitalizeButton.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            } else {
                                colorTopIcon.setColorFilter(Color.WHITE);
                                colorMidIcon.setColorFilter(Color.WHITE);
                                capitalizeButton.setColorFilter(Color.WHITE);
                            }
                        }
                    }
                } else if ("receiver_updatetextfragment".equals(intent.getAction())) {
                    puzzleActivity.effectPanelFragment2.setLocked(false);
                    puzzleActivity.titleText.setText("Edit Text");
                    String alignText = intent.getStringExtra("align");
                    boolean isBold = intent.getBooleanExtra("isBold", false);
                    boolean isUnderLined = intent.getBooleanExtra("isUnderLine", false);
                    boolean isDeleteLine = intent.getBooleanExtra("isDeleteLine", false);
                    float skewX = intent.getFloatExtra("skewX", 0);
                    float textSizeFloat = intent.getFloatExtra("fontSize", 40);
                    float letterSpacingFloat = intent.getFloatExtra("letterSpacing", 0);
                    float lineSpacingFloat = intent.getFloatExtra("spacingMult", 0);
                    float alphaFloat = intent.getFloatExtra("shadowRadius", 0);
                    float shadowXFloat = intent.getFloatExtra("shadowX", 0);
                    float shadowYFloat = intent.getFloatExtra("shadowY", 0);
                    String shadowColor = intent.getStringExtra("shadowColor");
                    float outlineSizeFloat = intent.getFloatExtra("strokeSize", 0.1f);
                    String strokeColorPaint = intent.getStringExtra("strokeColor");
                    int bendingValue = intent.getIntExtra("bendingValue", 0);
                    int bendingValueOffsetX = intent.getIntExtra("bendingValueOffsetX", 0);
                    int bendingValueOffsetY = intent.getIntExtra("bendingValueOffsetY", 0);
                    // Same icon rules as the add action: the extras alone decide bold, italic,
                    // underline and strike.
                    if (isBold) {
                        alignIconRight.setImageResource(ResourceIds.boldOn);
                    } else {
                        alignIconRight.setImageResource(ResourceIds.boldOff);
                    }
                    if (skewX != -0) {
                        capsButton.setImageResource(ResourceIds.italicOn);
                    } else {
                        capsButton.setImageResource(ResourceIds.italicOff);
                    }
                    if (isUnderLined) {
                        fontSizeButton.setImageResource(ResourceIds.underlineOn);
                    } else {
                        fontSizeButton.setImageResource(ResourceIds.underlineOff);
                    }
                    if (isDeleteLine) {
                        boldIcon.setImageResource(ResourceIds.strikeOn);
                    } else {
                        boldIcon.setImageResource(ResourceIds.strikeOff);
                    }
                    if (alignText != null) {
                        if (alignText.equals("left")) {
                            alignLeftButton.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            alignCenterButton.setColorFilter(Color.WHITE);
                            alignRightButton.setColorFilter(Color.WHITE);
                        } else if (alignText.equals("center")) {
                            alignLeftButton.setColorFilter(Color.WHITE);
                            alignCenterButton.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            alignRightButton.setColorFilter(Color.WHITE);
                        } else if (alignText.equals("right")) {
                            alignLeftButton.setColorFilter(Color.WHITE);
                            alignCenterButton.setColorFilter(Color.WHITE);
                            alignRightButton.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                        }
                    } else {
                        alignLeftButton.setColorFilter(Color.WHITE);
                        alignCenterButton.setColorFilter(Color.WHITE);
                        alignRightButton.setColorFilter(Color.WHITE);
                    }
                    // Same spacing mappings as the add action: letter spacing −0.1 gives bar 100,
                    // and line spacing 2.0 gives bar 15.
                    NumberFormat df = NumberFormat.getNumberInstance();
                    df.setMaximumFractionDigits(2);
                    letterSpacingSeekBar.setProgress((int) ((letterSpacingFloat + 0.2f) * 1000));
                    letterSpacingInput.setText(df.format(letterSpacingFloat));
                    NumberFormat decimalFormat = NumberFormat.getNumberInstance();
                    decimalFormat.setMaximumFractionDigits(1);
                    lineSpacingSeekBar.setProgress((int) ((lineSpacingFloat - 0.5) * 10));
                    lineSpacingInput.setText(decimalFormat.format(lineSpacingFloat));
                    alphaSeekBar.setProgress((int) (alphaFloat * 10));
                    alphaValueText.setText(alphaSeekBar.getProgress() + "%");
                    // Same signed shadow labels. shadowY 2 gives progress 120 and "20%".
                    shadowXBar.setProgress((int) ((shadowXFloat * 10) + 100));
                    int progress = shadowXBar.getProgress();
                    if (progress == 100) {
                        shadowXValue.setText("0%");
                    } else if (progress > 100) {
                        shadowXValue.setText((progress - 100) + "%");
                    } else if (progress < 100) {
                        shadowXValue.setText("-" + (100 - progress) + "%");
                    }
                    shadowSeekBar.setProgress((int) ((shadowYFloat * 10) + 100));
                    int progressY = shadowSeekBar.getProgress();
                    if (progressY == 100) {
                        shadowYValue.setText("0%");
                    } else if (progressY > 100) {
                        shadowYValue.setText((progressY - 100) + "%");
                    } else if (progressY < 100) {
                        shadowYValue.setText("-" + (100 - progressY) + "%");
                    }
                    // Stroke size 12.9 is truncated to bar 12, labelled "120%".
                    outlineSizeSeekBar.setProgress((int) outlineSizeFloat);
                    outlineSizeValue.setText((outlineSizeSeekBar.getProgress() * 10) + "%");
                    if (bendingValue == 0) {
                        bendingSeekBar.setProgress(100);
                        bendingInput.setText("" + bendingValue);
                        bendingOffsetXSeekBar.setProgress(0);
                        bendingOffsetXInput.setText("0");
                    } else {
                        // Same bend mapping: a bend of −40 puts the bar at 60.
                        int bendingProgress = 100 + bendingValue;
                        bendingSeekBar.setProgress(bendingProgress);
                        bendingInput.setText("" + bendingProgress);
                        bendingOffsetXSeekBar.setProgress(bendingValueOffsetX);
                        bendingOffsetXInput.setText("" + bendingValueOffsetX);
                    }
                    bendingOffsetYSeekBar.setProgress(bendingValueOffsetY);
                    bendingOffsetYInput.setText("" + bendingValueOffsetY);
                    // Same panel rules: only a missing strokeColor or shadowColor extra hides its
                    // panel.
                    if (strokeColorPaint == null) {
                        strokeSizePanel.setVisibility(View.GONE);
                    } else {
                        strokeSizePanel.setVisibility(View.VISIBLE);
                    }

                    if (shadowColor == null) {
                        shadowPanel.setVisibility(View.GONE);
                    } else {
                        shadowPanel.setVisibility(View.VISIBLE);
                    }

                    // Same StickerTextView reload as the add action, including background, fill,
                    // style, art, bubble, case and font-size controls.
                    if (stickerTextView != null) {
                        stickerTextView.setStrokeColor(strokeColorPaint);
                        stickerTextView.setShadowColor(shadowColor);
                        String backgroundColor = intent.getStringExtra("backgroundColor");
                        int backgroundAlpha = intent.getIntExtra("backgroundAlpha", 255);
                        int bgCornerRadius = intent.getIntExtra("bgCornerRadius", 0);

                        stickerTextView.setTextBackgroundColor(backgroundColor);
                        stickerTextView.setTextBackgroundAlpha(backgroundAlpha);
                        stickerTextView.setTextBgCornerRadius(bgCornerRadius);

                        backgroundAlphaBar.setProgress((int) (backgroundAlpha / 2.55f));
                        backgroundRadiusSeekBar.setProgress(bgCornerRadius);

                        // Same swatch table and position-plus-2 rule.
                        String[] strArrColor = {"ffffff", "000000", "7f7f7f", "cccccc", "a91718", "fceff9", "ffe1f1", "ff58a3", "ff9899", "ff6766", "c12534", "fe653c", "fe9900", "fdcd0b", "fdd45f", "fedfa6", "fceec9", "ffff01",
                                "fbffc2", "c2d1b4", "aaff03", "c6c569", "9bab52", "24c752", "55cfb6", "689902", "688d6c", "9bc4ca",
                                "b4d1d7", "84d6fe", "cde9ff", "e4f0ff", "dcd7eb", "b6bbd8", "adaad9", "85a0cb", "7f97d7",
                                "414dce", "8e71ff", "c969f7", "8b2d9d", "3f0068", "473f34", "56361f", "69311a", "3b1e32",
                                "461519", "223931", "18231d", "172a30"};
                        if (!TextUtils.isEmpty(strokeColorPaint)) {
                            for (int i = 0; i < strArrColor.length; i++) {
                                if (strokeColorPaint.equals("#" + strArrColor[i])) {
                                    colorAdapter.setSelectedPosition(i + 2);
                                    colorAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            colorAdapter.setSelectedPosition(-1);
                            colorAdapter.notifyDataSetChanged();
                        }
                        if (!TextUtils.isEmpty(shadowColor)) {
                            for (int i = 0; i < strArrColor.length; i++) {
                                if (shadowColor.equals("#" + strArrColor[i])) {
                                    shadowColorAdapter.setSelectedPosition(i + 2);
                                    shadowColorAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            shadowColorAdapter.setSelectedPosition(-1);
                            shadowColorAdapter.notifyDataSetChanged();
                        }
                        if (!TextUtils.isEmpty(backgroundColor)) {
                            for (int i = 0; i < strArrColor.length; i++) {
                                if (backgroundColor.equals("#" + strArrColor[i])) {
                                    backgroundColorAdapter.setSelectedPosition(i + 2);
                                    backgroundColorAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            backgroundColorAdapter.setSelectedPosition(-1);
                            backgroundColorAdapter.notifyDataSetChanged();
                        }

                        String fontColor = stickerTextView.getFontColor();
                        String startColor = stickerTextView.getStartGradientColor();
                        String endColor = stickerTextView.getEndGradientColor();

                        // Same fill table, where the index is the adapter position.
                        String[] gradientColors = new String[]{"", "", "", "FFFFFF", "D9D9D9", "A6A6A6", "747474", "545454", "010101", "F63A39",
                                "FB597E", "FF65C3", "D572F0", "8449FD", "5D17EB", "516FFF", "29A8F5", "1FFFFF",
                                "62DBCC", "72DF44", "CCE17C", "FEF102", "F8C06B", "FAA36E", "C9AD7B"};

                        if (TextUtils.isEmpty(startColor)) {
                            if (fontColor.equals("#000000")) {
                                backgroundAdapter.selectedPosition = 8;
                                backgroundAdapter.notifyDataSetChanged();
                            } else if (fontColor.equals("#00000000")) {
                                backgroundAdapter.selectedPosition = 2;
                                backgroundAdapter.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < gradientColors.length; i++) {
                                    if (fontColor.equals("#" + gradientColors[i])) {
                                        backgroundAdapter.selectedPosition = i;
                                        backgroundAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        } else {
                            int pos = 0;
                            if (startColor.equals("#FFDEE9") && endColor.equals("#B5FFFC")) {
                                pos = 25;
                            } else if (startColor.equals("#8EC5FC") && endColor.equals("#E0C3FC")) {
                                pos = 26;
                            } else if (startColor.equals("#D9AFD9") && endColor.equals("#A8F6FF")) {
                                pos = 27;
                            } else if (startColor.equals("#A9C9FF") && endColor.equals("#FFBBEC")) {
                                pos = 28;
                            } else if (startColor.equals("#FAACA8") && endColor.equals("#DDD6F3")) {
                                pos = 29;
                            } else if (startColor.equals("#74EBD5") && endColor.equals("#9FACE6")) {
                                pos = 30;
                            } else if (startColor.equals("#85FFBD") && endColor.equals("#FFFB7D")) {
                                pos = 31;
                            } else if (startColor.equals("#08AEEA") && endColor.equals("#2AF598")) {
                                pos = 32;
                            } else if (startColor.equals("#0093E9") && endColor.equals("#80D0C7")) {
                                pos = 33;
                            } else if (startColor.equals("#FA8BFF") && endColor.equals("#2BD2FF")) {
                                pos = 34;
                            } else if (startColor.equals("#21D4FD") && endColor.equals("#B721FF")) {
                                pos = 35;
                            } else if (startColor.equals("#FBDA61") && endColor.equals("#FF5ACD")) {
                                pos = 36;
                            } else if (startColor.equals("#FEE140") && endColor.equals("#FA709A")) {
                                pos = 37;
                            } else if (startColor.equals("#F4D03F") && endColor.equals("#16A085")) {
                                pos = 38;
                            } else if (startColor.equals("#FFE53B") && endColor.equals("#FF2525")) {
                                pos = 39;
                            } else if (startColor.equals("#00DBDE") && endColor.equals("#FC00FF")) {
                                pos = 40;
                            }
                            backgroundAdapter.selectedPosition = pos;
                            backgroundAdapter.notifyDataSetChanged();
                        }
                        // Same stroke style rule: −1 shows position 0.
                        if (stickerTextView.getStrokeStylePosition() == -1) {
                            styleItemAdapter.setSelectedIndex(0);
                        } else {
                            styleItemAdapter.setSelectedIndex(stickerTextView.getStrokeStylePosition());
                        }
                        styleItemAdapter.notifyDataSetChanged();
                        artAdapter.setSelectedPosition(stickerTextView.getArtStylePosition());
                        artAdapter.notifyDataSetChanged();
                        bubbleAdapter.setSelectedPosition(stickerTextView.getBubbleStylePosition());
                        bubbleAdapter.notifyDataSetChanged();
                        String text = stickerTextView.getText();
                        if (isUpperAlphaNumeric(text)) {
                            colorTopIcon.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            colorMidIcon.setColorFilter(Color.WHITE);
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else if (isLowerAlphaNumeric(text)) {
                            colorTopIcon.setColorFilter(Color.WHITE);
                            colorMidIcon.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else if (TextUtils.isEmpty(text)) {
                            colorTopIcon.setColorFilter(Color.WHITE);
                            colorMidIcon.setColorFilter(Color.WHITE);
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else {
                            // As in the add action, an empty text is handled above and does not end the update.
                            String firstChar = text.substring(0, 1);
                            String restChars = text.substring(1);
                            if (!isUpperAlphaNumeric(firstChar) || !isLowerAlphaNumeric(restChars)) {
                                colorTopIcon.setColorFilter(Color.WHITE);
                                colorMidIcon.setColorFilter(Color.WHITE);
                                capitalizeButton.setColorFilter(Color.WHITE);
                            } else {
                                colorTopIcon.setColorFilter(Color.WHITE);
                                colorMidIcon.setColorFilter(Color.WHITE);
                                capitalizeButton.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            }
                        }

                        // scale of the sticker matrix with the rotation taken out
                        float[] values = new float[9];
                        // Same scale extraction. A sticker rotated 90 degrees has MSCALE_X near 0,
                        // so the scale is close to 0 divided by a cosine close to 0.
                        stickerTextView.getMarkMatrix().getValues(values);
                        double radians = Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]);
                        double degrees = Math.toDegrees(radians);
                        float scale = (float) (values[Matrix.MSCALE_X] / Math.cos(Math.toRadians(degrees)));
                        if (ImageUtil.isSoundOn) {
                            fontSizeSeekBar.setProgress(Math.round((textSizeFloat * scale) / ImageUtil.zoomLevel - 6));
                            fontSizeInput.setText("" + Math.round((textSizeFloat * scale) / ImageUtil.zoomLevel));
                        } else {
                            fontSizeSeekBar.setProgress(Math.round((textSizeFloat * scale) - 6));
                            fontSizeInput.setText("" + Math.round((textSizeFloat * scale)));
                        }
                    }
                    // Same StickerView reload as the add action. Background and font-size controls
                    // are not touched.
                    if (stickerView != null) {
                        stickerView.getSticker().setStrokeColor(strokeColorPaint);
                        stickerView.getSticker().setTextShadowColor(shadowColor);
                        String[] strArrColor = {"ffffff", "000000", "7f7f7f", "cccccc", "a91718", "fceff9", "ffe1f1", "ff58a3", "ff9899", "ff6766", "c12534", "fe653c", "fe9900", "fdcd0b", "fdd45f", "fedfa6", "fceec9", "ffff01",
                                "fbffc2", "c2d1b4", "aaff03", "c6c569", "9bab52", "24c752", "55cfb6", "689902", "688d6c", "9bc4ca",
                                "b4d1d7", "84d6fe", "cde9ff", "e4f0ff", "dcd7eb", "b6bbd8", "adaad9", "85a0cb", "7f97d7",
                                "414dce", "8e71ff", "c969f7", "8b2d9d", "3f0068", "473f34", "56361f", "69311a", "3b1e32",
                                "461519", "223931", "18231d", "172a30"};
                        if (!TextUtils.isEmpty(strokeColorPaint)) {
                            for (int i = 0; i < strArrColor.length; i++) {
                                if (strokeColorPaint.equals("#" + strArrColor[i])) {
                                    colorAdapter.setSelectedPosition(i + 2);
                                    colorAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            colorAdapter.setSelectedPosition(-1);
                            colorAdapter.notifyDataSetChanged();
                        }
                        if (!TextUtils.isEmpty(shadowColor)) {
                            for (int i = 0; i < strArrColor.length; i++) {
                                if (shadowColor.equals("#" + strArrColor[i])) {
                                    shadowColorAdapter.setSelectedPosition(i + 2);
                                    shadowColorAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            shadowColorAdapter.setSelectedPosition(-1);
                            shadowColorAdapter.notifyDataSetChanged();
                        }
                        String fontColor = stickerView.getSticker().getColorHex();
                        String startColor = stickerView.getSticker().getTextGradientStart();
                        String endColor = stickerView.getSticker().getTextGradientEnd();

                        String[] gradientColors = new String[]{"", "", "", "FFFFFF", "D9D9D9", "A6A6A6", "747474", "545454", "010101", "F63A39",
                                "FB597E", "FF65C3", "D572F0", "8449FD", "5D17EB", "516FFF", "29A8F5", "1FFFFF",
                                "62DBCC", "72DF44", "CCE17C", "FEF102", "F8C06B", "FAA36E", "C9AD7B"};

                        if (TextUtils.isEmpty(startColor)) {
                            if (fontColor.equals("#000000")) {
                                backgroundAdapter.selectedPosition = 8;
                                backgroundAdapter.notifyDataSetChanged();
                            } else if (fontColor.equals("#00000000")) {
                                backgroundAdapter.selectedPosition = 2;
                                backgroundAdapter.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < gradientColors.length; i++) {
                                    if (fontColor.equals("#" + gradientColors[i])) {
                                        backgroundAdapter.selectedPosition = i;
                                        backgroundAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        } else {
                            int pos = 0;
                            if (startColor.equals("#FFDEE9") && endColor.equals("#B5FFFC")) {
                                pos = 25;
                            } else if (startColor.equals("#8EC5FC") && endColor.equals("#E0C3FC")) {
                                pos = 26;
                            } else if (startColor.equals("#D9AFD9") && endColor.equals("#A8F6FF")) {
                                pos = 27;
                            } else if (startColor.equals("#A9C9FF") && endColor.equals("#FFBBEC")) {
                                pos = 28;
                            } else if (startColor.equals("#FAACA8") && endColor.equals("#DDD6F3")) {
                                pos = 29;
                            } else if (startColor.equals("#74EBD5") && endColor.equals("#9FACE6")) {
                                pos = 30;
                            } else if (startColor.equals("#85FFBD") && endColor.equals("#FFFB7D")) {
                                pos = 31;
                            } else if (startColor.equals("#08AEEA") && endColor.equals("#2AF598")) {
                                pos = 32;
                            } else if (startColor.equals("#0093E9") && endColor.equals("#80D0C7")) {
                                pos = 33;
                            } else if (startColor.equals("#FA8BFF") && endColor.equals("#2BD2FF")) {
                                pos = 34;
                            } else if (startColor.equals("#21D4FD") && endColor.equals("#B721FF")) {
                                pos = 35;
                            } else if (startColor.equals("#FBDA61") && endColor.equals("#FF5ACD")) {
                                pos = 36;
                            } else if (startColor.equals("#FEE140") && endColor.equals("#FA709A")) {
                                pos = 37;
                            } else if (startColor.equals("#F4D03F") && endColor.equals("#16A085")) {
                                pos = 38;
                            } else if (startColor.equals("#FFE53B") && endColor.equals("#FF2525")) {
                                pos = 39;
                            } else if (startColor.equals("#00DBDE") && endColor.equals("#FC00FF")) {
                                pos = 40;
                            }
                            backgroundAdapter.selectedPosition = pos;
                            backgroundAdapter.notifyDataSetChanged();
                        }
                        if (stickerView.getSticker().getStrokeStylePosition() == -1) {
                            styleItemAdapter.setSelectedIndex(0);
                        } else {
                            styleItemAdapter.setSelectedIndex(stickerView.getSticker().getStrokeStylePosition());
                        }
                        styleItemAdapter.notifyDataSetChanged();
                        artAdapter.setSelectedPosition(stickerView.getSticker().getArtStylePosition());
                        artAdapter.notifyDataSetChanged();
                        bubbleAdapter.setSelectedPosition(stickerView.getSticker().getBubbleStylePosition());
                        bubbleAdapter.notifyDataSetChanged();
                        String text = stickerView.getSticker().getText();
                        if (isUpperAlphaNumeric(text)) {
                            colorTopIcon.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            colorMidIcon.setColorFilter(Color.WHITE);
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else if (isLowerAlphaNumeric(text)) {
                            colorTopIcon.setColorFilter(Color.WHITE);
                            colorMidIcon.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else if (TextUtils.isEmpty(text)) {
                            colorTopIcon.setColorFilter(Color.WHITE);
                            colorMidIcon.setColorFilter(Color.WHITE);
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else {
                            String firstChar = text.substring(0, 1);
                            String restChars = text.substring(1);
                            if (isUpperAlphaNumeric(firstChar) && isLowerAlphaNumeric(restChars)) {
                                colorTopIcon.setColorFilter(Color.WHITE);
                                colorMidIcon.setColorFilter(Color.WHITE);
                                capitalizeButton.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            } else {
                                colorTopIcon.setColorFilter(Color.WHITE);
                                colorMidIcon.setColorFilter(Color.WHITE);
                                capitalizeButton.setColorFilter(Color.WHITE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * bubbleToggleIcon opens the bubble panel through AlignClickListener. showStickerEditor hides
     * it together with its parent, and showTextEditor shows it again.
     */
    private ImageView bubbleToggleIcon, styleIcon, colorIcon2;

    private boolean isEditing = false;
    private boolean isShowing = false;
    // 输入框有未应用的修改
    private boolean isDeleteLineEnabled = false;
    private LinearLayout bottomPanel, optionPanel;
    /**
     * Insets from the last bubble preset read by a loadPresetGroup method, passed with
     * backgroundColorIndex to setBubble. Bubble position 0 sends zeros instead.
     */
    private int bubbleInsetLeft = 0, bubbleInsetTop = 0, bubbleInsetRight = 0;
    private ImageView absorbToolFragment;

    // Each preset x takes four consecutive entries of the shared table, starting at (x - 1) * 4.
    private void loadPresetGroup1(int x) {
        // Preset 1 reads entries 0–3 and preset 25 reads 96–99. Any x outside 1–25 changes
        // nothing, so the previous preset's values stay.
        if (x == 1) {
            bubbleInsetLeft = dimensions[0];
            bubbleInsetTop = dimensions[1];
            bubbleInsetRight = dimensions[2];
            backgroundColorIndex = dimensions[3];
        } else if (x == 2) {
            bubbleInsetLeft = dimensions[4];
            bubbleInsetTop = dimensions[5];
            bubbleInsetRight = dimensions[6];
            backgroundColorIndex = dimensions[7];
        } else if (x == 3) {
            bubbleInsetLeft = dimensions[8];
            bubbleInsetTop = dimensions[9];
            bubbleInsetRight = dimensions[10];
            backgroundColorIndex = dimensions[11];
        } else if (x == 4) {
            bubbleInsetLeft = dimensions[12];
            bubbleInsetTop = dimensions[13];
            bubbleInsetRight = dimensions[14];
            backgroundColorIndex = dimensions[15];
        } else if (x == 5) {
            bubbleInsetLeft = dimensions[16];
            bubbleInsetTop = dimensions[17];
            bubbleInsetRight = dimensions[18];
            backgroundColorIndex = dimensions[19];
        } else if (x == 6) {
            bubbleInsetLeft = dimensions[20];
            bubbleInsetTop = dimensions[21];
            bubbleInsetRight = dimensions[22];
            backgroundColorIndex = dimensions[23];
        } else if (x == 7) {
            bubbleInsetLeft = dimensions[24];
            bubbleInsetTop = dimensions[25];
            bubbleInsetRight = dimensions[26];
            backgroundColorIndex = dimensions[27];
        } else if (x == 8) {
            bubbleInsetLeft = dimensions[28];
            bubbleInsetTop = dimensions[29];
            bubbleInsetRight = dimensions[30];
            backgroundColorIndex = dimensions[31];
        } else if (x == 9) {
            bubbleInsetLeft = dimensions[32];
            bubbleInsetTop = dimensions[33];
            bubbleInsetRight = dimensions[34];
            backgroundColorIndex = dimensions[35];
        } else if (x == 10) {
            bubbleInsetLeft = dimensions[36];
            bubbleInsetTop = dimensions[37];
            bubbleInsetRight = dimensions[38];
            backgroundColorIndex = dimensions[39];
        } else if (x == 11) {
            bubbleInsetLeft = dimensions[40];
            bubbleInsetTop = dimensions[41];
            bubbleInsetRight = dimensions[42];
            backgroundColorIndex = dimensions[43];
        } else if (x == 12) {
            bubbleInsetLeft = dimensions[44];
            bubbleInsetTop = dimensions[45];
            bubbleInsetRight = dimensions[46];
            backgroundColorIndex = dimensions[47];
        } else if (x == 13) {
            bubbleInsetLeft = dimensions[48];
            bubbleInsetTop = dimensions[49];
            bubbleInsetRight = dimensions[50];
            backgroundColorIndex = dimensions[51];
        } else if (x == 14) {
            bubbleInsetLeft = dimensions[52];
            bubbleInsetTop = dimensions[53];
            bubbleInsetRight = dimensions[54];
            backgroundColorIndex = dimensions[55];
        } else if (x == 15) {
            bubbleInsetLeft = dimensions[56];
            bubbleInsetTop = dimensions[57];
            bubbleInsetRight = dimensions[58];
            backgroundColorIndex = dimensions[59];
        } else if (x == 16) {
            bubbleInsetLeft = dimensions[60];
            bubbleInsetTop = dimensions[61];
            bubbleInsetRight = dimensions[62];
            backgroundColorIndex = dimensions[63];
        } else if (x == 17) {
            bubbleInsetLeft = dimensions[64];
            bubbleInsetTop = dimensions[65];
            bubbleInsetRight = dimensions[66];
            backgroundColorIndex = dimensions[67];
        } else if (x == 18) {
            bubbleInsetLeft = dimensions[68];
            bubbleInsetTop = dimensions[69];
            bubbleInsetRight = dimensions[70];
            backgroundColorIndex = dimensions[71];
        } else if (x == 19) {
            bubbleInsetLeft = dimensions[72];
            bubbleInsetTop = dimensions[73];
            bubbleInsetRight = dimensions[74];
            backgroundColorIndex = dimensions[75];
        } else if (x == 20) {
            bubbleInsetLeft = dimensions[76];
            bubbleInsetTop = dimensions[77];
            bubbleInsetRight = dimensions[78];
            backgroundColorIndex = dimensions[79];
        } else if (x == 21) {
            bubbleInsetLeft = dimensions[80];
            bubbleInsetTop = dimensions[81];
            bubbleInsetRight = dimensions[82];
            backgroundColorIndex = dimensions[83];
        } else if (x == 22) {
            bubbleInsetLeft = dimensions[84];
            bubbleInsetTop = dimensions[85];
            bubbleInsetRight = dimensions[86];
            backgroundColorIndex = dimensions[87];
        } else if (x == 23) {
            bubbleInsetLeft = dimensions[88];
            bubbleInsetTop = dimensions[89];
            bubbleInsetRight = dimensions[90];
            backgroundColorIndex = dimensions[91];
        } else if (x == 24) {
            bubbleInsetLeft = dimensions[92];
            bubbleInsetTop = dimensions[93];
            bubbleInsetRight = dimensions[94];
            backgroundColorIndex = dimensions[95];
        } else if (x == 25) {
            bubbleInsetLeft = dimensions[96];
            bubbleInsetTop = dimensions[97];
            bubbleInsetRight = dimensions[98];
            backgroundColorIndex = dimensions[99];
        }
    }

    /**
     * Presets 26–50 cover entries 100–199: preset 26 starts at 100 and preset 50 ends at 199.
     * Other x values change nothing.
     */
    private void loadPresetGroup2(int x) {
        if (x == 26) {
            bubbleInsetLeft = dimensions[100];
            bubbleInsetTop = dimensions[101];
            bubbleInsetRight = dimensions[102];
            backgroundColorIndex = dimensions[103];
        } else if (x == 27) {
            bubbleInsetLeft = dimensions[104];
            bubbleInsetTop = dimensions[105];
            bubbleInsetRight = dimensions[106];
            backgroundColorIndex = dimensions[107];
        } else if (x == 28) {
            bubbleInsetLeft = dimensions[108];
            bubbleInsetTop = dimensions[109];
            bubbleInsetRight = dimensions[110];
            backgroundColorIndex = dimensions[111];
        } else if (x == 29) {
            bubbleInsetLeft = dimensions[112];
            bubbleInsetTop = dimensions[113];
            bubbleInsetRight = dimensions[114];
            backgroundColorIndex = dimensions[115];
        } else if (x == 30) {
            bubbleInsetLeft = dimensions[116];
            bubbleInsetTop = dimensions[117];
            bubbleInsetRight = dimensions[118];
            backgroundColorIndex = dimensions[119];
        } else if (x == 31) {
            bubbleInsetLeft = dimensions[120];
            bubbleInsetTop = dimensions[121];
            bubbleInsetRight = dimensions[122];
            backgroundColorIndex = dimensions[123];
        } else if (x == 32) {
            bubbleInsetLeft = dimensions[124];
            bubbleInsetTop = dimensions[125];
            bubbleInsetRight = dimensions[126];
            backgroundColorIndex = dimensions[127];
        } else if (x == 33) {
            bubbleInsetLeft = dimensions[128];
            bubbleInsetTop = dimensions[129];
            bubbleInsetRight = dimensions[130];
            backgroundColorIndex = dimensions[131];
        } else if (x == 34) {
            bubbleInsetLeft = dimensions[132];
            bubbleInsetTop = dimensions[133];
            bubbleInsetRight = dimensions[134];
            backgroundColorIndex = dimensions[135];
        } else if (x == 35) {
            bubbleInsetLeft = dimensions[136];
            bubbleInsetTop = dimensions[137];
            bubbleInsetRight = dimensions[138];
            backgroundColorIndex = dimensions[139];
        } else if (x == 36) {
            bubbleInsetLeft = dimensions[140];
            bubbleInsetTop = dimensions[141];
            bubbleInsetRight = dimensions[142];
            backgroundColorIndex = dimensions[143];
        } else if (x == 37) {
            bubbleInsetLeft = dimensions[144];
            bubbleInsetTop = dimensions[145];
            bubbleInsetRight = dimensions[146];
            backgroundColorIndex = dimensions[147];
        } else if (x == 38) {
            bubbleInsetLeft = dimensions[148];
            bubbleInsetTop = dimensions[149];
            bubbleInsetRight = dimensions[150];
            backgroundColorIndex = dimensions[151];
        } else if (x == 39) {
            bubbleInsetLeft = dimensions[152];
            bubbleInsetTop = dimensions[153];
            bubbleInsetRight = dimensions[154];
            backgroundColorIndex = dimensions[155];
        } else if (x == 40) {
            bubbleInsetLeft = dimensions[156];
            bubbleInsetTop = dimensions[157];
            bubbleInsetRight = dimensions[158];
            backgroundColorIndex = dimensions[159];
        } else if (x == 41) {
            bubbleInsetLeft = dimensions[160];
            bubbleInsetTop = dimensions[161];
            bubbleInsetRight = dimensions[162];
            backgroundColorIndex = dimensions[163];
        } else if (x == 42) {
            bubbleInsetLeft = dimensions[164];
            bubbleInsetTop = dimensions[165];
            bubbleInsetRight = dimensions[166];
            backgroundColorIndex = dimensions[167];
        } else if (x == 43) {
            bubbleInsetLeft = dimensions[168];
            bubbleInsetTop = dimensions[169];
            bubbleInsetRight = dimensions[170];
            backgroundColorIndex = dimensions[171];
        } else if (x == 44) {
            bubbleInsetLeft = dimensions[172];
            bubbleInsetTop = dimensions[173];
            bubbleInsetRight = dimensions[174];
            backgroundColorIndex = dimensions[175];
        } else if (x == 45) {
            bubbleInsetLeft = dimensions[176];
            bubbleInsetTop = dimensions[177];
            bubbleInsetRight = dimensions[178];
            backgroundColorIndex = dimensions[179];
        } else if (x == 46) {
            bubbleInsetLeft = dimensions[180];
            bubbleInsetTop = dimensions[181];
            bubbleInsetRight = dimensions[182];
            backgroundColorIndex = dimensions[183];
        } else if (x == 47) {
            bubbleInsetLeft = dimensions[184];
            bubbleInsetTop = dimensions[185];
            bubbleInsetRight = dimensions[186];
            backgroundColorIndex = dimensions[187];
        } else if (x == 48) {
            bubbleInsetLeft = dimensions[188];
            bubbleInsetTop = dimensions[189];
            bubbleInsetRight = dimensions[190];
            backgroundColorIndex = dimensions[191];
        } else if (x == 49) {
            bubbleInsetLeft = dimensions[192];
            bubbleInsetTop = dimensions[193];
            bubbleInsetRight = dimensions[194];
            backgroundColorIndex = dimensions[195];
        } else if (x == 50) {
            bubbleInsetLeft = dimensions[196];
            bubbleInsetTop = dimensions[197];
            bubbleInsetRight = dimensions[198];
            backgroundColorIndex = dimensions[199];
        }
    }

    /**
     * Presets 51–75 cover entries 200–299: preset 60 reads 236–239.
     */
    private void loadPresetGroup3(int x) {
        if (x == 51) {
            bubbleInsetLeft = dimensions[200];
            bubbleInsetTop = dimensions[201];
            bubbleInsetRight = dimensions[202];
            backgroundColorIndex = dimensions[203];
        } else if (x == 52) {
            bubbleInsetLeft = dimensions[204];
            bubbleInsetTop = dimensions[205];
            bubbleInsetRight = dimensions[206];
            backgroundColorIndex = dimensions[207];
        } else if (x == 53) {
            bubbleInsetLeft = dimensions[208];
            bubbleInsetTop = dimensions[209];
            bubbleInsetRight = dimensions[210];
            backgroundColorIndex = dimensions[211];
        } else if (x == 54) {
            bubbleInsetLeft = dimensions[212];
            bubbleInsetTop = dimensions[213];
            bubbleInsetRight = dimensions[214];
            backgroundColorIndex = dimensions[215];
        } else if (x == 55) {
            bubbleInsetLeft = dimensions[216];
            bubbleInsetTop = dimensions[217];
            bubbleInsetRight = dimensions[218];
            backgroundColorIndex = dimensions[219];
        } else if (x == 56) {
            bubbleInsetLeft = dimensions[220];
            bubbleInsetTop = dimensions[221];
            bubbleInsetRight = dimensions[222];
            backgroundColorIndex = dimensions[223];
        } else if (x == 57) {
            bubbleInsetLeft = dimensions[224];
            bubbleInsetTop = dimensions[225];
            bubbleInsetRight = dimensions[226];
            backgroundColorIndex = dimensions[227];
        } else if (x == 58) {
            bubbleInsetLeft = dimensions[228];
            bubbleInsetTop = dimensions[229];
            bubbleInsetRight = dimensions[230];
            backgroundColorIndex = dimensions[231];
        } else if (x == 59) {
            bubbleInsetLeft = dimensions[232];
            bubbleInsetTop = dimensions[233];
            bubbleInsetRight = dimensions[234];
            backgroundColorIndex = dimensions[235];
        } else if (x == 60) {
            bubbleInsetLeft = dimensions[236];
            bubbleInsetTop = dimensions[237];
            bubbleInsetRight = dimensions[238];
            backgroundColorIndex = dimensions[239];
        } else if (x == 61) {
            bubbleInsetLeft = dimensions[240];
            bubbleInsetTop = dimensions[241];
            bubbleInsetRight = dimensions[242];
            backgroundColorIndex = dimensions[243];
        } else if (x == 62) {
            bubbleInsetLeft = dimensions[244];
            bubbleInsetTop = dimensions[245];
            bubbleInsetRight = dimensions[246];
            backgroundColorIndex = dimensions[247];
        } else if (x == 63) {
            bubbleInsetLeft = dimensions[248];
            bubbleInsetTop = dimensions[249];
            bubbleInsetRight = dimensions[250];
            backgroundColorIndex = dimensions[251];
        } else if (x == 64) {
            bubbleInsetLeft = dimensions[252];
            bubbleInsetTop = dimensions[253];
            bubbleInsetRight = dimensions[254];
            backgroundColorIndex = dimensions[255];
        } else if (x == 65) {
            bubbleInsetLeft = dimensions[256];
            bubbleInsetTop = dimensions[257];
            bubbleInsetRight = dimensions[258];
            backgroundColorIndex = dimensions[259];
        } else if (x == 66) {
            bubbleInsetLeft = dimensions[260];
            bubbleInsetTop = dimensions[261];
            bubbleInsetRight = dimensions[262];
            backgroundColorIndex = dimensions[263];
        } else if (x == 67) {
            bubbleInsetLeft = dimensions[264];
            bubbleInsetTop = dimensions[265];
            bubbleInsetRight = dimensions[266];
            backgroundColorIndex = dimensions[267];
        } else if (x == 68) {
            bubbleInsetLeft = dimensions[268];
            bubbleInsetTop = dimensions[269];
            bubbleInsetRight = dimensions[270];
            backgroundColorIndex = dimensions[271];
        } else if (x == 69) {
            bubbleInsetLeft = dimensions[272];
            bubbleInsetTop = dimensions[273];
            bubbleInsetRight = dimensions[274];
            backgroundColorIndex = dimensions[275];
        } else if (x == 70) {
            bubbleInsetLeft = dimensions[276];
            bubbleInsetTop = dimensions[277];
            bubbleInsetRight = dimensions[278];
            backgroundColorIndex = dimensions[279];
        } else if (x == 71) {
            bubbleInsetLeft = dimensions[280];
            bubbleInsetTop = dimensions[281];
            bubbleInsetRight = dimensions[282];
            backgroundColorIndex = dimensions[283];
        } else if (x == 72) {
            bubbleInsetLeft = dimensions[284];
            bubbleInsetTop = dimensions[285];
            bubbleInsetRight = dimensions[286];
            backgroundColorIndex = dimensions[287];
        } else if (x == 73) {
            bubbleInsetLeft = dimensions[288];
            bubbleInsetTop = dimensions[289];
            bubbleInsetRight = dimensions[290];
            backgroundColorIndex = dimensions[291];
        } else if (x == 74) {
            bubbleInsetLeft = dimensions[292];
            bubbleInsetTop = dimensions[293];
            bubbleInsetRight = dimensions[294];
            backgroundColorIndex = dimensions[295];
        } else if (x == 75) {
            bubbleInsetLeft = dimensions[296];
            bubbleInsetTop = dimensions[297];
            bubbleInsetRight = dimensions[298];
            backgroundColorIndex = dimensions[299];
        }
    }

    /**
     * Presets 76–100 cover entries 300–399: preset 90 reads 356–359.
     */
    private void loadPresetGroup4(int x) {
        if (x == 76) {
            bubbleInsetLeft = dimensions[300];
            bubbleInsetTop = dimensions[301];
            bubbleInsetRight = dimensions[302];
            backgroundColorIndex = dimensions[303];
        } else if (x == 77) {
            bubbleInsetLeft = dimensions[304];
            bubbleInsetTop = dimensions[305];
            bubbleInsetRight = dimensions[306];
            backgroundColorIndex = dimensions[307];
        } else if (x == 78) {
            bubbleInsetLeft = dimensions[308];
            bubbleInsetTop = dimensions[309];
            bubbleInsetRight = dimensions[310];
            backgroundColorIndex = dimensions[311];
        } else if (x == 79) {
            bubbleInsetLeft = dimensions[312];
            bubbleInsetTop = dimensions[313];
            bubbleInsetRight = dimensions[314];
            backgroundColorIndex = dimensions[315];
        } else if (x == 80) {
            bubbleInsetLeft = dimensions[316];
            bubbleInsetTop = dimensions[317];
            bubbleInsetRight = dimensions[318];
            backgroundColorIndex = dimensions[319];
        } else if (x == 81) {
            bubbleInsetLeft = dimensions[320];
            bubbleInsetTop = dimensions[321];
            bubbleInsetRight = dimensions[322];
            backgroundColorIndex = dimensions[323];
        } else if (x == 82) {
            bubbleInsetLeft = dimensions[324];
            bubbleInsetTop = dimensions[325];
            bubbleInsetRight = dimensions[326];
            backgroundColorIndex = dimensions[327];
        } else if (x == 83) {
            bubbleInsetLeft = dimensions[328];
            bubbleInsetTop = dimensions[329];
            bubbleInsetRight = dimensions[330];
            backgroundColorIndex = dimensions[331];
        } else if (x == 84) {
            bubbleInsetLeft = dimensions[332];
            bubbleInsetTop = dimensions[333];
            bubbleInsetRight = dimensions[334];
            backgroundColorIndex = dimensions[335];
        } else if (x == 85) {
            bubbleInsetLeft = dimensions[336];
            bubbleInsetTop = dimensions[337];
            bubbleInsetRight = dimensions[338];
            backgroundColorIndex = dimensions[339];
        } else if (x == 86) {
            bubbleInsetLeft = dimensions[340];
            bubbleInsetTop = dimensions[341];
            bubbleInsetRight = dimensions[342];
            backgroundColorIndex = dimensions[343];
        } else if (x == 87) {
            bubbleInsetLeft = dimensions[344];
            bubbleInsetTop = dimensions[345];
            bubbleInsetRight = dimensions[346];
            backgroundColorIndex = dimensions[347];
        } else if (x == 88) {
            bubbleInsetLeft = dimensions[348];
            bubbleInsetTop = dimensions[349];
            bubbleInsetRight = dimensions[350];
            backgroundColorIndex = dimensions[351];
        } else if (x == 89) {
            bubbleInsetLeft = dimensions[352];
            bubbleInsetTop = dimensions[353];
            bubbleInsetRight = dimensions[354];
            backgroundColorIndex = dimensions[355];
        } else if (x == 90) {
            bubbleInsetLeft = dimensions[356];
            bubbleInsetTop = dimensions[357];
            bubbleInsetRight = dimensions[358];
            backgroundColorIndex = dimensions[359];
        } else if (x == 91) {
            bubbleInsetLeft = dimensions[360];
            bubbleInsetTop = dimensions[361];
            bubbleInsetRight = dimensions[362];
            backgroundColorIndex = dimensions[363];
        } else if (x == 92) {
            bubbleInsetLeft = dimensions[364];
            bubbleInsetTop = dimensions[365];
            bubbleInsetRight = dimensions[366];
            backgroundColorIndex = dimensions[367];
        } else if (x == 93) {
            bubbleInsetLeft = dimensions[368];
            bubbleInsetTop = dimensions[369];
            bubbleInsetRight = dimensions[370];
            backgroundColorIndex = dimensions[371];
        } else if (x == 94) {
            bubbleInsetLeft = dimensions[372];
            bubbleInsetTop = dimensions[373];
            bubbleInsetRight = dimensions[374];
            backgroundColorIndex = dimensions[375];
        } else if (x == 95) {
            bubbleInsetLeft = dimensions[376];
            bubbleInsetTop = dimensions[377];
            bubbleInsetRight = dimensions[378];
            backgroundColorIndex = dimensions[379];
        } else if (x == 96) {
            bubbleInsetLeft = dimensions[380];
            bubbleInsetTop = dimensions[381];
            bubbleInsetRight = dimensions[382];
            backgroundColorIndex = dimensions[383];
        } else if (x == 97) {
            bubbleInsetLeft = dimensions[384];
            bubbleInsetTop = dimensions[385];
            bubbleInsetRight = dimensions[386];
            backgroundColorIndex = dimensions[387];
        } else if (x == 98) {
            bubbleInsetLeft = dimensions[388];
            bubbleInsetTop = dimensions[389];
            bubbleInsetRight = dimensions[390];
            backgroundColorIndex = dimensions[391];
        } else if (x == 99) {
            bubbleInsetLeft = dimensions[392];
            bubbleInsetTop = dimensions[393];
            bubbleInsetRight = dimensions[394];
            backgroundColorIndex = dimensions[395];
        } else if (x == 100) {
            bubbleInsetLeft = dimensions[396];
            bubbleInsetTop = dimensions[397];
            bubbleInsetRight = dimensions[398];
            backgroundColorIndex = dimensions[399];
        }
    }

    /**
     * Only presets 101 and 102 exist here, reading entries 400–407. The bubble listener sends
     * every position from 101 up, so 103 and above keep the previous insets and colour index.
     */
    private void loadPresetGroup5(int x) {
        if (x == 101) {
            bubbleInsetLeft = dimensions[400];
            bubbleInsetTop = dimensions[401];
            bubbleInsetRight = dimensions[402];
            backgroundColorIndex = dimensions[403];
        } else if (x == 102) {
            bubbleInsetLeft = dimensions[404];
            bubbleInsetTop = dimensions[405];
            bubbleInsetRight = dimensions[406];
            backgroundColorIndex = dimensions[407];
        }
    }

    /**
     * Six tab flags. Each tab listener sets at most one of them to true and clears the others,
     * except that BackClickListener leaves alignCenterOn alone. refreshStyleIcons then turns the
     * flags into on and off icons. alignCenterOn also gates onKeyboardHidden's pending apply.
     */
    private boolean boldOn = false;
    private boolean colorMode = false;
    private boolean alignLeftOn = true;
    private boolean alignCenterOn = false;
    private boolean alignPanelActive = false;
    private boolean alignMode = false;
	
	/**
	 * Font tab, opened by alignLeftIcon2 and by the receiver's selectedIndex 3. It hides the
	 * keyboard, sets alignLeftOn and shows fontPanel2 alone; mainPanel is left as it is. A failure
	 * to hide the keyboard is ignored.
	 */
	private final class FontClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				com.common.code.util.FragmentUtil.hideKeyboard(getActivity());
			}
			catch(Exception ex){}

			// Clearing alignCenterOn here stops onKeyboardHidden from applying values still typed
			// in the boxes.
			boldOn = false;
			colorMode = false;
			alignLeftOn = true;
			alignCenterOn=false;
			alignPanelActive=false;
			alignMode=false;

			refreshStyleIcons();
			
			
			fontPanel2.setVisibility(View.VISIBLE);
			colorPanel.setVisibility(View.GONE);
			
			alignPanel2.setVisibility(View.GONE);
			alignPanel.setVisibility(View.GONE);
			artPanel.setVisibility(View.GONE);	
			alignPanel3.setVisibility(View.GONE);
			
		}
	}

    /**
     * Art tab, opened by alignIconLeft and by the receiver's selectedIndex 5. It hides the
     * keyboard first and ignores any failure to do so.
     */
    private final class ColorTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(getActivity());
            }catch (Exception e) {   }


            boldOn = false;
            colorMode = false;
            alignLeftOn = false;
            alignCenterOn = false;
            // Only alignPanelActive stays set, and artPanel is the one panel shown.
            alignPanelActive = true;
            alignMode = false;
            refreshStyleIcons();
            fontPanel2.setVisibility(View.GONE);
            alignPanel2.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.VISIBLE);
            alignPanel3.setVisibility(View.GONE);



        }
    }

    // Turns the text (plain or bulleted) into a numbered list, one item per line.
    private void applyNumberedList() {
        // The number icon gets the highlight tint and the bullet icon turns white. Called from the
        // text watcher when typed text starts with " 1. ", so that each new line keeps getting its
        // number.
        bulletIcon.setColorFilter(-1);
        numberIcon.setColorFilter(getResources().getColor(ColorIds.highlight));
        // newText is shared by both targets. Each branch sets it afresh at its first line or in
        // its single-line case.
        String newText = "";
        if (stickerTextView != null) {
            // The target's listener is notified before the text changes, as in every editing
            // handler here.
            stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
            String currentText = stickerTextView.getText();
            if (!TextUtils.isEmpty(currentText)) {
                // Bulleted text. Each line gets " n. " in place of its three-character " • "
                // prefix, or in front of the line if it has none, so " • a\n • b" becomes " 1. a\n
                // 2. b". For a single line every " • " is replaced, not only the first.
                if (currentText.startsWith(" • ")) {
                    if (currentText.contains("\n")) {
                        String[] lines = currentText.split("\n");
                        for (int idx = 0; idx < lines.length; idx++) {
                            if (idx == lines.length - 1) {
                                if (lines[idx].startsWith(" • ")) {
                                    newText = newText + " " + (idx + 1) + ". " + lines[idx].substring(3);
                                } else {
                                    newText = newText + " " + (idx + 1) + ". " + lines[idx];
                                }
                            } else if (idx == 0) {
                                // The first line is known to start with " • ", so its prefix is
                                // cut without a check.
                                newText = " 1. " + lines[idx].substring(3) + "\n";
                            } else if (lines[idx].startsWith(" • ")) {
                                newText = newText + " " + (idx + 1) + ". " + lines[idx].substring(3) + "\n";
                            } else {
                                newText = newText + " " + (idx + 1) + ". " + lines[idx] + "\n";
                            }
                        }
                    } else {
                        newText = currentText.replace(" • ", " 1. ");
                    }
                } else if (currentText.startsWith(" 1. ")) {
                    if (currentText.contains("\n")) {
                        String[] lines = currentText.split("\n");
                        for (int idx = 0; idx < lines.length; idx++) {
                            if (idx == lines.length - 1) {
                                if (lines[idx].startsWith(" " + (idx + 1) + ". ")) {
                                    if (!lines[idx].equals(" " + (idx + 1) + ". ")) {
                                        newText = newText + " " + (idx + 1) + ". " + lines[idx].substring(4);
                                    }
                                } else {
                                    newText = newText + " " + (idx + 1) + ". " + lines[idx];
                                }
                            } else if (idx == 0) {
                                newText = lines[idx] + "\n";
                            } else if (lines[idx].startsWith(" " + (idx + 1) + ". ")) {
                                newText = newText + " " + (idx + 1) + ". " + lines[idx].substring(4) + "\n";
                            } else {
                                newText = newText + " " + (idx + 1) + ". " + lines[idx] + "\n";
                            }
                        }
                    } else {
                        // A single numbered line is left unchanged.
                        newText = currentText;
                    }
                } else if (currentText.contains("\n")) {
                    String[] lines = currentText.split("\n");
                    for (int idx = 0; idx < lines.length; idx++) {
                        if (idx == lines.length - 1) {
                            newText = newText + " " + (idx + 1) + ". " + lines[idx];
                        } else if (idx == 0) {
                            newText = " 1. " + lines[idx] + "\n";
                        } else {
                            newText = newText + " " + (idx + 1) + ". " + lines[idx] + "\n";
                        }
                    }
                } else {
                    newText = " 1. " + currentText;
                }
                // Only the target changes: textInput keeps what was typed, and the list form lives
                // on the sticker.
                stickerTextView.setText(newText);
                stickerTextView.updateBounds();
                stickerTextView.invalidate();
                controlButtonView.invalidate();
            } else {
                // Empty text becomes a lone " 1. " marker.
                stickerTextView.setText(" 1. ");
                stickerTextView.updateBounds();
                stickerTextView.invalidate();
                controlButtonView.invalidate();
            }
        }
        // Same conversion for a StickerView target, without the updateBounds step.
        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
            String currentStickerText = stickerView.getSticker().getText();
            if (!TextUtils.isEmpty(currentStickerText)) {
                if (currentStickerText.startsWith(" • ")) {
                    if (currentStickerText.contains("\n")) {
                        String[] lines = currentStickerText.split("\n");
                        for (int idx = 0; idx < lines.length; idx++) {
                            if (idx == lines.length - 1) {
                                if (lines[idx].startsWith(" • ")) {
                                    newText = newText + " " + (idx + 1) + ". " + lines[idx].substring(3);
                                } else {
                                    newText = newText + " " + (idx + 1) + ". " + lines[idx];
                                }
                            } else if (idx == 0) {
                                newText = " 1. " + lines[idx].substring(3) + "\n";
                            } else if (lines[idx].startsWith(" • ")) {
                                newText = newText + " " + (idx + 1) + ". " + lines[idx].substring(3) + "\n";
                            } else {
                                newText = newText + " " + (idx + 1) + ". " + lines[idx] + "\n";
                            }
                        }
                    } else {
                        newText = currentStickerText.replace(" • ", " 1. ");
                    }
                } else if (currentStickerText.startsWith(" 1. ")) {
                    if (currentStickerText.contains("\n")) {
                        String[] lines = currentStickerText.split("\n");
                        for (int idx = 0; idx < lines.length; idx++) {
                            if (idx == lines.length - 1) {
                                if (lines[idx].startsWith(" " + (idx + 1) + ". ")) {
                                    if (!lines[idx].equals(" " + (idx + 1) + ". ")) {
                                        newText = newText + " " + (idx + 1) + ". " + lines[idx].substring(4);
                                    }
                                } else {
                                    newText = newText + " " + (idx + 1) + ". " + lines[idx];
                                }
                            } else if (idx == 0) {
                                newText = lines[idx] + "\n";
                            } else if (lines[idx].startsWith(" " + (idx + 1) + ". ")) {
                                newText = newText + " " + (idx + 1) + ". " + lines[idx].substring(4) + "\n";
                            } else {
                                newText = newText + " " + (idx + 1) + ". " + lines[idx] + "\n";
                            }
                        }
                    } else {
                        newText = currentStickerText;
                    }
                } else if (currentStickerText.contains("\n")) {
                    String[] lines = currentStickerText.split("\n");
                    for (int idx = 0; idx < lines.length; idx++) {
                        if (idx == lines.length - 1) {
                            newText = newText + " " + (idx + 1) + ". " + lines[idx];
                        } else if (idx == 0) {
                            newText = " 1. " + lines[idx] + "\n";
                        } else {
                            newText = newText + " " + (idx + 1) + ". " + lines[idx] + "\n";
                        }
                    }
                } else {
                    newText = " 1. " + currentStickerText;
                }
                stickerView.getSticker().setText(newText);
                stickerView.invalidate();
                controlButtonView.invalidate();
            } else {
                stickerView.getSticker().setText(" 1. ");
                stickerView.invalidate();
                controlButtonView.invalidate();
            }
        }
    }

    // Turns the text (plain or numbered) into a bulleted list, one item per line.
    private void applyBulletList() {
        // Mirror of applyNumberedList for bullets. The text watcher calls it when typed text
        // starts with " • ". The bullet icon gets the highlight tint and the number icon turns
        // white.
        bulletIcon.setColorFilter(getResources().getColor(ColorIds.highlight));
        numberIcon.setColorFilter(-1);
        String newText = "";
        if (stickerTextView != null) {
            stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
            String currentText = stickerTextView.getText();
            if (!TextUtils.isEmpty(currentText)) {
                // Numbered text. A line's " n. " prefix becomes " • " when it matches the line's
                // own position; other lines just get " • " in front. " 1. a\n 2. b" becomes " •
                // a\n • b".
                if (currentText.startsWith(" 1. ")) {
                    if (currentText.contains("\n")) {
                        String[] lines = currentText.split("\n");
                        for (int idx = 0; idx < lines.length; idx++) {
                            if (idx == lines.length - 1) {
                                if (lines[idx].startsWith(" " + (idx + 1) + ". ")) {
                                    newText = newText + " • " + lines[idx].substring(4);
                                } else {
                                    newText = newText + " • " + lines[idx];
                                }
                            } else if (idx == 0) {
                                // The first line's four-character " 1. " is cut without a check.
                                newText = " • " + lines[idx].substring(4) + "\n";
                            } else if (lines[idx].startsWith(" " + (idx + 1) + ". ")) {
                                newText = newText + " • " + lines[idx].substring(4) + "\n";
                            } else {
                                newText = newText + " • " + lines[idx] + "\n";
                            }
                        }
                    } else {
                        newText = currentText.replace(" 1. ", " • ");
                    }
                } else if (currentText.startsWith(" • ")) {
                    if (currentText.contains("\n")) {
                        String[] lines = currentText.split("\n");
                        for (int idx = 0; idx < lines.length; idx++) {
                            if (idx == lines.length - 1) {
                                if (lines[idx].startsWith(" • ")) {
                                    if (!lines[idx].equals(" • ")) {
                                        newText = newText + " • " + lines[idx].substring(3);
                                    }
                                } else {
                                    newText = newText + " • " + lines[idx];
                                }
                            } else if (idx == 0) {
                                newText = lines[idx] + "\n";
                            } else if (lines[idx].startsWith(" • ")) {
                                newText = newText + " • " + lines[idx].substring(3) + "\n";
                            } else {
                                newText = newText + " • " + lines[idx] + "\n";
                            }
                        }
                    } else {
                        newText = currentText;
                    }
                } else if (currentText.contains("\n")) {
                    String[] lines = currentText.split("\n");
                    for (int idx = 0; idx < lines.length; idx++) {
                        if (idx == lines.length - 1) {
                            newText = newText + " • " + lines[idx];
                        } else if (idx == 0) {
                            newText = " • " + lines[idx] + "\n";
                        } else {
                            newText = newText + " • " + lines[idx] + "\n";
                        }
                    }
                } else {
                    newText = " • " + currentText;
                }
                stickerTextView.setText(newText);
                stickerTextView.updateBounds();
                stickerTextView.invalidate();
                controlButtonView.invalidate();
            } else {
                // Empty text becomes a lone bullet marker.
                stickerTextView.setText(" • ");
                stickerTextView.updateBounds();
                stickerTextView.invalidate();
                controlButtonView.invalidate();
            }
        }
        // Same conversion for a StickerView target, without updateBounds.
        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
            String currentStickerText = stickerView.getSticker().getText();
            if (!TextUtils.isEmpty(currentStickerText)) {
                if (currentStickerText.startsWith(" 1. ")) {
                    if (currentStickerText.contains("\n")) {
                        String[] lines = currentStickerText.split("\n");
                        for (int idx = 0; idx < lines.length; idx++) {
                            if (idx == lines.length - 1) {
                                if (lines[idx].startsWith(" " + (idx + 1) + ". ")) {
                                    newText = newText + " • " + lines[idx].substring(4);
                                } else {
                                    newText = newText + " • " + lines[idx];
                                }
                            } else if (idx == 0) {
                                newText = " • " + lines[idx].substring(4) + "\n";
                            } else if (lines[idx].startsWith(" " + (idx + 1) + ". ")) {
                                newText = newText + " • " + lines[idx].substring(4) + "\n";
                            } else {
                                newText = newText + " • " + lines[idx] + "\n";
                            }
                        }
                    } else {
                        newText = currentStickerText.replace(" 1. ", " • ");
                    }
                } else if (currentStickerText.startsWith(" • ")) {
                    if (currentStickerText.contains("\n")) {
                        String[] lines = currentStickerText.split("\n");
                        for (int idx = 0; idx < lines.length; idx++) {
                            if (idx == lines.length - 1) {
                                if (lines[idx].startsWith(" • ")) {
                                    if (!lines[idx].equals(" • ")) {
                                        newText = newText + " • " + lines[idx].substring(3);
                                    }
                                } else {
                                    newText = newText + " • " + lines[idx];
                                }
                            } else if (idx == 0) {
                                newText = lines[idx] + "\n";
                            } else if (lines[idx].startsWith(" • ")) {
                                newText = newText + " • " + lines[idx].substring(3) + "\n";
                            } else {
                                newText = newText + " • " + lines[idx] + "\n";
                            }
                        }
                    } else {
                        newText = currentStickerText;
                    }
                } else if (currentStickerText.contains("\n")) {
                    String[] lines = currentStickerText.split("\n");
                    for (int idx = 0; idx < lines.length; idx++) {
                        if (idx == lines.length - 1) {
                            newText = newText + " • " + lines[idx];
                        } else if (idx == 0) {
                            newText = " • " + lines[idx] + "\n";
                        } else {
                            newText = newText + " • " + lines[idx] + "\n";
                        }
                    }
                } else {
                    newText = " • " + currentStickerText;
                }
                stickerView.getSticker().setText(newText);
                stickerView.invalidate();
                controlButtonView.invalidate();
            } else {
                stickerView.getSticker().setText(" • ");
                stickerView.invalidate();
                controlButtonView.invalidate();
            }
        }
    }

    // Grows the panel with the number of text lines and keeps the last line of the input visible.
    private void adjustPanelHeight() {
        // Without a live activity nothing is resized or scrolled.
        int baseHeight;
        int extraHeight;
        if (!FragmentUtil.isActivityValid(getActivity())) {
            return;
        }
        if (stickerTextView != null) {
            // The base is the panel height stored in ImageUtil.offsetY when a keyboard first
            // showed, or 392dp before then. Each extra line adds 20dp up to five lines: 3 lines
            // give base + 40dp, and 7 lines still give base + 80dp.
            if (ImageUtil.offsetY != 0.0f) {
                baseHeight = (int) ImageUtil.offsetY;
            } else {
                baseHeight = DensityUtil.dp2px(392.0f);
            }
            int lineCount = stickerTextView.getTextLineCount();
            if (rootView != null) {
                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                if (lineCount == 2) {
                    layoutParams.height = baseHeight + DensityUtil.dp2px(20.0f);
                } else if (lineCount == 3) {
                    layoutParams.height = baseHeight + DensityUtil.dp2px(40.0f);
                } else if (lineCount == 4) {
                    layoutParams.height = baseHeight + DensityUtil.dp2px(60.0f);
                } else if (lineCount >= 5) {
                    layoutParams.height = baseHeight + DensityUtil.dp2px(80.0f);
                } else {
                    layoutParams.height = baseHeight;
                }
                rootView.setLayoutParams(layoutParams);
            }
            // Scrolls the input so its last line is visible. overflow is how far the last line's
            // bottom lies below the visible area: a bottom at 300px, scroll 0 and height 250px
            // give 50, so it scrolls by 50px plus 10dp. Nothing scrolls while the input has no
            // layout yet.
            if (lineCount >= 2) {
                Layout innerLayout = textInput.getLayout();
                if (innerLayout != null) {
                    int overflow = innerLayout.getLineBottom(textInput.getLineCount() - 1) - textInput.getScrollY() - textInput.getHeight();
                    if (overflow > 0) {
                        textInput.scrollBy(0, overflow + DensityUtil.dp2px(10.0f));
                    }
                }
            }
        }
        // Same sizing for a StickerView target, using the sticker's own line count. If both
        // targets are set, this second pass decides the final height.
        if (stickerView != null) {
            if (ImageUtil.offsetY != 0.0f) {
                extraHeight = (int) ImageUtil.offsetY;
            } else {
                extraHeight = DensityUtil.dp2px(392.0f);
            }
            int lineCount = stickerView.getSticker().getLineCount();
            if (rootView != null) {
                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                if (lineCount == 2) {
                    layoutParams.height = extraHeight + DensityUtil.dp2px(20.0f);
                } else if (lineCount == 3) {
                    layoutParams.height = extraHeight + DensityUtil.dp2px(40.0f);
                } else if (lineCount == 4) {
                    layoutParams.height = extraHeight + DensityUtil.dp2px(60.0f);
                } else if (lineCount >= 5) {
                    layoutParams.height = extraHeight + DensityUtil.dp2px(80.0f);
                } else {
                    layoutParams.height = extraHeight;
                }
                rootView.setLayoutParams(layoutParams);
            }
            if (lineCount >= 2) {
                Layout innerLayout = textInput.getLayout();
                if (innerLayout != null) {
                    int overflow = innerLayout.getLineBottom(textInput.getLineCount() - 1) - textInput.getScrollY() - textInput.getHeight();
                    if (overflow > 0) {
                        textInput.scrollBy(0, overflow + DensityUtil.dp2px(10.0f));
                    }
                }
            }
        }
    }

    /**
     * Maps each flag to its tab icon's on or off image: boldOn to alignLeftIcon, colorMode to
     * alignCenterIcon, alignLeftOn to alignLeftIcon2, alignCenterOn to alignCenterIcon2,
     * alignPanelActive to alignIconLeft and alignMode to bubbleToggleIcon.
     */
    private void refreshStyleIcons() {
        alignLeftIcon.setImageResource(boldOn ? ResourceIds.boldOnIcon : ResourceIds.boldOffIcon);
        alignCenterIcon.setImageResource(colorMode ? ResourceIds.closeOnIcon : ResourceIds.closeOffIcon);
        alignLeftIcon2.setImageResource(alignLeftOn ? ResourceIds.alignLeftOnIcon : ResourceIds.alignLeftOffIcon);
        alignCenterIcon2.setImageResource(alignCenterOn ? ResourceIds.alignCenterOnIcon : ResourceIds.alignCenterOffIcon);
        alignIconLeft.setImageResource(alignPanelActive ? ResourceIds.alignPanelOnIcon : ResourceIds.alignPanelOffIcon);
        bubbleToggleIcon.setImageResource(alignMode ? ResourceIds.alignModeOnIcon : ResourceIds.alignModeOffIcon);
    }

    /**
     * Applies a solid text colour given as a hex string, clears any gradient, and paints closeIcon
     * with the colour as a preview. The swatch bitmap is copied because decodeResource normally
     * returns an immutable bitmap and eraseColor needs a mutable one. Color.parseColor throws
     * IllegalArgumentException on a malformed string, and that exception reaches the caller.
     */
    private void applyTextColor(String hexColor) {
        Bitmap originalBitmap;
        Bitmap coloredBitmap;
        if (stickerTextView != null) {
            stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
            originalBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.colorSwatch);
            coloredBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            coloredBitmap.eraseColor(Color.parseColor(hexColor));
            // "#010101" gets a frame background behind the preview; every other colour clears it
            // with resource 0.
            if (hexColor.equals("#010101")) {
                colorFrame.setBackgroundResource(ResourceIds.blackColorBackground);
            } else {
                colorFrame.setBackgroundResource(0);
            }
            closeIcon.setImageBitmap(coloredBitmap);
            stickerTextView.setFontColor(hexColor);
            stickerTextView.clearGradient();
            stickerTextView.invalidate();
        }
        // A StickerView target gets the same preview and colour. With both targets set, the swatch
        // is decoded twice and the second preview replaces the first.
        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
            originalBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.colorSwatch);
            coloredBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            coloredBitmap.eraseColor(Color.parseColor(hexColor));
            if (hexColor.equals("#010101")) {
                colorFrame.setBackgroundResource(ResourceIds.blackColorBackground);
            } else {
                colorFrame.setBackgroundResource(0);
            }
            closeIcon.setImageBitmap(coloredBitmap);
            stickerView.getSticker().setColorHex(hexColor);
            stickerView.getSticker().clearTextGradient();
            stickerView.invalidate();
        }
    }

    /**
     * Applies a font by path, from FontAdapter's onFontSelected. The StickerTextView branch also
     * needs a listener on the target, so a target without one keeps its font.
     */
    private void applyFontPath(String fontPath) {
        if (stickerTextView != null && stickerTextView.getOnStickerTextActionListener() != null) {
            stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
            stickerTextView.setFontPath(fontPath);
            stickerTextView.updateBounds();
            stickerTextView.invalidate();
            controlButtonView.invalidate();
        }
        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
            stickerView.getSticker().setFontPath(fontPath);
            stickerView.invalidate();
            controlButtonView.invalidate();
        }
    }

    /**
     * Applies the downloaded font at list position fontIndex. Each target resolves the path
     * through getFontPath on its own, so both throw for the same bad index.
     */
    private void applyFontByIndex(int fontIndex) {
        if (stickerTextView != null && stickerTextView.getOnStickerTextActionListener() != null) {
            stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
            stickerTextView.setFontPath(getFontPath(appContext.getApplicationContext(), fontIndex));
            stickerTextView.updateBounds();
            stickerTextView.invalidate();
            controlButtonView.invalidate();
        }
        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
            stickerView.getSticker().setFontPath(getFontPath(appContext.getApplicationContext(), fontIndex));
            stickerView.invalidate();
            controlButtonView.invalidate();
        }
    }
    /**
     * strokeStyleList shows styleItemAdapter and backgroundColorList shows backgroundColorAdapter.
     */
    private RecyclerView strokeStyleList;
    private RecyclerView backgroundColorList;
    private FrameLayout closeTextFrame;
    /**
     * bulletButton and numberButton toggle list markers on the target's text.
     */
    private LinearLayout bulletButton;
    private LinearLayout numberButton;
    /**
     * Container of the hex colour picker. onHexColorEntered and onColorSelected act only while it
     * is visible.
     */
    private View overlayView;
    /**
     * Found under ViewIds.fontListView, but setupRecyclerViews gives it the six-column
     * colorListAdapter.
     */
    private RecyclerView colorRecycler;
    /**
     * First of the four sub-panels chosen by the text tabs. Its touch listener consumes every
     * touch.
     */
    private LinearLayout mainPanel;
    /**
     * Shadow colour row backed by shadowColorAdapter.
     */
    private RecyclerView shadowColorList;

    /**
     * Back icon. It hides the keyboard, shows mainPanel and hides the other panels. alignCenterOn
     * and alignPanel2 are left as they were, so a pending apply can still run on the next keyboard
     * hide.
     */
    private final class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(getActivity());
            } catch (Exception e) {
            }
            boldOn = false;
            colorMode = false;
            alignLeftOn = false;
            alignPanelActive = false;
            alignMode = false;
            refreshStyleIcons();
            // mainPanel is shown here; the tab listeners never hide it.
            mainPanel.setVisibility(View.VISIBLE);
            fontPanel2.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            alignPanel3.setVisibility(View.GONE);
        }
    }

    /**
     * Opens colorPanel with colorMode on and every other mode off. Clearing alignCenterOn stops
     * onPendingApply from applying values still waiting in the input boxes.
     */
    private final class FontPanelClickListener implements View.OnClickListener {
        /**
         * Opened by alignCenterIcon, by triggerPanelClick and by the receiver's selectedIndex 2.
         */
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(getActivity());
            } catch (Exception e) {
            }
            boldOn = false;
            colorMode = true;
            alignLeftOn = false;
            alignCenterOn = false;
            alignPanelActive = false;
            alignMode = false;
            refreshStyleIcons();
            colorPanel.setVisibility(View.VISIBLE);
            fontPanel2.setVisibility(View.GONE);
            alignPanel2.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            alignPanel3.setVisibility(View.GONE);
        }
    }

    /**
     * Finds every view, wires listeners and adapters, and loads the font list. onActivityCreated
     * runs it once, on its first call, after rootView exists. Several click handlers use fields
     * that are only assigned further down this method, which works because no click can arrive
     * before the method returns.
     */
    private void bindViews() {
        SpannableString spannableString = new SpannableString(getResources().getString(StringIds.textInputHint));
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Back icon; BackClickListener returns the panel to mainPanel.
        backIcon = (ImageView) rootView.findViewById(ViewIds.backIcon);
        backIcon.setOnClickListener(new BackClickListener());
        colorFrame = (FrameLayout) rootView.findViewById(ViewIds.colorFrame);
        closeIcon = (ImageView) rootView.findViewById(ViewIds.closeIcon);
        mainPanel = (LinearLayout) rootView.findViewById(ViewIds.mainPanel);
        fontPanel2 = (LinearLayout) rootView.findViewById(ViewIds.fontPanel2);

        // Tab icons. alignLeftIcon shows alignPanel, alignCenterIcon shows colorPanel,
        // alignLeftIcon2 shows fontPanel2, alignCenterIcon2 shows alignPanel2, alignIconLeft shows
        // artPanel and bubbleToggleIcon shows alignPanel3.
        alignLeftIcon = (ImageView) rootView.findViewById(ViewIds.alignLeftIcon);
        alignLeftIcon.setOnClickListener(new EditClickListener());
        alignCenterIcon = (ImageView) rootView.findViewById(ViewIds.alignCenterIcon);
        alignCenterIcon.setOnClickListener(new FontPanelClickListener());
        alignLeftIcon2 = (ImageView) rootView.findViewById(ViewIds.alignLeftIcon2);
        alignLeftIcon2.setOnClickListener(new FontClickListener());
        alignCenterIcon2 = (ImageView) rootView.findViewById(ViewIds.alignCenterIcon2);
        alignCenterIcon2.setOnClickListener(new ListClickListener());
        alignIconLeft = (ImageView) rootView.findViewById(ViewIds.alignIconLeft);
        alignIconLeft.setOnClickListener(new ColorTabClickListener());
        bubbleToggleIcon = (ImageView) rootView.findViewById(ViewIds.bubbleToggleIcon);
        bubbleToggleIcon.setOnClickListener(new AlignClickListener());

        // recyclerView is the vertical font list. colorRecycler gets colorListAdapter in
        // setupRecyclerViews.
        colorRecycler = (RecyclerView) rootView.findViewById(ViewIds.fontListView);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.fontRecyclerView);
        RecyclerView.LayoutManager layoutManager3 = new LinearLayoutManager(appContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager3);

        // Four text tabs, each choosing one of mainPanel, alignSubPanel, stylePanel and
        // fontSubPanel. Their click handlers are set further down.
        tabAlignText = (TextView) rootView.findViewById(ViewIds.tabAlignText);
        cancelText = (TextView) rootView.findViewById(ViewIds.cancelText);
        confirmText = (TextView) rootView.findViewById(ViewIds.confirmText);
        deleteText = (TextView) rootView.findViewById(ViewIds.deleteText);

        alignPanel2 = (LinearLayout) rootView.findViewById(ViewIds.fillPanel);
        alignSubPanel = (RelativeLayout) rootView.findViewById(ViewIds.alignSubPanel);
        stylePanel = (RelativeLayout) rootView.findViewById(ViewIds.stylePanel);
        fontSubPanel = (RelativeLayout) rootView.findViewById(ViewIds.fontSubPanel);

        alignLeftButton = (ImageView) rootView.findViewById(ViewIds.alignLeftButton);
        alignCenterButton = (ImageView) rootView.findViewById(ViewIds.alignCenterButton);

        alignRightButton = (ImageView) rootView.findViewById(ViewIds.alignRightButton);
        alignIconRight = (ImageView) rootView.findViewById(ViewIds.alignIconRight);

        capsButton = (ImageView) rootView.findViewById(ViewIds.capsButton);

        fontSizeButton = (ImageView) rootView.findViewById(ViewIds.fontSizeButton);

        boldIcon = (ImageView) rootView.findViewById(ViewIds.boldIcon);

        colorTopIcon = (ImageView) rootView.findViewById(ViewIds.colorTopIcon);

        colorMidIcon = (ImageView) rootView.findViewById(ViewIds.colorMidIcon);

        capitalizeButton = (ImageView) rootView.findViewById(ViewIds.capitalizeButton);
        closeOverlayFrame = (FrameLayout) rootView.findViewById(ViewIds.closeOverlayFrame);
        colorIcon = (ImageView) rootView.findViewById(ViewIds.colorIcon);

        // The fragment itself handles clicks on the alignment, style, case and rotate buttons, in
        // onClick.
        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);

        alignIconRight.setOnClickListener(this);
        capsButton.setOnClickListener(this);

        fontSizeButton.setOnClickListener(this);
        boldIcon.setOnClickListener(this);
        colorTopIcon.setOnClickListener(this);
        colorMidIcon.setOnClickListener(this);
        capitalizeButton.setOnClickListener(this);
        colorIcon.setOnClickListener(this);

        // fontSizeSeekBar and the four spacing and bend bars all report to this fragment's
        // onProgressChanged, which acts only on user drags.
        fontSizeSeekBar = (SeekBar) rootView.findViewById(ViewIds.fontSizeSeekBar);
        fontSizeInput = (EditText) rootView.findViewById(ViewIds.fontSizeInput);
        letterSpacingInput = (EditText) rootView.findViewById(ViewIds.letterSpacingInput);
        lineSpacingInput = (EditText) rootView.findViewById(ViewIds.lineSpacingInput);

        bendingInput = (EditText) rootView.findViewById(ViewIds.bendingInput);
        bendingOffsetXInput = (EditText) rootView.findViewById(ViewIds.bendingOffsetXInput);
        bendingOffsetYInput = (EditText) rootView.findViewById(ViewIds.bendingOffsetYInput);

        fontSizeSeekBar.setOnSeekBarChangeListener(this);

        // colorPanel and alignPanel take the ViewIds named alignPanel and alignPanel3
        // respectively.
        colorPanel = (LinearLayout) rootView.findViewById(ViewIds.alignPanel);
        alignPanel = (LinearLayout) rootView.findViewById(ViewIds.alignPanel3);

        textInput = (EditText) rootView.findViewById(ViewIds.textInput);
        // Scrolling movement lets adjustPanelHeight scroll the box to its last line.
        textInput.setMovementMethod(ScrollingMovementMethod.getInstance());

        fillColorList = (RecyclerView) rootView.findViewById(ViewIds.fillColorList);
        // clickBlocker is made clickable so taps on it stop there and do not fall through.
        rootView.findViewById(ViewIds.clickBlocker).setClickable(true);
        letterSpacingSeekBar = (SeekBar) rootView.findViewById(ViewIds.letterSpacingSeekBar);
        letterSpacingSeekBar.setOnSeekBarChangeListener(this);
        lineSpacingSeekBar = (SeekBar) rootView.findViewById(ViewIds.lineSpacingSeekBar);
        lineSpacingSeekBar.setOnSeekBarChangeListener(this);
        bendingSeekBar = (SeekBar) rootView.findViewById(ViewIds.bendingSeekBar);
        bendingSeekBar.setOnSeekBarChangeListener(this);
        bendingOffsetXSeekBar = (SeekBar) rootView.findViewById(ViewIds.bendingOffsetXSeekBar);
        bendingOffsetXSeekBar.setOnSeekBarChangeListener(this);
        bendingOffsetYSeekBar = (SeekBar) rootView.findViewById(ViewIds.bendingOffsetYSeekBar);
        bendingOffsetYSeekBar.setOnSeekBarChangeListener(this);

        // Needs fillColorList and colorRecycler, both found above.
        setupRecyclerViews();

        mainPanel.setClickable(false);
        // Returning true consumes every touch on mainPanel, so the touches do not reach views
        // behind it.
        mainPanel.setOnTouchListener((view, event) -> {
            return true;
        });

        overlayView = rootView.findViewById(ViewIds.colorPickerContainer);

        // 添加颜色选择器
        hexColorFragment = new HexColorFragment();
        // The fragment takes the picker's colour callbacks. commit is asynchronous, so the picker
        // is attached only after this method returns.
        hexColorFragment.setOnColorChangedListener(this);
        getChildFragmentManager().beginTransaction().replace(ViewIds.colorPickerContainer, hexColorFragment).commit();
        // The font config is read from the data directory. Without the file it is downloaded, and
        // the download callback builds fontAdapter itself, so either path ends with the font list
        // filled.
        String fontParentPath = PathUtil.getDataDir(appContext) + File.separator + "fonts_cfg.txt";
        File fontConfig = new File(fontParentPath);
        if (!FileUtil.isFileExists(fontConfig)) {
            downloadFontConfig("https://cdn.example/fonts_cfg/fonts_cfg.txt");
        } else {
            // readLine drops line breaks, so the lines are joined into one string; JSON allows
            // that between tokens.
            StringBuilder sb = new StringBuilder();
            FileInputStream fileInputStream = null;
            BufferedReader br = null;
            try {
                fileInputStream = new FileInputStream(fontConfig);
                br = new BufferedReader(new InputStreamReader(fileInputStream));
                String line;
                //一次读一行，读入null时文件结束
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != fileInputStream) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (null != br) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }

            // An empty file leaves the font list without an adapter.
            String jsonString = sb.toString();
            // 确保text非空
            if (!TextUtils.isEmpty(jsonString)) {
                // 解析字体配置
                fontInfoList = FontParser.parseFonts(jsonString);

                fontAdapter = new FontAdapter(appContext, fontFileNames, fontInfoList);
                fontAdapter.setOnItemClickListener(this);
                // 确保recyclerView非空
                if (recyclerView != null) {
                    recyclerView.setAdapter(fontAdapter);
                }
            }
        }

        // Each text tab colours itself active and the other three inactive, and shows only its own
        // sub-panel.
        tabAlignText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabAlignText.setTextColor(getResources().getColor(ColorIds.activeColor));
                cancelText.setTextColor(getResources().getColor(ColorIds.inactiveColor));
                confirmText.setTextColor(getResources().getColor(ColorIds.inactiveColor));
                deleteText.setTextColor(getResources().getColor(ColorIds.inactiveColor));

                mainPanel.setVisibility(View.VISIBLE);
                alignSubPanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                fontSubPanel.setVisibility(View.GONE);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabAlignText.setTextColor(getResources().getColor(ColorIds.inactiveColor));
                cancelText.setTextColor(getResources().getColor(ColorIds.activeColor));
                confirmText.setTextColor(getResources().getColor(ColorIds.inactiveColor));
                deleteText.setTextColor(getResources().getColor(ColorIds.inactiveColor));

                mainPanel.setVisibility(View.GONE);
                alignSubPanel.setVisibility(View.VISIBLE);
                stylePanel.setVisibility(View.GONE);
                fontSubPanel.setVisibility(View.GONE);
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabAlignText.setTextColor(getResources().getColor(ColorIds.inactiveColor));
                cancelText.setTextColor(getResources().getColor(ColorIds.inactiveColor));
                confirmText.setTextColor(getResources().getColor(ColorIds.activeColor));
                deleteText.setTextColor(getResources().getColor(ColorIds.inactiveColor));

                mainPanel.setVisibility(View.GONE);
                alignSubPanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.VISIBLE);
                fontSubPanel.setVisibility(View.GONE);
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabAlignText.setTextColor(getResources().getColor(ColorIds.inactiveColor));
                cancelText.setTextColor(getResources().getColor(ColorIds.inactiveColor));
                confirmText.setTextColor(getResources().getColor(ColorIds.inactiveColor));
                deleteText.setTextColor(getResources().getColor(ColorIds.activeColor));

                mainPanel.setVisibility(View.GONE);
                alignSubPanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                fontSubPanel.setVisibility(View.VISIBLE);
            }
        });

        // Selects the first text tab at start, so mainPanel is the visible sub-panel.
        tabAlignText.performClick();

        // onTextChanged pushes the raw text to the target, then afterTextChanged rewrites it as a
        // list when it starts with a marker. TextWatcher calls them in that order, so the target
        // ends up with the list form. Any setText on textInput, including those in the case
        // buttons and refreshTextInput, runs this watcher too.
        textInput.addTextChangedListener(new TextWatcher() {
            // 在editText的内容改变节点的回调
            @Override
            public void afterTextChanged(Editable editable) {
                // A leading marker means list mode: each typed change is passed through
                // applyBulletList or applyNumberedList, so a new line gets its own marker.
                String text = editable.toString();
                if (!TextUtils.isEmpty(text)) {
                    if (text.startsWith(" • ")) {
                        applyBulletList();
                    } else if (text.startsWith(" 1. ")) {
                        applyNumberedList();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole text is copied to the target on each change.
                if (stickerTextView != null) {
                    stickerTextView.setText(s.toString());

                    // The bent-text width is rebuilt only while puzzleActivity.bottomPanel is
                    // visible, and only when the text differs from currentText. onTextChanged also
                    // fires when the content is set to the same string again.
                    if (puzzleActivity.bottomPanel.getVisibility() == View.VISIBLE) {
                        //文字变化时重新计算弯曲文字宽度
                        if (!s.toString().equals(currentText)) {
                            stickerTextView.clampCalculateWidth();
                            stickerTextView.rebuildLayout();
                            stickerTextView.updateBounds();
                            currentText = s.toString();
                        }
                    }
                    // Centres the text on the bent path when the path is longer: half the spare
                    // length goes to the horizontal offset. A path of 500 and text of 300 give
                    // 100; a path of 600 and text of 300 give 150 to the sticker, while the bar
                    // and box show 100.
                    if (stickerTextView.pathLength > stickerTextView.pathTextWidth) {
                        int offsetXValue = Math.round((stickerTextView.pathLength - stickerTextView.pathTextWidth) / 2);
                        stickerTextView.setBendingOffsetXValue(offsetXValue);
                        bendingOffsetXSeekBar.setProgress(offsetXValue > 100 ? 100 : offsetXValue);
                        bendingOffsetXInput.setText(String.valueOf(offsetXValue > 100 ? 100 : offsetXValue));
                    }

                    stickerTextView.invalidate();
                    controlButtonView.invalidate();
                }

                if (stickerView != null) {
                    stickerView.getSticker().setText(s.toString());

                    if (stickerView.getSticker().pathLength > stickerView.getSticker().textLength) {
                        // Same rule for stickerView, with the renderer's pathLength and
                        // textLength. The uncapped value goes to the sticker.
                        int offsetXValue = Math.round((stickerView.getSticker().pathLength - stickerView.getSticker().textLength) / 2);
                        stickerView.getSticker().setPathHOffset(offsetXValue);
                        bendingOffsetXSeekBar.setProgress(offsetXValue > 100 ? 100 : offsetXValue);
                        bendingOffsetXInput.setText(String.valueOf(offsetXValue > 100 ? 100 : offsetXValue));
                    }

                    stickerView.invalidate();
                    controlButtonView.invalidate();
                }
                // 如果内容为空，恢复按钮默认颜色
                if (TextUtils.isEmpty(s)) {
                    colorTopIcon.setColorFilter(Color.WHITE);
                    colorMidIcon.setColorFilter(Color.WHITE);
                    capitalizeButton.setColorFilter(Color.WHITE);
                }

                // Height and scroll are updated after every change, for either target.
                adjustPanelHeight();
            }
        });

        // 添加长按选择全部功能
        textInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 长按时选择全部文本
                textInput.selectAll();
                return true;
            }
        });

        // Shadow colour row. Code 0 removes the shadow colour, 11 starts absorb mode 9, and any
        // other value is a colour.
        shadowPanel = (LinearLayout) rootView.findViewById(ViewIds.shadowPanel);
        shadowColorList = (RecyclerView) rootView.findViewById(ViewIds.shadowColorList);
        shadowColorAdapter = new ColorGridAdapter(getContext().getApplicationContext());
        shadowColorList.setAdapter(shadowColorAdapter);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext());
        layoutManager1.setOrientation(androidx.recyclerview.widget.RecyclerView.HORIZONTAL);
        shadowColorList.setLayoutManager(layoutManager1);

        // One decoration instance, 12dp on each side, is shared by the four horizontal colour and
        // style lists.
        SpacingItemDecoration itemDecoration_strokeStyle = new SpacingItemDecoration();
        itemDecoration_strokeStyle.setLeftSpacing(DensityUtil.dp2px(12.0F));
        itemDecoration_strokeStyle.setRightSpacing(DensityUtil.dp2px(12.0F));
        shadowColorList.addItemDecoration(itemDecoration_strokeStyle);

        // 设置点击监听
        shadowColorAdapter.setOnColorItemClickListener(new ColorGridAdapter.OnColorGridClickListener() {
            @Override
            public void onColorSelected(int color) {
                // Code 0 removes the shadow colour only; the shadow panel and radius stay as they
                // are.
                if (color == 0) {
                    if (stickerTextView != null) {
                        stickerTextView.setShadowColor(null);
                    }
                    if (stickerView != null) {
                        stickerView.getSticker().setTextShadowColor(null);
                    }
                } else if (color == 11) {
                    puzzleActivity.startAbsorbMode((byte) 9);
                } else {
                    // alphaSeekBar is found further down this method and is set by the time a
                    // click arrives. If the bar was not already at 50, setProgress runs its
                    // listener, which sets radius 50 / 10 = 5 on each target before the explicit
                    // 5f below.
                    shadowPanel.setVisibility(View.VISIBLE);
                    alphaSeekBar.setProgress(50);
                    if (stickerTextView != null) {
                        stickerTextView.setShadowColor(formatColorHex(color));
                        stickerTextView.setShadowRadius(5f);
                    }
                    if (stickerView != null) {
                        stickerView.getSticker().setTextShadowColor(formatColorHex(color));
                        stickerView.getSticker().setShadowRadius(5f);
                    }
                }
            }
        });

        alphaValueText = (TextView) rootView.findViewById(ViewIds.alphaValueText);
        shadowXValue = (TextView) rootView.findViewById(ViewIds.shadowXValue);
        shadowYValue = (TextView) rootView.findViewById(ViewIds.shadowYValue);

        // Shadow radius is progress / 10, so 0–100 gives 0–10. The label shows the raw progress as
        // a percent. This listener also reacts to setProgress calls from code.
        alphaSeekBar = (SeekBar) rootView.findViewById(ViewIds.alphaSeekBar);
        alphaSeekBar.setMax(100);
        alphaSeekBar.setProgress(0);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alphaValueText.setText(alphaSeekBar.getProgress() + "%");
                if (stickerTextView != null) {
                    stickerTextView.setShadowRadius(progress / 10f);
                    stickerTextView.invalidate();
                }
                if (stickerView != null) {
                    stickerView.getSticker().setShadowRadius(progress / 10f);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Notifies each target's listener once per drag, before the first change.
                if (stickerTextView != null) {
                    stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
                }
                if (stickerView != null) {
                    stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Horizontal shadow offset: maximum 200 centred on 100, with dx = (progress − 100) / 10.
        // 130 gives 3 and "30%"; 70 gives −3 and "-30%".
        shadowXBar = (SeekBar) rootView.findViewById(ViewIds.shadowXBar);
        shadowXBar.setMax(200);
        shadowXBar.setProgress(100);
        shadowXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = shadowXBar.getProgress();
                if (value == 100) {
                    shadowXValue.setText("0%");
                } else if (value > 100) {
                    shadowXValue.setText(value - 100 + "%");
                } else if (value < 100) {
                    shadowXValue.setText(-(100 - value) + "%");
                }
                if (stickerTextView != null) {
                    stickerTextView.setShadowX((progress - 100) / 10f);
                    stickerTextView.invalidate();
                }
                if (stickerView != null) {
                    stickerView.getSticker().setShadowDx((progress - 100) / 10f);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (stickerTextView != null) {
                    stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
                }
                if (stickerView != null) {
                    stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Vertical shadow offset, mapped like shadowXBar: 85 gives dy −1.5 and "-15%".
        shadowSeekBar = (SeekBar) rootView.findViewById(ViewIds.shadowSeekBar);
        shadowSeekBar.setMax(200);
        shadowSeekBar.setProgress(100);
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = shadowSeekBar.getProgress();
                if (value == 100) {
                    shadowYValue.setText("0%");
                } else if (value > 100) {
                    shadowYValue.setText(value - 100 + "%");
                } else if (value < 100) {
                    shadowYValue.setText(-(100 - value) + "%");
                }
                if (stickerTextView != null) {
                    stickerTextView.setShadowY((progress - 100) / 10f);
                    stickerTextView.invalidate();
                }
                if (stickerView != null) {
                    stickerView.getSticker().setShadowDy((progress - 100) / 10f);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (stickerTextView != null) {
                    stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
                }
                if (stickerView != null) {
                    stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Stroke style list, sharing the horizontal spacing decoration.
        strokeStyleList = (RecyclerView) rootView.findViewById(ViewIds.strokeStyleList);
        styleItemAdapter = new StyleItemAdapter(getContext().getApplicationContext());
        strokeStyleList.setAdapter(styleItemAdapter);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager2.setOrientation(androidx.recyclerview.widget.RecyclerView.HORIZONTAL);
        strokeStyleList.setLayoutManager(layoutManager2);

        strokeStyleList.addItemDecoration(itemDecoration_strokeStyle);

        styleItemAdapter.setOnStyleItemClickListener(new StyleItemAdapter.OnStyleClickListener() {
            @Override
            public void onStyleSelected(int position, int textColor, int strokeColor) {
                if (stickerTextView != null) {
                    stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
                    confirmText.performClick();
                    stickerTextView.setStrokeStylePosition(position);
                    if (position == 0) {
                        outlineSizeSeekBar.setProgress(0);
                        colorAdapter.setSelectedPosition(-1);
                        colorAdapter.notifyDataSetChanged(); // 刷新数据适配器
                        stickerTextView.setFontColor("#000000");
                        stickerTextView.clearGradient();
                        stickerTextView.setStrokeColor(null);
                        stickerTextView.invalidate();
                    } else {
                        outlineSizeSeekBar.setProgress(5);
                        stickerTextView.setFontColor(formatColorHex(textColor));
                        stickerTextView.clearGradient();
                        stickerTextView.setStrokeColor(formatColorHex(strokeColor));
                        stickerTextView.invalidate();
                    }
                }

                if (stickerView != null) {
                    stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
                    confirmText.performClick();
                    stickerView.getSticker().setStrokeStylePosition(position);
                    if (position == 0) {
                        outlineSizeSeekBar.setProgress(0);
                        colorAdapter.setSelectedPosition(-1);
                        colorAdapter.notifyDataSetChanged(); // 刷新数据适配器
                        stickerView.getSticker().setColorHex("#000000");
                        stickerView.getSticker().clearTextGradient();
                        stickerView.getSticker().setStrokeColor(null);
                        stickerView.invalidate();
                    } else {
                        outlineSizeSeekBar.setProgress(5);
                        stickerView.getSticker().setColorHex(formatColorHex(textColor));
                        stickerView.getSticker().clearTextGradient();
                        stickerView.getSticker().setStrokeColor(formatColorHex(strokeColor));
                        stickerView.invalidate();
                    }
                }
            }
        });

        // Stroke colour row, with the same codes as the shadow row except that 11 starts absorb
        // mode 8.
        strokeSizePanel = (LinearLayout) rootView.findViewById(ViewIds.strokeSizePanel);
        colorListView = (RecyclerView) rootView.findViewById(ViewIds.colorListView);
        colorAdapter = new ColorAdapter(getContext().getApplicationContext());
        colorListView.setAdapter(colorAdapter);

        LinearLayoutManager layoutManager6 = new LinearLayoutManager(getContext());
        layoutManager6.setOrientation(androidx.recyclerview.widget.RecyclerView.HORIZONTAL);
        colorListView.setLayoutManager(layoutManager6);

        colorListView.addItemDecoration(itemDecoration_strokeStyle);

        // 设置点击监听
        colorAdapter.setOnColorItemClickListener(new ColorAdapter.OnColorClickListener() {
            @Override
            public void onColorSelected(int color) {
                if (color == 0) {
                    if (stickerTextView != null) {
                        stickerTextView.setStrokeColor(null);
                        stickerTextView.invalidate();
                    }
                    if (stickerView != null) {
                        stickerView.getSticker().setStrokeColor(null);
                        stickerView.invalidate();
                    }
                } else if (color == 11) {
                    puzzleActivity.startAbsorbMode((byte) 8);
                } else {
                    // A width of 0 is raised to 5 and any other width is kept. The width bar's
                    // listener writes the size to the targets.
                    strokeSizePanel.setVisibility(View.VISIBLE);
                    if (outlineSizeSeekBar.getProgress() == 0) {
                        outlineSizeSeekBar.setProgress(5);
                    }
                    if (stickerTextView != null) {
                        stickerTextView.setStrokeColor(formatColorHex(color));
                        stickerTextView.invalidate();
                    }
                    if (stickerView != null) {
                        stickerView.getSticker().setStrokeColor(formatColorHex(color));
                        stickerView.invalidate();
                    }
                }
            }
        });

        outlineSizeValue = (TextView) rootView.findViewById(ViewIds.outlineSizeValue);
        outlineSizeSeekBar = (SeekBar) rootView.findViewById(ViewIds.outlineSizeSeekBar);
        // Outline width. Progress 1–20 is the stroke size and 0 sets 0.1 instead. The label shows
        // ten times the progress, so 5 shows "50%".
        outlineSizeSeekBar.setMax(20);
        outlineSizeSeekBar.setProgress(0);
        outlineSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerTextView != null) {
                    outlineSizeValue.setText(outlineSizeSeekBar.getProgress() * 10 + "%");
                    if (progress == 0) {
                        stickerTextView.setStrokeSize(0.1f);
                    } else {
                        stickerTextView.setStrokeSize(progress * 1F);
                    }
                    stickerTextView.invalidate();
                }
                if (stickerView != null) {
                    outlineSizeValue.setText(outlineSizeSeekBar.getProgress() * 10 + "%");
                    if (progress == 0) {
                        stickerView.getSticker().setStrokeWidth(0.1f);
                    } else {
                        stickerView.getSticker().setStrokeWidth(progress * 1F);
                    }
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (stickerTextView != null) {
                    stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
                }
                if (stickerView != null) {
                    stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Text background row, used only by a StickerTextView target. Code 0 removes the
        // background and 11 starts absorb mode 10.
        backgroundPanel = (LinearLayout) rootView.findViewById(ViewIds.backgroundPanel);
        backgroundColorList = (RecyclerView) rootView.findViewById(ViewIds.backgroundColorList);
        backgroundColorAdapter = new ShapeAdapter(getContext().getApplicationContext());
        backgroundColorList.setAdapter(backgroundColorAdapter);

        LinearLayoutManager layoutManager5 = new LinearLayoutManager(getContext());
        layoutManager5.setOrientation(androidx.recyclerview.widget.RecyclerView.HORIZONTAL);
        backgroundColorList.setLayoutManager(layoutManager5);

        backgroundColorList.addItemDecoration(itemDecoration_strokeStyle);

        // 设置点击监听
        backgroundColorAdapter.setOnColorItemClickListener(new ShapeAdapter.OnColorClickListener() {
            @Override
            public void onColorSelected(int color) {
                if (color == 0) {
                    if (stickerTextView != null) {
                        stickerTextView.setTextBackgroundColor(null);
                        stickerTextView.invalidate();
                    }
                } else if (color == 11) {
                    puzzleActivity.startAbsorbMode((byte) 10);
                } else {
                    // Loads the target's stored alpha and corner radius into the two bars and
                    // their labels: alpha 200 shows as 78% and radius 10 as 20%.
                    backgroundPanel.setVisibility(View.VISIBLE);
                    if (stickerTextView != null) {
                        stickerTextView.setTextBackgroundColor(formatColorHex(color));
                        stickerTextView.invalidate();
                        backgroundAlphaBar.setProgress((int) (stickerTextView.getTextBackgroundAlpha() / 2.55f));
                        backgroundAlphaValue.setText(backgroundAlphaBar.getProgress() + "%");
                        backgroundRadiusSeekBar.setProgress(stickerTextView.getTextBgCornerRadius());
                        backgroundRadiusValue.setText(backgroundRadiusSeekBar.getProgress() * 2 + "%");
                    }
                }
            }
        });

        backgroundAlphaValue = (TextView) rootView.findViewById(ViewIds.backgroundAlphaValue);
        backgroundAlphaBar = (SeekBar) rootView.findViewById(ViewIds.backgroundAlphaBar);
        // Background alpha is progress × 2.55, truncated, so 100 gives 255 and 33 gives 84. Only a
        // StickerTextView target is changed.
        backgroundAlphaBar.setMax(100);
        backgroundAlphaBar.setProgress(100);
        backgroundAlphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                backgroundAlphaValue.setText(progress + "%"); // 显示百分比
                if (stickerTextView != null) {
                    stickerTextView.setTextBackgroundAlpha((int) (progress * 2.55f));
                    stickerTextView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (stickerTextView != null) {
                    stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        backgroundRadiusValue = (TextView) rootView.findViewById(ViewIds.backgroundRadiusValue);
        backgroundRadiusSeekBar = (SeekBar) rootView.findViewById(ViewIds.backgroundRadiusSeekBar);
        // Corner radius 0–50, passed on as given. The label shows progress × 2, so 25 shows "50%".
        backgroundRadiusSeekBar.setMax(50);
        backgroundRadiusSeekBar.setProgress(0);
        backgroundRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                backgroundRadiusValue.setText(progress * 2 + "%");
                if (stickerTextView != null) {
                    stickerTextView.setTextBgCornerRadius(progress);
                    stickerTextView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (stickerTextView != null) {
                    stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 初始化艺术字体面板
        artPanel = (LinearLayout) rootView.findViewById(ViewIds.artPanel);
        artList = (RecyclerView) rootView.findViewById(ViewIds.artList);
        artAdapter = new ArtAdapter(getContext().getApplicationContext());
        // Four-column staggered grid with 10dp spacing.
        artList.setLayoutManager(new CustomStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        artList.setAdapter(artAdapter);
        // 添加间距
        artList.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtil.dp2px(10.0F), false));

        artAdapter.setOnArtItemClickListener(new ArtAdapter.OnArtItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is stored first. Position 0 resets the style and returns the
                // stroke, shadow and radius bars to their neutral values; their listeners then
                // clear the targets' stroke width and shadow. The two colour rows get position 0
                // without a redraw. Positions 1 to 23 pass fixed colour sets to setColors or
                // applyTextStyle, and higher positions only store the position.
                if (stickerTextView != null) {
                    stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
                    stickerTextView.setArtStylePosition(position);
                    if (position == 0) {
                        stickerTextView.resetStyle();
                        colorAdapter.setSelectedPosition(0); // 选择第0个颜色
                        outlineSizeSeekBar.setProgress(0);
                        shadowColorAdapter.setSelectedPosition(0); // 选择第0个颜色
                        shadowXBar.setProgress(100);
                        shadowSeekBar.setProgress(100);
                        alphaSeekBar.setProgress(0);
                    } else if (position == 1) {
                        stickerTextView.setColors(position, -16777216, -1, -15204356, 0, 0);
                    } else if (position == 2) {
                        stickerTextView.setColors(position, -16777216, -1, -59401, 0, 0);
                    } else if (position == 3) {
                        stickerTextView.setColors(position, -16777216, -1, -3817, 0, 0);
                    } else if (position == 4) {
                        stickerTextView.setColors(position, -1, 0, -35494, 0, 0);
                    } else if (position == 5) {
                        stickerTextView.setColors(position, -1, 0, -434945, 0, 0);
                    } else if (position == 6) {
                        stickerTextView.setColors(position, -1, 0, -11056385, 0, 0);
                    } else if (position == 7) {
                        stickerTextView.setColors(position, -1, 0, -10682440, 0, 0);
                    } else if (position == 8) {
                        stickerTextView.setColors(position, -1, 0, -8092, -8947969, -5362447);
                    } else if (position == 9) {
                        stickerTextView.setColors(position, -1, 0, -1822465, -15872769, -12099329);
                    } else if (position == 10) {
                        stickerTextView.setColors(position, -1, 0, -13715201, -340958, -510464);
                    } else if (position == 11) {
                        stickerTextView.setColors(position, -1, 0, -11518209, -773548, -92021);
                    } else if (position == 12) {
                        stickerTextView.setColors(position, -1, -1, -13172749, -3611654, -1694576);
                    } else if (position == 13) {
                        stickerTextView.setColors(position, -1, -1, -51592, -13651069, -15161237);
                    } else if (position == 14) {
                        stickerTextView.setColors(position, -1, -1, -19900, -14028388, -16604679);
                    } else if (position == 15) {
                        stickerTextView.setColors(position, -1, -4447517, -14811198, -4063799, -11012703);
                    } else if (position == 16) {
                        stickerTextView.setColors(position, -1, -1, 0, -585729, -15542561);
                    } else if (position == 17) {
                        stickerTextView.setColors(position, -1, -1, 0, -3325809, -16166973);
                    } else if (position == 18) {
                        stickerTextView.setColors(position, -1, -1, 0, -27828, -47280);
                    } else if (position == 19) {
                        stickerTextView.setColors(position, -1, -1, 0, -35699, -33361);
                    } else if (position == 20) {
                        stickerTextView.setColors(position, -1, -49525, 0, -5639713, -17477);
                    } else if (position == 21) {
                        stickerTextView.setColors(position, -1, -50551, 0, -13062738, -3397286);
                    } else if (position == 22) {
                        stickerTextView.setColors(position, -1, -13919269, 0, -5730050, -1405555);
                    } else if (position == 23) {
                        stickerTextView.setColors(position, -1, -34642, 0, -2574849, -14766440);
                    }
                }
                // Same art rules for a StickerView target, which is also redrawn after every pick.
                if (stickerView != null) {
                    stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
                    stickerView.getSticker().setArtStylePosition(position);
                    if (position == 0) {
                        stickerView.getSticker().resetStyle();
                        colorAdapter.setSelectedPosition(0); // 选择第0个颜色
                        outlineSizeSeekBar.setProgress(0);
                        shadowColorAdapter.setSelectedPosition(0); // 选择第0个颜色
                        shadowXBar.setProgress(100);
                        shadowSeekBar.setProgress(100);
                        alphaSeekBar.setProgress(0);
                    } else if (position == 1) {
                        stickerView.getSticker().applyTextStyle(position, -16777216, -1, -15204356, 0, 0);
                    } else if (position == 2) {
                        stickerView.getSticker().applyTextStyle(position, -16777216, -1, -59401, 0, 0);
                    } else if (position == 3) {
                        stickerView.getSticker().applyTextStyle(position, -16777216, -1, -3817, 0, 0);
                    } else if (position == 4) {
                        stickerView.getSticker().applyTextStyle(position, -1, 0, -35494, 0, 0);
                    } else if (position == 5) {
                        stickerView.getSticker().applyTextStyle(position, -1, 0, -434945, 0, 0);
                    } else if (position == 6) {
                        stickerView.getSticker().applyTextStyle(position, -1, 0, -11056385, 0, 0);
                    } else if (position == 7) {
                        stickerView.getSticker().applyTextStyle(position, -1, 0, -10682440, 0, 0);
                    } else if (position == 8) {
                        stickerView.getSticker().applyTextStyle(position, -1, 0, -8092, -8947969, -5362447);
                    } else if (position == 9) {
                        stickerView.getSticker().applyTextStyle(position, -1, 0, -1822465, -15872769, -12099329);
                    } else if (position == 10) {
                        stickerView.getSticker().applyTextStyle(position, -1, 0, -13715201, -340958, -510464);
                    } else if (position == 11) {
                        stickerView.getSticker().applyTextStyle(position, -1, 0, -11518209, -773548, -92021);
                    } else if (position == 12) {
                        stickerView.getSticker().applyTextStyle(position, -1, -1, -13172749, -3611654, -1694576);
                    } else if (position == 13) {
                        stickerView.getSticker().applyTextStyle(position, -1, -1, -51592, -13651069, -15161237);
                    } else if (position == 14) {
                        stickerView.getSticker().applyTextStyle(position, -1, -1, -19900, -14028388, -16604679);
                    } else if (position == 15) {
                        stickerView.getSticker().applyTextStyle(position, -1, -4447517, -14811198, -4063799, -11012703);
                    } else if (position == 16) {
                        stickerView.getSticker().applyTextStyle(position, -1, -1, 0, -585729, -15542561);
                    } else if (position == 17) {
                        stickerView.getSticker().applyTextStyle(position, -1, -1, 0, -3325809, -16166973);
                    } else if (position == 18) {
                        stickerView.getSticker().applyTextStyle(position, -1, -1, 0, -27828, -47280);
                    } else if (position == 19) {
                        stickerView.getSticker().applyTextStyle(position, -1, -1, 0, -35699, -33361);
                    } else if (position == 20) {
                        stickerView.getSticker().applyTextStyle(position, -1, -49525, 0, -5639713, -17477);
                    } else if (position == 21) {
                        stickerView.getSticker().applyTextStyle(position, -1, -50551, 0, -13062738, -3397286);
                    } else if (position == 22) {
                        stickerView.getSticker().applyTextStyle(position, -1, -13919269, 0, -5730050, -1405555);
                    } else if (position == 23) {
                        stickerView.getSticker().applyTextStyle(position, -1, -34642, 0, -2574849, -14766440);
                    }
                    stickerView.invalidate();
                }
            }
        });

        closeTextFrame = (FrameLayout) rootView.findViewById(ViewIds.closeTextFrame);
        // Close button. It sends receiver_closetextfragment, limited to this app's package by
        // setPackage.
        closeTextFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("receiver_closetextfragment");
                intent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(intent);
            }
        });

        fontSizeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Font size box, applied on Done or Next. 260 or more caps at 260 with bar 254
                // (260 − 6), 0 or less gives 6 with bar 0, and otherwise bar = value − 6, so 40
                // gives bar 34. With isSoundOn the size is multiplied by zoomLevel. A box that is
                // not an integer, such as empty or "12.5", throws inside the try; nothing changes,
                // yet the action still counts as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        if (stickerTextView != null) {
                            String str = fontSizeInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 260) {
                                fontSizeSeekBar.setProgress(254);
                                if (ImageUtil.isSoundOn) {
                                    stickerTextView.setFontSize(ImageUtil.zoomLevel * 260f);
                                } else {
                                    stickerTextView.setFontSize(260f);
                                }
                            } else if (Integer.valueOf(str) <= 0) {
                                fontSizeSeekBar.setProgress(0);
                                if (ImageUtil.isSoundOn) {
                                    stickerTextView.setFontSize(ImageUtil.zoomLevel * 6f);
                                } else {
                                    stickerTextView.setFontSize(6f);
                                }
                            } else {
                                fontSizeSeekBar.setProgress(Integer.valueOf(str) - 6);
                                if (ImageUtil.isSoundOn) {
                                    stickerTextView.setFontSize(Integer.valueOf(str) * ImageUtil.zoomLevel);
                                } else {
                                    stickerTextView.setFontSize(Integer.valueOf(str));
                                }
                            }
                            stickerTextView.invalidate();

                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(getActivity());
                        }
                        // With both targets set the box is parsed again for the StickerView, and
                        // the bar is set again to the same value.
                        if (stickerView != null) {
                            String str = fontSizeInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 260) {
                                fontSizeSeekBar.setProgress(254);
                                if (ImageUtil.isSoundOn) {
                                    stickerView.getSticker().setTextSize(ImageUtil.zoomLevel * 260f);
                                } else {
                                    stickerView.getSticker().setTextSize(260f);
                                }
                            } else if (Integer.valueOf(str) <= 0) {
                                fontSizeSeekBar.setProgress(0);
                                if (ImageUtil.isSoundOn) {
                                    stickerView.getSticker().setTextSize(ImageUtil.zoomLevel * 6f);
                                } else {
                                    stickerView.getSticker().setTextSize(6f);
                                }
                            } else {
                                fontSizeSeekBar.setProgress(Integer.valueOf(str) - 6);
                                if (ImageUtil.isSoundOn) {
                                    stickerView.getSticker().setTextSize(Integer.valueOf(str) * ImageUtil.zoomLevel);
                                } else {
                                    stickerView.getSticker().setTextSize(Integer.valueOf(str));
                                }
                            }

                            stickerView.invalidate();
                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(getActivity());
                        }
                    } catch (Exception e) {
                    }

                    return true; // 表示事件已处理
                }
                return false;
            }
        });

        // Any edit, typed or set by code such as onProgressChanged or the receiver, marks a
        // pending value for onKeyboardHidden.
        fontSizeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isDeleteLineEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        letterSpacingInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Letter spacing box. 1 or more caps at 1.0 with bar 1200, and −0.2 or less gives
                // bar 0. Otherwise bar = (value + 0.2) × 1000, so 0.3 gives 500. Text that
                // Float.valueOf cannot read leaves everything unchanged.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        if (stickerTextView != null) {
                            String str = letterSpacingInput.getText().toString().trim();

                            if (Float.valueOf(str) >= 1) {
                                stickerTextView.setLetterSpacing(1.0f);
                                letterSpacingSeekBar.setProgress(1200);
                            } else if (Float.valueOf(str) <= -0.2f) {
                                stickerTextView.setLetterSpacing(-0.2f);
                                letterSpacingSeekBar.setProgress(0);
                            } else {
                                stickerTextView.setLetterSpacing(Float.valueOf(str));
                                letterSpacingSeekBar.setProgress((int) ((Float.valueOf(str) + 0.2f) * 1000f));
                            }

                            stickerTextView.invalidate();

                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(getActivity());
                        }
                        if (stickerView != null) {
                            String str = letterSpacingInput.getText().toString().trim();

                            if (Float.valueOf(str) >= 1) {
                                stickerView.getSticker().setLetterSpacing(1.0f);
                                letterSpacingSeekBar.setProgress(1200);
                            } else if (Float.valueOf(str) <= -0.2f) {
                                stickerView.getSticker().setLetterSpacing(-0.2f);
                                letterSpacingSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setLetterSpacing(Float.valueOf(str));
                                letterSpacingSeekBar.setProgress((int) ((Float.valueOf(str) + 0.2f) * 1000f));
                            }

                            stickerView.invalidate();
                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(getActivity());
                        }
                    } catch (Exception e) {
                    }

                    return true; // 表示事件已处理
                }
                return false;
            }
        });

        letterSpacingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isDeleteLineEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lineSpacingInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Line spacing box. 2.5 or more gives bar 20 and 0.5 or less gives bar 0.
                // Otherwise bar = (value − 0.5) × 10, so 1.5 gives 10.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        if (stickerTextView != null) {
                            String str = lineSpacingInput.getText().toString().trim();

                            if (Float.valueOf(str) >= 2.5f) {
                                stickerTextView.setspacingMult(2.5f);
                                lineSpacingSeekBar.setProgress(20);
                            } else if (Float.valueOf(str) <= 0.5f) {
                                stickerTextView.setspacingMult(0.5f);
                                lineSpacingSeekBar.setProgress(0);
                            } else {
                                stickerTextView.setspacingMult(Float.valueOf(str));
                                lineSpacingSeekBar.setProgress((int) ((Float.valueOf(str) - 0.5) * 10));
                            }

                            stickerTextView.invalidate();

                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(getActivity());
                        }
                        if (stickerView != null) {
                            String str = lineSpacingInput.getText().toString().trim();

                            if (Float.valueOf(str) >= 2.5f) {
                                stickerView.getSticker().setLineSpacingMultiplier(2.5f);
                                lineSpacingSeekBar.setProgress(20);
                            } else if (Float.valueOf(str) <= 0.5f) {
                                stickerView.getSticker().setLineSpacingMultiplier(0.5f);
                                lineSpacingSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setLineSpacingMultiplier(Float.valueOf(str));
                                lineSpacingSeekBar.setProgress((int) ((Float.valueOf(str) - 0.5) * 10));
                            }

                            stickerView.invalidate();
                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(getActivity());
                        }
                    } catch (Exception e) {
                    }

                    return true; // 表示事件已处理
                }
                return false;
            }
        });

        lineSpacingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isDeleteLineEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        bendingInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Bend box: clamps to −100…100 with bar = value + 100. Zero also resets the
                // horizontal offset and the path and text lengths to 0, so the delayed centring
                // below finds nothing to centre.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        if (stickerTextView != null) {
                            String str = bendingInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerTextView.setBendingValue(100);
                                bendingSeekBar.setProgress(200);
                            } else if (Integer.valueOf(str) <= -100) {
                                stickerTextView.setBendingValue(-100);
                                bendingSeekBar.setProgress(0);
                            } else if (Integer.valueOf(str) == 0) {
                                stickerTextView.setBendingValue(0);
                                bendingSeekBar.setProgress(100);
                                bendingOffsetXSeekBar.setProgress(0);
                                stickerTextView.setBendingOffsetXValue(0);
                                stickerTextView.pathLength = 0F;
                                stickerTextView.pathTextWidth = 0F;
                            } else {
                                stickerTextView.setBendingValue(Integer.valueOf(str));
                                bendingSeekBar.setProgress(Integer.valueOf(str) + 100);
                            }

                            stickerTextView.invalidate();

                            // 计算偏移量
                            bendingInput.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs 200 ms after the invalidate. It centres the text as the
                                    // text watcher does: half of pathLength − pathTextWidth,
                                    // capped at 100 on screen but not on the target.
                                    if (stickerTextView.pathLength > stickerTextView.pathTextWidth) {
                                        int offsetXValue = Math.round((stickerTextView.pathLength - stickerTextView.pathTextWidth) / 2);
                                        stickerTextView.setBendingOffsetXValue(offsetXValue);
                                        bendingOffsetXSeekBar.setProgress(offsetXValue > 100 ? 100 : offsetXValue);
                                        bendingOffsetXInput.setText(String.valueOf(offsetXValue > 100 ? 100 : offsetXValue));
                                    }
                                }
                            }, 200);

                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(getActivity());
                        }
                        if (stickerView != null) {
                            String str = bendingInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerView.getSticker().setCurveOffset(100);
                                bendingSeekBar.setProgress(200);
                            } else if (Integer.valueOf(str) <= -100) {
                                stickerView.getSticker().setCurveOffset(-100);
                                bendingSeekBar.setProgress(0);
                            } else if (Integer.valueOf(str) == 0) {
                                stickerView.getSticker().setCurveOffset(0);
                                bendingSeekBar.setProgress(100);
                                bendingOffsetXSeekBar.setProgress(0);
                                stickerView.getSticker().setPathHOffset(0);
                                // Same reset for the renderer's pathLength and textLength
                                // before the delayed check.
                                stickerView.getSticker().pathLength = 0F;
                                stickerView.getSticker().textLength = 0F;
                            } else {
                                stickerView.getSticker().setCurveOffset(Integer.valueOf(str));
                                bendingSeekBar.setProgress(Integer.valueOf(str) + 100);
                            }

                            stickerView.invalidate();

                            // 计算偏移量
                            bendingInput.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Same delayed centring, with the renderer's pathLength and
                                    // textLength.
                                    if (stickerView.getSticker().pathLength > stickerView.getSticker().textLength) {
                                        int offsetXValue = Math.round((stickerView.getSticker().pathLength - stickerView.getSticker().textLength) / 2);
                                        stickerView.getSticker().setPathHOffset(offsetXValue);
                                        bendingOffsetXSeekBar.setProgress(offsetXValue > 100 ? 100 : offsetXValue);
                                        bendingOffsetXInput.setText(String.valueOf(offsetXValue > 100 ? 100 : offsetXValue));
                                    }
                                }
                            }, 200);

                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(getActivity());
                        }
                    } catch (Exception e) {
                    }

                    return true; // 表示事件已处理
                }
                return false;
            }
        });

        bendingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isDeleteLineEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        bendingOffsetXInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Horizontal offset box: clamped to 0–100 and mirrored on the bar. An unreadable
                // entry changes nothing.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        if (stickerTextView != null) {
                            String str = bendingOffsetXInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerTextView.setBendingOffsetXValue(100);
                                bendingOffsetXSeekBar.setProgress(100);
                            } else if (Integer.valueOf(str) <= 0) {
                                stickerTextView.setBendingOffsetXValue(0);
                                bendingOffsetXSeekBar.setProgress(0);
                            } else {
                                stickerTextView.setBendingOffsetXValue(Integer.valueOf(str));
                                bendingOffsetXSeekBar.setProgress(Integer.valueOf(str));
                            }

                            stickerTextView.invalidate();

                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(getActivity());
                        }
                        if (stickerView != null) {
                            String str = bendingOffsetXInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerView.getSticker().setPathHOffset(100);
                                bendingOffsetXSeekBar.setProgress(100);
                            } else if (Integer.valueOf(str) <= 0) {
                                stickerView.getSticker().setPathHOffset(0);
                                bendingOffsetXSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setPathHOffset(Integer.valueOf(str));
                                bendingOffsetXSeekBar.setProgress(Integer.valueOf(str));
                            }

                            stickerView.invalidate();
                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(getActivity());
                        }
                    } catch (Exception e) {
                    }

                    return true; // 表示事件已处理
                }
                return false;
            }
        });

        bendingOffsetXInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isDeleteLineEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        bendingOffsetYInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Vertical offset box: same clamping, written through setBendingOffsetYValue or
                // setPathVOffset.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        if (stickerTextView != null) {
                            String str = bendingOffsetYInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerTextView.setBendingOffsetYValue(100);
                                bendingOffsetYSeekBar.setProgress(100);
                            } else if (Integer.valueOf(str) <= 0) {
                                stickerTextView.setBendingOffsetYValue(0);
                                bendingOffsetYSeekBar.setProgress(0);
                            } else {
                                stickerTextView.setBendingOffsetYValue(Integer.valueOf(str));
                                bendingOffsetYSeekBar.setProgress(Integer.valueOf(str));
                            }

                            stickerTextView.invalidate();

                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(getActivity());
                        }
                        if (stickerView != null) {
                            String str = bendingOffsetYInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerView.getSticker().setPathVOffset(100);
                                bendingOffsetYSeekBar.setProgress(100);
                            } else if (Integer.valueOf(str) <= 0) {
                                stickerView.getSticker().setPathVOffset(0);
                                bendingOffsetYSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setPathVOffset(Integer.valueOf(str));
                                bendingOffsetYSeekBar.setProgress(Integer.valueOf(str));
                            }

                            stickerView.invalidate();
                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(getActivity());
                        }
                    } catch (Exception e) {
                    }

                    return true; // 表示事件已处理
                }
                return false;
            }
        });

        bendingOffsetYInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isDeleteLineEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Keyboard watcher for the host activity. Its callbacks size the panel and apply pending
        // boxes.
        keyboardHeightWatcher = new KeyboardHeightWatcher(getActivity());
        keyboardHeightWatcher.setListener(new KeyboardHeightWatcher.OnKeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                // The pending flag is cleared when the keyboard shows, so only edits made while it
                // is up count when it hides.
                isDeleteLineEnabled = false;
                if (height != 0) { // 键盘显示时
                    if (ImageUtil.offsetY == 0f) { // 确保只处理一次
                        // The first time a keyboard shows, the panel becomes keyboard height plus
                        // 120dp on screens taller than 1.93 times their width, otherwise plus
                        // 110dp. A 1080×2340 screen has ratio 2.17 and gets 120dp. The result goes
                        // into the static ImageUtil.offsetY, which makes later shows skip this
                        // step; KeyboardLayoutListener and adjustPanelHeight use it as their base.
                        ViewGroup.LayoutParams params = rootView.getLayoutParams();
                        if (ScreenUtil.getScreenHeight() * 1f / ScreenUtil.getScreenWidth() * 1f > 1.93) {
                            params.height = height + DensityUtil.dp2px(120.0F); // 键盘高度 + 面板高度
                        } else {
                            params.height = height + DensityUtil.dp2px(110.0F); // 键盘高度 + 面板高度
                        }

                        ImageUtil.offsetY = params.height; // 记录偏移量
                        rootView.setLayoutParams(params);
                    }
                }
            }

            @Override
            public void onKeyboardHidden(int height) {
                // 应用输入框中尚未确认的数值
                if (isDeleteLineEnabled && alignCenterOn) {
                    try {
                        if (stickerTextView != null) {
                            // Same font-size clamps as the box's Done action: 300 gives 260 with
                            // bar 254, and 20 gives bar 14. The keyboard is not hidden here, since
                            // it already is.
                            String str = fontSizeInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 260) {
                                fontSizeSeekBar.setProgress(254);
                                if (ImageUtil.isSoundOn) {
                                    stickerTextView.setFontSize(ImageUtil.zoomLevel * 260f);
                                } else {
                                    stickerTextView.setFontSize(260f);
                                }
                            } else if (Integer.valueOf(str) <= 0) {
                                fontSizeSeekBar.setProgress(0);
                                if (ImageUtil.isSoundOn) {
                                    stickerTextView.setFontSize(ImageUtil.zoomLevel * 6f);
                                } else {
                                    stickerTextView.setFontSize(6f);
                                }
                            } else {
                                fontSizeSeekBar.setProgress(Integer.valueOf(str) - 6);
                                if (ImageUtil.isSoundOn) {
                                    stickerTextView.setFontSize(Integer.valueOf(str) * ImageUtil.zoomLevel);
                                } else {
                                    stickerTextView.setFontSize(Integer.valueOf(str));
                                }
                            }
                        }
                        if (stickerView != null) {
                            String str = fontSizeInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 260) {
                                fontSizeSeekBar.setProgress(254);
                                if (ImageUtil.isSoundOn) {
                                    stickerView.getSticker().setTextSize(ImageUtil.zoomLevel * 260f);
                                } else {
                                    stickerView.getSticker().setTextSize(260f);
                                }
                            } else if (Integer.valueOf(str) <= 0) {
                                fontSizeSeekBar.setProgress(0);
                                if (ImageUtil.isSoundOn) {
                                    stickerView.getSticker().setTextSize(ImageUtil.zoomLevel * 6f);
                                } else {
                                    stickerView.getSticker().setTextSize(6f);
                                }
                            } else {
                                fontSizeSeekBar.setProgress(Integer.valueOf(str) - 6);
                                if (ImageUtil.isSoundOn) {
                                    stickerView.getSticker().setTextSize(Integer.valueOf(str) * ImageUtil.zoomLevel);
                                } else {
                                    stickerView.getSticker().setTextSize(Integer.valueOf(str));
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Letter spacing step, with the same clamps as its Done action.
                    try {
                        if (stickerTextView != null) {
                            String str = letterSpacingInput.getText().toString().trim();

                            if (Float.valueOf(str) >= 1) {
                                stickerTextView.setLetterSpacing(1.0f);
                                letterSpacingSeekBar.setProgress(1200);
                            } else if (Float.valueOf(str) <= -0.2f) {
                                stickerTextView.setLetterSpacing(-0.2f);
                                letterSpacingSeekBar.setProgress(0);
                            } else {
                                stickerTextView.setLetterSpacing(Float.valueOf(str));
                                letterSpacingSeekBar.setProgress((int) ((Float.valueOf(str) + 0.2f) * 1000f));
                            }
                        }
                        if (stickerView != null) {
                            String str = letterSpacingInput.getText().toString().trim();

                            if (Float.valueOf(str) >= 1) {
                                stickerView.getSticker().setLetterSpacing(1.0f);
                                letterSpacingSeekBar.setProgress(1200);
                            } else if (Float.valueOf(str) <= -0.2f) {
                                stickerView.getSticker().setLetterSpacing(-0.2f);
                                letterSpacingSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setLetterSpacing(Float.valueOf(str));
                                letterSpacingSeekBar.setProgress((int) ((Float.valueOf(str) + 0.2f) * 1000f));
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Line spacing step, with the same clamps as its Done action.
                    try {
                        if (stickerTextView != null) {
                            String str = lineSpacingInput.getText().toString().trim();

                            if (Float.valueOf(str) >= 2.5f) {
                                stickerTextView.setspacingMult(2.5f);
                                lineSpacingSeekBar.setProgress(20);
                            } else if (Float.valueOf(str) <= 0.5f) {
                                stickerTextView.setspacingMult(0.5f);
                                lineSpacingSeekBar.setProgress(0);
                            } else {
                                stickerTextView.setspacingMult(Float.valueOf(str));
                                lineSpacingSeekBar.setProgress((int) ((Float.valueOf(str) - 0.5) * 10));
                            }
                        }

                        if (stickerView != null) {
                            String str = lineSpacingInput.getText().toString().trim();

                            if (Float.valueOf(str) >= 2.5f) {
                                stickerView.getSticker().setLineSpacingMultiplier(2.5f);
                                lineSpacingSeekBar.setProgress(20);
                            } else if (Float.valueOf(str) <= 0.5f) {
                                stickerView.getSticker().setLineSpacingMultiplier(0.5f);
                                lineSpacingSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setLineSpacingMultiplier(Float.valueOf(str));
                                lineSpacingSeekBar.setProgress((int) ((Float.valueOf(str) - 0.5) * 10));
                            }
                        }
                    } catch (Exception e) {
                    }
                    // The horizontal offset is applied before the bend. The bend step below may
                    // replace it, by zeroing it for a bend of 0 or through its delayed centring.
                    try {
                        if (stickerTextView != null) {
                            String str = bendingOffsetXInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerTextView.setBendingOffsetXValue(100);
                                bendingOffsetXSeekBar.setProgress(100);
                            } else if (Integer.valueOf(str) <= 0) {
                                stickerTextView.setBendingOffsetXValue(0);
                                bendingOffsetXSeekBar.setProgress(0);
                            } else {
                                stickerTextView.setBendingOffsetXValue(Integer.valueOf(str));
                                bendingOffsetXSeekBar.setProgress(Integer.valueOf(str));
                            }
                        }
                        if (stickerView != null) {
                            String str = bendingOffsetXInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerView.getSticker().setPathHOffset(100);
                                bendingOffsetXSeekBar.setProgress(100);
                            } else if (Integer.valueOf(str) <= 0) {
                                stickerView.getSticker().setPathHOffset(0);
                                bendingOffsetXSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setPathHOffset(Integer.valueOf(str));
                                bendingOffsetXSeekBar.setProgress(Integer.valueOf(str));
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Vertical offset step, clamped to 0–100.
                    try {
                        if (stickerTextView != null) {
                            String str = bendingOffsetYInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerTextView.setBendingOffsetYValue(100);
                                bendingOffsetYSeekBar.setProgress(100);
                            } else if (Integer.valueOf(str) <= 0) {
                                stickerTextView.setBendingOffsetYValue(0);
                                bendingOffsetYSeekBar.setProgress(0);
                            } else {
                                stickerTextView.setBendingOffsetYValue(Integer.valueOf(str));
                                bendingOffsetYSeekBar.setProgress(Integer.valueOf(str));
                            }
                        }
                        if (stickerView != null) {
                            String str = bendingOffsetYInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerView.getSticker().setPathVOffset(100);
                                bendingOffsetYSeekBar.setProgress(100);
                            } else if (Integer.valueOf(str) <= 0) {
                                stickerView.getSticker().setPathVOffset(0);
                                bendingOffsetYSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setPathVOffset(Integer.valueOf(str));
                                bendingOffsetYSeekBar.setProgress(Integer.valueOf(str));
                            }
                        }
                    } catch (Exception e) {
                    }
                    // The bend comes last. A bend of 0 also writes "0" into the horizontal box,
                    // and that marks the pending flag again until the line that clears it.
                    try {
                        if (stickerTextView != null) {
                            String str = bendingInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerTextView.setBendingValue(100);
                                bendingSeekBar.setProgress(200);
                            } else if (Integer.valueOf(str) <= -100) {
                                stickerTextView.setBendingValue(-100);
                                bendingSeekBar.setProgress(0);
                            } else if (Integer.valueOf(str) == 0) {
                                stickerTextView.setBendingValue(0);
                                bendingSeekBar.setProgress(100);
                                bendingOffsetXSeekBar.setProgress(0);
                                bendingOffsetXInput.setText("0");
                                stickerTextView.setBendingOffsetXValue(0);
                                stickerTextView.pathLength = 0F;
                                stickerTextView.pathTextWidth = 0F;
                            } else {
                                stickerTextView.setBendingValue(Integer.valueOf(str));
                                bendingSeekBar.setProgress(Integer.valueOf(str) + 100);
                            }

                            stickerTextView.invalidate();

                            // 计算偏移量
                            bendingInput.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Centring runs 200 ms later, as in the box's Done action, and
                                    // this version also redraws the target.
                                    if (stickerTextView.pathLength > stickerTextView.pathTextWidth) {
                                        // 计算偏移量
                                        int offsetXValue = Math.round((stickerTextView.pathLength - stickerTextView.pathTextWidth) / 2);
                                        stickerTextView.setBendingOffsetXValue(offsetXValue);
                                        bendingOffsetXSeekBar.setProgress(offsetXValue > 100 ? 100 : offsetXValue);
                                        bendingOffsetXInput.setText(String.valueOf(offsetXValue > 100 ? 100 : offsetXValue));
                                    }
                                    stickerTextView.invalidate();
                                }
                            }, 200);
                        }
                        if (stickerView != null) {
                            String str = bendingInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerView.getSticker().setCurveOffset(100);
                                bendingSeekBar.setProgress(200);
                            } else if (Integer.valueOf(str) <= -100) {
                                stickerView.getSticker().setCurveOffset(-100);
                                bendingSeekBar.setProgress(0);
                            } else if (Integer.valueOf(str) == 0) {
                                stickerView.getSticker().setCurveOffset(0);
                                bendingSeekBar.setProgress(100);
                                bendingOffsetXSeekBar.setProgress(0);
                                bendingOffsetXInput.setText("0");
                                stickerView.getSticker().setPathHOffset(0);
                                stickerView.getSticker().pathLength = 0F;
                                stickerView.getSticker().textLength = 0F;
                            } else {
                                stickerView.getSticker().setCurveOffset(Integer.valueOf(str));
                                bendingSeekBar.setProgress(Integer.valueOf(str) + 100);
                            }

                            stickerView.invalidate();

                            // 计算偏移量
                            bendingInput.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (stickerView.getSticker().pathLength > stickerView.getSticker().textLength) {
                                        int offsetXValue = Math.round((stickerView.getSticker().pathLength - stickerView.getSticker().textLength) / 2);
                                        stickerView.getSticker().setPathHOffset(offsetXValue);
                                        bendingOffsetXSeekBar.setProgress(offsetXValue > 100 ? 100 : offsetXValue);
                                        bendingOffsetXInput.setText(String.valueOf(offsetXValue > 100 ? 100 : offsetXValue));
                                    }
                                    stickerView.invalidate();
                                }
                            }, 200);
                        }
                    } catch (Exception e) {
                    }

                    // Cleared after all boxes, so the next hide does not apply them again.
                    isDeleteLineEnabled = false;
                }

                // Targets and overlay are redrawn on every hide, pending edit or not.
                if (stickerTextView != null) {
                    stickerTextView.invalidate();
                }
                if (stickerView != null) {
                    stickerView.invalidate();
                }
                if (controlButtonView != null) {
                    controlButtonView.invalidate();
                }
            }
        });

        // Bubble grid with four staggered columns and 10dp spacing.
        alignPanel3 = (LinearLayout) rootView.findViewById(ViewIds.bubblePanel);
        bubbleList = (RecyclerView) rootView.findViewById(ViewIds.bubbleList);
        bubbleAdapter = new BubbleAdapter(getContext().getApplicationContext());
        bubbleList.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        bubbleList.setAdapter(bubbleAdapter);
        // 添加间距
        bubbleList.addItemDecoration(new GridSpacingItemDecoration(4, DensityUtil.dp2px(10.0F), false));

        bubbleAdapter.setOnBubbleItemClickListener(new BubbleAdapter.OnBubbleItemClickListener() {
            @Override
            public void onBubbleSelected(int position, int bubbleImageId) {
                // The bubble bitmap is decoded on every pick. Position 0 removes the bubble with
                // zero insets. Other positions look up insets and colour index by position range
                // and pass them to setBubble. Only a StickerTextView target is changed.
                Resources res = getResources();
                Bitmap bubbleImage = BitmapFactory.decodeResource(res, bubbleImageId);
                if (position == 0) {
                    if (stickerTextView != null) {
                        stickerTextView.setBubble(bubbleImageId, position, bubbleImage, 0, 0, 0, 0);
                    }
                    if (controlButtonView != null) {
                        controlButtonView.invalidate();
                    }
                } else {
                    if (stickerTextView != null) {
                        // Positions are routed to the loader whose range contains them, so
                        // position 37 uses loadPresetGroup2 and reads entries 144–147.
                        if ((position >= 1) && (position <= 25)) {
                            loadPresetGroup1(position);
                        } else if ((position >= 26) && (position <= 50)) {
                            loadPresetGroup2(position);
                        } else if ((position >= 51) && (position <= 75)) {
                            loadPresetGroup3(position);
                        } else if ((position >= 76) && (position <= 100)) {
                            loadPresetGroup4(position);
                        } else if (position >= 101) {
                            loadPresetGroup5(position);
                        }
                        stickerTextView.setBubble(bubbleImageId, position, bubbleImage, bubbleInsetLeft, bubbleInsetTop, bubbleInsetRight, backgroundColorIndex);
                    }
                    if (controlButtonView != null) {
                        controlButtonView.invalidate();
                    }
                }
            }
        });

        bulletButton = (LinearLayout) rootView.findViewById(ViewIds.bulletButton);
        bulletIcon = (ImageView) rootView.findViewById(ViewIds.bulletIcon);
        // numberButton carries the numbering toggle set below.
        numberButton = (LinearLayout) rootView.findViewById(ViewIds.numberButton);
        numberIcon = (ImageView) rootView.findViewById(ViewIds.numberIcon);

        // 切换项目符号列表
        bulletButton.setOnClickListener(new View.OnClickListener() {
            // Bullet toggle. Numbered text becomes bulleted, bulleted text loses its bullets, and
            // plain text gains them. Removing bullets also turns bulletIcon white again, so the
            // icon shows the result: " • a\n • b" becomes "a\nb", and "a" becomes " • a".
            @Override
            public void onClick(View view) {
                bulletIcon.setColorFilter(getResources().getColor(ColorIds.activeColor));
                numberIcon.setColorFilter(Color.WHITE);
                String newText = "";
                if (stickerTextView != null) {
                    stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
                    String text = stickerTextView.getText();
                    if (!TextUtils.isEmpty(text)) {
                        // A numbered line loses its four-character prefix only when it carries its
                        // own number, so " 1. a\n 5. b" becomes " • a\n •  5. b".
                        if (text.startsWith(" 1. ")) {
                            if (text.contains("\n")) {
                                String[] lines = text.split("\n");
                                for (int i = 0; i < lines.length; i++) {
                                    if (i == lines.length - 1) {
                                        if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                                            newText = newText + " • " + lines[i].substring(4);
                                        } else {
                                            newText = newText + " • " + lines[i];
                                        }
                                    } else {
                                        if (i == 0) {
                                            newText = " • " + lines[i].substring(4) + "\n";
                                        } else {
                                            if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                                                newText = newText + " • " + lines[i].substring(4) + "\n";
                                            } else {
                                                newText = newText + " • " + lines[i] + "\n";
                                            }
                                        }
                                    }
                                }
                            } else {
                                newText = text.replace(" 1. ", " • ");
                            }
                        } else if (text.startsWith(" • ")) {
                            if (text.contains("\n")) {
                                String[] lines = text.split("\n");
                                for (int i = 0; i < lines.length; i++) {
                                    if (i == lines.length - 1) {
                                        if (lines[i].startsWith(" • ")) {
                                            newText = newText + lines[i].substring(3);
                                        } else {
                                            newText = newText + lines[i];
                                        }
                                    } else {
                                        if (i == 0) {
                                            newText = lines[i].substring(3) + "\n";
                                        } else {
                                            if (lines[i].startsWith(" • ")) {
                                                newText = newText + lines[i].substring(3) + "\n";
                                            } else {
                                                newText = newText + lines[i] + "\n";
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A single bulleted line loses its first three characters.
                                newText = text.substring(3);
                            }
                            bulletIcon.setColorFilter(Color.WHITE);
                        } else {
                            if (text.contains("\n")) {
                                String[] lines = text.split("\n");
                                for (int i = 0; i < lines.length; i++) {
                                    if (i == lines.length - 1) {
                                        newText = newText + " • " + lines[i];
                                    } else {
                                        if (i == 0) {
                                            newText = " • " + lines[i] + "\n";
                                        } else {
                                            newText = newText + " • " + lines[i] + "\n";
                                        }
                                    }
                                }
                            } else {
                                newText = " • " + text;
                            }
                        }
                        stickerTextView.setText(newText);
                        stickerTextView.updateBounds();
                        stickerTextView.invalidate();
                        controlButtonView.invalidate();
                    } else {
                        stickerTextView.setText(" • ");
                        stickerTextView.updateBounds();
                        stickerTextView.invalidate();
                        controlButtonView.invalidate();
                    }
                }
                // Same toggle rules for a StickerView target.
                if (stickerView != null) {
                    stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
                    String text = stickerView.getSticker().getText();
                    if (!TextUtils.isEmpty(text)) {
                        if (text.startsWith(" 1. ")) {
                            if (text.contains("\n")) {
                                String[] lines = text.split("\n");
                                for (int i = 0; i < lines.length; i++) {
                                    if (i == lines.length - 1) {
                                        if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                                            newText = newText + " • " + lines[i].substring(4);
                                        } else {
                                            newText = newText + " • " + lines[i];
                                        }
                                    } else {
                                        if (i == 0) {
                                            newText = " • " + lines[i].substring(4) + "\n";
                                        } else {
                                            if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                                                newText = newText + " • " + lines[i].substring(4) + "\n";
                                            } else {
                                                newText = newText + " • " + lines[i] + "\n";
                                            }
                                        }
                                    }
                                }
                            } else {
                                newText = text.replace(" 1. ", " • ");
                            }
                        } else if (text.startsWith(" • ")) {
                            if (text.contains("\n")) {
                                String[] lines = text.split("\n");
                                for (int i = 0; i < lines.length; i++) {
                                    if (i == lines.length - 1) {
                                        if (lines[i].startsWith(" • ")) {
                                            newText = newText + lines[i].substring(3);
                                        } else {
                                            newText = newText + lines[i];
                                        }
                                    } else {
                                        if (i == 0) {
                                            newText = lines[i].substring(3) + "\n";
                                        } else {
                                            if (lines[i].startsWith(" • ")) {
                                                newText = newText + lines[i].substring(3) + "\n";
                                            } else {
                                                newText = newText + lines[i] + "\n";
                                            }
                                        }
                                    }
                                }
                            } else {
                                newText = text.substring(3);
                            }
                            bulletIcon.setColorFilter(Color.WHITE);
                        } else {
                            if (text.contains("\n")) {
                                String[] lines = text.split("\n");
                                for (int i = 0; i < lines.length; i++) {
                                    if (i == lines.length - 1) {
                                        newText = newText + " • " + lines[i];
                                    } else {
                                        if (i == 0) {
                                            newText = " • " + lines[i] + "\n";
                                        } else {
                                            newText = newText + " • " + lines[i] + "\n";
                                        }
                                    }
                                }
                            } else {
                                newText = " • " + text;
                            }
                        }
                        stickerView.getSticker().setText(newText);
                        stickerView.invalidate();
                        controlButtonView.invalidate();
                    } else {
                        stickerView.getSticker().setText(" • ");
                        stickerView.invalidate();
                        controlButtonView.invalidate();
                    }
                }
            }
        });

        // 切换编号列表
        numberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Number toggle, the mirror of the bullet toggle. Bullets become numbers, numbered
                // text loses its numbers, and plain text is numbered, so " 1. a\n 2. b" becomes
                // "a\nb".
                bulletIcon.setColorFilter(Color.WHITE);
                numberIcon.setColorFilter(getResources().getColor(ColorIds.activeColor));
                String newText = "";
                if (stickerTextView != null) {
                    stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
                    String text = stickerTextView.getText();
                    if (!TextUtils.isEmpty(text)) {
                        if (text.startsWith(" • ")) {
                            if (text.contains("\n")) {
                                String[] lines = text.split("\n");
                                for (int i = 0; i < lines.length; i++) {
                                    if (i == lines.length - 1) {
                                        if (lines[i].startsWith(" • ")) {
                                            newText = newText + " " + (i + 1) + ". " + lines[i].substring(3);
                                        } else {
                                            newText = newText + " " + (i + 1) + ". " + lines[i];
                                        }
                                    } else {
                                        if (i == 0) {
                                            newText = " 1. " + lines[i].substring(3) + "\n";
                                        } else {
                                            if (lines[i].startsWith(" • ")) {
                                                newText = newText + " " + (i + 1) + ". " + lines[i].substring(3) + "\n";
                                            } else {
                                                newText = newText + " " + (i + 1) + ". " + lines[i] + "\n";
                                            }
                                        }
                                    }
                                }
                            } else {
                                newText = text.replace(" • ", " 1. ");
                            }
                        } else if (text.startsWith(" 1. ")) {
                            if (text.contains("\n")) {
                                String[] lines = text.split("\n");
                                for (int i = 0; i < lines.length; i++) {
                                    if (i == lines.length - 1) {
                                        if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                                            newText = newText + lines[i].substring(4);
                                        } else {
                                            newText = newText + lines[i];
                                        }
                                    } else {
                                        if (i == 0) {
                                            newText = lines[i].substring(4) + "\n";
                                        } else {
                                            if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                                                newText = newText + lines[i].substring(4) + "\n";
                                            } else {
                                                newText = newText + lines[i] + "\n";
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A single numbered line loses its first four characters, so " 1.
                                // abc" becomes "abc".
                                newText = text.substring(4);
                            }
                            numberIcon.setColorFilter(Color.WHITE);
                        } else {
                            if (text.contains("\n")) {
                                String[] lines = text.split("\n");
                                for (int i = 0; i < lines.length; i++) {
                                    if (i == lines.length - 1) {
                                        newText = newText + " " + (i + 1) + ". " + lines[i];
                                    } else {
                                        if (i == 0) {
                                            newText = " 1. " + lines[i] + "\n";
                                        } else {
                                            newText = newText + " " + (i + 1) + ". " + lines[i] + "\n";
                                        }
                                    }
                                }
                            } else {
                                newText = " 1. " + text;
                            }
                        }
                        stickerTextView.setText(newText);
                        stickerTextView.updateBounds();
                        stickerTextView.invalidate();
                        controlButtonView.invalidate();
                    } else {
                        stickerTextView.setText(" 1. ");
                        stickerTextView.updateBounds();
                        stickerTextView.invalidate();
                        controlButtonView.invalidate();
                    }
                }
                // Same toggle rules for a StickerView target.
                if (stickerView != null) {
                    stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
                    String text = stickerView.getSticker().getText();
                    if (!TextUtils.isEmpty(text)) {
                        if (text.startsWith(" • ")) {
                            if (text.contains("\n")) {
                                String[] lines = text.split("\n");
                                for (int i = 0; i < lines.length; i++) {
                                    if (i == lines.length - 1) {
                                        if (lines[i].startsWith(" • ")) {
                                            newText = newText + " " + (i + 1) + ". " + lines[i].substring(3);
                                        } else {
                                            newText = newText + " " + (i + 1) + ". " + lines[i];
                                        }
                                    } else {
                                        if (i == 0) {
                                            newText = " 1. " + lines[i].substring(3) + "\n";
                                        } else {
                                            if (lines[i].startsWith(" • ")) {
                                                newText = newText + " " + (i + 1) + ". " + lines[i].substring(3) + "\n";
                                            } else {
                                                newText = newText + " " + (i + 1) + ". " + lines[i] + "\n";
                                            }
                                        }
                                    }
                                }
                            } else {
                                newText = text.replace(" • ", " 1. ");
                            }
                        } else if (text.startsWith(" 1. ")) {
                            if (text.contains("\n")) {
                                String[] lines = text.split("\n");
                                for (int i = 0; i < lines.length; i++) {
                                    if (i == lines.length - 1) {
                                        if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                                            newText = newText + lines[i].substring(4);
                                        } else {
                                            newText = newText + lines[i];
                                        }
                                    } else {
                                        if (i == 0) {
                                            newText = lines[i].substring(4) + "\n";
                                        } else {
                                            if (lines[i].startsWith(" " + (i + 1) + ". ")) {
                                                newText = newText + lines[i].substring(4) + "\n";
                                            } else {
                                                newText = newText + lines[i] + "\n";
                                            }
                                        }
                                    }
                                }
                            } else {
                                newText = text.substring(4);
                            }
                            numberIcon.setColorFilter(Color.WHITE);
                        } else {
                            if (text.contains("\n")) {
                                String[] lines = text.split("\n");
                                for (int i = 0; i < lines.length; i++) {
                                    if (i == lines.length - 1) {
                                        newText = newText + " " + (i + 1) + ". " + lines[i];
                                    } else {
                                        if (i == 0) {
                                            newText = " 1. " + lines[i] + "\n";
                                        } else {
                                            newText = newText + " " + (i + 1) + ". " + lines[i] + "\n";
                                        }
                                    }
                                }
                            } else {
                                newText = " 1. " + text;
                            }
                        }
                        stickerView.getSticker().setText(newText);
                        stickerView.invalidate();
                        controlButtonView.invalidate();
                    } else {
                        stickerView.getSticker().setText(" 1. ");
                        stickerView.invalidate();
                        controlButtonView.invalidate();
                    }
                }
            }
        });
    }
    private ImageView editIcon;
    private ImageView fontIcon;


    // State & control
    private boolean firstRun = true;

    /**
     * FontAdapter click by list position. Positions from 6 up are downloaded fonts, resolved by
     * getFontPath.
     */
    @Override
    public void onItemSelected(int position) {
        applyFontByIndex(position);
    }

    private ArrayList<String> recentFonts = new ArrayList<>();
    /**
     * Builds the five-entry recent-colour list that setupRecyclerViews hands to colorListAdapter.
     * A saved "text_color" other than white goes to the front and the last default drops out, so
     * the list stays at five entries. A saved value that Color.parseColor cannot read throws here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recentFonts.add(0,"#f6e6c7");
        recentFonts.add(1,"#70d3db");
        recentFonts.add(2,"#e6c5e0");
        recentFonts.add(3,"#d2ddf5");
        recentFonts.add(4,"#c1e3e5");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String recentColor = preferences.getString("text_color", "#ffffff");
        int recentColorInt = Color.parseColor(recentColor);
        if(recentColorInt != Color.WHITE)
        {
            recentFonts.remove(4);
            recentFonts.add(0, recentColor);
        }

    }

    /**
     * Loads the target's text into textInput and focuses it. Through the text watcher, this writes
     * the same text back to the target. Placeholder text is selected whole so typing replaces it;
     * any other text gets the caret at the end.
     */
    public void refreshTextInput() {
        if (stickerTextView != null && textInput != null) {

            textInput.setText(stickerTextView.getText());
            textInput.requestFocus();
                if (isPlaceholderText()) {
                    textInput.selectAll();
                } else {
                    textInput.setSelection(stickerTextView.getText().length());
                }
            // For a text view, the keyboard is hidden only while puzzleActivity.bottomPanel is GONE.
            // Any exception from that check is ignored.
            if (FragmentUtil.isKeyboardShown(getActivity())) {


                try {

                    if(puzzleActivity.bottomPanel.getVisibility() == View.GONE) {

                        FragmentUtil.hideKeyboard(getActivity());

                    }

                }catch (Exception e) {   }



            }

            // The list icons follow the text's first marker: bullet, number, or neither for other
            // or empty text.
            String string = stickerTextView.getText();

            if (bulletIcon != null && numberIcon != null) {
                if (!TextUtils.isEmpty(string)) {
                    if (string.startsWith(" \u2022 ")) {
                        bulletIcon.setColorFilter(getResources().getColor(ColorIds.highlight));
                        numberIcon.setColorFilter(Color.WHITE);
                    } else if (string.startsWith(" 1. ")) {
                        bulletIcon.setColorFilter(Color.WHITE);
                        numberIcon.setColorFilter(getResources().getColor(ColorIds.highlight));
                    } else {
                        bulletIcon.setColorFilter(Color.WHITE);
                        numberIcon.setColorFilter(Color.WHITE);
                    }
                } else {
                    bulletIcon.setColorFilter(Color.WHITE);
                    numberIcon.setColorFilter(Color.WHITE);
                }
            }
        }


        // For a StickerView target the keyboard is hidden whenever it is shown, whatever
        // bottomPanel's state.
        if (stickerView != null && textInput != null) {

            textInput.setText(stickerView.getSticker().getText());
            textInput.requestFocus();
            if (isPlaceholderText()) {
                textInput.selectAll();
            } else {
                textInput.setSelection(stickerView.getSticker().getText().length());
            }
            if (FragmentUtil.isKeyboardShown(getActivity())) {

                try {

                    FragmentUtil.hideKeyboard(getActivity());

                }catch (Exception e) {   }


            }

            String text = stickerView.getSticker().getText();

            if (bulletIcon != null && numberIcon != null) {
                if (!TextUtils.isEmpty(text)) {
                    if (text.startsWith(" \u2022 ")) {
                        bulletIcon.setColorFilter(getResources().getColor(ColorIds.highlight));
                        numberIcon.setColorFilter(Color.WHITE);
                    } else if (text.startsWith(" 1. ")) {
                        bulletIcon.setColorFilter(Color.WHITE);
                        numberIcon.setColorFilter(getResources().getColor(ColorIds.highlight));
                    } else {
                        bulletIcon.setColorFilter(Color.WHITE);
                        numberIcon.setColorFilter(Color.WHITE);
                    }
                } else {
                    bulletIcon.setColorFilter(Color.WHITE);
                    numberIcon.setColorFilter(Color.WHITE);
                }
            }
        }

    }

    /**
     * True for one of four placeholder strings, compared trimmed and case-insensitive, or when
     * ImageUtil.isCancelled is set. A true result also clears isCancelled, so a second call
     * straight after can return false.
     */
    private boolean isPlaceholderText()
    {
        boolean status = false;

        if(textInput != null) {
            String string = textInput.getText().toString().trim();

            if(string.equalsIgnoreCase("Add normal text") ||
                    string.equalsIgnoreCase("Add title") || string.equalsIgnoreCase("Add subtitle")
            || string.equalsIgnoreCase("Add small size text") || ImageUtil.isCancelled) {
                status = true;
                ImageUtil.isCancelled = false;
            }
        }


        return status;
    }

    public static boolean isLowerAlphaNumeric(String text) {
        // The regex must match the whole string, and "+" rejects an empty string. Text made only
        // of digits and spaces, such as "123", passes both this check and isUpperAlphaNumeric.
        return text != null && text.matches("[a-z0-9\\s]+");
    }

    /**
     * Same rule as isLowerAlphaNumeric, with A–Z: "ABC 12" matches and "Abc" does not. Only ASCII
     * letters count, so accented capitals fail.
     */
    public static boolean isUpperAlphaNumeric(String text) {
        return text != null && text.matches("[A-Z0-9\\s]+");
    }


    /**
     * Keeps the context for the preference read in onCreate and for the adapters and input service
     * set up later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    /**
     * Fetches the font config with an HTTP GET. On success the body is saved as UTF-8 under the
     * directory from StorageUtils.getAppDir, then parsed into fontInfoList and a new fontAdapter.
     * The body is saved before it is checked, so an empty body leaves an empty file and no
     * adapter.
     */
    private void downloadFontConfig(String url) {
        HttpRequest.get(url).execute(new TextCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();

                String path = StorageUtils.getAppDir(appContext) + File.separator + "fonts_cfg.txt";
                File downloadedFile = new File(path);

                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(downloadedFile);

                    // Closing the writer also closes stream. The second close in finally is then a
                    // no-op for a closed FileOutputStream.
                    Writer outWriter = new OutputStreamWriter(stream, "UTF-8");

                    outWriter.write(data);


                    outWriter.flush();
                    outWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                }


                if (TextUtils.isEmpty(data)) return;

                fontInfoList = FontParser.parseFonts(data);

                fontAdapter = new FontAdapter(appContext, fontFileNames, fontInfoList);
                fontAdapter.setOnItemClickListener(TextEditFragment.this);

                if (recyclerView != null) recyclerView.setAdapter(fontAdapter);


            }
        });
    }


    /**
     * Plain factory. Setup happens through the setters and the lifecycle callbacks.
     */
    public static TextEditFragment newInstance() {
        return new TextEditFragment();
    }



    /**
     * Each time the view is attached again, the panel resets to 392dp. Views are bound only on the
     * first call, because onCreateView keeps returning the same rootView. A new
     * KeyboardLayoutListener is registered on every call, and keyboardListener keeps only the
     * newest one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();

        layoutParams.height = DensityUtil.dpToPx(392);

        rootView.setLayoutParams(layoutParams);


        if (firstRun) {

            bindViews();


            firstRun = false;
        }

        ViewTreeObserver observer;

        keyboardListener = new KeyboardLayoutListener();

        observer = rootView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * Selects the target's current font and scrolls to it; without fontAdapter nothing happens. A
     * path that starts with "fonts" and lies outside FontDirUtils' font directory is a bundled
     * font at its fontFileNames index, so "fonts/" plus the third bundled name scrolls to 2.
     * Otherwise a downloaded font whose name appears in the path scrolls to its index plus 6. The
     * loops do not stop at a match, so the last match decides the scroll.
     */
    public void highlightFontInList(String currentFont) {

        if(fontAdapter == null) return;

        if(currentFont.startsWith("fonts") &&
                !currentFont.contains(FontDirUtils.getFontDir())) {

            for(int i = 0; i < fontFileNames.length; i++) {
                if(currentFont.contains(fontFileNames[i])) {
                    fontAdapter.selectByName(currentFont);

                    if(recyclerView != null) recyclerView.scrollToPosition(i);
                }
            }

        } else if(fontInfoList != null && fontInfoList.size() > 0) {

            for(int i = 0; i < fontInfoList.size(); i++) {
                if(currentFont.contains(fontInfoList.get(i).getName())) {

                    fontAdapter.selectByName(currentFont);

                    if(recyclerView != null) recyclerView.scrollToPosition(i+6);

                }
            }

        }

    }


    /**
     * Must be called before any control that redraws the overlay is used.
     */
    public void setControlButton(ControlButtonView controlButtonView) {
        this.controlButtonView = controlButtonView;
    }

    /**
     * FontAdapter callback with a font path, applied as given.
     */
    @Override
    public void onFontSelected(String fontName) {

        applyFontPath(fontName);

    }




    /**
     * Sets which tab the next add broadcast reopens.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Makes a StickerTextView the only target, loads its colour into the picker and its size into
     * the size controls. The target is assigned first, so it stays set even if a later step throws
     * and the rest is skipped. Rotation and the bubble tab, which act only on this kind of target,
     * are enabled, and cancelText is shown.
     */
    public void showTextEditor(StickerTextView view) {

        try {
            stickerTextView = view;
            stickerView = null;

            hexColorFragment.setColorSmooth(Color.parseColor(view.getFontColor()));
            // The bar subtracts 6, after dividing by zoomLevel when isSoundOn is set; the box
            // shows the rounded stored size.
            if (ImageUtil.isSoundOn) {
                fontSizeSeekBar.setProgress(Math.round(view.getFontSize() / ImageUtil.zoomLevel - 6.0F));
            } else {
                fontSizeSeekBar.setProgress(Math.round(view.getFontSize() - 6.0F));
            }

            fontSizeInput.setText("" + Math.round(view.getFontSize()));
            if (closeOverlayFrame != null) closeOverlayFrame.setVisibility(View.VISIBLE);

            if (colorIcon != null) {
                colorIcon.setColorFilter(Color.WHITE);
                colorIcon.setEnabled(true);
            }
            if (bubbleToggleIcon != null) ((View) bubbleToggleIcon.getParent()).setVisibility(View.VISIBLE);

            if (cancelText != null) {
                cancelText.setVisibility(View.VISIBLE);
            }


        }catch (Exception e) {

        }

    }

    /**
     * Makes a StickerView the only target. Rotation is greyed and disabled, and the bubble tab's
     * parent and cancelText are hidden; onClick's rotate branch and the bubble listener act only
     * on a StickerTextView.
     */
    public void showStickerEditor(StickerView view) {

        try {
            stickerView = view;
            stickerTextView = null;

            hexColorFragment.setColorSmooth(Color.parseColor(view.getSticker().getColorHex()));
            if (ImageUtil.isSoundOn) {
                fontSizeSeekBar.setProgress(Math.round(view.getSticker().getTextSize() / ImageUtil.zoomLevel - 6.0F));
            } else {
                fontSizeSeekBar.setProgress(Math.round(view.getSticker().getTextSize() - 6.0F));
            }

            fontSizeInput.setText("" + Math.round(view.getSticker().getTextSize()));
            if (closeOverlayFrame != null) closeOverlayFrame.setVisibility(View.VISIBLE);

            if (colorIcon != null) {
                colorIcon.setColorFilter(0xff858585);
                colorIcon.setEnabled(false);
            }
            if (bubbleToggleIcon != null) ((View) bubbleToggleIcon.getParent()).setVisibility(View.GONE);

            if (cancelText != null) {
                cancelText.setVisibility(View.GONE);
            }


        }catch (Exception e) {

        }



    }


    /**
     * Inflates the layout once and returns the same view on later calls, so the bound views and
     * their state survive the view being recreated. It is inflated without a parent; the container
     * attaches it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds2.textEditLayout, null);
        }
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        return rootView;
    }

    /**
     * Redraws the font list rows when an adapter exists.
     */
    public void refreshFontAdapter() {
        if (fontAdapter != null) fontAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the keyboard, drops the input service and removes the stored layout listener. Any
     * failure, such as a null rootView, is ignored.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        try {

            hideKeyboard();
            inputMethodManager = null;
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);

        }catch (Exception e) {   }

    }


    /**
     * Sets up the two six-column colour grids. Their adapters are created on the first call and
     * reused after that.
     */
    private void setupRecyclerViews() {

        fillColorList.setHasFixedSize(false);
        GridLayoutManager layoutManager3 = new GridLayoutManager(getContext(), 6);
        fillColorList.setLayoutManager(layoutManager3);



        // Adapters are created once and reused. colorListAdapter is given the recentFonts list built
        // in L1.
        if (backgroundAdapter == null) {
            // backgroundAdapter takes this fragment both as its constructor argument and as its
            // click listener. Mode 1 is set when it is created.
            backgroundAdapter = new BackgroundAdapter(appContext, this);
            backgroundAdapter.setOnItemClickListener(this);
            backgroundAdapter.setMode(1);
        }
        fillColorList.setAdapter(backgroundAdapter);


        colorRecycler.setNestedScrollingEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);

       if (colorListAdapter == null) {
            // The list object passed here is recentFonts as built in onCreate.
            colorListAdapter = new ColorListAdapter(recentFonts);
            colorListAdapter.setOnItemClickListener(this);
        }
        colorRecycler.setAdapter(colorListAdapter);
        colorRecycler.setLayoutManager(layoutManager);

    }

    /**
     * Fragment passes true here when the fragment becomes hidden, so the hex picker overlay is
     * closed as the panel hides.
     */
    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        if (isVisibleToUser) {
            if (overlayView != null) overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Hex value typed in the picker. It is applied only while the picker overlay is open, and
     * errors such as a call before bind are ignored.
     */
    @Override
    public void onHexColorEntered(int color) {

        try {

            if(overlayView.getVisibility() == View.VISIBLE) {

                if (stickerTextView != null) {
                    stickerTextView.setFontColor(ColorPickerPreference.convertToARGB(color));
                    stickerTextView.applyPaintStyle();
                    stickerTextView.invalidate();
                }
                if (stickerView != null) {

                    stickerView.getSticker().setColorHex(ColorPickerPreference.convertToARGB(color));
                    stickerView.getSticker().applyPaint();
                    stickerView.invalidate();
                }
            }

        }catch (Exception e) {

        }
    }

    /**
     * Opens the hex picker overlay and starts it at the target's current colour, after raising
     * ImageUtil.isEnabled.
     */
    @Override
    public void onMore() {
        ImageUtil.isEnabled = true;
        overlayView.setVisibility(View.VISIBLE);


        if (stickerTextView != null) {
            hexColorFragment.setColorSmooth(Color.parseColor(stickerTextView.getFontColor()));
        }
        if (stickerView != null) {
            hexColorFragment.setColorSmooth(Color.parseColor(stickerView.getSticker().getColorHex()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Starts absorb mode with code 0 on the host.
     */
    @Override
    public void onClear() {

        puzzleActivity.startAbsorbMode((byte)0);
    }

    @Override
    public void dismiss() {
        // hidden via overlayView
        try {
            overlayView.setVisibility(View.GONE);
        }catch (Exception e) {   }
    }

    /**
     * Requests a new layout of the art grid on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (artList != null) {
            artList.requestLayout();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Builds the path under the app's external "fonts" directory from the downloaded entry's name.
     * getExternalFilesDir can return null when shared storage is unavailable, and that would throw
     * here.
     */
    public String getFontPath(Context context, int position) {
        // The first six list positions hold the bundled fontFileNames, so downloaded fonts start
        // at position 6. For example, position 8 reads fontInfoList.get(2). Positions below 6 give a
        // negative index.
        return context.getExternalFilesDir("fonts").getAbsolutePath() + File.separator + fontInfoList.get(position-6).getName();
    }


    /**
     * Solid swatch picked in backgroundAdapter, applied through applyTextColor.
     */
    @Override
    public void onColorSelected(int position, String item) {
        applyTextColor(item);
    }

    /**
     * Gradient swatch. item and FGColor go to the target's gradient setter without parsing here.
     */
    @Override
    public void onGradientSelected(int position, String item, String FGColor) {
        if (stickerTextView != null) {
            stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
            stickerTextView.setGradient(item, FGColor);
            stickerTextView.invalidate();
        }

        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
            stickerView.getSticker().setTextGradient(item, FGColor);
            stickerView.invalidate();
        }
    }


    /**
     * Colour from colorListAdapter, converted to a colour string and applied with a paint refresh.
     */
    @Override
    public void onColorPicked(int i) {


        if (stickerTextView != null) {
            stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
            stickerTextView.setFontColor(ColorPickerPreference.convertToARGB(i));
            stickerTextView.applyPaintStyle();
            stickerTextView.invalidate();
        }


        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
            stickerView.getSticker().setColorHex(ColorPickerPreference.convertToARGB(i));
            stickerView.getSticker().applyPaint();
            stickerView.invalidate();
        }
    }



    /**
     * Turns a colour int into "#rrggbb" in lower case, dropping alpha and padding to six digits:
     * 0xFF00FF00 gives "ff00", then "#00ff00". The lower case matches the swatch tables the
     * receiver searches.
     */
    public static String formatColorHex(int color) {


        String s = Integer.toHexString(color & 0x00FFFFFF);

        while (s.length() < 6) {
            s = "0" + s;
        }

        return "#"+s;

    }

    /**
     * Bubble tab, opened by bubbleToggleIcon and the receiver's selectedIndex 6. It shows
     * alignPanel3 alone.
     */
    private final class AlignClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(getActivity());
            }catch (Exception e) {   }


            boldOn = false;
            colorMode = false;
            alignLeftOn = false;
            alignCenterOn = false;
            alignPanelActive = false;
            alignMode = true;
            refreshStyleIcons();
            fontPanel2.setVisibility(View.GONE);
            alignPanel2.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            alignPanel3.setVisibility(View.VISIBLE);



        }
    }

    /**
     * Opens colorPanel from outside by clicking alignCenterIcon; does nothing before bind.
     */
    public void triggerPanelClick() {
        if (alignCenterIcon != null) {
            alignCenterIcon.performClick();
        }
    }




    public void setPuzzleActivity(PuzzleActivity activity) {
        this.puzzleActivity = activity;
    }

    public void onPanelHidden() {

    }






    /**
     * Click handler for the format buttons. Each toggle reads the target's current flag and flips
     * it, so the icon follows the target rather than any state kept here.
     */
    @Override
    public void onClick(View v) {
        if (v == this.alignLeftButton) {
            if (this.stickerTextView != null) {
                this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                this.stickerTextView.setAlign("left");
                this.stickerTextView.invalidate();
            }
            if (this.stickerView != null) {
                this.stickerView.getOnStickerActionListener().onStickerFlipped(this.stickerView);
                this.stickerView.getSticker().setAlignString("left");
                this.stickerView.invalidate();
            }
            this.alignLeftButton.setColorFilter(getResources().getColor(ColorIds.SELECTED));
            this.alignCenterButton.setColorFilter(-1);
            this.alignRightButton.setColorFilter(-1);
        } else if (v == this.alignCenterButton) {
            if (this.stickerTextView != null) {
                this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                this.stickerTextView.setAlign("center");
                this.stickerTextView.invalidate();
            }
            if (this.stickerView != null) {
                this.stickerView.getOnStickerActionListener().onStickerFlipped(this.stickerView);
                this.stickerView.getSticker().setAlignString("center");
                this.stickerView.invalidate();
            }
            this.alignLeftButton.setColorFilter(-1);
            this.alignCenterButton.setColorFilter(getResources().getColor(ColorIds.SELECTED));
            this.alignRightButton.setColorFilter(-1);
        } else if (v == this.alignRightButton) {
            if (this.stickerTextView != null) {
                this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                this.stickerTextView.setAlign("right");
                this.stickerTextView.invalidate();
            }
            if (this.stickerView != null) {
                this.stickerView.getOnStickerActionListener().onStickerFlipped(this.stickerView);
                this.stickerView.getSticker().setAlignString("right");
                this.stickerView.invalidate();
            }
            this.alignLeftButton.setColorFilter(-1);
            this.alignCenterButton.setColorFilter(-1);
            this.alignRightButton.setColorFilter(getResources().getColor(ColorIds.SELECTED));
        } else if (v == this.alignIconRight) {
            // Bold toggle. For a StickerView the early return ends the handler after turning bold
            // on; the lines after it run only when bold was already on.
            if (this.stickerTextView != null) {
                this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                if (!this.stickerTextView.getIsBold()) {
                    this.stickerTextView.setBold(true);
                    this.stickerTextView.invalidate();
                    this.alignIconRight.setImageResource(ResourceIds.BOLD_ON);
                } else {
                    this.stickerTextView.setBold(false);
                    this.alignIconRight.setImageResource(ResourceIds.BOLD_OFF);
                    this.stickerTextView.invalidate();
                }
            }
            if (this.stickerView != null) {
                this.stickerView.getOnStickerActionListener().onStickerFlipped(this.stickerView);
                if (!this.stickerView.getSticker().isBold()) {
                    this.stickerView.getSticker().setBold(true);
                    this.stickerView.invalidate();
                    this.alignIconRight.setImageResource(ResourceIds.BOLD_ON);
                    return;
                }
                this.stickerView.getSticker().setBold(false);
                this.alignIconRight.setImageResource(ResourceIds.BOLD_OFF);
                this.stickerView.invalidate();
            }
        } else if (v == this.capsButton) {
            // Italic toggle: skew −0.2 is on and −0 is off. The == test treats 0 and −0 alike, so
            // a skew of 0 also counts as off.
            if (this.stickerTextView != null) {
                this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                if (this.stickerTextView.getSkewX() == -0.0f) {
                    this.stickerTextView.setSkewX(-0.2f);
                    this.stickerTextView.invalidate();
                    this.capsButton.setImageResource(ResourceIds.ITALIC_ON);
                } else {
                    this.stickerTextView.setSkewX(-0.0f);
                    this.stickerTextView.invalidate();
                    this.capsButton.setImageResource(ResourceIds.ITALIC_OFF);
                }
            }
            if (this.stickerView != null) {
                this.stickerView.getOnStickerActionListener().onStickerFlipped(this.stickerView);
                if (this.stickerView.getSticker().getSkewX() == -0.0f) {
                    this.stickerView.getSticker().setSkewX(-0.2f);
                    this.stickerView.invalidate();
                    this.capsButton.setImageResource(ResourceIds.ITALIC_ON);
                } else {
                    this.stickerView.getSticker().setSkewX(-0.0f);
                    this.stickerView.invalidate();
                    this.capsButton.setImageResource(ResourceIds.ITALIC_OFF);
                }
            }
        } else if (v == this.fontSizeButton) {
            // Underline toggle, following the same read-and-flip pattern as bold.
            if (this.stickerTextView != null) {
                this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                if (!this.stickerTextView.getIsUnderLine()) {
                    this.stickerTextView.setUnderLine(true);
                    this.stickerTextView.invalidate();
                    this.fontSizeButton.setImageResource(ResourceIds.UNDERLINE_ON);
                } else {
                    this.stickerTextView.setUnderLine(false);
                    this.fontSizeButton.setImageResource(ResourceIds.UNDERLINE_OFF);
                    this.stickerTextView.invalidate();
                }
            }
            if (this.stickerView != null) {
                this.stickerView.getOnStickerActionListener().onStickerFlipped(this.stickerView);
                if (!this.stickerView.getSticker().isUnderline()) {
                    this.stickerView.getSticker().setUnderline(true);
                    this.stickerView.invalidate();
                    this.fontSizeButton.setImageResource(ResourceIds.UNDERLINE_ON);
                    return;
                }
                this.stickerView.getSticker().setUnderline(false);
                this.fontSizeButton.setImageResource(ResourceIds.UNDERLINE_OFF);
                this.stickerView.invalidate();
            }
        } else if (v == this.boldIcon) {
            // Strike-through toggle, shown on boldIcon.
            if (this.stickerTextView != null) {
                this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                if (!this.stickerTextView.getIsDeleteLine()) {
                    this.stickerTextView.setDeleteLine(true);
                    this.stickerTextView.invalidate();
                    this.boldIcon.setImageResource(ResourceIds.DELETE_LINE_ON);
                } else {
                    this.stickerTextView.setDeleteLine(false);
                    this.boldIcon.setImageResource(ResourceIds.DELETE_LINE_OFF);
                    this.stickerTextView.invalidate();
                }
            }
            if (this.stickerView != null) {
                this.stickerView.getOnStickerActionListener().onStickerFlipped(this.stickerView);
                if (!this.stickerView.getSticker().isStrikeThrough()) {
                    this.stickerView.getSticker().setStrikeThrough(true);
                    this.stickerView.invalidate();
                    this.boldIcon.setImageResource(ResourceIds.DELETE_LINE_ON);
                    return;
                }
                this.stickerView.getSticker().setStrikeThrough(false);
                this.boldIcon.setImageResource(ResourceIds.DELETE_LINE_OFF);
                this.stickerView.invalidate();
            }
        } else if (v == this.colorTopIcon) {
            // Case buttons write the converted text into textInput, and its watcher copies it to
            // the target. Empty text does nothing. The caret goes to the original length.
            if (this.stickerTextView != null) {
                String tempText = this.stickerTextView.getText();
                if (!TextUtils.isEmpty(tempText)) {
                    this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                    this.textInput.setText(tempText.toUpperCase());
                    this.textInput.requestFocus();
                    if (isPlaceholderText()) {
                        this.textInput.selectAll();
                    } else {
                        this.textInput.setSelection(tempText.length());
                    }
                    this.colorTopIcon.setColorFilter(getResources().getColor(ColorIds.SELECTED));
                    this.colorMidIcon.setColorFilter(-1);
                    this.capitalizeButton.setColorFilter(-1);
                }
            }
            if (this.stickerView != null) {
                String tempObj = this.stickerView.getSticker().getText();
                if (!TextUtils.isEmpty(tempObj)) {
                    this.stickerView.getOnStickerActionListener().onStickerFlipped(this.stickerView);
                    this.textInput.setText(tempObj.toUpperCase());
                    this.textInput.requestFocus();
                    if (isPlaceholderText()) {
                        this.textInput.selectAll();
                    } else {
                        this.textInput.setSelection(tempObj.length());
                    }
                    this.colorTopIcon.setColorFilter(getResources().getColor(ColorIds.SELECTED));
                    this.colorMidIcon.setColorFilter(-1);
                    this.capitalizeButton.setColorFilter(-1);
                }
            }
        } else if (v == this.colorMidIcon) {
            if (this.stickerTextView != null) {
                String tempText = this.stickerTextView.getText();
                if (!TextUtils.isEmpty(tempText)) {
                    this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                    this.textInput.setText(tempText.toLowerCase());
                    this.textInput.requestFocus();
                    if (isPlaceholderText()) {
                        this.textInput.selectAll();
                    } else {
                        this.textInput.setSelection(tempText.length());
                    }
                    this.colorTopIcon.setColorFilter(-1);
                    this.colorMidIcon.setColorFilter(getResources().getColor(ColorIds.SELECTED));
                    this.capitalizeButton.setColorFilter(-1);
                }
            }
            if (this.stickerView != null) {
                String tempObj = this.stickerView.getSticker().getText();
                if (!TextUtils.isEmpty(tempObj)) {
                    this.stickerView.getOnStickerActionListener().onStickerFlipped(this.stickerView);
                    this.textInput.setText(tempObj.toLowerCase());
                    this.textInput.requestFocus();
                    if (isPlaceholderText()) {
                        this.textInput.selectAll();
                    } else {
                        this.textInput.setSelection(tempObj.length());
                    }
                    this.colorTopIcon.setColorFilter(-1);
                    this.colorMidIcon.setColorFilter(getResources().getColor(ColorIds.SELECTED));
                    this.capitalizeButton.setColorFilter(-1);
                }
            }
        } else if (v == this.capitalizeButton) {
            // Lower-cases everything, then upper-cases the first character: "hELLO wORLD" gives
            // "Hello world". Any exception leaves the text as it was.
            if (this.stickerTextView != null) {
                try {
                    String originalText = this.stickerTextView.getText();
                    if (!TextUtils.isEmpty(originalText)) {
                        this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                        String capsText = originalText.toLowerCase();
                        capsText = capsText.substring(0, 1).toUpperCase() + capsText.substring(1);
                        this.textInput.setText(capsText);
                        this.textInput.requestFocus();
                        if (isPlaceholderText()) {
                            this.textInput.selectAll();
                        } else {
                            this.textInput.setSelection(originalText.length());
                        }
                        this.colorTopIcon.setColorFilter(-1);
                        this.colorMidIcon.setColorFilter(-1);
                        this.capitalizeButton.setColorFilter(getResources().getColor(ColorIds.SELECTED));
                    }
                } catch (Exception e) {
                }
            }
            if (this.stickerView != null) {
                try {
                    String originalText = this.stickerView.getSticker().getText();
                    if (!TextUtils.isEmpty(originalText)) {
                        this.stickerView.getOnStickerActionListener().onStickerFlipped(this.stickerView);
                        String capsText = originalText.toLowerCase();
                        capsText = capsText.substring(0, 1).toUpperCase() + capsText.substring(1);
                        this.textInput.setText(capsText);
                        this.textInput.requestFocus();
                        if (isPlaceholderText()) {
                            this.textInput.selectAll();
                        } else {
                            this.textInput.setSelection(originalText.length());
                        }
                        this.colorTopIcon.setColorFilter(-1);
                        this.colorMidIcon.setColorFilter(-1);
                        this.capitalizeButton.setColorFilter(getResources().getColor(ColorIds.SELECTED));
                    }
                } catch (Exception e) {
                }
            }
        } else if (v == this.colorIcon) {
            // Rotation acts only on a StickerTextView target and needs controlButtonView to be
            // set.
            if (this.stickerTextView != null) {
                this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                float[] pointArray = this.stickerTextView.getPoints();
                // rotate by 90 degrees around the center of the four corner points
                this.stickerTextView.getMarkMatrix().postRotate(90.0f,
                        (pointArray[0] + pointArray[2] + pointArray[4] + pointArray[6]) / 4.0f,
                        (pointArray[1] + pointArray[3] + pointArray[5] + pointArray[7]) / 4.0f);
                this.stickerTextView.updateBounds();
                this.stickerTextView.invalidate();
                this.controlButtonView.invalidate();
            }
        }
    }

    /**
     * Reacts only to user drags, so setProgress calls made elsewhere in this class do not come
     * back here. Each bar drives one value on the target, and then the target's bounds and both
     * views are refreshed.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.stickerTextView != null && fromUser) {
            if (seekBar == this.fontSizeSeekBar) {
                // Size is progress + 6: 34 gives 40, multiplied by zoomLevel when isSoundOn is
                // set.
                this.fontSizeInput.setText("" + (progress + 6));
                if (ImageUtil.isSoundOn) {
                    this.stickerTextView.setFontSize((((float) (progress + 6)) * ImageUtil.zoomLevel));
                } else {
                    this.stickerTextView.setFontSize(progress + 6);
                }
            } else if (seekBar == this.letterSpacingSeekBar) {
                NumberFormat decimalFormat = NumberFormat.getNumberInstance();
                decimalFormat.setMaximumFractionDigits(2);
                // Spacing is (progress − 200) / 1000, so 250 gives 0.05. Progress 199 gives
                // −0.001, which formats as "-0" and is shown as "0".
                float letterSpacing = ((float) (progress - 200)) * 0.001f;
                if (decimalFormat.format((double) letterSpacing).equals("-0")) {
                    this.letterSpacingInput.setText("0");
                } else {
                    this.letterSpacingInput.setText("" + decimalFormat.format((double) letterSpacing));
                }
                this.stickerTextView.setLetterSpacing(letterSpacing);
            } else if (seekBar == this.lineSpacingSeekBar) {
                // Multiplier is (progress + 5) / 10, shown with one decimal and rounding mode 4,
                // which is half-up: 7 gives 1.2.
                this.lineSpacingInput.setText("" + new BigDecimal((progress + 5) * 0.1).setScale(1, 4));
                this.stickerTextView.setspacingMult(((float) (progress + 5)) * 0.1f);
            } else if (seekBar == this.bendingSeekBar) {
                // Bend is progress − 100. At the centre, 100, the horizontal offset is zeroed
                // after any centring, so straight text has no shift.
                this.bendingInput.setText("" + (progress - 100));
                this.stickerTextView.setBendingValue(progress - 100);
                // center the text along the bent path when the path is longer than the text
                if (this.stickerTextView.pathLength > this.stickerTextView.pathTextWidth) {
                    int tempOffset = Math.round((this.stickerTextView.pathLength - this.stickerTextView.pathTextWidth) / 2.0f);
                    this.stickerTextView.setBendingOffsetXValue(tempOffset);
                    this.bendingOffsetXSeekBar.setProgress(tempOffset <= 100 ? tempOffset : 100);
                    this.bendingOffsetXInput.setText("" + (tempOffset <= 100 ? tempOffset : 100));
                }
                if (progress == 100) {
                    this.bendingOffsetXSeekBar.setProgress(0);
                    this.stickerTextView.setBendingOffsetXValue(0);
                    this.bendingOffsetXInput.setText("0");
                }
            } else if (seekBar == this.bendingOffsetXSeekBar) {
                this.bendingOffsetXInput.setText("" + progress);
                this.stickerTextView.setBendingOffsetXValue(progress);
            } else if (seekBar == this.bendingOffsetYSeekBar) {
                this.bendingOffsetYInput.setText("" + progress);
                this.stickerTextView.setBendingOffsetYValue(progress);
            }
            this.stickerTextView.updateBounds();
            this.stickerTextView.invalidate();
            this.controlButtonView.invalidate();
        }

        // Same mappings for a StickerView target, which has no bounds update.
        if (!(this.stickerView == null || !fromUser)) {
            if (seekBar == this.fontSizeSeekBar) {
                this.fontSizeInput.setText("" + (progress + 6));
                if (ImageUtil.isSoundOn) {
                    this.stickerView.getSticker().setTextSize((((float) (progress + 6)) * ImageUtil.zoomLevel));
                } else {
                    this.stickerView.getSticker().setTextSize(progress + 6);
                }
            } else if (seekBar == this.letterSpacingSeekBar) {
                NumberFormat decimalFormat = NumberFormat.getNumberInstance();
                decimalFormat.setMaximumFractionDigits(2);
                float letterSpacing = ((float) (progress - 200)) * 0.001f;
                if (decimalFormat.format((double) letterSpacing).equals("-0")) {
                    this.letterSpacingInput.setText("0");
                } else {
                    this.letterSpacingInput.setText("" + decimalFormat.format((double) letterSpacing));
                }
                this.stickerView.getSticker().setLetterSpacing(letterSpacing);
            } else if (seekBar == this.lineSpacingSeekBar) {
                this.lineSpacingInput.setText("" + new BigDecimal((progress + 5) * 0.1).setScale(1, 4));
                this.stickerView.getSticker().setLineSpacingMultiplier(((float) (progress + 5)) * 0.1f);
            } else if (seekBar == this.bendingSeekBar) {
                this.bendingInput.setText("" + (progress - 100));
                this.stickerView.getSticker().setCurveOffset(progress - 100);
                if (this.stickerView.getSticker().pathLength > this.stickerView.getSticker().textLength) {
                    int tempOffset = Math.round((this.stickerView.getSticker().pathLength - this.stickerView.getSticker().textLength) / 2.0f);
                    this.stickerView.getSticker().setPathHOffset(tempOffset);
                    this.bendingOffsetXSeekBar.setProgress(tempOffset <= 100 ? tempOffset : 100);
                    this.bendingOffsetXInput.setText("" + (tempOffset <= 100 ? tempOffset : 100));
                }
                if (progress == 100) {
                    this.bendingOffsetXSeekBar.setProgress(0);
                    this.stickerView.getSticker().setPathHOffset(0);
                    this.bendingOffsetXInput.setText("0");
                }
            } else if (seekBar == this.bendingOffsetXSeekBar) {
                this.bendingOffsetXInput.setText("" + progress);
                this.stickerView.getSticker().setPathHOffset(progress);
            } else if (seekBar == this.bendingOffsetYSeekBar) {
                this.bendingOffsetYInput.setText("" + progress);
                this.stickerView.getSticker().setPathVOffset(progress);
            }
            this.stickerView.invalidate();
            this.controlButtonView.invalidate();
        }
    }

    /**
     * Notifies each target's listener at the start of a drag on any bar that reports to this
     * fragment.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (this.stickerTextView != null) {
            this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
        }
        if (this.stickerView != null) {
            this.stickerView.getOnStickerActionListener().onStickerFlipped(this.stickerView);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * InputMethodManager.isActive() with no view says whether any view is the active input target;
     * that is the keyboard-shown test here. It throws once onDestroy has cleared the manager.
     */
    public boolean isKeyboardShown() {
        return this.inputMethodManager.isActive();
    }

    /**
     * Hides the keyboard through the focused view's window token with flag 2, HIDE_NOT_ALWAYS.
     * Does nothing without an activity, a focused view or an active input.
     */
    public void hideKeyboard() {
        if (!(getActivity() == null || getActivity().getCurrentFocus() == null || !isKeyboardShown())) {
            this.inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 2);
        }
    }

    /**
     * Picker callback, acting only while the overlay is shown, like onHexColorEntered.
     */
    @Override
    public void onColorSelected(int color) {
        try {
            if (this.overlayView.getVisibility() == View.VISIBLE) {
                if (this.stickerTextView != null) {
                    this.stickerTextView.setFontColor(ColorPickerPreference.convertToARGB(color));
                    this.stickerTextView.applyPaintStyle();
                    this.stickerTextView.invalidate();
                }
                if (this.stickerView != null) {
                    this.stickerView.getSticker().setColorHex(ColorPickerPreference.convertToARGB(color));
                    this.stickerView.getSticker().applyPaint();
                    this.stickerView.invalidate();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies a shadow colour from outside, in the same steps as the shadow row's colour branch:
     * panel shown, alpha bar at 50, then the colour and radius 5 on each target.
     */
    public void applyShadowColor(int color) {

        if (this.shadowPanel != null) {
            this.shadowPanel.setVisibility(View.VISIBLE);
        }
        if (this.alphaSeekBar != null) {
            this.alphaSeekBar.setProgress(50);
        }
        if (this.stickerTextView != null) {
            this.stickerTextView.setShadowColor(TextEditFragment.formatColorHex(color));
            this.stickerTextView.setShadowRadius(5.0f);
        }
        if (this.stickerView != null) {
            this.stickerView.getSticker().setTextShadowColor(TextEditFragment.formatColorHex(color));
            this.stickerView.getSticker().setShadowRadius(5.0f);
        }
    }

    /**
     * The outline width bar is moved to 5 only when it is at 0, so an existing width is kept.
     * outlineSizeSeekBar is used without a null check, unlike strokeSizePanel.
     */
    public void applyStrokeColor(int color) {
        // Shows the width panel, then applies the stroke colour in the same way the stroke row
        // does.
        if (this.strokeSizePanel != null) {
            this.strokeSizePanel.setVisibility(View.VISIBLE);
        }
        if (this.outlineSizeSeekBar.getProgress() == 0) {
            this.outlineSizeSeekBar.setProgress(5);
        }
        if (this.stickerTextView != null) {
            this.stickerTextView.setStrokeColor(TextEditFragment.formatColorHex(color));
            this.stickerTextView.invalidate();
        }
        if (this.stickerView != null) {
            this.stickerView.getSticker().setStrokeColor(TextEditFragment.formatColorHex(color));
            this.stickerView.invalidate();
        }
    }

    /**
     * Applies a text background colour from outside, as the background row does, and reloads the
     * alpha and radius bars from the target. Only a StickerTextView target is changed, and errors
     * are ignored.
     */
    public void applyTextBackgroundColor(int color) {

        try {
            if (this.backgroundPanel != null) {
                this.backgroundPanel.setVisibility(View.VISIBLE);
            }
            if (this.stickerTextView != null) {
                this.stickerTextView.setTextBackgroundColor(TextEditFragment.formatColorHex(color));
                this.stickerTextView.invalidate();
                // alpha 0..255 shown as 0..100 percent
                this.backgroundAlphaBar.setProgress((int) (((float) this.stickerTextView.getTextBackgroundAlpha()) / 2.55f));
                this.backgroundAlphaValue.setText(this.backgroundAlphaBar.getProgress() + "%");
                this.backgroundRadiusSeekBar.setProgress(this.stickerTextView.getTextBgCornerRadius());
                this.backgroundRadiusValue.setText((this.backgroundRadiusSeekBar.getProgress() * 2) + "%");
            }
        } catch (Exception e) {
        }
    }

	private ImageView alignIconCenter;


	/**
	 * Text tab, opened by alignLeftIcon and the receiver's selectedIndex 1. It sets boldOn, shows
	 * alignPanel and loads the target's text into textInput; unlike the other tabs it does not
	 * hide the keyboard first. If both targets are set, the StickerView text ends up in the box.
	 */
	private final class EditClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			boldOn = true;
			colorMode = false;
			alignLeftOn = false;
			alignCenterOn=false;
			alignPanelActive=false;
			alignMode=false;

			refreshStyleIcons();
			
			
			fontPanel2.setVisibility(View.GONE);
			alignPanel2.setVisibility(View.GONE);
			colorPanel.setVisibility(View.GONE);
      alignPanel.setVisibility(View.VISIBLE);
			artPanel.setVisibility(View.GONE);
			alignPanel3.setVisibility(View.GONE);

            if(stickerTextView != null)
            {
                textInput.setText(stickerTextView.getText());
                textInput.requestFocus();
                if(isPlaceholderText())
                   textInput.selectAll();
                else
                    textInput.setSelection(stickerTextView.getText().length());

            }
            if(stickerView != null)
            {
                textInput.setText(stickerView.getSticker().getText());
                textInput.requestFocus();
                if(isPlaceholderText())
                    textInput.selectAll();
                else
                    textInput.setSelection(stickerView.getSticker().getText().length());

            }

            // Posted on the decor view 200 ms later, after the text and focus are set. The
            // keyboard is shown only if it is not up yet, and a failure to show it is ignored.
            getActivity().getWindow().getDecorView().postDelayed(new Runnable()
                                                          {
                                                              @Override
                                                              public void run() {

                                                                  if(!com.common.code.util.FragmentUtil.isKeyboardShown(getActivity()))
                                                                  {
                                                                      try {
                                                                          com.common.code.util.FragmentUtil.showKeyboard(getActivity());
                                                                      }
                                                                      catch (Exception ex)
                                                                      {}
                                                                  }

                                                              }

                                                          }

                    , 200L);

		}
	}

	/**
	 * List tab, opened by alignCenterIcon2 and the receiver's selectedIndex 4. It sets
	 * alignCenterOn, which lets onKeyboardHidden apply pending boxes, shows alignPanel2, and tints
	 * bulletIcon or numberIcon by the text's first marker.
	 */
	private final class ListClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				com.common.code.util.FragmentUtil.hideKeyboard(getActivity());
			}
			catch(Exception ex){}

			boldOn = false;
			colorMode = false;
			alignLeftOn = false;
			alignCenterOn=true;
			alignPanelActive=false;
			alignMode=false;

			refreshStyleIcons();
			
			fontPanel2.setVisibility(View.GONE);
			colorPanel.setVisibility(View.GONE);
			
			alignPanel2.setVisibility(View.VISIBLE);
			alignPanel.setVisibility(View.GONE);
			artPanel.setVisibility(View.GONE);
			alignPanel3.setVisibility(View.GONE);

			// Empty text leaves both tints as they were. A StickerView is checked only when there
			// is no StickerTextView.
			if(stickerTextView != null) {
				String text = stickerTextView.getText();
				if (!TextUtils.isEmpty(text)) {
					if(text.startsWith(" • "))
					{
						bulletIcon.setColorFilter(getResources().getColor(ColorIds.accent));
						numberIcon.setColorFilter(0xffffffff);
					}
					else if(text.startsWith(" 1. "))
					{
						bulletIcon.setColorFilter(0xffffffff);
						numberIcon.setColorFilter(getResources().getColor(ColorIds.accent));
					}
					else
					{
						bulletIcon.setColorFilter(0xffffffff);
						numberIcon.setColorFilter(0xffffffff);
					}

				}


			} else if (stickerView != null) {
				String text = stickerView.getSticker().getText();
				if (!TextUtils.isEmpty(text)) {
					if (text.startsWith(" • ")) {
						bulletIcon.setColorFilter(getResources().getColor(ColorIds.accent));
						numberIcon.setColorFilter(0xffffffff);
					} else if (text.startsWith(" 1. ")) {
						bulletIcon.setColorFilter(0xffffffff);
						numberIcon.setColorFilter(getResources().getColor(ColorIds.accent));
					} else {
						bulletIcon.setColorFilter(0xffffffff);
						numberIcon.setColorFilter(0xffffffff);
					}

				}
			}

		}
	}
}
