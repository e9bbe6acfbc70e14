/*
 * Reports whether this app may draw overlay windows, by asking Settings.canDrawOverlays.
 */
package com.privenex.newcleaner.permission;

import android.provider.Settings;

import com.privenex.newcleaner.App;

public class OverlayPermission {
    public static boolean hasOverlayPermissionGranted() {
        return Settings.canDrawOverlays(App.getContext());
    }
}
