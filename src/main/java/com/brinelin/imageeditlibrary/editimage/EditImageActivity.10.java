package com.brinelin.imageeditlibrary.editimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.common.ArtCamShareActivity;
import com.base.common.ShareActivity;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.ads.PromoDialogs;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.StatusBarUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundEditFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderEditFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ColorAdjustFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.DoodleFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameSelectFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment2;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment3;
import com.brinelin.imageeditlibrary.editimage.view.MirrorTopRightView;
import com.bramerel.clipboard.FilteredImageDrawable;
import com.bramerel.sticker.StickerItem;
import com.bramerel.sticker.Sticker;

import java.io.File;

public class EditImageActivity extends BaseCommonActivity {
    public MirrorTopRightView mirrorTopRightView;
    public StickerFragment3 stickerOptionsFragment;
    public FrameLayout undoFrame;
    private boolean fromCamera;
    public DoodleFragment doodleFragment;
    public BackgroundFragment backgroundFragment;
    private boolean isSaveInProgress;
    public BorderEditFragment borderEditFragment;
    public FrameLayout fragmentContainer;
    public FrameSelectFragment frameSelectFragment;
    private BackgroundEditFragment currentFragment;
    public ColorAdjustFragment colorAdjustFragment;
    private ImageView doneBtn;
    public StickerFragment2 clipFragment;
    public StickerFragment secondaryFragment;
    private HorizontalScrollView bottomScrollView2;
    public FrameLayout bottomPanelContainer;
    private LinearLayout doneBtn2;
    public String outputPath;
    public View bottomBar;
    private BitmapLoadTask bitmapLoadTask;
    private boolean isLoading = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Set true on every resume and false in onStop.
        isSaveInProgress = true;
        BitmapLoader.release(this);

