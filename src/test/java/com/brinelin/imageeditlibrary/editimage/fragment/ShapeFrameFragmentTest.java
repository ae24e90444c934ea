package com.brinelin.imageeditlibrary.editimage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.brinelin.imageeditlibrary.editimage.adapter.frame.FrameAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.frame.ShapeFrameAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.frame.TextureFrameAdapter;
import com.brinelin.imageeditlibrary.editimage.download.FrameResources;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.StandInHosts;

/** The photo editor's frame page (tool menu "frame"): the shape tab downloads its pack, and a picked frame is applied. */
@RunWith(RobolectricTestRunner.class)
public class ShapeFrameFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void shapeTabDownloadsThePackAndAPickedFrameIsApplied() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        Bitmap before = activity.sourceBitmap;
        assertNotNull(before);

        activity.findViewById(R.id.frame_item_layout).performClick();
        EditImageActivityTest.idle(10);
        assertEquals(8, activity.stickerMode);
        ShapeFrameFragment page = activity.shapeFrameFragment;
        assertFalse(FrameResources.isShapeFrameDownloaded(activity));

        // The shape tab has nothing yet: the tap downloads ShapeFrame.zip and then shows its list.
        page.getView().findViewById(ViewIds.shape_tab_container).performClick();
        for (int i = 0; i < 100 && !FrameResources.isShapeFrameDownloaded(activity); i++) {
            EditImageActivityTest.idle(1);
        }
        EditImageActivityTest.idle(10);
        assertTrue(FrameResources.isShapeFrameDownloaded(activity));
        RecyclerView list = page.getView().findViewById(ViewIds.frame_recycler_view);
        assertTrue(list.getAdapter() instanceof ShapeFrameAdapter);

        Bitmap framed = pickSecondAndApply(activity, page);
        // The framed photo keeps its size; frame 2 of the pack (its tiles are solid rgb(38,139,210))
        // lies over both halves, and the photo shows beside it.
        assertNotSame(before, framed);
        assertEquals(before.getWidth(), framed.getWidth());
        assertEquals(before.getHeight(), framed.getHeight());
        assertFrameAroundThePhoto(framed, Color.rgb(38, 139, 210));
        assertEquals(0, activity.stickerMode);
    }

    /** Opens a photo in the editor and its frame page, which shows the colour (texture) tab first. */
    private static EditImageActivity openFramePage() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(EditImageActivityTest.writePhoto("photo.png").getPath()).get();
        activity.findViewById(R.id.frame_item_layout).performClick();
        EditImageActivityTest.idle(10);
        RecyclerView list = activity.shapeFrameFragment.getView().findViewById(ViewIds.frame_recycler_view);
        assertTrue(list.getAdapter() instanceof TextureFrameAdapter);
        return activity;
    }

    /** Picks the second frame of the page's list, draws it as the screen does and applies it; returns the framed photo. */
    private static Bitmap pickSecondAndApply(EditImageActivity activity, ShapeFrameFragment page) throws InterruptedException {
        RecyclerView list = page.getView().findViewById(ViewIds.frame_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        ((FrameAdapter.ShapeViewHolder) list.findViewHolderForAdapterPosition(1)).thumbnail.performClick();
        EditImageActivityTest.idle(5);
        // The screen draws the frame view, which composes the photo and the frame.
        FrameView frameView = page.getFrameView();
        frameView.draw(new Canvas(Bitmap.createBitmap(Math.max(1, frameView.getWidth()), Math.max(1, frameView.getHeight()), Bitmap.Config.ARGB_8888)));
        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.idle(20);
        return activity.sourceBitmap;
    }

    /** The frame's colour lies over both halves of the middle row; the red/blue photo shows at its ends. */
    private static void assertFrameAroundThePhoto(Bitmap framed, int frameColour) {
        int w = framed.getWidth(), y = framed.getHeight() / 2;
        int frameLeft = 0, frameRight = 0;
        for (int x = 0; x < w; x++) {
            if (framed.getPixel(x, y) == frameColour) {
                if (x < w / 2) frameLeft++; else frameRight++;
            }
        }
        assertTrue(frameLeft + " / " + frameRight, frameLeft > 0 && frameRight > 0);
        assertEquals(Color.RED, framed.getPixel(0, y));
        assertEquals(Color.BLUE, framed.getPixel(w - 1, y));
    }

    /** The colour tab, open first, draws a picked texture frame from the shipped assets/frame_color tiles. */
    @Test
    public void aPickedTextureFrameIsDrawnAroundThePhoto() throws Exception {
        EditImageActivity activity = openFramePage();
        ShapeFrameFragment page = activity.shapeFrameFragment;

        // Position 1 is texture 08, whose placeholder tiles are solid rgb(117, 217, 54): over both
        // halves of the photo, with the photo beside it.
        assertFrameAroundThePhoto(pickSecondAndApply(activity, page), Color.rgb(117, 217, 54));
    }

    /**
     * A shape frame picked by taps, then on the next visit the texture frame the list shows chosen, applied three times give
     * one photo each time, at the photo's size on screen and in the saved file, with the frame's colour at its sides, though
     * the screen draws on before the task's thread starts.
     */
    @Test
    public void framesAppliedThreeTimesGiveTheSamePhoto() throws Exception {
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        // A 4:3 photo fits the frame page's 320x235 view at 313x235.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo43.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            PuzzleActivityTest.solid(200, 150, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap first = null;
        EditImageActivity activity = null;
        for (int i = 0; i < 3; i++) {
            activity = EditImageActivityTest.launch(photo.getPath()).get();
            CropToolFragmentTest.tapTool(activity, R.id.frame_item_layout);
            EditImageActivityTest.frames(activity, 3);
            RecyclerView list = activity.shapeFrameFragment.getView().findViewById(ViewIds.frame_recycler_view);
            PuzzleActivityTest.tap(((FrameAdapter.ShapeViewHolder) list.findViewHolderForAdapterPosition(1)).thumbnail);
            EditImageActivityTest.frames(activity, 3);
            PuzzleActivityTest.tap(activity.shapeFrameFragment.getView().findViewById(ViewIds.shape_tab_container));
            for (int t = 0; t < 100 && !FrameResources.isShapeFrameDownloaded(activity); t++) {
                EditImageActivityTest.idle(1);
            }
            EditImageActivityTest.frames(activity, 5);
            PuzzleActivityTest.tap(((FrameAdapter.ShapeViewHolder) list.findViewHolderForAdapterPosition(1)).thumbnail);
            assertSides(applyWhileDrawing(activity), Color.rgb(38, 139, 210));
            // The next visit opens the colour tab with its first row (texture 07) chosen.
            CropToolFragmentTest.tapTool(activity, R.id.frame_item_layout);
            Bitmap framed = applyWhileDrawing(activity);
            assertSides(framed, Color.rgb(154, 217, 54));
            assertTrue("try " + i + " differs", first == null || first.sameAs(framed));
            first = framed;
        }
        Bitmap saved = EditImageActivityTest.saveAndReadBack(activity, media);
        assertEquals("200x150", saved.getWidth() + "x" + saved.getHeight());
    }

    /** A square photo, fitted into the small screen's 320x235 frame view at 235x235, is framed by taps and comes back at its size. */
    @Test
    public void aSquarePhotoIsFramedAtItsSize() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "square.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            PuzzleActivityTest.solid(150, 150, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditImageActivity activity = EditImageActivityTest.launch(photo.getPath()).get();
        CropToolFragmentTest.tapTool(activity, R.id.frame_item_layout);
        EditImageActivityTest.frames(activity, 3);
        RecyclerView list = activity.shapeFrameFragment.getView().findViewById(ViewIds.frame_recycler_view);
        PuzzleActivityTest.tap(((FrameAdapter.ShapeViewHolder) list.findViewHolderForAdapterPosition(1)).thumbnail);
        Bitmap framed = applyWhileDrawing(activity);
        assertEquals("150x150", framed.getWidth() + "x" + framed.getHeight());
        assertEquals(Color.rgb(117, 217, 54), framed.getPixel(0, 75));
        assertEquals(Color.RED, framed.getPixel(75, 75));
    }

    /** Opened on a missing file (no photo), Frame, a texture row, Apply: the editor's failure message and its main screen. */
    @Test
    public void aFrameAppliedWithNoPhotoSaysEditFailed() throws Exception {
        Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        EditImageActivity activity = EditImageActivityTest.launch(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath()).get();
        CropToolFragmentTest.tapTool(activity, R.id.frame_item_layout);
        EditImageActivityTest.frames(activity, 3);
        RecyclerView list = activity.shapeFrameFragment.getView().findViewById(ViewIds.frame_recycler_view);
        PuzzleActivityTest.tap(((FrameAdapter.ShapeViewHolder) list.findViewHolderForAdapterPosition(1)).thumbnail);
        applyWhileDrawing(activity);
        assertEquals(activity.getString(StringRes.edit_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.stickerMode);
    }

    /** Taps apply; the task's thread starts after the screen has drawn three frames, as on a busy device. */
    private static Bitmap applyWhileDrawing(EditImageActivity activity) throws InterruptedException {
        EditImageActivityTest.frames(activity, 3);
        List<Runnable> waiting = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        PuzzleActivityTest.tap(activity.applyButton);
        EditImageActivityTest.frames(activity, 3);
        ShadowPausedAsyncTask.overrideExecutor(null);
        waiting.forEach(Runnable::run);
        EditImageActivityTest.frames(activity, 20);
        return activity.sourceBitmap;
    }

    /** The photo's size, the frame's colour at both ends of the middle row, the red photo between. */
    private static void assertSides(Bitmap framed, int frameColour) {
        assertEquals("200x150", framed.getWidth() + "x" + framed.getHeight());
        int y = framed.getHeight() / 2;
        assertEquals(frameColour, framed.getPixel(0, y));
        assertEquals(frameColour, framed.getPixel(framed.getWidth() - 1, y));
        assertEquals(Color.RED, framed.getPixel(framed.getWidth() / 2, y));
    }

    /** Offline, the shape tab says so and downloads nothing; the colour tab's list stays. */
    @Test
    public void offlineShapeTabShowsTheNetworkToastAndDownloadsNothing() throws Exception {
        EditImageActivity activity = openFramePage();
        ShapeFrameFragment page = activity.shapeFrameFragment;

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.getView().findViewById(ViewIds.shape_tab_container).performClick();
        EditImageActivityTest.idle(20);
        assertEquals(activity.getString(StringRes.network_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(FrameResources.isShapeFrameDownloaded(activity));
        assertTrue(((RecyclerView) page.getView().findViewById(ViewIds.frame_recycler_view)).getAdapter() instanceof TextureFrameAdapter);
    }
}
