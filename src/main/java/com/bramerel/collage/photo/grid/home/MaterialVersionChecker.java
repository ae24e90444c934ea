/*
 * Handles the remote overall material version text. If it matches the version stored in
 * material_config.json, it fetches the per-type version map and hands it to
 * MaterialConfigCallback. Otherwise, or when the local file cannot be parsed, it downloads the
 * whole config again.
 */
package com.bramerel.collage.photo.grid.home;

import android.text.TextUtils;

import lib.net.http.HttpRequest;
import lib.net.http.callback.TextCallback;

import com.telvivo.photolib.util.AppSettings;
import com.common.code.util.FileTextUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.model.Response;

import java.io.File;

class MaterialVersionChecker extends TextCallback {

    final MaterialUpdateReceiver receiver;
    final File file;

    MaterialVersionChecker(MaterialUpdateReceiver r, File f) {
        receiver = r;
        file = f;
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
    }

    @Override
    public void onSuccess(Response<String> response) {
        try {
            String text = response.body().replaceAll("[\r\n]","");
            String json = FileTextUtils.readFile(file.getAbsolutePath());

            JsonParser parser = new JsonParser();
            JsonObject jsonObj = null;
            try {
                jsonObj = (JsonObject) parser.parse(json);
            } catch (Exception e) {}

            if (jsonObj == null) {
                receiver.fragment.downloadMaterialConfig();
                return;
            }

            // Empty or non-numeric text counts as 0. For example, "7\n" becomes 7; with a stored
            // version of 7 the file is kept and each type is then checked separately.
            text = TextUtils.isEmpty(text) ? "0" : (TextUtils.isDigitsOnly(text) ? text : "0");
            int version = Integer.parseInt(text);
            // A missing version field throws here, and the outer catch swallows it, so neither
            // request is made.
            if (jsonObj.get("version").getAsInt() == version) {
                HttpRequest.get(AppSettings.mode == 5 ? "https://cdn-mirror.example/posterMake/template_json/new_material_versions.json" : "https://cdn-main.example/posterMake/template_json/v2_material_versions.json")
                        .execute(new MaterialConfigCallback(this));
            } else {
                receiver.fragment.downloadMaterialConfig();
            }
        } catch (Exception e2) {}
    }
}
