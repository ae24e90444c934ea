/*
 * Posted by saveBitmap after a successful compress. On the main thread it returns outputPath as
 * the Intent data with RESULT_OK and finishes.
 */
package com.telvivo.photolib.collage.clipimg.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

class FinishWithResult implements Runnable {

    final CropImgActivity activity;

    FinishWithResult(CropImgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skips everything if the activity is already finishing, for example after the back
        // button.
        if (activity.isFinishing()) return;

            Intent intent = new Intent();
            // Parsing a plain path gives a Uri without a scheme.
            intent.setData(Uri.parse(activity.outputPath));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();

    }
}
