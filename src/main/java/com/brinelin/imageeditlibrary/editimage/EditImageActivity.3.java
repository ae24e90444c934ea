package com.brinelin.imageeditlibrary.editimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.UI.AbsorbColorView;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.toast.Toast2;
import com.base.common.imageanim.MySeekBarView;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.loading.RotateLoading;
import com.jalrevik.CutOutEditActivity;
import com.jalrevik.gesture.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment;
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
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment2;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment3;
import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.brinelin.imageeditlibrary.editimage.ui.AddTextFragment;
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
import com.example.fontlibs.FontTextStickerEditLayout;
import com.bramerel.clipboard.ClipboardColorView;
import com.bramerel.clipboard.ClipboardShapeActivity;
import com.bramerel.clipboard.FilteredImageDrawable;
import com.bramerel.sticker.BitmapStickerIcon;
import com.bramerel.sticker.DeleteIconEvent;
import com.bramerel.sticker.FlipIconEvent;
import com.bramerel.sticker.FlipVerticalIconEvent;
import com.bramerel.sticker.ScaleIconEvent;
import com.bramerel.sticker.Sticker;
import com.bramerel.sticker.StickerView;
import java.util.Arrays;

/**
 * Main editing screen. It wires the shared image views, the tool fragments and the sticker tool
 * bars. The static fields are shared by every instance and keep their values after the activity is
 * gone.
 */
public class EditImageActivity extends BaseCommonActivity {
  /**
   * Shared with the sticker confirm button, which treats 0 as unset and replaces it with 25 before
   * applying.
   */
  public static int currentModeIndex;
  /**
   * Shared with the sticker confirm button, which treats 0 as unset and replaces it with 150
   * before applying.
   */
  public static int screenHeight;
  public static boolean hasPendingChanges;
  public static Bitmap stickerBitmap;
  public LinearLayout topLeftMirrorContainer;
  public RecyclerView effectRecyclerView;
  private TextView toolLabel2;
  public LinearLayout topRightMirrorContainer;
  public LinearLayout effectOptionsLayout;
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
  public TextView titleText;
  private FrameLayout bottomItemLayout3;
  public GestureFrameLayout gestureLayout;
  public LinearLayout cropOptionsLayout;
  private FrameLayout bottomItemLayout4;
  public DoodleView doodleView;
  public FrameLayout cropOptionsFrame;
  private FrameLayout bottomItemLayout5;
  public ColorMatrixImageView colorMatrixView;
  public TextView cropLabel;
  private FrameLayout bottomItemLayout6;
  public SquareRelativeLayout squareLayout;
  public SeekBar cropSeekBar;
  private FrameLayout bottomItemLayout7;
  public TiltShiftImageView tiltShiftView;
  public TextView cropLabelSecond;
  private TextView bottomLabel1;
  public VignetteImageView vignetteView;
  public LinearLayout bottomOptionsLayout;
  private TextView bottomLabel2;
  public BorderView borderView;
  public FontStickerContentLayout stickerContentLayout;
  private TextView bottomLabel3;
  public FlareView flareView;
  public FontTextStickerEditLayout stickerEditLayout;
  private TextView bottomLabel4;
  private EditPagerAdapter dialogFragment;
  private TextView bottomLabel5;
  /**
   * Each fragment field below is created once in initEditViews and handed this activity. Go by the
   * declared type, not the field name, to tell which tool a field holds.
   */
  public CropToolFragment baseFragment;
  private TextView bottomLabel6;
  public StickerFragment3 adjustFragment;
  public FrameLayout overlayLayout;
  private TextView bottomLabel7;
  public FilterListFragment filterListFragment;
  public ImageView previewImage;
  public AbsorbColorView absorbColorView;
  public CropFragment brushFragment;
  public RotateFragment cropFragment;
  public AddTextFragment cropPanel;
  public AddTagFragment addTagFragment;
  public ShapeFrameFragment adjustFragment2;
  public DoodleFragment blurFragment;
  public RotateLoading loadingView;
  public ColorAdjustFragment bottomFragment;
  public BlurFragment brushFragment2;
  public VignetteFragment bottomFragment2;
  public BackgroundFragment doodleFragment;
  public FrameLayout bottomPanelContainer;
  public BorderEditFragment colorFragment;
  private BackgroundEditFragment currentFragment;
  public MirrorFragment mirrorFragment;
  public RelativeLayout bottomPanel;
  public FlareFragment curveFragment;
  private ImageView bottomCloseButton;
  public FrameSelectFragment adjustFragment3;
  private ImageView previewImage2;
  public StickerFragment2 clipFragment;
  public ClipboardColorView colorPickerView;
  public StickerFragment secondaryFragment;
  private HorizontalScrollView bottomScrollView2;
  private ImageView scrollCloseButton;
  public LinearLayout toolsContainer;
  private LinearLayout toolItemLayout1;
  public FrameLayout fragmentContainer;
  private LinearLayout bottomToolsLayout;
  public View bottomDivider;
  private LinearLayout toolItemLayout3;
  public SeekBar strengthSeekBar;
  private LinearLayout toolItemLayout4;
  public LinearLayout brushPanel;
  private LinearLayout toolItemLayout5;
  private int reqWidth;
  public FrameLayout overlayContainer;
  private LinearLayout toolItemLayout6;
  private int reqHeight;
  public View bottomBar;
  private LinearLayout toolItemLayout7;
  public SeekBar sizeSeekBar;
  private ImageView toolIcon1;
  private Context appContext;
  public LinearLayout sizePanel;
  private ImageView toolIcon2;
  private ImageView backButton;
  public FrameLayout textureContainer;
  private ImageView toolIcon3;
  public CropImageView cropView;
  public View textureDivider;
  private ImageView toolIcon4;
  public LinearLayout leftPanel;
  public SeekBar alphaSeekBar;
  private ImageView toolIcon5;
  public MirrorLeftView mirrorLeftView;
  public TextView alphaValueText;
  private ImageView toolIcon6;
  public MirrorRightView mirrorRightView;
  public LinearLayout alphaPanel;
  private TextView toolLabel1;
  private boolean isProcessing = false;

