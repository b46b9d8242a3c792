/*
 * Stores string values under keys in a private SharedPreferences file named by NAME.
 */
package sdk.core.base.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage kept in the app's SharedPreferences, so values survive a restart.
 */
public class LocalPreferences {

    public static final String NAME = "iap_local_preferences";
    public final SharedPreferences preferences;

    public LocalPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * No instance is cached; every call wraps the same named file, so all instances see the same
     * values.
     */
    public static LocalPreferences getInstance(Context context) {
        return new LocalPreferences(context);
    }

    public String getString(String key) {
        // Returns null for a key never stored.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }
}
