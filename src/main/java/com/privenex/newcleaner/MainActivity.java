/*
 * Single activity that swaps one fragment at a time into the container, answers the AppController
 * calls, and turns the boost and clean shortcut intents into ServerManager actions once the
 * accessibility check passes. The helpers are built before super.onCreate, so fragments the
 * framework restores during that call can already reach them through adHelper and upgrader. The
 * launch intent is handled on a fresh start only, and later intents arrive through onNewIntent.
 */
package com.privenex.newcleaner;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.privenex.newcleaner.ad.AdHelper;
import com.privenex.newcleaner.boost.BoostFragment;
import com.privenex.newcleaner.clean.CleanFragment;
import com.privenex.newcleaner.logic.AppAccessibilityService122;
import com.privenex.newcleaner.logic.AppAccessibilityService76;
import com.privenex.newcleaner.logic.ServerManager;
import com.privenex.newcleaner.main.MainFragment;
import com.privenex.newcleaner.pro.Upgrader;
import com.privenex.newcleaner.shortcuts.ShortcutsActivity;
import com.privenex.newcleaner.ui.AboutFragment;

public class MainActivity extends AppCompatActivity implements AppController {

    AdHelper mAdHelper;
    Upgrader mUpgrader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mAdHelper = new AdHelper(this);
        mUpgrader = new Upgrader(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A null bundle means a fresh start. After recreation the fragment manager restores the
        // screen and the shortcut was already handled, so neither step is repeated.
        if (savedInstanceState == null) {
            loadFragment(MainFragment.TAG, null, false);
            runShortcut(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        runShortcut(intent);
    }

    /** A pinned shortcut starts its action after the same constraint check as the buttons. */
    private void runShortcut(Intent intent) {
        String action = intent.getAction();
        // Any other action, including the plain launcher intent, is ignored.
        if (!ShortcutsActivity.ACTION_BOOST.equals(action) && !ShortcutsActivity.ACTION_CLEAN.equals(action)) return;
        if (!checkConstraints()) return;
        if (ShortcutsActivity.ACTION_BOOST.equals(action)) ServerManager.startBoostAction();
        else ServerManager.startCleanAction();
    }

    /**
     * Unknown tags, MainFragment.TAG among them, fall back to MainFragment. The tag doubles as the
     * fragment's tag and as the back-stack entry name.
     */
    public void loadFragment(String tag, Bundle args, boolean addToBackStack) {
        Fragment fragment;
        if (BoostFragment.TAG.equals(tag)) fragment = new BoostFragment();
        else if (CleanFragment.TAG.equals(tag)) fragment = new CleanFragment();
        else if (AboutFragment.TAG.equals(tag)) fragment = new AboutFragment();
        else fragment = new MainFragment();
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag);
        if (addToBackStack) transaction.addToBackStack(tag);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves the same as the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean checkConstraints() {
        // One valid service version is enough. Otherwise the system accessibility settings open,
        // and a false result tells the caller not to start its action.
        if (AppAccessibilityService76.isValid() || AppAccessibilityService122.isValid()) return true;
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        return false;
    }

    @Override
    public AdHelper adHelper() {
        return mAdHelper;
    }

    @Override
    public Upgrader upgrader() {
        return mUpgrader;
    }
}
