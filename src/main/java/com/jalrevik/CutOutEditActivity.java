/*
 * Runs the cut-out editor around one DrawViewEdit canvas, which does the actual drawing, masking
 * and history work. onCreate picks a layout variant, registers a finish receiver and calls
 * initViews. initViews wires every button and slider to the canvas, shows sourceBitmap, and 500 ms
 * later swaps in previewBitmap and selects the manual-clear tool. The auto cut-out button runs ML
 * Kit segmentation on an AsyncTask worker and loads the result into the canvas. Confirm hands the
 * current canvas bitmap to SaveCutoutTask. The static bitmaps, rotationDegrees and cutOutSucceeded
 * are shared with code outside this class.
 */
package com.jalrevik;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.LoadingDialog;
import com.base.common.ads.OrientationHelper;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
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

import java.nio.ByteBuffer;

/**
 * Editor for cutting an image's foreground out. Tools are mutually exclusive toggles whose state
 * is kept in each icon's activated flag. The static bitmaps and rotationDegrees are set by the caller
 * before launch: initViews loads sourceBitmap and previewBitmap, and the auto cut-out task reads
 * sourceBitmap and rotationDegrees.
 */
public class CutOutEditActivity extends AppCompatActivity {

    private FrameLayout canvasContainer;
    private DrawViewEdit drawView;
    public FrameLayout toolbarFrame;
    public LinearLayout bottomBar;
    private ImageView closeButton;
    private ImageView confirmButton;
    private LinearLayout undoLayout;
    private LinearLayout redoLayout;
    private ImageView undoIcon;
    private ImageView redoIcon;
    private SeekBar alphaSeekBar;
    private SeekBar sizeSeekBar;
    private TextView sizeLabel;
    private LinearLayout autoCutOutButton;
    private LinearLayout autoClearButton;
    private LinearLayout manualClearButton;
    private LinearLayout repairButton;
    private LinearLayout maskToggleButton;
    private ImageView autoCutOutIcon;
    private ImageView autoClearIcon;
    private ImageView manualClearIcon;
    private ImageView repairIcon;
    private ImageView maskToggleIcon;
    private TextView autoCutOutLabel;
    private TextView autoClearLabel;
    private TextView manualClearLabel;
    private TextView repairLabel;
    private TextView maskToggleLabel;
    private LinearLayout restoreButton;
    private ImageView restoreIcon;
    private TextView restoreLabel;
    private ImageView helpButton;
    private TextView resetButton;
    private FrameLayout dialogFrame;
    private ImageView dialogCloseButton;
    private ImageView dialogPreviewImage;
    /**
     * Result of the latest auto cut-out run. The segmentation callbacks write it and
     * doInBackground reads it after the wait loop. On any failure it is set to sourceBitmap
     * itself, so the task still returns a non-null bitmap and only cutOutSucceeded shows the
     * failure.
     */
    private Bitmap cutOutBitmap;
    /**
     * Created anew on each run of the API 24+ path in doInBackground. onPostExecute closes it and
     * sets it back to null, using the same SDK_INT check so the client that was opened is the one
     * that gets closed.
     */
    private SubjectSegmenter segmenter;
    private Segmenter legacySegmenter;
    /**
     * Volatile because it is written on a callback thread and polled on the AsyncTask worker. The
     * subject path's listeners have no executor, so they run on the main thread; the legacy path's
     * listeners run on the thread pool. onPreExecute resets it so each run waits for its own
     * callback.
     */
    private volatile boolean cutOutTaskDone = false;
    /**
     * Closes this activity with the exit animation when a broadcast with action "receiver_finish"
     * arrives. onCreate registers it with a filter for that single action, and onDestroy
     * unregisters it.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent result) {
            if (result != null && result.getAction().equals("receiver_finish")) {
                finish();
                overridePendingTransition(0, AnimRes.activity_out);
            }
        }
    };
    /**
     * Passed as the rotation argument to InputImage.fromBitmap in both segmentation branches. The
     * caller must set it before the auto cut-out button is pressed.
     */
    public static int rotationDegrees;
    private LinearLayout sizePanel;
    private LinearLayout manualToolsPanel;
    public RotateLoading loadingView;
    private FrameLayout originalPreviewFrame;
    private ImageView peekIcon;
    /**
     * Shown in place of sourceBitmap once the 500 ms startup delay in initViews ends. That is the
     * bitmap the user edits first.
     */
    public static Bitmap previewBitmap;
    /**
     * Shown during the startup delay, and used as the input to both segmenters. It is also the
     * fallback value of cutOutBitmap when segmentation fails.
     */
    public static Bitmap sourceBitmap;
    /**
     * initViews sets it to false at startup and to true when previewBitmap is swapped in. Each
     * segmentation callback overwrites it with its own outcome, and onPostExecute shows the
     * failure toast whenever it is false.
     */
    public static boolean cutOutSucceeded;
    /**
     * Copied from BitmapLoader.dirtyFlag at the end of onCreate. When it is false, an auto cut-out
     * result is loaded with the true flag and also pushed into the canvas history. When it is
     * true, the result is only loaded.
     */
    private boolean hasSavedState;
    /**
     * Must run after setContentView, because every findViewById here reads the layout chosen in
     * onCreate. Tool selection is tracked only through each tool icon's activated flag, and every
     * tool handler sets all five flags and label colors together. Because the flags are set
     * together, a change to one tool's state has to be repeated in every handler.
     */
    private void initViews(){
        helpButton = (ImageView) findViewById(ViewIds.help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreviewDialog();
            }
        });
        canvasContainer = (FrameLayout) findViewById(ViewIds.canvas_container);
        drawView = (DrawViewEdit) findViewById(ViewIds.draw_view);
        closeButton = (ImageView) findViewById(ViewIds.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Every handler that changes the tool or leaves the screen calls stopAutoFill on
                // the canvas first, so no fill started earlier keeps running into the new state.
                drawView.stopAutoFill();
                finish();
                overridePendingTransition(0, AnimRes.activity_out);

                // The exit flag goes to the default shared preferences after finish() is
                // requested. apply() writes it asynchronously, and the back key and confirm paths
                // write the same key.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CutOutEditActivity.this);
                preferences.edit().putBoolean("is_exit_cutout_activity", true).apply();
            }
        });
        confirmButton = (ImageView) findViewById(ViewIds.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // loadingView is visible during the 500 ms startup delay, and whenever the canvas
                // shows it, since the canvas receives it through setLoadingView. Taps on confirm
                // during that time are ignored, so an export cannot start while the canvas is
                // still loading.
                if (loadingView.getVisibility() != View.VISIBLE) {
                    drawView.stopAutoFill();
                    drawView.hideCursor();
                    exportCutOut();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CutOutEditActivity.this);
                    preferences.edit().putBoolean("is_exit_cutout_activity", true).apply();
                }
            }
        });
        undoLayout = (LinearLayout) findViewById(ViewIds.undo_layout);
        undoIcon = (ImageView) findViewById(ViewIds.undo_icon);
        // The icon resource depends on which package variant is running, checked in the order L,
        // Q, G, then the default. The same four-way choice is repeated for redo, auto cut-out,
        // auto clear and repair.
        if (ChannelChecker.isVariantL(getPackageName())) {
            undoIcon.setImageResource(DrawableIds.ic_undo_variant_l);
        } else if (ChannelChecker.isVariantQ(getPackageName())) {
            undoIcon.setImageResource(DrawableIds.ic_undo_variant_q);
        } else if(ChannelChecker.isVariantG(getPackageName())){
            undoIcon.setImageResource(DrawableIds.ic_undo_variant_g);
        } else{
            undoIcon.setImageResource(DrawableIds.ic_undo);
        }
        // Undo starts disabled, and redo is disabled the same way below. Both icons are later
        // handed to the canvas through setUndoRedoButtons.
        undoIcon.setEnabled(false);
        undoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                drawView.stopAutoFill();
                undo();
            }
        });
        redoLayout = (LinearLayout) findViewById(ViewIds.redo_layout);
        redoIcon = (ImageView) findViewById(ViewIds.redo_icon);
        if (ChannelChecker.isVariantL(getPackageName())) {
            redoIcon.setImageResource(DrawableIds.ic_redo_variant_l);
        } else if (ChannelChecker.isVariantQ(getPackageName())) {
            redoIcon.setImageResource(DrawableIds.ic_redo_variant_q);
        } else if(ChannelChecker.isVariantG(getPackageName())){
            redoIcon.setImageResource(DrawableIds.ic_redo_variant_g);
        } else {
            redoIcon.setImageResource(DrawableIds.ic_redo);
        }
        redoIcon.setEnabled(false);
        redoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                drawView.stopAutoFill();
                redo();
            }
        });
        restoreButton = (LinearLayout) findViewById(ViewIds.restore_button);
        restoreIcon = (ImageView) findViewById(ViewIds.restore_icon);
        restoreIcon.setEnabled(false);
        restoreLabel = (TextView) findViewById(ViewIds.restore_label);
        // The restore button, its icon and its label are handed to the canvas, so the canvas holds
        // references to them as well as this activity.
        drawView.setActionLayout(restoreButton);
        drawView.setAutoIcon(restoreIcon);
        drawView.setAutoLabel(restoreLabel);
        restoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                drawView.stopAutoFill();
                // Turns on the canvas's auto mode and marks restore as selected. This listener
                // also runs through restoreButton.performClick() each time the auto-clear tool is
                // toggled.
                drawView.setAutoMode(true);
                restoreIcon.setEnabled(true);
                restoreLabel.setTextColor(getResources().getColor(ColorRes.tool_selected));
            }
        });
        alphaSeekBar = (SeekBar) findViewById(ViewIds.alpha_seek_bar);
        alphaSeekBar.setMax(100);
        alphaSeekBar.setProgress(100);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {

                // This slider sets the touch offset, not an alpha value: progress times 0.65 in
                // dp. For example, 100 gives 65 dp, 40 gives 26 dp and 0 gives no offset.
                drawView.setTouchOffset(DensityUtil.dpToPx(val * 0.65f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sizeSeekBar = (SeekBar) findViewById(ViewIds.size_seek_bar);
        // Range 0 to 120 with a default of 60. In AUTO_CLEAR mode the value is a fill tolerance;
        // in every other mode it is a brush size.
        sizeSeekBar.setMax(120);
        sizeSeekBar.setProgress(60);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {

                // Tolerance mapping: 0 becomes 5 and the maximum 120 jumps to 300; every other
                // value is passed through. For example, 60 gives a tolerance of 60 and 119 gives
                // 119.
                if (drawView.getMode() == DrawViewEdit.DrawViewAction.AUTO_CLEAR) {
                    if (seekBar.getProgress() == 0) {
                        drawView.setTolerance(5);
                    } else if (seekBar.getProgress() == 120) {
                        drawView.setTolerance(300);
                    } else {
                        drawView.setTolerance(val);
                    }
                } else {
                    // A brush size of zero is replaced by 5, so the brush never has zero width; a
                    // progress of 60 gives a brush of 60.
                    if (seekBar.getProgress() == 0) {
                        drawView.setBrushSize(5);
                    } else {
                        drawView.setBrushSize(seekBar.getProgress());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sizeLabel = (TextView) findViewById(ViewIds.size_label);
        drawView.setActivity(this);
        // The drawing cache is turned on here so that exportCutOut can read
        // drawView.getDrawingCache() when a border color is requested.
        drawView.setDrawingCacheEnabled(true);
        drawView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The starting brush size comes from the slider's default progress, which is 60.
        drawView.setBrushSize(sizeSeekBar.getProgress());
        drawView.setUndoRedoButtons(undoIcon, redoIcon);
        loadingView = (RotateLoading) findViewById(ViewIds.loading_view);
        drawView.setLoadingView(loadingView);
        sizePanel = (LinearLayout) findViewById(ViewIds.size_panel);
        manualToolsPanel = (LinearLayout) findViewById(ViewIds.manual_tools_panel);
        autoCutOutButton = (LinearLayout) findViewById(ViewIds.auto_cut_out_button);
        autoCutOutIcon = (ImageView) findViewById(ViewIds.auto_cut_out_icon);
        if (ChannelChecker.isVariantL(getPackageName())) {
            autoCutOutIcon.setImageResource(DrawableIds.ic_auto_cut_out_variant_l);
        } else if (ChannelChecker.isVariantQ(getPackageName())) {
            autoCutOutIcon.setImageResource(DrawableIds.ic_auto_cut_out_variant_q);
        } else if(ChannelChecker.isVariantG(getPackageName())){
            autoCutOutIcon.setImageResource(DrawableIds.ic_auto_cut_out_variant_g);
        } else {
            autoCutOutIcon.setImageResource(DrawableIds.ic_auto_cut_out);
        }
        autoCutOutLabel = (TextView) findViewById(ViewIds.auto_cut_out_label);
        autoCutOutIcon.setActivated(false);
        autoCutOutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The activated icon is the toggle. If the icon is off, a segmentation task
                // starts; if it is on, the editor drops back to ZOOM with every tool deselected.
                if (!autoCutOutIcon.isActivated()) {
                    // A new task object is built on every click, because an AsyncTask can only be
                    // executed once.
                    @SuppressWarnings("deprecation")
                    AsyncTask<Void, Void, Bitmap> cutOutTask = new AsyncTask<Void, Void, Bitmap>() {

                        @Override
                        protected void onProgressUpdate(Void... values) {

                            super.onProgressUpdate(values);
                        }

                        @Override
                        protected void onPreExecute() {

                            super.onPreExecute();
                            // Cleared before execute, so a true value left over from an earlier
                            // run cannot end this run's wait loop early.
                            cutOutTaskDone = false;
                            // The blocking progress dialog stays up until onPostExecute dismisses
                            // it, whether or not the run succeeds.
                            LoadingDialog.showDialog(CutOutEditActivity.this, "Removing background");
                        }

                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            try {

                                // API 24 and later use subject segmentation, which returns a ready
                                // foreground bitmap. Older versions use selfie segmentation, where
                                // this code builds the cut-out pixel by pixel from the confidence
                                // mask.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    SubjectSegmenterOptions options = new SubjectSegmenterOptions.Builder().enableForegroundBitmap().build();
                                    segmenter = SubjectSegmentation.getClient(options);
                                    InputImage image = InputImage.fromBitmap(sourceBitmap, rotationDegrees);
                                    // These listeners are added without an executor, so Play
                                    // services Tasks runs them on the main thread. This worker
                                    // thread only waits for them in the loop below.
                                    segmenter.process(image)
                                            .addOnSuccessListener(new OnSuccessListener<SubjectSegmentationResult>() {
                                                @Override
                                                public void onSuccess(SubjectSegmentationResult result) {
                                                    // A null foreground bitmap counts as a failure: the
                                                    // source image is kept and cutOutSucceeded is
                                                    // cleared.
                                                    Bitmap maskBitmap = result.getForegroundBitmap();
                                                    if (maskBitmap != null) {
                                                        cutOutSucceeded = true;
                                                        cutOutBitmap = maskBitmap;
                                                        cutOutTaskDone = true;
                                                    } else {
                                                        cutOutSucceeded = false;
                                                        cutOutBitmap = sourceBitmap;
                                                        cutOutTaskDone = true;
                                                    }
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    cutOutSucceeded = false;
                                                    cutOutBitmap = sourceBitmap;
                                                    cutOutTaskDone = true;
                                                }
                                            });
                                    // Block this worker thread until one of the callbacks has run.
                                    while (!cutOutTaskDone) {
                                        try {
                                            // Polls every 500 ms, so a result can reach
                                            // onPostExecute up to half a second after its callback
                                            // sets the flag. An interrupt is swallowed and the
                                            // loop continues.
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                        }
                                    }
                                } else {
                                    // SINGLE_IMAGE_MODE is the selfie segmenter's mode for
                                    // independent still images, as opposed to a stream of video
                                    // frames.
                                    SelfieSegmenterOptions options =
                                            new SelfieSegmenterOptions.Builder()
                                                    .setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE)
                                                    .build();
                                    legacySegmenter = Segmentation.getClient(options);
                                    InputImage image = InputImage.fromBitmap(sourceBitmap, rotationDegrees);
                                    // The source pixels are copied before processing starts, so
                                    // the callback can build the output from this array in the
                                    // same row-major order.
                                    int w = sourceBitmap.getWidth();
                                    int h = sourceBitmap.getHeight();
                                    int[] pixels = new int[w * h];
                                    sourceBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                                    int[] outPixels = new int[w * h];
                                    legacySegmenter.process(image)
                                            .addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnSuccessListener<SegmentationMask>() {
                                                @Override
                                                public void onSuccess(SegmentationMask mask) {
                                                    try {
                                                        if (mask != null) {
                                                            // The buffer holds one float per mask pixel in
                                                            // row-major order. Each getFloat() call moves its
                                                            // position forward, so a value is read only for
                                                            // bitmap pixels that fall inside the mask rectangle.
                                                            ByteBuffer confidence = mask.getBuffer();
                                                            int maskWidth = mask.getWidth();
                                                            int maskHeight = mask.getHeight();
                                                            RectF region = new RectF(0, 0, maskWidth, maskHeight);
                                                            // Keep only pixels whose foreground confidence exceeds 0.3.
                                                            for (int y = 0; y < h; y++) {
                                                                for (int x = 0; x < w; x++) {
                                                                    int idx = y * w + x;
                                                                    // RectF.contains counts the left and top edges as
                                                                    // inside and the right and bottom edges as outside.
                                                                    // For example, with a 256×256 mask, pixel (255,255)
                                                                    // reads a confidence value but (256,0) is made
                                                                    // transparent without reading one.
                                                                    if (region.contains(x, y)) {
                                                                        float fg = confidence.getFloat();
                                                                        // Example: a confidence of 0.45 keeps the source
                                                                        // pixel unchanged, while 0.3 or 0.12 gives
                                                                        // Color.TRANSPARENT, which is 0.
                                                                        if (fg > 0.3) {
                                                                            outPixels[idx] = pixels[idx];
                                                                        } else {
                                                                            outPixels[idx] = Color.TRANSPARENT;
                                                                        }
                                                                    } else {
                                                                        outPixels[idx] = Color.TRANSPARENT;
                                                                    }
                                                                }
                                                            }
                                                            // The new bitmap has the source's size and ARGB_8888
                                                            // format, so the transparent pixels keep their zero
                                                            // alpha.
                                                            cutOutBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                                            cutOutBitmap.setPixels(outPixels, 0, w, 0, 0, w, h);
                                                            cutOutSucceeded = true;
                                                        } else {
                                                            cutOutSucceeded = false;
                                                            cutOutBitmap = sourceBitmap;
                                                        }
                                                    } catch (Exception | OutOfMemoryError e) {
                                                        // An exception or out-of-memory error while building
                                                        // the cut-out falls back to the source bitmap, in
                                                        // the same way as a null mask.
                                                        cutOutSucceeded = false;
                                                        cutOutBitmap = sourceBitmap;
                                                    }
                                                    // Set after both the success and the fallback
                                                    // branches, so the worker's wait loop always ends
                                                    // once this callback runs.
                                                    cutOutTaskDone = true;
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    cutOutSucceeded = false;
                                                    cutOutBitmap = sourceBitmap;
                                                    cutOutTaskDone = true;
                                                }
                                            });
                                    // Block this worker thread until one of the callbacks has run.
                                    while (!cutOutTaskDone) {
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                        }
                                    }
                                }
                                // On both paths this is either the segmented bitmap or
                                // sourceBitmap. null comes back only when an exception or error
                                // escapes to the outer catch.
                                return cutOutBitmap;
                            } catch (Exception | OutOfMemoryError e) {
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {

                            super.onPostExecute(result);
                            // Runs on the main thread. Dismissing the dialog first frees the UI
                            // whatever the result was.
                            LoadingDialog.dismissDialog();
                            // Uses the same SDK_INT check as doInBackground, so only the client
                            // created in this run is closed and cleared.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (segmenter != null) {
                                    segmenter.close();
                                    segmenter = null;
                                }
                            } else {
                                if (legacySegmenter != null) {
                                    legacySegmenter.close();
                                    legacySegmenter = null;
                                }
                            }
                            // The editor enters ZOOM with auto cut-out as the only selected tool,
                            // even when segmentation failed.
                            drawView.stopAutoFill();
                            drawView.setMagnifierEnabled(false);
                            drawView.setMode(DrawViewEdit.DrawViewAction.ZOOM);
                            sizePanel.setVisibility(View.GONE);
                            manualToolsPanel.setVisibility(View.GONE);
                            restoreButton.setVisibility(View.GONE);
                            autoCutOutIcon.setActivated(true);
                            autoClearIcon.setActivated(false);
                            manualClearIcon.setActivated(false);
                            repairIcon.setActivated(false);
                            maskToggleIcon.setActivated(false);
                            autoCutOutLabel.setTextColor(getResources().getColor(ColorRes.tool_selected));
                            autoClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                            manualClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                            repairLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                            maskToggleLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                            // When hasSavedState is false the result is loaded with the true flag
                            // and recorded with pushHistory, so undo can return to it. Otherwise
                            // it is only displayed.
                            if (result != null) {
                                if (!hasSavedState) {
                                    drawView.loadBitmap(result, true);
                                    drawView.pushHistory(result);
                                } else {
                                    drawView.loadBitmap(result, false);
                                }
                                // The reset button belongs to auto clear, so it is hidden once a
                                // cut-out result is shown.
                                resetButton.setVisibility(View.GONE);
                            } else {
                                ToastUtils2.makeText(CutOutEditActivity.this, StringRes.cutout_failed, Toast.LENGTH_SHORT).show();
                            }
                            // When segmentation fell back to the source, result is non-null but
                            // this flag is false, so the toast still appears. If result was null,
                            // this toast follows the one above.
                            if (!cutOutSucceeded) {
                                ToastUtils2.makeText(CutOutEditActivity.this, StringRes.cutout_failed, Toast.LENGTH_SHORT).show();
                            }
                        }

                    };
                    // No parameters are passed; the task reads sourceBitmap and rotationDegrees
                    // from the static fields.
                    cutOutTask.execute(new Void[]{});
                } else {
                    // Second tap on an active auto cut-out: drop to ZOOM and deselect every tool.
                    // The canvas content stays as it is.
                    drawView.stopAutoFill();
                    drawView.setMagnifierEnabled(false);
                    drawView.setMode(DrawViewEdit.DrawViewAction.ZOOM);
                    sizePanel.setVisibility(View.GONE);
                    manualToolsPanel.setVisibility(View.GONE);
                    restoreButton.setVisibility(View.GONE);
                    autoCutOutIcon.setActivated(false);
                    autoClearIcon.setActivated(false);
                    manualClearIcon.setActivated(false);
                    repairIcon.setActivated(false);
                    maskToggleIcon.setActivated(false);
                    autoCutOutLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    maskToggleLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                }
            }
        });
        autoClearButton = (LinearLayout) findViewById(ViewIds.auto_clear_button);
        autoClearIcon = (ImageView) findViewById(ViewIds.auto_clear_icon);
        if (ChannelChecker.isVariantL(getPackageName())) {
            autoClearIcon.setImageResource(DrawableIds.ic_auto_clear_variant_l);
        } else if (ChannelChecker.isVariantQ(getPackageName())) {
            autoClearIcon.setImageResource(DrawableIds.ic_auto_clear_variant_q);
        } else if(ChannelChecker.isVariantG(getPackageName())){
            autoClearIcon.setImageResource(DrawableIds.ic_auto_clear_variant_g);
        } else {
            autoClearIcon.setImageResource(DrawableIds.ic_auto_clear);
        }
        autoClearLabel = (TextView) findViewById(ViewIds.auto_clear_label);
        autoClearIcon.setActivated(false);
        autoClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Entering auto clear shows the size slider and marks this icon alone as active.
                // It then sets the tolerance, runs the restore handler, clears paths and shows the
                // reset button.
                if (!autoClearIcon.isActivated()) {
                    drawView.stopAutoFill();
                    drawView.setMagnifierEnabled(true);
                    drawView.setMode(DrawViewEdit.DrawViewAction.AUTO_CLEAR);
                    sizePanel.setVisibility(View.VISIBLE);
                    manualToolsPanel.setVisibility(View.GONE);
                    restoreButton.setVisibility(View.GONE);
                    autoCutOutIcon.setActivated(false);
                    autoClearIcon.setActivated(true);
                    manualClearIcon.setActivated(false);
                    repairIcon.setActivated(false);
                    maskToggleIcon.setActivated(false);
                    autoCutOutLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.tool_selected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    maskToggleLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    // Here 0 becomes 5 and every other progress is passed through unchanged. For
                    // example, a progress of 120 gives a tolerance of 120 until the slider moves.
                    if (sizeSeekBar != null) {
                        if (sizeSeekBar.getProgress() == 0) {
                            drawView.setTolerance(5);
                        } else {
                            float val = sizeSeekBar.getProgress();
                            drawView.setTolerance(val);
                        }
                    }
                    // performClick calls the restore listener even though the button was just set
                    // GONE. That turns on the canvas's auto mode and highlights the restore label.
                    restoreButton.performClick();
                    // Paths are cleared after auto mode is turned on, so the fill tool starts with
                    // no earlier strokes.
                    drawView.clearPaths();
                    resetButton.setVisibility(View.VISIBLE);
                } else {
                    // Leaving auto clear returns to ZOOM and still runs the restore handler and
                    // clears paths. The reset button is hidden here rather than shown.
                    drawView.stopAutoFill();
                    drawView.setMagnifierEnabled(false);
                    drawView.setMode(DrawViewEdit.DrawViewAction.ZOOM);
                    sizePanel.setVisibility(View.GONE);
                    manualToolsPanel.setVisibility(View.GONE);
                    restoreButton.setVisibility(View.GONE);
                    autoCutOutIcon.setActivated(false);
                    autoClearIcon.setActivated(false);
                    manualClearIcon.setActivated(false);
                    repairIcon.setActivated(false);
                    maskToggleIcon.setActivated(false);
                    autoCutOutLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    maskToggleLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    if (sizeSeekBar != null) {
                        if (sizeSeekBar.getProgress() == 0) {
                            drawView.setTolerance(5);
                        } else {
                            float val = sizeSeekBar.getProgress();
                            drawView.setTolerance(val);
                        }
                    }
                    // Leaving auto clear repeats the restore click and path clearing from the
                    // entry branch.
                    restoreButton.performClick();
                    drawView.clearPaths();
                    resetButton.setVisibility(View.GONE);
                }
            }
        });
        manualClearButton = (LinearLayout) findViewById(ViewIds.manual_clear_button);
        manualClearIcon = (ImageView) findViewById(ViewIds.manual_clear_icon);
        if (ChannelChecker.isVariantL(getPackageName())) {
            manualClearIcon.setImageResource(DrawableIds.ic_manual_clear_variant_l);
        } else if (ChannelChecker.isVariantQ(getPackageName())) {
            manualClearIcon.setImageResource(DrawableIds.ic_manual_clear_variant_q);
        } else if(ChannelChecker.isVariantG(getPackageName())){
            manualClearIcon.setImageResource(DrawableIds.ic_manual_clear_variant_g);
        } else {
            manualClearIcon.setImageResource(DrawableIds.ic_manual_clear);
        }
        manualClearLabel = (TextView) findViewById(ViewIds.manual_clear_label);
        manualClearIcon.setActivated(false);
        drawView.setSideLayout(manualClearButton);
        manualClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Entering manual clear shows both the size slider and the manual tool panel. It
                // also marks the mask toggle icon active without changing that label's color.
                if (!manualClearIcon.isActivated()) {
                    drawView.stopAutoFill();
                    drawView.setMagnifierEnabled(true);
                    drawView.setMode(DrawViewEdit.DrawViewAction.MANUAL_CLEAR);
                    sizePanel.setVisibility(View.VISIBLE);
                    manualToolsPanel.setVisibility(View.VISIBLE);
                    restoreButton.setVisibility(View.GONE);
                    autoCutOutIcon.setActivated(false);
                    autoClearIcon.setActivated(false);
                    manualClearIcon.setActivated(true);
                    repairIcon.setActivated(false);
                    // The mask toggle's activated flag is set here without the highlight color, so
                    // its next tap takes the branch that clears it.
                    maskToggleIcon.setActivated(true);
                    autoCutOutLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.tool_selected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    maskToggleLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    // The size label wording follows the current tool: "Erase Size" here and
                    // "Repair Size" for repair.
                    sizeLabel.setText("Erase Size");
                    if (sizeSeekBar != null) {
                        if (sizeSeekBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            int val = sizeSeekBar.getProgress();
                            drawView.setBrushSize(val);
                        }
                    }
                    resetButton.setVisibility(View.GONE);
                } else {
                    // Leaving manual clear goes back to ZOOM, hides the panels and resets the
                    // brush from the slider. The mask toggle stays activated.
                    drawView.stopAutoFill();
                    drawView.setMagnifierEnabled(false);
                    drawView.setMode(DrawViewEdit.DrawViewAction.ZOOM);
                    sizePanel.setVisibility(View.GONE);
                    manualToolsPanel.setVisibility(View.GONE);
                    restoreButton.setVisibility(View.GONE);
                    autoCutOutIcon.setActivated(false);
                    autoClearIcon.setActivated(false);
                    manualClearIcon.setActivated(false);
                    repairIcon.setActivated(false);
                    maskToggleIcon.setActivated(true);
                    autoCutOutLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    maskToggleLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    sizeLabel.setText("Erase Size");
                    if (sizeSeekBar != null) {
                        if (sizeSeekBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            int val = sizeSeekBar.getProgress();
                            drawView.setBrushSize(val);
                        }
                    }
                }
            }
        });
        repairButton = (LinearLayout) findViewById(ViewIds.repair_button);
        repairIcon = (ImageView) findViewById(ViewIds.repair_icon);
        if (ChannelChecker.isVariantL(getPackageName())) {
            repairIcon.setImageResource(DrawableIds.ic_repair_variant_l);
        } else if (ChannelChecker.isVariantQ(getPackageName())) {
            repairIcon.setImageResource(DrawableIds.ic_repair_variant_q);
        } else if(ChannelChecker.isVariantG(getPackageName())){
            repairIcon.setImageResource(DrawableIds.ic_repair_variant_g);
        } else {
            repairIcon.setImageResource(DrawableIds.ic_repair);
        }
        repairLabel = (TextView) findViewById(ViewIds.repair_label);
        repairIcon.setActivated(false);
        repairButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Repair works like manual clear, except that the repair overlay is turned on when
                // the tool is entered and off when it is left. Both branches set the "Repair Size"
                // label.
                if (!repairIcon.isActivated()) {
                    drawView.setRepairOverlayEnabled(true);
                    drawView.stopAutoFill();
                    drawView.setMagnifierEnabled(true);
                    drawView.setMode(DrawViewEdit.DrawViewAction.REPAIR_CLEAR);
                    sizePanel.setVisibility(View.VISIBLE);
                    manualToolsPanel.setVisibility(View.VISIBLE);
                    restoreButton.setVisibility(View.GONE);
                    autoCutOutIcon.setActivated(false);
                    autoClearIcon.setActivated(false);
                    manualClearIcon.setActivated(false);
                    repairIcon.setActivated(true);
                    maskToggleIcon.setActivated(true);
                    autoCutOutLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.tool_selected));
                    maskToggleLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    sizeLabel.setText("Repair Size");
                    if (sizeSeekBar != null) {
                        if (sizeSeekBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            int val = sizeSeekBar.getProgress();
                            drawView.setBrushSize(val);
                        }
                    }
                    resetButton.setVisibility(View.GONE);
                } else {
                    drawView.setRepairOverlayEnabled(false);
                    drawView.stopAutoFill();
                    drawView.setMagnifierEnabled(false);
                    drawView.setMode(DrawViewEdit.DrawViewAction.ZOOM);
                    sizePanel.setVisibility(View.GONE);
                    manualToolsPanel.setVisibility(View.GONE);
                    restoreButton.setVisibility(View.GONE);
                    autoCutOutIcon.setActivated(false);
                    autoClearIcon.setActivated(false);
                    manualClearIcon.setActivated(false);
                    repairIcon.setActivated(false);
                    maskToggleIcon.setActivated(true);
                    autoCutOutLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    maskToggleLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                    sizeLabel.setText("Repair Size");
                    if (sizeSeekBar != null) {
                        if (sizeSeekBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            int val = sizeSeekBar.getProgress();
                            drawView.setBrushSize(val);
                        }
                    }
                }
            }
        });

        maskToggleButton = (LinearLayout) findViewById(ViewIds.mask_toggle_button);
        maskToggleIcon = (ImageView) findViewById(ViewIds.mask_toggle_icon);
        maskToggleLabel = (TextView) findViewById(ViewIds.mask_toggle_label);
        maskToggleIcon.setActivated(false);
        maskToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The mask toggle does nothing in AUTO_CLEAR or ZOOM, so it only reacts in brush
                // modes such as MANUAL_CLEAR and REPAIR_CLEAR. Both branches hide the size and
                // tool panels. They differ only in the magnifier, the icon flag and the label
                // color.
                if (drawView.getMode() != DrawViewEdit.DrawViewAction.AUTO_CLEAR && drawView.getMode() != DrawViewEdit.DrawViewAction.ZOOM) {
                    if (!maskToggleIcon.isActivated()) {
                        drawView.stopAutoFill();
                        drawView.setMagnifierEnabled(true);
                        sizePanel.setVisibility(View.GONE);
                        manualToolsPanel.setVisibility(View.GONE);
                        restoreButton.setVisibility(View.GONE);
                        maskToggleIcon.setActivated(true);
                        maskToggleLabel.setTextColor(getResources().getColor(ColorRes.tool_selected));
                        // The brush is re-applied from the slider with the same rule as elsewhere:
                        // a progress of 0 becomes 5, and any other value is used as is.
                        if (sizeSeekBar != null) {
                            if (sizeSeekBar.getProgress() == 0) {
                                drawView.setBrushSize(5);
                            } else {
                                int val = sizeSeekBar.getProgress();
                                drawView.setBrushSize(val);
                            }
                        }
                    } else {
                        drawView.stopAutoFill();
                        drawView.setMagnifierEnabled(false);
                        sizePanel.setVisibility(View.GONE);
                        manualToolsPanel.setVisibility(View.GONE);
                        restoreButton.setVisibility(View.GONE);
                        maskToggleIcon.setActivated(false);
                        maskToggleLabel.setTextColor(getResources().getColor(ColorRes.tool_unselected));
                        if (sizeSeekBar != null) {
                            if (sizeSeekBar.getProgress() == 0) {
                                drawView.setBrushSize(5);
                            } else {
                                int val = sizeSeekBar.getProgress();
                                drawView.setBrushSize(val);
                            }
                        }
                    }
                }
            }
        });
        resetButton = (TextView) findViewById(ViewIds.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Reset asks the canvas to run its auto fill again. It is only reachable while the
                // button is visible, which is after auto clear has been selected.
                drawView.triggerAutoFill();
            }
        });
        // The canvas receives the reset button and the size slider, so it can reach these views
        // directly.
        drawView.setAnimatedView(resetButton);
        drawView.setSizeSeekBar(sizeSeekBar);
        canvasContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // When a finger lifts, the canvas restores its auto path and hides the magnifier.
                // Returning false leaves the event to the views beneath this one.
                if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_UP) {
                    drawView.restoreAutoPath();
                    drawView.hideMagnifier();
                }
                return false;
            }
        });
        // Startup order: the canvas is hidden while the spinner runs, and sourceBitmap is loaded
        // straight away without a history entry.
        canvasContainer.setVisibility(View.INVISIBLE);
        loadingView.start();
        loadingView.setVisibility(View.VISIBLE);
        cutOutSucceeded = false;
        drawView.loadBitmap(sourceBitmap, false);
        // After 500 ms the spinner is replaced by the canvas showing previewBitmap. The 500 ms is
        // also how long the confirm guard above stays active.
        getWindow().getDecorView().postDelayed(new Runnable() {

            @Override
            public void run() {

                loadingView.stop();
                loadingView.setVisibility(View.GONE);
                canvasContainer.setVisibility(View.VISIBLE);
                // The success flag is set to true when the preview is shown, so an earlier false
                // value cannot trigger the cut-out failure toast.
                cutOutSucceeded = true;
                drawView.loadBitmap(previewBitmap, false);
                // manualClearIcon starts inactive, so this simulated click takes the entry branch
                // and opens the editor in MANUAL_CLEAR.
                manualClearButton.performClick();
            }
        }, 500);
        originalPreviewFrame = (FrameLayout) findViewById(ViewIds.original_preview_frame);
        peekIcon = (ImageView) findViewById(ViewIds.peek_icon);
        originalPreviewFrame.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Press-and-hold peek: while the finger is down the canvas overlay flag is on, and
                // lifting or cancelling turns it off. Each change calls invalidate so the canvas
                // redraws.
                try {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            peekIcon.setImageResource(DrawableIds.ic_peek_on);
                            drawView.overlayVisible = true;
                            drawView.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            peekIcon.setImageResource(DrawableIds.ic_peek_off);
                            drawView.overlayVisible = false;
                            drawView.invalidate();
                            break;
                    }
                } catch (Exception | OutOfMemoryError e) {
                }
                // Returning true claims the gesture, which is required to receive the matching
                // ACTION_UP or ACTION_CANCEL and turn the overlay off.
                return true;
            }
        });
    }

    private void redo() {

        drawView.redo();
    }

    /**
     * Sets a uniform alpha, given as a percentage, on every pixel that is not fully transparent.
     * It returns a new bitmap, or the input unchanged when the input is null or the conversion
     * throws.
     */
    public static Bitmap applyAlpha(Bitmap bitmap, int alpha) {
        if (bitmap != null) {
            try {
                int bmp_w = bitmap.getWidth();
                int bmp_h = bitmap.getHeight();
                int[] pixels = new int[bmp_w * bmp_h];
                bitmap.getPixels(pixels, 0, bmp_w, 0, 0, bmp_w, bmp_h);
                // Converts the percentage to 0–255 with integer division. For example, 50 gives
                // 12750 / 100 = 127, and 100 gives 255.
                int alphaValue = (alpha * 255) / 100;
                // Replace the alpha of every pixel that is not fully transparent.
                for (int i = 0; i < pixels.length; i++) {
                    // Pixels whose alpha byte is zero are skipped, so cut-away areas stay
                    // transparent. All other pixels keep their RGB and take the new alpha.
                    if ((pixels[i] & 0xff000000) != 0) {
                        pixels[i] = (alphaValue << 24) | (pixels[i] & 0x00ffffff);
                    }
                }
                // The input bitmap is not recycled here. After this line the local variable points
                // to the new copy, which is what the method returns.
                bitmap = Bitmap.createBitmap(pixels, bmp_w, bmp_h, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                // On out-of-memory the garbage collector is requested and the input bitmap is
                // returned unchanged.
                System.gc();
            }
        }
        return bitmap;
    }

    /**
     * Builds and shows a help dialog each time it is called. The dialog's views are stored in
     * fields and replaced on every call.
     */
    private void showPreviewDialog() {
        final View root = View.inflate(this, EditResourceIds.dialog_cutout_help, null);
        final RequestOptions options = new RequestOptions();
        // DiskCacheStrategy.ALL makes Glide keep the help image in its disk cache, so later
        // openings can load it from there.
        options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        dialogFrame = (FrameLayout) root.findViewById(ViewIds.dialog_frame);
        dialogCloseButton = (ImageView) root.findViewById(ViewIds.dialog_close_button);
        dialogPreviewImage = (ImageView) root.findViewById(ViewIds.dialog_preview_image);
        final Dialog dialog = new Dialog(CutOutEditActivity.this);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // If the platform's title divider exists in this dialog, it is made transparent; when the
        // lookup finds nothing the step is skipped.
        View divider = dialog.findViewById(this.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        // The cast requires dialogFrame's parent in the help layout to be a LinearLayout; the
        // frame is fixed at 320 × 570 dp.
        LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) dialogFrame.getLayoutParams();
        frameParams.width = Math.round(DensityUtil.dpToPx(320));
        frameParams.height = Math.round(DensityUtil.dpToPx(570));
        dialogFrame.setLayoutParams(frameParams);
        Glide.with(CutOutEditActivity.this).setDefaultRequestOptions(options).load(DrawableIds.cutout_help_image).into(dialogPreviewImage);
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        // The window is resized to full screen after show(). The dialog can be dismissed by the
        // close icon, the back key or a tap outside it.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Clears the paths on the canvas, then saves a single bitmap through SaveCutoutTask, which
     * receives this activity.
     */
    private void exportCutOut() {
        drawView.clearPaths();
        @SuppressWarnings("deprecation")
        AsyncTask<Bitmap, Void, Bitmap> saveTask = new SaveCutoutTask(this);
        // -1 is the default when the intent has no border color, and it skips the tint step. Any
        // other value is passed with 45 to BitmapEffects.overlayTinted.
        int border = getIntent().getIntExtra("CUTOUT_EXTRA_BORDER_COLOR", -1);
        if (border != -1) {
            // This branch reads the view's drawing cache, which initViews enabled. The other
            // branch uses the canvas's own current bitmap.
            Bitmap canvas = drawView.getDrawingCache();
            Bitmap tinted = BitmapEffects.overlayTinted(canvas, border, 45);
            saveTask.execute(tinted);
        } else {
            saveTask.execute(drawView.getCurrentBitmap());
        }
    }

    private void undo() {

        drawView.undo();
    }

    /**
     * Returns a bitmap the size of the canvas container in which only a square around (centerX,
     * centerY) is drawn; the rest is left transparent. It returns null if creating or drawing the
     * bitmap fails.
     */
    public Bitmap captureRegion(View source, int centerX, int centerY) {
        Bitmap magnifiedBitmap = null;
        try {
            int screenWidth = ScreenUtil.getScreenWidth();
            // The half side is the screen width divided by 8. For example, a 1080 px wide screen
            // gives 135, so the square spans 270 × 270 px around the point.
            int zoomCells = 8;
            int halfWidth = screenWidth / zoomCells;
            magnifiedBitmap = Bitmap.createBitmap(canvasContainer.getWidth(), canvasContainer.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(magnifiedBitmap);
            int clipLeft = centerX - halfWidth;
            int clipTop = centerY - halfWidth;
            int clipRight = centerX + halfWidth;
            int clipBottom = centerY + halfWidth;
            // The clip limits drawing to the square. Parts of the square that fall outside the
            // container are cut off by the bitmap's edges.
            canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
            canvasContainer.draw(canvas);
        } catch (Exception | OutOfMemoryError e) {
            // Errors include out-of-memory and an illegal bitmap size, for example before layout,
            // when the container is 0 × 0.
            return null;
        }
        return magnifiedBitmap;
    }

	/**
	 * Any exception or out-of-memory error during setup finishes the activity and shows the "open
	 * failed" toast instead of crashing.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
        	super.onCreate(savedInstanceState);

        	// Package variant L uses its own layout. On API 23 and later it sets a near-black
        	// status bar; on older versions it goes full screen. Other packages set the status bar
        	// color through OrientationHelper and load the shared layout.
        	if(ChannelChecker.isVariantL(getPackageName())){
                setContentView(EditResourceIds.activity_cutout_edit_variant_l);
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    getWindow().setStatusBarColor(0xff0b0b0b);
                }else{
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }else{
               if(ChannelChecker.isVariantQ(getPackageName()) || ChannelChecker.isVariantG(getPackageName())){
                   OrientationHelper.setStatusBarColor(this, 0xff1e1e1e);
               }else{
                   OrientationHelper.setStatusBarColor(this, 0xff000000);
               }
                setContentView(EditResourceIds.activity_cutout_edit);
            }
            // The filter accepts only "receiver_finish", which is the action the receiver checks
            // for.
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("receiver_finish");
            toolbarFrame = (FrameLayout) findViewById(ViewIds.toolbar_frame);
            bottomBar = (LinearLayout) findViewById(ViewIds.bottom_bar);
            if (ChannelChecker.isVariantL(getPackageName())) {
                toolbarFrame.setBackgroundColor(0xff0b0b0b);
                bottomBar.setBackgroundColor(0xff0b0b0b);
            } else {
                toolbarFrame.setBackgroundColor(getResources().getColor(ColorRes.toolbar_background));
                bottomBar.setBackgroundColor(getResources().getColor(ColorRes.bottom_bar_background));
            }
            // On API 26 and later the receiver is registered with the not-exported flag; older
            // versions use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(resultReceiver, intentFilter);
            }
            initViews();
            getWindow().setBackgroundDrawable(null);
            // Read after initViews, but before the 500 ms startup runnable or any auto cut-out
            // task can use it.
            hasSavedState = BitmapLoader.dirtyFlag;
        } catch (Exception | OutOfMemoryError e) {
        	// finish() is requested before the toast is shown. A failure in initViews lands here
        	// too, leaving the screen partly set up.
        	finish();
        	ToastUtils2.makeText(CutOutEditActivity.this, StringRes.open_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unregisters the finish receiver and releases the canvas. The receiver field is assigned when
     * the class is created, so the null check always passes.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
        }
        // drawView is null only if onCreate failed before initViews assigned it.
        if(drawView != null){
            drawView.release();
        }
        System.gc();
        System.gc();
        System.gc();
    }

    /**
     * Back does the same as the close button: stop the fill, finish with the exit animation and
     * write the exit flag.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            drawView.stopAutoFill();
            finish();
            overridePendingTransition(0, AnimRes.activity_out);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CutOutEditActivity.this);
            preferences.edit().putBoolean("is_exit_cutout_activity", true).apply();
        }
        // The key is also passed to the superclass, which handles back by default, so the back
        // key's normal handling still runs after this code.
        return super.onKeyDown(keyCode, event);
    }
}
