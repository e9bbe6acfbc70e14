/*
 * Robolectric tests of the main screen and its navigation. idle() and nextStarted() are also
 * imported by the other screen tests. start checks and prints the memory and storage figures and
 * shows they refresh on resume. The other tests cover cache labels under usage access, the toolbar
 * buttons, loadFragment for every tag, and sending the user to accessibility settings when no
 * service is connected.
 */
package com.privenex.newcleaner;

import static com.privenex.newcleaner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.privenex.newcleaner.boost.BoostFragment;
import com.privenex.newcleaner.clean.CleanFragment;
import com.privenex.newcleaner.main.MainFragment;
import com.privenex.newcleaner.shortcuts.ShortcutsActivity;
import com.privenex.newcleaner.ui.AboutFragment;
import com.privenex.newcleaner.ui.HelpDialog;
import com.privenex.newcleaner.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs every task already queued on the main looper, such as fragment transactions and posted
     * results. Callers use it after clicks whose effect is posted rather than run at once.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the earliest recorded startActivity intent from the application's shadow, so successive
     * calls return the started activities in order.
     */
    static Intent nextStarted() {
        return shadowOf((android.app.Application) context()).getNextStartedActivity();
    }

    /** Starts the app on its main screen and prints what it shows (README's start command). */
    @Test
    public void start() {
        // 1000 of 4000 MiB free means 75 percent used, and 250 of 1000 blocks free also gives 75.
        setMemory(4000L << 20, 1000L << 20);
        setStorage(1000, 250);
        grantUsageAccess(false);
        installApp("com.example.mail", "Mail", false, false);
        installApp("com.example.maps", "Maps", false, true);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View screen = controller.get().findViewById(R.id.container);
        // Both counts are filled in by background reads, so the test waits until neither text is
        // empty.
        waitFor(() -> !text(screen, R.id.launched_apps_count).isEmpty() && !text(screen, R.id.cache_size).isEmpty());

        ArcProgress ram = screen.findViewById(R.id.ram_progress);
        ArcProgress storage = screen.findViewById(R.id.cache_progress);
        System.out.println("title: " + text(screen, R.id.title));
        System.out.println("memory used: " + ram.getProgress() + "%");
        System.out.println(text(screen, R.id.ram_size_label) + text(screen, R.id.free_ram));
        System.out.println(text(screen, R.id.launched_apps_label) + text(screen, R.id.launched_apps_count));
        System.out.println("storage used: " + storage.getProgress() + "%");
        System.out.println(text(screen, R.id.free_storage_label) + text(screen, R.id.free_storage));
        System.out.println(text(screen, R.id.cache_size_label) + text(screen, R.id.cache_size));

        assertEquals("Phone Cleaner", text(screen, R.id.title));
        assertEquals(75, ram.getProgress());
        assertEquals(Formatter.formatFileSize(context(), 1000L << 20), text(screen, R.id.free_ram));
        // Only Mail counts as launched, because Maps is installed stopped.
        assertEquals("1", text(screen, R.id.launched_apps_count));
        assertEquals(75, storage.getProgress());
        assertEquals(Formatter.formatFileSize(context(), 250L * 4096), text(screen, R.id.free_storage));
        // Without usage access the label reads "Used storage" and the value is the 750 used blocks
        // × 4096 bytes.
        assertEquals("Used storage : ", text(screen, R.id.cache_size_label));
        assertEquals(Formatter.formatFileSize(context(), 750L * 4096), text(screen, R.id.cache_size));

        // The figures follow the device.
        setMemory(4000L << 20, 3000L << 20);
        setStorage(1000, 900);
        // Pausing and resuming makes the screen read the figures again on the same activity.
        controller.pause().resume();
        idle();
        assertEquals(25, ram.getProgress());
        assertEquals(10, storage.getProgress());
        assertEquals(Formatter.formatFileSize(context(), 900L * 4096), text(screen, R.id.free_storage));
    }

    @Test
    public void cacheSizeWithUsageAccess() {
        // 500 of 1000 blocks free, so the storage arc shows 50 whatever the caches are.
        setStorage(1000, 500);
        installApp("com.example.mail", "Mail", false, false);
        installApp("com.example.maps", "Maps", false, true);
        setCache("com.example.mail", 3000);
        setCache("com.example.maps", 2000);
        grantUsageAccess(true);

        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.container);
        // With access, cache_size is the sum of the per-app caches: 3000 + 2000 = 5000 bytes. The
        // stopped Maps still counts.
        String total = Formatter.formatFileSize(context(), 5000);
        waitFor(() -> text(screen, R.id.cache_size).equals(total));
        assertEquals("Cache size : ", text(screen, R.id.cache_size_label));
        assertEquals(50, ((ArcProgress) screen.findViewById(R.id.cache_progress)).getProgress());
    }

    @Test
    public void grantingUsageAccessRebuildsWithCacheLabels() {
        grantUsageAccess(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Access changes while the activity is paused. On resume the screen is rebuilt with cache
        // labels, and controller.get() returns whatever activity is current.
        controller.pause();
        grantUsageAccess(true);
        controller.resume();
        idle();
        MainActivity recreated = controller.get();
        assertEquals("Cache size : ", text(recreated.findViewById(R.id.container), R.id.cache_size_label));
    }

    @Test
    public void buttons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();

        // nextStarted consumes intents in order, so each check reads the intent started by the
        // click just before it.
        activity.findViewById(R.id.action_rate).performClick();
        assertEquals("market://details?id=com.privenex.newcleaner", nextStarted().getDataString());

        activity.findViewById(R.id.action_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        activity.findViewById(R.id.action_shortcut).performClick();
        assertEquals(ShortcutsActivity.class.getName(), nextStarted().getComponent().getClassName());

        activity.findViewById(R.id.action_help).performClick();
        idle();
        boolean helpShown = false;
        // Passes if any HelpDialog fragment has its dialog showing.
        for (Fragment f : fm.getFragments()) helpShown |= f instanceof HelpDialog && ((HelpDialog) f).getDialog().isShowing();
        assertTrue(helpShown);

        activity.findViewById(R.id.action_about).performClick();
        idle();
        assertNotNull(fm.findFragmentByTag(AboutFragment.TAG));
        // Back pops the About transaction, which brings the main fragment back.
        activity.onBackPressed();
        idle();
        assertNotNull(fm.findFragmentByTag(MainFragment.TAG));

        activity.findViewById(R.id.boost_settings).performClick();
        idle();
        assertTrue(fm.findFragmentById(R.id.container) instanceof BoostFragment);
        // The toolbar's home item works as Up and returns to MainFragment.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(fm.findFragmentById(R.id.container) instanceof MainFragment);

        activity.findViewById(R.id.clean_settings).performClick();
        idle();
        assertTrue(fm.findFragmentById(R.id.container) instanceof CleanFragment);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();

        // action_back finishes the activity instead of navigating within it.
        activity.findViewById(R.id.action_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadFragmentServesEachTag() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tags and classes are paired by index.
        String[] tags = {BoostFragment.TAG, CleanFragment.TAG, AboutFragment.TAG, MainFragment.TAG};
        Class<?>[] classes = {BoostFragment.class, CleanFragment.class, AboutFragment.class, MainFragment.class};
        for (int i = 0; i < tags.length; i++) {
            activity.loadFragment(tags[i], null, true);
            idle();
            assertTrue(classes[i].isInstance(activity.getSupportFragmentManager().findFragmentByTag(tags[i])));
        }
        // Each loadFragment call with true adds one back-stack entry, so four calls give four.
        assertEquals(4, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void accessibilitySettingsWhenNoServiceIsConnected() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no accessibility service connected, the boost and clean buttons open accessibility
        // settings and leave UI tasking off.
        activity.findViewById(R.id.boost).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
        activity.findViewById(R.id.clean).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
        assertFalse(com.privenex.newcleaner.logic.AppService.isUiTaskingEnabled());
    }
}
