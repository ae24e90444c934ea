package com.telvivo.photolib.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;
import com.telvivo.photolib.FreePath.FreePathPiece;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.bean.SvgPathBean;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.telvivo.photolib.collage.editor.ColorPanelFragment2;
import com.telvivo.photolib.collage.editor.EffectPanelFragment2;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.fragment.menu.BottomBarFragment;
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
import com.telvivo.photolib.collage.photoview.PhotoGestureHandler;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.DensityUtil;
import com.common.code.util.NavBarUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.image.singleselector.file.ImageUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PuzzleActivity extends BaseCommonActivity
        implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener,
        MaterialFragment.ElementCallback,
        SeekBar.OnSeekBarChangeListener,
        ToolTabsFragment.EditListener,
        ImageToolFragment.ImageFilterListener,
        PhotoPickFragment.PhotoPickListener,
        ImageToolsFragment.ImageToolsListener,
        EditMenuFragment.Listener,
        BottomBarFragment.BottomBarListener,
        SelectionFragment.SelectionListener,
        CollageEditFragment.EditListener,
        CollageMenuFragment.MenuListener,
        StickerListener,
        StickerTextListener,
        VideoTextureView.VideoActionListener,
        EditToolbarFragment.ToolbarListener,
        PhotoGestureHandler.OnPhotoChangeListener,
        ToolbarFragment.ToolbarListener,
        GroupFragment.GroupListener,
        OptionBarFragment.OnOptionChangeListener,
        ItemSwipeCallback.ItemClearListener,
        MaterialFragment2.MaterialCallback {
    public FreePathView freePathView;
    public PuzzleView puzzleView;
    public FrameLayout canvasContainer;
    public RatioFrameLayout canvasLayout;
    public LinearLayout bottomLayout;
    private LinearLayout bottomLayout2;
    public LinearLayout bottomLayout3;
    public ZoomGroup zoomGroup;
    public View bottomPanel;
    public int currentIndex = 0;
    public List<Bitmap> pieceBitmaps = new ArrayList<>();
    public int borderProgress = 0;
    public Bitmap handlingBitmap;
    public Stack<View> undoStack = new Stack<>();
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    ArrayList<View> allViews;
    public EffectPanelFragment2 collageController;
    public StickerAdjustFragment blurController;
    public StickerView newSticker;
    public ColorPanelFragment2 borderColorPanel;
    public TextView titleText;
    String lastPath;
    private LinearLayout actionRow;
    private RadioButton radioButton;
    private ControlButtonView controlButtonView;
    private RecyclerView recyclerView;
    private ImageToolsFragment borderPathPicker;
    private String pendingPath;
    private FrameLayout.LayoutParams layoutParams;
    private int selectedPieceIndex;
    private StickerView selectedSticker;
    private StickerTextView selectedTextSticker;
    private View selectedView;
    private FrameLayout frameContainer;
    private boolean offsetApplied;
    private float initialScale;
    private ToolTabsFragment collageFragment;
    private boolean isGroupSelection = false;
    private boolean isEditing2 = false;
    private boolean addStickerText = false;
    int position;
    private boolean hasPendingAlignment;

    @Override
    public void onBitmapsLoaded(ArrayList<String> paths, ArrayList<Bitmap> bitmaps, ArrayList<Integer> colors, boolean b4, boolean b5) {
        ArrayList<String> colorStrings = new ArrayList<>();

        // A colour of 0 is stored as the string "-1". Any other value becomes its ARGB string, so
        // colorStrings has the same size and order as colors.
        for (int i = 0; i < colors.size(); i++) {
            int color = colors.get(i);
            if (color != 0) {
                colorStrings.add(ColorPickerPreference.convertToARGB(color));
            } else {
                colorStrings.add("-1");
            }
        }

        if (selectedView instanceof StickerView) {
            StickerView stickerView = (StickerView) selectedView;

            if (stickerView.isSvgSticker() && !stickerView.isDrawSvg()) {
                // A sticker made of several paths is updated in place instead of adding a new one
                if (stickerView.getSticker().getPathList().size() > 1) {
                    try {
                        stickerView.getOnStickerActionListener().onStickerChanged(stickerView);

                        // Existing fill colours are kept only when the new bitmap count equals the
                        // old fill list size. Otherwise the freshly converted colours are used.
                        ArrayList<String> fillColorList = (bitmaps.size() == stickerView.getFillColorList().size())
                                ? new ArrayList<>(stickerView.getFillColorList())
                                : colorStrings;

                        // The matrix is copied before updateBitmaps and written back afterwards,
                        // so the sticker ends with the same transform it had before the update.
                        Matrix stickerMatrix = new Matrix(stickerView.getStickerMatrix());
                        Bitmap embedBitmap = stickerView.getEmbedBitmap();
                        stickerView.getEmbedMatrix();

                        stickerView.updateBitmaps(this, bitmaps);
                        stickerView.setShapePathList(paths);
                        stickerView.setFillColorList(fillColorList);
                        stickerView.getStickerMatrix().set(stickerMatrix);
                        if (embedBitmap != null) {
                            stickerView.applyEmbedBitmap(embedBitmap);
                        }
                        onHandlingViewSelected(stickerView);
                        setCurrentClickView(stickerView);

                    } catch (Exception ignored) {
                    }

                    bottomPanel.setVisibility(View.GONE);
                    setDragLocked(true);
                } else {
                    isGroupSelection = true;
                    if (bottomLayout != null) {
                        bottomLayout.performClick();
                    }
                    if (bottomLayout3.getVisibility() == View.VISIBLE) {
                        hideOptionsLayout();
                    }
                    addStickerView(paths, bitmaps, colorStrings,
                            0f, 0f, 0.0, 1.0,
                            255, false, false,
                            false, true, false, b4, b5, false, null, null);
                    // Selection is posted 500 ms later on the decor view. The runnable reads
                    // newSticker when it runs, not when it is posted.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PuzzleActivity.this.onHandlingViewSelected(newSticker);
                            setCurrentClickView(newSticker);
                        }
                    }, 500);

                    bottomPanel.setVisibility(View.GONE);
                    setDragLocked(true);

                }
            } else if (stickerView.isSvgSticker() && stickerView.isDrawSvg()) {
                isGroupSelection = true;
                if (bottomLayout != null) {
                    bottomLayout.performClick();
                }
                if (bottomLayout3.getVisibility() == View.VISIBLE) {
                    hideOptionsLayout();
                }
                addStickerView(paths, bitmaps, colorStrings,
                        0f, 0f, 0.0, 1.0,
                        255, false, false,
                        false, true, false, b4, b5, false, null, null);
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PuzzleActivity.this.onHandlingViewSelected(newSticker);
                        setCurrentClickView(newSticker);
                    }
                }, 500);
                bottomPanel.setVisibility(View.GONE);
                setDragLocked(true);

            } else {
                addStickerView(paths, bitmaps, colorStrings,
                        0f, 0f, 0.0, 1.0,
                        255, false, false,
                        false, true, false, b4, b5, false, null, null);
                onHandlingViewSelected(newSticker);
                setCurrentClickView(newSticker);
                bottomPanel.setVisibility(View.GONE);
                setDragLocked(true);
                // The animating flag is cleared at once so that only one delayed panel restore is
                // scheduled. After 600 ms it applies pendingPath as it is at that time.
                if (ImageUtil.isAnimating) {
                    ImageUtil.isAnimating = false;
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PuzzleActivity.this.showBottomPanel();
                            PuzzleActivity.this.onHandlingViewSelected(newSticker);
                            PuzzleActivity.this.applyStickerImage(pendingPath);
                        }
                    }, 600);

                }

            }

        } else {
            addStickerView(paths, bitmaps, colorStrings,
                    0f, 0f, 0.0, 1.0,
                    255, false, false,
                    false, true, false, b4, b5, false, null, null);
            onHandlingViewSelected(newSticker);
            setCurrentClickView(newSticker);
            bottomPanel.setVisibility(View.GONE);
            setDragLocked(true);
            if (ImageUtil.isAnimating) {
                ImageUtil.isAnimating = false;
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PuzzleActivity.this.showBottomPanel();
                        PuzzleActivity.this.onHandlingViewSelected(newSticker);
                        PuzzleActivity.this.applyStickerImage(pendingPath);
                    }
                }, 600);

            }

        }

    }

    @Override
    public void onPhotoSelected(PhotoView view) {
        // Selecting a photo starts a new history branch, so undoStack is emptied before the
        // snapshot is pushed.
        undoStack.clear();
        PhotoView copiedPhoto = copyPhoto(view);
        viewHistory.push(copiedPhoto);
        HistoryStack<View> stack = viewHistory;
        ((PhotoView) stack.peek()).setLastIndex(allViews.indexOf(view));
        resetIcons();


    }

    public Bitmap getCollageBitmap() {
        // The image includes every child of canvasLayout, stickers and text included.
        return captureView(canvasLayout);
    }

    /**
     * Moves the selected view by offset positions in both the canvas child order and the allViews
     * order. For example, a view at child index 2 with offset 1 is reinserted at 3.
     */
    public void reorderView(int offset) {
        if (selectedView != null) {
            // Free-path and puzzle views are never reordered.
            if (selectedView instanceof FreePathView) {
                return;
            }
            if (selectedView instanceof PuzzleView) {
                return;
            }
            int viewIndex = canvasLayout.indexOfChild(selectedView);
            int logicIndex = allViews.indexOf(selectedView);

            if (selectedView instanceof StickerView) {
                selectedSticker = (StickerView) selectedView;
                // Background stickers keep their place in the stack.
                if (!selectedSticker.isBackground) {
                    int childCount = canvasLayout.getChildCount();
                    int newViewIndex = viewIndex + offset;
                    // The move happens only if the target child index is below the child count.
                    if (newViewIndex < childCount) {
                        canvasLayout.removeView(selectedSticker);
                        allViews.remove(selectedSticker);

                        canvasLayout.addView(selectedSticker, newViewIndex);
                        allViews.add(logicIndex + offset, selectedSticker);
                        // A new history entry makes everything in undoStack stale.
                        undoStack.clear();

                        // The snapshot type depends on how the sticker was made: embedded graph,
                        // plain graph, or basic sticker.
                        if (selectedSticker.fromGraph && selectedSticker.isDrawSvg()) {
                            viewHistory.push(copyEmbedSticker(selectedSticker));
                        } else if (selectedSticker.fromGraph && !selectedSticker.isDrawSvg()) {
                            viewHistory.push(copySticker(selectedSticker));
                        } else {
                            viewHistory.push(copyBasicSticker(selectedSticker));
                        }

                        ((StickerView) viewHistory.peek()).setLastIndex(logicIndex);
                    }
                }

            } else if (selectedView instanceof StickerTextView) {
                selectedTextSticker = (StickerTextView) selectedView;
                int childCount = canvasLayout.getChildCount();
                int newViewIndex = viewIndex + offset;
                if (newViewIndex < childCount) {
                    canvasLayout.removeView(selectedTextSticker);
                    allViews.remove(selectedTextSticker);

                    canvasLayout.addView(selectedTextSticker, newViewIndex);
                    allViews.add(logicIndex + offset, selectedTextSticker);

                    undoStack.clear();

                    viewHistory.push(copyStickerText(selectedTextSticker));

                    if (logicIndex == -offset) {
                        ((StickerTextView) viewHistory.peek()).setLastIndex(offset);
                    } else {
                        ((StickerTextView) viewHistory.peek()).setLastIndex(logicIndex);
                    }
                }
            } else if (selectedView instanceof VideoTextureView) {
                VideoTextureView videoView = (VideoTextureView) selectedView;
                int childCount = canvasLayout.getChildCount();
                int newViewIndex = viewIndex + offset;
                if (newViewIndex < childCount) {
                    canvasLayout.removeView(videoView);
                    allViews.remove(videoView);

                    canvasLayout.addView(videoView, newViewIndex);
                    allViews.add(logicIndex + offset, videoView);

                    undoStack.clear();

                    viewHistory.push(copyVideoView(videoView));
                    ((VideoTextureView) viewHistory.peek()).setLastIndex(logicIndex);
                }
            }

            // Shift the per-index effect settings along with the moved view
            ArraySet<Integer> selectedAdjustIndexes = collageController.getSelectedIndexes();
            // This block runs whenever selectedView is a non-null view other than a FreePathView
            // or PuzzleView, whether or not a move happened above.
            SparseIntArray adjustedPieces = collageController.getEffectTypes();
            // Only a positive offset shifts the settings in between. For example, with logicIndex
            // 2 and offset 2, the entries at 3 and 4 move down to 2 and 3, the moved view's old
            // entry lands at 4, and indexes 2 and 3 are marked selected. With a negative offset
            // the loop body never runs, and only the entry at logicIndex + offset is overwritten.
            int adjustedFilterTag = adjustedPieces.get(logicIndex, 0);
            int i = logicIndex;
            while (i < logicIndex + offset){
                selectedAdjustIndexes.add(i);
                adjustedPieces.put(i, adjustedPieces.get(i + 1, 0));
                ++i;
            }
            adjustedPieces.put(logicIndex + offset, adjustedFilterTag);

        }
    }

    @Override
    public void onBorderStyleClicked() {
        bottomPanel.setVisibility(View.VISIBLE);
        hideOptionsLayout();
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Border Style");
        View currentView = getCurrentView();
        if (currentView instanceof StickerView) {
            StickerView stickerView = (StickerView) currentView;
            // This requires a StickerView with at least one svg path. The first path's label picks
            // the shape shown.
            String string = ((SvgPathBean) stickerView.getSvgPathList().get(0)).getLabel();
            blurController.applyShape(string);
        }
        // The panel is shown before syncing so its controls reflect the current sticker.
        showFragment(blurController);
        blurController.syncFromSticker();
    }


    /**
     * Builds a history snapshot of a free-path collage. The border margin, outer padding and
     * position come from this activity's current fields, not from the source view.
     */
    public FreePathView cloneFreePathView(final FreePathView from) {
        FreePathView to = new FreePathView(PuzzleActivity.this);
        to.setStepping(true);
        to.setMarginProgress(from.getMarginProgress());
        to.setBorderMargin(borderProgress);
        to.setBorderProgress(from.getBorderProgress());
        to.setOuterBorderPadding(currentIndex);
        // Both the circle radius and the corner progress take the source's corner progress.
        to.setCircleRadius(from.getCornerProgress());
        to.setCornerProgress(from.getCornerProgress());
        to.setTag(from.getTag());
        to.setLastIndex(from.getLastIndex());
        to.setCollageLayoutModel(from.getCollageLayoutModel());
        to.setPosition(position);

        // Pieces are re-added in source order with index i. The label and tag are then copied onto
        // the piece just created at that index.
        for (int i = 0; i < from.getFreePathPieces().size(); i++) {
            to.addPieceWithMatrix(((FreePathPiece) from.getFreePathPieces().get(i)).getBitmap2(), i,
                    ((FreePathPiece) from.getFreePathPieces().get(i)).getMatrix());
            ((FreePathPiece) to.getFreePathPieces().get(i))
                    .setLabel(((FreePathPiece) from.getFreePathPieces().get(i)).getLabel());
            ((FreePathPiece) to.getFreePathPieces().get(i))
                    .setPieceTag(((FreePathPiece) from.getFreePathPieces().get(i)).getPieceTag());
        }
        // The background is parsed from the stored string colour, and that string is kept too so
        // later clones can copy it.
        to.setBackgroundColor(ColorPickerPreference.convertToColorInt(from.getStringBackColor()));
        to.setStringBackColor(from.getStringBackColor());

        to.setOnPieceSelectedListener(new FreePathView.OnPieceSelectedListener() {
            @Override
            public void onPieceSelected(int index) {
                selectedPieceIndex = index;
            }

            @Override
            public void close() {

            }

            @Override
            public void onTouchUp() {
                try {
                    // This uses the activity's freePathView field, not the clone, so a clone's
                    // touch selects the live view.
                    onHandlingViewSelected(freePathView);
                    showFragment(collageFragment);
                    collageFragment.resetHeight();
                    if (freePathView.getHandlingPiece() != null) {
                        handlingBitmap = freePathView.getHandlingPiece().getBitmap2();
                    }
                } catch (Exception ex) {

                }
            }

            // Every drag start pushes a fresh clone. Each clone carries this same listener, so
            // snapshots taken from a restored clone keep recording history.
            @Override
            public void onDragStarted(FreePathView freePathView) {
                undoStack.clear();
                viewHistory.push(cloneFreePathView(freePathView));
                HistoryStack<View> stack = viewHistory;
                ((FreePathView) stack.peek()).setLastIndex(allViews.indexOf(freePathView));
                resetIcons();
            }
        });
        // Each clone call also locks dragging as a side effect.
        setDragLocked(true);
        return to;
    }

    @Override
    public void onColorPicked(int hex) {

        setDragLocked(true);
        Intent intent = new Intent("receiver_collage_change_background");
        // Restricting the broadcast to this package keeps other apps from receiving it.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        if (puzzleView != null) {
            puzzleView.setBackgroundColor(hex);
            puzzleView.setBackColor(hex);
        }

        if (freePathView != null) {
            // Fires the drag-start hook first so a history snapshot of the old background is
            // pushed before the colour changes.
            freePathView.getOnPieceSelectedListener().onDragStarted(freePathView);
            freePathView.setBackgroundColor(hex);
            freePathView.setBackColor(hex);
        }
        // Passing null clears the current selection after the background change.
        onHandlingViewSelected(null);
    }


    public void scrollToShowView() {
        try {
            int panelHeight = frameContainer.getHeight();
            View currentView = getCurrentView();
            float scale = zoomGroup.getScale();
            float effectiveScale = initialScale;
            // The result is always the zoom group's current scale. initialScale is used only when
            // the two are equal.
            if (scale != effectiveScale) {
                effectiveScale = zoomGroup.getScale();
            }

            if (currentView == null) {
                return;
            }

            if (currentView instanceof StickerTextView) {
                StickerTextView textView = (StickerTextView) currentView;
                float[] points = textView.getPoints();
                // topY averages the y values of the four corner points and scales them. For
                // example, corner y values of 100, 100, 300 and 300 at scale 1 give 200.
                float topY = (points[1] + points[3] + points[5] + points[7]) / 4.0f * effectiveScale;
                // heightPx is the distance between point 0 and point 3, truncated to an int before
                // scaling.
                float heightPx = (float) ((int) Math.sqrt(Math.pow(points[0] - points[6], 2) + Math.pow(points[1] - points[7], 2))) * effectiveScale;
                int[] position = new int[2];
                canvasLayout.getLocationInWindow(position);
                NavBarUtil.hasNavBar();
                DensityUtil.dp2px(45f);
                // This is the screen height left above the navigation bar and the bottom panel.
                int visibleScreenHeight = ScreenUtil.getScreenHeight() - NavBarUtil.getNavBarHeight() - panelHeight;

                // If the point already sits above the visible bottom, or the view is at least 360
                // dp tall, a fixed 50 dp upward shift is used instead of an exact fit.
                if (position[1] + topY <= visibleScreenHeight || heightPx >= DensityUtil.dp2px(360f)) {
                    zoomGroup.setClampedTranslation(0.0f, -DensityUtil.dp2px(50f));
                    zoomGroup.setOldOffsetY(-DensityUtil.dp2px(50f));
                    offsetApplied = true;
                    return;
                }

                // This shifts the canvas up by the overflow. For example, a window y of 200, topY
                // of 400, heightPx of 300 and visible height of 800 give a deltaY of -100.
                float deltaY = -(position[1] + topY + heightPx - visibleScreenHeight);
                zoomGroup.setClampedTranslation(0.0f, deltaY);
                zoomGroup.setOldOffsetY(deltaY);
                offsetApplied = true;
                return;
            }
            if (currentView instanceof StickerView) {
                StickerView stickerView = (StickerView) currentView;
                float[] points = stickerView.getPoints();
                float topY = (points[1] + points[3] + points[5] + points[7]) / 4.0f * effectiveScale;
                float heightPx = (float) ((int) Math.sqrt(Math.pow(points[0] - points[6], 2) + Math.pow(points[1] - points[7], 2))) * effectiveScale;
                int[] position = new int[2];
                canvasLayout.getLocationInWindow(position);
                NavBarUtil.hasNavBar();
                DensityUtil.dp2px(45f);
                int visibleScreenHeight = ScreenUtil.getScreenHeight() - NavBarUtil.getNavBarHeight() - panelHeight;

                if (position[1] + topY <= visibleScreenHeight || heightPx >= DensityUtil.dp2px(360f)) {
                    zoomGroup.setClampedTranslation(0.0f, -DensityUtil.dp2px(50f));
                    zoomGroup.setOldOffsetY(-DensityUtil.dp2px(50f));
                    offsetApplied = true;
                    return;
                }

                float deltaY = -(position[1] + topY + heightPx - visibleScreenHeight);
                zoomGroup.setClampedTranslation(0.0f, deltaY);
                zoomGroup.setOldOffsetY(deltaY);
                offsetApplied = true;
                return;
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onBorderColorClicked() {
        bottomPanel.setVisibility(View.VISIBLE);
        hideOptionsLayout();
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Border Color");
        showFragment(borderColorPanel);
        borderColorPanel.resetLayout();

        // The current border colour is pre-selected only for a sticker. For anything else the
        // panel shows no selection.
        if (selectedView != null && selectedView instanceof StickerView) {
            borderColorPanel.selectColor(((StickerView) selectedView).getSticker().getBorderColor());
        } else {
            borderColorPanel.clearColorSelection();
        }

    }

    /**
     * Holds the icon, badge, text and container views, looked up once per grid item view.
     */
    private class GridItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageIcon;
        public ImageView badge;
        public TextView indexText;
        public FrameLayout container;
        public GridItemHolder(View itemView) {
            super(itemView);
            imageIcon = itemView.findViewById(R.id.item_icon);
            badge = itemView.findViewById(R.id.item_badge);
            indexText = itemView.findViewById(R.id.item_text);
            container = itemView.findViewById(R.id.item_container);
        }
    }
}
