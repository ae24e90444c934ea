package com.telvivo.photolib.collage.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.bean.GroupViewBean;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

import java.util.ArrayList;

/**
 * Overlay above the collage that draws the selection border, alignment guides when edgeAligned is
 * set, and the control buttons around the selected view or group.
 */
public class ControlButtonView extends View {
    private PuzzleActivity activity;
    private int offsetX;
    private int offsetY;
    private DashPathEffect dashEffect;
    private int lastIndex;

    private boolean centerHorizontal;
    private boolean centerVertical;
    private boolean controlsVisible;

    private View selectedView;

    private Paint borderPaint;
    private Paint circlePaint;
    private Paint bitmapPaint;
    private Paint guidePaint;
    private ArrayList<View> viewList;
    private Bitmap centerBitmap;
    private Bitmap borderBitmap;
    private Bitmap leftTopButtonBitmap;
    private Bitmap bottomRightButtonBitmap;
    private Bitmap closeIcon;
    private Bitmap rotateBitmap;
    private Bitmap copyIcon;
    private float centerX, centerY;
    private float aspectRatio;
    private float rotationAngle;
    boolean canRotate = true;
    boolean canRotate2;

    private boolean edgeAligned;
    private boolean isHandleHit;

    private float absorbCenterX;

    private int centerXIndex;
    private int centerYIndex;

    private GroupViewBean groupBean;
    private ZoomGroup zoomGroup;

    /**
     * Corners as x,y pairs in the same order the group rect is built in: top-left, top-right,
     * bottom-right, bottom-left. An extra pair at 8 and 9 anchors the copy and delete buttons.
     */
    private float[] cornerPoints;
    private boolean canResizeSticker;
    private boolean canStretchSticker;
    private boolean activeHandle2;
    private boolean activeHandle4;
    private RectF deleteRect;
    private RectF copyRect;
    private RectF rotateRect;
    private RectF flipRect;
    private RectF boundsRect;

