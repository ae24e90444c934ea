/*
 * Parses the font list JSON into FontInfo objects and percent-encodes their file and thumbnail
 * URLs.
 */
package com.example.fontlibs;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontListParser {
    /**
     * Static settings held on the class. The methods here do not read them.
     */
    public static String fontsBaseUrl = "";
    public static String regionCode = "CN";
    public static Boolean useRegionFonts = false;

    public static String encodeUrl(String url) {
        // Uri.encode leaves letters, digits, its own unreserved marks and the characters in this
        // string unchanged, so slashes, colons, query separators and existing % escapes survive.
        // Example: "my font.ttf" becomes "my%20font.ttf".
        return Uri.encode(url, "-![.:/,%?&=]");
    }

    /**
     * Returns a new list of the config's fonts, or null for empty input or any parse error,
     * including a missing fonts array or key.
     */
    public static List<FontInfo> parseFonts(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                List<FontInfo> fontList = new ArrayList<>();
                JSONObject json = new JSONObject(jsonString);
                JSONArray fonts = json.optJSONArray("fonts");
                // One bad entry throws and discards the whole list rather than skipping that
                // entry.
                for (int i = 0; i < fonts.length(); i++) {
                    JSONObject fontObj = fonts.optJSONObject(i);
                    FontInfo font = new FontInfo();
                    font.url = fontObj.getString("new_fonts_url");
                    font.thumbnailUrl = fontObj.getString("new_fonts_thumbnails_url");
                    font.name = fontObj.getString("new_fonts_name");
                    font.url = encodeUrl(font.url);
                    font.thumbnailUrl = encodeUrl(font.thumbnailUrl);
                    fontList.add(font);
                }
                return fontList;
            } catch (Exception e) {
            }
        }
        return null;
    }
}
