package com.telvivo.photolib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.hardware.Camera;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.imageanim.MySeekBarView;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.adapter.ItemThumbnailAdapter;
import com.telvivo.photolib.collage.editor.BackgroundFragment;
import com.telvivo.photolib.collage.editor.CollageTabsFragment;
import com.telvivo.photolib.collage.editor.ColorAdjustFragment;
import com.telvivo.photolib.collage.editor.ColorAdjustFragment2;
import com.telvivo.photolib.collage.editor.ColorPanelFragment;
import com.telvivo.photolib.collage.editor.ColorPanelFragment2;
import com.telvivo.photolib.collage.editor.ColorPickerFragment;
import com.telvivo.photolib.collage.editor.ColorTabFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment2;
import com.telvivo.photolib.collage.editor.FlipControlFragment;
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
import com.telvivo.photolib.collage.editor.TextTemplateFragment;
import com.telvivo.photolib.collage.editor.ToolPanelFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.editor.TransparencyFragment;
import com.telvivo.photolib.collage.editor.VideoTabFragment;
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
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.CollageHelper;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.BitmapUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener, TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener, BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener, CollageEditFragment.EditListener, CollageMenuFragment.MenuListener, StickerListener, StickerTextListener, VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener, PhotoGestureHandler.OnGestureListener, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {
    private TextView titleText;
    String templateName;
    ArrayList<View> allViews;
    public Bitmap currentBitmap;
    private MaskFragment editorHelper;
    public PuzzleView puzzleView;
    private FrameLayout frameContainer;
    public TextEditFragment textFragment;
    public TextTemplateFragment backgroundFragment;
    private ColorAdjustFragment2 adjustHelper;
    private ToolTabsFragment collageFragment;
    public TransparencyFragment colorFragment;
    private View selectedView;
    public EffectPanelFragment shapeFragment;
    public PhotoView photoView;
    private CollageTabsFragment backgroundEditor;
    private PickerTabFragment pickerTabFragment;
    public BackgroundFragment filterController;
    private StickerTransparencyFragment stickerTransparencyFragment;
    private SeekBarFragment adjustPanel;
    private ToolbarFragment toolbarFragment;
    private ColorAdjustFragment frameFragment;
    public EffectPanelFragment2 collageController;
    private com.telvivo.photolib.collage.editor.filter.ColorAdjustFragment editFilterPanel;
    public FreePathView freePathView;
    public StickerAlphaFragment pageController;
    private LayoutPickerFragment collagePanel;
    public StickerMoveFragment frameController;
    public CustomViewPager viewPager;
    public StickerColorFragment borderColorFragment;
    private FontPanelFragment dynamicController;
    public StickerAdjustFragment blurController;
    private LinearLayout actionRow;
    public Bitmap handlingBitmap;
    public ColorPanelFragment2 borderColorPanel;
    public LinearLayout bottomLayout;
    public StickerAdjustFragment2 adjustFragment2;
    private boolean isSwitching;
    private float[] matrixValues;
    private ImageToolFragment editController;
    private VideoTabFragment backgroundFragment2;
    private ImageView backgroundImage;
    private ColorMatrix colorMatrix;
    private long lastClickTime;
    private ImageButton backButton;
    private CollageHelper collageHelper;
    public QrCodeFragment blurFragment;
    private LinearLayout controlPanel;
    private Camera camera;
    private FrameLayout.LayoutParams layoutParams;
    String lastPath;
    public MaterialFragment2 materialFragment;
    private CameraPreview cameraPreview;
    private Bitmap adjustedBitmap;
    public FlipControlFragment flipController;
    public ToolPanelFragment frameSelector;
    private RadioButton radioButton;
    private LinearLayout optionRow;
    public StickerAdjustFragment3 mediaFragment;
    private LinearLayout bottomPanel2;
    public LinearLayout layoutStrip;
    public FrameLayout canvasContainer;
    private View overlayImage;
    private ImageView overlayView;
    public MySeekBarView seekBarView;
    private LinearLayout bottomPanel3;
    private FrameLayout contentFrame;
    public RatioFrameLayout frameLayout;
    private LinearLayout bottomPanel4;
    private EditToolbarFragment editorController;
    private RecyclerView recyclerView;
    private ControlButtonView controlButtonView;
    private RadioButton radioButton2;
    private LinearLayout actionPanel;
    private ImageView previewImage2;
    private LinearLayout toolbarLayout;
    private ImageToolsFragment imageToolsFragment;
    private ItemThumbnailAdapter itemAdapter;
    private LinearLayout templatePanel;
    private LinearLayout toolBar;
    private CollageEditFragment colorPanel;
    public ZoomGroup zoomGroup;
    public TextView angleLabel;
    public int currentIndex = 0;
    public int cornerProgress = 0;
    public int borderProgress = 0;
    private int activeIndex = -1;
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    public Stack<View> undoStack = new Stack<>();
    private String[] colorPalette = new String[]{"#f38181", "#fce38a", "#eaffd0", "#95e1d3", "#95b9f1", "#cbacf8", "#e3fe88", "#f195bc", "#feaf8b"};
    private int counter = 0;
    private boolean flagTwo = false;

    /**
     * Creates every editor fragment and points its callbacks back at this activity. Preconditions:
     * allViews, templateName and controlButtonView must already be set, because they are handed to
     * fragments here. editorHelper and adjustHelper are not created in this method and must exist
     * before it runs. The content view must be set, or the findViewById calls at the end return
     * null.
     */
    private void initControllers() {
        dynamicController = new FontPanelFragment();

        backgroundFragment2 = new VideoTabFragment();

        toolbarFragment = new ToolbarFragment();
        toolbarFragment.setListener(PuzzleActivity.this);

        collageController = new EffectPanelFragment2();
        collageController.setItemViews(allViews);
        collageController.setActivity(PuzzleActivity.this);

        pageController = new StickerAlphaFragment();
        pageController.setChosenViews(allViews);
        pageController.setPuzzleActivity(PuzzleActivity.this);

        frameSelector = new ToolPanelFragment();
        frameSelector.setPanelViews(allViews);
        frameSelector.setActivity(PuzzleActivity.this);

        frameController = new StickerMoveFragment();
        frameController.setViews(allViews);
        frameController.setPuzzleActivity(PuzzleActivity.this);

        borderColorFragment = new StickerColorFragment();
        borderColorFragment.setActivity(PuzzleActivity.this);

        blurController = new StickerAdjustFragment();
        blurController.setPuzzleActivity(PuzzleActivity.this);

        borderColorPanel = new ColorPanelFragment2();
        borderColorPanel.setActivity(PuzzleActivity.this);

        adjustFragment2 = new StickerAdjustFragment2();
        adjustFragment2.setActivity(PuzzleActivity.this);

        mediaFragment = new StickerAdjustFragment3();
        mediaFragment.setActivity(PuzzleActivity.this);

        blurFragment = new QrCodeFragment();
        blurFragment.setActivity(PuzzleActivity.this);


        materialFragment = new MaterialFragment2();
        materialFragment.setActivity(PuzzleActivity.this);
        materialFragment.setCallback(PuzzleActivity.this);

        flipController = new FlipControlFragment();
        flipController.setViews(allViews);
        flipController.setActivity(PuzzleActivity.this);

        textFragment = TextEditFragment.newInstance();
        textFragment.setPuzzleActivity(PuzzleActivity.this);
        textFragment.setControlButton(controlButtonView);

        backgroundFragment = new TextTemplateFragment();
        backgroundFragment.setActivity(PuzzleActivity.this);

        editController = ImageToolFragment.newInstance();

        colorFragment = TransparencyFragment.newInstance();
        colorFragment.setShapeOnClickListener(new TransparencyFragment.TransparencyListener() {
            @Override
            public void onStartTracking() {
                // The action listener is notified before the transparency is changed by the
                // progress callbacks that follow. Every sticker edit in this method follows the
                // same notify-then-mutate order.
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).getOnStickerActionListener().onStickerFlipped(((StickerView) selectedView));
                }
            }
            @Override
            public void onProgress(int transparency) {
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).setTransparency(transparency);
                    ((StickerView) selectedView).invalidate();
                }
            }
        });
        colorFragment.setColorListener(new ColorPickerFragment.ColorPickerListener() {
            @Override
            public int getCurrentColor() {
                int textColor = Color.WHITE;
                try {
                    // The cast sits inside the try on purpose. A null or non-sticker selection, a
                    // missing list entry, or an unparsable colour string all fall through to
                    // white. A "-1" entry means no fill colour has been chosen and also gives
                    // white.
                    if (((StickerView) selectedView).getFillColorList() != null && !"-1".equals(((StickerView) selectedView).getFillColorList().get(((StickerView) selectedView).getFillColorChosenPos()))) {
                        textColor = Color.parseColor(((StickerView) selectedView).getFillColorList().get(((StickerView) selectedView).getFillColorChosenPos()));
                    }
                } catch (Exception e) {
                    // If parsing fails, use default white color
                }
                return textColor;
            }

            @Override
            public void onColorSelected(int color) {
                applyFillColor(color);
            }

            @Override
            public void onColorChanged(int color) {
                applyFillColor(color);
            }
        });

        shapeFragment = EffectPanelFragment.newInstance();
        shapeFragment.setShapeOnClickListener(new EffectPanelFragment.OnShapeClickListener() {

            @Override
            public void onShapeChanged(int progress) {
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).setTransparency(progress);
                    ((StickerView) selectedView).invalidate();
                }

            }

            @Override
            public void onShapeTrackingStart() {
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).getOnStickerActionListener().onStickerFlipped(((StickerView) selectedView));
                }

            }
        });
        shapeFragment.setOpacityChangeListener(new ColorPanelFragment.PanelCallback() {
            @Override
            public int getCurrentColor() {
                int textColor = Color.WHITE;
                try {
                    // Same lookup as the transparency panel's getCurrentColor. Any exception here
                    // yields Color.WHITE rather than reaching the panel.
                    if (((StickerView) selectedView).getFillColorList() != null && !"-1".equals(((StickerView) selectedView).getFillColorList().get(((StickerView) selectedView).getFillColorChosenPos()))) {
                        textColor = Color.parseColor(((StickerView) selectedView).getFillColorList().get(((StickerView) selectedView).getFillColorChosenPos()));
                    }
                } catch (Exception e) {
                    // If parsing fails, use default white color
                }
                return textColor;
            }

            @Override
            public void onColorSelected(int color) {
                // Choosing a fill colour from this panel first sets the sticker's border to -1 and
                // closes the filter panel, then applies the fill.
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).getSticker().setBorderColor(-1);
                    ((StickerView) selectedView).invalidate();
                }
                shapeFragment.dismissFilterPanel();
                applyFillColor(color);
            }

            @Override
            public void onColorChanged(int color) {
                // Dragging the colour does the same as a selection, so intermediate colours also
                // reset the border.
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).getSticker().setBorderColor(-1);
                    ((StickerView) selectedView).invalidate();
                }
                shapeFragment.dismissFilterPanel();
                applyFillColor(color);

            }
        });
        shapeFragment.setFilterListener(new ColorTabFragment.ItemSelectionListener() {
            @Override
            public void onBorderColorSelected(int filledBorderColor) {
                // The listener is notified before any property changes. Gradient and texture
                // indexes go back to 0 whenever a solid border is picked. The opacity panel is
                // then closed and reset.
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).getOnStickerActionListener().onStickerFlipped(((StickerView) selectedView));
                    ((StickerView) selectedView).getSticker().setBorderColor(filledBorderColor);
                    ((StickerView) selectedView).getSticker().setGradientIndex(0);
                    ((StickerView) selectedView).getSticker().setTextureIndex(0);
                    ((StickerView) selectedView).invalidate();
                    shapeFragment.dismissOpacityPanel();
                    shapeFragment.resetOpacity();
                    // Only the border changed, so opacity and fill are read back from the sticker
                    // to keep colorPanel consistent with it.
                    colorPanel.syncColors(((StickerView) selectedView).getSticker().getOpacity(), ((StickerView) selectedView).getSticker().getFillColor(), filledBorderColor);
                }
            }

            @Override
            public void onStyleSelected(int opacity, int filledColor, int borderColor) {
                // Opacity, fill and border all come from the chosen style, so colorPanel is synced
                // with the arguments directly.
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).getOnStickerActionListener().onStickerFlipped(((StickerView) selectedView));
                    ((StickerView) selectedView).getSticker().setBorderColor(borderColor);
                    ((StickerView) selectedView).getSticker().setOpacity(opacity);
                    ((StickerView) selectedView).getSticker().setFillColor(filledColor);
                    ((StickerView) selectedView).getSticker().setGradientIndex(0);
                    ((StickerView) selectedView).getSticker().setTextureIndex(0);
                    ((StickerView) selectedView).invalidate();
                    shapeFragment.dismissOpacityPanel();
                    shapeFragment.resetOpacity();
                    colorPanel.syncColors(opacity, filledColor, borderColor);

                }
            }
        });

        pickerTabFragment = new PickerTabFragment();

        stickerTransparencyFragment = StickerTransparencyFragment.newInstance();
        stickerTransparencyFragment.setStickerOnClickListener(this::onStickerClick);
        stickerTransparencyFragment.setColorListener(new StickerColorFragment2.StickerColorListener() {


            @Override
            public void onTransparencyChanged(int alpha) {
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).setColor(alpha);
                    ((StickerView) selectedView).invalidate();
                }
            }

            @Override
            public void onColorSelected(int color) {
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).setColor(color);
                    ((StickerView) selectedView).invalidate();
                }
            }

            @Override
            public void onStickerSelected(int matrixToBitmap) {
                // The sticker listener is notified first, as for the other one-shot selections.
                // The continuous callbacks above it skip that step.
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).getOnStickerActionListener().onStickerFlipped(((StickerView) selectedView));
                    ((StickerView) selectedView).setColor(matrixToBitmap);
                    ((StickerView) selectedView).invalidate();
                }
            }
        });

        backgroundEditor = new CollageTabsFragment();

        filterController = BackgroundFragment.newInstance();
        frameFragment = ColorAdjustFragment.newInstance();
        frameFragment.setOnSeekbarChangeClickListener(new ColorAdjustFragment.ColorMatrixListener() {
            @Override
            public void onColorMatrixChanged(ColorMatrix colorMatrix) {
                // collageFragment is assigned further down. This is fine only because the listener
                // reads the field when the callback fires, not when it is registered.
                collageFragment.applyColorMatrix(colorMatrix);
            }
        });

        editFilterPanel = com.telvivo.photolib.collage.editor.filter.ColorAdjustFragment.newInstance();
        editFilterPanel.setOnEditChangeListener(new com.telvivo.photolib.collage.editor.filter.ColorAdjustFragment.OnEditChangeListener() {
            @Override
            public void applyMatrix(ColorMatrix matrix) {
                editController.applyColorMatrix(matrix);
            }
        });

        collageFragment = ToolTabsFragment.newInstance();
        collageFragment.setOnEditPhotoListener(PuzzleActivity.this);

        editController.setOnEditFilterkListener(PuzzleActivity.this);

        collagePanel = LayoutPickerFragment.newInstance();
        collagePanel.setCategory(templateName);

        collagePanel.setOnItemClickListener(new LayoutPickerFragment.OnLayoutSelectListener() {
            @Override
            public void onCustomLayoutClick() {
                if ( puzzleView != null) {
                    // selectedView must be set before performClick(), because the bottom layout's
                    // click listener runs synchronously and sees whatever is selected at that
                    // moment. puzzleView takes priority when both views exist.
                    selectedView = puzzleView;
                } else if (freePathView != null) {
                    selectedView = freePathView;
                }
                bottomLayout.performClick();
                // Shift every entry after the first one index down and drop the last one
                ArraySet<Integer> selected = collageController.getSelectedIndexes();
                SparseIntArray matrix = collageController.getEffectTypes();
                // Example with four views and effect types {1:5, 2:7, 3:9}: the loop gives {1:7,
                // 2:9, 3:0}, and removeAt then drops key 3, leaving {1:7, 2:9}. Indexes 1 to
                // size-1 are all added to the selected set. Index 0 is never touched.
                for (int i = 1; i < allViews.size(); i++) {
                    selected.add(i);
                    matrix.put(i, matrix.get(i + 1, 0));
                }
                // SparseIntArray keeps its keys sorted, so removeAt(size() - 1) drops the highest
                // index. The guard avoids calling removeAt on an empty array.
                if (matrix.size() > 0) {
                    matrix.removeAt(matrix.size() - 1);
                }

            }

            @Override
            public void onLayoutSelected(List<Bitmap> selectedBitmaps, CollageLayoutModel currentModel, int selectedLayout) {
                // Drag is locked before the new layout is built and before the index shift below
                // runs.
                setDragLocked(true);
                setupFreePathLayout(selectedBitmaps, currentModel, selectedLayout);
                // Shift entries up one index to make room at index 1
                ArraySet<Integer> selected = collageController.getSelectedIndexes();
                SparseIntArray matrix = collageController.getEffectTypes();
                // The loop must run from the top down so each slot is read before it is
                // overwritten. Example with four views and {1:5, 2:7}: index 3 gets 7, index 2
                // gets 5, and index 1 is then reset to 0, giving {1:0, 2:5, 3:7}. With two views
                // or fewer the loop does nothing and only index 1 is reset.
                for (int i = allViews.size() - 1; i > 1; i--) {
                    selected.add(i);
                    matrix.put(i, matrix.get(i - 1, 0));
                }
                matrix.put(1, 0);
            }

            @Override
            public void onImageLayoutSelected(List<Bitmap> bitmaps, int currentLayout) {
                // Drag is locked before the image layout is built, matching onLayoutSelected.
                setDragLocked(true);
                setupImageLayout(bitmaps, currentLayout);
                ArraySet<Integer> selected = collageController.getSelectedIndexes();
                SparseIntArray matrix = collageController.getEffectTypes();
                // This is the same upward shift as in onLayoutSelected. Both layout paths should
                // keep the same index bookkeeping in step.
                for (int i = allViews.size() - 1; i > 1; i--) {
                    selected.add(i);
                    matrix.put(i, matrix.get(i - 1, 0));
                }
                matrix.put(1, 0);
            }

        });

        // editorHelper is dereferenced here without being created in this method. It has to be
        // assigned before initControllers is called.
        editorHelper.setOnMaskingClickListener(new MaskFragment.MaskClickListener() {
            @Override
            public void onMaskClick() {
                // The panel is shown and sized before the position is set, so that later seek
                // events from it drive the mask.
                showFragment(adjustPanel);
                adjustPanel.applyDefaultHeight();
                adjustPanel.setPosition(0);
            }
        });
        editorHelper.setOnAdvancedListener(new MaskFragment.AdvancedListener() {

                                           }
        );

        adjustHelper.setOnCloseClickListener(new ColorAdjustFragment2.OnCloseClickListener() {
            @Override
            public void close() {
                // Closing drops the matrix and reapplies the unadjusted currentBitmap, so preview
                // changes are discarded.
                frameContainer.setVisibility(View.GONE);
                colorMatrix = null;
                applyFilterBitmap(currentBitmap,true);
            }
        });
        adjustHelper.setOnSaveClickListener(new ColorAdjustFragment2.OnApplyClickListener() {
            @Override
            public void onApplyClick() {
                frameContainer.setVisibility(View.GONE);
                // Applying commits the last preview built in onMatrixChanged rather than
                // recomputing it.
                applyFilterBitmap(adjustedBitmap,true);
            }
        });
        adjustHelper.setOnSeekbarChangeClickListener(new ColorAdjustFragment2.OnMatrixChangeListener() {
            @Override
            public void onMatrixChanged(ColorMatrix matrix) {
                // The matrix is stored even when there is no bitmap yet, so a later close or apply
                // sees the latest choice.
                colorMatrix = matrix;

                if (currentBitmap != null && photoView != null) {
                    adjustedBitmap = applyColorFilter(matrix);
                    photoView.setImageBitmap(adjustedBitmap);
                    // Every change re-encodes the whole adjusted bitmap to the same JPEG in the
                    // app's external files directory, overwriting the previous one. photoView is
                    // pointed at that file, so its resource path always matches the last preview.
                    String fileName = getExternalFilesDir(null).getAbsolutePath() + File.separator+"background_adjust.jpg";
                    BitmapUtil.saveBitmap(adjustedBitmap,fileName, Bitmap.CompressFormat.JPEG);
                    photoView.setResourcePath(fileName);

                }
            }
        });

        adjustPanel = SeekBarFragment.newInstance();
        adjustPanel.setOnCloseClickLisener(new SeekBarFragment.OnCloseClickListener() {
            @Override
            public void onCloseClick(int position) {
                // Position 0 routes this panel to mask blending and position 1 to the filter
                // strength of collageFragment. Closing at 0 blends the mask back to 0. Closing at
                // 1 reapplies the filter through refreshFilter, while saving keeps the value
                // already set.
                if (position == 0) {
                    frameContainer.setVisibility(View.GONE);
                    editorHelper.blendMask(0);
                } else if (position == 1) {
                    showFragment(collageFragment);
                    collageFragment.resetHeight();
                    collageFragment.refreshFilter();
                }
            }
        });
        adjustPanel.setOnSaveClickLisener(new SeekBarFragment.OnSaveClickListener() {
            @Override
            public void onSaveClick(int position) {

                if (position == 0) {
                    frameContainer.setVisibility(View.GONE);
                }  else if (position == 1) {
                    showFragment(collageFragment);
                    collageFragment.resetHeight();
                }
            }
        });
        adjustPanel.setOnSeekbarClickLisener(new SeekBarFragment.OnSeekbarTouchListener() {
            @Override
            public void onSeekbarClick(int progress, int position) {
                // Each seek event goes to only one target, chosen by the same position that
                // onMaskClick sets to 0.
                if (position == 0) {
                    editorHelper.blendMask(progress);
                } else if (position == 1) {
                    collageFragment.setFilterAlpha(progress);
                }
            }
        });

        // These lookups need the activity's content view to be set already. Otherwise they return
        // null.
        layoutStrip = findViewById(R.id.train_strip);
        canvasContainer = findViewById(R.id.frame_layout_sticker);
        seekBarView = findViewById(R.id.seekbar_view);


    }
    private void initStickerItemClick(Context context) {
        itemAdapter.setOnItemChildClickListener((adapter, view, position) -> onThumbnailChildClick(adapter, view, position));
    }
}
