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

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty("poster.hosts", "*.example=127.0.0.1:" + port + ",203.0.113.10=127.0.0.1:" + port + ",pixabay.com=127.0.0.1:" + port);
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

    @Test
    public void savedFrameTakesPickedPhotoAndSavesTheCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileMediaStore media = Robolectric.setupContentProvider(FileMediaStore.class, "media");
        // A saved frame as saveTemplateJson writes it: one empty photo frame whose shape covers
        // the top-left 100 x 100 px of the card.
        Bitmap profile = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        profile.eraseColor(Color.WHITE);
        float[] identity = new float[9];
        new Matrix().getValues(identity);
        JsonObject photoFrame = new JsonObject();
        photoFrame.addProperty("type", "FramePhotoView");
        photoFrame.addProperty("isCustomized", false);
        photoFrame.addProperty("randomColor", Color.LTGRAY);
        photoFrame.addProperty("photoPath", "");
        photoFrame.add("matrixValues", values(identity));
        photoFrame.addProperty("profilePath", savePng(context, "profile.png", profile));
        photoFrame.add("profileValues", values(identity));
        JsonArray elements = new JsonArray();
        elements.add(photoFrame);
        JsonObject frame = new JsonObject();
        frame.addProperty("storyRatio", 1.0f);
        frame.add("elements", elements);
        File json = new File(context.getExternalFilesDir("PosterMakeUserJson"), "frame.json");
        try (FileWriter writer = new FileWriter(json)) {
            writer.write(frame.toString());
        }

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
    public void serverTemplateOpensWithItsPictureAndTextAndAProTemplateIsNotSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileMediaStore media = Robolectric.setupContentProvider(FileMediaStore.class, "media");
        // frame_templates.json as the Frames tab unpacks it from the server.
        java.nio.file.Files.copy(new File("stubs/standin/server/data/files/posterMake/template_json/frame_templates.zip/frame_templates.json").toPath(),
                new File(context.getExternalFilesDir("templateJson"), "frame_templates.json").toPath());
        Intent open = new Intent(context, SyveLorActivity.class);
        open.putExtra("position", 0);
        open.putExtra("isPro", true);
        SyveLorActivity activity = Robolectric.buildActivity(SyveLorActivity.class, open).setup().get();
        for (int i = 0; i < 200 && activity.loadingView.getVisibility() == android.view.View.VISIBLE; i++) {
            idle(1);
        }
        idle(4);
        // The template's material zip and font came from the server: its picture and its text.
        assertTrue(activity.getFrameCard().getChildAt(0) instanceof com.bramerel.syvelor.storylibrary.view.PictureView);
        assertEquals("Birthday", ((com.bramerel.syvelor.storylibrary.view.FrameTextView) activity.getFrameCard().getChildAt(1)).getContent());
        assertTrue(new File(context.getExternalFilesDir("storyTemplates"), "birthday_blue/picture.png").isFile());

        // The store answers unpaid: saving a PRO template opens the payment page and writes nothing.
        activity.findViewById(ViewIds.saveButton).performClick();
        idle(4);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.telvivo.photolib.collage.payment.NewPayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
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
        // The text bar (text options) is shown for the new text; its style button opens the font
        // editor's style page for it.
        android.view.View styleButton = activity.findViewById(com.telvivo.photolib.ViewIds.ALL_GROUP);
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
}
