package com.bramerel.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.bramerel.collage.photo.grid.MainActivity;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.image.singleselector.FakeMediaStore;
import com.image.singleselector.ImageProductionActivityTest;
import com.bramerel.sticker.Sticker;
import com.brinelin.imageeditlibrary.StringRes;
import com.jalrevik.CutOutEditActivity;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.StandInHosts;

/** The clipboard editor, opened as the photo editor's crop tool menu (CropToolFragment) opens it. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardActivityTest {

    /** The test media store, whose rows keep their bytes in one file each, as the system's do. */
    public static class FileMediaStore extends FakeMediaStore {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media_" + ContentUris.parseId(uri));
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Opens the editor on the bitmap as CropToolFragment hands it over, the photo loaded as the selected sticker. */
    private static ActivityController<ClipboardActivity> open(Bitmap source) throws InterruptedException {
        ClipboardActivity.setPendingBitmap(source);
        ActivityController<ClipboardActivity> controller = Robolectric.buildActivity(ClipboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClipboardActivity.class)).setup();
        idle(20);
        return controller;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
        return list.findViewHolderForAdapterPosition(position);
    }

    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    public static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void opensWithTheSourceBitmapSavesAndShares() throws Exception {
        Bitmap source = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        ClipboardActivity.setPendingBitmap(source);
        ClipboardActivity activity = Robolectric.buildActivity(ClipboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClipboardActivity.class)).setup().get();
        idle(20);
        assertEquals(1, activity.stickerView.getStickerCount());

        // The title text is the save control; the first save shows SavePathDialog (size, format).
        activity.findViewById(ViewIds.hint_text).performClick();
        idle(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(".png", ((TextView) dialog.findViewById(ViewIds.option_text)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(ViewIds.path_text)).getText().toString().endsWith("DCIM/Camera"));
        dialog.findViewById(ViewIds.confirm_button).performClick();
        idle(60);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // On Q+ the image goes through MediaStore into DCIM/Camera (a build of no named package);
        // the first row is the saved image, the source sticker drawn in it, and the share screen
        // gets its path.
        ContentValues row = media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).get(0);
        assertEquals("DCIM/Camera", row.getAsString("relative_path"));
        assertEquals(row.getAsString("_data"), next.getStringExtra("extra_output"));
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("extra_output"));
        assertNotNull(saved);
        int blue = 0;
        for (int y = 0; y < saved.getHeight(); y += 4) {
            for (int x = 0; x < saved.getWidth(); x += 4) {
                if (saved.getPixel(x, y) == Color.BLUE) blue++;
            }
        }
        assertTrue("the source sticker is in the saved image", blue > 0);
    }

    /** The frame panel downloads a cartoon frame zip from the server, unpacks it and draws its top and bottom strips. */
    @Test
    public void framePanelDownloadsAFrameAndDrawsIt() throws Exception {
        Bitmap source = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        ClipboardActivity activity = open(source).get();
        activity.findViewById(ViewIds.bottom_row_five).performClick();
        idle(5);
        RecyclerView frames = activity.findViewById(ViewIds.frameList);
        assertEquals(11, frames.getAdapter().getItemCount());

        // Cartoon is the first tab; its second frame is a top and a bottom strip.
        row(frames, 2).itemView.findViewById(ViewIds.frameThumbnail).performClick();
        File folder = new File(activity.getExternalFilesDir(null), "PhotoEditor/Cartoon_Frame_3");
        View frameView = activity.findViewById(ViewIds.frame_view);
        for (int i = 0; i < 200 && count(draw(frameView), Color.MAGENTA) == 0; i++) idle(1);
        assertEquals(java.util.Set.of("top.png", "bottom.png"), java.util.Set.of(folder.list()));
        assertTrue("the frame strips are drawn", count(draw(frameView), Color.MAGENTA) > 0);

        ClipboardFrameFragment panel = (ClipboardFrameFragment) activity.getSupportFragmentManager().findFragmentByTag("Frame");
        panel.confirmButton.performClick();
        assertEquals(2, android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("select_item_position", -1));
        // After the confirm, one tap opens the panel again.
        idle(5);
        activity.findViewById(ViewIds.bottom_row_five).performClick();
        idle(5);
        assertTrue(activity.findViewById(ViewIds.frameList).isShown());
    }

    /** A frame the server doesn't hold leaves the dialog saying so and nothing selected or unpacked. */
    @Test
    public void frameMissingOnTheServerIsReportedAndNotApplied() throws Exception {
        Bitmap source = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        ClipboardActivity activity = open(source).get();
        activity.findViewById(ViewIds.bottom_row_five).performClick();
        idle(5);
        row(activity.findViewById(ViewIds.frameList), 5).itemView.findViewById(ViewIds.frameThumbnail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView state = dialog.findViewById(ViewIds.downloadState);
        for (int i = 0; i < 200 && !state.getText().toString().contains("busy"); i++) idle(1);
        assertEquals("The server is busy, please try later", state.getText().toString());
        File folder = new File(activity.getExternalFilesDir(null), "PhotoEditor/Cartoon_Frame_6");
        assertTrue(folder.list() == null || folder.list().length == 0);
        assertEquals(0, count(draw(activity.findViewById(ViewIds.frame_view)), Color.MAGENTA));
    }

    /**
     * Cut-out hands the selected photo sticker to CutOutEditActivity; its automatic cut-out (the
     * segmentation stand-in) fails and keeps the picture, and confirming hands the picture back,
     * which replaces the sticker when the editor resumes.
     */
    @Test
    public void cutOutHandsTheStickerOverAndTakesBackThePictureWhenAutoCutOutFails() throws Exception {
        Bitmap source = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        ActivityController<ClipboardActivity> controller = open(source);
        ClipboardActivity activity = controller.get();
        Sticker before = activity.stickerView.getCurrentSticker();

        activity.findViewById(ViewIds.cut_out_tab).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutOutEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Color.BLUE, CutOutEditActivity.sourceBitmap.getPixel(40, 30));

        controller.pause();
        ActivityController<CutOutEditActivity> cut = Robolectric.buildActivity(CutOutEditActivity.class, next).setup();
        idle(12);
        String failed = cut.get().getString(StringRes.cutout_failed);
        cut.get().findViewById(ViewIds.auto_cut_out_button).performClick();
        for (int i = 0; i < 200 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) idle(1);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        cut.get().findViewById(ViewIds.confirm_button).performClick();
        for (int i = 0; i < 200 && !cut.get().isFinishing(); i++) idle(1);
        assertTrue(cut.get().isFinishing());
        File handedBack = new File(activity.getFilesDir(), "cutout_temp.png");
        assertTrue(handedBack.exists());

        controller.resume();
        for (int i = 0; i < 200 && handedBack.exists(); i++) idle(1);
        assertFalse(handedBack.exists());
        Sticker after = activity.stickerView.getCurrentSticker();
        assertTrue(after != before);
        assertEquals(1, activity.stickerView.getStickerCount());
        Bitmap picture = ((FilteredImageDrawable) after.getDrawable()).getBitmap();
        assertEquals(Color.BLUE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
    }

    /** The filter strip opens on the selected sticker and its "faded" button dims the sticker as drawn. */
    @Test
    public void filterStripFadesTheSelectedSticker() throws Exception {
        Bitmap source = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        ClipboardActivity activity = open(source).get();
        activity.stickerView.setShowBorder(false);
        int opaque = count(draw(activity.stickerView), Color.BLUE);
        assertTrue(opaque > 0);

        activity.findViewById(ViewIds.layer_tab).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.bottom_scroll).getVisibility());
        activity.findViewById(ViewIds.panel_three).performClick();
        FilteredImageDrawable drawable = (FilteredImageDrawable) activity.stickerView.getCurrentSticker().getDrawable();
        assertEquals(2, drawable.getFilterType());
        Bitmap faded = draw(activity.stickerView);
        assertEquals(0, count(faded, Color.BLUE));
        // 0.6 of the blue channel at 0.8 alpha.
        assertTrue(count(faded, Color.argb(204, 0, 0, 153)) + count(faded, Color.argb(204, 0, 0, 152)) > opaque / 2);

        // Opening the strip again re-applies the sticker's own filter.
        activity.findViewById(ViewIds.layer_tab).performClick();
        activity.findViewById(ViewIds.layer_tab).performClick();
        assertEquals(2, drawable.getFilterType());
    }

    /** The Photo tab asks the home for a photo: a cancelled pick adds nothing, a picked one is a new sticker. */
    @Test
    public void photoTabAddsThePhotoPickedInTheGallery() throws Exception {
        String green = greenPhotoInTheGallery();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap source = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        ActivityController<ClipboardActivity> controller = open(source);
        ClipboardActivity activity = controller.get();

        activity.findViewById(ViewIds.add_photo_tab).performClick();
        pickThroughHome(controller, home, null);
        idle(10);
        assertEquals(1, activity.stickerView.getStickerCount());
        assertEquals(0, count(draw(activity.stickerView), Color.GREEN));

        activity.findViewById(ViewIds.add_photo_tab).performClick();
        pickThroughHome(controller, home, green);
        for (int i = 0; i < 100 && activity.stickerView.getStickerCount() < 2; i++) idle(1);
        assertEquals(2, activity.stickerView.getStickerCount());
        assertTrue("the picked photo is drawn", count(draw(activity.stickerView), Color.GREEN) > 0);
    }

    /** Opens the background panel by its tab and taps the option at position (0 Photo, 2 the colour picker, 5 black). */
    private static void tapBackgroundOption(ClipboardActivity activity, int position) throws InterruptedException {
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.bg_tab));
        EditImageActivityTest.frames(activity, 5);
        RecyclerView options = activity.findViewById(ViewIds.bgRecyclerView);
        PuzzleActivityTest.tap(options.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.colorThumbnailId));
    }

    /** The picture the canvas shows under the stickers. */
    private static Bitmap background(ClipboardActivity activity) {
        return ((android.graphics.drawable.BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
    }

    /** A colour confirmed in the background panel, then a photo picked there, stay on the canvas and in Done's picture. */
    @Test
    public void backgroundColourThenPhotoStayInTheDonePicture() throws Exception {
        String green = greenPhotoInTheGallery();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        ActivityController<ClipboardActivity> controller = open(source);
        ClipboardActivity activity = controller.get();
        tapBackgroundOption(activity, 5);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.bgApplyButton));
        EditImageActivityTest.frames(activity, 5);
        assertEquals(Color.BLACK, background(activity).getPixel(2, 2));

        // The confirm closed the panel; one tap opens it again for a photo.
        tapBackgroundOption(activity, 0);
        pickThroughHome(controller, home, green);
        for (int i = 0; i < 100 && background(activity).getPixel(2, 2) != Color.GREEN; i++) idle(1);
        assertEquals(Color.GREEN, background(activity).getPixel(2, 2));
        assertEquals(Color.GREEN, done(activity).getPixel(2, 2));
    }

    /** A photo picked through the border panel's Photo fills the sticker's border; after that panel is closed, one picked through the background panel's Photo becomes the background. */
    @Test
    public void borderAndBackgroundPhotosGoToThePanelThatAskedForThem() throws Exception {
        String green = greenPhotoInTheGallery();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap source = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        ActivityController<ClipboardActivity> controller = open(source);
        ClipboardActivity activity = controller.get();
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.border_tab));
        EditImageActivityTest.frames(activity, 5);
        RecyclerView borders = activity.findViewById(ViewIds.itemList);
        PuzzleActivityTest.tap(borders.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.colorThumbnailId));
        pickThroughHome(controller, home, green);
        for (int i = 0; i < 100 && count(draw(activity.stickerView), Color.GREEN) == 0; i++) idle(1);
        assertTrue("the photo fills the border", count(draw(activity.stickerView), Color.GREEN) > 0);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.border_tab));
        EditImageActivityTest.frames(activity, 5);

        tapBackgroundOption(activity, 0);
        pickThroughHome(controller, home, green);
        for (int i = 0; i < 100 && background(activity).getPixel(2, 2) != Color.GREEN; i++) idle(1);
        assertEquals(Color.GREEN, background(activity).getPixel(2, 2));
    }

    /** The asking screen goes to the back while the home's picker runs, and resumes on its result (path, or null to cancel). */
    private static void pickThroughHome(ActivityController<ClipboardActivity> controller, MainActivity home, String path) throws Exception {
        controller.pause();
        ImageProductionActivityTest.pickForScreen(home, path);
        controller.resume();
    }

    /** A green photo in the device's gallery, its path; the home, which answers the photo requests, runs behind the tests. */
    private static String greenPhotoInTheGallery() throws Exception {
        FileMediaStore media = Robolectric.setupContentProvider(FileMediaStore.class, "media");
        return ImageProductionActivityTest.saveWork(media,
                new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/green.png"), 1614945600L, Color.GREEN);
    }

    /** The background panel's colour picker: a finger drags its ring over the photo, and confirm fills the background with the colour under it. */
    @Test
    public void colourPickerFillsTheBackgroundWithThePickedColour() throws Exception {
        int purple = 0xFF8040C0;
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(purple);
        ClipboardActivity activity = open(source).get();
        tapBackgroundOption(activity, 2);
        EditImageActivityTest.frames(activity, 5);
        ClipboardColorView picker = activity.findViewById(ViewIds.color_view);
        assertTrue(picker.isShown());
        assertEquals(Color.WHITE, picker.getColor());

        // The ring starts in the photo's middle; 30 px down it lies over the photo's purple, just
        // above the sticker's white border.
        int[] at = new int[2];
        picker.getLocationInWindow(at);
        float x = at[0] + picker.getWidth() / 2f, y = at[1] + picker.getHeight() / 2f;
        swipe(activity, x, y, x, y + 30);
        assertEquals(purple, picker.getColor());

        // The picker's bar shows its confirm, which a finger reaches.
        View confirm = activity.findViewById(ViewIds.background_image);
        assertTrue(confirm.isShown());
        PuzzleActivityTest.tap(confirm);
        EditImageActivityTest.frames(activity, 5);
        assertEquals(View.GONE, picker.getVisibility());
        assertFalse(confirm.isShown());
        assertTrue("the editor stays on screen", activity.canvasContainer.isShown());
        Bitmap background = ((android.graphics.drawable.BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        // The background is RGB_565: 0x80 reads back as 0x84.
        int filled = background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
        assertTrue("purple: " + Integer.toHexString(filled), Math.abs(Color.red(filled) - 0x80) < 8
                && Math.abs(Color.green(filled) - 0x40) < 8 && Math.abs(Color.blue(filled) - 0xC0) < 8);
        assertEquals(background.getPixel(0, 0), background.getPixel(background.getWidth() - 1, background.getHeight() - 1));

        // Back closes an open picker, then the sticker bar, keeping the editor on screen; then it leaves.
        activity.findViewById(ViewIds.bg_tab).performClick();
        idle(5);
        row(activity.findViewById(ViewIds.bgRecyclerView), 2).itemView.findViewById(ViewIds.colorThumbnailId).performClick();
        EditImageActivityTest.frames(activity, 5);
        assertTrue(confirm.isShown());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, picker.getVisibility());
        for (int i = 0; i < 3 && !activity.isFinishing(); i++) {
            assertTrue("the editor stays on screen", activity.canvasContainer.isShown());
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        }
        assertTrue(activity.isFinishing());
    }

    /** The background panel's Palette opens the palette dialog, whose swatch of the starting white shows on the dialog's white ground. */
    @Test
    public void paletteSwatchShowsOnTheWhiteGround() throws Exception {
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        ClipboardActivity activity = open(source).get();
        tapBackgroundOption(activity, 1);
        idle(5);
        android.view.ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The row under the picker: the swatch at the left, OK at the right.
        Bitmap row = draw(((android.view.ViewGroup) content.getChildAt(0)).getChildAt(1));
        int marked = 0;
        for (int y = 0; y < row.getHeight(); y++) {
            for (int x = 0; x < row.getWidth() / 2; x++) {
                int pixel = row.getPixel(x, y);
                if (Color.alpha(pixel) == 255 && pixel != Color.WHITE) marked++;
            }
        }
        assertTrue("the white swatch has an edge", marked > 0);
    }

    /** The sticker bar's Layer up tab moves the selected sticker up, or says it is already on top. */
    @Test
    public void layerUpTabOnTheStickerBar() throws Exception {
        Bitmap source = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        ClipboardActivity activity = open(source).get();
        View layerUp = activity.findViewById(ViewIds.bottom_panel);
        assertTrue(layerUp.isShown());
        PuzzleActivityTest.tap(layerUp);
        idle(1);
        assertEquals("Already at the top", ShadowToast.getTextOfLatestToast());
    }

    /** The top bar's done icon hands the picture back to the photo editor (clipboard_result_file_path). */
    private static Bitmap done(ClipboardActivity activity) throws InterruptedException {
        activity.findViewById(ViewIds.empty_icon).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) idle(1);
        assertTrue(activity.isFinishing());
        String path = android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("clipboard_result_file_path", null);
        return BitmapFactory.decodeFile(path);
    }

    /** The sticker's white outline in the picture. */
    private static android.graphics.Rect outline(Bitmap picture) {
        android.graphics.Rect r = new android.graphics.Rect(picture.getWidth(), picture.getHeight(), -1, -1);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (picture.getPixel(x, y) == Color.WHITE) {
                    r.set(Math.min(r.left, x), Math.min(r.top, y), Math.max(r.right, x), Math.max(r.bottom, y));
                }
            }
        }
        return r;
    }

    /** The sticker's white outline lies whole in the picture, in its middle. */
    private static void assertStickerWholeInTheMiddle(Bitmap picture) {
        android.graphics.Rect r = outline(picture);
        int left = r.left, top = r.top, right = r.right, bottom = r.bottom;
        int rightMargin = picture.getWidth() - 1 - right, bottomMargin = picture.getHeight() - 1 - bottom;
        String margins = left + " " + top + " " + rightMargin + " " + bottomMargin;
        assertTrue("the sticker inside the picture: " + margins, left > 0 && top > 0 && rightMargin > 0 && bottomMargin > 0);
        assertTrue("the sticker in the middle: " + margins, Math.abs(left - rightMargin) <= 2 && Math.abs(top - bottomMargin) <= 2);
    }

    /** Done hands the picture back without the done icon or the loading ring over it. */
    @Test
    public void doneHandsThePictureBackWithoutTheIconOrTheRing() throws Exception {
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        Bitmap result = done(open(source).get());
        // The sticker's middle is blue where the ring would turn.
        int cx = result.getWidth() / 2, cy = result.getHeight() / 2;
        Bitmap middle = Bitmap.createBitmap(result, cx - 30, cy - 30, 60, 60);
        assertEquals(60 * 60 / 4, count(middle, Color.BLUE));
    }

    /** A finger put down at window point (x0, y0) and moved to (x1, y1). */
    private static void swipe(ClipboardActivity activity, float x0, float y0, float x1, float y1) throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 8; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
            EditImageActivityTest.frames(activity, 1);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        EditImageActivityTest.frames(activity, 40);
    }

    /** The picture on screen (the canvas cut to the image view's picture). */
    private static Bitmap pictureOnScreen(ClipboardActivity activity) {
        RectF rect = activity.imageView.getBitmapRect();
        return Bitmap.createBitmap(draw(activity.canvasContainer), Math.round(rect.left), Math.round(rect.top), Math.round(rect.width()), Math.round(rect.height()));
    }

    /** Scale 1:1, 3:4 and back to Free keep the photo sticker whole in the picture's middle, on screen and in the Done picture after confirm. */
    @Test
    public void scaleRatiosKeepTheStickerWholeInThePicture() throws Exception {
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        ClipboardActivity activity = open(source).get();
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.bottom_row_two));
        EditImageActivityTest.frames(activity, 5);
        TextView square = activity.findViewById(ViewIds.squareRatioLabel);
        assertEquals("1:1", square.getText().toString());
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.squareRatioLayout));
        EditImageActivityTest.frames(activity, 20);
        assertStickerWholeInTheMiddle(pictureOnScreen(activity));

        // 3:4 lies past the screen's edge: the ratio row is swiped to it, then back to Free.
        int[] at = new int[2];
        square.getLocationInWindow(at);
        swipe(activity, 300, at[1], 20, at[1]);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.threeByFourLayout));
        EditImageActivityTest.frames(activity, 20);
        assertStickerWholeInTheMiddle(pictureOnScreen(activity));
        swipe(activity, 20, at[1], 300, at[1]);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.freeRatioLayout));
        EditImageActivityTest.frames(activity, 20);
        assertStickerWholeInTheMiddle(pictureOnScreen(activity));

        PuzzleActivityTest.tap(activity.findViewById(ViewIds.squareRatioLayout));
        EditImageActivityTest.frames(activity, 20);
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.confirmButton));
        EditImageActivityTest.frames(activity, 20);
        Bitmap screen = pictureOnScreen(activity);
        assertEquals(screen.getWidth(), screen.getHeight());
        assertStickerWholeInTheMiddle(screen);
        // After the confirm, one tap opens the panel again.
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.bottom_row_two));
        EditImageActivityTest.frames(activity, 5);
        assertTrue(activity.findViewById(ViewIds.squareRatioLayout).isShown());
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.confirmButton));
        EditImageActivityTest.frames(activity, 20);

        // The square picture is back at full size; a finger moves the sticker towards its left
        // edge and the Done picture holds it whole there.
        android.graphics.Rect before = outline(screen);
        RectF rect = activity.imageView.getBitmapRect();
        int[] canvas = new int[2];
        activity.canvasContainer.getLocationInWindow(canvas);
        float x = canvas[0] + rect.centerX(), y = canvas[1] + rect.centerY();
        swipe(activity, x, y, x - 50, y);
        Bitmap result = done(activity);
        assertEquals(result.getWidth(), result.getHeight(), 1);
        android.graphics.Rect after = outline(result);
        assertEquals(before.width(), after.width(), 2);
        assertEquals(before.left - 50, after.left, 2);
    }

    /** Scale 4:3 on a 2:1 photo crops the picture to 4:3. */
    @Test
    public void scaleFourByThreeCropsAWidePhoto() throws Exception {
        Bitmap source = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        ClipboardActivity activity = open(source).get();
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.bottom_row_two));
        EditImageActivityTest.frames(activity, 5);
        TextView fourByThree = activity.findViewById(ViewIds.fourByThreeLabel);
        assertEquals("4:3", fourByThree.getText().toString());
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.fourByThreeLayout));
        EditImageActivityTest.frames(activity, 20);
        Bitmap picture = pictureOnScreen(activity);
        assertEquals(4f / 3, picture.getWidth() * 1f / picture.getHeight(), 0.02f);
    }

    /** Closing the editor at once after it opens does not crash when the sticker layer's deferred resize comes due. */
    @Test
    public void closingRightAfterOpeningDoesNotCrash() throws Exception {
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        ClipboardActivity.setPendingBitmap(source);
        ActivityController<ClipboardActivity> controller = Robolectric.buildActivity(ClipboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClipboardActivity.class)).setup();
        controller.pause().stop().destroy();
        idle(20);
        assertTrue(controller.get().isDestroyed());
    }
}
