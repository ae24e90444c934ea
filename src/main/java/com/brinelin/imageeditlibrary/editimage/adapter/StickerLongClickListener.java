/*
 * Handles long clicks on recent-list stickers by showing a delete confirmation dialog. It keeps
 * the adapter and the item position captured at bind time. Confirming removes that path from the
 * static StickerFragment.stickerPathList, from the adapter's paths and from sticker_table, and
 * clears the selection. Position 0, the add tile, gets no dialog but still consumes the long
 * press.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtils2;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;

class StickerLongClickListener implements View.OnLongClickListener {
    final StickerAdapter adapter;
    final int position;

    StickerLongClickListener(StickerAdapter sadapter, int pos) {
        adapter = sadapter;
        position = pos;
    }

    public boolean onLongClick(View v) {
        if (position != 0) {
            View diaView = View.inflate(adapter.fragment.getAppContext(), EditResourceIds.dialog_delete_sticker, null);
            TextView DialogCancel = (TextView) diaView.findViewById(ViewIds.dialog_cancel);
            TextView DialogDelete = (TextView) diaView.findViewById(ViewIds.dialog_delete);
            final Dialog dialog1 = new Dialog(adapter.fragment.getAppContext());
            dialog1.setContentView(diaView);
            dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The platform title divider is looked up by resource name. When the dialog has one it
            // is made transparent; otherwise the lookup gives null and the step is skipped.
            View v1 = dialog1.findViewById(adapter.fragment.getAppContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            if (v1 != null) {
                v1.setBackgroundColor(Color.TRANSPARENT);
            }
            DialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog1.dismiss();
                }
            });
            DialogDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog1.dismiss();
                    try {
                        // The path is read before the removal by index. The position is the one
                        // captured at bind time, so it has to still match the current list.
                        String path = adapter.paths.get(position);
                        /*remove from list*/
                        StickerFragment.stickerPathList.remove(path);
                        adapter.paths.remove(position);
                        // Indexes shift after the removal, so the selection is cleared rather than
                        // left pointing at a different sticker.
                        adapter.setSelectedPosition(-1);

                        adapter.notifyDataSetChanged();

                        //remove from db
                        SQLiteDatabase db = StickerDatabase.getInstance(adapter.fragment.getAppContext()).getReadableDatabase();
                        db.delete("sticker_table", " sticker_path_name = ? ", new String[]{path});
                    } catch (Exception ex) {
                        // Any failure, such as a position no longer in the list, shows this toast.
                        // Removals already done before the exception stay done.
                        ToastUtils2.makeText(adapter.fragment.getAppContext(), StringRes.sticker_delete_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            try {
                dialog1.show();
                // The attributes are changed after show(). The width becomes 305dp converted to
                // pixels and the dialog is centred vertically. The back key dismisses it, but
                // touches outside it do not.
                WindowManager.LayoutParams params = dialog1.getWindow().getAttributes();
                params.width = Math.round(DensityUtil.dpToPx(305));
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER_VERTICAL;
                dialog1.setCancelable(true);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.getWindow().setAttributes(params);
            } catch (Exception e) {
            }
        }

        return true;
    }
}
