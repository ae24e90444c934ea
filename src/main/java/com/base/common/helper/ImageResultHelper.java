package com.base.common.helper;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.brinelin.imageeditlibrary.AnimRes;

public class ImageResultHelper {
    
    /**
     * 设置图片操作结果并finish Activity
     * @param activity 要finish的Activity
     * @param imagePath 操作后的图片路径
     */
    public static void finishWithImageResult(Activity activity, String imagePath) {
        // A null activity makes this a no-op, with no broadcast and no result.
        if(activity == null) return;
        // 发送广播
        Intent broadcastIntent = new Intent("refresh_gallery_image");
        broadcastIntent.putExtra("save_image_path", imagePath);
        // Limits delivery to receivers in this app's own package.
        broadcastIntent.setPackage(activity.getPackageName());
        activity.sendBroadcast(broadcastIntent);
        // The gallery's viewer reads the edited image back from this preference on result 17.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("edit_save_path", imagePath).apply();
        
        // 设置返回结果
        activity.setResult(17, new Intent("reselect_image_Action"));
        activity.finish();
        // Must come right after finish() to replace the exit transition.
        activity.overridePendingTransition(0, AnimRes.exitAnim);
    }
}
