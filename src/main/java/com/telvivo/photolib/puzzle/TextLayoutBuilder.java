package com.telvivo.photolib.puzzle;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Lays out the text of a text sticker or shape in lines of the given width.
 */
public class TextLayoutBuilder {

    public static StaticLayout build(CharSequence text, TextPaint paint, int width, Layout.Alignment alignment,
                                     float spacingMult, float spacingAdd, boolean includePad) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(0, width))
                .setAlignment(alignment)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(includePad)
                .build();
    }
}
