/*
 * Loader that turns the packages from readApps into entries with a label and icon on a background
 * thread, and keeps the last result in mData. onStartLoading hands that cached result back at once
 * or starts a load. Stopping cancels a load that is in progress. The clean package's loader
 * overrides only readApps.
 */
package com.privenex.newcleaner.boost;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.privenex.newcleaner.App;
import com.privenex.newcleaner.db.AppEntity;
import com.privenex.newcleaner.model.TargetAppEntry;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

/** The Boost screen's list: the exception list when closing all, the custom list otherwise. */
public class TargetAppsLoader extends AsyncTaskLoader<List<TargetAppEntry>> {
    private List<TargetAppEntry> mData;

    public TargetAppsLoader(Context context) {
        super(context);
    }

    protected List<AppEntity> readApps() {
        return App.getBoostSettings().getCloseAll() ? BoostExceptionAppDB.getAll() : BoostCustomAppDB.getAll();
    }

    @Override
    public List<TargetAppEntry> loadInBackground() {
        List<TargetAppEntry> entries = new ArrayList<>();
        for (AppEntity app : readApps()) {
            String pkg = app.getPackage();
            String label = PackageHelper.getAppLabel(getContext(), pkg);
            // An empty label falls back to the package name, so every row shows some text.
            entries.add(new TargetAppEntry(pkg, label.isEmpty() ? pkg : label, PackageHelper.getAppIcon(getContext(), pkg)));
        }
        return entries;
    }

    @Override
    public void deliverResult(List<TargetAppEntry> data) {
        mData = data;
        // The result is stored even while the loader is stopped, so the next start delivers it
        // without loading again.
        if (isStarted()) super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) deliverResult(mData);
        else forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
