/*
 * Drives a sticker adjustment panel. Four tabs apply fill mode presets, six seek bars tune the
 * current sticker's offsets, border width, scale, blur radius and mask opacity, and an embedded
 * HexColorFragment sets the mask color. Each change goes to the sticker of the PuzzleActivity's
 * current view, only when that view is a StickerView, and is followed by invalidate.
 * syncWithSticker works the other way, mapping the sticker's stored values back onto the bars,
 * labels and visible rows. setPuzzleActivity must be called before use, and onCreateView must run
 * before onActivityCreated binds the views and listeners.
 */
package com.telvivo.photolib.collage.editor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

/**
 * The same instance listens to all six seek bars and receives the color picker's callbacks.
 */
public class StickerAdjustFragment3 extends Fragment implements SeekBar.OnSeekBarChangeListener, HexColorFragment.ColorCallback {
    /**
     * The offset bars are centred on progress 100, which means zero offset; the label shows
     * progress minus 100.
     */
    private SeekBar offsetXBar;
    private SeekBar offsetYBar;
    private SeekBar borderBar;
    private SeekBar scaleBar;
    private SeekBar blurBar;
    private SeekBar opacityBar;
    /**
     * Each label is written by hand next to its bar, because setProgress calls made from code are
     * not echoed into the labels by onProgressChanged.
     */
    private TextView offsetXValue;
    private TextView offsetYValue;
    private TextView borderValue;
    private TextView scaleValue;
    private TextView blurValue;
    private TextView opacityValue;
    /**
     * Set through setPuzzleActivity, not taken from getActivity; most handlers dereference it
     * without a null check.
     */
    private PuzzleActivity puzzleActivity;
    private View rootView;
    private FrameLayout tabReset;
    private FrameLayout tabShadow;
    private FrameLayout tabScale;
    private FrameLayout tabBorder;
    /**
     * Selection markers for the four tabs; every tab handler leaves exactly one of them visible.
     */
    private View resetSelected;
    private View shadowSelected;
    private View scaleSelected;
    private View borderSelected;
    /**
     * Shown only while the reset tab is selected, and its touch listener swallows touches that
     * land on it.
     */
    private View touchBlocker;
    /**
     * The picker container and optionsLayout take turns: opening the color card hides the options,
     * and dismiss brings them back.
     */
    private View colorPickerContainer;
    private HexColorFragment colorFragment;
    private LinearLayout optionsLayout;
    private CardView colorCard;
    /**
     * Rows hold the individual controls, and the selected mode decides which of them are visible.
     */
    private LinearLayout offsetXRow;
    private LinearLayout offsetYRow;
    private LinearLayout borderRow;
    private LinearLayout scaleRow;
    private LinearLayout blurRow;

