/*
 * Checks for usage stats access by asking AppOpsManager about the usage-stats op for this app's
 * own uid and package.
 */
package com.privenex.newcleaner.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.privenex.newcleaner.App;

public class PermissionManager {
    public static boolean hasUsageStatsPermissionGranted() {
        Context context = App.getContext();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted; every other mode reads as false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
