package com.bramerel.sticker;

import android.view.MotionEvent;

/**
 * What a handle icon does while the finger that pressed it moves and lifts.
 */
public interface StickerIconEvent {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
