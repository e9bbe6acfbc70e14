/*
 * Scans cache sizes for the clean. getTargetApps picks the packages and a fresh CacheReader reads
 * them in order. The listener hears the count first, then a fraction after each read, and finally
 * the finished reader. Cancelling stops the loop between packages, and the completion is dropped
 * if cancellation comes before the posted runnable runs.
 */
package com.privenex.newcleaner.clean;

import android.content.Context;
import android.os.Handler;

import com.privenex.newcleaner.App;
import com.privenex.newcleaner.db.AppEntity;
import com.privenex.newcleaner.logic.SystemUtil;
import com.privenex.newcleaner.shared.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads, on a thread of its own, the cache size of each app a clean would clear. Pre-start and
 * progress are reported from that thread, completion through the handler.
 */
public class ReadCacheTask extends BackgroundTask<ReadCacheTask.Listener> {

    public interface Listener {
        void onReadCachePreStart(int max);
        void onReadCacheProgress(float progress, CacheReader.CacheInfo cacheInfo, CacheReader data);
        void onReadCacheCompleted(CacheReader data);
    }

    public ReadCacheTask(Handler handler) {
        super(handler);
    }

    @Override
    public void run() {
        Context context = App.getContext();
        List<String> apps = getTargetApps(context);
        final CacheReader reader = new CacheReader();

        Listener listener = mListener;
        if (listener != null) listener.onReadCachePreStart(apps.size());
        for (int i = 0; i < apps.size(); i++) {
            // The check runs before each read, so a cancelled scan reads no further package and
            // posts no completion.
            if (mCancelled) return;
            CacheReader.CacheInfo info = reader.read(context, apps.get(i));
            listener = mListener;
            // Progress runs from 1/n up to 1: with 4 apps it reports 0.25, 0.5, 0.75 and 1.0. With
            // no apps the loop is skipped, and only pre-start with 0 and the completion follow.
            if (listener != null) listener.onReadCacheProgress((i + 1) / (float) apps.size(), info, reader);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Listener listener = mListener;
                if (!mCancelled && listener != null) listener.onReadCacheCompleted(reader);
            }
        });
    }

    /** User and system apps by the clean switches, less the exception list. */
    private static List<String> getTargetApps(Context context) {
        List<String> apps = new ArrayList<>();
        if (App.getCleanSettings().getCleanUserApps()) apps.addAll(SystemUtil.getUserApps(context, true));
        if (App.getCleanSettings().getCleanSystemApps()) apps.addAll(SystemUtil.getSystemAppsForCache(context, true));
        for (AppEntity app : CleanExceptionAppDB.getAll()) {
            // remove drops a single occurrence, which is enough here because the user and system
            // groups never share a package.
            apps.remove(app.getPackage());
        }
        return apps;
    }
}
