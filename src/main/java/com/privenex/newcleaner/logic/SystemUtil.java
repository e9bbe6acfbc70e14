/*
 * getApps walks every installed application once and keeps those whose FLAG_SYSTEM matches the
 * requested group, so the user and system lists never share a package. Each call returns a new
 * mutable list that callers add to and filter freely.
 */
package com.privenex.newcleaner.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed apps by package name, never this app itself. With launchableOnly, only the apps the
 * launcher can start.
 */
public class SystemUtil {

    public static List<String> getInstalledApps(Context context, boolean withSystem, boolean launchableOnly) {
        List<String> apps = getUserApps(context, launchableOnly);
        // User apps come first, then system apps, each in the package manager's order.
        if (withSystem) apps.addAll(getSystemApps(context, launchableOnly));
        return apps;
    }

    public static List<String> getUserApps(Context context, boolean launchableOnly) {
        return getApps(context, false, launchableOnly);
    }

    public static List<String> getSystemApps(Context context, boolean launchableOnly) {
        return getApps(context, true, launchableOnly);
    }

    /**
     * Returns the same list as getSystemApps.
     */
    public static List<String> getSystemAppsForCache(Context context, boolean launchableOnly) {
        return getSystemApps(context, launchableOnly);
    }

    private static List<String> getApps(Context context, boolean system, boolean launchableOnly) {
        PackageManager pm = context.getPackageManager();
        List<String> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (info.packageName.equals(context.getPackageName())) continue;
            if (((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) != system) continue;
            // A null launch intent means the launcher can't start the package, so it is left out.
            if (launchableOnly && pm.getLaunchIntentForPackage(info.packageName) == null) continue;
            apps.add(info.packageName);
        }
        return apps;
    }
}
