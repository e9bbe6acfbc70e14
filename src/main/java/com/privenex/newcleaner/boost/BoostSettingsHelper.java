/*
 * Singleton store for three boost booleans in the private boost_settings preferences file, reached
 * through App.getContext, so the application must be created before any call. Setters use apply:
 * the in-memory value changes at once and the disk write happens asynchronously.
 */
package com.privenex.newcleaner.boost;

import android.content.Context;
import android.content.SharedPreferences;

import com.privenex.newcleaner.App;

/** Which apps a boost closes, kept in SharedPreferences. */
public class BoostSettingsHelper {
    private static final BoostSettingsHelper sInstance = new BoostSettingsHelper();

    static final String CLOSE_ALL = "close_all";
    static final String CLOSE_USER_APPS = "close_user_apps";
    static final String CLOSE_SYSTEM_APPS = "close_system_apps";

    public static BoostSettingsHelper i() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("boost_settings", Context.MODE_PRIVATE);
    }

    public boolean getCloseAll() { return prefs().getBoolean(CLOSE_ALL, true); }
    public void setCloseAll(boolean value) { prefs().edit().putBoolean(CLOSE_ALL, value).apply(); }

    public boolean getCloseUserApps() { return prefs().getBoolean(CLOSE_USER_APPS, true); }
    public void setCloseUserApps(boolean value) { prefs().edit().putBoolean(CLOSE_USER_APPS, value).apply(); }

    /**
     * Unlike the other two switches, this one defaults to false, so a fresh install closes all
     * user apps except the exceptions.
     */
    public boolean getCloseSystemApps() { return prefs().getBoolean(CLOSE_SYSTEM_APPS, false); }
    public void setCloseSystemApps(boolean value) { prefs().edit().putBoolean(CLOSE_SYSTEM_APPS, value).apply(); }
}
