/*
 * Runs after the last page was deleted: sets the pager to the deleted position minus one, the new
 * last index, and reattaches the snap helper to the list.
 */
package com.image.singleselector;

class RefreshAfterDeleteRunnable implements Runnable{
    final DeleteFileTask task;

    RefreshAfterDeleteRunnable(DeleteFileTask task){
        this.task = task;
    }

    @Override
    public void run() {
        task.starter.confirmListener.showListener.clickListener.owner.pagerHelper.setPosition(task.starter.confirmListener.showListener.position-1);
        task.starter.confirmListener.showListener.clickListener.owner.pagerHelper.attach(task.starter.confirmListener.showListener.clickListener.owner.recyclerView, null);
    }
}
