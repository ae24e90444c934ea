/*
 * Dismisses the confirmation dialog, then creates and executes a DeleteFileTask. Each step has its
 * own catch, so a failed dismiss does not stop the task from running.
 */
package com.image.singleselector;

class DeleteTaskStarter implements Runnable{
    final ConfirmDeleteClickListener confirmListener;

    DeleteTaskStarter(ConfirmDeleteClickListener confirmListener){
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        try {
            confirmListener.showListener.dialog.dismiss();
        } catch (Exception e) {

        }
        try {
            DeleteFileTask task = new DeleteFileTask(this);
            task.execute();
        }catch (Exception e){

        }
    }
}
