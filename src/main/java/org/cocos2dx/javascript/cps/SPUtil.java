/*
 * Stores string values in the app-private preferences file "cps", which DeviceUtil uses for its
 * generated UUID.
 */
package org.cocos2dx.javascript.cps;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("cps", Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        // apply() writes to disk in the background, but a get right after already sees the new
        // value.
        sp(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
