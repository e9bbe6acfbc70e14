/*
 * SQLite store for the three app lists, one table each with the package name as primary key. Every
 * static add or getAll opens a new helper on App.getContext, does its work and closes the helper
 * through try-with-resources. The methods are synchronized on the class, so calls from the UI and
 * worker threads don't overlap. All tables are created together the first time apps.db is opened.
 */
package com.privenex.newcleaner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privenex.newcleaner.App;

import java.util.ArrayList;
import java.util.List;

/** The one database of the app lists: a table of package names per list. */
public class AppDB extends SQLiteOpenHelper {
    public static final String BOOST_EXCEPTIONS = "boost_exceptions";
    public static final String BOOST_CUSTOM = "boost_custom";
    public static final String CLEAN_EXCEPTIONS = "clean_exceptions";
    /**
     * Callers pass these constants as table names, which are joined into SQL text rather than
     * bound as arguments.
     */
    private static final String[] TABLES = {BOOST_EXCEPTIONS, BOOST_CUSTOM, CLEAN_EXCEPTIONS};
    private static final String COLUMN_PACKAGE = "package";

    private AppDB(Context context) {
        super(context, "apps.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (" + COLUMN_PACKAGE + " TEXT PRIMARY KEY)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the app to the list; an app already there stays once. */
    public static synchronized void add(String table, AppEntity app) {
        try (AppDB helper = new AppDB(App.getContext())) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_PACKAGE, app.getPackage());
            // CONFLICT_IGNORE skips a duplicate package silently: insert returns -1 instead of
            // throwing.
            helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public static synchronized List<AppEntity> getAll(String table) {
        List<AppEntity> apps = new ArrayList<>();
        try (AppDB helper = new AppDB(App.getContext());
             Cursor cursor = helper.getReadableDatabase().query(table, new String[]{COLUMN_PACKAGE}, null, null, null, null, null)) {
            while (cursor.moveToNext()) apps.add(new AppEntity(cursor.getString(0)));
        }
        return apps;
    }
}
