package com.telvivo.photolib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.bramerel.collage.photo.grid.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvivo.photolib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityDraftTest {

    private static Intent blankCanvasIntent() {
        return PuzzleActivityTest.blankCanvasIntent();
    }

    @Test
    public void anEditedBlankCanvasIsSavedAsADraftOnBack() throws Exception {
        // The editor is reached from the home screen, which sets the poster mode.
        Robolectric.buildActivity(MainActivity.class).setup();
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, blankCanvasIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // A picked photo is an edit; leaving the editor then writes the draft.
        PuzzleActivityTest.pickPhoto(activity, "picked.png", PuzzleActivityTest.solid(300, 300, Color.RED));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(ViewIds.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The draft holds one page listing the canvas views, the blank background first.
        assertTrue(elements(draft(activity)).size() >= 1);
    }

    /** The canvas views the draft's only page lists. */
    private static JsonArray elements(File draft) throws Exception {
        JsonObject root = (JsonObject) new JsonParser().parse(new FileReader(draft));
        JsonArray pages = root.getAsJsonArray("page");
        assertEquals(1, pages.size());
        return pages.get(0).getAsJsonObject().getAsJsonArray("elements");
    }

    /** The draft the editor writes on leaving, waited for on its own thread. */
    private static File draft(PuzzleActivity activity) throws InterruptedException {
        File dir = activity.getExternalFilesDir("PosterMakeUserJson");
        File draft = null;
        for (int i = 0; i < 100 && draft == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
            if (files != null && files.length > 0) {
                draft = files[0];
            }
        }
        assertNotNull("no draft written to " + dir, draft);
        return draft;
    }

    /** A picked photo's bar closed with its Close: one press of the back key then leaves the editor and keeps the draft. */
    @Test
    public void oneBackKeyPressAfterClosingAPhotosBarLeavesAndKeepsTheDraft() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, blankCanvasIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        PuzzleActivityTest.pickPhoto(activity, "picked.png", PuzzleActivityTest.solid(300, 300, Color.RED));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        View close = activity.findViewById(ViewIds.s5); // the photo bar's Close
        PuzzleActivityTest.tap(close);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertFalse(close.isShown());

        assertTrue(pressBackOnce(activity));
        assertEquals(2, elements(draft(activity)).size());
    }

    /** On an editor opened from home with nothing open over the canvas, one press of the back key leaves it. */
    @Test
    public void oneBackKeyPressLeavesTheEditor() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, blankCanvasIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));

        assertTrue(pressBackOnce(activity));
    }

    /** One press of the back key; whether the editor then closes (after writing the draft on its own thread). */
    private static boolean pressBackOnce(PuzzleActivity activity) throws InterruptedException {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.isFinishing();
    }
}
