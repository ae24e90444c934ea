/*
 * Panel whose seek bar sets transparency on stickers in the PuzzleActivity given through
 * setPuzzleActivity. The targets are chosen in order: the multi-selection if active, else the
 * group selection, else the activity's current view. Image stickers take the value through
 * setTransparency. Text stickers get it written into the alpha byte of their hex font colour
 * string. setProgress moves the bar and its label without touching any sticker.
 */
package com.telvivo.photolib.collage.editor;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import androidx.collection.ArraySet;

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;

import java.util.ArrayList;

public class StickerAlphaFragment extends Fragment {
    private PuzzleActivity puzzleActivity;
    private ArrayList<View> chosenViews;
    private View rootView;
    private TextView valueText;

    private SeekBar seekBar;
    private ArraySet<Integer> integerCache = new ArraySet<>();
    private SparseIntArray levelCache = new SparseIntArray();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView comes from onCreateView; the height is fixed at 95 dp, the same value
        // resetPanelHeight restores.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.height = DensityUtil.dp2px(95);
        rootView.setLayoutParams(params);
        seekBar = rootView.findViewById(ViewIds.Dc);
        valueText = rootView.findViewById(ViewIds.Ec);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int alpha, boolean fromUser) {
                // Only user drags change stickers, so the programmatic setProgress call leaves
                // them untouched.
                if (!fromUser) return;
                // Any exception during an update is caught and discarded, and the views not yet
                // reached in that pass keep their old values.
                try {
                    valueText.setText(String.valueOf(alpha));
                    if (puzzleActivity.getControlButtonView().isMultiSelected()) {
                        for (View view : puzzleActivity.getControlButtonView().getChosenViewSet()) {
                            if (view instanceof StickerView) {
                                ((StickerView) view).setTransparency(alpha);
                                ((StickerView) view).invalidate();
                            } else if (view instanceof StickerTextView) {
                                // Colours are handled as 7-character "#RRGGBB" or 9-character
                                // "#AARRGGBB" strings. Other lengths keep their colour but are
                                // still invalidated.
                                String fontColor = ((StickerTextView) view).getFontColor();
                                if (fontColor.length() == 7) {
                                    // Values up to 16 become the prefix "00". For 17 to 255,
                                    // Integer.toHexString yields two digits, e.g. 128 on "#FF0000"
                                    // gives "#80FF0000".
                                    if (alpha <= 16) {
                                        fontColor = "#00" + fontColor.substring(1);
                                        ((StickerTextView) view).setFontColor(fontColor);
                                    } else {
                                        fontColor = "#" + Integer.toHexString(alpha) + fontColor.substring(1);
                                        ((StickerTextView) view).setFontColor(fontColor);
                                    }
                                } else if (fontColor.length() == 9) {
                                    // substring(3) drops the old alpha byte, e.g. "#33FF0000" at
                                    // 200 becomes "#C8FF0000".
                                    if (alpha <= 16) {
                                        fontColor = "#00" + fontColor.substring(3);
                                        ((StickerTextView) view).setFontColor(fontColor);
                                    } else {
                                        fontColor = "#" + Integer.toHexString(alpha) + fontColor.substring(3);
                                        ((StickerTextView) view).setFontColor(fontColor);
                                    }
                                }
                                ((StickerTextView) view).invalidate();
                            }
                        }
                    } else if (puzzleActivity.getControlButtonView().isGroupSelected()) {
                        // The group selection gets the same per-type handling as the
                        // multi-selection.
                        for (View view : puzzleActivity.getControlButtonView().getGroupChosenViewSet()) {
                            if (view instanceof StickerView) {
                                ((StickerView) view).setTransparency(alpha);
                                ((StickerView) view).invalidate();
                            } else if (view instanceof StickerTextView) {
                                String fontColor = ((StickerTextView) view).getFontColor();
                                if (fontColor.length() == 7) {
                                    if (alpha <= 16) {
                                        fontColor = "#00" + fontColor.substring(1);
                                        ((StickerTextView) view).setFontColor(fontColor);
                                    } else {
                                        fontColor = "#" + Integer.toHexString(alpha) + fontColor.substring(1);
                                        ((StickerTextView) view).setFontColor(fontColor);
                                    }
                                } else if (fontColor.length() == 9) {
                                    if (alpha <= 16) {
                                        fontColor = "#00" + fontColor.substring(3);
                                        ((StickerTextView) view).setFontColor(fontColor);
                                    } else {
                                        fontColor = "#" + Integer.toHexString(alpha) + fontColor.substring(3);
                                        ((StickerTextView) view).setFontColor(fontColor);
                                    }
                                }
                                ((StickerTextView) view).invalidate();
                            }
                        }
                    } else {
                        // With neither kind of selection, only the current view changes, and a
                        // null view leaves nothing to update.
                        View activeView = puzzleActivity.getCurrentView();
                        if (activeView != null) {
                            if (activeView instanceof StickerView) {
                                ((StickerView) activeView).setTransparency(alpha);
                                ((StickerView) activeView).invalidate();
                            } else if (activeView instanceof StickerTextView) {
                                String fontColor = ((StickerTextView) activeView).getFontColor();
                                if (fontColor.length() == 7) {
                                    if (alpha <= 16) {
                                        fontColor = "#00" + fontColor.substring(1);
                                        ((StickerTextView) activeView).setFontColor(fontColor);
                                    } else {
                                        fontColor = "#" + Integer.toHexString(alpha) + fontColor.substring(1);
                                        ((StickerTextView) activeView).setFontColor(fontColor);
                                    }
                                } else if (fontColor.length() == 9) {
                                    if (alpha <= 16) {
                                        fontColor = "#00" + fontColor.substring(3);
                                        ((StickerTextView) activeView).setFontColor(fontColor);
                                    } else {
                                        fontColor = "#" + Integer.toHexString(alpha) + fontColor.substring(3);
                                        ((StickerTextView) activeView).setFontColor(fontColor);
                                    }
                                }
                                ((StickerTextView) activeView).invalidate();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike the other panels, a fresh view is inflated on every call.
        rootView = inflater.inflate(LayoutIds.x0, container, false);
        return rootView;
    }

    /**
     * Puts the panel back to 95 dp after its height has been changed elsewhere; does nothing
     * before the view exists.
     */
    public void resetPanelHeight() {
        if (rootView != null) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.height = DensityUtil.dp2px(95);
            rootView.setLayoutParams(params);
        }
    }

    public void setPuzzleActivity(PuzzleActivity puzzleActivity) {
        this.puzzleActivity = puzzleActivity;
    }

    /**
     * Exceptions are discarded here, including the NullPointerException from calling this before
     * onActivityCreated has found the views.
     */
    public void setProgress(int progress) {
        try {
            seekBar.setProgress(progress);
            valueText.setText(String.valueOf(progress));
        } catch (Exception ignored) {

        }
    }

    public void setChosenViews(ArrayList<View> chosenViews) {
        this.chosenViews = chosenViews;
    }
}
