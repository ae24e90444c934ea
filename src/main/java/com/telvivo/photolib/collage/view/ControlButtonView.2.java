package com.telvivo.photolib.collage.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import com.telvivo.photolib.puzzle.StickerView;
import com.common.code.util.DensityUtil;

/**
 * Draws the selection border and four control icons around a quad given as corner coordinates, and
 * records each icon's hit rect as it draws.
 */
public class ControlButtonView extends View {
    private Bitmap flipIcon;
    private Bitmap bottomRightIcon;
    private RectF flipRect;
    private RectF bottomRightBounds;
    private float aspectRatio;
    private boolean controlActive;
    private ZoomGroup zoomGroup;
    private int offsetX;
    private int offsetY;
    private View selectedView;
    private float[] cornerPoints;
    private float rotationAngle;
    private Bitmap copyIcon;
    private RectF rotateRect;
    private Bitmap bottomRightButtonBitmap;
    private RectF deleteRect;
    private Paint borderPaint;
    private Paint bitmapPaint;

    /**
     * Only showDelete, showZoom, showBottomRight, showFlip, isHide, showShuffle, showEdit and
     * isMirror choose the layout; the branch order gives them that precedence. cornerPoints must
     * hold at least 10 values: four corners at 0-7 and one more point at 8-9. Every branch assigns
     * all eight coordinates, so all four icons are always drawn.
     */
    private void drawButtons(Canvas canvas, boolean showDelete, boolean showBottomRight, boolean showFlip, boolean showZoom, boolean showRotate,
                             boolean isHide, boolean showShuffle, boolean showEdit, boolean isMirror) {

        // Only a StickerView can count as mirrored here; any other selected view takes the
        // non-mirrored angles.
        boolean mirrored = selectedView instanceof StickerView && ((StickerView) selectedView).getIsMirror();

        // Distance of the buttons from the border, depending on the aspect ratio and the zoom level
        float buttonOffset = aspectRatio > 2.05F ? DensityUtil.dp2px(22.0F)
                : aspectRatio > 1.9F && aspectRatio <= 2.05F ? DensityUtil.dp2px(25.0F) : DensityUtil.dp2px(28.0F);

        // The scale tests use exact float equality, so getScale() must return exactly 0.8F to get
        // the +15dp case. A scale of exactly 1.38, or below 0.8, leaves the offset as is. Example:
        // aspectRatio 2.0 gives 25dp, and scale 1.0 adds 15dp * 0.38 = 5.7dp, for 30.7dp.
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

        // atan2 is the direction of the edge from corner 0 to corner 1, and atan2Tmp is the
        // direction from corner 0 to corner 3. For a mirrored sticker atan2 is reversed, so every
        // pair placed at +/- spacing along it trades sides. atan2Tmp is then taken from corner 1
        // to corner 2, which is parallel for a rectangle.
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

        // Anchors sit at edge midpoints pushed outward by buttonOffset. Subtracting along atan2
        // moves out past the 0-3 edge, adding moves out past the 1-2 edge, and subtracting along
        // atan2Tmp moves out past the 0-1 edge. The point at 8-9 is pushed along atan2Tmp.
        if (!showDelete && !showZoom) {
            if (showBottomRight) {
                double leftX = (cornerPoints[0] + cornerPoints[6]) / 2.0F - Math.cos(atan2) * buttonOffset;
                double leftY = (cornerPoints[1] + cornerPoints[7]) / 2.0F - Math.sin(atan2) * buttonOffset;
                double rightX = (cornerPoints[2] + cornerPoints[4]) / 2.0F + Math.cos(atan2) * buttonOffset;
                double rightY = (cornerPoints[3] + cornerPoints[5]) / 2.0F + Math.sin(atan2) * buttonOffset;
                double centerX = cornerPoints[8] + Math.cos(atan2Tmp) * buttonOffset;
                double centerY = cornerPoints[9] + Math.sin(atan2Tmp) * buttonOffset;
                float spacing = DensityUtil.dp2px(14.0F);
                // Spacing is half the gap between two icons that share an anchor. It follows the
                // same scale bands as buttonOffset with 8dp and 5dp steps. Example: scale 2.0
                // gives 14dp - 5dp * 0.62 = 10.9dp.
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
                    // Flip and bottom share the anchor above the 0-1 edge, spread along that edge.
                    // Copy and right share the anchor past the 1-2 edge, spread along atan2Tmp.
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
                    // Flip and bottom pair up above the top edge, while copy and right each sit
                    // alone at the left and right edge midpoints.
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
                    // Flip and bottom pair up above the top edge, and copy and right pair up past
                    // the 0-3 edge.
                    x_bottom = (float) (topX + Math.cos(atan2) * spacing);
                    y_bottom = (float) (topY + Math.sin(atan2) * spacing);
                    x_copy = (float) (leftX - Math.cos(atan2Tmp) * spacing);
                    y_copy = (float) (leftY - Math.sin(atan2Tmp) * spacing);
                    x_right = (float) (leftX + Math.cos(atan2Tmp) * spacing);
                    y_right = (float) (leftY + Math.sin(atan2Tmp) * spacing);
                    x_flip = (float) (topX - Math.cos(atan2) * spacing);
                    y_flip = (float) (topY - Math.sin(atan2) * spacing);
                } else {
                    // With none of shuffle, edit or mirror set, all four icons land on the mapped
                    // position of 0,0. They are still drawn there and their hit rects overlap.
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
                // Reached when showFlip or isHide is true. Copy and right pair up at the 8-9
                // anchor, and flip and bottom pair up past the 0-3 edge.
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
            // Reached when showDelete or showZoom is true. Copy and right pair up at the 8-9
            // anchor, and flip and bottom pair up past the 1-2 edge.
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

        // Each rect is given exactly the box its icon is drawn into, centred on the mapped point.
        // rotateRect follows copyIcon and deleteRect follows bottomRightButtonBitmap, so changing
        // an icon's bitmap changes its hit area too.
        rotateRect.set(toViewX(x_copy) - copyIcon.getWidth() / 2.0F, toViewY(y_copy) - copyIcon.getHeight() / 2.0F, toViewX(x_copy) + copyIcon.getWidth() / 2.0F, toViewY(y_copy) + copyIcon.getHeight() / 2.0F);
        canvas.drawBitmap(copyIcon, toViewX(x_copy) - copyIcon.getWidth() / 2.0F, toViewY(y_copy) - copyIcon.getHeight() / 2.0F, this.bitmapPaint);

        deleteRect.set(toViewX(x_right) - bottomRightButtonBitmap.getWidth() / 2.0F, toViewY(y_right) - bottomRightButtonBitmap.getHeight() / 2.0F, toViewX(x_right) + bottomRightButtonBitmap.getWidth() / 2.0F, toViewY(y_right) + bottomRightButtonBitmap.getHeight() / 2.0F);
        canvas.drawBitmap(bottomRightButtonBitmap, toViewX(x_right) - bottomRightButtonBitmap.getWidth() / 2.0F, toViewY(y_right) - bottomRightButtonBitmap.getHeight() / 2.0F, this.bitmapPaint);

        //flip
        flipRect.set(toViewX(x_flip) - flipIcon.getWidth() / 2.0F, toViewY(y_flip) - flipIcon.getHeight() / 2.0F, toViewX(x_flip) + flipIcon.getWidth() / 2.0F, toViewY(y_flip) + flipIcon.getHeight() / 2.0F);
        canvas.drawBitmap(this.flipIcon, toViewX(x_flip) - flipIcon.getWidth() / 2.0F, toViewY(y_flip) - flipIcon.getHeight() / 2.0F, this.bitmapPaint);

        bottomRightBounds.set(toViewX(x_bottom) - bottomRightIcon.getWidth() / 2.0F, toViewY(y_bottom) - bottomRightIcon.getHeight() / 2.0F, toViewX(x_bottom) + bottomRightIcon.getWidth() / 2.0F, toViewY(y_bottom) + bottomRightIcon.getHeight() / 2.0F);
        canvas.drawBitmap(this.bottomRightIcon, toViewX(x_bottom) - bottomRightIcon.getWidth() / 2.0F, toViewY(y_bottom) - bottomRightIcon.getHeight() / 2.0F, this.bitmapPaint);
    }


    /**
     * Corners are in the order 0-1, 2-3, 4-5, 6-7 around the quad, and the four lines close the
     * outline from them. This uses the cornerPoints parameter, not the field.
     */
    private void drawBorder(Canvas canvas, float[] cornerPoints) {
        canvas.drawLine(toViewX(cornerPoints[0]), toViewY(cornerPoints[1]), toViewX(cornerPoints[2]), toViewY(cornerPoints[3]), borderPaint);
        canvas.drawLine(toViewX(cornerPoints[6]), toViewY(cornerPoints[7]), toViewX(cornerPoints[4]), toViewY(cornerPoints[5]), borderPaint);
        canvas.drawLine(toViewX(cornerPoints[0]), toViewY(cornerPoints[1]), toViewX(cornerPoints[6]), toViewY(cornerPoints[7]), borderPaint);
        canvas.drawLine(toViewX(cornerPoints[2]), toViewY(cornerPoints[3]), toViewX(cornerPoints[4]), toViewY(cornerPoints[5]), borderPaint);
        // The same four edges are drawn again with bitmapPaint. This second pass lands on top of
        // the borderPaint pass, so swapping the two blocks changes which paint shows where they
        // overlap.
        canvas.drawLine(toViewX(cornerPoints[0]), toViewY(cornerPoints[1]), toViewX(cornerPoints[2]), toViewY(cornerPoints[3]), bitmapPaint);
        canvas.drawLine(toViewX(cornerPoints[6]), toViewY(cornerPoints[7]), toViewX(cornerPoints[4]), toViewY(cornerPoints[5]), bitmapPaint);
        canvas.drawLine(toViewX(cornerPoints[0]), toViewY(cornerPoints[1]), toViewX(cornerPoints[6]), toViewY(cornerPoints[7]), bitmapPaint);
        canvas.drawLine(toViewX(cornerPoints[2]), toViewY(cornerPoints[3]), toViewX(cornerPoints[4]), toViewY(cornerPoints[5]), bitmapPaint);
    }
}
