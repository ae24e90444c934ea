/*
 * Hosts a mosaic editor for a single bitmap that is handed in through the static setPendingBitmap
 * before launch. onCreate copies that bitmap and shows it fit-to-screen in an ImageViewTouch.
 * After a 300 ms delay it sizes the gesture layout and MosaicView to the displayed rect, gives
 * MosaicView a copy scaled to that rect, and hides the image view. Toolbar listeners forward undo,
 * redo, paint or erase, brush size and modes 1–4 to MosaicView. Saving captures the photo
 * container, crops it to the displayed rect and writes a JPEG on a worker thread. It then records
 * the file path in default SharedPreferences and exits through the done button, which, like the
 * back button and back key, broadcasts "finish_mosaic_view" before finishing.
 */
package com.bramerel.mosaic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.OrientationHelper;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;

import java.io.File;

public class MosaicActivity extends AppCompatActivity {

    private FrameLayout photoContainer;
    private ImageView backButton;
    private ImageViewTouch imageView;
    private GestureFrameLayout gestureLayout;
    private MosaicView mosaicView;
    private RotateLoading loadingView;

    private LinearLayout functionLayout;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView paintButton;
    private ImageView eraseButton;
    private SeekBar sizeSeekBar;
    private ImageView mode1Button;
    private ImageView mode2Button;
    private ImageView mode3Button;
    private ImageView mode4Button;
    private View mode1Panel;
    private View mode2Panel;
    private View mode3Panel;
    private View mode4Panel;
    private ImageView doneButton;
    private ImageView saveButton;

    /**
     * mosaicSourceBitmap is the copy later scaled for MosaicView, and imageBitmap is a separate
     * copy shown by imageView. bitmapRect is where imageView drew the image, read after layout.
     */
    private Bitmap mosaicSourceBitmap;
    private RectF bitmapRect;
    private Bitmap imageBitmap;

    /**
     * Static, so it outlives any single instance. It is set by the caller before launch and
     * cleared in onDestroy.
     */
    private static Bitmap pendingBitmap;

