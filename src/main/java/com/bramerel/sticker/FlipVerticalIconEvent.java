/*
 * Acts only when the finger lifts. Down and move are empty, and up calls flipCurrentSticker with
 * false, whereas the left-to-right handle passes true.
 */
package com.bramerel.sticker;

import android.view.MotionEvent;

/**
 * Handle that mirrors the selected sticker top to bottom.
 */
public class FlipVerticalIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(false);
    }
}
