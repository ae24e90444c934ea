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

/**
 * 操作控制按钮View,包括文字贴纸，贴纸，视频的边框显示，功能操作等
 */
public class ControlButtonView extends View {

    private Paint guidePaint;
    private float guideMaxYAlpha;
    private DashPathEffect dashEffect;
    private RectF boundsRect;
    private ArrayList<View> viewList;
    private RectF deleteRect;
    private PuzzleActivity activity;
    private boolean isDragPending;
    private boolean isCornerFlipped;
    private boolean isEditPending;
    private boolean containsVideoView;
    private boolean controlsVisible;
    private MultipleViewBean multipleViewBean;
    boolean isGroupMoving;
    private GroupViewBean groupBean;
    private int selectionMode;
    private float lastTouchX;
    private float baseDistance;
    private float lastTouchY;
    private float rotationAngle;
    private float handleDistance;//操作点的距离
    //触点相对旋转中心所在的象限：左上，右上，右下，左下
    private boolean inTopLeft;
    private float downX;
    private boolean hasMoved;
    private float downY;
    private boolean inBottomRight;
    private long lastDownTime;
    private boolean inBottomLeft;
    private long lastTapTime;
    private int pivotState;
    private boolean isHandlingTouch;
    private Bitmap bottomRightButtonBitmap;
    private boolean isDoubleTap;
    private Bitmap bottomLeftButtonBitmap;
    private float secondDownX;
    private RectF bottomRightButtonRect;
    private float secondDownY;
    private RectF bottomLeftButtonRect;
    private float dragDistance;
    private boolean isDoubleTapPending;
    private float absorbStartX;
    private boolean isDoubleTapTimeout;
    private float absorbStartY;
    private boolean isHandleHit;
    private int centerXIndex;
    private int centerYIndex;
    private float lastAngle;
    private boolean activeHandle0;
    private boolean handlingCleared;
    private boolean activeHandle6;
    public boolean isAnimating;
    private boolean activeHandle2;
    public boolean isDuplicateTapped;
    private boolean activeHandle4;
    public View anchorView;
    private ZoomGroup zoomGroup;
    private boolean isMultiSelectMode;
    private boolean absorbAllowed;
    private Paint absorbPaint;
    private boolean isGroupScaling;
    private long lastVideoDownTime;
    private boolean groupMode;
    private int offsetX;
    private boolean canStretchSticker;
    private Bitmap absorbBitmap;
    private int offsetY;
    private boolean canResizeSticker;
    private int lastIndex;
    private View selectedView;
    private Bitmap lockBitmap;
    private float absorbCenterX;
    private View lastView;
    private RectF lockRect;
    private float absorbCenterY;
    private float lastScale;
    private boolean guideMinXVisible;
    private float rotationAngle2;
    /**
     * Holds four corners as x,y pairs at indices 0/1, 2/3, 4/5 and 6/7. The corner at 0/1 is
     * opposite 4/5, and the corner at 2/3 is opposite 6/7.
     */
    private float[] cornerPoints;//控制点坐标位置
    private boolean guideMinYVisible;
    private float aspectRatio;
    private Bitmap deleteIcon;
    private boolean guideMaxXVisible;
    private float lastRotation;
    private Bitmap rotateIcon;
    private boolean guideMaxYVisible;
    private float scaleStartY;
    private Bitmap borderBitmap;
    private boolean guideMinXAltVisible;
    private Bitmap copyIcon;
    private boolean guideMinYAltVisible;
    private RectF copyRect;
    private boolean guideMaxXAltVisible;
    private Bitmap flipButtonBitmap;
    private boolean guideMaxYAltVisible;
    private RectF flipRect;
    private boolean edgeAligned;
    private Bitmap editButtonBitmap;
    private boolean centerHorizontal;
    private RectF editButtonRect;
    private boolean centerVertical;
    private Paint borderPaint;
    private boolean absorbMode;
    private Paint bitmapPaint;
    private float guideMinXAlpha;
    private Paint boundsPaint;
    private float guideMinYAlpha;
    private Paint circlePaint;
    private float guideMaxXAlpha;
    private float[] pointsBuffer = new float[10];
    private int doubleTapTimeout = 800;
    boolean canRotate = true;

