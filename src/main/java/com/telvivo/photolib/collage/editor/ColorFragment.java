/*
 * Color panel with two six-column grids: solid colours from SolidColorAdapter, and a short preset
 * list from ColorListAdapter that onAttach fills. Colour picks in either grid go to the
 * ColorPanelListener's onColorPicked2. Reset and "more" hide the panel through
 * setPanelVisible(false). Transparent and clear call startAbsorbMode with 2 on the host, which
 * must be a PuzzleActivity for that cast to work. onAttach runs before onActivityCreated in the
 * fragment lifecycle, so the list is filled before setupColorLists builds its adapter.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.telvivo.photolib.collage.adapter.SolidColorAdapter;

import java.util.ArrayList;

public class ColorFragment extends Fragment {

    /**
     * Inflated once and returned again on later onCreateView calls, so the panel keeps its grids
     * across view recreation.
     */
    private View rootView;
    private ColorPanelListener colorPanelListener;
    /**
     * This same list object is passed to ColorListAdapter when the adapter is first built.
     */
    private ArrayList<String> colorList = new ArrayList<String>();
    private Context context;
    private ColorListAdapter colorListAdapter;
    private SolidColorAdapter backgroundAdapter;


    public interface ColorPanelListener {
        void onColorPicked2(int color);

        void setPanelVisible(boolean visible);
    }

    /**
     * Adapters are built only once and reattached on later calls; both get their click listeners
     * set again each time.
     */
    private void setupColorLists() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        RecyclerView rv = (RecyclerView) rootView.findViewById(ViewIds.solidColorList);
        if (backgroundAdapter == null) {
            backgroundAdapter = new SolidColorAdapter(context);
        }
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(this.backgroundAdapter);
        rv.setNestedScrollingEnabled(false);


        // A new manager is needed for the second grid because a layout manager can be attached to
        // only one RecyclerView.
        layoutManager = new GridLayoutManager(getContext(), 6);
        RecyclerView colorrecycleview = (RecyclerView) rootView.findViewById(ViewIds.colorList);
        if (colorListAdapter == null) {
            colorListAdapter = new ColorListAdapter(colorList);
        }

        colorrecycleview.setLayoutManager(layoutManager);
        colorrecycleview.setAdapter(colorListAdapter);

        backgroundAdapter.setOnItemClickListener(new SolidColorAdapter.SolidColorListener() {

            @Override
            public void onResetSelected() {
                colorPanelListener.setPanelVisible(false);
            }

            @Override
            public void onTransparentSelected() {
                ((PuzzleActivity) context).startAbsorbMode((byte) 2);
            }

            // Only the colour reaches the panel listener; the position is ignored.
            @Override
            public void onColorSelected(int color, int position) {
                if (colorPanelListener != null) {
                    colorPanelListener.onColorPicked2(color);
                }
            }

            @Override
            public void onHexColorSelected(String s) {

            }
        });

        colorListAdapter.setOnItemClickListener(new ColorListAdapter.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                if (colorPanelListener != null) {
                    colorPanelListener.onColorPicked2(color);
                }
            }

            @Override
            public void onMore() {
                // Hides the panel the same way reset does; no colour is sent.
                colorPanelListener.setPanelVisible(false);
            }

            @Override
            public void onClear() {
                ((PuzzleActivity) context).startAbsorbMode((byte) 2);
            }
        });

    }


    public static ColorFragment newInstance() {
        return new ColorFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupColorLists();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The list is reset first, so attaching the same instance again still gives five entries.
        this.context = context;

        colorList.clear();
        colorList.add(0,"#f6e6c7");
        colorList.add(1,"#70d3db");
        colorList.add(2,"#e6c5e0");
        colorList.add(3,"#d2ddf5");
        colorList.add(4,"#c1e3e5");

        // A saved non-white color replaces the last preset and goes first
        String color = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "collage_piece_color", "#ffffff");
        // For example, a saved "#ff0000" gives "#ff0000", "#f6e6c7", "#70d3db", "#e6c5e0",
        // "#d2ddf5", still five entries. A saved "#ffffff", or no saved value, keeps the five
        // presets unchanged.
        if (Color.parseColor(color) != Color.WHITE) {
            colorList.remove(4);
            colorList.add(0, color);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds2.fragmentColorPanel, container, false);
        }
        return rootView;
    }

    /**
     * Must be called before reset or "more" is tapped, as those paths use the listener unchecked.
     */
    public void setOnColorItemClickListener(ColorPanelListener colorPanelListener) {
        this.colorPanelListener = colorPanelListener;
    }
}
