/*
 * Feeds ThumbnailAdapter the file names of the type-one background directory and joins a list
 * position with that directory into a full path.
 */
package com.bramerel.clipboard;

import android.content.Context;

import java.io.File;

public class TextureThumbnailAdapter extends ThumbnailAdapter {

    public TextureThumbnailAdapter(Context context, BackgroundSelectListener listener) {
        super(context, listener);
    }

    @Override
    protected String[] listFileNames(Context context) {
        // Remains empty when the directory is not ready, lists null or throws. The base
        // constructor stores this array as the item count.
        String[] result = new String[]{};
        try {
            String bgFileDir = BackgroundResources.getBgTypeOneDir(context);
            if (BackgroundResources.isBgTypeOneReady(context)) {
                String[] files = new File(bgFileDir).list();
                if (files != null && files.length > 0) {
                    result = new String[files.length];
                    System.arraycopy(files, 0, result, 0, files.length);
                }
            }
        } catch (Exception e) {
            result = new String[]{};
        }
        return result;
    }

    @Override
    public String getFilePath(Context context, int position) {
        String path;
        String[] bgFilePaths = listFileNames(context);
        // Lists the directory anew. For three files, position 3 gives the placeholder " ".
        if (bgFilePaths.length > position) {
            String bgFileDir = BackgroundResources.getBgTypeOneDir(context);
            path = bgFileDir + File.separator + bgFilePaths[position];
        } else {
            path = " ";
        }
        return path;
    }
}
