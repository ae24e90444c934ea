/*
 * Turns four seek bars (contrast, brightness, saturation, hue) into one combined ColorMatrix.
 * onProgressChanged records which bar moved, converts its progress into a value and sets a single
 * mode flag. buildColorMatrix rebuilds only that bar's sub-matrix and chains all four. When the
 * user releases a bar, an AsyncTask copies the matrix on the UI thread, shows a loading overlay,
 * and about 150 ms after the task finishes hides the overlay and hands the copy to the
 * ColorMatrixListener. The view is inflated once, and initViews resets the bars to their
 * midpoints.
 */
package com.telvivo.photolib.collage.editor;

import android.graphics.ColorMatrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.common.code.util.DensityUtil;

public class ColorAdjustFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private float brightnessValue = 0;
    private ColorMatrix brightnessMatrix;
    private SeekBar contrastBar;
    private float saturationValue = 0;
    private ColorMatrix contrastMatrix;
    private float contrastValue = 0;
    /**
     * Stored as progress times 2, so 100 corresponds to the bar's midpoint of 50 and to a contrast
     * factor of 1.0; saturationProgress uses the same scale.
     */
    private float contrastProgress = 100;
    private SeekBar brightnessBar;
    private float saturationProgress = 100;
    private TextView brightnessText;
    private ColorMatrix hueMatrix;
    private float brightnessProgress = 0;
    private TextView contrastText;
    private FrameLayout loadingOverlay;
    private ColorMatrixListener matrixListener;
    private SeekBar hueBar;
    private float hueValue = 0;
    private float hueProgress = 0;
    private TextView hueText;
    private TextView saturationText;
    private ColorMatrix resultMatrix;
    private ColorMatrix saturationMatrix;
    private SeekBar saturationBar;
    /**
     * onProgressChanged keeps at most one of these true, and that flag tells buildColorMatrix
     * which sub-matrix to rebuild.
     */
    private boolean isSaturationMode, isBrightnessMode, isHueMode, isContrastMode;
    private View rootView;
    private MatrixComputeTask matrixTask;

    private ColorMatrix buildColorMatrix() {
        // Sub-matrices are created lazily as identity matrices, so a bar that has never moved adds
        // nothing to the product. A bar's matrix keeps its last value while other bars move.
        if (this.resultMatrix == null) {
            this.resultMatrix = new ColorMatrix();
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
        if (this.hueMatrix == null) {
            this.hueMatrix = new ColorMatrix();
        }

        if (isContrastMode) {
            float realContrast = contrastValue;
            // Scales each channel around 128. Bar 75 gives progress 150, factor 1.5, and offset
            // 128*(1-1.5) = -64, so 128 maps to 1.5*128-64 = 128. Bar 50 gives factor 1 and offset
            // 0, which is identity.
            float deltaT = 128 * (1 - realContrast);
            contrastMatrix.set(new float[]{
                    realContrast, 0, 0, 0, deltaT,
                    0, realContrast, 0, 0, deltaT,
                    0, 0, realContrast, 0, deltaT,
                    0, 0, 0, 1, 0});
        } else if (isSaturationMode) {
            this.saturationMatrix.reset();
            // The value is progress/100. Bar 50 gives 1.0, which leaves colors unchanged, and bar
            // 0 gives 0, which is grayscale.
            this.saturationMatrix.setSaturation(saturationValue);
        } else if (isBrightnessMode) {
            this.brightnessMatrix.reset();
            // Adds the same offset to R, G and B. Bar 80 gives brightnessProgress 30, so 30 is
            // added to each channel.
            this.brightnessMatrix.set(new float[]{
                    1, 0, 0, 0, this.brightnessValue,
                    0, 1, 0, 0, this.brightnessValue,
                    0, 0, 1, 0, this.brightnessValue,
                    0, 0, 0, 1, 0});
        } else if (isHueMode) {
            this.hueMatrix.reset();
            // Hue is applied as a channel offset. Positive values add to red. Negative values are
            // negated and added to green.
            if (hueValue > 0) {
                this.hueMatrix.set(new float[]{
                        1, 0, 0, 0, this.hueValue,
                        0, 1, 0, 0, 0,
                        0, 0, 1, 0, 0,
                        0, 0, 0, 1, 0}
                );
            } else {
                float greenOffset = -hueValue;
                this.hueMatrix.set(new float[]{
                        1, 0, 0, 0, 0,
                        0, 1, 0, 0, greenOffset,
                        0, 0, 1, 0, 0,
                        0, 0, 0, 1, 0}
                );
            }
        }

        // postConcat applies each matrix after the ones already chained, so saturation runs first,
        // then brightness, contrast and finally hue.
        this.resultMatrix.reset();
        this.resultMatrix.postConcat(this.saturationMatrix);
        this.resultMatrix.postConcat(this.brightnessMatrix);
        this.resultMatrix.postConcat(this.contrastMatrix);
        this.resultMatrix.postConcat(this.hueMatrix);
        return this.resultMatrix;
    }

    private void initViews() {
        contrastBar = this.rootView.findViewById(ViewIds.contrastSeekBar);
        brightnessBar = this.rootView.findViewById(ViewIds.brightnessSeekBar);
        saturationBar = this.rootView.findViewById(ViewIds.saturationSeekBar);
        hueBar = this.rootView.findViewById(ViewIds.hueSeekBar);

        this.contrastText = this.rootView.findViewById(ViewIds.contrastValueText);
        this.brightnessText = this.rootView.findViewById(ViewIds.brightnessValueText);
        this.saturationText = this.rootView.findViewById(ViewIds.saturationValueText);
        this.hueText = this.rootView.findViewById(ViewIds.hueValueText);

        ImageView contrastIcon = this.rootView.findViewById(ViewIds.contrastIcon);
        ImageView saturationIcon = this.rootView.findViewById(ViewIds.saturationIcon);

        loadingOverlay = this.rootView.findViewById(ViewIds.loadingOverlay);

        // Maps each stored progress back to a bar position. Contrast 100 gives 100*100/200 = 50,
        // brightness 0 gives (0+50) = 50, and hue 0 gives (0+20)*100/40 = 50, so all bars start at
        // the midpoint.
        contrastBar.setProgress(Math.round(100 * 1f * contrastProgress / 200));
        brightnessBar.setProgress(Math.round(100 * 1f * (brightnessProgress + 50) / 100));
        saturationBar.setProgress(Math.round(100 * 1f * saturationProgress / 200));
        hueBar.setProgress(Math.round(100 * 1f * (hueProgress + 20) / 40f));

        contrastText.setText("50");
        brightnessText.setText("50");
        saturationText.setText("50");
        hueText.setText("50");

        // Refreshes the derived values from the stored progress. This must happen before the
        // listeners are attached, because setProgress above would otherwise fire onProgressChanged
        // and change the mode flags.
        setContrast(contrastProgress);
        setBrightness(brightnessValue);
        setSaturation(saturationProgress);
        setHue(hueProgress);

        contrastBar.setOnSeekBarChangeListener(this);
        brightnessBar.setOnSeekBarChangeListener(this);
        saturationBar.setOnSeekBarChangeListener(this);
        hueBar.setOnSeekBarChangeListener(this);

        // On first run every flag is false, so this only creates the identity sub-matrices and an
        // identity result.
        buildColorMatrix();
    }

    public static ColorAdjustFragment newInstance() {
        return new ColorAdjustFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds2.colorAdjustLayout, container, false);
        }
        return rootView;
    }

    public void setBrightness(float progress) {
        this.brightnessValue = progress * 1f;
    }

    public void setContrast(float progress) {
        this.contrastValue = (float) (progress * 1f / 100.0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == contrastBar) {
            isContrastMode = true;
            isSaturationMode = false;
            isBrightnessMode = false;
            isHueMode = false;
            // Bar 50 gives contrastProgress 100 and, through setContrast, a factor of 1.0.
            this.contrastProgress = progress * 2f;
            setContrast(contrastProgress);
            this.contrastText.setText("" + progress);
        } else if (seekBar == brightnessBar) {
            isContrastMode = false;
            isSaturationMode = false;
            isBrightnessMode = true;
            isHueMode = false;
            // Centers brightness on 0: bar 50 gives no change and bar 20 gives -30.
            this.brightnessProgress = progress - 50;
            setBrightness(brightnessProgress);
            this.brightnessText.setText("" + progress);
        } else if (seekBar == saturationBar) {
            isContrastMode = false;
            isSaturationMode = true;
            isBrightnessMode = false;
            isHueMode = false;
            this.saturationProgress = progress * 2f;
            setSaturation(this.saturationProgress);
            this.saturationText.setText("" + progress);
        } else if (seekBar == hueBar) {
            isContrastMode = false;
            isSaturationMode = false;
            isBrightnessMode = false;
            isHueMode = true;
            // Bar 50 gives 0, bar 100 gives +20 on red, and bar 0 gives -20, which
            // buildColorMatrix applies as +20 on green.
            this.hueProgress = progress * 0.4f - 20f;
            setHue(hueProgress);
            this.hueText.setText("" + progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        loadingOverlay.setVisibility(View.VISIBLE);
        // A pending task is cancelled so that onPostExecute does not run for it and only the
        // newest matrix is delivered.
        if (matrixTask != null) {
            matrixTask.cancel(true);
        }
        matrixTask = new MatrixComputeTask();
        // AsyncTask.execute runs onPreExecute on the calling UI thread before the background step,
        // so the snapshot is taken here synchronously.
        matrixTask.execute(new Void[0]);
    }

    public void resizeView() {
        if (this.rootView != null) {
            ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
            // Needs the view to be attached already so that getLayoutParams has a value; the
            // height is set to a fixed 210dp.
            params.height = DensityUtil.dp2px(210.0f);
            this.rootView.setLayoutParams(params);
        }
    }

    public void setSaturation(float progress) {
        this.saturationValue = (progress * 1f) / 100;
    }

    public void setHue(float hue) {
        this.hueValue = hue;
    }

    public void setOnSeekbarChangeClickListener(ColorMatrixListener listener) {
        this.matrixListener = listener;
    }

    public interface ColorMatrixListener {
        void onColorMatrixChanged(ColorMatrix colorMatrix);
    }

    private final class MatrixComputeTask extends AsyncTask<Void, Void, ColorMatrix> {
        private ColorMatrix snapshot;

        @Override
        protected void onPreExecute() {
            // A copy is taken because resultMatrix is reused and reset by later builds; without it
            // the listener's matrix would change underneath it.
            snapshot = new ColorMatrix(buildColorMatrix());
        }

        @Override
        protected ColorMatrix doInBackground(Void... voids) {
            // Returns a private copy of the matrix built on the UI thread.
            return snapshot;
        }

        @Override
        protected void onPostExecute(ColorMatrix colorMatrix) {
            super.onPostExecute(colorMatrix);
            // The Handler is created on the UI thread in onPostExecute, so the runnable runs
            // there. The overlay stays visible for 150 ms after the task completes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingOverlay.setVisibility(View.GONE);
                    if (matrixListener != null && colorMatrix != null) {
                        matrixListener.onColorMatrixChanged(colorMatrix);
                    }
                }
            }, 150);
        }
    }
}
