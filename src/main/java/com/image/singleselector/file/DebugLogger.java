/*
 * Appends one line per call to debug_log.txt in the app-specific external files directory,
 * creating the file on first use.
 */
package com.image.singleselector.file;

import android.app.Activity;

import com.common.code.util.FileTextUtils;
import com.common.code.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;

public class DebugLogger {

    public static void writeDebugLog(Activity activity, String tag, String message) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        // 获取应用存储位置
        String path = activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + "debug_log.txt";
        // 判断文件是否存在，不存在则创建
        if(!FileUtil.isFileExists(path)) {
            FileUtil.createOrExistsFile(path);
        }
        // 写入日志
        FileTextUtils.writeText(path, sdf.format(System.currentTimeMillis()) + " " + tag + " " + message + "\n", true);
    }
}
