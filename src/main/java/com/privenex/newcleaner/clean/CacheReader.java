/*
 * Accumulates cache sizes as ReadCacheTask reads packages one at a time. Every method synchronizes
 * on the reader, so listeners on other threads see a list and total that match, and getCachedApps
 * hands out a copy.
 */
package com.privenex.newcleaner.clean;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Process;
import android.os.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

/** The cache sizes read so far and their total. */
public class CacheReader {

    public static class CacheInfo {
        public final String packageName;
        /** In bytes, -1 when unknown. */
        public final long size;

        public CacheInfo(String packageName, long size) {
            this.packageName = packageName;
            this.size = size;
        }
    }

    private final List<CacheInfo> mCachedApps = new ArrayList<>();
    private long mTotalCache;

    /** Reads the app's cache size from StorageStatsManager and adds it; -1 when it can't be read. */
    public synchronized CacheInfo read(Context context, String pkg) {
        long size;
        try {
            size = context.getSystemService(StorageStatsManager.class)
                    .queryStatsForPackage(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle()).getCacheBytes();
            // Only a successful read adds to the total, so an unknown -1 never lowers it. For
            // example, reads of 10, -1 and 5 bytes give a total of 15.
            mTotalCache += size;
        } catch (Exception e) {
            size = -1;
        }
        CacheInfo info = new CacheInfo(pkg, size);
        mCachedApps.add(info);
        return info;
    }

    public synchronized long getTotalCache() {
        return mTotalCache;
    }

    public synchronized List<CacheInfo> getCachedApps() {
        return new ArrayList<>(mCachedApps);
    }
}
