/*
 * Same loading, caching and label fallback as the boost loader, but the list is always the clean
 * exceptions, whatever the boost close-all switch says.
 */
package com.privenex.newcleaner.clean;

import android.content.Context;

import com.privenex.newcleaner.db.AppEntity;

import java.util.List;

/** The Clean screen's list: the exception list. */
public class TargetAppsLoader extends com.privenex.newcleaner.boost.TargetAppsLoader {
    public TargetAppsLoader(Context context) {
        super(context);
    }

    @Override
    protected List<AppEntity> readApps() {
        return CleanExceptionAppDB.getAll();
    }
}
