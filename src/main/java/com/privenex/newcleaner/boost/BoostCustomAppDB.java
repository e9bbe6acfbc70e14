/*
 * Thin wrapper over AppDB's boost custom table. Adding a package that is already listed still
 * leaves one row.
 */
package com.privenex.newcleaner.boost;

import com.privenex.newcleaner.db.AppDB;
import com.privenex.newcleaner.db.AppEntity;

import java.util.List;

/** Apps a boost closes when it doesn't close all. */
public class BoostCustomAppDB {
    public static void add(AppEntity app) {
        AppDB.add(AppDB.BOOST_CUSTOM, app);
    }

    public static List<AppEntity> getAll() {
        return AppDB.getAll(AppDB.BOOST_CUSTOM);
    }
}
