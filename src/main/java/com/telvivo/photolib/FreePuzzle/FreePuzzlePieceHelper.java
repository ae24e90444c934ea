/*
 * Supplies the placement values FreePuzzlePiece.updateLayout uses: a scale that fits a photo's
 * longer side to a target size, a starting offset inside the piece range, and a starting tilt in
 * degrees. Both dispatchers send type 1 to a fixed layout that ignores the index and types 2 to 5
 * to tables keyed by grid index. A type outside 1 to 5, or an index past a table, yields zero,
 * which updateLayout treats as no offset or no rotation.
 */
package com.telvivo.photolib.FreePuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.base.common.ads.ConfigFlags;

public class FreePuzzlePieceHelper {

    /**
     * Type 5 maps to style A, 4 to B, 3 to C and 2 to D; the returned point is added to startX and
     * startY, not to the range's own corner.
     */
    public static PointF getPieceOffset(Context context, Rect range, int index, int type) {
        switch (type) {
            case 1:
                return getCenterOffset(range);
            case 2:
                return getStyleOffsetD(range, index);
            case 3:
                return getStyleOffsetC(range, index);
            case 4:
                return getStyleOffsetB(range, index);
            case 5:
                return getStyleOffsetA(range, index);
            default:
                return new PointF(0, 0);
        }
    }

    /**
     * 获取初始旋转角度
     *
     * @param index 格子位置索引
     * @return 旋转角度
     */
    public static float getPieceRotation(int index, int type) {
        // Angles are in degrees and go to FreePuzzlePiece.rotate, where positive values turn the
        // piece clockwise on screen.
        switch (type) {
            case 1:
                return getDefaultRotation();
            case 2:
                return getStyleRotationD(index);
            case 3:
                return getStyleRotationC(index);
            case 4:
                return getStyleRotationB(index);
            case 5:
                return getStyleRotationA(index);
            default:
                return 0;
        }
    }


    /**
     * Divides the target size by the photo's longer side, a square photo taking the height branch;
     * size 400 gives 0.2 for a 2000 by 1000 photo and about 0.444 for 600 by 900, and a result
     * above 1 enlarges small photos.
     */
    public static float getScaleFactor(Bitmap bitmap, float size) {
        float scaleFactor;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        if (width > height) {
            scaleFactor = 1.0f * size / width; //横向
        } else if (width <= height) {
            scaleFactor = 1.0f * size / height; //纵向
        } else {
            return 1.0f;
        }
        return scaleFactor;
    }


    /**
     * Each table multiplies fixed fractions by the range's shorter side, so positions keep their
     * proportions on any range shape; a 1000 by 800 range gives index 1 the offset (364, 120).
     */
    public static PointF getStyleOffsetA(Rect range, int index) {
        final int width = range.width();
        final int height = range.height();
        int length = width < height ? width : height;
        float offsetX = 0;
        float offsetY = 0;
        switch (index) {
            case 0:
                offsetX = length * 0.115f;
                offsetY = length * 0.08f;
                break;
            case 1:
                offsetX = length * 0.455f;
                offsetY = length * 0.15f;
                break;
            case 2:
                offsetX = length * 0.600f;
                offsetY = length * 0.310f;
                break;
            case 3:
                offsetX = length * 0.635f;
                offsetY = length * 0.450f;
                break;
            case 4:
                offsetX = length * 0.095f;
                offsetY = length * 0.400f;
                break;
            default:
                break;
        }
        return new PointF(offsetX, offsetY);
    }

    public static PointF getStyleOffsetB(Rect range, int index) {
        final int width = range.width();
        final int height = range.height();
        int length = width < height ? width : height;
        float offsetX = 0;
        float offsetY = 0;
        switch (index) {
            case 0:
                offsetX = length * 0.100f;
                offsetY = length * 0.125f;
                break;
            case 1:
                offsetX = length * 0.105f;
                offsetY = length * 0.455f;
                break;
            case 2:
                offsetX = length * 0.560f;
                offsetY = length * 0.07f;
                break;
            case 3:
                offsetX = length * 0.530f;
                offsetY = length * 0.470f;
                break;
            default:
                break;
        }
        return new PointF(offsetX, offsetY);
    }

    /**
     * Unlike the tables, each axis uses its own dimension, so a 1000 by 800 range gives (250,
     * 200); both parts are non-zero for any non-empty range, so type 1 always replaces the dp
     * preset.
     */
    public static PointF getCenterOffset(Rect range) {
        final int width = range.width();
        final int height = range.height();
        float offsetX = width * 0.25f;
        float offsetY = height * 0.25f;
        return new PointF(offsetX, offsetY);
    }


    public static PointF getStyleOffsetC(Rect range, int index) {
        final int width = range.width();
        final int height = range.height();
        int length = width < height ? width : height;
        float offsetX = 0;
        float offsetY = 0;
        switch (index) {
            case 0:
                offsetX = length * 0.1f;
                // Index 0 uses the same value on both axes, placing it on the square's diagonal.
                offsetY = offsetX;
                break;
            case 1:
                offsetX = length * 0.7f;
                offsetY = length * 0.38f;
                break;
            case 2:
                offsetX = length * 0.450f;
                offsetY = length * 0.3f;
                break;
            default:
                break;
        }
        return new PointF(offsetX, offsetY);
    }

    public static PointF getStyleOffsetD(Rect range, int index) {
        final int width = range.width();
        final int height = range.height();
        int length = width < height ? width : height;
        ConfigFlags.logMessage("FreePuzzlePieceHelper", "length: " + length);
        float offsetX = 0;
        float offsetY = 0;
        switch (index) {
            case 0:
                offsetX = length * 0.125f;
                offsetY = length * 0.100f;
                break;
            case 1:
                offsetX = length * 0.600f;
                offsetY = length * 0.400f;
                break;
            default:
                break;
        }
        return new PointF(offsetX, offsetY);
    }


    /**
     * 获取样式5下的初始旋转角度
     *
     * @param index 格子位置索引
     * @return 旋转角度
     */
    public static float getStyleRotationA(int index) {
        // Every index from 0 to 4 tilts; any other index returns 0, and updateLayout then skips
        // rotate.
        switch (index) {
            case 0:
                return -5;
            case 1:
                return 8;
            case 2:
                return 11;
            case 3:
                return 5;
            case 4:
                return -13;
            default:
                return 0;
        }
    }

    /**
     * 获取样式4下的初始旋转角度
     *
     * @param index 格子位置索引
     * @return 旋转角度
     */
    public static float getStyleRotationB(int index) {
        switch (index) {
            case 0:
                return -3;
            case 1:
                return -10;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * 获取样式1下的初始旋转角度
     *
     * @return 旋转角度
     */
    public static float getDefaultRotation() {
        // Type 1 tilts every piece by the same amount, whatever its index.
        return 5;
    }

    /**
     * 获取样式3下的初始旋转角度
     *
     * @param index 格子位置索引
     * @return 旋转角度
     */
    public static float getStyleRotationC(int index) {
        switch (index) {
            case 0:
                return -5;
            case 1:
                return 10;
            case 2:
                return -13;
            default:
                return 0;
        }
    }

    /**
     * 获取样式2下的初始旋转角度
     *
     * @param index 格子位置索引
     * @return 旋转角度
     */
    public static float getStyleRotationD(int index) {
        switch (index) {
            case 0:
                return -10;
            case 1:
                return 5;
            default:
                return 0;
        }
    }
}
