/*
 * Background task for the third home tab. It reads the cached template JSON from templateJson
 * (test_templates.json in modes 4 and 5, templates.json otherwise) and hands it to parseTemplates
 * with index 2, whose list starts with Resume, Plan and Report.
 */
package com.bramerel.collage.photo.grid.home;

import com.telvivo.photolib.util.AppSettings;
import com.common.code.util.FileTextUtils;

import java.io.File;

class TabTemplateLoader2 implements Runnable {

    final HomeTemplateFragment fragment;

    TabTemplateLoader2(HomeTemplateFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        String str;
        int mode = AppSettings.mode;
        if (mode == 4 || mode == 5) {
            str = FileTextUtils.readFile(fragment.context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "test_templates.json");
        } else {
            str = FileTextUtils.readFile(fragment.context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "templates.json");
        }

        fragment.parseTemplates(str, 2);
    }
}
