package com.telvivo.photolib.collage;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.FreePath.FreePathPiece;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.editor.BackgroundEditFragment;
import com.telvivo.photolib.collage.editor.CollageControlFragment;
import com.telvivo.photolib.collage.editor.ColorPanelFragment2;
import com.telvivo.photolib.collage.editor.EffectFilterFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment2;
import com.telvivo.photolib.collage.editor.EffectTabFragment;
import com.telvivo.photolib.collage.editor.FlipControlFragment;
import com.telvivo.photolib.collage.editor.ImagePickFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.LayoutPickerFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.PickerTabFragment;
import com.telvivo.photolib.collage.editor.SeekBarFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment;
import com.telvivo.photolib.collage.editor.StickerAlphaFragment;
import com.telvivo.photolib.collage.editor.StickerColorFragment;
import com.telvivo.photolib.collage.editor.StickerColorMistFragment;
import com.telvivo.photolib.collage.editor.StickerMoveFragment;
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
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.editor.chosen.StickerAxisFragment;
import com.telvivo.photolib.collage.editor.filter.FilterPanelFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.photoview.PhotoViewController;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.PuzzleHolder;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.elder.utils.BitmapLoader;
import com.image.singleselector.file.ImageCopier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener,
        ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener,
        EditMenuFragment.Listener, BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener, CollageEditFragment.EditListener, CollageMenuFragment.MenuListener, StickerListener, StickerTextListener, VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener, PhotoViewController.ActionListener, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {
    private int pieceCount;
    float targetWidth;
    float targetHeight;
    public View bottomPanel;
    ArrayList<View> allViews;
    private boolean hasPendingChanges;
    public Bitmap currentBitmap;
    private OptionBarFragment absorbController;
    public PuzzleView puzzleView;
    private TemplateFragment fontPanel;
    public TextEditFragment textFragment;
    private MaterialFragment adjustFragment;
    public TextTemplateFragment backgroundFragment;
    private EffectPanelFragment2 adjustHelper;
    private ToolTabsFragment collageFragment;
    public TransparencyFragment colorFragment;
    private View selectedView;
    public EffectPanelFragment shapeFragment;
    public PhotoView photoView;
    private BackgroundEditFragment backgroundEditor;
    private PickerTabFragment embedFragment;
    private EffectFilterFragment colorPickerFragment;
    private PuzzleHolder puzzleHolder;
    private SeekBarFragment adjustPanel;
    private ToolbarFragment alignmentFragment;
    private EffectTabFragment frameFragment;
    public CollageControlFragment collageController;
    private FilterPanelFragment editFilterPanel;
    public FreePathView freePathView;
    public StickerAlphaFragment pageController;
    private LayoutPickerFragment collagePanel;
    public StickerMoveFragment frameController;
    public Bitmap previewBitmap;
    public StickerColorFragment borderColorFragment;
    public StickerAdjustFragment blurController;
    public Bitmap bitmap2;
    public StickerColorMistFragment borderColorPanel;
    private String pendingPath;
    private int selectedPieceIndex;
    public ColorPanelFragment2 adjustFragment2;
    private ImageToolFragment editController;
    private boolean isAuto;
    private VideoTabFragment backgroundFragment2;
    public StickerAxisFragment blurFragment;
    String lastPath;
    public MaterialFragment2 colorPickerFragment2;
    public FlipControlFragment flipController;
    public ToolPanelFragment frameSelector;
    private LinearLayout menuLayout;
    public ImagePickFragment mediaFragment;
    private View overlayView;
    public RatioFrameLayout canvasLayout;
    private LinearLayout optionsLayout;
    private RecyclerView thumbnailList;
    private ControlButtonView controlButtonView;
    private RadioButton optionRadioButton;
    private PhotoPickFragment pickFragment;
    private Bitmap backupBitmap;
    private BottomBarFragment freeFragment;
    public List<Bitmap> pieceBitmaps = new ArrayList<>();
    public int paddingProgress = 0;
    public int cornerProgress = 0;
    public int borderProgress = 0;
    private String[] placeholderColors = {"#f38181", "#fce38a", "#eaffd0", "#95e1d3", "#95b9f1", "#cbacf8", "#e3fe88", "#f195bc",
            "#feaf8b"};
    private List<String> str = new ArrayList<>();
    private List<Boolean> boo = new ArrayList<>();
    private boolean clickState = false;

    private class GridItemHolder extends RecyclerView.ViewHolder {

        public ImageView imageIcon;
        public ImageView badge;
        public TextView indexText;
        public FrameLayout container;

        public GridItemHolder(View itemView) {
            super(itemView);
            imageIcon = itemView.findViewById(ViewIds.item_image);
            badge = itemView.findViewById(ViewIds.item_badge);
            indexText = itemView.findViewById(ViewIds.item_text);
            container = itemView.findViewById(ViewIds.item_container);
        }
    }

    /**
     * Builds one transparent .mov for a video layer by drawing the video over the still frame at
     * framePath. The layer's entry in the animation types picks the filter graph. The frame file
     * is deleted before returning, so callers must not reuse framePath.
     */
    private String makeClip(VideoTextureView videoTextureView, String framePath) {
        String dir = getExternalFilesDir("MakeVideo").getAbsolutePath() + File.separator;
        // The file name holds the layer's index in allViews plus a timestamp, so clips from
        // different layers do not collide.
        String filePath = dir + allViews.indexOf(videoTextureView) + "_" + System.currentTimeMillis() + ".mov";
        String videoPath = videoTextureView.getFilePath();
        // files outside the app's own folders are copied in first
        if (Build.VERSION.SDK_INT >= 29 && !videoPath.contains(getPackageName())) {
            String outPath2 = dir + "String" + System.currentTimeMillis() + ".mp4";
            ImageCopier.copyFile(this, videoPath, outPath2);
            videoPath = outPath2;
        }

        // the ffmpeg command is split on spaces, so the path must not hold any
        if (videoPath.contains(" ")) {
            String outPath2 = dir + "String" + System.currentTimeMillis() + ".mp4";
            FileUtil.copyFile(videoPath, outPath2);
            videoPath = outPath2;
        }
        // Output width of the video in canvas pixels: the view's width divided by viewScale, times
        // the texture's own scale. For example, a width of 540 with viewScale 0.5 and texture
        // scale 1 gives v = 1080. With a video ratio of 16/9, v1 = 607.5 and the diagonal is about
        // 1239.1.
        double v = videoTextureView.getMeasuredWidth() / videoTextureView.viewScale * videoTextureView.getTextureScale();
        double v1 = v / videoTextureView.getVideoRatio();
        double hypot = Math.hypot(v, v1);
        // Rotating with ow=hypot(iw,ih) and oh=ow gives a square output as wide as the frame's
        // diagonal, centred on the picture. Taking half the diagonal off the rotation midpoint
        // gives that square's top-left corner, so the overlay keeps the video centred where it sat
        // on screen at any angle.
        double rotateMidPointX = videoTextureView.getRotateMidPointX() - (Math.hypot(v, v1) / ((double) 2));
        double rotateMidPointY = videoTextureView.getRotateMidPointY() - (Math.hypot(v, v1) / ((double) 2));
        float degree = videoTextureView.getTextureDegree();

        // Every call writes the trimmed or volume-adjusted copy to this one shared name. The -y on
        // those commands lets it overwrite the previous clip's file.
        String outputPath2 = dir + "ClipAndVolume.mp4";
        // Trimming and the flag decide which single pre-pass runs. With neither set, the source
        // (or its copy) goes straight into the overlay step.
        boolean clipAndVolume = videoTextureView.isTrimmed() && videoTextureView.isFlagged();
        boolean volumeOnly = !videoTextureView.isTrimmed() && videoTextureView.isFlagged();
        boolean clipOnly = videoTextureView.isTrimmed() && !videoTextureView.isFlagged();
        if (clipAndVolume) {
            // clip and adjust volume
            String cmd = " -y -ss " + videoTextureView.getClipStartTime() + "ms -to " + videoTextureView.getClipEndTime() + "ms -i " + videoPath + " -af volume=" + videoTextureView.getVolume() + " " + outputPath2;
            // FFmpeg.execute blocks until the command ends, so each pass finishes before the next
            // one reads its output.
            FFmpeg.execute(cmd);
            videoPath = outputPath2;
        } else if (volumeOnly) {
            // just adjust volume
            String cmd = " -y -i " + videoPath + " -af volume=" + videoTextureView.getVolume() + " " + outputPath2;
            FFmpeg.execute(cmd);
            videoPath = outputPath2;
        } else if (clipOnly) {
            // just clip
            String cmd = " -y -ss " + videoTextureView.getClipStartTime() + "ms -to " + videoTextureView.getClipEndTime() + "ms -i " + videoPath + " " + outputPath2;
            FFmpeg.execute(cmd);
            videoPath = outputPath2;
        }

        if (collageController.getAnimationTypes().get(allViews.indexOf(videoTextureView), 0) == 0) { // no animation
            String scale = v + ":-1";

            String scaleAndPivot = "[1:v]scale=" + scale + ",yadif=0:-1:0[scale]; ";
            String rotate = "[scale]rotate=PI/180*" + degree + ":ow='hypot(iw,ih)':oh=ow:c=#00000000,yadif=0:-1:0[overlaid]; ";
            String overlay = "[0:v][overlaid]overlay=" + rotateMidPointX + ":" + rotateMidPointY;

            // qtrle in a .mov container keeps the alpha channel. The transparent rotate fill
            // (c=#00000000) and the alpha fades rely on that when this clip is later laid over
            // other layers.
            String cmd = " -i " + framePath + " -i " + videoPath + " -filter_complex \"" + scaleAndPivot + rotate + overlay + "\" -c:v qtrle -b:v 8000k " + filePath;
            FFmpeg.execute(cmd);
        } else if (8 == collageController.getAnimationTypes().get(allViews.indexOf(videoTextureView), 0)) { // fade in while growing
            // The width grows linearly: at t=0 it is 0.73*v, and at t=6 it is (0.045*6+0.73)*v =
            // v. After six seconds the expression switches to a plain v, so the size does not jump
            // at the switch.
            String scale = "(0.045*t+0.73)*" + v + "," + v + ")'";

            String fadeIn = "[1:v]fade=in:0:d=3000ms:alpha=1[fadeIn]; ";
            // eval=frame makes scale re-read t on every frame. Without it the width would be
            // worked out once and the video would not grow.
            String scaleAndPivot = "[fadeIn]scale='if(lt(t,6)," + scale + ":-1:eval=frame[bigger]; ";
            // Here the rotate output is fixed at the full-size diagonal, not at the current
            // frame's. The square stays one size while the smaller frame grows inside it, centred.
            String rotate = "[bigger]rotate=PI/180*" + degree + ":ow=" + hypot + ":oh=ow:c=#00000000,yadif=0:-1:0[overlaid]; ";
            String overlay = "[0:v][overlaid]overlay=" + rotateMidPointX + "-(w-" + hypot + ")/2:" + rotateMidPointY + "-(h-" + hypot + ")/2";

            String cmd = " -i " + framePath + " -i " + videoPath + " -filter_complex \"" + fadeIn + scaleAndPivot + rotate + overlay + "\" -c:v qtrle -b:v 8000k " + filePath;
            FFmpeg.execute(cmd);
        } else if (9 == collageController.getAnimationTypes().get(allViews.indexOf(videoTextureView), 0)) { // fade in
            String scale = v + ":-1";

            String fadeIn = "[1:v]fade=in:0:d=1660ms:alpha=1[fadeIn]; ";
            String scaleAndPivot = "[fadeIn]scale=" + scale + "[scale]; ";
            String rotate = "[scale]rotate=PI/180*" + degree + ":ow='hypot(iw,ih)':oh=ow:c=#00000000,yadif=0:-1:0[overlaid]; ";
            String overlay = "[0:v][overlaid]overlay=" + rotateMidPointX + ":" + rotateMidPointY;

            String cmd = " -i " + framePath + " -i " + videoPath + " -filter_complex \"" + fadeIn + scaleAndPivot + rotate + overlay + "\" -c:v qtrle -b:v 8000k " + filePath;
            FFmpeg.execute(cmd);
        } else if (10 == collageController.getAnimationTypes().get(allViews.indexOf(videoTextureView), 0)) { // fade in, slide in from the left
            float textureSize = DensityUtil.dpToPx(100.0F);
            String scale = v + ":-1";
            double fadeInTime = 1.3;

            String fadeIn = "[1:v]fade=in:0:d=130ms:alpha=1[fadeIn]; ";
            String scaleAndPivot = "[fadeIn]scale=" + scale + "[scale]; ";
            String rotate = "[scale]rotate=PI/180*" + degree + ":ow='hypot(iw,ih)':oh=ow:c=#00000000,yadif=0:-1:0[overlaid]; ";
            // During the first 1.3 s x runs from rotateMidPointX - 100dp up to rotateMidPointX,
            // and then stays there. At 3x density 100dp is 300 px, so the video moves about 230.8
            // px per second.
            String overlay = "[0:v][overlaid]overlay='if(lt(t," + fadeInTime + ")," + rotateMidPointX + "+" + textureSize + "/" + fadeInTime + "*t-" + textureSize + "," + rotateMidPointX + ")':" + rotateMidPointY;

            String cmd = " -i " + framePath + " -i " + videoPath + " -filter_complex \"" + fadeIn + scaleAndPivot + rotate + overlay + "\" -c:v qtrle -b:v 8000k " + filePath;
            FFmpeg.execute(cmd);
        } else if (11 == collageController.getAnimationTypes().get(allViews.indexOf(videoTextureView), 0)) { // fade in, slide in vertically
            float textureSize = DensityUtil.dpToPx(100.0F);
            String scale = v + ":-1";
            double fadeInTime = 1.3;

            String fadeIn = "[1:v]fade=in:0:d=130ms:alpha=1[fadeIn]; ";
            String scaleAndPivot = "[fadeIn]scale=" + scale + "[scale]; ";
            String rotate = "[scale]rotate=PI/180*" + degree + ":ow='hypot(iw,ih)':oh=ow:c=#00000000,yadif=0:-1:0[overlaid]; ";
            // The same slide on the y axis, starting 100dp below the resting position and moving
            // up to rotateMidPointY when t reaches 1.3 s.
            String overlay = "[0:v][overlaid]overlay=" + rotateMidPointX + ":'if(lt(t," + fadeInTime + ")," + rotateMidPointY + "+" + textureSize + "/-" + fadeInTime + "*t+" + textureSize + "," + rotateMidPointY + ")'";

            String cmd = " -i " + framePath + " -i " + videoPath + " -filter_complex \"" + fadeIn + scaleAndPivot + rotate + overlay + "\" -c:v qtrle -b:v 8000k " + filePath;
            FFmpeg.execute(cmd);
        } else if (12 == collageController.getAnimationTypes().get(allViews.indexOf(videoTextureView), 0)) { // spin in from the left
            int textureSize = videoTextureView.getWidth();
            float r = 0.25f;
            int afterRotate = 2;
            String scale = v + ":-1";

            double fadeInTime = 1.1;

            String scaleAndPivot = "[1:v]scale=" + scale + "[scale]; ";
            // The extra angle is (0.25 - 0.25/1.1*t) * 2 * PI. That is PI/2 (90 degrees) at t=0,
            // and it falls to 0 at t=1.1 s. After that only the view's own angle is left.
            String rotate = "[scale]rotate='if(lt(t," + fadeInTime + "),PI/180*" + degree + "+(-" + r + "/" + fadeInTime + "*t+" + r + ")*" + afterRotate + "*PI,PI/180*" + degree + ")':ow='hypot(iw,ih)':oh=ow:c=#00000000,yadif=0:-1:0[rotate]; ";
            // This slide uses the view's measured width as its distance, so the video starts one
            // full view width to the left of its resting x.
            String overlay = "[0:v][rotate]overlay='if(lt(t," + fadeInTime + ")," + rotateMidPointX + "+" + textureSize + "/" + fadeInTime + "*t-" + textureSize + "," + rotateMidPointX + ")':" + rotateMidPointY;

            String cmd = " -i " + framePath + " -i " + videoPath + " -filter_complex \"" + scaleAndPivot + rotate + overlay + "\" -c:v qtrle -b:v 8000k " + filePath;
            FFmpeg.execute(cmd);
        }

        // The path is returned whether or not any of the FFmpeg commands produced output.
        FileUtil.deleteFile(framePath);

        return filePath;
    }

    /**
     * Adds a 200x200 white photo as the bottom layer. It goes in at index 0 of both canvasLayout
     * and allViews, so the two lists stay in the same order.
     */
    private void addBlankPhotoView() {
        currentBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        currentBitmap.eraseColor(Color.parseColor("#ffffff"));
        photoView = new PhotoView(this);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.setTag(photoView);
        applyFilterBitmap(currentBitmap, false);
        PhotoView view = this.photoView;
        view.setFromColor(true);
        view.setColor(Color.WHITE);
        this.canvasLayout.addView(this.photoView, 0, new FrameLayout.LayoutParams(-1, -1));
        // Posted so that restoreZoom runs after the canvas has laid out the new view.
        canvasLayout.post(new Runnable() {
            @Override
            public void run() {
                restoreZoom();
            }
        });
        allViews.add(0, photoView);
        this.photoView.setActionListener(this);
    }

    private void applyStickerImage(final String str) {
        View view = selectedView;
        if (view instanceof StickerView) {
            // A colour of 0 is treated as unset and replaced with black before the image is
            // applied.
            if (((StickerView) view).getSvgColor() == 0) {
                ((StickerView) selectedView).setSvgColor(Color.parseColor("#000000"));
            }
            Bitmap bitmap = BitmapLoader.decodeFile(this, str);
            if (bitmap != null) {
                ((StickerView) selectedView).setStickerBitmap(bitmap);
                onHandlingViewSelected(selectedView);
                bottomPanel.setVisibility(View.GONE);
                // The control points are synced half a second later, after the sticker has taken
                // its new bitmap. pendingPath is cleared on both the success path and the failure
                // path.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controlButtonView.syncPointsToSticker();
                        if (pendingPath != null) {
                            pendingPath = null;
                        }
                    }
                }, 500);
            } else {
                if (pendingPath != null) {
                    pendingPath = null;
                }
                ToastUtils2.makeText(this, "Add image failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void slideInBottomPanel() {
        // The panel starts one pixel short of the screen height, which puts it below the visible
        // area, and slides up to its resting place in 400 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomPanel, "translationY", ScreenUtil.getScreenHeight() - 1, 0f);
        animator.setDuration(400);
        animator.start();
    }

    private void selectVideoView(VideoTextureView view) {
        onHandlingViewSelected(view);
    }

    private void showToolbarPanel() {
        // The view is made visible first so the slide can be seen. If it has not been laid out
        // yet, its height is 0 and it appears without moving.
        overlayView.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(overlayView, "translationY", overlayView.getHeight(), 0f).setDuration(400).start();
    }

    /**
     * Rebuilds the collage view for a new layout. Index 1 of both canvasLayout and allViews is
     * kept for the collage view, and index 0 for the background photo, so the old collage view is
     * removed from index 1 and the new one is put back there.
     */
    private void setupFreePathLayout(List<Bitmap> pieces, CollageLayoutModel layoutModel, int position) {
        if (puzzleHolder != null) puzzleHolder = null;
        if (puzzleView != null) {
            canvasLayout.removeView(puzzleView);
            puzzleView = null;
            allViews.remove(1);
        } else if (freePathView != null) {
            canvasLayout.removeView(freePathView);
            freePathView = null;
            allViews.remove(1);
        }

        freePathView = new FreePathView(PuzzleActivity.this);
        freePathView.setMarginProgress(borderProgress);
        freePathView.setBorderMargin(borderProgress);
        freePathView.setBorderProgress(paddingProgress);
        freePathView.setOuterBorderPadding(paddingProgress);
        freePathView.setCircleRadius(cornerProgress);
        freePathView.setCornerProgress(cornerProgress);

        // Pieces are reset only when padding, corner and border are all zero.
        if (paddingProgress == 0 && cornerProgress == 0 && borderProgress == 0) {
            freePathView.resetAllPieces();
        }

        // pieceBitmaps, str and boo are parallel lists and must stay the same length. Below, they
        // are grown or shrunk together to match the new layout's piece count.
        pieceCount = pieces.size();
        freePathView.setCollageLayoutModel(layoutModel);
        freePathView.setPosition(position);
        // Images already chosen are kept. Only the new slots take bitmaps from pieces. For
        // example, with 3 existing and a 5-piece layout, pieces 3 and 4 are appended.
        if (pieceBitmaps.size() < pieces.size()) {
            int oldSize = pieceBitmaps.size();
            for (int i = oldSize; i < pieces.size(); i++) {
                if (pieceBitmaps.size() != pieces.size()) {
                    pieceBitmaps.add(pieces.get(i));
                    str.add("ssss");
                    boo.add(true);
                }
            }
        } else if (pieceBitmaps.size() > pieces.size()) {
            int oldSize = pieceBitmaps.size();
            for (int i = oldSize; i > pieces.size(); i--) {
                if (pieceBitmaps.size() != pieces.size()) {
                    pieceBitmaps.remove(i - 1);
                    str.remove(i - 1);
                    boo.remove(i - 1);
                }
            }
        }
        // A slot whose boo entry is true is still a placeholder. It gets a colour from
        // placeholderColors by index, so placeholder slots need an index below 9.
        for (int i = 0; i < pieceBitmaps.size(); i++) {
            freePathView.addPiece(pieceBitmaps.get(i), i);
            if (boo.get(i)) {
                ((FreePathPiece) freePathView.getFreePathPieces().get(i)).setLabel(placeholderColors[i]);
                ((FreePathPiece) freePathView.getFreePathPieces().get(i)).setSelected(true);
            } else {
                ((FreePathPiece) freePathView.getFreePathPieces().get(i)).setSelected(false);
                ((FreePathPiece) freePathView.getFreePathPieces().get(i)).setPieceTag(str.get(i));
            }
        }

        freePathView.setBackgroundColor(Color.parseColor("#ffffff"));
        freePathView.setStringBackColor("#ffffff");

        freePathView.setTag(freePathView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        canvasLayout.addView(freePathView, 1, params);
        freePathView.invalidate();
        onHandlingViewSelected(freePathView);
        allViews.add(1, freePathView);
        collageFragment.refreshTabs();

        // This is read after the add, so the index stored is the view's slot in allViews, which is
        // 1.
        freePathView.setLastIndex(allViews.indexOf(freePathView));
        freePathView.setOnPieceSelectedListener(new FreePathView.OnPieceSelectedListener() {
            @Override
            public void onPieceSelected(int index) {
                selectedPieceIndex = index;
            }

            @Override
            public void onTouchUp() {
                try {
                    onHandlingViewSelected(freePathView);
                    setCurrentClickView(freePathView);
                    if (freePathView.getHandlingPiece() != null) {
                        bitmap2 = freePathView.getHandlingPiece().getBitmap2();
                    }
                    switchFragment(freeFragment);
                } catch (Exception e) {
                }
            }

            @Override
            public void onDragStarted(FreePathView view) {

            }

            @Override
            public void close() {

            }
        });
        // This runs only after the new view has been added and its listener set.
        setDragLocked(true);
    }

    private boolean captureCollageBitmap() {
        Bitmap raw = captureView(canvasLayout);
        boolean ok = true;
        if (raw != null) {
            try {
                if (targetWidth != 0 && targetHeight != 0) {
                    // double the output size until both sides reach 720
                    while (targetWidth < 720.0F || targetHeight < 720.0F) {
                        targetWidth *= 2;
                        targetHeight *= 2;
                    }
                    backupBitmap = Bitmap.createScaledBitmap(raw, (int) targetWidth, (int) targetHeight, true);
                    return ok;
                }
                backupBitmap = Bitmap.createBitmap(raw);
            } catch (Exception | OutOfMemoryError e) {
                try {
                    backupBitmap = Bitmap.createBitmap(raw);
                } catch (Exception | OutOfMemoryError e2) {
                    ok = false;
                }
            }
        } else {
            // A null capture clears backupBitmap but still returns true.
            backupBitmap = null;
        }
        return ok;
    }

    // registers every panel fragment with the fragment container in one transaction
    private void clearFragments() {
        try {
            androidx.fragment.app.r ft = I1().k();
            int containerId = ViewIds.fragment_container;
            ft.b(containerId, textFragment);
            ft.b(containerId, editController);
            ft.b(containerId, adjustFragment);
            ft.b(containerId, fontPanel);
            ft.b(containerId, colorFragment);
            ft.b(containerId, embedFragment);
            ft.b(containerId, colorPickerFragment);
            ft.b(containerId, adjustHelper);
            ft.b(containerId, adjustPanel);
            ft.b(containerId, collagePanel);
            ft.b(containerId, collageFragment);
            ft.b(containerId, frameFragment);
            ft.b(containerId, editFilterPanel);
            ft.b(containerId, alignmentFragment);
            ft.b(containerId, collageController);
            ft.b(containerId, pageController);
            ft.b(containerId, frameController);
            ft.b(containerId, borderColorFragment);
            ft.b(containerId, blurController);
            ft.b(containerId, borderColorPanel);
            ft.b(containerId, adjustFragment2);
            ft.b(containerId, backgroundFragment2);
            ft.b(containerId, absorbController);
            ft.b(containerId, backgroundEditor);
            ft.b(containerId, backgroundFragment);
            ft.b(containerId, blurFragment);
            ft.b(containerId, colorPickerFragment2);
            ft.b(containerId, flipController);
            ft.b(containerId, frameSelector);
            ft.b(containerId, shapeFragment);
            ft.b(containerId, mediaFragment);
            ft.n(textFragment);
            ft.n(editController);
            ft.n(adjustFragment);
            ft.n(fontPanel);
            ft.n(colorFragment);
            ft.n(embedFragment);
            ft.n(colorPickerFragment);
            ft.n(adjustHelper);
            ft.n(adjustPanel);
            ft.n(collagePanel);
            ft.n(collageFragment);
            ft.n(frameFragment);
            ft.n(editFilterPanel);
            ft.n(alignmentFragment);
            ft.n(collageController);
            ft.n(pageController);
            ft.n(frameController);
            ft.n(borderColorFragment);
            ft.n(blurController);
            ft.n(borderColorPanel);
            ft.n(adjustFragment2);
            ft.n(backgroundFragment2);
            ft.n(absorbController);
            ft.n(backgroundEditor);
            ft.n(backgroundFragment);
            ft.n(blurFragment);
            ft.n(colorPickerFragment2);
            ft.n(flipController);
            ft.n(frameSelector);
            ft.n(shapeFragment);
            ft.n(mediaFragment);
            ft.h();
        } catch (Exception e) {
        }
    }

    private File createTempImageFile() {
        File dir = getExternalCacheDir();
        // Only the path is built here. No file is created on disk.
        String name = "TEMP_IMG_" + System.currentTimeMillis() + ".jpg";
        return new File(dir, name);
    }
}
