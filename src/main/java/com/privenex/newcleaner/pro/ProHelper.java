/*
 * Picks the app title by pro status, and shows the pro-only notice, whose upgrade button passes
 * control to a Runnable from the caller.
 */
package com.privenex.newcleaner.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.privenex.newcleaner.App;
import com.privenex.newcleaner.R;

public class ProHelper {
    public static String getAppTitle(Context context) {
        return context.getString(App.isPro() ? R.string.app_name_pro : R.string.app_name);
    }

    /** Tells the user the feature needs pro; its upgrade button runs onUpgrade. */
    public static void alertProFeatureRestriction(Activity activity, final Runnable onUpgrade) {
        // A missing or finishing activity can't host a dialog, so in that case nothing is shown
        // and onUpgrade never runs.
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.uiPro_restriction)
                .setPositiveButton(R.string.uiPro_upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only on the upgrade button; the cancel button just closes the
                        // dialog.
                        onUpgrade.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
