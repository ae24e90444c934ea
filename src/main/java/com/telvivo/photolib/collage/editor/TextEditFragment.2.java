package com.telvivo.photolib.collage.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.ColorAdapter;
import com.telvivo.photolib.collage.adapter.ShapeAdapter;
import com.telvivo.photolib.collage.adapter.BackgroundAdapter;
import com.telvivo.photolib.collage.adapter.FontAdapter;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.ColorGridAdapter;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.example.fontlibs.ArtAdapter;
import com.example.fontlibs.BubbleAdapter;
import com.example.fontlibs.StyleItemAdapter;
import com.image.singleselector.file.ImageUtil;
import java.text.NumberFormat;

/**
 * Fragment holding the text styling controls. It takes the background, font, colour, hex colour
 * and seek bar callbacks, and its receiver reloads the controls from the selected sticker's
 * current style.
 */
public class TextEditFragment extends BasePuzzleFragment implements
        BackgroundAdapter.OnBackgroundSelectListener, FontAdapter.OnFontSelectListener,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        HexColorFragment.ColorCallback,
        ColorListAdapter.OnColorPickedListener {
    /**
     * Read by the add action, where values 1 to 6 each replay one icon's click.
     */
    public int selectedIndex;
    private ImageView alignLeftIcon, alignCenterIcon, alignIconLeft,
            alignLeftIcon2, alignCenterIcon2, alignIconRight,
            capitalizeButton, colorTopIcon, colorMidIcon,
            boldIcon, capsButton, alignLeftButton, alignCenterButton, alignRightButton;
    /**
     * Set from stickerTextView when the add action arrives.
     */
    private String currentText;
    private SeekBar backgroundRadiusSeekBar, alphaSeekBar, shadowX, shadowSeekBar, outlineSizeSeekBar, lineSpacingSeekBar,
            letterSpacingSeekBar, bendingSeekBar, bendingOffsetXSeekBar, bendingOffsetYSeekBar, backgroundAlphaBar, fontSizeSeekBar;
    private TextView alphaValueText, shadowXValue, shadowYValue, outlineSizeValue;
    private EditText lineSpacingInput, letterSpacingInput, bendingInput, bendingOffsetXInput, bendingOffsetYInput, fontSizeInput;
    private ColorAdapter colorAdapter;
    private ColorGridAdapter shadowColorAdapter;
    private ShapeAdapter backgroundColorAdapter;
    private BackgroundAdapter colorAdapter2;
    private BubbleAdapter bubbleAdapter;
    private ArtAdapter artAdapter;
    /**
     * May be null, in which case the receiver skips this sticker's sync block.
     */
    private StickerTextView stickerTextView;
    /**
     * Reloads the panel's controls from the selected text sticker's style. Both actions read the
     * same extras and sticker state. Only the add action also captures the text and replays the
     * click for selectedIndex. Every exception inside is caught and dropped. A failure partway
     * therefore keeps the controls already written and skips everything after it.
     */
    public BroadcastReceiver textUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only this action records the sticker's text into currentText, and only when
                // stickerTextView is set.
                if ("receiver_addtextfragment".equals(intent.getAction())) {
                    if (stickerTextView != null) {
                        currentText = stickerTextView.getText();
                    }
                    // Replays a click on the icon for selectedIndex 1 to 6. Any other value clicks
                    // nothing.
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
                    // Both actions turn off the collage controller's edit mode and set the title
                    // before touching any control.
                    puzzleActivity.collageController.setEditMode(false);
                    puzzleActivity.titleText.setText("Edit Text");
                    String alignText = intent.getStringExtra("align");
                    boolean isBold = intent.getBooleanExtra("isBold", false);
                    boolean isUnderLined = intent.getBooleanExtra("isUnderLine", false);
                    boolean isDeleteLine = intent.getBooleanExtra("isDeleteLine", false);
                    float skewX = intent.getFloatExtra("skewX", 0);
                    // Defaults for missing extras: font size 40 and stroke size 0.1. Every other
                    // number here defaults to 0, and missing strings stay null.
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
                    if (isBold) {
                        alignIconRight.setImageResource(ResourceIds.boldOn);
                    } else {
                        alignIconRight.setImageResource(ResourceIds.boldOff);
                    }
                    // -0 is the int 0 here, and both 0.0f and -0.0f compare equal to it. Only a
                    // non-zero skew shows italic as on.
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
                    // A null align clears all three buttons. A value other than "left", "center"
                    // or "right" leaves their filters as they were.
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
                    // getNumberInstance follows the default locale, so the decimal separator can
                    // be a comma, e.g. "0,12".
                    NumberFormat df = NumberFormat.getNumberInstance();
                    df.setMaximumFractionDigits(2);
                    // Letter spacing is shifted by 0.2 and scaled by 1000, so -0.2 maps to
                    // progress 0, 0 to 200 and 0.1 to 300. The int cast truncates toward zero, so
                    // a product just under a whole number lands one step low.
                    letterSpacingSeekBar.setProgress((int) ((letterSpacingFloat + 0.2f) * 1000));
                    // The field shows the raw spacing, not the progress, with at most two
                    // decimals, so 0.1234 shows as "0.12".
                    letterSpacingInput.setText(df.format(letterSpacingFloat));
                    NumberFormat decimalFormat = NumberFormat.getNumberInstance();
                    decimalFormat.setMaximumFractionDigits(1);
                    // The line spacing multiplier is offset by 0.5 and scaled by 10, so 1.0 maps
                    // to 5 and 1.5 to 10. The default extra of 0 gives -5, which the SeekBar
                    // clamps to its minimum, while the text field still shows "0".
                    lineSpacingSeekBar.setProgress((int) ((lineSpacingFloat - 0.5) * 10));
                    lineSpacingInput.setText(decimalFormat.format(lineSpacingFloat));
                    // The shadow radius is scaled by 10 and shown as a percent, so 2.5 gives
                    // progress 25 and "25%". The label reads the progress back, so it shows the
                    // clamped value when the radius is outside the bar's range.
                    alphaSeekBar.setProgress((int) (alphaFloat * 10));
                    alphaValueText.setText(alphaSeekBar.getProgress() + "%");
                    // Progress 100 is the zero point, and the label is the signed distance from
                    // it. shadowX 1.5 gives 115 and "15%", and -3 gives 70 and "-30%". The cast
                    // truncates toward zero, so -0.25 gives 97.5 → 97 and "-3%". Reading the
                    // progress back keeps the label in step with any clamping by the bar.
                    shadowX.setProgress((int) ((shadowXFloat * 10) + 100));
                    int progress = shadowX.getProgress();
                    if (progress == 100) {
                        shadowXValue.setText("0%");
                    } else if (progress > 100) {
                        shadowXValue.setText((progress - 100) + "%");
                    } else if (progress < 100) {
                        shadowXValue.setText("-" + (100 - progress) + "%");
                    }
                    // Same centring at 100 as the X offset, for the vertical shadow offset.
                    shadowSeekBar.setProgress((int) ((shadowYFloat * 10) + 100));
                    int progressY = shadowSeekBar.getProgress();
                    if (progressY == 100) {
                        shadowYValue.setText("0%");
                    } else if (progressY > 100) {
                        shadowYValue.setText((progressY - 100) + "%");
                    } else if (progressY < 100) {
                        shadowYValue.setText("-" + (100 - progressY) + "%");
                    }
                    // The stroke size is truncated, not rounded, before it becomes progress, and
                    // the label is progress × 10 shown as a percent. The default of 0.1 gives
                    // progress 0 and "0%"; 3.7 gives 3 and "30%".
                    outlineSizeSeekBar.setProgress((int) outlineSizeFloat);
                    outlineSizeValue.setText((outlineSizeSeekBar.getProgress() * 10) + "%");
                    // A zero bend resets the bar to its centre of 100 and the X offset to 0,
                    // ignoring any bendingValueOffsetX extra. A non-zero bend is stored centred at
                    // 100, so 20 gives progress 120. The text field then shows 120, not 20, while
                    // the zero case shows 0.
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
                    // The Y offset is written whether or not the bend is zero.
                    bendingOffsetYSeekBar.setProgress(bendingValueOffsetY);
                    bendingOffsetYInput.setText("" + bendingValueOffsetY);
                    // fontPanel is shown whenever the strokeColor extra exists, even as an empty
                    // string. Only a missing extra hides it.
                    if (strokeColorPaint == null) {
                        fontPanel.setVisibility(View.GONE);
                    } else {
                        fontPanel.setVisibility(View.VISIBLE);
                    }
                    // Same presence rule for shadowPanel and the shadowColor extra.
                    if (shadowColor == null) {
                        shadowPanel.setVisibility(View.GONE);
                    } else {
                        shadowPanel.setVisibility(View.VISIBLE);
                    }
                    // The stickerTextView and stickerView blocks are independent and both run when
                    // both are set. The stickerView block runs second, so its selections overwrite
                    // those in the shared colour, shadow, font-colour, font, art and bubble
                    // adapters. Background colour, alpha and corner radius are written only in
                    // this block.
                    if (stickerTextView != null) {
                        stickerTextView.setStrokeColor(strokeColorPaint);
                        stickerTextView.setShadowColor(shadowColor);
                        String backgroundColor = intent.getStringExtra("backgroundColor");
                        int backgroundAlpha = intent.getIntExtra("backgroundAlpha", 255);
                        int bgCornerRadius = intent.getIntExtra("bgCornerRadius", 0);
                        stickerTextView.setTextBackgroundColor(backgroundColor);
                        stickerTextView.setTextBackgroundAlpha(backgroundAlpha);
                        stickerTextView.setTextBgCornerRadius(bgCornerRadius);
                        // Converts a 0–255 alpha to a 0–100 bar with truncation, so 255 gives 100
                        // and 128 gives 50 (50.2 truncated). A missing extra defaults to 255,
                        // which fills the bar.
                        backgroundAlphaBar.setProgress((int) (backgroundAlpha / 2.55f));
                        backgroundRadiusSeekBar.setProgress(bgCornerRadius);
                        // Palette shared by the stroke, shadow and background colour lists. The
                        // adapter position is index + 2, so the 50 entries fill positions 2 to 51
                        // and the first two adapter slots do not come from this list. Entries are
                        // lowercase hex without '#'. Matching is a case-sensitive compare against
                        // "#" + entry, so "#FFFFFF" finds nothing.
                        String[] strArrColor = {"ffffff", "000000", "7f7f7f", "cccccc", "a91718", "fceff9", "ffe1f1", "ff58a3", "ff9899", "ff6766", "c12534", "fe653c", "fe9900", "fdcd0b", "fdd45f", "fedfa6", "fceec9", "ffff01",
                                "fbffc2", "c2d1b4", "aaff03", "c6c569", "9bab52", "24c752", "55cfb6", "689902", "688d6c", "9bc4ca",
                                "b4d1d7", "84d6fe", "cde9ff", "e4f0ff", "dcd7eb", "b6bbd8", "adaad9", "85a0cb", "7f97d7",
                                "414dce", "8e71ff", "c969f7", "8b2d9d", "3f0068", "473f34", "56361f", "69311a", "3b1e32",
                                "461519", "223931", "18231d", "172a30"};
                        // A null or empty stroke colour clears the selection with -1. A colour not
                        // in the palette leaves the previous selection and skips
                        // notifyDataSetChanged.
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
                        // Same lookup and clearing rule as the stroke colour, for the shadow list.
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
                        // Same lookup and clearing rule, for the background colour list.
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
                        // Unlike the palette above, an index here is the adapter position itself
                        // with no offset, and entries are uppercase. The first three entries are
                        // empty. Positions 2 and 8 are set directly below, and slots 25 to 40 are
                        // the gradient pairs matched further down.
                        String[] gradientColors = new String[]{"", "", "", "FFFFFF", "D9D9D9", "A6A6A6", "747474", "545454", "010101", "F63A39",
                                "FB597E", "FF65C3", "D572F0", "8449FD", "5D17EB", "516FFF", "29A8F5", "1FFFFF",
                                "62DBCC", "72DF44", "CCE17C", "FEF102", "F8C06B", "FAA36E", "C9AD7B"};
                        // No start gradient means a solid font colour. "#000000" goes to position
                        // 8, and "#00000000", with zero alpha in #AARRGGBB form, goes to position
                        // 2, before the list is searched. A colour not in the list leaves the
                        // previous selection. fontColor must not be null here, because equals on
                        // null throws and the outer catch ends the update.
                        if (TextUtils.isEmpty(startColor)) {
                            if (fontColor.equals("#000000")) {
                                colorAdapter2.selectedPosition = 8;
                                colorAdapter2.notifyDataSetChanged();
                            } else if (fontColor.equals("#00000000")) {
                                colorAdapter2.selectedPosition = 2;
                                colorAdapter2.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < gradientColors.length; i++) {
                                    if (fontColor.equals("#" + gradientColors[i])) {
                                        colorAdapter2.selectedPosition = i;
                                        colorAdapter2.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Both the start and end colours must match a pair. Any other pair,
                            // including a known start with a different end, selects position 0.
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
                            colorAdapter2.selectedPosition = pos;
                            colorAdapter2.notifyDataSetChanged();
                        }
                        // A stroke style position of -1 selects the first entry. Any other value
                        // is passed through as the index.
                        if (stickerTextView.getStrokeStylePosition() == -1) {
                            fontFamily.setSelectedIndex(0);
                        } else {
                            fontFamily.setSelectedIndex(stickerTextView.getStrokeStylePosition());
                        }
                        fontFamily.notifyDataSetChanged();
                        artAdapter.setSelectedPosition(stickerTextView.getArtStylePosition());
                        artAdapter.notifyDataSetChanged();
                        bubbleAdapter.setSelectedPosition(stickerTextView.getBubbleStylePosition());
                        bubbleAdapter.notifyDataSetChanged();
                        String text = stickerTextView.getText();
                        // The case buttons mirror the text, checked in this order. All upper
                        // highlights colorTopIcon and all lower highlights colorMidIcon. An upper
                        // first character with a lower rest highlights capitalizeButton. Anything
                        // else highlights none. Text that passes both of the first two tests
                        // highlights only colorTopIcon.
                        if (isUpperAlphaNumeric(text)) {
                            colorTopIcon.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            colorMidIcon.setColorFilter(Color.WHITE);
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else if (isLowerAlphaNumeric(text)) {
                            colorTopIcon.setColorFilter(Color.WHITE);
                            colorMidIcon.setColorFilter(getResources().getColor(ColorIds.selectedColor));
                            capitalizeButton.setColorFilter(Color.WHITE);
                        } else {
                            // substring(0, 1) needs at least one character. An empty string throws
                            // here, and the outer catch drops the font size sync and the
                            // stickerView block that follow.
                            String firstChar = text.substring(0, 1);
                            String restChars = text.substring(1);
                            // capitalizeButton is highlighted only when the first character passes
                            // the upper test and the rest passes the lower test. The branches are
                            // in the opposite order from the stickerView block below but give the
                            // same result.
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
                        stickerTextView.getMarkMatrix().getValues(values);
                        // Recovers the sticker's uniform scale by taking the rotation out of its
                        // matrix. For a matrix that is only rotation plus uniform scale, MSCALE_X
                        // is s·cos(a) and MSKEW_X is -s·sin(a), so atan2 gives the angle and
                        // MSCALE_X / cos(angle) gives s. Example: s = 2 at 30°, MSCALE_X ≈ 1.732,
                        // MSKEW_X = -1, angle = -30°, and 1.732 / 0.866 = 2. Near ±90° both
                        // MSCALE_X and the cosine approach zero, so the quotient rests on
                        // rounding.
                        double radians = Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]);
                        double degrees = Math.toDegrees(radians);
                        float scale = (float) (values[Matrix.MSCALE_X] / Math.cos(Math.toRadians(degrees)));
                        // The bar's progress is the on-screen size minus 6, so progress 0 means
                        // size 6, while the text field shows the size itself. Example without
                        // ImageUtil.isSoundOn: fontSize 40 at scale 1.5 gives 60, so progress is
                        // 54 and the field shows "60". With ImageUtil.isSoundOn set, the product
                        // is first divided by ImageUtil.zoomLevel, so a zoomLevel of 2 turns 60
                        // into 30 and progress 24.
                        if (ImageUtil.isSoundOn) {
                            fontSizeSeekBar.setProgress(Math.round((textSizeFloat * scale) / ImageUtil.zoomLevel - 6));
                            fontSizeInput.setText("" + Math.round((textSizeFloat * scale) / ImageUtil.zoomLevel));
                        } else {
                            fontSizeSeekBar.setProgress(Math.round((textSizeFloat * scale) - 6));
                            fontSizeInput.setText("" + Math.round((textSizeFloat * scale)));
                        }
                    }
                    // Mirrors the stickerTextView block but leaves the background colour list,
                    // alpha and corner radius untouched, and has no font size sync.
                    if (stickerView != null) {
                        stickerView.getSticker().setStrokeColor(strokeColorPaint);
                        stickerView.getSticker().setShadowColor(shadowColor);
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
                        String fontColor = stickerView.getSticker().getFontColor();
                        String startColor = stickerView.getSticker().getStartGradientColor();
                        String endColor = stickerView.getSticker().getEndGradientColor();
                        String[] gradientColors = new String[]{"", "", "", "FFFFFF", "D9D9D9", "A6A6A6", "747474", "545454", "010101", "F63A39",
                                "FB597E", "FF65C3", "D572F0", "8449FD", "5D17EB", "516FFF", "29A8F5", "1FFFFF",
                                "62DBCC", "72DF44", "CCE17C", "FEF102", "F8C06B", "FAA36E", "C9AD7B"};
                        if (TextUtils.isEmpty(startColor)) {
                            if (fontColor.equals("#000000")) {
                                colorAdapter2.selectedPosition = 8;
                                colorAdapter2.notifyDataSetChanged();
                            } else if (fontColor.equals("#00000000")) {
                                colorAdapter2.selectedPosition = 2;
                                colorAdapter2.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < gradientColors.length; i++) {
                                    if (fontColor.equals("#" + gradientColors[i])) {
                                        colorAdapter2.selectedPosition = i;
                                        colorAdapter2.notifyDataSetChanged();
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
                            colorAdapter2.selectedPosition = pos;
                            colorAdapter2.notifyDataSetChanged();
                        }
                        if (stickerView.getSticker().getStrokeStylePosition() == -1) {
                            fontFamily.setSelectedIndex(0);
                        } else {
                            fontFamily.setSelectedIndex(stickerView.getSticker().getStrokeStylePosition());
                        }
                        fontFamily.notifyDataSetChanged();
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
                    puzzleActivity.collageController.setEditMode(false);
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
                    NumberFormat df = NumberFormat.getNumberInstance();
                    df.setMaximumFractionDigits(2);
                    // Same mapping as the add action: -0.2 → 0, 0 → 200.
                    letterSpacingSeekBar.setProgress((int) ((letterSpacingFloat + 0.2f) * 1000));
                    letterSpacingInput.setText(df.format(letterSpacingFloat));
                    NumberFormat decimalFormat = NumberFormat.getNumberInstance();
                    decimalFormat.setMaximumFractionDigits(1);
                    // Same mapping as the add action: 1.0 → 5, with the default 0 clamped.
                    lineSpacingSeekBar.setProgress((int) ((lineSpacingFloat - 0.5) * 10));
                    lineSpacingInput.setText(decimalFormat.format(lineSpacingFloat));
                    alphaSeekBar.setProgress((int) (alphaFloat * 10));
                    alphaValueText.setText(alphaSeekBar.getProgress() + "%");
                    // Same centring at 100 as the add action: 1.5 → "15%", -3 → "-30%".
                    shadowX.setProgress((int) ((shadowXFloat * 10) + 100));
                    int progress = shadowX.getProgress();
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
                    // Truncated as in the add action: 0.1 → 0 → "0%".
                    outlineSizeSeekBar.setProgress((int) outlineSizeFloat);
                    outlineSizeValue.setText((outlineSizeSeekBar.getProgress() * 10) + "%");
                    // Same bend rule as the add action: zero centres at 100 and resets the X
                    // offset, and 20 gives 120 in both the bar and the field.
                    if (bendingValue == 0) {
                        bendingSeekBar.setProgress(100);
                        bendingInput.setText("" + bendingValue);
                        bendingOffsetXSeekBar.setProgress(0);
                        bendingOffsetXInput.setText("0");
                    } else {
                        int bendingProgress = 100 + bendingValue;
                        bendingSeekBar.setProgress(bendingProgress);
                        bendingInput.setText("" + bendingProgress);
                        bendingOffsetXSeekBar.setProgress(bendingValueOffsetX);
                        bendingOffsetXInput.setText("" + bendingValueOffsetX);
                    }
                    bendingOffsetYSeekBar.setProgress(bendingValueOffsetY);
                    bendingOffsetYInput.setText("" + bendingValueOffsetY);
                    if (strokeColorPaint == null) {
                        fontPanel.setVisibility(View.GONE);
                    } else {
                        fontPanel.setVisibility(View.VISIBLE);
                    }

                    if (shadowColor == null) {
                        shadowPanel.setVisibility(View.GONE);
                    } else {
                        shadowPanel.setVisibility(View.VISIBLE);
                    }

                    if (stickerTextView != null) {
                        stickerTextView.setStrokeColor(strokeColorPaint);
                        stickerTextView.setShadowColor(shadowColor);
                        String backgroundColor = intent.getStringExtra("backgroundColor");
                        int backgroundAlpha = intent.getIntExtra("backgroundAlpha", 255);
                        int bgCornerRadius = intent.getIntExtra("bgCornerRadius", 0);

                        stickerTextView.setTextBackgroundColor(backgroundColor);
                        stickerTextView.setTextBackgroundAlpha(backgroundAlpha);
                        stickerTextView.setTextBgCornerRadius(bgCornerRadius);

                        // Same truncating 0–255 to 0–100 conversion as the add action.
                        backgroundAlphaBar.setProgress((int) (backgroundAlpha / 2.55f));
                        backgroundRadiusSeekBar.setProgress(bgCornerRadius);

                        // Same palette rule: position = index + 2, with lowercase, case-sensitive
                        // matching.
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

                        String[] gradientColors = new String[]{"", "", "", "FFFFFF", "D9D9D9", "A6A6A6", "747474", "545454", "010101", "F63A39",
                                "FB597E", "FF65C3", "D572F0", "8449FD", "5D17EB", "516FFF", "29A8F5", "1FFFFF",
                                "62DBCC", "72DF44", "CCE17C", "FEF102", "F8C06B", "FAA36E", "C9AD7B"};

                        // Same solid-colour rule: "#000000" → 8, "#00000000" → 2, and fontColor
                        // must not be null.
                        if (TextUtils.isEmpty(startColor)) {
                            if (fontColor.equals("#000000")) {
                                colorAdapter2.selectedPosition = 8;
                                colorAdapter2.notifyDataSetChanged();
                            } else if (fontColor.equals("#00000000")) {
                                colorAdapter2.selectedPosition = 2;
                                colorAdapter2.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < gradientColors.length; i++) {
                                    if (fontColor.equals("#" + gradientColors[i])) {
                                        colorAdapter2.selectedPosition = i;
                                        colorAdapter2.notifyDataSetChanged();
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
                            colorAdapter2.selectedPosition = pos;
                            colorAdapter2.notifyDataSetChanged();
                        }
                        if (stickerTextView.getStrokeStylePosition() == -1) {
                            fontFamily.setSelectedIndex(0);
                        } else {
                            fontFamily.setSelectedIndex(stickerTextView.getStrokeStylePosition());
                        }
                        fontFamily.notifyDataSetChanged();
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
                        } else {
                            // As in the add action, an empty text throws here and ends the update.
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
                        // Same rotation-free scale as the add action: s = 2 at 30° gives 1.732 /
                        // 0.866 = 2.
                        stickerTextView.getMarkMatrix().getValues(values);
                        double radians = Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]);
                        double degrees = Math.toDegrees(radians);
                        float scale = (float) (values[Matrix.MSCALE_X] / Math.cos(Math.toRadians(degrees)));
                        // Progress is the size minus 6: 40 at scale 1.5 gives 60 in the field and
                        // 54 on the bar.
                        if (ImageUtil.isSoundOn) {
                            fontSizeSeekBar.setProgress(Math.round((textSizeFloat * scale) / ImageUtil.zoomLevel - 6));
                            fontSizeInput.setText("" + Math.round((textSizeFloat * scale) / ImageUtil.zoomLevel));
                        } else {
                            fontSizeSeekBar.setProgress(Math.round((textSizeFloat * scale) - 6));
                            fontSizeInput.setText("" + Math.round((textSizeFloat * scale)));
                        }
                    }
                    // As in the add action, this runs after the stickerTextView block and
                    // overwrites the shared adapters' selections.
                    if (stickerView != null) {
                        stickerView.getSticker().setStrokeColor(strokeColorPaint);
                        stickerView.getSticker().setShadowColor(shadowColor);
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
                        String fontColor = stickerView.getSticker().getFontColor();
                        String startColor = stickerView.getSticker().getStartGradientColor();
                        String endColor = stickerView.getSticker().getEndGradientColor();

                        String[] gradientColors = new String[]{"", "", "", "FFFFFF", "D9D9D9", "A6A6A6", "747474", "545454", "010101", "F63A39",
                                "FB597E", "FF65C3", "D572F0", "8449FD", "5D17EB", "516FFF", "29A8F5", "1FFFFF",
                                "62DBCC", "72DF44", "CCE17C", "FEF102", "F8C06B", "FAA36E", "C9AD7B"};

                        if (TextUtils.isEmpty(startColor)) {
                            if (fontColor.equals("#000000")) {
                                colorAdapter2.selectedPosition = 8;
                                colorAdapter2.notifyDataSetChanged();
                            } else if (fontColor.equals("#00000000")) {
                                colorAdapter2.selectedPosition = 2;
                                colorAdapter2.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < gradientColors.length; i++) {
                                    if (fontColor.equals("#" + gradientColors[i])) {
                                        colorAdapter2.selectedPosition = i;
                                        colorAdapter2.notifyDataSetChanged();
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
                            colorAdapter2.selectedPosition = pos;
                            colorAdapter2.notifyDataSetChanged();
                        }
                        if (stickerView.getSticker().getStrokeStylePosition() == -1) {
                            fontFamily.setSelectedIndex(0);
                        } else {
                            fontFamily.setSelectedIndex(stickerView.getSticker().getStrokeStylePosition());
                        }
                        fontFamily.notifyDataSetChanged();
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
                        } else {
                            // substring(0, 1) throws on an empty text, and the outer catch ends
                            // the update.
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
    private ImageView bubbleToggleIcon, styleIcon, fontSizeButton, colorIcon, colorIcon2;
    private int backgroundColorIndex = 0;
    private boolean isEditing = false;
    private boolean isShowing = false;
    private boolean isDeleteLineEnabled = false;
    private LinearLayout shadowPanel, fontPanel;
    private RecyclerView recyclerView;
    private LinearLayout bottomPanel, optionPanel;
    /**
     * May be null, in which case the receiver skips this sticker's sync block.
     */
    private StickerView stickerView;
    private int bubbleInsetLeft = 0, bubbleInsetTop = 0, bubbleInsetRight = 0;
    private StyleItemAdapter fontFamily;
    private FrameLayout closeOverlayFrame;
    private PuzzleActivity puzzleActivity2;
}
