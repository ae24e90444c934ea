/*
 * Overlay that turns touches into edits of the collage's sticker, text and video views, and draws
 * the selection chrome that goes with them. The host must call setPuzzleActivity, setViewList,
 * setZoomGroup and setOffset before the first draw or touch, because nearly every path reads
 * zoomGroup.getScale() and offsetX/offsetY to convert between view pixels and image units.
 * setHandlingView loads the selected view's corner array into cornerPoints. onDraw reads that
 * array to place borders, guides and buttons, and stores each button's hit RectF.
 * dispatchTouchEvent tests those rects and corners on ACTION_DOWN to choose a selectionMode,
 * applies it on ACTION_MOVE, and settles taps, snapping and delayed refreshes on ACTION_UP.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.bean.GroupViewBean;
import com.telvivo.photolib.collage.bean.MultipleViewBean;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;
import java.util.ArrayList;
import java.util.List;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import com.telvivo.photolib.ResourceIds;
import com.common.code.util.ScreenUtil;
import android.content.Intent;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.common.code.util.VibrateUtil;
import android.util.AttributeSet;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.puzzle.PuzzleView;

/**
 * 操作控制按钮View,包括文字贴纸，贴纸，视频的边框显示，功能操作等
 *
 * Draws the selection border and four control icons around a quad given as corner coordinates, and
 * records each icon's hit rect as it draws.
 *
 * This view draws the selection overlay for one selected view: alignment guides, border and
 * control buttons, along with the rects those buttons occupy.
 *
 * Overlay above the collage that draws the selection border, alignment guides when edgeAligned is
 * set, and the control buttons around the selected view or group.
 *
 * Control layer over the collage that takes every touch and applies it to the selected sticker,
 * text or video view. dispatchTouchEvent chooses one of five exclusive branches, tested in this
 * order: moving the content embedded in a sticker, multi-select, group mode, colour picking
 * (absorb mode), and the default single-view mode.
 *
 * ControlButtonView - The overlay view that draws the controls for selected elements
 * in the puzzle/collage editor.
 *
 * This view draws:
 * - Control buttons around a single selected element
 * - Multiple element selection and its buttons
 * - Group selection and its buttons
 * - The color absorption indicator
 * - Center alignment guide lines
 */
public class ControlButtonView extends View {

    /**
     * Stroke paint for every alignment line. It is shared, so a drawing step sets its path effect
     * before use: dashEffect for edge guides and null for the solid centre lines. The centre-match
     * lines in drawControls and drawGroupControls set no effect, so they use whichever one was set
     * last.
     */
    private Paint guidePaint;
    private float guideMaxYAlpha;
    /**
     * Snap offsets written by drawControls when an edge guide matches. Each is the other view's
     * edge coordinate minus the selected corner's coordinate, in image units. In default mode,
     * ACTION_UP passes one of them to moveView so the view lands exactly on the guide line.
     */
    private float guideMinYSnap, guideMaxYSnap, guideMinXSnap, guideMaxXSnap;
    /**
     * Dash pattern of 12 on and 4 off, used by the edge guides. boundsPaint builds its own 10-on,
     * 20-off pattern for the bounding rectangles.
     */
    private DashPathEffect dashEffect;
    private RectF boundsRect;
    /**
     * Every editable view on the canvas, as passed to setViewList. Hit tests walk it from the last
     * index down and stop at the first hit, so a later entry wins over an earlier one that also
     * contains the touch.
     */
    private ArrayList<View> viewList;
    // Button rectangles for hit detection
    private RectF deleteRect;
    // Reference to the main activity
    private PuzzleActivity activity;
    /**
     * Set when a multi-select ACTION_DOWN lands on the move button. The following ACTION_UP then
     * does not treat the gesture as a tap that adds or removes a view, and clears the flag
     * instead.
     */
    private boolean isDragPending;
    /**
     * Chooses which side an edge handle moves. In mode 5, true moves the corners stored at indices
     * 0 to 3 (the edge through corners 0 and 1) and false the corners at 4 to 7. In mode 4, true
     * moves corners 0 and 3 and false moves corners 1 and 2.
     */
    private boolean isCornerFlipped;
    /**
     * Set when a group-mode ACTION_DOWN lands in editButtonRect. The ACTION_UP then waits 200 ms,
     * clears the flag, calls activity.onActionT and passes multipleViewBean back to the activity.
     */
    private boolean isEditPending;
    /**
     * Recomputed on every multi-select or group draw. When any chosen view is a VideoTextureView,
     * the move button under the bounds is not drawn and the scale button is placed alone, centred
     * under the bounds.
     */
    private boolean containsVideoView;
    /**
     * Whether single-view controls are active. drawControls and drawGroupControls set it to false
     * when the selected view belongs to a group of more than one member, and ACTION_POINTER_DOWN
     * also clears it. While it is false, ACTION_MOVE applies no single-view transform and the
     * single-view handle tests on ACTION_DOWN are skipped.
     */
    private boolean controlsVisible;
    /**
     * Views chosen in multi-select mode, with their bounding rect. It is created by
     * setMultipleMode(true) or setMultipleViewByCopy. refreshRect is called after every change to
     * its views, because hit tests and the dashed bounds both read the rect.
     */
    private MultipleViewBean multipleViewBean;
    /**
     * True while a group drag runs. It is set on a group-mode ACTION_DOWN on the move button, or
     * on a press of the selected member, and cleared at the end of ACTION_UP. Together with
     * selectionMode 1 it makes ACTION_MOVE translate every member by the same delta.
     */
    boolean isGroupMoving;
    /**
     * The current group: its member views and their bounding rect. Members share one id stamped by
     * groupChosenViews, setGroupViewBean or setGroupViewByCopy. updateGroupFromView rebuilds the
     * group from those ids, and clearGroup sets this field to null.
     */
    private GroupViewBean groupBean;
    /**
     * Gesture chosen on ACTION_DOWN and read by ACTION_MOVE. 0 is none, 1 move, 2 rotate (scale
     * for the multi-select and group scale buttons), 3 corner scale, 4 width resize and 5 height
     * stretch. ACTION_UP in group and default modes resets it to 0.
     */
    private int selectionMode;
    /**
     * Previous pointer position. Most branches keep it in view pixels and divide each delta by the
     * zoom scale; the embed-content branch stores it in image units instead, so the two must not
     * be mixed.
     */
    private float lastTouchX;
    /**
     * Y of the pivot touch stored when a short corner drag enters the two-step check (pivotState
     * 1); dragDistance holds its x. Both are in image units.
     */
    private float baseDistance;
    /**
     * Partner of lastTouchX, with the same units rule in each branch.
     */
    private float lastTouchY;
    /**
     * Angle in degrees of the selected view's top edge, corner 0 to corner 1, written on every
     * drawControls or drawGroupControls pass. Touch code reads the value from the last draw: embed
     * panning maps deltas through it, and rotation reports it through activity.showRotationAngle.
     */
    private float rotationAngle;
    /**
     * Reference length for ratio scaling. ACTION_DOWN sets it to the distance from the touch to
     * the opposite corner, to the pinch width or to the video midpoint. Each step then replaces it
     * with the new distance, so every move applies only the ratio since the previous move.
     */
    private float handleDistance;//操作点的距离
    //触点相对旋转中心所在的象限：左上，右上，右下，左下
    private boolean inTopLeft;
    /**
     * Where the multi-select ACTION_DOWN landed, in view pixels. ACTION_UP compares the release
     * point against it with a dp2px(5) tolerance per axis to tell a tap from a drag.
     */
    private float downX;
    private boolean inTopRight;
    private float downY;
    private boolean inBottomRight;
    /**
     * Time of the ACTION_DOWN on an already selected text view. ACTION_UP opens text editing
     * through onTextSelected only if it arrives within doubleTapTimeout of this time.
     */
    private long lastDownTime;
    private boolean inBottomLeft;
    /**
     * Time of the previous completed ACTION_UP in group or default mode. On a StickerView, the
     * next ACTION_UP 13 to 500 ms later counts as a double tap. Moving a group or pressing another
     * view sets it to 0, which puts the difference far outside that window.
     */
    private long lastTapTime;
    /**
     * Step of the two-step check used while handleDistance is at or below the threshold. 0 means
     * the next move records a pivot point. 1 means the next move scales only if it leaves that
     * pivot outward in the quadrant's direction, after which the state returns to 0.
     */
    private int pivotState;
    /**
     * Set when an ACTION_DOWN grabs a control or a view, and cleared by the tap handling on
     * ACTION_UP. notifyViewAction fires only while it is true, and an ACTION_DOWN that hits
     * nothing deselects only while it is false.
     */
    private boolean isHandlingTouch;
    /**
     * Scale button drawn under the multi-select and group bounds, enlarged 1.2 times at load.
     * drawButtons and the centre layouts also draw it at deleteRect, where a press starts a
     * rotation.
     */
    private Bitmap bottomRightButtonBitmap;
    private boolean isDoubleTap;
    /**
     * Move button drawn under the multi-select and group bounds, enlarged 1.2 times at load. It is
     * not drawn when a video is among the chosen views.
     */
    private Bitmap bottomLeftButtonBitmap;
    private float secondDownX;
    /**
     * Hit rect of the scale button. A press sets selectionMode 2 and, in group mode,
     * isGroupScaling.
     */
    private RectF bottomRightButtonRect;
    private float secondDownY;
    /**
     * Hit rect of the move button. A press sets selectionMode 1 and, in group mode, isGroupMoving.
     * It stays empty until a multi-select or group layout draws it.
     */
    private RectF bottomLeftButtonRect;
    /**
     * X of the pivot touch for the two-step corner check; baseDistance holds its y. Both are in
     * image units.
     */
    private float dragDistance;
    /**
     * Set on ACTION_DOWN on the text view that is already selected. It is cleared once the finger
     * moves more than 1.5 px between events, and ACTION_UP needs it to open text editing.
     */
    private boolean isDoubleTapPending;
    private float absorbStartX;
    private boolean isDoubleTapTimeout;
    private float absorbStartY;
    /**
     * True once checkHandleTouch matches a corner. The draw code then shows a ring and
     * centerBitmap on that corner until ACTION_UP, or the delayed runnable after it, clears the
     * flag.
     */
    private boolean isHandleHit;
    /**
     * Indices into cornerPoints of the corner last matched by checkHandleTouch, always an x index
     * with the y index after it, such as 4 and 5. Corner scaling anchors on the opposite pair, for
     * example 0 and 1 for a 4/5 hit.
     */
    private int centerXIndex;
    private int centerYIndex;
    /**
     * Previous pinch angle in degrees, used by angleDelta. Zero means not yet seeded:
     * ACTION_POINTER_DOWN resets it so the first two-finger move only records the angle.
     */
    private float lastAngle;
    /**
     * One flag per corner handle, named by the corner's x index. checkHandleTouch sets the flag
     * for the matched corner and clears the other three, and text scaling reads them to pick the
     * fixed opposite corner.
     */
    private boolean activeHandle0;
    /**
     * Tells ACTION_UP how to settle the selection. True re-selects selectedView and rebuilds its
     * group. False with selectionMode 1 selects lastView, but only if the finger stayed within 10
     * px of where it went down.
     */
    private boolean handlingCleared;
    private boolean activeHandle6;
    /**
     * Set when an ACTION_DOWN lands in flipRect. Group and default ACTION_UP then call
     * activity.onFlip and clear the flag 800 ms later. Until then, default-mode ACTION_DOWN skips
     * the view hit tests.
     */
    public boolean isAnimating;
    private boolean activeHandle2;
    /**
     * Set when an ACTION_DOWN lands in bottomRightBounds. Group and default ACTION_UP then call
     * activity.onDelete and clear the flag 1000 ms later; multi-select calls onDelete on the press
     * itself.
     */
    public boolean isDuplicateTapped;
    private boolean activeHandle4;
    /**
     * Copy of selectedView, refreshed on group and default ACTION_DOWN whenever a view is selected
     * at that point.
     */
    public View anchorView;
    /**
     * Supplies the zoom scale that converts between view pixels and image units. setZoomGroup must
     * run before any draw or touch, since almost every path calls getScale on it with no null
     * check.
     */
    private ZoomGroup zoomGroup;
    private boolean isMultiSelectMode;
    /**
     * drawControls returns at once while this is false. setHandlingView clears it for null,
     * PhotoView, PuzzleView and FreePathView, and setAbsorbMode(true) clears it so no selection
     * chrome covers the loupe.
     */
    private boolean absorbAllowed;
    private Paint absorbPaint;
    /**
     * True while the group scale button is held. Together with selectionMode 2, each ACTION_MOVE
     * scales all members about the centre of the group rect.
     */
    private boolean isGroupScaling;
    /**
     * Time of the last ACTION_DOWN taken with controls showing. An ACTION_UP on a video 13 to 200
     * ms later toggles playback.
     */
    private long lastVideoDownTime;
    // Group/multi-selection state
    private boolean groupMode;
    /**
     * Subtracted from touch coordinates before dividing by the zoom scale.
     */
    // Transform state
    private int offsetX;
    /**
     * Whether the top and bottom edge handles (mode 5) may be grabbed. The draw code sets it from
     * the top edge's length on screen compared with 1.5 times the borderBitmap width, and always
     * sets it for text.
     */
    private boolean canStretchSticker;
    /**
     * Bitmap sampled in absorb mode. setAbsorbMode(false) recycles it, so a new bitmap has to be
     * set through setAbsorbBitmap before absorb mode is turned on again.
     */
    private Bitmap absorbBitmap;
    /**
     * Y offset of the image origin inside this view, from setOffset. toViewY adds it and the touch
     * code subtracts it before dividing by the scale.
     */
    private int offsetY;
    /**
     * Whether the left and right edge handles (mode 4) may be grabbed. It is set like
     * canStretchSticker, but from the left edge's length on screen.
     */
    private boolean canResizeSticker;
    /**
     * Colour int read from absorbBitmap under the loupe. setAbsorbMode(true) sets it to -1, which
     * as an ARGB int is opaque white. It keeps its value while the loupe is outside the bitmap.
     */
    private int lastIndex;
    /**
     * 已选中的view
     */
    // Current selection state
    private View selectedView;
    /**
     * Icon drawn at editButtonRect in group mode, enlarged 1.1 times with rounding at load.
     */
    private Bitmap lockBitmap;
    /**
     * Loupe centre in view pixels. setAbsorbMode places it at the centre, and absorb-mode touches
     * move it.
     */
    private float absorbCenterX;
    /**
     * Another view pressed while a selection was showing. It becomes the selection on ACTION_UP
     * only if the finger stayed within 10 px of pendingDownX/pendingDownY.
     */
    private View lastView;
    private RectF lockRect;
    private float absorbCenterY;
    private float lastScale;
    /**
     * 辅助线状态
     */
    private boolean guideMinXVisible;
    private float rotationAngle2;
    /**
     * Ten floats from the selected view in image units. Indices 0 to 7 hold four corners as x,y
     * pairs in border order (0 to 1 to 2 to 3 and back), so corner 2 is opposite corner 0. Indices
     * 8 and 9 hold one more point that anchors button placement. The resize modes write into this
     * array directly.
     */
    private float[] cornerPoints;//控制点坐标位置
    private boolean guideMinYVisible;
    /**
     * Screen width over height, computed once in initResources. Above 2.05 the buttons sit
     * dp2px(22) from the border, above 1.9 dp2px(25), and otherwise dp2px(28), before the zoom
     * correction is applied.
     */
    private float aspectRatio;
    private Bitmap deleteIcon;
    private boolean guideMaxXVisible;
    /**
     * Angle in degrees from the rotation midpoint to the previous touch. It is seeded when the
     * rotate control is pressed; each move then rotates by the change and stores the new angle.
     */
    private float lastRotation;
    private Bitmap rotateIcon;
    private boolean guideMaxYVisible;
    /**
     * View y of the last scale step for multi-select and group scaling. Each move scales by the
     * current y divided by this value and then stores the current y.
     */
    private float scaleStartY;
    // Button bitmaps
    private Bitmap borderBitmap;
    private boolean guideMinXAltVisible;
    /**
     * Icon placed at rotateRect, enlarged 1.2 times at load. A press on it with controls showing
     * starts a single-view move (selectionMode 1).
     */
    private Bitmap copyIcon;
    private boolean guideMinYAltVisible;
    private RectF copyRect;
    private boolean guideMaxXAltVisible;
    private Bitmap flipButtonBitmap;
    private boolean guideMaxYAltVisible;
    /**
     * Hit rect of flipIcon, rewritten on every draw. A press in it sets isAnimating; in
     * multi-select it also calls activity.onFlip at once.
     */
    private RectF flipRect;
    /**
     * When set, drawing adds edge and centre guides. In group mode, the single-view move, scale,
     * rotate and resize steps also run only while it is set.
     */
    private boolean edgeAligned;
    private Bitmap editButtonBitmap;
    // Alignment flags
    private boolean centerHorizontal;
    /**
     * Hit rect of lockBitmap, placed only by the group layout in onDraw; only group-mode
     * ACTION_DOWN tests it.
     */
    private RectF editButtonRect;
    /**
     * centerHorizontal is set on ACTION_MOVE when the moved bounds' x centre is within 2 of half
     * PhotoView.viewWidth, and the draw code then draws the line across at getHeight()/2.
     * centerVertical comes from the y centre and draws the line down at getWidth()/2. ACTION_UP
     * clears both.
     */
    private boolean centerVertical;
    /**
     * 1 px stroke drawn along each border edge before bitmapPaint draws the same edge again at 6
     * px.
     */
    private Paint borderPaint;
    /**
     * Sends every touch to the colour-picker branch and makes onDraw draw the loupe; change it
     * only through setAbsorbMode.
     */
    private boolean absorbMode;
    /**
     * Paint for every drawBitmap call, and also the 6 px square-capped stroke for selection
     * borders.
     */
    private Paint bitmapPaint;
    /**
     * 辅助线透明度
     */
    private float guideMinXAlpha;
    // Paint objects for drawing
    private Paint boundsPaint;
    private float guideMinYAlpha;
    /**
     * Its colour and style switch between fill and stroke for the two rings around a grabbed
     * corner, so each use sets both before drawing.
     */
    private Paint circlePaint;
    private float guideMaxXAlpha;
    /**
     * Backup of all ten cornerPoints values, taken at the start of each ACTION_MOVE in which
     * isValidCorner returns false. The resize modes copy it back when isValidCorner returns true.
     */
    private float[] pointsBuffer = new float[10];
    /**
     * Window in ms between ACTION_DOWN and ACTION_UP for opening text editing. Group moves set it
     * to 0 so the gesture cannot qualify, and a failed check restores it to 800.
     */
    private int doubleTapTimeout = 800;
    /**
     * Cleared by the first ACTION_MOVE with controls showing, so the edge icons, corner markers
     * and buttons disappear while a transform runs. ACTION_UP in group mode and the delayed
     * runnable in default mode set it back.
     */
    boolean canRotate = true;

    public ControlButtonView(Context context) {
        super(context);
        // Loads and scales every icon and builds the paints before the first draw; the two
        // inflation constructors call it as well.
        initResources();// 初始化资源
    }

    /**
     * 判断角度是否符合规定的标准
     * @param list
     * @return
     */
    private boolean isValidCorner(float[] list) {
        // Starts as true, so an exception such as an array shorter than eight values still gives
        // true.
        boolean flag = true;
        try{
            float x1 = list[0], y1 = list[1];
            float x2 = list[2], y2 = list[3];
            float x3 = list[4], y3 = list[5];
            float x4 = list[6], y4 = list[7];
            // Reuses x1, y1, x2, y2 as the two edge vectors: corner 0 to corner 1, then corner 1
            // to corner 2.
            x1 = x2 - x1;
            y1 = y2 - y1;
            x2 = x3 - x2;
            y2 = y3 - y2;
            // Cosine of the angle between the edges, from the dot product over the product of the
            // lengths. A zero-length edge makes it NaN; acos keeps NaN, the range test fails, and
            // the method returns true.
            double cos = (x1 * x2 + y1 * y2) / (Math.sqrt(Math.pow(x1, 2) + Math.pow(y1, 2)) * Math.sqrt(Math.pow(x2, 2) + Math.pow(y2, 2)));
            double angle = Math.acos(cos) * 180 / Math.PI;
            // Only a corner within half a degree of a right angle returns false. Example: edges
            // (10,0) and (0,10) give cosine 0 and an angle of 90, so false. The callers treat
            // false as the state in which resizing is allowed and the backup is refreshed.
            if (angle > 89.5 && angle < 90.5) return false;
        }catch (Exception exception){ }
        return flag;
    }

    /**
     * 判断两组顶点的中心X坐标是否相近
     * @param list1
     * @param list2
     * @return
     */
    private boolean isSameCenterX(float[] list1, float[] list2) {
        // Compares the average of each array's four x values; y is ignored. Example: x values
        // 0,10,10,0 average 5 and 1,13,13,1 average 7, a difference of 2, so the result is still
        // true.
        float value1 = 0, value2 = 0;
        value1 = list1[0] + list1[2] + list1[4] + list1[6];
        value1 /= 4;
        value2 = list2[0] + list2[2] + list2[4] + list2[6];
        value2 /= 4;
        return Math.abs(value1 - value2) <= 2 ? true : false;
    }

    /**
     * 判断两组顶点的中心Y坐标是否相近
     * @param list1
     * @param list2
     * @return
     */
    private boolean isSameCenterY(float[] list1, float[] list2) {
        // Same test on the y values at the odd indices, with the same tolerance of 2 units.
        float value1 = 0, value2 = 0;
        value1 = list1[1] + list1[3] + list1[5] + list1[7];
        value1 /= 4;
        value2 = list2[1] + list2[3] + list2[5] + list2[7];
        value2 /= 4;
        return Math.abs(value1 - value2) <= 2 ? true : false;
    }

    /**
     * 单一选择标签
     * @param view
     * @param event
     */
    private void selectView(View view, MotionEvent event) {
        // The mode becomes 1 for a view and 0 for null before the activity is told. An exception
        // from the activity is swallowed, and lastTouchX/Y then keep their old values.
        try {
            if (view == null) this.selectionMode = 0; else this.selectionMode = 1;
            activity.onHandlingViewSelected(view);
            lastTouchX = event.getX();
            lastTouchY = event.getY();
        } catch (Exception exException) {
        }
    }

