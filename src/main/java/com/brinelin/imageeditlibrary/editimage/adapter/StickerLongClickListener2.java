/*
 * Long-press handler for a saved sticker that opens a confirm dialog with Cancel and Delete
 * buttons. It passes itself to CancelClickListener and DeleteClickListener, which read its adapter
 * and position to dismiss the dialog or remove that sticker.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

class StickerLongClickListener2 implements View.OnLongClickListener
{
    final StickerAdapter2 adapter;
    final int position;

    StickerLongClickListener2(StickerAdapter2 adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // Position 0 is the add slot and cannot be deleted, but the press is still consumed.
        if (position == 0) return true;
        View view = View.inflate(adapter.fragment.getContext(), com.brinelin.imageeditlibrary.LayoutIds.deleteStickerDialog, null);
        TextView cancel = (TextView) view.findViewById(com.brinelin.imageeditlibrary.ViewIds.dialogCancel);
        TextView delete = (TextView) view.findViewById(com.brinelin.imageeditlibrary.ViewIds.dialogDelete);
        final Dialog dialog = new Dialog(adapter.fragment.getContext());
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The title divider may not exist on the running platform, so the lookup can return null
        // and is checked.
        View divider = dialog.findViewById(adapter.fragment.getContext().getResources()
                .getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        cancel.setOnClickListener(new CancelClickListener(this, dialog));
        delete.setOnClickListener(new DeleteClickListener(this, dialog));
        try {
            dialog.show();
            // Window size is applied after show(): 305dp wide, content height, centred vertically;
            // Back cancels the dialog but a touch outside does not.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = Math.round(com.common.code.util.DensityUtil.dpToPx(305.0F));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {}
        return true;
    }
}
