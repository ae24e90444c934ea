package com.bramerel.clipboard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.PromoDialogs;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
import com.jalrevik.CutOutEditActivity;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.bramerel.sticker.Sticker;
import com.bramerel.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

/**
 * Editor screen that layers stickers in a StickerView over an ImageViewTouch background. It has
 * four bottom panels (scale, background, border, frame), a sticker toolbar, a filter strip and a
 * colour picker, and its tabs act as toggles.
 */
public class ClipboardActivity extends AppCompatActivity {

    public static ClipboardActivity instance;
    public static boolean launched;
    private static boolean fromHomepage;
    /**
     * Static, so these values are shared across instances of this screen. The border values are
     * read when a border colour is confirmed, and a width or radius of 0 is treated as unset.
     */
    private static Bitmap inputBitmap;
    public static int borderWidth;
    public static int cornerRadius;
    public static boolean borderAlphaMask;
    public static Bitmap borderMaskBitmap;
    private ClipboardRatioFragment scaleFragment;
    private TextView filterLabelThree;
    private FrameLayout bgPanel;
    private TextView filterLabelFour;
    private ClipboardFragment bgFragment;
    private TextView filterLabelFive;
    private FrameLayout borderPanel;
    private ClipboardFragment2 borderFragment;
    private TextView filterLabelSix;
    private TextView filterLabelSeven;
    private FrameLayout framePanel;
    private ClipboardFrameFragment frameFragment;
    private ClipboardFrameView frameView;

    /**
     * At most one of these is true. Each tab sets its own flag and clears the rest, and the back
     * handler and colour picker clear all four.
     */
    private boolean scaleActive;
    private boolean bgActive;
    private boolean borderActive;
    private boolean frameActive;
    public RelativeLayout colorPickerLayout;
    private ImageView colorCancelButton;
    private ImageView colorConfirmButton;
    public ClipboardColorView colorView;
    private ImageView doneButton;
    private Bitmap resultBitmap;
    private RectF cropRect;
    private boolean cropFull;
    private HorizontalScrollView stickerToolbar;
    private ImageView stickerToolbarClose;
    private LinearLayout borderToggleTab;
    private LinearLayout shapeTab;
    private LinearLayout cutOutTab;
    private Bitmap originalBitmap;
    private LinearLayout filterTab;
    private Bitmap blurredBitmap;
    private LinearLayout layerUpTab;
    private LinearLayout layerDownTab;
    private ImageView backIcon;
    private LinearLayout deleteTab;
    private TextView saveButton;
    private ImageView borderToggleIcon;
    public FrameLayout canvasContainer;
    public StickerView stickerView;
    private ImageView cutOutIcon;
    public ImageViewTouch imageView;
    private ImageView filterIcon;
    private SeekBar blurSeekBar;
    private ImageView layerUpIcon;
    private LinearLayout addPhotoTab;
    private ImageView layerDownIcon;
    private LinearLayout scaleTab;
    private TextView borderToggleLabel;
    private LinearLayout bgTab;
    private LinearLayout borderTab;
    private LinearLayout frameTab;
    private TextView filterTabLabel;
    private ImageView addPhotoIcon;
    private TextView layerUpLabel;
    private ImageView scaleIcon;
    private TextView layerDownLabel;
    private ImageView bgIcon;
    private HorizontalScrollView filterScrollView;
    private ImageView borderIcon;
    private FrameLayout filterButtonOne;
    private ImageView frameIcon;
    private FrameLayout filterButtonTwo;
    private TextView addPhotoLabel;
    private FrameLayout filterButtonThree;
    private TextView scaleLabel;
    private FrameLayout filterButtonFour;
    private TextView bgLabel;
    private FrameLayout filterButtonFive;
    private TextView borderLabel;
    private FrameLayout filterButtonSix;
    private TextView frameLabel;
    private FrameLayout filterButtonSeven;
    private RotateLoading loadingView;
    private TextView filterLabelOne;
    private FrameLayout scalePanel;
    private TextView filterLabelTwo;
    /**
     * The pattern yields a 15-character stamp: 8 date digits, an underscore and 6 time digits.
     * SimpleDateFormat is not thread-safe, so this instance should be used from one thread only.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Save and done go ahead only while both flags are false. In isVariantK builds they are
     * cleared only by a granting preference.
     */
    public boolean adLocked = false;
    private boolean adReady = false;


