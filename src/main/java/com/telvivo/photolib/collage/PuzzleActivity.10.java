package com.telvivo.photolib.collage;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.adapter.ItemThumbnailAdapter;
import com.telvivo.photolib.collage.editor.BottomBarFragment;
import com.telvivo.photolib.collage.editor.CollageTabsFragment;
import com.telvivo.photolib.collage.editor.ColorAdjustFragment;
import com.telvivo.photolib.collage.editor.ColorAdjustFragment2;
import com.telvivo.photolib.collage.editor.ColorPanelFragment2;
import com.telvivo.photolib.collage.editor.EffectPanelFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment2;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.LayoutPickerFragment;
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
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.telvivo.photolib.puzzle.PuzzleHolder;
import com.telvivo.photolib.puzzle.PuzzlePiece;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.elder.utils.BitmapLoader;
import java.util.ArrayList;
import java.util.List;

public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener, com.telvivo.photolib.collage.editor.chosen.BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener, CollageEditFragment.EditListener, CollageMenuFragment.MenuListener, StickerListener, StickerTextListener, VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener, com.telvivo.photolib.collage.photoview.PhotoViewHelper.PhotoViewListener,
        ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {

    private int pieceCount;
    public View bottomPanel;
    private ArrayList<VideoTextureView> videoViews;
    ArrayList<View> allViews;
    private boolean flagThree;
    private OptionBarFragment absorbController;
    public PuzzleView puzzleView;
    private TemplateFragment fontPanel;
    public TextEditFragment textFragment;
    private MaterialFragment adjustFragment;
    public TextTemplateFragment backgroundFragment;
    private ColorAdjustFragment2 adjustHelper;
    private ToolTabsFragment collageFragment;
    public TransparencyFragment colorFragment;
    private View selectedView;
    public EffectPanelFragment shapeFragment;
    private CollageTabsFragment backgroundEditor;
    private PickerTabFragment embedFragment;
    private StickerTransparencyFragment colorPickerFragment;
    private PuzzleHolder puzzleHolder;
    private SeekBarFragment adjustPanel;
    private ToolbarFragment alignmentFragment;
    private ColorAdjustFragment frameFragment;
    public EffectPanelFragment2 collageController;
    private com.telvivo.photolib.collage.editor.filter.ColorAdjustFragment editFilterPanel;
    public FreePathView freePathView;
    public StickerAlphaFragment pageController;
    private LayoutPickerFragment collagePanel;
    public StickerMoveFragment frameController;
    public StickerColorFragment borderColorFragment;
    public StickerAdjustFragment blurController;
    public Bitmap handlingBitmap;
    public ColorPanelFragment2 borderColorPanel;
    public StickerAdjustFragment2 adjustFragment2;
    private ImageToolFragment editController;
    private VideoTabFragment backgroundFragment2;
    public QrCodeFragment blurFragment;
    private FrameLayout.LayoutParams childLayoutParams;
    String lastPath;
    public MaterialFragment2 colorPickerFragment2;
    public BottomBarFragment flipController;
    public ToolPanelFragment frameSelector;
    private LinearLayout bottomLayout2;
    public StickerAdjustFragment3 mediaFragment;
    public RatioFrameLayout canvasLayout;
    private EditToolbarFragment editorController;
    private RecyclerView recyclerView;
    private ControlButtonView controlButtonView;
    private RadioButton radioButton;
    private PhotoPickFragment gestureHelper;
    private ImageToolsFragment borderPathPicker;
    private ItemThumbnailAdapter itemAdapter;
    private SelectionFragment textPanel;
    private List<View> layerViews;
    private CollageEditFragment colorPanel;
    private CollageMenuFragment ratioPanel;
    public ZoomGroup zoomGroup;
    private GroupFragment filterPanel;
    private EditMenuFragment backgroundPanel;
    private com.telvivo.photolib.collage.editor.chosen.BottomBarFragment freeFragment;
    public List<Bitmap> pieceBitmaps = new ArrayList<>();
    /**
     * Starts as a bare placeholder so it is never null and matches none of the panels until a real
     * one is shown.
     */
    private Fragment currentFragment = new Fragment();
    public int currentIndex = 0;
    public int cornerProgress = 0;
    public int borderProgress = 0;
    /**
     * Nine colours, indexed by piece position in rebuildPuzzleView. Colour-filled pieces therefore
     * have to stay at positions 0 to 8.
     */
    private String[] colorPalette = {"#f38181", "#fce38a", "#eaffd0", "#95e1d3", "#95b9f1", "#cbacf8", "#e3fe88", "#f195bc", "#feaf8b"};
    /**
     * Parallel to pieceBitmaps and flagList. rebuildPuzzleView grows and shrinks all three
     * together so index i refers to the same piece in each.
     */
    private List<String> pathList = new ArrayList<>();
    /**
     * True means piece i is drawn in colour mode with colorPalette[i]. False means it is drawn
     * from pathList.get(i).
     */
    private List<Boolean> flagList = new ArrayList<>();
    private boolean flagTwo = false;

    /**
     * The rotation degree read from the file at path is the value passed along with bmp as "size".
     * The dialog is handed to both result listeners.
     */
    private void processBitmap(String path, Bitmap bmp, Dialog dialog) {
        int n = BitmapLoader.getRotationDegree(this, path);
        Bitmap bitamp = bmp;
        c.e.c.a.c.d.a build = new c.e.c.a.c.d.a.a_2().b(2).a();
        c.e.c.a.c.c_2 task = c.e.c.a.c.a.a(build);
        int size = n;
        c.e.c.a.a.a input = c.e.c.a.a.a.a(bmp, size);
        int w = bitamp.getWidth();
        int h = bitamp.getHeight();
        int[] outPixels;
        // One int per pixel. A 1080x1920 bitmap needs 2,073,600 ints, about 8 MB, on top of the
        // bitmap itself.
        outPixels = new int[w * h];

        // Offset 0 and stride w give a row-major copy, so pixel (x, y) lands at index y * w + x.
        // The success listener receives the same w and h to read it back.
        bitamp.getPixels(outPixels, 0, w, 0, 0, w, h);
        task.g(input).f(new ProcessSuccessListener(this, w, h, outPixels, dialog)).d(new ProcessFailureListener(this, dialog));

    }

    private int getCurrentFragmentIndex() {
        // Maps the shown panel to a fixed code from 0 to 30 by identity, checking fields in this
        // order. The first match wins. The initial placeholder Fragment matches no field and gives
        // -1. Reordering the chain changes every code after the moved entry.
        return this.currentFragment == this.textFragment ? 0 : (this.currentFragment == this.editController ? 1 : (this.currentFragment == this.adjustFragment ? 2 : (this.currentFragment == this.fontPanel ? 3 : (this.currentFragment == this.colorFragment ? 4 : (this.currentFragment == this.embedFragment ? 5 : (this.currentFragment == this.colorPickerFragment ? 6 : (this.currentFragment == this.adjustHelper ? 7 : (this.currentFragment == this.adjustPanel ? 8 : (this.currentFragment == this.collagePanel ? 9 : (this.currentFragment == this.collageFragment ? 10 : (this.currentFragment == this.frameFragment ? 11 : (this.currentFragment == this.editFilterPanel ? 12 : (this.currentFragment == this.alignmentFragment ? 13 : (this.currentFragment == this.collageController ? 14 : (this.currentFragment == this.pageController ? 15 : (this.currentFragment == this.frameController ? 16 : (this.currentFragment == this.borderColorFragment ? 17 : (this.currentFragment == this.blurController ? 18 : (this.currentFragment == this.borderColorPanel ? 19 : (this.currentFragment == this.adjustFragment2 ? 20 : (this.currentFragment == this.backgroundFragment2 ? 21 : (this.currentFragment == this.absorbController ? 22 : (this.currentFragment == this.backgroundEditor ? 23 : (this.currentFragment == this.backgroundFragment ? 24 : (this.currentFragment == this.blurFragment ? 25 : (this.currentFragment == this.colorPickerFragment2 ? 26 : (this.currentFragment == this.flipController ? 27 : (this.currentFragment == this.frameSelector ? 28 : (this.currentFragment == this.shapeFragment ? 29 : (this.currentFragment == this.mediaFragment ? 30 : -1))))))))))))))))))))))))))))));
    }

    /**
     * Listeners are set before the transaction, so every panel can call back as soon as it is
     * attached. All nine share ViewIds.fragmentContainer.
     */
    private void initChosenFragments() {

        this.editorController = new EditToolbarFragment();
        this.gestureHelper = new PhotoPickFragment();
        this.borderPathPicker = new ImageToolsFragment();
        this.textPanel = new SelectionFragment();
        this.colorPanel = new CollageEditFragment();
        this.ratioPanel = new CollageMenuFragment();
        this.filterPanel = new GroupFragment();
        this.backgroundPanel = new EditMenuFragment();
        this.freeFragment = new com.telvivo.photolib.collage.editor.chosen.BottomBarFragment();

        this.editorController.setListener(this);
        this.gestureHelper.setListener(this);
        this.borderPathPicker.setListener(this);
        this.textPanel.setListener(this);
        this.colorPanel.setListener(this);
        this.ratioPanel.setListener(this);
        this.filterPanel.setListener(this);
        this.backgroundPanel.setListener(this);
        this.freeFragment.setListener(this);

        // Any exception here is swallowed. The fields then still hold the new instances even
        // though the transaction did not complete.
        try {
            FragmentTransaction transaction = this.I1().k();
            transaction.b(ViewIds.fragmentContainer, this.filterPanel);
            transaction.b(ViewIds.fragmentContainer, this.editorController);
            transaction.b(ViewIds.fragmentContainer, this.gestureHelper);
            transaction.b(ViewIds.fragmentContainer, this.borderPathPicker);
            transaction.b(ViewIds.fragmentContainer, this.textPanel);
            transaction.b(ViewIds.fragmentContainer, this.colorPanel);
            transaction.b(ViewIds.fragmentContainer, this.ratioPanel);
            transaction.b(ViewIds.fragmentContainer, this.backgroundPanel);
            transaction.b(ViewIds.fragmentContainer, this.freeFragment);
            transaction.n(this.filterPanel);
            transaction.n(this.editorController);
            transaction.n(this.gestureHelper);
            transaction.n(this.borderPathPicker);
            transaction.n(this.textPanel);
            transaction.n(this.colorPanel);
            transaction.n(this.ratioPanel);
            transaction.n(this.backgroundPanel);
            transaction.n(this.freeFragment);
            transaction.h();
        } catch (Exception ignored) {
        }

    }

    /**
     * index selects both the item theme and the layout variant for sourceList.size() pieces.
     * allViews slot 1 mirrors canvasLayout child 1, which holds whichever puzzle or free-path view
     * is current.
     */
    private void rebuildPuzzleView(List<Bitmap> sourceList, int index) {

        try {
            if (puzzleHolder != null) {
                puzzleHolder = null;
            }
            // Only one of the two views is removed. If both are null, nothing is removed and the
            // new view is simply inserted at slot 1.
            if (puzzleView != null) {
                puzzleView.release();
                canvasLayout.removeView(puzzleView);
                puzzleView = null;
                allViews.remove(1);
            } else if (freePathView != null) {
                canvasLayout.removeView(freePathView);
                freePathView = null;
                allViews.remove(1);
            }

            puzzleView = new PuzzleView(this);
            puzzleView.setMoveLineEnable(true);
            puzzleView.setNeedDrawBorder(false);
            puzzleView.setNeedDrawOuterBorder(false);
            puzzleView.setExtraSize(0.0F);
            puzzleView.setOutLineWidth(currentIndex);
            puzzleView.setBorderWidthAnHeight(borderProgress);
            puzzleView.setBorderProgress(currentIndex);
            puzzleView.setCircleRadius(cornerProgress);
            puzzleView.setCornerProgress(cornerProgress);
            // Only when corner, border and index are all zero is the border cleared outright.
            if (currentIndex == 0 && cornerProgress == 0 && borderProgress == 0) {
                puzzleView.clearBorder();
            }
            puzzleView.setBitmapNumber(sourceList.size());
            puzzleView.setItemTheme(index);
            puzzleHolder = PuzzleLayouts.createLayout(sourceList.size(), index);
            puzzleView.setPuzzleLayout(puzzleHolder);

            // Grow or shrink the piece lists to match the new bitmap count
            if (pieceBitmaps.size() < sourceList.size()) {
                for (int i = pieceBitmaps.size(); i < sourceList.size(); i++) {
                    if (pieceBitmaps.size() == sourceList.size()) {
                        break;
                    }
                    pieceBitmaps.add(sourceList.get(i));
                    pathList.add("ssss");
                    flagList.add(true);
                }
            } else if (pieceBitmaps.size() > sourceList.size()) {
                for (int i = pieceBitmaps.size(); i > sourceList.size(); i--) {
                    if (pieceBitmaps.size() == sourceList.size()) {
                        break;
                    }
                    pieceBitmaps.remove(i - 1);
                    pathList.remove(i - 1);
                    flagList.remove(i - 1);
                }
            }
            // Pieces are added in list order, so position i in the view matches index i in
            // pieceBitmaps, pathList and flagList.
            for (int i = 0; i < pieceBitmaps.size(); i++) {
                puzzleView.addPiece(pieceBitmaps.get(i), i);
                if (flagList.get(i)) {
                    ((PuzzlePiece) puzzleView.getPuzzlePieces().get(i)).setFillColor(colorPalette[i]);
                    ((PuzzlePiece) puzzleView.getPuzzlePieces().get(i)).setColorMode(true);
                } else {
                    ((PuzzlePiece) puzzleView.getPuzzlePieces().get(i)).setColorMode(false);
                    ((PuzzlePiece) puzzleView.getPuzzlePieces().get(i)).setPath(pathList.get(i));
                }
            }
            pieceCount = sourceList.size();
            puzzleView.setPictureClickListener(new PuzzleView.PictureClickListener() {
                @Override
                public void onPictureClick(final PuzzleView puzzleView) {
                    try {
                        // Uses the activity field rather than the callback parameter, so clicks
                        // always act on the most recently built view.
                        onHandlingViewSelected(PuzzleActivity.this.puzzleView);
                        setCurrentClickView(PuzzleActivity.this.puzzleView);
                        if (PuzzleActivity.this.puzzleView.getHandlingPiece() != null) {
                            // The piece drawable must be a BitmapDrawable. Any other type throws,
                            // the catch below swallows it, and switchFragment is then never
                            // reached.
                            handlingBitmap = ((BitmapDrawable) PuzzleActivity.this.puzzleView.getHandlingPiece().getDrawable()).getBitmap();
                        }
                        switchFragment(freeFragment);

                    } catch (Exception e) {
                    }
                }

                @Override
                public void close() {
                }
            });

            // -2 is WRAP_CONTENT for both width and height.
            final FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(-2, -2);
            puzzleView.setBackgroundColor(Color.parseColor("#ffffff"));
            puzzleView.setStringBackColor("#ffffff");
            puzzleView.invalidate();
            // Inserted at child index 1 to match allViews slot 1. canvasLayout must already have
            // at least one child, or this throws and the outer catch abandons the rebuild with the
            // view detached.
            canvasLayout.addView(puzzleView, 1, lParams);
            onHandlingViewSelected(puzzleView);
            allViews.add(1, puzzleView);
            setDragLocked(true);

        } catch (Exception e) {
        }
    }

    /**
     * Covers the thirty-one editor panels and then the nine chosen panels in a single transaction.
     * Any exception drops the whole batch silently. New panel fields belong here and in
     * getCurrentFragmentIndex.
     */
    private void resetFragments() {

        try {
            FragmentTransaction transaction = I1().k();
            transaction.o(textFragment);
            transaction.o(editController);
            transaction.o(adjustFragment);
            transaction.o(fontPanel);
            transaction.o(colorFragment);
            transaction.o(embedFragment);
            transaction.o(colorPickerFragment);
            transaction.o(adjustHelper);
            transaction.o(adjustPanel);
            transaction.o(collagePanel);
            transaction.o(collageFragment);
            transaction.o(frameFragment);
            transaction.o(editFilterPanel);
            transaction.o(alignmentFragment);
            transaction.o(collageController);
            transaction.o(pageController);
            transaction.o(frameController);
            transaction.o(borderColorFragment);
            transaction.o(blurController);
            transaction.o(borderColorPanel);
            transaction.o(adjustFragment2);
            transaction.o(backgroundFragment2);
            transaction.o(absorbController);
            transaction.o(backgroundEditor);
            transaction.o(backgroundFragment);
            transaction.o(blurFragment);

            transaction.o(colorPickerFragment2);
            transaction.o(flipController);
            transaction.o(frameSelector);
            transaction.o(shapeFragment);
            transaction.o(mediaFragment);


            transaction.o(filterPanel);
            transaction.o(editorController);
            transaction.o(gestureHelper);
            transaction.o(borderPathPicker);
            transaction.o(textPanel);
            transaction.o(colorPanel);
            transaction.o(ratioPanel);
            transaction.o(backgroundPanel);
            transaction.o(freeFragment);
            transaction.h();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless the selected view is a StickerView. It is invalidated so the new
     * transparency is drawn immediately.
     */
    private void setStickerTransparency(int alpha) {
        if (selectedView instanceof StickerView) {
            StickerView stickerView = (StickerView) selectedView;
            stickerView.setTransparency(alpha);
            stickerView.invalidate();
        }
    }

    private void resetZoom() {
        zoomGroup.fitToScreen();
    }

    /**
     * selectedView must be a child of canvasLayout, and allViews must list views in the same order
     * as the canvas children. The index is read before removal so the video takes the old view's
     * place in the stacking order.
     */
    private void replaceWithVideo(String str) {
        VideoTextureView videoTextureView;
        int indexOfChild = canvasLayout.indexOfChild(selectedView);
        final VideoTextureView videoTextureView2 = new VideoTextureView(PuzzleActivity.this, str);
        // Time plus path keeps tags distinct when the same file is inserted more than once.
        videoTextureView2.setTag(System.currentTimeMillis() + str);
        videoTextureView = videoTextureView2;
        videoTextureView.setVideoActionListener(this);
        canvasLayout.removeView(this.selectedView);
        allViews.remove(selectedView);
        videoViews.remove(selectedView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        canvasLayout.addView(videoTextureView2, indexOfChild, layoutParams);
        allViews.add(indexOfChild, videoTextureView2);
        videoViews.add(videoTextureView2);
        videoTextureView2.setLastIndex(indexOfChild);
        onHandlingViewSelected(videoTextureView2);

        // Keep the new video hidden briefly before showing it and restarting playback
        videoTextureView2.setVisibility(View.INVISIBLE);
        // Hidden together with the video and invalidated when shown again, so its first visible
        // frame reflects the new view.
        controlButtonView.setVisibility(View.INVISIBLE);
        // Posted to the decor view, so the runnable runs on the main thread about 100 ms later.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoTextureView2.setVisibility(View.VISIBLE);
                videoTextureView2.replayClip();
                controlButtonView.invalidate();
                controlButtonView.setVisibility(View.VISIBLE);
            }
        }, 100L);
        // Runs immediately, not after the delay.
        bottomPanel.setVisibility(View.GONE);
    }

    /**
     * Updates whichever views exist, both if both are present and nothing if neither is.
     */
    private void replacePieceBitmap(int position, Bitmap bitmap) {
        if (puzzleView != null) {
            puzzleView.replacePieceBitmap(position, bitmap);
        }
        if (freePathView != null) {
            freePathView.replacePieceBitmap(position, bitmap);
        }
    }

    /**
     * position must be a valid index into layerViews. The adapter's click positions are assumed to
     * line up with that list.
     */
    private void onLayerItemChildClick(c.a.a.c.a.b_2 adapter, View view, int position) {
        if (view.getId() == ViewIds.layerItemView) {
            if (this.layerViews != null) {
                // Every layer is deselected first, so the tapped layer ends up as the only
                // selected one.
                for (int i = 0; i < this.layerViews.size(); i++) {
                    layerViews.get(i).setSelected(false);
                }
                this.selectedView = this.layerViews.get(position);
                if (selectedView.isSelected()) {
                    selectedView.setSelected(false);
                    this.onHandlingViewSelected(null);
                } else {
                    selectedView.setSelected(true);
                    this.onHandlingViewSelected(this.selectedView);
                }
                controlButtonView.setMultipleViewByLayer(selectedView);
            }
        } else if (view.getId() == ViewIds.layerTopButton) {
            // selectedView is reassigned before the check, so it changes even when the tapped
            // layer is not selected and nothing moves.
            if (this.layerViews == null || !(this.selectedView = this.layerViews.get(position)).isSelected()) {
                return;
            }
            moveLayerToTop();
            return;
        } else if (view.getId() == ViewIds.layerEnableButton) {
            // Toggles the enabled state and reports the view as handled in both directions. The
            // adapter is refreshed before the flag changes.
            if (this.layerViews != null) {
                this.selectedView = this.layerViews.get(position);
                if (this.selectedView.isEnabled()) {
                    this.itemAdapter.refresh();
                    this.selectedView.setEnabled(false);
                    this.onHandlingViewSelected(this.selectedView);
                } else {
                    this.itemAdapter.refresh();
                    this.selectedView.setEnabled(true);
                    this.onHandlingViewSelected(this.selectedView);
                }
            }
        }
    }
}
