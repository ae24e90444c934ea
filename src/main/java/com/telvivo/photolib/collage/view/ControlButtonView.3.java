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
 * This view draws the selection overlay for one selected view: alignment guides, border and
 * control buttons, along with the rects those buttons occupy.
 */
public class ControlButtonView extends View {
    boolean canRotate = true;
    boolean canRotate2;
    /**
     * 已选中的view
     */
    private View selectedView;
    private Paint guidePaint;
    /**
     * 辅助线透明度
     */
    private float guideMinXAlpha;
    private float guideMaxXAlpha;
    private float guideMinYAlpha;
    private float guideMaxYAlpha;
    /**
     * 辅助线状态
     */
    private boolean guideMinXVisible;
    private boolean guideMaxXVisible;
    private boolean guideMinYVisible;
    private boolean guideMaxYVisible;
    /**
     * Alt flags record a match with the other view's second compared corner rather than its first.
     */
    private boolean guideMinXAltVisible;
    private boolean guideMaxXAltVisible;
    private boolean guideMinYAltVisible;
    private boolean guideMaxYAltVisible;
    private boolean absorbAllowed;
    private boolean edgeAligned;
    private boolean centerHorizontal;
    private boolean centerVertical;
    private Bitmap bottomRightButtonBitmap;
    private Bitmap centerBitmap;
    private Bitmap borderBitmap;
    private Bitmap flipIcon;
    private Bitmap bottomRightIcon;
    private Bitmap copyIcon;
    private Bitmap closeIcon;
    /**
     * These are set to the squares the buttons are drawn in during the centre layout.
     */
    private RectF rotateRect;
    private RectF flipRect;
    private RectF bottomRightBounds;
    private RectF deleteRect;
    private boolean controlsVisible;
    private boolean hasMoved;
    private boolean isHandleHit;
    private int lastIndex;
    private boolean activeHandle;
    private boolean activeHandle2;
    private boolean canStretchSticker;
    private boolean canResizeSticker;
    /**
     * These are indices into cornerPoints for the point the handle ring is drawn around.
     */
    private int centerXIndex;
    private int centerYIndex;
    private int offsetX, offsetY;
    private float rotationAngle;
    private float rotationAngle2;
    private float absorbCenterX;
    private Paint bitmapPaint;
    private Paint circlePaint;
    private Paint absorbPaint;
    private float aspectRatio;
    /**
     * Holds four corners as x,y pairs in indices 0–7, plus an anchor point at 8–9.
     */
    private float[] cornerPoints;
    private PuzzleActivity activity;
    private ZoomGroup zoomGroup;
    private DashPathEffect dashEffect;
    private ArrayList<View> viewList;
    private GroupViewBean groupBean;

