/*
 * Holds one AdsClient per helper, built on the application context rather than on the activity
 * passed in.
 */
package com.privenex.newcleaner.ad;

import android.content.Context;

import com.privenex.tafad.client.AdsClient;

public class AdHelper {
    private final AdsClient mClient;

    public AdHelper(Context context) {
        mClient = new AdsClient(context.getApplicationContext());
    }

    public AdsClient client() {
        return mClient;
    }
}
