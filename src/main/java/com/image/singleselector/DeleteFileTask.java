/*
 * Deletes the owner activity's currentPath file on a background thread, then updates the viewer on
 * the main thread. doInBackground picks the video or image media store table by a .mp4 substring
 * and deletes the row whose DATA equals the path. It then requests a media scan, deletes the file
 * and drops any preference stored under the path. It returns true only when the file existed and
 * File.delete succeeded. onPreExecute and onPostExecute show and hide the shared progress dialog,
 * remove the captured position from imagePaths, rebind the adapter and remove the path from the
 * favorites list. All state is reached through the starter chain.
 */
package com.image.singleselector;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.image.singleselector.file.ProductionLauncher;

import java.io.File;

class DeleteFileTask extends AsyncTask<Void, Void, Boolean> {
    final DeleteTaskStarter starter;

    DeleteFileTask(DeleteTaskStarter starter) {
        this.starter = starter;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // owner.currentPath was set by DeleteClickListener when the dialog opened, but icon
        // updates and other handlers on the activity also assign it.
        if (starter.confirmListener.showListener.clickListener.owner.currentPath.contains(".mp4")) {
            // currentFile is kept on the activity and reused below for the path comparison and the
            // delete.
            starter.confirmListener.showListener.clickListener.owner.currentFile = new File(starter.confirmListener.showListener.clickListener.owner.currentPath);
            if (starter.confirmListener.showListener.clickListener.owner.currentFile.exists()) {   // Remove the video from the media store and from storage
                String[] mProjection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA
                };
                // The query has no selection, so every external video row is read and compared in
                // Java. The DATA column must equal the File path exactly, and the loop stops at
                // the first match, deleting that row by its _id.
                Cursor cursor = starter.confirmListener.showListener.clickListener.owner.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        mProjection, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        if (starter.confirmListener.showListener.clickListener.owner.currentFile.getPath().equals(filePath)) {
                            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                            starter.confirmListener.showListener.clickListener.owner.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=" + id, null);
                            break;
                        }
                    }
                    cursor.close();
                }
                // Constructing MediaScanClient starts an asynchronous scanner connection; the scan
                // itself is requested from its callback, after this method has moved on.
                new ShowProductionImageActivity.MediaScanClient(starter.confirmListener.showListener.clickListener.owner.getApplicationContext(), starter.confirmListener.showListener.clickListener.owner.currentFile.getPath());
                // When File.delete fails the task reports false, so onPostExecute leaves the list,
                // favorites and icons unchanged.
                if (!starter.confirmListener.showListener.clickListener.owner.currentFile.delete()) {
                    return false;
                }
                // Removes the string kept in default preferences under this path, the same key the
                // info dialog reads for the location text. The lookup first confirms a value is
                // present.
                if (PreferenceManager.getDefaultSharedPreferences(starter.confirmListener.showListener.clickListener.owner).getString(starter.confirmListener.showListener.clickListener.owner.currentPath, null) != null) {
                    PreferenceManager.getDefaultSharedPreferences(starter.confirmListener.showListener.clickListener.owner).edit().remove(starter.confirmListener.showListener.clickListener.owner.currentPath).apply();
                }

