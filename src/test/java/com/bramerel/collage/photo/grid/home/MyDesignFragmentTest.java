/*
 * Drives MainActivity under Robolectric through the life of a saved poster draft. Each test writes
 * the files the editor would leave, sends the receiver_my_design broadcast and waits for the list
 * to come back. It then clicks cards and menu items and checks the started intents, the files on
 * disk and the SCanvas preference. saveDraft ends in waitForList, and list and item measure and
 * lay out the RecyclerView by hand so view holders exist before a test reads them. A server
 * started once for the class receives designer-mode uploads. resetUserMode puts the static user
 * mode back after each test, because every test shares that static.
 */
package com.bramerel.collage.photo.grid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.EditImageActivityTest;
import com.bramerel.collage.photo.grid.MainActivity;
import com.bramerel.collage.photo.grid.SearchActivity;
import com.image.singleselector.FakeMediaStore;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.view.NewUserCustomActivity;
import com.telvivo.photolib.util.AppSettings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import standin.server.StandInServer;
import standin.server.StandInHosts;

import poster.maker.art.design.R;

/** The Mine tab's poster drafts: a draft the collage editor saved is listed, opens, and is renamed, copied, deleted, shared. */
@RunWith(RobolectricTestRunner.class)
public class MyDesignFragmentTest {

    /** The test media store, which keeps each row's bytes at <relative path>/<name> in public storage, as the system's does. */
    public static class GalleryMediaStore extends FakeMediaStore {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The code maps id n to list index n-1, so a uri ending in /1 reads the first row; an
            // id with no row makes get throw rather than open anything.
            ContentValues row = rows(uri).get((int) ContentUris.parseId(uri) - 1);
            // The folder comes from the row's RELATIVE_PATH (DCIM/ShareMine in the share test) and
            // the file name from its DISPLAY_NAME.
            File dir = Environment.getExternalStoragePublicDirectory(row.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH));
            File file = new File(dir, row.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
            // Robolectric's getExternalStoragePublicDirectory makes each path it is asked for as a
            // folder (the system's makes none), so the app's look-up of the file left one here.
            file.delete();
            // Makes sure the parent folder exists after the delete so the open below can create
            // the file there.
            dir.mkdirs();
            // parseMode turns a mode string such as "w" into flags that include create, so the
            // app's write lands in the file the share test later decodes.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    // The designer mode's uploads go to the stand-in server.
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick any free port; pointAt must run before any activity uploads
        // so the app's requests reach this port.
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        // Runs once, after every test in the class has finished.
        StandInServer.stop();
    }

