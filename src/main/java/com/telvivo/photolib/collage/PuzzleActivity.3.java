package com.telvivo.photolib.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import app.picker.util.RomUtils;
import com.base.common.ads.BitmapLoader;
import com.base.common.loading.LoadingDialog;
import com.base.common.toast.CustomToast;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.collage.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoTouchHandler;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.telvivo.photolib.util.TemplateExporter;
import com.telvivo.photolib.util.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.image.singleselector.file.ImageCopier;
import com.image.singleselector.file.MyConstants;
import com.elder.utils.BitmapDecoder;
import com.elder.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener,
        ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener,
        ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener, BottomBarFragment.BottomBarListener,
        SelectionFragment.SelectionListener, CollageEditFragment.EditListener, CollageMenuFragment.MenuListener,
        StickerListener, StickerTextListener, VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener,
        PhotoTouchHandler.Callback, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener,
        ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {

    /**
     * Built from the creation time in milliseconds, so each new editing session gets a distinct
     * name. The exporter receives it as the session name.
     */
    String sessionName = "new_" + System.currentTimeMillis();
    private boolean hasSaved = false;
    private RecyclerView recyclerView;

    private String fontName;
    private EditToolbarFragment editorController;
    ArrayList<View> allViews;
    public HistoryStack<View> viewHistory = new HistoryStack<>();  // Undo stack
    public Stack<View> undoStack = new Stack<>();  // Redo stack
    private Canvas canvas;
    private Paint filterPaint;
    private Rect filterSrcRect;
    private RectF clipRect;
    private float[] matrixValues;
    private LinearLayout bottomLayout3;
    String templateName;
    float ratio;
    int position;
    boolean fromMyDesign;
    String picturePath;
    private ImageView iconPrimary;
    public String currentPath;
    private BottomBarFragment freeFragment;
    private WebView webView;
    private RadioButton radioButton;
    private RadioButton radioButtonA;
    public View bottomPanel;
    public RatioFrameLayout canvasLayout;
    public PhotoView photoView;
    private boolean isEditing2 = false;
    private FrameLayout frameContainer;
    public LinearLayout bottomLayout;
    public LinearLayout collapseLayout;
    private LinearLayout bottomLayout2;
    private ControlButtonView controlButtonView;
    private FrameLayout.LayoutParams layoutParams;
    private ImageView bottomImage;
    private View selectedView;
    String lastPath;
    private String savedFilePath;


    /**
     * Applies only when the top of undoStack is an SVG sticker flagged fromGraph. Otherwise it
     * returns false so the caller can try the next handler. Once this branch runs, exactly one
     * entry is popped and true is returned, even if no live view matched.
     */
    private boolean undoStickerChange() {
        if (!undoStack.isEmpty() && undoStack.peek() instanceof StickerView && ((StickerView) undoStack.peek()).fromGraph && ((StickerView) undoStack.peek()).isDrawSvg()) {
            for (int i = 0; i < allViews.size(); i++) {
                // Tags are compared by reference, so the stacked copy must carry the very same tag
                // object as the live view to match.
                if (!undoStack.isEmpty() && undoStack.peek().getTag() == allViews.get(i).getTag()) {
                    // When the stacked entry is marked deleted, the live view is taken off
                    // canvasLayout and allViews. A copy of the matching removed view, with its
                    // current index, goes to viewHistory so the removal can be reversed.
                    if (((StickerView) undoStack.peek()).isDelete()) {
                        // Scanning from the end picks the most recently removed view with this
                        // tag.
                        for (int j = removedStickerViews.size() - 1; j >= 0; j--) {
                            if (!undoStack.isEmpty() && undoStack.peek().getTag().equals(removedStickerViews.get(j).getTag())) {
                                if (removedStickerViews.get(j) instanceof StickerView && undoStack != null) {
                                    StickerView sticker = null;
                                    if (!((StickerView) removedStickerViews.get(j)).isDrawSvg()) {
                                        sticker = copySticker((StickerView) removedStickerViews.get(j));
                                    } else {
                                        sticker = copySvgSticker((StickerView) removedStickerViews.get(j));
                                    }
                                    // The index in allViews is recorded so a restore can put the
                                    // view back at the same position. canvasLayout and allViews
                                    // are kept in the same order.
                                    sticker.setLastIndex(i);
                                    viewHistory.push(sticker);
                                    deletedViews.add(removedStickerViews.get(j));
                                    removedStickerViews.remove(j);
                                }
                                canvasLayout.removeView(allViews.get(i));
                                allViews.remove(allViews.get(i));
                                setHandlingView(null);
                                break;
                            }
                        }
                        break;
                    } else {
                        // Otherwise the stacked entry replaces the live view. The live view is
                        // snapshotted to viewHistory first, then the stacked view is inserted at
                        // its own lastIndex in both canvasLayout and allViews.
                        if (allViews.get(i) instanceof StickerView && viewHistory != null) {
                            StickerView sticker2 = null;
                            if (!((StickerView) allViews.get(i)).isDrawSvg()) {
                                sticker2 = copySticker((StickerView) allViews.get(i));
                            } else {
                                sticker2 = copySvgSticker((StickerView) allViews.get(i));
                            }
                            sticker2.setLastIndex(i);
                            viewHistory.push(sticker2);
                        }
                        canvasLayout.removeView(allViews.get(i));
                        allViews.remove(allViews.get(i));
                        canvasLayout.addView(undoStack.peek(), ((StickerView) undoStack.peek()).getLastIndex());
                        allViews.add(((StickerView) undoStack.peek()).getLastIndex(), undoStack.peek());
                        onHandlingViewSelected(undoStack.peek());
                        break;
                    }
                }
            }
            // This runs after the loop whether or not a live match was found. Copying
            // isManuallyAdded and lastIndex onto the snapshot lets the opposite step re-insert the
            // sticker at the same place.
            if (!undoStack.isEmpty() && ((StickerView) undoStack.peek()).getIsManuallyAdded()) {
                StickerView sticker3 = null;
                if (!((StickerView) undoStack.peek()).isDrawSvg()) {
                    sticker3 = copySticker((StickerView) undoStack.peek());
                } else {
                    sticker3 = copySvgSticker((StickerView) undoStack.peek());
                }
                sticker3.setIsManuallyAdded(((StickerView) undoStack.peek()).getIsManuallyAdded());
                sticker3.setLastIndex(((StickerView) undoStack.peek()).getLastIndex());
                viewHistory.push(sticker3);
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
     * Tries each handler in turn and stops at the first one that reports a change, so this order
     * decides which kind of view wins. The redo icon is then always set active. The undo icon is
     * set empty only once viewHistory has no entries.
     */
    private void updateUndoRedoIcons() {
        boolean changeMade = undoStickerTextView();
        if (!changeMade) {
            changeMade = undoFlippedStickerView();
        }
        if (!changeMade) {
            changeMade = restoreSelectedSticker();
        }
        if (!changeMade) {
            changeMade = undoStickerView();
        }
        if (!changeMade) {
            changeMade = redoVideoTextureChange();
        }
        if (!changeMade) {
            changeMade = redoPhotoEdit();
        }
        if (viewHistory.isEmpty()) {
            bottomImage.setImageResource(ResourceIds.undoEmptyIcon);
        }
        iconPrimary.setImageResource(ResourceIds.redoActiveIcon);
        // With nothing selected, the panels are hidden and the selection is cleared.
        if (selectedView == null) {
            frameContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            selectedView = null;
            onHandlingViewSelected(null);
        }
    }

    /**
     * Removed views are kept rather than discarded. Undoing an SVG sticker delete or a video
     * restore moves an entry from removedStickerViews to deletedViews, and redoing a video restore
     * moves it back.
     */
    private List<View> removedStickerViews;
    private List<View> deletedViews;

    /**
     * Reverses the step on top of viewHistory when it is a video view. The live view's state is
     * pushed to undoStack before the stored transform is written over it, so the change can be
     * taken back again. Any exception makes this return false, and the caller falls through to the
     * next handler.
     */
    private boolean redoVideoTextureChange() {
        try {
            if (!viewHistory.isEmpty() && viewHistory.peek() instanceof VideoTextureView) {
                for (int i = allViews.size() - 1; i >= 0; i--) {
                    if (viewHistory.peek().getTag().equals(allViews.get(i).getTag())) {
                        VideoTextureView videoTex = copyVideoView((VideoTextureView) allViews.get(i));
                        undoStack.push(videoTex);
                        ((VideoTextureView) allViews.get(i)).setButtonsMatrix(((VideoTextureView) viewHistory.peek()).getMatrixValue());
                        ((VideoTextureView) allViews.get(i)).setTextureLeft(((VideoTextureView) viewHistory.peek()).getTextureLeft());
                        ((VideoTextureView) allViews.get(i)).setTextureTop(((VideoTextureView) viewHistory.peek()).getTextureTop());
                        ((VideoTextureView) allViews.get(i)).setTextureScale(((VideoTextureView) viewHistory.peek()).getTextureScale());
                        ((VideoTextureView) allViews.get(i)).setTextureDegree(((VideoTextureView) viewHistory.peek()).getTextureDegree());
                        ((VideoTextureView) allViews.get(i)).restoreTransform();
                        onHandlingViewSelected(allViews.get(i));
                        viewHistory.pop();
                        return true;
                    }
                }
                // If the view is not live, it is looked up among deletedViews by tag reference. It
                // is re-added at its lastIndex with its player reset and moved to
                // removedStickerViews.
                if (!deletedViews.isEmpty()) {
                    for (int i = 0; i < deletedViews.size(); i++) {
                        if (viewHistory.peek().getTag() == deletedViews.get(i).getTag()) {
                            if (deletedViews.get(i) instanceof VideoTextureView) {
                                VideoTextureView videoTex = copyVideoView((VideoTextureView) deletedViews.get(i));
                                undoStack.push(videoTex);
                                removedStickerViews.add(deletedViews.get(i));
                                deletedViews.remove(i);
                                ((VideoTextureView) viewHistory.peek()).resetPlayer();
                                canvasLayout.addView(viewHistory.peek(), ((VideoTextureView) viewHistory.peek()).getLastIndex());
                                allViews.add(((VideoTextureView) viewHistory.peek()).getLastIndex(), viewHistory.peek());
                                onHandlingViewSelected(viewHistory.peek());
                                viewHistory.pop();
                                return true;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){

        }
        return false;
    }


    /**
     * Scans one file into the media store. The constructor starts connecting, the scan is issued
     * once connected, and the connection is closed when the scan completes.
     */
    private static class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection scanner;
        private String path;

        public MediaScanClient(Context context, String path) {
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
     * The message shows the containing directory, not the file name.
     */
    private void showSaveLocation(File file, LoadingDialog progressDialog) {
        ToastUtils2. showLongToast(this, "Save in " + file.getParent() + File.separatorChar + " directory.");
        progressDialog.dismiss();
    }

    /**
     * Mirror of redoVideoTextureChange, working from undoStack. A live match gets the stored
     * transform after its current state is pushed to viewHistory. Otherwise the view is restored
     * at its lastIndex from removedStickerViews and moved to deletedViews. Exceptions also yield
     * false.
     */
    private boolean undoVideoTextureChange() {
       try {
           if (!undoStack.isEmpty() && undoStack.peek() instanceof VideoTextureView) {
               for (int i = 0; i < allViews.size(); i++) {
                   if (undoStack.peek().getTag().equals(allViews.get(i).getTag())) {
                       VideoTextureView videoTex = copyVideoView((VideoTextureView) allViews.get(i));
                       viewHistory.push(videoTex);
                       ((VideoTextureView) allViews.get(i)).setButtonsMatrix(((VideoTextureView) undoStack.peek()).getMatrixValue());
                       ((VideoTextureView) allViews.get(i)).setTextureLeft(((VideoTextureView) undoStack.peek()).getTextureLeft());
                       ((VideoTextureView) allViews.get(i)).setTextureTop(((VideoTextureView) undoStack.peek()).getTextureTop());
                       ((VideoTextureView) allViews.get(i)).setTextureScale(((VideoTextureView) undoStack.peek()).getTextureScale());
                       ((VideoTextureView) allViews.get(i)).setTextureDegree(((VideoTextureView) undoStack.peek()).getTextureDegree());
                       ((VideoTextureView) allViews.get(i)).restoreTransform();
                       onHandlingViewSelected(allViews.get(i));
                       undoStack.pop();
                       return true;
                   }
               }
               if (!removedStickerViews.isEmpty()) {
                   for (int i = 0; i < removedStickerViews.size(); i++) {
                       if (undoStack.peek().getTag().equals(removedStickerViews.get(i).getTag())) {
                           if (removedStickerViews.get(i) instanceof VideoTextureView) {
                               // The snapshot is taken from the stacked view itself, not from the
                               // removedStickerViews entry.
                               VideoTextureView videoTex = copyVideoView((VideoTextureView) undoStack.peek());
                               viewHistory.push(videoTex);
                               deletedViews.add(removedStickerViews.get(i));
                               removedStickerViews.remove(i);
                               ((VideoTextureView) undoStack.peek()).resetPlayer();
                               canvasLayout.addView(undoStack.peek(), ((VideoTextureView) undoStack.peek()).getLastIndex());
                               allViews.add(((VideoTextureView) undoStack.peek()).getLastIndex(), undoStack.peek());
                               onHandlingViewSelected(undoStack.peek());
                               undoStack.pop();
                               return true;
                           }
                       }
                   }
               }
           }
       }catch (Exception e){

       }
        return false;
    }


    private void hideOptionsLayout() {
        if (collapseLayout.getVisibility() == View.VISIBLE) {
            collapseLayout.setVisibility(View.GONE);
            bottomLayout2.setBackgroundResource(ResourceIds.optionsBarBackground);
        }
    }


    private void showSaveFailedMessage() {
        ToastUtils2.showShortToast(this, StringIds.saveFailedMessage);
    }

    /**
     * Replaces the background photo with a solid color. Listeners get onPhotoChanging before the
     * bitmap is swapped.
     */
    private void setBackgroundColor2(int i) {
        onHandlingViewSelected(null);
        hideBottomPanel();
        photoView.getActionListener().onPhotoChanging(photoView);

        Bitmap bgBitmap = null;
        // A value of 0 only triggers a warning; the fill still goes ahead with it.
        if (i == 0) {
            CustomToast.makeText(this, "Error color", 1).show();
        }
        try {
            // A 200x200 bitmap is enough for one flat color. On OutOfMemoryError the retry uses
            // ARGB_4444 at 2 bytes per pixel, which is 80,000 bytes instead of 160,000.
            bgBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            bgBitmap.eraseColor(i);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            // Retry with a lighter bitmap config
            try {
                bgBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444);
                bgBitmap.eraseColor(i);
            } catch (Exception | OutOfMemoryError e3) {
                e3.printStackTrace();
            }
        } finally {
            // The photo is updated only if some bitmap was created, but RomUtils.busy is cleared
            // in every case, failure included.
            if (!(bgBitmap == null || photoView == null)) {
                photoView.setImageBitmap(bgBitmap);
                photoView.setResourcePath(null);
                photoView.setFromNetPhoto(false);
                photoView.setFromTemplate(false);
                photoView.setFromColor(true);
                photoView.updateState(false, 0);
                photoView.setFromFilter(false);
                photoView.setColor(i);
            }
            RomUtils.busy = false;
        }
    }

    /**
     * Listeners are notified before any check, even when the path is null or the file is missing.
     * A null path shows a toast; a missing file returns silently.
     */
    private void setBackgroundFromPath(String imagePath, boolean asOriginal) {
        photoView.getActionListener().onPhotoChanging(photoView);
        if (imagePath == null) {
            CustomToast.makeText(this, "Error, please try again", 1).show();
            return;
        }
        if (!FileUtil.exists(imagePath)) {
            return;
        }
        try {
            Bitmap bitmap = BitmapDecoder.decode(this, imagePath);
            // The decoded image is re-saved as a JPEG with a time-based name under the app's
            // external files directory. That copy, not imagePath, becomes currentPath and the
            // photo's resource path.
            String fileName = System.currentTimeMillis() + "picture.jpg";
            currentPath = getExternalFilesDir("PosterMakeFilterImage").getAbsolutePath() + File.separator + fileName;
            BitmapUtil.saveBitmap(bitmap, currentPath, Bitmap.CompressFormat.JPEG);
            // currentBitmap is updated even when photoView is null.
            currentBitmap = bitmap;
            if (photoView != null) {
                photoView.setImageBitmap(bitmap);
                photoView.setFromNetPhoto(false);
                photoView.setResourcePath(currentPath);
                if (asOriginal) {
                    photoView.setOriginalPath(currentPath);
                }
                photoView.setFromTemplate(false);
                photoView.updateState(false, 0);
                photoView.setFromColor(false);
                photoView.setFromFilter(false);
                RomUtils.busy = false;
                // A removed photo is re-added at index 0, the bottom of the stack, in both
                // canvasLayout and allViews.
                if (!allViews.contains(photoView)) {
                    canvasLayout.addView(photoView, 0);
                    allViews.add(0, photoView);
                }
                editorController.setSelectedState(false);
                bottomPanel.setVisibility(View.GONE);
            }
        } catch (Exception | OutOfMemoryError e) {
            // Decode, save and out-of-memory failures all end here, and RomUtils.busy is left
            // unchanged on this path.
            CustomToast.makeText(this, "Setting background failed", 1).show();
            System.gc();
        }
    }

    /**
     * Clears the highlight of the first PhotoView only.
     */
    private void clearPhotoSelection() {
        if (allViews.size() > 0) {
            for (int i = 0; i < allViews.size(); i++) {
                if (allViews.get(i) instanceof PhotoView) {
                    ((PhotoView) allViews.get(i)).highlighted = false;
                    ((PhotoView) allViews.get(i)).invalidate();
                    return;
                }
            }
        }
    }

    /**
     * Writes every path in MyConstants.recentPaths onto one tall PDF page. The list must not be
     * empty, because get(0) throws otherwise.
     */
    private void exportAsPdf(LoadingDialog progressDialog) {
        boolean flag = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        //check bitmap bound value without loading the bitmap in the memory
        options.inJustDecodeBounds = true;
        // Only the bounds of the first image are read, and they set the page size for all images.
        // For three images where the first is 1080x1920, the page is 1080x5760 and the images
        // start at y = 0, 1920 and 3840.
        BitmapFactory.decodeFile(MyConstants.recentPaths.get(0), options);
        //pdf document object
        PdfDocument pdfDocument = new PdfDocument();
        //page info
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(options.outWidth, options.outHeight * MyConstants.recentPaths.size(), 1).create();
        //create page
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        //get page canvas object
        Canvas canvas = page.getCanvas();
        //if there are multiple bitmap paths then take height according to page
        for (int i = 0; i < MyConstants.recentPaths.size(); i++) {
            Bitmap bitmap = BitmapLoader.loadScaledBitmap(this, MyConstants.recentPaths.get(i));
            // Each image is offset by the first image's height, so the images stack evenly only
            // when they share that height.
            canvas.drawBitmap(bitmap, 0, options.outHeight * i, null);
        }

        pdfDocument.finishPage(page);
        String fileName = "Poster_" + System.currentTimeMillis() + ".pdf";
        String folderName = RomUtils.isXiaomi() ? "Camera" : "PosterMaker";
        // Computed on both branches; after a successful save it also serves the media scan and the
        // share.
        savedFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + folderName + File.separator + fileName;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 (API 29) and above
                flag = ImageCopier.savePdf(this, pdfDocument, fileName, folderName);
            } else {
                // For Android 9 (API 28) and below, use the traditional file API
                File file = new File(savedFilePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                pdfDocument.writeTo(fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                flag = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //close document object
        pdfDocument.close();
        // flag is true only when the write completed; otherwise a failure toast is posted instead
        // of sharing.
        if (flag) {
            MediaScanClient mediaScanClient = new MediaScanClient(getApplicationContext(), savedFilePath);
            File file = new File(savedFilePath);
            // Posting to the main looper keeps the toast and the dialog dismissal on the UI
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> showSaveLocation(file, progressDialog));

            Intent shareIntent = new Intent("android.intent.action.SEND");
            if (Build.VERSION.SDK_INT >= 24) {
                shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, "com.bramerel.collage.photo.grid.fileproviders", file));
            } else {
                shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
            }
            shareIntent.setType("application/pdf");
            shareIntent.putExtra("android.intent.extra.SUBJECT", "Share");
            shareIntent.putExtra("android.intent.extra.TEXT", "");
            // 268435456 is FLAG_ACTIVITY_NEW_TASK. The 1 added below is
            // FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the content URI.
            shareIntent.setFlags(268435456);
            shareIntent.addFlags(1);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showSaveFailedMessage());
        }

    }



    private Bitmap filterBitmap;

    /**
     * Draws currentBitmap through the color matrix. The result is the shared filterBitmap field,
     * so the next call overwrites what an earlier caller received.
     */
    private Bitmap applyColorFilter(ColorMatrix colorMatrix) {
        try {
            // Allocated only on the first call, sized from currentBitmap at that time, in
            // ARGB_4444 to halve memory compared with ARGB_8888. If that allocation runs out of
            // memory, a 200x200 buffer is used instead.
            if (this.filterBitmap == null) {
                this.filterBitmap = Bitmap.createBitmap(this.currentBitmap.getWidth(), this.currentBitmap.getHeight(), Bitmap.Config.ARGB_4444);
            }
        } catch (OutOfMemoryError e) {
            this.filterBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444);
        }
        // The canvas, paint and rectangles are created once and reused; only the color filter is
        // new on each call.
        if (this.canvas == null) {
            this.canvas = new Canvas();
        }
        this.canvas.setBitmap(this.filterBitmap);
        if (this.filterPaint == null) {
            this.filterPaint = new Paint();
        }
        this.filterPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        if (this.filterSrcRect == null) {
            this.filterSrcRect = new Rect();
        }
        this.filterSrcRect.set(0, 0, this.currentBitmap.getWidth(), this.currentBitmap.getHeight());
        if (this.clipRect == null) {
            this.clipRect = new RectF();
        }
        this.clipRect.set(0.0f, 0.0f, (float) this.currentBitmap.getWidth(), (float) this.currentBitmap.getHeight());
        this.canvas.drawBitmap(this.currentBitmap, this.filterSrcRect, this.clipRect, this.filterPaint);
        return this.filterBitmap;
    }

    public Bitmap currentBitmap;
    private boolean addStickerText = false;
    private boolean flagTwo = false;

    private void saveDesignAndFinish() {
        for (int i = 0; i < allViews.size(); i++) {
            View view = allViews.get(i);
            if (view instanceof StickerTextView) {
                StickerTextView textGraph = (StickerTextView) view;
                // Left-aligned texts with a computed width are reset to width 0 and their read
                // text before export.
                if (textGraph.getCalculateTextWidth() > 0 && textGraph.getAlign().equals("left")) {
                    textGraph.setCalculateTextWidth(0);
                    textGraph.setText(textGraph.getReadText());
                }
            }
        }

        // The returned name is used for both the JSON path and the thumbnail path.
        String filename = TemplateExporter.exportPosterZip(allViews, sessionName, this, this.addStickerText, this.flagTwo);
        String path = getExternalFilesDir("PosterMakeUserJson").getAbsolutePath() + File.separator + filename + ".json";
        // Despite its name, fontName holds the thumbnail JPEG path. It is assigned before
        // saveThumbnail() runs.
        fontName = this.getExternalFilesDir("designThumbnail").getAbsolutePath() + File.separator + filename + ".jpg";
        saveThumbnail();
        Intent broadcastIntent = new Intent("receiver_my_design");
        // Restricting the broadcast to this package keeps other apps from receiving it.
        broadcastIntent.setPackage(getPackageName());

        broadcastIntent.putExtra("filename", path);
        broadcastIntent.putExtra("flag", templateName);
        broadcastIntent.putExtra("ratio", ratio);
        broadcastIntent.putExtra("isFromMyDesign", fromMyDesign);
        broadcastIntent.putExtra("share", true);
        broadcastIntent.putExtra("picturePath", picturePath);
        // position is sent only when fromMyDesign is set.
        if (fromMyDesign)
            broadcastIntent.putExtra("position", position);

        sendBroadcast(broadcastIntent);
        finish();

    }


}
