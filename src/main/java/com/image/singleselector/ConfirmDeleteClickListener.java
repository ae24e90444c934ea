/*
 * Handles the delete dialog's confirm button by posting a DeleteTaskStarter on the dialog's decor
 * view, so deletion starts after this click returns.
 */
package com.image.singleselector;

import android.view.View;

class ConfirmDeleteClickListener implements View.OnClickListener {
    final DeleteDialogShowListener showListener;

    ConfirmDeleteClickListener(DeleteDialogShowListener showListener){
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        showListener.dialog.getWindow().getDecorView().postDelayed(new DeleteTaskStarter(this), 0);
    }
}
