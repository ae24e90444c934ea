/*
 * Click handler for the Cancel button of the sticker delete dialog; it only dismisses the dialog,
 * leaving the sticker list and database unchanged.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    final Dialog dialog;
    final StickerLongClickListener2 longClickListener;
    CancelClickListener(StickerLongClickListener2 longClickListener, Dialog dialog)
    {
        this.longClickListener = longClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
