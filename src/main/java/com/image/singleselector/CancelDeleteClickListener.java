/*
 * Handles the delete dialog's cancel button. It clears the activity's hasDeleted flag and
 * dismisses the dialog, ignoring any exception from dismiss.
 */
package com.image.singleselector;

import android.view.View;

class CancelDeleteClickListener implements View.OnClickListener {
    final DeleteDialogShowListener showListener;

    CancelDeleteClickListener(DeleteDialogShowListener showListener){
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        showListener.clickListener.owner.hasDeleted = false;
        try {
            showListener.dialog.dismiss();
        } catch (Exception e) {

        }
    }
}
