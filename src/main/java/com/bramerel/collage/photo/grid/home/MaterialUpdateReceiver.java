/*
 * Reacts to the app's update_material_thumbnail broadcast by starting a material check on a new
 * thread. It stores the broadcast's update_name extra in the fragment's shared sourceTag, which
 * later selects the download branch in processMaterialConfig. The check waits one second, then
 * compares versions through MaterialVersionChecker if material_config.json exists, or downloads
 * the full config otherwise.
 */
package com.bramerel.collage.photo.grid.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lib.net.http.HttpRequest;

import com.telvivo.photolib.util.AppSettings;

import java.io.File;

class MaterialUpdateReceiver extends BroadcastReceiver {

    final HomeTemplateFragment fragment;

    MaterialUpdateReceiver(HomeTemplateFragment d) {
        fragment = d;
    }

    private void checkMaterialVersion() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {}
        final File file = new File(fragment.context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "material_config.json");
        if (file.exists()) {
            HttpRequest.get(AppSettings.mode == 5 ? "https://cdn-mirror.example/posterMake/template_json/new_material_version.txt" : "https://cdn-main.example/posterMake/template_json/v2_material_version.txt")
                    .execute(new MaterialVersionChecker(this, file));
        } else {
            fragment.downloadMaterialConfig();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("update_material_thumbnail")) {
                    // processMaterialConfig reads this field only when its data arrives, so a
                    // later broadcast can change the branch an earlier check takes. A missing
                    // extra stores null, which makes those equals calls throw into that method's
                    // catch.
                    fragment.sourceTag = intent.getStringExtra("update_name");

                    new Thread(() -> checkMaterialVersion()).start();
                }
            }
        }
    }
}
