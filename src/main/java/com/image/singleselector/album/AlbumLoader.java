/*
 * Loads the device's images and videos from the media store on a background thread and groups them
 * into picker folders. loadImagesAsync queries images, keeping only those with a size above 0 and
 * under 100 MiB, and videos, sorts both lists, reads the saved favourites into
 * ProductionLauncher.selectedImages once per process, and passes the lists to buildFolders.
 * buildFolders puts the selected, all-images and gallery folders first, then files each image
 * under its parent directory name via extractFolderName and findOrCreateFolder; the result goes to
 * the FolderCallback.
 */
package com.image.singleselector.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.image.singleselector.StringIds;
import com.image.singleselector.database.DatabaseHelper;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.file.ImageFilter;
import com.image.singleselector.file.ProductionLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AlbumLoader {


    /**
     * Linear search by exact, case-sensitive name over the whole list, including any folders
     * already at its head; when no name matches, a new folder is appended, so each name appears
     * once and folders keep first-seen order.
     */
    private static Folder findOrCreateFolder(String path, ArrayList<Folder> folders) {
        if (!folders.isEmpty()) {
            int size = folders.size();
            for (int i = 0; i < size; i++) {
                Folder folder = folders.get(i);
                if (path.equals(folder.getName())) {
                    return folder;
                }
            }
        }
        Folder newFolder = new Folder(path);
        folders.add(newFolder);
        return newFolder;
    }

    private static String extractFolderName(String imagePath) {
        if (ImageFilter.isNotEmpty(imagePath)) {
            // Takes the parent directory's name: for /storage/emulated/0/DCIM/Camera/a.jpg the
            // parts end in DCIM, Camera, a.jpg, so Camera is returned; a bare a.jpg gives one part
            // and an empty result, and /a.jpg gives an empty first part, which is returned.
            String[] pathParts = imagePath.split(File.separator);
            if (pathParts.length >= 2) {
                return pathParts[pathParts.length - 2];
            }
        }
        return "";
    }

    public interface FolderCallback {
        void onFoldersLoaded(ArrayList<Folder> folders);
    }

    public static void loadImagesAsync(Context context, FolderCallback folderCallback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Folder> folders = new ArrayList<>();
                try {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver contentResolver = context.getContentResolver();
                    Cursor query = contentResolver.query(uri, new String[]{
                                    MediaStore.Images.Media.DATA,
                                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                                    MediaStore.Images.Media.SIZE,
                                    MediaStore.Images.Media.DATE_ADDED,
                                    MediaStore.Images.Media._ID
                            }, null, null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    ArrayList<Image> imageList = new ArrayList();
                    ArrayList<Image> galleryPictures = new ArrayList();
                    if (query != null) {
                        while (query.moveToNext()) {
                            String path = query.getString(query.getColumnIndex(MediaStore.Images.Media.DATA));
                            String displayName = query.getString(query.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                            long modifiedTime = query.getLong(query.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                            long size = query.getLong(query.getColumnIndex(MediaStore.Images.Media.SIZE));
                            // Drops zero-size entries and anything of 100 MiB (104,857,600 bytes)
                            // or more.
                            if (size > 0 && size < 100 * 1024 * 1024) {
                                String s = String.valueOf(modifiedTime);
                                // A 13-digit value is taken as milliseconds and cut to its first
                                // 10 digits, giving seconds: 1234567890123 becomes 1234567890;
                                // values of other lengths pass through unchanged.
                                if (s.length() == 13) {
                                    String substring = s.substring(0, 10);
                                    imageList.add(new Image(path, Long.valueOf(substring).longValue(), displayName, 0L));
                                } else {
                                    imageList.add(new Image(path, modifiedTime, displayName, 0L));
                                }
                            }
                        }
                        query.close();
                    }
                    // The saved videos fill the gallery folder, their duration in the size field as the grid reads it.
                    Cursor videos = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION}, null, null, null);
                    if (videos != null) {
                        while (videos.moveToNext()) {
                            // Column indices 0 to 3 follow the projection order: path, date added,
                            // display name, duration; unlike the images, videos are not filtered
                            // by size or converted from milliseconds.
                            galleryPictures.add(new Image(videos.getString(0), videos.getLong(1), videos.getString(2), videos.getLong(3)));
                        }
                        videos.close();
                    }
                    // Sorted with the ordering Image defines as a Comparator and then reversed, so
                    // the final order comes from that comparator, not from the query's DATE_ADDED
                    // DESC.
                    Collections.sort(imageList, new Image());
                    Collections.reverse(imageList);

                    Collections.sort(galleryPictures, new Image());
                    Collections.reverse(galleryPictures);
                    // The favourites saved by an earlier run come back on the first load.
                    // A failed read leaves the favourites empty but still lists the albums.
                    if (!ProductionLauncher.favoritesRead) {
                        // The flag is set before reading, so the read is attempted at most once
                        // per process even if it throws.
                        ProductionLauncher.favoritesRead = true;
                        try {
                            DatabaseHelper.getInstance(context).readFavorites(ProductionLauncher.selectedImages);
                        } catch (Exception e) {
                        }
                    }
                    folders = buildFolders(context, imageList, galleryPictures);
                } catch (Exception e) {
                }
                // Runs on this worker thread in every case, including after an exception, when
                // folders may still be the empty list created above; callers must move UI work to
                // the main thread themselves.
                folderCallback.onFoldersLoaded(folders);
            }
        }).start();
    }

    /**
     * @return folder list include "All" folder
     */
    private static ArrayList<Folder> buildFolders(Context context, ArrayList<Image> imageList, ArrayList<Image> galleryPictures) {
        // Positions 0, 1 and 2 always hold the selected, all-images and gallery folders; the
        // selected folder is built on ProductionLauncher.selectedImages, the list the favourites
        // read fills.
        ArrayList<Folder> folderList = new ArrayList<>();
        //add selected folder
        Folder selectedFolder = new Folder(context.getResources().getString(StringIds.folder_selected), ProductionLauncher.selectedImages);
        folderList.add(selectedFolder);

        //add "All" folder
        Folder imgAllFolder = new Folder(context.getResources().getString(StringIds.folder_all), imageList);
        folderList.add(imgAllFolder);

        //add gallery folder
        Folder videoFolder = new Folder(context.getResources().getString(StringIds.folder_gallery), galleryPictures);
        folderList.add(videoFolder);
        if (imageList != null && !imageList.isEmpty()) {
            int size = imageList.size();
            for (int j = 0; j < size; j++) {
                // Only images are grouped by directory; videos appear only in the gallery folder,
                // and paths with no parent name are skipped.
                String folderName = extractFolderName(imageList.get(j).getPath());
                if (ImageFilter.isNotEmpty(folderName)) {
                    Folder folder = findOrCreateFolder(folderName, folderList);
                    folder.addImage(imageList.get(j));
                }
            }
        }
        return folderList;
    }

}