    /**
     * Draws, for selectedView, guides against other views in viewList, the border, the handle
     * ring, handles, close icons and buttons. It also updates the guide flags, canStretchSticker,
     * canResizeSticker and the button rects. viewList, the bitmaps, activity and zoomGroup must be
     * non-null when their branch runs.
     */
    private void drawControls(Canvas canvas) {
        // Without absorbAllowed nothing is drawn, not even the border, and no flag or rect is
        // updated.
        if (!absorbAllowed) return;

        // This is the angle in degrees of edge corner0→corner1, in (-180, 180].
        rotationAngle = (float) Math.toDegrees(Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]));

        if (edgeAligned) {
            // This method only ever sets this static flag to true.
            ImageUtil.alignGuideShown = true;

            // Coordinates within this distance, in cornerPoints units, count as aligned.
            float tolerance = DensityUtil.dpToPx(0.5f);
            float angle2 = rotationAngle;
            // 按旋转角度确定起始角点
            int angle = 0;
            if (90 <= angle2 && angle2 < 180) {
                angle = 6;
            } else if (-180 <= angle2 && angle2 < -90) {
                angle = 4;
            } else if (-90 <= angle2 && angle2 < 0) {
                angle = 2;
            } else if (0 <= angle2 && angle2 < 90) {
                angle = 0;
            }
            // Each of the four corners is read in offset order and compared on one axis only:
            // cornerIndex 0 and 4 compare y, and cornerIndex 2 and 6 compare x. A match means
            // being within tolerance of a corner of another view, read with that view's own
            // offset.
            for (int cornerIndex = 0; cornerIndex < 8; cornerIndex = cornerIndex + 2) {
                float cornerX = cornerPoints[(cornerIndex + angle) % 8];
                float cornerY = cornerPoints[(cornerIndex + 1 + angle) % 8];
                for (int i1 = 0; i1 < viewList.size(); i1++) {
                    // The selected view never guides against itself, and views of other types are
                    // skipped.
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
                        // The same quadrant-to-offset rule is applied to the other view's own
                        // rotation.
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

                        // Offset corner 0's y is tested against the other view's offset corner 0
                        // y, then its offset corner 2 y. On a match the dashed line goes at the
                        // smallest y of all four selected corners, not at the matched value. The
                        // Alt flag records the second case and shares guideMinYAlpha with the
                        // plain flag.
                        if (cornerIndex == 0) {
                            if (points[(angle1 + 1) % 8] - tolerance <= cornerY && cornerY <= points[(angle1 + 1) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float min = Math.min(cornerPoints[1], cornerPoints[3]);
                                min = Math.min(min, Math.min(cornerPoints[5], cornerPoints[7]));
                                float lineYPos = toViewY(min);
                                canvas.drawLine(0, lineYPos, getWidth(), lineYPos, guidePaint);
                                guideMinYVisible = true;
                                guideMinYAlpha = 1.0f;
                                moveView(0, 0);
                            } else if (points[(angle1 + 5) % 8] - tolerance <= cornerY && cornerY <= points[(angle1 + 5) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float min = Math.min(cornerPoints[1], cornerPoints[3]);
                                min = Math.min(min, Math.min(cornerPoints[5], cornerPoints[7]));
                                float lineYPos = toViewY(min);
                                canvas.drawLine(0, lineYPos, getWidth(), lineYPos, guidePaint);
                                guideMinYAltVisible = true;
                                guideMinYAlpha = 1.0f;
                                moveView(0, 0);
                            } else {
                                // Every other view runs this reset, so after the loop these flags
                                // reflect only the last view compared. Lines drawn for an earlier
                                // match stay on the canvas.
                                guideMinYVisible = false;
                                guideMinYAltVisible = false;
                            }
                        } else if (cornerIndex == 4) {
                            if (points[(angle1 + 1) % 8] - tolerance <= cornerY && cornerY <= points[(angle1 + 1) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float max = Math.max(cornerPoints[1], cornerPoints[3]);
                                max = Math.max(max, Math.max(cornerPoints[5], cornerPoints[7]));
                                float lineYePos = toViewY(max);
                                canvas.drawLine(0, lineYePos, getWidth(), lineYePos, guidePaint);
                                guideMaxYVisible = true;
                                guideMaxYAlpha = 1.0f;
                                moveView(0, 0);
                            } else if (points[(angle1 + 5) % 8] - tolerance <= cornerY && cornerY <= points[(angle1 + 5) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float max = Math.max(cornerPoints[1], cornerPoints[3]);
                                max = Math.max(max, Math.max(cornerPoints[5], cornerPoints[7]));
                                float lineYePos = toViewY(max);
                                canvas.drawLine(0, lineYePos, getWidth(), lineYePos, guidePaint);
                                guideMaxYAltVisible = true;
                                guideMaxYAlpha = 1.0f;
                                moveView(0, 0);
                            } else {
                                guideMaxYVisible = false;
                                guideMaxYAltVisible = false;
                            }
                        } else if (cornerIndex == 2) {
                            if (points[(angle1 + 2) % 8] - tolerance <= cornerX && cornerX <= points[(angle1 + 2) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float max = Math.max(cornerPoints[0], cornerPoints[2]);
                                max = Math.max(max, Math.max(cornerPoints[4], cornerPoints[6]));
                                float lineXPos = toViewX(max);
                                canvas.drawLine(lineXPos, 0, lineXPos, getHeight(), guidePaint);
                                guideMaxXVisible = true;
                                guideMaxXAlpha = 1.0f;
                                moveView(0, 0);
                            } else if (points[(angle1 + 6) % 8] - tolerance <= cornerX && cornerX <= points[(angle1 + 6) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float max = Math.max(cornerPoints[0], cornerPoints[2]);
                                max = Math.max(max, Math.max(cornerPoints[4], cornerPoints[6]));
                                float lineXPos = toViewX(max);
                                canvas.drawLine(lineXPos, 0, lineXPos, getHeight(), guidePaint);
                                guideMaxXAltVisible = true;
                                guideMaxXAlpha = 1.0f;
                                moveView(0, 0);
                            } else {
                                guideMaxXVisible = false;
                                guideMaxXAltVisible = false;
                            }
                        } else if (cornerIndex == 6) {
                            if (points[(angle1 + 2) % 8] - tolerance <= cornerX && cornerX <= points[(angle1 + 2) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float min = Math.min(cornerPoints[0], cornerPoints[2]);
                                min = Math.min(min, Math.min(cornerPoints[4], cornerPoints[6]));
                                float lineXPos = toViewX(min);
                                canvas.drawLine(lineXPos, 0, lineXPos, getHeight(), guidePaint);
                                guideMinXVisible = true;
                                guideMinXAlpha = 1.0f;
                                moveView(0, 0);
                            } else if (points[(angle1 + 6) % 8] - tolerance <= cornerX && cornerX <= points[(angle1 + 6) % 8] + tolerance) {
                                guidePaint.setPathEffect(dashEffect);
                                float min = Math.min(cornerPoints[0], cornerPoints[2]);
                                min = Math.min(min, Math.min(cornerPoints[4], cornerPoints[6]));
                                float lineXPos = toViewX(min);
                                canvas.drawLine(lineXPos, 0, lineXPos, getHeight(), guidePaint);
                                guideMinXAltVisible = true;
                                guideMinXAlpha = 1.0f;
                                moveView(0, 0);
                            } else {
                                guideMinXVisible = false;
                                guideMinXAltVisible = false;
                            }
                        }
                    }

                }
            }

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

                        // guidePaint keeps the path effect set last, so this line is dashed or
                        // solid depending on the previous match or centre line, possibly from an
                        // earlier frame. The line joins the midpoints of the other view's edges
                        // corner0–corner1 and corner2–corner3.
                        if (isSameCenterX(points, cornerPoints)) {
                            float line1X = toViewX((points[0] + points[2]) / 2);
                            float line1Y = toViewY((points[1] + points[3]) / 2);
                            float line2X = toViewX((points[4] + points[6]) / 2);
                            float line2Y = toViewY((points[5] + points[7]) / 2);
                            canvas.drawLine(line1X, line1Y, line2X, line2Y, guidePaint);
                        }
                        if (isSameCenterY(points, cornerPoints)) {
                            // This line joins the midpoints of edges corner0–corner3 and
                            // corner1–corner2, the other axis of that view.
                            float line3X = toViewX((points[0] + points[6]) / 2);
                            float line3Y = toViewY((points[1] + points[7]) / 2);
                            float line4X = toViewX((points[2] + points[4]) / 2);
                            float line4Y = toViewY((points[3] + points[5]) / 2);
                            canvas.drawLine(line3X, line3Y, line4X, line4Y, guidePaint);
                        }
                    }
                }
            }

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
                        // The other view's centre is the mean of its four corners. It is compared
                        // with the selected corner 0 within 2 units of cornerPoints space, with no
                        // density scaling. For corners (0,0), (100,0), (100,50), (0,50) the centre
                        // is (50,25), so a corner 0 at (51,24) passes and both axes of that view
                        // are drawn.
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

            // Centre guides are drawn solid across the whole view. Clearing the path effect here
            // also affects the next guide drawn.
            if (centerVertical) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), guidePaint);
            }
            if (centerHorizontal) {
                guidePaint.setPathEffect(null);
                canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, guidePaint);
            }
        }
        // The border is drawn whenever absorbAllowed is true, whether or not guides are shown.
        drawBorder(canvas, cornerPoints);

        // Controls are hidden only when a group with more than one chosen view contains
        // selectedView. No group, a single chosen view, or a selectedView outside the set all keep
        // them visible.
        controlsVisible = true;
        if (groupBean != null && groupBean.getChosenViewSet().size() > 1) {
            if (!groupBean.getChosenViewSet().contains(selectedView)) {
                controlsVisible = true;
            } else if (groupBean.getChosenViewSet().contains(selectedView)) {
                controlsVisible = false;
            }
        }
        if (controlsVisible) {
            // This draws a ring around cornerPoints[centerXIndex], [centerYIndex]: a 35dp fill at
            // alpha 0x40, a 36dp outline, and centerBitmap centred on the same point.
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
            // Nothing below runs for a null or disabled selectedView or when canRotate is false,
            // so the button rects keep their last values.
            if (selectedView != null && selectedView.isEnabled() && canRotate) {
                if (canRotate2) {
                    if (selectedView instanceof StickerView && ((StickerView) selectedView).isFromGraph()) {
                        // distance_ is measured on raw cornerPoints, while Dist_1 and Dist_2 are
                        // measured after toViewX and toViewY. The 40dp and 1.5 × borderBitmap
                        // thresholds therefore apply in different coordinate spaces. With a 48px
                        // borderBitmap, an edge must be longer than 72px.
                        float distance_ = (float) Math.sqrt(Math.pow(cornerPoints[4] - cornerPoints[0], 2) +
                                Math.pow(cornerPoints[5] - cornerPoints[1], 2));
                        if (distance_ > DensityUtil.dpToPx(40)) {
                            if (((StickerView) selectedView).isShapeStretch()) {
                                // Handles on edges corner0–corner1 and corner2–corner3 appear only
                                // when this edge is longer than 1.5 borderBitmap widths. Dist_2
                                // does the same for the other pair of edges.
                                float Dist_1 = (float) Math.sqrt(Math.pow(toViewX(cornerPoints[2]) - toViewX(cornerPoints[0]), 2) +
                                        Math.pow(toViewY(cornerPoints[3]) - toViewY(cornerPoints[1]), 2));
                                if (Dist_1 > borderBitmap.getWidth() * 1.5f) {
                                    drawRotateIcon(canvas, cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3]);
                                    drawRotateIcon(canvas, cornerPoints[4], cornerPoints[5], cornerPoints[6], cornerPoints[7]);
                                    canStretchSticker = true;
                                } else {
                                    // canStretchSticker and canResizeSticker are written only in
                                    // this branch and in the text branch below. In any other case
                                    // they keep the values from an earlier draw.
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

                    // A text sticker always gets both flags and a handle on edge corner1–corner2,
                    // whatever Dist_3 is.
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
                // For text, the tested side is edge corner0–corner3 in view coordinates. Below 1.5
                // borderBitmap widths only corner 0 gets closeIcon; otherwise all four corners do.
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
                    // Other views measure the diagonal corner0–corner2 on raw cornerPoints. Under
                    // 20dp only corner 2 gets closeIcon; otherwise all four corners do.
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
                // b is a 20dp margin. The frame size comes from getRatioFrameLayout() and is
                // compared with raw cornerPoints, not with view coordinates.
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

                // The branches run in order and the first match wins. This one needs corners 0 and
                // 3 left of b, corners 0 and 1 above b, and no tested coordinate past the right or
                // bottom margin. All tests are strict, so a coordinate exactly on b, width - b or
                // height - b fails both sides.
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
                // This is the offset of the first button pair from the anchor point. It starts at
                // 22dp above aspect ratio 2.05, 25dp in (1.9, 2.05] and 28dp otherwise, then zoom
                // adjusts it. With ratio 1.78 and scale 1.0 it is 28 + 15 × 0.38 = 33.7dp; at
                // scale 2.0 it is 28 − 10 × 0.62 = 21.8dp.
                if (isPositionCenter) {
                    float distance = this.aspectRatio > 2.05f ? DensityUtil.dpToPx(22) : this.aspectRatio > 1.9f && this.aspectRatio <= 2.05f ?
                            DensityUtil.dpToPx(25) : DensityUtil.dpToPx(28);
                    // The scale is compared exactly. Only a scale of exactly 0.8f gets the flat
                    // +15dp; a scale just above 0.8 gets about +8.7dp. A scale below 0.8 or
                    // exactly 1.38 gets no adjustment. At 2.5 and above the cut is a flat 10dp,
                    // against about 11.2dp just below 2.5.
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

                    // The pair is pushed along edge corner0→corner3, or along corner1→corner2 when
                    // the sticker is mirrored. Only a StickerView can report mirroring.
                    double baseAngle;
                    if (isMirror) {
                        baseAngle = Math.atan2(cornerPoints[5] - cornerPoints[3], cornerPoints[4] - cornerPoints[2]);
                    } else {
                        baseAngle = Math.atan2(cornerPoints[7] - cornerPoints[1], cornerPoints[6] - cornerPoints[0]);
                    }
                    // cornerPoints[8] and [9] hold the anchor point, so the array needs at least
                    // ten entries.
                    double y1 = cornerPoints[9] + distance * Math.sin(baseAngle);
                    double x1 = cornerPoints[8] + distance * Math.cos(baseAngle);

                    // This is half the gap between the two buttons of a pair. It starts at 14dp
                    // and zoom adjusts it like distance, with 8dp and 5dp steps; at scale 1.0 it
                    // is 14 + 8 × 0.38 ≈ 17dp.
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
                    // Mirroring reverses the side direction, corner1→corner0 instead of
                    // corner0→corner1, which swaps the two buttons of each pair.
                    double sideAngle;
                    if (isMirror) {
                        sideAngle = Math.atan2(cornerPoints[1] - cornerPoints[3], cornerPoints[0] - cornerPoints[2]);
                    } else {
                        sideAngle = Math.atan2(cornerPoints[3] - cornerPoints[1], cornerPoints[2] - cornerPoints[0]);
                    }
                    // x11 sits size behind the anchor, and x2 = x11 + 2·size lands size ahead of
                    // it, so the pair is symmetric around the anchor.
                    float x11 = (float) (x1 - size * Math.cos(sideAngle));
                    float y11 = (float) (y1 - size * Math.sin(sideAngle));

                    float x2 = (float) (x11 + size * Math.cos(sideAngle) * 2);
                    float y2 = (float) (y11 + size * Math.sin(sideAngle) * 2);

                    // rotateRect records the square copyIcon is drawn in, and deleteRect below
                    // records the square of bottomRightButtonBitmap.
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

                    // The same distance and size rules are recomputed for the second pair.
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

                    // The second pair is centred on the midpoint of edge corner0–corner1 and
                    // pushed distance against baseAngle, the opposite way from the first pair.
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
                    // flipRect holds flipIcon's square, and bottomRightBounds below holds
                    // bottomRightIcon's square.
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
                    // This is reached for every non-centre layout, so the isPositionCenter
                    // argument is always false here.
                    drawButtons(canvas, isPositionTopLeft, isPositionTopRight, isPositionBottomRight, isPositionBottomLeft, isPositionCenter, isPositionRightBorder, isPositionBottomBorder, isPositionLeftBorder, isPositionTopBorder);
                }

            }
        }
    }

}
