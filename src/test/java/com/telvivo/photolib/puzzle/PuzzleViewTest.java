/*
 * Builds a PuzzleView from a generated layout for a given photo count and theme, then measures and
 * lays it out at 300 by 300 px. Each test draws it into an offscreen bitmap of the same size and
 * reads pixels at cell centres or edges. The tests cover drawing, picking a photo by tap,
 * replacing bitmaps, centre-cropping on a dense screen, and the geometry of every catalogued
 * layout at 2 to 9 photos.
 */
package com.telvivo.photolib.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.telvivo.photolib.collage.PuzzleLayouts;
import com.telvivo.photolib.puzzle.layout.LayoutCatalog;
import com.telvivo.photolib.puzzle.model.PieceArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The 2-9 photo grid (PuzzleView with a PuzzleLayouts layout, as PuzzleActivity builds it) and the
 * layout rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleViewTest {

    /**
     * Size in pixels of the view and of every output bitmap, so a cell rect from the layout maps
     * straight onto pixel coordinates of the drawn bitmap.
     */
    private static final int SIZE = 300;

    /**
     * Each photo is one flat colour, so any pixel drawn from it, however it is scaled or cropped,
     * has exactly that colour and can be compared with assertEquals.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Count and theme are set before the layout, and pieces are added by index after it; measure
     * and layout run last with an exact size, because the tests read cell rects and pixels at that
     * size.
     */
    private static PuzzleView gridOf(int[] colors, int theme) {
        Context context = RuntimeEnvironment.getApplication();
        PuzzleView view = new PuzzleView(context);
        view.setExtraSize(0f);
        view.setBitmapNumber(colors.length);
        view.setItemTheme(theme);
        view.setPuzzleLayout(PuzzleLayouts.createLayout(colors.length, theme));
        for (int i = 0; i < colors.length; i++) {
            // Piece i goes to cell i, which the per-index colour checks and
            // getPuzzlePieces().get(1) below rely on.
            view.addPiece(solid(colors[i]), i);
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, SIZE, SIZE);
        return view;
    }

    @Test
    public void threePhotoGridDrawsEachPhotoInItsCell() {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        PuzzleView view = gridOf(colors, 0);
        Bitmap out = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        // Canvas and view share the origin and size, so view coordinates equal bitmap pixel
        // coordinates.
        view.draw(new Canvas(out));

        List<PuzzlePiece> pieces = view.getPuzzlePieces();
        assertEquals(3, pieces.size());
        for (int i = 0; i < 3; i++) {
            RectF cell = view.getPuzzleLayout().getArea(i).rect;
            assertTrue(cell.width() > 0 && cell.height() > 0);
            // With red, green and blue, the centre pixel of cell 1 must read GREEN; an exact match
            // is possible only because each source bitmap is one colour.
            assertEquals("cell " + i, colors[i], out.getPixel((int) cell.centerX(), (int) cell.centerY()));
        }
    }

    @Test
    public void tapPicksThePhotoUnderTheFinger() {
        PuzzleView view = gridOf(new int[]{Color.RED, Color.GREEN}, 0);
        // One-element array so the anonymous listener can record which view it was called with.
        final PuzzleView[] clicked = new PuzzleView[1];
        view.setPictureClickListener(new PuzzleView.PictureClickListener() {
            @Override
            public void onPictureClick(PuzzleView puzzleView) {
                clicked[0] = puzzleView;
            }

            @Override
            public void close() {
            }
        });
        RectF second = view.getPuzzleLayout().getArea(1).rect;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart and with meta state 0, at the centre of cell
        // 1.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, second.centerX(), second.centerY(), 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, second.centerX(), second.centerY(), 0));

        assertSame(view, clicked[0]);
        // The tap makes the piece under the finger, index 1, the handling piece.
        assertSame(view.getPuzzlePieces().get(1), view.getHandlingPiece());

        Bitmap replaced = solid(Color.YELLOW);
        // The new bitmap goes to the piece the tap picked, so yellow must show in cell 1.
        view.replaceHandlingBitmap(replaced);
        Bitmap out = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        assertEquals(Color.YELLOW, out.getPixel((int) second.centerX(), (int) second.centerY()));
    }

    /**
     * On a screen denser than 160 dpi the photo still fills its cell centre-cropped: the cell's
     * right side shows the photo's right half.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void photoFillsItsCellOnADenseScreen() {
        PuzzleView view = gridOf(new int[]{Color.RED, Color.GREEN}, 0);
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Canvas half = new Canvas(photo);
        // Clipping to x 20 to 40 before drawColor paints only the right half blue, which leaves x
        // 0 to 19 red.
        half.clipRect(20, 0, 40, 20);
        half.drawColor(Color.BLUE);
        // Replaces cell 0 by index; no tap is needed.
        view.replacePieceBitmap(0, photo);
        Bitmap out = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));

        RectF cell = view.getPuzzleLayout().getArea(0).rect;
        // Sampling 2 px inside each side keeps off edge pixels; red at the left and blue at the
        // right show that both halves of the photo reach across the cell.
        assertEquals(Color.RED, out.getPixel((int) cell.left + 2, (int) cell.centerY()));
        assertEquals(Color.BLUE, out.getPixel((int) cell.right - 2, (int) cell.centerY()));
    }

    /**
     * Every theme of every photo count has that many cells, they tile the canvas without overlap,
     * and no two themes of a count are the same.
     */
    @Test
    public void everyThemeTilesTheCanvasWithOneCellPerPhoto() {
        // All layouts are laid out at 1200 by 1200, so their cell areas must sum to 1,440,000 px².
        RectF bounds = new RectF(0, 0, 1200, 1200);
        for (int count = 2; count <= 9; count++) {
            List<PuzzleHolder> layouts = LayoutCatalog.getLayouts(count);
            // The list length must equal the theme count the catalog reports for the same photo
            // count.
            assertEquals(LayoutCatalog.getThemeCount(count), layouts.size());
            Set<String> seen = new HashSet<>();
            for (PuzzleHolder layout : layouts) {
                layout.setOuterBounds(bounds);
                layout.layout();
                assertEquals(count, layout.getAreaCount());
                float total = 0;
                StringBuilder key = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    PieceArea a = layout.getArea(i);
                    total += a.width() * a.height();
                    // The rects, in order, form a key for the theme; two themes with the same
                    // rects in the same order give the same key and fail seen.add below.
                    key.append(a.rect.toShortString());
                    for (int j = 0; j < i; j++) {
                        RectF overlap = new RectF();
                        boolean meets = overlap.setIntersect(a.rect, layout.getArea(j).rect);
                        // setIntersect returns false when the rects don't meet; shared edges, or
                        // overlaps under 1 px² from float rounding, still pass.
                        assertTrue(!meets || overlap.width() * overlap.height() < 1f);
                    }
                }
                // With no overlap, a total equal to 1200 × 1200 within 1 means the cells cover the
                // whole canvas.
                assertEquals(bounds.width() * bounds.height(), total, 1f);
                assertTrue("theme repeated for " + count, seen.add(key.toString()));
            }
        }
        // A count outside 2..9, here 12, still yields a layout, with one area.
        assertNotNull(PuzzleLayouts.createLayout(12, 0));
        assertEquals(1, PuzzleLayouts.createLayout(12, 0).getAreaCount());
    }
}
