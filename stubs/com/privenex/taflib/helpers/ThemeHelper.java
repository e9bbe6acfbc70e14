// Stand-in for the maker's helper library (taflib), which is not served: theme attribute lookup.
package com.privenex.taflib.helpers;

import android.content.Context;
import android.util.TypedValue;

public class ThemeHelper {
    /** The resource a theme attribute points at, 0 when the theme does not set it. */
    public static int getResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) return 0;
        return value.resourceId;
    }
}
