/*
 * Reuses the boost row binding unchanged, under the clean package's name.
 */
package com.privenex.newcleaner.clean;

import android.content.Context;

public class TargetAppsAdapter extends com.privenex.newcleaner.boost.TargetAppsAdapter {
    public TargetAppsAdapter(Context context) {
        super(context);
    }
}
