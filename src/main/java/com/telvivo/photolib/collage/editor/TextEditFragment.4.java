package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.collage.adapter.BackgroundAdapter;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.FontAdapter;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.common.code.util.FragmentUtil;
import com.image.singleselector.file.ImageUtil;

public class TextEditFragment extends BasePuzzleFragment implements BackgroundAdapter.OnBackgroundSelectListener,
        FontAdapter.OnFontSelectListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        HexColorFragment.ColorCallback, ColorListAdapter.OnColorPickedListener {

    private View rootView;
    private Context appContext;
    private EditText textInput;

    private LinearLayout bottomPanel;
    public ControlButtonView controlButtonView;
    private RecyclerView recyclerView;

    private boolean boldOn = false;
    private boolean colorMode = false;
    private boolean alignLeftOn = true;
    private boolean alignCenterOn = false;
    private boolean alignPanelActive = false;
    private boolean alignMode = false;
    private int bubbleInsetRight = 0;

    private ImageView boldIcon;
    private ImageView closeIcon;
    private ImageView alignLeftIcon;
    private ImageView alignCenterIcon;
    private ImageView alignIconLeft;
    private ImageView bubbleToggleIcon;
    private ImageView alignLeftIcon2;
    private ImageView alignCenterIcon2;
    private FrameLayout colorFrame;
    private ImageView colorPreviewView;
    private ImageView bulletIcon;
    private ImageView numberIcon;

    private StickerView stickerView;
    private StickerTextView stickerTextView;

    private final class FontClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Failures from hiding the keyboard are swallowed, so the panel switch still happens.
            try {
                FragmentUtil.hideSoftInput(getActivity());
            } catch (Exception e) {
            }
            // This resets the style flags to left alignment only, matching the left panel that is
            // shown below. refreshStyleIcons must follow so the icons match the flags.
            boldOn = false;
            colorMode = false;
            alignLeftOn = true;
            alignCenterOn = false;
            alignPanelActive = false;
            alignMode = false;
            refreshStyleIcons();
            mirrorLeftView.setVisibility(View.VISIBLE);
            alignPanel2.setVisibility(View.GONE);
            mirrorRightView.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.GONE);
            alignPanel3.setVisibility(View.GONE);
        }
    }

    private final class ColorTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                FragmentUtil.hideSoftInput(getActivity());
            } catch (Exception e) {
            }
            // Only alignPanelActive stays on, matching artPanel being the only panel shown below.
            boldOn = false;
            colorMode = false;
            alignLeftOn = false;
            alignCenterOn = false;
            alignPanelActive = true;
            alignMode = false;
            refreshStyleIcons();
            mirrorLeftView.setVisibility(View.GONE);
            alignPanel2.setVisibility(View.GONE);
            mirrorRightView.setVisibility(View.GONE);
            alignPanel.setVisibility(View.GONE);
            artPanel.setVisibility(View.VISIBLE);
            alignPanel3.setVisibility(View.GONE);
        }
    }

    // Turns the text (plain or bulleted) into a numbered list, one item per line.
    private void applyNumberedList() {
        // -1 as an ARGB int is opaque white. The numbered icon is highlighted and the bullet icon
        // is reset, so only one list style shows as active.
        bulletIcon.setColorFilter(-1);
        numberIcon.setColorFilter(getResources().getColor(ColorIds.highlight));
        String newText = "";
        if (stickerTextView != null) {
            // The edit listener is notified before the text is changed.
            stickerTextView.getOnStickerTextActionListener().onTextStickerEdit(stickerTextView);
            String currentText = stickerTextView.getText();
            if (!TextUtils.isEmpty(currentText)) {
                // A leading " • " marks bulleted text. Each bullet is 3 characters, so
                // substring(3) removes exactly the marker, and every line gets a " N. " marker
                // numbered by its position. Example: " • milk\n • eggs" becomes " 1. milk\n 2.
                // eggs".
                if (currentText.startsWith(" • ")) {
                    if (currentText.contains("\n")) {
                        // String.split drops trailing empty strings, so a final newline yields no
                        // extra item. The idx==0 branch only runs when there are at least two
                        // lines, because a single line is handled by the last-line branch first.
                        String[] lines = currentText.split("\n");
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
                        // There is no newline here, so replace() rewrites every " • " in the
                        // single line, not just the leading one.
                        newText = currentText.replace(" • ", " 1. ");
                    }
                } else if (currentText.startsWith(" 1. ")) {
                    if (currentText.contains("\n")) {
                        String[] lines = currentText.split("\n");
                        for (int idx = 0; idx < lines.length; idx++) {
                            if (idx == lines.length - 1) {
                                if (lines[idx].startsWith(" " + (idx + 1) + ". ")) {
                                    // A last line that holds nothing but its marker is dropped, so
                                    // a trailing empty item disappears. Example: " 1. a\n 2. "
                                    // becomes " 1. a\n", keeping the newline left by the previous
                                    // line.
                                    if (!lines[idx].equals(" " + (idx + 1) + ". ")) {
                                        // substring(4) matches the width of " 1. " through " 9. ".
                                        newText = newText + " " + (idx + 1) + ". " + lines[idx].substring(4);
                                    }
                                } else {
                                    newText = newText + " " + (idx + 1) + ". " + lines[idx];
                                }
                            } else if (idx == 0) {
                                // The first line is kept as is because the branch condition
                                // already proved it starts with " 1. ".
                                newText = lines[idx] + "\n";
                            } else if (lines[idx].startsWith(" " + (idx + 1) + ". ")) {
                                newText = newText + " " + (idx + 1) + ". " + lines[idx].substring(4) + "\n";
                            } else {
                                newText = newText + " " + (idx + 1) + ". " + lines[idx] + "\n";
                            }
                        }
                    } else {
                        // A single already-numbered line is left unchanged.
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
                stickerTextView.setText(newText);
                // The text length changes here, so the text sticker's bounds are recomputed before
                // it is redrawn.
                stickerTextView.updateBounds();
                stickerTextView.invalidate();
                controlButtonView.invalidate();
            } else {
                // Empty or null text becomes a bare first marker, so the list starts ready for
                // typing.
                stickerTextView.setText(" 1. ");
                stickerTextView.updateBounds();
                stickerTextView.invalidate();
                controlButtonView.invalidate();
            }
        }
        // This runs even when stickerTextView was handled above, so with both set, each gets the
        // conversion of its own text.
        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerEdit(stickerView);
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
        // This mirrors applyNumberedList: the bullet icon is highlighted and the numbered icon is
        // reset to white.
        bulletIcon.setColorFilter(getResources().getColor(ColorIds.highlight));
        numberIcon.setColorFilter(-1);
        String newText = "";
        if (stickerTextView != null) {
            stickerTextView.getOnStickerTextActionListener().onTextStickerEdit(stickerTextView);
            String currentText = stickerTextView.getText();
            if (!TextUtils.isEmpty(currentText)) {
                // Numbered text becomes bulleted. Only a line whose " N. " matches its own
                // position loses its 4-character marker; any other line gets " • " placed in front
                // of its existing content. Example: " 1. milk\n 2. eggs" becomes " • milk\n •
                // eggs".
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
                                newText = " • " + lines[idx].substring(4) + "\n";
                            } else if (lines[idx].startsWith(" " + (idx + 1) + ". ")) {
                                newText = newText + " • " + lines[idx].substring(4) + "\n";
                            } else {
                                newText = newText + " • " + lines[idx] + "\n";
                            }
                        }
                    } else {
                        // There is no newline here, so every " 1. " in the line is replaced.
                        newText = currentText.replace(" 1. ", " • ");
                    }
                } else if (currentText.startsWith(" • ")) {
                    if (currentText.contains("\n")) {
                        String[] lines = currentText.split("\n");
                        for (int idx = 0; idx < lines.length; idx++) {
                            if (idx == lines.length - 1) {
                                if (lines[idx].startsWith(" • ")) {
                                    // A last line that is only " • " is dropped. Example: " • a\n
                                    // • " becomes " • a\n".
                                    if (!lines[idx].equals(" • ")) {
                                        newText = newText + " • " + lines[idx].substring(3);
                                    }
                                } else {
                                    newText = newText + " • " + lines[idx];
                                }
                            } else if (idx == 0) {
                                // The first line already starts with " • " under this branch, so
                                // it is kept unchanged.
                                newText = lines[idx] + "\n";
                            } else if (lines[idx].startsWith(" • ")) {
                                newText = newText + " • " + lines[idx].substring(3) + "\n";
                            } else {
                                newText = newText + " • " + lines[idx] + "\n";
                            }
                        }
                    } else {
                        // A single already-bulleted line is left unchanged.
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
                // Empty or null text becomes a lone bullet marker.
                stickerTextView.setText(" • ");
                stickerTextView.updateBounds();
                stickerTextView.invalidate();
                controlButtonView.invalidate();
            }
        }
        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerEdit(stickerView);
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
        // The panel height is the base height plus 20dp for each line beyond the first, capped at
        // 80dp from five lines on. The base is ImageUtil.offsetY when it is non-zero and 392dp
        // otherwise. Zero, one or negative line counts get the base height. Example: 3 lines give
        // base + 40dp.
        int baseHeight;
        int extraHeight;
        // Nothing is resized unless FragmentUtil.isActivityValid accepts the current activity.
        if (!FragmentUtil.isActivityValid(getActivity())) {
            return;
        }
        if (stickerTextView != null) {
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
            // The line count comes from the sticker, not from textInput. Scrolling is only
            // attempted for stickers with two or more lines.
            if (lineCount >= 2) {
                Layout innerLayout = textInput.getLayout();
                // getLayout() is null before textInput has been laid out, and then no scroll
                // happens.
                if (innerLayout != null) {
                    // This is how far the bottom of the input's last line lies below the visible
                    // area. Example: line bottom 300, scrollY 50, height 200 gives 50, and the
                    // input scrolls by 50 plus 10dp.
                    int overflow = innerLayout.getLineBottom(textInput.getLineCount() - 1) - textInput.getScrollY() - textInput.getHeight();
                    if (overflow > 0) {
                        textInput.scrollBy(0, overflow + DensityUtil.dp2px(10.0f));
                    }
                }
            }
        }
        // When both stickers are set, this block runs second, so its height is the one that
        // remains on rootView.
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
     * Each icon shows the on or off image for its flag. This must be called after any change to
     * those flags.
     */
    private void refreshStyleIcons() {
        boldIcon.setImageResource(boldOn ? ResourceIds.boldOnIcon : ResourceIds.boldOffIcon);
        closeIcon.setImageResource(colorMode ? ResourceIds.closeOnIcon : ResourceIds.closeOffIcon);
        alignLeftIcon.setImageResource(alignLeftOn ? ResourceIds.alignLeftOnIcon : ResourceIds.alignLeftOffIcon);
        alignCenterIcon.setImageResource(alignCenterOn ? ResourceIds.alignCenterOnIcon : ResourceIds.alignCenterOffIcon);
        alignIconLeft.setImageResource(alignPanelActive ? ResourceIds.alignPanelOnIcon : ResourceIds.alignPanelOffIcon);
        bubbleToggleIcon.setImageResource(alignMode ? ResourceIds.alignModeOnIcon : ResourceIds.alignModeOffIcon);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. The text
     * sticker is only notified once it is non-null, and stickerView is handled independently.
     */
    private void applyTextColor(String hexColor) {
        Bitmap originalBitmap;
        Bitmap coloredBitmap;
        if (stickerTextView != null) {
            stickerTextView.getOnStickerTextActionListener().onTextStickerEdit(stickerTextView);
            originalBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.colorSwatch);
            // copy(..., true) produces a mutable bitmap, which eraseColor requires. The swatch is
            // then filled entirely with the chosen color to act as a preview.
            coloredBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            coloredBitmap.eraseColor(Color.parseColor(hexColor));
            // The string compare is exact and case-sensitive. Only "#010101" gets
            // blackColorBackground, and any other value clears the frame background with resource
            // id 0.
            if (hexColor.equals("#010101")) {
                colorFrame.setBackgroundResource(ResourceIds.blackColorBackground);
            } else {
                colorFrame.setBackgroundResource(0);
            }
            colorPreviewView.setImageBitmap(coloredBitmap);
            stickerTextView.setFontColor(hexColor);
            // Setting a solid color removes any gradient, so the two are never applied together.
            stickerTextView.clearGradient();
            stickerTextView.invalidate();
        }
        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerEdit(stickerView);
            originalBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.colorSwatch);
            coloredBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            coloredBitmap.eraseColor(Color.parseColor(hexColor));
            if (hexColor.equals("#010101")) {
                colorFrame.setBackgroundResource(ResourceIds.blackColorBackground);
            } else {
                colorFrame.setBackgroundResource(0);
            }
            colorPreviewView.setImageBitmap(coloredBitmap);
            stickerView.getSticker().setFontColor(hexColor);
            stickerView.getSticker().clearGradient();
            stickerView.invalidate();
        }
    }

    /**
     * The text sticker is only changed when it has an edit listener. The stickerView branch calls
     * its listener without that check.
     */
    private void applyFontPath(String fontPath) {
        if (stickerTextView != null && stickerTextView.getOnStickerTextActionListener() != null) {
            stickerTextView.getOnStickerTextActionListener().onTextStickerEdit(stickerTextView);
            stickerTextView.setFontPath(fontPath);
            // A new font changes the text metrics, so the text sticker's bounds are recomputed
            // before it is redrawn.
            stickerTextView.updateBounds();
            stickerTextView.invalidate();
            controlButtonView.invalidate();
        }
        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerEdit(stickerView);
            stickerView.getSticker().setFontPath(fontPath);
            stickerView.invalidate();
            controlButtonView.invalidate();
        }
    }

    /**
     * This works like applyFontPath, but the path is resolved from fontIndex through getFontPath
     * using the application context. The lookup runs once for each sticker that is set.
     */
    private void applyFontByIndex(int fontIndex) {
        if (stickerTextView != null && stickerTextView.getOnStickerTextActionListener() != null) {
            stickerTextView.getOnStickerTextActionListener().onTextStickerEdit(stickerTextView);
            stickerTextView.setFontPath(getFontPath(appContext.getApplicationContext(), fontIndex));
            stickerTextView.updateBounds();
            stickerTextView.invalidate();
            controlButtonView.invalidate();
        }
        if (stickerView != null) {
            stickerView.getOnStickerActionListener().onStickerEdit(stickerView);
            stickerView.getSticker().setFontPath(getFontPath(appContext.getApplicationContext(), fontIndex));
            stickerView.invalidate();
            controlButtonView.invalidate();
        }
    }
}