    /**
     * 判断点是否与4个点形成的四边形相交
     * @param xPoints
     * @param yPoints
     * @param pointX
     * @param pointY
     * @return
     */
    private boolean isPointInQuad(float[] xPoints, float[] yPoints, float pointX, float pointY) {

        // Edge lengths a to d, in order 0-1, 1-2, 2-3 and 3-0.
        double[] vertexLengths = new double[4];
        vertexLengths[0] = Math.hypot(xPoints[0] - xPoints[1], yPoints[0] - yPoints[1]);   // 边a
        vertexLengths[1] = Math.hypot(xPoints[1] - xPoints[2], yPoints[1] - yPoints[2]);   // 边b
        vertexLengths[2] = Math.hypot(xPoints[3] - xPoints[2], yPoints[3] - yPoints[2]);   // 边c
        vertexLengths[3] = Math.hypot(xPoints[0] - xPoints[3], yPoints[0] - yPoints[3]);   // 边d

        // Distances e to h from the touch to each corner.
        double[] peripherals = new double[4];
        peripherals[0] = Math.hypot(pointX - xPoints[0], pointY - yPoints[0]); // e
        peripherals[1] = Math.hypot(pointX - xPoints[1], pointY - yPoints[1]); // f
        peripherals[2] = Math.hypot(pointX - xPoints[2], pointY - yPoints[2]); // g
        peripherals[3] = Math.hypot(pointX - xPoints[3], pointY - yPoints[3]); // h

        double innerSemiPeri = 0;

        // Heron's formula on each triangle formed by the touch and one edge. For a point inside
        // the quad the four areas add up to its area; for a point outside they add up to more.
        innerSemiPeri = (vertexLengths[0] + peripherals[0] + peripherals[1]) / 2;   //  aef半周长

        // A nearly flat triangle can give a slightly negative product under the root. Math.sqrt
        // then returns NaN, the sum becomes NaN, both tests below fail, and only the fallback can
        // still accept the point.
        double t1 = Math.sqrt(innerSemiPeri * (innerSemiPeri - vertexLengths[0]) * (innerSemiPeri - peripherals[0]) * (innerSemiPeri - peripherals[1]));

        innerSemiPeri = (vertexLengths[1] + peripherals[1] + peripherals[2]) / 2;   //  bfg半周长

        double t2 = Math.sqrt(innerSemiPeri * (innerSemiPeri - vertexLengths[1]) * (innerSemiPeri - peripherals[1]) * (innerSemiPeri - peripherals[2]));

        innerSemiPeri = (vertexLengths[2] + peripherals[2] + peripherals[3]) / 2;   //  cgh半周长

        double t3 = Math.sqrt(innerSemiPeri * (innerSemiPeri - vertexLengths[2]) * (innerSemiPeri - peripherals[2]) * (innerSemiPeri - peripherals[3]));

        innerSemiPeri = (vertexLengths[3] + peripherals[3] + peripherals[0]) / 2;   //  dhe半周长

        //分别计算4个内部三角形的面积
        double t4 = Math.sqrt(innerSemiPeri * (innerSemiPeri - vertexLengths[3]) * (innerSemiPeri - peripherals[3]) * (innerSemiPeri - peripherals[0]));

        //abcd实际面积
        double realArea = vertexLengths[0] * vertexLengths[1];

        //4个小三角形的面积之和(实际面积就是四个小三角形面积的和)
        double triNums = t1 + t2 + t3 + t4;

        // Edge a times edge b is the area only for a rectangle. Example: square 0,0 10,0 10,10
        // 0,10 with a touch at 5,5 gives four triangles of 25, sum 100, equal to 10*10, so true. A
        // touch at 15,5 gives a larger sum and falls through.
        if(triNums < realArea) {
            return true;
        } else if (Math.abs(realArea - triNums) < 0.5) {
            return true;
        }

        // This fallback applies only when corners 0 and 1 share an x, or corners 0 and 3 share a
        // y, within 5dp, i.e. the view is close to axis-aligned. It reads the xPoints/yPoints
        // passed in, laid out as x,y pairs in a local cornerPoints, and tests a 5dp-padded box
        // spanned by opposite corners 0 and 2 (indices 0,1 and 4,5).
        float[] cornerPoints = {xPoints[0], yPoints[0], xPoints[1], yPoints[1], xPoints[2], yPoints[2], xPoints[3], yPoints[3]};
        // The four branches order the box by which of corners 0 and 2 has the smaller x and y, so
        // the padded box works for any orientation. When the two corners share an x or a y, no
        // branch matches and the result is false.
        if (Math.abs(cornerPoints[0] - cornerPoints[2]) < DensityUtil.dp2px(5) || Math.abs(cornerPoints[1] - cornerPoints[7]) < DensityUtil.dp2px(5)) {
            if (cornerPoints[0] < cornerPoints[4] && cornerPoints[1] < cornerPoints[5]) {
                if ((cornerPoints[0] - DensityUtil.dp2px(5)) <= pointX && pointX <= cornerPoints[4] + DensityUtil.dp2px(5) && (cornerPoints[1]) - DensityUtil.dp2px(5) <= pointY
                        && pointY <= cornerPoints[5] + DensityUtil.dp2px(5)) {
                    return true;
                } else {
                    return false;
                }
            } else if (cornerPoints[0] > cornerPoints[4] && cornerPoints[1] < cornerPoints[5]) {
                if ((cornerPoints[4] - DensityUtil.dp2px(5)) <= pointX && pointX <= cornerPoints[0] + DensityUtil.dp2px(5) && (cornerPoints[1]) - DensityUtil.dp2px(5) <= pointY
                        && pointY <= cornerPoints[5] + DensityUtil.dp2px(5)) {
                    return true;
                } else {
                    return false;
                }
            } else if (cornerPoints[0] > cornerPoints[4] && cornerPoints[1] > cornerPoints[5]) {
                if ((cornerPoints[4] - DensityUtil.dp2px(5)) <= pointX && pointX <= cornerPoints[0] + DensityUtil.dp2px(5) && (cornerPoints[5]) - DensityUtil.dp2px(5) <= pointY
                        && pointY <= cornerPoints[1] + DensityUtil.dp2px(5)) {
                    return true;
                } else {
                    return false;
                }
            } else if (cornerPoints[0] < cornerPoints[4] && cornerPoints[1] > cornerPoints[5]) {
                if ((cornerPoints[0] - DensityUtil.dp2px(5)) <= pointX && pointX <= cornerPoints[4] + DensityUtil.dp2px(5) && (cornerPoints[5]) - DensityUtil.dp2px(5) <= pointY
                        && pointY <= cornerPoints[1] + DensityUtil.dp2px(5)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 更新两点之间的距离
     * @param pointX
     * @param pointY
     */
    private void updateHandleDistance(float pointX, float pointY) {
        // px and py stay 0 when centerXIndex/centerYIndex hold no known pair, so the distance is
        // then measured to the image origin.
        float px = 0, py = 0;
        if (selectedView instanceof StickerView) {
            float midX = ((StickerView) selectedView).getRotationMidPointX();
            float midY = ((StickerView) selectedView).getRotationMidPointY();
            // The reference is the corner opposite the grabbed one, the same anchor that corner
            // scaling uses, so the first ratio starts near 1. Example: grabbing corner 0 (indices
            // 0 and 1) measures to indices 4 and 5.
            if (centerXIndex == 0 && centerYIndex == 1) {
                px = cornerPoints[4];
                py = cornerPoints[5];
            } else if (centerXIndex == 2 && centerYIndex == 3) {
                px = cornerPoints[6];
                py = cornerPoints[7];
            } else if (centerXIndex == 4 && centerYIndex == 5) {
                px = cornerPoints[0];
                py = cornerPoints[1];
            } else if (centerXIndex == 6 && centerYIndex == 7) {
                px = cornerPoints[2];
                py = cornerPoints[3];
            }
            handleDistance = (float) Math.sqrt(Math.pow(pointX - px, 2.0) + Math.pow(pointY - py, 2.0));
            // Only one quadrant flag stays true; the upper-right quadrant sets inTopRight. A touch
            // exactly on either midline matches no branch and leaves the flags from the previous
            // call.
            if (pointX < midX && pointY < midY) {
                this.inTopLeft = true;
                this.inTopRight = false;
                this.inBottomRight = false;
                this.inBottomLeft = false;
            }
            if (pointX < midX && pointY > midY) {
                this.inTopLeft = false;
                this.inTopRight = false;
                this.inBottomRight = false;
                this.inBottomLeft = true;
            }
            if (pointX > midX && pointY < midY) {
                this.inTopLeft = false;
                this.inTopRight = true;
                this.inBottomRight = false;
                this.inBottomLeft = false;
            }
            if (pointX > midX && pointY > midY) {
                this.inTopLeft = false;
                this.inTopRight = false;
                this.inBottomRight = true;
                this.inBottomLeft = false;
            }
        } else if (selectedView instanceof StickerTextView) {
            // Text views choose the opposite corner from the activeHandle flags instead of the
            // index pair; checkHandleTouch sets both together. The quadrant flags are not updated
            // for text.
            if (this.activeHandle0) {
                handleDistance = (float) Math.sqrt(Math.pow(pointX - cornerPoints[4], 2.0) + Math.pow(pointY - cornerPoints[5], 2.0));
            } else if (activeHandle6) {
                handleDistance = (float) Math.sqrt(Math.pow(pointX - cornerPoints[2], 2.0) + Math.pow(pointY - cornerPoints[3], 2.0));
            } else if (activeHandle2) {
                handleDistance = (float) Math.sqrt(Math.pow(pointX - cornerPoints[6], 2.0) + Math.pow(pointY - cornerPoints[7], 2.0));
            } else if (activeHandle4) {
                handleDistance = (float) Math.sqrt(Math.pow(pointX - cornerPoints[0], 2.0) + Math.pow(pointY - cornerPoints[1], 2.0));
            }
        } else if (selectedView instanceof VideoTextureView) {
            // Videos scale about their own rotate midpoint, so the reference is the distance to
            // that point and the quadrants are taken around it.
            px = ((VideoTextureView) selectedView).getRotateMidPointX();
            py = ((VideoTextureView) selectedView).getRotateMidPointY();
            handleDistance = (float) Math.sqrt(Math.pow(pointX - px, 2.0) + Math.pow(pointY - py, 2.0));
            if (pointX < px && pointY < py) {
                this.inTopLeft = true;
                this.inTopRight = false;
                this.inBottomRight = false;
                this.inBottomLeft = false;
            }
            if (pointX < px && pointY > py) {
                this.inTopLeft = false;
                this.inTopRight = false;
                this.inBottomRight = false;
                this.inBottomLeft = true;
            }
            if (pointX > px && pointY < py) {
                this.inTopLeft = false;
                this.inTopRight = true;
                this.inBottomRight = false;
                this.inBottomLeft = false;
            }
            if (pointX > px && pointY > py) {
                this.inTopLeft = false;
                this.inTopRight = false;
                this.inBottomRight = true;
                this.inBottomLeft = false;
            }
        }
    }

    /**
     * 通知选中视图的监听器
     * @param view
     */
    private void notifyViewAction(View view) {
        // Fires only while a touch is already being handled. startDrag calls this before setting
        // isHandlingTouch, so at the start of a fresh gesture nothing fires there.
        if (!this.isHandlingTouch) return;
        // Each type gets its own listener callback, called with the view itself. The listener
        // getters are used without a null check.
        if (view instanceof StickerView) {
            ((StickerView) view).getOnStickerActionListener().onStickerFlipped((StickerView) view);
        } else if (view instanceof StickerTextView) {
            ((StickerTextView) view).getOnStickerTextActionListener().onTextEdited((StickerTextView) view);
        } else if (view instanceof VideoTextureView) {
            ((VideoTextureView) view).getVideoActionListener().onVideoSelected((VideoTextureView) view);
        }
    }

    /**
     * 平移选中的视图
     * @param pointX
     * @param pointY
     */
    private void moveView( float pointX, float pointY) {
        // Offsets are in image units and are applied after the view's current matrix. moveView(0,
        // 0) serves as a refresh: nothing moves, but the view is invalidated and text also
        // recomputes its bounds.
        if(selectedView != null) {
            if (selectedView instanceof StickerView) {
                ((StickerView)selectedView).getStickerMatrix().postTranslate(pointX, pointY);
                ((StickerView)selectedView).invalidate();
            } else if (selectedView instanceof StickerTextView) {
                ((StickerTextView)selectedView).getMarkMatrix().postTranslate(pointX, pointY);
                ((StickerTextView)selectedView).updateBounds();
                ((StickerTextView)selectedView).invalidate();
            } else if (selectedView instanceof VideoTextureView) {
                // VideoTextureView takes whole units, so the int cast drops fractions toward zero:
                // 2.7 becomes 2 and -2.7 becomes -2.
                int dx = (int) pointX;
                int dy = (int) pointY;
                ((VideoTextureView)selectedView).translateBy(dx, dy);
                ((VideoTextureView)selectedView).invalidate();
            }
        }
    }

    /**
     * 判断手指是否到达各相应的控件
     * @param views 操作的所有view
     * @param down 手指的操作事件
     * @return
     */
    private boolean isTouchOnView(View views, MotionEvent down) {
        // True only for a view that contains the touch and is not locked, so touch can never pick
        // a locked view. Any exception, such as a missing source image, counts as a miss.
        try {
            if (views instanceof StickerView) {
                StickerView sticker = (StickerView) views;
                if (isTouchInMatrixRect(sticker.getStickerMatrix(), sticker.getSrcImage().getWidth(), sticker.getSrcImage().getHeight(), down)) return !sticker.getIsViewLock();
            } else if (views instanceof StickerTextView) {
                StickerTextView textView = (StickerTextView) views;
                if(isTouchInMatrixRect(textView.getMarkMatrix(),textView.getCurrentWidth(), textView.getCurrentHeight(), down)) return !textView.getIsViewLock();
            }  else if (views instanceof VideoTextureView) {
                VideoTextureView texture = (VideoTextureView) views;
                if (isTouchInMatrixRect(texture.getButtonsMatrix(), texture.getViewWidth(), texture.getViewHeight(), down)) return !texture.isLocked();
            }
        } catch (Exception exException) {
        }
        return false;
    }

    /**
     * 判断到达点是否处于相应的四边形区域内
     * @param target 视图的变换矩阵
     * @param pointX 视图宽度
     * @param pointY 视图高度
     * @param down 手指的操作事件
     * @return
     */
    private boolean isTouchInMatrixRect(Matrix target, float pointX, float pointY, MotionEvent down) {
        // Maps the four corners of the unscaled w by h box, passed as pointX and pointY, through
        // the view matrix using only its affine entries.
        float[] arrayPoints = new float[9];
        target.getValues(arrayPoints);
        float maxX = 0, maxY = 0, minX = 0, minY = 0;
        float x14 = 0, y14 = 0, x23 = 0, y23 = 0, cornerWidth, cornerHeight;
        boolean isTouchRect = false;
        // x14,y14 get the image of (0,0), x23,y23 of (w,0), minX,minY of (0,h) and maxX,maxY of
        // (w,h). Despite their names, these are corners, not extremes.
        x14 = arrayPoints[0] * 0 + arrayPoints[1] * 0 + arrayPoints[2];
        y14 = arrayPoints[3] * 0 + arrayPoints[4] * 0 + arrayPoints[5];
        x23 = arrayPoints[0] * pointX + arrayPoints[1] * 0 + arrayPoints[2];
        y23 = arrayPoints[3] * pointX + arrayPoints[4] * 0 + arrayPoints[5];
        minX = arrayPoints[0] * 0 + arrayPoints[1] * pointY + arrayPoints[2];
        minY = arrayPoints[3] * 0 + arrayPoints[4] * pointY + arrayPoints[5];
        maxX = arrayPoints[0] * pointX + arrayPoints[1] * pointY + arrayPoints[2];
        maxY = arrayPoints[3] * pointX + arrayPoints[4] * pointY + arrayPoints[5];
        float[] point1 = new float[4];
        float[] point2 = new float[4];
        // Size of the box along its (0,0) to (w,h) diagonal, taking the larger of the x and y
        // spans. Boxes up to dp2px(50) use the simpler padded test below.
        cornerWidth = Math.max(Math.abs(maxY - y14), Math.abs(maxX - x14));
        cornerHeight = DensityUtil.dp2px(50);
        if (cornerWidth <= cornerHeight) {
            // Pointer 0 converted from view pixels to image units, the same space as the mapped
            // corners.
            float pointX2 = (down.getX(0) - offsetX) / zoomGroup.getScale();
            float pointY2 = (down.getY(0) - offsetY) / zoomGroup.getScale();
            boolean touchRectX = false, touchRectY = false, abstRectX = false, abstRectY = false;
            // Padded range test between the (0,0) and (w,h) corners: dp2px(1) of slack on x and
            // dp2px(2) on y. When both x values are equal, neither branch sets the flag and the
            // test fails.
            if (x14 < maxX) {
                if ((pointX2 >= x14 - DensityUtil.dp2px(1)) && (pointX2 <= maxX + DensityUtil.dp2px(1))) touchRectX = true;
            } else if (x14 > maxX) {
                if ((pointX2 >= maxX - DensityUtil.dp2px(1)) && (pointX2 <= x14 + DensityUtil.dp2px(1))) touchRectX = true;
            }
            if (y14 < maxY) {
                if ((pointY2 >= y14 - DensityUtil.dp2px(2)) && (pointY2 <= maxY + DensityUtil.dp2px(2))) touchRectY = true;
            } else if (y14 > maxY) {
                if ((pointY2 >= maxY - DensityUtil.dp2px(2)) && (pointY2 <= y14 + DensityUtil.dp2px(2))) touchRectY = true;
            }
            // Extra distance checks from the (0,0) corner. They pass unless the touch lies more
            // than 5 units farther from it than the (w,h) corner on that axis.
            if (Math.abs(pointX2 - x14) < Math.abs(maxX - x14) || ((Math.abs(pointX2 - x14) - Math.abs(maxX - x14)) < 5)) abstRectX = true;
            if (Math.abs(pointY2 - y14) < Math.abs(maxY - y14) || ((Math.abs(pointY2 - y14) - Math.abs(maxY - y14)) < 5)) abstRectY = true;
            if (touchRectX && touchRectY && abstRectX && abstRectY) return true;
        } else {
            // Larger boxes use the area test, with corners passed in border order (0,0), (w,0),
            // (w,h), (0,h) so that isPointInQuad's edges are the box's edges.
            point1[0] = x14;
            point1[1] = x23;
            point1[2] = maxX;
            point1[3] = minX;
            point2[0] = y14;
            point2[1] = y23;
            point2[2] = maxY;
            point2[3] = minY;
            float pointX2 = (down.getX(0) - offsetX) / zoomGroup.getScale();
            float pointY2 = (down.getY(0) - offsetY) / zoomGroup.getScale();
            if (isPointInQuad(point1, point2, pointX2, pointY2)) isTouchRect = true;
        }
        return isTouchRect;
    }

    /**
     * 判断点按下后，操作的控制按钮是否呗按住，即是否显示为扩大状态
     * @param down 是否为按下状态
     * @param viewIndex 控制点X坐标在cornerPoints中的索引
     * @param pointIndex 控制点Y坐标在cornerPoints中的索引
     * @return
     */
    private boolean checkHandleTouch(MotionEvent down, int viewIndex, int pointIndex) {
        // Touch converted to image units to match cornerPoints.
        float handleX = (down.getX() - offsetX) / zoomGroup.getScale();
        float handleY = (down.getY() - offsetY) / zoomGroup.getScale();
        float touchLength = DensityUtil.dp2px(15);
        // The hit radius shrinks as the zoom grows: below 2 it is dp2px(15), from 2 up to 2.5
        // dp2px(10), and from 2.5 up dp2px(5). The distance is in image units, so the radius on
        // screen is this value times the scale. Example: at 2.2, dp2px(10) covers about 2.2 times
        // that many pixels.
        if (zoomGroup.getScale() < 2) {
            touchLength = DensityUtil.dp2px(15);
        } else if (zoomGroup.getScale() >= 2 && (zoomGroup.getScale() < 2.5)) {
            touchLength = DensityUtil.dp2px(10);
        } else {
            touchLength = DensityUtil.dp2px(5);
        }
        boolean hit = false;
        // A hit stores the corner pair and sets exactly one activeHandle flag. These values stay
        // set even if the text check below then rejects the hit.
        if (touchLength >= Math.sqrt(Math.pow(cornerPoints[viewIndex] - handleX, 2.0) + Math.pow(cornerPoints[pointIndex] - handleY, 2.0))) {
            hit = true;
            this.isHandleHit = true;
            this.centerXIndex = viewIndex;
            this.centerYIndex = pointIndex;
            if (viewIndex == 0 && pointIndex == 1) {
                this.activeHandle0 = true;
                this.activeHandle6 = false;
                this.activeHandle2 = false;
                this.activeHandle4 = false;
            } else if (viewIndex == 2 && pointIndex == 3) {
                this.activeHandle0 = false;
                this.activeHandle6 = false;
                this.activeHandle2 = true;
                this.activeHandle4 = false;
            } else if (viewIndex == 4 && pointIndex == 5) {
                this.activeHandle0 = false;
                this.activeHandle6 = false;
                this.activeHandle2 = false;
                this.activeHandle4 = true;
            } else if (viewIndex == 6 && pointIndex == 7) {
                this.activeHandle0 = false;
                this.activeHandle6 = true;
                this.activeHandle2 = false;
                this.activeHandle4 = false;
            }
        }
        // Despite their names, originalX and originalY hold the view x of corners 3 and 0, and
        // scaledX and scaledY their view y, so handleDistance1 is the on-screen length of the left
        // edge.
        if (this.selectedView != null && (this.selectedView instanceof StickerTextView)) {
            float originalX = toViewX(cornerPoints[6]);
            float originalY = toViewX(cornerPoints[0]);
            float scaledX = toViewY(cornerPoints[7]);
            float scaledY = toViewY(cornerPoints[1]);
            float handleDistance1 = (float) Math.sqrt(Math.pow(originalX - originalY, 2.0) + Math.pow(scaledX - scaledY, 2.0));
            // For a short text box only corner 0 can be grabbed: a hit on corner 1, 2 or 3 is
            // rejected and isHandleHit cleared when that edge is under 1.5 times the borderBitmap
            // width. The caller tries corner 0 first, so it still wins.
            if ((viewIndex == 2 && pointIndex == 3 || viewIndex == 4 && pointIndex == 5 || viewIndex == 6 && pointIndex == 7)
                    && handleDistance1 < (float) this.borderBitmap.getWidth() * 1.5F) {
                this.isHandleHit = false;
                return false;
            }
        }
        return hit;
    }

    /**
     * 判断是否到达旋转控件
     * @param down
     * @param rotateDownX
     * @param rotateDownY
     * @return
     */
    private boolean isTouchOnRotateHandle(MotionEvent down, float rotateDownX, float rotateDownY) {
        // A hit means the touch, in image units, is within half the borderBitmap width of the
        // given image point. The radius is not divided by the scale, so the target on screen grows
        // with the zoom.
        float handleX = (down.getX() - offsetX) / zoomGroup.getScale();
        float handleY = (down.getY() - offsetY) / zoomGroup.getScale();
        float distanceY = (float) borderBitmap.getWidth() / 2.0F;
        float distanceX = (float) Math.sqrt(Math.pow(rotateDownX - handleX, 2.0) + Math.pow(rotateDownY - handleY, 2.0));
        if (distanceY >= distanceX) return true; else return false;
    }

    /**
     * 判断点是否在屏幕边缘
     * @return
     */
    private boolean isNearScreenEdge() {
        // True when any corner coordinate lies within dp2px(1) of a line drawn dp2px(15) inside a
        // screen edge, tested against ImageUtil.screenWidth for x and screenHeight for y. The
        // corners are read in image units, as stored.
        float padding = DensityUtil.dp2px(15);
        return Math.abs(cornerPoints[0] - padding) <= DensityUtil.dp2px(1) || Math.abs(cornerPoints[2] - padding) <= DensityUtil.dp2px(1)
                || Math.abs(cornerPoints[4] - padding) <= DensityUtil.dp2px(1) || Math.abs(cornerPoints[6] - padding) <= DensityUtil.dp2px(1)
                || Math.abs(cornerPoints[0] - (ImageUtil.screenWidth - padding)) <= DensityUtil.dp2px(1) || Math.abs(cornerPoints[2] - (ImageUtil.screenWidth - padding)) <= DensityUtil.dp2px(1)
                || Math.abs(cornerPoints[4] - (ImageUtil.screenWidth - padding)) <= DensityUtil.dp2px(1) || Math.abs(cornerPoints[6] - (ImageUtil.screenWidth - padding)) <= DensityUtil.dp2px(1)
                || Math.abs(cornerPoints[1] - padding) <= DensityUtil.dp2px(1) || Math.abs(cornerPoints[3] - padding) <= DensityUtil.dp2px(1)
                || Math.abs(cornerPoints[5] - padding) <= DensityUtil.dp2px(1) || Math.abs(cornerPoints[7] - padding) <= DensityUtil.dp2px(1)
                || Math.abs(cornerPoints[1] - (ImageUtil.screenHeight - padding)) <= DensityUtil.dp2px(1) || Math.abs(cornerPoints[3] - (ImageUtil.screenHeight - padding)) <= DensityUtil.dp2px(1)
                || Math.abs(cornerPoints[5] - (ImageUtil.screenHeight - padding)) <= DensityUtil.dp2px(1) || Math.abs(cornerPoints[7] - (ImageUtil.screenHeight - padding)) <= DensityUtil.dp2px(1);
    }

    /**
     * 开始拖拽
     * @param x
     * @param y
     */
    private void startDrag(float x, float y) {
        // Notifies first, then marks the gesture as handled and stores the start point in view
        // pixels, from which the width and height resize deltas are measured.
        this.notifyViewAction(this.selectedView);
        this.isHandlingTouch = true;
        lastTouchX = x;
        lastTouchY = y;
    }

    /**
     * 在两点连线的中点处绘制沿连线方向旋转的控制icon
     * @param canvas
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     */
    private void drawRotateIcon(Canvas canvas, float x0, float y0, float x1, float y1) {
        // The icon is centred on the segment's midpoint in view pixels and turned to the segment's
        // direction. Example: (0,0) to (0,10) gives 90 degrees, so the icon lies along a vertical
        // edge.
        float centerX = toViewX((x0 + x1) / 2);
        float centerY = toViewY((y0 + y1) / 2);
        float angle = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
        // save and restore keep the rotation from affecting later drawing on the same canvas.
        canvas.save();
        canvas.rotate(angle, centerX, centerY);
        canvas.drawBitmap(borderBitmap, centerX - borderBitmap.getWidth() / 2.0F, centerY - borderBitmap.getHeight() / 2.0F, this.bitmapPaint);
        canvas.restore();
    }
    /**
     * Icon drawn at flipRect, enlarged 1.2 times at load; a press on it sets isAnimating.
     */
    private Bitmap flipIcon;
    /**
     * Icon drawn at bottomRightBounds, enlarged 1.2 times at load; a press on it sets
     * isDuplicateTapped, which leads to activity.onDelete.
     */
    private Bitmap bottomRightIcon;
    private RectF bottomRightBounds;
    private boolean controlActive;
    /**
     * Hit rect of copyIcon, rewritten on every single-view draw. A press in it with controls
     * showing starts a single-view move.
     */
    private RectF rotateRect;

    /**
     * Places the four single-view buttons beside border sides away from the frame edges, then
     * stores each hit rect and draws its bitmap. Callers pass their nine zone flags in order, so
     * top-left arrives as showDelete, and the next three as showBottomRight, showFlip and
     * showZoom. Centre, right border, bottom border, left border and top border arrive as
     * showRotate, isHide, showShuffle, showEdit and isMirror.
     */
    private void drawButtons(Canvas canvas, boolean showDelete, boolean showBottomRight, boolean showFlip, boolean showZoom, boolean showRotate,
                             boolean isHide, boolean showShuffle, boolean showEdit, boolean isMirror) {

        // A mirrored sticker takes both reference directions from a reversed or neighbouring edge,
        // so the buttons follow the mirrored layout.
        boolean mirrored = selectedView instanceof StickerView && ((StickerView) selectedView).getIsMirror();

        // Distance of the buttons from the border, depending on the aspect ratio and the zoom level
        float buttonOffset = aspectRatio > 2.05F ? DensityUtil.dp2px(22.0F)
                : aspectRatio > 1.9F && aspectRatio <= 2.05F ? DensityUtil.dp2px(25.0F) : DensityUtil.dp2px(28.0F);

        // Zoom correction: exactly 0.8 adds dp2px(15), 2.5 and above subtracts dp2px(10), between
        // 0.8 and 1.38 adds dp2px(15) times the gap to 1.38, and between 1.38 and 2.5 subtracts
        // dp2px(10) times the excess. Example: aspect 0.46 starts at 28, and scale 1.0 adds 15
        // times 0.38, giving about 33.7. Below 0.8, or at exactly 1.38, nothing changes.
        if (zoomGroup.getScale() != 0.8F) {
            if (zoomGroup.getScale() >= 2.5F) {
                buttonOffset -= DensityUtil.dp2px(10.0F);
            } else if (zoomGroup.getScale() > 0.8F && zoomGroup.getScale() < 1.38F) {
                buttonOffset += DensityUtil.dp2px(15.0F) * (1.38F - zoomGroup.getScale());
            } else if (zoomGroup.getScale() > 1.38F && zoomGroup.getScale() < 2.5F) {
                buttonOffset -= DensityUtil.dp2px(10.0F) * (zoomGroup.getScale() - 1.38F);
            }
        } else {
            buttonOffset += DensityUtil.dp2px(15.0F);
        }

        // atan2 is the direction of the top edge, corner 0 to 1, and atan2Tmp of the left edge,
        // corner 0 to 3. Moving along atan2 slides sideways along the view, and along atan2Tmp
        // moves down it. Mirrored stickers use the reversed top edge and the edge from corner 1 to
        // 2.
        double atan2;
        double atan2Tmp;
        if (mirrored) {
            atan2 = Math.atan2(cornerPoints[1] - cornerPoints[3], cornerPoints[0] - cornerPoints[2]);
            atan2Tmp = Math.atan2(cornerPoints[5] - cornerPoints[3], cornerPoints[4] - cornerPoints[2]);
        } else {
            atan2 = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
            atan2Tmp = Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
        }

        float x_copy, y_copy, x_right, y_right, x_flip, y_flip, x_bottom, y_bottom;

        // Only showDelete and showZoom reach the outer else. The nested branches choose anchor
        // sides; each then spreads two buttons, a zone-corrected spacing to either side of an
        // anchor pushed buttonOffset outward.
        if (!showDelete && !showZoom) {
            // Top-right flag: flip goes beside the left edge and bottom beside the right edge,
            // while copy and delete straddle the extra point at indices 8 and 9, pushed out along
            // the left-edge direction.
            if (showBottomRight) {
                double leftX = (cornerPoints[0] + cornerPoints[6]) / 2.0F - Math.cos(atan2) * buttonOffset;
                double leftY = (cornerPoints[1] + cornerPoints[7]) / 2.0F - Math.sin(atan2) * buttonOffset;
                double rightX = (cornerPoints[2] + cornerPoints[4]) / 2.0F + Math.cos(atan2) * buttonOffset;
                double rightY = (cornerPoints[3] + cornerPoints[5]) / 2.0F + Math.sin(atan2) * buttonOffset;
                double centerX = cornerPoints[8] + Math.cos(atan2Tmp) * buttonOffset;
                double centerY = cornerPoints[9] + Math.sin(atan2Tmp) * buttonOffset;
                float spacing = DensityUtil.dp2px(14.0F);
                // The spacing correction follows the offset's pattern: exactly 0.8 adds dp2px(8),
                // 2.5 and above subtracts dp2px(5), and the ranges between interpolate. Example:
                // scale 2.0 subtracts 5 times 0.62, about 3.1, leaving about 10.9.
                if (zoomGroup.getScale() == 0.8F) {
                    spacing += DensityUtil.dp2px(8.0F);
                } else if (zoomGroup.getScale() >= 2.5F) {
                    spacing -= DensityUtil.dp2px(5.0F);
                } else if (zoomGroup.getScale() > 0.8F && zoomGroup.getScale() < 1.38F) {
                    spacing += DensityUtil.dp2px(8.0F) * (1.38F - zoomGroup.getScale());
                } else if (zoomGroup.getScale() > 1.38F && zoomGroup.getScale() < 2.5F) {
                    spacing -= DensityUtil.dp2px(5.0F) * (zoomGroup.getScale() - 1.38F);
                }
                y_copy = (float) (centerY - Math.sin(atan2) * spacing);
                x_right = (float) (centerX + Math.cos(atan2) * spacing);
                y_right = (float) (centerY + Math.sin(atan2) * spacing);
                x_flip = (float) leftX;
                x_bottom = (float) rightX;
                x_copy = (float) (centerX - Math.cos(atan2) * spacing);
                y_bottom = (float) rightY;
                y_flip = (float) leftY;
            } else if (!showFlip && !isHide) {
                // Bottom-border flag: flip and bottom straddle a point pushed out beyond the top
                // edge's midpoint, and copy and delete straddle a point pushed out beyond the
                // right edge's midpoint.
                if (showShuffle) {
                    double topX = (cornerPoints[0] + cornerPoints[2]) / 2.0F - Math.cos(atan2Tmp) * buttonOffset;
                    double topY = (cornerPoints[1] + cornerPoints[3]) / 2.0F - Math.sin(atan2Tmp) * buttonOffset;
                    double rightX = (cornerPoints[2] + cornerPoints[4]) / 2.0F + Math.cos(atan2) * buttonOffset;
                    double rightY = (cornerPoints[3] + cornerPoints[5]) / 2.0F + Math.sin(atan2) * buttonOffset;
                    float spacing = DensityUtil.dp2px(14.0F);
                    if (zoomGroup.getScale() == 0.8F) {
                        spacing += DensityUtil.dp2px(8.0F);
                    } else if (zoomGroup.getScale() >= 2.5F) {
                        spacing -= DensityUtil.dp2px(5.0F);
                    } else if (zoomGroup.getScale() > 0.8F && zoomGroup.getScale() < 1.38F) {
                        spacing += DensityUtil.dp2px(8.0F) * (1.38F - zoomGroup.getScale());
                    } else if (zoomGroup.getScale() > 1.38F && zoomGroup.getScale() < 2.5F) {
                        spacing -= DensityUtil.dp2px(5.0F) * (zoomGroup.getScale() - 1.38F);
                    }
                    y_flip = (float) (topY - Math.sin(atan2) * spacing);
                    x_bottom = (float) (topX + Math.cos(atan2) * spacing);
                    y_bottom = (float) (topY + Math.sin(atan2) * spacing);
                    x_copy = (float) (rightX - Math.cos(atan2Tmp) * spacing);
                    y_copy = (float) (rightY - Math.sin(atan2Tmp) * spacing);
                    x_right = (float) (rightX + Math.cos(atan2Tmp) * spacing);
                    y_right = (float) (rightY + Math.sin(atan2Tmp) * spacing);
                    x_flip = (float) (topX - Math.cos(atan2) * spacing);
                } else if (showEdit) {
                    double topX = (cornerPoints[0] + cornerPoints[2]) / 2.0F - Math.cos(atan2Tmp) * buttonOffset;
                    double topY = (cornerPoints[1] + cornerPoints[3]) / 2.0F - Math.sin(atan2Tmp) * buttonOffset;
                    double leftX = (cornerPoints[0] + cornerPoints[6]) / 2.0F - Math.cos(atan2) * buttonOffset;
                    double leftY = (cornerPoints[1] + cornerPoints[7]) / 2.0F - Math.sin(atan2) * buttonOffset;
                    double rightX = (cornerPoints[2] + cornerPoints[4]) / 2.0F + Math.cos(atan2) * buttonOffset;
                    double rightY = (cornerPoints[3] + cornerPoints[5]) / 2.0F + Math.sin(atan2) * buttonOffset;
                    float spacing = DensityUtil.dp2px(14.0F);
                    if (zoomGroup.getScale() == 0.8F) {
                        spacing += DensityUtil.dp2px(8.0F);
                    } else if (zoomGroup.getScale() >= 2.5F) {
                        spacing -= DensityUtil.dp2px(5.0F);
                    } else if (zoomGroup.getScale() > 0.8F && zoomGroup.getScale() < 1.38F) {
                        spacing += DensityUtil.dp2px(8.0F) * (1.38F - zoomGroup.getScale());
                    } else if (zoomGroup.getScale() > 1.38F && zoomGroup.getScale() < 2.5F) {
                        spacing -= DensityUtil.dp2px(5.0F) * (zoomGroup.getScale() - 1.38F);
                    }
                    y_flip = (float) (topY - Math.sin(atan2) * spacing);
                    x_bottom = (float) (topX + Math.cos(atan2) * spacing);
                    y_bottom = (float) (topY + Math.sin(atan2) * spacing);
                    x_right = (float) rightX;
                    x_copy = (float) leftX;
                    y_right = (float) rightY;
                    y_copy = (float) leftY;
                    x_flip = (float) (topX - Math.cos(atan2) * spacing);
                } else if (isMirror) {
                    double topX = (cornerPoints[0] + cornerPoints[2]) / 2.0F - Math.cos(atan2Tmp) * buttonOffset;
                    double topY = (cornerPoints[1] + cornerPoints[3]) / 2.0F - Math.sin(atan2Tmp) * buttonOffset;
                    double leftX = (cornerPoints[0] + cornerPoints[6]) / 2.0F - Math.cos(atan2) * buttonOffset;
                    double leftY = (cornerPoints[1] + cornerPoints[7]) / 2.0F - Math.sin(atan2) * buttonOffset;
                    float spacing = DensityUtil.dp2px(14.0F);
                    if (zoomGroup.getScale() == 0.8F) {
                        spacing += DensityUtil.dp2px(8.0F);
                    } else if (zoomGroup.getScale() >= 2.5F) {
                        spacing -= DensityUtil.dp2px(5.0F);
                    } else if (zoomGroup.getScale() > 0.8F && zoomGroup.getScale() < 1.38F) {
                        spacing += DensityUtil.dp2px(8.0F) * (1.38F - zoomGroup.getScale());
                    } else if (zoomGroup.getScale() > 1.38F && zoomGroup.getScale() < 2.5F) {
                        spacing -= DensityUtil.dp2px(5.0F) * (zoomGroup.getScale() - 1.38F);
                    }
                    x_bottom = (float) (topX + Math.cos(atan2) * spacing);
                    y_bottom = (float) (topY + Math.sin(atan2) * spacing);
                    x_copy = (float) (leftX - Math.cos(atan2Tmp) * spacing);
                    y_copy = (float) (leftY - Math.sin(atan2Tmp) * spacing);
                    x_right = (float) (leftX + Math.cos(atan2Tmp) * spacing);
                    y_right = (float) (leftY + Math.sin(atan2Tmp) * spacing);
                    x_flip = (float) (topX - Math.cos(atan2) * spacing);
                    y_flip = (float) (topY - Math.sin(atan2) * spacing);
                } else {
                    y_bottom = 0.0F;
                    y_right = 0.0F;
                    x_flip = 0.0F;
                    x_copy = 0.0F;
                    x_right = 0.0F;
                    y_flip = 0.0F;
                    y_copy = 0.0F;
                    x_bottom = 0.0F;
                }
            } else {
                // Bottom-right and right-border flags: copy and delete straddle the extra point
                // pushed along the left-edge direction, and flip and bottom straddle the point
                // beside the left edge.
                double leftX = (cornerPoints[0] + cornerPoints[6]) / 2.0F - Math.cos(atan2) * buttonOffset;
                double leftY = (cornerPoints[1] + cornerPoints[7]) / 2.0F - Math.sin(atan2) * buttonOffset;
                double centerX = cornerPoints[8] + Math.cos(atan2Tmp) * buttonOffset;
                double centerY = cornerPoints[9] + Math.sin(atan2Tmp) * buttonOffset;
                float spacing = DensityUtil.dp2px(14.0F);
                if (zoomGroup.getScale() == 0.8F) {
                    spacing += DensityUtil.dp2px(8.0F);
                } else if (zoomGroup.getScale() >= 2.5F) {
                    spacing -= DensityUtil.dp2px(5.0F);
                } else if (zoomGroup.getScale() > 0.8F && zoomGroup.getScale() < 1.38F) {
                    spacing += DensityUtil.dp2px(8.0F) * (1.38F - zoomGroup.getScale());
                } else if (zoomGroup.getScale() > 1.38F && zoomGroup.getScale() < 2.5F) {
                    spacing -= DensityUtil.dp2px(5.0F) * (zoomGroup.getScale() - 1.38F);
                }
                x_copy = (float) (centerX - Math.cos(atan2) * spacing);
                y_copy = (float) (centerY - Math.sin(atan2) * spacing);
                x_right = (float) (centerX + Math.cos(atan2) * spacing);
                y_right = (float) (centerY + Math.sin(atan2) * spacing);
                x_flip = (float) (leftX - Math.cos(atan2Tmp) * spacing);
                y_flip = (float) (leftY - Math.sin(atan2Tmp) * spacing);
                x_bottom = (float) (leftX + Math.cos(atan2Tmp) * spacing);
                y_bottom = (float) (leftY + Math.sin(atan2Tmp) * spacing);
            }
        } else {
            // Top-left and bottom-left flags: copy and delete straddle the extra point pushed
            // along the left-edge direction, and flip and bottom straddle the point beside the
            // right edge.
            double rightX = (cornerPoints[2] + cornerPoints[4]) / 2.0F + Math.cos(atan2) * buttonOffset;
            double rightY = (cornerPoints[3] + cornerPoints[5]) / 2.0F + Math.sin(atan2) * buttonOffset;
            double centerX = cornerPoints[8] + Math.cos(atan2Tmp) * buttonOffset;
            double centerY = cornerPoints[9] + Math.sin(atan2Tmp) * buttonOffset;
            float spacing = DensityUtil.dp2px(14.0F);
            if (zoomGroup.getScale() == 0.8F) {
                spacing += DensityUtil.dp2px(8.0F);
            } else if (zoomGroup.getScale() >= 2.5F) {
                spacing -= DensityUtil.dp2px(5.0F);
            } else if (zoomGroup.getScale() > 0.8F && zoomGroup.getScale() < 1.38F) {
                spacing += DensityUtil.dp2px(8.0F) * (1.38F - zoomGroup.getScale());
            } else if (zoomGroup.getScale() > 1.38F && zoomGroup.getScale() < 2.5F) {
                spacing -= DensityUtil.dp2px(5.0F) * (zoomGroup.getScale() - 1.38F);
            }
            y_copy = (float) (centerY - Math.sin(atan2) * spacing);
            x_right = (float) (centerX + Math.cos(atan2) * spacing);
            y_right = (float) (centerY + Math.sin(atan2) * spacing);
            x_flip = (float) (rightX - Math.cos(atan2Tmp) * spacing);
            y_flip = (float) (rightY - Math.sin(atan2Tmp) * spacing);
            x_bottom = (float) (rightX + Math.cos(atan2Tmp) * spacing);
            y_bottom = (float) (rightY + Math.sin(atan2Tmp) * spacing);
            x_copy = (float) (centerX - Math.cos(atan2) * spacing);
        }

        // Each rect is its bitmap's size, centred on the computed point in view pixels, and is set
        // in the same step that draws it, so the next touch tests against the last frame drawn.
        // rotateRect goes with copyIcon and starts a move; deleteRect goes with
        // bottomRightButtonBitmap and starts a rotation.
        rotateRect.set(toViewX(x_copy) - copyIcon.getWidth() / 2.0F, toViewY(y_copy) - copyIcon.getHeight() / 2.0F, toViewX(x_copy) + copyIcon.getWidth() / 2.0F, toViewY(y_copy) + copyIcon.getHeight() / 2.0F);
        canvas.drawBitmap(copyIcon, toViewX(x_copy) - copyIcon.getWidth() / 2.0F, toViewY(y_copy) - copyIcon.getHeight() / 2.0F, this.bitmapPaint);

        deleteRect.set(toViewX(x_right) - bottomRightButtonBitmap.getWidth() / 2.0F, toViewY(y_right) - bottomRightButtonBitmap.getHeight() / 2.0F, toViewX(x_right) + bottomRightButtonBitmap.getWidth() / 2.0F, toViewY(y_right) + bottomRightButtonBitmap.getHeight() / 2.0F);
        canvas.drawBitmap(bottomRightButtonBitmap, toViewX(x_right) - bottomRightButtonBitmap.getWidth() / 2.0F, toViewY(y_right) - bottomRightButtonBitmap.getHeight() / 2.0F, this.bitmapPaint);

        //flip
        flipRect.set(toViewX(x_flip) - flipIcon.getWidth() / 2.0F, toViewY(y_flip) - flipIcon.getHeight() / 2.0F, toViewX(x_flip) + flipIcon.getWidth() / 2.0F, toViewY(y_flip) + flipIcon.getHeight() / 2.0F);
        canvas.drawBitmap(this.flipIcon, toViewX(x_flip) - flipIcon.getWidth() / 2.0F, toViewY(y_flip) - flipIcon.getHeight() / 2.0F, this.bitmapPaint);

        // bottomRightBounds goes with bottomRightIcon; a press there sets isDuplicateTapped, which
        // ends in activity.onDelete on ACTION_UP.
        bottomRightBounds.set(toViewX(x_bottom) - bottomRightIcon.getWidth() / 2.0F, toViewY(y_bottom) - bottomRightIcon.getHeight() / 2.0F, toViewX(x_bottom) + bottomRightIcon.getWidth() / 2.0F, toViewY(y_bottom) + bottomRightIcon.getHeight() / 2.0F);
        canvas.drawBitmap(this.bottomRightIcon, toViewX(x_bottom) - bottomRightIcon.getWidth() / 2.0F, toViewY(y_bottom) - bottomRightIcon.getHeight() / 2.0F, this.bitmapPaint);
    }


    /**
     * Draws edges 0-1, 3-2, 0-3 and 1-2, mapped from image units to view pixels, first with the 1
     * px borderPaint and then again with the 6 px bitmapPaint on top.
     */
    private void drawBorder(Canvas canvas, float[] cornerPoints) {
        canvas.drawLine(toViewX(cornerPoints[0]), toViewY(cornerPoints[1]), toViewX(cornerPoints[2]), toViewY(cornerPoints[3]), borderPaint);
        canvas.drawLine(toViewX(cornerPoints[6]), toViewY(cornerPoints[7]), toViewX(cornerPoints[4]), toViewY(cornerPoints[5]), borderPaint);
        canvas.drawLine(toViewX(cornerPoints[0]), toViewY(cornerPoints[1]), toViewX(cornerPoints[6]), toViewY(cornerPoints[7]), borderPaint);
        canvas.drawLine(toViewX(cornerPoints[2]), toViewY(cornerPoints[3]), toViewX(cornerPoints[4]), toViewY(cornerPoints[5]), borderPaint);
        canvas.drawLine(toViewX(cornerPoints[0]), toViewY(cornerPoints[1]), toViewX(cornerPoints[2]), toViewY(cornerPoints[3]), bitmapPaint);
        canvas.drawLine(toViewX(cornerPoints[6]), toViewY(cornerPoints[7]), toViewX(cornerPoints[4]), toViewY(cornerPoints[5]), bitmapPaint);
        canvas.drawLine(toViewX(cornerPoints[0]), toViewY(cornerPoints[1]), toViewX(cornerPoints[6]), toViewY(cornerPoints[7]), bitmapPaint);
        canvas.drawLine(toViewX(cornerPoints[2]), toViewY(cornerPoints[3]), toViewX(cornerPoints[4]), toViewY(cornerPoints[5]), bitmapPaint);
    }
    /**
     * Enables the edge handles. setHandlingView grants it to text and to graph, non-embed stickers
     * with shapeStretch, and the runnable 600 ms after a default-mode ACTION_UP recomputes it.
     */
    boolean canRotate2;
    /**
     * Icon drawn in the middle of a grabbed corner's ring, shrunk by dp2px(2) per side at load.
     */
    private Bitmap centerBitmap;
    /**
     * Marker drawn on the selected view's corners, shrunk by dp2px(2) per side at load. It is
     * drawing only; no hit rect is kept for it.
     */
    private Bitmap closeIcon;
    private boolean hasMoved;
    private boolean activeHandle;

    /**
     * Draws the single-view chrome in this order: guides when edgeAligned is set, the border, the
     * grabbed-corner ring, edge icons, corner markers and the four buttons. While drawing it also
     * writes state the touch code reads next: rotationAngle, the guide flags and snap offsets,
     * controlsVisible, canStretchSticker, canResizeSticker and the button rects.
     */
    private void drawControls(Canvas canvas) {
        // Returns before reading cornerPoints when the selection is not eligible, or absorb mode
        // is on.
        if (!absorbAllowed) return;

        // Degrees of the top edge, from -180 to 180, stored in the field for the touch code and
        // the angle label.
        rotationAngle = (float) Math.toDegrees(Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]));

        // Static flag in ImageUtil, set whenever edge guides are drawn for a single view.
        if (edgeAligned) {
            ImageUtil.alignGuideShown = true;

            float tolerance = DensityUtil.dpToPx(0.5f);
            float angle2 = rotationAngle;
            // 按旋转角度确定起始角点
            int angle = 0;
            // Picks which stored corner acts as the start for this rotation, so cornerIndex refers
            // to corners shifted by whole quarter turns. Example: 120 degrees gives 6, so
            // cornerIndex 0 reads indices 6 and 7 and cornerIndex 2 wraps to 0 and 1. Exactly 180
            // matches no range and keeps 0.
            if (90 <= angle2 && angle2 < 180) {
                angle = 6;
            } else if (-180 <= angle2 && angle2 < -90) {
                angle = 4;
            } else if (-90 <= angle2 && angle2 < 0) {
                angle = 2;
            } else if (0 <= angle2 && angle2 < 90) {
                angle = 0;
            }
            // For each of the four corners, every other view is checked. cornerIndex 0 and 4
            // compare y, and 2 and 6 compare x.
            for (int cornerIndex = 0; cornerIndex < 8; cornerIndex = cornerIndex + 2) {
                float cornerX = cornerPoints[(cornerIndex + angle) % 8];
                float cornerY = cornerPoints[(cornerIndex + 1 + angle) % 8];
                for (int i1 = 0; i1 < viewList.size(); i1++) {
                    // View does not override equals, so this is an identity check that skips the
                    // selected view itself.
                    if (!viewList.get(i1).equals(selectedView)) {
                        float[] points;
                        if (viewList.get(i1) instanceof StickerView) {
                            points = ((StickerView) viewList.get(i1)).getPoints();
                        } else if (viewList.get(i1) instanceof StickerTextView) {
                            points = ((StickerTextView) viewList.get(i1)).getPoints();
                        } else if (viewList.get(i1) instanceof VideoTextureView) {
                            points = ((VideoTextureView) viewList.get(i1)).getCornerPoints();
                        } else {
                            continue;
                        }
                        // The other view's start index is chosen the same way from its own
                        // top-edge angle, so the corners of both views are compared in matching
                        // positions.
                        float angle3 = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
                        int angle1 = 0;
                        if (90 <= angle3 && angle3 < 180) {
                            angle1 = 6;
                        } else if (-180 <= angle3 && angle3 < -90) {
                            angle1 = 4;
                        } else if (-90 <= angle3 && angle3 < 0) {
                            angle1 = 2;
                        } else if (0 <= angle3 && angle3 < 90) {
                            angle1 = 0;
                        }

                        // A y match, within the dpToPx(0.5) tolerance, against the other view's
                        // start corner or its opposite corner draws a dashed line across the view
                        // at the selected view's top-most y and records the snap. Example with a
                        // tolerance of 1: other y 100 and selected y 100.3 match, and a snap of
                        // -0.3 is applied on ACTION_UP.
                        if (cornerIndex == 0) {
                            if (points[(angle1 + 1) % 8] - tolerance <= cornerY && cornerY <= points[(angle1 + 1) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float min = Math.min(cornerPoints[1], cornerPoints[3]);
                                min = Math.min(min, Math.min(cornerPoints[5], cornerPoints[7]));
                                float lineYPos = toViewY(min);
                                canvas.drawLine(0, lineYPos, getWidth(), lineYPos, guidePaint);
                                guideMinYVisible = true;
                                guideMinYAlpha = 1.0f;
                                guideMinYSnap = points[(angle1 + 1) % 8] - cornerY;
                                moveView(0, 0);
                            } else if (points[(angle1 + 5) % 8] - tolerance <= cornerY && cornerY <= points[(angle1 + 5) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float min = Math.min(cornerPoints[1], cornerPoints[3]);
                                min = Math.min(min, Math.min(cornerPoints[5], cornerPoints[7]));
                                float lineYPos = toViewY(min);
                                canvas.drawLine(0, lineYPos, getWidth(), lineYPos, guidePaint);
                                guideMinYAltVisible = true;
                                guideMinYAlpha = 1.0f;
                                guideMinYSnap = points[(angle1 + 5) % 8] - cornerY;
                                moveView(0, 0);
                            } else {
                                guideMinYVisible = false;
                                guideMinYAltVisible = false;
                            }
                        } else if (cornerIndex == 4) {
                            // cornerIndex 4 is the corner opposite the start; a y match here draws
                            // the line at the selected view's bottom-most y and sets the max-y
                            // snap.
                            if (points[(angle1 + 1) % 8] - tolerance <= cornerY && cornerY <= points[(angle1 + 1) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float max = Math.max(cornerPoints[1], cornerPoints[3]);
                                max = Math.max(max, Math.max(cornerPoints[5], cornerPoints[7]));
                                float lineYePos = toViewY(max);
                                canvas.drawLine(0, lineYePos, getWidth(), lineYePos, guidePaint);
                                guideMaxYVisible = true;
                                guideMaxYAlpha = 1.0f;
                                guideMaxYSnap = points[(angle1 + 1) % 8] - cornerY;
                                moveView(0, 0);
                            } else if (points[(angle1 + 5) % 8] - tolerance <= cornerY && cornerY <= points[(angle1 + 5) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float max = Math.max(cornerPoints[1], cornerPoints[3]);
                                max = Math.max(max, Math.max(cornerPoints[5], cornerPoints[7]));
                                float lineYePos = toViewY(max);
                                canvas.drawLine(0, lineYePos, getWidth(), lineYePos, guidePaint);
                                guideMaxYAltVisible = true;
                                guideMaxYAlpha = 1.0f;
                                guideMaxYSnap = points[(angle1 + 5) % 8] - cornerY;
                                moveView(0, 0);
                            } else {
                                guideMaxYVisible = false;
                                guideMaxYAltVisible = false;
                            }
                        } else if (cornerIndex == 2) {
                            // cornerIndex 2 compares x with the other view's x at start+2 and
                            // start+6, and a match draws a vertical line at the selected view's
                            // right-most x.
                            if (points[(angle1 + 2) % 8] - tolerance <= cornerX && cornerX <= points[(angle1 + 2) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float max = Math.max(cornerPoints[0], cornerPoints[2]);
                                max = Math.max(max, Math.max(cornerPoints[4], cornerPoints[6]));
                                float lineXPos = toViewX(max);
                                canvas.drawLine(lineXPos, 0, lineXPos, getHeight(), guidePaint);
                                guideMaxXVisible = true;
                                guideMaxXAlpha = 1.0f;
                                guideMaxXSnap = points[(angle1 + 2) % 8] - cornerX;
                                moveView(0, 0);
                            } else if (points[(angle1 + 6) % 8] - tolerance <= cornerX && cornerX <= points[(angle1 + 6) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float max = Math.max(cornerPoints[0], cornerPoints[2]);
                                max = Math.max(max, Math.max(cornerPoints[4], cornerPoints[6]));
                                float lineXPos = toViewX(max);
                                canvas.drawLine(lineXPos, 0, lineXPos, getHeight(), guidePaint);
                                guideMaxXAltVisible = true;
                                guideMaxXAlpha = 1.0f;
                                guideMaxXSnap = points[(angle1 + 6) % 8] - cornerX;
                                moveView(0, 0);
                            } else {
                                guideMaxXVisible = false;
                                guideMaxXAltVisible = false;
                            }
                        } else if (cornerIndex == 6) {
                            // cornerIndex 6 runs the same x test, but a match draws the line at
                            // the left-most x and sets the min-x snap.
                            if (points[(angle1 + 2) % 8] - tolerance <= cornerX && cornerX <= points[(angle1 + 2) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float min = Math.min(cornerPoints[0], cornerPoints[2]);
                                min = Math.min(min, Math.min(cornerPoints[4], cornerPoints[6]));
                                float lineXPos = toViewX(min);
                                canvas.drawLine(lineXPos, 0, lineXPos, getHeight(), guidePaint);
                                guideMinXVisible = true;
                                guideMinXAlpha = 1.0f;
                                guideMinXSnap = points[(angle1 + 2) % 8] - cornerX;
                                moveView(0, 0);
                            } else if (points[(angle1 + 6) % 8] - tolerance <= cornerX && cornerX <= points[(angle1 + 6) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float min = Math.min(cornerPoints[0], cornerPoints[2]);
                                min = Math.min(min, Math.min(cornerPoints[4], cornerPoints[6]));
                                float lineXPos = toViewX(min);
                                canvas.drawLine(lineXPos, 0, lineXPos, getHeight(), guidePaint);
                                guideMinXAltVisible = true;
                                guideMinXAlpha = 1.0f;
                                guideMinXSnap = points[(angle1 + 6) % 8] - cornerX;
                                moveView(0, 0);
                            } else {
                                guideMinXVisible = false;
                                guideMinXAltVisible = false;
                            }
                        }
                    }

                }
            }

            // Centre alignment: when another view's average x or y is within 2 units of the
            // selected view's, draws that view's midline. For x this runs from the top-edge
            // midpoint to the bottom-edge midpoint; for y from the left-edge midpoint to the
            // right-edge midpoint.
            for (int cornerIndex = 0; cornerIndex < 8; cornerIndex = cornerIndex + 2) {
                for (int i1 = 0; i1 < viewList.size(); i1++) {
                    if (!viewList.get(i1).equals(selectedView)) {
                        float[] points;
                        if (viewList.get(i1) instanceof StickerView) {
                            points = ((StickerView) viewList.get(i1)).getPoints();
                        } else if (viewList.get(i1) instanceof StickerTextView) {
                            points = ((StickerTextView) viewList.get(i1)).getPoints();
                        } else if (viewList.get(i1) instanceof VideoTextureView) {
                            points = ((VideoTextureView) viewList.get(i1)).getCornerPoints();
                        } else {
                            continue;
                        }

                        if (isSameCenterX(points, cornerPoints)) {
                            float line1X = toViewX((points[0] + points[2]) / 2);
                            float line1Y = toViewY((points[1] + points[3]) / 2);
                            float line2X = toViewX((points[4] + points[6]) / 2);
                            float line2Y = toViewY((points[5] + points[7]) / 2);
                            canvas.drawLine(line1X, line1Y, line2X, line2Y, guidePaint);
                        }
                        if (isSameCenterY(points, cornerPoints)) {
                            float line3X = toViewX((points[0] + points[6]) / 2);
                            float line3Y = toViewY((points[1] + points[7]) / 2);
                            float line4X = toViewX((points[2] + points[4]) / 2);
                            float line4Y = toViewY((points[3] + points[5]) / 2);
                            canvas.drawLine(line3X, line3Y, line4X, line4Y, guidePaint);
                        }
                    }
                }
            }

            // Draws both midlines of any other view whose centre lies within 2 units of the
            // selected view's corner 0.
            for (int cornerIndex = 0; cornerIndex < 8; cornerIndex = cornerIndex + 2) {
                for (int i1 = 0; i1 < viewList.size(); i1++) {
                    if (!viewList.get(i1).equals(selectedView)) {
                        float[] points;

                        if (viewList.get(i1) instanceof StickerView) {
                            points = ((StickerView) viewList.get(i1)).getPoints();
                        } else if (viewList.get(i1) instanceof StickerTextView) {
                            points = ((StickerTextView) viewList.get(i1)).getPoints();
                        } else if (viewList.get(i1) instanceof VideoTextureView) {
                            points = ((VideoTextureView) viewList.get(i1)).getCornerPoints();
                        } else {
                            continue;
                        }

                        float centerX = (points[0] + points[2] + points[4] + points[6]) / 4;
                        float centerY = (points[1] + points[3] + points[5] + points[7]) / 4;
                        if (Math.abs(centerX - cornerPoints[0]) <= 2 && Math.abs(centerY - cornerPoints[1]) <= 2) {


                            float line1X = toViewX((points[0] + points[2]) / 2);
                            float line1Y = toViewY((points[1] + points[3]) / 2);
                            float line2X = toViewX((points[4] + points[6]) / 2);
                            float line2Y = toViewY((points[5] + points[7]) / 2);
                            canvas.drawLine(line1X, line1Y, line2X, line2Y, guidePaint);

                            float line3X = toViewX((points[0] + points[6]) / 2);
                            float line3Y = toViewY((points[1] + points[7]) / 2);
                            float line4X = toViewX((points[2] + points[4]) / 2);
                            float line4Y = toViewY((points[3] + points[5]) / 2);
                            canvas.drawLine(line3X, line3Y, line4X, line4Y, guidePaint);
                        }

                    }
                }
            }

            // Solid lines through the middle of this view while a centred drag is flagged.
            // setPathEffect(null) also leaves guidePaint solid for later users until a dashed
            // guide sets the effect again.
            if (centerVertical) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), guidePaint);
            }
            if (centerHorizontal) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, guidePaint);
            }
        }
        // The border is drawn with or without edge alignment, before any visibility check.
        drawBorder(canvas, cornerPoints);

        // Controls are hidden only when the selected view belongs to a group of two or more;
        // otherwise the handles and buttons below follow.
        controlsVisible = true;
        if (groupBean != null && groupBean.getChosenViewSet().size() > 1) {
            if (!groupBean.getChosenViewSet().contains(selectedView)) {
                controlsVisible = true;
            } else if (groupBean.getChosenViewSet().contains(selectedView)) {
                controlsVisible = false;
            }
        }
        if (controlsVisible) {
            // Grabbed-corner feedback: a filled circle of dpToPx(35) and an outline of dpToPx(36)
            // centred on the corner, with centerBitmap in the middle.
            if (isHandleHit) {
                circlePaint.setColor(Color.parseColor("#40ffffff"));
                circlePaint.setStyle(Paint.Style.FILL);
                float radius = DensityUtil.dpToPx(35);
                canvas.drawCircle(toViewX(cornerPoints[centerXIndex]), toViewY(cornerPoints[centerYIndex]),
                        radius, circlePaint);
                circlePaint.setColor(Color.parseColor("#40000000"));
                circlePaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(toViewX(cornerPoints[centerXIndex]), toViewY(cornerPoints[centerYIndex]),
                        DensityUtil.dpToPx(36), circlePaint);
                canvas.drawBitmap(centerBitmap, toViewX(cornerPoints[centerXIndex]) - (centerBitmap.getWidth() / 2f),
                        toViewY(cornerPoints[centerYIndex]) - (centerBitmap.getHeight() / 2f), bitmapPaint);
            }
            // canRotate is cleared during transforms, so everything in this block disappears while
            // a finger is moving the view.
            if (selectedView != null && selectedView.isEnabled() && canRotate) {
                if (canRotate2) {
                    // Graph stickers get edge icons only when the 0-2 diagonal exceeds dpToPx(40)
                    // in image units and isShapeStretch is true. Each pair of sides gets its
                    // icons, and its flag, only when that side is longer on screen than 1.5 times
                    // the borderBitmap width.
                    if (selectedView instanceof StickerView && ((StickerView) selectedView).isFromGraph()) {
                        float distance_ = (float) Math.sqrt(Math.pow(cornerPoints[4] - cornerPoints[0], 2) +
                                Math.pow(cornerPoints[5] - cornerPoints[1], 2));
                        if (distance_ > DensityUtil.dpToPx(40)) {
                            if (((StickerView) selectedView).isShapeStretch()) {
                                float Dist_1 = (float) Math.sqrt(Math.pow(toViewX(cornerPoints[2]) - toViewX(cornerPoints[0]), 2) +
                                        Math.pow(toViewY(cornerPoints[3]) - toViewY(cornerPoints[1]), 2));
                                if (Dist_1 > borderBitmap.getWidth() * 1.5f) {
                                    drawRotateIcon(canvas, cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3]);
                                    drawRotateIcon(canvas, cornerPoints[4], cornerPoints[5], cornerPoints[6], cornerPoints[7]);
                                    canStretchSticker = true;
                                } else {
                                    canStretchSticker = false;
                                }
                                float Dist_2 = (float) Math.sqrt(Math.pow(toViewX(cornerPoints[6]) - toViewX(cornerPoints[0]), 2) +
                                        Math.pow(toViewY(cornerPoints[7]) - toViewY(cornerPoints[1]), 2));
                                if (Dist_2 > borderBitmap.getWidth() * 1.5f) {
                                    drawRotateIcon(canvas, cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5]);
                                    drawRotateIcon(canvas, cornerPoints[6], cornerPoints[7], cornerPoints[0], cornerPoints[1]);
                                    canResizeSticker = true;
                                } else {
                                    canResizeSticker = false;
                                }
                            }

                        }
                    }

                    // Text always allows both edge resizes and shows a single edge icon, on the
                    // right edge from corner 1 to corner 2.
                    if (selectedView instanceof StickerTextView) {
                        canResizeSticker = true;
                        canStretchSticker = true;
                        float Dist_3 = (float) Math.sqrt(Math.pow(toViewX(cornerPoints[6]) - toViewX(cornerPoints[0]), 2) +
                                Math.pow(toViewY(cornerPoints[7]) - toViewY(cornerPoints[1]), 2));
                        if (Dist_3 < borderBitmap.getWidth() * 1.5f) {
                            drawRotateIcon(canvas, cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5]);
                        } else {
                            drawRotateIcon(canvas, cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5]);
                        }
                    }
                }
                // Corner markers: a text box with a short left edge shows only corner 0, and
                // another view with a 0-2 diagonal under dpToPx(20) shows only corner 2; otherwise
                // all four corners are marked.
                if (selectedView instanceof StickerTextView) {
                    float distance = (float) Math.sqrt(Math.pow(toViewX(cornerPoints[6]) - toViewX(cornerPoints[0]), 2)
                            + Math.pow(toViewY(cornerPoints[7]) - toViewY(cornerPoints[1]), 2));
                    if (distance < borderBitmap.getWidth() * 1.5f) {
                        canvas.drawBitmap(closeIcon, toViewX(cornerPoints[0]) - (closeIcon.getWidth() / 2f),
                                toViewY(cornerPoints[1]) - (closeIcon.getHeight() / 2f), bitmapPaint);
                    } else {
                        canvas.drawBitmap(closeIcon, toViewX(cornerPoints[0]) - (closeIcon.getWidth() / 2f),
                                toViewY(cornerPoints[1]) - (closeIcon.getHeight() / 2f), bitmapPaint);
                        canvas.drawBitmap(closeIcon, toViewX(cornerPoints[6]) - (closeIcon.getWidth() / 2f),
                                toViewY(cornerPoints[7]) - (closeIcon.getHeight() / 2f), bitmapPaint);
                        canvas.drawBitmap(closeIcon, toViewX(cornerPoints[4]) - (closeIcon.getWidth() / 2f),
                                toViewY(cornerPoints[5]) - (closeIcon.getHeight() / 2f), bitmapPaint);
                        canvas.drawBitmap(closeIcon, toViewX(cornerPoints[2]) - (closeIcon.getWidth() / 2f),
                                toViewY(cornerPoints[3]) - (closeIcon.getHeight() / 2f), bitmapPaint);
                    }
                } else {
                    float distance = (float) Math.sqrt(Math.pow(cornerPoints[4] - cornerPoints[0], 2) + Math.pow(cornerPoints[5] - cornerPoints[1], 2));
                    if (distance < DensityUtil.dpToPx(20)) {
                        canvas.drawBitmap(closeIcon, toViewX(cornerPoints[4]) - (closeIcon.getWidth() / 2f),
                                toViewY(cornerPoints[5]) - (closeIcon.getHeight() / 2f), bitmapPaint);
                    } else {
                        canvas.drawBitmap(closeIcon, toViewX(cornerPoints[0]) - (closeIcon.getWidth() / 2f),
                                toViewY(cornerPoints[1]) - (closeIcon.getHeight() / 2f), bitmapPaint);
                        canvas.drawBitmap(closeIcon, toViewX(cornerPoints[6]) - (closeIcon.getWidth() / 2f),
                                toViewY(cornerPoints[7]) - (closeIcon.getHeight() / 2f), bitmapPaint);
                        canvas.drawBitmap(closeIcon, toViewX(cornerPoints[4]) - (closeIcon.getWidth() / 2f),
                                toViewY(cornerPoints[5]) - (closeIcon.getHeight() / 2f), bitmapPaint);
                        canvas.drawBitmap(closeIcon, toViewX(cornerPoints[2]) - (closeIcon.getWidth() / 2f),
                                toViewY(cornerPoints[3]) - (closeIcon.getHeight() / 2f), bitmapPaint);
                    }
                }
                // Placement zone: b is dpToPx(20), and the far limits come from the ratio frame's
                // size. Each branch tests all eight coordinates against b or a far limit; the
                // first that matches sets exactly one flag, and anything unmatched counts as
                // centre.
                int b = DensityUtil.dpToPx(20);
                int width = activity.getRatioFrameLayout().getWidth();
                int height = activity.getRatioFrameLayout().getHeight();

                // 根据四个角点相对画布边缘的位置决定按钮的摆放方式
                boolean isPositionTopLeft = false;
                boolean isPositionTopRight = false;
                boolean isPositionBottomRight = false;
                boolean isPositionBottomLeft = false;
                boolean isPositionCenter = false;
                boolean isPositionRightBorder = false;
                boolean isPositionBottomBorder = false;
                boolean isPositionLeftBorder = false;
                boolean isPositionTopBorder = false;

                if (cornerPoints[0] < b && cornerPoints[1] < b && cornerPoints[2] < width - b && cornerPoints[3] < b && cornerPoints[4] < width - b && cornerPoints[5] < height - b && cornerPoints[6] < b && cornerPoints[7] < height - b) {
                    isPositionTopLeft = true;
                    isPositionTopRight = false;
                    isPositionBottomRight = false;
                    isPositionBottomLeft = false;
                    isPositionCenter = false;
                    isPositionRightBorder = false;
                    isPositionBottomBorder = false;
                    isPositionLeftBorder = false;
                    isPositionTopBorder = false;
                } else if ((cornerPoints[0] > b && cornerPoints[1] < b && cornerPoints[2] < width - b && cornerPoints[3] < b && cornerPoints[4] < width - b && cornerPoints[5] < height - b && cornerPoints[6] > b && cornerPoints[7] < height - b)) {
                    isPositionTopLeft = false;
                    isPositionTopRight = true;
                    isPositionBottomRight = false;
                    isPositionBottomLeft = false;
                    isPositionCenter = false;
                    isPositionRightBorder = false;
                    isPositionBottomBorder = false;
                    isPositionLeftBorder = false;
                    isPositionTopBorder = false;
                } else if (cornerPoints[0] > b && cornerPoints[1] < b && cornerPoints[2] > width - b && cornerPoints[3] < b && cornerPoints[4] > width - b && cornerPoints[5] < height - b && cornerPoints[6] > b && cornerPoints[7] < height - b) {
                    isPositionTopLeft = false;
                    isPositionTopRight = false;
                    isPositionBottomRight = true;
                    isPositionBottomLeft = false;
                    isPositionCenter = false;
                    isPositionRightBorder = false;
                    isPositionBottomBorder = false;
                    isPositionLeftBorder = false;
                    isPositionTopBorder = false;
                } else if ((cornerPoints[0] < b && cornerPoints[1] > b && cornerPoints[2] < width - b && cornerPoints[3] > b && cornerPoints[4] < width - b && cornerPoints[5] < height - b && cornerPoints[6] < b && cornerPoints[7] < height - b)) {
                    isPositionTopLeft = false;
                    isPositionTopRight = false;
                    isPositionBottomRight = false;
                    isPositionBottomLeft = true;
                    isPositionCenter = false;
                    isPositionRightBorder = false;
                    isPositionBottomBorder = false;
                    isPositionLeftBorder = false;
                    isPositionTopBorder = false;
                } else if (cornerPoints[0] > b && cornerPoints[1] > b && cornerPoints[2] < width - b && cornerPoints[3] > b && cornerPoints[4] < width - b && cornerPoints[5] < height - b && cornerPoints[6] > b && cornerPoints[7] < height - b) {
                    isPositionTopLeft = false;
                    isPositionTopRight = false;
                    isPositionBottomRight = false;
                    isPositionBottomLeft = false;
                    isPositionCenter = true;
                    isPositionRightBorder = false;
                    isPositionBottomBorder = false;
                    isPositionLeftBorder = false;
                    isPositionTopBorder = false;
                } else if ((cornerPoints[0] > b && cornerPoints[1] > b && cornerPoints[2] > width - b && cornerPoints[3] > b && cornerPoints[4] > width - b && cornerPoints[5] < height - b && cornerPoints[6] > b && cornerPoints[7] < height - b)) {
                    isPositionTopLeft = false;
                    isPositionTopRight = false;
                    isPositionBottomRight = false;
                    isPositionBottomLeft = false;
                    isPositionCenter = false;
                    isPositionRightBorder = true;
                    isPositionBottomBorder = false;
                    isPositionLeftBorder = false;
                    isPositionTopBorder = false;
                } else if ((cornerPoints[0] < b && cornerPoints[1] > b && cornerPoints[2] < width - b && cornerPoints[3] > b && cornerPoints[4] < width - b && cornerPoints[5] > height - b && cornerPoints[6] < b && cornerPoints[7] > height - b)) {
                    isPositionTopLeft = false;
                    isPositionTopRight = false;
                    isPositionBottomRight = false;
                    isPositionBottomLeft = false;
                    isPositionCenter = false;
                    isPositionRightBorder = false;
                    isPositionBottomBorder = true;
                    isPositionLeftBorder = false;
                    isPositionTopBorder = false;
                } else if ((cornerPoints[0] > b && cornerPoints[1] > b && cornerPoints[2] < width - b && cornerPoints[3] > b && cornerPoints[4] < width - b && cornerPoints[5] > height - b && cornerPoints[6] > b && cornerPoints[7] > height - b)) {
                    isPositionTopLeft = false;
                    isPositionTopRight = false;
                    isPositionBottomRight = false;
                    isPositionBottomLeft = false;
                    isPositionCenter = false;
                    isPositionRightBorder = false;
                    isPositionBottomBorder = false;
                    isPositionLeftBorder = true;
                    isPositionTopBorder = false;
                } else if ((cornerPoints[0] > b && cornerPoints[1] > b && cornerPoints[2] > width - b && cornerPoints[3] > b && cornerPoints[4] > width - b && cornerPoints[5] > height - b && cornerPoints[6] > b && cornerPoints[7] > height - b)) {
                    isPositionTopLeft = false;
                    isPositionTopRight = false;
                    isPositionBottomRight = false;
                    isPositionBottomLeft = false;
                    isPositionCenter = false;
                    isPositionRightBorder = false;
                    isPositionBottomBorder = false;
                    isPositionLeftBorder = false;
                    isPositionTopBorder = true;
                } else {
                    isPositionTopLeft = false;
                    isPositionTopRight = false;
                    isPositionBottomRight = false;
                    isPositionBottomLeft = false;
                    isPositionCenter = true;
                    isPositionRightBorder = false;
                    isPositionBottomBorder = false;
                    isPositionLeftBorder = false;
                    isPositionTopBorder = false;
                }
                // The centre zone uses the default layout: copy and delete straddle the extra
                // point pushed along the left-edge direction, and flip and bottom straddle a point
                // pushed out beyond the top edge's midpoint.
                if (isPositionCenter) {
                    float distance = this.aspectRatio > 2.05f ? DensityUtil.dpToPx(22) : this.aspectRatio > 1.9f && this.aspectRatio <= 2.05f ?
                            DensityUtil.dpToPx(25) : DensityUtil.dpToPx(28);
                    if (zoomGroup.getScale() != 0.8f) {
                        if (zoomGroup.getScale() >= 2.5f) {
                            distance = distance - DensityUtil.dpToPx(10);
                        }

                        if (zoomGroup.getScale() > 0.8f && zoomGroup.getScale() < 1.38f) {
                            distance = distance + DensityUtil.dpToPx(15) * (1.38f - zoomGroup.getScale());
                        }

                        if (zoomGroup.getScale() > 1.38f && zoomGroup.getScale() < 2.5f) {
                            distance = distance - DensityUtil.dpToPx(10) * (zoomGroup.getScale() - 1.38f);
                        }
                    } else {
                        distance = distance + DensityUtil.dpToPx(15);
                    }

                    boolean isMirror = false;
                    if (selectedView instanceof StickerView) {
                        isMirror = ((StickerView) selectedView).getIsMirror();
                    }

                    // baseAngle is the left-edge direction (corner 1 to 2 when mirrored) and
                    // sideAngle the top-edge direction (reversed when mirrored), so the positions
                    // turn with the view.
                    double baseAngle;
                    if (isMirror) {
                        baseAngle = Math.atan2(cornerPoints[5] - cornerPoints[3], cornerPoints[4] - cornerPoints[2]);
                    } else {
                        baseAngle = Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
                    }
                    double y1 = cornerPoints[9] + distance * Math.sin(baseAngle);
                    double x1 = cornerPoints[8] + distance * Math.cos(baseAngle);

                    float size = DensityUtil.dpToPx(14);
                    if (zoomGroup.getScale() != 0.8f) {
                        if (zoomGroup.getScale() >= 2.5f) {
                            size = size - DensityUtil.dpToPx(5);
                        }

                        if (zoomGroup.getScale() > 0.8f && zoomGroup.getScale() < 1.38f) {
                            size = size + DensityUtil.dpToPx(8) * (1.38f - zoomGroup.getScale());
                        }

                        if (zoomGroup.getScale() > 1.38f && zoomGroup.getScale() < 2.5f) {
                            size = size - DensityUtil.dpToPx(5) * (zoomGroup.getScale() - 1.38f);
                        }
                    } else {
                        size = size + DensityUtil.dpToPx(8);
                    }
                    double sideAngle;
                    if (isMirror) {
                        sideAngle = Math.atan2(cornerPoints[1] - cornerPoints[3], cornerPoints[0] - cornerPoints[2]);
                    } else {
                        sideAngle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                    }
                    // x11 steps back one size along the top-edge direction, and x2 steps forward
                    // twice that from x11, so the two buttons sit symmetrically about the pushed
                    // point.
                    float x11 = (float) (x1 - size * Math.cos(sideAngle));
                    float y11 = (float) (y1 - size * Math.sin(sideAngle));

                    float x2 = (float) (x11 + size * Math.cos(sideAngle) * 2);
                    float y2 = (float) (y11 + size * Math.sin(sideAngle) * 2);

                    rotateRect.set(toViewX(x11) - (copyIcon.getWidth() / 2f),
                            toViewY(y11) - (copyIcon.getHeight() / 2f),
                            toViewX(x11) + (copyIcon.getWidth() / 2f),
                            toViewY(y11) + (copyIcon.getHeight() / 2f));

                    canvas.drawBitmap(copyIcon, toViewX(x11) - (copyIcon.getWidth() / 2f), toViewY(y11) - (copyIcon.getHeight() / 2f),
                            bitmapPaint);

                    deleteRect.set(toViewX(x2) - (bottomRightButtonBitmap.getWidth() / 2f),
                            toViewY(y2) - (bottomRightButtonBitmap.getHeight() / 2f),
                            toViewX(x2) + (bottomRightButtonBitmap.getWidth() / 2f),
                            toViewY(y2) + (bottomRightButtonBitmap.getHeight() / 2f));

                    canvas.drawBitmap(bottomRightButtonBitmap, toViewX(x2) - (bottomRightButtonBitmap.getWidth() / 2f),
                            toViewY(y2) - (bottomRightButtonBitmap.getHeight() / 2f), bitmapPaint);

                    distance = this.aspectRatio > 2.05f ? DensityUtil.dpToPx(22) : this.aspectRatio > 1.9f && this.aspectRatio <= 2.05f ?
                            DensityUtil.dpToPx(25) : DensityUtil.dpToPx(28);
                    if (zoomGroup.getScale() != 0.8f) {
                        if (zoomGroup.getScale() >= 2.5f) {
                            distance = distance - DensityUtil.dpToPx(10);
                        }

                        if (zoomGroup.getScale() > 0.8f && zoomGroup.getScale() < 1.38f) {
                            distance = distance + DensityUtil.dpToPx(15) * (1.38f - zoomGroup.getScale());
                        }

                        if (zoomGroup.getScale() > 1.38f && zoomGroup.getScale() < 2.5f) {
                            distance = distance - DensityUtil.dpToPx(10) * (zoomGroup.getScale() - 1.38f);
                        }
                    } else {
                        distance = distance + DensityUtil.dpToPx(15);
                    }

                    // Subtracting along the left-edge direction pushes the point out beyond the
                    // top edge. Example: an unrotated view has a baseAngle of 90 degrees, so midY
                    // is the top edge's y minus distance.
                    double midX = ((cornerPoints[0] + cornerPoints[2]) / 2) - (distance * Math.cos(baseAngle));
                    double midY = ((cornerPoints[1] + cornerPoints[3]) / 2) - (distance * Math.sin(baseAngle));

                    size = DensityUtil.dpToPx(14);
                    if (zoomGroup.getScale() != 0.8f) {
                        if (zoomGroup.getScale() >= 2.5f) {
                            size = size - DensityUtil.dpToPx(5);
                        }

                        if (zoomGroup.getScale() > 0.8f && zoomGroup.getScale() < 1.38f) {
                            size = size + DensityUtil.dpToPx(8) * (1.38f - zoomGroup.getScale());
                        }

                        if (zoomGroup.getScale() > 1.38f && zoomGroup.getScale() < 2.5f) {
                            size = size - DensityUtil.dpToPx(5) * (zoomGroup.getScale() - 1.38f);
                        }
                    } else {
                        size = size + DensityUtil.dpToPx(8);
                    }

                    if (isMirror) {
                        sideAngle = Math.atan2(cornerPoints[1] - cornerPoints[3], cornerPoints[0] - cornerPoints[2]);
                    } else {
                        sideAngle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                    }

                    float x3 = (float) (midX - size * Math.cos(sideAngle));
                    float y3 = (float) (midY - size * Math.sin(sideAngle));
                    flipRect.set(toViewX(x3) - (flipIcon.getWidth() / 2f),
                            toViewY(y3) - (flipIcon.getHeight() / 2f),
                            toViewX(x3) + (flipIcon.getWidth() / 2f),
                            toViewY(y3) + (flipIcon.getHeight() / 2f));
                    canvas.drawBitmap(flipIcon, toViewX(x3) - (flipIcon.getWidth() / 2f), toViewY(y3) - (flipIcon.getHeight() / 2f),
                            bitmapPaint);

                    float x4 = (float) (midX + size * Math.cos(sideAngle));
                    float y4 = (float) (midY + size * Math.sin(sideAngle));

                    bottomRightBounds.set(toViewX(x4) - (bottomRightIcon.getWidth() / 2f),
                            toViewY(y4) - (bottomRightIcon.getHeight() / 2f),
                            toViewX(x4) + (bottomRightIcon.getWidth() / 2f),
                            toViewY(y4) + (bottomRightIcon.getHeight() / 2f));

                    canvas.drawBitmap(bottomRightIcon, toViewX(x4) - (bottomRightIcon.getWidth() / 2f),
                            toViewY(y4) - (bottomRightIcon.getHeight() / 2f), bitmapPaint);
                } else {
                    // Every zone except the centre goes to drawButtons, with the nine flags in
                    // declaration order.
                    drawButtons(canvas, isPositionTopLeft, isPositionTopRight, isPositionBottomRight, isPositionBottomLeft, isPositionCenter, isPositionRightBorder, isPositionBottomBorder, isPositionLeftBorder, isPositionTopBorder);
                }

            }
        }
    }
    private float centerX, centerY;

    /**
     * Group counterpart of drawControls. It computes guides for the group's axis-aligned rect
     * against views outside the group, then draws the selected member's border, corner ring, icons
     * and buttons as in single mode. It stores no snap offsets or guide flags, so a group drag
     * never snaps on ACTION_UP.
     */
    private void drawGroupControls(Canvas canvas) {
        // The group id is read from the members, and the last member decides it. If none is found
        // the id stays -1, and views whose id is -1 are then skipped as if they belonged to the
        // group.
        long groupId = -1L;
        if (groupBean != null) {
            for (int i = 0; i < groupBean.getChosenViewSet().size(); i++) {
                View childAt = (View) groupBean.getChosenViewSet().get(i);
                if (childAt instanceof StickerView) {
                    groupId = ((StickerView) childAt).getGroupId();
                } else if (childAt instanceof StickerTextView) {
                    groupId = ((StickerTextView) childAt).getGroupId();
                } else if (childAt instanceof VideoTextureView) {
                    groupId = ((VideoTextureView) childAt).getGroupId();
                }
            }
        }

        float left = groupBean.getRectF().left;
        float top = groupBean.getRectF().top;
        float right = groupBean.getRectF().right;
        float bottom = groupBean.getRectF().bottom;
        // The rect's corners in border order. When right is at or beyond left the top edge is
        // horizontal, so the angle is 0 and type stays 0.
        float[] points = new float[]{left, top, right, top, right, bottom, left, bottom};
        // Overwrites rotationAngle with the group rect's angle; the touch code reads this value.
        rotationAngle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
        if (edgeAligned) {
            ImageUtil.alignGuideVisible = true;
            float offset = DensityUtil.dp2px(.5f);
            int type = 0;
            if (90 <= rotationAngle && rotationAngle < 180) {
                type = 6;
            } else if (-180 <= rotationAngle && rotationAngle < -90) {
                type = 4;
            } else if (-90 <= rotationAngle && rotationAngle < 0) {
                type = 2;
            }
            // Same edge tests as drawControls, but a match only draws the dashed line and moves on
            // to the next view.
            for (int i = 0; i < 8; i = i + 2) {
                float selectedCenterX = points[(type + i) % 8];
                float selectedCenterY = points[(type + i + 1) % 8];
                for (int k = 0; k < viewList.size(); k++) {
                    float[] calculatePoints;
                    if (viewList.get(k) instanceof StickerView) {
                        if (((StickerView) viewList.get(k)).getGroupId() == groupId) {
                            continue;
                        }
                        calculatePoints = ((StickerView) viewList.get(k)).getPoints();
                    } else if (viewList.get(k) instanceof StickerTextView) {
                        if (((StickerTextView) viewList.get(k)).getGroupId() == groupId) {
                            continue;
                        }
                        calculatePoints = ((StickerTextView) viewList.get(k)).getPoints();
                    } else if (viewList.get(k) instanceof VideoTextureView) {
                        if (((VideoTextureView) viewList.get(k)).getGroupId() == groupId) {
                            continue;
                        }
                        calculatePoints = ((VideoTextureView) viewList.get(k)).getCornerPoints();
                    } else {
                        continue;
                    }
                    float otherAngle = (float) Math.toDegrees(Math.atan2(calculatePoints[3] - calculatePoints[1], calculatePoints[2] - calculatePoints[0]));
                    int type2 = 0;
                    if (90 <= otherAngle && otherAngle < 180) {
                        type2 = 6;
                    } else if (-180 <= otherAngle && otherAngle < -90) {
                        type2 = 4;
                    } else if (-90 <= otherAngle && otherAngle < 0) {
                        type2 = 2;
                    }
                    if (i == 0) {
                        if (calculatePoints[(type2 + 1) % 8] - offset <= selectedCenterY
                                && selectedCenterY <= calculatePoints[(type2 + 1) % 8] + offset) {
                            guidePaint.setPathEffect(dashEffect);
                            float vw = toViewY(Math.min(Math.min(points[1], points[3]),
                                    Math.min(points[5], points[7])));
                            canvas.drawLine(0, vw, getWidth(), vw, guidePaint);
                            continue;
                        } else if (calculatePoints[(type2 + 5) % 8] - offset <= selectedCenterY
                                && selectedCenterY <= calculatePoints[(type2 + 5) % 8] + offset) {
                            guidePaint.setPathEffect(dashEffect);
                            float vw = toViewY(Math.min(Math.min(points[1], points[3]),
                                    Math.min(points[5], points[7])));
                            canvas.drawLine(0, vw, getWidth(), vw, guidePaint);
                            continue;
                        }
                    } else if (i == 4) {
                        if (calculatePoints[(type2 + 1) % 8] - offset <= selectedCenterY
                                && selectedCenterY <= calculatePoints[(type2 + 1) % 8] + offset) {
                            guidePaint.setPathEffect(dashEffect);
                            float vw = toViewY(Math.max(Math.max(points[1], points[3]),
                                    Math.max(points[5], points[7])));
                            canvas.drawLine(0, vw, getWidth(), vw, guidePaint);
                            continue;
                        } else if (calculatePoints[(type2 + 5) % 8] - offset <= selectedCenterY
                                && selectedCenterY <= calculatePoints[(type2 + 5) % 8] + offset) {
                            guidePaint.setPathEffect(dashEffect);
                            float vw = toViewY(Math.max(Math.max(points[1], points[3]),
                                    Math.max(points[5], points[7])));
                            canvas.drawLine(0, vw, getWidth(), vw, guidePaint);
                            continue;
                        }
                    } else if (i == 2) {
                        if (calculatePoints[(type2 + 2) % 8] - offset <= selectedCenterX
                                && selectedCenterX <= calculatePoints[(type2 + 2) % 8] + offset) {
                            guidePaint.setPathEffect(dashEffect);
                            float vh = toViewX(Math.max(Math.max(points[0], points[2]),
                                    Math.max(points[4], points[6])));
                            canvas.drawLine(vh, 0, vh, getHeight(), guidePaint);
                            continue;
                        } else if (calculatePoints[(type2 + 6) % 8] - offset <= selectedCenterX
                                && selectedCenterX <= calculatePoints[(type2 + 6) % 8] + offset) {
                            guidePaint.setPathEffect(dashEffect);
                            float vh = toViewX(Math.max(Math.max(points[0], points[2]),
                                    Math.max(points[4], points[6])));
                            canvas.drawLine(vh, 0, vh, getHeight(), guidePaint);
                            continue;
                        }
                    } else if (i == 6) {
                        if (calculatePoints[(type2 + 2) % 8] - offset <= selectedCenterX
                                && selectedCenterX <= calculatePoints[(type2 + 2) % 8] + offset) {
                            guidePaint.setPathEffect(dashEffect);
                            float vh = toViewX(Math.min(Math.min(points[0], points[2]),
                                    Math.min(points[4], points[6])));
                            canvas.drawLine(vh, 0, vh, getHeight(), guidePaint);
                            continue;
                        } else if (calculatePoints[(type2 + 6) % 8] - offset <= selectedCenterX
                                && selectedCenterX <= calculatePoints[(type2 + 6) % 8] + offset) {
                            guidePaint.setPathEffect(dashEffect);
                            float vh = toViewX(Math.min(Math.min(points[0], points[2]),
                                    Math.min(points[4], points[6])));
                            canvas.drawLine(vh, 0, vh, getHeight(), guidePaint);
                            continue;
                        }
                    }
                }
            }

            // Centre-match lines against views outside the group, with the same 2-unit tolerance.
            for (int i = 0; i < 8; i = i + 2) {
                for (int k = 0; k < viewList.size(); k++) {
                    float[] calculatePoints;
                    if (viewList.get(k) instanceof StickerView) {
                        if (((StickerView) viewList.get(k)).getGroupId() == groupId) {
                            continue;
                        }
                        calculatePoints = ((StickerView) viewList.get(k)).getPoints();
                    } else if (viewList.get(k) instanceof StickerTextView) {
                        if (((StickerTextView) viewList.get(k)).getGroupId() == groupId) {
                            continue;
                        }
                        calculatePoints = ((StickerTextView) viewList.get(k)).getPoints();
                    } else if (viewList.get(k) instanceof VideoTextureView) {
                        if (((VideoTextureView) viewList.get(k)).getGroupId() == groupId) {
                            continue;
                        }
                        calculatePoints = ((VideoTextureView) viewList.get(k)).getCornerPoints();
                    } else {
                        continue;
                    }
                    if (isSameCenterX(calculatePoints, points)) {
                        canvas.drawLine(toViewX((calculatePoints[0] + calculatePoints[2]) / 2f),
                                toViewY((calculatePoints[1] + calculatePoints[3]) / 2f),
                                toViewX((calculatePoints[4] + calculatePoints[6]) / 2f),
                                toViewY((calculatePoints[5] + calculatePoints[7]) / 2f), guidePaint);
                    }
                    if (isSameCenterY(calculatePoints, points)) {
                        canvas.drawLine(toViewX((calculatePoints[0] + calculatePoints[6]) / 2f),
                                toViewY((calculatePoints[1] + calculatePoints[7]) / 2f),
                                toViewX((calculatePoints[2] + calculatePoints[4]) / 2f),
                                toViewY((calculatePoints[3] + calculatePoints[5]) / 2f), guidePaint);
                    }
                }
            }
            // Both midlines of any view whose centre lies within 2 units of the rect's top-left
            // corner.
            for (int i = 0; i < 8; i = i + 2) {
                for (int k = 0; k < viewList.size(); k++) {
                    float[] calculatePoints;
                    if (viewList.get(k) instanceof StickerView) {
                        if (((StickerView) viewList.get(k)).getGroupId() == groupId) {
                            continue;
                        }
                        calculatePoints = ((StickerView) viewList.get(k)).getPoints();
                    } else if (viewList.get(k) instanceof StickerTextView) {
                        if (((StickerTextView) viewList.get(k)).getGroupId() == groupId) {
                            continue;
                        }
                        calculatePoints = ((StickerTextView) viewList.get(k)).getPoints();
                    } else if (viewList.get(k) instanceof VideoTextureView) {
                        if (((VideoTextureView) viewList.get(k)).getGroupId() == groupId) {
                            continue;
                        }
                        calculatePoints = ((VideoTextureView) viewList.get(k)).getCornerPoints();
                    } else {
                        continue;
                    }
                    if (Math.abs((calculatePoints[0] + calculatePoints[2] + calculatePoints[4] + calculatePoints[6]) / 4f - points[0]) <= 2
                            && Math.abs((calculatePoints[1] + calculatePoints[3] + calculatePoints[5] + calculatePoints[7]) / 4f - points[1]) <= 2) {
                        canvas.drawLine(toViewX((calculatePoints[0] + calculatePoints[2]) / 2f),
                                toViewY((calculatePoints[1] + calculatePoints[3]) / 2f),
                                toViewX((calculatePoints[4] + calculatePoints[6]) / 2f),
                                toViewY((calculatePoints[5] + calculatePoints[7]) / 2f), guidePaint);
                        canvas.drawLine(toViewX((calculatePoints[0] + calculatePoints[6]) / 2f),
                                toViewY((calculatePoints[1] + calculatePoints[7]) / 2f),
                                toViewX((calculatePoints[2] + calculatePoints[4]) / 2f),
                                toViewY((calculatePoints[3] + calculatePoints[5]) / 2f), guidePaint);
                    }
                }
            }
            if (centerVertical) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), guidePaint);
            }
            if (centerHorizontal) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, guidePaint);
            }

        }
        // Border of the selected member, from the cornerPoints loaded by setHandlingView.
        if (selectedView != null && selectedView.isEnabled()) {
            drawBorder(canvas, cornerPoints);
        }

        // A member of a group of two or more gets no single-view controls, but a selected view
        // outside the group does.
        controlsVisible = true;
        if (groupBean != null && groupBean.getChosenViewSet().size() > 1) {
            if (groupBean.getChosenViewSet().contains(selectedView)) {
                controlsVisible = false;
            } else {
                controlsVisible = true;
            }
        }
        if (controlsVisible) {
            if (isHandleHit) {
                circlePaint.setColor(Color.parseColor("#40ffffff"));
                circlePaint.setStyle(Paint.Style.FILL);
                float radius = DensityUtil.dp2px(35);
                canvas.drawCircle(toViewX(cornerPoints[centerXIndex]), toViewY(cornerPoints[centerYIndex]), radius, circlePaint);
                circlePaint.setColor(Color.parseColor("#40000000"));
                circlePaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(toViewX(cornerPoints[centerXIndex]), toViewY(cornerPoints[centerYIndex]), DensityUtil.dp2px(36), circlePaint);
                canvas.drawBitmap(centerBitmap,
                        toViewX(cornerPoints[centerXIndex]) - centerBitmap.getWidth() / 2f,
                        toViewY(cornerPoints[centerYIndex]) - centerBitmap.getHeight() / 2f, bitmapPaint);
            }
            if (selectedView != null && selectedView.isEnabled() && canRotate) {
                if (canRotate2) {
                    if (selectedView instanceof StickerView && ((StickerView) selectedView).isFromGraph()) {
                        float initDistance1 = (float) Math.sqrt(
                                Math.pow(cornerPoints[4] - cornerPoints[0], 2) +
                                        Math.pow(cornerPoints[5] - cornerPoints[1], 2));
                        if (initDistance1 > DensityUtil.dp2px(40) && ((StickerView) selectedView).isShapeStretch()) {
                            float distance2 = (float) Math.sqrt(
                                    Math.pow(toViewX(cornerPoints[2]) - toViewX(cornerPoints[0]), 2) +
                                            Math.pow(toViewY(cornerPoints[3]) - toViewY(cornerPoints[1]), 2));
                            if (distance2 > 1.5f * borderBitmap.getWidth()) {
                                drawRotateIcon(canvas, cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3]);
                                drawRotateIcon(canvas, cornerPoints[4], cornerPoints[5], cornerPoints[6], cornerPoints[7]);
                                canStretchSticker = true;
                            } else {
                                canStretchSticker = false;
                            }
                            float distance3 = (float) Math.sqrt(
                                    Math.pow(toViewX(cornerPoints[6]) - toViewX(cornerPoints[0]), 2) +
                                            Math.pow(toViewY(cornerPoints[7]) - toViewY(cornerPoints[1]), 2));
                            if (distance3 > 1.5f * borderBitmap.getWidth()) {
                                drawRotateIcon(canvas, cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5]);
                                drawRotateIcon(canvas, cornerPoints[6], cornerPoints[7], cornerPoints[0], cornerPoints[1]);
                                canResizeSticker = true;
                            } else {
                                canResizeSticker = false;
                            }
                        }
                    }
                    if (selectedView instanceof StickerTextView) {
                        canResizeSticker = true;
                        canStretchSticker = true;
                        float distance3 = (float) Math.sqrt(
                                Math.pow(toViewX(cornerPoints[6]) - toViewX(cornerPoints[0]), 2) +
                                        Math.pow(toViewY(cornerPoints[7]) - toViewY(cornerPoints[1]), 2));
                        if (distance3 < 1.5f * borderBitmap.getWidth()) {
                            drawRotateIcon(canvas, cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5]);
                        } else {
                            drawRotateIcon(canvas, cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5]);
                        }
                    }
                }
                if (selectedView instanceof StickerTextView) {
                    float distance3 = (float) Math.sqrt(
                            Math.pow(toViewX(cornerPoints[6]) - toViewX(cornerPoints[0]), 2) +
                                    Math.pow(toViewY(cornerPoints[7]) - toViewY(cornerPoints[1]), 2));
                    if (distance3 < 1.5f * borderBitmap.getWidth()) {
                        canvas.drawBitmap(closeIcon,
                                toViewX(cornerPoints[0]) - closeIcon.getWidth() / 2f,
                                toViewY(cornerPoints[1]) - closeIcon.getHeight() / 2f, bitmapPaint);
                    } else {
                        canvas.drawBitmap(closeIcon,
                                toViewX(cornerPoints[0]) - closeIcon.getWidth() / 2f,
                                toViewY(cornerPoints[1]) - closeIcon.getHeight() / 2f, bitmapPaint);
                        canvas.drawBitmap(closeIcon,
                                toViewX(cornerPoints[6]) - closeIcon.getWidth() / 2f,
                                toViewY(cornerPoints[7]) - closeIcon.getHeight() / 2f, bitmapPaint);
                        canvas.drawBitmap(closeIcon,
                                toViewX(cornerPoints[4]) - closeIcon.getWidth() / 2f,
                                toViewY(cornerPoints[5]) - closeIcon.getHeight() / 2f, bitmapPaint);
                        canvas.drawBitmap(closeIcon,
                                toViewX(cornerPoints[2]) - closeIcon.getWidth() / 2f,
                                toViewY(cornerPoints[3]) - closeIcon.getHeight() / 2f, bitmapPaint);
                    }
                } else {
                    float distance3 = (float) Math.sqrt(
                            Math.pow(cornerPoints[4] - cornerPoints[0], 2) +
                                    Math.pow(cornerPoints[5] - cornerPoints[1], 2));
                    if (distance3 < DensityUtil.dp2px(20)) {
                        canvas.drawBitmap(closeIcon,
                                toViewX(cornerPoints[4]) - closeIcon.getWidth() / 2f,
                                toViewY(cornerPoints[5]) - closeIcon.getHeight() / 2f, bitmapPaint);
                    } else {
                        canvas.drawBitmap(closeIcon,
                                toViewX(cornerPoints[0]) - closeIcon.getWidth() / 2f,
                                toViewY(cornerPoints[1]) - closeIcon.getHeight() / 2f, bitmapPaint);
                        canvas.drawBitmap(closeIcon,
                                toViewX(cornerPoints[6]) - closeIcon.getWidth() / 2f,
                                toViewY(cornerPoints[7]) - closeIcon.getHeight() / 2f, bitmapPaint);
                        canvas.drawBitmap(closeIcon,
                                toViewX(cornerPoints[4]) - closeIcon.getWidth() / 2f,
                                toViewY(cornerPoints[5]) - closeIcon.getHeight() / 2f, bitmapPaint);
                        canvas.drawBitmap(closeIcon,
                                toViewX(cornerPoints[2]) - closeIcon.getWidth() / 2f,
                                toViewY(cornerPoints[3]) - closeIcon.getHeight() / 2f, bitmapPaint);
                    }
                }

                // Which edges of the frame the selected view reaches decides where its buttons are drawn
                boolean nearTopLeft = false, nearTop = false, nearTopRight = false, nearLeft = false,
                        awayFromEdges = false, nearRight = false, nearBottomLeft = false, nearBottom = false,
                        nearBottomRight = false;
                // Same zone test as drawControls, written as an else-if chain that sets one flag
                // per zone, with centre as the fallback.
                int offset = DensityUtil.dp2px(20);
                final int width = activity.getRatioFrameLayout().getWidth();
                final int height = activity.getRatioFrameLayout().getHeight();
                if ((cornerPoints[0] < offset) && (cornerPoints[1] < offset)
                        && (cornerPoints[2] < width - offset) && (cornerPoints[3] < offset)
                        && (cornerPoints[4] < width - offset) && (cornerPoints[5] < height - offset)
                        && (cornerPoints[6] < offset) && (cornerPoints[7] < height - offset)) {
                    nearTopLeft = true;
                } else if (cornerPoints[0] > offset && cornerPoints[1] < offset
                        && cornerPoints[2] < width - offset && cornerPoints[3] < offset
                        && cornerPoints[4] < width - offset && cornerPoints[5] < height - offset
                        && cornerPoints[6] > offset && cornerPoints[7] < height - offset) {
                    nearTop = true;
                } else if (cornerPoints[0] > offset && cornerPoints[1] < offset
                        && cornerPoints[2] > width - offset && cornerPoints[3] < offset
                        && cornerPoints[4] > width - offset && cornerPoints[5] < height - offset
                        && cornerPoints[6] > offset && cornerPoints[7] < height - offset) {
                    nearTopRight = true;
                } else if (cornerPoints[0] < offset && cornerPoints[1] > offset
                        && cornerPoints[2] < width - offset && cornerPoints[3] > offset
                        && cornerPoints[4] < width - offset && cornerPoints[5] < height - offset
                        && cornerPoints[6] < offset && cornerPoints[7] < height - offset) {
                    nearLeft = true;
                } else if (cornerPoints[0] > offset && cornerPoints[1] > offset
                        && cornerPoints[2] < width - offset && cornerPoints[3] > offset
                        && cornerPoints[4] < width - offset && cornerPoints[5] < height - offset
                        && cornerPoints[6] > offset && cornerPoints[7] < height - offset) {
                    awayFromEdges = true;
                } else if (cornerPoints[0] > offset && cornerPoints[1] > offset
                        && cornerPoints[2] > width - offset && cornerPoints[3] > offset
                        && cornerPoints[4] > width - offset && cornerPoints[5] < height - offset
                        && cornerPoints[6] > offset && cornerPoints[7] < height - offset) {
                    nearRight = true;
                } else if (cornerPoints[0] < offset && cornerPoints[1] > offset
                        && cornerPoints[2] < width - offset && cornerPoints[3] > offset
                        && cornerPoints[4] < width - offset && cornerPoints[5] > height - offset
                        && cornerPoints[6] < offset && cornerPoints[7] > height - offset) {
                    nearBottomLeft = true;
                } else if (cornerPoints[0] > offset && cornerPoints[1] > offset
                        && cornerPoints[2] < width - offset && cornerPoints[3] > offset
                        && cornerPoints[4] < width - offset && cornerPoints[5] > height - offset
                        && cornerPoints[6] > offset && cornerPoints[7] > height - offset) {
                    nearBottom = true;
                } else if (cornerPoints[0] > offset && cornerPoints[1] > offset
                        && cornerPoints[2] > width - offset && cornerPoints[3] > offset
                        && cornerPoints[4] > width - offset && cornerPoints[5] > height - offset
                        && cornerPoints[6] > offset && cornerPoints[7] > height - offset) {
                    nearBottomRight = true;
                } else {
                    awayFromEdges = true;
                }

                // Centre layout as in drawControls: copy and delete straddle the pushed extra
                // point, and flip and bottom straddle the point beyond the top edge.
                if (awayFromEdges) {
                    float offset1;
                    if (aspectRatio > 2.05f) {
                        offset1 = DensityUtil.dp2px(22);
                    } else if (aspectRatio > 1.9f && aspectRatio <= 2.05f) {
                        offset1 = DensityUtil.dp2px(25);
                    } else {
                        offset1 = DensityUtil.dp2px(28);
                    }
                    if (zoomGroup.getScale() == 0.8f) {
                        offset1 += DensityUtil.dp2px(15);
                    } else if (zoomGroup.getScale() >= 2.5f) {
                        offset1 -= DensityUtil.dp2px(10);
                    } else if (zoomGroup.getScale() > 0.8f && zoomGroup.getScale() < 1.38f) {
                        offset1 += (1.38f - zoomGroup.getScale()) * DensityUtil.dp2px(15);
                    } else if (zoomGroup.getScale() > 1.38f && zoomGroup.getScale() < 2.5f) {
                        offset1 -= (zoomGroup.getScale() - 1.38f) * DensityUtil.dp2px(10);
                    }

                    boolean isMirror = false;
                    if (selectedView instanceof StickerView) {
                        isMirror = ((StickerView) selectedView).getIsMirror();
                    }
                    double angle = isMirror ?
                            Math.atan2(cornerPoints[5] - cornerPoints[3], cornerPoints[4] - cornerPoints[2]) :
                            Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
                    double rotationX = cornerPoints[8] + offset1 * Math.cos(angle);
                    double rotationY = cornerPoints[9] + offset1 * Math.sin(angle);

                    float offset2 = DensityUtil.dp2px(14);
                    if (zoomGroup.getScale() == 0.8f) {
                        offset2 += DensityUtil.dp2px(8);
                    } else if (zoomGroup.getScale() >= 2.5f) {
                        offset2 -= DensityUtil.dp2px(5);
                    } else if (zoomGroup.getScale() > 0.8f && zoomGroup.getScale() < 1.38f) {
                        offset2 += (1.38f - zoomGroup.getScale()) * DensityUtil.dp2px(8);
                    } else if (zoomGroup.getScale() > 1.38f && zoomGroup.getScale() < 2.5f) {
                        offset2 -= (zoomGroup.getScale() - 1.38f) * DensityUtil.dp2px(5);
                    }
                    double angle2 = isMirror ?
                            Math.atan2(cornerPoints[1] - cornerPoints[3], cornerPoints[0] - cornerPoints[2]) :
                            Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                    float centerX1 = (float) (rotationX - offset2 * Math.cos(angle2));
                    float centerY1 = (float) (rotationY - offset2 * Math.sin(angle2));
                    float centerX2 = (float) (centerX1 + offset2 * 2 * Math.cos(angle2));
                    float centerY2 = (float) (centerY1 + offset2 * 2 * Math.sin(angle2));

                    rotateRect.set(toViewX(centerX1) - copyIcon.getWidth() / 2f, toViewY(centerY1) - copyIcon.getHeight() / 2f,
                            toViewX(centerX1) + copyIcon.getWidth() / 2f, toViewY(centerY1) + copyIcon.getHeight() / 2f);
                    canvas.drawBitmap(copyIcon, toViewX(centerX1) - copyIcon.getWidth() / 2f,
                            toViewY(centerY1) - copyIcon.getHeight() / 2f, bitmapPaint);
                    deleteRect.set(toViewX(centerX2) - bottomRightButtonBitmap.getWidth() / 2f, toViewY(centerY2) - bottomRightButtonBitmap.getHeight() / 2f,
                            toViewX(centerX2) + bottomRightButtonBitmap.getWidth() / 2f, toViewY(centerY2) + bottomRightButtonBitmap.getHeight() / 2f);
                    canvas.drawBitmap(bottomRightButtonBitmap, toViewX(centerX2) - bottomRightButtonBitmap.getWidth() / 2f,
                            toViewY(centerY2) - bottomRightButtonBitmap.getHeight() / 2f, bitmapPaint);


                    if (aspectRatio > 2.05f) {
                        offset1 = DensityUtil.dp2px(22);
                    } else if (aspectRatio > 1.9f && aspectRatio <= 2.05f) {
                        offset1 = DensityUtil.dp2px(25);
                    } else {
                        offset1 = DensityUtil.dp2px(28);
                    }
                    if (zoomGroup.getScale() == 0.8f) {
                        offset1 += DensityUtil.dp2px(15);
                    } else if (zoomGroup.getScale() >= 2.5f) {
                        offset1 -= DensityUtil.dp2px(10);
                    } else if (zoomGroup.getScale() > 0.8f && zoomGroup.getScale() < 1.38f) {
                        offset1 += (1.38f - zoomGroup.getScale()) * DensityUtil.dp2px(15);
                    } else if (zoomGroup.getScale() > 1.38f && zoomGroup.getScale() < 2.5f) {
                        offset1 -= (zoomGroup.getScale() - 1.38f) * DensityUtil.dp2px(10);
                    }
                    double topCenterX = (cornerPoints[0] + cornerPoints[2]) / 2f - offset1 * Math.cos(angle);
                    double topCenterY = (cornerPoints[1] + cornerPoints[3]) / 2f - offset1 * Math.sin(angle);

                    offset2 = DensityUtil.dp2px(14);
                    if (zoomGroup.getScale() == 0.8f) {
                        offset2 += DensityUtil.dp2px(8);
                    } else if (zoomGroup.getScale() >= 2.5f) {
                        offset2 -= DensityUtil.dp2px(5);
                    } else if (zoomGroup.getScale() > 0.8f && zoomGroup.getScale() < 1.38f) {
                        offset2 += (1.38f - zoomGroup.getScale()) * DensityUtil.dp2px(8);
                    } else if (zoomGroup.getScale() > 1.38f && zoomGroup.getScale() < 2.5f) {
                        offset2 -= (zoomGroup.getScale() - 1.38f) * DensityUtil.dp2px(5);
                    }
                    centerX1 = (float) (topCenterX - offset2 * Math.cos(angle2));
                    centerY1 = (float) (topCenterY - offset2 * Math.sin(angle2));
                    centerX2 = (float) (topCenterX + offset2 * Math.cos(angle2));
                    centerY2 = (float) (topCenterY + offset2 * Math.sin(angle2));

                    flipRect.set(toViewX(centerX1) - flipIcon.getWidth() / 2f, toViewY(centerY1) - flipIcon.getHeight() / 2f,
                            toViewX(centerX1) + flipIcon.getWidth() / 2f, toViewY(centerY1) + flipIcon.getHeight() / 2f);
                    canvas.drawBitmap(flipIcon, toViewX(centerX1) - flipIcon.getWidth() / 2f,
                            toViewY(centerY1) - flipIcon.getHeight() / 2f, bitmapPaint);
                    bottomRightBounds.set(toViewX(centerX2) - bottomRightIcon.getWidth() / 2f, toViewY(centerY2) - bottomRightIcon.getHeight() / 2f,
                            toViewX(centerX2) + bottomRightIcon.getWidth() / 2f, toViewY(centerY2) + bottomRightIcon.getHeight() / 2f);
                    canvas.drawBitmap(bottomRightIcon, toViewX(centerX2) - bottomRightIcon.getWidth() / 2f,
                            toViewY(centerY2) - bottomRightIcon.getHeight() / 2f, bitmapPaint);
                } else {
                    // Other zones use drawButtons, with the same flag order as drawControls.
                    drawButtons(canvas, nearTopLeft, nearTop, nearTopRight, nearLeft, awayFromEdges,
                            nearRight, nearBottomLeft, nearBottom, nearBottomRight);
                }
            }
        }
    }

    /**
     * Returns how far the pinch line has turned since the previous call, in degrees. Arguments
     * come as x1, x2, y1, y2; the mirrored caller passes y values in the x slots, so the measured
     * angle is reflected.
     */
    private float angleDelta(float x1, float x2, float y1, float y2) {
        // angle of the line from (x1, y1) to (x2, y2); a jump across the +/-180 boundary counts as no rotation
        float r = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));

        // Zero in lastAngle means not seeded, and a jump across the ±180 seam would read as almost
        // a full turn, so both cases store the angle and return 0. Example: last 170 and now -175
        // differ by 345 across the seam, so 0. Last 30 and now 40 return 10.
        if(lastAngle!=0 && !(r-lastAngle>180 && r>=0 && lastAngle<=0) && !(lastAngle-r>180&& lastAngle>=0 && r<=0)){
            float temp = lastAngle;
            lastAngle = r;
            return r - temp;
        }
        lastAngle = r;
        return 0;
    }

    /**
     * Fixes aspectRatio from the screen size and loads every bitmap once; the drawing and hit
     * tests later use these bitmaps' sizes.
     */
    private void initResources() {
        float screenWidth = ScreenUtil.getScreenWidth() * 1.0f;
        float screenHeight = ScreenUtil.getScreenHeight() * 1.0f;
        // Example: 1080 by 2340 gives about 0.46, which takes the dp2px(28) offset branch in
        // button placement.
        aspectRatio = screenWidth / screenHeight;
        closeIcon = BitmapFactory.decodeResource(getResources(), ResourceIds.closeIcon);
        // Shrinks closeIcon by dp2px(2) on each axis; createScaledBitmap with filtering returns a
        // new bitmap that replaces the decoded one.
        closeIcon = Bitmap.createScaledBitmap(closeIcon, closeIcon.getWidth() - DensityUtil.dp2px(2.0f), closeIcon.getHeight() - DensityUtil.dp2px(2.0f), true);
        centerBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.centerIcon);
        centerBitmap = Bitmap.createScaledBitmap(centerBitmap, centerBitmap.getWidth() - DensityUtil.dp2px(2.0f), centerBitmap.getHeight() - DensityUtil.dp2px(2.0f), true);
        // borderBitmap keeps its resource size. Half its width is the edge-handle hit radius, and
        // 1.5 times its width is the minimum edge length for showing edge icons and for text
        // corner hits.
        borderBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.borderIcon);
        copyIcon = BitmapFactory.decodeResource(getResources(), ResourceIds.copyIcon);
        // Buttons are enlarged 1.2 times with rounding, so a 50 px icon becomes 60, and every hit
        // rect takes the enlarged size.
        copyIcon = Bitmap.createScaledBitmap(copyIcon, Math.round(copyIcon.getWidth() * 1.2f), Math.round(copyIcon.getHeight() * 1.2f), true);
        // The rects start empty. RectF.contains is false for an empty rect, so no button can be
        // hit before a draw has placed it.
        rotateRect = new RectF();

        bottomRightButtonBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.bottomRightButton);
        bottomRightButtonBitmap = Bitmap.createScaledBitmap(bottomRightButtonBitmap, Math.round(bottomRightButtonBitmap.getWidth() * 1.2f), Math.round(bottomRightButtonBitmap.getHeight() * 1.2f), true);
        deleteRect = new RectF();
        flipIcon = BitmapFactory.decodeResource(getResources(), ResourceIds.cornerIcon);
        flipIcon = Bitmap.createScaledBitmap(flipIcon, Math.round(flipIcon.getWidth() * 1.2f), Math.round(flipIcon.getHeight() * 1.2f), true);
        flipRect = new RectF();
        bottomRightIcon = BitmapFactory.decodeResource(getResources(), ResourceIds.bottomRightIcon);
        bottomRightIcon = Bitmap.createScaledBitmap(bottomRightIcon, Math.round(bottomRightIcon.getWidth() * 1.2f), Math.round(bottomRightIcon.getHeight() * 1.2f), true);
        bottomRightBounds = new RectF();
        bottomLeftButtonBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.bottomLeftButton);
        bottomLeftButtonBitmap = Bitmap.createScaledBitmap(bottomLeftButtonBitmap, Math.round(bottomLeftButtonBitmap.getWidth() * 1.2f), Math.round(bottomLeftButtonBitmap.getHeight() * 1.2f), true);
        boundsRect = new RectF();

        lockBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.lockIcon);
        lockBitmap = Bitmap.createScaledBitmap(lockBitmap, Math.round(lockBitmap.getWidth() * 1.1f), Math.round(lockBitmap.getHeight() * 1.1f), true);
        editButtonRect = new RectF();
        bottomRightButtonRect = new RectF();
        bottomLeftButtonRect = new RectF();
        // Thin 1 px outline paint drawn under the border edges.
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setColor(Color.parseColor("#20000000"));
        borderPaint.setFilterBitmap(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.0f);


        // Heavy border paint that also serves every drawBitmap call, where only its flags and
        // filtering apply.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        bitmapPaint.setColor(Color.parseColor("#1359F1"));
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setStyle(Paint.Style.STROKE);
        bitmapPaint.setStrokeCap(Paint.Cap.SQUARE);
        bitmapPaint.setStrokeWidth(6);

        boundsPaint = new Paint();
        // Copies bitmapPaint's colour and 6 px stroke, then adds a 10-on, 20-off dash for the
        // bounding rectangles.
        boundsPaint.set(bitmapPaint);
        boundsPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        circlePaint.setColor(Color.parseColor("#40ffffff"));
        circlePaint.setFilterBitmap(true);
        circlePaint.setStyle(Paint.Style.FILL);

        // The same dashEffect instance is set on guidePaint here and again before each dashed
        // guide.
        dashEffect = new DashPathEffect(new float[]{12, 4}, 0);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        guidePaint.setColor(Color.RED);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setPathEffect(dashEffect);
        guidePaint.setStrokeWidth(5);
        // Renders this view through a software layer, with guidePaint given as the layer paint.
        setLayerType(LAYER_TYPE_SOFTWARE, guidePaint);
    }


    /**
     * Reports group mode despite the name; isGroupMode and isGroupSelected forward to this.
     */
    public boolean getSingleChoice() {
        return groupMode;
    }

    /**
     * Reports multi-select mode; isMultipleMode and isMultiSelected forward to this.
     */
    public boolean getMultiChoice() {
        return isMultiSelectMode;
    }

    /**
     * Shifts every StickerView and StickerTextView in the group by half the spare room on each
     * axis; video members are not moved. Example: an area 1000 wide and a group 400 wide give dx
     * 300. Any exception, such as a null group, is swallowed.
     */
    public void centerChosenViews(float areaWidth, float areaHeight) {
        try {
            RectF rectF = groupBean.getRectF();
            float dx = (areaWidth - rectF.width()) / 2;
            float dy = (areaHeight - rectF.height()) / 2;
            for (View view : groupBean.getChosenViewSet()) {
                if (view instanceof StickerView) {
                    ((StickerView) view).getStickerMatrix().postTranslate(dx, dy);
                } else if (view instanceof StickerTextView) {
                    ((StickerTextView) view).getMarkMatrix().postTranslate(dx, dy);
                    ((StickerTextView) view).updateBounds();
                }
                // Text members also recompute their bounds before each redraw.
                view.invalidate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Recomputes the group rect, for callers that moved members outside this view; needs a group
     * to exist.
     */
    public void refreshGroupRect() {
        groupBean.refreshRect();
    }

    /**
     * Recomputes the multi-select rect; needs multipleViewBean to exist.
     */
    public void refreshMultipleRect() {
        multipleViewBean.refreshRect();
    }

    /**
     * Turns the current multi-selection into a group: one fresh id goes on each view, the views
     * are copied into groupBean and its rect is refreshed, then the multi-selection is emptied and
     * the empty bean is passed to the activity.
     */
    public void groupChosenViews() {
        // Leaves multi-select mode but does not set groupMode; setGroupMode or updateGroupFromView
        // switch drawing and touches over to the group.
        isMultiSelectMode = false;
        if (groupBean==null){
            groupBean = new GroupViewBean();
        }else{
            groupBean.getChosenViewSet().clear();
        }
        // The current time in ms becomes the id, so groups made in different milliseconds get
        // different ids; -1 marks ungrouped views everywhere else.
        long groupId = System.currentTimeMillis();
        for (int i = 0; i < multipleViewBean.getChosenViewSet().size(); i++) {
            View view = multipleViewBean.getChosenViewSet().get(i);
            if (view instanceof StickerView) {
               ((StickerView)view).setGroupId(groupId);
            } else if (view instanceof StickerTextView) {
                ((StickerTextView)view).setGroupId(groupId);
            }else if (view instanceof VideoTextureView) {
                ((VideoTextureView)view).setGroupId(groupId);
            }
            groupBean.getChosenViewSet().add(view);
        }
        groupBean.refreshRect();
        multipleViewBean.getChosenViewSet().clear();
        invalidate();
        activity.applyMultipleViewBean(multipleViewBean);
    }
    /**
     * Where the finger went down on lastView; ACTION_UP selects lastView only if the release is
     * within 10 px of this point.
     */
    private float pendingDownX;
    private float pendingDownY;
    private Paint pickerPaint;
    /**
     * Previous pointer position in absorb mode, used to move the loupe by deltas.
     */
    private float lastPickX;
    private float lastPickY;
    /**
     * Absorb-mode ACTION_DOWN position, used to tell a tap from a drag on ACTION_UP.
     */
    private float pickDownX;
    private float pickDownY;
    private Bitmap moveIcon;
    private RectF previewRect;

    /**
     * Handles every touch itself and never calls super, so onTouchEvent and any touch listener are
     * not reached. The branch is chosen by mode first: on ACTION_DOWN, rects from the last draw
     * pick a control; ACTION_MOVE applies the chosen selectionMode; and ACTION_UP settles the
     * gesture. Returning true on ACTION_DOWN claims the gesture, and false lets the touch go, for
     * example when nothing is hit and the bottom panel is visible.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // View pixels of the first pointer; branches convert to image units with (x - offset) /
        // scale where they need them.
        float x = event.getX();
        float y = event.getY();

        // Sticker Move Embed Mode: the content inside the sticker is moved, scaled and rotated
        if (selectedView instanceof StickerView && ((StickerView) selectedView).isMovingEmbed()) {
            StickerView stickerView = (StickerView) selectedView;
            int actionMasked = event.getActionMasked();
            // A touch outside the sticker ends embed editing, rebuilds the overlay without it,
            // tells the listener, and returns false so this gesture is not claimed.
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                if (!isTouchInMatrixRect(stickerView.getStickerMatrix(), stickerView.getSrcImage().getWidth(),
                        stickerView.getSrcImage().getHeight(), event)) {
                    stickerView.setMovingEmbed(false);
                    stickerView.getSticker().composeOverlay(false);
                    stickerView.getOnStickerActionListener().onEditModeChanged(false);
                    return false;
                }
                // This branch keeps lastTouchX/Y in image units.
                lastTouchX = (event.getX(0) - offsetX) / zoomGroup.getScale();
                lastTouchY = (event.getY(0) - offsetY) / zoomGroup.getScale();
            } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                // Two fingers: rotation comes from angleDelta and scale from the change in finger
                // distance. Both are applied to the embedded content's own transform, about the
                // centre of its overlay bitmap. Example: fingers 200 apart after 160 give a factor
                // of 1.25.
                if (event.getPointerCount() > 1) {
                    float touchX1 = (event.getX(0) - offsetX) / zoomGroup.getScale();
                    float touchY1 = (event.getY(0) - offsetY) / zoomGroup.getScale();
                    float touchX2 = (event.getX(1) - offsetX) / zoomGroup.getScale();
                    float touchY2 = (event.getY(1) - offsetY) / zoomGroup.getScale();
                    float rotation = stickerView.getIsMirror()
                            ? angleDelta(touchY1, touchY2, touchX1, touchX2)
                            : angleDelta(touchX1, touchX2, touchY1, touchY2);
                    float distance = (float) Math.sqrt(Math.pow(touchX1 - touchX2, 2.0) + Math.pow(touchY1 - touchY2, 2.0));
                    // handleDistance was seeded with the pinch width on ACTION_POINTER_DOWN and is
                    // replaced each step, so factors multiply: 160 to 200 to 220 is 1.25 and then
                    // 1.1.
                    float scaleFactor = distance / handleDistance;
                    handleDistance = distance;
                    stickerView.getSticker().getTransform()
                            .postScale(scaleFactor, scaleFactor, stickerView.getSticker().getOverlayBitmap().getWidth() / 2,
                            stickerView.getSticker().getOverlayBitmap().getHeight() / 2);
                    stickerView.getSticker().getTransform()
                            .postRotate(rotation, stickerView.getSticker().getOverlayBitmap().getWidth() / 2,
                            stickerView.getSticker().getOverlayBitmap().getHeight() / 2);
                    // composeOverlay(true) rebuilds the sticker's overlay after each change,
                    // before the redraw.
                    stickerView.getSticker().composeOverlay(true);
                    stickerView.invalidate();
                } else {
                    float newX = (event.getX(0) - offsetX) / zoomGroup.getScale();
                    float newY = (event.getY(0) - offsetY) / zoomGroup.getScale();
                    float dx = newX - lastTouchX;
                    float dy = newY - lastTouchY;
                    lastTouchX = newX;
                    lastTouchY = newY;
                    // The translation is mapped back through the view rotation
                    if ((int) Math.abs(rotationAngle) != 0) {
                        if ((int) Math.abs(rotationAngle) == 180) {
                            if (stickerView.getIsMirror()) {
                                stickerView.getSticker().getTransform().postTranslate(-dx, dy);
                            } else {
                                stickerView.getSticker().getTransform().postTranslate(-dx, -dy);
                            }
                        } else {
                            // Other angles rotate the finger delta back by rotationAngle: x' =
                            // dx*cos + dy*sin and y' = -dx*sin + dy*cos, with y' negated when
                            // mirrored. Example: at 90 degrees a 10-unit drag to the right gives
                            // (0, -10).
                            double radians = rotationAngle * Math.PI / 180.0;
                            double dxValue = dx;
                            float deltaX1 = -(float) (Math.sin(radians) * dxValue);
                            float deltaX2 = (float) (dxValue * Math.cos(radians));
                            double dyValue = dy;
                            float deltaY1 = (float) (Math.cos(radians) * dyValue);
                            float deltaY2 = (float) (dyValue * Math.sin(radians));
                            if (stickerView.getIsMirror()) {
                                stickerView.getSticker().getTransform().postTranslate(deltaX2 + deltaY2, -(deltaX1 + deltaY1));
                            } else {
                                stickerView.getSticker().getTransform().postTranslate(deltaX2 + deltaY2, deltaX1 + deltaY1);
                            }
                        }
                    } else if (stickerView.getIsMirror()) {
                        stickerView.getSticker().getTransform().postTranslate(dx, -dy);
                    } else {
                        stickerView.getSticker().getTransform().postTranslate(dx, dy);
                    }
                    stickerView.getSticker().composeOverlay(true);
                    stickerView.invalidate();
                }
            } else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                // Second finger down: lastAngle is cleared so the first two-finger move only seeds
                // it, and the starting pinch width and midpoint are recorded.
                lastAngle = 0.0F;
                float touchX1 = (event.getX(0) - offsetX) / zoomGroup.getScale();
                float touchY1 = (event.getY(0) - offsetY) / zoomGroup.getScale();
                float touchX2 = (event.getX(1) - offsetX) / zoomGroup.getScale();
                float touchY2 = (event.getY(1) - offsetY) / zoomGroup.getScale();
                handleDistance = (float) Math.sqrt(Math.pow(touchX1 - touchX2, 2.0) + Math.pow(touchY1 - touchY2, 2.0));
                lastTouchX = (touchX1 + touchX2) / 2.0F;
                lastTouchY = (touchY1 + touchY2) / 2.0F;
            } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                // When a finger lifts, lastTouch jumps to the remaining finger, so the next
                // one-finger move measures its delta from that finger. If index 0 lifts, the
                // remaining finger is still index 1 in this event.
                if (event.getActionIndex() == 0) {
                    lastTouchX = (event.getX(1) - offsetX) / zoomGroup.getScale();
                    lastTouchY = (event.getY(1) - offsetY) / zoomGroup.getScale();
                } else if (event.getActionIndex() == 1) {
                    lastTouchX = (event.getX(0) - offsetX) / zoomGroup.getScale();
                    lastTouchY = (event.getY(0) - offsetY) / zoomGroup.getScale();
                }
            }
            // Every embed-mode event is claimed.
            return true;
        }

        // Zoom scale for the absorb-mode pixel lookup; it stays 1 when zoomGroup is null.
        float pickScale = 1.0F;
        // Multi-Select Mode
        if (isMultiSelectMode) {
            int actionMasked = event.getActionMasked();
            // Multi-select ACTION_DOWN tests, in order: inside the bounds, the move button, the
            // scale button, flip, delete, and then any other view. The first match claims the
            // gesture.
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                lastTouchX = x;
                lastTouchY = y;
                scaleStartY = y;
                downX = x;
                downY = y;
                // A press inside the bounds starts a move of the whole selection and remembers the
                // topmost view under the finger, or null, for the tap toggle on ACTION_UP.
                if (multipleViewBean.getRectF().contains((x - offsetX) / zoomGroup.getScale(), (y - offsetY) / zoomGroup.getScale())) {
                    selectionMode = 1;
                    selectedView = null;
                    for (int i = viewList.size() - 1; i >= 0; i--) {
                        if (isTouchOnView(viewList.get(i), event)) {
                            selectedView = viewList.get(i);
                            break;
                        }
                    }
                    return true;
                }
                // bottomLeftButtonRect is the move button under the bounds; isDragPending keeps
                // its ACTION_UP from toggling a view.
                if (bottomLeftButtonRect.contains(x, y)) {
                    selectionMode = 1;
                    isDragPending = true;
                    return true;
                }
                // Scale button: selectionMode 2 scales the selection by vertical finger movement.
                if (bottomRightButtonRect.contains(x, y)) {
                    selectionMode = 2;
                    return true;
                }
                // Flip and delete run at once on ACTION_DOWN here; their flags make the ACTION_UP
                // skip tap handling and just clear them.
                if (flipRect.contains(x, y)) {
                    isAnimating = true;
                    activity.onFlip();
                    return true;
                }
                if (bottomRightBounds.contains(x, y)) {
                    isDuplicateTapped = true;
                    activity.onDelete();
                    return true;
                }
                // A press on a view outside the bounds makes it the tap candidate and also starts
                // a move of the selection.
                for (int i = viewList.size() - 1; i >= 0; i--) {
                    if (isTouchOnView(viewList.get(i), event)) {
                        selectedView = viewList.get(i);
                        selectionMode = 1;
                        return true;
                    }
                }
                // Touching nothing ends the multiple selection
                for (View view : getChosenViewSet()) {
                    if (view instanceof StickerView) {
                        StickerView stickerView = (StickerView) view;
                        stickerView.getOnStickerActionListener().onStickerFlipped(stickerView);
                        continue;
                    }
                    if (view instanceof StickerTextView) {
                        StickerTextView textView = (StickerTextView) view;
                        textView.getOnStickerTextActionListener().onTextEdited(textView);
                        continue;
                    }
                    if (view instanceof VideoTextureView) {
                        VideoTextureView videoView = (VideoTextureView) view;
                        videoView.getVideoActionListener().onVideoSelected(videoView);
                    }
                }
                // Multi-select then ends, and selectedView, still the view chosen earlier, is
                // selected again. The event is not claimed and reaches the final return false.
                isMultiSelectMode = false;
                activity.updateChosenViews(multipleViewBean, false);
                selectView(selectedView, event);
            } else if (actionMasked == MotionEvent.ACTION_UP) {
                // ACTION_UP: unless flip or delete was pressed, a tap of at most dp2px(5) per axis
                // on a view toggles its membership. Example: a down at 100,100 and an up at
                // 103,104 count as a tap when dp2px(5) is 15.
                hasMoved = false;
                if (!isDuplicateTapped && !isAnimating) {
                    centerHorizontal = false;
                    centerVertical = false;
                    if (selectionMode == 1) {
                        if (!(Math.abs(x - downX) > DensityUtil.dp2px(5.0F)) && !(Math.abs(y - downY) > DensityUtil.dp2px(5.0F))
                                && !isDragPending && !isDoubleTap) {
                            if (selectedView != null) {
                                multipleViewBean.touchView(selectedView);
                                activity.updateChosenViews(multipleViewBean, true);
                            }
                        } else {
                            if (isDragPending) {
                                isDragPending = false;
                            }
                            if (isDoubleTap) {
                                isDoubleTap = false;
                            }
                        }
                    }
                    multipleViewBean.refreshRect();
                    invalidate();
                    // Refreshing the group panel and the rect again are delayed 200 ms after the
                    // up.
                    activity.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.refreshEditPanel();
                            multipleViewBean.refreshRect();
                            invalidate();
                        }
                    }, 200L);
                } else {
                    // After a flip or delete press the flags are cleared, with no tap handling and
                    // no refresh.
                    isDuplicateTapped = false;
                    isAnimating = false;
                }
            } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                // Dragging with selectionMode 1 moves every chosen view by the delta in image
                // units.
                hasMoved = true;
                if (selectionMode == 1) {
                    float dx = (x - lastTouchX) / zoomGroup.getScale();
                    float dy = (y - lastTouchY) / zoomGroup.getScale();
                    // Deltas of 1 unit or less are skipped, yet lastTouch is updated below, so
                    // such small steps are dropped rather than added up.
                    if (Math.abs(dx) > 1.0F || Math.abs(dy) > 1.0F) {
                        for (View view : multipleViewBean.getChosenViewSet()) {
                            if (view instanceof StickerView) {
                                ((StickerView) view).getStickerMatrix().postTranslate(dx, dy);
                            } else if (view instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) view;
                                textView.getMarkMatrix().postTranslate(dx, dy);
                                textView.updateBounds();
                            } else if (view instanceof VideoTextureView) {
                                ((VideoTextureView) view).translateBy((int) dx, (int) dy);
                            }
                            view.invalidate();
                        }
                        multipleViewBean.refreshRect();
                        invalidate();
                    }
                    float left = multipleViewBean.getRectF().left;
                    float top = multipleViewBean.getRectF().top;
                    float right = multipleViewBean.getRectF().right;
                    float bottom = multipleViewBean.getRectF().bottom;
                    // (left*2 + right*2)/4 is the bounds' x centre. Within 2 of half
                    // PhotoView.viewWidth it vibrates for 3 ms and flags the centre line.
                    if (Math.abs((left * 2.0F + right * 2.0F) / 4.0F - PhotoView.viewWidth / 2) <= 2.0F) {
                        try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                        centerHorizontal = true;
                    } else {
                        try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                        centerHorizontal = false;
                    }
                    if (Math.abs((top * 2.0F + bottom * 2.0F) / 4.0F - PhotoView.viewHeight / 2) <= 2.0F) {
                        try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                        centerVertical = true;
                    } else {
                        // The second check cancels the vibration only when the first check did not
                        // just start it.
                        try { if (!centerHorizontal) { VibrateUtil.cancel(); } } catch (Exception ignored) {}
                        centerVertical = false;
                    }
                    invalidate();
                } else if (selectionMode == 2) {
                    // The factor is the current view y over the previous one, reset each step, so
                    // factors multiply: 400 to 440 to 484 gives 1.1 twice, 1.21 overall. Views
                    // scale about the bounds' centre, and videos use scaleBy with no centre.
                    float scaleFactor = event.getY() / scaleStartY;
                    float centerX = multipleViewBean.getRectF().left + (multipleViewBean.getRectF().right - multipleViewBean.getRectF().left) / 2.0F;
                    float centerY = multipleViewBean.getRectF().top + (multipleViewBean.getRectF().bottom - multipleViewBean.getRectF().top) / 2.0F;
                    for (View view : multipleViewBean.getChosenViewSet()) {
                        if (view instanceof StickerView) {
                            ((StickerView) view).getStickerMatrix().postScale(scaleFactor, scaleFactor, centerX, centerY);
                        } else if (view instanceof StickerTextView) {
                            StickerTextView textView = (StickerTextView) view;
                            textView.getMarkMatrix().postScale(scaleFactor, scaleFactor, centerX, centerY);
                            textView.updateBounds();
                        } else if (view instanceof VideoTextureView) {
                            ((VideoTextureView) view).scaleBy(scaleFactor);
                        }
                        view.invalidate();
                    }
                    multipleViewBean.refreshRect();
                    invalidate();
                    scaleStartY = event.getY();
                }
                lastTouchX = x;
                lastTouchY = y;
            } else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                // A second finger stops any multi-select transform.
                selectionMode = 0;
            }
        } else {
            // Label of the sticker's first svg path, read on ACTION_UP to decide whether a double
            // tap opens shape editing.
            String svgPath = null;
            // Group Mode
            if (groupMode) {
                int actionMasked = event.getActionMasked();
                // Group mode: a second finger hides the controls and, unless the bottom panel is
                // open, deselects. The event is never claimed.
                if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                    controlsVisible = false;
                    if (activity.bottomPanel.getVisibility() == View.VISIBLE) {
                        return false;
                    }
                    activity.onHandlingViewSelected(null);
                    selectionMode = 0;
                    return false;
                } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                    // While the corner is a right angle, cornerPoints is backed up at the start of
                    // each move so the resize modes can restore it.
                    if (!isValidCorner(cornerPoints)) {
                        System.arraycopy(cornerPoints, 0, pointsBuffer, 0, 10);
                    }
                    // With single-view controls showing, the selected member is transformed as in
                    // default mode, but only while edgeAligned is set.
                    if (controlsVisible) {
                        canRotate = false;
                        int mode = selectionMode;
                        // Mode 1 moves the selected view alone. ImageUtil.hasCamera blocks the
                        // move until ACTION_UP clears it.
                        if (mode == 1 && edgeAligned && !ImageUtil.hasCamera) {
                            hasMoved = true;
                            float dx = (x - lastTouchX) / zoomGroup.getScale();
                            float dy = (y - lastTouchY) / zoomGroup.getScale();
                            View current = selectedView;
                            if (current instanceof StickerView) {
                                StickerView stickerView = (StickerView) current;
                                stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                stickerView.getStickerMatrix().postTranslate(dx, dy);
                                stickerView.invalidate();
                            } else if (current instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) current;
                                textView.getMarkMatrix().postTranslate(dx, dy);
                                textView.updateBounds();
                                textView.invalidate();
                                // Moving more than 1.5 px cancels the pending text double tap.
                                if (Math.abs(x - lastTouchX) > 1.5F || Math.abs(y - lastTouchY) > 1.5F) {
                                    isDoubleTapPending = false;
                                }
                            } else if (current instanceof VideoTextureView) {
                                VideoTextureView videoView = (VideoTextureView) current;
                                videoView.translateBy((int) dx, (int) dy);
                                videoView.invalidate();
                            }
                            // When the average of the four corner x values is within 2 of half
                            // PhotoView.viewWidth, the centre flag is set with a 3 ms vibration,
                            // and moveView(0, 0) refreshes the view.
                            if (Math.abs((cornerPoints[0] + cornerPoints[2] + cornerPoints[4] + cornerPoints[6]) / 4.0F - PhotoView.viewWidth / 2) <= 2.0F) {
                                try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                                centerHorizontal = true;
                                moveView(0.0F, 0.0F);
                            } else {
                                try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                                centerHorizontal = false;
                            }
                            if (Math.abs((cornerPoints[1] + cornerPoints[3] + cornerPoints[5] + cornerPoints[7]) / 4.0F - PhotoView.viewHeight / 2) <= 2.0F) {
                                try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                                centerVertical = true;
                                moveView(0.0F, 0.0F);
                            } else {
                                try { if (!centerHorizontal) { VibrateUtil.cancel(); } } catch (Exception ignored) {}
                                centerVertical = false;
                            }
                            zoomGroup.invalidatePhotos();
                            lastTouchX = x;
                            lastTouchY = y;
                        } else if (mode == 3 && edgeAligned) {
                            hasMoved = true;
                            float touchX = (x - offsetX) / zoomGroup.getScale();
                            float touchY = (y - offsetY) / zoomGroup.getScale();
                            View current = selectedView;
                            if (current instanceof StickerView) {
                                StickerView stickerView = (StickerView) current;
                                stickerView.getRotationMidPointX();
                                stickerView.getRotationMidPointY();
                                float anchorX;
                                float anchorY;
                                // The corner opposite to the dragged one stays in place
                                if (centerXIndex == 0 && centerYIndex == 1) {
                                    anchorX = cornerPoints[4];
                                    anchorY = cornerPoints[5];
                                } else if (centerXIndex == 2 && centerYIndex == 3) {
                                    anchorX = cornerPoints[6];
                                    anchorY = cornerPoints[7];
                                } else if (centerXIndex == 4 && centerYIndex == 5) {
                                    anchorX = cornerPoints[0];
                                    anchorY = cornerPoints[1];
                                } else if (centerXIndex == 6 && centerYIndex == 7) {
                                    anchorX = cornerPoints[2];
                                    anchorY = cornerPoints[3];
                                } else {
                                    anchorY = 0.0F;
                                    anchorX = 0.0F;
                                }
                                // Plain stickers use a dp2px(20) threshold, and svg or graph
                                // stickers dp2px(5). Above it, each move scales by the new
                                // distance over the previous one. Example: handleDistance 200 and
                                // a new distance of 220 give 1.1 about the fixed corner.
                                float threshold = !stickerView.isDrawSvg() && !stickerView.fromGraph ? DensityUtil.dp2px(20.0F) : DensityUtil.dp2px(5.0F);
                                if (handleDistance > threshold) {
                                    stickerView.getSticker().applyCornerPoints(cornerPoints, false);
                                    // oldDist is the top edge's length. Once it is at or below the
                                    // sticker's minimum size, only scales of 1 or more are
                                    // applied, while handleDistance still follows the finger.
                                    float oldDist = (float) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[2], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[3], 2.0));
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - anchorX, 2.0) + Math.pow(touchY - anchorY, 2.0));
                                    float scale = newDist / handleDistance;
                                    if (stickerView.getSticker().getMinSize() < oldDist) {
                                        stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                        stickerView.invalidate();
                                    } else if (scale >= 1.0F) {
                                        stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                        stickerView.invalidate();
                                    }
                                    handleDistance = newDist;
                                } else if (pivotState == 0) {
                                    dragDistance = touchX;
                                    baseDistance = touchY;
                                    pivotState = 1;
                                } else {
                                    boolean logicCheck = false;
                                    if (inTopLeft && touchX < dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inTopRight && touchX > dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inBottomRight && touchX > dragDistance && touchY > baseDistance) logicCheck = true;
                                    else if (inBottomLeft && touchX < dragDistance && touchY > baseDistance) logicCheck = true;
                                    if (logicCheck) {
                                        stickerView.getSticker().applyCornerPoints(cornerPoints, false);
                                        float oldDist = (float) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[2], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[3], 2.0));
                                        float newDist = (float) Math.sqrt(Math.pow(touchX - anchorX, 2.0) + Math.pow(touchY - anchorY, 2.0));
                                        float scale = newDist / handleDistance;
                                        if (stickerView.getSticker().getMinSize() < oldDist) {
                                            stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                            stickerView.invalidate();
                                        } else if (scale >= 1.0F) {
                                            stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                            stickerView.invalidate();
                                        }
                                        handleDistance = newDist;
                                        pivotState = 0;
                                    }
                                }
                            } else if (current instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) current;
                                // Bubble text scales about the corner opposite the active handle.
                                // With no active handle the scale is 1 and handleDistance becomes
                                // 0.
                                if (textView.getBubbleId() != 0) {
                                    float cx = textView.getRotateMidpointX();
                                    float cy = textView.getRotateMidpointY();
                                    float scale;
                                    float newDist;
                                    if (activeHandle0) {
                                        cx = cornerPoints[4];
                                        cy = cornerPoints[5];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[4], 2.0) + Math.pow(touchY - cornerPoints[5], 2.0));
                                        scale = newDist / handleDistance;
                                    } else if (activeHandle6) {
                                        cx = cornerPoints[2];
                                        cy = cornerPoints[3];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[2], 2.0) + Math.pow(touchY - cornerPoints[3], 2.0));
                                        scale = newDist / handleDistance;
                                    } else if (activeHandle2) {
                                        cx = cornerPoints[6];
                                        cy = cornerPoints[7];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[6], 2.0) + Math.pow(touchY - cornerPoints[7], 2.0));
                                        scale = newDist / handleDistance;
                                    } else if (activeHandle4) {
                                        cx = cornerPoints[0];
                                        cy = cornerPoints[1];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[0], 2.0) + Math.pow(touchY - cornerPoints[1], 2.0));
                                        scale = newDist / handleDistance;
                                    } else {
                                        scale = 1.0F;
                                        newDist = 0.0F;
                                    }
                                    textView.getMarkMatrix().postScale(scale, scale, cx, cy);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle0) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[4], 2.0) + Math.pow(touchY - cornerPoints[5], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[4], cornerPoints[5]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle6) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[2], 2.0) + Math.pow(touchY - cornerPoints[3], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[2], cornerPoints[3]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle2) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[6], 2.0) + Math.pow(touchY - cornerPoints[7], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[6], cornerPoints[7]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle4) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[0], 2.0) + Math.pow(touchY - cornerPoints[1], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[0], cornerPoints[1]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                }
                            } else if (current instanceof VideoTextureView) {
                                VideoTextureView videoView = (VideoTextureView) current;
                                float mx = videoView.getRotateMidPointX();
                                float my = videoView.getRotateMidPointY();
                                // Videos scale about their rotate midpoint with scaleBy, using the
                                // same dp2px(20) threshold and two-step check.
                                if (handleDistance > DensityUtil.dp2px(20.0F)) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - mx, 2.0) + Math.pow(touchY - my, 2.0));
                                    videoView.scaleBy(newDist / handleDistance);
                                    videoView.invalidate();
                                    handleDistance = newDist;
                                } else if (pivotState == 0) {
                                    dragDistance = touchX;
                                    baseDistance = touchY;
                                    pivotState = 1;
                                } else {
                                    boolean logicCheck = false;
                                    if (inTopLeft && touchX < dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inTopRight && touchX > dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inBottomRight && touchX > dragDistance && touchY > baseDistance) logicCheck = true;
                                    else if (inBottomLeft && touchX < dragDistance && touchY > baseDistance) logicCheck = true;
                                    if (logicCheck) {
                                        float newDist = (float) Math.sqrt(Math.pow(touchX - mx, 2.0) + Math.pow(touchY - my, 2.0));
                                        videoView.scaleBy(newDist / handleDistance);
                                        videoView.invalidate();
                                        handleDistance = newDist;
                                        pivotState = 0;
                                    }
                                }
                            }
                        } else if (mode == 2 && edgeAligned) {
                            float touchX = (x - offsetX) / zoomGroup.getScale();
                            float touchY = (y - offsetY) / zoomGroup.getScale();
                            View current = selectedView;
                            if (current instanceof StickerView) {
                                StickerView stickerView = (StickerView) current;
                                float mx = stickerView.getRotationMidPointX();
                                float my = stickerView.getRotationMidPointY();
                                float angle = (float) Math.toDegrees(Math.atan2(my - touchY, mx - touchX));
                                float delta = angle - lastRotation;
                                stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                stickerView.getStickerMatrix().postRotate(delta, mx, my);
                                stickerView.invalidate();
                                lastRotation = angle;
                            } else if (current instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) current;
                                float mx = textView.getRotateMidpointX();
                                float my = textView.getRotateMidpointY();
                                float angle = (float) Math.toDegrees(Math.atan2(my - touchY, mx - touchX));
                                float delta = angle - lastRotation;
                                textView.getMarkMatrix().postRotate(delta, mx, my);
                                textView.updateBounds();
                                textView.invalidate();
                                lastRotation = angle;
                            } else if (current instanceof VideoTextureView) {
                                VideoTextureView videoView = (VideoTextureView) current;
                                float mx = videoView.getRotateMidPointX();
                                float angle = (float) Math.toDegrees(Math.atan2(videoView.getRotateMidPointY() - touchY, mx - touchX));
                                videoView.rotateBy(angle - lastRotation);
                                videoView.invalidate();
                                lastRotation = angle;
                            }
                            invalidate();
                            // Shows rotationAngle as stored by the last draw, which does not yet
                            // include this step.
                            activity.showRotationAngle(rotationAngle);
                        } else if (mode == 5 && edgeAligned) {
                            hasMoved = true;
                            // Runs only while the corner is a right angle, that is, while
                            // isValidCorner returns false; otherwise the backup is restored below.
                            if (!isValidCorner(cornerPoints)) {
                                // height is the left edge's length, truncated to an int.
                                int height = (int) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[6], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[7], 2.0));
                                StickerView stickerView = (StickerView) selectedView;
                                // Above the bounds' height minus 2 any drag applies, projecting
                                // the larger of dx and dy onto the edge direction. Example,
                                // unrotated: the angle is 90 degrees, so dy 12 gives a diff of 12
                                // and the bottom corners move down 12.
                                if (stickerView.getSticker().getBoundsRect().height() - 2.0F < height) {
                                    float dx = (x - lastTouchX) / zoomGroup.getScale();
                                    float dy = (y - lastTouchY) / zoomGroup.getScale();
                                    double angle = Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
                                    if (Math.abs(dx) >= Math.abs(dy)) {
                                        double diff = dx * Math.cos(angle);
                                        if (isCornerFlipped) {
                                            cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                            cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                            cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                            cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                        } else {
                                            cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                            cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                            cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                            cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                        }
                                    } else {
                                        double diff = dy * Math.sin(angle);
                                        if (isCornerFlipped) {
                                            cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                            cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                            cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                            cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                        } else {
                                            cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                            cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                            cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                            cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                        }
                                    }
                                    // The new corners go to the sticker, and setPolyToPoly maps
                                    // its four origin points onto them so the matrix matches the
                                    // edited quad.
                                    stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                    stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                    stickerView.invalidate();
                                    lastTouchX = x;
                                    lastTouchY = y;
                                } else {
                                    // At minimum height only a drag that enlarges the sticker is applied
                                    boolean enlarging;
                                    // At the limit, the top handle applies only upward moves and
                                    // the bottom handle only downward ones, compared in view
                                    // pixels.
                                    if (isTouchOnRotateHandle(event, (cornerPoints[0] + cornerPoints[2]) / 2.0F, (cornerPoints[1] + cornerPoints[3]) / 2.0F)) {
                                        enlarging = event.getY() < lastTouchY;
                                    } else {
                                        enlarging = isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[4]) / 2.0F, (cornerPoints[7] + cornerPoints[5]) / 2.0F)
                                                && event.getY() > lastTouchY;
                                    }
                                    if (enlarging) {
                                        float dx = (x - lastTouchX) / zoomGroup.getScale();
                                        float dy = (y - lastTouchY) / zoomGroup.getScale();
                                        double angle = Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                            double diff = dx * Math.cos(angle);
                                            if (isCornerFlipped) {
                                                cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                                cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                                cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                                cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                            } else {
                                                cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                                cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                                cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                                cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                            }
                                        } else {
                                            double diff = dy * Math.sin(angle);
                                            if (isCornerFlipped) {
                                                cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                                cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                                cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                                cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                            } else {
                                                cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                                cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                                cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                                cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                            }
                                        }
                                        stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                        stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                        stickerView.invalidate();
                                        lastTouchX = x;
                                        lastTouchY = y;
                                    }
                                }
                            } else {
                                // Revert to backup if invalid
                                System.arraycopy(pointsBuffer, 0, cornerPoints, 0, 10);
                                StickerView stickerView = (StickerView) selectedView;
                                stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                stickerView.invalidate();
                            }
                        } else if (mode == 4 && edgeAligned) {
                            hasMoved = true;
                            View current = selectedView;
                            if (current instanceof StickerTextView) {
                                try {
                                    float dx = (x - lastTouchX) / zoomGroup.getScale();
                                    float dy = (y - lastTouchY) / zoomGroup.getScale();
                                    double angle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                                    // Text skips the step when the top edge points straight up
                                    // (-90 degrees), calls refreshLayout after the step, and
                                    // swallows any exception.
                                    if (angle != -Math.PI / 2) {
                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                            double diff = dx * Math.cos(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        } else {
                                            double diff = dy * Math.sin(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        }
                                        ((StickerTextView) selectedView).refreshLayout();
                                        lastTouchX = x;
                                        lastTouchY = y;
                                    }
                                } catch (Exception ignored) {}
                            } else if (current instanceof StickerView) {
                                // For stickers, mode 4 follows the same rules as mode 5. Here the
                                // width (edge 0 to 2, not truncated) is compared with
                                // getBoundsRect().width() minus 2, and the steps are rounded.
                                if (!isValidCorner(cornerPoints)) {
                                    float width = (float) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[2], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[3], 2.0));
                                    StickerView stickerView = (StickerView) selectedView;
                                    if (stickerView.getSticker().getBoundsRect().width() - 2.0F < width) {
                                        float dx = (x - lastTouchX) / zoomGroup.getScale();
                                        float dy = (y - lastTouchY) / zoomGroup.getScale();
                                        double angle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                            double diff = dx * Math.cos(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        } else {
                                            double diff = dy * Math.sin(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        }
                                        stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                        stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                        stickerView.invalidate();
                                        lastTouchX = x;
                                        lastTouchY = y;
                                    } else {
                                        // At minimum width only a drag that enlarges the sticker is applied
                                        boolean enlarging;
                                        if (isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[0]) / 2.0F, (cornerPoints[7] + cornerPoints[1]) / 2.0F)) {
                                            enlarging = event.getX() < lastTouchX;
                                        } else {
                                            enlarging = isTouchOnRotateHandle(event, (cornerPoints[2] + cornerPoints[4]) / 2.0F, (cornerPoints[3] + cornerPoints[5]) / 2.0F)
                                                    && event.getX() > lastTouchX;
                                        }
                                        if (enlarging) {
                                            float dx = (x - lastTouchX) / zoomGroup.getScale();
                                            float dy = (y - lastTouchY) / zoomGroup.getScale();
                                            double angle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                                            if (Math.abs(dx) >= Math.abs(dy)) {
                                                double diff = dx * Math.cos(angle);
                                                long l = Math.round(Math.cos(angle) * diff);
                                                long l2 = Math.round(diff * Math.sin(angle));
                                                float stepX = l;
                                                float stepY = l2;
                                                if (isCornerFlipped) {
                                                    cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                                } else {
                                                    cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                                }
                                            } else {
                                                double diff = dy * Math.sin(angle);
                                                long l = Math.round(Math.cos(angle) * diff);
                                                long l2 = Math.round(diff * Math.sin(angle));
                                                float stepX = l;
                                                float stepY = l2;
                                                if (isCornerFlipped) {
                                                    cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                                } else {
                                                    cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                                }
                                            }
                                            stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                            stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                            stickerView.invalidate();
                                            lastTouchX = x;
                                            lastTouchY = y;
                                        }
                                    }
                                } else {
                                    System.arraycopy(pointsBuffer, 0, cornerPoints, 0, 10);
                                    StickerView stickerView = (StickerView) selectedView;
                                    stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                    stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                    stickerView.invalidate();
                                }
                            }
                        } else if (mode == 1 && isGroupMoving) {
                            // Group drag with controls showing: moving more than 1.5 px disables
                            // the text double tap for this gesture by zeroing doubleTapTimeout and
                            // lastTapTime.
                            if (selectedView != null) {
                                if (Math.abs(x - lastTouchX) > 1.5F || Math.abs(y - lastTouchY) > 1.5F) {
                                    doubleTapTimeout = 0;
                                    lastTapTime = 0L;
                                }
                                ImageUtil.hasAudio = true;
                            }
                            hasMoved = true;
                            float dx = (x - lastTouchX) / zoomGroup.getScale();
                            float dy = (y - lastTouchY) / zoomGroup.getScale();
                            // Members move by the delta in image units; moves of 1 unit or less
                            // are skipped.
                            if (Math.abs(dx) > 1.0F || Math.abs(dy) > 1.0F) {
                                for (View view : groupBean.getChosenViewSet()) {
                                    if (view instanceof StickerView) {
                                        ((StickerView) view).getStickerMatrix().postTranslate(dx, dy);
                                    } else if (view instanceof StickerTextView) {
                                        StickerTextView textView = (StickerTextView) view;
                                        textView.getMarkMatrix().postTranslate(dx, dy);
                                        textView.updateBounds();
                                    } else if (view instanceof VideoTextureView) {
                                        ((VideoTextureView) view).translateBy((int) dx, (int) dy);
                                    }
                                    view.invalidate();
                                }
                                groupBean.refreshRect();
                                invalidate();
                            }
                            float left = groupBean.getRectF().left;
                            float top = groupBean.getRectF().top;
                            float right = groupBean.getRectF().right;
                            float bottom = groupBean.getRectF().bottom;
                            if (Math.abs((left * 2.0F + right * 2.0F) / 4.0F - PhotoView.viewWidth / 2) <= 2.0F) {
                                try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                                centerHorizontal = true;
                            } else {
                                try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                                centerHorizontal = false;
                            }
                            if (Math.abs((top * 2.0F + bottom * 2.0F) / 4.0F - PhotoView.viewHeight / 2) <= 2.0F) {
                                try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                                centerVertical = true;
                            } else {
                                try { if (!centerHorizontal) { VibrateUtil.cancel(); } } catch (Exception ignored) {}
                                centerVertical = false;
                            }
                            lastTouchX = x;
                            lastTouchY = y;
                        } else if (mode == 2 && isGroupScaling) {
                            // Group scaling with controls showing behaves as in the branch below
                            // for hidden controls.
                            hasMoved = true;
                            float scaleFactor = event.getY() / scaleStartY;
                            float centerX = groupBean.getRectF().left + (groupBean.getRectF().right - groupBean.getRectF().left) / 2.0F;
                            float centerY = groupBean.getRectF().top + (groupBean.getRectF().bottom - groupBean.getRectF().top) / 2.0F;
                            for (View view : groupBean.getChosenViewSet()) {
                                if (view instanceof StickerView) {
                                    ((StickerView) view).getStickerMatrix().postScale(scaleFactor, scaleFactor, centerX, centerY);
                                } else if (view instanceof StickerTextView) {
                                    StickerTextView textView = (StickerTextView) view;
                                    textView.getMarkMatrix().postScale(scaleFactor, scaleFactor, centerX, centerY);
                                    textView.updateBounds();
                                } else if (view instanceof VideoTextureView) {
                                    ((VideoTextureView) view).scaleBy(scaleFactor);
                                }
                                view.invalidate();
                            }
                            groupBean.refreshRect();
                            invalidate();
                            scaleStartY = event.getY();
                        }
                        // The group rect is refreshed after whichever mode ran, and the move is
                        // claimed.
                        groupBean.refreshRect();
                        invalidate();
                        return true;
                    }
                    // With controls hidden, only whole-group move and scale apply, and the event
                    // is not claimed.
                    int mode = selectionMode;
                    if (mode == 1 && isGroupMoving) {
                        if (selectedView != null) {
                            if (Math.abs(x - lastTouchX) > 1.5F || Math.abs(y - lastTouchY) > 1.5F) {
                                doubleTapTimeout = 0;
                                lastTapTime = 0L;
                            }
                            ImageUtil.hasAudio = true;
                        }
                        hasMoved = true;
                        float dx = (x - lastTouchX) / zoomGroup.getScale();
                        float dy = (y - lastTouchY) / zoomGroup.getScale();
                        if (Math.abs(dx) > 1.0F || Math.abs(dy) > 1.0F) {
                            for (View view : groupBean.getChosenViewSet()) {
                                if (view instanceof StickerView) {
                                    ((StickerView) view).getStickerMatrix().postTranslate(dx, dy);
                                } else if (view instanceof StickerTextView) {
                                    StickerTextView textView = (StickerTextView) view;
                                    textView.getMarkMatrix().postTranslate(dx, dy);
                                    textView.updateBounds();
                                } else if (view instanceof VideoTextureView) {
                                    ((VideoTextureView) view).translateBy((int) dx, (int) dy);
                                }
                                view.invalidate();
                            }
                            groupBean.refreshRect();
                            invalidate();
                        }
                        float left = groupBean.getRectF().left;
                        float top = groupBean.getRectF().top;
                        float right = groupBean.getRectF().right;
                        float bottom = groupBean.getRectF().bottom;
                        if (Math.abs((left * 2.0F + right * 2.0F) / 4.0F - PhotoView.viewWidth / 2) <= 2.0F) {
                            try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                            centerHorizontal = true;
                        } else {
                            try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                            centerHorizontal = false;
                        }
                        if (Math.abs((top * 2.0F + bottom * 2.0F) / 4.0F - PhotoView.viewHeight / 2) <= 2.0F) {
                            try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                            centerVertical = true;
                        } else {
                            try { if (!centerHorizontal) { VibrateUtil.cancel(); } } catch (Exception ignored) {}
                            centerVertical = false;
                        }
                    } else if (mode == 2 && isGroupScaling) {
                        hasMoved = true;
                        float scaleFactor = event.getY() / scaleStartY;
                        float centerX = groupBean.getRectF().left + (groupBean.getRectF().right - groupBean.getRectF().left) / 2.0F;
                        float centerY = groupBean.getRectF().top + (groupBean.getRectF().bottom - groupBean.getRectF().top) / 2.0F;
                        for (View view : groupBean.getChosenViewSet()) {
                            if (view instanceof StickerView) {
                                ((StickerView) view).getStickerMatrix().postScale(scaleFactor, scaleFactor, centerX, centerY);
                            } else if (view instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) view;
                                textView.getMarkMatrix().postScale(scaleFactor, scaleFactor, centerX, centerY);
                                textView.updateBounds();
                            } else if (view instanceof VideoTextureView) {
                                ((VideoTextureView) view).scaleBy(scaleFactor);
                            }
                            view.invalidate();
                        }
                        groupBean.refreshRect();
                        invalidate();
                        scaleStartY = event.getY();
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                } else if (actionMasked == MotionEvent.ACTION_UP) {
                    // ACTION_UP settles actions pressed on ACTION_DOWN before ordinary tap
                    // handling: edit runs 200 ms later, while flip and delete run now and their
                    // flags clear after 800 and 1000 ms.
                    if (isEditPending) {
                        activity.getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isEditPending = false;
                                activity.onActionT();
                                activity.applyMultipleViewBean(multipleViewBean);
                                invalidate();
                            }
                        }, 200L);
                    } else {
                        boolean animating = isAnimating;
                        if (animating) {
                            activity.onFlip();
                            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isAnimating = false;
                                }
                            }, 800L);
                        } else {
                            boolean duplicateTapped = isDuplicateTapped;
                            if (duplicateTapped) {
                                activity.onDelete();
                                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isDuplicateTapped = false;
                                    }
                                }, 1000L);
                            } else if (!duplicateTapped && !animating) {
                                centerHorizontal = false;
                                centerVertical = false;
                                // A press on the selected view re-selects it and rebuilds the
                                // group from its id. A press on another view selects it only if
                                // the finger stayed within 10 px.
                                if (handlingCleared) {
                                    selectView(selectedView, event);
                                    updateGroupFromView(selectedView);
                                } else if (selectionMode == 1 && lastView != null) {
                                    float dx = x - pendingDownX;
                                    float dy = y - pendingDownY;
                                    if (Math.abs(dx) < 10.0F && Math.abs(dy) < 10.0F) {
                                        ImageUtil.hasAudio = false;
                                        selectView(lastView, event);
                                        updateGroupFromView(lastView);
                                    }
                                }
                                // selectionMode returns to 0, and the icons and buttons are shown
                                // again.
                                selectionMode = 0;
                                canRotate = true;
                                View current = selectedView;
                                if (current instanceof StickerView) {
                                    StickerView sv = (StickerView) current;
                                    // A touch ending on a sticker calls onStickerDeleted. For
                                    // embed stickers, a second tap 13 to 500 ms after the previous
                                    // ACTION_UP starts embed editing. Example: the previous up at
                                    // 1000 ms and this one at 1300 give 300, inside the window.
                                    sv.getOnStickerActionListener().onStickerDeleted(sv);
                                    long timeDiff = System.currentTimeMillis() - lastTapTime;
                                    if (((StickerView) selectedView).isEmbed() && 13L < timeDiff && timeDiff <= 500L) {
                                        ImageUtil.hasAudio = true;
                                        sv.setMovingEmbed(true);
                                        sv.getSticker().composeOverlay(true);
                                        sv.getOnStickerActionListener().onEditModeChanged(true);
                                        sv.invalidate();
                                    }
                                    try {
                                        svgPath = sv.getSvgPathList().get(0).getLabel();
                                    } catch (Exception ignored) {}
                                    // The same timing on a shape-style, non-embed sticker whose
                                    // first svg label contains "shape" calls onStickerSelected.
                                    if (sv.isShapeStyle() && !sv.isEmbed() && 13L < timeDiff && timeDiff <= 500L && svgPath != null
                                            && svgPath.contains("shape")) {
                                        ImageUtil.hasAudio = true;
                                        sv.getOnStickerActionListener().onStickerSelected(sv);
                                    }
                                    // Stores the ten corner values in ImageUtil.historyBuffer;
                                    // setHandlingView reads them back when ImageUtil.isSelected is
                                    // set.
                                    System.arraycopy(cornerPoints, 0, ImageUtil.historyBuffer, 0, 10);
                                    // setPackage limits the broadcast to receivers in the app's
                                    // own package.
                                    Intent intent = new Intent("update_svg_state_action_up");
                                    intent.setPackage(activity.getPackageName());
                                    activity.sendBroadcast(intent);
                                } else if (current instanceof StickerTextView) {
                                    StickerTextView stv = (StickerTextView) current;
                                    stv.getOnStickerTextActionListener().onTextDeleted(stv);
                                    // Text editing opens when ACTION_UP arrives within
                                    // doubleTapTimeout of the ACTION_DOWN on the already selected
                                    // text. Any other outcome restores the 800 ms window.
                                    if (isDoubleTapPending && System.currentTimeMillis() - lastDownTime <= doubleTapTimeout) {
                                        isDoubleTapPending = false;
                                        ImageUtil.hasAudio = true;
                                        stv.getOnStickerTextActionListener().onTextSelected(stv);
                                    } else {
                                        isDoubleTapPending = false;
                                        doubleTapTimeout = 800;
                                    }
                                    Intent intent = new Intent("update_svg_state_action_up");
                                    intent.setPackage(activity.getPackageName());
                                    activity.sendBroadcast(intent);
                                } else if (current instanceof VideoTextureView) {
                                    VideoTextureView vtv = (VideoTextureView) current;
                                    vtv.getVideoActionListener().onVideoUnselected(vtv);
                                    // A short tap on a video, 13 to 200 ms from ACTION_DOWN to
                                    // ACTION_UP, toggles playback.
                                    long timeDiff = System.currentTimeMillis() - lastVideoDownTime;
                                    if (13L < timeDiff && timeDiff < 200L) {
                                        ImageUtil.hasAudio = true;
                                        vtv.togglePlayback();
                                    }
                                }
                                // The tap time is stored for the next double-tap test, and the
                                // per-gesture flags are reset.
                                lastTapTime = System.currentTimeMillis();
                                isHandleHit = false;
                                hasMoved = false;
                                isHandlingTouch = false;
                                activity.hideAngleLabel();
                                invalidate();
                            } else {
                                isDuplicateTapped = false;
                                isAnimating = false;
                            }
                        }
                    }
                    // The group panel is refreshed 200 ms after the up at the end of a group
                    // transform, and the group rect is refreshed again at that point.
                    if (isGroupMoving || isGroupScaling) {
                        hasMoved = false;
                        activity.getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.refreshEditPanel();
                                groupBean.refreshRect();
                                invalidate();
                            }
                        }, 200L);
                    }
                    // The group flags and ImageUtil.hasCamera reset after every group ACTION_UP.
                    isGroupMoving = false;
                    isGroupScaling = false;
                    ImageUtil.hasCamera = false;
                } else if (actionMasked == MotionEvent.ACTION_DOWN) {
                    // Group ACTION_DOWN with controls showing tests, in order: edit, the move
                    // icon, corners, the rotate button, flip, delete, edge handles, group move and
                    // group scale.
                    if (controlsVisible) {
                        // Stored for the quick-tap test on a video at ACTION_UP.
                        lastVideoDownTime = System.currentTimeMillis();
                        float touchX = (x - offsetX) / zoomGroup.getScale();
                        float touchY = (y - offsetY) / zoomGroup.getScale();
                        if (editButtonRect.contains(x, y)) {
                            isEditPending = true;
                            return true;
                        }
                        if (rotateRect.contains(x, y)) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                notifyViewAction(selectedView);
                                selectionMode = 1;
                                lastTouchX = x;
                                lastTouchY = y;
                                isHandlingTouch = true;
                                return true;
                            }
                        }
                        // Corners are tried 0, 1, 2, 3 and the first hit wins. The hit then
                        // measures the reference distance and fixes the opposite corner for
                        // scaling.
                        if (checkHandleTouch(event, 0, 1) || checkHandleTouch(event, 2, 3) || checkHandleTouch(event, 4, 5) || checkHandleTouch(event, 6, 7)) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                notifyViewAction(selectedView);
                                selectionMode = 3;
                                updateHandleDistance(touchX, touchY);
                                isHandlingTouch = true;
                                lastTouchX = x;
                                lastTouchY = y;
                                return true;
                            }
                        }
                        // deleteRect starts a rotation: lastRotation is seeded with the angle from
                        // the rotation midpoint to the touch, so the first move turns only by the
                        // change.
                        if (deleteRect.contains(x, y)) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                notifyViewAction(selectedView);
                                selectionMode = 2;
                                View current = selectedView;
                                if (current instanceof StickerView) {
                                    StickerView sv = (StickerView) current;
                                    float mx = sv.getRotationMidPointX();
                                    lastRotation = (float) Math.toDegrees(Math.atan2(sv.getRotationMidPointY() - touchY, mx - touchX));
                                } else if (current instanceof StickerTextView) {
                                    StickerTextView stv = (StickerTextView) current;
                                    float mx = stv.getRotateMidpointX();
                                    lastRotation = (float) Math.toDegrees(Math.atan2(stv.getRotateMidpointY() - touchY, mx - touchX));
                                } else if (current instanceof VideoTextureView) {
                                    VideoTextureView vtv = (VideoTextureView) current;
                                    float mx = vtv.getRotateMidPointX();
                                    lastRotation = (float) Math.toDegrees(Math.atan2(vtv.getRotateMidPointY() - touchY, mx - touchX));
                                }
                                isHandlingTouch = true;
                                return true;
                            }
                        }
                        if (flipRect.contains(x, y)) {
                            isAnimating = true;
                            return true;
                        }
                        if (bottomRightBounds.contains(x, y)) {
                            isDuplicateTapped = true;
                            return true;
                        }
                        // Edge handles need canRotate2. The left and right midpoints resize width
                        // (mode 4) when canResizeSticker is set, and the top and bottom midpoints
                        // stretch height (mode 5) for stickers when canStretchSticker is set.
                        if (canRotate2) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                // Edge handles: 4 resizes the width, 5 stretches the height
                                if (isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[0]) / 2.0F, (cornerPoints[7] + cornerPoints[1]) / 2.0F) && canResizeSticker) {
                                    selectionMode = 4;
                                    isCornerFlipped = true;
                                    startDrag(x, y);
                                    return true;
                                }
                                if (isTouchOnRotateHandle(event, (cornerPoints[2] + cornerPoints[4]) / 2.0F, (cornerPoints[3] + cornerPoints[5]) / 2.0F) && canResizeSticker) {
                                    selectionMode = 4;
                                    isCornerFlipped = false;
                                    startDrag(x, y);
                                    return true;
                                }
                                if (selectedView instanceof StickerView) {
                                    if (isTouchOnRotateHandle(event, (cornerPoints[0] + cornerPoints[2]) / 2.0F, (cornerPoints[1] + cornerPoints[3]) / 2.0F) && canStretchSticker) {
                                        selectionMode = 5;
                                        isCornerFlipped = true;
                                        startDrag(x, y);
                                        return true;
                                    }
                                }
                                if (selectedView instanceof StickerView) {
                                    if (isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[4]) / 2.0F, (cornerPoints[7] + cornerPoints[5]) / 2.0F) && canStretchSticker) {
                                        selectionMode = 5;
                                        isCornerFlipped = false;
                                        startDrag(x, y);
                                        return true;
                                    }
                                }
                            }
                        }
                        // Group move and scale start whole-group transforms.
                        // onHandlingViewSelected gets null here, and the option panels are hidden.
                        if (bottomLeftButtonRect.contains(x, y)) {
                            selectionMode = 1;
                            isGroupMoving = true;
                            lastTouchX = x;
                            lastTouchY = y;
                            activity.onHandlingViewSelected(null);
                            activity.hideOptionPanels();
                            return true;
                        }
                        if (bottomRightButtonRect.contains(x, y)) {
                            selectionMode = 2;
                            isGroupScaling = true;
                            scaleStartY = y;
                            activity.onHandlingViewSelected(null);
                            activity.hideOptionPanels();
                            return true;
                        }
                    } else {
                        // With controls hidden, only the group-level buttons are tested.
                        if (editButtonRect.contains(x, y)) {
                            isEditPending = true;
                            return true;
                        }
                        if (flipRect.contains(x, y)) {
                            isAnimating = true;
                            return true;
                        }
                        if (bottomRightBounds.contains(x, y)) {
                            isDuplicateTapped = true;
                            return true;
                        }
                        if (bottomLeftButtonRect.contains(x, y)) {
                            selectionMode = 1;
                            isGroupMoving = true;
                            lastTouchX = x;
                            lastTouchY = y;
                            activity.onHandlingViewSelected(null);
                            activity.hideOptionPanels();
                            return true;
                        }
                        if (bottomRightButtonRect.contains(x, y)) {
                            selectionMode = 2;
                            isGroupScaling = true;
                            scaleStartY = y;
                            activity.onHandlingViewSelected(null);
                            activity.hideOptionPanels();
                            return true;
                        }
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    // Index of the topmost view under the finger, or 0 when nothing is hit.
                    int stickerHitIdx = 0;
                    if (controlsVisible && selectedView != null && selectedView.isEnabled()) {
                        for (int i = viewList.size() - 1; i >= 0; i--) {
                            if (isTouchOnView(viewList.get(i), event)) {
                                stickerHitIdx = i;
                                break;
                            }
                        }
                    }
                    // The topmost hit decides. The selected view starts a group drag, another view
                    // becomes a pending selection, and with controls hidden the hit view is
                    // selected at once.
                    for (int i = viewList.size() - 1; i >= 0; i--) {
                        if (isTouchOnView(viewList.get(i), event)) {
                            if (controlsVisible && selectedView != null && viewList.get(i).equals(selectedView) && selectedView.isEnabled()) {
                                notifyViewAction(viewList.get(i));
                                handlingCleared = true;
                                selectionMode = 1;
                                if (selectedView instanceof StickerTextView) {
                                    lastDownTime = System.currentTimeMillis();
                                    isDoubleTapPending = true;
                                } else {
                                    isDoubleTapPending = false;
                                }
                                isGroupMoving = true;
                                lastTouchX = x;
                                lastTouchY = y;
                            } else if (controlsVisible && selectedView != null && selectedView.isEnabled()) {
                                // stickerHitIdx equals i here, so lastView is recorded whenever
                                // the topmost hit is some other view.
                                if (!viewList.get(i).equals(selectedView) && viewList.indexOf(selectedView) != stickerHitIdx) {
                                    lastView = viewList.get(i);
                                    pendingDownX = x;
                                    pendingDownY = y;
                                }
                                handlingCleared = false;
                                selectionMode = 1;
                                lastTapTime = 0L;
                                isDoubleTapPending = false;
                            } else {
                                handlingCleared = true;
                                selectedView = viewList.get(i);
                                controlsVisible = false;
                                selectionMode = 0;
                                lastTapTime = 0L;
                                isDoubleTapPending = false;
                            }
                            isHandlingTouch = true;
                            if (selectedView != null) {
                                anchorView = selectedView;
                            }
                            return true;
                        }
                    }
                    // No view hit: if no gesture is being handled, the event is released while the
                    // bottom panel is visible; otherwise the selection is cleared.
                    if (!isHandlingTouch) {
                        if (activity.bottomPanel.getVisibility() == View.VISIBLE) {
                            return false;
                        }
                        if (selectedView != null) {
                            anchorView = selectedView;
                        }
                        selectView(null, event);
                    } else {
                        if (selectedView != null) {
                            anchorView = selectedView;
                        }
                    }
                    invalidate();
                }
            } else {
                // Absorb Mode: picks the color under the moved pointer
                if (absorbMode) {
                    // Absorb mode: a tap moves the loupe to the finger, and a drag moves it by the
                    // finger's deltas so it does not jump. Every event is claimed and updates the
                    // sampled colour.
                    int actionMasked = event.getActionMasked();
                    if (actionMasked == MotionEvent.ACTION_DOWN) {
                        lastPickX = x;
                        lastPickY = y;
                        pickDownX = x;
                        pickDownY = y;
                    } else if (actionMasked == MotionEvent.ACTION_UP) {
                        // A tap means under 10 px of travel on each axis.
                        if (Math.abs(x - pickDownX) < 10.0F && Math.abs(y - pickDownY) < 10.0F) {
                            absorbCenterX = x;
                            absorbCenterY = y;
                        }
                    } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                        absorbCenterX += x - lastPickX;
                        absorbCenterY += y - lastPickY;
                        lastPickX = x;
                        lastPickY = y;
                    }
                    if (zoomGroup != null) {
                        pickScale = zoomGroup.getScale();
                    }
                    // The pick point maps to a pixel of absorbBitmap through the zoom, so absorbCenterX
                    // 250 with offsetX 50 at scale 2 gives column 100. The int cast truncates
                    // toward zero, so values between -1 and 0 read column or row 0. Points outside
                    // the bitmap keep the previous lastIndex.
                    int pixelX = (int) ((absorbCenterX - offsetX) / pickScale);
                    int pixelY = (int) ((absorbCenterY - offsetY) / pickScale);
                    if (pixelX >= 0 && pixelX < absorbBitmap.getWidth() && pixelY >= 0 && pixelY < absorbBitmap.getHeight()) {
                        lastIndex = absorbBitmap.getPixel(pixelX, pixelY);
                    }
                    invalidate();
                    return true;
                }
                // Default Mode
                int actionMasked = event.getActionMasked();
                // Default mode follows group mode without the edgeAligned requirement and without
                // group actions; a second finger hides controls and releases the touch.
                if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                    controlsVisible = false;
                    if (activity.bottomPanel.getVisibility() == View.VISIBLE) {
                        return false;
                    }
                    activity.onHandlingViewSelected(null);
                    selectionMode = 0;
                    return false;
                } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                    if (!isValidCorner(cornerPoints)) {
                        System.arraycopy(cornerPoints, 0, pointsBuffer, 0, 10);
                    }
                    // Transforms run only with controls showing; otherwise the move is ignored and
                    // not claimed.
                    if (controlsVisible) {
                        canRotate = false;
                        int mode = selectionMode;
                        // Mode 1 moves the selected view; the steps below match the group branch
                        // one for one.
                        if (mode == 1 && !ImageUtil.hasCamera) {
                            hasMoved = true;
                            float dx = (x - lastTouchX) / zoomGroup.getScale();
                            float dy = (y - lastTouchY) / zoomGroup.getScale();
                            View current = selectedView;
                            if (current instanceof StickerView) {
                                StickerView stickerView = (StickerView) current;
                                stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                stickerView.getStickerMatrix().postTranslate(dx, dy);
                                stickerView.invalidate();
                            } else if (current instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) current;
                                textView.getMarkMatrix().postTranslate(dx, dy);
                                textView.updateBounds();
                                textView.invalidate();
                                if (Math.abs(x - lastTouchX) > 1.5F || Math.abs(y - lastTouchY) > 1.5F) {
                                    isDoubleTapPending = false;
                                }
                            } else if (current instanceof VideoTextureView) {
                                VideoTextureView videoView = (VideoTextureView) current;
                                videoView.translateBy((int) dx, (int) dy);
                                videoView.invalidate();
                            }
                            if (Math.abs((cornerPoints[0] + cornerPoints[2] + cornerPoints[4] + cornerPoints[6]) / 4.0F - PhotoView.viewWidth / 2) <= 2.0F) {
                                try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                                centerHorizontal = true;
                                moveView(0.0F, 0.0F);
                            } else {
                                try { VibrateUtil.cancel(); } catch (Exception ignored) {}
                                centerHorizontal = false;
                            }
                            if (Math.abs((cornerPoints[1] + cornerPoints[3] + cornerPoints[5] + cornerPoints[7]) / 4.0F - PhotoView.viewHeight / 2) <= 2.0F) {
                                try { VibrateUtil.vibrate(3L); } catch (Exception ignored) {}
                                centerVertical = true;
                                moveView(0.0F, 0.0F);
                            } else {
                                try { if (!centerHorizontal) { VibrateUtil.cancel(); } } catch (Exception ignored) {}
                                centerVertical = false;
                            }
                            zoomGroup.invalidatePhotos();
                            lastTouchX = x;
                            lastTouchY = y;
                        } else if (mode == 3) {
                            // Mode 3: corner scaling about the opposite corner, as in group mode.
                            hasMoved = true;
                            float touchX = (x - offsetX) / zoomGroup.getScale();
                            float touchY = (y - offsetY) / zoomGroup.getScale();
                            View current = selectedView;
                            if (current instanceof StickerView) {
                                StickerView stickerView = (StickerView) current;
                                stickerView.getRotationMidPointX();
                                stickerView.getRotationMidPointY();
                                float anchorX;
                                float anchorY;
                                // The corner opposite to the dragged one stays in place
                                if (centerXIndex == 0 && centerYIndex == 1) {
                                    anchorX = cornerPoints[4];
                                    anchorY = cornerPoints[5];
                                } else if (centerXIndex == 2 && centerYIndex == 3) {
                                    anchorX = cornerPoints[6];
                                    anchorY = cornerPoints[7];
                                } else if (centerXIndex == 4 && centerYIndex == 5) {
                                    anchorX = cornerPoints[0];
                                    anchorY = cornerPoints[1];
                                } else if (centerXIndex == 6 && centerYIndex == 7) {
                                    anchorX = cornerPoints[2];
                                    anchorY = cornerPoints[3];
                                } else {
                                    anchorY = 0.0F;
                                    anchorX = 0.0F;
                                }
                                float threshold = !stickerView.isDrawSvg() && !stickerView.fromGraph ? DensityUtil.dp2px(20.0F) : DensityUtil.dp2px(5.0F);
                                if (handleDistance > threshold) {
                                    stickerView.getSticker().applyCornerPoints(cornerPoints, false);
                                    float oldDist = (float) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[2], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[3], 2.0));
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - anchorX, 2.0) + Math.pow(touchY - anchorY, 2.0));
                                    float scale = newDist / handleDistance;
                                    if (stickerView.getSticker().getMinSize() < oldDist) {
                                        stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                        stickerView.invalidate();
                                    } else if (scale >= 1.0F) {
                                        stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                        stickerView.invalidate();
                                    }
                                    handleDistance = newDist;
                                } else if (pivotState == 0) {
                                    dragDistance = touchX;
                                    baseDistance = touchY;
                                    pivotState = 1;
                                } else {
                                    boolean logicCheck = false;
                                    if (inTopLeft && touchX < dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inTopRight && touchX > dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inBottomRight && touchX > dragDistance && touchY > baseDistance) logicCheck = true;
                                    else if (inBottomLeft && touchX < dragDistance && touchY > baseDistance) logicCheck = true;
                                    if (logicCheck) {
                                        stickerView.getSticker().applyCornerPoints(cornerPoints, false);
                                        float oldDist = (float) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[2], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[3], 2.0));
                                        float newDist = (float) Math.sqrt(Math.pow(touchX - anchorX, 2.0) + Math.pow(touchY - anchorY, 2.0));
                                        float scale = newDist / handleDistance;
                                        if (stickerView.getSticker().getMinSize() < oldDist) {
                                            stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                            stickerView.invalidate();
                                        } else if (scale >= 1.0F) {
                                            stickerView.getStickerMatrix().postScale(scale, scale, anchorX, anchorY);
                                            stickerView.invalidate();
                                        }
                                        handleDistance = newDist;
                                        pivotState = 0;
                                    }
                                }
                            } else if (current instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) current;
                                if (textView.getBubbleId() != 0) {
                                    float cx = textView.getRotateMidpointX();
                                    float cy = textView.getRotateMidpointY();
                                    float scale;
                                    float newDist;
                                    if (activeHandle0) {
                                        cx = cornerPoints[4];
                                        cy = cornerPoints[5];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[4], 2.0) + Math.pow(touchY - cornerPoints[5], 2.0));
                                        scale = newDist / handleDistance;
                                    } else if (activeHandle6) {
                                        cx = cornerPoints[2];
                                        cy = cornerPoints[3];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[2], 2.0) + Math.pow(touchY - cornerPoints[3], 2.0));
                                        scale = newDist / handleDistance;
                                    } else if (activeHandle2) {
                                        cx = cornerPoints[6];
                                        cy = cornerPoints[7];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[6], 2.0) + Math.pow(touchY - cornerPoints[7], 2.0));
                                        scale = newDist / handleDistance;
                                    } else if (activeHandle4) {
                                        cx = cornerPoints[0];
                                        cy = cornerPoints[1];
                                        newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[0], 2.0) + Math.pow(touchY - cornerPoints[1], 2.0));
                                        scale = newDist / handleDistance;
                                    } else {
                                        scale = 1.0F;
                                        newDist = 0.0F;
                                    }
                                    textView.getMarkMatrix().postScale(scale, scale, cx, cy);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle0) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[4], 2.0) + Math.pow(touchY - cornerPoints[5], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[4], cornerPoints[5]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle6) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[2], 2.0) + Math.pow(touchY - cornerPoints[3], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[2], cornerPoints[3]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle2) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[6], 2.0) + Math.pow(touchY - cornerPoints[7], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[6], cornerPoints[7]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                } else if (activeHandle4) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - cornerPoints[0], 2.0) + Math.pow(touchY - cornerPoints[1], 2.0));
                                    float scale = newDist / handleDistance;
                                    textView.getMarkMatrix().postScale(scale, scale, cornerPoints[0], cornerPoints[1]);
                                    textView.updateBounds();
                                    textView.invalidate();
                                    handleDistance = newDist;
                                }
                            } else if (current instanceof VideoTextureView) {
                                VideoTextureView videoView = (VideoTextureView) current;
                                float mx = videoView.getRotateMidPointX();
                                float my = videoView.getRotateMidPointY();
                                if (handleDistance > DensityUtil.dp2px(20.0F)) {
                                    float newDist = (float) Math.sqrt(Math.pow(touchX - mx, 2.0) + Math.pow(touchY - my, 2.0));
                                    videoView.scaleBy(newDist / handleDistance);
                                    videoView.invalidate();
                                    handleDistance = newDist;
                                } else if (pivotState == 0) {
                                    dragDistance = touchX;
                                    baseDistance = touchY;
                                    pivotState = 1;
                                } else {
                                    boolean logicCheck = false;
                                    if (inTopLeft && touchX < dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inTopRight && touchX > dragDistance && touchY < baseDistance) logicCheck = true;
                                    else if (inBottomRight && touchX > dragDistance && touchY > baseDistance) logicCheck = true;
                                    else if (inBottomLeft && touchX < dragDistance && touchY > baseDistance) logicCheck = true;
                                    if (logicCheck) {
                                        float newDist = (float) Math.sqrt(Math.pow(touchX - mx, 2.0) + Math.pow(touchY - my, 2.0));
                                        videoView.scaleBy(newDist / handleDistance);
                                        videoView.invalidate();
                                        handleDistance = newDist;
                                        pivotState = 0;
                                    }
                                }
                            }
                        } else if (mode == 2) {
                            // Mode 2: rotation about the view's midpoint, as in group mode.
                            float touchX = (x - offsetX) / zoomGroup.getScale();
                            float touchY = (y - offsetY) / zoomGroup.getScale();
                            View current = selectedView;
                            if (current instanceof StickerView) {
                                StickerView stickerView = (StickerView) current;
                                float mx = stickerView.getRotationMidPointX();
                                float my = stickerView.getRotationMidPointY();
                                float angle = (float) Math.toDegrees(Math.atan2(my - touchY, mx - touchX));
                                float delta = angle - lastRotation;
                                stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                stickerView.getStickerMatrix().postRotate(delta, mx, my);
                                stickerView.invalidate();
                                lastRotation = angle;
                            } else if (current instanceof StickerTextView) {
                                StickerTextView textView = (StickerTextView) current;
                                float mx = textView.getRotateMidpointX();
                                float my = textView.getRotateMidpointY();
                                float angle = (float) Math.toDegrees(Math.atan2(my - touchY, mx - touchX));
                                float delta = angle - lastRotation;
                                textView.getMarkMatrix().postRotate(delta, mx, my);
                                textView.updateBounds();
                                textView.invalidate();
                                lastRotation = angle;
                            } else if (current instanceof VideoTextureView) {
                                VideoTextureView videoView = (VideoTextureView) current;
                                float mx = videoView.getRotateMidPointX();
                                float angle = (float) Math.toDegrees(Math.atan2(videoView.getRotateMidPointY() - touchY, mx - touchX));
                                videoView.rotateBy(angle - lastRotation);
                                videoView.invalidate();
                                lastRotation = angle;
                            }
                            invalidate();
                            activity.showRotationAngle(rotationAngle);
                        } else if (mode == 5) {
                            // Mode 5: height stretch, applied only in the right-angle state.
                            hasMoved = true;
                            if (!isValidCorner(cornerPoints)) {
                                int height = (int) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[6], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[7], 2.0));
                                StickerView stickerView = (StickerView) selectedView;
                                if (stickerView.getSticker().getBoundsRect().height() - 2.0F < height) {
                                    float dx = (x - lastTouchX) / zoomGroup.getScale();
                                    float dy = (y - lastTouchY) / zoomGroup.getScale();
                                    double angle = Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
                                    if (Math.abs(dx) >= Math.abs(dy)) {
                                        double diff = dx * Math.cos(angle);
                                        if (isCornerFlipped) {
                                            cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                            cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                            cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                            cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                        } else {
                                            cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                            cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                            cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                            cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                        }
                                    } else {
                                        double diff = dy * Math.sin(angle);
                                        if (isCornerFlipped) {
                                            cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                            cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                            cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                            cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                        } else {
                                            cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                            cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                            cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                            cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                        }
                                    }
                                    stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                    stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                    stickerView.invalidate();
                                    lastTouchX = x;
                                    lastTouchY = y;
                                } else {
                                    // At minimum height only a drag that enlarges the sticker is applied
                                    boolean enlarging;
                                    if (isTouchOnRotateHandle(event, (cornerPoints[0] + cornerPoints[2]) / 2.0F, (cornerPoints[1] + cornerPoints[3]) / 2.0F)) {
                                        enlarging = event.getY() < lastTouchY;
                                    } else {
                                        enlarging = isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[4]) / 2.0F, (cornerPoints[7] + cornerPoints[5]) / 2.0F)
                                                && event.getY() > lastTouchY;
                                    }
                                    if (enlarging) {
                                        float dx = (x - lastTouchX) / zoomGroup.getScale();
                                        float dy = (y - lastTouchY) / zoomGroup.getScale();
                                        double angle = Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                            double diff = dx * Math.cos(angle);
                                            if (isCornerFlipped) {
                                                cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                                cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                                cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                                cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                            } else {
                                                cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                                cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                                cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                                cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                            }
                                        } else {
                                            double diff = dy * Math.sin(angle);
                                            if (isCornerFlipped) {
                                                cornerPoints[0] = (float) (cornerPoints[0] + Math.cos(angle) * diff);
                                                cornerPoints[1] = (float) (cornerPoints[1] + Math.sin(angle) * diff);
                                                cornerPoints[2] = (float) (cornerPoints[2] + Math.cos(angle) * diff);
                                                cornerPoints[3] = (float) (cornerPoints[3] + diff * Math.sin(angle));
                                            } else {
                                                cornerPoints[6] = (float) (cornerPoints[6] + Math.cos(angle) * diff);
                                                cornerPoints[7] = (float) (cornerPoints[7] + Math.sin(angle) * diff);
                                                cornerPoints[4] = (float) (cornerPoints[4] + Math.cos(angle) * diff);
                                                cornerPoints[5] = (float) (cornerPoints[5] + diff * Math.sin(angle));
                                            }
                                        }
                                        stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                        stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                        stickerView.invalidate();
                                        lastTouchX = x;
                                        lastTouchY = y;
                                    }
                                }
                            } else {
                                // Revert to backup if invalid
                                System.arraycopy(pointsBuffer, 0, cornerPoints, 0, 10);
                                StickerView stickerView = (StickerView) selectedView;
                                stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                stickerView.invalidate();
                            }
                        } else if (mode == 4) {
                            // Mode 4: width resize. Text calls refreshLayout, while stickers need
                            // the right-angle state and a width above the bounds' width minus 2.
                            hasMoved = true;
                            View current = selectedView;
                            if (current instanceof StickerTextView) {
                                try {
                                    float dx = (x - lastTouchX) / zoomGroup.getScale();
                                    float dy = (y - lastTouchY) / zoomGroup.getScale();
                                    double angle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                                    if (angle != -Math.PI / 2) {
                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                            double diff = dx * Math.cos(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        } else {
                                            double diff = dy * Math.sin(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        }
                                        ((StickerTextView) selectedView).refreshLayout();
                                        lastTouchX = x;
                                        lastTouchY = y;
                                    }
                                } catch (Exception ignored) {}
                            } else if (current instanceof StickerView) {
                                if (!isValidCorner(cornerPoints)) {
                                    float width = (float) Math.sqrt(Math.pow(cornerPoints[0] - cornerPoints[2], 2.0) + Math.pow(cornerPoints[1] - cornerPoints[3], 2.0));
                                    StickerView stickerView = (StickerView) selectedView;
                                    if (stickerView.getSticker().getBoundsRect().width() - 2.0F < width) {
                                        float dx = (x - lastTouchX) / zoomGroup.getScale();
                                        float dy = (y - lastTouchY) / zoomGroup.getScale();
                                        double angle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                                        if (Math.abs(dx) >= Math.abs(dy)) {
                                            double diff = dx * Math.cos(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        } else {
                                            double diff = dy * Math.sin(angle);
                                            long l = Math.round(Math.cos(angle) * diff);
                                            long l2 = Math.round(diff * Math.sin(angle));
                                            float stepX = l;
                                            float stepY = l2;
                                            if (isCornerFlipped) {
                                                cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                            } else {
                                                cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                            }
                                        }
                                        stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                        stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                        stickerView.invalidate();
                                        lastTouchX = x;
                                        lastTouchY = y;
                                    } else {
                                        // At minimum width only a drag that enlarges the sticker is applied
                                        boolean enlarging;
                                        if (isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[0]) / 2.0F, (cornerPoints[7] + cornerPoints[1]) / 2.0F)) {
                                            enlarging = event.getX() < lastTouchX;
                                        } else {
                                            enlarging = isTouchOnRotateHandle(event, (cornerPoints[2] + cornerPoints[4]) / 2.0F, (cornerPoints[3] + cornerPoints[5]) / 2.0F)
                                                    && event.getX() > lastTouchX;
                                        }
                                        if (enlarging) {
                                            float dx = (x - lastTouchX) / zoomGroup.getScale();
                                            float dy = (y - lastTouchY) / zoomGroup.getScale();
                                            double angle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                                            if (Math.abs(dx) >= Math.abs(dy)) {
                                                double diff = dx * Math.cos(angle);
                                                long l = Math.round(Math.cos(angle) * diff);
                                                long l2 = Math.round(diff * Math.sin(angle));
                                                float stepX = l;
                                                float stepY = l2;
                                                if (isCornerFlipped) {
                                                    cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                                } else {
                                                    cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                                }
                                            } else {
                                                double diff = dy * Math.sin(angle);
                                                long l = Math.round(Math.cos(angle) * diff);
                                                long l2 = Math.round(diff * Math.sin(angle));
                                                float stepX = l;
                                                float stepY = l2;
                                                if (isCornerFlipped) {
                                                    cornerPoints[0] += stepX; cornerPoints[1] += stepY; cornerPoints[6] += stepX; cornerPoints[7] += stepY;
                                                } else {
                                                    cornerPoints[2] += stepX; cornerPoints[3] += stepY; cornerPoints[4] += stepX; cornerPoints[5] += stepY;
                                                }
                                            }
                                            stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                            stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                            stickerView.invalidate();
                                            lastTouchX = x;
                                            lastTouchY = y;
                                        }
                                    }
                                } else {
                                    System.arraycopy(pointsBuffer, 0, cornerPoints, 0, 10);
                                    StickerView stickerView = (StickerView) selectedView;
                                    stickerView.getSticker().applyCornerPoints(cornerPoints, true);
                                    stickerView.getStickerMatrix().setPolyToPoly(stickerView.getOriginPoints(), 0, cornerPoints, 0, 4);
                                    stickerView.invalidate();
                                }
                            }
                        }
                        // Every transform move with controls showing is claimed and redraws the
                        // overlay.
                        invalidate();
                        return true;
                    }
                } else if (actionMasked == MotionEvent.ACTION_UP) {
                    // Snap to the active guide line
                    if (guideMinYVisible || guideMinYAltVisible) {
                        // Only the first flagged guide applies, checked in the order top, bottom,
                        // left, right, so a view snaps on one axis per gesture. The flags come
                        // from the last draw.
                        moveView(0.0F, guideMinYSnap);
                    } else if (guideMaxYVisible || guideMaxYAltVisible) {
                        moveView(0.0F, guideMaxYSnap);
                    } else if (guideMinXVisible || guideMinXAltVisible) {
                        moveView(guideMinXSnap, 0.0F);
                    } else if (guideMaxXVisible || guideMaxXAltVisible) {
                        moveView(guideMaxXSnap, 0.0F);
                    } else {
                        moveView(0.0F, 0.0F);
                    }
                    // Tap handling as in group mode, without the ImageUtil.hasAudio updates.
                    if (!isDuplicateTapped && !isAnimating) {
                        centerHorizontal = false;
                        centerVertical = false;
                        if (handlingCleared) {
                            selectView(selectedView, event);
                            updateGroupFromView(selectedView);
                        } else if (selectionMode == 1 && lastView != null) {
                            float dx = x - pendingDownX;
                            float dy = y - pendingDownY;
                            if (Math.abs(dx) < 10.0F && Math.abs(dy) < 10.0F) {
                                selectView(lastView, event);
                                updateGroupFromView(lastView);
                            }
                        }
                        selectionMode = 0;
                        canRotate = true;
                        View current = selectedView;
                        if (current instanceof StickerView) {
                            StickerView sv = (StickerView) current;
                            sv.getOnStickerActionListener().onStickerDeleted(sv);
                            long timeDiff = System.currentTimeMillis() - lastTapTime;
                            if (((StickerView) selectedView).isEmbed() && 13L < timeDiff && timeDiff <= 500L) {
                                sv.setMovingEmbed(true);
                                sv.getSticker().composeOverlay(true);
                                sv.getOnStickerActionListener().onEditModeChanged(true);
                                sv.invalidate();
                            }
                            try {
                                svgPath = sv.getSvgPathList().get(0).getLabel();
                            } catch (Exception ignored) {}
                            if (sv.isShapeStyle() && !sv.isEmbed() && 13L < timeDiff && timeDiff <= 500L && svgPath != null && svgPath.contains("shape")) {
                                sv.getOnStickerActionListener().onStickerSelected(sv);
                            }
                            System.arraycopy(cornerPoints, 0, ImageUtil.historyBuffer, 0, 10);
                            Intent intent = new Intent("update_svg_state_action_up");
                            intent.setPackage(activity.getPackageName());
                            activity.sendBroadcast(intent);
                        } else if (current instanceof StickerTextView) {
                            StickerTextView stv = (StickerTextView) current;
                            stv.getOnStickerTextActionListener().onTextDeleted(stv);
                            if (isDoubleTapPending && System.currentTimeMillis() - lastDownTime <= doubleTapTimeout) {
                                isDoubleTapPending = false;
                                stv.getOnStickerTextActionListener().onTextSelected(stv);
                            } else {
                                isDoubleTapPending = false;
                                doubleTapTimeout = 800;
                            }
                            Intent intent = new Intent("update_svg_state_action_up");
                            intent.setPackage(activity.getPackageName());
                            activity.sendBroadcast(intent);
                        } else if (current instanceof VideoTextureView) {
                            VideoTextureView vtv = (VideoTextureView) current;
                            vtv.getVideoActionListener().onVideoUnselected(vtv);
                            long timeDiff = System.currentTimeMillis() - lastVideoDownTime;
                            if (13L < timeDiff && timeDiff < 200L) {
                                vtv.togglePlayback();
                            }
                        }
                        lastTapTime = System.currentTimeMillis();
                        isHandleHit = false;
                        hasMoved = false;
                        isHandlingTouch = false;
                        activity.hideAngleLabel();
                        invalidate();
                    }
                    // In default mode, flip and delete run on ACTION_UP. Their flags stay set
                    // until animDelay (800, 1000 or 0 ms) has passed, so taps during that time
                    // select no views.
                    long animDelay;
                    if (isAnimating) {
                        activity.onFlip();
                        animDelay = 800L;
                    } else if (isDuplicateTapped) {
                        activity.onDelete();
                        animDelay = 1000L;
                    } else {
                        animDelay = 0L;
                    }
                    // canRotate2, which gates the edge-handle tests on down, is recomputed 600 ms
                    // after the up. A graph, non-embed sticker with shapeStretch gets it,
                    // text always gets it, and video never does. Other view types keep the old
                    // value.
                    activity.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable also clears the ring and re-enables the icons, then
                            // shows the bottom panel unless a flip or delete is still pending.
                            isHandleHit = false;
                            canRotate = true;
                            if (selectedView instanceof StickerView) {
                                if (((StickerView) selectedView).isFromGraph()
                                        && !((StickerView) selectedView).isEmbed()
                                        && ((StickerView) selectedView).shapeStretch) {
                                    canRotate2 = true;
                                } else {
                                    canRotate2 = false;
                                }
                            } else if (selectedView instanceof StickerTextView) {
                                canRotate2 = true;
                            } else if (selectedView instanceof VideoTextureView) {
                                canRotate2 = false;
                            }
                            invalidate();
                            if (!isDuplicateTapped && !isAnimating) {
                                activity.showBottomPanel();
                            }
                        }
                    }, 600L);
                    activity.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isDuplicateTapped = false;
                            isAnimating = false;
                        }
                    }, animDelay);
                    // ImageUtil.hasCamera is reset so the next mode 1 move is not blocked.
                    ImageUtil.hasCamera = false;
                } else if (actionMasked == MotionEvent.ACTION_DOWN) {
                    // Default ACTION_DOWN with controls showing tests, in order: the move icon,
                    // corners, the rotate button, flip, delete and edge handles. There is no edit
                    // or group button in this mode.
                    if (controlsVisible) {
                        lastVideoDownTime = System.currentTimeMillis();
                        float touchX = (x - offsetX) / zoomGroup.getScale();
                        float touchY = (y - offsetY) / zoomGroup.getScale();
                        if (rotateRect.contains(x, y)) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                notifyViewAction(selectedView);
                                selectionMode = 1;
                                lastTouchX = x;
                                lastTouchY = y;
                                isHandlingTouch = true;
                                return true;
                            }
                        }
                        if (checkHandleTouch(event, 0, 1) || checkHandleTouch(event, 2, 3) || checkHandleTouch(event, 4, 5) || checkHandleTouch(event, 6, 7)) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                notifyViewAction(selectedView);
                                selectionMode = 3;
                                updateHandleDistance(touchX, touchY);
                                isHandlingTouch = true;
                                lastTouchX = x;
                                lastTouchY = y;
                                return true;
                            }
                        }
                        if (deleteRect.contains(x, y)) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                notifyViewAction(selectedView);
                                selectionMode = 2;
                                View current = selectedView;
                                if (current instanceof StickerView) {
                                    StickerView sv = (StickerView) current;
                                    float mx = sv.getRotationMidPointX();
                                    lastRotation = (float) Math.toDegrees(Math.atan2(sv.getRotationMidPointY() - touchY, mx - touchX));
                                } else if (current instanceof StickerTextView) {
                                    StickerTextView stv = (StickerTextView) current;
                                    float mx = stv.getRotateMidpointX();
                                    lastRotation = (float) Math.toDegrees(Math.atan2(stv.getRotateMidpointY() - touchY, mx - touchX));
                                } else if (current instanceof VideoTextureView) {
                                    VideoTextureView vtv = (VideoTextureView) current;
                                    float mx = vtv.getRotateMidPointX();
                                    lastRotation = (float) Math.toDegrees(Math.atan2(vtv.getRotateMidPointY() - touchY, mx - touchX));
                                }
                                isHandlingTouch = true;
                                return true;
                            }
                        }
                        if (flipRect.contains(x, y)) {
                            isAnimating = true;
                            return true;
                        }
                        if (bottomRightBounds.contains(x, y)) {
                            isDuplicateTapped = true;
                            return true;
                        }
                        if (canRotate2) {
                            if (selectedView != null && selectedView.isEnabled()) {
                                // Edge handles: 4 resizes the width, 5 stretches the height
                                if (isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[0]) / 2.0F, (cornerPoints[7] + cornerPoints[1]) / 2.0F) && canResizeSticker) {
                                    selectionMode = 4;
                                    isCornerFlipped = true;
                                    startDrag(x, y);
                                    return true;
                                }
                                if (isTouchOnRotateHandle(event, (cornerPoints[2] + cornerPoints[4]) / 2.0F, (cornerPoints[3] + cornerPoints[5]) / 2.0F) && canResizeSticker) {
                                    selectionMode = 4;
                                    isCornerFlipped = false;
                                    startDrag(x, y);
                                    return true;
                                }
                                if (selectedView instanceof StickerView) {
                                    if (isTouchOnRotateHandle(event, (cornerPoints[0] + cornerPoints[2]) / 2.0F, (cornerPoints[1] + cornerPoints[3]) / 2.0F) && canStretchSticker) {
                                        selectionMode = 5;
                                        isCornerFlipped = true;
                                        startDrag(x, y);
                                        return true;
                                    }
                                }
                                if (selectedView instanceof StickerView) {
                                    if (isTouchOnRotateHandle(event, (cornerPoints[6] + cornerPoints[4]) / 2.0F, (cornerPoints[7] + cornerPoints[5]) / 2.0F) && canStretchSticker) {
                                        selectionMode = 5;
                                        isCornerFlipped = false;
                                        startDrag(x, y);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    // View hit tests are skipped while a flip or delete is pending.
                    if (!isDuplicateTapped && !isAnimating) {
                        int stickerHitIdx = 0;
                        if (controlsVisible && selectedView != null && selectedView.isEnabled()) {
                            for (int i = viewList.size() - 1; i >= 0; i--) {
                                if (isTouchOnView(viewList.get(i), event)) {
                                    stickerHitIdx = i;
                                    break;
                                }
                            }
                        }
                        // Same topmost-hit rules as group mode, but a press on the selected view
                        // starts a single-view move instead of a group drag.
                        for (int i = viewList.size() - 1; i >= 0; i--) {
                            if (isTouchOnView(viewList.get(i), event)) {
                                if (controlsVisible && selectedView != null && viewList.get(i).equals(selectedView) && selectedView.isEnabled()) {
                                    notifyViewAction(viewList.get(i));
                                    handlingCleared = true;
                                    selectionMode = 1;
                                    if (selectedView instanceof StickerTextView) {
                                        lastDownTime = System.currentTimeMillis();
                                        isDoubleTapPending = true;
                                    } else {
                                        isDoubleTapPending = false;
                                    }
                                } else if (controlsVisible && selectedView != null && selectedView.isEnabled()) {
                                    if (!viewList.get(i).equals(selectedView) && viewList.indexOf(selectedView) != stickerHitIdx) {
                                        lastView = viewList.get(i);
                                        pendingDownX = x;
                                        pendingDownY = y;
                                    }
                                    handlingCleared = false;
                                    selectionMode = 1;
                                    lastTapTime = 0L;
                                    isDoubleTapPending = false;
                                } else {
                                    handlingCleared = true;
                                    selectedView = viewList.get(i);
                                    controlsVisible = false;
                                    selectionMode = 0;
                                    lastTapTime = 0L;
                                    isDoubleTapPending = false;
                                }
                                isHandlingTouch = true;
                                if (selectedView != null) {
                                    anchorView = selectedView;
                                }
                                return true;
                            }
                        }
                        // No view hit: release the event while the bottom panel is visible,
                        // otherwise deselect, unless a gesture is already being handled.
                        if (!isHandlingTouch) {
                            if (activity.bottomPanel.getVisibility() == View.VISIBLE) {
                                return false;
                            }
                            if (selectedView != null) {
                                anchorView = selectedView;
                            }
                            selectView(null, event);
                        } else {
                            if (selectedView != null) {
                                anchorView = selectedView;
                            }
                        }
                    }
                    invalidate();
                }
            }
        }
        // Events not claimed above, including most multi-select moves and ups and moves with
        // controls hidden, are returned unclaimed.
        return false;
    }
    private RectF extraButtonRect;

    /**
     * Gets the currently selected views in multi-selection mode.
     *
     * @return ArrayList of selected views, or null if not in multi-select
     */
    public ArrayList<View> getChosenViewSet() {
        // Returns the bean's own list, not a copy; null until multi-select has first been enabled.
        return multipleViewBean != null ? multipleViewBean.getChosenViewSet() : null;
    }

    /**
     * Gets the currently selected group views.
     *
     * @return ArrayList of group views, or null if no group
     */
    public ArrayList<View> getGroupChosenViewSet() {
        // Returns the group's own list, not a copy; null when no group exists.
        return groupBean != null ? groupBean.getChosenViewSet() : null;
    }

    /**
     * Gets the bounding rectangle of the selected group.
     *
     * @return RectF bounds of group selection
     */
    public RectF getGroupViewRectF() {
        // Needs a group; when groupBean is null the call throws NullPointerException.
        return groupBean.getRectF();
    }

    /**
     * Gets the color shown in the absorb indicator.
     *
     * @return the color value
     */
    public int getLocatedPixel() {
        // Last colour sampled under the loupe, as an ARGB int; -1 (opaque white) right after
        // absorb mode is turned on.
        return lastIndex;
    }

    /**
     * Gets the bounding rectangle of the multiple selection.
     *
     * @return RectF bounds of multi-selection
     */
    public RectF getMultipleViewRectF() {
        // Needs multipleViewBean, which setMultipleMode(true) or setMultipleViewByCopy creates.
        return multipleViewBean.getRectF();
    }

    /**
     * Converts image X coordinate to view X coordinate.
     * Accounts for zoom scale and canvas offset.
     *
     * @param imageX X coordinate in image space
     * @return X coordinate in view space
     */
    public float toViewX(float imageX) {
        // Image units to view pixels; the touch code applies the inverse, (x - offsetX) / scale.
        // Example: offsetX 40, scale 2 and image x 100 give 240, and 240 maps back to 100.
        return offsetX + imageX * zoomGroup.getScale();
    }

    /**
     * Converts image Y coordinate to view Y coordinate.
     * Accounts for zoom scale and canvas offset.
     *
     * @param imageY Y coordinate in image space
     * @return Y coordinate in view space
     */
    public float toViewY(float imageY) {
        // Same mapping for y, using offsetY and the same zoom scale.
        return offsetY + imageY * zoomGroup.getScale();
    }

    /**
     * Updates group data from a single view's group membership.
     * Syncs the set of all views in the same group.
     *
     * @param view View to check group from
     */
    public void updateGroupFromView(View view) {
        // -1 means the view belongs to no group.
        long groupId = -1;
        if (view instanceof StickerView) {
            groupId = ((StickerView) view).getGroupId();
        } else if (view instanceof StickerTextView) {
            groupId = ((StickerTextView) view).getGroupId();
        } else if (view instanceof VideoTextureView) {
            groupId = ((VideoTextureView) view).getGroupId();
        }
        // An ungrouped view turns group mode off and leaves groupBean as it is.
        if (groupId == -1) {
            groupMode = false;
            invalidate();
            return;
        }

        // Collects every view in viewList with the same id, in list order.
        ArrayList<View> views = new ArrayList<>();
        if (viewList.size() > 0) {
            for (int i = 0; i < viewList.size(); i++) {
                View v = viewList.get(i);
                if (v instanceof StickerView) {
                    if (groupId == ((StickerView) v).getGroupId()) {
                        views.add(v);
                    }
                } else if (v instanceof StickerTextView) {
                    if (groupId == ((StickerTextView) v).getGroupId()) {
                        views.add(v);
                    }
                } else if (v instanceof VideoTextureView) {
                    if (groupId == ((VideoTextureView) v).getGroupId()) {
                        views.add(v);
                    }
                }
            }
        }

        // Two or more members make this the current group and switch to group mode.
        if (views.size() > 1) {
            groupMode = true;
            if (groupBean == null) {
                groupBean = new GroupViewBean();
            } else {
                groupBean.getChosenViewSet().clear();
            }
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                groupBean.getChosenViewSet().add(v);
            }
        } else {
            // A group with a single member is dissolved
            groupMode = false;
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                if (v instanceof StickerView) {
                    ((StickerView) v).setGroupId(-1);
                } else if (v instanceof StickerTextView) {
                    ((StickerTextView) v).setGroupId(-1);
                } else if (v instanceof VideoTextureView) {
                    ((VideoTextureView) v).setGroupId(-1);
                }
            }
        }
        // The rect is refreshed and the activity's edit panel updated on both paths.
        groupBean.refreshRect();
        activity.refreshEditPanel();
        invalidate();
    }

    /**
     * Removes every member's group id and drops the group; groupMode itself is left unchanged.
     */
    public void clearGroup() {
        if (groupBean != null) {
            for (int i = 0; i < groupBean.getChosenViewSet().size(); i++) {
                View view = groupBean.getChosenViewSet().get(i);
                if (view instanceof StickerView) {
                    ((StickerView) view).setGroupId(-1);
                } else if (view instanceof StickerTextView) {
                    ((StickerTextView) view).setGroupId(-1);
                } else if (view instanceof VideoTextureView) {
                    ((VideoTextureView) view).setGroupId(-1);
                }
            }
            groupBean.getChosenViewSet().clear();
            groupBean = null;
        }
        invalidate();
    }

    /**
     * Draws one of three layouts: multi-select bounds and buttons; group bounds and buttons
     * followed by drawGroupControls; or the loupe and single-view controls. Each layout also
     * stores its buttons' hit rects for the next ACTION_DOWN.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isMultiSelectMode) {
            containsVideoView = false;
            // Each chosen view gets its own border, and containsVideoView is recomputed for this
            // frame.
            for (View view : multipleViewBean.getChosenViewSet()) {
                if (view instanceof StickerView) {
                    drawBorder(canvas, ((StickerView) view).getPoints());
                } else if (view instanceof StickerTextView) {
                    drawBorder(canvas, ((StickerTextView) view).getPoints());
                } else if (view instanceof VideoTextureView) {
                    drawBorder(canvas, ((VideoTextureView) view).getCornerPoints());
                    containsVideoView = true;
                }
            }
            // Dashed bounds of the whole selection, mapped to view pixels.
            canvas.drawRect(toViewX(multipleViewBean.getRectF().left), toViewY(multipleViewBean.getRectF().top), toViewX(multipleViewBean.getRectF().right), toViewY(multipleViewBean.getRectF().bottom), boundsPaint);

            // Mark the photo view when the selection touches the inset outline
            float outlineInsetPx = DensityUtil.dp2px(15.0f);
            // A side counts as touching when it lies within dp2px(1) of a line dp2px(15) inside
            // the frame, whose far sides come from ImageUtil.lastX and lastY. Only the first
            // PhotoView in viewList is updated.
            if (Math.abs(multipleViewBean.getRectF().left - outlineInsetPx) <= DensityUtil.dp2px(1.0f)
                    || Math.abs(multipleViewBean.getRectF().right - (ImageUtil.lastX - outlineInsetPx)) <= DensityUtil.dp2px(1.0f)
                    || Math.abs(multipleViewBean.getRectF().top - outlineInsetPx) <= DensityUtil.dp2px(1.0f)
                    || Math.abs(multipleViewBean.getRectF().bottom - (ImageUtil.lastY - outlineInsetPx)) <= DensityUtil.dp2px(1.0f)) {
                if (edgeAligned) {
                    for (int i = 0; i < viewList.size(); i++) {
                        if (viewList.get(i) instanceof PhotoView) {
                            ((PhotoView) viewList.get(i)).showEdgeGuide = true;
                            ((PhotoView) viewList.get(i)).invalidate();
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < viewList.size(); i++) {
                        if (viewList.get(i) instanceof PhotoView) {
                            ((PhotoView) viewList.get(i)).showEdgeGuide = false;
                            ((PhotoView) viewList.get(i)).invalidate();
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < viewList.size(); i++) {
                    if (viewList.get(i) instanceof PhotoView) {
                        ((PhotoView) viewList.get(i)).showEdgeGuide = false;
                        ((PhotoView) viewList.get(i)).invalidate();
                        break;
                    }
                }
            }

            // Without videos, the move and scale buttons sit dp2px(20) to the left and right of
            // the bounds' centre, dp2px(30) below; with a video, only the scale button is drawn,
            // centred.
            if (!containsVideoView) {
                float bottomY = multipleViewBean.getRectF().bottom + DensityUtil.dp2px(30.0f);
                float centerX = multipleViewBean.getRectF().centerX() - DensityUtil.dp2px(20.0f);
                bottomLeftButtonRect.set(toViewX(centerX) - (bottomLeftButtonBitmap.getWidth() / 2.0f), toViewY(bottomY) - (bottomLeftButtonBitmap.getHeight() / 2.0f), toViewX(centerX) + (bottomLeftButtonBitmap.getWidth() / 2.0f), toViewY(bottomY) + (bottomLeftButtonBitmap.getHeight() / 2.0f));
                canvas.drawBitmap(bottomLeftButtonBitmap, toViewX(centerX) - (bottomLeftButtonBitmap.getWidth() / 2.0f), toViewY(bottomY) - (bottomLeftButtonBitmap.getHeight() / 2.0f), bitmapPaint);
                centerX = multipleViewBean.getRectF().centerX() + DensityUtil.dp2px(20.0f);
                bottomRightButtonRect.set(toViewX(centerX) - (bottomRightButtonBitmap.getWidth() / 2.0f), toViewY(bottomY) - (bottomRightButtonBitmap.getHeight() / 2.0f), toViewX(centerX) + (bottomRightButtonBitmap.getWidth() / 2.0f), toViewY(bottomY) + (bottomRightButtonBitmap.getHeight() / 2.0f));
                canvas.drawBitmap(bottomRightButtonBitmap, toViewX(centerX) - (bottomRightButtonBitmap.getWidth() / 2.0f), toViewY(bottomY) - (bottomRightButtonBitmap.getHeight() / 2.0f), bitmapPaint);
            } else {
                float bottomY = multipleViewBean.getRectF().bottom + DensityUtil.dp2px(30.0f);
                float centerX = multipleViewBean.getRectF().centerX();
                bottomRightButtonRect.set(toViewX(centerX) - (bottomRightButtonBitmap.getWidth() / 2.0f), toViewY(bottomY) - (bottomRightButtonBitmap.getHeight() / 2.0f), toViewX(centerX) + (bottomRightButtonBitmap.getWidth() / 2.0f), toViewY(bottomY) + (bottomRightButtonBitmap.getHeight() / 2.0f));
                canvas.drawBitmap(bottomRightButtonBitmap, toViewX(centerX) - (bottomRightButtonBitmap.getWidth() / 2.0f), toViewY(bottomY) - (bottomRightButtonBitmap.getHeight() / 2.0f), bitmapPaint);
            }

            // Flip and delete sit dp2px(30) above the bounds, dp2px(20) to either side of the
            // centre.
            float flipY = multipleViewBean.getRectF().top - DensityUtil.dp2px(30.0f);
            float flipX = multipleViewBean.getRectF().centerX() - DensityUtil.dp2px(20.0f);
            flipRect.set(toViewX(flipX) - (flipIcon.getWidth() / 2.0f), toViewY(flipY) - (flipIcon.getHeight() / 2.0f), toViewX(flipX) + (flipIcon.getWidth() / 2.0f), toViewY(flipY) + (flipIcon.getHeight() / 2.0f));
            canvas.drawBitmap(flipIcon, toViewX(flipX) - (flipIcon.getWidth() / 2.0f), toViewY(flipY) - (flipIcon.getHeight() / 2.0f), bitmapPaint);
            float infoX = multipleViewBean.getRectF().centerX() + DensityUtil.dp2px(20.0f);
            bottomRightBounds.set(toViewX(infoX) - (bottomRightIcon.getWidth() / 2.0f), toViewY(flipY) - (bottomRightIcon.getHeight() / 2.0f), toViewX(infoX) + (bottomRightIcon.getWidth() / 2.0f), toViewY(flipY) + (bottomRightIcon.getHeight() / 2.0f));
            canvas.drawBitmap(bottomRightIcon, toViewX(infoX) - (bottomRightIcon.getWidth() / 2.0f), toViewY(flipY) - (bottomRightIcon.getHeight() / 2.0f), bitmapPaint);

            if (centerVertical) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), guidePaint);
            }
            if (centerHorizontal) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, guidePaint);
            }
        } else if (groupMode) {
            containsVideoView = false;
            // Only containsVideoView results from this loop.
            for (View view : groupBean.getChosenViewSet()) {
                if (view instanceof StickerView) {
                    float[] points = ((StickerView) view).getPoints();
                } else if (view instanceof StickerTextView) {
                    float[] points2 = ((StickerTextView) view).getPoints();
                } else if (view instanceof VideoTextureView) {
                    float[] points3 = ((VideoTextureView) view).getCornerPoints();
                    containsVideoView = true;
                }
            }
            // Dashed group bounds, mapped to view pixels.
            canvas.drawRect(toViewX(groupBean.getRectF().left), toViewY(groupBean.getRectF().top), toViewX(groupBean.getRectF().right), toViewY(groupBean.getRectF().bottom), boundsPaint);

            // Mark the photo view when the group touches the inset outline
            float outlineInsetPx2 = DensityUtil.dp2px(15.0f);
            if (Math.abs(groupBean.getRectF().left - outlineInsetPx2) <= DensityUtil.dp2px(1.0f)
                    || Math.abs(groupBean.getRectF().right - (ImageUtil.lastX - outlineInsetPx2)) <= DensityUtil.dp2px(1.0f)
                    || Math.abs(groupBean.getRectF().top - outlineInsetPx2) <= DensityUtil.dp2px(1.0f)
                    || Math.abs(groupBean.getRectF().bottom - (ImageUtil.lastY - outlineInsetPx2)) <= DensityUtil.dp2px(1.0f)) {
                if (edgeAligned) {
                    for (int i2 = 0; i2 < viewList.size(); i2++) {
                        if (viewList.get(i2) instanceof PhotoView) {
                            ((PhotoView) viewList.get(i2)).showEdgeGuide = true;
                            ((PhotoView) viewList.get(i2)).invalidate();
                            break;
                        }
                    }
                } else {
                    for (int i3 = 0; i3 < viewList.size(); i3++) {
                        if (viewList.get(i3) instanceof PhotoView) {
                            ((PhotoView) viewList.get(i3)).showEdgeGuide = false;
                            ((PhotoView) viewList.get(i3)).invalidate();
                            break;
                        }
                    }
                }
            } else {
                for (int i4 = 0; i4 < viewList.size(); i4++) {
                    if (viewList.get(i4) instanceof PhotoView) {
                        ((PhotoView) viewList.get(i4)).showEdgeGuide = false;
                        ((PhotoView) viewList.get(i4)).invalidate();
                        break;
                    }
                }
            }

            if (!containsVideoView) {
                float bottomY2 = groupBean.getRectF().bottom + DensityUtil.dp2px(30.0f);
                float centerX2 = groupBean.getRectF().centerX() - DensityUtil.dp2px(20.0f);
                bottomLeftButtonRect.set(toViewX(centerX2) - (bottomLeftButtonBitmap.getWidth() / 2.0f), toViewY(bottomY2) - (bottomLeftButtonBitmap.getHeight() / 2.0f), toViewX(centerX2) + (bottomLeftButtonBitmap.getWidth() / 2.0f), toViewY(bottomY2) + (bottomLeftButtonBitmap.getHeight() / 2.0f));
                canvas.drawBitmap(bottomLeftButtonBitmap, toViewX(centerX2) - (bottomLeftButtonBitmap.getWidth() / 2.0f), toViewY(bottomY2) - (bottomLeftButtonBitmap.getHeight() / 2.0f), bitmapPaint);
                float centerX3 = groupBean.getRectF().centerX() + DensityUtil.dp2px(20.0f);
                bottomRightButtonRect.set(toViewX(centerX3) - (bottomRightButtonBitmap.getWidth() / 2.0f), toViewY(bottomY2) - (bottomRightButtonBitmap.getHeight() / 2.0f), toViewX(centerX3) + (bottomRightButtonBitmap.getWidth() / 2.0f), toViewY(bottomY2) + (bottomRightButtonBitmap.getHeight() / 2.0f));
                canvas.drawBitmap(bottomRightButtonBitmap, toViewX(centerX3) - (bottomRightButtonBitmap.getWidth() / 2.0f), toViewY(bottomY2) - (bottomRightButtonBitmap.getHeight() / 2.0f), bitmapPaint);
            } else {
                float bottomY3 = groupBean.getRectF().bottom + DensityUtil.dp2px(30.0f);
                float centerX4 = groupBean.getRectF().centerX();
                bottomRightButtonRect.set(toViewX(centerX4) - (bottomRightButtonBitmap.getWidth() / 2.0f), toViewY(bottomY3) - (bottomRightButtonBitmap.getHeight() / 2.0f), toViewX(centerX4) + (bottomRightButtonBitmap.getWidth() / 2.0f), toViewY(bottomY3) + (bottomRightButtonBitmap.getHeight() / 2.0f));
                canvas.drawBitmap(bottomRightButtonBitmap, toViewX(centerX4) - (bottomRightButtonBitmap.getWidth() / 2.0f), toViewY(bottomY3) - (bottomRightButtonBitmap.getHeight() / 2.0f), bitmapPaint);
            }

            // Top row: edit sits dp2px(35) right of the centre, flip dp2px(48) left and delete
            // dp2px(15) left. When ImageUtil.lastX is at least lastY, edit and flip move out to 51
            // and 55.
            float topY = groupBean.getRectF().top - DensityUtil.dp2px(30.0f);
            float currentX = groupBean.getRectF().centerX() + DensityUtil.dp2px(35.0f);
            if (ImageUtil.lastX >= ImageUtil.lastY) {
                currentX = groupBean.getRectF().centerX() + DensityUtil.dp2px(51.0f);
            }
            editButtonRect.set(toViewX(currentX) - (lockBitmap.getWidth() / 2.0f), toViewY(topY) - (lockBitmap.getHeight() / 2.0f), toViewX(currentX) + (lockBitmap.getWidth() / 2.0f), toViewY(topY) + (lockBitmap.getHeight() / 2.0f));
            canvas.drawBitmap(lockBitmap, toViewX(currentX) - (lockBitmap.getWidth() / 2.0f), toViewY(topY) - (lockBitmap.getHeight() / 2.0f), bitmapPaint);
            float flipX2 = groupBean.getRectF().centerX() - DensityUtil.dp2px(48.0f);
            if (ImageUtil.lastX >= ImageUtil.lastY) {
                flipX2 = groupBean.getRectF().centerX() - DensityUtil.dp2px(55.0f);
            }
            flipRect.set(toViewX(flipX2) - (flipIcon.getWidth() / 2.0f), toViewY(topY) - (flipIcon.getHeight() / 2.0f), toViewX(flipX2) + (flipIcon.getWidth() / 2.0f), toViewY(topY) + (flipIcon.getHeight() / 2.0f));
            canvas.drawBitmap(flipIcon, toViewX(flipX2) - (flipIcon.getWidth() / 2.0f), toViewY(topY) - (flipIcon.getHeight() / 2.0f), bitmapPaint);
            float infoX2 = groupBean.getRectF().centerX() - DensityUtil.dp2px(15.0f);
            bottomRightBounds.set(toViewX(infoX2) - (bottomRightIcon.getWidth() / 2.0f), toViewY(topY) - (bottomRightIcon.getHeight() / 2.0f), toViewX(infoX2) + (bottomRightIcon.getWidth() / 2.0f), toViewY(topY) + (bottomRightIcon.getHeight() / 2.0f));
            canvas.drawBitmap(bottomRightIcon, toViewX(infoX2) - (bottomRightIcon.getWidth() / 2.0f), toViewY(topY) - (bottomRightIcon.getHeight() / 2.0f), bitmapPaint);
            // The selected member's controls and the group guides are drawn on top of the group
            // chrome.
            drawGroupControls(canvas);
            if (centerVertical) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), guidePaint);
            }
            if (centerHorizontal) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, guidePaint);
            }
        } else {
            // Loupe: a white ring of radius dp2px(40), a thicker ring at 36 in the sampled colour,
            // and a small white ring at 6 marking the pick point; colour -1 is white.
            if (absorbMode) {
                absorbPaint.setColor(-1);
                absorbPaint.setStyle(Paint.Style.STROKE);
                absorbPaint.setStrokeWidth(DensityUtil.dp2px(4.0f));
                canvas.drawCircle(absorbCenterX, absorbCenterY, DensityUtil.dp2px(40.0f), absorbPaint);
                absorbPaint.setColor(lastIndex);
                absorbPaint.setStrokeWidth(DensityUtil.dp2px(8.0f));
                canvas.drawCircle(absorbCenterX, absorbCenterY, DensityUtil.dp2px(36.0f), absorbPaint);
                absorbPaint.setColor(-1);
                absorbPaint.setStrokeWidth(DensityUtil.dp2px(4.0f));
                canvas.drawCircle(absorbCenterX, absorbCenterY, DensityUtil.dp2px(6.0f), absorbPaint);
            }
            // Single-view controls; drawControls returns at once while absorbAllowed is false.
            drawControls(canvas);
            // Guards isNearScreenEdge, which reads cornerPoints directly.
            if (cornerPoints == null || cornerPoints.length <= 0) {
                return;
            }
            // The first PhotoView shows its edge guide only while edgeAligned is set and a corner
            // of the selection lies near the screen inset.
            if (!isNearScreenEdge() || !edgeAligned) {
                int i5 = 0;
                while (true) {
                    if (i5 >= viewList.size()) {
                        break;
                    } else if (viewList.get(i5) instanceof PhotoView) {
                        ((PhotoView) viewList.get(i5)).showEdgeGuide = false;
                        ((PhotoView) viewList.get(i5)).invalidate();
                        break;
                    } else {
                        i5++;
                    }
                }
            } else {
                int i6 = 0;
                while (true) {
                    if (i6 >= viewList.size()) {
                        break;
                    } else if (viewList.get(i6) instanceof PhotoView) {
                        ((PhotoView) viewList.get(i6)).showEdgeGuide = true;
                        ((PhotoView) viewList.get(i6)).invalidate();
                        break;
                    } else {
                        i6++;
                    }
                }
            }
        }
    }

    /**
     * Stores the corner points and synchronizes them to the selected sticker.
     */
    public void syncPointsToSticker() {
        // Copies the ten corner values into ImageUtil.historyBuffer before pushing them to the
        // sticker.
        if (this.cornerPoints != null) {
            System.arraycopy(this.cornerPoints, 0, ImageUtil.historyBuffer, 0, 5 * 2);
            // The points go to the sticker's shape; a fixed HTML shape (ready and visible) keeps
            // its proportions, the others take the new width and height as well.
            if(this.selectedView != null && this.selectedView instanceof StickerView) {
                if(((StickerView)this.selectedView).getSticker().isSvgReadyAndVisible()) {
                    ((StickerView)this.selectedView).getSticker().applyCornerPoints(this.cornerPoints, true);
                } else {
                    ((StickerView)this.selectedView).getSticker().applyCornerPoints(this.cornerPoints, false);
                }
                ((StickerView)this.selectedView).invalidate();
            }
        }
    }

    /**
     * Sets the bitmap to use for color absorption.
     *
     * @param bitmap Bitmap for color sampling
     */
    public void setAbsorbBitmap(Bitmap bitmap) {
        // The caller supplies the bitmap to sample; it is recycled when absorb mode is turned off.
        this.absorbBitmap = bitmap;
    }

    /**
     * Enables/disables color absorption mode.
     *
     * @param enabled true to enable absorb mode
     */
    public void setAbsorbMode(boolean enabled) {
        // Turning it on resets the sampled colour and hides the selection controls. Turning it off
        // re-enables them only if corners are loaded, and recycles the sampled bitmap. Either way
        // the loupe moves to the centre of this view, or of the screen before layout.
        this.absorbMode = enabled;
        if (enabled) {
            this.lastIndex = -1;
            this.absorbAllowed = false;
            if (this.absorbPaint == null) {
                this.absorbPaint = new Paint(7);
            }
        } else {
            if (this.cornerPoints != null) {
                this.absorbAllowed = true;
            }
            if (this.absorbBitmap != null) {
                this.absorbBitmap.recycle();
            }
        }
        // Before layout, fall back to the screen size
        if (getWidth() == 0 && getHeight() == 0) {
            this.absorbCenterX = ScreenUtil.getScreenWidth() / 2.0f;
            this.absorbCenterY = ScreenUtil.getScreenHeight() / 2.0f;
        } else {
            this.absorbCenterX = getWidth() / 2.0f;
            this.absorbCenterY = getHeight() / 2.0f;
        }
        invalidate();
    }

    public void setGroupMode(boolean groupMode) {
        // Only switches the flag; the group itself is set up separately.
        this.groupMode = groupMode;
    }

    public void setGroupViewBean(ArrayList<View> arrayList) {
        // Leaves multi-select mode without clearing its views, stamps one fresh id on the given
        // views and makes them the group; groupMode is not set here.
        isMultiSelectMode = false;
        if (groupBean == null) {
            groupBean = new GroupViewBean();
        } else {
            groupBean.getChosenViewSet().clear();
        }
        long groupId = System.currentTimeMillis();
        for (int i = 0; i < arrayList.size(); i++) {
            View view = arrayList.get(i);
            if (view instanceof StickerView) {
                ((StickerView) view).setGroupId(groupId);
            } else if (view instanceof StickerTextView) {
                ((StickerTextView) view).setGroupId(groupId);
            } else if (view instanceof VideoTextureView) {
                ((VideoTextureView) view).setGroupId(groupId);
            }
            groupBean.getChosenViewSet().add(view);
        }
        groupBean.refreshRect();
        invalidate();
    }

    public void setGroupViewByCopy(List<View> arrayList) {
        // Switches to group mode and groups the given views under a fresh id; the activity
        // receives multipleViewBean before the rect is refreshed.
        groupMode = true;
        if (groupBean != null) {
            groupBean.getChosenViewSet().clear();
        } else {
            groupBean = new GroupViewBean();
        }
        long groupId = System.currentTimeMillis();
        for (int i = 0; i < arrayList.size(); i++) {
            View view = arrayList.get(i);
            if (view instanceof StickerView) {
                ((StickerView) view).setGroupId(groupId);
            } else if (view instanceof StickerTextView) {
                ((StickerTextView) view).setGroupId(groupId);
            } else if (view instanceof VideoTextureView) {
                ((VideoTextureView) view).setGroupId(groupId);
            }
            groupBean.getChosenViewSet().add(view);
        }
        activity.applyMultipleViewBean(multipleViewBean);
        groupBean.refreshRect();
        invalidate();
    }

    /**
     * Sets the currently selected view and initializes control state.
     *
     * @param view The view to select, or null to deselect
     */
    public void setHandlingView(View view) {
        // Loads a view's corners and capabilities. handlingCleared resets, absorbAllowed is false
        // for null, PhotoView, PuzzleView and FreePathView so no controls draw, and canRotate2
        // starts false.
        this.handlingCleared = false;
        this.absorbAllowed = (view == null || (view instanceof PhotoView) || (view instanceof PuzzleView) || (view instanceof FreePathView)) ? false : true;
        this.selectedView = view;
        this.canRotate2 = false;
        if (view instanceof StickerView) {
            StickerView sticker = (StickerView) view;
            // cornerPoints takes the array the sticker returns; the resize modes later write into
            // it and push it back through applyCornerPoints.
            this.cornerPoints = sticker.getPoints();
            if (sticker.isFromGraph() && !sticker.isEmbed() && sticker.shapeStretch) {
                this.canRotate2 = true;
            }
            // Move the sticker back to the stored position
            if (ImageUtil.isSelected) {
                // ImageUtil.isSelected is used once: the sticker shifts so corner 0 returns to the
                // point stored in historyBuffer. Example: stored 120,80 with corner 0 now at
                // 100,90 shifts by 20,-10.
                ImageUtil.isSelected = false;
                float deltaX = ImageUtil.historyBuffer[0] - this.cornerPoints[0];
                float deltaY = ImageUtil.historyBuffer[1] - this.cornerPoints[1];
                sticker.getStickerMatrix().postTranslate(deltaX, deltaY);
                sticker.invalidate();
                invalidate();
            }
            // The points go to the sticker's shape, as in syncPointsToSticker.
            if(((StickerView)view).getSticker().isSvgReadyAndVisible()){
                ((StickerView)view).getSticker().applyCornerPoints(this.cornerPoints, true);
            } else {
                ((StickerView)view).getSticker().applyCornerPoints(this.cornerPoints, false);
            }
            sticker.invalidate();
        } else if (view instanceof StickerTextView) {
            this.cornerPoints = ((StickerTextView) view).getPoints();
            // Text always gets the edge handles; videos never do.
            this.canRotate2 = true;
        } else if (view instanceof VideoTextureView) {
            this.cornerPoints = ((VideoTextureView) view).getCornerPoints();
        }
        invalidate();
    }

    /**
     * Toggles multi-selection mode.
     *
     * @param enabled true to enable multi-select mode
     */
    public void setMultipleMode(boolean enabled) {
        // Enabling starts a fresh selection holding the current view, if there is one. Disabling
        // empties the selection, tells the activity and deselects.
        this.isMultiSelectMode = enabled;
        if (enabled) {
            this.multipleViewBean = new MultipleViewBean();
            if (this.selectedView != null) {
                this.multipleViewBean.getChosenViewSet().add(this.selectedView);
            }
            this.activity.updateChosenViews(this.multipleViewBean, true);
        } else {
            if (this.multipleViewBean != null) {
                this.multipleViewBean.getChosenViewSet().clear();
            }
            this.activity.updateChosenViews(this.multipleViewBean, false);
            this.activity.onHandlingViewSelected(null);
        }
        invalidate();
    }

    public void setMultipleViewByCopy(List<View> arrayList) {
        // Turns on multi-select with exactly the given views, reusing the bean when it already
        // exists.
        this.isMultiSelectMode = true;
        if (this.multipleViewBean != null) {
            this.multipleViewBean.getChosenViewSet().clear();
        } else {
            this.multipleViewBean = new MultipleViewBean();
        }
        for (int i = 0; i < arrayList.size(); i++) {
            this.multipleViewBean.getChosenViewSet().add(arrayList.get(i));
        }
        this.activity.updateChosenViews(this.multipleViewBean, true);
        this.multipleViewBean.refreshRect();
        invalidate();
    }

    public void setMultipleViewByLayer(View view) {
        // Toggles one view's membership, and only in multi-select mode.
        if (this.isMultiSelectMode) {
            this.multipleViewBean.touchView(view);
            this.activity.updateChosenViews(this.multipleViewBean, true);
            this.multipleViewBean.refreshRect();
            invalidate();
        }
    }

    public void setOffset(int[] offset) {
        // offset[0] is x and offset[1] is y, in view pixels.
        this.offsetX = offset[0];
        this.offsetY = offset[1];
        invalidate();
    }

    public void setPuzzleActivity(PuzzleActivity puzzleActivity) {
        // Needed before touches, since most touch branches call the activity.
        this.activity = puzzleActivity;
    }

    public void setViewList(ArrayList<View> arrayList) {
        // The list is stored as given, so later changes to it reach the hit tests and guides.
        this.viewList = arrayList;
    }

    public void setZoomGroup(ZoomGroup zoomGroup) {
        // Needed before the first draw; toViewX and every touch conversion read its scale.
        this.zoomGroup = zoomGroup;
    }

    public void setGroupViewByList(ArrayList<View> arrayList) {
        // Switches to group mode with the given views without stamping new ids, unlike
        // setGroupViewBean.
        this.isMultiSelectMode = false;
        this.groupMode = true;
        if (this.groupBean == null) {
            this.groupBean = new GroupViewBean();
        } else {
            this.groupBean.getChosenViewSet().clear();
        }
        for (View view : arrayList) {
            this.groupBean.getChosenViewSet().add(view);
        }
        this.groupBean.refreshRect();
        invalidate();
    }

    public boolean isAbsorbMode() {
        return absorbMode;
    }

    public ControlButtonView(Context context, AttributeSet attributeSet) {
        // Inflation constructors load the same resources as the code constructor.
        super(context, attributeSet);
        initResources();
    }

    public ControlButtonView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initResources();
    }

    // Callers name these under other names: multi choice, group (single) choice and the delayed
    // control-point sync.
    public boolean isMultipleMode() {
        return getMultiChoice();
    }

    public boolean isMultiSelected() {
        return getMultiChoice();
    }

    public boolean isGroupMode() {
        return getSingleChoice();
    }

    public boolean isGroupSelected() {
        return getSingleChoice();
    }

    public void updateState() {
        syncPointsToSticker();
    }

    public void refreshControls() {
        syncPointsToSticker();
    }
}
