package com.telvivo.photolib.collage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.CustomToast;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.adapter.LayerAdapter;
import com.telvivo.photolib.collage.fragment.BackgroundFragment;
import com.telvivo.photolib.collage.fragment.BorderFragment;
import com.telvivo.photolib.collage.fragment.CollageFragment;
import com.telvivo.photolib.collage.fragment.DynamicPageFragment;
import com.telvivo.photolib.collage.fragment.ElementFragment;
import com.telvivo.photolib.collage.fragment.FilterToolDialog;
import com.telvivo.photolib.collage.fragment.GroupToolDialog;
import com.telvivo.photolib.collage.fragment.ImagePickFragment;
import com.telvivo.photolib.collage.fragment.LayerToolDialog;
import com.telvivo.photolib.collage.fragment.MaskFragment;
import com.telvivo.photolib.collage.fragment.PhotoToolDialog;
import com.telvivo.photolib.collage.fragment.ShapeFragment;
import com.telvivo.photolib.collage.fragment.ShapeToolDialog;
import com.telvivo.photolib.collage.fragment.StickerToolDialog;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.fragment.TextFragment;
import com.telvivo.photolib.collage.fragment.TextToolDialog;
import com.telvivo.photolib.collage.fragment.VideoPickFragment;
import com.telvivo.photolib.collage.fragment.VideoToolDialog;
import com.telvivo.photolib.collage.fragment.panel.AlignPanel;
import com.telvivo.photolib.collage.fragment.panel.ColorPanel;
import com.telvivo.photolib.collage.fragment.panel.FontPanel;
import com.telvivo.photolib.collage.fragment.panel.GradientPanel;
import com.telvivo.photolib.collage.fragment.panel.OpacityPanel;
import com.telvivo.photolib.collage.chosen.QrCodeFragment;
import com.telvivo.photolib.collage.fragment.panel.RotatePanel;
import com.telvivo.photolib.collage.fragment.panel.ShadowPanel;
import com.telvivo.photolib.collage.fragment.panel.SpacingPanel;
import com.telvivo.photolib.collage.fragment.panel.StrokePanel;
import com.telvivo.photolib.collage.listener.OnLayerListener;
import com.telvivo.photolib.collage.listener.OnViewActionListener;
import com.telvivo.photolib.collage.payment.NewPayActivity;
import com.telvivo.photolib.collage.payment.ResourcesPayActivity;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.photoview.PhotoViewController;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.SaveHelper;
import com.common.code.util.DensityUtils;
import com.common.code.util.FileUtils;
import com.common.code.util.KeyboardUtils;
import com.common.code.util.ToastUtils;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.elder.TemplateLoadingView;
import com.image.singleselector.config.SelectorConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Editor screen that owns the canvas (canvasLayout), every placed view in allViews and the
 * undo/redo stacks. All toolbar and panel buttons are routed through onClick.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener, TemplateFragment.Listener,
        ElementFragment.Listener, SeekBar.OnSeekBarChangeListener, LayerToolDialog.Listener, ImagePickFragment.Listener,
        AlignPanel.Listener, GradientPanel.Listener, SpacingPanel.Listener, ShadowPanel.Listener, RotatePanel.Listener,
        ColorPanel.Listener, StrokePanel.Listener, OnViewActionListener, OnLayerListener,
        VideoTextureView.OnVideoListener, FontPanel.Listener, PhotoViewController.ActionListener,
        ShapeFragment.Listener, OpacityPanel.Listener, MaskFragment.Listener, SaveHelper.Callback, BorderFragment.Listener {
    private ImageView undoIcon;
    private TextView subtitleText;
    String ratioName;
    private View absorbDoneButton;
    public FrameLayout panelConfirmButton;
    float ratioWidth;
    public ImageView absorbIcon;
    float ratioHeight;
    public View panelContainer;
    public ArrayList<StickerView> stickerViews;
    private FrameLayout multiSelectBar;
    public ArrayList<StickerTextView> textViews;
    private View backgroundButton;
    private LinearLayout multiPageBar;
    private ArrayList<VideoTextureView> videoViews;
    private View addTextButton;
    /**
     * Every view on the canvas, in the order added. The layer panel shows this list reversed, and
     * its indices also key the per-view durations in dynamicPageFragment.
     */
    ArrayList<View> allViews;
    private boolean isProTemplate;
    private View addElementButton;
    private RecyclerView pageRecyclerView;
    /**
     * Mirrors what is pushed on undoStack. redoViews is always cleared together with redoStack.
     */
    private List<View> undoViews;
    private View addImageButton;
    private PageAdapter pageAdapter;
    private List<View> redoViews;
    private View addVideoButton;
    private View dynamicPageButton;
    private View templateButton;
    private View collageButton;
    private View qrCodeButton;
    public PuzzleView puzzleView;
    private TemplateFragment templateFragment;
    private FrameLayout viewEditBar;
    private LinearLayout guidePanel;
    public StickerToolDialog stickerToolDialog;
    private ElementFragment elementFragment;
    private boolean hasSelection;
    public TextFragment textFragment;
    private LayerToolDialog layerToolDialog;
    public FilterToolDialog filterToolDialog;
    private View currentView;
    public GroupToolDialog groupToolDialog;
    public PhotoView backgroundView;
    private LinearLayout toolLayout;
    private BackgroundFragment backgroundFragment;
    private ImageView pageSwitchButton;
    LinearLayout loadingLayout;
    RotateLoading rotateLoading;
    public DynamicPageFragment dynamicPageFragment;
    private boolean isZoomEnabled;
    public FreePathView freePathView;
    private CollageFragment collageFragment;
    public Bitmap previewBitmap;
    public TextToolDialog textToolDialog;
    private LinearLayout previewButton;
    public ShapeToolDialog shapeToolDialog;
    private LinearLayout playButton;
    private String templatePath;
    public PhotoToolDialog photoToolDialog;
    public LinearLayout deleteButton;
    public TemplateLoadingView templateLoadingView;
    private String pendingPath;
    /**
     * Recomputed on every save button click and read by the export button to choose between image
     * and video output.
     */
    private boolean hasNoVideo;
    private float[] matrixValues;
    private ImagePickFragment imagePickFragment;
    private LinearLayout saveButton;
    public ImageView watermarkImage;
    /**
     * When true, the next layer button click rebuilds the panel even though it is visible, instead
     * of closing it. That click resets it.
     */
    private boolean reopenLayerPanel;
    private VideoPickFragment videoPickFragment;
    private long lastClickTime;
    private ImageButton saveCloseButton;
    public QrCodeFragment qrCodeFragment;
    String exportDir;
    private LinearLayout backButton;
    private boolean isExportingVideo;
    private LinearLayout guideLineButton;
    private WebView helpWebView;
    private Canvas exportCanvas;
    private boolean isExportingImage;
    private LinearLayout addPageButton;
    public VideoToolDialog videoToolDialog;
    private LinearLayout layerButton;
    private LinearLayout homeButton;
    private View savePanel;
    private LinearLayout previewPanel;
    private FrameLayout layerPanelMask;
    public RatioFrameLayout canvasLayout;
    private LinearLayout bottomBar;
    private RecyclerView layerRecyclerView;
    private ControlButtonView controlButtonView;
    private RadioButton pngRadio;
    public LinearLayout layerPanel;
    private RadioButton jpgRadio;
    private GradientPanel gradientPanel;
    private LayerAdapter layerAdapter;
    private RadioButton extraFormatRadio;
    private List<View> layerViews;
    private RadioButton singlePageRadio;
    private LinearLayout exportOptionsLayout;
    private ColorPanel colorPanel;
    private RadioButton allPagesRadio;
    private TextView exportButton;
    public ZoomGroup zoomGroup;
    private LinearLayout redoButton;
    private LinearLayout undoButton;
    private ImageView redoIcon;
    public TextView titleText;
    private boolean isExiting = false;
    /**
     * Default project name until a multi-page session replaces it with a bare timestamp.
     */
    String projectName = "new_" + System.currentTimeMillis();
    public List<Bitmap> bitmapList = new ArrayList<>();
    private int selectedIndex = -1;
    public HistoryStack<View> undoStack = new HistoryStack<>();
    public Stack<View> redoStack = new Stack<>();
    private String fontPath = "fonts/Roboto-Regular.ttf";
    private boolean needRefresh = true;
    private boolean hasDeleted = false;
    /**
     * One-shot flag: the next single delete skips hideEditPanels and resets it.
     */
    private boolean keepPanelOnDelete = false;
    private Fragment currentFragment = new Fragment();
    public Matrix bgMatrix = new Matrix();
    private boolean isPreviewing = false;
    private boolean isLayerChanged = false;

    /**
     * Scans one file into the media store. It connects on construction, scans once connected and
     * disconnects after the scan completes, so each instance handles exactly one path.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private String path;
        private MediaScannerConnection connection;

        public MediaScanner(Context context, String path) {
            this.path = path;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            connection.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String scannedPath, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * One row of the page strip: thumbnail, mark and page number.
     */
    private class PageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailImage;
        public ImageView markImage;
        public TextView pageNumberText;
        public FrameLayout pageLayout;

        public PageViewHolder(View view) {
            super(view);
            thumbnailImage = (ImageView) view.findViewById(R.id.page_thumbnail);
            markImage = (ImageView) view.findViewById(R.id.page_mark);
            pageNumberText = (TextView) view.findViewById(R.id.page_number);
            pageLayout = (FrameLayout) view.findViewById(R.id.page_layout);
        }
    }

    @Override
    public void onClick(View view) {
        // Back unwinds one layer of UI per press, in this order: loading overlay (ignored),
        // template loading (leaves), guide panel, save panel, layer panel, open tool panel, help
        // page, then exit. With a selection it clears the selection instead.
        if (view == backButton) {
            // Back is swallowed while the loading overlay is up.
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            TemplateLoadingView loadingView = templateLoadingView;
            // While a template is still loading, back leaves the activity at once with the exit
            // animation rather than unwinding panels.
            if (loadingView != null && loadingView.isLoading()) {
                c.f.a.a.j().a();
                finish();
                overridePendingTransition(0, R.anim.activity_exit);
                return;
            }
            if (guidePanel.getVisibility() == View.VISIBLE) {
                guidePanel.setVisibility(View.GONE);
                return;
            }
            // Edit mode is cleared on every view before any panel closes, so no handles stay
            // visible whichever branch runs below.
            for (int i = 0; i < allViews.size(); i++) {
                if (allViews.get(i) instanceof StickerView) {
                    ((StickerView) allViews.get(i)).setEdit(false);
                } else if (allViews.get(i) instanceof StickerTextView) {
                    ((StickerTextView) allViews.get(i)).setEdit(false);
                } else if (allViews.get(i) instanceof VideoTextureView) {
                    ((VideoTextureView) allViews.get(i)).setEdit(false);
                }
            }
            if (savePanel.getVisibility() == View.VISIBLE) {
                savePanel.setVisibility(View.GONE);
            } else if (layerPanel != null && layerPanel.getVisibility() == View.VISIBLE) {
                layerPanel.setVisibility(View.GONE);
                layerButton.setBackgroundResource(R.drawable.bg_tool_normal);
            } else if (panelContainer.getVisibility() == View.VISIBLE) {
                // Inside the tool panel, an open category or search is closed first. Absorb mode
                // is ended through its done button; otherwise the panel is confirmed.
                if (SelectorConfig.isCategoryOpen) {
                    elementFragment.closeCategory();
                } else if (SelectorConfig.isSearchOpen) {
                    elementFragment.closeSearch();
                } else if (controlButtonView.isAbsorbMode()) {
                    absorbDoneButton.performClick();
                } else {
                    panelConfirmButton.performClick();
                }
            } else if (!hasSelection && multiSelectBar.getVisibility() != View.VISIBLE) {
                WebView webView = helpWebView;
                if (webView != null && webView.getVisibility() == View.VISIBLE) {
                    helpWebView.setVisibility(View.GONE);
                    onWebViewClosed();
                } else {
                    isExiting = true;
                    exitEditor(true);
                }
            } else {
                // Group mode is left along with multiple mode before the selection is dropped.
                controlButtonView.setMultipleMode(false);
                if (controlButtonView.isGroupMode()) {
                    controlButtonView.setGroupMode(false);
                }
                onHandlingViewSelected(null);
                hideEditPanels();
                showMainToolbar();
            }
        } else if (view == guideLineButton) {
            // The flag is static in SelectorConfig, so the choice reaches every view that reads
            // it; a redraw is then requested.
            if (!guideLineButton.isSelected()) {
                guideLineButton.setBackgroundResource(R.drawable.bg_tool_selected);
                guideLineButton.setSelected(true);
                SelectorConfig.showGuideLine = true;
            } else {
                guideLineButton.setBackgroundResource(R.drawable.bg_tool_normal);
                guideLineButton.setSelected(false);
                SelectorConfig.showGuideLine = false;
            }
            // Only the first PhotoView found is invalidated, and the return ends onClick there.
            for (int i = 0; i < allViews.size(); i++) {
                if (allViews.get(i) instanceof PhotoView) {
                    ((PhotoView) allViews.get(i)).invalidate();
                    return;
                }
            }
        } else if (view == addPageButton) {
            try {
                // Selection and edit states are cleared first and the work is posted 50 ms later,
                // so the page saved below is captured without selection handles.
                onHandlingViewSelected(null);
                clearEditStates();
                setCurrentClickView(null);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addPageButton.setVisibility(View.GONE);
                        SelectorConfig.isMultiPage = true;
                        SelectorConfig.pageImagePaths.clear();
                        SelectorConfig.pageJsonPaths.clear();
                        // Each multi-page session gets its own folder under the app's external
                        // files dir, named by timestamp. An existing folder of that name is
                        // emptied and recreated.
                        projectName = String.valueOf(System.currentTimeMillis());
                        String separator = File.separator;
                        File file = new File(getExternalFilesDir(null).getAbsolutePath() + separator + projectName);
                        if (!file.exists()) {
                            file.mkdirs();
                        } else {
                            FileUtils.deleteAllInDir(file.getAbsolutePath());
                            FileUtils.createOrExistsDir(file.getAbsolutePath());
                        }
                        // The current canvas becomes page 1, and its image and JSON paths are the
                        // first entries in the page lists.
                        String imagePath = file.getAbsolutePath() + separator + "multi_1.jpg";
                        String jsonPath = file.getAbsolutePath() + separator + "multi_1.json";
                        savePageToFile(imagePath, jsonPath);
                        SelectorConfig.pageImagePaths.add(imagePath);
                        SelectorConfig.pageJsonPaths.add(jsonPath);
                        // 200 ms later the page strip is shown and sized; 400 ms later
                        // pageSwitchButton is clicked. Both must stay after the save above.
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                multiPageBar.setVisibility(View.VISIBLE);
                                playButton.setVisibility(View.INVISIBLE);
                                pageAdapter.j();
                                try {
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pageRecyclerView.getLayoutParams();
                                    // 80 dp per page: one page at density 2.0 gives 160 px, three
                                    // pages give 480 px.
                                    layoutParams.width = DensityUtils.dp2px(80.0F) * SelectorConfig.pageImagePaths.size();
                                    pageRecyclerView.setLayoutParams(layoutParams);
                                } catch (Exception ignored) {
                                }
                            }
                        }, 200L);
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageSwitchButton.performClick();
                            }
                        }, 400L);
                    }
                }, 50L);
            } catch (Exception ignored) {
            }
        } else if (view == layerButton) {
            // A second click closes a visible panel, unless reopenLayerPanel forces a rebuild
            // after a drag.
            if (layerPanel.getVisibility() == View.VISIBLE && !reopenLayerPanel) {
                layerPanel.setVisibility(View.GONE);
                layerButton.setBackgroundResource(R.drawable.bg_tool_normal);
                return;
            }
            layerButton.setBackgroundResource(R.drawable.bg_tool_selected);
            reopenLayerPanel = false;
            // Confirming first closes any open tool panel before the layer list is shown.
            panelConfirmButton.performClick();
            // More than 6 views caps the panel at 350 dp; otherwise it wraps its rows.
            if (allViews.size() > 6) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layerPanel.getLayoutParams();
                layoutParams.height = DensityUtils.dp2px(350.0F);
                layerPanel.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layerPanel.getLayoutParams();
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layerPanel.setLayoutParams(layoutParams);
            }
            // With one view or none there is nothing to reorder. The toast replaces the panel and
            // the button returns to normal.
            if (allViews.size() <= 1) {
                CustomToast.makeText(this, "Please add a view (text/imgae/element/video) first", 1).show();
                layerButton.setBackgroundResource(R.drawable.bg_tool_normal);
                return;
            }
            // Alpha stays at 1, so the animator only delays showing the panel by 200 ms. The
            // listener is attached after start(), which still works because the end arrives on a
            // later frame.
            ObjectAnimator animator = ObjectAnimator.ofFloat(layerPanel, "alpha", new float[]{1.0F, 1.0F});
            animator.setDuration(200L);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    layerPanel.setVisibility(View.VISIBLE);
                    try {
                        for (int i = 0; i < layerViews.size(); i++) {
                            layerViews.get(i).setSelected(false);
                        }
                        // Throws when currentView is null; the catch then leaves every row
                        // unselected.
                        currentView.setSelected(true);
                        int indexOf = layerViews.indexOf(currentView);
                        layerAdapter.setSelectedPosition(indexOf);
                        layerRecyclerView.g1(indexOf);
                    } catch (Exception ignored) {
                    }
                }
            });
            // layerViews is rebuilt from scratch on each open, keeping only sticker, text, video
            // and photo views.
            layerViews.clear();
            List<View> list = new ArrayList<>();
            for (int i = 0; i < allViews.size(); i++) {
                View child = allViews.get(i);
                if (child instanceof StickerTextView || child instanceof StickerView
                        || child instanceof VideoTextureView || child instanceof PhotoView) {
                    layerViews.add(child);
                    list.add(child);
                }
            }
            // Both lists are reversed so row 0 is the last-added view. selectedPosition is looked
            // up in the reversed order and is -1 with no current view.
            Collections.reverse(list);
            int selectedPosition = currentView != null && !list.isEmpty() ? list.indexOf(currentView) : -1;
            Collections.reverse(layerViews);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            layerRecyclerView.setLayoutManager(manager);
            layerAdapter = new LayerAdapter(R.layout.item_layer, layerViews, selectedPosition);
            // c() stores the start row and the dragged view; a() turns the drop row into forward
            // or backward steps.
            c.a.a.c.a.f.a dragListener = new c.a.a.c.a.f.a() {
                private int dragStartPosition;

                @Override
                public void a(RecyclerView.ViewHolder viewHolder, int position) {
                    try {
                        int size = layerViews.size();
                        // The bottom-most layer is never moved
                        if (dragStartPosition == size - 1) {
                            // The drag started on the bottom row. Clicking the button with
                            // reopenLayerPanel set rebuilds the list, which puts the row back.
                            reopenLayerPanel = true;
                            layerButton.performClick();
                            onHandlingViewSelected(currentView);
                        } else if (position == layerViews.size() - 1) {
                            // A drop on the bottom row is clamped to the row above it, size - 2.
                            // Example: with 5 rows, a drag from row 1 to row 4 gives 5 - 2 - 1 = 2
                            // > 0, so sendViewBackward(2), ending on row 3.
                            int abs = Math.abs(layerViews.size() - 2 - dragStartPosition);
                            if (layerViews.size() - 2 - dragStartPosition <= 0) {
                                bringViewForward(abs);
                            } else {
                                sendViewBackward(abs);
                            }
                            layerAdapter.setSelectedPosition(position);
                            reopenLayerPanel = true;
                            layerButton.performClick();
                            onHandlingViewSelected(currentView);
                        } else {
                            // Rows count down from the top, so a smaller drop row means forward.
                            // Row 3 to row 1 gives -2, so bringViewForward(2); row 1 to row 3
                            // gives sendViewBackward(2). A drop on the start row calls
                            // bringViewForward(0).
                            int abs = Math.abs(position - dragStartPosition);
                            if (position - dragStartPosition <= 0) {
                                bringViewForward(abs);
                            } else {
                                sendViewBackward(abs);
                            }
                            layerAdapter.setSelectedPosition(position);
                            onHandlingViewSelected(currentView);
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void c(RecyclerView.ViewHolder viewHolder, int position) {
                    try {
                        // currentView becomes the dragged view, so the reorder in a() and the
                        // reselection after it act on that view.
                        dragStartPosition = position;
                        if (layerViews != null) {
                            currentView = layerViews.get(position);
                        }
                        ((c.a.a.c.a.c_2) viewHolder).P(R.id.layer_item_layout)
                                .setBackgroundResource(R.drawable.bg_layer_dragging);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void b(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                }
            };
            layerAdapter.setOnItemDragListener(dragListener);
            c.a.a.c.a.e.a callback = new c.a.a.c.a.e.a(layerAdapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(layerRecyclerView);
            layerAdapter.q0(itemTouchHelper, R.id.layer_item_layout, true);
            layerRecyclerView.setAdapter(layerAdapter);
            ((SimpleItemAnimator) layerRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            layerAdapter.l0();
            updateLayerPanel(this);
        } else if (view == layerPanelMask) {
            layerPanel.setVisibility(View.GONE);
        } else if (view == homeButton) {
            hideInputPanel();
            isExiting = true;
            exitEditor(false);
        } else if (view == redoButton) {
            hideInputPanel();
            // Each redo kind is tried in turn, and the chain stops at the first that succeeds.
            // redoLayout runs only when all the others fail. Undo uses the same order.
            boolean redone = redoText();
            if (!redone) {
                redone = redoSticker();
            }
            if (!redone) {
                redone = redoBackground();
            }
            if (!redone) {
                redone = redoVideo();
            }
            if (!redone && !redoPhoto()) {
                redoLayout();
            }
            // Icons follow the state of the stacks after the attempt, not its result.
            if (redoStack.isEmpty()) {
                redoIcon.setImageResource(R.drawable.ic_redo_disabled);
            }
            if (!undoStack.isEmpty()) {
                undoIcon.setImageResource(R.drawable.ic_undo);
            }
            if (currentView == null) {
                viewEditBar.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                currentView = null;
            }
        } else if (view == undoButton) {
            hideInputPanel();
            // In multiple mode every chosen sticker, text and video is undone one by one and other
            // chosen views are skipped. The return skips the icon updates below.
            if (controlButtonView.isMultipleMode()) {
                for (View chosenView : controlButtonView.getChosenViewSet()) {
                    if (chosenView instanceof StickerView) {
                        currentView = chosenView;
                        undoChosenView();
                    } else if (chosenView instanceof StickerTextView) {
                        currentView = chosenView;
                        undoChosenView();
                    } else if (chosenView instanceof VideoTextureView) {
                        currentView = chosenView;
                        undoChosenView();
                    }
                }
                controlButtonView.setMultipleMode(false);
                return;
            }
            boolean undone = undoText();
            if (!undone) {
                undone = undoSticker();
            }
            if (!undone) {
                undone = undoBackground();
            }
            if (!undone) {
                undone = undoVideo();
            }
            if (!undone && !undoPhoto()) {
                undoLayout();
            }
            if (undoStack.isEmpty()) {
                undoIcon.setImageResource(R.drawable.ic_undo_disabled);
            }
            if (!redoStack.isEmpty()) {
                redoIcon.setImageResource(R.drawable.ic_redo);
            }
            if (currentView == null) {
                viewEditBar.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                currentView = null;
                onHandlingViewSelected(null);
            }
            // Sticker controls are refreshed after a 500 ms delay; the null check guards the
            // delayed run.
            if (currentView instanceof StickerView) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (controlButtonView != null) {
                            controlButtonView.refreshControls();
                        }
                    }
                }, 500L);
            }
        } else if (view == saveButton) {
            // Watermark and border are hidden before the payment checks, so they stay hidden even
            // when a payment screen opens instead.
            ImageView watermark = watermarkImage;
            if (watermark != null) {
                watermark.setVisibility(View.GONE);
            }
            PhotoView photoView = backgroundView;
            if (photoView != null) {
                photoView.drawBorder = false;
                photoView.invalidate();
            }
            hideInputPanel();
            // A pro template needs either the pay or the subscription flag; with neither, the
            // payment screen opens.
            if (isProTemplate) {
                if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_pay_success", false)
                        && !PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("is_sub_success", false)) {
                    startActivity(new Intent(this, NewPayActivity.class));
                }
                return;
            }
            // Collects every paid resource path so the payment screen can list them.
            ArrayList<String> list = new ArrayList<>();
            boolean hasPaidResource = false;
            for (int i = 0; i < allViews.size(); i++) {
                if (allViews.get(i) instanceof StickerView) {
                    StickerView sticker = (StickerView) allViews.get(i);
                    if (!sticker.isFromResource()) {
                        if (sticker.getShapePathList() != null && sticker.getShapePathList().size() > 0) {
                            for (int j = 0; j < sticker.getShapePathList().size(); j++) {
                                String path = (String) sticker.getShapePathList().get(j);
                                boolean isPaid;
                                // Whole categories matched by folder name are paid regardless of
                                // number.
                                if (path.contains("E-commerce") || path.contains("Flower")
                                        || path.contains("Notion") || path.contains("Office Character")
                                        || path.contains("Neon")) {
                                    isPaid = true;
                                } else {
                                    // Numbered resources above 8 need a purchase
                                    try {
                                        int number;
                                        // Examples: "stickers/sticker_12.png" gives 12 from after
                                        // the last underscore, so it is paid; "shapes/5.png" gives
                                        // 5 from after the last slash, so it is free. For _block
                                        // and _frame paths the number sits between the first
                                        // underscore and the last slash. A parse failure counts as
                                        // free.
                                        if (path.contains("_block") || path.contains("_frame")) {
                                            number = Integer.valueOf(path.substring(path.indexOf("_") + 1,
                                                    path.lastIndexOf("/")));
                                        } else if (path.contains("_")) {
                                            number = Integer.valueOf(path.substring(path.lastIndexOf("_") + 1,
                                                    path.lastIndexOf(".")));
                                        } else {
                                            number = Integer.valueOf(path.substring(path.lastIndexOf("/") + 1,
                                                    path.lastIndexOf(".")));
                                        }
                                        isPaid = number > 8;
                                    } catch (Exception ignored) {
                                        isPaid = false;
                                    }
                                }
                                if (isPaid) {
                                    list.add(path);
                                    hasPaidResource = true;
                                }
                            }
                        }
                    } else if (sticker.isFromResource()) {
                        // Resource-based stickers are checked by substring of the resource value
                        // against fixed category names.
                        String resource = String.valueOf(sticker.getPictureResource());
                        if (resource.contains("bubble") || resource.contains("animal") || resource.contains("halloween")
                                || resource.contains("travel") || resource.contains("tag") || resource.contains("color")
                                || resource.contains("arrow") || resource.contains("weather")) {
                            list.add(resource);
                            hasPaidResource = true;
                        }
                    }
                }
            }
            // Either the pay or the subscription flag unlocks all listed resources.
            if (hasPaidResource
                    && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_pay_success", false)
                    && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_sub_success", false)) {
                Intent intent = new Intent(this, ResourcesPayActivity.class);
                intent.putStringArrayListExtra("pay_resources", list);
                intent.putExtra("isFrom", "poster");
                startActivity(intent);
                return;
            }
            // hasNoVideo starts true and any video view clears it. Hidden text views are made
            // visible so they appear in the output.
            hasNoVideo = true;
            for (int i = 0; i < allViews.size(); i++) {
                if (allViews.get(i) instanceof StickerView) {
                    ((StickerView) allViews.get(i)).setEdit(false);
                } else if (allViews.get(i) instanceof StickerTextView) {
                    ((StickerTextView) allViews.get(i)).setEdit(false);
                    if (((StickerTextView) allViews.get(i)).getVisibility() == View.INVISIBLE) {
                        ((StickerTextView) allViews.get(i)).setVisibility(View.VISIBLE);
                    }
                } else if (allViews.get(i) instanceof VideoTextureView) {
                    ((VideoTextureView) allViews.get(i)).setEdit(false);
                    hasNoVideo = false;
                }
            }
            // Selection and helper borders are turned off so they are not drawn into the saved
            // output. Nothing in this handler turns them back on.
            PuzzleView puzzle = puzzleView;
            if (puzzle != null) {
                puzzle.setNeedDrawBorder(false);
                puzzleView.setNeedDrawOuterBorder(false);
                puzzleView.setNeedDrawWhiteBorder(false);
            }
            FreePathView freePath = freePathView;
            if (freePath != null) {
                freePath.setNeedDrawPathBorder(false);
                freePathView.setNeedDrawOuterBorder(false);
                freePathView.setNeedDrawRedLine(false);
                freePathView.setNeedDrawWhiteBorder(false);
            }
            // Parses as (hasNoVideo && isStatic()) || isMultiPage, so multi-page projects always
            // get the image panel, even with videos. Heights are 400 dp for multi-page, 295 dp for
            // a single image and 235 dp for video.
            if (hasNoVideo && dynamicPageFragment.isStatic() || SelectorConfig.isMultiPage) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) savePanel.getLayoutParams();
                if (SelectorConfig.isMultiPage) {
                    layoutParams.height = DensityUtils.dp2px(400.0F);
                } else {
                    layoutParams.height = DensityUtils.dp2px(295.0F);
                }
                savePanel.setLayoutParams(layoutParams);
                showSavePanel();
                findViewById(R.id.save_video_layout).setVisibility(View.GONE);
                findViewById(R.id.save_image_layout).setVisibility(View.VISIBLE);
                if (SelectorConfig.isMultiPage) {
                    findViewById(R.id.save_pages_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.save_pages_layout).setVisibility(View.GONE);
                }
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) savePanel.getLayoutParams();
                layoutParams.height = DensityUtils.dp2px(235.0F);
                savePanel.setLayoutParams(layoutParams);
                showSavePanel();
                findViewById(R.id.save_video_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.save_image_layout).setVisibility(View.GONE);
            }
        } else if (view == saveCloseButton) {
            View panel = savePanel;
            // Slides the panel down by its own height, then hides it at the end so it can slide in
            // again.
            ObjectAnimator animator = ObjectAnimator.ofFloat(panel, "translationY",
                    new float[]{0.0F, panel.getHeight()});
            animator.setDuration(400L);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    savePanel.setVisibility(View.GONE);
                }
            });
            animator.start();
        } else if (view == exportButton) {
            if (hasNoVideo && dynamicPageFragment.isStatic() || SelectorConfig.isMultiPage) {
                if (SelectorConfig.isMultiPage) {
                    if (singlePageRadio.isChecked()) {
                        // Exporting a single page clears the global multi-page flag before saving;
                        // nothing in this handler sets it back.
                        SelectorConfig.isMultiPage = false;
                        if (pngRadio.isChecked()) {
                            saveCurrentPage(".png");
                        } else if (jpgRadio.isChecked()) {
                            saveCurrentPage(".jpg");
                        } else if (extraFormatRadio.isChecked()) {
                            // The extra format goes through exportCurrentPage rather than
                            // saveCurrentPage.
                            exportCurrentPage();
                        }
                        saveCloseButton.performClick();
                    } else if (allPagesRadio.isChecked()) {
                        // If neither page-scope radio is checked, nothing is saved and the panel
                        // stays open.
                        if (pngRadio.isChecked()) {
                            saveAllPages(".png");
                            saveCloseButton.performClick();
                        } else if (jpgRadio.isChecked()) {
                            saveAllPages(".jpg");
                            saveCloseButton.performClick();
                        } else if (extraFormatRadio.isChecked()) {
                            exportAllPages();
                            saveCloseButton.performClick();
                        }
                    }
                } else {
                    if (pngRadio.isChecked()) {
                        saveCurrentPage(".png");
                    } else if (jpgRadio.isChecked()) {
                        saveCurrentPage(".jpg");
                    } else if (extraFormatRadio.isChecked()) {
                        exportCurrentPage();
                    }
                    saveCloseButton.performClick();
                }
            } else {
                prepareDynamicExport();
                // Length is the longer of the longest video clip and the dynamic duration.
                // Example: a clip from 2000 to 7000 gives 5000 and dynamic gives 3000, so the
                // length is 5000. maxVideoDuration stays -1 when there is no video.
                int dynamicDuration = dynamicPageFragment.getDuration();
                long maxVideoDuration = -1L;
                for (int i = 0; i < allViews.size(); i++) {
                    if (allViews.get(i) instanceof VideoTextureView) {
                        VideoTextureView video = (VideoTextureView) allViews.get(i);
                        maxVideoDuration = Math.max(maxVideoDuration, video.getClipEndTime() - video.getClipStartTime());
                    }
                }
                long duration = (int) Math.max(maxVideoDuration, dynamicDuration);
                // A zero or negative length means neither a clip nor a dynamic effect adds time,
                // and only a toast shows.
                if (duration > 0L) {
                    panelConfirmButton.performClick();
                    saveCloseButton.performClick();
                    new DynamicExportTask().execute(new Long[]{Long.valueOf(duration), Long.valueOf(maxVideoDuration)});
                } else {
                    ToastUtils.showShort("Not used Dynamic");
                }
            }
        } else if (view == playButton) {
            hideInputPanel();
            panelConfirmButton.performClick();
            // Videos leave edit mode and start together with the dynamic preview.
            for (VideoTextureView video : videoViews) {
                video.setEdit(false);
                video.startPlay();
            }
            dynamicPageFragment.playPreview();
        } else if (view == previewButton) {
            // Preview hides edit handles, shows hidden text and turns off borders as save does,
            // but leaves video views in edit mode.
            for (int i = 0; i < allViews.size(); i++) {
                if (allViews.get(i) instanceof StickerView) {
                    ((StickerView) allViews.get(i)).setEdit(false);
                } else if (allViews.get(i) instanceof StickerTextView) {
                    ((StickerTextView) allViews.get(i)).setEdit(false);
                    if (((StickerTextView) allViews.get(i)).getVisibility() == View.INVISIBLE) {
                        ((StickerTextView) allViews.get(i)).setVisibility(View.VISIBLE);
                    }
                }
            }
            PuzzleView puzzle = puzzleView;
            if (puzzle != null) {
                puzzle.setNeedDrawBorder(false);
                puzzleView.setNeedDrawOuterBorder(false);
                puzzleView.setNeedDrawWhiteBorder(false);
            }
            FreePathView freePath = freePathView;
            if (freePath != null) {
                freePath.setNeedDrawPathBorder(false);
                freePathView.setNeedDrawOuterBorder(false);
                freePathView.setNeedDrawRedLine(false);
                freePathView.setNeedDrawWhiteBorder(false);
            }
            // Made visible before it slides up from its own height to 0 over 350 ms.
            previewPanel.setVisibility(View.VISIBLE);
            LinearLayout panel = previewPanel;
            ObjectAnimator animator = ObjectAnimator.ofFloat(panel, "translationY",
                    new float[]{panel.getHeight(), 0.0F});
            animator.setDuration(350L);
            animator.start();
        } else if (view == deleteButton) {
            hasDeleted = true;
            // In multiple mode each chosen sticker, text and video goes through deleteChosenView,
            // and the single-view steps below are skipped.
            if (controlButtonView.isMultipleMode()) {
                for (View chosenView : controlButtonView.getChosenViewSet()) {
                    if (chosenView instanceof StickerView) {
                        currentView = chosenView;
                        deleteChosenView();
                    } else if (chosenView instanceof StickerTextView) {
                        currentView = chosenView;
                        deleteChosenView();
                    } else if (chosenView instanceof VideoTextureView) {
                        currentView = chosenView;
                        deleteChosenView();
                    }
                }
                controlButtonView.setMultipleMode(false);
                return;
            }
            hasSelection = false;
            // keepPanelOnDelete spares the edit panels once, then resets.
            if (!keepPanelOnDelete) {
                hideEditPanels();
            } else {
                keepPanelOnDelete = false;
            }
            panelContainer.setVisibility(View.GONE);
            View selected = currentView;
            if (selected instanceof StickerTextView) {
                // A delete is a new action, so redo history is dropped. A copy of the view is
                // pushed for undo together with its index in allViews, so it can return at the
                // same depth.
                redoStack.clear();
                redoViews.clear();
                undoStack.push(copyTextView((StickerTextView) currentView));
                ((StickerTextView) undoStack.peek()).setLastIndex(allViews.indexOf(currentView));
                undoViews.add(undoStack.peek());
                textViews.remove(currentView);
            } else if (selected instanceof StickerView) {
                redoStack.clear();
                redoViews.clear();
                // Mask stickers are copied with or without their mask image. Of the copies, only
                // stickers are also flagged as deleted.
                if (((StickerView) currentView).isMask() && ((StickerView) currentView).hasMaskImage()) {
                    undoStack.push(copyMaskImageSticker((StickerView) currentView));
                } else if (((StickerView) currentView).isMask() && !((StickerView) currentView).hasMaskImage()) {
                    undoStack.push(copyMaskSticker((StickerView) currentView));
                } else {
                    undoStack.push(copySticker((StickerView) currentView));
                }
                ((StickerView) undoStack.peek()).setLastIndex(allViews.indexOf(currentView));
                ((StickerView) undoStack.peek()).setDelete(true);
                undoViews.add(undoStack.peek());
                stickerViews.remove(currentView);
            } else if (selected instanceof VideoTextureView) {
                redoStack.clear();
                redoViews.clear();
                undoStack.push(copyVideoView((VideoTextureView) currentView));
                ((VideoTextureView) undoStack.peek()).setLastIndex(allViews.indexOf(currentView));
                undoViews.add(undoStack.peek());
                videoViews.remove(currentView);
                ((VideoTextureView) undoStack.peek()).release();
            } else if (selected instanceof PhotoView) {
                // Photo deletion is passed to the photo's own listener and pushes nothing on the
                // undo stack here.
                backgroundView.getActionListener().onPhotoDelete(backgroundView);
            }
            if (currentView != null) {
                // Must run before allViews.remove, which would shift indexOf. Example: with 4
                // views, removing index 1 makes key 1 take key 2's value, 2 take 3's, and 3 take
                // key 4 (0 if absent). removeAt then drops the last entry by position, which is
                // the highest key.
                b.d.b_2<Integer> changedIndexes = dynamicPageFragment.getChangedIndexes();
                SparseIntArray durations = dynamicPageFragment.getDurationArray();
                int next;
                // Shift the per-view durations down past the removed view
                for (int index = allViews.indexOf(currentView); index < allViews.size(); index = next) {
                    changedIndexes.add(index);
                    next = index + 1;
                    durations.put(index, durations.get(next, 0));
                }
                durations.removeAt(durations.size() - 1);
                canvasLayout.removeView(currentView);
                allViews.remove(currentView);
            }
            View removed = currentView;
            // Clearing these fields keeps later code from using a puzzle or free-path view that is
            // no longer on the canvas.
            if (removed == puzzleView) {
                puzzleView = null;
            } else if (removed == freePathView) {
                freePathView = null;
            }
            viewEditBar.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            // Selection, edit bar and layer list are all reset after any single delete.
            currentView = null;
            onHandlingViewSelected(null);
            updateUndoRedoIcons();
            showMainToolbar();
            refreshLayers(false);
        } else if (view == addImageButton) {
            // Each add button resets panels, shows the container and brings its fragment to the
            // front.
            resetPanels();
            panelContainer.setVisibility(View.VISIBLE);
            hideInputPanel();
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("Add Image");
            imagePickFragment.reset();
            showFragment(imagePickFragment);
            imagePickFragment.onShow();
        } else if (view == addVideoButton) {
            resetPanels();
            panelContainer.setVisibility(View.VISIBLE);
            hideInputPanel();
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("Add Video");
            dynamicPageFragment.setDynamicMode(false);
            videoPickFragment.reset();
            showFragment(videoPickFragment);
            videoPickFragment.onShow();
        } else if (view == dynamicPageButton) {
            resetPanels();
            panelContainer.setVisibility(View.VISIBLE);
            hideInputPanel();
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("Dynamic Page");
            dynamicPageFragment.reset();
            dynamicPageFragment.setDynamicMode(true);
            showFragment(dynamicPageFragment);
            dynamicPageFragment.onShow();
        } else if (view == backgroundButton) {
            resetPanels();
            hideViewToolbar();
            panelContainer.setVisibility(View.VISIBLE);
            hideInputPanel();
            titleText.setText("Replace Background");
            // Selecting backgroundView makes the background fragment act on it.
            onHandlingViewSelected(backgroundView);
            backgroundFragment.reset();
            showFragment(backgroundFragment);
            backgroundFragment.onShow();
        } else if (view == addTextButton) {
            resetPanels();
            panelContainer.setVisibility(View.VISIBLE);
            hideInputPanel();
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("Add Text");
            showFragment(textFragment);
            textFragment.onShow();
        } else if (view == addElementButton) {
            resetPanels();
            panelContainer.setVisibility(View.VISIBLE);
            hideInputPanel();
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("Add Element");
            showFragment(elementFragment);
            elementFragment.loadData();
            Intent intent = new Intent("update_material_thumbnail");
            // setPackage limits the broadcast to receivers in this app.
            intent.setPackage(getPackageName());
            intent.putExtra("update_name", "main_home");
            sendBroadcast(intent);
        } else if (view == templateButton) {
            resetPanels();
            panelContainer.setVisibility(View.VISIBLE);
            hideInputPanel();
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("Template");
            showFragment(templateFragment);
            templateFragment.reset();
            // A custom ratio from SelectorConfig takes precedence over the activity's ratio
            // fields.
            if (SelectorConfig.isCustomRatio) {
                templateFragment.setRatio("Custom", SelectorConfig.customWidth, SelectorConfig.customHeight);
            } else {
                templateFragment.setRatio(ratioName, ratioWidth, ratioHeight);
            }
        } else if (view == qrCodeButton) {
            panelContainer.setVisibility(View.VISIBLE);
            hideInputPanel();
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("QR Code");
            showFragment(qrCodeFragment);
            qrCodeFragment.reset();
            qrCodeFragment.onShow();
            qrCodeFragment.setEditMode(false);
        } else if (view == collageButton) {
            resetPanels();
            panelContainer.setVisibility(View.VISIBLE);
            hideInputPanel();
            showFragment(collageFragment);
            collageFragment.onShow();
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("Add Collage");
        } else if (view == absorbDoneButton) {
            absorbDoneButton.setVisibility(View.GONE);
            controlButtonView.setAbsorbMode(false);
            absorbIcon.setImageResource(R.drawable.ic_absorb);
            // Leaves absorb mode without calling finishAbsorb; only panel confirm calls it.
            restoreToolbar();
        } else if (view == panelConfirmButton) {
            applyCurrentEdit();
            // The edit is applied at once. UI restoration waits 200 ms when the soft keyboard was
            // up so it can close first; otherwise it is posted with no delay.
            long delay = 200L;
            if (KeyboardUtils.isSoftInputVisible(this)) {
                KeyboardUtils.hideSoftInput(this);
            } else {
                delay = 0L;
            }
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SelectorConfig.hasConfirmed = true;
                    if (controlButtonView.isAbsorbMode()) {
                        finishAbsorb();
                        absorbDoneButton.setVisibility(View.GONE);
                        controlButtonView.setAbsorbMode(false);
                        absorbIcon.setImageResource(R.drawable.ic_absorb);
                    }
                    restoreToolbar();
                    if (multiSelectBar.getVisibility() == View.GONE) {
                        showMainToolbar();
                    }
                    if (SelectorConfig.isPickingColor) {
                        SelectorConfig.isPickingColor = false;
                        colorPanel.setPicking(false);
                    }
                    // Every tool dialog is dismissed, whichever one was open.
                    stickerToolDialog.dismiss();
                    photoToolDialog.dismiss();
                    textToolDialog.dismiss();
                    videoToolDialog.dismiss();
                    groupToolDialog.dismiss();
                    filterToolDialog.dismiss();
                    layerToolDialog.dismiss();
                    elementFragment.hidePanel();
                    textFragment.onHide();
                    // With zoom enabled, the canvas offset returns to 0 so it is not left shifted.
                    if (isZoomEnabled) {
                        zoomGroup.setOffset(0.0F, 0.0F);
                        zoomGroup.setOldOffsetY(0.0F);
                    }
                }
            }, delay);
        }
    }
}
