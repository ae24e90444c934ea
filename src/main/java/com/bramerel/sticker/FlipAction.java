/*
 * Acts only when the finger lifts. Down and move are empty, and up calls flipCurrentSticker with
 * true, whereas the top-to-bottom handle passes false.
 */
package com.bramerel.sticker;

import android.view.MotionEvent;

/**
 * Handle that mirrors the selected sticker left to right.
 */
public class FlipAction implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(true);
    }
}
