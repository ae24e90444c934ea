package com.telvivo.photolib.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.FreePath.FreePathPiece;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.collage.editor.EditPanelFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment2;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.StickerMoveFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.TextEditFragment;
import com.telvivo.photolib.collage.editor.ToolPanelFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.editor.chosen.BottomBarFragment;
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
import com.telvivo.photolib.collage.photoview.PhotoPoints;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.photoview.PhotoViewController;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.BitmapUtils;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.image.singleselector.file.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback,
        SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener,
        ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener,
        ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener, BottomBarFragment.BottomBarListener,
        SelectionFragment.SelectionListener, CollageEditFragment.EditListener, CollageMenuFragment.MenuListener, StickerListener
        , StickerTextListener, VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener,
        PhotoViewController.ActionListener, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener, MaterialFragment2.MaterialCallback {

    /**
     * Starts as a bare placeholder so that the comparison in onTextSelected never sees null.
     */
    private Fragment currentFragment = new Fragment();
    public LinearLayout bottomLayout3;
    private RadioButton radioButton;
    public StickerTextView currentTextView;
    private RecyclerView recyclerView;
    public View bottomPanel;
    public TextEditFragment textFragment;
    public FreePathView freePathView;

    public ToolPanelFragment frameSelector;
    public EffectPanelFragment2 collageController;
    private BottomBarFragment flipController;
    public EditPanelFragment editPanelFragment;
    public PhotoView photoView;
    public Bitmap currentBitmap;
    public RatioFrameLayout canvasLayout;
    public PuzzleView puzzleView;
    public StickerMoveFragment frameController;

    public List<Bitmap> pieceBitmaps = new ArrayList<>();
    public int currentIndex = 0;
    public int cornerProgress = 0;
    public int borderProgress = 0;

    public TextView titleText;

    private ImageToolFragment editController;
    private LinearLayout menuLayout;

    private String savedFilePath2;
    public Bitmap croppedBitmap;
    private boolean hasPendingAlignment;
    private int selectedPieceIndex;
    private int pieceCount;
    public Bitmap handlingBitmap;
    private RectF clipRect;
    private View selectedView;
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    /**
     * Cleared whenever a new state is pushed onto viewHistory.
     */
    public Stack<View> undoStack = new Stack<>();
    /**
     * Nine entries. layoutPuzzle overwrites slot i with each piece's path.
     */
    private String[] colorPalette = new String[]{"#f38181", "#fce38a", "#eaffd0", "#95e1d3", "#95b9f1", "#cbacf8", "#e3fe88", "#f195bc", "#feaf8b"};
    String picturePath, lastPath;
    private Bitmap cropSourceBitmap;
    private List<String> pathList = new ArrayList<>();
    private List<Boolean> flagList = new ArrayList<>();
    private boolean addStickerText = false;
    private long lastActionTime = 0L;
    public ArrayList<StickerTextView> stickerTextViews;
    ArrayList<View> allViews;
    boolean fromMyDesign;
    private ControlButtonView controlButtonView;


    /**
     * Builds a text sticker with the given style and adds it to the canvas and to both view lists.
     * It is put into edit mode and selected only when needEdit is true. stickerTextViews and
     * allViews must already be non-null.
     */
    public void addStickerTextView(boolean isRecoverMode, boolean isFromMyDesign, boolean isEdit,
                                   boolean needEdit, String color, String align,
                                   float fontSize, String fontPath, boolean isBold, float skewX, float spacingAdd,
                                   float spacingMult, float letterSpacing, Double rotate, boolean textCapital,
                                   float offsetX, float offsetY, float editLineWeight, float editRectRoundStroRadius,
                                   String title) {
        currentTextView = new StickerTextView(this, true);
        currentTextView.setFontColor(color);
        currentTextView.setFontPath(fontPath);
        currentTextView.setFontSize(fontSize);
        currentTextView.setBold(isBold);
        currentTextView.setSpacingAdd(spacingAdd);
        currentTextView.setSkewX(skewX);
        currentTextView.setspacingMult(spacingMult);
        currentTextView.setLetterSpacing(letterSpacing);
        currentTextView.setRotation(rotate);
        currentTextView.setCapital(textCapital);
        currentTextView.setOffsetX(offsetX);
        currentTextView.setOffsetY(offsetY);
        currentTextView.setIsEdit(isEdit);
        currentTextView.setAlign(align);
        currentTextView.setEdited(false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        currentTextView.setRecoverMode(isRecoverMode);
        currentTextView.setFirstCreate(false);
        // In recover mode the saved text is set before the view is attached, so it appears with
        // its restored content.
        if (isRecoverMode) {
            currentTextView.setTextAndRefresh(title);
        }
        canvasLayout.addView(currentTextView, params);
        stickerTextViews.add(currentTextView);
        allViews.add(currentTextView);
        if (needEdit) {
            currentTextView.setEdit(true);
            onHandlingViewSelected(currentTextView);
        }
        currentTextView.invalidate();
        currentTextView.setTag(currentTextView);
        currentTextView.setOnStickerTextActionListener(this);
    }


    public String getStickerPath() {
        return savedFilePath2;
    }


    /**
     * Null and already-recycled bitmaps are skipped, so calling this twice on the same bitmap is
     * harmless.
     */
    public void recycleBitmap(Bitmap bitmap1) {
        if (bitmap1 != null && !bitmap1.isRecycled()) {
            bitmap1.recycle();
        }
    }

    /**
     * Every branch locks the panel and shows the same controller. Only the title and whether the
     * sections show depend on the selected view's type, and images also show the top scroll again.
     * If the selection matches none of the types, the title stays as it was but the panel is still
     * reset. Any exception is swallowed.
     */
    @Override
    public void onDynamicClick() {
        try {
            bottomPanel.setVisibility(View.VISIBLE);
            hideOptionsLayout();
            titleText.setVisibility(View.VISIBLE);
            collageController.showTopScroll();
            // 根据不同视图类型，显示不同名称，如图片，贴图，文字等
            if (selectedView instanceof StickerTextView) {
                titleText.setText("Dynamic Text");
                collageController.showSections();
                collageController.setLocked(true);
                showFragment(collageController);
            } else if (selectedView instanceof StickerView) {
                if (((StickerView) selectedView).isFromGraph()) {
                    titleText.setText("Dynamic Shape");
                    collageController.hideSections();
                    collageController.setLocked(true);
                    showFragment(collageController);
                } else if (((StickerView) selectedView).isFromSticker()) {
                    titleText.setText("Dynamic Sticker");
                    collageController.hideSections();
                    collageController.setLocked(true);
                    showFragment(collageController);
                } else {
                    titleText.setText("Dynamic Image");
                    collageController.showTopScroll();
                    collageController.hideSections();
                    collageController.setLocked(true);
                    showFragment(collageController);
                }
            } else if (selectedView instanceof VideoTextureView) {
                titleText.setText("Dynamic Video");
                collageController.hideSections();
                collageController.setLocked(true);
                showFragment(collageController);
            }
            collageController.resetPanel();
        } catch (Exception e) {
        }
    }

    public Bitmap getOriginalBitmap() {
        return croppedBitmap;
    }


    @Override
    public void onPasteClick() {
        // The copied elements live in a JSON file under the app's external "duplicate" directory.
        // Deleting it after the restore means each copy can be pasted only once.
        String json = getExternalFilesDir("duplicate").getAbsolutePath() + File.separator + "duplicate.json";
        boolean exists = FileUtil.isFileExists(json);
        if (exists) {
            BitmapUtils.restoreStickerElements(PuzzleActivity.this, json, true);
            FileUtil.deleteFile(json);
            ToastUtils2.makeText(PuzzleActivity.this, "Paste successfully", 0).show();
        } else {
            ToastUtils2.makeText(PuzzleActivity.this, "Paste without content", 0).show();
        }
    }

    @Override
    public void onVideoViewSelected(VideoTextureView videoTextureView) {
        // Recording a new state empties undoStack, so nothing undone earlier can be reapplied on
        // top of it. The copy, not the live view, goes into viewHistory.
        undoStack.clear();
        VideoTextureView videoView = copyVideoView(videoTextureView);
        viewHistory.push(videoView);
        resetIcons();
    }

    public void onPicturePicked(String path) {
        cropSourceBitmap = null;
        addImageFromPath(path);
        bottomPanel.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        setDragLocked(true);
    }

    /**
     * Returns 0 when nothing is selected or the selection is not a StickerView.
     */
    public int getSelectedFilterIndex() {
        if (selectedView != null && selectedView instanceof StickerView) {
            return ((StickerView) selectedView).getFilterIndex();
        }
        return 0;
    }

    @Override
    public void onNudgeClick() {
        bottomPanel.setVisibility(View.VISIBLE);
        hideOptionsLayout();
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Nudge");
        showFragment(frameController);
        frameController.adjustHeight();
    }

    public void addPhotoBitmapView(Bitmap currentBitmap, PhotoPoints points, String path,
                                   int templateResource, int color, boolean isFromGif,
                                   boolean isFromNetPhoto, boolean isFromTemplate, boolean isEdited, boolean isFromColor
            , boolean isThemeBackground, int themeResource, boolean isFromUGCpackage, int gradientType, int startColor,
                                   int endColor) {
        try {
            this.currentBitmap = currentBitmap;
            PhotoView newPhotoView = new PhotoView(this);
            newPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            newPhotoView.setThemeBackground(isThemeBackground, themeResource);
            // A theme background draws a drawable resource instead of a bitmap, so the image and
            // the resource path are cleared. Otherwise, resource 0 removes any earlier background
            // drawable.
            if (isThemeBackground) {
                newPhotoView.setImageBitmap(null);
                newPhotoView.setBackgroundResource(themeResource);
                newPhotoView.setResourcePath(null);
            } else {
                newPhotoView.setBackgroundResource(0);
                newPhotoView.setImageBitmap(currentBitmap);
                newPhotoView.setResourcePath(path);
                newPhotoView.setColor(color);
            }
            newPhotoView.fromGif = isFromGif;
            newPhotoView.setFromNetPhoto(isFromNetPhoto);
            newPhotoView.setFromTemplate(isFromTemplate);
            newPhotoView.setFromUGCpackage(isFromUGCpackage);
            newPhotoView.setTemplateResource(templateResource);
            newPhotoView.setFromColor(isFromColor);
            newPhotoView.setFromMyDesign(fromMyDesign);
            newPhotoView.setEdited(isEdited);
            newPhotoView.setPoints(points);
            newPhotoView.setTag(newPhotoView);
            newPhotoView.setGradientType(gradientType);
            newPhotoView.setGradientStartColor(startColor);
            newPhotoView.setGradientEndColor(endColor);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Index 0 in both canvasLayout and allViews keeps the photo at the bottom, under every
            // other layer. setLastIndex then records that position.
            canvasLayout.addView(newPhotoView, 0, params);
            allViews.add(0, newPhotoView);
            newPhotoView.setLastIndex(allViews.indexOf(newPhotoView));
            newPhotoView.setActionListener(this);
            // resetMatrix runs 100 ms later, after the view has had a chance to be measured.
            newPhotoView.postDelayed(newPhotoView::resetMatrix, 100);
            photoView = newPhotoView;
            // Set the bitmap again once the view has been laid out
            if (!isThemeBackground) {
                // The runnable reads the photoView field when it fires, so if another photo view
                // is added within the 300 ms, the bitmap goes to that newer view. The bitmap
                // itself is always the one passed to this call.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (photoView != null && currentBitmap != null) {
                            photoView.setImageBitmap(currentBitmap);
                        }
                    }
                }, 300);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The file is decoded before the type check, so it is read even when the selection is not a
     * sticker.
     */
    public void replaceStickerImage(String path) {
        Bitmap newImage = BitmapFactory.decodeFile(path);
        if (selectedView instanceof StickerView) {
            cropSourceBitmap = null;
            croppedBitmap = Bitmap.createBitmap(newImage);
            editController.applyBitmap(croppedBitmap, getSelectedFilterIndex());
            float[] points = ((StickerView) selectedView).getPoints();
            // points holds the four corners as x,y pairs. Width is the length of the edge from
            // corner 0 to corner 1, and height is the length from corner 0 to corner 3. For
            // corners (0,0), (30,40), _, (-40,30) both come to 50. These are the sticker's
            // on-screen edge lengths, whatever its rotation.
            float width1 = (float) (Math.sqrt(Math.abs(points[2] - points[0]) * Math.abs(points[2] - points[0])
                    + Math.abs(points[3] - points[1]) * Math.abs(points[3] - points[1])));
            float height1 = (float) (Math.sqrt(Math.abs(points[6] - points[0]) * Math.abs(points[6] - points[0])
                    + Math.abs(points[7] - points[1]) * Math.abs(points[7] - points[1])));
            ((StickerView) selectedView).setOriginalPath(path);
            ((StickerView) selectedView).replaceStickerBitmap(newImage, path, width1, height1);
            selectedView.invalidate();
            controlButtonView.invalidate();
        }
        bottomPanel.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        setDragLocked(true);
    }

    @Override
    public void onRestoreSelection() {
        // The selection is re-enabled before it is selected again.
        if (selectedView != null) {
            selectedView.setEnabled(true);
            onHandlingViewSelected(selectedView);
        }
    }

    public void layoutPuzzle(List<Bitmap> pieceBitmaps1, List<PhotoPoints> pointsList, List<String> pathList,
                             List<Boolean> selectedList, int currentIndex, int cornerProgress, int borderProgress,
                             String stringBackColor, int position) {
        try {
            if (freePathView != null) {
                canvasLayout.removeView(freePathView);
                freePathView = null;
            }
            if (puzzleView != null) {
                canvasLayout.removeView(puzzleView);
                puzzleView = null;
                // allViews keeps the background photo at index 0 and the collage view at index 1,
                // so removing the old collage means removing index 1.
                allViews.remove(1);
            } else if (freePathView != null) {
                canvasLayout.removeView(freePathView);
                freePathView = null;
                allViews.remove(1);
            }
            if (pieceBitmaps != null && pieceBitmaps.size() != 0) {
                pieceBitmaps.clear();
            }
            this.cornerProgress = cornerProgress;
            this.currentIndex = currentIndex;
            this.borderProgress = borderProgress;
            freePathView = new FreePathView(PuzzleActivity.this);
            freePathView.setIsRecoverMode(true);
            freePathView.setPosition(position);
            freePathView.setPointsList(pointsList);
            freePathView.setBorderMargin(this.borderProgress);
            freePathView.setCircleRadius(this.cornerProgress);
            // Layout models are read one past position, so position 0 uses the model at index 1.
            freePathView.setCollageLayoutModel((CollageLayoutModel) freePathView.getCollageLayoutModels().get(position + 1));
            freePathView.setOuterBorderPadding(this.currentIndex);
            freePathView.setBorderProgress(currentIndex);
            freePathView.setCircleRadius(cornerProgress);
            freePathView.setCornerProgress(cornerProgress);
            freePathView.setMarginProgress(borderProgress);
            pieceCount = pieceBitmaps1.size();
            freePathView.setTag(selectedPieceIndex);
            if (currentIndex == 0 || cornerProgress == 0) {
                freePathView.resetAllPieces();
            }
            freePathView.resetAllPieces();
            // colorPalette has nine slots and each piece writes its path into slot i, so a tenth
            // piece throws. The outer catch then drops the rest of the layout before freePathView
            // is added to the canvas. pathList and selectedList must be at least as long as
            // pieceBitmaps1.
            for (int i = 0; i < pieceBitmaps1.size(); i++) {
                if (pieceBitmaps == null) {
                    pieceBitmaps = new ArrayList<>();
                }
                // Only pieceBitmaps is cleared above. this.pathList and flagList keep their
                // earlier entries, so add(i, ...) inserts the new ones in front of them.
                pieceBitmaps.add(i, pieceBitmaps1.get(i));
                this.pathList.add(i, pathList.get(i));
                flagList.add(i, selectedList.get(i));
                colorPalette[i] = pathList.get(i);
                freePathView.addPiece(pieceBitmaps1.get(i), i);
                ((FreePathPiece) freePathView.getFreePathPieces().get(i)).setSelected(selectedList.get(i));
                ((FreePathPiece) freePathView.getFreePathPieces().get(i)).setPieceTag(pathList.get(i));
                ((FreePathPiece) freePathView.getFreePathPieces().get(i)).setLabel(pathList.get(i));
            }
            // Color.parseColor throws on a malformed colour string, and the outer catch then
            // leaves the collage off the canvas.
            freePathView.setBackgroundColor(Color.parseColor(stringBackColor));
            freePathView.setStringBackColor(stringBackColor);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Child index 1 puts the collage directly above the background photo at index 0 and
            // below the stickers and text added after it.
            canvasLayout.addView(freePathView, 1, params);
            allViews.add(1, freePathView);
            freePathView.setLastIndex(allViews.indexOf(freePathView));
            freePathView.setOnPieceSelectedListener(new FreePathView.OnPieceSelectedListener() {
                @Override
                public void onDragStarted(final FreePathView fl) {
                }

                @Override
                public void close() {

                }

                @Override
                public void onPieceSelected(int selectedPieceIndex) {
                    PuzzleActivity.this.selectedPieceIndex = selectedPieceIndex;
                }

                // Lifting a finger selects the whole collage, keeps the touched piece's bitmap in
                // handlingBitmap and switches to flipController.
                @Override
                public void onTouchUp() {
                    try {
                        onHandlingViewSelected(freePathView);
                        setCurrentClickView(freePathView);
                        if (freePathView.getHandlingPiece() != null) {
                            handlingBitmap = freePathView.getHandlingPiece().getBitmap2();
                        }
                        switchFragment(flipController);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public View getCurrentView() {
        return selectedView;
    }

    @Override
    public void onAdjustLayerClick() {
        bottomPanel.setVisibility(View.VISIBLE);
        hideOptionsLayout();
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Adjust Layer");
        showFragment(frameSelector);
        frameSelector.shrinkLayout();
    }

    @Override
    public void onTextSelected(StickerTextView stickerTextView) {
        if (bottomLayout3.getVisibility() == View.VISIBLE) {
            bottomLayout3.setVisibility(View.GONE);
        }
        ImageUtil.isCancelled = true;
        // Opens the align flow unless the text panel is already current and visible. In that case
        // the panel's own click is replayed instead.
        if (currentFragment != textFragment || bottomPanel.getVisibility() != View.VISIBLE) {
            onAlign();
        } else {
            if (textFragment != null) {
                textFragment.triggerPanelClick();
            }
        }
    }

}
