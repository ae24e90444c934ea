package com.telvivo.photolib.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import androidx.core.graphics.PathParser;
import androidx.recyclerview.widget.RecyclerView;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.collage.bean.ShapePathBean;
import com.telvivo.photolib.collage.clipimg.bgcrop.BackgroupCropImageActivity;
import com.telvivo.photolib.collage.editor.BackgroundFragment;
import com.telvivo.photolib.collage.editor.ColorFragment;
import com.telvivo.photolib.collage.editor.ImageToolFragment;
import com.telvivo.photolib.collage.editor.LayerFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.TemplateFragment;
import com.telvivo.photolib.collage.editor.ToolTabsFragment;
import com.telvivo.photolib.collage.editor.panel.AlignFragment;
import com.telvivo.photolib.collage.editor.panel.BorderPathFragment;
import com.telvivo.photolib.collage.editor.panel.FontFragment;
import com.telvivo.photolib.collage.editor.panel.GradientFragment;
import com.telvivo.photolib.collage.editor.panel.OpacityFragment;
import com.telvivo.photolib.collage.editor.panel.ShadowFragment;
import com.telvivo.photolib.collage.editor.panel.SpacingFragment;
import com.telvivo.photolib.collage.editor.panel.StrokeFragment;
import com.telvivo.photolib.collage.editor.panel.TextStyleFragment;
import com.telvivo.photolib.collage.listener.StickerActionListener;
import com.telvivo.photolib.collage.listener.StickerSelectListener;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.collage.photoview.PhotoViewController;
import com.telvivo.photolib.collage.photoview.QuadPoints;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.collage.view.history.HistoryStack;
import com.telvivo.photolib.puzzle.StickerView;
import com.telvivo.photolib.util.ImageSaver;
import com.common.code.util.BitmapUtil;
import com.common.code.util.FileIOUtil;
import com.common.code.util.FileUtil;
import com.brinelin.imageeditlibrary.BaseCommonActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Collage editor screen. It owns the canvas, the sticker and photo views and the undo/redo stacks,
 * and receives callbacks from every editing panel.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener,
        TemplateFragment.TemplateSelectListener, MaterialFragment.ElementCallback,
        SeekBar.OnSeekBarChangeListener, ToolTabsFragment.EditListener, ImageToolFragment.Callback,
        StrokeFragment.Listener, BorderPathFragment.Listener, ShadowFragment.Listener,
        OpacityFragment.Listener, TextStyleFragment.Listener, GradientFragment.Listener, FontFragment.Listener,
        StickerActionListener, StickerSelectListener, VideoTextureView.VideoActionListener, AlignFragment.Listener,
        PhotoViewController.TapListener, LayerFragment.Listener, SpacingFragment.Listener,
        BackgroundFragment.Listener, ImageSaver.Callback, ColorFragment.ColorListener {

    public FrameLayout canvasContainer;
    public RatioFrameLayout canvasLayout;
    public ArrayList<StickerView> stickerViews;
    private WebView webView;

    private Bitmap cropSourceBitmap;
     ArrayList<View> allViews;
    /**
     * Undo history: each entry is a copy of a view taken before an edit.
     */
    public HistoryStack<View> viewHistory = new HistoryStack<>(); //撤回队列
    /**
     * Redo stack; it is cleared whenever a new edit is recorded.
     */
    public Stack<View> undoStack = new Stack<>(); //重做队列,撤回的队列
    private boolean isAnimating;
    private LinearLayout bottomLayout2;
    private ControlButtonView controlButtonView;
    private View selectedView;
    private RadioButton radioButton, radioButtonA;
    private View overlayView;
    private boolean isEditing2 = false;
    private boolean isStickerEditing;
    private BorderPathFragment borderPathPicker;

    public PhotoView photoView;
    public Bitmap currentBitmap;
    public Bitmap croppedBitmap;
    public String currentPath;
    private ImageToolFragment editController;
    private ColorMatrix colorMatrix;
    private RecyclerView recyclerView;




    /**
     * 保持图片
     */
    public void applyFilterBitmap(Bitmap bitmap, Boolean flag) {
        // The bitmap is written only when external storage is mounted. Otherwise currentPath keeps
        // its previous value and that path is given to the photo view.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The millisecond timestamp keeps each saved filter image under its own name.
            String fileName = System.currentTimeMillis() + "FilterImage.jpg";
            File tmpFile = getExternalFilesDir("PosterMakeFilterImage");
            if (tmpFile != null) {
                currentPath = tmpFile.getAbsolutePath() + File.separator + fileName;
                BitmapUtil.saveBitmap(bitmap, currentPath, Bitmap.CompressFormat.JPEG);
            }
        }

        // The listener is told before the image changes, while photoView still shows the old
        // bitmap.
        if (photoView.getActionListener() != null)
            photoView.getActionListener().onPhotoReplaced(photoView);
        // currentBitmap keeps the bitmap as passed in, before any colour matrix is applied.
        currentBitmap = bitmap;
        // flag true skips the colour matrix. If applyColorFilter yields null, the display is left
        // unchanged, but currentBitmap is already replaced.
        if (!flag) {
            if (colorMatrix != null)
                bitmap = applyColorFilter(colorMatrix);
        }

        if (bitmap == null)
            return;

        if (photoView != null) {
            photoView.setImageBitmap(bitmap);
            photoView.setFromNetPhoto(false);
            photoView.setResourcePath(currentPath);
            photoView.setFromTemplate(false);
            photoView.setFromColor(false);
            photoView.setFromFilter(true);
            photoView.refreshDisplay(false, 0);
        }
    }



    @Override
    public void onCropClick() {
        try {
            if (selectedView instanceof StickerView) {
                // Stickers open tab 2 of the image tool panel instead of the crop screen.
                editController.showTab(2);
            }else if (selectedView instanceof PhotoView) {
                // The original path is preferred so cropping starts from the untouched image, and
                // the resource path is the fallback.
                String currentPath = photoView.getOriginalPath();
                if (currentPath == null) {
                    currentPath = photoView.getResourcePath();
                }
                Intent intent = new Intent(this, BackgroupCropImageActivity.class);
                intent.putExtra("extra_file_path", currentPath);
                // The canvas size is passed as the crop area so the result matches the canvas
                // proportions.
                intent.putExtra("extra_area_width", canvasLayout.getWidth());
                intent.putExtra("extra_area_height", canvasLayout.getHeight());
                intent.putExtra("extra_from_frame" , false);
                startActivity(intent);
                overridePendingTransition(AnimIds.enterAnim, 0);
            }
        } catch (Exception e) {
            //ignore
        }
    }



    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }




    @Override
    public void onStickerFlipped(StickerView stickerView) {
        // A new action empties the redo stack, so undone steps cannot be redone after a flip.
        isStickerEditing = false;
        undoStack.clear();
        StickerView copiedSticker = null;
        if (stickerView.isDrawSvg()) {
            copiedSticker = copySvgSticker(stickerView);
        } else if (stickerView.isFromGraph()) {
            copiedSticker = copySticker(stickerView);
        } else {
            copiedSticker = copyImageSticker(stickerView);
        }
        // The pushed copy keeps the sticker's position in allViews so an undo can put it back at
        // the same layer. The copy method depends on the sticker kind: SVG, graph, then image.
        viewHistory.push(copiedSticker);
        ((StickerView) viewHistory.peek()).setLastIndex(allViews.indexOf(stickerView));
        resetIcons();

    }


    /**
     * 根据SVG形状文件创建形状贴图并添加到画布,失败时返回null
     */
    public StickerView addShapeSticker(ArrayList<String> shapePathList, QuadPoints points,
            ArrayList<String> fillColorList, int transparency, int textColor, int textAlpha, int labelColor,
            int labelAlpha, int outlineColor, String text, String fontName, float fontSize, String alignment,
            String fontPath, boolean bold, boolean underline, boolean italic, float letterSpacing,
            float lineSpacing, float textScale, float textWidth, float shadowRadius, float shadowDx,
            float shadowDy, String shadowColorHex, float strokeWidth, String strokeColorHex,
            float backgroundRadius, String backgroundColorHex, String textureName, String gradientName,
            int backgroundAlpha, int backgroundPaddingX, int backgroundPaddingY, boolean isMirror,
            boolean isVerticalMirror, int strokeStyle, int textStyleIndex, int fontIndex, int colorIndex,
            int textureIndex, int alignmentIndex, int backgroundIndex, int gradientIndex, int gradientAngle,
            int gradientType) {
        ArrayList<ShapePathBean> shapes;
        ArrayList<String> distinctColors;
        ArrayList<String> originalColors;
        File svgFile;
        try {
            shapes = new ArrayList<>();
            distinctColors = new ArrayList<>();
            originalColors = new ArrayList<>();
            // Only the first path in shapePathList is read; an empty list returns null before
            // anything is added.
            svgFile = new File(shapePathList.get(0));
        } catch (Exception e) {
            return null;
        }

        //从shapesvg.json中读取该形状的配置,读取失败的项保持默认值
        boolean fixed = false;
        int width = 0;
        int height = 0;
        String xType = null;
        String yType = null;
        String pathValue = null;
        String tX = null;
        String tY = null;
        String tWidth = null;
        String tHeight = null;
        try {
            // A missing directory, file or key ends in the catch with every field at its default.
            // Only the first entry whose name equals the SVG file name without extension is used.
            String json = FileIOUtil.readString(getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "shapesvg.json");
            JSONArray array = new JSONArray(json);
            for (int index = 0; index < array.length(); index++) {
                JSONObject jsonObject = array.getJSONObject(index);
                if (jsonObject.getString("name").equals(FileUtil.getNameWithoutExtension(svgFile))) {
                    fixed = jsonObject.getBoolean("fixed");
                    width = jsonObject.getInt("width");
                    height = jsonObject.getInt("height");
                    xType = jsonObject.getString("xType");
                    yType = jsonObject.getString("yType");
                    pathValue = jsonObject.getString("path");
                    tX = jsonObject.getString("tX");
                    tY = jsonObject.getString("tY");
                    tWidth = jsonObject.getString("tWidth");
                    tHeight = jsonObject.getString("tHeight");
                    break;
                }
            }
        } catch (Exception e) {
            //ignore
        }

        FileInputStream stream;
        StickerView stickerView;
        try {
            stream = new FileInputStream(svgFile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(stream, "UTF-8");
            for (int next = parser.next(); next != XmlPullParser.END_DOCUMENT; next = parser.next()) {
                if (next == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
                    String fillColor = parser.getAttributeValue(null, "fillColor");
                    if (fillColor != null) {
                        //#rgb 展开为 #rrggbb
                        if (fillColor.length() == 4) {
                            char red = fillColor.charAt(1);
                            char green = fillColor.charAt(2);
                            char blue = fillColor.charAt(3);
                            fillColor = "#" + red + red + green + green + blue + blue;
                        }
                        if (!distinctColors.contains(fillColor)) {
                            distinctColors.add(fillColor);
                        }
                        originalColors.add(fillColor);
                    }
                    ShapePathBean shape = new ShapePathBean();
                    shape.setName(FileUtil.getNameWithoutExtension(svgFile));
                    shape.setFixed(fixed);
                    shape.setWidth(width);
                    shape.setHeight(height);
                    shape.setXType(xType);
                    shape.setYType(yType);
                    shape.setPathValue(pathValue);
                    shape.setTX(tX);
                    shape.setTY(tY);
                    shape.setTWidth(tWidth);
                    shape.setTHeight(tHeight);
                    String pathData = parser.getAttributeValue(null, "pathData");
                    // A malformed or missing pathData throws, and the outer catch returns null
                    // before the sticker is added to the canvas.
                    shape.setPath(PathParser.createPathFromPathData(pathData));
                    // A path carrying only pathData and fillColor counts as plain; any attribute
                    // beyond two sets the flag.
                    shape.setHasExtraAttributes(parser.getAttributeCount() > 2);
                    if (fillColor != null) {
                        shape.setFillColor(Color.parseColor(fillColor));
                    }
                    shapes.add(shape);
                }
            }
            try {
                // Shapes whose name contains "other" get one grey colour list whatever the SVG
                // holds. If there are no shapes, get(0) throws and the lists are left as read.
                if (shapes.get(0).getName().contains("other")) {
                    distinctColors.clear();
                    originalColors.clear();
                    distinctColors.add("#d9d9d9");
                    originalColors.add("#d9d9d9");
                }
            } catch (Exception e) {
                //ignore
            }
            stickerView = new StickerView(this);
        } catch (Exception e) {
            return null;
        }

        //按传入的颜色重新填充形状
        try {
            // With two to four colours read from the SVG, a single entry in fillColorList
            // recolours every path; otherwise colours are applied per path, in the order the
            // colours were read. If fillColorList is shorter than that, or an entry fails to
            // parse, the catch falls back to matching each distinct old colour.
            if (originalColors.size() > 1 && originalColors.size() < 5) {
                if (fillColorList.size() == 1) {
                    int color = Color.parseColor(fillColorList.get(0));
                    for (ShapePathBean shape : shapes) {
                        shape.setFillColor(color);
                    }
                } else {
                    try {
                        for (int index = 0; index < originalColors.size(); index++) {
                            int color = Color.parseColor(fillColorList.get(index));
                            shapes.get(index).setFillColor(color);
                        }
                    } catch (Exception e) {
                        for (int index = 0; index < distinctColors.size(); index++) {
                            int oldColor = Color.parseColor(distinctColors.get(index));
                            int newColor = Color.parseColor(fillColorList.get(index));
                            for (ShapePathBean shape : shapes) {
                                if (oldColor == shape.getFillColor()) {
                                    shape.setFillColor(newColor);
                                }
                            }
                        }
                    }
                }
            } else if (fillColorList.size() == 1) {
                int color = Color.parseColor(fillColorList.get(0));
                for (ShapePathBean shape : shapes) {
                    shape.setFillColor(color);
                }
            } else {
                // With zero, one or five or more colours, each distinct old colour is replaced by
                // the entry at the same index in fillColorList. If the list is shorter, the outer
                // catch stops the loop, and colours already swapped stay swapped.
                for (int index = 0; index < distinctColors.size(); index++) {
                    int oldColor = Color.parseColor(distinctColors.get(index));
                    int newColor = Color.parseColor(fillColorList.get(index));
                    for (ShapePathBean shape : shapes) {
                        if (oldColor == shape.getFillColor()) {
                            shape.setFillColor(newColor);
                        }
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }

        try {
            //所有路径的外接矩形
            RectF bounds = new RectF();
            Iterator<ShapePathBean> iterator = shapes.iterator();
            // -1 marks "no path seen yet"; a path edge lying exactly at -1 is treated the same
            // way. With no shapes the bounds stay (-1, -1, -1, -1).
            float left = -1.0F;
            float top = -1.0F;
            float right = -1.0F;
            float bottom = -1.0F;
            while (iterator.hasNext()) {
                Path path = iterator.next().getPath();
                bounds.setEmpty();
                path.computeBounds(bounds, true);
                left = left == -1.0F ? bounds.left : Math.min(left, bounds.left);
                right = right == -1.0F ? bounds.right : Math.max(right, bounds.right);
                top = top == -1.0F ? bounds.top : Math.min(top, bounds.top);
                bottom = bottom == -1.0F ? bounds.bottom : Math.max(bottom, bounds.bottom);
            }
            bounds.set(left, top, right, bottom);
            stickerView.setShapes(shapes, bounds);
            // The lists are copied so later changes to the caller's lists do not reach the
            // sticker.
            stickerView.setFillColorList(new ArrayList<>(fillColorList));
            stickerView.setOriginalColorList(new ArrayList<>(originalColors));
            stickerView.setShapePathList(new ArrayList<>(shapePathList));
            stickerView.setOnStickerActionListener(this);
            stickerView.setTag(stickerView);
            stickerView.setTransparency(transparency);
            stickerView.setIsMirror(isMirror);
            stickerView.setIsVerticalMirror(isVerticalMirror);
            stickerView.setPoints(points);
            // Only the first eight slots are filled, with the corners x1,y1 to x4,y4 in order; the
            // last two stay 0.
            float[] polyPoints = new float[10];
            polyPoints[0] = points.x1;
            polyPoints[1] = points.y1;
            polyPoints[2] = points.x2;
            polyPoints[3] = points.y2;
            polyPoints[4] = points.x3;
            polyPoints[5] = points.y3;
            polyPoints[6] = points.x4;
            polyPoints[7] = points.y4;
            stickerView.setPolyToPoly(polyPoints);
            stickerView.getSticker().setTextColor(textColor);
            stickerView.getSticker().setTextAlpha(textAlpha);
            stickerView.getSticker().setLabelColor(labelColor);
            stickerView.getSticker().setLabelAlpha(labelAlpha);
            stickerView.getSticker().setOutlineColor(outlineColor);
            stickerView.getSticker().setStrokeStyle(strokeStyle);
            stickerView.getSticker().setTextStyleIndex(textStyleIndex);
            stickerView.getSticker().setFontIndex(fontIndex);
            stickerView.getSticker().setColorIndex(colorIndex);
            stickerView.getSticker().setStickerCallback(this);
            stickerView.getSticker().setText(text);
            stickerView.getSticker().setFontName(fontName);
            stickerView.getSticker().setFontSize(fontSize);
            stickerView.getSticker().setAlignment(alignment);
            stickerView.getSticker().setFontPath(fontPath);
            stickerView.getSticker().setBold(bold);
            stickerView.getSticker().setUnderline(underline);
            stickerView.getSticker().setItalic(italic);
            stickerView.getSticker().setLetterSpacing(letterSpacing);
            stickerView.getSticker().setLineSpacing(lineSpacing);
            stickerView.getSticker().setTextScale(textScale);
            stickerView.getSticker().setTextWidth(textWidth);
            stickerView.getSticker().setShadowRadius(shadowRadius);
            stickerView.getSticker().setShadowDx(shadowDx);
            stickerView.getSticker().setShadowDy(shadowDy);
            stickerView.getSticker().setShadowColorHex(shadowColorHex);
            stickerView.getSticker().setStrokeWidth(strokeWidth);
            stickerView.getSticker().setStrokeColorHex(strokeColorHex);
            stickerView.getSticker().setBackgroundRadius(backgroundRadius);
            stickerView.getSticker().setBackgroundColorHex(backgroundColorHex);
            stickerView.getSticker().setTextureName(textureName);
            stickerView.getSticker().setGradientName(gradientName);
            stickerView.getSticker().setBackgroundAlpha(backgroundAlpha);
            stickerView.getSticker().setBackgroundPaddingX(backgroundPaddingX);
            stickerView.getSticker().setBackgroundPaddingY(backgroundPaddingY);
            stickerView.getSticker().setTextureIndex(textureIndex);
            stickerView.getSticker().setAlignmentIndex(alignmentIndex);
            stickerView.getSticker().setBackgroundIndex(backgroundIndex);
            stickerView.getSticker().setGradientIndex(gradientIndex);
            stickerView.getSticker().setGradientAngle(gradientAngle);
            stickerView.getSticker().setGradientType(gradientType);
            // The sticker is added last to allViews, so its recorded lastIndex is the final
            // position.
            canvasLayout.addView(stickerView);
            stickerViews.add(stickerView);
            allViews.add(stickerView);
            stickerView.setLastIndex(allViews.indexOf(stickerView));
            stream.close();
            return stickerView;
        } catch (Exception e) {
            return null;
        }
    }

    public RatioFrameLayout getRatioFrameLayout() {
        return canvasLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes 3 and 8 take the same path. The cropped file's location comes from
        // shared preferences, not from the returned Intent.
        if ((requestCode == 3 || requestCode == 8) && resultCode == RESULT_OK) {

            String filePath = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("image_crop_result_file_path", null);

            final Bitmap croppedBitmap = BitmapFactory.decodeFile(filePath);
            if (selectedView instanceof StickerView) {
                cropSourceBitmap = null;
                // The field holds a separate bitmap for the filter panel, while the local bitmap
                // goes to the sticker.
                this.croppedBitmap = Bitmap.createBitmap(croppedBitmap);
                editController.applyBitmap(this.croppedBitmap, getSelectedFilterIndex());
                ((StickerView) selectedView).setOriginalPath(currentPath);
                float[] mPoints = ((StickerView) selectedView).getPoints();
                //按四角坐标计算贴图当前的宽高
                float w = (float) Math.sqrt(Math.abs(mPoints[2] - mPoints[0]) * Math.abs(mPoints[2] - mPoints[0]) + Math.abs(mPoints[3] - mPoints[1]) * Math.abs(mPoints[3] - mPoints[1]));
                float h = (float) Math.sqrt(Math.abs(mPoints[6] - mPoints[0]) * Math.abs(mPoints[6] - mPoints[0]) + Math.abs(mPoints[7] - mPoints[1]) * Math.abs(mPoints[7] - mPoints[1]));
                // Every mirrored state is flipped first and the replacement runs 100 ms later.
                // selectedView is read when the runnable runs, so a selection change in that time
                // changes the target.
                if (((StickerView) selectedView).getIsMirror() && !((StickerView) selectedView).getIsVerticalMirror()) {
                    //需要执行一次翻转,切换图片
                    mirrorSticker();
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((StickerView) selectedView).replaceStickerBitmap(croppedBitmap, filePath, w, h);
                            selectedView.invalidate();
                            controlButtonView.invalidate();
                        }
                    }, 100);

                } else if (!((StickerView) selectedView).getIsMirror() && ((StickerView) selectedView).getIsVerticalMirror()) {
                    //需要执行一次翻转,切换图片
                    mirrorSticker2();
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((StickerView) selectedView).replaceStickerBitmap(croppedBitmap, filePath, w, h);
                            selectedView.invalidate();
                            controlButtonView.invalidate();
                        }
                    }, 100);
                } else if (((StickerView) selectedView).getIsMirror() && ((StickerView) selectedView).getIsVerticalMirror()) {
                    //需要执行一次翻转,切换图片
                    mirrorSticker();
                    mirrorSticker2();
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((StickerView) selectedView).replaceStickerBitmap(croppedBitmap, filePath, w, h);
                            selectedView.invalidate();
                            controlButtonView.invalidate();
                        }
                    }, 100);
                } else {
                    ((StickerView) selectedView).replaceStickerBitmap(croppedBitmap, filePath, w, h);
                    selectedView.invalidate();
                    controlButtonView.invalidate();
                }


            } else if (selectedView instanceof PhotoView) {
                // For the photo view only the bitmap and path change; the source flags set
                // elsewhere are left as they were.
                if (photoView != null) {
                    photoView.setImageBitmap(croppedBitmap);
                    photoView.setResourcePath(filePath);
                }
            }
        }

    }

}
