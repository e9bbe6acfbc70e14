/*
 * Gives RecyclerView's divider decoration a local name, passing the context and orientation
 * straight through.
 */
package com.privenex.newcleaner.shared;

import android.content.Context;

public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
