package com.image.singleselector.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the store, or in the browser where no store app is installed.
 */
public class PlayStoreLauncher {

    public static void openAppPage(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            return;
        }
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        try {
            activity.startActivity(webIntent);
        } catch (Exception e) {
        }
    }
}
