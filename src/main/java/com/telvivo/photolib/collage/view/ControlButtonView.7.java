package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.bean.GroupViewBean;
import com.telvivo.photolib.collage.bean.MultipleViewBean;
import com.telvivo.photolib.collage.photoview.PhotoView;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
import com.image.singleselector.file.ImageUtil;

import java.util.ArrayList;

/**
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

    // Reference to the main activity
    private PuzzleActivity activity;

    // Button rectangles for hit detection
    private RectF deleteRect;
    private RectF extraButtonRect;
    private RectF editButtonRect;
    private RectF bottomRightButtonRect;
    private RectF bottomLeftButtonRect;
    private RectF flipRect;
    private RectF bottomRightBounds;

    // Paint objects for drawing
    private Paint boundsPaint;          // Selection bounds outline
    private Paint bitmapPaint;          // Button bitmap drawing
    private Paint circlePaint;
    private Paint absorbPaint;          // Color absorption UI
    private Paint guidePaint;           // Alignment guide lines

    // Button bitmaps
    private Bitmap borderBitmap;
    private Bitmap lockBitmap;
    private Bitmap centerBitmap;
    private Bitmap bottomLeftButtonBitmap;
    private Bitmap flipIcon;
    private Bitmap bottomRightIcon;
    private Bitmap bottomRightButtonBitmap;

    // Current selection state
    private View selectedView;           // Currently selected element
    private Bitmap absorbBitmap;         // Bitmap used in absorb mode
    private int lastIndex;               // Color shown in the absorb indicator
    private float absorbCenterX;         // Absorb UI center X
    private float absorbCenterY;         // Absorb UI center Y
    private boolean absorbMode;          // Whether in color absorption mode
    private boolean absorbAllowed;

    // Group/multi-selection state
    private boolean groupMode;           // Group selection active
    private boolean isMultiSelectMode;   // Multi-selection active
    private GroupViewBean groupBean;     // Group selection data
    private MultipleViewBean multipleViewBean; // Multi-selection data
    private ArrayList<View> viewList;    // All views in editor

    // Transform state
    private int offsetX, offsetY;        // Canvas offset
    private ZoomGroup zoomGroup;         // Zoom/pan state
    private float[] cornerPoints;        // Selection corner points

    // Alignment flags
    private boolean centerHorizontal;    // Horizontal center guide
    private boolean centerVertical;      // Vertical center guide
    private boolean edgeAligned;
    private boolean containsVideoView;   // Selection includes video
    private boolean activeHandle2;
    boolean canRotate2;
    private boolean handlingCleared;

    /**
     * Gets the currently selected views in multi-selection mode.
     *
     * @return ArrayList of selected views, or null if not in multi-select
     */
    public ArrayList<View> getChosenViewSet() {
        return multipleViewBean != null ? multipleViewBean.getChosenViewSet() : null;
    }

    /**
     * Gets the currently selected group views.
     *
     * @return ArrayList of group views, or null if no group
     */
    public ArrayList<View> getGroupChosenViewSet() {
        return groupBean != null ? groupBean.getChosenViewSet() : null;
    }

    /**
     * Gets the bounding rectangle of the selected group.
     *
     * @return RectF bounds of group selection
     */
    public RectF getGroupViewRectF() {
        // This requires a group to have been set; groupBean is null before that and after
        // clearGroup.
        return groupBean.getRectF();
    }

    /**
     * Gets the color shown in the absorb indicator.
     *
     * @return the color value
     */
    public int getLocatedPixel() {
        return lastIndex;
    }

    /**
     * Gets the bounding rectangle of the multiple selection.
     *
     * @return RectF bounds of multi-selection
     */
    public RectF getMultipleViewRectF() {
        // This requires multi-select to have been enabled at least once; multipleViewBean is null
        // until then.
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
        // View X is offset plus the image coordinate times the zoom scale; with offsetX 40 and
        // scale 2, an imageX of 100 maps to 240. zoomGroup must be set before the first draw.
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
        // The same mapping as toViewX, on the Y axis with offsetY.
        return offsetY + imageY * zoomGroup.getScale();
    }

    /**
     * Updates group data from a single view's group membership.
     * Syncs the set of all views in the same group.
     *
     * @param view View to check group from
     */
    public void updateGroupFromView(View view) {
        // -1 marks an ungrouped element, and so does any view type not listed here; either way
        // group mode ends.
        long groupId = -1;
        if (view instanceof StickerView) {
            groupId = ((StickerView) view).getGroupId();
        } else if (view instanceof StickerTextView) {
            groupId = ((StickerTextView) view).getGroupId();
        } else if (view instanceof VideoTextureView) {
            groupId = ((VideoTextureView) view).getGroupId();
        }
        if (groupId == -1) {
            groupMode = false;
            invalidate();
            return;
        }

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

        // A group needs at least two members. If only one member with this id remains, its id is
        // reset to -1 so it no longer counts as grouped.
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
        // Refresh the bounds after membership changes so the frame and buttons match the current
        // members.
        groupBean.refreshRect();
        activity.refreshEditPanel();
        invalidate();
    }

    /**
     * Resets every member's group id to -1 before dropping the bean, so no element keeps a stale
     * id. groupMode is left as it is.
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Multi-select takes priority over group mode, and group mode over single selection; only
        // one of the three is drawn per frame.
        if (isMultiSelectMode) {
            containsVideoView = false;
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
            // Bean rectangles are in image space and go through toViewX/toViewY like every other
            // position here.
            canvas.drawRect(toViewX(multipleViewBean.getRectF().left), toViewY(multipleViewBean.getRectF().top), toViewX(multipleViewBean.getRectF().right), toViewY(multipleViewBean.getRectF().bottom), boundsPaint);

            // Mark the photo view when the selection touches the inset outline
            float outlineInsetPx = DensityUtil.dp2px(15.0f);
            // Each selection edge is compared with an outline inset 15dp from the image edges,
            // using ImageUtil.lastX and lastY as the far edges, within 1dp. For example, with 15dp
            // = 30px and 1dp = 2px, a lastX of 1000 lets a right edge between 968 and 972 match.
            if (Math.abs(multipleViewBean.getRectF().left - outlineInsetPx) <= DensityUtil.dp2px(1.0f)
                    || Math.abs(multipleViewBean.getRectF().right - (ImageUtil.lastX - outlineInsetPx)) <= DensityUtil.dp2px(1.0f)
                    || Math.abs(multipleViewBean.getRectF().top - outlineInsetPx) <= DensityUtil.dp2px(1.0f)
                    || Math.abs(multipleViewBean.getRectF().bottom - (ImageUtil.lastY - outlineInsetPx)) <= DensityUtil.dp2px(1.0f)) {
                // The guide is shown only when an edge matches and edgeAligned is also set. Only
                // the first PhotoView in viewList is updated, which is why each loop breaks.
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

            // With a video in the selection, a single button is drawn centred under the frame
            // instead of the left/right pair.
            if (!containsVideoView) {
                // Button offsets are added in image space before conversion, so the gaps scale
                // with zoom while the bitmaps keep their pixel size.
                float bottomY = multipleViewBean.getRectF().bottom + DensityUtil.dp2px(30.0f);
                float centerX = multipleViewBean.getRectF().centerX() - DensityUtil.dp2px(20.0f);
                // Each hit rectangle uses the same top-left as its drawBitmap call, so the touch
                // area matches the drawn icon exactly.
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

            // The flip icon and the bottomRightIcon share one row 30dp above the frame, 20dp to
            // each side of its centre.
            float flipY = multipleViewBean.getRectF().top - DensityUtil.dp2px(30.0f);
            float flipX = multipleViewBean.getRectF().centerX() - DensityUtil.dp2px(20.0f);
            flipRect.set(toViewX(flipX) - (flipIcon.getWidth() / 2.0f), toViewY(flipY) - (flipIcon.getHeight() / 2.0f), toViewX(flipX) + (flipIcon.getWidth() / 2.0f), toViewY(flipY) + (flipIcon.getHeight() / 2.0f));
            canvas.drawBitmap(flipIcon, toViewX(flipX) - (flipIcon.getWidth() / 2.0f), toViewY(flipY) - (flipIcon.getHeight() / 2.0f), bitmapPaint);
            float infoX = multipleViewBean.getRectF().centerX() + DensityUtil.dp2px(20.0f);
            bottomRightBounds.set(toViewX(infoX) - (bottomRightIcon.getWidth() / 2.0f), toViewY(flipY) - (bottomRightIcon.getHeight() / 2.0f), toViewX(infoX) + (bottomRightIcon.getWidth() / 2.0f), toViewY(flipY) + (bottomRightIcon.getHeight() / 2.0f));
            canvas.drawBitmap(bottomRightIcon, toViewX(infoX) - (bottomRightIcon.getWidth() / 2.0f), toViewY(flipY) - (bottomRightIcon.getHeight() / 2.0f), bitmapPaint);

            if (centerVertical) {
                // The path effect is cleared so the guide is drawn solid even if a dash was set on
                // this paint earlier.
                guidePaint.setPathEffect(null);
                canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), guidePaint);
            }
            if (centerHorizontal) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, guidePaint);
            }
        } else if (groupMode) {
            containsVideoView = false;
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
            // The group frame is drawn from the bean rectangle. The per-member borders are not
            // drawn here, unlike in multi-select.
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

            float topY = groupBean.getRectF().top - DensityUtil.dp2px(30.0f);
            float currentX = groupBean.getRectF().centerX() + DensityUtil.dp2px(35.0f);
            // When the canvas is at least as wide as it is tall, the top buttons spread further:
            // lock at +51dp instead of +35dp, flip at -55dp instead of -48dp. The info icon stays
            // at -15dp.
            if (ImageUtil.lastX >= ImageUtil.lastY) {
                currentX = groupBean.getRectF().centerX() + DensityUtil.dp2px(51.0f);
            }
            // editButtonRect is sized from lockBitmap because that bitmap is what is drawn at this
            // spot.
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
            drawControls2(canvas);
            if (centerVertical) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), guidePaint);
            }
            if (centerHorizontal) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, guidePaint);
            }
        } else {
            if (absorbMode) {
                // -1 is opaque white as an ARGB int. The outer white ring spans 38–42dp, and the
                // sampled-colour ring spans 32–40dp, drawn over its inner half.
                absorbPaint.setColor(-1);
                absorbPaint.setStyle(Paint.Style.STROKE);
                absorbPaint.setStrokeWidth(DensityUtil.dp2px(4.0f));
                canvas.drawCircle(absorbCenterX, absorbCenterY, DensityUtil.dp2px(40.0f), absorbPaint);
                absorbPaint.setColor(lastIndex);
                absorbPaint.setStrokeWidth(DensityUtil.dp2px(8.0f));
                canvas.drawCircle(absorbCenterX, absorbCenterY, DensityUtil.dp2px(36.0f), absorbPaint);
                absorbPaint.setColor(-1);
                absorbPaint.setStrokeWidth(DensityUtil.dp2px(4.0f));
                // A small white ring at 6dp marks the exact sampling centre.
                canvas.drawCircle(absorbCenterX, absorbCenterY, DensityUtil.dp2px(6.0f), absorbPaint);
            }
            drawControls(canvas);
            // With no corner points there is no single selection, so the edge-guide flag is left
            // untouched.
            if (cornerPoints == null || cornerPoints.length <= 0) {
                return;
            }
            // The guide is cleared unless the selection is both near the edge and edgeAligned.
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
        if (this.cornerPoints != null) {
            // Copies five x/y pairs, ten floats, so cornerPoints must hold at least ten values.
            // setHandlingView reads the first pair back when ImageUtil.isSelected is set.
            System.arraycopy(this.cornerPoints, 0, ImageUtil.historyBuffer, 0, 5 * 2);
            // Control points are rebuilt with the sticker's flip state, so flipped stickers get
            // mirrored control positions.
            if(this.selectedView != null && this.selectedView instanceof StickerView) {
                if(((StickerView)this.selectedView).getSticker().isFlipped()) {
                    ((StickerView)this.selectedView).getSticker().updateControlPoints(this.cornerPoints, true);
                } else {
                    ((StickerView)this.selectedView).getSticker().updateControlPoints(this.cornerPoints, false);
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
        this.absorbBitmap = bitmap;
    }

    /**
     * Enables/disables color absorption mode.
     *
     * @param enabled true to enable absorb mode
     */
    public void setAbsorbMode(boolean enabled) {
        this.absorbMode = enabled;
        if (enabled) {
            // -1 is white, so the indicator starts white until a colour is picked.
            this.lastIndex = -1;
            // Absorbing is blocked while the picker is open and allowed again on exit only if a
            // selection with corner points exists.
            this.absorbAllowed = false;
            if (this.absorbPaint == null) {
                // 7 combines ANTI_ALIAS, FILTER_BITMAP and DITHER.
                this.absorbPaint = new Paint(7);
            }
        } else {
            if (this.cornerPoints != null) {
                this.absorbAllowed = true;
            }
            if (this.absorbBitmap != null) {
                // The field still holds the recycled bitmap, so a new one must be set through
                // setAbsorbBitmap before sampling again.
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
        this.groupMode = groupMode;
    }

    /**
     * groupMode is not set here, unlike setGroupViewByCopy and setGroupViewByList. All listed
     * views get one shared, time-based group id.
     */
    public void setGroupViewBean(ArrayList<View> arrayList) {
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

    public void setGroupViewByCopy(ArrayList<View> arrayList) {
        // This sets groupMode directly, and multi-select is not switched off here.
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
        // The activity receives the current multi-select bean before the group bounds are
        // refreshed.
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
        this.handlingCleared = false;
        // Colour absorbing is allowed only for a real element; null, PhotoView, PuzzleView and
        // FreePathView disable it.
        this.absorbAllowed = (view == null || (view instanceof PhotoView) || (view instanceof PuzzleView) || (view instanceof FreePathView)) ? false : true;
        this.selectedView = view;
        // Reset for every selection; only the cases below turn it back on.
        this.canRotate2 = false;
        if (view instanceof StickerView) {
            StickerView sticker = (StickerView) view;
            // cornerPoints comes from the sticker's own getPoints, and syncPointsToSticker writes
            // it back through updateControlPoints.
            this.cornerPoints = sticker.getPoints();
            // Only a graph sticker that is not embedded and has shapeStretch gets canRotate2. Text
            // stickers always get it.
            if (sticker.isFromGraph() && !sticker.isEmbed() && sticker.shapeStretch) {
                this.canRotate2 = true;
            }
            // Move the sticker back to the stored position
            if (ImageUtil.isSelected) {
                ImageUtil.isSelected = false;
                float deltaX = ImageUtil.historyBuffer[0] - this.cornerPoints[0];
                float deltaY = ImageUtil.historyBuffer[1] - this.cornerPoints[1];
                sticker.getStickerMatrix().postTranslate(deltaX, deltaY);
                sticker.invalidate();
                invalidate();
            }
            // Control points follow the flip state, as in syncPointsToSticker.
            if(((StickerView)view).getSticker().isFlipped()){
                ((StickerView)view).getSticker().updateControlPoints(this.cornerPoints, true);
            } else {
                ((StickerView)view).getSticker().updateControlPoints(this.cornerPoints, false);
            }
            sticker.invalidate();
        } else if (view instanceof StickerTextView) {
            this.cornerPoints = ((StickerTextView) view).getPoints();
            this.canRotate2 = true;
        } else if (view instanceof VideoTextureView) {
            // Video views set cornerPoints but leave canRotate2 false.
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
        this.isMultiSelectMode = enabled;
        if (enabled) {
            // Enabling always starts a fresh bean, seeded with the current selection if there is
            // one.
            this.multipleViewBean = new MultipleViewBean();
            if (this.selectedView != null) {
                this.multipleViewBean.getChosenViewSet().add(this.selectedView);
            }
            this.activity.onMultipleSelectChanged(this.multipleViewBean, true);
        } else {
            if (this.multipleViewBean != null) {
                this.multipleViewBean.getChosenViewSet().clear();
            }
            // Disabling empties the bean but keeps it. The activity is also told that no view is
            // being handled.
            this.activity.onMultipleSelectChanged(this.multipleViewBean, false);
            this.activity.onHandlingViewSelected(null);
        }
        invalidate();
    }

    public void setMultipleViewByCopy(ArrayList<View> arrayList) {
        this.isMultiSelectMode = true;
        if (this.multipleViewBean != null) {
            this.multipleViewBean.getChosenViewSet().clear();
        } else {
            this.multipleViewBean = new MultipleViewBean();
        }
        for (int i = 0; i < arrayList.size(); i++) {
            this.multipleViewBean.getChosenViewSet().add(arrayList.get(i));
        }
        // The activity is notified before refreshRect, so it receives the members while the bounds
        // still reflect the previous set.
        this.activity.onMultipleSelectChanged(this.multipleViewBean, true);
        this.multipleViewBean.refreshRect();
        invalidate();
    }

    public void setMultipleViewByLayer(View view) {
        // Ignored outside multi-select, where multipleViewBean may be null.
        if (this.isMultiSelectMode) {
            this.multipleViewBean.touchView(view);
            this.activity.onMultipleSelectChanged(this.multipleViewBean, true);
            this.multipleViewBean.refreshRect();
            invalidate();
        }
    }

    /**
     * offset needs at least two entries: [0] is x and [1] is y, in view pixels.
     */
    public void setOffset(int[] offset) {
        this.offsetX = offset[0];
        this.offsetY = offset[1];
        invalidate();
    }

    public void setPuzzleActivity(PuzzleActivity puzzleActivity) {
        this.activity = puzzleActivity;
    }

    public void setViewList(ArrayList<View> arrayList) {
        this.viewList = arrayList;
    }

    public void setZoomGroup(ZoomGroup zoomGroup) {
        this.zoomGroup = zoomGroup;
    }

    public void setGroupViewByList(ArrayList<View> arrayList) {
        // Switching to a group ends multi-select. The listed views keep their existing group ids.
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
        super(context, attributeSet);
        initResources();
    }

    public ControlButtonView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initResources();
    }
}
