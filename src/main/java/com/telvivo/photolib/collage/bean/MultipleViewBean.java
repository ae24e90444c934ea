/*
 * Holds a toggled selection of views and the box that bounds their rotated corners. Each touchView
 * adds or removes one view and calls refreshRect, which resets the box and merges in the corner
 * points of every StickerView, StickerTextView or VideoTextureView selected. Other view types are
 * kept but ignored.
 */
package com.telvivo.photolib.collage.bean;

import android.graphics.RectF;
import android.view.View;

import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;

import java.io.Serializable;
import java.util.ArrayList;

public class MultipleViewBean implements Serializable {
    private final ArrayList<View> chosenViewSet = new ArrayList<>();
    /**
     * Inverted sentinel: the first merged view sets all four sides, and with nothing to merge left
     * stays above right.
     */
    private final RectF rectF = new RectF(Float.MAX_VALUE, Float.MAX_VALUE,
            -Float.MAX_VALUE, -Float.MAX_VALUE);

    private void unionPoints(float[] points) {
        // points holds four x,y corner pairs; the angle of the edge from the first corner to the
        // second chooses an offset of 0, 2, 4 or 6 into that array.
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
        // With offset 2, from an angle such as -30°, the sides read points[0], [3], [4] and [7].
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
