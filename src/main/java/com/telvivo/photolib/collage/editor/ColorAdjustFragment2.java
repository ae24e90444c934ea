/*
 * Turns four sliders (contrast, saturation, brightness, tint) into one ColorMatrix and hands it to
 * an OnMatrixChangeListener. Each slider move updates a raw value and a derived value, and marks
 * which adjustment was touched. buildColorMatrix then rebuilds only that adjustment's matrix and
 * chains all four matrices together. From API 24 the result is sent on every progress change.
 * Older versions build it when a drag ends and deliver it through MatrixTask after a short delay,
 * with a loading overlay shown in between. Close resets the sliders and drops the per-adjustment
 * matrices, and apply only forwards the click.
 */
package com.telvivo.photolib.collage.editor;

import android.graphics.ColorMatrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.common.code.util.DensityUtil;

public class ColorAdjustFragment2 extends Fragment implements SeekBar.OnSeekBarChangeListener {

    public interface OnCloseClickListener {
        void close();
    }

    public interface OnMatrixChangeListener {
        void onMatrixChanged(ColorMatrix colorMatrix);
    }

    public interface OnApplyClickListener {
        void onApplyClick();
    }

    /**
     * After any onProgressChanged exactly one of these flags is true. Before the first move all
     * four are false, so buildColorMatrix rebuilds nothing and only chains the existing matrices.
     */
    private boolean useBrightness;
    private boolean useContrast;
    private boolean useSaturation;
    private boolean useTint;
    private ColorMatrix colorMatrix;
    /**
     * Derived values read by buildColorMatrix: contrast and saturation are gains where 1.0 leaves
     * the image unchanged, while brightness and tint are offsets added to colour channels.
     */
    private float brightness = 0.0f;
    private float contrast = 0.0f;
    private float saturation = 0.0f;
    private float tint = 0.0f;

    /**
     * Slider-scale values: contrast and saturation are progress times 2, so 100 is neutral;
     * brightness is progress minus 50 and tint is 0.4 times progress minus 20, so 0 is neutral for
     * both.
     */
    private float rawf_contrast = 100.0f;
    private float rawf_saturation = 100.0f;
    private float rawf_brightness = 0.0f;
    private float rawf_tint = 0.0f;

    private SeekBar contrastSeek;
    private TextView contrastText;
    private SeekBar brightnessSeek;
    private TextView brightnessText;
    private SeekBar saturationSeek;
    private TextView saturationText;
    private SeekBar tintSeek;
    private TextView tintText;
    private View rootView;

    /**
     * Kept between builds so earlier adjustments stay in the composite while another slider moves;
     * null means buildColorMatrix recreates the matrix as identity.
     */
    private ColorMatrix brightnessMatrix;
    private ColorMatrix contrastMatrix;
    private ColorMatrix saturationMatrix;
    private ColorMatrix tintMatrix;
    private OnCloseClickListener closeListener;

    private OnApplyClickListener saveListener;

    private OnMatrixChangeListener matrixListener;
    private FrameLayout loadingOverlay;
    /**
     * Most recently started task, cancelled when a newer drag ends so that only the latest matrix
     * build runs to completion.
     */
    private MatrixTask matrixTask;


