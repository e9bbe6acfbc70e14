// Stand-in for the maker's helper library (taflib), which is not served: opens the store page.
package com.privenex.taflib.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketHelper {
    /** Opens this app's page in the app store; without a store app nothing opens. */
    public static void showProductPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.logx(e);
        }
    }
}
