/*
 * Starts a purchase of the pro SKU through Billing. On success it recreates the activity so that
 * it is built again; otherwise a long toast tells the user it wasn't bought.
 */
package com.privenex.newcleaner.pro;

import android.app.Activity;
import android.widget.Toast;

import com.privenex.billing.Billing;
import com.privenex.newcleaner.App;
import com.privenex.newcleaner.R;

/** Starts the pro purchase. */
public class Upgrader {
    private final Activity mActivity;

    public Upgrader(Activity activity) {
        mActivity = activity;
    }

    public void upgrade() {
        // A true result from Billing.purchase is taken as a completed purchase.
        if (Billing.purchase(App.PRO_SKU)) {
            mActivity.recreate();
        } else {
            Toast.makeText(mActivity, R.string.uiPro_notPurchased, Toast.LENGTH_LONG).show();
        }
    }
}
