/* Stand-in for the hybrid-app runtime's JSON helpers: a missing array or element gives null. */
package io.dcloud.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {
    public static String getString(JSONArray array, int index) {
        return array == null ? null : array.optString(index, null);
    }

    public static JSONArray getJSONArray(JSONArray array, int index) {
        return array == null ? null : array.optJSONArray(index);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }
}