    /**
     * Runs after each test, so the designer-mode test's stored usermode 0 does not carry into
     * later tests through AppSettings.mode.
     */
    @After
    public void resetUserMode() {
        // MainActivity loads the stored user mode into this static.
        AppSettings.mode = 1;
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock; delayed posts
        // such as the card's 0.4 s bounce still need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the collage editor leaves when it saves a draft (PuzzleActivity.SaveDraftTask): the draft
     * json as TemplateExporter.writeDraftJson lays it out, the canvas thumbnail JPEG, and the
     * receiver_my_design broadcast of AfterSave. Returns the json path.
     */
    private static String saveDraft(MainActivity main, String thumbPath, String json, boolean fromMyDesign) throws Exception {
        // Uses the Custom flag, for which the list shows the size as 1200px × 800px.
        return saveDraft(main, thumbPath, json, fromMyDesign, "Custom");
    }

    private static String saveDraft(MainActivity main, String thumbPath, String json, boolean fromMyDesign, String flag) throws Exception {
        // A null path makes a new file under PosterMakeUserJson whose name ends in the current
        // time, so separate calls normally get separate names; a given path is overwritten, as
        // when the editor saves a reopened draft.
        if (json == null) {
            json = main.getExternalFilesDir("PosterMakeUserJson").getAbsoluteFile() + File.separator + "new_1700000000000" + System.currentTimeMillis() + ".json";
        }
        try (FileWriter writer = new FileWriter(json)) {
            // A minimal draft with one empty page and new_draft set; the copy test compares its
            // byte length.
            writer.write("{\"page\":[{\"templateName\":\"new_1700000000000\",\"elements\":[],\"dynamics\":[]}],\"new_draft\":true}");
        }
        // A 120 x 80 solid red thumbnail, so later checks can recognise it by its width of 120 and
        // a red pixel.
        Bitmap thumb = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(thumbPath)) {
            // JPEG at quality 90 is lossy, so the share test checks colour channels with a margin
            // rather than an exact value.
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // setPackage limits delivery to the app's own receivers; the extras are the ones the
        // editor sends.
        Intent intent = new Intent("receiver_my_design").setPackage(main.getPackageName());
        intent.putExtra("filename", json);
        intent.putExtra("flag", flag);
        // A width of 1200 and a height of 800 give the ratio 1.5 below; the editor intent later
        // carries them back as custom_size_width and custom_size_height.
        intent.putExtra("width", 1200f);
        intent.putExtra("height", 800f);
        intent.putExtra("ratio", 1.5f);
        intent.putExtra("isFromMyDesign", fromMyDesign);
        intent.putExtra("share", false);
        intent.putExtra("picturePath", thumbPath);
        // Only the save of a reopened draft carries position 0, the slot of the card it was opened
        // from; the first test checks that the count then stays at 1.
        if (fromMyDesign) {
            intent.putExtra("position", 0);
        }
        main.sendBroadcast(intent);
        // Returns once the list is shown again or after about 5 s, so callers can read the list at
        // once.
        waitForList(main);
        return json;
    }

    // The fragment hides the lists, stores the draft from a worker thread after 0.5 s, then shows
    // the lists again from the main looper.
    private static void waitForList(MainActivity main) throws InterruptedException {
        // The first idle delivers the broadcast, which starts the hide-and-store sequence
        // described above.
        idle();
        // Up to 100 rounds, each with 50 ms of real sleep for the worker thread and 50 ms of
        // looper time for the delayed post. If the view never shows, the loop just ends and the
        // caller's assertions fail.
        for (int i = 0; i < 100 && main.findViewById(R.id.scroll_design).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static RecyclerView list(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rl_mydesign);
        // Robolectric lays nothing out on its own, so the list is measured at 1080 wide and up to
        // 1920 high and then placed by hand; without this, findViewHolderForAdapterPosition finds
        // no holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    private static View item(MainActivity main, int position) {
        // A position with no laid-out holder makes this throw NullPointerException instead of
        // returning null.
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String stored(MainActivity main) {
        // The SCanvas preference file's SCanvas key holds the stored drafts as one string; null
        // means nothing is stored, as after the last delete.
        return main.getSharedPreferences("SCanvas", 0).getString("SCanvas", null);
    }

    @Test
    public void savedDraftIsListedAndOpensInTheEditorAndSavesBackInPlace() throws Exception {
        // setup takes the activity through create, start and resume before any draft is sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String thumb = main.getExternalFilesDir("designThumbnail").getAbsolutePath() + File.separator + "1700000000001.jpg";
        String json = saveDraft(main, thumb, null, false);

        // Saving a draft switches the home screen to the Mine tab.
        assertEquals(R.id.main_tab_mine, ((RadioGroup) main.findViewById(R.id.main_tab_group)).getCheckedRadioButtonId());
        assertEquals(1, list(main).getAdapter().getItemCount());
        // The create-a-poster card is hidden while any draft is listed.
        assertEquals(View.GONE, main.findViewById(R.id.create_new_poster).getVisibility());
        // The first draft gets the default name Design - 1.
        assertEquals("Design - 1", ((TextView) item(main, 0).findViewById(R.id.poster_name_tv)).getText().toString());
        assertEquals("1200px × 800px", ((TextView) item(main, 0).findViewById(R.id.size_ratio_tv)).getText().toString());
        // The message argument prints the stored string if the check fails.
        assertTrue(stored(main), stored(main).contains(json));

        // A tap bounces the card for 0.4 s, then opens the draft in the collage editor.
        item(main, 0).findViewById(R.id.layout).performClick();
        // 600 ms covers the 0.4 s bounce with margin before the editor is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(json, open.getStringExtra("filename"));
        assertEquals("Custom", open.getStringExtra("flag"));
        assertTrue(open.getBooleanExtra("isRecovering", false));
        assertTrue(open.getBooleanExtra("isFromMyDesign", false));
        assertEquals(0, open.getIntExtra("position", -1));
        // The thumbnail path returns to the editor as previewImage_url, and the size and ratio
        // match the broadcast's extras.
        assertEquals(thumb, open.getStringExtra("previewImage_url"));
        assertEquals(1.5f, open.getFloatExtra("ratio", 0), 0);
        assertEquals(1200f, open.getFloatExtra("custom_size_width", 0), 0);
        assertEquals(800f, open.getFloatExtra("custom_size_height", 0), 0);

        // The editor saves the reopened draft over its own thumbnail: the entry is replaced, not added.
        saveDraft(main, thumb, json, true);
        assertEquals(1, list(main).getAdapter().getItemCount());
        // The name survives the re-save, so the replaced entry keeps its title.
        assertEquals("Design - 1", ((TextView) item(main, 0).findViewById(R.id.poster_name_tv)).getText().toString());
    }

    @Test
    public void draftWithAnEmptySortStillOpensAndShowsItsMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String thumb = main.getExternalFilesDir("designThumbnail").getAbsolutePath() + File.separator + "1700000000005.jpg";
        // An empty flag is the edge case here: the size label falls back to ? × ?, yet the menu
        // and the card must still work.
        String json = saveDraft(main, thumb, null, false, "");
        assertEquals("? × ?", ((TextView) item(main, 0).findViewById(R.id.size_ratio_tv)).getText().toString());

        item(main, 0).findViewById(R.id.design_edit).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // Checking for null first makes a missing menu fail the assertion rather than throw
        // NullPointerException.
        assertTrue("the menu opens", more != null && more.isShowing());
        more.dismiss();
        item(main, 0).findViewById(R.id.layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(json, open.getStringExtra("filename"));
    }

    @Test
    public void renameCopyAndDeleteChangeTheListTheFilesAndThePrefs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String thumb = main.getExternalFilesDir("designThumbnail").getAbsolutePath() + File.separator + "1700000000002.jpg";
        String json = saveDraft(main, thumb, null, false);

        // More -> Rename.
        item(main, 0).findViewById(R.id.design_edit).performClick();
        // The menu dialog is fetched once; later design_edit clicks in this test work through the
        // same dialog's views.
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        more.findViewById(R.id.edit_rename).performClick();
        EditText name = more.findViewById(R.id.rename_mine_et);
        // The rename box is filled with the current name.
        assertEquals("Design - 1", name.getText().toString());
        name.setText("Summer sale");
        more.findViewById(R.id.confirm_rename_tv).performClick();
        // Runs the posted refresh so the card shows the new name.
        idle();
        assertEquals("Summer sale", ((TextView) item(main, 0).findViewById(R.id.poster_name_tv)).getText().toString());

        // More -> Copy: a second draft at the top with its own json and thumbnail of the same content.
        item(main, 0).findViewById(R.id.design_edit).performClick();
        more.findViewById(R.id.edit_copy).performClick();
        idle();
        // The copy goes to the top, so position 0 is now the copy, and it carries the renamed
        // title.
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals("Summer sale", ((TextView) item(main, 0).findViewById(R.id.poster_name_tv)).getText().toString());
        assertEquals("1200px × 800px", ((TextView) item(main, 0).findViewById(R.id.size_ratio_tv)).getText().toString());
        File[] jsons = main.getExternalFilesDir("PosterMakeUserJson").listFiles();
        assertEquals(2, jsons.length);
        // listFiles gives no fixed order, so the copy is whichever of the two files is not the
        // original.
        File copyJson = jsons[0].getAbsolutePath().equals(json) ? jsons[1] : jsons[0];
        // Equal byte lengths show that the copy holds the same json as the original.
        assertEquals(new File(json).length(), copyJson.length());
        // The copy's thumbnail shares its json's base name: .../PosterMakeUserJson/X.json maps to
        // .../designThumbnail/X, with no extension.
        String copyThumb = copyJson.getAbsolutePath().replace("PosterMakeUserJson", "designThumbnail").replace(".json", "");
        // A width of 120 shows that the copied thumbnail decodes as the saved red image.
        assertEquals(120, BitmapFactory.decodeFile(copyThumb).getWidth());

        // More -> Edit on the copy opens it as the original opens, with the canvas size of a custom draft.
        item(main, 0).findViewById(R.id.design_edit).performClick();
        more.findViewById(R.id.edit_edit).performClick();
        // Edit in the menu starts the editor straight away, with no bounce delay, so no idleFor
        // comes before this read.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(copyJson.getAbsolutePath(), open.getStringExtra("filename"));
        assertEquals(1200f, open.getFloatExtra("custom_size_width", 0), 0);
        assertEquals(800f, open.getFloatExtra("custom_size_height", 0), 0);

        // More -> Delete on the copy: its json goes; the list and the prefs keep the renamed original.
        item(main, 0).findViewById(R.id.design_edit).performClick();
        more.findViewById(R.id.edit_delete).performClick();
        // Delete opens a confirm dialog; its delete button removes the entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        idle();
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertFalse(copyJson.exists());
        assertTrue(new File(json).exists());
        // The stored list must keep the new name and the original's path and lose the copy's file
        // name.
        assertTrue(stored(main), stored(main).contains("Summer sale") && stored(main).contains(json) && !stored(main).contains(copyJson.getName()));

        // Deleting the last draft clears the stored list and shows the create-a-poster card again,
        // which opens the canvas screen.
        item(main, 0).findViewById(R.id.design_edit).performClick();
        more.findViewById(R.id.edit_delete).performClick();
        // Cancel in the confirm dialog must leave the draft in place, which is checked before the
        // real delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(1, list(main).getAdapter().getItemCount());
        // Delete is clicked again on the same menu, and this time it is confirmed.
        more.findViewById(R.id.edit_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        idle();
        assertEquals(0, list(main).getAdapter().getItemCount());
        assertFalse(new File(json).exists());
        // With no drafts left, the key is removed rather than set to an empty list.
        assertNull(stored(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.create_new_poster).getVisibility());
        main.findViewById(R.id.tv_create).performClick();
        // The create card opens NewUserCustomActivity.
        assertEquals(NewUserCustomActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsTheThumbnailAsAJpegInTheGallery() throws Exception {
        // The store answers the blank id column with the row id, as EditImageActivityTest's does.
        EditImageActivityTest.PhotoMediaStore media = Robolectric.setupContentProvider(EditImageActivityTest.PhotoMediaStore.class, "media");
        // The media provider is registered before the activity is built, so the app's gallery
        // insert reaches it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String thumb = main.getExternalFilesDir("designThumbnail").getAbsolutePath() + File.separator + "1700000000003.jpg";
        saveDraft(main, thumb, null, false);

        item(main, 0).findViewById(R.id.design_edit).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.edit_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);

        // The shared image is the draft's thumbnail, written as a JPEG to DCIM/ShareMine.
        ContentValues row = media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).get(0);
        // The stream is the images collection uri with the row's _id appended, so the intent
        // points at the inserted row.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getAsLong("_id")), stream);
        assertEquals("DCIM/ShareMine", row.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH));
        // Reads the written image back from DCIM/ShareMine under the row's display name.
        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/ShareMine"),
                row.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        Bitmap bitmap = BitmapFactory.decodeFile(shared.getPath());
        assertEquals(120, bitmap.getWidth());
        // (60, 40) is the centre of the 120 x 80 thumbnail; red above 200 and green below 60 allow
        // for JPEG loss.
        int pixel = bitmap.getPixel(60, 40);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    @Test
    public void designerModeTagsAnExportedDesignThroughTheSearchAndUploadsIt() throws Exception {
        // usermode 0 is stored before the activity is built so MainActivity starts in designer
        // mode; resetUserMode sets the static back afterwards.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("usermode", 0).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // What the editor's template export leaves (TemplateExporter.exportPosterZip): json and zip under
        // one random name, the thumbnail, and the receiver_my_design broadcast with share set.
        String json = main.getExternalFilesDir("PosterMakeUserJson").getAbsolutePath() + File.separator + "81234.json";
        try (FileWriter writer = new FileWriter(json)) {
            writer.write("{\"page\":[{\"templateName\":\"81234\",\"elements\":[]}],\"resourceName\":\"81234.zip\"}");
        }
        // The zip goes in the tempates folder under the json's resourceName; its body is the text
        // "zip" so the uploaded copy can be compared exactly.
        try (FileWriter writer = new FileWriter(new File(main.getExternalFilesDir("tempates"), "81234.zip"))) {
            writer.write("zip");
        }
        String thumb = main.getExternalFilesDir("designThumbnail").getAbsolutePath() + File.separator + "1700000000004.jpg";
        // A 60 x 60 thumbnail sets this upload apart from the 120-wide drafts.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent saved = new Intent("receiver_my_design").setPackage(main.getPackageName());
        saved.putExtra("filename", json);
        saved.putExtra("flag", "Instagram Post");
        saved.putExtra("ratio", 1f);
        saved.putExtra("isFromMyDesign", false);
        // With share set, the design also appears in the share_mydesign list, which is checked
        // below.
        saved.putExtra("share", true);
        saved.putExtra("picturePath", thumb);
        main.sendBroadcast(saved);
        waitForList(main);
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.share_mydesign)).getAdapter().getItemCount());

        // The designer's menu: tags and upload instead of rename, edit, copy and share.
        item(main, 0).findViewById(R.id.design_edit).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // In designer mode, rename is hidden and the tag section is shown.
        assertEquals(View.GONE, more.findViewById(R.id.edit_rename).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.design_modify_tag).getVisibility());

