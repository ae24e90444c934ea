package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.UI.AbsorbColorView;
import com.base.common.ads.AdService;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.ResolutionOptions;
import com.base.common.imageanim.MySeekBarView;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.loading.RotateLoading;
import com.base.common.popup.SavePathDialog;
import com.base.common.popup.SelectCallback;
import com.base.common.popup.Selection;
import com.base.common.popup.SizeOption;
import com.base.common.toast.ToastUtils;
import com.common.code.util.DensityUtil;
import com.common.code.util.UriUtils;
import com.jalrevik.gesture.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.editimage.fragment.AddTextFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundEditFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BlurFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderEditFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ColorAdjustFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropToolFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.DoodleFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FlareFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameSelectFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.MirrorFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.MosaicFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.RotateFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFrameFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TiltShiftFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;
import com.brinelin.imageeditlibrary.editimage.view.CropImageView;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.brinelin.imageeditlibrary.editimage.view.FlareView;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorBottomLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorBottomRightView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorRightView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorTopLeftView;
import com.brinelin.imageeditlibrary.editimage.view.MirrorTopRightView;
import com.brinelin.imageeditlibrary.editimage.view.RotateImageView;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;
import com.brinelin.imageeditlibrary.tiltshift.SquareRelativeLayout;
import com.example.fontlibs.FontStickerContentLayout;
import com.example.fontlibs.FontTextSticker;
import com.example.fontlibs.FontTextStickerEditLayout;
import com.bramerel.clipboard.ClipboardColorView;
import com.bramerel.clipboard.FilteredImageDrawable;
import com.bramerel.sticker.StickerItem;
import com.bramerel.sticker.StickerView;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EditImageActivity extends BaseCommonActivity {
    public static EditImageActivity instance;
    public static int savedQuality;
    public static int currentModeIndex;
    public static boolean hasPendingChanges;
    public static int screenHeight;
    public static Bitmap sourceBitmap;
    public LinearLayout topLeftMirrorContainer;
    public RecyclerView effectRecyclerView;
    private TextView toolLabel2;
    public LinearLayout topRightMirrorContainer;
    public LinearLayout effectSeekBarLayout;
    private TextView toolLabel3;
    public LinearLayout bottomMirrorContainer;
    public FrameLayout effectOptionsFrame;
    private TextView toolLabel4;
    public MirrorTopLeftView mirrorTopLeftView;
    public MySeekBarView blurSeekBarView;
    private TextView toolLabel5;
    public MirrorTopRightView mirrorTopRightView;
    public LinearLayout blendOptionsLayout;
    private TextView toolLabel6;
    public MirrorBottomLeftView mirrorBottomLeftView;
    public FrameLayout blendOptionsFrame;
    private HorizontalScrollView bottomScrollView;
    public MirrorBottomRightView mirrorBottomRightView;
    public TextView blendLabel;
    private FrameLayout bottomItemLayout1;
    public RotateImageView rotateImageView;
    public SeekBar blendSeekBar;
    private FrameLayout bottomItemLayout2;
    public FrameView frameView;
    public TextView blendValueText;
    private FrameLayout bottomItemLayout3;
    public GestureFrameLayout gestureLayout;
    public LinearLayout cropOptionsLayout;
    private FrameLayout bottomItemLayout4;
    public DoodleView doodleView;
    public FrameLayout cropOptionsFrame;
    private FrameLayout bottomItemLayout5;
    public ColorMatrixImageView colorMatrixView;
    public TextView rotateValueText;
    private FrameLayout bottomItemLayout6;
    public SquareRelativeLayout squareLayout;
    public SeekBar cropSeekBar;
    private FrameLayout bottomItemLayout7;
    public TiltShiftImageView tiltShiftView;
    public TextView cropLabel;
    private TextView bottomLabel1;
    public VignetteImageView vignetteView;
    public LinearLayout stickerOptionsLayout;
    private TextView bottomLabel2;
    public BorderView borderView;
    public FontStickerContentLayout stickerContentLayout;
    private TextView bottomLabel3;
    public FlareView flareView;
    public FontTextStickerEditLayout stickerEditLayout;
    private TextView bottomLabel4;
    private EditPagerAdapter pagerAdapter;
    private TextView bottomLabel5;
    public CropToolFragment baseFragment;
    public FontTextSticker currentSticker;
    private TextView bottomLabel6;
    public StickerFragment stickerFragment;
    public FrameLayout overlayLayout;
    private TextView bottomLabel7;
    public FilterListFragment filterListFragment;
    public ImageView previewImage;
    public AbsorbColorView absorbColorView;
    public TiltShiftFragment tiltShiftFragment;
    private boolean fromCamera;
    public BorderEditFragment borderEditFragment;
    private Selection pendingSaveOption;
    public com.brinelin.imageeditlibrary.editimage.ui.AddTextFragment cropPanel;
    public AddTextFragment addTagFragment;
    private int canvasWidth;
    public ShapeFrameFragment shapeFrameFragment;
    private int canvasHeight;
    public MosaicFragment mosaicFragment;
    public RotateLoading loadingView;
    public FrameSelectFragment frameSelectFragment;
    public RotateFragment rotateFragment;
    private AdService adService;
    public BlurFragment blurFragment;
    private boolean isSaveInProgress;
    public DoodleFragment doodleFragment;
    public FrameLayout overlayContainer;
    public BackgroundFragment backgroundFragment;
    private BackgroundEditFragment backgroundEditFragment;
    public MirrorFragment mirrorFragment;
    public RelativeLayout bottomPanel;
    public ColorAdjustFragment colorAdjustFragment;
    private ImageView bottomCloseButton;
    public VignetteFragment vignetteFragment;
    private ImageView bottomConfirmButton;
    public FlareFragment flareFragment;
    public ClipboardColorView colorPickerView;
    public CropFragment cropFragment;
    private HorizontalScrollView toolScrollView;
    private BitmapProcessTask bitmapTask;
    private ImageView scrollCloseButton;
    public LinearLayout brushOptionsLayout;
    private LinearLayout toolItemLayout1;
    public FrameLayout brushOptionsFrame;
    private LinearLayout toolItemLayout2;
    public View brushDivider;
    private LinearLayout toolItemLayout3;
    public String filePath;
    public SeekBar sizeSeekBar;
    private LinearLayout toolItemLayout4;
    public String outputPath;
    public LinearLayout alphaPanel;
    private LinearLayout toolItemLayout5;
    private int reqWidth;
    public FrameLayout textureContainer;
    private LinearLayout toolItemLayout6;
    private int reqHeight;
    public View textureDivider;
    private LinearLayout toolItemLayout7;
    private BitmapLoadTask bitmapLoadTask;
    public SeekBar alphaSeekBar;
    private ImageView toolIcon1;
    private Context appContext;
    public LinearLayout strengthPanel;
    private ImageView toolIcon2;
    private ImageView backButton;
    public FrameLayout strengthFrame;
    private ImageView toolIcon3;
    public CropImageView cropView;
    public View strengthDivider;
    private ImageView toolIcon4;
    public LinearLayout mirrorContainer;
    public SeekBar strengthSeekBar;
    private ImageView toolIcon5;
    public MirrorLeftView mirrorLeftView;
    public TextView strengthValueText;
    private ImageView toolIcon6;
    public MirrorRightView mirrorRightView;
    public LinearLayout effectOptionsLayout;
    private TextView toolLabel1;
    public ArrayList<FontTextSticker> stickers = new ArrayList<FontTextSticker>();
    /**
     * Produces a 15-character stamp of digits with one underscore between the date part and the
     * time part.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private boolean isLoading = false;

    /**
     * Offers the save-size choices and hands the user's pick to saveWithPendingOption. If
     * currentBitmap is null, the size lookups throw and the catch falls back to file-size options
     * built from canvasWidth and canvasHeight.
     */
    private void saveImage() {
        ArrayList<SizeOption> options;
        try {
            int bitmapWidth = currentBitmap.getWidth();
            int bitmapHeight = currentBitmap.getHeight();
            // A zero canvas dimension counts as unknown, so options are then derived from the
            // bitmap alone.
            if (canvasWidth != 0 && canvasHeight != 0) {
                // Only when the canvas still matches the bitmap exactly are the options tied to
                // the file at filePath; any size change switches to plain size options computed
                // from the current bitmap.
                if (canvasWidth == bitmapWidth && canvasHeight == bitmapHeight) {
                    options = ResolutionOptions.getFileSizeOptions(EditImageActivity.this, getResources(), filePath, currentBitmap.getWidth(), currentBitmap.getHeight());
                } else {
                    options = ResolutionOptions.getSizeOptions(getResources(), currentBitmap.getWidth(), currentBitmap.getHeight());
                }
            } else {
                options = ResolutionOptions.getSizeOptions(getResources(), currentBitmap.getWidth(), currentBitmap.getHeight());
            }
        } catch (Exception ex) {
            options = ResolutionOptions.getFileSizeOptions(EditImageActivity.this, getResources(), filePath, canvasWidth, canvasHeight);
        }
        SavePathDialog dialog = new SavePathDialog(EditImageActivity.this, "Original", ".png", outputPath, options, new SelectCallback() {
            @Override
            public void onSelected(Selection selection, boolean dontAsk) {
                // The dialog flag, quality and format are stored only when dontAsk is false; each
                // write is a separate asynchronous apply.
                if (!dontAsk) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("edit_save_dialog_need_show", false).apply();
                    String quality = ResolutionOptions.toQualityString(selection);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_quality_without_show_save_dialog", quality).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_format_without_show_save_dialog", selection.getText()).apply();
                }
                // pendingSaveOption must be assigned before saveWithPendingOption runs, because
                // that call reads the pending selection.
                pendingSaveOption = selection;
                saveWithPendingOption();
            }

            @Override
            public void onEmpty() {
                // A failure to show the toast is ignored so the callback never throws back into
                // the dialog.
                try {
                    ToastUtils.makeText(EditImageActivity.this, StringRes.save_failed, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        });
        dialog.show();
    }

    /**
     * Starts the editor for a result. An empty or null path only shows a toast and starts nothing.
     */
    public static void launch(Activity activity, String path, String outputPath, int requestCode, String source) {
        if (TextUtils.isEmpty(path)) {
            try {
                ToastUtils.makeText(activity, StringRes.image_path_empty, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }
        Intent it = new Intent(activity, EditImageActivity.class);
        // The literal action "null" is neither ACTION_SEND nor ACTION_EDIT, so loadIntentImage
        // reads the path and output from these extras instead of from a shared Uri.
        it.setAction("null");
        it.putExtra("file_path", path);
        it.putExtra("extra_output", outputPath);
        it.putExtra("image_from_where", source);
        activity.startActivityForResult(it, requestCode);
        activity.overridePendingTransition(AnimRes.activity_enter, 0);
        // Written after the activity has been started; the caller's back stack is unaffected.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("edit_to_camera", false).apply();
    }

    /**
     * Leaves the current tool and clears the tool label. The overlay is shown again only after 200
     * ms, and only if it still exists then.
     */
    private void resetToEditor() {
        onBackPressed();
        relativeLayout.setVisibility(View.GONE);
        cutoutLabelView.setText("");
        EditImageActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (overlayLayout != null) {
                    overlayLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 200);
    }

    /**
     * Both panels must already be non-null; only the ones currently showing are hidden.
     */
    private void hideAddTextPanels() {
        if (cropPanel.isShowing()) {
            cropPanel.hide();
        }
        if (addTagFragment.isShowing()) {
            addTagFragment.hide();
        }
    }

    /**
     * Each action is tested on its own instead of through an else-if chain; the action strings are
     * distinct, so at most one block runs per broadcast. Every non-null intent delivered here must
     * carry an action, since it is compared with equals.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action.equals("receiver_btn_click")) {
                String btnName = intent.getStringExtra("btn_name");
                // Button names are compared with localized string resources, so the broadcast
                // sender must send exactly the same resource text.
                if (btnName.equals(getResources().getString(StringRes.filter))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                } else if (btnName.equals(getResources().getString(StringRes.sticker))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                    // Opening stickers takes every text sticker out of edit mode, so none keeps
                    // its edit frame.
                    if (stickers.size() > 0) {
                        for (int i = 0; i < stickers.size(); i++) {
                            stickers.get(i).setInEdit(false);
                        }
                    }
                } else if (btnName.equals(getResources().getString(StringRes.frame))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                } else if (btnName.equals(getResources().getString(StringRes.text))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                } else if (btnName.equals(getResources().getString(StringRes.crop))) {
                    // Crop does not show relativeLayout. The image is reset to fit the screen with
                    // scaling off before getBitmapRect is read, so the crop rectangle starts on
                    // the fitted bitmap and not on a zoomed view.
                    cutoutLabelView.setText(btnName);
                    imageViewTouch.setImageBitmap(currentBitmap);
                    imageViewTouch.invalidate();
                    imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    imageViewTouch.setScaleEnabled(false);
                    cropView.setCropRect(imageViewTouch.getBitmapRect());
                    cropView.setVisibility(View.VISIBLE);
                } else if (btnName.equals(getResources().getString(StringRes.doodle))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                } else if (btnName.equals(getResources().getString(StringRes.mosaic))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                } else if (btnName.equals(getResources().getString(StringRes.blur))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                } else if (btnName.equals(getResources().getString(StringRes.mirror))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                } else if (btnName.equals(getResources().getString(StringRes.adjust))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                } else if (btnName.equals(getResources().getString(StringRes.vignette))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                } else if (btnName.equals(getResources().getString(StringRes.tilt_shift))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                } else if (btnName.equals(getResources().getString(StringRes.effect))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                } else if (btnName.equals(getResources().getString(StringRes.clipboard))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                } else if (btnName.equals(getResources().getString(StringRes.flare))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                }
                // Runs for every button click, including names that match no branch above.
                if (overlayLayout != null) {
                    overlayLayout.setVisibility(View.GONE);
                }
            }
            // A failed click undoes the label state set by a click: the bar is hidden and the text
            // cleared.
            if (action.equals("receiver_btn_click_fail")) {
                relativeLayout.setVisibility(View.GONE);
                cutoutLabelView.setText("");

            }

            // Both finishing actions close the editor with the same exit animation.
            if (action.equals("receiver_finish")) {
                finish();
                overridePendingTransition(0, AnimRes.activity_exit);
            }

            if (action.equals("finish_activity")) {
                finish();
                overridePendingTransition(0, AnimRes.activity_exit);
            }
            if (action.equals("receiver_show_addtagfragment")) {
                // Only acts when the text panel is not already visible and mode is 0. If the call
                // fails, the label bar stays hidden because the visibility change comes after
                // invoke.
                if (!addTagFragment.isVisible() && mode == 0) {
                    try {
                        // the target method is not public, so it is reached by reflection
                        Method method = CropToolFragment.class.getDeclaredMethod("s3");
                        method.setAccessible(true);
                        method.invoke(baseFragment);
                        relativeLayout.setVisibility(View.VISIBLE);
                        cutoutLabelView.setText(StringRes.text);
                    } catch (Exception e) {
                    }
                }
            }

            // Any tool view closing restores the title, icon and divider. The toolbar comes back
            // only for the target channel, and restoreMainView runs last, after the chrome is
            // visible again.
            if (action.equals("finish_croprotate_view") || action.equals("finish_doodle_view") || action.equals("finish_photoeffect_view") || action.equals("finish_adjustphoto_view")
                    || action.equals("finish_clipboard_view") || action.equals("finish_blur_view") || action.equals("finish_mosaic_view")) {
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                }
                if (toolbarIcon != null) {
                    toolbarIcon.setVisibility(View.VISIBLE);
                }
                if (dividerView != null) {
                    dividerView.setVisibility(View.VISIBLE);
                }
                if (ChannelChecker.isTargetChannel(getPackageName())) {
                    if (toolbarLayout != null) {
                        toolbarLayout.setVisibility(View.VISIBLE);
                    }
                }
                restoreMainView();
            }

            if (action.equals("show_rotate_value")) {
                // A missing value shows as 0; for example 45 is shown as "45°".
                int value = intent.getIntExtra("value", 0);
                if (rotateValueText != null) {
                    rotateValueText.setVisibility(View.VISIBLE);
                    rotateValueText.setText(value + "°");
                }
            }

            if (action.equals("hide_rotate_value")) {
                if (rotateValueText != null) {
                    rotateValueText.setVisibility(View.GONE);
                }
            }

            if (action.equals("copy_sticker")) {
                // The points hold four corners as x,y pairs. Each coordinate gets the same 10 dp
                // offset, so the copy appears shifted down and right. For example, if dp2px(10)
                // gives 30 px, a corner at (100, 200) becomes (130, 230).
                float[] pts = stickerView.getStickerPoints(stickerView.getCurrentSticker());
                float[] destPoints = new float[8];
                float pad = DensityUtil.dp2px(10.0F);
                destPoints[0] = pts[0] + pad;
                destPoints[1] = pts[1] + pad;
                destPoints[2] = pts[2] + pad;
                destPoints[3] = pts[3] + pad;
                destPoints[4] = pts[4] + pad;
                destPoints[5] = pts[5] + pad;
                destPoints[6] = pts[6] + pad;
                destPoints[7] = pts[7] + pad;
                // The current sticker's data must be a FilteredImageDrawable, or the cast throws.
                // The copy shares the same Bitmap object and copies every style property, then is
                // marked as copied.
                FilteredImageDrawable filterFeature = ((FilteredImageDrawable) stickerView.getCurrentSticker().getData());
                Bitmap bitmap = filterFeature.getBitmap();
                FilteredImageDrawable filterSticker = new FilteredImageDrawable();
                filterSticker.setPath(filterFeature.getPath());
                filterSticker.setBitmap(bitmap);
                filterSticker.setStyle(filterFeature.getStyle());
                filterSticker.setMode(filterFeature.getMode());
                filterSticker.setColor(filterFeature.getColor());
                filterSticker.setAlpha(filterFeature.getAlpha());
                filterSticker.setShape(filterFeature.getShape());
                filterSticker.setEffect(filterFeature.getEffect());
                filterSticker.setCopied(true);
                StickerItem sticker = new StickerItem(filterSticker);
                // The icons and border are shown so the new copy appears selected.
                stickerView.addSticker(sticker, destPoints);
                stickerView.setShowIcons(true);
                stickerView.setShowBorder(true);
            }

            if (action.equals("hide_absorb_color_view")) {
                if (absorbColorView != null) {
                    absorbColorView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Resolves filePath from the launching intent and starts loading it. Any exception along the
     * way finishes the activity.
     */
    private void loadIntentImage() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // Any action other than SEND or EDIT, including the "null" action set by launch,
                // counts as an in-app launch with the path and output passed as extras.
                if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_EDIT.equals(action)) {
                    fromCamera = true;
                    filePath = getIntent().getStringExtra("file_path");
                    outputPath = getIntent().getStringExtra("extra_output");

                    String fromPreviewFragment = getIntent().getStringExtra("image_from_where");
                    // The loader hint is shown only when the source is exactly
                    // "single_image_to_edit"; a missing source hides it.
                    if (fromPreviewFragment != null &&
                            fromPreviewFragment.equals("single_image_to_edit")) {
                        BitmapLoader.hintVisible = true;
                    } else {
                        BitmapLoader.hintVisible = false;
                    }
                    startBitmapLoad(filePath);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_result_file_path", filePath).apply();

                } else {
                    fromCamera = false;
                    // A shared stream Uri takes priority, and the intent data Uri is used only
                    // when EXTRA_STREAM is absent.
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        File file = UriUtils.uri2File(uri);
                        filePath = file.getAbsolutePath();
                    } else {
                        Uri data = intent.getData();
                        File file = UriUtils.uri2File(data);
                        filePath = file.getAbsolutePath();
                    }
                    // A plain substring test: "png" and "PNG" match without a dot, and ".jpg"
                    // matches anywhere in the path, not only at the end. setupEditor runs before
                    // the load in both share branches.
                    if (filePath.contains(".jpg") || filePath.contains("png") || filePath.contains(".JPG") || filePath.contains("PNG")) {
                        setupEditor();
                        BitmapLoader.hintVisible = true;
                        startBitmapLoad(filePath);
                    } else {
                        // the last path segment may be a media id; look up its file path
                        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                "_id", "_data", "date_added"}, null, null, "date_added");
                        // The text after the last separator is compared with each image _id. Rows
                        // are ordered by date_added, so if several rows matched, the last one
                        // would win. With no match, or with a null cursor, filePath stays as
                        // resolved from the Uri.
                        int index = filePath.lastIndexOf(File.separator);
                        String substring = filePath.substring(index + 1);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                long time = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                                if (id.equals(substring)) {
                                    filePath = path;
                                }
                            }
                            cursor.close();
                        }
                        setupEditor();
                        BitmapLoader.hintVisible = true;
                        startBitmapLoad(filePath);
                    }

                    // Stored after the media lookup, so the saved result path is the resolved file
                    // path.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_result_file_path", filePath).apply();
                }
            }
        } catch (Exception e) {
            finish();
        }
    }
}
