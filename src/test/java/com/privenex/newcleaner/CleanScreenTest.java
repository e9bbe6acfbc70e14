/*
 * Robolectric tests of the Clean screen. Setup installs two user apps (Alpha stopped) and one
 * system app, gives each user app a fixed cache size, and reports storage as 1000 blocks with 250
 * free. openClean waits on the apps-count text, because the cache list is read in the background
 * and posted back. The tests cover the storage arc, cache rows largest first when usage access is
 * granted, "?" sizes without access, and how picking apps and flipping switches change the list.
 */
package com.privenex.newcleaner;

import static com.privenex.newcleaner.BoostScreenTest.sorted;
import static com.privenex.newcleaner.MainScreenTest.idle;
import static com.privenex.newcleaner.TestSupport.*;
import static org.junit.Assert.*;

import android.text.format.Formatter;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CleanScreenTest {
    /**
     * 3 GiB against 10 MiB, so Alpha's cache is the larger one and must sort first.
     */
    static final long ALPHA_CACHE = 3L << 30;
    static final long BRAVO_CACHE = 10L << 20;

    @Before
    public void apps() {
        installApp("com.example.b", "Bravo", false, false);
        installApp("com.example.a", "Alpha", false, true);
        installApp("com.android.sys", "System UI", true, false);
        setCache("com.example.a", ALPHA_CACHE);
        setCache("com.example.b", BRAVO_CACHE);
        // 750 of 1000 blocks in use gives 75 on the arc. Byte figures are block counts times 4096.
        setStorage(1000, 250);
    }

    /**
     * Returns only once apps_count reads appsCount, which happens after the background cache read
     * has posted its result.
     */
    static MainActivity openClean(String appsCount) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.clean_settings).performClick();
        idle();
        waitFor(() -> text(activity.findViewById(R.id.container), R.id.apps_count).equals(appsCount));
        return activity;
    }

    static String size(long bytes) {
        return Formatter.formatFileSize(context(), bytes);
    }

    @Test
    public void opensWithTheCachesLargestFirst() {
        grantUsageAccess(true);
        MainActivity activity = openClean("2");
        View screen = activity.findViewById(R.id.container);

        ArcProgress arc = screen.findViewById(R.id.ram_progress);
        assertEquals(75, arc.getProgress());
        assertEquals("Storage", arc.getBottomText());
        assertEquals(size(750L * 4096), text(screen, R.id.used_storage));
        assertEquals(size(1000L * 4096), text(screen, R.id.total_storage));
        assertEquals("Clean", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        // The rows are compared unsorted. Alpha's 3 GiB coming before Bravo's 10 MiB proves the
        // largest-first order, and the stopped Alpha is still listed.
        assertEquals(Arrays.asList("Alpha " + size(ALPHA_CACHE), "Bravo " + size(BRAVO_CACHE)),
                rows(screen.findViewById(R.id.installed_apps_list)));
        // When sizes are known, free_cache shows the sum of the listed caches.
        assertEquals(size(ALPHA_CACHE + BRAVO_CACHE), text(screen, R.id.free_cache));
    }

    @Test
    public void withoutUsageAccessSizesAreUnknown() {
        grantUsageAccess(false);
        MainActivity activity = openClean("2");
        View screen = activity.findViewById(R.id.container);
        // Without usage access each size shows as "?", so the rows are sorted before comparing.
        // free_cache then falls back to the 250 free blocks, 250 × 4096 bytes.
        assertEquals(Arrays.asList("Alpha ?", "Bravo ?"), sorted(rows(screen.findViewById(R.id.installed_apps_list))));
        assertEquals(size(250L * 4096), text(screen, R.id.free_cache));
    }

    @Test
    public void pickedAppsLeaveTheCacheList() {
        grantUsageAccess(true);
        MainActivity activity = openClean("2");
        ListView list = openPicker(activity);
        assertEquals(Arrays.asList("User apps", "Alpha", "Bravo"), titles(list));
        // Position 1 is Alpha. Picking it moves Alpha to the exception list (R.id.list) and out of
        // the cache list, so the count drops from 2 to 1.
        pick(list, 1);
        waitFor(() -> text(activity.findViewById(R.id.container), R.id.apps_count).equals("1"));
        assertEquals(Arrays.asList("Bravo " + size(BRAVO_CACHE)), rows(activity.findViewById(R.id.installed_apps_list)));
        waitFor(() -> rows(activity.findViewById(R.id.list)).equals(Arrays.asList("Alpha")));
    }

    @Test
    public void switchesSaveAndRereadTheCaches() {
        grantUsageAccess(true);
        MainActivity activity = openClean("2");
        // With user apps off nothing is left, because the only other app is a system app and
        // system apps are off too.
        activity.findViewById(R.id.user_apps).performClick();
        idle();
        assertFalse(App.getCleanSettings().getCleanUserApps());
        waitFor(() -> text(activity.findViewById(R.id.container), R.id.apps_count).equals("0"));

        View systemApps = activity.findViewById(R.id.system_apps);
        // Without Pro the system-apps switch springs back to unchecked, keeps the setting false
        // and opens a dialog.
        systemApps.performClick();
        idle();
        assertFalse(((Checkable) systemApps).isChecked());
        assertFalse(App.getCleanSettings().getCleanSystemApps());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
