/*
 * Robolectric tests that draw a FramePhotoView into a bitmap and check single pixels. Each test
 * writes generated bitmaps as PNG files and passes their paths, identity matrices and a blue tint
 * to setPhotoAndProfile. It then lays the view out at 100x100 and has render draw it. The first
 * test checks masking by the profile's alpha, and the placeholder when the photo path is null. The
 * second loads a wide photo afterwards through loadPhoto and checks how it is fitted.
 */
package com.bramerel.syvelor.storylibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The photo frame of a story template: the photo shows only inside the profile shape, and a frame
 * without photo shows the placeholder inside the shape.
 */
@RunWith(RobolectricTestRunner.class)
public class FramePhotoViewTest {

    /**
     * PNG at quality 100 is lossless, so exact pixel colors survive the round trip; the view takes
     * file paths, hence the write.
     */
    private static String savePng(Context context, String name, Bitmap bitmap) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * The canvas matches the 100x100 layout, and a new ARGB_8888 bitmap starts fully transparent,
     * so undrawn pixels read as Color.TRANSPARENT.
     */
    private static Bitmap render(FramePhotoView view) {
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    @Test
    public void photoIsMaskedByProfileAndMissingPhotoShowsPlaceholder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Profile: left half opaque, right half transparent.
        Bitmap profile = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas pc = new Canvas(profile);
        // Only columns 0 to 49 get white; columns 50 to 99 keep alpha 0 and so fall outside the
        // shape.
        pc.clipRect(0, 0, 50, 100);
        pc.drawColor(Color.WHITE);
        String profilePath = savePng(context, "profile.png", profile);
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        String photoPath = savePng(context, "photo.png", photo);
        // A new Matrix is the identity, so the nine values are 1,0,0,0,1,0,0,0,1 and neither photo
        // nor profile is moved or scaled.
        float[] identity = new float[9];
        new Matrix().getValues(identity);

        FramePhotoView view = new FramePhotoView(context);
        view.layout(0, 0, 100, 100);
        view.setPhotoAndProfile(photoPath, identity, profilePath, identity, Color.BLUE);
        assertTrue(view.hasPhoto());
        Bitmap shown = render(view);
        assertEquals(Color.RED, shown.getPixel(20, 50));
        assertEquals(Color.TRANSPARENT, shown.getPixel(80, 50));

        FramePhotoView empty = new FramePhotoView(context);
        empty.layout(0, 0, 100, 100);
        empty.setPhotoAndProfile(null, identity, profilePath, identity, Color.BLUE);
        assertFalse(empty.hasPhoto());
        int inside = render(empty).getPixel(20, 50);
        // Only opaque and not red is required, whatever color the placeholder has.
        assertTrue("frame without photo is not empty inside its shape", Color.alpha(inside) == 255 && inside != Color.RED);
    }

    @Test
    public void aPickedPhotoAsHighAsTheProfileAndWiderIsFittedInside() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap profile = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        profile.eraseColor(Color.WHITE);
        String profilePath = savePng(context, "profile.png", profile);
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        String photoPath = savePng(context, "wide.png", photo);
        float[] identity = new float[9];
        new Matrix().getValues(identity);

        FramePhotoView view = new FramePhotoView(context);
        view.layout(0, 0, 100, 100);
        view.setPhotoAndProfile(null, identity, profilePath, identity, Color.BLUE);
        view.loadPhoto(context, photoPath);
        assertTrue(view.hasPhoto());
        // Fitted to the profile's width: 100 x 50 in the middle, the tinted profile above and below it.
        Bitmap shown = render(view);
        // Scale 100/200 = 0.5 gives 100x50, centred in rows 25 to 74: (50,50) falls in the photo,
        // (50,10) above it on the blue-tinted profile.
        assertEquals(Color.RED, shown.getPixel(50, 50));
        assertEquals(Color.BLUE, shown.getPixel(50, 10));
    }
}
