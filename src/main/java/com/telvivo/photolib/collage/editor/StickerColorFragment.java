/*
 * Three input paths set the outline colour of the activity's current view when it is a
 * StickerView. The paths are the preset grid through onFillSelected, and the embedded
 * HexColorFragment through onHexColorEntered and onColorSelected; the picker paths act only while
 * the picker container is visible. Each path also passes the colour to the activity's
 * setSelectedPosition and then invalidates the sticker view. setActivity must be called before any
 * of these, since activity is used without a null check. selectColor and clearSelection let
 * outside code move the grid's highlight to match a colour.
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

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.FillTypeAdapter;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

/**
 * Outline colour panel for the current shape sticker: a preset grid, plus an embedded hex picker
 * that onMore shows. A colour picked while the outline width is 0 sets the width to 25.
 */
public class StickerColorFragment extends Fragment implements FillTypeAdapter.OnFillSelectedListener,
        ColorListAdapter.OnColorPickedListener, HexColorFragment.ColorCallback {

    private View rootView;
    /**
     * Set only through setActivity; the fragment never reads it from its host.
     */
    private PuzzleActivity activity;
    private FillTypeAdapter colorAdapter;
    private RecyclerView colorRecycler;
    /**
     * A new picker is made on each onActivityCreated, and replace() swaps out any earlier one in
     * the container.
     */
    private HexColorFragment colorPicker;
    /**
     * The picker's container. onMore makes it visible and dismiss hides it, and the hex callbacks
     * only act while it is visible.
     */
    private View panelView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fixes the panel at 250 dp tall, the same height resetPanelHeight sets again.
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.height = DensityUtil.dpToPx(250.0F);
        rootView.setLayoutParams(layoutParams);

        colorRecycler = (RecyclerView) rootView.findViewById(ViewIds.fillColorList);
        colorRecycler.setHasFixedSize(false);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        colorRecycler.setLayoutManager(layoutManager);
        // Built once; this fragment is both the constructor's second argument and the click
        // listener, so preset taps come back to onFillSelected.
        if (colorAdapter == null) {
            colorAdapter = new FillTypeAdapter(getActivity(),this);
            colorAdapter.setOnItemClickListener(this);
        }
        colorRecycler.setAdapter(colorAdapter);

        panelView=rootView.findViewById(ViewIds.colorPickerContainer);
        colorPicker = new HexColorFragment();
        colorPicker.setOnColorChangedListener(this);
        // The picker goes into the container view inside this fragment's own layout, so it needs
        // the child fragment manager.
        getChildFragmentManager().beginTransaction()
                .replace(ViewIds.colorPickerContainer, colorPicker)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds2.fragmentStickerColor, container, false);
        return rootView;
    }

    /**
     * Does nothing unless the activity's current view is a StickerView.
     */
    @Override
    public void onFillSelected(int type, String code) {
        View view = activity.getCurrentView();
        if (null != view) {
            if (view instanceof StickerView) {
                // The fully transparent code sets outline colour 0, but the activity gets the
                // colour parsed from "#010101" instead of 0.
                if (code.equals("#00000000")) {
                    activity.setSelectedPosition(Color.parseColor("#010101"));
                    ((StickerView) view).getSticker().setOutlineColor(0);
                } else {
                    activity.setSelectedPosition(Color.parseColor(code));
                    ((StickerView) view).getSticker().setOutlineColor(Color.parseColor(code));
                }
                // An outline width of 0 is raised to 25. Any nonzero width is kept.
                if (((StickerView) view).getSticker().getOutlineWidth() == 0) {
                    ((StickerView) view).getSticker().setOutlineWidth(25);
                }
                ((StickerView) view).invalidate();
            }
        }
    }

    @Override
    public void onColorPicked(int type) {
    }

    /**
     * The int is turned into an ARGB string and parsed back, so the outline and the activity get
     * the same value. Any exception, including a null panel or activity, is swallowed and nothing
     * changes.
     */
    @Override
    public void onHexColorEntered(int color) {
        try {
            if(panelView.getVisibility()== View.VISIBLE){
        View view = activity.getCurrentView();
        if (null != view) {
            if (view instanceof StickerView) {
                activity.setSelectedPosition(Color.parseColor(ColorPickerPreference.convertToARGB(color)));
                ((StickerView) view).getSticker().setOutlineColor(Color.parseColor(ColorPickerPreference.convertToARGB(color)));
                if (((StickerView) view).getSticker().getOutlineWidth() == 0) {
                    ((StickerView) view).getSticker().setOutlineWidth(25);
                }
                ((StickerView) view).invalidate();
            }
        }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onMore() {
        // Clears the shared ImageUtil.isEnabled flag before showing the picker.
        ImageUtil.isEnabled=false;
        panelView.setVisibility(View.VISIBLE);
        View view = activity.getCurrentView();
        if (null != view) {
            if (view instanceof StickerView) {
                // Starts the picker at the sticker's current outline colour rather than a default
                // one.
                colorPicker.setColorSmooth(((StickerView) view).getSticker().getOutlineColor());
            }
        }
    }

    @Override
    public void onClear() {
        // Starts the host's absorb mode with mode 6, where ColorFragment uses 2.
        activity.startAbsorbMode((byte) 6);
    }

    @Override
    public void dismiss() {
        // panelView is null until onActivityCreated, so an early call reaches the catch and does
        // nothing.
        try {
            panelView.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    public void clearSelection() {
        if (colorAdapter != null) {
            // A position of -1 means no preset is highlighted.
            colorAdapter.selectedPosition = -1;
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Colour 0 highlights position 2. Any other colour highlights the first preset whose hex,
     * stored without "#", parses to it; for example an entry "ff0000" matches -65536 (0xFFFF0000).
     * Empty entries are skipped, and no match leaves -1.
     */
    public void selectColor(int color) {
        if (colorAdapter != null) {
            colorAdapter.selectedPosition = -1;
            if(color!=0) {
                for (int i = 0; i < colorAdapter.presetHexColors.length; i++) {
                    if (!TextUtils.isEmpty(colorAdapter.presetHexColors[i])) {
                        if (color == Color.parseColor("#" + colorAdapter.presetHexColors[i])) {
                            colorAdapter.selectedPosition = i;
                            break;
                        }
                    }
                }
            }else{
                colorAdapter.selectedPosition = 2;
            }
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing before onCreateView has made the view.
     */
    public void resetPanelHeight(){
        if(rootView!=null){
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = DensityUtil.dpToPx(250.0F);
            rootView.setLayoutParams(layoutParams);
        }
    }

    public void setActivity(PuzzleActivity activity) {
        this.activity=activity;
    }

    /**
     * Works the same way as onHexColorEntered: it acts only while the picker is visible and
     * swallows any failure.
     */
    @Override
    public void onColorSelected(int color) {
        try {
            if(panelView.getVisibility()== View.VISIBLE){
        View view = activity.getCurrentView();
        if (null != view) {
            if (view instanceof StickerView) {
                activity.setSelectedPosition(Color.parseColor(ColorPickerPreference.convertToARGB(color)));
                ((StickerView) view).getSticker().setOutlineColor(Color.parseColor(ColorPickerPreference.convertToARGB(color)));
                if (((StickerView) view).getSticker().getOutlineWidth() == 0) {
                    ((StickerView) view).getSticker().setOutlineWidth(25);
                }
                ((StickerView) view).invalidate();
            }
        }
            }
        } catch (Exception ignored) {
        }
    }
}
