/*
 * Tracks and fetches filter packs stored under the app's files directory. load fills the shared
 * static filterItems from the bundled data, so it has to run before anything reads that list.
 * isDownloaded and download both treat a pack as present when its localDirectory folder holds at
 * least one file. Otherwise download opens a download dialog and reports completion by broadcast
 * rather than by its return value.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.base.common.download.FilterDownloader;
import com.common.code.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class FilterShopDownloader {
    /**
     * Stays null until load runs; each load call reassigns it from a newly built model.
     */
    public static ArrayList<FilterItem> filterItems;

    public static void load(Context context) {
        FilterShopModel filterShopModel = new FilterShopDataReader().createRepository(context.getApplicationContext());
        filterItems = filterShopModel.items;
    }

    /**
     * As a side effect this creates the folder when it is missing, so after the first call the
     * folder exists even if it is still empty.
     */
    public static boolean isDownloaded(Activity activity,FilterItem item){
        final String name  = item.name;
        String defaultTitle = item.localDirectory;

        // Keyed by localDirectory, the same folder that download() fills and the presets read.
        final String directoryPath = FilterShop.buildLocalDirectoryPath(activity.getFilesDir().getAbsolutePath(), defaultTitle);

        final File localDirectory = new File(directoryPath);
        if(!localDirectory.exists()){
            localDirectory.mkdirs();
        }

        if(FileUtil.listFiles(directoryPath).size()>0){
            return true;
        }
        return false;
    }

    public static boolean download(final Activity activity,FilterItem item){
        final String name  = item.name;
        String defaultTitle = item.title;
        String groupName = item.localDirectory;
        String url = item.url;

        final String directoryPath = FilterShop.buildLocalDirectoryPath(activity.getFilesDir().getAbsolutePath(), groupName);

        final File localDirectory = new File(directoryPath);
        if(!localDirectory.exists()){
            localDirectory.mkdirs();
        }

        // A folder that already has files short-circuits here: no dialog is shown and the caller
        // gets true.
        if(FileUtil.listFiles(directoryPath).size()>0){
            return true;
        }

        FilterDownloader.DownloadCallback downloadCallback = new FilterDownloader.DownloadCallback() {
            @Override
            public void onSuccess(final String s,final String directoryPath) {
                //广播出去，派发下载成功事件
                Intent intent = new Intent("all_download_successful");
                intent.putExtra("urlGroupName", s);
                intent.putExtra("flag", directoryPath);
                intent.setPackage(activity.getPackageName());
                // Restricting the intent to this app's package keeps it inside the app; receivers
                // get the group name under "urlGroupName" and the directory under "flag".
                activity.sendBroadcast(intent);
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onStart() {

            }
        };
        FilterDownloader downloader = FilterDownloader.getInstance(activity.getApplicationContext());
        // The dialog label joins name and title, e.g. "Film" and "Classic" give "Film - Classic",
        // while the target folder is keyed by localDirectory, not title.
        downloader.showDownloadDialog(url,directoryPath,downloadCallback,name+" - "+defaultTitle,groupName,activity);

        // false only means no files were present when this was called; the outcome of the download
        // arrives later through the broadcast above.
        return false;
    }
}
