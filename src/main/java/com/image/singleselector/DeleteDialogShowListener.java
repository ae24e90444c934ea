/*
 * Colors and wires the delete dialog's two buttons once the dialog is shown, when getButton can
 * return them. It keeps the click listener, dialog and position captured at click time. The
 * confirm and cancel listeners, the starter and the task all reach the activity through this
 * object.
 */
package com.image.singleselector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class DeleteDialogShowListener implements DialogInterface.OnShowListener{
    final DeleteClickListener clickListener;
    final AlertDialog dialog;
    final int position;

    DeleteDialogShowListener(DeleteClickListener clickListener, AlertDialog dialog, int position){
        this.clickListener = clickListener;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(0xFFED920F);

        positiveButton.setOnClickListener(new ConfirmDeleteClickListener(this));

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(0xFFED920F);
        negativeButton.setOnClickListener(new CancelDeleteClickListener(this));
    }
}
