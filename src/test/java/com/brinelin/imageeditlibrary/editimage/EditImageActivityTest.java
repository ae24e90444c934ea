package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.MediaStore;

import com.base.common.ShareActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter3;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerDatabase;
import com.bumptech.glide.Glide;
import com.image.singleselector.FakeMediaStore;
import com.jalrevik.SaveCutoutTask;
import com.telvivo.photolib.collage.PuzzleActivityTest;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo editor, opened as the gallery and the photo pickers open it (EditImageActivity.launch). */
@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {

    /**
     * The test media store with files behind its rows: a row with _data opens that file, a row the
     * app inserted by name and folder opens <storage>/<folder>/<name>. MediaStoreHelper asks for the id under a
     * blank column name (a hidden string of the first commit, kept blank); this store answers that
     * column with the row id, as the system store answers "_id".
     */
    public static class PhotoMediaStore extends FakeMediaStore {
        /** As the system's store, a row saved by name and folder gets its _data path. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            if (values.containsKey("relative_path") && values.containsKey("_display_name")) {
                File dir = Environment.getExternalStoragePublicDirectory(values.getAsString("relative_path"));
                dir.mkdirs();
                row.put("_data", new File(dir, values.getAsString("_display_name")).getPath());
            }
            return super.insert(uri, row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.getPathSegments().contains("thumbnails")) {
                // No thumbnails are made (Glide then reads the photo itself).
                return new MatrixCursor(new String[]{"_data"});
            }
            if (projection == null || projection.length != 1 || !projection[0].isEmpty()) {
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
            }
            MatrixCursor ids = new MatrixCursor(projection);
            Cursor rows = super.query(uri, new String[]{"_id"}, selection, selectionArgs, sortOrder);
            while (rows.moveToNext()) {
                ids.addRow(new Object[]{rows.getLong(0)});
            }
            rows.close();
            return ids;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            long id = ContentUris.parseId(uri);
            for (ContentValues row : rows(uri)) {
                if (row.getAsLong("_id") == id) {
                    // Robolectric's getExternalStoragePublicDirectory makes a folder of the path
                    // the app names; the system's store keeps the file there.
                    if (file(row).isDirectory()) file(row).delete();
                    return ParcelFileDescriptor.open(file(row), ParcelFileDescriptor.parseMode(mode.isEmpty() ? "r" : mode));
                }
            }
            throw new FileNotFoundException(uri.toString());
        }

        public File file(ContentValues row) {
            String data = row.getAsString("_data");
            return data != null ? new File(data)
                    : new File(RuntimeEnvironment.getApplication().getCacheDir(), "media_" + row.getAsLong("_id"));
        }
    }

    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Idles the main looper and draws the window into a bitmap, as a device draws a frame, rounds times. */
    public static void frames(Activity activity, int rounds) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < rounds; i++) {
            idle(1);
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** A 200x100 photo, red on the left half and blue on the right, written as a PNG. */
    /** Saves through the title text and the save dialog's confirm; the photo saved into DCIM/Camera, null if none. */
    public static Bitmap saveAndReadBack(EditImageActivity activity, PhotoMediaStore media) throws InterruptedException {
        activity.titleTextView.performClick();
        idle(5);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.confirm_button).performClick();
        idle(60);
        ContentValues row = null;
        for (ContentValues r : media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            if ("DCIM/Camera".equals(r.getAsString("relative_path"))) row = r;
        }
        return row == null ? null : BitmapFactory.decodeFile(media.file(row).getPath());
    }

    public static File writePhoto(String name) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int y = 0; y < 100; y++) {
            for (int x = 100; x < 200; x++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts the editor with the Intent that EditImageActivity.launch sends for the caller. */
    public static ActivityController<EditImageActivity> launch(String path) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditImageActivity.launch(caller, path, "", 2, "single_image_to_edit");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<EditImageActivity> controller = Robolectric.buildActivity(EditImageActivity.class, intent).setup();
        idle(20);
        return controller;
    }

    private static boolean reddish(int c) {
        return Color.red(c) > 150 && Color.blue(c) < 100;
    }

    private static boolean bluish(int c) {
        return Color.blue(c) > 150 && Color.red(c) < 100;
    }

    @Test
    public void opensRotatesSavesAndShares() throws Exception {
        // Glide keeps the content resolver of the test that first used it; the share screen reads
        // this test's media store.
        Glide.tearDown();
        PhotoMediaStore media = Robolectric.setupContentProvider(PhotoMediaStore.class, "media");
        EditImageActivity activity = launch(writePhoto("photo.png").getPath()).get();
        assertNotNull(activity.sourceBitmap);
        assertTrue(activity.sourceBitmap.getWidth() > activity.sourceBitmap.getHeight());

        // Tool menu: rotate, one quarter turn, then the page bar's apply button.
        activity.findViewById(R.id.rotate_item_layout).performClick();
        idle(10);
        activity.findViewById(ViewIds.rotate_left).performClick();
        idle(20);
        PuzzleActivityTest.tap(activity.applyButton);
        idle(20);
        Bitmap rotated = activity.sourceBitmap;
        assertTrue("a quarter turn makes the photo portrait", rotated.getHeight() > rotated.getWidth());

        // The title text is the save control; the first save shows SavePathDialog (size, format).
        activity.titleTextView.performClick();
        idle(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(ViewIds.confirm_button).performClick();
        idle(60);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("extra_output").contains("DCIM/Camera"));
        ContentValues row = null;
        for (ContentValues r : media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            if ("DCIM/Camera".equals(r.getAsString("relative_path"))) row = r;
        }
        assertNotNull("the image is saved through MediaStore into DCIM/Camera", row);
        Bitmap saved = BitmapFactory.decodeFile(media.file(row).getPath());
        assertNotNull(saved);
        assertTurned(saved);

        // The share screen is handed the saved file and shows it.
        String output = next.getStringExtra("extra_output");
        assertEquals(row.getAsString("_data"), output);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        ImageView preview = share.findViewById(ViewIds.preview_image);
        for (int i = 0; i < 40 && preview.getDrawable() == null; i++) {
            idle(1);
        }
        assertTurned(((BitmapDrawable) preview.getDrawable()).getBitmap());

        // Leaving the editor hands the saved file back (the gallery viewer shows edit_save_path).
        activity.onBackPressed();
        idle(5);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogConfirm).performClick();
        idle(5);
        assertEquals(17, shadowOf(activity).getResultCode());
        String result = PreferenceManager.getDefaultSharedPreferences(activity).getString("edit_save_path", null);
        assertEquals(output, result);
        assertTurned(BitmapFactory.decodeFile(result));
    }

    /** The page bar's apply picture shows with its word once the page has a turn to apply, and both go when it is applied. */
    @Test
    public void applyShowsAndLeavesWithItsWord() throws Exception {
        Robolectric.setupContentProvider(PhotoMediaStore.class, "media");
        EditImageActivity activity = launch(writePhoto("photo.png").getPath()).get();
        TextView word = (TextView) ((ViewGroup) activity.applyButton.getParent()).getChildAt(1);
        assertEquals("Apply", word.getText().toString());

        PuzzleActivityTest.tap(activity.findViewById(R.id.rotate_item_layout));
        frames(activity, 10);
        assertFalse("the word Apply shows with no picture", word.isShown());
        PuzzleActivityTest.tap(activity.findViewById(ViewIds.rotate_left));
        frames(activity, 10);
        assertTrue(activity.applyButton.isShown() && word.isShown());
        PuzzleActivityTest.tap(activity.applyButton);
        frames(activity, 10);
        assertFalse(activity.applyButton.isShown());
        assertFalse("the word Apply shows with no picture", word.isShown());
    }

    /** After a rotation the shown tool menu, not a detached copy, opens its tools: a quarter turn is applied and saved. */
    @Test
    public void aToolOpensAndSavesAfterTheEditorTurned() throws Exception {
        Glide.tearDown();
        PhotoMediaStore media = Robolectric.setupContentProvider(PhotoMediaStore.class, "media");
        ActivityController<EditImageActivity> controller = launch(writePhoto("photo.png").getPath());
        controller.recreate();
        idle(20);
        EditImageActivity activity = controller.get();
        activity.findViewById(R.id.rotate_item_layout).performClick();
        idle(10);
        View left = activity.findViewById(ViewIds.rotate_left);
        assertNotNull("the rotate page opens", left);
        left.performClick();
        idle(20);
        PuzzleActivityTest.tap(activity.applyButton);
        idle(20);
        assertTurned(saveAndReadBack(activity, media));
    }

    /** Portrait, red above blue or blue above red. */
    private static void assertTurned(Bitmap b) {
        assertTrue(b.getHeight() > b.getWidth());
        int top = b.getPixel(b.getWidth() / 2, b.getHeight() / 4);
        int bottom = b.getPixel(b.getWidth() / 2, b.getHeight() * 3 / 4);
        assertTrue((reddish(top) && bluish(bottom)) || (bluish(top) && reddish(bottom)));
    }

    public static RecyclerView findList(View view, Class<?> adapterType) {
        if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i), adapterType);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> rows(SQLiteDatabase db) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = db.query("sticker_table", new String[]{"sticker_path_name"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) paths.add(cursor.getString(0));
        cursor.close();
        return paths;
    }

    /** What the cut-out page leaves when it saves: its file path and the exit flag; then the editor resumes. */
    private static String returnFromCutOut(ActivityController<EditImageActivity> controller, String name, int color) throws Exception {
        Bitmap cutOut = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            cutOut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause();
        SaveCutoutTask.savePath = file.getPath();
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putBoolean("is_exit_cutout_activity", true).commit();
        controller.resume();
        idle(20);
        return file.getPath();
    }

    /** The sticker page's recent stickers (SQLite): each cut-out is kept once, newest first, and a long press deletes it. */
    @Test
    public void recentStickersKeepEachCutOutOnceAndDelete() throws Exception {
        Robolectric.setupContentProvider(PhotoMediaStore.class, "media");
        ActivityController<EditImageActivity> controller = launch(writePhoto("photo.png").getPath());
        EditImageActivity activity = controller.get();
        SQLiteDatabase db = StickerDatabase.getInstance(activity).getWritableDatabase();
        // The store is one instance per process; an earlier test may have left rows.
        db.delete("sticker_table", null, null);

        activity.findViewById(R.id.sticker_item_layout).performClick();
        idle(10);
        assertEquals(1, activity.stickerMode);

        String first = returnFromCutOut(controller, "cut1.png", Color.GREEN);
        String second = returnFromCutOut(controller, "cut2.png", Color.YELLOW);
        assertEquals(Arrays.asList(first, second), rows(db));
        assertEquals(2, activity.stickerView.getStickerCount());
        View pages = activity.findViewById(ViewIds.vp_stickers);
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1200);
        RecyclerView grid = findList(pages, StickerAdapter3.class);
        assertNotNull(grid);
        StickerAdapter3 adapter = (StickerAdapter3) grid.getAdapter();
        assertEquals(Arrays.asList("", second, first), adapter.paths);

        // The "Recent" tab reads the store again.
        RecyclerView tabs = activity.findViewById(ViewIds.recycler3_view);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 1080, 200);
        tabs.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.pathImage).performClick();
        idle(5);
        assertEquals(Arrays.asList("", second, first), adapter.paths);

        // Long press on the older one, then delete in the dialog.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1200);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(2);
        ((StickerAdapter3.StickerViewHolder) holder).itemImage.performLongClick();
        idle(2);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.deleteButton).performClick();
        idle(2);
        assertEquals(Arrays.asList(second), rows(db));
        assertEquals(Arrays.asList("", second), adapter.paths);
    }

    /** A caller with no path starts nothing; a path whose file is gone opens no photo, and its save fails without a share screen. */
    @Test
    public void emptyOrMissingPhotoPath() throws Exception {
        PhotoMediaStore media = Robolectric.setupContentProvider(PhotoMediaStore.class, "media");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditImageActivity.launch(caller, "", "", 2, "single_image_to_edit");
        assertNull(shadowOf(caller).getNextStartedActivity());
        assertEquals(caller.getString(StringRes.image_path_empty), ShadowToast.getTextOfLatestToast());

        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        EditImageActivity activity = launch(gone.getPath()).get();
        assertNull(activity.sourceBitmap);
        assertEquals(activity.getString(StringRes.preview_degraded), ShadowToast.getTextOfLatestToast());

        activity.titleTextView.performClick();
        idle(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(ViewIds.confirm_button).performClick();
        idle(20);
        assertEquals(activity.getString(StringRes.save_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing is saved: no row went into a gallery folder (Robolectric's decodeFile leaves an
        // empty file at a missing path, so the load's media lookup may add a row without one).
        for (ContentValues row : media.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            assertNull(row.getAsString("relative_path"));
        }
    }

    /** Another app's files, as a content Uri of its own provider: a name and the bytes, no path. */
    public static class SharingAppFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A photo shared from another app (ACTION_SEND with a content Uri) opens in the editor. */
    @Test
    public void opensAnImageSharedFromAnotherApp() throws Exception {
        Robolectric.setupContentProvider(PhotoMediaStore.class, "media");
        Robolectric.setupContentProvider(SharingAppFiles.class, "com.example.gallery.files");
        File photo = writePhoto("shared.png");
        assertTrue(photo.renameTo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.png")));

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery.files/shared.png"));
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0);
        ResolveInfo target = null;
        for (ResolveInfo info : targets) {
            if (EditImageActivity.class.getName().equals(info.activityInfo.name)) target = info;
        }
        assertNotNull("the editor offers itself for a shared image", target);
        send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        EditImageActivity activity = Robolectric.buildActivity(EditImageActivity.class, send).setup().get();
        idle(20);

        Bitmap opened = activity.sourceBitmap;
        assertNotNull(opened);
        assertTrue(opened.getWidth() > opened.getHeight());
        assertTrue(reddish(opened.getPixel(opened.getWidth() / 4, opened.getHeight() / 2)));
        assertTrue(bluish(opened.getPixel(opened.getWidth() * 3 / 4, opened.getHeight() / 2)));
    }
}
