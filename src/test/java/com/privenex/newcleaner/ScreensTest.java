/*
 * Tests of the settings, shortcut, about, Pro and ad screens. Setup installs one app and allows
 * overlays. Teardown stops running actions, clears the Pro purchase and unbinds the accessibility
 * service if one is connected, because these are static state that would otherwise carry into the
 * next test. awaitDetailsPage and overlays come from ActionsTest and follow an action to the app
 * details page and read the overlays it shows.
 */
package com.privenex.newcleaner;

import static com.privenex.newcleaner.ActionsTest.awaitDetailsPage;
import static com.privenex.newcleaner.ActionsTest.overlays;
import static com.privenex.newcleaner.MainScreenTest.idle;
import static com.privenex.newcleaner.MainScreenTest.nextStarted;
import static com.privenex.newcleaner.TestSupport.*;
import static org.junit.Assert.*;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.privenex.billing.Billing;
import com.privenex.newcleaner.boost.BoostFragment;
import com.privenex.newcleaner.clean.CleanFragment;
import com.privenex.newcleaner.logic.AppAccessibilityService76;
import com.privenex.newcleaner.logic.AppService;
import com.privenex.newcleaner.logic.ServerManager;
import com.privenex.newcleaner.shortcuts.ShortcutsActivity;
import com.privenex.newcleaner.ui.AboutFragment;
import com.privenex.newcleaner.ui.HelpDialog;
import com.privenex.newcleaner.ui.SettingsActivity;
import com.privenex.tafad.ads.AdResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void apps() {
        installApp("com.example.a", "Alpha", false, false);
        // Overlays are allowed, so whether an action shows one depends only on the show-timer
        // setting.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() {
        ServerManager.stopActions();
        Billing.setPurchased(App.PRO_SKU, false);
        if (AppAccessibilityService76.i() != null) AppAccessibilityService76.i().onUnbind(null);
    }

    @Test
    public void theShowTimerSettingIsWhatTheActionsGet() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat showTimer = settings.findViewById(R.id.show_timer);
        // Show timer starts on. One click turns it off, and the saved setting reads back false.
        assertTrue(showTimer.isChecked());
        showTimer.performClick();
        assertFalse(SettingsActivity.isShowTimerOn());

        // With the timer off, the boost action reaches the details page with no overlay. After the
        // switch is clicked again, the next run shows one.
        ServerManager.startBoostAction();
        awaitDetailsPage();
        assertTrue(overlays().isEmpty());

        showTimer.performClick();
        ServerManager.startBoostAction();
        awaitDetailsPage();
        assertEquals(1, overlays().size());
    }

    @Test
    public void pinnedShortcutsRunTheirActionAfterTheConstraintCheck() {
        ShortcutsActivity shortcuts = Robolectric.buildActivity(ShortcutsActivity.class).setup().get();
        shortcuts.findViewById(R.id.shortcut_boost).performClick();
        shortcuts.findViewById(R.id.shortcut_clean).performClick();
        List<ShortcutInfo> pinned = context().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(2, pinned.size());
        // The order of pinned shortcuts is not relied on, so the boost shortcut is picked by its
        // id.
        ShortcutInfo boost = pinned.get(0).getId().equals(ShortcutsActivity.ACTION_BOOST) ? pinned.get(0) : pinned.get(1);

        // Before any service connects, the shortcut's intent sends the user to accessibility
        // settings instead of running the action.
        Robolectric.buildActivity(MainActivity.class, boost.getIntent()).setup();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
        assertFalse(AppService.isUiTaskingEnabled());

        // connect() binds the service the way the system would. After that the same intent turns
        // UI tasking on and runs the boost through to the only app's details page.
        connect(AppAccessibilityService76.class);
        Robolectric.buildActivity(MainActivity.class, boost.getIntent()).setup();
        assertTrue(AppService.isUiTaskingEnabled());
        assertEquals("com.example.a", awaitDetailsPage());
    }

    @Test
    public void aboutShowsTitleAndVersionAndHelpItsTheme() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.loadFragment(AboutFragment.TAG, null, true);
        idle();
        View about = activity.findViewById(R.id.container);
        assertEquals("Phone Cleaner", text(about, R.id.about_title));
        assertEquals("Version 1.0", text(about, R.id.about_version));

        HelpDialog help = new HelpDialog();
        // The theme is set before show(), and getTheme() reads it back unchanged.
        help.setTheme(R.style.AppTheme_Dialog);
        help.show(activity.getSupportFragmentManager(), null);
        idle();
        assertEquals(R.style.AppTheme_Dialog, help.getTheme());
        assertEquals(context().getString(R.string.uiHelp_text), text(help.getDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void proNeedsAPurchaseThatTheStoreNeverMakes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test store never completes the purchase, so the upgrade ends with a toast and Pro
        // stays off.
        activity.upgrader().upgrade();
        assertFalse(App.isPro());
        assertEquals("Pro was not purchased.", ShadowToast.getTextOfLatestToast());

        // Setting the purchase flag makes isPro true at once, and a new activity shows the Pro
        // title.
        Billing.setPurchased(App.PRO_SKU, true);
        assertTrue(App.isPro());
        MainActivity pro = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Phone Cleaner Pro", text(pro.findViewById(R.id.container), R.id.title));
    }

    /**
     * When the ad is shown, also checks its title and that the call-to-action image was set.
     */
    static void assertAdShown(MainActivity activity, boolean shown) {
        View container = activity.findViewById(R.id.ad_container);
        assertEquals(shown ? View.VISIBLE : View.GONE, container.getVisibility());
        if (shown) {
            assertEquals("Sponsor", text(container, R.id.ad_title));
            assertNotNull(((ImageView) container.findViewById(R.id.ad_call_to_action)).getDrawable());
        }
    }

    @Test
    public void adsShowOnEachScreenWhenTheClientHoldsOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The ad container stays GONE until the client holds an ad.
        assertAdShown(activity, false);
        activity.adHelper().client().addAds(Collections.singletonList(
                new AdResource("Sponsor", new ColorDrawable(0xFF00AA00), "market://details?id=com.example.sponsor")));
        idle();
        assertAdShown(activity, true);

        // The container stays visible after switching to Boost and to Clean.
        for (String tag : new String[]{BoostFragment.TAG, CleanFragment.TAG}) {
            activity.loadFragment(tag, null, true);
            idle();
            assertAdShown(activity, true);
        }

        // With Pro bought, an ad added to the client is not shown.
        Billing.setPurchased(App.PRO_SKU, true);
        MainActivity pro = Robolectric.buildActivity(MainActivity.class).setup().get();
        pro.adHelper().client().addAds(Collections.singletonList(new AdResource("Sponsor", null, "market://x")));
        idle();
        assertAdShown(pro, false);
    }
}
