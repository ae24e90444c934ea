package com.bramerel.clipboard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.base.common.ads.ChannelChecker;
import com.base.common.imagezoom.ImageViewTouch;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.brinelin.imageeditlibrary.ColorRes;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.bramerel.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Full-screen editor that shows one image over a blurred or transparent background, with sticker,
 * frame and colour panels on top. The static instance holds the most recently initialised
 * activity.
 */
public class ClipboardActivity extends AppCompatActivity {
    public RelativeLayout rootLayout;
    private TextView hintText;
    private ImageView emptyIcon;
    private HorizontalScrollView toolScroll;
    private ImageView doneButton;

    private FrameLayout bgPanel;
    private ClipboardFragment bgFragment;
    
    private FrameLayout borderPanel;
    private ClipboardFragment2 backgroundFragment;
    
    private ClipboardRatioFragment frameMenu;
    private ClipboardFrameFragment effectController;
    
    public ImageViewTouch imageView;
    private FrameLayout filterLayout;
    public ClipboardColorView colorView;
    private ClipboardFrameView frameView;
    private SeekBar opacitySeekBar;
    
    private LinearLayout borderToggleTab, shapeTab, cutOutTab, layerTab, addPhotoTab, bottomRowTwo, bgTab, borderTab, bottomRowFive;
    private ImageView adjustIcon, iconB, iconC, iconD, cancelButton, iconF;
    private TextView adjustLabel, captionTwo, captionThree, titleText, captionFive, captionSix;
    private ImageView actionIconOne, actionIconTwo, actionIconThree, actionIconFour, actionIconFive;
    private TextView actionLabelOne, actionLabelTwo, actionLabelThree, actionLabelFour, actionLabelFive;
    
    private LinearLayout bottomPanel, layerDownTab, deleteTab;
    
    private HorizontalScrollView bottomScroll;
    
    private ImageView backIcon;
    private ImageView colorCancelButton, backgroundImage;
    private TextView rotateValueView;
    
    private FrameLayout panelOne, contentLayout, panelThree, panelFour, panelFive, panelSix, panelSeven;
    private TextView cropLabel, labelTwo, labelThree, formatLabel, labelFive, labelSix, hintLabel;
    
    private FrameLayout cropFrame;
    
    private int cropX, cropY;
    private Bitmap originalBitmap;
    private Bitmap previewBitmap2;
    
    private static boolean fromHomepage = false;
    private String sourcePath;
    
    public FrameLayout canvasContainer;
    public StickerView stickerView;
    
    private RotateLoading loadingView;
    public static ClipboardActivity instance;

    private void initViews() {
        instance = this;
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen centre in pixels, for example 540 by 1170 on a 1080x2340 display.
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
        backgroundFragment.setActivity(this);
        effectController = new ClipboardFrameFragment();
        effectController.setActivity(this);
        frameView = findViewById(ViewIds.frame_view);
        rootLayout = findViewById(ViewIds.root_layout);
        colorCancelButton = findViewById(ViewIds.color_cancel_button);
        backgroundImage = findViewById(ViewIds.background_image);
        colorView = findViewById(ViewIds.color_view);
        rotateValueView = findViewById(ViewIds.rotate_value_view);
        // fromHomepage is static, so it keeps its value across activity instances. Only when it is
        // false is the "file_path" extra read and loaded. Otherwise the empty-state icon is shown
        // and no image is loaded.
        if (!fromHomepage) {
            hintText.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.GONE);
            sourcePath = getIntent().getStringExtra("file_path");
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
        // All labels are set to white first, then cropLabel is overridden with the channel accent
        // colour. Reversing this order would leave cropLabel white. Variant A is checked before
        // variant L.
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
     * Any exception ends the rest of the tinting without being reported, so one missing view
     * leaves every later icon and caption untinted.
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
    
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        return scaleBitmapWithRotation(bitmap, maxWidth, maxHeight, 0);
    }
    
    /**
     * Shrinks a bitmap to fit within maxWidth by maxHeight while keeping its aspect ratio, and
     * never enlarges it. For example, 4000x3000 with limits 1080x1920 becomes 1080x810. Only 90
     * and 270 swap the limits; any other non-zero angle is rotated without swapping.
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
        
        boolean needScale = false;
        if (width <= targetWidth && height <= targetHeight) {
            targetWidth = width;
            targetHeight = height;
        } else {
            // A landscape image wider than the limit is scaled by width. Every other oversized
            // case is scaled by height, so 1000x3000 with limits 1080x1920 becomes 640x1920.
            if (width > height && width > targetWidth) {
                targetHeight = (int) (height * ((float) targetWidth / (float) width));
            } else {
                targetWidth = (int) (width * ((float) targetHeight / (float) height));
            }
            needScale = true;
        }
        
        // Returns the caller's own bitmap, not a copy, when it already fits and is not rotated, so
        // callers must not recycle the input while still using the result.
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
            // Scaling goes first so it acts on the source axes. Rotating first would apply scaleX
            // to the image's rotated height.
            matrix.postScale(scaleX, scaleY);
            
            // 再旋转
            matrix.postRotate(rotationDegrees);
            
            // 创建变换后的Bitmap
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        
        return scaledBitmap;
    }


    
    /**
     * Deletes any existing file at the path first. Returns false for a null or recycled bitmap, or
     * on any I/O or compression exception.
     */
    public static boolean saveJpeg(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) return false;
        File file = new File(path);
        if (file.exists()) file.delete();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * PNG is lossless, so the quality value 100 has no effect here. It follows the same
     * delete-then-write rules as saveJpeg.
     */
    public static boolean savePng(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) return false;
        File file = new File(path);
        if (file.exists()) file.delete();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    public void applyBitmap(Bitmap bitmap) {
        try {
            // Keeps a mutable copy of the input as the unblurred original. The preview below is
            // built separately, so later edits to the preview leave this one untouched.
            originalBitmap = Bitmap.createBitmap(bitmap.copy(bitmap.getConfig(), true));
            if (android.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_transparent_bg", false)) {
                previewBitmap2 = originalBitmap.copy(originalBitmap.getConfig(), true);
                imageView.setImageBitmap(previewBitmap2);
            } else {
                // Blur strength is a quarter of the seek bar progress, using integer division.
                // Progress 0 to 3 gives 0, and 100 gives 25. The blur is taken from the bitmap
                // passed in, not from the copy.
                previewBitmap2 = applyBlur(bitmap, opacitySeekBar.getProgress() / 4);
                imageView.setImageBitmap(previewBitmap2);
            }
            // Runs after the preview is set, so stickers are sized from the bitmap now on screen.
            syncStickerSizeToBitmap();
        } catch (Exception | OutOfMemoryError e) {
            ToastUtils2.makeText(this, StringRes.image_load_error, 0).show();
        }
    }

}
