/*
 * Holds a fixed id and title; a null id marks the entry as a header, which DefaultListDialog shows
 * in bold and never lets the user pick.
 */
package com.privenex.newcleaner.ui.listDialog;

/** A row of DefaultListDialog: an item with an id, or a header (no id) that can't be selected. */
public class Entry {
    private final String mId;
    private final String mTitle;

    public Entry(String title) {
        this(null, title);
    }

    public Entry(String id, String title) {
        mId = id;
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
