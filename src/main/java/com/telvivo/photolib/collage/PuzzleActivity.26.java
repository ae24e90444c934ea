package com.telvivo.photolib.collage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.fragment.TransparencyFragment;
import com.telvivo.photolib.collage.fragment.panel.AdjustPanel;
import com.telvivo.photolib.collage.fragment.panel.BackgroundPanel;
import com.telvivo.photolib.collage.fragment.panel.BorderPanel;
import com.telvivo.photolib.collage.fragment.panel.CropPanel;
import com.telvivo.photolib.collage.fragment.panel.FilterPanel;
import com.telvivo.photolib.collage.fragment.panel.MirrorPanel;
import com.telvivo.photolib.collage.fragment.panel.PiecePanel;
import com.telvivo.photolib.collage.fragment.panel.RotatePanel;
import com.telvivo.photolib.collage.fragment.panel.StickerPanel;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoPoints;
import com.telvivo.photolib.collage.photoview.PhotoViewController;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.history.ViewHistory;
import com.telvivo.photolib.puzzle.PuzzleLayout;
import com.telvivo.photolib.puzzle.PuzzlePiece;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.DraftHelper;
import com.telvivo.photolib.util.ItemSwipeCallback;
import com.common.code.util.FileTextUtils;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.image.singleselector.data.DraftList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collage editor screen. Layers sit in contentLayout and are mirrored, in the same order, in
 * layerViews. addSticker keeps a background sticker at index 0 and addPuzzleView keeps the puzzle
 * grid at index 1, so code that inserts or removes layers must keep both in step.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, ToolTabsFragment.EditListener, SeekBar.OnSeekBarChangeListener,
        CollageEditFragment.EditListener, PhotoPickFragment.PhotoPickListener, MirrorPanel.Listener,
        StickerPanel.Listener, FilterPanel.Listener, PiecePanel.Listener, RotatePanel.Listener,
        BorderPanel.Listener, BackgroundPanel.Listener, StickerListener, StickerTextListener,
        VideoTextureView.VideoActionListener, AdjustPanel.Listener, PhotoViewController.Listener,
        GroupFragment.GroupListener, CropPanel.Listener, OptionBarFragment.OnOptionChangeListener,
        ItemSwipeCallback.DragListener, ToolbarFragment.ToolbarListener {
    private int pictureCount;
    private ImageView redoButton;
    String currentPath;
    public View bottomPanel;
    public ArrayList<StickerView> stickerViews;
    public ArrayList<StickerTextView> stickerTextViews;
    ArrayList<View> layerViews;
    private DraftAdapter draftAdapter;
    public Bitmap backgroundBitmap;
    public StickerView backgroundSticker;
    public String pictureResource;
    public StickerView currentSticker;
    public PuzzleView puzzleView;
    private CollageEditFragment collageEditFragment;
    private View selectedView;
    private PuzzleLayout puzzleLayout;
    public FreePathView freePathView;
    public TransparencyFragment transparencyFragment;
    public Bitmap selectedPieceBitmap;
    private DraftHelper draftHelper;
    String extraText;
    private boolean isSaved;
    private LinearLayout toolLayout;
    private RadioButton leftRadioButton;
    private WebView webView;
    private boolean isEdited;
    private LinearLayout menuLayout;
    public RatioFrameLayout contentLayout;
    private RecyclerView draftRecyclerView;
    private ControlButtonView controlButtonView;
    private RadioButton rightRadioButton;
    private StickerPanel stickerPanel;
    private int templateResource;
    private PiecePanel piecePanel;
    private ImageView undoButton;
    public TextView titleText;
    /**
     * Named from the creation time, so each new session gets its own draft folder.
     * onItemDragFinished looks up its temporary files inside this folder.
     */
    String draftFolderName = "new_" + System.currentTimeMillis();
    public List<Bitmap> pieceBitmaps = new ArrayList<>();
    public int borderProgress = 0;
    public int cornerProgress = 0;
    public int marginProgress = 0;
    public ViewHistory<View> undoHistory = new ViewHistory<>();
    public Stack<View> redoStack = new Stack<>();
    /**
     * Nine slots, one per puzzle piece. addPuzzleView overwrites slot i with the i-th piece path,
     * so a layout with more than nine pieces throws there.
     */
    private String[] pieceColors = {"#f38181", "#fce38a", "#eaffd0", "#95e1d3", "#95b9f1", "#cbacf8", "#e3fe88",
            "#f195bc", "#feaf8b"};
    private int draftIndex = 0;
    private int dragStartPosition = 0;
    private List<String> piecePaths = new ArrayList<>();
    private List<Boolean> pieceColorFlags = new ArrayList<>();

    /**
     * Builds a StickerView from the given state, adds it to contentLayout, stickerViews and
     * layerViews, and makes it currentSticker. Returns null if any step throws. By then
     * currentSticker may already hold the new view even though it was not added.
     */
    public StickerView addSticker(List<String> imagePaths, List<Bitmap> bitmaps, ArrayList<String> pathList,
            PhotoPoints points, int transparency, boolean isBackground, boolean fromNetPhoto, boolean fromTemplate,
            boolean fromGraph, boolean fromSticker, boolean restored, boolean fromUgcPackage, float finalRotation,
            boolean remainFrame, boolean forbidEmbed, boolean embedded, Bitmap embedBitmap, Matrix embedMatrix,
            boolean mirror, boolean verticalMirror, boolean hasShape, String shapeName, int shapeColor,
            int shapeBorderWidth, int shapeBorderColor, int shapeAlpha, int shapeBackgroundColor, int shapeCorner,
            int shapeShadowRadius, int shapeShadowColor, int shapeShadowOffset) {
        ArrayList<CollageItemBean> shapeList = new ArrayList<>();
        boolean shapeFixed = false;
        int shapeWidth = 0;
        int shapeHeight = 0;
        String xType = null;
        String yType = null;
        String path = null;
        String tX = null;
        String tY = null;
        String tWidth = null;
        String tHeight = null;
        // Look up the shape by name; values after the first failed read keep their defaults
        try {
            // Reads shapesvg.json from the app's external files directory. A missing file, bad
            // JSON or an absent key is swallowed, so the shape bean below may get zero sizes and
            // null strings.
            String json = FileTextUtils.readText(getExternalFilesDir(null).getAbsolutePath() + File.separator
                    + "shapesvg.json");
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // Only the first entry whose name matches is used. A null shapeName never matches,
                // since equals(null) is false.
                if (jsonObject.getString("name").equals(shapeName)) {
                    shapeFixed = jsonObject.getBoolean("fixed");
                    shapeWidth = jsonObject.getInt("width");
                    shapeHeight = jsonObject.getInt("height");
                    xType = jsonObject.getString("xType");
                    yType = jsonObject.getString("yType");
                    path = jsonObject.getString("path");
                    tX = jsonObject.getString("tX");
                    tY = jsonObject.getString("tY");
                    tWidth = jsonObject.getString("tWidth");
                    tHeight = jsonObject.getString("tHeight");
                    break;
                }
            }
        } catch (Exception e) {
        }
        try {
            currentSticker = new StickerView(this);
            currentSticker.setFromNetPhoto(fromNetPhoto);
            currentSticker.setFromUGCpackage(fromUgcPackage);
            currentSticker.isRestored = restored;
            currentSticker.setPoints(points);
            currentSticker.setPictureResource(pictureResource);
            currentSticker.setImagePaths(imagePaths);
            currentSticker.setFirstCreate(true);
            currentSticker.setBitmaps(this, bitmaps);
            currentSticker.setOriginalPathList(pathList);
            currentSticker.setCurrentPathList(pathList);
            currentSticker.setFromColor(false);
            currentSticker.setFromGraph(fromGraph);
            currentSticker.setTransparency(transparency);
            currentSticker.setIsBackground(isBackground);
            currentSticker.setFromTemplate(fromTemplate);
            currentSticker.setFromSticker(fromSticker);
            currentSticker.setFinalRotation(finalRotation);
            currentSticker.setTemplateResource(templateResource);
            currentSticker.setTag(currentSticker);
            currentSticker.setIsMirror(mirror);
            currentSticker.setIsVerticalMirror(verticalMirror);
            // Without a shape the sticker is drawn plain and stretches freely.
            if (hasShape) {
                CollageItemBean shapeBean = new CollageItemBean();
                shapeBean.setName(shapeName);
                shapeBean.setFixed(shapeFixed);
                shapeBean.setWidth(shapeWidth);
                shapeBean.setHeight(shapeHeight);
                shapeBean.setXType(xType);
                shapeBean.setYType(yType);
                shapeBean.setPath(path);
                shapeBean.setSvgPath(b.f.d.d_2.e(path));
                shapeBean.setTX(tX);
                shapeBean.setTY(tY);
                shapeBean.setTWidth(tWidth);
                shapeBean.setTHeight(tHeight);
                shapeList.add(shapeBean);
                currentSticker.getSticker().setShapeList(shapeList);
                currentSticker.getSticker().setShapeColor(shapeColor);
                currentSticker.getSticker().setShapeBorderWidth(shapeBorderWidth);
                currentSticker.getSticker().setShapeBorderColor(shapeBorderColor);
                currentSticker.getSticker().setShapeAlpha(shapeAlpha);
                currentSticker.getSticker().setShapeBackgroundColor(shapeBackgroundColor);
                currentSticker.getSticker().setShapeCorner(shapeCorner);
                currentSticker.getSticker().setShapeShadowRadius(shapeShadowRadius);
                currentSticker.getSticker().setShapeShadowColor(shapeShadowColor);
                currentSticker.getSticker().setShapeShadowOffset(shapeShadowOffset);
                // The list is built fresh above with one bean, so that bean decides the style. A
                // non-null SVG path turns on shape style, and a fixed shape is not stretched.
                if (shapeList.size() == 1) {
                    if (shapeList.get(0).getSvgPath() != null) {
                        currentSticker.setShapeStyle(true);
                    } else {
                        currentSticker.setShapeStyle(false);
                    }
                    if (shapeList.get(0).isFixed()) {
                        currentSticker.setShapeStretch(false);
                    } else {
                        currentSticker.setShapeStretch(true);
                    }
                } else {
                    currentSticker.setShapeStyle(false);
                    currentSticker.setShapeStretch(true);
                }
                currentSticker.getSticker().setShapeListener(this);
            } else {
                currentSticker.setShapeStyle(false);
                currentSticker.setShapeStretch(true);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            currentSticker.setOnStickerActionListener(this);
            currentSticker.setRemainFrame(remainFrame);
            currentSticker.setForbidEmbed(forbidEmbed);
            // Embedded stickers take embedBitmap as their source, and the embed size is read back
            // from it. If embedBitmap is null, the catch below returns null.
            if (embedded) {
                currentSticker.setSrcImage(embedBitmap, false);
                currentSticker.setEmbedMatrix(embedMatrix);
                currentSticker.setWidthWhenEmbed(currentSticker.getSrcImage().getWidth());
                currentSticker.setHeightWhenEmbed(currentSticker.getSrcImage().getHeight());
            }
            // The background goes to index 0 of the layout and both lists only when index 0 is
            // already a StickerView. Otherwise it is appended on top. backgroundBitmap is read
            // from the sticker after its setup above.
            if (isBackground) {
                backgroundSticker = currentSticker;
                backgroundBitmap = backgroundSticker.getSticker().getBitmap();
                if (contentLayout.getChildAt(0) instanceof StickerView) {
                    // Replace the existing background layer at the bottom
                    if (((StickerView) contentLayout.getChildAt(0)).getIsBackground()) {
                        contentLayout.removeViewAt(0);
                    }
                    contentLayout.addView(currentSticker, 0, params);
                    stickerViews.add(0, currentSticker);
                    layerViews.add(0, currentSticker);
                } else {
                    contentLayout.addView(currentSticker, params);
                    stickerViews.add(currentSticker);
                    layerViews.add(currentSticker);
                }
            } else {
                contentLayout.addView(currentSticker, params);
                stickerViews.add(currentSticker);
                layerViews.add(currentSticker);
            }
            // Records the layer position, e.g. 0 for a background inserted at the bottom, or
            // layerViews.size() - 1 for an appended sticker.
            currentSticker.setLastIndex(layerViews.indexOf(currentSticker));
            return currentSticker;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onTransparencyClick() {
        bottomPanel.setVisibility(View.VISIBLE);
        hideMenus();
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Transparency");
        showFragment(transparencyFragment);
        transparencyFragment.refreshSeekBar();
        // Stickers report their own transparency. Text stickers keep it as the alpha channel of
        // the font color, e.g. "#80FF0000" gives 128. A string Color.parseColor cannot read throws
        // here.
        View view = selectedView;
        if (view instanceof StickerView) {
            transparencyFragment.setTransparency(((StickerView) view).getTransparency());
        } else if (view instanceof StickerTextView) {
            int alpha = Color.alpha(Color.parseColor(((StickerTextView) view).getFontColor()));
            transparencyFragment.setTransparency(alpha);
        }
    }

    @Override
    public void onItemDragFinished(RecyclerView.ViewHolder holder) {
        // Acts only when the drop position is a valid draft index and differs from where the drag
        // began. dragStartPosition itself is not range-checked, and jsonPaths is read as running
        // parallel to imagePaths.
        if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < DraftList.imagePaths.size()
                && dragStartPosition != holder.getAdapterPosition()) {
            String targetImagePath = DraftList.imagePaths.get(holder.getAdapterPosition());
            String sourceImagePath = DraftList.imagePaths.get(dragStartPosition);
            String targetJsonPath = DraftList.jsonPaths.get(holder.getAdapterPosition());
            String sourceJsonPath = DraftList.jsonPaths.get(dragStartPosition);
            String targetImageName = FileUtil.getFileName(targetImagePath);
            String sourceImageName = FileUtil.getFileName(sourceImagePath);
            String targetJsonName = FileUtil.getFileName(targetJsonPath);
            String sourceJsonName = FileUtil.getFileName(sourceJsonPath);
            // Swap the two drafts' image and json files through temporary names
            FileUtil.rename(targetImagePath, "a.jpg");
            FileUtil.rename(sourceImagePath, "b.jpg");
            FileUtil.rename(targetJsonPath, "a.json");
            FileUtil.rename(sourceJsonPath, "b.json");
            String absolutePath = getExternalFilesDir(null).getAbsolutePath();
            String separator = File.separator;
            FileUtil.rename(absolutePath + separator + draftFolderName + separator + "a.jpg", sourceImageName);
            FileUtil.rename(getExternalFilesDir(null).getAbsolutePath() + separator + draftFolderName + separator
                    + "b.jpg", targetImageName);
            FileUtil.rename(getExternalFilesDir(null).getAbsolutePath() + separator + draftFolderName + separator
                    + "a.json", sourceJsonName);
            FileUtil.rename(getExternalFilesDir(null).getAbsolutePath() + separator + draftFolderName + separator
                    + "b.json", targetJsonName);
            // The canvas is rebuilt from disk after the swap, so every layer list, the layout and
            // both history stacks are emptied first. Undo entries would otherwise refer to views
            // that are no longer shown.
            layerViews.removeAll(layerViews);
            stickerViews.removeAll(stickerViews);
            stickerTextViews.removeAll(stickerTextViews);
            contentLayout.removeAllViews();
            redoStack.clear();
            undoHistory.items.clear();
            undoButton.setImageResource(ResourceIds.undo_disabled);
            redoButton.setImageResource(ResourceIds.redo_disabled);
            // Reloads the draft at draftIndex, then refreshes the list so it shows the new order.
            draftHelper.loadDrafts(this, draftIndex);
            draftAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEditCollageClick() {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Edit Collage");
        showFragment(collageEditFragment);
        collageEditFragment.resetSelection();
        collageEditFragment.refreshViews();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the puzzle grid at layer index 1. bitmapPaths and colorFlags must have at least as
     * many entries as bitmaps. Any exception is swallowed, which can leave the grid partly built.
     */
    public void addPuzzleView(List<Bitmap> bitmaps, List<PhotoPoints> pointsList, List<String> bitmapPaths,
            List<Boolean> colorFlags, int borderWidth, int cornerRadius, int margin, String backgroundColor,
            int itemTheme) {
        try {
            if (puzzleLayout != null) {
                puzzleLayout = null;
            }
            // The free-path view and the puzzle view both occupy index 1. Each is dropped from
            // layerViews by position, and only when at least two layers exist, so the background
            // at index 0 stays.
            if (freePathView != null) {
                if (layerViews.size() >= 2) {
                    contentLayout.removeView(freePathView);
                    layerViews.remove(1);
                }
                freePathView = null;
            }
            if (puzzleView != null) {
                puzzleView.release();
                if (layerViews.size() >= 2) {
                    contentLayout.removeView(puzzleView);
                    layerViews.remove(1);
                }
                puzzleView = null;
            }
            puzzleView = new PuzzleView(this);
            puzzleView.setMoveLineEnable(true);
            puzzleView.setNeedDrawBorder(false);
            puzzleView.setNeedDrawOuterBorder(false);
            puzzleView.setExtraSize(0.0F);
            puzzleView.resetBorder();
            puzzleView.setRecoverMode(true);
            puzzleView.setOutLineWidth(borderWidth);
            puzzleView.setBorderWidthAnHeight(margin);
            puzzleView.setCircleRadius(cornerRadius);
            puzzleView.setBorderProgress(borderWidth);
            puzzleView.setCornerProgress(cornerRadius);
            puzzleView.setMarginProgress(margin);
            // Kept on the activity so they match the values just passed to the new grid.
            borderProgress = borderWidth;
            cornerProgress = cornerRadius;
            marginProgress = margin;
            // With no border and no rounding, the border is reset again after the setters above
            // have run.
            if (borderWidth == 0 && cornerRadius == 0) {
                puzzleView.resetBorder();
            }
            puzzleView.setmPuzzleBitmapPathList(bitmapPaths);
            puzzleView.setPointsList(pointsList);
            puzzleView.setBitmapNumber(bitmaps.size());
            puzzleView.setItemTheme(itemTheme);
            // The layout is chosen from the piece count and theme, so the grid cells match the
            // number of bitmaps.
            puzzleLayout = PuzzleLayoutFactory.create(bitmaps.size(), itemTheme);
            puzzleView.setPuzzleLayout(puzzleLayout);
            if (pieceBitmaps != null && pieceBitmaps.size() != 0) {
                pieceBitmaps.clear();
            }
            // Piece i gets bitmap i, path i and color flag i. The path is stored as both the
            // current and the original path of the piece.
            for (int i = 0; i < bitmaps.size(); i++) {
                puzzleView.addPiece(bitmaps.get(i), i);
                if (pieceBitmaps == null) {
                    pieceBitmaps = new ArrayList<>();
                }
                pieceBitmaps.add(i, bitmaps.get(i));
                piecePaths.add(i, bitmapPaths.get(i));
                pieceColorFlags.add(i, colorFlags.get(i));
                pieceColors[i] = bitmapPaths.get(i);
                ((PuzzlePiece) puzzleView.getPuzzlePieces().get(i)).setFromColor(colorFlags.get(i).booleanValue());
                ((PuzzlePiece) puzzleView.getPuzzlePieces().get(i)).setPath(bitmapPaths.get(i));
                ((PuzzlePiece) puzzleView.getPuzzlePieces().get(i)).setOriginalPath(bitmapPaths.get(i));
            }
            pictureCount = bitmaps.size();
            // Tapping a piece selects the grid, caches the touched piece's bitmap and opens the
            // piece panel. The drawable must be a BitmapDrawable. Any failure is swallowed, so a
            // tap cannot crash the screen.
            puzzleView.setPictureClickListener(new PuzzleView.OnPictureClickListener() {
                @Override
                public void onPictureClick(PuzzleView clickedView) {
                    try {
                        PuzzleActivity.this.onHandlingViewSelected(PuzzleActivity.this.puzzleView);
                        PuzzleActivity.this.setCurrentClickView(PuzzleActivity.this.puzzleView);
                        if (PuzzleActivity.this.puzzleView.getHandlingPiece() != null) {
                            PuzzleActivity.this.selectedPieceBitmap = ((BitmapDrawable) PuzzleActivity.this.puzzleView
                                    .getHandlingPiece().getDrawable()).getBitmap();
                        }
                        PuzzleActivity.this.showPanel(PuzzleActivity.this.piecePanel);
                    } catch (Exception e) {}
                }

                @Override
                public void close() {}
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // backgroundColor must be a string Color.parseColor accepts, such as "#RRGGBB".
            // Otherwise the grid is never added.
            puzzleView.setBackgroundColor(Color.parseColor(backgroundColor));
            puzzleView.setStringBackColor(backgroundColor);
            // Index 1 requires contentLayout to already hold at least one child. With an empty
            // layout the insert throws and the grid is not added.
            contentLayout.addView(puzzleView, 1, params);
            layerViews.add(1, puzzleView);
        } catch (Exception e) {}
    }

    public String getCurrentPath() {
        return currentPath;
    }
}
