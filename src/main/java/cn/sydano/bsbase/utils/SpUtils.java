/*
 * Every method opens the named private preferences file on the given context and reads or writes
 * one key, so the caller picks the file on each call and nothing is cached here. Reads give fixed
 * defaults for an absent key: "", 0, false and 0L. Objects and lists go through Gson to JSON text,
 * stored with putStringPref and read back through getStringPref, so the JSON methods and the plain
 * string methods share keys.
 */
package cn.sydano.bsbase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared preferences by file and key; objects and lists are stored as JSON text.
 */
public class SpUtils {
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs(String file, Context context) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getStringPref(String file, Context context, String key) {
        return prefs(file, context).getString(key, "");
    }

    public static void putStringPref(String file, Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background. A read
        // right after sees the new value, but a failed write is not reported.
        prefs(file, context).edit().putString(key, value).apply();
    }

    public static int getIntPref(String file, Context context, String key) {
        return prefs(file, context).getInt(key, 0);
    }

    public static void putIntPref(String file, Context context, String key, int value) {
        prefs(file, context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPref(String file, Context context, String key) {
        return prefs(file, context).getBoolean(key, false);
    }

    public static long getLongPref(String file, Context context, String key) {
        return prefs(file, context).getLong(key, 0L);
    }

    public static void putPref(String file, Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(file, context).edit();
        // Boxed types pick the matching editor call. Anything else, null included, is stored as
        // its String.valueOf text, so a Double 1.5 is saved as the string "1.5" and must be read
        // back with getStringPref.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static <T> T getObjectPref(String file, Context context, String key, Class<T> clazz) {
        String json = getStringPref(file, context, key);
        // An absent key or a stored "" gives null without calling Gson.
        return json.isEmpty() ? null : gson.fromJson(json, clazz);
    }

    public static <T> void putObjectPref(String file, Context context, String key, Class<T> clazz, Object value) {
        putStringPref(file, context, key, gson.toJson(value));
    }

    /**
     * An absent list reads as an empty one.
     */
    public static <T> List<T> getListPref(String file, Context context, String key, Class<T> clazz) {
        String json = getStringPref(file, context, key);
        ArrayList<T> list = new ArrayList<>();
        if (json.isEmpty()) {
            return list;
        }
        // The stored text is parsed as a JSON array and each element is converted to clazz on its
        // own. This lets the element type come from clazz even though List's type argument is
        // erased.
        for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }

    public static <T> void putListPref(String file, Context context, String key, Class<T> clazz, List<T> list) {
        putStringPref(file, context, key, gson.toJson(list));
    }

    public static void removePref(String file, Context context, String key) {
        // remove and clear also write with apply, so they share its timing.
        prefs(file, context).edit().remove(key).apply();
    }

    public static void clearPrefs(String file, Context context) {
        prefs(file, context).edit().clear().apply();
    }
}
