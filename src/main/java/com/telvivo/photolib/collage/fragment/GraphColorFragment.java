/*
 * Shows a colour panel with two six-column grids: a short recent-colour row and a full palette.
 * onAttach rebuilds the recent list from five fixed colours and the saved "graph_color"
 * preference. onCreateView inflates the layout once and keeps it. onActivityCreated then looks up
 * the views and wires clicks to listener classes that each receive this fragment. The graph view
 * comes from the hosting PuzzleActivity, so the fragment relies on being attached to one.
 */
package com.telvivo.photolib.collage.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

public class GraphColorFragment extends Fragment {
    private View rootView;
    PuzzleActivity puzzleActivity;
    private RecyclerView recentRecyclerView;
    private GridLayoutManager recentLayoutManager;
    private RecyclerView colorRecyclerView;
    private GridLayoutManager colorLayoutManager;
    ArrayList<String> recentColors = new ArrayList<>();
    ArrayList<String> presetColors = new ArrayList<>();
    ArrayList<String> customColors = new ArrayList<>();
    RecentColorAdapter recentColorAdapter;
    private ColorAdapter colorAdapter;
    int selectedIndex;

    private ImageView returnButton;
    private ImageView selectButton;
    GraphView graphView;
    /**
     * ARGB int of the current choice; it starts as opaque white and onAttach replaces it with the
     * saved preference.
     */
    int selectedColor;

    public GraphColorFragment() {
        selectedColor = ColorPickerPreference.convertToColorInt("#FFFFFFFF");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof PuzzleActivity) {
            this.puzzleActivity = (PuzzleActivity) context;
        }
        // Clearing first keeps the list at exactly five entries if onAttach runs again on this
        // instance.
        this.recentColors.clear();
        this.recentColors.add(0, "#f6e6c7");
        this.recentColors.add(1, "#70d3db");
        this.recentColors.add(2, "#e6c5e0");
        this.recentColors.add(3, "#d2ddf5");
        this.recentColors.add(4, "#c1e3e5");

        // With nothing saved, the default "#ffffff" parses to Color.WHITE, so the five presets
        // stay unchanged; Color.parseColor throws IllegalArgumentException on a string it cannot
        // parse.
        String colorStr = PreferenceManager.getDefaultSharedPreferences(this.puzzleActivity).getString("graph_color", "#ffffff");
        selectedColor = Color.parseColor(colorStr);
        // A saved non-white color replaces the last preset and goes first
        if(selectedColor != Color.WHITE) {
            // Removing index 4 before inserting keeps the list at five. For example, a saved
            // "#ff0000" yields [#ff0000, #f6e6c7, #70d3db, #e6c5e0, #d2ddf5].
            this.recentColors.remove(4);
            this.recentColors.add(0, colorStr);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated tree is cached in the field, so a later onCreateView call returns the same
        // view instead of inflating a new one.
        if(rootView == null) {
            rootView = inflater.inflate(ResourceLayouts.fragment_color, null);
        }
        return rootView;
    }

    /**
     * Each listener gets this fragment to act on. This method must run after initViews, because it
     * dereferences the buttons, both adapters and graphView that initViews assigns.
     */
    private void bindListeners() {
        selectButton.setOnClickListener(new GraphSelectListener(this));

        returnButton.setOnClickListener(new GraphReturnListener(this));

        recentColorAdapter.setOnItemClickListener(new GraphRecentListener(this));

        graphView.setGraphOnClickFragmentListener(new GraphFragmentListener(this));

        colorAdapter.setOnItemClickListener(new GraphColorPickListener(this));
    }

    private void initViews() {
        colorRecyclerView = (RecyclerView) this.rootView.findViewById(ResourceIds.rl_color);
        colorLayoutManager = new GridLayoutManager(this.getContext(), 6);
        // Reads the activity's field directly, so puzzleActivity must have been set in onAttach.
        graphView = this.puzzleActivity.graphView;
        returnButton = (ImageView)this.rootView.findViewById(ResourceIds.imageview_return);
        selectButton = (ImageView)this.rootView.findViewById(ResourceIds.imageview_select);
        colorRecyclerView.setLayoutManager(colorLayoutManager);
        // The adapter is created once per fragment instance and reused whenever the views are
        // rebuilt.
        if(colorAdapter == null) {
            colorAdapter = new ColorAdapter(this.getContext());
        }
        colorRecyclerView.setAdapter(colorAdapter);
        colorRecyclerView.setNestedScrollingEnabled(false);
        recentRecyclerView = (RecyclerView) rootView.findViewById(ResourceIds.rl_recent_color);
        recentLayoutManager = new GridLayoutManager(getContext(),6);
        recentRecyclerView.setLayoutManager(recentLayoutManager);
        if(recentColorAdapter == null) {
            // Built from recentColors as onAttach left it, with the saved colour first when it is
            // not white.
            recentColorAdapter = new RecentColorAdapter(recentColors);
        }
        recentRecyclerView.setAdapter(recentColorAdapter);
    }
}
