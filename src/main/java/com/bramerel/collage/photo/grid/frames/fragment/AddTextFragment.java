/*
 * Edits the style of one Design_FrameTextView handed in through setFrameTextView: its font, color,
 * alignment, bold, italic, size, letter spacing and line height. onCreateView fills three parallel
 * font lists from a cached config file, or requests that file over HTTP when it is missing, and
 * inflates the layout only once. onActivityCreated then finds the views and wires the listeners,
 * so setFrameTextView must come after it. Toolbar clicks switch between the font list, color list,
 * size seekbar and spacing panels, and isFont and isTextSize choose which toolbar icons look
 * selected. Seekbar drags and adapter callbacks write straight into frameTextView.
 */
package com.bramerel.collage.photo.grid.frames.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.collage.adapter.ColorAdapter;
import com.telvivo.photolib.collage.adapter.RecentColorAdapter;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.telvivo.photolib.collage.font.FontConfig;
import com.telvivo.photolib.collage.font.FontConfigParser;
import com.telvivo.photolib.collage.view.XCRoundRectImageView;
import com.elder.utils.FontAdapter;
import com.elder.utils.HttpUtils;
import com.common.code.util.FontDirUtils;
import com.bramerel.collage.photo.grid.frames.ImageActivity;
import com.bramerel.collage.photo.grid.frames.design.Design_FrameTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import poster.maker.art.design.R;

