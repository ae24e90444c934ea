/*
 * Reads one section of a template catalogue JSON, chosen by the type key, and pulls one list per
 * field out of its templates array. The four lists run in parallel: index i in each comes from the
 * same template entry, so callers can match them by position as long as every call gets the same
 * data and type. Each method returns null for empty input or for any parse failure, never a
 * partial list.
 */
package com.telvivo.photolib.collage.online;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateParser {

    /**
     * Same escaping as the other parsers: characters outside letters, digits, unreserved marks and
     * the allowed set are percent-encoded.
     */
    public static String encodeUrl(String url) {
        return Uri.encode(url, "-![.:/,%?&=]");
    }

    /**
     * Returns one flag per template, in array order.
     */
    public static ArrayList<Boolean> parseProFlags(Context context, String data, String type) {
        ArrayList<Boolean> proFlags = new ArrayList<>();
        if(TextUtils.isEmpty(data))
            return null;
        try {
            JSONObject rootJson = new JSONObject(data);

            // If the type key is missing, templatesObj is null and the next line throws; the catch
            // turns that into a null result.
            JSONObject templatesObj = rootJson.optJSONObject(type);
            JSONArray templatesArray = templatesObj.optJSONArray("templates");
            for(int i=0; i<templatesArray.length(); i++) {
                JSONObject tObj = templatesArray.optJSONObject(i);
                // Paying or subscribed users see every template as free
                if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_pay_success",false)||PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_sub_success",false)) {
                    proFlags.add(false);
                }else {
                    proFlags.add(tObj.getBoolean("isPro"));
                }
            }
            return proFlags;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<Boolean> parseVideoFlags(Context context, String data, String type) {
        ArrayList<Boolean> videoFlags = new ArrayList<>();
        if(TextUtils.isEmpty(data))
            return null;
        try {
            JSONObject rootJson = new JSONObject(data);

            JSONObject templatesObj = rootJson.optJSONObject(type);
            JSONArray templatesArray = templatesObj.optJSONArray("templates");
            for(int i=0; i<templatesArray.length(); i++) {
                JSONObject tObj = templatesArray.optJSONObject(i);
                // getBoolean throws when isVideo is missing or is not a boolean or "true"/"false"
                // string, which makes the whole result null.
                videoFlags.add(tObj.getBoolean("isVideo"));
            }
            return videoFlags;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<String> parsePreviewUrls(String data, String type) {
        ArrayList<String> previewUrls = new ArrayList<>();
        if(TextUtils.isEmpty(data))
            return null;
        try {
            JSONObject rootJson = new JSONObject(data);

            JSONObject templatesObj = rootJson.optJSONObject(type);
            JSONArray templatesArray = templatesObj.optJSONArray("templates");
            for(int i=0; i<templatesArray.length(); i++) {
                JSONObject tObj = templatesArray.optJSONObject(i);
                // The preview URL is stored encoded, so a space in a file name comes out as %20.
                String url = tObj.getString("previewImage-url");
                url = encodeUrl(url);
                previewUrls.add(url);
            }
            return previewUrls;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public static ArrayList<String> parseResourceNames(Context context,String data, String type) {
        ArrayList<String> resourceNames = new ArrayList<>();
        if(TextUtils.isEmpty(data))
            return null;
        try {
            JSONObject rootJson = new JSONObject(data);

            JSONObject templatesObj = rootJson.optJSONObject(type);
            JSONArray templatesArray = templatesObj.optJSONArray("templates");
            for(int i=0; i<templatesArray.length(); i++) {
                JSONObject tObj = templatesArray.optJSONObject(i);
                // Resource names are kept as given, without URL encoding.
                String url = tObj.getString("resourceName");
                resourceNames.add(url);
            }
            return resourceNames;

        } catch (Exception e) {
            // Unlike the other three methods, this one returns null on failure without printing a
            // stack trace.
            return null;
        }
    }
}
