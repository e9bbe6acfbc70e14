/*
 * Stores the show-timer switch in a private preferences file named settings. The static
 * isShowTimerOn lets other code read the switch without this activity.
 */
package com.privenex.newcleaner.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.privenex.newcleaner.App;
import com.privenex.newcleaner.R;

public class SettingsActivity extends AppCompatActivity {
    static final String SHOW_TIMER = "show_timer";

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Whether Boost and Clean show a timer while they work. */
    public static boolean isShowTimerOn() {
        // Defaults to true, so the timer shows until the user turns it off.
        return prefs().getBoolean(SHOW_TIMER, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SwitchCompat showTimer = findViewById(R.id.show_timer);
        // The switch state is set before the listener is added, so setting it here doesn't write
        // the preference back.
        showTimer.setChecked(isShowTimerOn());
        showTimer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply writes to disk in the background, but a later isShowTimerOn call in the
                // same process already sees the new value.
                prefs().edit().putBoolean(SHOW_TIMER, isChecked).apply();
            }
        });
    }
}
