package com.bramerel.collage.photo.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.image.singleselector.ImageProductionActivity;

import poster.maker.art.design.R;

/**
 * Picks a photo for a screen that asked the home for one (the broadcasts clipboard_add_photo,
 * clipboard_replace_bg_photo and import_photo, named by the "action" extra): it opens the gallery
 * in picker mode, as the story and collage editors do, and keeps the picked path as
 * "<action>_path", which the asking screen reads in onResume. The gallery hands the path back as an
 * activity result, which an activity gets only when it is in front again; this one stands over the
 * asking screen (no view of its own), so the path is kept before that screen resumes. A cancelled
 * pick keeps nothing.
 */
public class PhotoPickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("select_picture_path", true)
                    .putBoolean("from_homepage_edit", true)
                    .apply();
            startActivityForResult(new Intent(this, ImageProductionActivity.class), 0);
            overridePendingTransition(R.anim.activity_in, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getIntent().getStringExtra("action") + "_path", data.getStringExtra("path"))
                    .apply();
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
