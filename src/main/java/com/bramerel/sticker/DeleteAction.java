/*
 * Acts only when the finger lifts. Down and move do nothing, and up asks the StickerView to delete
 * its current sticker.
 */
package com.bramerel.sticker;

import android.view.MotionEvent;

/**
 * Handle that removes the selected sticker.
 */
public class DeleteAction implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.deleteCurrentSticker();
    }
}
