package com.bramerel.collage.photo.grid.template;

import android.app.Activity;

import com.bramerel.collage.photo.grid.settings.SettingActivity;

/**
 * Opens this app's store page from the rate dialogs.
 */
public class RateHelper {

    public static void openStorePage(Activity activity) {
        if (activity != null) {
            SettingActivity.openStore(activity, activity.getPackageName());
        }
    }
}
