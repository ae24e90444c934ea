/*
 * Runs the editor's pack downloads through ResourceDownloadDialog against the server that
 * StandInServer starts once per class. It then reads the results back through the same helpers the
 * pages use. Each test builds a plain Activity: its application context supplies folders and
 * preferences, the activity itself hosts the dialog, and an Outcome receives the callbacks. await
 * polls that Outcome while advancing the main looper, so callbacks posted there arrive. Each test
 * then checks success, the download flag or key, and that the unpacked files decode or draw. The
 * failure tests point a url at a name the server lacks.
 */
package com.brinelin.imageeditlibrary.editimage.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brinelin.imageeditlibrary.editimage.adapter.background.ByTypeOneAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.FlowerAdapter;
import com.brinelin.imageeditlibrary.editimage.util.download.BackgroundDownloadConfig;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;

import java.io.File;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import standin.server.StandInHosts;

/**
 * The photo editor's resource packs as its pages fetch them: the download dialog with each page's
 * url, folder, file name and key, then the lists and drawing that read the unpacked folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadDialogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** What a page's DownloadCallback hears. */
    private static class Outcome implements DownloadCallback {
        /**
         * Stays null until a callback arrives; await stops at the first non-null value.
         */
        Boolean succeeded;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
            // Success always wins, even over an earlier failure.
            succeeded = true;
        }

        @Override
        public void onFailure() {
            // Records a failure only when nothing has been recorded yet, so a failure that follows
            // a success leaves the value true.
            if (succeeded == null) succeeded = false;
        }
    }

    /**
     * Up to 200 rounds of a 20 ms sleep and a 20 ms looper advance, about 4 seconds in all. On
     * timeout succeeded is still null, and unboxing it in assertTrue or assertFalse throws
     * NullPointerException.
     */
    private static Outcome await(Outcome outcome) throws InterruptedException {
        for (int i = 0; i < 200 && outcome.succeeded == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return outcome;
    }

    /** The shape frame pack (ShapeFrameFragment), the filter page's Art and Halo packs, a background pack. */
    @Test
    public void packsUnpackWhereTheirPagesReadThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();

        Outcome shape = new Outcome();
        // Index 0 of FrameResources.resourceUrls and resourceKeys names the shape frame pack,
        // which is fetched as ShapeFrame.zip into getShapeFrameDir.
        ResourceDownloadDialog.showThumbnailDownloadDialog(app, FrameResources.resourceUrls[0],
                FrameResources.getShapeFrameDir(app), "ShapeFrame.zip", FrameResources.resourceKeys[0], shape, activity);
        assertTrue(await(shape).succeeded);
        assertTrue(FrameResources.isShapeFrameDownloaded(app));
        // The frame page draws shape frame 1 around a 320x480 picture from the unpacked tiles.
        FrameHelper helper = new FrameHelper(new FrameView(activity), 320, 480);
        // The helper reads from FrameResources.getFrameDir, and index 1 selects shape frame 1,
        // drawn around a 320x480 canvas.
        helper.setCategory(FrameResources.getFrameDir(app));
        helper.setIndex(1);
        helper.loadBitmaps();
        Bitmap frame = helper.getCanvasBitmap();
        // At x=2 on the middle row the border is opaque rgb(220, 50, 47). At the centre (160, 240)
        // alpha is 0, so the picture area stays clear.
        assertEquals(Color.rgb(220, 50, 47), frame.getPixel(2, 240));
        assertEquals(0, Color.alpha(frame.getPixel(160, 240)));

        Outcome art = new Outcome();
        // The Art and Halo dialogs both start before either is awaited, so the two downloads run
        // side by side, each with its own folder and folderNames key.
        ResourceDownloadDialog.showThumbnailDownloadDialog(app, FileStorage.downloadUrls[0],
                FileStorage.getArtFilterPath(app), "ArtFilters.zip", FileStorage.folderNames[0], art, activity);
        Outcome halo = new Outcome();
        ResourceDownloadDialog.showThumbnailDownloadDialog(app, FileStorage.downloadUrls[1],
                FileStorage.getHaloFilterPath(app), "HaloFilters.zip", FileStorage.folderNames[1], halo, activity);
        assertTrue(await(art).succeeded);
        assertTrue(await(halo).succeeded);
        // Both overlay lists hold an original and twelve overlays, one file each.
        assertTrue(FileStorage.isDirAvailable(app));
        assertTrue(FileStorage.isDirectoryAvailable(app));
        // Each unpacked folder must list exactly 12 entries.
        assertEquals(12, new File(FileStorage.getDirPath(app)).list().length);
        assertEquals(12, new File(FileStorage.getDirectoryPath(app)).list().length);

        Outcome flower = new Outcome();
        // Index 3 of the background urls and keys is the flower pack.
        ResourceDownloadDialog.showThumbnailDownloadDialog(app, BackgroundDownloadConfig.downloadUrls[3],
                BackgroundDownloadConfig.getFlowerPath(app), "flower.zip", BackgroundDownloadConfig.downloadKeys[3], flower, activity);
        assertTrue(await(flower).succeeded);
        assertTrue(BackgroundDownloadConfig.isFlowerDownloaded(app));
        FlowerAdapter flowers = new FlowerAdapter(app, null);
        // Positions 1 and 3 resolve to files that decode; position 4 yields a one-space string
        // rather than a path.
        assertNotNull(BitmapFactory.decodeFile(flowers.getPath(app, 1)));
        assertNotNull(BitmapFactory.decodeFile(flowers.getPath(app, 3)));
        assertEquals(" ", flowers.getPath(app, 4));

        // The packs shared with the clipboard hold their images at the top of the folder too.
        Outcome typeOne = new Outcome();
        // Index 0 is the ByTypeOne pack. Its adapter's position 2 must decode, which shows the
        // images sit directly in the folder.
        ResourceDownloadDialog.showThumbnailDownloadDialog(app, BackgroundDownloadConfig.downloadUrls[0],
                BackgroundDownloadConfig.getByTypeOnePath(app), "ByTypeOne.zip", BackgroundDownloadConfig.downloadKeys[0], typeOne, activity);
        assertTrue(await(typeOne).succeeded);
        assertNotNull(BitmapFactory.decodeFile(new ByTypeOneAdapter(app, null).getPath(app, 2)));
    }

    /** A text page font (FontClickListener): the file lands under its name and becomes the slot's typeface. */
    @Test
    public void fontDownloadBecomesTheSlotsTypeface() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        // Slot 5 must start undownloaded, so that the checks after the download mean something.
        assertFalse(FontManager.isFontDownloaded(app, 5));
        Outcome font = new Outcome();
        // fontNames[5] serves as both the file name and the key.
        ResourceDownloadDialog.showDecorDownloadDialog(app, FontManager.fontUrls[5], FontManager.getFontDir(app),
                FontManager.fontNames[5], FontManager.fontNames[5], font, activity);
        assertTrue(await(font).succeeded);
        assertTrue(FontManager.isFontDownloaded(app, 5));
        // A typeface other than Typeface.DEFAULT shows the downloaded file was loaded rather than
        // the default being returned.
        assertNotSame(Typeface.DEFAULT, FontManager.getTypeface(app, 5));
    }

    /** A pack the server doesn't hold: the page hears of the failure and the pack stays undownloaded. */
    @Test
    public void missingPackReportsFailureAndStaysUndownloaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        Outcome outcome = new Outcome();
        // Replacing "ShapeFrame" with "NoSuchPack" in the url gives a path the server lacks. The
        // folder, file name and key stay those of the real pack.
        ResourceDownloadDialog.showThumbnailDownloadDialog(app, FrameResources.resourceUrls[0].replace("ShapeFrame", "NoSuchPack"),
                FrameResources.getShapeFrameDir(app), "ShapeFrame.zip", FrameResources.resourceKeys[0], outcome, activity);
        assertFalse(await(outcome).succeeded);
        // After the failure, the pack's key must have no saved string.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString(FrameResources.resourceKeys[0], null));
        assertFalse(FrameResources.isShapeFrameDownloaded(app));
    }

    /** A failed download closes its dialog, which no back press can close, and the page hears of it once. */
    @Test
    public void failedDownloadClosesTheDialogAndReportsOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        final int[] failures = new int[1];
        // Counts every onFailure call before passing it on, so a repeated report shows up as a
        // count above 1.
        Outcome outcome = new Outcome() {
            @Override
            public void onFailure() {
                failures[0]++;
                super.onFailure();
            }
        };
        ResourceDownloadDialog.showThumbnailDownloadDialog(app, FrameResources.resourceUrls[0].replace("ShapeFrame", "NoSuchPack"),
                FrameResources.getShapeFrameDir(app), "ShapeFrame.zip", FrameResources.resourceKeys[0], outcome, activity);
        // ShadowDialog.getLatestDialog returns the dialog just shown, which must already be
        // showing when the call returns.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(await(outcome).succeeded);
        // Drains main-looper work left after the callback before checking that the dialog has
        // closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the dialog stays open", dialog.isShowing());
        assertEquals(1, failures[0]);
    }
}
