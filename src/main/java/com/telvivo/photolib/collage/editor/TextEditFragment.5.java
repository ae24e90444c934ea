package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.telvivo.photolib.CustomStaggeredGridLayoutManager;
import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.ColorAdapter;
import com.telvivo.photolib.collage.adapter.ShapeAdapter;
import com.telvivo.photolib.collage.adapter.BackgroundAdapter;
import com.telvivo.photolib.collage.adapter.FontAdapter;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.ColorGridAdapter;
import com.telvivo.photolib.collage.online.FontInfo;
import com.telvivo.photolib.collage.online.FontParser;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.FragmentUtil;
import com.common.code.util.ScreenUtil;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.elder.utils.PathUtil;
import com.example.fontlibs.ArtAdapter;
import com.example.fontlibs.BubbleAdapter;
import com.example.fontlibs.StyleItemAdapter;
import com.example.fontlibs.SpacingItemDecoration;
import com.example.fontlibs.GridSpacingItemDecoration;
import com.image.singleselector.file.ImageUtil;
import com.image.singleselector.file.KeyboardHeightWatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

// 文字贴纸编辑面板：绑定各子面板，并把字号、间距、弯曲、阴影、描边、背景、艺术字和气泡设置应用到当前文字
public class TextEditFragment extends BasePuzzleFragment implements BackgroundAdapter.OnBackgroundSelectListener, FontAdapter.OnFontSelectListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, HexColorFragment.ColorCallback, ColorListAdapter.OnColorPickedListener {

    private LinearLayout alignPanel3;
    private ColorGridAdapter shadowColorAdapter;
    private EditText textInput;
    private SeekBar alphaSeekBar;
    private ImageView alignLeftIcon;
    private SeekBar shadowXBar;
    private ImageView alignCenterIcon;
    private SeekBar shadowSeekBar;
    private ImageView alignLeftIcon2;
    private TextView alphaValueText;
    private ImageView alignCenterIcon2;
    private TextView shadowXValue;
    private ImageView alignIconLeft;
    private TextView shadowYValue;
    private ImageView bubbleToggleIcon;
    private RecyclerView strokeStyleList;
    private StyleItemAdapter fontFamily;
    private LinearLayout strokeSizePanel;
    private RecyclerView colorListView;
    private ColorAdapter colorAdapter;
    private SeekBar outlineSizeSeekBar;
    private TextView outlineSizeValue;
    private RecyclerView bubbleList2;
    private TextView tabAlignText;
    private ShapeAdapter backgroundColorAdapter;
    private TextView cancelText;
    private LinearLayout backgroundPanel;
    private TextView confirmText;
    private TextView backgroundAlphaValue;
    private TextView deleteText;
    private TextView backgroundRadiusValue;
    private LinearLayout fillPanel;
    private SeekBar backgroundAlphaBar;
    private RelativeLayout alignSubPanel;
    private SeekBar backgroundRadiusSeekBar;
    private LinearLayout artPanel;
    private RelativeLayout stylePanel;
    private RelativeLayout fontSubPanel;
    private RecyclerView artList;
    private ImageView alignLeftButton;
    private ArtAdapter artAdapter;
    private ImageView alignCenterButton;
    private FrameLayout closeTextFrame;
    private ImageView alignRightButton;
    private KeyboardHeightWatcher keyboardHeightHelper;
    private ImageView alignIconRight;
    private LinearLayout bubblePanel;
    private ImageView capsButton;
    private RecyclerView bubbleList;
    private ImageView fontSizeButton;
    private BubbleAdapter bubbleAdapter;
    private ImageView boldIcon;
    private FrameLayout closeOverlayFrame;
    private ImageView colorTopIcon;
    private ImageView colorMidIcon;
    public ControlButtonView controlButtonView;
    private ImageView capitalizeButton;
    /**
     * Two kinds of sticker can be edited, stickerTextView and stickerView. Every handler checks
     * each one for null on its own, so when both are set, both are changed.
     */
    private StickerTextView stickerTextView;
    private ImageView colorIcon;
    private LinearLayout bulletButton;
    private StickerView stickerView;
    private SeekBar fontSizeSeekBar;
    private LinearLayout alignPanel2;
    private SeekBar letterSpacingSeekBar;
    private ImageView bulletIcon;
    private View rootView;
    private SeekBar lineSpacingSeekBar;
    private ImageView numberIcon;
    private View overlayView;
    private SeekBar bendingSeekBar;
    private PuzzleActivity puzzleActivity2;
    private HexColorFragment colorPicker;
    private SeekBar bendingOffsetXSeekBar;
    /**
     * The text for which the bent layout was last rebuilt; a change back to the same string does
     * not rebuild it again.
     */
    private String currentText;
    private ImageView backIcon;
    private SeekBar bendingOffsetYSeekBar;
    private FrameLayout colorFrame;
    private EditText fontSizeInput;
    private Context appContext;
    private ImageView closeIcon;
    private EditText letterSpacingInput;
    private InputMethodManager inputMethodManager;
    private EditText lineSpacingInput;
    private RecyclerView fontListView;
    private EditText bendingInput;
    private RecyclerView recyclerView;
    private EditText bendingOffsetXInput;
    private FontAdapter fontAdapter;
    private EditText bendingOffsetYInput;
    /**
     * Font entries parsed from fonts_cfg.txt in bindViews() and handed to FontAdapter.
     */
    private ArrayList<FontInfo> colorItems;
    private RecyclerView fillColorList;
    private BackgroundAdapter colorAdapter2;
    private ColorListAdapter colorAdapter3;
    private LinearLayout mainPanel;
    private LinearLayout fontPanel2;
    private LinearLayout shadowPanel;
    private LinearLayout alignPanel;
    private RecyclerView outlineSizeValue2;
    private boolean editMode = true;
    /**
     * onPendingApply applies unconfirmed input boxes only while this is true;
     * FontPanelClickListener clears it.
     */
    private boolean alignCenterOn = false;
    private boolean shapeMode = false;
    /**
     * Passed to setBubble for bubble positions above 0, together with backgroundColorIndex;
     * position 0 passes zeros instead.
     */
    private int bubbleInsetLeft = 0;
    private int bubbleInsetTop = 0;
    private int bubbleInsetRight = 0;
    private int backgroundColorIndex = 0;
    // 输入框有未应用的修改
    private boolean isDeleteLineEnabled = false;
    /**
     * Font files handed to FontAdapter alongside the entries read from fonts_cfg.txt.
     */
    private String[] fontFileNames = {"PlayfairDisplay-Regular.otf", "PlayfairDisplaySC-Regular.otf", "Azedo-Light.otf",
            "Thin_Line_Font.otf", "Merak-Free.otf", "SHOWG.TTF"};

