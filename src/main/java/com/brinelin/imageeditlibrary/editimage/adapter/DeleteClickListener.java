/*
 * Click handler for the Delete button of the sticker delete dialog: it removes the long-pressed
 * sticker from the shared recent list, from the adapter and from its sticker_table rows. The
 * adapter and position come from the StickerLongClickListener2 that opened the dialog.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment2;

class DeleteClickListener implements View.OnClickListener
{
    final Dialog dialog;
    final StickerLongClickListener2 longClickListener;
    DeleteClickListener(StickerLongClickListener2 longClickListener, Dialog dialog)
    {
        this.longClickListener = longClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        try {
            // The path is read before the item is removed because the database delete below still
            // needs it.
            String path = longClickListener.adapter.paths.get(longClickListener.position);
            StickerFragment2.recentStickerPaths.remove(path);
            longClickListener.adapter.paths.remove(longClickListener.position);
            longClickListener.adapter.setSelectedPosition(-1);
            longClickListener.adapter.notifyDataSetChanged();
            SQLiteDatabase db = StickerDatabase.getInstance(longClickListener.adapter.fragment.getContext()).getReadableDatabase();
            db.delete("sticker_table", " sticker_path_name = ? ", new String[]{path});
        } catch (Exception e) {
            // Any failure, such as a position no longer in the list, shows a toast; steps already
            // done before the failure are not undone.
            com.base.common.toast.ToastUtils2.makeText(longClickListener.adapter.fragment.getContext(), com.brinelin.imageeditlibrary.StringRes.deleteFailed, Toast.LENGTH_SHORT).show();
        }
    }
}
