// Stand-in for the Cocos2d-x engine's helper: the game's keys, kept in SharedPreferences.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * init must run first because it keeps only the application context; each getter or setter then
 * opens the private preferences file, and writes are applied asynchronously.
 */
public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Context sContext;
    private static int sCodeVersion;

    public static void init(Context context, Cocos2dxActivity activity) {
        sContext = context.getApplicationContext();
    }

    public static void setCodeVersion(int codeVersion) {
        sCodeVersion = codeVersion;
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS_NAME, 0);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
