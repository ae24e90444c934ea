/*
 * Runs the photo editor. BitmapLoadTask decodes the image named by the launching intent into
 * sourceBitmap and previewBitmap, and sticker, text and frame layers are drawn over
 * imageViewTouch. EditPagerAdapter serves seventeen tool pages, and their positions match the
 * stickerMode values that onBackPressed, applyCurrentMode and ToolSwitchClickListener switch on to
 * reset or commit the open tool. A save runs from SaveClickListener through a size dialog to
 * applyCurrentMode, which flattens the overlays into sourceBitmap, and then to BitmapProcessTask,
 * which scales and writes the file and calls shareImage. onResume applies results that other
 * screens leave under shared-preference keys or in cutout_temp.png, and actionReceiver handles
 * in-app broadcasts.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import com.bramerel.clipboard.ClipboardActivity;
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
import com.common.code.util.DensityUtil;
import com.common.code.util.UriUtils;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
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
import com.brinelin.imageeditlibrary.editimage.fragment.RotateFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFrameFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;
import com.bramerel.cropandrotate.CropImageView;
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
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import com.base.common.toast.ToastUtils2;
import com.brinelin.imageeditlibrary.DrawableRes;
import com.brinelin.imageeditlibrary.IdRes;
import com.brinelin.imageeditlibrary.LayoutRes;
import android.util.DisplayMetrics;
import androidx.fragment.app.FragmentManager;
import com.base.common.toast.ToastUtils2;
import com.base.common.imagezoom.ImageViewTouch;
import com.jalrevik.CutOutEditActivity;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment2;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment3;
import com.bramerel.clipboard.ClipboardShapeActivity;
import com.bramerel.sticker.StickerIcon;
import com.bramerel.sticker.DeleteAction;
import com.bramerel.sticker.FlipAction;
import com.bramerel.sticker.FlipVerticalIconEvent;
import com.bramerel.sticker.ZoomAction;
import com.bramerel.sticker.Sticker;
import java.util.Arrays;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.ViewGroup;
import com.base.common.ads.PromoDialogs;
import com.base.common.helper.ImageResultHelper;
import com.common.code.util.BitmapUtil;
import com.brinelin.imageeditlibrary.editimage.task.ImageSaveTask;
import java.util.Date;
import android.graphics.BitmapFactory;
import com.common.code.util.FileUtil;
import com.common.code.util.ScreenUtil;
import java.util.List;
import com.bramerel.clipboard.ClipboardFrameView;
import java.io.FileOutputStream;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import com.base.common.ads.ActivityTracker;
import com.base.common.ads.InterstitialAd;
import com.base.common.ads.OrientationHelper;
import com.brinelin.imageeditlibrary.R;
import com.base.common.ArtCamShareActivity;
import com.base.common.ShareActivity;
import com.base.common.ads.MediaStoreHelper;
import com.common.code.util.StatusBarUtil;
import androidx.fragment.app.Fragment;
import com.brinelin.imageeditlibrary.editimage.utils.EditConfigUtils;
import com.brinelin.imageeditlibrary.editimage.utils.EditStateUtils;
import android.os.AsyncTask;
import com.common.code.util.BitmapUtil;
import android.os.Handler;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.base.common.loading.LoadingDialog;

/**
 * 图片编辑主页面
 * 图片编辑主Activity，各编辑功能以fragment形式展示。
 * 图片编辑主页面Actyivity,包含多个编辑模式
 * 负责最后加载编辑图片的详情
 *
 * Main editing screen. It wires the shared image views, the tool fragments and the sticker tool
 * bars. The static fields are shared by every instance and keep their values after the activity is
 * gone.
 * Hosts the editing tools, with one field per tool panel; applyCurrentMode picks the panel to
 * close or reset from stickerMode.
 * Activity that adds movable text stickers over the edited image and lays collage frame parts
 * around the image bounds.
 * Image editor screen. It publishes itself through the static instance field from onCreate until
 * onDestroy, and a back press closes only one editing layer at a time.
 *
 * @see BaseCommonActivity
 */
public class EditImageActivity extends BaseCommonActivity {

    /**
     * Assigned right after super.onCreate and cleared in onDestroy. If onCreate throws after the
     * assignment, the field still points at this activity until onDestroy runs, so callers cannot
     * take a non-null value to mean a fully set-up editor.
     */
    public static EditImageActivity instance;
    public static int savedQuality;
    /**
     * Static, so the value carries over from one editor instance to the next. The color confirm
     * button passes it to updateStickerState as the solid-color flag of the selected image
     * sticker.
     */
    public static boolean stickerSolidColor;
    public LinearLayout topLeftMirrorContainer;
    public RecyclerView effectRecyclerView;
    public LinearLayout topRightMirrorContainer;
    public LinearLayout effectSeekBarLayout;
    public LinearLayout bottomMirrorContainer;
    public FrameLayout effectOptionsFrame;
    public MirrorTopLeftView mirrorTopLeftView;
    public MySeekBarView blurSeekBarView;
    public MirrorTopRightView mirrorTopRightView;
    public LinearLayout blendOptionsLayout;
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
    private TextView bottomLabel3;
    public FlareView flareView;
    public FontTextStickerEditLayout stickerEditLayout;
    private TextView bottomLabel4;
    private TextView bottomLabel5;
    private TextView bottomLabel6;
    public StickerFragment stickerFragment;
    private TextView bottomLabel7;
    public FilterListFragment filterListFragment;
    public AbsorbColorView absorbColorView;
    /**
     * True for every launch action other than ACTION_SEND and ACTION_EDIT, including the action
     * string that launch sets. shareImage forwards it to ShareActivity as the enter_from_camera
     * extra.
     */
    private boolean fromCamera;
    /**
     * Set in initAds from AdService.getInstance and destroyed in onDestroy. Its ready callback
     * shows an ad only while isSaveInProgress is true and neither ad removal nor prime is stored.
     */
    private AdService adService;
    public MirrorFragment mirrorFragment;
    public RelativeLayout bottomPanel;
    private ImageView bottomCloseButton;
    private ImageView bottomConfirmButton;
    public ClipboardColorView colorPickerView;
    private HorizontalScrollView toolScrollView;
    /**
     * The most recent save task. runBitmapTask cancels it before it starts a new one, and
     * onDestroy cancels it and drops the reference, so at most one save runs from this activity at
     * a time.
     */
    private BitmapProcessTask bitmapTask;
    private ImageView scrollCloseButton;
    public LinearLayout brushOptionsLayout;
    private LinearLayout toolItemLayout1;
    public FrameLayout brushOptionsFrame;
    private LinearLayout toolItemLayout2;
    public View brushDivider;
    private LinearLayout toolItemLayout3;
    public SeekBar sizeSeekBar;
    private LinearLayout toolItemLayout4;
    public LinearLayout alphaPanel;
    private LinearLayout toolItemLayout5;
    /**
     * Half the display width in pixels, set in initEditViews. BitmapLoadTask samples its decode
     * against this value and then passes twice this value to scaleBitmap, so a 1080-pixel-wide
     * display gives 540 for sampling and 1080 for the scale step.
     */
    private int reqWidth;
    public FrameLayout textureContainer;
    private LinearLayout toolItemLayout6;
    /**
     * Half the display height, used together with reqWidth. A 2340-pixel-tall display gives 1170
     * for the sampled decode and 2340 for the scale step in BitmapLoadTask.
     */
    private int reqHeight;
    public View textureDivider;
    private LinearLayout toolItemLayout7;
    /**
     * The current image decode. startBitmapLoad cancels any earlier task before it stores a new
     * one, and onDestroy cancels this one so its onPostExecute does not touch views that are being
     * cleared.
     */
    private BitmapLoadTask bitmapLoadTask;
    public SeekBar alphaSeekBar;
    private Context appContext;
    public LinearLayout strengthPanel;
    private ImageView backButton;
    public FrameLayout strengthFrame;
    public CropImageView cropView;
    public View strengthDivider;
    public LinearLayout mirrorContainer;
    public SeekBar strengthSeekBar;
    public TextView strengthValueText;
    public MirrorRightView mirrorRightView;
    public LinearLayout effectOptionsLayout;
    /**
     * Save gate computed by SaveClickListener. True means at least one placed image sticker
     * matched no free-sticker entry. While it stays true after the ad-removal, prime and variant N
     * checks, the click shows a reward dialog or the upgrade screen instead of saving.
     */
    private boolean isLoading = false;
    // Set once onCreate has registered actionReceiver, so onDestroy unregisters only then.
    private boolean receiverRegistered;

    /**
     * Handles the in-app broadcasts listed in onCreate's intent filter. Each action is tested in
     * its own if block, so an intent runs only the branch for its own action string. Several
     * branches read views bound in initEditViews, which is why registration happens after that
     * call.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            // A tool button was tapped. btn_name carries the tool's visible label, which is
            // compared with each string resource and copied into cutoutLabelView. Every matching
            // branch except crop also shows the label bar (relativeLayout); crop prepares cropView
            // instead.
            if (action.equals("receiver_btn_click")) {
                String btnName = intent.getStringExtra("btn_name");
                if (btnName.equals(getResources().getString(StringRes.filter))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                } else if (btnName.equals(getResources().getString(StringRes.sticker))) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    cutoutLabelView.setText(btnName);
                    // Opening the sticker tool takes every text sticker out of edit mode, so their
                    // borders and handles are not shown while image stickers are being placed.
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
                    cutoutLabelView.setText(btnName);
                    // Crop shows the unflattened sourceBitmap again, fits it to the screen and
                    // turns zoom off, so getBitmapRect returns the bounds of the image as drawn.
                    // Those bounds become cropView's starting rectangle, and cropView is then made
                    // visible.
                    imageViewTouch.setImageBitmap(sourceBitmap);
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
                // Any tool button broadcast, matched or not, hides the compare overlay, so the
                // original-image press is not available while a tool page is open. resetToEditor
                // and ToolSwitchClickListener show the overlay again 200 ms after the page closes.
                if (overlayLayout != null) {
                    overlayLayout.setVisibility(View.GONE);
                }
            }
            // A failed tool launch hides the label bar and clears its text, which undoes what
            // receiver_btn_click showed for that tool.
            if (action.equals("receiver_btn_click_fail")) {
                relativeLayout.setVisibility(View.GONE);
                cutoutLabelView.setText("");

            }

            // receiver_finish and finish_activity have the same effect: the editor finishes with
            // no entry animation and the shared exit animation.
            if (action.equals("receiver_finish")) {
                finish();
                overridePendingTransition(0, AnimRes.activity_exit);
            }

            if (action.equals("finish_activity")) {
                finish();
                overridePendingTransition(0, AnimRes.activity_exit);
            }
            // The tag page opens only from the main screen (stickerMode 0) and only when
            // addTagFragment is not already visible, so a repeated broadcast does not open it
            // twice.
            if (action.equals("receiver_show_addtagfragment")) {
                if (!addTagFragment.isVisible() && stickerMode == 0) {
                    try {
                        // the target method is not public, so it is reached by reflection
                        Method method = CropToolFragment.class.getDeclaredMethod("s3");
                        method.setAccessible(true);
                        // The method is called on the baseFragment instance. Any failure, such as
                        // the method being absent, is swallowed, and the label bar then keeps
                        // whatever state it had.
                        method.invoke(baseFragment);
                        relativeLayout.setVisibility(View.VISIBLE);
                        // setText receives a string resource id here, so the label shows the
                        // localized name of the text tool rather than a literal.
                        cutoutLabelView.setText(StringRes.text);
                    } catch (Exception e) {
                    }
                }
            }

            // A separate tool screen has finished. The title, the toolbar icon and the divider
            // come back, each only when it was bound, and the text stickers hidden while that
            // screen ran are shown again.
            if (action.equals("finish_croprotate_view") || action.equals("finish_doodle_view") || action.equals("finish_photoeffect_view") || action.equals("finish_adjustphoto_view")
                    || action.equals("finish_clipboard_view") || action.equals("finish_blur_view") || action.equals("finish_mosaic_view")) {
                if (titleTextView != null) {
                    titleTextView.setVisibility(View.VISIBLE);
                }
                if (toolbarIcon != null) {
                    toolbarIcon.setVisibility(View.VISIBLE);
                }
                if (toolbarDivider != null) {
                    toolbarDivider.setVisibility(View.VISIBLE);
                }
                // The toolbar layout comes back only for the target channel; in other packages it
                // keeps its current visibility.
                if (ChannelChecker.isTargetChannel(getPackageName())) {
                    if (toolbarLayout != null) {
                        toolbarLayout.setVisibility(View.VISIBLE);
                    }
                }
                showStickerViews();
            }

            // Shows the angle from the value extra followed by a degree sign, so 45 is shown as
            // 45°. A missing extra shows 0°. hide_rotate_value hides the label again.
            if (action.equals("show_rotate_value")) {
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

            // Duplicates the selected image sticker. pts holds the four corners as x,y pairs in
            // indexes 0 to 7, and each coordinate is shifted by 10 dp. On a density of 3 the shift
            // is 30 px, so a corner at (100, 200) lands at (130, 230), just below and right of the
            // original.
            if (action.equals("copy_sticker")) {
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
                // The copy shares the same Bitmap object and copies every style property.
                FilteredImageDrawable filterFeature = ((FilteredImageDrawable) stickerView.getCurrentSticker().getContent());
                Bitmap bitmap = filterFeature.getBitmap();
                FilteredImageDrawable filterSticker = new FilteredImageDrawable();
                filterSticker.setLabel(filterFeature.getLabel());
                filterSticker.setBitmap(bitmap);
                filterSticker.setBorderWidth(filterFeature.getBorderWidth());
                filterSticker.setBorderColor(filterFeature.getBorderColor());
                filterSticker.setCornerRadius(filterFeature.getCornerRadius());
                filterSticker.setFilterType(filterFeature.getFilterType());
                filterSticker.setAlpha(filterFeature.getAlpha());
                filterSticker.setFrame(filterFeature.getFrame());
                filterSticker.setShaderBitmap(filterFeature.getShaderBitmap());
                filterSticker.setSolidColor(filterFeature.isSolidColor());
                // The duplicate is placed at the shifted corners and shown selected, with its
                // border and corner icons visible.
                StickerItem sticker = new StickerItem(filterSticker);
                stickerView.addSticker(sticker, destPoints);
                stickerView.setShowIcons(true);
                stickerView.setShowBorder(true);
            }

            // Hides the color picker whose picks go to vignetteFragment through the listener set
            // in initEditViews.
            if (action.equals("hide_absorb_color_view")) {
                if (absorbColorView != null) {
                    absorbColorView.setVisibility(View.GONE);
                }
            }

            // The text page (stickerEditLayout) has closed: the tool area scrolls back to the menu
            // row, which its text box had scrolled out of view.
            if (action.equals("close_edit_text_view")) {
                customViewPager.requestRectangleOnScreen(new Rect(0, 0, customViewPager.getWidth(), customViewPager.getHeight()), true);
            }
        }
    };

    /** 底部工具栏 Layout */
    public FrameLayout bottomPanelContainer;
    /**
     * 镜像
     */
    public MirrorLeftView mirrorLeftView;

    /**
     * 涂鸦
     */
    public DoodleView doodleView;
    /** 背景 */
    public BackgroundFragment backgroundFragment;
  /**
   * Static corner radius used by the color confirm button. A value of 0 is replaced by 150 on
   * confirm, the corner slider is moved to match, and the new value stays for later confirms and
   * later editor instances.
   */
  public static int stickerCornerRadius;
  /**
   * Static bitmap passed to updateStickerState as the sticker's shader bitmap when a border color
   * is confirmed; a null value is passed through unchanged.
   */
  public static Bitmap stickerBitmap;
  public TextView cropLabelSecond;
  public LinearLayout bottomOptionsLayout;
  /**
   * Built in initEditViews over the support fragment manager; onDestroy drops the reference.
   */
  private EditPagerAdapter pagerAdapter;
  /**
   * Tool page at position 0. After a load, its filterLayout, clipboardLayout and effectLayout are
   * clicked when the matching edit_open_ preference is true, and its clipboardRequested flag
   * decides whether onRestart restores the header.
   */
  public CropToolFragment baseFragment;
  /**
   * Position 3. Closing mode 3 with the apply button starts its crop task.
   */
  public CropFragment cropFragment;
  /**
   * Position 4. Closing mode 4 with the apply button calls saveEdit and then may commit
   * EditStateUtils.
   */
  public RotateFragment rotateFragment;
  /**
   * Position 8. Closing mode 8 with the apply button calls applyMask.
   */
  public ShapeFrameFragment shapeFrameFragment;
  /**
   * Position 6. Its view shows the original image while the compare button is held in mode 6, and
   * the apply button calls saveDoodleBitmap.
   */
  public DoodleFragment doodleFragment;
  /**
   * Position 9. The apply button starts applyFilterAsync on it.
   */
  public ColorAdjustFragment colorAdjustFragment;
  /**
   * Position 10. The apply button starts applyBlurAsync on it.
   */
  public BlurFragment blurFragment;
  /**
   * Position 11. It also receives every color picked through absorbColorView, and the apply button
   * calls commitVignette.
   */
  public VignetteFragment vignetteFragment;
  /**
   * Position 13. The apply button calls commitEdit, and back or save calls reset.
   */
  public BorderEditFragment borderEditFragment;
  /**
   * Not a pager page. The first sticker tool item adds it to bottom_panel_container under the tag
   * Border, and onDestroy removes it explicitly because the pager does not manage it.
   */
  private BackgroundEditFragment backgroundEditFragment;
  /**
   * Position 15. The apply button calls cropAndApply.
   */
  public FlareFragment flareFragment;
  /**
   * Position 16. The apply button saves its settings and the saved frame is redrawn 500 ms later
   * through applySavedFrame.
   */
  public FrameSelectFragment frameSelectFragment;
  private ImageView stickerConfirmButton;
  /**
   * Row of image-sticker tools. While it is visible, onBackPressed, blank touches and text-sticker
   * touches close it through scrollCloseButton, and onResume keeps undoFrame hidden.
   */
  private HorizontalScrollView stickerToolsScrollView;
  public LinearLayout toolsContainer;
  public FrameLayout fragmentContainer;
  private LinearLayout bottomToolsLayout;
  public View bottomDivider;
  public LinearLayout brushPanel;
  public View bottomBar;
  public LinearLayout sizePanel;
  public LinearLayout leftPanel;
  public TextView alphaValueText;
  private boolean isProcessing = false;

    // File path and output path for saving and exporting the image
    public String filePath, outputPath;
    // Fragment managers for various image editing tools and panels
    public StickerFragment3 adjustFragment;
    // Top toolbar icons
    private ImageView toolIcon1, toolIcon2, toolIcon3, toolIcon4, toolIcon5, toolIcon6;
    // Labels for editing tools and toolbar actions
    private TextView toolLabel1, toolLabel2, toolLabel3, toolLabel4, toolLabel5, toolLabel6;

    /**
     * Stores sticker elements applied to the image
     */
    public ArrayList<FontTextSticker> stickers = new ArrayList<>();
    /*添加文字贴图*/
    public FontTextSticker currentSticker;

    public TextView labelText;
    /**
     * Shown after onResume applies a result from another screen, and hidden at the end of onResume
     * while the sticker tool row is visible.
     */
    public FrameLayout undoFrame;
    private ImageView doneBtn;
    private LinearLayout doneBtn2;
    /**
     * 文字
     */
    /**
     * Position 5. This is the ui package's com.brinelin.imageeditlibrary.editimage.ui.AddTextFragment, paired with textStickerView in mode 5.
     */
    public com.brinelin.imageeditlibrary.editimage.ui.AddTextFragment addTextFragment;
    /** 标签 */
    public AddTextFragment addTagFragment;//添加文字
    /**
     * Position 1 for variant H only. Variant N uses stickerFragment and all others use
     * adjustFragment.
     */
    public StickerFragment2 clipFragment;


    /**
     * Static border width for the color confirm button. A value of 0 is replaced by 25 on confirm,
     * the width slider is moved to match, and the new value stays for later confirms.
     */
    public static int stickerBorderWidth;
    /**
     * 贴图layout
     */
    public FontStickerContentLayout stickerContentLayout;
    // Views bound in initEditViews: compare and share icons, the tool-exit button and the panels
    // that come back when a tool closes.
    public FrameLayout compareFrame;
    public ImageView compareIcon;
    public ImageView shareIconView;
    public FrameLayout bottomPanelFrame;
    public View toolSwitchButton;
    public View effectOverlayView;
    public View toolbarIcon;
    public View toolbarLayout;
    public View mainPanel;
    public View headerPanel;
    public View footerPanel;
    public FrameLayout adLayout;
    public FrameLayout extraLayout;
    /**
     * Color given to the save progress dialog in BitmapProcessTask.onPreExecute.
     */
    public int loadingColor = Color.WHITE;
    // Text of the loading dialogs (TiltShiftImageView); set in onCreate.
    public String loadingMessage;
    // Whether the clipboard frame was showing when a page (mirror, vignette) hid it; the page shows it again on exit.
    /**
     * loading
     */
    public RotateLoading loadingView;

    // Dimensions compared against the current bitmap when building save options
    private int canvasWidth = 0;
    /**
     * Both stay 0 until BitmapLoadTask measures the full-resolution image, and they go back to 0
     * if that measurement fails. When they equal sourceBitmap's size, the save options come from
     * the file, and a chosen option of width or height 0 is saved at this measured size.
     */
    private int canvasHeight = 0;

    /**
     * Produces a 15-character stamp of digits with one underscore between the date part and the
     * time part.
     */
    // Date formatter for naming saved images
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    // Option chosen in the save dialog
    private Selection pendingSaveOption;

    // Must be set for a loaded ad to be shown
    private boolean isSaveInProgress = false;

