/*
 * Drives EditImageActivity through its vignette page under Robolectric. Each test registers
 * EditImageActivityTest.PhotoMediaStore as the "media" provider, launches the activity on a
 * freshly written photo, opens the page by clicking the vignette item and idles. The page shares
 * the activity's cropSeekBar as its strength slider. One test sets that slider to 100, applies,
 * and checks the new sourceBitmap. The other checks that a colour tap resets the slider.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo editor's vignette page (tool menu "vignette"): full strength darkens the corners, the centre stays. */
@RunWith(RobolectricTestRunner.class)
public class VignetteFragmentTest {

    @Test
    public void fullIntensityDarkensTheCornersOfTheAppliedPhoto() throws Exception {
        // Registered before the launch so the provider exists by the time the activity starts.
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        // Kept to prove below that applying replaces the bitmap. assertNotSame compares
        // references, so an in-place edit would fail.
        Bitmap before = activity.sourceBitmap;
        assertNotNull(before);

        activity.findViewById(R.id.vignette_item_layout).performClick();
        EditImageActivityTest.idle(10);
        // 11 is the stickerMode the vignette item puts the activity in. The last assert checks
        // that applying returns it to 0.
        assertEquals(11, activity.stickerMode);
        // The intensity button comes first so that the shared cropSeekBar acts on strength. Only
        // then does setProgress(100) mean full strength.
        activity.vignetteFragment.getView().findViewById(ViewIds.vignetteIntensityButton).performClick();
        activity.cropSeekBar.setProgress(100);
        activity.applyButton.performClick();
        // Applying is not done when performClick returns. Twenty idle rounds let it complete
        // before sourceBitmap is read.
        EditImageActivityTest.idle(20);

        Bitmap result = activity.sourceBitmap;
        assertNotSame(before, result);
        assertEquals(before.getWidth(), result.getWidth());
        assertEquals(before.getHeight(), result.getHeight());
        // Pixel (0,0) is a corner, where a full vignette is darkest. Red below 60 there and above
        // 200 at (90,50) shows the fall-off from edge to centre.
        int corner = result.getPixel(0, 0);
        assertTrue("the corner goes dark: " + Integer.toHexString(corner), Color.red(corner) < 60);
        int centre = result.getPixel(90, 50);
        assertTrue("the centre keeps its red: " + Integer.toHexString(centre), Color.red(centre) > 200);
        assertEquals(0, activity.stickerMode);
    }

    /** Picking a colour puts the strength back to its default, on the slider as in the image. */
    @Test
    public void pickingAColourPutsTheSliderBackToTheDefaultStrength() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        activity.findViewById(R.id.vignette_item_layout).performClick();
        EditImageActivityTest.idle(10);
        View page = activity.vignetteFragment.getView();
        page.findViewById(ViewIds.vignetteIntensityButton).performClick();
        activity.cropSeekBar.setProgress(100);

        RecyclerView colours = page.findViewById(ViewIds.vignetteColorList);
        // The list is measured and laid out by hand at 1080×300 so that its view holders exist.
        // Without it findViewHolderForAdapterPosition returns null.
        colours.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 1080, 300);
        colours.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.colorItemCircle).performClick();

        // 75 is the default strength the colour pick restores, down from the 100 set above.
        assertEquals(75, activity.cropSeekBar.getProgress());
    }
}
