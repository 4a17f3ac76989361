package com.android.base.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.base.application.BaseApp;

/**
 * The app's SharedPreferences. Rememberable objects are kept as JSON under their own key.
 */
public class Pref {

    /**
     * An object saved whole, as JSON, under key().
     */
    public interface Rememberable {
        String key();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApp.instance());
    }

    public static SharedPreferences.Editor edit() {
        return prefs().edit();
    }

    public static String getString(String key, String... def) {
        return prefs().getString(key, def.length > 0 ? def[0] : null);
    }

    public static boolean getBoolean(String key, boolean... def) {
        return prefs().getBoolean(key, def.length > 0 && def[0]);
    }

    public static long getLong(String key, long... def) {
        return prefs().getLong(key, def.length > 0 ? def[0] : 0L);
    }

    public static Rememberable save(Rememberable object) {
        edit().putString(object.key(), GsonProvider.getGson().toJson(object)).apply();
        return object;
    }

    /**
     * The key comes from a blank instance of the class; null when nothing is stored.
     */
    public static <T extends Rememberable> T restore(Class<T> clazz) {
        String key = GsonProvider.getGson().fromJson("{}", clazz).key();
        String json = prefs().getString(key, null);
        return json == null ? null : GsonProvider.getGson().fromJson(json, clazz);
    }

    public static void remove(Rememberable object) {
        edit().remove(object.key()).apply();
    }
}
