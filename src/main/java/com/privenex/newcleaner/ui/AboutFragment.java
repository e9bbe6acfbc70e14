/*
 * Fills the about screen with the app title, chosen by pro status, and the installed version name,
 * which comes from PackageManager.
 */
package com.privenex.newcleaner.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privenex.newcleaner.R;
import com.privenex.newcleaner.pro.ProHelper;

public class AboutFragment extends Fragment {
    public static String TAG = "AboutFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        Context context = requireContext();
        ((TextView) view.findViewById(R.id.about_title)).setText(ProHelper.getAppTitle(context));
        // If the package lookup throws NameNotFoundException, the version view keeps whatever text
        // the layout gave it.
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.about_version)).setText(getString(R.string.uiAbout_version, version));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return view;
    }
}
