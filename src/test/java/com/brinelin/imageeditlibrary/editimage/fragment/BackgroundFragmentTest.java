package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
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
import com.brinelin.imageeditlibrary.editimage.adapter.background.MorandiAdapter;
import com.brinelin.imageeditlibrary.editimage.thumbnail.BaseThumbnailAdapter;
import com.brinelin.imageeditlibrary.editimage.util.download.BackgroundDownloadConfig;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import standin.server.StandInHosts;

/** The photo editor's background page (tool menu "background"): the Morandi tab downloads its pack, and a picked background is applied. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server's port goes to StandInHosts before any test runs, and the server stays up
        // until the class is done.
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Opens the background page, downloads the Morandi pack through its tab and picks its first background; returns that image. */
    private static Bitmap pickFirstMorandi(EditImageActivity activity) throws Exception {
        activity.findViewById(R.id.background_item_layout).performClick();
        EditImageActivityTest.idle(10);
        // Mode 12 is the background page; the menu test maps the same tool to pager page 12, and
        // both apply and back return the mode to 0.
        assertEquals(12, activity.stickerMode);
        BackgroundFragment page = activity.backgroundFragment;
        // The pack must start missing, so the tab click is what starts the download.
        assertFalse(BackgroundDownloadConfig.isMorandiDownloaded(activity));

        page.getView().findViewById(ViewIds.bgMorandiTab).performClick();
        // Polls up to 100 idle steps and stops early once the flag is set; a timeout does not fail
        // here but at the assertion below.
        for (int i = 0; i < 100 && !BackgroundDownloadConfig.isMorandiDownloaded(activity); i++) {
            EditImageActivityTest.idle(1);
        }
        // Further idle steps run before the list's adapter is checked, so the page has time to
        // show the pack.
        EditImageActivityTest.idle(10);
        assertTrue(BackgroundDownloadConfig.isMorandiDownloaded(activity));
        RecyclerView list = page.getView().findViewById(ViewIds.bgList);
        assertTrue(list.getAdapter() instanceof MorandiAdapter);
        MorandiAdapter adapter = (MorandiAdapter) list.getAdapter();
        // The image is decoded before it is clicked so that its centre colour can be looked for in
        // the applied result.
        Bitmap pick = BitmapFactory.decodeFile(adapter.getPath(activity, 1));
        assertNotNull(pick);

        // The list needs a measure and layout before it has any view holders; without them,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        ((BaseThumbnailAdapter.ThumbnailViewHolder) list.findViewHolderForAdapterPosition(1)).thumbnail.performClick();
        EditImageActivityTest.idle(5);
        return pick;
    }

    @Test
    public void morandiTabDownloadsItsPackAndAPickedBackgroundIsApplied() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        // The reference is kept so the test can check that apply swaps in a different bitmap
        // object.
        Bitmap before = activity.sourceBitmap;
        assertNotNull(before);

        Bitmap pick = pickFirstMorandi(activity);
        assertEquals(View.VISIBLE, activity.applyButton.getVisibility());

        activity.applyButton.performClick();
        EditImageActivityTest.idle(20);
        Bitmap result = activity.sourceBitmap;
        assertNotSame(before, result);
        // The applied picture holds the photo (red and blue halves) and the picked background around it.
        int background = pick.getPixel(pick.getWidth() / 2, pick.getHeight() / 2);
        int photoRed = 0, photoBlue = 0, fill = 0;
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                int c = result.getPixel(x, y);
                if (c == Color.RED) photoRed++;
                else if (c == Color.BLUE) photoBlue++;
                else if (c == background) fill++;
            }
        }
        assertTrue(photoRed > 0 && photoBlue > 0);
        assertTrue("the background shows beside the photo", fill > 0);
        assertEquals(0, activity.stickerMode);
    }

    /** Applied by its control after several frames, the page keeps the whole photo centred in its grey. */
    @Test
    public void afterSeveralFramesTheAppliedPhotoIsCentred() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        // Nothing is picked here, so apply uses the page's default background.
        CropToolFragmentTest.tapTool(activity, R.id.background_item_layout);
        EditImageActivityTest.frames(activity, 6);
        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.idle(20);

        // Along the middle row and column: grey, the photo (red then blue), grey as wide.
        Bitmap result = activity.sourceBitmap;
        int w = result.getWidth(), h = result.getHeight();
        int left = -1, right = -1, top = -1, bottom = -1;
        // Along the middle row, left is the first strongly red pixel and right the last strongly
        // blue one.
        for (int x = 0; x < w; x++) {
            int c = result.getPixel(x, h / 2);
            if (Color.red(c) > 200 && Color.green(c) < 50 && left < 0) left = x;
            if (Color.blue(c) > 200 && Color.green(c) < 50) right = x;
        }
        // Column w/4 lies in the red half, so top and bottom are the first and last red rows.
        for (int y = 0; y < h; y++) {
            int c = result.getPixel(w / 4, y);
            if (Color.red(c) > 200 && Color.green(c) < 50) bottom = y;
            if (Color.red(c) > 200 && Color.green(c) < 50 && top < 0) top = y;
        }
        String seen = w + "x" + h + ": x " + left + ".." + right + ", y " + top + ".." + bottom;
        assertTrue(seen, left > 0 && top > 0 && right < w - 1 && bottom < h - 1);
        // The margins must match within one pixel. For example, with w 300 and a 200-wide photo
        // from x 50 to 249, left is 50 and w-1-right is 50.
        assertTrue(seen, Math.abs(left - (w - 1 - right)) <= 1 && Math.abs(top - (h - 1 - bottom)) <= 1);
        // Three quarters across the middle row must fall in the blue half.
        assertTrue(seen, Color.blue(result.getPixel(w * 3 / 4, h / 2)) > 200);
    }

    /** Leaving the page without applying puts the photo back as it was. */
    @Test
    public void backWithoutApplyKeepsThePhoto() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        pickFirstMorandi(activity);

        // Back without apply must undo the pick, leave mode 0 and hide the background view.
        activity.onBackPressed();
        EditImageActivityTest.idle(10);
        assertEquals(0, activity.stickerMode);
        assertEquals(View.GONE, activity.backgroundView.getVisibility());
        Bitmap photo = activity.sourceBitmap;
        // The written photo is 200x100, red at x 50 and blue at x 150, and these checks require it
        // back exactly so.
        assertEquals(200, photo.getWidth());
        assertEquals(100, photo.getHeight());
        assertEquals(Color.RED, photo.getPixel(50, 50));
        assertEquals(Color.BLUE, photo.getPixel(150, 50));
    }
}
