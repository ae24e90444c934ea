package com.telvivo.photolib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bramerel.clipboard.ClipboardActivityTest;
import com.image.singleselector.ShareActivityTest;
import com.bramerel.collage.photo.grid.home.MyDesignFragmentTest;
import com.image.singleselector.ShareActivity;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.editor.VideoTrimFragment;
import com.telvivo.photolib.collage.view.VideoTextureView;
import com.telvivo.photolib.puzzle.StickerTextView;
import com.telvivo.photolib.puzzle.StickerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.server.StandInServer;
import standin.server.StandInHosts;

/** The collage editor's exports (MP4, GIF through the machine's ffmpeg) and media panels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class PuzzleActivityExportTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The video tab's Pixabay page searches on start.
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** A small custom canvas, as NewUserCustomActivity sends it, so the exports stay tiny. */
    private static PuzzleActivity open() {
        Intent intent = PuzzleActivityTest.blankCanvasIntent();
        intent.putExtra("custom_size_width", 180f);
        intent.putExtra("custom_size_height", 320f);
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        // The panels are added 200 ms after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    private static void pickRedPhoto(PuzzleActivity activity) throws Exception {
        PuzzleActivityTest.pickPhoto(activity, "picked.png", PuzzleActivityTest.solid(60, 60, Color.RED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Save, the chosen format (MP4 is ticked first: GIF can be chosen after it), export: returns the share screen's Intent once the export ends. */
    private static Intent export(PuzzleActivity activity, boolean mp4) throws InterruptedException {
        activity.findViewById(ViewIds.pz_save_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(poster.maker.art.design.R.id.save_video_layout).getVisibility());
        activity.findViewById(ViewIds.pz_radio_button_a).performClick();
        if (!mp4) {
            activity.findViewById(poster.maker.art.design.R.id.pz_gif_radio).performClick();
        }
        activity.findViewById(ViewIds.pz_export_button).performClick();
        Intent started = PuzzleActivityTest.nextStarted(activity, 1200);
        assertNotNull("no share screen started", started);
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static byte[] albumFile(ClipboardActivityTest.FileMediaStore media, Uri table, String mime, PuzzleActivity activity) throws Exception {
        List<ContentValues> rows = media.rows(table);
        assertEquals(1, rows.size());
        assertEquals(mime, rows.get(0).getAsString("mime_type"));
        assertEquals("DCIM/PosterMaker", rows.get(0).getAsString("relative_path"));
        return Files.readAllBytes(new File(activity.getCacheDir(), "media_" + rows.get(0).getAsLong("_id")).toPath());
    }

    /** Where a point of the view (as it maps its corner points) lies in the window. */
    private static float[] inWindow(View view, float x, float y) {
        float[] at = {x, y};
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            v.getMatrix().mapPoints(at);
            at[0] += v.getLeft() - ((View) v.getParent()).getScrollX();
            at[1] += v.getTop() - ((View) v.getParent()).getScrollY();
        }
        return at;
    }

    private static float[] middle(StickerView photo) {
        float[] p = photo.getPoints();
        return inWindow(photo, (p[0] + p[2]) / 2, (p[1] + p[7]) / 2);
    }

    /** A finger's tap on the canvas, on the middle of the photo. */
    static void tapPhoto(StickerView photo) {
        float[] at = middle(photo);
        long t = android.os.SystemClock.uptimeMillis();
        photo.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        photo.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PuzzleActivityTest.frame(photo);
    }

    private static void tap(View view) {
        PuzzleActivityTest.tap(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PuzzleActivityTest.frame(view);
    }

    /** A photo picked in the gallery (it comes chosen), dragged on the canvas by a finger. */
    private static StickerView pickAndDrag(PuzzleActivity activity, int color, float dx, float dy) throws Exception {
        PuzzleActivityTest.pickPhoto(activity, "picked" + color + ".png", PuzzleActivityTest.solid(300, 200, color));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StickerView photo = (StickerView) activity.newSticker;
        PuzzleActivityTest.frame(photo);
        float[] at = middle(photo);
        PuzzleActivityTest.drag(photo.getRootView(), at[0], at[1], dx, dy);
        PuzzleActivityTest.frame(photo);
        return photo;
    }

    private static View bar(PuzzleActivity activity, String fragment, int id) {
        return ((Fragment) ReflectionHelpers.getField(activity, fragment)).getView().findViewById(id);
    }

    /**
     * Two photos, dragged apart, are chosen with a text's Multi-select and a tap on each; the group bar's alignment
     * panel lines them up on the left, its animation panel gives them a fade-in, and the save is an MP4 that fades in.
     */
    @Test
    public void twoChosenPhotosAlignedLeftAndFadedInAreExportedAsMp4() throws Exception {
        ClipboardActivityTest.FileMediaStore media = Robolectric.setupContentProvider(ClipboardActivityTest.FileMediaStore.class, "media");
        // Allowed before, so the text panel's Close does not send the user to the overlay setting.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        PuzzleActivity activity = open();
        StickerView red = pickAndDrag(activity, Color.RED, 0, -170);
        tap(bar(activity, "imageToolsFragment", ViewIds.s5)); // Close
        StickerView blue = pickAndDrag(activity, Color.BLUE, 40, 170);
        tap(activity.findViewById(ViewIds.pz_add_text_button));
        tap(activity.textTemplateFragment.getView().findViewById(ViewIds.textStyleFirstTab));
        tap(activity.textEditFragment.getView().findViewById(ViewIds.closeTextFrame));
        tap(PuzzleActivityTest.swipedTo(bar(activity, "photoPickFragment", ViewIds.MULTI_SELECT)));
        tapPhoto(red);
        tapPhoto(blue);
        assertTrue(red.getPoints()[0] < blue.getPoints()[0] - 20);

        tap(PuzzleActivityTest.swipedTo(bar(activity, "groupFragment", ViewIds.U6))); // the alignment panel
        tap(bar(activity, "toolbarFragment", ViewIds.deleteButton)); // Left
        assertEquals(red.getPoints()[0], blue.getPoints()[0], 1f);

        // Both out of the choice (the text's bar takes the panel's place) and back in.
        tapPhoto(red);
        tapPhoto(blue);
        tapPhoto(red);
        tapPhoto(blue);
        tap(PuzzleActivityTest.swipedTo(bar(activity, "groupFragment", ViewIds.R6))); // the animation panel
        tap(PuzzleActivityTest.swipedTo(activity.effectPanelFragment2.getView().findViewById(ViewIds.fadeInButton)));
        // Fade-in is animation type 9, kept under each photo's place in the canvas.
        assertEquals(9, activity.effectPanelFragment2.getEffectTypes().get(activity.allViews.indexOf(red)));
        assertEquals(9, activity.effectPanelFragment2.getEffectTypes().get(activity.allViews.indexOf(blue)));

        Intent share = export(activity, true);
        assertTrue(share.getStringExtra("extra_output").endsWith(".mp4"));
        byte[] mp4 = albumFile(media, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", activity);
        assertEquals("ftyp", new String(mp4, 4, 4, "ISO-8859-1"));
        File video = new File(activity.getCacheDir(), "faded.mp4");
        Files.write(video.toPath(), mp4);
        int first = redPixels(video, "0");
        int last = redPixels(video, "1");
        assertTrue("the photos do not fade in: " + first + " red pixels first, " + last + " after", first == 0 && last > 1000);
    }

    /** The page's animation panel: "Pulse all", then "Fade in all" while the photos still pulse; no photo keeps pulsing. */
    @Test
    public void fadeInAllEndsThePulseOfEveryPhoto() throws Exception {
        PuzzleActivity activity = open();
        StickerView red = pickAndDrag(activity, Color.RED, 0, -170);
        tap(bar(activity, "imageToolsFragment", ViewIds.s5)); // Close
        StickerView blue = pickAndDrag(activity, Color.BLUE, 40, 170);
        tap(bar(activity, "imageToolsFragment", ViewIds.s5)); // Close
        tap(PuzzleActivityTest.swipedTo(activity.findViewById(ViewIds.pz_dynamic_page_button)));
        View panel = activity.effectPanelFragment2.getView();
        View pulseAll = PuzzleActivityTest.swipedTo(panel.findViewById(ViewIds.pulseAllButton));
        View fadeAll = PuzzleActivityTest.swipedTo(panel.findViewById(ViewIds.fadeAllButton));

        // Frames come one vsync apart as the clock runs, as on a device, so the pulse takes its second.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        PuzzleActivityTest.tap(pulseAll);
        runFrames(400);
        assertTrue("the photo does not pulse", red.getScaleX() < 0.95f); // the 1 s pulse is under way
        PuzzleActivityTest.tap(fadeAll);
        runFrames(200);
        // The fade-in leaves the size alone, so each photo is back at its own size.
        assertEquals(1f, red.getScaleX(), 0.001f);
        assertEquals(1f, blue.getScaleX(), 0.001f);
    }

    /** Runs the main looper for millis, 10 ms at a time, so a running animation gets each of its frames. */
    private static void runFrames(long millis) {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** How many pixels of the MP4's frame at the given second are red (ffmpeg takes the frame out). */
    private static int redPixels(File video, String second) throws Exception {
        File frame = new File(video.getParent(), "frame" + second + ".png");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-ss", second, "-i", video.getAbsolutePath(), "-frames:v", "1",
                frame.getAbsolutePath()).redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        Bitmap picture = BitmapFactory.decodeFile(frame.getPath());
        int red = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int c = picture.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 140 && Color.blue(c) < 140) red++;
            }
        }
        return red;
    }

    /** A video from the video tab, trimmed to 1 s of its 2 s, is exported as a GIF. */
    @Test
    public void aTrimmedVideoIsExportedAsGif() throws Exception {
        ClipboardActivityTest.FileMediaStore media = Robolectric.setupContentProvider(ClipboardActivityTest.FileMediaStore.class, "media");
        PuzzleActivity activity = open();
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=2:r=10",
                "-pix_fmt", "yuv420p", clip.getAbsolutePath()).redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        // Robolectric's player cannot read the file: it is told the clip's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));

        activity.findViewById(ViewIds.pz_add_video_button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // A picked video reaches the editor as the Pixabay page's broadcast.
        Intent video = new Intent("receiver_pixabay_video");
        video.setPackage(activity.getPackageName());
        video.putExtra("path", clip.getAbsolutePath());
        activity.sendBroadcast(video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        VideoTextureView view = activity.getVideoViews().get(0);
        assertEquals(2000, view.getClipEndTime());

        VideoTrimFragment trim = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoTrimFragment) trim = (VideoTrimFragment) f;
        }
        trim.getView().findViewById(ViewIds.R4).performClick();
        // The range bar reports its right handle moved to 1 s.
        trim.onEndChanged(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(view.isTrimmed());

        Intent share = export(activity, false);
        assertTrue(share.getStringExtra("extra_output").endsWith(".gif"));
        byte[] gif = albumFile(media, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/gif", activity);
        assertEquals("GIF89a", new String(gif, 0, 6, "ISO-8859-1"));
        // The GIF lasts the trimmed second, not the clip's two.
        File out = new File(activity.getCacheDir(), "out.gif");
        Files.write(out.toPath(), gif);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out.getAbsolutePath()).start();
        String seconds = new String(probe.getInputStream().readAllBytes()).trim();
        double duration = Double.parseDouble(seconds);
        assertTrue("GIF lasts " + seconds + " s", duration > 0.8 && duration < 1.5);
    }

    /** Add Video, then a page of the video panel: 0 the device's videos ("Gallery"), 1 Pixabay's ("Video"). */
    private static View videoPage(PuzzleActivity activity, int tab) {
        activity.findViewById(ViewIds.pz_add_video_button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        for (Fragment panel : activity.getSupportFragmentManager().getFragments()) {
            if (panel instanceof com.telvivo.photolib.collage.editor.VideoTabFragment) {
                ((androidx.viewpager.widget.ViewPager) panel.getView().findViewById(ViewIds.videoViewPager)).setCurrentItem(tab);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return panel.getChildFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.videoViewPager + ":" + tab).getView();
            }
        }
        throw new AssertionError("no video panel");
    }

    /** The video tab's Gallery page lists the device's videos (the media store's video table); a tapped one is put on the canvas. */
    @Test
    public void aDeviceVideoTappedInTheVideoTabIsPutOnTheCanvas() throws Exception {
        Robolectric.setupContentProvider(ClipboardActivityTest.FileMediaStore.class, "media");
        PuzzleActivity activity = open();
        File clip = new File(activity.getCacheDir(), "device.mp4");
        Files.write(clip.toPath(), new byte[]{0});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.VideoColumns.DATA, clip.getAbsolutePath());
        row.put(MediaStore.Video.VideoColumns.DURATION, 1500L);
        row.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, 1700000000L);
        activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);

        androidx.recyclerview.widget.RecyclerView videos = videoPage(activity, 0).findViewById(ViewIds.ed);
        for (int i = 0; i < 50 && videos.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(1, videos.getAdapter().getItemCount());
        videos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        videos.layout(0, 0, 1080, 1000);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, activity.getVideoViews().size());
        assertTrue(activity.allViews.contains(activity.getVideoViews().get(0)));
        assertEquals(1500, activity.getVideoViews().get(0).getClipEndTime());
    }

    /** The video tab's Pixabay page lists the served videos; a tapped one is downloaded and put on the canvas. */
    @Test
    public void aPixabayVideoTappedInTheVideoTabIsDownloadedOntoTheCanvas() throws Exception {
        PuzzleActivity activity = open();
        File clip = new File(activity.getExternalFilesDir("PixabayVid"), "2001.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The page searches the last word searched (else a random one) on start; one served video is tagged ocean.
        com.image.singleselector.file.ImageUtil.pendingTitle = "ocean";
        androidx.recyclerview.widget.RecyclerView videos = videoPage(activity, 1).findViewById(ViewIds.recyclerView); // the "Video" tab
        for (int i = 0; i < 100 && (videos.getAdapter() == null || videos.getAdapter().getItemCount() != 1); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(1, videos.getAdapter().getItemCount());
        videos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        videos.layout(0, 0, 1080, 1000);
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.videoThumbnail).performClick();
        for (int i = 0; i < 100 && activity.getVideoViews().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, activity.getVideoViews().size());
        VideoTextureView view = activity.getVideoViews().get(0);
        assertTrue(activity.allViews.contains(view));
        assertEquals(1000, view.getClipEndTime());
        assertEquals(Files.size(new File("stubs/standin/server/data/files/files/2001.mp4").toPath()), clip.length());
        com.image.singleselector.file.ImageUtil.pendingTitle = null;
    }

    /** The video tab's Pixabay page: a word searched while the word searched before still loads lists its own video, not "no results". */
    @Test
    public void aPixabaySearchSubmittedWhileTheLastStillLoadsListsItsVideo() throws Exception {
        PuzzleActivity activity = open();
        // the page's own search on start: a word no served video is tagged with
        com.image.singleselector.file.ImageUtil.pendingTitle = "mountain";
        View page = videoPage(activity, 1);
        TextView status = page.findViewById(ViewIds.statusText);
        for (int i = 0; i < 50 && status.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        android.widget.SearchView search = page.findViewById(ViewIds.searchView);
        search.setQuery("firework", true);
        // the firework answer comes in but is not yet handled when ocean is searched
        Thread.sleep(300);
        search.setQuery("ocean", true);
        androidx.recyclerview.widget.RecyclerView videos = page.findViewById(ViewIds.recyclerView);
        for (int i = 0; i < 50 && (videos.getAdapter() == null || videos.getAdapter().getItemCount() != 1); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        com.image.singleselector.file.ImageUtil.pendingTitle = null;
        assertNotNull("nothing listed", videos.getAdapter());
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(View.GONE, status.getVisibility());
    }

    /** Each corner of after is that of before turned a quarter turn clockwise about (cx, cy), as the canvas draws it. */
    private static void assertQuarterTurn(float[] before, float[] after, float cx, float cy) {
        for (int i = 0; i < 8; i += 2) {
            assertEquals(cx - (before[i + 1] - cy), after[i], 1f);
            assertEquals(cy + (before[i] - cx), after[i + 1], 1f);
        }
    }

    /**
     * The bars' Rotate, tapped through the window: a text dragged on the poster and a clip from Add Video each turn a
     * quarter turn a tap about their own centre and stay on the poster; the handles are redrawn with them.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void rotateTurnsATextAndAClipAboutTheirCentres() throws Exception {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        Robolectric.setupContentProvider(ShareActivityTest.DeviceMediaStore.class, "media");
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup().visible().get();
        PuzzleActivityTest.frame(activity, 600);
        View control = ReflectionHelpers.getField(activity, "controlButtonView");
        tap(activity.findViewById(ViewIds.pz_add_text_button));
        tap(activity.textTemplateFragment.getView().findViewById(ViewIds.textStyleFirstTab));
        tap(activity.textEditFragment.getView().findViewById(ViewIds.closeTextFrame));
        StickerTextView text = (StickerTextView) activity.getCurrentView();
        float[] at = inWindow(text, (text.getPoints()[0] + text.getPoints()[4]) / 2, (text.getPoints()[1] + text.getPoints()[5]) / 2);
        PuzzleActivityTest.drag(text.getRootView(), at[0], at[1], 20, 60);
        PuzzleActivityTest.frame(text);
        float cx = (text.getPoints()[0] + text.getPoints()[4]) / 2;
        float cy = (text.getPoints()[1] + text.getPoints()[5]) / 2;
        assertTrue(cx > 0 && cx < activity.canvasLayout.getWidth() && cy > 0 && cy < activity.canvasLayout.getHeight());
        for (int i = 0; i < 2; i++) {
            float[] before = text.getPoints().clone();
            PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(bar(activity, "photoPickFragment", ViewIds.ALL_ROTATE)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue("the handles are not redrawn", control.isDirty());
            PuzzleActivityTest.frame(text);
            assertQuarterTurn(before, text.getPoints(), cx, cy);
        }

        // A device video (in the album) tapped in Add Video's Gallery page; Robolectric's player is told its size.
        File clip = new File(android.os.Environment.getExternalStoragePublicDirectory("DCIM/PosterMaker"), "clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{0});
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.VideoColumns.DATA, clip.getAbsolutePath());
        row.put(MediaStore.Video.VideoColumns.DURATION, 1500L);
        Uri video = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("content://media/external/video/media/" + video.getLastPathSegment())),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 64);
            ReflectionHelpers.setField(shadow, "videoHeight", 48);
        });
        tap(PuzzleActivityTest.swipedTo(activity.findViewById(ViewIds.pz_add_video_button)));
        androidx.recyclerview.widget.RecyclerView videos = null;
        for (Fragment panel : activity.getSupportFragmentManager().getFragments()) {
            if (panel instanceof com.telvivo.photolib.collage.editor.VideoTabFragment) {
                videos = panel.getChildFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.videoViewPager + ":0").getView().findViewById(ViewIds.ed);
            }
        }
        for (int i = 0; i < 50 && videos.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(100);
            PuzzleActivityTest.frame(videos);
        }
        tap(videos.findViewHolderForAdapterPosition(0).itemView);
        VideoTextureView view = activity.getVideoViews().get(0);
        assertSame(view, activity.getCurrentView());
        float[] corners = view.getCornerPoints();
        cx = (corners[0] + corners[4]) / 2;
        cy = (corners[1] + corners[5]) / 2;
        assertTrue(corners[5] - corners[1] > 10 && cx > 0 && cx < activity.canvasLayout.getWidth() && cy > 0 && cy < activity.canvasLayout.getHeight());
        for (int i = 1; i <= 2; i++) {
            float[] before = corners.clone();
            PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(bar(activity, "selectionFragment", ViewIds.SELECTION_ROTATE)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue("the handles are not redrawn", control.isDirty());
            PuzzleActivityTest.frame(view);
            assertEquals(90f * i, view.getTextureDegree(), 0.01f);
            assertQuarterTurn(before, view.getCornerPoints(), cx, cy);
        }
    }

    /** The QR code panel turns typed text into a black-and-white QR sticker on the canvas. */
    @Test
    public void theQrCodePanelPutsAQrStickerOnTheCanvas() throws Exception {
        PuzzleActivity activity = open();
        activity.findViewById(ViewIds.pz_qr_code_button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        View panel = activity.qrCodeFragment.getView();
        panel.findViewById(ViewIds.G8).performClick();
        // Empty text makes no sticker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(null, activity.newSticker);

        ((EditText) panel.findViewById(ViewIds.Z1)).setText("https://poster.example/qr");
        panel.findViewById(ViewIds.G8).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View sticker = activity.newSticker;
        assertNotNull(sticker);
        assertTrue(activity.allViews.contains(sticker));
        assertSame(activity.canvasLayout, sticker.getParent());

        // The sticker draws the QR code on the canvas: opaque black modules on white.
        assertTrue(sticker.getWidth() > 100 && sticker.getHeight() > 100);
        Bitmap qr = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new android.graphics.Canvas(qr));
        int black = 0;
        int white = 0;
        for (int y = 0; y < qr.getHeight(); y += 3) {
            for (int x = 0; x < qr.getWidth(); x += 3) {
                int c = qr.getPixel(x, y);
                if (Color.alpha(c) == 255 && Color.red(c) < 40 && Color.green(c) < 40 && Color.blue(c) < 40) black++;
                if (Color.alpha(c) == 255 && Color.red(c) > 215 && Color.green(c) > 215 && Color.blue(c) > 215) white++;
            }
        }
        assertTrue("no QR modules drawn: " + black + " black, " + white + " white", black > 100 && white > 100);
    }

    /**
     * Robolectric has no native PDF writer: this stands in for it. Each page gets a real canvas
     * over a bitmap; writeTo writes one PDF page object per finished page, sized as the page.
     */
    @org.robolectric.annotation.Implements(android.graphics.pdf.PdfDocument.class)
    public static class ShadowPdfDocument {
        static final java.util.List<Bitmap> pages = new java.util.ArrayList<>();
        private final java.util.List<android.graphics.pdf.PdfDocument.PageInfo> infos = new java.util.ArrayList<>();

        @org.robolectric.annotation.Implementation
        protected void __constructor__() {
        }

        @org.robolectric.annotation.Implementation
        protected android.graphics.pdf.PdfDocument.Page startPage(android.graphics.pdf.PdfDocument.PageInfo info) throws Exception {
            Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            pages.add(page);
            infos.add(info);
            java.lang.reflect.Constructor<android.graphics.pdf.PdfDocument.Page> c = android.graphics.pdf.PdfDocument.Page.class
                    .getDeclaredConstructor(android.graphics.Canvas.class, android.graphics.pdf.PdfDocument.PageInfo.class);
            c.setAccessible(true);
            return c.newInstance(new android.graphics.Canvas(page), info);
        }

        @org.robolectric.annotation.Implementation
        protected void finishPage(android.graphics.pdf.PdfDocument.Page page) {
        }

        @org.robolectric.annotation.Implementation
        protected void writeTo(java.io.OutputStream out) throws java.io.IOException {
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            for (android.graphics.pdf.PdfDocument.PageInfo info : infos) {
                pdf.append("<< /Type /Page /MediaBox [0 0 ").append(info.getPageWidth()).append(' ').append(info.getPageHeight()).append("] >>\n");
            }
            out.write(pdf.append("%%EOF\n").toString().getBytes("ISO-8859-1"));
        }

        @org.robolectric.annotation.Implementation
        protected void close() {
        }
    }

    /** The save panel's third format (chosen after PNG) writes the canvas as a one-page PDF into Download/PosterMaker and shares it. */
    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void theCanvasIsSavedAsAOnePagePdf() throws Exception {
        MyDesignFragmentTest.GalleryMediaStore media = Robolectric.setupContentProvider(MyDesignFragmentTest.GalleryMediaStore.class, "media");
        ShadowPdfDocument.pages.clear();
        // As on a device, the public Download folder lies in external storage (the share's FileProvider root).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        PuzzleActivity activity = open();
        pickRedPhoto(activity);
        activity.findViewById(ViewIds.pz_save_button).performClick();
        activity.findViewById(ViewIds.pz_png_radio).performClick();
        activity.findViewById(ViewIds.pz_extra_format_radio).performClick();
        activity.findViewById(ViewIds.pz_export_button).performClick();
        Intent chooser = PuzzleActivityTest.nextStarted(activity, 100);
        assertNotNull("no share chooser started", chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());

        List<ContentValues> rows = media.rows(MediaStore.Downloads.EXTERNAL_CONTENT_URI);
        assertEquals(1, rows.size());
        assertEquals("Download/PosterMaker", rows.get(0).getAsString("relative_path"));
        assertTrue(rows.get(0).getAsString("_display_name").endsWith(".pdf"));
        // The share hands a FileProvider Uri that opens to the PDF in Download/PosterMaker.
        byte[] saved = Files.readAllBytes(new File(android.os.Environment.getExternalStoragePublicDirectory("Download/PosterMaker"), rows.get(0).getAsString("_display_name")).toPath());
        try (java.io.InputStream shared = activity.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            org.junit.Assert.assertArrayEquals(saved, shared.readAllBytes());
        }
        String pdf = new String(saved, "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF"));
        // One page, the canvas's size, with the picked photo drawn on it.
        assertEquals(1, pdf.split("/Type /Page ").length - 1);
        assertTrue(pdf.contains("/MediaBox [0 0 " + activity.canvasLayout.getWidth() + " " + activity.canvasLayout.getHeight() + "]"));
        Bitmap page = ShadowPdfDocument.pages.get(0);
        int red = 0;
        for (int y = 0; y < page.getHeight(); y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                int c = page.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) red++;
            }
        }
        assertTrue("the photo is not on the PDF page", red > 0);
    }
}
