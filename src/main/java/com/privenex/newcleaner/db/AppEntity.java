/*
 * Immutable holder of one listed package name, as AppDB stores and returns it.
 */
package com.privenex.newcleaner.db;

public class AppEntity {
    private final String mPackage;

    public AppEntity(String packageName) {
        mPackage = packageName;
    }

    public String getPackage() {
        return mPackage;
    }
}
