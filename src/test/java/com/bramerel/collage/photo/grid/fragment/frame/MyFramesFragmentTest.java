package com.bramerel.collage.photo.grid.fragment.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RadioGroup;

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

    @Test
    public void savedFrameBroadcastAddsTheFrameWhichOpensInTheEditor() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((RadioGroup) main.findViewById(R.id.main_mine_group)).check(R.id.main_mine_frames);
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.main_tab_mine);
        shadowOf(Looper.getMainLooper()).idle();

        // What the frame editor leaves behind when it saves: the frame json and its thumbnail.
        File json = new File(main.getExternalFilesDir("PosterMakeUserJson"), "123.json");
        try (FileWriter writer = new FileWriter(json)) {
            writer.write("{\"storyRatio\":0.5625,\"elements\":[]}");
        }
        File thumb = new File(main.getExternalFilesDir("designThumbnail"), "123");
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent saved = new Intent("receiver_my_frame").setPackage(main.getPackageName());
        saved.putExtra("jsonPath", json.getAbsolutePath());
        saved.putExtra("thumbPath", thumb.getAbsolutePath());
        saved.putExtra("storyRatio", 0.5625f);
        saved.putExtra("resourceName", "123");
        main.sendBroadcast(saved);
        shadowOf(Looper.getMainLooper()).idle();
        // The editor closes and the home screen comes back.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = main.findViewById(R.id.my_frame_list);
        assertEquals(1, list.getAdapter().getItemCount());
        String stored = main.getSharedPreferences("SCanvas", 0).getString("MyFrames", "");
        assertTrue(stored, stored.contains("123.json"));

        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my_frame_preview).performClick();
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
        assertEquals(2, list.getAdapter().getItemCount());

        // More -> Delete on the copy (now first): its json goes, the list and the prefs keep the original.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        Thread.sleep(1600);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my_frame_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        stored = main.getSharedPreferences("SCanvas", 0).getString("MyFrames", "");
        assertTrue(stored, stored.contains("123.json"));
        File[] jsons = main.getExternalFilesDir("PosterMakeUserJson").listFiles();
        assertEquals(1, jsons.length);
        assertEquals("123.json", jsons[0].getName());
    }
}
