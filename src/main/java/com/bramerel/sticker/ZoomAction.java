package com.bramerel.sticker;

import android.view.MotionEvent;

/**
 * Handle that zooms and turns the selected sticker around its centre as the finger moves.
 */
public class ZoomAction implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event, true);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.notifyZoomFinished();
    }
}
