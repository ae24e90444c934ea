/*
 * Reads images and videos from external MediaStore, starting a new background thread for each call
 * and handing the result to a callback on that same thread, not the main thread. Images are
 * filtered by size and a skip marker, and their timestamps are brought to seconds. They are then
 * put newest first and grouped into folders, the first of which holds every image. Videos are kept
 * only with a positive duration, their timestamps are normalised the same way, and they are sorted
 * and reversed. Calls share no state with each other.
 */
package app.picker.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.picker.TitleIds;

import app.picker.util.StringUtils;

import com.base.common.ads.MediaStoreHelper;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaLoader {
    /**
     * Receives the folder list, and is called on the loader's worker thread.
     */
    public interface ImagesCallback {
        void onLoaded(ArrayList<Folder> folders);
    }

    public interface VideosCallback {
        void onLoaded(ArrayList<Video> videos);
    }
    
    /**
     * Queries path, name, size, date added and id, ordered by date added. Reversing the list
     * afterwards is what puts the newest image first.
     */
    public static void loadImageFolders(final Context context, final ImagesCallback imagesCallback){
        new Thread(new Runnable() {
            @Override
            public void run() {

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = context.getContentResolver();
                Cursor mCursor = contentResolver.query(mImageUri, new String[]{
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.SIZE,
                                MediaStore.Images.Media.DATE_ADDED,
                                MediaStore.Images.Media._ID }, null, null,
                        MediaStore.Images.Media.DATE_ADDED);
                ArrayList<Image> imageList = new ArrayList<Image>();
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        // 获取图片的路径
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        long time = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                        long size = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        // 需要过滤
                        if (size > 0 && size < 100L * 1024 * 1024
                                && !MediaStoreHelper.containsSkipMarker(path)) {
                            // Reached only for sizes from 1 to 104857599 bytes (100 × 1024 × 1024
                            // is 104857600) and for paths without the skip marker.
                            long seconds = 0;
                            String time_str = String.valueOf(time);
                            // 13 位的时间为毫秒，截取为秒
                            if(time_str.length() == 13){
                                // Example: 1234567890123 has 13 digits, so it becomes "1234567890"
                                // and 1234567890 seconds. A 10-digit value is kept as it is.
                                time_str = time_str.substring(0,time_str.length() -3);
                                seconds = Long.valueOf(time_str);
                                imageList.add(new Image(path, seconds, name, size));
                            } else{
                                seconds = time;
                                imageList.add(new Image(path, seconds, name, size));
                            }
                            
                        }

                    }
                    mCursor.close();
                }
                // The query sorted by date added in the default ascending direction, so reversing
                // here gives newest first before folders are built.
                Collections.reverse(imageList);
                // The callback runs on this worker thread, so any UI work inside it has to be
                // posted to the main thread.
                imagesCallback.onLoaded(buildFolders(context,imageList));
            }
        }).start();
        
    }

    public static void loadVideos(final Context context, final VideosCallback videosCallback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = context.getContentResolver();
                // Only path, duration and modification date are read. Rows with a duration of 0 or
                // less are dropped below.
                Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Video.VideoColumns.DATA,
                                MediaStore.Video.VideoColumns.DURATION,
                                MediaStore.Video.VideoColumns.DATE_MODIFIED
                        },
                        null, null, MediaStore.Video.VideoColumns.DATE_MODIFIED);
                ArrayList<Video> videoList = new ArrayList<Video>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        long duration = cursor.getLong(cursor
                                .getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                        if(duration > 0){
                            // 获取视频的路径
                            String path = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                            long time = cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED));
                            long seconds = 0;
                            String time_str = String.valueOf(time);
                            // 13 位的时间为毫秒，截取为秒
                            if(time_str.length() == 13){
                                // Uses the same 13-digit millisecond truncation as images. For
                                // example, 1234567890123 becomes 1234567890.
                                time_str = time_str.substring(0,time_str.length() -3);
                                seconds = Long.valueOf(time_str);
                                videoList.add(new Video(path, Long.parseLong(time_str),duration));
                            } else {
                                seconds = time;
                                videoList.add(new Video(path, seconds, duration));
                            }
                            
                        }
                    }
                    cursor.close();
                }
                // A Video instance serves as the comparator. Reversing after the sort delivers the
                // list in the opposite of the comparator's order.
                Collections.sort(videoList, new Video());
                Collections.reverse(videoList);
                videosCallback.onLoaded(videoList);
            }
        }).start();
        
    }

    // 生成图片文件夹列表，第一个为包含全部图片的文件夹
    private static ArrayList<Folder> buildFolders(Context context, ArrayList<Image> list) {
        // The all folder gets the same list object. Each image is also added to a folder named
        // after its parent directory, so it appears once in all and once in its directory folder.
        ArrayList<Folder> folders = new ArrayList<>();
        
        Folder all = new Folder(context.getResources().getString(TitleIds.titleId),list);
        
        folders.add(all);
        if (null != list && !list.isEmpty()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                // Paths with no parent component give an empty name, and those images appear only
                // in the all folder.
                String folderName = getParentFolderName(list.get(i).getPath());
                
                if (StringUtils.isNotEmpty(folderName)) {
                    // Folders are matched by the bare directory name, so directories with the same
                    // name under different paths share one folder. The lookup is linear in the
                    // number of folders.
                    Folder folder = findOrCreateFolder(folderName,folders);
                    
                    folder.addImage(list.get(i));
                }
            }
        }

        return folders;
    }

    /**
     * Returns the first folder whose name equals folderName, or else appends a new one. Folders
     * therefore stay in order of first appearance, after the all folder.
     */
    private static Folder findOrCreateFolder(String folderName, List<Folder> folders) {
        if (!folders.isEmpty()) {
            int size = folders.size();
            for (int i = 0; i < size; i++) {
                Folder folder = folders.get(i);
                if (folderName.equals(folder.getName())) {
                    return folder;
                }
            }
        }

        Folder newFolder = new Folder(folderName);
        folders.add(newFolder);
        return newFolder;
    }

    // 获取父文件夹名
    private static String getParentFolderName(String path) {

        if (StringUtils.isNotEmpty(path)) {
            // File.separator is used as a regex. Example: /storage/emulated/0/DCIM/Camera/a.jpg
            // splits into "", storage, emulated, 0, DCIM, Camera, a.jpg and yields Camera. A bare
            // a.jpg gives one part, so an empty string is returned.
            String[] strings = path.split(File.separator);
            if (strings.length >= 2) {
                return strings[strings.length - 2];
            }
        }

        return "";
    }


}
