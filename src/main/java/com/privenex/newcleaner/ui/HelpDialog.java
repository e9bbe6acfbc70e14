/*
 * Shows a fixed help title and text in an AlertDialog that has one OK button, which only closes
 * it.
 */
package com.privenex.newcleaner.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.privenex.newcleaner.R;

public class HelpDialog extends DialogFragment {
    /**
     * Call before the dialog is shown: getTheme() is read when onCreateDialog builds the dialog.
     */
    public void setTheme(int theme) {
        setStyle(STYLE_NORMAL, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(R.string.uiHelp_title)
                .setMessage(R.string.uiHelp_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
