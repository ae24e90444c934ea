package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.brinelin.imageeditlibrary.editimage.adapter.FontAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.color.ColorAdapter;
import com.brinelin.imageeditlibrary.editimage.download.FontManager;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import standin.server.StandInHosts;

/** The photo editor's tag page (tool menu "tag"): an applied tag is drawn into the saved file; a picked font is downloaded and set on the tag. */
@RunWith(RobolectricTestRunner.class)
public class AddTextFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    private static RecyclerView laidOut(View page, int id) {
        RecyclerView list = page.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        return list;
    }

    /** A font not yet on the device is downloaded when picked, and the selected tag takes it. */
    @Test
    public void aPickedFontIsDownloadedAndSetOnTheTag() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        activity.findViewById(R.id.tag_item_layout).performClick();
        EditImageActivityTest.idle(10);
        View page = activity.addTagFragment.getView();
        ((ColorAdapter.ColorViewHolder) laidOut(page, ViewIds.tag_list).findViewHolderForAdapterPosition(0)).thumbnail.performClick();
        EditImageActivityTest.idle(10);
        Tag tag = activity.tagStickerView.getCurrentTag();
        assertNotNull(tag);
        Typeface before = tag.textView.getTypeface();
        File font = new File(FontManager.getFontPath(activity, 2));
        assertFalse(font.exists());

        RecyclerView fonts = laidOut(page, ViewIds.font_list);
        ((FontAdapter.FontHolder) fonts.findViewHolderForAdapterPosition(2)).iconView.performClick();
        for (int i = 0; i < 100 && tag.getTextFont() == null; i++) {
            EditImageActivityTest.idle(1);
        }
        assertTrue("the font is saved into the font folder", font.length() > 0);
        assertEquals(font.getPath(), tag.getTextFont());
        assertNotSame(before, tag.textView.getTypeface());
        assertEquals(2, ((FontAdapter) fonts.getAdapter()).getSelectedIndex());
    }

    /** A finger dragging a tag straight across takes it along. */
    @Test
    public void aTagDraggedStraightAcrossFollowsTheFinger() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        activity.findViewById(R.id.tag_item_layout).performClick();
        EditImageActivityTest.idle(10);
        ((ColorAdapter.ColorViewHolder) laidOut(activity.addTagFragment.getView(), ViewIds.tag_list).findViewHolderForAdapterPosition(0)).thumbnail.performClick();
        EditImageActivityTest.frames(activity, 10);
        Tag tag = activity.tagStickerView.getCurrentTag();
        // A new tag drops up to 120 dp above or below the middle at random; in this short window a
        // high drop puts its middle above the window's top, so it takes the drop of 0 instead.
        tag.setTranslationY(0);
        float x = tag.getX(), y = tag.getY();
        int[] at = new int[2];
        tag.getLocationInWindow(at);
        PuzzleActivityTest.drag(tag.getRootView(), at[0] + tag.getWidth() / 2f, at[1] + tag.getHeight() / 2f, 60, 0);
        EditImageActivityTest.frames(activity, 2);
        assertEquals(x + 60, tag.getX(), 1);
        assertEquals(y, tag.getY(), 1);
    }

    @Test
    public void anAppliedTagIsDrawnIntoTheSavedPhoto() throws Exception {
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        assertNotNull(activity.sourceBitmap);

        activity.findViewById(R.id.tag_item_layout).performClick();
        EditImageActivityTest.idle(10);
        assertEquals(7, activity.stickerMode);
        RecyclerView list = activity.addTagFragment.getView().findViewById(ViewIds.tag_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        ((ColorAdapter.ColorViewHolder) list.findViewHolderForAdapterPosition(0)).thumbnail.performClick();
        EditImageActivityTest.idle(10);
        assertEquals(1, activity.tagStickerView.getChildCount());
        // The tag lands up to 120dp off the centre at random: drag it onto the photo's corner.
        Tag tag = activity.tagStickerView.getCurrentTag();
        RectF photo = activity.imageViewTouch.getBitmapRect();
        tag.setX(photo.left + 4);
        tag.setY(photo.top + 4);
        EditImageActivityTest.idle(5);
        activity.applyButton.performClick();
        EditImageActivityTest.idle(20);
        assertEquals(0, activity.stickerMode);
        assertEquals(1, activity.tagStickerView.getChildCount());

        Bitmap saved = EditImageActivityTest.saveAndReadBack(activity, media);
        assertNotNull(saved);
        // The photo stays opaque red|blue around the tag; the tag's own pixels are neither. (The
        // edge rows may be part-covered: the capture is cropped at the photo's truncated offset.)
        int red = 0, blue = 0, other = 0;
        for (int y = 1; y < saved.getHeight() - 1; y++) {
            for (int x = 1; x < saved.getWidth() - 1; x++) {
                int c = saved.getPixel(x, y);
                assertEquals("opaque at " + x + "," + y, 255, Color.alpha(c));
                if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) red++;
                else if (Color.blue(c) > 200 && Color.red(c) < 60 && Color.green(c) < 60) blue++;
                else other++;
            }
        }
        int area = saved.getWidth() * saved.getHeight();
        assertTrue("red half: " + red, red > area / 4);
        assertTrue("blue half: " + blue, blue > area / 4);
        // More than the two columns where red meets blue: the tag itself.
        assertTrue("the tag covers part of the photo: " + other, other > 2 * saved.getHeight());
    }
}
