/*
 * Checks ColorPickerPreference's static conversions between colour ints and hex strings:
 * eight-digit output keeps the alpha and its leading zeros, round trips are exact, six-digit input
 * is made opaque, the leading # is optional, and five digits throw IllegalArgumentException.
 */
package com.telvivo.photolib.collage.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerPreferenceTest {

    @Test
    public void colourStringsKeepAlphaAndRoundTrip() {
        assertEquals("#80FF0000", ColorPickerPreference.convertToARGB(0x80FF0000));
        // An alpha of 00 still gives eight digits.
        assertEquals("#0012AB34", ColorPickerPreference.convertToARGB(0x0012AB34));
        for (int color : new int[]{0, 0xFFFFFFFF, 0x7F010203, 0xFF29A8F5}) {
            assertEquals(color, ColorPickerPreference.convertToColorInt(ColorPickerPreference.convertToARGB(color)));
        }
    }

    @Test
    public void sixDigitsAreOpaqueAndTheHashMayBeLeftOut() {
        assertEquals(0xFFFF00FF, ColorPickerPreference.convertToColorInt("#FF00FF"));
        assertEquals(0x80FF00FF, ColorPickerPreference.convertToColorInt("80FF00FF"));
        assertThrows(IllegalArgumentException.class, () -> ColorPickerPreference.convertToColorInt("#12345"));
    }
}
