/*
 * JSON and logging helpers. getStringFromJson returns null for an absent key, where optString
 * would return an empty string. getJsonObject logs bad JSON and returns null instead of throwing.
 */
package com.veldatro.plugins.utilities;

import android.os.Environment;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    public static String getStringFromJson(JSONObject jsonObject, String key) {
        return jsonObject.has(key) ? jsonObject.optString(key) : null;
    }

    public static JSONObject getJsonObject(String jsonString) {
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            showLog("Invalid Json: " + jsonString);
            return null;
        }
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void showLog(String msg) {
        Log.d("RGUtil", msg);
    }
}
