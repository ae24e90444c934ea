/*
 * Robolectric tests of the frames list on MainActivity's Mine tab. The helper homeWithSavedFrame
 * builds the home screen and selects the Mine tab with its frames list. It then writes a frame
 * json and a JPEG thumbnail under the app's external files, sends the "receiver_my_frame"
 * broadcast and pauses and resumes the activity. Each test then works on row 0 through its preview
 * or its More dialog. Results are read from started intents, the "MyFrames" string in the
 * "SCanvas" preferences, files on disk and files the server stores. The server is started once per
 * class, and AppSettings.mode is reset to 1 after every test.
 */
package com.bramerel.collage.photo.grid.fragment.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RadioGroup;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.bramerel.collage.photo.grid.SearchActivity;
import com.bramerel.collage.photo.grid.home.MyDesignFragmentTest;
import com.telvivo.photolib.util.AppSettings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import standin.server.StandInServer;
import standin.server.StandInHosts;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.photo.grid.MainActivity;
import com.bramerel.syvelor.storylibrary.activity.SyveLorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import poster.maker.art.design.R;

/** The Mine tab's frames: a frame the editor saved comes into the list and opens again in it. */
@RunWith(RobolectricTestRunner.class)
public class MyFramesFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // StandInServer.start gets 0 and its returned port goes to StandInHosts.pointAt, so no
        // port number is fixed in the test.
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once after the last test of the class, so the next test class can start its own
        // server.
        StandInServer.stop();
    }

    @After
    public void resetUserMode() {
        // MainActivity loads the stored user mode into this static.
        AppSettings.mode = 1;
    }

    /** The home screen on the Mine tab's frames, with the frame 123 saved as the frame editor saves it. */
    private static MainActivity homeWithSavedFrame() throws Exception {
        // Same setup with no recreate; the first, third and fourth tests use this.
        return homeWithSavedFrame(false);
    }

    /** As above; turned: the home screen is first recreated, as on a screen rotation. */
    private static MainActivity homeWithSavedFrame(boolean turned) throws Exception {
        // Robolectric's setup() drives the activity through create, start and resume, so its views
        // exist before the radio groups are looked up.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        if (turned) {
            // recreate() tears the activity down and builds a new instance, so controller.get()
            // must be called after it to get the live one.
            controller.recreate();
        }
        MainActivity main = controller.get();
        ((RadioGroup) main.findViewById(R.id.main_mine_group)).check(R.id.main_mine_frames);
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.main_tab_mine);
        // Runs the tasks the tab switch posted to the main looper, so the frames fragment is in
        // place before the broadcast arrives.
        shadowOf(Looper.getMainLooper()).idle();

        // What the frame editor leaves behind when it saves: the frame json and its thumbnail.
        File json = new File(main.getExternalFilesDir("PosterMakeUserJson"), "123.json");
        try (FileWriter writer = new FileWriter(json)) {
            // A storyRatio of 0.5625 is 9/16, the same value sent as the float extra below.
            writer.write("{\"storyRatio\":0.5625,\"elements\":[]}");
        }
        File thumb = new File(main.getExternalFilesDir("designThumbnail"), "123");
        // 90x160 is also 9:16. The share test later checks width 90 and the green at (45, 80), the
        // bitmap's centre.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            // Quality 90 JPEG is lossy, which is why the share test only checks that green is
            // above 200 rather than exactly 255.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // setPackage keeps the broadcast inside the app, and "123" in resourceName matches the
        // file names written above.
        Intent saved = new Intent("receiver_my_frame").setPackage(main.getPackageName());
        saved.putExtra("jsonPath", json.getAbsolutePath());
        saved.putExtra("thumbPath", thumb.getAbsolutePath());
        saved.putExtra("storyRatio", 0.5625f);
        saved.putExtra("resourceName", "123");
        main.sendBroadcast(saved);
        // Broadcasts reach their receivers on the main looper, so nothing is added to the list
        // until this idle runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The editor closes and the home screen comes back.
        controller.pause().resume();
        // Lets any work posted during resume finish before the caller reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void savedFrameBroadcastAddsTheFrameWhichOpensInTheEditor() throws Exception {
        MainActivity main = homeWithSavedFrame();
        File json = new File(main.getExternalFilesDir("PosterMakeUserJson"), "123.json");
        RecyclerView list = main.findViewById(R.id.my_frame_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // Mode 0 is MODE_PRIVATE. The stored list is read as a raw string, so a contains check on
        // the file name is enough to show the frame was saved.
        String stored = main.getSharedPreferences("SCanvas", 0).getString("MyFrames", "");
        assertTrue(stored, stored.contains("123.json"));

        // findViewHolderForAdapterPosition returns null for rows not yet laid out. A plain 1080
        // has no MeasureSpec mode bits, so it reads as UNSPECIFIED with size 1080.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my_frame_preview).performClick();
        // getNextStartedActivity takes the oldest unread started intent, so each call sees a new
        // launch.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SyveLorActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isRecover", false));
        assertEquals(json.getAbsolutePath(), open.getStringExtra("jsonPath"));
        assertEquals("123", open.getStringExtra("packageName"));

        // More -> Copy: a second frame with its own json file of the same content.
        Thread.sleep(1600); // taps within 1.5 s of the last one are ignored
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my_frame_edit).performClick();
        Dialog moreDialog = ShadowDialog.getLatestDialog();
        moreDialog.findViewById(R.id.edit_copy).performClick();
        // Copy updates the adapter at once, with no looper idle needed before the count.
        assertEquals(2, list.getAdapter().getItemCount());

        // More -> Delete on the copy (now first): its json goes, the list and the prefs keep the original.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        Thread.sleep(1600);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my_frame_edit).performClick();
        // The first click opens the delete confirmation, and the second confirms it in that newest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        stored = main.getSharedPreferences("SCanvas", 0).getString("MyFrames", "");
        assertTrue(stored, stored.contains("123.json"));
        File[] jsons = main.getExternalFilesDir("PosterMakeUserJson").listFiles();
        // Only the original json is left in the folder, which shows the copy had its own file and
        // that deleting removed just that file.
        assertEquals(1, jsons.length);
        assertEquals("123.json", jsons[0].getName());
    }

    /** After a rotation the shown frames list, not a detached copy, takes the frame the editor saved. */
    @Test
    public void aFrameSavedAfterTheHomeScreenTurnedIsListedAndStored() throws Exception {
        MainActivity main = homeWithSavedFrame(true);
        RecyclerView list = main.findViewById(R.id.my_frame_list);
        // Same checks as the start of the first test, but here the broadcast reached the recreated
        // activity.
        assertEquals(1, list.getAdapter().getItemCount());
        String stored = main.getSharedPreferences("SCanvas", 0).getString("MyFrames", "");
        assertTrue(stored, stored.contains("123.json"));
    }

    @Test
    public void shareSendsTheFrameThumbnailAsAJpegInTheGallery() throws Exception {
        // The store answers the blank id column with the row id, as EditImageActivityTest's does.
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        MainActivity main = homeWithSavedFrame();
        RecyclerView list = main.findViewById(R.id.my_frame_list);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my_frame_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_share).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The first row in the images table is the one the share inserted.
        ContentValues row = media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).get(0);
        // The shared stream is the images content URI with that row's _id appended.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getAsLong("_id")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("DCIM/ShareMine", row.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH));
        // The file is found in the public DCIM/ShareMine folder under the row's display name, and
        // its content is compared with the thumbnail written in the helper.
        Bitmap shared = BitmapFactory.decodeFile(new File(Environment.getExternalStoragePublicDirectory("DCIM/ShareMine"),
                row.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME)).getPath());
        assertEquals(90, shared.getWidth());
        assertTrue(Color.green(shared.getPixel(45, 80)) > 200);
    }

    @Test
    public void designerModeTakesTheThemeFromTheSearchAndUploadsTheFrame() throws Exception {
        // Usermode 0 is stored before the activity starts, so MainActivity reads it at creation;
        // the @After reset restores the static afterwards.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("usermode", 0).apply();
        MainActivity main = homeWithSavedFrame();
        // The frame's package zip, as the frame editor's save leaves it.
        try (FileWriter writer = new FileWriter(new File(main.getExternalFilesDir("storyTemplates"), "123.zip"))) {
            // The text "zip" is compared byte for byte with the uploaded copy at the end.
            writer.write("zip");
        }
        RecyclerView list = main.findViewById(R.id.my_frame_list);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my_frame_edit).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // In this mode the More dialog hides Share.
        assertEquals(View.GONE, more.findViewById(R.id.edit_share).getVisibility());

        // Add tag: the search screen in tag mode; its result 886 comes back through the home screen as the theme.
        more.findViewById(R.id.design_add_tag_tv).performClick();
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // 102 is the request code the home screen starts the search with.
        assertEquals(102, search.requestCode);
        // Delivers result code 886 with tag "Birthday" to the activity, as if SearchActivity had
        // finished.
        shadowOf(main).receiveResult(search.intent, 886, new Intent().putExtra("tag", "Birthday"));
        shadowOf(Looper.getMainLooper()).idle();

        // The server keeps uploads in a folder named after the upload endpoint.
        File folder = new File(StandInServer.uploadDir(), "api_postermake_ui_upload_frame.php");
        // Earlier uploads are removed so the files checked below can only come from this run.
        File[] old = folder.listFiles();
        if (old != null) {
            for (File f : old) f.delete();
        }
        more.findViewById(R.id.design_upload).performClick();
        File landed = new File(folder, "123.json");
        // The upload runs off the main thread, so each of up to 100 rounds sleeps 50 ms of real
        // time and advances the looper 50 ms, about 5 s in all, until the dialog closes.
        for (int i = 0; i < 100 && more.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse("the upload is announced and the menu closes", more.isShowing());
        assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream().anyMatch(sent -> "is_upload_frame_finish".equals(sent.getAction())));
        String text = new String(Files.readAllBytes(landed.toPath()), StandardCharsets.UTF_8);
        // The theme chosen in the search, "Birthday", is written into the uploaded json.
        assertTrue(text, text.contains("\"theme\":\"Birthday\""));
        assertEquals("zip", new String(Files.readAllBytes(new File(folder, "123.zip").toPath()), StandardCharsets.UTF_8));
        // The thumbnail goes up as 123.jpg, and its width of 90 ties it to the bitmap from the
        // helper.
        assertEquals(90, BitmapFactory.decodeFile(new File(folder, "123.jpg").getPath()).getWidth());
    }
}
