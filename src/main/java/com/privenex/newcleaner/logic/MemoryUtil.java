/*
 * Each call asks ActivityManager for a fresh MemoryInfo, so values reflect the moment of the call.
 * Used memory is total minus available.
 */
package com.privenex.newcleaner.logic;

import android.app.ActivityManager;
import android.content.Context;

import com.privenex.newcleaner.App;

/** The device's memory, as the ActivityManager reports it. */
public class MemoryUtil {
    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemoryInBytes() {
        return memoryInfo().totalMem;
    }

    public static long getAvailableMemoryInBytes() {
        return memoryInfo().availMem;
    }

    public static long getUsedMemoryInBytes() {
        ActivityManager.MemoryInfo info = memoryInfo();
        return info.totalMem - info.availMem;
    }

    public static int getUsedMemoryPercent() {
        ActivityManager.MemoryInfo info = memoryInfo();
        if (info.totalMem <= 0) return 0;
        // For example, 8 GB total and 2 GB available gives 75. The division truncates, and a zero
        // total returns 0.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }
}
