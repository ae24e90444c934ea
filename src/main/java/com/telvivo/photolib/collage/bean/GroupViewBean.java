/*
 * Keeps a set of selected views and the box bounding their rotated corners. touchView toggles a
 * view in or out, then refreshRect rebuilds the box from each StickerView, StickerTextView or
 * VideoTextureView in the set. Views of other types stay in the set but do not widen the box.
 */
package com.telvivo.photolib.collage.bean;

import android.graphics.RectF;
import android.view.View;

import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupViewBean implements Serializable {
    private final ArrayList<View> chosenViewSet = new ArrayList<>();
    /**
     * Starts inverted, with left and top at Float.MAX_VALUE and right and bottom at its negative,
     * so the first union sets every side; an empty set leaves it that way.
     */
    private final RectF rectF = new RectF(Float.MAX_VALUE, Float.MAX_VALUE,
            -Float.MAX_VALUE, -Float.MAX_VALUE);

    private void unionPoints(float[] points) {
        float p = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
        int off = 0;
        // the rotation angle decides which corners bound the rect
        if (90f <= p && p < 180f) {
            off = 6;
        } else if (-180f <= p && p < -90f) {
            off = 4;
        } else if (-90f <= p && p < 0f) {
            off = 2;
        }
        // Min and max against the current sides merge this view into the box. At 45° the offset is
        // 0, so the sides come from points[6], [1], [2] and [5]; at 120° it is 6, giving [4], [7],
        // [0] and [3].
        rectF.left = Math.min(rectF.left, points[(off + 6) % 8]);
        rectF.top = Math.min(rectF.top, points[(off + 1) % 8]);
        rectF.right = Math.max(rectF.right, points[(off + 2) % 8]);
        rectF.bottom = Math.max(rectF.bottom, points[(off + 5) % 8]);
    }

    public ArrayList<View> getChosenViewSet() {
        return chosenViewSet;
    }

    public RectF getRectF() {
        return rectF;
    }

    public void refreshRect() {
        rectF.set(Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE);

        for (View view : chosenViewSet) {
            if (view instanceof StickerView) {
                float[] points = ((StickerView) view).getPoints();
                unionPoints(points);
            } else if (view instanceof StickerTextView) {
                float[] points = ((StickerTextView) view).getPoints();
                unionPoints(points);
            } else if (view instanceof VideoTextureView) {
                float[] points = ((VideoTextureView) view).getCornerPoints();
                unionPoints(points);
            }
        }
    }

    public void touchView(View view) {
        if (chosenViewSet.contains(view)) {
            chosenViewSet.remove(view);
        } else {
            chosenViewSet.add(view);
        }
        refreshRect();
    }
}
