/*
 * Turns a JSON document holding a fonts array into FontInfo objects, percent-encoding each font
 * URL and thumbnail URL along the way.
 */
package com.telvivo.photolib.collage.online;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontParser {

    /**
     * Escapes every character outside letters, digits, unreserved marks and the listed set;
     * because % is listed, existing escapes are kept, so "a b.ttf" becomes "a%20b.ttf" without
     * being encoded twice.
     */
    public static String encodeUrl(String url) {
        return Uri.encode(url, "-![.:/,%?&=]");
    }

    public static ArrayList<FontInfo> parseFonts(String data) {
        // Empty or null input returns null. Any failure in the try block also returns null, such
        // as a missing fonts key or an entry without fonts_name, so callers never get a partial
        // list.
        if(TextUtils.isEmpty(data))
            return null;
        try {
            JSONObject rootJson = new JSONObject(data);

            JSONArray fontsArray = rootJson.optJSONArray("fonts");
            ArrayList<FontInfo> fonts = new ArrayList<>();

            for (int i = 0; i < fontsArray.length(); i++) {

                JSONObject fontObj = fontsArray.optJSONObject(i);
                FontInfo fontItem = new FontInfo();
                fontItem.setName(fontObj.getString("fonts_name"));
                fontItem.setUrl(encodeUrl(fontObj.getString("fonts_url")));
                fontItem.setThumbnailUrl(encodeUrl(fontObj.getString("fonts_thumbnails_url")));
                fonts.add(fontItem);
            }
            return fonts;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
