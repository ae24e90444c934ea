package com.telvivo.photolib.collage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;
import com.base.common.ads.BitmapLoader;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.collage.bean.MultipleViewBean;
import com.telvivo.photolib.collage.editor.EffectPanelFragment2;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.TextEditFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.editor.VideoTabFragment;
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
import com.telvivo.photolib.collage.photoview.PhotoTouchHandler;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.DensityUtil;
import com.jalrevik.CutOutEditActivity;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.image.singleselector.file.ImageUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Hosts the collage canvas and receives callbacks from its editor fragments and views. Layer order
 * is kept both in canvasLayout children and in allViews.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback,
        SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener,
        ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener,
        ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener,
        BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener,
        CollageEditFragment.EditListener, CollageMenuFragment.MenuListener, StickerListener,
        StickerTextListener, VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener,
        PhotoTouchHandler.TouchListener, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener,
        OptionBarFragment.OnOptionChangeListener, ItemSwipeCallback.ItemClearListener,
        MaterialFragment2.MaterialCallback {
    public FrameLayout layerLabel;
    private StickerView selectedSticker;
    private boolean fromNetPicture;
    private StickerTextView selectedTextSticker;
    public View bottomPanel;
    private FrameLayout bottomPanel2;
    private int mode;
    private boolean fromColor;
    ArrayList<View> allViews;
    private List<View> removedStickerViews;
    public StickerView newSticker;
    public PuzzleView puzzleView;
    public TextEditFragment textFragment;
    private View selectedView;
    public EffectPanelFragment2 collageController;
    public FreePathView freePathView;
    private VideoTabFragment backgroundFragment3;
    String lastPath;
    /**
     * Guard for the bottomPanel2 slide-in. It is true only while a show is in progress.
     */
    private boolean hasPendingChanges2;
    private LinearLayout bottomLayout2;
    public RatioFrameLayout canvasLayout;
    private RecyclerView recyclerView;
    private ControlButtonView controlButtonView;
    private RadioButton tabRadioButton;
    private PhotoPickFragment photoPickFragment;
    private ImageToolsFragment imageToolsFragment;
    private SelectionFragment selectionFragment;
    private CollageEditFragment collageEditFragment;
    private CollageMenuFragment collageMenuFragment;
    private GroupFragment groupFragment;
    private EditMenuFragment editMenuFragment;
    public TextView titleText;
    /**
     * Holds snapshots of views taken at layer moves. Each copy carries the index its view had
     * before the move.
     */
    public HistoryStack<View> viewHistory = new HistoryStack<>();
    /**
     * Cleared whenever a new layer move is recorded.
     */
    public Stack<View> undoStack = new Stack<>();
    /**
     * Starts true, so showBottomPanel does nothing until this is cleared.
     */
    private boolean isReady = true;
    public Matrix embedMatrix = new Matrix();
    private boolean hasEdited = false;

    /**
     * Opens the text editor on tab 5 for the selected text or sticker view. It first broadcasts
     * the view's current style. Any exception is swallowed and can leave the panel half set up.
     * The scroll at the end runs for every selection type.
     */
    @Override
    public void onFlipVertical() {
        View view = selectedView;
        if (view instanceof StickerTextView) {
            try {
                bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();
                layerLabel.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("Edit Text");
                textFragment.setSelectedIndex(5);
                StickerTextView stickerTextView = (StickerTextView) selectedView;
                Intent intent = new Intent("receiver_addtextfragment");
                // Limits delivery to receivers in this app's package.
                intent.setPackage(getPackageName());
                intent.putExtra("align", stickerTextView.getAlign());
                intent.putExtra("isBold", stickerTextView.getIsBold());
                intent.putExtra("isUnderLine", stickerTextView.getIsUnderLine());
                intent.putExtra("isDeleteLine", stickerTextView.getIsDeleteLine());
                intent.putExtra("skewX", stickerTextView.getSkewX());
                intent.putExtra("fontSize", stickerTextView.getFontSize());
                intent.putExtra("letterSpacing", stickerTextView.getLetterSpacing());
                intent.putExtra("spacingMult", stickerTextView.getspacingMult());
                intent.putExtra("shadowRadius", stickerTextView.getShadowRadius());
                intent.putExtra("shadowX", stickerTextView.getShadowX());
                intent.putExtra("shadowY", stickerTextView.getShadowY());
                intent.putExtra("shadowColor", stickerTextView.getShadowColor());
                intent.putExtra("strokeSize", stickerTextView.getStrokeSize());
                intent.putExtra("strokeColor", stickerTextView.getStrokeColor());
                intent.putExtra("bendingValue", stickerTextView.getBendingValue());
                intent.putExtra("bendingValueOffsetX", stickerTextView.getBendingOffsetXValue());
                intent.putExtra("bendingValueOffsetY", stickerTextView.getBendingOffsetYValue());
                intent.putExtra("backgroundColor", stickerTextView.getTextBackgroundColor());
                intent.putExtra("backgroundAlpha", stickerTextView.getTextBackgroundAlpha());
                intent.putExtra("bgCornerRadius", stickerTextView.getTextBgCornerRadius());
                sendBroadcast(intent);
                showFragment(textFragment);
                textFragment.onPanelHidden();
                textFragment.showTextEditor(stickerTextView);
            } catch (Exception e2) {
            }
        } else if (view instanceof StickerView) {
            try {
                bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();
                layerLabel.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("Edit Text");
                textFragment.setSelectedIndex(5);
                StickerView stickerView = (StickerView) selectedView;
                // Unlike the text-view broadcast, this one carries no background color, alpha or
                // corner radius extras.
                Intent intent2 = new Intent("receiver_addtextfragment");
                intent2.setPackage(getPackageName());
                intent2.putExtra("align", stickerView.getSticker().getAlign());
                intent2.putExtra("isBold", stickerView.getSticker().isBold());
                intent2.putExtra("isUnderLine", stickerView.getSticker().isUnderLine());
                intent2.putExtra("isDeleteLine", stickerView.getSticker().isDeleteLine());
                intent2.putExtra("skewX", stickerView.getSticker().getSkewX());
                intent2.putExtra("fontSize", stickerView.getSticker().getFontSize());
                intent2.putExtra("letterSpacing", stickerView.getSticker().getLetterSpacing());
                intent2.putExtra("spacingMult", stickerView.getSticker().getSpacingMult());
                intent2.putExtra("shadowRadius", stickerView.getSticker().getShadowRadius());
                intent2.putExtra("shadowX", stickerView.getSticker().getShadowX());
                intent2.putExtra("shadowY", stickerView.getSticker().getShadowY());
                intent2.putExtra("shadowColor", stickerView.getSticker().getShadowColor());
                intent2.putExtra("strokeSize", stickerView.getSticker().getStrokeSize());
                intent2.putExtra("strokeColor", stickerView.getSticker().getStrokeColor());
                intent2.putExtra("bendingValue", stickerView.getSticker().getBendingValue());
                intent2.putExtra("bendingValueOffsetX", stickerView.getSticker().getBendingOffsetX());
                intent2.putExtra("bendingValueOffsetY", stickerView.getSticker().getBendingOffsetY());
                sendBroadcast(intent2);
                showFragment(textFragment);
                textFragment.onPanelHidden();
                textFragment.showStickerEditor(stickerView);
            } catch (Exception e2) {
            }
        }
        scrollToShowView();
    }

    /**
     * Moves every chosen view vertically by topDistance of its own corner points. Multi-choice is
     * checked first, so it wins over single choice. With neither, only the control view is
     * redrawn.
     */
    @Override
    public void onFlipClicked() {
        if (controlButtonView.getMultiChoice()) {
            for (View view : controlButtonView.getChosenViewSet()) {
                if (view instanceof StickerView) {
                    StickerView stickerView = (StickerView) view;
                    float distance = topDistance(stickerView.getPoints());
                    stickerView.getStickerMatrix().postTranslate(0.0f, distance);
                    // The sticker's stored points are refreshed from the moved matrix so they
                    // match what is drawn.
                    stickerView.getSticker().updatePoints(stickerView.getPoints());
                } else if (view instanceof StickerTextView) {
                    StickerTextView stickerTextView = (StickerTextView) view;
                    float distance2 = topDistance(stickerTextView.getPoints());
                    stickerTextView.getMarkMatrix().postTranslate(0.0f, distance2);
                    // Bounds are recomputed after the mark matrix changes.
                    stickerTextView.updateBounds();
                } else if (view instanceof VideoTextureView) {
                    VideoTextureView videoTextureView = (VideoTextureView) view;
                    // The cast to int drops the fraction toward zero, so 12.7 becomes 12 and -3.9
                    // becomes -3. Video views can therefore end up to a pixel away from stickers
                    // moved by the same amount.
                    videoTextureView.translateBy(0, (int) topDistance(videoTextureView.getCornerPoints()));
                }
                view.invalidate();
            }
            // Multi-choice and group selections keep separate outline rectangles, and each branch
            // refreshes only its own.
            controlButtonView.refreshMultipleRect();
        } else if (controlButtonView.getSingleChoice()) {
            for (View view2 : controlButtonView.getGroupChosenViewSet()) {
                if (view2 instanceof StickerView) {
                    StickerView stickerView2 = (StickerView) view2;
                    float distance3 = topDistance(stickerView2.getPoints());
                    stickerView2.getStickerMatrix().postTranslate(0.0f, distance3);
                    stickerView2.getSticker().updatePoints(stickerView2.getPoints());
                } else if (view2 instanceof StickerTextView) {
                    StickerTextView stickerTextView2 = (StickerTextView) view2;
                    float distance4 = topDistance(stickerTextView2.getPoints());
                    stickerTextView2.getMarkMatrix().postTranslate(0.0f, distance4);
                    stickerTextView2.updateBounds();
                } else if (view2 instanceof VideoTextureView) {
                    VideoTextureView videoTextureView2 = (VideoTextureView) view2;
                    videoTextureView2.translateBy(0, (int) topDistance(videoTextureView2.getCornerPoints()));
                }
                view2.invalidate();
            }
            controlButtonView.refreshGroupRect();
        }
        controlButtonView.invalidate();
    }

    /**
     * Does nothing while ImageUtil.hasAudio is set. Group items are rebuilt only for a single
     * choice, but the group state is pushed either way.
     */
    public void refreshEditPanel() {
        if (!ImageUtil.hasAudio) {
            switchFragment(groupFragment);
            if (controlButtonView.getSingleChoice()) {
                groupFragment.refreshGroupItems();
            }
            groupFragment.setGroupState(controlButtonView.getSingleChoice());
        }
    }

    /**
     * Hands the selected sticker's bitmap to CutOutEditActivity through its static fields, not
     * through the Intent. The title and drag lock are applied even when no sticker is selected. An
     * exception anywhere earlier skips them.
     */
    @Override
    public void onCutOutClicked() {
        try {
            // These three fields are cleared on every call, even when nothing is launched.
            this.fromNetPicture = false;
            this.fromColor = false;
            this.mode = 0;
            View view = this.selectedView;
            if (view != null && (view instanceof StickerView)) {
                if (((StickerView) view).isEdited()) {
                    // embedMatrix is replaced by whatever the sticker returns, and only for edited
                    // stickers.
                    embedMatrix = ((StickerView) selectedView).getEmbedMatrix();
                    Bitmap embedBitmap = Bitmap.createBitmap(((StickerView) selectedView).getEmbedBitmap());
                    CutOutEditActivity.editBitmap = Bitmap.createBitmap(embedBitmap);
                    CutOutEditActivity.originalBitmap = Bitmap.createBitmap(embedBitmap);
                    Intent intent = new Intent(this, CutOutEditActivity.class);
                    // Edited stickers pass an empty path with the embed bitmap. Unedited ones
                    // reload their picture resource and pass that path.
                    intent.putExtra("input_file_path", "");
                    startActivity(intent);
                    overridePendingTransition(AnimIds.enterAnim, 0);
                } else {
                    String pictureResource = ((StickerView) selectedView).getPictureResource();
                    Bitmap embedBitmap = BitmapLoader.loadBitmap(this, pictureResource);
                    CutOutEditActivity.editBitmap = Bitmap.createBitmap(embedBitmap);
                    CutOutEditActivity.originalBitmap = Bitmap.createBitmap(embedBitmap);
                    Intent intent2 = new Intent(this, CutOutEditActivity.class);
                    intent2.putExtra("input_file_path", pictureResource);
                    startActivity(intent2);
                    overridePendingTransition(AnimIds.enterAnim, 0);
                }
            }
            titleText.setVisibility(View.VISIBLE);
            setDragLocked(true);
        } catch (Exception e2) {
        }
    }

    /**
     * The mirror option follows the sticker's isMovingEmbed, not the passed state. For other
     * selections it is left as it was.
     */
    @Override
    public void onEditModeChanged(boolean state) {
        View view = this.selectedView;
        if (view instanceof StickerView) {
            boolean movingEmbed = ((StickerView) view).isMovingEmbed();
            collageEditFragment.setMirrorEnabled(movingEmbed);
        }
    }

    /**
     * Pushes the same bean, with false, to each panel in this order. The first exception stops all
     * the panels after it from updating.
     */
    public void applyMultipleViewBean(MultipleViewBean multipleViewBean) {
        try {
            groupFragment.updateChosenState(multipleViewBean, false);
            photoPickFragment.updateChosenCount(multipleViewBean, false);
            selectionFragment.updateChosenCount(multipleViewBean, false);
            collageMenuFragment.setChosenState(multipleViewBean, false);
            collageEditFragment.setChosenState(multipleViewBean, false);
            imageToolsFragment.updateChosenCount(multipleViewBean, false);
            editMenuFragment.updateChosenView(multipleViewBean, false);
        } catch (Exception e2) {
        }
    }

    /**
     * Same setup as the text branch of onFlipVertical, but on tab 1 and without the final scroll.
     * Other view types are ignored.
     */
    @Override
    public void onEditTextClicked() {
        if (selectedView instanceof StickerTextView) {
            try {
                bottomPanel.setVisibility(View.VISIBLE);
                hideOptionsLayout();
                layerLabel.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("Edit Text");
                textFragment.setSelectedIndex(1);
                StickerTextView stickerTextView = (StickerTextView) selectedView;
                Intent intent = new Intent("receiver_addtextfragment");
                intent.setPackage(getPackageName());
                intent.putExtra("align", stickerTextView.getAlign());
                intent.putExtra("isBold", stickerTextView.getIsBold());
                intent.putExtra("isUnderLine", stickerTextView.getIsUnderLine());
                intent.putExtra("isDeleteLine", stickerTextView.getIsDeleteLine());
                intent.putExtra("skewX", stickerTextView.getSkewX());
                intent.putExtra("fontSize", stickerTextView.getFontSize());
                intent.putExtra("letterSpacing", stickerTextView.getLetterSpacing());
                intent.putExtra("spacingMult", stickerTextView.getspacingMult());
                intent.putExtra("shadowRadius", stickerTextView.getShadowRadius());
                intent.putExtra("shadowX", stickerTextView.getShadowX());
                intent.putExtra("shadowY", stickerTextView.getShadowY());
                intent.putExtra("shadowColor", stickerTextView.getShadowColor());
                intent.putExtra("strokeSize", stickerTextView.getStrokeSize());
                intent.putExtra("strokeColor", stickerTextView.getStrokeColor());
                intent.putExtra("bendingValue", stickerTextView.getBendingValue());
                intent.putExtra("bendingValueOffsetX", stickerTextView.getBendingOffsetXValue());
                intent.putExtra("bendingValueOffsetY", stickerTextView.getBendingOffsetYValue());
                intent.putExtra("backgroundColor", stickerTextView.getTextBackgroundColor());
                intent.putExtra("backgroundAlpha", stickerTextView.getTextBackgroundAlpha());
                intent.putExtra("bgCornerRadius", stickerTextView.getTextBgCornerRadius());
                sendBroadcast(intent);
                showFragment(textFragment);
                textFragment.onPanelHidden();
                textFragment.showTextEditor(stickerTextView);
            } catch (Exception e2) {
            }
        }
    }

    @Override
    public void onClipClicked() {
        showBackgroundFragment();
        titleText.setText("Clip");
        // The clip panel is reset to position 0 each time it opens.
        backgroundFragment3.collapseTo(0);
    }

    /**
     * Moves the selected sticker, text or video view by direction steps in both canvasLayout and
     * allViews, and pushes a snapshot onto viewHistory. Free-path and puzzle views never move. The
     * collage controller's per-layer values are shifted afterwards.
     */
    public void moveViewLayer(int direction) {
        if (this.selectedView != null) {
            if (this.selectedView instanceof FreePathView) {
                return;
            }
            if (this.selectedView instanceof PuzzleView) {
                return;
            }
            // These are two separate positions. The child index in the canvas and the index in
            // allViews can differ, so each list is shifted by direction from its own start.
            int indexOfChild = this.canvasLayout.indexOfChild(this.selectedView);
            int indexOf = this.allViews.indexOf(this.selectedView);
            if (this.selectedView instanceof StickerView) {
                this.selectedSticker = (StickerView) this.selectedView;
                // A positive direction moves the view toward the back. After removeView, every
                // later child shifts down one. So reinserting at indexOfChild - direction from
                // child 4 puts the view at 3 for direction 1, and at 5, one step forward, for -1.
                // Child 0 is never displaced.
                if (indexOfChild - direction > 0) {
                    // With a free path or puzzle underneath, the lowest layers stay reserved for them.
                    if (this.freePathView == null && this.puzzleView == null) {
                        this.canvasLayout.removeView(this.selectedSticker);
                        this.allViews.remove(this.selectedSticker);
                        this.canvasLayout.addView(this.selectedSticker, indexOfChild - direction);
                        this.allViews.add(indexOf - direction, this.selectedSticker);
                        // A new move empties the redo stack before its snapshot is pushed. The
                        // snapshot then records indexOf, the allViews position before the move.
                        this.undoStack.clear();
                        // The first test picks SVG graph stickers. The second is reached only when
                        // the first fails, so it holds exactly when fromGraph is false. Graph
                        // stickers without SVG fall through to copySticker.
                        if (this.selectedSticker.fromGraph && this.selectedSticker.isDrawSvg()) {
                            this.viewHistory.push(copySvgSticker(this.selectedSticker));
                        } else if (!this.selectedSticker.fromGraph || this.selectedSticker.isDrawSvg()) {
                            this.viewHistory.push(copyImageSticker(this.selectedSticker));
                        } else {
                            this.viewHistory.push(copySticker(this.selectedSticker));
                        }
                        ((StickerView) this.viewHistory.peek()).setLastIndex(indexOf);
                    } else if (indexOfChild - 1 >= 2) {
                        this.canvasLayout.removeView(this.selectedSticker);
                        this.allViews.remove(this.selectedSticker);
                        this.canvasLayout.addView(this.selectedSticker, indexOfChild - direction);
                        this.allViews.add(indexOf - direction, this.selectedSticker);
                        this.undoStack.clear();
                        if (this.selectedSticker.fromGraph && this.selectedSticker.isDrawSvg()) {
                            this.viewHistory.push(copySvgSticker(this.selectedSticker));
                        } else if (!this.selectedSticker.fromGraph || this.selectedSticker.isDrawSvg()) {
                            this.viewHistory.push(copyImageSticker(this.selectedSticker));
                        } else {
                            this.viewHistory.push(copySticker(this.selectedSticker));
                        }
                        ((StickerView) this.viewHistory.peek()).setLastIndex(indexOf);
                    }
                }
            } else if (this.selectedView instanceof StickerTextView) {
                this.selectedTextSticker = (StickerTextView) this.selectedView;
                if (indexOfChild - direction > 0) {
                    if (this.freePathView == null && this.puzzleView == null) {
                        this.canvasLayout.removeView(this.selectedTextSticker);
                        this.allViews.remove(this.selectedTextSticker);
                        this.canvasLayout.addView(this.selectedTextSticker, indexOfChild - direction);
                        this.allViews.add(indexOf - direction, this.selectedTextSticker);
                        this.undoStack.clear();
                        this.viewHistory.push(copyStickerText(this.selectedTextSticker));
                        ((StickerTextView) this.viewHistory.peek()).setLastIndex(indexOf);
                    } else if (indexOfChild - 1 >= 2) {
                        this.canvasLayout.removeView(this.selectedTextSticker);
                        this.allViews.remove(this.selectedTextSticker);
                        this.canvasLayout.addView(this.selectedTextSticker, indexOfChild - direction);
                        this.allViews.add(indexOf - direction, this.selectedTextSticker);
                        this.undoStack.clear();
                        this.viewHistory.push(copyStickerText(this.selectedTextSticker));
                        ((StickerTextView) this.viewHistory.peek()).setLastIndex(indexOf);
                    }
                }
            } else if (this.selectedView instanceof VideoTextureView) {
                VideoTextureView videoTextureView = (VideoTextureView) this.selectedView;
                if (indexOfChild - direction > 0) {
                    if (this.freePathView == null && this.puzzleView == null) {
                        this.canvasLayout.removeView(videoTextureView);
                        this.allViews.remove(videoTextureView);
                        this.canvasLayout.addView(videoTextureView, indexOfChild - direction);
                        this.allViews.add(indexOf - direction, videoTextureView);
                        this.undoStack.clear();
                        this.viewHistory.push(copyVideoView(videoTextureView));
                        ((VideoTextureView) this.viewHistory.peek()).setLastIndex(indexOf);
                    } else if (indexOfChild - 1 >= 2) {
                        this.canvasLayout.removeView(videoTextureView);
                        this.allViews.remove(videoTextureView);
                        this.canvasLayout.addView(videoTextureView, indexOfChild - direction);
                        this.allViews.add(indexOf - direction, videoTextureView);
                        this.undoStack.clear();
                        this.viewHistory.push(copyVideoView(videoTextureView));
                        ((VideoTextureView) this.viewHistory.peek()).setLastIndex(indexOf);
                    }
                }
            }

            // Shift the stored per-layer values so they follow the moved view.
            ArraySet<Integer> changedIndexes = this.collageController.getChangedIndexes();
            SparseIntArray indexMap = this.collageController.getIndexMap();
            // Read before the loop, because the loop overwrites slot indexOf.
            int movedValue = indexMap.get(indexOf, 0);
            // Only positive directions enter this loop. Each slot from indexOf down to indexOf -
            // direction + 1 takes the value of the slot below it. With indexOf 5 and direction 2,
            // slot 5 gets slot 4's value and slot 4 gets slot 3's.
            for (int i5 = indexOf; i5 > indexOf - direction; i5--) {
                // Every shifted slot is recorded so the controller can tell which layers changed.
                changedIndexes.add(Integer.valueOf(i5));
                indexMap.put(i5, indexMap.get(i5 - 1, 0));
            }
            // The value saved from the old slot lands where the view now sits. In the example
            // above, slot 3 gets what slot 5 held. Keys that are missing read as 0.
            indexMap.put(indexOf - direction, movedValue);
        }
    }

    /**
     * Slides bottomPanel2 up into view. It acts only while isReady is false. hasPendingChanges2
     * blocks a second start until the running animation ends or an early exit clears it.
     */
    public void showBottomPanel() {
        if (!this.isReady && !this.hasPendingChanges2) {
            // Set before any other check so a repeat call is ignored. Every exit path below resets
            // it.
            this.hasPendingChanges2 = true;
            if (this.bottomPanel2 != null) {
                // The panel is already shown, so there is nothing to animate and the flag is
                // released at once.
                if (this.bottomPanel2.getVisibility() == View.VISIBLE) {
                    this.hasPendingChanges2 = false;
                    return;
                }
                // Marked as shown as soon as the slide begins, not when it finishes.
                ImageUtil.bottomBarShown = true;
                this.bottomPanel2.setVisibility(View.VISIBLE);
                // The panel starts 80 dp below its resting place and slides to 0 over 300 ms.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.bottomPanel2, "translationY", new float[]{DensityUtil.dp2px(80.0f), 0.0f});
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        bottomPanel2.setVisibility(View.VISIBLE);
                        hasPendingChanges2 = false;
                    }
                });
                objectAnimator.setDuration(300);
                objectAnimator.start();
                return;
            }
            // There is no panel to show. Clearing the flag lets a later call try again.
            this.hasPendingChanges2 = false;
        }
    }
}
