package com.telvivo.photolib.collage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import app.picker.util.RomUtils;
import com.base.common.ads.BitmapLoader;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.collage.colorpicker.ColorPickerPreference;
import com.telvivo.photolib.collage.editor.BottomBarFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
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
import com.telvivo.photolib.collage.photoview.PhotoTouchHelper;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.image.singleselector.file.ImageUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * 拼图
 */

public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener,
        MaterialFragment.ElementCallback,
        SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener,
        ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener,
        EditMenuFragment.Listener, com.telvivo.photolib.collage.editor.chosen.BottomBarFragment.BottomBarListener,
        SelectionFragment.SelectionListener,
        CollageEditFragment.EditListener, CollageMenuFragment.MenuListener,
        StickerListener, StickerTextListener, VideoTextureView.VideoActionListener,
        EditToolbarFragment.ToolbarListener, PhotoTouchHelper.OnPhotoEventListener, ToolbarFragment.ToolbarListener,
        GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener,
        MaterialFragment2.MaterialCallback{
    public PuzzleView puzzleView;

    public FreePathView freePathView;

    public FrameLayout confirmLayout;
    String lastPath;

    public RatioFrameLayout canvasLayout;

    float ratio;
    private ControlButtonView controlButtonView;
    private View absorbButton;
    private OptionBarFragment absorbController;

    ArrayList<View> allViews;
    private StickerView selectedSticker;
    private StickerTextView selectedTextSticker;
    private LinearLayout bottomPanel3;
    private int selectedPieceIndex;

    public ArrayList<StickerView> stickerViews;
    private LinearLayout groupPanel;
    private RecyclerView recyclerView;
    private View selectedView;
    private LinearLayout bottomLayout2;
    private float initialScale;
    private float[] matrixValues;
    private FrameLayout.LayoutParams layoutParams;

    public View bottomPanel;
    public LinearLayout bottomLayout3;
    public ZoomGroup zoomGroup;
    int position;
    public BottomBarFragment flipController;
    private LinearLayout collapseLayout;
    private TextView titleText;
    private RadioButton radioButton;

    public Bitmap handlingBitmap;
    public List<Bitmap> pieceBitmaps = new ArrayList<>();

    public HistoryStack<View> viewHistory = new HistoryStack<>();
    public Stack<View> undoStack = new Stack<>();
    private View maskView;
    private boolean dragLocked = false;

    private String[] colorPalette = new String[]
            {"#f38181", "#fce38a", "#eaffd0", "#95e1d3", "#95b9f1",
                    "#cbacf8", "#e3fe88", "#f195bc", "#feaf8b"};
    private ImageToolFragment editController;
    public ImageView absorbIcon;
    private List<String> pathList = new ArrayList<>();
    private List<Boolean> flagList = new ArrayList<>();
    private GroupFragment filterPanel;
    private boolean hasPendingAlignment;
    private boolean isEditing2 = false;

    @Override
    public void onColorChosen(int color) {
        // The toast does not return, so a colour value of 0 still goes on to fill the piece.
        if (color == 0) {
            ToastUtils2.makeText(this, "Error color", Toast.LENGTH_LONG).show();
        }
        Bitmap bitmap = null;
        try {
            // Draws a solid 200x200 swatch in the chosen colour. If ARGB_8888 runs out of memory,
            // the catch runs gc and retries at ARGB_4444, which uses half the bytes.
            bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
        } catch (Exception | OutOfMemoryError e) {
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444);
                bitmap.eraseColor(color);
            } catch (Exception | OutOfMemoryError e0) {

            }
        } finally {
            // If both attempts fail, bitmap stays null and no piece is changed. RomUtils.cached is
            // still reset because it sits in the finally block.
            if (bitmap != null) {
                if (puzzleView != null && puzzleView.getHandlingPiece() != null) {
                    puzzleView.replaceHandlingBitmap(bitmap);
                    puzzleView.getHandlingPiece().setPureColor(true);
                    puzzleView.getHandlingPiece().setColorValue(ColorPickerPreference.g(color));
                    // pieceBitmaps, flagList and pathList run in parallel by piece index. Each
                    // remove/add pair swaps one slot so the three lists stay aligned. The index
                    // must be below each list's size, or the call throws.
                    pieceBitmaps.remove(puzzleView.getHandlingPiece().index);
                    pieceBitmaps.add(puzzleView.getHandlingPiece().index, bitmap);
                    flagList.remove(puzzleView.getHandlingPiece().index);
                    // true in flagList marks a piece filled with a plain colour, and false marks
                    // one backed by an image file.
                    flagList.add(puzzleView.getHandlingPiece().index, true);
                    //判断直接填充颜色的图片放在list里的识别字符串
                    pathList.remove(puzzleView.getHandlingPiece().index);
                    pathList.add(puzzleView.getHandlingPiece().index, "ssss");
                    // colorPalette has nine entries, so a piece index of 9 or more throws here.
                    colorPalette[puzzleView.getHandlingPiece().index] = ColorPickerPreference.g(color);
                }

                // This is not an else of the block above. If both views have a handling piece,
                // both are filled. This branch uses selectedPieceIndex rather than the piece's own
                // index.
                if (freePathView != null && freePathView.getHandlingPiece() != null) {
                    // Fires the selection callback before the bitmap is swapped, so listeners see
                    // the piece as chosen first.
                    freePathView.getOnPieceSelectedListener().onPieceChosen(freePathView);
                    freePathView.replacePieceBitmap(selectedPieceIndex, bitmap);//设置直接填充颜色
                    freePathView.getHandlingPiece().setPureColor(true);
                    freePathView.getHandlingPiece().setColorValue(ColorPickerPreference.g(color));
                    pieceBitmaps.remove(selectedPieceIndex);
                    pieceBitmaps.add(selectedPieceIndex, bitmap);
                    flagList.remove(selectedPieceIndex);
                    flagList.add(selectedPieceIndex, true);
                    pathList.remove(selectedPieceIndex);
                    pathList.add(selectedPieceIndex, "ssss");
                    colorPalette[selectedPieceIndex] = ColorPickerPreference.g(color);
                }
            }
            RomUtils.cached = false;
        }

    }

    //选择图片结果回调
    @Override
    public void onImageChosen(String lastPath, boolean pictureAdjust) {
        if (lastPath == null) {
            ToastUtils2.makeText(this, "Error, please try again", Toast.LENGTH_LONG).show();
            return;
        }
        Bitmap bitmap = BitmapLoader.loadScaledBitmap(this, lastPath);
        // When pictureAdjust is true, handlingBitmap keeps the previous bitmap. Only the piece and
        // the lists get the new one.
        if (!pictureAdjust) {
            handlingBitmap = bitmap;
        }
        if (puzzleView != null && puzzleView.getHandlingPiece() != null) {
            puzzleView.replaceHandlingBitmap(bitmap);
            puzzleView.getHandlingPiece().setPureColor(false);
            puzzleView.getHandlingPiece().setImagePath(lastPath);
            pieceBitmaps.remove(puzzleView.getHandlingPiece().index);
            pieceBitmaps.add(puzzleView.getHandlingPiece().index, bitmap);
            flagList.remove(puzzleView.getHandlingPiece().index);
            flagList.add(puzzleView.getHandlingPiece().index, false);
            pathList.remove(puzzleView.getHandlingPiece().index);
            pathList.add(puzzleView.getHandlingPiece().index, lastPath);
        }

        // Same parallel-list update as the colour path, with false in flagList and the real file
        // path in pathList.
        if (freePathView != null && freePathView.getHandlingPiece() != null) {
            freePathView.getOnPieceSelectedListener().onPieceChosen(freePathView);
            freePathView.replacePieceBitmap(selectedPieceIndex, bitmap);
            freePathView.getHandlingPiece().setPureColor(false);
            freePathView.getHandlingPiece().setImagePath(lastPath);
            pieceBitmaps.remove(selectedPieceIndex);
            pieceBitmaps.add(selectedPieceIndex, bitmap);
            flagList.remove(selectedPieceIndex);
            flagList.add(selectedPieceIndex, false);
            pathList.remove(selectedPieceIndex);
            pathList.add(selectedPieceIndex, lastPath);
        }

        // Ends the pick by simulating a tap on the confirm control.
        confirmLayout.performClick();
    }

    public void moveLayerDownOne() {
        // Runs 300 ms later on the UI thread rather than immediately. The layer lists are read at
        // that later time.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With two or fewer views in allViews, nothing happens and no toast is shown.
                if (allViews.size() > 2) {
                    List<View> allList = new ArrayList<>();
                    allList.clear();
                    int curIndex = 0;
                    for (int i = 0; i < allViews.size(); i++) {
                        View view = allViews.get(i);
                        if (view instanceof StickerTextView ||
                                view instanceof StickerView
                                || view instanceof VideoTextureView ||
                                view instanceof PhotoView) {
                            allList.add(view);
                        }
                    }
                    // After reversing, index 0 is the topmost layer and higher indices sit lower.
                    Collections.reverse(allList);
                    if (selectedView != null && !allList.isEmpty()) {
                        // curIndex stays 0 when nothing is selected, and becomes -1 if the
                        // selected view is not one of the layer types.
                        curIndex = allList.indexOf(selectedView);
                    }
                    // The bottom limit is size - 2, not size - 1, so the last entry of the
                    // reversed list is never a move target.
                    if (curIndex != allList.size() - 2) {
                        // Always a single step down.
                        int moveToIndex = Math.abs(1);
                        moveViewLayer(moveToIndex);
                        // If the expanded options panel is open, the flag is set and the panel is
                        // collapsed by a simulated click.
                        if (bottomLayout3.getVisibility() == View.VISIBLE) {
                            hasPendingAlignment = true;
                            collapseLayout.performClick();
                        }
                    } else {
                        ToastUtils2.makeText(PuzzleActivity.this, "It's already the bottom level", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, 300L);
    }

    @Override
    public void onAlignBottomClicked() {
        // Multi-choice works on the chosen set and refreshes the multiple-selection rect.
        // Single-choice works on the group set and refreshes the group rect. If neither mode is
        // active, only the redraw below happens.
        if (controlButtonView.getMultiChoice()) {
            Set<View> set = controlButtonView.getChosenViewSet();
            for (View v : set
                 ) {
                if (v instanceof StickerView) {
                    StickerView stickerView = (StickerView) v;
                    // The distance is measured from the current corner points before the matrix
                    // moves.
                    float disY = bottomDistance(stickerView.getPoints());
                    Matrix matrix = stickerView.getStickerMatrix();
                    matrix.postTranslate(0, disY);
                    // The sticker's stored points are refreshed from the view after the
                    // translation, so later hit tests and distances use the new position.
                    stickerView.getSticker().updatePoints(stickerView.getPoints());
                } else if (v instanceof StickerTextView) {
                    StickerTextView textView = (StickerTextView) v;
                    float disY = bottomDistance(textView.getPoints());
                    Matrix matrix = textView.getMarkMatrix();
                    matrix.postTranslate(0, disY);
                    textView.updateBounds();
                }else if (v instanceof VideoTextureView) {
                    VideoTextureView video = (VideoTextureView) v;
                    float disY = bottomDistance(video.getCornerPoints());
                    // translateBy takes an int, so any fractional part of the distance is dropped.
                    video.translateBy(0, (int) disY);
                }
                // Views that are none of the three types are not moved but are still redrawn.
                v.invalidate();
            }
            controlButtonView.refreshMultipleRect();
        }
        else if (controlButtonView.getSingleChoice()) {
            Set<View> set = controlButtonView.getGroupChosenViewSet();
            for (View v : set
                 ) {
                if (v instanceof StickerView) {
                    StickerView stickerView = (StickerView) v;
                    float disY = bottomDistance(stickerView.getPoints());
                    Matrix matrix = stickerView.getStickerMatrix();
                    matrix.postTranslate(0, disY);
                    stickerView.getSticker().updatePoints(stickerView.getPoints());
                } else if (v instanceof StickerTextView) {
                    StickerTextView textView = (StickerTextView) v;
                    float disY = bottomDistance(textView.getPoints());
                    Matrix matrix = textView.getMarkMatrix();
                    matrix.postTranslate(0, disY);
                    textView.updateBounds();
                }else if (v instanceof VideoTextureView) {
                    VideoTextureView video = (VideoTextureView) v;
                    float disY = bottomDistance(video.getCornerPoints());
                    video.translateBy(0, (int) disY);
                }
                v.invalidate();
            }
            controlButtonView.refreshGroupRect();
        }
        controlButtonView.invalidate();
    }

    public void disableGroupMode() {
        if (controlButtonView != null) {
            // Group mode is cleared only while single choice is active.
            if (controlButtonView.getSingleChoice()) {
                controlButtonView.setGroupMode(false);
                controlButtonView.invalidate();
            }
        }
    }

    public void moveLayerToBottom() {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (allViews.size() > 2) {
                    List<View> allList = new ArrayList<>();
                    allList.clear();
                    int curIndex = 0;
                    for (int i = 0; i < allViews.size(); i++) {
                        View view = allViews.get(i);
                        if (view instanceof StickerTextView ||
                                view instanceof StickerView
                                || view instanceof VideoTextureView ||
                                view instanceof PhotoView) {
                            allList.add(view);
                        }
                    }
                    Collections.reverse(allList);
                    if (selectedView != null && !allList.isEmpty()) {
                        curIndex = allList.indexOf(selectedView);
                    }
                    if (curIndex != allList.size() - 2) {
                        // Step count to the lowest allowed slot. For example, with 5 layer views
                        // and curIndex 1, this gives |5 - 2 - 1| = 2 steps.
                        int moveToIndex = Math.abs(allList.size() - 2 - curIndex);
                        moveViewLayer(moveToIndex);
                        if (bottomLayout3.getVisibility() == View.VISIBLE) {
                            hasPendingAlignment = true;
                            collapseLayout.performClick();
                        }
                    } else {
                        ToastUtils2.makeText(PuzzleActivity.this, "It's already the bottom level", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, 300L);
    }

    @Override
    public void onFlipClicked() {
        bottomPanel.setVisibility(View.VISIBLE);
        hideOptionsLayout();
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Flip");
        showFragment(flipController);
        flipController.applyRootHeight();
    }

    @Override
    public void onTextEdited(
            StickerTextView newSticker) {
        // A new edit clears the redo stack before the snapshot is pushed.
        undoStack.clear();
        StickerTextView view = copyStickerText(newSticker);
        viewHistory.push(view);
        ((StickerTextView) viewHistory.peek()).setLastIndex(allViews.indexOf(newSticker));
        resetIcons();
    }

    public void startAbsorbMode(byte mode) {
        // Resets zoom to 1 and then to initialScale, and clears the pan, so the captured bitmap
        // matches the canvas at its starting zoom.
        zoomGroup.setScale(1f);
        zoomGroup.setScale(initialScale);
        zoomGroup.setClampedTranslation(0, 0);
        // This snapshot is the bitmap the absorb mode samples colours from.
        Bitmap bitmap = captureView(canvasLayout);
        controlButtonView.setAbsorbMode(true);
        controlButtonView.setAbsorbBitmap(bitmap);
        absorbController.setMode(mode);
        absorbButton.setVisibility(View.VISIBLE);
        absorbIcon.setImageResource(ResourceIds.ic_color_absorb);
        titleText.setText("Move to pick a color");
        showFragment(absorbController);
        absorbController.applyCompactHeight();
        // The confirm bar and title are shown only for text stickers and shape-style stickers.
        if (selectedView instanceof StickerTextView) {
            confirmLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
        }
        if (selectedView instanceof StickerView) {
            if (((StickerView) selectedView).isShapeStyle()) {
                confirmLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            }
        }
    }


    public void moveLayerUpOne() {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (allViews.size() > 2) {
                    List<View> allList = new ArrayList<>();
                    allList.clear();
                    int curIndex = 0;
                    for (int i = 0; i < allViews.size(); i++) {
                        View view = allViews.get(i);
                        if (view instanceof StickerTextView ||
                                view instanceof StickerView
                                || view instanceof VideoTextureView ||
                                view instanceof PhotoView) {
                            allList.add(view);
                        }
                    }
                    Collections.reverse(allList);
                    if (selectedView != null && !allList.isEmpty()) {
                        curIndex = allList.indexOf(selectedView);
                    }
                    // Index 0 is already the top, so any other index can move up one step.
                    if (curIndex != 0) {
                        int moveToIndex = Math.abs(1);
                        reorderView(moveToIndex);
                        if (bottomLayout3.getVisibility() == View.VISIBLE) {
                            hasPendingAlignment = true;
                            collapseLayout.performClick();
                        }
                    } else {
                        ToastUtils2.makeText(PuzzleActivity.this, "It's already the top level", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, 300L);
    }

    @Override
    public void onFrameClicked() {
        showPuzzleFragment();
        titleText.setText("Frame");
        editController.setImageAlpha(1);
    }

    public void hideOptionPanels() {
        // The panels are hidden only in simple mode. Otherwise this does nothing.
        if (ImageUtil.simpleMode) {
            if (groupPanel != null) {
                groupPanel.setVisibility(View.GONE);
            }
            if (bottomPanel3 != null) {
                bottomPanel3.setVisibility(View.GONE);
            }
        }

    }


    public void moveLayerToTop() {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (allViews.size() > 2) {
                    List<View> allList = new ArrayList<>();
                    allList.clear();
                    for (int i = 0; i < allViews.size(); i++) {
                        View view = allViews.get(i);
                        if (view instanceof StickerTextView ||
                                view instanceof StickerView
                                || view instanceof VideoTextureView ||
                                view instanceof PhotoView) {
                            allList.add(view);
                        }
                    }
                    Collections.reverse(allList);
                    int curIndex = 0;
                    if (selectedView != null && !allList.isEmpty()) {
                        curIndex = allList.indexOf(selectedView);
                    }
                    if (curIndex != 0) {
                        // Step count to the top equals the current index. For example, curIndex 3
                        // gives 3 steps.
                        int moveToIndex = Math.abs(0 - curIndex);
                        reorderView(moveToIndex);
                        if (bottomLayout3.getVisibility() == View.VISIBLE) {
                            hasPendingAlignment = true;
                            collapseLayout.performClick();
                        }
                    } else {
                        ToastUtils2.makeText(PuzzleActivity.this, "It's already the top level", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, 300L);
    }

    @Override
    public boolean toggleMovingEmbed() {
        boolean movingEmbed = false;
        if (selectedView instanceof StickerView) {
            boolean isEmbed = ((StickerView) selectedView).isMovingEmbed();
            ((StickerView) selectedView).setMovingEmbed(!isEmbed);
            // Returns the new embed state, or false when the selection is not a StickerView.
            movingEmbed = !isEmbed;
        }
        return movingEmbed;
    }

    public void setDragLocked(boolean dragLocked) {
        this.dragLocked = dragLocked;
        if (maskView != null) {
            // The mask is hidden whether locking is turned on or off.
            maskView.setVisibility(View.GONE);
        }
    }
}