    /**
     * Draws the alignment guides, the border and the control buttons for the current selection.
     * groupBean must be non-null, because its rect is read unconditionally.
     */
    private void drawGroupControls(Canvas canvas) {
        // Ends as the group id of the last chosen view that is a StickerView, StickerTextView or
        // VideoTextureView, and views sharing it are left out of every guide check. If no chosen
        // view is of those types it stays -1, and other views reporting -1 are then skipped as
        // well.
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

        // The group's bounds become four corners, read with the same indices as the other views'
        // corner arrays.
        float left = groupBean.getRectF().left;
        float top = groupBean.getRectF().top;
        float right = groupBean.getRectF().right;
        float bottom = groupBean.getRectF().bottom;
        float[] points = new float[]{left, top, right, top, right, bottom, left, bottom};
        rotationAngle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
        if (edgeAligned) {
            // The shared flag is only ever set to true here.
            ImageUtil.alignGuideVisible = true;
            // Half a dp on either side, so an edge guide needs the two coordinates within a one-dp
            // band.
            float offset = DensityUtil.dp2px(.5f);
            int type = 0;
            // Shifts the starting corner by one x,y pair per quarter turn of the top edge, and the
            // reads below wrap with % 8. Example: an angle of 120 degrees gives type 6, so i = 0
            // reads points[6], points[7] and i = 2 reads points[0], points[1]. For the rect built
            // above, the top edge is horizontal, so the angle is 0 and type stays 0 whenever right
            // exceeds left.
            if (90 <= rotationAngle && rotationAngle < 180) {
                type = 6;
            } else if (-180 <= rotationAngle && rotationAngle < -90) {
                type = 4;
            } else if (-90 <= rotationAngle && rotationAngle < 0) {
                type = 2;
            }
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
                    // Same quarter-turn shift for the other view, so its corners are read from the
                    // same relative positions as the selected ones.
                    int type2 = 0;
                    if (90 <= otherAngle && otherAngle < 180) {
                        type2 = 6;
                    } else if (-180 <= otherAngle && otherAngle < -90) {
                        type2 = 4;
                    } else if (-90 <= otherAngle && otherAngle < 0) {
                        type2 = 2;
                    }
                    // For i = 0 and 4, the selected corner's y is tested against the other view's
                    // first and third corners (offsets +1 and +5) within the tolerance. A match
                    // draws a full-width dashed line at the group's smallest y for i = 0, or its
                    // largest y for i = 4.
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
                    // Draws the other view's vertical center line, from its top-edge midpoint to
                    // its bottom-edge midpoint. The horizontal line below runs from its left-edge
                    // midpoint to its right-edge midpoint.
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
                    // The other view's center is the mean of its four corners. When that center
                    // lies within 2 units of the group's first corner on both axes, both of its
                    // center lines are drawn. The tolerance is in the space of the corner arrays,
                    // before toViewX/toViewY.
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
            // guidePaint keeps whatever path effect was set on it last, in this draw or an earlier
            // one, so it is cleared here to draw the frame-center lines solid. The view-center
            // lines above carry that leftover effect.
            if (centerVertical) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), guidePaint);
            }
            if (centerHorizontal) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, guidePaint);
            }

        }
        if (selectedView != null && selectedView.isEnabled()) {
            drawBorder(canvas, cornerPoints);
        }

        // A selection of more than one view that includes the selected view hides the per-view
        // controls. With no group, an empty set or a single member, they are shown.
        controlsVisible = true;
        if (groupBean != null && groupBean.getChosenViewSet().size() > 1) {
            if (groupBean.getChosenViewSet().contains(selectedView)) {
                controlsVisible = false;
            } else {
                controlsVisible = true;
            }
        }
        if (controlsVisible) {
            // While a handle is hit, the chosen corner gets a white disc at alpha 0x40 (about 25%)
            // with a 35 dp radius, a dark 36 dp outline and the center bitmap. centerXIndex and
            // centerYIndex must address the x and y of the same corner.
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
                    if (selectedView instanceof StickerView && ((StickerView) selectedView).isControlEnabled()) {
                        // Diagonal from the first to the third corner in content space, before
                        // toViewX/toViewY. Edge handles appear only on stretchable stickers whose
                        // diagonal exceeds 40 dp.
                        float initDistance1 = (float) Math.sqrt(
                                Math.pow(cornerPoints[4] - cornerPoints[0], 2) +
                                        Math.pow(cornerPoints[5] - cornerPoints[1], 2));
                        if (initDistance1 > DensityUtil.dp2px(40) && ((StickerView) selectedView).isStretchable()) {
                            // Top edge length on screen. Handles go on the top and bottom edges
                            // only when it exceeds 1.5 border-bitmap widths, e.g. 60 px for a 40
                            // px bitmap. canStretchSticker records whether they were drawn.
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
                            // The same test on the left edge decides the right and left edge
                            // handles and canResizeSticker. Both flags are written only on this
                            // path, so otherwise they keep their earlier values.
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
                    // Text stickers always allow resize and stretch and get a single handle on
                    // their right edge.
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
                // All four corners get close icons unless the text sticker's left edge is shorter
                // than 1.5 border-bitmap widths. In that case only the first corner gets one.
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
                    // For other views the content-space diagonal decides. Under 20 dp only the
                    // third corner gets an icon, otherwise all four do.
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
                // Margin of 20 dp from each frame edge. The corners are compared with the ratio
                // frame's width and height directly, so both must be in the same space. Branches
                // are tried in order and the first match wins. A corner lying exactly on a margin
                // passes neither < nor >, so that case, and any mix not listed, ends up as
                // awayFromEdges.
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

                if (awayFromEdges) {
                    float offset1;
                    // Base distance of the buttons from the view: 22 dp for aspect ratios above
                    // 2.05, 25 dp above 1.9 up to 2.05, otherwise 28 dp.
                    if (aspectRatio > 2.05f) {
                        offset1 = DensityUtil.dp2px(22);
                    } else if (aspectRatio > 1.9f && aspectRatio <= 2.05f) {
                        offset1 = DensityUtil.dp2px(25);
                    } else {
                        offset1 = DensityUtil.dp2px(28);
                    }
                    // Scale adjustment. Exactly 0.8, compared with ==, adds 15 dp, and 2.5 or more
                    // subtracts 10 dp. Between those the change is linear and is zero at 1.38.
                    // Scales below 0.8, or exactly 1.38, leave the base unchanged. Example: aspect
                    // ratio 1.5 at scale 1.0 gives 28 + 0.38 × 15 = 33.7 dp.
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
                    // Direction of the left edge, first corner to fourth. A mirrored sticker uses
                    // the right edge instead, second corner to third.
                    double angle = isMirror ?
                            Math.atan2(cornerPoints[5] - cornerPoints[3], cornerPoints[4] - cornerPoints[2]) :
                            Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
                    // cornerPoints holds at least ten values, and the pair at 8 and 9 is the
                    // anchor moved offset1 along that direction.
                    double rotationX = cornerPoints[8] + offset1 * Math.cos(angle);
                    double rotationY = cornerPoints[9] + offset1 * Math.sin(angle);

                    // Half the spacing within a button pair: 14 dp, scaled like offset1 but with 8
                    // dp and 5 dp steps. The two centers end up 2 × offset2 apart, 28 dp at scale
                    // 1.38.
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
                    // Direction of the top edge, first corner to second, reversed for a mirrored
                    // sticker.
                    double angle2 = isMirror ?
                            Math.atan2(cornerPoints[1] - cornerPoints[3], cornerPoints[0] - cornerPoints[2]) :
                            Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                    // Copy sits offset2 back along the top-edge direction from the anchor and
                    // delete sits offset2 forward, so the pair is centered on the anchor.
                    float centerX1 = (float) (rotationX - offset2 * Math.cos(angle2));
                    float centerY1 = (float) (rotationY - offset2 * Math.sin(angle2));
                    float centerX2 = (float) (centerX1 + offset2 * 2 * Math.cos(angle2));
                    float centerY2 = (float) (centerY1 + offset2 * 2 * Math.sin(angle2));

                    // Each hit rect is set to the exact bounds its bitmap is drawn at, in view
                    // coordinates, so a change to one placement must be made to both.
                    copyRect.set(toViewX(centerX1) - copyIcon.getWidth() / 2f, toViewY(centerY1) - copyIcon.getHeight() / 2f,
                            toViewX(centerX1) + copyIcon.getWidth() / 2f, toViewY(centerY1) + copyIcon.getHeight() / 2f);
                    canvas.drawBitmap(copyIcon, toViewX(centerX1) - copyIcon.getWidth() / 2f,
                            toViewY(centerY1) - copyIcon.getHeight() / 2f, bitmapPaint);
                    deleteRect.set(toViewX(centerX2) - bottomRightButtonBitmap.getWidth() / 2f, toViewY(centerY2) - bottomRightButtonBitmap.getHeight() / 2f,
                            toViewX(centerX2) + bottomRightButtonBitmap.getWidth() / 2f, toViewY(centerY2) + bottomRightButtonBitmap.getHeight() / 2f);
                    canvas.drawBitmap(bottomRightButtonBitmap, toViewX(centerX2) - bottomRightButtonBitmap.getWidth() / 2f,
                            toViewY(centerY2) - bottomRightButtonBitmap.getHeight() / 2f, bitmapPaint);


                    // offset1 was changed by the scale step above, so it is rebuilt from the same
                    // rules before placing the second pair.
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
                    // Midpoint of the top edge, moved offset1 opposite to the edge direction used
                    // for the first pair. Rotate and flip sit offset2 either side of it along the
                    // top edge.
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

                    rotateRect.set(toViewX(centerX1) - rotateBitmap.getWidth() / 2f, toViewY(centerY1) - rotateBitmap.getHeight() / 2f,
                            toViewX(centerX1) + rotateBitmap.getWidth() / 2f, toViewY(centerY1) + rotateBitmap.getHeight() / 2f);
                    canvas.drawBitmap(rotateBitmap, toViewX(centerX1) - rotateBitmap.getWidth() / 2f,
                            toViewY(centerY1) - rotateBitmap.getHeight() / 2f, bitmapPaint);
                    flipRect.set(toViewX(centerX2) - leftTopButtonBitmap.getWidth() / 2f, toViewY(centerY2) - leftTopButtonBitmap.getHeight() / 2f,
                            toViewX(centerX2) + leftTopButtonBitmap.getWidth() / 2f, toViewY(centerY2) + leftTopButtonBitmap.getHeight() / 2f);
                    canvas.drawBitmap(leftTopButtonBitmap, toViewX(centerX2) - leftTopButtonBitmap.getWidth() / 2f,
                            toViewY(centerY2) - leftTopButtonBitmap.getHeight() / 2f, bitmapPaint);
                } else {
                    // When the view reaches a frame edge or corner, placement is left to
                    // drawButtons with the flag that was set.
                    drawButtons(canvas, nearTopLeft, nearTop, nearTopRight, nearLeft, awayFromEdges,
                            nearRight, nearBottomLeft, nearBottom, nearBottomRight);
                }
            }
        }
    }
}
