/*
 * Wraps Gson lookups so that callers reading server replies get fixed defaults for absent or
 * mistyped fields: null for a missing object, an empty array, -1 for ints and "" for strings.
 * parseJson turns the text into an object, the getters then read one field of it, and the nested
 * helpers chain those two steps.
 */
package cn.sydano.bsbase.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reading the server's JSON replies with Gson; a missing or null field reads as "" (or -1 for
 * numbers).
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static JsonObject parseJson(String json) {
        // Throws when the text is not valid JSON or its top level is not an object, for example an
        // array.
        return new JsonParser().parse(json).getAsJsonObject();
    }

    public static JsonObject parseJsonChild(String json, String key) {
        return getJsonObject(parseJson(json), key);
    }

    public static JsonObject getJsonObject(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // Unlike the other getters, an absent or non-object field gives null here, so callers must
        // check the result.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static JsonArray getJsonArray(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A fresh empty array stands in for an absent field, so callers can loop over the result
        // without a null check.
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    public static int getInt(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return -1;
        }
        try {
            // A quoted "12" also reads as 12. Text such as "abc" or a boolean throws here and
            // gives -1, the same as a missing field, so a stored -1 cannot be told apart from
            // these cases.
            return element.getAsInt();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return "";
        }
        // Objects and arrays come back as their JSON text; a field holding {"b":1} gives that
        // text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static String getNestedString(JsonObject object, String childKey, String key) {
        JsonObject child = getJsonObject(object, childKey);
        return child == null ? "" : getString(child, key);
    }

    public static String getStringFromElement(JsonElement element, String key) {
        return element != null && element.isJsonObject() ? getString(element.getAsJsonObject(), key) : "";
    }

    public static String listToJsonString(Object list) {
        return gson.toJson(list);
    }

    public static String mapToJsonString(Object map) {
        return gson.toJson(map);
    }
}
