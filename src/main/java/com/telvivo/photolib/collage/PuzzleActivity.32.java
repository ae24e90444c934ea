package com.telvivo.photolib.collage;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.bitmap.BitmapLoader;
import com.base.common.loading.RotateLoading;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.collage.clipimg.crop.CropImageActivity;
import com.brinelin.imageeditlibrary.editimage.fragment.AddTextFragment;
import com.telvivo.photolib.collage.fragment.BackgroundFragment;
import com.telvivo.photolib.collage.editor.ColorAdjustFragment;
import com.telvivo.photolib.collage.editor.FontPanelFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.fragment.LayerFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.fragment.StickerFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.fragment.panel.AdjustFragment;
import com.telvivo.photolib.collage.fragment.panel.BorderFragment;
import com.telvivo.photolib.collage.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.fragment.panel.FilterFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.listener.EditListener;
import com.telvivo.photolib.collage.listener.ViewActionListener;
import com.telvivo.photolib.collage.photoview.PhotoTouchAttacher;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.EventHelper;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.elder.TemplateLoadingView;
import com.elder.utils.NameUtils;
import com.image.singleselector.file.ImageUtil;
import net.http.request.HttpManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity hosting the collage editor. It implements the listener interfaces of its fragments and
 * canvas views so that they all call back here. allViews lists every view added onto canvasLayout,
 * in the order added. stickerViews and videoViews hold the same objects split by type.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.Listener, SeekBar.OnSeekBarChangeListener,
        ToolTabsFragment.Listener, ImageToolFragment.Listener, FilterFragment.Listener, PhotoPickFragment.PhotoPickListener,
        ImageToolsFragment.ImageToolsListener, ToolbarFragment.ToolbarListener,
        BottomBarFragment.BottomBarListener, CollageEditFragment.Listener, AdjustFragment.Listener,
        EditListener, ViewActionListener,
        VideoTextureView.VideoActionListener, BorderFragment.Listener, PhotoTouchAttacher.OnTapListener,
        BackgroundFragment.Listener, EditToolbarFragment.ToolbarListener, StickerFragment.Listener,
        EventHelper.Callback, LayerFragment.Listener {

    private View cutoutLabel;
    private boolean isBlank;
    public FrameLayout confirmLayout;
    private Bitmap cropSourceBitmap;
    private boolean fromNetPicture;
    public View bottomPanel;
    public ArrayList<StickerView> stickerViews;
    private FrameLayout bottomPanel2;
    private int mode;
    private ArrayList<VideoTextureView> videoViews;
    private boolean fromColor;
    ArrayList<View> allViews;
    private boolean hasPendingChanges;
    public String currentPath;
    public StickerView newSticker;
    public PuzzleView puzzleView;
    private LinearLayout bottomPanel3;
    public AddTextFragment textFragment;
    private MaterialFragment adjustFragment;
    private boolean borderVisible;
    private ToolTabsFragment collageFragment;
    private View selectedView;
    private SeekBar transparencySeekBar;
    LinearLayout loadingLayout;
    private TextView transparencyValueText;
    private ColorAdjustFragment frameFragment;
    private boolean isFirstLaunch;
    public FreePathView freePathView;
    public Bitmap croppedBitmap;
    private View maskView;
    private FontPanelFragment dynamicController;
    public LinearLayout bottomLayout;
    public TemplateLoadingView loadingView;
    private ImageToolFragment editController;
    private boolean hasPendingAlignment;
    private FrameLayout.LayoutParams layoutParams;
    String lastPath;
    private WebView webView;
    private LinearLayout bottomLayout2;
    private LinearLayout collapseLayout;
    private View overlayView;
    private ImageView backgroundImage;
    private FrameLayout contentFrame;
    public RatioFrameLayout canvasLayout;
    private RecyclerView recyclerView;
    private ControlButtonView controlButtonView;
    private RadioButton cropTab;
    public LinearLayout bottomLayout3;
    private PhotoPickFragment photoPickFragment;
    private CollageEditFragment colorPanel;
    private int pictureId;
    public RotateLoading loadingView2;
    public TextView titleText;
    private boolean dragLocked = false;
    private int activeIndex = -1;
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    public Stack<View> undoStack = new Stack<>();
    public Matrix embedMatrix = new Matrix();
    private boolean addStickerText = false;
    private boolean fromTemplate = false;

    /**
     * Every back press is consumed. The checks run from the loading state inward to the innermost
     * open panel, and only the first that matches acts. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does nothing while the loading layout is shown.
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                return true;
            }
            if (loadingView != null && loadingView.isLoading()) {// back while a template is loading: cancel and leave
                HttpManager.getInstance().cancelAll();// cancel http request
                finish();
                overridePendingTransition(0, AnimIds.activityExit);
                return true;
            }
            if (bottomPanel3.getVisibility()== View.VISIBLE){
                bottomPanel3.setVisibility(View.GONE);
                return true;
            }
            // Edit mode is cleared on every sticker, text and video view before any panel is
            // closed, so the early returns below also leave no view in edit state.
            for(int i = 0; i < allViews.size(); i++){
                 if (allViews.get(i) instanceof StickerView){
                     ((StickerView) allViews.get(i)).setEdit(false);
                 } else if (allViews.get(i) instanceof StickerTextView) {
                     ((StickerTextView) allViews.get(i)).setEdit(false);
                 } else if (allViews.get(i) instanceof VideoTextureView) {
                     ((VideoTextureView) allViews.get(i)).setEdit(false);
                 }
            }
            if(overlayView.getVisibility() == View.VISIBLE) {
                overlayView.setVisibility(View.GONE);
                return true;
            } else if(bottomLayout3 != null && bottomLayout3.getVisibility() == View.VISIBLE) {
                bottomLayout3.setVisibility(View.GONE);
                collapseLayout.setBackgroundResource(ResourceIds.collapseBackground);
                return true;
            } else if(bottomPanel.getVisibility() == View.VISIBLE) {
                // Only one action runs, picked in this order: ImageUtil.isReady, then
                // ImageUtil.isBusy, then absorb mode, else confirm. If both flags are set, only
                // the panel is hidden.
                if (ImageUtil.isReady){
                    adjustFragment.hidePanel();
                }else if(ImageUtil.isBusy){
                    adjustFragment.hideSearchResults();
                }else if (controlButtonView.isAbsorbMode()){
                    cutoutLabel.performClick();
                }else
                confirmLayout.performClick();
                return true;
            } else if(!borderVisible && bottomPanel2.getVisibility() != View.VISIBLE) {
                if (webView != null && webView.getVisibility() == View.VISIBLE){
                    webView.setVisibility(View.GONE);
                    showTermsDialog();
                    return true;
                }
                dragLocked = true;
                saveTemplateDraft(true);
            } else {
                controlButtonView.setMultipleMode(false);
                if (controlButtonView.getSingleChoice()){
                    controlButtonView.setGroupMode(false);
                }
                onHandlingViewSelected(null);
                hideBottomPanelAndClear();
                showGroupPanel();
            }
            return true; // handled
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the transparency bar acts, and only while a StickerView is selected. Progress is passed
     * unchanged as the transparency, so its range is the bar's max.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (selectedView instanceof StickerView) {
            if (seekBar == transparencySeekBar) {
                String msg = "onProgressChanged: progress = " + progress;
                ((StickerView) selectedView).setTransparency(progress);
                ((StickerView) selectedView).invalidate();
                transparencyValueText.setText(String.valueOf(progress));
            }
        }

    }

    /**
     * Coming back from another activity switches off edit mode on sticker and text views and all
     * border and outline drawing. Video views keep their state here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        hideCameraPreview();

        if (allViews.size() > 0) {
            for (int i = 0; i < allViews.size(); i++) {
                if (allViews.get(i) instanceof StickerView) {
                    ((StickerView) allViews.get(i)).setEdit(false);
                } else if (allViews.get(i) instanceof StickerTextView) {
                    ((StickerTextView) allViews.get(i)).setEdit(false);
                }
            }
        }

        if (puzzleView != null) {
            puzzleView.setNeedDrawBorder(false);
            puzzleView.setNeedDrawOuterBorder(false);
            puzzleView.setNeedDrawWhiteBorder(false);
        }

        if (freePathView != null) {
            freePathView.setNeedDrawPathBorder(false);
            freePathView.setNeedDrawOuterBorder(false);
            freePathView.setNeedDrawRedLine(false);
            freePathView.setNeedDrawWhiteBorder(false);
        }
    }

    /**
     * Picks up results that other screens leave behind in files, preferences and ImageUtil static
     * flags. Each one is removed or reset after use so that a later resume does not apply it
     * again. Any exception skips every step after it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try{
            // temp.jpg is copied to a uniquely named file and then deleted in the finally block,
            // even when the copy fails.
            String dstPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp.jpg";
            File file = new File(dstPath);
            if (file.exists()) {
                String targetPath = getExternalFilesDir("ResumePicture").getAbsolutePath() + NameUtils.newFileName() + ".jpg";
                try {
                    //复制源文件
                    FileChannel inputChannel = new FileInputStream(file).getChannel();
                    FileChannel outputChannel = new FileOutputStream(targetPath).getChannel();
                    outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
                    inputChannel.close();
                    outputChannel.close();
                } catch (IOException e) {
                } finally {
                    file.delete();
                }

                // With a sticker selected, the image replaces its bitmap. Otherwise it is added as
                // a new image only when the title reads "Add Image".
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).initStickerWithBitmap(this, BitmapFactory.decodeFile(targetPath));
                    ((StickerView) selectedView).setPictureResource(targetPath);
                } else {

                    if ("Add Image".contentEquals(titleText.getText())) {
                        currentPath = targetPath;
                        addImageFromPath(targetPath);
                    }
                }
            }

            final String shapeResultPath = PreferenceManager.getDefaultSharedPreferences(this).getString("image_shape_result_file_path", null);
            if (shapeResultPath != null) {
                try {
                    Bitmap resultBitmap = BitmapFactory.decodeFile(shapeResultPath);
                    if (selectedView instanceof StickerView) {
                        croppedBitmap = Bitmap.createBitmap(resultBitmap);
                        editController.applyBitmap(croppedBitmap, getSelectedFilterIndex());
                        float[] floatArray = ((StickerView) selectedView).getPoints();
                        // Edge lengths of the sticker's corner points: point 1 is (x0,y0), point 2
                        // is (x2,y2), point 4 is (x6,y6). For points (0,0),(300,0),…,(0,200),
                        // distance12 is 300 and distance14 is 200.
                        float distance12 = (float) Math.sqrt(Math.abs(floatArray[2] - floatArray[0]) * Math.abs(floatArray[2] - floatArray[0]) + Math.abs(floatArray[3] - floatArray[1]) * Math.abs(floatArray[3] - floatArray[1]));//1和2的距离
                        float distance14 = (float) Math.sqrt(Math.abs(floatArray[6] - floatArray[0]) * Math.abs(floatArray[6] - floatArray[0]) + Math.abs(floatArray[7] - floatArray[1]) * Math.abs(floatArray[7] - floatArray[1]));//1和4的距离
                        // Defaults to mask 0 when no position was stored.
                        int maskItemPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("image_shape_select_position", 0);
                        ((StickerView) selectedView).setMaskItemSelectPosition(maskItemPosition);
                        ((StickerView) selectedView).replaceStickerBitmap(resultBitmap, shapeResultPath, distance12, distance14);
                        selectedView.invalidate();
                        controlButtonView.invalidate();
                        onHandlingViewSelected(selectedView);
                    }
                } catch (Exception e) {
                }
                // Cleared even when decoding threw, so a shape result is applied at most once.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("image_shape_result_file_path", null).apply();
            }

            // A cutout result goes one of three ways. With isDragging it resizes the selected
            // sticker. With hasStorage it is added as a new image. Otherwise it is saved. The temp
            // file is deleted in all three cases.
            String cutoutPath = getFilesDir().getAbsolutePath() + File.separator + "cutout_temp.png";
            if (FileUtil.isFileExists(cutoutPath)) {
                Bitmap cutoutBitmap = BitmapLoader.loadScaledBitmap(this, cutoutPath);
                // Each flag is reset before it is acted on, so it fires once.
                if (ImageUtil.isDragging) {
                    ImageUtil.isDragging = false;

                    ((StickerView) selectedView).resizeToBitmap(cutoutBitmap);
                    ((StickerView) selectedView).setEmbedMatrix(embedMatrix);
                    if (colorPanel != null) {
                        colorPanel.updateMirrorState(false);
                    }
                } else if (ImageUtil.hasStorage) {
                    ImageUtil.hasStorage = false;
                    if (bottomLayout != null) {
                        bottomLayout.performClick();
                    }
                    if (bottomLayout3.getVisibility() == View.VISIBLE) {
                        hideOptionsLayout();
                    }
                    // The millisecond timestamp in the name keeps repeated cutouts from
                    // overwriting each other in the erase folder.
                    String destPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "erase" + File.separator + System.currentTimeMillis() + ".png";
                    FileUtil.copyFile(cutoutPath, destPath);

                    // Add image directly to canvas
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentPath = destPath;
                            addImageFromPath(destPath);
                        }
                    }, 500);
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((StickerView) selectedView).setPolyToPoly(ImageUtil.scratchBuffer);
                            controlButtonView.invalidate();
                            // A non-zero retryCount moves the view to allViews.size() - 1 -
                            // retryCount. With 5 views and retryCount 2, that is index 2.
                            if (ImageUtil.retryCount != 0){
                                moveViewLayer(allViews.size() - 1 - ImageUtil.retryCount);
                            }
                        }
                    }, 600);
                } else {
                    saveBitmapAsync(cutoutBitmap, false);
                }
                FileUtil.deleteFile(cutoutPath);
            }else {
                // With no cutout file, stale flags are still cleared so they cannot act on a later
                // resume.
                if (ImageUtil.isDragging) {
                    ImageUtil.isDragging = false;
                    if (colorPanel != null) {
                        colorPanel.updateMirrorState(false);
                    }
                }
                if (ImageUtil.hasStorage) {
                    ImageUtil.hasStorage = false;
                }
            }
            // Video mode resets the same state as a fresh add, takes the path from
            // ImageUtil.videoPath and then locks dragging.
            if (ImageUtil.isVideoMode) {
                fromNetPicture = false;
                fromColor = false;
                currentPath = ImageUtil.videoPath;
                mode = 0;
                cropSourceBitmap = null;
                addImageFromPath(currentPath);
                setDragLocked(true);
            }

            final String cropFilePath = PreferenceManager.getDefaultSharedPreferences(this).getString("final_crop_image_path", null);
            // The crop result becomes the background, and the preference is cleared so it is
            // applied once.
            if (cropFilePath != null) {
                setBackgroundFromPath(cropFilePath, false);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("final_crop_image_path", null).apply();
            }
            // isDone is set whenever recent paths exist. It is never cleared here.
            if (ImageUtil.recentPaths.size() > 0){
                ImageUtil.isDone = true;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The controller fragment is added only on the first start. The flag is cleared even if
        // the commit throws, so no retry happens. Later starts only hide the mask view.
        if (isFirstLaunch) {
            try {
                fragmentManagerHolder().beginTransaction().add(ViewIds.fragmentContainer, dynamicController).commit();
            } catch (Exception ignored) {
            }
            isFirstLaunch = false;
        } else {
            maskView.setVisibility(View.GONE);
        }

        if (isBlank) {
            isBlank = false;
        }
    }

    /**
     * Opens the text panel for the selected text view or sticker. The style is broadcast before
     * the fragment is shown. setPackage keeps the broadcast inside this app. When neither type is
     * selected, only the scroll runs.
     */
    @Override
    public void onDuplicate() {
        if (selectedView instanceof StickerTextView) {
            try {
                bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();
                confirmLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("Edit Text");
                textFragment.setSelectedIndex(3);
                final StickerTextView v = (StickerTextView) selectedView;
                Intent intent = new Intent("receiver_addtextfragment");
                intent.setPackage(getPackageName());
                intent.putExtra("align", v.getAlign());
                intent.putExtra("isBold", v.getIsBold());
                intent.putExtra("isUnderLine", v.getIsUnderLine());
                intent.putExtra("isDeleteLine", v.getIsDeleteLine());
                intent.putExtra("skewX", v.getSkewX());
                intent.putExtra("fontSize", v.getFontSize());
                intent.putExtra("letterSpacing", v.getLetterSpacing());
                intent.putExtra("spacingMult", v.getspacingMult());
                intent.putExtra("shadowRadius", v.getShadowRadius());
                intent.putExtra("shadowX", v.getShadowX());
                intent.putExtra("shadowY", v.getShadowY());
                intent.putExtra("shadowColor", v.getShadowColor());
                intent.putExtra("strokeSize", v.getStrokeSize());
                intent.putExtra("strokeColor", v.getStrokeColor());
                intent.putExtra("bendingValue", v.getBendingValue());
                intent.putExtra("bendingValueOffsetX", v.getBendingOffsetXValue());
                intent.putExtra("bendingValueOffsetY", v.getBendingOffsetYValue());
                intent.putExtra("backgroundColor", v.getTextBackgroundColor());
                intent.putExtra("backgroundAlpha", v.getTextBackgroundAlpha());
                intent.putExtra("bgCornerRadius", v.getTextBgCornerRadius());
                sendBroadcast(intent);
                showFragment(textFragment);
                textFragment.onPanelHidden();
                textFragment.showTextEditor(v);
            } catch (Exception ignored) {
            }
        } else if (selectedView instanceof StickerView) {
            try {
                bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();
                confirmLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("Edit Text");
                textFragment.setSelectedIndex(3);
                final StickerView v = (StickerView) selectedView;
                Intent intent = new Intent("receiver_addtextfragment");
                intent.setPackage(getPackageName());
                intent.putExtra("align", v.getSticker().getAlign());
                intent.putExtra("isBold", v.getSticker().isBold());
                intent.putExtra("isUnderLine", v.getSticker().isUnderLine());
                intent.putExtra("isDeleteLine", v.getSticker().isDeleteLine());
                intent.putExtra("skewX", v.getSticker().getSkewX());
                intent.putExtra("fontSize", v.getSticker().getFontSize());
                intent.putExtra("letterSpacing", v.getSticker().getLetterSpacing());
                intent.putExtra("spacingMult", v.getSticker().getSpacingMult());
                intent.putExtra("shadowRadius", v.getSticker().getShadowRadius());
                intent.putExtra("shadowX", v.getSticker().getShadowX());
                intent.putExtra("shadowY", v.getSticker().getShadowY());
                intent.putExtra("shadowColor", v.getSticker().getShadowColor());
                intent.putExtra("strokeSize", v.getSticker().getStrokeSize());
                intent.putExtra("strokeColor", v.getSticker().getStrokeColor());
                intent.putExtra("bendingValue", v.getSticker().getBendingValue());
                intent.putExtra("bendingValueOffsetX", v.getSticker().getBendingOffsetX());
                intent.putExtra("bendingValueOffsetY", v.getSticker().getBendingOffsetY());
                sendBroadcast(intent);
                showFragment(textFragment);
                textFragment.onPanelHidden();
                textFragment.showStickerEditor(v);
            } catch (Exception ignored) {
            }
        }
        scrollToShowView();
    }

    /**
     * Reselects the given view, reloads it into the text editor and rebroadcasts the style.
     */
    @Override
    public void onTextDeleted(StickerTextView deletedView) {
        onHandlingViewSelected(deletedView);
        textFragment.showTextEditor(deletedView);
        textFragment.refreshTextInput();
        broadcastTextStyle();
    }

    /**
     * Adds a video view on top of the canvas and registers it in allViews and videoViews. The tag
     * joins the current milliseconds and the path, so adding the same file twice gives different
     * tags. Returns null on any failure.
     */
    public VideoTextureView addVideoView(String path, float[] mtx, int textureLeft, int textureTop, float textureScale, float textureDegree) {
        try {
            VideoTextureView textureView = new VideoTextureView(this, path);
            textureView.setButtonsMatrix(mtx);
            textureView.setRecover(true);
            textureView.setTextureLeft(textureLeft);
            textureView.setTextureTop(textureTop);
            textureView.setTextureScale(textureScale);
            textureView.setTextureDegree(textureDegree);
            textureView.setTag(System.currentTimeMillis()+path);
            textureView.setVideoActionListener(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            canvasLayout.addView(textureView, params);
            allViews.add(textureView);
            videoViews.add(textureView);
            return textureView;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the image scaled, applies the requested mirrors to a copy and hands that bitmap to
     * CropImageActivity through its static setter. The path goes in as an extra. The result
     * returns with request code 3. A null path does nothing.
     */
    public void openCropPage(Uri uri, String path, boolean hFlip, boolean vFlip) {
        if (path == null) return;
        Bitmap originalBitmap = BitmapLoader.loadScaledBitmap(this, path);
        Bitmap bmp = originalBitmap;
        if (hFlip) {
            Matrix matrix = new Matrix();
            // Scale -1 about the centre mirrors left to right. Applying both flips gives a 180°
            // turn.
            matrix.postScale(-1, 1, bmp.getWidth() / 2, bmp.getHeight() / 2);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
        if (vFlip) {
            Matrix matrix = new Matrix();
            matrix.postScale(1, -1, bmp.getWidth() / 2, bmp.getHeight() / 2);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
        CropImageActivity.setSourceBitmap(bmp);

        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("input_path", path);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onApply() {
        showFragment(frameFragment);
        frameFragment.resizeView();
    }

    @Override
    public void onActionQ() {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Edit Collage");
        showFragment(collageFragment);
        collageFragment.resetHeight();
        collageFragment.showColorTab();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Creates a sticker from a bitmap. Non-background stickers are put on the canvas and selected.
     * Stickers not loaded from a template are recorded for undo.
     */
    public void addStickerFromBitmap(Bitmap bitmap,
                                     String path, float mOffsetX, float mOffsetY, Double rotation, double scaleForAdapterScreen, int transparency, String color,
                                     boolean isBackground, boolean fromNetPhoto, boolean fromTemplate, boolean fromGraph, boolean fromSticker) {
        // Create sticker view
        newSticker = new StickerView(this);
        newSticker.setFromNetPhoto(fromNetPhoto); // Mark as network-loaded sticker
        newSticker.setPictureResource(currentPath);
        newSticker.setScaleForAdapterScreen(scaleForAdapterScreen);
        newSticker.setFirstCreate(true);
        newSticker.setmOffsetX(mOffsetX);
        newSticker.setmOffsetY(mOffsetY);

        newSticker.initStickerWithBitmap(this,bitmap);
        // The path given here replaces the currentPath set before init.
        newSticker.setPictureResource(path);
        newSticker.setOriginalPath(path);
        newSticker.setRotation(rotation.doubleValue());
        newSticker.setFromColor(false);
        newSticker.setFromGraph(fromGraph);
        if (fromGraph){
            // The colour string is parsed only for graph stickers. Color.parseColor throws on text
            // it cannot parse.
            newSticker.setColor(Color.parseColor(color));
        }
        newSticker.setTransparency(transparency);
        newSticker.setIsBackground(isBackground);
        newSticker.setFromTemplate(fromTemplate);
        newSticker.setFromSticker(fromSticker);
        newSticker.setTemplateResource(pictureId);
        newSticker.setTag(newSticker);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        newSticker.setOnStickerActionListener(this);

        // Background stickers are neither added to the canvas nor listed, so the indexOf below
        // gives them -1.
        if (isBackground == false){
            canvasLayout.addView(newSticker, params);
            stickerViews.add(newSticker); // Add to the list
            allViews.add(newSticker);
            loadingView2.h();
            // Auto-select the new sticker
            onHandlingViewSelected(newSticker);
        }
        newSticker.setLastIndex(allViews.indexOf(newSticker));

        // Template stickers are not recorded. A manual add clears undoStack and pushes a copy
        // marked as manually added, which stores the sticker's current index in allViews.
        if (!fromTemplate) {
            // record a copy of the added sticker for undo
            undoStack.clear();
            StickerView recordStickerView = recordStickerView(newSticker);
            recordStickerView.setIsManuallyAdded(true);
            viewHistory.push(recordStickerView);
            ((StickerView) viewHistory.peek()).setLastIndex(allViews.indexOf(newSticker));
        }
    }
}
