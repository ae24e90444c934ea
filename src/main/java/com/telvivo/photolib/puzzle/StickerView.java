/*
 * Shows one collage sticker as an Android View and draws it through a PuzzleShapeRenderer, whose
 * matrix places the sticker's bitmaps or vector shape layers on screen. The points array holds the
 * four corners as x/y pairs in view coordinates. setPoints writes it; onDraw, onLayout and the
 * reshaping methods refresh it from the renderer; width, height, rotation, cropping and the
 * duplicate's position are all derived from it. While drawSvg is true the shape layers are drawn
 * as vectors. resizeToBitmap and renderShapeToBitmap rasterize them into a bitmap, save it as a
 * temporary PNG and feed it back into the renderer. onDraw chooses a layer type and a draw call
 * from the fromTemplate, fromGraph, drawSvg and shapeStyle flags. openStickerEditor passes the
 * full state to the host PuzzleActivity, which builds a second sticker shifted by 10dp.
 */
package com.telvivo.photolib.puzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.telvivo.photolib.collage.filter2.StickerListener;
import com.telvivo.photolib.collage.photoview.PhotoPoints;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.image.singleselector.file.ImageUtil;
import app.picker.util.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StickerView extends View {

    public boolean isBackground;

    public boolean fromTemplate;

    public boolean fromGraph;

    public boolean fromSticker;

    /**
     * When true, every onDraw refits the renderer matrix to points. polyDirty asks for a single
     * refit only.
     */
    public boolean polyToPolyRequested = false;

    /**
     * Stays null until initWithPaths, initStickerWithBitmap or initStickerWithBitmaps runs.
     * resizeToBitmap replaces it in shape mode, so a reference taken earlier from getSticker is
     * then no longer the one that gets drawn.
     */
    private PuzzleShapeRenderer sticker;

    private Context context;

    /**
     * Corners as x1,y1,x2,y2,x3,y3,x4,y4 in slots 0 to 7. Slots 0–1 to 2–3 run along the width and
     * slots 0–1 to 6–7 along the height, matching the bitmap corners (0,0),(w,0),(w,h),(0,h) used
     * by setPolyToPoly.
     */
    private float[] points = new float[10];

    private StickerListener onStickerActionListener;

    public boolean fromNetPhoto = false;

    public boolean fromColor = false;

    private boolean edited;

    /**
     * Lets onLayout fit the bitmap to the view. onLayout clears it at the end of every pass, so
     * the fit can only happen on the first layout after setFirstCreate(true).
     */
    private boolean firstCreate = false;

    private boolean fromUGCpackage = false;

    private int color = 0;

    private double scaleForAdapterScreen;

    private int transparency;

    /**
     * Template rotation is applied in onLayout once, then this flag is cleared so later layouts do
     * not rotate again.
     */
    private boolean rotationPending = true;

    private float finalRotation;

    private int theViewWidth;

    private boolean isMirror;

    private boolean isVerticalMirror;

    private double rotation;

    private String pictureResource;

    private boolean fromMyDesign = false;

    private int templateResource;

    private String originalPath;

    private String stringColor;

    private boolean edit = false;

    private ArrayList<String> shapePathList = new ArrayList<>();

    /**
     * While true, onLayout neither fits the bitmap nor applies the pending template rotation.
     */
    private boolean stepping = false;

    private boolean modelShape = false;

    private boolean shapeStyle = false;

    public boolean shapeStretch = true;

    /**
     * Starts at the same colour int that the rasterizing methods use when a layer has no colour
     * and the colour list is empty.
     */
    private int svgColor = -2500135;

    private boolean isViewLock;

    private long groupId = -1;

    private int filterIndex = 0;

    /**
     * When set, the next onLayout refreshes points from the renderer and then clears the flag.
     */
    private boolean backwardCreated;

    private boolean remainFrame;

    private boolean forbidEmbed;

    private double mScaleX;

    private double mScaleY;

    private boolean embed;

    private boolean isManuallyAdded;

    private float mOffsetX;

    private float mOffsetY;

    private boolean movingEmbed;

    private boolean delete;

    /**
     * Set by resizeToBitmap in shape mode to the on-screen size at that moment.
     * renderShapeToBitmap divides by its own measured size to scale its output back to this size.
     */
    private float widthWhenEmbed;

    private float heightWhenEmbed;

    private PuzzleActivity activity;

    private boolean downInArea;

    private boolean blockColorBtn;

    /**
     * Below API level 31 the view starts on a software layer; onDraw may switch the layer type
     * later. points is reallocated here, so anything written to it before init would be lost.
     */
    private void init(Context context) {
        this.context = context;
        this.points = new float[10];
        if (Build.VERSION.SDK_INT < 31) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Needs the renderer to exist, or it throws NullPointerException. After this the listener is
     * gone, so methods that call onStickerFlipped would fail until a new listener is set.
     */
    public void clearSticker() {
        this.sticker.recycleBitmap();
        this.onStickerActionListener = null;
    }

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * activity is only set when the context is a PuzzleActivity. openStickerEditor and
     * saveBitmapToTempFile dereference it, and onLayout and getLastIndex cast the context
     * directly, so the view is meant to live inside that activity.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof PuzzleActivity) {
            this.activity = (PuzzleActivity) context;
        }
        init(context);
    }

    /**
     * Copies only the first eight values, so origin needs at least eight or an
     * ArrayIndexOutOfBoundsException is thrown. Unlike the PhotoPoints overload it leaves
     * polyDirty as it is, so the matrix is not refitted to these corners unless something else
     * asks.
     */
    public void setPoints(float[] origin) {
        this.points[0] = origin[0];
        this.points[1] = origin[1];
        this.points[2] = origin[2];
        this.points[3] = origin[3];
        this.points[4] = origin[4];
        this.points[5] = origin[5];
        this.points[6] = origin[6];
        this.points[7] = origin[7];
    }

    /**
     * Corner 1 goes to slots 0–1, corner 2 to 2–3, corner 3 to 4–5 and corner 4 to 6–7.
     */
    public void setPoints(PhotoPoints photoPoints) {
        this.points[0] = photoPoints.x1;
        this.points[1] = photoPoints.y1;
        this.points[2] = photoPoints.x2;
        this.points[3] = photoPoints.y2;
        this.points[4] = photoPoints.x3;
        this.points[5] = photoPoints.y3;
        this.points[6] = photoPoints.x4;
        this.points[7] = photoPoints.y4;
        // The next onDraw puts the bitmap on these corners.
        this.polyDirty = true;
    }

    public void setStickerBitmap(Bitmap bitmap) {
        this.sticker.setBitmap(bitmap);
    }

    /**
     * Swaps in a new bitmap at the sticker's current position and angle, sized to fit inside
     * widthLimit by heightLimit. The listener is notified first and must be non-null. The angle is
     * taken from the edge running from corner 1 to corner 2.
     */
    public void replaceStickerBitmap(Bitmap bitmap, String pictureResource, float widthLimit, float heightLimit) {
        this.onStickerActionListener.onStickerFlipped(this);
        float startX = this.points[0];
        float startY = this.points[1];
        // atan2 of the corner 1 to corner 2 edge. For corners (0,0) and (10,10) this gives pi/4,
        // which is 45 degrees.
        double rotateRadian = Math.atan2((double) (this.points[3] - this.points[1]), (double) (this.points[2] - this.points[0]));
        this.sticker.getMatrix().postRotate((float) (-Math.toDegrees(rotateRadian)), getRotationMidPointX(), getRotationMidPointY());
        // Fit-inside scale. A 400x200 bitmap with limits 300x300 gives min(0.75, 1.5) = 0.75, so
        // it is shown at 300x150.
        float scale = Math.min(widthLimit / ((float) bitmap.getWidth()), heightLimit / ((float) bitmap.getHeight()));
        // The matrix is rebuilt from scratch: scale, then move to the old first corner, then
        // rotate about the renderer centre as mapped by this same matrix.
        this.sticker.getMatrix().reset();
        this.sticker.getMatrix().setScale(scale, scale);
        this.sticker.getMatrix().postTranslate(startX, startY);
        this.sticker.getMatrix().postRotate((float) Math.toDegrees(rotateRadian), getRotationMidPointX(), getRotationMidPointY());
        // The nine matrix values are saved before resetBitmap and written back after it, so the
        // matrix built above is the one that stays, whatever resetBitmap does to it.
        Matrix matrix = this.sticker.getMatrix();
        float[] temp = new float[9];
        matrix.getValues(temp);
        this.sticker.resetBitmap(bitmap);
        this.polyDirty = true;
        this.sticker.getMatrix().setValues(temp);
        this.pictureResource = pictureResource;
        this.points = this.sticker.mapCorners(this.points);
        // Rotating about the centre moves the first corner away from startX/startY. This
        // translation by the difference puts it back, and the corners are then mapped again to
        // match.
        this.sticker.getMatrix().postTranslate(startX - this.points[0], startY - this.points[1]);
        this.points = this.sticker.mapCorners(this.points);
        this.sticker.applyRoundedBorder();
    }

    /**
     * Loads vector layers and their colours and switches the view into shape mode. shapePathList
     * is left holding only shapePath. If the renderer still carries an overlay after the layers
     * are set, resizeToBitmap is run to embed it again in the new shape.
     */
    public void setStickerData(ArrayList<CollageItemBean> collageItemBeans, ArrayList<String> colorList, ArrayList<String> maskColorList, String shapePath, RectF rectF, boolean isRemainFrame) {
        // A single layer gets shapeStyle when it has a thumbnail or its label contains "other",
        // "abc" or "number"; a visible single layer turns shapeStretch off. With several layers
        // (or none) the result is always shapeStyle false and shapeStretch true. When the
        // thumbnail is null, the label must be non-null or a NullPointerException is thrown.
        if (collageItemBeans.size() == 1) {
            if (collageItemBeans.get(0).getThumbnail() != null || collageItemBeans.get(0).getLabel().contains("other") || collageItemBeans.get(0).getLabel().contains("abc") || collageItemBeans.get(0).getLabel().contains("number")) {
                this.shapeStyle = true;
            } else {
                this.shapeStyle = false;
            }
            if (collageItemBeans.get(0).isVisible()) {
                this.shapeStretch = false;
            } else {
                this.shapeStretch = true;
            }
        } else {
            this.shapeStyle = false;
            this.shapeStretch = true;
        }
        this.fromGraph = true;
        this.drawSvg = true;
        this.remainFrame = isRemainFrame;
        this.sticker.setColorList(colorList);
        this.sticker.setLayerColors(maskColorList);
        this.shapePathList.clear();
        this.shapePathList.add(shapePath);
        this.sticker.setSvgLayersAndBounds(collageItemBeans, rectF);
        if (this.sticker.getOverlayBitmap() != null) {
            resizeToBitmap(this.sticker.getOverlayBitmap());
        }
    }

    /**
     * Rasterizes the vector layers at the current on-screen size, then scales the result to
     * widthWhenEmbed by heightWhenEmbed. Width is the distance from corner 1 to corner 2 and
     * height the distance from corner 1 to corner 4.
     */
    public void renderShapeToBitmap() {
        try {
            this.sticker.mapCorners(this.points);
            float stickerWidth = (float) Math.sqrt(Math.pow((double) (this.points[0] - this.points[2]), 2.0d) + Math.pow((double) (this.points[1] - this.points[3]), 2.0d));
            float stickerHeight = (float) Math.sqrt(Math.pow((double) (this.points[0] - this.points[6]), 2.0d) + Math.pow((double) (this.points[1] - this.points[7]), 2.0d));
            // Math.round of a width or height below 0.5 gives 0. createBitmap then throws, the
            // catch below swallows it, and nothing is changed.
            Bitmap bitmap = Bitmap.createBitmap(Math.round(stickerWidth), Math.round(stickerHeight), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG));
            // For example, a 200x100 sticker with widthWhenEmbed 100 and heightWhenEmbed 100 gives
            // ratios 0.5 and 1.0, so the saved bitmap is 100x100. If either size is still 0 the
            // scaled bitmap is 0 wide, the call throws, and the catch ends the method before
            // shapePathList is touched.
            float testWidthMiniRatio = this.widthWhenEmbed / stickerWidth;
            float testHeightMiniRatio = this.heightWhenEmbed / stickerHeight;
            this.sticker.getShapePaint().setXfermode(null);
            Iterator<CollageItemBean> it = this.sticker.getLayers().iterator();
            while (it.hasNext()) {
                CollageItemBean layer = it.next();
                // Selected layers are drawn as outlines and the rest are filled. Colour comes from
                // the layer's own value if it is non-zero, otherwise from the first entry of the
                // colour list, otherwise from the fixed fallback. The first list entry must parse
                // with Color.parseColor, or an exception ends the method.
                if (layer.isSelected()) {
                    this.sticker.getShapePaint().setStyle(Paint.Style.STROKE);
                } else {
                    this.sticker.getShapePaint().setStyle(Paint.Style.FILL);
                }
                if (layer.getLayer() != 0) {
                    this.sticker.getShapePaint().setColor(layer.getLayer());
                } else if (this.sticker.getColorList().size() != 0) {
                    this.sticker.getShapePaint().setColor(Color.parseColor(this.sticker.getColorList().get(0)));
                } else {
                    this.sticker.getShapePaint().setColor(-2500135);
                }
                canvas.drawPath(layer.getClipPath(), this.sticker.getShapePaint());
            }
            Bitmap resizeClip = Bitmap.createScaledBitmap(bitmap, Math.round(((float) bitmap.getWidth()) * testWidthMiniRatio), Math.round(((float) bitmap.getHeight()) * testHeightMiniRatio), true);
            // The path is returned before the background write finishes. The in-memory bitmap is
            // installed straight away, so drawing does not wait for the file.
            String savePath = saveBitmapToTempFile(resizeClip, 0);
            this.shapePathList.clear();
            this.shapePathList.add(savePath);
            ArrayList<Bitmap> list = new ArrayList<>();
            list.add(resizeClip);
            this.sticker.setBitmapList(list);
            this.sticker.setBitmap(resizeClip);
            invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * A null bitmap is ignored entirely. With notifyListener set, the listener must be non-null.
     * Setting embed here does not rasterize shape layers; resizeToBitmap does that.
     */
    public void setEmbedBitmap(Bitmap bitmap, boolean notifyListener) {
        if (bitmap != null) {
            if (notifyListener) {
                this.onStickerActionListener.onStickerFlipped(this);
            }
            this.embed = true;
            this.sticker.setOverlayBitmap(bitmap);
            invalidate();
        }
    }

    public void setColorList(ArrayList<String> list) {
        this.sticker.setColorListCopy(list);
    }

    public void setMaskList(ArrayList<String> list) {
        this.sticker.setLayerColorsCopy(list);
    }

    /**
     * Appends to the list without removing duplicates.
     */
    public void addShapePaths(List<String> path) {
        this.shapePathList.addAll(path);
    }

    /**
     * Recolours vector layers with svgColor. svgColor is always stored, but layers change only in
     * shape mode. fillColorChosenPos must be a valid index into the colour list, or an uncaught
     * IndexOutOfBoundsException is thrown.
     */
    public void applyFillColor(int svgColor) {
        this.svgColor = svgColor;
        if (this.drawSvg) {
            String selectColor = this.sticker.getColorList().get(this.fillColorChosenPos);
            int desColor = -1;
            // "-1", or any value Color.parseColor rejects, leaves desColor at -1. In that case
            // only layers whose colour int is -1 match below.
            if (!"-1".equals(selectColor)) {
                try {
                    desColor = Color.parseColor(selectColor);
                } catch (Exception e) {
                }
            }
            // With at most one or at least five layer colours: a single-entry colour list
            // recolours every layer, and a longer list recolours only layers whose current colour
            // equals the chosen entry. With two to four layer colours and several list entries,
            // only the layer at fillColorChosenPos changes. For example, 3 layer colours, 3 list
            // entries and position 1 recolour layer 1 alone.
            if (this.sticker.getLayerColors().size() <= 1 || this.sticker.getLayerColors().size() >= 5) {
                if (this.sticker.getColorList().size() == 1) {
                    Iterator<CollageItemBean> it = this.sticker.getLayers().iterator();
                    while (it.hasNext()) {
                        it.next().setLayer(svgColor);
                    }
                } else {
                    Iterator<CollageItemBean> it = this.sticker.getLayers().iterator();
                    while (it.hasNext()) {
                        CollageItemBean layer = it.next();
                        if (desColor == layer.getLayer()) {
                            layer.setLayer(svgColor);
                        }
                    }
                }
            } else if (this.sticker.getColorList().size() == 1) {
                Iterator<CollageItemBean> it = this.sticker.getLayers().iterator();
                while (it.hasNext()) {
                    it.next().setLayer(svgColor);
                }
            } else {
                // If fillColorChosenPos is past the last layer, the loop changes nothing.
                for (int i = 0; i < this.sticker.getLayers().size(); i++) {
                    if (i == this.fillColorChosenPos) {
                        this.sticker.getLayers().get(i).setLayer(svgColor);
                    }
                }
            }
        }
    }

    /**
     * Shape drawing comes back only when exactly one bitmap is loaded. With zero or several
     * bitmaps drawSvg stays false. The overlay is dropped in both cases.
     */
    public void resetEditState() {
        this.fromGraph = true;
        if (getImageBitmapList().size() == 1) {
            this.drawSvg = true;
        } else {
            this.drawSvg = false;
        }
        this.embed = false;
        this.sticker.clearOverlayBitmap();
    }

    /**
     * Asks the activity for a duplicate with every corner moved 10dp right and down. Vector shapes
     * use addShapeSticker with their text and styling, rasterized shapes use addSticker with
     * bitmaps and embed state, and plain images use createStickerView. The width argument is the
     * distance from corner 1 to corner 2, truncated to an int.
     */
    public void openStickerEditor(boolean fromCreate) {
        int offset = DensityUtil.dp2px(10.0f);
        PhotoPoints photoPoints = new PhotoPoints();
        photoPoints.setX1(this.points[0] + ((float) offset));
        photoPoints.setY1(this.points[1] + ((float) offset));
        photoPoints.setX2(this.points[2] + ((float) offset));
        photoPoints.setY2(this.points[3] + ((float) offset));
        photoPoints.setX3(this.points[4] + ((float) offset));
        photoPoints.setY3(this.points[5] + ((float) offset));
        photoPoints.setX4(this.points[6] + ((float) offset));
        photoPoints.setY4(this.points[7] + ((float) offset));
        StickerView newStickerView = null;
        if (this.fromGraph) {
            if (this.drawSvg) {
                newStickerView = this.activity.addShapeSticker(this.shapePathList, photoPoints, this.sticker.getColorList(), this.transparency, this.sticker.getOutlineWidth(), this.sticker.getShapeRadius(), this.sticker.getOutlineColor(), this.sticker.getDashStyle(), (int) Math.sqrt(Math.pow((double) (this.points[0] - this.points[2]), 2.0d) + Math.pow((double) (this.points[1] - this.points[3]), 2.0d)), this.sticker.getText(), this.sticker.getColorHex(), this.sticker.getTextSize(), this.sticker.getAlignString(), this.sticker.getFontPath(), this.sticker.isBold(), this.sticker.isUnderline(), this.sticker.isStrikeThrough(), this.sticker.getSkewX(), this.sticker.getLetterSpacing(), this.sticker.getLineSpacingAdd(), this.sticker.getLineSpacingMultiplier(), this.sticker.getShadowRadius(), this.sticker.getShadowDx(), this.sticker.getShadowDy(), this.sticker.getTextShadowColor(), this.sticker.getStrokeWidth(), this.sticker.getStrokeColor(), this.sticker.getBlurWidth(), this.sticker.getBlurColor(), this.sticker.getTextGradientStart(), this.sticker.getTextGradientEnd(), this.sticker.getCurveOffset(), this.sticker.getPathHOffset(), this.sticker.getPathVOffset(), this.isMirror, this.isVerticalMirror, this.sticker.getCornerRadius0(), this.sticker.getCornerRadius1(), this.sticker.getCornerRadius3(), this.sticker.getCornerRadius2(), this.sticker.getStrokeStylePosition(), this.sticker.getArtStylePosition(), this.sticker.getBubbleStylePosition(), this.sticker.getGradientType(), this.sticker.getGradientStartColor(), this.sticker.getGradientEndColor());
            } else {
                // If there are no layers or the label lookup fails, the name stays empty and the
                // duplicate is still created.
                String frameName = "";
                try {
                    frameName = getSvgPathList().get(0).getLabel();
                } catch (Exception e) {
                }
                newStickerView = this.activity.addSticker(this.shapePathList, this.sticker.getBitmaps(), this.sticker.getColorList(), photoPoints, this.transparency, this.isBackground, this.fromNetPhoto, this.fromTemplate, this.fromGraph, this.fromSticker, true, false, this.finalRotation, this.remainFrame, this.forbidEmbed, this.embed, getEmbedBitmap(), getEmbedMatrix(), this.isMirror, this.isVerticalMirror, this.shapeStyle, frameName, this.sticker.getOutlineWidth(), this.sticker.getShapeRadius(), this.sticker.getOutlineColor(), this.sticker.getDashStyle(), (int) Math.sqrt(Math.pow((double) (this.points[0] - this.points[2]), 2.0d) + Math.pow((double) (this.points[1] - this.points[3]), 2.0d)), this.sticker.getCornerRadius0(), this.sticker.getCornerRadius1(), this.sticker.getCornerRadius3(), this.sticker.getCornerRadius2());
            }
        } else {
            newStickerView = this.activity.createStickerView(getSrcImage(), photoPoints, this.pictureResource, this.templateResource, this.color, this.transparency, true, this.isBackground, this.fromNetPhoto, this.fromTemplate, this.edited, this.fromColor, this.fromGraph, this.fromSticker, false, this.finalRotation, this.isMirror, this.isVerticalMirror, this.sticker.getBorderColor(), this.sticker.getBorderWidth(), this.sticker.getCornerRadius(), this.sticker.getFillMode(), this.sticker.getBitmapOffsetX(), this.sticker.getBitmapOffsetY(), this.sticker.getExtraWidth(), this.sticker.getMaskColor(), this.sticker.getBitmapScale(), this.sticker.getMaskBlurRadius(), this.sticker.getMaskAlpha());
        }
        // Unless called during creation, the duplicate is selected and made current 400 ms later,
        // on this view's message queue.
        if (!fromCreate) {
            final StickerView stickerView = newStickerView;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    StickerView.this.activity.onHandlingViewSelected(stickerView);
                    StickerView.this.activity.setCurrentClickView(stickerView);
                }
            }, 400);
        }
    }

    /**
     * Scales and centres the bitmap inside the view. In video mode it fills as much as fits;
     * otherwise it uses 60% of that. For a 1000x800 view and a 500x500 bitmap, min(2, 1.6) times
     * 0.6 gives 0.96, so the bitmap is 480x480 and moved by (260, 160).
     */
    private void fitBitmapToView(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (ImageUtil.isVideoMode) {
            try {
                float scale = Math.min((1.0f * ((float) getWidth())) / ((float) bitmap.getWidth()), (1.0f * ((float) getHeight())) / ((float) bitmap.getHeight()));
                this.sticker.setLastWidth(((float) bitmap.getWidth()) * scale);
                this.sticker.getMatrix().setScale(scale, scale);
                this.sticker.getMatrix().postTranslate((((float) getWidth()) - (((float) this.sticker.getBitmapWidth()) * scale)) / 2.0f, (((float) getHeight()) - (((float) this.sticker.getBitmapHeight()) * scale)) / 2.0f);
            } catch (Exception e) {
            }
            // The static video-mode flag is consumed here, so only one fit per setting uses the
            // full-size scale.
            ImageUtil.isVideoMode = false;
        } else {
            try {
                float scale = Math.min((1.0f * ((float) getWidth())) / ((float) bitmap.getWidth()), (1.0f * ((float) getHeight())) / ((float) bitmap.getHeight())) * 0.6f;
                this.sticker.setLastWidth(((float) bitmap.getWidth()) * scale);
                this.sticker.getMatrix().setScale(scale, scale);
                this.sticker.getMatrix().postTranslate((((float) getWidth()) - (((float) this.sticker.getBitmapWidth()) * scale)) / 2.0f, (((float) getHeight()) - (((float) this.sticker.getBitmapHeight()) * scale)) / 2.0f);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Rotates by the stored rotation in degrees about the renderer's centre, on top of whatever
     * the matrix already holds. onLayout calls it only once, for templates.
     */
    private void applyRotation() {
        PointF massCenter = this.sticker.getCenter();
        this.sticker.getMatrix().postRotate((float) this.rotation, massCenter.x, massCenter.y);
    }

    public int getColor() {
        return this.color;
    }

    public Bitmap getEmbedBitmap() {
        return this.sticker.getOverlayBitmap();
    }

    public Matrix getEmbedMatrix() {
        return this.sticker.getTransform();
    }

    /**
     * Draws the whole view into a bitmap and crops the axis-aligned box from corner 1 to corner 3.
     * For a rotated sticker that is the box between those two corners, not the sticker's outline.
     * On any exception or out-of-memory error it returns null.
     */
    public Bitmap getEraseBitmap() {
        Bitmap bitmap = null;
        try {
            Bitmap viewBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(viewBitmap));
            bitmap = BitmapUtil.cropBitmap(viewBitmap, (int) this.points[0], (int) this.points[1], (int) (this.points[4] - this.points[0]), (int) (this.points[5] - this.points[1]));
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        } catch (OutOfMemoryError e2) {
            return null;
        }
    }

    public byte getFillColorChosenPos() {
        return this.fillColorChosenPos;
    }

    public ArrayList<String> getFillColorList() {
        return this.sticker.getColorList();
    }

    public int getFilterIndex() {
        return this.filterIndex;
    }

    public float getFinalRotation() {
        return this.finalRotation;
    }

    public long getGroupId() {
        return this.groupId;
    }

    public List<Bitmap> getImageBitmapList() {
        return this.sticker.getBitmaps();
    }

    public boolean getIsBackground() {
        return this.isBackground;
    }

    public boolean getIsEdit() {
        return this.edit;
    }

    public boolean getIsManuallyAdded() {
        return this.isManuallyAdded;
    }

    public boolean getIsMirror() {
        return this.isMirror;
    }

    public boolean getIsVerticalMirror() {
        return this.isVerticalMirror;
    }

    public boolean getIsViewLock() {
        return this.isViewLock;
    }

    /**
     * lastIndex starts at 0, so the stickerViews count is only used after setLastIndex stores a
     * negative value. The context must be a PuzzleActivity, or a ClassCastException is thrown.
     */
    public int getLastIndex() {
        return this.lastIndex < 0 ? ((PuzzleActivity) getContext()).stickerViews.size() : this.lastIndex;
    }

    public int getMaskItemSelectPosition() {
        return this.maskItemSelectPosition;
    }

    public StickerListener getOnStickerActionListener() {
        return this.onStickerActionListener;
    }

    /**
     * The renderer's own corners. resizeToBitmap uses them as the size before stretching, against
     * the on-screen size in points.
     */
    public float[] getOriginPoints() {
        return this.sticker.getCorners();
    }

    public ArrayList<String> getOriginalColorList() {
        return this.sticker.getLayerColors();
    }

    public String getOriginalPath() {
        return this.originalPath;
    }

    public String getPictureResource() {
        return this.pictureResource;
    }

    /**
     * Returns the live array rather than a copy, so writes through it change what the view uses.
     * Later refreshes from the renderer may replace the array, leaving a caller holding an older
     * one.
     */
    public float[] getPoints() {
        return this.points;
    }

    /**
     * Length of the edge from corner 2 to corner 3, which stays correct under rotation. A null or
     * empty array gives 20.
     */
    public float getRealStickerHeight() {
        if (this.points == null || this.points.length == 0) {
            return 20.0f;
        }
        float dx = Math.abs(this.points[4] - this.points[2]);
        float dy = Math.abs(this.points[5] - this.points[3]);
        return (float) Math.sqrt((double) ((dx * dx) + (dy * dy)));
    }

    /**
     * Length of the edge from corner 1 to corner 2. Corners (10,10) and (13,14) give dx 3 and dy
     * 4, so the result is 5.
     */
    public float getRealStickerWidth() {
        if (this.points == null || this.points.length == 0) {
            return 20.0f;
        }
        float dx = Math.abs(this.points[2] - this.points[0]);
        float dy = Math.abs(this.points[3] - this.points[1]);
        return (float) Math.sqrt((double) ((dx * dx) + (dy * dy)));
    }

    /**
     * The renderer's centre mapped through the current matrix. Both coordinates are recomputed on
     * each call, so they follow any matrix change made in between.
     */
    public float getRotationMidPointX() {
        return this.sticker.mapCenter(this.sticker.getMatrix()).x;
    }

    public float getRotationMidPointY() {
        return this.sticker.mapCenter(this.sticker.getMatrix()).y;
    }

    public double getRotations() {
        return this.rotation;
    }

    public double getScaleForAdapterScreen() {
        return this.scaleForAdapterScreen;
    }

    public Bitmap getShapeBitmap() {
        return this.sticker.renderLayersBitmap();
    }

    public List<String> getShapePathList() {
        return this.shapePathList;
    }

    public Bitmap getSrcImage() {
        return this.sticker.getBitmap();
    }

    public PuzzleShapeRenderer getSticker() {
        return this.sticker;
    }

    public Matrix getStickerMatrix() {
        return this.sticker.getMatrix();
    }

    public String getStringColor() {
        return this.stringColor;
    }

    /**
     * Finds a thumbnail PNG from the first layer's label. Keywords are checked in the order shown,
     * so a label containing both "abc" and "number" goes to the ABC folder. Labels containing
     * "line" return null immediately. With no keyword, the first file under Collections whose
     * absolute path contains the label is used. Any exception or out-of-memory error gives null.
     */
    public Bitmap getSvgBitmap() {
        String path = null;
        try {
            String label = getSvgPathList().get(0).getLabel();
            if (label.contains("line")) {
                return null;
            }
            if (label.contains("abc")) {
                path = this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Lines&Shape" + File.separator + "ABC" + File.separator + label + ".png";
            } else if (label.contains("line")) {
                path = this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Lines&Shape" + File.separator + "Lines" + File.separator + label + ".png";
            } else if (label.contains("number")) {
                path = this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Lines&Shape" + File.separator + "Number" + File.separator + label + ".png";
            } else if (label.contains("other")) {
                path = this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Lines&Shape" + File.separator + "Other" + File.separator + label + ".png";
            } else if (label.contains("new_shape")) {
                path = this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Lines&Shape" + File.separator + "Shape" + File.separator + label + ".png";
            } else if (label.contains("wireframe")) {
                path = this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Lines&Shape" + File.separator + "Wireframe" + File.separator + label + ".png";
            } else {
                List<File> files = FileUtil.listFilesInDir(this.context.getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator + "Collections", true);
                int i = 0;
                while (true) {
                    if (i >= files.size()) {
                        break;
                    } else if (files.get(i).getAbsolutePath().contains(label)) {
                        path = files.get(i).getAbsolutePath();
                        break;
                    } else {
                        i++;
                    }
                }
            }
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e2) {
            return null;
        }
    }

    public int getSvgColor() {
        return this.svgColor;
    }

    public ArrayList<CollageItemBean> getSvgPathList() {
        return this.sticker.getLayers();
    }

    public RectF getSvgRectF() {
        return this.sticker.getBoundsRect();
    }

    public int getTemplateResource() {
        return this.templateResource;
    }

    public int getTheViewWidth() {
        return this.theViewWidth;
    }

    public int getTransparency() {
        return this.transparency;
    }

    /**
     * Each corner getter returns 0 instead of throwing when the array is too short for its slot.
     */
    public float getX1() {
        try {
            return this.points[0];
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public float getX2() {
        try {
            return this.points[2];
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public float getX3() {
        try {
            return this.points[4];
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public float getX4() {
        try {
            return this.points[6];
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public float getY1() {
        try {
            return this.points[1];
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public float getY2() {
        try {
            return this.points[3];
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public float getY3() {
        try {
            return this.points[5];
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public float getY4() {
        try {
            return this.points[7];
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public float getmOffsetX() {
        return this.mOffsetX;
    }

    public float getmOffsetY() {
        return this.mOffsetY;
    }

    public double getmScaleX() {
        return this.mScaleX;
    }

    public double getmScaleY() {
        return this.mScaleY;
    }

    /**
     * Bakes the current stretch into the sticker's bitmaps so that overlayBitmap can be embedded
     * at the new size. The listener must be set. Size ratios compare the on-screen size in points
     * with the renderer's corners; for example, 200x100 stretched to 300x150 gives 1.5 on both
     * axes. Every exception is swallowed, and a failure part-way leaves earlier steps applied.
     */
    public void resizeToBitmap(Bitmap overlayBitmap) {
        if (overlayBitmap == null) {
            return;
        }
        try {
            this.onStickerActionListener.onStickerFlipped(this);
            this.embed = true;
            double orignWidth = Math.sqrt(Math.pow((double) (getOriginPoints()[0] - getOriginPoints()[2]), 2.0d) + Math.pow((double) (getOriginPoints()[1] - getOriginPoints()[3]), 2.0d));
            double originHeight = Math.sqrt(Math.pow((double) (getOriginPoints()[0] - getOriginPoints()[6]), 2.0d) + Math.pow((double) (getOriginPoints()[1] - getOriginPoints()[7]), 2.0d));
            double withWidth = Math.sqrt(Math.pow((double) (this.points[0] - this.points[2]), 2.0d) + Math.pow((double) (this.points[1] - this.points[3]), 2.0d));
            double withHeight = Math.sqrt(Math.pow((double) (this.points[0] - this.points[6]), 2.0d) + Math.pow((double) (this.points[1] - this.points[7]), 2.0d));
            // Bitmap mode: each bitmap is redrawn at the ratio-scaled size, saved, and swapped
            // into the same slot in both the path list and the bitmap list. shapePathList needs at
            // least as many entries as there are bitmaps. A failure in the loop returns at once,
            // before the overlay is set.
            if (!this.drawSvg) {
                int width = this.sticker.getBitmap().getWidth();
                int height = this.sticker.getBitmap().getHeight();
                if (this.sticker.getBitmaps() != null) {
                    Matrix matrix = new Matrix();
                    for (int i = 0; i < this.sticker.getBitmaps().size(); i++) {
                        try {
                            Bitmap newBitmap = Bitmap.createBitmap((int) Math.round(((double) width) * (withWidth / orignWidth)), (int) Math.round(((double) height) * (withHeight / originHeight)), this.sticker.getBitmap().getConfig());
                            newBitmap.eraseColor(0);
                            Canvas canvas = new Canvas(newBitmap);
                            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG));
                            matrix.reset();
                            matrix.postScale((float) (withWidth / orignWidth), (float) (withHeight / originHeight));
                            canvas.drawBitmap(this.sticker.getBitmaps().get(i), matrix, null);
                            String savePath = saveBitmapToTempFile(newBitmap, i);
                            this.shapePathList.remove(i);
                            this.shapePathList.add(i, savePath);
                            this.sticker.getBitmaps().remove(i);
                            this.sticker.getBitmaps().add(i, newBitmap);
                            this.sticker.setBitmap(this.sticker.getBitmaps().get(0));
                        } catch (Exception e) {
                            return;
                        }
                    }
                    // The new bitmaps already carry the stretch. The matrix is therefore rebuilt
                    // as rotation about the centre plus a move to the unrotated first corner, with
                    // no scale.
                    double rotateRadian = Math.atan2((double) (this.points[3] - this.points[1]), (double) (this.points[2] - this.points[0]));
                    this.sticker.getMatrix().postRotate((float) (-Math.toDegrees(rotateRadian)), getRotationMidPointX(), getRotationMidPointY());
                    this.points = this.sticker.mapCorners(this.points);
                    this.sticker.resetBitmap(this.sticker.getBitmap());
                    this.sticker.getMatrix().reset();
                    this.sticker.getMatrix().postRotate((float) Math.toDegrees(rotateRadian), getRotationMidPointX(), getRotationMidPointY());
                    this.sticker.getMatrix().postTranslate(this.points[0], this.points[1]);
                }
            } else {
                // Shape mode: the layers are drawn once at the on-screen size, and that size is
                // kept for renderShapeToBitmap. A static selection flag in ImageUtil is also set.
                this.widthWhenEmbed = (float) withWidth;
                this.heightWhenEmbed = (float) withHeight;
                ImageUtil.isSelected = true;
                Matrix matrix = new Matrix();
                Bitmap newBitmap = Bitmap.createBitmap((int) Math.round(withWidth), (int) Math.round(withHeight), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG));
                // Layer paths are scaled by the stretch ratios only when the first layer has no
                // thumbnail. Otherwise they are drawn at their own coordinates.
                if (this.sticker.getLayers().get(0).getThumbnail() == null) {
                    matrix.postScale((float) (withWidth / orignWidth), (float) (withHeight / originHeight));
                    canvas.concat(matrix);
                }
                this.sticker.getShapePaint().setXfermode(null);
                Iterator<CollageItemBean> it = this.sticker.getLayers().iterator();
                while (it.hasNext()) {
                    CollageItemBean layer = it.next();
                    if (layer.isSelected()) {
                        this.sticker.getShapePaint().setStyle(Paint.Style.STROKE);
                    } else {
                        this.sticker.getShapePaint().setStyle(Paint.Style.FILL);
                    }
                    // As in renderShapeToBitmap, the colour comes from the layer's own colour, then
                    // the first colour of the list, then the same fallback svgColor starts with.
                    if (layer.getLayer() != 0) {
                        this.sticker.getShapePaint().setColor(layer.getLayer());
                    } else if (this.sticker.getColorList().size() != 0) {
                        this.sticker.getShapePaint().setColor(Color.parseColor(this.sticker.getColorList().get(0)));
                    } else {
                        this.sticker.getShapePaint().setColor(-2500135);
                    }
                    canvas.drawPath(layer.getClipPath(), this.sticker.getShapePaint());
                }
                String savePath = saveBitmapToTempFile(newBitmap, 0);
                this.shapePathList.clear();
                this.shapePathList.add(savePath);
                // From here on the sticker draws as a bitmap and no longer as vector layers.
                this.drawSvg = false;
                ArrayList<Bitmap> list = new ArrayList<>();
                list.add(newBitmap);
                ArrayList<String> color_list = this.sticker.getColorList();
                ArrayList<String> mask_list = this.sticker.getLayerColors();
                double rotateRadian = Math.atan2((double) (this.points[3] - this.points[1]), (double) (this.points[2] - this.points[0]));
                this.sticker.getMatrix().postRotate((float) (-Math.toDegrees(rotateRadian)), getRotationMidPointX(), getRotationMidPointY());
                this.points = this.sticker.mapCorners(this.points);
                this.sticker.resetBitmap(this.sticker.getBitmap());
                this.sticker.getMatrix().reset();
                this.sticker.getMatrix().postRotate((float) Math.toDegrees(rotateRadian), getRotationMidPointX(), getRotationMidPointY());
                this.sticker.getMatrix().postTranslate(this.points[0], this.points[1]);
                Matrix stickerMatrix = this.sticker.getMatrix();
                float[] temp = new float[9];
                stickerMatrix.getValues(temp);
                // Rebuild the renderer from the rasterized shape, carrying over its style
                ArrayList<CollageItemBean> layers = this.sticker.getLayers();
                int outlineWidth = this.sticker.getOutlineWidth();
                int outlineColor = this.sticker.getOutlineColor();
                int dashEffect = this.sticker.getDashStyle();
                int shapeRadius = this.sticker.getShapeRadius();
                float lastWidth = this.sticker.getEdgeLength();
                this.sticker = new PuzzleShapeRenderer(this.context, list);
                this.sticker.setLayers(layers);
                this.sticker.setOutlineWidth(outlineWidth);
                this.sticker.setOutlineColor(outlineColor);
                this.sticker.setDashStyle(dashEffect);
                this.sticker.setShapeRadius(shapeRadius);
                this.sticker.setLastWidth(lastWidth);
                this.sticker.setColorList(color_list);
                this.sticker.setLayerColors(mask_list);
                this.sticker.getMatrix().setValues(temp);
                this.sticker.initialize(this.context);
            }
            // Corners are refreshed from whichever renderer is now current before the overlay is
            // attached.
            this.points = this.sticker.mapCorners(this.points);
            this.sticker.setOverlayBitmap(overlayBitmap);
            invalidate();
        } catch (Exception e2) {
        }
    }

    /**
     * Writes a PNG under the external "tempates" folder, in a subfolder named after the activity's
     * session. The name is the current milliseconds with the index appended as text; for example,
     * 123456 and index 2 give "1234562.png", so paths are distinct only while the millisecond or
     * index differs. The write runs on a new thread and the path is returned at once, so the file
     * may not exist yet. Write failures are swallowed, and the bitmap must stay unrecycled until
     * the write ends.
     */
    private String saveBitmapToTempFile(Bitmap bitmap, int index) {
        String path = this.context.getExternalFilesDir("tempates").getAbsolutePath() + File.separator + this.activity.sessionName + File.separator;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String imagePath = path + System.currentTimeMillis() + index + ".png";
        new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (Exception e) {
            }
        }).start();
        return imagePath;
    }

    /**
     * Creates a fresh renderer from vector layers and bounds and enters shape mode. shapeStyle and
     * shapeStretch follow the same rules as setStickerData, but colour lists and shapePathList are
     * left as they are.
     */
    public void initWithPaths(ArrayList<CollageItemBean> paths, RectF rectF) {
        this.fromGraph = true;
        this.drawSvg = true;
        this.sticker = new PuzzleShapeRenderer(this.context, paths, rectF);
        if (paths.size() == 1) {
            if (paths.get(0).getThumbnail() != null || paths.get(0).getLabel().contains("other") || paths.get(0).getLabel().contains("abc") || paths.get(0).getLabel().contains("number")) {
                this.shapeStyle = true;
            } else {
                this.shapeStyle = false;
            }
            if (paths.get(0).isVisible()) {
                this.shapeStretch = false;
            } else {
                this.shapeStretch = true;
            }
        } else {
            this.shapeStyle = false;
            this.shapeStretch = true;
        }
    }

    /**
     * Replaces the renderer with one built from a single bitmap. The mode flags are not changed
     * here.
     */
    public void initStickerWithBitmap(Context context, Bitmap bitmap) {
        this.sticker = new PuzzleShapeRenderer(context, bitmap);
    }

    public void initStickerWithBitmaps(Context context, List<Bitmap> bitmaps) {
        this.sticker = new PuzzleShapeRenderer(context, bitmaps);
    }

    public boolean isDelete() {
        return this.delete;
    }

    public boolean isDrawSvg() {
        return this.drawSvg;
    }

    public boolean isEdited() {
        return this.edited;
    }

    public boolean isEmbed() {
        return this.embed;
    }

    public boolean isForbidEmbed() {
        return this.forbidEmbed;
    }

    public boolean isFromColor() {
        return this.fromColor;
    }

    public boolean isFromGraph() {
        return this.fromGraph;
    }

    public boolean isFromMyDesign() {
        return this.fromMyDesign;
    }

    public boolean isFromNetPhoto() {
        return this.fromNetPhoto;
    }

    public boolean isFromSticker() {
        return this.fromSticker;
    }

    public boolean isFromTemplate() {
        return this.fromTemplate;
    }

    public boolean isFromUGCpackage() {
        return this.fromUGCpackage;
    }

    public boolean isMovingEmbed() {
        return this.movingEmbed;
    }

    public boolean isRemainFrame() {
        return this.remainFrame;
    }

    public boolean isShapeStretch() {
        return this.shapeStretch;
    }

    public boolean isShapeStyle() {
        return this.shapeStyle;
    }

    /**
     * Requests a single refit of the matrix to points on the next onDraw. onDraw clears it.
     */
    private boolean polyDirty = false;

    /**
     * Draws nothing until the renderer has a bitmap, even in shape mode. Plain images are tinted
     * with color and transparency on a software layer. Vector shapes use a software layer, or no
     * layer when they carry text. Rasterized shapes use a hardware layer when shapeStyle is set,
     * and software otherwise.
     */
    @Override
    @SuppressLint({"DrawAllocation"})
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.sticker.getBitmap() == null) {
            return;
        }
        // The refit must run before drawing so that this frame already shows the new corners.
        if (this.polyToPolyRequested || this.polyDirty) {
            setPolyToPoly(this.points);
            this.polyDirty = false;
        }
        if (this.sticker == null) {
            return;
        }
        if (!this.fromTemplate && !this.fromGraph) {
            try {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
            }
            this.sticker.drawTinted(canvas, this.color, this.transparency);
        } else if (this.drawSvg) {
            if (TextUtils.isEmpty(this.sticker.getText())) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else {
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
            this.sticker.drawShape(canvas, this.transparency);
        } else {
            try {
                if (this.shapeStyle) {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e2) {
            }
            this.sticker.drawCollageLayers(canvas, this.transparency);
        }
        // Corners are refreshed after every draw, so getters and getEraseBitmap see what is
        // actually on screen.
        if (this.sticker.getBitmap() != null) {
            this.points = this.sticker.mapCorners(this.points);
        }
    }

    /**
     * Records the screen width in dp, and on the first changed layout fits non-background,
     * non-template bitmaps. It applies the template rotation once unless the sticker comes from My
     * Design. For graph stickers it parses stringColor into color; invalid strings are ignored and
     * color is kept. The context must be a PuzzleActivity.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.theViewWidth = DisplayUtils.pxToDp(getContext(), ((PuzzleActivity) getContext()).getWindowManager().getDefaultDisplay().getWidth());
        if (changed && this.firstCreate && !this.isBackground && !this.fromTemplate && !this.stepping && this.sticker.getBitmap() != null) {
            fitBitmapToView(this.sticker.getBitmap());
        }
        if (this.fromTemplate && !isFromMyDesign() && this.rotationPending && !this.stepping && this.sticker.getBitmap() != null) {
            applyRotation();
            this.rotationPending = false;
        }
        if (isFromGraph()) {
            try {
                if (!TextUtils.isEmpty(this.stringColor)) {
                    this.color = Color.parseColor(this.stringColor);
                }
            } catch (Exception e) {
            }
        }
        if (this.backwardCreated) {
            this.points = this.sticker.mapCorners(this.points);
            this.backwardCreated = false;
        }
        setFirstCreate(false);
    }

    public void setBackwardCreated(boolean backwardCreated) {
        this.backwardCreated = backwardCreated;
    }

    public void setBlockColorBtn(boolean blockColorBtn) {
        this.blockColorBtn = blockColorBtn;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setDrawSvg(boolean drawSvg) {
        this.drawSvg = drawSvg;
    }

    /**
     * Leaving edit mode on an embedded sticker also ends overlay moving and tells the renderer to
     * stop composing it.
     */
    public void setEdit(boolean edit) {
        this.edit = edit;
        if (this.embed && !edit) {
            this.movingEmbed = false;
            this.sticker.composeOverlay(false);
        }
        invalidate();
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setEmbed(boolean embed) {
        this.embed = embed;
    }

    public void setEmbedMatrix(Matrix m) {
        this.sticker.setTransform(m);
        invalidate();
    }

    public void setFillColorChosenPos(byte fillColorChosenPos) {
        this.fillColorChosenPos = fillColorChosenPos;
    }

    public void setFillColorList(ArrayList<String> fillColorList) {
        this.sticker.setColorList(fillColorList);
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public void setFinalRotation(float finalRotation) {
        this.finalRotation = finalRotation;
    }

    public void setFirstCreate(boolean create) {
        this.firstCreate = create;
    }

    public void setForbidEmbed(boolean forbidEmbed) {
        this.forbidEmbed = forbidEmbed;
    }

    public void setFromColor(boolean fromColor) {
        this.fromColor = fromColor;
    }

    public void setFromGraph(boolean fromGraph) {
        this.fromGraph = fromGraph;
    }

    public void setFromMyDesign(boolean fromMyDesign) {
        this.fromMyDesign = fromMyDesign;
    }

    public void setFromNetPhoto(boolean netPhoto) {
        this.fromNetPhoto = netPhoto;
    }

    public void setFromSticker(boolean fromSticker) {
        this.fromSticker = fromSticker;
    }

    public void setFromTemplate(boolean fromTemplate) {
        this.fromTemplate = fromTemplate;
    }

    public void setFromUGCpackage(boolean fromUGCpackage) {
        this.fromUGCpackage = fromUGCpackage;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setHeightWhenEmbed(float heightWhenEmbed) {
        this.heightWhenEmbed = heightWhenEmbed;
    }

    public void setIsBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    public void setIsManuallyAdded(boolean isManuallyAdded) {
        this.isManuallyAdded = isManuallyAdded;
    }

    public void setIsMirror(boolean isMirror) {
        this.isMirror = isMirror;
    }

    public void setIsVerticalMirror(boolean isVerticalMirror) {
        this.isVerticalMirror = isVerticalMirror;
    }

    public void setIsViewLock(boolean isViewLock) {
        this.isViewLock = isViewLock;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setMaskItemSelectPosition(int maskItemSelectPosition) {
        this.maskItemSelectPosition = maskItemSelectPosition;
    }

    public void setMatrix(Matrix matrix) {
        try {
            this.sticker.getMatrix().set(matrix);
        } catch (Exception e) {
        }
    }

    public void setMove(boolean move) {
        this.move = move;
    }

    /**
     * The renderer receives the same flag, and the view redraws at once.
     */
    public void setMovingEmbed(boolean movingEmbed) {
        this.movingEmbed = movingEmbed;
        this.sticker.composeOverlay(movingEmbed);
        invalidate();
    }

    public void setOnStickerActionListener(StickerListener listener) {
        this.onStickerActionListener = listener;
    }

    public void setOriginalColorList(ArrayList<String> originalColorList) {
        this.sticker.setLayerColors(originalColorList);
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setPictureResource(String pictureResource) {
        this.pictureResource = pictureResource;
    }

    /**
     * Maps the bitmap's four corners, in the order (0,0),(w,0),(w,h),(0,h), onto p. For a 100x50
     * bitmap with p = 10,10,110,10,110,60,10,60 the result is a plain shift by (10,10). A missing
     * bitmap throws, and the exception is swallowed. A false result from setPolyToPoly leaves the
     * matrix state unchecked.
     */
    public void setPolyToPoly(float[] p) {
        if (p != null) {
            try {
                this.sticker.getMatrix().setPolyToPoly(new float[]{0.0f, 0.0f, (float) this.sticker.getBitmap().getWidth(), 0.0f, (float) this.sticker.getBitmap().getWidth(), (float) this.sticker.getBitmap().getHeight(), 0.0f, (float) this.sticker.getBitmap().getHeight()}, 0, p, 0, 4);
            } catch (Exception e) {
            }
        }
    }

    public void setRemainFrame(boolean remainFrame) {
        this.remainFrame = remainFrame;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public void setScaleForAdapterScreen(double scaleForAdapterScreen) {
        this.scaleForAdapterScreen = scaleForAdapterScreen;
    }

    /**
     * Stores the caller's list itself, not a copy. modelShape is set when the first path contains
     * "Model", "Polaroid" or "Love". An empty list throws IndexOutOfBoundsException after it has
     * been stored.
     */
    public void setShapePathList(ArrayList<String> path) {
        this.shapePathList = path;
        if (!this.shapePathList.get(0).contains("Model") && !this.shapePathList.get(0).contains("Polaroid") && !this.shapePathList.get(0).contains("Love")) {
            this.modelShape = false;
        } else {
            this.modelShape = true;
        }
    }

    public void setShapeStretch(boolean shapeStretch) {
        this.shapeStretch = shapeStretch;
    }

    public void setShapeStyle(boolean shapeStyle) {
        this.shapeStyle = shapeStyle;
    }

    public void setStepping(boolean stepping) {
        this.stepping = stepping;
    }

    public void setStringColor(String stringColor) {
        this.stringColor = stringColor;
    }

    public void setTemplateResource(int templateResource) {
        this.templateResource = templateResource;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public void setWidthWhenEmbed(float widthWhenEmbed) {
        this.widthWhenEmbed = widthWhenEmbed;
    }

    public void setmIsDownInArea(boolean isDownInArea) {
        this.downInArea = isDownInArea;
    }

    public void setmOffsetX(float mOffsetX) {
        this.mOffsetX = mOffsetX;
    }

    public void setmOffsetY(float mOffsetY) {
        this.mOffsetY = mOffsetY;
    }

    public void setmScaleX(double mScaleX) {
        this.mScaleX = mScaleX;
    }

    public void setmScaleY(double mScaleY) {
        this.mScaleY = mScaleY;
    }

    private boolean move = false;

    /**
     * Index into both the fill colour list and the layer list, used by applyFillColor.
     */
    private byte fillColorChosenPos;

    /**
     * True while the layers are drawn as vectors. resizeToBitmap clears it after rasterizing.
     */
    private boolean drawSvg;
    private int lastIndex;

    private int maskItemSelectPosition;
}
