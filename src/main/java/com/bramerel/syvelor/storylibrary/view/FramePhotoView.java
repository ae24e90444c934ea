/*
 * Shows a photo clipped to the shape of a tinted frame bitmap (the "profile") and lets the user
 * drag, pinch-zoom and rotate it inside that frame. Either setPhotoAndProfile or
 * setProfileWithRandomColor decodes the frame, tints its opaque pixels with one colour, sets
 * profileMatrix to place it in the view, and creates resultBitmap and its canvas. loadPhoto and
 * each photo gesture then redraw the frame plus the photo into resultBitmap, and onDraw paints
 * resultBitmap through profileMatrix. The photo's placement lives in photoMatrix, in frame-bitmap
 * pixels, and view touches are converted into those pixels with scale, offsetX and offsetY. When a
 * finger lifts, the view reports frame taps and taps on the two corner icon areas through
 * OnPhotoActionListener, and its getters expose paths, matrices and colour so setPhotoAndProfile
 * can rebuild the same state later.
 */
package com.bramerel.syvelor.storylibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import app.resid.DrawableRes;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.MediaStoreHelper;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

import java.util.Random;

/**
 * Draws nothing and handles no touches until setPhotoAndProfile or setProfileWithRandomColor has
 * run, because only those create profileBitmap, resultBitmap and canvas.
 */
public class FramePhotoView extends View {

    /**
     * Carries a SRC_IN transfer mode, so whatever it draws survives only where the target pixels
     * are already opaque; this is used both for tinting the frame and for clipping the photo to
     * it.
     */
    private Paint                         paint;
    /**
     * Maps frame-bitmap pixels to view coordinates; onDraw, the hit test and the icon positions
     * all depend on it.
     */
    private Matrix profileMatrix;
    /**
     * Maps photo pixels into frame-bitmap pixels, so gestures change it in that space, not in view
     * space.
     */
    private Matrix photoMatrix;

    private Context context;
    private Bitmap  profileBitmap;
    private Bitmap photoBitmap;
    private Canvas canvas;
    /**
     * Same size as profileBitmap; holds the composed frame and photo that onDraw shows, and is
     * briefly filled with the tint colour during setup.
     */
    private Bitmap resultBitmap;
    /**
     * Photo gestures move the photo only while this is true; taps and callbacks work either way.
     */
    private boolean handling;
    private Bitmap editBitmap;
    private Bitmap replaceBitmap;
    /**
     * Icon hit areas in view coordinates, compared directly with raw event positions on lift.
     */
    private RectF replaceRect;
    private RectF editRect;
    private float replaceX, replaceY;
    private String profilePath;
    private float editX, editY;
    private String photoPath;
    private float borderTop;
    private float borderLeft;
    private float borderRight;
    private float borderBottom;
    /**
     * Scale-x and translation of the frame's matrix. Touch code turns a view point into a
     * frame-bitmap point as (x - offsetX) / scale, using only these three values.
     */
    private float scale;
    private Random random = new Random();
    /**
     * Palette of ten ARGB tints; setProfileWithRandomColor picks one at random.
     */
    private int[] colors = {-4332842, -336259, -20295, -5646955, -2826269, -24688, -2961464, -5137271, -5468229, -151445};

    private int randomColor;
    private float offsetX;
    private boolean hasPhoto;
    private float offsetY;
    /**
     * TOUCH_PROFILE when a gesture began on the frame with no photo, TOUCH_PHOTO when it began on
     * a frame holding a photo, TOUCH_NONE otherwise and after each lift.
     */
    private byte touchMode;

    private static final byte TOUCH_NONE = 0;
    private static  final byte TOUCH_PROFILE = 1;
    private static  final byte TOUCH_PHOTO = 4;
    private OnPhotoActionListener listener;

