/*
 * Static holder of the current UiTaskManager, shared by both accessibility service versions.
 * Enabling or disabling stores the manager and tells both services in one locked step.
 * postAccessibilityEvent reads the field under the lock but calls the manager outside it, so
 * handling an event doesn't block the other calls.
 */
package com.privenex.newcleaner.logic;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.uitasks.UiTaskManager;

/** The one place that holds UI tasking for both accessibility services. */
public class AppService {
    private static UiTaskManager sUiTaskManager;

    public static synchronized void enableUiTasking(UiTaskManager uiTaskManager) {
        sUiTaskManager = uiTaskManager;
        AppAccessibilityService76.enableUiTasking(uiTaskManager);
        AppAccessibilityService122.updateInfo();
    }

    public static synchronized void disableUiTasking() {
        sUiTaskManager = null;
        AppAccessibilityService76.disableUiTasking();
        AppAccessibilityService122.updateInfo();
    }

    public static synchronized boolean isUiTaskingEnabled() {
        return sUiTaskManager != null;
    }

    /** Hands the running action's UI tasking to the services again, after one (re)connected. */
    public static synchronized void recover() {
        // Runs enable again with the stored manager so a reconnected service picks it up. Does
        // nothing when no manager is stored.
        if (sUiTaskManager != null) enableUiTasking(sUiTaskManager);
    }

    public static void postAccessibilityEvent(AccessibilityNodeInfo node) {
        UiTaskManager uiTaskManager;
        synchronized (AppService.class) {
            uiTaskManager = sUiTaskManager;
        }
        if (uiTaskManager != null) uiTaskManager.onAccessibilityEvent(node);
    }
}
