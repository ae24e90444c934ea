/*
 * Presents two six-column colour grids, a recent-colours list and a preset list whose adapter also
 * reports reset and transparent taps, plus a HexColorFragment panel that takes the scroll view's
 * place when opened. Grid taps and picker output go to a ColorPickerListener given through
 * setListener: selectColor receives grid picks, applyColor receives picker output, and
 * getSelectedColor seeds the picker. onAttach seeds the recent list, onCreateView inflates and
 * caches the root view, and onActivityCreated builds the adapters before wiring their listeners.
 * The listener must be set before the first tap, because every callback dereferences it.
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

import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.ColorWithNoneAdapter;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

import java.util.ArrayList;

public class ColorPickerFragment extends Fragment implements HexColorFragment.ColorCallback {
    private View rootView;
    private FragmentActivity activity;
    private ColorListAdapter colorListAdapter;
    private ColorWithNoneAdapter colorNoneAdapter;
    /**
     * Recent colours as strings from ColorPickerPreference.convertToARGB; the same list is given
     * to ColorListAdapter and pushed again through setColors after each change, and addRecentColor
     * caps it at six entries.
     */
    private ArrayList<String> colorHexes = new ArrayList<>();
    private ColorPickerListener listener;
    private HexColorFragment hexFragment;
    private ScrollView scrollView;
    /**
     * Container of the child HexColorFragment; it and scrollView are shown one at a time, the
     * panel by onMore or onResetSelected and the grids by dismiss or resetPanels.
     */
    private View colorPanel;

    /**
     * Requires setupAdapters to have run first, since both adapters are dereferenced here.
     */
    private void setupListeners() {
        colorListAdapter.setOnItemClickListener(new ColorListAdapter.OnColorPickedListener() {
            public void onColorPicked(int color) {
                listener.selectColor(color);
                // A pick from the recent list clears the preset grid's highlight, so only one grid
                // appears selected.
                clearSelection();
            }

            public void onMore() {
                scrollView.setVisibility(View.GONE);
                colorPanel.setVisibility(View.VISIBLE);
                // The picker opens on the colour the listener currently reports.
                int color = listener.getSelectedColor();
                hexFragment.setColorSmooth(color);
            }

            public void onClear() {
                // Inside a PuzzleActivity absorb mode is started directly; any other host is told
                // through a broadcast that setPackage limits to this app's own package.
                if (activity instanceof PuzzleActivity) {
                    ((PuzzleActivity) activity).startAbsorbMode((byte) 4);
                } else {
                    Intent intent = new Intent("change_absorbColor");
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                }
            }
        });

        colorNoneAdapter.setOnItemClickListener(new ColorWithNoneAdapter.ColorWithNoneListener() {
            @Override
            public void onResetSelected() {
                // Sets the shared ImageUtil.isEnabled flag to false before opening the panel; the
                // background editor's reset handler sets it to true.
                ImageUtil.isEnabled = false;
                scrollView.setVisibility(View.GONE);
                colorPanel.setVisibility(View.VISIBLE);
                int color = listener.getSelectedColor();
                // A colour of 0 counts as none, so the picker is seeded with the grey #d9d9d9, the
                // same colour onAttach seeds into the recent list as #ffd9d9d9.
                if (color == 0) {
                    hexFragment.setColorSmooth(Color.parseColor("#d9d9d9"));
                } else {
                    hexFragment.setColorSmooth(color);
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
            public void onColorSelected(int color, int index) {
                listener.selectColor(color);
                // Preset picks are also appended to the recent list.
                addRecentColor(color);
            }

            @Override
            public void onHexColorSelected(String hex) {
            }
        });
    }

    /**
     * Adapters survive view re-creation because they are built only when null, but a new
     * HexColorFragment is created on every call and replaces whatever the container held.
     */
    private void setupAdapters() {
        RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(ViewIds.recent_color_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 6));
        if (this.colorListAdapter == null) {
            this.colorListAdapter = new ColorListAdapter(this.colorHexes);
        }

        recyclerView.setAdapter(this.colorListAdapter);

        RecyclerView bgRecyclerView = (RecyclerView) this.rootView.findViewById(ViewIds.color_list);
        bgRecyclerView.setLayoutManager(new GridLayoutManager(this.activity, 6));
        if (this.colorNoneAdapter == null) {
            this.colorNoneAdapter = new ColorWithNoneAdapter(this.activity);
        }

        bgRecyclerView.setAdapter(this.colorNoneAdapter);
        // With nested scrolling off, the preset grid scrolls as part of the enclosing ScrollView
        // instead of on its own.
        bgRecyclerView.setNestedScrollingEnabled(false);

        this.scrollView = (ScrollView) this.rootView.findViewById(ViewIds.color_scroll_view);
        this.colorPanel = this.rootView.findViewById(ViewIds.color_picker_container);
        ViewGroup.LayoutParams param = this.colorPanel.getLayoutParams();
        // The cast expects the panel to sit in a LinearLayout; its height is 280 dp on wide
        // screens and 255 dp otherwise, converted to pixels by DensityUtil.
        if (ImageUtil.isWideScreen()) {
            ((LinearLayout.LayoutParams) param).height = DensityUtil.dpToPx(280.0F);
        } else {
            ((LinearLayout.LayoutParams) param).height = DensityUtil.dpToPx(255.0F);
        }

        this.colorPanel.setLayoutParams(param);

        this.hexFragment = new HexColorFragment();
        // Picker callbacks come back to this fragment's onHexColorEntered and onColorSelected.
        this.hexFragment.setOnColorChangedListener(this);

        this.getChildFragmentManager().beginTransaction().replace(ViewIds.color_picker_container, this.hexFragment).commit();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupListeners must follow setupAdapters, which creates the adapters and looks up
        // scrollView and colorPanel.
        this.setupAdapters();
        this.setupListeners();
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }

        // Adds the grey seed only when the list is empty, so attaching again adds no duplicate.
        if (this.colorHexes.isEmpty()) {
            this.colorHexes.add("#ffd9d9d9");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated once and reused; with a null parent the inflater does not apply the root's
        // layout attributes.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragment_color_picker, null);
        }
        return rootView;
    }

    public void onHexColorEntered(int color) {
        listener.applyColor(color);
    }

    /**
     * Shows the grids and hides the picker; any exception, such as the views not yet being looked
     * up, is swallowed.
     */
    public void dismiss() {
        try {
            this.scrollView.setVisibility(View.VISIBLE);
            this.colorPanel.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }

    }

    /**
     * -1 means no preset is highlighted.
     */
    public void clearSelection() {
        if (colorNoneAdapter != null) {
            colorNoneAdapter.selectedPosition = -1;
            colorNoneAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Null-checked counterpart of dismiss, usable before setupAdapters has run.
     */
    public void resetPanels() {
        if (this.scrollView != null) {
            this.scrollView.setVisibility(View.VISIBLE);
        }

        if (this.colorPanel != null) {
            this.colorPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the entry only while the list holds exactly one item, the seed; with any other size
     * the list is left as is but still pushed to the adapter.
     */
    public void updateFirstColor(int color) {
        String strc = ColorPickerPreference.convertToARGB(color);
        if (this.colorHexes.size() == 1) {
            this.colorHexes.remove(0);
            this.colorHexes.add(0, strc);
        }

        this.colorListAdapter.setColors(this.colorHexes);
    }

    /**
     * Highlights the first preset whose stored hex, prefixed with '#', parses to selectedColor;
     * empty entries are skipped, no match leaves -1, and a colour of 0 highlights position 2.
     */
    public void selectMatchingColor(int selectedColor) {
        if (this.colorNoneAdapter != null) {
            this.colorNoneAdapter.selectedPosition = -1;
            if (selectedColor != 0) {
                for (int i = 0; i < this.colorNoneAdapter.colorHexes.length; ++i) {
                    String hex = this.colorNoneAdapter.colorHexes[i];
                    if (!TextUtils.isEmpty(hex)) {
                        int color = Color.parseColor("#" + this.colorNoneAdapter.colorHexes[i]);
                        if (selectedColor == color) {
                            this.colorNoneAdapter.selectedPosition = i;
                            break;
                        }
                    }
                }
            } else {
                this.colorNoneAdapter.selectedPosition = 2;
            }

            this.colorNoneAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps at most six entries, newest last: at exactly six the last is dropped, above six only
     * the first five are kept, then the new colour is appended. Example: [a,b,c,d,e,f] plus g
     * gives [a,b,c,d,e,g]. Equal colours are not merged.
     */
    public void addRecentColor(int color) {
        String strc = ColorPickerPreference.convertToARGB(color);
        if (this.colorHexes.size() == 6) {
            this.colorHexes.remove(5);
        } else if (this.colorHexes.size() > 6) {
            ArrayList<String> tmpColorHexes = new ArrayList<>();
            for (int i = 0; i < this.colorHexes.size(); i++) {
                if (i < 5) {
                    tmpColorHexes.add(this.colorHexes.get(i));
                }
            }
            this.colorHexes.clear();
            for (String hex : tmpColorHexes) {
                this.colorHexes.add(hex);
            }
        }

        this.colorHexes.add(strc);
        this.colorListAdapter.setColors(this.colorHexes);
        // -1 clears the recent list's highlight after each change.
        this.colorListAdapter.setSelectedPosition(-1);
    }


    public void setListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public void setPanelColorInstant(int color) {
        this.hexFragment.setColorInstant(color);
    }

    public void onColorSelected(int color) {
        this.listener.applyColor(color);
    }

    /**
     * Contract with the host: getSelectedColor seeds the picker, selectColor receives grid picks,
     * and applyColor receives picker output.
     */
    public interface ColorPickerListener {
        int getSelectedColor();

        void applyColor(int color);

        void selectColor(int color);
    }
}