        // Add tag: the search screen in tag mode; its result 886 comes back through the home screen.
        more.findViewById(R.id.design_add_tag_tv).performClick();
        // Tag mode is asked for with isGraspTag and request code 101.
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertTrue(search.intent.getBooleanExtra("isGraspTag", false));
        assertEquals(101, search.requestCode);
        // The returned intent carries the tag "sale".
        shadowOf(main).receiveResult(search.intent, 886, new Intent().putExtra("tag", "sale"));
        idle();
        // The one tag now appears in the menu's tag list.
        assertEquals(1, ((RecyclerView) more.findViewById(R.id.design_tag_list)).getAdapter().getItemCount());

        // Upload: the tag goes into the json, which lands on the server with the thumbnail and the zip.
        File folder = new File(StandInServer.uploadDir(), "api_upload.php");
        // Clears earlier uploads so the files read below come from this run; listFiles gives null
        // when the folder does not exist yet.
        File[] old = folder.listFiles();
        if (old != null) {
            for (File f : old) f.delete();
        }
        more.findViewById(R.id.design_upload).performClick();
        // Waits up to about 5 s for the upload worker; the menu closes once it is done.
        for (int i = 0; i < 100 && more.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse("the upload is announced and the menu closes", more.isShowing());
        // The app broadcasts is_upload_finish when the upload completes.
        assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream().anyMatch(sent -> "is_upload_finish".equals(sent.getAction())));
        // The server keeps each uploaded part under its own file name in the api_upload.php
        // folder.
        String landed = new String(Files.readAllBytes(new File(folder, "81234.json").toPath()), StandardCharsets.UTF_8);
        // The uploaded json gained the chosen tag as a tag field.
        assertTrue(landed, landed.contains("\"tag\":\"sale\""));
        assertEquals("zip", new String(Files.readAllBytes(new File(folder, "81234.zip").toPath()), StandardCharsets.UTF_8));
        assertEquals(60, BitmapFactory.decodeFile(new File(folder, "81234.jpg").getPath()).getWidth());
    }
}
