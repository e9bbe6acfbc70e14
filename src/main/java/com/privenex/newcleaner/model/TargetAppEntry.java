/*
 * Holds one app's package name, label and icon in final fields, set once by the constructor.
 */
package com.privenex.newcleaner.model;

import android.graphics.drawable.Drawable;

/** An app of a screen's list, with what the row shows. */
public class TargetAppEntry {
    public final String packageName;
    public final String label;
    public final Drawable icon;

    public TargetAppEntry(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }
}
