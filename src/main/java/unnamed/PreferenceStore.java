/*
 * Every read and write looks up the same preferences file again and keeps it in a static field.
 * Writes use apply, so they reach memory at once and the disk later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept as strings in a preferences file of their own. A key never set reads
 * as "0".
 */
public class PreferenceStore {
    private static SharedPreferences preferences;

    private static SharedPreferences preferences(Context context) {
        // The field is refreshed on each call, and putBoolean depends on an earlier call having
        // set it.
        preferences = context.getSharedPreferences("lockscreen_settings", Context.MODE_PRIVATE);
        return preferences;
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "0");
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Writes through the preferences held from the last call that had a context.
     */
    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
