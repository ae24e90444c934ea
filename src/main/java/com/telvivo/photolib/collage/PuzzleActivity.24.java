package com.telvivo.photolib.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.collage.editor.BackgroundFragment;
import com.telvivo.photolib.collage.editor.BorderFragment;
import com.telvivo.photolib.collage.editor.CollageTabsFragment;
import com.telvivo.photolib.collage.editor.DoodleFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaskFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.SeekBarFragment;
import com.telvivo.photolib.collage.editor.ShapeColorFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment2;
import com.telvivo.photolib.collage.editor.StickerColorFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.TextEditFragment;
import com.telvivo.photolib.collage.editor.ToolPanelFragment;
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
import com.telvivo.photolib.collage.chosen.QrCodeFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.photoview.PhotoViewHelper;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.telvivo.photolib.util.TemplateExporter;
import com.common.code.util.FragmentUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Editor screen for collages and posters. Every panel and canvas view reports back through the
 * listener interfaces it implements. It owns the views in canvasLayout and keeps them in
 * stickerViews and allViews alongside the canvas.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener, TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener, BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener, CollageEditFragment.EditListener, CollageMenuFragment.MenuListener, StickerListener, StickerTextListener, VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener, PhotoViewHelper.ActionListener, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {
    public FrameLayout confirmLayout;
    public View bottomPanel;
    public ArrayList<StickerView> stickerViews;
    private boolean suspended;
    ArrayList<View> allViews;
    public Bitmap currentBitmap;
    public StickerView activeSticker;
    public StickerView newSticker;
    private MaskFragment editorHelper;
    public TextEditFragment textFragment;
    private MaterialFragment adjustFragment;
    private StickerAdjustFragment adjustHelper;
    private ToolTabsFragment collageFragment;
    public BorderFragment borderFragment;
    public StickerColorFragment colorFragment;
    private View selectedView;
    public ShapeColorFragment shapeFragment;
    public PhotoView photoView;
    private BackgroundFragment backgroundEditor;
    public EffectPanelFragment filterController;
    public ToolPanelFragment panelFragment;
    private StickerAdjustFragment2 adjustPanel;
    public CollageTabsFragment collageController;
    public DoodleFragment doodleFragment;
    public Bitmap tempBitmap;
    public CustomViewPager viewPager;
    public TransparencyFragment transparencyFragment;
    public LinearLayout bottomLayout;
    private int currentIndex;
    public SeekBarFragment seekBarFragment;
    private float[] matrixValues;
    private ImageToolFragment editController;
    private VideoTabFragment backgroundFragment2;
    /**
     * Time of the last delete tap that was accepted, used to ignore repeats within one second.
     */
    private long lastClickTime;
    public QrCodeFragment qrFragment;
    private FrameLayout.LayoutParams layoutParams;
    String currentPath;
    private Bitmap filterBitmap;
    private Canvas bitmapCanvas;
    private LinearLayout menuLayout;
    public RatioFrameLayout canvasLayout;
    private RecyclerView recyclerView;
    private ControlButtonView controlButtonView;
    private RadioButton radioButton;
    public LinearLayout bottomLayout3;
    private GroupFragment filterPanel;
    private int pictureId;
    public TextView titleText;
    /**
     * photoPaths and pieceBitmaps are set to null by releaseResources.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    public List<Bitmap> pieceBitmaps = new ArrayList<>();
    /**
     * viewHistory holds copies of manually added stickers; undoStack is emptied whenever a new one
     * is recorded.
     */
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    public Stack<View> undoStack = new Stack<>();
    private Fragment currentFragment2 = new Fragment();
    public Matrix displayMatrix = new Matrix();
    private boolean isLoaded = false;

    /**
     * Decodes a drawable resource and puts it at the bottom of the canvas and at the front of
     * allViews. Any exception is swallowed, so a failure partway can leave currentBitmap and
     * photoView replaced without the view being added.
     */
    public void loadResourcePhoto(int resId, boolean fromTemplate, boolean fromNetPhoto) {
        try {
            this.currentBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), resId);
            this.photoView = new PhotoView(this);
            this.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.photoView.setImageBitmap(this.currentBitmap);
            this.photoView.setFromNetPhoto(fromNetPhoto);
            this.photoView.setFromTemplate(fromTemplate);
            this.photoView.setTemplateResource(this.pictureId);
            // -1 for both sizes is MATCH_PARENT, so the view fills the canvas.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            this.canvasLayout.addView(this.photoView, 0, layoutParams);
            this.allViews.add(0, this.photoView);
            this.photoView.setActionListener(this);
        } catch (Exception unused) {
        }
    }

    /**
     * Multiple selection always ends here, but group mode is cleared only in single-choice mode.
     * The selection is then dropped and the group panel is shown again.
     */
    @Override
    public void onSelectionCancelled() {
        try {
            this.controlButtonView.setMultipleMode(false);
            if (this.controlButtonView.getSingleChoice()) {
                this.controlButtonView.setGroupMode(false);
            }
            onHandlingViewSelected(null);
            hideBottomPanelAndClear();
            showGroupPanel();
        } catch (Exception unused) {
        }
    }

    @Override
    public void onDeleteClicked() {
        // Taps less than 1000 ms after the last accepted one are ignored. lastClickTime is set
        // when the deletion is posted, not when it runs.
        if (System.currentTimeMillis() - this.lastClickTime > 1000) {
            long delay = 0;
            // If a fragment is showing, it is dismissed first and the deletion waits 200 ms for
            // that. Otherwise the deletion is still posted, with a delay of 0, rather than run
            // inline.
            if (FragmentUtil.isShowing(this)) {
                delay = 200;
                FragmentUtil.dismiss(this);
            }
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Group handling applies only in single-choice mode. Which of the two paths
                    // runs depends on whether the group panel is the fragment now shown.
                    if (PuzzleActivity.this.controlButtonView.getSingleChoice()) {
                        if (PuzzleActivity.this.currentFragment2 == PuzzleActivity.this.filterPanel) {
                            // The group panel is open: delete every view of the group
                            try {
                                // Each member is set as selectedView just before
                                // deleteSelectedView is called. Only sticker, text sticker and
                                // video views are deleted; members of any other type stay on the
                                // canvas.
                                for (View next : PuzzleActivity.this.controlButtonView.getGroupChosenViewSet()) {
                                    if (next instanceof StickerView) {
                                        PuzzleActivity.this.selectedView = next;
                                        PuzzleActivity.this.deleteSelectedView();
                                    } else if (next instanceof StickerTextView) {
                                        PuzzleActivity.this.selectedView = next;
                                        PuzzleActivity.this.deleteSelectedView();
                                    } else if (next instanceof VideoTextureView) {
                                        PuzzleActivity.this.selectedView = next;
                                        PuzzleActivity.this.deleteSelectedView();
                                    }
                                }
                                PuzzleActivity.this.controlButtonView.setGroupMode(false);
                                PuzzleActivity.this.controlButtonView.clearGroup();
                                if (PuzzleActivity.this.bottomLayout3.getVisibility() == View.VISIBLE) {
                                    PuzzleActivity.this.hideOptionsLayout();
                                }
                            } catch (Exception unused) {
                            }
                        } else {
                            // Only take the selected view out of the group; on failure delete the whole group
                            int foundIndex = -1;
                            int i = 0;
                            try {
                                while (i < PuzzleActivity.this.controlButtonView.getGroupChosenViewSet().size()) {
                                    View view = PuzzleActivity.this.controlButtonView.getGroupChosenViewSet().get(i);
                                    if (PuzzleActivity.this.selectedView == view) {
                                        foundIndex = i;
                                        break;
                                    }
                                    i++;
                                }
                                // If selectedView is not in the group, foundIndex stays -1 and
                                // this removal is the step that fails, sending control to the
                                // catch below, which deletes the whole group instead.
                                PuzzleActivity.this.controlButtonView.getGroupChosenViewSet().remove(foundIndex);
                                // The remaining members are copied out before clearGroup so they
                                // can be put back as a new group after the reset.
                                ArrayList arrayList = new ArrayList();
                                for (int j = 0; j < PuzzleActivity.this.controlButtonView.getGroupChosenViewSet().size(); j++) {
                                    arrayList.add(PuzzleActivity.this.controlButtonView.getGroupChosenViewSet().get(j));
                                }
                                PuzzleActivity.this.controlButtonView.clearGroup();
                                // A group needs at least two members. With three chosen and one
                                // taken out, the other two are regrouped; with two chosen, the
                                // last one is left ungrouped and group mode ends.
                                if (arrayList.size() > 1) {
                                    PuzzleActivity.this.controlButtonView.setGroupMode(true);
                                    PuzzleActivity.this.controlButtonView.setGroupViewBean(arrayList);
                                } else {
                                    PuzzleActivity.this.controlButtonView.setGroupMode(false);
                                    PuzzleActivity.this.controlButtonView.invalidate();
                                }
                            } catch (Exception unused2) {
                                try {
                                    for (View next2 : PuzzleActivity.this.controlButtonView.getGroupChosenViewSet()) {
                                        if (next2 instanceof StickerView) {
                                            PuzzleActivity.this.selectedView = next2;
                                            PuzzleActivity.this.deleteSelectedView();
                                        } else if (next2 instanceof StickerTextView) {
                                            PuzzleActivity.this.selectedView = next2;
                                            PuzzleActivity.this.deleteSelectedView();
                                        } else if (next2 instanceof VideoTextureView) {
                                            PuzzleActivity.this.selectedView = next2;
                                            PuzzleActivity.this.deleteSelectedView();
                                        }
                                    }
                                    PuzzleActivity.this.controlButtonView.setGroupMode(false);
                                    PuzzleActivity.this.controlButtonView.clearGroup();
                                    if (PuzzleActivity.this.bottomLayout3.getVisibility() == View.VISIBLE) {
                                        PuzzleActivity.this.hideOptionsLayout();
                                    }
                                } catch (Exception unused3) {
                                }
                            }
                        }
                        // Both branches end the same way: the bottom bar is clicked in code and
                        // the options layout is hidden if it is still visible.
                        PuzzleActivity puzzleActivity = PuzzleActivity.this;
                        LinearLayout linearLayout = puzzleActivity.bottomLayout;
                        if (linearLayout != null) {
                            linearLayout.performClick();
                        }
                        if (PuzzleActivity.this.bottomLayout3.getVisibility() == View.VISIBLE) {
                            PuzzleActivity.this.hideOptionsLayout();
                        }
                    } else {
                        PuzzleActivity puzzleActivity3 = PuzzleActivity.this;
                        LinearLayout linearLayout3 = puzzleActivity3.bottomLayout;
                        if (linearLayout3 != null) {
                            linearLayout3.performClick();
                        }
                        if (PuzzleActivity.this.bottomLayout3.getVisibility() == View.VISIBLE) {
                            PuzzleActivity.this.hideOptionsLayout();
                        }
                    }
                    PuzzleActivity.this.updateToolbarVisibility();
                }
            }, delay);
            this.lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onColorChanged(int iColor, int iAlpha) {
        // Only graph stickers respond here. Shape-style ones get the gradient panel, and the rest
        // get the plain color panel. Any other selection changes nothing.
        if (this.selectedView instanceof StickerView) {
            this.bottomPanel.setVisibility(View.VISIBLE);
            hideOptionsLayout();
            this.titleText.setVisibility(View.VISIBLE);
            this.titleText.setText("Color");
            if (((StickerView) this.selectedView).isFromGraph()) {
                if (((StickerView) this.selectedView).isShapeStyle()) {
                    showFragment(this.shapeFragment);
                    this.shapeFragment.updateHeight();
                    this.shapeFragment.setAlpha(iAlpha, true);
                    this.shapeFragment.updateColor(((StickerView) this.selectedView).getSticker().getGradientType(), ((StickerView) this.selectedView).getSticker().getGradientStartColor(), ((StickerView) this.selectedView).getSticker().getGradientEndColor());
                    ((StickerView) this.selectedView).setFillColorChosenPos((byte) iColor);
                    // setPackage keeps this broadcast inside this app's own package. It carries
                    // the sticker's transparency for the panel that listens for it.
                    Intent intent = new Intent("RECEIVER_GRAPH_ONCLICK_FRAGMENT");
                    intent.setPackage(getPackageName());
                    intent.putExtra("transparencyProgress", ((StickerView) this.selectedView).getTransparency());
                    sendBroadcast(intent);
                    // Return so that shape stickers do not also open the plain color panel below.
                    return;
                }
                showFragment(this.colorFragment);
                this.colorFragment.updateHeight();
                this.colorFragment.setColor(iAlpha);
                ((StickerView) this.selectedView).setFillColorChosenPos((byte) iColor);
                Intent intent2 = new Intent("RECEIVER_GRAPH_ONCLICK_FRAGMENT");
                intent2.setPackage(getPackageName());
                intent2.putExtra("transparencyProgress", ((StickerView) this.selectedView).getTransparency());
                sendBroadcast(intent2);
            }
        }
    }

    /**
     * Same as loadResourcePhoto, but from a file path. The view is drawn bottom-most on the canvas
     * but appended at the end of allViews. decodeFile yields null for an unreadable path, and the
     * view is then added with no image.
     */
    public void loadPhotoFromFile(String path, boolean fromTemplate, boolean fromNetPhoto) {
        try {
            this.currentBitmap = BitmapFactory.decodeFile(path);
            this.photoView = new PhotoView(this);
            this.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.photoView.setImageBitmap(this.currentBitmap);
            this.photoView.setFromNetPhoto(fromNetPhoto);
            this.photoView.setFromTemplate(fromTemplate);
            this.photoView.setResourcePath(path);
            PhotoView photoView2 = this.photoView;
            // The view is stored as its own tag.
            photoView2.setTag(photoView2);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            this.canvasLayout.addView(this.photoView, 0, layoutParams);
            this.allViews.add(this.photoView);
            this.photoView.setActionListener(this);
        } catch (Exception unused) {
        }
    }

    /**
     * The flag is set before the selection is refreshed with false.
     */
    public void suspendEditing() {
        this.suspended = true;
        refreshSelection(false);
    }

    /**
     * Toggles multiple selection, and always leaves group mode and the group panel's group state
     * off.
     */
    @Override
    public void onMultiSelectClicked() {
        ControlButtonView controlButtonView = this.controlButtonView;
        if (controlButtonView != null) {
            controlButtonView.setMultipleMode(!controlButtonView.getMultiChoice());
        }
        this.filterPanel.setGroupState(false);
        this.controlButtonView.setGroupMode(false);
    }

    /**
     * Text stickers and plain stickers send the same style extras to the text panel before it
     * opens. Only text stickers also send the background color, alpha and corner radius.
     */
    @Override
    public void onEditTextClicked() {
        View view = this.selectedView;
        if (view instanceof StickerTextView) {
            try {
                this.bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();
                this.confirmLayout.setVisibility(View.VISIBLE);
                this.titleText.setVisibility(View.VISIBLE);
                this.titleText.setText("Edit Text");
                this.textFragment.setSelectedIndex(6);
                StickerTextView stickerTextView = (StickerTextView) this.selectedView;
                Intent intent = new Intent("receiver_addtextfragment");
                intent.setPackage(getPackageName());
                intent.putExtra("align", stickerTextView.getAlign());
                intent.putExtra("isBold", stickerTextView.getIsBold());
                intent.putExtra("isUnderLine", stickerTextView.getIsUnderLine());
                intent.putExtra("isDeleteLine", stickerTextView.getIsDeleteLine());
                intent.putExtra("skewX", stickerTextView.getSkewX());
                intent.putExtra("fontSize", stickerTextView.getFontSize());
                intent.putExtra("letterSpacing", stickerTextView.getLetterSpacing());
                intent.putExtra("spacingMult", stickerTextView.getspacingMult());
                intent.putExtra("shadowRadius", stickerTextView.getShadowRadius());
                intent.putExtra("shadowX", stickerTextView.getShadowX());
                intent.putExtra("shadowY", stickerTextView.getShadowY());
                intent.putExtra("shadowColor", stickerTextView.getShadowColor());
                intent.putExtra("strokeSize", stickerTextView.getStrokeSize());
                intent.putExtra("strokeColor", stickerTextView.getStrokeColor());
                intent.putExtra("bendingValue", stickerTextView.getBendingValue());
                intent.putExtra("bendingValueOffsetX", stickerTextView.getBendingOffsetXValue());
                intent.putExtra("bendingValueOffsetY", stickerTextView.getBendingOffsetYValue());
                intent.putExtra("backgroundColor", stickerTextView.getTextBackgroundColor());
                intent.putExtra("backgroundAlpha", stickerTextView.getTextBackgroundAlpha());
                intent.putExtra("bgCornerRadius", stickerTextView.getTextBgCornerRadius());
                sendBroadcast(intent);
                showFragment(this.textFragment);
                this.textFragment.onPanelHidden();
                this.textFragment.showTextEditor(stickerTextView);
            } catch (Exception unused) {
            }
        } else if (view instanceof StickerView) {
            try {
                this.bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();
                this.confirmLayout.setVisibility(View.VISIBLE);
                this.titleText.setVisibility(View.VISIBLE);
                this.titleText.setText("Edit Text");
                this.textFragment.setSelectedIndex(6);
                StickerView stickerView = (StickerView) this.selectedView;
                Intent intent = new Intent("receiver_addtextfragment");
                intent.setPackage(getPackageName());
                intent.putExtra("align", stickerView.getSticker().getAlign());
                intent.putExtra("isBold", stickerView.getSticker().isBold());
                intent.putExtra("isUnderLine", stickerView.getSticker().isUnderLine());
                intent.putExtra("isDeleteLine", stickerView.getSticker().isDeleteLine());
                intent.putExtra("skewX", stickerView.getSticker().getSkewX());
                intent.putExtra("fontSize", stickerView.getSticker().getFontSize());
                intent.putExtra("letterSpacing", stickerView.getSticker().getLetterSpacing());
                intent.putExtra("spacingMult", stickerView.getSticker().getSpacingMult());
                intent.putExtra("shadowRadius", stickerView.getSticker().getShadowRadius());
                intent.putExtra("shadowX", stickerView.getSticker().getShadowX());
                intent.putExtra("shadowY", stickerView.getSticker().getShadowY());
                intent.putExtra("shadowColor", stickerView.getSticker().getShadowColor());
                intent.putExtra("strokeSize", stickerView.getSticker().getStrokeSize());
                intent.putExtra("strokeColor", stickerView.getSticker().getStrokeColor());
                intent.putExtra("bendingValue", stickerView.getSticker().getBendingValue());
                intent.putExtra("bendingValueOffsetX", stickerView.getSticker().getBendingOffsetX());
                intent.putExtra("bendingValueOffsetY", stickerView.getSticker().getBendingOffsetY());
                sendBroadcast(intent);
                showFragment(this.textFragment);
                this.textFragment.onPanelHidden();
                this.textFragment.showStickerEditor(stickerView);
            } catch (Exception unused2) {
            }
        }
        // Runs whatever the selection is, including no selection or one that is not a sticker.
        scrollToShowView();
    }

    @Override
    public void onEditCollageClicked() {
        this.titleText.setVisibility(View.VISIBLE);
        this.titleText.setText("Edit Collage");
        showFragment(this.collageFragment);
        this.collageFragment.resetHeight();
        this.collageFragment.showBorderTab();
        this.bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * With nothing selected, no copy is made and only the failure toast is shown.
     */
    @Override
    public void onCopyClicked() {
        View view = this.selectedView;
        if (view != null) {
            TemplateExporter.exportDuplicateDraft(this, view);
            ToastUtils2.makeText(this, "Copy successfully", 0).show();
            return;
        }
        ToastUtils2.makeText(this, "Copy failed", 0).show();
    }

    public void addStickersFromPaths(ArrayList<String> paths, ArrayList<String> fillColors, float offsetX, float offsetY, Double dRotation, double dScale, int iTransparency, boolean isBackground, boolean isFromNetPhoto, boolean isFromGraph, boolean isFromSticker) {
        ArrayList arrayList3 = new ArrayList();
        // decodeFile returns null for a file it cannot decode. The null is kept in the list so
        // that bitmap positions still match path positions.
        for (int i = 0; i < paths.size(); i++) {
            arrayList3.add(BitmapFactory.decodeFile(paths.get(i)));
        }
        // Frame, embed and embed-bitmap options are all off for stickers loaded from paths.
        addStickerView(paths, arrayList3, fillColors, offsetX, offsetY, dRotation, dScale, iTransparency, isBackground, isFromNetPhoto, isFromNetPhoto, isFromGraph, isFromSticker, false, false, false, null, null);
    }

    /**
     * The replace panel is chosen by view type. A sticker whose picture resource contains
     * "poster_qrcode" gets the QR panel. Graph or embedded stickers get the element panel, and any
     * other sticker gets the image panel. Video and background views have their own panels.
     */
    @Override
    public void onReplaceClicked() {
        try {
            this.bottomPanel.setVisibility(View.VISIBLE);
            hideOptionsLayout();
            this.titleText.setVisibility(View.VISIBLE);
            this.collageController.setLocked(false);
            if (this.selectedView instanceof StickerView) {
                if (((StickerView) this.selectedView).getPictureResource() != null) {
                    if (((StickerView) this.selectedView).getPictureResource().contains("poster_qrcode")) {
                        this.titleText.setText("QR Code");
                        showFragment(this.qrFragment);
                        this.qrFragment.resetHeight();
                        this.qrFragment.setExportMode(true);
                    } else {
                        this.titleText.setText("Replace Image");
                        this.editController.expand();
                        showFragment(this.editController);
                        this.editController.resetHeight();
                    }
                } else if (((StickerView) this.selectedView).isFromGraph() || ((StickerView) this.selectedView).isEmbed()) {
                    this.titleText.setText("Replace Element");
                    showFragment(this.adjustFragment);
                    this.adjustFragment.refreshHeight();
                } else {
                    this.titleText.setText("Replace Image");
                    this.editController.expand();
                    showFragment(this.editController);
                    this.editController.resetHeight();
                }
            } else if (this.selectedView instanceof VideoTextureView) {
                this.titleText.setText("Replace Video");
                this.backgroundFragment2.hidePanel();
                showFragment(this.backgroundFragment2);
                this.backgroundFragment2.applyDefaultHeight();
            } else if (this.selectedView instanceof PhotoView) {
                // The background editor is filled with the current color and gradient before it is
                // shown, so it opens on the view's present state.
                slideInBottomPanel();
                this.titleText.setText("Replace Background");
                this.backgroundEditor.resetTab();
                this.backgroundEditor.setPrimaryColor(((PhotoView) this.selectedView).getColor(), ((PhotoView) this.selectedView).getGradientResId());
                this.backgroundEditor.setRgbValues(((PhotoView) this.selectedView).getGradientType(), ((PhotoView) this.selectedView).getGradientStartColor(), ((PhotoView) this.selectedView).getGradientEndColor());
                showFragment(this.backgroundEditor);
                this.backgroundEditor.updateHeight();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * The bottom layout is hidden after the selection is handled.
     */
    @Override
    public void onPhotoSelected(PhotoView selectView) {
        onHandlingViewSelected(selectView);
        this.bottomLayout.setVisibility(View.GONE);
    }

    public void addStickerView(ArrayList<String> paths, List<Bitmap> bitmaps, ArrayList<String> fillColors, float offsetX, float offsetY, Double dRotation, double dScale, int iTransparency, boolean isBackground, boolean isFromNetPhoto, boolean isFromTemplate, boolean isFromGraph, boolean isFromSticker, boolean remainFrame, boolean forbidEmbed, boolean hasEmbed, Bitmap bitmap, Matrix matrix) {
        StickerView stickerView = new StickerView(this);
        this.newSticker = stickerView;
        stickerView.setFromNetPhoto(isFromNetPhoto);
        this.newSticker.setShapePathList(paths);
        this.newSticker.setScaleForAdapterScreen(dScale);
        this.newSticker.setFirstCreate(true);
        this.newSticker.setmOffsetX(offsetX);
        this.newSticker.setmOffsetY(offsetY);
        this.newSticker.initStickerWithBitmaps(this, bitmaps);
        // The fill colors are copied into a new list, so later changes to the caller's list do not
        // reach the sticker.
        this.newSticker.setFillColorList(new ArrayList(fillColors));
        // dRotation is unboxed here, so a null rotation throws before the sticker is added
        // anywhere.
        this.newSticker.setRotation(dRotation.doubleValue());
        this.newSticker.setFromColor(false);
        this.newSticker.setFromGraph(isFromGraph);
        this.newSticker.setTransparency(iTransparency);
        this.newSticker.setIsBackground(isBackground);
        this.newSticker.setFromTemplate(isFromTemplate);
        this.newSticker.setFromSticker(isFromSticker);
        this.newSticker.setTemplateResource(this.pictureId);
        StickerView stickerView2 = this.newSticker;
        // The sticker is stored as its own tag.
        stickerView2.setTag(stickerView2);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        this.newSticker.setOnStickerActionListener(this);
        this.newSticker.setRemainFrame(remainFrame);
        this.newSticker.setForbidEmbed(forbidEmbed);
        // bitmap and matrix are read only when hasEmbed is true; otherwise they may be null.
        if (hasEmbed) {
            this.newSticker.embedBitmap(bitmap, true);
            this.newSticker.setEmbedMatrix(matrix);
        }
        // A background sticker goes to the bottom of the canvas and to the front of both lists
        // only when child 0 is already a sticker. A child 0 that is a background sticker is taken
        // off the canvas first. In every other case the new sticker is appended on top.
        if (isBackground) {
            this.activeSticker = this.newSticker;
            // currentBitmap follows the newest background sticker's bitmap.
            this.currentBitmap = this.activeSticker.getSticker().getBitmap();
            if (this.canvasLayout.getChildAt(0) instanceof StickerView) {
                if (((StickerView) this.canvasLayout.getChildAt(0)).getIsBackground()) {
                    this.canvasLayout.removeViewAt(0);
                }
                this.canvasLayout.addView(this.newSticker, 0, layoutParams);
                this.stickerViews.add(0, this.newSticker);
                this.allViews.add(0, this.newSticker);
            } else {
                this.canvasLayout.addView(this.newSticker, layoutParams);
                this.stickerViews.add(this.newSticker);
                this.allViews.add(this.newSticker);
            }
        } else {
            this.canvasLayout.addView(this.newSticker, layoutParams);
            this.stickerViews.add(this.newSticker);
            this.allViews.add(this.newSticker);
        }
        onHandlingViewSelected(this.newSticker);
        StickerView stickerView3 = this.newSticker;
        // The recorded index is the sticker's place in allViews after the insertion above, so 0
        // for a background sticker put at the front.
        stickerView3.setLastIndex(this.allViews.indexOf(stickerView3));
        // Stickers created while loading a template are not recorded. A manual addition empties
        // undoStack and pushes a copy, marked as manually added, onto viewHistory, together with
        // the sticker's index in allViews.
        if (!isFromTemplate) {
            this.undoStack.clear();
            StickerView stickerViewCopySticker = copySticker(this.newSticker);
            stickerViewCopySticker.setIsManuallyAdded(true);
            this.viewHistory.push(stickerViewCopySticker);
            ((StickerView) this.viewHistory.peek()).setLastIndex(this.allViews.indexOf(this.newSticker));
        }
    }

    public ControlButtonView getControlButtonView() {
        return this.controlButtonView;
    }

    /**
     * Recycles the piece bitmaps and drops the lists and panel references. Afterwards pieceBitmaps
     * and photoPaths are null, so later code must not assume they exist.
     */
    public void releaseResources() {
        List<Bitmap> list = this.pieceBitmaps;
        if (list != null) {
            for (Bitmap next : list) {
                recycleBitmap(next);
            }
            this.pieceBitmaps = null;
        }
        ArrayList<String> arrayList = this.photoPaths;
        if (arrayList != null) {
            arrayList.clear();
            this.photoPaths = null;
        }
        if (this.viewPager != null) {
            this.viewPager = null;
        }
        // Listeners are cleared while the panel fields are still set; editorHelper is nulled only
        // after this.
        this.editorHelper.clearMaskListener();
        this.adjustHelper.clearListeners();
        this.adjustPanel.clearListeners();
        this.textFragment = null;
        this.borderFragment = null;
        this.filterController = null;
        this.panelFragment = null;
        this.editorHelper = null;
        if (this.photoView != null) {
            this.photoView = null;
        }
        Bitmap bitmap = this.filterBitmap;
        // filterBitmap is recycled only if it exists and has not been recycled already.
        if (bitmap != null && !bitmap.isRecycled()) {
            this.filterBitmap.recycle();
        }
    }

    /**
     * Opens the edit state first, then the border state.
     */
    @Override
    public void onAlignClicked() {
        onEditClicked();
        onBorderClicked();
    }
}
