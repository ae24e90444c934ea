package com.telvivo.photolib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrevik.CutOutEditActivity;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.clipimg.crop.CropImageActivity;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.puzzle.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The editing jobs of the collage editor on picked photos: undo/redo, layers, copy, flip, align, group, crop, cut-out. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityEditTest {

    private ActivityController<PuzzleActivity> controller;
    private PuzzleActivity activity;

    private void start() {
        controller = Robolectric.buildActivity(PuzzleActivity.class, PuzzleActivityTest.blankCanvasIntent()).setup();
        activity = controller.get();
        idle(600);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A photo picked in the gallery, as the picker's broadcast hands it to the editor; it comes selected. */
    private StickerView pick(int color) throws Exception {
        PuzzleActivityTest.pickPhoto(activity, "picked" + Integer.toHexString(color) + ".png", PuzzleActivityTest.solid(300, 200, color));
        idle(300);
        assertSame(activity.newSticker, selected());
        return activity.newSticker;
    }

    private View selected() {
        return ReflectionHelpers.getField(activity, "selectedView");
    }

    /** A button of one of the editor's bars or panels (a fragment field of the activity). */
    private void press(String panel, int id) {
        shown(panel, id).performClick();
        idle(600);
    }

    /** A view of one of the editor's bars or panels. */
    private View shown(String panel, int id) {
        Fragment fragment = ReflectionHelpers.getField(activity, panel);
        return fragment.getView().findViewById(id);
    }

    private void pressCanvasButton(int id) {
        activity.findViewById(id).performClick();
        idle(600);
    }

    /** The screen as a frame draws it: the stickers map their corner points when drawn. */
    private void draw() {
        View root = activity.getWindow().getDecorView();
        root.draw(new android.graphics.Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private float[] corners(StickerView sticker) {
        draw();
        return sticker.getPoints().clone();
    }

    /** Layers (the tool row swiped to it) opens or closes the layer panel; returns its rows, top layer first. */
    private RecyclerView tapLayers() {
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(activity.findViewById(ViewIds.pz_layer_button)));
        idle(600);
        PuzzleActivityTest.frame(activity.canvasLayout);
        return activity.findViewById(ViewIds.pz_layer_recycler_view);
    }

    private static void tapRow(RecyclerView list, int row, int id) {
        PuzzleActivityTest.tap(list.findViewHolderForAdapterPosition(row).itemView.findViewById(id));
        idle(600);
        PuzzleActivityTest.frame(list);
    }

    @Test
    public void undoTakesAPickedPhotoOffTheCanvasAndRedoPutsItBack() throws Exception {
        start();
        StickerView red = pick(Color.RED);
        assertEquals(2, activity.allViews.size());

        pressCanvasButton(ViewIds.pz_undo_button);
        assertFalse(activity.allViews.contains(red));
        assertEquals(-1, activity.canvasLayout.indexOfChild(red));

        pressCanvasButton(ViewIds.pz_redo_button);
        assertEquals(2, activity.allViews.size());
        assertTrue(activity.allViews.get(1) instanceof StickerView);
        assertTrue(activity.canvasLayout.indexOfChild(activity.allViews.get(1)) >= 0);
    }

    /** A photo taken off with the canvas delete button stays off until undo brings it back at its depth. */
    @Test
    public void undoBringsBackADeletedPhoto() throws Exception {
        start();
        StickerView red = pick(Color.RED);
        pressCanvasButton(ViewIds.pz_delete_button);
        assertEquals(1, activity.allViews.size());

        pressCanvasButton(ViewIds.pz_undo_button);
        assertEquals(2, activity.allViews.size());
        StickerView back = (StickerView) activity.allViews.get(1);
        assertEquals(Color.RED, back.getSrcImage().getPixel(5, 5));
        assertTrue(activity.canvasLayout.indexOfChild(back) >= 0);
    }

    /** The layer panel lists the elements, top first; a row's buttons bring it to the top and lock it. */
    @Test
    public void theLayerPanelListsTheElementsBringsOneToTheTopAndLocksIt() throws Exception {
        start();
        StickerView red = pick(Color.RED);
        press("imageToolsFragment", ViewIds.s5); // close the selection
        StickerView blue = pick(Color.BLUE);
        assertEquals(2, activity.allViews.indexOf(blue));

        RecyclerView list = tapLayers();
        View panel = activity.findViewById(ViewIds.pz_layer_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        List<View> rows = activity.layerViews;
        assertEquals(3, list.getAdapter().getItemCount());
        assertSame(blue, rows.get(0));
        assertSame(red, rows.get(1));

        tapRow(list, 1, ViewIds.O5); // choose the red photo's row
        assertSame(red, selected());
        tapRow(list, 1, ViewIds.g6); // to the top
        assertEquals(activity.allViews.size() - 1, activity.allViews.indexOf(red));
        assertEquals(activity.canvasLayout.indexOfChild(blue) + 1, activity.canvasLayout.indexOfChild(red));

        tapLayers(); // closed and opened again, red is the top row
        list = tapLayers();
        assertSame(red, activity.layerViews.get(0));
        tapRow(list, 0, ViewIds.j6); // lock
        assertFalse(red.isEnabled());
        assertTrue(blue.isEnabled());
    }

    /** Locked in its layer row, then enabled by its bar's Edit: one Close tap, 0.1 s later, ends the choice. */
    @Test
    public void oneCloseTapEndsTheChoiceAfterALockAndEdit() throws Exception {
        start();
        StickerView red = pick(Color.RED);
        tapRow(tapLayers(), 0, ViewIds.j6); // lock
        for (int button : new int[]{ViewIds.I5, ViewIds.s5}) { // Edit, Close
            PuzzleActivityTest.tap(shown("imageToolsFragment", button));
            idle(100);
            draw();
        }
        assertTrue(red.isEnabled());
        assertEquals(null, selected());
        assertFalse(shown("imageToolsFragment", ViewIds.s5).isShown());
    }

    @Test
    public void copyDuplicatesThePhotoBesideIt() throws Exception {
        start();
        StickerView red = pick(Color.RED);
        press("imageToolsFragment", ViewIds.J5);

        assertEquals(3, activity.allViews.size());
        StickerView copy = (StickerView) activity.allViews.get(2);
        assertNotEquals(red, copy);
        assertEquals(red.getSrcImage().getWidth(), copy.getSrcImage().getWidth());
        assertEquals(Color.RED, copy.getSrcImage().getPixel(5, 5));
        assertTrue(activity.canvasLayout.indexOfChild(copy) >= 0);
    }

    /** The chosen photo's bar shows under the canvas: its Flip and the flip panel's left-right, tapped where they show. */
    @Test
    public void flipMirrorsThePhotoAboutItsCentre() throws Exception {
        start();
        StickerView red = pick(Color.RED);
        float[] before = corners(red);

        View flip = shown("imageToolsFragment", ViewIds.w5);
        ((View) flip.getParent().getParent()).scrollTo(flip.getLeft(), 0); // the bar's row swiped to Flip
        idle(100);
        PuzzleActivityTest.tap(flip); // opens the flip panel
        idle(600);
        PuzzleActivityTest.tap(shown("flipController", ViewIds.bottomBarRight)); // left-right
        idle(600);
        assertTrue(red.getIsMirror());
        float[] after = corners(red);
        assertTrue(before[2] - before[0] > 10);
        // The left and right corners change places, the centre stays.
        assertEquals(before[0], after[2], 1f);
        assertEquals(before[2], after[0], 1f);
        assertEquals((before[0] + before[2]) / 2, (after[0] + after[2]) / 2, 1f);
    }

    /** Two photos chosen in multiple mode (the multi-select toggle, then the second through its layer row). */
    private StickerView[] chooseTwo() throws Exception {
        return choose(new int[]{Color.RED, Color.BLUE}, 60, 90);
    }

    /** Photos picked in turn, photo i moved by (dx[i], dy[i]); the last is chosen, the others through their layer rows. */
    private StickerView[] choose(int[] colors, float... moves) throws Exception {
        start();
        StickerView[] photos = new StickerView[colors.length];
        for (int i = 0; i < colors.length; i++) {
            if (i > 0) {
                press("imageToolsFragment", ViewIds.s5);
            }
            photos[i] = pick(colors[i]);
        }
        for (int i = 1; i < colors.length; i++) {
            photos[i].getStickerMatrix().postTranslate(moves[2 * i - 2], moves[2 * i - 1]);
            assertNotEquals(corners(photos[0])[0], corners(photos[i])[0], 1f);
        }
        activity.onMultiSelect();
        idle(300);
        RecyclerView list = tapLayers();
        for (int row = 1; row < colors.length; row++) {
            tapRow(list, row, ViewIds.O5);
        }
        ControlButtonView control = ReflectionHelpers.getField(activity, "controlButtonView");
        assertEquals(colors.length, control.getChosenViewSet().size());
        return photos;
    }

    @Test
    public void alignLeftLinesUpTheChosenPhotos() throws Exception {
        StickerView[] two = chooseTwo();
        press("groupFragment", ViewIds.U6); // Alignment
        press("toolbarFragment", ViewIds.deleteButton); // align left
        float[] red = corners(two[0]);
        float[] blue = corners(two[1]);
        assertEquals(red[0], blue[0], 1f);
        assertNotEquals(red[1], blue[1], 1f);
    }

    /** The alignment panel lies over the group bar: its Close gives the bar back, and the bar's Close ends the choice. */
    @Test
    public void theAlignmentPanelClosesBackToTheGroupBar() throws Exception {
        chooseTwo();
        tapLayers(); // the layer panel closed
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(shown("groupFragment", ViewIds.U6))); // Align
        idle(600);
        PuzzleActivityTest.tap(shown("toolbarFragment", ViewIds.toolbarCloseButton));
        idle(600);
        PuzzleActivityTest.frame(activity.canvasLayout);
        assertFalse(shown("toolbarFragment", ViewIds.toolbarCloseButton).isShown());
        PuzzleActivityTest.tap(PuzzleActivityTest.swipedTo(shown("groupFragment", ViewIds.C7))); // Close
        idle(600);
        ControlButtonView control = ReflectionHelpers.getField(activity, "controlButtonView");
        assertFalse(control.getMultiChoice());
        assertEquals(null, selected());
    }

    /** Distribute (three or more chosen): the middle photo is moved to leave equal gaps, across and then down. */
    @Test
    public void distributeSpacesThreeChosenPhotosEvenly() throws Exception {
        StickerView[] three = choose(new int[]{Color.RED, Color.BLUE, Color.GREEN}, 100, 20, 120, 120);
        float blueY = corners(three[1])[1];
        press("groupFragment", ViewIds.U6); // Alignment
        press("toolbarFragment", ViewIds.editButton); // distribute across: the middle photo moves left, along x only
        float[] red = corners(three[0]);
        float[] blue = corners(three[1]);
        float[] green = corners(three[2]);
        assertEquals(green[0] - blue[2], blue[0] - red[2], 1f); // gap between edges
        assertTrue(blue[0] - red[0] < 90);
        assertEquals(blueY, blue[1], 0.5f);

        press("toolbarFragment", ViewIds.copyButton); // distribute down
        red = corners(three[0]);
        blue = corners(three[1]);
        green = corners(three[2]);
        assertEquals(green[1] - blue[5], blue[1] - red[5], 1f);
        assertTrue(blue[1] - red[1] > 40);
    }

    @Test
    public void groupGivesTheChosenPhotosOneGroup() throws Exception {
        StickerView[] two = chooseTwo();
        press("groupFragment", ViewIds.c7);
        ControlButtonView control = ReflectionHelpers.getField(activity, "controlButtonView");
        assertTrue(control.getSingleChoice());
        assertEquals(2, control.getGroupChosenViewSet().size());
        assertNotEquals(0L, two[0].getGroupId());
        assertEquals(two[0].getGroupId(), two[1].getGroupId());
    }

    /** Crop: the photo goes to CropImageActivity and the crop it saves replaces the photo's image. */
    @Test
    public void cropSendsThePhotoToTheCropScreenAndTakesTheResultBack() throws Exception {
        start();
        StickerView red = pick(Color.RED);
        press("imageToolsFragment", ViewIds.G5); // Crop
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(crop.getStringExtra("input_path").endsWith("pickedffff0000.png"));

        // The crop screen saves its result and names it in the preferences, then returns RESULT_OK.
        File cropped = new File(activity.getCacheDir(), "cropped.png");
        Bitmap part = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        part.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            part.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("image_crop_result_file_path", cropped.getPath()).commit();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        idle(300);
        assertEquals(Color.GREEN, red.getSrcImage().getPixel(5, 5));
    }

    /** The ring the crop starts over the canvas stops when the crop screen returns, by Cancel or by Done. */
    @Test
    public void noRingTurnsAfterTheCropScreenReturns() throws Exception {
        start();
        pick(Color.RED);
        for (int button : new int[]{ViewIds.cancel_button, ViewIds.confirm_button}) {
            press("imageToolsFragment", ViewIds.G5); // Crop
            assertTrue(activity.loadingView2.isStart());
            Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
            CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
            idle(400);
            screen.findViewById(button).performClick();
            for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
                Thread.sleep(20);
                idle(20);
            }
            shadowOf(activity).receiveResult(crop, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            idle(300);
            assertFalse(activity.loadingView2.isStart());
            assertEquals(View.GONE, activity.loadingView2.getVisibility());
        }
    }

    /** Cut-out: the photo goes to CutOutEditActivity; its saved cut-out replaces the photo's image on return. */
    @Test
    public void cutOutSendsThePhotoToTheCutOutScreenAndTakesTheResultBack() throws Exception {
        start();
        StickerView red = pick(Color.RED);
        press("imageToolsFragment", ViewIds.E5); // Cut out
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutOutEditActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(red.getPictureResource(), cut.getStringExtra("input_file_path"));
        assertEquals(Color.RED, CutOutEditActivity.sourceBitmap.getPixel(5, 5));

        // The auto cut-out fails (ML Kit stand-in), the picture stays; confirm saves it.
        controller.pause();
        CutOutEditActivity cutOut = Robolectric.buildActivity(CutOutEditActivity.class, cut).setup().get();
        idle(1500);
        cutOut.findViewById(ViewIds.confirm_button).performClick();
        File result = new File(activity.getFilesDir(), "cutout_temp.png");
        for (int i = 0; i < 100 && !cutOut.isFinishing(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(cutOut.isFinishing());
        assertTrue(result.exists());

        Bitmap old = red.getSrcImage();
        controller.resume();
        for (int i = 0; i < 100 && red.getSrcImage() == old; i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertNotEquals(old, red.getSrcImage());
        assertFalse(result.exists());
    }

    /** Rules: undo with no history changes nothing; a layer row's "to the top" acts only on the chosen row. */
    @Test
    public void undoWithoutHistoryAndTopOnAnUnchosenRowChangeNothing() throws Exception {
        start();
        pressCanvasButton(ViewIds.pz_undo_button);
        assertEquals(1, activity.allViews.size());

        StickerView red = pick(Color.RED);
        press("imageToolsFragment", ViewIds.s5);
        StickerView blue = pick(Color.BLUE);
        RecyclerView list = tapLayers();
        tapRow(list, 1, ViewIds.g6); // red's row, not chosen
        assertEquals(1, activity.allViews.indexOf(red));
        assertEquals(2, activity.allViews.indexOf(blue));
    }

    /** ControlButtonView: a finger on the chosen photo drags it; once locked in the layer panel it stays. */
    @Test
    public void aPhotoIsDraggedOnTheCanvasUnlessLocked() throws Exception {
        start();
        StickerView red = pick(Color.RED);
        float[] before = corners(red);
        drag(red, 40);
        float[] after = corners(red);
        assertEquals(before[0] + 40, after[0], 2f);
        assertEquals(before[1], after[1], 1f);

        RecyclerView list = tapLayers();
        tapRow(list, 0, ViewIds.j6); // lock
        assertFalse(red.isEnabled());
        drag(red, 40);
        assertEquals(after[0], corners(red)[0], 0.5f);
    }

    /** ControlButtonView: the bottom-right corner handle drawn outwards scales the photo about the opposite corner. */
    @Test
    public void theCornerHandleScalesThePhoto() throws Exception {
        start();
        StickerView red = pick(Color.RED);
        float[] before = corners(red);
        float width = before[4] - before[0];
        float height = before[5] - before[1];
        drag(before[4], before[5], width / 2, height / 2);
        float[] after = corners(red);
        assertEquals(width * 1.5f, after[4] - after[0], 2f);
        assertEquals(height * 1.5f, after[5] - after[1], 2f);
        assertEquals(before[0], after[0], 1f);
        assertEquals(before[1], after[1], 1f);
    }

    /** Drags the photo by dx canvas pixels, touching the middle of it. */
    private void drag(StickerView sticker, float dx) {
        float[] p = corners(sticker);
        drag((p[0] + p[4]) / 2, (p[1] + p[5]) / 2, dx, 0);
    }

    /** A finger put down at canvas point (cx, cy) and moved by (dx, dy) canvas pixels (the touch view maps by its offset and zoom). */
    private void drag(float cx, float cy, float dx, float dy) {
        ControlButtonView control = ReflectionHelpers.getField(activity, "controlButtonView");
        float scale = ((com.telvivo.photolib.collage.view.ZoomGroup) ReflectionHelpers.getField(activity, "zoomGroup")).getScale();
        float x = cx * scale + (int) ReflectionHelpers.getField(control, "offsetX");
        float y = cy * scale + (int) ReflectionHelpers.getField(control, "offsetY");
        long t = android.os.SystemClock.uptimeMillis();
        control.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            control.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * scale * i / 4, y + dy * scale * i / 4, 0));
        }
        control.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x + dx * scale, y + dy * scale, 0));
        idle(300);
    }
}
