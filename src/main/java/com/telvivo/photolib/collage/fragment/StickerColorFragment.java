/*
 * Shows the shared colour layout for stickers, with its title bar hidden, a six-column palette
 * grid and a six-column recent-colour row. onAttach fills the recent list from five fixed colours
 * and the saved "sticker_color" preference. onActivityCreated then finds the views, attaches
 * adapters created once per instance and binds click listeners that receive this fragment. The
 * view tree is inflated once and cached in rootView.
 */
package com.telvivo.photolib.collage.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceLayouts;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.ColorAdapter;
import com.telvivo.photolib.collage.adapter.RecentColorAdapter;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;

import java.util.ArrayList;

public class StickerColorFragment extends Fragment {
    private View rootView;
    PuzzleActivity puzzleActivity;
    private LinearLayout titleBar;
    private RecyclerView recentRecyclerView;
    private GridLayoutManager recentLayoutManager;
    private RecyclerView colorRecyclerView;
    private GridLayoutManager colorLayoutManager;
    ArrayList<String> colors = new ArrayList<>();
    RecentColorAdapter recentColorAdapter;
    private ColorAdapter colorAdapter;
    /**
     * ARGB int of the current sticker colour; it starts as opaque white and onAttach overwrites it
     * from preferences.
     */
    int selectedColor;

    public StickerColorFragment() {
        super();
        this.selectedColor = ColorPickerPreference.convertToColorInt("#FFFFFFFF");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        colorRecyclerView = (RecyclerView)this.rootView.findViewById(ResourceIds.rl_color);
        colorLayoutManager = new GridLayoutManager(this .getContext(),6);
        titleBar = (LinearLayout)this.rootView.findViewById(ResourceIds.title_bar);
        // The shared fragment_color layout's title bar is hidden here. This fragment binds no
        // return or select buttons.
        titleBar.setVisibility(View.GONE);
        colorRecyclerView.setLayoutManager(colorLayoutManager);

        if(colorAdapter == null) {
            colorAdapter = new ColorAdapter(this.getContext());
        }

        colorRecyclerView.setAdapter(colorAdapter);
        // The listener is bound again on each onActivityCreated, onto the same reused adapter.
        colorAdapter.setOnItemClickListener(new StickerColorPickListener(this));
        colorRecyclerView.setNestedScrollingEnabled(false);

        recentRecyclerView = (RecyclerView)this.rootView.findViewById(ResourceIds.rl_recent_color);
        recentLayoutManager = new GridLayoutManager(this.getContext(), 6);
        recentRecyclerView.setLayoutManager(recentLayoutManager);

        if(recentColorAdapter == null) {
            // Built from colors as onAttach left it.
            recentColorAdapter = new RecentColorAdapter(this.colors);
        }

        recentRecyclerView.setAdapter(recentColorAdapter);
        recentColorAdapter.setOnItemClickListener(new StickerRecentListener(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof PuzzleActivity) {
            this.puzzleActivity = (PuzzleActivity) context;
        }

        // Clearing first keeps exactly five entries if onAttach runs again on this instance.
        this.colors.clear();
        this.colors.add(0, "#f6e6c7");
        this.colors.add(1, "#70d3db");
        this.colors.add(2, "#e6c5e0");
        this.colors.add(3, "#d2ddf5");
        this.colors.add(4, "#c1e3e5");
        // The default "#ffffff" parses to Color.WHITE, so with nothing saved the presets are kept
        // as they are.
        String colorStr = PreferenceManager.getDefaultSharedPreferences(this.puzzleActivity).getString("sticker_color", "#ffffff");
        selectedColor = Color.parseColor(colorStr);
        // A saved non-white color replaces the last preset and goes first
        if(selectedColor != Color.WHITE) {
            // The last preset is dropped before the saved colour is inserted at the front. For
            // example, "#00ff00" gives [#00ff00, #f6e6c7, #70d3db, #e6c5e0, #d2ddf5].
            this.colors.remove(4);
            this.colors.add(0, colorStr);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The cached view is returned on later calls rather than re-inflated.
        if(rootView == null) {
            rootView = inflater.inflate(ResourceLayouts.fragment_color, null);
        }
        return rootView;
    }
}
