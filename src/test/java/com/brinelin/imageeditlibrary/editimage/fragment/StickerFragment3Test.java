package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo editor's sticker page. */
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
        for (int tab : new int[]{0, 1}) {
            PuzzleActivityTest.tap(tabs.findViewHolderForAdapterPosition(tab).itemView.findViewById(R.id.pathImage));
            EditImageActivityTest.frames(activity, 20);
            assertEquals("the page of tab " + tab, tab, pages.getCurrentItem());
        }
    }
}
