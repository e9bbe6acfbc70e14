// Stand-in for the maker's helper library (taflib), which is not served.
package com.privenex.taflib.helpers;

import android.content.Context;
import android.os.PowerManager;

public class DisplayHelper {
    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }
}
