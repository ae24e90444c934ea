/*
 * Callback contract for sticker views to report edit-mode changes, selection, flipping and
 * deletion to a listener.
 */
package com.telvivo.photolib.collage.filter2;

import com.telvivo.photolib.puzzle.StickerView;

public interface StickerListener {
    void onEditModeChanged(boolean isPlaying);
    void onStickerSelected(StickerView view);
    void onStickerFlipped(StickerView view);
    void onStickerDeleted(StickerView view);
}
