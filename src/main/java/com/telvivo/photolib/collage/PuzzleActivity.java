package com.telvivo.photolib.collage;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.ads.ConfigFlags;
import com.base.common.imageanim.MySeekBarView;
import com.base.common.loading.RotateLoading;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.collage.adapter.CollageAdapter;
import com.telvivo.photolib.collage.editor.BackgroundFragment;
import com.telvivo.photolib.collage.editor.CollageTabsFragment;
import com.telvivo.photolib.collage.editor.ColorAdjustFragment;
import com.telvivo.photolib.collage.editor.ColorAdjustFragment2;
import com.telvivo.photolib.collage.editor.ColorGridFragment;
import com.telvivo.photolib.collage.editor.ColorPanelFragment;
import com.telvivo.photolib.collage.editor.ColorPanelFragment2;
import com.telvivo.photolib.collage.editor.ColorPickerFragment;
import com.telvivo.photolib.collage.editor.ColorTabFragment;
import com.telvivo.photolib.collage.editor.DoodleFragment;
import com.telvivo.photolib.collage.editor.EditPanelFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment2;
import com.telvivo.photolib.collage.editor.FontPanelFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.LayoutPickerFragment;
import com.telvivo.photolib.collage.editor.MaskFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.PickerTabFragment;
import com.telvivo.photolib.collage.editor.SeekBarFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment2;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment3;
import com.telvivo.photolib.collage.editor.StickerAlphaFragment;
import com.telvivo.photolib.collage.editor.StickerColorFragment;
import com.telvivo.photolib.collage.editor.StickerColorFragment2;
import com.telvivo.photolib.collage.editor.StickerMoveFragment;
import com.telvivo.photolib.collage.editor.StickerTransparencyFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.TextEditFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.editor.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.QrCodeFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.editor.TextTemplateFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoGestureHelper;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.view.CameraPreview;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.telvivo.photolib.collage.view.list.ViewList;
import com.telvivo.photolib.puzzle.PuzzleHolder;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ImageHelper;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.FileUtil;
import com.common.code.util.FragmentUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.elder.TemplateLoadingView;
import com.image.singleselector.file.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Main editor screen. It implements the listener interfaces of its many panel fragments and views,
 * so callbacks arrive here directly. The two BroadcastReceiver fields only react to the action
 * strings tested in their onReceive methods.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback,
        SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener,
        PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener,
        BottomBarFragment.BottomBarListener, EditMenuFragment.Listener, SelectionFragment.SelectionListener,
        CollageEditFragment.EditListener, CollageMenuFragment.MenuListener, StickerListener,
        StickerTextListener, VideoTextureView.VideoListener, EditToolbarFragment.ToolbarListener,
        PhotoGestureHelper.GestureListener, ToolbarFragment.ToolbarListener,
        GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener,
        MaterialFragment2.MaterialCallback {
    private boolean isFirstLaunch = false;
    private int mode;
    private long startTimeMillis;
    private ImageView addItemButton;
    private TextView titleText;
    private Bitmap backgroundBitmap;
    float scaleFactor;
    String first;
    private View savedView;
    int pieceCount;
    private boolean fromColor;
    public FrameLayout confirmLayout;
    private StickerView selectedSticker;
    float startX;
    public ImageView previewImage;
    private Bitmap previewBitmapA;
    private boolean fromMyDesign;
    private StickerTextView selectedTextSticker;
    float startY;
    public View overlayView;
    private boolean hasSaved;
    public ArrayList<StickerView> stickerViews;
    private boolean isBusy;
    private FrameLayout frameContainer;
    private boolean suspended;
    public ArrayList<StickerTextView> stickerTextViews;
    boolean isReady;
    private View menuView;
    private LinearLayout edgeToolbar;
    private int handlingState;
    private ArrayList<VideoTextureView> videoViews;
    private boolean isStickerEditing;
    private View tabView;
    private ImageView iconPrimary;
    ArrayList<View> allViews;
    private boolean isFirstClick;
    private View dividerView;
    private RecyclerView thumbnailRecyclerView;
    private List<View> layerViews;
    private boolean isFirstShareClick;
    private View headerView;
    private ItemThumbnailAdapter itemAdapter;
    private List<View> deletedViews;
    private String filename;
    private View footerView;
    private boolean isEditing;
    public Bitmap filterBitmap;
    private String fileNames;
    private View maskView;
    private float touchX;
    public StickerView newSticker;
    public String savedFilePath2;
    private View guideView;
    private float touchY;
    public StickerView activeSticker;
    private OptionBarFragment optionBarFragment;
    private View emptyView;
    private androidx.recyclerview.widget.f_2 itemTouchHelper;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private SeekBarFragment seekBarFragment;
    private View shadowView;
    public PuzzleView puzzleView;
    private TemplateFragment templateFragment;
    private FrameLayout contentLayout;
    private LinearLayout layoutStrip;
    private Handler handler;
    public EffectPanelFragment textFragment;
    private MaterialFragment adjustFragment;
    private View coverView;
    private ImageView frameIcon;
    private boolean isAnimating;
    public StickerAdjustFragment stickerAdjustFragment;
    private FontPanelFragment fontPanelFragment;
    private ToolTabsFragment collageFragment;
    private LinearLayout bottomPanel2;
    int screenWidth;
    public ColorAdjustFragment2 colorAdjustFragment2;
    public ColorPanelFragment colorPanelFragment;
    private View selectedView;
    private LinearLayout bottomPanel3;
    int screenHeight;
    public DoodleView doodleView;
    public ColorAdjustFragment colorAdjustFragment;
    public PhotoView photoView;
    private LinearLayout toolBar;
    private Bitmap adjustedBitmap;
    private ColorPanelFragment2 colorPanelFragment2;
    private DoodleFragment doodleFragment;
    public FrameLayout videoParentB;
    private ImageView backgroundImage2;
    public StickerColorFragment stickerColorFragment;
    private CollageTabsFragment collageTabsFragment;
    private SeekBar progressSeekBar;
    LinearLayout groupPanel;
    private PuzzleHolder puzzleHolder;
    public MaskFragment maskFragment;
    private EditPanelFragment editPanelFragment;
    private TextView progressText;
    RotateLoading loadingView2;
    private ToolbarFragment toolbarFragment;
    private ColorPickerFragment colorPickerFragment;
    private boolean isHandling2;
    private float lastScale;
    public ColorGridFragment colorGridFragment;
    private TextTemplateFragment textTemplateFragment;
    private SharedPreferences.Editor preferencesEditor;
    private boolean isEditing2;
    public FreePathView freePathView;
    public LayoutPickerFragment layoutPickerFragment;
    private TextEditFragment textEditFragment;
    private boolean isStickerHandling;
    private boolean isHandling3;
    public Bitmap currentBitmap;
    public StickerTransparencyFragment stickerTransparencyFragment;
    public CustomViewPager viewPager;
    private View contentView;
    public Bitmap previewBitmap;
    public BackgroundFragment backgroundFragment;
    private LinearLayout bottomPanel4;
    private PickerTabFragment pickerTabFragment;
    public ColorTabFragment colorTabFragment;
    private LinearLayout bottomPanel5;
    private String currentPath;
    public Bitmap croppedBitmap;
    public StickerAdjustFragment2 stickerAdjustFragment2;
    public LinearLayout bottomLayout;
    public TemplateLoadingView loadingView;
    private String savedFilePath;
    private int pictureId;
    public StickerAlphaFragment stickerAlphaFragment;
    private boolean borderVisible;
    public TextView loadingText;
    private float[] matrixValues;
    private ImageToolFragment editController;
    private LinearLayout effectButtonView;
    public ImageView overlayImage;
    private boolean pendingRefresh;
    private EffectPanelFragment2 effectPanelFragment2;
    private ImageView previewImage2;
    private ColorMatrix colorMatrix;
    private long lastClickTime;
    private ImageButton backButton;
    private ImageHelper imageHelper;
    private LayoutReadyListener layoutListener;
    String sessionName;
    public QrCodeFragment qrCodeFragment;
    private LinearLayout shareRow;
    private Camera camera;
    private FrameLayout.LayoutParams layoutParams;
    String path;
    public MaterialFragment2 materialFragment2;
    private LinearLayout toolbarLayout;
    private CameraPreview cameraPreview;
    private Bitmap cameraBitmap;
    private LinearLayout topBar;
    public StickerMoveFragment stickerMoveFragment;
    private RadioButton firstRadioButton;
    private Bitmap rotatedBitmap;
    private boolean isBlank;
    private LinearLayout menuLayout;
    public StickerAdjustFragment3 stickerAdjustFragment3;
    private RadioButton secondRadioButton;
    private WebView mWebView;
    private Canvas canvas;
    private boolean isLoadingFromSelection;
    private LinearLayout editLayout;
    public StickerColorFragment2 stickerColorFragment2;
    private LinearLayout filterLayout;
    private Paint paint;
    private LinearLayout textLayout;
    public LinearLayout layerPanel;
    private LinearLayout stickerLayout;
    private Rect filterSrcRect;
    private LinearLayout backgroundLayout;
    public FrameLayout canvasContainer;
    private LinearLayout borderLayout;
    private View bannerView;
    private RectF clipRect;
    private ImageView thumbImage;
    public MySeekBarView mySeekBarView;
    private LinearLayout ratioLayout;
    private LinearLayout fixedToolbar;
    private FrameLayout bottomContainer;
    public RatioFrameLayout canvasLayout;
    private LinearLayout adjustLayout;
    private LinearLayout cropLayout;
    private EditToolbarFragment editToolbarFragment;
    private RecyclerView layoutRecyclerView;
    private ControlButtonView controlButtonView;
    private RadioButton thirdRadioButton;
    private LinearLayout flipLayout;
    private PhotoPickFragment photoPickFragment;
    public LinearLayout bottomLayout3;
    private ImageView iconImage;
    private RadioButton fourthRadioButton;
    private LinearLayout rotateLayout;
    private ImageToolsFragment imageToolsFragment;
    private CollageAdapter collageAdapter;
    private Bitmap handlingBitmap;
    private RadioButton fifthRadioButton;
    private LinearLayout mirrorLayout;
    private SelectionFragment selectionFragment;
    private List<View> removedStickerViews;
    private RadioButton sixthRadioButton;
    private LinearLayout shadowLayout;
    private CollageEditFragment collageEditFragment;
    public StickerTextView currentTextView;
    private RadioButton seventhRadioButton;
    private boolean isSelectionMode;
    private CollageMenuFragment collageMenuFragment;
    private TextView hintText;
    public ZoomGroup zoomGroup;
    private GroupFragment groupFragment;
    private int selectedPieceIndex;
    private LinearLayout cornerLayout;
    private BottomBarFragment bottomBarFragment;
    private String imagePath;
    public ProgressDialog progressDialog;
    private LinearLayout spaceLayout;
    public RotateLoading rotateLoading;
    private EditMenuFragment editMenuFragment;
    private ImageView hintImage;
    public TextView statusText;
    private boolean isThrottled = false;
    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Default project name. Instances created in different milliseconds get distinct names, such
     * as "new_" followed by the creation time in ms.
     */
    String projectName = "new_" + System.currentTimeMillis();
    public List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Starts as an empty placeholder fragment instead of null.
     */
    private Fragment currentFragment = new Fragment();
    public int currentIndex = 0;
    public int cornerProgress = 0;
    public int rotateProgress = 0;
    /**
     * Upper bound on items, starting at 5.
     */
    public int maxItems = 5;
    /**
     * Wait budget in ms. It is reduced by the measured load time when the loading-finished
     * broadcast arrives.
     */
    private int remainingDelayMillis = 1000;
    /**
     * -1 until a tab is chosen.
     */
    private int selectedTab = -1;
    /**
     * Views available for redo; undoStack below holds the undo side.
     */
    public ViewList<View> redoList = new ViewList<>();
    public Stack<View> undoStack = new Stack<>();
    /**
     * Nine colours in #rrggbb form.
     */
    private String[] colorPalette = {"#f38181", "#fce38a", "#eaffd0", "#95e1d3", "#95b9f1", "#cbacf8", "#e3fe88", "#f195bc",
            "#feaf8b"};
    /**
     * Path of the default font file.
     */
    private String fontPath = "fonts/Roboto-Regular.ttf";
    private boolean modeA = false;
    private int bottomOffsetA = 0;
    private int bottomOffsetB = 0;
    /**
     * One options object reused for every decode that uses this field.
     */
    private BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    private boolean isFirstLoad = true;
    private boolean modeB = false;
    private boolean isSaving = false;
    /**
     * Same placeholder start as currentFragment.
     */
    private Fragment lastFragment = new Fragment();
    /**
     * Starts at 1.0.
     */
    float ratio = 1.0F;

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Actions must match exactly, and unknown actions fall through without effect.
                if (action.equals("receiver_finish")) {

                    finish();
                    // Must follow finish() directly to take effect. It uses no enter animation and
                    // the shared exit animation.
                    overridePendingTransition(0, AnimIds.exitAnim);

                } else if (action.equals("receiver_switch_bitmap")) {

                    // A failed swap is ignored and leaves the current bitmaps as they were.
                    try {
                        swapBitmaps(intent);
                    } catch (Exception unused) {
                    }
                } else if (action.equals("finish_activity")) {

                    finish();
                    // Same exit path as receiver_finish, so both actions close the screen
                    // identically.
                    overridePendingTransition(0, AnimIds.exitAnim);

                } else if (action.equals("receiver_load_bitmap_finished")) {

                    try {
                        // Any exception here also skips the delay update, so remainingDelayMillis
                        // keeps its previous value.
                        resetBackground();
                        // Elapsed time since startTimeMillis, narrowed to int. Only differences
                        // far beyond any real load time would overflow.
                        int currentTimeMillis = (int) (System.currentTimeMillis() - startTimeMillis);
                        ConfigFlags.logMessage("PuzzleActivity", "加载时间： " + currentTimeMillis);
                        // Whatever is left of the 1000 ms budget after loading; it never goes
                        // below 0. For example, a 300 ms load leaves 700, and a 1500 ms load
                        // leaves 0.
                        remainingDelayMillis = currentTimeMillis <= remainingDelayMillis ? remainingDelayMillis - currentTimeMillis : 0;
                    } catch (Exception unused) {
                    }
                } else if (action.equals("poster_click_save_btn")) {
                    // Runs the save button's own click handler, so a save request from outside
                    // follows the same path as a tap.
                    effectButtonView.performClick();
                } else if (action.equals("receiver_closetextfragment")) {
                    // If a panel fragment is open, it is hidden first and the confirm click waits
                    // 200 ms for that to finish. With nothing open, the delay stays 0, but the
                    // click is still posted, so it runs after the current message rather than
                    // inside onReceive.
                    long delayMs = 0;
                    if (FragmentUtil.isShowing(PuzzleActivity.this)) {
                        FragmentUtil.hide(PuzzleActivity.this);
                        delayMs = 200;
                    }
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PuzzleActivity.this.confirmLayout.performClick();
                        }
                    }, delayMs);

                } else if (action.equals("set_layer_type_software")) {
                    // 1 is View.LAYER_TYPE_SOFTWARE. A view that is not a StickerView is left
                    // unchanged.
                    if (PuzzleActivity.this.selectedView != null && (PuzzleActivity.this.selectedView instanceof StickerView)) {
                        ((StickerView) PuzzleActivity.this.selectedView).setLayerType(1, null);
                    }
                } else if (action.equals("set_layer_type_hardware")) {
                    // 2 is View.LAYER_TYPE_HARDWARE, the counterpart of the software switch above.
                    if (PuzzleActivity.this.selectedView != null && (PuzzleActivity.this.selectedView instanceof StickerView)) {
                        ((StickerView) PuzzleActivity.this.selectedView).setLayerType(2, null);
                    }
                } else if (action.equals("update_svg_state_action_up")) {

                    // The 500 ms delay lets the touch-up settle before the control buttons read
                    // the sticker state. Shape re-rendering is then posted another 200 ms later.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PuzzleActivity.this.controlButtonView.updateState();
                            if (PuzzleActivity.this.selectedView != null) {
                                if (PuzzleActivity.this.selectedView instanceof StickerView) {
                                    // Only embedded shape-style stickers with a non-zero shape id
                                    // are re-rendered into a bitmap. Other stickers just get the
                                    // control-button update.
                                    if (((StickerView) PuzzleActivity.this.selectedView).isShapeStyle() && ((StickerView) PuzzleActivity.this.selectedView).isEmbed() && ((StickerView) PuzzleActivity.this.selectedView).getSticker().getShapeId() != 0) {
                                        getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // selectedView is read again when this task runs,
                                                // not when it was posted. If the selection has
                                                // changed by then, the cast or render throws, and
                                                // the exception is swallowed.
                                                try {
                                                    ((StickerView) selectedView).renderShapeToBitmap();
                                                } catch (Exception unused) {
                                                }
                                            }
                                        }, 200L);
                                    }
                                } else if (PuzzleActivity.this.selectedView instanceof StickerTextView) {
                                    // Text stickers only need the font list refreshed, and only if
                                    // the text panel was ever created.
                                    if (PuzzleActivity.this.textFragment != null) {
                                        PuzzleActivity.this.textFragment.refreshFontAdapter();
                                    }
                                }
                            }
                        }
                    }, 500L);

                } else if (action.equals("invalidate_svg_border_view")) {
                    // With a sticker selected, a redraw of that view is enough. The
                    // selection-cycling pass below runs only when nothing is selected and the
                    // suspended flag is set.
                    if (PuzzleActivity.this.selectedView != null) {
                        if (PuzzleActivity.this.selectedView instanceof StickerView) {
                            ((StickerView) PuzzleActivity.this.selectedView).invalidate();
                        }
                    } else if (suspended) {
                        // Clearing the flag first makes the pass run once per suspension, even if
                        // this broadcast repeats.
                        suspended = false;
                        if (PuzzleActivity.this.allViews.size() > 0) {
                            int i;
                            // Select each SVG or embedded sticker once so it redraws, then clear the selection
                            for (i = 0; i < PuzzleActivity.this.allViews.size(); i++) {
                                if ((PuzzleActivity.this.allViews.get(i) instanceof StickerView) && (((StickerView) PuzzleActivity.this.allViews.get(i)).isDrawSvg() || ((StickerView) PuzzleActivity.this.allViews.get(i)).isEmbed())) {
                                    onHandlingViewSelected((StickerView) PuzzleActivity.this.allViews.get(i));
                                }
                            }
                            // Issues one clear for every sticker that was selected above, so the
                            // number of selects and clears stays equal.
                            for (i = 0; i < allViews.size(); i++) {
                                if ((allViews.get(i) instanceof StickerView) && (((StickerView) allViews.get(i)).isDrawSvg() || ((StickerView) allViews.get(i)).isEmbed())) {
                                    onHandlingViewSelected(null);
                                }
                            }
                        }
                        // One more clear after 300 ms, so no sticker is left selected once the
                        // posted work has run.
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onHandlingViewSelected(null);
                            }
                        }, 300L);
                        // Only when ImageUtil.isDone is set is the pass repeated after 500 ms,
                        // this time also updating the control buttons and re-rendering shapes.
                        if (ImageUtil.isDone) {
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int i;
                                    // allViews.size() is read again at run time, so views added or
                                    // removed during the 500 ms are taken into account.
                                    if (PuzzleActivity.this.allViews.size() > 0) {
                                        for (i = 0; i < PuzzleActivity.this.allViews.size(); i++) {
                                            if ((PuzzleActivity.this.allViews.get(i) instanceof StickerView) && (((StickerView) PuzzleActivity.this.allViews.get(i)).isDrawSvg() || ((StickerView) PuzzleActivity.this.allViews.get(i)).isEmbed())) {
                                                onHandlingViewSelected((StickerView) PuzzleActivity.this.allViews.get(i));
                                                PuzzleActivity.this.controlButtonView.updateState();
                                                try {
                                                    // The cast assumes the previous call left a
                                                    // StickerView in selectedView. The try sits inside
                                                    // the loop, so one failing sticker does not stop the
                                                    // rest.
                                                    if (((StickerView) PuzzleActivity.this.selectedView).isShapeStyle() && ((StickerView) PuzzleActivity.this.selectedView).isEmbed() && ((StickerView) PuzzleActivity.this.selectedView).getSticker().getShapeId() != 0) {
                                                        ((StickerView) PuzzleActivity.this.selectedView).renderShapeToBitmap();
                                                    }
                                                } catch (Exception unused) {
                                                }
                                            }
                                        }
                                        for (i = 0; i < allViews.size(); i++) {
                                            if ((allViews.get(i) instanceof StickerView) && (((StickerView) allViews.get(i)).isDrawSvg() || ((StickerView) allViews.get(i)).isEmbed())) {
                                                onHandlingViewSelected(null);
                                            }
                                        }
                                    }
                                }
                            }, 500L);
                        }
                    }
                } else if (action.equals("update_element_thumb")) {
                    // java.io.File drops the trailing separator, so the joins below do not double
                    // it.
                    File sdcardPath = new File(getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator);
                    if (PuzzleActivity.this.adjustFragment != null) {
                        // Refreshes the category list from the thumbnail folder before checking
                        // whether the other materials can be requested.
                        PuzzleActivity.this.adjustFragment.refreshCategories(sdcardPath);
                    }
                    // Once every thumbnail category has files, ask for the remaining materials
                    String type1_lines = sdcardPath + File.separator + "Lines&Shape" + File.separator + "Lines";
                    String type2_shape = sdcardPath + File.separator + "Lines&Shape" + File.separator + "Shape";
                    String type3_frames = sdcardPath + File.separator + "Frames" + File.separator + "Polaroid";
                    String type4_filetext = sdcardPath + File.separator + "Sticker" + File.separator + "Art Text";
                    String type5_collection = sdcardPath + File.separator + "Collections" + File.separator + "Preview";
                    // The follow-up download is requested only when all five category folders hold
                    // at least one file. The && chain stops at the first empty folder.
                    if (FileUtil.getFileList(type1_lines).size() > 0 && FileUtil.getFileList(type2_shape).size() > 0 && FileUtil.getFileList(type3_frames).size() > 0 && FileUtil.getFileList(type4_filetext).size() > 0 && FileUtil.getFileList(type5_collection).size() > 0) {
                        Intent updateIntent = new Intent("update_material_thumbnail");
                        // setPackage limits delivery of the broadcast to receivers inside this
                        // app.
                        updateIntent.setPackage(getPackageName());
                        updateIntent.putExtra("update_name", "download_other");
                        sendBroadcast(updateIntent);
                    }
                }
            }
        }
    };

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system sends CLOSE_SYSTEM_DIALOGS with a "reason" extra. A draft is saved only
            // for the home and recent-apps reasons, and other reasons are ignored.
            if (intent != null && intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                // Some senders omit the reason extra. Returning early avoids calling equals on
                // null.
                if (reason == null) {
                    return;
                }
                if (reason.equals("homekey") || reason.equals("recentapps")) {
                    PuzzleActivity.this.saveDraftAndExport();
                }
            }
        }
    };

}
