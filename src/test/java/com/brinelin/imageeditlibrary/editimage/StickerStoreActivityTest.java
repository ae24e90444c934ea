package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.ViewIds;
import com.lzy.okgo.OkGo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import standin.server.StandInServer;
import standin.server.StandInHosts;

@RunWith(RobolectricTestRunner.class)
public class StickerStoreActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /**
     * Starts the store and waits until its four groups are downloaded. A store left downloading
     * would go on in the next test, whose temp folder its zips then share.
     */
    private static StickerStoreActivity open(Intent intent) throws InterruptedException {
        StickerStoreActivity activity = Robolectric.buildActivity(StickerStoreActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 60000;
        while (activity.beans.size() < 12 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void layout(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
    }

    /** Opened from the sticker page: downloads the server's groups and lists them on screen, searches, picks a sticker back. */
    @Test
    public void listsGroupsSearchesAndPicksBack() throws Exception {
        // What StickerFragment's store button sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerStoreActivity.class);
        StickerStoreActivity activity = open(intent);
        // One header and two stickers per group, groups in the (shuffled) server order.
        assertEquals(12, activity.beans.size());
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < 12; i += 3) {
            assertEquals(0, activity.beans.get(i).type);
            groups.add(activity.beans.get(i).name);
            assertTrue(new File(activity.beans.get(i + 1).path).isFile());
        }
        assertTrue(groups.contains("animal") && groups.contains("food") && groups.contains("travel") && groups.contains("nature"));
        // On the screen: the spinners are gone and the list takes the room below the search bar.
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        assertEquals(View.GONE, activity.findViewById(ViewIds.rotateLoading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.rotateLoadingMore).getVisibility());
        RecyclerView list = activity.findViewById(ViewIds.stickerRecyclerView);
        assertTrue("list height " + list.getHeight(), list.getHeight() > 1920 / 2);
        assertEquals(12, list.getAdapter().getItemCount());
        TextView header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.headerText);
        assertTrue(header.getText().toString().equalsIgnoreCase(activity.beans.get(0).name));

        // Search "cat": one match (animal sticker 1) shown in the search list.
        EditText search = activity.findViewById(ViewIds.searchEdit);
        search.setText("cat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = activity.findViewById(ViewIds.searchRecyclerView);
        layout(found);
        assertEquals(1, found.getAdapter().getItemCount());

        // A tap hands the sticker's file back to the sticker page.
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.stickerItemImage).performClick();
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent picked = sent.get(sent.size() - 1);
        assertEquals("click_sticker_store_item", picked.getAction());
        String path = picked.getStringExtra("sticker_store_item_path");
        assertTrue(path, path.endsWith("animal" + File.separator + "1.png") && new File(path).isFile());
        assertTrue(activity.isFinishing());
    }

    /** A store left for a moment (home pressed) while its groups download lists every group once back. */
    @Test
    public void aStoreStoppedWhileLoadingListsEveryGroupOnceBack() throws Exception {
        // A network slow enough that a group is still on its way when the store is left.
        OkHttpClient network = OkGo.getInstance().getOkHttpClient();
        OkGo.getInstance().setOkHttpClient(network.newBuilder().addInterceptor(chain -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            ActivityController<StickerStoreActivity> controller = Robolectric.buildActivity(StickerStoreActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), StickerStoreActivity.class)).setup();
            StickerStoreActivity activity = controller.get();
            long end = System.currentTimeMillis() + 60000;
            while (activity.beans.size() < 3 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The first group is listed and the next is on its way.
            controller.pause().stop();
            Thread.sleep(500);
            controller.restart().start().resume();
            while (activity.beans.size() < 12 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(12, activity.beans.size());
        } finally {
            OkGo.getInstance().setOkHttpClient(network);
        }
    }

    /** A search without a match keeps the group list and shows no results. */
    @Test
    public void searchWithoutMatchKeepsGroupList() throws Exception {
        StickerStoreActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), StickerStoreActivity.class));
        EditText search = activity.findViewById(ViewIds.searchEdit);
        search.setText("zebra");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(ViewIds.stickerRecyclerView).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(ViewIds.searchRecyclerView)).getAdapter().getItemCount());
    }

    /** The search's Clear carries its word; a tap empties the field and hides both. */
    @Test
    public void theClearWordHidesWithItsButton() throws Exception {
        StickerStoreActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), StickerStoreActivity.class));
        ((EditText) activity.findViewById(ViewIds.searchEdit)).setText("zebra");
        com.telvivo.photolib.collage.PuzzleActivityTest.frame(activity, 50);
        assertTrue("the clear shows no word", com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(activity.getWindow().getDecorView(), "Clear"));
        com.telvivo.photolib.collage.PuzzleActivityTest.tap(activity.findViewById(ViewIds.searchDelete));
        com.telvivo.photolib.collage.PuzzleActivityTest.frame(activity, 50);
        assertTrue("the word Clear stays with no clear", !com.bramerel.syvelor.storylibrary.activity.SyveLorActivityTest.wordShows(activity.getWindow().getDecorView(), "Clear"));
    }
}
