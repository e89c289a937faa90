/*
 * Static typed put and get overloads over one SharedPreferences file named "app_prefs". Every call
 * reaches that file through MyApp.getInstance(), so it works only after MyApp.onCreate has set the
 * instance.
 */
package app.storage;

import android.content.SharedPreferences;

import com.game.bluewhale.recycle.bin.MyApp;

import org.json.JSONObject;

import java.util.Map;

/**
 * The app's one preference store, in the application's SharedPreferences. Each get is typed by its
 * default; a map is kept as a JSON string.
 */
public class PrefsHelper {
    private static final String NAME = "app_prefs";

    private static SharedPreferences prefs() {
        return MyApp.getInstance().getSharedPreferences(NAME, 0);
    }

    public static void put(String key, long value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a get right after a put already sees the new value.
        prefs().edit().putLong(key, value).apply();
    }

    public static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, Map<String, String> value) {
        // The map is stored as JSON text, e.g. {a=1} becomes {"a":"1"}. Reading it back means
        // calling get(key, String) and parsing that text.
        put(key, new JSONObject(value).toString());
    }

    public static long get(String key, long defValue) {
        // A key that was written with another type makes the typed getter throw ClassCastException
        // instead of returning the default.
        return prefs().getLong(key, defValue);
    }

    public static int get(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }
}
