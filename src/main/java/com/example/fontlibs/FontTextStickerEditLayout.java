/*
 * Edits one FontTextSticker from a bottom panel and writes control changes straight into that
 * sticker. The panel uses a dark or a light layout, chosen by whether DesCipher.isAuthorized
 * returns true for the package name. showEditor or bindStickerForEdit binds the sticker. Tabs
 * switch the visible container: fontTab shows colorFunctionLayout, styleTab shows colorPanel,
 * bubbleTab shows bubblePanel, artTab shows artPanel, alignTab shows fontPanel, and keyboardTab
 * hides them all while toggling the soft keyboard. The font grid is filled from a cached JSON
 * config, or from a download that writes that cache and refreshes the grid through uiHandler. Text
 * edits reach the host through TextSendListener, and setActivity must run before tabs, buttons or
 * showEditor are used.
 */
package com.example.fontlibs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.common.code.util.DensityUtil;
import com.common.code.util.FileTextUtils;
import com.common.code.util.FragmentUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 字体贴纸编辑文字图层
 */

public class FontTextStickerEditLayout extends LinearLayout implements View.OnClickListener, FontListAdapter.OnFontSelectedListener {
    /**
     * Inflated panel content added to this layout by the constructor. bindStickerForEdit does
     * nothing unless this view is VISIBLE, and within this class only showEditor sets it VISIBLE.
     */
    public View rootView;
    private TextView keyboardTab;
    private TextView fontTab;
    private TextView styleTab;
    private FontTextColorFunctionLayout colorFunctionLayout;
    /**
     * Text field for the sticker. textWatcher forwards each change to textSendListener, including
     * changes made by setText in showEditor and bindStickerForEdit.
     */
    private EditText inputEditText;
    /**
     * Its click hides the panel, after 300 ms when the keyboard was open, and broadcasts
     * "close_edit_text_view" to this package.
     */
    public ImageView confirmButton;
    /**
     * onClick and the delayed sync runnables keep one of these three icons in its selected image
     * and colour filter, matching the sticker's alignment.
     */
    private ImageView alignLeftIcon;
    private ImageView alignCenterIcon;
    private ImageView alignRightIcon;
    /**
     * fontPanel is revealed by alignTab; colorPanel is revealed by styleTab.
     */
    private LinearLayout fontPanel;
    private LinearLayout colorPanel;
    private RecyclerView fontList;
    /**
     * The background of each toggle is toggleOff, or the on drawable for the current variant,
     * matching the corresponding flag on the bound sticker.
     */
    private FrameLayout boldButton;
    private FrameLayout italicButton;
    private FrameLayout underlineButton;
    private FrameLayout strikeButton;
    private FontListAdapter fontAdapter;
    /**
     * Null until setActivity runs. highlightTab, toggleOnRes, onClick, hideEditPanel and the
     * delayed runnables read it for keyboard calls, the broadcast and the DesCipher.isAuthorized
     * check.
     */
    private Activity activity;
    private Context context;
    /**
     * Sticker that the controls write to, set by showEditor or bindStickerForEdit. The seekbar
     * callbacks, applyFontPath and onClick skip their sticker work while it is null.
     */
    private FontTextSticker currentSticker;
    private TextView alignTab;
    /**
     * The ranges, initial values and the mappings to sticker values are set in initViews.
     */
    private SeekBar textSizeSeekBar;
    private SeekBar lineSpacingSeekBar;
    private SeekBar charSpacingSeekBar;
    /**
     * Public, so the host can assign it directly or through setOnTextSendListener.
     * afterTextChanged forwards text only while it is non-null.
     */
    public TextSendListener textSendListener;
    /**
     * Sticker text captured when a sticker is bound; afterTextChanged compares the field's text
     * against it.
     */
    private String currentText;
    private final int maxTextLength = 10;
    /**
     * Three lists filled in one loop over FontInfo entries: fontPreviews gets thumbnailUrl,
     * fontNames gets url and fontSubtitles gets name. They are handed to FontListAdapter in
     * initFontList and later refilled in place, followed by notifyDataSetChanged.
     */
    private List<String> fontNames = new ArrayList<>();
    private List<String> fontSubtitles = new ArrayList<>();
    private List<String> fontPreviews = new ArrayList<>();
    /**
     * Bubble picker; its adapter is also handed to colorFunctionLayout through
     * setBubbleListAdapter.
     */
    private TextView bubbleTab;
    private LinearLayout bubblePanel;
    private RecyclerView bubbleList;
    private BubbleAdapter bubbleAdapter;
    /**
     * Art preset picker; its adapter is also handed to colorFunctionLayout through
     * setArtListAdapter.
     */
    private TextView artTab;
    private LinearLayout artPanel;
    private RecyclerView artList;
    private ArtAdapter artAdapter;

    /**
     * Remote config source, requested only when the cached newfontJson.json file does not exist
     * yet.
     */
    private String fontConfigUrl = "https://fonts.example/new_fonts/fonts_cfg.txt";
    private int pendingIndex = 0;
    /**
     * Bubble insets last copied from BubbleAdapter.dimensions by the setBubbleRange methods. They
     * persist between picks, so an index that no range method handles reuses the previous bubble's
     * values.
     */
    private int bubbleLeft = 0 ;
    private int bubbleTop = 0 ;
    private int bubbleRight = 0 ;
    private int bubbleBottom = 0 ;

    /**
     * Applies the font picked in the grid to the bound sticker and does nothing when no sticker is
     * bound. fontPath must be non-null, because equals is called on it.
     */
    private void applyFontPath(String fontPath) {
        if (currentSticker == null) return;
        // The value "system" calls resetFont. Any other value is resolved to a file through
        // FontPaths.getFontFilePath, with the application context and 0 as its other arguments.
        if (fontPath.equals("system")) {
            currentSticker.resetFont();
        } else {
            String filePath = FontPaths.getFontFilePath(context.getApplicationContext(), 0, fontPath);
            currentSticker.setFontPathFromFile(filePath);
        }
        // Redraws after either branch so the change is drawn.
        currentSticker.invalidate();
    }

    /**
     * Resets all six tab backgrounds to tabNormalBg, then gives the tab passed in the selected
     * drawable: dark when DesCipher.isAuthorized is true, light otherwise. A view that is none of
     * the six leaves every tab in its normal state. activity must be set.
     */
    private void highlightTab(TextView tab) {
        keyboardTab.setBackgroundResource(DrawableIds.tabNormalBg);
        fontTab.setBackgroundResource(DrawableIds.tabNormalBg);
        bubbleTab.setBackgroundResource(DrawableIds.tabNormalBg);
        styleTab.setBackgroundResource(DrawableIds.tabNormalBg);
        alignTab.setBackgroundResource(DrawableIds.tabNormalBg);
        artTab.setBackgroundResource(DrawableIds.tabNormalBg);
        if (tab.equals(keyboardTab)) {
            if (DesCipher.isAuthorized(activity.getPackageName())) {
                keyboardTab.setBackgroundResource(DrawableIds.tabSelectedBgDark);
            } else {
                keyboardTab.setBackgroundResource(DrawableIds.tabSelectedBg);
            }
        } else if (tab.equals(fontTab)) {
            if (DesCipher.isAuthorized(activity.getPackageName())) {
                fontTab.setBackgroundResource(DrawableIds.tabSelectedBgDark);
            } else {
                fontTab.setBackgroundResource(DrawableIds.tabSelectedBg);
            }
        } else if (tab.equals(bubbleTab)){
            if (DesCipher.isAuthorized(activity.getPackageName())) {
                bubbleTab.setBackgroundResource(DrawableIds.tabSelectedBgDark);
            } else {
                bubbleTab.setBackgroundResource(DrawableIds.tabSelectedBg);
            }
        } else if (tab.equals(styleTab)){
            if (DesCipher.isAuthorized(activity.getPackageName())) {
                styleTab.setBackgroundResource(DrawableIds.tabSelectedBgDark);
            } else {
                styleTab.setBackgroundResource(DrawableIds.tabSelectedBg);
            }
        } else if (tab.equals(alignTab)){
            if (DesCipher.isAuthorized(activity.getPackageName())) {
                alignTab.setBackgroundResource(DrawableIds.tabSelectedBgDark);
            } else {
                alignTab.setBackgroundResource(DrawableIds.tabSelectedBg);
            }
        } else if (tab.equals(artTab)){
            if (DesCipher.isAuthorized(activity.getPackageName())) {
                artTab.setBackgroundResource(DrawableIds.tabSelectedBgDark);
            } else {
                artTab.setBackgroundResource(DrawableIds.tabSelectedBg);
            }
        }
    }

    /**
     * Returns the on drawable for the layout variant chosen in initViews: toggleOnDark when
     * DesCipher.isAuthorized is true for the package, toggleOn otherwise. Both variants share
     * toggleOff.
     */
    private int toggleOnRes() {
        if (DesCipher.isAuthorized(activity.getPackageName())) {
            return DrawableIds.toggleOnDark;
        }
        return DrawableIds.toggleOn;
    }

