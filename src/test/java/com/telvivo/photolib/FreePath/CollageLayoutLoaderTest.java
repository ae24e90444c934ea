/*
 * Loads the collage layouts through CollageLayoutLoader and checks the picker's expectations.
 * Entry 0 must be the FREE layout. The remaining 71 grids come in eight consecutive blocks, where
 * block b holds layouts with b+2 cells. Each grid's cell paths, laid on a 600×600 canvas, must
 * have rounded bounding-box areas that sum to exactly 360000, and their union must span the whole
 * canvas.
 */
package com.telvivo.photolib.FreePath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import org.robolectric.RuntimeEnvironment;

import com.telvivo.photolib.FreePath.geometry.CollageLayoutModelUtil;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid layouts of collagelist.json as the layout picker reads them: "free" first, then blocks
 * of layouts by photo count in the sizes LayoutAdapter's position ranges expect, each layout's
 * cells covering the canvas once.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageLayoutLoaderTest {

    @Test
    public void gridLayoutsComeInPickerBlocksAndTileTheCanvas() {
        ArrayList<CollageLayoutModel> layouts = new CollageLayoutLoader().loadLayouts(RuntimeEnvironment.getApplication());
        assertNotNull(layouts);
        assertEquals(CollageLayoutModel.CollageLayoutType.FREE, layouts.get(0).type);
        List<CollageLayoutModel> grids = CollageLayoutModelUtil.skipFirst(layouts);
        // LayoutAdapter: 5 layouts of 2 photos, 9 of 3, 11 of 4, 8 of 5, 6 of 6, 12 of 7, 10 of 8, 10 of 9
        int[] blockSizes = {5, 9, 11, 8, 6, 12, 10, 10};
        // 71 equals the sum of blockSizes (5+9+11+8+6+12+10+10), so the nested loops walk every
        // grid exactly once.
        assertEquals(71, grids.size());
        assertEquals(24, CollageLayoutModelUtil.getLayoutsSkipFirst(layouts).size());

        Rect canvas = new Rect(0, 0, 600, 600);
        int index = 0;
        for (int b = 0; b < blockSizes.length; b++) {
            for (int i = 0; i < blockSizes[b]; i++, index++) {
                CollageLayoutModel model = grids.get(index);
                // The layout name is the failure message. Block 0 expects two polygons, and block
                // 7 expects nine.
                assertEquals(model.name, b + 2, model.polygons.size());
                List<Path> paths = new ArrayList<>();
                CollageLayoutModelUtil.collectPaths(paths, model, canvas);
                long area = 0;
                Region union = new Region();
                for (Path path : paths) {
                    RectF r = new RectF();
                    path.computeBounds(r, true);
                    // Bounds are rounded before multiplying, so cells with fractional edges still
                    // add up to whole pixels.
                    area += Math.round(r.width()) * Math.round(r.height());
                    Region cell = new Region();
                    // The canvas region clips each cell, so the union's bounds can never exceed
                    // the canvas.
                    cell.setPath(path, new Region(canvas));
                    union.op(cell, Region.Op.UNION);
                }
                assertEquals(model.name, 600L * 600L, area);
                assertEquals(model.name, canvas, union.getBounds());
            }
        }
    }
}
