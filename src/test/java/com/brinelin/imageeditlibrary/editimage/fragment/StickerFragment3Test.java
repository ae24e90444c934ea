/*
 * Robolectric tests for the sticker page's tab strip: each test launches the editor on a photo and
 * opens Sticker through its tool item. One test taps each of the first two tabs' images in turn
 * and checks that the pager still shows the matching page after 20 frames. The other draws the
 * whole window and compares the centre pixels of the first two tabs' images.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo editor's sticker page (tool menu Sticker). */
@RunWith(RobolectricTestRunner.class)
public class StickerFragment3Test {

    /** Each tab tapped in the sticker page's tab row turns the pager to its page, which stays once the pager settles. */
    @Test
    public void aTappedTabKeepsItsPage() throws Exception {
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        CropToolFragmentTest.tapTool(activity, R.id.sticker_item_layout);
        EditImageActivityTest.frames(activity, 10);
        ViewPager pages = activity.findViewById(R.id.vp_stickers);
        RecyclerView tabs = activity.findViewById(R.id.recycler3_view);
        // The tabs are tapped in order, so the second check also shows that the page moves off tab
        // 0.
        for (int tab : new int[]{0, 1}) {
            PuzzleActivityTest.tap(tabs.findViewHolderForAdapterPosition(tab).itemView.findViewById(R.id.pathImage));
            // Twenty frames let the pager finish scrolling, so a page that jumps back after the
            // tap would fail the check.
            EditImageActivityTest.frames(activity, 20);
            assertEquals("the page of tab " + tab, tab, pages.getCurrentItem());
        }
    }

    /** The two fixed tabs of the sticker page's tab strip each show a picture of their own. */
    @Test
    public void eachFixedTabShowsItsOwnPicture() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        CropToolFragmentTest.tapTool(activity, R.id.sticker_item_layout);
        EditImageActivityTest.frames(activity, 5);
        // A single drawing of the decor view serves both tabs, so their pixels come from the same
        // frame.
        Bitmap shown = com.bramerel.clipboard.ClipboardActivityTest.draw(activity.getWindow().getDecorView());
        RecyclerView tabs = activity.findViewById(ViewIds.recycler3_view);
        int[] colours = new int[2];
        for (int i = 0; i < 2; i++) {
            View tab = tabs.findViewHolderForAdapterPosition(i).itemView.findViewById(ViewIds.pathImage);
            int[] at = new int[2];
            tab.getLocationInWindow(at);
            // Window offset plus half the view's size gives the image's centre; e.g. at (40, 1700)
            // with an 80×80 image, the pixel at (80, 1740) is read.
            colours[i] = shown.getPixel(at[0] + tab.getWidth() / 2, at[1] + tab.getHeight() / 2);
            // 0xFF616161 is the colour the message takes as showing no picture.
            assertNotEquals("tab " + i + " shows no picture", 0xFF616161, colours[i]);
        }
        assertNotEquals("the two tabs show one picture", colours[0], colours[1]);
    }
}
