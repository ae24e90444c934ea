/*
 * Checks the frames page end to end against a class-wide server: the second list item is clicked,
 * its Cartoon_Frame_2 pack is fetched and unpacked under the external files directory, and apply
 * is pressed. The saved image is read back through the PhotoMediaStore provider, and its edge and
 * middle pixels are compared by assertClose with the unpacked left.png and right.png and with the
 * photo's red and blue halves.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.server.StandInServer;
import standin.server.StandInHosts;

/** The photo editor's frames page (tool menu "shape"): a cartoon frame is downloaded and applied around the photo. */
@RunWith(RobolectricTestRunner.class)
public class FrameSelectFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        // Routes hosts to the port the server actually bound, since it was started with 0.
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aDownloadedFrameIsAppliedAroundThePhoto() throws Exception {
        // The provider is kept because saveAndReadBack reads the saved image back through it.
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        assertNotNull(activity.sourceBitmap);

        activity.findViewById(R.id.shape_item_layout).performClick();
        EditImageActivityTest.idle(15);
        // 16 is the mode after opening this page; apply must bring it back to 0.
        assertEquals(16, activity.stickerMode);
        RecyclerView list = activity.frameSelectFragment.getView().findViewById(ViewIds.frameRecycler);
        // Manual layout binds view holders; without it findViewHolderForAdapterPosition returns
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.frameImageView).performClick();
        // left.png appearing is taken as the sign that unpacking finished, polled for up to 100
        // idle rounds.
        File frame = new File(activity.getExternalFilesDir(null), "PhotoEditor/Cartoon_Frame_2");
        for (int i = 0; i < 100 && !new File(frame, "left.png").isFile(); i++) {
            EditImageActivityTest.idle(1);
        }
        assertTrue("the pack is unpacked into its frame folder", new File(frame, "left.png").isFile());

        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.idle(20);
        assertEquals(0, activity.stickerMode);
        assertEquals(View.VISIBLE, activity.clipboardFrameView.getVisibility());

        // Saved: the frame's pieces at the photo's left and right edges, the photo opaque between.
        Bitmap saved = EditImageActivityTest.saveAndReadBack(activity, media);
        assertNotNull(saved);
        // Expected edge colours come from each unpacked piece's top-left pixel.
        int left = BitmapFactory.decodeFile(new File(frame, "left.png").getPath()).getPixel(0, 0);
        int right = BitmapFactory.decodeFile(new File(frame, "right.png").getPath()).getPixel(0, 0);
        int y = saved.getHeight() / 2;
        // x=1 and width-2 sit one pixel in from each edge, inside the frame pieces.
        assertClose("left piece", left, saved.getPixel(1, y));
        assertClose("right piece", right, saved.getPixel(saved.getWidth() - 2, y));
        assertClose("the photo's red half", Color.RED, saved.getPixel(saved.getWidth() / 4, y));
        assertClose("the photo's blue half", Color.BLUE, saved.getPixel(saved.getWidth() * 3 / 4, y));
    }

    /**
     * Passes only for an opaque pixel with every channel within 23 of expected; an expected red of
     * 255 accepts 232 to 255.
     */
    private static void assertClose(String what, int expected, int actual) {
        assertTrue(what + ": " + Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                Color.alpha(actual) == 255 && Math.abs(Color.red(expected) - Color.red(actual)) < 24
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }
}