  /**
   * Looks up every view, creates the tool fragments and attaches all listeners. Several listeners
   * read fields that are assigned later in this method, so they null-check those fields when they
   * run.
   */
  private void initEditViews() {
    appContext = this;
    this.loadingView = findViewById(ViewIds.rotate_loading);

    DisplayMetrics dm = getResources().getDisplayMetrics();
    // Requested decode size is half the display in each direction. For example, a 1080x2340
    // display gives 540x1170.
    reqWidth = dm.widthPixels / 2;
    reqHeight = dm.heightPixels / 2;

    stickerContainer = findViewById(ViewIds.sticker_container);

    titleTextView = findViewById(ViewIds.title_text);

    // The default title is used only when the package is not variant L and the "is_from_template"
    // preference is false. Either condition alone switches to the template title.
    if (!ChannelChecker.isVariantL(getPackageName())
        && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_from_template", false)) {
      titleTextView.setText(getResources().getString(StringRes.edit_title_default));
    } else {
      titleTextView.setText(getResources().getString(StringRes.edit_title_template));
    }

    // The title text doubles as the save action.
    titleTextView.setOnClickListener(new SaveClickListener());

    imageViewTouch = findViewById(ViewIds.image_view_touch);
    previewImageView = findViewById(ViewIds.preview_image_view);
    backButton = findViewById(ViewIds.back_button);
    undoImageView = findViewById(ViewIds.undo_image);
    toolbarDivider = findViewById(ViewIds.toolbar_divider);
    stickerView = findViewById(ViewIds.sticker_view);
    cropView = findViewById(ViewIds.crop_view);
    leftPanel = findViewById(ViewIds.left_panel);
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

    // Fragments must exist before the pager adapter is set at the end of this block, and before
    // each one is given this activity.
    baseFragment = CropToolFragment.newInstance();

    dialogFragment = new EditPagerAdapter(getSupportFragmentManager());
    adjustFragment = StickerFragment3.newInstance();
    filterListFragment = FilterListFragment.newInstance();
    brushFragment = CropFragment.newInstance();
    mirrorFragment = MirrorFragment.newInstance();
    cropFragment = RotateFragment.newInstance();
    cropPanel = AddTextFragment.newInstance();
    addTagFragment = AddTagFragment.newInstance();

    // The tag layer is bound to its fragment right after the fragment is created, before any touch
    // can reach it.
    tagStickerView.setController(addTagFragment);
    adjustFragment2 = ShapeFrameFragment.newInstance();

    bottomFragment = ColorAdjustFragment.newInstance();

    brushFragment2 = BlurFragment.newInstance();
    bottomFragment2 = VignetteFragment.newInstance();

    doodleFragment = BackgroundFragment.newInstance();
    colorFragment = BorderEditFragment.newInstance();
    blurFragment = DoodleFragment.newInstance();
    curveFragment = FlareFragment.newInstance();
    adjustFragment3 = new FrameSelectFragment();
    // The adapter is attached only after every fragment instance above has been created.
    customViewPager.setAdapter(dialogFragment);

    baseFragment.setActivity(this);
    adjustFragment.setEditActivity(this);
    brushFragment.setActivity(this);
    mirrorFragment.setActivity(this);
    cropFragment.setActivity(this);
    cropPanel.setActivity(this);
    // The text sticker layer and the text fragment point at each other, so both must be set before
    // text editing starts.
    textStickerView.setAddTextFragment(cropPanel);
    adjustFragment2.setActivity(this);
    bottomFragment.setActivity(this);
    brushFragment2.setActivity2(this);
    bottomFragment2.setActivity(this);
    colorFragment.setEditActivity(this);
    blurFragment.setActivity(this);
    curveFragment.setActivity(this);
    adjustFragment3.setEditActivity(this);

    clipFragment = StickerFragment2.newInstance();
    clipFragment.setEditImageActivity(this);

    secondaryFragment = StickerFragment.newInstance();
    secondaryFragment.setEditActivity(this);

    bottomOptionsLayout = findViewById(ViewIds.bottom_options_layout);
    bottomPanelFrame = findViewById(ViewIds.bottom_panel_frame);

    shareImageView = findViewById(ViewIds.share_image);
    shareIconView = findViewById(ViewIds.share_icon);
    cutoutLabelView = findViewById(ViewIds.cutout_label);
    compareFrame = findViewById(ViewIds.compare_frame);
    compareIcon = findViewById(ViewIds.compare_icon);

    overlayLayout = findViewById(ViewIds.overlay_layout);
    previewImage = findViewById(ViewIds.preview_image);
    // Flings on the main image can close the open tool panels.
    imageViewTouch.setFlingListener(new ImageViewTouch.OnImageFlingListener() {
      @Override
      public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Positive Y velocity is downward on Android, so only a downward fling closes panels.
        // Upward and purely sideways flings are ignored.
        if (velocityY > 1) {
          closeOpenPanels();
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

    // The pro entry point is shown only for variants O and F. Other variants never find or wire
    // this view.
    if (ChannelChecker.isVariantO(getPackageName()) || ChannelChecker.isVariantF(getPackageName())) {
      proButtonLayout = findViewById(ViewIds.pro_button_layout);
      proButtonLayout.setVisibility(View.VISIBLE);
      proButtonLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent("show_prime_view");
          // Limiting the broadcast to this package keeps other apps from receiving the pro-screen
          // request.
          intent.setPackage(getPackageName());
          sendBroadcast(intent);
          BitmapLoader.notifyPair(EditImageActivity.this, "prime_entrance_para", "editpage");
        }
      });
    }
    // For variant B the coin button is wired but starts hidden. Something else must make it
    // visible before the click can happen.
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
        // MotionEvent action 0 is ACTION_DOWN and 1 is ACTION_UP. Other actions fall through
        // untouched.
        switch (event.getAction()) {
          case 0:
            try {
              if (previewImage != null) {
                previewImage.setImageResource(DrawableIds.compare_pressed);
              }
              if (imageViewTouch != null) {
                // The unedited bitmap is shown only while pressed. If previewBitmap is null, the
                // edited image stays visible.
                if (EditImageActivity.this.previewBitmap != null) {
                  imageViewTouch.setImageBitmap(Bitmap.createBitmap(EditImageActivity.this.previewBitmap));
                }
              }
              // All sticker, text, tag and clipboard layers are hidden so the comparison shows the
              // bare base image. The release branch must restore exactly the same set.
              if (cropPanel != null) {
                cropPanel.hideTextStickerView();
              }
              if (addTagFragment != null) {
                addTagFragment.hideTagLayer();
              }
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

          case 1:
            try {
              if (previewImage != null) {
                previewImage.setImageResource(DrawableIds.compare_normal);
              }
              if (imageViewTouch != null) {
                // On release the edited sourceBitmap is put back. If it is null, the comparison
                // image stays on screen.
                if (EditImageActivity.this.sourceBitmap != null) {
                  imageViewTouch.setImageBitmap(EditImageActivity.this.sourceBitmap);
                }
              }
              if (cropPanel != null) {
                cropPanel.showTextStickerView();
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
        // Returning true on ACTION_DOWN is what makes Android deliver the matching ACTION_UP.
        // Returning false would leave the original image showing.
        return true;
      }

    });
    // The edit layout gets this activity before the content layout is built and added to the
    // container.
    stickerEditLayout = findViewById(ViewIds.sticker_edit_layout);
    stickerEditLayout.setActivity(this);
    // Created in code rather than found by id. The compare touch handler null-checks it because
    // that handler is registered above this line.
    stickerContentLayout = new FontStickerContentLayout(this);
    // -1 is MATCH_PARENT, so the font sticker layer fills the whole container and is centred.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
    params.gravity = Gravity.CENTER;
    stickerContainer.addView(stickerContentLayout, params);

    // One shared instance is used for the border panel. The tool 1 handler adds it to the
    // container under the tag "Border".
    currentFragment = new BackgroundEditFragment();
    currentFragment.setEditActivity(this);
    bottomPanelContainer = findViewById(ViewIds.bottom_panel_container);
    bottomPanel = findViewById(ViewIds.bottom_panel);
    bottomCloseButton = findViewById(ViewIds.bottom_close_button);
    previewImage2 = findViewById(ViewIds.bottom_confirm_button);
    colorPickerView = findViewById(ViewIds.color_picker_view);

    bottomScrollView2 = findViewById(ViewIds.sticker_tools_scroll_view);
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

    // All filter labels are cleared and the first is highlighted, so filter item 1 appears
    // selected by default.
    resetFilterLabelColors();
    if (ChannelChecker.isVariantA(getPackageName())) {
      bottomLabel1.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
    } else if (ChannelChecker.isVariantL(getPackageName())) {
      bottomLabel1.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
    } else {
      bottomLabel1.setTextColor(getResources().getColor(ColorRes.accent_color));
    }

    // The four sticker handle icons are built here, each paired with the event it triggers.
    BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
        androidx.core.content.a.d(this, DrawableIds.sticker_icon_delete), 0);
    deleteIcon.setIconEvent(new DeleteIconEvent());

    BitmapStickerIcon flipIcon = new BitmapStickerIcon(
        androidx.core.content.a.d(this, DrawableIds.sticker_icon_flip), 3);
    flipIcon.setIconEvent(new FlipIconEvent());

    BitmapStickerIcon flipVerticalIcon = new BitmapStickerIcon(
        androidx.core.content.a.d(this, DrawableIds.sticker_icon_flip_vertical), 2);
    flipVerticalIcon.setIconEvent(new FlipVerticalIconEvent());

    BitmapStickerIcon scaleIcon = new BitmapStickerIcon(
        androidx.core.content.a.d(this, DrawableIds.sticker_icon_scale), 1);
    scaleIcon.setIconEvent(new ScaleIconEvent());

    // The icon list must be set before refreshIcons so the sticker view draws these handles.
    stickerView.setIcons(Arrays.asList(deleteIcon, flipIcon, flipVerticalIcon, scaleIcon));
    stickerView.refreshIcons();
    stickerView.setStickerListener(new StickerView.OnStickerListener() {
      @Override
      public void onStickerDeleted(Sticker sticker) {
        try {
          // Deleting a sticker closes the sticker tool bar through the close button's own handler.
          // This runs the same cleanup as a manual close.
          if (bottomScrollView2.getVisibility() == View.VISIBLE) {
            scrollCloseButton.performClick();
          }
        } catch (Exception e) {
        }
      }

      @Override
      public void onStickerClicked(Sticker sticker) {
        try {
          stickerView.setShowBorder(true);
          stickerView.setShowIcons(true);
          // The sticker tool bar opens only in edit mode 0. Borders and icons are shown in every
          // mode.
          if (editMode == 0) {

            bottomScrollView2.setVisibility(View.VISIBLE);
            if (overlayLayout != null) {
              // The compare button is hidden while the sticker tool bar is open. The close button
              // shows it again.
              overlayLayout.setVisibility(View.GONE);
            }

            // While the border panel is open, its sliders are reloaded from the newly clicked
            // sticker's border width and corner radius.
            if (bottomPanelContainer.getVisibility() == View.VISIBLE) {
              // A sticker whose drawable is not a FilteredImageDrawable throws here. The catch
              // below swallows it, and no panel is updated.
              FilteredImageDrawable filteredImageDrawable =
                  (FilteredImageDrawable) sticker.getDrawable();
              if (filteredImageDrawable != null) {
                if (currentFragment != null) {
                  currentFragment.setPrimaryProgress(filteredImageDrawable.getBorderWidth());
                  currentFragment.setSecondaryProgress(filteredImageDrawable.getCornerRadius());
                }
                // Alpha-mask stickers get no adjust panel. All other stickers show it.
                if (filteredImageDrawable.isAlphaMask()) {
                  if (currentFragment != null) {
                    currentFragment.hideAdjustPanel();
                  }
                } else {
                  if (currentFragment != null) {
                    currentFragment.showAdjustPanel();
                  }
                }
              }
            }
          }

          // While the filter row is open, its highlight is moved to the clicked sticker's filter.
          if (bottomScrollView.getVisibility() == View.VISIBLE) {
            FilteredImageDrawable filteredImageDrawable =
                (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
            // Filter types 0 to 6 map to items 1 to 7. performClick also writes the same type back
            // and redraws. Any other type leaves the row unchanged.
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

      @Override
      public void onBlankTouched() {
        // Touching empty canvas drops the selection handles and closes the sticker tool bar the
        // same way a delete does.
        try {
          stickerView.setShowBorder(false);
          stickerView.setShowIcons(false);

          if (bottomScrollView2.getVisibility() == View.VISIBLE) {
            scrollCloseButton.performClick();
          }
        } catch (Exception e) {
        }
      }

      @Override
      public void onStickerMoved(Sticker sticker) {
      }
    });

    // Closes the color picker without applying the chosen color.
    bottomCloseButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        colorPickerView.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        resetToolItemColors();
      }
    });

    previewImage2.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The color is read before the try, so it is taken even if applying fails.
        int selectedColor = colorPickerView.getColor();

        try {
          // A value of 0 means no border width was chosen. It becomes 25, and the slider is moved
          // to match so the panel shows what was applied.
          if (currentModeIndex == 0) {
            currentModeIndex = 25;
            if (currentFragment != null) {
              currentFragment.setPrimaryProgress(25);
            }
          }
          // A value of 0 means no corner radius was chosen. It becomes 150, and the slider is
          // moved to match.
          if (screenHeight == 0) {
            screenHeight = 150;
            if (currentFragment != null) {
              currentFragment.setSecondaryProgress(150);
            }
          }
          // Applies the static values to the current sticker. Because they are static, the last
          // choices carry over to the next sticker and the next activity.
          updateStickerState(currentModeIndex, screenHeight, hasPendingChanges, selectedColor,
              stickerBitmap);
        } catch (Exception e) {
        }
        // The picker closes whether or not applying succeeded.
        colorPickerView.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        resetToolItemColors();
      }
    });

    // Shared close for the sticker tool bar. It is also run by delete, blank touch and remove so
    // that every exit resets the same state.
    scrollCloseButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          // Both sticker panels and the tool bar are hidden together, so none stays open after the
          // sticker is deselected.
          bottomPanelContainer.setVisibility(View.GONE);
          bottomScrollView.setVisibility(View.GONE);
          bottomScrollView2.setVisibility(View.GONE);
          stickerView.setShowBorder(false);
          stickerView.setShowIcons(false);
          resetToolItemColors();

          // The compare button comes back here because onStickerClicked hides it.
          if (overlayLayout != null) {
            overlayLayout.setVisibility(View.VISIBLE);
          }

          // Scrolling back to the start means the bar opens at its first tool next time.
          bottomScrollView2.scrollTo(0, 0);
        } catch (Exception e) {
        }
      }
    });

    // Border tool toggle. A second tap closes the panel, and the panel and the filter row are
    // never open together.
    toolItemLayout1.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          // A second tap closes the border panel and clears the highlight, acting as a toggle.
          if (bottomPanelContainer.getVisibility() == View.VISIBLE) {
            bottomPanelContainer.setVisibility(View.GONE);
            resetToolItemColors();
            return;
          }

          // The filter row and the border panel share the bottom area, so the row is hidden before
          // the panel opens.
          if (bottomScrollView.getVisibility() == View.VISIBLE) {
            bottomScrollView.setVisibility(View.GONE);
          }

          bottomPanelContainer.setVisibility(View.VISIBLE);
          FragmentManager fragmentManager = EditImageActivity.this.getSupportFragmentManager();
          int containerId = ViewIds.bottom_panel_container;

          // The fragment is added only when the container is empty, u1() is false and no fragment
          // tagged "Border" exists. This stops repeated taps from adding it twice.
          if (fragmentManager.findFragmentById(containerId) == null
              && !currentFragment.u1()
              && EditImageActivity.this.getSupportFragmentManager().findFragmentByTag("Border") == null) {
            try {
              fragmentManager.d0();
              fragmentManager.k()
                  .c(containerId, currentFragment, "Border")
                  .i();
            } catch (Exception e) {
            }
          }
          // Highlight order matters: all tool items are reset first, then this item is colored
          // with the variant's accent.
          resetToolItemColors();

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

          // Waiting 200 ms gives the just-added fragment time to build its views before its
          // sliders are set. The code inside runs outside this try block.
          getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (stickerView != null) {
                FilteredImageDrawable filteredImageDrawable =
                    (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();

                if (filteredImageDrawable != null) {
                  if (currentFragment != null) {
                    currentFragment.setPrimaryProgress(filteredImageDrawable.getBorderWidth());
                    currentFragment.setSecondaryProgress(filteredImageDrawable.getCornerRadius());
                  }
                  if (filteredImageDrawable.isAlphaMask()) {
                    if (currentFragment != null) {
                      currentFragment.hideAdjustPanel();
                    }
                  } else {
                    if (currentFragment != null) {
                      currentFragment.showAdjustPanel();
                    }
                  }
                }
              }

              // The options panel is shown even when no drawable could be read.
              if (currentFragment != null) {
                currentFragment.showOptionsPanel();
              }
            }
          }, 200);

        } catch (Exception e) {
          Toast2.makeText(EditImageActivity.this, StringRes.error_occurred, 0).show();
        }
      }
    });

    // Opens the shape clipboard screen for the current sticker.
    bottomToolsLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          if (bottomPanelContainer.getVisibility() == View.VISIBLE) {
            bottomPanelContainer.setVisibility(View.GONE);
          }
          if (bottomScrollView.getVisibility() == View.VISIBLE) {
            bottomScrollView.setVisibility(View.GONE);
          }
          resetToolItemColors();

          // Bitmaps are passed through static setters rather than the Intent. They must be set
          // before startActivity so the new screen finds them.
          ClipboardShapeActivity.setBlankBitmap(copyMainBitmap());
          ClipboardShapeActivity.setSourceBitmap(getStickerBitmap());

          Intent intent = new Intent(EditImageActivity.this, ClipboardShapeActivity.class);
          // Passes the sticker view's current shape selection so the shape screen opens on the
          // same item.
          intent.putExtra("select_position", stickerView.getShapeItemSelectPosition());
          startActivity(intent);

          overridePendingTransition(AnimRes.clipboard_enter, 0);
        } catch (Exception e) {
          Toast2.makeText(EditImageActivity.this, StringRes.error_occurred, 0).show();
        }
      }
    });

    toolItemLayout3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          if (bottomPanelContainer.getVisibility() == View.VISIBLE) {
            bottomPanelContainer.setVisibility(View.GONE);
          }
          if (bottomScrollView.getVisibility() == View.VISIBLE) {
            bottomScrollView.setVisibility(View.GONE);
          }

          resetToolItemColors();

          // Marks this cutout entry as not coming from the sticker flow, before the cutout screen
          // starts.
          PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).edit()
              .putBoolean("is_enter_from_sticker", false).apply();

          FilteredImageDrawable filteredImageDrawable =
              (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
          // The cutout screen receives new bitmaps built from the sticker drawable. Both are set
          // before launch because they are read from static fields.
          CutOutEditActivity.sourceBitmap =
              Bitmap.createBitmap(filteredImageDrawable.getFrame());
          CutOutEditActivity.previewBitmap =
              Bitmap.createBitmap(filteredImageDrawable.getBitmap());
          // targetSize is reset to 0 for this entry. The dirty flag is cleared before the screen
          // starts.
          CutOutEditActivity.targetSize = 0;

          BitmapLoader.dirtyFlag = false;

          Intent intent = new Intent(EditImageActivity.this, CutOutEditActivity.class);
          startActivity(intent);
          overridePendingTransition(AnimRes.cutout_enter, 0);
        } catch (Exception | OutOfMemoryError e) {
          Toast2.makeText(EditImageActivity.this, StringRes.error_occurred, 0).show();
        }
      }
    });

    // Filter tool toggle. It opens the filter row with the current sticker's filter highlighted.
    toolItemLayout4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // A second tap closes the filter row and clears the highlight.
          if (bottomScrollView.getVisibility() == View.VISIBLE) {
            bottomScrollView.setVisibility(View.GONE);
            resetToolItemColors();
            return;
          }

          // Only one of the border panel and the filter row is open at a time.
          if (bottomPanelContainer.getVisibility() == View.VISIBLE) {
            bottomPanelContainer.setVisibility(View.GONE);
          }

          resetToolItemColors();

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

          // The row is made visible before the highlight sync below, so the clicked item's label
          // is shown colored.
          bottomScrollView.setVisibility(View.VISIBLE);

          FilteredImageDrawable filteredImageDrawable =
              (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
          // Same mapping as in onStickerClicked: filter type N selects item N+1. This also
          // reapplies the type and redraws.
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
          Toast2.makeText(EditImageActivity.this, StringRes.error_occurred, 0).show();
        }
      }
    });

    // Bring forward: the sticker moves one step up the layer order.
    toolItemLayout5.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          resetToolItemColors();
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

          // The sticker list order is the layer order, with the last index on top.
          int currentIndex = stickerView.stickers
              .indexOf(stickerView.getCurrentSticker());

          int stickerCount = stickerView.stickers.size();
          // With no stickers, indexOf gives -1 and size minus 1 is also -1, so the toast shows
          // instead of a swap.
          if (currentIndex == stickerCount - 1) {
            Toast2.makeTextFromString(
                EditImageActivity.this, "Already at the top", 0).show();
          } else {
            // Swaps with the next entry, moving the sticker one layer up.
            stickerView.swapLayers(currentIndex, currentIndex + 1);
          }
        } catch (Exception e) {
          Toast2.makeText(
              EditImageActivity.this, StringRes.error_occurred, 0).show();
        }
      }
    });

    // Send backward: the sticker moves one step down the layer order.
    toolItemLayout6.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          resetToolItemColors();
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
          int currentIndex = stickerView.stickers
              .indexOf(stickerView.getCurrentSticker());
          // Index 0 is the bottom layer, so there is nothing below it.
          if (currentIndex == 0) {
            Toast2.makeTextFromString(
                EditImageActivity.this, "Already at the bottom", 0).show();
          } else {
            // Swaps with the previous entry, moving the sticker one layer down.
            stickerView.swapLayers(currentIndex, currentIndex - 1);
          }
        } catch (Exception e) {
          Toast2.makeText(EditImageActivity.this, StringRes.error_occurred, 0).show();
        }
      }
    });

    // Deletes the current sticker, then closes the tool bar so no panel stays bound to a removed
    // sticker.
    toolItemLayout7.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Removal runs before the close, so the close handler resets the UI after the sticker is
        // gone.
        if (stickerView != null) {
          stickerView.removeCurrentSticker();
        }
        if (scrollCloseButton != null) {
          scrollCloseButton.performClick();
        }
      }
    });

    absorbColorView = findViewById(ViewIds.absorb_color_view);
    // A color picked by the absorb tool is forwarded to the VignetteFragment instance. It is
    // dropped if that fragment is null.
    absorbColorView.setAbsorColorListener(new AbsorbColorView.OnAbsorbColorListener() {
      public void onColorAbsorbed(int color) {
        if (bottomFragment2 != null) {
          bottomFragment2.applyColor(color);
        }
      }
    });

    // Filter item N sets filter type N-1 on the current sticker. Items 1 to 7 cover types 0 to 6,
    // matching the switches above.
    bottomItemLayout1.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          // Labels are reset before one is colored, so exactly one filter label is highlighted.
          resetFilterLabelColors();

          if (ChannelChecker.isVariantA(getPackageName())) {
            bottomLabel1.setTextColor(getResources().getColor(ColorRes.accent_color_variant_a));
          } else if (ChannelChecker.isVariantL(getPackageName())) {
            bottomLabel1.setTextColor(getResources().getColor(ColorRes.accent_color_variant_l));
          } else {
            bottomLabel1.setTextColor(getResources().getColor(ColorRes.accent_color));
          }

          // With no current sticker, or a drawable of another type, this throws and the error
          // toast shows. The filter is left unchanged.
          FilteredImageDrawable filteredImageDrawable =
              (FilteredImageDrawable) stickerView.getCurrentSticker().getDrawable();
          filteredImageDrawable.setFilterType(0);

          // The sticker view must be invalidated to redraw with the new filter type.
          stickerView.invalidate();
        } catch (Exception e) {
          Toast2.makeText(EditImageActivity.this, StringRes.error_occurred, 0).show();
        }
      }
    });

    // Filter item 2 sets filter type 1.
    bottomItemLayout2.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          resetFilterLabelColors();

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
          Toast2.makeText(EditImageActivity.this, StringRes.error_occurred, 0).show();
        }
      }
    });

    // Filter item 3 sets filter type 2.
    bottomItemLayout3.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          resetFilterLabelColors();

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
          Toast2.makeText(EditImageActivity.this, StringRes.error_occurred, 0).show();
        }

      }
    });

    // Filter item 4 sets filter type 3.
    bottomItemLayout4.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          resetFilterLabelColors();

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
          Toast2.makeText(EditImageActivity.this, StringRes.error_occurred, 0).show();
        }

      }
    });

    // Filter item 5 sets filter type 4.
    bottomItemLayout5.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          resetFilterLabelColors();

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
          Toast2.makeText(EditImageActivity.this, StringRes.error_occurred, 0).show();
        }

      }
    });

    // Filter item 6 sets filter type 5.
    bottomItemLayout6.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          resetFilterLabelColors();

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
          Toast2.makeText(EditImageActivity.this, StringRes.error_occurred, 0).show();
        }
      }
    });

    // Filter item 7 sets filter type 6, the highest type the sync switches handle.
    bottomItemLayout7.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        try {
          resetFilterLabelColors();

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
          Toast2.makeText(EditImageActivity.this, StringRes.error_occurred, 0).show();
        }
      }
    });
  }
}