    public FramePhotoView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {

        // Everything is drawn in software for this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        profileMatrix = new Matrix();
        photoMatrix= new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint.setXfermode(porterDuffXfermode);
        editBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.ic_edit);
        // Each icon is shrunk to half its decoded size plus 8 dp per side; a 96 px icon at a
        // density where 8 dp is 24 px becomes 48 + 24 = 72 px.
        editBitmap = Bitmap.createScaledBitmap(editBitmap,
                editBitmap.getWidth()/2+ DensityUtil.dp2px(8),
                editBitmap.getHeight()/2 + DensityUtil.dp2px(8),
                true);
        replaceBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.ic_replace);
        replaceBitmap = Bitmap.createScaledBitmap(replaceBitmap,
                replaceBitmap.getWidth()/2 + DensityUtil.dp2px(8),
                replaceBitmap.getHeight()/2 + DensityUtil.dp2px(8),
                true);
        replaceRect = new RectF();
        editRect = new RectF();
    }
    /**
     * Hit test for the frame in view coordinates; uses the first pointer only.
     */
    private boolean isTouchInside(MotionEvent event) {
        float[] values = new float[9];
        profileMatrix.getValues(values);
        float x1, y1; //top left x,y
        float x2, y2; //top right x,y
        float x3, y3; //bottom left x,y
        float x4, y4; //bottom right x,y
        // Maps the profile bitmap's four corners into view space with profileMatrix.mapPoints,
        // perspective terms included.
        float[] corners = {0, 0, profileBitmap.getWidth(), 0, 0, profileBitmap.getHeight(),
                profileBitmap.getWidth(), profileBitmap.getHeight()};
        profileMatrix.mapPoints(corners);
        x1 = corners[0];
        y1 = corners[1];
        x2 = corners[2];
        y2 = corners[3];
        x3 = corners[4];
        y3 = corners[5];
        x4 = corners[6];
        y4 = corners[7];

        // Corners are passed as top-left, top-right, bottom-right, bottom-left so they run around
        // the edge, which the area test needs.
        return isPointInQuad(new float[]{
                        x1, x2,
                        x4, x3},
                new float[]{
                        y1, y2,
                        y4, y3},
                event.getX(0), event.getY(0));
    }

    /**
     * Previous pointer position or two-finger midpoint, last finger angle and last finger
     * distance, all in frame-bitmap pixels; kept between MOVE events so each event applies only
     * the change since the last one.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float lastAngle = 0;
    private float lastDistance = 0;
    /**
     * Returns the change in the two-finger angle since the previous call, in degrees. A lastAngle
     * of 0, as set on ACTION_POINTER_DOWN, yields 0 so a new pinch starts without a jump. A
     * crossing of the ±180 line also yields 0: going from 170 to -175 gives 170 - (-175) = 345 >
     * 180, so it returns 0 instead of -345.
     */
    private float computeRotationDelta(float x1, float x2, float y1, float y2) {
        // Calculate the angle between the two points
        float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));

        // Return the delta between the current angle and the last reported angle
        float rotationAngle;
        if (lastAngle == 0) {
            rotationAngle = 0;
        } else if (angle - lastAngle > 180 && angle >=0 && lastAngle<=0) {
            rotationAngle = 0;
        } else if (lastAngle - angle > 180 && lastAngle >=0 && angle<= 0) {
            rotationAngle = 0;
        } else {
            rotationAngle = angle - lastAngle;
        }
        lastAngle = angle;
        return rotationAngle;
    }
    /**
     * Tests whether (px, py) lies in the quadrilateral with vertices given in perimeter order.
     * Heron's formula gives the areas of the four triangles the point forms with each side; the
     * shoelace formula gives the quadrilateral's own area. A point outside makes the triangles
     * overlap past the edge, so their sum exceeds the quad's area.
     */
    private boolean isPointInQuad(float[] x, float[] y, float px, float py) {
        // Calculate the sides of the quadrilateral
        double a = Math.hypot(x[0] - x[1], y[0] - y[1]);
        double b = Math.hypot(x[1] - x[2], y[1] - y[2]);
        double c = Math.hypot(x[3] - x[2], y[3] - y[2]);
        double d = Math.hypot(x[0] - x[3], y[0] - y[3]);

        // Calculate the distances from the touch point to the four vertices
        double pa = Math.hypot(px - x[0], py - y[0]);
        double pb = Math.hypot(px - x[1], py - y[1]);
        double pc = Math.hypot(px - x[2], py - y[2]);
        double pd = Math.hypot(px - x[3], py - y[3]);

        // Calculate the semi-perimeters of the four triangles and the area of the quadrilateral
        double sp1 = (a + pa + pb) / 2;
        double sp2 = (b + pb + pc) / 2;
        double sp3 = (c + pc + pd) / 2;
        double sp4 = (d + pd + pa) / 2;
        double abcd = Math.abs(((double) x[0] * y[1] - (double) x[1] * y[0])
                + ((double) x[1] * y[2] - (double) x[2] * y[1])
                + ((double) x[2] * y[3] - (double) x[3] * y[2])
                + ((double) x[3] * y[0] - (double) x[0] * y[3])) / 2;
        double areaQuad = Math.sqrt((sp1 - a) * (sp1) * (sp1 - pa) * (sp1 - pb)) +
                Math.sqrt((sp2 - b) * (sp2) * (sp2 - pb) * (sp2 - pc)) +
                Math.sqrt((sp3 - c) * (sp3) * (sp3 - pc) * (sp3 - pd)) +
                Math.sqrt((sp4 - d) * (sp4) * (sp4 - pd) * (sp4 - pa));
        // The point is inside when the four triangle areas add up to no more than the quadrilateral's area
        if (areaQuad < abcd) {
            return true;
        }

        // Allows a 0.5 square-pixel difference to absorb floating-point error for points on or
        // very near an edge.
        return Math.abs(abcd - areaQuad) < 0.5;
    }

    /**
     * Needs profileBitmap, resultBitmap and canvas from setPhotoAndProfile or
     * setProfileWithRandomColor first. Any exception is swallowed and leaves the last render as it
     * was, and hasPhoto and photoPath are set only once the photo has decoded.
     */
    public   void loadPhoto(Context context, String path) {
        // Kept so the photo shown before the call comes back if decoding or drawing throws.
        Bitmap previous = photoBitmap;
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                // On API 29 and later, files inside this app's own storage and outside public
                // folders are decoded directly with their EXIF rotation applied; every other path
                // goes through MediaStoreHelper.
                if (path.contains(getContext().getPackageName()) && !ImageUtil.isInPublicFolder(path)) {
                    photoBitmap = BitmapFactory.decodeFile(path);
                    int degree = BitmapLoader.readExifRotation(context, path);
                    photoBitmap = BitmapLoader.rotateBitmap(degree, photoBitmap);
                } else {
                    photoBitmap =  MediaStoreHelper.loadBitmap(getContext(), path);
                }
            } else {
                photoBitmap = BitmapFactory.decodeFile(path);
                int degree = BitmapLoader.readExifRotation(context, path);
                photoBitmap = BitmapLoader.rotateBitmap(degree, photoBitmap);
            }
            float w = photoBitmap.getWidth();
            float h = photoBitmap.getHeight();
            float firstWidth = profileBitmap.getWidth();
            float firstHeight = profileBitmap.getHeight();
            photoPath = path;
            hasPhoto = true;
            float scale = 1;
            // The photo is fitted inside the profile bitmap. For a 2000x1000 photo in a 500x500
            // profile, scale = min(0.25, 0.5) = 0.25, which gives 500x250. A photo with one side
            // equal to the profile's and the other no larger keeps scale 1.
            if (w > firstWidth && h <= firstHeight) {
                scale = firstWidth / w;
            } else if (h > firstHeight && w < firstWidth) {
                scale = firstHeight / h;
            } else {
                // Photos smaller on both sides are scaled up: a 100x50 photo in a 500x500 frame
                // gets min(5, 10) = 5 and becomes 500x250.
                if ((w > firstWidth && h > firstHeight) || (w < firstWidth && h < firstHeight)) {
                    scale = Math.min(firstWidth / w, firstHeight / h);
                } else if (w == firstWidth && h > firstHeight) {
                    scale = firstHeight / h;
                }
            }
            // Centres the scaled photo in the frame. For the 500x250 result in a 500x500 frame, dx
            // = 250 - 250.25 = -0.25 and dy = 250 - 125.25 = 124.75.
            float dx = (firstWidth / 2.0f - (w * scale + 0.5f) / 2.0f);
            float dy = (firstHeight / 2.0f - (h * scale + 0.5f) / 2.0f);
            photoMatrix.reset();
            photoMatrix.postScale(scale, scale);
            photoMatrix.postTranslate(dx, dy);

            // The frame is redrawn first so the SRC_IN paint clips the photo to the frame's opaque
            // pixels.
            resultBitmap.eraseColor(Color.TRANSPARENT);
            canvas.drawBitmap(profileBitmap, 0, 0, null);
            canvas.drawBitmap(photoBitmap, photoMatrix, paint);
            invalidate();
        } catch (Exception ignored) {
            photoBitmap = previous;

        }
    }

    public boolean hasPhoto() {
        return hasPhoto;
    }

    /**
     * Rebuilds a saved state: the frame from profilePath placed by the nine profileMatrix values,
     * the tint, and either the photo at photoPath placed by the nine photoMatrix values or, when
     * photoPath is null, the centred placeholder. The arrays are read in Matrix.getValues order,
     * as the matching getters return them.
     */
    public void setPhotoAndProfile(String photoPath, float[] photoMatrix, String profilePath, float[] profileMatrix, int randomColor) {
        this.randomColor = randomColor;
        this.profilePath = profilePath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The frame must be mutable because the tint is drawn straight into it.
        options.inMutable = true;
        if (Build.VERSION.SDK_INT >= 29) {
            if (profilePath.contains(context.getPackageName())) {
                profileBitmap = BitmapFactory.decodeFile(profilePath, options);
            } else {
                profileBitmap = MediaStoreHelper.loadBitmapWithOptions(context, profilePath, options);
            }
        } else {
            profileBitmap = BitmapFactory.decodeFile(profilePath, options);
        }
        Canvas profileCanvas = new Canvas(profileBitmap);
        this.profileMatrix.reset();
        this.profileMatrix.setValues(profileMatrix);

        resultBitmap = Bitmap.createBitmap(profileBitmap.getWidth(), profileBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(resultBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Tints the frame: filling resultBitmap with the colour and drawing it onto the frame with
        // SRC_IN turns every opaque frame pixel that colour while keeping its alpha; resultBitmap
        // is then cleared for the composition.
        resultBitmap.eraseColor(randomColor);
        profileCanvas.drawBitmap(resultBitmap, 0, 0, paint);
        resultBitmap.eraseColor(Color.TRANSPARENT);
        float[] outPoints = new float[8];
        // Corners in the order top-left, top-right, bottom-right, bottom-left, so outPoints[4..5]
        // is the bottom-right corner and outPoints[6..7] the bottom-left one.
        float[] targetPoints = {0, 0, profileBitmap.getWidth(), 0, profileBitmap.getWidth(), profileBitmap.getHeight(), 0, profileBitmap.getHeight()};
        this.profileMatrix.mapPoints(outPoints, targetPoints);
        this.replaceX = outPoints[6];
        this.replaceY = outPoints[7];
        this.editX = outPoints[4];
        this.editY = outPoints[5];
        // The replace icon sits above and to the right of the bottom-left corner, the edit icon
        // above and to the left of the bottom-right corner.
        this.replaceRect = new RectF(replaceX, replaceY - replaceBitmap.getHeight(), replaceX + replaceBitmap.getWidth(), replaceY);
        this.editRect = new RectF(editX - editBitmap.getWidth(), editY - editBitmap.getHeight(), editX, editY);
        this.borderLeft = outPoints[0];
        this.borderTop = outPoints[1];
        this.borderRight = outPoints[4];
        this.borderBottom = outPoints[5];
        // Read from the array passed in, not from the matrix field, though both hold the same
        // values at this point.
        this.scale = profileMatrix[Matrix.MSCALE_X];
        this.offsetX = profileMatrix[Matrix.MTRANS_X];
        this.offsetY = profileMatrix[Matrix.MTRANS_Y];

        this.photoMatrix.reset();
        this.photoMatrix.setValues(photoMatrix);
        // hasPhoto follows the path alone, so it stays true even if the photo fails to load; in
        // that case only the frame is drawn.
        hasPhoto = photoPath != null;
        this.photoPath = photoPath;
        if (hasPhoto) {
            photoBitmap = BitmapLoader.loadScaledBitmap(context, photoPath);
            if (photoBitmap == null) {
                // One retry if the first load returns null.
                photoBitmap = BitmapLoader.loadScaledBitmap(context, photoPath);
            }

            resultBitmap.eraseColor(Color.TRANSPARENT);
            canvas.drawBitmap(profileBitmap, 0, 0, null);
            if (photoBitmap != null) {
                canvas.drawBitmap(photoBitmap, this.photoMatrix, paint);
            }
        } else {
            this.photoMatrix.reset();
            photoBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.ic_photo_placeholder);
            float photoWidth = photoBitmap.getWidth();
            float photoHeight = photoBitmap.getHeight();
            float firstWidth = profileBitmap.getWidth();
            float firstHeight = profileBitmap.getHeight();
            float dx = (firstWidth / 2.0f - (photoWidth + 0.5f) / 2.0f);
            float dy = (firstHeight / 2.0f - (photoHeight + 0.5f) / 2.0f);
            this.photoMatrix.postTranslate(dx, dy);
            canvas.drawBitmap(profileBitmap, 0, 0, null);
            canvas.save();
            // Drawing the placeholder at 1/scale around the bitmap centre cancels the frame's
            // scale in onDraw, so the placeholder keeps its natural pixel size on screen: with
            // scale 2 it is drawn half size and shown full size. It uses no paint, so it is not
            // clipped to the frame.
            canvas.scale(1.0f / scale, 1.0f / scale, resultBitmap.getWidth() / (float) 2, resultBitmap.getHeight() / (float) 2);
            canvas.drawBitmap(photoBitmap, this.photoMatrix, null);
            canvas.restore();
        }
        invalidate();
    }

    public float getBorderBottom() {
        return borderBottom;
    }

    public float getBorderLeft() {
        return borderLeft;
    }

    public float getBorderRight() {
        return borderRight;
    }

    public float getBorderTop() {
        return borderTop;
    }

    public float getEditX() {
        return editX;
    }

    public float getEditY() {
        return editY;
    }

    /**
     * Returns a new nine-value copy in Matrix.getValues order, ready to pass back into
     * setPhotoAndProfile.
     */
    public float[] getPhotoMatrix() {
        float[] values = new float[9];
        this.photoMatrix.getValues(values);
        return values;
    }
    public String getPhotoPath() {
        return photoPath;
    }

    public float[] getProfileMatrix() {
        float[] values = new float[9];
        this.profileMatrix.getValues(values);
        return values;
    }

    public String getProfilePath() {
        return profilePath;
    }

    public int getRandomColor() {
        return randomColor;
    }

    public float getReplaceX() {
        return replaceX;
    }

    public float getReplaceY() {
        return replaceY;
    }

    /**
     * Starts a fresh frame with no photo: outPoint holds eight view coordinates for the frame's
     * top-left, top-right, bottom-right and bottom-left corners, and a random palette colour is
     * chosen for the tint.
     */
    public void setProfileWithRandomColor(String profilePath,
                                          float[] outPoint) {
        this.profilePath = profilePath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        if (Build.VERSION.SDK_INT >= 29) {
            if (profilePath.contains(context.getPackageName())) {
                profileBitmap = BitmapFactory.decodeFile(profilePath, options);
            } else {
                profileBitmap = MediaStoreHelper.loadBitmapWithOptions(context, profilePath, options);
            }
        } else {
            profileBitmap = BitmapFactory.decodeFile(profilePath, options);
        }
        Canvas profileCanvas = new Canvas(profileBitmap);
        resultBitmap = Bitmap.createBitmap(profileBitmap.getWidth(), profileBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(resultBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        this.randomColor = colors[random.nextInt(10)];
        resultBitmap.eraseColor(randomColor);
        profileCanvas.drawBitmap(resultBitmap, 0, 0, paint);
        resultBitmap.eraseColor(Color.TRANSPARENT);
        float[] targetPoints = {0, 0, profileBitmap.getWidth(), 0, profileBitmap.getWidth(), profileBitmap.getHeight(), 0, profileBitmap.getHeight()};
        // setPolyToPoly with four point pairs fits a matrix, perspective included, that sends each
        // bitmap corner onto the matching outPoint corner.
        this.profileMatrix.setPolyToPoly(targetPoints, 0, outPoint, 0, 4);
        this.replaceX = outPoint[6];
        this.replaceY = outPoint[7];
        this.editX = outPoint[4];
        this.editY = outPoint[5];
        this.replaceRect = new RectF(replaceX, replaceY - replaceBitmap.getHeight(), replaceX + replaceBitmap.getWidth(), replaceY);
        this.editRect = new RectF(editX - editBitmap.getWidth(), editY - editBitmap.getHeight(), editX, editY);
        this.borderLeft = outPoint[0];
        this.borderTop = outPoint[1];
        this.borderRight = outPoint[4];
        this.borderBottom = outPoint[5];
        float[] matrixValues = new float[9];
        profileMatrix.getValues(matrixValues);
        // Only scale-x and translation are kept for touch conversion, read back from the fitted
        // matrix.
        this.scale = matrixValues[Matrix.MSCALE_X];
        this.offsetX = matrixValues[Matrix.MTRANS_X];
        this.offsetY = matrixValues[Matrix.MTRANS_Y];

        hasPhoto = false;

        // The placeholder is centred in the frame and then drawn at 1/scale, as in
        // setPhotoAndProfile, so it shows at its natural size.
        photoBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.ic_photo_placeholder);
        float photoWidth = photoBitmap.getWidth();
        float photoHeight = photoBitmap.getHeight();
        float firstWidth = profileBitmap.getWidth();
        float firstHeight = profileBitmap.getHeight();
        float dx = (firstWidth / 2.0f - (photoWidth + 0.5f) / 2.0f);
        float dy = (firstHeight / 2.0f - (photoHeight + 0.5f) / 2.0f);
        photoMatrix.reset();
        photoMatrix.postTranslate(dx, dy);

        canvas.drawBitmap(profileBitmap, 0, 0, null);
        canvas.save();
        canvas.scale(1.0f / scale, 1.0f / scale, resultBitmap.getWidth() / (float) 2, resultBitmap.getHeight() / (float) 2);
        canvas.drawBitmap(photoBitmap, photoMatrix, null);
        canvas.restore();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Any exception here is ignored, so a draw before a setter has created resultBitmap
            // leaves the view empty.
            canvas.drawBitmap(resultBitmap, this.profileMatrix, null);
        } catch (Exception ignored){

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN outside the frame makes the view receive no further
        // events of that gesture.
        boolean result = true;
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN: {
                if (isTouchInside(event)) {
                    if (hasPhoto) {
                        // Start point stored in frame-bitmap pixels: with offsetX 100 and scale 2,
                        // a touch at x = 300 becomes 100.
                        lastX = (event.getX(0) - this.offsetX)/ scale;
                        lastY = (event.getY(0) - this.offsetY)/ scale;
                        touchMode = TOUCH_PHOTO;
                    } else {
                        touchMode = TOUCH_PROFILE;
                    }
                } else {
                    result = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode != TOUCH_NONE) {
                    // Requires a listener set through setOnPhotoActionListener before any gesture
                    // starts inside the frame. onTouchEnd fires for every such gesture, before any
                    // click callback.
                    listener.onTouchEnd(this);
                    // A frame tap counts only if the finger lifts inside the frame as well.
                    if (touchMode == TOUCH_PROFILE && isTouchInside(event)) {
                      listener.onProfileClick();
                    } else if (touchMode == TOUCH_PHOTO &&
                            replaceRect.contains(event.getX(), event.getY())) {
                        listener.onSecondaryClick();
                    } else  if (touchMode == TOUCH_PHOTO &&
                            editRect.contains(event.getX(), event.getY())) {
                        listener.onPrimaryClick();
                    }
                }
                touchMode = TOUCH_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    if (handling && touchMode == TOUCH_PHOTO) {
                        float newX, newY;
                        // With two fingers the photo is scaled by the change in finger distance
                        // and rotated by the change in angle, both around the current midpoint; a
                        // spread from 100 to 150 px gives a factor of 1.5.
                        if (event.getPointerCount() > 1) {
                            float x1 = (event.getX(0) - this.offsetX)/ scale;
                            float y1 = (event.getY(0) - this.offsetY)/ scale;
                            float x2 = (event.getX(1) - this.offsetX)/ scale;
                            float y2 = (event.getY(1) - this.offsetY)/ scale;
                            float rotationDelta = computeRotationDelta(x1, x2, y1, y2);
                            // Calculate the distance between the two touch points
                            float distance = (float) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
                            float scaleFactor = distance / lastDistance;
                            lastDistance = distance;
                            newX = (x1 + x2)/2;
                            newY = (y1 + y2)/2;
                            photoMatrix.postScale(scaleFactor, scaleFactor, newX, newY);
                            photoMatrix.postRotate(rotationDelta, newX, newY);
                        } else {
                            newX = (event.getX(0) - this.offsetX)/ scale;
                            newY = (event.getY(0)- this.offsetY) / scale;
                        }

                        // The move since the last event, midpoint or single finger, is then added
                        // as a translation, so pinching also drags.
                        float dx = newX - lastX;
                        float dy = newY - lastY;
                        lastX = newX;
                        lastY = newY;
                        photoMatrix.postTranslate(dx, dy);
                        // The whole composition is rebuilt from the frame so the moved photo stays
                        // clipped to it.
                        resultBitmap.eraseColor(Color.TRANSPARENT);
                        canvas.drawBitmap(profileBitmap, 0, 0, null);
                        canvas.drawBitmap(photoBitmap, photoMatrix, paint);
                    }
                } catch (Exception ignored) {

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Resetting the angle and seeding distance and midpoint here keeps the first
                // two-finger MOVE from jumping.
                lastAngle = 0;
                float x1 = (event.getX(0) - this.offsetX)/ scale;
                float y1 = (event.getY(0)- this.offsetY)/ scale;
                float x2 = (event.getX(1)- this.offsetX)/ scale;
                float y2 = (event.getY(1)- this.offsetY)/scale;
                lastDistance = (float) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
                lastX = (x1 + x2)/2;
                lastY = (y1 + y2)/2;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of the first two fingers lifts, the start point moves to the finger
                // that stays down so the one-finger drag continues without a jump; lifts of other
                // pointers change nothing.
                if (event.getActionIndex() == 0) {
                    lastX = (event.getX(1)- this.offsetX)/ scale;
                    lastY = (event.getY(1)- this.offsetY)/scale;
                } else if (event.getActionIndex() == 1) {
                    lastX = (event.getX(0)- this.offsetX)/ scale;
                    lastY = (event.getY(0)- this.offsetY)/scale;
                }
                break;
            default:

                break;
        }
        // Every event triggers a redraw, whether or not anything changed.
        invalidate();
        return result;
    }

    public void setHandling(boolean handling) {
        this.handling = handling;
        invalidate();
    }

    public void setOnPhotoActionListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks on finger lift: onSecondaryClick over the replace icon area, onPrimaryClick over
     * the edit icon area (both only with a photo loaded), onProfileClick for a tap inside a frame
     * with no photo, and onTouchEnd for every gesture that started inside the frame.
     */
    public interface OnPhotoActionListener {
        void onSecondaryClick();
        void onPrimaryClick();
        void onTouchEnd(FramePhotoView which);
        void onProfileClick();
    }
}
