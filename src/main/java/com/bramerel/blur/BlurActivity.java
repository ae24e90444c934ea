/*
 * Runs a photo blur editor on a bitmap passed in through the static setSourceBitmap before launch.
 * The bitmap is copied once for processing and once for display, and six modes are offered across
 * three view groups: auto (a segmented foreground drawn over a blurred copy in photoView), linear
 * and radial (tiltShiftView inside blurSquareLayout), and three vague modes (vagueView).
 * currentMode chooses both what is shown and which branch the save button takes, while hasEdits
 * decides whether save shows a reward dialog with a snapshot or writes the result. A successful
 * write goes to the app files directory and its path is stored under blur_result_file_path. Then
 * done is clicked, which broadcasts finish_blur_view and finishes. bindViews must run before
 * setupClickListeners, and both run after setContentView in onCreate.
 */
package com.bramerel.blur;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.LoadingDialog;
import com.base.common.ads.OrientationHelper;
import com.base.common.ads.PromoDialogs;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * One editing session; the mode buttons, seek bars, save handler and background tasks below share
 * the bitmaps and flags declared here.
 */
public class BlurActivity extends AppCompatActivity {

    // src
    private static Bitmap sourceBitmap;

    // main container
    private FrameLayout container;
    /**
     * Broadcasts finish_blur_view to this package and finishes, the same steps the done button and
     * the hardware back key take.
     */
    private ImageView backButton;

    /**
     * Mutable copy of sourceBitmap made in onCreate; input to both segmenters, to every auto blur,
     * and the base layer BlurRenderTask composites under the tilt-shift layer.
     */
    private Bitmap workingBitmap;
    /**
     * The linear/radial save in flight, if any; replaced on each save and cancelled in onStop.
     */
    private BlurRenderTask blurTask;
    /**
     * Second, separate copy of sourceBitmap handed to photoView, tiltShiftView and vagueView, so
     * anything done to the displayed bitmap does not reach workingBitmap.
     */
    private Bitmap previewBitmap;

    // segmented foreground used by the auto mode
    private Bitmap resultBitmap;

    // result of the vague view
    private Bitmap vagueBitmap;

    // auto
    private Bitmap blurredBitmap;

    /**
     * Shows the preview and the auto result; its getBitmapRect gives the on-screen image rectangle
     * used to crop snapshots for the reward dialog.
     */
    private ImageViewTouch photoView;
    private RectF bitmapRect;

    /**
     * Holder for tiltShiftView, shrunk in onCreate for portrait sources; the linear and radial
     * buttons show it and the other four mode buttons hide it.
     */
    private BlurSquareRelativeLayout blurSquareLayout;
    /**
     * Linear and radial blur view; its tilt-shift bitmap is drawn over workingBitmap when a
     * linear/radial result is saved.
     */
    private BlurImageView tiltShiftView;
    /**
     * Shared by the three vague modes; getCroppedBitmap supplies the PNG written on a vague save.
     */
    private BlurVagueView vagueView;

    /**
     * Shows the current seek bar value while dragging; hideHintRunnable hides it again 500 ms
     * after release.
     */
    private TextView hintText;
    /**
     * Spinner shown during the three save paths; the auto segmentation uses LoadingDialog instead.
     */
    private RotateLoading loadingView;

    /**
     * Each mode button sets currentMode to its own value from 1 to 6, or, when its mode is already
     * active, only toggles the matching panel.
     */
    private ImageView autoBlurButton;
    private ImageView linearBlurButton;
    private ImageView radialBlurButton;
    private ImageView vagueFilterButton;
    private ImageView vagueDistanceButton;
    private ImageView vagueStrengthButton;
    /**
     * After any mode switch exactly one indicator is visible, because each mode button shows its
     * own and hides the other five.
     */
    private ImageView autoIndicator;
    private ImageView linearIndicator;
    private ImageView radialIndicator;
    private ImageView vagueFilterIndicator;
    private ImageView vagueDistanceIndicator;
    private ImageView vagueStrengthIndicator;
    /**
     * Shown only when reward ads are enabled for this package and neither is_remove_ad nor
     * is_prime_month is set; see bindViews.
     */
    private ImageView primeBadge1;
    private ImageView primeBadge2;
    private ImageView primeBadge3;
    private ImageView primeBadge4;
    private ImageView primeBadge5;

    /**
     * Clicked by the user and also programmatically at the end of every save path, so all ways out
     * share one broadcast-and-finish sequence.
     */
    private ImageView doneButton;
    private ImageView saveButton;
    /**
     * Selfie segmenter used below API 24; created fresh in each auto run and closed and cleared in
     * that run's onPostExecute.
     */
    private Segmenter textDetector;
    /**
     * Subject segmenter used on API 24 and up; same per-run lifetime as textDetector.
     */
    private SubjectSegmenter cloudDetector;
    // auto
    private LinearLayout autoPanel;
    /**
     * Starts at 50; each change reblurs workingBitmap into blurredBitmap, and release draws the
     * foreground on and shows it.
     */
    private SeekBar autoSeekBar;
    // linear/radial panel
    private LinearLayout linearPanel;
    /**
     * Starts at 50; drives the tilt-shift blur radius for both linear and radial modes.
     */
    private SeekBar linearSeekBar;
    // vague panel
    private LinearLayout vaguePanel;
    /**
     * Retitled by each vague mode button so the two seek bars read as Strength/Filter or
     * Distance/Strength.
     */
    private TextView primaryLabel;
    private TextView secondaryLabel;
    /**
     * Primary feeds vagueView.setAdjustValue and secondary feeds setIntensityValue; each vague
     * mode button resets both to its own preset.
     */
    private SeekBar vaguePrimarySeekBar;
    private SeekBar vagueSecondarySeekBar;

    // 当前模式: 0=未选择, 1=auto, 2=linear, 3=radial, 4=vagueFilter, 5=vagueDistance, 6=vagueStrength
    private int currentMode = 0;
    /**
     * Public and static, so it outlives this instance; true only when segmentation produced a
     * foreground, false whenever the auto run fell back to workingBitmap.
     */
    public static boolean blurSucceeded;

    /**
     * Written by the segmentation listeners and read by the polling loop on the auto task's
     * background thread; volatile so that loop sees the write, and reset in that task's
     * onPreExecute before each run.
     */
    private volatile boolean processingDone = false;
    /**
     * Read by the save handler: true shows the reward dialog with a snapshot, false writes the
     * result. Buttons for modes 1, 2, 3, 5 and 6 set it true, vague filter sets it false, and the
     * save checks clear it when a purchase flag or watch_ad_success is set or reward ads are off
     * for the package.
     */
    private boolean hasEdits = false;

