/*
 * Persists lists of design beans as Gson JSON in a private SharedPreferences file named by the
 * caller. saveList writes under any key, but loadPosters and loadShares read only "SCanvas" and
 * "SCanvasShare", so saves meant for them must use those exact keys.
 */
package com.telvivo.photolib.collage.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DesignStorage {

    private SharedPreferences data;

    public DesignStorage(Context context, String prefsName) {
        this.data = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void clearCanvas() {
        // Putting null for a key removes it in SharedPreferences, so a later loadPosters returns
        // an empty list.
        data.edit().putString("SCanvas", null).apply();
    }

    public void commitEdits() {
        data.edit().apply();
    }

    public ArrayList<MyPosterBean> loadPosters() {
        ArrayList<MyPosterBean> posterList = new ArrayList<>();
        String json = data.getString("SCanvas", null);
        // A missing key yields a new empty list rather than null.
        if (json == null) {
            return posterList;
        }
        return (ArrayList) new Gson().fromJson(json, (new TypeToken<List<MyPosterBean>>() {
        }).getType());
    }

    public List<ShareDesignBean> loadShares() {
        ArrayList<ShareDesignBean> shareList = new ArrayList<>();
        String json = data.getString("SCanvasShare", null);
        if (json == null) {
            return shareList;
        }
        return (List) new Gson().fromJson(
                json,
                (new TypeToken<List<ShareDesignBean>>() {
        }).getType());

    }

    public <T> void saveList(String key, List<T> list) {
        try {
            // A null or empty list writes nothing, and the old value under the key stays; a
            // serialization failure is caught with the same result.
            if (list != null && list.size() > 0) {
                String json = new Gson().toJson(list);
                SharedPreferences.Editor edit = data.edit();
                edit.putString(key, json);
                edit.apply();
                return;
            }
        } catch (Exception ignored) {

        }
    }

}
