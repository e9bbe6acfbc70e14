/*
 * Tints icons with the app's icon colour, starting from either a drawable resource or an existing
 * drawable.
 */
package com.privenex.newcleaner.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privenex.newcleaner.R;

public class UiUtil {
    public static Drawable tintIcon(Activity activity, int drawableRes) {
        // Loads the resource through the activity, then tints it the same way as the overload
        // below.
        return tintIcon(activity, ContextCompat.getDrawable(activity, drawableRes));
    }

    /** Tints the drawable in place with the icon colour and returns it. */
    public static Drawable tintIcon(Activity activity, Drawable drawable) {
        DrawableCompat.setTint(drawable, ContextCompat.getColor(activity, R.color.icon_tint));
        return drawable;
    }
}
