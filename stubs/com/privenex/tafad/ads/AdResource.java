// Stand-in for the maker's ad service (tafad), which can't be had here: one ad to show.
package com.privenex.tafad.ads;

import android.graphics.drawable.Drawable;

public class AdResource {
    public final String title;
    public final Drawable icon;
    /** What the call-to-action opens. */
    public final String url;

    public AdResource(String title, Drawable icon, String url) {
        this.title = title;
        this.icon = icon;
        this.url = url;
    }
}
