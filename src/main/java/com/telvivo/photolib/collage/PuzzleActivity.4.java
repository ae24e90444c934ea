package com.telvivo.photolib.collage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.pdf.PdfDocument;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.telvivo.photolib.collage.editor.EffectPanelFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment2;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.StickerTransparencyFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.TextEditFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.editor.TransparencyFragment;
import com.telvivo.photolib.collage.editor.VideoTabFragment;
import com.telvivo.photolib.collage.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.photoview.PhotoViewAttacher;
import com.telvivo.photolib.collage.view.CameraPreview;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.telvivo.photolib.util.AppSettings;
import com.telvivo.photolib.util.ToastUtils2;
import com.common.code.util.FragmentUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.base.common.loading.LoadingDialog;
import com.image.singleselector.file.ImageCopier;
import app.picker.util.DisplayUtils;
import app.picker.util.RomUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 编辑海报的界面
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener, OptionBarFragment.OnOptionChangeListener,
        MaterialFragment2.MaterialCallback, SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener,
        ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener,
        EditMenuFragment.Listener, BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener,
        CollageEditFragment.EditListener, CollageMenuFragment.MenuListener,
        StickerListener, StickerTextListener, VideoTextureView.VideoActionListener,
        EditToolbarFragment.ToolbarListener, PhotoViewAttacher.OnPhotoViewListener,
        ToolbarFragment.ToolbarListener, GroupFragment.GroupListener,
        TemplateFragment.TemplateSelectListener, ItemSwipeCallback.ItemClearListener,
        MaterialFragment.ElementCallback {

    float ratio;
    private View absorbButton;
    public FrameLayout confirmLayout;
    float canvasWidth;
    float canvasHeight;
    public View bottomPanel;
    public ArrayList<StickerView> stickerViews;// 贴纸集合
    private ArrayList<VideoTextureView> videoViews;// 视频集合
    ArrayList<View> allViews; // view集合
    private boolean hasPendingChanges;
    private View backgroundButton;
    private View addTextButton;
    private View addElementButton;
    private View addImageButton;
    private View addVideoButton;
    private String savedFilePath;
    private View dynamicPageButton;
    private View photoButtonView;
    private View addCollageButton;
    private View cropButtonView;
    public TextEditFragment textFragment;
    private boolean borderVisible;
    public TransparencyFragment colorFragment;
    private View selectedView;
    public EffectPanelFragment shapeFragment;
    private StickerTransparencyFragment colorPickerFragment;
    public EffectPanelFragment2 collageController;
    private LinearLayout layerOpenButton;
    private LinearLayout toolbarLayout;
    public LinearLayout bottomLayout;
    private float matrixValues[];
    private ImageToolFragment editController;
    private LinearLayout effectButtonView;
    private VideoTabFragment backgroundFragment2;
    private ImageButton backButton;
    private FrameLayout.LayoutParams layoutParams;
    private CameraPreview cameraPreview;
    private LinearLayout backButton2;
    private LinearLayout highlightToggle;
    private LinearLayout bottomLayout2;
    private LinearLayout collapseLayout;
    private LinearLayout confirmButton2;
    private FrameLayout contentFrame;
    public RatioFrameLayout canvasLayout;
    private RecyclerView recyclerView;
    private ControlButtonView controlButtonView;
    private RadioButton radioButton;
    private ImageToolsFragment borderPathPicker;
    private CollageEditFragment colorPanel;
    private boolean isFirstShareClick;
    private TextView exportText;
    private LinearLayout toolLayoutOne;
    private LinearLayout redoButton;
    public TextView titleText;
    private boolean borderState = false;
    private Fragment currentFragment2 = new Fragment();
    private boolean addStickerText = false;
    private boolean secondOptionChecked = false;

    /**
     * Connects on construction, scans one path, and disconnects when the scan completes. No
     * reference needs to be kept.
     */
    private static class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private String path;
        private MediaScannerConnection scanner;

        public MediaScanClient(Context context, String path) {
            this.path = path;
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            this.scanner.scanFile(this.path, (String) null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }

    /**
     * Renders the canvas as a one-page PDF at its current on-screen pixel size, saves it, then
     * opens a share chooser. Success and failure messages are posted to the main looper, so this
     * can run off the UI thread. The loading dialog is dismissed only on success.
     */
    private void exportPdf(LoadingDialog loadingDialog) {
        android.graphics.pdf.PdfDocument pdfDocument = new android.graphics.pdf.PdfDocument();

        // Page size is the canvas size at call time. If layout has not run yet, both are 0, so
        // call this only after layout.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                canvasLayout.getWidth(),
                canvasLayout.getHeight(),
                1
        ).create();

        PdfDocument.Page page = pdfDocument.startPage(pageInfo);

        // Draws the whole view tree, including stickers and photos, straight onto the PDF page
        // canvas. This must happen between startPage and finishPage.
        canvasLayout.draw(page.getCanvas());

        pdfDocument.finishPage(page);

        String fileName = "Poster_" + System.currentTimeMillis() + ".pdf";
        String folder;
        // The subfolder name is also passed to ImageCopier on Q and later, so both save paths use
        // the same folder name.
        if (RomUtils.isXiaomi()) {
            folder = "Camera";
        } else {
            folder = "PosterMaker";
        }
        // This path is built on every API level. The media scan and the share URI below both read
        // it.
        savedFilePath =
                Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS)
                        .getAbsolutePath()
                        + File.separator
                        + folder
                        + File.separator
                        + fileName;

        boolean isSuccess = false;

        try {

            // From Q on, the PDF is written through ImageCopier rather than to a raw file path.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                isSuccess = ImageCopier.savePdf(
                        this,
                        pdfDocument,
                        fileName,
                        folder
                );

            } else {

                File file = new File(savedFilePath);

                // The folder under Downloads may not exist on first export, and FileOutputStream
                // would fail without it.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                FileOutputStream out =
                        new FileOutputStream(file);

                pdfDocument.writeTo(out);

                out.flush();
                out.close();

                isSuccess = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Releases the document in both paths, after writeTo or savePdf has finished with it.
        pdfDocument.close();

        if (isSuccess) {

            // Makes the new PDF visible to other apps through the media store. The client
            // disconnects itself once the scan completes.
            new MediaScanClient(
                    getApplicationContext(),
                    savedFilePath
            );

            File lastFile = new File(savedFilePath);

            new Handler(Looper.getMainLooper()).post(() ->
                    showSavedMessage(lastFile, loadingDialog)
            );

            Intent intent =
                    new Intent(Intent.ACTION_SEND);

            if (android.os.Build.VERSION.SDK_INT >= 24) {

                intent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                                this,
                                "com.bramerel.collage.photo.grid.fileproviders",
                                lastFile
                        )
                );

            } else {

                intent.putExtra(
                        Intent.EXTRA_STREAM,
                        Uri.fromFile(lastFile)
                );
            }

            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
            );
            // Without this flag, the receiving app cannot open the content URI.
            intent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            );

            startActivity(
                    Intent.createChooser(intent, "Share")
            );

        } else {

            new Handler(Looper.getMainLooper()).post(() ->
                    showSaveFailedMessage2()
            );
        }
    }

    /**
     * Shares the last saved file with one app. Nothing happens if nothing has been saved yet
     * (savedFilePath is null). If the file is gone, the intent is still sent, but without a
     * stream.
     */
    private void shareToPackage(String packageName) {
        try {
            if (savedFilePath != null) {
                Intent intent = new Intent(
                        "android.intent.action.SEND"
                );
                File file =
                        new File(savedFilePath);
                if (file.exists()
                        && file.isFile()) {
                    intent.setType(
                            "image/"
                    );
                    Uri uri;
                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(
                                this,
                                "com.bramerel.collage.photo.grid.fileproviders",
                                file
                        );
                        intent.addFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        );
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.putExtra(
                            Intent.EXTRA_STREAM,
                            uri
                    );
                }
                intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Share"
                );
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        ""
                );
                // Limits the chooser to the given package. If it is not installed, the exception
                // is caught and printed.
                intent.setPackage(
                        packageName
                );
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                );
                startActivity(
                        Intent.createChooser(
                                intent,
                                "Share"
                        )
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPuzzleFragment() {
        bottomPanel.setVisibility(0);
        hideOptionsLayout();
        titleText.setVisibility(0);
        editController.collapse();
        showFragment(editController);
    }

    /**
     * Ignored while the control button reports a duplicate tap or an animation. The bottom panel
     * and title are only reset when a different fragment is requested.
     */
    private void switchFragment(Fragment fragment) {
        if (controlButtonView.isDuplicateTapped || controlButtonView.isAnimating) {
            return;
        }
        if (currentFragment2 != fragment) {
            // 8 is View.GONE and 0 is View.VISIBLE.
            bottomPanel.setVisibility(8);
            confirmLayout.setVisibility(0);
            titleText.setVisibility(0);
        }

        borderVisible = true;
        showBottomPanel();
        try {
            // Can throw, for example after state is saved. The error is swallowed, but
            // currentFragment2 is still updated below.
            getSupportFragmentManager().beginTransaction().hide(this.currentFragment2).show(fragment).commit(); //show the fragment
        }catch(Exception e) {

        }
        currentFragment2 = fragment;
    }

    private void requestFloatPermission() {
        if (FragmentUtil.shouldRequestPermission(this)) {
            try {
                FragmentUtil.requestPermission(this);
            } catch (Exception e) {
            }
        }
    }

    private void showSavedMessage(File file, LoadingDialog loadingDialog) {
        ToastUtils2.showLongToast(this, "Save in " + file.getParent() + File.separatorChar + " directory.");
        loadingDialog.dismiss();
    }

    /**
     * Applies a fill color to the selected sticker and writes its ARGB hex into the sticker's
     * color list at the chosen slot. Any failure stops the remaining steps silently.
     */
    private void applyFillColor(int color) {
        if (selectedView instanceof StickerView) {
            try {
                if (((StickerView) selectedView).isEmbed()) {
                    ((StickerView) selectedView).resetEditState();
                }
                ((StickerView) selectedView).getOnStickerActionListener().onStickerFlipped((StickerView) selectedView);
                String hexColor = ColorPickerPreference.convertToARGB(color).toUpperCase();
                ((StickerView) selectedView).applyFillColor(color);
                byte chosenPos = ((StickerView) selectedView).getFillColorChosenPos();
                ArrayList<String> colorList = ((StickerView) selectedView).getFillColorList();
                // Replaces in place. Inserting at chosenPos shifts the old entry one place right,
                // and then it is removed. For example, [A,B,C] at pos 1 with X becomes [A,X,B,C],
                // then [A,X,C].
                colorList.add(chosenPos, hexColor);
                // chosenPos + 1 is an int, so this calls remove(int index), not remove(Object).
                colorList.remove(chosenPos + 1);
                ((StickerView) selectedView).setFillColorList(colorList);
                selectedView.invalidate();
                colorPanel.setColorList(colorList, ((StickerView) selectedView).isRemainFrame(), ((StickerView) selectedView).getSticker().getFillType());
                onHandlingViewSelected(selectedView);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A ratio of 0 means no ratio was stored, so the layout keeps its current one. The original
     * width and height are always restored.
     */
    private void restoreRatio() {
        if (ratio != 0.0f) {
            canvasLayout.setRatio(ratio);
        }
        canvasLayout.setOriginalWidth(canvasWidth);
        canvasLayout.setOriginalHeight(canvasHeight);
    }

    private void showBackgroundFragment() {
        bottomPanel.setVisibility(0);
        hideOptionsLayout();
        titleText.setVisibility(0);
        // Unlocks the collage controller before the background panel is shown. The panel is
        // expanded before it is shown, and its default height is applied after.
        collageController.setLocked(false);
        backgroundFragment2.expandPanel();
        showFragment(backgroundFragment2);
        backgroundFragment2.applyDefaultHeight();
    }

    /**
     * textFragment, colorFragment, shapeFragment and colorPickerFragment must already be created,
     * because their receivers are read here. actionReceiver is registered twice, once for each
     * filter.
     */
    private void registerReceivers() {
        IntentFilter imageReceiverFilter = new IntentFilter();
        imageReceiverFilter.addAction("receiver_change_picture");
        // NOT_EXPORTED keeps these app-internal actions from being delivered by other apps.
        // ContextCompat maps the flag on older API levels.
        ContextCompat.registerReceiver(this, pictureReceiver, imageReceiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter cropReceiverFilter = new IntentFilter();
        cropReceiverFilter.addAction("receiver_crop_image");
        cropReceiverFilter.addAction("receiver_cut_image");
        cropReceiverFilter.addAction("receiver_frame_image");
        ContextCompat.registerReceiver(this, cropReceiver, cropReceiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter pixabayReceiverFilter = new IntentFilter();
        pixabayReceiverFilter.addAction("receiver_change_pixabay_picture");
        pixabayReceiverFilter.addAction("receiver_pixabay_video");
        ContextCompat.registerReceiver(this, pixabayReceiver, pixabayReceiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter colorChangeReceiverFilter = new IntentFilter();
        colorChangeReceiverFilter.addAction("change_color");
        colorChangeReceiverFilter.addAction("change_gradient_color");
        colorChangeReceiverFilter.addAction("receiver_change_background_gradient");
        ContextCompat.registerReceiver(this, colorChangeReceiver, colorChangeReceiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter photoReceiverFilter = new IntentFilter();
        photoReceiverFilter.addAction("RECEIVER_CHANGE_NET_PHOTO");
        ContextCompat.registerReceiver(this, photoReceiver, photoReceiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter textReceiverFilter = new IntentFilter();
        textReceiverFilter.addAction("receiver_addtextfragment");
        textReceiverFilter.addAction("receiver_updatetextfragment");
        ContextCompat.registerReceiver(this, textFragment.textUpdateReceiver, textReceiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter colorTextFragmentReceiverFilter = new IntentFilter();
        colorTextFragmentReceiverFilter.addAction("RECEIVER_GRAPH_ONCLICK_FRAGMENT");
        ContextCompat.registerReceiver(this, colorFragment.graphClickReceiver, colorTextFragmentReceiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter shapeFragmentReceiverFilter = new IntentFilter();
        shapeFragmentReceiverFilter.addAction("RECEIVER_GRAPH_ONCLICK_FRAGMENT");
        ContextCompat.registerReceiver(this, shapeFragment.graphClickReceiver, colorTextFragmentReceiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter colorPickerFragmentReceiverFilter = new IntentFilter();
        colorPickerFragmentReceiverFilter.addAction("RECEIVER_STICKER_ONCLICK_FRAGMENT");
        ContextCompat.registerReceiver(this, colorPickerFragment.stickerClickReceiver, colorPickerFragmentReceiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter actionReceiverFilter = new IntentFilter();
        actionReceiverFilter.addAction("receiver_switch_bitmap");
        ContextCompat.registerReceiver(this, actionReceiver, actionReceiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter = new IntentFilter();
        filter.addAction("receiver_finish");
        filter.addAction("poster_click_save_btn");
        filter.addAction("receiver_closetextfragment");
        filter.addAction("set_layer_type_software");
        filter.addAction("set_layer_type_hardware");
        filter.addAction("update_svg_state_action_up");
        filter.addAction("invalidate_svg_border_view");
        filter.addAction("update_element_thumb");

        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // system broadcast, so this receiver has to be exported
        IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        ContextCompat.registerReceiver(this, homeKeyReceiver, homeKeyFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    private void showSaveFailedMessage2() {
        ToastUtils2.showShortToast(this, StringIds.saveFailed);
    }

    /**
     * Highlights only the first PhotoView in allViews and leaves the rest unchanged.
     */
    private void highlightFirstPhoto() {
        if (allViews.size() > 0) {
            for (int i = 0; i < allViews.size(); i++) {
                if (allViews.get(i) instanceof PhotoView) {
                    ((PhotoView)allViews.get(i)).highlighted = true;
                    allViews.get(i).invalidate();
                    break;
                }
            }
        }
    }

    /**
     * Every view here must already be bound, because a null view throws. All clicks are routed to
     * this activity's onClick.
     */
    private void bindClickListeners() {
        backButton2.setOnClickListener(this);
        highlightToggle.setOnClickListener(this);
        bottomLayout2.setOnClickListener(this);
        collapseLayout.setOnClickListener(this);
        confirmButton2.setOnClickListener(this);
        contentFrame.setOnClickListener(this);
        layerOpenButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        addElementButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        addVideoButton.setOnClickListener(this);
        dynamicPageButton.setOnClickListener(this);
        toolbarLayout.setOnClickListener(this);
        photoButtonView.setOnClickListener(this);
        cropButtonView.setOnClickListener(this);
        addCollageButton.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        effectButtonView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        exportText.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        toolLayoutOne.setOnClickListener(this);
        absorbButton.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
    }

    private void showSaveOptionsDialog() {
        View dialogView = View.inflate(this, ResourceIds2.saveOptionsDialog, null);
        ImageView title = dialogView.findViewById(ViewIds.titleIcon);
        ImageView shareIcon = dialogView.findViewById(ViewIds.shareIcon);
        TextView btnShare = dialogView.findViewById(ViewIds.shareButton);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The platform title divider id may not exist. In that case the id is 0 and the lookup
        // returns null.
        View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) {
            divider.setBackgroundColor(0);
        }

        // Toggles addStickerText and keeps the checkbox icon in step with it.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addStickerText) {
                    addStickerText = false;
                    title.setImageResource(ResourceIds.checkboxOff);
                } else {
                    addStickerText = true;
                    title.setImageResource(ResourceIds.checkboxOn);
                }
            }
        });

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondOptionChecked) {
                    secondOptionChecked = false;
                    shareIcon.setImageResource(ResourceIds.checkboxOff);
                } else {
                    secondOptionChecked = true;
                    shareIcon.setImageResource(ResourceIds.checkboxOn);
                }

            }
        });

        // Sharing requires AppSettings.mode 0. The first share goes through the terms dialog
        // before saving.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (AppSettings.mode == 0) {
                    if (isFirstShareClick) {
                        showTermsDialog();
                    } else {
                        saveDesignAndFinish();
                    }
                } else {
                    com.base.common.toast.ToastUtils.makeText(PuzzleActivity.this, "Set UI Mode firstly.", 1).show();
                }
            }
        });
        // show() can throw if the activity window is no longer valid. In that case the dialog is
        // not shown, but the attributes below are still applied.
        try {
            dialog.show();
        } catch (Exception e) {

        }

        DisplayUtils.getScreenHeight(this);
        DisplayUtils.getScreenWidth(this);

        // Window attributes are set after show(). 330 dp is converted to pixels, so at density 3.0
        // the width is 990 px.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = Math.round(DisplayUtils.dpToPx(this, 330.0F));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * The camera preview is expected at child index 1 of the canvas, and is removed only when
     * found there. The reference is cleared so a new preview is created next time.
     */
    private void hideCameraPreview() {
        if (canvasLayout.getChildAt(1) instanceof CameraPreview) {
            canvasLayout.removeView(cameraPreview);
            cameraPreview = null;
        }
        // Re-shows any of these buttons that are gone. The bottom layout is always hidden.
        if (backButton2.getVisibility() == View.GONE) {
            backButton2.setVisibility(View.VISIBLE);
        }
        if (collapseLayout.getVisibility() == View.GONE) {
            collapseLayout.setVisibility(View.VISIBLE);
        }
        if (confirmButton2.getVisibility() == View.GONE) {
            confirmButton2.setVisibility(View.VISIBLE);
        }
        bottomLayout.setVisibility(View.GONE);
    }
}
