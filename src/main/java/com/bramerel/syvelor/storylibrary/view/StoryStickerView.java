/*
 * Shows a picture sticker or a multi-layer shape sticker and lets the user move, scale, rotate and
 * stretch it by touch. The sticker is drawn through stickerMatrix, and cornerPoints holds its
 * on-screen corners and center, mapped from originalPoints; the hit tests, handles, guide lines
 * and edge stretching all read these points. A touch picks a mode on ACTION_DOWN, and a tap makes
 * the view selected on ACTION_UP; ACTION_MOVE changes the matrix only while the view is selected.
 * A double tap on a sticker with an embedded image switches to a mode where drags and pinches move
 * that image inside the first layer. renderEmbed composites the image into a private copy of that
 * layer. The host activities and a listener get callbacks for the angle display, for selection and
 * for changes of embed mode.
 */
package com.bramerel.syvelor.storylibrary.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import app.resid.DrawableRes;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.puzzle.PieceActionIcon;
import com.telvivo.photolib.util.AppSettings;
import com.common.code.util.DensityUtil;
import com.common.code.util.VibrateUtil;
import com.bramerel.syvelor.storylibrary.activity.DesignSyveLorActivity;
import com.bramerel.syvelor.storylibrary.activity.SyveLorActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StoryStickerView extends View {

    /**
     * Maps base-bitmap coordinates to view coordinates; onLayout, the touch modes, applyMatrix and
     * the restore methods rebuild it.
     */
    private Matrix stickerMatrix;
    /**
     * Ten floats in bitmap coordinates: the x,y pairs of the top-left, top-right, bottom-right and
     * bottom-left corners, then the bitmap center. resetCornerPoints fills them, and the matrix
     * maps them into cornerPoints.
     */
    private float[] originalPoints;
    /**
     * Same layout as originalPoints but in view coordinates: 0-1 top-left, 2-3 top-right, 4-5
     * bottom-right, 6-7 bottom-left, 8-9 center. Drawing, hit tests and edge stretching all read
     * these values.
     */
    private float[] cornerPoints;
    /**
     * Copy of cornerPoints taken on ACTION_DOWN; an edge stretch that stops forming a rectangle
     * rolls back to it.
     */
    private float[] savedCornerPoints;
    /**
     * The bitmap drawn as layer 0. With an embedded image it is a mutable copy of the first layer
     * that embedCanvas draws into; otherwise it is the loaded picture or the first shape layer.
     */
    private Bitmap baseBitmap;
    private Paint stickerPaint;
    private Paint borderPaint;
    private Paint guidePaint;
    private Paint centerLinePaint;
    private PieceActionIcon rotateHandle;
    private PieceActionIcon scaleHandle;
    /**
     * 0 when no gesture is active, 1 move, 2 scale from the bottom-right icon, 3 rotate from the
     * bottom-left icon, 4 stretch from the left or right edge handle, 5 stretch from the top or
     * bottom edge handle.
     */
    private byte touchMode;
    /**
     * True while the sticker is selected. It shows the frame and handles, and it lets ACTION_MOVE
     * change the sticker or its embedded image.
     */
    private boolean handling;
    float lastX;
    float lastY;
    /**
     * Distance between two fingers at the previous pinch event; each move divides by it to get an
     * incremental scale factor.
     */
    private float pinchStartDistance;
    /**
     * Time of the last single-tap ACTION_UP, used to spot a double tap; it is reset to 0 after a
     * double tap so a third tap does not count again.
     */
    private long lastTouchTime;
    /**
     * Set while a drag keeps the sticker's center within 2 px of the view's vertical center line;
     * onDraw then draws a red center line.
     */
    private boolean alignedVertically;
    private boolean alignedHorizontally;
    private boolean hasEmbed;
    private StoryStickerActionListener actionListener;
    /**
     * Index into the color lists that setColor replaces.
     */
    private byte chosenColorPos;
    /**
     * Angle of the top edge in degrees, refreshed on every draw. The rotation callbacks and the
     * embed drag conversion read the value from the last draw.
     */
    private float stickerAngle;
    /**
     * Previous two-finger angle for computeRotationDelta; 0 means no previous sample.
     */
    private float lastAngle;
    /**
     * When true, the next onLayout centers the sticker at one third of the view width. The restore
     * methods clear it so a restored matrix is kept.
     */
    private boolean needsLayoutFlag = true;
    /**
     * True while touches move the embedded image instead of the sticker.
     */
    private boolean movingEmbed;
    /**
     * Places the embedded image in base-bitmap coordinates, not view coordinates.
     */
    private Matrix embedMatrix;
    private Canvas embedCanvas;
    private Bitmap embedBitmap;
    private Paint embedPaint;
    private Xfermode xfermode;
    private boolean shape;
    private String stickerPath;
    private String embedBitmapPath;
    /**
     * For stretch modes 4 and 5, chooses which of the two opposite edges moves: the left or top
     * edge when true, the right or bottom edge when false.
     */
    private boolean useFirstEdge;
    private SyveLorActivity syveLorActivity;
    private DesignSyveLorActivity designActivity;
    private Bitmap handleBitmap;
    private ArrayList<String> bitmapPaths;
    /**
     * Shape layers drawn in order with the matching entry of colorFilterList; null for a
     * single-picture sticker.
     */
    private ArrayList<Bitmap> bitmapList;
    /**
     * Parallel to bitmapList and colorIntList; a null entry draws that layer untinted.
     */
    private ArrayList<PorterDuffColorFilter> colorFilterList;
    private ArrayList<Integer> colorIntList = new ArrayList<>();

    public interface StoryStickerActionListener {
        void onStickerActivated(StoryStickerView stickerView);
        void onMovingEmbedChanged(boolean isSelected);
    }

    public StoryStickerView(Context context) {
        super(context);
    }

    /**
     * Transforms the four bitmap corners by hand using only the affine matrix entries, then tests
     * the first pointer against that quad in top-left, top-right, bottom-right, bottom-left order.
     */
    private boolean hitTestSticker(MotionEvent event) {
        float[] values = new float[9];
        stickerMatrix.getValues(values);
        float tlX = values[0] * 0.0f + values[1] * 0.0f + values[2];
        float tlY = values[3] * 0.0f + values[4] * 0.0f + values[5];
        float trX = values[0] * baseBitmap.getWidth() + values[1] * 0.0f + values[2];
        float trY = values[3] * baseBitmap.getWidth() + values[4] * 0.0f + values[5];
        float blX = values[0] * 0.0f + values[1] * baseBitmap.getHeight() + values[2];
        float blY = values[3] * 0.0f + values[4] * baseBitmap.getHeight() + values[5];
        float brX = values[0] * baseBitmap.getWidth() + values[1] * baseBitmap.getHeight() + values[2];
        float brY = values[3] * baseBitmap.getWidth() + values[4] * baseBitmap.getHeight() + values[5];

        return isPointInQuad(new float[]{tlX, trX, brX, blX}, new float[]{tlY, trY, brY, blY}, event.getX(0), event.getY(0));
    }

    private float mapX(float x) {
        return x;
    }

    private float mapY(float y) {
        return y;
    }

    /**
     * A handle is hit when the touch lies within half the handle bitmap's width of its center, a
     * circular test.
     */
    private boolean isTouchInHandle(MotionEvent event, float hx, float hy) {
        float ex = event.getX();
        float ey = event.getY();
        float radius = handleBitmap.getWidth() / 2.0f;
        return radius >= Math.sqrt(Math.pow(hx - ex, 2.0) + Math.pow(hy - ey, 2.0));
    }

    /**
     * Draws the edge handle at the midpoint of an edge and turns it to the edge's direction. For
     * example, the edge (0,0)-(100,0) gives angle 0 and center (50,0).
     */
    private void drawHandle(Canvas canvas, float startX, float startY, float endX, float endY) {
        float cx = mapX((startX + endX) / 2.0f);
        float cy = mapY((startY + endY) / 2.0f);
        float angle = (float) Math.toDegrees(Math.atan2(endY - startY, endX - startX));

        canvas.save();
        canvas.rotate(angle, cx, cy);
        canvas.drawBitmap(handleBitmap, cx - handleBitmap.getWidth() / 2.0f, cy - handleBitmap.getHeight() / 2.0f, borderPaint);
        canvas.restore();
    }

    /**
     * A path containing "stickers/watermark" is read as an asset path first and decoded from the
     * file system only if opening the asset throws; every other path is decoded as a file.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bitmap;
        if (path.contains("stickers" + File.separator + "watermark")) {
            try {
                InputStream is = getResources().getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap;
    }

    /**
     * Angle in degrees of (x,y) around the sticker center in cornerPoints[8..9]; the rotate mode
     * takes the difference of two such angles.
     */
    private float angleFromCenter(float x, float y) {
        double dx = x - cornerPoints[8];
        double dy = y - cornerPoints[9];
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    // Returns the change of the two-finger angle since the last call; 0 on the first call or when the angle wraps around ±180°.
    private float computeRotationDelta(float x1, float x2, float y1, float y2) {
        // Angle of the line from the first finger to the second. For example, lastAngle 170 and a
        // new angle of -175 differ by 345, so the skip branch returns 0 instead of a jump of -345.
        float angle1 = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        float angle2 = angle1 - lastAngle;
        boolean shouldSkip = lastAngle == 0.0f
                || (angle1 - lastAngle > 180.0f && angle1 >= 0.0f && lastAngle <= 0.0f)
                || (lastAngle - angle1 > 180.0f && lastAngle >= 0.0f && angle1 <= 0.0f);
        if (shouldSkip) {
            lastAngle = angle1;
            return 0.0f;
        }
        lastAngle = angle1;
        return angle2;
    }

    /**
     * resetCornerPoints reads baseBitmap, so both constructors that call this assign baseBitmap
     * first. Paint flags 5 are anti-alias plus dither, and 3 is anti-alias plus bitmap filtering.
     */
    private void init(Context context) {
        handleBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes.edgeHandle);
        needsLayoutFlag = true;
        stickerMatrix = new Matrix();
        originalPoints = new float[10];
        cornerPoints = new float[10];
        resetCornerPoints();
        stickerPaint = new Paint(5);
        stickerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        stickerPaint.setColorFilter(null);
        stickerPaint.setAlpha(255);
        borderPaint = new Paint(5);
        borderPaint.setStrokeWidth(6.0f);
        borderPaint.setColor(Color.parseColor("#1359F1"));
        borderPaint.setStyle(Paint.Style.STROKE);
        guidePaint = new Paint(5);
        guidePaint.setStrokeWidth(6.0f);
        guidePaint.setColor(0x40FF0000);
        guidePaint.setStyle(Paint.Style.STROKE);
        centerLinePaint = new Paint(3);
        centerLinePaint.setColor(Color.RED);
        centerLinePaint.setStyle(Paint.Style.STROKE);
        centerLinePaint.setStrokeWidth(6.0f);
        scaleHandle = new PieceActionIcon(context);
        scaleHandle.setBitmapResource(ResourceIds.scaleIcon);
        rotateHandle = new PieceActionIcon(context);
        rotateHandle.setBitmapResource(ResourceIds.rotateIcon);
    }

    /**
     * Clears colorIntList but only appends to colorFilterList, so callers pass a fresh filter list
     * to keep both lists index-aligned with the layers. A color of 0 means the layer is left
     * untinted.
     */
    private void updateColorFilters(ArrayList<Integer> colors) {
        colorIntList.clear();
        for (int color : colors) {
            colorIntList.add(color);
            if (color == 0) {
                colorFilterList.add(null);
            } else {
                colorFilterList.add(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Fills the corners and center of the base bitmap in its own pixel space; cornerPoints is only
     * updated when the matrix next maps these points.
     */
    private void resetCornerPoints() {
        originalPoints[0] = 0.0f;
        originalPoints[1] = 0.0f;
        originalPoints[2] = baseBitmap.getWidth();
        originalPoints[3] = 0.0f;
        originalPoints[4] = baseBitmap.getWidth();
        originalPoints[5] = baseBitmap.getHeight();
        originalPoints[6] = 0.0f;
        originalPoints[7] = baseBitmap.getHeight();
        originalPoints[8] = baseBitmap.getWidth() / 2.0f;
        originalPoints[9] = baseBitmap.getHeight() / 2.0f;
    }

    // Checks via Pythagoras that the corners at points 1 and 3 are still right angles.
    private boolean isValidQuad(float[] points) {
        // The check uses squared lengths, so the tolerance of 1 is in squared pixels. For a 100x50
        // rectangle, 10000 + 2500 equals the diagonal's 12500, so it passes.
        float x1 = points[0], y1 = points[1];
        float x2 = points[2], y2 = points[3];
        float x3 = points[4], y3 = points[5];
        float x4 = points[6], y4 = points[7];

        float side12 = Math.abs(x2 - x1) * Math.abs(x2 - x1) + Math.abs(y2 - y1) * Math.abs(y2 - y1);
        float side14 = Math.abs(x4 - x1) * Math.abs(x4 - x1) + Math.abs(y4 - y1) * Math.abs(y4 - y1);
        float diag24 = Math.abs(x4 - x2) * Math.abs(x4 - x2) + Math.abs(y4 - y2) * Math.abs(y4 - y2);
        float side23 = Math.abs(x3 - x2) * Math.abs(x3 - x2) + Math.abs(y3 - y2) * Math.abs(y3 - y2);
        float side34 = Math.abs(x4 - x3) * Math.abs(x4 - x3) + Math.abs(y4 - y3) * Math.abs(y4 - y3);

        return Math.abs(side12 + side14 - diag24) < 1.0f && Math.abs(side23 + side34 - diag24) < 1.0f;
    }

    // The point lies inside when the four triangles it forms with the edges (Heron's formula) add up to the quad's area.
    private boolean isPointInQuad(float[] xCoords, float[] yCoords, float px, float py) {
        // side1 and side2 are adjacent edges, and their product is used as the quad's area, which
        // holds for a rectangle. dist1-4 are distances from the point to each corner.
        double side1 = Math.hypot(xCoords[0] - xCoords[1], yCoords[0] - yCoords[1]);
        double side2 = Math.hypot(xCoords[1] - xCoords[2], yCoords[1] - yCoords[2]);
        double side3 = Math.hypot(xCoords[3] - xCoords[2], yCoords[3] - yCoords[2]);
        double side4 = Math.hypot(xCoords[0] - xCoords[3], yCoords[0] - yCoords[3]);
        double dist1 = Math.hypot(px - xCoords[0], py - yCoords[0]);
        double dist2 = Math.hypot(px - xCoords[1], py - yCoords[1]);
        double dist3 = Math.hypot(px - xCoords[2], py - yCoords[2]);
        double dist4 = Math.hypot(px - xCoords[3], py - yCoords[3]);
        double s1 = (side1 + dist1 + dist2) / 2.0;
        double s2 = (side2 + dist2 + dist3) / 2.0;
        double s3 = (side3 + dist3 + dist4) / 2.0;
        double s4 = (side4 + dist4 + dist1) / 2.0;
        // For a 100x100 square and a point at its center, each triangle is 2500 and the sum is
        // 10000, equal to the area. A point at (150,50) gives a larger sum and is outside.
        double quadArea = side1 * side2;
        double triangleArea = Math.sqrt((s1 - side1) * s1 * (s1 - dist1) * (s1 - dist2))
                + Math.sqrt((s2 - side2) * s2 * (s2 - dist2) * (s2 - dist3))
                + Math.sqrt((s3 - side3) * s3 * (s3 - dist3) * (s3 - dist4))
                + Math.sqrt((s4 - side4) * s4 * (s4 - dist4) * (s4 - dist1));

        // Both a smaller sum and a difference under 0.5 count as inside; the tolerance absorbs
        // rounding for points on an edge.
        if (triangleArea < quadArea) {
            return true;
        }
        return Math.abs(quadArea - triangleArea) < 0.5;
    }

    public ArrayList<Bitmap> getBitmapList() {
        return bitmapList;
    }

    public ArrayList<String> getBitmapPathList() {
        return bitmapPaths;
    }

    public ArrayList<Integer> getColorIntList() {
        return colorIntList;
    }

    public float[] getCornerPoints() {
        return cornerPoints;
    }

    public Bitmap getEmbedBitmap() {
        return embedBitmap;
    }

    public String getEmbedBitmapPath() {
        return embedBitmapPath;
    }

    public Matrix getEmbedMatrix() {
        return embedMatrix;
    }

    /**
     * Maps the top-left and bottom-right corners through the affine matrix terms and returns the x
     * of their midpoint, the center of that diagonal.
     */
    public float getMidPointX() {
        PointF mid = new PointF();
        float[] values = new float[9];
        stickerMatrix.getValues(values);
        float x1 = values[0] * originalPoints[0] + values[1] * originalPoints[1] + values[2];
        float y1 = values[3] * originalPoints[0] + values[4] * originalPoints[1] + values[5];
        float x2 = values[0] * originalPoints[4] + values[1] * originalPoints[5] + values[2];
        float y2 = values[3] * originalPoints[4] + values[4] * originalPoints[5] + values[5];
        mid.set((x1 + x2) / 2.0f, (y1 + y2) / 2.0f);
        return mid.x;
    }

    /**
     * Same diagonal midpoint as getMidPointX, returning the y value.
     */
    public float getMidPointY() {
        PointF mid = new PointF();
        float[] values = new float[9];
        stickerMatrix.getValues(values);
        float x1 = values[0] * originalPoints[0] + values[1] * originalPoints[1] + values[2];
        float y1 = values[3] * originalPoints[0] + values[4] * originalPoints[1] + values[5];
        float x2 = values[0] * originalPoints[4] + values[1] * originalPoints[5] + values[2];
        float y2 = values[3] * originalPoints[4] + values[4] * originalPoints[5] + values[5];
        mid.set((x1 + x2) / 2.0f, (y1 + y2) / 2.0f);
        return mid.y;
    }

    /**
     * Returns the first layer's color, or white when no colors are set.
     */
    public int getRecentColor() {
        if (colorIntList.isEmpty()) {
            return Color.parseColor("#FFFFFF");
        }
        return colorIntList.get(0);
    }

    public int getStickerAlpha() {
        return stickerPaint.getAlpha();
    }

    public Matrix getStickerMatrix() {
        return stickerMatrix;
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public boolean hasEmbedBitmap() {
        return hasEmbed;
    }

    public boolean isMovingEmbed() {
        return movingEmbed;
    }

    public boolean isShape() {
        return shape;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each layer is drawn with its own filter set on the shared paint. When an embedded image
        // exists, layer 0 is replaced by the composite baseBitmap, drawn with no paint, so that
        // layer gets no tint or alpha.
        if (bitmapList != null) {
            for (int i = 0; i < bitmapList.size(); i++) {
                stickerPaint.setColorFilter(colorFilterList.get(i));
                if (embedBitmap != null && i == 0) {
                    canvas.drawBitmap(baseBitmap, stickerMatrix, null);
                } else {
                    canvas.drawBitmap(bitmapList.get(i), stickerMatrix, stickerPaint);
                }
            }
        } else {
            canvas.drawBitmap(baseBitmap, stickerMatrix, stickerPaint);
        }

        // Taken from the top edge, top-left to top-right; an unrotated sticker gives 0.
        stickerAngle = (float) Math.toDegrees(Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]));

        if (handling) {
            // The guide lines and edge handles appear only when the "usermode" preference, which
            // defaults to AppSettings.mode, is 0.
            if (designActivity != null) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(designActivity);
                int userMode = sp.getInt("usermode", AppSettings.mode);
                if (userMode == 0) {
                    // Bounding box of the four corners. Guide lines run across the whole view at
                    // each side of the box and through its center.
                    float minX = mapX(Math.min(Math.min(cornerPoints[0], cornerPoints[2]), Math.min(cornerPoints[4], cornerPoints[6])));
                    float minY = mapY(Math.max(Math.max(cornerPoints[1], cornerPoints[3]), Math.max(cornerPoints[5], cornerPoints[7])));
                    float maxX = mapX(Math.max(Math.max(cornerPoints[0], cornerPoints[2]), Math.max(cornerPoints[4], cornerPoints[6])));
                    float maxY = mapY(Math.min(Math.min(cornerPoints[1], cornerPoints[3]), Math.min(cornerPoints[5], cornerPoints[7])));
                    canvas.drawLine(minX, 0.0f, minX, getHeight(), guidePaint);
                    canvas.drawLine(0.0f, minY, getWidth(), minY, guidePaint);
                    canvas.drawLine(maxX, 0.0f, maxX, getHeight(), guidePaint);
                    canvas.drawLine(0.0f, maxY, getWidth(), maxY, guidePaint);
                    float centerX = minX + (maxX - minX) / 2.0f;
                    canvas.drawLine(centerX, 0.0f, centerX, getHeight(), guidePaint);
                    float centerY = minY + (maxY - minY) / 2.0f;
                    canvas.drawLine(0.0f, centerY, getWidth(), centerY, guidePaint);
                }
            }

            // Draws the frame along the top, bottom, left and right edges, then resets the shared
            // paint to blue, since drawHandle also uses this paint.
            borderPaint.setColor(Color.parseColor("#66000000"));
            canvas.drawLine(cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3], borderPaint);
            canvas.drawLine(cornerPoints[6], cornerPoints[7], cornerPoints[4], cornerPoints[5], borderPaint);
            canvas.drawLine(cornerPoints[0], cornerPoints[1], cornerPoints[6], cornerPoints[7], borderPaint);
            canvas.drawLine(cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5], borderPaint);
            borderPaint.setColor(Color.parseColor("#1359F1"));
            canvas.drawLine(cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3], borderPaint);
            canvas.drawLine(cornerPoints[6], cornerPoints[7], cornerPoints[4], cornerPoints[5], borderPaint);
            canvas.drawLine(cornerPoints[0], cornerPoints[1], cornerPoints[6], cornerPoints[7], borderPaint);
            canvas.drawLine(cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5], borderPaint);

            // The rotate icon sits on the bottom-left corner and the scale icon on the
            // bottom-right; the ACTION_DOWN hit tests use the same icons.
            rotateHandle.draw(canvas, cornerPoints[6], cornerPoints[7], 1.0f);
            scaleHandle.draw(canvas, cornerPoints[4], cornerPoints[5], 1.0f);

            if (designActivity != null) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(designActivity);
                int userMode = sp.getInt("usermode", AppSettings.mode);
                if (userMode == 0) {
                    // Edge handles at the midpoints of the top, bottom, right and left edges,
                    // matching the midpoints ACTION_DOWN tests.
                    drawHandle(canvas, cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3]);
                    drawHandle(canvas, cornerPoints[4], cornerPoints[5], cornerPoints[6], cornerPoints[7]);
                    drawHandle(canvas, cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5]);
                    drawHandle(canvas, cornerPoints[6], cornerPoints[7], cornerPoints[0], cornerPoints[1]);
                }
            }

            if (alignedVertically) {
                canvas.drawLine(getWidth() / 2, 0.0f, getWidth() / 2, getHeight(), centerLinePaint);
            }
            if (alignedHorizontally) {
                canvas.drawLine(0.0f, getHeight() / 2, getWidth(), getHeight() / 2, centerLinePaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once per new content. The sticker is scaled to one third of the view width and
        // centered. For example, a 900-px-wide view and a 600-px bitmap give scale 0.5, an x
        // offset of 300, and a center x of 300 + 150 = 450.
        if (needsLayoutFlag) {
            needsLayoutFlag = false;
            int viewWidth = getMeasuredWidth();
            int viewHeight = getMeasuredHeight();
            float scaledWidth = viewWidth / 3.0f;
            float scale = scaledWidth / baseBitmap.getWidth();
            float scaledHeight = baseBitmap.getHeight() * scale;
            stickerMatrix.reset();
            stickerMatrix.postTranslate((viewWidth - scaledWidth) / 2.0f, (viewHeight - scaledHeight) / 2.0f);
            // Translating first puts the top-left corner at the offset point; scaling about that
            // same point keeps that corner fixed.
            stickerMatrix.postScale(scale, scale, (viewWidth - scaledWidth) / 2.0f, (viewHeight - scaledHeight) / 2.0f);
            stickerMatrix.mapPoints(cornerPoints, originalPoints);
            // This equals the mapped bitmap center from the example above (450 = 900 / 2) and
            // writes it explicitly.
            cornerPoints[8] = viewWidth / 2.0f;
            cornerPoints[9] = viewHeight / 2.0f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        float touchX = event.getX();
        float touchY = event.getY();

        // Embed mode. Gestures move embedMatrix inside the first layer while the sticker's matrix
        // stays the same.
        if (movingEmbed) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A touch outside the sticker and both icons leaves embed mode and returns
                    // false, so the rest of that gesture goes to views below.
                    if (hitTestSticker(event) || rotateHandle.hitTest(event) || scaleHandle.hitTest(event)) {
                        lastX = event.getX(0);
                        lastY = event.getY(0);
                    } else {
                        renderEmbed(false);
                        actionListener.onMovingEmbedChanged(false);
                        consumed = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (handling) {
                        float moveX;
                        float moveY;
                        if (event.getPointerCount() > 1) {
                            float ax = event.getX(0);
                            float ay = event.getY(0);
                            float bx = event.getX(1);
                            float by = event.getY(1);
                            // Rotation and scale are incremental. For example, a finger distance
                            // going from 200 to 220 px gives a factor of 1.1, and the stored
                            // distance is updated so the next move compares with 220.
                            float rotationDelta = computeRotationDelta(ax, bx, ay, by);
                            float newDistance = (float) Math.sqrt(Math.pow(ax - bx, 2.0) + Math.pow(ay - by, 2.0));
                            float scaleFactor = newDistance / pinchStartDistance;
                            pinchStartDistance = newDistance;
                            float centerX = (ax + bx) / 2.0f;
                            float centerY = (ay + by) / 2.0f;
                            float[] pivot = {centerX, centerY};
                            // The pinch center is mapped back through the inverse sticker matrix
                            // because embedMatrix works in base-bitmap coordinates.
                            Matrix inverse = new Matrix();
                            stickerMatrix.invert(inverse);
                            inverse.mapPoints(pivot);
                            embedMatrix.postScale(scaleFactor, scaleFactor, pivot[0], pivot[1]);
                            embedMatrix.postRotate(rotationDelta, pivot[0], pivot[1]);
                            // With two fingers, the drag follows their midpoint, which
                            // ACTION_POINTER_DOWN used as the starting last position.
                            moveX = centerX;
                            moveY = centerY;
                        } else {
                            moveX = event.getX(0);
                            moveY = event.getY(0);
                        }

                        float dx = moveX - lastX;
                        float dy = moveY - lastY;
                        lastX = moveX;
                        lastY = moveY;

                        // The screen drag is turned into base-bitmap space by rotating it by minus
                        // the sticker angle. At 90 degrees, the x offset becomes dy and the y
                        // offset becomes -dx. The angle is cut to whole degrees, so under 1 degree
                        // counts as 0.
                        if ((int) Math.abs(stickerAngle) == 0) {
                            embedMatrix.postTranslate(dx, dy);
                        } else if ((int) Math.abs(stickerAngle) == 180) {
                            embedMatrix.postTranslate(-dx, -dy);
                        } else {
                            double angleRad = stickerAngle * Math.PI / 180.0;
                            float offsetX1 = -(float) (dx * Math.sin(angleRad));
                            float offsetY1 = (float) (dx * Math.cos(angleRad));
                            float offsetX2 = (float) (dy * Math.cos(angleRad));
                            float offsetY2 = (float) (dy * Math.sin(angleRad));
                            embedMatrix.postTranslate(offsetY1 + offsetY2, offsetX1 + offsetX2);
                        }
                        // Redraws the composite with the translucent full-image overlay while the
                        // image is being moved.
                        renderEmbed(true);
                    }
                    break;
                // When one of the two fingers lifts, the last position moves to the remaining
                // finger so the next single-finger move does not jump.
                case MotionEvent.ACTION_POINTER_UP:
                    if (event.getActionIndex() == 0) {
                        lastX = event.getX(1);
                        lastY = event.getY(1);
                    } else if (event.getActionIndex() == 1) {
                        lastX = event.getX(0);
                        lastY = event.getY(0);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Resetting lastAngle makes the first rotation delta of this pinch 0.
                    lastAngle = 0.0f;
                    float x0 = event.getX(0);
                    float y0 = event.getY(0);
                    float x1 = event.getX(1);
                    float y1 = event.getY(1);
                    pinchStartDistance = (float) Math.sqrt(Math.pow(x0 - x1, 2.0) + Math.pow(y0 - y1, 2.0));
                    lastX = (x0 + x1) / 2.0f;
                    lastY = (y0 + y1) / 2.0f;
                    break;
            }
        } else {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = touchX;
                    lastY = touchY;
                    // Snapshot used to roll back an edge stretch that breaks the rectangle.
                    savedCornerPoints = cornerPoints.clone();
                    // Hit tests run in a fixed order: left edge, right edge, top edge, bottom
                    // edge, scale icon, rotate icon, then the sticker body. The first match sets
                    // the mode.
                    float handleX1 = (cornerPoints[6] + cornerPoints[0]) / 2.0f;
                    float handleY1 = (cornerPoints[7] + cornerPoints[1]) / 2.0f;
                    if (isTouchInHandle(event, handleX1, handleY1)) {
                        touchMode = 4;
                        useFirstEdge = true;
                    } else {
                        float handleX2 = (cornerPoints[2] + cornerPoints[4]) / 2.0f;
                        float handleY2 = (cornerPoints[3] + cornerPoints[5]) / 2.0f;
                        if (isTouchInHandle(event, handleX2, handleY2)) {
                            touchMode = 4;
                            useFirstEdge = false;
                        } else {
                            float handleX3 = (cornerPoints[0] + cornerPoints[2]) / 2.0f;
                            float handleY3 = (cornerPoints[1] + cornerPoints[3]) / 2.0f;
                            if (isTouchInHandle(event, handleX3, handleY3)) {
                                touchMode = 5;
                                useFirstEdge = true;
                            } else {
                                float handleX4 = (cornerPoints[6] + cornerPoints[4]) / 2.0f;
                                float handleY4 = (cornerPoints[7] + cornerPoints[5]) / 2.0f;
                                if (isTouchInHandle(event, handleX4, handleY4)) {
                                    touchMode = 5;
                                    useFirstEdge = false;
                                } else if (scaleHandle.hitTest(event)) {
                                    touchMode = 2;
                                } else if (rotateHandle.hitTest(event)) {
                                    touchMode = 3;
                                } else if (hitTestSticker(event)) {
                                    touchMode = 1;
                                } else {
                                    consumed = false;
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    alignedHorizontally = false;
                    alignedVertically = false;
                    long timeDiff = System.currentTimeMillis() - lastTouchTime;
                    // Ups 10 ms or less apart, or more than 400 ms apart, count as single taps: a
                    // touch that picked a mode selects the sticker and hides the angle displays.
                    // An up between 10 and 400 ms after the previous one is a double tap and
                    // enters embed mode when an image is embedded.
                    if (timeDiff <= 10L || timeDiff > 400L) {
                        lastTouchTime = System.currentTimeMillis();
                        if (touchMode != 0) {
                            handling = true;
                            actionListener.onStickerActivated(this);
                        }
                        touchMode = 0;
                        if (syveLorActivity != null) {
                            syveLorActivity.hideAngleText();
                        }
                        if (designActivity != null) {
                            designActivity.hideRotationAngle();
                        }
                        savedCornerPoints = cornerPoints;
                    } else {
                        if (hasEmbed) {
                            renderEmbed(true);
                            actionListener.onMovingEmbedChanged(true);
                            invalidate();
                        }
                        lastTouchTime = 0L;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (handling) {
                        float moveX = touchX;
                        float moveY = touchY;
                        // Top or bottom edge stretch along the direction of the left side
                        // (top-left to bottom-left). For an upright sticker that angle is 90
                        // degrees, so a vertical drag of 12 px moves the chosen edge's two corners
                        // 12 px down, and a mainly horizontal drag gives about 0.
                        if (touchMode == 5) {
                            float dx = moveX - lastX;
                            float dy = moveY - lastY;
                            double angle = Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
                            if (Math.abs(dx) >= Math.abs(dy)) {
                                double distance = dx * Math.cos(angle);
                                if (useFirstEdge) {
                                    cornerPoints[0] = (float) (cornerPoints[0] + distance * Math.cos(angle));
                                    cornerPoints[1] = (float) (cornerPoints[1] + distance * Math.sin(angle));
                                    cornerPoints[2] = (float) (cornerPoints[2] + distance * Math.cos(angle));
                                    cornerPoints[3] = (float) (cornerPoints[3] + distance * Math.sin(angle));
                                } else {
                                    cornerPoints[6] = (float) (cornerPoints[6] + distance * Math.cos(angle));
                                    cornerPoints[7] = (float) (cornerPoints[7] + distance * Math.sin(angle));
                                    cornerPoints[4] = (float) (cornerPoints[4] + distance * Math.cos(angle));
                                    cornerPoints[5] = (float) (cornerPoints[5] + distance * Math.sin(angle));
                                }
                            } else {
                                double distance = dy * Math.sin(angle);
                                if (useFirstEdge) {
                                    cornerPoints[0] = (float) (cornerPoints[0] + distance * Math.cos(angle));
                                    cornerPoints[1] = (float) (cornerPoints[1] + distance * Math.sin(angle));
                                    cornerPoints[2] = (float) (cornerPoints[2] + distance * Math.cos(angle));
                                    cornerPoints[3] = (float) (cornerPoints[3] + distance * Math.sin(angle));
                                } else {
                                    cornerPoints[6] = (float) (cornerPoints[6] + distance * Math.cos(angle));
                                    cornerPoints[7] = (float) (cornerPoints[7] + distance * Math.sin(angle));
                                    cornerPoints[4] = (float) (cornerPoints[4] + distance * Math.cos(angle));
                                    cornerPoints[5] = (float) (cornerPoints[5] + distance * Math.sin(angle));
                                }
                            }
                            // The left side length is a free variable, so the stretch keeps a
                            // rectangle in principle. Any result that fails the right-angle check
                            // goes back to the ACTION_DOWN snapshot.
                            if (!isValidQuad(cornerPoints)) {
                                cornerPoints = savedCornerPoints.clone();
                            }
                            // The matrix is rebuilt from the four corner pairs, which allows
                            // different x and y scales. The center in cornerPoints[8..9] is not
                            // updated here.
                            getStickerMatrix().setPolyToPoly(originalPoints, 0, cornerPoints, 0, 4);
                            lastX = moveX;
                            lastY = moveY;
                            invalidate();
                        } else if (touchMode == 4) {
                            float dx = moveX - lastX;
                            float dy = moveY - lastY;
                            double angle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                            if (Math.abs(dx) >= Math.abs(dy)) {
                                double distance = dx * Math.cos(angle);
                                long xOffset = Math.round(distance * Math.cos(angle));
                                long yOffset = Math.round(distance * Math.sin(angle));
                                if (useFirstEdge) {
                                    cornerPoints[0] = cornerPoints[0] + xOffset;
                                    cornerPoints[1] = cornerPoints[1] + yOffset;
                                    cornerPoints[6] = cornerPoints[6] + xOffset;
                                    cornerPoints[7] = cornerPoints[7] + yOffset;
                                } else {
                                    cornerPoints[2] = cornerPoints[2] + xOffset;
                                    cornerPoints[3] = cornerPoints[3] + yOffset;
                                    cornerPoints[4] = cornerPoints[4] + xOffset;
                                    cornerPoints[5] = cornerPoints[5] + yOffset;
                                }
                            } else {
                                double distance = dy * Math.sin(angle);
                                long xOffset = Math.round(distance * Math.cos(angle));
                                long yOffset = Math.round(distance * Math.sin(angle));
                                if (useFirstEdge) {
                                    cornerPoints[0] = cornerPoints[0] + xOffset;
                                    cornerPoints[1] = cornerPoints[1] + yOffset;
                                    cornerPoints[6] = cornerPoints[6] + xOffset;
                                    cornerPoints[7] = cornerPoints[7] + yOffset;
                                } else {
                                    cornerPoints[2] = cornerPoints[2] + xOffset;
                                    cornerPoints[3] = cornerPoints[3] + yOffset;
                                    cornerPoints[4] = cornerPoints[4] + xOffset;
                                    cornerPoints[5] = cornerPoints[5] + yOffset;
                                }
                            }
                            if (!isValidQuad(cornerPoints)) {
                                cornerPoints = savedCornerPoints.clone();
                            }
                            getStickerMatrix().setPolyToPoly(originalPoints, 0, cornerPoints, 0, 4);
                            lastX = moveX;
                            lastY = moveY;
                            invalidate();
                        } else if (touchMode == 2) {
                            // Scale factor is the ratio of the touch's distances from the center.
                            // For example, 100 px at the last event and 120 px now give 1.2. The
                            // scaling is done about the center, so the center stays in place.
                            float origDx = lastX - cornerPoints[8];
                            float origDy = lastY - cornerPoints[9];
                            float origDistance = (float) Math.sqrt(origDx * origDx + origDy * origDy);
                            float newDx = event.getX() - cornerPoints[8];
                            float newDy = event.getY() - cornerPoints[9];
                            float newDistance = (float) Math.sqrt(newDx * newDx + newDy * newDy);
                            float scaleFactor = newDistance / origDistance;
                            stickerMatrix.postScale(scaleFactor, scaleFactor, cornerPoints[8], cornerPoints[9]);
                            stickerMatrix.mapPoints(cornerPoints, originalPoints);
                        } else if (touchMode == 3) {
                            // Rotates by the change in the touch's angle around the center and
                            // reports the angle from the last draw to the host activities.
                            float oldAngle = angleFromCenter(lastX, lastY);
                            float newAngle = angleFromCenter(event.getX(), event.getY());
                            float angleDifference = newAngle - oldAngle;
                            stickerMatrix.postRotate(angleDifference, cornerPoints[8], cornerPoints[9]);
                            stickerMatrix.mapPoints(cornerPoints, originalPoints);
                            if (syveLorActivity != null) {
                                syveLorActivity.onAngleChanged(stickerAngle);
                            }
                            if (designActivity != null) {
                                designActivity.showRotationAngle(stickerAngle);
                            }
                        } else if (touchMode == 1) {
                            float dx = moveX - lastX;
                            float dy = moveY - lastY;
                            stickerMatrix.postTranslate(dx, dy);
                            stickerMatrix.mapPoints(cornerPoints, originalPoints);

                            // The average x of the four corners is the sticker's center, compared
                            // with half the view width (integer division). Within 2 px, a short
                            // vibration fires and the vertical guide is shown. Errors from the
                            // vibration calls are ignored.
                            float topMid = (cornerPoints[0] + cornerPoints[2] + cornerPoints[4] + cornerPoints[6]) / 4.0f;
                            if (Math.abs(topMid - getWidth() / 2) <= 2.0f) {
                                try {
                                    VibrateUtil.vibrate(3L);
                                } catch (Exception e) {
                                }
                                alignedVertically = true;
                            } else {
                                try {
                                    VibrateUtil.cancel();
                                } catch (Exception e) {
                                }
                                alignedVertically = false;
                            }

                            float leftMid = (cornerPoints[1] + cornerPoints[3] + cornerPoints[5] + cornerPoints[7]) / 4.0f;
                            if (Math.abs(leftMid - getHeight() / 2) <= 2.0f) {
                                try {
                                    VibrateUtil.vibrate(3L);
                                } catch (Exception e) {
                                }
                                alignedHorizontally = true;
                            } else {
                                try {
                                    // Cancels the vibration only when the vertical alignment is
                                    // not also active, so one snap does not cut off the other.
                                    if (!alignedVertically) {
                                        VibrateUtil.cancel();
                                    }
                                } catch (Exception e) {
                                }
                                alignedHorizontally = false;
                            }
                        }
                        lastX = moveX;
                        lastY = moveY;
                    }
                    break;
            }
        }
        // Each event triggers a redraw, even when it was not consumed.
        invalidate();
        return consumed;
    }

    /**
     * Requires setEmbedBitmap or restoreState to have built embedCanvas and embedPaint. It clears
     * the composite, redraws the first layer, then draws the image with SRC_IN so it shows only
     * where that layer has pixels. When selected, the full image is drawn again at alpha 118
     * without clipping to guide placement.
     */
    public void renderEmbed(boolean selected) {
        movingEmbed = selected;
        embedPaint.setAlpha(255);
        embedPaint.setXfermode(xfermode);
        baseBitmap.eraseColor(0);
        embedCanvas.drawBitmap(bitmapList.get(0), 0.0f, 0.0f, null);
        embedCanvas.drawBitmap(embedBitmap, embedMatrix, embedPaint);
        if (selected) {
            embedPaint.setAlpha(118);
            embedPaint.setXfermode(null);
            embedCanvas.drawBitmap(embedBitmap, embedMatrix, embedPaint);
        }
        invalidate();
    }

    /**
     * Uses the given placement offset by 10 dp right and down, recomputes the corners, and shows
     * the view.
     */
    public void applyMatrix(Matrix matrix) {
        stickerMatrix.reset();
        stickerMatrix.set(matrix);
        stickerMatrix.postTranslate(DensityUtil.dpToPx(10.0f), DensityUtil.dpToPx(10.0f));
        stickerMatrix.mapPoints(cornerPoints, originalPoints);
        setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the layers and colors and restores the one-third-width centered placement on the
     * next layout.
     */
    public void setStickerData(ArrayList<String> paths, ArrayList<Bitmap> bitmaps, ArrayList<Integer> colors) {
        bitmapPaths = paths;
        bitmapList = bitmaps;
        colorFilterList = new ArrayList<>();
        updateColorFilters(colors);
        baseBitmap = bitmaps.get(0);
        needsLayoutFlag = true;
        resetCornerPoints();
        requestLayout();
        invalidate();
    }

    public void setAlpha(int alpha) {
        stickerPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * Inserting at the chosen index and removing the following entry replaces that entry and keeps
     * the lists aligned. Without layers, the tint applies to the whole picture through the shared
     * paint.
     */
    public void setColor(int color) {
        if (colorFilterList != null) {
            colorIntList.add(chosenColorPos, color);
            colorIntList.remove(chosenColorPos + 1);
            colorFilterList.add(chosenColorPos, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            colorFilterList.remove(chosenColorPos + 1);
        } else {
            stickerPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        invalidate();
    }

    public void setColorIntChosenPos(byte pos) {
        chosenColorPos = pos;
    }

    public void setDesignSyveLorActivity(DesignSyveLorActivity activity) {
        designActivity = activity;
    }

    /**
     * The image is copied, and for layered stickers layer 0 is copied into a mutable composite
     * that embedCanvas draws into; embedCanvas is created here only when layers exist.
     */
    public void setEmbedBitmap(Bitmap bitmap) {
        hasEmbed = true;
        embedBitmap = Bitmap.createBitmap(bitmap);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        embedPaint = new Paint(5);
        embedPaint.setXfermode(xfermode);
        embedMatrix = new Matrix();

        if (bitmapList != null) {
            Bitmap baseCopy = bitmapList.get(0).copy(bitmapList.get(0).getConfig(), true);
            baseBitmap = baseCopy;
            embedCanvas = new Canvas(baseBitmap);
        }

        // The image is scaled to cover the base and centered on its longer axis. For example, a
        // 400x400 base and a 200x300 image give scale 2, a height of 600, and a y offset of (400 -
        // 600) / 2 = -100.
        if (embedBitmap.getWidth() <= embedBitmap.getHeight()) {
            float scale = 1.0f * baseBitmap.getWidth() / embedBitmap.getWidth();
            float translateY = (baseBitmap.getHeight() - embedBitmap.getHeight() * scale) / 2.0f;
            embedMatrix.postScale(scale, scale);
            embedMatrix.postTranslate(0.0f, translateY);
        } else {
            float scale = 1.0f * baseBitmap.getHeight() / embedBitmap.getHeight();
            float translateX = (baseBitmap.getWidth() - embedBitmap.getWidth() * scale) / 2.0f;
            embedMatrix.postScale(scale, scale);
            embedMatrix.postTranslate(translateX, 0.0f);
        }

        embedCanvas.drawBitmap(embedBitmap, embedMatrix, embedPaint);
        invalidate();
    }

    public void setEmbedBitmapPath(String path) {
        embedBitmapPath = path;
    }

    public void setEmbedMatrix(Matrix matrix) {
        embedMatrix = matrix;
    }

    public void setHandling(boolean handling) {
        this.handling = handling;
        invalidate();
    }

    public void setMovingEmbed(boolean moving) {
        movingEmbed = moving;
    }

    public void setOnStoryStickerActionListener(StoryStickerActionListener listener) {
        actionListener = listener;
    }

    /**
     * Loads a new picture and restores the centered one-third-width placement on the next layout.
     */
    public void setPicture(String path) {
        stickerPath = path;
        baseBitmap = loadBitmap(path);
        needsLayoutFlag = true;
        resetCornerPoints();
        requestLayout();
        invalidate();
    }

    public void setShape(boolean isShape) {
        shape = isShape;
    }

    public void setSyveLorActivity(SyveLorActivity activity) {
        syveLorActivity = activity;
    }

    /**
     * Restores a saved matrix and keeps it through layout. With an embedded image, the image is
     * decoded from its path and drawn into a fresh copy of the first layer using the saved embed
     * matrix, so bitmapList must be set.
     */
    public void restoreState(float[] matrix, boolean hasEmbed, String embedPath, float[] embedMatrixVals) {
        needsLayoutFlag = false;
        stickerMatrix.setValues(matrix);
        stickerMatrix.mapPoints(cornerPoints, originalPoints);

        this.hasEmbed = hasEmbed;
        if (hasEmbed) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            embedPaint = new Paint(5);
            embedPaint.setXfermode(xfermode);
            embedMatrix = new Matrix();
            embedBitmapPath = embedPath;
            embedBitmap = BitmapFactory.decodeFile(embedPath);
            embedMatrix.setValues(embedMatrixVals);

            Bitmap baseCopy = bitmapList.get(0).copy(bitmapList.get(0).getConfig(), true);
            baseBitmap = baseCopy;
            embedCanvas = new Canvas(baseBitmap);
            embedCanvas.drawBitmap(embedBitmap, embedMatrix, embedPaint);
        }
    }

    /**
     * A color of 0 leaves the current tint on the paint unchanged.
     */
    public void restoreStateWithColor(float[] matrix, int color) {
        needsLayoutFlag = false;
        stickerMatrix.setValues(matrix);
        stickerMatrix.mapPoints(cornerPoints, originalPoints);

        if (color != 0) {
            stickerPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Single-picture sticker: bitmapList stays null, so onDraw draws only baseBitmap.
     */
    public StoryStickerView(Context context, String path) {
        super(context);
        stickerPath = path;
        baseBitmap = loadBitmap(path);
        init(context);
    }

    /**
     * Shape sticker: layer 0 becomes the base bitmap that fixes the corner geometry, and each
     * layer gets its own color filter.
     */
    public StoryStickerView(Context context, ArrayList<String> paths, ArrayList<Bitmap> bitmaps, ArrayList<Integer> colors) {
        super(context);
        shape = true;
        bitmapPaths = paths;
        bitmapList = bitmaps;
        colorFilterList = new ArrayList<>();
        updateColorFilters(colors);
        baseBitmap = bitmaps.get(0);
        init(context);
    }
}
