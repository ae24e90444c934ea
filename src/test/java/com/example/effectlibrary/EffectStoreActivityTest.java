/*
 * Tests EffectStoreActivity against StandInServer, started once for the class with StandInHosts
 * pointed at its port, and stopped along with the poster.hosts property afterwards. One test waits
 * for the server's packs to list, checks their thumbnails are cached under effect_thumb, taps the
 * first row and checks the click_effect_store_item broadcast points into effect_res. The other two
 * first load the store once, then reopen it. One reopens with no active network. The other reopens
 * with its thumbPaths list swapped by reflection. Together they check that the cached config still
 * fills six rows, and that every path is added on the main thread.
 */
package com.example.effectlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.ViewIds;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;
import standin.server.StandInHosts;

@RunWith(RobolectricTestRunner.class)
public class EffectStoreActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // start(0) returns the port the server listens on, and pointAt then uses it.
        int port = StandInServer.start(0);
        StandInHosts.pointAt(port);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        // Cleared after the server stops, so later test classes start without this property.
        System.clearProperty("poster.hosts");
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each pass so results
     * posted there are applied. It returns on timeout without failing.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsTheServersEffectsAndDownloadsOneBackToTheEffectScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // EffectActivity's store button sends this Intent.
        EffectStoreActivity activity =
                Robolectric.buildActivity(EffectStoreActivity.class, new Intent(app, EffectStoreActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.effectList);
        // Five packs on the server: light (2 thumbnails), dust, flare, bokeh and leak (1 each).
        idleUntil(() -> list.getAdapter().getItemCount() >= 6);
        // Waiting for at least 6, then asserting exactly 6, catches extra rows present at that
        // moment.
        assertEquals(6, list.getAdapter().getItemCount());
        // Once the list has loaded, no spinner turns over it.
        assertFalse(activity.findViewById(ViewIds.primaryLoading).isShown());
        assertFalse(activity.findViewById(ViewIds.secondaryLoading).isShown());

        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        // Thumbnails are cached in one folder per pack under effect_thumb in external files.
        File thumbDir = new File(activity.getExternalFilesDir(null), "effect_thumb");
        assertTrue(new File(thumbDir, "light").isDirectory());
        assertTrue(new File(thumbDir, "dust").isDirectory());
        assertTrue(new File(thumbDir, "leak").isDirectory());

        // Tapping row 0's thumbnail starts the download. The store finishes once it holds the
        // file.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.itemThumb).performClick();
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        Intent sent = null;
        // The last matching broadcast is kept, should several have been sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("click_effect_store_item".equals(i.getAction())) {
                sent = i;
            }
        }
        assertNotNull(sent);
        File effect = new File(sent.getStringExtra("effect_store_path"));
        assertTrue(effect.isFile());
        // The downloaded file sits two levels under effect_res, inside a folder of its own.
        assertTrue(effect.getParentFile().getParentFile().equals(new File(activity.getExternalFilesDir(null), "effect_res")));
        assertTrue(sent.getStringExtra("effect_store_thumb_path").startsWith(thumbDir.getAbsolutePath()));
    }

    @Test
    public void withoutNetworkTheCachedConfigStillListsTheEffects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EffectStoreActivity online =
                Robolectric.buildActivity(EffectStoreActivity.class, new Intent(app, EffectStoreActivity.class)).setup().get();
        RecyclerView onlineList = online.findViewById(ViewIds.effectList);
        idleUntil(() -> onlineList.getAdapter().getItemCount() >= 6);
        online.finish();

        // A null active network makes the store see itself offline. The first activity has already
        // cached the config.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EffectStoreActivity activity =
                Robolectric.buildActivity(EffectStoreActivity.class, new Intent(app, EffectStoreActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.effectList);
        idleUntil(() -> list.getAdapter().getItemCount() >= 6);
        assertEquals(6, list.getAdapter().getItemCount());
        assertFalse(activity.findViewById(ViewIds.primaryLoading).isShown());
    }

    @Test
    public void aCachedConfigFillsTheGridOnlyOnTheUiThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EffectStoreActivity first =
                Robolectric.buildActivity(EffectStoreActivity.class, new Intent(app, EffectStoreActivity.class)).setup().get();
        RecyclerView firstList = first.findViewById(ViewIds.effectList);
        idleUntil(() -> firstList.getAdapter().getItemCount() >= 6);
        first.finish();

        // Opened again within 15 days, the store reuses the cached config and packs. The list the
        // grid reads notes the thread of each path added to it.
        ActivityController<EffectStoreActivity> controller =
                Robolectric.buildActivity(EffectStoreActivity.class, new Intent(app, EffectStoreActivity.class));
        List<Thread> adders = new CopyOnWriteArrayList<>();
        // Set after construction but before setup(). The field's own initializer has already run,
        // and the lifecycle that fills the grid then adds through this list.
        Field thumbPaths = EffectStoreActivity.class.getDeclaredField("thumbPaths");
        thumbPaths.setAccessible(true);
        thumbPaths.set(controller.get(), new ArrayList<String>() {
            @Override
            public boolean add(String path) {
                // adders is a CopyOnWriteArrayList, so add may be called from any thread while the
                // test reads it.
                adders.add(Thread.currentThread());
                return super.add(path);
            }
        });
        EffectStoreActivity activity = controller.setup().get();
        RecyclerView list = activity.findViewById(ViewIds.effectList);
        idleUntil(() -> list.getAdapter().getItemCount() >= 6);
        assertEquals(6, list.getAdapter().getItemCount());
        // Exactly six adds, one per row, and each must have run on the main looper's thread.
        assertEquals(6, adders.size());
        for (Thread adder : adders) {
            assertSame(Looper.getMainLooper().getThread(), adder);
        }
    }
}