    // True when any pixel just inside the four corners is fully transparent.
    private boolean isCornerTransparent(Bitmap bitmap) {
        // A pixel reads as 0 only when all four ARGB channels are zero. A null bitmap returns
        // false, so callers keep the blur row visible.
        return bitmap != null && (bitmap.getPixel(1, 1) == 0 || bitmap.getPixel(bitmap.getWidth() - 1, 1) == 0 || bitmap.getPixel(1, bitmap.getHeight() - 1) == 0 || bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1) == 0);
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Forces the panel height to 260 dp each time the activity is created; updateHeight
        // applies the same value later.
        ViewGroup.LayoutParams layoutParams = this.rootView.getLayoutParams();
        layoutParams.height = DensityUtil.dp(260.0f);
        this.rootView.setLayoutParams(layoutParams);
        // Every lookup uses rootView, so onCreateView must already have inflated the layout.
        this.tabReset = (FrameLayout) this.rootView.findViewById(ViewIds.tab_reset);
        this.tabShadow = (FrameLayout) this.rootView.findViewById(ViewIds.tab_shadow);
        this.tabScale = (FrameLayout) this.rootView.findViewById(ViewIds.tab_scale);
        this.tabBorder = (FrameLayout) this.rootView.findViewById(ViewIds.tab_border);
        this.resetSelected = this.rootView.findViewById(ViewIds.reset_selected);
        this.shadowSelected = this.rootView.findViewById(ViewIds.shadow_selected);
        this.scaleSelected = this.rootView.findViewById(ViewIds.scale_selected);
        this.borderSelected = this.rootView.findViewById(ViewIds.border_selected);
        this.touchBlocker = this.rootView.findViewById(ViewIds.touch_blocker);
        this.optionsLayout = (LinearLayout) this.rootView.findViewById(ViewIds.options_layout);
        this.colorCard = (CardView) this.rootView.findViewById(ViewIds.color_card);
        this.offsetXRow = (LinearLayout) this.rootView.findViewById(ViewIds.offset_x_row);
        this.offsetYRow = (LinearLayout) this.rootView.findViewById(ViewIds.offset_y_row);
        this.borderRow = (LinearLayout) this.rootView.findViewById(ViewIds.border_row);
        this.scaleRow = (LinearLayout) this.rootView.findViewById(ViewIds.scale_row);
        this.blurRow = (LinearLayout) this.rootView.findViewById(ViewIds.blur_row);
        this.offsetXBar = (SeekBar) this.rootView.findViewById(ViewIds.offset_x_bar);
        this.offsetYBar = (SeekBar) this.rootView.findViewById(ViewIds.offset_y_bar);
        this.borderBar = (SeekBar) this.rootView.findViewById(ViewIds.border_bar);
        this.scaleBar = (SeekBar) this.rootView.findViewById(ViewIds.scale_bar);
        this.blurBar = (SeekBar) this.rootView.findViewById(ViewIds.blur_bar);
        this.opacityBar = (SeekBar) this.rootView.findViewById(ViewIds.opacity_bar);
        this.offsetXValue = (TextView) this.rootView.findViewById(ViewIds.offset_x_value);
        this.offsetYValue = (TextView) this.rootView.findViewById(ViewIds.offset_y_value);
        this.borderValue = (TextView) this.rootView.findViewById(ViewIds.border_value);
        this.scaleValue = (TextView) this.rootView.findViewById(ViewIds.scale_value);
        this.blurValue = (TextView) this.rootView.findViewById(ViewIds.blur_value);
        this.opacityValue = (TextView) this.rootView.findViewById(ViewIds.opacity_value);
        // The listener reads colorPickerContainer and colorFragment when it is clicked. Assigning
        // them a few lines below still works, because clicks arrive only after this method
        // returns.
        this.colorCard.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                StickerAdjustFragment3.this.optionsLayout.setVisibility(View.GONE);
                // Clears a static flag shared through ImageUtil before the picker opens; nothing
                // in this class sets it back.
                ImageUtil.isEnabled = false;
                StickerAdjustFragment3.this.colorPickerContainer.setVisibility(View.VISIBLE);
                // Loads the current sticker's mask color into the picker so the picker opens on
                // that color.
                View currentView = StickerAdjustFragment3.this.puzzleActivity.getCurrentView();
                if (currentView != null && (currentView instanceof StickerView)) {
                    StickerAdjustFragment3.this.colorFragment.setColorSmooth(((StickerView) currentView).getSticker().getMaskColor());
                }
            }
        });
        // All bars share one listener, and onProgressChanged tells them apart by comparing
        // references.
        this.offsetXBar.setOnSeekBarChangeListener(this);
        this.offsetYBar.setOnSeekBarChangeListener(this);
        this.borderBar.setOnSeekBarChangeListener(this);
        this.scaleBar.setOnSeekBarChangeListener(this);
        this.blurBar.setOnSeekBarChangeListener(this);
        this.opacityBar.setOnSeekBarChangeListener(this);
        // The picker is a child fragment placed in the container. Registering this class as its
        // listener routes color picks and dismiss back here.
        this.colorPickerContainer = this.rootView.findViewById(ViewIds.color_picker_container);
        this.colorFragment = new HexColorFragment();
        this.colorFragment.setOnColorChangedListener(this);
        getChildFragmentManager().beginTransaction().replace(ViewIds.color_picker_container, this.colorFragment).commit();
        // Reset selects mode 0. It shows every control row but raises the touch blocker, and it
        // writes neutral values to the sticker: no offset or border, scale 1, blur 22 and alpha
        // 127.
        this.tabReset.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                try {
                    StickerAdjustFragment3.this.resetSelected.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.shadowSelected.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.scaleSelected.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.borderSelected.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.touchBlocker.setVisibility(View.VISIBLE);
                    // Progress 100 on an offset bar maps to offset (100 - 100) * 2 = 0, which
                    // matches the sticker value written below.
                    StickerAdjustFragment3.this.offsetXBar.setProgress(100);
                    StickerAdjustFragment3.this.offsetXValue.setText("0");
                    StickerAdjustFragment3.this.offsetXRow.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.offsetYBar.setProgress(100);
                    StickerAdjustFragment3.this.offsetYValue.setText("0");
                    StickerAdjustFragment3.this.offsetYRow.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.borderBar.setProgress(0);
                    StickerAdjustFragment3.this.borderValue.setText("0");
                    StickerAdjustFragment3.this.borderRow.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.scaleBar.setProgress(0);
                    StickerAdjustFragment3.this.scaleValue.setText("0");
                    StickerAdjustFragment3.this.scaleRow.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.blurBar.setProgress(22);
                    StickerAdjustFragment3.this.blurValue.setText("22");
                    StickerAdjustFragment3.this.blurRow.setVisibility(View.VISIBLE);
                    // Opacity progress 127 equals alpha 127, and 127 / 2.55 rounds to the label's
                    // 50 percent.
                    StickerAdjustFragment3.this.opacityBar.setProgress(127);
                    StickerAdjustFragment3.this.opacityValue.setText("50");
                    // The sticker step sits inside the same try as the view updates, so a failure
                    // here leaves the bars changed and the sticker untouched.
                    View currentView = StickerAdjustFragment3.this.puzzleActivity.getCurrentView();
                    if (currentView != null && (currentView instanceof StickerView)) {
                        ((StickerView) currentView).getSticker().setFillMode(0);
                        ((StickerView) currentView).getSticker().setBitmapOffsetX(0);
                        ((StickerView) currentView).getSticker().setBitmapOffsetY(0);
                        ((StickerView) currentView).getSticker().setExtraWidth(0);
                        ((StickerView) currentView).getSticker().setBitmapScale(1.0f);
                        ((StickerView) currentView).getSticker().setMaskBlurRadius(22.0f);
                        ((StickerView) currentView).getSticker().setMaskAlpha(127);
                        ((StickerView) currentView).invalidate();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // Shadow selects mode 1 and shows the offset and blur rows. Both offsets start at 40, so
        // the shadow falls down and to the right.
        this.tabShadow.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                try {
                    StickerAdjustFragment3.this.resetSelected.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.shadowSelected.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.scaleSelected.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.borderSelected.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.touchBlocker.setVisibility(View.GONE);
                    // Progress 120 shows 120 - 100 = 20 and corresponds to offset 20 * 2 = 40, the
                    // value written to the sticker below.
                    StickerAdjustFragment3.this.offsetXBar.setProgress(120);
                    StickerAdjustFragment3.this.offsetXValue.setText("20");
                    StickerAdjustFragment3.this.offsetXRow.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.offsetYBar.setProgress(120);
                    StickerAdjustFragment3.this.offsetYValue.setText("20");
                    StickerAdjustFragment3.this.offsetYRow.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.borderBar.setProgress(0);
                    StickerAdjustFragment3.this.borderValue.setText("0");
                    StickerAdjustFragment3.this.borderRow.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.scaleBar.setProgress(0);
                    StickerAdjustFragment3.this.scaleValue.setText("0");
                    StickerAdjustFragment3.this.scaleRow.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.blurBar.setProgress(22);
                    StickerAdjustFragment3.this.blurValue.setText("22");
                    StickerAdjustFragment3.this.blurRow.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.opacityBar.setProgress(127);
                    StickerAdjustFragment3.this.opacityValue.setText("50");
                    // When any corner sample of the sticker bitmap is transparent, the blur row is
                    // hidden; otherwise it stays visible.
                    View currentView = StickerAdjustFragment3.this.puzzleActivity.getCurrentView();
                    if (currentView != null && (currentView instanceof StickerView)) {
                        Bitmap bitmap = ((StickerView) currentView).getSticker().getBitmap();
                        if (StickerAdjustFragment3.this.isCornerTransparent(bitmap)) {
                            StickerAdjustFragment3.this.blurRow.setVisibility(View.GONE);
                        } else {
                            StickerAdjustFragment3.this.blurRow.setVisibility(View.VISIBLE);
                        }
                        ((StickerView) currentView).getSticker().setFillMode(1);
                        ((StickerView) currentView).getSticker().setBitmapOffsetX(40);
                        ((StickerView) currentView).getSticker().setBitmapOffsetY(40);
                        ((StickerView) currentView).getSticker().setExtraWidth(0);
                        ((StickerView) currentView).getSticker().setBitmapScale(1.0f);
                        ((StickerView) currentView).getSticker().setMaskBlurRadius(22.0f);
                        ((StickerView) currentView).getSticker().setMaskAlpha(127);
                        ((StickerView) currentView).getSticker().setMaskColor(((StickerView) currentView).getSticker().getMaskColor());
                        ((StickerView) currentView).invalidate();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // Scale selects mode 2 and shows only the scale and blur rows, starting from scale 1.125.
        this.tabScale.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                try {
                    StickerAdjustFragment3.this.resetSelected.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.shadowSelected.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.scaleSelected.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.borderSelected.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.touchBlocker.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.offsetXBar.setProgress(100);
                    StickerAdjustFragment3.this.offsetXValue.setText("0");
                    StickerAdjustFragment3.this.offsetXRow.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.offsetYBar.setProgress(100);
                    StickerAdjustFragment3.this.offsetYValue.setText("0");
                    StickerAdjustFragment3.this.offsetYRow.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.borderBar.setProgress(0);
                    StickerAdjustFragment3.this.borderValue.setText("0");
                    StickerAdjustFragment3.this.borderRow.setVisibility(View.GONE);
                    // Progress 25 maps to scale 25 / 200 + 1 = 1.125, the value written to the
                    // sticker below.
                    StickerAdjustFragment3.this.scaleBar.setProgress(25);
                    StickerAdjustFragment3.this.scaleValue.setText("25");
                    StickerAdjustFragment3.this.scaleRow.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.blurBar.setProgress(22);
                    StickerAdjustFragment3.this.blurValue.setText("22");
                    StickerAdjustFragment3.this.blurRow.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.opacityBar.setProgress(127);
                    StickerAdjustFragment3.this.opacityValue.setText("50");
                    View currentView = StickerAdjustFragment3.this.puzzleActivity.getCurrentView();
                    if (currentView != null && (currentView instanceof StickerView)) {
                        Bitmap bitmap = ((StickerView) currentView).getSticker().getBitmap();
                        // Applies the same corner-transparency rule as the shadow tab to decide
                        // whether the blur row is shown.
                        if (StickerAdjustFragment3.this.isCornerTransparent(bitmap)) {
                            StickerAdjustFragment3.this.blurRow.setVisibility(View.GONE);
                        } else {
                            StickerAdjustFragment3.this.blurRow.setVisibility(View.VISIBLE);
                        }
                        ((StickerView) currentView).getSticker().setFillMode(2);
                        ((StickerView) currentView).getSticker().setBitmapOffsetX(0);
                        ((StickerView) currentView).getSticker().setBitmapOffsetY(0);
                        ((StickerView) currentView).getSticker().setExtraWidth(0);
                        ((StickerView) currentView).getSticker().setBitmapScale(1.125f);
                        ((StickerView) currentView).getSticker().setMaskBlurRadius(22.0f);
                        ((StickerView) currentView).getSticker().setMaskAlpha(127);
                        ((StickerView) currentView).getSticker().setMaskColor(((StickerView) currentView).getSticker().getMaskColor());
                        ((StickerView) currentView).invalidate();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // Border selects mode 3 and shows only the border row. It writes extra width 500 and blur
        // radius 0 to the sticker.
        this.tabBorder.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                try {
                    StickerAdjustFragment3.this.resetSelected.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.shadowSelected.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.scaleSelected.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.borderSelected.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.touchBlocker.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.offsetXBar.setProgress(100);
                    StickerAdjustFragment3.this.offsetXValue.setText("0");
                    StickerAdjustFragment3.this.offsetXRow.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.offsetYBar.setProgress(100);
                    StickerAdjustFragment3.this.offsetYValue.setText("0");
                    StickerAdjustFragment3.this.offsetYRow.setVisibility(View.GONE);
                    // Progress 50 corresponds to extra width 50 * 10 = 500, the same factor that
                    // onStopTrackingTouch uses.
                    StickerAdjustFragment3.this.borderBar.setProgress(50);
                    StickerAdjustFragment3.this.borderValue.setText("50");
                    StickerAdjustFragment3.this.borderRow.setVisibility(View.VISIBLE);
                    StickerAdjustFragment3.this.scaleBar.setProgress(0);
                    StickerAdjustFragment3.this.scaleValue.setText("0");
                    StickerAdjustFragment3.this.scaleRow.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.blurBar.setProgress(22);
                    StickerAdjustFragment3.this.blurValue.setText("22");
                    StickerAdjustFragment3.this.blurRow.setVisibility(View.GONE);
                    StickerAdjustFragment3.this.opacityBar.setProgress(127);
                    StickerAdjustFragment3.this.opacityValue.setText("50");
                    View currentView = StickerAdjustFragment3.this.puzzleActivity.getCurrentView();
                    if (currentView != null && (currentView instanceof StickerView)) {
                        ((StickerView) currentView).getSticker().setFillMode(3);
                        ((StickerView) currentView).getSticker().setBitmapOffsetX(0);
                        ((StickerView) currentView).getSticker().setBitmapOffsetY(0);
                        ((StickerView) currentView).getSticker().setExtraWidth(500);
                        ((StickerView) currentView).getSticker().setBitmapScale(1.0f);
                        ((StickerView) currentView).getSticker().setMaskBlurRadius(0.0f);
                        ((StickerView) currentView).getSticker().setMaskAlpha(127);
                        ((StickerView) currentView).getSticker().setMaskColor(((StickerView) currentView).getSticker().getMaskColor());
                        ((StickerView) currentView).invalidate();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // Swallows all touches so the controls underneath cannot be used.
        this.touchBlocker.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes every touch event, so nothing underneath the blocker
            // receives it.
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * Copies the current sticker's settings into the bars and labels and then shows the rows for
     * its fill mode. Without an activity it loads the reset defaults instead. Any exception is
     * swallowed, which can leave the panel partly updated.
     */
    public void syncWithSticker() {
        PuzzleActivity puzzleActivity = this.puzzleActivity;
        // Upper bound for the opacity percentage label.
        int maxPercent = 100;
        if (puzzleActivity != null) {
            View currentView = puzzleActivity.getCurrentView();
            if (currentView != null && (currentView instanceof StickerView)) {
                try {
                    int mode = ((StickerView) currentView).getSticker().getFillMode();
                    int color = ((StickerView) currentView).getSticker().getMaskColor();
                    int offsetX = ((StickerView) currentView).getSticker().getBitmapOffsetX();
                    int offsetY = ((StickerView) currentView).getSticker().getBitmapOffsetY();
                    int border = ((StickerView) currentView).getSticker().getExtraWidth();
                    float scale = ((StickerView) currentView).getSticker().getBitmapScale();
                    float blur = ((StickerView) currentView).getSticker().getMaskBlurRadius();
                    int opacity = ((StickerView) currentView).getSticker().getMaskAlpha();
                    this.colorCard.setCardBackgroundColor(color);
                    // Inverse of the listener's (progress - 100) * 2. For example, offset -40
                    // gives -20 + 100 = 80. Integer division truncates toward zero, so offset 41
                    // lands on 120 just like offset 40.
                    this.offsetXBar.setProgress((offsetX / 2) + 100);
                    if (this.offsetXBar.getProgress() == 100) {
                        this.offsetXValue.setText("0");
                    } else {
                        this.offsetXValue.setText(String.valueOf(this.offsetXBar.getProgress() - 100));
                    }
                    this.offsetYBar.setProgress((offsetY / 2) + 100);
                    if (this.offsetYBar.getProgress() == 100) {
                        this.offsetYValue.setText("0");
                    } else {
                        this.offsetYValue.setText(String.valueOf(this.offsetYBar.getProgress() - 100));
                    }
                    // Inverse of progress * 10 in onStopTrackingTouch; width 500 gives 50, and
                    // width 505 also gives 50.
                    this.borderBar.setProgress(border / 10);
                    this.borderValue.setText(String.valueOf(this.borderBar.getProgress()));
                    SeekBar seekBar = this.scaleBar;
                    // Inverse of progress / 200 + 1; scale 1.125 gives round(0.125 * 200) = 25.
                    // Results above 100 are capped at 100.
                    int scaleProgress = Math.round((scale - 1.0f) * 200.0f);
                    seekBar.setProgress(scaleProgress > 100 ? 100 : scaleProgress);
                    this.scaleValue.setText(String.valueOf(this.scaleBar.getProgress()));
                    SeekBar seekBar2 = this.blurBar;
                    // The blur radius maps one to one onto progress, rounded and capped at 100;
                    // radius 22.4 gives 22.
                    int blurProgress = Math.round(1.0f * blur);
                    seekBar2.setProgress(blurProgress > 100 ? 100 : blurProgress);
                    this.blurValue.setText(String.valueOf(this.blurBar.getProgress()));
                    this.opacityBar.setProgress(opacity);
                    TextView textView = this.opacityValue;
                    // Converts alpha to a percentage: 127 / 2.55 = 49.8, which rounds to 50 and is
                    // capped at maxPercent.
                    int opacityPercent = Math.round(this.opacityBar.getProgress() / 2.55f);
                    textView.setText(String.valueOf(opacityPercent <= 100 ? opacityPercent : maxPercent));
                    // Mode values match the tabs: 0 reset, 1 shadow, 2 scale, 3 border. Any other
                    // value leaves row visibility as it was.
                    if (mode == 0) {
                        // Runs the reset tab's handler, which also writes its default values to
                        // the bars and the sticker, replacing the values just loaded.
                        this.tabReset.performClick();
                    } else if (mode == 1) {
                        // Modes 1 to 3 only switch markers and rows, and they keep the loaded
                        // values. Unlike the tab handlers, they show the blur row without running
                        // the corner-transparency check.
                        this.resetSelected.setVisibility(View.GONE);
                        this.shadowSelected.setVisibility(View.VISIBLE);
                        this.scaleSelected.setVisibility(View.GONE);
                        this.borderSelected.setVisibility(View.GONE);
                        this.touchBlocker.setVisibility(View.GONE);
                        this.offsetXRow.setVisibility(View.VISIBLE);
                        this.offsetYRow.setVisibility(View.VISIBLE);
                        this.borderRow.setVisibility(View.GONE);
                        this.scaleRow.setVisibility(View.GONE);
                        this.blurRow.setVisibility(View.VISIBLE);
                    } else if (mode == 2) {
                        this.resetSelected.setVisibility(View.GONE);
                        this.shadowSelected.setVisibility(View.GONE);
                        this.scaleSelected.setVisibility(View.VISIBLE);
                        this.borderSelected.setVisibility(View.GONE);
                        this.touchBlocker.setVisibility(View.GONE);
                        this.offsetXRow.setVisibility(View.GONE);
                        this.offsetYRow.setVisibility(View.GONE);
                        this.borderRow.setVisibility(View.GONE);
                        this.scaleRow.setVisibility(View.VISIBLE);
                        this.blurRow.setVisibility(View.VISIBLE);
                    } else if (mode == 3) {
                        this.resetSelected.setVisibility(View.GONE);
                        this.shadowSelected.setVisibility(View.GONE);
                        this.scaleSelected.setVisibility(View.GONE);
                        this.borderSelected.setVisibility(View.VISIBLE);
                        this.touchBlocker.setVisibility(View.GONE);
                        this.offsetXRow.setVisibility(View.GONE);
                        this.offsetYRow.setVisibility(View.GONE);
                        this.borderRow.setVisibility(View.VISIBLE);
                        this.scaleRow.setVisibility(View.GONE);
                        this.blurRow.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            try {
                // With no activity set, the bars and labels fall back to the reset presets, and
                // the card takes a fixed default color.
                this.colorCard.setCardBackgroundColor(-2500135);
                this.offsetXBar.setProgress(100);
                this.offsetXValue.setText("0");
                this.offsetYBar.setProgress(100);
                this.offsetYValue.setText("0");
                this.borderBar.setProgress(0);
                this.borderValue.setText("0");
                this.scaleBar.setProgress(0);
                this.scaleValue.setText("0");
                this.blurBar.setProgress(22);
                this.blurValue.setText("22");
                this.opacityBar.setProgress(127);
                this.opacityValue.setText("50");
                // Because puzzleActivity is null here, the reset handler's sticker step cannot
                // run; its catch ends the handler once the markers, bars and rows are set.
                this.tabReset.performClick();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reapplies the fixed 260 dp height; it does nothing if the view has not been created yet.
     */
    public void updateHeight() {
        View view = this.rootView;
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = DensityUtil.dp(260.0f);
            this.rootView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Must be called before the user interacts with the panel, because the listeners reach the
     * current view through this reference.
     */
    public void setPuzzleActivity(PuzzleActivity puzzleActivity) {
        this.puzzleActivity = puzzleActivity;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Stores the root view for onActivityCreated and updateHeight, which both depend on it.
        this.rootView = layoutInflater.inflate(LayoutIds.fragment_sticker_adjust, viewGroup, false);
        return this.rootView;
    }

    /**
     * Reacts to a color typed into the picker by updating the sticker's mask color and the card
     * preview.
     */
    @Override // com.telvivo.photolib.collage.editor.HexColorFragment.ColorCallback
    public void onHexColorEntered(int color) {
        try {
            // Colors are applied only while the picker is on screen, so callbacks that arrive
            // after dismiss are ignored.
            if (this.colorPickerContainer.getVisibility() == View.VISIBLE) {
                View currentView = this.puzzleActivity.getCurrentView();
                if (currentView != null && (currentView instanceof StickerView)) {
                    ((StickerView) currentView).getSticker().setMaskColor(color);
                    ((StickerView) currentView).invalidate();
                }
                CardView cardView = this.colorCard;
                if (cardView != null) {
                    cardView.setCardBackgroundColor(color);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override // com.telvivo.photolib.collage.editor.HexColorFragment.ColorCallback
    public void dismiss() {
        try {
            this.colorPickerContainer.setVisibility(View.GONE);
            this.optionsLayout.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made from code, such as the tab presets and syncWithSticker, have fromUser false
        // and are not sent back to the sticker here.
        if (fromUser) {
            if (this.offsetXBar == seekBar) {
                if (progress == 100) {
                    this.offsetXValue.setText("0");
                } else {
                    this.offsetXValue.setText(String.valueOf(progress - 100));
                }
                // Progress 130 shows 30 and sets offset (130 - 100) * 2 = 60; progress 70 shows
                // -30 and sets -60.
                View currentView = this.puzzleActivity.getCurrentView();
                if (currentView != null && (currentView instanceof StickerView)) {
                    ((StickerView) currentView).getSticker().setBitmapOffsetX((progress - 100) * 2);
                    ((StickerView) currentView).invalidate();
                }
            } else if (this.offsetYBar == seekBar) {
                if (progress == 100) {
                    this.offsetYValue.setText("0");
                } else {
                    this.offsetYValue.setText(String.valueOf(progress - 100));
                }
                View currentView = this.puzzleActivity.getCurrentView();
                if (currentView != null && (currentView instanceof StickerView)) {
                    ((StickerView) currentView).getSticker().setBitmapOffsetY((progress - 100) * 2);
                    ((StickerView) currentView).invalidate();
                }
            } else if (this.borderBar == seekBar) {
                // Only the label follows the drag here, so the sticker is not redrawn with a new
                // border width on every step.
                this.borderValue.setText(String.valueOf(progress));
            } else if (this.scaleBar == seekBar) {
                this.scaleValue.setText(String.valueOf(progress));
                // Scale grows by 0.005 per step: progress 50 gives 50 / 200 + 1 = 1.25.
                View currentView = this.puzzleActivity.getCurrentView();
                if (currentView != null && (currentView instanceof StickerView)) {
                    ((StickerView) currentView).getSticker().setBitmapScale((progress / 200.0f) + 1.0f);
                    ((StickerView) currentView).invalidate();
                }
            } else if (this.blurBar == seekBar) {
                this.blurValue.setText(String.valueOf(progress));
                View currentView = this.puzzleActivity.getCurrentView();
                if (currentView != null && (currentView instanceof StickerView)) {
                    ((StickerView) currentView).getSticker().setMaskBlurRadius(progress * 1.0f);
                    ((StickerView) currentView).invalidate();
                }
            } else if (this.opacityBar == seekBar) {
                // The cast truncates, so progress 127 shows 49 here, while syncWithSticker rounds
                // the same alpha to 50.
                this.opacityValue.setText(String.valueOf((int) (progress / 2.55f)));
                View currentView = this.puzzleActivity.getCurrentView();
                if (currentView != null && (currentView instanceof StickerView)) {
                    ((StickerView) currentView).getSticker().setMaskAlpha(progress);
                    ((StickerView) currentView).invalidate();
                }
            }
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.borderBar == seekBar) {
            View currentView = this.puzzleActivity.getCurrentView();
            if (currentView != null && (currentView instanceof StickerView)) {
                ((StickerView) currentView).getSticker().setExtraWidth(seekBar.getProgress() * 10);
                ((StickerView) currentView).invalidate();
            }
        }
    }

    @Override // com.telvivo.photolib.collage.editor.HexColorFragment.ColorCallback
    public void onColorSelected(int color) {
        try {
            if (this.colorPickerContainer.getVisibility() == View.VISIBLE) {
                View currentView = this.puzzleActivity.getCurrentView();
                if (currentView != null && (currentView instanceof StickerView)) {
                    ((StickerView) currentView).getSticker().setMaskColor(color);
                    ((StickerView) currentView).invalidate();
                }
                CardView cardView = this.colorCard;
                if (cardView != null) {
                    cardView.setCardBackgroundColor(color);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
