/*
 * Builds the boost target list off the main thread. readLaunchedApps gathers apps by the user and
 * system switches, filters them by the list the close-all switch picks, and keeps only the
 * packages not in the stopped state. run posts the result to the handler's thread, and the
 * listener gets it there unless the task was cancelled or the listener was cleared.
 */
package com.privenex.newcleaner.boost;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.privenex.newcleaner.App;
import com.privenex.newcleaner.db.AppEntity;
import com.privenex.newcleaner.logic.SystemUtil;
import com.privenex.newcleaner.shared.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads, on a thread of its own, the launched apps (not in the stopped state) that a boost would
 * close, and reports them through the handler.
 */
public class ReadLaunchedAppsTask extends BackgroundTask<ReadLaunchedAppsTask.Listener> {

    public interface Listener {
        void onReadLaunchedAppsCompleted(List<String> apps);
    }

    public ReadLaunchedAppsTask(Handler handler) {
        super(handler);
    }

    @Override
    public void run() {
        final List<String> apps = readLaunchedApps(App.getContext());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field is read once into a local, so a listener cleared after the null check
                // is never called.
                Listener listener = mListener;
                if (!mCancelled && listener != null) listener.onReadLaunchedAppsCompleted(apps);
            }
        });
    }

    /**
     * User and system apps by the boost switches; with close-all, those not on the exception list,
     * else those on the custom list; of them, those not stopped.
     */
    private static List<String> readLaunchedApps(Context context) {
        BoostSettingsHelper settings = App.getBoostSettings();
        List<String> apps = new ArrayList<>();
        if (settings.getCloseUserApps()) apps.addAll(SystemUtil.getUserApps(context, true));
        if (settings.getCloseSystemApps()) apps.addAll(SystemUtil.getSystemApps(context, true));

        List<String> listed = new ArrayList<>();
        // Example: with close-all on, exceptions {a} and apps {a, b} give {b}. With close-all off,
        // custom {a, c} and apps {a, b} give {a}.
        for (AppEntity app : settings.getCloseAll() ? BoostExceptionAppDB.getAll() : BoostCustomAppDB.getAll()) {
            listed.add(app.getPackage());
        }
        if (settings.getCloseAll()) apps.removeAll(listed);
        else apps.retainAll(listed);

        List<String> launched = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (String pkg : apps) {
            try {
                // FLAG_STOPPED marks a package that has not run since it was stopped, so it is
                // left out. A package uninstalled in the meantime throws and is skipped.
                if ((pm.getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_STOPPED) == 0) launched.add(pkg);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return launched;
    }
}
