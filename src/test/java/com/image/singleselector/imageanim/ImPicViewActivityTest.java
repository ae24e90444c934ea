/*
 * Checks the zoom viewer's open and close animation: it is started with a saved 40x30 PNG path,
 * the preview's on-screen rect and FIT_CENTER, and the test reads the PinchImageView's mask, its
 * visible area, after letting the looper run. On open the mask grows to the view's full bounds and
 * the mask view becomes opaque; a tap starts the reverse, which shrinks the mask back to the
 * preview rect and finishes the activity only once that has run.
 */
package com.image.singleselector.imageanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.base.common.imageanim.PinchImageView;
import com.image.singleselector.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import poster.maker.art.design.R;

/**
 * The zoom viewer ShareActivity opens from its preview, with the path, the preview's rect and its
 * scale type.
 */
@RunWith(RobolectricTestRunner.class)
public class ImPicViewActivityTest {

    @Test
    public void opensOutOfThePreviewAndClosesOnTap() throws Exception {
        FakeMediaStore.install();
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "saved.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImPicViewActivity.class);
        intent.putExtra("image_file", file.getAbsolutePath());
        // A 100x100 rect at (10, 20): the mask starts here on open and returns here on close.
        intent.putExtra("rect", new Rect(10, 20, 110, 120));
        intent.putExtra("scaleType", ImageView.ScaleType.FIT_CENTER);
        ImPicViewActivity activity = Robolectric.buildActivity(ImPicViewActivity.class, intent).setup().get();
        PinchImageView imageView = activity.findViewById(R.id.imageView);
        // 300 ms of looper time lets the open animation reach its end.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        // The visible area has grown from the preview's rect to the whole view.
        assertEquals(new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), imageView.getMask());
        assertEquals(1f, activity.findViewById(R.id.maskView).getAlpha(), 0.001f);

        imageView.performClick();
        // The tap does not finish at once; finishing waits for the close animation.
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertTrue(activity.isFinishing());
        assertEquals(new RectF(10, 20, 110, 120), imageView.getMask());
    }
}
