// Stand-in for the maker's helper library (taflib), which is not served: view backgrounds.
package com.privenex.taflib.helpers;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ViewHelper {
    public static void setBackground(Context context, View view, int resId) {
        if (resId == 0) return;
        view.setBackground(ContextCompat.getDrawable(context, resId));
    }
}