public class AddTextFragment extends Fragment implements ColorAdapter.OnColorSelectedListener, FontAdapter.OnFontSelectedListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    Design_FrameTextView frameTextView;
    Context mContext;
    private GridLayoutManager mLayoutManager;
    private View mainView;
    private LinearLayout mTextSizeSeekBarLayout;
    private SeekBar mTextSizeSeekbar;
    private SeekBar mLetterSpacingSeekbar;
    private LinearLayout mSpacingLayout;
    private TextView mTvTextSize;
    private TextView mTvLetterSpacing;
    private TextView mTvLineHeight;
    private SeekBar mTextLineHeightSeekbar;
    private TextView mBtnSpacing;
    /**
     * Together with isTextSize, picks which toolbar icon updateFontAndSizeView shows as selected;
     * the font panel is the starting state.
     */
    private boolean isFont = true;
    private boolean isTextSize = false;
    private RecyclerView mColorListView;
    private RecyclerView mCustomColor;
    private RecyclerView mFontListView;
    private ColorAdapter mColorAdapter;
    RecentColorAdapter mRecentColorAdapter;
    private FontAdapter mFontAdapter;
    XCRoundRectImageView mTextColorSelector;
    private LinearLayout mColorListLayout;
    private LinearLayout mFontListLayout;
    private ImageView mTextFontSelector;
    private ImageView mTextAlign;
    private ImageView mTextBold;
    private ImageView mTextItalic;
    private ImageView mTextSize;
    /**
     * Five preset recent colors are added in onCreate, and the saved text color may be moved to
     * the front; this list backs RecentColorAdapter.
     */
    ArrayList<String> mRecentColors = new ArrayList<>();
    /**
     * Replaced in onCreate by the color saved under the text_color preference.
     */
    int mColor = ColorPickerPreference.parseColor("#FFFFFFFF");
    /**
     * Parallel font lists that onCreateView fills from the config file, one entry per font at
     * matching indexes; initFontListView hands them to FontAdapter.
     */
    List<String> allPreviewUrls = new ArrayList<>();
    List<String> allUrls = new ArrayList<>();
    List<String> names = new ArrayList<>();


    /**
     * onCreateView posts a message with what set to 1 here after reading the cached font config.
     */
    @SuppressLint({"HandlerLeak"})
    Handler mHandler = new FragmentHandler(this);

    /**
     * Switches the bottom area to the color list, hides the font, size and spacing panels, and
     * clears the selected look of the font, size and spacing buttons.
     */
    private final class ColorSelectorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            isTextSize = false;
            isFont = false;
            updateFontAndSizeView();
            mBtnSpacing.setTextColor(Color.parseColor("#ffffff"));
            mColorListLayout.setVisibility(View.VISIBLE);
            mFontListLayout.setVisibility(View.GONE);
            mTextSizeSeekBarLayout.setVisibility(View.GONE);
            mSpacingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the font list, marks the font icon as selected, and hides the color, size and
     * spacing panels.
     */
    private final class FontSelectorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            isTextSize = false;
            isFont = true;
            updateFontAndSizeView();
            mBtnSpacing.setTextColor(Color.parseColor("#ffffff"));
            mFontListLayout.setVisibility(View.VISIBLE);
            mColorListLayout.setVisibility(View.GONE);
            mTextSizeSeekBarLayout.setVisibility(View.GONE);
            mSpacingLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Runs after onCreateView, so mainView is already inflated and every lookup here depends on
     * that; setFrameTextView uses these fields, so it only works once this has run.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        ImageActivity activity2 = (ImageActivity) getActivity();
        this.mTextColorSelector = (XCRoundRectImageView) this.mainView.findViewById(R.id.text_color);
        this.mTextColorSelector.setRadius(6.0F);
        this.mTextColorSelector.setOnClickListener(new ColorSelectorClickListener());
        mColorListLayout = (LinearLayout) mainView.findViewById(R.id.colorlist_layout);
        mFontListLayout = (LinearLayout) mainView.findViewById(R.id.fontlist_layout);
        mTextFontSelector = (ImageView) mainView.findViewById(R.id.text_font);
        mTextFontSelector.setOnClickListener(new FontSelectorClickListener());
        mColorListView = mainView.findViewById(R.id.paint_color_list);
        mFontListView = mainView.findViewById(R.id.paint_font_list);
        mTextAlign = (ImageView) mainView.findViewById(R.id.text_align);
        mTextBold = (ImageView) mainView.findViewById(R.id.text_bold);
        mTextItalic = (ImageView) mainView.findViewById(R.id.text_italic);
        mTextSize = (ImageView) mainView.findViewById(R.id.text_size);
        mTextAlign.setOnClickListener(this);
        mTextBold.setOnClickListener(this);
        mTextItalic.setOnClickListener(this);
        mTextSize.setOnClickListener(this);

        mTextSizeSeekbar = (SeekBar) mainView.findViewById(R.id.text_size_seekbar);
        mTvTextSize = (TextView) mainView.findViewById(R.id.tv_text_size);
        mTvLetterSpacing = (TextView) mainView.findViewById(R.id.tv_letter_spacing);
        mTvLineHeight = (TextView) mainView.findViewById(R.id.tv_line_height);
        mTextSizeSeekbar.setOnSeekBarChangeListener(this);
        mTextSizeSeekBarLayout = (LinearLayout) mainView.findViewById(R.id.seekbar_touch_layout);

        mBtnSpacing = (TextView) mainView.findViewById(R.id.btn_spacing);
        mBtnSpacing.setOnClickListener(this);
        mSpacingLayout = (LinearLayout) mainView.findViewById(R.id.spacing);


        mCustomColor = (RecyclerView) mainView.findViewById(R.id.paint_recent_color);

        mLetterSpacingSeekbar = (SeekBar) mainView.findViewById(R.id.letter_spacing_seekbar);
        mLetterSpacingSeekbar.setOnSeekBarChangeListener(this);
        mTextLineHeightSeekbar = (SeekBar) mainView.findViewById(R.id.text_line_height);
        mTextLineHeightSeekbar.setOnSeekBarChangeListener(this);


        // Creates mRecentColorAdapter, which initFontListView later needs in order to attach its
        // click listener.
        initColorListView();
        mColorListLayout.setClickable(false);
        mColorListLayout.setOnTouchListener(new ColorListTouchListener(this));
    }

    /**
     * Stores the context before onCreate runs, because onCreate reads preferences through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onClick(View view) {
        // Alignment cycles left, center, right and back to left, and the icon is updated to match
        // the new value.
        if (view == mTextAlign) {
            Layout.Alignment align = frameTextView.getAlignment();
            if (Layout.Alignment.ALIGN_NORMAL.equals(align)) {
                //Layout.Alignment.ALIGN_CENTER 居中
                mTextAlign.setImageResource(R.drawable.edit_btn_center);
                frameTextView.setAlignment(Layout.Alignment.ALIGN_CENTER);
            } else if (Layout.Alignment.ALIGN_CENTER.equals(align)) {
                //Layout.Alignment.ALIGN_OPPOSITE 居右
                mTextAlign.setImageResource(R.drawable.edit_btn_right);
                frameTextView.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
            } else if (Layout.Alignment.ALIGN_OPPOSITE.equals(align)) {
                //Layout.Alignment.ALIGN_NORMAL 居左
                mTextAlign.setImageResource(R.drawable.edit_btn_left);
                frameTextView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            }
        } else if (view == mTextBold) {
            // Toggles bold; when bold is turned off, the spacing button color is also reset, to
            // the highlight color if the spacing panel is open or to the plain color otherwise.
            boolean bold = frameTextView.isBold();
            if (!bold) {
                frameTextView.setBold(true);
                mTextBold.setImageResource(R.drawable.edit_btn_sel_bold);
            } else {
                frameTextView.setBold(false);
                mBtnSpacing.setTextColor(Color.parseColor(mSpacingLayout.getVisibility() == View.VISIBLE ? "#4b9ade" : "#ffffff"));
                mTextBold.setImageResource(R.drawable.edit_btn_unsel_bold);
            }
        } else if (view == mTextItalic) {
            // In Java 0f == -0f is true, so both zero signs count as upright; turning italic on
            // applies a -0.2 skew and turning it off sets the skew back to zero.
            float skewX = frameTextView.getSkewX();
            if (skewX == -0f) {
                frameTextView.setSkewX(-0.2f);
                mTextItalic.setImageResource(R.drawable.edit_btn_sel_italic);
            } else {
                frameTextView.setSkewX(-0f);
                mTextItalic.setImageResource(R.drawable.edit_btn_unsel_italic);
            }
        } else if (view == mTextSize) {
            // Opens the size panel; the seekbar is synced with the current size only when the
            // panel was hidden, so repeated taps leave the slider where it is.
            isFont = false;
            isTextSize = true;
            updateFontAndSizeView();
            if (mTextSizeSeekBarLayout.getVisibility() == View.GONE) {
                mTextSizeSeekBarLayout.setVisibility(View.VISIBLE);
                mTextSizeSeekbar.setProgress(frameTextView.getTextSizeInSp());
            }
            mBtnSpacing.setTextColor(Color.parseColor("#ffffff"));
            mFontListLayout.setVisibility(View.GONE);
            mColorListLayout.setVisibility(View.GONE);
            mSpacingLayout.setVisibility(View.GONE);
            mTvLetterSpacing.setText("" + frameTextView.getLetterSpacing());
        } else if (view == mBtnSpacing) {
            // Highlights the spacing button and opens the spacing panel, syncing the
            // letter-spacing seekbar to spacing times 100, e.g. spacing 0.05 gives progress 5.
            isFont = false;
            isTextSize = false;
            updateFontAndSizeView();
            mBtnSpacing.setTextColor(Color.parseColor("#4b9ade"));
            if (mSpacingLayout.getVisibility() == View.GONE) {
                mSpacingLayout.setVisibility(View.VISIBLE);
                mLetterSpacingSeekbar.setProgress((int) (frameTextView.getLetterSpacing() * 100));
            }
            mFontListLayout.setVisibility(View.GONE);
            mColorListLayout.setVisibility(View.GONE);
            mTextSizeSeekBarLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the chosen color on the selector swatch and passes the same color string to the text
     * view.
     */
    @Override
    public void onColorSelected(int i, final String color) {
        mTextColorSelector.setBackgroundColor(Color.parseColor(color));
        frameTextView.setPaintColor(color);
    }

    /**
     * Builds the five-entry recent color list. If the saved text color is not white, the last
     * preset is dropped and the saved color goes first, so the list still has five entries; a
     * white or missing preference leaves the presets as they are.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mRecentColors.add(0, "#f6e6c7");
        mRecentColors.add(1, "#70d3db");
        mRecentColors.add(2, "#e6c5e0");
        mRecentColors.add(3, "#d2ddf5");
        mRecentColors.add(4, "#c1e3e5");
        String PICKED_COLOR = PreferenceManager.getDefaultSharedPreferences(this.mContext).getString("text_color", "#ffffff");
        mColor = Color.parseColor(PICKED_COLOR);
        if (mColor != Color.WHITE) {
            mRecentColors.remove(4);
            mRecentColors.add(0, PICKED_COLOR);
        }
    }

    /**
     * Reads the cached font config when it exists and otherwise requests it over HTTP; the layout
     * is inflated only once and reused if the view is created again.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        final String configFileName = FontDirUtils.getFontDir(this.mContext) + File.separator + "ts_fonts_cfg.txt";
        File configFile = new File(configFileName);
        if (!com.blankj.utilcode.util.FileUtils.isFileExists(configFile)) {
            loadNetFontThumbnail("http://203.0.113.10/posterMake/fonts_cfg/ts_fonts_cfg.txt");
        } else {
            // Lines are appended without separators, so the whole file becomes one JSON string; a
            // read or close error keeps whatever was read up to that point.
            StringBuilder sb = new StringBuilder();
            BufferedReader br = null;
            try {
                FileInputStream fis = new FileInputStream(configFile);
                br = new BufferedReader(new InputStreamReader(fis));
                String lineTxt;
                while ((lineTxt = br.readLine()) != null) {
                    sb.append(lineTxt);
                }
            } catch (IOException e) {
                // Exception ignore.
            } finally {
                try {
                    if (br != null)
                        br.close();
                } catch (IOException e) { // Exception ignore.
                }
            }

            String json = sb.toString();
            // 解析json
            allPreviewUrls.clear();
            allUrls.clear();
            names.clear();
            // An empty or unreadable file leaves all three font lists empty.
            if (!TextUtils.isEmpty(json)) {
                List<FontConfig> fonts = FontConfigParser.parse(json);
                if (fonts != null && fonts.size() != 0) {
                    for (int i = 0; i < fonts.size(); i++) {
                        // A font whose getters throw is passed over, and the loop continues with
                        // the next font.
                        try {
                            FontConfig cfg = fonts.get(i);
                            allPreviewUrls.add(cfg.getPreviewUrl());
                            allUrls.add(cfg.getUrl());
                            names.add(cfg.getName());
                        } catch (Exception e) {
                            // Exception ignore.
                        }
                    }
                }
            }

            // The handler message is sent whether or not any fonts were parsed.
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
        if (mainView == null) {
            mainView = layoutInflater.inflate(R.layout.fragment_edit_collage_add_text, null);
        }

        return this.mainView;
    }


    public void onLacalFontSelected(int i) {

    }

    /**
     * Local fonts arrive as a string that is handed straight to setTypeFace.
     */
    @Override
    public void onLacalFontSelected(String str) {
        frameTextView.setTypeFace(str);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are applied. setProgress calls made in onClick and setFrameTextView
        // arrive with fromUser false, so they never write back into frameTextView.
        if (fromUser) {
            if (seekBar == mTextSizeSeekbar) {
                // The label shows progress plus 6, while setTextSize receives the raw progress;
                // e.g. progress 10 displays 16.
                mTvTextSize.setText("" + (progress + 6));
                frameTextView.setTextSize(progress);
            } else if (seekBar == mLetterSpacingSeekbar) {
                // Spacing is progress divided by 100, shown with at most one fraction digit; e.g.
                // progress 30 gives 0.3.
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMaximumFractionDigits(1);

                mTvLetterSpacing.setText("" + format.format(0.01f * progress));
                frameTextView.setLetterSpacing(0.01f * progress);
            } else if (seekBar == mTextLineHeightSeekbar) {
                // The line height multiplier is (progress + 5) × 0.1, so progress 0 gives 0.5 and
                // progress 5 gives 1.0; the label rounds to one decimal with BigDecimal rounding
                // mode 4, ROUND_HALF_UP.
                mTvLineHeight.setText("" + BigDecimal.valueOf((progress + 5) * 0.1).setScale(1, 4));
                frameTextView.setSpacingMult((progress + 5) * 0.1f);
            }
        }
    }

    /**
     * Server fonts are identified by adapter index, and getTypefaceLocalFile turns that index into
     * a file path in the font directory.
     */
    @Override
    public void onServerFontSelected(int index) {
        frameTextView.setTypeFace(getTypefaceLocalFile(mContext.getApplicationContext(), index));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Sets the font and size toolbar icons from isFont and isTextSize, so callers must update the
     * flags first.
     */
    private void updateFontAndSizeView() {
        mTextFontSelector.setImageResource(isFont ? R.drawable.btn_font_sel : R.drawable.btn_font_unsel);
        mTextSize.setImageResource(isTextSize ? R.drawable.edit_btn_sel_fontsize : R.drawable.edit_btn_fontsize);
    }

    /**
     * The index is offset by 6 into allUrls, so index 6 reads allUrls[0]; the file name is the
     * part of that URL after its last slash, e.g. a URL ending in /b.ttf becomes fontDir/b.ttf. An
     * index below 6 or past the end of the list throws IndexOutOfBoundsException.
     */
    public String getTypefaceLocalFile(Context context, int index) {
        return FontDirUtils.getFontDir(context) + File.separator + allUrls.get(index - 6).substring(allUrls.get(index - 6).lastIndexOf("/") + 1);
    }

    /**
     * Both color grids use six columns; each adapter is created only once, so a recreated view
     * reuses it.
     */
    private void initColorListView() {
        this.mColorListView.setHasFixedSize(false);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        mColorListView.setLayoutManager(layoutManager);
        if (this.mColorAdapter == null) {
            this.mColorAdapter = new ColorAdapter(getContext(), this);
        }
        this.mColorListView.setAdapter(mColorAdapter);

        mCustomColor.setNestedScrollingEnabled(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6);
        if (this.mRecentColorAdapter == null) {
            this.mRecentColorAdapter = new RecentColorAdapter(mRecentColors);
        }
        mCustomColor.setAdapter(mRecentColorAdapter);
        mCustomColor.setLayoutManager(gridLayoutManager);
    }

    /**
     * Shows the fonts in a two-column grid built from the parallel lists. It also attaches the
     * recent color listener, so initColorListView must have run first or mRecentColorAdapter is
     * null.
     */
    final void initFontListView() {
        this.mFontListView.setHasFixedSize(false);
        this.mLayoutManager = new GridLayoutManager(getContext(), 2);
        mFontListView.setLayoutManager(mLayoutManager);
        if (this.mFontAdapter == null) {
            this.mFontAdapter = new FontAdapter(this.mContext, this, allPreviewUrls, allUrls, names, 1);
        }
        mFontListView.setAdapter(mFontAdapter);
        mRecentColorAdapter.setOnColorClickListener(new RecentColorSelectListener(this));
    }

    /**
     * Binds the text view to edit and syncs each control to its current style; it needs the views
     * found in onActivityCreated. Alignment is written back unchanged, and any other alignment
     * value leaves the icon as it was.
     */
    public void setFrameTextView(final Design_FrameTextView frameTextView) {
        this.frameTextView = frameTextView;

        Layout.Alignment align = frameTextView.getAlignment();
        if (Layout.Alignment.ALIGN_CENTER.equals(align)) {
            mTextAlign.setImageResource(R.drawable.edit_btn_center);
            frameTextView.setAlignment(Layout.Alignment.ALIGN_CENTER);
        } else if (Layout.Alignment.ALIGN_OPPOSITE.equals(align)) {
            //Layout.Alignment.ALIGN_OPPOSITE 居右
            mTextAlign.setImageResource(R.drawable.edit_btn_right);
            frameTextView.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        } else if (Layout.Alignment.ALIGN_NORMAL.equals(align)) {
            //Layout.Alignment.ALIGN_NORMAL 居左
            mTextAlign.setImageResource(R.drawable.edit_btn_left);
            frameTextView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        }
        int bold = frameTextView.isBold() ? R.drawable.edit_btn_sel_bold : R.drawable.edit_btn_unsel_bold;
        mTextBold.setImageResource(bold);
        // A skew of exactly zero shows the upright icon; any other value shows the italic icon.
        int italic = frameTextView.getSkewX() == 0f ? R.drawable.edit_btn_unsel_italic : R.drawable.edit_btn_sel_italic;

        mTextItalic.setImageResource(italic);

        mTextSizeSeekbar.setProgress(frameTextView.getTextSizeInSp());
        mTvTextSize.setText("" + frameTextView.getTextSizeInSp());
        // A spacing of 0.12 gives progress 12; the cast drops any finer part.
        mLetterSpacingSeekbar.setProgress((int) (frameTextView.getLetterSpacing() * 100));
        mTvLetterSpacing.setText("" + frameTextView.getLetterSpacing());
        // Inverts the line height formula: a multiplier of 1.5 gives round(15) - 5, which is
        // progress 10.
        mTextLineHeightSeekbar.setProgress(Math.round(frameTextView.getSpacingMult() * 10) - 5);
        mTvLineHeight.setText("" + frameTextView.getSpacingMult());
    }

    /**
     * Asks HttpUtils for the config at the given URL; the response goes to FontConfigCallback.
     */
    private void loadNetFontThumbnail(String url) {
        HttpUtils.get(url, new FontConfigCallback(this));
    }

}
