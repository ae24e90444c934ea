package com.bramerel.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.MotionEvent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.graphics.Canvas;
import android.widget.Toast;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.loading.RotateLoading;
import com.bramerel.sticker.StickerView;
import com.base.common.popup.SavePathDialog;
import com.base.common.popup.SelectCallback;
import com.base.common.popup.Selection;
import com.base.common.popup.SizeOption;
import com.base.common.toast.ToastUtils2;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.ads.ResolutionOptions;
import com.common.code.util.BitmapUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.StringRes;
import com.base.common.ads.PromoDialogs;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
import com.jalrevik.CutOutEditActivity;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.bramerel.sticker.Sticker;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.LayoutRes;
import com.bramerel.sticker.StickerItem;
import com.base.common.ShareActivity;
import com.base.common.ads.OrientationHelper;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.bramerel.sticker.StickerIcon;
import com.bramerel.sticker.ZoomAction;
import com.bramerel.sticker.FlipAction;
import com.bramerel.sticker.ResizeAction;
import com.bramerel.sticker.DeleteAction;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Arrays;

/**
 * Editor screen that layers stickers in a StickerView over an ImageViewTouch background. It has
 * four bottom panels (scale, background, border, frame), a sticker toolbar, a filter strip and a
 * colour picker, and its tabs act as toggles.
 * <p>
 * Full-screen editor that shows one image over a blurred or transparent background, with sticker,
 * frame and colour panels on top. The static instance holds the most recently initialised
 * activity.
 * <p>
 * Screen that cuts sourceBitmap2 to a chosen aspect ratio, keeps the unblurred cut in
 * originalBitmap, and shows a blurred result in imageView. frameView is set to the rectangle of
 * that displayed bitmap.
 * <p>
 * Editing screen that holds the zoomable image, the sticker layer on top of it, the frame overlay,
 * and the background and border panels.
 * <p>
 * Editor screen that shows imageView with the output of applyBlur, and the same image added on top
 * as a sticker with a 50-pixel white border. Results from other screens arrive through
 * SharedPreferences keys read in onResume.
 */
public class ClipboardActivity extends AppCompatActivity {
    /**
     * Bitmap handed over by setPendingBitmap before this screen starts. onCreate takes it as
     * originalBitmap without copying it. Being static, it outlives the activity, and onDestroy
     * drops the reference only on the path where fromHomepage is still set, which setPendingBitmap
     * always sets together with it.
     */
    private static Bitmap cachedBitmap;
    /**
     * Set only by setPendingBitmap and cleared only in onDestroy. While true, initViews skips the
     * file_path extra and shows emptyIcon as the finish action. The exit paths of the back icon
     * and the back key then record from_homepage_edit before finishing, and onDestroy recycles
     * previewBitmap instead of originalBitmap.
     */
    private static boolean fromHomepage;
    /**
     * The chosen background, unblurred, that the canvas shows; applyEffectAndClose blurs it into
     * the preview.
     */
    private Bitmap originalBitmap; // 比例裁剪后未模糊的bitmap
    /**
     * Written only by applyEffectAndClose, which puts a freshly blurred originalBitmap on screen
     * when the background panel is confirmed. onDestroy recycles it on the homepage path. Every
     * other blur path writes previewBitmap2 instead.
     */
    private Bitmap previewBitmap;
    /**
     * Bitmap set on imageView by most paths: loading, every aspect crop, the seek bar, colour
     * backgrounds and a background returned through onResume. It is blurred unless the transparent
     * background is on. getBitmapCopy returns a mutable copy of it, which shapeTab hands to the
     * shape screen.
     */
    private Bitmap previewBitmap2; // 比例裁剪后的预览bitmap
    /**
     * Output of SaveBitmapTask's scaling step, written on the worker thread. Its onPostExecute
     * recycles it after a successful share or drops the reference after a failure.
     */
    private Bitmap sourceBitmap;
    /**
     * Unblurred full picture that every aspect crop starts from, so choosing ratios one after
     * another never shrinks the image further. It is rebuilt on load and when onResume receives a
     * new background, and the load paths also pass it to the first sticker as its frame.
     */
    private Bitmap sourceBitmap2;
    /**
     * Snapshot source for both save paths and for the colour picker's sampling; every save crops
     * its capture to cropRect unless cropFull is set.
     */
    public FrameLayout canvasContainer;
    private FrameLayout filterLayout;
    /**
     * Background panel fragment. It is recreated on each bgTab open and set to null by both back
     * handlers and the other bottom tabs, so the code that dereferences it only works while the
     * background panel is open.
     */
    private ClipboardFragment bgFragment;
    /**
     * Containers for the four bottom panels: cropFrame holds the scale fragment, bgPanel the
     * background fragment, borderPanel the border fragment and filterLayout the frame fragment.
     * Their visibility is what the back handlers, the canvas tap and the tabs test to find the
     * open panel.
     */
    private FrameLayout cropFrame;
    /**
     * Border panel fragment, created once in initViews and never set to null here. It is the only
     * panel fragment that survives between openings, and borderTab adds this same object again
     * when it is not attached.
     */
    private ClipboardFragment2 backgroundFragment;
    private FrameLayout contentLayout;
    /**
     * Scale panel fragment, added under the tag Scale by bottomRowTwo and removed by closePanel or
     * dismissPanel.
     */
    private ClipboardRatioFragment frameMenu;
    private FrameLayout bgPanel;
    /**
     * Frame panel fragment, added under the tag Frame by bottomRowFive and removed by
     * onFrameConfirmed or onFrameCancelled.
     */
    private ClipboardFrameFragment effectController;

    private ImageView backIcon;
    private ImageView cancelButton;
    private ImageView doneButton;

    /**
     * Overlay holding a clip rectangle and eight frame pieces. Its clip rectangle is set to
     * imageView's bitmap rectangle after each image change and set to null when no frame is
     * wanted.
     */
    private ClipboardFrameView frameView; //裁剪框

    private LinearLayout bottomPanel;

    private ImageView backgroundImage;
    private ImageView borderIcon;
    private ImageView shapeIcon;
    private ImageView cutOutIcon;

    /**
     * Colour picker overlay. colorCancelButton discards the pick and backgroundImage applies it,
     * and both then hide it together with rootLayout.
     */
    public ClipboardColorView colorView;
    private ImageView colorCancelButton;
    /**
     * Sticker-toolbar items that tintIconsAndCaptions resets: adjustIcon and adjustLabel are the
     * border item, iconB and captionTwo the shape item, iconC and captionThree the cut-out item,
     * iconD and titleText the filter strip, cancelButton and captionFive move-up, and iconF and
     * captionSix move-down.
     */
    private ImageView adjustIcon;

    /**
     * Filter-strip labels by filter type: cropLabel is 0, labelTwo 1, labelThree 2, formatLabel 3,
     * labelFive 4, labelSix 5 and hintLabel 6. setLabelsWhite clears all seven, so only the chosen
     * type stays highlighted.
     */
    private TextView labelTwo;
    private TextView labelThree;
    private TextView labelFive;
    private TextView labelSix;
    private TextView hintLabel;
    private TextView adjustLabel;
    private TextView hintText;
    private TextView cropLabel;
    private TextView titleText;
    private TextView captionTwo;
    private TextView captionThree;
    private TextView captionFive;
    private TextView captionSix;
    private TextView formatLabel;
    /**
     * Filter strip whose seven buttons set the current sticker's filter type from 0 to 6; layerTab
     * toggles it and doneButton hides it.
     */
    private HorizontalScrollView bottomScroll;
    /**
     * The view's own touch handling is bypassed by the OnTouchListener in bindListeners, which
     * consumes every event, and scaling is turned off once an image loads.
     */
    public ImageViewTouch imageView; //大图
    public StickerView stickerView;
    /**
     * Overlay that hosts the colour picker. While it is visible it takes priority over everything
     * else in both back handlers.
     */
    public RelativeLayout rootLayout;
    /**
     * Its progress divided by 4 is the blur radius in every blur call except the two load paths.
     * Those use 5 directly and set the progress to 20, which gives the same radius.
     */
    private SeekBar opacitySeekBar;
    /**
     * Size of the source image at full resolution, recorded by LoadTask (upright below Q) or taken
     * from the cached bitmap. It is used to build the size options for transparent saves and as
     * the fallback when a size option has a zero side.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Save choice from SavePathDialog. SaveBitmapTask returns false without it and clears it when
     * done, so each save needs a fresh choice.
     */
    private Selection selection;

    /**
     * The five bottom tabs pair with the numbered icons and labels: one is addPhotoTab, two
     * bottomRowTwo (scale), three bgTab, four borderTab and five bottomRowFive (frame). The active
     * tab's pair is tinted and the rest are set to white.
     */
    private LinearLayout addPhotoTab;
    private LinearLayout layerDownTab;
    private LinearLayout deleteTab;
    private ImageView actionIconOne;
    private ImageView actionIconTwo;
    private ImageView actionIconThree;
    private ImageView actionIconFour;
    private ImageView actionIconFive;
    private LinearLayout layerTab;
    private LinearLayout bgTab;
    private LinearLayout borderTab;
    private TextView actionLabelOne;
    private TextView actionLabelTwo;
    private TextView actionLabelThree;
    private TextView actionLabelFour;
    private TextView actionLabelFive;
    /**
     * At most one of these is true (isDrawing is the scale panel's). Each tab sets its own flag and
     * clears the rest, and the back handler and colour picker clear all four.
     */
    public boolean bgActive;    // 标识背景面板是否激活
    public boolean borderActive; // 标识边框面板是否激活
    private boolean frameActive;

    private boolean isDrawing;

    private FrameLayout  borderPanel;
    private TextView rotateValueView;
    /**
     * Filter buttons for types 0 to 6, in the order panelOne, contentLayout, panelThree,
     * panelFour, panelFive, panelSix, panelSeven; contentLayout is declared further up.
     */
    private FrameLayout panelOne;
    private FrameLayout panelThree;
    private FrameLayout panelFour;
    private FrameLayout panelFive;
    private FrameLayout panelSix;
    private FrameLayout panelSeven;
    private LinearLayout shapeTab;
    private LinearLayout cutOutTab;
    private LinearLayout borderToggleTab;
    /**
     * Sticker toolbar, shown while a sticker is selected. When visible, both back handlers close
     * it through doneButton before looking at any panel.
     */
    private HorizontalScrollView toolScroll;
    private LinearLayout bottomRowTwo;
    private LinearLayout bottomRowFive;
    private ImageView iconButton;
    private ImageView iconButton2;

    /**
     * Static border settings are shared across instances and outlive any single activity. The border
     * values are read when a border colour is confirmed, and a width or radius (borderOpacity) of 0
     * is treated as unset.
     */
    public static boolean borderEnabled;
    public static int borderWidth;
    public static int borderOpacity;
    public static Bitmap borderBitmap;
    public static int maxSize;
    /**
     * Path from the file_path extra. LoadTask decodes it, onPostExecute reads its EXIF rotation,
     * and transparent saves build their size options from it.
     */
    private String sourcePath;
    /**
     * Target path, first built by updateSavePath and then rebuilt by SaveBitmapTask with the final
     * name and extension. shareResult passes the final value to the share screen.
     */
    private String outputPath;
    /**
     * The pattern yields a 15-character stamp: 8 date digits, an underscore and 6 time digits.
     * SimpleDateFormat is not thread-safe, so this instance should be used from one thread at a
     * time.
     */
    private SimpleDateFormat dateFormat =new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * The most recently started tasks, kept so that a new save or load cancels the one before it.
     */
    private SaveBitmapTask saveTask;
    private LoadTask loadTask;
    private RotateLoading loadingView;

    /**
     * Rectangle of the displayed bitmap inside imageView, captured when a save starts. Snapshots
     * of canvasContainer are cropped to it so only the picture area, not the empty margins, is
     * kept.
     */
    private RectF cropRect;
    /**
     * Half the screen width and height, set in initViews. LoadTask decodes at this size and then
     * caps the result at twice these values, which is the full screen.
     */
    private int cropX;
    private int cropY;
    /**
     * True when imageView had no bitmap rectangle at save time. The capture is then kept whole,
     * and SaveBitmapTask skips scaling it to the chosen size.
     */
    private boolean cropFull;

    /**
     * Points to the activity that last ran initViews. onDestroy sets it to null.
     */
    public static ClipboardActivity instance;

    /**
     * Static switch read by onResume. When true, a returning scale result replaces the current
     * sticker's picture instead of the background. onResume resets it to false whether or not a
     * scale result was waiting.
     */
    public static boolean isForeground;

    /**
     * Together with adReady, this gates both save buttons. Saving proceeds only when both are
     * false; otherwise a cropped snapshot goes to PromoDialogs.showRewardDialog. Within this class
     * it is only ever set to false.
     */
    public boolean adLocked = false;
    /**
     * Set by applyCartoonFrame: false for no frame and for template 1, true for every other
     * template.
     */
    private boolean adReady = false;

    /**
     * Handles the three actions registered in onCreate. receiver_finish closes the screen,
     * show_rotate_value shows the int extra value as degrees (45 shows 45°, and no extra shows
     * 0°), and hide_rotate_value hides that readout.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("receiver_finish")) {
                        finish();
                        overridePendingTransition(0, AnimRes.activity_out);
                    } else if (action.equals("show_rotate_value")) {
                        int value = intent.getIntExtra("value", 0);
                        if (rotateValueView != null) {
                            rotateValueView.setVisibility(View.VISIBLE);
                            rotateValueView.setText(value + "°");
                        }
                    } else if (action.equals("hide_rotate_value")) {
                        if (rotateValueView != null) {
                            rotateValueView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Finish action shown when the screen was opened through setPendingBitmap. It writes the
     * result to a private file instead of the gallery.
     */
    private ImageView emptyIcon;
    private ImageView iconB, iconC, iconD, iconF;
    /**
     * Snapshot written by the emptyIcon worker thread and read on the main thread afterwards to
     * decide between finishing and showing an error toast.
     */
    private Bitmap resultBitmap;

