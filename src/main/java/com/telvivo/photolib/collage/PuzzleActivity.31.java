package com.telvivo.photolib.collage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.loading.RotateLoading;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.collage.adapter.ItemThumbnailAdapter;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.telvivo.photolib.collage.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment2;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment2;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment3;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.TextEditFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.editor.TransparencyFragment;
import com.telvivo.photolib.collage.editor.VideoTabFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoGestureHandler;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.view.CameraPreview;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.telvivo.photolib.util.PhotoHelper;
import com.common.code.util.FragmentUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.image.singleselector.file.ImageUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Editor screen for collages. The fragments, views and gesture handlers report back through these
 * listener interfaces.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback,
        SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener,
        PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener,
        BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener,
        CollageEditFragment.EditListener,CollageMenuFragment.MenuListener, StickerListener, StickerTextListener,
        VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener,
        PhotoGestureHandler.GestureListener, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener,
        OptionBarFragment.OnOptionChangeListener,ItemSwipeCallback.ItemClearListener,MaterialFragment2.MaterialCallback {


    public ArrayList<StickerView> stickerViews;
    public RatioFrameLayout canvasLayout;
    public FreePathView freePathView;
    public StickerAdjustFragment3 mediaFragment;
    public ZoomGroup zoomGroup;
    public StickerAdjustFragment2 adjustFragment2;
    public  TextView titleText;
    private TextView hintText;
    public TextEditFragment textFragment;
    public PhotoView photoView;
    public PuzzleView puzzleView;
    public EffectPanelFragment shapeFragment;
    private CameraPreview cameraPreview;
    public StickerAdjustFragment blurController;
    public EffectPanelFragment2 collageController;
    public TransparencyFragment colorFragment;
    private VideoTabFragment backgroundFragment2;
    private LinearLayout bottomPanel5;
    private LinearLayout bottomLayout2;
    private LinearLayout bottomPanel3;
    private SelectionFragment textPanel;
    private ImageToolsFragment borderPathPicker;
    private LinearLayout confirmButton;
    private LinearLayout backButton2;
    private FrameLayout frameContainer;
    public LinearLayout bottomLayout;
    public Bitmap currentBitmap;
    private ControlButtonView controlButtonView;
    private LinearLayout actionRow;
    private int activeIndex=-1;
    ArrayList<View> allViews;
    public RotateLoading loadingView2;
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    public Stack<View> undoStack = new Stack<>();
    public LinearLayout optionRow;
    private ItemThumbnailAdapter itemAdapter;
    private List<View> layerViews;
    private CollageEditFragment colorPanel;
    private EditToolbarFragment editorController;
    private ImageToolFragment editController;
    private EditMenuFragment backgroundPanel;
    private CollageMenuFragment ratioPanel;
    private String[] colorPalette={"#f38181","#fce38a","#eaffd0","#95e1d3","#95b9f1","#cbacf8","#e3fe88","#f195bc","#feaf8b"};
    private View selectedView;
    private RecyclerView recyclerView;
    private LinearLayout collapseLayout;
    public Bitmap previewBitmap;
    private PhotoPickFragment gestureHelper;
    private boolean bordersEnabled;
    private PhotoHelper photoHelper;
    private PanelHelper panelHelper;
    private GlobalLayoutListener globalLayoutListener;
    private String fontPath ="fonts/Roboto-Regular.ttf";
    private boolean hasSaved = false;
    private float pointSpanX;
    private float pointSpanY;
    private boolean showText;
    public Matrix embedMatrix = new Matrix();
    private boolean isEditing2 =false;
    private LinearLayout actionPanel;
    private LinearLayout spacePanel;
    private boolean addStickerText;
    private RadioButton radioButton;
    private RadioButton radioButtonA;
    private LinearLayout actionPanel2;
    private View overlayView;
    private WebView webView;
    private FrameLayout.LayoutParams layoutParams;
    public Bitmap croppedBitmap;
    private boolean needRefresh = false;
    private boolean needReload = false;

    /**
     * Scans one file path into the media store. It connects on construction, requests the scan
     * once connected, and disconnects when the scan completes.
     */
    private static class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection scanner;
        private String path;

        public MediaScanClient(Context context, String path) {
            this.path = path;
            // connect is asynchronous, so scanFile can only be issued from
            // onMediaScannerConnected.
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            scanner.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The only place the connection is released, so the client must stay reachable until
            // the scan completes.
            scanner.disconnect();
        }
    }

    /**
     * Central handler for a change of selected view on the canvas. A null view means nothing is
     * selected. Any Exception or OutOfMemoryError anywhere in the body is swallowed, so a failure
     * midway keeps the steps already applied and skips the rest, including the edit-state cleanup
     * at the end.
     */
    public void onHandlingViewSelected(View view) {

        try {
            if(bottomPanel3.getVisibility()==View.VISIBLE){
                bottomPanel3.setVisibility(View.GONE);
            }
            // While hasAudio is set, every selection is dropped without any UI change, and the
            // flag is cleared 1000 ms after the first ignored call. Selections arriving within
            // that second are all swallowed, and each one queues another reset.
            if(ImageUtil.hasAudio){
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.hasAudio=false;
                    }
                },1000);
                return;
            }
            // hasPermission swallows exactly one PhotoView selection and clears itself. Other view
            // types pass through with the flag still set.
            if(ImageUtil.hasPermission){
                if(view instanceof PhotoView){
                    ImageUtil.hasPermission=false;
                    return;
                }
            }
            // Receives the view before the null branch, so it is also handed null on deselection.
            if(controlButtonView!=null) controlButtonView.setHandlingView(view);
            // Syncs the thumbnail row with the canvas. For a null view, setSelected throws and the
            // inner catch skips the adapter update. A view that is not in layerViews passes index
            // -1 to the adapter.
            if(optionRow.getVisibility()==View.VISIBLE){//底部缩略图选中
                try {
                    int i =0;
                    for (;i<layerViews.size();i++) layerViews.get(i).setSelected(false);
                    view.setSelected(true);
                    int position= layerViews.indexOf(view);
                    itemAdapter.setSelectedIndex(position);
                } catch (Exception e2) {
                }
            }
            // A null selection resets the editing flag and hides all borders. It does not return,
            // so the panel slide-out, setHandlingView(null), the frame container and drag lock
            // below still run.
            if(view ==null){
                this.isEditing2 =false;
                if (this.puzzleView != null) {
                    this.puzzleView.setMoveLineEnable(true);
                    this.puzzleView.setNeedDrawBorder(false);
                    this.puzzleView.setNeedDrawOuterBorder(false);
                }
                if (this.freePathView != null) {
                    this.freePathView.setNeedDrawPathBorder(false);
                    this.freePathView.setNeedDrawOuterBorder(false);
                    this.freePathView.setNeedDrawRedLine(false);
                    this.freePathView.setNeedDrawWhiteBorder(false);
                }
                this.bordersEnabled =false;
                if(bottomLayout!=null)bottomLayout.setVisibility(View.GONE);
            }
            if(bottomPanel5!=null){
                if(bottomPanel5.getVisibility()==View.VISIBLE){
                    // Slides the panel down by its own height over 350 ms. It is set GONE only
                    // when the animation ends, so it stays visible while sliding.
                    ObjectAnimator outAnimator = ObjectAnimator.ofFloat(bottomPanel5, "translationY", 0, bottomPanel5.getHeight());
                    outAnimator.setDuration(350);
                    outAnimator.start();
                    outAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            bottomPanel5.setVisibility(View.GONE);
                        }
                    });
                }
            }
            // Must run before the type branches below, several of which read selectedView instead
            // of view.
            setHandlingView(view);
            // The photo highlight is cleared on every selection and set again below only when the
            // PhotoView itself is chosen.
            if(photoView!=null){
                photoView.setFirst(true);
                photoView.highlighted =false;
                photoView.invalidate();
            }
            if (view instanceof StickerView) {
                // Graph stickers drive the color panel. Any other StickerView is treated as a
                // layout cell and selects its layout index.
                if (((StickerView) view).fromGraph) {
                    //切换到图形UI
                    if (((StickerView) view).isDrawSvg()){//判断线条
                        //线
                        if (((StickerView) view).getFillColorList().size() > 2) {
                            ((StickerView) view).setEmbed(false);
                            ((StickerView) view).setForbidEmbed(true);
                            ((StickerView) view).setBlockColorBtn(false);
                            // With more than two fill colors, embedding is switched off and
                            // forbidden, and the color panel is shown.
                            if (this.colorPanel !=null) this.colorPanel.setPanelVisible(true);
                        }
                        if (((StickerView) view).isShapeStyle()) {
                            // Needs a non-empty path item list. This call is outside any local
                            // try, so an empty list ends the whole handler through the outer
                            // catch.
                            String shapeType = ((CollageItemBean) (((StickerView) view).getSticker().getPathItems()).get(0)).getLabel();
                            if (this.colorPanel !=null) this.colorPanel.setToolsVisible(true);
                            setSelectedPosition(((StickerView) view).getSticker().getShapeIndex());
                            // Whether the label contains "shape" decides if the main tools are
                            // shown.
                            boolean isShapeType = shapeType.contains("shape");
                            if(isShapeType){
                                if (this.colorPanel !=null) this.colorPanel.setMainToolsVisible(true);
                            }else {
                                if (this.colorPanel !=null) this.colorPanel.setMainToolsVisible(false);
                            }
                            // Reads the colors from selectedView, not from view.
                            this.shapeFragment.updateColor(((StickerView) selectedView).getSticker().getPrimaryColor(), ((StickerView) selectedView).getSticker().getSecondaryColor(), ((StickerView) selectedView).getSticker().getTertiaryColor());
                        } else {
                            if (this.colorPanel !=null) this.colorPanel.setToolsVisible(false);
                        }
                        try {
                            String label = ((CollageItemBean) ((StickerView) view).getSvgPathList().get(0)).getLabel();
                            this.blurController.applyShape(label);
                            this.blurController.syncFromSticker();
                            // Color.parseColor throws IllegalArgumentException for an unrecognised
                            // string. The local catch keeps that from aborting the rest of the
                            // selection handling.
                            this.colorFragment.setColor(Color.parseColor(((StickerView) view).getFillColorList().get(((StickerView) view).getFillColorChosenPos())));
                            this.shapeFragment.setAlpha(Color.parseColor(((StickerView) view).getFillColorList().get(((StickerView) view).getFillColorChosenPos())),false);
                        }catch (Exception e){}
                    }else{
                        // For non-line graph stickers, several fill colors hide the add control
                        // and allow embedding. A single color defers to the embed state.
                        if (((StickerView) view).getFillColorList().size() > 1) {
                            if (this.colorPanel !=null){
                                try {
                                    this.colorPanel.setAddVisible(false,((CollageItemBean) (((StickerView) view).getSticker().getPathItems()).get(0)).getLabel());
                                }catch (Exception ex){
                                    // With no readable label, the add control is still toggled,
                                    // using a null label.
                                    this.colorPanel.setAddVisible(false,null);
                                }
                            }
                            if (this.colorPanel !=null) this.colorPanel.setToolsVisible(false);
                            ((StickerView) view).setForbidEmbed(false);
                        } else {
                            if (((StickerView) view).isEmbed()) {
                                if (this.colorPanel !=null){
                                    try {
                                        this.colorPanel.setAddVisible(false,((CollageItemBean) (((StickerView) view).getSticker().getPathItems()).get(0)).getLabel());
                                    }catch (Exception ex){
                                        this.colorPanel.setAddVisible(false,null);
                                    }
                                }
                                if (this.colorPanel !=null) this.colorPanel.setToolsVisible(false);
                                ((StickerView) view).setForbidEmbed(false);
                                if(((StickerView) view).isShapeStyle()){
                                    if (this.colorPanel !=null) this.colorPanel.setSecondaryToolsVisible(true);
                                }else{
                                    if (this.colorPanel !=null) this.colorPanel.setSecondaryToolsVisible(false);
                                }
                            }else{
                                // A single-color sticker that is not embedded shows the add
                                // control and has embedding forbidden.
                                if (this.colorPanel !=null){
                                    try {
                                        this.colorPanel.setAddVisible(true,((CollageItemBean) (((StickerView) view).getSticker().getPathItems()).get(0)).getLabel());
                                    }catch (Exception ex){
                                        this.colorPanel.setAddVisible(true,null);
                                    }
                                }
                                if (this.colorPanel !=null) this.colorPanel.setToolsVisible(false);
                                ((StickerView) view).setForbidEmbed(true);
                            }
                        }
                        try {
                            String label = ((CollageItemBean) ((StickerView) view).getSvgPathList().get(0)).getLabel();
                            this.blurController.applyShape(label);
                            this.blurController.syncFromSticker();
                        }catch (Exception e){
                        }
                    }
                } else {
                    setLayoutPosition(((StickerView) view).getSticker().getLayoutIndex());
                    //布局
                    try {
                        this.adjustFragment2.syncControls();
                        this.mediaFragment.refreshControls();
                    }catch (Exception e){}
                }
                ((StickerView) view).setEdit(true);
                StickerView stickerView = (StickerView) view;
                // Any pending poly-to-poly request is cleared whenever a sticker is selected.
                stickerView.polyToPolyRequested = false;
                // The camera preview is removed only when it sits at child index 1 of the canvas.
                if (canvasLayout.getChildAt(1) instanceof CameraPreview) {
                    this.canvasLayout.removeView(this.cameraPreview);
                    this.cameraPreview = null;
                }
                if (this.frameContainer.getVisibility() != View.VISIBLE) {
                    this.frameContainer.setVisibility(View.VISIBLE);
                }
                if (this.backButton2.getVisibility() == View.GONE) {
                    this.backButton2.setVisibility(View.VISIBLE);
                }
                if (collapseLayout.getVisibility() == View.GONE) {
                    collapseLayout.setVisibility(View.VISIBLE);
                }
                if (confirmButton.getVisibility() == View.GONE) {
                    confirmButton.setVisibility(View.VISIBLE);
                }
                if (stickerView.isFromGraph()) {
                    try {
                        this.colorPanel.setPanelVisible(true);
                        try {
                            this.colorPanel.setAddVisible(stickerView.isRemainFrame(),((CollageItemBean) (stickerView.getSticker().getPathItems()).get(0)).getLabel());
                        }catch (Exception ex){
                            this.colorPanel.setAddVisible(stickerView.isRemainFrame(), null);
                        }
                        this.colorPanel.setToggleVisible(stickerView.isEmbed());
                        this.colorPanel.setColorList(stickerView.getFillColorList(),stickerView.getColorMode(),stickerView.getSticker().getPrimaryColor());
                        switchFragment(colorPanel);
                        // The scroll position is reset only when not already editing, so
                        // reselecting during an edit keeps it.
                        if (this.isEditing2== false) {
                            this.colorPanel.resetScroll();
                        }
                        // Enabled views hide the scroll content and disabled ones show it. The
                        // text, video and picture panels use the same rule.
                        if (view.isEnabled()) {
                            this.colorPanel.setScrollVisible(false);
                        } else {
                            this.colorPanel.setScrollVisible(true);
                        }
                        // The string "-1" is passed through as the int -1 rather than parsed,
                        // because Color.parseColor rejects it.
                        if("-1".equals(stickerView.getFillColorList().get(0))){
                            this.colorFragment.setColorPickerValue(-1);
                            this.shapeFragment.setOpacity(-1);
                        }else{
                            this.colorFragment.setColorPickerValue(Color.parseColor(stickerView.getFillColorList().get(0)));
                            this.shapeFragment.setOpacity(Color.parseColor(stickerView.getFillColorList().get(0)));
                        }
                        // When the controller is locked, sections are hidden and no broadcast is
                        // sent. Otherwise setPackage limits delivery of the broadcast to receivers
                        // in this app.
                        if(collageController.isLocked()){
                            titleText.setText("Dynamic Shape");
                            this.collageController.hideSections();
                        }else{
                            Intent showIntent = new Intent("RECEIVER_GRAPH_ONCLICK_FRAGMENT");
                            showIntent.setPackage(getPackageName());
                            showIntent.putExtra("transparencyProgress", stickerView.getTransparency());
                            sendBroadcast(showIntent);
                        }
                        // Only embedded stickers reload the cropped bitmap and matrix into the
                        // filter tool.
                        if (((StickerView) selectedView).isEmbed()) {
                            croppedBitmap = ((StickerView) selectedView).getEmbedBitmap();
                            embedMatrix = ((StickerView) selectedView).getEmbedMatrix();
                            editController.applyBitmap(croppedBitmap, ((StickerView) selectedView).getFilterIndex());
                        }
                    }catch (Exception e){}
                }  else {
                    if(stickerView.isFromSticker()) {
                        // 替换Fragment
                        switchFragment(this.ratioPanel);
                        titleText.setVisibility(View.VISIBLE);
                        if(collageController.isLocked()){
                            titleText.setText("Dynamic Sticker");
                            this.collageController.hideSections();
                        }else{
                            titleText.setText("Edit Sticker");
                            Intent showIntent = new Intent("RECEIVER_STICKER_ONCLICK_FRAGMENT");
                            showIntent.setPackage(getPackageName());
                            showIntent.putExtra("transparencyProgress", stickerView.getTransparency());
                            sendBroadcast(showIntent);
                        }
                    }else{
                        if(selectedView!=null){
                            // Pictures whose resource contains "poster_qrcode" use the background
                            // panel, and all others use the border path picker.
                            if(((StickerView)selectedView).getPictureResource().contains("poster_qrcode")){
                                switchFragment(this.backgroundPanel);
                                if (this.isEditing2== false) {
                                    this.backgroundPanel.scrollToStart();
                                }
                                if (view.isEnabled()) {
                                    this.backgroundPanel.setContentVisible(false);
                                } else {
                                    this.backgroundPanel.setContentVisible(true);
                                }
                            }else{
                                switchFragment(this.borderPathPicker);
                                if (this.isEditing2== false) {
                                    this.borderPathPicker.scrollToStart();
                                }
                                if (view.isEnabled()) {
                                    this.borderPathPicker.setScrollVisible(false);
                                } else {
                                    this.borderPathPicker.setScrollVisible(true);
                                }
                            }
                            // Spans come from the corner array, which must hold at least 8 values.
                            // Width is x of the second point minus x of the first, and height is y
                            // of the fourth point minus y of the first. For example, points[0]=10,
                            // points[2]=210, points[1]=20, points[7]=170 give 200 by 150. abs
                            // keeps the spans positive when the corners are mirrored.
                            float[] points =((StickerView)selectedView).getPoints();
                            if(points!=null){
                                float width = points[2] - points[0];
                                float height = points[7] - points[1];
                                pointSpanX=Math.abs(width);
                                pointSpanY=Math.abs(height);
                            }
                            titleText.setVisibility(View.VISIBLE);
                            View selectedView2 = this.selectedView;
                            if (selectedView2 != null && (selectedView2 instanceof StickerView)) {
                                croppedBitmap = ((StickerView) selectedView2).getSrcImage();
                                // Bitmap.createBitmap(Bitmap) returns an immutable bitmap that may
                                // be the very same object as its source, so previewBitmap can
                                // share storage with croppedBitmap. A null source image throws
                                // here, and the outer catch skips the rest of the handler.
                                previewBitmap = Bitmap.createBitmap(croppedBitmap);
                                editController.applyBitmap(croppedBitmap, getSelectedFilterIndex());
                            }
                            if(collageController.isLocked()){
                                titleText.setText("Dynamic Image");
                                this.collageController.hideSections();
                            }
                            this.frameContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Selecting any sticker hides the puzzle and free-path borders and keeps line
                // moving enabled.
                if (this.puzzleView != null) {
                    this.puzzleView.setMoveLineEnable(true);
                    this.puzzleView.setNeedDrawBorder(false);
                    this.puzzleView.setNeedDrawOuterBorder(false);
                }
                if (this.freePathView != null) {
                    this.freePathView.setNeedDrawPathBorder(false);
                    this.freePathView.setNeedDrawOuterBorder(false);
                    this.freePathView.setNeedDrawRedLine(false);
                    this.freePathView.setNeedDrawWhiteBorder(false);
                }
            } else if (view instanceof StickerTextView) {
                ((StickerTextView) view).setEdit(true);
                //使用字体样式面板高亮
                this.textFragment.showTextEditor((StickerTextView) view);
                switchFragment(this.gestureHelper);
                if (this.isEditing2== false) {
                    this.gestureHelper.resetScroll();
                }
                if (view.isEnabled()) {
                    this.gestureHelper.setPanelVisible(false);
                } else {
                    this.gestureHelper.setPanelVisible(true);
                }
                // A locked controller shows its sections for text, while the other types hide
                // them.
                if(collageController.isLocked()){
                    titleText.setText("Dynamic Text");
                    this.collageController.showSections();
                }else{
                    titleText.setText("Edit Text");
                    this.textFragment.highlightFontInList(((StickerTextView) view).getFontPath());
                }
                if (canvasLayout.getChildAt(1) instanceof CameraPreview) {
                    this.canvasLayout.removeView(this.cameraPreview);
                    this.cameraPreview = null;
                }
                if (this.frameContainer.getVisibility() == View.GONE) {
                    this.frameContainer.setVisibility(View.VISIBLE);
                }
                if (this.backButton2.getVisibility() == View.GONE) {
                    this.backButton2.setVisibility(View.VISIBLE);
                }
                if (collapseLayout.getVisibility() == View.GONE) {
                    collapseLayout.setVisibility(View.VISIBLE);
                }
                if (confirmButton.getVisibility() == View.GONE) {
                    confirmButton.setVisibility(View.VISIBLE);
                }
                if (this.puzzleView != null) {
                    this.puzzleView.setMoveLineEnable(true);
                    this.puzzleView.setNeedDrawBorder(false);
                    this.puzzleView.setNeedDrawOuterBorder(false);
                }
                if (this.freePathView != null) {
                    this.freePathView.setNeedDrawPathBorder(false);
                    this.freePathView.setNeedDrawOuterBorder(false);
                    this.freePathView.setNeedDrawRedLine(false);
                    this.freePathView.setNeedDrawWhiteBorder(false);
                }
            } else if (view instanceof VideoTextureView) {
                ((VideoTextureView) view).setEdit(true);
                switchFragment(this.textPanel);
                if (this.isEditing2== false) {
                    this.textPanel.resetScroll();
                }
                if (view.isEnabled()) {
                    this.textPanel.setPanelVisible(false);
                } else {
                    this.textPanel.setPanelVisible(true);
                }
                titleText.setVisibility(View.VISIBLE);
                if(collageController.isLocked()){
                    titleText.setText("Dynamic Video");
                    this.collageController.hideSections();
                }else{
                    titleText.setText("Edit Video");
                }
                // The panel is hidden before the new video view is attached.
                this.backgroundFragment2.hidePanel();
                this.backgroundFragment2.setVideoView((VideoTextureView) view);
            } else if (view instanceof FreePathView) {
                // Selecting the free-path view draws only its red line.
                if (this.freePathView != null) {
                    this.freePathView.setNeedDrawPathBorder(false);
                    this.freePathView.setNeedDrawOuterBorder(false);
                    this.freePathView.setNeedDrawRedLine(true);
                    this.freePathView.setNeedDrawWhiteBorder(false);
                }
            } else if (!(view instanceof PuzzleView)) {
                if (view instanceof PhotoView) {
                    // Selecting a PhotoView is ignored while a duplicate tap or an animation is in
                    // progress. controlButtonView is dereferenced here without the null check used
                    // elsewhere.
                    if (((controlButtonView.isDuplicateTapped || controlButtonView.isAnimating)) == false) {
                        PhotoView photoView2 = (PhotoView) view;
                        // Locked or pinned photos show the editor controls, and free photos hide
                        // them.
                        if (!(photoView2.isLocked() || photoView2.isPinned())) {
                            if(editorController !=null) editorController.setControlsVisible(false);
                        }else{
                            if(editorController !=null) editorController.setControlsVisible(true);
                        }
                        if(editorController !=null)  switchFragment(this.editorController);
                        if(bottomLayout!=null)this.bottomLayout.setVisibility(View.GONE);
                        // hasSaved suppresses the highlight for exactly one PhotoView selection
                        // and is consumed by it.
                        if (this.hasSaved) {
                            photoView2.highlighted =false;
                            this.hasSaved = false;
                        } else {
                            photoView2.highlighted = true;
                        }
                        photoView2.invalidate();
                        // The keyboard is hidden 600 ms later, and only if the activity is still
                        // alive when the delay fires.
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            public void run() {
                                if (FragmentUtil.isAlive(PuzzleActivity.this)) {
                                    FragmentUtil.hideKeyboard(PuzzleActivity.this);
                                }
                            }
                        }, 600);
                        if(controlButtonView!=null){
                            // In single-choice mode, selecting a photo leaves group mode.
                            if(controlButtonView.getSingleChoice()){
                                controlButtonView.setGroupMode(false);
                                controlButtonView.invalidate();
                            }
                        }
                    }
                }
            }
            // Runs for every selection, including null.
            if(frameContainer!=null) frameContainer.setVisibility(View.VISIBLE);
            setDragLocked(true);
            //清理编辑状态
            for (int j =0;j<allViews.size();j++){
                // Every sticker, text and video view except the current selection leaves edit
                // mode, and the match uses equals against selectedView. Text views also get their
                // click count reset. Views of other types are left alone.
                if(allViews.get(j) instanceof StickerView){
                    StickerView stickerView2= ((StickerView) allViews.get(j));
                    if(!stickerView2.equals(this.selectedView )) {
                        stickerView2.setEdit(false);
                    }
                }else if(allViews.get(j) instanceof StickerTextView){
                    StickerTextView textView =((StickerTextView) allViews.get(j));
                    if(!textView.equals(this.selectedView )) {
                        textView.setEdit(false);
                        textView.setmClickCount(0);
                    }
                }else if(allViews.get(j) instanceof VideoTextureView){
                    VideoTextureView videoTextureView=((VideoTextureView) allViews.get(j));
                    if(!videoTextureView.equals(this.selectedView )) videoTextureView.setEdit(false);
                }
            }
        } catch (OutOfMemoryError ex) {
        }catch (Exception e){}
    }

}
