/*
 * Editing panel for a FontTextSticker. After inflation it finds its child views, builds five
 * horizontal color and style lists, and wires tabs, toggles, alignment buttons, seek bars and
 * bending presets so each user change is written straight into the current sticker. Six tabs each
 * show one of six panels, with exactly one visible. Seek bars hold integer progress that each
 * handler scales to a sticker value, and updateFromSticker runs the reverse scaling to load a
 * sticker's state back into the controls. Many handlers use the sticker without a null check, so
 * setCurrentTextSticker must be called before the controls are used.
 */
package com.example.fontlibs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ChannelChecker;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.ViewIds;

public class FontTextColorFunctionLayout extends RelativeLayout implements View.OnClickListener,
        ColorItemAdapter.OnColorClickListener,
        ColorAdapter.OnColorItemClickListener,
        SeekBar.OnSeekBarChangeListener,
        OutlineColorAdapter.OnOutlineColorClickListener,
        FontColorAdapter.OnFontColorClickListener,
        StyleItemAdapter.OnStyleClickListener {

    public boolean flagEnabled;
    /**
     * Kept from the constructor and used for the package-name checks and for resource colors.
     */
    private Context context;
    /**
     * The sticker that every control edits. Only setCurrentTextSticker assigns it, and it stays
     * null until then.
     */
    private FontTextSticker mCurrentTextSticker;
    String className = getClass().getName();
    /**
     * Each list below is a RecyclerView and adapter pair created in bindViews, with this class set
     * as the adapter's listener in setupColorListeners. updateFromSticker matches colorItemAdapter
     * against the text color, colorAdapter against the background color, outlineColorAdapter
     * against the stroke color and fontColorAdapter against the shadow color.
     */
    private StyleItemAdapter styleItemAdapter;
    private RecyclerView styleListView;

    private ColorItemAdapter colorItemAdapter;
    private RecyclerView limitedColorListView;

    public ColorAdapter colorAdapter;
    private RecyclerView fullColorListView;

    private OutlineColorAdapter outlineColorAdapter;
    private RecyclerView outlineColorListView;

    private FontColorAdapter fontColorAdapter;
    private RecyclerView fontColorListView;


    /**
     * Optional. Manual stroke, shadow or style edits move its selection back to position 0. Every
     * use is null-checked.
     */
    private ArtAdapter mArtListAdapter;
    /**
     * One decoration instance with 12dp left and right spacing, added to all five lists.
     */
    private SpacingItemDecoration textDecoration;

    /**
     * Optional. Any background color choice moves its selection back to position 0.
     */
    private BubbleAdapter mBubbleListAdapter;
    /**
     * The six content panels. showPanel makes one VISIBLE and the rest GONE. panelTwo is a
     * ScrollView and the others are RelativeLayouts, matching the casts in bindViews.
     */
    private RelativeLayout panelOne;
    private ScrollView panelTwo;
    private RelativeLayout panelThree;
    private RelativeLayout panelFour;
    private RelativeLayout panelFive;
    private RelativeLayout panelSix;
    /**
     * Tab labels paired by position with the panels above. The selected tab is bold and
     * accent-tinted.
     */
    private TextView tabOne;
    private TextView tabTwo;
    private TextView tabThree;
    private TextView tabFour;
    private TextView tabFive;
    private TextView tabSix;

    /**
     * Style toggles whose background drawable shows the on or off state. Alignment buttons show
     * their state through the image and tint.
     */
    private FrameLayout boldTB;
    private FrameLayout italicTB;
    private FrameLayout underlineTB;
    private FrameLayout strikeThruTB;
    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;

    /**
     * Ranges and starting positions are set in bindViews. The public bars are also written from
     * outside this class.
     */
    private SeekBar textSizeSB;
    private SeekBar charSpacingSB;
    private SeekBar lineSpacingSB;
    public SeekBar textAlphaSB;
    public SeekBar backgroundAlphaSB;
    public SeekBar strokeWidthSB;
    public SeekBar cornerRadiusSB;
    public SeekBar shadowRadiusSB;
    public SeekBar bendingSB;
    public SeekBar bendingOffsetXSB;
    public SeekBar bendingOffsetYSB;
    private SeekBar shadowXSB;
    private SeekBar shadowYSB;

    /**
     * Option rows that become visible once a non-zero background, outline or shadow color is
     * chosen.
     */
    private LinearLayout backgroundAlphaLayout;
    private LinearLayout strokeOptionsLayout;
    private LinearLayout shadowOptionsLayout;
    /**
     * True after a non-zero outline color has been picked since stroke was last turned off. The
     * default width is applied only on that first pick, so later color changes keep the chosen
     * width. isShadowEnable does the same for shadow color and radius.
     */
    private boolean isStrokeEnable;
    private boolean isShadowEnable;

    /**
     * Percentage labels beside the seek bars. onProgressChanged and the bending presets rewrite
     * them.
     */
    public TextView textSizeValue;
    public TextView textAlphaValue;
    public TextView backgroundAlphaValue;
    public TextView strokeWidthValue;
    public TextView cornerRadiusValue;
    public TextView shadowRadiusValue;
    public TextView bendingValue;
    public TextView bendingOffsetXValue;
    public TextView bendingOffsetYValue;
    private TextView shadowXValue;
    private TextView shadowYValue;

    /**
     * Bending preset buttons. Each has a separate view whose background shows which preset is
     * highlighted.
     */
    private ImageView resetBendingBT;
    private ImageView autoBendingBT;
    private View resetBendingView;
    private View autoBendingView;

    /**
     * None of the constructors touch child views. All view fields stay null until onFinishInflate
     * runs bindViews.
     */
    public FontTextColorFunctionLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FontTextColorFunctionLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public FontTextColorFunctionLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
    }

    /**
     * Optional hook. When null, the handlers skip the selection reset.
     */
    public void setArtListAdapter(ArtAdapter artAdapter) {
        mArtListAdapter = artAdapter;
    }

    /**
     * Picks a starting text size from the screen's width-to-height ratio. Does nothing before
     * bindViews has found textSizeSB.
     */
    public void setDefaultTextSize() {
        if (textSizeSB != null) {
            int screenW = ScreenUtil.getScreenWidth();
            boolean isFamousLDevice = false;
            // Ratios below 1.92 set isFamousLDevice. For example, width 1080 and height 2340 give
            // about 0.46, so the flag is true and progress becomes 14.
            if ((((float) screenW) * 1.0f / ((float) ScreenUtil.getScreenHeight())) * 1.0f < 1.92d) {
                isFamousLDevice = true;
            }
            // Only a ratio from 1.92 to 1.93 inclusive reaches the else branch and gets 10.
            // Through the text size listener, progress 14 makes the sticker size 15 and the label
            // round(14 * 2.5) = 35%.
            if (isFamousLDevice || (((float) screenW) * 1.0f / ((float) ScreenUtil.getScreenHeight())) * 1.0f > 1.93d) {
                textSizeSB.setProgress(14);
            } else {
                textSizeSB.setProgress(10);
            }
        }
    }


    public void setBubbleListAdapter(BubbleAdapter bubbleAdapter) {
        mBubbleListAdapter = bubbleAdapter;
    }

    /**
     * Stores the reference only. The controls still show the previous sticker until
     * updateFromSticker is called.
     */
    public void setCurrentTextSticker(FontTextSticker currentTextSticker) {
        mCurrentTextSticker = currentTextSticker;
    }

    /**
     * Resets all tab labels to the normal typeface and text color.
     */
    private void resetTabStyles() {
        tabOne.setTypeface(Typeface.DEFAULT);
        tabTwo.setTypeface(Typeface.DEFAULT);
        tabThree.setTypeface(Typeface.DEFAULT);
        tabFour.setTypeface(Typeface.DEFAULT);
        tabFive.setTypeface(Typeface.DEFAULT);
        tabSix.setTypeface(Typeface.DEFAULT);

        tabOne.setTextColor(context.getResources().getColor(ColorRes.textNormal));
        tabTwo.setTextColor(context.getResources().getColor(ColorRes.textNormal));
        tabThree.setTextColor(context.getResources().getColor(ColorRes.textNormal));
        tabFour.setTextColor(context.getResources().getColor(ColorRes.textNormal));
        tabFive.setTextColor(context.getResources().getColor(ColorRes.textNormal));
        tabSix.setTextColor(context.getResources().getColor(ColorRes.textNormal));
    }

    /**
     * Needs bindViews to have run, since every view it touches is found there. The tab clicks go
     * to this class's onClick. The other controls get their own anonymous listeners.
     */
    private void setupClickListeners() {
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        tabFour.setOnClickListener(this);
        tabFive.setOnClickListener(this);
        tabSix.setOnClickListener(this);


        // Italic is shown as a horizontal skew: -0.25 is on and -0.0 is off. Float == treats -0.0f
        // and 0.0f as equal, so a skew of +0.0 also counts as off. Any other non-zero skew is
        // treated as on, so a click sets it back to -0.0.
        italicTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentTextSticker.getSkewX() == -0.0f) {
                    mCurrentTextSticker.setSkewX(-0.25f);
                    mCurrentTextSticker.invalidate();
                    // Only the on-state drawable depends on DesCipher.isAuthorized for the package
                    // name. The off state uses toggle_off either way.
                    if (DesCipher.isAuthorized(context.getPackageName())) {
                        italicTB.setBackgroundResource(DrawableIds.toggle_on_qx);
                    } else {
                        italicTB.setBackgroundResource(DrawableIds.toggle_on);
                    }
                } else {
                    mCurrentTextSticker.setSkewX(-0.0f);
                    mCurrentTextSticker.invalidate();
                    italicTB.setBackgroundResource(DrawableIds.toggle_off);
                }
            }
        });
        // Same pattern as italic, driven by isBold. The sticker is invalidated after each change
        // so it redraws.
        boldTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mCurrentTextSticker.isBold()) {
                    mCurrentTextSticker.setBold(true);
                    mCurrentTextSticker.invalidate();
                    if (DesCipher.isAuthorized(context.getPackageName())) {
                        boldTB.setBackgroundResource(DrawableIds.toggle_on_qx);
                    } else {
                        boldTB.setBackgroundResource(DrawableIds.toggle_on);
                    }
                } else {
                    mCurrentTextSticker.setBold(false);
                    mCurrentTextSticker.invalidate();
                    boldTB.setBackgroundResource(DrawableIds.toggle_off);
                }
            }
        });
        // Same toggle pattern as bold, for underline.
        underlineTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mCurrentTextSticker.isUnderLine()) {
                    mCurrentTextSticker.setUnderLine(true);
                    mCurrentTextSticker.invalidate();
                    if (DesCipher.isAuthorized(context.getPackageName())) {
                        underlineTB.setBackgroundResource(DrawableIds.toggle_on_qx);
                    } else {
                        underlineTB.setBackgroundResource(DrawableIds.toggle_on);
                    }
                } else {

                    mCurrentTextSticker.setUnderLine(false);
                    mCurrentTextSticker.invalidate();
                    underlineTB.setBackgroundResource(DrawableIds.toggle_off);
                }
            }
        });
        // Same toggle pattern as bold, for strike-through.
        strikeThruTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mCurrentTextSticker.isStrikeThru()) {
                    mCurrentTextSticker.setStrikeThru(true);
                    mCurrentTextSticker.invalidate();
                    if (DesCipher.isAuthorized(context.getPackageName())) {
                        strikeThruTB.setBackgroundResource(DrawableIds.toggle_on_qx);
                    } else {
                        strikeThruTB.setBackgroundResource(DrawableIds.toggle_on);
                    }
                } else {
                    mCurrentTextSticker.setStrikeThru(false);
                    mCurrentTextSticker.invalidate();
                    strikeThruTB.setBackgroundResource(DrawableIds.toggle_off);
                }

            }
        });
        // ALIGN_NORMAL is shown as left. Each alignment click resets all three icons and tints, so
        // exactly one button looks selected. The accent tint depends on DesCipher.isAuthorized,
        // and the unselected ones always get iconNeutral.
        alignLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentTextSticker.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                alignLeftButton.setImageResource(DrawableIds.align_left_on);
                alignCenterButton.setImageResource(DrawableIds.align_center_off);
                alignRightButton.setImageResource(DrawableIds.align_right_off);
                if (DesCipher.isAuthorized(context.getPackageName())) {
                    alignLeftButton.setColorFilter(getResources().getColor(ColorRes.textAccent));
                    alignCenterButton.setColorFilter(getResources().getColor(ColorRes.iconNeutral));
                    alignRightButton.setColorFilter(getResources().getColor(ColorRes.iconNeutral));
                } else {
                    alignLeftButton.setColorFilter(getResources().getColor(ColorRes.textAccentFallback));
                    alignCenterButton.setColorFilter(getResources().getColor(ColorRes.iconNeutral));
                    alignRightButton.setColorFilter(getResources().getColor(ColorRes.iconNeutral));
                }
            }
        });
        // Same pattern as the left button, for ALIGN_CENTER.
        alignCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentTextSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
                alignLeftButton.setImageResource(DrawableIds.align_left_off);
                alignCenterButton.setImageResource(DrawableIds.align_center_on);
                alignRightButton.setImageResource(DrawableIds.align_right_off);
                if (DesCipher.isAuthorized(context.getPackageName())) {
                    alignLeftButton.setColorFilter(getResources().getColor(ColorRes.iconNeutral));
                    alignCenterButton.setColorFilter(getResources().getColor(ColorRes.textAccent));
                    alignRightButton.setColorFilter(getResources().getColor(ColorRes.iconNeutral));
                } else {
                    alignLeftButton.setColorFilter(getResources().getColor(ColorRes.iconNeutral));
                    alignCenterButton.setColorFilter(getResources().getColor(ColorRes.textAccentFallback));
                    alignRightButton.setColorFilter(getResources().getColor(ColorRes.iconNeutral));
                }
            }
        });
        // Same pattern as the left button. ALIGN_OPPOSITE is shown as right.
        alignRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentTextSticker.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                alignLeftButton.setImageResource(DrawableIds.align_left_off);
                alignCenterButton.setImageResource(DrawableIds.align_center_off);
                alignRightButton.setImageResource(DrawableIds.align_right_on);
                if (DesCipher.isAuthorized(context.getPackageName())) {
                    alignLeftButton.setColorFilter(getResources().getColor(ColorRes.iconNeutral));
                    alignCenterButton.setColorFilter(getResources().getColor(ColorRes.iconNeutral));
                    alignRightButton.setColorFilter(getResources().getColor(ColorRes.textAccent));
                } else {
                    alignLeftButton.setColorFilter(getResources().getColor(ColorRes.iconNeutral));
                    alignCenterButton.setColorFilter(getResources().getColor(ColorRes.iconNeutral));
                    alignRightButton.setColorFilter(getResources().getColor(ColorRes.textAccentFallback));
                }
            }
        });
        // Has no fromUser check, so programmatic setProgress calls (setDefaultTextSize,
        // updateFromSticker) also write the size to the sticker. In bindViews the starting
        // progress 28 is set before this listener exists, so it reaches neither the sticker nor
        // the label.
        textSizeSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mCurrentTextSticker != null) {
                    // The size is progress + 1, so the lowest size is 1 and max progress 40 gives
                    // 41. updateFromSticker subtracts the 1 again.
                    mCurrentTextSticker.setTextSize(progress + 1);
                }
                if (textSizeValue != null) {

                    // The label scales progress 0..40 to 0..100%. For example, 28 gives
                    // round(70.0) = 70%.
                    int textSize = Math.round(progress * 2.5f);
                    textSizeValue.setText(String.valueOf(textSize) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Progress 0..10 maps to spacing 0.0..1.0 in steps of 0.1. For example, 3 gives 0.3. Like
        // text size, this also fires on programmatic changes.
        charSpacingSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mCurrentTextSticker != null) {
                    mCurrentTextSticker.setCharSpacing((progress * 1.0f) / 10);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Progress 0..100 maps to progress / 10, so 10 gives 1.0 and 100 gives 10.0. Progress 0 is
        // raised to 0.1 so the spacing handed to the sticker is never zero.
        lineSpacingSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mCurrentTextSticker != null) {
                    if (progress == 0) {
                        mCurrentTextSticker.setLineSpacing(0.1f);
                    } else {

                        mCurrentTextSticker.setLineSpacing((progress * 1.0f) / 10);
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
        // Restores straight text. Progress 100 is the midpoint of the 0..200 bending bar and means
        // bending 0. Programmatic setProgress arrives with fromUser false, so the shared listener
        // updates only labels, which is why each sticker setter is called here explicitly. Any
        // exception is swallowed.
        resetBendingBT.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The highlight drawable for the chosen preset depends on
                    // ChannelChecker.isVariantL. Background 0 clears the other preset's highlight.
                    if (ChannelChecker.isVariantL(context.getPackageName())) {
                        resetBendingView.setBackgroundResource(DrawableIds.preset_selected_bg);
                    } else {
                        resetBendingView.setBackgroundResource(DrawableIds.preset_normal_bg);
                    }
                    autoBendingView.setBackgroundResource(0);
                    bendingSB.setProgress(100);
                    bendingValue.setText("0%");
                    mCurrentTextSticker.setBendingValue(0);
                    bendingOffsetXSB.setProgress(0);
                    bendingOffsetXValue.setText("0%");
                    mCurrentTextSticker.setBendingOffsetXValue(0);
                    bendingOffsetYSB.setProgress(0);
                    bendingOffsetYValue.setText("0%");
                    mCurrentTextSticker.setBendingOffsetYValue(0);
                } catch (Exception e) {
                }
            }
        });
        // Applies a preset bend. Progress 150 means bending 150 - 100 = 50. The sticker's path
        // fields are read after setBendingValue(50) has run.
        autoBendingBT.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    resetBendingView.setBackgroundResource(0);
                    if (ChannelChecker.isVariantL(context.getPackageName())) {
                        autoBendingView.setBackgroundResource(DrawableIds.preset_selected_bg);
                    } else {
                        autoBendingView.setBackgroundResource(DrawableIds.preset_normal_bg);
                    }
                    bendingSB.setProgress(150);
                    mCurrentTextSticker.setBendingValue(50);
                    bendingValue.setText("50%");
                    // Centers the text along the path. For example, pathLength 900 and
                    // textWidthOnPath 300 give round(600 / 2 / 6) - 1 = 49. When the path is not
                    // longer than the text, the X offset is left unchanged.
                    if (mCurrentTextSticker.pathLength > mCurrentTextSticker.textWidthOnPath) {
                        int movingValue = (Math.round(((mCurrentTextSticker.pathLength - mCurrentTextSticker.textWidthOnPath) / 2.0f) / 6.0f)) - 1;
                        // Only the bar is capped at 100. The sticker and the label get the raw
                        // value, so a difference of 1500 gives 124: bar 100, label 124%.
                        bendingOffsetXSB.setProgress(movingValue > 100 ? 100 : movingValue);
                        mCurrentTextSticker.setBendingOffsetXValue(movingValue);
                        bendingOffsetXValue.setText(movingValue + "%");
                    }
                    bendingOffsetYSB.setProgress(0);
                    bendingOffsetYValue.setText("0%");
                    mCurrentTextSticker.setBendingOffsetYValue(0);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Needs bindViews to have created the adapters first. Which callback each adapter fires
     * depends on the listener interface it holds.
     */
    private void setupColorListeners() {
        styleItemAdapter.setOnStyleItemClickListener(this);
        colorItemAdapter.setOnColorItemClickListener(this);
        colorAdapter.setOnColorItemClickListener(this);
        outlineColorAdapter.setOnColorItemClickListener(this);
        fontColorAdapter.setOnColorItemClickListener(this);
    }

    /**
     * Looks up every child by ViewIds. The casts must match the view types in the inflated layout.
     * Adapters receive the application context, while the layout managers use the view's context.
     */
    private void bindViews() {
        styleListView = (RecyclerView) findViewById(ViewIds.styleList);
        styleItemAdapter = new StyleItemAdapter(getContext().getApplicationContext());
        styleListView.setAdapter(styleItemAdapter);

        limitedColorListView = (RecyclerView) findViewById(ViewIds.colorList);
        colorItemAdapter = new ColorItemAdapter(getContext().getApplicationContext());
        limitedColorListView.setAdapter(colorItemAdapter);

        fullColorListView = (RecyclerView) findViewById(ViewIds.colorItemList);
        colorAdapter = new ColorAdapter(getContext().getApplicationContext());
        fullColorListView.setAdapter(colorAdapter);

        outlineColorListView = (RecyclerView) findViewById(ViewIds.outlineColorList);
        outlineColorAdapter = new OutlineColorAdapter(getContext().getApplicationContext());
        outlineColorListView.setAdapter(outlineColorAdapter);

        fontColorListView = (RecyclerView) findViewById(ViewIds.fontColorList);
        fontColorAdapter = new FontColorAdapter(getContext().getApplicationContext());
        fontColorListView.setAdapter(fontColorAdapter);

        // A single decoration object is added to all five lists below.
        textDecoration = new SpacingItemDecoration();
        textDecoration.setLeftSpacing(DensityUtil.dpToPx(12.0f));
        textDecoration.setRightSpacing(DensityUtil.dpToPx(12.0f));

        // Style list
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        styleListView.setLayoutManager(layoutManager);
        styleListView.addItemDecoration(textDecoration);

        // Text color list
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(getContext());
        colorLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        limitedColorListView.setLayoutManager(colorLayoutManager);
        limitedColorListView.addItemDecoration(textDecoration);

        // Background color list
        LinearLayoutManager colorItemLayoutManager = new LinearLayoutManager(getContext());
        colorItemLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        fullColorListView.setLayoutManager(colorItemLayoutManager);
        fullColorListView.addItemDecoration(textDecoration);

        // Outline color list
        LinearLayoutManager outlineColorLayoutManager = new LinearLayoutManager(getContext());
        outlineColorLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        outlineColorListView.setLayoutManager(outlineColorLayoutManager);
        outlineColorListView.addItemDecoration(textDecoration);

        // Shadow color list
        LinearLayoutManager fontColorLayoutManager = new LinearLayoutManager(getContext());
        fontColorLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        fontColorListView.setLayoutManager(fontColorLayoutManager);
        fontColorListView.addItemDecoration(textDecoration);

        tabOne = (TextView) findViewById(ViewIds.tabOne);
        tabTwo = (TextView) findViewById(ViewIds.tabTwo);
        tabThree = (TextView) findViewById(ViewIds.tabThree);
        tabFour = (TextView) findViewById(ViewIds.tabFour);
        tabFive = (TextView) findViewById(ViewIds.tabFive);
        tabSix = (TextView) findViewById(ViewIds.tabSix);

        panelOne = (RelativeLayout) findViewById(ViewIds.panelOne);
        panelTwo = (ScrollView) findViewById(ViewIds.panelTwo);

        boldTB = (FrameLayout) findViewById(ViewIds.boldButton);
        italicTB = (FrameLayout) findViewById(ViewIds.italicButton);
        underlineTB = (FrameLayout) findViewById(ViewIds.underlineButton);
        strikeThruTB = (FrameLayout) findViewById(ViewIds.strikeButton);
        alignLeftButton = (ImageView) findViewById(ViewIds.alignLeftButton);
        alignCenterButton = (ImageView) findViewById(ViewIds.alignCenterButton);
        alignRightButton = (ImageView) findViewById(ViewIds.alignRightButton);

        textSizeSB = (SeekBar) findViewById(ViewIds.textSizeSeekBar);
        // Max must be set before the starting progress so 28 is not clamped. No listener is
        // attached yet, so this is display only.
        textSizeSB.setMax(40);
        textSizeSB.setProgress(28);

        charSpacingSB = (SeekBar) findViewById(ViewIds.charSpacingSeekBar);
        // Range 0..10, or spacing 0.0..1.0 once the listener scales it.
        charSpacingSB.setMax(10);
        charSpacingSB.setProgress(0);
        lineSpacingSB = (SeekBar) findViewById(ViewIds.lineSpacingSeekBar);
        // Range 0..100. The starting 10 corresponds to line spacing 1.0 but is not sent to the
        // sticker here.
        lineSpacingSB.setMax(100);
        lineSpacingSB.setProgress(10);

        panelThree = (RelativeLayout) findViewById(ViewIds.panelThree);
        panelFour = (RelativeLayout) findViewById(ViewIds.panelFour);
        panelFive = (RelativeLayout) findViewById(ViewIds.panelFive);


        // The alpha, corner, stroke and shadow-radius bars share this class's onProgressChanged
        // and run 0..100. The handler scales the value, for example by 2.55 for alpha.
        textAlphaSB = (SeekBar) findViewById(ViewIds.textAlphaSeekBar);
        textAlphaSB.setOnSeekBarChangeListener(this);
        textAlphaSB.setMax(100);

        backgroundAlphaSB = (SeekBar) findViewById(ViewIds.backgroundAlphaSeekBar);
        backgroundAlphaSB.setOnSeekBarChangeListener(this);
        backgroundAlphaSB.setMax(100);

        cornerRadiusSB = (SeekBar) findViewById(ViewIds.cornerRadiusSeekBar);
        cornerRadiusSB.setOnSeekBarChangeListener(this);
        cornerRadiusSB.setMax(100);

        strokeWidthSB = (SeekBar) findViewById(ViewIds.strokeWidthSeekBar);
        strokeWidthSB.setOnSeekBarChangeListener(this);
        strokeWidthSB.setMax(100);

        shadowRadiusSB = (SeekBar) findViewById(ViewIds.shadowRadiusSeekBar);
        shadowRadiusSB.setOnSeekBarChangeListener(this);
        shadowRadiusSB.setMax(100);

        // Offset bars run 0..200 centred on 100, which means zero offset. onProgressChanged turns
        // 130 into 3.0 and 70 into -3.0.
        shadowXSB = (SeekBar) findViewById(ViewIds.shadowXSeekBar);
        shadowXSB.setMax(200);
        shadowXSB.setOnSeekBarChangeListener(this);
        shadowYSB = (SeekBar) findViewById(ViewIds.shadowYSeekBar);
        shadowYSB.setMax(200);
        shadowYSB.setOnSeekBarChangeListener(this);

        backgroundAlphaLayout = (LinearLayout) findViewById(ViewIds.backgroundAlphaLayout);
        strokeOptionsLayout = (LinearLayout) findViewById(ViewIds.strokeOptionsLayout);
        shadowOptionsLayout = (LinearLayout) findViewById(ViewIds.shadowOptionsLayout);

        textSizeValue = (TextView) findViewById(ViewIds.textSizeValue);
        textAlphaValue = (TextView) findViewById(ViewIds.textAlphaValue);
        cornerRadiusValue = (TextView) findViewById(ViewIds.cornerRadiusValue);
        strokeWidthValue = (TextView) findViewById(ViewIds.strokeWidthValue);
        backgroundAlphaValue = (TextView) findViewById(ViewIds.backgroundAlphaValue);
        shadowRadiusValue = (TextView) findViewById(ViewIds.shadowRadiusValue);
        shadowXValue = (TextView) findViewById(ViewIds.shadowXValue);
        shadowYValue = (TextView) findViewById(ViewIds.shadowYValue);

        panelSix = (RelativeLayout) findViewById(ViewIds.panelSix);
        bendingValue = (TextView) findViewById(ViewIds.bendingValueText);
        bendingOffsetXValue = (TextView) findViewById(ViewIds.bendingOffsetXText);
        bendingOffsetYValue = (TextView) findViewById(ViewIds.bendingOffsetYText);

        // Range 0..200 centred on 100, so bending runs from -100 to 100.
        bendingSB = (SeekBar) findViewById(ViewIds.bendingSeekBar);
        bendingSB.setOnSeekBarChangeListener(this);
        bendingSB.setMax(200);

        // The offset bars run 0..100. The X offset from the auto bend is capped at 100 on this
        // bar.
        bendingOffsetXSB = (SeekBar) findViewById(ViewIds.bendingOffsetXSeekBar);
        bendingOffsetXSB.setOnSeekBarChangeListener(this);
        bendingOffsetXSB.setMax(100);

        bendingOffsetYSB = (SeekBar) findViewById(ViewIds.bendingOffsetYSeekBar);
        bendingOffsetYSB.setOnSeekBarChangeListener(this);
        bendingOffsetYSB.setMax(100);

        // The buttons take clicks, and the separate views carry the highlight background of the
        // active preset.
        resetBendingBT = (ImageView) findViewById(ViewIds.resetBendingButton);
        autoBendingBT = (ImageView) findViewById(ViewIds.autoBendingButton);
        resetBendingView = findViewById(ViewIds.resetBendingView);
        autoBendingView = findViewById(ViewIds.autoBendingView);
    }

    /**
     * Called after any manual bending change. It clears the reset highlight and gives the auto
     * view a background, preset_selected_bg on variant L and preset_normal_bg otherwise. Null
     * checks allow calls before binding, and exceptions are swallowed.
     */
    private void updateBendingViews() {
        try {
            if (resetBendingView != null) {
                resetBendingView.setBackgroundResource(0);
            }
            if (ChannelChecker.isVariantL(context.getPackageName())) {
                if (autoBendingView != null) {
                    autoBendingView.setBackgroundResource(DrawableIds.preset_selected_bg);
                }
            } else if (autoBendingView != null) {
                autoBendingView.setBackgroundResource(DrawableIds.preset_normal_bg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Compares the argument to each panel field with equals. Exactly one panel ends VISIBLE and
     * the other five GONE. An argument that is none of the six leaves every panel unchanged.
     */
    private void showPanel(ViewGroup viewGroup) {
        if (viewGroup.equals(panelOne)) {
            panelOne.setVisibility(View.VISIBLE);
            panelTwo.setVisibility(View.GONE);
            panelThree.setVisibility(View.GONE);
            panelFour.setVisibility(View.GONE);
            panelFive.setVisibility(View.GONE);
            panelSix.setVisibility(View.GONE);
        } else if (viewGroup.equals(panelTwo)) {
            panelOne.setVisibility(View.GONE);
            panelTwo.setVisibility(View.VISIBLE);
            panelThree.setVisibility(View.GONE);
            panelFour.setVisibility(View.GONE);
            panelFive.setVisibility(View.GONE);
            panelSix.setVisibility(View.GONE);
        } else if (viewGroup.equals(panelThree)) {
            panelOne.setVisibility(View.GONE);
            panelTwo.setVisibility(View.GONE);
            panelThree.setVisibility(View.VISIBLE);
            panelFour.setVisibility(View.GONE);
            panelFive.setVisibility(View.GONE);
            panelSix.setVisibility(View.GONE);
        } else if (viewGroup.equals(panelFour)) {
            panelOne.setVisibility(View.GONE);
            panelTwo.setVisibility(View.GONE);
            panelThree.setVisibility(View.GONE);
            panelFour.setVisibility(View.VISIBLE);
            panelFive.setVisibility(View.GONE);
            panelSix.setVisibility(View.GONE);
        } else if (viewGroup.equals(panelFive)) {
            panelOne.setVisibility(View.GONE);
            panelTwo.setVisibility(View.GONE);
            panelThree.setVisibility(View.GONE);
            panelFour.setVisibility(View.GONE);
            panelFive.setVisibility(View.VISIBLE);
            panelSix.setVisibility(View.GONE);
        } else if (viewGroup.equals(panelSix)) {
            panelOne.setVisibility(View.GONE);
            panelTwo.setVisibility(View.GONE);
            panelThree.setVisibility(View.GONE);
            panelFour.setVisibility(View.GONE);
            panelFive.setVisibility(View.GONE);
            panelSix.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each branch first clears all tabs with resetTabStyles, then bolds and tints the chosen one.
     * The tint depends on DesCipher.isAuthorized. An id matching no tab changes nothing, because
     * the reset happens only inside a branch.
     */
    private void highlightTab(int viewId) {
        if (viewId == ViewIds.tabOne) {
            resetTabStyles();
            tabOne.setTypeface(Typeface.DEFAULT_BOLD);
            if (DesCipher.isAuthorized(context.getPackageName())) {
                tabOne.setTextColor(context.getResources().getColor(ColorRes.textAccent));
            } else {
                tabOne.setTextColor(context.getResources().getColor(ColorRes.textAccentFallback));
            }
        } else if (viewId == ViewIds.tabTwo) {
            resetTabStyles();
            tabTwo.setTypeface(Typeface.DEFAULT_BOLD);
            if (DesCipher.isAuthorized(context.getPackageName())) {
                tabTwo.setTextColor(context.getResources().getColor(ColorRes.textAccent));
            } else {
                tabTwo.setTextColor(context.getResources().getColor(ColorRes.textAccentFallback));
            }
        } else if (viewId == ViewIds.tabThree) {
            resetTabStyles();
            tabThree.setTypeface(Typeface.DEFAULT_BOLD);
            if (DesCipher.isAuthorized(context.getPackageName())) {
                tabThree.setTextColor(context.getResources().getColor(ColorRes.textAccent));
            } else {
                tabThree.setTextColor(context.getResources().getColor(ColorRes.textAccentFallback));
            }
        } else if (viewId == ViewIds.tabFour) {
            resetTabStyles();
            tabFour.setTypeface(Typeface.DEFAULT_BOLD);
            if (DesCipher.isAuthorized(context.getPackageName())) {
                tabFour.setTextColor(context.getResources().getColor(ColorRes.textAccent));
            } else {
                tabFour.setTextColor(context.getResources().getColor(ColorRes.textAccentFallback));
            }
        } else if (viewId == ViewIds.tabFive) {
            resetTabStyles();
            tabFive.setTypeface(Typeface.DEFAULT_BOLD);
            if (DesCipher.isAuthorized(context.getPackageName())) {
                tabFive.setTextColor(context.getResources().getColor(ColorRes.textAccent));
            } else {
                tabFive.setTextColor(context.getResources().getColor(ColorRes.textAccentFallback));
            }
        } else if (viewId == ViewIds.tabSix) {
            resetTabStyles();
            tabSix.setTypeface(Typeface.DEFAULT_BOLD);
            if (DesCipher.isAuthorized(context.getPackageName())) {
                tabSix.setTextColor(context.getResources().getColor(ColorRes.textAccent));
            } else {
                tabSix.setTextColor(context.getResources().getColor(ColorRes.textAccentFallback));
            }
        }
    }

    /**
     * Syncs all controls with the state of the current text sticker.
     */
    public void updateFromSticker() {
        // The whole sync sits in one try block. If any step throws, for example with a null
        // sticker, the later controls keep their previous values.
        try {
            // Italic shows as on only for a skew of exactly -0.25. These toggles always use
            // toggle_on, without the DesCipher.isAuthorized choice that the click handlers make.
            if (mCurrentTextSticker.getSkewX() == -0.25f) {
                italicTB.setBackgroundResource(DrawableIds.toggle_on);
            } else {
                italicTB.setBackgroundResource(DrawableIds.toggle_off);
            }
            if (mCurrentTextSticker.isBold()) {
                boldTB.setBackgroundResource(DrawableIds.toggle_on);
            } else {
                boldTB.setBackgroundResource(DrawableIds.toggle_off);
            }
            if (mCurrentTextSticker.isUnderLine()) {
                underlineTB.setBackgroundResource(DrawableIds.toggle_on);
            } else {
                underlineTB.setBackgroundResource(DrawableIds.toggle_off);
            }
            if (mCurrentTextSticker.isStrikeThru()) {
                strikeThruTB.setBackgroundResource(DrawableIds.toggle_on);
            } else {
                strikeThruTB.setBackgroundResource(DrawableIds.toggle_off);
            }
            // An alignment other than these three leaves the icons as they were.
            if (mCurrentTextSticker.getAlignment() == Layout.Alignment.ALIGN_NORMAL) {
                alignLeftButton.setImageResource(DrawableIds.align_left_on);
                alignCenterButton.setImageResource(DrawableIds.align_center_off);
                alignRightButton.setImageResource(DrawableIds.align_right_off);
            } else if (mCurrentTextSticker.getAlignment() == Layout.Alignment.ALIGN_CENTER) {
                alignLeftButton.setImageResource(DrawableIds.align_left_off);
                alignCenterButton.setImageResource(DrawableIds.align_center_on);
                alignRightButton.setImageResource(DrawableIds.align_right_off);
            } else if (mCurrentTextSticker.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE) {
                alignLeftButton.setImageResource(DrawableIds.align_left_off);
                alignCenterButton.setImageResource(DrawableIds.align_center_off);
                alignRightButton.setImageResource(DrawableIds.align_right_on);
            }
            // Reverses the +1 of the text size listener, so size 29 gives progress 28. That
            // listener has no fromUser check, so this call also writes the size back to the
            // sticker and refreshes the label.
            textSizeSB.setProgress(mCurrentTextSticker.textSize - 1);
            // The cast truncates toward zero, so 0.3 gives 3. The spacing listeners also fire, so
            // the sticker receives the rounded-down value back. A line spacing of 0.1 gives
            // progress 1, which maps back to 0.1.
            charSpacingSB.setProgress((int) (mCurrentTextSticker.charSpacing * 10.0f));
            lineSpacingSB.setProgress((int) (mCurrentTextSticker.lineSpacing * 10.0f));
            // Converts 0..255 to a 0..100 bar, so 255 gives 100 and 128 gives 50. The shared
            // listener gets fromUser false here, so only the label changes.
            textAlphaSB.setProgress((int) (mCurrentTextSticker.getTextAlpha() / 2.55f));
            // Clears the selection, then selects the first entry whose hex string, parsed with a
            // leading '#', equals the sticker color. Color.parseColor gives 6-digit strings an
            // alpha of FF, so "FF0000" parses to 0xFFFF0000. If nothing matches, the index stays
            // -1.
            colorItemAdapter.setSelectedIndex(-1);
            for (int index = 0; index < colorItemAdapter.colors.length; index++) {
                if (mCurrentTextSticker.getTextColor() == Color.parseColor("#" + colorItemAdapter.colors[index])) {
                    colorItemAdapter.setSelectedIndex(index);
                    break;
                }
            }
            // Index 0 of the remaining color lists is skipped
            colorAdapter.setSelectedPosition(-1);
            for (int index = 1; index < colorAdapter.colors.length; index++) {
                if (mCurrentTextSticker.getBackgroundColor() == Color.parseColor("#" + colorAdapter.colors[index])) {
                    colorAdapter.setSelectedPosition(index);
                    break;
                }
            }
            // Reads the last stored background alpha rather than the current background color's
            // alpha.
            backgroundAlphaSB.setProgress((int) (mCurrentTextSticker.getLastBackgroundAlpha() / 2.55f));
            // Reverse of the corner-radius handler, which sets the radius to a fraction of 10dp in
            // pixels given by progress / 100.
            cornerRadiusSB.setProgress((int) (mCurrentTextSticker.getBgCornerRadius() / DensityUtil.dpToPx(10.0f) * 100.0f));
            outlineColorAdapter.setSelectedIndex(-1);
            for (int index = 1; index < outlineColorAdapter.colors.length; index++) {
                if (mCurrentTextSticker.strokeColor == Color.parseColor("#" + outlineColorAdapter.colors[index])) {
                    outlineColorAdapter.setSelectedIndex(index);
                    break;
                }
            }
            // Reverse of progress / 2, so stroke width 12.5 gives progress 25.
            strokeWidthSB.setProgress((int) (mCurrentTextSticker.strokeWidth * 2.0f));
            fontColorAdapter.setSelectedIndex(-1);
            for (int index = 1; index < fontColorAdapter.colors.length; index++) {
                if (mCurrentTextSticker.shadowColor == Color.parseColor("#" + fontColorAdapter.colors[index])) {
                    fontColorAdapter.setSelectedIndex(index);
                    break;
                }
            }
            // Radius 5.0 gives progress 50. Shadow offset -2.5 gives -25 + 100 = 75.
            shadowRadiusSB.setProgress((int) (mCurrentTextSticker.getShadowRadius() * 10.0f));
            shadowXSB.setProgress((int) (mCurrentTextSticker.getShadowX() * 10.0f + 100.0f));
            shadowYSB.setProgress((int) (mCurrentTextSticker.getShadowY() * 10.0f + 100.0f));
            // A bending of 0 puts the bar at its midpoint of 100. Any other value is halved with
            // integer division before 100 is added, so 50 gives 125.
            int bending = mCurrentTextSticker.bendingValue;
            if (bending == 0) {
                bendingSB.setProgress(100);
            } else {
                bendingSB.setProgress(bending / 2 + 100);
            }
            // The stored X offset is divided by 6, so 300 gives progress 50. The Y offset is used
            // unchanged.
            bendingOffsetXSB.setProgress(mCurrentTextSticker.bendingOffsetX / 6);
            bendingOffsetYSB.setProgress(mCurrentTextSticker.bendingOffsetY);
        } catch (Exception e) {
        }
    }

    /**
     * Handles the six tab labels only. Each one highlights itself and shows its matching panel.
     * Other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.tabOne) {
            highlightTab(view.getId());
            showPanel(panelOne);
        } else if (view.getId() == ViewIds.tabTwo) {
            highlightTab(view.getId());
            showPanel(panelTwo);
        } else if (view.getId() == ViewIds.tabThree) {
            highlightTab(view.getId());
            showPanel(panelThree);
        } else if (view.getId() == ViewIds.tabFour) {
            highlightTab(view.getId());
            showPanel(panelFour);
        } else if (view.getId() == ViewIds.tabFive) {
            highlightTab(view.getId());
            showPanel(panelFive);
        } else if (view.getId() == ViewIds.tabSix) {
            highlightTab(view.getId());
            showPanel(panelSix);
        }
    }

    /**
     * The order matters. bindViews creates the views and adapters that both setup methods use.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        setupClickListeners();
        setupColorListeners();
    }

    /**
     * Shared handler for every bar registered with this class. Sticker values are written only
     * when fromUser is true, so programmatic setProgress calls from presets, resets and
     * updateFromSticker change labels only. The label part at the end runs for every change.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (null != mCurrentTextSticker && seekBar.equals(textAlphaSB)) {
                // Progress 0..100 becomes 0..255, so 50 gives (int) 127.5 = 127.
                mCurrentTextSticker.setTextAlpha((int) (progress * 2.55f));
            } else if (null != mCurrentTextSticker && seekBar.equals(backgroundAlphaSB)) {
                mCurrentTextSticker.setBackgroundAlphaValue((int) (progress * 2.55f), false);
            } else if (null != mCurrentTextSticker && seekBar.equals(cornerRadiusSB)) {
                // Progress is a fraction of 10dp in pixels. With 10dp equal to 30px, progress 50
                // gives 15.
                mCurrentTextSticker.setBgCornerRadius((int) (DensityUtil.dpToPx(10.0f) * (progress / 100.0f)));
            } else if (null != mCurrentTextSticker && seekBar.equals(shadowRadiusSB)) {
                // Progress 50 gives radius 5.0. Each manual stroke or shadow edit from here on
                // also moves the art list back to position 0.
                mCurrentTextSticker.setShadowRadius(progress / 10.0f);
                if (mArtListAdapter != null) {
                    mArtListAdapter.setSelectedPosition(0);
                }
            } else if (seekBar.equals(shadowXSB)) {
                // Progress 130 gives offset 3.0 and 70 gives -3.0.
                mCurrentTextSticker.setShadowX((progress - 100) / 10.0f);
                if (mArtListAdapter != null) {
                    mArtListAdapter.setSelectedPosition(0);
                }
            } else if (seekBar.equals(shadowYSB)) {
                mCurrentTextSticker.setShadowY((progress - 100) / 10.0f);
                if (mArtListAdapter != null) {
                    mArtListAdapter.setSelectedPosition(0);
                }
            } else if (null != mCurrentTextSticker && seekBar.equals(strokeWidthSB)) {
                // Progress 25 gives stroke size 12.5, the same default that onOutlineColorSelected
                // uses.
                mCurrentTextSticker.setStrokeSize((progress * 1.0f) / 2.0f);
                if (mArtListAdapter != null) {
                    mArtListAdapter.setSelectedPosition(0);
                }
            } else if (null != mCurrentTextSticker && seekBar.equals(bendingSB)) {
                // Progress 0..200 becomes bending -100..100. The X offset is then recomputed with
                // the auto-bend formula. The capped bar update fires this handler again with
                // fromUser false, which refreshes only the offset label.
                mCurrentTextSticker.setBendingValue(progress - 100);
                float pathLength = mCurrentTextSticker.pathLength;
                float textWidthOnPath = mCurrentTextSticker.textWidthOnPath;
                if (pathLength > textWidthOnPath) {
                    int movingValue = Math.round(((pathLength - textWidthOnPath) / 2.0f) / 6.0f) - 1;
                    bendingOffsetXSB.setProgress(movingValue > 100 ? 100 : movingValue);
                    mCurrentTextSticker.setBendingOffsetXValue(movingValue);
                }
                // At the midpoint the text is straight, so the X offset goes back to 0 even if the
                // formula above produced a value.
                if (progress == 100) {
                    bendingOffsetXSB.setProgress(0);
                    mCurrentTextSticker.setBendingOffsetXValue(0);
                }
                updateBendingViews();
            } else if (null != mCurrentTextSticker && seekBar.equals(bendingOffsetXSB)) {
                mCurrentTextSticker.setBendingOffsetXValue(progress);
                updateBendingViews();
            } else if (null != mCurrentTextSticker && seekBar.equals(bendingOffsetYSB)) {
                mCurrentTextSticker.setBendingOffsetYValue(progress);
                updateBendingViews();
            }
        }
        // Most labels show the raw progress. The shadow and bending labels subtract the midpoint
        // of 100, so shadow progress 75 shows "-25%" and bending progress 150 shows "50%".
        if (textAlphaValue != null && seekBar.equals(textAlphaSB)) {
            textAlphaValue.setText(textAlphaSB.getProgress() + "%");
        } else if (backgroundAlphaValue != null && seekBar.equals(backgroundAlphaSB)) {
            backgroundAlphaValue.setText(backgroundAlphaSB.getProgress() + "%");
        } else if (cornerRadiusValue != null && seekBar.equals(cornerRadiusSB)) {
            cornerRadiusValue.setText(cornerRadiusSB.getProgress() + "%");
        } else if (shadowRadiusValue != null && seekBar.equals(shadowRadiusSB)) {
            shadowRadiusValue.setText(shadowRadiusSB.getProgress() + "%");
        } else if (strokeWidthValue != null && seekBar.equals(strokeWidthSB)) {
            strokeWidthValue.setText(strokeWidthSB.getProgress() + "%");
        } else if (shadowXValue != null && seekBar.equals(shadowXSB)) {
            int value = shadowXSB.getProgress();
            // The three comparisons cover every integer, so each progress gets a label. -(100 -
            // value) equals value - 100.
            if (value == 100) {
                shadowXValue.setText("0%");
            } else if (value > 100) {
                shadowXValue.setText(value - 100 + "%");
            } else if (value < 100) {
                shadowXValue.setText(-(100 - value) + "%");
            }
        } else if (shadowYValue != null && seekBar.equals(shadowYSB)) {
            int value = shadowYSB.getProgress();
            if (value == 100) {
                shadowYValue.setText("0%");
            } else if (value > 100) {
                shadowYValue.setText(value - 100 + "%");
            } else if (value < 100) {
                shadowYValue.setText(-(100 - value) + "%");
            }
        } else if (bendingValue != null && seekBar.equals(bendingSB)) {
            bendingValue.setText(bendingSB.getProgress() - 100 + "%");
        } else if (bendingOffsetXValue != null && seekBar.equals(bendingOffsetXSB)) {
            bendingOffsetXValue.setText(bendingOffsetXSB.getProgress() + "%");
        } else if (bendingOffsetYValue != null && seekBar.equals(bendingOffsetYSB)) {
            bendingOffsetYValue.setText(bendingOffsetYSB.getProgress() + "%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Color 0 switches stroke off by zeroing the width bar, the sticker color and the size, and
     * clearing the flag. The first non-zero color after that shows the stroke options and applies
     * width 25, or size 12.5. The size is set directly because the programmatic bar change does
     * not reach the sticker.
     */
    @Override
    public void onOutlineColorSelected(int color) {
        if (color == 0) {
            strokeWidthSB.setProgress(0);
            mCurrentTextSticker.setStrokeColor(0);
            mCurrentTextSticker.setStrokeSize(0.0f);
            isStrokeEnable = false;
        } else {
            mCurrentTextSticker.setStrokeColor(color);
            if (!isStrokeEnable) {
                isStrokeEnable = true;
                strokeOptionsLayout.setVisibility(View.VISIBLE);
                strokeWidthSB.setProgress(25);
                mCurrentTextSticker.setStrokeSize(12.5f);
            }
            if (mArtListAdapter != null) {
                mArtListAdapter.setSelectedPosition(0);
            }
        }
        // Runs for both branches and moves the style list selection back to its first entry.
        styleItemAdapter.setSelectedIndex(0);
    }

    /**
     * Applies a shadow color. Color 0 centres both offset bars at 100, zeroes the radius bar and
     * sticker radius, and clears the flag. The first non-zero color after that shows the shadow
     * options and sets radius 5.0, which bar progress 50 reflects.
     */
    @Override
    public void onColorSelected(int color) {
        if (color == 0) {
            shadowXSB.setProgress(100);
            shadowYSB.setProgress(100);
            shadowRadiusSB.setProgress(0);
            mCurrentTextSticker.setShadowColor(0);
            mCurrentTextSticker.setShadowRadius(0.0f);
            isShadowEnable = false;
        } else {
            mCurrentTextSticker.setShadowColor(color);
            if (!isShadowEnable) {
                isShadowEnable = true;
                shadowOptionsLayout.setVisibility(View.VISIBLE);
                shadowRadiusSB.setProgress(50);
                mCurrentTextSticker.setShadowRadius(5.0f);
            }
            if (mArtListAdapter != null) {
                mArtListAdapter.setSelectedPosition(0);
            }
        }

    }

    @Override
    public void onTextColorSelected(int color) {
        mCurrentTextSticker.setTextColor(color);
    }

    /**
     * Both branches store the color and reapply the last stored background alpha. They differ only
     * in the boolean passed and in that a non-zero color also shows the alpha row. The bar is then
     * synced as last alpha / 2.55, so 255 gives 100.
     */
    @Override
    public void onBackgroundColorSelected(int color) {
        if (color == 0) {
            mCurrentTextSticker.setBackgroundColor(color);
            mCurrentTextSticker.setBackgroundAlphaValue(mCurrentTextSticker.getLastBackgroundAlpha(), true);
            backgroundAlphaSB.setProgress((int) (mCurrentTextSticker.getLastBackgroundAlpha() / 2.55f));
            if (mBubbleListAdapter != null) {
                mBubbleListAdapter.setSelectedPosition(0);
            }
        } else {
            mCurrentTextSticker.setBackgroundColor(color);
            mCurrentTextSticker.setBackgroundAlphaValue(mCurrentTextSticker.getLastBackgroundAlpha(), false);
            backgroundAlphaSB.setProgress((int) (mCurrentTextSticker.getLastBackgroundAlpha() / 2.55f));
            if (mBubbleListAdapter != null) {
                mBubbleListAdapter.setSelectedPosition(0);
            }
            backgroundAlphaLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Position 0 clears the stroke, selects index 1 in the text color list and clears the outline
     * selection. Other positions hand both colors to the sticker. The width bar is moved to 25
     * only for display, since the programmatic change does not reach the sticker.
     */
    @Override
    public void onStyleSelected(int position, int textFillColor, int outlineColor) {
        if (position == 0) {
            strokeWidthSB.setProgress(0);
            mCurrentTextSticker.resetStroke();
            colorItemAdapter.setSelectedIndex(1);
            outlineColorAdapter.setSelectedIndex(-1);
        } else {
            strokeWidthSB.setProgress(25);
            mCurrentTextSticker.setStrokeStyle(textFillColor, outlineColor);
            if (mArtListAdapter != null) {
                mArtListAdapter.setSelectedPosition(0);
            }
        }
    }

    public FontTextSticker getmCurrentTextSticker() {
        return mCurrentTextSticker;
    }

    /**
     * Puts the bars at their neutral positions: alpha 100, the offset bars at their midpoint 100,
     * and bending at 100. The sticker is not touched. A bar already at the target value does not
     * notify its listener, so its label keeps its text. It then shows the first tab and panel.
     */
    public void resetControls() {
        textAlphaSB.setProgress(100);
        backgroundAlphaSB.setProgress(0);
        cornerRadiusSB.setProgress(0);
        strokeWidthSB.setProgress(0);
        shadowRadiusSB.setProgress(0);
        shadowXSB.setProgress(100);
        shadowYSB.setProgress(100);
        bendingSB.setProgress(100);
        bendingOffsetXSB.setProgress(0);
        bendingOffsetYSB.setProgress(0);
        highlightTab(ViewIds.tabOne);
        showPanel(panelOne);
    }

    /**
     * Every step is null-checked, so this can run before inflation. Labels are set explicitly. The
     * reset view always gets preset_normal_bg here, with no variant check. performClick goes
     * through onClick, selecting tab one and its panel.
     */
    public void resetBendingControls() {
        if (bendingSB != null) {
            bendingSB.setProgress(100);
        }
        if (bendingOffsetXSB != null) {
            bendingOffsetXSB.setProgress(0);
        }
        if (bendingOffsetYSB != null) {
            bendingOffsetYSB.setProgress(0);
        }
        if (bendingValue != null) {
            bendingValue.setText("0%");
        }
        if (bendingOffsetXValue != null) {
            bendingOffsetXValue.setText("0%");
        }
        if (bendingOffsetYValue != null) {
            bendingOffsetYValue.setText("0%");
        }
        if (resetBendingView != null) {
            resetBendingView.setBackgroundResource(DrawableIds.preset_normal_bg);
        }
        if (autoBendingView != null) {
            autoBendingView.setBackgroundResource(0);
        }
        if (tabOne != null) {
            tabOne.performClick();
        }
    }

    /**
     * Moves both outline and shadow color lists to index 0 and the related bars to their neutral
     * positions, without writing to the sticker. isStrokeEnable and isShadowEnable keep their
     * values. Exceptions are swallowed.
     */
    public void resetStrokeAndShadow() {
        try {
            outlineColorAdapter.setSelectedIndex(0);
            strokeWidthSB.setProgress(0);
            fontColorAdapter.setSelectedIndex(0);
            shadowXSB.setProgress(100);
            shadowYSB.setProgress(100);
            shadowRadiusSB.setProgress(0);
        } catch (Exception e) {
        }
    }
}