    /**
     * Offers the save-size choices and hands the user's pick to saveWithPendingOption. If
     * sourceBitmap is null, the size lookups throw and the catch falls back to file-size options
     * built from canvasWidth and canvasHeight.
     */
    private void saveImage() {
        // Chooses the option list: file-based options only when a measured canvas size exists and
        // equals sourceBitmap's size, otherwise options scaled from sourceBitmap. For example, a
        // 4000x3000 canvas with a 2000x1500 sourceBitmap uses getSizeOptions, while 2000x1500 on
        // both sides uses getFileResolutionOptions.
        ArrayList<SizeOption> options;
        try {
            int bitmapWidth = sourceBitmap.getWidth();
            int bitmapHeight = sourceBitmap.getHeight();
            if (canvasWidth != 0 && canvasHeight != 0) {
                if (canvasWidth == bitmapWidth && canvasHeight == bitmapHeight) {
                    options = ResolutionOptions.getFileResolutionOptions(EditImageActivity.this, getResources(), filePath, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                } else {
                    options = ResolutionOptions.getSizeOptions(getResources(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
                }
            } else {
                options = ResolutionOptions.getSizeOptions(getResources(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
            }
        } catch (Exception ex) {
            options = ResolutionOptions.getFileResolutionOptions(EditImageActivity.this, getResources(), filePath, canvasWidth, canvasHeight);
        }
        // The dialog preselects Original and .png and targets outputPath, which SaveClickListener
        // refreshed through prepareOutputPath just before calling this method.
        SavePathDialog dialog = new SavePathDialog(EditImageActivity.this, "Original", ".png", outputPath, options, new SelectCallback() {
            @Override
            public void onSelected(Selection selection, boolean dontAsk) {
                // When the flag arrives false, the pick is stored as the default quality label and
                // extension, and edit_save_dialog_need_show becomes false, so the next save click
                // goes to showSavePathDialog with these stored defaults.
                if (!dontAsk) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("edit_save_dialog_need_show", false).apply();
                    String quality = ResolutionOptions.resolutionLabel(selection);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_quality_without_show_save_dialog", quality).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_format_without_show_save_dialog", selection.getText()).apply();
                }
                // applyCurrentMode ends in runBitmapTask, whose doInBackground reads
                // pendingSaveOption, so the field must be set before that call.
                pendingSaveOption = selection;
                applyCurrentMode();
            }

            @Override
            public void onEmpty() {
                try {
                    ToastUtils2.makeText(EditImageActivity.this, StringRes.save_failed, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        });
        dialog.show();
    }

    /**
     * Static entry point. An empty or null path shows a toast and starts nothing. Otherwise the
     * editor is started for a result with the file_path, extra_output and image_from_where extras,
     * and the caller's enter animation plays.
     */
    public static void launch(Activity activity, String path, String outputPath, int requestCode, String source) {
        if (TextUtils.isEmpty(path)) {
            try {
                ToastUtils2.makeText(activity, StringRes.image_path_empty, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }
        Intent it = new Intent(activity, EditImageActivity.class);
        // Any non-null action other than ACTION_SEND or ACTION_EDIT makes loadIntentImage take
        // both paths from the extras instead of resolving a shared URI.
        it.setAction("null");
        it.putExtra("file_path", path);
        it.putExtra("extra_output", outputPath);
        it.putExtra("image_from_where", source);
        activity.startActivityForResult(it, requestCode);
        activity.overridePendingTransition(AnimRes.activity_enter, 0);
        // edit_to_camera is cleared on every launch through this method.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("edit_to_camera", false).apply();
    }

    /**
     * Shared by the back button and the share button. It runs the same back-press chain as the
     * system back key, hides the label bar and clears its text, then shows the compare overlay 200
     * ms later.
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
     * Closes the soft keyboard of the text and tag pages. Both pages must already be non-null; a
     * page whose view is not made yet has no keyboard open.
     */
    private void hideAddTextPanels() {
        if (addTextFragment.getView() != null) {
            addTextFragment.hideKeyboard();
        }
        if (addTagFragment.getView() != null) {
            addTagFragment.onApply();
        }
    }

    /**
     * Resolves filePath from the launching intent, starts BitmapLoadTask on it and stores the path
     * under edit_result_file_path. ACTION_SEND and ACTION_EDIT resolve a shared URI to a file and
     * build a fresh outputPath; every other action takes both paths from the extras.
     */
    private void loadIntentImage() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_EDIT.equals(action)) {
                    fromCamera = true;
                    filePath = getIntent().getStringExtra("file_path");
                    outputPath = getIntent().getStringExtra("extra_output");

                    // BitmapLoader.hintVisible is true only when the editor was opened with
                    // image_from_where set to single_image_to_edit; every other value, or none,
                    // sets it false.
                    String fromPreviewFragment = getIntent().getStringExtra("image_from_where");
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
                    // EXTRA_STREAM takes priority; the intent's data URI is used only when no
                    // stream extra is present.
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        File file = UriUtils.uri2File(uri);
                        filePath = file.getAbsolutePath();
                    } else {
                        Uri data = intent.getData();
                        File file = UriUtils.uri2File(data);
                        filePath = file.getAbsolutePath();
                    }
                    // The tests are case-sensitive substring checks: a path that contains .jpg,
                    // .JPG, png or PNG anywhere is loaded directly with a new output path.
                    if (filePath.contains(".jpg") || filePath.contains("png") || filePath.contains(".JPG") || filePath.contains("PNG")) {
                        prepareOutputPath();
                        BitmapLoader.hintVisible = true;
                        startBitmapLoad(filePath);
                    } else {
                        // the last path segment may be a media id; look up its file path
                        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                "_id", "_data", "date_added"}, null, null, "date_added");
                        // The text after the last separator is compared with each row's _id; for a
                        // path ending in /media/1234 the compared text is 1234.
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
                        // When no row matched, filePath keeps the resolved path and is loaded as
                        // is.
                        prepareOutputPath();
                        BitmapLoader.hintVisible = true;
                        startBitmapLoad(filePath);
                    }

                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_result_file_path", filePath).apply();
                }
            }
        } catch (Exception e) {
            // Any exception while reading the intent, such as a missing URI, closes the editor.
            finish();
        }
    }

	/**
	 * Attaches the header listeners. initEditViews must run first, because the buttons,
	 * compareIcon and the tool fragments read here are bound and created there.
	 */
	private void initListeners() {

		//返回修图
		this.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetToEditor();
			}
		});

		//撤销
		this.undoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reset confirmation reuses the shared alert layout; its message, cancel and
				// ok views are looked up from the inflated view before the dialog exists.
				View dialog_alert_view = View.inflate(EditImageActivity.this, LayoutRes.dialog_alert, null);
				final TextView message = (TextView) dialog_alert_view.findViewById(IdRes.tv_message);
				final TextView cancel = (TextView) dialog_alert_view.findViewById(IdRes.tv_cancel);
				final TextView ok = (TextView) dialog_alert_view.findViewById(IdRes.tv_ok);
				message.setText("Reset image to original state?");

				final Dialog dialog = new Dialog(EditImageActivity.this);
				dialog.setContentView(dialog_alert_view);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				// The platform title divider is looked up by its resource name and made
				// transparent only when this dialog has one.
				View mDividerView = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
				if (mDividerView != null){
					mDividerView.setBackgroundColor(Color.TRANSPARENT);
				}

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							dialog.dismiss();
							// Passes a mutable copy, so later edits never write into
							// previewBitmap and the reset can be repeated.
							applyEditedBitmap(previewBitmap.copy(previewBitmap.getConfig(), true));
						}catch (Exception e){
							// A failed copy, for example when previewBitmap is null or memory runs
							// out, only shows a toast and sourceBitmap keeps its current value.
							ToastUtils2.makeText(EditImageActivity.this, StringRes.failedtoadjust, Toast.LENGTH_SHORT).show();
						}
					}
				});

				// Window attributes are changed after show(): 305 dp wide, wrapped height, centred
				// vertically. Back cancels the dialog, but a touch outside it does not.
				try{
					dialog.show();
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					lp.width = Math.round(com.common.code.util.DensityUtil.dpToPx(305.0F));
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.gravity = Gravity.CENTER_VERTICAL;
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setAttributes(lp);
				}catch (Exception e){

				}
			}
		});

		this.shareImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetToEditor();
			}
		});

		// The page bar's apply button, bound in initEditViews, commits and closes the open tool
		// through ToolSwitchClickListener.
		this.toolSwitchButton.setOnClickListener(new ToolSwitchClickListener());

		//点击看原图
		compareButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						try {
							switch (stickerMode) {
								case 2:
								case 9:
								case 11:
								case 12:
								case 13:
									previewImageView.setVisibility(View.VISIBLE);
									compareIcon.setImageResource(DrawableRes.ic_compare_pressed);
									break;
								case 5:
									addTextFragment.hideTextStickerView();
									compareIcon.setImageResource(DrawableRes.ic_compare_pressed);
									break;
								case 7:
									addTagFragment.hideTagLayer();
									previewImageView.setVisibility(View.VISIBLE);
									compareIcon.setImageResource(DrawableRes.ic_compare_pressed);
									break;
								case 6:
									doodleView.setIsNeedToShowOriginal(true);
									break;
								case 16:
									effectOverlayView.setVisibility(View.GONE);
									break;
							}
						} catch (Exception | OutOfMemoryError e) {
						}
						break;
					case MotionEvent.ACTION_UP:
						try {
							switch (stickerMode) {
								case 2:
								case 9:
								case 11:
								case 12:
								case 13:
									previewImageView.setVisibility(View.GONE);
									compareIcon.setImageResource(DrawableRes.ic_compare);
									break;
								case 5:
									addTextFragment.showTextStickerView();
									compareIcon.setImageResource(DrawableRes.ic_compare);
									break;
								case 7:
									addTagFragment.showTagLayer();
									previewImageView.setVisibility(View.GONE);
									compareIcon.setImageResource(DrawableRes.ic_compare);
									break;
								case 6:
									doodleView.setIsNeedToShowOriginal(false);
									break;
								case 16:
									effectOverlayView.setVisibility(View.VISIBLE);
									break;
							}
						} catch (Exception | OutOfMemoryError e) {
						}
						break;
				}
				// Returning true claims the whole gesture, so this listener also receives the
				// ACTION_UP that restores the edited view.
				return true;
			}
		});
	}

  /**
   * Binds every view, creates all tool fragments and hands them this activity, then attaches the
   * sticker, tool-row and filter-row listeners. onCreate calls it once, before initListeners and
   * loadIntentImage, which both depend on the fields set here.
   */
  private void initEditViews() {
    appContext = this;
    this.loadingView = findViewById(ViewIds.rotate_loading);

    DisplayMetrics dm = getResources().getDisplayMetrics();
    // The halved display size is the decode target of BitmapLoadTask.
    reqWidth = dm.widthPixels / 2;
    reqHeight = dm.heightPixels / 2;

    stickerContainer = findViewById(ViewIds.sticker_container);

    titleTextView = findViewById(ViewIds.title_text);

    // The default title is used unless the build is variant L or the editor was opened from a
    // template; both of those show the template title.
    if (!ChannelChecker.isVariantL(getPackageName())
        && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_from_template", false)) {
      titleTextView.setText(getResources().getString(StringRes.edit_title_default));
    } else {
      titleTextView.setText(getResources().getString(StringRes.edit_title_template));
    }

    // Tapping the title is the save action.
    titleTextView.setOnClickListener(new SaveClickListener());

    imageViewTouch = findViewById(ViewIds.image_view_touch);
    previewImageView = findViewById(ViewIds.preview_image_view);
    backButton = findViewById(ViewIds.back_button);
    undoImageView = findViewById(ViewIds.undo_image);
    toolbarDivider = findViewById(ViewIds.toolbar_divider);
    stickerView = findViewById(ViewIds.sticker_view);
    cropView = findViewById(ViewIds.crop_view);
    // The mirror page reads the left/right container as mirrorContainer.
    mirrorContainer = leftPanel = findViewById(ViewIds.left_panel);
    mirrorLeftView = findViewById(ViewIds.mirror_left_view);
    mirrorRightView = findViewById(ViewIds.mirror_right_view);
    topLeftMirrorContainer = findViewById(ViewIds.top_left_mirror_container);
    topRightMirrorContainer = findViewById(ViewIds.top_right_mirror_container);
    bottomMirrorContainer = findViewById(ViewIds.bottom_mirror_container);
    mirrorTopLeftView = findViewById(ViewIds.mirror_top_left_view);
    mirrorTopRightView = findViewById(ViewIds.mirror_top_right_view);
    mirrorBottomLeftView = findViewById(ViewIds.mirror_bottom_left_view);
    mirrorBottomRightView = findViewById(ViewIds.mirror_bottom_right_view);
    rotateImageView = findViewById(ViewIds.rotate_image_view);
    textStickerView = findViewById(ViewIds.text_sticker_view);
    tagStickerView = findViewById(ViewIds.tag_sticker_view);
    frameView = findViewById(ViewIds.frame_view);
    gestureLayout = findViewById(ViewIds.gesture_layout);
    doodleView = findViewById(ViewIds.doodle_view);
    colorMatrixView = findViewById(ViewIds.color_matrix_view);
    squareLayout = findViewById(ViewIds.square_layout);
    tiltShiftView = findViewById(ViewIds.tilt_shift_view);
    vignetteView = findViewById(ViewIds.vignette_view);
    backgroundView = findViewById(ViewIds.background_view);
    borderView = findViewById(ViewIds.border_view);
    flareView = findViewById(ViewIds.flare_view);

    customViewPager = findViewById(ViewIds.custom_view_pager);

    // Each page is a new instance created here; EditPagerAdapter returns these fields by position,
    // so replacing a field changes what the pager shows.
    baseFragment = CropToolFragment.newInstance();

    pagerAdapter = new EditPagerAdapter(getSupportFragmentManager());
    adjustFragment = StickerFragment3.newInstance();
    filterListFragment = FilterListFragment.newInstance();
    cropFragment = CropFragment.newInstance();
    mirrorFragment = MirrorFragment.newInstance();
    rotateFragment = RotateFragment.newInstance();
    addTextFragment = com.brinelin.imageeditlibrary.editimage.ui.AddTextFragment.newInstance();
    addTagFragment = AddTextFragment.newInstance();

    // The tag layer reports to addTagFragment; the text layer is linked to addTextFragment further
    // down.
    tagStickerView.setController(addTagFragment);
    shapeFrameFragment = ShapeFrameFragment.newInstance();

    colorAdjustFragment = ColorAdjustFragment.newInstance();

    blurFragment = BlurFragment.newInstance();
    vignetteFragment = VignetteFragment.newInstance();

    backgroundFragment = BackgroundFragment.newInstance();
    borderEditFragment = BorderEditFragment.newInstance();
    doodleFragment = DoodleFragment.newInstance();
    flareFragment = FlareFragment.newInstance();
    frameSelectFragment = new FrameSelectFragment();
    customViewPager.setAdapter(pagerAdapter);

    // Each page receives this activity through its own setter.
    baseFragment.setActivity(this);
    adjustFragment.setEditActivity(this);
    cropFragment.setActivity(this);
    mirrorFragment.setActivity(this);
    rotateFragment.setActivity(this);
    addTextFragment.setActivity(this);
    textStickerView.setAddTextFragment(addTextFragment);
    shapeFrameFragment.setActivity(this);
    colorAdjustFragment.setActivity(this);
    blurFragment.setActivity(this);
    vignetteFragment.setActivity(this);
    borderEditFragment.setActivity(this);
    doodleFragment.setActivity(this);
    flareFragment.setActivity(this);
    frameSelectFragment.setEditActivity(this);

    // clipFragment and stickerFragment are created for every variant, but the pager shows them at
    // position 1 only for variants H and N.
    clipFragment = StickerFragment2.newInstance();
    clipFragment.setEditImageActivity(this);

    stickerFragment = StickerFragment.newInstance();
    stickerFragment.setEditActivity(this);

    bottomOptionsLayout = findViewById(ViewIds.bottom_options_layout);
    bottomPanelFrame = findViewById(ViewIds.bottom_panel_frame);

    shareImageView = findViewById(ViewIds.share_image);
    shareIconView = findViewById(ViewIds.share_icon);
    cutoutLabelView = findViewById(ViewIds.cutout_label);
    compareFrame = findViewById(ViewIds.compare_frame);
    modeBar = findViewById(ViewIds.pe_mode_bar);
    applyButton = findViewById(ViewIds.pe_apply_button);
    // compareIcon and compareButton are the same view, so the touch listener and the
    // pressed/normal icon swap act on one image.
    compareIcon = compareButton = findViewById(ViewIds.compare_icon);
    // The apply button of the page bar closes the open page through its apply method.
    toolSwitchButton = applyButton;
    relativeLayout = findViewById(ViewIds.pe_label_bar);
    tagHintLayout = findViewById(ViewIds.pe_tag_hint_layout);
    effectOverlayView = findViewById(ViewIds.pe_effect_overlay_view);
    toolbarIcon = findViewById(ViewIds.pe_toolbar_icon);
    toolbarLayout = findViewById(ViewIds.pe_toolbar_layout);
    mainPanel = findViewById(ViewIds.pe_main_panel);
    headerPanel = findViewById(ViewIds.pe_header_panel);
    footerPanel = findViewById(ViewIds.pe_footer_panel);
    adLayout = findViewById(ViewIds.pe_ad_layout);
    extraLayout = findViewById(ViewIds.pe_extra_layout);

    overlayLayout = findViewById(ViewIds.overlay_layout);
    previewImage = findViewById(ViewIds.preview_image);
    // A fling whose vertical velocity is above 1 px/s downward closes the text and tag keyboards;
    // both pages already exist at this point, as hideAddTextPanels requires.
    imageViewTouch.setFlingListener(new ImageViewTouch.OnImageFlingListener() {
      @Override
      public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (velocityY > 1) {
          hideAddTextPanels();
        }
      }
    });

    toolsContainer = findViewById(ViewIds.tools_container);
    fragmentContainer = findViewById(ViewIds.fragment_container);
    bottomDivider = findViewById(ViewIds.bottom_divider);
    strengthSeekBar = findViewById(ViewIds.strength_seek_bar);
    brushPanel = findViewById(ViewIds.brush_panel);
    overlayContainer = findViewById(ViewIds.overlay_container);
    bottomBar = findViewById(ViewIds.bottom_bar);
    sizeSeekBar = findViewById(ViewIds.size_seek_bar);
    sizePanel = findViewById(ViewIds.size_panel);
    textureContainer = findViewById(ViewIds.texture_container);
    textureDivider = findViewById(ViewIds.texture_divider);
    alphaSeekBar = findViewById(ViewIds.alpha_seek_bar);
    alphaValueText = findViewById(ViewIds.alpha_value_text);
    alphaPanel = findViewById(ViewIds.alpha_panel);
    effectRecyclerView = findViewById(ViewIds.effect_recycler_view);
    sliderLayout = findViewById(ViewIds.slider_layout);
    sliderFrame = findViewById(ViewIds.slider_frame);
    sliderLabel = findViewById(ViewIds.slider_label);
    sliderSeekBar = findViewById(ViewIds.slider_seek_bar);
    blendOptionsLayout = findViewById(ViewIds.blend_options_layout);
    blendOptionsFrame = findViewById(ViewIds.blend_options_frame);
    blendLabel = findViewById(ViewIds.blend_label);
    blendSeekBar = findViewById(ViewIds.blend_seek_bar);
    effectOptionsLayout = findViewById(ViewIds.effect_options_layout);
    effectOptionsFrame = findViewById(ViewIds.effect_options_frame);
    blurSeekBarView = findViewById(ViewIds.blur_seek_bar_view);

    titleText = findViewById(ViewIds.title_label);

    cropOptionsLayout = findViewById(ViewIds.crop_options_layout);
    cropOptionsFrame = findViewById(ViewIds.crop_options_frame);
    cropLabel = findViewById(ViewIds.crop_label);
    cropSeekBar = findViewById(ViewIds.crop_seek_bar);

    cropLabelSecond = findViewById(ViewIds.crop_label_second);
    clipboardFrameView = findViewById(ViewIds.clipboard_frame_view);

    // The upgrade button is bound only for variants O and F; elsewhere proButtonLayout stays null
    // and later visibility changes skip it.
    if (ChannelChecker.isVariantO(getPackageName()) || ChannelChecker.isVariantF(getPackageName())) {
      proButtonLayout = findViewById(ViewIds.pro_button_layout);
      proButtonLayout.setVisibility(View.VISIBLE);
      proButtonLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // setPackage limits the broadcast to this app.
          Intent intent = new Intent("show_prime_view");
          intent.setPackage(getPackageName());
          sendBroadcast(intent);
          BitmapLoader.notifyPair(EditImageActivity.this, "prime_entrance_para", "editpage");
        }
      });
    }
    // Variant B binds a coin button but starts it hidden; onBackPressed keeps it hidden and
    // onResume writes the stored coin count into its label.
    if (ChannelChecker.isVariantB(getPackageName())) {
      coinButtonLayout = findViewById(ViewIds.coin_button_layout);
      coinLabel = findViewById(ViewIds.coin_label);
      coinButtonLayout.setVisibility(View.GONE);
      coinButtonLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent("show_coin_system_view");
          intent.setPackage(getPackageName());
          sendBroadcast(intent);
        }
      });
    }

    // Pressing shows the original image, releasing restores the edited one.
    overlayLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            try {
              if (previewImage != null) {
                previewImage.setImageResource(DrawableIds.compare_pressed);
              }
              if (imageViewTouch != null) {
                if (EditImageActivity.this.previewBitmap != null) {
                  // During the press a new Bitmap made from previewBitmap, the image as first
                  // loaded, is displayed; sourceBitmap itself is not changed.
                  imageViewTouch.setImageBitmap(Bitmap.createBitmap(EditImageActivity.this.previewBitmap));
                }
              }
              if (addTextFragment != null) {
                addTextFragment.hideTextStickerView();
              }
              if (addTagFragment != null) {
                addTagFragment.hideTagLayer();
              }
              // Image stickers, text stickers and the frame layer are hidden so only the original
              // shows.
              if (stickerView != null) {
                stickerView.setVisibility(View.GONE);
              }
              if (stickerContentLayout != null) {
                stickerContentLayout.setVisibility(View.GONE);
              }
              if (clipboardFrameView != null) {
                clipboardFrameView.setVisibility(View.GONE);
              }
            } catch (Exception | OutOfMemoryError ignored) {
            }
            break;

          case MotionEvent.ACTION_UP:
            try {
              if (previewImage != null) {
                previewImage.setImageResource(DrawableIds.compare_normal);
              }
              if (imageViewTouch != null) {
                // Releasing restores sourceBitmap and sets every layer visible, whatever its
                // visibility was before the press.
                if (EditImageActivity.this.sourceBitmap != null) {
                  imageViewTouch.setImageBitmap(EditImageActivity.this.sourceBitmap);
                }
              }
              if (addTextFragment != null) {
                addTextFragment.showTextStickerView();
              }
              if (addTagFragment != null) {
                addTagFragment.showTagLayer();
              }
              if (stickerView != null) {
                stickerView.setVisibility(View.VISIBLE);
              }
              if (stickerContentLayout != null) {
                stickerContentLayout.setVisibility(View.VISIBLE);
              }
              if (clipboardFrameView != null) {
                clipboardFrameView.setVisibility(View.VISIBLE);
              }
            } catch (Exception | OutOfMemoryError ignored) {
            }

            break;
        }
        return true;
      }

    });
    stickerEditLayout = findViewById(ViewIds.sticker_edit_layout);
    stickerEditLayout.setActivity(this);
    // Text stickers live in this layout. It is added to stickerContainer filling it and centred,
    // and applyEditedBitmap and BitmapLoadTask later resize it to the displayed image bounds.
    stickerContentLayout = new FontStickerContentLayout(this);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
    params.gravity = Gravity.CENTER;
    stickerContainer.addView(stickerContentLayout, params);

    // Kept outside the pager and added on demand by the first sticker tool item.
    backgroundEditFragment = new BackgroundEditFragment();
    backgroundEditFragment.setEditActivity(this);
    bottomPanelContainer = findViewById(ViewIds.bottom_panel_container);
    bottomPanel = findViewById(ViewIds.bottom_panel);
    bottomCloseButton = findViewById(ViewIds.bottom_close_button);
    stickerConfirmButton = findViewById(ViewIds.bottom_confirm_button);
    colorPickerView = findViewById(ViewIds.color_picker_view);

    stickerToolsScrollView = findViewById(ViewIds.sticker_tools_scroll_view);
    scrollCloseButton = findViewById(ViewIds.sticker_tools_close);
    toolItemLayout1 = findViewById(ViewIds.tool_item_layout_1);
    bottomToolsLayout = findViewById(ViewIds.bottom_tools_layout);
    toolItemLayout3 = findViewById(ViewIds.tool_item_layout_3);
    toolItemLayout4 = findViewById(ViewIds.tool_item_layout_4);

    toolIcon1 = findViewById(ViewIds.tool_icon_1);
    toolIcon2 = findViewById(ViewIds.tool_icon_2);
    toolIcon3 = findViewById(ViewIds.tool_icon_3);
    toolIcon4 = findViewById(ViewIds.tool_icon_4);
    toolLabel1 = findViewById(ViewIds.tool_label_1);
    toolLabel2 = findViewById(ViewIds.tool_label_2);
    toolLabel3 = findViewById(ViewIds.tool_label_3);
    toolLabel4 = findViewById(ViewIds.tool_label_4);

    toolItemLayout5 = findViewById(ViewIds.tool_item_layout_5);
    toolItemLayout6 = findViewById(ViewIds.tool_item_layout_6);
    toolIcon5 = findViewById(ViewIds.tool_icon_5);
    toolIcon6 = findViewById(ViewIds.tool_icon_6);
    toolLabel5 = findViewById(ViewIds.tool_label_5);
    toolLabel6 = findViewById(ViewIds.tool_label_6);
    toolItemLayout7 = findViewById(ViewIds.tool_item_layout_7);

    bottomScrollView = findViewById(ViewIds.filter_scroll_view);
    bottomItemLayout1 = findViewById(ViewIds.bottom_item_layout_1);
    bottomItemLayout2 = findViewById(ViewIds.bottom_item_layout_2);
    bottomItemLayout3 = findViewById(ViewIds.bottom_item_layout_3);
    bottomItemLayout4 = findViewById(ViewIds.bottom_item_layout_4);
    bottomItemLayout5 = findViewById(ViewIds.bottom_item_layout_5);
    bottomItemLayout6 = findViewById(ViewIds.bottom_item_layout_6);
    bottomItemLayout7 = findViewById(ViewIds.bottom_item_layout_7);

    bottomLabel1 = findViewById(ViewIds.bottom_label_1);
    bottomLabel2 = findViewById(ViewIds.bottom_label_2);
    bottomLabel3 = findViewById(ViewIds.bottom_label_3);
    bottomLabel4 = findViewById(ViewIds.bottom_label_4);
    bottomLabel5 = findViewById(ViewIds.bottom_label_5);
    bottomLabel6 = findViewById(ViewIds.bottom_label_6);
    bottomLabel7 = findViewById(ViewIds.bottom_label_7);

    // All filter labels turn white, then label 1 takes the accent color of variant A, of variant L
    // or the default accent, which marks filter type 0 as selected.
    tintBottomLabels();
    if (ChannelChecker.isVariantA(getPackageName())) {
      bottomLabel1.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
    } else if (ChannelChecker.isVariantL(getPackageName())) {
      bottomLabel1.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
    } else {
      bottomLabel1.setTextColor(getResources().getColor(ColorRes.accent_color));
    }

    // Four corner controls for image stickers: delete, horizontal flip, vertical flip and zoom,
    // each created with its drawable and bound to its action object.
    StickerIcon deleteIcon = new StickerIcon(
        ContextCompat.getDrawable(this, DrawableIds.sticker_icon_delete), 0);
    deleteIcon.setIconEvent(new DeleteAction());

    StickerIcon flipIcon = new StickerIcon(
        ContextCompat.getDrawable(this, DrawableIds.sticker_icon_flip), 3);
    flipIcon.setIconEvent(new FlipAction());

    StickerIcon flipVerticalIcon = new StickerIcon(
        ContextCompat.getDrawable(this, DrawableIds.sticker_icon_flip_vertical), 2);
    flipVerticalIcon.setIconEvent(new FlipVerticalIconEvent());

    StickerIcon scaleIcon = new StickerIcon(
        ContextCompat.getDrawable(this, DrawableIds.sticker_icon_scale), 1);
    scaleIcon.setIconEvent(new ZoomAction());

    stickerView.setIcons(Arrays.asList(deleteIcon, flipIcon, flipVerticalIcon, scaleIcon));
    stickerView.refreshIcons();
    stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
      @Override
      public void onStickerDeleted(Sticker sticker) {
        // Deleting an image sticker closes the sticker tool row if it is showing.
        try {
          if (stickerToolsScrollView.getVisibility() == View.VISIBLE) {
            scrollCloseButton.performClick();
          }
        } catch (Exception e) {
        }
      }

      // Selecting an image sticker shows its border and icons. On the main screen the tool row
      // opens and the compare overlay hides, and if the border panel is open its sliders follow
      // the selected sticker.
      @Override
      public void onStickerClicked(Sticker sticker) {
        try {
          stickerView.setShowBorder(true);
          stickerView.setShowIcons(true);
          if (stickerMode == 0) {

            stickerToolsScrollView.setVisibility(View.VISIBLE);
            if (overlayLayout != null) {
              overlayLayout.setVisibility(View.GONE);
            }

            if (bottomPanelContainer.getVisibility() == View.VISIBLE) {
              FilteredImageDrawable filteredImageDrawable =
                  (FilteredImageDrawable) sticker.getDrawable();
              if (filteredImageDrawable != null) {
                if (backgroundEditFragment != null) {
                  // The sliders show the sticker's own border width and corner radius.
                  backgroundEditFragment.setPrimaryProgress(filteredImageDrawable.getBorderWidth());
                  backgroundEditFragment.setSecondaryProgress(filteredImageDrawable.getCornerRadius());
                }
                // Stickers with an alpha mask hide the adjust panel; all others show it.
                if (filteredImageDrawable.isAlphaMask()) {
                  if (backgroundEditFragment != null) {
                    backgroundEditFragment.hideAdjustPanel();
                  }
                } else {
                  if (backgroundEditFragment != null) {
                    backgroundEditFragment.showAdjustPanel();
                  }
                }
              }
            }
          }

          // With the filter row open, the item for the sticker's filter type 0 to 6 is clicked to
          // move the highlight; another type leaves the highlight as it was. The click also sets
          // the same type on the drawable again and redraws.
          if (bottomScrollView.getVisibility() == View.VISIBLE) {
            FilteredImageDrawable filteredImageDrawable =
                (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
            switch (filteredImageDrawable.getFilterType()) {
              case 0:
                bottomItemLayout1.performClick();
                break;
              case 1:
                bottomItemLayout2.performClick();
                break;
              case 2:
                bottomItemLayout3.performClick();
                break;
              case 3:
                bottomItemLayout4.performClick();
                break;
              case 4:
                bottomItemLayout5.performClick();
                break;
              case 5:
                bottomItemLayout6.performClick();
                break;
              case 6:
                bottomItemLayout7.performClick();
                break;
            }
          }
        } catch (Exception e) {
        }
      }

      @Override
      public void onStickerAdded(Sticker sticker) {
      }

      @Override
      public void onStickerZoomFinished(Sticker sticker) {
      }

      @Override
      public void onStickerDragFinished(Sticker sticker) {
      }

      @Override
      public void onStickerTouchedDown(Sticker sticker) {
      }

      @Override
      public void onStickerDoubleTapped(Sticker sticker) {
      }

      @Override
      public void onStickerFlipped(Sticker sticker) {
      }

      // Touching empty space hides the image-sticker border and icons and closes the tool row if
      // it is open.
      @Override
      public void onBlankTouched() {
        try {
          stickerView.setShowBorder(false);
          stickerView.setShowIcons(false);

          if (stickerToolsScrollView.getVisibility() == View.VISIBLE) {
            scrollCloseButton.performClick();
          }
        } catch (Exception e) {
        }
      }

      @Override
      public void onStickerMoved(Sticker sticker) {
      }
    });

    // Closes only the color picker panel and resets the tool row tints.
    bottomCloseButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        colorPickerView.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        tintToolIcons();
      }
    });

    // Applies the picked color as the selected sticker's border color, together with the static
    // width, radius, solid flag and shader bitmap. A width of 0 becomes 25 and a radius of 0
    // becomes 150, and the static fields keep these values for later confirms.
    stickerConfirmButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        int selectedColor = colorPickerView.getColor();

        try {
          if (stickerBorderWidth == 0) {
            stickerBorderWidth = 25;
            if (backgroundEditFragment != null) {
              backgroundEditFragment.setPrimaryProgress(25);
            }
          }
          if (stickerCornerRadius == 0) {
            stickerCornerRadius = 150;
            if (backgroundEditFragment != null) {
              backgroundEditFragment.setSecondaryProgress(150);
            }
          }
          updateStickerState(stickerBorderWidth, stickerCornerRadius, stickerSolidColor, selectedColor,
              stickerBitmap);
        } catch (Exception e) {
        }
        colorPickerView.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        tintToolIcons();
      }
    });

    // Closes everything the sticker tools opened: color panel, border panel, filter row and the
    // row itself. It also hides the selection, shows the compare overlay and scrolls the row back
    // to its start.
    scrollCloseButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          bottomCloseButton.performClick();
          bottomPanelContainer.setVisibility(View.GONE);
          bottomScrollView.setVisibility(View.GONE);
          stickerToolsScrollView.setVisibility(View.GONE);
          stickerView.setShowBorder(false);
          stickerView.setShowIcons(false);
          tintToolIcons();

          if (overlayLayout != null) {
            overlayLayout.setVisibility(View.VISIBLE);
          }

          stickerToolsScrollView.scrollTo(0, 0);
        } catch (Exception e) {
        }
      }
    });

    // Toggles the border panel: a tap while it is open only closes it and resets the tints.
    // Opening it closes the filter row first.
    toolItemLayout1.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          bottomCloseButton.performClick();
          if (bottomPanelContainer.getVisibility() == View.VISIBLE) {
            bottomPanelContainer.setVisibility(View.GONE);
            tintToolIcons();
            return;
          }

          if (bottomScrollView.getVisibility() == View.VISIBLE) {
            bottomScrollView.setVisibility(View.GONE);
          }

          bottomPanelContainer.setVisibility(View.VISIBLE);
          FragmentManager fragmentManager = EditImageActivity.this.getSupportFragmentManager();
          int containerId = ViewIds.bottom_panel_container;

          // The fragment is added only when the container is empty, isAdded() is false and no fragment
          // tagged "Border" exists. This stops repeated taps from adding it twice.
          if (fragmentManager.findFragmentById(containerId) == null
              && !backgroundEditFragment.isAdded()
              && EditImageActivity.this.getSupportFragmentManager().findFragmentByTag("Border") == null) {
            try {
              fragmentManager.executePendingTransactions();
              fragmentManager.beginTransaction()
                  .add(containerId, backgroundEditFragment, "Border")
                  .commitAllowingStateLoss();
            } catch (Exception e) {
            }
          }
          tintToolIcons();

          // Tool 1 takes the accent color of variant A, of variant L or the default accent.
          if (ChannelChecker.isVariantA(getPackageName())) {
            toolIcon1.setColorFilter(getResources().getColor(ColorRes.accent_color_variant_a));
            toolLabel1.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
          } else if (ChannelChecker.isVariantL(getPackageName())) {
            toolIcon1.setColorFilter(getResources().getColor(ColorRes.accent_color_variant_l));
            toolLabel1.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
          } else {
            toolIcon1.setColorFilter(getResources().getColor(ColorRes.accent_color));
            toolLabel1.setTextColor(getResources().getColor(ColorRes.accent_color));
          }

          // 200 ms later, after the commit above has had time to run, the panel's sliders and
          // adjust panel are set from the selected sticker and its options panel is shown.
          getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (stickerView != null) {
                FilteredImageDrawable filteredImageDrawable =
                    (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();

                if (filteredImageDrawable != null) {
                  if (backgroundEditFragment != null) {
                    backgroundEditFragment.setPrimaryProgress(filteredImageDrawable.getBorderWidth());
                    backgroundEditFragment.setSecondaryProgress(filteredImageDrawable.getCornerRadius());
                  }
                  if (filteredImageDrawable.isAlphaMask()) {
                    if (backgroundEditFragment != null) {
                      backgroundEditFragment.hideAdjustPanel();
                    }
                  } else {
                    if (backgroundEditFragment != null) {
                      backgroundEditFragment.showAdjustPanel();
                    }
                  }
                }
              }

              if (backgroundEditFragment != null) {
                backgroundEditFragment.showOptionsPanel();
              }
            }
          }, 200);

        } catch (Exception e) {
          ToastUtils2.makeText(EditImageActivity.this, StringRes.error_occurred, Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Opens the shape screen for the selected sticker. A copy of sourceBitmap and the sticker's
    // frame go through static setters, and the current shape position through the intent. onResume
    // later reads clipboard_shape_result_file_path and replaces the sticker with the result.
    bottomToolsLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          bottomCloseButton.performClick();
          if (bottomPanelContainer.getVisibility() == View.VISIBLE) {
            bottomPanelContainer.setVisibility(View.GONE);
          }
          if (bottomScrollView.getVisibility() == View.VISIBLE) {
            bottomScrollView.setVisibility(View.GONE);
          }
          tintToolIcons();

          // copyMainBitmap and getStickerBitmap return null on failure instead of throwing.
          ClipboardShapeActivity.setBlankBitmap(copyMainBitmap());
          ClipboardShapeActivity.setSourceBitmap(getStickerBitmap());

          Intent intent = new Intent(EditImageActivity.this, ClipboardShapeActivity.class);
          intent.putExtra("select_position", stickerView.getShapeItemSelectPosition());
          startActivity(intent);

          overridePendingTransition(AnimRes.clipboard_enter, 0);
        } catch (Exception e) {
          ToastUtils2.makeText(EditImageActivity.this, StringRes.error_occurred, Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Opens the cut-out screen with new Bitmaps made from the sticker's frame and bitmap in its
    // static fields, and rotation 0. On return, onResume looks for cutout_temp.png in the files
    // directory and puts it into the selected sticker.
    toolItemLayout3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          bottomCloseButton.performClick();
          if (bottomPanelContainer.getVisibility() == View.VISIBLE) {
            bottomPanelContainer.setVisibility(View.GONE);
          }
          if (bottomScrollView.getVisibility() == View.VISIBLE) {
            bottomScrollView.setVisibility(View.GONE);
          }

          tintToolIcons();

          // is_enter_from_sticker is stored as false before the cut-out screen opens.
          PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).edit()
              .putBoolean("is_enter_from_sticker", false).apply();

          FilteredImageDrawable filteredImageDrawable =
              (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
          CutOutEditActivity.sourceBitmap =
              Bitmap.createBitmap(filteredImageDrawable.getFrame());
          CutOutEditActivity.previewBitmap =
              Bitmap.createBitmap(filteredImageDrawable.getBitmap());
          CutOutEditActivity.rotationDegrees = 0;

          BitmapLoader.dirtyFlag = false;

          Intent intent = new Intent(EditImageActivity.this, CutOutEditActivity.class);
          startActivity(intent);
          overridePendingTransition(AnimRes.cutout_enter, 0);
        } catch (Exception | OutOfMemoryError e) {
          ToastUtils2.makeText(EditImageActivity.this, StringRes.error_occurred, Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Toggles the filter row: a tap while it is open only closes it. Opening it closes the border
    // panel, highlights tool 4 and clicks the item that matches the sticker's current filter type.
    toolItemLayout4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          bottomCloseButton.performClick();
          if (bottomScrollView.getVisibility() == View.VISIBLE) {
            bottomScrollView.setVisibility(View.GONE);
            tintToolIcons();
            return;
          }

          if (bottomPanelContainer.getVisibility() == View.VISIBLE) {
            bottomPanelContainer.setVisibility(View.GONE);
          }

          tintToolIcons();

          if (ChannelChecker.isVariantA(getPackageName())) {
            toolIcon4.setColorFilter(getResources().getColor(ColorRes.accent_color_variant_a));
            toolLabel4.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
          } else if (ChannelChecker.isVariantL(getPackageName())) {
            toolIcon4.setColorFilter(getResources().getColor(ColorRes.accent_color_variant_l));
            toolLabel4.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
          } else {
            toolIcon4.setColorFilter(getResources().getColor(ColorRes.accent_color));
            toolLabel4.setTextColor(getResources().getColor(ColorRes.accent_color));
          }

          bottomScrollView.setVisibility(View.VISIBLE);

          FilteredImageDrawable filteredImageDrawable =
              (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
          switch (filteredImageDrawable.getFilterType()) {
            case 0:
              bottomItemLayout1.performClick();
              break;
            case 1:
              bottomItemLayout2.performClick();
              break;
            case 2:
              bottomItemLayout3.performClick();
              break;
            case 3:
              bottomItemLayout4.performClick();
              break;
            case 4:
              bottomItemLayout5.performClick();
              break;
            case 5:
              bottomItemLayout6.performClick();
              break;
            case 6:
              bottomItemLayout7.performClick();
              break;
          }
        } catch (Exception e) {
          ToastUtils2.makeText(EditImageActivity.this, StringRes.error_occurred, Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Moves the selected sticker one step up the draw order by swapping it with the next list
    // entry. With three stickers and the selection at index 1 it swaps with index 2; at index 2,
    // the last, a toast says it is already at the top.
    toolItemLayout5.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          tintToolIcons();
          if (ChannelChecker.isVariantA(getPackageName())) {
            toolIcon5.setColorFilter(getResources().getColor(ColorRes.accent_color_variant_a));
            toolLabel5.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
          } else if (ChannelChecker.isVariantL(getPackageName())) {
            toolIcon5.setColorFilter(getResources().getColor(ColorRes.accent_color_variant_l));
            toolLabel5.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
          } else {
            toolIcon5.setColorFilter(getResources().getColor(ColorRes.accent_color));
            toolLabel5.setTextColor(getResources().getColor(ColorRes.accent_color));
          }

          int currentIndex = stickerView.stickerList
              .indexOf(stickerView.getCurrentSticker());

          int stickerCount = stickerView.stickerList.size();
          if (currentIndex == stickerCount - 1) {
            ToastUtils2.makeText(
                EditImageActivity.this, "Already at the top", Toast.LENGTH_SHORT).show();
          } else {
            stickerView.swapStickers(currentIndex, currentIndex + 1);
          }
        } catch (Exception e) {
          ToastUtils2.makeText(
              EditImageActivity.this, StringRes.error_occurred, Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Moves the selected sticker one step down by swapping it with the previous entry; at index 0
    // a toast says it is already at the bottom.
    toolItemLayout6.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          tintToolIcons();
          if (ChannelChecker.isVariantA(getPackageName())) {
            toolIcon6.setColorFilter(getResources().getColor(ColorRes.accent_color_variant_a));
            toolLabel6.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
          } else if (ChannelChecker.isVariantL(getPackageName())) {
            toolIcon6.setColorFilter(getResources().getColor(ColorRes.accent_color_variant_l));
            toolLabel6.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
          } else {
            toolIcon6.setColorFilter(getResources().getColor(ColorRes.accent_color));
            toolLabel6.setTextColor(getResources().getColor(ColorRes.accent_color));
          }
          int currentIndex = stickerView.stickerList
              .indexOf(stickerView.getCurrentSticker());
          if (currentIndex == 0) {
            ToastUtils2.makeText(
                EditImageActivity.this, "Already at the bottom", Toast.LENGTH_SHORT).show();
          } else {
            stickerView.swapStickers(currentIndex, currentIndex - 1);
          }
        } catch (Exception e) {
          ToastUtils2.makeText(EditImageActivity.this, StringRes.error_occurred, Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Deletes the selected sticker, then closes the tool row through its close button.
    toolItemLayout7.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (stickerView != null) {
          stickerView.deleteCurrentSticker();
        }
        if (scrollCloseButton != null) {
          scrollCloseButton.performClick();
        }
      }
    });

    // Colors picked from the image go to the vignette page.
    absorbColorView = findViewById(ViewIds.absorb_color_view);
    absorbColorView.setAbsorColorListener(new AbsorbColorView.OnAbsorbColorListener() {
      public void onColorAbsorbed(int color) {
        if (vignetteFragment != null) {
          vignetteFragment.applyColor(color);
        }
      }
    });

    // Filter items 1 to 7 set filter types 0 to 6 on the selected sticker's drawable, move the
    // accent highlight to their own label and redraw the sticker view. Any failure, such as no
    // selected sticker, shows the error toast.
    bottomItemLayout1.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          tintBottomLabels();

          if (ChannelChecker.isVariantA(getPackageName())) {
            bottomLabel1.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
          } else if (ChannelChecker.isVariantL(getPackageName())) {
            bottomLabel1.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
          } else {
            bottomLabel1.setTextColor(getResources().getColor(ColorRes.accent_color));
          }

          FilteredImageDrawable filteredImageDrawable =
              (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
          // Item 1 is type 0; toolItemLayout4 and onStickerClicked map a stored type back to its
          // item by this numbering.
          filteredImageDrawable.setFilterType(0);

          stickerView.invalidate();
        } catch (Exception e) {
          ToastUtils2.makeText(EditImageActivity.this, StringRes.error_occurred, Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Item 2 sets filter type 1.
    bottomItemLayout2.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          tintBottomLabels();

          if (ChannelChecker.isVariantA(getPackageName())) {
            bottomLabel2.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
          } else if (ChannelChecker.isVariantL(getPackageName())) {
            bottomLabel2.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
          } else {
            bottomLabel2.setTextColor(getResources().getColor(ColorRes.accent_color));
          }

          FilteredImageDrawable currentSticker =
              (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
          currentSticker.setFilterType(1);

          stickerView.invalidate();
        } catch (Exception e) {
          ToastUtils2.makeText(EditImageActivity.this, StringRes.error_occurred, Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Item 3 sets filter type 2.
    bottomItemLayout3.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          tintBottomLabels();

          if (ChannelChecker.isVariantA(getPackageName())) {
            bottomLabel3.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
          } else if (ChannelChecker.isVariantL(getPackageName())) {
            bottomLabel3.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
          } else {
            bottomLabel3.setTextColor(getResources().getColor(ColorRes.accent_color));
          }

          FilteredImageDrawable currentSticker =
              (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
          currentSticker.setFilterType(2);

          stickerView.invalidate();
        } catch (Exception e) {
          ToastUtils2.makeText(EditImageActivity.this, StringRes.error_occurred, Toast.LENGTH_SHORT).show();
        }

      }
    });

    // Item 4 sets filter type 3.
    bottomItemLayout4.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          tintBottomLabels();

          if (ChannelChecker.isVariantA(getPackageName())) {
            bottomLabel4.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
          } else if (ChannelChecker.isVariantL(getPackageName())) {
            bottomLabel4.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
          } else {
            bottomLabel4.setTextColor(getResources().getColor(ColorRes.accent_color));
          }

          FilteredImageDrawable currentSticker =
              (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
          currentSticker.setFilterType(3);

          stickerView.invalidate();
        } catch (Exception e) {
          ToastUtils2.makeText(EditImageActivity.this, StringRes.error_occurred, Toast.LENGTH_SHORT).show();
        }

      }
    });

    // Item 5 sets filter type 4.
    bottomItemLayout5.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          tintBottomLabels();

          if (ChannelChecker.isVariantA(getPackageName())) {
            bottomLabel5.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
          } else if (ChannelChecker.isVariantL(getPackageName())) {
            bottomLabel5.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
          } else {
            bottomLabel5.setTextColor(getResources().getColor(ColorRes.accent_color));
          }
          FilteredImageDrawable currentSticker =
              (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
          currentSticker.setFilterType(4);

          stickerView.invalidate();
        } catch (Exception e) {
          ToastUtils2.makeText(EditImageActivity.this, StringRes.error_occurred, Toast.LENGTH_SHORT).show();
        }

      }
    });

    // Item 6 sets filter type 5.
    bottomItemLayout6.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          tintBottomLabels();

          if (ChannelChecker.isVariantA(getPackageName())) {
            bottomLabel6.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
          } else if (ChannelChecker.isVariantL(getPackageName())) {
            bottomLabel6.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
          } else {
            bottomLabel6.setTextColor(getResources().getColor(ColorRes.accent_color));
          }

          FilteredImageDrawable filteredImageDrawable =
              (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
          filteredImageDrawable.setFilterType(5);

          stickerView.invalidate();

        } catch (Exception e) {
          ToastUtils2.makeText(EditImageActivity.this, StringRes.error_occurred, Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Item 7 sets filter type 6, the highest type the click mappings handle.
    bottomItemLayout7.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          tintBottomLabels();

          if (ChannelChecker.isVariantA(getPackageName())) {
            bottomLabel7.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
          } else if (ChannelChecker.isVariantL(getPackageName())) {
            bottomLabel7.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
          } else {
            bottomLabel7.setTextColor(getResources().getColor(ColorRes.accent_color));
          }

          FilteredImageDrawable filteredImageDrawable =
              (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
          filteredImageDrawable.setFilterType(6);
          stickerView.invalidate();
        } catch (Exception e) {
          ToastUtils2.makeText(EditImageActivity.this, StringRes.error_occurred, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

    /**
     * Checks if the device has a navigation bar
     *
     * @param activity The activity to check
     * @return true if a navigation bar is present, false otherwise
     */
    public static boolean hasNavigationBar(Activity activity) {
        // Only the decor view's direct children are scanned, for one whose resource entry name is
        // navigationBarBackground. Children without an id (-1, View.NO_ID) are skipped.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (decorView != null) {
            for (int i = 0; i < decorView.getChildCount(); i++) {
                decorView.getChildAt(i).getContext().getPackageName();
                int viewId = decorView.getChildAt(i).getId();
                if (viewId != -1) {
                    String entryName = activity.getResources().getResourceEntryName(decorView.getChildAt(i).getId());
                    if ("navigationBarBackground".equals(entryName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sets up the ad service and loads an ad. Once an ad is ready it is shown,
     * unless ads are removed or the save flag is not set.
     *
     * @param activity The activity showing the ad
     */
    private void initAds(Activity activity) {
        // The listener is set and then load() is called; onAdReady passes its count string on to
        // show().
        this.adService = AdService.getInstance(activity);
        this.adService.setListener(new AdService.AdListener() {
            @Override
            public void onAdReady(String count) {
                // No ad is shown when is_remove_ad or is_prime_month is true. isSaveInProgress is
                // true from onResume to onStop, so a ready ad shows only while the editor is in
                // the foreground, after the simple dialog from PromoDialogs.
                if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                        && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                    if (EditImageActivity.this.isSaveInProgress) {
                        PromoDialogs.showSimpleDialog(activity);
                        EditImageActivity.this.adService.show(activity, count);
                    }
                }
            }
        });
        this.adService.load();
    }

    /**
     * Tints top toolbar icons to white and their labels to the primary text color.
     */
    private void tintToolIcons() {
        // Resets all six tools to the unselected look before a caller highlights one; an exception
        // from a missing view ends the reset without an error.
        try {
            toolIcon1.setColorFilter(Color.WHITE);
            toolIcon2.setColorFilter(Color.WHITE);
            toolIcon3.setColorFilter(Color.WHITE);
            toolIcon4.setColorFilter(Color.WHITE);
            toolIcon5.setColorFilter(Color.WHITE);
            toolIcon6.setColorFilter(Color.WHITE);

            toolLabel1.setTextColor(getResources().getColor(ColorRes.textPrimary));
            toolLabel2.setTextColor(getResources().getColor(ColorRes.textPrimary));
            toolLabel3.setTextColor(getResources().getColor(ColorRes.textPrimary));
            toolLabel4.setTextColor(getResources().getColor(ColorRes.textPrimary));
            toolLabel5.setTextColor(getResources().getColor(ColorRes.textPrimary));
            toolLabel6.setTextColor(getResources().getColor(ColorRes.textPrimary));
        } catch (Exception e) {
        }
    }

    /**
     * Tints text labels in the bottom action bar to white.
     */
    private void tintBottomLabels() {
        // Called before one label gets the accent color, so only one filter appears selected.
        try {
            bottomLabel1.setTextColor(Color.WHITE);
            bottomLabel2.setTextColor(Color.WHITE);
            bottomLabel3.setTextColor(Color.WHITE);
            bottomLabel4.setTextColor(Color.WHITE);
            bottomLabel5.setTextColor(Color.WHITE);
            bottomLabel6.setTextColor(Color.WHITE);
            bottomLabel7.setTextColor(Color.WHITE);
        } catch (Exception e) {
        }
    }

    /**
     * Applies changes based on the current editing mode and executes related operations.
     * Handles sticker views, fragment interactions, and mode-specific logic.
     */
    private void applyCurrentMode() {
        // Mode 0 is the main screen, where overlays are flattened into sourceBitmap. Modes 1 to 16
        // each reset their own panel. Any other value only falls through to runBitmapTask.
        switch (stickerMode) {
            // Main screen: every overlay is deselected first so borders and handles are not
            // captured, then the overlays are drawn into a new sourceBitmap.
            case 0:
                // Leave edit mode on all stickers
                if (stickerView.getStickerCount() > 0) {
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                }

                if (stickers.size() > 0) {
                    for (int i = 0; i < stickers.size(); i++) {
                        stickers.get(i).setInEdit(false);
                    }
                }

                // The text and tag layers drop their selection frames the same way.
                if (textStickerView.getChildCount() != 0) {
                    textStickerView.hideCurrentBorder();
                }
                if (tagStickerView.getChildCount() != 0) {
                    tagStickerView.clearSelectionBorder();
                }

                // Flatten the container into the main bitmap
                if (stickerView.getStickerCount() > 0) {
                    // stickerContainer is drawn into a bitmap of its own size and cut to the
                    // displayed image rect. With a 1080x1500 container and a rect of (0, 210,
                    // 1080, 1020), the crop starts at (0, 210) and is 1080x810, so sourceBitmap
                    // takes the on-screen size.
                    try {
                        stickerContainer.setBackgroundResource(0);
                        RectF rectF = imageViewTouch.getBitmapRect();
                        Bitmap bitmap = Bitmap.createBitmap(stickerContainer.getWidth(), stickerContainer.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        stickerContainer.draw(canvas);
                        sourceBitmap = BitmapUtil.cropBitmap(bitmap, (int) rectF.left,
                                (int) rectF.top, (int) rectF.width(), (int) rectF.height(), true);
                    } catch (Exception e) {

                    }
                }
                // Text stickers trigger the same capture. When several kinds of overlay exist, the
                // container is drawn again and gives the same result.
                if (stickers.size() > 0) {

                    try {
                        stickerContainer.setBackgroundResource(0);
                        RectF rectF = imageViewTouch.getBitmapRect();
                        Bitmap bitmap = Bitmap.createBitmap(stickerContainer.getWidth(), stickerContainer.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        stickerContainer.draw(canvas);
                        sourceBitmap = BitmapUtil.cropBitmap(bitmap, (int) rectF.left,
                                (int) rectF.top, (int) rectF.width(), (int) rectF.height(), true);
                    } catch (Exception e) {

                    }
                }

                // Children of the text layer trigger the same capture.
                if (textStickerView.getChildCount() != 0) {
                    try {
                        stickerContainer.setBackgroundResource(0);
                        RectF rectF = imageViewTouch.getBitmapRect();
                        Bitmap bitmap = Bitmap.createBitmap(stickerContainer.getWidth(), stickerContainer.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        stickerContainer.draw(canvas);
                        sourceBitmap = BitmapUtil.cropBitmap(bitmap, (int) rectF.left,
                                (int) rectF.top, (int) rectF.width(), (int) rectF.height(), true);
                    } catch (Exception e) {

                    }
                }

                // A visible frame layer triggers the same capture, so frame pieces become part of
                // sourceBitmap.
                if (clipboardFrameView != null && clipboardFrameView.getVisibility() == View.VISIBLE) {
                    try {
                        stickerContainer.setBackgroundResource(0);
                        RectF rectF = imageViewTouch.getBitmapRect();
                        Bitmap bitmap = Bitmap.createBitmap(stickerContainer.getWidth(), stickerContainer.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        stickerContainer.draw(canvas);
                        sourceBitmap = BitmapUtil.cropBitmap(bitmap, (int) rectF.left,
                                (int) rectF.top, (int) rectF.width(), (int) rectF.height(), true);
                    } catch (Exception e) {

                    }
                }
                // With tags present, ImageSaveTask receives the current image matrix and
                // sourceBitmap, and the method returns, so runBitmapTask is not started from here.
                if (tagStickerView.getChildCount() != 0) {
                    ImageSaveTask task = new ImageSaveTask(this);
                    task.setImageMatrix(imageViewTouch.getImageViewMatrix());
                    task.execute(sourceBitmap);
                    return;
                }

                break;
            // Modes 1 to 16 reset the open page with the same call onBackPressed makes and then
            // fall through to the save. For mode 1 the page depends on the variant: H uses
            // clipFragment, N uses stickerFragment and all others use adjustFragment.
            case 1:
                if(ChannelChecker.isVariantH(getPackageName())) {
                    clipFragment.restoreEditorLayout();
                }else if(ChannelChecker.isVariantN(getPackageName())) {
                    stickerFragment.restoreEditLayout();
                } else {
                    adjustFragment.restoreEditPanel();
                }
                break;
            case 2:
                filterListFragment.resetFilterState();
                break;
            case 3:
                cropFragment.resetState();
                break;
            case 4:
                rotateFragment.resetRotation();
                break;
            case 5:
                addTextFragment.closeTextPanel();
                break;
            case 6:
                doodleFragment.resetEditState();
                break;
            case 7:
                addTagFragment.resetTagEditor();
                break;
            case 8:
                shapeFrameFragment.restoreMainView();
                break;
            case 9:
                colorAdjustFragment.resetEditState();
                break;
            case 10:
                blurFragment.resetEditUi();
                break;
            case 11:
                vignetteFragment.resetVignetteUi();
                break;
            case 12:
                backgroundFragment.showStickerLayers();
                break;
            case 13:
                borderEditFragment.reset();
                break;
            case 14:
                mirrorFragment.resetEditor();
                break;
            case 15:
                flareFragment.restoreEditor();
                break;
            case 16:
                frameSelectFragment.exitFrameMode();
                break;
            default:
                break;
        }

        // Starts the save with pendingSaveOption, which the dialog callback that called this
        // method has just set.
        runBitmapTask();
    }

    /**
     * Builds the save dialog from the stored default quality and format settings.
     */
    private void showSavePathDialog() {
        // The defaults are Original and .jpg when nothing was stored.
        String savedSaveQuality = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                .getString("edit_save_quality_without_show_save_dialog", "Original");
        String savedSaveFormat = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                .getString("edit_save_format_without_show_save_dialog", ".jpg");

        if (savedSaveQuality != null && savedSaveFormat != null) {
            ArrayList<SizeOption> resolutionOptions;

            // Same option rules as in saveImage, except that the scaled list comes from
            // buildResolutionOptions.
            try {
                int imageWidth = sourceBitmap.getWidth();
                int imageHeight = sourceBitmap.getHeight();

                if (canvasWidth != 0 && canvasHeight != 0) {
                    if (canvasWidth == imageWidth && canvasHeight == imageHeight) {
                        resolutionOptions = ResolutionOptions.getFileResolutionOptions(
                                this, getResources(), filePath, imageWidth, imageHeight);
                    } else {
                        resolutionOptions = ResolutionOptions.buildResolutionOptions(
                                getResources(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    }
                } else {
                    resolutionOptions = ResolutionOptions.buildResolutionOptions(
                            getResources(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
                }
            } catch (Exception e) {
                // Reached when sourceBitmap cannot be read, for example when it is null. Options
                // then come from the file and the stored canvas size.
                resolutionOptions = ResolutionOptions.getFileResolutionOptions(
                        this, getResources(), filePath, canvasWidth, canvasHeight);
            }

            SavePathDialog saveDialog = new SavePathDialog(
                    this,
                    savedSaveQuality,
                    savedSaveFormat,
                    outputPath,
                    resolutionOptions,
                    new SelectCallback() {
                        @Override
                        public void onEmpty() {
                            try {
                                ToastUtils2.makeText(EditImageActivity.this, StringRes.saveFailedMessage, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onSelected(Selection selection, boolean dontShowDialogAgain) {
                            // Same storing rules as in saveImage: a false flag stores the quality
                            // label and extension and turns off the full dialog.
                            if (!dontShowDialogAgain) {
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                        .edit().putBoolean("edit_save_dialog_need_show", false).apply();

                                String quality = ResolutionOptions.resolutionLabel(selection);

                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                        .edit().putString("edit_save_quality_without_show_save_dialog", quality).apply();

                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                        .edit().putString("edit_save_format_without_show_save_dialog", selection.getText()).apply();
                            }

                            pendingSaveOption = selection;
                            applyCurrentMode();
                        }
                    });

            // Confirm right away when the dialog has a confirm button
            if (saveDialog.confirmButton != null) {
                // Because show() is only called in the else branch, a dialog with a confirm button
                // is never displayed, and the stored quality and format go straight into the save.
                saveDialog.confirmButton.performClick();
            } else {
                saveDialog.show();
            }

        } else {
            // Reached only when a stored value is null; the full dialog with its own defaults is
            // used instead.
            saveImage();
        }
    }

    /**
     * Prepares the final output file path based on app variant and device manufacturer.
     */
    private void prepareOutputPath() {
        // Variant L or a template start writes to temp.png in the app's external files directory,
        // with the same file name on every save.
        if (ChannelChecker.isVariantL(getPackageName())
                || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_from_template", false)) {

            // For special variants, use external app files directory
            outputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp.png";

        } else if (BitmapLoader.isManufacturerEmpty()) {

            // Every other branch builds DCIM/<folder>/<prefix>_<stamp>.jpg. The manufacturer check
            // is tested first and then each variant in this order. The extension is always .jpg
            // here; BitmapProcessTask changes the path for PNG saves.
            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantJ(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantH(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "cool os cam" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantB(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantM(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "one s24 camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantN(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "s24 camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantP(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantF(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantE(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantK(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantO(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "s9 camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantI(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "os14 camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantA(getPackageName())) {

            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "Artist Cam Editor" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();

        } else if (ChannelChecker.isVariantC(getPackageName())) {

            // C is the only variant that uses the Pic_ prefix. A build that matches no branch
            // saves to DCIM/Camera.
            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "cuji cam" + File.separator
                            + "Pic_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else {
            outputPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator
                            + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        }
    }

    /**
     * Displays a confirmation dialog; confirming hands the output path back as the result.
     */
    public void showConfirmDialog() {
        // Discard confirmation for leaving an edited image.
        View view = View.inflate(this, LayoutRes.confirmDialog, null);
        TextView title = view.findViewById(ViewIds.dialogMessage);
        TextView cancelButton = view.findViewById(ViewIds.dialogCancel);
        TextView okButton = view.findViewById(ViewIds.dialogConfirm);

        title.setText(StringRes.discardMessage);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final View dividerView = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerView != null) {
            dividerView.setBackgroundColor(Color.TRANSPARENT);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirming finishes the editor with outputPath as the result. For variant F without ad
        // removal or prime, BitmapLoader.checkPermission runs first. from_homepage_edit is then
        // set to true.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (ChannelChecker.isVariantF(getPackageName())) {
                    if (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            || PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        ImageResultHelper.finishWithImageResult(EditImageActivity.this, outputPath);
                    } else {
                        BitmapLoader.checkPermission(EditImageActivity.this, "YOUR_AD_UNIT_ID", true);
                        ImageResultHelper.finishWithImageResult(EditImageActivity.this, outputPath);
                    }
                } else {
                    ImageResultHelper.finishWithImageResult(EditImageActivity.this, outputPath);
                }

                PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this)
                        .edit()
                        .putBoolean("from_homepage_edit", true)
                        .apply();
            }
        });

        // Shown first and then resized: 305 dp wide, wrapped height, centred vertically. Back
        // cancels it, but a touch outside does not dismiss it.
        try {
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = Math.round(DensityUtil.toPixels(305.0F));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } catch (Exception ignored) {
        }
    }

    /**
     * Makes every text sticker visible; hideStickers is the counterpart. Called when a tool page
     * closes, when a separate tool screen finishes and at the end of onResume.
     */
    public void showStickerViews() {
        if (stickers != null && stickers.size() > 0) {
            for (int i = 0; i < stickers.size(); i++) {
                stickers.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds a new text sticker with placeholder text, selects it and opens the text editor. Its
     * listener keeps stickers ordered by last touch and sends typed text to currentSticker.
     */
    public void addTextSticker() {
        if (stickers.size() > 0) {
            for (int i = 0; i < stickers.size(); i++) {
                stickers.get(i).setInEdit(false);
            }
        }
        // The sticker starts 40 dp below the image's top edge and half the image width across.
        // With a rect top of 210, width 1080 and density 3, it starts at (540, 330); without a
        // rect it uses 120 dp and half the screen width.
        RectF rect = imageViewTouch.getBitmapRect();
        int y;
        int x;
        if (rect != null) {
            y = Math.round(rect.top) + DensityUtil.dp2px(40.0F);
            x = (int) rect.width() / 2;
        } else {
            y = DensityUtil.dp2px(120.0F);
            x = ScreenUtil.getScreenWidth() / 2;
        }
        FontTextSticker sticker = new FontTextSticker(this, "Enter text", x, y);
        // The sticker view spans the screen width and 400 dp of height.
        sticker.setViewSize(ScreenUtil.getScreenWidth(), DensityUtil.dp2px(400.0F));
        sticker.setFontPathFromAsset("fonts/Roboto-Regular.ttf");
        sticker.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consume long presses.
                return true;
            }
        });
        sticker.setOperationListener(new FontTextSticker.OperationListener() {
            @Override
            public void onEdit(FontTextSticker editSticker) {
                // Typed text goes to currentSticker, which onTouchBegin sets, and not necessarily
                // to the sticker that opened the editor.
                stickerEditLayout.setOnTextSendListener(new FontTextStickerEditLayout.TextSendListener() {
                    @Override
                    public void onTextSend(String inputText) {
                        if (currentSticker != null) {
                            currentSticker.setText(inputText);
                        }
                    }
                });
                stickerEditLayout.showEditor(editSticker.getText(), editSticker);
            }

            @Override
            public void onTouchEnd(FontTextSticker sticker) {
                // The released sticker moves to the end of stickers: with [a, b, c], releasing a
                // gives [b, c, a]. Releasing the last one changes nothing.
                int index = stickers.indexOf(sticker);
                if (index == stickers.size() - 1) {
                    return;
                }
                FontTextSticker s = stickers.remove(index);
                stickers.add(stickers.size(), s);
            }

            // The flip action of a text sticker creates a styled duplicate through copyTextSticker
            // instead of mirroring it.
            @Override
            public void onFlip(FontTextSticker sticker) {
                copyTextSticker(sticker);
            }

            @Override
            public void onTouchBegin(FontTextSticker sticker) {
                // Handle gesture action that enables edit mode.
                for (FontTextSticker s : stickers) {
                    s.setInEdit(false);
                }
                // Only the touched sticker stays in edit mode. Image-sticker selection is hidden
                // and the sticker tool row closes, so one selection shows at a time.
                currentSticker = sticker;
                currentSticker.setInEdit(true);
                if (stickerView.getStickerCount() > 0) {
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                }
                if (stickerToolsScrollView.getVisibility() == View.VISIBLE) {
                    scrollCloseButton.performClick();
                }
                stickerEditLayout.bindStickerForEdit(sticker);
            }

            @Override
            public void onRemove(FontTextSticker sticker) {
                // Delete selected item.
                stickers.remove(sticker);
                stickerContentLayout.removeView(sticker);
                sticker.enabled = true;
                // currentSticker is cleared. An open editor is confirmed; otherwise its panel is
                // hidden.
                currentSticker = null;
                if (stickerEditLayout.rootView.getVisibility() == View.VISIBLE) {
                    stickerEditLayout.confirmButton.performClick();
                } else {
                    stickerEditLayout.hideEditPanel();
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The sticker fills stickerContentLayout, which is sized to the displayed image.
        stickerContentLayout.addView(sticker, lp);
        sticker.setStartTime(0);
        sticker.setEndTime(2000);
        sticker.setTimeStamp(System.currentTimeMillis());
        // Added last, so it is on top of the list order and becomes the selection.
        stickers.add(sticker);
        currentSticker = sticker;
        sticker.setInEdit(true);
        stickerEditLayout.setOnTextSendListener(new FontTextStickerEditLayout.TextSendListener() {
            @Override
            public void onTextSend(String inputText) {
                if (currentSticker != null) {
                    currentSticker.setText(inputText);
                }
            }
        });
        stickerEditLayout.showEditor(sticker.getText(), sticker);
        // Image stickers lose their selection look, so only the new text sticker appears selected.
        if (stickerView.getStickerCount() > 0) {
            stickerView.setShowBorder(false);
            stickerView.setShowIcons(false);
        }
        if (overlayLayout != null) {
            overlayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decorates the image edges with frame pieces read from the files in path. clipboardFrameView
     * takes eight slots in the order left-top, top, right-top, left, right, left-bottom, bottom,
     * right-bottom, each with a visibility flag and a bitmap. Type 0 removes the decoration, types
     * 1 to 10 pick pieces, and other types change only the clip rect.
     */
    public void applyCollageLayout(int type, String path) {
        List<File> files = FileUtil.listFilesInDir(path);
        List<String> pathes = new ArrayList<>();
        // Convert Files to String paths.
        for (int i = 0; i < files.size(); i++) {
            pathes.add(files.get(i).getAbsolutePath());
        }
        RectF rect = imageViewTouch.getBitmapRect();
        // The clip rect is the displayed image bounds, so pieces are laid out relative to what is
        // on screen.
        clipboardFrameView.setClipRectF(rect);
        // Apply the matching frame layout.
        switch (type) {
            case 0:
                clipboardFrameView.setClipRectF(null);
                clipboardFrameView.invalidate();
                break;
            case 1:
                // Two-file layouts test only the first listed file. If its name matches the
                // expected piece it becomes the first bitmap; otherwise the second file does. Left
                // and right pieces are scaled to the image height keeping aspect: a 120x600 piece
                // on an 810-pixel-tall image becomes 162x810.
                Bitmap bitmap_1_1, bitmap_1_2;
                if (pathes.get(0).contains("left.png")) {
                    bitmap_1_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_1_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_1_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_1_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                Bitmap scaleBitmap_1_1 = Bitmap.createScaledBitmap(bitmap_1_1, (int) (bitmap_1_1.getWidth() * (rect.height() / bitmap_1_1.getHeight())), (int) (rect.height()), true);
                Bitmap scaleBitmap_1_2 = Bitmap.createScaledBitmap(bitmap_1_2, (int) (bitmap_1_2.getWidth() * (rect.height() / bitmap_1_2.getHeight())), (int) (rect.height()), true);
                clipboardFrameView.setCornerVisibility(false, false, false, true, true, false, false, false);
                clipboardFrameView.setBitmaps(null, null, null, scaleBitmap_1_1, scaleBitmap_1_2, null, null, null);
                clipboardFrameView.invalidate();
                break;
            case 2:
                Bitmap bitmap_2_1, bitmap_2_2;
                if (pathes.get(0).contains("top.png")) {
                    bitmap_2_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_2_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_2_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_2_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                // Top and bottom pieces are scaled to the image width keeping aspect: a 600x150
                // piece on a 1080-wide image becomes 1080x270.
                Bitmap scaleBitmap_2_1 = Bitmap.createScaledBitmap(bitmap_2_1, (int) (rect.width()), (int) (bitmap_2_1.getHeight() * (rect.width() / bitmap_2_1.getWidth())), true);
                Bitmap scaleBitmap_2_2 = Bitmap.createScaledBitmap(bitmap_2_2, (int) (rect.width()), (int) (bitmap_2_2.getHeight() * (rect.width() / bitmap_2_2.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                clipboardFrameView.setBitmaps(null, scaleBitmap_2_1, null, null, null, null, scaleBitmap_2_2, null);
                clipboardFrameView.invalidate();
                break;
            case 3:
                Bitmap bitmap_3_1, bitmap_3_2;
                if (pathes.get(0).contains("leftTop.png")) {
                    bitmap_3_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_3_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_3_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_3_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                // Case 3 scales the left-top and right-bottom pieces to half the width: a 400x300
                // piece on a 1080-wide image becomes 540x405.
                Bitmap scaleBitmap_3_1 = Bitmap.createScaledBitmap(bitmap_3_1, (int) (rect.width() / 2), (int) (bitmap_3_1.getHeight() * ((rect.width() / 2f) / bitmap_3_1.getWidth())), true);
                Bitmap scaleBitmap_3_2 = Bitmap.createScaledBitmap(bitmap_3_2, (int) (rect.width() / 2), (int) (bitmap_3_2.getHeight() * ((rect.width() / 2f) / bitmap_3_2.getWidth())), true);
                clipboardFrameView.setCornerVisibility(true, false, false, false, false, false, false, true);
                clipboardFrameView.setBitmaps(scaleBitmap_3_1, null, null, null, null, null, null, scaleBitmap_3_2);
                clipboardFrameView.invalidate();
                break;
            case 4:
                Bitmap bitmap_4_1, bitmap_4_2;
                if (pathes.get(0).contains("top.png")) {
                    bitmap_4_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_4_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_4_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_4_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                Bitmap scaleBitmap_4_1 = Bitmap.createScaledBitmap(bitmap_4_1, (int) (rect.width()), (int) (bitmap_4_1.getHeight() * (rect.width() / bitmap_4_1.getWidth())), true);
                Bitmap scaleBitmap_4_2 = Bitmap.createScaledBitmap(bitmap_4_2, (int) (rect.width()), (int) (bitmap_4_2.getHeight() * (rect.width() / bitmap_4_2.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                clipboardFrameView.setBitmaps(null, scaleBitmap_4_1, null, null, null, null, scaleBitmap_4_2, null);
                clipboardFrameView.invalidate();
                break;
            case 5:
                Bitmap bitmap_5_1, bitmap_5_2;
                if (pathes.get(0).contains("top.png")) {
                    bitmap_5_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_5_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_5_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_5_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                Bitmap scaleBitmap_5_1 = Bitmap.createScaledBitmap(bitmap_5_1, (int) (rect.width()), (int) (bitmap_5_1.getHeight() * (rect.width() / bitmap_5_1.getWidth())), true);
                Bitmap scaleBitmap_5_2 = Bitmap.createScaledBitmap(bitmap_5_2, (int) (rect.width()), (int) (bitmap_5_2.getHeight() * (rect.width() / bitmap_5_2.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                clipboardFrameView.setBitmaps(null, scaleBitmap_5_1, null, null, null, null, scaleBitmap_5_2, null);
                clipboardFrameView.invalidate();
                break;
            case 6:
                Bitmap bitmap_6_1, bitmap_6_2;
                if (pathes.get(0).contains("top.png")) {
                    bitmap_6_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_6_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_6_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_6_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                Bitmap scaleBitmap_6_1 = Bitmap.createScaledBitmap(bitmap_6_1, (int) (rect.width()), (int) (bitmap_6_1.getHeight() * (rect.width() / bitmap_6_1.getWidth())), true);
                Bitmap scaleBitmap_6_2 = Bitmap.createScaledBitmap(bitmap_6_2, (int) (rect.width()), (int) (bitmap_6_2.getHeight() * (rect.width() / bitmap_6_2.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                clipboardFrameView.setBitmaps(null, scaleBitmap_6_1, null, null, null, null, scaleBitmap_6_2, null);
                clipboardFrameView.invalidate();
                break;
            case 7:
                Bitmap bitmap_7_1, bitmap_7_2, bitmap_7_3, bitmap_7_4;
                String p1 = null, p2 = null, p3 = null, p4 = null;
                // Four-corner layouts search every file by name. Each corner is a quarter of the
                // image width, so a 400x300 piece on a 1080-wide image becomes 270x202 after
                // truncation.
                for (int i = 0; i < pathes.size(); i++) {
                    if (pathes.get(i).contains("leftTop.png")) {
                        p1 = pathes.get(i);
                    } else if (pathes.get(i).contains("rightTop.png")) {
                        p2 = pathes.get(i);
                    } else if (pathes.get(i).contains("leftBottom.png")) {
                        p3 = pathes.get(i);
                    } else if (pathes.get(i).contains("rightBottom.png")) {
                        p4 = pathes.get(i);
                    }
                }
                bitmap_7_1 = BitmapFactory.decodeFile(p1);
                bitmap_7_2 = BitmapFactory.decodeFile(p2);
                bitmap_7_3 = BitmapFactory.decodeFile(p3);
                bitmap_7_4 = BitmapFactory.decodeFile(p4);
                Bitmap scaleBitmap_7_1 = Bitmap.createScaledBitmap(bitmap_7_1, (int) ((rect.width() / 4)), (int) (bitmap_7_1.getHeight() * ((rect.width() / 4f) / bitmap_7_1.getWidth())), true);
                Bitmap scaleBitmap_7_2 = Bitmap.createScaledBitmap(bitmap_7_2, (int) ((rect.width() / 4)), (int) (bitmap_7_2.getHeight() * ((rect.width() / 4f) / bitmap_7_2.getWidth())), true);
                Bitmap scaleBitmap_7_3 = Bitmap.createScaledBitmap(bitmap_7_3, (int) ((rect.width() / 4)), (int) (bitmap_7_3.getHeight() * ((rect.width() / 4f) / bitmap_7_3.getWidth())), true);
                Bitmap scaleBitmap_7_4 = Bitmap.createScaledBitmap(bitmap_7_4, (int) ((rect.width() / 4)), (int) (bitmap_7_4.getHeight() * ((rect.width() / 4f) / bitmap_7_4.getWidth())), true);
                clipboardFrameView.setCornerVisibility(true, false, true, false, false, true, false, true);
                clipboardFrameView.setBitmaps(scaleBitmap_7_1, null, scaleBitmap_7_2, null, null, scaleBitmap_7_3, null, scaleBitmap_7_4);
                clipboardFrameView.invalidate();
                break;
            case 8:
                Bitmap bitmap_8_1, bitmap_8_2;
                // Case 8 fills only the right-top and left-bottom corners, each a quarter of the
                // width.
                if (pathes.get(0).contains("rightTop.png")) {
                    bitmap_8_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_8_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_8_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_8_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                Bitmap scaleBitmap_8_1 = Bitmap.createScaledBitmap(bitmap_8_1, (int) ((rect.width() / 4)), (int) (bitmap_8_1.getHeight() * ((rect.width() / 4f) / bitmap_8_1.getWidth())), true);
                Bitmap scaleBitmap_8_2 = Bitmap.createScaledBitmap(bitmap_8_2, (int) ((rect.width() / 4)), (int) (bitmap_8_2.getHeight() * ((rect.width() / 4f) / bitmap_8_2.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                clipboardFrameView.setBitmaps(null, null, scaleBitmap_8_1, null, null, scaleBitmap_8_2, null, null);
                clipboardFrameView.invalidate();
                break;
            case 9:
                Bitmap bitmap_9_1, bitmap_9_2;
                if (pathes.get(0).contains("left.png")) {
                    bitmap_9_1 = BitmapFactory.decodeFile(pathes.get(0));
                    bitmap_9_2 = BitmapFactory.decodeFile(pathes.get(1));
                } else {
                    bitmap_9_1 = BitmapFactory.decodeFile(pathes.get(1));
                    bitmap_9_2 = BitmapFactory.decodeFile(pathes.get(0));
                }
                Bitmap scaleBitmap_9_1 = Bitmap.createScaledBitmap(bitmap_9_1, (int) (bitmap_9_1.getWidth() * (rect.height() / bitmap_9_1.getHeight())), (int) (rect.height()), true);
                Bitmap scaleBitmap_9_2 = Bitmap.createScaledBitmap(bitmap_9_2, (int) (bitmap_9_2.getWidth() * (rect.height() / bitmap_9_2.getHeight())), (int) (rect.height()), true);
                clipboardFrameView.setCornerVisibility(false, false, false, true, true, false, false, false);
                clipboardFrameView.setBitmaps(null, null, null, scaleBitmap_9_1, scaleBitmap_9_2, null, null, null);
                clipboardFrameView.invalidate();
                break;
            case 10:
                Bitmap bitmap_10_1, bitmap_10_2, bitmap_10_3, bitmap_10_4;
                String p11 = null, p12 = null, p13 = null, p14 = null;
                for (int i = 0; i < pathes.size(); i++) {
                    if (pathes.get(i).contains("leftTop.png")) {
                        p11 = pathes.get(i);
                    } else if (pathes.get(i).contains("rightTop.png")) {
                        p12 = pathes.get(i);
                    } else if (pathes.get(i).contains("leftBottom.png")) {
                        p13 = pathes.get(i);
                    } else if (pathes.get(i).contains("rightBottom.png")) {
                        p14 = pathes.get(i);
                    }
                }
                bitmap_10_1 = BitmapFactory.decodeFile(p11);
                bitmap_10_2 = BitmapFactory.decodeFile(p12);
                bitmap_10_3 = BitmapFactory.decodeFile(p13);
                bitmap_10_4 = BitmapFactory.decodeFile(p14);
                Bitmap scaleBitmap_10_1 = Bitmap.createScaledBitmap(bitmap_10_1, (int) ((rect.width() / 4)), (int) (bitmap_10_1.getHeight() * ((rect.width() / 4f) / bitmap_10_1.getWidth())), true);
                Bitmap scaleBitmap_10_2 = Bitmap.createScaledBitmap(bitmap_10_2, (int) ((rect.width() / 4)), (int) (bitmap_10_2.getHeight() * ((rect.width() / 4f) / bitmap_10_2.getWidth())), true);
                Bitmap scaleBitmap_10_3 = Bitmap.createScaledBitmap(bitmap_10_3, (int) ((rect.width() / 4)), (int) (bitmap_10_3.getHeight() * ((rect.width() / 4f) / bitmap_10_3.getWidth())), true);
                Bitmap scaleBitmap_10_4 = Bitmap.createScaledBitmap(bitmap_10_4, (int) ((rect.width() / 4)), (int) (bitmap_10_4.getHeight() * ((rect.width() / 4f) / bitmap_10_4.getWidth())), true);
                clipboardFrameView.setCornerVisibility(true, false, true, false, false, true, false, true);
                clipboardFrameView.setBitmaps(scaleBitmap_10_1, null, scaleBitmap_10_2, null, null, scaleBitmap_10_3, null, scaleBitmap_10_4);
                clipboardFrameView.invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * Makes the given bitmap the working image, refits the display, resizes the overlays to it and
     * writes it to edit.jpg as the current result.
     */
    @Override
    public void applyEditedBitmap(Bitmap bitmap){
        // 复制一份新的bitmap，不依赖传入的bitmap
        try {
            // This is a mutable copy, so later drawing on sourceBitmap never changes the caller's
            // bitmap. If the copy throws, sourceBitmap keeps its previous value, and that value is
            // what gets saved below.
            sourceBitmap = bitmap.copy(bitmap.getConfig(), true);
            // Fit to screen with zoom off, so getBitmapRect gives the displayed bounds used in the
            // delayed step.
            if (imageViewTouch != null) {
                imageViewTouch.setImageBitmap(sourceBitmap);
                imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                imageViewTouch.setScaleEnabled(false);
            }

            // 这里要重新设置下容器最新的宽高
            getWindow().getDecorView().postDelayed(() -> {
                // 400 ms later the sticker container, the text layout and the frame clip are
                // resized to the displayed bounds; a null rect leaves them as they were.
                RectF rectF = imageViewTouch.getBitmapRect();
                if (rectF!=null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                            stickerContainer.getLayoutParams();
                    layoutParams.width = (int) rectF.width();
                    layoutParams.height = (int) rectF.height();
                    stickerContainer.setLayoutParams(layoutParams);

                    layoutParams = (FrameLayout.LayoutParams)
                            stickerContentLayout.getLayoutParams();
                    layoutParams.width = (int) rectF.width();
                    layoutParams.height = (int) rectF.height();
                    stickerContentLayout.setLayoutParams(layoutParams);

                    if (clipboardFrameView != null) {
                        clipboardFrameView.setClipRectF(rectF);
                    }
                }
            }, 400);
        } catch (Exception | OutOfMemoryError error) {
        }

        // A JPEG at quality 100 goes to edit.jpg in the app files directory and is recorded under
        // edit_result_file_path. If opening the file or compressing throws, the preference is not
        // updated and the error is ignored.
        try {
            Bitmap temp = Bitmap.createBitmap(sourceBitmap);
            File file = new File(getFilesDir(), "edit.jpg");
            FileOutputStream out = new FileOutputStream(file);
            temp.compress(Bitmap.CompressFormat.JPEG, 100, out);

            PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).edit().putString("edit_result_file_path", file.getAbsolutePath()).apply();
            out.flush();
            out.close();
        } catch (Exception | OutOfMemoryError exception) {
        }
    }

    /**
     * Same slot scheme as applyCollageLayout for the Festival family. Id 0 clears; 1 and 2 place
     * four quarter-width corners; 3 top and bottom at full width; 4 left and right at full height;
     * 5 right-top and left-bottom at half width; 6, 8 and 9 a full-width top with quarter-width
     * bottom corners; 7 and 10 one file as the top piece.
     */
    public void applyCollageTemplate(int templateId,String templatePath){
        List<File> files = FileUtil.listFiles(templatePath);
        ArrayList<String> paths = new ArrayList<>();
        for (int i=0;i<files.size();i++){
            paths.add(files.get(i).getAbsolutePath());
        }

        RectF rectF = imageViewTouch.getBitmapRect();
        clipboardFrameView.setClipRectF(rectF);
        switch (templateId){
            case 0:{//原图
                clipboardFrameView.setClipRectF(null);
                clipboardFrameView.invalidate();
            }
            break;
            case 1:{
                String left_top = null;
                String right_top = null;
                String left_bottom = null;
                String right_bottom = null;
                for (int i =0;i< paths.size();i++) {
                    if (paths.get(i).contains("leftTop.png"))
                    {
                        left_top = paths.get(i);
                    }else if (paths.get(i).contains("rightTop.png"))
                    {
                        right_top = paths.get(i);
                    }else if (paths.get(i).contains("leftBottom.png"))
                    {
                        left_bottom = paths.get(i);
                    }else if (paths.get(i).contains("rightBottom.png"))
                    {
                        right_bottom = paths.get(i);
                    }
                }

                Bitmap bit1 = BitmapFactory.decodeFile(left_top);
                Bitmap bit2 = BitmapFactory.decodeFile(right_top);
                Bitmap bit3 = BitmapFactory.decodeFile(left_bottom);
                Bitmap bit4 = BitmapFactory.decodeFile(right_bottom);
                Bitmap cutBmp1 = Bitmap.createScaledBitmap(bit1, (int) rectF.width() / 4, (int) (bit1.getHeight() * ((rectF.width() / 4f / bit1.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bit2, (int) rectF.width() / 4, (int) (bit2.getHeight() * ((rectF.width() / 4f / bit2.getWidth()))), true);
                Bitmap cutBmp3 = Bitmap.createScaledBitmap(bit3, (int) rectF.width() / 4, (int) (bit3.getHeight() * ((rectF.width() / 4f / bit3.getWidth()))), true);
                Bitmap cutBmp4 = Bitmap.createScaledBitmap(bit4, (int) rectF.width() / 4, (int) (bit4.getHeight() * ((rectF.width() / 4f / bit4.getWidth()))), true);
                clipboardFrameView.setCornerVisibility(true,false,true,false,false,true,false,true);
                clipboardFrameView.setBitmaps(cutBmp1, null, cutBmp2, null, null,cutBmp3, null, cutBmp4);
                clipboardFrameView.invalidate();
            }
            break;
            case 2:{
                String left_top = null;
                String right_top = null;
                String left_bottom = null;
                String right_bottom = null;
                for (int i =0;i< paths.size();i++) {
                    if (paths.get(i).contains("leftTop.png"))
                    {
                        left_top = paths.get(i);
                    }else if (paths.get(i).contains("rightTop.png"))
                    {
                        right_top = paths.get(i);
                    }else if (paths.get(i).contains("leftBottom.png"))
                    {
                        left_bottom = paths.get(i);
                    }else if (paths.get(i).contains("rightBottom.png"))
                    {
                        right_bottom = paths.get(i);
                    }
                }

                Bitmap bit1 = BitmapFactory.decodeFile(left_top);
                Bitmap bit2 = BitmapFactory.decodeFile(right_top);
                Bitmap bit3 = BitmapFactory.decodeFile(left_bottom);
                Bitmap bit4 = BitmapFactory.decodeFile(right_bottom);
                Bitmap cutBmp1 = Bitmap.createScaledBitmap(bit1, (int) rectF.width() / 4, (int) (bit1.getHeight() * ((rectF.width() / 4f / bit1.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bit2, (int) rectF.width() / 4, (int) (bit2.getHeight() * ((rectF.width() / 4f / bit2.getWidth()))), true);
                Bitmap cutBmp3 = Bitmap.createScaledBitmap(bit3, (int) rectF.width() / 4, (int) (bit3.getHeight() * ((rectF.width() / 4f / bit3.getWidth()))), true);
                Bitmap cutBmp4 = Bitmap.createScaledBitmap(bit4, (int) rectF.width() / 4, (int) (bit4.getHeight() * ((rectF.width() / 4f / bit4.getWidth()))), true);
                clipboardFrameView.setCornerVisibility(true,false,true,false,false,true,false,true);
                clipboardFrameView.setBitmaps(cutBmp1, null, cutBmp2, null, null,cutBmp3, null, cutBmp4);
                clipboardFrameView.invalidate();
            }
            break;
            case 3:{//上下
                Bitmap bmp = null;
                Bitmap bmp2 = null;
                if (paths.get(0).contains("top.png")){
                    bmp = BitmapFactory.decodeFile(paths.get(0));
                    bmp2 = BitmapFactory.decodeFile(paths.get(1));
                }else {
                    bmp = BitmapFactory.decodeFile(paths.get(1));
                    bmp2 = BitmapFactory.decodeFile(paths.get(0));
                }
                Bitmap cutBmp = Bitmap.createScaledBitmap(bmp, (int) rectF.width(), (int) (bmp.getHeight() * ((rectF.width() / bmp.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bmp2, (int) rectF.width(), (int) (bmp2.getHeight() * ((rectF.width() / bmp2.getWidth()))), true);
                clipboardFrameView.setCornerVisibility(false,true,false,false,false,false,true,false);
                clipboardFrameView.setBitmaps(null,cutBmp, null, null, null, null, cutBmp2, null);
                clipboardFrameView.invalidate();
            }
            break;
            case 4:{//左右
                Bitmap bmp = null;
                Bitmap bmp2 = null;
                if (paths.get(0).contains("left.png")){
                    bmp = BitmapFactory.decodeFile(paths.get(0));
                    bmp2 = BitmapFactory.decodeFile(paths.get(1));
                }else {
                    bmp = BitmapFactory.decodeFile(paths.get(1));
                    bmp2 = BitmapFactory.decodeFile(paths.get(0));
                }
                Bitmap cutBmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * ((rectF.height() / bmp.getHeight()))), (int) rectF.height(), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bmp2, (int) (bmp2.getWidth() * ((rectF.height() / bmp2.getHeight()))), (int) rectF.height(), true);
                clipboardFrameView.setCornerVisibility(false,false,false,true,true,false,false,false);
                clipboardFrameView.setBitmaps(null,null, null, cutBmp, cutBmp2,null, null, null);
                clipboardFrameView.invalidate();
            }
            break;
            case 5:{
                Bitmap bmp = null;
                Bitmap bmp2 = null;
                if (paths.get(0).contains("rightTop.png")){
                    bmp = BitmapFactory.decodeFile(paths.get(0));
                    bmp2 = BitmapFactory.decodeFile(paths.get(1));
                }else {
                    bmp = BitmapFactory.decodeFile(paths.get(1));
                    bmp2 = BitmapFactory.decodeFile(paths.get(0));
                }
                Bitmap cutBmp1 = Bitmap.createScaledBitmap(bmp, (int) rectF.width()/2, (int) (bmp .getHeight() * ((rectF.width() / 2f / bmp.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bmp2, (int) rectF.width()/2, (int) (bmp2 .getHeight() * ((rectF.width() / 2f / bmp2.getWidth()))), true);
                clipboardFrameView.setCornerVisibility(false,false,true,false,false,true,false,false);
                clipboardFrameView.setBitmaps(null,null,cutBmp1, null, null,cutBmp2, null, null);
                clipboardFrameView.invalidate();
            }
            break;
            case 6:{
                String top = null;
                String left_bottom = null;
                String right_bottom = null;

                // contains is case-sensitive, so top.png does not match names such as leftTop.png,
                // and each file is assigned to at most one variable.
                for (int i =0;i< paths.size();i++) {
                    if (paths.get(i).contains("top.png"))
                    {
                        top = paths.get(i);
                    }else if (paths.get(i).contains("leftBottom.png"))
                    {
                        left_bottom = paths.get(i);
                    }else if (paths.get(i).contains("rightBottom.png"))
                    {
                        right_bottom = paths.get(i);
                    }
                }

                Bitmap bit1 = BitmapFactory.decodeFile(top);
                Bitmap bit2 = BitmapFactory.decodeFile(left_bottom);
                Bitmap bit3 = BitmapFactory.decodeFile(right_bottom);
                Bitmap cutBmp1 = Bitmap.createScaledBitmap(bit1, (int) rectF.width(), (int) (bit1.getHeight() * ((rectF.width() / bit1.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bit2,(int) rectF.width()/4, (int) (bit2.getHeight() * ((rectF.width() / 4f / bit2.getWidth()))), true);
                Bitmap cutBmp3 = Bitmap.createScaledBitmap(bit3, (int) rectF.width()/4, (int) (bit3.getHeight() * ((rectF.width() / 4f / bit3.getWidth()))), true);

                clipboardFrameView.setCornerVisibility(false,true,false,false,false,true,false,true);
                clipboardFrameView.setBitmaps(null,cutBmp1, null, null, null,cutBmp2, null, cutBmp3);
                clipboardFrameView.invalidate();
            }
            break;
            case 7:{
                // One file only: the first listed file is scaled to the image width and used as
                // the top piece.
                Bitmap bmp = BitmapFactory.decodeFile(paths.get(0));
                Bitmap cutBmp = Bitmap.createScaledBitmap(bmp, (int) rectF.width(), (int) (bmp.getHeight() * ((rectF.width() / bmp.getWidth()))), true);
                clipboardFrameView.setCornerVisibility(false,true,false,false,false,false,false,false);
                clipboardFrameView.setBitmaps(null,cutBmp, null, null, null, null, null, null);
                clipboardFrameView.invalidate();
            }
            break;
            case 8:{
                String top = null;
                String left_bottom = null;
                String right_bottom = null;
                for (int i =0;i< paths.size();i++) {
                    if (paths.get(i).contains("top.png"))
                    {
                        top = paths.get(i);
                    }else if (paths.get(i).contains("leftBottom.png"))
                    {
                        left_bottom = paths.get(i);
                    }else if (paths.get(i).contains("rightBottom.png"))
                    {
                        right_bottom = paths.get(i);
                    }
                }

                Bitmap bit1 = BitmapFactory.decodeFile(top);
                Bitmap bit2 = BitmapFactory.decodeFile(left_bottom);
                Bitmap bit3 = BitmapFactory.decodeFile(right_bottom);
                Bitmap cutBmp1 = Bitmap.createScaledBitmap(bit1, (int) rectF.width(), (int) (bit1.getHeight() * ((rectF.width() / bit1.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bit2,(int) rectF.width()/4, (int) (bit2.getHeight() * ((rectF.width() / 4f / bit2.getWidth()))), true);
                Bitmap cutBmp3 = Bitmap.createScaledBitmap(bit3, (int) rectF.width()/4, (int) (bit3.getHeight() * ((rectF.width() / 4f / bit3.getWidth()))), true);

                clipboardFrameView.setCornerVisibility(false,true,false,false,false,true,false,true);
                clipboardFrameView.setBitmaps(null,cutBmp1, null, null, null,cutBmp2, null, cutBmp3);
                clipboardFrameView.invalidate();
            }
            break;
            case 9:{
                String top = null;
                String left_bottom = null;
                String right_bottom = null;
                for (int i =0;i< paths.size();i++) {
                    if (paths.get(i).contains("top.png"))
                    {
                        top = paths.get(i);
                    }else if (paths.get(i).contains("leftBottom.png"))
                    {
                        left_bottom = paths.get(i);
                    }else if (paths.get(i).contains("rightBottom.png"))
                    {
                        right_bottom = paths.get(i);
                    }
                }

                Bitmap bit1 = BitmapFactory.decodeFile(top);
                Bitmap bit2 = BitmapFactory.decodeFile(left_bottom);
                Bitmap bit3 = BitmapFactory.decodeFile(right_bottom);
                Bitmap cutBmp1 = Bitmap.createScaledBitmap(bit1, (int) rectF.width(), (int) (bit1.getHeight() * ((rectF.width() / bit1.getWidth()))), true);
                Bitmap cutBmp2 = Bitmap.createScaledBitmap(bit2,(int) rectF.width()/4, (int) (bit2.getHeight() * ((rectF.width() / 4f / bit2.getWidth()))), true);
                Bitmap cutBmp3 = Bitmap.createScaledBitmap(bit3, (int) rectF.width()/4, (int) (bit3.getHeight() * ((rectF.width() / 4f / bit3.getWidth()))), true);

                clipboardFrameView.setCornerVisibility(false,true,false,false,false,true,false,true);
                clipboardFrameView.setBitmaps(null,cutBmp1, null, null, null,cutBmp2, null, cutBmp3);
                clipboardFrameView.invalidate();
            }
            break;
            case 10:{
                Bitmap bmp = BitmapFactory.decodeFile(paths.get(0));
                Bitmap cutBmp = Bitmap.createScaledBitmap(bmp, (int) rectF.width(), (int) (bmp .getHeight() * ((rectF.width() / bmp.getWidth()))), true);
                clipboardFrameView.setCornerVisibility(false,true,false,false,false,false,false,false);
                clipboardFrameView.setBitmaps(null,cutBmp, null, null, null, null, null, null);
                clipboardFrameView.invalidate();
            }
            break;
        }
    }

    /**
     * Flower family, same slot scheme. Position 0 clears; 1 four quarter-width corners by name; 2,
     * 5, 8 and 9 right-top and left-bottom (a quarter wide for 2, half for the rest); 3 one
     * full-width bottom piece; 4 left-top and right-bottom at half width; 6, 7 and 10 full-width
     * top and bottom.
     */
    public void applyFlowerFrame(int position, String dirPath) {
        List<File> list = FileUtil.listFiles(dirPath);
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            strings.add(list.get(i).getAbsolutePath());
        }
        RectF bitmapRect = imageViewTouch.getBitmapRect();
        clipboardFrameView.setClipRectF(bitmapRect);
        switch (position) {
            case 0:
                clipboardFrameView.setClipRectF(null);
                clipboardFrameView.invalidate();
                break;
            case 1:
                // Corner pieces are picked by their file names
                String leftTopPath = null;
                String rightTopPath = null;
                String leftBottomPath = null;
                String rightBottomPath = null;
                for (int i = 0; i < strings.size(); i++) {
                    if (strings.get(i).contains("leftTop.png")) {
                        leftTopPath = strings.get(i);
                    } else if (strings.get(i).contains("rightTop.png")) {
                        rightTopPath = strings.get(i);
                    } else if (strings.get(i).contains("leftBottom.png")) {
                        leftBottomPath = strings.get(i);
                    } else if (strings.get(i).contains("rightBottom.png")) {
                        rightBottomPath = strings.get(i);
                    }
                }
                Bitmap leftTop = BitmapFactory.decodeFile(leftTopPath);
                Bitmap rightTop = BitmapFactory.decodeFile(rightTopPath);
                Bitmap leftBottom = BitmapFactory.decodeFile(leftBottomPath);
                Bitmap rightBottom = BitmapFactory.decodeFile(rightBottomPath);
                leftTop = Bitmap.createScaledBitmap(leftTop, (int) bitmapRect.width() / 4, (int) (leftTop.getHeight() * ((bitmapRect.width() / 4f) / leftTop.getWidth())), true);
                rightTop = Bitmap.createScaledBitmap(rightTop, (int) bitmapRect.width() / 4, (int) (rightTop.getHeight() * ((bitmapRect.width() / 4f) / rightTop.getWidth())), true);
                leftBottom = Bitmap.createScaledBitmap(leftBottom, (int) bitmapRect.width() / 4, (int) (leftBottom.getHeight() * ((bitmapRect.width() / 4f) / leftBottom.getWidth())), true);
                rightBottom = Bitmap.createScaledBitmap(rightBottom, (int) bitmapRect.width() / 4, (int) (rightBottom.getHeight() * ((bitmapRect.width() / 4f) / rightBottom.getWidth())), true);
                clipboardFrameView.setCornerVisibility(true, false, true, false, false, true, false, true);
                clipboardFrameView.setBitmaps(leftTop, null, rightTop, null, null, leftBottom, null, rightBottom);
                clipboardFrameView.invalidate();
                break;
            case 2:
                Bitmap bmp0;
                Bitmap bmp1;
                // bmp0 and bmp1 are declared in case 2 and reused by the later cases, since a
                // switch body is one scope.
                if (strings.get(0).contains("rightTop.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width() / 4, (int) (bmp0.getHeight() * ((bitmapRect.width() / 4f) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width() / 4, (int) (bmp1.getHeight() * ((bitmapRect.width() / 4f) / bmp1.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                clipboardFrameView.setBitmaps(null, null, bmp0, null, null, bmp1, null, null);
                clipboardFrameView.invalidate();
                break;
            case 3:
                // Case 3 puts the first listed file in the bottom slot only.
                Bitmap bmp = BitmapFactory.decodeFile(strings.get(0));
                bmp = Bitmap.createScaledBitmap(bmp, (int) bitmapRect.width(), (int) (bmp.getHeight() * (bitmapRect.width() / bmp.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, false, false, false, false, false, true, false);
                clipboardFrameView.setBitmaps(null, null, null, null, null, null, bmp, null);
                clipboardFrameView.invalidate();
                break;
            case 4:
                if (strings.get(0).contains("leftTop.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width() / 2, (int) (bmp0.getHeight() * ((bitmapRect.width() / 2f) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width() / 2, (int) (bmp1.getHeight() * ((bitmapRect.width() / 2f) / bmp1.getWidth())), true);
                clipboardFrameView.setCornerVisibility(true, false, false, false, false, false, false, true);
                clipboardFrameView.setBitmaps(bmp0, null, null, null, null, null, null, bmp1);
                clipboardFrameView.invalidate();
                break;
            case 5:
                if (strings.get(0).contains("rightTop.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width() / 2, (int) (bmp0.getHeight() * ((bitmapRect.width() / 2f) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width() / 2, (int) (bmp1.getHeight() * ((bitmapRect.width() / 2f) / bmp1.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                clipboardFrameView.setBitmaps(null, null, bmp0, null, null, bmp1, null, null);
                clipboardFrameView.invalidate();
                break;
            case 6:
                if (strings.get(0).contains("top.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width(), (int) (bmp0.getHeight() * ((bitmapRect.width()) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width(), (int) (bmp1.getHeight() * ((bitmapRect.width()) / bmp1.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                clipboardFrameView.setBitmaps(null, bmp0, null, null, null, null, bmp1, null);
                clipboardFrameView.invalidate();
                break;
            case 7:
                if (strings.get(0).contains("top.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width(), (int) (bmp0.getHeight() * ((bitmapRect.width()) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width(), (int) (bmp1.getHeight() * ((bitmapRect.width()) / bmp1.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                clipboardFrameView.setBitmaps(null, bmp0, null, null, null, null, bmp1, null);
                clipboardFrameView.invalidate();
                break;
            case 8:
                if (strings.get(0).contains("rightTop.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width() / 2, (int) (bmp0.getHeight() * ((bitmapRect.width() / 2f) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width() / 2, (int) (bmp1.getHeight() * ((bitmapRect.width() / 2f) / bmp1.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                clipboardFrameView.setBitmaps(null, null, bmp0, null, null, bmp1, null, null);
                clipboardFrameView.invalidate();
                break;
            case 9:
                if (strings.get(0).contains("rightTop.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width() / 2, (int) (bmp0.getHeight() * ((bitmapRect.width() / 2f) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width() / 2, (int) (bmp1.getHeight() * ((bitmapRect.width() / 2f) / bmp1.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                clipboardFrameView.setBitmaps(null, null, bmp0, null, null, bmp1, null, null);
                clipboardFrameView.invalidate();
                break;
            case 10:
                if (strings.get(0).contains("top.png")) {
                    bmp0 = BitmapFactory.decodeFile(strings.get(0));
                    bmp1 = BitmapFactory.decodeFile(strings.get(1));
                } else {
                    bmp0 = BitmapFactory.decodeFile(strings.get(1));
                    bmp1 = BitmapFactory.decodeFile(strings.get(0));
                }
                bmp0 = Bitmap.createScaledBitmap(bmp0, (int) bitmapRect.width(), (int) (bmp0.getHeight() * ((bitmapRect.width()) / bmp0.getWidth())), true);
                bmp1 = Bitmap.createScaledBitmap(bmp1, (int) bitmapRect.width(), (int) (bmp1.getHeight() * ((bitmapRect.width()) / bmp1.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, true, false, false, false, false, true, false);
                clipboardFrameView.setBitmaps(null, bmp0, null, null, null, null, bmp1, null);
                clipboardFrameView.invalidate();
                break;
        }
    }

    /**
     * Redraws the last chosen frame from preferences. select_item_position picks the layout (-1
     * clears) and select_item_mode the family: 1 Cartoon, 2 Festival, 3 Flower, 4 Nature; other
     * modes do nothing. The folder is PhotoEditor/<family>_Frame_<position + 1>, so mode 3 with
     * position 2 reads Flower_Frame_3.
     */
    public void applySavedFrame(){
        int savedFramePosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("select_item_position", 0);
        int type = PreferenceManager.getDefaultSharedPreferences(this).getInt("select_item_mode", 1);
        // onCreate stores position 0 and mode 1, so until a frame is chosen this resolves to
        // applyCollageLayout type 0, which clears the frame.
        if (savedFramePosition == -1) {
            clipboardFrameView.setClipRectF(null);
            clipboardFrameView.invalidate();
        } else if (type == 1) {
            String decorationImgRawDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Cartoon_Frame_" + (savedFramePosition + 1);
            applyCollageLayout(savedFramePosition, decorationImgRawDir);
        } else if (type == 2) {
            String decorationImgRawDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Festival_Frame_" + (savedFramePosition + 1);
            applyCollageTemplate(savedFramePosition, decorationImgRawDir);
        } else if (type == 3) {
            String decorationImgRawDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Flower_Frame_" + (savedFramePosition + 1);
            applyFlowerFrame(savedFramePosition, decorationImgRawDir);
        } else if (type == 4) {
            String decorationImgRawDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "PhotoEditor" + File.separator + "Nature_Frame_" + (savedFramePosition + 1);
            applyNatureFrame(savedFramePosition, decorationImgRawDir);
        }
    }

    /**
     * Nature family. Index 0 clears; 1 left-top and right-bottom at half width; 2 right-top and
     * left-bottom at half width; 3 and 7 one full-width top piece; 4 and 8 four quarter-width
     * corners; 5 and 6 left and right at full height; 9 four corners plus a full-width bottom; 10
     * left-bottom and right-bottom at quarter width.
     */
    public void applyNatureFrame(int index, final String filePath) {
        //生成网格拼图的图片
        List<File> fileList = FileUtil.listFilesInDir(filePath);
        List<String> pathList = new ArrayList<>();
        for (int i = 0; i < fileList.size(); i++) {
            pathList.add(fileList.get(i).getAbsolutePath());
        }
        RectF clipRectF = imageViewTouch.getBitmapRect();
        clipboardFrameView.setClipRectF(clipRectF);

        switch (index) {
            case 0:
                clipboardFrameView.setClipRectF(null);
                clipboardFrameView.invalidate();
                break;
            case 1:
                Bitmap top = null;
                Bitmap bottom = null;
                if (pathList.get(0).contains("leftTop.png")) {
                    top = BitmapFactory.decodeFile(pathList.get(0));
                    bottom = BitmapFactory.decodeFile(pathList.get(1));
                } else {
                    top = BitmapFactory.decodeFile(pathList.get(1));
                    bottom = BitmapFactory.decodeFile(pathList.get(0));
                }
                Bitmap scaleTop = Bitmap.createScaledBitmap(top, (int) clipRectF.width() / 2, (int) (top.getHeight() * (clipRectF.width() / 2f / top.getWidth())), true);
                Bitmap scaleBottom = Bitmap.createScaledBitmap(bottom, (int) clipRectF.width() / 2, (int) (bottom.getHeight() * (clipRectF.width() / 2f / bottom.getWidth())), true);
                clipboardFrameView.setCornerVisibility(true, false, false, false, false, false, false, true);
                clipboardFrameView.setBitmaps(scaleTop, null, null, null, null, null, null, scaleBottom);
                clipboardFrameView.invalidate();
                break;
            case 2:
                Bitmap rightTopLevel2 = null;
                Bitmap rightBottomLevel2 = null;

                if (pathList.get(0).contains("rightTop.png")) {
                    rightTopLevel2 = BitmapFactory.decodeFile(pathList.get(0));
                    rightBottomLevel2 = BitmapFactory.decodeFile(pathList.get(1));
                } else {
                    rightTopLevel2 = BitmapFactory.decodeFile(pathList.get(1));
                    rightBottomLevel2 = BitmapFactory.decodeFile(pathList.get(0));
                }
                Bitmap scaleRightTopLevel2 = Bitmap.createScaledBitmap(rightTopLevel2, (int) clipRectF.width() / 2, (int) (rightTopLevel2.getHeight() * (clipRectF.width() / 2f / rightTopLevel2.getWidth())), true);
                Bitmap scaleRightBottomLevel2 = Bitmap.createScaledBitmap(rightBottomLevel2, (int) clipRectF.width() / 2, (int) (rightBottomLevel2.getHeight() * (clipRectF.width() / 2f / rightBottomLevel2.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, false, true, false, false, true, false, false);
                clipboardFrameView.setBitmaps(null, null, scaleRightTopLevel2, null, null, scaleRightBottomLevel2, null, null);
                clipboardFrameView.invalidate();
                break;
            case 3:
                Bitmap topLevel3 = BitmapFactory.decodeFile(pathList.get(0));
                Bitmap scaleTopLevel3 = Bitmap.createScaledBitmap(topLevel3, (int) clipRectF.width(), (int) (topLevel3.getHeight() * (clipRectF.width() / topLevel3.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, true, false, false, false, false, false, false);
                clipboardFrameView.setBitmaps(null, scaleTopLevel3, null, null, null, null, null, null);
                clipboardFrameView.invalidate();
                break;
            case 4:
                String leftTop = null;
                String rightTop = null;
                String leftBottom = null;
                String rightBottom = null;
                for (int i = 0; i < pathList.size(); i++) {
                    if (pathList.get(i).contains("leftTop.png")) {
                        leftTop = pathList.get(i);
                    } else if (pathList.get(i).contains("rightTop.png")) {
                        rightTop = pathList.get(i);
                    } else if (pathList.get(i).contains("leftBottom.png")) {
                        leftBottom = pathList.get(i);
                    } else if (pathList.get(i).contains("rightBottom.png")) {
                        rightBottom = pathList.get(i);
                    }
                }
                Bitmap bitmapLeftTopLevel4 = BitmapFactory.decodeFile(leftTop);//左上最原始的位图
                Bitmap rightTopLevel4 = BitmapFactory.decodeFile(rightTop);//右上最原始的位图
                Bitmap bitmapLeftBottomLevel4 = BitmapFactory.decodeFile(leftBottom);//左下最原始的位图
                Bitmap rightBottomLevel4 = BitmapFactory.decodeFile(rightBottom);//右下最原始的位图

                Bitmap scaleLeftTopLevel4 = Bitmap.createScaledBitmap(bitmapLeftTopLevel4, (int) clipRectF.width() / 4, (int) (bitmapLeftTopLevel4.getHeight() * (clipRectF.width() / 4f / bitmapLeftTopLevel4.getWidth())), true);
                Bitmap scaleRightTopLevel4 = Bitmap.createScaledBitmap(rightTopLevel4, (int) clipRectF.width() / 4, (int) (rightTopLevel4.getHeight() * (clipRectF.width() / 4f / rightTopLevel4.getWidth())), true);
                Bitmap scaleLeftBottomLevel4 = Bitmap.createScaledBitmap(bitmapLeftBottomLevel4, (int) clipRectF.width() / 4, (int) (bitmapLeftBottomLevel4.getHeight() * (clipRectF.width() / 4f / bitmapLeftBottomLevel4.getWidth())), true);
                Bitmap scaleRightBottomLevel4 = Bitmap.createScaledBitmap(rightBottomLevel4, (int) clipRectF.width() / 4, (int) (rightBottomLevel4.getHeight() * (clipRectF.width() / 4f / rightBottomLevel4.getWidth())), true);
                clipboardFrameView.setCornerVisibility(true, false, true, false, false, true, false, true);
                clipboardFrameView.setBitmaps(scaleLeftTopLevel4, null, scaleRightTopLevel4, null, null, scaleLeftBottomLevel4, null, scaleRightBottomLevel4);
                clipboardFrameView.invalidate();
                break;
            case 5:
                Bitmap left = null;
                Bitmap right = null;
                if (pathList.get(0).contains("left.png")) {
                    left = BitmapFactory.decodeFile(pathList.get(0));
                    right = BitmapFactory.decodeFile(pathList.get(1));
                } else {
                    left = BitmapFactory.decodeFile(pathList.get(1));
                    right = BitmapFactory.decodeFile(pathList.get(0));
                }
                Bitmap scaleleft = Bitmap.createScaledBitmap(left, (int) (left.getWidth() * (clipRectF.height() / left.getHeight())), (int) clipRectF.height(), true);
                Bitmap scaleright = Bitmap.createScaledBitmap(right, (int) (right.getWidth() * (clipRectF.height() / right.getHeight())), (int) clipRectF.height(), true);
                clipboardFrameView.setCornerVisibility(false, false, false, true, true, false, false, false);
                clipboardFrameView.setBitmaps(null, null, null, scaleleft, scaleright, null, null, null);
                clipboardFrameView.invalidate();
                break;
            case 6:
                Bitmap leftLevel6 = null;
                Bitmap rightLevel6 = null;
                if (pathList.get(0).contains("left.png")) {
                    leftLevel6 = BitmapFactory.decodeFile(pathList.get(0));
                    rightLevel6 = BitmapFactory.decodeFile(pathList.get(1));
                } else {
                    leftLevel6 = BitmapFactory.decodeFile(pathList.get(1));
                    rightLevel6 = BitmapFactory.decodeFile(pathList.get(0));
                }
                Bitmap scaleleftLevel6 = Bitmap.createScaledBitmap(leftLevel6, (int) (leftLevel6.getWidth() * (clipRectF.height() / leftLevel6.getHeight())), (int) clipRectF.height(), true);
                Bitmap scalerightLevel6 = Bitmap.createScaledBitmap(rightLevel6, (int) (rightLevel6.getWidth() * (clipRectF.height() / rightLevel6.getHeight())), (int) clipRectF.height(), true);
                clipboardFrameView.setCornerVisibility(false, false, false, true, true, false, false, false);
                clipboardFrameView.setBitmaps(null, null, null, scaleleftLevel6, scalerightLevel6, null, null, null);
                clipboardFrameView.invalidate();
                break;
            case 7:
                Bitmap topLevel7 = BitmapFactory.decodeFile(pathList.get(0));
                Bitmap scaletopLevel7 = Bitmap.createScaledBitmap(topLevel7, (int) clipRectF.width(), (int) (topLevel7.getHeight() * (clipRectF.width() / topLevel7.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, true, false, false, false, false, false, false);
                clipboardFrameView.setBitmaps(null, scaletopLevel7, null, null, null, null, null, null);
                clipboardFrameView.invalidate();
                break;
            case 8:
                String leftTopLevel8 = null;
                String rightTopLevel8 = null;
                String leftBottomLevel8 = null;
                String rightBottomLevel8 = null;
                for (int i = 0; i < pathList.size(); i++) {
                    if (pathList.get(i).contains("leftTop.png")) {
                        leftTopLevel8 = pathList.get(i);
                    } else if (pathList.get(i).contains("rightTop.png")) {
                        rightTopLevel8 = pathList.get(i);
                    } else if (pathList.get(i).contains("leftBottom.png")) {
                        leftBottomLevel8 = pathList.get(i);
                    } else if (pathList.get(i).contains("rightBottom.png")) {
                        rightBottomLevel8 = pathList.get(i);
                    }
                }
                Bitmap bitmapLeftTopLevel8 = BitmapFactory.decodeFile(leftTopLevel8);//左上最原始的位图
                Bitmap rightTopLevel8Bitmap = BitmapFactory.decodeFile(rightTopLevel8);//右上最原始的位图
                Bitmap bitmapLeftBottomLevel8 = BitmapFactory.decodeFile(leftBottomLevel8);//左下最原始的位图
                Bitmap rightBottomLevel8Bitmap = BitmapFactory.decodeFile(rightBottomLevel8);//右下最原始的位图

                Bitmap scaleLeftTopLevel8 = Bitmap.createScaledBitmap(bitmapLeftTopLevel8, (int) clipRectF.width() / 4, (int) (bitmapLeftTopLevel8.getHeight() * (clipRectF.width() / 4f / bitmapLeftTopLevel8.getWidth())), true);
                Bitmap scaleRightTopLevel8 = Bitmap.createScaledBitmap(rightTopLevel8Bitmap, (int) clipRectF.width() / 4, (int) (rightTopLevel8Bitmap.getHeight() * (clipRectF.width() / 4f / rightTopLevel8Bitmap.getWidth())), true);
                Bitmap scaleLeftBottomLevel8 = Bitmap.createScaledBitmap(bitmapLeftBottomLevel8, (int) clipRectF.width() / 4, (int) (bitmapLeftBottomLevel8.getHeight() * (clipRectF.width() / 4f / bitmapLeftBottomLevel8.getWidth())), true);
                Bitmap scaleRightBottomLevel8 = Bitmap.createScaledBitmap(rightBottomLevel8Bitmap, (int) clipRectF.width() / 4, (int) (rightBottomLevel8Bitmap.getHeight() * (clipRectF.width() / 4f / rightBottomLevel8Bitmap.getWidth())), true);
                clipboardFrameView.setCornerVisibility(true, false, true, false, false, true, false, true);
                clipboardFrameView.setBitmaps(scaleLeftTopLevel8, null, scaleRightTopLevel8, null, null, scaleLeftBottomLevel8, null, scaleRightBottomLevel8);
                clipboardFrameView.invalidate();
                break;
            case 9:
                String leftTopLevel9 = null;
                String rightTopLevel9 = null;
                String leftBottomLevel9 = null;
                String rightBottomLevel9 = null;
                String bottomLevel9 = null;
                // bottom.png is tested last, and the capital B in leftBottom.png and
                // rightBottom.png keeps it from matching them, so the middle piece is found only
                // under its own name.
                for (int i = 0; i < pathList.size(); i++) {
                    if (pathList.get(i).contains("leftTop.png")) {
                        leftTopLevel9 = pathList.get(i);
                    } else if (pathList.get(i).contains("rightTop.png")) {
                        rightTopLevel9 = pathList.get(i);
                    } else if (pathList.get(i).contains("leftBottom.png")) {
                        leftBottomLevel9 = pathList.get(i);
                    } else if (pathList.get(i).contains("rightBottom.png")) {
                        rightBottomLevel9 = pathList.get(i);
                    } else if (pathList.get(i).contains("bottom.png")) {
                        bottomLevel9 = pathList.get(i);
                    }
                }
                Bitmap bitmapLeftTopLevel9 = BitmapFactory.decodeFile(leftTopLevel9);//左上最原始的位图
                Bitmap rightTopLevel9Bitmap = BitmapFactory.decodeFile(rightTopLevel9);//右上最原始的位图
                Bitmap bitmapLeftBottomLevel9 = BitmapFactory.decodeFile(leftBottomLevel9);//左下最原始的位图
                Bitmap rightBottomLevel9Bitmap = BitmapFactory.decodeFile(rightBottomLevel9);//右下最原始的位图
                Bitmap bottomLevel9Bitmap = BitmapFactory.decodeFile(bottomLevel9);//中间最原始的位图

                Bitmap scaleLeftTopLevel9 = Bitmap.createScaledBitmap(bitmapLeftTopLevel9, (int) clipRectF.width() / 4, (int) (bitmapLeftTopLevel9.getHeight() * (clipRectF.width() / 4f / bitmapLeftTopLevel9.getWidth())), true);
                Bitmap scaleRightTopLevel9 = Bitmap.createScaledBitmap(rightTopLevel9Bitmap, (int) clipRectF.width() / 4, (int) (rightTopLevel9Bitmap.getHeight() * (clipRectF.width() / 4f / rightTopLevel9Bitmap.getWidth())), true);
                Bitmap scaleLeftBottomLevel9 = Bitmap.createScaledBitmap(bitmapLeftBottomLevel9, (int) clipRectF.width() / 4, (int) (bitmapLeftBottomLevel9.getHeight() * (clipRectF.width() / 4f / bitmapLeftBottomLevel9.getWidth())), true);
                Bitmap scaleRightBottomLevel9 = Bitmap.createScaledBitmap(rightBottomLevel9Bitmap, (int) clipRectF.width() / 4, (int) (rightBottomLevel9Bitmap.getHeight() * (clipRectF.width() / 4f / rightBottomLevel9Bitmap.getWidth())), true);
                Bitmap scaleBottomLevel9 = Bitmap.createScaledBitmap(bottomLevel9Bitmap, (int) clipRectF.width(), (int) (bottomLevel9Bitmap.getHeight() * (clipRectF.width() / bottomLevel9Bitmap.getWidth())), true);
                clipboardFrameView.setCornerVisibility(true, false, true, false, false, true, true, true);
                clipboardFrameView.setBitmaps(scaleLeftTopLevel9, null, scaleRightTopLevel9, null, null, scaleLeftBottomLevel9, scaleBottomLevel9, scaleRightBottomLevel9);
                clipboardFrameView.invalidate();
                break;
            case 10:
                Bitmap leftLevel10 = null;
                Bitmap rightLevel10 = null;
                if (pathList.get(0).contains("leftBottom.png")) {
                    leftLevel10 = BitmapFactory.decodeFile(pathList.get(0));
                    rightLevel10 = BitmapFactory.decodeFile(pathList.get(1));
                } else {
                    leftLevel10 = BitmapFactory.decodeFile(pathList.get(1));
                    rightLevel10 = BitmapFactory.decodeFile(pathList.get(0));
                }
                Bitmap scaleleftLevel10 = Bitmap.createScaledBitmap(leftLevel10, (int) clipRectF.width() / 4, (int) (leftLevel10.getHeight() * (clipRectF.width() / 4f / leftLevel10.getWidth())), true);
                Bitmap scalerightLevel10 = Bitmap.createScaledBitmap(rightLevel10, (int) clipRectF.width() / 4, (int) (rightLevel10.getHeight() * (clipRectF.width() / 4f / rightLevel10.getWidth())), true);
                clipboardFrameView.setCornerVisibility(false, false, false, false, false, true, false, true);
                clipboardFrameView.setBitmaps(null, null, null, null, null, scaleleftLevel10, null, scalerightLevel10);
                clipboardFrameView.invalidate();
                break;
        }
    }

    /**
     * Creates a copy of the given text sticker with the same text, font, colors, stroke, shadow,
     * bending and transform, adds it on top and selects it. The flip action of any text sticker
     * calls it, including the flip action of a copy.
     */
    public void copyTextSticker(final FontTextSticker getSticker) {
        // First deselect all other stickers
        if (stickers.size() > 0) {
            for (int z = 0; z < stickers.size(); z++) {
                stickers.get(z).setInEdit(false);
            }
        }

        int stickerOriginInitialX;
        int stickerOriginInitialY;
        RectF rectF = imageViewTouch.getBitmapRect();
        if (rectF != null) {
            // The start position is computed as in addTextSticker, but setMatrixValues further
            // down places the copy with the source's points and matrix.
            stickerOriginInitialY = Math.round(rectF.top) + DensityUtil.dp2px(40);
            stickerOriginInitialX = (int) rectF.width() / 2;
        } else {
            stickerOriginInitialX = ScreenUtil.getScreenWidth() / 2;
            stickerOriginInitialY = DensityUtil.dp2px(120);
        }

        final FontTextSticker sticker = new FontTextSticker(EditImageActivity.this, "Enter text", stickerOriginInitialX, stickerOriginInitialY);
        sticker.setViewSize(ScreenUtil.getScreenWidth(), DensityUtil.dp2px(400));
        sticker.setFontPathFromAsset("fonts/Roboto-Regular.ttf");

        // Setup sticker listeners
        sticker.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        sticker.setOperationListener(new FontTextSticker.OperationListener() {
            @Override
            public void onEdit(FontTextSticker sticker) {
                stickerEditLayout.setOnTextSendListener(new FontTextStickerEditLayout.TextSendListener() {
                    @Override
                    public void onTextSend(String text) {
                        if (currentSticker != null)
                            currentSticker.setText(text);
                    }
                });
                stickerEditLayout.showEditor(sticker.getText(), sticker);
            }

            @Override
            public void onTouchEnd(FontTextSticker sticker) {
                // Same reordering as in addTextSticker: the released sticker moves to the end of
                // the list.
                int sticker_position = stickers.indexOf(sticker);
                if (sticker_position == stickers.size() - 1) {
                    //  the sticker is already at the end
                } else {
                    FontTextSticker getSticker = stickers.remove(sticker_position);
                    stickers.add(stickers.size(), getSticker);
                }
            }

            @Override
            public void onFlip(FontTextSticker sticker) {
                copyTextSticker(sticker);
            }

            @Override
            public void onTouchBegin(FontTextSticker sticker) {
                for (FontTextSticker text : stickers) {
                    text.setInEdit(false);
                }
                currentSticker = sticker;
                sticker.setInEdit(true);
                if (stickerView.getStickerCount() > 0) {
                    stickerView.setShowBorder(false);
                    stickerView.setShowIcons(false);
                }

                if (stickerToolsScrollView.getVisibility() == View.VISIBLE) {
                    scrollCloseButton.performClick();
                }
                stickerEditLayout.bindStickerForEdit(sticker);
            }

            @Override
            public void onRemove(FontTextSticker sticker) {
                stickers.remove(sticker);
                stickerContentLayout.removeView(sticker);
                sticker.enabled = true;
                currentSticker = null;
                if (stickerEditLayout.rootView.getVisibility() == View.VISIBLE) {
                    stickerEditLayout.confirmButton.performClick();
                } else {
                    stickerEditLayout.hideEditPanel();
                }
            }
        });

        // Copy properties from original selected sticker
        sticker.setText(getSticker.getText());
        sticker.setTextSize(getSticker.textSize);
        sticker.setTextColor(getSticker.getTextColor());
        sticker.setTextAlpha(getSticker.getTextAlpha());
        sticker.setFontPathFromAsset(getSticker.getFontPath());
        sticker.setBold(getSticker.isBold());
        sticker.setSkewX(getSticker.getSkewX());
        sticker.setUnderLine(getSticker.isUnderLine());
        sticker.setStrikeThru(getSticker.isStrikeThru());
        sticker.setAlignment(getSticker.getAlignment());
        sticker.setCharSpacing(getSticker.charSpacing);
        sticker.setLineSpacing(getSticker.lineSpacing);
        sticker.setBackgroundColor(getSticker.getBackgroundColor());
        sticker.setBackgroundAlphaValue(getSticker.getBackgroundAlpha(), false);
        sticker.setStrokeColor(getSticker.strokeColor);
        sticker.setStrokeSize(getSticker.strokeWidth);
        sticker.setShadowColor(getSticker.shadowColor);
        sticker.setShadowRadius(getSticker.getShadowRadius());
        sticker.setShadowX(getSticker.getShadowX());
        sticker.setShadowY(getSticker.getShadowY());
        sticker.setBendingValue(getSticker.bendingValue);
        sticker.setBendingOffsetXValue(getSticker.bendingOffsetX);
        sticker.setBendingOffsetYValue(getSticker.bendingOffsetY);
        // A non-zero style index is applied again through the editor; an index of 0 adds nothing
        // beyond the copied properties.
        if (getSticker.styleIndex != 0)
            stickerEditLayout.applyStickerStyle(sticker, getSticker.styleIndex);

        // Add sticker to view
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        stickerContentLayout.addView(sticker, params);
        sticker.setStartTime(0);
        sticker.setEndTime(2 * 1000);
        sticker.setTimeStamp(System.currentTimeMillis());
        stickers.add(sticker);

        currentSticker = sticker;
        sticker.setInEdit(true);
        // Uses the source's points and matrix, so the copy starts exactly over the original.
        sticker.setMatrixValues(getSticker.getTextPoints(), getSticker.getMatrixValue());

        stickerEditLayout.setOnTextSendListener(new FontTextStickerEditLayout.TextSendListener() {
            @Override
            public void onTextSend(String text) {
                if (currentSticker != null)
                    currentSticker.setText(text);
            }
        });

        if (stickerView.getStickerCount() > 0) {
            stickerView.setShowBorder(false);
            stickerView.setShowIcons(false);
        }

        if(overlayLayout!=null)
          overlayLayout.setVisibility(View.VISIBLE);
    }

    public void runBitmapTask() {
        // Only the latest task is kept. The previous one is cancelled before a new one is started
        // on sourceBitmap.
        if (bitmapTask != null) {
            bitmapTask.cancel(true);
        }

        bitmapTask = new BitmapProcessTask();
        // The array holds sourceBitmap as it is at this call; later reassignments of the field do
        // not reach the running task.
        bitmapTask.execute(new Bitmap[]{sourceBitmap});
    }

    /**
     * Returns a mutable copy of sourceBitmap in the same config. Any exception or out-of-memory
     * error gives null, so callers must handle a null result.
     */
    public Bitmap copyMainBitmap() {
            try {
                return sourceBitmap.copy(sourceBitmap.getConfig(), true);
            } catch (Exception | OutOfMemoryError e) {
                return null;
            }
    }

    /**
     * Returns the selected sticker's frame bitmap, or null when nothing is selected or its
     * drawable is not a FilteredImageDrawable.
     */
    public Bitmap getStickerBitmap() {
        try {
            return ((FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable()).getFrame();
        } catch (Exception | OutOfMemoryError mainException) {
            return null;
        }
    }

    /**
     * Hides every text sticker; showStickerViews undoes it. ToolSwitchClickListener calls it when
     * the filter page stays open.
     */
    public void hideStickers() {
        if (stickers == null || stickers.size() <= 0) {
            return;
        }

        for (int i = 0; i < stickers.size(); i++) {
            FontTextSticker fontTextSticker = stickers.get(i);
            fontTextSticker.setVisibility(View.GONE);
        }
    }

    /**
     * Closes one layer per press, in this order: the color panel, the sticker tool row, then,
     * after closing keyboards, the text editor. Otherwise the header comes back and the open page
     * is reset by stickerMode. On the main screen, a true BitmapLoader.debugMode finishes at once;
     * false, set after applying a tool, result or save, asks first.
     */
    @Override
    public void onBackPressed() {
        // Closing sub-panels should never crash the activity.
        try {
            if (bottomPanel.getVisibility() == View.VISIBLE) {
                bottomCloseButton.performClick();
                return;
            }

            if (stickerToolsScrollView.getVisibility() == View.VISIBLE) {
                scrollCloseButton.performClick();
                return;
            }

            hideAddTextPanels();

            if (stickerEditLayout.rootView.getVisibility() == View.VISIBLE) {
                stickerEditLayout.confirmButton.performClick();
                return;
            }

            // The header returns on each press that gets past the panel checks, before the mode
            // switch decides what else happens.
            titleText.setVisibility(View.VISIBLE);
            undoImageView.setVisibility(View.VISIBLE);
            toolbarDivider.setVisibility(View.VISIBLE);
            // The page being left hid the texts when it opened (resetToolbarViews).
            showStickerViews();

            // The upgrade button shows again unless ads were removed or prime is active.
            boolean isAdsRemoved = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                    || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
            if (!isAdsRemoved && proButtonLayout != null) {
                proButtonLayout.setVisibility(View.VISIBLE);
            }

            // Variant B keeps its coin button hidden.
            if (ChannelChecker.isVariantB(getPackageName())) {
                if (coinButtonLayout != null) {
                    coinButtonLayout.setVisibility(View.GONE);
                }
            }

            switch (stickerMode) {
                // Mode 1 depends on the variant: H uses clipFragment, N uses stickerFragment and
                // all others use adjustFragment. Each mode case resets its page and returns
                // without leaving the editor.
                case 1:
                    if (ChannelChecker.isVariantH(getPackageName())) {
                        clipFragment.restoreEditorLayout();
                    } else {
                        if (ChannelChecker.isVariantN(getPackageName())) {
                            stickerFragment.restoreEditLayout();
                        } else {
                            adjustFragment.restoreEditPanel();
                        }
                    }
                    return;

                case 2:
                    filterListFragment.resetFilterState();
                    return;

                case 3:
                    cropFragment.resetState();
                    return;

                case 4:
                    rotateFragment.resetRotation();
                    return;

                case 5:
                    addTextFragment.closeTextPanel();
                    return;

                case 6:
                    doodleFragment.resetEditState();
                    return;

                case 7:
                    addTagFragment.resetTagEditor();
                    return;

                case 8:
                    shapeFrameFragment.restoreMainView();
                    return;

                case 9:
                    colorAdjustFragment.resetEditState();
                    return;

                case 10:
                    blurFragment.resetEditUi();
                    return;

                case 11:
                    vignetteFragment.resetVignetteUi();
                    return;

                case 12:
                    backgroundFragment.showStickerLayers();
                    return;

                case 13:
                    borderEditFragment.reset();
                    return;

                case 14:
                    mirrorFragment.resetEditor();
                    return;

                case 15:
                    flareFragment.restoreEditor();
                    return;

                case 16:
                    frameSelectFragment.exitFrameMode();
                    return;

                // Main screen and unknown modes. For variant F without ad removal or prime, an ad
                // is shown before finishing.
                default:
                    if (BitmapLoader.debugMode) {
                        if (ChannelChecker.isVariantF(getPackageName())) {
                            boolean adsOrPrime = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                                    || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
                            if (!adsOrPrime) {
                                BitmapLoader.showAd(this, "f721d5b1", true);
                                ImageResultHelper.finishWithImageResult(this, outputPath);
                            } else {
                                ImageResultHelper.finishWithImageResult(this, outputPath);
                            }
                        } else {
                            ImageResultHelper.finishWithImageResult(this, outputPath);
                        }
                        // from_homepage_edit is set after finishing with the result.
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_edit", true).apply();
                    } else {
                        showConfirmDialog();
                    }
                    return;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Outer try/catch for full activity initialization.
        try {
        if (savedInstanceState != null) {
            // Removed before super.onCreate so saved fragment state is not restored: the pager
            // and panels must show the fresh instances that initEditViews creates and wires.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        instance = this;

        // Variants M, J and H show an interstitial on entry unless ads were removed or prime is
        // active.
        if ((ChannelChecker.isVariantM(getPackageName())
                || ChannelChecker.isVariantJ(getPackageName())
                || ChannelChecker.isVariantH(getPackageName()))
                && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad",
                false)
                && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month",
                false)){
            InterstitialAd.showInterstitialAd(this, "enter_edit");
        }

        initAds(this);

        boolean isSpecialVariant = ChannelChecker.isVariantL(getPackageName());
        boolean isFromTemplate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_from_template", false);

        // Variant L and template starts use a separate layout with a dark status bar, or a
        // full-screen window below Android 6. Other starts use the compact layout on screens of
        // 240 dpi or less.
        if (isSpecialVariant || isFromTemplate) {
            setContentView(R.layout.activity_image_edit_new1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(0xff0b0b0b);
            }
            else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        else {
            OrientationHelper.setStatusBarColor(this, Color.BLACK);
            int dpi = getResources().getDisplayMetrics().densityDpi;

            if (dpi <= 240) {
                setContentView(R.layout.activity_image_edit_new2);
            } else {
                setContentView(R.layout.activity_image_edit_new);
            }
        }
        loadingMessage = getString(StringRes.pe_loading_message);

        // Paired with ActivityTracker.detach in onDestroy.
        ActivityTracker.attach(this);

        // Order matters: initListeners uses the views bound by initEditViews, and loadIntentImage
        // starts the task whose result is put into those views.
        initEditViews();
        initListeners();

        loadIntentImage();

        // Lists every action that actionReceiver tests; an action missing from this list never
        // reaches it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_btn_click");
        intentFilter.addAction("receiver_btn_click_fail");
        intentFilter.addAction("receiver_finish");
        intentFilter.addAction("finish_activity");
        intentFilter.addAction("receiver_show_addtagfragment");
        intentFilter.addAction("finish_croprotate_view");
        intentFilter.addAction("finish_doodle_view");
        intentFilter.addAction("finish_photoeffect_view");
        intentFilter.addAction("finish_adjustphoto_view");
        intentFilter.addAction("finish_clipboard_view");
        intentFilter.addAction("finish_blur_view");
        intentFilter.addAction("finish_mosaic_view");
        intentFilter.addAction("show_rotate_value");
        intentFilter.addAction("hide_rotate_value");
        intentFilter.addAction("copy_sticker");
        intentFilter.addAction("hide_absorb_color_view");
        intentFilter.addAction("close_edit_text_view");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registered with RECEIVER_NOT_EXPORTED from API 26; the intents this class sends use
            // setPackage.
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter);
        }
        receiverRegistered = true;

        // No window background is drawn behind the editor layout.
        getWindow().setBackgroundDrawable(null);

        // FLAG_SECURE blocks screenshots and screen recording of the editor. Variant H uses it
        // from Android 10, and applyLegacyWindowFlags below that.
        if (ChannelChecker.isVariantH(getPackageName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                applyLegacyWindowFlags(this);
            }
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // debugMode true marks a session with no edits yet, so onBackPressed finishes without
        // asking. Frame selection is reset to position 0, mode 1.
        BitmapLoader.debugMode = true;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("select_item_position", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("select_item_mode", 1).apply();

        } catch (java.lang.Exception | OutOfMemoryError e) {
            // Any failure during setup closes the editor with an open-failed toast.
            finish();
            ToastUtils2.makeText(this, StringRes.openFailed, Toast.LENGTH_SHORT).show();
            System.gc();
        }
    }

    @Override
    protected void onDestroy() {
        // Tasks are cancelled so their callbacks do not touch cleared views, the receiver is
        // unregistered, sourceBitmap is recycled, and references and shared statics are cleared.
        super.onDestroy();
        instance = null;
        // cancel async tasks
        if (bitmapLoadTask != null) {
            bitmapLoadTask.cancel(true);
            bitmapLoadTask = null;
        }
        if (bitmapTask != null) {
            bitmapTask.cancel(true);
            bitmapTask = null;
        }
        // unregister broadcast receiver to prevent leak
        if (actionReceiver != null && receiverRegistered) {
            unregisterReceiver(actionReceiver);
            // Nulled after unregistering, so a repeated call does not unregister a second time.
            actionReceiver = null;
        }
        // recycle bitmaps and clear fragment/view references
        try {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
            // backgroundEditFragment is removed explicitly because it was added outside the pager.
            getSupportFragmentManager().beginTransaction().remove(backgroundEditFragment).commitAllowingStateLoss();
        } catch (Exception ignored) {}
        if (customViewPager != null) {
            customViewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (imageViewTouch != null) {
            Drawable d = imageViewTouch.getDrawable();
            // The drawable callbacks are cleared, so the drawables no longer refer back to these
            // views.
            if (d != null) d.setCallback(null);
            imageViewTouch.setImageDrawable(null);
            imageViewTouch = null;
        }
        if (previewImageView != null) {
            Drawable d = previewImageView.getDrawable();
            if (d != null) d.setCallback(null);
            previewImageView.setImageDrawable(null);
            previewImageView = null;
        }
        baseFragment = null;
        adjustFragment = null;
        filterListFragment = null;
        cropFragment = null;
        mirrorFragment = null;
        rotateFragment = null;
        addTextFragment = null;
        addTagFragment = null;
        shapeFrameFragment = null;
        colorAdjustFragment = null;
        doodleFragment = null;
        blurFragment = null;
        vignetteFragment = null;
        backgroundFragment = null;
        borderEditFragment = null;
        flareFragment = null;
        frameSelectFragment = null;
        clipFragment = null;
        stickerFragment = null;
        // reset static fields
        BitmapLoader.isFromFunction = false;
        // BitmapLoader's static flags are reset so the next editor starts clean.
        BitmapLoader.debugMode = false;
        com.brinelin.imageeditlibrary.editimage.utils.BitmapSize.clear();
        ActivityTracker.detach();
        // destroy ad service
        if (adService != null) {
            adService.destroy();
        }
        isSaveInProgress = false;
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BitmapLoader.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Null checks prevent an NPE if views are already recycled.
        if (baseFragment == null || !baseFragment.clipboardRequested) {
            return;
        }
        // The flag is cleared, so this restore happens once per clipboard request.
        baseFragment.clipboardRequested = false;
        if (titleText != null) titleText.setVisibility(View.VISIBLE);
        if (undoImageView != null) undoImageView.setVisibility(View.VISIBLE);
        if (toolbarDivider != null) toolbarDivider.setVisibility(View.VISIBLE);
        boolean adsOrPrime = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
        if (!adsOrPrime && proButtonLayout != null) {
            proButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the editor as in the foreground for the ad callback; onStop clears the flag.
        isSaveInProgress = true;
        BitmapLoader.onResume(this);

        // The upgrade button is hidden once ads are removed or prime is active.
        if ((PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) || (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false))) {
            if (proButtonLayout != null) {
                proButtonLayout.setVisibility(View.GONE);
            }
        }
        if (ChannelChecker.isVariantB(getPackageName())) {
            // The coin count defaults to 20 when none is stored.
            int coinQuantity = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            if (coinLabel != null) {
                coinLabel.setText(String.valueOf(coinQuantity));
            }
        }

        // Each result key below is read once: its work starts and the key is set to null right
        // away, so the result is applied on this resume only. Bitmaps load on a new thread and are
        // applied on the UI thread.
        String doodleResult = PreferenceManager.getDefaultSharedPreferences(this).getString("doodle_result_file_path", null);
        if (doodleResult != null) {
            final String bitmapPath = doodleResult;
            BitmapLoader.debugMode = false;
            // A doodle result becomes a new image sticker with no border, zero radius, white
            // border color (-1) and solid color on; its frame is a separate mutable copy of the
            // loaded bitmap.
            if(stickerView != null){
                if(backgroundEditFragment != null){
                    backgroundEditFragment.clearCurrentSelection();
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
            }

            // The key is cleared even when stickerView is null and nothing was added.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("doodle_result_file_path", null).apply();
            if(undoFrame != null) undoFrame.setVisibility(View.VISIBLE);
        }

        // Photo-effect, crop-rotate, adjust, clipboard, blur and mosaic results each replace the
        // main image through applyEditedBitmap.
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
                            // applyEditedBitmap keeps a copy, so the loaded bitmap itself does not
                            // become sourceBitmap.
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

        // A shape result replaces the selected sticker and keeps its frame, border, radius, color,
        // solid flag and shader bitmap. Unlike the other results it is decoded on the UI thread.
        String clipboardShapeResult = PreferenceManager.getDefaultSharedPreferences(this).getString("clipboard_shape_result_file_path", null);
        if (clipboardShapeResult != null) {
            try {
                Bitmap result = BitmapFactory.decodeFile(clipboardShapeResult);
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

                // The scale is the old bitmap width divided by the new width: an 800-pixel sticker
                // bitmap replaced by a 400-pixel result gives 2.0, which is passed to
                // replaceSticker.
                float scale = ((drawable.getBitmap().getWidth() * 1.0f) / result.getWidth()) * 1.0f;
                stickerView.replaceSticker(sticker, scale);
                // The chosen shape position is read back from image_shape_select_position, which
                // defaults to 0.
                stickerView.setShapeItemSelectPosition(PreferenceManager.getDefaultSharedPreferences(this).getInt("image_shape_select_position", 0));

                if (filteredImageDrawable.isAlphaMask()) {
                    if(backgroundEditFragment != null) backgroundEditFragment.hideAdjustPanel();
                } else {
                    if(backgroundEditFragment != null) backgroundEditFragment.showAdjustPanel();
                }

            } catch (Exception | OutOfMemoryError e) { }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("clipboard_shape_result_file_path", null).apply();
        }

        // An imported photo is added as a new sticker with the same defaults as a doodle result.
        String addPhotoResult = PreferenceManager.getDefaultSharedPreferences(this).getString("import_photo_path", null);
        if (addPhotoResult != null) {
            final String bitmapPath = addPhotoResult;
            BitmapLoader.debugMode = false;
            if(stickerView != null){
                try {
                    if(backgroundEditFragment != null){
                        backgroundEditFragment.clearCurrentSelection();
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
            // A cut-out result is a file, not a preference. If cutout_temp.png exists, it replaces
            // the selected sticker using the same scale rule and is then deleted, so the next
            // resume does not apply it again.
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
                                    float scale = ((drawable2.getBitmap().getWidth() * 1.0f) / result.getWidth()) * 1.0f;
                                    stickerView.replaceSticker(stickerItem, scale);
                                    stickerView.setShowBorder(true);
                                    stickerView.setShowIcons(true);

                                    // The file is deleted only after the sticker was replaced; an
                                    // error earlier in this runnable keeps the file for the next
                                    // resume.
                                    FileUtil.delete(bitmapPath);
                                    if (drawable.isAlphaMask()) {
                                        if(backgroundEditFragment != null) backgroundEditFragment.hideAdjustPanel();
                                    } else {
                                        if(backgroundEditFragment != null) backgroundEditFragment.showAdjustPanel();
                                    }
                                } catch (Exception | OutOfMemoryError e) { }
                            }
                        });
                    }
                }).start();
            }
        } catch (Exception | OutOfMemoryError e) {
            // A failure before the thread starts deletes the file.
            FileUtil.delete(getFilesDir().getAbsolutePath() + File.separator + "cutout_temp.png");
        }

        // Text stickers hidden by a tool become visible again on every resume.
        showStickerViews();
        if (stickerToolsScrollView != null) {
            // undoFrame stays hidden while the sticker tool row is open.
            if (stickerToolsScrollView.getVisibility() == View.VISIBLE) {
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
        // Ends the foreground period in which a ready ad may be shown.
        isSaveInProgress = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When a navigation bar is found on API 21 or later, the status bar is set to opaque black
        // (-16777216 is 0xFF000000).
        if (hasFocus && EditImageActivity.hasNavigationBar(this) && Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setStatusBarColor(this, -16777216);
        }
    }

    public void startBitmapLoad(String str) {
        // One decode at a time: the previous task is cancelled and replaced.
        if (bitmapLoadTask != null) {
            bitmapLoadTask.cancel(true);
        }
        bitmapLoadTask = new BitmapLoadTask();
        bitmapLoadTask.execute(str);
    }

    protected void shareImage() {
        // Variant L and template starts skip sharing: the editor finishes and is_from_template is
        // reset.
        if (ChannelChecker.isVariantL(getPackageName()) || (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_from_template", false))) {
            finish();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_from_template", false).apply();
            return;
        }

        Intent intent;
        if (ChannelChecker.isVariantA(getPackageName())) {
            // Variant A opens ArtCamShareActivity; if that throws, the ShareActivity path runs
            // instead. Every path runs saveImageAndScan on outputPath before the share screen
            // starts.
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

    private final class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Each image sticker's label is checked against the free list. isLoading is set true
            // and cleared when the label contains any free entry, and the loop stops at the first
            // sticker with no match. With labels a/free1.png and b/paid.png and a free list of
            // [free1], the second sticker stops it locked.
            if ((stickerView != null && stickerView.getStickerCount() > 0)) {
                for (int i = 0; i < stickerView.getStickerCount(); i++) {
                    try {
                        isLoading = true;
                        FilteredImageDrawable drawable = (FilteredImageDrawable) stickerView.stickerList.get(i).getDrawable();
                        // The free list depends on the variant: H checks clipFragment paths, N
                        // checks stickerFragment paths, and every other variant checks
                        // adjustFragment directories.
                        if (ChannelChecker.isVariantH(EditImageActivity.this.getPackageName())) {
                            try {
                                for (int j = 0; j < clipFragment.freeStickerPaths.size(); j++) {
                                    if (drawable.getLabel().contains(clipFragment.freeStickerPaths.get(j))) {
                                        isLoading = false;
                                    }
                                }
                            } catch (Exception e) { }
                        } else if (ChannelChecker.isVariantN(EditImageActivity.this.getPackageName())) {
                            try {
                                for (int j = 0; j < stickerFragment.freeStickerPaths.size(); j++) {
                                    if (drawable.getLabel().contains(stickerFragment.freeStickerPaths.get(j))) {
                                        isLoading = false;
                                    }
                                }
                            } catch (Exception e) { }
                        } else {
                            try {
                                for (int j = 0; j < adjustFragment.freeStickerDirs.size(); j++) {
                                    if (drawable.getLabel().contains(adjustFragment.freeStickerDirs.get(j))) {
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

            // Ad removal, prime or a watched reward ad unlock the save. The watched-ad flag is
            // cleared here, so it covers one save.
            if ((PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)) || (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) || (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("watch_ad_success", false))) {
                isLoading = false;
                PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).edit().putBoolean("watch_ad_success", false).apply();
            }
            // Variant N never locks saving.
            if (ChannelChecker.isVariantN(EditImageActivity.this.getPackageName())) {
                isLoading = false;
            }

            if (isLoading) {
                // When locked, variant K hides the selection and shows a reward dialog with a
                // cropped preview. Other variants broadcast the upgrade screen and show a toast.
                if (ChannelChecker.isVariantK(EditImageActivity.this.getPackageName())) {
                    if (stickerView != null && stickerView.getStickerCount() > 0) {
                        stickerView.setShowBorder(false);
                        stickerView.setShowIcons(false);
                    }
                    // The preview is a copy of previewBitmap, cut to the crop view's bitmap rect
                    // with each edge rounded to whole pixels. If the rect is null, the full copy
                    // is shown.
                    RectF photoRect2 = cropView.getCropRect();
                    Bitmap copy2 = BitmapUtil.copy(previewBitmap);
                    if (photoRect2 != null) {
                        copy2 = BitmapUtil.crop(copy2, Math.round(photoRect2.left), Math.round(photoRect2.top), Math.round(photoRect2.width()), Math.round(photoRect2.height()), true);
                    }
                    PromoDialogs.showRewardDialog(EditImageActivity.this, copy2);
                } else {
                    Intent intent = new Intent("show_prime_view");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    // A duration of 1 is Toast.LENGTH_LONG.
                    ToastUtils2.makeText(EditImageActivity.this, "Used prime stickers", 1).show();
                }
            } else {
                // A fresh output path is built on every unlocked save click.
                prepareOutputPath();
                if (!ChannelChecker.isVariantL(EditImageActivity.this.getPackageName()) && !(PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_from_template", false))) {
                    // edit_save_dialog_need_show defaults to true, so the first save shows the
                    // full dialog through saveImage. Once a choice is stored it becomes false and
                    // showSavePathDialog is used. Variant L and template starts always use
                    // showSavePathDialog.
                    boolean needShowAd = PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this.getApplicationContext()).getBoolean("edit_save_dialog_need_show", true);
                    if (!needShowAd) {
                        try {
                            showSavePathDialog(); // Direct save
                        } catch (Exception | OutOfMemoryError e) { }
                        return;
                    }
                    try {
                        saveImage(); // Show dialog
                    } catch (Exception | OutOfMemoryError e) { }
                } else {
                    try {
                        showSavePathDialog();
                    } catch (Exception | OutOfMemoryError e) { }
                }
            }
        }
    }

    /**
     * Changes the border, radius, solid flag, border color and shader on the selected sticker's
     * drawable in place, then wraps the same drawable in a new StickerItem and replaces the
     * selection with it. With no selection nothing changes, and failures are swallowed.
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
                    stickerDrawable.invalidateSelf();

                    StickerItem sticker = new StickerItem(stickerDrawable);
                    stickerView.replace(sticker);
                }
            }
        } catch (Exception exception) { }
    }

    // 退出当前编辑功能，恢复主界面
    private final class ToolSwitchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Apply button of the open tool page. Keyboards close first. Each mode commits its
            // page, restores the main, header and footer panels, clears debugMode, shows the ad
            // layout unless ads are removed or prime is active, and hides the extra layout on
            // variant B.
            hideAddTextPanels();

            boolean isLocked = false;
            switch (stickerMode) {

                case 1://贴图
                    if (ChannelChecker.isVariantH(getPackageName())) {
                        clipFragment.restoreEditorLayout();
                    } else if (ChannelChecker.isVariantN(getPackageName())) {
                        stickerFragment.restoreEditLayout();
                    } else {
                        adjustFragment.restoreEditPanel();
                    }
                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    // A true result from isFilterUnlocked keeps the filter page and the panels as
                    // they are and hides the text stickers; false closes the page like the other
                    // modes.
                    isLocked = filterListFragment.isFilterUnlocked();
                    if (!isLocked) {
                        mainPanel.setVisibility(View.VISIBLE);
                        headerPanel.setVisibility(View.VISIBLE);
                        footerPanel.setVisibility(View.VISIBLE);
                        BitmapLoader.debugMode = false;
                        if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                                !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                            if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                        }
                        if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                            if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                        }
                    } else {
                        hideStickers();
                    }
                    break;

                case 3:
                    // Mode 3 starts the crop task before the panels come back.
                    cropFragment.startCropTask();
                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) {
                            adLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;

                case 4:
                    // Mode 4 saves the rotation first.
                    rotateFragment.saveEdit();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    // Runs only after rotateFragment.saveEdit(), and only when a change is pending
                    // and the config is enabled. Otherwise nothing is committed here.
                    if (EditStateUtils.isPending() && EditConfigUtils.isEnabled()) {
                        EditStateUtils.commit();
                    }
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    // The text selection is cleared before addTextFragment hides its panel. Mode 7 does
                    // the same with tagStickerView and the other AddTextFragment.
                    textStickerView.resetSelection();
                    addTextFragment.hideTextPanel();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    // Mode 6 saves the doodle into a bitmap first.
                    doodleFragment.saveDoodleBitmap();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }

                    break;
                case 7: // add text
                    // Mode 7 deselects the tags and marks them saved before resetting the tag
                    // page.
                    tagStickerView.deselectTag();
                    tagStickerView.markAllTagsSaved();
                    addTagFragment.resetTagEditor();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }

                    break;
                case 8:
                    // Mode 8 applies the shape mask first.
                    shapeFrameFragment.applyMask();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 9:
                    colorAdjustFragment.applyFilterAsync();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 10://background blur
                    blurFragment.applyBlurAsync();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;

                case 11: // vignette
                    vignetteFragment.commitVignette();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 12: // background
                    backgroundFragment.applyCompoundBitmap();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 13://border
                    borderEditFragment.commitEdit();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 14: // mirror
                    mirrorFragment.applyMirror();

                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;

                case 15:
                    flareFragment.cropAndApply();
                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    break;
                case 16: // frame
                    // The frame layer is hidden while the frame settings are saved, and shown
                    // again 500 ms later with a fresh clip rect.
                    if (clipboardFrameView != null) {
                        clipboardFrameView.setVisibility(View.GONE);
                    }
                    frameSelectFragment.saveFrameSettings();
                    mainPanel.setVisibility(View.VISIBLE);
                    headerPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);
                    BitmapLoader.debugMode = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)) {
                        if (adLayout != null) adLayout.setVisibility(View.VISIBLE);
                    }
                    if (ChannelChecker.isVariantB(EditImageActivity.this.getPackageName())) {
                        if (extraLayout != null) extraLayout.setVisibility(View.GONE);
                    }
                    // 延迟恢复边框层，使其裁剪区域与图片位置对齐
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (clipboardFrameView != null) {
                                clipboardFrameView.setVisibility(View.VISIBLE);
                                // The clip rect comes from imageViewTouch when the callback runs,
                                // not from when the button was tapped.
                                clipboardFrameView.setClipRectF(imageViewTouch.getBitmapRect());
                                clipboardFrameView.invalidate();
                            }
                            // applySavedFrame rebuilds the pieces from the stored position and
                            // mode.
                            applySavedFrame();
                        }
                    }, 500);
                    break;
                default:
                    // Any other mode only clears debugMode.
                    BitmapLoader.debugMode = false;
                    break;
            }

            // Skipped only when the filter branch set isLocked to true. In that case the panels
            // stay as they are and overlayLayout is not shown again. Otherwise the page is closed
            // and the texts it hid when it opened (resetToolbarViews) show again.
            if (!isLocked) {
                showStickerViews();
                // The compare overlay comes back 200 ms later.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (overlayLayout != null)
                            overlayLayout.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }

        }
    }

    // 按位置提供各编辑功能的fragment
    private final class EditPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        /**
         * Uses the FragmentPagerAdapter constructor that takes only the manager.
         */
        public EditPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions match the stickerMode values used by applyCurrentMode, onBackPressed and
            // ToolSwitchClickListener; position 1 depends on the variant in the same way.
            switch (position) {
                case 0:
                    return baseFragment;
                case 1:
                    if (ChannelChecker.isVariantH(getPackageName())) {
                        return clipFragment;
                    } else if (ChannelChecker.isVariantN(getPackageName())) {
                        return stickerFragment;
                    }
                    return adjustFragment;
                case 2:
                    return filterListFragment;
                case 3:
                    return cropFragment;
                case 4:
                    return rotateFragment;
                case 5:
                    return addTextFragment;
                case 6:
                    return doodleFragment;
                case 7:
                    return addTagFragment;
                case 8:
                    return shapeFrameFragment;
                case 9:
                    return colorAdjustFragment;
                case 10:
                    return blurFragment;
                case 11:
                    return vignetteFragment;
                case 12:
                    return backgroundFragment;
                case 13:
                    return borderEditFragment;
                case 14:
                    return mirrorFragment;
                case 15:
                    return flareFragment;
                case 16:
                    return frameSelectFragment;
            }
            // Positions outside 0 to 16 get a new CropToolFragment that was never handed this
            // activity; getCount keeps the pager from asking for them.
            return CropToolFragment.newInstance();
        }

        @Override
        public int getCount() {
            // Seventeen pages, positions 0 to 16.
            return 17;
        }
    }

    /**
     * 初始化图片异步
     */
    private final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // This first pass only measures. The full image is decoded through MediaStore on API
            // 29 and above for files outside the app or in the public pictures directory,
            // otherwise from the file with EXIF rotation, and its size goes to canvasWidth and
            // canvasHeight. Any failure sets both to 0.
            try {
                if (!params[0].contains(getPackageName()) || (com.base.common.ads.BitmapLoader.isInPublicPictureDir(params[0]))) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        Bitmap bitmap = com.base.common.ads.MediaStoreHelper.loadBitmap(EditImageActivity.this, params[0]);
                        canvasWidth = bitmap.getWidth();
                        canvasHeight = bitmap.getHeight();
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(params[0]);
                        bitmap = com.base.common.ads.BitmapLoader.rotateBitmap(com.base.common.ads.BitmapLoader.readExifRotation(EditImageActivity.this, params[0]), bitmap);
                        canvasWidth = bitmap.getWidth();
                        canvasHeight = bitmap.getHeight();
                    }
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(params[0]);
                    bitmap = com.base.common.ads.BitmapLoader.rotateBitmap(com.base.common.ads.BitmapLoader.readExifRotation(EditImageActivity.this, params[0]), bitmap);
                    canvasWidth = bitmap.getWidth();
                    canvasHeight = bitmap.getHeight();
                }

            }
            catch (Exception e){
                canvasWidth = 0;
                canvasHeight =0;
            }catch (OutOfMemoryError e){
                canvasWidth = 0;
                canvasHeight =0;

            }

            try {
                // The second pass returns the displayed bitmap: a sampled decode against half the
                // screen, then scaleBitmap with the full screen size. A null or recycled decode,
                // or any error, returns null.
                Bitmap loaded = ClipboardActivity.decodeSampledBitmap(
                        EditImageActivity.this, params[0], reqWidth, reqHeight);
                if (loaded == null || loaded.isRecycled()) {
                    return null;
                }
                return ClipboardActivity.scaleBitmap(loaded, reqWidth * 2, reqHeight * 2);
            } catch (Exception | OutOfMemoryError ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (loadingView != null) {
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
            }
            // stays true unless the bitmap was loaded and rotated successfully
            boolean failed = true;
            if (result != null) {
                try {
                    // The EXIF rotation read from filePath is applied to the sampled bitmap. If
                    // rotation throws, the unrotated bitmap is kept and the degraded-preview toast
                    // appears.
                    sourceBitmap = result;

                    int exifRotation = com.base.common.ads.BitmapLoader.readExifRotation(EditImageActivity.this, filePath);
                    boolean rotateFailed = false;
                    try {
                        sourceBitmap = com.base.common.ads.BitmapLoader.rotateBitmap(exifRotation , sourceBitmap);
                    } catch (Exception e) {
                        System.gc();
                        rotateFailed = true;
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        rotateFailed = true;
                    }
                    // If measuring failed, the displayed size is used instead, so the save options
                    // still have a size.
                    if (canvasWidth == 0 && canvasHeight == 0) {
                        canvasWidth = sourceBitmap.getWidth();
                        canvasHeight = sourceBitmap.getHeight();
                    }
                    // Mutable copy kept apart from sourceBitmap, so edits drawn on sourceBitmap do not
                    // reach it.
                    previewBitmap = Bitmap.createBitmap(sourceBitmap.copy(sourceBitmap.getConfig(), true));

                    imageViewTouch.setImageBitmap(sourceBitmap);
                    imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    imageViewTouch.setScaleEnabled(false);

                    // The preview view gets its own Bitmap made from sourceBitmap.
                    previewImageView.setImageBitmap(Bitmap.createBitmap(sourceBitmap));
                    previewImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    previewImageView.setScaleEnabled(false);

                    // 200 ms later, each of edit_open_filter, edit_open_frame and edit_open_effect
                    // clicks its base-page button when true; more than one can fire.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("edit_open_filter", false)) {
                                if (baseFragment != null) {
                                    try {
                                        baseFragment.filterLayout.performClick();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            if (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("edit_open_frame", false)) {
                                if (baseFragment != null) {

                                    try {
                                        baseFragment.clipboardLayout.performClick();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            if (PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("edit_open_effect", false)) {
                                if (baseFragment != null) {

                                    try {
                                        baseFragment.effectLayout.performClick();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }, 200);
                    // The resize waits 400 ms after the bitmap is set; a null rect leaves the
                    // sizes unchanged.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // size the overlays to the displayed bitmap's bounds
                            try {
                                RectF rect = imageViewTouch.getBitmapRect();
                                if (rect != null) {
                                    FrameLayout.LayoutParams squareParams = (FrameLayout.LayoutParams) squareLayout.getLayoutParams();
                                    squareParams.width = (int) rect.width();
                                    squareParams.height = (int) rect.height();
                                    squareLayout.setLayoutParams(squareParams);
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerContentLayout.getLayoutParams();
                                    layoutParams.width = (int) rect.width();
                                    layoutParams.height = (int) rect.height();
                                    stickerContentLayout.setLayoutParams(layoutParams);
                                    ClipboardFrameView clipboardView = clipboardFrameView;
                                    if (null != clipboardView)
                                        clipboardView.setClipRectF(rect);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }, 400);
                    // failed now follows the rotation step and is true only when rotation threw.
                    failed = rotateFailed;
                } catch (Exception e) {
                    failed = true;
                } catch (OutOfMemoryError e) {
                    failed = true;
                }
            }
            // A null result also reaches here, so a failed decode shows the toast with no bitmap
            // loaded.
            if (failed) {
                try {
                    ToastUtils2.makeText(EditImageActivity.this, StringRes.preview_degraded, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
            }
        }
    }

    /**
     * 异步缩放并保存编辑后的图片
     */
    private final class BitmapProcessTask extends AsyncTask<Bitmap, Void, Boolean> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute or either onCancelled.
         */
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog from createLoadingDialog is cast to LoadingDialog to set loadingColor; a
            // failed show is ignored.
            progressDialog = BaseActivity.createLoadingDialog(EditImageActivity.this);
            ((LoadingDialog) progressDialog).setColor(loadingColor);
            try {
                progressDialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // Returns false without saving when outputPath is empty, no option was chosen, the
            // option has no item or no bitmap was passed.
            if (TextUtils.isEmpty(outputPath)) {
                return false;
            }
            if (pendingSaveOption == null) {
                return false;
            }
            SizeOption sizeOption = pendingSaveOption.getItem();
            if (sizeOption == null || params[0] == null) {
                return false;
            }
            //保存size
            int[] pixels = new int[2];
            // An option with width or height 0 saves at the measured full size; for example 0x0
            // with a 4000x3000 canvas gives 4000x3000.
            pixels[0] = sizeOption.getWidth();
            pixels[1] = sizeOption.getHeight();
            if (pixels[0] == 0 || pixels[1] == 0) {
                pixels[0] = canvasWidth;
                pixels[1] = canvasHeight;
            }

            int bitmapWidth = params[0].getWidth();
            int bitmapHeight = params[0].getHeight();
            try {
                //计算缩放比例，并缩放图片
                if (sizeOption.getLabel().equals("Middle") || sizeOption.getLabel().equals("Normal")) {
                    // Middle and Normal keep the bitmap's aspect from the option width: with width
                    // 1080, a 2000x1000 bitmap gives 1080x540, a 1000x2000 one gives 1080x2160 and
                    // a square gives 1080x1080. Other labels use the option's width and height as
                    // given.
                    float bitmapRatio = 1.0f * bitmapWidth / bitmapHeight * 1.0f;
                    if (bitmapRatio > 1) {
                        resultBitmap = Bitmap.createScaledBitmap(params[0], pixels[0], Math.round(pixels[0] / bitmapRatio), true);

                    } else if (bitmapRatio == 1) {
                        resultBitmap = Bitmap.createScaledBitmap(params[0], pixels[0], pixels[0], true);
                    } else {
                        resultBitmap = Bitmap.createScaledBitmap(params[0], pixels[0], Math.round(pixels[0] / bitmapRatio), true);
                    }
                } else {
                    resultBitmap = Bitmap.createScaledBitmap(params[0], pixels[0], pixels[1], true);
                }
            } catch (Exception | OutOfMemoryError e) {

                // A scaling failure, including out-of-memory, returns false.
                return false;
            }

            //使用MediaStore 保存圖片
            try {
                // Variant L and template starts write straight to outputPath; for PNG the .jpg in
                // the path becomes .png.
                if (ChannelChecker.isVariantL(getPackageName()) || PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_from_template", false))
                    //等于L的时候要用之前的保存方式
                {
                    String extension = pendingSaveOption.getText();
                    if (resultBitmap != null) {
                        if (".png".equals(extension)) {
                            //执行png的格式保存
                            outputPath = outputPath.replace(".jpg", ".png");
                            return BitmapUtil.saveBitmap(resultBitmap, outputPath, Bitmap.CompressFormat.PNG);
                        } else if (".jpg".equals(extension)) {
                            //执行jpg格式保存
                            return BitmapUtil.saveBitmap(resultBitmap, outputPath, Bitmap.CompressFormat.JPEG);

                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

                // API 29 and above save through MediaStore as displayName in a DCIM folder chosen
                // as in prepareOutputPath, and outputPath is reset to the matching DCIM path for
                // shareImage. Variant B keeps folderName's initial value, which names the same
                // folder as its outputPath.
                if (Build.VERSION.SDK_INT >= 29) {
                    String extension = pendingSaveOption.getText();
                    if (".png".equals(extension)) {
                        //执行png的格式保存
                        String displayName;
                        String folderName = "cool mi camera";

                        // The manufacturer check comes first, as in prepareOutputPath, and selects
                        // DCIM/Camera.
                        if (BitmapLoader.isManufacturerEmpty()) {
                            displayName = "IMG" + "_" + dateFormat.format(new Date()) + ".png";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "Camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".png").getPath();
                            return MediaStoreHelper.savePngToGallery(EditImageActivity.this, resultBitmap, displayName, "Camera");

                        } else {
                            displayName = "IMG" + "_" + dateFormat.format(new Date()) + ".png";

                            if (ChannelChecker.isVariantJ(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "one s20 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "one s20 camera";

                            } else if (ChannelChecker.isVariantH(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "cool os cam" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "cool os cam";
                            } else if (ChannelChecker.isVariantB(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "cool mi camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();

                            } else if (ChannelChecker.isVariantM(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "one s24 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "one s24 camera";
                            } else if (ChannelChecker.isVariantN(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "s24 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "s24 camera";
                            } else if (ChannelChecker.isVariantP(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "s camera 2" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "s camera 2";
                            } else if (ChannelChecker.isVariantF(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "mix camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "mix camera";
                            } else if (ChannelChecker.isVariantE(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "one hw camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "one hw camera";
                            } else if (ChannelChecker.isVariantK(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "photo editor" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "photo editor";
                            } else if (ChannelChecker.isVariantI(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "os14 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "os14 camera";
                            } else if (ChannelChecker.isVariantA(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "Artist Cam Editor" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "Artist Cam Editor";
                            } else if (ChannelChecker.isVariantC(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "cuji cam" + File.separator + "Pic_"
                                        + dateFormat.format(new Date()) + ".png").getPath();
                                folderName = "cuji cam";
                            } else {
                                // When no channel matches, the file goes to DCIM/Camera under
                                // displayName.
                                folderName = "Camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + folderName + File.separator + displayName).getPath();
                            }
                            return MediaStoreHelper.savePngToGallery(EditImageActivity.this, resultBitmap, displayName, folderName);
                        }

                    } else if (".jpg".equals(extension)) {
                        //执行jpg格式保存
                        String displayName;
                        // JPEG uses the same folder rules as PNG.
                        String folderName = "cool mi camera";
                        if (BitmapLoader.isManufacturerEmpty()) {
                            displayName = "IMG" + "_" + dateFormat.format(new Date()) + ".jpg";

                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "Camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".jpg").getPath();
                            return MediaStoreHelper.saveJpegToGallery(EditImageActivity.this, resultBitmap, displayName, "Camera");

                        } else {
                            displayName = "IMG" + "_" + dateFormat.format(new Date()) + ".jpg";

                            if (ChannelChecker.isVariantJ(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "one s20 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "one s20 camera";
                            } else if (ChannelChecker.isVariantH(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "cool os cam" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "cool os cam";
                            } else if (ChannelChecker.isVariantB(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "cool mi camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (ChannelChecker.isVariantM(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "one s24 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "one s24 camera";
                            } else if (ChannelChecker.isVariantN(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "s24 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "s24 camera";
                            } else if (ChannelChecker.isVariantP(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "s camera 2" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "s camera 2";
                            } else if (ChannelChecker.isVariantF(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "mix camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "mix camera";
                            } else if (ChannelChecker.isVariantE(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "one hw camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "one hw camera";
                            } else if (ChannelChecker.isVariantK(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "photo editor" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "photo editor";
                            } else if (ChannelChecker.isVariantI(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "os14 camera" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "os14 camera";
                            } else if (ChannelChecker.isVariantA(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "Artist Cam Editor" + File.separator + "IMG_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "Artist Cam Editor";
                            } else if (ChannelChecker.isVariantC(getPackageName())) {
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + "cuji cam" + File.separator + "Pic_"
                                        + dateFormat.format(new Date()) + ".jpg").getPath();
                                folderName = "cuji cam";
                            } else {
                                folderName = "Camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                        + File.separator + folderName + File.separator + displayName).getPath();
                            }
                            return MediaStoreHelper.saveJpegToGallery(EditImageActivity.this, resultBitmap, displayName, folderName);
                        }

                    } else {
                        return false;
                    }

                } else {
                    // Below API 29 the bitmap goes to the file at outputPath, with .jpg changed to
                    // .png for PNG.
                    String extension = pendingSaveOption.getText();
                    if (resultBitmap != null) {
                        if (".png".equals(extension)) {
                            //执行png的格式保存
                            outputPath = outputPath.replace(".jpg", ".png");
                            return BitmapUtil.saveBitmap(resultBitmap, outputPath, Bitmap.CompressFormat.PNG);
                        } else if (".jpg".equals(extension)) {
                            //执行jpg格式保存
                            return BitmapUtil.saveBitmap(resultBitmap, outputPath, Bitmap.CompressFormat.JPEG);
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {

            }

            // Reached only when writing threw; the save counts as failed.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Result handling waits 300 ms. Success shares and then recycles resultBitmap unless
            // it is sourceBitmap; failure drops it and shows a toast. Either way pendingSaveOption
            // is cleared, so a new save needs a new choice.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (success) {

                        shareImage();

                        try {
                            // resultBitmap is recycled only after shareImage returns, and never
                            // when it is the same object as sourceBitmap, because recycling that
                            // would also invalidate the edited image.
                            if (resultBitmap != sourceBitmap && resultBitmap != null && !resultBitmap.isRecycled()) {
                                resultBitmap.recycle();
                                resultBitmap = null;
                            }
                        } catch (Exception e) {

                        }
                        // After a save, a back press on the main screen asks before leaving.
                        BitmapLoader.debugMode = false;

                    } else {
                        resultBitmap = null;
                        try {
                            ToastUtils2.makeText(EditImageActivity.this, StringRes.save_failed, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }

                    }
                    pendingSaveOption = null;
                    progressDialog.dismiss();

                }
            }, 300);

        }

        @Override
        protected void onCancelled() {
            // Cancellation by runBitmapTask or onDestroy dismisses the dialog; onPostExecute does
            // not run in that case.
            super.onCancelled();
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }
    }
}
