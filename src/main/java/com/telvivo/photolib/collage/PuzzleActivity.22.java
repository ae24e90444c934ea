package com.telvivo.photolib.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.telvivo.photolib.Drawables;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.collage.editor.EditPanelFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.editor.chosen.AdjustFragment;
import com.telvivo.photolib.collage.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.photoview.PhotoViewController;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.BitmapUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import java.util.ArrayList;

public class PuzzleActivity extends BaseCommonActivity implements  View.OnClickListener,
    TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener,
        ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener,
        ImageToolsFragment.ImageToolsListener, BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener,
        CollageEditFragment.EditListener, CollageMenuFragment.MenuListener, AdjustFragment.AdjustListener,
        StickerListener, StickerTextListener,
        VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener, PhotoViewController.ActionListener,
        ToolbarFragment.ToolbarListener, GroupFragment.GroupListener,
        OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener,
        MaterialFragment2.MaterialCallback {

    public View bottomPanel;
    public FreePathView freePathView;
    public TextView titleText;
    private LinearLayout bottomLayout2;
    public EditPanelFragment panelFragment;
    public EffectPanelFragment effectPanelFragment;
    private ToolbarFragment alignmentFragment;
    private RadioButton radioButton;

    public PhotoView photoView;
    public RatioFrameLayout canvasLayout;
    private ControlButtonView controlButtonView;
    ArrayList<View> allViews;
    private RecyclerView recyclerView;
    private View selectedView;

    public void mirrorSticker2() {
        if(selectedView instanceof StickerView) {

            if(((StickerView) selectedView).isMovingEmbed()) {
                Bitmap sourceBitmap = ((StickerView) selectedView).getEmbedBitmap();
                Matrix sourceMatrix = ((StickerView) selectedView).getEmbedMatrix();

                Matrix matrix = new Matrix();
                matrix.setScale(1, -1);

                // A scale of (1, -1) turns the bitmap upside down at the same size. The result is
                // a new bitmap, and the embed is resized to it.
                Bitmap newBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                ((StickerView) selectedView).resizeToBitmap(newBitmap);
                ((StickerView) selectedView).setEmbedMatrix(sourceMatrix);
            } else {
                // This toggles the flag, so mirroring twice returns to the unflipped state.
                if (((StickerView) selectedView).getIsVerticalMirror()) {
                    ((StickerView) selectedView).setIsVerticalMirror(false);
                } else {
                    ((StickerView) selectedView).setIsVerticalMirror(true);
                }

                // Undo the sticker's rotation, flip vertically, then rotate back.
                float centerX = ((StickerView) selectedView).getRotationMidPointX();
                float centerY = ((StickerView) selectedView).getRotationMidPointY();
                float[] pointList = ((StickerView) selectedView).getPoints();
                double deltaX = pointList[2] - pointList[0];
                double deltaY = pointList[3] - pointList[1];
                // The angle comes from the sticker's first edge, from point (0,1) to point (2,3).
                // An edge from (0,0) to (10,10) gives atan2(10, 10), which is 45 degrees. The
                // matrix is rotated back by that angle, flipped, then rotated forward again, so
                // the flip follows the sticker's own axis rather than the screen's.
                double radianValue = Math.atan2(deltaY, deltaX);
                ((StickerView) selectedView).getStickerMatrix().postRotate(-(float) Math.toDegrees(radianValue), centerX, centerY);
                ((StickerView) selectedView).getStickerMatrix().postScale(1, -1, centerX, centerY);
                ((StickerView) selectedView).getStickerMatrix().postRotate((float) Math.toDegrees(radianValue), centerX, centerY);
                ((StickerView) selectedView).invalidate();
            }
        }
    }

    @Override
    public void onAlignClicked() {
        try {
            // Multi-choice is checked first and wins if both flags are set. The panel mode is
            // driven by how many views are chosen.
            if(controlButtonView.getMultiChoice()) {
                int count = controlButtonView.getChosenViewSet().size();
                alignmentFragment.setPanelMode(count);

            } else if(controlButtonView.getSingleChoice()) {
                int count = controlButtonView.getGroupChosenViewSet().size();
                alignmentFragment.setPanelMode(count);
            }

            bottomPanel.setVisibility(View.VISIBLE);
            hideOptionsLayout();
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("Alignment");
            showFragment(alignmentFragment);
        } catch(Exception e) {

        }
    }

    @Override
    public void onDeleteClicked() {
        if(controlButtonView.getMultiChoice()) {
            for(View view: controlButtonView.getChosenViewSet()) {
                if(view instanceof StickerView) {
                    StickerView stickerView = (StickerView) view;
                    // Each chosen view is shifted horizontally by leftDistance of its own corner
                    // points. Its points or bounds are then refreshed so they follow the moved
                    // matrix.
                    float distance = leftDistance(stickerView.getPoints());
                    stickerView.getStickerMatrix().postTranslate(distance, 0);
                    stickerView.getSticker().updatePoints(stickerView.getPoints());
                } else if(view instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) view;
                    float distance = leftDistance(stickerTextView.getPoints());
                    stickerTextView.getMarkMatrix().postTranslate(distance, 0);
                    stickerTextView.updateBounds();
                } else if(view instanceof VideoTextureView) {
                    VideoTextureView videoTextureView = (VideoTextureView) view;
                    float distance = leftDistance(videoTextureView.getCornerPoints());
                    // The cast truncates toward zero, so a distance of -12.7 moves the video by
                    // -12 pixels.
                    videoTextureView.translateBy((int)distance, 0);
                }
                view.invalidate();
            }
            // The outline is rebuilt only after every chosen view has moved, so it encloses their
            // new positions.
            controlButtonView.refreshMultipleRect();
        } else if(controlButtonView.getSingleChoice()) {
            for(View view: controlButtonView.getGroupChosenViewSet()) {
                if(view instanceof StickerView) {
                    StickerView stickerView = (StickerView) view;
                    float distance = leftDistance(stickerView.getPoints());
                    stickerView.getStickerMatrix().postTranslate(distance, 0);
                    stickerView.getSticker().updatePoints(stickerView.getPoints());
                } else if(view instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) view;
                    float distance = leftDistance(stickerTextView.getPoints());
                    stickerTextView.getMarkMatrix().postTranslate(distance, 0);
                    stickerTextView.updateBounds();
                } else if(view instanceof VideoTextureView) {
                    VideoTextureView videoTextureView = (VideoTextureView) view;
                    float distance = leftDistance(videoTextureView.getCornerPoints());
                    videoTextureView.translateBy((int)distance, 0);
                }
                view.invalidate();
            }
            controlButtonView.refreshGroupRect();
        }
        controlButtonView.invalidate();
    }

    /**
     * The copy takes the source's file path, matrix, texture position, scale, degree, index and
     * tag, and it reports to this activity. It is not added to any layout here.
     */
    public VideoTextureView copyVideoView(VideoTextureView videoTextureView) {
        VideoTextureView copyTextureView = new VideoTextureView(this);
        copyTextureView.setFilePath(videoTextureView.getFilePath());
        copyTextureView.setButtonsMatrix(videoTextureView.getMatrixValue());
        copyTextureView.setRecover(true);
        copyTextureView.setTextureLeft(videoTextureView.getTextureLeft());
        copyTextureView.setTextureTop(videoTextureView.getTextureTop());
        copyTextureView.setTextureScale(videoTextureView.getTextureScale());
        copyTextureView.setTextureDegree(videoTextureView.getTextureDegree());
        copyTextureView.setLastIndex(videoTextureView.getLastIndex());
        copyTextureView.setTag(videoTextureView.getTag());
        copyTextureView.setVideoActionListener(this);
        return copyTextureView;
    }

    public void replaceMaterial(String path2) {
        // Only a selected video is replaced in place. Any other selection, or none, adds a new
        // video view.
        if(selectedView instanceof VideoTextureView) {
            replaceVideoMaterial(path2);
        } else {
            addVideoView(path2);
        }
        updateToolbarVisibility();
    }

    public Bitmap captureView(View view) {
        // This is a single scan that stops at the first video view.
        boolean containsVideo = false;
        for(int i = 0; i < allViews.size(); i++) {
            if(allViews.get(i) instanceof VideoTextureView) {
                containsVideo = true;
                break;
            }
        }

        // When no video is present, the view can render itself in one call. Any exception or
        // OutOfMemoryError here yields null.
        if(!containsVideo) {
            try {
                return BitmapUtil.viewToBitmap(view);
            } catch (Exception | OutOfMemoryError e) {
                return null;
            }
        } else {
            Bitmap screenshot;
            try {
                // ARGB_8888 is tried first. On OutOfMemoryError it retries with ARGB_4444, which
                // uses 2 bytes per pixel instead of 4, so a 1080x1080 capture drops from 4,665,600
                // to 2,332,800 bytes. Null is returned if both attempts fail.
                screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                        Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                            Bitmap.Config.ARGB_4444);
                } catch (Exception | OutOfMemoryError ex) {
                    return null;
                }
            }

            // Video frames are drawn from their current bitmap, other views draw themselves.
            Canvas canvas = new Canvas(screenshot);
            // Views are drawn in allViews order, so index 0 ends up at the bottom.
            for(int i = 0; i < allViews.size(); i++) {
                if(allViews.get(i) instanceof VideoTextureView) {
                    canvas.drawBitmap(((VideoTextureView)allViews.get(i)).getBitmap(),
                            ((VideoTextureView)allViews.get(i)).getButtonsMatrix(), null);
                } else {
                    allViews.get(i).draw(canvas);
                }
            }
            return screenshot;
        }
    }

    @Override
    public void onStickerDeleted(StickerView stickerView) {
        // A deleted sticker is passed through the same handler used for selection.
        onHandlingViewSelected(stickerView);
        requestFloatPermission();
    }

    public void addPhotoView(String path, boolean isTemplate, boolean isMaterial) {
        // The field is replaced on every call. Photo views added earlier stay in canvasLayout and
        // allViews.
        photoView = new PhotoView(this);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.setFromNetPhoto(isMaterial);
        photoView.setFromTemplate(isTemplate);
        com.bumptech.glide.request.e_2 options = new com.bumptech.glide.request.e_2();
        // Glide loads path asynchronously into photoView with the options built above, using
        // Drawables.defaultPhoto as the placeholder.
        com.bumptech.glide.b_2.t(this).x(options.l0(true).n().o().c0(Drawables.defaultPhoto).b0(400, 400))
                .u(path).q(photoView);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Inserting at index 0 in both canvasLayout and allViews keeps them in the same order and
        // places the photo beneath every other view.
        canvasLayout.addView(photoView, 0, param);
        allViews.add(0, photoView);

        // Posting defers resetZoom until after the next layout pass, when the new photo view has a
        // size.
        canvasLayout.post(() -> resetZoom());

        photoView.setActionListener(this);
    }

}
