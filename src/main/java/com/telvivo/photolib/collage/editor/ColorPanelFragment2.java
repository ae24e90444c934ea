/*
 * Applies border colours to the sticker currently selected in PuzzleActivity, from three sources.
 * Preset grid taps arrive in onFillSelected and always act. The onColorSelected and
 * onHexColorEntered callbacks act only while the picker container is visible. onMore shows that
 * container and seeds the picker with the sticker's current border colour, and dismiss hides it
 * again, which turns those two callbacks back into no-ops. selectColor and clearColorSelection
 * move only the grid highlight and never touch the sticker. setActivity has to be called first,
 * since onMore, onClear and onFillSelected use activity without a null check.
 */
package com.telvivo.photolib.collage.editor;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.FillTypeAdapter;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

/**
 * Border colour panel of an image sticker, with a six-column grid of preset colours and a hex
 * colour picker. A chosen colour becomes the current StickerView's border colour (a border width
 * of 0 becomes 40) and is also reported through applyPanelValue.
 */
public class ColorPanelFragment2 extends Fragment implements FillTypeAdapter.OnFillSelectedListener, ColorListAdapter.OnColorPickedListener, HexColorFragment.ColorCallback {

    private View rootView;
    private PuzzleActivity activity;

    private RecyclerView colorList;
    /**
     * Created once and kept across view recreation by the null check in onActivityCreated, so its
     * selectedPosition survives a rebuilt view. selectColor and clearColorSelection write that
     * field directly.
     */
    private FillTypeAdapter colorAdapter;
    /**
     * Child fragment hosted in colorPickerContainer. A new instance takes the old one's place each
     * time onActivityCreated runs.
     */
    private HexColorFragment colorPicker;
    /**
     * Container of the hex picker. Its visibility is the switch that lets onColorSelected and
     * onHexColorEntered change the sticker.
     */
    private View colorPanel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rootView is set in onCreateView, which the fragment lifecycle runs before this method.
        // The panel is fixed at 250dp, the same height resetLayout restores.
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.height = DensityUtil.dpToPx(250.0F);
        rootView.setLayoutParams(layoutParams);

        colorList = rootView.findViewById(ViewIds.colorRecyclerView);
        colorList.setHasFixedSize(false);

        // With six columns, preset i sits in row i / 6 and column i % 6; for example, index 8 is
        // row 1, column 2.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);

        colorList.setLayoutManager(layoutManager);

        if (colorAdapter == null) {
            // The fragment is registered twice, as the constructor argument and as the item click
            // listener, so adapter events come back through the listener interfaces this class
            // implements.
            colorAdapter = new FillTypeAdapter(getActivity(), this);
            colorAdapter.setOnItemClickListener(this);
        }

        colorList.setAdapter(colorAdapter);

        colorPanel = rootView.findViewById(ViewIds.colorPickerContainer);

        colorPicker = new HexColorFragment();
        colorPicker.setOnColorChangedListener(this);

