/*
 * Robolectric tests of the Boost screen. Each test starts from four installed apps, builds
 * MainActivity, clicks through to Boost and idles the main looper until both list spinners are
 * gone before asserting. The helpers read the running-apps list and the whitelist or custom list
 * as label lists sorted alphabetically, so the checks don't depend on row order. Settings changed
 * by clicks, and apps added to the exception or custom databases, are checked again on a freshly
 * built activity to show they were stored and not only shown.
 */
package com.privenex.newcleaner;

import static com.privenex.newcleaner.MainScreenTest.idle;
import static com.privenex.newcleaner.TestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.privenex.newcleaner.boost.BoostCustomAppDB;
import com.privenex.newcleaner.boost.BoostExceptionAppDB;
import com.privenex.newcleaner.db.AppEntity;
import com.privenex.newcleaner.ui.listDialog.DefaultListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoostScreenTest {

    /**
     * Runs before each test. Charlie is installed stopped and System UI as a system app, so under
     * default settings only Alpha and Bravo appear among the apps a boost closes, as the later
     * assertions show.
     */
    @Before
    public void apps() {
        installApp("com.example.b", "Bravo", false, false);
        installApp("com.example.a", "Alpha", false, false);
        installApp("com.example.c", "Charlie", false, true);
        installApp("com.android.sys", "System UI", true, false);
    }

    /** Opens the Boost screen from the main screen and waits until both lists have loaded. */
    static MainActivity openBoost() {
        // setup() drives create, start and resume. The click swaps in the Boost screen, and idle()
        // runs the queued fragment transaction before the wait starts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.boost_settings).performClick();
        idle();
        waitForLists(activity);
        return activity;
    }

    /**
     * Both progress views turn GONE only after their background loads post back to the main
     * looper. waitFor idles up to 1000 times with 10 ms sleeps, so a load that never finishes
     * fails with "timed out".
     */
    static void waitForLists(MainActivity activity) {
        waitFor(() -> activity.findViewById(R.id.running_list_progress).getVisibility() == View.GONE
                && activity.findViewById(R.id.selection_list_progress).getVisibility() == View.GONE);
    }

    static List<String> running(MainActivity activity) {
        return sorted(rows(activity.findViewById(R.id.running_apps_list)));
    }

    static List<String> listed(MainActivity activity) {
        return sorted(rows(activity.findViewById(R.id.list)));
    }

    /**
     * Sorts in place and returns the same list, so callers can compare it with an alphabetical
     * expectation.
     */
    static List<String> sorted(List<String> rows) {
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void opensWithMemoryAndTheAppsABoostCloses() {
        // 4000 MiB total with 1000 MiB available leaves 3000 MiB used, so the arc shows 3000 /
        // 4000 = 75.
        setMemory(4000L << 20, 1000L << 20);
        // Bravo is on the exception list, so it shows under Whitelist and drops out of the apps a
        // boost closes, leaving Alpha alone with a count of 1.
        BoostExceptionAppDB.add(new AppEntity("com.example.b"));
        MainActivity activity = openBoost();

        assertEquals(75, ((ArcProgress) activity.findViewById(R.id.ram_progress)).getProgress());
        assertEquals(Formatter.formatFileSize(context(), 1000L << 20), text(activity.findViewById(R.id.container), R.id.free_ram));
        assertEquals(Formatter.formatFileSize(context(), 3000L << 20), text(activity.findViewById(R.id.container), R.id.used_ram));
        assertEquals(Formatter.formatFileSize(context(), 4000L << 20), text(activity.findViewById(R.id.container), R.id.total_ram));
        assertEquals("Boost", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // Close all, user apps: launched user apps not on the exception list.
        assertEquals(Arrays.asList("Alpha"), running(activity));
        assertEquals("1", text(activity.findViewById(R.id.container), R.id.running_apps_count));
        assertEquals("Whitelist", text(activity.findViewById(R.id.container), R.id.applist_title));
        assertEquals(Arrays.asList("Bravo"), listed(activity));
    }

    @Test
    public void selectedAppsShowTheCustomList() {
        BoostCustomAppDB.add(new AppEntity("com.example.b"));
        BoostCustomAppDB.add(new AppEntity("com.example.c"));
        MainActivity activity = openBoost();
        // Choosing selected apps saves closeAll as false and reloads both lists, with the custom
        // list as their source.
        activity.findViewById(R.id.radio_selected_apps).performClick();
        idle();
        waitForLists(activity);

        assertFalse(App.getBoostSettings().getCloseAll());
        assertEquals("Custom list", text(activity.findViewById(R.id.container), R.id.applist_title));
        assertEquals(Arrays.asList("Bravo", "Charlie"), listed(activity));
        // The running list reloads in the background after the switch, hence the wait instead of a
        // direct check. Only Bravo shows because Charlie is stopped.
        waitFor(() -> running(activity).equals(Arrays.asList("Bravo")));
    }

    @Test
    public void pickedAppsGoToTheListAndStayAfterARestart() {
        BoostExceptionAppDB.add(new AppEntity("com.example.b"));
        MainActivity activity = openBoost();
        // The picker leaves out Bravo because it is already on the list. Position 0 is the "User
        // apps" header and is disabled.
        ListView list = openPicker(activity);
        // Bravo is listed already; headers can't be picked.
        assertEquals(Arrays.asList("User apps", "Alpha", "Charlie", "System apps", "System UI"), titles(list));
        assertFalse(list.getAdapter().isEnabled(0));
        // Positions 1 and 2 are Alpha and Charlie. Pressing OK adds both to the exception list, so
        // it grows from one entry to three.
        pick(list, 1, 2);
        waitFor(() -> listed(activity).size() == 3);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), listed(activity));
        // With every launched user app excepted, nothing is left for a boost to close.
        waitFor(() -> running(activity).isEmpty());

        // A new activity reads the three entries back, which proves the picks were written to
        // storage.
        MainActivity restarted = openBoost();
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), listed(restarted));
    }

    @Test
    public void switchesSaveAndSystemAppsNeedPro() {
        MainActivity activity = openBoost();
        // Default settings close launched user apps: Alpha and Bravo, but not the stopped Charlie
        // or the system app.
        assertEquals(Arrays.asList("Alpha", "Bravo"), running(activity));

        // Turning user apps off saves the setting at once, and the running list empties after it
        // reloads.
        activity.findViewById(R.id.user_apps).performClick();
        idle();
        assertFalse(App.getBoostSettings().getCloseUserApps());
        waitFor(() -> running(activity).isEmpty());

        View systemApps = activity.findViewById(R.id.system_apps);
        // Without Pro the system-apps switch springs back to unchecked, leaves the setting false
        // and shows an upgrade prompt. Its positive button tries the purchase, which the test
        // store refuses with a toast.
        systemApps.performClick();
        idle();
        assertFalse(((android.widget.Checkable) systemApps).isChecked());
        assertFalse(App.getBoostSettings().getCloseSystemApps());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("System apps are a Pro feature.", text(prompt.getWindow().getDecorView(), android.R.id.message));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Pro was not purchased.", ShadowToast.getTextOfLatestToast());

        // The radio choice is stored as well, so a new activity opens with selected apps checked.
        activity.findViewById(R.id.radio_selected_apps).performClick();
        idle();
        MainActivity restarted = openBoost();
        assertTrue(((android.widget.Checkable) restarted.findViewById(R.id.radio_selected_apps)).isChecked());
    }

    @Test
    public void turningThePhoneWithThePickerOpenKeepsTheBoostScreen() {
        // The controller is kept so that recreate() can rebuild the activity, as a configuration
        // change does, while the picker is open.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.boost_settings).performClick();
        idle();
        assertNotNull(openPicker(controller.get()));

        // recreate() returns a new activity. The Boost fragment comes back and reloads its lists,
        // which is why the test waits again.
        MainActivity turned = controller.recreate().get();
        waitForLists(turned);
        assertEquals(Arrays.asList("Alpha", "Bravo"), running(turned));
        assertEquals("Boost", ((Toolbar) turned.findViewById(R.id.toolbar)).getTitle().toString());
        // The rebuilt picker has no factory and closes; the add button opens a new one.
        for (Object f : turned.getSupportFragmentManager().getFragments()) assertFalse(f instanceof DefaultListDialog);
        assertEquals(Arrays.asList("User apps", "Alpha", "Bravo", "Charlie", "System apps", "System UI"),
                titles(openPicker(turned)));
    }

    /**
     * Counts live HandlerThreads with an empty name. The test below compares this count before and
     * after lifecycle cycles, so each pass must leave behind the same number of threads it started
     * with.
     */
    static long backgroundThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof android.os.HandlerThread && t.getName().isEmpty() && t.isAlive()).count();
    }

    @Test
    public void leavingAndReturningKeepsOneBackgroundThreadOnBoostAndClean() {
        // Each screen gets its own activity, so the counts for Boost and Clean don't mix.
        for (int screen : new int[] {R.id.boost_settings, R.id.clean_settings}) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.get().findViewById(screen).performClick();
            idle();
            long threads = backgroundThreads();
            // Three full stop and restart cycles. Each resume may start work again, yet the thread
            // count afterwards must equal the count taken before.
            for (int i = 0; i < 3; i++) controller.pause().stop().restart().start().resume();
            idle();
            assertEquals(threads, backgroundThreads());
        }
    }
}
