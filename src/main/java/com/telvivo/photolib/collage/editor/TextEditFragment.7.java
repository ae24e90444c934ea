package com.telvivo.photolib.collage.editor;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.telvivo.photolib.collage.adapter.BackgroundAdapter;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.FontAdapter;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.FragmentUtil;
import com.image.singleselector.file.ImageUtil;
import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * This fragment edits either a stickerTextView or a stickerView. Every action checks each target
 * separately and applies to whichever is set, and to both when both are set.
 */
public class TextEditFragment extends BasePuzzleFragment implements
        BackgroundAdapter.OnBackgroundSelectListener,
        FontAdapter.OnFontSelectListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        HexColorFragment.ColorCallback, ColorListAdapter.OnColorPickedListener {

    /**
     * This shows the color panel and hides every other panel. All style and alignment flags are
     * cleared before refreshStyleIcons, so the icons match the reset state.
     */
    private final class FontPanelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A failure to hide the keyboard is ignored so that the panel switch still happens.
            try {
                FragmentUtil.hideSoftInput(G0());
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
     * This shows alignPanel3 and hides every other panel. Only alignMode is left set before the
     * icons are refreshed.
     */
    private final class AlignClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                FragmentUtil.hideSoftInput(G0());
            } catch (Exception e) {
            }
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

    private View overlayView;
    private LinearLayout bottomPanel;
    private RecyclerView recyclerView;
    private SeekBar alphaSeekBar;
    private SeekBar outlineSizeSeekBar;

    private LinearLayout shadowPanel;
    private LinearLayout fontPanel;

    private EditText fontSizeInput;
    private EditText letterSpacingInput;
    private EditText lineSpacingInput;
    private EditText bendingInput;
    private EditText bendingOffsetXInput;
    private EditText bendingOffsetYInput;

    private InputMethodManager inputMethodManager;
    private EditText textInput;

    private ImageView capsButton;
    private ImageView fontSizeButton;
    private ImageView boldIcon;
    private ImageView colorIcon;

    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;

    private ImageView alignIconLeft;
    private ImageView alignIconRight;
    private SeekBar fontSizeSeekBar;
    private SeekBar letterSpacingSeekBar;
    private SeekBar lineSpacingSeekBar;
    private SeekBar bendingSeekBar;
    private SeekBar bendingOffsetXSeekBar;
    private SeekBar bendingOffsetYSeekBar;

    private BackgroundAdapter colorAdapter2;


    private SeekBar backgroundAlphaBar;
    private SeekBar backgroundRadiusSeekBar;

    private StickerTextView stickerTextView;
    private StickerView stickerView;



    private ImageView colorTopIcon;

    private ImageView colorMidIcon;
    private ImageView capitalizeButton;

    public ControlButtonView controlButtonView;
    private PuzzleActivity puzzleActivity2;


    private LinearLayout fillPanel;
    private TextView backgroundAlphaValue;
    private TextView backgroundRadiusValue;



    private int bubbleInsetLeft = 0;
    private int bubbleInsetRight = 0;




    public void setPuzzleActivity(PuzzleActivity activity) {
        this.puzzleActivity2 = activity;
    }

    public void onPanelHidden() {

    }






    /**
     * Each style action calls the target's listener before changing the sticker, so the listener
     * sees the state from before the change. If both stickerTextView and stickerView are set, each
     * toggles from its own state. The icon then ends up showing the state of the stickerView.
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
                this.stickerView.getSticker().setAlign("left");
                this.stickerView.invalidate();
            }
            // A filter of -1, which is 0xFFFFFFFF, tints the other alignment buttons opaque white.
            // Only the chosen button gets the selected color.
            this.alignLeftButton.setColorFilter(i1().getColor(ColorIds.SELECTED));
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
                this.stickerView.getSticker().setAlign("center");
                this.stickerView.invalidate();
            }
            this.alignLeftButton.setColorFilter(-1);
            this.alignCenterButton.setColorFilter(i1().getColor(ColorIds.SELECTED));
            this.alignRightButton.setColorFilter(-1);
        } else if (v == this.alignRightButton) {
            if (this.stickerTextView != null) {
                this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                this.stickerTextView.setAlign("right");
                this.stickerTextView.invalidate();
            }
            if (this.stickerView != null) {
                this.stickerView.getOnStickerActionListener().onStickerFlipped(this.stickerView);
                this.stickerView.getSticker().setAlign("right");
                this.stickerView.invalidate();
            }
            this.alignLeftButton.setColorFilter(-1);
            this.alignCenterButton.setColorFilter(-1);
            this.alignRightButton.setColorFilter(i1().getColor(ColorIds.SELECTED));
        } else if (v == this.alignIconRight) {
            // This button toggles bold.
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
                    // The return ends the click once bold is turned on. The off case falls through
                    // to the same end.
                    return;
                }
                this.stickerView.getSticker().setBold(false);
                this.alignIconRight.setImageResource(ResourceIds.BOLD_OFF);
                this.stickerView.invalidate();
            }
        } else if (v == this.capsButton) {
            // This button toggles italic by setting a horizontal skew.
            if (this.stickerTextView != null) {
                this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                // In Java, -0.0f == 0.0f is true, so either signed zero counts as upright. Any
                // other skew is treated as italic and reset to zero on the next click. Italic is a
                // skew of -0.2.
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
            // This button toggles underline.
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
                if (!this.stickerView.getSticker().isUnderLine()) {
                    this.stickerView.getSticker().setUnderLine(true);
                    this.stickerView.invalidate();
                    this.fontSizeButton.setImageResource(ResourceIds.UNDERLINE_ON);
                    return;
                }
                this.stickerView.getSticker().setUnderLine(false);
                this.fontSizeButton.setImageResource(ResourceIds.UNDERLINE_OFF);
                this.stickerView.invalidate();
            }
        } else if (v == this.boldIcon) {
            // This button toggles the strike-through line.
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
                if (!this.stickerView.getSticker().isDeleteLine()) {
                    this.stickerView.getSticker().setDeleteLine(true);
                    this.stickerView.invalidate();
                    this.boldIcon.setImageResource(ResourceIds.DELETE_LINE_ON);
                    return;
                }
                this.stickerView.getSticker().setDeleteLine(false);
                this.boldIcon.setImageResource(ResourceIds.DELETE_LINE_OFF);
                this.stickerView.invalidate();
            }
        } else if (v == this.colorTopIcon) {
            if (this.stickerTextView != null) {
                String tempText = this.stickerTextView.getText();
                if (!TextUtils.isEmpty(tempText)) {
                    this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                    // Only the input field receives the converted text here. The sticker's text is
                    // not set in this method. toUpperCase uses the default locale.
                    this.textInput.setText(tempText.toUpperCase());
                    this.textInput.requestFocus();
                    // Placeholder text is fully selected so that typing replaces it. Otherwise the
                    // caret goes to the original text's length.
                    if (isPlaceholderText()) {
                        this.textInput.selectAll();
                    } else {
                        this.textInput.setSelection(tempText.length());
                    }
                    this.colorTopIcon.setColorFilter(i1().getColor(ColorIds.SELECTED));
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
                    this.colorTopIcon.setColorFilter(i1().getColor(ColorIds.SELECTED));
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
                    this.colorMidIcon.setColorFilter(i1().getColor(ColorIds.SELECTED));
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
                    this.colorMidIcon.setColorFilter(i1().getColor(ColorIds.SELECTED));
                    this.capitalizeButton.setColorFilter(-1);
                }
            }
        } else if (v == this.capitalizeButton) {
            if (this.stickerTextView != null) {
                try {
                    String originalText = this.stickerTextView.getText();
                    if (!TextUtils.isEmpty(originalText)) {
                        this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                        String capsText = originalText.toLowerCase();
                        // Only the first character of the whole string is capitalized, not each
                        // word. For example, "hELLO wORLD" becomes "Hello world". The isEmpty
                        // check above keeps substring(0, 1) in range, and any exception is
                        // swallowed.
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
                        this.capitalizeButton.setColorFilter(i1().getColor(ColorIds.SELECTED));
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
                        this.capitalizeButton.setColorFilter(i1().getColor(ColorIds.SELECTED));
                    }
                } catch (Exception e) {
                }
            }
        } else if (v == this.colorIcon) {
            if (this.stickerTextView != null) {
                this.stickerTextView.getOnStickerTextActionListener().onTextEdited(this.stickerTextView);
                // getPoints is read as four x,y corner pairs, so it needs at least eight entries.
                // Corners (0,0), (100,0), (100,50) and (0,50) give the center (50,25).
                float[] pointArray = this.stickerTextView.getPoints();
                // rotate by 90 degrees around the center of the four corner points
                this.stickerTextView.getMarkMatrix().postRotate(90.0f,
                        (pointArray[0] + pointArray[2] + pointArray[4] + pointArray[6]) / 4.0f,
                        (pointArray[1] + pointArray[3] + pointArray[5] + pointArray[7]) / 4.0f);
                // Bounds are recomputed after the matrix changes, and the control buttons are
                // redrawn so that they follow the rotated frame.
                this.stickerTextView.updateBounds();
                this.stickerTextView.invalidate();
                this.controlButtonView.invalidate();
            }
        }
    }

    /**
     * Only user drags are applied. Calls to setProgress from code, such as the offset bar update
     * below, come back here with fromUser false and are ignored, so they cannot loop or overwrite
     * the sticker.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.stickerTextView != null && fromUser) {
            if (seekBar == this.fontSizeSeekBar) {
                // Font size is progress + 6, so the smallest size is 6. The input always shows the
                // unscaled size. Only the value given to the sticker is multiplied by
                // ImageUtil.zoomLevel when ImageUtil.isSoundOn is set.
                this.fontSizeInput.setText("" + (progress + 6));
                if (ImageUtil.isSoundOn) {
                    this.stickerTextView.setFontSize((((float) (progress + 6)) * ImageUtil.zoomLevel));
                } else {
                    this.stickerTextView.setFontSize(progress + 6);
                }
            } else if (seekBar == this.letterSpacingSeekBar) {
                NumberFormat decimalFormat = NumberFormat.getNumberInstance();
                decimalFormat.setMaximumFractionDigits(2);
                // Letter spacing is (progress - 200) * 0.001. Progress 200 gives 0, progress 0
                // gives -0.2, and progress 300 gives 0.1.
                float letterSpacing = ((float) (progress - 200)) * 0.001f;
                // With at most two fraction digits, tiny negatives round to "-0". For example,
                // progress 199 gives -0.001. Such values are shown as "0". The format follows the
                // default locale, so the decimal separator can vary.
                if (decimalFormat.format((double) letterSpacing).equals("-0")) {
                    this.letterSpacingInput.setText("0");
                } else {
                    this.letterSpacingInput.setText("" + decimalFormat.format((double) letterSpacing));
                }
                this.stickerTextView.setLetterSpacing(letterSpacing);
            } else if (seekBar == this.lineSpacingSeekBar) {
                // The line spacing multiplier is (progress + 5) * 0.1, so progress 0 gives 0.5 and
                // progress 5 gives 1.0. Rounding mode 4 is half-up at one decimal. This turns the
                // exact double, such as 0.30000000000000004, into "0.3".
                this.lineSpacingInput.setText("" + new BigDecimal((progress + 5) * 0.1).setScale(1, 4));
                this.stickerTextView.setspacingMult(((float) (progress + 5)) * 0.1f);
            } else if (seekBar == this.bendingSeekBar) {
                // Bending is progress - 100, so the bar's midpoint, 100, is a straight line. Lower
                // values give negative bending.
                this.bendingInput.setText("" + (progress - 100));
                this.stickerTextView.setBendingValue(progress - 100);
                // center the text along the bent path when the path is longer than the text
                if (this.stickerTextView.pathLength > this.stickerTextView.pathTextWidth) {
                    // The offset is half the spare path length, which centers the text. For
                    // example, pathLength 300 and pathTextWidth 120 give 90. The sticker gets the
                    // full value, but the bar and input are capped at 100: with 400 and 100, the
                    // sticker gets 150 while the bar shows 100.
                    int tempOffset = Math.round((this.stickerTextView.pathLength - this.stickerTextView.pathTextWidth) / 2.0f);
                    this.stickerTextView.setBendingOffsetXValue(tempOffset);
                    this.bendingOffsetXSeekBar.setProgress(tempOffset <= 100 ? tempOffset : 100);
                    this.bendingOffsetXInput.setText("" + (tempOffset <= 100 ? tempOffset : 100));
                }
                // Progress 100 means bending 0. In that case the offset is forced back to 0. This
                // must stay after the centering step so that it overrides the value just set.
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
            // After every change to a stickerTextView, the bounds are recomputed, because size,
            // spacing and bending alter the text's extent.
            this.stickerTextView.updateBounds();
            this.stickerTextView.invalidate();
            this.controlButtonView.invalidate();
        }

        // This is the same as stickerView != null && fromUser. When both targets are set, one drag
        // updates both of them. Unlike the other branch, this one does not call updateBounds.
        if (!(this.stickerView == null || !fromUser)) {
            if (seekBar == this.fontSizeSeekBar) {
                this.fontSizeInput.setText("" + (progress + 6));
                if (ImageUtil.isSoundOn) {
                    this.stickerView.getSticker().setFontSize((((float) (progress + 6)) * ImageUtil.zoomLevel));
                } else {
                    this.stickerView.getSticker().setFontSize(progress + 6);
                }
            } else if (seekBar == this.letterSpacingSeekBar) {
                NumberFormat decimalFormat2 = NumberFormat.getNumberInstance();
                decimalFormat2.setMaximumFractionDigits(2);
                float letterSpacing2 = ((float) (progress - 200)) * 0.001f;
                if (decimalFormat2.format((double) letterSpacing2).equals("-0")) {
                    this.letterSpacingInput.setText("0");
                } else {
                    this.letterSpacingInput.setText("" + decimalFormat2.format((double) letterSpacing2));
                }
                this.stickerView.getSticker().setLetterSpacing(letterSpacing2);
            } else if (seekBar == this.lineSpacingSeekBar) {
                this.lineSpacingInput.setText("" + new BigDecimal((progress + 5) * 0.1).setScale(1, 4));
                this.stickerView.getSticker().setSpacingMult(((float) (progress + 5)) * 0.1f);
            } else if (seekBar == this.bendingSeekBar) {
                this.bendingInput.setText("" + (progress - 100));
                this.stickerView.getSticker().setBendingValue(progress - 100);
                if (this.stickerView.getSticker().pathLength > this.stickerView.getSticker().pathTextWidth) {
                    int tempOffset2 = Math.round((this.stickerView.getSticker().pathLength - this.stickerView.getSticker().pathTextWidth) / 2.0f);
                    this.stickerView.getSticker().setBendingOffsetXValue(tempOffset2);
                    this.bendingOffsetXSeekBar.setProgress(tempOffset2 <= 100 ? tempOffset2 : 100);
                    this.bendingOffsetXInput.setText("" + (tempOffset2 <= 100 ? tempOffset2 : 100));
                }
                if (progress == 100) {
                    this.bendingOffsetXSeekBar.setProgress(0);
                    this.stickerView.getSticker().setBendingOffsetXValue(0);
                    this.bendingOffsetXInput.setText("0");
                }
            } else if (seekBar == this.bendingOffsetXSeekBar) {
                this.bendingOffsetXInput.setText("" + progress);
                this.stickerView.getSticker().setBendingOffsetXValue(progress);
            } else if (seekBar == this.bendingOffsetYSeekBar) {
                this.bendingOffsetYInput.setText("" + progress);
                this.stickerView.getSticker().setBendingOffsetYValue(progress);
            }
            this.stickerView.invalidate();
            this.controlButtonView.invalidate();
        }
    }

    /**
     * The listener is notified once when a drag starts, not on every progress step. It therefore
     * sees the state from before the drag.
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
     * InputMethodManager.isActive() with no view reports whether any view is active for the input
     * method. That is not strictly whether the keyboard is visible.
     */
    public boolean isKeyboardShown() {
        return this.inputMethodManager.isActive();
    }

    /**
     * This does nothing when there is no activity, no focused view, or no active input. Flag 2 is
     * HIDE_NOT_ALWAYS, so a keyboard that was shown explicitly stays open.
     */
    public void hideKeyboard() {
        if (!(G0() == null || G0().getCurrentFocus() == null || !isKeyboardShown())) {
            this.inputMethodManager.hideSoftInputFromWindow(G0().getCurrentFocus().getWindowToken(), 2);
        }
    }

    /**
     * A picked color applies only while overlayView is visible. Otherwise it is dropped.
     * updateTextPaint runs after the color is set so that the paint uses the new color. Any
     * exception is swallowed.
     */
    @Override
    public void onColorSelected(int color) {
        try {
            if (this.overlayView.getVisibility() == View.VISIBLE) {
                if (this.stickerTextView != null) {
                    this.stickerTextView.setFontColor(ColorPickerPreference.formatColor(color));
                    this.stickerTextView.updateTextPaint();
                    this.stickerTextView.invalidate();
                }
                if (this.stickerView != null) {
                    this.stickerView.getSticker().setFontColor(ColorPickerPreference.formatColor(color));
                    this.stickerView.getSticker().updateTextPaint();
                    this.stickerView.invalidate();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every call opens the shadow panel, moves the alpha bar to 50, and resets the shadow radius
     * to 5, replacing any earlier radius. Nothing is invalidated here.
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
            this.stickerView.getSticker().setShadowColor(TextEditFragment.formatColorHex(color));
            this.stickerView.getSticker().setShadowRadius(5.0f);
        }
    }

    /**
     * The outline width bar is moved to 5 only when it is at 0, so an existing width is kept.
     * outlineSizeSeekBar is used without a null check, unlike fontPanel.
     */
    public void applyStrokeColor(int color) {
        if (this.fontPanel != null) {
            this.fontPanel.setVisibility(View.VISIBLE);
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
     * Only the stickerTextView target is updated here. Any exception, for example from an unset
     * view, is swallowed.
     */
    public void applyTextBackgroundColor(int color) {

        try {
            if (this.fillPanel != null) {
                this.fillPanel.setVisibility(View.VISIBLE);
            }
            if (this.stickerTextView != null) {
                this.stickerTextView.setTextBackgroundColor(TextEditFragment.formatColorHex(color));
                this.stickerTextView.invalidate();
                // alpha 0..255 shown as 0..100 percent
                this.backgroundAlphaBar.setProgress((int) (((float) this.stickerTextView.getTextBackgroundAlpha()) / 2.55f));
                this.backgroundAlphaValue.setText(this.backgroundAlphaBar.getProgress() + "%");
                this.backgroundRadiusSeekBar.setProgress(this.stickerTextView.getTextBgCornerRadius());
                // The displayed radius is twice the bar progress, so progress 25 shows "50%".
                this.backgroundRadiusValue.setText((this.backgroundRadiusSeekBar.getProgress() * 2) + "%");
            }
        } catch (Exception e) {
        }
    }
}
