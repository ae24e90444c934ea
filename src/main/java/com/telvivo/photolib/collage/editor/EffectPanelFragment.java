/*
 * Bottom panel with two tabs that swap child screens in R.id.panel_container. The first tab shows
 * a ColorPanelFragment and the second a ColorTabFragment, and each click removes the other screen
 * before adding its own. An opacity seek bar reports every progress change and every touch start
 * to an OnShapeClickListener. progressReceiver can push a progress value back into the bar and its
 * label. The other public methods pass host requests on to whichever child fragment exists, and do
 * nothing while it is null.
 */
package com.telvivo.photolib.collage.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvivo.photolib.R;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

public class EffectPanelFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private FragmentActivity activity;
    private View rootView;
    private TextView tab1Text, tab2Text, opacityValueText;
    private View tab1Indicator, tab2Indicator;
    private SeekBar opacitySeekBar;
    private LinearLayout controlsLayout;
    private ColorTabFragment colorTabFragment;
    private OnShapeClickListener shapeListener;
    private ColorPanelFragment.PanelCallback panelCallback;
    private ColorPanelFragment colorPanelFragment;
    private ColorTabFragment.ItemSelectionListener itemSelectionListener;
    /**
     * Reacts only to the "RECEIVER_GRAPH_ONCLICK_FRAGMENT" action, and a missing
     * "transparencyProgress" extra yields 0. setProgress fires onProgressChanged when the value
     * changes, so the shape listener is also told about a value pushed in this way.
     */
    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("RECEIVER_GRAPH_ONCLICK_FRAGMENT".equals(intent.getAction())) {
                int progress = intent.getIntExtra("transparencyProgress", 0);
                if (opacitySeekBar != null) {
                    opacitySeekBar.setProgress(progress);
                }
                if (opacityValueText != null) {
                    opacityValueText.setText(String.valueOf(progress));
                }
            }
        }
    };

    /**
     * Looks up the views, adds the ColorPanelFragment as the first visible screen and wires both
     * tab clicks. The outer catch swallows every failure. A missing view, or a null activity when
     * the host is not a FragmentActivity, therefore leaves the remaining fields null without any
     * error.
     */
    private void initViews() {
        try {
            tab1Text = (TextView) rootView.findViewById(R.id.tab1_text);
            tab1Indicator = rootView.findViewById(R.id.tab1_indicator);
            tab2Text = (TextView) rootView.findViewById(R.id.tab2_text);
            tab2Indicator = rootView.findViewById(R.id.tab2_indicator);
            opacitySeekBar = (SeekBar) rootView.findViewById(R.id.opacity_seek_bar);
            opacitySeekBar.setOnSeekBarChangeListener(this);
            opacityValueText = (TextView) rootView.findViewById(R.id.opacity_value_text);
            controlsLayout = (LinearLayout) rootView.findViewById(R.id.controls_layout);

            colorPanelFragment = new ColorPanelFragment();
            // Both callbacks are read here, so their setters must be called before onActivityCreated runs; later
            // calls never reach the child fragments.
            colorPanelFragment.setCallback(panelCallback);
            // Child screens are added through the activity's fragment manager, not this fragment's
            // child manager. R.id.panel_container must therefore be in the activity's view
            // hierarchy, and the children are managed by the activity rather than by this
            // fragment.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.panel_container, colorPanelFragment).commit();

            // Created here but not added; it first enters the container on a tab2 click.
            colorTabFragment = new ColorTabFragment();
            colorTabFragment.setSelectionListener(itemSelectionListener);

            tab1Text.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        tab1Text.setTextColor(Color.WHITE);
                        tab1Indicator.setBackgroundColor(Color.WHITE);
                        tab1Indicator.setVisibility(View.VISIBLE);

                        // The same colour value is used for the inactive tab text and indicator in
                        // the tab2 listener, so keep the two listeners in step when changing it.
                        tab2Text.setTextColor(-6250336);
                        tab2Indicator.setBackgroundColor(-6250336);
                        tab2Indicator.setVisibility(View.GONE);
                        // showColorList is called on the outgoing screen just before its removal.
                        // Both commits are asynchronous, and the removal is queued before the add.
                        if (colorTabFragment.isAdded()) {
                            colorTabFragment.showColorList();
                            activity.getSupportFragmentManager().beginTransaction().remove(colorTabFragment).commit();
                        }
                        if (!colorPanelFragment.isAdded()) {
                            activity.getSupportFragmentManager().beginTransaction().add(R.id.panel_container, colorPanelFragment).commit();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            tab2Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        tab1Text.setTextColor(-6250336);
                        tab1Indicator.setBackgroundColor(-6250336);
                        tab1Indicator.setVisibility(View.GONE);

                        tab2Text.setTextColor(Color.WHITE);
                        tab2Indicator.setBackgroundColor(Color.WHITE);
                        tab2Indicator.setVisibility(View.VISIBLE);
                        // Mirrors the tab1 listener: showPanel resets the outgoing colour panel
                        // before its removal. The isAdded guards keep a repeated click from adding
                        // the same fragment twice.
                        if (colorPanelFragment.isAdded()) {
                            colorPanelFragment.showPanel();
                            activity.getSupportFragmentManager().beginTransaction().remove(colorPanelFragment).commit();
                        }
                        if (!colorTabFragment.isAdded()) {
                            activity.getSupportFragmentManager().beginTransaction().add(R.id.panel_container, colorTabFragment).commit();
                        }
                    } catch (Exception ignored) {
                    }

                }
            });
        } catch (Exception ignored) {
        }
    }

    public static EffectPanelFragment newInstance() {
        return new EffectPanelFragment();
    }

    public void setOpacityChangeListener(ColorPanelFragment.PanelCallback callback) {
        this.panelCallback = callback;
    }

    public void setOpacity(int color) {
        // Unlike the other methods this one has no null check, so call it only after initViews has
        // created colorPanelFragment.
        colorPanelFragment.setPickerColor(color);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (ImageUtil.isWideScreen()) {
            params.height = DensityUtil.dpToPx(350);
        } else {
            params.height = DensityUtil.dpToPx(300);
        }
        rootView.setLayoutParams(params);
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null for any other host, and initViews then fails inside its catch.
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and returned again on later calls, so the references found in
        // initViews keep pointing at the same widgets. Inflating without a parent leaves the
        // layout params to the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_effect_color_panel, null);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);

        if (controlsLayout != null) {
            controlsLayout.setVisibility(View.VISIBLE);
        }
        if (!isVisibleToUser && colorPanelFragment != null) {
            colorPanelFragment.showPanel();
        }
    }


    public void dismiss() {
        if (colorPanelFragment != null) {
            colorPanelFragment.dismiss();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (shapeListener != null) {
            shapeListener.onShapeChanged(progress);
        }
        opacityValueText.setText(String.valueOf(progress));
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (shapeListener != null) {
            shapeListener.onShapeTrackingStart();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void dismissOpacityPanel() {
        if (colorPanelFragment != null) {
            colorPanelFragment.clearPresetSelection();
        }
    }

    public void dismissFilterPanel() {
        if (colorTabFragment != null) {
            colorTabFragment.resetSelection();
        }
    }

    public void resetOpacity() {
        if (colorPanelFragment != null) {
            colorPanelFragment.clearRecentSelection();
        }
    }

    public void setShapeOnClickListener(OnShapeClickListener shapeListener) {
        this.shapeListener = shapeListener;
    }

    /**
     * Always selects the preset, and when state is true it also records the colour as recent.
     */
    public void setAlpha(int color, boolean state) {
        if (colorPanelFragment != null) {
            colorPanelFragment.selectPresetColor(color);
            if (state) {
                colorPanelFragment.updateRecentColor(color);
            }
        }
    }

    public void setFilterListener(ColorTabFragment.ItemSelectionListener itemSelectionListener) {
        this.itemSelectionListener = itemSelectionListener;
    }

    /**
     * Passes the index and both colours unchanged to the ColorTabFragment. Does nothing until
     * initViews has created that fragment.
     */
    public void updateColor(int index, int color1, int color2) {
        if (colorTabFragment != null) {
            colorTabFragment.selectIndex(index, color1, color2);
        }
    }

    /**
     * Same 350/300 dp rule as onActivityCreated, skipped while the view has not been inflated.
     */
    public void updateHeight() {
        if (rootView != null) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            if (ImageUtil.isWideScreen()) {
                params.height = DensityUtil.dpToPx(350);
            } else {
                params.height = DensityUtil.dpToPx(300);
            }
            rootView.setLayoutParams(params);
        }
    }

    public void setFilterAlpha(int color) {
        if (colorPanelFragment != null) {
            colorPanelFragment.addRecentColor(color);
        }
    }

    /**
     * Callbacks from the opacity seek bar: onShapeChanged receives the raw progress value, and
     * onShapeTrackingStart fires when a drag begins.
     */
    public interface OnShapeClickListener {
        void onShapeChanged(int progress);

        void onShapeTrackingStart();
    }
}