        // Pro-button hiding applies when either the ad-removal or the monthly prime flag is set.
        if ((PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) || (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false))) {
            if (proButtonLayout != null) {
                proButtonLayout.setVisibility(View.GONE);
            }
        }
        if (ChannelChecker.isVariantB(getPackageName())) {
            // Shows 20 coins when no count has been stored yet.
            int coinQuantity = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            if (coinLabel != null) {
                coinLabel.setText(String.valueOf(coinQuantity));
            }
        }

        // Other editing screens return their results as file paths in default SharedPreferences.
        // Each key is cleared right after being read so the result is applied once. Each load
        // captures its path first, so clearing the key does not affect it.
        String doodleResult = PreferenceManager.getDefaultSharedPreferences(this).getString("doodle_result_file_path", null);
        if (doodleResult != null) {
            final String bitmapPath = doodleResult;
            BitmapLoader.debugMode = false;
            if(stickerView != null){
                if(currentFragment != null){
                    // Any selection in the current fragment is cleared before the new sticker is
                    // added.
                    currentFragment.clearCurrentSelection();
                }
                // Decoding runs off the main thread, and sticker changes are posted back with
                // runOnUiThread because views may only change on the UI thread. When several
                // results are pending, each has its own thread, so they are applied in completion
                // order, not in the order shown here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap result = BitmapLoader.loadBitmap(EditImageActivity.this, bitmapPath);
                        EditImageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FilteredImageDrawable drawable = new FilteredImageDrawable();
                                    // The frame is a separate mutable copy, so later changes to
                                    // the frame do not alter the displayed bitmap.
                                    Bitmap frameBitmap = result.copy(result.getConfig(), true);
                                    drawable.setBitmap(result);
                                    drawable.setFrame(frameBitmap);
                                    drawable.setBorderWidth(0);
                                    drawable.setCornerRadius(0);
                                    drawable.setBorderColor(-1);
                                    drawable.setSolidColor(true);
                                    drawable.setLabel(bitmapPath);
                                    drawable.setEnabled(true);
                                    StickerItem stickerItem = new StickerItem(drawable);
                                    // Doodle results go in through insertSticker at position 1;
                                    // imported photos use addSticker.
                                    stickerView.insertSticker(stickerItem, 1);
                                    stickerView.setShowIcons(true);
                                    stickerView.setShowBorder(true);
                                    stickerView.setVisibility(View.VISIBLE);
                                } catch (Exception | OutOfMemoryError e) { }
                            }
                        });
                    }
                }).start();
            }

            // The key is cleared even when stickerView is null, so the doodle result is then
            // dropped.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("doodle_result_file_path", null).apply();
            if(undoFrame != null) undoFrame.setVisibility(View.VISIBLE);
        }

        String photoEffectResult = PreferenceManager.getDefaultSharedPreferences(this).getString("photoeffect_result_file_path", null);
        if (photoEffectResult != null) {
            final String bitmapPath = photoEffectResult;
            BitmapLoader.debugMode = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap result = BitmapLoader.loadBitmap(EditImageActivity.this, bitmapPath);
                    EditImageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Photo-effect, crop/rotate, adjust, clipboard, blur and mosaic
                            // results all replace the edited image through applyEditedBitmap.
                            applyEditedBitmap(result);
                        }
                    });
                }
            }).start();

            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("photoeffect_result_file_path", null).apply();
            if(undoFrame != null) undoFrame.setVisibility(View.VISIBLE);
        }

        String cropRotateResult = PreferenceManager.getDefaultSharedPreferences(this).getString("croprotate_result_file_path", null);
        if (cropRotateResult != null) {
            final String bitmapPath = cropRotateResult;
            BitmapLoader.debugMode = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap result = BitmapLoader.loadBitmap(EditImageActivity.this, bitmapPath);
                    EditImageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyEditedBitmap(result);
                        }
                    });
                }
            }).start();

            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("croprotate_result_file_path", null).apply();
            if(undoFrame != null) undoFrame.setVisibility(View.VISIBLE);
        }

        String adjustResult = PreferenceManager.getDefaultSharedPreferences(this).getString("adjust_result_file_path", null);
        if (adjustResult != null) {
            final String bitmapPath = adjustResult;
            BitmapLoader.debugMode = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap result = BitmapLoader.loadBitmap(EditImageActivity.this, bitmapPath);
                    EditImageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyEditedBitmap(result);
                        }
                    });
                }
            }).start();

            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("adjust_result_file_path", null).apply();
            if(undoFrame != null) undoFrame.setVisibility(View.VISIBLE);
        }

        String clipboardResult = PreferenceManager.getDefaultSharedPreferences(this).getString("clipboard_result_file_path", null);
        if (clipboardResult != null) {
            final String bitmapPath = clipboardResult;
            BitmapLoader.debugMode = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap result = BitmapLoader.loadBitmap(EditImageActivity.this, bitmapPath);
                    EditImageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyEditedBitmap(result);
                        }
                    });
                }
            }).start();

            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("clipboard_result_file_path", null).apply();
            if(undoFrame != null) undoFrame.setVisibility(View.VISIBLE);
        }

        String blurResult = PreferenceManager.getDefaultSharedPreferences(this).getString("blur_result_file_path", null);
        if (blurResult != null) {
            final String bitmapPath = blurResult;
            BitmapLoader.debugMode = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap result = BitmapLoader.loadBitmap(EditImageActivity.this, bitmapPath);
                    EditImageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyEditedBitmap(result);
                        }
                    });
                }
            }).start();

            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("blur_result_file_path", null).apply();
            if(undoFrame != null) undoFrame.setVisibility(View.VISIBLE);
        }

        String mosaicResult = PreferenceManager.getDefaultSharedPreferences(this).getString("mosaic_result_file_path", null);
        if (mosaicResult != null) {
            final String bitmapPath = mosaicResult;
            BitmapLoader.debugMode = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap result = BitmapLoader.loadBitmap(EditImageActivity.this, bitmapPath);
                    EditImageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyEditedBitmap(result);
                        }
                    });
                }
            }).start();

            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("mosaic_result_file_path", null).apply();
            if(undoFrame != null) undoFrame.setVisibility(View.VISIBLE);
        }

        String clipboardShapeResult = PreferenceManager.getDefaultSharedPreferences(this).getString("clipboard_shape_result_file_path", null);
        if (clipboardShapeResult != null) {
            try {
                Bitmap result = BitmapFactory.decodeFile(clipboardShapeResult);
                // The new shape keeps the current sticker's frame, border, corners, fill and
                // shader; only the bitmap changes. This block runs on the UI thread and decodes
                // the file synchronously.
                FilteredImageDrawable drawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                Bitmap frame = drawable.getFrame();
                FilteredImageDrawable filteredImageDrawable = new FilteredImageDrawable();
                filteredImageDrawable.setBitmap(result);
                filteredImageDrawable.setFrame(frame);
                filteredImageDrawable.setBorderWidth(drawable.getBorderWidth());
                filteredImageDrawable.setCornerRadius(drawable.getCornerRadius());
                filteredImageDrawable.setBorderColor(drawable.getBorderColor());
                filteredImageDrawable.setSolidColor(drawable.isSolidColor());
                filteredImageDrawable.setShaderBitmap(drawable.getShaderBitmap());
                filteredImageDrawable.setLabel(clipboardShapeResult);
                filteredImageDrawable.setEnabled(true);
                StickerItem sticker = new StickerItem(filteredImageDrawable);

                // Ratio of the old bitmap width to the new one, so the replacement keeps the
                // on-screen width. Example: old 800 px and new 400 px give 2.0.
                float scale = ((drawable.getBitmap().getWidth() * 1.0f) / result.getWidth()) * 1.0f;
                stickerView.replaceCurrentSticker(sticker, scale);
                stickerView.setShapeItemSelectPosition(PreferenceManager.getDefaultSharedPreferences(this).getInt("image_shape_select_position", 0));

                // An alpha-mask shape hides the adjust panel; any other shape shows it.
                if (filteredImageDrawable.isAlphaMask()) {
                    if(currentFragment != null) currentFragment.hideAdjustPanel();
                } else {
                    if(currentFragment != null) currentFragment.showAdjustPanel();
                }

            } catch (Exception | OutOfMemoryError e) { }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("clipboard_shape_result_file_path", null).apply();
        }

        String addPhotoResult = PreferenceManager.getDefaultSharedPreferences(this).getString("import_photo_path", null);
        if (addPhotoResult != null) {
            final String bitmapPath = addPhotoResult;
            BitmapLoader.debugMode = false;
            if(stickerView != null){
                try {
                    if(currentFragment != null){
                        currentFragment.clearCurrentSelection();
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap result = BitmapLoader.loadBitmap(EditImageActivity.this, bitmapPath);
                            EditImageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FilteredImageDrawable drawable = new FilteredImageDrawable();
                                        Bitmap frameBitmap = result.copy(result.getConfig(), true);
                                        drawable.setBitmap(result);
                                        drawable.setFrame(frameBitmap);
                                        drawable.setBorderWidth(0);
                                        drawable.setCornerRadius(0);
                                        drawable.setBorderColor(-1);
                                        drawable.setSolidColor(true);
                                        drawable.setLabel(bitmapPath);
                                        drawable.setEnabled(true);
                                        StickerItem stickerItem = new StickerItem(drawable);
                                        stickerView.addSticker(stickerItem, 1);
                                        stickerView.setShowIcons(true);
                                        stickerView.setShowBorder(true);
                                        stickerView.setVisibility(View.VISIBLE);
                                    } catch (Exception | OutOfMemoryError e) { }
                                }
                            });
                        }
                    }).start();

                } catch (Exception | OutOfMemoryError e) { }
            }

            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("import_photo_path", null).apply();
            if(undoFrame != null) undoFrame.setVisibility(View.VISIBLE);
        }

        try {
            // Cutout results come through a fixed file, not a preference key. The file is deleted
            // only after a successful replace, so a failed apply is tried again on the next
            // resume.
            final String bitmapPath = getFilesDir().getAbsolutePath() + File.separator + "cutout_temp.png";
            if (FileUtil.exists(bitmapPath)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap result = BitmapLoader.loadBitmap(EditImageActivity.this, bitmapPath);
                        EditImageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FilteredImageDrawable drawable2 = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                                    FilteredImageDrawable drawable = new FilteredImageDrawable();
                                    drawable.setBitmap(result);
                                    drawable.setFrame(drawable2.getFrame());
                                    drawable.setBorderWidth(drawable2.getBorderWidth());
                                    drawable.setCornerRadius(drawable2.getCornerRadius());
                                    drawable.setBorderColor(drawable2.getBorderColor());
                                    drawable.setSolidColor(drawable2.isSolidColor());
                                    drawable.setShaderBitmap(drawable2.getShaderBitmap());
                                    drawable.setLabel(bitmapPath);
                                    drawable.setEnabled(true);
                                    StickerItem stickerItem = new StickerItem(drawable);
                                    // The same width ratio as for shape results: old bitmap width
                                    // over new width.
                                    float scale = ((drawable2.getBitmap().getWidth() * 1.0f) / result.getWidth()) * 1.0f;
                                    stickerView.replaceCurrentSticker(stickerItem, scale);
                                    stickerView.setShowBorder(true);
                                    stickerView.setShowIcons(true);

                                    FileUtil.delete(bitmapPath);
                                    if (drawable.isAlphaMask()) {
                                        if(currentFragment != null) currentFragment.hideAdjustPanel();
                                    } else {
                                        if(currentFragment != null) currentFragment.showAdjustPanel();
                                    }
                                } catch (Exception | OutOfMemoryError e) { }
                            }
                        });
                    }
                }).start();
            }
        } catch (Exception | OutOfMemoryError e) {
            // A failure before the load starts removes the file so it is not picked up on every
            // resume.
            FileUtil.delete(getFilesDir().getAbsolutePath() + File.separator + "cutout_temp.png");
        }

        // Runs after the result blocks above. The undo frame they made visible is hidden again
        // while the second bottom scroller is showing.
        refreshViews();
        if (bottomScrollView2 != null) {
            if (bottomScrollView2.getVisibility() == View.VISIBLE) {
                if(undoFrame != null) undoFrame.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isSaveInProgress = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // setStatusBarColor needs API 21. -16777216 is 0xFF000000, opaque black, in Android's ARGB
        // int format.
        if (hasFocus && EditImageActivity.shouldTintStatusBar(this) && Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setStatusBarColor(this, -16777216);
        }
    }

    /**
     * Starts a load for the given path. The previous task, if any, is asked to cancel, so only the
     * latest task is kept in bitmapLoadTask.
     */
    public void startBitmapLoad(String str) {
        if (bitmapLoadTask != null) {
            bitmapLoadTask.cancel(true);
        }
        bitmapLoadTask = new BitmapLoadTask();
        bitmapLoadTask.execute(str);
    }

    protected void shareImage() {
        // Variant L and template edits end here without a share screen. The template flag is reset
        // so the next edit starts normally.
        if (ChannelChecker.isVariantL(getPackageName()) || (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_from_template", false))) {
            finish();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_from_template", false).apply();
            return;
        }

        Intent intent;
        if (ChannelChecker.isVariantA(getPackageName())) {
            // Variant A tries its own share screen. On any exception it falls back to the common
            // ShareActivity path, which saves and scans outputPath again.
            try {
                intent = new Intent(EditImageActivity.this, ArtCamShareActivity.class);
                intent.putExtra("extra_output", outputPath);
                MediaStoreHelper.saveImageAndScan(getApplicationContext(), outputPath);
                startActivity(intent);
                overridePendingTransition(AnimRes.activityEnter, 0);
            } catch (Exception e) {
                BitmapLoader.notifyPath(this, "edit_click_save");
                intent = new Intent(EditImageActivity.this, ShareActivity.class);
                intent.putExtra("enter_from_camera", fromCamera);
                intent.putExtra("extra_output", outputPath);
                MediaStoreHelper.saveImageAndScan(getApplicationContext(), outputPath);
                startActivity(intent);
                overridePendingTransition(AnimRes.activityEnter, 0);
            }
        } else {
            BitmapLoader.notifyPath(this, "edit_click_save");
            intent = new Intent(EditImageActivity.this, ShareActivity.class);
            intent.putExtra("enter_from_camera", fromCamera);
            intent.putExtra("extra_output", outputPath);
            MediaStoreHelper.saveImageAndScan(getApplicationContext(), outputPath);
            startActivity(intent);
            overridePendingTransition(AnimRes.activityEnter, 0);
        }
    }

    /**
     * Handles the save button. Stickers that are not in the free list block saving unless a
     * purchase, subscription or watched-ad flag applies; otherwise the image is saved with or
     * without a dialog.
     */
    private final class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if ((stickerView != null && stickerView.getStickerCount() > 0)) {
                // The loop stops at the first sticker whose label contains no entry of the free
                // list. After the loop, isLoading is true exactly when such a sticker was found.
                // For each sticker it is set true first and only cleared by a match, so a null
                // free list or fragment leaves it true.
                for (int i = 0; i < stickerView.getStickerCount(); i++) {
                    try {
                        isLoading = true;
                        FilteredImageDrawable drawable = (FilteredImageDrawable) stickerView.stickers.get(i).getDrawable();
                        // The free list depends on the variant: H checks clipFragment paths, N
                        // checks secondaryFragment paths, and every other variant checks
                        // stickerOptionsFragment directories.
                        if (ChannelChecker.isVariantH(EditImageActivity.this.getPackageName())) {
                            try {
                                for (int j = 0; j < clipFragment.freeStickerPaths.size(); j++) {
                                    // This is a substring match: a sticker counts as free when its
                                    // label, the path it was loaded from, contains any free entry.
                                    if (drawable.getLabel().contains(clipFragment.freeStickerPaths.get(j))) {
                                        isLoading = false;
                                    }
                                }
                            } catch (Exception e) { }
                        } else if (ChannelChecker.isVariantN(EditImageActivity.this.getPackageName())) {
                            try {
                                for (int j = 0; j < secondaryFragment.freeStickerPaths.size(); j++) {
                                    if (drawable.getLabel().contains(secondaryFragment.freeStickerPaths.get(j))) {
                                        isLoading = false;
                                    }
                                }
                            } catch (Exception e) { }
                        } else {
                            try {
                                for (int j = 0; j < stickerOptionsFragment.freeStickerDirs.size(); j++) {
                                    if (drawable.getLabel().contains(stickerOptionsFragment.freeStickerDirs.get(j))) {
                                        isLoading = false;
                                    }
                                }
                            } catch (Exception e) { }
                        }
                        if (isLoading) break;
                    } catch (Exception e) { }
                }
            } else {
                isLoading = false;
            }

            // Any of these preferences overrides the sticker check. watch_ad_success is one-shot:
            // it is reset here so the next save checks again.
            if ((PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) || (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) || (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("watch_ad_success", false))) {
                isLoading = false;
                PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).edit().putBoolean("watch_ad_success", false).apply();
            }
            // Variant N never blocks the save, whatever stickers are used.
            if (ChannelChecker.isVariantN(EditImageActivity.this.getPackageName())) {
                isLoading = false;
            }

            if (isLoading) {
                if (ChannelChecker.isVariantK(EditImageActivity.this.getPackageName())) {
                    // Border and selection icons are hidden before the preview bitmap is captured
                    // for the dialog.
                    if (stickerView != null && stickerView.getStickerCount() > 0) {
                        stickerView.setShowBorder(false);
                        stickerView.setShowIcons(false);
                    }
                    // The preview is a copy of originalBitmap, cut to the crop view's bitmap rect
                    // with each edge rounded to whole pixels. If the rect is null, the full copy
                    // is shown.
                    RectF photoRect2 = cropView.getBitmapRect();
                    Bitmap copy2 = BitmapUtil.copy(originalBitmap);
                    if (photoRect2 != null) {
                        copy2 = BitmapUtil.crop(copy2, Math.round(photoRect2.left), Math.round(photoRect2.top), Math.round(photoRect2.width()), Math.round(photoRect2.height()), true);
                    }
                    PromoDialogs.showRewardDialog(EditImageActivity.this, copy2);
                } else {
                    Intent intent = new Intent("show_prime_view");
                    // setPackage limits the broadcast to receivers inside this app.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    ToastUtils2.makeText(EditImageActivity.this, "Used prime stickers", 1).show();
                }
            } else {
                // Here no unfree sticker is in use, or an override cleared the flag.
                prepareForSave();
                // Variant L and template edits skip the dialog and save directly. This matches
                // shareImage, which finishes instead of opening a share screen in those cases.
                if (!ChannelChecker.isVariantL(EditImageActivity.this.getPackageName()) && !(PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_from_template", false))) {
                    // The preference defaults to true, so the save dialog is shown until something
                    // stores false.
                    boolean needShowAd = PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this.getApplicationContext()).getBoolean("edit_save_dialog_need_show", true);
                    if (!needShowAd) {
                        try {
                            saveDirectly(); // Direct save
                        } catch (Exception | OutOfMemoryError e) { }
                        return;
                    }
                    try {
                        saveImage(); // Show dialog
                    } catch (Exception | OutOfMemoryError e) { }
                } else {
                    try {
                        saveDirectly();
                    } catch (Exception | OutOfMemoryError e) { }
                }
            }
        }
    }

    /**
     * Applies border, corner and fill settings to the current sticker's drawable in place. It then
     * wraps the drawable in a new StickerItem so the view updates. A missing sticker or drawable
     * changes nothing, and exceptions are ignored.
     */
    public void updateStickerState(int borderWidth, int cornerRadius, boolean isSolidColor, int borderColor, Bitmap shaderBitmap) {
        try {
            Sticker drawable = stickerView.getCurrentSticker();
            if (drawable != null) {
                FilteredImageDrawable stickerDrawable = (FilteredImageDrawable) drawable.getDrawable();
                if (stickerDrawable != null) {
                    stickerDrawable.setBorderWidth(borderWidth);
                    stickerDrawable.setCornerRadius(cornerRadius);
                    stickerDrawable.setSolidColor(isSolidColor);
                    stickerDrawable.setBorderColor(borderColor);
                    stickerDrawable.setShaderBitmap(shaderBitmap);
                    // Redraws the drawable with the new settings before it is handed back to the
                    // view.
                    stickerDrawable.invalidateSelf();

                    StickerItem sticker = new StickerItem(stickerDrawable);
                    stickerView.updateCurrentSticker(sticker);
                }
            }
        } catch (Exception exception) { }
    }
}
