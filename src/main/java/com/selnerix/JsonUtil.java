/*
 * Re-indents JSON object text with two spaces per level. Null input, or any JSON error (including
 * text that is an array, not an object), gives an empty string, and errors are logged through Out.
 */
package com.selnerix;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static String prettyPrintJson(String json)  {
        if (json == null) return "";
        try {
            return prettyPrintJson(new JSONObject(json));
        } catch (JSONException e) {
            Out.ex(e);
            return "";
        }
    }
    public static String prettyPrintJson(JSONObject jsonObj){
        if (jsonObj == null)
            return "";
        try {
            return jsonObj.toString(2);
        } catch (JSONException e) {
            Out.ex(e);
            return "";
        }
    }

}
