/*
 * Shows one slider with close and save buttons, and reports back using a position index set by the
 * owner through setPosition. bindViews starts the slider at 100, converts progress to a 0..255
 * value on each user drag, and reports that value with pos when the touch ends. The close and save
 * buttons only forward pos to their listeners.
 */
package com.telvivo.photolib.collage.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.common.code.util.DensityUtil;

public class SeekBarFragment extends Fragment {
    private OnCloseClickListener closeListener;
    private ImageView closeView;
    private OnSeekbarTouchListener mSeekbarTouchListener;
    private View rootView;
    private ImageView saveView;
    private OnSaveClickListener saveListener;
    private SeekBar seekBar;
    /**
     * Set in bindViews to match the bar's initial value, then updated only by user drags.
     */
    private int fileterProgress=0;
    /**
     * Factor from slider progress to 0..255. Zero means it has not been computed yet; it is
     * computed on the first user change and kept after that.
     */
    private float scale ;


    public interface OnCloseClickListener {
        void onCloseClick(int pos);
    }

    public interface OnSaveClickListener {
        void onSaveClick(int pos);
    }

    public interface OnSeekbarTouchListener {
        void onSeekbarClick(int progress, int pos);
    }

    /**
     * Passed unchanged to every listener so the owner can tell which item the slider is editing.
     */
    private int pos;
    private TextView valueTextview;

    private void bindViews() {
        this.seekBar = (SeekBar) this.rootView.findViewById(ViewIds.seekBar);
        this.closeView = (ImageView) this.rootView.findViewById(ViewIds.closeButton);
        this.saveView = (ImageView) this.rootView.findViewById(ViewIds.saveButton);
        this.valueTextview = (TextView) this.rootView.findViewById(ViewIds.seekBarValue);
        // The initial value is set before the change listener is attached, so setting it does not
        // trigger a report.
        this.seekBar.setProgress(100);
        this.valueTextview.setText("100");
        // Multiplies before dividing so integer progress scales correctly: with a max of 100, 100
        // * 255 / 100 gives 255.
        this.fileterProgress = (int) (this.seekBar.getProgress() * 255.0f / this.seekBar.getMax());
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SeekBarFragment.this.closeListener.onCloseClick(SeekBarFragment.this.pos);
            }
        });
        this.saveView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SeekBarFragment.this.saveListener.onSaveClick(SeekBarFragment.this.pos);
            }
        });
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags by the user update the label and the scaled value; setProgress calls
                // from code leave both unchanged.
                if (fromUser) {
                    SeekBarFragment.this.valueTextview.setText(progress+"");
                    // maps the seek bar range onto 0..255
                    if(scale==0){
                        scale=255.0f/seekBar.getMax();
                    }
                    // Truncated toward zero: with a max of 100, progress 50 gives 50 * 2.55 =
                    // 127.5, which becomes 127.
                    SeekBarFragment.this.fileterProgress= (int) (progress*scale);
                }
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports only on release, so the owner gets one value per drag and not one per
                // step.
                if (SeekBarFragment.this.mSeekbarTouchListener != null) {
                    SeekBarFragment.this.mSeekbarTouchListener.onSeekbarClick(SeekBarFragment.this.fileterProgress, SeekBarFragment.this.pos);
                }
            }
        });
    }

    public static SeekBarFragment newInstance() {
        return new SeekBarFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so later view creation reuses it and bindViews runs again
        // on the same widgets.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(ResourceIds2.fragmentSeekBar, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only the touch report checks for null; clearing the listeners stops slider reports.
     */
    public void clearListeners() {
        this.saveListener = null;
        this.closeListener = null;
        this.mSeekbarTouchListener = null;
    }

    public void setOnCloseClickLisener(OnCloseClickListener listener) {
        this.closeListener = listener;
    }

    public void setOnSaveClickLisener(OnSaveClickListener listener) {
        this.saveListener = listener;
    }

    public void setOnSeekbarClickLisener(OnSeekbarTouchListener listener) {
        this.mSeekbarTouchListener = listener;
    }
/**
 * Sets the panel to 300 dp; it has no effect before onCreateView.
 */
public void applyDefaultHeight(){
    if (this.rootView != null) {
        ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
        params.height = DensityUtil.dp2px(300.0f);
        this.rootView.setLayoutParams(params);
    }
}
    public void setPosition(int pos) {
        this.pos = pos;
    }
}
