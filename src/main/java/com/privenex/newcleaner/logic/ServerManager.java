/*
 * Static entry point for starting and cancelling actions. init is called from App.onCreate and
 * must run before any start. Each start passes a context in the device's language, a copy of it
 * wrapped in AppTheme, and the show-timer setting.
 */
package com.privenex.newcleaner.logic;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.privenex.newcleaner.App;
import com.privenex.newcleaner.R;
import com.privenex.newcleaner.logic.actions.ActionManager;
import com.privenex.newcleaner.ui.SettingsActivity;

/** Owns the ActionManager, made when the app starts. */
public class ServerManager {
    private static ActionManager sActionManager;

    public static void init() {
        sActionManager = new ActionManager();
    }

    public static void startBoostAction() {
        sActionManager.boost(App.getLocalizedContext(), themedContext(), SettingsActivity.isShowTimerOn());
    }

    public static void startCleanAction() {
        sActionManager.clean(App.getLocalizedContext(), themedContext(), SettingsActivity.isShowTimerOn());
    }

    public static void stopActions() {
        sActionManager.cancelActions();
    }

    public static void recover() {
        AppService.recover();
    }

    private static Context themedContext() {
        // Built fresh on each start, so a change of device language is picked up.
        return new ContextThemeWrapper(App.getLocalizedContext(), R.style.AppTheme);
    }
}
