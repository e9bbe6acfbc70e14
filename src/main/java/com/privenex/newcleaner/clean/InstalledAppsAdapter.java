/*
 * Binds a scanned CacheInfo: bindApp fills the icon and label from the package name, and Formatter
 * turns the byte count into a localized size.
 */
package com.privenex.newcleaner.clean;

import android.content.Context;
import android.text.format.Formatter;

import com.privenex.newcleaner.shared.AppRowAdapter;

/** The apps a clean clears, with their cache size ("?" when it is unknown). */
public class InstalledAppsAdapter extends AppRowAdapter<CacheReader.CacheInfo> {
    public InstalledAppsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Holder holder, CacheReader.CacheInfo info) {
        bindApp(holder, info.packageName);
        holder.size.setText(info.size < 0 ? "?" : Formatter.formatFileSize(mContext, info.size));
    }
}
