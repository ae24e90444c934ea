/*
 * Loads the bundled FilterShopData.json asset with Gson into a JsonFilterShopData and wraps it in
 * a FilterShopModel. readData turns any Exception from opening or parsing into a null result.
 * parseData closes the reader whether parsing succeeds or fails.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterShopData;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;

public class FilterShopDataReader {
    /**
     * Close failures are ignored on both paths. A parse failure is rethrown after closing, so
     * readData still sees it and returns null.
     */
    private JsonFilterShopData parseData(Reader reader) {
        JsonFilterShopData fromJson = null;
        Gson gson = new Gson();
        try {
            fromJson = gson.fromJson(reader, JsonFilterShopData.class);
            try {
                reader.close();
            } catch (Exception e) {
            }
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e2) {
                }
            }
            throw th;
        }
        return fromJson;
    }

    public JsonFilterShopData readData(Context context) {
        JsonFilterShopData result = null;
        try {
            result = parseData(new InputStreamReader(context.getResources().getAssets().open("FilterShopData.json")));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * readData may return null, and that null goes to the FilterShopModel constructor unchanged.
     */
    public FilterShopModel createRepository(Context context) {
       JsonFilterShopData jsonFilterShopData = readData(context);
       FilterShopModel filterShopModel = new FilterShopModel(jsonFilterShopData);
       return filterShopModel;
    }
}
