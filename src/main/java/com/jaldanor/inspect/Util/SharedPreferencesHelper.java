/*
 * Stores and reads single values in one private SharedPreferences file, chosen by name. It picks
 * the typed setter or getter from the runtime type of the value or the default. Writes are applied
 * asynchronously.
 */
package com.jaldanor.inspect.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private final SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Integer, Boolean, Long and Float keep their types. Anything else, including Double or null,
     * is stored as its String.valueOf text, so null becomes "null".
     */
    public void put(String key, Object object) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    // The stored value, read as the type of the default.
    public Object getSharedPreference(String key, Object defaultObject) {
        // Read a key with a default of the same type it was written with, because
        // SharedPreferences throws ClassCastException when the stored type differs.
        if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        }
        // A null default also ends up here, and a missing key then returns null.
        return sharedPreferences.getString(key, (String) defaultObject);
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }
}
