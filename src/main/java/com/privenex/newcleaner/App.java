/*
 * Application subclass that stores the running instance in a static field at startup, then exposes
 * it, a context in the device's language, the two settings singletons and the pro purchase check
 * as static calls for the rest of the program.
 */
package com.privenex.newcleaner;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.privenex.billing.Billing;
import com.privenex.newcleaner.boost.BoostSettingsHelper;
import com.privenex.newcleaner.clean.CleanSettingsHelper;
import com.privenex.newcleaner.logic.ServerManager;

public class App extends Application {

    public static final String PRO_SKU = "pro";

    private static App sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before ServerManager.init runs, and both context getters depend on it, so nothing
        // may call them before onCreate has run.
        sInstance = this;
        ServerManager.init();
    }

    public static Context getContext() {
        return sInstance;
    }

    /** The app context under the device's own configuration, so texts follow the device's language. */
    public static Context getLocalizedContext() {
        return sInstance.createConfigurationContext(Resources.getSystem().getConfiguration());
    }

    public static BoostSettingsHelper getBoostSettings() {
        return BoostSettingsHelper.i();
    }

    public static CleanSettingsHelper getCleanSettings() {
        return CleanSettingsHelper.i();
    }

    public static boolean isPro() {
        return Billing.isPurchased(PRO_SKU);
    }
}
