/*
 * Callback contract for text stickers to report when one is selected, edited or deleted.
 */
package com.telvivo.photolib.collage.filter2;

import com.telvivo.photolib.puzzle.StickerTextView;

public interface StickerTextListener {
    void onTextSelected(StickerTextView view);
    void onTextEdited(StickerTextView view);
    void onTextDeleted(StickerTextView view);
}
