package com.telvivo.photolib.collage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.toast.ToastUtils;
import com.telvivo.photolib.collage.adapter.ItemThumbnailAdapter;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.fragment.MaterialPanelFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.fragment.tools.AdjustFragment;
import com.telvivo.photolib.collage.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.editor.ColorAdjustFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoGestures;
import com.telvivo.photolib.collage.photoview.PhotoPoints;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.image.singleselector.file.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener,
        ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, AdjustFragment.AdjustListener,
        ColorAdjustFragment.ColorAdjustListener, PhotoPickFragment.PhotoPickListener,
        ToolbarFragment.ToolbarListener, ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener,
        BottomBarFragment.BottomBarListener, StickerListener, StickerTextListener,
        VideoTextureView.VideoActionListener, SelectionFragment.SelectionListener, PhotoGestures.Listener,
        GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, CollageMenuFragment.MenuListener,
        ItemSwipeCallback.ItemClearListener, MaterialPanelFragment.MaterialCallback {
    boolean fromMyDesign;

    /**
     * Decides in onBitmapReady whether a filtered bitmap goes to photoView or to the selected
     * sticker.
     */
    private boolean isPhotoSelected = false;
    /**
     * Overlay views in stacking order, index 0 at the bottom. Copying and re-selection read
     * positions from this list.
     */
    ArrayList<View> allViews;

    private StickerView activeSticker;

    public ArrayList<StickerView> stickerViews;
    public ArrayList<StickerTextView> stickerTextViews;
    public Bitmap currentBitmap;
    public RatioFrameLayout photoContainer;
    private View selectedView;
    public PhotoView photoView;
    private StickerView selectedSticker;
    /**
     * Set when a copy collapses the bottom panel.
     */
    private boolean hasPendingAlignment;
    private long lastClickTime;
    private ControlButtonView controlButtonView;

    private RadioButton radioButton;
    private RadioButton secondRadioButton;
    private ColorAdjustFragment colorAdjustFragment;
    public LinearLayout bottomLayout3;
    private LinearLayout bottomLayout2;
    private RecyclerView recyclerView;
    private FrameLayout.LayoutParams layoutParams;
    private LinearLayout collapseLayout;

    private ItemThumbnailAdapter itemAdapter;

    /**
     * Fixed when the activity is constructed: "new_" followed by the current time in milliseconds.
     */
    String sessionName = "new_" + System.currentTimeMillis();

    /**
     * Centers every chosen view vertically on the selection rect. Multi-select takes precedence
     * over group selection; with neither, only the control view is redrawn.
     */
    @Override
    public void onBorderClicked() {
        float deltaY = 0;
        if (controlButtonView.getMultiChoice()) {
            for (View view : controlButtonView.getChosenViewSet()) {
                if (view instanceof StickerView) {
                    // The shift is the rect center minus the view's rotation midpoint. For
                    // example, center 500 and midpoint 420 move the view 80 px down. The sticker's
                    // points are updated after its matrix so they match the drawn position.
                    deltaY = controlButtonView.getMultipleViewRectF().centerY() - ((StickerView) view).getRotationMidPointY();
                    ((StickerView) view).getStickerMatrix().postTranslate(0, deltaY);
                    ((StickerView) view).getSticker().updatePoints(((StickerView) view).getPoints());
                } else if (view instanceof StickerTextView) {
                    deltaY = controlButtonView.getMultipleViewRectF().centerY() - ((StickerTextView) view).getRotateMidpointY();
                    ((StickerTextView) view).getMarkMatrix().postTranslate(0, deltaY);
                    ((StickerTextView) view).updateBounds();
                } else if (view instanceof VideoTextureView) {
                    // Videos move by whole pixels; a delta of 12.7 becomes 12, so a video can end
                    // up less than a pixel off center.
                    deltaY = controlButtonView.getMultipleViewRectF().centerY() - ((VideoTextureView) view).getRotateMidPointY();
                    ((VideoTextureView) view).translateBy(0, (int) deltaY);
                }
                view.invalidate();
            }
            // Every member has moved, so the selection rect is recomputed before the redraw.
            controlButtonView.refreshMultipleRect();
        } else if (controlButtonView.getSingleChoice()) {
            for (View view : controlButtonView.getGroupChosenViewSet()) {
                if (view instanceof StickerView) {
                    deltaY = controlButtonView.getGroupViewRectF().centerY() - ((StickerView) view).getRotationMidPointY();
                    ((StickerView) view).getStickerMatrix().postTranslate(0, deltaY);
                    ((StickerView) view).getSticker().updatePoints(((StickerView) view).getPoints());
                } else if (view instanceof StickerTextView) {
                    deltaY = controlButtonView.getGroupViewRectF().centerY() - ((StickerTextView) view).getRotateMidpointY();
                    ((StickerTextView) view).getMarkMatrix().postTranslate(0, deltaY);
                    ((StickerTextView) view).updateBounds();
                } else if (view instanceof VideoTextureView) {
                    deltaY = controlButtonView.getGroupViewRectF().centerY() - ((VideoTextureView) view).getRotateMidPointY();
                    ((VideoTextureView) view).translateBy(0, (int) deltaY);
                }
                view.invalidate();
            }
            // Same recomputation for the group rect.
            controlButtonView.refreshGroupRect();
        }
        controlButtonView.invalidate();

    }

    /**
     * Same as onBorderClicked, but centers the chosen views horizontally on the selection rect.
     */
    @Override
    public void onOpacityClicked() {
        float deltaX = 0;
        if (controlButtonView.getMultiChoice()) {
            for (View view : controlButtonView.getChosenViewSet()) {
                if (view instanceof StickerView) {
                    // For example, center X 300 and midpoint 350 move the view 50 px left.
                    deltaX = controlButtonView.getMultipleViewRectF().centerX() - ((StickerView) view).getRotationMidPointX();
                    ((StickerView) view).getStickerMatrix().postTranslate(deltaX, 0);
                    ((StickerView) view).getSticker().updatePoints(((StickerView) view).getPoints());
                } else if (view instanceof StickerTextView) {
                    deltaX = controlButtonView.getMultipleViewRectF().centerX() - ((StickerTextView) view).getRotateMidpointX();
                    ((StickerTextView) view).getMarkMatrix().postTranslate(deltaX, 0);
                    ((StickerTextView) view).updateBounds();
                } else if (view instanceof VideoTextureView) {
                    // The int cast drops the fraction, as in the vertical case.
                    deltaX = controlButtonView.getMultipleViewRectF().centerX() - ((VideoTextureView) view).getRotateMidPointX();
                    ((VideoTextureView) view).translateBy((int) deltaX, 0);
                }
                view.invalidate();
            }
            controlButtonView.refreshMultipleRect();
        } else if (controlButtonView.getSingleChoice()) {
            for (View view : controlButtonView.getGroupChosenViewSet()) {
                if (view instanceof StickerView) {
                    deltaX = controlButtonView.getGroupViewRectF().centerX() - ((StickerView) view).getRotationMidPointX();
                    ((StickerView) view).getStickerMatrix().postTranslate(deltaX, 0);
                    ((StickerView) view).getSticker().updatePoints(((StickerView) view).getPoints());
                } else if (view instanceof StickerTextView) {
                    deltaX = controlButtonView.getGroupViewRectF().centerX() - ((StickerTextView) view).getRotateMidpointX();
                    ((StickerTextView) view).getMarkMatrix().postTranslate(deltaX, 0);
                    ((StickerTextView) view).updateBounds();
                } else if (view instanceof VideoTextureView) {
                    deltaX = controlButtonView.getGroupViewRectF().centerX() - ((VideoTextureView) view).getRotateMidPointX();
                    ((VideoTextureView) view).translateBy((int) deltaX, 0);
                }
                view.invalidate();
            }
            controlButtonView.refreshGroupRect();
        }
        controlButtonView.invalidate();

    }

    @Override
    public void onCopyClicked() {
        List<View> list = new ArrayList<>();
        // Ignore repeated clicks within one second
        if ((System.currentTimeMillis() - lastClickTime) <= 1000) {

        } else {
            boolean canCopyMultiple = false, canCopyGroup = false;
            try {
                if (controlButtonView.getMultiChoice()) {
                    // The flag is set before any copying, so the delayed reselection below still
                    // runs if a copy throws part way through. In that case list holds only what
                    // was collected before the failure.
                    canCopyMultiple = true;
                    int size = controlButtonView.getChosenViewSet().size();
                    int[] ints = new int[size];
                    Map<Integer, View> map = new HashMap<>();
                    // Order the chosen views by their stacking position before copying them
                    for (int index = 0; index < size; index++) {
                        View view = controlButtonView.getChosenViewSet().get(index);
                        int position = allViews.indexOf(view);
                        map.put(position, view);
                        ints[index] = position;
                    }
                    // Copies are made below in ascending allViews order, so copies of lower views
                    // are created first and keep their originals' relative stacking. Positions
                    // stay distinct only while every chosen view is in allViews.
                    Arrays.sort(ints);
                    controlButtonView.getChosenViewSet().clear();
                    // Refills the chosen set with the same views, now in stacking order.
                    for (int index = 0; index < size; index++) {
                        controlButtonView.getChosenViewSet().add(map.get(ints[index]));
                    }
                    for (int index = 0; index < size; index++) {
                        View view = controlButtonView.getChosenViewSet().get(index);
                        if (view instanceof StickerView) {
                            ((StickerView) view).getOnStickerActionListener().onStickerFlipped((StickerView) view);
                            ((StickerView) view).openStickerEditor(true);
                        } else if (view instanceof StickerTextView) {
                            ((StickerTextView) view).getOnStickerTextActionListener().onTextEdited((StickerTextView) view);
                            ((StickerTextView) view).duplicate(true);
                        } else if (view instanceof VideoTextureView) {
                            VideoTextureView videoView = (VideoTextureView) view;
                            videoView.getVideoActionListener().onVideoSelected(videoView);
                            float[] temp = new float[9];
                            // Each video copy is shifted 10 dp right and down. The buttons matrix
                            // and the texture left/top move by the same pixel amount, for example
                            // 30 px where 1 dp is 3 px.
                            float out = DensityUtil.dp2px(10);
                            Matrix tempMatrix = new Matrix(videoView.getButtonsMatrix());
                            tempMatrix.postTranslate(out, out);
                            tempMatrix.getValues(temp);
                            addVideoView(videoView.getFilePath(), temp,
                                    (int) (videoView.getTextureLeft() + out), (int) (videoView.getTextureTop() + out),
                                    videoView.getTextureScale(), videoView.getTextureDegree());
                        }
                    }
                    // The copies were appended last, so they come first once the list is reversed
                    List<View> duplicateList = new ArrayList<>();
                    for (int index = 0; index < allViews.size(); index++) {
                        View temp = allViews.get(index);
                        if (temp instanceof StickerTextView || temp instanceof StickerView || temp instanceof VideoTextureView) {
                            duplicateList.add(temp);
                        }
                    }
                    Collections.reverse(duplicateList);
                    // With N chosen views this takes the N last overlay views of allViews, newest
                    // first. It relies on every copy having been appended to allViews by this
                    // point.
                    for (int index = 0; index < controlButtonView.getChosenViewSet().size(); index++) {
                        list.add(duplicateList.get(index));
                    }
                    // The multi-select mode is cleared here and rebuilt around the copies in the
                    // delayed runnable.
                    controlButtonView.setMultipleMode(false);
                    refreshSelection(false);
                } else if (controlButtonView.getSingleChoice()) {
                    canCopyGroup = true;
                    int size = controlButtonView.getGroupChosenViewSet().size();
                    int[] ints = new int[size];
                    Map<Integer, View> map = new HashMap<>();
                    for (int index = 0; index < size; index++) {
                        View view = controlButtonView.getGroupChosenViewSet().get(index);
                        int position = allViews.indexOf(view);
                        map.put(position, view);
                        ints[index] = position;
                    }
                    Arrays.sort(ints);
                    controlButtonView.getGroupChosenViewSet().clear();
                    for (int index = 0; index < size; index++) {
                        controlButtonView.getGroupChosenViewSet().add(map.get(ints[index]));
                    }
                    for (int index = 0; index < size; index++) {
                        View view = controlButtonView.getGroupChosenViewSet().get(index);
                        if (view instanceof StickerView) {
                            ((StickerView) view).getOnStickerActionListener().onStickerFlipped((StickerView) view);
                            ((StickerView) view).openStickerEditor(true);
                        } else if (view instanceof StickerTextView) {
                            ((StickerTextView) view).getOnStickerTextActionListener().onTextEdited((StickerTextView) view);
                            ((StickerTextView) view).duplicate(true);
                        } else if (view instanceof VideoTextureView) {
                            VideoTextureView videoView = (VideoTextureView) view;
                            videoView.getVideoActionListener().onVideoSelected(videoView);
                            float[] temp = new float[9];
                            // Same 10 dp offset as in the multi-select copy.
                            float out = DensityUtil.dp2px(10);
                            Matrix tempMatrix = new Matrix(videoView.getButtonsMatrix());
                            tempMatrix.postTranslate(out, out);
                            tempMatrix.getValues(temp);
                            addVideoView(videoView.getFilePath(), temp,
                                    (int) (videoView.getTextureLeft() + out), (int) (videoView.getTextureTop() + out),
                                    videoView.getTextureScale(), videoView.getTextureDegree());
                        }
                    }
                    List<View> duplicateList = new ArrayList<>();
                    for (int index = 0; index < allViews.size(); index++) {
                        View temp = allViews.get(index);
                        if (temp instanceof StickerTextView || temp instanceof StickerView || temp instanceof VideoTextureView) {
                            duplicateList.add(temp);
                        }
                    }
                    Collections.reverse(duplicateList);
                    for (int index = 0; index < controlButtonView.getGroupChosenViewSet().size(); index++) {
                        list.add(duplicateList.get(index));
                    }
                    controlButtonView.setGroupMode(false);
                    refreshSelection(false);
                } else {
                    // selectedView may be null or another type; then nothing is copied, but
                    // refreshSelection(true) still runs.
                    View view = selectedView;
                    if (view instanceof StickerView) {
                        ((StickerView) view).getOnStickerActionListener().onStickerFlipped((StickerView) selectedView);
                        ((StickerView) selectedView).openStickerEditor(false);
                    } else if (view instanceof StickerTextView) {
                        ((StickerTextView) view).getOnStickerTextActionListener().onTextEdited((StickerTextView) selectedView);
                        ((StickerTextView) selectedView).duplicate(false);
                    } else if (view instanceof VideoTextureView) {
                        VideoTextureView videoView = (VideoTextureView) view;
                        videoView.getVideoActionListener().onVideoSelected(videoView);
                        float[] temp = new float[9];
                        float out = DensityUtil.dp2px(10);
                        Matrix tempMatrix = new Matrix(videoView.getButtonsMatrix());
                        tempMatrix.postTranslate(out, out);
                        tempMatrix.getValues(temp);
                        VideoTextureView textureView = addVideoView(videoView.getFilePath(), temp,
                                (int) (videoView.getTextureLeft() + out), (int) (videoView.getTextureTop() + out),
                                videoView.getTextureScale(), videoView.getTextureDegree());
                        // The new video copy is selected 400 ms later, after refreshSelection
                        // below has already run.
                        selectedView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onHandlingViewSelected(textureView);
                                setCurrentClickView(textureView);
                            }
                        }, 400);
                    }
                    refreshSelection(true);
                }
            } catch (Exception ignored) {

            }
            // The flag is set before performClick, which runs the collapse click handler
            // immediately, so the handler already sees it.
            if (bottomLayout3.getVisibility() == View.VISIBLE) {
                hasPendingAlignment = true;
                collapseLayout.performClick();
            }
            if (canCopyMultiple) {
                // Runs 200 ms later and reads list only inside the runnable. An index of -1
                // matches no thumbnail. isAnimating is cleared before the copies are made the new
                // selection.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (itemAdapter != null) {
                            itemAdapter.setSelectedIndex(-1);
                        }
                        controlButtonView.isAnimating = false;
                        controlButtonView.setMultipleViewByCopy(list);
                        refreshEditPanel();
                    }
                }, 200);
            }
            if (canCopyGroup) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (itemAdapter != null) {
                            itemAdapter.setSelectedIndex(-1);
                        }
                        controlButtonView.isAnimating = false;
                        controlButtonView.setGroupViewByCopy(list);
                        refreshEditPanel();
                    }
                }, 200);
            }

            // Reached even when copying failed, so a failed attempt also starts the one-second
            // window.
            lastClickTime = System.currentTimeMillis();
        }
    }

    public FrameLayout canvasContainer;
    String lastPath;

    /**
     * Creates a sticker view and adds it to the photo container; a background sticker goes to the bottom.
     *
     * @return the new view, or null if it could not be created
     */
    public StickerView createStickerView(Bitmap bitmap, PhotoPoints points, String path,
                                         int templateId, int color, int transparency,
                                         boolean polyToPolyRequested, boolean isBackground,
                                         boolean fromNetPhoto, boolean fromTemplate, boolean edited,
                                         boolean fromColor, boolean fromGraph,
                                         boolean fromSticker, boolean fromUgcPackage,
                                         float finalRotation, boolean isMirror, boolean isVerticalMirror,
                                         int shiftX, int shiftZ, int shiftY,
                                         int rotationMode, int angleX, int angleY, int angleZ,
                                         int effectStrength, float effectScale, float effectBlur, int effectAlpha) {
        try {
            StickerView stickerView = new StickerView(this);
            stickerView.setPoints(points);
            stickerView.setFromUGCpackage(fromUgcPackage);
            stickerView.polyToPoly = polyToPolyRequested;
            stickerView.initStickerWithBitmap(this, bitmap);
            stickerView.setFromNetPhoto(fromNetPhoto);
            stickerView.setFromTemplate(fromTemplate);
            stickerView.setIsBackground(isBackground);
            stickerView.setFromGraph(fromGraph);
            stickerView.setColor(color);
            stickerView.setTransparency(transparency);
            stickerView.setTemplateResource(templateId);
            stickerView.setFromColor(fromColor);
            stickerView.setFromSticker(fromSticker);
            stickerView.setFromMyDesign(fromMyDesign);
            stickerView.setEdited(edited);
            stickerView.setEdit(false);
            // The view is its own tag.
            stickerView.setTag(stickerView);
            stickerView.setFinalRotation(finalRotation);
            stickerView.setPictureResource(path);
            stickerView.setOriginalPath(path);
            stickerView.setIsMirror(isMirror);
            stickerView.setIsVerticalMirror(isVerticalMirror);
            stickerView.getSticker().setShiftX(shiftX);
            stickerView.getSticker().setShiftZ(shiftZ);
            stickerView.getSticker().setShiftY(shiftY);
            // applyShift runs after all three shift setters, so it sees X, Z and Y together.
            stickerView.getSticker().applyShift();
            // Rotation mode, angles and effect values are applied 300 ms later on the UI thread,
            // after the view has been added below. The runnable is posted even if a later step
            // fails and null is returned.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stickerView.getSticker().setRotationMode(rotationMode);
                    // rotationMode 2 always zeroes the three angles and ignores the angles passed
                    // in.
                    if (rotationMode == 2) {
                        stickerView.getSticker().setAngleX(0);
                        stickerView.getSticker().setAngleY(0);
                        stickerView.getSticker().setAngleZ(0);
                    } else {
                        stickerView.getSticker().setAngleX(angleX);
                        stickerView.getSticker().setAngleY(angleY);
                        stickerView.getSticker().setAngleZ(angleZ);
                    }
                    stickerView.getSticker().setEffectStrength(effectStrength);
                    stickerView.getSticker().setEffectScale(effectScale);
                    stickerView.getSticker().setEffectBlur(effectBlur);
                    stickerView.getSticker().setEffectAlpha(effectAlpha);
                    stickerView.invalidate();
                }
            }, 300);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            stickerView.setOnStickerActionListener(this);
            // A background is inserted at index 0 of the container, stickerViews and allViews so
            // it stays beneath every other view. It becomes activeSticker, and its bitmap becomes
            // currentBitmap. It gets no lastIndex.
            if (isBackground) {
                activeSticker = stickerView;
                currentBitmap = stickerView.getSticker().getBitmap();
                photoContainer.addView(stickerView, 0, params);
                stickerViews.add(0, stickerView);
                allViews.add(0, stickerView);
            } else {
                photoContainer.addView(stickerView, params);
                stickerViews.add(stickerView);
                allViews.add(stickerView);
                // lastIndex records the append position, which is the last index of allViews at
                // this moment.
                stickerView.setLastIndex(allViews.indexOf(stickerView));
            }
            return stickerView;
        } catch (Exception e) {
            // Any failure returns null, so callers must check the result.
            return null;
        }
    }



    public String getSessionName() {
        return sessionName;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, int position) {
        // A null bitmap only shows a toast; no view is changed.
        if (bitmap == null) {
            ToastUtils.makeText(this, "Error, please try again", 1).show();
        } else {
            try {
                if (isPhotoSelected) {
                    currentBitmap = bitmap;
                    photoView.setImageBitmap(bitmap);
                    // Every adjustment overwrites the same background_adjust.jpg in the app's
                    // external files directory. If that directory is unavailable,
                    // getExternalFilesDir returns null and the catch swallows the failure. The
                    // bitmap is already shown by then, but the resource path is left unchanged.
                    String filePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "background_adjust.jpg";
                    BitmapUtil.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG);
                    photoView.setResourcePath(filePath);
                } else {
                    ((StickerView) selectedView).setFilterIndex(position);
                    // While dragging, the bitmap is applied in place with embedMatrix and is not
                    // saved. Otherwise it goes to saveBitmapAsync.
                    if (ImageUtil.isDragging) {
                        ((StickerView) selectedView).resizeToBitmap(bitmap);
                        ((StickerView) selectedView).setEmbedMatrix(embedMatrix);
                    } else {
                        saveBitmapAsync(bitmap, true);
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Read by onBitmapReady when a filtered bitmap arrives while dragging.
     */
    public Matrix embedMatrix = new Matrix();

    /**
     * Returns the live list, not a copy, in stacking order with index 0 at the bottom.
     */
    public List<View> getAllViews() {
        return allViews;
    }

    /**
     * Creates a text sticker view and adds it to the photo container.
     *
     * @return the new view, or null if it could not be created
     */
    public StickerTextView createStickerTextView(boolean fromUgc, PhotoPoints points, String fontColor,
                                                 float fontSize, String align, String fontPath, boolean bold, boolean underLine, boolean deleteLine, float skewX, float offsetX, float offsetY,
                                                 String textContent, float letterSpacing, float spacingAdd, float spacingMult,
                                                 float shadowRadius, float shadowX, float shadowY, String shadowColor,
                                                 float strokeSize, String strokeColor, float blurSize, String blurColor,
                                                 int calculateTextWidth, String startGradientColor, String endGradientColor,
                                                 int bendingValue, int bendingOffsetXValue, int bendingOffsetYValue, int bubbleId, int bubbleShowLeft, int bubbleShowTop, int bubbleShowWidth,
                                                 int strokeStylePosition, int artStylePosition, int bubbleStylePosition,
                                                 String textBackgroundColor, int textBackgroundAlpha, int textBgCornerRadius) {
        try {
            StickerTextView stickerView = new StickerTextView(this, true);
            stickerView.setCalculateTextWidth(calculateTextWidth);
            stickerView.setFontColor(fontColor);
            stickerView.setStartGradientColor(startGradientColor);
            stickerView.setEndGradientColor(endGradientColor);
            stickerView.setFontPath(fontPath);

            stickerView.setFontSize(fontSize);
            stickerView.setBold(bold);
            stickerView.setUnderLine(underLine);
            stickerView.setDeleteLine(deleteLine);
            stickerView.setSkewX(skewX);
            stickerView.setOffsetX(offsetX);
            stickerView.setOffsetY(offsetY);
            stickerView.setEdited(false);
            stickerView.setEdit(false);

            stickerView.setAlign(align);
            stickerView.setLetterSpacing(letterSpacing);
            stickerView.setSpacingAdd(spacingAdd);
            stickerView.setspacingMult(spacingMult);

            stickerView.setShadowRadius(shadowRadius);
            stickerView.setShadowX(shadowX);
            stickerView.setShadowY(shadowY);
            stickerView.setShadowColor(shadowColor);

            stickerView.setStrokeSize(strokeSize);
            stickerView.setStrokeColor(strokeColor);

            stickerView.setBlurSize(blurSize);
            stickerView.setBlurColor(blurColor);

            stickerView.setBendingValue(bendingValue);
            stickerView.setBendingOffsetXValue(bendingOffsetXValue);
            stickerView.setBendingOffsetYValue(bendingOffsetYValue);

            stickerView.setBubbleShowLeft(bubbleShowLeft);
            stickerView.setBubbleShowTop(bubbleShowTop);
            stickerView.setBubbleShowWidth(bubbleShowWidth);
            stickerView.setBubbleId(bubbleId);

            stickerView.setStrokeStylePosition(strokeStylePosition);
            stickerView.setArtStylePosition(artStylePosition);
            stickerView.setBubbleStylePosition(bubbleStylePosition);
            stickerView.setTextBackgroundColor(textBackgroundColor);
            stickerView.setTextBackgroundAlpha(textBackgroundAlpha);
            stickerView.setTextBgCornerRadius(textBgCornerRadius);

            // Text views wrap their content, unlike stickers, which fill the container.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            stickerView.setRecoverMode(fromUgc);
            stickerView.setFirstCreate(false);
            stickerView.setPoints(points);
            // Keep applyPaintStyle after all style setters and setPoints.
            stickerView.applyPaintStyle();

            // textContent is used only when fromUgc is true; otherwise the view is created without
            // it.
            if (fromUgc) {
                stickerView.setTextAndRefresh(textContent);
            }

            // Text views are always appended on top, and unlike stickers they get no lastIndex.
            photoContainer.addView(stickerView, params);
            stickerTextViews.add(stickerView);
            allViews.add(stickerView);
            stickerView.setTag(stickerView);
            stickerView.setOnStickerTextActionListener(this);
            return stickerView;
        } catch (Exception e) {
            // Any failure returns null, so callers must check the result.
            return null;
        }
    }
}
