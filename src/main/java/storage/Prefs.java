/*
 * Stores one string in the preferences file named after the package; apply returns before the
 * write reaches disk.
 */
package storage;

import android.content.Context;

/** Writes to the app's default-named preferences, the file YaidUtil reads back. */
public final class Prefs {
    private Prefs() {
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
