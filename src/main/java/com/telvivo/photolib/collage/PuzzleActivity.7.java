package com.telvivo.photolib.collage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.loading.RotateLoading;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.MultiGridLayoutManager;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.editor.BackgroundFragment;
import com.telvivo.photolib.collage.editor.ColorPanelFragment;
import com.telvivo.photolib.collage.editor.DoodleFragment;
import com.telvivo.photolib.collage.editor.EditPanelFragment;
import com.telvivo.photolib.collage.editor.FontPanelFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.TextTemplateFragment;
import com.telvivo.photolib.collage.editor.ToolPanelFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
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
import com.telvivo.photolib.collage.photoview.PhotoViewEvents;
import com.telvivo.photolib.collage.view.CameraPreview;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.telvivo.photolib.collage.view.history.ViewHistory;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.telvivo.photolib.util.PageLoader;
import com.telvivo.photolib.util.RecyclerItemTouchListener;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileTextUtils;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.elder.TemplateLoadingView;
import com.image.singleselector.util.GlobalData;
import core.frame.app.AppSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import org.json.JSONObject;

/**
 * This is the multi-page collage editor. Each page is a jpg and json pair in the project folder,
 * with the path lists kept in GlobalData. It acts as the listener for its editor fragments,
 * sticker views and video views.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener, TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback,
        SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener,
        BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener, CollageEditFragment.EditListener, CollageMenuFragment.MenuListener, StickerListener, StickerTextListener,
        VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener, PhotoViewEvents.OnEventListener,
        ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {
    private ImageView redoIcon;
    private TextView tipText;
    float displayScale;
    private View dividerView;
    public FrameLayout previewContainer;
    float canvasWidth;
    public ImageView previewImage;
    private Bitmap cropBitmap;
    float canvasHeight;
    public View panelDragHandle;
    public ArrayList<StickerView> stickerViews;
    private FrameLayout overlayContainer;
    public ArrayList<StickerTextView> stickerTextViews;
    private View backgroundMenu;
    private LinearLayout pageListLayout;
    private ArrayList<VideoTextureView> videoViews;
    private View ratioMenu;
    private ImageView pageListToggle;
    ArrayList<View> viewList;
    private boolean switchOn;
    private View doodleMenu;
    private RecyclerView thumbnailList;
    private List<View> addedViews;
    private View filterMenu;
    private ThumbnailAdapter thumbnailAdapter;
    private List<View> removedViews;
    private View adjustMenu;
    private boolean pageListCollapsed;
    private View textMenu;
    private View borderMenu;
    private OptionBarFragment optionBarFragment;
    private View stickerMenu;
    private ItemTouchHelper touchHelper;
    private VideoTabFragment videoTabFragment;
    private View layoutMenu;
    private TemplateFragment templateFragment;
    private FrameLayout bottomPanelContainer;
    private LinearLayout pageMenuLayout;
    private Handler videoHandler;
    private MaterialFragment materialFragment;
    private View dragBar;
    private ImageView pageMenuClose;
    public DoodleFragment doodleFragment;
    private StickerAdjustFragment stickerAdjustFragment;
    private LinearLayout pageAddButton;
    public EditPanelFragment editPanelFragment;
    private LinearLayout pageCopyButton;
    public DoodleView doodleView;
    public PhotoView backgroundPhotoView;
    private LinearLayout pageDeleteButton;
    private ColorPanelFragment colorPanelFragment;
    public FrameLayout loadingContainer;
    private ImageView addPageButton;
    public FontPanelFragment fontPanelFragment;
    private SeekBar seekBar;
    LinearLayout loadingOverlay;
    private TextView seekBarValue;
    RotateLoading overlayLoading;
    private View maskView;
    private LinearLayout optionsLayout;
    private BackgroundFragment backgroundFragment;
    private LinearLayout menuLayout;
    private String currentPath;
    public LinearLayout toolbarLayout;
    public TemplateLoadingView templateLoadingView;
    public TextView progressText;
    private float[] matrixValues;
    private LinearLayout switchLayout;
    public ImageView backButton;
    private TextTemplateFragment textTemplateFragment;
    private ImageView switchIcon;
    private ColorMatrix colorMatrix;
    private ImageButton confirmButton;
    private PageLoader pageLoader;
    private PanelLayoutListener panelLayoutListener;
    private LinearLayout firstOptionLayout;
    private Camera camera;
    private FrameLayout.LayoutParams panelLayoutParams;
    String outputPath;
    private LinearLayout secondOptionLayout;
    private CameraPreview cameraPreview;
    private LinearLayout headerLayout;
    private RadioButton firstOptionRadio;
    private LinearLayout seekBarLayout;
    private RadioButton secondOptionRadio;
    private WebView webView;
    private LinearLayout pageLayout;
    private LinearLayout leftModeLayout;
    private LinearLayout popupLayout;
    private LinearLayout centerModeLayout;
    private LinearLayout modeLayout;
    private LinearLayout rightModeLayout;
    private View sheetMask;
    private ImageView popupClose;
    private LinearLayout enableLayout;
    private LinearLayout bottomSheetLayout;
    private FrameLayout popupContainer;
    public RatioFrameLayout canvasLayout;
    private LinearLayout disableLayout;
    private LinearLayout webHeaderLayout;
    private RecyclerView popupList;
    private ControlButtonView controlButtonView;
    private RadioButton leftModeRadio;
    private LinearLayout webBodyLayout;
    public LinearLayout popupContent;
    private ImageView menuToggle;
    private RadioButton centerModeRadio;
    private LinearLayout webProgressLayout;
    private ImageToolsFragment imageToolsFragment;
    private RadioButton rightModeRadio;
    private LinearLayout webRetryLayout;
    private List<View> menuViews;
    private RadioButton enableRadio;
    private LinearLayout webFooterLayout;
    private RadioButton disableRadio;
    private TextView choiceTitle;
    public ZoomGroup zoomGroup;
    private LinearLayout undoLayout;
    private LinearLayout redoLayout;
    public RotateLoading progressLoading;
    private ImageView undoIcon;
    public TextView titleText;
    /**
     * The project folder is named with the creation time. All page files for this session go under
     * it as multi_N.jpg and multi_N.json.
     */
    String projectName = "new_" + System.currentTimeMillis();
    /**
     * The undo and redo stores hold views of the current page only; every page change clears both.
     */
    public ViewHistory<View> undoViews = new ViewHistory<>();
    public Stack<View> redoViews = new Stack<>();
    /**
     * Nine preset swatches given as #rrggbb hex strings.
     */
    private String[] presetColors = {"#f38181", "#fce38a", "#eaffd0", "#95e1d3", "#95b9f1", "#cbacf8", "#e3fe88", "#f195bc",
            "#feaf8b"};
    private boolean hasChanged = false;
    /**
     * This is a 0-based index into GlobalData.pageImages and pageJsons; the page at index i is
     * stored as multi_(i+1).
     */
    private int currentPageIndex = 0;
    private int draggedPosition = 0;
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Starts as true. It is cleared only around initPageData and for the delay after a page
     * delete.
     */
    private boolean pageSwitching = true;
    private boolean isExporting = false;
    private HandlerThread videoThread = new HandlerThread("make_video");
    public Matrix transformMatrix = new Matrix();

    /**
     * Looks up the views, wires the listeners, creates the fragments and then loads the page data.
     * viewList must exist before controlButtonView.setViewList receives it below.
     */
    private void initViews() {
        viewList = new ArrayList<>();
        menuViews = new ArrayList<>();
        AnimationUtils.loadAnimation(this, AnimIds.fade_in).setFillAfter(true);
        AnimationUtils.loadAnimation(this, AnimIds.fade_out).setFillAfter(true);
        headerLayout = (LinearLayout) findViewById(ViewIds.header_layout);
        seekBarLayout = (LinearLayout) findViewById(ViewIds.seek_bar_layout);
        pageLayout = (LinearLayout) findViewById(ViewIds.page_layout);
        popupLayout = (LinearLayout) findViewById(ViewIds.popup_layout);
        popupClose = (ImageView) findViewById(ViewIds.popup_close);
        modeLayout = (LinearLayout) findViewById(ViewIds.mode_layout);
        popupContainer = (FrameLayout) findViewById(ViewIds.popup_container);
        popupList = (RecyclerView) findViewById(ViewIds.popup_list);
        popupContent = (LinearLayout) findViewById(ViewIds.popup_content);
        // Swallows touches so they don't reach the views below
        popupContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        canvasLayout = (RatioFrameLayout) findViewById(ViewIds.canvas_layout);
        controlButtonView = (ControlButtonView) findViewById(ViewIds.control_button_view);
        // controlButtonView must be found before zoomGroup, since zoomGroup is handed this
        // instance. Both get the activity, and controlButtonView shares the same viewList.
        controlButtonView.setPuzzleActivity(this);
        controlButtonView.setViewList(viewList);
        zoomGroup = (ZoomGroup) findViewById(ViewIds.zoom_group);
        zoomGroup.setControlButtonView(controlButtonView);
        zoomGroup.setActivity(this);
        titleText = (TextView) findViewById(ViewIds.title_text);
        menuToggle = (ImageView) findViewById(ViewIds.menu_toggle);
        undoIcon = (ImageView) findViewById(ViewIds.undo_icon);
        redoIcon = (ImageView) findViewById(ViewIds.redo_icon);
        toolbarLayout = (LinearLayout) findViewById(ViewIds.toolbar_layout);
        switchLayout = (LinearLayout) findViewById(ViewIds.switch_layout);
        switchIcon = (ImageView) findViewById(ViewIds.switch_icon);
        confirmButton = (ImageButton) findViewById(ViewIds.confirm_button);
        firstOptionLayout = (LinearLayout) findViewById(ViewIds.first_option_layout);
        secondOptionLayout = (LinearLayout) findViewById(ViewIds.second_option_layout);
        firstOptionRadio = (RadioButton) findViewById(ViewIds.first_option_radio);
        // These radio buttons are not clickable themselves; tapping a row sets every button in its
        // group, so exactly one stays checked. The first option, left mode and enable start as
        // checked.
        firstOptionRadio.setChecked(true);
        firstOptionRadio.setClickable(false);
        secondOptionRadio = (RadioButton) findViewById(ViewIds.second_option_radio);
        secondOptionRadio.setChecked(false);
        secondOptionRadio.setClickable(false);
        firstOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PuzzleActivity.this.firstOptionRadio.setChecked(true);
                PuzzleActivity.this.secondOptionRadio.setChecked(false);
            }
        });
        secondOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PuzzleActivity.this.firstOptionRadio.setChecked(false);
                PuzzleActivity.this.secondOptionRadio.setChecked(true);
            }
        });
        leftModeLayout = (LinearLayout) findViewById(ViewIds.left_mode_layout);
        centerModeLayout = (LinearLayout) findViewById(ViewIds.center_mode_layout);
        rightModeLayout = (LinearLayout) findViewById(ViewIds.right_mode_layout);
        leftModeRadio = (RadioButton) findViewById(ViewIds.left_mode_radio);
        centerModeRadio = (RadioButton) findViewById(ViewIds.center_mode_radio);
        rightModeRadio = (RadioButton) findViewById(ViewIds.right_mode_radio);
        leftModeRadio.setClickable(false);
        leftModeRadio.setChecked(true);
        centerModeRadio.setClickable(false);
        centerModeRadio.setChecked(false);
        rightModeRadio.setClickable(false);
        rightModeRadio.setChecked(false);
        leftModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PuzzleActivity.this.leftModeRadio.setChecked(true);
                PuzzleActivity.this.centerModeRadio.setChecked(false);
                PuzzleActivity.this.rightModeRadio.setChecked(false);
            }
        });
        centerModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PuzzleActivity.this.leftModeRadio.setChecked(false);
                PuzzleActivity.this.centerModeRadio.setChecked(true);
                PuzzleActivity.this.rightModeRadio.setChecked(false);
            }
        });
        rightModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PuzzleActivity.this.leftModeRadio.setChecked(false);
                PuzzleActivity.this.centerModeRadio.setChecked(false);
                PuzzleActivity.this.rightModeRadio.setChecked(true);
            }
        });
        enableLayout = (LinearLayout) findViewById(ViewIds.enable_layout);
        disableLayout = (LinearLayout) findViewById(ViewIds.disable_layout);
        enableRadio = (RadioButton) findViewById(ViewIds.enable_radio);
        disableRadio = (RadioButton) findViewById(ViewIds.disable_radio);
        enableRadio.setClickable(false);
        enableRadio.setChecked(true);
        disableRadio.setClickable(false);
        disableRadio.setChecked(false);
        enableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PuzzleActivity.this.enableRadio.setChecked(true);
                PuzzleActivity.this.disableRadio.setChecked(false);
            }
        });
        disableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PuzzleActivity.this.enableRadio.setChecked(false);
                PuzzleActivity.this.disableRadio.setChecked(true);
            }
        });
        choiceTitle = (TextView) findViewById(ViewIds.choice_title);
        optionsLayout = (LinearLayout) findViewById(ViewIds.options_layout);
        dividerView = findViewById(ViewIds.divider_view);
        previewContainer = (FrameLayout) findViewById(ViewIds.preview_container);
        previewImage = (ImageView) findViewById(ViewIds.preview_image);
        panelDragHandle = findViewById(ViewIds.panel_drag_handle);
        // Dragging the handle resizes the visible bottom panel
        panelDragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int actionMasked = event.getActionMasked();
                // ACTION_DOWN records the start Y. It allows free dragging only when the panel
                // container is taller than 290 dp.
                if (actionMasked != MotionEvent.ACTION_DOWN) {
                    if (actionMasked != MotionEvent.ACTION_UP) {
                        if (actionMasked == MotionEvent.ACTION_MOVE) {
                            // When the container is taller than 290 dp, moves in both directions
                            // resize the visible panel. The new height is the container height
                            // minus the finger's Y change, so dragging up makes the panel taller.
                            // A container of 900 px with the finger moving from 1200 to 1150 gives
                            // a delta of -50 and a height of 950 px.
                            if (PuzzleActivity.this.bottomPanelContainer.getHeight() > DensityUtil.dp2px(290.0F)) {
                                GlobalData.touchDeltaY = event.getRawY() - GlobalData.lastTouchY;
                                int panelIndex = PuzzleActivity.this.getVisiblePanelIndex();
                                // Only a panel child that is currently visible is resized; a
                                // hidden one keeps its layout params.
                                if (PuzzleActivity.this.bottomPanelContainer.getChildAt(panelIndex).getVisibility() == View.VISIBLE) {
                                    PuzzleActivity activity = PuzzleActivity.this;
                                    activity.panelLayoutParams = (FrameLayout.LayoutParams) activity.bottomPanelContainer.getChildAt(panelIndex)
                                            .getLayoutParams();
                                    PuzzleActivity.this.panelLayoutParams.height = PuzzleActivity.this.bottomPanelContainer.getHeight()
                                            - (int) GlobalData.touchDeltaY;
                                    PuzzleActivity.this.bottomPanelContainer.getChildAt(panelIndex).setLayoutParams(PuzzleActivity.this.panelLayoutParams);
                                }
                                GlobalData.lastTouchY = event.getRawY();
                                PuzzleActivity.this.dragBar.setBackgroundColor(Color.WHITE);
                            } else {
                                // At or below 290 dp, only upward moves (negative delta) are
                                // applied, and only once dragEnabled is set. lastTouchY is updated
                                // only when a move is applied, so downward moves keep counting
                                // from the last applied point.
                                GlobalData.touchDeltaY = event.getRawY() - GlobalData.lastTouchY;
                                if (GlobalData.dragEnabled && GlobalData.touchDeltaY < 0.0F) {
                                    int panelIndex = PuzzleActivity.this.getVisiblePanelIndex();
                                    if (PuzzleActivity.this.bottomPanelContainer.getChildAt(panelIndex).getVisibility() == View.VISIBLE) {
                                        PuzzleActivity activity = PuzzleActivity.this;
                                        activity.panelLayoutParams = (FrameLayout.LayoutParams) activity.bottomPanelContainer.getChildAt(panelIndex)
                                                .getLayoutParams();
                                        PuzzleActivity.this.panelLayoutParams.height = PuzzleActivity.this.bottomPanelContainer.getHeight()
                                                - (int) GlobalData.touchDeltaY;
                                        PuzzleActivity.this.bottomPanelContainer.getChildAt(panelIndex).setLayoutParams(PuzzleActivity.this.panelLayoutParams);
                                    }
                                    GlobalData.lastTouchY = event.getRawY();
                                    PuzzleActivity.this.dragBar.setBackgroundColor(Color.WHITE);
                                }
                            }
                        }
                    } else {
                        // On release, the drag bar goes back to its idle colour; while dragging it
                        // is white.
                        PuzzleActivity.this.dragBar.setBackgroundColor(-8026747);
                    }
                } else {
                    GlobalData.lastTouchY = event.getRawY();
                    if (PuzzleActivity.this.bottomPanelContainer.getHeight() > DensityUtil.dp2px(290.0F)) {
                        GlobalData.dragEnabled = true;
                        PuzzleActivity.this.dragBar.setBackgroundColor(Color.WHITE);
                    }
                }
                // Returning true consumes ACTION_DOWN, which is what lets this view receive the
                // following MOVE and UP events.
                return true;
            }
        });
        overlayContainer = (FrameLayout) findViewById(ViewIds.overlay_container);
        backgroundMenu = findViewById(ViewIds.background_menu);
        ratioMenu = findViewById(ViewIds.ratio_menu);
        filterMenu = findViewById(ViewIds.filter_menu);
        adjustMenu = findViewById(ViewIds.adjust_menu);
        textMenu = findViewById(ViewIds.text_menu);
        doodleMenu = findViewById(ViewIds.doodle_menu);
        stickerMenu = findViewById(ViewIds.sticker_menu);
        borderMenu = findViewById(ViewIds.border_menu);
        layoutMenu = findViewById(ViewIds.layout_menu);
        menuLayout = (LinearLayout) findViewById(ViewIds.menu_layout);
        tipText = (TextView) findViewById(ViewIds.tip_text);
        sheetMask = findViewById(ViewIds.sheet_mask);
        // The mask consumes every touch, so nothing under the bottom sheet reacts while the mask
        // is shown.
        sheetMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        bottomSheetLayout = (LinearLayout) findViewById(ViewIds.bottom_sheet_layout);
        webBodyLayout = (LinearLayout) findViewById(ViewIds.web_body_layout);
        webProgressLayout = (LinearLayout) findViewById(ViewIds.web_progress_layout);
        webRetryLayout = (LinearLayout) findViewById(ViewIds.web_retry_layout);
        webHeaderLayout = (LinearLayout) findViewById(ViewIds.web_header_layout);
        webFooterLayout = (LinearLayout) findViewById(ViewIds.web_footer_layout);
        webView = (WebView) findViewById(ViewIds.web_view);
        undoLayout = (LinearLayout) findViewById(ViewIds.undo_layout);
        redoLayout = (LinearLayout) findViewById(ViewIds.redo_layout);
        // Slide the mask and the bottom sheet out of sight, then hide them
        sheetMask.setVisibility(View.VISIBLE);
        View mask = sheetMask;
        // Both the mask and the bottom sheet slide down by their own height over 20 ms, then go
        // GONE once their animations end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mask, "translationY", new float[]{0.0F, mask.getHeight()});
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                PuzzleActivity.this.sheetMask.setVisibility(View.GONE);
            }
        });
        animator.setDuration(20L);
        animator.start();
        bottomSheetLayout.setVisibility(View.VISIBLE);
        LinearLayout sheet = bottomSheetLayout;
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(sheet, "translationY", new float[]{0.0F, sheet.getHeight()});
        // The end listener is added after start(). The animation still ends later, so it still
        // hides the sheet.
        animator2.setDuration(20L);
        animator2.start();
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                PuzzleActivity.this.bottomSheetLayout.setVisibility(View.GONE);
            }
        });
        dragBar = findViewById(ViewIds.drag_bar);
        bottomPanelContainer = (FrameLayout) findViewById(ViewIds.bottom_panel_container);
        panelLayoutListener = new PanelLayoutListener();
        // Registered on the container's view tree, so PanelLayoutListener runs on every global
        // layout pass until it is removed.
        bottomPanelContainer.getViewTreeObserver().addOnGlobalLayoutListener(panelLayoutListener);
        seekBar = (SeekBar) findViewById(ViewIds.seek_bar);
        seekBarValue = (TextView) findViewById(ViewIds.seek_bar_value);
        loadingContainer = (FrameLayout) findViewById(ViewIds.loading_container);
        maskView = findViewById(ViewIds.mask_view);
        templateLoadingView = (TemplateLoadingView) findViewById(ViewIds.template_loading_view);
        backButton = (ImageView) findViewById(ViewIds.back_button);
        backButton.setColorFilter(getResources().getColor(ColorIds.back_icon_color));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session is released before finishing. The transition uses no enter animation
                // and the activity_exit animation for leaving.
                AppSession.getInstance().release();
                PuzzleActivity.this.finish();
                PuzzleActivity.this.overridePendingTransition(0, AnimIds.activity_exit);
            }
        });
        progressLoading = (RotateLoading) findViewById(ViewIds.progress_loading);
        progressText = (TextView) findViewById(ViewIds.progress_text);
        optionBarFragment = new OptionBarFragment();
        optionBarFragment.setOnOptionChangeListener(this);
        new ToolPanelFragment();
        templateFragment = TemplateFragment.newInstance();
        materialFragment = MaterialFragment.newInstance();
        materialFragment.setElementCallback(this);
        stickerAdjustFragment = StickerAdjustFragment.newInstance();
        videoTabFragment = VideoTabFragment.newInstance();
        initFragments();
        // Page images decoded with these options are read at 1/8 width and height. A 4000x3000
        // image is decoded at 500x375, which is 1/64 of the pixels.
        decodeOptions.inSampleSize = 8;
        pageListLayout = (LinearLayout) findViewById(ViewIds.page_list_layout);
        pageListToggle = (ImageView) findViewById(ViewIds.page_list_toggle);
        thumbnailList = (RecyclerView) findViewById(ViewIds.page_list);
        thumbnailList.setNestedScrollingEnabled(false);
        thumbnailList.setLayoutManager(new MultiGridLayoutManager(this, 1, 0, false));
        thumbnailAdapter = new ThumbnailAdapter();
        thumbnailList.setAdapter(thumbnailAdapter);
        pageListToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing hides both the thumbnail strip and the add-page button; expanding
                // shows them again and swaps the toggle icon.
                if (!PuzzleActivity.this.pageListCollapsed) {
                    PuzzleActivity.this.pageListCollapsed = true;
                    PuzzleActivity.this.pageListToggle.setImageResource(ResourceIds.ic_page_list_expand);
                    PuzzleActivity.this.thumbnailList.setVisibility(View.GONE);
                    PuzzleActivity.this.addPageButton.setVisibility(View.GONE);
                } else {
                    PuzzleActivity.this.pageListCollapsed = false;
                    PuzzleActivity.this.pageListToggle.setImageResource(ResourceIds.ic_page_list_collapse);
                    PuzzleActivity.this.thumbnailList.setVisibility(View.VISIBLE);
                    PuzzleActivity.this.addPageButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Swipe handling works on the thumbnail adapter and reports cleared items back to this
        // activity.
        touchHelper = new ItemTouchHelper(new ItemSwipeCallback(thumbnailAdapter).setItemClearListener(this));
        touchHelper.attachToRecyclerView(thumbnailList);
        RecyclerView recyclerView = thumbnailList;
        // A long press records the pressed position in draggedPosition before handing the holder
        // to the touch helper. Any exception in doing so is dropped.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(recyclerView) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {
                super.onItemLongClick(viewHolder);
                try {
                    PuzzleActivity.this.draggedPosition = viewHolder.j();
                    PuzzleActivity.this.touchHelper.H(viewHolder);
                } catch (Exception ignored) {}
            }
        });
        pageMenuLayout = (LinearLayout) findViewById(ViewIds.page_menu_layout);
        pageMenuClose = (ImageView) findViewById(ViewIds.page_menu_close);
        pageAddButton = (LinearLayout) findViewById(ViewIds.page_add);
        pageCopyButton = (LinearLayout) findViewById(ViewIds.page_copy);
        pageDeleteButton = (LinearLayout) findViewById(ViewIds.page_delete);
        // The page-list toggle above refers to addPageButton, which is only looked up here. That
        // works because clicks can only arrive after initViews returns.
        addPageButton = (ImageView) findViewById(ViewIds.add_page_button);
        pageMenuClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PuzzleActivity.this.pageMenuLayout.setVisibility(View.GONE);
            }
        });
        // Inserts a blank page, built from the template matching the canvas size, after the current one
        pageAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                try {
                    PuzzleActivity.this.pageMenuLayout.setVisibility(View.GONE);
                    // When the current page is the last one, the new page's number is free and
                    // nothing needs renaming. Otherwise the branch below first shifts the later
                    // pages.
                    if (PuzzleActivity.this.currentPageIndex == GlobalData.pageJsons.size() - 1) {
                        String templateImage;
                        String templateJson;
                        // The blank-page template is chosen by exact canvas size: 512x512,
                        // 1024x500, 1080x1920, 1920x1080 or 2160x1920. Any other size leaves both
                        // template paths null.
                        if (PuzzleActivity.this.canvasWidth == 512.0F && PuzzleActivity.this.canvasHeight == 512.0F) {
                            String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                            String separator = File.separator;
                            templateImage = absolutePath + separator + "app_logo.jpg";
                            templateJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                    + "app_logo.json";
                        } else if (PuzzleActivity.this.canvasWidth == 1024.0F && PuzzleActivity.this.canvasHeight == 500.0F) {
                            String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                            String separator = File.separator;
                            templateImage = absolutePath + separator + "feature_banner.jpg";
                            templateJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                    + "feature_banner.json";
                        } else if (PuzzleActivity.this.canvasWidth == 1080.0F && PuzzleActivity.this.canvasHeight == 1920.0F) {
                            String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                            String separator = File.separator;
                            templateImage = absolutePath + separator + "app_poster_9_16.jpg";
                            templateJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                    + "app_poster_9_16.json";
                        } else if (PuzzleActivity.this.canvasWidth == 1920.0F && PuzzleActivity.this.canvasHeight == 1080.0F) {
                            String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                            String separator = File.separator;
                            templateImage = absolutePath + separator + "app_poster_16_9.jpg";
                            templateJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                    + "app_poster_16_9.json";
                        } else if (PuzzleActivity.this.canvasWidth == 2160.0F && PuzzleActivity.this.canvasHeight == 1920.0F) {
                            String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                            String separator = File.separator;
                            templateImage = absolutePath + separator + "app_poster.jpg";
                            templateJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                    + "app_poster.json";
                        } else {
                            templateImage = null;
                            templateJson = null;
                        }
                        // The new page goes into the slot right after the current one, under the
                        // project folder. With currentPageIndex 0 it becomes
                        // <projectName>/multi_2.jpg and multi_2.json.
                        String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                        String separator = File.separator;
                        String pageImage = absolutePath + separator + PuzzleActivity.this.projectName + separator + "multi_"
                                + (PuzzleActivity.this.currentPageIndex + 2) + ".jpg";
                        String pageJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                + PuzzleActivity.this.projectName + separator + "multi_" + (PuzzleActivity.this.currentPageIndex + 2) + ".json";
                        FileUtil.copyFile(templateImage, pageImage);
                        FileUtil.copyFile(templateJson, pageJson);
                        try {
                            // The background view is captured only for its size; eraseColor then
                            // fills every pixel. The result is a blank page that is either the
                            // background colour or white.
                            Bitmap bitmap = BitmapUtil.getViewBitmap(PuzzleActivity.this.backgroundPhotoView);
                            if (PuzzleActivity.this.backgroundPhotoView.isFromColor()) {
                                bitmap.eraseColor(PuzzleActivity.this.backgroundPhotoView.getColor());
                            } else {
                                bitmap.eraseColor(Color.WHITE);
                            }
                            BitmapUtil.saveBitmap(bitmap, pageImage, Bitmap.CompressFormat.JPEG);
                            String jsonText = FileTextUtils.readFile(pageJson);
                            JSONObject object = new JSONObject(jsonText);
                            // The copied template JSON is pointed at the new image, and the
                            // background mode is recorded. The int colour -1 is 0xFFFFFFFF, opaque
                            // white, which matches the white fill used above.
                            GlobalData.put("PictureResource", pageImage, object);
                            if (PuzzleActivity.this.backgroundPhotoView.isFromColor()) {
                                GlobalData.put("isFromColor", PuzzleActivity.this.backgroundPhotoView.isFromColor(), object);
                                GlobalData.put("color", PuzzleActivity.this.backgroundPhotoView.getColor(), object);
                            } else {
                                GlobalData.put("isFromColor", Boolean.FALSE, object);
                                GlobalData.put("color", -1, object);
                            }
                            FileTextUtils.writeFile(pageJson, object.toString());
                        } catch (Exception ignored) {}
                        // Both lists are rebuilt from the folder listing. Files are sorted by name
                        // with String.compareTo; paths containing "jpg" go to pageImages and those
                        // containing "json" go to pageJsons, so list order follows file-name
                        // order.
                        GlobalData.pageJsons.clear();
                        GlobalData.pageImages.clear();
                        List<File> files = FileUtil.listSortedFiles(PuzzleActivity.this.getExternalFilesDir(null)
                                .getAbsolutePath() + File.separator + PuzzleActivity.this.projectName, new Comparator<File>() {
                            @Override
                            public int compare(File file, File file1) {
                                return file.getName().compareTo(file1.getName());
                            }
                        });
                        for (int index = 0; index < files.size(); index++) {
                            if (files.get(index).getAbsolutePath().contains("jpg")) {
                                GlobalData.pageImages.add(files.get(index).getAbsolutePath());
                            } else if (files.get(index).getAbsolutePath().contains("json")) {
                                GlobalData.pageJsons.add(files.get(index).getAbsolutePath());
                            }
                        }
                        PuzzleActivity.this.thumbnailAdapter.j();
                        PuzzleActivity.this.thumbnailList.g1(GlobalData.pageImages.size() - 1);
                    } else {
                        // Shift the following pages up by one to free the slot after the current page
                        for (int index = GlobalData.pageImages.size() - 1; index > PuzzleActivity.this.currentPageIndex; index--) {
                            String imagePath = GlobalData.pageImages.get(index);
                            int pageNumber = index + 2;
                            // Only a new file name is passed, so the file stays in the project
                            // folder. The paths in GlobalData still point at the old names until
                            // the lists are rebuilt below.
                            FileUtil.rename(imagePath, "multi_" + pageNumber + ".jpg");
                            FileUtil.rename(GlobalData.pageJsons.get(index), "multi_" + pageNumber + ".json");
                        }
                        String templateJson;
                        String templateImage;
                        // The same canvas-size table as in the last-page branch; unknown sizes
                        // again leave both paths null.
                        if (PuzzleActivity.this.canvasWidth == 512.0F && PuzzleActivity.this.canvasHeight == 512.0F) {
                            String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                            String separator = File.separator;
                            templateImage = absolutePath + separator + "app_logo.jpg";
                            templateJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                    + "app_logo.json";
                        } else if (PuzzleActivity.this.canvasWidth == 1024.0F && PuzzleActivity.this.canvasHeight == 500.0F) {
                            String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                            String separator = File.separator;
                            templateImage = absolutePath + separator + "feature_banner.jpg";
                            templateJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                    + "feature_banner.json";
                        } else if (PuzzleActivity.this.canvasWidth == 1080.0F && PuzzleActivity.this.canvasHeight == 1920.0F) {
                            String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                            String separator = File.separator;
                            templateImage = absolutePath + separator + "app_poster_9_16.jpg";
                            templateJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                    + "app_poster_9_16.json";
                        } else if (PuzzleActivity.this.canvasWidth == 1920.0F && PuzzleActivity.this.canvasHeight == 1080.0F) {
                            String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                            String separator = File.separator;
                            templateImage = absolutePath + separator + "app_poster_16_9.jpg";
                            templateJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                    + "app_poster_16_9.json";
                        } else if (PuzzleActivity.this.canvasWidth == 2160.0F && PuzzleActivity.this.canvasHeight == 1920.0F) {
                            String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                            String separator = File.separator;
                            templateImage = absolutePath + separator + "app_poster.jpg";
                            templateJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                    + "app_poster.json";
                        } else {
                            templateJson = null;
                            templateImage = null;
                        }
                        String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                        String separator = File.separator;
                        String pageImage = absolutePath + separator + PuzzleActivity.this.projectName + separator + "multi_"
                                + (PuzzleActivity.this.currentPageIndex + 2) + ".jpg";
                        String pageJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                + PuzzleActivity.this.projectName + separator + "multi_" + (PuzzleActivity.this.currentPageIndex + 2) + ".json";
                        FileUtil.copyFile(templateImage, pageImage);
                        FileUtil.copyFile(templateJson, pageJson);
                        try {
                            Bitmap bitmap = BitmapUtil.getViewBitmap(PuzzleActivity.this.backgroundPhotoView);
                            if (PuzzleActivity.this.backgroundPhotoView.isFromColor()) {
                                bitmap.eraseColor(PuzzleActivity.this.backgroundPhotoView.getColor());
                            } else {
                                bitmap.eraseColor(Color.WHITE);
                            }
                            BitmapUtil.saveBitmap(bitmap, pageImage, Bitmap.CompressFormat.JPEG);
                            String jsonText = FileTextUtils.readFile(pageJson);
                            JSONObject object = new JSONObject(jsonText);
                            GlobalData.put("PictureResource", pageImage, object);
                            if (PuzzleActivity.this.backgroundPhotoView.isFromColor()) {
                                GlobalData.put("isFromColor", PuzzleActivity.this.backgroundPhotoView.isFromColor(), object);
                                GlobalData.put("color", PuzzleActivity.this.backgroundPhotoView.getColor(), object);
                            } else {
                                GlobalData.put("isFromColor", Boolean.FALSE, object);
                                GlobalData.put("color", -1, object);
                            }
                            FileTextUtils.writeFile(pageJson, object.toString());
                        } catch (Exception ignored) {}
                        GlobalData.pageJsons.clear();
                        GlobalData.pageImages.clear();
                        List<File> files = FileUtil.listSortedFiles(PuzzleActivity.this.getExternalFilesDir(null)
                                .getAbsolutePath() + File.separator + PuzzleActivity.this.projectName, new Comparator<File>() {
                            @Override
                            public int compare(File file, File file1) {
                                return file.getName().compareTo(file1.getName());
                            }
                        });
                        for (int index = 0; index < files.size(); index++) {
                            if (files.get(index).getAbsolutePath().contains("jpg")) {
                                GlobalData.pageImages.add(files.get(index).getAbsolutePath());
                            } else if (files.get(index).getAbsolutePath().contains("json")) {
                                GlobalData.pageJsons.add(files.get(index).getAbsolutePath());
                            }
                        }
                        PuzzleActivity.this.thumbnailAdapter.j();
                    }
                } catch (Exception ignored) {}
                // This sits in its own try, so the thumbnail strip is resized even when the add
                // above failed partway.
                try {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PuzzleActivity.this.thumbnailList.getLayoutParams();
                    // Each thumbnail takes 80 dp of strip width, so three pages give a strip 240
                    // dp wide.
                    layoutParams.width = DensityUtil.dp2px(80.0F) * GlobalData.pageImages.size();
                    PuzzleActivity.this.thumbnailList.setLayoutParams(layoutParams);
                } catch (Exception ignored) {}
            }
        });
        // Duplicates the current page right after it
        pageCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                try {
                    PuzzleActivity.this.pageMenuLayout.setVisibility(View.GONE);
                    int current = PuzzleActivity.this.currentPageIndex;
                    int lastIndex = GlobalData.pageJsons.size() - 1;
                    int fileIndex = 0;
                    if (current == lastIndex) {
                        // On the last page, the copy takes the next free number, (currentPageIndex
                        // + 2), and no renaming is needed.
                        String sourceImage = GlobalData.pageImages.get(PuzzleActivity.this.currentPageIndex);
                        String sourceJson = GlobalData.pageJsons.get(PuzzleActivity.this.currentPageIndex);
                        String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                        String separator = File.separator;
                        String pageImage = absolutePath + separator + PuzzleActivity.this.projectName + separator + "multi_"
                                + (PuzzleActivity.this.currentPageIndex + 2) + ".jpg";
                        String pageJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                + PuzzleActivity.this.projectName + separator + "multi_" + (PuzzleActivity.this.currentPageIndex + 2) + ".json";
                        FileUtil.copyFile(sourceImage, pageImage);
                        FileUtil.copyFile(sourceJson, pageJson);
                        GlobalData.pageJsons.clear();
                        GlobalData.pageImages.clear();
                        List<File> files = FileUtil.listSortedFiles(PuzzleActivity.this.getExternalFilesDir(null)
                                .getAbsolutePath() + separator + PuzzleActivity.this.projectName, new Comparator<File>() {
                            @Override
                            public int compare(File file, File file1) {
                                return file.getName().compareTo(file1.getName());
                            }
                        });
                        for (; fileIndex < files.size(); fileIndex++) {
                            if (files.get(fileIndex).getAbsolutePath().contains("jpg")) {
                                GlobalData.pageImages.add(files.get(fileIndex).getAbsolutePath());
                            } else if (files.get(fileIndex).getAbsolutePath().contains("json")) {
                                GlobalData.pageJsons.add(files.get(fileIndex).getAbsolutePath());
                            }
                        }
                        PuzzleActivity.this.thumbnailAdapter.j();
                        PuzzleActivity.this.thumbnailList.g1(GlobalData.pageImages.size() - 1);
                    } else {
                        for (int index = GlobalData.pageImages.size() - 1; index > PuzzleActivity.this.currentPageIndex; index--) {
                            String imagePath = GlobalData.pageImages.get(index);
                            int pageNumber = index + 2;
                            FileUtil.rename(imagePath, "multi_" + pageNumber + ".jpg");
                            FileUtil.rename(GlobalData.pageJsons.get(index), "multi_" + pageNumber + ".json");
                        }
                        // The source is read after the shift loop. Only pages after the current
                        // one were renamed, so the current page's paths in GlobalData are still
                        // valid.
                        String sourceImage = GlobalData.pageImages.get(PuzzleActivity.this.currentPageIndex);
                        String sourceJson = GlobalData.pageJsons.get(PuzzleActivity.this.currentPageIndex);
                        String absolutePath = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath();
                        String separator = File.separator;
                        String pageImage = absolutePath + separator + PuzzleActivity.this.projectName + separator + "multi_"
                                + (PuzzleActivity.this.currentPageIndex + 2) + ".jpg";
                        String pageJson = PuzzleActivity.this.getExternalFilesDir(null).getAbsolutePath() + separator
                                + PuzzleActivity.this.projectName + separator + "multi_" + (PuzzleActivity.this.currentPageIndex + 2) + ".json";
                        FileUtil.copyFile(sourceImage, pageImage);
                        FileUtil.copyFile(sourceJson, pageJson);
                        GlobalData.pageJsons.clear();
                        GlobalData.pageImages.clear();
                        List<File> files = FileUtil.listSortedFiles(PuzzleActivity.this.getExternalFilesDir(null)
                                .getAbsolutePath() + separator + PuzzleActivity.this.projectName, new Comparator<File>() {
                            @Override
                            public int compare(File file, File file1) {
                                return file.getName().compareTo(file1.getName());
                            }
                        });
                        for (; fileIndex < files.size(); fileIndex++) {
                            if (files.get(fileIndex).getAbsolutePath().contains("jpg")) {
                                GlobalData.pageImages.add(files.get(fileIndex).getAbsolutePath());
                            } else if (files.get(fileIndex).getAbsolutePath().contains("json")) {
                                GlobalData.pageJsons.add(files.get(fileIndex).getAbsolutePath());
                            }
                        }
                        PuzzleActivity.this.thumbnailAdapter.j();
                    }
                } catch (Exception ignored) {}
                try {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PuzzleActivity.this.thumbnailList.getLayoutParams();
                    layoutParams.width = DensityUtil.dp2px(80.0F) * GlobalData.pageImages.size();
                    PuzzleActivity.this.thumbnailList.setLayoutParams(layoutParams);
                } catch (Exception ignored) {}
            }
        });
        // Deletes the current page, renumbers the remaining files and reloads the neighbouring page
        pageDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                try {
                    // The only remaining page is never deleted, and the page menu stays open in
                    // that case.
                    if (GlobalData.pageJsons.size() == 1) {
                        return;
                    }
                    PuzzleActivity.this.pageMenuLayout.setVisibility(View.GONE);
                    int targetIndex;
                    // This picks which page to show after the delete. Removing the last page falls
                    // back to the one before it; otherwise the following page slides into the same
                    // index. With three pages, deleting index 2 shows index 1, and deleting index
                    // 0 shows the old third page, now at index 0.
                    if (PuzzleActivity.this.currentPageIndex == GlobalData.pageJsons.size() - 1) {
                        targetIndex = PuzzleActivity.this.currentPageIndex - 1;
                    } else {
                        targetIndex = PuzzleActivity.this.currentPageIndex;
                    }
                    // The current page's files are deleted and its entries removed before the
                    // folder is listed, so the listing only holds the pages that survive.
                    FileUtil.delete(GlobalData.pageJsons.get(PuzzleActivity.this.currentPageIndex));
                    FileUtil.delete(GlobalData.pageImages.get(PuzzleActivity.this.currentPageIndex));
                    GlobalData.pageJsons.remove(PuzzleActivity.this.currentPageIndex);
                    GlobalData.pageImages.remove(PuzzleActivity.this.currentPageIndex);
                    List<File> files = FileUtil.listSortedFiles(PuzzleActivity.this.getExternalFilesDir(null)
                            .getAbsolutePath() + File.separator + PuzzleActivity.this.projectName, new Comparator<File>() {
                        @Override
                        public int compare(File file, File file1) {
                            return file.getName().compareTo(file1.getName());
                        }
                    });
                    ArrayList<String> imagePaths = new ArrayList<>();
                    ArrayList<String> jsonPaths = new ArrayList<>();
                    int fileIndex = 0;
                    for (int index = 0; index < files.size(); index++) {
                        if (files.get(index).getAbsolutePath().contains("jpg")) {
                            imagePaths.add(files.get(index).getAbsolutePath());
                        } else if (files.get(index).getAbsolutePath().contains("json")) {
                            jsonPaths.add(files.get(index).getAbsolutePath());
                        }
                    }
                    // The counter is incremented before the rename, so names are 1-based: the
                    // first image becomes multi_1.jpg. Renaming in ascending order works because
                    // after a deletion each file keeps its number or moves down to a slot that is
                    // already free. Deleting multi_2 of three pages renames multi_3 to multi_2.
                    int imageIndex = 0;
                    while (imageIndex < imagePaths.size()) {
                        String path = imagePaths.get(imageIndex);
                        imageIndex++;
                        FileUtil.rename(path, "multi_" + imageIndex + ".jpg");
                    }
                    int jsonIndex = 0;
                    while (jsonIndex < jsonPaths.size()) {
                        String path = jsonPaths.get(jsonIndex);
                        jsonIndex++;
                        FileUtil.rename(path, "multi_" + jsonIndex + ".json");
                    }
                    // The lists are re-read from disk because the renames changed the paths that
                    // the previous listing returned.
                    GlobalData.pageJsons.clear();
                    GlobalData.pageImages.clear();
                    List<File> renamedFiles = FileUtil.listSortedFiles(PuzzleActivity.this.getExternalFilesDir(null)
                            .getAbsolutePath() + File.separator + PuzzleActivity.this.projectName, new Comparator<File>() {
                        @Override
                        public int compare(File file, File file1) {
                            return file.getName().compareTo(file1.getName());
                        }
                    });
                    for (; fileIndex < renamedFiles.size(); fileIndex++) {
                        if (renamedFiles.get(fileIndex).getAbsolutePath().contains("jpg")) {
                            GlobalData.pageImages.add(renamedFiles.get(fileIndex).getAbsolutePath());
                        } else if (renamedFiles.get(fileIndex).getAbsolutePath().contains("json")) {
                            GlobalData.pageJsons.add(renamedFiles.get(fileIndex).getAbsolutePath());
                        }
                    }
                    PuzzleActivity.this.thumbnailAdapter.j();
                    // pageSwitching stays true while the target page loads and is cleared 700 ms
                    // later on the decor view. Anything that checks the flag treats that window as
                    // a page change rather than an edit.
                    PuzzleActivity.this.pageSwitching = true;
                    PuzzleActivity.this.onHandlingViewSelected(null);
                    PuzzleActivity.this.hideEditPanels();
                    PuzzleActivity.this.setCurrentClickView(null);
                    PuzzleActivity.this.currentPageIndex = targetIndex;
                    // Canvas content, sticker lists and undo/redo history all belong to the page
                    // being left, so they are cleared before the target page is loaded. Otherwise
                    // undo would act on views from another page.
                    PuzzleActivity.this.viewList.removeAll(PuzzleActivity.this.viewList);
                    ArrayList<StickerView> stickers = PuzzleActivity.this.stickerViews;
                    stickers.removeAll(stickers);
                    ArrayList<StickerTextView> textStickers = PuzzleActivity.this.stickerTextViews;
                    textStickers.removeAll(textStickers);
                    PuzzleActivity.this.canvasLayout.removeAllViews();
                    // Because this page's history is gone, both icons are set to their disabled
                    // images.
                    PuzzleActivity.this.redoViews.clear();
                    PuzzleActivity.this.undoViews.items.clear();
                    PuzzleActivity.this.undoIcon.setImageResource(ResourceIds.ic_undo_disabled);
                    PuzzleActivity.this.redoIcon.setImageResource(ResourceIds.ic_redo_disabled);
                    PuzzleActivity.this.pageLoader.loadPage(PuzzleActivity.this, targetIndex);
                    PuzzleActivity.this.thumbnailAdapter.j();
                    PuzzleActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PuzzleActivity.this.pageSwitching = false;
                        }
                    }, 700L);
                } catch (Exception ignored) {}
                try {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PuzzleActivity.this.thumbnailList.getLayoutParams();
                    layoutParams.width = DensityUtil.dp2px(80.0F) * GlobalData.pageImages.size();
                    PuzzleActivity.this.thumbnailList.setLayoutParams(layoutParams);
                } catch (Exception ignored) {}
            }
        });
        // Adds a page after the current one and switches to it
        addPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick runs the add handler synchronously, so the new page already sits at
                // currentPageIndex + 1 when the index is advanced below.
                PuzzleActivity.this.pageAddButton.performClick();
                try {
                    PuzzleActivity.this.onHandlingViewSelected(null);
                    PuzzleActivity activity = PuzzleActivity.this;
                    // The current page moves to the page just inserted; the canvas and history are
                    // reset and that page is loaded.
                    activity.currentPageIndex = activity.currentPageIndex + 1;
                    PuzzleActivity.this.thumbnailAdapter.j();
                    PuzzleActivity.this.viewList.removeAll(PuzzleActivity.this.viewList);
                    ArrayList<StickerView> stickers = PuzzleActivity.this.stickerViews;
                    stickers.removeAll(stickers);
                    ArrayList<StickerTextView> textStickers = PuzzleActivity.this.stickerTextViews;
                    textStickers.removeAll(textStickers);
                    PuzzleActivity.this.canvasLayout.removeAllViews();
                    PuzzleActivity.this.redoViews.clear();
                    PuzzleActivity.this.undoViews.items.clear();
                    PuzzleActivity.this.undoIcon.setImageResource(ResourceIds.ic_undo_disabled);
                    PuzzleActivity.this.redoIcon.setImageResource(ResourceIds.ic_redo_disabled);
                    PageLoader loader = PuzzleActivity.this.pageLoader;
                    PuzzleActivity current = PuzzleActivity.this;
                    loader.loadPage(current, current.currentPageIndex);
                } catch (Exception ignored) {}
            }
        });
        loadingOverlay = (LinearLayout) findViewById(ViewIds.loading_overlay);
        overlayLoading = (RotateLoading) findViewById(ViewIds.overlay_loading);
        // The loading overlay consumes every touch, so the canvas can't be edited while it is up.
        loadingOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        addedViews = new ArrayList<>();
        removedViews = new ArrayList<>();
        stickerViews = new ArrayList<>();
        stickerTextViews = new ArrayList<>();
        videoViews = new ArrayList<>();
        // The switch icon reflects switchOn as it stands when initViews runs.
        if (switchOn) {
            switchIcon.setImageResource(ResourceIds.ic_switch_on);
        } else {
            switchIcon.setImageResource(ResourceIds.ic_switch_off);
        }
        // initPageData runs with pageSwitching cleared. The flag is then set back to true, which
        // is also its initial value.
        pageSwitching = false;
        initPageData();
        pageSwitching = true;
    }
}
