/*
 * Each call makes a fresh StatFs on the data directory, so values are current. Used space is total
 * minus available.
 */
package com.privenex.newcleaner.clean;

import android.os.Environment;
import android.os.StatFs;

/** The internal storage, as StatFs reports it. */
public class StorageUtil {
    private static StatFs statFs() {
        return new StatFs(Environment.getDataDirectory().getPath());
    }

    public static long getTotalInternalStorageSizeInBytes() {
        return statFs().getTotalBytes();
    }

    public static long getAvailableInternalStorageSizeInBytes() {
        return statFs().getAvailableBytes();
    }

    public static long getUsedInternalStorageSizeInBytes() {
        StatFs stat = statFs();
        return stat.getTotalBytes() - stat.getAvailableBytes();
    }

    public static int getUsedStoragePercent() {
        StatFs stat = statFs();
        // Guards against dividing by zero, and the cast truncates. For example, 64 GB total with
        // 16 GB available gives 75.
        if (stat.getTotalBytes() <= 0) return 0;
        return (int) ((stat.getTotalBytes() - stat.getAvailableBytes()) * 100 / stat.getTotalBytes());
    }
}
