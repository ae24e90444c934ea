/*
 * Shows the background panel of the collage editor and forwards picks and slider values to a
 * BackgroundListener set from outside. The panel has a six-column grid of solid colors, a
 * six-column grid of preset hex colors and three seek bars. onAttach keeps the context that
 * onCreate uses to read the saved color and that onCreateView uses to register a broadcast
 * receiver, which onDestroy unregisters. onActivityCreated then wires both grids and resets the
 * seek bars to 0, and every bar reports through this fragment's onProgressChanged. The receiver
 * can move the third seek bar when a background change is broadcast, and that change reaches the
 * listener like a user drag.
 */
package com.telvivo.photolib.collage.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.ColorListAdapter;
import com.telvivo.photolib.collage.adapter.SolidColorAdapter;

import java.util.ArrayList;

public class BackgroundFragment2 extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private Context context;

    private View rootView;

    private SolidColorAdapter colorAdapter;
    /**
     * Preset hex strings for the second grid. onCreate fills this list before onActivityCreated
     * builds the adapter, and the same list object is handed to ColorListAdapter.
     */
    private ArrayList<String> colors = new ArrayList<>();
    private ColorListAdapter gradientAdapter;

    private BackgroundListener listener;

    private ScrollView scrollView;

    private SeekBar firstSeekBar;
    private SeekBar secondSeekBar;
    private SeekBar thirdSeekBar;

    private TextView firstValueText;
    private TextView secondValueText;
    private TextView thirdValueText;

    /**
     * Registered in onCreateView for the action checked below. It reads firstSeekBar, thirdSeekBar
     * and thirdValueText, which are only assigned in onActivityCreated.
     */
    private BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When a background is applied while both sliders are at zero, preset the third one to 30
            if ("receiver_collage_change_background".equals(action)
                    && firstSeekBar.getProgress() == 0
                    && thirdSeekBar.getProgress() == 0) {
                // The preset is applied only when a listener is set. Calling onThirdChanged(30)
                // directly and then setProgress(30) means the listener receives 30 twice, because
                // moving the bar from 0 also fires onProgressChanged, which rewrites the label as
                // well.
                if (listener != null) {
                    listener.onThirdChanged(30);
                    thirdSeekBar.setProgress(30);
                    thirdValueText.setText("30");
                }
            }
        }
    };

    public static BackgroundFragment2 newInstance() {
        return new BackgroundFragment2();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.scrollView = rootView.findViewById(ViewIds.backgroundScroll);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(ViewIds.solidColorRecycler);
        // Six columns per row. The adapter is created only once and kept, so a rebuilt view reuses
        // the same adapter.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
        if (this.colorAdapter == null) {
            this.colorAdapter = new SolidColorAdapter(this.context);
        }
        recyclerView.setAdapter(this.colorAdapter);
        // Reset opens the panel through the listener. Transparent starts absorb mode 1 on the
        // host, which must be a PuzzleActivity. A color pick hands the item position to
        // onColorPicked, and the hex callback does nothing.
        this.colorAdapter.setOnItemClickListener(new SolidColorAdapter.SolidColorListener() {
            @Override
            public void onResetSelected() {
                listener.setPanelVisible(true);
            }

            @Override
            public void onTransparentSelected() {
                ((PuzzleActivity) context).startAbsorbMode((byte) 1);
            }

            @Override
            public void onColorSelected(int position, int color) {
                if (listener != null) {
                    listener.onColorPicked(position);
                }
            }

            @Override
            public void onHexColorSelected(String hex) {

            }
        });

        // With nested scrolling off, the enclosing ScrollView handles the scrolling instead of the
        // grid.
        recyclerView.setNestedScrollingEnabled(false);

        RecyclerView presetRecyclerView = (RecyclerView) rootView.findViewById(ViewIds.presetColorRecycler);
        presetRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
        if (this.gradientAdapter == null) {
            this.gradientAdapter = new ColorListAdapter(colors);
        }
        presetRecyclerView.setAdapter(this.gradientAdapter);
        // Preset colors pass the parsed color int straight to onColorPicked. onMore and onClear
        // trigger the same actions as reset and transparent in the solid grid.
        this.gradientAdapter.setOnItemClickListener(new ColorListAdapter.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                if (listener != null) {
                    listener.onColorPicked(color);
                }
            }

            @Override
            public void onMore() {
                listener.setPanelVisible(true);
            }

            @Override
            public void onClear() {
                ((PuzzleActivity) context).startAbsorbMode((byte) 1);
            }
        });

        // Each bar starts at 0 with a matching label. The root view is built once and kept, so
        // this also clears values left from a previous visit.
        firstSeekBar = (SeekBar) rootView.findViewById(ViewIds.firstSeekBar);
        firstSeekBar.setProgress(0);
        firstSeekBar.setOnSeekBarChangeListener(this);

        firstValueText = rootView.findViewById(ViewIds.firstValueText);
        firstValueText.setText("0");

        secondSeekBar = (SeekBar) rootView.findViewById(ViewIds.secondSeekBar);
        secondSeekBar.setProgress(0);
        secondSeekBar.setOnSeekBarChangeListener(this);

        secondValueText = rootView.findViewById(ViewIds.secondValueText);
        secondValueText.setText("0");

        thirdSeekBar = (SeekBar) rootView.findViewById(ViewIds.thirdSeekBar);
        thirdSeekBar.setProgress(0);
        thirdSeekBar.setOnSeekBarChangeListener(this);

        thirdValueText = rootView.findViewById(ViewIds.thirdValueText);
        thirdValueText.setText("0");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Five presets, at indexes 0 to 4.
        colors.add(0, "#f6e6c7");
        colors.add(1, "#70d3db");
        colors.add(2, "#e6c5e0");
        colors.add(3, "#d2ddf5");
        colors.add(4, "#c1e3e5");

        // Put the last used color first unless it is white
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is white, whose parsed ARGB int is 0xFFFFFFFF, that is -1, so an unset
        // preference leaves the presets unchanged. A stored string that parseColor cannot read
        // makes it throw.
        String color = preferences.getString("collage_color", "#ffffff");
        if (Color.parseColor(color) != -1) {
            // Dropping the fifth preset keeps the list at five entries. For example, a stored
            // #112233 gives #112233, #f6e6c7, #70d3db, #e6c5e0, #d2ddf5.
            colors.remove(4);
            colors.add(0, color);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated only on the first call, without a parent, and returned again when the view is
        // recreated.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds2.fragmentBackground, null);
        }

        // Registered against the attached context rather than the view, so the receiver stays
        // active until onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("receiver_collage_change_background");
        // RECEIVER_NOT_EXPORTED: only broadcasts from this app are
        // delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(backgroundReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(backgroundReceiver, intentFilter);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(backgroundReceiver);
    }

    /**
     * Scrolls the panel back to the top. It does nothing until onActivityCreated has found the
     * scroll view.
     */
    public void resetScroll() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Picks the callback by comparing the bar instance. fromUser is ignored, so programmatic
     * setProgress calls also reach the listener. Each label shows the raw progress, for example 45
     * as "45".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int proGress, boolean fromUser) {
        if (seekBar == firstSeekBar) {
            firstValueText.setText(proGress + "");
            if (listener != null) {
                listener.onFirstChanged(proGress);
            }
        } else if (seekBar == secondSeekBar) {
            secondValueText.setText(proGress + "");
            if (listener != null) {
                listener.onSecondChanged(proGress);
            }
        } else if (seekBar == thirdSeekBar) {
            thirdValueText.setText(proGress + "");
            if (listener != null) {
                listener.onThirdChanged(proGress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Stores the receiver of all panel events. Until this is called, slider moves update only the
     * labels.
     */
    public void setOnColorClickListener(BackgroundListener backgroundListener) {
        listener = backgroundListener;
    }

    /**
     * Callbacks the host implements. There is one per seek bar, carrying its progress.
     * onColorPicked receives a color int from the preset grid or an item position from the solid
     * grid. setPanelVisible(true) comes from the reset and more items.
     */
    public interface BackgroundListener {
        void onFirstChanged(int value);

        void onSecondChanged(int value);

        void onColorPicked(int color);

        void onThirdChanged(int value);

        void setPanelVisible(boolean visible);
    }
}
