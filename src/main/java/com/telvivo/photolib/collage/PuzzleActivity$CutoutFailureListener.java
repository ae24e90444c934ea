package com.telvivo.photolib.collage;

import android.app.Dialog;

import com.common.code.util.ToastUtils;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Shows a failure toast and closes the progress dialog, so the dialog does not stay open after the
 * cutout task fails.
 */
class PuzzleActivity$CutoutFailureListener implements OnFailureListener {
    final PuzzleActivity owner;
    final Dialog dialog;
    PuzzleActivity$CutoutFailureListener(PuzzleActivity owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Exception exception) {
        ToastUtils.r("Cut image failed");
        dialog.dismiss();
    }
}
