/*
 * Backs a RecyclerView of app rows. The adapter keeps its own list of items and inflates item_app
 * for each row. Each subclass fills a Holder for its item type, often through bindApp when the
 * item comes down to a package name.
 */
package com.privenex.newcleaner.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.newcleaner.R;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

/** A list of apps in the one row layout: icon, label and an optional size. */
public abstract class AppRowAdapter<T> extends RecyclerView.Adapter<AppRowAdapter.Holder> {

    /**
     * Finds the icon, label and size views once, when the row is created, so binding a recycled
     * row doesn't search the view tree again.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView label;
        public final TextView size;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            label = view.findViewById(R.id.label);
            size = view.findViewById(R.id.size);
        }
    }

    protected final Context mContext;
    /**
     * Filled only by setData, which copies the given items in, so later changes to the caller's
     * list don't reach the adapter until setData runs again.
     */
    private final List<T> mData = new ArrayList<>();

    protected AppRowAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<T> data) {
        // Clearing comes first, so a null list leaves the adapter empty; notifyDataSetChanged then
        // redraws every row, since no finer change is known.
        mData.clear();
        if (data != null) mData.addAll(data);
        notifyDataSetChanged();
    }

    protected abstract void bind(Holder holder, T item);

    /** Shows an installed app by its label, or its package name when it has none. */
    protected void bindApp(Holder holder, String pkg) {
        String label = PackageHelper.getAppLabel(mContext, pkg);
        holder.icon.setImageDrawable(PackageHelper.getAppIcon(mContext, pkg));
        // The app's label is shown; an empty label falls back to the raw package name, so the row
        // is never blank.
        holder.label.setText(label.isEmpty() ? pkg : label);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, but attachToRoot is false, because RecyclerView
        // attaches rows itself.
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
