/*
 * Row adapter for entries whose icon and label the loader already resolved, so binding does no
 * package lookups.
 */
package com.privenex.newcleaner.boost;

import android.content.Context;

import com.privenex.newcleaner.model.TargetAppEntry;
import com.privenex.newcleaner.shared.AppRowAdapter;

public class TargetAppsAdapter extends AppRowAdapter<TargetAppEntry> {
    public TargetAppsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Holder holder, TargetAppEntry entry) {
        holder.icon.setImageDrawable(entry.icon);
        holder.label.setText(entry.label);
    }
}
