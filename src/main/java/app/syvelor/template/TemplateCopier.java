/*
 * Unpacks the zip archive at packagePath into the app's external files folder named templateJson;
 * an IOException from extraction is printed and otherwise ignored, so the caller gets no failure
 * signal.
 */
package app.syvelor.template;

import android.content.Context;

import com.common.code.util.ZipExtractor;

import java.io.File;
import java.io.IOException;

public class TemplateCopier {
    public static void copyTemplate(Context context, String packagePath){
        File zipFile = new File(packagePath);
        File targetFolder = new File(context.getExternalFilesDir("templateJson").getAbsolutePath());
        try {
            ZipExtractor.extractAll(zipFile,targetFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