                return true;
            } else {
                // The file is already gone: no media store row or preference is touched, and the
                // task reports false.
                try {
                    starter.confirmListener.showListener.dialog.dismiss();
                } catch (Exception e) {

                }
                return false;
            }
        } else {
            // Image branch: same steps as the video branch, using the Images table and its
            // columns.
            starter.confirmListener.showListener.clickListener.owner.currentFile = new File(starter.confirmListener.showListener.clickListener.owner.currentPath);
            if (starter.confirmListener.showListener.clickListener.owner.currentFile.exists()) {   // Remove the image from the media store and from storage
                String[] mProjection = {
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA
                };
                Cursor cursor = starter.confirmListener.showListener.clickListener.owner.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        mProjection, null, null, null);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        if (starter.confirmListener.showListener.clickListener.owner.currentFile.getPath().equals(filePath)) {
                            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            starter.confirmListener.showListener.clickListener.owner.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + id, null);
                            break;
                        }
                    }
                    cursor.close();
                }

                new ShowProductionImageActivity.MediaScanClient(starter.confirmListener.showListener.clickListener.owner.getApplicationContext(), starter.confirmListener.showListener.clickListener.owner.currentFile.getPath());

                if (!starter.confirmListener.showListener.clickListener.owner.currentFile.delete()) {
                    return false;
                }
                if (PreferenceManager.getDefaultSharedPreferences(starter.confirmListener.showListener.clickListener.owner).getString(starter.confirmListener.showListener.clickListener.owner.currentPath, null) != null) {
                    PreferenceManager.getDefaultSharedPreferences(starter.confirmListener.showListener.clickListener.owner).edit().remove(starter.confirmListener.showListener.clickListener.owner.currentPath).apply();
                }

                return true;
            } else {
                try {
                    starter.confirmListener.showListener.dialog.dismiss();
                } catch (Exception e) {

                }
                return false;
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        super.onPostExecute(deleted);
        try {
            // Dismisses the progress dialog shown by onPreExecute and restores a loading message,
            // whatever the result.
            if (starter.confirmListener.showListener.clickListener.owner.progressDialog != null) {
                if (starter.confirmListener.showListener.clickListener.owner.progressDialog.isShowing()) {
                    starter.confirmListener.showListener.clickListener.owner.progressDialog.dismiss();
                    starter.confirmListener.showListener.clickListener.owner.progressDialog.setMessage("Loading...");
                }
            }
        } catch (Exception e) {

        }
        try {
            // A false result leaves the viewer as it was.
            if (deleted) {
                // More than one path means a page remains after removal. A single path or a null
                // list closes the viewer and reopens the album instead.
                if ((starter.confirmListener.showListener.clickListener.owner.imagePaths != null && starter.confirmListener.showListener.clickListener.owner.imagePaths.size() > 1)) {
                    // Example with 3 paths: deleting position 2 takes this branch because the
                    // pager would point past the new end, while deleting 0 or 1 takes the simpler
                    // branch below.
                    if (starter.confirmListener.showListener.position == starter.confirmListener.showListener.clickListener.owner.imagePaths.size() - 1) {
                        // Last item removed: rebind the list and move to the new last page
                        starter.confirmListener.showListener.clickListener.owner.imagePaths.remove(starter.confirmListener.showListener.position);
                        starter.confirmListener.showListener.clickListener.owner.adapter.setPaths(starter.confirmListener.showListener.clickListener.owner.imagePaths);
                        starter.confirmListener.showListener.clickListener.owner.adapter.refresh();
                        starter.confirmListener.showListener.clickListener.owner.recyclerView.setAdapter(starter.confirmListener.showListener.clickListener.owner.adapter);
                        // If two or more paths remain, the list is hidden behind the progress
                        // dialog, and the activity's scroll listener reveals it and dismisses the
                        // dialog once scrolling goes idle. With exactly one left the list stays
                        // visible.
                        if(starter.confirmListener.showListener.clickListener.owner.imagePaths.size()>1){
                            try{
                                if(starter.confirmListener.showListener.clickListener.owner.progressDialog != null){
                                    if(!starter.confirmListener.showListener.clickListener.owner.progressDialog.isShowing()){
                                        starter.confirmListener.showListener.clickListener.owner.progressDialog.show();
                                    }
                                }
                            }catch (Exception e){

                            }
                            starter.confirmListener.showListener.clickListener.owner.recyclerView.setAlpha(0.0f);
                        }

                        // Posted so the view holders exist before paging
                        starter.confirmListener.showListener.clickListener.owner.recyclerView.postDelayed(new RefreshAfterDeleteRunnable(this), 100);
                    } else {
                        // For a first or middle position the later paths shift down one, so the
                        // pager's unchanged index now shows the next item. Example: paths a, b, c
                        // at position 1 leave a, c with index 1 now c.
                        starter.confirmListener.showListener.clickListener.owner.imagePaths.remove(starter.confirmListener.showListener.position);
                        starter.confirmListener.showListener.clickListener.owner.adapter.setPaths(starter.confirmListener.showListener.clickListener.owner.imagePaths);
                        starter.confirmListener.showListener.clickListener.owner.adapter.refresh();
                    }
                } else {
                    // Nothing left to show: close and reopen the album
                    starter.confirmListener.showListener.clickListener.owner.sendBroadcast(new Intent("finish_activity").setPackage(starter.confirmListener.showListener.clickListener.owner.getPackageName()));
                    starter.confirmListener.showListener.clickListener.owner.finish();

                    // The album is relaunched for folderPath after finish is requested, with the
                    // same arguments the back and gallery handlers use.
                    ProductionLauncher.launchProduction(starter.confirmListener.showListener.clickListener.owner, 1, true, 0, starter.confirmListener.showListener.clickListener.owner.folderPath);
                }

                // hasDeleted makes the back, gallery and key handlers broadcast a gallery reload;
                // onPause and the cancel button clear it.
                starter.confirmListener.showListener.clickListener.owner.hasDeleted = true;

                // selectedImages is the shared favorites list that the activity's onStop writes to
                // favorite_table, so removing the path here keeps the deleted file out of it. Only
                // the first matching entry is removed.
                if(ProductionLauncher.selectedImages.size()>0){
                    for(int j=0, s = ProductionLauncher.selectedImages.size(); j < s; j++){
                        if(ProductionLauncher.selectedImages.get(j).getPath().equals(starter.confirmListener.showListener.clickListener.owner.currentPath)){
                            // Drop the deleted file from the favorites
                            ProductionLauncher.selectedImages.remove(j);
                            break;
                        }
                    }
                }

                // Both icon updates read the pager's current position and assign owner.currentPath
                // again.
                starter.confirmListener.showListener.clickListener.owner.updateFavoriteIcon();
                starter.confirmListener.showListener.clickListener.owner.updatePlayIcon();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Switches the shared progress dialog to a deleting message and shows it; if it is
            // already showing, it is left as it is.
            if (starter.confirmListener.showListener.clickListener.owner.progressDialog != null) {
                if (!starter.confirmListener.showListener.clickListener.owner.progressDialog.isShowing()) {
                    starter.confirmListener.showListener.clickListener.owner.progressDialog.setMessage("Deleting...");
                    starter.confirmListener.showListener.clickListener.owner.progressDialog.show();
                }
            }
        } catch (Exception e) {

        }
    }
}
