/*
 * Thin wrapper over AppDB's clean exceptions table, read by ReadCacheTask and by the Clean
 * screen's loader.
 */
package com.privenex.newcleaner.clean;

import com.privenex.newcleaner.db.AppDB;
import com.privenex.newcleaner.db.AppEntity;

import java.util.List;

/** Apps a clean leaves alone. */
public class CleanExceptionAppDB {
    public static void add(AppEntity app) {
        AppDB.add(AppDB.CLEAN_EXCEPTIONS, app);
    }

    public static List<AppEntity> getAll() {
        return AppDB.getAll(AppDB.CLEAN_EXCEPTIONS);
    }
}
