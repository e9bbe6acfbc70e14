/*
 * Row adapter over plain package names; AppRowAdapter.bindApp looks up the icon and label.
 */
package com.privenex.newcleaner.boost;

import android.content.Context;

import com.privenex.newcleaner.shared.AppRowAdapter;

/** The launched apps, by package name. */
public class RunningAppsAdapter extends AppRowAdapter<String> {
    public RunningAppsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Holder holder, String pkg) {
        bindApp(holder, pkg);
    }
}
