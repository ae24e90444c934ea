/*
 * Defines where downloaded background sets live inside the app's internal files folder and how to
 * tell whether each set is usable. The base folder is the files folder plus
 * PhotoEditor/Background, and each set has a subfolder named from NEW_FOLDER_NAMES in the order
 * one, three, four. A set counts as ready only when its subfolder exists and a string preference
 * keyed by that same folder name is stored.
 */
package com.bramerel.clipboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * 背景图片资源常量
 */
public class BackgroundResources {
    
    // 文件保存相关常量
    public static final String BACKGROUND_DIR_SUFFIX = File.separator + "PhotoEditor" + File.separator + "Background";
    
    // 下载地址
    public static final String[] DOWNLOAD_URLS = {
        "https://resources.example/photo_editor/resource/s20_camera/BgTypeOne.zip",
        "https://resources.example/photo_editor/resource/s20_camera/BgTypeThree.zip",
        "https://resources.example/photo_editor/resource/s20_camera/BgTypeFour.zip"
    };
    
    // bg_type_one_new、bg_type_three_new和bg_type_four_new
    public static final String[] NEW_FOLDER_NAMES = {"bg_type_one_new", "bg_type_three_new", "bg_type_four_new"};
    
    // 文件夹名称数组
    public static final String[] FOLDER_NAMES = {"bg_type_one", "bg_type_three", "bg_type_four"};
    
    /**
     * 获取背景文件夹基础路径
     */
    public static String getBaseDir(Context context) {
        // For example, a files folder of <files> gives <files>/PhotoEditor/Background, using the
        // platform separator.
        return context.getFilesDir() + BACKGROUND_DIR_SUFFIX;
    }
    
    /**
     * 获取bg_type_one_new文件夹路径
     */
    public static String getBgTypeOneDir(Context context) {
        // Index 0 gives <files>/PhotoEditor/Background/bg_type_one_new.
        return getBaseDir(context) + File.separator + NEW_FOLDER_NAMES[0];
    }
    
    /**
     * 获取bg_type_three_new文件夹路径
     */
    public static String getBgTypeThreeDir(Context context) {
        // Index 1 gives <files>/PhotoEditor/Background/bg_type_three_new.
        return getBaseDir(context) + File.separator + NEW_FOLDER_NAMES[1];
    }
    
    /**
     * 获取bg_type_four_new文件夹路径
     */
    public static String getBgTypeFourDir(Context context) {
        // Index 2 gives <files>/PhotoEditor/Background/bg_type_four_new, the folder whose paths
        // the adapter marks with the ad badge.
        return getBaseDir(context) + File.separator + NEW_FOLDER_NAMES[2];
    }
    
    /**
     * 检查bg_type_one_new是否准备就绪（文件夹存在且已记录偏好值）
     */
    public static boolean isBgTypeOneReady(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The folder name doubles as the preference key, and any stored string, even an empty one,
        // counts as recorded.
        String localVersion = prefs.getString(NEW_FOLDER_NAMES[0], null);
        File folder = new File(getBgTypeOneDir(context));
        // exists() is true for a plain file too, and the folder's contents are not checked.
        return folder.exists() && localVersion != null;
    }
    
    /**
     * 检查bg_type_three_new是否准备就绪（文件夹存在且已记录偏好值）
     */
    public static boolean isBgTypeThreeReady(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same rule as the first set, keyed by bg_type_three_new.
        String localVersion = prefs.getString(NEW_FOLDER_NAMES[1], null);
        File folder = new File(getBgTypeThreeDir(context));
        return folder.exists() && localVersion != null;
    }
    
    /**
     * 检查bg_type_four_new是否准备就绪（文件夹存在且已记录偏好值）
     */
    public static boolean isBgTypeFourReady(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same rule again, keyed by bg_type_four_new.
        String localVersion = prefs.getString(NEW_FOLDER_NAMES[2], null);
        File folder = new File(getBgTypeFourDir(context));
        return folder.exists() && localVersion != null;
    }
}
