// Stand-in for the logging library's KLog: logs JSON text indented, or as is when it is not JSON.
package com.socks.library;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class KLog {
    public static void json(String tag, String json) {
        String message;
        try {
            String text = json.trim();
            message = text.startsWith("[") ? new JSONArray(text).toString(4) : new JSONObject(text).toString(4);
        } catch (Exception e) {
            message = String.valueOf(json);
        }
        Log.d(tag, message);
    }
}
