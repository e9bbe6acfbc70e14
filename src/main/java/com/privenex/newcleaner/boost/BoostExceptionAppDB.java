/*
 * Thin wrapper over AppDB's boost exceptions table. Each call opens and closes the database.
 */
package com.privenex.newcleaner.boost;

import com.privenex.newcleaner.db.AppDB;
import com.privenex.newcleaner.db.AppEntity;

import java.util.List;

/** Apps a boost leaves running when it closes all. */
public class BoostExceptionAppDB {
    public static void add(AppEntity app) {
        AppDB.add(AppDB.BOOST_EXCEPTIONS, app);
    }

    public static List<AppEntity> getAll() {
        return AppDB.getAll(AppDB.BOOST_EXCEPTIONS);
    }
}
