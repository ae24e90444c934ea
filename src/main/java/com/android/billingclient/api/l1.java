/*
 * Constructing the object reads the int field "percentageDiscount" from the given JSON and keeps
 * nothing, so construction throws JSONException when that field is missing or cannot be read as an
 * int.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class l1 {

    l1(JSONObject json) throws JSONException {
        json.getInt("percentageDiscount");
    }
}
