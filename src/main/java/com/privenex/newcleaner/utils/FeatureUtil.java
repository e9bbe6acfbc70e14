/*
 * Both switches are fixed at true, so any code they gate always runs.
 */
package com.privenex.newcleaner.utils;

/** Switches of this build. */
public class FeatureUtil {
    public static boolean hasAds() {
        return true;
    }

    public static boolean canReadCache() {
        return true;
    }
}
