/*
 * Fakes the device the app reads, through Robolectric shadows. installApp registers a package and
 * its launcher activity. setMemory, setStorage, grantUsageAccess and setCache feed the system
 * services behind the screens' figures, and waitFor idles the main looper until background results
 * arrive. node, event and connect build accessibility windows and bind a service the way the
 * system would. rows, openPicker, titles, pick and findList read the app lists and drive the
 * picker dialog.
 */
package com.privenex.newcleaner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityInteractionClient;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.newcleaner.ui.listDialog.DefaultListDialog;
import com.privenex.newcleaner.ui.listDialog.Entry;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

/** The device the tests play: apps, memory, storage, caches and Settings' windows. */
public class TestSupport {

    /**
     * The Robolectric application for the running test.
     */
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an app that the launcher can start. */
    public static void installApp(String pkg, String label, boolean system, boolean stopped) {
        // The flags combine FLAG_SYSTEM and FLAG_STOPPED as asked. Setting nonLocalizedLabel lets
        // the label load without a string resource.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.flags = (system ? ApplicationInfo.FLAG_SYSTEM : 0) | (stopped ? ApplicationInfo.FLAG_STOPPED : 0);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(context().getPackageManager()).installPackage(info);

        // A launcher match is registered for a MAIN/LAUNCHER intent limited to this package, so
        // looking up the app's launch activity finds it.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = app;
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    /**
     * Both values are in bytes. The tests pass MiB by shifting left by 20.
     */
    public static void setMemory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Sizes in 4 KiB blocks. */
    public static void setStorage(int totalBlocks, int availableBlocks) {
        // Free and available blocks are both set to availableBlocks. For example, 1000 and 250
        // report 250 × 4096 bytes free out of 1000 × 4096.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), totalBlocks, availableBlocks, availableBlocks);
    }

    public static void grantUsageAccess(boolean granted) {
        // Passes MODE_IGNORED rather than leaving the default, so that false always reads as an
        // explicit denial.
        shadowOf((AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    public static void setCache(String pkg, long bytes) {
        // StorageStats is built by reflection and its cacheBytes field set the same way, then
        // registered for the package on the default volume and the current user.
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "cacheBytes", bytes);
        shadowOf(context().getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stats);
    }

    /** Runs the main looper until the condition holds; background reads post their results to it. */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds of idle, check, then a 10 ms sleep, about ten seconds in all. The
        // sleep lets background threads finish, and their posts run on the next idle.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    public static String text(View root, int id) {
        // The id must name a TextView under root, otherwise the cast or the null lookup throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A node of a Settings window. */
    public static AccessibilityNodeInfo node(String viewId, String text, boolean clickable, boolean enabled,
                                             AccessibilityNodeInfo... children) {
        // Children are added through the shadow, so the tree can be walked without a real window.
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setViewIdResourceName(viewId);
        node.setText(text);
        node.setClickable(clickable);
        node.setEnabled(enabled);
        for (AccessibilityNodeInfo child : children) shadowOf(node).addChild(child);
        return node;
    }

    /** A window state change of the window. */
    public static AccessibilityEvent event(AccessibilityNodeInfo window) {
        // The source node is set on the shadow, so the event's source is the given window node.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(window);
        return event;
    }

    /**
     * Starts at 100 and goes up by one on every connect, so no two services connected in one run
     * share an id.
     */
    private static int sConnectionId = 100;

    /** Creates the accessibility service and connects it as the system does, with its service info. */
    public static <T extends AccessibilityService> T connect(Class<T> serviceClass) {
        T service = Robolectric.setupService(serviceClass);
        // A one-element array lets the proxy lambda replace the info. setServiceInfo stores it,
        // and getServiceInfo returns the latest one.
        final AccessibilityServiceInfo[] info = {new AccessibilityServiceInfo()};
        Object connection = Proxy.newProxyInstance(IAccessibilityServiceConnection.class.getClassLoader(),
                new Class<?>[]{IAccessibilityServiceConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getServiceInfo")) return info[0];
                    if (method.getName().equals("setServiceInfo")) info[0] = (AccessibilityServiceInfo) args[0];
                    Class<?> type = method.getReturnType();
                    // Every other connection call returns a default for its return type: false, 0,
                    // 0L or null.
                    return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                });
        int id = sConnectionId++;
        // Registers the proxy under id in the interaction client's static table and stores the id
        // in the service. onServiceConnected runs last, so it already sees a working connection.
        ReflectionHelpers.callStaticMethod(AccessibilityInteractionClient.class, "addConnection",
                ClassParameter.from(int.class, id),
                ClassParameter.from(IAccessibilityServiceConnection.class, connection),
                ClassParameter.from(boolean.class, false));
        ReflectionHelpers.setField(AccessibilityService.class, service, "mConnectionId", id);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        return service;
    }

    /** What each row of the app list shows: the label, and the size where there is one. */
    public static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binds each position into a new holder instead of reading laid-out children, so rows
            // that are off screen are included too. trim() drops the trailing space when size is
            // empty, giving just "Alpha".
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add((text(holder.itemView, R.id.label) + " " + text(holder.itemView, R.id.size)).trim());
        }
        return rows;
    }

    /** Presses the screen's add button and returns the app picker's list. */
    public static ListView openPicker(MainActivity activity) {
        activity.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no DefaultListDialog is open after the click.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DefaultListDialog) return findList(((DefaultListDialog) f).getDialog().getWindow().getDecorView());
        }
        return null;
    }

    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Every item, headers included, is cast to Entry.
        for (int i = 0; i < list.getCount(); i++) titles.add(((Entry) list.getItemAtPosition(i)).getTitle());
        return titles;
    }

    /** Checks the picker's items and presses OK. */
    public static void pick(ListView list, int... positions) {
        // Positions count the header rows. They are checked first, then button1, the dialog's
        // positive button, is pressed.
        for (int position : positions) list.setItemChecked(position, true);
        list.getRootView().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first ListView under the view, as a dialog holds its list. */
    public static ListView findList(View view) {
        // Searches depth-first and returns the first ListView in child order.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }
}
