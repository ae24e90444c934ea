package com.example.fontlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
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

/** The photo editor's text tool: its font list comes from the font server, and a downloaded font becomes the text sticker's. */
@RunWith(RobolectricTestRunner.class)
public class FontTextStickerEditLayoutTest {

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Opens the editor's text tool and its font tab; the font list once it shows the served fonts. */
    private static RecyclerView openFontList(EditImageActivity activity) throws InterruptedException {
        activity.stickerEditLayout.findViewById(ViewIds.fontTab).performClick();
        RecyclerView list = activity.stickerEditLayout.findViewById(ViewIds.fontList);
        // The system font, then the two fonts the server's config lists.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 3); i++) {
            EditImageActivityTest.idle(1);
        }
        return list;
    }

    /** Each opening of the editor lists the system font and the server's two fonts once. */
    @Test
    public void eachFontIsListedOnceAfterTheEditorIsOpenedTwice() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        String photo = EditImageActivityTest.writePhoto("photo.png").getPath();
        for (int opening = 0; opening < 2; opening++) {
            EditImageActivity activity = EditImageActivityTest.launch(photo).get();
            activity.findViewById(R.id.text_item_layout).performClick();
            EditImageActivityTest.idle(2);
            assertEquals(3, openFontList(activity).getAdapter().getItemCount());
        }
    }

    @Test
    public void fontListDownloadsAFontAndTheTextStickerUsesIt() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();

        activity.findViewById(R.id.text_item_layout).performClick();
        EditImageActivityTest.idle(10);
        FontTextSticker sticker = activity.currentSticker;
        assertNotNull("the text tool adds a text sticker", sticker);
        // Around the text input, the other pages' readouts and panels stay hidden until their page shows them.
        for (int id : new int[]{ViewIds.slider_label, ViewIds.blend_label, ViewIds.crop_options_layout, ViewIds.coin_button_layout}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        Object defaultFace = sticker.getmTypeface();

        RecyclerView list = openFontList(activity);

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        ((FontListAdapter.FontViewHolder) list.findViewHolderForAdapterPosition(1)).thumbnail.performClick();
        File font = new File(FontPaths.getFontsDir(activity), "SansOne.ttf");
        // The download's thread sets the path, then the typeface.
        for (int i = 0; i < 100 && (!font.getPath().equals(sticker.getFontPath()) || sticker.getmTypeface() == defaultFace); i++) {
            EditImageActivityTest.idle(1);
        }
        assertTrue(font.length() > 0);
        assertEquals(font.getPath(), sticker.getFontPath());
        assertNotSame(defaultFace, sticker.getmTypeface());
    }

    /** The pencil drawn at the text sticker's bottom-right corner opens the text editor again. */
    @Test
    public void theDrawnEditIconReopensTheEditor() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        activity.findViewById(R.id.text_item_layout).performClick();
        EditImageActivityTest.idle(10);
        FontTextSticker sticker = activity.currentSticker;
        View confirm = activity.stickerEditLayout.findViewById(ViewIds.confirmButton);
        PuzzleActivityTest.tap(confirm);
        EditImageActivityTest.idle(10);
        assertFalse(confirm.isShown());

        PuzzleActivityTest.frame(activity, 50);
        int[] at = new int[2];
        sticker.getLocationInWindow(at);
        // Corners clockwise from top-left: 4,5 is the bottom-right one, where onDraw puts the edit icon.
        float[] corners = sticker.getTextPoints();
        float x = at[0] + corners[4], y = at[1] + corners[5];
        View window = sticker.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        EditImageActivityTest.idle(10);
        assertTrue(confirm.isShown());
    }
}
