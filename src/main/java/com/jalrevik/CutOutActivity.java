/*
 * Loads an image from a path passed in the intent, shows it in a DrawView, and lets the user
 * switch between editing modes with a row of toggle buttons. The image is decoded by
 * LoadBitmapTask on a background thread. The result is kept in the static sourceBitmap and also
 * handed to drawView. The auto button runs ML Kit segmentation: the subject segmenter on API 24
 * and up, the selfie segmenter below that. A worker thread polls the volatile taskDone flag until
 * a listener supplies resultBitmap, and the cut-out then replaces the image in drawView. The
 * cut-out button passes drawView's result to CutOutCropTask, tinted first when a border color
 * extra is present. The BitmapLoader.unchanged flag decides whether leaving needs confirmation. A
 * RECEIVER_FINISH broadcast closes the screen, and onDestroy unregisters the receiver and recycles
 * the bitmaps.
 */
package com.jalrevik;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.LoadingDialog;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.ads.OrientationHelper;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
 * onCreate must call initViews before starting the load task, because LoadBitmapTask's callbacks
 * use loadingView and drawView, and initViews is what assigns them.
 */
public class CutOutActivity extends AppCompatActivity {
    /**
     * Returns the EXTRA_SOURCE string, or null when the extra is absent. A null path reaches
     * LoadBitmapTask, which returns a null bitmap, and the load-failed toast is shown.
     */
    private String getSourcePath() {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_SOURCE)) {
            String extra = intent.getStringExtra(EXTRA_SOURCE);
            return extra;
        } else {
            return null;
        }
    }

    /**
     * Holds the single image-load task. onCreate cancels any earlier task before it starts a new
     * one.
     */
    private LoadBitmapTask loadTask;

    /**
     * doInBackground decodes on a worker thread, while onPreExecute and onPostExecute run on the
     * UI thread and start and stop the spinner. The decoded bitmap is copied into sourceBitmap,
     * which the auto cut-out later reads.
     */
    private final class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bmp = null;
            if (params[0] != null) {
                try {
                    // On API 29 and up, the image is read through MediaStoreHelper and only the
                    // EXIF angle is stored. Below 29, the decoded bitmap is rotated here instead
                    // and rotation is set to 0. In both branches, rotation is passed on with
                    // sourceBitmap to the auto cut-out call.
                    if (Build.VERSION.SDK_INT >= 29) {
                        rotation = BitmapLoader.readExifRotation(CutOutActivity.this, params[0]);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // The size check on the next line relies on this call filling
                        // options.outWidth and outHeight.
                        MediaStoreHelper.loadBitmapWithOptions(CutOutActivity.this, params[0], options);
                        // Images under 3500 px on both sides are decoded at full size; any larger
                        // image is sampled at 4. Example: 4000x3000 fails the width test and
                        // becomes 1000x750, which is one sixteenth of the pixels, while 3400x3400
                        // is decoded whole.
                        if (options.outWidth < 3500 && options.outHeight < 3500) {
                            bmp = MediaStoreHelper.loadBitmap(CutOutActivity.this, params[0]);
                        } else {
                            // The same options object is reused, so the bounds-only flag must be
                            // turned off here or the second call would not decode pixels.
                            options.inJustDecodeBounds = false;
                            options.inSampleSize = 4;
                            bmp = MediaStoreHelper.loadBitmapWithOptions(CutOutActivity.this, params[0], options);
                        }
                    } else {
                        //1. Scale image
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // With inJustDecodeBounds set, decodeFile only fills outWidth and
                        // outHeight. If the file cannot be decoded, outWidth is set to -1, which
                        // passes the under-3500 test, so the full decode on the next path returns
                        // null as well.
                        BitmapFactory.decodeFile(params[0], options);
                        if (options.outWidth < 3500 && options.outHeight < 3500) {
                            bmp = BitmapFactory.decodeFile(params[0]);
                        } else {
                            options.inJustDecodeBounds = false;
                            // inSampleSize 4 divides each side by 4, so memory use drops to about
                            // one sixteenth.
                            options.inSampleSize = 4;
                            bmp = BitmapFactory.decodeFile(params[0], options);
                        }
                        //2. Rotation
                        int mRotation = BitmapLoader.readExifRotation(CutOutActivity.this, params[0]);
                        // The pixels are already turned upright on the next line, so rotation is 0
                        // and InputImage.fromBitmap will not rotate the image a second time.
                        rotation = 0;
                        bmp = BitmapLoader.rotateBitmap(mRotation, bmp);
                    }
                } catch (final Exception | OutOfMemoryError e) {
                    bmp = null;
                }
            } else {
                bmp = null;
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The spinner is hidden whatever the result. The cut-out button ignores taps while
            // loadingView is visible, so hiding it here lets that button work again.
            loadingView.stop();
            loadingView.setVisibility(View.GONE);

            if (result != null) {
                try {
                    // Marks the image as unedited, so back and exit leave without the confirm
                    // dialog until a successful auto cut-out sets the flag to false.
                    BitmapLoader.unchanged = true;
                    // A separate mutable copy is kept apart from the instance given to drawView,
                    // and the segmenters read from this copy. An OutOfMemoryError from the copy is
                    // caught below and shown as a load failure.
                    sourceBitmap = result.copy(result.getConfig(), true);
                    // Passes false here, while the auto cut-out passes true unless reuseDrawing is
                    // set.
                    drawView.setBitmap(result, false);
                } catch (final Exception | OutOfMemoryError e) {
                    ToastUtils2.makeText(CutOutActivity.this, StringRes.load_image_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                ToastUtils2.makeText(CutOutActivity.this, StringRes.load_image_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so the spinner is already
            // showing while the file is decoded.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }
    }

    /**
     * These view references are found by initViews and stay null until it has run.
     */
    private FrameLayout canvasContainer;
    private ImageView backButton;
    private TextView cutOutButton;
    private ImageView previewButton;
    private LinearLayout undoLayout;
    private LinearLayout redoLayout;
    private DrawView drawView;
    private ImageView undoIcon;
    private ImageView redoIcon;
    private LinearLayout restoreLayout;
    private ImageView restoreIcon;
    private TextView restoreLabel;
    private SeekBar opacitySeekBar;
    private SeekBar eraseSizeSeekBar;
    private TextView sizeLabel;
    private LinearLayout autoLayout;
    private ImageView autoIcon;
    private TextView autoLabel;
    private LinearLayout autoClearLayout;
    private ImageView autoClearIcon;
    private TextView autoClearLabel;
    private LinearLayout manualClearLayout;
    private ImageView manualClearIcon;
    private TextView manualClearLabel;
    private LinearLayout repairLayout;
    private ImageView repairIcon;
    private TextView repairLabel;
    private LinearLayout toggleLayout;
    private ImageView toggleIcon;
    private TextView toggleLabel;
    private FrameLayout holdButtonLayout;
    private ImageView holdIcon;
    public FrameLayout bannerContainer;

    /**
     * Which panels are visible depends on the mode: AUTO_CLEAR shows only sizePanel, MANUAL_CLEAR
     * and REPAIR_CLEAR show both panels, and ZOOM and the toggle button hide both.
     */
    private LinearLayout sizePanel;
    private LinearLayout brushPanel;
    /**
     * Shown only when the auto-clear mode is entered. A click on it is passed on to
     * drawView.onHintClick.
     */
    private TextView hintLabel;

    /**
     * ML Kit listeners write this flag from the main thread or from a pool thread, and the auto
     * task's worker reads it in a sleep loop. Because it is volatile, the worker sees the write,
     * along with the resultBitmap assigned just before it. onPreExecute sets it back to false
     * before each run.
     */
    private volatile boolean taskDone = false;

    /**
     * Finds the views and attaches a listener to each. It finishes with a simulated click on
     * manual clear, so the editor opens in MANUAL_CLEAR mode.
     */
    private void initViews() {
        previewButton = findViewById(ViewIds.preview_button);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviewDialog();
            }
        });
        canvasContainer = findViewById(ViewIds.canvas_container);
        drawView = findViewById(ViewIds.draw_view);
        backButton = findViewById(ViewIds.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BitmapLoader.unchanged is true after a load and false after a successful auto
                // cut-out. While it is true the screen closes at once; otherwise the user must
                // confirm. Every exit path calls drawView.saveState before finish.
                if (BitmapLoader.unchanged) {
                    drawView.saveState();
                    finish();
                    //关闭掉activity
                    overridePendingTransition(0, AnimRes.activity_exit);
                } else {
                    showExitDialog();
                }
            }
        });
        cutOutButton = findViewById(ViewIds.cut_out_button);
        cutOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while loadingView is visible. The order matters: saveState,
                // then prepareCutOut, then runCutOut, which refreshes the state before it reads
                // the result bitmap.
                if (loadingView.getVisibility() != View.VISIBLE) {
                    drawView.saveState();
                    drawView.prepareCutOut();
                    //执行抠图任务
                    runCutOut();
                }
            }
        });
        undoLayout = findViewById(ViewIds.undo_layout);
        undoIcon = findViewById(ViewIds.undo_icon);
        // Both icons start disabled, and drawView receives them through setUndoRedoIcons further
        // down.
        undoIcon.setEnabled(false);
        undoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each control first calls drawView.saveState and only then changes drawView. Undo
                // and redo follow the same order.
                drawView.saveState();
                undo();
            }
        });

        redoLayout = findViewById(ViewIds.redo_layout);
        redoIcon = findViewById(ViewIds.redo_icon);
        redoIcon.setEnabled(false);
        redoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.saveState();
                redo();
            }
        });

        restoreLayout = findViewById(ViewIds.restore_layout);
        restoreIcon = findViewById(ViewIds.restore_icon);
        // The restore icon stays disabled until the restore layout is clicked. drawView receives
        // the layout, icon and label through the three setters below.
        restoreIcon.setEnabled(false);
        restoreLabel = findViewById(ViewIds.restore_label);

        drawView.setRestoreLayout(restoreLayout);
        drawView.setRestoreIcon(restoreIcon);
        drawView.setRestoreLabel(restoreLabel);

        restoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.saveState();
                // Turns restore mode on and marks the icon and label as selected. The auto-clear
                // branches trigger this listener with performClick, which calls it even while
                // restoreLayout is GONE.
                drawView.setRestoreMode(true);
                restoreIcon.setEnabled(true);
                restoreLabel.setTextColor(getResources().getColor(ColorRes.color_selected));
            }
        });

        opacitySeekBar = findViewById(ViewIds.opacity_seek_bar);
        // The bar runs from 0 to 100. The progress is set before the listener is attached, so the
        // starting value of 100 is not sent to drawView.
        opacitySeekBar.setMax(100);
        opacitySeekBar.setProgress(100);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step is 0.65 dp, converted to pixels. Example: progress 100 gives 65 dp and
                // 40 gives 26 dp, and that value is passed to setOffset.
                drawView.setOffset(DensityUtil.dpToPx(progress * 0.65f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        eraseSizeSeekBar = findViewById(ViewIds.size_seek_bar);
        // setMax comes before setProgress, so the starting value of 60 lies inside the 0 to 120
        // range. The listener is attached afterwards, so 60 reaches drawView through setBrushSize
        // further down.
        eraseSizeSeekBar.setMax(120);
        eraseSizeSeekBar.setProgress(60);
        eraseSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // In AUTO_CLEAR, 0 becomes 5 and 120 becomes 300, and any other value is used as
                // is. Example: 119 gives 119, but 120 jumps to 300.
                if (drawView.getCurrentAction() == DrawView.DrawViewAction.AUTO_CLEAR) {
                    if (seekBar.getProgress() == 0) {
                        drawView.setAutoClearSize(5);
                    } else if (seekBar.getProgress() == 120) {
                        drawView.setAutoClearSize(300);
                    } else {
                        drawView.setAutoClearSize(progress);
                    }
                } else {
                    // Outside AUTO_CLEAR, 0 becomes 5 and any other value is used directly, so 120
                    // gives 120. The brush size is therefore never 0.
                    if (seekBar.getProgress() == 0) {
                        drawView.setBrushSize(5);
                    } else {
                        int mProgress = seekBar.getProgress();
                        drawView.setBrushSize(mProgress);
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
        sizeLabel = findViewById(ViewIds.size_label);

        drawView.setActivity(this);
        // The drawing cache is what runCutOut reads through getDrawingCache when a border color is
        // set.
        drawView.setDrawingCacheEnabled(true);
        drawView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The starting brush size comes from the size bar, which is 60 at this point.
        drawView.setBrushSize(eraseSizeSeekBar.getProgress());
        drawView.setUndoRedoIcons(undoIcon, redoIcon);

        loadingView = findViewById(ViewIds.loading_view);
        drawView.setLoadingView(loadingView);


        sizePanel = findViewById(ViewIds.size_panel);
        brushPanel = findViewById(ViewIds.brush_panel);

        autoLayout = findViewById(ViewIds.auto_layout);
        autoIcon = findViewById(ViewIds.auto_icon);
        autoLabel = findViewById(ViewIds.auto_label);
        // The icon starts inactive, so the first click runs segmentation. A click while it is
        // active only returns to ZOOM and does not segment again.
        autoIcon.setActivated(false);
        autoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!autoIcon.isActivated()) {
                    // onPreExecute resets taskDone and shows the dialog. doInBackground creates a
                    // segmenter and waits for its callback. onPostExecute closes the segmenter,
                    // switches to ZOOM and installs the result.
                    AsyncTask<Void, Void, Bitmap> runCutOutTask = new AsyncTask<Void, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            Bitmap originBitmap = null;
                            try {
                                // On API 24 and up, the subject segmenter returns a foreground
                                // bitmap directly. Below that, the selfie segmenter returns a
                                // mask, and the loop further down builds the image from it pixel
                                // by pixel.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    SubjectSegmenterOptions options = new SubjectSegmenterOptions.Builder().enableForegroundBitmap().build();
                                    // The client is kept in a field so that onPostExecute can
                                    // close it after the run.
                                    detector = SubjectSegmentation.getClient(options);

                                    // rotation is the EXIF angle on API 29 and up, and 0 below
                                    // that, because LoadBitmapTask has already rotated the pixels
                                    // there.
                                    InputImage image = InputImage.fromBitmap(sourceBitmap, rotation);
                                    // Listeners added without an executor run on the main thread.
                                    // This worker thread never blocks the main thread, so the
                                    // callbacks can fire while the loop below sleeps.
                                    detector.process(image).addOnSuccessListener(new OnSuccessListener<SubjectSegmentationResult>() {
                                        @Override
                                        public void onSuccess(SubjectSegmentationResult segmentMask) {
                                            Bitmap resultBitmap2 = segmentMask.getForegroundBitmap();
                                            if (resultBitmap2 != null) {
                                                // In every branch resultBitmap is set before
                                                // taskDone. When the foreground is null,
                                                // resultBitmap falls back to sourceBitmap and
                                                // cutOutSucceeded is set to false.
                                                cutOutSucceeded = true;
                                                resultBitmap = resultBitmap2;
                                                taskDone = true;
                                            } else {
                                                cutOutSucceeded = false;
                                                resultBitmap = sourceBitmap;
                                                taskDone = true;
                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // Task failed with an exception
                                            cutOutSucceeded = false;
                                            resultBitmap = sourceBitmap;
                                            taskDone = true;
                                        }
                                    });

                                    // Checks every 500 ms, so the result may be picked up up to
                                    // half a second after the callback. Interrupts are swallowed,
                                    // and the method returns only after one of the listeners has
                                    // set taskDone.
                                    while (!taskDone) {
                                        // 等待任务完成
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                        }
                                    }
                                    // Copies the field into the local that is handed to
                                    // onPostExecute.
                                    originBitmap = resultBitmap;
                                } else {
                                    //在Android 7.0以下的设备需要处理人像掩码数组
                                    SelfieSegmenterOptions options = new SelfieSegmenterOptions.Builder()
                                            .setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE)
                                            .build();
                                    // SINGLE_IMAGE_MODE is the selfie segmenter's setting for a
                                    // single still picture rather than a stream.
                                    segmenter = Segmentation.getClient(options);

                                    InputImage image = InputImage.fromBitmap(sourceBitmap, rotation);

                                    // The two int arrays hold one ARGB value per pixel. A 1000x750
                                    // image needs 750,000 ints, about 3 MB, for each array. They
                                    // are allocated before processing starts, so an
                                    // OutOfMemoryError here falls into the outer catch and the
                                    // method returns null.
                                    int originBitmapWidth = sourceBitmap.getWidth();
                                    int originBitmapHeight = sourceBitmap.getHeight();
                                    int[] originColors = new int[originBitmapWidth * originBitmapHeight];
                                    sourceBitmap.getPixels(originColors, 0, originBitmapWidth, 0, 0, originBitmapWidth, originBitmapHeight);
                                    int[] newColors = new int[originBitmapWidth * originBitmapHeight];

                                    // With THREAD_POOL_EXECUTOR, this listener and its pixel loop
                                    // run on a pool thread instead of the main thread.
                                    segmenter.process(image).addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnSuccessListener<SegmentationMask>() {
                                        @Override
                                        public void onSuccess(SegmentationMask segmentationMask) {
                                            try {
                                                if (segmentationMask != null) {
                                                    ByteBuffer byteBuffer = segmentationMask.getBuffer();
                                                    int maskWidth = segmentationMask.getWidth();
                                                    int maskHeight = segmentationMask.getHeight();
                                                    // RectF.contains includes the left and top edges but
                                                    // not the right and bottom ones. For a mask 256
                                                    // wide, x values from 0 to 255 are inside the box
                                                    // and x = 256 is outside. Pixels outside the box
                                                    // become 0, which is fully transparent.
                                                    RectF boundingBox = new RectF(0, 0, maskWidth, maskHeight);

                                                    for (int y = 0; y < originBitmapHeight; y++) {
                                                        for (int x = 0; x < originBitmapWidth; x++) {
                                                            int color = originColors[y * originBitmapWidth + x];
                                                            if (boundingBox.contains(x, y)) {
                                                                // One float is read from the buffer for each in-box
                                                                // pixel, in row-major order. A value above 0.3, such
                                                                // as 0.5, keeps the original color, while 0.3 or
                                                                // below gives 0.
                                                                float backgroundConfidence = byteBuffer.getFloat();
                                                                if (backgroundConfidence > 0.3) {
                                                                    newColors[y * originBitmapWidth + x] = color;
                                                                } else {
                                                                    newColors[y * originBitmapWidth + x] = 0;
                                                                }
                                                            } else {
                                                                newColors[y * originBitmapWidth + x] = 0;
                                                            }
                                                        }
                                                    }
                                                    // The new ARGB_8888 bitmap has the same size as the
                                                    // source and is filled from newColors.
                                                    resultBitmap = Bitmap.createBitmap(originBitmapWidth, originBitmapHeight, Bitmap.Config.ARGB_8888);
                                                    resultBitmap.setPixels(newColors, 0, originBitmapWidth, 0, 0, originBitmapWidth, originBitmapHeight);
                                                    cutOutSucceeded = true;
                                                } else {
                                                    cutOutSucceeded = false;
                                                    resultBitmap = sourceBitmap;
                                                }
                                            } catch (final Exception | OutOfMemoryError e) {
                                                cutOutSucceeded = false;
                                                resultBitmap = sourceBitmap;
                                            }
                                            // Set after the try block, so it is reached on every
                                            // path through the success callback.
                                            taskDone = true;
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // Task failed with an exception
                                            cutOutSucceeded = false;
                                            resultBitmap = sourceBitmap;
                                            taskDone = true;
                                        }
                                    });

                                    while (!taskDone) {
                                        // 等待任务完成
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                        }
                                    }
                                    originBitmap = resultBitmap;
                                }
                            } catch (final Exception | OutOfMemoryError e) {
                                // Errors in setting up the segmenter, or OutOfMemoryError, return
                                // null. onPostExecute then shows the failure toast and leaves
                                // drawView's bitmap untouched.
                                originBitmap = null;
                            }
                            return originBitmap;
                        }

                        @Override
                        protected void onPostExecute(Bitmap resultBitmap) {
                            super.onPostExecute(resultBitmap);
                            LoadingDialog.dismissDialog();
                            // Closes whichever client the same API check created and clears the
                            // field.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (detector != null) {
                                    detector.close();
                                    detector = null;
                                }
                            } else {
                                if (segmenter != null) {
                                    segmenter.close();
                                    segmenter = null;
                                }
                            }
                            drawView.saveState();
                            //2.进入缩放模式
                            drawView.setEditing(false);
                            drawView.setAction(DrawView.DrawViewAction.ZOOM);
                            //3.隐藏设置单元
                            sizePanel.setVisibility(View.GONE);
                            brushPanel.setVisibility(View.GONE);
                            restoreLayout.setVisibility(View.GONE);
                            //4.图标激活状态
                            autoIcon.setActivated(true);
                            autoClearIcon.setActivated(false);
                            manualClearIcon.setActivated(false);
                            repairIcon.setActivated(false);
                            toggleIcon.setActivated(false);
                            //5.文字颜色设置
                            autoLabel.setTextColor(getResources().getColor(ColorRes.color_selected));
                            autoClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                            manualClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                            repairLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                            toggleLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                            //6.抠图处理
                            if (resultBitmap != null) {
                                // reuseDrawing copies BitmapLoader.dirtyFlag as it was in
                                // onCreate. When it is false, the bitmap is installed with true
                                // and also stored through backupBitmap; when it is true, it is
                                // installed with false and no backup is made.
                                if (!reuseDrawing) {
                                    drawView.setBitmap(resultBitmap, true);
                                    drawView.backupBitmap(resultBitmap);
                                } else {
                                    drawView.setBitmap(resultBitmap, false);
                                }
                                //隐藏flag
                                hintLabel.setVisibility(View.GONE);
                                //6.2 抠图成功之后，打上标记，表明图像已修改
                                BitmapLoader.unchanged = false;
                            } else {
                                ToastUtils2.makeText(CutOutActivity.this, StringRes.cut_out_failed, Toast.LENGTH_SHORT).show();
                            }
                            // The flag is false when a listener fell back to sourceBitmap. The
                            // image is still shown in that case, but the failure toast is
                            // displayed as well.
                            if (!cutOutSucceeded) {
                                ToastUtils2.makeText(CutOutActivity.this, StringRes.cut_out_failed, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        protected void onProgressUpdate(Void... progress) {
                            super.onProgressUpdate(progress);
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Reset on the UI thread before the worker starts, so the loop waits
                            // for this run's callback and not a previous one.
                            taskDone = false;
                            LoadingDialog.showDialog(CutOutActivity.this, "Removing background");
                        }
                    };
                    // Plain execute() sends the task to AsyncTask's default serial executor.
                    runCutOutTask.execute();
                } else {
                    // Runs when the icon is already active. All icons are turned off and the view
                    // returns to ZOOM without segmenting again.
                    drawView.saveState();
                    //2.进入缩放模式
                    drawView.setEditing(false);
                    drawView.setAction(DrawView.DrawViewAction.ZOOM);
                    //3.隐藏设置单元
                    sizePanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    restoreLayout.setVisibility(View.GONE);
                    //4.图标激活状态
                    autoIcon.setActivated(false);
                    autoClearIcon.setActivated(false);
                    manualClearIcon.setActivated(false);
                    repairIcon.setActivated(false);
                    toggleIcon.setActivated(false);
                    //5.文字颜色设置
                    autoLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    toggleLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                }
            }
        });

        autoClearLayout = findViewById(ViewIds.auto_clear_layout);
        autoClearIcon = findViewById(ViewIds.auto_clear_icon);
        autoClearLabel = findViewById(ViewIds.auto_clear_label);
        autoClearIcon.setActivated(false);
        autoClearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters AUTO_CLEAR with only the size panel visible. The size here maps only 0 to
                // 5, so 120 gives 120, whereas the size bar listener maps 120 to 300.
                // restoreLayout.performClick then turns restore mode on before refreshState runs
                // and the hint is shown.
                if (!autoClearIcon.isActivated()) {
                    drawView.saveState();
                    //2.进入自动清除模式
                    drawView.setEditing(true);
                    drawView.setAction(DrawView.DrawViewAction.AUTO_CLEAR);
                    //3.保留设置单元
                    sizePanel.setVisibility(View.VISIBLE);
                    brushPanel.setVisibility(View.GONE);
                    restoreLayout.setVisibility(View.GONE);
                    //4.图标激活状态
                    autoIcon.setActivated(false);
                    autoClearIcon.setActivated(true);
                    manualClearIcon.setActivated(false);
                    repairIcon.setActivated(false);
                    toggleIcon.setActivated(false);
                    //5.文字颜色设置
                    autoLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.color_selected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    toggleLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    //6.刷子
                    if (eraseSizeSeekBar != null) {
                        if (eraseSizeSeekBar.getProgress() == 0) {
                            drawView.setAutoClearSize(5);
                        } else {
                            float p = eraseSizeSeekBar.getProgress();
                            drawView.setAutoClearSize(p);
                        }
                    }
                    //7.设置Restore按钮为激活状态
                    restoreLayout.performClick();
                    drawView.refreshState();
                    hintLabel.setVisibility(View.VISIBLE);
                } else {
                    // Leaving AUTO_CLEAR still sets the auto-clear size and clicks restore, but
                    // ends in ZOOM and hides the hint.
                    drawView.saveState();
                    //2.进入缩放模式
                    drawView.setEditing(false);
                    drawView.setAction(DrawView.DrawViewAction.ZOOM);
                    //3.隐藏设置单元
                    sizePanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    restoreLayout.setVisibility(View.GONE);
                    //4.图标激活状态
                    autoIcon.setActivated(false);
                    autoClearIcon.setActivated(false);
                    manualClearIcon.setActivated(false);
                    repairIcon.setActivated(false);
                    toggleIcon.setActivated(false);
                    //5.文字颜色设置
                    autoLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    toggleLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    //6.刷子
                    if (eraseSizeSeekBar != null) {
                        if (eraseSizeSeekBar.getProgress() == 0) {
                            drawView.setAutoClearSize(5);
                        } else {
                            float p = eraseSizeSeekBar.getProgress();
                            drawView.setAutoClearSize(p);
                        }
                    }
                    //7.设置Restore按钮为激活状态
                    restoreLayout.performClick();
                    drawView.refreshState();
                    hintLabel.setVisibility(View.GONE);
                }
            }
        });

        manualClearLayout = findViewById(ViewIds.manual_clear_layout);
        manualClearIcon = findViewById(ViewIds.manual_clear_icon);
        manualClearLabel = findViewById(ViewIds.manual_clear_label);
        manualClearIcon.setActivated(false);

        drawView.setManualClearLayout(manualClearLayout);

        manualClearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters MANUAL_CLEAR with both panels shown and the label set to Erase Size. The
                // toggle icon is activated, but its label keeps the unselected color.
                if (!manualClearIcon.isActivated()) {
                    drawView.saveState();
                    //2.进入手动清除模式
                    drawView.setEditing(true);
                    drawView.setAction(DrawView.DrawViewAction.MANUAL_CLEAR);
                    //3.保留设置单元
                    sizePanel.setVisibility(View.VISIBLE);
                    brushPanel.setVisibility(View.VISIBLE);
                    restoreLayout.setVisibility(View.GONE);
                    //4.图标激活状态
                    autoIcon.setActivated(false);
                    autoClearIcon.setActivated(false);
                    manualClearIcon.setActivated(true);
                    repairIcon.setActivated(false);
                    toggleIcon.setActivated(true);
                    //5.文字颜色设置
                    autoLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.color_selected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    toggleLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    sizeLabel.setText("Erase Size");
                    //6.刷子
                    if (eraseSizeSeekBar != null) {
                        if (eraseSizeSeekBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            int mProgress = eraseSizeSeekBar.getProgress();
                            drawView.setBrushSize(mProgress);
                        }
                    }
                    hintLabel.setVisibility(View.GONE);
                } else {
                    // Leaving MANUAL_CLEAR switches to ZOOM, but the toggle icon stays activated.
                    drawView.saveState();
                    //2.进入缩放模式
                    drawView.setEditing(false);
                    drawView.setAction(DrawView.DrawViewAction.ZOOM);
                    //3.隐藏设置单元
                    sizePanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    restoreLayout.setVisibility(View.GONE);
                    //4.图标激活状态
                    autoIcon.setActivated(false);
                    autoClearIcon.setActivated(false);
                    manualClearIcon.setActivated(false);
                    repairIcon.setActivated(false);
                    toggleIcon.setActivated(true);
                    //5.文字颜色设置
                    autoLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    toggleLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    sizeLabel.setText("Erase Size");
                    //6.刷子
                    if (eraseSizeSeekBar != null) {
                        if (eraseSizeSeekBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            int mProgress = eraseSizeSeekBar.getProgress();
                            drawView.setBrushSize(mProgress);
                        }
                    }
                }
            }
        });

        repairLayout = findViewById(ViewIds.repair_layout);
        repairIcon = findViewById(ViewIds.repair_icon);
        repairLabel = findViewById(ViewIds.repair_label);
        // The repair icon starts activated, unlike the others. The manual-clear performClick at
        // the end of initViews deactivates it, so the user's first tap on repair enters
        // REPAIR_CLEAR.
        repairIcon.setActivated(true);
        repairLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!repairIcon.isActivated()) {
                    // Here setRepairMode runs before saveState, while the restore listener calls
                    // saveState first.
                    drawView.setRepairMode(true);
                    drawView.saveState();
                    //2.进入恢复模式
                    drawView.setEditing(true);
                    drawView.setAction(DrawView.DrawViewAction.REPAIR_CLEAR);
                    //3.保留调试单元
                    sizePanel.setVisibility(View.VISIBLE);
                    brushPanel.setVisibility(View.VISIBLE);
                    restoreLayout.setVisibility(View.GONE);
                    //4.图标激活状态
                    autoIcon.setActivated(false);
                    autoClearIcon.setActivated(false);
                    manualClearIcon.setActivated(false);
                    repairIcon.setActivated(true);
                    toggleIcon.setActivated(true);
                    //5.文字颜色设置
                    autoLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.color_selected));
                    toggleLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    // Only this label text changes between the repair and manual-clear modes; both
                    // read the same size bar.
                    sizeLabel.setText("Repair Size");
                    //6.刷子
                    if (eraseSizeSeekBar != null) {
                        if (eraseSizeSeekBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            int mProgress = eraseSizeSeekBar.getProgress();
                            drawView.setBrushSize(mProgress);
                        }
                    }
                    hintLabel.setVisibility(View.GONE);
                } else {
                    drawView.setRepairMode(false);
                    drawView.saveState();
                    //2.进入缩放模式
                    drawView.setEditing(false);
                    drawView.setAction(DrawView.DrawViewAction.ZOOM);
                    //3.隐藏设置单元
                    sizePanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    restoreLayout.setVisibility(View.GONE);
                    //4.图标激活状态
                    autoIcon.setActivated(false);
                    autoClearIcon.setActivated(false);
                    manualClearIcon.setActivated(false);
                    repairIcon.setActivated(false);
                    toggleIcon.setActivated(true);
                    //5.文字颜色设置
                    autoLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    autoClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    repairLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    manualClearLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    toggleLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    sizeLabel.setText("Repair Size");
                    //6.刷子
                    if (eraseSizeSeekBar != null) {
                        if (eraseSizeSeekBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            int mProgress = eraseSizeSeekBar.getProgress();
                            drawView.setBrushSize(mProgress);
                        }
                    }
                }
            }
        });

        toggleLayout = findViewById(ViewIds.toggle_layout);
        toggleIcon = findViewById(ViewIds.toggle_icon);
        toggleLabel = findViewById(ViewIds.toggle_label);
        toggleIcon.setActivated(false);
        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle does nothing in AUTO_CLEAR or ZOOM. In MANUAL_CLEAR or REPAIR_CLEAR
                // it only turns editing on or off and hides both panels, and the action stays the
                // same. After startup the icon is active, so the first tap turns editing off.
                if ((drawView.getCurrentAction() == DrawView.DrawViewAction.AUTO_CLEAR)
                        || (drawView.getCurrentAction() == DrawView.DrawViewAction.ZOOM)) {
                    return;
                }
                if (!toggleIcon.isActivated()) {
                    drawView.saveState();
                    drawView.setEditing(true);
                    //3.隐藏调试单元
                    sizePanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    restoreLayout.setVisibility(View.GONE);
                    toggleIcon.setActivated(true);
                    toggleLabel.setTextColor(getResources().getColor(ColorRes.color_selected));
                    //6.刷子
                    if (eraseSizeSeekBar != null) {
                        if (eraseSizeSeekBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            int mProgress = eraseSizeSeekBar.getProgress();
                            drawView.setBrushSize(mProgress);
                        }
                    }
                } else {
                    drawView.saveState();
                    drawView.setEditing(false);
                    //3.隐藏调试单元
                    sizePanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    restoreLayout.setVisibility(View.GONE);
                    toggleIcon.setActivated(false);
                    toggleLabel.setTextColor(getResources().getColor(ColorRes.color_unselected));
                    //6.刷子
                    if (eraseSizeSeekBar != null) {
                        if (eraseSizeSeekBar.getProgress() == 0) {
                            drawView.setBrushSize(5);
                        } else {
                            int mProgress = eraseSizeSeekBar.getProgress();
                            drawView.setBrushSize(mProgress);
                        }
                    }
                }
            }
        });

        holdButtonLayout = findViewById(ViewIds.hold_button_layout);
        holdIcon = findViewById(ViewIds.hold_icon);

        hintLabel = findViewById(ViewIds.hint_label);
        hintLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.onHintClick();
            }
        });
        drawView.setHintLabel(hintLabel);
        drawView.setSizeSeekBar(eraseSizeSeekBar);

        // Returning false lets the event continue to the child views. getAction() includes the
        // pointer index, so the ACTION_POINTER_UP match holds only when the pointer at index 0
        // lifts.
        canvasContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_POINTER_UP
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    // finishTouch runs before resetTouch on each release.
                    drawView.finishTouch();
                    drawView.resetTouch();
                }
                return false;
            }
        });

        // Must come after every icon and label has been assigned, because this listener sets all
        // of them. It makes MANUAL_CLEAR the starting mode.
        manualClearLayout.performClick();

        // The overlay is shown while the button is held and hidden on release or cancel. Returning
        // true for ACTION_DOWN is what makes the later ACTION_UP come to this listener.
        holdButtonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 处理按下事件

                        // 改变按钮的外观来表示按下状态
                        try {
                            holdIcon.setImageResource(DrawableIds.ic_hold_pressed);
                            drawView.showOverlay = true;
                            drawView.invalidate();
                        } catch (final Exception | OutOfMemoryError e) {
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 处理释放、取消事件
                        // 恢复按钮的外观为未按下状态
                        try {
                            holdIcon.setImageResource(DrawableIds.ic_hold_normal);
                            drawView.showOverlay = false;
                            drawView.invalidate();
                        } catch (final Exception | OutOfMemoryError e) {
                        }
                        break;
                }
                // 返回true表示事件已被处理
                return true;
            }
        });
    }

    /**
     * Angle in degrees for InputImage. It is written on the load worker thread and read on the
     * auto cut-out worker thread.
     */
    private int rotation;
    /**
     * Static and public, so its value outlives this instance until onDestroy recycles it and sets
     * it to null.
     */
    public static Bitmap sourceBitmap;
    /**
     * Written by the segmentation listeners and read once taskDone is true. It may be the same
     * object as sourceBitmap when segmentation fell back.
     */
    private Bitmap resultBitmap;
    /**
     * Static, so a value from one run stays in place until the next listener overwrites it.
     */
    public static boolean cutOutSucceeded;
    private boolean reuseDrawing;
    public RotateLoading loadingView;
    /**
     * Clients created in doInBackground and closed in onPostExecute. Only one of the two is used,
     * depending on the API level.
     */
    private Segmenter segmenter;
    private SubjectSegmenter detector;

    private void undo() {
        drawView.undo();
    }

    private void redo() {
        drawView.redo();
    }

    /**
     * number is a percentage converted to an alpha value with integer math. Example: 50 gives
     * 50*255/100 = 127. Pixels with alpha 0 are left as they are; every other pixel gets exactly
     * this alpha while keeping its RGB. On an exception, or on OutOfMemoryError after System.gc,
     * the input bitmap is returned unchanged.
     */
    public static Bitmap setBitmapAlpha(Bitmap sourceImg, int number) {
        if (sourceImg != null) {
            try {
                int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
                sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
                        sourceImg.getWidth(), sourceImg.getHeight());
                number = number * 255 / 100;
                for (int i = 0; i < argb.length; i++) {
                    if ((argb[i] & 0xff000000) != 0x00) {
                        argb[i] = (number << 24) | (argb[i] & 0x00ffffff);
                    }
                }
                sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg.getHeight(),
                        Bitmap.Config.ARGB_8888);
            } catch (final Exception e) {
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        return sourceImg;
    }

    /**
     * Reassigned each time the preview dialog is built.
     */
    private FrameLayout previewFrame;
    private ImageView previewClose;
    private ImageView previewImage;

    /**
     * The frame is fixed at 308x549 dp and the preview drawable is loaded through Glide with every
     * disk cache strategy enabled. The window is made full size and vertically centered; these
     * attributes are changed after show() and then applied with setAttributes.
     */
    private void showPreviewDialog() {
        View view = View.inflate(this, EditResourceIds.dialog_cut_out_preview, null);
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        previewFrame = view.findViewById(ViewIds.preview_frame);
        previewClose = view.findViewById(ViewIds.preview_close);
        previewImage = view.findViewById(ViewIds.preview_image);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // getIdentifier returns 0 when no title divider exists. findViewById(0) then gives null,
        // which the check below skips.
        int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null)
            divider.setBackgroundColor(Color.TRANSPARENT);
        // 设置对象的高度和宽度。
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                previewFrame.getLayoutParams();
        params.width = Math.round(DensityUtil.dpToPx(308));
        params.height = Math.round(DensityUtil.dpToPx(549));
        previewFrame.setLayoutParams(params);
        Glide.with(this).setDefaultRequestOptions(options).load(DrawableIds.img_cut_out_preview).into(previewImage);
        previewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
        dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogParams.gravity = Gravity.CENTER_VERTICAL;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // 修改好Dialog的属性之后，将它的属性config到窗口上去。
        dialog.getWindow().setAttributes(dialogParams);
    }

    /**
     * Refreshes drawView before reading from it. With no border extra, getIntExtra returns -1 and
     * the plain result bitmap is sent. Any other color tints the drawing cache through
     * overlayTinted with 45. An opaque white color also equals -1, so it takes the plain path.
     */
    private void runCutOut() {
        drawView.refreshState();
        CutOutCropTask runCutOutTask;
        runCutOutTask = new CutOutCropTask(CutOutActivity.this);
        int borderColor;
        borderColor = getIntent().getIntExtra(EXTRA_BORDER_COLOR, -1);
        if (borderColor != -1) {
            Bitmap resultBitmap = drawView.getDrawingCache();
            resultBitmap = BitmapEffects.overlayTinted(resultBitmap, borderColor, 45);
            runCutOutTask.execute(resultBitmap);
        } else {
            runCutOutTask.execute(drawView.getResultBitmap());
        }
    }

    /**
     * The square's half side is an eighth of the screen width: on a 1080 px screen that is 135,
     * giving a 270x270 area around the center. The bitmap has the size of the whole container, and
     * only the clipped square is drawn into it, so the rest stays transparent. If the container
     * has no size, createBitmap throws and null is returned.
     */
    public Bitmap getMagnifierBitmap(View view, int centerX, int centerY) {
        try {
            //放大区域的半边长
            int magnifierSize = ScreenUtil.getScreenWidth() / 8;
            //创建bitmap
            Bitmap bitmap = Bitmap.createBitmap(canvasContainer.getWidth(), canvasContainer.getHeight()
                    , Bitmap.Config.ARGB_8888);
            //创建Canvas（并将它和bitmap绑定）
            Canvas canvas = new Canvas(bitmap);
            //将画布剪切成矩形
            canvas.clipRect((centerX - magnifierSize), (centerY - magnifierSize)
                    , (centerX + magnifierSize), (centerY + magnifierSize));


            //用canvas将当前的view画出来
            canvasContainer.draw(canvas);
            //返回的Bitmap就是截取的window的图像
            return bitmap;
        } catch (final Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Registered in onCreate for RECEIVER_FINISH only. It saves the drawing state and then closes
     * the screen, the same as a confirmed exit.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals(RECEIVER_FINISH)) {
                drawView.saveState();
                finish();
                //关闭掉activity
                overridePendingTransition(0, AnimRes.activity_exit);
            }
        }
    };

    /**
     * Cancel only closes the dialog, while confirm saves and closes the activity. The dialog can
     * be dismissed with back but not by a touch outside it. Its width is fixed at 305 dp. If
     * showing the dialog throws, the exception is dropped.
     */
    public void showExitDialog() {
        View view = View.inflate(this, EditResourceIds.dialog_exit_confirm, null);
        TextView mMessageTextView = view.findViewById(ViewIds.dialog_message);
        TextView mCancelTextView = view.findViewById(ViewIds.dialog_cancel);
        TextView mConfirmTextView = view.findViewById(ViewIds.dialog_confirm);
        mMessageTextView.setText(StringRes.exit_confirm_message);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null)
            divider.setBackgroundColor(Color.TRANSPARENT);

        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mConfirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                drawView.saveState();
                finish();
                //关闭掉activity
                overridePendingTransition(0, AnimRes.activity_exit);
            }
        });

        try {
            dialog.show();
            WindowManager.LayoutParams mParams = dialog.getWindow().getAttributes();
            mParams.width = Math.round(DensityUtil.dpToPx(305));
            mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mParams.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            // 修改好Dialog的属性之后，将它的属性config到窗口上去。
            dialog.getWindow().setAttributes(mParams);
        } catch (final Exception e) {
            // the dialog could not be shown; ignore
        }
    }

    /**
     * Action string that finishReceiver listens for.
     */
    public static final String RECEIVER_FINISH = "receiver_finish";
    /**
     * Intent key for the image path read by getSourcePath.
     */
    public static final String EXTRA_SOURCE = "CUTOUT_EXTRA_SOURCE";
    /**
     * Intent key for an int color. When it is absent, runCutOut falls back to the untinted result.
     */
    private static final String EXTRA_BORDER_COLOR = "CUTOUT_EXTRA_BORDER_COLOR";

    /**
     * The order matters: pick the layout, register the receiver, wire the views, start the load,
     * then read dirtyFlag. Any exception or OutOfMemoryError closes the screen and shows a
     * load-failed toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The variant layout also sets a status bar color on API 23 and up, and uses
            // full-screen mode below that.
            if (ChannelChecker.isVariantL(getPackageName())) {
                setContentView(EditResourceIds.activity_cut_out_variant);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(0xFF0B0B0B);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                OrientationHelper.setStatusBarColor(this, Color.BLACK);
                setContentView(EditResourceIds.activity_cut_out);
            }
            bannerContainer = findViewById(ViewIds.banner_container);
            IntentFilter filter = new IntentFilter();
            filter.addAction(RECEIVER_FINISH);
            // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from this app.
            ContextCompat.registerReceiver(this, finishReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            initViews();

            String sourcePath = getSourcePath();

            // Any earlier load task is cancelled so that only one decode writes into drawView.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

            loadTask = new LoadBitmapTask();
            loadTask.execute(sourcePath);

            // Clears the window background.
            getWindow().setBackgroundDrawable(null);

            // Captured once here. The auto cut-out's onPostExecute reads it to decide between a
            // fresh setBitmap with a backup and one without.
            reuseDrawing = BitmapLoader.dirtyFlag;
        } catch (final Exception | OutOfMemoryError e) {
            finish();
            ToastUtils2.makeText(this, StringRes.load_image_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, then releases drawView and recycles the bitmaps. When
        // resultBitmap is the same object as sourceBitmap, the first block recycles it, so the
        // isRecycled check makes the second block skip it.
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        if (drawView != null) {
            drawView.release();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }

        System.gc();
        System.gc();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Behaves like the back button: it closes at once while unchanged, or asks first.
        // Returning true consumes the back key, and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BitmapLoader.unchanged) {
                drawView.saveState();
                finish();
                //关闭掉activity
                overridePendingTransition(0, AnimRes.activity_exit);
            } else {
                showExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
