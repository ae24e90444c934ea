/*
 * Reports whether any file listed in the app's external "PixabayImg" directory has an absolute
 * path containing patt; with no such directory it answers false.
 */
package com.telvivo.photolib.util;

import android.content.Context;

import com.common.code.util.FileUtil;

import java.io.File;
import java.util.List;

public class SavedFileChecker {

    public static boolean hasSavedFile(Context context, String patt) {
        File parent = context.getExternalFilesDir("PixabayImg");
        if (parent == null) {
            return false;
        }
        List<File> files = FileUtil.listFilesInDir(parent);
        for (int i = 0; i < files.size(); i++) {
            String name = files.get(i).getAbsolutePath();
            String message = "hasNmuSavedFile: " + name;
            // A plain substring test on the whole path, so a patt that matches a directory name
            // matches every file.
            if (name.contains(patt)) {
                String foundMessage = "hasNmuSavedFile: 含有 为true,," + patt;
                return true;
            }
        }
        return false;
    }

}
