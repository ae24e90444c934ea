/*
 * Opens the delete confirmation for the page the pager currently reports. An out-of-range position
 * only shows a toast. Otherwise the path is stored in owner.currentPath, where DeleteFileTask
 * later reads it, and an AlertDialog with a video or image message is built. Its buttons get null
 * listeners here. DeleteDialogShowListener gives them real ones when the dialog shows, together
 * with the position captured now.
 */
package com.image.singleselector;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.image.singleselector.toast.ToastUtil;

class DeleteClickListener implements View.OnClickListener {

    final ShowProductionImageActivity owner;

    DeleteClickListener(ShowProductionImageActivity owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The 500 ms window uses the activity's shared lastClickTime, which every button there
        // also stamps.
        if (System.currentTimeMillis() - owner.lastClickTime > 500) {
            int position = owner.pagerHelper.getPosition();
            if (position < 0 || position >= owner.imagePaths.size()) {
                try{
                    Activity activity = owner;
                    ToastUtil.makeText(activity, activity.getResources().getString(StringIds.noImageMessage), Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                }
            }else{
                owner.currentPath = owner.imagePaths.get(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(owner);
                // Any path containing .mp4, not only one ending in it, gets the video message.
                if (owner.currentPath.contains(".mp4")) {
                    builder.setMessage(StringIds.deleteVideoMessage);
                } else {
                    builder.setMessage(StringIds.deleteImageMessage);
                }

                builder.setPositiveButton(StringIds.positiveLabel, null).setNegativeButton(StringIds.negativeLabel, null);

                final AlertDialog dialog = builder.create();

                // Button handlers are attached once the dialog is shown
                dialog.setOnShowListener(new DeleteDialogShowListener(this, dialog, position));

                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                try{
                    dialog.show();
                }catch (Exception e){
                }
            }

            owner.lastClickTime = System.currentTimeMillis();
        }
    }
}
