/*
 * Builds a picker dialog from entries that an EntryFactory makes each time the dialog is created.
 * Entries without an id are bold headers that can't be chosen. In single mode a click on a row
 * tells every listener and closes the dialog. In multiple mode rows are checked on and off, and OK
 * hands the checked entries to every listener in list order. The factory also supplies the start
 * and end icons of item rows.
 */
package com.privenex.newcleaner.ui.listDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/** A list of entries under headers to pick from: one with a click, or several then OK. */
public class DefaultListDialog extends DialogFragment {
    /**
     * Any other value, including the default 0, means single selection.
     */
    public static final int SELECTION_MODE_MULTIPLE = 1;

    public interface ItemSelectionListener {
        void onItemSelected(Entry entry);
        void onItemsSelected(List<Entry> entries);
    }

    public interface EntryFactory {
        List<Entry> buildEntries();
        Drawable buildIcon(Entry entry);
        Drawable buildEndIcon(Entry entry);
    }

    private final String mTitle;
    private final EntryFactory mFactory;
    /**
     * Kept in the order added; a listener added twice is still called only once per pick.
     */
    private final List<ItemSelectionListener> mListeners = new ArrayList<>();
    /**
     * Read only in onCreateDialog, so it must be set before the dialog is shown.
     */
    private int mSelectionMode;

    /** For the system, which rebuilds a shown picker without its factory; such a picker closes. */
    public DefaultListDialog() {
        this(null, null);
    }

    public DefaultListDialog(String title, EntryFactory factory) {
        mTitle = title;
        mFactory = factory;
    }

    public void setTheme(int theme) {
        setStyle(STYLE_NORMAL, theme);
    }

    public void addItemSelectionListener(ItemSelectionListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
    }

    public boolean isShowing() {
        // False before the dialog is built and after it has gone.
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mFactory == null) {
            // Turning off showsDialog first keeps the fragment from building a dialog, so
            // onCreateDialog never runs with a null factory.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The factory runs each time the dialog is built, so the rows show the data as it is at
        // that moment; a null list gives an empty picker.
        List<Entry> built = mFactory.buildEntries();
        final List<Entry> entries = built != null ? built : new ArrayList<Entry>();
        final boolean multiple = mSelectionMode == SELECTION_MODE_MULTIPLE;
        final ListView list = new ListView(requireContext());
        // Single mode uses CHOICE_MODE_NONE, so a click picks a row without leaving it checked.
        list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        list.setAdapter(new EntryAdapter(entries, multiple));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(mTitle)
                .setView(list);
        if (multiple) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<Entry> picked = new ArrayList<>();
                    // Keyed by position; headers are disabled, so they never get checked, and
                    // get(i) is false for positions never set. With the rows header, A, B, C and B
                    // and C checked, positions 2 and 3 give picked = [B, C].
                    SparseBooleanArray checked = list.getCheckedItemPositions();
                    for (int i = 0; i < entries.size(); i++) {
                        if (checked.get(i)) picked.add(entries.get(i));
                    }
                    // Every listener gets the same list, and an empty list is still sent when
                    // nothing is checked.
                    for (ItemSelectionListener listener : mListeners) listener.onItemsSelected(picked);
                }
            }).setNegativeButton(android.R.string.cancel, null);
        } else {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    for (ItemSelectionListener listener : mListeners) listener.onItemSelected(entries.get(position));
                    // The dialog closes after all listeners have run; disabled header rows never
                    // reach this point.
                    dismiss();
                }
            });
        }
        return builder.create();
    }

    private class EntryAdapter extends BaseAdapter {
        private final List<Entry> mEntries;
        private final int mItemLayout;

        EntryAdapter(List<Entry> entries, boolean multiple) {
            mEntries = entries;
            // Multiple mode uses the platform's checkable row, so ListView's checked state shows
            // as a check mark.
            mItemLayout = multiple ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
        }

        @Override
        public int getCount() {
            return mEntries.size();
        }

        @Override
        public Entry getItem(int position) {
            return mEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep ListView from handing a recycled header view to an item row, or
            // the other way round.
            return 2;
        }

        /** 1 for a header, 0 for an item. */
        @Override
        public int getItemViewType(int position) {
            return getItem(position).getId() == null ? 1 : 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False, so ListView asks isEnabled for each row instead of treating every row as
            // clickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only entries with an id can be clicked or checked.
            return getItem(position).getId() != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Entry entry = getItem(position);
            boolean header = entry.getId() == null;
            // A convertView always comes from the same view type, so it already has the right
            // layout for this row.
            TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(header ? android.R.layout.simple_list_item_1 : mItemLayout, parent, false));
            view.setText(entry.getTitle());
            if (header) {
                view.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                // 32 dp in pixels: at density 2.0 this is 64 px, and the padding of size / 4 is 16
                // px.
                int size = (int) (32 * parent.getResources().getDisplayMetrics().density);
                // Relative drawables, so start and end follow the layout direction; a null icon
                // leaves that side empty.
                view.setCompoundDrawablesRelative(bounded(mFactory.buildIcon(entry), size), null,
                        bounded(mFactory.buildEndIcon(entry), size), null);
                view.setCompoundDrawablePadding(size / 4);
            }
            return view;
        }

        private Drawable bounded(Drawable drawable, int size) {
            // setCompoundDrawablesRelative draws each drawable within its own bounds, so the
            // bounds are set here; a null drawable passes through unchanged.
            if (drawable != null) drawable.setBounds(0, 0, size, size);
            return drawable;
        }
    }
}