        // replace rather than add, so a repeated onActivityCreated leaves a single picker in the
        // container instead of stacking a second one.
        getChildFragmentManager()
                .beginTransaction()
                .replace(ViewIds.colorPickerContainer, colorPicker)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds2.colorPanelLayout, container, false);
        return rootView;
    }

    /**
     * The colour goes through convertToARGB and then Color.parseColor, and the same parsed value
     * is sent to the activity and set as the sticker's border. applyRoundedBorder then rebuilds
     * the border and invalidate redraws it. Nothing happens if the picker is hidden or the current
     * view is not a StickerView, and any exception is caught and dropped.
     */
    @Override
    public void onColorSelected(int color) {
        try {
            if (colorPanel.getVisibility() == View.VISIBLE) {
                View currentView = activity.getCurrentView();
                if (currentView != null && currentView instanceof StickerView) {
                    activity.applyPanelValue(Color.parseColor(ColorPickerPreference.convertToARGB(color)));
                    ((StickerView) currentView).getSticker().setBorderColor(Color.parseColor(ColorPickerPreference.convertToARGB(color)));
                    // A border width of 0 is given 40 when a colour is applied. A width that is
                    // already non-zero is left as it is.
                    if (((StickerView) currentView).getSticker().getBorderWidth() == 0) {
                        ((StickerView) currentView).getSticker().setBorderWidth(40);
                    }
                    ((StickerView) currentView).getSticker().applyRoundedBorder();
                    ((StickerView) currentView).invalidate();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onColorPicked(int color) {
    }

    /**
     * Same steps and same border-width rule as onColorSelected, for a colour entered as hex. It
     * too is ignored while the picker is hidden.
     */
    @Override
    public void onHexColorEntered(int color) {
        try {
            if (colorPanel.getVisibility() == View.VISIBLE) {
                View currentView = activity.getCurrentView();
                if (currentView != null && currentView instanceof StickerView) {
                    activity.applyPanelValue(Color.parseColor(ColorPickerPreference.convertToARGB(color)));
                    ((StickerView) currentView).getSticker().setBorderColor(Color.parseColor(ColorPickerPreference.convertToARGB(color)));
                    if (((StickerView) currentView).getSticker().getBorderWidth() == 0) {
                        ((StickerView) currentView).getSticker().setBorderWidth(40);
                    }
                    ((StickerView) currentView).getSticker().applyRoundedBorder();
                    ((StickerView) currentView).invalidate();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * ImageUtil.isEnabled is a static flag, so setting it here is seen by all code that reads it.
     * setColorSmooth opens the picker on the sticker's current border colour. If no StickerView is
     * selected, the picker keeps whatever colour it last had.
     */
    @Override
    public void onMore() {
        ImageUtil.isEnabled = true;
        colorPanel.setVisibility(View.VISIBLE);
        View currentView = activity.getCurrentView();
        if (currentView != null && currentView instanceof StickerView) {
            colorPicker.setColorSmooth(((StickerView) currentView).getSticker().getBorderColor());
        }
    }

    @Override
    public void onClear() {
        activity.startAbsorbMode((byte) 7);
    }

    @Override
    public void dismiss() {
        try {
            colorPanel.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onFillSelected(int type, String colorCode) {
        View currentView = activity.getCurrentView();
        if (currentView != null && currentView instanceof StickerView) {
            // The fully transparent preset is handled apart: the sticker's border is set to 0, and
            // the activity receives the fixed #010101 value instead of the 0 this preset would
            // parse to. colorCode must be non-null. Any other code must be a string
            // Color.parseColor accepts, or the exception leaves this method.
            if (colorCode.equals("#00000000")) {
                activity.applyPanelValue(Color.parseColor("#010101"));
                ((StickerView) currentView).getSticker().setBorderColor(0);
            } else {
                activity.applyPanelValue(Color.parseColor(colorCode));
                ((StickerView) currentView).getSticker().setBorderColor(Color.parseColor(colorCode));
            }
            if (((StickerView) currentView).getSticker().getBorderWidth() == 0) {
                ((StickerView) currentView).getSticker().setBorderWidth(40);
            }
            ((StickerView) currentView).getSticker().applyRoundedBorder();
            ((StickerView) currentView).invalidate();
        }
    }

    /**
     * Only the highlight is cleared; the sticker keeps its border colour.
     */
    public void clearColorSelection() {
        if (colorAdapter != null) {
            colorAdapter.selectedPosition = -1;
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Highlights the first preset whose parsed value equals color, or none (-1) if nothing
     * matches. Presets are stored without '#', so an entry "FF0000" is compared as
     * parseColor("#FF0000") = 0xFFFF0000, and empty entries are skipped. A color of 0 skips the
     * search and highlights position 2.
     */
    public void selectColor(int color) {
        if (colorAdapter != null) {
            colorAdapter.selectedPosition = -1;

            if (color != 0) {
                for (int i = 0; i < colorAdapter.presetHexColors.length; i++) {
                    if (!TextUtils.isEmpty(colorAdapter.presetHexColors[i]) && color == Color.parseColor("#" + colorAdapter.presetHexColors[i])) {
                        colorAdapter.selectedPosition = i;
                        break;
                    }
                }
            } else {
                colorAdapter.selectedPosition = 2;
            }
            colorAdapter.notifyDataSetChanged();
        }
    }

    public void resetLayout() {
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = DensityUtil.dpToPx(250.0F);
            rootView.setLayoutParams(layoutParams);
        }
    }

    public void setActivity(PuzzleActivity act) {
        activity = act;
    }
}
