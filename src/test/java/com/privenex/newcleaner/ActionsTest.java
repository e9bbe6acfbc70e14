/*
 * Robolectric tests that drive Boost and Clean from start to end. They install two apps, start an
 * action, catch each Settings details-page intent it launches, and feed hand-built accessibility
 * node trees to a connected service to see which nodes get clicked. They also cover the page
 * timeout, the timer overlay, stopping on screen off or a ringing call, global actions, and
 * ActionManager keeping one action of each kind. Every test starts from apps and ends with stop.
 */
package com.privenex.newcleaner;

import static com.privenex.newcleaner.MainScreenTest.idle;
import static com.privenex.newcleaner.MainScreenTest.nextStarted;
import static com.privenex.newcleaner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.newcleaner.clean.CleanExceptionAppDB;
import com.privenex.newcleaner.db.AppEntity;
import com.privenex.newcleaner.logic.AppAccessibilityService122;
import com.privenex.newcleaner.logic.AppAccessibilityService76;
import com.privenex.newcleaner.logic.AppService;
import com.privenex.newcleaner.logic.ServerManager;
import com.privenex.newcleaner.logic.actions.Action;
import com.privenex.newcleaner.logic.actions.ActionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    /**
     * Services connected in the current test; stop unbinds them so none carries over into the next
     * test.
     */
    private final List<AccessibilityService> mServices = new ArrayList<>();

    @Before
    public void apps() {
        installApp("com.example.a", "Alpha", false, false);
        installApp("com.example.b", "Bravo", false, false);
        // Overlay permission is granted, so actions that want the timer can add it.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() {
        // Any action still running is stopped before the services connected in this test are
        // unbound.
        ServerManager.stopActions();
        for (AccessibilityService service : mServices) service.onUnbind(new Intent());
    }

    <T extends AccessibilityService> T connected(Class<T> serviceClass) {
        // The service is returned only after idle(), and is recorded so that stop can unbind it.
        T service = connect(serviceClass);
        idle();
        mServices.add(service);
        return service;
    }

    /** Waits until the action opens an app's details page in Settings; returns the app. */
    static String awaitDetailsPage() {
        // A one-slot array lets the lambda keep the intent it found, since a lambda can't assign a
        // local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started[0].getAction());
        // The data is a package URI, so its scheme-specific part is the package name:
        // package:com.example.a gives com.example.a.
        return started[0].getData().getSchemeSpecificPart();
    }

    static AccessibilityNodeInfo forceStopButton(boolean enabled) {
        // Found by the Settings force stop id; enabled set to false gives the button of an app
        // that is already stopped.
        return node("com.android.settings:id/force_stop_button", "Force stop", true, enabled);
    }

    static AccessibilityNodeInfo window(AccessibilityNodeInfo... children) {
        // A root node with no id or text that is not clickable, holding the given children as one
        // window.
        return node(null, null, false, true, children);
    }

    static boolean clicked(AccessibilityNodeInfo node) {
        // True once ACTION_CLICK has been performed on this node, as Robolectric's shadow records
        // it.
        return shadowOf(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    static List<View> overlays() {
        WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        List<View> timers = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Only views with the id R.id.timer are counted, so other windows don't change the
            // overlay count.
            if (view.getId() == R.id.timer) timers.add(view);
        }
        return timers;
    }

    @Test
    public void boostForceStopsEachLaunchedApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppAccessibilityService76 service = connected(AppAccessibilityService76.class);
        // With no action running the service listens to no events; once Boost opens a page, it
        // asks for window-state changes only.
        assertEquals(0, service.getServiceInfo().eventTypes);

        activity.findViewById(R.id.boost).performClick();
        String first = awaitDetailsPage();
        assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, service.getServiceInfo().eventTypes);

        AccessibilityNodeInfo forceStop = forceStopButton(true);
        // The app's page has an enabled force stop button, which gets clicked; the OK of the
        // confirm dialog is clicked next, and that finishes the app.
        service.onAccessibilityEvent(event(window(node(null, "Alpha", false, true), forceStop)));
        assertTrue(clicked(forceStop));
        AccessibilityNodeInfo ok = node("android:id/button1", "OK", true, true);
        service.onAccessibilityEvent(event(window(node(null, "Force stop?", false, true), ok)));
        assertTrue(clicked(ok));

        String second = awaitDetailsPage();
        // The order of the two apps isn't fixed, so both packages are compared sorted.
        assertEquals(Arrays.asList("com.example.a", "com.example.b"),
                Arrays.asList(first, second).stream().sorted().collect(java.util.stream.Collectors.toList()));
        // Force stop disabled: the app is stopped already and skipped.
        AccessibilityNodeInfo disabled = forceStopButton(false);
        service.onAccessibilityEvent(event(window(disabled)));
        assertFalse(clicked(disabled));

        // With the second app skipped, no apps are left: tasking is off, events are off again, and
        // MainActivity is started once more.
        assertFalse(AppService.isUiTaskingEnabled());
        assertEquals(0, service.getServiceInfo().eventTypes);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPageThatDoesNotAnswerIsSkipped() {
        ServerManager.startBoostAction();
        awaitDetailsPage();
        // No event is sent, so 21 seconds lets the page timeout fire and the second app's page
        // opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        awaitDetailsPage();
        // Tasking is still on while the second page waits; its own timeout then ends the action.
        assertTrue(AppService.isUiTaskingEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(AppService.isUiTaskingEnabled());
    }

    @Test
    public void cleanOpensStorageAndClearsTheCache() {
        // com.example.b goes on the clean exception list, so only com.example.a is opened.
        CleanExceptionAppDB.add(new AppEntity("com.example.b"));
        AppAccessibilityService122 service = connected(AppAccessibilityService122.class);
        ServerManager.startCleanAction();
        assertEquals("com.example.a", awaitDetailsPage());

        // The row is clickable, but its text sits in a child, so findTarget's nearest clickable
        // ancestor rule makes the click land on the row.
        AccessibilityNodeInfo storageRow = node(null, null, true, true,
                node(null, "Storage & cache", false, true), node(null, "12 MB used", false, true));
        service.onAccessibilityEvent(event(window(forceStopButton(true), storageRow)));
        assertTrue(clicked(storageRow));
        AccessibilityNodeInfo clearCache = node("com.android.settings:id/button2", "Clear cache", true, true);
        // Clear cache is clicked although Clear storage is in the same window; with no app left
        // after that, the tasking is off.
        service.onAccessibilityEvent(event(window(node(null, "Clear storage", true, true), clearCache)));
        assertTrue(clicked(clearCache));
        assertFalse(AppService.isUiTaskingEnabled());
    }

    @Test
    public void timerOverlayShowsWhileTheActionRuns() {
        ServerManager.startBoostAction();
        awaitDetailsPage();
        // One timer overlay while the action runs, and none once stopActions has run, because
        // onStopped removes it.
        assertEquals(1, overlays().size());
        ServerManager.stopActions();
        assertEquals(0, overlays().size());
    }

    @Test
    public void aReconnectedServiceTakesTheRunningActionsTasking() {
        ServerManager.startBoostAction();
        awaitDetailsPage();
        // The service connects after the action started, yet its events still reach the running
        // action.
        AppAccessibilityService76 service = connected(AppAccessibilityService76.class);
        AccessibilityNodeInfo forceStop = forceStopButton(true);
        service.onAccessibilityEvent(event(window(forceStop)));
        assertTrue(clicked(forceStop));
    }

    @Test
    public void screenOffOrACallStopsTheAction() {
        AppAccessibilityService76 service = connected(AppAccessibilityService76.class);
        ServerManager.startBoostAction();
        awaitDetailsPage();
        // With the screen no longer interactive, the event is not acted on and the action stops.
        shadowOf((PowerManager) context().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        AccessibilityNodeInfo forceStop = forceStopButton(true);
        service.onAccessibilityEvent(event(window(forceStop)));
        assertFalse(clicked(forceStop));
        assertFalse(AppService.isUiTaskingEnabled());

        // Screen on again and a fresh Boost started, so a ringing call can be checked the same
        // way.
        shadowOf((PowerManager) context().getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        ServerManager.startBoostAction();
        awaitDetailsPage();
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        service.onAccessibilityEvent(event(window(forceStop)));
        assertFalse(clicked(forceStop));
        assertFalse(AppService.isUiTaskingEnabled());
    }

    @Test
    public void globalActionsGoThroughTheConnectedService() {
        AppAccessibilityService76 service76 = connected(AppAccessibilityService76.class);
        // The static calls reach the connected instance, which records them in call order.
        AppAccessibilityService76.performHomeAction();
        AppAccessibilityService76.performBackAction();
        AppAccessibilityService76.openPowerMenu();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_BACK,
                AccessibilityService.GLOBAL_ACTION_POWER_DIALOG), shadowOf(service76).getGlobalActionsPerformed());

        // The second service records only the calls made through its own class.
        AppAccessibilityService122 service122 = connected(AppAccessibilityService122.class);
        AppAccessibilityService122.performBackAction();
        AppAccessibilityService122.performHomeAction();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME),
                shadowOf(service122).getGlobalActionsPerformed());
    }

    @Test
    public void actionManagerKeepsOneOfEachAndCancelsBoth() throws Exception {
        ActionManager manager = new ActionManager();
        // A second boost takes the place of the first, which is no longer running; clean is
        // started alongside it.
        Action firstBoost = manager.boost(context(), context(), false);
        Action secondBoost = manager.boost(context(), context(), false);
        Action clean = manager.clean(context(), context(), false);
        assertFalse(firstBoost.isRunning());
        assertTrue(secondBoost.isRunning());

        // The waiter blocks in waitForCompletion with a 60 s limit, and TIMED_WAITING shows it is
        // parked there before the cancel.
        Thread waiter = new Thread(() -> clean.waitForCompletion(60000));
        waiter.start();
        waitFor(() -> waiter.getState() == Thread.State.TIMED_WAITING);
        // cancelActions has to wake the waiter long before its limit; join allows it only 5 s.
        manager.cancelActions();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        assertFalse(secondBoost.isRunning());
        assertFalse(clean.isRunning());
    }
}
