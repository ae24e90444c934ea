package com.telvivo.photolib.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.ads.BitmapLoader;
import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastCompat;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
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
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.BitmapCropper;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.telvivo.photolib.util.TemplateExporter;
import com.telvivo.photolib.util.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.image.singleselector.file.DebugLogger;
import com.image.singleselector.file.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener, TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback,
        SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener,
        ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener,
        BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener, CollageEditFragment.EditListener,
        CollageMenuFragment.MenuListener, StickerListener, StickerTextListener, VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener,
        PhotoViewAttacher.Callback, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener,
        MaterialFragment2.MaterialCallback {
    /**
     * This is the subfolder name passed to getExternalFilesDir for draft JSON files.
     */
    public static final String DRAFT_PATH = "PosterMakeUserJson";

    float ratio;
    String templateName;
    int position;
    private boolean fromNetPicture;
    float canvasWidth;
    float canvasHeight;
    boolean fromMyDesign;
    ArrayList<View> allViews;
    private boolean hasPendingChanges;
    /**
     * Undo and redo move entries between deletedViews and removedStickerViews in opposite
     * directions.
     */
    private List<View> deletedViews;
    private List<View> removedStickerViews;
    public Bitmap currentBitmap;
    public StickerView newSticker;
    public PuzzleView puzzleView;
    private View selectedView;
    public PhotoView photoView;
    LinearLayout loadingLayout;
    RotateLoading rotateLoading;
    public FreePathView freePathView;
    private int selectedPieceIndex;
    private float[] matrixValues;
    String picturePath;
    private FrameLayout.LayoutParams layoutParams;
    String lastPath;
    private RadioButton radioButtonA;
    private WebView webView;
    private Canvas canvas;
    private boolean isAnimating;
    private LinearLayout bottomLayout2;
    public RatioFrameLayout canvasLayout;
    private RecyclerView recyclerView;
    private ControlButtonView controlButtonView;
    private RadioButton radioButton;
    private ImageToolsFragment borderPathPicker;
    public ZoomGroup zoomGroup;
    private boolean dragLocked = false;
    /**
     * This is set once per activity instance to "new_" plus the creation time in milliseconds. It
     * names the session folder and the draft files.
     */
    String sessionName = "new_" + System.currentTimeMillis();

    /**
     * viewHistory holds states for redo and undoStack holds states for undo. Each entry is a
     * copied view that carries its lastIndex.
     */
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    public Stack<View> undoStack = new Stack<>();
    float scale = 1;
    private boolean isEditing2 = false;

    // Restores the sticker on top of undoStack and records the replaced state in viewHistory.
    private boolean undoStickerEdit() {
        boolean undo = false;
        // Returns false and leaves both stacks untouched when the top is not a sticker.
        if (undoStack.isEmpty() || !(undoStack.peek() instanceof StickerView)) {
            return undo;
        }
        // Only stickers with fromGraph set that are not drawn as SVG are undone here. Any other
        // sticker returns false without popping.
        if (!((StickerView) undoStack.peek()).fromGraph || ((StickerView) undoStack.peek()).isDrawSvg()) {
            return undo;
        }
        for (int i = 0; i < allViews.size(); i++) {
            // Tags are compared by reference here, so a snapshot matches only a live view that
            // carries the very same tag object. The inner search below compares with equals
            // instead.
            if (undoStack.isEmpty() || undoStack.peek().getTag() != allViews.get(i).getTag()) {
                continue;
            }
            // A snapshot marked as deleted moves its view from removedStickerViews to deletedViews
            // and pushes a copy to viewHistory. Redo can then find it there and move it back.
            if (((StickerView) undoStack.peek()).isDelete()) {
                // Searching from the end picks the most recently removed view with that tag.
                for (int j = removedStickerViews.size() - 1; j >= 0; j--) {
                    if (!undoStack.isEmpty() && undoStack.peek().getTag().equals(removedStickerViews.get(j).getTag())) {
                        if (removedStickerViews.get(j) instanceof StickerView && undoStack != null) {
                            StickerView sticker = (StickerView) removedStickerViews.get(j);
                            StickerView stickerView = null;
                            if (!(sticker).isDrawSvg()) {
                                stickerView = copySticker(sticker);
                            } else {
                                stickerView = copySvgSticker(sticker);
                            }
                            // The copy remembers the current position i, so a later redo puts it
                            // back at the same index.
                            stickerView.setLastIndex(i);
                            viewHistory.push(stickerView);
                            deletedViews.add(removedStickerViews.get(j));
                            removedStickerViews.remove(j);
                        }
                        canvasLayout.removeView(allViews.get(i));
                        allViews.remove(allViews.get(i));
                        setHandlingView(null);
                        break;
                    }
                }
            } else {
                if (allViews.get(i) instanceof StickerView && viewHistory != null) {
                    StickerView sticker = (StickerView) allViews.get(i);
                    StickerView stickerView = null;
                    if (!(sticker).isDrawSvg()) {
                        stickerView = copySticker(sticker);
                    } else {
                        stickerView = copySvgSticker(sticker);
                    }
                    stickerView.setLastIndex(i);
                    viewHistory.push(stickerView);
                }
                canvasLayout.removeView(allViews.get(i));
                allViews.remove(allViews.get(i));
                // The snapshot goes back at its recorded lastIndex in both canvasLayout and
                // allViews. The live view is removed first, so that index refers to the list
                // without it.
                canvasLayout.addView(undoStack.peek(), ((StickerView) undoStack.peek()).getLastIndex());
                allViews.add(((StickerView) undoStack.peek()).getLastIndex(), undoStack.peek());
                onHandlingViewSelected(undoStack.peek());
            }
            break;
        }
        // A manually added sticker is inserted again even when no live view matched. The top of
        // undoStack is still the StickerView checked at entry, because nothing has been popped
        // yet.
        if (!undoStack.isEmpty() && ((StickerView) undoStack.peek()).getIsManuallyAdded()) {
            StickerView sticker = (StickerView) undoStack.peek();
            StickerView stickerView = null;
            if (!(sticker).isDrawSvg()) {
                stickerView = copySticker(sticker);
            } else {
                stickerView = copySvgSticker(sticker);
            }
            stickerView.setIsManuallyAdded(((StickerView) undoStack.peek()).getIsManuallyAdded());
            stickerView.setLastIndex(((StickerView) undoStack.peek()).getLastIndex());
            viewHistory.push(stickerView);
            canvasLayout.addView(undoStack.peek(), ((StickerView) undoStack.peek()).getLastIndex());
            allViews.add(((StickerView) undoStack.peek()).getLastIndex(), undoStack.peek());
            onHandlingViewSelected(undoStack.peek());
        }
        // The pop comes after all the peeks above, so the snapshot stays on top while it is being
        // re-inserted. It is popped even when no live view matched.
        undoStack.pop();
        undo = true;
        return undo;
    }

    private void showSaveTip() {
        ToastUtils2.showShortToast(this, StringIds.saveTip);
    }

    private void showLoadingThenSaveImage() {
        final LoadingDialog loadingDialog = BaseActivity.createLoadingDialog(this);
        loadingDialog.setAnchorView(canvasLayout);
        loadingDialog.show();
        // The dialog is shown on the calling thread first and handed to saveImage on a worker
        // thread. Nothing here dismisses it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveImage(loadingDialog);
            }
        }).start();
    }

    private void addImageFromPath(String item) {

        Bitmap resP = null;

        try {
            resP = BitmapLoader.loadBitmap(this, item);
            if (resP != null) {
                // very large images are scaled down to a quarter of their size
                if (resP.getWidth() >= 4096 || resP.getHeight() >= 4096) {
                    // This uses integer division: 4800x3200 becomes 1200x800, and 4097x1000
                    // becomes 1024x250.
                    resP = Bitmap.createScaledBitmap(resP, resP.getWidth() / 4,
                            resP.getHeight() / 4, true);
                }
            }
            if (resP != null) {
                addSticker(resP, item, 0, 0, 0D, 1, 255, "#ffffff", false, fromNetPicture, false, false, false);
            }
        } catch (OutOfMemoryError ex) {
            ToastCompat.makeText(this, "Adding image failed", Toast.LENGTH_SHORT).show();
            System.gc();
        } finally {
            // If scaling ran out of memory, resP still holds the full-size bitmap loaded before
            // it. That bitmap is still kept as currentBitmap and saved.
            if (resP != null) {
                currentBitmap = resP;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveCurrentBitmap();
                    }
                }).start();
            }
            // This also runs when nothing was added, and then it selects whatever newSticker last
            // held, which may be null.
            onHandlingViewSelected(newSticker);
            setCurrentClickView(newSticker);
        }
    }

    // Restores the photo on top of viewHistory and records the replaced state in undoStack.
    private boolean redoPhotoEdit() {
        try {
            if (!viewHistory.isEmpty() && viewHistory.peek() instanceof PhotoView) {
                boolean undo = false;
                for (int i = allViews.size() - 1; i >= 0; i--) {
                    if (!viewHistory.isEmpty() && viewHistory.peek().getTag().equals(allViews.get(i).getTag())) {
                        undo = true;
                        if (allViews.get(i) instanceof PhotoView && undoStack != null) {
                            PhotoView photoView = copyPhoto(((PhotoView) allViews.get(i)));
                            // The copy takes the manually-added flag from the redo entry, not from
                            // the live view being replaced.
                            photoView.setIsManuallyAdded(((PhotoView) viewHistory.peek()).getIsManuallyAdded());
                            String log = " getIsManuallyAdded = " + ((PhotoView) viewHistory.peek()).getIsManuallyAdded();
                            photoView.setLastIndex(i);
                            undoStack.push(photoView);
                        }
                        canvasLayout.removeView(allViews.get(i));
                        allViews.remove(allViews.get(i));
                        // For a manually added photo, redo only removes the live view, reversing
                        // the re-insert done by undoPhotoEdit.
                        if (!((PhotoView) viewHistory.peek()).getIsManuallyAdded()) {
                            canvasLayout.addView(viewHistory.peek(), ((PhotoView) viewHistory.peek()).getLastIndex());
                            allViews.add(((PhotoView) viewHistory.peek()).getLastIndex(), viewHistory.peek());
                            onHandlingViewSelected(viewHistory.peek());
                        }
                        break;
                    }
                }
                // When no live view matched, the entry is looked for among deletedViews. A match
                // moves back to removedStickerViews, and the snapshot is re-inserted at its
                // lastIndex.
                if (!deletedViews.isEmpty() && !undo) {
                    for (int i = 0; i < deletedViews.size(); i++) {
                        if (!viewHistory.isEmpty() && viewHistory.peek().getTag() == deletedViews.get(i).getTag()) {
                            if (deletedViews.get(i) instanceof PhotoView && undoStack != null) {
                                PhotoView photoView = copyPhoto(((PhotoView) deletedViews.get(i)));
                                photoView.setLastIndex(((PhotoView) deletedViews.get(i)).getLastIndex());
                                photoView.setDelete(((PhotoView) deletedViews.get(i)).isDelete());
                                undoStack.push(photoView);
                                removedStickerViews.add(deletedViews.get(i));
                                // Removing at i here works only because the loop breaks right
                                // after.
                                deletedViews.remove(i);
                            }
                            canvasLayout.addView(viewHistory.peek(), ((PhotoView) viewHistory.peek()).getLastIndex());
                            allViews.add(((PhotoView) viewHistory.peek()).getLastIndex(), viewHistory.peek());
                            onHandlingViewSelected(viewHistory.peek());
                            break;
                        }
                    }
                }
                // The photoView locals above shadow the field, so this assignment is what changes
                // the field.
                photoView = (PhotoView) viewHistory.pop();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void showLoadingThenSave() {
        final LoadingDialog loadingDialog = BaseActivity.createLoadingDialog(this);
        loadingDialog.setAnchorView(canvasLayout);
        loadingDialog.show();
        // The dialog is shown first and handed to exportPdf on a worker thread. Nothing here
        // dismisses it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                exportPdf(loadingDialog);
            }
        }).start();
    }

    // Restores the photo on top of undoStack and records the replaced state in viewHistory.
    private boolean undoPhotoEdit() {
        try {
            if (!undoStack.isEmpty() && undoStack.peek() instanceof PhotoView) {
                for (int i = 0; i < allViews.size(); i++) {
                    // Tags are compared by reference, as in undoStickerEdit.
                    if (undoStack.isEmpty() || undoStack.peek().getTag() != allViews.get(i).getTag()) {
                        continue;
                    }
                    if (((PhotoView) undoStack.peek()).isDelete()) {
                        for (int j = removedStickerViews.size() - 1; j >= 0; j--) {
                            if (!undoStack.isEmpty() && undoStack.peek().getTag().equals(removedStickerViews.get(j).getTag())) {
                                if (removedStickerViews.get(j) instanceof PhotoView && undoStack != null) {
                                    PhotoView photoView = copyPhoto(((PhotoView) removedStickerViews.get(j)));
                                    photoView.setLastIndex(i);
                                    viewHistory.push(photoView);
                                    deletedViews.add(removedStickerViews.get(j));
                                    removedStickerViews.remove(j);
                                }
                                canvasLayout.removeView(allViews.get(i));
                                allViews.remove(allViews.get(i));
                                break;
                            }
                        }
                    } else {
                        if (allViews.get(i) instanceof PhotoView && viewHistory != null) {
                            PhotoView photoView = copyPhoto(((PhotoView) allViews.get(i)));
                            photoView.setLastIndex(i);
                            viewHistory.push(photoView);
                        }
                        canvasLayout.removeView(allViews.get(i));
                        allViews.remove(allViews.get(i));
                        canvasLayout.addView(undoStack.peek(), ((PhotoView) undoStack.peek()).getLastIndex());
                        allViews.add(((PhotoView) undoStack.peek()).getLastIndex(), undoStack.peek());
                        onHandlingViewSelected(undoStack.peek());
                    }
                    break;
                }
                // Unlike the sticker version, this re-insert does not select the view.
                if (!undoStack.isEmpty() && ((PhotoView) undoStack.peek()).getIsManuallyAdded()) {
                    PhotoView photoView = copyPhoto(((PhotoView) undoStack.peek()));
                    photoView.setIsManuallyAdded(((PhotoView) undoStack.peek()).getIsManuallyAdded());
                    photoView.setLastIndex(((PhotoView) undoStack.peek()).getLastIndex());
                    viewHistory.push(photoView);
                    canvasLayout.addView(undoStack.peek(), ((PhotoView) undoStack.peek()).getLastIndex());
                    allViews.add(((PhotoView) undoStack.peek()).getLastIndex(), undoStack.peek());
                }

                photoView = (PhotoView) undoStack.pop();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void showExitTip() {
        ToastUtils2.showShortToast(this, StringIds.exitTip);
    }

    private void saveTemplateDraft(boolean exit) {
        try {
            if (zoomGroup != null) {
                // The zoom is captured into scale before the edit state is cleared.
                scale = zoomGroup.getScale();
            }
            if (controlButtonView != null) {
                controlButtonView.setHandlingView(null);
            }

            // Edit mode and every border flag are switched off before the save decision, so they
            // stay off even when nothing is saved.
            if (allViews.size() > 0) {
                for (int i = 0; i < allViews.size(); i++) {
                    if (allViews.get(i) instanceof StickerView) {
                        ((StickerView) allViews.get(i)).setEdit(false);
                    } else if (allViews.get(i) instanceof StickerTextView) {
                        ((StickerTextView) allViews.get(i)).setEdit(false);
                        // Text stickers left invisible are made visible again.
                        if (((StickerTextView) allViews.get(i)).getVisibility() == View.INVISIBLE) {
                            ((StickerTextView) allViews.get(i)).setVisibility(View.VISIBLE);
                        }
                    } else if (allViews.get(i) instanceof VideoTextureView) {
                        ((VideoTextureView) allViews.get(i)).setEdit(false);
                    }
                }
            }
            if (puzzleView != null) {
                puzzleView.setNeedDrawBorder(false);
                puzzleView.setNeedDrawOuterBorder(false);
                puzzleView.setNeedDrawWhiteBorder(false);
            }
            if (freePathView != null) {
                freePathView.setNeedDrawPathBorder(false);
                freePathView.setNeedDrawOuterBorder(false);
                freePathView.setNeedDrawRedLine(false);
                freePathView.setNeedDrawWhiteBorder(false);
            }

            // A draft is saved only when dragLocked is set, there are no pending changes and
            // poster mode is on. Otherwise an exit still closes the screen with the exit animation
            // and clears ImageUtil.isDone.
            if (dragLocked) {
                if (hasPendingChanges || !ImageUtil.isPosterMode) {
                    if (exit) {
                        finish();
                        overridePendingTransition(0, AnimIds.exitAnim);
                        ImageUtil.isDone = false;
                    }
                    return;
                }

                loadingLayout.setVisibility(View.VISIBLE);
                rotateLoading.start();

                // The loading spinner starts on the calling thread before DraftSaveTask runs on
                // its own thread.
                new Thread(new DraftSaveTask(this, exit)).start();
            }
        } catch (Exception e) {
            DebugLogger.writeDebugLog(this, "save_template_failed", e.getMessage());
            ToastCompat.makeText(this, "Save template in draft failed", Toast.LENGTH_LONG).show();
        }
    }

    // Re-crops the selected sticker with the frame shape at the given index.
    private void applyTransform(int widthHeightDil) {
        if (selectedView == null || !(selectedView instanceof StickerView)) {
            return;
        }
        Bitmap sticker;
        try {
            sticker = null;
            String originPath = ((StickerView) selectedView).getOriginalPath();
            // The file at the original path is preferred. The sticker's current source image is
            // used if there is no path or loading returns null.
            if (originPath != null) {
                sticker = BitmapLoader.loadBitmap(this, originPath);
            }
            if (sticker == null) {
                sticker = ((StickerView) selectedView).getSrcImage();
            }
            int startW = sticker.getWidth();
            int startH = sticker.getHeight();
            // The frame mask is resized to the source size, so the crop at offset 0,0 covers the
            // whole image. An index outside frameIds throws and is swallowed below.
            Bitmap reBitmap = BitmapCropper.crop(sticker, BitmapUtil.resize(BitmapUtil.loadResource(frameIds[widthHeightDil]), startW, startH), 0, 0);
            saveBitmapAsync(reBitmap, true);
        } catch (Exception ex) {

        } catch (OutOfMemoryError e) {
        }
    }

    private void saveDraftAndExport() {
        try {
            if (zoomGroup != null) {
                scale = zoomGroup.getScale();
            }
            if (controlButtonView != null) {
                controlButtonView.setHandlingView(null);
            }
            if (allViews.size() > 0) {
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
                    }
                }
            }
            if (puzzleView != null) {
                puzzleView.setNeedDrawBorder(false);
                puzzleView.setNeedDrawOuterBorder(false);
                puzzleView.setNeedDrawWhiteBorder(false);
            }
            if (freePathView != null) {
                freePathView.setNeedDrawPathBorder(false);
                freePathView.setNeedDrawOuterBorder(false);
                freePathView.setNeedDrawRedLine(false);
                freePathView.setNeedDrawWhiteBorder(false);
            }

            // Unlike saveTemplateDraft, this does not check poster mode.
            if (!dragLocked || hasPendingChanges) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (ImageUtil.isDone) {
                        // A finished session always writes to "<sessionName>_multi.json" and
                        // copies the session folder to "<sessionName>_draft".
                        lastPath = getExternalFilesDir(DRAFT_PATH).getAbsoluteFile() + File.separator + sessionName + "_multi.json";
                        FileUtil.copyDir(getExternalFilesDir(null).getAbsolutePath() + File.separator + sessionName, getExternalFilesDir(null).getAbsolutePath() + File.separator + sessionName + "_draft");
                    } else if (lastPath == null) {
                        // Otherwise a timestamped name is chosen once and then reused, so later
                        // saves overwrite the same draft file.
                        lastPath = getExternalFilesDir(DRAFT_PATH).getAbsoluteFile() + File.separator + sessionName + System.currentTimeMillis() + ".json";
                    }
                    for (int i = 0; i < allViews.size(); i++) {
                        View view = allViews.get(i);
                        // Left-aligned text with a computed width has that width reset to 0 and
                        // its text set again from getReadText before the JSON is written.
                        if (view instanceof StickerTextView && ((StickerTextView) view).getCalculateTextWidth() > 0) {
                            if (((StickerTextView) view).getAlign().equals("left")) {
                                ((StickerTextView) view).setCalculateTextWidth(0);
                                ((StickerTextView) view).setText(((StickerTextView) view).getReadText());
                            }
                        }
                    }
                    final String draftFile = TemplateExporter.writeDraftJson(allViews, sessionName, PuzzleActivity.this, lastPath);
                    // The thumbnail, the broadcast and the zoom restore run on the UI thread after
                    // the JSON has been written.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveThumbnail();
                            Intent mainIntent = new Intent("receiver_my_design");
                            // setPackage limits delivery of this broadcast to receivers in this
                            // app's package.
                            mainIntent.setPackage(getPackageName());
                            mainIntent.putExtra("filename", draftFile);
                            // The flag is "Custom" when ImageUtil.isShown is set, otherwise the
                            // template name.
                            if (ImageUtil.isShown) {
                                mainIntent.putExtra("flag", "Custom");
                            } else {
                                mainIntent.putExtra("flag", templateName);
                            }
                            mainIntent.putExtra("width", canvasWidth);
                            mainIntent.putExtra("height", canvasHeight);
                            mainIntent.putExtra("ratio", ratio);
                            mainIntent.putExtra("isFromMyDesign", fromMyDesign);
                            mainIntent.putExtra("share", false);
                            mainIntent.putExtra("picturePath", picturePath);
                            // position is sent only when fromMyDesign is set.
                            if (fromMyDesign) {
                                mainIntent.putExtra("position", position);
                            }
                            sendBroadcast(mainIntent);
                            if (zoomGroup != null) {
                                // This restores the zoom captured before the edit state was
                                // cleared.
                                zoomGroup.setScale(scale);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception ignored) {

        }
    }
}