    /**
     * Lazily creates all five matrices, rewrites the one selected by the use flags from the
     * current derived value, then recomposes the shared colorMatrix in place and returns that same
     * instance.
     */
    private ColorMatrix buildColorMatrix() {
        if (this.colorMatrix == null) {
            this.colorMatrix = new ColorMatrix();
        }
        if (this.brightnessMatrix == null) {
            this.brightnessMatrix = new ColorMatrix();
        }
        if (this.saturationMatrix == null) {
            this.saturationMatrix = new ColorMatrix();
        }
        if (this.contrastMatrix == null) {
            this.contrastMatrix = new ColorMatrix();
        }
        if (this.tintMatrix == null) {
            this.tintMatrix = new ColorMatrix();
        }
        // only the matrix of the seek bar last moved is rebuilt; the others keep their values
        if (this.useContrast) {
            float gain = this.contrast;
            // Scales around mid-grey: for gain 1.5, trans is (1 - 1.5) * 128 = -64, so input 128
            // maps to 128 * 1.5 - 64 = 128 while darker and lighter values spread apart.
            float trans = (1.0f - gain) * 128.0f;
            this.contrastMatrix.set(new float[]{gain, 0.0f, 0.0f, 0.0f, trans, 0.0f, gain, 0.0f, 0.0f, trans, 0.0f, 0.0f, gain, 0.0f, trans, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
        } else if (this.useSaturation) {
            // Reset before setSaturation so no earlier saturation state is left behind; a value of
            // 1.0 gives identity and 0 gives greyscale.
            this.saturationMatrix.reset();
            this.saturationMatrix.setSaturation(this.saturation);
        } else if (this.useBrightness) {
            this.brightnessMatrix.reset();
            ColorMatrix colorMatrix = this.brightnessMatrix;
            float[] fArr = new float[20];
            fArr[0] = 1.0f;
            fArr[1] = 0.0f;
            fArr[2] = 0.0f;
            fArr[3] = 0.0f;
            // The same offset is added to R, G and B and alpha is untouched: progress 80 gives
            // rawf_brightness 30, so every channel rises by 30.
            float offset = this.brightness;
            fArr[4] = offset;
            fArr[5] = 0.0f;
            fArr[6] = 1.0f;
            fArr[7] = 0.0f;
            fArr[8] = 0.0f;
            fArr[9] = offset;
            fArr[10] = 0.0f;
            fArr[11] = 0.0f;
            fArr[12] = 1.0f;
            fArr[13] = 0.0f;
            fArr[14] = offset;
            fArr[15] = 0.0f;
            fArr[16] = 0.0f;
            fArr[17] = 0.0f;
            fArr[18] = 1.0f;
            fArr[19] = 0.0f;
            colorMatrix.set(fArr);
        } else if (this.useTint) {
            this.tintMatrix.reset();
            // positive values shift red, negative values shift green
            if (this.tint > 0.0f) {
                this.tintMatrix.set(new float[]{1.0f, 0.0f, 0.0f, 0.0f, this.tint, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
            } else {
                // For example, progress 25 gives tint 0.4 * 25 - 20 = -10, so green gains +10. At
                // progress 50 the tint is 0, which also lands here with a zero shift and leaves
                // the image unchanged.
                float greenShift = -this.tint;
                this.tintMatrix.set(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, greenShift, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
            }
        }
        // Each postConcat applies its matrix after the ones before it, so colours pass through
        // saturation first, then brightness, contrast and tint.
        this.colorMatrix.reset();
        this.colorMatrix.postConcat(this.saturationMatrix);
        this.colorMatrix.postConcat(this.brightnessMatrix);
        this.colorMatrix.postConcat(this.contrastMatrix);
        this.colorMatrix.postConcat(this.tintMatrix);
        return this.colorMatrix;
    }

    /**
     * Looks up the views, sets sliders and labels to their neutral positions, seeds the derived
     * values, and wires the slider and button listeners.
     */
    private void bindViews() {
        this.contrastSeek = (SeekBar) this.rootView.findViewById(ViewIds.contrastSeekBar);
        this.brightnessSeek = (SeekBar) this.rootView.findViewById(ViewIds.brightnessSeekBar);
        this.saturationSeek = (SeekBar) this.rootView.findViewById(ViewIds.saturationSeekBar);
        this.tintSeek = (SeekBar) this.rootView.findViewById(ViewIds.tintSeekBar);
        this.contrastText = (TextView) this.rootView.findViewById(ViewIds.contrastValue);
        this.brightnessText = (TextView) this.rootView.findViewById(ViewIds.brightnessValue);
        this.saturationText = (TextView) this.rootView.findViewById(ViewIds.saturationValue);
        this.tintText = (TextView) this.rootView.findViewById(ViewIds.tintValue);
        this.loadingOverlay = this.rootView.findViewById(ViewIds.loadingOverlay);
        View loadingIcon = this.rootView.findViewById(ViewIds.loadingIcon);
        loadingIcon.setVisibility(View.GONE);
        ImageView closeView = (ImageView) this.rootView.findViewById(ViewIds.closeButton);
        ImageView saveView = (ImageView) this.rootView.findViewById(ViewIds.saveButton);
        // Each default maps to progress 50. Contrast 100/200, brightness (0+50)/100 and tint
        // (0+20)/40 each give 0.5, which times 100 is 50. That matches the "50" texts below.
        this.contrastSeek.setProgress(Math.round(((1.0f * this.rawf_contrast) / 200.0f) * 100.0f));
        this.brightnessSeek.setProgress(Math.round(((1.0f * (this.rawf_brightness + 50.0f)) / 100.0f) * 100.0f));
        this.saturationSeek.setProgress(Math.round(((1.0f * this.rawf_saturation) / 200.0f) * 100.0f));
        this.tintSeek.setProgress(Math.round((((this.rawf_tint + 20.0f) * 1.0f) / 40.0f) * 100.0f));
        this.contrastText.setText("50");
        this.brightnessText.setText("50");
        this.saturationText.setText("50");
        this.tintText.setText("50");
        // Seeds neutral derived values: contrast 100 / 100 = 1.0, saturation 100 / 100 = 1.0 and
        // tint 0; brightness is passed its own current field.
        setContrast(this.rawf_contrast);
        setBrightness(this.brightness);
        setSaturation(this.rawf_saturation);
        setTint(this.rawf_tint);
        // Attached after the initial setProgress calls, so those calls do not run
        // onProgressChanged on the first bind.
        this.contrastSeek.setOnSeekBarChangeListener(this);
        this.brightnessSeek.setOnSeekBarChangeListener(this);
        this.saturationSeek.setOnSeekBarChangeListener(this);
        this.tintSeek.setOnSeekBarChangeListener(this);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // The close listener runs first, and the sliders are then moved back to 50.
                ColorAdjustFragment2.this.closeListener.close();
                ColorAdjustFragment2.this.resetSeekBars();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ColorAdjustFragment2.this.saveListener.onApplyClick();
            }
        });
    }

    public static ColorAdjustFragment2 newInstance() {
        return new ColorAdjustFragment2();
    }

    /**
     * Puts every slider and label back at 50 and clears the per-adjustment matrices, so the next
     * buildColorMatrix starts from identity for all adjustments except the one being rebuilt.
     */
    private void resetSeekBars() {
        this.contrastSeek.setProgress(50);
        this.brightnessSeek.setProgress(50);
        this.saturationSeek.setProgress(50);
        this.tintSeek.setProgress(50);
        this.contrastText.setText("50");
        this.brightnessText.setText("50");
        this.saturationText.setText("50");
        this.tintText.setText("50");
        this.brightnessMatrix = null;
        this.contrastMatrix = null;
        this.saturationMatrix = null;
        this.tintMatrix = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused if the fragment creates its view again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(ResourceIds2.fragmentColorAdjust, container, false);
        }
        return this.rootView;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == this.contrastSeek) {
            this.useContrast = true;
            this.useSaturation = false;
            this.useBrightness = false;
            this.useTint = false;
            // Progress 75 gives rawf_contrast 150, and setContrast turns that into a gain of 1.5.
            this.rawf_contrast = progress * 2.0f;
            setContrast(this.rawf_contrast);
            this.contrastText.setText("" + progress);
        } else if (seekBar == this.brightnessSeek) {
            this.useContrast = false;
            this.useSaturation = false;
            this.useBrightness = true;
            this.useTint = false;
            // Progress 50 gives 0, so the midpoint is neutral; 0 and 100 give -50 and +50.
            this.rawf_brightness = progress - 50;
            setBrightness(this.rawf_brightness);
            this.brightnessText.setText("" + progress);
        } else if (seekBar == this.saturationSeek) {
            this.useContrast = false;
            this.useSaturation = true;
            this.useBrightness = false;
            this.useTint = false;
            this.rawf_saturation = progress * 2.0f;
            setSaturation(this.rawf_saturation);
            this.saturationText.setText("" + progress);
        } else if (seekBar == this.tintSeek) {
            this.useContrast = false;
            this.useSaturation = false;
            this.useBrightness = false;
            this.useTint = true;
            // Progress 50 gives 0.4 * 50 - 20 = 0; progress 100 gives +20 (red) and progress 0
            // gives -20, which becomes a green shift of 20.
            this.rawf_tint = (0.4f * progress) - 20.0f;
            setTint(this.rawf_tint);
            this.tintText.setText("" + progress);
        }
        // from API 24 the matrix is applied live while dragging
        if (Build.VERSION.SDK_INT >= 24) {
            buildColorMatrix();
            // Sends the shared colorMatrix instance itself, which later builds overwrite in place.
            if (this.matrixListener != null && this.colorMatrix != null) {
                this.matrixListener.onMatrixChanged(this.colorMatrix);
            }
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        // older versions build the matrix once dragging ends and deliver it through a background task
        if (Build.VERSION.SDK_INT < 24) {
            this.loadingOverlay.setVisibility(View.VISIBLE);
            // A build still in flight is cancelled so that its result is not delivered after the
            // newer one.
            if (this.matrixTask != null) {
                this.matrixTask.cancel(true);
            }
            this.matrixTask = new MatrixTask();
            this.matrixTask.execute(new Void[0]);
        }
    }

    /**
     * Matrix delivery checks for null, so after this call slider changes stop reaching any
     * listener.
     */
    public void clearListeners() {
        this.saveListener = null;
        this.closeListener = null;
        this.matrixListener = null;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness * 1.0f;
    }

    public void setOnCloseClickListener(OnCloseClickListener l) {
        this.closeListener = l;
    }

    public void setOnSaveClickListener(OnApplyClickListener l) {
        this.saveListener = l;
    }

    public void setOnSeekbarChangeClickListener(OnMatrixChangeListener l) {
        this.matrixListener = l;
    }

    /**
     * Divides by 100, so raw 200 becomes a gain of 2.0 and raw 0 becomes 0.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast * 1.0f;
        this.contrast = (float) (this.contrast / 100.0d);
    }

    /**
     * Sets the panel to 210 dp; it does nothing until onCreateView has inflated the view.
     */
    public void applyDefaultHeight() {
        if (this.rootView != null) {
            ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
            params.height = DensityUtil.dp2px(210.0f);
            this.rootView.setLayoutParams(params);
        }
    }

    /**
     * Raw 100 becomes 1.0 (unchanged) and raw 0 becomes 0 (greyscale).
     */
    public void setSaturation(float saturation) {
        this.saturation = (saturation * 1.0f) / 100.0f;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    /**
     * Delivery path for API levels below 24: the matrix is built on the UI thread, passed through
     * the background step unchanged, and delivered after a short delay.
     */
    private final class MatrixTask extends AsyncTask<Void, Void, ColorMatrix> {
        private ColorMatrix snapshot;

        private MatrixTask() {
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            // Copies the matrix so that later slider moves, which rebuild the shared instance, do
            // not alter the result this task delivers.
            this.snapshot = new ColorMatrix(ColorAdjustFragment2.this.buildColorMatrix());
        }

        @Override // android.os.AsyncTask
        protected ColorMatrix doInBackground(Void... voids) {
            // No work happens here; this step only passes along the matrix captured in
            // onPreExecute.
            return this.snapshot;
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(final ColorMatrix result) {
            super.onPostExecute(result);
            // The Handler is created in onPostExecute on the main thread, so the overlay is hidden
            // and the listener called there 150 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ColorAdjustFragment2.this.loadingOverlay.setVisibility(View.GONE);
                    if (ColorAdjustFragment2.this.matrixListener != null && result != null) {
                        ColorAdjustFragment2.this.matrixListener.onMatrixChanged(result);
                    }
                }
            }, 150L);
        }
    }
}
