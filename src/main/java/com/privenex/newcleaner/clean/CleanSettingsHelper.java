/*
 * Singleton store for the clean switches in the private clean_settings preferences file. It is
 * read through App.getContext on every call, so a changed value shows at once. By default user
 * apps are cleaned and system apps are not, and setters write asynchronously through apply.
 */
package com.privenex.newcleaner.clean;

import android.content.Context;
import android.content.SharedPreferences;

import com.privenex.newcleaner.App;

/** Which apps a clean clears, kept in SharedPreferences. */
public class CleanSettingsHelper {
    private static final CleanSettingsHelper sInstance = new CleanSettingsHelper();

    static final String CLEAN_USER_APPS = "clean_user_apps";
    static final String CLEAN_SYSTEM_APPS = "clean_system_apps";

    public static CleanSettingsHelper i() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("clean_settings", Context.MODE_PRIVATE);
    }

    public boolean getCleanUserApps() { return prefs().getBoolean(CLEAN_USER_APPS, true); }
    public void setCleanUserApps(boolean value) { prefs().edit().putBoolean(CLEAN_USER_APPS, value).apply(); }

    public boolean getCleanSystemApps() { return prefs().getBoolean(CLEAN_SYSTEM_APPS, false); }
    public void setCleanSystemApps(boolean value) { prefs().edit().putBoolean(CLEAN_SYSTEM_APPS, value).apply(); }
}
