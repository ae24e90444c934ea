package com.telvivo.photolib.collage.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.puzzle.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The collage editor's border colour panel (collage edit bar, colour-edit button) on a photo
 * sticker: a picked swatch becomes the sticker's border, drawn into its bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ColorPanelFragment2Test {

    @Test
    public void pickedSwatchBordersThePhotoSticker() {
        // a blank square canvas, as the canvas-size screen opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        intent.putExtra("isBlank", true);
        intent.putExtra("ratio", "1:1");
        intent.putExtra("flag", "1:1");
        intent.putExtra("isPro", false);
        intent.putExtra("isRecovering", false);
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        // the panels are created 200 ms after the first frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // a picked photo is added as a sticker the way the picker's receiver adds it
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        activity.addStickerFromBitmap(photo, "photo.png", 0, 0, 0d, 1d, 255, "#ffffff",
                false, false, false, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        StickerView sticker = activity.newSticker;
        assertSame(sticker, activity.getCurrentView());

        // colour-edit button of the collage edit bar opens the border colour panel
        activity.findViewById(ViewIds.color_edit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Border Color", activity.titleText.getText().toString());

        // swatch 9 is #F63A39
        RecyclerView swatches = activity.colorPanelFragment2.getView().findViewById(ViewIds.colorRecyclerView);
        swatches.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        swatches.layout(0, 0, 1080, swatches.getMeasuredHeight());
        swatches.findViewHolderForAdapterPosition(9).itemView.findViewById(ViewIds.colorImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int red = Color.parseColor("#F63A39");
        assertEquals(red, sticker.getSticker().getBorderColor());
        // a sticker without a border gets width 40, of which the inner half shows
        assertEquals(40, sticker.getSticker().getBorderWidth());
        // The sticker draws the bordered bitmap: red along the photo's edge, blue inside.
        // (getBitmap() is the untouched source the border is redrawn from, as copies take it.)
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        int redPixels = 0;
        int bluePixels = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                int c = drawn.getPixel(x, y);
                if (Color.red(c) > 200 && Color.blue(c) < 100) redPixels++;
                if (Color.blue(c) > 200 && Color.red(c) < 50) bluePixels++;
            }
        }
        assertTrue("no border drawn", redPixels > 0);
        assertTrue("no photo drawn", bluePixels > redPixels);
    }
}
