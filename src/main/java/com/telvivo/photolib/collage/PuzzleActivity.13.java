package com.telvivo.photolib.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;
import app.picker.util.RomUtils;
import com.base.common.image.BitmapDecoder;
import com.base.common.loading.LoadingDialog;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.StEditFragment;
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
import com.telvivo.photolib.collage.photoview.PhotoAttacher;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.DirectionUtils;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.telvivo.photolib.util.ToastUtils2;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.elder.utils.BitmapLoader;
import com.image.singleselector.ShareActivity;
import com.image.singleselector.file.ImageCopier;
import com.image.singleselector.file.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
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
        VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener, PhotoAttacher.PhotoListener, ToolbarFragment.ToolbarListener,
        GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {

    public StEditFragment textFragment;
    String lastPath;
    public RatioFrameLayout canvasLayout;
    private Bitmap backupBitmap;
    ArrayList<View> allViews;
    /**
     * viewHistory holds snapshots for undo and undoStack holds snapshots for redo. Both are
     * matched to live views through equal tags.
     */
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    public Stack<View> undoStack = new Stack<>();
    private boolean hasSaved = false;
    private RadioButton radioButton;
    private ControlButtonView controlButtonView;
    private LinearLayout bottomLayout2;
    private RecyclerView recyclerView;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * deletedViews holds stickers deleted from the canvas. removedStickerViews holds the ones
     * whose deletion was undone, and redo of a delete moves them back.
     */
    private List<View> deletedViews;
    private List<View> removedStickerViews;
    private ArrayList<VideoTextureView> videoViews;
    public View bottomPanel;
    private String savedFilePath;
    /**
     * The connection stays open from construction until onScanCompleted, which disconnects it. The
     * callbacks keep the instance alive, so callers need not hold a reference.
     */
    private static class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient{
        // 媒体扫描是异步方法
        private MediaScannerConnection scanner;
        private String path;
        public MediaScanClient(Context context, String path){
            this.path = path;
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }


    /**
     * Undo and redo find views by tag, so the tag combines the millisecond clock with the path to
     * keep each one distinct.
     */
    private void addVideoView(String path){
        VideoTextureView videoView = new VideoTextureView(this, path);
        View ratioView = videoView;
        ratioView.setTag(System.currentTimeMillis() + path);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                -2,
                -2
        );
        videoView.setVideoActionListener(this);
        videoViews.add(videoView);
        allViews.add(videoView);
        canvasLayout.addView(videoView,params);
        // The selection runs 100 ms later, after setLastIndex and setCurrentClickView below have
        // already run.
        getWindow().getDecorView().postDelayed(() -> selectVideoView(videoView), 100);
        // Recorded after the add, so the value is the last position in allViews, size - 1.
        videoView.setLastIndex( allViews.indexOf(videoView));
        bottomPanel.setVisibility(View.GONE);
        setCurrentClickView(videoView);
    }


    /**
     * Undoes the newest text-sticker entry. The top of viewHistory is a snapshot that shares its
     * tag with the live view it replaces. The live view is copied onto undoStack and then swapped
     * for the snapshot. Any exception returns false before the pop, so the entry stays in the
     * history.
     */
    private boolean undoStickerTextView() {
        try {
            if (!viewHistory.isEmpty() && viewHistory.peek() instanceof StickerTextView) {
                boolean isFind = false;
                for (int i = allViews.size() - 1; i >= 0; i--) {
                    if (!viewHistory.isEmpty() && viewHistory.peek().getTag().equals(allViews.get(i).getTag())) {
                        isFind = true;
                        if (allViews.get(i) instanceof StickerTextView) {
                            // A snapshot whose lastIndex is 0 or less pushes nothing onto
                            // undoStack, so that step cannot be redone.
                            if (undoStack != null && ((StickerTextView) viewHistory.peek()).getLastIndex() > 0) {
                                StickerTextView stickerTextView = copyStickerText((StickerTextView) allViews.get(i));
                                stickerTextView.setIsManuallyAdded(((StickerTextView) viewHistory.peek()).getIsManuallyAdded());
                                String message =  " getIsManuallyAdded = "+((StickerTextView) viewHistory.peek()).getIsManuallyAdded();

                                stickerTextView.setLastIndex(i);
                                undoStack.push(stickerTextView);
                            }
                        }
                        canvasLayout.removeView(allViews.get(i));
                        allViews.remove((allViews.get(i)));

                        // A manually added snapshot stands for the sticker's creation, so undoing
                        // it only removes the live view and clears the selection.
                        if (!((StickerTextView) viewHistory.peek()).getIsManuallyAdded()) {
                            String s = "handleStvBackward: addView : " + viewHistory.peek();

                            // ViewGroup.addView appends when given index -1, while allViews only
                            // takes the snapshot for an index of 0 or more.
                            canvasLayout.addView(viewHistory.peek(), ((StickerTextView) viewHistory.peek()).getLastIndex());
                            if (((StickerTextView) viewHistory.peek()).getLastIndex() > -1) {
                                allViews.add(((StickerTextView) viewHistory.peek()).getLastIndex(), viewHistory.peek());
                            }
                            textFragment.showTextEditor((StickerTextView) viewHistory.peek());
                            onHandlingViewSelected(viewHistory.peek());
                        } else {
                            setHandlingView(null);
                        }
                        break;
                    }

                }
                // With no tag match on the canvas the sticker was deleted. Its original moves from
                // deletedViews to removedStickerViews so that redo can find it by tag.
                if (!deletedViews.isEmpty() && !isFind) {
                    for (int j = 0; j < deletedViews.size(); j++) {
                        // Tags are compared by reference here, not with equals as in the canvas
                        // search above.
                        if (!viewHistory.isEmpty() && viewHistory.peek().getTag() == deletedViews.get(j).getTag()) {
                            if (deletedViews.get(j) instanceof StickerTextView) {
                                if (undoStack != null) {
                                    StickerTextView stickerTextView = copyStickerText((StickerTextView) deletedViews.get(j));
                                    stickerTextView.setLastIndex(((StickerTextView) deletedViews.get(j)).getLastIndex());
                                    undoStack.push(stickerTextView);
                                    removedStickerViews.add(deletedViews.get(j));
                                    deletedViews.remove(j);
                                }
                            }
                            canvasLayout.addView(viewHistory.peek(), ((StickerTextView) viewHistory.peek()).getLastIndex());
                            allViews.add(((StickerTextView) viewHistory.peek()).getLastIndex(), viewHistory.peek());
                            textFragment.showTextEditor((StickerTextView) viewHistory.peek());
                            onHandlingViewSelected(viewHistory.peek());
                            break;
                        }


                    }
                }
                // Popped whether or not any view matched, so an entry with no matching view is
                // simply dropped.
                viewHistory.pop();

                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // Restores the last undone text sticker change and records it in the history again.
    private boolean redoStickerTextView() {
        if (!undoStack.isEmpty() && undoStack.peek() instanceof StickerTextView) {
            for (int i = 0; i < allViews.size(); i++) {
                // The live view's copy goes to viewHistory with its current position i, so that a
                // later undo can put it back in the same place.
                if (!undoStack.isEmpty() && undoStack.peek().getTag() == allViews.get(i).getTag()) {
                    if (allViews.get(i) instanceof StickerTextView && viewHistory != null) {
                        StickerTextView stickerTextView = copyStickerText((StickerTextView) allViews.get(i));
                        stickerTextView.setLastIndex(i);
                        viewHistory.push(stickerTextView);
                    }
                    canvasLayout.removeView(allViews.get(i));
                    allViews.remove((allViews.get(i)));

                    int lastIndex = ((StickerTextView) undoStack.peek()).getLastIndex();
                    // A negative recorded index is placed at position 1, so -1 becomes 1 and child
                    // 0 stays behind it.
                    if (lastIndex < 0) {
                        lastIndex = 1;
                    }
                    canvasLayout.addView(undoStack.peek(), lastIndex);
                    allViews.add(lastIndex, undoStack.peek());
                    textFragment.showTextEditor((StickerTextView) undoStack.peek());
                    onHandlingViewSelected(undoStack.peek());
                    break;
                }
            }
            // Undo removed a manually added sticker entirely, so redo adds it back at its recorded
            // index and records a fresh copy in viewHistory.
            if (!undoStack.isEmpty() && ((StickerTextView) undoStack.peek()).getIsManuallyAdded()) {
                StickerTextView stickerTextView = copyStickerText((StickerTextView) undoStack.peek());
                stickerTextView.setIsManuallyAdded(((StickerTextView) undoStack.peek()).getIsManuallyAdded());
                stickerTextView.setLastIndex(((StickerTextView) undoStack.peek()).getLastIndex());
                viewHistory.push(stickerTextView);
                canvasLayout.addView(undoStack.peek(), ((StickerTextView) undoStack.peek()).getLastIndex());
                allViews.add(((StickerTextView) undoStack.peek()).getLastIndex(), undoStack.peek());
                textFragment.showTextEditor((StickerTextView) undoStack.peek());
                onHandlingViewSelected(undoStack.peek());
            }
            // Popped even when no view matched the entry.
            undoStack.pop();
            return true;
        }
        return false;
    }

    /**
     * When b is false nothing is written and only a GC is requested. The loading dialog is
     * dismissed on the main thread in both branches.
     */
    private void saveImage(boolean b, String ext, LoadingDialog loadingDialog) {
        if (b) {
            String saveName = "Poster_" + System.currentTimeMillis() + ext;

            String dir;
            // On Xiaomi devices the file goes to DCIM/Camera, and elsewhere to DCIM/PosterMaker.
            // The name is "Poster_" plus the millisecond clock plus ext, so 1000 ms and ".jpg"
            // give "Poster_1000.jpg".
            if (RomUtils.isXiaomi()) {
                dir = "Camera";
            } else {
                dir = "PosterMaker";
            }

            savedFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + File.separator + dir + File.separator + saveName;

            boolean saveSuccess = false;
            // From Android Q on, ImageCopier writes the file by name and folder. savedFilePath is
            // still built because the media scan and the share extra use it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (".png".equals(ext)) {
                    saveSuccess = ImageCopier.savePng(PuzzleActivity.this, backupBitmap, saveName,dir);
                } else if (".jpg".equals(ext)) {
                    saveSuccess = ImageCopier.saveJpg(PuzzleActivity.this, backupBitmap, saveName,dir);
                }
            } else {
                if (".png".equals(ext)) {
                    saveSuccess = BitmapLoader.savePng(backupBitmap, savedFilePath);
                } else if (".jpg".equals(ext)) {
                    saveSuccess = BitmapLoader.saveJpg(backupBitmap, savedFilePath);
                }
            }

            // An ext other than ".png" or ".jpg" leaves saveSuccess false and shows the exit tip.
            if (saveSuccess) {

                // The client is not kept here. It disconnects itself once its scan completes.
                MediaScanClient client = new MediaScanClient(getApplicationContext(),savedFilePath);

                new Handler(Looper.getMainLooper()).post(() -> {
                    showSaveTip();
                });

                Intent intent = new Intent(PuzzleActivity.this, ShareActivity.class);
                intent.putExtra("extra_output", savedFilePath);
                startActivity(intent);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    showExitTip();
                });
            }

        } else {
            System.gc();
        }

        new Handler(Looper.getMainLooper()).post(() -> {
            loadingDialog.dismiss();
        });
    }


    private boolean undoStickerView() {

        try {
            // Stickers with fromGraph set are left to undoGraphStickerView.
            if (!viewHistory.isEmpty() && viewHistory.peek() instanceof StickerView && !((StickerView) viewHistory.peek()).fromGraph) {
                boolean isFind = false;
                for (int i = allViews.size() - 1; i >= 0; i--) {
                    if (!viewHistory.isEmpty() && viewHistory.peek().getTag().equals(allViews.get(i).getTag())) {
                        isFind = true;
                        if (allViews.get(i) instanceof StickerView) {
                            if (undoStack != null && ((StickerView) viewHistory.peek()).getLastIndex() > 0) {
                                StickerView stickerView = copyImageSticker((StickerView) allViews.get(i));
                                stickerView.setIsManuallyAdded(((StickerView) viewHistory.peek()).getIsManuallyAdded());
                                stickerView.setLastIndex(i);
                                undoStack.push(stickerView);
                            }
                        }
                        canvasLayout.removeView(allViews.get(i));
                        allViews.remove((allViews.get(i)));

                        if (!((StickerView) viewHistory.peek()).getIsManuallyAdded()) {
                            canvasLayout.addView(viewHistory.peek(), ((StickerView) viewHistory.peek()).getLastIndex());
                            allViews.add(((StickerView) viewHistory.peek()).getLastIndex(), viewHistory.peek());
                            onHandlingViewSelected(viewHistory.peek());
                        } else {
                            setHandlingView(null);
                        }
                        break;
                    }

                }
                if (!deletedViews.isEmpty() && !isFind) {
                    for (int j = 0; j < deletedViews.size(); j++) {
                        if (!viewHistory.isEmpty() && viewHistory.peek().getTag() == deletedViews.get(j).getTag()) {
                            if (deletedViews.get(j) instanceof StickerView) {
                                if (undoStack != null) {
                                    StickerView stickerView = copyImageSticker((StickerView) deletedViews.get(j));
                                    stickerView.setLastIndex(((StickerView) deletedViews.get(j)).getLastIndex());
                                    // The delete flag is carried over so that redoStickerView
                                    // removes the sticker again instead of swapping it.
                                    stickerView.setDelete(((StickerView) deletedViews.get(j)).isDelete());
                                    undoStack.push(stickerView);
                                    removedStickerViews.add(deletedViews.get(j));
                                    deletedViews.remove(j);
                                }
                            }
                            canvasLayout.addView(viewHistory.peek(), ((StickerView) viewHistory.peek()).getLastIndex());
                            allViews.add(((StickerView) viewHistory.peek()).getLastIndex(), viewHistory.peek());
                            onHandlingViewSelected(viewHistory.peek());
                            break;
                        }


                    }
                }
                viewHistory.pop();

                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // Restores the last undone sticker change; a deleted sticker is removed from the canvas again.
    private boolean redoStickerView() {
        if (!undoStack.isEmpty() && undoStack.peek() instanceof StickerView && !((StickerView) undoStack.peek()).fromGraph) {
            for (int i = 0; i < allViews.size(); i++) {
                if (!undoStack.isEmpty() && undoStack.peek().getTag() == allViews.get(i).getTag()) {
                    // For a deleted entry the original is looked up in removedStickerViews, newest
                    // first. It is moved back to deletedViews, the live view is removed and
                    // nothing stays selected. The break below skips the swap that follows.
                    if (((StickerView) undoStack.peek()).isDelete()) {
                        for (int j = removedStickerViews.size() - 1; j >= 0; j--) {
                            if (!undoStack.isEmpty() && undoStack.peek().getTag().equals(removedStickerViews.get(j).getTag())) {
                                if (removedStickerViews.get(j) instanceof StickerView && undoStack != null) {
                                    StickerView stickerView = copyImageSticker((StickerView) removedStickerViews.get(j));
                                    stickerView.setLastIndex(i);
                                    viewHistory.push(stickerView);
                                    deletedViews.add(removedStickerViews.get(j));
                                    removedStickerViews.remove(j);
                                }
                                canvasLayout.removeView(allViews.get(i));
                                allViews.remove((allViews.get(i)));
                                setHandlingView(null);
                                break;
                            }
                        }
                        break;
                    }
                    if (allViews.get(i) instanceof StickerView && viewHistory != null) {
                        StickerView stickerView = copyImageSticker((StickerView) allViews.get(i));
                        stickerView.setLastIndex(i);
                        viewHistory.push(stickerView);
                    }
                    canvasLayout.removeView(allViews.get(i));
                    allViews.remove((allViews.get(i)));
                    canvasLayout.addView(undoStack.peek(), ((StickerView) undoStack.peek()).getLastIndex());
                    allViews.add(((StickerView) undoStack.peek()).getLastIndex(), undoStack.peek());
                    onHandlingViewSelected(undoStack.peek());
                    break;
                }
            }
            if (!undoStack.isEmpty() && ((StickerView) undoStack.peek()).getIsManuallyAdded()) {
                StickerView stickerView = copyImageSticker((StickerView) undoStack.peek());
                stickerView.setIsManuallyAdded(((StickerView) undoStack.peek()).getIsManuallyAdded());
                stickerView.setLastIndex(((StickerView) undoStack.peek()).getLastIndex());
                viewHistory.push(stickerView);
                canvasLayout.addView(undoStack.peek(), ((StickerView) undoStack.peek()).getLastIndex());
                allViews.add(((StickerView) undoStack.peek()).getLastIndex(), undoStack.peek());
                onHandlingViewSelected(undoStack.peek());
            }
            undoStack.pop();
            return true;
        }
        return false;
    }

    /**
     * Only graph stickers drawn as SVG are handled here. A fromGraph sticker that is not SVG makes
     * this method return false.
     */
    private boolean undoGraphStickerView() {
        if (!viewHistory.isEmpty() && viewHistory.peek() instanceof StickerView && ((StickerView) viewHistory.peek()).fromGraph
                && ((StickerView) viewHistory.peek()).isSvg()) {
            try {
                boolean isFind = false;
                for (int i = allViews.size() - 1; i >= 0; i--) {
                    if (!viewHistory.isEmpty() && viewHistory.peek().getTag().equals(allViews.get(i).getTag())) {
                        isFind = true;
                        if (allViews.get(i) instanceof StickerView) {
                            if (undoStack != null && ((StickerView) viewHistory.peek()).getLastIndex() > 0) {
                                StickerView current = (StickerView) allViews.get(i);
                                StickerView stickerView;
                                // The copy method depends on the live view's own isSvg, which is
                                // checked separately from the snapshot's.
                                if (!current.isSvg()) {
                                    stickerView = copySticker(current);
                                } else {
                                    stickerView = copySvgSticker(current);
                                }
                                stickerView.setIsManuallyAdded(((StickerView) viewHistory.peek()).getIsManuallyAdded());
                                String message = " getIsManuallyAdded = " + ((StickerView) viewHistory.peek()).getIsManuallyAdded();
                                stickerView.setLastIndex(i);
                                undoStack.push(stickerView);
                            }
                        }
                        canvasLayout.removeView(allViews.get(i));
                        allViews.remove((allViews.get(i)));

                        if (!((StickerView) viewHistory.peek()).getIsManuallyAdded()) {
                            canvasLayout.addView(viewHistory.peek(), ((StickerView) viewHistory.peek()).getLastIndex());
                            allViews.add(((StickerView) viewHistory.peek()).getLastIndex(), viewHistory.peek());
                            onHandlingViewSelected(viewHistory.peek());
                        } else {
                            setHandlingView(null);
                        }
                        break;
                    }
                }
                if (!deletedViews.isEmpty() && !isFind) {
                    for (int j = 0; j < deletedViews.size(); j++) {
                        if (!viewHistory.isEmpty() && viewHistory.peek().getTag() == deletedViews.get(j).getTag()) {
                            if (deletedViews.get(j) instanceof StickerView) {
                                if (undoStack != null) {
                                    // A deleted graph sticker is always copied as SVG.
                                    StickerView stickerView = copySvgSticker((StickerView) deletedViews.get(j));
                                    stickerView.setLastIndex(((StickerView) deletedViews.get(j)).getLastIndex());
                                    stickerView.setDelete(((StickerView) deletedViews.get(j)).isDelete());
                                    undoStack.push(stickerView);
                                    removedStickerViews.add(deletedViews.get(j));
                                    deletedViews.remove(j);
                                }
                            }
                            canvasLayout.addView(viewHistory.peek(), ((StickerView) viewHistory.peek()).getLastIndex());
                            allViews.add(((StickerView) viewHistory.peek()).getLastIndex(), viewHistory.peek());
                            onHandlingViewSelected(viewHistory.peek());
                            break;
                        }
                    }
                }
                viewHistory.pop();

                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private void onPosterSaved(LoadingDialog loadingDialog) {

        ToastUtils2.showShortToast(PuzzleActivity.this, StringIds.save_success);

        loadingDialog.dismiss();
        // Set before the share screen is started.
        ImageUtil.isHidden = true;
        Intent intent = new Intent(PuzzleActivity.this, ShareActivity.class);
        intent.putExtra("extra_output", savedFilePath);
        startActivity(intent);

    }

    // Saves every selected image as a poster file, then opens the share screen.
    private void saveSelectedImages(String ext, LoadingDialog loadingDialog) {
        // Writes one file per selected image and ignores the result of each save call.
        // savedFilePath ends up as the last image's path. With an empty selection no file is
        // written, and the share screen gets whatever savedFilePath held before.
        for (int i = 0; i < ImageUtil.selectedImages.size(); i++) {
            Bitmap bitmap = BitmapDecoder.decodeBitmap(this, ImageUtil.selectedImages.get(i));
            String saveName = "Poster_" + System.currentTimeMillis() + ext;

            String dir;
            if (RomUtils.isXiaomi()) {
                dir = "Camera";
            } else {
                dir = "PosterMaker";
            }

            savedFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + File.separator + dir + File.separator + saveName;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (".png".equals(ext)) {
                    ImageCopier.savePng(PuzzleActivity.this, bitmap, saveName, dir);
                } else if (".jpg".equals(ext)) {
                    ImageCopier.saveJpg(PuzzleActivity.this, bitmap, saveName, dir);
                }
            } else {
                if (".png".equals(ext)) {
                    BitmapLoader.savePng(bitmap, savedFilePath);
                } else if (".jpg".equals(ext)) {
                    BitmapLoader.saveJpg(bitmap, savedFilePath);
                }
            }
            new MediaScanClient(getApplicationContext(), savedFilePath);
        }

        // onPosterSaved dismisses the dialog and starts the share screen, so it is posted to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            onPosterSaved(loadingDialog);
        });
    }

    /**
     * The four edge-distance helpers read fArr modulo 8, so it must hold at least 8 values. Each
     * edge reads a fixed offset from the index given by DirectionUtils.checkDirection: top +1,
     * right +2, bottom +5 and left +6. For example, index 7 makes the top read fArr[0]. The
     * multi-choice rectangle takes precedence over the group rectangle, and with neither choice
     * active the result is 0.
     */
    private float topDistance(float[] fArr) {
        float topDistance = 0.0f;
        int checkDirection = DirectionUtils.checkDirection(fArr);
        if (controlButtonView.getMultiChoice()) {
            topDistance = controlButtonView.getMultipleViewRectF().top - fArr[(checkDirection + 1) % 8];
        } else if (controlButtonView.getSingleChoice()) {
            topDistance = controlButtonView.getGroupViewRectF().top - fArr[(checkDirection + 1) % 8];
        }
        return topDistance;
    }

    private float rightDistance(float[] fArr) {
        float rightDistance = 0.0f;
        int checkDirection = DirectionUtils.checkDirection(fArr);
        if (controlButtonView.getMultiChoice()) {
            rightDistance = controlButtonView.getMultipleViewRectF().right - fArr[(checkDirection + 2) % 8];
        } else if (controlButtonView.getSingleChoice()) {
            rightDistance = controlButtonView.getGroupViewRectF().right - fArr[(checkDirection + 2) % 8];
        }
        return rightDistance;
    }

    private float leftDistance(float[] fArr) {
        float leftDistance = 0.0f;
        int checkDirection = DirectionUtils.checkDirection(fArr);
        if (controlButtonView.getMultiChoice()) {
            leftDistance = controlButtonView.getMultipleViewRectF().left - fArr[(checkDirection + 6) % 8];
        } else if (controlButtonView.getSingleChoice()) {
            leftDistance = controlButtonView.getGroupViewRectF().left - fArr[(checkDirection + 6) % 8];
        }
        return leftDistance;
    }

    private float bottomDistance(float[] fArr) {
        float bottomDistance = 0.0f;
        int checkDirection = DirectionUtils.checkDirection(fArr);
        if (controlButtonView.getMultiChoice()) {
            bottomDistance = controlButtonView.getMultipleViewRectF().bottom - fArr[(checkDirection + 5) % 8];
        } else if (controlButtonView.getSingleChoice()) {
            bottomDistance = controlButtonView.getGroupViewRectF().bottom - fArr[(checkDirection + 5) % 8];
        }
        return bottomDistance;
    }


}
