/*
 * Hosts a transparency seek bar with a numeric label and an embedded ColorPickerFragment child,
 * and relays seek bar changes to a TransparencyListener. The picker is created in
 * onActivityCreated and receives the ColorPickerListener stored by setColorListener, so that
 * setter must be called first. Most color helpers skip the picker while it is still null. A
 * broadcast receiver can move the seek bar to a value carried in an intent extra.
 */
package com.telvivo.photolib.collage.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

public class TransparencyFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * A plain factory that stores no arguments.
     */
    public static TransparencyFragment newInstance() {
        return new TransparencyFragment();
    }


    /**
     * Receives every progress change and every touch start; set through setShapeOnClickListener.
     */
    private TransparencyListener transparencyListener;

    private View rootView;
    private SeekBar transparencySeekBar;
    private LinearLayout sliderContainer;
    private TextView transparencyLabel;
    private ColorPickerFragment colorPicker;
    private FragmentActivity activity;
    /**
     * Held until initSlider passes it to the picker.
     */
    private ColorPickerFragment.ColorPickerListener colorListener;

    private void initSlider() {
        // Any exception while looking up views or adding the picker is caught, and the fields not
        // yet assigned stay null.
        try {
            transparencySeekBar = (SeekBar) rootView.findViewById(ViewIds.transparencySeekBar);
            transparencySeekBar.setOnSeekBarChangeListener(this);
            transparencyLabel = (TextView) rootView.findViewById(ViewIds.transparencyValue);
            sliderContainer = (LinearLayout) rootView.findViewById(ViewIds.transparencySliderContainer);
            colorPicker = new ColorPickerFragment();
            // The listener is handed over only at this point, so setColorListener must be called
            // before onActivityCreated. Later calls do not reach this picker.
            colorPicker.setListener(colorListener);
            getChildFragmentManager().beginTransaction().add(ViewIds.colorPickerContainer, colorPicker).commit();
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root is 350dp tall on wide screens and 300dp otherwise, set before the slider and
        // picker are wired up; this needs the root to already have layout params from its
        // container.
        ViewGroup.LayoutParams rootParams = rootView.getLayoutParams();
        if (ImageUtil.isWideScreen()) {
            rootParams.height = DensityUtil.dp2px(350.0f);
        } else {
            rootParams.height = DensityUtil.dp2px(300.0f);
        }
        rootView.setLayoutParams(rootParams);
        initSlider();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored only when the host is a FragmentActivity.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated once without a parent and reused on every later call.
            rootView = inflater.inflate(ResourceIds2.fragmentTransparency, null);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        // The flag is Fragment's hidden state. The slider is shown in either case, and the picker
        // panels are reset only when the argument is false, which means the fragment is being
        // shown.
        super.onHiddenChanged(isVisibleToUser);
        if (sliderContainer != null) {
            sliderContainer.setVisibility(View.VISIBLE);
        }
        if (!isVisibleToUser && colorPicker != null) {
            colorPicker.resetPanels();
        }
    }

    public void dismiss() {
        if (colorPicker != null) {
            colorPicker.dismiss();
        }
    }

    /**
     * Highlights the matching picker entry and sets the panel color without animation; skipped
     * before the picker exists.
     */
    public void setColor(int color) {
        if (colorPicker != null) {
            colorPicker.selectMatchingColor(color);
            colorPicker.setPanelColorInstant(color);
        }
    }

    /**
     * Applies the same height rule as onActivityCreated; does nothing before the view is inflated.
     */
    public void updateHeight() {
        if (rootView != null) {
            ViewGroup.LayoutParams rootParams = rootView.getLayoutParams();
            if (ImageUtil.isWideScreen()) {
                rootParams.height = DensityUtil.dp2px(350.0f);
            } else {
                rootParams.height = DensityUtil.dp2px(300.0f);
            }
            rootView.setLayoutParams(rootParams);
        }
    }

    /**
     * Forwards to the picker's updateFirstColor; skipped before the picker exists.
     */
    public void refreshColor(int color) {
        if (colorPicker != null) {
            colorPicker.updateFirstColor(color);
        }
    }

    public void setColorListener(ColorPickerFragment.ColorPickerListener listener) {
        colorListener = listener;
    }

    /**
     * Reports every change, whether it comes from the user or from setProgress, then shows the
     * value in the label.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (transparencyListener != null) {
            transparencyListener.onProgress(progress);
        }
        transparencyLabel.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (transparencyListener != null) {
            transparencyListener.onStartTracking();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Has no null check, so it is valid only after onActivityCreated has created the picker; the
     * value is passed to selectMatchingColor unchanged.
     */
    public void setColorPickerValue(int progress) {
        colorPicker.selectMatchingColor(progress);
    }

    public void setShapeOnClickListener(TransparencyListener listener) {
        transparencyListener = listener;
    }

    /**
     * Handles only the RECEIVER_GRAPH_ONCLICK_FRAGMENT action, and a missing extra moves the bar
     * to 0. A changed value also passes through onProgressChanged, because SeekBar reports
     * setProgress changes to its listener.
     */
    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("RECEIVER_GRAPH_ONCLICK_FRAGMENT".equals(action)) {
                int value = intent.getIntExtra("transparencyProgress", 0);
                if (transparencySeekBar != null) {
                    transparencySeekBar.setProgress(value);
                }
                if (transparencyLabel != null) {
                    transparencyLabel.setText(String.valueOf(value));
                }
            }
        }
    };

    public interface TransparencyListener {
        void onProgress(int value);

        void onStartTracking();
    }
}
