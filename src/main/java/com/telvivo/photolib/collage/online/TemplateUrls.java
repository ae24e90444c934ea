/*
 * Chooses the template catalogue address from the global AppSettings.mode and parses the
 * catalogue's data array into TemplateThumb entries. The result of the latest parse is kept in a
 * static list shared by all callers.
 */
package com.telvivo.photolib.collage.online;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.telvivo.photolib.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateUrls {

    /**
     * Each parse replaces this with a new list instead of clearing it in place, so a list returned
     * earlier keeps its old entries.
     */
    private static List<TemplateThumb> cachedTemplates = new ArrayList<>();

    /**
     * Modes 2 and 3 give JSON catalogue addresses; modes 4 and 5 and every other value, including
     * 0 and 1, give zip archive addresses.
     */
    public static String getTemplateListUrl(Context ctx) {
        if(AppSettings.mode==2) {
            return "https://assets.example/template_json/user_all_templates.json";
        }else if(AppSettings.mode==3){
            return "https://assets.example/template_json/ui_all_templates.json";
        }
        else if(AppSettings.mode==4){
            return "https://assets.example/template_json/test_templates.zip";
        }
        else if(AppSettings.mode==5){
            return "https://storage.example/template/test_templates.zip";
        }
        else {
            return "https://assets.example/template_json/templates.zip";
        }
    }

    /**
     * Only modes 0 to 4 are covered; mode 5 or any other value returns null, so callers must
     * handle a null URL.
     */
    public static String getTemplateJsonUrl(Context ctx) {
        if(AppSettings.mode==0||AppSettings.mode==1) {
            return "https://assets.example/template_json/templates.json";
        }else if(AppSettings.mode==2){
            return "https://assets.example/template_json/user_all_templates.json";
        }else if(AppSettings.mode==3){
            return "https://assets.example/template_json/ui_all_templates.json";
        }else if(AppSettings.mode==4){
            return "https://assets.example/template_json/test_templates.json";
        }
        else {
            return null;
        }
    }

    public static String encodeUrl(String url) {
        return Uri.encode(url, "-![.:/,%?&=]");
    }

    public static List<TemplateThumb> parseTemplates(String data) {
        if(TextUtils.isEmpty(data))
            return null;
        try {
            JSONObject rootJson = new JSONObject(data);

            JSONArray templatesArray = rootJson.optJSONArray("data");
            // If a later entry fails, the method returns null while the cache keeps the entries
            // added before the failure.
            cachedTemplates = new ArrayList<>();
            for(int i=0; i<templatesArray.length(); i++) {
                JSONObject tObj = templatesArray.optJSONObject(i);

                TemplateThumb thumb = new TemplateThumb();
                thumb.url = tObj.getString("url");
                thumb.thumbUrl = tObj.getString("thumb_url");
                thumb.name = tObj.getString("name");

                // Encoding runs after all three keys are read, so both stored URLs are
                // percent-encoded while the name stays raw.
                thumb.url = encodeUrl(thumb.url);
                thumb.thumbUrl = encodeUrl(thumb.thumbUrl);
                cachedTemplates.add(thumb);
            }
            return cachedTemplates;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Boolean loaded = false;
}