    public ControlButtonView(Context context) {
        super(context);
        initResources();// 初始化资源
    }

    /**
     * 判断角度是否符合规定的标准
     * @param list
     * @return
     */
    private boolean isValidCorner(float[] list) {
        boolean flag = true;
        try{
            float x1 = list[0], y1 = list[1];
            float x2 = list[2], y2 = list[3];
            float x3 = list[4], y3 = list[5];
            float x4 = list[6], y4 = list[7];
            x1 = x2 - x1;
            y1 = y2 - y1;
            x2 = x3 - x2;
            y2 = y3 - y2;
            // A side of zero length makes the cosine NaN. Then neither comparison holds and the
            // method returns true; any exception also leaves it true.
            double cos = (x1 * x2 + y1 * y2) / (Math.sqrt(Math.pow(x1, 2) + Math.pow(y1, 2)) * Math.sqrt(Math.pow(x2, 2) + Math.pow(y2, 2)));
            double angle = Math.acos(cos) * 180 / Math.PI;
            // Only an angle between corner 0's side and corner 1's side within half a degree of 90
            // returns false.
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
        float value1 = 0, value2 = 0;
        value1 = list1[0] + list1[2] + list1[4] + list1[6];
        value1 /= 4;
        value2 = list2[0] + list2[2] + list2[4] + list2[6];
        value2 /= 4;
        // Centers are the mean of the four x values and count as equal within 2px: a mean of 100.0
        // matches 101.5 but not 102.5.
        return Math.abs(value1 - value2) <= 2 ? true : false;
    }

    /**
     * 判断两组顶点的中心Y坐标是否相近
     * @param list1
     * @param list2
     * @return
     */
    private boolean isSameCenterY(float[] list1, float[] list2) {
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
        try {
            // Mode 0 means nothing is selected, 1 means one view is selected. If the activity call
            // throws, lastTouchX and lastTouchY are left unchanged.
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

        double[] vertexLengths = new double[4];
        vertexLengths[0] = Math.hypot(xPoints[0] - xPoints[1], yPoints[0] - yPoints[1]);   // 边a
        vertexLengths[1] = Math.hypot(xPoints[1] - xPoints[2], yPoints[1] - yPoints[2]);   // 边b
        vertexLengths[2] = Math.hypot(xPoints[3] - xPoints[2], yPoints[3] - yPoints[2]);   // 边c
        vertexLengths[3] = Math.hypot(xPoints[0] - xPoints[3], yPoints[0] - yPoints[3]);   // 边d

        double[] peripherals = new double[4];
        peripherals[0] = Math.hypot(pointX - xPoints[0], pointY - yPoints[0]); // e
        peripherals[1] = Math.hypot(pointX - xPoints[1], pointY - yPoints[1]); // f
        peripherals[2] = Math.hypot(pointX - xPoints[2], pointY - yPoints[2]); // g
        peripherals[3] = Math.hypot(pointX - xPoints[3], pointY - yPoints[3]); // h

        double innerSemiPeri = 0;

        innerSemiPeri = (vertexLengths[0] + peripherals[0] + peripherals[1]) / 2;   //  aef半周长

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

        // The quad's area is taken as side a times side b, which holds only when the four points
        // form a rectangle. A point inside splits it into four triangles whose areas add up to
        // exactly that area; for a 100×50 rectangle the sum is 5000. A point outside gives a
        // larger sum.
        if(triNums < realArea) {
            return true;
        } else if (Math.abs(realArea - triNums) < 0.5) {
            return true;
        }

        // This fallback applies only when corners 0 and 1 share an x, or corners 0 and 3 share a
        // y, within 5dp, i.e. the view is close to axis-aligned. It reads the cornerPoints field,
        // not the xPoints/yPoints passed in, and tests a 5dp-padded box spanned by opposite
        // corners 0 and 2 (indices 0,1 and 4,5).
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
        float px = 0, py = 0;
        if (selectedView instanceof StickerView) {
            float midX = ((StickerView) selectedView).getRotationMidPointX();
            float midY = ((StickerView) selectedView).getRotationMidPointY();
            // The distance is measured from the touch to the corner opposite the held handle: 0→2,
            // 1→3, 2→0, 3→1, by pair index. If no handle pair matches, px and py stay 0 and the
            // distance is taken from the origin.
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
            // Only one quadrant flag stays true; the upper-right quadrant sets hasMoved. A touch
            // exactly on either midline matches no branch and leaves the flags from the previous
            // call.
            if (pointX < midX && pointY < midY) {
                this.inTopLeft = true;
                this.hasMoved = false;
                this.inBottomRight = false;
                this.inBottomLeft = false;
            }
            if (pointX < midX && pointY > midY) {
                this.inTopLeft = false;
                this.hasMoved = false;
                this.inBottomRight = false;
                this.inBottomLeft = true;
            }
            if (pointX > midX && pointY < midY) {
                this.inTopLeft = false;
                this.hasMoved = true;
                this.inBottomRight = false;
                this.inBottomLeft = false;
            }
            if (pointX > midX && pointY > midY) {
                this.inTopLeft = false;
                this.hasMoved = false;
                this.inBottomRight = true;
                this.inBottomLeft = false;
            }
        } else if (selectedView instanceof StickerTextView) {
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
            // For video the distance is taken to the rotation midpoint, not to an opposite corner.
            px = ((VideoTextureView) selectedView).getRotateMidPointX();
            py = ((VideoTextureView) selectedView).getRotateMidPointY();
            handleDistance = (float) Math.sqrt(Math.pow(pointX - px, 2.0) + Math.pow(pointY - py, 2.0));
            if (pointX < px && pointY < py) {
                this.inTopLeft = true;
                this.hasMoved = false;
                this.inBottomRight = false;
                this.inBottomLeft = false;
            }
            if (pointX < px && pointY > py) {
                this.inTopLeft = false;
                this.hasMoved = false;
                this.inBottomRight = false;
                this.inBottomLeft = true;
            }
            if (pointX > px && pointY < py) {
                this.inTopLeft = false;
                this.hasMoved = true;
                this.inBottomRight = false;
                this.inBottomLeft = false;
            }
            if (pointX > px && pointY > py) {
                this.inTopLeft = false;
                this.hasMoved = false;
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
        // Listeners are called only while a drag set up by startDrag is in progress.
        if (!this.isHandlingTouch) return;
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
        if(selectedView != null) {
            if (selectedView instanceof StickerView) {
                ((StickerView)selectedView).getStickerMatrix().postTranslate(pointX, pointY);
                ((StickerView)selectedView).invalidate();
            } else if (selectedView instanceof StickerTextView) {
                ((StickerTextView)selectedView).getMarkMatrix().postTranslate(pointX, pointY);
                ((StickerTextView)selectedView).updateBounds();
                ((StickerTextView)selectedView).invalidate();
            } else if (selectedView instanceof VideoTextureView) {
                // Video offsets are cast to int, so a delta of 0.7 moves it by 0 and a delta of
                // 1.9 moves it by 1.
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
        try {
            if (views instanceof StickerView) {
                StickerView sticker = (StickerView) views;
                // A locked view reports a miss even when the touch is inside it. Any exception,
                // such as a missing source image, also counts as a miss.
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
        float[] arrayPoints = new float[9];
        target.getValues(arrayPoints);
        float maxX = 0, maxY = 0, minX = 0, minY = 0;
        float x14 = 0, y14 = 0, x23 = 0, y23 = 0, cornerWidth, cornerHeight;
        boolean isTouchRect = false;
        // Matrix values are laid out as scaleX, skewX, transX, skewY, scaleY, transY, so these
        // lines map the local corners (0,0), (w,0), (0,h) and (w,h). Despite the names, minX/minY
        // is the mapped (0,h) and maxX/maxY the mapped (w,h).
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
        cornerWidth = Math.max(Math.abs(maxY - y14), Math.abs(maxX - x14));
        cornerHeight = DensityUtil.dp2px(50);
        // Views whose diagonal spans no more than 50dp on either axis use a padded box around the
        // diagonal instead of the area test. When the two diagonal ends share an x or a y, neither
        // branch below sets the flag and the touch is a miss.
        if (cornerWidth <= cornerHeight) {
            // The touch is converted to content coordinates: with offsetX 20 and scale 2, a touch
            // at x 220 becomes 100.
            float pointX2 = (down.getX(0) - offsetX) / zoomGroup.getScale();
            float pointY2 = (down.getY(0) - offsetY) / zoomGroup.getScale();
            boolean touchRectX = false, touchRectY = false, abstRectX = false, abstRectY = false;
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
            // This holds whenever the touch lies less than 5px beyond the diagonal's extent
            // measured from corner (0,0), so the first clause adds nothing to it.
            if (Math.abs(pointX2 - x14) < Math.abs(maxX - x14) || ((Math.abs(pointX2 - x14) - Math.abs(maxX - x14)) < 5)) abstRectX = true;
            if (Math.abs(pointY2 - y14) < Math.abs(maxY - y14) || ((Math.abs(pointY2 - y14) - Math.abs(maxY - y14)) < 5)) abstRectY = true;
            if (touchRectX && touchRectY && abstRectX && abstRectY) return true;
        } else {
            // The points are passed in order around the rectangle, (0,0), (w,0), (w,h), (0,h), so
            // that sides a and b of the area test are the width and height.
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
        float handleX = (down.getX() - offsetX) / zoomGroup.getScale();
        float handleY = (down.getY() - offsetY) / zoomGroup.getScale();
        float touchLength = DensityUtil.dp2px(15);
        // The hit radius shrinks as the zoom grows: below 2× it is 15dp, from 2× up to 2.5× it is
        // 10dp, and 2.5× or more gives 5dp.
        if (zoomGroup.getScale() < 2) {
            touchLength = DensityUtil.dp2px(15);
        } else if (zoomGroup.getScale() >= 2 && (zoomGroup.getScale() < 2.5)) {
            touchLength = DensityUtil.dp2px(10);
        } else {
            touchLength = DensityUtil.dp2px(5);
        }
        boolean hit = false;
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
        // On a text sticker the distance between corner index 6/7 and corner index 0/1 is
        // measured. Below 1.5 icon widths every handle but the one at 0/1 is rejected, but
        // centerXIndex, centerYIndex and the activeHandle flags keep the values just written.
        if (this.selectedView != null && (this.selectedView instanceof StickerTextView)) {
            float originalX = toViewX(cornerPoints[6]);
            float originalY = toViewX(cornerPoints[0]);
            float scaledX = toViewY(cornerPoints[7]);
            float scaledY = toViewY(cornerPoints[1]);
            float handleDistance1 = (float) Math.sqrt(Math.pow(originalX - originalY, 2.0) + Math.pow(scaledX - scaledY, 2.0));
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
        float handleX = (down.getX() - offsetX) / zoomGroup.getScale();
        float handleY = (down.getY() - offsetY) / zoomGroup.getScale();
        // The hit radius is half the control icon's width, compared in content coordinates.
        float distanceY = (float) borderBitmap.getWidth() / 2.0F;
        float distanceX = (float) Math.sqrt(Math.pow(rotateDownX - handleX, 2.0) + Math.pow(rotateDownY - handleY, 2.0));
        if (distanceY >= distanceX) return true; else return false;
    }

    /**
     * 判断点是否在屏幕边缘
     * @return
     */
    private boolean isNearScreenEdge() {
        // True when any corner lies within 1dp of a 15dp inset from the left, top, right
        // (ImageUtil.screenWidth) or bottom (ImageUtil.screenHeight) edge. At a density of 2 the
        // inset is 30px, so an x from 28 to 32 counts.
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
        // Order matters: the listener is called before isHandlingTouch is set. So a drag that
        // starts while the flag is false does not notify.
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
        float centerX = toViewX((x0 + x1) / 2);
        float centerY = toViewY((y0 + y1) / 2);
        float angle = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
        // Saving and restoring keeps the rotation from applying to anything drawn after the icon.
        canvas.save();
        canvas.rotate(angle, centerX, centerY);
        canvas.drawBitmap(borderBitmap, centerX - borderBitmap.getWidth() / 2.0F, centerY - borderBitmap.getHeight() / 2.0F, this.bitmapPaint);
        canvas.restore();
    }

}
