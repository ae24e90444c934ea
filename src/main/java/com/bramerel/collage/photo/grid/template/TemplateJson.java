/*
 * Reads fields from a JSON string of template groups: each method parses the text it is given,
 * takes the object under key and walks its "templates" array in order. Each result has one entry
 * per array element, so all lists built from the same input line up by index. Failures are
 * printed, and the methods return whatever they had collected, except getPreviewImageUrls, which
 * returns null.
 */
package com.bramerel.collage.photo.grid.template;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateJson {
    /**
     * Percent-encodes url but leaves the listed characters as they are, along with the ones
     * Uri.encode never encodes. A space becomes %20, while "/", "?", "&", "=" and "%" stay, so
     * escapes already in the URL are not encoded twice.
     */
    public static String encodeUrl(String url) {
        String noEnocdeUrl = "-![.:/,%?&=]";
        return Uri.encode(url, noEnocdeUrl);
    }

    /**
     * The jsonName parameter holds the JSON text itself, since it is parsed directly. A missing
     * key or array throws, the exception is caught, and the flags gathered up to that point are
     * returned.
     */
    public static List<Boolean> getProFlags(Context context, String jsonName, String key) {
        List<Boolean> flags = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonName)) {
            try {
                JSONObject rootObj = new JSONObject(jsonName);
                JSONObject itemObj = rootObj.optJSONObject(key);
                JSONArray flagsArr = itemObj.optJSONArray("templates");
                for (int i = 0; i < flagsArr.length(); i++) {
                    JSONObject jsonObj = flagsArr.optJSONObject(i);
                    // If either purchase preference is true, every element yields false; the
                    // preferences are read again for each element.
                    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_pay_success", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_sub_success", false)) {
                        flags.add(false);
                    } else {
                        flags.add(jsonObj.getBoolean("isPro"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flags;
    }

    /**
     * Parses with Gson instead of org.json; a template with viewWidth 1080 and viewHeight 1920
     * yields 0.5625.
     */
    public static List<Float> getAspectRatios(String jsonName, String key) {
        List<Float> aspectRatios = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonName)) {
            try {
                JsonParser parser = new JsonParser();
                JsonObject rootObj = (JsonObject) parser.parse(jsonName);
                JsonObject itemObj = rootObj.getAsJsonObject(key);
                JsonArray flagsArr = itemObj.getAsJsonArray("templates");
                for (int i = 0; i < flagsArr.size(); i++) {
                    JsonObject jsonObj = flagsArr.get(i).getAsJsonObject();
                    double viewWidth = jsonObj.get("viewWidth").getAsDouble();
                    double viewHeight = jsonObj.get("viewHeight").getAsDouble();
                    aspectRatios.add((float) (viewWidth / viewHeight));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aspectRatios;
    }

    /**
     * Returns each template's isVideo value; an element without it throws, and the list built so
     * far is returned.
     */
    public static List<Boolean> getVideoFlags(Context context, String jsonName, String key) {
        List<Boolean> flags = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonName)) {
            try {
                JSONObject rootObj = new JSONObject(jsonName);
                JSONObject itemObj = rootObj.optJSONObject(key);
                JSONArray flagsArr = itemObj.optJSONArray("templates");
                for (int i = 0; i < flagsArr.length(); i++) {
                    JSONObject jsonObj = flagsArr.optJSONObject(i);
                    flags.add(jsonObj.getBoolean("isVideo"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flags;
    }

    /**
     * Encodes each "previewImage-url" with encodeUrl. Empty input or any parse failure returns
     * null rather than an empty list, so callers must check for null.
     */
    public static List<String> getPreviewImageUrls(String jsonName, String key) {
        List<String> previewImageUrls = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonName)) {
            try {
                JSONObject rootObj = new JSONObject(jsonName);
                JSONObject itemObj = rootObj.optJSONObject(key);
                JSONArray flagsArr = itemObj.optJSONArray("templates");
                for (int i = 0; i < flagsArr.length(); i++) {
                    JSONObject jsonObj = flagsArr.optJSONObject(i);
                    previewImageUrls.add(encodeUrl(jsonObj.getString("previewImage-url")));
                }
                return previewImageUrls;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
