/*
 * Robolectric tests of the screen that lists a design's paid resources and blocks the save until a
 * purchase lands. Resources arrive as absolute file paths in the "pay_resources" extra. PNGs
 * appear in the list as they are, and vector XML files with no thumbnail are rasterised from their
 * path data. Purchase results are injected by calling onPurchasesUpdated directly on the
 * activity's billingManager field. The outcome is then read back from the default shared
 * preferences, from the broadcasts the application has sent and from whether the activity is
 * finishing, with "isFrom" choosing which save broadcast follows.
 */
package com.telvivo.photolib.collage.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.telvivo.photolib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourcesPayActivityTest {

    /**
     * Mirrors the caller's intent with the resource path list and the "isFrom" tag; setup() drives
     * the activity to the resumed state.
     */
    private ResourcesPayActivity start(ArrayList<String> resources, String from) {
        Application app = RuntimeEnvironment.getApplication();
        // What PuzzleActivity (from "poster") and SyveLorActivity (from "frame") send at save time.
        Intent intent = new Intent(app, ResourcesPayActivity.class);
        intent.putStringArrayListExtra("pay_resources", resources);
        intent.putExtra("isFrom", from);
        return Robolectric.buildActivity(ResourcesPayActivity.class, intent).setup().get();
    }

    // The store's answer to a purchase, made here by the test alone.
    private static void storeAnswers(ResourcesPayActivity activity, String productId, int jsonState) throws Exception {
        // ReflectionHelpers reads the private field by its name, so renaming billingManager in the
        // activity breaks every purchase test here at run time, not at compile time.
        BillingHelper helper = ReflectionHelpers.getField(activity, "billingManager");
        // The purchase JSON takes productId and purchaseState from the arguments; the tests below
        // pass 0 for a completed purchase and 4 for a pending one, and the empty second argument
        // is the signature.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"poster.maker.art.design\","
                + "\"productId\":\"" + productId + "\",\"purchaseTime\":1,\"purchaseState\":" + jsonState
                + ",\"purchaseToken\":\"token\",\"acknowledged\":true}", "");
        // The result code is OK and the list holds just this one purchase; because this is a
        // direct call on the test thread, the tests assert right after it without idling the
        // looper.
        helper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
    }

    /**
     * Collects the actions of every broadcast the application has sent so far in this test, in
     * send order; the list is rebuilt on each call, so every assertion sees all broadcasts up to
     * that moment.
     */
    private static List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void listsTheDesignsProResourcesWithVectorsDrawnFromTheirPathData() throws Exception {
        // Resource files go under the app's external files directory, and mkdirs creates the
        // subfolders the paths need.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File png = new File(dir, "stickers/sticker_12.png");
        png.getParentFile().mkdirs();
        // A 40 x 20 solid red PNG; this test only checks that it takes a row in the list.
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File vector = new File(dir, "shapes/resource/shape_9.xml");
        vector.getParentFile().mkdirs();
        // The vector has a 24 x 24 viewport and one path covering the whole square in #0F0, which
        // is pure green, so any inside pixel of the drawn bitmap must equal Color.GREEN.
        try (FileWriter writer = new FileWriter(vector)) {
            writer.write("<vector xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " android:width=\"24dp\" android:height=\"24dp\" android:viewportWidth=\"24\" android:viewportHeight=\"24\">"
                    + "<path android:fillColor=\"#0F0\" android:pathData=\"M0,0 L24,0 L24,24 L0,24 Z\"/></vector>");
        }
        ArrayList<String> resources = new ArrayList<>();
        resources.add(png.getAbsolutePath());
        resources.add(vector.getAbsolutePath());

        ResourcesPayActivity activity = start(resources, "poster");
        // Idling lets the posted loading finish before the adapter and its view holders are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(ViewIds.resource_list);
        assertEquals(2, list.getAdapter().getItemCount());

        // No thumbnail PNG beside the vector: it is drawn from its path data in its fill colour.
        Bitmap second = thumbnail(list, 1);
        // The test expects a 24 x 24 bitmap from the 24dp size, and pixel (12, 12) lies inside the
        // square path.
        assertEquals(24, second.getWidth());
        assertEquals(24, second.getHeight());
        assertEquals(Color.GREEN, second.getPixel(12, 12));
    }

    @Test
    public void aVectorWhosePathsStartAwayFromTheOriginIsDrawnWhole() throws Exception {
        File vector = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "shapes/resource/shape_4.xml");
        vector.getParentFile().mkdirs();
        // This path covers only 12..24 on both axes, so a bitmap drawn from the origin at viewport
        // size would leave its top-left quarter empty.
        try (FileWriter writer = new FileWriter(vector)) {
            writer.write("<vector xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " android:width=\"24dp\" android:height=\"24dp\" android:viewportWidth=\"24\" android:viewportHeight=\"24\">"
                    + "<path android:fillColor=\"#0F0\" android:pathData=\"M12,12 L24,12 L24,24 L12,24 Z\"/></vector>");
        }

        ResourcesPayActivity activity = start(new ArrayList<>(Collections.singletonList(vector.getAbsolutePath())), "poster");
        shadowOf(Looper.getMainLooper()).idle();

        // The bitmap is the size of the path's bounds, and the path fills it.
        Bitmap drawn = thumbnail(activity.findViewById(ViewIds.resource_list), 0);
        // Bounds from 12 to 24 give a width of 24 − 12 = 12, and pixel (6, 6) is the centre of the
        // square only if the path was shifted to the bitmap's origin.
        assertEquals(12, drawn.getWidth());
        assertEquals(Color.GREEN, drawn.getPixel(6, 6));
    }

    /**
     * Needs the row to be laid out, so the holder is not null, and needs the image to hold a
     * BitmapDrawable; any other drawable type fails the cast.
     */
    private static Bitmap thumbnail(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        ImageView image = holder.itemView.findViewById(ViewIds.thumbnail_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void withoutAPurchaseTheSaveStaysBlocked() {
        ResourcesPayActivity activity = start(new ArrayList<>(), "poster");
        // With no store in the test runtime the buy click fails, and the second of idling lets the
        // failure path send its broadcast.
        activity.findViewById(ViewIds.subs_buy_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // A failure broadcast must be sent and no save broadcast, and the screen must stay open.
        assertTrue(broadcastActions().contains("receive_prime_failed"));
        assertFalse(broadcastActions().contains("poster_click_save_btn"));
        assertFalse(activity.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(prefs.getBoolean("is_pay_success", false));
        assertFalse(prefs.getBoolean("is_sub_success", false));
    }

    @Test
    public void aPurchaseTheStoreConfirmsUnlocksAndContinuesTheSave() throws Exception {
        ResourcesPayActivity activity = start(new ArrayList<>(), "poster");
        // State 0 with the prime product id: the test expects is_pay_success to be set, the poster
        // save broadcast to be sent and the screen to finish.
        storeAnswers(activity, "poster_maker_prime_version", 0);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("is_pay_success", false));
        assertTrue(broadcastActions().contains("poster_click_save_btn"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSubscriptionFromTheFrameEditorContinuesTheFrameSave() throws Exception {
        ResourcesPayActivity activity = start(new ArrayList<>(), "frame");
        // The yearly subscription id is expected to set is_sub_success instead, and the "frame"
        // origin selects the frame save broadcast with no poster broadcast at all.
        storeAnswers(activity, "postermaker_subs_yearly_s", 0);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_sub_success", false));
        assertTrue(broadcastActions().contains("frame_click_save_btn"));
        assertFalse(broadcastActions().contains("poster_click_save_btn"));
    }

    @Test
    public void aPendingPurchaseUnlocksNothing() throws Exception {
        ResourcesPayActivity activity = start(new ArrayList<>(), "poster");
        // purchaseState 4 is a pending purchase (e.g. cash payment not yet made).
        storeAnswers(activity, "poster_maker_prime_version", 4);

        // None of the completed-purchase steps may happen: no flag, no save broadcast, and the
        // screen stays open.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_pay_success", false));
        assertFalse(broadcastActions().contains("poster_click_save_btn"));
        assertFalse(activity.isFinishing());
    }
}
