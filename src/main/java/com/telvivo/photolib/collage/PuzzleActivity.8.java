package com.telvivo.photolib.collage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.base.common.loading.LoadingDialog;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.collage.editor.EffectPanelFragment2;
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
import com.telvivo.photolib.collage.photoview.PhotoViewHelper;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.elder.utils.BitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Positions in allViews key the per-view effect types kept by fontStickerFragment and also prefix
 * exported clip names. Any reorder or removal in allViews has to be mirrored in those effect
 * types, as deleteSelectedView does.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener, TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener, BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener, CollageEditFragment.EditListener, CollageMenuFragment.MenuListener, StickerListener, StickerTextListener, VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener, PhotoViewHelper.PhotoViewListener, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {
    private ImageView stickerBottomLabel;
    public View layerDownLabel;
    public ArrayList<StickerView> stickerViews;
    public ArrayList<StickerTextView> stickerTextViews;
    private ArrayList<VideoTextureView> videoViews;
    ArrayList<View> allViews;
    private List<View> deletedViews;
    private List<View> removedStickerViews;
    public Bitmap currentBitmap;
    public String currentPath;
    private PaintFlagsDrawFilter drawFilter;
    public PuzzleView borderView;
    private FrameLayout frameContainer;
    private boolean borderVisible;
    private View selectedView;
    public PhotoView photoView;
    private Bitmap cameraBitmap;
    public Stack<View> undoStack = new Stack<>();
    public EffectPanelFragment2 fontStickerFragment;
    public FreePathView freePathView;
    private LinearLayout toolbarLayout;
    public LinearLayout bottomLayout;
    private int selectedPieceIndex;
    private boolean isVisible;
    private FrameLayout.LayoutParams layoutParams;
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    String lastPath;
    private LinearLayout bottomLayout2;
    private ImageView backgroundImage;
    public RatioFrameLayout canvasLayout;
    private RecyclerView recyclerView;
    private ControlButtonView controlButtonView;
    private RadioButton radioButton;
    public StickerTextView currentTextView;
    public ZoomGroup zoomGroup;
    private ImageView shapeLabel;

    private void resetIcons() {
        stickerBottomLabel.setImageResource(ResourceIds.stickerIconRes);
        shapeLabel.setImageResource(ResourceIds.shapeIconRes);
    }

    /**
     * Shows the toolbar while at least one VideoTextureView is on the canvas or any effect is
     * still set. Any exception leaves the current visibility as it was.
     */
    private void updateToolbarVisibility() {

        try {
            boolean noVideoViews = true;
            for (int i = 0; i < allViews.size(); i++) {
                if (allViews.get(i) instanceof VideoTextureView) {
                    noVideoViews = false;
                    break;
                }
            }
            if (!noVideoViews || !fontStickerFragment.isAllEffectsCleared()) {
                toolbarLayout.setVisibility(View.VISIBLE);
            } else {
                toolbarLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * cameraBitmap is replaced by a scaled copy of the whole original. For example, 1000x800 with
     * factors 0.5, 0.5 gives 500x400.
     */
    private void scaleSourceBitmap(float scaleX, float scaleY) {
        Bitmap desBit = Bitmap.createBitmap(cameraBitmap.getWidth(), cameraBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        int width = desBit.getWidth();
        int height = desBit.getHeight();
        Canvas canvas = new Canvas(desBit);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        cameraBitmap = Bitmap.createBitmap(cameraBitmap, 0, 0, width, height, matrix, true);
        canvas.drawBitmap(cameraBitmap, new Rect(0, 0, cameraBitmap.getWidth(), cameraBitmap.getHeight()), new Rect(0, 0, width, height), null);
    }

    private void broadcastTextStyle() {

        // Only valid while selectedView is a StickerTextView; any other type throws
        // ClassCastException here.
        final StickerTextView textView = (StickerTextView) selectedView;
        Intent intent = new Intent("receiver_updatetextfragment");
        // Limits delivery to receivers in this app's package. The extra keys below must match the
        // names the receiver reads.
        intent.setPackage(getPackageName());
        intent.putExtra("align", textView.getAlign());
        intent.putExtra("isBold", textView.getIsBold());
        intent.putExtra("isUnderLine", textView.getIsUnderLine());
        intent.putExtra("isDeleteLine", textView.getIsDeleteLine());
        intent.putExtra("skewX", textView.getSkewX());
        intent.putExtra("fontSize", textView.getFontSize());
        intent.putExtra("letterSpacing", textView.getLetterSpacing());
        intent.putExtra("spacingMult", textView.getspacingMult());
        intent.putExtra("shadowRadius", textView.getShadowRadius());
        intent.putExtra("shadowX", textView.getShadowX());
        intent.putExtra("shadowY", textView.getShadowY());
        intent.putExtra("shadowColor", textView.getShadowColor());
        intent.putExtra("strokeSize", textView.getStrokeSize());
        intent.putExtra("strokeColor", textView.getStrokeColor());
        intent.putExtra("bendingValue", textView.getBendingValue());
        intent.putExtra("bendingValueOffsetX", textView.getBendingOffsetXValue());
        intent.putExtra("bendingValueOffsetY", textView.getBendingOffsetYValue());
        intent.putExtra("backgroundColor", textView.getTextBackgroundColor());
        intent.putExtra("backgroundAlpha", textView.getTextBackgroundAlpha());
        intent.putExtra("bgCornerRadius", textView.getTextBgCornerRadius());
        sendBroadcast(intent);


    }

    private void resetZoom() {
        zoomGroup.fitToScreen();
    }

    private void resetBackground() {
        restoreRatio();
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.WHITE);

    }

    private void restoreZoom() {
        zoomGroup.fitToScreen();
    }

    /**
     * The timestamp prefix gives each save its own file name; currentPath then points at the
     * latest file.
     */
    private void saveCurrentBitmap() {
        String picName = System.currentTimeMillis() + "picture.png";
        currentPath = getExternalFilesDir("PosterMakerLocalImage").getAbsolutePath() + File.separator + picName;
        BitmapUtil.save(currentBitmap, currentPath, Bitmap.CompressFormat.PNG);
    }

    /**
     * Overlays one text view onto the clip at videoPath and returns the new .mov path. videoPath
     * is deleted before returning, so callers must pass a file they no longer need.
     */
    private String exportTextVideo(StickerTextView stickerView, String videoPath, long maxDuration) {
        String folder = getExternalFilesDir("MakeVideo").getAbsolutePath() + File.separator;
        String result = folder + allViews.indexOf(stickerView) + "_" + System.currentTimeMillis() + ".mov";
        String backgroundImage1 = folder + stickerView.getClass().getSimpleName() + System.currentTimeMillis() + ".png";
        // ARGB_4444 uses half the memory of ARGB_8888 at lower colour depth. The bitmap covers the
        // whole view, so draw() lands at view coordinates.
        Bitmap stickerBitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(stickerBitmap);
        canvas.setDrawFilter(drawFilter);
        stickerView.draw(canvas);

        // Effect types are looked up by this view's position in allViews. A missing entry reads as
        // 0, which overlays the full, uncropped view at 0:0.
        if (fontStickerFragment.getEffectTypes().get(allViews.indexOf(stickerView), 0) == 0) {
            BitmapUtil.save(stickerBitmap, backgroundImage1, Bitmap.CompressFormat.PNG);
            // qtrle in a .mov keeps the alpha channel.
            FFmpeg.execute(" -i " + videoPath + " -i " + backgroundImage1 + " -filter_complex overlay=0:0  -c:v qtrle -b:v 8000k -r 30 " + result);
        } else {
            // crop the area the rotated text can cover, clamped to the view bounds
            double stickerSize = Math.hypot(stickerView.getRealTextWidth(), stickerView.getRealTextHeight());
            // Example: a 300x400 text gives a 500 square crop. With a 1080 wide bitmap and a
            // midpoint x of 1000, x is 750 and wi is trimmed to 330, so the crop stays inside the
            // bitmap.
            int x = (int) Math.min(stickerBitmap.getWidth() - 1, Math.max(0, stickerView.getRotateMidpointX() - stickerSize / 2));
            int y = (int) Math.min(stickerBitmap.getHeight() - 1, Math.max(0, stickerView.getRotateMidpointY() - stickerSize / 2));
            int wi = x + stickerSize > stickerBitmap.getWidth() ? stickerBitmap.getWidth() - x : (int) stickerSize;
            int hi = y + stickerSize > stickerBitmap.getHeight() ? stickerBitmap.getHeight() - y : (int) stickerSize;
            // createBitmap throws on a zero width or height, hence the floor of 1.
            wi = Math.max(wi, 1);
            hi = Math.max(hi, 1);
            BitmapUtil.save(Bitmap.createBitmap(stickerBitmap, x, y, wi, hi),
                    backgroundImage1, Bitmap.CompressFormat.PNG);
            if (8 == fontStickerFragment.getEffectTypes().get(allViews.indexOf(stickerView), 0)) {
                // Effect 8 fades in over 3 s and grows from 0.73 of stickerSize by 0.045 per
                // second. It reaches 0.73 + 0.045 * 6 = 1.0 at t = 6, so there is no jump when the
                // scaling stops. The overlay offset recentres the growing image on the crop.
                // Because -loop 1 makes the still image endless, -t bounds the output to
                // maxDuration.
                FFmpeg.execute(" -i " + videoPath +
                        " -loop 1 -i " + backgroundImage1 + " -filter_complex \"[1:v]fade=in:0:d=3000ms:alpha=1[fadeIn]; " +
                        "[fadeIn]scale='if(lt(t,6),(0.045*t+0.73)*" + stickerSize + "," + stickerSize + ")':-1:eval=frame[bigger]; " +
                        "[0:v][bigger]overlay=" + x + "-(w-" + stickerSize + ")/2:" + y + "-(h-" + stickerSize + ")/2" +
                        "\" -c:v qtrle -b:v 8000k -t " + maxDuration + "ms " + result);
            } else if (9 == fontStickerFragment.getEffectTypes().get(allViews.indexOf(stickerView), 0)) {
                // Effect 9 is a 1.66 s fade-in at the crop position.
                FFmpeg.execute(" -i " + videoPath +
                        " -loop 1 -i " + backgroundImage1 + " -filter_complex \"[1:v]fade=in:0:d=1660ms:alpha=1[fadeIn]; " +
                        "[0:v][fadeIn]overlay=" + x + ":" + y + "" +
                        "\" -c:v qtrle -b:v 8000k -t " + maxDuration + "ms " + result);
            } else if (10 == fontStickerFragment.getEffectTypes().get(allViews.indexOf(stickerView), 0)) {
                float value = DensityUtil.dpToPx(100.0F);
                // Effect 10 slides in from the left: x starts at x - value (100 dp in pixels) and
                // reaches x at t = 1.3 s.
                FFmpeg.execute(" -i " + videoPath +
                        " -loop 1 -i " + backgroundImage1 + " -filter_complex \"[1:v]fade=in:0:d=130ms:alpha=1[fadeIn]; " +
                        "[0:v][fadeIn]overlay='if(lt(t,1.3)," + x + "+" + value + "/1.3*t-" + value + "," + x + ")':" + y + "" +
                        "\" -c:v qtrle -b:v 8000k -t " + maxDuration + "ms " + result);
            } else if (11 == fontStickerFragment.getEffectTypes().get(allViews.indexOf(stickerView), 0)) {
                float value = DensityUtil.dpToPx(100.0F);
                // Effect 11 slides up: y starts at y + value and reaches y at t = 1.3 s.
                FFmpeg.execute(" -i " + videoPath +
                        " -loop 1 -i " + backgroundImage1 + " -filter_complex \"[1:v]fade=in:0:d=130ms:alpha=1[fadeIn]; " +
                        "[0:v][fadeIn]overlay=" + x + ":'if(lt(t,1.3)," + y + "+" + value + "/-1.3*t+" + value + "," + y + ")'" +
                        "\" -c:v qtrle -b:v 8000k -t " + maxDuration + "ms " + result);
            } else if (12 == fontStickerFragment.getEffectTypes().get(allViews.indexOf(stickerView), 0)) {
                int width = stickerView.getWidth();
                // Effect 12 starts a quarter turn rotated and unwinds to 0 over 1.1 s while
                // sliding in from x - width. The rotate fill colour is fully transparent, so the
                // corners do not cover the video.
                FFmpeg.execute(" -i " + videoPath +
                        " -loop 1 -i " + backgroundImage1 + " -filter_complex \"[1:v]rotate='if(lt(t,1.1),(-0.25/1.1*t+0.25)*2*PI,0)'" +
                        ":c=#00000000,yadif=0:-1:0[rotate]; " +
                        "[0:v][rotate]overlay='if(lt(t,1.1)," + x + "+" + width + "/1.1*t-" + width + "," + x + ")':" + y + "" +
                        "\" -c:v qtrle -b:v 8000k -t " + maxDuration + "ms " + result);

            } else {
                // animated text effect: capture frames at ~30 fps and encode them into an overlay clip
                System.gc();
                String pngName = stickerView.getClass().getSimpleName() + System.currentTimeMillis() + '_';
                String framePath = null;
                int index = allViews.indexOf(stickerView);
                int size = fontStickerFragment.computeEffectSize(stickerView.getText().length(), index);
                List<Bitmap> bitmaps = new ArrayList<>();
                // Posted to the main looper, so the panel change runs on the main thread while
                // this loop keeps drawing from the calling thread.
                new Handler(getMainLooper()).post(() -> {
                    setPanelPage(index);
                });
                // Each of the size frames is captured by redrawing the live view, so the frames
                // follow whatever animation the view is playing.
                for (int i = 0; i < size; i++) {
                    long time = System.currentTimeMillis();
                    stickerBitmap.eraseColor(Color.TRANSPARENT);
                    stickerView.draw(canvas);
                    bitmaps.add(Bitmap.createBitmap(stickerBitmap, x, y, wi, hi));
                    try {
                        // Sleeps out the rest of a 33 ms slot. If drawing took longer, the
                        // argument is negative, sleep throws IllegalArgumentException, and the
                        // next frame starts at once.
                        Thread.sleep(33 - System.currentTimeMillis() + time);
                    } catch (InterruptedException e) {
                    } catch (IllegalArgumentException e) {
                    }
                }
                // All frames stay in memory until capture ends; they are then written and recycled
                // one by one.
                for (int i = 0; i < bitmaps.size(); i++) {
                    framePath = folder + pngName + i + ".png";
                    BitmapUtil.save(bitmaps.get(i), framePath, Bitmap.CompressFormat.PNG);
                    bitmaps.get(i).recycle();
                }
                bitmaps.clear();
                System.gc();
                // %1d matches the unpadded indices written above, starting at 0.
                framePath = folder + pngName + "%1d.png";
                // backgroundImage1 is reused here as the path of the intermediate frame clip.
                backgroundImage1 = folder + "Temp_" + System.currentTimeMillis() + ".mov";
                FFmpeg.execute(" -f image2 -r 30 -i " + framePath + " -c:v qtrle -b:v 8000k -r 30 " + backgroundImage1);
                // Overlays the frame clip at the crop origin x, y.
                FFmpeg.execute(" -i " + videoPath + " -i " + backgroundImage1 + " -filter_complex overlay=" + x + ":" + y + " " + "-c:v qtrle -b:v 8000k " + result);
            }
        }
        FileUtil.delete(videoPath);

        return result;
    }

    /**
     * The bitmap is loaded on the calling thread while the dialog shows. A null result dismisses
     * the dialog and stops; otherwise finishImageProcessing takes over on a new thread together
     * with the dialog.
     */
    private void processImageAsync(String imagePath) {
        final Dialog loadingDialog = new LoadingDialog(this);

        loadingDialog.show();

        final Bitmap bitmap = BitmapLoader.load(this, imagePath);
        if (bitmap == null) {
            loadingDialog.dismiss();
            return;
        }
        new Thread(() -> finishImageProcessing(imagePath, bitmap, loadingDialog)).start();

    }

    /**
     * Same flow as exportTextVideo, for a StickerView and without the frame-capture branch.
     * videoPath is deleted before returning.
     */
    private String exportStickerVideo(StickerView stickerView, String videoPath, long maxDuration) {
        String folder = getExternalFilesDir("MakeVideo").getAbsolutePath() + File.separator;
        String result = folder + allViews.indexOf(stickerView) + "_" + System.currentTimeMillis() + ".mov";
        String backgroundImage1 = folder + stickerView.getClass().getSimpleName() + System.currentTimeMillis() + ".png";
        Bitmap stickerBitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(stickerBitmap);
        canvas.setDrawFilter(drawFilter);
        stickerView.draw(canvas);

        if (fontStickerFragment.getEffectTypes().get(allViews.indexOf(stickerView), 0) == 0) {
            BitmapUtil.save(stickerBitmap, backgroundImage1, Bitmap.CompressFormat.PNG);
            FFmpeg.execute(" -i " + videoPath + " -i " + backgroundImage1 + " -filter_complex overlay=0:0  -c:v qtrle -b:v 8000k -r 30 " + result);
        } else {
            // crop the area the rotated sticker can cover, clamped to the view bounds
            double stickerSize = Math.hypot(stickerView.getRealStickerWidth(), stickerView.getRealStickerHeight());
            int x = (int) Math.min(stickerBitmap.getWidth() - 1, Math.max(0, stickerView.getRotationMidPointX() - stickerSize / 2));
            int y = (int) Math.min(stickerBitmap.getHeight() - 1, Math.max(0, stickerView.getRotationMidPointY() - stickerSize / 2));
            int wi = x + stickerSize > stickerBitmap.getWidth() ? stickerBitmap.getWidth() - x : (int) stickerSize;
            int hi = y + stickerSize > stickerBitmap.getHeight() ? stickerBitmap.getHeight() - y : (int) stickerSize;
            wi = Math.max(wi, 1);
            hi = Math.max(hi, 1);
            BitmapUtil.save(Bitmap.createBitmap(stickerBitmap, x, y, wi, hi),
                    backgroundImage1, Bitmap.CompressFormat.PNG);
            if (8 == fontStickerFragment.getEffectTypes().get(allViews.indexOf(stickerView), 0)) {
                FFmpeg.execute(" -i " + videoPath +
                        " -loop 1 -i " + backgroundImage1 + " -filter_complex \"[1:v]fade=in:0:d=3000ms:alpha=1[fadeIn]; " +
                        "[fadeIn]scale='if(lt(t,6),(0.045*t+0.73)*" + stickerSize + "," + stickerSize + ")':-1:eval=frame[bigger]; " +
                        "[0:v][bigger]overlay=" + x + "-(w-" + stickerSize + ")/2:" + y + "-(h-" + stickerSize + ")/2" +
                        "\" -c:v qtrle -b:v 8000k -t " + maxDuration + "ms " + result);
            } else if (9 == fontStickerFragment.getEffectTypes().get(allViews.indexOf(stickerView), 0)) {
                FFmpeg.execute(" -i " + videoPath +
                        " -loop 1 -i " + backgroundImage1 + " -filter_complex \"[1:v]fade=in:0:d=1660ms:alpha=1[fadeIn]; " +
                        "[0:v][fadeIn]overlay=" + x + ":" + y + "" +
                        "\" -c:v qtrle -b:v 8000k -t " + maxDuration + "ms " + result);
            } else if (10 == fontStickerFragment.getEffectTypes().get(allViews.indexOf(stickerView), 0)) {
                float value = DensityUtil.dpToPx(100.0F);
                FFmpeg.execute(" -i " + videoPath +
                        " -loop 1 -i " + backgroundImage1 + " -filter_complex \"[1:v]fade=in:0:d=130ms:alpha=1[fadeIn]; " +
                        "[0:v][fadeIn]overlay='if(lt(t,1.3)," + x + "+" + value + "/1.3*t-" + value + "," + x + ")':" + y + "" +
                        "\" -c:v qtrle -b:v 8000k -t " + maxDuration + "ms " + result);
            } else if (11 == fontStickerFragment.getEffectTypes().get(allViews.indexOf(stickerView), 0)) {
                float value = DensityUtil.dpToPx(100.0F);
                FFmpeg.execute(" -i " + videoPath +
                        " -loop 1 -i " + backgroundImage1 + " -filter_complex \"[1:v]fade=in:0:d=130ms:alpha=1[fadeIn]; " +
                        "[0:v][fadeIn]overlay=" + x + ":'if(lt(t,1.3)," + y + "+" + value + "/-1.3*t+" + value + "," + y + ")'" +
                        "\" -c:v qtrle -b:v 8000k -t " + maxDuration + "ms " + result);
            } else if (12 == fontStickerFragment.getEffectTypes().get(allViews.indexOf(stickerView), 0)) {
                int width = stickerView.getWidth();
                FFmpeg.execute(" -i " + videoPath +
                        " -loop 1 -i " + backgroundImage1 + " -filter_complex \"[1:v]rotate='if(lt(t,1.1),(-0.25/1.1*t+0.25)*2*PI,0)'" +
                        ":c=#00000000,yadif=0:-1:0[rotate]; " +
                        "[0:v][rotate]overlay='if(lt(t,1.1)," + x + "+" + width + "/1.1*t-" + width + "," + x + ")':" + y + "" +
                        "\" -c:v qtrle -b:v 8000k -t " + maxDuration + "ms " + result);

            }
        }
        FileUtil.delete(videoPath);

        return result;
    }

    /**
     * Removes the selected view from the canvas. It records a copy in viewHistory with the view's
     * former position in allViews, so the view can be put back at that position.
     */
    private void deleteSelectedView() {

        borderVisible = false;
        hideBottomPanelAndClear();
        layerDownLabel.setVisibility(View.GONE);
        if (selectedView instanceof StickerTextView) {
            // Every deletion empties undoStack and removedStickerViews before the copy is pushed.
            undoStack.clear();
            removedStickerViews.clear();
            viewHistory.push(copyStickerText((StickerTextView) selectedView));
            ((StickerTextView) viewHistory.peek()).setLastIndex(allViews.indexOf(selectedView));
            deletedViews.add(viewHistory.peek());
            stickerTextViews.remove(selectedView);
        } else if (selectedView instanceof StickerView) {

            undoStack.clear();
            removedStickerViews.clear();
            // Graph stickers drawn as SVG, other graph stickers and plain stickers each go through
            // their own copy method.
            if (((StickerView) selectedView).isFromGraph()&&((StickerView) selectedView).isDrawSvg()) {
                viewHistory.push(copyMovingSticker((StickerView) selectedView));
            } else if (((StickerView) selectedView).isFromGraph()&&!((StickerView) selectedView).isDrawSvg()) {
                viewHistory.push(copySticker((StickerView) selectedView));
            } else {
                viewHistory.push(copyPlainSticker((StickerView) selectedView));
            }
            ((StickerView) viewHistory.peek()).setLastIndex(allViews.indexOf(selectedView));
            ((StickerView) viewHistory.peek()).setDelete(true);
            deletedViews.add(viewHistory.peek());
            stickerViews.remove(selectedView);
        } else if (selectedView instanceof VideoTextureView) {
            undoStack.clear();
            removedStickerViews.clear();
            viewHistory.push(copyVideoView((VideoTextureView) selectedView));
            ((VideoTextureView) viewHistory.peek()).setLastIndex(allViews.indexOf(selectedView));
            deletedViews.add(viewHistory.peek());
            videoViews.remove(selectedView);
            ((VideoTextureView) viewHistory.peek()).release();
        } else if (selectedView instanceof FreePathView) {
            undoStack.clear();
            removedStickerViews.clear();
            viewHistory.push(cloneFreePathView((FreePathView) selectedView));
            ((FreePathView) viewHistory.peek()).setLastIndex(allViews.indexOf(selectedView));
            ((FreePathView) viewHistory.peek()).setDelete(true);
            deletedViews.add(viewHistory.peek());
        } else if (selectedView instanceof PhotoView) {
            // A PhotoView is handed to its listener, and it is still removed from canvasLayout and
            // allViews below.
            photoView.getActionListener().onPhotoViewDeleted(photoView);
        }
        if (selectedView != null) {
            ArraySet<Integer> selectedIndexes = fontStickerFragment.getSelectedIndexes();
            SparseIntArray effectTypes = fontStickerFragment.getEffectTypes();
            // shift the effect types of the following views down by one slot
            for (int i = allViews.indexOf(selectedView); i < allViews.size(); i++) {
                selectedIndexes.add(i);
                effectTypes.put(i, effectTypes.get(i + 1, 0));
            }
            effectTypes.removeAt(effectTypes.size() - 1);
            canvasLayout.removeView(selectedView);
            allViews.remove(selectedView);
        }
        // Clears the field that referenced the removed view, so later code sees null rather than a
        // detached view.
        if (selectedView == borderView) {
            borderView = null;
        } else if (selectedView == freePathView) {
            freePathView = null;
        }
        frameContainer.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        selectedView = null;
        onHandlingViewSelected(null);
        resetIcons();
        showGroupPanel();

    }

    private void refreshCurrentText() {
        onTextDeleted(currentTextView);
        onOptionN();
        setCurrentClickView(currentTextView);
    }

}
