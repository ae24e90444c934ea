/*
 * Color selection panel with two six-column grids, one of recent colors and one of presets, plus a
 * HexColorFragment picker in a container that takes the place of the preset scroll view when
 * shown. A pick from either grid is sent to the PanelCallback as onColorChosen, and live picker
 * changes go to onColorChanged. Preset picks are also appended to the recent list, which
 * addRecentColor caps at six. Two actions start an absorb mode, directly on PuzzleActivity or
 * through a package-scoped broadcast on other hosts. setCallback must be called before the user
 * interacts, because every handler calls the callback with no null check.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.ColorWithNoneAdapter;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

import java.util.ArrayList;

public class ColorPanelFragment extends Fragment implements HexColorFragment.ColorCallback {
    private ColorWithNoneAdapter presetAdapter;
    private ColorListAdapter recentAdapter;
    /**
     * Holds ARGB hex strings from convertToARGB. onAttach seeds it with one gray entry when it is
     * empty.
     */
    private ArrayList<String> recentColors = new ArrayList<>();
    private ScrollView presetScrollView;
    private View colorPickerView, rootView;
    private HexColorFragment colorPickerFragment;
    private PanelCallback callback;
    private FragmentActivity activity;

    private void setupViews() {
        RecyclerView rvRecentColors = rootView.findViewById(ViewIds.recentColorsList);
        rvRecentColors.setLayoutManager(new GridLayoutManager(activity, 6));
        // Adapters are built only once and keep their data when the view is set up again.
        if (recentAdapter == null) {
            recentAdapter = new ColorListAdapter(recentColors);
        }
        rvRecentColors.setAdapter(recentAdapter);

        RecyclerView rvPresetColors = rootView.findViewById(ViewIds.presetColorsList);
        rvPresetColors.setLayoutManager(new GridLayoutManager(activity, 6));
        if (presetAdapter == null) {
            presetAdapter = new ColorWithNoneAdapter(activity);
        }
        rvPresetColors.setAdapter(presetAdapter);
        rvPresetColors.setNestedScrollingEnabled(false);

        presetScrollView = rootView.findViewById(ViewIds.presetColorsScroll);

        colorPickerView = rootView.findViewById(ViewIds.colorPickerContainer);
        LinearLayout.LayoutParams pickerParams = (LinearLayout.LayoutParams) colorPickerView.getLayoutParams();

        if (ImageUtil.isWideScreen()) {
            pickerParams.height = DensityUtil.dp2px(280.0f);
        } else {
            pickerParams.height = DensityUtil.dp2px(255.0f);
        }
        colorPickerView.setLayoutParams(pickerParams);

        // A new picker is created on each setup; replace leaves only one picker in the container.
        colorPickerFragment = new HexColorFragment();
        colorPickerFragment.setOnColorChangedListener(this);
        getChildFragmentManager().beginTransaction().replace(ViewIds.colorPickerContainer, colorPickerFragment).commit();
    }

    private void bindListeners() {
        recentAdapter.setOnItemClickListener(new ColorListAdapter.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                callback.onColorChosen(color);
                // A recent pick clears the preset highlight, so only one grid shows a selection.
                clearPresetSelection();
            }

            @Override
            public void onMore() {
                // Hides the preset scroll view and shows the picker, starting from the color the
                // callback reports as current.
                presetScrollView.setVisibility(View.GONE);
                colorPickerView.setVisibility(View.VISIBLE);

                int currentColor = callback.getCurrentColor();
                colorPickerFragment.setColorSmooth(currentColor);
            }

            @Override
            public void onClear() {
                // PuzzleActivity is told directly; any other host gets a broadcast that setPackage
                // limits to this app's own package.
                if (activity instanceof PuzzleActivity) {
                    ((PuzzleActivity) activity).startAbsorbMode((byte) 11);
                } else {
                    Intent intent = new Intent("change_absorbColor");
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                }
            }
        });

        presetAdapter.setOnItemClickListener(new ColorWithNoneAdapter.ColorWithNoneListener() {
            @Override
            public void onResetSelected() {
                // Clears the shared ImageUtil.isEnabled flag before the picker is shown.
                ImageUtil.isEnabled = false;
                presetScrollView.setVisibility(View.GONE);
                colorPickerView.setVisibility(View.VISIBLE);

                int currentColor = callback.getCurrentColor();
                // With no current color (0), the picker starts from #d9d9d9, the same gray as the
                // seeded recent entry.
                if (currentColor == 0) {
                    colorPickerFragment.setColorSmooth(Color.parseColor("#d9d9d9"));
                } else {
                    colorPickerFragment.setColorSmooth(currentColor);
                }
            }

            @Override
            public void onTransparentSelected() {
                if (activity instanceof PuzzleActivity) {
                    ((PuzzleActivity) activity).startAbsorbMode((byte) 4);
                } else {
                    Intent intent = new Intent("change_absorbColor");
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                }
            }

            @Override
            public void onColorSelected(int color, int position) {
                callback.onColorChosen(color);
                // Preset picks are reported and also recorded in the recent grid.
                addRecentColor(color);
            }

            @Override
            public void onHexColorSelected(String hexColor) {
            }
        });
    }

    public void clearPresetSelection() {
        if (presetAdapter != null) {
            // -1 means no preset is highlighted; notifyDataSetChanged redraws the grid.
            presetAdapter.selectedPosition = -1;
            presetAdapter.notifyDataSetChanged();
        }
    }

    public void clearRecentSelection() {
        if (recentAdapter != null) {
            recentAdapter.setSelectedPosition(-1);
        }
    }

    public void showPanel() {
        if (presetScrollView != null) {
            presetScrollView.setVisibility(View.VISIBLE);
        }
        if (colorPickerView != null) {
            colorPickerView.setVisibility(View.GONE);
        }
    }

    public void updateRecentColor(int color) {
        String hexColor = ColorPickerPreference.convertToARGB(color);

        // Replaces the entry only when the list holds exactly one. With any other size the list is
        // left unchanged, but the adapter is still refreshed.
        if (recentColors.size() == 1) {
            recentColors.remove(0);
            recentColors.add(0, hexColor);
        }

        recentAdapter.setColors(recentColors);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
        bindListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null when the host is not a FragmentActivity.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        // Added only while the list is empty, so attaching again does not append another copy.
        if (recentColors.isEmpty()) {
            recentColors.add("#ffd9d9d9");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflated once, with no parent, and returned again on later calls.
            rootView = inflater.inflate(ResourceIds2.recycleviewdialoglayout, null);
        }
        return rootView;
    }

    public void selectPresetColor(int color) {
        if (presetAdapter != null) {
            presetAdapter.selectedPosition = -1;

            if (color != 0) {
                // Search for matching color in preset array
                for (int i = 0; i < presetAdapter.colorHexes.length; i++) {
                    // The first non-empty preset whose parsed "#" + hex value equals the color
                    // wins. If none matches, selectedPosition stays -1.
                    if (!TextUtils.isEmpty(presetAdapter.colorHexes[i])
                            && color == Color.parseColor("#" + presetAdapter.colorHexes[i])) {
                        presetAdapter.selectedPosition = i;
                        break;
                    }
                }
            } else {
                // Color 0 selects the preset at position 2
                presetAdapter.selectedPosition = 2;
            }
            presetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHexColorEntered(int color) {
        callback.onColorChanged(color);
    }

    @Override
    public void dismiss() {
        // The catch absorbs the case where setupViews has not run yet and the views are still
        // null.
        try {
            presetScrollView.setVisibility(View.VISIBLE);
            colorPickerView.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public void addRecentColor(int color) {
        String hexColor = ColorPickerPreference.convertToARGB(color);

        // At exactly six entries, index 5 (the most recently added) is removed before the append,
        // so the count stays six. Above six, only the first five are kept, so the list also ends
        // at six. Below six, the color is simply appended, so three entries become four.
        if (recentColors.size() == 6) {
            recentColors.remove(5);
        } else if (recentColors.size() > 6) {
            ArrayList<String> tmp = new ArrayList<>();
            for (int i = 0; i < recentColors.size(); i++) {
                if (i < 5) {
                    tmp.add(recentColors.get(i));
                }
            }
            this.recentColors.clear();
            for (String str : tmp) {
                recentColors.add(str);
            }
        }

        recentColors.add(hexColor);
        recentAdapter.setColors(recentColors);
        recentAdapter.setSelectedPosition(-1);
    }

    public void setCallback(PanelCallback panelCallback) {
        this.callback = panelCallback;
    }

    public void setPickerColor(int color) {
        // Valid only after setupViews has created the picker.
        colorPickerFragment.setColorInstant(color);
    }

    @Override
    public void onColorSelected(int color) {
        // Both picker callbacks, onColorSelected and onHexColorEntered, forward to onColorChanged.
        callback.onColorChanged(color);
    }

    /**
     * Implemented by the host. onColorChanged receives live picker changes, onColorChosen receives
     * grid picks, and getCurrentColor supplies the picker's starting color.
     */
    public interface PanelCallback {

        void onColorChanged(int selectedColor);

        void onColorChosen(int chosenColor);

        int getCurrentColor();
    }
}
