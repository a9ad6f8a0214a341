/*
 * Wraps one private SharedPreferences file, read by key as ints or strings and written as
 * booleans, ints or strings; a missing key reads as 0 or as the empty string rather than null.
 */
package com.LorbeVex.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("KEY", Context.MODE_PRIVATE);
    }


    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Picks the typed put by runtime type, and any value that is neither Boolean nor Integer is
     * cast to String. apply() updates the in-memory values at once and writes to disk in the
     * background.
     */
    public void putValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}