    /**
     * Runs its steps in a fixed order. initViews creates fontList, which initFontList needs, and
     * initFontList creates fontAdapter, which loadFontConfig's download path notifies. uiHandler
     * and textWatcher are field initializers, so they exist before this body runs. activity is
     * still null here.
     */
    public FontTextStickerEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An exception in any step ends the remaining steps without notice. For example, a failure
        // inside initViews means rootView is never added to this layout.
        try {
            this.context = context;
            initViews();
            initFontList();
            loadFontConfig(fontConfigUrl);
            // The panel is at least half the screen width plus 30 dp tall when long side / short
            // side exceeds 1.9, otherwise plus 50 dp. Example: 1080 x 2340 gives a ratio of 2.17, so
            // 540 px plus dp2px(30f); 1080 x 1920 gives 1.78, so 540 px plus dp2px(50f). It grows
            // with its controls, which the editor's tool area scrolls.
            int navBarHeight = ScreenUtil.getScreenWidth() / 2;
            int extraHeight = DensityUtil.dp2px(50f);
            int totalHeightf;
            if (ScreenUtil.getMaxSide() * 1.0f / ScreenUtil.getMinSide() * 1.0f > 1.9f) {
                totalHeightf = ScreenUtil.getScreenWidth() / 2 + DensityUtil.dp2px(30f);
            } else {
                totalHeightf = navBarHeight + extraHeight;
            }
            // rootView was inflated without a parent, so it carries no layout params of its own.
            // These supply full width and content height, and setMinimumHeight sets the floor
            // computed above.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootView.setMinimumHeight(totalHeightf);
            addView(rootView, params);
            // Returning true consumes every touch that reaches this layout without being taken by
            // a child, so such touches do not fall through to views behind the panel.
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Binds fontList to a 3-column grid backed by fontAdapter. It runs at construction and again
     * for each what == 1 message, so it must stay repeatable. The adapter is created only on the
     * first call, the layout manager and adapter are set again each time, and the 10 dp spacing
     * decoration is added only while no decoration is attached, so repeated calls do not stack
     * spacing.
     */
    private void initFontList() {
        fontList.setHasFixedSize(false);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        fontList.setLayoutManager(layoutManager);
        if (fontAdapter == null){
            fontAdapter = new FontListAdapter(context, this,
                    fontPreviews, fontNames, fontSubtitles,0);
        }
        fontList.setAdapter(fontAdapter);
        int spacing = DensityUtil.dp2px(10f);
        int spanCount = 3;
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(spanCount, spacing, false);
        if (fontList.getItemDecorationCount() == 0) {
            fontList.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Fills the three font lists. When the cache file exists, it is read and parsed on the calling
     * thread (the constructor's), and message 1 is sent so initFontList binds again. Otherwise
     * configUrl is fetched asynchronously. Once the file exists the network is not consulted
     * again, so the cached content stays in use until the file is removed.
     */
    private void loadFontConfig(String configUrl) {
        final File file = new File(FontPaths.getFontsConfigDir(context) + File.separator + "newfontJson.json");
        if (file.exists()) {
            String configContent = FileTextUtils.readText(file.getPath());
            List<FontInfo> fontList = FontListParser.parseFonts(configContent);
            // A null or empty parse result leaves the lists unchanged, but the refresh message is
            // still sent below.
            if (fontList != null && fontList.size() != 0) {
                for (int i = 0; i < fontList.size(); i++) {
                    // An entry that throws stops its remaining adds, and the loop goes on with the
                    // next entry.
                    try {
                        fontPreviews.add(fontList.get(i).thumbnailUrl);
                        fontNames.add(fontList.get(i).url);
                        fontSubtitles.add(fontList.get(i).name);
                    } catch (Exception e){
                    }
                }
            }
            Message message = uiHandler.obtainMessage();
            message.what = 1;
            uiHandler.sendMessage(message);
        } else {
            // The request completes asynchronously. onFailure does nothing, so a network error
            // leaves the lists as they are, and the next construction finds no cache and tries
            // again.
            HttpDownloader.enqueue(configUrl, null, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // This try covers reading, writing and parsing; any exception among them
                    // leaves the field lists untouched.
                    try {
                        // The body is read in full before the status check. An unsuccessful status
                        // returns before writing the cache, so such a body is not cached.
                        String configContent = response.body().string();
                        if (!response.isSuccessful()) {
                            return;
                        }
                        // The raw text is written to the cache before parsing, so the next
                        // construction takes the cached branch even if parsing here yields
                        // nothing.
                        writeTextFile(configContent, FontPaths.getFontsConfigDir(context), "newfontJson.json");
                        // Results are collected into local lists on this callback's thread. The
                        // fields are touched only inside the runnable posted to uiHandler below.
                        final List<String> previews = new ArrayList<>();
                        final List<String> names = new ArrayList<>();
                        final List<String> subtitles = new ArrayList<>();
                        if (!TextUtils.isEmpty(configContent)) {
                            List<FontInfo> fontList = FontListParser.parseFonts(configContent);
                            if (fontList != null && fontList.size() != 0){
                                for (int i = 0; i < fontList.size(); i++) {
                                    try {
                                        previews.add(fontList.get(i).thumbnailUrl);
                                        names.add(fontList.get(i).url);
                                        subtitles.add(fontList.get(i).name);
                                    } catch (Exception e){
                                    }
                                }
                            }
                        }
                        // Runs on uiHandler's looper. Clearing before addAll means this response
                        // replaces the lists' contents rather than appending to them, and the
                        // adapter is notified afterwards.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                fontPreviews.clear();
                                fontNames.clear();
                                fontSubtitles.clear();
                                fontPreviews.addAll(previews);
                                fontNames.addAll(names);
                                fontSubtitles.addAll(subtitles);
                                fontAdapter.notifyDataSetChanged();
                            }
                        });
                        // Queued on the same handler after the runnable, so initFontList binds
                        // again after the lists have been swapped.
                        Message message = uiHandler.obtainMessage();
                        message.what = 1;
                        uiHandler.sendMessage(message);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    // 字体配置加载完成后在主线程刷新字体列表
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // uiHandler is created with the no-argument Handler constructor during field
            // initialization, so it uses the looper of the thread that constructs this view. Only
            // what == 1, sent by both branches of loadFontConfig, does anything.
            if(msg.what == 1){
                initFontList();
            }
        }
    };

    /**
     * Writes content to path/txtName, creating the directory tree and the file when missing.
     * Opening the stream without append replaces any previous contents.
     */
    public static void writeTextFile(String content, String path, String txtName) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            // The results of mkdirs and createNewFile are ignored; a real failure shows up as an
            // IOException when the stream opens.
            dir.mkdirs();
        }
        File txtFile = new File(path + "/" + txtName);
        if (!txtFile.exists()) {
            txtFile.createNewFile();
        }
        // String.getBytes() with no argument encodes with the platform default charset.
        byte[] buffer = content.getBytes();
        FileOutputStream fos = new FileOutputStream(txtFile);
        try {
            fos.write(buffer);
            fos.flush();
        } finally {
            // Closing in finally releases the file even when write or flush throws; the exception
            // still reaches the caller.
            fos.close();
        }
    }

    /**
     * Same effect as assigning textSendListener. Passing null stops forwarding, because
     * afterTextChanged checks for null.
     */
    public void setOnTextSendListener(TextSendListener listener) {
        textSendListener = listener;
    }

    /**
     * Copies the insets for bubble indices 1 to 25. Index n reads four consecutive entries
     * starting at (n - 1) * 4, in left, top, right, bottom order: index 1 reads 0 to 3, index 25
     * reads 96 to 99. Any other index leaves the four fields unchanged.
     */
    private void setBubbleRange1(int index){
        if (index == 1){
            bubbleLeft = BubbleAdapter.dimensions[0] ;
            bubbleTop = BubbleAdapter.dimensions[1] ;
            bubbleRight = BubbleAdapter.dimensions[2] ;
            bubbleBottom = BubbleAdapter.dimensions[3] ;
        }else if (index == 2){
            bubbleLeft = BubbleAdapter.dimensions[4] ;
            bubbleTop = BubbleAdapter.dimensions[5] ;
            bubbleRight = BubbleAdapter.dimensions[6] ;
            bubbleBottom = BubbleAdapter.dimensions[7] ;
        }else if (index == 3){
            bubbleLeft = BubbleAdapter.dimensions[8] ;
            bubbleTop = BubbleAdapter.dimensions[9] ;
            bubbleRight = BubbleAdapter.dimensions[10] ;
            bubbleBottom = BubbleAdapter.dimensions[11] ;
        }else if (index == 4){
            bubbleLeft = BubbleAdapter.dimensions[12] ;
            bubbleTop = BubbleAdapter.dimensions[13] ;
            bubbleRight = BubbleAdapter.dimensions[14] ;
            bubbleBottom = BubbleAdapter.dimensions[15] ;
        }else if (index == 5){
            bubbleLeft = BubbleAdapter.dimensions[16] ;
            bubbleTop = BubbleAdapter.dimensions[17] ;
            bubbleRight = BubbleAdapter.dimensions[18] ;
            bubbleBottom = BubbleAdapter.dimensions[19] ;
        }else if (index == 6){
            bubbleLeft = BubbleAdapter.dimensions[20] ;
            bubbleTop = BubbleAdapter.dimensions[21] ;
            bubbleRight = BubbleAdapter.dimensions[22] ;
            bubbleBottom = BubbleAdapter.dimensions[23] ;
        }else if (index == 7){
            bubbleLeft = BubbleAdapter.dimensions[24] ;
            bubbleTop = BubbleAdapter.dimensions[25] ;
            bubbleRight = BubbleAdapter.dimensions[26] ;
            bubbleBottom = BubbleAdapter.dimensions[27] ;
        }else if (index == 8){
            bubbleLeft = BubbleAdapter.dimensions[28] ;
            bubbleTop = BubbleAdapter.dimensions[29] ;
            bubbleRight = BubbleAdapter.dimensions[30] ;
            bubbleBottom = BubbleAdapter.dimensions[31] ;
        }else if (index == 9){
            bubbleLeft = BubbleAdapter.dimensions[32] ;
            bubbleTop = BubbleAdapter.dimensions[33] ;
            bubbleRight = BubbleAdapter.dimensions[34] ;
            bubbleBottom = BubbleAdapter.dimensions[35] ;
        }else if (index == 10){
            bubbleLeft = BubbleAdapter.dimensions[36] ;
            bubbleTop = BubbleAdapter.dimensions[37] ;
            bubbleRight = BubbleAdapter.dimensions[38] ;
            bubbleBottom = BubbleAdapter.dimensions[39] ;
        }else if (index == 11){
            bubbleLeft = BubbleAdapter.dimensions[40] ;
            bubbleTop = BubbleAdapter.dimensions[41] ;
            bubbleRight = BubbleAdapter.dimensions[42] ;
            bubbleBottom = BubbleAdapter.dimensions[43] ;
        }else if (index == 12){
            bubbleLeft = BubbleAdapter.dimensions[44] ;
            bubbleTop = BubbleAdapter.dimensions[45] ;
            bubbleRight = BubbleAdapter.dimensions[46] ;
            bubbleBottom = BubbleAdapter.dimensions[47] ;
        }else if (index == 13){
            bubbleLeft = BubbleAdapter.dimensions[48] ;
            bubbleTop = BubbleAdapter.dimensions[49] ;
            bubbleRight = BubbleAdapter.dimensions[50] ;
            bubbleBottom = BubbleAdapter.dimensions[51] ;
        }else if (index == 14){
            bubbleLeft = BubbleAdapter.dimensions[52] ;
            bubbleTop = BubbleAdapter.dimensions[53] ;
            bubbleRight = BubbleAdapter.dimensions[54] ;
            bubbleBottom = BubbleAdapter.dimensions[55] ;
        }else if (index == 15){
            bubbleLeft = BubbleAdapter.dimensions[56] ;
            bubbleTop = BubbleAdapter.dimensions[57] ;
            bubbleRight = BubbleAdapter.dimensions[58] ;
            bubbleBottom = BubbleAdapter.dimensions[59] ;
        }else if (index == 16){
            bubbleLeft = BubbleAdapter.dimensions[60] ;
            bubbleTop = BubbleAdapter.dimensions[61] ;
            bubbleRight = BubbleAdapter.dimensions[62] ;
            bubbleBottom = BubbleAdapter.dimensions[63] ;
        }else if (index == 17){
            bubbleLeft = BubbleAdapter.dimensions[64] ;
            bubbleTop = BubbleAdapter.dimensions[65] ;
            bubbleRight = BubbleAdapter.dimensions[66] ;
            bubbleBottom = BubbleAdapter.dimensions[67] ;
        }else if (index == 18){
            bubbleLeft = BubbleAdapter.dimensions[68] ;
            bubbleTop = BubbleAdapter.dimensions[69] ;
            bubbleRight = BubbleAdapter.dimensions[70] ;
            bubbleBottom = BubbleAdapter.dimensions[71] ;
        }else if (index == 19){
            bubbleLeft = BubbleAdapter.dimensions[72] ;
            bubbleTop = BubbleAdapter.dimensions[73] ;
            bubbleRight = BubbleAdapter.dimensions[74] ;
            bubbleBottom = BubbleAdapter.dimensions[75] ;
        }else if (index == 20){
            bubbleLeft = BubbleAdapter.dimensions[76] ;
            bubbleTop = BubbleAdapter.dimensions[77] ;
            bubbleRight = BubbleAdapter.dimensions[78] ;
            bubbleBottom = BubbleAdapter.dimensions[79] ;
        }else if (index == 21){
            bubbleLeft = BubbleAdapter.dimensions[80] ;
            bubbleTop = BubbleAdapter.dimensions[81] ;
            bubbleRight = BubbleAdapter.dimensions[82] ;
            bubbleBottom = BubbleAdapter.dimensions[83] ;
        }else if (index == 22){
            bubbleLeft = BubbleAdapter.dimensions[84] ;
            bubbleTop = BubbleAdapter.dimensions[85] ;
            bubbleRight = BubbleAdapter.dimensions[86] ;
            bubbleBottom = BubbleAdapter.dimensions[87] ;
        }else if (index == 23){
            bubbleLeft = BubbleAdapter.dimensions[88] ;
            bubbleTop = BubbleAdapter.dimensions[89] ;
            bubbleRight = BubbleAdapter.dimensions[90] ;
            bubbleBottom = BubbleAdapter.dimensions[91] ;
        }else if (index == 24){
            bubbleLeft = BubbleAdapter.dimensions[92] ;
            bubbleTop = BubbleAdapter.dimensions[93] ;
            bubbleRight = BubbleAdapter.dimensions[94] ;
            bubbleBottom = BubbleAdapter.dimensions[95] ;
        }else if (index == 25){
            bubbleLeft = BubbleAdapter.dimensions[96] ;
            bubbleTop = BubbleAdapter.dimensions[97] ;
            bubbleRight = BubbleAdapter.dimensions[98] ;
            bubbleBottom = BubbleAdapter.dimensions[99] ;
        }
    }

    /**
     * Covers bubble indices 26 to 50 with the same (n - 1) * 4 start. Index 26 reads 100 to 103,
     * index 27 reads 104 to 107, and index 50 reads 196 to 199.
     */
    private void setBubbleRange2(int index){
        if (index == 26){
            bubbleLeft = BubbleAdapter.dimensions[100] ;
            bubbleTop = BubbleAdapter.dimensions[101] ;
            bubbleRight = BubbleAdapter.dimensions[102] ;
            bubbleBottom = BubbleAdapter.dimensions[103] ;
        }else if (index == 27){
            bubbleLeft = BubbleAdapter.dimensions[104] ;
            bubbleTop = BubbleAdapter.dimensions[105] ;
            bubbleRight = BubbleAdapter.dimensions[106] ;
            bubbleBottom = BubbleAdapter.dimensions[107] ;
        }else if (index == 28){
            bubbleLeft = BubbleAdapter.dimensions[108] ;
            bubbleTop = BubbleAdapter.dimensions[109] ;
            bubbleRight = BubbleAdapter.dimensions[110] ;
            bubbleBottom = BubbleAdapter.dimensions[111] ;
        }else if (index == 29){
            bubbleLeft = BubbleAdapter.dimensions[112] ;
            bubbleTop = BubbleAdapter.dimensions[113] ;
            bubbleRight = BubbleAdapter.dimensions[114] ;
            bubbleBottom = BubbleAdapter.dimensions[115] ;
        }else if (index == 30){
            bubbleLeft = BubbleAdapter.dimensions[116] ;
            bubbleTop = BubbleAdapter.dimensions[117] ;
            bubbleRight = BubbleAdapter.dimensions[118] ;
            bubbleBottom = BubbleAdapter.dimensions[119] ;
        }else if (index == 31){
            bubbleLeft = BubbleAdapter.dimensions[120] ;
            bubbleTop = BubbleAdapter.dimensions[121] ;
            bubbleRight = BubbleAdapter.dimensions[122] ;
            bubbleBottom = BubbleAdapter.dimensions[123] ;
        }else if (index == 32){
            bubbleLeft = BubbleAdapter.dimensions[124] ;
            bubbleTop = BubbleAdapter.dimensions[125] ;
            bubbleRight = BubbleAdapter.dimensions[126] ;
            bubbleBottom = BubbleAdapter.dimensions[127] ;
        }else if (index == 33){
            bubbleLeft = BubbleAdapter.dimensions[128] ;
            bubbleTop = BubbleAdapter.dimensions[129] ;
            bubbleRight = BubbleAdapter.dimensions[130] ;
            bubbleBottom = BubbleAdapter.dimensions[131] ;
        }else if (index == 34){
            bubbleLeft = BubbleAdapter.dimensions[132] ;
            bubbleTop = BubbleAdapter.dimensions[133] ;
            bubbleRight = BubbleAdapter.dimensions[134] ;
            bubbleBottom = BubbleAdapter.dimensions[135] ;
        }else if (index == 35){
            bubbleLeft = BubbleAdapter.dimensions[136] ;
            bubbleTop = BubbleAdapter.dimensions[137] ;
            bubbleRight = BubbleAdapter.dimensions[138] ;
            bubbleBottom = BubbleAdapter.dimensions[139] ;
        }else if (index == 36){
            bubbleLeft = BubbleAdapter.dimensions[140] ;
            bubbleTop = BubbleAdapter.dimensions[141] ;
            bubbleRight = BubbleAdapter.dimensions[142] ;
            bubbleBottom = BubbleAdapter.dimensions[143] ;
        }else if (index == 37){
            bubbleLeft = BubbleAdapter.dimensions[144] ;
            bubbleTop = BubbleAdapter.dimensions[145] ;
            bubbleRight = BubbleAdapter.dimensions[146] ;
            bubbleBottom = BubbleAdapter.dimensions[147] ;
        }else if (index == 38){
            bubbleLeft = BubbleAdapter.dimensions[148] ;
            bubbleTop = BubbleAdapter.dimensions[149] ;
            bubbleRight = BubbleAdapter.dimensions[150] ;
            bubbleBottom = BubbleAdapter.dimensions[151] ;
        }else if (index == 39){
            bubbleLeft = BubbleAdapter.dimensions[152] ;
            bubbleTop = BubbleAdapter.dimensions[153] ;
            bubbleRight = BubbleAdapter.dimensions[154] ;
            bubbleBottom = BubbleAdapter.dimensions[155] ;
        }else if (index == 40){
            bubbleLeft = BubbleAdapter.dimensions[156] ;
            bubbleTop = BubbleAdapter.dimensions[157] ;
            bubbleRight = BubbleAdapter.dimensions[158] ;
            bubbleBottom = BubbleAdapter.dimensions[159] ;
        }else if (index == 41){
            bubbleLeft = BubbleAdapter.dimensions[160] ;
            bubbleTop = BubbleAdapter.dimensions[161] ;
            bubbleRight = BubbleAdapter.dimensions[162] ;
            bubbleBottom = BubbleAdapter.dimensions[163] ;
        }else if (index == 42){
            bubbleLeft = BubbleAdapter.dimensions[164] ;
            bubbleTop = BubbleAdapter.dimensions[165] ;
            bubbleRight = BubbleAdapter.dimensions[166] ;
            bubbleBottom = BubbleAdapter.dimensions[167] ;
        }else if (index == 43){
            bubbleLeft = BubbleAdapter.dimensions[168] ;
            bubbleTop = BubbleAdapter.dimensions[169] ;
            bubbleRight = BubbleAdapter.dimensions[170] ;
            bubbleBottom = BubbleAdapter.dimensions[171] ;
        }else if (index == 44){
            bubbleLeft = BubbleAdapter.dimensions[172] ;
            bubbleTop = BubbleAdapter.dimensions[173] ;
            bubbleRight = BubbleAdapter.dimensions[174] ;
            bubbleBottom = BubbleAdapter.dimensions[175] ;
        }else if (index == 45){
            bubbleLeft = BubbleAdapter.dimensions[176] ;
            bubbleTop = BubbleAdapter.dimensions[177] ;
            bubbleRight = BubbleAdapter.dimensions[178] ;
            bubbleBottom = BubbleAdapter.dimensions[179] ;
        }else if (index == 46){
            bubbleLeft = BubbleAdapter.dimensions[180] ;
            bubbleTop = BubbleAdapter.dimensions[181] ;
            bubbleRight = BubbleAdapter.dimensions[182] ;
            bubbleBottom = BubbleAdapter.dimensions[183] ;
        }else if (index == 47){
            bubbleLeft = BubbleAdapter.dimensions[184] ;
            bubbleTop = BubbleAdapter.dimensions[185] ;
            bubbleRight = BubbleAdapter.dimensions[186] ;
            bubbleBottom = BubbleAdapter.dimensions[187] ;
        }else if (index == 48){
            bubbleLeft = BubbleAdapter.dimensions[188] ;
            bubbleTop = BubbleAdapter.dimensions[189] ;
            bubbleRight = BubbleAdapter.dimensions[190] ;
            bubbleBottom = BubbleAdapter.dimensions[191] ;
        }else if (index == 49){
            bubbleLeft = BubbleAdapter.dimensions[192] ;
            bubbleTop = BubbleAdapter.dimensions[193] ;
            bubbleRight = BubbleAdapter.dimensions[194] ;
            bubbleBottom = BubbleAdapter.dimensions[195] ;
        }else if (index == 50){
            bubbleLeft = BubbleAdapter.dimensions[196] ;
            bubbleTop = BubbleAdapter.dimensions[197] ;
            bubbleRight = BubbleAdapter.dimensions[198] ;
            bubbleBottom = BubbleAdapter.dimensions[199] ;
        }
    }

    /**
     * Covers bubble indices 51 to 75. Index 51 reads 200 to 203 and index 75 reads 296 to 299,
     * still starting at (n - 1) * 4.
     */
    private void setBubbleRange3(int index){
        if (index == 51){
            bubbleLeft = BubbleAdapter.dimensions[200] ;
            bubbleTop = BubbleAdapter.dimensions[201] ;
            bubbleRight = BubbleAdapter.dimensions[202] ;
            bubbleBottom = BubbleAdapter.dimensions[203] ;
        }else if (index == 52){
            bubbleLeft = BubbleAdapter.dimensions[204] ;
            bubbleTop = BubbleAdapter.dimensions[205] ;
            bubbleRight = BubbleAdapter.dimensions[206] ;
            bubbleBottom = BubbleAdapter.dimensions[207] ;
        }else if (index == 53){
            bubbleLeft = BubbleAdapter.dimensions[208] ;
            bubbleTop = BubbleAdapter.dimensions[209] ;
            bubbleRight = BubbleAdapter.dimensions[210] ;
            bubbleBottom = BubbleAdapter.dimensions[211] ;
        }else if (index == 54){
            bubbleLeft = BubbleAdapter.dimensions[212] ;
            bubbleTop = BubbleAdapter.dimensions[213] ;
            bubbleRight = BubbleAdapter.dimensions[214] ;
            bubbleBottom = BubbleAdapter.dimensions[215] ;
        }else if (index == 55){
            bubbleLeft = BubbleAdapter.dimensions[216] ;
            bubbleTop = BubbleAdapter.dimensions[217] ;
            bubbleRight = BubbleAdapter.dimensions[218] ;
            bubbleBottom = BubbleAdapter.dimensions[219] ;
        }else if (index == 56){
            bubbleLeft = BubbleAdapter.dimensions[220] ;
            bubbleTop = BubbleAdapter.dimensions[221] ;
            bubbleRight = BubbleAdapter.dimensions[222] ;
            bubbleBottom = BubbleAdapter.dimensions[223] ;
        }else if (index == 57){
            bubbleLeft = BubbleAdapter.dimensions[224] ;
            bubbleTop = BubbleAdapter.dimensions[225] ;
            bubbleRight = BubbleAdapter.dimensions[226] ;
            bubbleBottom = BubbleAdapter.dimensions[227] ;
        }else if (index == 58){
            bubbleLeft = BubbleAdapter.dimensions[228] ;
            bubbleTop = BubbleAdapter.dimensions[229] ;
            bubbleRight = BubbleAdapter.dimensions[230] ;
            bubbleBottom = BubbleAdapter.dimensions[231] ;
        }else if (index == 59){
            bubbleLeft = BubbleAdapter.dimensions[232] ;
            bubbleTop = BubbleAdapter.dimensions[233] ;
            bubbleRight = BubbleAdapter.dimensions[234] ;
            bubbleBottom = BubbleAdapter.dimensions[235] ;
        }else if (index == 60){
            bubbleLeft = BubbleAdapter.dimensions[236] ;
            bubbleTop = BubbleAdapter.dimensions[237] ;
            bubbleRight = BubbleAdapter.dimensions[238] ;
            bubbleBottom = BubbleAdapter.dimensions[239] ;
        }else if (index == 61){
            bubbleLeft = BubbleAdapter.dimensions[240] ;
            bubbleTop = BubbleAdapter.dimensions[241] ;
            bubbleRight = BubbleAdapter.dimensions[242] ;
            bubbleBottom = BubbleAdapter.dimensions[243] ;
        }else if (index == 62){
            bubbleLeft = BubbleAdapter.dimensions[244] ;
            bubbleTop = BubbleAdapter.dimensions[245] ;
            bubbleRight = BubbleAdapter.dimensions[246] ;
            bubbleBottom = BubbleAdapter.dimensions[247] ;
        }else if (index == 63){
            bubbleLeft = BubbleAdapter.dimensions[248] ;
            bubbleTop = BubbleAdapter.dimensions[249] ;
            bubbleRight = BubbleAdapter.dimensions[250] ;
            bubbleBottom = BubbleAdapter.dimensions[251] ;
        }else if (index == 64){
            bubbleLeft = BubbleAdapter.dimensions[252] ;
            bubbleTop = BubbleAdapter.dimensions[253] ;
            bubbleRight = BubbleAdapter.dimensions[254] ;
            bubbleBottom = BubbleAdapter.dimensions[255] ;
        }else if (index == 65){
            bubbleLeft = BubbleAdapter.dimensions[256] ;
            bubbleTop = BubbleAdapter.dimensions[257] ;
            bubbleRight = BubbleAdapter.dimensions[258] ;
            bubbleBottom = BubbleAdapter.dimensions[259] ;
        }else if (index == 66){
            bubbleLeft = BubbleAdapter.dimensions[260] ;
            bubbleTop = BubbleAdapter.dimensions[261] ;
            bubbleRight = BubbleAdapter.dimensions[262] ;
            bubbleBottom = BubbleAdapter.dimensions[263] ;
        }else if (index == 67){
            bubbleLeft = BubbleAdapter.dimensions[264] ;
            bubbleTop = BubbleAdapter.dimensions[265] ;
            bubbleRight = BubbleAdapter.dimensions[266] ;
            bubbleBottom = BubbleAdapter.dimensions[267] ;
        }else if (index == 68){
            bubbleLeft = BubbleAdapter.dimensions[268] ;
            bubbleTop = BubbleAdapter.dimensions[269] ;
            bubbleRight = BubbleAdapter.dimensions[270] ;
            bubbleBottom = BubbleAdapter.dimensions[271] ;
        }else if (index == 69){
            bubbleLeft = BubbleAdapter.dimensions[272] ;
            bubbleTop = BubbleAdapter.dimensions[273] ;
            bubbleRight = BubbleAdapter.dimensions[274] ;
            bubbleBottom = BubbleAdapter.dimensions[275] ;
        }else if (index == 70){
            bubbleLeft = BubbleAdapter.dimensions[276] ;
            bubbleTop = BubbleAdapter.dimensions[277] ;
            bubbleRight = BubbleAdapter.dimensions[278] ;
            bubbleBottom = BubbleAdapter.dimensions[279] ;
        }else if (index == 71){
            bubbleLeft = BubbleAdapter.dimensions[280] ;
            bubbleTop = BubbleAdapter.dimensions[281] ;
            bubbleRight = BubbleAdapter.dimensions[282] ;
            bubbleBottom = BubbleAdapter.dimensions[283] ;
        }else if (index == 72){
            bubbleLeft = BubbleAdapter.dimensions[284] ;
            bubbleTop = BubbleAdapter.dimensions[285] ;
            bubbleRight = BubbleAdapter.dimensions[286] ;
            bubbleBottom = BubbleAdapter.dimensions[287] ;
        }else if (index == 73){
            bubbleLeft = BubbleAdapter.dimensions[288] ;
            bubbleTop = BubbleAdapter.dimensions[289] ;
            bubbleRight = BubbleAdapter.dimensions[290] ;
            bubbleBottom = BubbleAdapter.dimensions[291] ;
        }else if (index == 74){
            bubbleLeft = BubbleAdapter.dimensions[292] ;
            bubbleTop = BubbleAdapter.dimensions[293] ;
            bubbleRight = BubbleAdapter.dimensions[294] ;
            bubbleBottom = BubbleAdapter.dimensions[295] ;
        }else if (index == 75){
            bubbleLeft = BubbleAdapter.dimensions[296] ;
            bubbleTop = BubbleAdapter.dimensions[297] ;
            bubbleRight = BubbleAdapter.dimensions[298] ;
            bubbleBottom = BubbleAdapter.dimensions[299] ;
        }
    }

    /**
     * Covers bubble indices 76 to 100. Index 76 reads 300 to 303 and index 100 reads 396 to 399.
     */
    private void setBubbleRange4(int index){
        if (index == 76){
            bubbleLeft = BubbleAdapter.dimensions[300] ;
            bubbleTop = BubbleAdapter.dimensions[301] ;
            bubbleRight = BubbleAdapter.dimensions[302] ;
            bubbleBottom = BubbleAdapter.dimensions[303] ;
        }else if (index == 77){
            bubbleLeft = BubbleAdapter.dimensions[304] ;
            bubbleTop = BubbleAdapter.dimensions[305] ;
            bubbleRight = BubbleAdapter.dimensions[306] ;
            bubbleBottom = BubbleAdapter.dimensions[307] ;
        }else if (index == 78){
            bubbleLeft = BubbleAdapter.dimensions[308] ;
            bubbleTop = BubbleAdapter.dimensions[309] ;
            bubbleRight = BubbleAdapter.dimensions[310] ;
            bubbleBottom = BubbleAdapter.dimensions[311] ;
        }else if (index == 79){
            bubbleLeft = BubbleAdapter.dimensions[312] ;
            bubbleTop = BubbleAdapter.dimensions[313] ;
            bubbleRight = BubbleAdapter.dimensions[314] ;
            bubbleBottom = BubbleAdapter.dimensions[315] ;
        }else if (index == 80){
            bubbleLeft = BubbleAdapter.dimensions[316] ;
            bubbleTop = BubbleAdapter.dimensions[317] ;
            bubbleRight = BubbleAdapter.dimensions[318] ;
            bubbleBottom = BubbleAdapter.dimensions[319] ;
        }else if (index == 81){
            bubbleLeft = BubbleAdapter.dimensions[320] ;
            bubbleTop = BubbleAdapter.dimensions[321] ;
            bubbleRight = BubbleAdapter.dimensions[322] ;
            bubbleBottom = BubbleAdapter.dimensions[323] ;
        }else if (index == 82){
            bubbleLeft = BubbleAdapter.dimensions[324] ;
            bubbleTop = BubbleAdapter.dimensions[325] ;
            bubbleRight = BubbleAdapter.dimensions[326] ;
            bubbleBottom = BubbleAdapter.dimensions[327] ;
        }else if (index == 83){
            bubbleLeft = BubbleAdapter.dimensions[328] ;
            bubbleTop = BubbleAdapter.dimensions[329] ;
            bubbleRight = BubbleAdapter.dimensions[330] ;
            bubbleBottom = BubbleAdapter.dimensions[331] ;
        }else if (index == 84){
            bubbleLeft = BubbleAdapter.dimensions[332] ;
            bubbleTop = BubbleAdapter.dimensions[333] ;
            bubbleRight = BubbleAdapter.dimensions[334] ;
            bubbleBottom = BubbleAdapter.dimensions[335] ;
        }else if (index == 85){
            bubbleLeft = BubbleAdapter.dimensions[336] ;
            bubbleTop = BubbleAdapter.dimensions[337] ;
            bubbleRight = BubbleAdapter.dimensions[338] ;
            bubbleBottom = BubbleAdapter.dimensions[339] ;
        }else if (index == 86){
            bubbleLeft = BubbleAdapter.dimensions[340] ;
            bubbleTop = BubbleAdapter.dimensions[341] ;
            bubbleRight = BubbleAdapter.dimensions[342] ;
            bubbleBottom = BubbleAdapter.dimensions[343] ;
        }else if (index == 87){
            bubbleLeft = BubbleAdapter.dimensions[344] ;
            bubbleTop = BubbleAdapter.dimensions[345] ;
            bubbleRight = BubbleAdapter.dimensions[346] ;
            bubbleBottom = BubbleAdapter.dimensions[347] ;
        }else if (index == 88){
            bubbleLeft = BubbleAdapter.dimensions[348] ;
            bubbleTop = BubbleAdapter.dimensions[349] ;
            bubbleRight = BubbleAdapter.dimensions[350] ;
            bubbleBottom = BubbleAdapter.dimensions[351] ;
        }else if (index == 89){
            bubbleLeft = BubbleAdapter.dimensions[352] ;
            bubbleTop = BubbleAdapter.dimensions[353] ;
            bubbleRight = BubbleAdapter.dimensions[354] ;
            bubbleBottom = BubbleAdapter.dimensions[355] ;
        }else if (index == 90){
            bubbleLeft = BubbleAdapter.dimensions[356] ;
            bubbleTop = BubbleAdapter.dimensions[357] ;
            bubbleRight = BubbleAdapter.dimensions[358] ;
            bubbleBottom = BubbleAdapter.dimensions[359] ;
        }else if (index == 91){
            bubbleLeft = BubbleAdapter.dimensions[360] ;
            bubbleTop = BubbleAdapter.dimensions[361] ;
            bubbleRight = BubbleAdapter.dimensions[362] ;
            bubbleBottom = BubbleAdapter.dimensions[363] ;
        }else if (index == 92){
            bubbleLeft = BubbleAdapter.dimensions[364] ;
            bubbleTop = BubbleAdapter.dimensions[365] ;
            bubbleRight = BubbleAdapter.dimensions[366] ;
            bubbleBottom = BubbleAdapter.dimensions[367] ;
        }else if (index == 93){
            bubbleLeft = BubbleAdapter.dimensions[368] ;
            bubbleTop = BubbleAdapter.dimensions[369] ;
            bubbleRight = BubbleAdapter.dimensions[370] ;
            bubbleBottom = BubbleAdapter.dimensions[371] ;
        }else if (index == 94){
            bubbleLeft = BubbleAdapter.dimensions[372] ;
            bubbleTop = BubbleAdapter.dimensions[373] ;
            bubbleRight = BubbleAdapter.dimensions[374] ;
            bubbleBottom = BubbleAdapter.dimensions[375] ;
        }else if (index == 95){
            bubbleLeft = BubbleAdapter.dimensions[376] ;
            bubbleTop = BubbleAdapter.dimensions[377] ;
            bubbleRight = BubbleAdapter.dimensions[378] ;
            bubbleBottom = BubbleAdapter.dimensions[379] ;
        }else if (index == 96){
            bubbleLeft = BubbleAdapter.dimensions[380] ;
            bubbleTop = BubbleAdapter.dimensions[381] ;
            bubbleRight = BubbleAdapter.dimensions[382] ;
            bubbleBottom = BubbleAdapter.dimensions[383] ;
        }else if (index == 97){
            bubbleLeft = BubbleAdapter.dimensions[384] ;
            bubbleTop = BubbleAdapter.dimensions[385] ;
            bubbleRight = BubbleAdapter.dimensions[386] ;
            bubbleBottom = BubbleAdapter.dimensions[387] ;
        }else if (index == 98){
            bubbleLeft = BubbleAdapter.dimensions[388] ;
            bubbleTop = BubbleAdapter.dimensions[389] ;
            bubbleRight = BubbleAdapter.dimensions[390] ;
            bubbleBottom = BubbleAdapter.dimensions[391] ;
        }else if (index == 99){
            bubbleLeft = BubbleAdapter.dimensions[392] ;
            bubbleTop = BubbleAdapter.dimensions[393] ;
            bubbleRight = BubbleAdapter.dimensions[394] ;
            bubbleBottom = BubbleAdapter.dimensions[395] ;
        }else if (index == 100){
            bubbleLeft = BubbleAdapter.dimensions[396] ;
            bubbleTop = BubbleAdapter.dimensions[397] ;
            bubbleRight = BubbleAdapter.dimensions[398] ;
            bubbleBottom = BubbleAdapter.dimensions[399] ;
        }
    }

    /**
     * Handles only indices 101 and 102, reading 400 to 403 and 404 to 407. The dispatcher sends
     * every index of 101 or more here, so 103 and above keep the previous bubble's insets.
     */
    private void setBubbleRange5(int index){
        if (index == 101){
            bubbleLeft = BubbleAdapter.dimensions[400] ;
            bubbleTop = BubbleAdapter.dimensions[401] ;
            bubbleRight = BubbleAdapter.dimensions[402] ;
            bubbleBottom = BubbleAdapter.dimensions[403] ;
        }else if (index == 102){
            bubbleLeft = BubbleAdapter.dimensions[404] ;
            bubbleTop = BubbleAdapter.dimensions[405] ;
            bubbleRight = BubbleAdapter.dimensions[406] ;
            bubbleBottom = BubbleAdapter.dimensions[407] ;
        }
    }

    /**
     * Closes the panel without the confirm broadcast and leaves currentSticker bound. When the
     * keyboard is open it is hidden first and the hide waits 300 ms. Otherwise the delay is 0, but
     * the hide is still posted and runs after the current message. The Handler uses the caller's
     * looper, so the caller needs one.
     */
    public void hideEditPanel() {
        long delayTime = 0;
        if (FragmentUtil.isKeyboardShowing(activity)) {
            FragmentUtil.hideKeyboard(activity);
            delayTime = 300L;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every tab background goes back to normal and every container is hidden, so the
                // next showEditor starts with no tab highlighted.
                rootView.setVisibility(View.GONE);
                keyboardTab.setBackgroundResource(DrawableIds.tabNormalBg);
                fontTab.setBackgroundResource(DrawableIds.tabNormalBg);
                bubbleTab.setBackgroundResource(DrawableIds.tabNormalBg);
                styleTab.setBackgroundResource(DrawableIds.tabNormalBg);
                alignTab.setBackgroundResource(DrawableIds.tabNormalBg);
                artTab.setBackgroundResource(DrawableIds.tabNormalBg);
                fontPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                bubblePanel.setVisibility(View.GONE);
                artPanel.setVisibility(View.GONE);
                colorFunctionLayout.setVisibility(View.GONE);
            }
        }, delayTime);
    }

    /**
     * 按序号为贴纸应用预设的艺术字样式
     *
     * @param which index
     */
    public void applyStickerStyle(FontTextSticker editSticker, int which) {
        // Color.BLACK and Color.WHITE equal 0xFF000000 and 0xFFFFFFFF, so this table makes the
        // same setColorStyle calls as the art-list handler in initViews. A preset changed in one
        // place needs the same change in the other. Unlike that handler, this method does not
        // reset stroke and shadow on colorFunctionLayout.
        int bg = Color.BLACK;
        int str = Color.WHITE;
        // Preset 0 calls resetStyle. Presets 1 to 23 pass the preset number and five colours to
        // setColorStyle. Any other value leaves the sticker unchanged.
        if (which == 0) {
            editSticker.resetStyle();
        } else if (which == 1) {
            editSticker.setColorStyle(which, bg, str, 0xFF17FFFC, 0x00000000, 0x00000000);
        } else if (which == 2) {
            editSticker.setColorStyle(which, bg, str, 0xFFFF17F7, 0x00000000, 0x00000000);
        } else if (which == 3) {
            editSticker.setColorStyle(which, bg, str, 0xFFFFF117, 0x00000000, 0x00000000);
        } else if (which == 4) {
            // Colour argument layout by preset: 1 to 3 pass black, white, one colour, 0, 0.
            // Presets 4 to 7 pass white, 0, one colour, 0, 0. Presets 8 to 11 pass white, 0 and
            // three colours. Presets 12 to 14 pass white, white and three colours. Preset 15 sets
            // all five. Presets 16 to 19 pass white, white, 0 and two colours. Presets 20 to 23
            // pass white, one colour, 0 and two colours.
            editSticker.setColorStyle(which, str, 0x00000000, 0xFFFF755A, 0x00000000, 0x00000000);
        } else if (which == 5) {
            editSticker.setColorStyle(which, str, 0x00000000, 0xFFF95CFF, 0x00000000, 0x00000000);
        } else if (which == 6) {
            editSticker.setColorStyle(which, str, 0x00000000, 0xFF574AFF, 0x00000000, 0x00000000);
        } else if (which == 7) {
            editSticker.setColorStyle(which, str, 0x00000000, 0xFF5CFFB8, 0x00000000, 0x00000000);
        } else if (which == 8) {
            editSticker.setColorStyle(which, str, 0x00000000, 0xFFFFE064, 0xFF7776FF, 0xFFAE2CF1);
        } else if (which == 9) {
            editSticker.setColorStyle(which, str, 0x00000000, 0xFFE430FF, 0xFF0DCCFF, 0xFF4760FF);
        } else if (which == 10) {
            editSticker.setColorStyle(which, str, 0x00000000, 0xFF2EB8FF, 0xFFFACC22, 0xFFF83600);
        } else if (which == 11) {
            editSticker.setColorStyle(which, str, 0x00000000, 0xFF503EFF, 0xFFF43254, 0xFFFE988B);
        } else if (which == 12) {
            editSticker.setColorStyle(which, str, str, 0xFF36FFF3, 0xFFC8E3FA, 0xFFE62490);
        } else if (which == 13) {
            editSticker.setColorStyle(which, str, str, 0xFFFF3678, 0xFF2FB383, 0xFF18A86B);
        } else if (which == 14) {
            editSticker.setColorStyle(which, str, str, 0xFFFFB244, 0xFF29F19C, 0xFF02A1F9);
        } else if (which == 15) {
            editSticker.setColorStyle(which, str, 0xFFBC22E3, 0xFF1DFFC2, 0xFFC1FDC9, 0xFF57F5A1);
        } else if (which == 16) {
            editSticker.setColorStyle(which, str, str, 0x00000000, 0xFFF70FFF, 0xFF12D6DF);
        } else if (which == 17) {
            editSticker.setColorStyle(which, str, str, 0x00000000, 0xFFCD408F, 0xFF094FC3);
        } else if (which == 18) {
            editSticker.setColorStyle(which, str, str, 0x00000000, 0xFFFF934C, 0xFFFF4750);
        } else if (which == 19) {
            editSticker.setColorStyle(which, str, str, 0x00000000, 0xFFFF748D, 0xFFFF7DAF);
        } else if (which == 20) {
            editSticker.setColorStyle(which, str, 0xFFFF3E8B, 0x00000000, 0xFFA9F1DF, 0xFFFFBBBB);
        } else if (which == 21) {
            editSticker.setColorStyle(which, str, 0xFFFF3A89, 0x00000000, 0xFF38ADAE, 0xFFCC295A);
        } else if (which == 22) {
            editSticker.setColorStyle(which, str, 0xFF2B9BDB, 0x00000000, 0xFFA890FE, 0xFFEA8D8D);
        } else if (which == 23) {
            editSticker.setColorStyle(which, str, 0xFFFF78AE, 0x00000000, 0xFFD8B5FF, 0xFF1EAE98);
        }
    }

    /**
     * Inflates the layout variant, looks up the views, configures the three seekbars and sets up
     * the bubble and art lists with their item handlers. The constructor calls it before
     * initFontList, which depends on the fontList lookup made here.
     */
    public void initViews() {
        // Reads the package name through context because activity is still null when the
        // constructor calls this.
        if (DesCipher.isAuthorized(context.getPackageName())) {
            rootView = LayoutInflater.from(context).inflate(EditResourceIds.textEditLayoutDark, null);
        } else {
            rootView = LayoutInflater.from(context).inflate(EditResourceIds.textEditLayout, null);
        }
        // Returning false lets rootView and its children handle their touches as usual. Whatever
        // stays unconsumed goes up to this layout, whose own listener consumes it.
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Stays hidden until showEditor makes it visible.
        rootView.setVisibility(View.GONE);
        colorFunctionLayout = (FontTextColorFunctionLayout) rootView.findViewById(ViewIds.colorFunctionLayout);
        inputEditText = (EditText) rootView.findViewById(ViewIds.inputEditText);
        confirmButton = (ImageView) rootView.findViewById(ViewIds.confirmButton);
        fontTab = (TextView) rootView.findViewById(ViewIds.fontTab);
        // fontTab, styleTab, bubbleTab and artTab get dedicated listener classes. keyboardTab and
        // alignTab go through this class's onClick instead.
        fontTab.setOnClickListener(new TextPanelClickListener() );
        colorPanel = (LinearLayout) rootView.findViewById(ViewIds.colorPanel);
        styleTab = (TextView) rootView.findViewById(ViewIds.styleTab);
        styleTab.setOnClickListener(new ColorPanelClickListener() );
        fontList = (RecyclerView) rootView.findViewById(ViewIds.fontList);
        boldButton = (FrameLayout) rootView.findViewById(ViewIds.boldButton);
        italicButton = (FrameLayout) rootView.findViewById(ViewIds.italicButton);
        underlineButton = (FrameLayout) rootView.findViewById(ViewIds.underlineButton);
        strikeButton = (FrameLayout) rootView.findViewById(ViewIds.strikeButton);
        keyboardTab = (TextView) rootView.findViewById(ViewIds.keyboardTab);
        alignLeftIcon = (ImageView) rootView.findViewById(ViewIds.alignLeftIcon);
        alignCenterIcon = (ImageView) rootView.findViewById(ViewIds.alignCenterIcon);
        alignRightIcon = (ImageView) rootView.findViewById(ViewIds.alignRightIcon);
        alignTab = (TextView) rootView.findViewById(ViewIds.alignTab);
        bubbleTab = (TextView) rootView.findViewById(ViewIds.bubbleTab);
        bubbleTab.setOnClickListener(new BubblePanelClickListener() );
        bubblePanel = (LinearLayout) rootView.findViewById(ViewIds.bubblePanel);
        bubbleList = (RecyclerView) rootView.findViewById(ViewIds.bubbleList);
        artTab = (TextView) rootView.findViewById(ViewIds.artTab);
        artTab.setOnClickListener(new ArtPanelClickListener() );
        artPanel = (LinearLayout) rootView.findViewById(ViewIds.artPanel);
        artList = (RecyclerView) rootView.findViewById(ViewIds.artList);
        fontPanel = (LinearLayout) rootView.findViewById(ViewIds.fontPanel);
        textSizeSeekBar = (SeekBar) rootView.findViewById(ViewIds.textSizeSeekBar);
        // The max of 40 and the initial 28 are set before the listener is attached, so
        // construction pushes no size into a sticker. Progress p becomes sticker size p + 1 (1 to
        // 41), and the label shows round(p * 2.5) percent: 28 shows 70% and 40 shows 100%.
        textSizeSeekBar.setMax(40);
        textSizeSeekBar.setProgress(28);
        textSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentSticker != null) {
                    currentSticker.setTextSize(progress + 1);
                }
                // textSizeValue belongs to colorFunctionLayout and may be null; when it is, only
                // the sticker is updated.
                if (colorFunctionLayout.textSizeValue != null){
                    colorFunctionLayout.textSizeValue.setText(Math.round(progress * 2.5f) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        lineSpacingSeekBar = (SeekBar) rootView.findViewById(ViewIds.lineSpacingSeekBar);
        // Line spacing is progress / 10 over 0 to 100. The initial 10 gives 1.0 and 25 gives 2.5,
        // while 0 is raised to 0.1, so the sticker never receives zero. The initial value is also
        // set before the listener is attached.
        lineSpacingSeekBar.setMax(100);
        lineSpacingSeekBar.setProgress(10);
        lineSpacingSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentSticker != null) {
                    if (progress == 0){
                        currentSticker.setLineSpacing(0.1f);
                    } else {
                        currentSticker.setLineSpacing(progress * 1.0f / 10f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        charSpacingSeekBar = (SeekBar) rootView.findViewById(ViewIds.charSpacingSeekBar);
        // Character spacing is progress / 10 over 0 to 10, so 0.0 to 1.0 in steps of 0.1. Unlike
        // line spacing, 0 is passed through unchanged.
        charSpacingSeekBar.setMax(10);
        charSpacingSeekBar.setProgress(0);
        charSpacingSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentSticker != null) {
                    currentSticker.setCharSpacing(progress * 1.0f / 10f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // These views share this class's onClick, which tells them apart by id for confirmButton
        // and by identity for the rest. Clicks on inputEditText match none of its branches.
        inputEditText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        strikeButton.setOnClickListener(this);
        keyboardTab.setOnClickListener(this);
        alignLeftIcon.setOnClickListener(this);
        alignCenterIcon.setOnClickListener(this);
        alignRightIcon.setOnClickListener(this);
        alignTab.setOnClickListener(this);

        // textWatcher is a field initializer, so it is already assigned when the constructor
        // reaches initViews.
        inputEditText.addTextChangedListener(textWatcher);
        bubbleAdapter = new BubbleAdapter(getContext().getApplicationContext());
        // Four columns and 10 dp spacing; the same spacing and spanCount values are reused for
        // artList below.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        bubbleList.setLayoutManager(layoutManager);
        bubbleList.setAdapter(bubbleAdapter);
        int spacing = DensityUtil.dp2px(10f);
        int spanCount = 4;
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(spanCount, spacing, false);
        bubbleList.addItemDecoration(itemDecoration);
        bubbleAdapter.setOnBubbleItemClickListener(new BubbleAdapter.OnBubbleItemClickListener() {
            @Override
            public void onBubbleSelected(int index, int bubbleResId) {
                // bubbleResId is a drawable resource id; the bitmap is decoded again on every pick, on
                // the thread handling the click.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), bubbleResId);
                if (index == 0){
                    colorFunctionLayout.flagEnabled = false;
                    currentSticker.setBitmapStyle(index, bubbleResId, bitmap, 0, 0, 0, 0);
                } else {
                    colorFunctionLayout.flagEnabled = true;
                    currentSticker.setBendingValue(0);
                    colorFunctionLayout.resetBendingControls();
                    // Dispatches by blocks of 25 indices, each range method covering 100 entries
                    // of BubbleAdapter.dimensions. For example, index 60 goes to setBubbleRange3
                    // and reads entries 236 to 239.
                    if (index >= 1 && index <= 25){
                        setBubbleRange1(index);
                    } else if (index >= 26 && index <= 50){
                        setBubbleRange2(index);
                    } else if (index >= 51 && index <= 75){
                        setBubbleRange3(index);
                    } else if (index >= 76 && index <= 100){
                        setBubbleRange4(index);
                    } else if (index >= 101){
                        setBubbleRange5(index);
                    }
                    currentSticker.setBitmapStyle(index, bubbleResId, bitmap, bubbleLeft, bubbleTop, bubbleRight, bubbleBottom);
                }
                // Clears the colour-list selection with -1 and reloads colorFunctionLayout from
                // the sticker, so its controls reflect the bubble change.
                colorFunctionLayout.colorAdapter.setSelectedPosition(-1);
                colorFunctionLayout.updateFromSticker();
                if(index != 0){
                    // The ratio is width over height, not long side over short side. Only a value
                    // inside [1.92, 1.93] chooses progress 10 and size 11; everything else chooses
                    // 14 and 15. For example, 1080 x 2340 gives 0.46, so 14 and 15.
                    if (!(ScreenUtil.getScreenWidth() * 1.0f / ScreenUtil.getScreenHeight() * 1.0f < 1.92) && !(ScreenUtil.getScreenWidth() * 1.0f / ScreenUtil.getScreenHeight() * 1.0f > 1.93)){
                        textSizeSeekBar.setProgress(10);
                    } else {
                        textSizeSeekBar.setProgress(14);
                    }

                    // setProgress already fires the listener, which sets size progress + 1 (11 or
                    // 15). The explicit call below still applies the size when the bar was already
                    // on that value and no callback fired.
                    if (!(ScreenUtil.getScreenWidth() * 1.0f / ScreenUtil.getScreenHeight() * 1.0f < 1.92) && !(ScreenUtil.getScreenWidth() * 1.0f / ScreenUtil.getScreenHeight() * 1.0f > 1.93)){
                        currentSticker.setTextSize(11);
                    } else {
                        currentSticker.setTextSize(15);
                    }
                }
            }
        });
        colorFunctionLayout.setBubbleListAdapter(bubbleAdapter);

        artAdapter = new ArtAdapter(getContext().getApplicationContext());
        StaggeredGridLayoutManager artLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        artList.setLayoutManager(artLayoutManager);
        artList.setAdapter(artAdapter);
        artList.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));
        artAdapter.setOnArtItemClickListener(new ArtAdapter.OnArtItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Stroke and shadow in colorFunctionLayout are reset before every preset,
                // including index 0. An index above 23 gets only that reset, with no style call.
                if(colorFunctionLayout != null){
                    colorFunctionLayout.resetStrokeAndShadow();
                }
                // This is the same preset table as applyStickerStyle, written with literal black
                // and white. The two must stay in step.
                if (index == 0) {
                    currentSticker.resetStyle();
                } else if (index == 1) {
                    currentSticker.setColorStyle(index, 0xFF000000, 0xFFFFFFFF, 0xFF17FFFC, 0x00000000, 0x00000000);
                } else if (index == 2) {
                    currentSticker.setColorStyle(index, 0xFF000000, 0xFFFFFFFF, 0xFFFF17F7, 0x00000000, 0x00000000);
                } else if (index == 3) {
                    currentSticker.setColorStyle(index, 0xFF000000, 0xFFFFFFFF, 0xFFFFF117, 0x00000000, 0x00000000);
                } else if (index == 4) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0x00000000, 0xFFFF755A, 0x00000000, 0x00000000);
                } else if (index == 5) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0x00000000, 0xFFF95CFF, 0x00000000, 0x00000000);
                } else if (index == 6) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0x00000000, 0xFF574AFF, 0x00000000, 0x00000000);
                } else if (index == 7) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0x00000000, 0xFF5CFFB8, 0x00000000, 0x00000000);
                } else if (index == 8) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0x00000000, 0xFFFFE064, 0xFF7776FF, 0xFFAE2CF1);
                } else if (index == 9) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0x00000000, 0xFFE430FF, 0xFF0DCCFF, 0xFF4760FF);
                } else if (index == 10) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0x00000000, 0xFF2EB8FF, 0xFFFACC22, 0xFFF83600);
                } else if (index == 11) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0x00000000, 0xFF503EFF, 0xFFF43254, 0xFFFE988B);
                } else if (index == 12) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF36FFF3, 0xFFC8E3FA, 0xFFE62490);
                } else if (index == 13) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFF3678, 0xFF2FB383, 0xFF18A86B);
                } else if (index == 14) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFB244, 0xFF29F19C, 0xFF02A1F9);
                } else if (index == 15) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0xFFBC22E3, 0xFF1DFFC2, 0xFFC1FDC9, 0xFF57F5A1);
                } else if (index == 16) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0xFFFFFFFF, 0x00000000, 0xFFF70FFF, 0xFF12D6DF);
                } else if (index == 17) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0xFFFFFFFF, 0x00000000, 0xFFCD408F, 0xFF094FC3);
                } else if (index == 18) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0xFFFFFFFF, 0x00000000, 0xFFFF934C, 0xFFFF4750);
                } else if (index == 19) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0xFFFFFFFF, 0x00000000, 0xFFFF748D, 0xFFFF7DAF);
                } else if (index == 20) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0xFFFF3E8B, 0x00000000, 0xFFA9F1DF, 0xFFFFBBBB);
                } else if (index == 21) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0xFFFF3A89, 0x00000000, 0xFF38ADAE, 0xFFCC295A);
                } else if (index == 22) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0xFF2B9BDB, 0x00000000, 0xFFA890FE, 0xFFEA8D8D);
                } else if (index == 23) {
                    currentSticker.setColorStyle(index, 0xFFFFFFFF, 0xFFFF78AE, 0x00000000, 0xFFD8B5FF, 0xFF1EAE98);
                }
            }
        });
        colorFunctionLayout.setArtListAdapter(artAdapter);
    }

    /**
     * Handler for fontTab. It hides the keyboard if it reports showing, then shows
     * colorFunctionLayout, hides the other four containers and highlights fontTab. showEditor
     * reaches it through performClick.
     */
    private final class TextPanelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (FragmentUtil.isKeyboardShowing(activity)) {
                FragmentUtil.hideKeyboard(activity);
            }
            colorFunctionLayout.setVisibility(View.VISIBLE);
            colorPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            bubblePanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            highlightTab(fontTab);
        }
    }

    /**
     * Handler for styleTab; it shows colorPanel alone among the five containers.
     */
    private final class ColorPanelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (FragmentUtil.isKeyboardShowing(activity)) {
                FragmentUtil.hideKeyboard(activity);
            }
            colorFunctionLayout.setVisibility(View.GONE);
            colorPanel.setVisibility(View.VISIBLE);
            fontPanel.setVisibility(View.GONE);
            bubblePanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            highlightTab(styleTab);
        }
    }

    /**
     * Handler for bubbleTab; it shows bubblePanel alone among the five containers.
     */
    private final class BubblePanelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (FragmentUtil.isKeyboardShowing(activity)) {
                FragmentUtil.hideKeyboard(activity);
            }
            colorFunctionLayout.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            bubblePanel.setVisibility(View.VISIBLE);
            artPanel.setVisibility(View.GONE);
            highlightTab(bubbleTab);
        }
    }

    /**
     * Handler for artTab; it shows artPanel alone among the five containers.
     */
    private final class ArtPanelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (FragmentUtil.isKeyboardShowing(activity)) {
                FragmentUtil.hideKeyboard(activity);
            }
            colorFunctionLayout.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            bubblePanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.VISIBLE);
            highlightTab(artTab);
        }
    }

    /**
     * Fires for typing and for programmatic setText alike, so loading a sticker's text in
     * showEditor or bindStickerForEdit also reaches onTextSend.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //文字长度变化时调整弯曲偏移
            try {
                if (colorFunctionLayout != null){
                    if (colorFunctionLayout.getmCurrentTextSticker().pathLength > colorFunctionLayout.getmCurrentTextSticker().textWidthOnPath){
                        // When the path is longer than the text, the offset is round((pathLength -
                        // textWidthOnPath) / 2 / 6) - 1. A path of 600 and a width of 300 give
                        // round(25) - 1 = 24. A difference under 6 gives -1, which SeekBar clamps
                        // to 0 on the bar while the sticker receives -1.
                        int progress = Math.round((colorFunctionLayout.getmCurrentTextSticker().pathLength - colorFunctionLayout.getmCurrentTextSticker().textWidthOnPath) / 2.0f / 6.0f) - 1;
                        // Above 100 the bar is set to 100 while the sticker still gets the full
                        // value. For example, a difference of 1300 gives 107 on the sticker and
                        // 100 on the bar.
                        if (progress <= 100){
                            colorFunctionLayout.bendingSB.setProgress(progress);
                            colorFunctionLayout.getmCurrentTextSticker().setBendingOffsetXValue(progress);
                        } else {
                            colorFunctionLayout.bendingSB.setProgress(100);
                            colorFunctionLayout.getmCurrentTextSticker().setBendingOffsetXValue(progress);
                        }
                    }
                }
            } catch (Exception e){
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Both branches send the field's full current text, and an empty field sends an
                // empty string. Exceptions from the listener are swallowed.
                if (textSendListener != null) {
                    String text = s.toString();
                    if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(currentText)) {
                        textSendListener.onTextSend("");
                    } else {
                        textSendListener.onTextSend(text);
                    }
                }
             } catch (Exception e){
            }
        }
    };

    @Override
    public void onClick(View v) {
        // There is no return after this branch. Execution falls into the chain below, which either
        // returns for a null sticker or matches nothing for confirmButton.
        if (v.getId() == ViewIds.confirmButton) {
            long delayTime = 0;
            if (FragmentUtil.isKeyboardShowing(activity)){
                FragmentUtil.hideKeyboard(activity);
                delayTime = 300L;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootView.setVisibility(View.GONE);
                    keyboardTab.setBackgroundResource(DrawableIds.tabNormalBg);
                    fontTab.setBackgroundResource(DrawableIds.tabNormalBg);
                    bubbleTab.setBackgroundResource(DrawableIds.tabNormalBg);
                    styleTab.setBackgroundResource(DrawableIds.tabNormalBg);
                    alignTab.setBackgroundResource(DrawableIds.tabNormalBg);
                    artTab.setBackgroundResource(DrawableIds.tabNormalBg);
                    fontPanel.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.GONE);
                    bubblePanel.setVisibility(View.GONE);
                    artPanel.setVisibility(View.GONE);
                    colorFunctionLayout.setVisibility(View.GONE);
                    // setPackage limits delivery of the broadcast to receivers in this app's own
                    // package.
                    activity.sendBroadcast(new Intent("close_edit_text_view").setPackage(activity.getPackageName()));
                }
            }, delayTime);
        }
        // While no sticker is bound, every branch below is skipped, including keyboardTab and
        // alignTab, which do not touch the sticker.
        if (currentSticker == null) {
            return;
        }
        // Each toggle flips the sticker flag and redraws. It then sets the button background to
        // toggleOff, or to the on drawable for the current variant.
        if (v == boldButton) {
            if (!currentSticker.isBold()) {
                currentSticker.setBold(true);
                currentSticker.invalidate();
                if (DesCipher.isAuthorized(activity.getPackageName())) {
                    boldButton.setBackgroundResource(DrawableIds.toggleOnDark);
                } else {
                    boldButton.setBackgroundResource(DrawableIds.toggleOn);
                }
            } else {
                currentSticker.setBold(false);
                currentSticker.invalidate();
                boldButton.setBackgroundResource(DrawableIds.toggleOff);
            }
        } else if (v == italicButton) {
            // Italic is represented by skew. A value equal to 0 counts as off (in float comparison
            // -0f == 0f, so both zeros match), and turning it on sets -0.25. Any other non-zero
            // skew counts as on, so one click sets it back to 0.
            if (currentSticker.getSkewX() == -0f) {
                currentSticker.setSkewX(-0.25f);
                currentSticker.invalidate();
                if (DesCipher.isAuthorized(activity.getPackageName())){
                    italicButton.setBackgroundResource(DrawableIds.toggleOnDark);
                } else {
                    italicButton.setBackgroundResource(DrawableIds.toggleOn);
                }
            } else {
                currentSticker.setSkewX(-0f);
                currentSticker.invalidate();
                italicButton.setBackgroundResource(DrawableIds.toggleOff);
            }
        } else if (v == underlineButton) {
            if (!currentSticker.isUnderLine()) {
                currentSticker.setUnderLine(true);
                currentSticker.invalidate();
                if (DesCipher.isAuthorized(activity.getPackageName())){
                    underlineButton.setBackgroundResource(DrawableIds.toggleOnDark);
                } else {
                    underlineButton.setBackgroundResource(DrawableIds.toggleOn);
                }
            } else {
                currentSticker.setUnderLine(false);
                currentSticker.invalidate();
                underlineButton.setBackgroundResource(DrawableIds.toggleOff);
            }
        } else if (v == strikeButton) {
            if (!currentSticker.isStrikeThru()) {
                currentSticker.setStrikeThru(true);
                currentSticker.invalidate();
                if (DesCipher.isAuthorized(activity.getPackageName())){
                    strikeButton.setBackgroundResource(DrawableIds.toggleOnDark);
                } else {
                    strikeButton.setBackgroundResource(DrawableIds.toggleOn);
                }
            } else {
                currentSticker.setStrikeThru(false);
                currentSticker.invalidate();
                strikeButton.setBackgroundResource(DrawableIds.toggleOff);
            }
        } else if (v == alignLeftIcon) {
            // ALIGN_NORMAL maps to the left icon, ALIGN_CENTER to the centre icon and
            // ALIGN_OPPOSITE to the right icon. Each branch resets all three images and colour
            // filters, so only the chosen one looks selected.
            currentSticker.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            alignLeftIcon.setImageResource(DrawableIds.alignLeftSelected);
            alignCenterIcon.setImageResource(DrawableIds.alignCenterNormal);
            alignRightIcon.setImageResource(DrawableIds.alignRightNormal);
            if (DesCipher.isAuthorized(activity.getPackageName())){
                alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedDark));
                alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
            } else {
                alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedLight));
                alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
            }
        } else if (v == alignCenterIcon) {
            currentSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
            alignLeftIcon.setImageResource(DrawableIds.alignLeftNormal);
            alignCenterIcon.setImageResource(DrawableIds.alignCenterSelected);
            alignRightIcon.setImageResource(DrawableIds.alignRightNormal);
            if (DesCipher.isAuthorized(activity.getPackageName())){
                alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedDark));
                alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
            } else {
                alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedLight));
                alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
            }
        } else if (v == alignRightIcon) {
            currentSticker.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
            alignLeftIcon.setImageResource(DrawableIds.alignLeftNormal);
            alignCenterIcon.setImageResource(DrawableIds.alignCenterNormal);
            alignRightIcon.setImageResource(DrawableIds.alignRightSelected);
            if (DesCipher.isAuthorized(activity.getPackageName())){
                alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedDark));
            } else {
                alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedLight));
            }
        } else if (v == keyboardTab) {
            // Toggles the keyboard, and keyboardTab is highlighted only when the keyboard is being
            // shown. Unlike highlightTab, this path can leave every tab normal. All five
            // containers are hidden either way.
            if (FragmentUtil.isKeyboardShowing(activity)) {
                FragmentUtil.hideKeyboard(activity);
                keyboardTab.setBackgroundResource(DrawableIds.tabNormalBg);
            } else {
                FragmentUtil.showKeyboard(activity);
                if (DesCipher.isAuthorized(activity.getPackageName())) {
                    keyboardTab.setBackgroundResource(DrawableIds.tabSelectedBgDark);
                } else {
                    keyboardTab.setBackgroundResource(DrawableIds.tabSelectedBg);
                }
            }
            fontTab.setBackgroundResource(DrawableIds.tabNormalBg);
            bubbleTab.setBackgroundResource(DrawableIds.tabNormalBg);
            styleTab.setBackgroundResource(DrawableIds.tabNormalBg);
            alignTab.setBackgroundResource(DrawableIds.tabNormalBg);
            artTab.setBackgroundResource(DrawableIds.tabNormalBg);
            fontPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            bubblePanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            colorFunctionLayout.setVisibility(View.GONE);
        } else if (v == alignTab) {
            // Reveals fontPanel and highlights alignTab; the keyboard is hidden afterwards if it
            // reports showing.
            fontPanel.setVisibility(View.VISIBLE);
            colorPanel.setVisibility(View.GONE);
            bubblePanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            colorFunctionLayout.setVisibility(View.GONE);
            highlightTab(alignTab);
            if (FragmentUtil.isKeyboardShowing(activity)){
                FragmentUtil.hideKeyboard(activity);
            }
        }
    }

    /**
     * Rebinds an already visible panel to another sticker. Unlike showEditor, it does not reset
     * controls, open the keyboard or switch tab. When rootView is not VISIBLE it returns with
     * nothing changed.
     */
    public void bindStickerForEdit(FontTextSticker textSticker) {
        try {
            if(rootView.getVisibility() != View.VISIBLE){
                return;
            }
            currentSticker = textSticker;
            colorFunctionLayout.setCurrentTextSticker(textSticker);
            currentText = currentSticker.getText();
            // Loading the text through setText runs textWatcher, so the host receives the new
            // sticker's text.
            inputEditText.setText(currentSticker.getText());
            inputEditText.setFocusable(true);
            inputEditText.setSelectAllOnFocus(true);
            inputEditText.selectAll();
            inputEditText.requestFocus();
            // After 150 ms on the UI thread, the toggles, alignment icons, font grid, art and
            // bubble selections and colorFunctionLayout are synced from currentSticker. The field
            // is read when the runnable runs, so a rebind within those 150 ms syncs to the newer
            // sticker. The surrounding try covers only the scheduling, not this runnable.
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!currentSticker.isBold()) {
                        boldButton.setBackgroundResource(DrawableIds.toggleOff);
                    } else {
                        boldButton.setBackgroundResource(toggleOnRes());
                    }
                    if (currentSticker.getSkewX() == -0f) {
                        italicButton.setBackgroundResource(DrawableIds.toggleOff);
                    } else {
                        italicButton.setBackgroundResource(toggleOnRes());
                    }
                    if (!currentSticker.isUnderLine()) {
                        underlineButton.setBackgroundResource(DrawableIds.toggleOff);
                    } else {
                        underlineButton.setBackgroundResource(toggleOnRes());
                    }
                    if (!currentSticker.isStrikeThru()) {
                        strikeButton.setBackgroundResource(DrawableIds.toggleOff);
                    } else {
                        strikeButton.setBackgroundResource(toggleOnRes());
                    }
                    // The three alignment checks are independent. An alignment matching none of
                    // them leaves the icons as they were.
                    if (currentSticker.getAlignment() == Layout.Alignment.ALIGN_NORMAL) {
                        alignLeftIcon.setImageResource(DrawableIds.alignLeftSelected);
                        alignCenterIcon.setImageResource(DrawableIds.alignCenterNormal);
                        alignRightIcon.setImageResource(DrawableIds.alignRightNormal);
                        if (DesCipher.isAuthorized(activity.getPackageName())){
                            alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedDark));
                            alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                        } else {
                            alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedLight));
                            alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                        }
                    }
                    if (currentSticker.getAlignment() == Layout.Alignment.ALIGN_CENTER) {
                        alignLeftIcon.setImageResource(DrawableIds.alignLeftNormal);
                        alignCenterIcon.setImageResource(DrawableIds.alignCenterSelected);
                        alignRightIcon.setImageResource(DrawableIds.alignRightNormal);
                        if (DesCipher.isAuthorized(activity.getPackageName())){
                            alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedDark));
                            alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                        } else {
                            alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedLight));
                            alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                        }
                    }
                    if (currentSticker.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE) {
                        alignLeftIcon.setImageResource(DrawableIds.alignLeftNormal);
                        alignCenterIcon.setImageResource(DrawableIds.alignCenterNormal);
                        alignRightIcon.setImageResource(DrawableIds.alignRightSelected);
                        if (DesCipher.isAuthorized(activity.getPackageName())){
                            alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedDark));
                        } else {
                            alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedLight));
                        }
                    }
                    // A font path containing "fonts/Roboto-Regular.ttf" selects position 0. Any
                    // other path gets its position from fontAdapter.indexOfFont, and the grid
                    // scrolls there. getFontPath must return non-null, since contains is called on
                    // it.
                    String fontPath = currentSticker.getFontPath();
                    if (fontPath.contains("fonts/Roboto-Regular.ttf")) {
                        fontAdapter.setSelectedPosition(0);
                        fontAdapter.notifyDataSetChanged();
                        fontList.scrollToPosition(0);
                    } else {
                        int selectedIndex = fontAdapter.indexOfFont(fontPath);
                        fontAdapter.setSelectedPosition(selectedIndex);
                        fontAdapter.notifyDataSetChanged();
                        fontList.scrollToPosition(selectedIndex);
                    }
                    // Selection positions come straight from the sticker's styleIndex and
                    // styleType fields.
                    artAdapter.setSelectedPosition(currentSticker.styleIndex);
                    artAdapter.notifyDataSetChanged();
                    bubbleAdapter.setSelectedPosition(currentSticker.styleType);
                    bubbleAdapter.notifyDataSetChanged();
                    colorFunctionLayout.updateFromSticker();
                }
            }, 150L);
        } catch (Exception e){
        }
    }

    /**
     * Opens the panel for a sticker: it makes rootView visible, binds the sticker and resets
     * colorFunctionLayout's controls before loading text. The remaining setup runs 150 ms later on
     * the UI thread.
     */
    public void showEditor(String text, FontTextSticker textSticker) {
        try {
            rootView.setVisibility(View.VISIBLE);
            currentSticker = textSticker;
            colorFunctionLayout.setCurrentTextSticker(textSticker);
            //每次进来重置状态
            colorFunctionLayout.resetControls();
            // Unless text equals that literal, it goes into the field, with the cursor at its end
            // when it is shorter than 40 characters. The field is then set again from the
            // sticker's own text, which is what remains. Each setText runs textWatcher.
            if (!text.equals("点击输入文字")) {
                inputEditText.setText(text);
                if (text.length() < 40) {
                    inputEditText.setSelection(text.length());
                }
            }
            currentText = currentSticker.getText();
            inputEditText.setText(currentSticker.getText());
            inputEditText.setFocusable(true);
            inputEditText.setSelectAllOnFocus(true);
            inputEditText.selectAll();
            inputEditText.requestFocus();
            // Gives keyboardTab's text the selected colour for the variant. No code in this class
            // sets that colour back.
            if (DesCipher.isAuthorized(activity.getPackageName())){
                keyboardTab.setTextColor(getResources().getColor(ColorRes.colorSelectedDark));
            } else {
                keyboardTab.setTextColor(getResources().getColor(ColorRes.colorSelectedLight));
            }
            // Performs the same delayed sync as bindStickerForEdit, but first opens the keyboard
            // if it is closed. It ends with fontTab.performClick, which runs
            // TextPanelClickListener: colorFunctionLayout is shown, fontTab is highlighted, and
            // the keyboard is hidden if it reports showing at that moment.
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!FragmentUtil.isKeyboardShowing(activity)) {
                        FragmentUtil.showKeyboard(activity);
                    }
                    if (!currentSticker.isBold()) {
                        boldButton.setBackgroundResource(DrawableIds.toggleOff);
                    } else {
                        boldButton.setBackgroundResource(toggleOnRes());
                    }
                    if (currentSticker.getSkewX() == -0f) {
                        italicButton.setBackgroundResource(DrawableIds.toggleOff);
                    } else {
                        italicButton.setBackgroundResource(toggleOnRes());
                    }
                    if (!currentSticker.isUnderLine()) {
                        underlineButton.setBackgroundResource(DrawableIds.toggleOff);
                    } else {
                        underlineButton.setBackgroundResource(toggleOnRes());
                    }
                    if (!currentSticker.isStrikeThru()) {
                        strikeButton.setBackgroundResource(DrawableIds.toggleOff);
                    } else {
                        strikeButton.setBackgroundResource(toggleOnRes());
                    }
                    if (currentSticker.getAlignment() == Layout.Alignment.ALIGN_NORMAL) {
                        alignLeftIcon.setImageResource(DrawableIds.alignLeftSelected);
                        alignCenterIcon.setImageResource(DrawableIds.alignCenterNormal);
                        alignRightIcon.setImageResource(DrawableIds.alignRightNormal);
                        if (DesCipher.isAuthorized(activity.getPackageName())){
                            alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedDark));
                            alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                        } else {
                            alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedLight));
                            alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                        }
                    }
                    if (currentSticker.getAlignment() == Layout.Alignment.ALIGN_CENTER) {
                        alignLeftIcon.setImageResource(DrawableIds.alignLeftNormal);
                        alignCenterIcon.setImageResource(DrawableIds.alignCenterSelected);
                        alignRightIcon.setImageResource(DrawableIds.alignRightNormal);
                        if (DesCipher.isAuthorized(activity.getPackageName())){
                            alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedDark));
                            alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                        } else {
                            alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedLight));
                            alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                        }
                    }
                    if (currentSticker.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE) {
                        alignLeftIcon.setImageResource(DrawableIds.alignLeftNormal);
                        alignCenterIcon.setImageResource(DrawableIds.alignCenterNormal);
                        alignRightIcon.setImageResource(DrawableIds.alignRightSelected);
                        if (DesCipher.isAuthorized(activity.getPackageName())){
                            alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedDark));
                        } else {
                            alignLeftIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignCenterIcon.setColorFilter(getResources().getColor(ColorRes.colorUnselected));
                            alignRightIcon.setColorFilter(getResources().getColor(ColorRes.colorSelectedLight));
                        }
                    }
                    String fontPath = currentSticker.getFontPath();
                    if (fontPath.contains("fonts/Roboto-Regular.ttf")) {
                        fontAdapter.setSelectedPosition(0);
                        fontAdapter.notifyDataSetChanged();
                        fontList.scrollToPosition(0);
                    } else {
                        int selectedIndex = fontAdapter.indexOfFont(fontPath);
                        fontAdapter.setSelectedPosition(selectedIndex);
                        fontAdapter.notifyDataSetChanged();
                        fontList.scrollToPosition(selectedIndex);
                    }
                    artAdapter.setSelectedPosition(currentSticker.styleIndex);
                    artAdapter.notifyDataSetChanged();
                    bubbleAdapter.setSelectedPosition(currentSticker.styleType);
                    bubbleAdapter.notifyDataSetChanged();
                    colorFunctionLayout.updateFromSticker();
                    fontTab.performClick();
                }
            }, 150L);
        } catch (Exception e){
        }
    }

    /**
     * Stores the host activity used for keyboard calls, the close broadcast and the variant
     * checks; call it before showing the editor. The activity is also handed to
     * fontAdapter.showProgressDialog when the adapter exists, which it does once initFontList has
     * run.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        if (fontAdapter != null){
            fontAdapter.showProgressDialog(activity);
        }
    }

    /**
     * Receives the input field's full text after each change, including changes made by showEditor
     * and bindStickerForEdit.
     */
    public interface TextSendListener {
        void onTextSend(String s);
    }

    /**
     * FontListAdapter callback. The value is passed to applyFontPath, where "system" calls
     * resetFont and any other value is resolved to a font file path.
     */
    @Override
    public void onFontSelected(int position, String fontName) {
        applyFontPath(fontName);
    }
}