    /**
     * Leaves the sub panels and returns to mainPanel. Every mode flag is cleared first, so
     * refreshStyleIcons() runs with all of them off.
     */
    private final class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // hideKeyboard is wrapped so that an exception from it cannot stop the panel
                // switch below; FontPanelClickListener does the same.
                FragmentUtil.hideKeyboard(G0());
            } catch (Exception e) {
            }
            boldOn = false;
            colorMode = false;
            editMode = false;
            shapeMode = false;
            alignMode = false;
            refreshStyleIcons();
            mainPanel.setVisibility(View.VISIBLE);
            fontPanel2.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            alignPanel3.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            bubblePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Opens alignPanel with colorMode on and every other mode off. Clearing alignCenterOn stops
     * onPendingApply from applying values still waiting in the input boxes.
     */
    private final class FontPanelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideKeyboard(G0());
            } catch (Exception e) {
            }
            boldOn = false;
            colorMode = true;
            editMode = false;
            alignCenterOn = false;
            shapeMode = false;
            alignMode = false;
            refreshStyleIcons();
            alignPanel.setVisibility(View.VISIBLE);
            fontPanel2.setVisibility(View.GONE);
            fillPanel.setVisibility(View.GONE);
            alignPanel3.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            bubblePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view, wires the listeners and adapters, and builds the colour picker. Several
     * callbacks use views that are assigned further down in this method; those callbacks only run
     * after a tap, by which time bindViews() has returned.
     */
    private void bindViews() {
        SpannableString spannableString = new SpannableString(i1().getString(StringIds.textInputHint));
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        backIcon = (ImageView) rootView.findViewById(ViewIds.backIcon);
        backIcon.setOnClickListener(new BackClickListener());
        colorFrame = (FrameLayout) rootView.findViewById(ViewIds.colorFrame);
        closeIcon = (ImageView) rootView.findViewById(ViewIds.closeIcon);
        mainPanel = (LinearLayout) rootView.findViewById(ViewIds.mainPanel);
        fontPanel2 = (LinearLayout) rootView.findViewById(ViewIds.fontPanel2);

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

        fontListView = (RecyclerView) rootView.findViewById(ViewIds.fontListView);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.fontRecyclerView);
        RecyclerView.LayoutManager layoutManager3 = new LinearLayoutManager(appContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager3);

        tabAlignText = (TextView) rootView.findViewById(ViewIds.tabAlignText);
        cancelText = (TextView) rootView.findViewById(ViewIds.cancelText);
        confirmText = (TextView) rootView.findViewById(ViewIds.confirmText);
        deleteText = (TextView) rootView.findViewById(ViewIds.deleteText);

        fillPanel = (LinearLayout) rootView.findViewById(ViewIds.fillPanel);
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

        fontSizeSeekBar = (SeekBar) rootView.findViewById(ViewIds.fontSizeSeekBar);
        fontSizeInput = (EditText) rootView.findViewById(ViewIds.fontSizeInput);
        letterSpacingInput = (EditText) rootView.findViewById(ViewIds.letterSpacingInput);
        lineSpacingInput = (EditText) rootView.findViewById(ViewIds.lineSpacingInput);

        bendingInput = (EditText) rootView.findViewById(ViewIds.bendingInput);
        bendingOffsetXInput = (EditText) rootView.findViewById(ViewIds.bendingOffsetXInput);
        bendingOffsetYInput = (EditText) rootView.findViewById(ViewIds.bendingOffsetYInput);

        fontSizeSeekBar.setOnSeekBarChangeListener(this);

        alignPanel = (LinearLayout) rootView.findViewById(ViewIds.alignPanel);
        alignPanel3 = (LinearLayout) rootView.findViewById(ViewIds.alignPanel3);

        textInput = (EditText) rootView.findViewById(ViewIds.textInput);
        textInput.setMovementMethod(ScrollingMovementMethod.getInstance());

        fillColorList = (RecyclerView) rootView.findViewById(ViewIds.fillColorList);
        // A clickable view consumes the taps it receives, so touches on clickBlocker do not reach
        // views underneath.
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

        setupRecyclerViews();

        // The touch listener returns true, so touches that no child of mainPanel takes end at the
        // panel and do not reach views behind it.
        mainPanel.setClickable(false);
        mainPanel.setOnTouchListener((view, event) -> {
            return true;
        });

        overlayView = rootView.findViewById(ViewIds.colorPickerContainer);

        // 添加颜色选择器
        colorPicker = new HexColorFragment();
        // The picker reports colours back through this fragment's ColorCallback methods.
        colorPicker.setOnColorChangedListener(this);
        L0().k().p(ViewIds.colorPickerContainer, colorPicker).h();
        // The font list depends on fonts_cfg.txt in the app data directory. When the file is
        // missing, only downloadFontConfig is started, and recyclerView gets no adapter in this
        // call.
        String fontParentPath = PathUtil.getDataDir(appContext) + File.separator + "fonts_cfg.txt";
        File fontConfig = new File(fontParentPath);
        if (!FileUtil.isFileExists(fontConfig)) {
            downloadFontConfig("https://cdn.example/fonts_cfg/fonts_cfg.txt");
        } else {
            // Lines are appended without separators, so line breaks are lost: a file holding "["
            // and "]" on two lines yields "[]".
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
                // Each close swallows its own IOException. br.close() also closes the wrapped
                // stream, which is already closed by then; under the Closeable contract, closing
                // again has no effect.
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

            // An empty file parses nothing and leaves the font list without an adapter, the same
            // as a missing file.
            String jsonString = sb.toString();
            // 确保text非空
            if (!TextUtils.isEmpty(jsonString)) {
                // 解析字体配置
                colorItems = FontParser.parseFonts(jsonString);

                // The adapter gets both the bundled fontFileNames and the entries parsed from the
                // config.
                fontAdapter = new FontAdapter(appContext, fontFileNames, colorItems);
                fontAdapter.setOnItemClickListener(this);
                // 确保recyclerView非空
                if (recyclerView != null) {
                    recyclerView.setAdapter(fontAdapter);
                }
            }
        }

        // The four tab labels work as one group. Each click lights its own label, greys the other
        // three and shows exactly one of mainPanel, alignSubPanel, stylePanel and fontSubPanel. A
        // new tab needs its colour and panel added to all four handlers.
        tabAlignText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabAlignText.setTextColor(i1().getColor(ColorIds.activeColor));
                cancelText.setTextColor(i1().getColor(ColorIds.inactiveColor));
                confirmText.setTextColor(i1().getColor(ColorIds.inactiveColor));
                deleteText.setTextColor(i1().getColor(ColorIds.inactiveColor));

                mainPanel.setVisibility(View.VISIBLE);
                alignSubPanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                fontSubPanel.setVisibility(View.GONE);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabAlignText.setTextColor(i1().getColor(ColorIds.inactiveColor));
                cancelText.setTextColor(i1().getColor(ColorIds.activeColor));
                confirmText.setTextColor(i1().getColor(ColorIds.inactiveColor));
                deleteText.setTextColor(i1().getColor(ColorIds.inactiveColor));

                mainPanel.setVisibility(View.GONE);
                alignSubPanel.setVisibility(View.VISIBLE);
                stylePanel.setVisibility(View.GONE);
                fontSubPanel.setVisibility(View.GONE);
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabAlignText.setTextColor(i1().getColor(ColorIds.inactiveColor));
                cancelText.setTextColor(i1().getColor(ColorIds.inactiveColor));
                confirmText.setTextColor(i1().getColor(ColorIds.activeColor));
                deleteText.setTextColor(i1().getColor(ColorIds.inactiveColor));

                mainPanel.setVisibility(View.GONE);
                alignSubPanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.VISIBLE);
                fontSubPanel.setVisibility(View.GONE);
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabAlignText.setTextColor(i1().getColor(ColorIds.inactiveColor));
                cancelText.setTextColor(i1().getColor(ColorIds.inactiveColor));
                confirmText.setTextColor(i1().getColor(ColorIds.inactiveColor));
                deleteText.setTextColor(i1().getColor(ColorIds.activeColor));

                mainPanel.setVisibility(View.GONE);
                alignSubPanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                fontSubPanel.setVisibility(View.VISIBLE);
            }
        });

        // Selects the first tab at start-up, so tabAlignText is highlighted and only mainPanel is
        // shown. It must come after that tab's listener is set, or the click does nothing.
        tabAlignText.performClick();

        textInput.addTextChangedListener(new TextWatcher() {
            // 在editText的内容改变节点的回调
            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                if (!TextUtils.isEmpty(text)) {
                    // Only the start of the whole text is checked, leading space included. " • "
                    // and " 1. " are the exact prefixes the list toggles write.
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
                // Each sticker kind is updated only when its field is non-null; when both are set,
                // both receive the text.
                if (stickerTextView != null) {
                    stickerTextView.setText(s.toString());

                    // The bent-text width is rebuilt only while puzzleActivity2.bottomPanel is
                    // visible, and only when the text differs from currentText. onTextChanged also
                    // fires when the content is set to the same string again.
                    if (puzzleActivity2.bottomPanel.getVisibility() == View.VISIBLE) {
                        //文字变化时重新计算弯曲文字宽度
                        if (!s.toString().equals(currentText)) {
                            stickerTextView.clampCalculateWidth();
                            stickerTextView.rebuildLayout();
                            stickerTextView.updateBounds();
                            currentText = s.toString();
                        }
                    }
                    // This runs on every text change, whatever the panel state. When the path is
                    // longer than the text, offset X is set to half the difference, using the same
                    // rule and 100 cap as the bending handlers.
                    if (stickerTextView.pathLength > stickerTextView.pathTextWidth) {
                        int offsetXValue = Math.round((stickerTextView.pathLength - stickerTextView.pathTextWidth) / 2);
                        stickerTextView.setBendingOffsetXValue(offsetXValue);
                        // Writing the offset X box fires its watcher, so ordinary typing in
                        // textInput can set isDeleteLineEnabled.
                        bendingOffsetXSeekBar.setProgress(offsetXValue > 100 ? 100 : offsetXValue);
                        bendingOffsetXInput.setText(String.valueOf(offsetXValue > 100 ? 100 : offsetXValue));
                    }

                    stickerTextView.invalidate();
                    controlButtonView.invalidate();
                }

                if (stickerView != null) {
                    stickerView.getSticker().setText(s.toString());

                    if (stickerView.getSticker().bubbleShowLeft > stickerView.getSticker().bubbleShowTop) {
                        // Same rule for stickerView, with bubbleShowLeft and bubbleShowTop in
                        // place of pathLength and pathTextWidth. The uncapped value goes to the
                        // sticker.
                        int offsetXValue = Math.round((stickerView.getSticker().bubbleShowLeft - stickerView.getSticker().bubbleShowTop) / 2);
                        stickerView.getSticker().setBendingOffsetX(offsetXValue);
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

                adjustPanelHeight();
            }
        });

        // 添加长按选择全部功能
        textInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 长按时选择全部文本
                textInput.selectAll();
                // Returning true consumes the long press, so the default long-press handling does
                // not run after selectAll().
                return true;
            }
        });

        shadowPanel = (LinearLayout) rootView.findViewById(ViewIds.shadowPanel);
        outlineSizeValue2 = (RecyclerView) rootView.findViewById(ViewIds.shadowColorList);
        shadowColorAdapter = new ColorGridAdapter(N0().getApplicationContext());
        outlineSizeValue2.setAdapter(shadowColorAdapter);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(N0());
        layoutManager1.F2(androidx.recyclerview.widget.RecyclerView.HORIZONTAL);
        outlineSizeValue2.setLayoutManager(layoutManager1);

        // One decoration instance is shared by the shadow colour, stroke style, stroke colour and
        // background colour lists, so their spacing stays the same.
        SpacingItemDecoration itemDecoration_strokeStyle = new SpacingItemDecoration();
        itemDecoration_strokeStyle.setLeftSpacing(DensityUtil.dp2px(12.0F));
        itemDecoration_strokeStyle.setRightSpacing(DensityUtil.dp2px(12.0F));
        outlineSizeValue2.i(itemDecoration_strokeStyle);

        // 设置点击监听
        shadowColorAdapter.setOnColorItemClickListener(new ColorGridAdapter.OnColorGridClickListener() {
            @Override
            public void onColorSelected(int color) {
                if (color == 0) {
                    if (stickerTextView != null) {
                        stickerTextView.setShadowColor(null);
                    }
                    if (stickerView != null) {
                        stickerView.getSticker().setShadowColor(null);
                    }
                } else if (color == 11) {
                    // 11 is a marker, not a colour, and hands off to
                    // puzzleActivity.startAbsorbMode with 9. The stroke list uses 8 and the
                    // background list 10 for the same marker, and 0 means no colour in all three
                    // lists.
                    puzzleActivity.startAbsorbMode((byte) 9);
                } else {
                    shadowPanel.setVisibility(View.VISIBLE);
                    // Setting the bar to 50 fires its listener, which sets the shadow radius to 50
                    // / 10 = 5. If the bar is already at 50 the listener does not fire, so the
                    // radius is also set to 5 directly below.
                    alphaSeekBar.setProgress(50);
                    if (stickerTextView != null) {
                        stickerTextView.setShadowColor(formatColorHex(color));
                        stickerTextView.setShadowRadius(5f);
                    }
                    if (stickerView != null) {
                        stickerView.getSticker().setShadowColor(formatColorHex(color));
                        stickerView.getSticker().setShadowRadius(5f);
                    }
                }
            }
        });

        alphaValueText = (TextView) rootView.findViewById(ViewIds.alphaValueText);
        shadowXValue = (TextView) rootView.findViewById(ViewIds.shadowXValue);
        shadowYValue = (TextView) rootView.findViewById(ViewIds.shadowYValue);

        alphaSeekBar = (SeekBar) rootView.findViewById(ViewIds.alphaSeekBar);
        alphaSeekBar.setMax(100);
        alphaSeekBar.setProgress(0);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alphaValueText.setText(alphaSeekBar.getProgress() + "%");
                if (stickerTextView != null) {
                    // The bar runs 0..100, and its label shows the raw progress with %. The
                    // sticker receives progress / 10 as shadow radius, so 50 gives 5.0 and 100
                    // gives 10.0.
                    stickerTextView.setShadowRadius(progress / 10f);
                    stickerTextView.invalidate();
                }
                if (stickerView != null) {
                    stickerView.getSticker().setShadowRadius(progress / 10f);
                    stickerView.invalidate();
                }
            }

            // Called once when a drag starts, before that drag's first onProgressChanged, so the
            // sticker's action listener hears of it before any value moves. setProgress calls made
            // in code never pass through here. The other seek bars in this method repeat this.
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

        shadowXBar = (SeekBar) rootView.findViewById(ViewIds.shadowXBar);
        // The bar runs 0..200 with 100 as the centre. The label shows value - 100 as a percentage,
        // and the sticker gets (progress - 100) / 10. So 150 shows 50% and sets 5.0, and 30 shows
        // -70% and sets -7.0.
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
                    stickerView.getSticker().setShadowX((progress - 100) / 10f);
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

        shadowSeekBar = (SeekBar) rootView.findViewById(ViewIds.shadowSeekBar);
        // Same 0..200 mapping around 100, for the shadow's Y offset.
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
                    stickerView.getSticker().setShadowY((progress - 100) / 10f);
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

        strokeStyleList = (RecyclerView) rootView.findViewById(ViewIds.strokeStyleList);
        fontFamily = new StyleItemAdapter(N0().getApplicationContext());
        strokeStyleList.setAdapter(fontFamily);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(N0());
        layoutManager2.F2(androidx.recyclerview.widget.RecyclerView.HORIZONTAL);
        strokeStyleList.setLayoutManager(layoutManager2);

        strokeStyleList.i(itemDecoration_strokeStyle);

        fontFamily.setOnStyleItemClickListener(new StyleItemAdapter.OnStyleClickListener() {
            @Override
            public void onStyleSelected(int position, int textColor, int strokeColor) {
                if (stickerTextView != null) {
                    stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
                    // Selects the confirmText tab, which highlights it and shows stylePanel,
                    // before the style itself is applied.
                    confirmText.performClick();
                    stickerTextView.setStrokeStylePosition(position);
                    // Position 0 removes the stroke. The size bar goes to 0, which its listener
                    // turns into a 0.1 width; the stroke colour list loses its highlight through
                    // -1; the text goes back to #000000; and any gradient is dropped. Other
                    // positions set the size bar to 5, which shows 50%, and take text and stroke
                    // colours from the chosen item.
                    if (position == 0) {
                        outlineSizeSeekBar.setProgress(0);
                        colorAdapter.setSelectedPosition(-1);
                        colorAdapter.j(); // 刷新数据适配器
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
                        colorAdapter.j(); // 刷新数据适配器
                        stickerView.getSticker().setFontColor("#000000");
                        stickerView.getSticker().clearGradient();
                        stickerView.getSticker().setStrokeColor(null);
                        stickerView.invalidate();
                    } else {
                        outlineSizeSeekBar.setProgress(5);
                        stickerView.getSticker().setFontColor(formatColorHex(textColor));
                        stickerView.getSticker().clearGradient();
                        stickerView.getSticker().setStrokeColor(formatColorHex(strokeColor));
                        stickerView.invalidate();
                    }
                }
            }
        });

        strokeSizePanel = (LinearLayout) rootView.findViewById(ViewIds.strokeSizePanel);
        colorListView = (RecyclerView) rootView.findViewById(ViewIds.colorListView);
        colorAdapter = new ColorAdapter(N0().getApplicationContext());
        colorListView.setAdapter(colorAdapter);

        LinearLayoutManager layoutManager6 = new LinearLayoutManager(N0());
        layoutManager6.F2(androidx.recyclerview.widget.RecyclerView.HORIZONTAL);
        colorListView.setLayoutManager(layoutManager6);

        colorListView.i(itemDecoration_strokeStyle);

        // 设置点击监听
        colorAdapter.setOnColorItemClickListener(new ColorAdapter.OnColorItemClickListener() {
            @Override
            public void onColorItemClick(int color) {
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
                    strokeSizePanel.setVisibility(View.VISIBLE);
                    // A stroke colour picked while the size is 0 raises the size to 5, so the new
                    // colour gets a real width rather than the 0.1 used for 0.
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
        // The bar runs 0..20, and the label shows progress * 10, so 5 shows 50% and 20 shows 200%.
        // The sticker's stroke width is the progress itself, except that 0 becomes 0.1. The label
        // only changes while a sticker is set.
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
                        stickerView.getSticker().setStrokeSize(0.1f);
                    } else {
                        stickerView.getSticker().setStrokeSize(progress * 1F);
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

        backgroundPanel = (LinearLayout) rootView.findViewById(ViewIds.backgroundPanel);
        bubbleList2 = (RecyclerView) rootView.findViewById(ViewIds.backgroundColorList);
        backgroundColorAdapter = new ShapeAdapter(N0().getApplicationContext());
        bubbleList2.setAdapter(backgroundColorAdapter);

        LinearLayoutManager layoutManager5 = new LinearLayoutManager(N0());
        layoutManager5.F2(androidx.recyclerview.widget.RecyclerView.HORIZONTAL);
        bubbleList2.setLayoutManager(layoutManager5);

        bubbleList2.i(itemDecoration_strokeStyle);

        // 设置点击监听
        backgroundColorAdapter.setOnColorItemClickListener(new ShapeAdapter.OnColorItemClickListener() {
            @Override
            public void onColorItemClick(int color) {
                // Only the text sticker has a background; these choices leave stickerView
                // untouched.
                if (color == 0) {
                    if (stickerTextView != null) {
                        stickerTextView.setTextBackgroundColor(null);
                        stickerTextView.invalidate();
                    }
                } else if (color == 11) {
                    puzzleActivity.startAbsorbMode((byte) 10);
                } else {
                    backgroundPanel.setVisibility(View.VISIBLE);
                    if (stickerTextView != null) {
                        stickerTextView.setTextBackgroundColor(formatColorHex(color));
                        stickerTextView.invalidate();
                        // The sticker stores alpha as 0..255 and the bar shows 0..100, truncated,
                        // so 255 shows 100 and 128 shows 50. The radius bar shows the corner
                        // radius as it is, and its label doubles it, so 25 shows 50%.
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
        backgroundAlphaBar.setMax(100);
        backgroundAlphaBar.setProgress(100);
        backgroundAlphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                backgroundAlphaValue.setText(progress + "%"); // 显示百分比
                if (stickerTextView != null) {
                    // Bar 0..100 maps to alpha 0..255, truncated: 100 gives 255, 50 gives 127.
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
        backgroundRadiusSeekBar.setMax(50);
        backgroundRadiusSeekBar.setProgress(0);
        backgroundRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar value goes to the sticker unchanged as the corner radius; the label
                // doubles it, so 50 reads 100%.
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
        artAdapter = new ArtAdapter(N0().getApplicationContext());
        artList.setLayoutManager(new CustomStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        artList.setAdapter(artAdapter);
        // 添加间距
        artList.i(new GridSpacingItemDecoration(4, DensityUtil.dp2px(10.0F), false));

        artAdapter.setOnArtItemClickListener(new ArtAdapter.OnArtItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (stickerTextView != null) {
                    stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
                    // The position is stored before the branch below. So every position is
                    // recorded, including positions above 23, which get no colours here.
                    stickerTextView.setArtStylePosition(position);
                    // Position 0 resets the style, puts the stroke and shadow colour lists back on
                    // their first item, and sets the stroke size to 0.
                    if (position == 0) {
                        stickerTextView.resetStyle();
                        colorAdapter.setSelectedPosition(0); // 选择第0个颜色
                        outlineSizeSeekBar.setProgress(0);
                        shadowColorAdapter.setSelectedPosition(0); // 选择第0个颜色
                        shadowXBar.setProgress(0);
                        shadowSeekBar.setProgress(0);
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
                // The same position table is repeated for stickerView; its values have to be kept
                // in step with the ones above.
                if (stickerView != null) {
                    stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
                    stickerView.getSticker().setArtStylePosition(position);
                    if (position == 0) {
                        stickerView.getSticker().restoreAlign();
                        colorAdapter.setSelectedPosition(0); // 选择第0个颜色
                        outlineSizeSeekBar.setProgress(0);
                        shadowColorAdapter.setSelectedPosition(0); // 选择第0个颜色
                        shadowXBar.setProgress(0);
                        shadowSeekBar.setProgress(0);
                        alphaSeekBar.setProgress(0);
                    } else if (position == 1) {
                        stickerView.getSticker().setColors(position, -16777216, -1, -15204356, 0, 0);
                    } else if (position == 2) {
                        stickerView.getSticker().setColors(position, -16777216, -1, -59401, 0, 0);
                    } else if (position == 3) {
                        stickerView.getSticker().setColors(position, -16777216, -1, -3817, 0, 0);
                    } else if (position == 4) {
                        stickerView.getSticker().setColors(position, -1, 0, -35494, 0, 0);
                    } else if (position == 5) {
                        stickerView.getSticker().setColors(position, -1, 0, -434945, 0, 0);
                    } else if (position == 6) {
                        stickerView.getSticker().setColors(position, -1, 0, -11056385, 0, 0);
                    } else if (position == 7) {
                        stickerView.getSticker().setColors(position, -1, 0, -10682440, 0, 0);
                    } else if (position == 8) {
                        stickerView.getSticker().setColors(position, -1, 0, -8092, -8947969, -5362447);
                    } else if (position == 9) {
                        stickerView.getSticker().setColors(position, -1, 0, -1822465, -15872769, -12099329);
                    } else if (position == 10) {
                        stickerView.getSticker().setColors(position, -1, 0, -13715201, -340958, -510464);
                    } else if (position == 11) {
                        stickerView.getSticker().setColors(position, -1, 0, -11518209, -773548, -92021);
                    } else if (position == 12) {
                        stickerView.getSticker().setColors(position, -1, -1, -13172749, -3611654, -1694576);
                    } else if (position == 13) {
                        stickerView.getSticker().setColors(position, -1, -1, -51592, -13651069, -15161237);
                    } else if (position == 14) {
                        stickerView.getSticker().setColors(position, -1, -1, -19900, -14028388, -16604679);
                    } else if (position == 15) {
                        stickerView.getSticker().setColors(position, -1, -4447517, -14811198, -4063799, -11012703);
                    } else if (position == 16) {
                        stickerView.getSticker().setColors(position, -1, -1, 0, -585729, -15542561);
                    } else if (position == 17) {
                        stickerView.getSticker().setColors(position, -1, -1, 0, -3325809, -16166973);
                    } else if (position == 18) {
                        stickerView.getSticker().setColors(position, -1, -1, 0, -27828, -47280);
                    } else if (position == 19) {
                        stickerView.getSticker().setColors(position, -1, -1, 0, -35699, -33361);
                    } else if (position == 20) {
                        stickerView.getSticker().setColors(position, -1, -49525, 0, -5639713, -17477);
                    } else if (position == 21) {
                        stickerView.getSticker().setColors(position, -1, -50551, 0, -13062738, -3397286);
                    } else if (position == 22) {
                        stickerView.getSticker().setColors(position, -1, -13919269, 0, -5730050, -1405555);
                    } else if (position == 23) {
                        stickerView.getSticker().setColors(position, -1, -34642, 0, -2574849, -14766440);
                    }
                    stickerView.invalidate();
                }
            }
        });

        closeTextFrame = (FrameLayout) rootView.findViewById(ViewIds.closeTextFrame);
        closeTextFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage limits the broadcast to this app's own package, so only receivers
                // there get receiver_closetextfragment.
                Intent intent = new Intent("receiver_closetextfragment");
                intent.setPackage(G0().getPackageName());
                G0().sendBroadcast(intent);
            }
        });

        fontSizeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done and Next are handled. Other editor actions return false, so the
                // keyboard's default action still runs. Done and Next always return true, even
                // when the entry could not be parsed.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    // An empty or non-numeric entry makes Integer.valueOf throw. The catch ignores
                    // it, nothing changes, and the keyboard stays open because hideKeyboard is
                    // never reached. Both sticker branches share this try, so a failure stops
                    // both.
                    try {
                        if (stickerTextView != null) {
                            String str = fontSizeInput.getText().toString().trim();

                            // Font size is clamped to 6..260, and the bar holds the size minus 6.
                            // So 30 puts the bar at 24, and 260 or more puts it at 254; 0 or less
                            // gives size 6 with the bar at 0. Entries 1 to 5 are passed as typed
                            // while the bar stays at 0. When ImageUtil.isSoundOn is set, the size
                            // is multiplied by ImageUtil.zoomLevel, so 30 with a zoomLevel of 1.5
                            // becomes 45 while the bar still shows 24.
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
                            FragmentUtil.hideKeyboard(G0());
                        }
                        if (stickerView != null) {
                            String str = fontSizeInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 260) {
                                fontSizeSeekBar.setProgress(254);
                                if (ImageUtil.isSoundOn) {
                                    stickerView.getSticker().setFontSize(ImageUtil.zoomLevel * 260f);
                                } else {
                                    stickerView.getSticker().setFontSize(260f);
                                }
                            } else if (Integer.valueOf(str) <= 0) {
                                fontSizeSeekBar.setProgress(0);
                                if (ImageUtil.isSoundOn) {
                                    stickerView.getSticker().setFontSize(ImageUtil.zoomLevel * 6f);
                                } else {
                                    stickerView.getSticker().setFontSize(6f);
                                }
                            } else {
                                fontSizeSeekBar.setProgress(Integer.valueOf(str) - 6);
                                if (ImageUtil.isSoundOn) {
                                    stickerView.getSticker().setFontSize(Integer.valueOf(str) * ImageUtil.zoomLevel);
                                } else {
                                    stickerView.getSticker().setFontSize(Integer.valueOf(str));
                                }
                            }

                            stickerView.invalidate();
                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(G0());
                        }
                    } catch (Exception e) {
                    }

                    return true; // 表示事件已处理
                }
                return false;
            }
        });

        fontSizeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change marks the box as holding an unapplied value; the same watcher sits on
                // all five boxes. It also fires for setText calls made in code, so the offset X
                // box written by the text and bending handlers gets marked too. onPendingApply
                // applies the values and clears the flag.
                isDeleteLineEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        letterSpacingInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        if (stickerTextView != null) {
                            String str = letterSpacingInput.getText().toString().trim();

                            // Letter spacing is clamped to -0.2..1.0, and the bar holds (value +
                            // 0.2) * 1000, truncated. So 0.05 gives 250, 0.1234 gives 323 and 1.0
                            // gives 1200.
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
                            FragmentUtil.hideKeyboard(G0());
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
                            FragmentUtil.hideKeyboard(G0());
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
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        if (stickerTextView != null) {
                            String str = lineSpacingInput.getText().toString().trim();

                            // The line spacing multiplier is clamped to 0.5..2.5, and the bar
                            // holds (value - 0.5) * 10, truncated. So 1.2 gives 7, 1.25 also gives
                            // 7, and 2.5 gives 20.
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
                            FragmentUtil.hideKeyboard(G0());
                        }
                        if (stickerView != null) {
                            String str = lineSpacingInput.getText().toString().trim();

                            if (Float.valueOf(str) >= 2.5f) {
                                stickerView.getSticker().setSpacingMult(2.5f);
                                lineSpacingSeekBar.setProgress(20);
                            } else if (Float.valueOf(str) <= 0.5f) {
                                stickerView.getSticker().setSpacingMult(0.5f);
                                lineSpacingSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setSpacingMult(Float.valueOf(str));
                                lineSpacingSeekBar.setProgress((int) ((Float.valueOf(str) - 0.5) * 10));
                            }

                            stickerView.invalidate();
                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(G0());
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
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        if (stickerTextView != null) {
                            String str = bendingInput.getText().toString().trim();

                            // Bending is clamped to -100..100, and the bar holds the value plus
                            // 100. So -40 sits at 60, 0 at 100 and 100 at 200.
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
                                // Zeroing both path values means the delayed check below compares
                                // 0 with 0, not the lengths left from the previous bend.
                                stickerTextView.pathLength = 0F;
                                stickerTextView.pathTextWidth = 0F;
                            } else {
                                stickerTextView.setBendingValue(Integer.valueOf(str));
                                bendingSeekBar.setProgress(Integer.valueOf(str) + 100);
                            }

                            stickerTextView.invalidate();

                            // 计算偏移量
                            bendingInput.postDelayed(new Runnable() {
                                // This runs 200 ms later, after the invalidate() above has had
                                // time to redraw, and reads the path values as they are at that
                                // moment.
                                @Override
                                public void run() {
                                    // When the path is longer than the text, offset X becomes half
                                    // of the spare length, rounded. For example, pathLength 500
                                    // and pathTextWidth 320 give 90. The sticker keeps the full
                                    // value, but the bar and the box are capped at 100, so 640 and
                                    // 300 set 170 on the sticker while showing 100.
                                    if (stickerTextView.pathLength > stickerTextView.pathTextWidth) {
                                        int offsetXValue = Math.round((stickerTextView.pathLength - stickerTextView.pathTextWidth) / 2);
                                        stickerTextView.setBendingOffsetXValue(offsetXValue);
                                        bendingOffsetXSeekBar.setProgress(offsetXValue > 100 ? 100 : offsetXValue);
                                        bendingOffsetXInput.setText(String.valueOf(offsetXValue > 100 ? 100 : offsetXValue));
                                    }
                                }
                            }, 200);

                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(G0());
                        }
                        if (stickerView != null) {
                            String str = bendingInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerView.getSticker().setBendingValue(100);
                                bendingSeekBar.setProgress(200);
                            } else if (Integer.valueOf(str) <= -100) {
                                stickerView.getSticker().setBendingValue(-100);
                                bendingSeekBar.setProgress(0);
                            } else if (Integer.valueOf(str) == 0) {
                                stickerView.getSticker().setBendingValue(0);
                                bendingSeekBar.setProgress(100);
                                bendingOffsetXSeekBar.setProgress(0);
                                stickerView.getSticker().setBendingOffsetX(0);
                                // Same reset for the sticker's bubbleShowLeft and bubbleShowTop
                                // before the delayed check.
                                stickerView.getSticker().bubbleShowLeft = 0F;
                                stickerView.getSticker().bubbleShowTop = 0F;
                            } else {
                                stickerView.getSticker().setBendingValue(Integer.valueOf(str));
                                bendingSeekBar.setProgress(Integer.valueOf(str) + 100);
                            }

                            stickerView.invalidate();

                            // 计算偏移量
                            bendingInput.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (stickerView.getSticker().bubbleShowLeft > stickerView.getSticker().bubbleShowTop) {
                                        int offsetXValue = Math.round((stickerView.getSticker().bubbleShowLeft - stickerView.getSticker().bubbleShowTop) / 2);
                                        stickerView.getSticker().setBendingOffsetX(offsetXValue);
                                        bendingOffsetXSeekBar.setProgress(offsetXValue > 100 ? 100 : offsetXValue);
                                        bendingOffsetXInput.setText(String.valueOf(offsetXValue > 100 ? 100 : offsetXValue));
                                    }
                                }
                            }, 200);

                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(G0());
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
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        if (stickerTextView != null) {
                            String str = bendingOffsetXInput.getText().toString().trim();

                            // Offset X is clamped to 0..100, and the bar shows the same number as
                            // the sticker.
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
                            FragmentUtil.hideKeyboard(G0());
                        }
                        if (stickerView != null) {
                            String str = bendingOffsetXInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerView.getSticker().setBendingOffsetX(100);
                                bendingOffsetXSeekBar.setProgress(100);
                            } else if (Integer.valueOf(str) <= 0) {
                                stickerView.getSticker().setBendingOffsetX(0);
                                bendingOffsetXSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setBendingOffsetX(Integer.valueOf(str));
                                bendingOffsetXSeekBar.setProgress(Integer.valueOf(str));
                            }

                            stickerView.invalidate();
                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(G0());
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
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        if (stickerTextView != null) {
                            String str = bendingOffsetYInput.getText().toString().trim();

                            // Same 0..100 clamp for offset Y.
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
                            FragmentUtil.hideKeyboard(G0());
                        }
                        if (stickerView != null) {
                            String str = bendingOffsetYInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 100) {
                                stickerView.getSticker().setBendingOffsetY(100);
                                bendingOffsetYSeekBar.setProgress(100);
                            } else if (Integer.valueOf(str) <= 0) {
                                stickerView.getSticker().setBendingOffsetY(0);
                                bendingOffsetYSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setBendingOffsetY(Integer.valueOf(str));
                                bendingOffsetYSeekBar.setProgress(Integer.valueOf(str));
                            }

                            stickerView.invalidate();
                            // 隐藏键盘
                            FragmentUtil.hideKeyboard(G0());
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

        keyboardHeightHelper = new KeyboardHeightWatcher(G0());
        keyboardHeightHelper.setListener(new KeyboardHeightWatcher.HeightListener() {
            @Override
            public void onKeyboardHeightChanged(int height) {
                // Any change in keyboard height clears the pending flag, so values typed before it
                // are no longer treated as unapplied by onPendingApply.
                isDeleteLineEnabled = false;
                if (height != 0) { // 键盘显示时
                    if (ImageUtil.offsetY == 0f) { // 确保只处理一次
                        // ImageUtil.offsetY is not reset in this listener. The root height is set
                        // once, and later keyboard heights leave it alone until offsetY is 0
                        // again. A height of 0 leaves the layout unchanged.
                        ViewGroup.LayoutParams params = rootView.getLayoutParams();
                        // Screens taller than 1.93 times their width get 120dp on top of the
                        // keyboard, others 110dp. For example, 2400x1080 is 2.22 and gets 120dp;
                        // 1920x1080 is 1.78 and gets 110dp.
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

            // Flushes every input box that was edited but not confirmed with Done or Next. The
            // whole block runs only while isDeleteLineEnabled and alignCenterOn are both set,
            // while the redraws at the end run on every call. The boxes are applied in a fixed
            // order: font size, letter spacing, line spacing, offset X, offset Y, and bending
            // last. A bend of 0 therefore overrides whatever offset X the box above has just
            // applied.
            @Override
            public void onPendingApply(int height) {
                // 应用输入框中尚未确认的数值
                if (isDeleteLineEnabled && alignCenterOn) {
                    // Each box has its own try block. An empty or non-numeric entry throws
                    // NumberFormatException, which skips only that box and lets the remaining
                    // boxes be applied.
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
                        }
                        if (stickerView != null) {
                            String str = fontSizeInput.getText().toString().trim();

                            if (Integer.valueOf(str) >= 260) {
                                fontSizeSeekBar.setProgress(254);
                                if (ImageUtil.isSoundOn) {
                                    stickerView.getSticker().setFontSize(ImageUtil.zoomLevel * 260f);
                                } else {
                                    stickerView.getSticker().setFontSize(260f);
                                }
                            } else if (Integer.valueOf(str) <= 0) {
                                fontSizeSeekBar.setProgress(0);
                                if (ImageUtil.isSoundOn) {
                                    stickerView.getSticker().setFontSize(ImageUtil.zoomLevel * 6f);
                                } else {
                                    stickerView.getSticker().setFontSize(6f);
                                }
                            } else {
                                fontSizeSeekBar.setProgress(Integer.valueOf(str) - 6);
                                if (ImageUtil.isSoundOn) {
                                    stickerView.getSticker().setFontSize(Integer.valueOf(str) * ImageUtil.zoomLevel);
                                } else {
                                    stickerView.getSticker().setFontSize(Integer.valueOf(str));
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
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
                                stickerView.getSticker().setSpacingMult(2.5f);
                                lineSpacingSeekBar.setProgress(20);
                            } else if (Float.valueOf(str) <= 0.5f) {
                                stickerView.getSticker().setSpacingMult(0.5f);
                                lineSpacingSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setSpacingMult(Float.valueOf(str));
                                lineSpacingSeekBar.setProgress((int) ((Float.valueOf(str) - 0.5) * 10));
                            }
                        }
                    } catch (Exception e) {
                    }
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
                                stickerView.getSticker().setBendingOffsetX(100);
                                bendingOffsetXSeekBar.setProgress(100);
                            } else if (Integer.valueOf(str) <= 0) {
                                stickerView.getSticker().setBendingOffsetX(0);
                                bendingOffsetXSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setBendingOffsetX(Integer.valueOf(str));
                                bendingOffsetXSeekBar.setProgress(Integer.valueOf(str));
                            }
                        }
                    } catch (Exception e) {
                    }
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
                                stickerView.getSticker().setBendingOffsetY(100);
                                bendingOffsetYSeekBar.setProgress(100);
                            } else if (Integer.valueOf(str) <= 0) {
                                stickerView.getSticker().setBendingOffsetY(0);
                                bendingOffsetYSeekBar.setProgress(0);
                            } else {
                                stickerView.getSticker().setBendingOffsetY(Integer.valueOf(str));
                                bendingOffsetYSeekBar.setProgress(Integer.valueOf(str));
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Bending is applied last of the five boxes; for 0 it also writes "0" into the
                    // offset X box and zeroes the sticker's offset.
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
                                // Same delayed offset rule as the Done path, followed by a redraw
                                // whether or not the offset changed.
                                @Override
                                public void run() {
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
                                stickerView.getSticker().setBendingValue(100);
                                bendingSeekBar.setProgress(200);
                            } else if (Integer.valueOf(str) <= -100) {
                                stickerView.getSticker().setBendingValue(-100);
                                bendingSeekBar.setProgress(0);
                            } else if (Integer.valueOf(str) == 0) {
                                stickerView.getSticker().setBendingValue(0);
                                bendingSeekBar.setProgress(100);
                                bendingOffsetXSeekBar.setProgress(0);
                                bendingOffsetXInput.setText("0");
                                stickerView.getSticker().setBendingOffsetX(0);
                                stickerView.getSticker().bubbleShowLeft = 0F;
                                stickerView.getSticker().bubbleShowTop = 0F;
                            } else {
                                stickerView.getSticker().setBendingValue(Integer.valueOf(str));
                                bendingSeekBar.setProgress(Integer.valueOf(str) + 100);
                            }

                            stickerView.invalidate();

                            // 计算偏移量
                            bendingInput.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (stickerView.getSticker().bubbleShowLeft > stickerView.getSticker().bubbleShowTop) {
                                        int offsetXValue = Math.round((stickerView.getSticker().bubbleShowLeft - stickerView.getSticker().bubbleShowTop) / 2);
                                        stickerView.getSticker().setBendingOffsetX(offsetXValue);
                                        bendingOffsetXSeekBar.setProgress(offsetXValue > 100 ? 100 : offsetXValue);
                                        bendingOffsetXInput.setText(String.valueOf(offsetXValue > 100 ? 100 : offsetXValue));
                                    }
                                    stickerView.invalidate();
                                }
                            }, 200);
                        }
                    } catch (Exception e) {
                    }

                    // The flag is cleared after all boxes are handled, so the setText("0") above,
                    // which fires the offset X box watcher and sets the flag again, does not leave
                    // it set.
                    isDeleteLineEnabled = false;
                }

                // These redraws run whether or not anything was applied above. Every call of this
                // callback refreshes both stickers and the control buttons.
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

        bubblePanel = (LinearLayout) rootView.findViewById(ViewIds.bubblePanel);
        bubbleList = (RecyclerView) rootView.findViewById(ViewIds.bubbleList);
        bubbleAdapter = new BubbleAdapter(N0().getApplicationContext());
        bubbleList.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        bubbleList.setAdapter(bubbleAdapter);
        // 添加间距
        bubbleList.i(new GridSpacingItemDecoration(4, DensityUtil.dp2px(10.0F), false));

        bubbleAdapter.setOnBubbleItemClickListener(new BubbleAdapter.OnBubbleItemClickListener() {
            @Override
            public void onBubbleSelected(int position, int bubbleImageId) {
                // The bitmap is decoded again on each tap. Bubbles are set only on the text
                // sticker; stickerView gets nothing here.
                Resources res = i1();
                Bitmap bubbleImage = BitmapFactory.decodeResource(res, bubbleImageId);
                // Position 0 passes zero insets and index 0 directly. Other positions pass
                // bubbleInsetLeft, bubbleInsetTop, bubbleInsetRight and backgroundColorIndex as
                // they stand after the preset loader for that position returns.
                if (position == 0) {
                    if (stickerTextView != null) {
                        stickerTextView.setBubble(bubbleImageId, position, bubbleImage, 0, 0, 0, 0);
                    }
                    if (controlButtonView != null) {
                        controlButtonView.invalidate();
                    }
                } else {
                    if (stickerTextView != null) {
                        if ((position >= 1) && (position <= 25)) {
                            loadPresetGroup1(position);
                        } else if ((position >= 26) && (position <= 50)) {
                            loadPresetGroup2(position);
                        } else if (position >= 51) {
                            loadPresetGroup3(position);
                        } else if (position >= 76) {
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
        // alignPanel2 is bound to the numberButton view and carries the numbering toggle set
        // below.
        alignPanel2 = (LinearLayout) rootView.findViewById(ViewIds.numberButton);
        numberIcon = (ImageView) rootView.findViewById(ViewIds.numberIcon);

        // 切换项目符号列表
        bulletButton.setOnClickListener(new View.OnClickListener() {
            // Toggles bullets on the sticker text, line by line. Text numbered from " 1. " becomes
            // bulleted, so " 1. a\n 2. b" turns into " • a\n • b". Text that already starts with "
            // • " has its bullets removed, and the icon goes back to white. Any other text gets "
            // • " in front of every line, so "a\nb" becomes " • a\n • b", and empty text becomes a
            // single " • ". The bullet icon is lit first and only turned off in the removal case.
            @Override
            public void onClick(View view) {
                bulletIcon.setColorFilter(i1().getColor(ColorIds.activeColor));
                numberIcon.setColorFilter(Color.WHITE);
                String newText = "";
                if (stickerTextView != null) {
                    stickerTextView.getOnStickerTextActionListener().onTextEdited(stickerTextView);
                    String text = stickerTextView.getText();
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
                                            // The first line is known to start with " 1. " from
                                            // the check above, so its four characters are cut
                                            // without another test. A later line keeps all its
                                            // text after the new bullet unless it starts with its
                                            // own position number, so " 1. a\nb" gives " • a\n •
                                            // b".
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
                            // Only lines that start with " • " lose three characters; other lines
                            // are kept as they are, so " • a\nb" gives "a\nb".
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
        alignPanel2.setOnClickListener(new View.OnClickListener() {
            // Mirror of the bullet toggle, for numbering. Bulleted text gets " N. " in place of
            // each bullet, so " • a\n • b" becomes " 1. a\n 2. b". Text that already starts with "
            // 1. " has its numbers removed, and the icon goes back to white. Any other text is
            // numbered line by line, so "a\nb\nc" becomes " 1. a\n 2. b\n 3. c", and empty text
            // becomes " 1. ".
            @Override
            public void onClick(View view) {
                bulletIcon.setColorFilter(Color.WHITE);
                numberIcon.setColorFilter(i1().getColor(ColorIds.activeColor));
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
                            // A later line loses four characters only when it starts with its own
                            // position number, so " 1. a\n 3. b" gives "a\n 3. b".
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
}
