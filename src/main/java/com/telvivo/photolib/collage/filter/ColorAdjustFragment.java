/*
 * Adjusts contrast, brightness, saturation and hue with four seek bars, builds one ColorMatrix
 * from them and passes it to an OnEditChangeListener. Each bar move converts its progress to a
 * value and sets mode flags, so buildColorMatrix rewrites only that bar's matrix while the other
 * three keep their last state. The four matrices are then chained into resultMatrix. On API 24 and
 * above this happens on every progress change. Below that, the rebuild waits until the touch ends
 * and runs in MatrixTask behind a loading overlay, and a copy is applied 150 ms after it finishes.
 */
package com.telvivo.photolib.collage.filter;

import android.graphics.ColorMatrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.common.code.util.DensityUtil;

public class ColorAdjustFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    //color control
    private float contrast = 0;
    private float brightness = 0;
    private float saturation = 0;
    private float hue = 0;
    /**
     * Default 100 gives contrast 1.0, and saturation's 100 gives 1.0, both no change.
     */
    private float contrastProgress = 100;
    private float saturationProgress = 100;
    private float brightnessProgress = 0;
    private float hueProgress;

    private SeekBar contrastSk;
    private SeekBar brightnessSk;
    private SeekBar saturationSk;
    private SeekBar hueSk;
    private TextView contrastView;
    private TextView brightnessView;
    private TextView saturationView;
    private TextView hueView;


    private ColorMatrix contrastMatrix;
    private ColorMatrix brightnessMatrix;
    private ColorMatrix saturationMatrix;
    private ColorMatrix hueMatrix;
    private ColorMatrix resultMatrix;

    /**
     * After a progress change exactly one flag is true and picks the matrix to rewrite; before any
     * move all are false, so the first build only creates identity matrices.
     */
    private boolean contrastMode;
    private boolean brightnessMode;
    private boolean saturationMode;
    private boolean hueMode;

    private View rootView;
    private FrameLayout loadingView;


    private OnEditChangeListener onEditChangeListener;
    private ColorAdjustFragment.MatrixTask matrixTask;

    public static ColorAdjustFragment newInstance() {
        return new ColorAdjustFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because it needs rootView, which onCreateView has already inflated.
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(ResourceIds2.colorAdjustLayout, container, false);
        }
        return rootView;
    }

    private void initViews() {
        //contrast
        contrastSk = rootView.findViewById(ViewIds.contrastSeekBar);
        brightnessSk = rootView.findViewById(ViewIds.brightnessSeekBar);
        saturationSk = rootView.findViewById(ViewIds.saturationSeekBar);
        hueSk = rootView.findViewById(ViewIds.hueSeekBar);

        contrastView = rootView.findViewById(ViewIds.contrastText);
        brightnessView = rootView.findViewById(ViewIds.brightnessText);
        saturationView = rootView.findViewById(ViewIds.saturationText);
        hueView = rootView.findViewById(ViewIds.hueText);

        loadingView = rootView.findViewById(ViewIds.loadingFrame);
        final View loadingLayout = rootView.findViewById(ViewIds.adjustLoadingLayout);
        loadingLayout.setVisibility(View.GONE);


        // Maps the stored values back to 0..100 positions: contrast 100 gives 100/200*100 = 50,
        // and brightness 0 gives (0+50)/100*100 = 50.
        contrastSk.setProgress(Math.round(contrastProgress * 1f / 200 * 100));
        brightnessSk.setProgress(Math.round((brightnessProgress + 50) * 1f / 100 * 100));
        saturationSk.setProgress(Math.round(saturationProgress * 1f / 200 * 100));
        // Worked value: hueProgress 0 gives (0+20)/40*100 = 50.
        hueSk.setProgress(Math.round((hueProgress + 20) * 1f / 40 * 100));

        // Labels are fixed at 50, which matches the default positions computed above.
        contrastView.setText("50");
        brightnessView.setText("50");
        saturationView.setText("50");
        hueView.setText("50");

        setContrast(contrastProgress);
        setBrightness(brightnessProgress);
        setSaturation(saturationProgress);
        setHue(hueProgress);

        contrastSk.setOnSeekBarChangeListener(this);
        brightnessSk.setOnSeekBarChangeListener(this);
        saturationSk.setOnSeekBarChangeListener(this);
        hueSk.setOnSeekBarChangeListener(this);

        buildColorMatrix();
    }

    /**
     * Creates the matrices on first use and rewrites only the one selected by the mode flags. It
     * then resets resultMatrix and post-concatenates saturation, brightness, contrast and hue, so
     * colours are transformed in that order with hue last. The returned object is the shared field
     * itself.
     */
    private ColorMatrix buildColorMatrix() {
        if (resultMatrix == null)
            resultMatrix = new ColorMatrix();
        if (brightnessMatrix == null)
            brightnessMatrix = new ColorMatrix();
        if (saturationMatrix == null)
            saturationMatrix = new ColorMatrix();
        if (contrastMatrix == null)
            contrastMatrix = new ColorMatrix();
        if (hueMatrix == null)
            hueMatrix = new ColorMatrix();

        if (contrastMode)
        {
            float value = contrast;
            // Scales each channel about 128: with value 1.5 the offset is -64, so 128 maps to
            // 128*1.5-64 = 128 while other levels spread apart.
            float translateValue = (1.0f - value) * 128;
            float[] contrastData = {value, 0, 0, 0, translateValue, 0, value, 0, 0, translateValue, 0, 0, value, 0, translateValue, 0, 0, 0, 1, 0};
            contrastMatrix.set(contrastData);
        } else if (saturationMode) {
            saturationMatrix.reset();
            // Saturation 0 gives grey, 1 leaves colours unchanged and values up to 2 boost them.
            saturationMatrix.setSaturation(saturation);
        } else if (brightnessMode) {
            float brightness = this.brightness;
            brightnessMatrix.reset();
            // Adds the same offset, -50 to 50, to red, green and blue; alpha is untouched.
            float[] engineerBrightnessData = {1, 0, 0, 0, brightness,
                    0, 1, 0, 0, brightness,
                    0, 0, 1, 0, brightness,
                    0, 0, 0, 1, 0};
            brightnessMatrix.set(engineerBrightnessData);
        } else if (hueMode) {
            hueMatrix.reset();
            // A positive value is added to red; otherwise it is flipped and added to green, e.g.
            // hue -8 gives +8 on green. The field keeps the flipped value.
            if (hue > 0) {
                float[] engineerHueData1 = {1, 0, 0, 0, hue,
                        0, 1, 0, 0, 0,
                        0, 0, 1, 0, 0,
                        0, 0, 0, 1, 0};
                hueMatrix.set(engineerHueData1);
            } else {
                hue = -hue;
                float fixOffset = hue;
                float[] engineerHueData2 = {1, 0, 0, 0, 0,
                        0, 1, 0, 0, fixOffset,
                        0, 0, 1, 0, 0,
                        0, 0, 0, 1, 0};
                hueMatrix.set(engineerHueData2);
            }
        }
        resultMatrix.reset();
        resultMatrix.postConcat(saturationMatrix);
        resultMatrix.postConcat(brightnessMatrix);
        resultMatrix.postConcat(contrastMatrix);
        resultMatrix.postConcat(hueMatrix);

        return resultMatrix;
    }


    public void setBrightness(float brightness) {
        this.brightness = brightness * 1f ;
    }

    public void setContrast(float contrast) {
        // Progress 0..200 becomes a 0..2.0 scale, e.g. 150 gives 1.5.
        this.contrast = (float) (contrast * 1f / 100.0);
    }

    public void setSaturation(float saturation) {
        this.saturation = (float) (saturation * 1f / 100);
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public void setOnEditChangeListener(OnEditChangeListener onEditChangeListener) {
        this.onEditChangeListener = onEditChangeListener;
    }

    @Override
    public synchronized void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == contrastSk) {
            contrastMode = true;
            saturationMode = false;
            brightnessMode = false;
            hueMode = false;
            // Bar progress 0..100 is doubled, e.g. 75 gives 150, which setContrast turns into 1.5.
            contrastProgress = 2 * progress;
            setContrast(contrastProgress);
            contrastView.setText("" + progress);
        } else if (seekBar == brightnessSk) {
            contrastMode = false;
            saturationMode = false;
            brightnessMode = true;
            hueMode = false;
            // Centred on 50: progress 80 gives +30 added to each channel, and 20 gives -30.
            brightnessProgress =  progress - 50;
            setBrightness(brightnessProgress);
            brightnessView.setText("" + progress);
        } else if (seekBar == saturationSk) {
            contrastMode = false;
            saturationMode = true;
            brightnessMode = false;
            hueMode = false;
            saturationProgress = 2 * progress;
            setSaturation(saturationProgress);
            saturationView.setText("" + progress);
        } else if (seekBar == hueSk) {
            contrastMode = false;
            saturationMode = false;
            brightnessMode = false;
            hueMode = true;
            // Maps 0..100 onto -20..+20: 0 gives -20, 50 gives 0, 75 gives 10.
            hueProgress = progress * 0.4F - 20.0F;
            setHue(hueProgress);
            hueView.setText("" + progress);
        }
        // On API 24 and above the matrix is applied live on every change; below that,
        // onStopTrackingTouch does it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            buildColorMatrix();
            if (onEditChangeListener != null && resultMatrix != null) {
                onEditChangeListener.applyMatrix(resultMatrix);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 24 is the same level as Build.VERSION_CODES.N above, so exactly one of the two paths
        // applies.
        if (Build.VERSION.SDK_INT < 24) {
            loadingView.setVisibility(View.VISIBLE);
            // A running build is cancelled so only the matrix for the latest release is delivered.
            if (matrixTask != null)
                matrixTask.cancel(true);
            matrixTask = new ColorAdjustFragment.MatrixTask();
            matrixTask.execute();
        }
    }

    public void resizeView(){
        if (rootView != null){
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            // Fixes the root height at 210dp; it does nothing before the view exists.
            params.height = DensityUtil.dpToPx(210);
            rootView.setLayoutParams(params);
        }
    }

    private final class MatrixTask extends AsyncTask<Void, Void, ColorMatrix> {
        @Override
        protected ColorMatrix doInBackground(Void... params) {
            synchronized (ColorAdjustFragment.this) {
                // Delivers a copy, so later edits to the shared resultMatrix do not change what
                // the listener received.
                return new ColorMatrix(buildColorMatrix());
            }
        }

        @Override
        protected void onPostExecute(final ColorMatrix matrix) {
            super.onPostExecute(matrix);
            // The Handler is created in onPostExecute on the main thread; after 150 ms it hides
            // the overlay and applies the matrix.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    if (onEditChangeListener != null && matrix != null) {
                        onEditChangeListener.applyMatrix(matrix);
                    }
                }
            }, 150);
        }
    }

    public interface OnEditChangeListener {
        void applyMatrix(ColorMatrix cm);
    }
}
