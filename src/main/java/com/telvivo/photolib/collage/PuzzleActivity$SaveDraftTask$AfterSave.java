package com.telvivo.photolib.collage;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.collage.view.ZoomGroup;
import com.image.singleselector.file.ImageUtil;

/**
 * Runs on the UI thread after SaveDraftTask has written the draft. filename is whatever
 * TemplateExporter.saveTemplate returned.
 */
class PuzzleActivity$SaveDraftTask$AfterSave implements Runnable {
    final PuzzleActivity$SaveDraftTask task;
    final String filename;
    PuzzleActivity$SaveDraftTask$AfterSave(PuzzleActivity$SaveDraftTask task, String filename) {
        this.task = task;
        this.filename = filename;
    }

    @Override
    public void run() {
            // Both broadcasts sent here are limited to this app's package.
            task.owner.sendBroadcast(new Intent("finish_custom_activity").setPackage(task.owner.getPackageName()));

            task.owner.loadingLayout.setVisibility(View.GONE);
        task.owner.rotateLoading.stop();

            task.owner.saveThumbnail();

            Intent intent = new Intent("receiver_my_design");
            intent.setPackage(task.owner.getPackageName());
            intent.putExtra("filename", filename);
            if (ImageUtil.isShown) {
                intent.putExtra("flag", "Custom");
            } else {
                intent.putExtra("flag", task.owner.templateName);
            }
            intent.putExtra("width", task.owner.canvasWidth);
            intent.putExtra("height", task.owner.canvasHeight);
            intent.putExtra("ratio", task.owner.ratio);
            intent.putExtra("isFromMyDesign", task.owner.fromMyDesign);
            intent.putExtra("share", false);
            intent.putExtra("picturePath", task.owner.picturePath);
            // position is added only when fromMyDesign is set, so receivers must cope with it
            // being absent.
            if (task.owner.fromMyDesign) {
                intent.putExtra("position", task.owner.position);
            }
            task.owner.sendBroadcast(intent);
            ToastUtils2.makeText(task.owner, "Save template in draft successfully", Toast.LENGTH_LONG).show();

            // Finishing clears ImageUtil.isDone, so the next save takes the timestamped-path
            // branch in SaveDraftTask. Staying restores the saved zoom scale, skipped when
            // zoomGroup is null.
            if (task.finishOnSave) {
                task.owner.finish();
                task.owner.overridePendingTransition(0, AnimIds.exitAnim);
                ImageUtil.isDone = false;
            } else {
                PuzzleActivity activity = task.owner;
                ZoomGroup zoomGroup = activity.zoomGroup;
                if (zoomGroup != null) {
                    zoomGroup.setScale(activity.scale);
                }
            }
    }
}
