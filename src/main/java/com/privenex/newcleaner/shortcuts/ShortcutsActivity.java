/*
 * Lets the user pin two launcher shortcuts. Each shortcut starts MainActivity with an action
 * string that names the work. The same string is the shortcut's id, so each kind of shortcut has
 * exactly one id.
 */
package com.privenex.newcleaner.shortcuts;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.newcleaner.MainActivity;
import com.privenex.newcleaner.R;

/** Pins Boost and Clean shortcuts to the home screen; MainActivity runs them. */
public class ShortcutsActivity extends AppCompatActivity {
    public static final String ACTION_BOOST = "com.privenex.newcleaner.action.BOOST";
    public static final String ACTION_CLEAN = "com.privenex.newcleaner.action.CLEAN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcuts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.shortcut_boost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pin(ACTION_BOOST, R.string.uiMain_boost);
            }
        });
        findViewById(R.id.shortcut_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pin(ACTION_CLEAN, R.string.uiMain_clean);
            }
        });
    }

    private void pin(String action, int label) {
        Intent intent = new Intent(this, MainActivity.class).setAction(action);
        // Using the action as the id means pinning Boost twice refers to the same shortcut each
        // time.
        ShortcutInfo shortcut = new ShortcutInfo.Builder(this, action)
                .setShortLabel(getString(label))
                .setIntent(intent)
                .build();
        // requestPinShortcut asks the launcher, which shows its own confirmation; the null
        // argument means no callback comes back when the shortcut is pinned.
        getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
    }
}
