package com.telvivo.photolib.collage;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import androidx.core.graphics.PathParser;
import androidx.recyclerview.widget.RecyclerView;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.telvivo.photolib.collage.bean.MultipleViewBean;
import com.telvivo.photolib.collage.adapter.ItemThumbnailAdapter;
import com.telvivo.photolib.collage.editor.chosen.BottomBarFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.EditMenuFragment;
import com.telvivo.photolib.collage.chosen.EditToolbarFragment;
import com.telvivo.photolib.collage.chosen.GroupFragment;
import com.telvivo.photolib.collage.chosen.ImageToolsFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.SelectionFragment;
import com.telvivo.photolib.collage.editor.StickerColorFragment;
import com.telvivo.photolib.collage.editor.EffectPanelFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.DoodleFragment;
import com.telvivo.photolib.collage.editor.TransparencyFragment;
import com.telvivo.photolib.collage.editor.ColorAdjustFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.StickerTransparencyFragment;
import com.telvivo.photolib.collage.editor.PickerTabFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.SeekBarFragment;
import com.telvivo.photolib.collage.editor.VideoTabFragment;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.ColorAdjustFragment2;
import com.telvivo.photolib.collage.editor.TextEditFragment;
import com.telvivo.photolib.collage.editor.MaskFragment;
import com.telvivo.photolib.collage.editor.TextTemplateFragment;
import com.telvivo.photolib.collage.editor.StickerAdjustFragment2;
import com.telvivo.photolib.collage.editor.ToolbarFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment2;
import com.telvivo.photolib.collage.editor.BackgroundFragment;
import com.telvivo.photolib.collage.editor.StickerMoveFragment;
import com.telvivo.photolib.collage.editor.LayoutPickerFragment;
import com.telvivo.photolib.collage.editor.ImageAdjustFragment;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.filter2.StickerTextListener;
import com.telvivo.photolib.collage.photoview.PhotoGestureDetector;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.BitmapCache;
import com.common.code.util.FileTextUtils;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Collage editing screen. It is the listener for its editing panels, sticker views and video
 * views, and it builds replacement sticker views from existing ones.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener, TemplateFragment.TemplateSelectListener
        , MaterialFragment.ElementCallback, SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.ImageFilterListener, PhotoPickFragment.PhotoPickListener, ImageToolsFragment.ImageToolsListener, EditMenuFragment.Listener, BottomBarFragment.BottomBarListener, SelectionFragment.SelectionListener,
        CollageEditFragment.EditListener, CollageMenuFragment.MenuListener
        , StickerListener, StickerTextListener, VideoTextureView.VideoActionListener, EditToolbarFragment.ToolbarListener,
        PhotoGestureDetector.OnPhotoGestureListener, ToolbarFragment.ToolbarListener, GroupFragment.GroupListener, OptionBarFragment.OnOptionChangeListener, BitmapCache.GetBitmapTaskListener, MaterialFragment2.MaterialCallback {
    float ratio;
    int position;
    private StickerTextView selectedTextSticker;
    private boolean isStickerEditing;
    boolean fromMyDesign;
    private ArrayList<VideoTextureView> videoViews;
    ArrayList<View> allViews;
    private boolean isEditing;
    private List<View> deletedViews;
    private boolean isBusy;
    public StickerView newSticker;
    private OptionBarFragment absorbController;
    private MaskFragment editorHelper;
    private TemplateFragment templateFragment;
    public TextEditFragment textFragment;
    private MaterialFragment adjustFragment;
    public TextTemplateFragment backgroundFragment;
    private ColorAdjustFragment2 adjustHelper;
    public DoodleFragment borderFragment;
    public TransparencyFragment colorFragment;
    private View selectedView;
    public EffectPanelFragment shapeFragment;
    private PickerTabFragment embedFragment;
    public BackgroundFragment filterController;
    private StickerTransparencyFragment colorPickerFragment;
    private SeekBarFragment adjustPanel;
    private ColorAdjustFragment frameFragment;
    private ImageAdjustFragment editFilterPanel;
    private LayoutPickerFragment collagePanel;
    private boolean editInitialized;
    public CustomViewPager viewPager;
    public StickerColorFragment borderColorFragment;
    public StickerAdjustFragment stickerAdjustFragment;
    private LinearLayout menuLayout;
    public StickerAdjustFragment2 stickerAdjustFragment2;
    private boolean isNotInOrientation;
    private ImageToolFragment editController2;
    private boolean hasPendingChanges;
    private VideoTabFragment backgroundFragment2;
    private ImageButton backButton;
    public StickerMoveFragment stickerMoveFragment;
    private RadioButton firstRadioButton;
    private WebView webView;
    private Canvas canvas;
    private boolean hasPendingAlignment;
    private LinearLayout collapseLayout;
    private LinearLayout bottomLayout;
    public FrameLayout rootLayout;
    private ImageView backgroundImage;
    private FrameLayout contentFrame;
    public RatioFrameLayout ratioFrameLayout;
    private RecyclerView recyclerView;
    private ControlButtonView controlButtonView;
    private RadioButton secondRadioButton;
    private PhotoPickFragment gestureHelper;
    private ImageView previewImage;
    private ImageToolsFragment borderPathPicker;
    private ItemThumbnailAdapter itemAdapter;
    private SelectionFragment textPanel;
    private List<View> layerViews;
    private CollageEditFragment colorPanel;
    public StickerTextView currentTextView;
    private CollageMenuFragment ratioPanel;
    private GroupFragment filterPanel;
    private EditMenuFragment backgroundPanel;
    private String imagePath;
    private ArrayList<String> photoPaths = new ArrayList<>();
    public int currentIndex = 0;
    public int cornerProgress = 0;
    public int borderProgress = 0;
    private boolean isInVideo = false;
    private boolean confirmMask = false;

    /**
     * Makes a new sticker view from the source's bitmap and copies its flags, matrix, color,
     * mirror state and adjustment values. The copy is marked as backward-created, not
     * first-created and stepping, and it reports actions to this activity.
     */
    public com.telvivo.photolib.puzzle.StickerView cloneStickerView(final StickerView stickerView) {
        com.telvivo.photolib.puzzle.StickerView sticker = new com.telvivo.photolib.puzzle.StickerView(this);
        sticker.setBackwardCreated(true);
        sticker.initStickerWithBitmap(PuzzleActivity.this, stickerView.getSrcImage());
        sticker.setFromNetPhoto(stickerView.fromNetPhoto);
        sticker.setScaleForAdapterScreen(stickerView.getScaleForAdapterScreen());
        sticker.setFirstCreate(false);
        sticker.setStepping(true);
        sticker.setFromUGCpackage(stickerView.isFromUGCpackage());
        sticker.setMatrix(stickerView.getStickerMatrix());
        sticker.setColor(stickerView.getColor());
        sticker.setFromColor(stickerView.fromColor);
        sticker.setFromGraph(stickerView.fromGraph);
        sticker.setTransparency(stickerView.getTransparency());
        sticker.setIsBackground(stickerView.getIsBackground());
        sticker.setFromTemplate(stickerView.fromTemplate);
        sticker.setFromSticker(stickerView.fromSticker);
        // This flag comes from the activity's own fromMyDesign field, not from the source sticker.
        sticker.setFromMyDesign(fromMyDesign);
        sticker.setPictureResource(stickerView.getPictureResource());
        sticker.setOriginalPath(stickerView.getOriginalPath());
        sticker.setStringColor(stickerView.getStringColor());
        sticker.setTemplateResource(stickerView.getTemplateResource());
        sticker.setTag(stickerView.getTag());
        sticker.setIsMirror(stickerView.getIsMirror());
        sticker.setIsVerticalMirror(stickerView.getIsVerticalMirror());
        sticker.getSticker().setBrightness(stickerView.getSticker().getBrightness());
        sticker.getSticker().setSaturation(stickerView.getSticker().getSaturation());
        sticker.getSticker().setContrast(stickerView.getSticker().getContrast());
        sticker.getSticker().setSharpness(stickerView.getSticker().getSharpness());
        sticker.getSticker().setWarmth(stickerView.getSticker().getWarmth());
        sticker.getSticker().setTint(stickerView.getSticker().getTint());
        sticker.getSticker().setFade(stickerView.getSticker().getFade());
        sticker.getSticker().setShadows(stickerView.getSticker().getShadows());
        sticker.getSticker().setVignette(stickerView.getSticker().getVignette());
        sticker.getSticker().setHighlights(stickerView.getSticker().getHighlights());
        sticker.getSticker().setExposure(stickerView.getSticker().getExposure());
        sticker.setOnStickerActionListener(this);
        return sticker;
    }

    /**
     * Pushes the chosen-view state to every selection-aware panel. A null bean returns without
     * touching editInitialized. More than one chosen view switches to filterPanel. Exactly one
     * goes through onHandlingViewSelected with the current selectedView field, not a view from the
     * bean. An empty set switches nothing but still updates the counts.
     */
    public void updateChosenViews(MultipleViewBean multipleViewBean, boolean z) {
        if (multipleViewBean == null) {
            return;
        }

        try {
            // Set before the panels are updated. Any exception clears the flag again, and panels
            // after the one that threw are not updated.
            editInitialized = true;
            if (multipleViewBean.getChosenViewSet().size() > 1) {
                switchFragment(filterPanel);
            } else if (multipleViewBean.getChosenViewSet().size() == 1) {
                onHandlingViewSelected(selectedView);
            }
            filterPanel.updateChosenCount(multipleViewBean, z);
            gestureHelper.updateChosenCount(multipleViewBean, z);
            textPanel.updateChosenCount(multipleViewBean, z);
            ratioPanel.setChosenState(multipleViewBean, z);
            colorPanel.setChosenState(multipleViewBean, z);
            borderPathPicker.updateChosenCount(multipleViewBean, z);
            backgroundPanel.updateChosenView(multipleViewBean, z);
        } catch (Exception e) {
            editInitialized = false;
        }
    }

    @Override
    public void onLayerDownClicked() {
        onCopyClicked();
        onOpacityClicked();
    }

    /**
     * Builds a new shape StickerView from the first SVG file in the source sticker's shape path
     * list. It carries over the source's fill colors, matrix, tag, transparency, and gradient,
     * texture, stroke, shadow, blur, transform and mask settings. On any failure it returns the
     * source sticker unchanged, including when the shape path list is empty.
     */
    public StickerView reshapeSticker(final StickerView sticker) {
        try {
            ArrayList<CollageItemBean> itemList = new ArrayList<>();
            ArrayList<String> uniqueColors = new ArrayList<>();
            ArrayList<String> colorList = new ArrayList<>();
            String shapeLabel = null;
            File svgFile = new File(sticker.getShapePathList().get(0));

            boolean visible = false;
            int sortIndex = 0;
            int opacity = 0;
            String thumbnail = null;
            String iconPath = null;
            String shapeName = null;
            String maskName = null;
            String bgName = null;
            String fgName = null;

            // Look up the shape's layout metadata by its file name; fields that fail to read keep their defaults.
            try {
                String metaContent = FileTextUtils.readText(getExternalFilesDir(null).getAbsolutePath() + File.separator + "shapesvg.json");
                JSONArray metaArray = new JSONArray(metaContent);
                for (int i = 0; i < metaArray.length(); i++) {
                    JSONObject meta = metaArray.getJSONObject(i);
                    String shapeNames = meta.getString("name");
                    // Entries are matched on the SVG file's base name. The first match wins, and
                    // with no match every field keeps its default.
                    if (shapeNames.equals(FileUtil.getBaseName(svgFile))) {
                        visible = meta.getBoolean("fixed");
                        sortIndex = meta.getInt("width");
                        opacity = meta.getInt("height");
                        thumbnail = meta.getString("xType");
                        iconPath = meta.getString("yType");
                        shapeName = meta.getString("path");
                        shapeLabel = meta.getString("tX");
                        maskName = meta.getString("tY");
                        bgName = meta.getString("tWidth");
                        fgName = meta.getString("tHeight");
                        break;
                    }
                }
            } catch (Exception ignored) {
            }

            FileInputStream inputStream = new FileInputStream(svgFile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            // Only start tags named "path" become items, and their attributes are read without a
            // namespace.
            int eventType = parser.next();
            String color;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
                    color = parser.getAttributeValue(null, "fillColor");
                    if (color != null) {
                        // A three-digit short hex color is widened by doubling each digit, so
                        // "#f0a" becomes "#ff00aa". Any other length passes through unchanged to
                        // the later Color.parseColor call.
                        if (color.length() == 4) {
                            char pix3 = color.charAt(1);
                            char pix5 = color.charAt(2);
                            char pix7 = color.charAt(3);
                            color = "#" + pix3 + pix3 + pix5 + pix5 + pix7 + pix7;
                        }
                        // uniqueColors holds each distinct fill once, in first-seen order. Its
                        // index i is matched to the source sticker's fill color i when colors are
                        // remapped below.
                        if (!uniqueColors.contains(color)) {
                            uniqueColors.add(color);
                        }
                        // colorList gets one entry per path that has a fill, while itemList gets
                        // one entry per path. The two lists line up by index only when every path
                        // carries a fillColor.
                        colorList.add(color);
                    }
                    CollageItemBean item = new CollageItemBean();
                    item.setLabel(FileUtil.getBaseName(svgFile));
                    item.setVisible(visible);
                    item.setSortIndex(sortIndex);
                    item.setOpacity(opacity);
                    item.setThumbnail(thumbnail);
                    item.setIconPath(iconPath);
                    item.setTitle(shapeName);
                    item.setShape(shapeLabel);
                    item.setMaskName(maskName);
                    item.setBgName(bgName);
                    item.setFgName(fgName);
                    Path path = PathParser.createPathFromPathData(parser.getAttributeValue(null, "pathData"));
                    item.setClipPath(path);
                    // An item is marked selected when its path element has more than two
                    // attributes. A path with only pathData and fillColor stays unselected.
                    item.setSelected(parser.getAttributeCount() > 2);
                    // A path with no fillColor keeps the item's default layer color.
                    if (color != null) {
                        item.setLayer(Color.parseColor(color));
                    }
                    itemList.add(item);
                }
                eventType = parser.next();
            }
            // The label is the SVG base name and is the same for every item, so this tests the
            // file name. Shapes named with "other" get one neutral grey fill instead of their
            // parsed colors. An empty itemList makes get(0) throw, which is ignored.
            try {
                if (itemList.get(0).getLabel().contains("other")) {
                    uniqueColors.clear();
                    colorList.clear();
                    uniqueColors.add("#d9d9d9");
                    colorList.add("#d9d9d9");
                }
            } catch (Exception ignored) {
            }

            // Marked backward-created like the clones made by cloneStickerView.
            final StickerView stickerView = new StickerView(PuzzleActivity.this);
            stickerView.setBackwardCreated(true);
            // Apply the source sticker's fill colors to the parsed paths.
            try {
                // With two to four filled paths, source fill colors are applied to paths by
                // position. If the source list is shorter than colorList, the index lookup throws
                // partway. The catch then remaps by distinct color instead, and any positions
                // already set keep their new color.
                if (colorList.size() > 1 && colorList.size() < 5) {
                    // A single source fill color paints every path, whatever colors the SVG had.
                    if (sticker.getFillColorList().size() == 1) {
                        int targetColor = Color.parseColor(sticker.getFillColorList().get(0));
                        for (CollageItemBean item : itemList) {
                            item.setLayer(targetColor);
                        }
                    } else {
                        try {
                            for (int i = 0; i < colorList.size(); i++) {
                                int c = Color.parseColor(sticker.getFillColorList().get(i));
                                itemList.get(i).setLayer(c);
                            }
                        } catch (Exception ignored) {
                            for (int i = 0; i < uniqueColors.size(); i++) {
                                int c = Color.parseColor(uniqueColors.get(i));
                                int replaceColor = Color.parseColor(sticker.getFillColorList().get(i));
                                for (CollageItemBean item : itemList) {
                                    if (c == item.getLayer()) {
                                        item.setLayer(replaceColor);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (sticker.getFillColorList().size() == 1) {
                        int targetColor = Color.parseColor(sticker.getFillColorList().get(0));
                        for (CollageItemBean item : itemList) {
                            item.setLayer(targetColor);
                        }
                    } else {
                        // With one or five-plus filled paths, or none, each distinct parsed color
                        // is replaced by the source color at the same index. If the source list
                        // runs out first, the outer catch stops the loop, and the colors already
                        // replaced stay replaced.
                        for (int i = 0; i < uniqueColors.size(); i++) {
                            int c = Color.parseColor(uniqueColors.get(i));
                            int replaceColor = Color.parseColor(sticker.getFillColorList().get(i));
                            for (CollageItemBean item : itemList) {
                                if (c == item.getLayer()) {
                                    item.setLayer(replaceColor);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // Builds the union of all clip path bounds. A value of -1 marks an edge not yet taken.
            // For example, bounds (0,0,10,10) and (5,-2,20,8) give (0,-2,20,10). With no items,
            // every edge stays -1.
            try {
                int i = 0;
                android.graphics.RectF rect = new android.graphics.RectF();
                float bigLeft = -1f, bigTop = -1f, bigRight = -1f, bigBottom = -1f;
                Path clipCache;
                while (i < itemList.size()) {
                    clipCache = itemList.get(i).getClipPath();
                    rect.setEmpty();
                    // exact=true asks for the bounds of the curves themselves rather than of their
                    // control points.
                    clipCache.computeBounds(rect, true);
                    if (bigLeft == -1) {
                        bigLeft = rect.left;
                    } else {
                        bigLeft = Math.min(bigLeft, rect.left);
                    }
                    if (bigRight == -1) {
                        bigRight = rect.right;
                    } else {
                        bigRight = Math.max(bigRight, rect.right);
                    }
                    if (bigTop == -1) {
                        bigTop = rect.top;
                    } else {
                        bigTop = Math.min(bigTop, rect.top);
                    }
                    if (bigBottom == -1) {
                        bigBottom = rect.bottom;
                    } else {
                        bigBottom = Math.max(bigBottom, rect.bottom);
                    }
                    i++;
                }

                rect.set(bigLeft, bigTop, bigRight, bigBottom);

                stickerView.initWithPaths(itemList, rect);
                // Each list is given as a new ArrayList, so adding to or removing from one
                // sticker's list does not change the other's. The elements themselves are shared.
                stickerView.setFillColorList(new ArrayList<>(sticker.getFillColorList()));
                stickerView.setOriginalColorList(new ArrayList<>(sticker.getOriginalColorList()));
                stickerView.setShapePathList(new ArrayList<>(sticker.getShapePathList()));
                stickerView.setMatrix(sticker.getStickerMatrix());
                stickerView.setTag(sticker.getTag());
                stickerView.setTransparency(sticker.getTransparency());
                stickerView.setOnStickerActionListener(this);

                stickerView.getSticker().setGradientColors(sticker.getSticker().getGradientColors());
                stickerView.getSticker().setGradientCenterX(sticker.getSticker().getGradientCenterX());
                stickerView.getSticker().setGradientType(sticker.getSticker().getGradientType());
                stickerView.getSticker().setGradientAngle(sticker.getSticker().getGradientAngle());
                stickerView.getSticker().setGradientEnabled(sticker.getSticker().getGradientEnabled());
                stickerView.getSticker().setGradientEndColor(sticker.getSticker().getGradientEndColor());
                stickerView.getSticker().setGradientRadius(sticker.getSticker().getGradientRadius());
                stickerView.getSticker().setGradientStartColor(sticker.getSticker().getGradientStartColor());
                stickerView.getSticker().setGradientCenterY(sticker.getSticker().getGradientCenterY());
                // The shape-change listener is attached only outside sticker-editing mode, the
                // same condition that schedules the control-point sync below.
                if (!isStickerEditing) {
                    stickerView.getSticker().setOnShapeChangeListener(this);
                }
                stickerView.getSticker().setTextureEnabled(sticker.getSticker().getTextureEnabled());
                stickerView.getSticker().setTexturePath(sticker.getSticker().getTexturePath());
                stickerView.getSticker().setTextureScale(sticker.getSticker().getTextureScale());
                stickerView.getSticker().setTextureAlpha(sticker.getSticker().getTextureAlpha());
                stickerView.getSticker().setTextureRotation(sticker.getSticker().getTextureRotation());
                stickerView.getSticker().setStrokeEnabled(sticker.getSticker().getStrokeEnabled());
                stickerView.getSticker().setStrokeWidth(sticker.getSticker().getStrokeWidth());
                stickerView.getSticker().setStrokeColor(sticker.getSticker().getStrokeColor());
                stickerView.getSticker().setStrokeAlpha(sticker.getSticker().getStrokeAlpha());
                stickerView.getSticker().setStrokeStyle(sticker.getSticker().getStrokeStyle());
                stickerView.getSticker().setStrokeGradientStart(sticker.getSticker().getStrokeGradientStart());
                stickerView.getSticker().setStrokeGradientEnd(sticker.getSticker().getStrokeGradientEnd());
                stickerView.getSticker().setShadowEnabled(sticker.getSticker().getShadowEnabled());
                stickerView.getSticker().setShadowColor(sticker.getSticker().getShadowColor());

                stickerView.getSticker().setShadowRadius(sticker.getSticker().getShadowRadius());
                stickerView.getSticker().setShadowAlpha(sticker.getSticker().getShadowAlpha());
                stickerView.getSticker().setShadowOffsetX(sticker.getSticker().getShadowOffsetX());
                stickerView.getSticker().setShadowOffsetY(sticker.getSticker().getShadowOffsetY());
                stickerView.getSticker().setBlurEnabled(sticker.getSticker().getBlurEnabled());
                stickerView.getSticker().setBlurRadius(sticker.getSticker().getBlurRadius());
                stickerView.getSticker().setCornerRadius(sticker.getSticker().getCornerRadius());
                stickerView.getSticker().setFlipHorizontal(sticker.getSticker().getFlipHorizontal());
                stickerView.getSticker().setFlipVertical(sticker.getSticker().getFlipVertical());
                stickerView.getSticker().setRotationAngle(sticker.getSticker().getRotationAngle());
                stickerView.getSticker().setSkewX(sticker.getSticker().getSkewX());
                stickerView.getSticker().setSkewY(sticker.getSticker().getSkewY());
                stickerView.getSticker().setLocked(sticker.getSticker().getLocked());
                stickerView.getSticker().setHidden(sticker.getSticker().getHidden());
                stickerView.getSticker().setMaskPath(sticker.getSticker().getMaskPath());
                stickerView.getSticker().setMaskScale(sticker.getSticker().getMaskScale());
                stickerView.getSticker().setMaskAlpha(sticker.getSticker().getMaskAlpha());
                // Outside editing mode the control button view is resynced after a 500 ms delay,
                // on the UI thread. In editing mode no sync is scheduled and the flag is cleared
                // instead, so one reshape uses up one editing request.
                if (!isStickerEditing) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            controlButtonView.syncPointsToSticker();
                        }
                    }, 500);
                } else {
                    isStickerEditing = false;
                }
                inputStream.close();
                return stickerView;
            } catch (Exception exception) {
                return sticker;
            }
        } catch (Exception e) {
        }
        return sticker;
    }
}
