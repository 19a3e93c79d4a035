/*
 * Turns a JSON object string into a JSONObject, collapsing every failure to null so callers check
 * one case.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {
    /** null for a null/empty string or bad JSON. */
    public static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Valid JSON that is not an object, such as an array, also throws here and gives null.
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
