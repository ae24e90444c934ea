package com.telvivo.photolib.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.StreamInformation;
import com.base.common.imageanim.MySeekBarView;
import com.base.common.toast.ToastUtils;
import com.telvivo.photolib.DrawableIds;
import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.editor.EditFragment;
import com.telvivo.photolib.collage.editor.ImageFilterFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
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
import com.telvivo.photolib.collage.photoview.PhotoViewHelper;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ExportHelper;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.elder.TemplateLoadingView;
import com.image.singleselector.ShareActivity;
import com.image.singleselector.file.ImageCopier;
import com.image.singleselector.file.ImageUtil;

import app.picker.util.RomUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener,
        EditFragment.EditListener, ImageFilterFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener,
        CollageMenuFragment.CollageMenuListener, CollageEditFragment.Listener, BottomBarFragment.BottomBarListener,
        SelectionFragment.SelectionListener, EditMenuFragment.EditListener, ImageToolsFragment.ImageToolsListener,
        StickerListener, StickerTextListener, VideoTextureView.VideoActionListener,
        EditToolbarFragment.ToolbarListener, PhotoViewHelper.PhotoCallback, ToolbarFragment.ToolbarListener,
        GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener,
        MaterialFragment2.MaterialCallback {

    private String savedFilePath;
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    public Stack<View> undoStack = new Stack<>();
    public ImageView absorbIcon;
    public ArrayList<StickerView> stickerViews;
    public ArrayList<StickerTextView> stickerTextViews;
    public TemplateLoadingView loadingView;
    public Bitmap previewBitmap;
    public TextView titleText;
    private Canvas canvas;
    public MySeekBarView seekBarView;
    public RatioFrameLayout canvasLayout;
    public FrameLayout loadingOverlay;
    /**
     * Index 0 is not exported by the video loop; the background video stands in for it.
     */
    ArrayList<View> allViews;
    float canvasWidth;
    float canvasHeight;
    String lastPath;
    private WebView webView;
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private PaintFlagsDrawFilter drawFilter;
    private RecyclerView recyclerView;
    private CollageMenuFragment ratioPanel;
    /**
     * Index into ImageUtil.recentPaths of the item currently loaded on the canvas.
     */
    private int counter = 0;
    private ImageToolsFragment imageToolsPanel;
    private boolean isReady = true;
    private ExportHelper exportHelper;
    private boolean hasSaved = false;
    private boolean isGroupSelection = false;
    public Matrix embedMatrix = new Matrix();
    private boolean isEditing2Flag = false;
    private ImageView bottomImage;
    private ImageView iconPrimary;
    private FrameLayout frameContainer;
    private View frameDivider;
    private LinearLayout bottomPanel3;
    private LinearLayout sideToolbar;
    private Handler handler;
    private View maskView;
    public TextView progressText;
    private String templatePath;
    private float[] matrixValues;
    private boolean editFlag;
    private FrameLayout.LayoutParams frameParams;
    private RadioButton localRadio;
    private RadioButton radioButtonA;
    private RadioButton radioButtonB;
    private LinearLayout bottomLayout;
    private ControlButtonView controlButtonView;

    @Override
    public void onPanelClosed() {}

    @Override
    public void onPanelOpened() {}

    public void onScaleChanged(float scale) {}

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private class ImagePickerAdapter extends RecyclerView.Adapter implements ItemSwipeCallback.ItemActionListener {
        @Override
        public void onItemMove(int from, int to) {
            try {
                l(from, to);
            } catch (Exception e) {
            }
        }

        @Override
        public int getItemCount() {
            // Follows ImageUtil.recentPaths directly, so changes to that list need a notify call.
            return ImageUtil.recentPaths.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
            try {
                // decodeOptions is shared by every bind, so options set on it apply to all
                // thumbnails.
                Bitmap bitmap = BitmapFactory.decodeFile(ImageUtil.recentPaths.get(index), PuzzleActivity.this.decodeOptions);
                ((GridItemHolder) holder).imageIcon.setImageBitmap(bitmap);
                ((GridItemHolder) holder).indexText.setText(String.valueOf(index + 1));
                // Only the item at counter shows the badge and the edit container.
                if (PuzzleActivity.this.counter == index) {
                    ((GridItemHolder) holder).badge.setVisibility(View.VISIBLE);
                    ((GridItemHolder) holder).container.setVisibility(View.VISIBLE);
                } else {
                    ((GridItemHolder) holder).badge.setVisibility(View.GONE);
                    ((GridItemHolder) holder).container.setVisibility(View.GONE);
                }
                ((GridItemHolder) holder).imageIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs before the lists and canvas are cleared, and sits outside the try,
                        // so its exceptions are not swallowed.
                        PuzzleActivity.this.saveDesign();
                        try {
                            PuzzleActivity.this.isReady = true;
                            PuzzleActivity.this.onHandlingViewSelected(null);
                            PuzzleActivity.this.hideBottomPanel();
                            PuzzleActivity.this.setCurrentClickView(null);
                            // Updated before notifyDataSetChanged so the rebind moves the badge to
                            // the clicked item.
                            PuzzleActivity.this.counter = index;
                            ImagePickerAdapter.this.notifyDataSetChanged();
                            allViews.removeAll(allViews);
                            stickerViews.removeAll(stickerViews);
                            stickerTextViews.removeAll(stickerTextViews);
                            canvasLayout.removeAllViews();
                            // Both histories are emptied so undo cannot reach views of the
                            // previous item.
                            undoStack.clear();
                            viewHistory.items.clear();
                            PuzzleActivity.this.iconPrimary.setImageResource(DrawableIds.primaryIcon);
                            PuzzleActivity.this.bottomImage.setImageResource(DrawableIds.bottomIcon);
                            PuzzleActivity.this.exportHelper.loadItem(PuzzleActivity.this, index);

                            // isReady stays true for 700 ms after a switch and is then cleared.
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isReady = false;
                                }
                            }, 700);
                        } catch (Exception | Error e) {
                        }

                    }
                });

                ((GridItemHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PuzzleActivity.this.bottomPanel3.setVisibility(View.VISIBLE);
                        // With a single photo the side toolbar is hidden.
                        if (ImageUtil.recentPaths.size() == 1) {
                            PuzzleActivity.this.sideToolbar.setVisibility(View.GONE);
                        } else {
                            PuzzleActivity.this.sideToolbar.setVisibility(View.VISIBLE);
                        }

                    }
                });
            } catch (Exception e) {

            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself. The parent is
            // passed only for layout params.
            View itemView = LayoutInflater.from(PuzzleActivity.this).inflate(LayoutIds.thumbnailItem, parent, false);
            return new GridItemHolder(itemView);
        }

        @Override
        public void onItemSwiped(int position) {}
    }

    private class GridItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageIcon;
        public ImageView badge;
        public TextView indexText;
        public FrameLayout container;

        public GridItemHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(ViewIds.itemImage);
            badge = (ImageView) itemView.findViewById(ViewIds.itemSelectedMark);
            indexText = (TextView) itemView.findViewById(ViewIds.itemIndexText);
            container = (FrameLayout) itemView.findViewById(ViewIds.itemEditLayout);

        }
    }

    public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            try {
                // The listener removes itself only when the container is taller than 290 dp and
                // the child at the visible-child count is visible. Otherwise it runs on every
                // layout pass. If that index is past the last child, getChildAt returns null and
                // the exception is swallowed, keeping the listener registered.
                if (frameContainer.getHeight() > DensityUtil.dp2px(290.0f)) {
                    if (frameDivider != null) {
                        frameDivider.setVisibility(View.GONE);
                    }
                    int visibleItems = countVisibleChildren();
                    if (frameContainer.getChildAt(visibleItems).getVisibility() == View.VISIBLE) {
                        if (frameDivider != null) {
                            frameDivider.setVisibility(View.VISIBLE);
                        }
                        frameContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                } else {
                    if (frameDivider != null) {
                        frameDivider.setVisibility(View.GONE);
                    }
                    if (countVisibleChildren() == 0) {
                        if (frameDivider != null) {
                            frameDivider.setVisibility(View.VISIBLE);
                        }
                        // Only set to true here, never reset.
                        ImageUtil.isSupported = true;
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * The params must hold at least two values. voids[0] is passed to each overlay export and
     * voids[1] selects the branch below. With fewer values the index error is swallowed by the
     * outer catch.
     */
    private class ExportVideoTask extends AsyncTask<Long, Void, Void> {
        private void showSaveError() {
            ToastUtils.makeText(PuzzleActivity.this, "Save error, please clean up disk.", Toast.LENGTH_LONG).show();
        }

        private void deleteTempFiles() {
            FileUtil.deleteDirectory(PuzzleActivity.this.getExternalFilesDir("MakeVideo"));
        }

        @Override
        protected Void doInBackground(Long... voids) {
            try {
                File dir = PuzzleActivity.this.getExternalFilesDir("MakeVideo");
                // The timestamp makes each export's name distinct. The same name is used for the
                // album copy and outputPath.
                String baseName = "Poster_" + System.currentTimeMillis();

                // radioButtonA selects mp4, any other choice gives gif. It is read from the
                // background thread.
                String ext = radioButtonA.isChecked() ? ".mp4" : ".gif";
                // A step that fails keeps the result reached before it and the export goes on.
                int result = 0;


                String out = null;
                long duration = voids[1];
                if (duration > 0) {
                    try {
                        // The background video counts as the first step and the loop skips index
                        // 0. With 3 views, totalSteps is 4: the background sends 25, then i=1
                        // sends 50 and i=2 sends 75. The loop therefore never sends 100.
                        int totalSteps = allViews.size() + 1;
                        String currentPath = makeBackgroundVideo();
                        handler.sendMessage(handler.obtainMessage(1, (int) ((float) 100 / (float) totalSteps), 3));

                        // Each export takes the previous output path and returns a new one, so
                        // allViews order is the order layers are composited in. Views of any other
                        // type leave the path unchanged but still advance the progress.
                        for (int i = 1; i < allViews.size(); i++) {
                            if (allViews.get(i) instanceof StickerTextView) {
                                currentPath = exportTextVideo((StickerTextView) allViews.get(i), currentPath, voids[0]);
                            } else if (allViews.get(i) instanceof StickerView) {
                                currentPath = exportStickerVideo((StickerView) allViews.get(i), currentPath, voids[0]);
                            } else if (allViews.get(i) instanceof VideoTextureView) {
                                currentPath = exportVideoClip((VideoTextureView) allViews.get(i), currentPath);
                            }

                            handler.sendMessage(handler.obtainMessage(1, (int) ((float) ((i + 1) * 100) / (float) totalSteps), 3));
                        }

                        out = dir.getAbsolutePath() + File.separator + baseName + ext;
                        String temp = dir.getAbsolutePath() + File.separator + "temp" + ext;
                        // Two passes: the first writes a fixed "temp" name, and -y overwrites what
                        // an earlier export left there. The second scales to the canvas size
                        // truncated to int at 30 fps. Only the second pass's return code survives
                        // in result.
                        result = FFmpeg.execute(" -i " + currentPath + " -b:v 8000k -y " + temp);
                        result = FFmpeg.execute("-y -i " + temp + " -s " + (int) canvasWidth + "x" + (int) canvasHeight + " -b:v 8000k -r 30 " + out);
                    } catch (Exception e) {
                    }

                } else {
                    try {
                        int totalSteps = allViews.size() + 1;
                        String currentPath = makeBackgroundVideo();
                        handler.sendMessage(handler.obtainMessage(1, (int) ((float) 100 / (float) totalSteps), 3));
                        for (int i = 1; i < allViews.size(); i++) {
                            if (allViews.get(i) instanceof StickerTextView) {
                                currentPath = exportTextVideo((StickerTextView) allViews.get(i), currentPath, voids[0]);
                            } else if (allViews.get(i) instanceof StickerView) {
                                currentPath = exportStickerVideo((StickerView) allViews.get(i), currentPath, voids[0]);
                            } else if (allViews.get(i) instanceof VideoTextureView) {
                                currentPath = exportVideoClip((VideoTextureView) allViews.get(i), currentPath);
                            }

                            handler.sendMessage(handler.obtainMessage(1, (int) ((float) ((i + 1) * 100) / (float) totalSteps), 3));
                        }

                        out = dir.getAbsolutePath() + File.separator + baseName + ext;
                        String temp = dir.getAbsolutePath() + File.separator + "temp" + ext;
                        result = FFmpeg.execute(" -i " + currentPath + " -b:v 8000k -y " + temp);
                        result = FFmpeg.execute("-y -i " + temp + " -s " + (int) canvasWidth + "x" + (int) canvasHeight + " -b:v 8000k -r 30 " + out);
                    } catch (Exception e) {
                    }

                }


                // This device model gets mpeg4 output re-encoded at a fixed size.
                if (radioButtonA.isChecked()) {
                    if (Build.MODEL.equals("SM-G9910") && Build.MANUFACTURER.equals("samsung")) {
                        try {
                            MediaInformation info;
                            info = FFprobe.getMediaInformation(out);
                            // Stream 0 is taken as the video stream.
                            StreamInformation videoStream = (StreamInformation) info.getStreams().get(0);
                            String codecLongName = videoStream.getCodec();
                            if (codecLongName != null && codecLongName.equals("mpeg4")) {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(out);
                                int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                // Landscape gets 1024x576. Portrait and square, where width equals
                                // height, get 576x1024.
                                String size = width > height ? "1024x576" : "576x1024";

                                retriever.release();

                                // The re-encoded file replaces out and the original is deleted.
                                // The album copy below still uses baseName + ext as its name.
                                String newOut = dir.getAbsolutePath() + File.separator + "video_temp_1.mp4";
                                result = FFmpeg.execute(" -y -i " + out + " -s " + size + " -b:v 8000k -r 30 " + newOut);

                                FileUtil.deleteFile(out);
                                out = newOut;
                            }

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // doInBackground is off the UI thread, so the toast is posted to the main looper.
                // On success the target is 99, not 100.
                if (result != 0) {
                    new Handler(Looper.getMainLooper()).post(() -> showSaveError());
                } else {
                    handler.sendMessage(handler.obtainMessage(1, 99, 3));
                }

                // Xiaomi devices save under DCIM/Camera, others under DCIM/PosterMaker.
                String outputPath;
                if (RomUtils.isXiaomi()) {
                    outputPath = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera" + File.separator + (baseName + ext);
                } else {
                    outputPath = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "PosterMaker" + File.separator + (baseName + ext);
                }

                // API 29 and up saves through ImageCopier into a folder matching outputPath's.
                // Below 29 the file is copied straight to outputPath. outputPath is still used for
                // the media notification and the share screen on every version.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (radioButtonA.isChecked()) {
                        if (RomUtils.isXiaomi()) {
                            ImageCopier.saveVideoToAlbum(PuzzleActivity.this, out, (baseName + ext), "Camera");
                        } else {
                            ImageCopier.saveVideoToAlbum(PuzzleActivity.this, out, (baseName + ext), "PosterMaker");
                        }
                    } else {
                        if (RomUtils.isXiaomi()) {
                            ImageCopier.saveGifToAlbum(PuzzleActivity.this, out, (baseName + ext), "Camera");
                        } else {
                            ImageCopier.saveGifToAlbum(PuzzleActivity.this, out, (baseName + ext), "PosterMaker");
                        }

                    }
                } else {

                    FileUtil.copyFile(out, outputPath);

                }

                // localRadio selects which gallery update is used. Both get outputPath.
                if (localRadio.isChecked()) {
                    ImageCopier.notifyMediaStore(PuzzleActivity.this, outputPath);
                } else {
                    ImageCopier.refreshGallery(PuzzleActivity.this, outputPath);
                }

                // Set whenever the code reaches here, including when result is non-zero. If
                // anything above throws, the field keeps its previous value, which is null on the
                // first export.
                PuzzleActivity.this.savedFilePath = outputPath;
            } catch (Exception ex) {

            } catch (OutOfMemoryError error) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voidx) {
            super.onPostExecute(voidx);
            loadingView.stopLoading();
            loadingOverlay.setVisibility(View.GONE);
            if (maskView != null) {
                maskView.setVisibility(View.GONE);
            }
            highlightFirstPhoto();
            Intent intent = new Intent(PuzzleActivity.this, ShareActivity.class);
            intent.putExtra("extra_output", savedFilePath);
            startActivity(intent);
            // Deleting MakeVideo removes out and the temp files. By now the file must already be
            // at outputPath (below API 29) or in the album (API 29 and up).
            new Thread(() -> deleteTempFiles()).start();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingOverlay.setVisibility(View.VISIBLE);
            loadingView.startLoading();
            // Moves the shown progress towards the target in arg1 by steps of arg2.
            handler = new Handler(getMainLooper()) {
                private int currentProgress = 0;

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Worked example: target 25, step 3 goes 0, 3, … 24, then a final step of
                    // min(3, 1) = 1 reaches 25 and the chain stops. Each follow-up step is posted
                    // 300 ms later. Anything above 99 is shown as 99%, so the bar never shows 100.
                    if (currentProgress < msg.arg1) {
                        currentProgress += msg.arg2;
                    }
                    if (currentProgress <= 99) {
                        progressText.setText("" + currentProgress + "%");
                        if (currentProgress < msg.arg1) {
                            sendMessageDelayed(obtainMessage(1, msg.arg1, Math.min(3, ((msg.arg1 - currentProgress)))), (long) 300);
                        }
                    } else {
                        progressText.setText("99%");
                    }
                }
            };
            progressText.setText("0%");
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
    }

    /**
     * Connects on construction, scans once connected and disconnects after the scan completes. A
     * null MIME type lets the scanner infer it from the extension.
     */
    private static class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private String path;
        private MediaScannerConnection scanner;

        public MediaScanClient(Context context, String str) {
            this.path = str;
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.path, null);
        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            this.scanner.disconnect();
        }
    }
}