    /**
     * Stays 0 only until onCreate clicks the mode 1 button.
     */
    private int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup is wrapped, so any exception or OutOfMemoryError finishes the activity
        // with an error toast.
        try {
            super.onCreate(savedInstanceState);

            // The dark-style package gets its own layout. From API 23 it sets a dark status bar
            // colour; on older versions it goes full screen instead.
            if (ChannelChecker.isDarkStylePackage(getPackageName())) {
                setContentView(EditResourceIds.activity_mosaic_dark);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(0xFF0B0B0B);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                OrientationHelper.setStatusBarColor(this,
                        getResources().getColor(ColorRes.status_bar_color));
                setContentView(EditResourceIds.activity_mosaic);
            }
            findViews();
            setupClickListeners();

            // Without a pending bitmap there is nothing to edit, so the activity closes at once.
            if (pendingBitmap != null) {
                // Two mutable copies, one for the image view and one to scale for MosaicView, so
                // edits never draw into the caller's bitmap.
                mosaicSourceBitmap = pendingBitmap.copy(pendingBitmap.getConfig(), true);
                imageBitmap = pendingBitmap
                        .copy(pendingBitmap.getConfig(), true);

                imageView.setImageBitmap(imageBitmap);
                // Fitted display with scaling disabled keeps the bitmap rect fixed, so later reads
                // of getBitmapRect, including the one at save time, return the same bounds.
                imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                imageView.setScaleEnabled(false);

                // The delay gives imageView time to lay out and fit the bitmap, so getBitmapRect
                // reports its on-screen size. Reading it earlier may not reflect that size.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bitmapRect = imageView.getBitmapRect();
                            // Both layouts are sized to the displayed image. The (int) casts
                            // truncate, so a width of 1079.6 becomes 1079.
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gestureLayout.getLayoutParams();
                            params.width = (int) bitmapRect.width();
                            params.height = (int) bitmapRect.height();
                            gestureLayout.setLayoutParams(params);

                            params = (FrameLayout.LayoutParams) mosaicView.getLayoutParams();
                            params.width = (int) bitmapRect.width();
                            params.height = (int) bitmapRect.height();
                            mosaicView.setLayoutParams(params);

                            mosaicView.setFunctionLayout(functionLayout);
                            mosaicView.setUndoView(undoButton);
                            mosaicView.setRedoView(redoButton);

                            // Uses the same truncated size as the layout params, so the MosaicView
                            // bitmap matches its view pixel for pixel.
                            Bitmap tempBitmap = Bitmap.createScaledBitmap(mosaicSourceBitmap, (int) bitmapRect.width(), (int) bitmapRect.height(), true);
                            mosaicView.setBitmap(tempBitmap);

                            // MosaicView now shows the image; imageView stays hidden but is still
                            // queried for its rect when saving.
                            imageView.setVisibility(View.GONE);
                        } catch (Exception exception) {
                            finish();
                            ToastUtils2.makeText(
                                    MosaicActivity.this,
                                    StringRes.error_tip, Toast.LENGTH_SHORT).show();
                        } catch (OutOfMemoryError error) {
                            finish();
                            ToastUtils2.makeText(
                                    MosaicActivity.this,
                                    StringRes.error_tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 300L);
                // Runs before the delayed setup, so mode 1 and its indicator are already selected
                // when the mosaic bitmap arrives.
                mode1Button.performClick();

            } else {
                finish();
                ToastUtils2.makeText(this,
                        StringRes.error_tip,
                        Toast.LENGTH_SHORT).show();
            }
            // The window background drawable is removed. FLAG_SECURE keeps the window out of
            // screenshots and screen recordings.
            getWindow().setBackgroundDrawable(null);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception exception) {
            finish();
            ToastUtils2.makeText(
                    MosaicActivity.this,
                    StringRes.error_tip, Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError outOfMemoryError) {
            finish();
            ToastUtils2.makeText(
                    MosaicActivity.this,
                    StringRes.error_tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both layout variants must contain every one of these ids with matching view types, or a cast
     * or a later call fails and onCreate's catch closes the screen.
     */
    private void findViews() {
        photoContainer = (FrameLayout) findViewById(ViewIds.photo_container);
        backButton = (ImageView) findViewById(ViewIds.btn_back);
        imageView = (ImageViewTouch) findViewById(ViewIds.image_view_touch);
        gestureLayout = (GestureFrameLayout) findViewById(ViewIds.gesture_layout);
        mosaicView = (MosaicView) findViewById(ViewIds.mosaic_view);
        loadingView = (RotateLoading) findViewById(ViewIds.loading_view);

        functionLayout = (LinearLayout) findViewById(ViewIds.function_layout);
        undoButton = (ImageView) findViewById(ViewIds.btn_undo);
        redoButton = (ImageView) findViewById(ViewIds.btn_redo);
        paintButton = (ImageView) findViewById(ViewIds.btn_paint);
        eraseButton = (ImageView) findViewById(ViewIds.btn_erase);
        sizeSeekBar = (SeekBar) findViewById(ViewIds.size_seek_bar);
        mode1Button = (ImageView) findViewById(ViewIds.btn_mode1);
        mode2Button = (ImageView) findViewById(ViewIds.btn_mode2);
        mode3Button = (ImageView) findViewById(ViewIds.btn_mode3);
        mode4Button = (ImageView) findViewById(ViewIds.btn_mode4);
        mode1Panel = findViewById(ViewIds.mode1_indicator);
        mode2Panel = findViewById(ViewIds.mode2_indicator);
        mode3Panel = findViewById(ViewIds.mode3_indicator);
        mode4Panel = findViewById(ViewIds.mode4_indicator);
        doneButton = (ImageView) findViewById(ViewIds.btn_done);
        saveButton = (ImageView) findViewById(ViewIds.btn_save);

        // Connects MosaicView to the gesture layout that wraps it.
        mosaicView.setPaintGestureView(gestureLayout);

        // Paint starts as the selected tool, so its tint is applied here to match what the paint
        // listener sets.
        if (ChannelChecker.isDarkStylePackage(getPackageName())) {
            paintButton.setColorFilter(getResources().getColor(ColorRes.selected_tint_alt));
        } else {
            paintButton.setColorFilter(getResources().getColor(ColorRes.selected_tint));
        }

    }

    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage limits the broadcast to receivers in this app; it is sent before
                // finish so listeners hear it while this screen is closing.
                Intent intent1 = new Intent("finish_mosaic_view");
                intent1.setPackage(getPackageName());
                sendBroadcast(intent1);

                finish();
                // 0 means no enter animation for the screen shown next.
                overridePendingTransition(0, AnimRes.activity_exit);
            }
        });
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mosaicView.undo();
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mosaicView.redo();
            }
        });
        // Paint and erase are exclusive: the chosen one gets the selected icon and theme tint, and
        // the other is reset to white.
        paintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mosaicView.setPaintMode(true);
                paintButton.setImageResource(DrawableIds.ic_mosaic_paint_selected);
                eraseButton.setImageResource(DrawableIds.ic_mosaic_erase_normal);

                if (ChannelChecker.isDarkStylePackage(getPackageName())) {
                    paintButton.setColorFilter(getResources().getColor(ColorRes.selected_tint_alt));
                } else {
                    paintButton.setColorFilter(getResources().getColor(ColorRes.selected_tint));
                }
                eraseButton.setColorFilter(0xFFFFFFFF);
            }
        });
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mosaicView.setPaintMode(false);
                paintButton.setImageResource(DrawableIds.ic_mosaic_paint_normal);
                eraseButton.setImageResource(DrawableIds.ic_mosaic_erase_selected);

                if (ChannelChecker.isDarkStylePackage(getPackageName())) {
                    eraseButton.setColorFilter(getResources().getColor(ColorRes.selected_tint_alt));
                } else {
                    eraseButton.setColorFilter(getResources().getColor(ColorRes.selected_tint));
                }
                paintButton.setColorFilter(0xFFFFFFFF);
            }
        });
        // Every progress change, from the user or from code, sets the brush size; the size circle
        // shows only while the thumb is dragged.
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mosaicView.setPaintSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mosaicView.setIsShowCircle(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mosaicView.setIsShowCircle(false);
            }
        });
        // Each mode button stores its number, passes it to MosaicView and shows only its own
        // indicator; the four listeners differ only in that index.
        mode1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 1;
                mosaicView.setMode(mode);
                mode1Panel.setVisibility(View.VISIBLE);
                mode2Panel.setVisibility(View.GONE);
                mode3Panel.setVisibility(View.GONE);
                mode4Panel.setVisibility(View.GONE);
            }
        });
        mode2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 2;
                mosaicView.setMode(mode);
                mode1Panel.setVisibility(View.GONE);
                mode2Panel.setVisibility(View.VISIBLE);
                mode3Panel.setVisibility(View.GONE);
                mode4Panel.setVisibility(View.GONE);
            }
        });
        mode3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 3;
                mosaicView.setMode(mode);
                mode1Panel.setVisibility(View.GONE);
                mode2Panel.setVisibility(View.GONE);
                mode3Panel.setVisibility(View.VISIBLE);
                mode4Panel.setVisibility(View.GONE);
            }
        });
        mode4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 4;
                mosaicView.setMode(mode);
                mode1Panel.setVisibility(View.GONE);
                mode2Panel.setVisibility(View.GONE);
                mode3Panel.setVisibility(View.GONE);
                mode4Panel.setVisibility(View.VISIBLE);
            }
        });
        // Same exit as the back button; a successful save also leaves through here.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent("finish_mosaic_view");
                intent1.setPackage(getPackageName());
                sendBroadcast(intent1);
                finish();
                overridePendingTransition(0, AnimRes.activity_exit);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner appears before the capture and is hidden only in the UI callback.
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();

                // Resetting the gesture state undoes any zoom or pan, so the captured container
                // lines up with the rect from imageView.
                gestureLayout.getController().resetState();
                // Both views are read on the main thread; the worker only receives these final
                // values.
                final RectF rectF = imageView.getBitmapRect();
                final Bitmap captured = BitmapUtil.viewToBitmap(photoContainer);

                // Crop and file write run off the main thread. The loading spinner stays
                // up until the UI callback below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = captured;
                        // The rect is rounded into crop bounds: (0, 420.4, 1080, 1230.6) gives
                        // left 0, top 420, width 1080, height 810 (810.2 rounded).
                        if (rectF != null) {
                            bitmap = BitmapUtil.cropBitmap(bitmap,
                                    Math.round(rectF.left),
                                    Math.round(rectF.top),
                                    Math.round(rectF.width()),
                                    Math.round(rectF.height()),
                                    true);
                        }

                        // Same name in internal storage each time, so every save overwrites the
                        // last one.
                        File saveFile = new File(getFilesDir(),
                                "mosaic.jpg");
                        final boolean saved = BitmapUtil.saveBitmap(bitmap, saveFile.getAbsolutePath(),
                                Bitmap.CompressFormat.JPEG);

                        // The path is stored only when the write succeeds; apply commits it
                        // asynchronously.
                        SharedPreferences mPref = PreferenceManager
                                .getDefaultSharedPreferences(MosaicActivity.this);
                        if (saved) {
                            mPref.edit().putString("mosaic_result_file_path",
                                    saveFile.getAbsolutePath()).apply();
                        }

                        // Back on the UI thread the spinner is always stopped. On failure the
                        // activity stays open and shows no message; on success it exits through
                        // the done button.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                                loadingView.stop();
                                if (!saved) return;
                                doneButton.performClick();
                            }
                        });
                    }

                }).start();
            }
        });
    }

    /**
     * Must be called before the activity starts. It stores the reference and makes no copy.
     */
    public static void setPendingBitmap(Bitmap bitmap) {
        pendingBitmap = bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pendingBitmap != null) {
            pendingBitmap = null;
        }
        if (mosaicView != null) {
            mosaicView.release();
        }
    }

    /**
     * The back key leaves the same way as the back button and returns true to consume the event;
     * other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent1 = new Intent("finish_mosaic_view");
                intent1.setPackage(getPackageName());
                sendBroadcast(intent1);

                finish();
                overridePendingTransition(0, AnimRes.activity_exit);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * BitmapLoader is notified on pause and resume, paired with the two lifecycle calls.
     */
    @Override
    protected void onPause() {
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
        super.onStop();
    }
}