    /**
     * Save path used after the user has once confirmed a choice without use_default. It rebuilds
     * the size options, gives SavePathDialog the stored quality label and format, and presses the
     * dialog's confirm button in code, so onSelected normally leads straight to saveImage without
     * the dialog being shown.
     */
    private void saveWithDefaultSettings() {
        // Both values were stored by an earlier onSelected. The defaults Original and .jpg apply
        // when nothing has been stored under these keys.
        String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clipboard_save_quality_without_show_save_dialog", "Original");
        String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clipboard_save_format_without_show_save_dialog", ".jpg");
        if (quality != null && format != null) {
            ArrayList<SizeOption> defaultResolutions;
            try {
                // Transparent saves offer sizes derived from the source file and imageWidth x
                // imageHeight. Opaque saves offer sizes derived from the on-screen crop: a
                // 1080x810 bitmap rectangle passes 1080 and 810. cropRect must already be set,
                // which the hintText handler does just before calling here.
                boolean isTransparent = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_transparent_bg", false);
                if (isTransparent) {
                    defaultResolutions = ResolutionOptions.getFileResolutionOptions(this, getResources(), sourcePath, imageWidth, imageHeight);
                } else {
                    defaultResolutions = ResolutionOptions.buildResolutionOptions(getResources(), (int) cropRect.width(), (int) cropRect.height());
                }
            } catch (Exception e) {
                // If building the list throws, the same choice is evaluated again outside the try.
                // A second exception then propagates to the hintText handler, whose catch ignores
                // it, so the save simply does not start.
                defaultResolutions = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_transparent_bg", false) ?
                        ResolutionOptions.getFileResolutionOptions(this, getResources(), sourcePath, imageWidth, imageHeight) :
                        ResolutionOptions.buildResolutionOptions(getResources(), (int) cropRect.width(), (int) cropRect.height());
            }

            // The callback has the same shape as in saveAsPng: onEmpty reports that no size was
            // picked, and onSelected stores the choice and starts saveImage.
            SavePathDialog dialog = new SavePathDialog(this, quality, format, outputPath, defaultResolutions, new SelectCallback() {
                @Override
                public void onEmpty() {
                    try {
                        ToastUtils2.makeText(ClipboardActivity.this, StringRes.no_size_selected, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSelected(Selection selection, boolean use_default) {
                    // A choice made without use_default turns the dialog off for later saves and
                    // stores its resolution label and format, which saveWithDefaultSettings reads
                    // on the next save.
                    if (!use_default) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("clipboard_save_dialog_need_show", false).apply();
                        String res = ResolutionOptions.resolutionLabel(selection);
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("clipboard_save_quality_without_show_save_dialog", res).apply();
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("clipboard_save_format_without_show_save_dialog", selection.getText()).apply();
                    }

                    // selection has to be set before saveImage runs, because SaveBitmapTask fails
                    // without it.
                    ClipboardActivity.this.selection = selection;
                    saveImage();
                }
            });

            // Auto-confirm by simulating button click
            Button confirmButton = dialog.confirmButton;
            // confirmButton is a public field of SavePathDialog. When it exists, clicking it in
            // code confirms the preselected quality and format without show() ever being called;
            // only when it is null does the dialog appear for the user.
            if (confirmButton != null) {
                confirmButton.performClick();
            } else {
                // Fallback if button not found
                dialog.show();
            }
        } else {
            // Fallback to PNG save dialog if preferences not found
            saveAsPng();
        }
    }

    /**
     * Must be called before this activity starts. onCreate reads cachedBitmap once, and initViews
     * checks fromHomepage to skip the file_path extra. Both stay set until onDestroy clears them.
     */
    public static void setPendingBitmap(Bitmap bitmap) {
        fromHomepage = true;
        cachedBitmap = bitmap;
    }

    /**
     * Only the first matching check sets the path; a build that matches none saves to DCIM/Camera.
     * File names are IMG_ plus a yyyyMMdd_HHmmss timestamp, so they differ only from one
     * second to the next.
     */
    private void updateSavePath() {

        // Every branch builds DCIM/<folder>/IMG_<stamp>.jpg, and only the folder differs.
        // getExternalStoragePublicDirectory only forms the path; nothing is created on disk here.
        // SaveBitmapTask may later rebuild outputPath with a new stamp or extension.
        if (BitmapLoader.isManufacturerEmpty()) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM +  File.separator +  "Camera"+ File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isOneS20Camera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isCoolOsCam(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool os cam" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isCoolMiCamera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isOneS24Camera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s24 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isS24Camera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s24 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isSCamera2(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isMixCamera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isOneHwCamera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isPhotoEditor(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isS9Camera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s9 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (ChannelChecker.isOs14Camera(this.getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os14 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        } else {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM +  File.separator +  "Camera"+ File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
        }
    }

    /**
     * Shows SavePathDialog for the user to choose, with Original quality and .png preselected.
     * This is the path taken while clipboard_save_dialog_need_show is still true, including the
     * very first save. The choice flows into saveImage exactly as in saveWithDefaultSettings.
     */
    private void saveAsPng() {
        ArrayList<SizeOption> defaultResolutions;
        try {
            // Same size-option choice as saveWithDefaultSettings, with the same single retry
            // outside the try.
            boolean isTransparent = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_transparent_bg", false);
            if (isTransparent) {
                defaultResolutions = ResolutionOptions.getFileResolutionOptions(this, getResources(), sourcePath, imageWidth, imageHeight);
            } else {
                defaultResolutions = ResolutionOptions.buildResolutionOptions(getResources(), (int) cropRect.width(), (int) cropRect.height());
            }
        } catch (Exception e) {
            defaultResolutions = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_transparent_bg", false) ?
                    ResolutionOptions.getFileResolutionOptions(this, getResources(), sourcePath, imageWidth, imageHeight) :
                    ResolutionOptions.buildResolutionOptions(getResources(), (int) cropRect.width(), (int) cropRect.height());
        }

        // Unlike the default-settings path, the dialog is shown here. Nothing further happens
        // until the user confirms a size or confirms with none, which triggers onEmpty.
        SavePathDialog dialog = new SavePathDialog(this, "Original", ".png", outputPath, defaultResolutions, new SelectCallback() {
            @Override
            public void onEmpty() {
                try {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.no_size_selected, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onSelected(Selection selection, boolean use_default) {
                // The same preference writes as in saveWithDefaultSettings. After a choice made
                // this way, the next save skips the dialog.
                if (!use_default) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("clipboard_save_dialog_need_show", false).apply();
                    String res = ResolutionOptions.resolutionLabel(selection);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("clipboard_save_quality_without_show_save_dialog", res).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("clipboard_save_format_without_show_save_dialog", selection.getText()).apply();
                }

                ClipboardActivity.this.selection = selection;
                saveImage();
            }
        });

        dialog.show();
    }

    /**
     * Returns the largest power of two for which both halved dimensions stay at or above the
     * request. Example: outHeight 3000 and outWidth 4000 with request 540x1170 give halves of 1500
     * and 2000. Factor 1 passes both tests, so it becomes 2; 1500 / 2 = 750 is below 1170, so 2 is
     * returned and the decode comes out at about 2000x1500.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within the request returns 1. So do zero or negative bounds, such as
        // those left by a bounds pass that never ran.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Blurs a bitmap for the background preview and returns a new bitmap every time. Callers pass
     * the seek bar progress divided by 4, or 5 on load, as the radius.
     */
    private Bitmap applyBlur(Bitmap src, int radius) {
        // Radius 0 returns a mutable copy rather than the input, so the caller's result stays
        // separate from the source.
        if (radius == 0) {
            return src.copy(src.getConfig(), true);
        }
        // Both sides are divided by 8 with integer division just below. A side under 8 pixels
        // becomes 0, which createScaledBitmap rejects with an exception, so the source must be at
        // least 8 pixels each way. Example: a 1080x810 source is blurred at 135x101 and stretched
        // back to 1080x810.
        int width = src.getWidth();
        int height = src.getHeight();
        // Scale down for faster blur, then scale back up
        Bitmap scaled = Bitmap.createScaledBitmap(src, width / 8, height / 8, true);
        Bitmap blurred = BitmapUtil.blur(scaled, radius);
        return Bitmap.createScaledBitmap(blurred, width, height, true);
    }

    /**
     * Two-pass decode. A bounds-only pass reads the size, calculateSampleSize picks the
     * power-of-two factor, and a second pass decodes at that factor. It returns null on any
     * failure, including out-of-memory during the real decode, instead of throwing.
     */
    public static Bitmap decodeSampledBitmap(Context context, String path, int reqWidth, int reqHeight) {
        ParcelFileDescriptor pfd = null;
        BitmapFactory.Options options;
        try {
            // Below API 29 the path is read directly. decodeFile returns null rather than throwing
            // for an unreadable path, and in that case the sample size falls back to 1.
            if (Build.VERSION.SDK_INT < 29) {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                try {
                    return BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError e) {
                    return null;
                }
            }
            // From API 29 the file is reached through the content URI that MediaStoreHelper gives
            // for the path. The descriptor from the bounds pass is closed, and a fresh one is
            // opened for the real decode.
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                // Failures while opening or reading bounds are ignored. The bounds then stay at
                // their default of 0, calculateSampleSize returns 1, and the second pass tries a
                // full-size decode.
                pfd = context.getApplicationContext().getContentResolver().openFileDescriptor(MediaStoreHelper.getImageUri(context, path), "r");
                if (!(pfd == null || pfd.getFileDescriptor() == null)) {
                    BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                }
            } catch (Exception e2) {
            }
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e3) {
                }
                pfd = null;
            }
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            try {
                pfd = context.getApplicationContext().getContentResolver().openFileDescriptor(MediaStoreHelper.getImageUri(context, path), "r");
                Bitmap bitmap = null;
                if (pfd != null && pfd.getFileDescriptor() != null) {
                    bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                }
                // A null descriptor gives a null bitmap rather than an exception. The finally
                // block closes the descriptor on every exit from this pass.
                return bitmap;
            } catch (Exception | OutOfMemoryError e5) {
                return null;
            }
            finally {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (Exception e6) {
                    }
                }
            }
        } catch (Exception e7) {
            return null;
        }
    }


    /**
     * Looks up every view, creates the four panel fragments and records half the screen in cropX
     * and cropY. It must run after setContentView and before bindListeners, which dereferences
     * these fields. Example: a 1080x2340 display gives cropX 540 and cropY 1170.
     */
    private void initViews() {
        instance = this;
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        cropX = metrics.widthPixels / 2;
        cropY = metrics.heightPixels / 2;
        backIcon = findViewById(ViewIds.back_icon);
        hintText = findViewById(ViewIds.hint_text);
        emptyIcon = findViewById(ViewIds.empty_icon);
        canvasContainer = findViewById(ViewIds.canvas_container);
        stickerView = findViewById(ViewIds.sticker_view);
        imageView = findViewById(ViewIds.image_view);
        opacitySeekBar = findViewById(ViewIds.opacity_seek_bar);
        addPhotoTab = findViewById(ViewIds.add_photo_tab);
        bottomRowTwo = findViewById(ViewIds.bottom_row_two);
        bgTab = findViewById(ViewIds.bg_tab);
        borderTab = findViewById(ViewIds.border_tab);
        bottomRowFive = findViewById(ViewIds.bottom_row_five);
        actionIconOne = findViewById(ViewIds.action_icon_one);
        actionIconTwo = findViewById(ViewIds.action_icon_two);
        actionIconThree = findViewById(ViewIds.action_icon_three);
        actionIconFour = findViewById(ViewIds.action_icon_four);
        actionIconFive = findViewById(ViewIds.action_icon_five);
        actionLabelOne = findViewById(ViewIds.action_label_one);
        actionLabelTwo = findViewById(ViewIds.action_label_two);
        actionLabelThree = findViewById(ViewIds.action_label_three);
        actionLabelFour = findViewById(ViewIds.action_label_four);
        actionLabelFive = findViewById(ViewIds.action_label_five);
        loadingView = findViewById(ViewIds.loading_view);
        cropFrame = findViewById(ViewIds.crop_frame);
        bgPanel = findViewById(ViewIds.bg_panel);
        borderPanel = findViewById(ViewIds.border_panel);
        filterLayout = findViewById(ViewIds.filter_layout);
        frameMenu = new ClipboardRatioFragment();
        frameMenu.setClipboardActivity(this);
        bgFragment = new ClipboardFragment();
        bgFragment.setActivity(this);
        backgroundFragment = new ClipboardFragment2();
        backgroundFragment.setClipboardActivity(this);
        effectController = new ClipboardFrameFragment();
        effectController.setActivity(this);
        frameView = findViewById(ViewIds.frame_view);
        rootLayout = findViewById(ViewIds.root_layout);
        colorCancelButton = findViewById(ViewIds.color_cancel_button);
        backgroundImage = findViewById(ViewIds.background_image);
        colorView = findViewById(ViewIds.color_view);
        rotateValueView = findViewById(ViewIds.rotate_value_view);
        // fromHomepage is static, so it keeps its value across activity instances. Only when it is
        // false is the "file_path" extra read and loaded. Otherwise the top bar's done icon is shown
        // and no image is loaded.
        if (!fromHomepage) {
            hintText.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.GONE);
            sourcePath = getIntent().getStringExtra("file_path");
            // loadImage only starts LoadTask. Its onPostExecute runs on the main thread after
            // onCreate has returned, so views such as toolScroll, which are looked up further
            // down, exist by then.
            loadImage(sourcePath);
        } else {
            hintText.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.VISIBLE);
        }
        toolScroll = findViewById(ViewIds.tool_scroll);
        doneButton = findViewById(ViewIds.done_button);
        
        borderToggleTab = findViewById(ViewIds.border_toggle_tab);
        shapeTab = findViewById(ViewIds.shape_tab);
        cutOutTab = findViewById(ViewIds.cut_out_tab);
        layerTab = findViewById(ViewIds.layer_tab);
        adjustIcon = findViewById(ViewIds.adjust_icon);
        iconB = findViewById(ViewIds.shape_tab_icon);
        iconC = findViewById(ViewIds.cut_out_tab_icon);
        iconD = findViewById(ViewIds.layer_tab_icon);
        adjustLabel = findViewById(ViewIds.adjust_label);
        captionTwo = findViewById(ViewIds.shape_tab_label);
        captionThree = findViewById(ViewIds.cut_out_tab_label);
        titleText = findViewById(ViewIds.layer_tab_label);
        bottomPanel = findViewById(ViewIds.bottom_panel);
        layerDownTab = findViewById(ViewIds.layer_down_tab);
        cancelButton = findViewById(ViewIds.cancel_button);
        iconF = findViewById(ViewIds.option_icon);
        captionFive = findViewById(ViewIds.cancel_label);
        captionSix = findViewById(ViewIds.option_label);
        deleteTab = findViewById(ViewIds.delete_tab);
        bottomScroll = findViewById(ViewIds.bottom_scroll);
        panelOne = findViewById(ViewIds.panel_one);
        contentLayout = findViewById(ViewIds.content_layout);
        panelThree = findViewById(ViewIds.panel_three);
        panelFour = findViewById(ViewIds.panel_four);
        panelFive = findViewById(ViewIds.panel_five);
        panelSix = findViewById(ViewIds.panel_six);
        panelSeven = findViewById(ViewIds.panel_seven);
        cropLabel = findViewById(ViewIds.crop_label);
        labelTwo = findViewById(ViewIds.label_two);
        labelThree = findViewById(ViewIds.label_three);
        formatLabel = findViewById(ViewIds.format_label);
        labelFive = findViewById(ViewIds.label_five);
        labelSix = findViewById(ViewIds.label_six);
        hintLabel = findViewById(ViewIds.hint_label);
        // All seven filter labels start white. The first one (type 0) is then highlighted in the
        // variant's accent colour.
        setLabelsWhite();
        if (ChannelChecker.isVariantA(getPackageName())) {
            cropLabel.setTextColor(getResources().getColor(ColorRes.accent_variant_a));
        } else if (ChannelChecker.isVariantL(getPackageName())) {
            cropLabel.setTextColor(getResources().getColor(ColorRes.accent_variant_l));
        } else {
            cropLabel.setTextColor(getResources().getColor(ColorRes.accent_default));
        }
    }

    
    /**
     * Resets the sticker-toolbar icons to white and their captions to caption_text_color. Handlers
     * call it first and then colour the one item they stand for. An exception from any view stops
     * the remaining tints and is ignored.
     */
    private void tintIconsAndCaptions() {
        try {
            adjustIcon.setColorFilter(Color.WHITE);
            iconB.setColorFilter(Color.WHITE);
            iconC.setColorFilter(Color.WHITE);
            iconD.setColorFilter(Color.WHITE);
            cancelButton.setColorFilter(Color.WHITE);
            iconF.setColorFilter(Color.WHITE);
            adjustLabel.setTextColor(getResources().getColor(ColorRes.caption_text_color));
            captionTwo.setTextColor(getResources().getColor(ColorRes.caption_text_color));
            captionThree.setTextColor(getResources().getColor(ColorRes.caption_text_color));
            titleText.setTextColor(getResources().getColor(ColorRes.caption_text_color));
            captionFive.setTextColor(getResources().getColor(ColorRes.caption_text_color));
            captionSix.setTextColor(getResources().getColor(ColorRes.caption_text_color));
        } catch (Exception ignored) {}
    }

    
    /**
     * Clears the highlight from all seven filter labels. Each filter button calls it before
     * colouring its own label, so at most one label stays highlighted.
     */
    private void setLabelsWhite() {
        try {
            cropLabel.setTextColor(Color.WHITE);
            labelTwo.setTextColor(Color.WHITE);
            labelThree.setTextColor(Color.WHITE);
            formatLabel.setTextColor(Color.WHITE);
            labelFive.setTextColor(Color.WHITE);
            labelSix.setTextColor(Color.WHITE);
            hintLabel.setTextColor(Color.WHITE);
        } catch (Exception ignored) {}
    }

    
    /**
     * Fits a bitmap inside maxWidth x maxHeight with no rotation. A bitmap that already fits comes
     * back as the same instance, not a copy. Example: 2000x1500 into 1080x2340 becomes 1080x810.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        return scaleBitmapWithRotation(bitmap, maxWidth, maxHeight, 0);
    }

    
    /**
     * Computes a target size, then scales with filtering, rotating as well when rotationDegrees is
     * non-zero. Within this class it is reached only through scaleBitmap, with rotation 0.
     */
    public static Bitmap scaleBitmapWithRotation(Bitmap bitmap, int maxWidth, int maxHeight, int rotationDegrees) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int targetWidth = maxWidth;
        int targetHeight = maxHeight;
        
        // 考虑旋转后的实际目标尺寸
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            // 旋转90度或270度后，需要交换宽高
            int temp = targetWidth;
            targetWidth = targetHeight;
            targetHeight = temp;
        }
        
        // If both sides are within the target, the size is kept. Otherwise a landscape image wider
        // than the target is fitted by width, and every other case is fitted by height, with the
        // ratio truncated to int. Example: 2000x1500 into 1080x2340 takes the width branch, so the
        // height becomes (int)(1500 * 1080 / 2000) = 810.
        boolean needScale = false;
        if (width <= targetWidth && height <= targetHeight) {
            targetWidth = width;
            targetHeight = height;
        } else {
            if (width > height && width > targetWidth) {
                targetHeight = (int) (height * ((float) targetWidth / (float) width));
            } else {
                targetWidth = (int) (width * ((float) targetHeight / (float) height));
            }
            needScale = true;
        }
        
        // Returning the input here means the result can be the very object that was passed in, so
        // recycling one would recycle the other.
        if (!needScale && rotationDegrees == 0) {
            return bitmap;
        }
        
        Bitmap scaledBitmap;
        if (rotationDegrees == 0) {
            // 不需要旋转的缩放
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        } else {
            // 需要旋转的缩放
            Matrix matrix = new Matrix();
            
            // 先缩放
            float scaleX = (float) targetWidth / (float) width;
            float scaleY = (float) targetHeight / (float) height;
            // The matrix scales first and rotates after. createBitmap sizes the result to the
            // transformed bounds, so for 90 or 270 degrees the output's width and height are the
            // scaled height and width.
            matrix.postScale(scaleX, scaleY);
            
            // 再旋转
            matrix.postRotate(rotationDegrees);
            
            // 创建变换后的Bitmap
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        
        return scaledBitmap;
    }



    
    /**
     * Writes a JPEG at quality 100 and replaces any file already at path. It returns false for a
     * null or recycled bitmap, or when opening or writing the stream throws. It is used below Q,
     * where SaveBitmapTask writes straight to outputPath.
     */
    public static boolean saveJpeg(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) return false;
        File file = new File(path);
        if (file.exists()) file.delete();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * PNG counterpart of saveJpeg. PNG is lossless, so the quality argument has no effect, and
     * transparency is kept.
     */
    public static boolean savePng(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) return false;
        File file = new File(path);
        if (file.exists()) file.delete();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    
    /**
     * Replaces the background with a new picture, such as a solid colour. originalBitmap becomes
     * an immutable copy of it. The screen shows either that copy unblurred (transparent background
     * on) or a blur of the input at the seek bar's radius. sourceBitmap2 is left unchanged, and
     * the sticker layer is resized 400 ms later. On failure image_load_error is shown and the
     * fields may be only partly replaced.
     */
    public void applyBitmap(Bitmap bitmap) {
        try {
            originalBitmap = Bitmap.createBitmap(bitmap.copy(bitmap.getConfig(), true));
            if (android.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_transparent_bg", false)) {
                previewBitmap2 = originalBitmap.copy(originalBitmap.getConfig(), true);
                imageView.setImageBitmap(previewBitmap2);
            } else {
                previewBitmap2 = applyBlur(bitmap, opacitySeekBar.getProgress() / 4);
                imageView.setImageBitmap(previewBitmap2);
            }
            syncStickerSizeToBitmap();
        } catch (Exception | OutOfMemoryError e) {
            ToastUtils2.makeText(this, StringRes.image_load_error, Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Wires every handler. All views, and backgroundFragment, must be assigned before this runs. Most
     * handlers swallow exceptions, and those that report an error show StringRes.errorMessage.
     */
    private void bindListeners() {
        // A panel that opens or closes resizes the canvas and the picture in it; the sticker layer
        // follows the picture.
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only size changes matter here. A layout pass that leaves the size unchanged does
                // not resize the sticker layer.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    syncStickerSizeToBitmap();
                }
            }
        });
        // Closes the innermost open element in this order: colour picker, sticker toolbar, scale
        // panel, background panel, border panel, frame panel. With nothing open it leaves the
        // screen. onKeyDown repeats the same order for the hardware back key and differs only in
        // the scale panel's control and the exit animations.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (rootLayout.getVisibility() == View.VISIBLE) {
                        colorCancelButton.performClick();
                    } else if (toolScroll.getVisibility() == View.VISIBLE) {
                        // Setting borderActive first makes doneButton's handler click borderTab,
                        // whose toggle branch hides the border panel and clears the flag again.
                        // The toolbar, filter strip and selection chrome are hidden as well.
                        borderActive = true;
                        doneButton.performClick();
                    } else if (cropFrame.getVisibility() == View.VISIBLE) {
                        // Each panel is closed through its fragment's own cancel or confirm
                        // control, so the fragment's handler performs the teardown before the
                        // references are dropped below.
                        if (frameMenu.cancelButton != null) {
                            frameMenu.cancelButton.performClick();
                        }
                    } else if (bgPanel.getVisibility() == View.VISIBLE) {
                        if (bgFragment.cancelButton != null) {
                            bgFragment.cancelButton.performClick();
                        }
                    } else if (borderPanel.getVisibility() == View.VISIBLE) {
                        if (backgroundFragment.secondActionView != null) {
                            backgroundFragment.secondActionView.performClick();
                        }
                    } else if (filterLayout.getVisibility() == View.VISIBLE) {
                        if (effectController.confirmButton != null) {
                            effectController.confirmButton.performClick();
                        }
                    } else {
                        // The homepage entry records from_homepage_edit and finishes. With
                        // BitmapLoader.autoSave on, the screen just finishes. Otherwise the exit
                        // dialog asks first, and since onCreate clears autoSave, the dialog is the
                        // usual outcome.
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
                    // after every branch, including the exit ones. backgroundFragment is not cleared
                    // because the border tab reuses it instead of creating a new one. An exception
                    // above skips all of these resets.
                    isDrawing = false;
                    bgActive = false;
                    borderActive = false;
                    frameActive = false;
                    frameMenu = null;
                    bgFragment = null;
                    effectController = null;
                } catch (Exception exception) {

                }
            }
        });


        // Save-to-gallery action for screens opened from a file. It first settles the gate, then
        // records the crop area and output path, and finally saves either with the stored settings
        // or through the dialog. When the gate stays closed, a snapshot is shown in the reward
        // dialog instead.
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChannelChecker.isVariantK(getPackageName())) {
                    boolean is_remove_ad = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("is_remove_ad", false);
                    boolean is_prime_month = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("is_prime_month", false);
                    boolean watch_ad_success = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("watch_ad_success", false);
                    // On variant K, any one of the three preferences opens the gate, and
                    // watch_ad_success is consumed so it unlocks just one save. If none is set,
                    // adLocked and adReady keep their values, so a frame template that set adReady
                    // keeps blocking. Other variants always open the gate.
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
                    // cropRect is the displayed bitmap's rectangle in imageView. Without one, for
                    // example on a 1080x2340 screen where dpToPx(155) returns 465, the fallback is
                    // 0,0,1080,1875. cropFull then tells the save to keep the capture whole.
                    cropRect = imageView.getBitmapRect();
                    if (cropRect == null) {
                        cropFull = true;
                        cropRect = new RectF(0.0F, 0.0F, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() - DensityUtil.dpToPx(155.0F));
                    } else {
                        cropFull = false;
                    }
                    // The path is rebuilt with a fresh timestamp on every save. The dialog choice
                    // below reads cropRect, so both have to be set first.
                    updateSavePath();
                    // The flag defaults to true, so the first save shows the dialog. After a
                    // choice made without use_default it becomes false, and later saves go through
                    // saveWithDefaultSettings.
                    boolean need_show = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                            .getBoolean("clipboard_save_dialog_need_show", true);
                    try {
                        if (!need_show) {
                            saveWithDefaultSettings();
                        } else {
                            saveAsPng();
                        }
                    } catch (Exception | OutOfMemoryError e) {
                    }
                } else {

                    // Locked path: the canvas is captured with the sticker border and icons
                    // hidden, cropped to the bitmap rectangle and handed to showRewardDialog. This
                    // branch always crops and leaves cropFull untouched.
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

        // Finish action for the homepage entry. Behind the same gate as hintText, it renders the
        // result off the main thread into clipboard.png in the app's files directory and stores
        // that path under clipboard_result_file_path. It then broadcasts finish_clipboard_view
        // within the package and finishes; nothing is written to the gallery.
        emptyIcon.setOnClickListener(new View.OnClickListener() {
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
                    // The spinner starts and the sticker's border and icon flags are cleared
                    // before the worker runs, so the capture is taken without selection chrome.
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.start();
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                    // Render the result off the UI thread and store it as a PNG in the app's files dir
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean is_select_transparent_bg = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("is_select_transparent_bg", false);
                            try {
                                // With the transparent background only stickerView is captured,
                                // which leaves the background out. Otherwise the whole canvas is
                                // captured and cropped to the bitmap rectangle unless cropFull is
                                // set.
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
                            // If the capture threw, resultBitmap still holds its previous value.
                            // On a first attempt that is null, so compress throws, the catch sets
                            // it to null and the main thread shows the error toast. A write
                            // failure also sets it to null, and the screen stays open.
                            try {
                                File file = new File(getFilesDir(), "clipboard.png");
                                try (FileOutputStream stream = new FileOutputStream(file)) {
                                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putString("clipboard_result_file_path", file.getAbsolutePath()).apply();
                                    stream.flush();
                                }
                            } catch (Exception e) {
                                resultBitmap = null;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.GONE);
                                    loadingView.stop();
                                    // Success is judged only by resultBitmap being non-null. The
                                    // broadcast is limited to this app's package by setPackage.
                                    if (resultBitmap != null) {
                                        Intent intent = new Intent("finish_clipboard_view");
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);
                                        finish();
                                        overridePendingTransition(0, AnimRes.exitAnim);
                                    } else {
                                        ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }).start();
                    // Recorded as soon as the worker starts, before its outcome is known.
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

        // The blur is recomputed only when the finger lifts, so each drag costs one blur of
        // originalBitmap rather than one per progress step. Example: releasing at 60 gives radius
        // 15. With the transparent background on, moving the seek bar changes nothing on screen.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    boolean is_select_transparent_bg = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("is_select_transparent_bg", false);
                    if (!is_select_transparent_bg) {
                        previewBitmap2 = applyBlur(originalBitmap, seekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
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


        // Adds another photo as a sticker. It closes whichever panel is open through that panel's
        // control and hides all four containers. Variants A, C and L then start the system image
        // picker with request 18, handled in onActivityResult; other variants broadcast
        // clipboard_add_photo within the package.
        addPhotoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (cropFrame.getVisibility() == View.VISIBLE) {
                        if (frameMenu.cancelButton != null) {
                            frameMenu.cancelButton.performClick();
                        }
                    } else if (bgPanel.getVisibility() == View.VISIBLE) {
                        if (bgFragment.cancelButton != null) {
                            bgFragment.cancelButton.performClick();
                        }
                    } else if (borderPanel.getVisibility() == View.VISIBLE) {
                        if (backgroundFragment.secondActionView != null) {
                            backgroundFragment.secondActionView.performClick();
                        }
                    } else if (filterLayout.getVisibility() == View.VISIBLE) {
                        if (effectController.confirmButton != null) {
                            effectController.confirmButton.performClick();
                        }
                    }
                    // The fragment references are dropped after the close clicks have run, so the
                    // next tab opening builds fresh fragments. backgroundFragment is kept.
                    frameMenu = null;
                    bgFragment = null;
                    effectController = null;
                    cropFrame.setVisibility(View.GONE);
                    bgPanel.setVisibility(View.GONE);
                    borderPanel.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);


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
                    // Adding a photo leaves every panel flag false. Only the first tab's icon is
                    // tinted, while its label takes colorNormal on every variant.
                    isDrawing = false;
                    bgActive = false;
                    borderActive = false;
                    frameActive = false;
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        actionIconOne.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        actionIconOne.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        actionIconOne.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                    }
                    actionLabelOne.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    actionIconTwo.setColorFilter(0xFFFFFFFF);
                    actionLabelTwo.setTextColor(getResources().getColor(ColorRes.labelColor));
                    actionIconThree.setColorFilter(0xFFFFFFFF);
                    actionLabelThree.setTextColor(getResources().getColor(ColorRes.labelColor));
                    actionIconFour.setColorFilter(0xFFFFFFFF);
                    actionLabelFour.setTextColor(getResources().getColor(ColorRes.labelColor));
                    actionIconFive.setColorFilter(0xFFFFFFFF);
                    actionLabelFive.setTextColor(getResources().getColor(ColorRes.labelColor));
                } catch (Exception exception) {

                }
            }
        });

        // Scale tab, working as a toggle. A click while isDrawing is set goes through backIcon,
        // which cancels the scale panel and clears the flags. Otherwise any other open panel is
        // closed through its own control, a new ClipboardRatioFragment is added under the tag
        // Scale, and only isDrawing is set.
        bottomRowTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isDrawing) {
                        backIcon.performClick();
                        return;
                    }
                    if (cropFrame.getVisibility() == View.VISIBLE) {
                        if (frameMenu.cancelButton != null) {
                            frameMenu.cancelButton.performClick();
                        }
                    } else if (bgPanel.getVisibility() == View.VISIBLE) {
                        if (bgFragment.cancelButton != null) {
                            bgFragment.cancelButton.performClick();
                        }
                    } else if (borderPanel.getVisibility() == View.VISIBLE) {
                        if (backgroundFragment.secondActionView != null) {
                            backgroundFragment.secondActionView.performClick();
                        }
                    } else if (filterLayout.getVisibility() == View.VISIBLE) {
                        if (effectController.confirmButton != null) {
                            effectController.confirmButton.performClick();
                        }
                    }
                    frameMenu = null;
                    bgFragment = null;
                    effectController = null;
                    cropFrame.setVisibility(View.VISIBLE);
                    bgPanel.setVisibility(View.GONE);
                    borderPanel.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);

                    frameMenu = new ClipboardRatioFragment();
                    frameMenu.setClipboardActivity(ClipboardActivity.this);
                    // The fragment is added only when the container is empty and no fragment
                    // tagged Scale exists, so repeated openings do not stack fragments.
                    // commitAllowingStateLoss avoids an exception when the state has already been
                    // saved, at the cost of the commit being dropped in that case.
                    if (getSupportFragmentManager().findFragmentById(ViewIds.scaleContainerId) == null && !frameMenu.isAdded() && getSupportFragmentManager().findFragmentByTag("Scale") == null) {
                        try {
                            getSupportFragmentManager().executePendingTransactions();
                            getSupportFragmentManager().beginTransaction().add(ViewIds.scaleContainerId, frameMenu, "Scale").commitAllowingStateLoss();
                        } catch (Exception exception) {

                        }
                    }
                    isDrawing = true;
                    bgActive = false;
                    borderActive = false;
                    frameActive = false;
                    // Tab colouring: this tab's icon takes colorAccent on variant A,
                    // colorSecondary on variant L and colorNormal otherwise, its label takes
                    // colorNormal, and the other four pairs go back to white and labelColor.
                    actionIconOne.setColorFilter(0xFFFFFFFF);
                    actionLabelOne.setTextColor(getResources().getColor(ColorRes.labelColor));
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        actionIconTwo.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        actionIconTwo.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        actionIconTwo.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                    }
                    actionLabelTwo.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    actionIconThree.setColorFilter(0xFFFFFFFF);
                    actionLabelThree.setTextColor(getResources().getColor(ColorRes.labelColor));
                    actionIconFour.setColorFilter(0xFFFFFFFF);
                    actionLabelFour.setTextColor(getResources().getColor(ColorRes.labelColor));
                    actionIconFive.setColorFilter(0xFFFFFFFF);
                    actionLabelFive.setTextColor(getResources().getColor(ColorRes.labelColor));
                } catch (Exception exception) {

                }
            }
        });


        // Background tab, with the same toggle scheme as the scale tab. With bgActive set, the
        // click goes through backIcon, which cancels the background panel. Otherwise open panels
        // are closed, a new ClipboardFragment is added under the tag Bg, and only bgActive is set.
        bgTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (bgActive) {
                        backIcon.performClick();
                        return;
                    }
                    if (cropFrame.getVisibility() == View.VISIBLE) {
                        if (frameMenu.cancelButton != null) {
                            frameMenu.cancelButton.performClick();
                        }
                    } else if (bgPanel.getVisibility() == View.VISIBLE) {
                        if (bgFragment.cancelButton != null) {
                            bgFragment.cancelButton.performClick();
                        }
                    } else if (borderPanel.getVisibility() == View.VISIBLE) {
                        if (backgroundFragment.secondActionView != null) {
                            backgroundFragment.secondActionView.performClick();
                        }
                    } else if (filterLayout.getVisibility() == View.VISIBLE) {
                        if (effectController.confirmButton != null) {
                            effectController.confirmButton.performClick();
                        }
                    }
                    frameMenu = null;
                    bgFragment = null;
                    effectController = null;
                    cropFrame.setVisibility(View.GONE);
                    bgPanel.setVisibility(View.VISIBLE);
                    borderPanel.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);

                    bgFragment = new ClipboardFragment();
                    bgFragment.setActivity(ClipboardActivity.this);
                    if (getSupportFragmentManager().findFragmentById(ViewIds.bgContainerId) == null && !bgFragment.isAdded() && getSupportFragmentManager().findFragmentByTag("Bg") == null) {
                        try {
                            getSupportFragmentManager().executePendingTransactions();
                            getSupportFragmentManager().beginTransaction().add(ViewIds.bgContainerId, bgFragment, "Bg").commitAllowingStateLoss();
                        } catch (Exception exception) {

                        }
                    }
                    isDrawing = false;
                    bgActive = true;
                    borderActive = false;
                    frameActive = false;
                    actionIconOne.setColorFilter(0xFFFFFFFF);
                    actionLabelOne.setTextColor(getResources().getColor(ColorRes.labelColor));
                    actionIconTwo.setColorFilter(0xFFFFFFFF);
                    actionLabelTwo.setTextColor(getResources().getColor(ColorRes.labelColor));
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        actionIconThree.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        actionIconThree.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        actionIconThree.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                    }
                    actionLabelThree.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    actionIconFour.setColorFilter(0xFFFFFFFF);
                    actionLabelFour.setTextColor(getResources().getColor(ColorRes.labelColor));
                    actionIconFive.setColorFilter(0xFFFFFFFF);
                    actionLabelFive.setTextColor(getResources().getColor(ColorRes.labelColor));
                } catch (Exception exception) {

                }
            }
        });


        // Border tab toggle. Unlike the other tabs it does not click the open panel's cancel or
        // confirm control. It only hides the other containers and overwrites their flags below, so
        // their fragments stay attached. A click with borderActive set hides the border panel and
        // clears the flag without going through backIcon.
        borderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // doneButton, both back handlers and the canvas tap rely on this branch: they
                    // set borderActive, or find it set, and click this tab to close the border
                    // panel.
                    if (borderActive) {
                        borderPanel.setVisibility(View.GONE);
                        borderActive = false;
                        return;
                    }
                    cropFrame.setVisibility(View.GONE);
                    bgPanel.setVisibility(View.GONE);
                    borderPanel.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.GONE);

                    // The single backgroundFragment instance is reused, so it must be assigned before
                    // this tab is used. It is added under the tag "Border" only while no such
                    // fragment is present.
                    if (getSupportFragmentManager().findFragmentById(ViewIds.borderContainerId) == null && !backgroundFragment.isAdded() && getSupportFragmentManager().findFragmentByTag("Border") == null) {
                        try {
                            getSupportFragmentManager().executePendingTransactions();
                            getSupportFragmentManager().beginTransaction().add(ViewIds.borderContainerId, backgroundFragment, "Border").commitAllowingStateLoss();
                        } catch (Exception exception) {

                        }
                    }

                    isDrawing = false;
                    bgActive = false;
                    borderActive = true;
                    frameActive = false;
                    actionIconOne.setColorFilter(0xFFFFFFFF);
                    actionLabelOne.setTextColor(getResources().getColor(ColorRes.labelColor));
                    actionIconTwo.setColorFilter(0xFFFFFFFF);
                    actionLabelTwo.setTextColor(getResources().getColor(ColorRes.labelColor));
                    actionIconThree.setColorFilter(0xFFFFFFFF);
                    actionLabelThree.setTextColor(getResources().getColor(ColorRes.labelColor));
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        actionIconFour.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        actionIconFour.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        actionIconFour.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                    }
                    actionLabelFour.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    actionIconFive.setColorFilter(0xFFFFFFFF);
                    actionLabelFive.setTextColor(getResources().getColor(ColorRes.labelColor));
                } catch (Exception exception) {

                }
            }
        });


        // Frame tab, with the same scheme as the scale tab. A click with frameActive set goes
        // through backIcon, which presses the frame panel's confirm control. Otherwise a new
        // ClipboardFrameFragment is added under the tag Frame and only frameActive is set.
        // onCreate clicks this tab in code when edit_open_frame is true.
        bottomRowFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (frameActive) {
                        backIcon.performClick();
                        return;
                    }
                    if (cropFrame.getVisibility() == View.VISIBLE) {
                        if (frameMenu.cancelButton != null) {
                            frameMenu.cancelButton.performClick();
                        }
                    } else if (bgPanel.getVisibility() == View.VISIBLE) {
                        if (bgFragment.cancelButton != null) {
                            bgFragment.cancelButton.performClick();
                        }
                    } else if (borderPanel.getVisibility() == View.VISIBLE) {
                        if (backgroundFragment.secondActionView != null) {
                            backgroundFragment.secondActionView.performClick();
                        }
                    } else if (filterLayout.getVisibility() == View.VISIBLE) {
                        if (effectController.confirmButton != null) {
                            effectController.confirmButton.performClick();
                        }
                    }
                    frameMenu = null;
                    bgFragment = null;
                    effectController = null;
                    cropFrame.setVisibility(View.GONE);
                    bgPanel.setVisibility(View.GONE);
                    borderPanel.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.VISIBLE);

                    effectController = new ClipboardFrameFragment();
                    effectController.setActivity(ClipboardActivity.this);
                    if (getSupportFragmentManager().findFragmentById(ViewIds.frameContainerId) == null && !effectController.isAdded() && getSupportFragmentManager().findFragmentByTag("Frame") == null) {
                        try {
                            getSupportFragmentManager().executePendingTransactions();
                            getSupportFragmentManager().beginTransaction().add(ViewIds.frameContainerId, effectController, "Frame").commitAllowingStateLoss();
                        } catch (Exception exception) {

                        }
                    }
                    isDrawing = false;
                    bgActive = false;
                    borderActive = false;
                    frameActive = true;
                    actionIconOne.setColorFilter(0xFFFFFFFF);
                    actionLabelOne.setTextColor(getResources().getColor(ColorRes.labelColor));
                    actionIconTwo.setColorFilter(0xFFFFFFFF);
                    actionLabelTwo.setTextColor(getResources().getColor(ColorRes.labelColor));
                    actionIconThree.setColorFilter(0xFFFFFFFF);
                    actionLabelThree.setTextColor(getResources().getColor(ColorRes.labelColor));
                    actionIconFour.setColorFilter(0xFFFFFFFF);
                    actionLabelFour.setTextColor(getResources().getColor(ColorRes.labelColor));
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        actionIconFive.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        actionIconFive.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        actionIconFive.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                    }
                    actionLabelFive.setTextColor(getResources().getColor(ColorRes.colorNormal));
                } catch (Exception exception) {

                }
            }
        });

        // Handles taps on the background picture. On finger-up with a sticker selected, the
        // selection chrome, the toolbar and any active border panel are dismissed. Otherwise an
        // open panel is closed by clicking its own tab, which the tab toggles turn into a close.
        // Returning true consumes every event, so imageView's own touch handling never runs.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (stickerView != null) {
                        if (stickerView.getIsShowBorder()) {
                            stickerView.setShowBorder(false);
                            stickerView.setShowIcons(false);
                            // borderActive is still true at this point, so the border tab's click
                            // takes its closing branch.
                            if (borderActive) {
                                borderTab.performClick();
                            }

                            toolScroll.setVisibility(View.GONE);
                        } else {
                            if (cropFrame.getVisibility() == View.VISIBLE) {
                                bottomRowTwo.performClick();
                            } else if (bgPanel.getVisibility() == View.VISIBLE) {
                                bgTab.performClick();
                            } else if (borderPanel.getVisibility() == View.VISIBLE) {
                                borderTab.performClick();
                            } else if (filterLayout.getVisibility() == View.VISIBLE) {
                                bottomRowFive.performClick();
                            }
                        }
                    }
                }
                return true;
            }

        });


        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            // Selecting a sticker closes an open scale, background or frame panel by clicking its
            // active tab, then shows the sticker toolbar. An open border panel stays open and its
            // controls are refreshed from the newly selected sticker. An open filter strip
            // re-highlights that sticker's filter type.
            @Override
            public void onStickerClicked(Sticker es) {
                try {
                    stickerView.setShowBorder(true);
                    stickerView.setShowIcons(true);

                    if (isDrawing) {
                        bottomRowTwo.performClick();
                    } else if (bgActive) {
                        bgTab.performClick();
                    } else if (frameActive) {
                        bottomRowFive.performClick();
                    }
                    toolScroll.setVisibility(View.VISIBLE);
                    if (borderPanel.getVisibility() == View.VISIBLE) {
                        // Every sticker added in this class wraps a FilteredImageDrawable; any
                        // other drawable would throw ClassCastException, which the catch ignores.
                        // The panel's progress control receives the border width and its width
                        // control receives the corner radius.
                        FilteredImageDrawable fid = (FilteredImageDrawable) es.getDrawable();
                        if (fid != null) {
                            if (backgroundFragment != null) {
                                backgroundFragment.setProgressValue(fid.getBorderWidth());
                                backgroundFragment.setWidthValue(fid.getCornerRadius());
                            }
                            // The border panel's options layout is shown only for alpha-mask
                            // stickers and hidden for the rest.
                            if (fid.isAlphaMask()) {
                                if (backgroundFragment != null) {
                                    backgroundFragment.showOptionsLayout();
                                }
                            } else {
                                if (backgroundFragment != null) {
                                    backgroundFragment.hideOptionsLayout();
                                }
                            }
                        }
                    }
                    // Filter types 0 to 6 map in order to panelOne through
                    // panelSeven, matching the values those buttons set. Any other type
                    // leaves the labels as they were. Clicking the button also reapplies the same
                    // type.
                    if (bottomScroll.getVisibility() == View.VISIBLE) {
                        FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                        int type = filterDrawable.getFilterType();
                        switch (type) {
                            case 0:
                                panelOne.performClick();
                                break;
                            case 1:
                                contentLayout.performClick();
                                break;
                            case 2:
                                panelThree.performClick();
                                break;
                            case 3:
                                panelFour.performClick();
                                break;
                            case 4:
                                panelFive.performClick();
                                break;
                            case 5:
                                panelSix.performClick();
                                break;
                            case 6:
                                panelSeven.performClick();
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

            // Deleting while the toolbar is up runs doneButton with borderActive set. That closes
            // the border panel, hides the toolbar and filter strip and resets the tints.
            @Override
            public void onStickerDeleted(Sticker es) {
                try {
                    if (toolScroll.getVisibility() == View.VISIBLE) {
                        borderActive = true;
                        doneButton.performClick();
                    }
                } catch (Exception e) {
                }
            }


            @Override
            public void onStickerMoved(Sticker es) {

            }
        });

        // Closes the colour picker without applying anything. The picker and its overlay are
        // hidden and all four panel flags cleared; neither pick-mode preference is touched.
        colorCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorView.setVisibility(View.GONE);
                rootLayout.setVisibility(View.GONE);
                isDrawing = false;
                bgActive = false;
                borderActive = false;
                frameActive = false;
                tintIconsAndCaptions();
            }
        });


        // Confirms the colour picked in colorView. Two preferences choose the target:
        // clipboard_bg_pick_color fills the background, and clipboard_border_pick_color colours
        // the current sticker's border. With neither set, the picker just closes.
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newColor = colorView.getColor();
                try {
                    boolean is_pick_bg_color = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("clipboard_bg_pick_color", false);
                    if (is_pick_bg_color) {
                        RectF bitmapRect = imageView.getBitmapRect();
                        if (bitmapRect != null) {
                            // RGB_565 has no alpha channel, so any transparency in the picked
                            // colour is lost. Example: a 1080x810 bitmap rectangle gives a
                            // 1080x810 solid bitmap for applyBitmap, whose blur leaves a single
                            // colour unchanged.
                            Bitmap bitmap = Bitmap.createBitmap((int) bitmapRect.width(), (int) bitmapRect.height(), Bitmap.Config.RGB_565);
                            bitmap.eraseColor(newColor);
                            applyBitmap(bitmap);
                        }
                        bgFragment.bgChanged = true;
                        // The transparent-background flag is cleared because a solid colour now
                        // fills the background; the save paths and the seek bar both read this
                        // flag.
                        PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("is_select_transparent_bg", false).apply();
                    }else {
                        boolean is_pick_border_color = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getBoolean("clipboard_border_pick_color", false);
                        if (is_pick_border_color) {
                            // A zero width or borderOpacity gets a default first, 25 and 150, and
                            // the same value is pushed to the border panel's matching control.
                            // Example: the first colour picked for a sticker with no border yields
                            // a 25-pixel border with radius 150.
                            if (borderWidth == 0) {
                                borderWidth = 25;

                                if (backgroundFragment != null) {
                                    backgroundFragment.setProgressValue(25);
                                }
                            }
                            if (borderOpacity == 0) {
                                borderOpacity = 150;

                                if (backgroundFragment != null) {
                                    backgroundFragment.setWidthValue(150);
                                }
                            }
                            // borderOpacity goes in as the corner radius, borderEnabled as the
                            // solid-colour flag and borderBitmap as the shader bitmap, in the
                            // order updateStickerAttributes expects.
                            updateStickerAttributes(borderWidth, borderOpacity, borderEnabled, newColor, borderBitmap);
                        }
                    }
                }catch (Exception e){

                }
                colorView.setVisibility(View.GONE);
                rootLayout.setVisibility(View.GONE);
                isDrawing = false;
                bgActive = false;
                borderActive = false;
                frameActive = false;
                tintIconsAndCaptions();
            }
        });

        // Ends sticker editing. It closes the border panel if active, hides the toolbar and filter
        // strip, removes the selection border and icons, resets the toolbar tints, and scrolls the
        // toolbar back to its start for the next selection.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (borderActive) {
                        borderTab.performClick();
                    }
                    toolScroll.setVisibility(View.GONE);
                    bottomScroll.setVisibility(View.GONE);
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                    tintIconsAndCaptions();
                    toolScroll.scrollTo(0, 0);
                } catch (Exception exception) {
                }
            }
        });

        // Border item in the sticker toolbar, working as a toggle. A visible border panel is
        // hidden. Otherwise the filter strip is closed, borderTab opens the panel, this item is
        // highlighted, and 200 ms later the panel's controls are loaded from the current sticker.
        borderToggleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (borderPanel != null && borderPanel.getVisibility() == View.VISIBLE) {
                        borderPanel.setVisibility(View.GONE);
                        tintIconsAndCaptions();
                        borderActive = false;
                        return;
                    }
                    if (bottomScroll.getVisibility() == View.VISIBLE) {
                        bottomScroll.setVisibility(View.GONE);
                    }
                    borderTab.performClick();
                    tintIconsAndCaptions();

                    if (ChannelChecker.isVariantA(getPackageName())) {
                        adjustIcon.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                        adjustLabel.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        adjustIcon.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                        adjustLabel.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        adjustIcon.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                        adjustLabel.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    // Wait for the border fragment to be attached before syncing its controls
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The current sticker is read after the delay, so the sticker selected
                            // when the runnable fires is the one whose values appear.
                            // showTouchBlockLayout runs whether or not a drawable was found.
                            if (stickerView != null) {
                                FilteredImageDrawable fid = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                                if (fid != null) {
                                    if (backgroundFragment != null) {
                                        backgroundFragment.setProgressValue(fid.getBorderWidth());
                                        backgroundFragment.setWidthValue(fid.getCornerRadius());
                                    }
                                    if (fid.isAlphaMask()) {
                                        if (backgroundFragment != null) {
                                            backgroundFragment.showOptionsLayout();
                                        }
                                    } else {
                                        if (backgroundFragment != null) {
                                            backgroundFragment.hideOptionsLayout();
                                        }
                                    }
                                }
                            }
                            if (backgroundFragment != null) {
                                backgroundFragment.showTouchBlockLayout();
                            }
                        }
                    }, 200L);
                } catch (Exception ignored) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens ClipboardShapeActivity for the current sticker. Bitmaps cross over through static
        // setters: a copy of the background preview and the sticker's frame bitmap. The current
        // shape index goes along as select_position. onResume later applies any path found under
        // clipboard_shape_result_file_path to the current sticker.
        shapeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (borderPanel.getVisibility() == View.VISIBLE) {
                        borderToggleTab.performClick();
                    }
                    if (bottomScroll.getVisibility() == View.VISIBLE) {
                        bottomScroll.setVisibility(View.GONE);
                    }
                    tintIconsAndCaptions();

                    ClipboardShapeActivity.setBlankBitmap(getBitmapCopy());
                    ClipboardShapeActivity.setSourceBitmap(getResultBitmap());
                    Intent intent = new Intent(ClipboardActivity.this, ClipboardShapeActivity.class);
                    intent.putExtra("select_position", stickerView.getShapeItemSelectPosition());
                    startActivity(intent);
                    overridePendingTransition(AnimRes.enterAnim, 0);
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
                // borderActive is cleared even when launching failed and the error toast appeared.
                borderActive = false;
            }
        });

        // Opens CutOutEditActivity for the current sticker. Its frame and displayed bitmap are
        // passed through static fields, the rotation is set to 0, BitmapLoader.dirtyFlag is
        // cleared, and is_enter_from_sticker is set to false. On return, onResume looks for
        // cutout_temp.png in the files directory and swaps it in.
        cutOutTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (borderPanel.getVisibility() == View.VISIBLE) {
                        borderToggleTab.performClick();
                    }
                    if (bottomScroll.getVisibility() == View.VISIBLE) {
                        bottomScroll.setVisibility(View.GONE);
                    }
                    tintIconsAndCaptions();

                    PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("is_enter_from_sticker", false).apply();

                    FilteredImageDrawable stickerDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();

                    // Bitmap.createBitmap of a whole immutable bitmap may return that same object,
                    // so these static fields can share pixels with the sticker's own bitmaps.
                    CutOutEditActivity.sourceBitmap = Bitmap.createBitmap(stickerDrawable.getFrame());

                    CutOutEditActivity.previewBitmap = Bitmap.createBitmap(stickerDrawable.getBitmap());

                    CutOutEditActivity.rotationDegrees = 0;

                    BitmapLoader.dirtyFlag = false;
                    Intent intent = new Intent(ClipboardActivity.this, CutOutEditActivity.class);
                    startActivity(intent);
                    overridePendingTransition(AnimRes.enterAnimSecondary, 0);
                } catch (Exception | OutOfMemoryError exception) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
                borderActive = false;
            }
        });

        // Filter strip toggle in the sticker toolbar. An open strip is closed. Otherwise the
        // border panel is closed, this item is highlighted, the strip opens, and the sticker's
        // current filter type is selected again by clicking its button, which also re-applies that
        // same type.
        layerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (bottomScroll.getVisibility() == View.VISIBLE) {
                        bottomScroll.setVisibility(View.GONE);
                        tintIconsAndCaptions();
                        return;
                    }
                    if (borderPanel.getVisibility() == View.VISIBLE) {
                        borderToggleTab.performClick();
                    }
                    tintIconsAndCaptions();

                    if (ChannelChecker.isVariantA(getPackageName())) {
                        iconD.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                        titleText.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        iconD.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                        titleText.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        iconD.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                        titleText.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }

                    bottomScroll.setVisibility(View.VISIBLE);

                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    int type = filterDrawable.getFilterType();
                    switch (type) {
                        case 0:
                            panelOne.performClick();
                            break;
                        case 1:
                            contentLayout.performClick();
                            break;
                        case 2:
                            panelThree.performClick();
                            break;
                        case 3:
                            panelFour.performClick();
                            break;
                        case 4:
                            panelFive.performClick();
                            break;
                        case 5:
                            panelSix.performClick();
                            break;
                        case 6:
                            panelSeven.performClick();
                            break;
                        default:
                            break;
                    }
                } catch (Exception exception) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
                borderActive = false;
            }
        });

        // Moves the current sticker one step up in stickerList, treating the last index as the
        // top. Example: with three stickers and the current one at index 1, indices 1 and 2 are
        // swapped. With an empty list indexOf gives -1, which equals size - 1, so the top toast
        // appears.
        bottomPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    tintIconsAndCaptions();

                    if (ChannelChecker.isVariantA(getPackageName())) {
                        cancelButton.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                        captionFive.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        cancelButton.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                        captionFive.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        cancelButton.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                        captionFive.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }

                    // The index is looked up by identity of the current sticker in the view's
                    // public list. The bounds check is the only guard before the swap.
                    int index = stickerView.stickerList.indexOf(stickerView.getCurrentSticker());
                    if (index == stickerView.stickerList.size() - 1) {
                        ToastUtils2.makeText(ClipboardActivity.this, "Already at the top", Toast.LENGTH_SHORT).show();
                    } else {
                        stickerView.swapStickers(index, index + 1);
                    }
                } catch (Exception exception) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
                borderActive = false;
            }
        });

        // Moves the current sticker one step toward index 0, the bottom. Example: a current
        // sticker at index 2 swaps with index 1; at index 0 a toast reports it is already at the
        // bottom.
        layerDownTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    tintIconsAndCaptions();

                    if (ChannelChecker.isVariantA(getPackageName())) {
                        iconF.setColorFilter(getResources().getColor(ColorRes.colorAccent));
                        captionSix.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        iconF.setColorFilter(getResources().getColor(ColorRes.colorSecondary));
                        captionSix.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        iconF.setColorFilter(getResources().getColor(ColorRes.colorNormal));
                        captionSix.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }

                    int index = stickerView.stickerList.indexOf(stickerView.getCurrentSticker());
                    if (index == 0) {
                        ToastUtils2.makeText(ClipboardActivity.this, "Already at the bottom", Toast.LENGTH_SHORT).show();
                    } else {
                        stickerView.swapStickers(index, index - 1);
                    }
                } catch (Exception exception) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
                borderActive = false;
            }
        });

        // Deletes the current sticker, then runs doneButton to hide the toolbar, filter strip and
        // selection chrome. Each view is null-checked, since this handler has no try block.
        deleteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stickerView != null) {
                    stickerView.deleteCurrentSticker();
                }
                if (doneButton != null) {
                    doneButton.performClick();
                }
            }
        });

        // Filter buttons 0 to 6 share one pattern: clear every label highlight, highlight this
        // button's label in the variant colour, set the current sticker's filter type and redraw
        // stickerView. Without a current sticker the call throws and the error toast appears. This
        // button sets type 0 and highlights cropLabel.
        panelOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        cropLabel.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        cropLabel.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        cropLabel.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    filterDrawable.setFilterType(0);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Type 1, highlighting labelTwo; onStickerClicked and layerTab click this view for a
        // sticker whose type is 1.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        labelTwo.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        labelTwo.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        labelTwo.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    filterDrawable.setFilterType(1);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Type 2, highlighting labelThree.
        panelThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        labelThree.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        labelThree.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        labelThree.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    filterDrawable.setFilterType(2);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Type 3, highlighting formatLabel.
        panelFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        formatLabel.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        formatLabel.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        formatLabel.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    filterDrawable.setFilterType(3);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Type 4, highlighting labelFive.
        panelFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        labelFive.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        labelFive.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        labelFive.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    filterDrawable.setFilterType(4);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Type 5, highlighting labelSix.
        panelSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        labelSix.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        labelSix.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        labelSix.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    filterDrawable.setFilterType(5);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Type 6, highlighting hintLabel, the last type the switches in onStickerClicked and
        // layerTab map.
        panelSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setLabelsWhite();
                    if (ChannelChecker.isVariantA(getPackageName())) {
                        hintLabel.setTextColor(getResources().getColor(ColorRes.colorAccent));
                    } else if (ChannelChecker.isVariantL(getPackageName())) {
                        hintLabel.setTextColor(getResources().getColor(ColorRes.colorSecondary));
                    } else {
                        hintLabel.setTextColor(getResources().getColor(ColorRes.colorNormal));
                    }
                    FilteredImageDrawable filterDrawable = (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
                    filterDrawable.setFilterType(6);
                    stickerView.invalidate();
                } catch (Exception e) {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    // 按比例居中裁剪原图并刷新预览；裁剪失败时加大边距重试，最终失败则忽略
    public void applyAspectRatio(float aspectRatio) {
        // The branches compare with ==, so aspectRatio must be exactly one of the float
        // expressions tested here: -1, 1, 0.8, 4f / 3, 2, 2f / 3, 2.66, 16f / 9, 9f / 16, 3f / 4
        // or 1.5. Any other value crops nothing but still resizes the sticker layer. Each branch
        // crops sourceBitmap2, stores the crop in originalBitmap, shows its blur, and points
        // frameView's clip at the new bitmap rectangle.
        if (aspectRatio == -1f) {
            try {
                // -1 means no crop: the whole of sourceBitmap2 is used, which brings back the full
                // picture after an earlier crop.
                Bitmap cropped = Bitmap.createBitmap(sourceBitmap2);
                originalBitmap = Bitmap.createBitmap(cropped);
                // The seek bar progress is integer-divided by 4 before reaching applyBlur.
                // Progress 50 gives 12, and progress 0 to 3 gives 0. Every branch uses this same
                // value.
                previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                imageView.setImageBitmap(previewBitmap2);
                frameView.setClipRectF(imageView.getBitmapRect());
                frameView.invalidate();
            } catch (Exception | OutOfMemoryError e) {
            }
        } else if (aspectRatio == 1f) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            try {
                // Square: the shorter side is kept and the longer one trimmed evenly on both
                // sides. Example: 1080x810 gives size 810 at x = (1080 - 810) / 2 = 135, and
                // 810x1080 gives size 810 at y = 135.
                int size = Math.min(width, height);
                if (width >= height) {
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - size) / 2, 0, size, size);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } else {
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, 0, (height - size) / 2, size, size);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                }
            } catch (Exception | OutOfMemoryError e) {
            }
        } else if (aspectRatio == 0.8f) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            // 4:5 on a landscape or square image uses the full height. Example: 1080x810 gives
            // round(810 * 4 / 5) = 648 wide at x = (1080 - 648) / 2 = 216.
            if (width >= height) {
                try {
                    clipW = Math.round(height * 4f / 5);
                    clipH = height;
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, 0, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            } else {
                // p is height over width. Portrait images are cropped to the full height minus a
                // margin, and the width follows from the ratio; images with p of 2.05 or more
                // start with a larger margin. Each failed attempt adds 50dp to the margin, and
                // only the third attempt clamps a width wider than the image.
                double p = height * 1.0f / width;
                try {
                    if (p >= 2.05) {
                        clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 4f / 5);
                        clipH = height - DensityUtil.dp2px(150.0f);
                    } else {
                        clipW = Math.round((height - DensityUtil.dp2px(100.0f)) * 4f / 5);
                        clipH = height - DensityUtil.dp2px(100.0f);
                    }
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    // originalBitmap is assigned before blurring. If applyBlur or a later step
                    // throws, the next attempt overwrites both fields. After the last attempt
                    // fails, originalBitmap may hold a crop that the preview does not show.
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        if (p >= 2.05) {
                            clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 4f / 5);
                            clipH = height - DensityUtil.dp2px(200.0f);
                        } else {
                            clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 4f / 5);
                            clipH = height - DensityUtil.dp2px(150.0f);
                        }
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            if (p >= 2.05) {
                                clipW = Math.round((height - DensityUtil.dp2px(250.0f)) * 4f / 5);
                                clipH = height - DensityUtil.dp2px(250.0f);
                            } else {
                                clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 4f / 5);
                                clipH = height - DensityUtil.dp2px(200.0f);
                            }
                            // Example, assuming dp2px(250) returns 750: a 1080x2340 image (p about
                            // 2.17) asks for 1590 tall and round(1590 * 0.8) = 1272 wide. Since
                            // 1272 exceeds 1080, the crop becomes 1080 x round(1080 * 1.25) = 1350
                            // at y = (2340 - 1350) / 2 = 495.
                            if (clipW > width) {
                                clipW = width;
                                clipH = Math.round(width * 5f / 4);
                            }
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            }
        } else if (aspectRatio == 4f / 3) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            if (width >= height) {
                try {
                    clipW = width - DensityUtil.dp2px(20.0f);
                    clipH = Math.round(clipW / 4f * 3);
                    // The crop fits vertically only while (width - margin) * 3 / 4 stays within
                    // height. With dp2px(20) = 60, a 1080x1000 image gives 1020x765 at (30, 117),
                    // where 117.5 is truncated by the integer division. A 2000x1000 image gives
                    // heights of 1455, 1275 and 1163 over the three margins, so the third attempt
                    // is limited to the full height.
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        clipW = width - DensityUtil.dp2px(100.0f);
                        clipH = Math.round(clipW / 4f * 3);
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            clipW = width - DensityUtil.dp2px(150.0f);
                            clipH = Math.round(clipW / 4f * 3);
                            if (clipH > height) {
                                clipH = height;
                                clipW = Math.round(height * 4f / 3);
                            }
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            } else {
                // Portrait 4:3 uses the full width and a centred band. Example: 1080x2340 gives
                // 1080 x round(1080 * 0.75) = 810 at y = 765.
                try {
                    clipW = width;
                    clipH = Math.round(clipW / 4f * 3);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, 0, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            }
        } else if (aspectRatio == 2f) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            // 2:1 on a landscape image uses the same margin scheme as 4:3. Example with dp2px(20)
            // returning 60: 1080x810 gives 1020 x 510 at (30, 150).
            if (width >= height) {
                try {
                    clipW = width - DensityUtil.dp2px(20.0f);
                    clipH = Math.round(clipW / 2f * 1);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        clipW = width - DensityUtil.dp2px(100.0f);
                        clipH = Math.round(clipW / 2f * 1);
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            clipW = width - DensityUtil.dp2px(150.0f);
                            clipH = Math.round(clipW / 2f * 1);
                            if (clipH > height) {
                                clipH = height;
                                clipW = Math.round(height * 2f);
                            }
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            } else {
                // Portrait 2:1 uses the full width and half that as height. Example: 1080x2340
                // gives 1080x540 at y = 900.
                try {
                    clipW = width;
                    clipH = Math.round(clipW / 2f * 1);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, 0, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            }
        } else if (aspectRatio == 2f / 3) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            // 2:3 on a landscape image uses the full height. Example: 1080x810 gives round(810 * 2
            // / 3) = 540 wide at x = 270.
            if (width >= height) {
                try {
                    clipH = height;
                    clipW = Math.round(clipH * 2f / 3);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, 0, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            } else {
                // Portrait 2:3 follows the 4:5 margin scheme. Example with dp2px(100) returning
                // 300: 1080x1920 (p about 1.78) gives 1620 tall and 1080 wide at (0, 150).
                double p = height * 1.0f / width;
                try {
                    if (p >= 2.05) {
                        clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 2f / 3);
                        clipH = height - DensityUtil.dp2px(150.0f);
                    } else {
                        clipW = Math.round((height - DensityUtil.dp2px(100.0f)) * 2f / 3);
                        clipH = height - DensityUtil.dp2px(100.0f);
                    }
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        if (p >= 2.05) {
                            clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 2f / 3);
                            clipH = height - DensityUtil.dp2px(200.0f);
                        } else {
                            clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 2f / 3);
                            clipH = height - DensityUtil.dp2px(150.0f);
                        }
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            if (p >= 2.05) {
                                clipW = Math.round((height - DensityUtil.dp2px(250.0f)) * 2f / 3);
                                clipH = height - DensityUtil.dp2px(250.0f);
                            } else {
                                clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 2f / 3);
                                clipH = height - DensityUtil.dp2px(200.0f);
                            }
                            if (clipW > width) {
                                clipW = width;
                                clipH = Math.round(width * 3f / 2);
                            }
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            }
        } else if (aspectRatio == 2.66f) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            // 2.66:1 on a landscape image. Example with dp2px(20) returning 60: 1920x1080 gives
            // 1860 x round(1860 / 2.66) = 699 at (30, 190).
            if (width >= height) {
                try {
                    clipW = width - DensityUtil.dp2px(20.0f);
                    clipH = Math.round(clipW / 2.66f * 1);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        clipW = width - DensityUtil.dp2px(100.0f);
                        clipH = Math.round(clipW / 2.66f * 1);
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            clipW = width - DensityUtil.dp2px(150.0f);
                            clipH = Math.round(clipW / 2.66f * 1);
                            if (clipH > height) {
                                clipH = height;
                                clipW = Math.round(height * 2.66f);
                            }
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            } else {
                // Portrait 2.66:1 uses the full width. Example: 1080x2340 gives 1080 x round(1080
                // / 2.66) = 406 at y = 967.
                try {
                    clipW = width;
                    clipH = Math.round(clipW / 2.66f * 1);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, 0, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            }
        } else if (aspectRatio == 16f / 9) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            // 16:9 on a landscape image. Example with dp2px(20) returning 60: 1920x1080 gives 1860
            // x round(1046.25) = 1046 at (30, 17).
            if (width >= height) {
                try {
                    clipW = width - DensityUtil.dp2px(20.0f);
                    clipH = Math.round(clipW / 16.0f * 9);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        clipW = width - DensityUtil.dp2px(100.0f);
                        clipH = Math.round(clipW / 16.0f * 9);
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            clipW = width - DensityUtil.dp2px(150.0f);
                            clipH = Math.round(clipW / 16.0f * 9);
                            if (clipH > height) {
                                clipH = height;
                                clipW = Math.round(height * 16f / 9);
                            }
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            } else {
                // Portrait 16:9 uses the full width. Example: 1080x2340 gives 1080 x round(607.5)
                // = 608 at y = 866.
                try {
                    clipW = width;
                    clipH = Math.round(clipW / 16.0f * 9);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, 0, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            }
        } else if (aspectRatio == 9f / 16) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            // 9:16 on a landscape image uses the full height. Example: 1920x1080 gives
            // round(607.5) = 608 wide at x = 656.
            if (width >= height) {
                try {
                    clipH = height;
                    clipW = Math.round(clipH * 9f / 16);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, 0, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            } else {
                // Portrait 9:16 follows the 4:5 margin scheme. Example with dp2px(100) returning
                // 300: 1080x1920 gives 1620 tall and round(911.25) = 911 wide at (84, 150).
                double p = height * 1.0f / width;
                try {
                    if (p >= 2.05) {
                        clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 9f / 16);
                        clipH = height - DensityUtil.dp2px(150.0f);
                    } else {
                        clipW = Math.round((height - DensityUtil.dp2px(100.0f)) * 9f / 16);
                        clipH = height - DensityUtil.dp2px(100.0f);
                    }
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        if (p >= 2.05) {
                            clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 9f / 16);
                            clipH = height - DensityUtil.dp2px(200.0f);
                        } else {
                            clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 9f / 16);
                            clipH = height - DensityUtil.dp2px(150.0f);
                        }
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            if (p >= 2.05) {
                                clipW = Math.round((height - DensityUtil.dp2px(250.0f)) * 9f / 16);
                                clipH = height - DensityUtil.dp2px(250.0f);
                            } else {
                                clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 9f / 16);
                                clipH = height - DensityUtil.dp2px(200.0f);
                            }
                            if (clipW > width) {
                                clipW = width;
                                clipH = Math.round(width * 16f / 9);
                            }
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            }
        } else if (aspectRatio == 3f / 4) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            // 3:4 on a landscape image uses the full height. Example: 1080x810 gives round(607.5)
            // = 608 wide at x = 236.
            if (width >= height) {
                try {
                    clipH = height;
                    clipW = Math.round(clipH * 3f / 4);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, 0, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            } else {
                // Portrait 3:4 follows the 4:5 margin scheme. Example with dp2px(100) returning
                // 300: 1080x1440 (p about 1.33) gives 1140 tall and 855 wide at (112, 150).
                double p = height * 1.0f / width;
                try {
                    if (p >= 2.05) {
                        clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 3f / 4);
                        clipH = height - DensityUtil.dp2px(150.0f);
                    } else {
                        clipW = Math.round((height - DensityUtil.dp2px(100.0f)) * 3f / 4);
                        clipH = height - DensityUtil.dp2px(100.0f);
                    }
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        if (p >= 2.05) {
                            clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 3f / 4);
                            clipH = height - DensityUtil.dp2px(200.0f);
                        } else {
                            clipW = Math.round((height - DensityUtil.dp2px(150.0f)) * 3f / 4);
                            clipH = height - DensityUtil.dp2px(150.0f);
                        }
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            if (p >= 2.05) {
                                clipW = Math.round((height - DensityUtil.dp2px(250.0f)) * 3f / 4);
                                clipH = height - DensityUtil.dp2px(250.0f);
                            } else {
                                clipW = Math.round((height - DensityUtil.dp2px(200.0f)) * 3f / 4);
                                clipH = height - DensityUtil.dp2px(200.0f);
                            }
                            if (clipW > width) {
                                clipW = width;
                                clipH = Math.round(width * 4f / 3);
                            }
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            }
        } else if (aspectRatio == 1.5f) {
            int width = sourceBitmap2.getWidth();
            int height = sourceBitmap2.getHeight();
            int clipW;
            int clipH;
            // 3:2 on a landscape image. Example with dp2px(20) returning 60: 1080x810 gives 1020 x
            // 680 at (30, 65).
            if (width >= height) {
                try {
                    clipW = width - DensityUtil.dp2px(20.0f);
                    clipH = Math.round(clipW / 3f * 2);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        clipW = width - DensityUtil.dp2px(100.0f);
                        clipH = Math.round(clipW / 3f * 2);
                        Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                        originalBitmap = Bitmap.createBitmap(cropped);
                        previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                        imageView.setImageBitmap(previewBitmap2);
                        frameView.setClipRectF(imageView.getBitmapRect());
                        frameView.invalidate();
                    } catch (Exception | OutOfMemoryError ee) {
                        try {
                            clipW = width - DensityUtil.dp2px(150.0f);
                            clipH = Math.round(clipW / 3f * 2);
                            if (clipH > height) {
                                clipH = height;
                                clipW = Math.round(height * 3f / 2);
                            }
                            Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, (width - clipW) / 2, (height - clipH) / 2, clipW, clipH);
                            originalBitmap = Bitmap.createBitmap(cropped);
                            previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                            imageView.setImageBitmap(previewBitmap2);
                            frameView.setClipRectF(imageView.getBitmapRect());
                            frameView.invalidate();
                        } catch (Exception | OutOfMemoryError eee) {
                        }
                    }
                }
            } else {
                // Portrait 3:2 uses the full width. Example: 1080x2340 gives 1080x720 at y = 810.
                try {
                    clipW = width;
                    clipH = Math.round(clipW / 3f * 2);
                    Bitmap cropped = BitmapUtil.cropBitmap(sourceBitmap2, 0, (height - clipH) / 2, clipW, clipH);
                    originalBitmap = Bitmap.createBitmap(cropped);
                    previewBitmap2 = applyBlur(cropped, opacitySeekBar.getProgress() / 4);
                    imageView.setImageBitmap(previewBitmap2);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    frameView.invalidate();
                } catch (Exception | OutOfMemoryError e) {
                }
            }
        }
        // Runs for every ratio, including unmatched ones, so the sticker layer follows the new
        // bitmap rectangle 400 ms later.
        syncStickerSizeToBitmap();
    }


    // 设置贴纸属性
    public void updateStickerAttributes(int borderWidth, int cornerRadius, boolean isAsset,
                                        int selectedColor, Bitmap originalBackgroundBitmap) {
        // Applies border width, corner radius, solid-colour flag, border colour and shader bitmap
        // to the current sticker's drawable. It then wraps that same drawable in a new StickerItem
        // and replaces the current sticker with it. Without a current sticker or drawable nothing
        // happens, and any exception is ignored.
        try {
            Sticker currentSticker = stickerView.getCurrentSticker();
            if (currentSticker != null) {
                FilteredImageDrawable drawable = (FilteredImageDrawable) currentSticker.getDrawable();
                if (drawable != null) {
                    drawable.setBorderWidth(borderWidth);
                    drawable.setCornerRadius(cornerRadius);
                    drawable.setSolidColor(isAsset);
                    drawable.setBorderColor(selectedColor);
                    drawable.setShaderBitmap(originalBackgroundBitmap);
                    // 强制刷新贴纸
                    drawable.invalidateSelf();
                    StickerItem sticker = new StickerItem(drawable);
                    stickerView.replace(sticker);
                }
            }
        } catch (Exception ignore) {
        }
    }


    /**
     * Shows the colour picker once the panel that opened it has closed and the canvas has its new
     * size: the ring samples a copy of the canvas as the screen then shows it.
     */
    public void showColorPicker() {
        canvasContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself on its first call, so only the next layout change of
                // canvasContainer triggers a capture. If the canvas never changes size, the picker
                // stays hidden.
                canvasContainer.removeOnLayoutChangeListener(this);
                // Posting defers the capture until the layout callback has returned.
                canvasContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        colorView.setAbsorbBitmap(BitmapUtil.viewToBitmap(canvasContainer));
                        colorView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }


    // 调整贴纸大小
    public void syncStickerSizeToBitmap() {
        // The 400 ms delay lets a newly set bitmap, or a panel that just opened or closed, reach a
        // layout before the rectangle is read; each call schedules its own resize. The null check
        // covers runs after onDestroy, which sets imageView to null. Example: a 1080x810.6
        // rectangle sizes stickerView to 1080x810.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imageView == null) return;
                RectF bitmapRect = imageView.getBitmapRect();
                if (bitmapRect != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
                    params.width = (int) bitmapRect.width();
                    params.height = (int) bitmapRect.height();
                    stickerView.setLayoutParams(params);
                }
            }
        }, 400);
    }


    // 隐藏确认按钮面板方法
    public void hideConfirmPanel() {
        // Closes the background panel through its fragment's cancel control, then clears bgActive.
        // bgFragment must still be set, which holds only while the background panel is open.
        if (bgFragment.cancelButton != null) {
            bgFragment.cancelButton.performClick();
        }
        bgActive = false;
    }


    // 显示退出弹窗
    public void showExitDialog() {

        // Builds the exit confirmation from dialog_exit. No only dismisses; Yes finishes the
        // screen and records from_homepage_clipboard. The window is 305dp wide, vertically centred
        // and transparent behind its content, and it can be cancelled with back but not by a touch
        // outside.
        View layoutDialog = View.inflate(this, LayoutRes.dialog_exit, null);
        final TextView tvYes = layoutDialog.findViewById(ViewIds.tv_yes);
        final TextView tvNo = layoutDialog.findViewById(ViewIds.tv_no);
        TextView tvTitle = layoutDialog.findViewById(ViewIds.tv_title);
        tvTitle.setText(StringRes.exit_tip);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(layoutDialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The title divider is looked up by resource name. If the platform has none, no view is
        // found and the tint is skipped.
        View titleDivider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));

        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
                overridePendingTransition(0, AnimRes.exit_anim);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this);
                sp.edit().putBoolean("from_homepage_clipboard", true).apply();
            }
        });
        try {
            dialog.show();
            // Attributes are applied after show(). If this throws, the dialog keeps its default
            // size, and the exception is ignored.
            android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            p.width = Math.round(DensityUtil.dpToPx(305));
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            p.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(p);
        } catch (Exception ignore) {
        }
    }


    // 确认背景调整：显示处理后的图片
    public void applyEffectAndClose() {
        // Confirms the background panel. originalBitmap is blurred at the seek bar radius into
        // previewBitmap and shown, the panel is hidden, the fragment removed and bgActive cleared.
        // commit() throws IllegalStateException once the activity state has been saved, so this
        // has to run while the screen is active.
        previewBitmap = applyBlur(originalBitmap, opacitySeekBar.getProgress() / 4);
        imageView.setImageBitmap(previewBitmap);
        bgPanel.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().remove(bgFragment).commit();
        bgActive = false;
    }


    // 恢复原图方法
    public void restoreOriginalBitmap() {
        // The canvas keeps the picture it shows (originalBitmap); the panel only closes.
        bgPanel.setVisibility(View.GONE);
        // Same teardown as applyEffectAndClose without a new blur. bgFragment must still be set
        // for the removal.
        getSupportFragmentManager().beginTransaction().remove(bgFragment).commit();
        bgActive = false;
    }


    // 隐藏边框面板
    public void hideOptionPanel() {
        // Hides the border panel and clears borderActive; closeOptionPanel does exactly the same.
        // The fragment stays attached, so the next borderTab opening finds it and skips adding it.
        borderPanel.setVisibility(View.GONE);
        borderActive = false;
    }


    // 关闭面板的通用方法
    public void closeOptionPanel() {
        // Same two steps as hideOptionPanel.
        borderPanel.setVisibility(View.GONE);
        borderActive = false;
    }


    // 应用边框效果
    public void applyCartoonFrame(int effectIndex, String effectName) {
        // 获取所有资源文件
        List<File> outputFile = FileUtil.listFiles(effectName);

        // Builds the frame for template effectIndex from the image files in effectName. Files are
        // found by name, each piece is scaled to the displayed bitmap rectangle keeping its aspect
        // ratio, and frameView receives eight visibility flags and eight bitmaps. Throughout this
        // class the slots line up with file names as leftTop, top, rightTop, left, right,
        // leftBottom, bottom, rightBottom (0 to 7).
        List<String> paths = new ArrayList<>();

        for (int i = 0; i < outputFile.size(); i++) {
            paths.add(outputFile.get(i).getAbsolutePath());
        }

        // Every template except 0 reads this rectangle's size, so the image must be displayed. An
        // index above 10 leaves the clip rectangle set and the pieces unchanged.
        RectF rectF = imageView.getBitmapRect();

        // 设置画布大小
        frameView.setClipRectF(rectF);

        Bitmap topBitmap = null;
        Bitmap bottomBitmap = null;
        Bitmap leftBitmap = null;
        Bitmap rightBitmap = null;

        String lb = null;

        Bitmap cLTBitmap = null;
        Bitmap cTRBitmap = null;
        Bitmap cBLBitmap = null;
        Bitmap cBRBitmap = null;

        String ld = null;
        String rd = null;
        String rb = null;
        switch (effectIndex) {
            case 0: // 无效果
                // 清除裁剪区域
                adReady = false;
                // Template 0 removes the frame by setting the clip rectangle to null; the piece
                // bitmaps are not replaced.
                frameView.setClipRectF(null);
                frameView.invalidate();
                break;
            case 1: // 水平

                adReady = false;

                // Two-file templates expect exactly the two pieces and tell them apart by whether
                // the first path contains the expected name. With fewer than two files, get(1)
                // throws IndexOutOfBoundsException, which this method does not catch.
                if(paths.get(0).contains("left.png")){  //左、右边
                    leftBitmap = BitmapFactory.decodeFile(paths.get(0));
                    rightBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    leftBitmap = BitmapFactory.decodeFile(paths.get(1));
                    rightBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                // Side pieces are fitted to the rectangle's height. Example: an 810-pixel-high
                // rectangle and a 60x600 left piece give (int)(60 * 810 / 600) = 81 x 810.
                int lbWidth = (int)(leftBitmap.getWidth() * (rectF.height() / leftBitmap.getHeight()));
                // 处理左边
                Bitmap leftAdjusted = Bitmap.createScaledBitmap(leftBitmap,
                        lbWidth, (int) rectF.height(), true);

                // 处理右边
                int rbWidth = (int)(rightBitmap.getWidth() * (rectF.height() / rightBitmap.getHeight()));

                Bitmap rightAdjusted = Bitmap.createScaledBitmap(rightBitmap,
                        rbWidth, (int) rectF.height(), true);

                frameView.setCornerVisibility(false, false, false, true, true, false, false, false);

                frameView.setBitmaps(null, null,null,leftAdjusted,rightAdjusted,null,null,null
                );
                frameView.invalidate();

                break;
            case 2: // 垂直

                adReady = true;

                if(paths.get(0).contains("top.png")){  //上、下
                    topBitmap = BitmapFactory.decodeFile(paths.get(0));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    topBitmap = BitmapFactory.decodeFile(paths.get(1));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                // Top and bottom pieces are fitted to the rectangle's width. Example: a 1080-wide
                // rectangle and a 720x120 top piece give 1080 x (int)(120 * 1080 / 720) = 180.
                int toHeight = (int)(topBitmap.getHeight() * (rectF.width() / topBitmap.getWidth()));
                // 处理上边
                Bitmap topAdjusted = Bitmap.createScaledBitmap(topBitmap,
                        (int) rectF.width(), toHeight, true);

                // 处理下边
                int beHeight = (int)(bottomBitmap.getHeight() * (rectF.width() / bottomBitmap.getWidth()));

                Bitmap bottomAdjusted = Bitmap.createScaledBitmap(bottomBitmap,
                        (int) rectF.width(), beHeight, true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, topAdjusted, null,
                        null, null, null, bottomAdjusted, null);

                frameView.invalidate();

                break;
            case 3:

                adReady = true;

                if(paths.get(0).contains("leftTop.png")){  //左上、右上角
                    leftBitmap = BitmapFactory.decodeFile(paths.get(0));
                    rightBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    leftBitmap = BitmapFactory.decodeFile(paths.get(1));
                    rightBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                // Template 3 places two half-width pieces: the one whose name contains leftTop in
                // slot 0 and the other in slot 7. Example: 1080 wide and a 400x300 piece give 540
                // x (int)(300 * 540 / 400) = 405.
                int ldHeight = (int)(leftBitmap.getHeight() * ((rectF.width()/2) / leftBitmap.getWidth()));
                // 处理左上角
                Bitmap topLeftAdjusted = Bitmap.createScaledBitmap(leftBitmap,
                        (int) rectF.width() / 2, ldHeight, true);

                // 处理右上角
                int rdHeight = (int)(rightBitmap.getHeight() * ((rectF.width()/2) / rightBitmap.getWidth()));

                Bitmap topRightAdjusted = Bitmap.createScaledBitmap(rightBitmap,
                        (int) rectF.width() / 2, rdHeight, true);

                frameView.setCornerVisibility(true, false, false, false, false, false, false, true);
                frameView.setBitmaps(topLeftAdjusted, null,null,null,null,null,null,topRightAdjusted);

                frameView.invalidate();

                break;
            case 4:

                adReady = true;

                if(paths.get(0).contains("top.png")){  //上、下
                    topBitmap = BitmapFactory.decodeFile(paths.get(0));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    topBitmap = BitmapFactory.decodeFile(paths.get(1));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                // Templates 4, 5 and 6 repeat template 2's top-and-bottom layout with their own
                // files.
                int toHeight2 = (int)(topBitmap.getHeight() * (rectF.width() / topBitmap.getWidth()));
                // 处理上边
                Bitmap topAdjusted2 = Bitmap.createScaledBitmap(topBitmap,
                        (int) rectF.width(), toHeight2, true);

                // 处理下边
                int beHeight2 = (int)(bottomBitmap.getHeight() * (rectF.width() / bottomBitmap.getWidth()));

                Bitmap bottomAdjusted2 = Bitmap.createScaledBitmap(bottomBitmap,
                        (int) rectF.width(), beHeight2, true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, topAdjusted2, null,
                        null, null, null, bottomAdjusted2, null);

                frameView.invalidate();
                break;
            case 5:

                adReady = true;

                if(paths.get(0).contains("top.png")){  //上、下
                    topBitmap = BitmapFactory.decodeFile(paths.get(0));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    topBitmap = BitmapFactory.decodeFile(paths.get(1));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                int toHeight3 = (int)(topBitmap.getHeight() * (rectF.width() / topBitmap.getWidth()));
                // 处理上边
                Bitmap topAdjusted3 = Bitmap.createScaledBitmap(topBitmap,
                        (int) rectF.width(), toHeight3, true);

                // 处理下边
                int beHeight3 = (int)(bottomBitmap.getHeight() * (rectF.width() / bottomBitmap.getWidth()));

                Bitmap bottomAdjusted3 = Bitmap.createScaledBitmap(bottomBitmap,
                        (int) rectF.width(), beHeight3, true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, topAdjusted3, null,
                        null, null, null, bottomAdjusted3, null);

                frameView.invalidate();
                break;
            case 6:

                adReady = true;

                if(paths.get(0).contains("top.png")){  //上、下
                    topBitmap = BitmapFactory.decodeFile(paths.get(0));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    topBitmap = BitmapFactory.decodeFile(paths.get(1));
                    bottomBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                int toHeight4 = (int)(topBitmap.getHeight() * (rectF.width() / topBitmap.getWidth()));
                // 处理上边
                Bitmap topAdjusted4 = Bitmap.createScaledBitmap(topBitmap,
                        (int) rectF.width(), toHeight4, true);

                // 处理下边
                int beHeight4 = (int)(bottomBitmap.getHeight() * (rectF.width() / bottomBitmap.getWidth()));

                Bitmap bottomAdjusted4 = Bitmap.createScaledBitmap(bottomBitmap,
                        (int) rectF.width(), beHeight4, true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, topAdjusted4, null,
                        null, null, null, bottomAdjusted4, null);

                frameView.invalidate();

                break;

            case 7:
                adReady = true;

                // Four-corner templates search every file by name, so file order does not matter,
                // but all four corner files must be present for decoding and scaling to succeed.
                for (int i = 0; i < paths.size(); i++) {
                    if (paths.get(i).contains("leftTop.png")) {
                        ld = paths.get(i);
                    } else if (paths.get(i).contains("rightTop.png")) {
                        rd = paths.get(i);
                    } else if (paths.get(i).contains("leftBottom.png")) {
                        lb = paths.get(i);
                    } else if (paths.get(i).contains("rightBottom.png")) {
                        rb = paths.get(i);
                    }
                }

                cLTBitmap = BitmapFactory.decodeFile(ld);
                cTRBitmap = BitmapFactory.decodeFile(rd);
                cBLBitmap = BitmapFactory.decodeFile(lb);
                cBRBitmap = BitmapFactory.decodeFile(rb);

                // Corner pieces take a quarter of the rectangle's width. Example: 1080 wide gives
                // 270, and a 300x240 piece becomes 270 x 216.
                int rbHeight = (int)(cLTBitmap.getHeight() * ((rectF.width() / 4) / cLTBitmap.getWidth()));
                // 处理左上角
                Bitmap cLTAdjusted = Bitmap.createScaledBitmap(cLTBitmap,
                        (int) rectF.width() / 4, rbHeight, true);

                int rdHeight2 = (int)(cTRBitmap.getHeight() * ((rectF.width() / 4) / cTRBitmap.getWidth()));
                // 处理右上
                Bitmap cTRAdjusted = Bitmap.createScaledBitmap(cTRBitmap,
                        (int) rectF.width() / 4, rdHeight2, true);

                int lbHeight = (int)(cBLBitmap.getHeight() * ((rectF.width() / 4) / cBLBitmap.getWidth()));
                // 处理左下角
                Bitmap cBLAdjusted = Bitmap.createScaledBitmap(cBLBitmap,
                        (int) rectF.width() / 4, lbHeight, true);

                int rbHeight2 = (int)(cBRBitmap.getHeight() * ((rectF.width() / 4) / cBRBitmap.getWidth()));
                // 处理右下角
                Bitmap cBRAdjusted = Bitmap.createScaledBitmap(cBRBitmap,
                        (int) rectF.width() / 4, rbHeight2, true);

                frameView.setCornerVisibility(true, false, true, false, false, true, false, true);
                frameView.setBitmaps(cLTAdjusted,null,cTRAdjusted,null,null,cBLAdjusted,null,cBRAdjusted);

                frameView.invalidate();

                break;
            case 8:
                adReady = true;

                // Template 8 fills only slots 2 and 5, the top-right and bottom-left corners, with
                // quarter-width pieces, choosing between them by whether the first path contains
                // rightTop.
                if(paths.get(0).contains("rightTop.png")){
                    cLTBitmap = BitmapFactory.decodeFile(paths.get(0));
                    cTRBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    cLTBitmap = BitmapFactory.decodeFile(paths.get(1));
                    cTRBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                int rdHeight3 = (int)(cLTBitmap.getHeight() * ((rectF.width() / 4) / cLTBitmap.getWidth()));
                // 处理右上角
                Bitmap cLTAdjusted2 = Bitmap.createScaledBitmap(cLTBitmap,
                        (int) rectF.width() / 4, rdHeight3, true);

                int lbHeight3 = (int)(cTRBitmap.getHeight() * ((rectF.width() / 4) / cTRBitmap.getWidth()));
                // 处理左下角
                Bitmap cTRAdjusted2 = Bitmap.createScaledBitmap(cTRBitmap,
                        (int) rectF.width() / 4, lbHeight3, true);

                frameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                frameView.setBitmaps(null,null,cLTAdjusted2,null,null,cTRAdjusted2,null,null);
                frameView.invalidate();
                break;
            case 9:
                adReady = true;

                // Template 9 repeats template 1's side layout with adReady set.
                if(paths.get(0).contains("left.png")){  //左、右边
                    leftBitmap = BitmapFactory.decodeFile(paths.get(0));
                    rightBitmap = BitmapFactory.decodeFile(paths.get(1));
                }else{
                    leftBitmap = BitmapFactory.decodeFile(paths.get(1));
                    rightBitmap = BitmapFactory.decodeFile(paths.get(0));
                }

                int lbWidth2 = (int)(leftBitmap.getWidth() * (rectF.height() / leftBitmap.getHeight()));
                // 处理左边
                Bitmap leftAdjusted2 = Bitmap.createScaledBitmap(leftBitmap,
                        lbWidth2, (int) rectF.height(), true);

                // 处理右边
                int rbWidth2 = (int)(rightBitmap.getWidth() * (rectF.height() / rightBitmap.getHeight()));

                Bitmap rightAdjusted2 = Bitmap.createScaledBitmap(rightBitmap,
                        rbWidth2, (int) rectF.height(), true);

                frameView.setCornerVisibility(false, false, false, true, true, false, false, false);

                frameView.setBitmaps(null, null,null,leftAdjusted2,rightAdjusted2,null,null,null
                );
                frameView.invalidate();
                break;
            case 10:

                // Template 10 repeats template 7's four-corner layout.
                adReady = true;

                for (int i = 0; i < paths.size(); i++) {
                    if (paths.get(i).contains("leftTop.png")) {
                        ld = paths.get(i);
                    } else if (paths.get(i).contains("rightTop.png")) {
                        rd = paths.get(i);
                    } else if (paths.get(i).contains("leftBottom.png")) {
                        lb = paths.get(i);
                    } else if (paths.get(i).contains("rightBottom.png")) {
                        rb = paths.get(i);
                    }
                }

                cLTBitmap = BitmapFactory.decodeFile(ld);
                cTRBitmap = BitmapFactory.decodeFile(rd);
                cBLBitmap = BitmapFactory.decodeFile(lb);
                cBRBitmap = BitmapFactory.decodeFile(rb);

                int rbHeight4 = (int)(cLTBitmap.getHeight() * ((rectF.width() / 4) / cLTBitmap.getWidth()));
                // 处理左上角
                Bitmap cLTAdjusted4 = Bitmap.createScaledBitmap(cLTBitmap,
                        (int) rectF.width() / 4, rbHeight4, true);

                int rdHeight5 = (int)(cTRBitmap.getHeight() * ((rectF.width() / 4) / cTRBitmap.getWidth()));
                // 处理右上
                Bitmap cTRAdjusted5 = Bitmap.createScaledBitmap(cTRBitmap,
                        (int) rectF.width() / 4, rdHeight5, true);

                int lbHeight7 = (int)(cBLBitmap.getHeight() * ((rectF.width() / 4) / cBLBitmap.getWidth()));
                // 处理左下角
                Bitmap cBLAdjusted7 = Bitmap.createScaledBitmap(cBLBitmap,
                        (int) rectF.width() / 4, lbHeight7, true);

                int rbHeight9 = (int)(cBRBitmap.getHeight() * ((rectF.width() / 4) / cBRBitmap.getWidth()));
                // 处理右下角
                Bitmap cBRAdjusted9 = Bitmap.createScaledBitmap(cBRBitmap,
                        (int) rectF.width() / 4, rbHeight9, true);

                frameView.setCornerVisibility(true, false, true, false, false, true, false, true);
                frameView.setBitmaps(cLTAdjusted4,null,cTRAdjusted5,null,null,cBLAdjusted7,null,cBRAdjusted9);

                frameView.invalidate();

                break;
        }
    }


    // Loads the frame images found in folderPath, scales them to the width (or height)
    // of the displayed bitmap and places them on the frame view according to style.
    public void applyFestivalFrame(int style, String folderPath){
        // Layouts by template: 1 and 2 are four quarter-width corners, 3 is top and bottom strips,
        // 4 is the two sides, 5 is top-right and bottom-left halves, 6, 8 and 9 are a top strip
        // with two bottom corners, and 7 and 10 are a single top strip. adReady is false for 0 and
        // 1 and true for 2 to 10.
        List<File> fileList = FileUtil.listFiles(folderPath);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            list.add(fileList.get(i).getAbsolutePath());
        }
        // bit must be non-null for templates 1 to 10. Template 0 sets the clip back to null right
        // after this.
        RectF bit = imageView.getBitmapRect();
        frameView.setClipRectF(bit);
        switch (style){
            case 0:
                adReady = false;
                frameView.setClipRectF(null);
                frameView.invalidate();
                break;
            case 1:
                adReady = false;
                String LT = null, RT = null, LB = null, RB = null;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).contains("leftTop.png")){
                        LT = list.get(i);
                    }else if (list.get(i).contains("rightTop.png")){
                        RT = list.get(i);
                    }else if (list.get(i).contains("leftBottom.png")){
                        LB = list.get(i);
                    }else if (list.get(i).contains("rightBottom.png")){
                        RB = list.get(i);
                    }
                }
                Bitmap LTbitmap = BitmapFactory.decodeFile(LT);
                Bitmap RTbitmap = BitmapFactory.decodeFile(RT);
                Bitmap LBbitmap = BitmapFactory.decodeFile(LB);
                Bitmap RBbitmap = BitmapFactory.decodeFile(RB);

                Bitmap LTbitmap_new = Bitmap.createScaledBitmap(LTbitmap, (int)bit.width()/4, (int) (LTbitmap.getHeight() *((bit.width()/4f)/(float)LTbitmap.getWidth())), true);
                Bitmap RTbitmap_new = Bitmap.createScaledBitmap(RTbitmap, (int)bit.width()/4, (int) (RTbitmap.getHeight() *((bit.width()/4f)/(float)RTbitmap.getWidth())), true);
                Bitmap LBbitmap_new = Bitmap.createScaledBitmap(LBbitmap, (int)bit.width()/4, (int) (LBbitmap.getHeight() *((bit.width()/4f)/(float)LBbitmap.getWidth())), true);
                Bitmap RBbitmap_new = Bitmap.createScaledBitmap(RBbitmap, (int)bit.width()/4, (int) (RBbitmap.getHeight() *((bit.width()/4f)/(float)RBbitmap.getWidth())), true);

                frameView.setCornerVisibility(true, false, true, false,
                        false, true, false, true);
                frameView.setBitmaps(LTbitmap_new, null, RTbitmap_new,
                        null, null, LBbitmap_new,  null, RBbitmap_new);
                frameView.invalidate();
                break;
            case 2:
                adReady = true;
                String LTT = null, RTT = null, LBB = null, RBB = null;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).contains("leftTop.png")){
                        LTT = list.get(i);
                    }else if (list.get(i).contains("rightTop.png")){
                        RTT = list.get(i);
                    }else if (list.get(i).contains("leftBottom.png")){
                        LBB = list.get(i);
                    }else if (list.get(i).contains("rightBottom.png")){
                        RBB = list.get(i);
                    }
                }
                Bitmap LTbitmapp = BitmapFactory.decodeFile(LTT);
                Bitmap RTbitmapp = BitmapFactory.decodeFile(RTT);
                Bitmap LBbitmapp = BitmapFactory.decodeFile(LBB);
                Bitmap RBbitmapp = BitmapFactory.decodeFile(RBB);

                Bitmap LTbitmapp_new = Bitmap.createScaledBitmap(LTbitmapp, (int)bit.width()/4, (int) (LTbitmapp.getHeight() *((bit.width()/4f)/(float)LTbitmapp.getWidth())), true);
                Bitmap RTbitmapp_new = Bitmap.createScaledBitmap(RTbitmapp, (int)bit.width()/4, (int) (RTbitmapp.getHeight() *((bit.width()/4f)/(float)RTbitmapp.getWidth())), true);
                Bitmap LBbitmapp_new = Bitmap.createScaledBitmap(LBbitmapp, (int)bit.width()/4, (int) (LBbitmapp.getHeight() *((bit.width()/4f)/(float)LBbitmapp.getWidth())), true);
                Bitmap RBbitmapp_new = Bitmap.createScaledBitmap(RBbitmapp, (int)bit.width()/4, (int) (RBbitmapp.getHeight() *((bit.width()/4f)/(float)RBbitmapp.getWidth())), true);

                frameView.setCornerVisibility(true, false, true, false,
                        false, true, false, true);
                frameView.setBitmaps(LTbitmapp_new, null, RTbitmapp_new,
                        null, null, LBbitmapp_new,  null, RBbitmapp_new);
                frameView.invalidate();
                break;
            case 3:
                adReady = true;
                Bitmap top = null,bot = null;
                // Two-file templates decide which file is which from the first path, so exactly
                // two files are expected.
                if (list.get(0).contains("top.png")){
                    top = BitmapFactory.decodeFile(list.get(0));
                    bot = BitmapFactory.decodeFile(list.get(1));
                }else {
                    top = BitmapFactory.decodeFile(list.get(1));
                    bot = BitmapFactory.decodeFile(list.get(0));
                }
                Bitmap top_new1 = Bitmap.createScaledBitmap(top, (int)bit.width(), (int) (top.getHeight() *((bit.width())/(float)top.getWidth())), true);
                Bitmap bot_new1 = Bitmap.createScaledBitmap(bot, (int)bit.width(), (int) (bot.getHeight() *((bit.width())/(float)bot.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false,
                        false, false, true, false);
                frameView.setBitmaps(null, top_new1, null,
                        null, null, null,  bot_new1, null);
                frameView.invalidate();
                break;
            case 4:
                adReady = true;
                Bitmap left = null,right = null;
                if (list.get(0).contains("left.png")){
                    left = BitmapFactory.decodeFile(list.get(0));
                    right = BitmapFactory.decodeFile(list.get(1));
                }else {
                    left = BitmapFactory.decodeFile(list.get(1));
                    right = BitmapFactory.decodeFile(list.get(0));
                }
                Bitmap left_new1 = Bitmap.createScaledBitmap(left, (int) (left.getWidth() *((bit.height())/(float)left.getHeight())), (int)bit.height(), true);
                Bitmap right_new1 = Bitmap.createScaledBitmap(right, (int) (right.getWidth() *((bit.height())/(float)right.getHeight())), (int)bit.height(), true);

                frameView.setCornerVisibility(false, false,  false, true,
                        true, false, false, false);
                frameView.setBitmaps(null, null,  null, left_new1,
                        right_new1, null,  null, null);
                frameView.invalidate();
                break;
            case 5:
                adReady = true;
                Bitmap leftt = null,rightt = null;
                if (list.get(0).contains("rightTop.png")){
                    leftt = BitmapFactory.decodeFile(list.get(0));
                    rightt = BitmapFactory.decodeFile(list.get(1));
                }else {
                    leftt = BitmapFactory.decodeFile(list.get(1));
                    rightt = BitmapFactory.decodeFile(list.get(0));
                }
                // Template 5 uses half-width pieces. Example: 1080 wide gives 540, and a 600x200
                // piece becomes 540 x 180.
                Bitmap lefttt = Bitmap.createScaledBitmap(leftt, (int)bit.width()/2, (int) (leftt.getHeight() *(((bit.width()/2f))/(float)leftt.getWidth())), true);
                Bitmap righttt = Bitmap.createScaledBitmap(rightt, (int)bit.width()/2, (int) (rightt.getHeight() *(((bit.width()/2f))/(float)rightt.getWidth())), true);

                frameView.setCornerVisibility(false, false,  true, false,
                        false, true, false, false);
                frameView.setBitmaps(null, null,  lefttt, null,
                        null, righttt,  null, null);
                frameView.invalidate();
                break;
            case 6:
                adReady = true;
                String TD = null, LBDL = null, RBDL = null;
                // The match is case-sensitive, so top.png never matches leftTop.png or
                // rightTop.png, and the strip and both bottom corners are found regardless of file
                // order.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).contains("top.png")){
                        TD = list.get(i);
                    }else if (list.get(i).contains("leftBottom.png")){
                        LBDL = list.get(i);
                    }else if (list.get(i).contains("rightBottom.png")){
                        RBDL = list.get(i);
                    }
                }
                Bitmap topdl = BitmapFactory.decodeFile(TD);
                Bitmap leftBottomdl = BitmapFactory.decodeFile(LBDL);
                Bitmap rightBottomdl = BitmapFactory.decodeFile(RBDL);

                Bitmap topdl_new = Bitmap.createScaledBitmap(topdl, (int)bit.width(), (int) (topdl.getHeight() *((bit.width())/(float)topdl.getWidth())), true);
                Bitmap leftBottomdl_new = Bitmap.createScaledBitmap(leftBottomdl, (int)bit.width()/4, (int) (leftBottomdl.getHeight() *((bit.width()/4f)/(float)leftBottomdl.getWidth())), true);
                Bitmap rightBottomdl_new = Bitmap.createScaledBitmap(rightBottomdl, (int)bit.width()/4, (int) (rightBottomdl.getHeight() *((bit.width()/4f)/(float)rightBottomdl.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false,
                        false, true, false, true);
                frameView.setBitmaps(null, topdl_new,  null, null,
                        null, leftBottomdl_new,  null, rightBottomdl_new);
                frameView.invalidate();
                break;
            case 7:
                adReady = true;
                // Single-piece templates take the first file, whatever its name, as a full-width
                // top strip.
                Bitmap top1 = BitmapFactory.decodeFile(list.get(0));
                Bitmap top_new11 = Bitmap.createScaledBitmap(top1, (int)bit.width(), (int) (top1.getHeight() *((bit.width())/(float)top1.getWidth())), true);
                frameView.setCornerVisibility(false, true, false, false,
                        false, false, false, false);
                frameView.setBitmaps(null, top_new11, null, null,
                        null, null,  null, null);
                frameView.invalidate();
                break;
            case 8:
                adReady = true;
                String TJ = null, LBJ = null, RBJ = null;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).contains("top.png")){
                        TJ = list.get(i);
                    }else if (list.get(i).contains("leftBottom.png")){
                        LBJ = list.get(i);
                    }else if (list.get(i).contains("rightBottom.png")){
                        RBJ = list.get(i);
                    }
                }
                Bitmap topjieji = BitmapFactory.decodeFile(TJ);
                Bitmap leftBottomjieji = BitmapFactory.decodeFile(LBJ);
                Bitmap rightBottomjieji = BitmapFactory.decodeFile(RBJ);

                Bitmap topjieji_new = Bitmap.createScaledBitmap(topjieji, (int)bit.width(), (int) (topjieji.getHeight() *((bit.width())/(float)topjieji.getWidth())), true);
                Bitmap leftBottomjieji_new = Bitmap.createScaledBitmap(leftBottomjieji, (int)bit.width()/4, (int) (leftBottomjieji.getHeight() *((bit.width()/4f)/(float)leftBottomjieji.getWidth())), true);
                Bitmap rightBottomjieji_new = Bitmap.createScaledBitmap(rightBottomjieji, (int)bit.width()/4, (int) (rightBottomjieji.getHeight() *((bit.width()/4f)/(float)rightBottomjieji.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false,
                        false, true, false, true);
                frameView.setBitmaps(null, topjieji_new,  null, null,
                        null, leftBottomjieji_new,  null, rightBottomjieji_new);
                frameView.invalidate();
                break;
            case 9:
                adReady = true;
                String TB = null, LBB1 = null, RBB1 = null;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).contains("top.png")){
                        TB = list.get(i);
                    }else if (list.get(i).contains("leftBottom.png")){
                        LBB1 = list.get(i);
                    }else if (list.get(i).contains("rightBottom.png")){
                        RBB1 = list.get(i);
                    }
                }
                Bitmap topbi = BitmapFactory.decodeFile(TB);
                Bitmap leftBottombi = BitmapFactory.decodeFile(LBB1);
                Bitmap rightBottombi = BitmapFactory.decodeFile(RBB1);

                Bitmap topbi_new = Bitmap.createScaledBitmap(topbi, (int)bit.width(), (int) (topbi.getHeight() *((bit.width())/(float)topbi.getWidth())), true);
                Bitmap leftBottombi_new = Bitmap.createScaledBitmap(leftBottombi, (int)bit.width()/4, (int) (leftBottombi.getHeight() *((bit.width()/4f)/(float)leftBottombi.getWidth())), true);
                Bitmap rightBottombi_new = Bitmap.createScaledBitmap(rightBottombi, (int)bit.width()/4, (int) (rightBottombi.getHeight() *((bit.width()/4f)/(float)rightBottombi.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false,
                        false, true, false, true);
                frameView.setBitmaps(null, topbi_new,  null, null,
                        null, leftBottombi_new,  null, rightBottombi_new);
                frameView.invalidate();
                break;
            case 10:
                adReady = true;
                Bitmap top2 = BitmapFactory.decodeFile(list.get(0));
                Bitmap top_new2 = Bitmap.createScaledBitmap(top2, (int)bit.width(), (int) (top2.getHeight() *((bit.width())/(float)top2.getWidth())), true);
                frameView.setCornerVisibility(false, true, false, false,
                        false, false, false, false);
                frameView.setBitmaps(null, top_new2, null, null,
                        null, null,  null, null);
                frameView.invalidate();
                break;
            default:
                break;
        }
    }


    /**
     * Layouts by template: 1 is four quarter-width corners, 2 is top-right and bottom-left
     * quarters, 3 is one bottom strip, 4 is top-left and bottom-right halves, 5, 8 and 9 are
     * top-right and bottom-left halves, and 6, 7 and 10 are top and bottom strips. adReady is
     * false for 0 and 1 and true for the rest.
     */
    public void applyFlowerFrame(int position, String path) {

        List<File> files1 = FileUtil.listFiles(path);

        ArrayList<String> assets = new ArrayList<>();
        for (int i = 0; i < files1.size(); i++) {
            assets.add(files1.get(i).getAbsolutePath());
        }

        Bitmap bitmap1;
        Bitmap bitmap2;
        Bitmap bitmap3;
        Bitmap bitmap4;
        Bitmap newB1;
        Bitmap newB2;
        Bitmap newB3;
        Bitmap newB4;

        RectF rectF = imageView.getBitmapRect();
        frameView.setClipRectF(rectF);
        switch (position) {
            case 0:{
                adReady = false;
                frameView.setClipRectF(null);
                frameView.invalidate();
                break;
            }
            case 1:{
                adReady = false;

                String path1 = null;
                String path2 = null;
                String path3 = null;
                String path4 = null;
                for (int i = 0; i < assets.size(); i++) {
                    if (assets.get(i).contains("leftTop.png")) {
                        path1 = assets.get(i);
                    } else if (assets.get(i).contains("rightTop.png")) {
                        path2 = assets.get(i);
                    } else if (assets.get(i).contains("leftBottom.png")) {
                        path3 = assets.get(i);
                    } else if (assets.get(i).contains("rightBottom.png")) {
                        path4 = assets.get(i);
                    }
                }

                bitmap1 = BitmapFactory.decodeFile(path1);
                bitmap2 = BitmapFactory.decodeFile(path2);
                bitmap3 = BitmapFactory.decodeFile(path3);
                bitmap4 = BitmapFactory.decodeFile(path4);

                // The width is the truncated (int) rectF.width() / 4, while the float ratio keeps
                // fractions. Example: 1081 wide gives a 270-pixel width, and the height is scaled
                // by 270.25 over the piece width.
                newB1 = Bitmap.createScaledBitmap(bitmap1, (int) rectF.width() / 4, (int) (bitmap1.getHeight() * ((float) (rectF.width() / 4) / bitmap1.getWidth())), true);
                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width() / 4, (int) (bitmap2.getHeight() * ((float) (rectF.width() / 4) / bitmap2.getWidth())), true);
                newB3 = Bitmap.createScaledBitmap(bitmap3, (int) rectF.width() / 4, (int) (bitmap3.getHeight() * ((float) (rectF.width() / 4) / bitmap3.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width() / 4, (int) (bitmap4.getHeight() * ((float) (rectF.width() / 4) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(true, false, true, false, false, true, false, true);
                frameView.setBitmaps(newB1, null, newB2, null, null,
                        newB3, null, newB4);
                frameView.invalidate();
                break;
            }
            case 2:{
                adReady = true;
                if (assets.get(0).contains("rightTop.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width() / 4, (int) (bitmap2.getHeight() * ((float) (rectF.width() / 4) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width() / 4, (int) (bitmap4.getHeight() * ((float) (rectF.width() / 4) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                frameView.setBitmaps(null, null, newB2, null, null,
                        newB4, null, null);
                frameView.invalidate();
                break;
            }
            case 3:{
                adReady = true;
                bitmap2 = BitmapFactory.decodeFile(assets.get(0));

                // Template 3 takes the first file as a full-width bottom strip.
                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width(), (int) (bitmap2.getHeight() * ((float) (rectF.width()) / bitmap2.getWidth())), true);

                frameView.setCornerVisibility(false, false, false, false, false, false, true, false);
                frameView.setBitmaps(null, null, null, null, null,
                        null, newB2, null);
                frameView.invalidate();
                break;
            }
            case 4:{
                adReady = true;
                if (assets.get(0).contains("leftTop.png")) {
                    bitmap1 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap1 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB1 = Bitmap.createScaledBitmap(bitmap1, (int) rectF.width() / 2, (int) (bitmap1.getHeight() * ((float) (rectF.width() / 2) / bitmap1.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width() / 2, (int) (bitmap4.getHeight() * ((float) (rectF.width() / 2) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(true, false, false, false, false, false, false, true);
                frameView.setBitmaps(newB1, null, null, null, null,
                        null, null, newB4);
                frameView.invalidate();
                break;
            }
            case 5:{
                adReady = true;
                if (assets.get(0).contains("rightTop.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width() / 2, (int) (bitmap2.getHeight() * ((float) (rectF.width() / 2) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width() / 2, (int) (bitmap4.getHeight() * ((float) (rectF.width() / 2) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                frameView.setBitmaps(null, null, newB2, null, null,
                        newB4, null, null);
                frameView.invalidate();

                break;
            }
            case 6:{
                adReady = true;
                if (assets.get(0).contains("top.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width(), (int) (bitmap2.getHeight() * ((float) (rectF.width()) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width(), (int) (bitmap4.getHeight() * ((float) (rectF.width()) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, newB2, null, null, null,
                        null, newB4, null);
                frameView.invalidate();

                break;
            }
            case 7:{
                adReady = true;
                if (assets.get(0).contains("top.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width(), (int) (bitmap2.getHeight() * ((float) (rectF.width()) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width(), (int) (bitmap4.getHeight() * ((float) (rectF.width()) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, newB2, null, null, null,
                        null, newB4, null);
                frameView.invalidate();

                break;
            }
            case 8:{
                adReady = true;
                if (assets.get(0).contains("rightTop.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width() / 2, (int) (bitmap2.getHeight() * ((float) (rectF.width() / 2) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width() / 2, (int) (bitmap4.getHeight() * ((float) (rectF.width() / 2) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                frameView.setBitmaps(null, null, newB2, null, null,
                        newB4, null, null);
                frameView.invalidate();

                break;
            }
            case 9:{
                adReady = true;
                if (assets.get(0).contains("rightTop.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width() / 2, (int) (bitmap2.getHeight() * ((float) (rectF.width() / 2) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width() / 2, (int) (bitmap4.getHeight() * ((float) (rectF.width() / 2) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                frameView.setBitmaps(null, null, newB2, null, null,
                        newB4, null, null);
                frameView.invalidate();

                break;
            }
            case 10:{
                adReady = true;
                if (assets.get(0).contains("top.png")) {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(0));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(1));
                } else {
                    bitmap2 = BitmapFactory.decodeFile(assets.get(1));
                    bitmap4 = BitmapFactory.decodeFile(assets.get(0));
                }

                newB2 = Bitmap.createScaledBitmap(bitmap2, (int) rectF.width(), (int) (bitmap2.getHeight() * ((float) (rectF.width()) / bitmap2.getWidth())), true);
                newB4 = Bitmap.createScaledBitmap(bitmap4, (int) rectF.width(), (int) (bitmap4.getHeight() * ((float) (rectF.width()) / bitmap4.getWidth())), true);

                frameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                frameView.setBitmaps(null, newB2, null, null, null,
                        null, newB4, null);
                frameView.invalidate();

                break;
            }

        }
    }



    // Re-applies the frame stored in preferences, then hides the frame panel.
    public void onFrameConfirmed() {
        // select_item_position and select_item_mode are read here, and onDestroy resets them to -1
        // and 1. Position -1 means no frame, so the clip is cleared. Otherwise mode 1 to 4 picks
        // the cartoon, festival, flower or nature builder, and the folder number is position + 1.
        // Example: mode 3 and position 4 load PhotoEditor/Flower_Frame_5 under the app's external
        // files directory.
        int position = PreferenceManager.getDefaultSharedPreferences(this).getInt("select_item_position", -1);
        int mode = PreferenceManager.getDefaultSharedPreferences(this).getInt("select_item_mode", 1);
        if (position == -1) {
            frameView.setClipRectF(null);
            frameView.invalidate();
        } else {
            if(mode == 1){
                applyCartoonFrame(position, getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Cartoon_Frame_" + (position + 1));
            }else if(mode == 2){
                applyFestivalFrame(position, getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Festival_Frame_" + (position + 1));
            }else if(mode == 3){
                applyFlowerFrame(position, getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Flower_Frame_" + (position + 1));
            }else if(mode == 4){
                applyNatureFrame(position, getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Nature_Frame_" + (position + 1));
            }
        }
        // The panel closes whatever the mode, including a mode outside 1 to 4 that applies
        // nothing. effectController must still be set for the removal.
        filterLayout.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().remove(effectController).commitAllowingStateLoss();
        frameActive = false;
    }



    /**
     * This runs the same teardown as the end of onFrameConfirmed and leaves the current frame
     * unchanged.
     */
    public void onFrameCancelled() {
        filterLayout.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().remove(effectController).commitAllowingStateLoss();
        frameActive = false;
    }


    // Loads the frame pieces of the chosen template from its folder, scales them to the image and places them on the frame view.
    public void applyNatureFrame(int type, String folderName) {

        // Layouts by template: 1 is top-left and bottom-right halves, 2 is top-right and
        // bottom-left halves, 3 and 7 are one full-width top strip, 4 and 8 are four quarter-width
        // corners, 5 and 6 are full-height sides, 9 is four corners plus a full-width bottom
        // strip, and 10 is the two bottom corners at quarter width. adReady is false for 0 and 1
        // and true for 2 to 10.
        List<File> objects = FileUtil.listFiles(folderName);
        List<String> path = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            path.add(objects.get(i).getAbsolutePath());
        }
        RectF rectF = imageView.getBitmapRect();
        frameView.setClipRectF(rectF);

        switch (type) {
            case 0:
                adReady = false;
                frameView.setClipRectF(null);
                frameView.invalidate();
                break;
            case 1: {
                adReady = false;
                Bitmap bmLeft, bmRight;

                if (path.get(0).contains("leftTop.png"))
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(0));
                    bmRight = BitmapFactory.decodeFile(path.get(1));
                }
                else
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(1));
                    bmRight = BitmapFactory.decodeFile(path.get(0));
                }
                bmLeft = Bitmap.createScaledBitmap(bmLeft, (int) rectF.width()/2, (int) (bmLeft.getHeight() * (rectF.width()/2.0f / bmLeft.getWidth())), true);
                bmRight = Bitmap.createScaledBitmap(bmRight, (int) rectF.width()/2, (int) (bmRight.getHeight() * (rectF.width()/2.0f / bmRight.getWidth())), true);
                frameView.setCornerVisibility(true, false, false, false, false, false, false, true);
                frameView.setBitmaps(bmLeft, null, null, null, null, null, null, bmRight);
                frameView.invalidate();
            }
            break;
            case 2: {
                adReady = true;
                Bitmap bmTop, bmBottom;
                if (path.get(0).contains("rightTop.png"))
                {
                    bmTop = BitmapFactory.decodeFile(path.get(0));
                    bmBottom = BitmapFactory.decodeFile(path.get(1));
                }
                else
                {
                    bmTop = BitmapFactory.decodeFile(path.get(1));
                    bmBottom = BitmapFactory.decodeFile(path.get(0));
                }
                bmTop = Bitmap.createScaledBitmap(bmTop, (int) rectF.width()/2, (int) (bmTop.getHeight() * (rectF.width()/2.0f / bmTop.getWidth())), true);
                bmBottom = Bitmap.createScaledBitmap(bmBottom, (int) rectF.width()/2, (int) (bmBottom.getHeight() * (rectF.width()/2.0f / bmBottom.getWidth())), true);

                frameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                frameView.setBitmaps(null, null, bmTop, null, null, bmBottom, null, null);
                frameView.invalidate();
            }break;
            case 3: {
                adReady = true;
                Bitmap frame;
                frame = BitmapFactory.decodeFile(path.get(0));
                frame = Bitmap.createScaledBitmap(frame, (int) rectF.width(), (int) (frame.getHeight() * (rectF.width() / frame.getWidth())), true);
                frameView.setCornerVisibility(false, true, false, false, false, false, false, false);
                frameView.setBitmaps(null, frame, null, null, null, null, null, null);
                frameView.invalidate();
            }
            break;
            case 4: {
                adReady = true;
                String topLeftPath = null;
                String topRightPath = null;
                String bottomLeftPath = null;
                String bottomRightPath = null;
                for (int i = 0; i < path.size(); i++) {
                    if (path.get(i).contains("leftTop.png")) {
                        topLeftPath = path.get(i);
                    } else if (path.get(i).contains("rightTop.png")) {
                        topRightPath = path.get(i);
                    } else if (path.get(i).contains("leftBottom.png")) {
                        bottomLeftPath = path.get(i);
                    } else if (path.get(i).contains("rightBottom.png")) {
                        bottomRightPath = path.get(i);
                    }
                }
                Bitmap topLeft = BitmapFactory.decodeFile(topLeftPath);
                Bitmap topRight = BitmapFactory.decodeFile(topRightPath);
                Bitmap bottomLeft = BitmapFactory.decodeFile(bottomLeftPath);
                Bitmap bottomRight = BitmapFactory.decodeFile(bottomRightPath);
                topLeft = Bitmap.createScaledBitmap(topLeft, (int) rectF.width()/4, (int) (topLeft.getHeight() * (rectF.width()/4.0f / topLeft.getWidth())), true);
                topRight = Bitmap.createScaledBitmap(topRight, (int) rectF.width()/4, (int) (topRight.getHeight() * (rectF.width()/4.0f / topRight.getWidth())), true);
                bottomLeft = Bitmap.createScaledBitmap(bottomLeft, (int) rectF.width()/4, (int) (bottomLeft.getHeight() * (rectF.width()/4.0f / bottomLeft.getWidth())), true);
                bottomRight = Bitmap.createScaledBitmap(bottomRight, (int) rectF.width()/4, (int) (bottomRight.getHeight() * (rectF.width()/4.0f / bottomRight.getWidth())), true);
                frameView.setCornerVisibility(true, false, true, false, false, true, false, true);
                frameView.setBitmaps(topLeft, null, topRight, null, null, bottomLeft, null, bottomRight);
                frameView.invalidate();
            }
            break;
            case 5: {
                adReady = true;
                Bitmap bmLeft, bmRight;
                if (path.get(0).contains("left.png"))
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(0));
                    bmRight = BitmapFactory.decodeFile(path.get(1));
                }
                else
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(1));
                    bmRight = BitmapFactory.decodeFile(path.get(0));
                }
                bmLeft = Bitmap.createScaledBitmap(bmLeft, (int) (bmLeft.getWidth() * (rectF.height() / bmLeft.getHeight())), (int) (rectF.height()), true);
                bmRight = Bitmap.createScaledBitmap(bmRight, (int) (bmRight.getWidth() * (rectF.height() / bmRight.getHeight())),(int) rectF.height(), true);

                frameView.setCornerVisibility(false, false, false, true, true, false, false, false);
                frameView.setBitmaps(null, null, null, bmLeft, bmRight, null, null, null);
                frameView.invalidate();
            }
            break;
            case 6: {
                adReady = true;
                Bitmap bmLeft, bmRight;
                if (path.get(0).contains("left.png"))
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(0));
                    bmRight = BitmapFactory.decodeFile(path.get(1));
                }
                else
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(1));
                    bmRight = BitmapFactory.decodeFile(path.get(0));
                }

                bmLeft = Bitmap.createScaledBitmap(bmLeft, (int) (bmLeft.getWidth() * (rectF.height() / bmLeft.getHeight())), (int) (rectF.height()), true);
                bmRight = Bitmap.createScaledBitmap(bmRight, (int) (bmRight.getWidth() * (rectF.height() / bmRight.getHeight())),(int) rectF.height(), true);
                frameView.setCornerVisibility(false, false, false, true, true, false, false, false);
                frameView.setBitmaps(null, null, null, bmLeft, bmRight, null, null, null);
                frameView.invalidate();

            }
            break;
            case 7: {
                adReady = true;
                Bitmap frame;
                frame = BitmapFactory.decodeFile(path.get(0));
                frame = Bitmap.createScaledBitmap(frame, (int) rectF.width(), (int) (frame.getHeight() * (rectF.width() / frame.getWidth())), true);
                frameView.setCornerVisibility(false, true, false, false, false, false, false, false);
                frameView.setBitmaps(null, frame, null, null, null, null, null, null);
                frameView.invalidate();
            }
            break;
            case 8: {
                adReady = true;
                String topLeftPath = null;
                String topRightPath = null;
                String bottomLeftPath = null;
                String bottomRightPath = null;
                for (int i = 0; i < path.size(); i++) {
                    if (path.get(i).contains("leftTop.png")) {
                        topLeftPath = path.get(i);
                    } else if (path.get(i).contains("rightTop.png")) {
                        topRightPath = path.get(i);
                    } else if (path.get(i).contains("leftBottom.png")) {
                        bottomLeftPath = path.get(i);
                    } else if (path.get(i).contains("rightBottom.png")) {
                        bottomRightPath = path.get(i);
                    }
                }
                Bitmap topLeft = BitmapFactory.decodeFile(topLeftPath);
                Bitmap topRight = BitmapFactory.decodeFile(topRightPath);
                Bitmap bottomLeft = BitmapFactory.decodeFile(bottomLeftPath);
                Bitmap bottomRight = BitmapFactory.decodeFile(bottomRightPath);
                topLeft = Bitmap.createScaledBitmap(topLeft, (int) rectF.width()/4, (int) (topLeft.getHeight() * (rectF.width()/4.0f / topLeft.getWidth())), true);
                topRight = Bitmap.createScaledBitmap(topRight, (int) rectF.width()/4, (int) (topRight.getHeight() * (rectF.width()/4.0f / topRight.getWidth())), true);
                bottomLeft = Bitmap.createScaledBitmap(bottomLeft, (int) rectF.width()/4, (int) (bottomLeft.getHeight() * (rectF.width()/4.0f / bottomLeft.getWidth())), true);
                bottomRight = Bitmap.createScaledBitmap(bottomRight, (int) rectF.width()/4, (int) (bottomRight.getHeight() * (rectF.width()/4.0f / bottomRight.getWidth())), true);
                frameView.setCornerVisibility(true, false, true, false, false, true, false, true);
                frameView.setBitmaps(topLeft, null, topRight, null, null, bottomLeft, null, bottomRight);
                frameView.invalidate();
            }
            break;
            case 9: {
                adReady = true;
                String topLeftPath = null;
                String topRightPath = null;
                String bottomLeftPath = null;
                String bottomRightPath = null;
                String bottomPath = null;
                for (int i = 0; i < path.size(); i++) {
                    if (path.get(i).contains("leftTop.png")) {
                        topLeftPath = path.get(i);
                    } else if (path.get(i).contains("rightTop.png")) {
                        topRightPath = path.get(i);
                    } else if (path.get(i).contains("leftBottom.png")) {
                        bottomLeftPath = path.get(i);
                    } else if (path.get(i).contains("rightBottom.png")) {
                        bottomRightPath = path.get(i);
                    } else if (path.get(i).contains("bottom.png")) {
                        // The corner names are tested first, and bottom.png cannot match them
                        // anyway because Bottom is capitalised there, so only the bottom strip
                        // lands here.
                        bottomPath = path.get(i);
                    }
                }
                Bitmap topLeft = BitmapFactory.decodeFile(topLeftPath);
                Bitmap topRight = BitmapFactory.decodeFile(topRightPath);
                Bitmap bottomLeft = BitmapFactory.decodeFile(bottomLeftPath);
                Bitmap bottomRight = BitmapFactory.decodeFile(bottomRightPath);
                Bitmap bottom = BitmapFactory.decodeFile(bottomPath);

                topLeft = Bitmap.createScaledBitmap(topLeft, (int) rectF.width() / 4, (int) (topLeft.getHeight()* (rectF.width() / 4.0f / topLeft.getWidth())), true);
                topRight = Bitmap.createScaledBitmap(topRight, (int) rectF.width() / 4, (int) (topRight.getHeight()* (rectF.width() / 4.0f / topRight.getWidth())), true);
                bottomLeft = Bitmap.createScaledBitmap(bottomLeft, (int) rectF.width() / 4, (int) (bottomLeft.getHeight()* (rectF.width() / 4.0f / bottomLeft.getWidth())), true);
                bottomRight = Bitmap.createScaledBitmap(bottomRight, (int) rectF.width() / 4, (int) (bottomRight.getHeight()* (rectF.width() / 4.0f / bottomRight.getWidth())), true);
                bottom = Bitmap.createScaledBitmap(bottom, (int) rectF.width(), (int) (bottom.getHeight() * (rectF.width() / bottom.getWidth())), true);

                frameView.setCornerVisibility(true, false, true, false, false, true, true, true);
                frameView.setBitmaps(topLeft, null, topRight, null, null, bottomLeft, bottom, bottomRight);
                frameView.invalidate();
            }
            break;
            case 10: {
                adReady = true;
                Bitmap bmLeft, bmRight;
                // Template 10 tells the two bottom corners apart by whether the first path
                // contains leftBottom.
                if (path.get(0).contains("leftBottom.png"))
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(0));
                    bmRight = BitmapFactory.decodeFile(path.get(1));
                }
                else
                {
                    bmLeft = BitmapFactory.decodeFile(path.get(1));
                    bmRight = BitmapFactory.decodeFile(path.get(0));
                }
                bmLeft = Bitmap.createScaledBitmap(bmLeft, (int) rectF.width()/4, (int) (bmLeft.getHeight() * (rectF.width()/4.0f / bmLeft.getWidth())), true);
                bmRight = Bitmap.createScaledBitmap(bmRight, (int) rectF.width()/4, (int) (bmRight.getHeight() * (rectF.width()/4.0f / bmRight.getWidth())), true);
                frameView.setCornerVisibility(false, false, false, false, false, true, false, true);
                frameView.setBitmaps(null, null, null, null, null, bmLeft, null, bmRight);
                frameView.invalidate();
            }
            break;
            default:
                break;
        }
    }


    /**
     * Closes the scale panel: its container is hidden, frameMenu is removed with
     * commitAllowingStateLoss and isDrawing is cleared. frameMenu must still be set.
     */
    public void closePanel() {
        cropFrame.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().remove(frameMenu).commitAllowingStateLoss();
        isDrawing = false;
    }


    /**
     * Same three steps as closePanel.
     */
    public void dismissPanel() {
        cropFrame.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().remove(frameMenu).commitAllowingStateLoss();
        isDrawing = false;
    }


    /**
     * Starts a save after a size has been chosen. Sticker chrome is hidden first so the snapshot
     * has no selection border or handles. With the transparent background, only the current
     * sticker is rendered, at its drawable's intrinsic size, onto a new ARGB_8888 bitmap that
     * keeps transparency. Otherwise the canvas is captured and cropped to cropRect unless cropFull
     * is set.
     */
    public void saveImage() {
        try {
            stickerView.setShowBorder(false);
            stickerView.setShowIcons(false);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            if (sp.getBoolean("is_select_transparent_bg", false)) {
                Sticker sticker = stickerView.getCurrentSticker();
                // Without a current sticker the transparent save stops here silently: no task runs
                // and no message appears.
                if (sticker == null) return;
                FilteredImageDrawable de = (FilteredImageDrawable) sticker.getDrawable();
                Bitmap bitmap = Bitmap.createBitmap(de.getIntrinsicWidth(), de.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                de.draw(new Canvas(bitmap));

                // cancel(true) marks the older task cancelled and interrupts it. Its onCancelled
                // then stops the spinner, and its onPostExecute never shares a result.
                if (saveTask != null) {
                    saveTask.cancel(true);
                }
                saveTask = new SaveBitmapTask();
                saveTask.execute(bitmap);
            } else {
                Bitmap bitmap = BitmapUtil.captureView(canvasContainer);
                if (!cropFull) {
                    bitmap = BitmapUtil.cropBitmap(bitmap,
                            Math.round(cropRect.left), Math.round(cropRect.top),
                            Math.round(cropRect.width()), Math.round(cropRect.height()), true);
                }
                if (saveTask != null) {
                    saveTask.cancel(true);
                }
                saveTask = new SaveBitmapTask();
                saveTask.execute(bitmap);
            }
        } catch (Exception e) {
            ToastUtils2.makeText(ClipboardActivity.this, StringRes.save_failed, Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Returns a mutable copy of the preview behind the stickers, for the shape screen. If
     * previewBitmap2 is null or copying throws, originalBitmap is copied instead, and a failure
     * there propagates to the caller.
     */
    public Bitmap getBitmapCopy() {
        try {
            return previewBitmap2.copy(previewBitmap2.getConfig(), true);
        } catch (Exception e) {
            return originalBitmap.copy(originalBitmap.getConfig(), true);
        }
    }


    /**
     * Request 18 is the image picker started by addPhotoTab: the image is loaded off the main
     * thread and added at the centre as an unselected sticker with a 50-pixel white solid border
     * and square corners. Request 19 passes the picked path to the background fragment and request
     * 20 to the border fragment, each only while that reference is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18 && resultCode == RESULT_OK) {
            String path = MediaStoreHelper.getRealPath(this, data.getData());
            if (path != null) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Loading runs on a plain thread, and the sticker is built back on the
                            // main thread. Errors there, including out-of-memory, are ignored, so
                            // a failed pick adds nothing and shows no message.
                            final Bitmap bitmap = BitmapLoader.loadBitmap(ClipboardActivity.this, path);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FilteredImageDrawable de = new FilteredImageDrawable();
                                        // The same bitmap serves as both the displayed image and
                                        // the frame.
                                        de.setBitmap(bitmap);
                                        de.setFrame(bitmap);
                                        de.setBorderWidth(50);
                                        de.setCornerRadius(0);
                                        de.setBorderColor(0xffffffff);
                                        de.setSolidColor(true);
                                        StickerItem stickerItem = new StickerItem(de);
                                        stickerView.addSticker(stickerItem, StickerView.CENTER);
                                        stickerView.setShowBorder(false);
                                        stickerView.setShowIcons(false);
                                    } catch (Exception | OutOfMemoryError ignored) {
                                    }
                                }
                            });

                        }
                    }).start();

                } catch (Exception | OutOfMemoryError ignored) {
                }
            }
        } else if (requestCode == 19 && resultCode == RESULT_OK) {
            String path = MediaStoreHelper.getRealPath(this, data.getData());
            if(bgFragment != null) bgFragment.loadBackgroundPhoto(path);
        } else if (requestCode == 20 && resultCode == RESULT_OK) {
            String path = MediaStoreHelper.getRealPath(this, data.getData());
            if(backgroundFragment != null) backgroundFragment.loadBackgroundImage(path);
        }
    }

    
    /**
     * Picks the layout by variant, registers messageReceiver, wires views and listeners, and, when
     * setPendingBitmap supplied a bitmap, builds the same starting state as LoadTask. That state
     * is a blurred background with four sticker handles, plus the picture as a bordered, selected
     * sticker with its toolbar open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Variant L uses its own layout; on M and later its status bar is painted near-black, and
        // otherwise the window goes full screen. Other variants colour the status bar through
        // OrientationHelper before setting their layout.
        boolean isVariantL = ChannelChecker.isVariantL(getPackageName());
        if (isVariantL) {
			setContentView(EditResourceIds.activity_clipboard_variant);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				getWindow().setStatusBarColor(0xFF0B0B0B);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
			}
		} else {
			OrientationHelper.setStatusBarColor(ClipboardActivity.this, getResources().getColor(ColorRes.status_bar));
			setContentView(EditResourceIds.activity_clipboard);
		}
        
        // Registered here and unregistered in onDestroy, so the three actions are handled for the
        // whole life of the activity.
        IntentFilter selectReceiver = new IntentFilter();
		selectReceiver.addAction("receiver_finish");
		selectReceiver.addAction("show_rotate_value");
		selectReceiver.addAction("hide_rotate_value");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(messageReceiver, selectReceiver, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, selectReceiver);
		}
        
        // initViews must come first, because bindListeners attaches handlers to the views it looks
        // up.
        initViews();
		bindListeners();
		
		if (cachedBitmap != null) {
            try {
                // originalBitmap is the cached bitmap itself, not a copy. onDestroy's homepage
                // branch leaves it unrecycled and only drops cachedBitmap.
                originalBitmap = cachedBitmap;
                imageWidth = originalBitmap.getWidth();
                imageHeight = originalBitmap.getHeight();
                sourceBitmap2 = Bitmap.createBitmap(originalBitmap.copy(originalBitmap.getConfig(), true));
                // Radius 5 matches the seek bar progress of 20 set below (20 / 4 = 5), so the
                // first drag continues from the blur already on screen.
                previewBitmap2 = applyBlur(originalBitmap, 5);
                imageView.setImageBitmap(previewBitmap2);
                imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                imageView.setScaleEnabled(false);
                opacitySeekBar.setProgress(20);
                frameView.setClipRectF(imageView.getBitmapRect());
                // Handles are zoom at the top left, flip at the bottom right, resize at the bottom
                // left and delete at the top right.
                StickerIcon zoomIcon = new StickerIcon(ContextCompat.getDrawable(this, DrawableIds.sticker_zoom), StickerIcon.LEFT_TOP);
				zoomIcon.setIconEvent(new ZoomAction());
				StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this, DrawableIds.sticker_flip), StickerIcon.RIGHT_BOTOM);
				flipIcon.setIconEvent(new FlipAction());
				StickerIcon resizeIcon = new StickerIcon(ContextCompat.getDrawable(this, DrawableIds.sticker_resize), StickerIcon.LEFT_BOTTOM);
				resizeIcon.setIconEvent(new ResizeAction());
				StickerIcon removeIcon = new StickerIcon(ContextCompat.getDrawable(this, DrawableIds.sticker_delete), StickerIcon.RIGHT_TOP);
				removeIcon.setIconEvent(new DeleteAction());
				stickerView.setIcons(Arrays.asList(zoomIcon, flipIcon, resizeIcon, removeIcon));
				stickerView.refreshIcons();
				FilteredImageDrawable foregroundDrawable = new FilteredImageDrawable();
				foregroundDrawable.setBitmap(originalBitmap);
				// The sticker shows originalBitmap with sourceBitmap2 as its frame, a 50-pixel
				// white solid border and no corner radius. It is added centred and starts out
				// selected.
				foregroundDrawable.setFrame(sourceBitmap2);
				foregroundDrawable.setBorderWidth(50);
				foregroundDrawable.setCornerRadius(0);
				foregroundDrawable.setBorderColor(android.graphics.Color.WHITE);
				foregroundDrawable.setSolidColor(true);
				StickerItem item = new StickerItem(foregroundDrawable);
				stickerView.addSticker(item, StickerView.CENTER);
				stickerView.setShowBorder(true);
				stickerView.setShowIcons(true);
                toolScroll.setVisibility(View.VISIBLE);
                // With edit_open_frame set, the selection is dropped and the frame panel opens
                // straight away through a click on its tab.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("edit_open_frame", false)) {
					stickerView.setShowBorder(false);
					stickerView.setShowIcons(false);
					toolScroll.setVisibility(View.GONE);
					bottomRowFive.performClick();
				}
                syncStickerSizeToBitmap();
            } catch (Exception | OutOfMemoryError e) {}
            
        }
        // Cleared on every start, so the back paths show the exit dialog unless autoSave is set
        // again while the screen is open.
        BitmapLoader.autoSave = false;
	    
	    // The transparent background is switched off at each start, so the seek bar, colour
	    // backgrounds and saves begin in opaque mode.
	    PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("is_select_transparent_bg", false).apply();
	    getWindow().setBackgroundDrawable(null);
	    // Block screenshots and screen recording of the editor
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    
	/**
	 * Releases what the activity holds: the receiver, the stored frame choice (reset to no frame
	 * and mode 1), the image view's drawable and the static instance. Bitmaps are recycled
	 * according to how the screen was entered, since on the homepage entry originalBitmap is the
	 * caller's cached bitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putInt("select_item_position", -1).apply();
		PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putInt("select_item_mode", 1).apply();
		if (imageView != null) {
			Drawable d = imageView.getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
			imageView.setImageDrawable(null);
			// imageView is set to null so that a pending syncStickerSizeToBitmap runnable, which
			// checks for null, does nothing after destruction.
			imageView = null;
		}
		instance = null;
		// The homepage entry clears the static hand-over and recycles only previewBitmap. A file
		// entry recycles originalBitmap and sourceBitmap2, both of which were created by this
		// activity.
		if (fromHomepage) {
            fromHomepage = false;
            if (cachedBitmap != null) cachedBitmap = null;
            if(previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
                previewBitmap = null;
            }
        } else {
            if(originalBitmap != null && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
                originalBitmap = null;
            }
            if(sourceBitmap2 != null && !sourceBitmap2.isRecycled()) {
                sourceBitmap2.recycle();
                sourceBitmap2 = null;
            }
        }
	}

	
	/**
	 * Back key, with the same priority order as the back icon. The scale panel is closed through
	 * frameMenu.pointRatioIcon rather than cancelButton, exits use exit_to_home or exit_slide_out,
	 * and if anything throws the exit logic still runs. The back key is always consumed, and other
	 * keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (rootLayout.getVisibility() == View.VISIBLE) {
                    colorCancelButton.performClick();
                } else if (toolScroll.getVisibility() == View.VISIBLE) {
                    // Same border-closing sequence as the back icon: doneButton finds borderActive
                    // set and clicks borderTab.
                    borderActive = true;
                    doneButton.performClick();
                } else if (cropFrame.getVisibility() == View.VISIBLE) {
					if (frameMenu.pointRatioIcon != null) {
						frameMenu.pointRatioIcon.performClick();
					}
				} else if (bgPanel.getVisibility() == View.VISIBLE) {
                    if (bgFragment.cancelButton != null) {
						bgFragment.cancelButton.performClick();
					}
                } else if (borderPanel.getVisibility() == View.VISIBLE) {
                    if (backgroundFragment.secondActionView != null) {
                        backgroundFragment.secondActionView.performClick();
                    }
                } else if (filterLayout.getVisibility() == View.VISIBLE) {
                    if (effectController.confirmButton != null) {
						effectController.confirmButton.performClick();
					}
                } else {
                    if (fromHomepage) {
                        PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("from_homepage_edit", true).apply();
                        finish();
                        overridePendingTransition(0, AnimRes.exit_to_home);
                    } else {
                        if (BitmapLoader.autoSave) {
                            finish();
                            overridePendingTransition(0, AnimRes.exit_slide_out);
                        } else {
                            showExitDialog();
                        }
                    }
                }
                isDrawing = false;
                bgActive = false;
                borderActive = false;
                frameActive = false;
                frameMenu = null;
                bgFragment = null;
                effectController = null;
            } catch (Exception e) {
                // Any exception while closing a panel falls through to leaving the screen, so back
                // never gets stuck on a failed close.
                if (fromHomepage) {
                    PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putBoolean("from_homepage_edit", true).apply();
                    finish();
                    overridePendingTransition(0, AnimRes.exit_to_home);
                } else {
                    if (BitmapLoader.autoSave) {
                        finish();
                        overridePendingTransition(0, AnimRes.exit_slide_out);
                    } else {
                        showExitDialog();
                    }
                }
            }
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	
	/**
	 * Applies results left by other screens, each read once and then cleared. These are a photo
	 * path to add as a new sticker, a scaled image for the current sticker or the background, a
	 * shaped image for the current sticker, and cutout_temp.png from the cut-out screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String addPhotoPath = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getString("clipboard_add_photo_path", null);
        if (addPhotoPath != null) {
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap = BitmapLoader.loadScaledBitmap(ClipboardActivity.this, addPhotoPath);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									FilteredImageDrawable foregroundDrawable = new FilteredImageDrawable();
									foregroundDrawable.setBitmap(bitmap);
									foregroundDrawable.setFrame(bitmap);
									foregroundDrawable.setBorderWidth(50);
									foregroundDrawable.setCornerRadius(0);
									foregroundDrawable.setBorderColor(android.graphics.Color.WHITE);
									foregroundDrawable.setSolidColor(true);
									StickerItem item = new StickerItem(foregroundDrawable);
									stickerView.addSticker(item, StickerView.CENTER);
									stickerView.setShowBorder(false);
									stickerView.setShowIcons(false);
								} catch (Exception | OutOfMemoryError e) {}
							}
						});
					}
				}).start();
            } catch (Exception | OutOfMemoryError e) {}
            // Cleared right after the worker starts, since the worker already holds the path, so a
            // second resume does not add the same sticker again.
            PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putString("clipboard_add_photo_path", null).apply();
        }
        final String scaleFilePath = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getString("clipboard_scale_result_file_path", null);
		if (scaleFilePath != null) {
            try {
                // isForeground chooses the target. True replaces the current sticker's picture
                // while keeping its frame, border width, radius, colour, solid flag and shader.
                // False makes the file the new unblurred background and crop source.
                if (isForeground) {
					if (borderPanel.getVisibility() == View.VISIBLE) {
						borderToggleTab.performClick();
					}
					isForeground = false;
					final Bitmap foreBitmap = BitmapFactory.decodeFile(scaleFilePath);
					FilteredImageDrawable oldItem = (FilteredImageDrawable) stickerView.getCurrentSticker().getContent();
					Bitmap frameBitmap = oldItem.getFrame();
					FilteredImageDrawable foreItem = new FilteredImageDrawable();
					foreItem.setBitmap(foreBitmap);
					foreItem.setFrame(frameBitmap);
					foreItem.setBorderWidth(oldItem.getBorderWidth());
					foreItem.setCornerRadius(oldItem.getCornerRadius());
					foreItem.setBorderColor(oldItem.getBorderColor());
					foreItem.setSolidColor(oldItem.isSolidColor());
					foreItem.setShaderBitmap(oldItem.getShaderBitmap());
					StickerItem newItem = new StickerItem(foreItem);
					// The factor passed to replaceSticker is the old picture's width over the new
					// one's. Example: an 800-pixel-wide old picture and a 1600-pixel-wide new one
					// give 0.5.
					float i_scal = 1.0f * oldItem.getBitmap().getWidth() / foreBitmap.getWidth() * 1.0f;
					stickerView.replaceSticker(newItem, i_scal);
				} else {
					Bitmap newBitmap = BitmapFactory.decodeFile(scaleFilePath);
					originalBitmap = Bitmap.createBitmap(newBitmap);
					// sourceBitmap2 is refreshed as well, so later aspect crops start from this
					// image rather than the one before it.
					sourceBitmap2 = Bitmap.createBitmap(originalBitmap.copy(originalBitmap.getConfig(), true));
					previewBitmap2 = applyBlur(newBitmap, opacitySeekBar.getProgress() / 4);
					imageView.setImageBitmap(previewBitmap2);
					frameView.setClipRectF(imageView.getBitmapRect());
				}
            } catch (Exception | OutOfMemoryError e){}
            PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putString("clipboard_scale_result_file_path", null).apply();
        } else {
            // With no scale result waiting, isForeground is reset so it cannot affect a later
            // return.
            isForeground = false;
        }
        String shapeFilePath = PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getString("clipboard_shape_result_file_path", null);
        if (shapeFilePath != null) {
            try {
                // Shape results always go to the current sticker and keep its styling. The chosen
                // shape index is stored on stickerView, and shapeTab passes it back on the next
                // visit.
                Bitmap newBitmap = BitmapFactory.decodeFile(shapeFilePath);
                FilteredImageDrawable oldItem = (FilteredImageDrawable) stickerView.getCurrentSticker().getContent();
                Bitmap frameBitmap = oldItem.getFrame();
                FilteredImageDrawable foreItem = new FilteredImageDrawable();
                foreItem.setBitmap(newBitmap);
                foreItem.setFrame(frameBitmap);
                foreItem.setBorderWidth(oldItem.getBorderWidth());
                foreItem.setCornerRadius(oldItem.getCornerRadius());
                foreItem.setBorderColor(oldItem.getBorderColor());
                foreItem.setSolidColor(oldItem.isSolidColor());
                foreItem.setShaderBitmap(oldItem.getShaderBitmap());
                StickerItem newItem = new StickerItem(foreItem);
                float i_scal = 1.0f * oldItem.getBitmap().getWidth() / newBitmap.getWidth() * 1.0f;
				stickerView.replaceSticker(newItem, i_scal);
				stickerView.setShapeItemSelectPosition(PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).getInt("image_shape_select_position", 0));
            } catch (Exception | OutOfMemoryError e) {}
            PreferenceManager.getDefaultSharedPreferences(ClipboardActivity.this).edit().putString("clipboard_shape_result_file_path", null).apply();
        }
        try {
            // The cut-out result is a fixed file in the files directory, and its existence is the
            // signal. It is deleted only after a successful swap, so a failed swap is tried again
            // on the next resume; an exception while starting the worker deletes it instead.
            final String tempPath = this.getFilesDir().getAbsolutePath() + File.separator + "cutout_temp.png";
            if (FileUtil.exists(tempPath)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap = BitmapLoader.loadScaledBitmap(ClipboardActivity.this, tempPath);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									FilteredImageDrawable oldItem = (FilteredImageDrawable) stickerView.getCurrentSticker().getContent();
									FilteredImageDrawable foreItem = new FilteredImageDrawable();
									foreItem.setBitmap(bitmap);
									foreItem.setFrame(oldItem.getFrame());
									foreItem.setBorderWidth(oldItem.getBorderWidth());
									foreItem.setCornerRadius(oldItem.getCornerRadius());
									foreItem.setBorderColor(oldItem.getBorderColor());
									foreItem.setSolidColor(oldItem.isSolidColor());
									foreItem.setShaderBitmap(oldItem.getShaderBitmap());
									StickerItem newItem = new StickerItem(foreItem);
									float i_scal = 1.0f * oldItem.getBitmap().getWidth() / bitmap.getWidth() * 1.0f;
									stickerView.replaceSticker(newItem, i_scal);
									// Unlike the other result paths, the swapped sticker is left
									// selected with its border and handles.
									stickerView.setShowBorder(true);
									stickerView.setShowIcons(true);
									FileUtil.delete(tempPath);
								} catch (Exception | OutOfMemoryError e) {}
							}
						});
					}
				}).start();
            }
        } catch (Exception | OutOfMemoryError e) {
            String tempPath = this.getFilesDir().getAbsolutePath() + File.separator + "cutout_temp.png";
            FileUtil.delete(tempPath);
        }
        
	}

    
    /**
     * Returns the current sticker's frame bitmap, the one handed to the shape screen. It returns
     * null when there is no current sticker or its content is not a FilteredImageDrawable.
     */
    public Bitmap getResultBitmap() {
        try {
            FilteredImageDrawable oldItem = (FilteredImageDrawable) stickerView.getCurrentSticker().getContent();
            Bitmap result = oldItem.getFrame();
            return result;
        }catch (Exception e){
            return null;
        }
    }

    
    /**
     * Loads sourcePath for display. doInBackground records the full-size dimensions and then
     * decodes a sampled copy fitted to the screen. onPostExecute applies EXIF rotation, builds the
     * background and the first sticker, and reports failures with a toast.
     */
    private final class LoadTask extends android.os.AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingView.setVisibility(View.VISIBLE);
			loadingView.start();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
            try {
                // The bitmap from this pass is used only to record imageWidth and imageHeight.
                // Below Q it decodes the whole file and applies the EXIF rotation so the recorded
                // size is upright. Any failure, including out-of-memory, records 0 x 0, which
                // onPostExecute replaces with the displayed bitmap's size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Bitmap loaded = MediaStoreHelper.loadBitmap(ClipboardActivity.this, params[0]);
                    imageWidth = loaded.getWidth();
                    imageHeight = loaded.getHeight();
                } else {
                    Bitmap netBitmap = BitmapFactory.decodeFile(params[0]);
                    int orientationValue = BitmapLoader.readExifRotation(ClipboardActivity.this, params[0]);
                    Bitmap rotated = BitmapLoader.rotateBitmap(orientationValue, netBitmap);
                    imageWidth = rotated.getWidth();
                    imageHeight = rotated.getHeight();
                }
            } catch (Exception | OutOfMemoryError e) {
                imageWidth = 0;
                imageHeight = 0;
            }
            try {
                // Decoded with half the screen as the request, then capped at the full screen.
                // Example: on a 1080x2340 screen a 4000x3000 photo is sampled by 2 to 2000x1500
                // and scaled to 1080x810.
                Bitmap oriBitmap = decodeSampledBitmap(ClipboardActivity.this, params[0], cropX, cropY);
                if (oriBitmap != null && !oriBitmap.isRecycled()) {
                    Bitmap netBitmapErt = scaleBitmap(oriBitmap, cropX * 2, cropY * 2);
                    return netBitmapErt;
                }
            } catch (Exception | OutOfMemoryError e) {}
            
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			loadingView.stop();
			loadingView.setVisibility(View.GONE);
			// failed starts true, so a null result gets the toast. After a successful build it
			// takes rotateFailed, so a failed rotation still shows the unrotated image but with
			// the load_image_failed toast.
			boolean failed = true;
			if (result != null) {
                try {
                    originalBitmap = result;
					int orientation = BitmapLoader.readExifRotation(ClipboardActivity.this, sourcePath);
					boolean rotateFailed;
					try {
						// Rotation uses the file's EXIF value and is applied to the sampled
						// bitmap. On failure a collection is requested and the unrotated bitmap is
						// kept.
						originalBitmap = BitmapLoader.rotateBitmap(orientation, originalBitmap);
						rotateFailed = false;
					} catch (Exception | OutOfMemoryError e) {
						System.gc();
						rotateFailed = true;
					}
					// Only a fully failed first pass leaves 0 x 0; the displayed bitmap's size
					// then stands in for the full image size in the save options.
					if (imageWidth == 0 && imageHeight == 0) {
						imageWidth = originalBitmap.getWidth();
                        imageHeight = originalBitmap.getHeight();
                    }
                    // Same starting state as onCreate's cached-bitmap path. sourceBitmap2 is a
                    // separate copy that serves as the sticker's frame and the crop source, and
                    // the background is blurred at radius 5 with the seek bar at 20.
                    sourceBitmap2 = Bitmap.createBitmap(originalBitmap.copy(originalBitmap.getConfig(), true));
                    previewBitmap2 = applyBlur(originalBitmap, 5);
                    imageView.setImageBitmap(previewBitmap2);
                    imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    imageView.setScaleEnabled(false);
                    opacitySeekBar.setProgress(20);
                    frameView.setClipRectF(imageView.getBitmapRect());
                    StickerIcon zoomIcon = new StickerIcon(ContextCompat.getDrawable(ClipboardActivity.this, DrawableIds.sticker_zoom), StickerIcon.LEFT_TOP);
					zoomIcon.setIconEvent(new ZoomAction());
					StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(ClipboardActivity.this, DrawableIds.sticker_flip), StickerIcon.RIGHT_BOTOM);
					flipIcon.setIconEvent(new FlipAction());
					StickerIcon resizeIcon = new StickerIcon(ContextCompat.getDrawable(ClipboardActivity.this, DrawableIds.sticker_resize), StickerIcon.LEFT_BOTTOM);
					resizeIcon.setIconEvent(new ResizeAction());
					StickerIcon removeIcon = new StickerIcon(ContextCompat.getDrawable(ClipboardActivity.this, DrawableIds.sticker_delete), StickerIcon.RIGHT_TOP);
					removeIcon.setIconEvent(new DeleteAction());
					stickerView.setIcons(Arrays.asList(zoomIcon, flipIcon, resizeIcon, removeIcon));
					stickerView.refreshIcons();
					FilteredImageDrawable foregroundDrawable = new FilteredImageDrawable();
					foregroundDrawable.setBitmap(originalBitmap);
					foregroundDrawable.setFrame(sourceBitmap2);
					foregroundDrawable.setBorderWidth(50);
					foregroundDrawable.setCornerRadius(0);
					foregroundDrawable.setBorderColor(android.graphics.Color.WHITE);
					foregroundDrawable.setSolidColor(true);
					StickerItem item = new StickerItem(foregroundDrawable);
					stickerView.addSticker(item, StickerView.CENTER);
					stickerView.setShowBorder(true);
					stickerView.setShowIcons(true);
                    toolScroll.setVisibility(View.VISIBLE);
                    syncStickerSizeToBitmap();
                    failed = rotateFailed;
                } catch (Exception | OutOfMemoryError e) {}
			}
			if (failed) { 
                try {
                    ToastUtils2.makeText(ClipboardActivity.this, StringRes.load_image_failed, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    
                }
            }
		}

	}

    
    /**
     * Called after a successful save. It notifies clipboard_click_save, passes outputPath to
     * MediaStoreHelper.saveImageAndScan and opens ShareActivity with that path. outputPath must
     * already hold the final name that SaveBitmapTask wrote.
     */
    protected void shareResult() {
        BitmapLoader.notifyPath(ClipboardActivity.this, "clipboard_click_save");
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("enter_from_camera", false);
        intent.putExtra("extra_output", outputPath);
        MediaStoreHelper.saveImageAndScan(getApplicationContext(), outputPath);
        startActivity(intent);
        overridePendingTransition(AnimRes.enter_slide_in, 0);
    }

    
    /**
     * A cancelled AsyncTask never runs onPostExecute, so only the latest load can reach the
     * screen, even though an older doInBackground may still run to its end.
     */
    public void loadImage(String sourcePath) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new LoadTask();
		loadTask.execute(sourcePath);
	}


    /**
     * Scales the captured bitmap to the chosen size option, writes it in the chosen format, and
     * then shares it or reports failure. Every failure returns false rather than throwing, and
     * onPostExecute shows saveFailed for false.
     */
    private final class SaveBitmapTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // The save needs an output path, a selection with a size option and a bitmap; without
            // any of them it fails straight away.
            if (TextUtils.isEmpty(outputPath)) return false;
            if (selection == null) return false;
            SizeOption sizeOption = selection.getItem();
            if (sizeOption == null || params[0] == null) return false;
            int width = sizeOption.getWidth();
            int height = sizeOption.getHeight();
            // A size option with a zero side falls back to the source image's full dimensions
            // recorded by LoadTask.
            if (width == 0 || height == 0) {
                width = imageWidth;
                height = imageHeight;
            }
            int originW = params[0].getWidth();
            int originH = params[0].getHeight();
            try {
                // A cropFull capture is kept at its captured size, and the chosen size is ignored.
                if (cropFull) {
                    sourceBitmap = Bitmap.createBitmap(params[0]);
                } else {
                    // Middle and Normal keep the capture's aspect ratio: the option's width is
                    // used and the height derived, so every ratio gives width x round(width /
                    // ratio). Example: a 1080x810 capture with width 2000 becomes 2000x1500. Other
                    // labels stretch to the exact width x height.
                    if (sizeOption.getLabel().equals("Middle") || sizeOption.getLabel().equals("Normal")) {
                        float ratio = (originW * 1.0f / originH) * 1.0f;
                        if (ratio > 1f) {
                            sourceBitmap = Bitmap.createScaledBitmap(params[0], width,
                                    Math.round(width / ratio), true);
                        } else if (ratio == 1f) {
                            sourceBitmap = Bitmap.createScaledBitmap(params[0], width,
                                    width, true);
                        } else {
                            sourceBitmap = Bitmap.createScaledBitmap(params[0], width,
                                    Math.round(width / ratio), true);
                        }
                    } else {
                        sourceBitmap = Bitmap.createScaledBitmap(params[0], width,
                                height, true);
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                return false;
            }
            try {
                // On Q and later the file goes through MediaStoreHelper into DCIM/<folder>, and
                // outputPath is rebuilt with a new timestamp so shareResult points at the same
                // name. A format other than .png or .jpg fails.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String selectFormat = selection.getText();
                    if (".png".equals(selectFormat)) {
                        // With isManufacturerEmpty the image always goes to DCIM/Camera, whatever
                        // the package checks would pick.
                        if (BitmapLoader.isManufacturerEmpty()) {
                            String displayName = "IMG_" + dateFormat.format(new Date()) + ".png";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + displayName).getPath();
                            return  MediaStoreHelper.savePngToGallery(ClipboardActivity.this,sourceBitmap, displayName,"Camera");
                        } else {
                            String displayName = "IMG_" + dateFormat.format(new Date()) + ".png";
                            // The first matching package check decides the folder. If none
                            // matches, the file goes to DCIM/Camera under displayName.
                            String folderName = "Camera";
                            if (ChannelChecker.isOneS20Camera(getPackageName())) {
                                folderName = "one s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isCoolOsCam(getPackageName())) {
                                folderName = "cool os cam";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isCoolMiCamera(getPackageName())) {
                                folderName = "cool mi camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isOneS24Camera(getPackageName())) {
                                folderName = "one s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isS24Camera(getPackageName())) {
                                folderName = "s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isSCamera2(getPackageName())) {
                                folderName = "s camera 2";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isMixCamera(getPackageName())) {
                                folderName = "mix camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isOneHwCamera(getPackageName())) {
                                folderName = "one hw camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isPhotoEditor(getPackageName())) {
                                folderName = "photo editor";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isOs14Camera(getPackageName())) {
                                folderName = "os14 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName + File.separator + displayName).getPath();
                            }
                            return  MediaStoreHelper.savePngToGallery(ClipboardActivity.this,sourceBitmap, displayName,folderName);
                        }
                    } else if (".jpg".equals(selectFormat)) {
                        if (BitmapLoader.isManufacturerEmpty()) {
                            String displayName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + displayName).getPath();
                            return  MediaStoreHelper.saveJpegToGallery(ClipboardActivity.this,sourceBitmap, displayName,"Camera");
                        } else {
                            String displayName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                            // If no package check matches, the file goes to DCIM/Camera under
                            // displayName.
                            String folderName = "Camera";
                            if (ChannelChecker.isOneS20Camera(getPackageName())) {
                                folderName = "one s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isCoolOsCam(getPackageName())) {
                                folderName = "cool os cam";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isCoolMiCamera(getPackageName())) {
                                folderName = "cool mi camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isOneS24Camera(getPackageName())) {
                                folderName = "one s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isS24Camera(getPackageName())) {
                                folderName = "s24 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isSCamera2(getPackageName())) {
                                folderName = "s camera 2";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isMixCamera(getPackageName())) {
                                folderName = "mix camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isOneHwCamera(getPackageName())) {
                                folderName = "one hw camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isPhotoEditor(getPackageName())) {
                                folderName = "photo editor";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else if (ChannelChecker.isOs14Camera(getPackageName())) {
                                folderName = "os14 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName +  File.separator +
                                        displayName).getPath();
                            }
                            else {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        folderName + File.separator + displayName).getPath();
                            }
                            return  MediaStoreHelper.saveJpegToGallery(ClipboardActivity.this,sourceBitmap, displayName,folderName);
                        }
                    } else {
                        return false;
                    }
                } else {
                    // Below Q the bitmap is written straight to outputPath, and for .png the
                    // extension in the path is switched first. Example: IMG_<stamp>.jpg becomes
                    // IMG_<stamp>.png.
                    String format = selection.getText();
                    if (sourceBitmap == null) return false;
                    if (".png".equals(format)) {
                        outputPath = outputPath.replace(".jpg", ".png");
                        return savePng(sourceBitmap, outputPath);
                    } else if (".jpg".equals(format)) {
                        return saveJpeg(sourceBitmap, outputPath);
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Both cancellation callbacks stop the spinner, so a save replaced by a newer one leaves
         * no spinner behind; the newer task's onPreExecute starts it again.
         */
        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            if (loadingView != null) {
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Result handling runs 300 ms later on the main thread. Success shares the file and
            // then recycles the scaled bitmap, while failure drops it and shows saveFailed. Either
            // way selection is cleared and the spinner stops.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        shareResult();
                        try {
                            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                                sourceBitmap.recycle();
                                sourceBitmap = null;
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        sourceBitmap = null;
                        try {
                            ToastUtils2.makeText(ClipboardActivity.this, StringRes.saveFailed, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                    selection = null;
                    if (loadingView != null) {
                        loadingView.stop();
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }, 300);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (loadingView != null) {
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
