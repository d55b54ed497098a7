// Stand-in for the key/value store library (thirdparty.config.store.ConfigStore): SharedPreferences.
package thirdparty.config.store;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("config_store", Context.MODE_PRIVATE);
    }

    public static String get(String key, String def) {
        return prefs.getString(key, def);
    }

    public static String get(String key) {
        return get(key, "");
    }

    /** Reads a value stored with put. */
    public static String decode(String key) {
        return get(key, "");
    }

    public static void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
