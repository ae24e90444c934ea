/*
 * Builds a StickerView either from a path layer or from a bitmap, changes its style through
 * getSticker(), draws it into a 100 by 100 bitmap and checks single pixels. Both tests set the
 * transparency before drawing and compare full ARGB values.
 */
package com.telvivo.photolib.puzzle;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import androidx.core.graphics.PathParser;

import com.telvivo.photolib.collage.bean.CollageItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Stickers drawn by their renderer with the style the editor sets on them, checked on the drawn
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    private static Bitmap draw(StickerView view) {
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    /** A shape built from its SVG path as addShapeSticker does, then filled from the style panel. */
    @Test
    public void shapeIsFilledWithThePickedColour() {
        CollageItemBean layer = new CollageItemBean();
        layer.setLabel("new_shape_10");
        layer.setClipPath(PathParser.createPathFromPathData("M10,10 L90,10 L90,90 L10,90 Z"));
        layer.setFillColor(Color.GRAY);
        ArrayList<CollageItemBean> layers = new ArrayList<>();
        layers.add(layer);
        StickerView view = new StickerView(RuntimeEnvironment.getApplication());
        view.initWithPaths(layers, new RectF(0, 0, 100, 100));
        view.setTransparency(255);

        // This fill is set after init, and it must replace the layer's GRAY both in the getter and
        // on screen.
        view.getSticker().setFillColor(Color.RED);
        Bitmap out = draw(view);

        assertEquals(Color.RED, view.getSticker().getFillColor());
        assertEquals(Color.RED, out.getPixel(50, 50));
        // (5,5) lies outside the path's square from 10 to 90, so nothing is drawn there.
        assertEquals(Color.TRANSPARENT, out.getPixel(5, 5));
    }

    /** A photo sticker with the border colour, width and corner radius createStickerView sets. */
    @Test
    public void photoStickerGetsRoundedCornersAndBorder() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        StickerView view = new StickerView(RuntimeEnvironment.getApplication());
        view.initStickerWithBitmap(RuntimeEnvironment.getApplication(), photo);
        view.setTransparency(255);

        view.getSticker().setBorderColor(Color.GREEN);
        view.getSticker().setBorderWidth(10);
        view.getSticker().setCornerRadius(30);
        // Called after colour, width and radius are all set; the pixel checks below test its
        // result.
        view.getSticker().applyRoundedBorder();
        Bitmap out = draw(view);

        // The centre keeps the photo's blue, x 2 at mid-height falls inside the 10 px border, and
        // (1,1) lies in the corner cut off by the 30 px radius, so its alpha is 0.
        assertEquals(Color.BLUE, out.getPixel(50, 50));
        assertEquals(Color.GREEN, out.getPixel(2, 50));
        assertEquals(0, Color.alpha(out.getPixel(1, 1)));
    }
}