    /**
     * Wires every handler. All views, and borderFragment, must be assigned before this runs. Most
     * handlers swallow exceptions, and those that report an error show StringRes.errorMessage.
     */
    private void bindListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Each back press closes only the topmost layer, checked in this order: colour
                    // picker, sticker toolbar, then whichever bottom panel is visible. Only when
                    // none is open does it leave the screen.
                    if (colorPickerLayout.getVisibility() == View.VISIBLE) {
                        colorCancelButton.performClick();
                    } else if (stickerToolbar.getVisibility() == View.VISIBLE) {
                        // Setting borderActive before closing the sticker toolbar makes the close
                        // handler click the border tab, and with the flag true that tab only hides
                        // the border panel. The flag is cleared again at the end of this handler.
                        borderActive = true;
                        stickerToolbarClose.performClick();
                    } else if (scalePanel.getVisibility() == View.VISIBLE) {
                        // The scale and background panels close through their cancel buttons, the
                        // border panel through secondActionView and the frame panel through its
                        // confirm button. If that button is null, the press does nothing for the
                        // panel.
                        if (scaleFragment.cancelButton != null) {
                            scaleFragment.cancelButton.performClick();
                        }
                    } else if (bgPanel.getVisibility() == View.VISIBLE) {
                        if (bgFragment.cancelButton != null) {
                            bgFragment.cancelButton.performClick();
                        }
                    } else if (borderPanel.getVisibility() == View.VISIBLE) {
                        if (borderFragment.secondActionView != null) {
                            borderFragment.secondActionView.performClick();
                        }
                    } else if (framePanel.getVisibility() == View.VISIBLE) {
                        if (frameFragment.confirmButton != null) {
                            frameFragment.confirmButton.performClick();
                        }
                    } else {
                        // On leaving, a home page entry finishes with the primary exit animation,
                        // autoSave finishes with the secondary one, and otherwise the exit dialog
                        // decides.
                        if (fromHomepage) {
                            PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("from_homepage_edit", true).apply();

                            finish();
                            overridePendingTransition(0, AnimRes.exitAnim);
                        } else if (BitmapLoader.autoSave) {
                            finish();
                            overridePendingTransition(0, AnimRes.exitAnimSecondary);
                        } else {
                            showExitDialog();
                        }
                    }
                    // Flags and the scale, background and frame fragment references are reset
                    // after every branch, including the exit ones. borderFragment is not cleared
                    // because the border tab reuses it instead of creating a new one. An exception
                    // above skips all of these resets.
                    scaleActive = false;
                    bgActive = false;
                    borderActive = false;
                    frameActive = false;
                    scaleFragment = null;
                    bgFragment = null;
                    frameFragment = null;
                } catch (Exception exception) {

                }
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isVariantK builds gate saving. There the lock clears when is_remove_ad,
                // is_prime_month or watch_ad_success is set; otherwise adLocked and adReady keep
                // their current values. Every other build always clears both.
                if (ChannelChecker.isVariantK(getPackageName())) {
                    boolean is_remove_ad = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("is_remove_ad", false);
                    boolean is_prime_month = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("is_prime_month", false);
                    boolean watch_ad_success = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("watch_ad_success", false);
                    if (is_remove_ad || is_prime_month || watch_ad_success) {
                        adLocked = false;
                        adReady = false;
                        // watch_ad_success is reset as soon as it is used, so one rewarded view
                        // unlocks a single save.
                        PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("watch_ad_success", false).apply();
                    }
                } else {
                    adLocked = false;
                    adReady = false;
                }
                // Saving goes ahead only when both flags are false. If either is still set, a
                // preview of the cropped canvas goes to the reward dialog instead.
                if (!adLocked && !adReady) {
                    cropRect = imageView.getBitmapRect();
                    // Without a bitmap rect, the whole drawing area is used: screen width by
                    // screen height minus 155 dp. On a 1080 × 2340 px screen at density 3.0 that
                    // is 155 × 3 = 465 px, giving a 1080 × 1875 rect. cropFull tells the done path
                    // to skip cropping in this case.
                    if (cropRect == null) {
                        cropFull = true;
                        cropRect = new RectF(0.0F, 0.0F, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() - DensityUtil.dpToPx(155.0F));
                    } else {
                        cropFull = false;
                    }
                    updateSavePath();
                    // A missing preference counts as true, so the dialog is shown until the
                    // preference is set to false.
                    boolean need_show = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                            .getBoolean("clipboard_save_dialog_need_show", true);
                    try {
                        if (!need_show) {
                            saveAsPng();
                        } else {
                            showSaveDialog();
                        }
                    } catch (Exception | OutOfMemoryError e) {
                    }
                } else {

                    cropRect = imageView.getBitmapRect();
                    if (cropRect == null) {
                        cropRect = new RectF(0.0F, 0.0F, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() - DensityUtil.dpToPx(155.0F));
                    }

                    // Handles and the selection border are hidden before the capture so they do
                    // not appear in the preview bitmap. This branch does not turn them back on.
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                    // Crop coordinates are rounded to whole pixels, so a left edge of 12.6 becomes
                    // 13 and a width of 1079.4 becomes 1079.
                    Bitmap bmp = BitmapUtil.cropBitmap(BitmapUtil.captureView(canvasContainer), Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.width()), Math.round(cropRect.height()), true);
                    PromoDialogs.showRewardDialog(ClipboardActivity.this, bmp);

                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChannelChecker.isVariantK(getPackageName())) {
                    boolean is_remove_ad = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("is_remove_ad", false);
                    boolean is_prime_month = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("is_prime_month", false);
                    boolean watch_ad_success = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("watch_ad_success", false);
                    if (is_remove_ad || is_prime_month || watch_ad_success) {
                        adLocked = false;
                        adReady = false;
                        PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("watch_ad_success", false).apply();
                    }
                } else {
                    adLocked = false;
                    adReady = false;
                }
                if (!adLocked && !adReady) {
                    cropRect = imageView.getBitmapRect();
                    if (cropRect == null) {
                        cropFull = true;
                        cropRect = new RectF(0.0F, 0.0F, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() - DensityUtil.dpToPx(155.0F));
                    } else {
                        cropFull = false;
                    }
                    // The spinner is shown and the sticker handles are hidden on the UI thread
                    // before the capture thread starts, so the handles are not in the result.
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.start();
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                    // Render the result off the UI thread and store it as a PNG in the app's files dir
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // With a transparent background only stickerView is captured, which
                            // leaves out the background image, and no crop is applied. Otherwise
                            // the container is captured and cropped to the bitmap rect unless
                            // cropFull is set.
                            boolean is_select_transparent_bg = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("is_select_transparent_bg", false);
                            try {
                                if (is_select_transparent_bg) {
                                    resultBitmap = BitmapUtil.captureView(stickerView);
                                } else {
                                    Bitmap captured = BitmapUtil.captureView(canvasContainer);
                                    resultBitmap = !cropFull
                                            ? BitmapUtil.cropBitmap(captured, Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.width()), Math.round(cropRect.height()), true)
                                            : captured;
                                }
                            } catch (Exception e) {
                            }
                            try {
                                // Every run overwrites the same clipboard.png in the app's private
                                // files directory.
                                File file = new File(getFilesDir(), "clipboard.png");
                                FileOutputStream stream = new FileOutputStream(file);
                                resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                // The path is stored before the stream is flushed and closed, so
                                // the preference can name a file that is still being written until
                                // this thread reaches the UI callback below.
                                PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putString("clipboard_result_file_path", file.getAbsolutePath()).apply();
                                stream.flush();
                                stream.close();
                            } catch (Exception e) {
                            }
                            // View and activity calls return to the UI thread. A null
                            // resultBitmap, as after a failed capture on the first run, shows the
                            // error toast and keeps the editor open.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.GONE);
                                    loadingView.stop();
                                    if (resultBitmap != null) {
                                        Intent intent = new Intent("finish_clipboard_view");
                                        intent.setPackage(getPackageName());
                                        // setPackage limits the broadcast to receivers inside this
                                        // app.
                                        sendBroadcast(intent);
                                        finish();
                                        overridePendingTransition(0, AnimRes.exitAnim);
                                    } else {
                                        ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                                    }
                                }
                            });
                        }
                    }).start();
                    // This runs at once on the UI thread, before the background save completes and
                    // whether or not it succeeds.
                    PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("from_homepage_edit", true).apply();
                } else {

                    cropRect = imageView.getBitmapRect();
                    if (cropRect == null) {
                        cropRect = new RectF(0.0F, 0.0F, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() - DensityUtil.dpToPx(155.0F));
                    }

                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                    Bitmap bmp = BitmapUtil.cropBitmap(BitmapUtil.captureView(canvasContainer), Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.width()), Math.round(cropRect.height()), true);
                    PromoDialogs.showRewardDialog(ClipboardActivity.this, bmp);

                }
            }
        });

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The blur runs once, when the finger lifts, rather than on every progress change, so
            // a whole drag costs a single blur. It is skipped while the transparent background is
            // selected. Running out of memory is caught and leaves the previous image in place.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    boolean is_select_transparent_bg = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("is_select_transparent_bg", false);
                    if (!is_select_transparent_bg) {
                        // Integer division turns progress into a radius in steps of four: progress
                        // 0 to 3 gives 0, 50 gives 12, 100 gives 25. The blur always starts from
                        // originalBitmap, so moving the bar back down lowers the blur instead of
                        // stacking it.
                        blurredBitmap = applyBlur(originalBitmap, seekBar.getProgress() / 4);
                        imageView.setImageBitmap(blurredBitmap);
                    }
                } catch (Exception | OutOfMemoryError e) {

                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });


        addPhotoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any open panel is closed through its own button first, so its cancel or
                    // confirm logic runs before every panel is hidden.
                    if (scalePanel.getVisibility() == View.VISIBLE) {
                        if (scaleFragment.cancelButton != null) {
                            scaleFragment.cancelButton.performClick();
                        }
                    } else if (bgPanel.getVisibility() == View.VISIBLE) {
                        if (bgFragment.cancelButton != null) {
                            bgFragment.cancelButton.performClick();
                        }
                    } else if (borderPanel.getVisibility() == View.VISIBLE) {
                        if (borderFragment.secondActionView != null) {
                            borderFragment.secondActionView.performClick();
                        }
                    } else if (framePanel.getVisibility() == View.VISIBLE) {
                        if (frameFragment.confirmButton != null) {
                            frameFragment.confirmButton.performClick();
                        }
                    }
                    scaleFragment = null;
                    bgFragment = null;
                    frameFragment = null;
                    scalePanel.setVisibility(View.GONE);
                    bgPanel.setVisibility(View.GONE);
                    borderPanel.setVisibility(View.GONE);
                    framePanel.setVisibility(View.GONE);


                    // isVariantA, isVariantC and isVariantL builds pick an image from the system
                    // gallery with request code 18. Other builds broadcast clipboard_add_photo
                    // within this package.
                    if (ChannelChecker.isVariantA(getPackageName()) || ChannelChecker.isVariantC(getPackageName()) || ChannelChecker.isVariantL(getPackageName())) {
                        Intent it = new Intent();
                        it.setAction(Intent.ACTION_PICK);
                        it.setType("image/*");
                        startActivityForResult(it, 18);
                    } else {
                        Intent intent = new Intent("clipboard_add_photo");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                    scaleActive = false;
                    bgActive = false;
                    borderActive = false;
                    frameActive = false;
                    // Highlight rule shared by all tabs: the selected icon uses colorAccent in
                    // isVariantA builds, colorSecondary in isVariantL builds and colorNormal
                    // elsewhere. The selected label is always colorNormal, and other tabs go back
                    // to white icons with labelColor text.
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        addPhotoIcon.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        addPhotoIcon.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        addPhotoIcon.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                    }
                    addPhotoLabel.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    scaleIcon.setColorFilter(0xFFFFFFFF);
                    scaleLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    bgIcon.setColorFilter(0xFFFFFFFF);
                    bgLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    borderIcon.setColorFilter(0xFFFFFFFF);
                    borderLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    frameIcon.setColorFilter(0xFFFFFFFF);
                    frameLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                } catch (Exception exception) {

                }
            }
        });

        scaleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A second tap on the active tab closes it through the back handler, which
                    // also clears every flag.
                    if (scaleActive) {
                        backIcon.performClick();
                        return;
                    }
                    // The panel that is currently open is closed through its own button before
                    // this one is shown.
                    if (scalePanel.getVisibility() == View.VISIBLE) {
                        if (scaleFragment.cancelButton != null) {
                            scaleFragment.cancelButton.performClick();
                        }
                    } else if (bgPanel.getVisibility() == View.VISIBLE) {
                        if (bgFragment.cancelButton != null) {
                            bgFragment.cancelButton.performClick();
                        }
                    } else if (borderPanel.getVisibility() == View.VISIBLE) {
                        if (borderFragment.secondActionView != null) {
                            borderFragment.secondActionView.performClick();
                        }
                    } else if (framePanel.getVisibility() == View.VISIBLE) {
                        if (frameFragment.confirmButton != null) {
                            frameFragment.confirmButton.performClick();
                        }
                    }
                    scaleFragment = null;
                    bgFragment = null;
                    frameFragment = null;
                    scalePanel.setVisibility(View.VISIBLE);
                    bgPanel.setVisibility(View.GONE);
                    borderPanel.setVisibility(View.GONE);
                    framePanel.setVisibility(View.GONE);

                    // A new fragment is created on every open. It is added only when the container
                    // is empty, its u1() is false and no fragment tagged "Scale" exists, so
                    // repeated taps do not stack copies. A failing transaction is ignored and the
                    // panel stays visible.
                    scaleFragment = new ClipboardRatioFragment();
                    scaleFragment.setClipboardActivity(ClipboardActivity.this);
                    if (getSupportFragmentManager().findFragmentById(ViewIds.scaleContainerId) == null && !scaleFragment.u1() && getSupportFragmentManager().findFragmentByTag("Scale") == null) {
                        try {
                            getSupportFragmentManager().d0();
                            getSupportFragmentManager().k().c(ViewIds.scaleContainerId, scaleFragment, "Scale").i();
                        } catch (Exception exception) {

                        }
                    }
                    scaleActive = true;
                    bgActive = false;
                    borderActive = false;
                    frameActive = false;
                    addPhotoIcon.setColorFilter(0xFFFFFFFF);
                    addPhotoLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        scaleIcon.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        scaleIcon.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        scaleIcon.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                    }
                    scaleLabel.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    bgIcon.setColorFilter(0xFFFFFFFF);
                    bgLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    borderIcon.setColorFilter(0xFFFFFFFF);
                    borderLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    frameIcon.setColorFilter(0xFFFFFFFF);
                    frameLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                } catch (Exception exception) {

                }
            }
        });


        bgTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same toggle as the scale tab: a second tap closes the panel through the back
                    // handler.
                    if (bgActive) {
                        backIcon.performClick();
                        return;
                    }
                    if (scalePanel.getVisibility() == View.VISIBLE) {
                        if (scaleFragment.cancelButton != null) {
                            scaleFragment.cancelButton.performClick();
                        }
                    } else if (bgPanel.getVisibility() == View.VISIBLE) {
                        if (bgFragment.cancelButton != null) {
                            bgFragment.cancelButton.performClick();
                        }
                    } else if (borderPanel.getVisibility() == View.VISIBLE) {
                        if (borderFragment.secondActionView != null) {
                            borderFragment.secondActionView.performClick();
                        }
                    } else if (framePanel.getVisibility() == View.VISIBLE) {
                        if (frameFragment.confirmButton != null) {
                            frameFragment.confirmButton.performClick();
                        }
                    }
                    scaleFragment = null;
                    bgFragment = null;
                    frameFragment = null;
                    scalePanel.setVisibility(View.GONE);
                    bgPanel.setVisibility(View.VISIBLE);
                    borderPanel.setVisibility(View.GONE);
                    framePanel.setVisibility(View.GONE);

                    // Same add rule as the scale panel, under the tag "Bg".
                    bgFragment = new ClipboardFragment();
                    bgFragment.setClipboardActivity(ClipboardActivity.this);
                    if (getSupportFragmentManager().findFragmentById(ViewIds.bgContainerId) == null && !bgFragment.u1() && getSupportFragmentManager().findFragmentByTag("Bg") == null) {
                        try {
                            getSupportFragmentManager().d0();
                            getSupportFragmentManager().k().c(ViewIds.bgContainerId, bgFragment, "Bg").i();
                        } catch (Exception exception) {

                        }
                    }
                    scaleActive = false;
                    bgActive = true;
                    borderActive = false;
                    frameActive = false;
                    addPhotoIcon.setColorFilter(0xFFFFFFFF);
                    addPhotoLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    scaleIcon.setColorFilter(0xFFFFFFFF);
                    scaleLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        bgIcon.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        bgIcon.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        bgIcon.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                    }
                    bgLabel.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    borderIcon.setColorFilter(0xFFFFFFFF);
                    borderLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    frameIcon.setColorFilter(0xFFFFFFFF);
                    frameLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                } catch (Exception exception) {

                }
            }
        });


        borderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Unlike the other tabs, a second tap only hides the border panel and clears
                    // its flag. It does not go through the back handler and leaves the other state
                    // alone.
                    if (borderActive) {
                        borderPanel.setVisibility(View.GONE);
                        borderActive = false;
                        return;
                    }
                    // Other panels are hidden directly, without their cancel or confirm buttons,
                    // and their fragment references are kept.
                    scalePanel.setVisibility(View.GONE);
                    bgPanel.setVisibility(View.GONE);
                    borderPanel.setVisibility(View.VISIBLE);
                    framePanel.setVisibility(View.GONE);

                    // The single borderFragment instance is reused, so it must be assigned before
                    // this tab is used. It is added under the tag "Border" only while no such
                    // fragment is present.
                    if (getSupportFragmentManager().findFragmentById(ViewIds.borderContainerId) == null && !borderFragment.u1() && getSupportFragmentManager().findFragmentByTag("Border") == null) {
                        try {
                            getSupportFragmentManager().d0();
                            getSupportFragmentManager().k().c(ViewIds.borderContainerId, borderFragment, "Border").i();
                        } catch (Exception exception) {

                        }
                    }

                    scaleActive = false;
                    bgActive = false;
                    borderActive = true;
                    frameActive = false;
                    addPhotoIcon.setColorFilter(0xFFFFFFFF);
                    addPhotoLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    scaleIcon.setColorFilter(0xFFFFFFFF);
                    scaleLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    bgIcon.setColorFilter(0xFFFFFFFF);
                    bgLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        borderIcon.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        borderIcon.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        borderIcon.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                    }
                    borderLabel.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    frameIcon.setColorFilter(0xFFFFFFFF);
                    frameLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                } catch (Exception exception) {

                }
            }
        });


        frameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same toggle as the scale tab: a second tap closes the panel through the back
                    // handler.
                    if (frameActive) {
                        backIcon.performClick();
                        return;
                    }
                    if (scalePanel.getVisibility() == View.VISIBLE) {
                        if (scaleFragment.cancelButton != null) {
                            scaleFragment.cancelButton.performClick();
                        }
                    } else if (bgPanel.getVisibility() == View.VISIBLE) {
                        if (bgFragment.cancelButton != null) {
                            bgFragment.cancelButton.performClick();
                        }
                    } else if (borderPanel.getVisibility() == View.VISIBLE) {
                        if (borderFragment.secondActionView != null) {
                            borderFragment.secondActionView.performClick();
                        }
                    } else if (framePanel.getVisibility() == View.VISIBLE) {
                        if (frameFragment.confirmButton != null) {
                            frameFragment.confirmButton.performClick();
                        }
                    }
                    scaleFragment = null;
                    bgFragment = null;
                    frameFragment = null;
                    scalePanel.setVisibility(View.GONE);
                    bgPanel.setVisibility(View.GONE);
                    borderPanel.setVisibility(View.GONE);
                    framePanel.setVisibility(View.VISIBLE);

                    // Same add rule as the scale panel, under the tag "Frame".
                    frameFragment = new ClipboardFrameFragment();
                    frameFragment.setClipboardActivity(ClipboardActivity.this);
                    if (getSupportFragmentManager().findFragmentById(ViewIds.frameContainerId) == null && !frameFragment.u1() && getSupportFragmentManager().findFragmentByTag("Frame") == null) {
                        try {
                            getSupportFragmentManager().d0();
                            getSupportFragmentManager().k().c(ViewIds.frameContainerId, frameFragment, "Frame").i();
                        } catch (Exception exception) {

                        }
                    }
                    scaleActive = false;
                    bgActive = false;
                    borderActive = false;
                    frameActive = true;
                    addPhotoIcon.setColorFilter(0xFFFFFFFF);
                    addPhotoLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    scaleIcon.setColorFilter(0xFFFFFFFF);
                    scaleLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    bgIcon.setColorFilter(0xFFFFFFFF);
                    bgLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    borderIcon.setColorFilter(0xFFFFFFFF);
                    borderLabel.setTextColor(getResources().getColor(ColorRes.labelColor));
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        frameIcon.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        frameIcon.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        frameIcon.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                    }
                    frameLabel.setTextColor(getResources().getColor(ColorRes.colorNormal));
                } catch (Exception exception) {

                }
            }
        });

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (stickerView != null) {
                        // Tapping the background while a sticker is selected only deselects it,
                        // closes the border panel when it is active and hides the sticker toolbar.
                        if (stickerView.getIsShowBorder()) {
                            stickerView.setShowBorder(false);
                            stickerView.setShowIcons(false);
                            if (borderActive) {
                                borderTab.performClick();
                            }

                            stickerToolbar.setVisibility(View.GONE);
                        } else {
                            // With nothing selected, the tap clicks the tab of the visible panel
                            // again. Tabs toggle, so this closes that panel.
                            if (scalePanel.getVisibility() == View.VISIBLE) {
                                scaleTab.performClick();
                            } else if (bgPanel.getVisibility() == View.VISIBLE) {
                                bgTab.performClick();
                            } else if (borderPanel.getVisibility() == View.VISIBLE) {
                                borderTab.performClick();
                            } else if (framePanel.getVisibility() == View.VISIBLE) {
                                frameTab.performClick();
                            }
                        }
                    }
                }
                // Returning true consumes every touch, so the ImageViewTouch's own gesture
                // handling never receives these events. Only ACTION_UP is acted on here.
                return true;
            }

        });


        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(Sticker es) {
                try {
                    stickerView.setShowBorder(true);
                    stickerView.setShowIcons(true);

                    // Clicking an active tab again closes its panel, so the scale, background and
                    // frame panels give way to the sticker toolbar. The border panel stays open
                    // and is synced to the clicked sticker.
                    if (scaleActive) {
                        scaleTab.performClick();
                    } else if (bgActive) {
                        bgTab.performClick();
                    } else if (frameActive) {
                        frameTab.performClick();
                    }
                    stickerToolbar.setVisibility(View.VISIBLE);
                    if (borderPanel.getVisibility() == View.VISIBLE) {
                        // Stickers are expected to carry a FilteredImageDrawable. Any other
                        // drawable throws here, and the rest of the handler is skipped.
                        FilteredImageDrawable fid = (FilteredImageDrawable) es.getDrawable();
                        if (fid != null) {
                            if (borderFragment != null) {
                                borderFragment.setBorderWidth(fid.getBorderWidth());
                                borderFragment.setCornerRadius(fid.getCornerRadius());
                            }
                            if (fid.isAlphaMask()) {
                                if (borderFragment != null) {
                                    borderFragment.selectAlphaMask();
                                }
                            } else {
                                if (borderFragment != null) {
                                    borderFragment.deselectAlphaMask();
                                }
                            }
                        }
                    }
                    // Filter types 0 to 6 map in order to filterButtonOne through
                    // filterButtonSeven, matching the values those buttons set. Any other type
                    // leaves the labels as they were. Clicking the button also reapplies the same
                    // type.
                    if (filterScrollView.getVisibility() == View.VISIBLE) {
                        FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                        int type = filterDrawable.getFilterType();
                        switch (type) {
                            case 0:
                                filterButtonOne.performClick();
                                break;
                            case 1:
                                filterButtonTwo.performClick();
                                break;
                            case 2:
                                filterButtonThree.performClick();
                                break;
                            case 3:
                                filterButtonFour.performClick();
                                break;
                            case 4:
                                filterButtonFive.performClick();
                                break;
                            case 5:
                                filterButtonSix.performClick();
                                break;
                            case 6:
                                filterButtonSeven.performClick();
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onStickerAdded(Sticker es) {

            }

            @Override
            public void onStickerDragFinished(Sticker es) {

            }

            @Override
            public void onBlankTouched() {

            }

            @Override
            public void onStickerZoomFinished(Sticker es) {

            }

            @Override
            public void onStickerFlipped(Sticker es) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker es) {

            }

            @Override
            public void onStickerTouchedDown(Sticker es) {

            }

            @Override
            public void onStickerDeleted(Sticker es) {
                try {
                    if (stickerToolbar.getVisibility() == View.VISIBLE) {
                        // As in the back handler, borderActive is forced true so that the toolbar
                        // close handler's click on the border tab hides the border panel instead
                        // of opening it.
                        borderActive = true;
                        stickerToolbarClose.performClick();
                    }
                } catch (Exception e) {
                }
            }


            @Override
            public void onStickerMoved(Sticker es) {

            }
        });

        colorCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the picked colour, closes the picker, clears all tab flags and restores
                // the default tints.
                colorView.setVisibility(View.GONE);
                colorPickerLayout.setVisibility(View.GONE);
                scaleActive = false;
                bgActive = false;
                borderActive = false;
                frameActive = false;
                tintIconsAndCaptions();
            }
        });


        colorConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newColor = colorView.getColor();
                try {
                    boolean is_pick_bg_color = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("clipboard_bg_pick_color", false);
                    if (is_pick_bg_color) {
                        // Background mode fills a new RGB_565 bitmap, which has no alpha, with the
                        // chosen colour at the size of the current bitmap rect. The float size is
                        // truncated, so 1079.8 becomes 1079. Without a rect no bitmap is made, but
                        // the transparent background is still turned off.
                        RectF bitmapRect = imageView.getBitmapRect();
                        if (bitmapRect != null) {
                            Bitmap bitmap = Bitmap.createBitmap((int) bitmapRect.width(), (int) bitmapRect.height(), Bitmap.Config.RGB_565);
                            bitmap.eraseColor(newColor);
                            applyBitmap(bitmap);
                        }
                        bgFragment.bgChanged = true;
                        PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("is_select_transparent_bg", false).apply();
                    }else {
                        boolean is_pick_border_color = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("clipboard_border_pick_color", false);
                        if (is_pick_border_color) {
                            // A zero width or radius is replaced by 25 or 150 so that the colour
                            // shows as a visible border, and the border panel's controls are
                            // updated to match. Because these fields are static, the new values
                            // outlive this screen.
                            if (borderWidth == 0) {
                                borderWidth = 25;

                                if (borderFragment != null) {
                                    borderFragment.setBorderWidth(25);
                                }
                            }
                            if (cornerRadius == 0) {
                                cornerRadius = 150;

                                if (borderFragment != null) {
                                    borderFragment.setCornerRadius(150);
                                }
                            }
                            updateStickerAttributes(borderWidth, cornerRadius, borderAlphaMask, newColor, borderMaskBitmap);
                        }
                    }
                }catch (Exception e){

                }
                // The picker closes and all tab flags clear whether or not applying the colour
                // threw.
                colorView.setVisibility(View.GONE);
                colorPickerLayout.setVisibility(View.GONE);
                scaleActive = false;
                bgActive = false;
                borderActive = false;
                frameActive = false;
                tintIconsAndCaptions();
            }
        });

        stickerToolbarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With borderActive true, the border tab hides its panel.
                    if (borderActive) {
                        borderTab.performClick();
                    }
                    stickerToolbar.setVisibility(View.GONE);
                    filterScrollView.setVisibility(View.GONE);
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                    tintIconsAndCaptions();
                    // The toolbar scrolls back to its start so that the next opening shows the
                    // first items.
                    stickerToolbar.scrollTo(0, 0);
                } catch (Exception exception) {
                }
            }
        });

        borderToggleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Toggle: a visible border panel is hidden and its flag cleared.
                    if (borderPanel != null && borderPanel.getVisibility() == View.VISIBLE) {
                        borderPanel.setVisibility(View.GONE);
                        tintIconsAndCaptions();
                        borderActive = false;
                        return;
                    }
                    if (filterScrollView.getVisibility() == View.VISIBLE) {
                        filterScrollView.setVisibility(View.GONE);
                    }
                    // borderTab opens the panel only while borderActive is false. With the flag
                    // true it would hide the panel instead.
                    borderTab.performClick();
                    tintIconsAndCaptions();

                    if (ChannelChecker.isVariantA(getPackageName())) {
                        borderToggleIcon.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                        borderToggleLabel.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        borderToggleIcon.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                        borderToggleLabel.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        borderToggleIcon.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                        borderToggleLabel.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    // Wait for the border fragment to be attached before syncing its controls
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This runnable executes after the surrounding try has exited, so an
                            // exception thrown in it is not caught by that try. The 200 ms is a
                            // fixed delay, not a signal that the fragment is ready.
                            if (stickerView != null) {
                                FilteredImageDrawable fid = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                                if (fid != null) {
                                    if (borderFragment != null) {
                                        borderFragment.setBorderWidth(fid.getBorderWidth());
                                        borderFragment.setCornerRadius(fid.getCornerRadius());
                                    }
                                    if (fid.isAlphaMask()) {
                                        if (borderFragment != null) {
                                            borderFragment.selectAlphaMask();
                                        }
                                    } else {
                                        if (borderFragment != null) {
                                            borderFragment.deselectAlphaMask();
                                        }
                                    }
                                }
                            }
                            if (borderFragment != null) {
                                borderFragment.refreshViews();
                            }
                        }
                    }, 200L);
                } catch (Exception ignored) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                }
            }
        });

        shapeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The border panel is closed through its toggle so that its tint and flag are
                    // reset as well.
                    if (borderPanel.getVisibility() == View.VISIBLE) {
                        borderToggleTab.performClick();
                    }
                    if (filterScrollView.getVisibility() == View.VISIBLE) {
                        filterScrollView.setVisibility(View.GONE);
                    }
                    tintIconsAndCaptions();

                    // Bitmaps are handed over through static setters on ClipboardShapeActivity.
                    // Only the selected shape position travels as an intent extra.
                    ClipboardShapeActivity.setSourceBitmap(getBitmapCopy());
                    ClipboardShapeActivity.setResultBitmap(getResultBitmap());
                    Intent intent = new Intent(ClipboardActivity.this, ClipboardShapeActivity.class);
                    intent.putExtra("select_position", stickerView.getShapeItemSelectPosition());
                    startActivity(intent);
                    overridePendingTransition(AnimRes.enterAnim, 0);
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                }
                // borderActive is cleared even when the handler above fails.
                borderActive = false;
            }
        });

        cutOutTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (borderPanel.getVisibility() == View.VISIBLE) {
                        borderToggleTab.performClick();
                    }
                    if (filterScrollView.getVisibility() == View.VISIBLE) {
                        filterScrollView.setVisibility(View.GONE);
                    }
                    tintIconsAndCaptions();

                    // These statics are all set before startActivity so that they are in place
                    // when the cut-out screen starts.
                    PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("is_enter_from_sticker", false).apply();

                    FilteredImageDrawable stickerDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();

                    // Creating the two bitmaps can run out of memory. That error is caught below
                    // and shown as the generic error toast.
                    CutOutEditActivity.sourceBitmap = Bitmap.createBitmap(stickerDrawable.getFrame());

                    CutOutEditActivity.previewBitmap = Bitmap.createBitmap(stickerDrawable.getBitmap());

                    CutOutEditActivity.targetSize = 0;

                    BitmapLoader.dirtyFlag = false;
                    Intent intent = new Intent(ClipboardActivity.this, CutOutEditActivity.class);
                    startActivity(intent);
                    overridePendingTransition(AnimRes.enterAnimSecondary, 0);
                } catch (Exception | OutOfMemoryError exception) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                }
                borderActive = false;
            }
        });

        filterTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Toggle: a visible filter strip is hidden and the tints reset.
                    if (filterScrollView.getVisibility() == View.VISIBLE) {
                        filterScrollView.setVisibility(View.GONE);
                        tintIconsAndCaptions();
                        return;
                    }
                    if (borderPanel.getVisibility() == View.VISIBLE) {
                        borderToggleTab.performClick();
                    }
                    tintIconsAndCaptions();

                    if (ChannelChecker.isVariantA(getPackageName())) {
                        filterIcon.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                        filterTabLabel.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        filterIcon.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                        filterTabLabel.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        filterIcon.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                        filterTabLabel.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }

                    filterScrollView.setVisibility(View.VISIBLE);

                    // Clicking the button that matches the current sticker's filter highlights its
                    // label and reapplies that same filter.
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    int type = filterDrawable.getFilterType();
                    switch (type) {
                        case 0:
                            filterButtonOne.performClick();
                            break;
                        case 1:
                            filterButtonTwo.performClick();
                            break;
                        case 2:
                            filterButtonThree.performClick();
                            break;
                        case 3:
                            filterButtonFour.performClick();
                            break;
                        case 4:
                            filterButtonFive.performClick();
                            break;
                        case 5:
                            filterButtonSix.performClick();
                            break;
                        case 6:
                            filterButtonSeven.performClick();
                            break;
                        default:
                            break;
                    }
                } catch (Exception exception) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                }
                borderActive = false;
            }
        });

        layerUpTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    tintIconsAndCaptions();

                    if (ChannelChecker.isVariantA(getPackageName())) {
                        layerUpIcon.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                        layerUpLabel.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        layerUpIcon.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                        layerUpLabel.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        layerUpIcon.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                        layerUpLabel.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }

                    // The last index in stickerList counts as the top, so moving up swaps with
                    // index + 1. In a list of 3, index 2 is already on top.
                    int index = stickerView.stickerList.indexOf(stickerView.getCurrentSticker());
                    if (index == stickerView.stickerList.size() - 1) {
                        ToastUtils2.makeToast(ClipboardActivity.this, "Already at the top", 0).show();
                    } else {
                        stickerView.swapStickers(index, index + 1);
                    }
                } catch (Exception exception) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                }
                borderActive = false;
            }
        });

        layerDownTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    tintIconsAndCaptions();

                    if (ChannelChecker.isVariantA(getPackageName())) {
                        layerDownIcon.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                        layerDownLabel.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        layerDownIcon.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                        layerDownLabel.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        layerDownIcon.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                        layerDownLabel.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }

                    int index = stickerView.stickerList.indexOf(stickerView.getCurrentSticker());
                    // Index 0 counts as the bottom, so moving down swaps with index - 1.
                    if (index == 0) {
                        ToastUtils2.makeToast(ClipboardActivity.this, "Already at the bottom", 0).show();
                    } else {
                        stickerView.swapStickers(index, index - 1);
                    }
                } catch (Exception exception) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                }
                borderActive = false;
            }
        });

        deleteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After deleting, closing the toolbar hides the handles and the filter strip and
                // resets the tints.
                if (stickerView != null) {
                    stickerView.deleteCurrentSticker();
                }
                if (stickerToolbarClose != null) {
                    stickerToolbarClose.performClick();
                }
            }
        });

        filterButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // setLabelsWhite clears every filter label before the chosen one is
                    // highlighted.
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        filterLabelOne.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        filterLabelOne.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        filterLabelOne.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    // Button one sets type 0 and so on up to type 6 for button seven. The
                    // sticker-click and filter-tab switches rely on this mapping.
                    filterDrawable.setFilterType(0);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                }
            }
        });

        filterButtonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        filterLabelTwo.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        filterLabelTwo.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        filterLabelTwo.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    filterDrawable.setFilterType(1);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                }
            }
        });

        filterButtonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        filterLabelThree.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        filterLabelThree.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        filterLabelThree.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    filterDrawable.setFilterType(2);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                }
            }
        });

        filterButtonFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        filterLabelFour.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        filterLabelFour.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        filterLabelFour.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    filterDrawable.setFilterType(3);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                }
            }
        });

        filterButtonFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        filterLabelFive.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        filterLabelFive.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        filterLabelFive.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    filterDrawable.setFilterType(4);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                }
            }
        });

        filterButtonSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        filterLabelSix.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        filterLabelSix.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        filterLabelSix.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    filterDrawable.setFilterType(5);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                }
            }
        });

        filterButtonSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        filterLabelSeven.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        filterLabelSeven.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        filterLabelSeven.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    filterDrawable.setFilterType(6);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, 0).show();
                }
            }
        });
    }


}
