package com.bramerel.syvelor.storylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.provider.MediaStore;

import com.bramerel.syvelor.storylibrary.view.FramePhotoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.image.singleselector.FakeMediaStore;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.ShareActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;

import app.resid.ViewIds;
import standin.server.StandInServer;

/**
 * The frame editor opened on a saved frame, as the Mine tab opens it: a photo frame gets a photo
 * from the picker, and the save writes the card to the album and opens the share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SyveLorActivityTest {

    /** The test media store, whose rows keep their bytes in one file each. */
    public static class FileMediaStore extends FakeMediaStore {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media_" + ContentUris.parseId(uri));
        }
    }

    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        port = StandInServer.start(0);
        System.setProperty("poster.hosts", hosts(port));
    }

    private static String hosts(int port) {
        return "*.example=127.0.0.1:" + port + ",203.0.113.10=127.0.0.1:" + port + ",pixabay.com=127.0.0.1:" + port;
    }

    /**
     * A relay in front of the stand-in server that holds each request for a file ending in "held"
     * until the latch opens, so a font can be made to arrive after the template's material zip.
     */
    private static java.net.ServerSocket fontHoldingRelay(java.util.concurrent.CountDownLatch fontGate, String held) throws Exception {
        java.net.ServerSocket relay = new java.net.ServerSocket(0);
        new Thread(() -> {
            try {
                while (true) {
                    java.net.Socket client = relay.accept();
                    new Thread(() -> {
                        try (java.net.Socket server = new java.net.Socket("127.0.0.1", port)) {
                            java.io.ByteArrayOutputStream head = new java.io.ByteArrayOutputStream();
                            java.io.InputStream in = client.getInputStream();
                            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                                head.write(in.read());
                            }
                            if (head.toString("ISO-8859-1").split(" ")[1].endsWith(held)) {
                                fontGate.await();
                            }
                            server.getOutputStream().write(head.toByteArray());
                            Thread up = new Thread(() -> {
                                try {
                                    in.transferTo(server.getOutputStream());
                                } catch (Exception ignored) {
                                }
                            });
                            up.start();
                            server.getInputStream().transferTo(client.getOutputStream());
                            client.close();
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } catch (Exception closed) {
            }
        }).start();
        return relay;
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String savePng(Context context, String name, Bitmap bitmap) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static JsonArray values(float[] values) {
        JsonArray array = new JsonArray();
        for (float v : values) {
            array.add(v);
        }
        return array;
    }

    /** A photo frame as saveTemplateJson writes it, its shape a white square of this size at the card's top left; customized when it holds a photo. */
    private static JsonObject photoFrame(Context context, int size, int randomColor, String photoPath) throws Exception {
        Bitmap profile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        profile.eraseColor(Color.WHITE);
        float[] identity = new float[9];
        new Matrix().getValues(identity);
        JsonObject photoFrame = new JsonObject();
        photoFrame.addProperty("type", "FramePhotoView");
        photoFrame.addProperty("isCustomized", !photoPath.isEmpty());
        photoFrame.addProperty("randomColor", randomColor);
        photoFrame.addProperty("photoPath", photoPath);
        photoFrame.add("matrixValues", values(identity));
        photoFrame.addProperty("profilePath", savePng(context, "profile.png", profile));
        photoFrame.add("profileValues", values(identity));
        return photoFrame;
    }

    /** A saved 1:1 frame of these elements, in the folder the Mine tab lists. */
    private static File savedFrame(Context context, String name, JsonObject... elements) throws Exception {
        JsonArray array = new JsonArray();
        for (JsonObject element : elements) {
            array.add(element);
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("storyRatio", 1.0f);
        frame.add("elements", array);
        File json = new File(context.getExternalFilesDir("PosterMakeUserJson"), name);
        try (FileWriter writer = new FileWriter(json)) {
            writer.write(frame.toString());
        }
        return json;
    }

    @Test
    public void savedFrameTakesPickedPhotoAndSavesTheCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileMediaStore media = Robolectric.setupContentProvider(FileMediaStore.class, "media");
        // A saved frame as saveTemplateJson writes it: one empty photo frame whose shape covers
        // the top-left 100 x 100 px of the card.
        File json = savedFrame(context, "frame.json", photoFrame(context, 100, Color.LTGRAY, ""));

        Intent open = new Intent(context, SyveLorActivity.class);
        open.putExtra("isRecover", true);
        open.putExtra("jsonPath", json.getAbsolutePath());
        open.putExtra("packageName", "frame");
        SyveLorActivity activity = Robolectric.buildActivity(SyveLorActivity.class, open).setup().get();
        idle(10);
        assertEquals(1, activity.getFrameCard().getChildCount());
        FramePhotoView photoView = (FramePhotoView) activity.getFrameCard().getChildAt(0);
        assertFalse(photoView.hasPhoto());

        // Tapping the frame selects it; its replace button opens the album picker.
        activity.onTouchEnd(photoView);
        activity.onSecondaryClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageProductionActivity.class.getName(), pick.getComponent().getClassName());
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", savePng(context, "photo.png", photo)));
        idle(4);
        assertTrue(photoView.hasPhoto());

        activity.findViewById(ViewIds.saveButton).performClick();
        idle(10);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("extra_output").endsWith(".jpg"));
        assertEquals("DCIM/PosterMaker", media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).get(0).getAsString("relative_path"));
        Bitmap saved = BitmapFactory.decodeFile(media.file(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)).getPath());
        assertEquals(activity.getFrameCard().getWidth(), saved.getWidth());
        int inside = saved.getPixel(50, 50);
        assertTrue("the picked photo is in the saved card", Color.red(inside) > 200 && Color.green(inside) < 60 && Color.blue(inside) < 60);
    }

    @Test
    public void serverTemplateOpensWithItsPictureAndTextAndIsSavedButAProTemplateIsNot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileMediaStore media = Robolectric.setupContentProvider(FileMediaStore.class, "media");
        // frame_templates.json as the Frames tab unpacks it from the server.
        java.nio.file.Files.copy(new File("stubs/standin/server/data/files/posterMake/template_json/frame_templates.zip/frame_templates.json").toPath(),
                new File(context.getExternalFilesDir("templateJson"), "frame_templates.json").toPath());
        Intent open = new Intent(context, SyveLorActivity.class);
        open.putExtra("position", 0);
        open.putExtra("isPro", false);
        SyveLorActivity activity = Robolectric.buildActivity(SyveLorActivity.class, open).setup().get();
        for (int i = 0; i < 200 && activity.loadingView.getVisibility() == android.view.View.VISIBLE; i++) {
            idle(1);
        }
        idle(4);
        // The template's material zip and font came from the server: its picture and its text.
        assertEquals(2, activity.getFrameCard().getChildCount());
        assertTrue(activity.getFrameCard().getChildAt(0) instanceof com.bramerel.syvelor.storylibrary.view.PictureView);
        assertEquals("Birthday", ((com.bramerel.syvelor.storylibrary.view.FrameTextView) activity.getFrameCard().getChildAt(1)).getContent());
        assertTrue(new File(context.getExternalFilesDir("storyTemplates"), "birthday_blue/picture.png").isFile());
        // The picture (solid #3C5AD2) fills the card, and the saved image.
        int picture = Color.rgb(0x3C, 0x5A, 0xD2);
        assertEquals(picture, activity.getFrameCard().createBitmap().getPixel(5, 5));
        activity.findViewById(ViewIds.saveButton).performClick();
        idle(10);
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(media.file(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)).getPath());
        int corner = saved.getPixel(5, 5);
        assertTrue("the picture is in the saved image", Math.abs(Color.red(corner) - 0x3C) < 12 && Math.abs(Color.blue(corner) - 0xD2) < 12);

        // The store answers unpaid: saving a PRO template opens the payment page and writes nothing.
        SyveLorActivity pro = Robolectric.buildActivity(SyveLorActivity.class, new Intent(open).putExtra("isPro", true)).setup().get();
        idle(10);
        pro.findViewById(ViewIds.saveButton).performClick();
        idle(4);
        Intent next = shadowOf(pro).getNextStartedActivity();
        assertEquals(com.telvivo.photolib.collage.payment.NewPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
    }

    @Test
    public void newTextOpensTheTextBarWhoseStyleButtonColoursTheText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File json = new File(context.getExternalFilesDir("PosterMakeUserJson"), "empty.json");
        try (FileWriter writer = new FileWriter(json)) {
            writer.write("{\"storyRatio\":1.0,\"elements\":[]}");
        }
        Intent open = new Intent(context, SyveLorActivity.class);
        open.putExtra("isRecover", true);
        open.putExtra("jsonPath", json.getAbsolutePath());
        SyveLorActivity activity = Robolectric.buildActivity(SyveLorActivity.class, open).setup().get();
        idle(6);

        activity.findViewById(ViewIds.addText).performClick();
        idle(10);
        com.bramerel.syvelor.storylibrary.view.FrameTextView text =
                (com.bramerel.syvelor.storylibrary.view.FrameTextView) activity.getFrameCard().getChildAt(0);
        // The text bar (text options) is shown for the new text; its Color button opens the font
        // editor's colour page for it.
        android.view.View styleButton = activity.findViewById(com.telvivo.photolib.ViewIds.ALL_UNGROUP);
        assertTrue(styleButton.isShown());
        styleButton.performClick();
        idle(10);
        assertEquals(android.view.View.VISIBLE, activity.fragmentPanel.getVisibility());
        app.poster.fonteditor.FontEditorFragment editor = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.poster.fonteditor.FontEditorFragment) {
                editor = (app.poster.fonteditor.FontEditorFragment) f;
            }
        }
        assertFalse(editor.isHidden());
        editor.onColorSelected(3, "#FF0000");
        assertEquals(Color.RED, text.getFontColor());

        // A bundled tag picked in the tag panel goes on the card as a tag view with the tag bar.
        activity.findViewById(ViewIds.addTag).performClick();
        activity.onTagSelected(0);
        idle(4);
        assertTrue(activity.getFrameCard().getChildAt(1) instanceof com.bramerel.syvelor.storylibrary.view.FrameTagView);
        assertTrue(activity.findViewById(com.telvivo.photolib.ViewIds.TOOLBAR_EDIT).isShown());
    }

    @Test
    public void editButtonOfAPhotoOpensThePhotoEditorAndItsResultReplacesThePhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A saved frame whose one photo frame (the top-left 100 x 100 px of the card) holds a red photo.
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        String photoPath = savePng(context, "red.png", photo);
        File json = savedFrame(context, "edit.json", photoFrame(context, 100, Color.LTGRAY, photoPath));
        Intent open = new Intent(context, SyveLorActivity.class);
        open.putExtra("isRecover", true);
        open.putExtra("jsonPath", json.getAbsolutePath());
        SyveLorActivity activity = Robolectric.buildActivity(SyveLorActivity.class, open).setup().get();
        idle(10);
        FramePhotoView photoView = (FramePhotoView) activity.getFrameCard().getChildAt(0);
        assertTrue(photoView.hasPhoto());

        // A tap on the edit button (the frame's bottom-right corner) opens the photo editor on the
        // frame's photo, in the template mode that saves to temp.png and returns.
        long now = android.os.SystemClock.uptimeMillis();
        photoView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 97, 97, 0));
        photoView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 97, 97, 0));
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.brinelin.imageeditlibrary.editimage.EditImageActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(photoPath, edit.intent.getStringExtra("file_path"));
        assertEquals("single_image_to_edit", edit.intent.getStringExtra("image_from_where"));
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_from_template", false));

        // The editor in that mode writes temp.png and finishes (no result set): the frame takes it.
        Bitmap edited = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        edited.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(context.getExternalFilesDir(null), "temp.png"))) {
            edited.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        idle(4);
        assertTrue(photoView.getPhotoPath().startsWith(context.getExternalFilesDir("FramePhotos").getAbsolutePath()));
        Bitmap shown = Bitmap.createBitmap(photoView.getWidth(), photoView.getHeight(), Bitmap.Config.ARGB_8888);
        photoView.draw(new android.graphics.Canvas(shown));
        int inside = shown.getPixel(50, 50);
        assertTrue("the edited photo is in the frame", Color.blue(inside) > 200 && Color.red(inside) < 60);
    }

    @Test
    public void elementFromThePanelIsMovedFlippedSavedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileMediaStore media = Robolectric.setupContentProvider(FileMediaStore.class, "media");
        File json = new File(context.getExternalFilesDir("PosterMakeUserJson"), "stickers.json");
        try (FileWriter writer = new FileWriter(json)) {
            writer.write("{\"storyRatio\":1.0,\"elements\":[]}");
        }
        Intent open = new Intent(context, SyveLorActivity.class);
        open.putExtra("isRecover", true);
        open.putExtra("jsonPath", json.getAbsolutePath());
        SyveLorActivity activity = Robolectric.buildActivity(SyveLorActivity.class, open).setup().get();
        idle(6);

        // The element panel hands a cached PNG element (left half opaque, right half clear) on as
        // it does after a click: the element goes on the card, tinted with the panel's grey.
        activity.findViewById(ViewIds.addElement).performClick();
        idle(2);
        com.telvivo.photolib.collage.editor.MaterialFragment panel = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.telvivo.photolib.collage.editor.MaterialFragment) {
                panel = (com.telvivo.photolib.collage.editor.MaterialFragment) f;
            }
        }
        Bitmap element = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(element).drawRect(0, 0, 50, 100, new android.graphics.Paint());
        File elementFile = new File(context.getExternalFilesDir("MaterialResource"), "resource/Sticker/Art Text/1.png");
        elementFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(elementFile)) {
            element.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        java.util.ArrayList<String> paths = new java.util.ArrayList<>(java.util.Collections.singletonList(elementFile.getAbsolutePath()));
        java.util.ArrayList<Bitmap> bitmaps = new java.util.ArrayList<>(java.util.Collections.singletonList(BitmapFactory.decodeFile(elementFile.getAbsolutePath())));
        java.util.ArrayList<Integer> colors = new java.util.ArrayList<>(java.util.Collections.singletonList(Color.parseColor("#d9d9d9")));
        panel.onBitmapsReady(paths, bitmaps, colors, false, false);
        idle(4);
        assertEquals(1, activity.getFrameCard().getChildCount());
        com.bramerel.syvelor.storylibrary.view.StoryStickerView sticker =
                (com.bramerel.syvelor.storylibrary.view.StoryStickerView) activity.getFrameCard().getChildAt(0);

        // Dragged right by a sixth of the card, then flipped with the element bar's flip button.
        int cardWidth = activity.getFrameCard().getWidth();
        float cx = cardWidth / 2f;
        float cy = activity.getFrameCard().getHeight() / 2f;
        float dx = cardWidth / 6f;
        long now = android.os.SystemClock.uptimeMillis();
        sticker.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, cx, cy, 0));
        for (int i = 1; i <= 4; i++) {
            sticker.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 20, android.view.MotionEvent.ACTION_MOVE, cx + dx * i / 4, cy, 0));
        }
        sticker.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, cx + dx, cy, 0));
        idle(2);
        android.view.View flip = activity.findViewById(com.telvivo.photolib.ViewIds.adjust_button);
        assertTrue(flip.isShown());
        flip.performClick();
        idle(2);

        // The saved card holds the element at its new place, its opaque half now on the right.
        activity.findViewById(ViewIds.saveButton).performClick();
        idle(10);
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(media.file(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)).getPath());
        float quarter = cardWidth / 12f;
        int right = saved.getPixel((int) (cx + dx + quarter), (int) cy);
        int left = saved.getPixel((int) (cx + dx - quarter), (int) cy);
        int before = saved.getPixel((int) (cx - quarter), (int) cy);
        assertTrue("the flipped half is grey", Math.abs(Color.red(right) - 0xd9) < 20 && Math.abs(Color.blue(right) - 0xd9) < 20);
        assertTrue("the other half is the card", left != right);
        assertTrue("the element left its first place", before != right);

        // Selected again, the element is deleted with the top bar's delete button.
        sticker.dispatchTouchEvent(android.view.MotionEvent.obtain(now + 1000, now + 1000, android.view.MotionEvent.ACTION_DOWN, cx + dx, cy, 0));
        sticker.dispatchTouchEvent(android.view.MotionEvent.obtain(now + 1000, now + 1050, android.view.MotionEvent.ACTION_UP, cx + dx, cy, 0));
        idle(2);
        android.view.View delete = activity.findViewById(ViewIds.delete);
        assertTrue(delete.isShown());
        delete.performClick();
        idle(2);
        assertEquals(0, activity.getFrameCard().getChildCount());
    }

    /**
     * Opened over the home screen, the element panel asks it for the material thumbnails, which
     * come from the server and fill the panel's lists; the sticker row's "More stickers" opens the
     * stickers.
     */
    @Test
    public void elementPanelListsFillFromTheServerAndMoreOpensTheCategory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(com.bramerel.collage.photo.grid.MainActivity.class).setup();
        File json = new File(context.getExternalFilesDir("PosterMakeUserJson"), "panel.json");
        try (FileWriter writer = new FileWriter(json)) {
            writer.write("{\"storyRatio\":1.0,\"elements\":[]}");
        }
        Intent open = new Intent(context, SyveLorActivity.class).putExtra("isRecover", true).putExtra("jsonPath", json.getAbsolutePath());
        SyveLorActivity activity = Robolectric.buildActivity(SyveLorActivity.class, open).setup().get();
        idle(6);
        activity.findViewById(ViewIds.addElement).performClick();
        android.view.View stickers = activity.findViewById(com.telvivo.photolib.R.id.sticker_recycler_view);
        for (int i = 0; i < 300 && stickers.getVisibility() != android.view.View.VISIBLE; i++) {
            idle(1);
        }
        assertEquals(android.view.View.VISIBLE, stickers.getVisibility());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(com.telvivo.photolib.R.id.frame_recycler_view).getVisibility());
        assertTrue(new File(context.getExternalFilesDir("MaterialResource"), "thumbnail/Sticker/Art Text/01.png").isFile());

        android.widget.TextView more = activity.findViewById(com.telvivo.photolib.R.id.sticker_more);
        assertEquals("More stickers", more.getText().toString());
        more.performClick();
        assertEquals("Sticker", ((android.widget.TextView) activity.findViewById(com.telvivo.photolib.R.id.material_panel_title)).getText().toString());
    }

    @Test
    public void aFontOnDiskWhoseDownloadEndsAfterTheMaterialAppliesTheTemplateOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        java.nio.file.Files.copy(new File("stubs/standin/server/data/files/posterMake/template_json/frame_templates.zip/frame_templates.json").toPath(),
                new File(context.getExternalFilesDir("templateJson"), "frame_templates.json").toPath());
        // The template's font is already on disk (as a finished write is before its callback
        // runs), its material is not: both are downloaded, and the font's answer is held back.
        java.nio.file.Files.copy(new File("src/main/assets/fonts/Roboto-Regular.ttf").toPath(),
                new File(com.common.code.util.FontDirUtils.getFontDir(context), "Roboto-Regular.ttf").toPath());
        java.util.concurrent.CountDownLatch fontGate = new java.util.concurrent.CountDownLatch(1);
        java.net.ServerSocket relay = fontHoldingRelay(fontGate, ".ttf");
        System.setProperty("poster.hosts", hosts(relay.getLocalPort()));
        try {
            Intent open = new Intent(context, SyveLorActivity.class);
            open.putExtra("position", 0);
            SyveLorActivity activity = Robolectric.buildActivity(SyveLorActivity.class, open).setup().get();
            File material = new File(context.getExternalFilesDir("storyTemplates"), "birthday_blue");
            for (int i = 0; i < 200 && !material.isDirectory(); i++) {
                idle(1);
            }
            idle(4);
            fontGate.countDown();
            for (int i = 0; i < 200 && activity.loadingView.getVisibility() == android.view.View.VISIBLE; i++) {
                idle(1);
            }
            idle(10);
            // Applied once: its picture and its text, not twice over.
            assertEquals(2, activity.getFrameCard().getChildCount());
        } finally {
            System.setProperty("poster.hosts", hosts(port));
            relay.close();
        }
    }

    @Test
    public void aFontDownloadEndingBeforeTheMaterialOfAnUnpackedTemplateAppliesTheTemplateOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        java.nio.file.Files.copy(new File("stubs/standin/server/data/files/posterMake/template_json/frame_templates.zip/frame_templates.json").toPath(),
                new File(context.getExternalFilesDir("templateJson"), "frame_templates.json").toPath());
        // The template's material is unpacked from an earlier opening, its font is not on disk:
        // both are downloaded, and the material's answer is held back until the font is written.
        File material = new File(context.getExternalFilesDir("storyTemplates"), "birthday_blue");
        material.mkdirs();
        java.nio.file.Files.copy(new File("stubs/standin/server/data/files/posterMake/template_json/frame_material/birthday_blue.zip/birthday_blue/picture.png").toPath(),
                new File(material, "picture.png").toPath());
        java.util.concurrent.CountDownLatch zipGate = new java.util.concurrent.CountDownLatch(1);
        java.net.ServerSocket relay = fontHoldingRelay(zipGate, ".zip");
        System.setProperty("poster.hosts", hosts(relay.getLocalPort()));
        try {
            Intent open = new Intent(context, SyveLorActivity.class);
            open.putExtra("position", 0);
            SyveLorActivity activity = Robolectric.buildActivity(SyveLorActivity.class, open).setup().get();
            File font = new File(com.common.code.util.FontDirUtils.getFontDir(context), "Roboto-Regular.ttf");
            for (int i = 0; i < 200 && !font.isFile(); i++) {
                idle(1);
            }
            idle(10);
            zipGate.countDown();
            for (int i = 0; i < 200 && activity.loadingView.getVisibility() == android.view.View.VISIBLE; i++) {
                idle(1);
            }
            idle(10);
            // Applied once: its picture and its text, not twice over.
            assertEquals(2, activity.getFrameCard().getChildCount());
        } finally {
            System.setProperty("poster.hosts", hosts(port));
            relay.close();
        }
    }

    /** The home's Frames tab, its first frame opened in the story editor, and the frame's text chosen by a tap. */
    private static SyveLorActivity openTheFirstFrameAndTapItsText() throws Exception {
        com.bramerel.collage.photo.grid.MainActivity main = Robolectric.buildActivity(com.bramerel.collage.photo.grid.MainActivity.class).setup().get();
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(main.findViewById(poster.maker.art.design.R.id.main_tab_frame));
        androidx.recyclerview.widget.RecyclerView frames = main.findViewById(poster.maker.art.design.R.id.home_frame_list);
        for (int i = 0; i < 200 && frames.getChildCount() == 0; i++) {
            idle(1);
        }
        idle(2);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(frames.getChildAt(0));
        SyveLorActivity activity = Robolectric.buildActivity(SyveLorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 200 && activity.loadingView.getVisibility() == android.view.View.VISIBLE; i++) {
            idle(1);
        }
        idle(4);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.getFrameCard().getChildAt(1));
        idle(4);
        return activity;
    }

    /** Adds the Tag panel's first tag to the frame and opens its Edit panel from the tag bar. */
    private static com.bramerel.syvelor.storylibrary.view.FrameTagView addATagAndEditIt(SyveLorActivity activity) throws Exception {
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(ViewIds.addTag));
        idle(4);
        androidx.recyclerview.widget.RecyclerView tags = activity.findViewById(poster.maker.art.design.R.id.story_tagRecycler);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(tags.findViewHolderForAdapterPosition(0).itemView);
        idle(4);
        com.bramerel.syvelor.storylibrary.view.FrameTagView tag = null;
        for (int i = 0; i < activity.getFrameCard().getChildCount(); i++) {
            if (activity.getFrameCard().getChildAt(i) instanceof com.bramerel.syvelor.storylibrary.view.FrameTagView) {
                tag = (com.bramerel.syvelor.storylibrary.view.FrameTagView) activity.getFrameCard().getChildAt(i);
            }
        }
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(com.telvivo.photolib.ViewIds.TOOLBAR_EDIT));
        idle(10);
        return tag;
    }

    /** A tag added from the Tag panel takes its letter spacing from the Edit Tag panel's Letters bar. */
    @Test
    public void aTagTakesItsLetterSpacingFromTheLettersBar() throws Exception {
        SyveLorActivity activity = openTheFirstFrameAndTapItsText();
        com.bramerel.syvelor.storylibrary.view.FrameTagView tag = addATagAndEditIt(activity);
        float spacing = tag.getLetterSpacing();
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_f_letterSpacingSeekBar));
        idle(1);
        assertTrue(tag.getLetterSpacing() != spacing);
    }

    /**
     * The Edit panel's Size, Letters and Line fields (its Edit cell): with the frame's text chosen,
     * a size typed and the keyboard's Done set the text and move the bar; with a tag chosen, the
     * typed values set the tag the same way, clamped as for a text.
     */
    @Test
    public void aTagTakesItsSizeLettersAndLineFromTheTypedFieldsAsATextDoes() throws Exception {
        SyveLorActivity activity = openTheFirstFrameAndTapItsText();
        com.bramerel.syvelor.storylibrary.view.FrameTextView text = (com.bramerel.syvelor.storylibrary.view.FrameTextView) activity.getFrameCard().getChildAt(1);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(com.telvivo.photolib.ViewIds.ALL_ALIGN));
        idle(10);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_f_textEditButton));
        idle(10);
        android.widget.EditText size = activity.findViewById(poster.maker.art.design.R.id.story_f_fontSizeEdit);
        android.widget.SeekBar sizeBar = activity.findViewById(poster.maker.art.design.R.id.story_f_fontSizeSeekBar);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(size);
        size.setText("40");
        size.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(40f, text.getTextSize(), 0f);
        assertEquals(34, sizeBar.getProgress());

        // The panel's Close, then a tag added and its Edit panel: the same fields.
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_close));
        idle(4);
        com.bramerel.syvelor.storylibrary.view.FrameTagView tag = addATagAndEditIt(activity);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(size);
        size.setText("40");
        size.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(40f, tag.getTextSize(), 0f);
        assertEquals(34, sizeBar.getProgress());
        size.setText("999");
        size.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(260f, tag.getTextSize(), 0f);
        assertEquals(254, sizeBar.getProgress());
        android.widget.EditText letters = activity.findViewById(poster.maker.art.design.R.id.story_f_letterSpacingEdit);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(letters);
        letters.setText("0.5");
        letters.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(0.5f, tag.getLetterSpacing(), 0f);
        assertEquals(700, ((android.widget.SeekBar) activity.findViewById(poster.maker.art.design.R.id.story_f_letterSpacingSeekBar)).getProgress());
        android.widget.EditText line = activity.findViewById(poster.maker.art.design.R.id.story_f_lineSpacingEdit);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(line);
        line.setText("2");
        line.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(2f, tag.getSpacingMult(), 0f);
        assertEquals(15, ((android.widget.SeekBar) activity.findViewById(poster.maker.art.design.R.id.story_f_lineSpacingSeekBar)).getProgress());
    }

    /**
     * The Edit panel's Opacity bar, on its Effect tab: with a tag chosen a drag leaves the tag as it
     * is (a tag has no opacity); with the frame's text chosen it sets the text's alpha.
     */
    @Test
    public void theOpacityBarLeavesATagAsItIsAndSetsTheTextsAlpha() throws Exception {
        SyveLorActivity activity = openTheFirstFrameAndTapItsText();
        com.bramerel.syvelor.storylibrary.view.FrameTextView text = (com.bramerel.syvelor.storylibrary.view.FrameTextView) activity.getFrameCard().getChildAt(1);
        android.view.View tag = addATagAndEditIt(activity);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_f_tabEffect));
        idle(4);
        Bitmap before = com.bramerel.clipboard.ClipboardActivityTest.draw(tag);
        android.widget.SeekBar bar = activity.findViewById(poster.maker.art.design.R.id.story_f_transparencySeekBar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        com.telvivo.photolib.collage.PuzzleActivityTest.drag(activity.getWindow().getDecorView(), at[0] + bar.getPaddingLeft() + track * 128f / 255f, at[1] + bar.getHeight() / 2f, 0, 0);
        idle(4);
        assertTrue("the tag is as it was", com.bramerel.clipboard.ClipboardActivityTest.draw(tag).sameAs(before));

        // The panel's Close, then the text tapped and its bar's Color: the same bar on the Effect tab.
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_close));
        idle(4);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(text);
        idle(4);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(com.telvivo.photolib.ViewIds.ALL_UNGROUP));
        idle(10);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_f_tabEffect));
        idle(4);
        assertEquals(255, text.getTransparency());
        com.telvivo.photolib.collage.PuzzleActivityTest.drag(activity.getWindow().getDecorView(), at[0] + bar.getPaddingLeft() + track * 128f / 255f, at[1] + bar.getHeight() / 2f, 0, 0);
        idle(4);
        android.widget.EditText value = activity.findViewById(poster.maker.art.design.R.id.story_f_transparencyEdit);
        assertEquals(value.getText().toString(), "" + text.getTransparency());
        assertTrue(text.getTransparency() + "", Math.abs(text.getTransparency() - 128) <= 2);
    }

    /**
     * The frame's text at an opacity of 0, then given a white shadow and no outline: only the
     * shadow shows, no black copy of the letters.
     */
    @Test
    public void aShadowWithNoOutlineLeavesAClearTextClear() throws Exception {
        SyveLorActivity activity = openTheFirstFrameAndTapItsText();
        com.bramerel.syvelor.storylibrary.view.FrameTextView text = (com.bramerel.syvelor.storylibrary.view.FrameTextView) activity.getFrameCard().getChildAt(1);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(com.telvivo.photolib.ViewIds.ALL_UNGROUP));
        idle(10);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_f_tabEffect));
        idle(4);
        android.widget.EditText value = activity.findViewById(poster.maker.art.design.R.id.story_f_transparencyEdit);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(value);
        value.setText("0");
        value.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(0, text.getTransparency());
        Bitmap clear = com.bramerel.clipboard.ClipboardActivityTest.draw(text);

        androidx.recyclerview.widget.RecyclerView shadows = activity.findViewById(poster.maker.art.design.R.id.story_f_shadowColorList);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(shadows.findViewHolderForAdapterPosition(1).itemView.findViewById(com.telvivo.photolib.R.id.colorItemCircle));
        idle(1);
        assertEquals("#ffffff", text.getShadowColor());
        Bitmap shadowed = com.bramerel.clipboard.ClipboardActivityTest.draw(text);
        assertFalse("the shadow shows", shadowed.sameAs(clear));
        assertEquals(0, com.bramerel.clipboard.ClipboardActivityTest.count(shadowed, Color.BLACK));
    }

    /**
     * A frame from the home's Frames tab: its text, chosen by a tap, takes a colour, a font, a shadow
     * and a size from the font panel's Text, Font and Effect tabs; with the text still chosen, the
     * Element tab adds an element.
     */
    @Test
    public void fontPanelTabsRestyleTheChosenTextAndTheElementTabStillAddsAnElement() throws Exception {
        SyveLorActivity activity = openTheFirstFrameAndTapItsText();
        com.bramerel.syvelor.storylibrary.view.FrameTextView text = (com.bramerel.syvelor.storylibrary.view.FrameTextView) activity.getFrameCard().getChildAt(1);
        // The text bar's Color button opens the font panel on its Text tab, at the colours.
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(com.telvivo.photolib.ViewIds.ALL_UNGROUP));
        idle(10);
        androidx.recyclerview.widget.RecyclerView colours = activity.findViewById(poster.maker.art.design.R.id.story_f_colorGridList);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(colours.findViewHolderForAdapterPosition(9).itemView.findViewById(com.telvivo.photolib.ViewIds.imageId));
        idle(1);
        assertEquals(Color.parseColor("#F63A39"), text.getFontColor());

        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_f_tabFont));
        idle(4);
        androidx.recyclerview.widget.RecyclerView fonts = activity.findViewById(poster.maker.art.design.R.id.story_f_fontList);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(fonts.findViewHolderForAdapterPosition(1).itemView);
        idle(1);
        assertEquals("fonts/PlayfairDisplaySC-Regular.otf", text.getFontPath());

        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_f_tabEffect));
        idle(4);
        androidx.recyclerview.widget.RecyclerView shadows = activity.findViewById(poster.maker.art.design.R.id.story_f_shadowColorList);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(shadows.findViewHolderForAdapterPosition(2).itemView.findViewById(com.telvivo.photolib.R.id.colorItemCircle));
        idle(1);
        assertEquals("#000000", text.getShadowColor());

        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_f_tabMain));
        idle(1);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_f_textEditButton));
        idle(10);
        float size = text.getTextSize();
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_f_fontSizeSeekBar));
        android.widget.EditText sizeField = activity.findViewById(poster.maker.art.design.R.id.story_f_fontSizeEdit);
        assertTrue(text.getTextSize() != size);
        assertEquals(Integer.parseInt(sizeField.getText().toString()), (int) text.getTextSize());

        // The panel closes; the text stays chosen with its bar, and the Element tab shows beside it.
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(ViewIds.panelConfirm));
        idle(10);
        tapElementAndItsFirstItem(activity);
    }

    /**
     * A frame from the home's Frames tab, its text chosen: the text bar's Color opens the font
     * panel's colours, whose cell colours the text, and its Format opens the format cells, whose
     * Bold makes it bold.
     */
    @Test
    public void theTextBarsColorAndFormatOpenTheColoursAndTheFormat() throws Exception {
        SyveLorActivity activity = openTheFirstFrameAndTapItsText();
        com.bramerel.syvelor.storylibrary.view.FrameTextView text = (com.bramerel.syvelor.storylibrary.view.FrameTextView) activity.getFrameCard().getChildAt(1);
        android.widget.TextView color = activity.findViewById(com.telvivo.photolib.ViewIds.ALL_UNGROUP);
        assertEquals("Color", color.getText().toString());
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(color);
        idle(10);
        assertTrue("Color opened the colours", activity.findViewById(poster.maker.art.design.R.id.story_f_fillPanel).isShown());
        androidx.recyclerview.widget.RecyclerView colours = activity.findViewById(poster.maker.art.design.R.id.story_f_colorGridList);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(colours.findViewHolderForAdapterPosition(9).itemView.findViewById(com.telvivo.photolib.ViewIds.imageId));
        idle(1);
        assertEquals(Color.parseColor("#F63A39"), text.getFontColor());
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(ViewIds.panelConfirm));
        idle(10);

        android.widget.TextView format = activity.findViewById(com.telvivo.photolib.ViewIds.ALL_GROUP);
        assertEquals("Format", format.getText().toString());
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(format);
        idle(10);
        assertTrue("Format opened the format cells", activity.findViewById(poster.maker.art.design.R.id.story_f_tagPanel).isShown());
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_f_bold));
        idle(1);
        assertTrue(text.isBold());
    }

    /** The bar's Element tab, then its panel's first element, swiped up into sight and tapped; it lands on the card as its third view. */
    private static com.bramerel.syvelor.storylibrary.view.StoryStickerView tapElementAndItsFirstItem(SyveLorActivity activity) throws Exception {
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(ViewIds.addElement));
        androidx.recyclerview.widget.RecyclerView stickers = activity.findViewById(com.telvivo.photolib.R.id.sticker_recycler_view);
        for (int i = 0; i < 300 && !(stickers.isShown() && stickers.getChildCount() > 0); i++) {
            idle(1);
        }
        assertTrue("the element panel opened", stickers.isShown());
        idle(4);
        android.view.View window = activity.getWindow().getDecorView();
        android.view.View first = stickers.getChildAt(0).findViewById(com.telvivo.photolib.R.id.item_image);
        int[] at = new int[2];
        first.getLocationInWindow(at);
        for (int i = 0; i < 5 && at[1] + first.getHeight() > window.getHeight(); i++) {
            com.telvivo.photolib.collage.PuzzleActivityTest.drag(window, window.getWidth() / 2f, window.getHeight() - 40, 0, -120);
            idle(4);
            first.getLocationInWindow(at);
        }
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(first);
        for (int i = 0; i < 200 && activity.getFrameCard().getChildCount() < 3; i++) {
            idle(1);
        }
        assertTrue(activity.getFrameCard().getChildAt(2) instanceof com.bramerel.syvelor.storylibrary.view.StoryStickerView);
        return (com.bramerel.syvelor.storylibrary.view.StoryStickerView) activity.getFrameCard().getChildAt(2);
    }

    @Test
    public void aPickFromThePictureAfterTheStylePanelWasClosedOnceIsTakenByTheTickBesideTheCancel() throws Exception {
        SyveLorActivity activity = openTheFirstFrameAndTapItsText();
        com.bramerel.syvelor.storylibrary.view.FrameTextView text = (com.bramerel.syvelor.storylibrary.view.FrameTextView) activity.getFrameCard().getChildAt(1);
        // The Style panel is opened and closed once with its tick, then opened again at its colours.
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(com.telvivo.photolib.ViewIds.ALL_UNGROUP));
        idle(10);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(ViewIds.panelConfirm));
        idle(10);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(com.telvivo.photolib.ViewIds.ALL_UNGROUP));
        idle(10);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(poster.maker.art.design.R.id.story_f_styleButton));
        idle(4);
        androidx.recyclerview.widget.RecyclerView colours = activity.findViewById(poster.maker.art.design.R.id.story_f_colorGridList);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(colours.findViewHolderForAdapterPosition(1).itemView.findViewById(com.telvivo.photolib.ViewIds.imageId));
        idle(6);

        // A finger on the card picks its colour; the cancel stands clear of the Close, and the tick takes the pick.
        android.view.View window = activity.getWindow().getDecorView();
        Bitmap drawn = com.bramerel.clipboard.ClipboardActivityTest.draw(window);
        int[] at = new int[2];
        activity.getFrameCard().getLocationInWindow(at);
        com.telvivo.photolib.collage.PuzzleActivityTest.drag(window, at[0] + 20, at[1] + 20, 5, 5);
        idle(6);
        android.view.View close = activity.findViewById(ViewIds.close);
        android.view.View cancel = activity.findViewById(ViewIds.absorbClose);
        int[] closeAt = new int[2];
        int[] cancelAt = new int[2];
        close.getLocationInWindow(closeAt);
        cancel.getLocationInWindow(cancelAt);
        assertTrue(cancel.isShown() && cancelAt[0] >= closeAt[0] + close.getWidth());
        assertTrue("the cancel shows no word", wordShows(window, "Cancel"));
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(ViewIds.panelConfirm));
        idle(10);
        assertFalse("the word Cancel stays with no cancel", wordShows(window, "Cancel"));
        assertEquals(drawn.getPixel(at[0] + 25, at[1] + 25), text.getFontColor());
        assertFalse(activity.fragmentPanel.isShown());
    }

    /**
     * A frame from the home's Frames tab and an element from its Element panel: the element's colour chip
     * shows whole above the Text / Tag / Element bar, a tap on it opens the colour panel, and the red
     * chosen there lands on the element on the card and on its chip.
     */
    @Test
    public void anElementsColourChipShowsAboveTheBarAndTheColourItOpensLandsOnTheElement() throws Exception {
        SyveLorActivity activity = openTheFirstFrameAndTapItsText();
        tapElementAndItsFirstItem(activity);
        idle(10);
        com.telvivo.photolib.collage.PuzzleActivityTest.frame(activity, 100);
        androidx.recyclerview.widget.RecyclerView chips = activity.findViewById(com.telvivo.photolib.R.id.gradient_recycler);
        android.view.View chip = chips.getChildAt(0).findViewById(com.telvivo.photolib.R.id.gradientColorCard);
        int[] at = new int[2];
        int[] bar = new int[2];
        chip.getLocationInWindow(at);
        activity.findViewById(poster.maker.art.design.R.id.story_bottomBar).getLocationInWindow(bar);
        assertTrue("the chip shows whole above the bar", chip.isShown() && chip.getHeight() > 0 && at[1] + chip.getHeight() <= bar[1]);

        com.telvivo.photolib.collage.PuzzleActivityTest.tap(chip);
        idle(10);
        assertEquals("Color", ((android.widget.TextView) activity.findViewById(ViewIds.panelTitle)).getText().toString());
        androidx.recyclerview.widget.RecyclerView colours = activity.findViewById(com.telvivo.photolib.ViewIds.color_list);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(colours.findViewHolderForAdapterPosition(9).itemView.findViewById(com.telvivo.photolib.ViewIds.colorSwatch));
        idle(4);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(ViewIds.panelConfirm));
        idle(10);

        android.view.View window = activity.getWindow().getDecorView();
        Bitmap drawn = com.bramerel.clipboard.ClipboardActivityTest.draw(window);
        int red = Color.parseColor("#F63A39");
        int[] card = new int[2];
        activity.getFrameCard().getLocationInWindow(card);
        assertEquals(red, drawn.getPixel(card[0] + activity.getFrameCard().getWidth() / 2, card[1] + activity.getFrameCard().getHeight() / 2));
        chip.getLocationInWindow(at);
        assertEquals(red, drawn.getPixel(at[0] + chip.getWidth() / 2, at[1] + chip.getHeight() / 2));
    }

    /**
     * A saved frame holding a plain sticker, opened as the Mine tab opens it: the sticker's Color
     * keeps it drawn, the Opacity bar at 128 draws it at half alpha, and a colour from the picker
     * tints it.
     */
    @Test
    public void aPlainStickersColorPanelTakesOpacityFromTheBarAndColourFromThePicker() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A saved frame as saveTemplateJson writes it: an empty dark photo frame over the card and,
        // on it, a plain sticker at the top-left 100 x 100 px, saved white as a plain sticker is.
        float[] identity = new float[9];
        new Matrix().getValues(identity);
        Bitmap art = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        JsonObject sticker = new JsonObject();
        sticker.addProperty("isMirror", false);
        sticker.add("stickerMatrix", values(identity));
        sticker.addProperty("type", "StoryStickerView");
        sticker.addProperty("stickerPath", savePng(context, "sticker.png", art));
        sticker.addProperty("color", Color.WHITE);
        File json = savedFrame(context, "plain.json", photoFrame(context, 300, Color.BLACK, ""), sticker);
        Intent open = new Intent(context, SyveLorActivity.class).putExtra("isRecover", true)
                .putExtra("jsonPath", json.getAbsolutePath()).putExtra("packageName", "plain");
        SyveLorActivity activity = Robolectric.buildActivity(SyveLorActivity.class, open).setup().get();
        idle(10);
        android.view.View window = activity.getWindow().getDecorView();
        int[] card = new int[2];
        activity.getFrameCard().getLocationInWindow(card);
        com.telvivo.photolib.collage.PuzzleActivityTest.drag(window, card[0] + 50, card[1] + 20, 0, 0);
        idle(4);

        // The tapped sticker's bar: Color opens the panel, and the sticker stays white over the black frame.
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(com.telvivo.photolib.ViewIds.menu_flip_all_button));
        idle(10);
        assertEquals(Color.WHITE, stickerPixel(activity));

        // The Opacity bar tapped at 128: the value shows 128 and the sticker is half white.
        android.view.View panel = com.telvivo.photolib.collage.PuzzleActivityPanelsTest.panel(activity, com.telvivo.photolib.collage.editor.StickerTransparencyFragment.class);
        android.widget.SeekBar bar = panel.findViewById(com.telvivo.photolib.ViewIds.transparencySeekBar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        com.telvivo.photolib.collage.PuzzleActivityTest.drag(window, at[0] + bar.getPaddingLeft() + track * 128f / 255f, at[1] + bar.getHeight() / 2f, 0, 0);
        idle(4);
        assertEquals("128", ((android.widget.TextView) panel.findViewById(com.telvivo.photolib.ViewIds.transparencyValue)).getText().toString());
        int half = stickerPixel(activity);
        assertTrue(Integer.toHexString(half), Math.abs(Color.red(half) - 128) < 8 && Color.red(half) == Color.blue(half));

        // The colour grid's first cell opens the picker; a tap on it tints the sticker its colour.
        androidx.recyclerview.widget.RecyclerView grid = panel.findViewById(com.telvivo.photolib.ViewIds.colorRecycler);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(grid.findViewHolderForAdapterPosition(0).itemView);
        idle(4);
        android.view.View picker = panel.findViewById(com.telvivo.photolib.ViewIds.colorPickerView);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(picker);
        idle(4);
        int picked = Color.parseColor(((android.widget.TextView) panel.findViewById(com.telvivo.photolib.ViewIds.hexText)).getText().toString());
        int tinted = stickerPixel(activity);
        assertTrue(Integer.toHexString(picked) + " " + Integer.toHexString(tinted), picked != Color.WHITE && Math.abs(Color.red(tinted) - Color.red(picked) / 2) < 8 && Math.abs(Color.green(tinted) - Color.green(picked) / 2) < 8 && Math.abs(Color.blue(tinted) - Color.blue(picked) / 2) < 8);
    }

    /**
     * A saved frame holding a plain sticker, opened as the Mine tab opens it: after its Color panel
     * was opened and closed with the tick, the bar's Replace (the story editor has no panel to
     * replace a plain sticker) leaves the panel closed; it brought back the Color panel.
     */
    @Test
    public void aPlainStickersReplaceBringsBackNoPanelShownBefore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        float[] identity = new float[9];
        new Matrix().getValues(identity);
        JsonObject sticker = new JsonObject();
        sticker.addProperty("isMirror", false);
        sticker.add("stickerMatrix", values(identity));
        sticker.addProperty("type", "StoryStickerView");
        sticker.addProperty("stickerPath", savePng(context, "sticker.png", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        sticker.addProperty("color", Color.WHITE);
        File json = savedFrame(context, "plain.json", sticker);
        Intent open = new Intent(context, SyveLorActivity.class).putExtra("isRecover", true)
                .putExtra("jsonPath", json.getAbsolutePath()).putExtra("packageName", "plain");
        SyveLorActivity activity = Robolectric.buildActivity(SyveLorActivity.class, open).setup().visible().get();
        idle(10);
        int[] card = new int[2];
        activity.getFrameCard().getLocationInWindow(card);
        com.telvivo.photolib.collage.PuzzleActivityTest.drag(activity.getWindow().getDecorView(), card[0] + 50, card[1] + 20, 0, 0);
        idle(4);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(com.telvivo.photolib.ViewIds.menu_flip_all_button));
        idle(10);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(ViewIds.panelConfirm));
        idle(10);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(com.telvivo.photolib.ViewIds.menu_replace_button));
        idle(10);
        assertFalse("the Color panel came back", activity.fragmentPanel.isShown());
        assertTrue(activity.findViewById(com.telvivo.photolib.ViewIds.menu_replace_button).isShown());
    }

    /** The window's pixel 50 px right and 20 px down into the card, where the plain sticker lies on it. */
    private static int stickerPixel(SyveLorActivity activity) {
        int[] card = new int[2];
        activity.getFrameCard().getLocationInWindow(card);
        return com.bramerel.clipboard.ClipboardActivityTest.draw(activity.getWindow().getDecorView()).getPixel(card[0] + 50, card[1] + 20);
    }

    /** Whether a view with this word shows in the window (a word left beside a hidden control counts). */
    public static boolean wordShows(android.view.View window, String word) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        window.findViewsWithText(found, word, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View v : found) if (v.isShown()) return true;
        return false;
    }

    /**
     * A frame from the home's Frames tab gets an element from the Element tab; its colour chip opens
     * the colour panel, whose pick from the picture takes the colour under the finger: a finger on
     * the grey margin above the card, not the card 48 px lower (the title bar's height).
     */
    @Test
    public void anElementsPickFromThePictureTakesTheColourUnderTheFinger() throws Exception {
        SyveLorActivity activity = openTheFirstFrameAndTapItsText();
        com.bramerel.syvelor.storylibrary.view.StoryStickerView element = tapElementAndItsFirstItem(activity);
        idle(4);
        android.view.View window = activity.getWindow().getDecorView();
        Bitmap drawn = com.bramerel.clipboard.ClipboardActivityTest.draw(window);
        int[] card = new int[2];
        activity.getFrameCard().getLocationInWindow(card);
        int x = window.getWidth() / 2;
        int y = card[1] - 4;
        assertTrue("the margin differs from the card below it", drawn.getPixel(x, y) != drawn.getPixel(x, y + 48));

        // The element's colour chip opens its colour panel; the grid's second cell picks from the picture.
        androidx.recyclerview.widget.RecyclerView chips = activity.findViewById(com.telvivo.photolib.R.id.gradient_recycler);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(chips.getChildAt(0));
        idle(6);
        android.view.View grid = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.telvivo.photolib.collage.editor.TransparencyFragment && f.isVisible()) {
                grid = f.getView().findViewById(com.telvivo.photolib.ViewIds.color_list);
            }
        }
        assertTrue("the chip opened the colour panel", grid != null);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(((androidx.recyclerview.widget.RecyclerView) grid).findViewHolderForAdapterPosition(1).itemView);
        idle(6);
        com.telvivo.photolib.collage.PuzzleActivityTest.drag(window, x, y, 0, 0);
        idle(2);
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(ViewIds.absorbOk));
        idle(4);
        assertEquals(Integer.toHexString(drawn.getPixel(x, y)), Integer.toHexString((Integer) element.getColorIntList().get(0)));
    }
}
