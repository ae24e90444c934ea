/*
 * Robolectric tests of the frame designer started at ratio 1.0. The first test checks that the
 * card fits the window and adds a photo slot from the album picker's result. It then locks the
 * slot from the layer list, saves through the options dialog, reads the "receiver_my_frame"
 * broadcast for the json, thumbnail and zip it names, and reopens that json in the frame editor to
 * give the slot a new photo. The second test checks that a photo slot added after a shape hides
 * the shape's colour toolbar. Both tests wait with `idle`, which alternates real sleeps with
 * looper time so that work on other threads and the callbacks it posts back both progress.
 */
package com.bramerel.syvelor.storylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.bramerel.syvelor.storylibrary.view.DesignPictureView;
import com.bramerel.syvelor.storylibrary.view.FramePhotoView;
import com.common.code.util.FileTextUtils;
import com.image.singleselector.ImageProductionActivity;
import com.story.frame.design.StoryViewIds;
import com.telvivo.photolib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The frame designer as the Frames tab's "+" opens it: a photo slot from the album, then the save
 * writes the frame (json, material zip, thumbnail) and tells the Mine tab, which opens it again.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignSyveLorActivityTest {

    private static void idle(int rounds) throws InterruptedException {
        // One round is 50 ms of real time plus 50 ms of looper time, so `idle(4)` lets roughly 200
        // ms pass on each clock.
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void designedFrameWithPhotoSlotIsSavedAndSentToTheMineTab() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent start = new Intent(context, DesignSyveLorActivity.class).putExtra("ratio", 1.0f);
        DesignSyveLorActivity activity = Robolectric.buildActivity(DesignSyveLorActivity.class, start).setup().get();
        idle(4);
        // The screen shows the card whole; the panels open while in use.
        android.view.ViewGroup card = activity.findViewById(StoryViewIds.syveLorCard);
        int[] at = new int[2];
        card.getLocationInWindow(at);
        assertTrue(card.isShown() && card.getHeight() > 0);
        // The card's bottom edge must lie within the decor view, so the whole card is visible
        // without scrolling.
        assertTrue(at[1] + card.getHeight() <= activity.getWindow().getDecorView().getHeight());

        activity.findViewById(StoryViewIds.addDiyPictureButton).performClick();
        // The picker request is passed back to `receiveResult` so that the result is matched to
        // it.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageProductionActivity.class.getName(), pick.getComponent().getClassName());
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File photoFile = new File(context.getFilesDir(), "slot.png");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked photo returns as a file path in the "path" extra, and the file holds a 60 ×
        // 60 blue PNG.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", photoFile.getAbsolutePath()));
        idle(2);
        // A new slot is added last, so it is the card's final child.
        assertTrue(card.getChildAt(card.getChildCount() - 1) instanceof DesignPictureView);

        // The layer list shows the slot; its lock button locks the element, so the save keeps it locked.
        activity.findViewById(StoryViewIds.layerButton).performClick();
        androidx.recyclerview.widget.RecyclerView layers = activity.findViewById(StoryViewIds.layerList);
        assertTrue(layers.isShown());
        // Measuring and laying the list out by hand makes it bind its rows; otherwise
        // `findViewHolderForAdapterPosition` could find no holder.
        layers.measure(1080, 1920);
        layers.layout(0, 0, 1080, 1920);
        assertEquals(1, layers.getAdapter().getItemCount());
        layers.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.layerItemLock).performClick();
        // A locked element shows as a disabled child of the card.
        assertTrue(!card.getChildAt(card.getChildCount() - 1).isEnabled());

        activity.findViewById(StoryViewIds.saveButton).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(ViewIds.saveOptionConfirm).performClick();
        idle(4);
        assertTrue(activity.isFinishing());

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent saved = null;
        // If the action was sent more than once, the last broadcast is kept.
        for (Intent intent : sent) {
            if ("receiver_my_frame".equals(intent.getAction())) {
                saved = intent;
            }
        }
        // The ratio extra from the start Intent comes back unchanged, and a delta of 0 requires
        // exact equality.
        assertEquals(1.0f, saved.getFloatExtra("storyRatio", 0f), 0f);
        String json = FileTextUtils.readText(saved.getStringExtra("jsonPath"));
        assertTrue(json, json.contains("\"type\":\"FramePhoto\""));
        assertTrue(new File(saved.getStringExtra("thumbPath")).isFile());
        String name = saved.getStringExtra("resourceName");
        // The zip is named by `resourceName` and sits in the external "storyTemplates" folder.
        assertTrue(new File(context.getExternalFilesDir("storyTemplates"), name + ".zip").isFile());

        // The Mine tab opens it again in the frame editor: the slot is there and takes a new photo.
        Intent reopen = new Intent(context, SyveLorActivity.class).putExtra("isRecover", true)
                .putExtra("jsonPath", saved.getStringExtra("jsonPath")).putExtra("packageName", name);
        SyveLorActivity editor = Robolectric.buildActivity(SyveLorActivity.class, reopen).setup().get();
        idle(6);
        assertEquals(1, editor.getFrameCard().getChildCount());
        FramePhotoView slot = (FramePhotoView) editor.getFrameCard().getChildAt(0);
        // The slot was saved without a photo, so it reopens empty.
        assertFalse(slot.hasPhoto());
        // The touch end selects the slot, and the secondary click then opens the picker for it.
        editor.onTouchEnd(slot);
        editor.onSecondaryClick();
        Intent pickAgain = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageProductionActivity.class.getName(), pickAgain.getComponent().getClassName());
        // The same file is overwritten in red, so the reopened slot takes the new picture.
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(pickAgain, Activity.RESULT_OK, new Intent().putExtra("path", photoFile.getAbsolutePath()));
        idle(4);
        assertTrue(slot.hasPhoto());
    }

    @Test
    public void aPhotoSlotChosenAfterAShapeHidesTheShapesToolbar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent start = new Intent(context, DesignSyveLorActivity.class).putExtra("ratio", 1.0f);
        // Unlike the first test, the activity is also made visible before any toolbar is checked
        // through `isShown`.
        DesignSyveLorActivity activity = Robolectric.buildActivity(DesignSyveLorActivity.class, start).setup().visible().get();
        idle(4);
        // A shape as the element panel hands it on: its colour and duplicate toolbar shows.
        Bitmap shape = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        shape.eraseColor(Color.BLACK);
        File shapeFile = new File(context.getFilesDir(), "shape.png");
        try (FileOutputStream out = new FileOutputStream(shapeFile)) {
            shape.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The arguments are parallel one-item lists of path, bitmap and colour, followed by two
        // flags.
        activity.onBitmapsLoaded(new java.util.ArrayList<>(java.util.Collections.singletonList(shapeFile.getAbsolutePath())),
                new java.util.ArrayList<>(java.util.Collections.singletonList(shape)),
                new java.util.ArrayList<>(java.util.Collections.singletonList(Color.RED)), false, true);
        idle(2);
        android.view.View toolbar = activity.findViewById(StoryViewIds.colorEditContainer);
        assertTrue(toolbar.isShown());

        // A photo slot added next is the selection; the shape's toolbar, whose duplicate takes the
        // selection for a shape, goes.
        activity.findViewById(StoryViewIds.addDiyPictureButton).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        File photoFile = new File(context.getFilesDir(), "slot.png");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            // The shape bitmap is reused as the slot photo; only the slot's arrival matters here,
            // not its pixels.
            shape.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", photoFile.getAbsolutePath()));
        idle(2);
        android.view.ViewGroup card = activity.findViewById(StoryViewIds.syveLorCard);
        assertTrue(card.getChildAt(card.getChildCount() - 1) instanceof DesignPictureView);
        // The same toolbar reference is read again, now hidden after the slot took the selection.
        assertFalse(toolbar.isShown());
    }
}