    /**
     * Posted with a 500 ms delay by every seek bar's onStopTrackingTouch; starts a 500 ms fade and
     * marks the hint GONE, which the change listeners test before showing it again.
     */
    private Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            hintText.startAnimation(alphaAnimation);
            hintText.setVisibility(View.GONE);
        }
    };

    /**
     * Writes a linear/radial result: workingBitmap is drawn first, then tiltShiftView's bitmap is
     * scaled over it at the same size, and the composite is written as JPEG to the files directory
     * with its path recorded. onPostExecute clicks done on a non-null result and toasts on null.
     */
    private final class BlurRenderTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // Both inputs are read on the background thread, and a missing or recycled one returns
            // null at once, which sends onPostExecute down the toast path.
            Bitmap tiltShiftBitmap = tiltShiftView.getTiltShiftBitmap();
            Bitmap bitmap = params[0];

            if (tiltShiftBitmap == null || tiltShiftBitmap.isRecycled()
                    || bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            try {
                // The output takes the base bitmap's size, not the layer's; a 3000x2000 source
                // gives a 3000x2000 canvas, about 24,000,000 bytes at 4 bytes per pixel, and the
                // layer is stretched to fill it.
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // ARGB_8888 takes 4 bytes per pixel. JPEG stores no alpha, so the saved file is
                // opaque whatever the config.
                Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                // Bitmap filtering matters for the second draw, which scales the layer; dithering
                // and anti-aliasing apply to both draws.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setDither(true);
                paint.setFilterBitmap(true);

                // Base first, then layer: with the default paint the layer covers the base
                // wherever it is opaque and lets it through where it is transparent.
                canvas.drawBitmap(bitmap, 0, 0, paint);
                // A null source rectangle takes the whole layer bitmap, mapped onto the full
                // output.
                canvas.drawBitmap(tiltShiftBitmap, null, new Rect(0, 0, width, height), paint);

                // save result bitmap

                final String filename = "blur.jpg";
                // The auto save uses the same name, so a later save overwrites an earlier one;
                // vague saves write blur.png instead.
                File outFile = new File(getFilesDir(), filename);

                // A failed write returns null, and the preference keeps whatever path it held
                // before.
                if (!BitmapUtil.saveBitmap(resultBitmap, outFile.getAbsolutePath(), Bitmap.CompressFormat.JPEG)) {
                    return null;
                }

                // apply writes in the background; the three save paths share this key, so it names
                // the most recent successful save.
                PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                        .edit()
                        .putString("blur_result_file_path", outFile.getAbsolutePath())
                        .apply();

                // Non-null means written; onPostExecute uses exactly that to choose between done
                // and the toast.
                return resultBitmap;
            } catch (Exception e) {

            }

            // Reached after any exception in composing or writing, so those failures also end in
            // the toast.
            return null;
        }

        /**
         * After cancel, AsyncTask runs these instead of onPostExecute, so a cancelled save neither
         * clicks done nor shows the toast.
         */
        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the spinner is up before the
            // composite starts.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            loadingView.setVisibility(View.GONE);
            loadingView.stop();

            if (result != null) {
                // performClick runs done's listener synchronously on the main thread: broadcast
                // finish_blur_view, then finish.
                doneButton.performClick();
            } else {
                ToastUtils2.makeText(BlurActivity.this,
                        StringRes.errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Installs every listener; must run after bindViews, since every field used here is assigned
     * there.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setPackage limits delivery to receivers inside this app.
                Intent intent = new Intent("finish_blur_view");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                BlurActivity.this.finish();
                // No enter animation (0) and the library's exit animation for the closing screen.
                BlurActivity.this.overridePendingTransition(0, AnimRes.exitAnimation);
            }
        });

        // auto blur button
        autoBlurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing the active mode's button again only toggles its panel; nothing is
                // recomputed or reset.
                if (currentMode == 1) {
                    // toggle panel visibility
                    if (autoPanel.getVisibility() == View.VISIBLE) {
                        autoPanel.setVisibility(View.GONE);
                    } else {
                        autoPanel.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // Makes save offer the reward dialog first, unless the save checks clear this
                // flag.
                hasEdits = true;

                currentMode = 1;

                autoIndicator.setVisibility(View.VISIBLE);
                linearIndicator.setVisibility(View.GONE);
                radialIndicator.setVisibility(View.GONE);
                vagueFilterIndicator.setVisibility(View.GONE);
                vagueDistanceIndicator.setVisibility(View.GONE);
                vagueStrengthIndicator.setVisibility(View.GONE);

                // Auto mode shows its result in photoView, so the tilt-shift and vague views and
                // their panels are hidden.
                photoView.setVisibility(View.VISIBLE);
                blurSquareLayout.setVisibility(View.GONE);
                tiltShiftView.setVisibility(View.GONE);
                linearPanel.setVisibility(View.GONE);
                vaguePanel.setVisibility(View.GONE);
                vagueView.setVisibility(View.GONE);

                // auto blur: segment the foreground, then draw it over a blurred copy

                AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

                    // Starts segmentation, then blocks this background thread by polling
                    // processingDone every 500 ms until a listener sets it, and returns
                    // resultBitmap. Task listeners registered without an executor run on the main
                    // thread, so they can fire while this thread waits.
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        try {
                            // API 24 and up uses subject segmentation, which returns a ready
                            // foreground bitmap; older versions use selfie segmentation and build
                            // the cut-out from its mask below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                SubjectSegmenterOptions options = new SubjectSegmenterOptions.Builder()
                                        .enableForegroundBitmap()
                                        .build();
                                cloudDetector = SubjectSegmentation.getClient(options);
                                // Rotation 0 passes workingBitmap upright as it is.
                                InputImage image = InputImage.fromBitmap(workingBitmap, 0);
                                cloudDetector.process(image)
                                        .addOnSuccessListener(new OnSuccessListener<SubjectSegmentationResult>() {
                                            @Override
                                            public void onSuccess(SubjectSegmentationResult result) {
                                                // Available because enableForegroundBitmap was set
                                                // in the options above.
                                                Bitmap bitmap = result.getForegroundBitmap();
                                                if (bitmap != null) {
                                                    blurSucceeded = true;
                                                    // A null foreground falls back to the whole
                                                    // workingBitmap; drawn over the blur later, an
                                                    // opaque workingBitmap covers the blur entirely.
                                                    resultBitmap = bitmap;
                                                    // Set after resultBitmap: the volatile write orders
                                                    // it after that assignment, so the polling thread
                                                    // reads the new result once it sees true.
                                                    processingDone = true;
                                                } else {
                                                    blurSucceeded = false;
                                                    resultBitmap = workingBitmap;
                                                    processingDone = true;
                                                }

                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                blurSucceeded = false;
                                                resultBitmap = workingBitmap;
                                                processingDone = true;
                                            }
                                        });
                                // wait for the segmentation callbacks
                                while (!processingDone) {
                                   try {
                                        // With a 500 ms step, a result that arrives 20 ms in is
                                        // still returned about 500 ms after the start; an
                                        // interrupt is ignored and the loop keeps waiting.
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                    }
                                }

                                // Either the foreground or workingBitmap, as the listeners set it.
                                return resultBitmap;
                            } else {
                                // SINGLE_IMAGE_MODE treats each input as a separate still image
                                // rather than a frame of a stream.
                                SelfieSegmenterOptions options = new SelfieSegmenterOptions.Builder()
                                        .setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE)
                                        .build();
                                textDetector = Segmentation.getClient(options);

                                InputImage image = InputImage.fromBitmap(workingBitmap, 0);

                                // Sizes are read once so the mask loop writes arrays of exactly
                                // width*height entries; a 1000x800 bitmap gives 800,000 ints in
                                // each array.
                                final int width = workingBitmap.getWidth();
                                final int height = workingBitmap.getHeight();
                                final int length = width * height;

                                final int[] pixels = new int[length];
                                // Copies every pixel of workingBitmap with a row stride equal to
                                // its width, before segmentation starts.
                                workingBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                                final int[] pixelsResult = new int[length];

                                textDetector.process(image)
                                        .addOnSuccessListener(new OnSuccessListener<SegmentationMask>() {
                                            @Override
                                            public void onSuccess(SegmentationMask result) {
                                                try {
                                                    if (result != null) {
                                                        // mask of per-pixel confidences; keep pixels above 0.3
                                                        ByteBuffer byteBuffer = result.getBuffer();
                                                        int w = result.getWidth();
                                                        int h = result.getHeight();

                                                        // Bitmap pixels outside the mask's 0..w by 0..h area
                                                        // become transparent without reading the buffer;
                                                        // contains excludes the right and bottom edges, so
                                                        // with w = 4, col 3 is inside and col 4 is not.
                                                        RectF rectf = new RectF(0, 0, w, h);

                                                        for (int row = 0; row < height; row++) {
                                                            for (int col = 0; col < width; col++) {
                                                                // Row-major index: width 4, row 2, col 1 gives 4*2+1
                                                                // = 9.
                                                                int position = width * row + col;
                                                                if (rectf.contains(col, row)) {
                                                                    float alpha = byteBuffer.getFloat();
                                                                    // The comparison is strict: confidence 0.8 keeps the
                                                                    // source pixel, while exactly 0.3 or 0.1 gives
                                                                    // transparent.
                                                                    if (alpha > 0.3) {
                                                                        pixelsResult[position] = pixels[position];
                                                                    } else {
                                                                        pixelsResult[position] = Color.TRANSPARENT;
                                                                    }
                                                                } else {
                                                                    pixelsResult[position] = Color.TRANSPARENT;
                                                                }
                                                            }
                                                        }

                                                        // A new ARGB_8888 bitmap, so the transparent pixels
                                                        // keep alpha 0 and the blur shows through them when
                                                        // drawn.
                                                        resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                                        resultBitmap.setPixels(pixelsResult, 0, width,
                                                                0, 0, width, height);

                                                        blurSucceeded = true;

                                                    } else {
                                                        blurSucceeded = false;
                                                        resultBitmap = workingBitmap;
                                                    }
                                                } catch (Exception | OutOfMemoryError e) {
                                                    // Any error while building the cut-out, out of
                                                    // memory included, falls back to workingBitmap as a
                                                    // failed segmentation does.
                                                    blurSucceeded = false;
                                                    resultBitmap = workingBitmap;
                                                }

                                                // Set on every outcome of this listener, after the
                                                // try/catch, so the polling loop can end.
                                                processingDone = true;

                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                // A failed segmentation ends the wait with
                                                // workingBitmap as the result.
                                                blurSucceeded = false;
                                                resultBitmap = workingBitmap;
                                                processingDone = true;
                                            }
                                        });

                                // wait for the segmentation callbacks
                                while (!processingDone) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                    }
                                }

                                return resultBitmap;
                            }
                        } catch (Exception | OutOfMemoryError e) {

                            // onPostExecute does not use the returned value; it reads the
                            // resultBitmap field instead.
                            return null;
                        }
                    }

                    // doInBackground publishes no progress, so this only calls through.
                    @Override
                    protected void onProgressUpdate(Void... values) {
                        super.onProgressUpdate(values);

                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        // Reset on the main thread before doInBackground starts, so a true left
                        // from the previous auto run cannot end the new wait at once.
                        processingDone = false;

                        // Modal dialog covering the whole segmentation; dismissed first in
                        // onPostExecute.
                        LoadingDialog.showDialog(BlurActivity.this, "Processing...");
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);

                        LoadingDialog.dismissDialog();

                        // The same API check picks which detector to close, matching the branch
                        // that ran; clearing the field makes the next run build a fresh client.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (cloudDetector != null) {
                                cloudDetector.close();
                                cloudDetector = null;
                            }
                        } else {
                            if (textDetector != null) {
                                textDetector.close();
                                textDetector = null;
                            }
                        }

                        try {
                            // Starting blur of 3.75; the seek bar starts at 50, which maps to
                            // 50/13 ≈ 3.85, close to this value.
                            blurredBitmap = BitmapUtil.blur(workingBitmap, 3.75f);
                        } catch (Exception | OutOfMemoryError e) {
                            try {
                                // If the first call throws or runs out of memory, the
                                // three-argument overload is tried with 1.0f first; if that also
                                // fails, blurredBitmap keeps its earlier value.
                                blurredBitmap = BitmapUtil.blur(workingBitmap, 1.0f, 3.75f);
                            } catch (Exception | OutOfMemoryError e1) {
                            }
                        }

                        try {
                            // Draws the foreground onto blurredBitmap in place at 0,0 without
                            // scaling, so the two line up only when they share workingBitmap's
                            // size.
                            Canvas canvas = new Canvas(blurredBitmap);
                            canvas.drawBitmap(resultBitmap, 0, 0, null);

                            // Only here and on seek bar release does photoView get the composite;
                            // the panel is opened alongside it.
                            photoView.setImageBitmap(blurredBitmap);
                            photoView.setVisibility(View.VISIBLE);
                            autoPanel.setVisibility(View.VISIBLE);

                        } catch (Exception | OutOfMemoryError e1) {
                        }

                    }
                };

                // Runs on AsyncTask's default executor; the busy dialog appears from onPreExecute
                // right away.
                task.execute();
            }
        });

        // linear blur button
        linearBlurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMode == 2) {
                    // toggle panel visibility
                    if (linearPanel.getVisibility() == View.VISIBLE) {
                        linearPanel.setVisibility(View.GONE);
                    } else {
                        linearPanel.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // Makes save offer the reward dialog first, unless the save checks clear this
                // flag.
                hasEdits = true;

                currentMode = 2;

                autoIndicator.setVisibility(View.GONE);
                linearIndicator.setVisibility(View.VISIBLE);
                radialIndicator.setVisibility(View.GONE);
                vagueFilterIndicator.setVisibility(View.GONE);
                vagueDistanceIndicator.setVisibility(View.GONE);
                vagueStrengthIndicator.setVisibility(View.GONE);

                // photoView is hidden, and the preview comes from tiltShiftView inside the square
                // instead.
                photoView.setVisibility(View.GONE);
                blurSquareLayout.setVisibility(View.VISIBLE);
                tiltShiftView.setVisibility(View.VISIBLE);
                // Linear calls requestBlurUpdate here, while radial calls requestFullRedraw; both
                // modes share tiltShiftView, linearPanel and linearSeekBar.
                tiltShiftView.requestBlurUpdate();

                linearPanel.setVisibility(View.VISIBLE);
                vaguePanel.setVisibility(View.GONE);
                vagueView.setVisibility(View.GONE);

                // Hidden so the auto seek bar cannot be dragged while a tilt-shift mode is active.
                autoPanel.setVisibility(View.GONE);
            }
        });

        // radial blur button
        radialBlurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Radial toggles linearPanel too, since linear and radial share one panel and seek
                // bar.
                if (currentMode == 3) {
                    // toggle panel visibility
                    if (linearPanel.getVisibility() == View.VISIBLE) {
                        linearPanel.setVisibility(View.GONE);
                    } else {
                        linearPanel.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                hasEdits = true;

                currentMode = 3;

                autoIndicator.setVisibility(View.GONE);
                linearIndicator.setVisibility(View.GONE);
                radialIndicator.setVisibility(View.VISIBLE);
                vagueFilterIndicator.setVisibility(View.GONE);
                vagueDistanceIndicator.setVisibility(View.GONE);
                vagueStrengthIndicator.setVisibility(View.GONE);

                photoView.setVisibility(View.GONE);
                blurSquareLayout.setVisibility(View.VISIBLE);
                tiltShiftView.setVisibility(View.VISIBLE);
                // Radial mode asks tiltShiftView for a full redraw rather than a blur update.
                tiltShiftView.requestFullRedraw();

                linearPanel.setVisibility(View.VISIBLE);
                vaguePanel.setVisibility(View.GONE);
                vagueView.setVisibility(View.GONE);

                autoPanel.setVisibility(View.GONE);
            }
        });

        // vague filter button
        vagueFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMode == 4) {
                    // toggle panel visibility
                    if (vaguePanel.getVisibility() == View.VISIBLE) {
                        vaguePanel.setVisibility(View.GONE);
                    } else {
                        vaguePanel.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // Vague filter sets the flag false, and save also clears it for mode 4, so this
                // mode's save skips the reward dialog.
                hasEdits = false;

                currentMode = 4;

                autoIndicator.setVisibility(View.GONE);
                linearIndicator.setVisibility(View.GONE);
                radialIndicator.setVisibility(View.GONE);
                vagueFilterIndicator.setVisibility(View.VISIBLE);
                vagueDistanceIndicator.setVisibility(View.GONE);
                vagueStrengthIndicator.setVisibility(View.GONE);

                // Mode value passed through to vagueView; each vague button sends its own value.
                vagueView.setMode(43);

                photoView.setVisibility(View.GONE);
                vagueView.setVisibility(View.VISIBLE);
                vaguePanel.setVisibility(View.VISIBLE);

                // update vague panel seekbar
                vaguePrimarySeekBar.setProgress(40);
                // When a value differs from the current one, setProgress fires the change
                // listener, which pushes it into vagueView and shows the hint; the hint is hidden
                // again a few lines below.
                vagueSecondarySeekBar.setProgress(35);

                // Primary reads as Strength and secondary as Filter in this mode only.
                primaryLabel.setText("Strength");
                secondaryLabel.setText("Filter");

                hintText.setVisibility(View.GONE);

                blurSquareLayout.setVisibility(View.GONE);
                tiltShiftView.setVisibility(View.GONE);
                linearPanel.setVisibility(View.GONE);

                autoPanel.setVisibility(View.GONE);
            }
        });

        // vague distance button
        vagueDistanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMode == 5) {
                    // toggle panel visibility
                    if (vaguePanel.getVisibility() == View.VISIBLE) {
                        vaguePanel.setVisibility(View.GONE);
                    } else {
                        vaguePanel.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // Makes save offer the reward dialog first, unless the save checks clear this
                // flag.
                hasEdits = true;

                currentMode = 5;

                autoIndicator.setVisibility(View.GONE);
                linearIndicator.setVisibility(View.GONE);
                radialIndicator.setVisibility(View.GONE);
                vagueFilterIndicator.setVisibility(View.GONE);
                vagueDistanceIndicator.setVisibility(View.VISIBLE);
                vagueStrengthIndicator.setVisibility(View.GONE);

                // Mode value passed through to vagueView for distance mode.
                vagueView.setMode(42);

                photoView.setVisibility(View.GONE);
                vagueView.setVisibility(View.VISIBLE);
                vaguePanel.setVisibility(View.VISIBLE);

                // update vague panel seekbar
                vaguePrimarySeekBar.setProgress(70);
                // Preset 70/85 for distance mode, pushed to vagueView through the listeners as
                // with the filter preset.
                vagueSecondarySeekBar.setProgress(85);

                primaryLabel.setText("Distance");
                secondaryLabel.setText("Strength");

                // Hidden right after the presets, so their listener calls do not leave the hint
                // showing.
                hintText.setVisibility(View.GONE);

                blurSquareLayout.setVisibility(View.GONE);
                tiltShiftView.setVisibility(View.GONE);
                linearPanel.setVisibility(View.GONE);

                autoPanel.setVisibility(View.GONE);
            }
        });

        // vague strength button
        vagueStrengthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMode == 6) {
                    // toggle panel visibility
                    if (vaguePanel.getVisibility() == View.VISIBLE) {
                        vaguePanel.setVisibility(View.GONE);
                    } else {
                        vaguePanel.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // Makes save offer the reward dialog first, unless the save checks clear this
                // flag.
                hasEdits = true;

                currentMode = 6;

                autoIndicator.setVisibility(View.GONE);
                linearIndicator.setVisibility(View.GONE);
                radialIndicator.setVisibility(View.GONE);
                vagueFilterIndicator.setVisibility(View.GONE);
                vagueDistanceIndicator.setVisibility(View.GONE);
                vagueStrengthIndicator.setVisibility(View.VISIBLE);

                // Mode value passed through to vagueView for strength mode.
                vagueView.setMode(41);

                photoView.setVisibility(View.GONE);
                vagueView.setVisibility(View.VISIBLE);
                vaguePanel.setVisibility(View.VISIBLE);

                // update vague panel seekbar
                vaguePrimarySeekBar.setProgress(20);
                // Preset 20/80; the labels match distance mode, but the values differ.
                vagueSecondarySeekBar.setProgress(80);

                primaryLabel.setText("Distance");
                secondaryLabel.setText("Strength");

                hintText.setVisibility(View.GONE);

                blurSquareLayout.setVisibility(View.GONE);
                tiltShiftView.setVisibility(View.GONE);
                linearPanel.setVisibility(View.GONE);

                autoPanel.setVisibility(View.GONE);
            }
        });

        // done: notify listeners and close
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Used at the end of every save path as well as by the user, so the broadcast and
                // the finish happen the same way either way.
                Intent intent = new Intent("finish_blur_view");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                BlurActivity.this.finish();
                BlurActivity.this.overridePendingTransition(0, AnimRes.exitAnimation);
            }
        });

        // save: persist the result of the current mode
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First gate: with neither purchase flag set, packages that ChannelChecker marks
                // as requiring prime only get the show_prime_view broadcast, and nothing is saved.
                if (!PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                        .getBoolean("is_remove_ad", false)
                        && !PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                        .getBoolean("is_prime_month", false)) {
                    if (ChannelChecker.isPrimeRequired(getPackageName())) {
                        Intent intent = new Intent("show_prime_view");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);

                        return;
                    }
                }

                // The rest branches on currentMode; mode 0 matches no branch, so a click before
                // any mode is chosen does nothing.
                if (currentMode == 1) {
                    // A purchase flag or a one-shot watch_ad_success clears hasEdits, and
                    // watch_ad_success is reset so it covers this one save only; with reward ads
                    // off for the package, hasEdits is cleared unconditionally.
                    if (ChannelChecker.isRewardAdEnabled(getPackageName())) {
                        if (PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                .getBoolean("is_remove_ad", false)
                                || PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                .getBoolean("is_prime_month", false)
                                || PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                .getBoolean("watch_ad_success", false)) {
                            hasEdits = false;

                            PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                    .edit()
                                    .putBoolean("watch_ad_success", false)
                                    .apply();
                        }
                    } else {
                        hasEdits = false;
                    }

                    // Still true here means the reward dialog is shown with a snapshot instead of
                    // saving.
                    if (hasEdits) {
                        RectF bitmapRectf = photoView.getBitmapRect();
                        // Snapshot of the whole container, cropped to photoView's image rectangle
                        // rounded to pixels; left 12.4, top 80.6, width 1055.5 gives 12, 81, 1056,
                        // since Math.round rounds .5 up.
                        Bitmap bitmap = BitmapUtil.viewToBitmap(container);
                        if (bitmapRectf != null) {
                            bitmap = BitmapUtil.cropBitmap(bitmap,
                                    Math.round(bitmapRectf.left),
                                    Math.round(bitmapRectf.top),
                                    Math.round(bitmapRectf.width()),
                                    Math.round(bitmapRectf.height()), true);
                        }
                        PromoDialogs.showRewardDialog(BlurActivity.this, bitmap);
                    } else {
                        // Spinner on the main thread before the worker starts; the worker hides it
                        // again through runOnUiThread.
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.start();

                        // The file write runs on a plain thread; UI work goes back through
                        // runOnUiThread below.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // save accumulated blended result if available
                                if (blurredBitmap != null) {
                                    // blurredBitmap carries the foreground only after the auto
                                    // task's final step or a seek bar release has drawn it on.
                                    final String filename = "blur.jpg";
                                    File outFile = new File(getFilesDir(), filename);

                                    if (BitmapUtil.saveBitmap(blurredBitmap, outFile.getAbsolutePath(), Bitmap.CompressFormat.JPEG)) {
                                        PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                                .edit()
                                                .putString("blur_result_file_path", outFile.getAbsolutePath())
                                                .apply();
                                    } else {
                                        // Clearing it is what makes the UI step below show the
                                        // toast; done is clicked either way.
                                        blurredBitmap = null;
                                    }
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        loadingView.stop();

                                        if (blurredBitmap == null) {
                                            ToastUtils2.makeText(BlurActivity.this,
                                                    StringRes.errorMessage, Toast.LENGTH_SHORT)
                                                    .show();
                                        }

                                        // Clicked on both success and failure, so a save always
                                        // ends the session.
                                        doneButton.performClick();
                                    }
                                });
                            }
                        }).start();
                    }
                } else if (currentMode == 2 || currentMode == 3) {
                    // Same purchase and watch_ad_success checks as the auto branch.
                    if (ChannelChecker.isRewardAdEnabled(getPackageName())) {
                        if (PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                .getBoolean("is_remove_ad", false)
                                || PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                .getBoolean("is_prime_month", false)
                                || PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                .getBoolean("watch_ad_success", false)) {
                            hasEdits = false;

                            PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                    .edit()
                                    .putBoolean("watch_ad_success", false)
                                    .apply();
                        }
                    } else {
                        hasEdits = false;
                    }

                    // Still true here means the reward dialog is shown with a snapshot instead of
                    // saving.
                    if (hasEdits) {
                        RectF bitmapRectf = photoView.getBitmapRect();
                        Bitmap bitmap = BitmapUtil.viewToBitmap(container);
                        if (bitmapRectf != null) {
                            bitmap = BitmapUtil.cropBitmap(bitmap,
                                    Math.round(bitmapRectf.left),
                                    Math.round(bitmapRectf.top),
                                    Math.round(bitmapRectf.width()),
                                    Math.round(bitmapRectf.height()), true);
                        }
                        PromoDialogs.showRewardDialog(BlurActivity.this, bitmap);
                    } else {
                        // Cancels an earlier save still running before starting another, so only
                        // the newest task reaches onPostExecute.
                        if (blurTask != null) {
                            blurTask.cancel(true);
                            blurTask = null;
                        }
                        blurTask = new BlurRenderTask();
                        // workingBitmap, not the displayed previewBitmap, is the base layer of the
                        // saved composite.
                        blurTask.execute(workingBitmap);
                    }
                } else if (currentMode == 4 || currentMode == 5 || currentMode == 6) {
                    // Modes 5 and 6 get the same reward checks as the other branches; mode 4 skips
                    // them and saves directly.
                    if (currentMode == 5 || currentMode == 6) {
                        if (ChannelChecker.isRewardAdEnabled(getPackageName())) {
                            if (PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                    .getBoolean("is_remove_ad", false)
                                    || PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                    .getBoolean("is_prime_month", false)
                                    || PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                    .getBoolean("watch_ad_success", false)) {
                                hasEdits = false;

                                PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                        .edit()
                                        .putBoolean("watch_ad_success", false)
                                        .apply();
                            }
                        } else {
                            hasEdits = false;
                        }
                    } else {
                        hasEdits = false;
                    }

                    // Still true here means the reward dialog is shown with a snapshot instead of
                    // saving.
                    if (hasEdits) {
                        RectF bitmapRectf = photoView.getBitmapRect();
                        Bitmap bitmap = BitmapUtil.viewToBitmap(container);
                        if (bitmapRectf != null) {
                            bitmap = BitmapUtil.cropBitmap(bitmap,
                                    Math.round(bitmapRectf.left),
                                    Math.round(bitmapRectf.top),
                                    Math.round(bitmapRectf.width()),
                                    Math.round(bitmapRectf.height()), true);
                        }
                        PromoDialogs.showRewardDialog(BlurActivity.this, bitmap);
                    } else {
                        // Spinner on the main thread; the worker thread hides it through
                        // runOnUiThread.
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.start();

                        try {
                            // Read on the main thread before the worker thread starts; the worker
                            // only writes what was read here.
                            vagueBitmap = vagueView.getCroppedBitmap();
                        } catch (Exception | OutOfMemoryError e) {
                            vagueBitmap = null;
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Any error or out-of-memory while reading the vague result, or a
                                // failed write, leaves vagueBitmap null. No result is recorded, the
                                // toast is shown, and done is still clicked.
                                if (vagueBitmap != null) {
                                    // PNG keeps alpha, unlike the JPEG of the other modes, and has
                                    // its own file name, so after a vague save
                                    // blur_result_file_path points to blur.png.
                                    final String filename = "blur.png";
                                    File outFile = new File(getFilesDir(), filename);

                                    if (BitmapUtil.saveBitmap(vagueBitmap, outFile.getAbsolutePath(), Bitmap.CompressFormat.PNG)) {
                                        PreferenceManager.getDefaultSharedPreferences(BlurActivity.this)
                                                .edit()
                                                .putString("blur_result_file_path", outFile.getAbsolutePath())
                                                .apply();
                                    } else {
                                        vagueBitmap = null;
                                    }
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        loadingView.stop();

                                        if (vagueBitmap == null) {
                                            ToastUtils2.makeText(BlurActivity.this,
                                                    StringRes.errorMessage, Toast.LENGTH_SHORT)
                                                    .show();
                                        }

                                        // Clicked whether or not the write succeeded, so the
                                        // session ends either way.
                                        doneButton.performClick();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        });

        // auto blur strength seekbar
        autoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Recomputes blurredBitmap on every change, programmatic ones included since fromUser
            // is not checked, but does not touch photoView; the picture changes only on release.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // show the value; it is hidden again shortly after release
                if (hintText.getVisibility() == View.GONE) {
                    // Runs only when the hint is already hidden; a showing hint keeps its value
                    // updated without touching the posted runnable.
                    hintText.removeCallbacks(hideHintRunnable);
                    hintText.setVisibility(View.VISIBLE);
                }

                hintText.setText(String.valueOf(progress));

                try {
                    // Radius is progress/13, except that 100 maps to 7.5 rather than 100/13 ≈ 7.69
                    // and 0 yields an unblurred copy; progress 26 gives 2.0 and 65 gives 5.0.
                    if (progress == 100) {
                        try {
                            // Each blur starts from workingBitmap, not the previous blurredBitmap,
                            // so repeated changes and foreground draws do not stack.
                            blurredBitmap = BitmapUtil.blur(workingBitmap, 7.5f);
                        } catch (Exception e) {
                            // On an exception the three-argument overload with 1.0f first is
                            // tried; an out-of-memory error reaches the outer catch and leaves
                            // blurredBitmap unchanged.
                            blurredBitmap = BitmapUtil.blur(workingBitmap, 1.0f, 7.5f);
                        }
                    } else {
                        if (progress == 0) {
                            // copy with true gives a mutable bitmap, which the Canvas in
                            // onStopTrackingTouch needs to draw on.
                            blurredBitmap = workingBitmap.copy(workingBitmap.getConfig(), true);
                        } else {
                            try {
                                blurredBitmap = BitmapUtil.blur(workingBitmap, (float) progress / (float) 13);
                            } catch (Exception e) {
                                blurredBitmap = BitmapUtil.blur(workingBitmap, 1.0f, (float) progress / (float) 13);
                            }
                        }

                    }
                } catch (OutOfMemoryError e) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Draws resultBitmap over the fresh blur and shows it; any exception here, such as
            // before the auto task has produced its bitmaps, skips the update without notice.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // Posted before the draw, so the hint still hides if the draw fails.
                    hintText.postDelayed(hideHintRunnable, 500);

                    Canvas canvas = new Canvas(blurredBitmap);
                    canvas.drawBitmap(resultBitmap, 0, 0, null);

                    photoView.setImageBitmap(blurredBitmap);

                } catch (Exception e) {

                }
            }
        });

        // Hides the shared linear/radial panel while tiltShiftView is pressed and shows it again
        // on release.
        tiltShiftView.setTiltShiftImageViewTouchListener(new BlurImageView.TiltShiftTouchListener() {
            @Override
            public void onRelease() {
                if (linearPanel != null && linearPanel.getVisibility() == View.GONE) {
                    linearPanel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPress() {
                if (linearPanel != null && linearPanel.getVisibility() == View.VISIBLE) {
                    linearPanel.setVisibility(View.GONE);
                }
            }
        });

        // linear/radial blur radius seekbar
        linearSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user apply; programmatic setProgress calls do not change the
                // radius.
                if (!fromUser) {
                    return;
                }
                // show the value; it is hidden again shortly after release
                if (hintText.getVisibility() == View.GONE) {
                    // Runs only when the hint is already hidden, as in the auto listener.
                    hintText.removeCallbacks(hideHintRunnable);
                    hintText.setVisibility(View.VISIBLE);
                }

                hintText.setText(String.valueOf(progress));

                // Radius is progress × 0.24, truncated: 50 gives 12, 100 gives 24, 4 gives 0.96
                // and so 0.
                tiltShiftView.setBlurRadius((int) ((float) seekBar.getProgress() * 0.24f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    hintText.postDelayed(hideHintRunnable, 500);
                } catch (Exception e) {
                }
            }
        });

        // vague primary seekbar
        vaguePrimarySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // There is no fromUser check, so the presets set by the vague mode buttons also reach
            // vagueView.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // show the value; it is hidden again shortly after release
                if (hintText.getVisibility() == View.GONE) {
                    hintText.removeCallbacks(hideHintRunnable);
                    hintText.setVisibility(View.VISIBLE);
                }

                hintText.setText(String.valueOf(progress));

                // The raw progress goes straight to vagueView, with no scaling here.
                vagueView.setAdjustValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    hintText.postDelayed(hideHintRunnable, 500);
                } catch (Exception e) {
                }
            }
        });

        // vague secondary seekbar
        vagueSecondarySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // There is no fromUser check, so the vague mode presets reach vagueView here too.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // show the value; it is hidden again shortly after release
                if (hintText.getVisibility() == View.GONE) {
                    hintText.removeCallbacks(hideHintRunnable);
                    hintText.setVisibility(View.VISIBLE);
                }

                hintText.setText(String.valueOf(progress));

                // The raw progress goes straight to vagueView as its intensity.
                vagueView.setIntensityValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    hintText.postDelayed(hideHintRunnable, 500);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Looks up every view in the layout chosen in onCreate, so setContentView must run first; it
     * also links the two custom views to this activity and sets starting seek values, badges and
     * the package's icon set.
     */
    private void bindViews() {
        container = (FrameLayout) findViewById(ViewIds.container);
        backButton = (ImageView) findViewById(ViewIds.backButton);

        photoView = (ImageViewTouch) findViewById(ViewIds.photoView);
        blurSquareLayout = (BlurSquareRelativeLayout) findViewById(ViewIds.blurSquareLayout);
        tiltShiftView =  (BlurImageView) findViewById(ViewIds.tiltShiftView);
        vagueView = (BlurVagueView) findViewById(ViewIds.vagueView);

        hintText = (TextView) findViewById(ViewIds.hintText);
        loadingView = (RotateLoading) findViewById(ViewIds.loadingView);

        // toggle buttons
        autoBlurButton = (ImageView) findViewById(ViewIds.autoBlurButton);
        linearBlurButton = (ImageView) findViewById(ViewIds.linearBlurButton);
        radialBlurButton = (ImageView) findViewById(ViewIds.radialBlurButton);
        vagueFilterButton = (ImageView) findViewById(ViewIds.vagueFilterButton);
        vagueDistanceButton = (ImageView) findViewById(ViewIds.vagueDistanceButton);
        vagueStrengthButton = (ImageView) findViewById(ViewIds.vagueStrengthButton);

        // mode indicators
        autoIndicator = (ImageView) findViewById(ViewIds.autoIndicator);
        linearIndicator = (ImageView) findViewById(ViewIds.linearIndicator);
        radialIndicator = (ImageView) findViewById(ViewIds.radialIndicator);
        vagueFilterIndicator = (ImageView) findViewById(ViewIds.vagueFilterIndicator);
        vagueDistanceIndicator = (ImageView) findViewById(ViewIds.vagueDistanceIndicator);
        vagueStrengthIndicator = (ImageView) findViewById(ViewIds.vagueStrengthIndicator);
        primeBadge1 = (ImageView) findViewById(ViewIds.primeBadge1);
        primeBadge2 = (ImageView) findViewById(ViewIds.primeBadge2);
        primeBadge3 = (ImageView) findViewById(ViewIds.primeBadge3);
        primeBadge4 = (ImageView) findViewById(ViewIds.primeBadge4);
        primeBadge5 = (ImageView) findViewById(ViewIds.primeBadge5);

        // action buttons
        doneButton = (ImageView) findViewById(ViewIds.doneButton);
        saveButton = (ImageView) findViewById(ViewIds.saveButton);

        // Both custom views get this activity before setSourceBitmap is called on them in
        // onCreate.
        tiltShiftView.setActivity(this);
        vagueView.setActivity(this);

        // linear/radial panel
        linearPanel = (LinearLayout) findViewById(ViewIds.linearPanel);
        linearSeekBar = (SeekBar) findViewById(ViewIds.linearSeekBar);
        // Set before setupClickListeners installs the listeners, so these starting values run no
        // handler.
        linearSeekBar.setProgress(50);

        // auto panel
        autoPanel = (LinearLayout) findViewById(ViewIds.autoPanel);
        autoSeekBar = (SeekBar) findViewById(ViewIds.autoSeekBar);
        // Same starting value as the linear bar, also set before listeners exist.
        autoSeekBar.setProgress(50);

        // vague panel
        vaguePanel = (LinearLayout) findViewById(ViewIds.vaguePanel);
        primaryLabel = (TextView) findViewById(ViewIds.primaryLabel);
        secondaryLabel = (TextView) findViewById(ViewIds.secondaryLabel);
        vaguePrimarySeekBar = (SeekBar) findViewById(ViewIds.vaguePrimarySeekBar);
        vagueSecondarySeekBar = (SeekBar) findViewById(ViewIds.vagueSecondarySeekBar);

        // Badges show only when reward ads are enabled and neither purchase flag is set; in every
        // other case all five are hidden.
        if (ChannelChecker.isRewardAdEnabled(getPackageName())) {
            if (PreferenceManager.getDefaultSharedPreferences(this)
                            .getBoolean("is_remove_ad", false)
                    || PreferenceManager.getDefaultSharedPreferences(this)
                            .getBoolean("is_prime_month", false)) {
                primeBadge1.setVisibility(View.GONE);
                primeBadge2.setVisibility(View.GONE);
                primeBadge3.setVisibility(View.GONE);
                primeBadge4.setVisibility(View.GONE);
                primeBadge5.setVisibility(View.GONE);
            } else {
                primeBadge1.setVisibility(View.VISIBLE);
                primeBadge2.setVisibility(View.VISIBLE);
                primeBadge3.setVisibility(View.VISIBLE);
                primeBadge4.setVisibility(View.VISIBLE);
                primeBadge5.setVisibility(View.VISIBLE);
            }
        } else {
            primeBadge1.setVisibility(View.GONE);
            primeBadge2.setVisibility(View.GONE);
            primeBadge3.setVisibility(View.GONE);
            primeBadge4.setVisibility(View.GONE);
            primeBadge5.setVisibility(View.GONE);
        }

        // The first matching package check wins and later ones are not consulted; if none matches,
        // the layout's own icons stay.
        if (ChannelChecker.isIconVariantOne(getPackageName())) {

            autoBlurButton.setImageResource(DrawableIds.autoBlurIconOne);
            linearBlurButton.setImageResource(DrawableIds.linearBlurIconOne);
            radialBlurButton.setImageResource(DrawableIds.radialBlurIconOne);
            vagueFilterButton.setImageResource(DrawableIds.vagueFilterIconOne);
            vagueDistanceButton.setImageResource(DrawableIds.vagueDistanceIconOne);
            vagueStrengthButton.setImageResource(DrawableIds.vagueStrengthIconOne);

        }  else if (ChannelChecker.isIconVariantTwo(getPackageName())) {

            autoBlurButton.setImageResource(DrawableIds.autoBlurIconTwo);
            linearBlurButton.setImageResource(DrawableIds.linearBlurIconTwo);
            radialBlurButton.setImageResource(DrawableIds.radialBlurIconTwo);
            vagueFilterButton.setImageResource(DrawableIds.vagueFilterIconTwo);
            vagueDistanceButton.setImageResource(DrawableIds.vagueDistanceIconTwo);
            vagueStrengthButton.setImageResource(DrawableIds.vagueStrengthIconTwo);

        } else if (ChannelChecker.isIconVariantThree(getPackageName())) {

            autoBlurButton.setImageResource(DrawableIds.autoBlurIconThree);
            linearBlurButton.setImageResource(DrawableIds.linearBlurIconThree);
            radialBlurButton.setImageResource(DrawableIds.radialBlurIconThree);
            vagueFilterButton.setImageResource(DrawableIds.vagueFilterIconThree);
            vagueDistanceButton.setImageResource(DrawableIds.vagueDistanceIconThree);
            vagueStrengthButton.setImageResource(DrawableIds.vagueStrengthIconThree);

        }  else if (ChannelChecker.isIconVariantFour(getPackageName())) {

            autoBlurButton.setImageResource(DrawableIds.autoBlurIconFour);
            linearBlurButton.setImageResource(DrawableIds.linearBlurIconFour);
            radialBlurButton.setImageResource(DrawableIds.radialBlurIconFour);
            vagueFilterButton.setImageResource(DrawableIds.vagueFilterIconFour);
            vagueDistanceButton.setImageResource(DrawableIds.vagueDistanceIconFour);
            vagueStrengthButton.setImageResource(DrawableIds.vagueStrengthIconFour);

        }  else if (ChannelChecker.isIconVariantFive(getPackageName())) {

            autoBlurButton.setImageResource(DrawableIds.autoBlurIconFive);
            linearBlurButton.setImageResource(DrawableIds.linearBlurIconFive);
            radialBlurButton.setImageResource(DrawableIds.radialBlurIconFive);
            vagueFilterButton.setImageResource(DrawableIds.vagueFilterIconFive);
            vagueDistanceButton.setImageResource(DrawableIds.vagueDistanceIconFive);
            vagueStrengthButton.setImageResource(DrawableIds.vagueStrengthIconFive);

        }  else if (ChannelChecker.isPrimeRequired(getPackageName())) {

            autoBlurButton.setImageResource(DrawableIds.autoBlurIconPrime);
            linearBlurButton.setImageResource(DrawableIds.linearBlurIconPrime);
            radialBlurButton.setImageResource(DrawableIds.radialBlurIconPrime);
            vagueFilterButton.setImageResource(DrawableIds.vagueFilterIconPrime);
            vagueDistanceButton.setImageResource(DrawableIds.vagueDistanceIconPrime);
            vagueStrengthButton.setImageResource(DrawableIds.vagueStrengthIconPrime);

        }  else if (ChannelChecker.isIconVariantSix(getPackageName())) {

            autoBlurButton.setImageResource(DrawableIds.autoBlurIconSix);
            linearBlurButton.setImageResource(DrawableIds.linearBlurIconSix);
            radialBlurButton.setImageResource(DrawableIds.radialBlurIconSix);
            vagueFilterButton.setImageResource(DrawableIds.vagueFilterIconSix);
            vagueDistanceButton.setImageResource(DrawableIds.vagueDistanceIconSix);
            vagueStrengthButton.setImageResource(DrawableIds.vagueStrengthIconSix);

        }  else if (ChannelChecker.isIconVariantSeven(getPackageName())) {

            autoBlurButton.setImageResource(DrawableIds.autoBlurIconSeven);
            linearBlurButton.setImageResource(DrawableIds.linearBlurIconSeven);
            radialBlurButton.setImageResource(DrawableIds.radialBlurIconSeven);
            vagueFilterButton.setImageResource(DrawableIds.vagueFilterIconSeven);
            vagueDistanceButton.setImageResource(DrawableIds.vagueDistanceIconSeven);
            vagueStrengthButton.setImageResource(DrawableIds.vagueStrengthIconSeven);

        }  else if (ChannelChecker.isIconVariantEight(getPackageName())) {

            autoBlurButton.setImageResource(DrawableIds.autoBlurIconEight);
            linearBlurButton.setImageResource(DrawableIds.linearBlurIconEight);
            radialBlurButton.setImageResource(DrawableIds.radialBlurIconEight);
            vagueFilterButton.setImageResource(DrawableIds.vagueFilterIconEight);
            vagueDistanceButton.setImageResource(DrawableIds.vagueDistanceIconEight);
            vagueStrengthButton.setImageResource(DrawableIds.vagueStrengthIconEight);

        }
    }

    /**
     * Must be called before this activity starts; onCreate copies it and finishes with a toast if
     * it is null, and onDestroy clears it.
     */
    public static void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /**
     * Order: layout, bindViews, setupClickListeners, then the bitmap copies; any exception or out
     * of memory along the way finishes with a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Dark layout sets a status bar color on API 23 and up; below that the window goes
            // full screen instead.
            if (ChannelChecker.useDarkLayout(getPackageName())) {
                setContentView(EditResourceIds.activityBlurDark);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(0xFF0B0B0B);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                // The light layout sets its status bar color through the helper before
                // setContentView.
                OrientationHelper.setStatusBarColor(this, getResources().getColor(ColorRes.statusBarColor));
                setContentView(EditResourceIds.activityBlur);
            }

            bindViews();

            setupClickListeners();

            if (sourceBitmap != null) {
                // Two separate mutable copies; the static source itself is given to no view.
                workingBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                previewBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);

                photoView.setImageBitmap(previewBitmap);
                photoView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                photoView.setScaleEnabled(false);

                bitmapRect = photoView.getBitmapRect();

                // Only portrait sources shrink the square, with both sides set to screen width
                // minus 170 dp; a 1080 px screen at density 3 gives 1080 − 510 = 570 px.
                if (sourceBitmap.getHeight() > sourceBitmap.getWidth()) {
                    // portrait: shrink the square area by a fixed margin
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) blurSquareLayout.getLayoutParams();
                    params.width = BlurUtils.getScreenWidth(this) - DensityUtil.dp2px(170.0f);
                    params.height = BlurUtils.getScreenWidth(this) - DensityUtil.dp2px(170.0f);
                    blurSquareLayout.setLayoutParams(params);
                }

                // Both custom views get the display copy, not workingBitmap.
                tiltShiftView.setSourceBitmap(previewBitmap);

                vagueView.setSourceBitmap(previewBitmap);

                // select the vague filter mode by default
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 300 ms after onCreate and clicks vague filter as a user would, so
                        // the session opens in mode 4 with its presets applied.
                        if (vagueFilterButton != null) {
                            vagueFilterButton.performClick();
                        }
                    }
                }, 300);
            } else {
                // With no source, finish and toast; the window settings below still run before
                // onCreate returns.
                finish();

                ToastUtils2.makeText(BlurActivity.this,
                        StringRes.errorMessage, Toast.LENGTH_SHORT).show();
            }

            getWindow().setBackgroundDrawable(null);
            // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        } catch (Exception | OutOfMemoryError e) {
            // Any failure during setup ends the session with the same error toast.
            finish();
            ToastUtils2.makeText(BlurActivity.this,
                    StringRes.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the static reference so the source can be collected; a new session needs
        // setSourceBitmap again.
        super.onDestroy();

        if (sourceBitmap != null) {
            sourceBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key takes the same steps as the back button and consumes the event; other keys go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("finish_blur_view");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

            BlurActivity.this.finish();
            BlurActivity.this.overridePendingTransition(0, AnimRes.exitAnimation);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // BitmapLoader is told of each pause and resume with this activity.
        super.onPause();
        BitmapLoader.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BitmapLoader.onResume(this);
    }

    @Override
    protected void onStop() {
        // A pending linear/radial save is cancelled when the activity stops, so its onPostExecute
        // will not click done; the field is not cleared here.
        super.onStop();
        try {
            if (blurTask != null) {
                blurTask.cancel(true);
            }
        } catch (Exception e) {
        }
    }
}
