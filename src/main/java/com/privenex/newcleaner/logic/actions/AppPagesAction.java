/*
 * Steps through a list of packages in Settings. onExecute turns on UI tasking with this object as
 * the task and starts reading targets. onTargetsRead stores the list, and nextApp opens the first
 * details page. Each window change then goes to the subclass's onStep while the index points at an
 * app. A subclass calls nextApp when its work on an app is done; past the last app that completes
 * the action, and onStopped undoes the tasking and the timer overlay.
 */
package com.privenex.newcleaner.logic.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.privenex.newcleaner.R;
import com.privenex.newcleaner.logic.AppService;
import com.privenex.newcleaner.permission.OverlayPermission;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.UiTaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens each target app's details page in Settings and works through its steps on the
 * accessibility events of those pages. An app whose page doesn't answer within the timeout is
 * skipped. At the end UI tasking stops and the result is shown.
 */
public abstract class AppPagesAction extends Action implements UiTaskManager.Task {

    /**
     * Used to start the Settings pages and to get the window manager; mThemedContext is used only
     * to inflate the timer, so the timer gets the app's theme.
     */
    private final Context mAppContext;
    private final Context mThemedContext;
    private boolean mShowTimer;
    /**
     * Reset to 0 each time nextApp opens a page, so a subclass can count its steps on that page.
     */
    protected int mStep;
    /**
     * Empty until the targets arrive, so the range check in onWindowChanged drops any event that
     * comes before them.
     */
    private List<String> mApps = new ArrayList<>();
    /**
     * -1 means no app has been opened yet; it ends equal to mApps.size() once every app is done.
     */
    private int mIndex = -1;
    private View mTimerView;
    private long mStartTime;

    public AppPagesAction(Context context, Context themedContext, ActionManager actionManager) {
        super(actionManager);
        mAppContext = context;
        mThemedContext = themedContext;
    }

    public boolean execute(boolean showTimer) {
        mShowTimer = showTimer;
        return execute();
    }

    /** Starts reading the target apps; onTargetsRead takes them on the action's thread. */
    protected abstract void readTargets();

    /** One step on the current app's window. */
    protected abstract void onStep(AccessibilityNodeInfo window);

    @Override
    protected boolean onExecute() {
        // Tasking goes on before any page opens, so events from the first page already reach
        // onWindowChanged.
        AppService.enableUiTasking(new UiTaskManager(this));
        // The timer needs both the caller's choice and overlay permission; without the permission
        // the action still runs, only with no timer.
        if (mShowTimer && OverlayPermission.hasOverlayPermissionGranted()) showTimer();
        readTargets();
        return true;
    }

    protected void onTargetsRead(List<String> apps) {
        // A list that arrives after the action stopped is dropped, so no page opens.
        if (!isRunning()) return;
        mApps = apps;
        nextApp();
    }

    @Override
    public void onWindowChanged(AccessibilityNodeInfo window) {
        // Drops events that come before the targets (index -1) and after the last app (index equal
        // to size).
        if (isRunning() && mIndex >= 0 && mIndex < mApps.size()) onStep(window);
    }

    protected void nextApp() {
        // Cancels the previous app's timeout first, so a stale timeout can't advance the index a
        // second time.
        mHandler.removeCallbacks(mTimeoutRunnable);
        // Pre-increment: with two apps, three calls move the index to 0, then 1, then 2, and 2
        // completes the action; an empty list completes on the first call.
        if (++mIndex >= mApps.size()) {
            onActionCompleted();
            return;
        }
        mStep = 0;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mApps.get(mIndex), null));
        // NEW_TASK is needed to start an activity from a context that isn't an activity; with
        // CLEAR_TASK, the previous app's page is dropped, and the page stays out of history and
        // recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mAppContext.startActivity(intent);
        // If no step calls nextApp within mTimeout, the timeout runnable logs the package and
        // skips to the next app.
        mHandler.postDelayed(mTimeoutRunnable, mTimeout);
    }

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogHelper.log(TAG, "timeout " + mApps.get(mIndex));
            nextApp();
        }
    };

    @Override
    protected void onActionCompleted() {
        // Taken into a local before the base call, so showResult still reaches the manager even if
        // that call changes the field.
        ActionManager actionManager = mActionManager;
        super.onActionCompleted();
        if (actionManager != null) actionManager.showResult();
    }

    @Override
    protected void onStopped() {
        super.onStopped();
        // Undoes onExecute. Clearing mTimerView also ends the tick loop, which stops at its null
        // check.
        AppService.disableUiTasking();
        if (mTimerView != null) {
            windowManager().removeView(mTimerView);
            mTimerView = null;
        }
    }

    /** Presses the node. */
    protected static void click(AccessibilityNodeInfo node) {
        node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /**
     * The first node, depth first, with the view id or the text (or, with prefix, a text that
     * starts with it); when it isn't clickable, its nearest clickable ancestor. Null when none.
     */
    protected static AccessibilityNodeInfo findTarget(AccessibilityNodeInfo node, String viewId, String text, boolean prefix) {
        return find(node, viewId, text, prefix, null);
    }

    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, String viewId, String text, boolean prefix,
                                              AccessibilityNodeInfo clickable) {
        if (node == null) return null;
        // Each clickable node replaces the one passed down, so a match returns its nearest
        // clickable ancestor, or itself if it is clickable.
        if (node.isClickable()) clickable = node;
        CharSequence nodeText = node.getText();
        // Matches either the view id or the text, ignoring case; with prefix set, only the start
        // of the text is compared. For example, "storage" with prefix matches a plain text node
        // "Storage & cache", and the clickable row above that node is returned. Children are
        // searched in order, so the first match found depth first wins.
        if ((viewId != null && viewId.equals(node.getViewIdResourceName())) || (nodeText != null
                && (prefix ? nodeText.toString().regionMatches(true, 0, text, 0, text.length())
                : nodeText.toString().equalsIgnoreCase(text)))) {
            return clickable != null ? clickable : node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = find(node.getChild(i), viewId, text, prefix, clickable);
            if (found != null) return found;
        }
        return null;
    }

    private WindowManager windowManager() {
        return (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
    }

    private void showTimer() {
        mTimerView = LayoutInflater.from(mThemedContext).inflate(R.layout.overlay_timer, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowManager().addView(mTimerView, params);
        mStartTime = SystemClock.uptimeMillis();
        mHandler.post(mTick);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Once onStopped clears the view, the next tick returns without posting again. At 125
            // s elapsed the text shows 125 seconds as minutes and seconds.
            if (mTimerView == null) return;
            ((TextView) mTimerView).setText(DateUtils.formatElapsedTime((SystemClock.uptimeMillis() - mStartTime) / 1000));
            mHandler.postDelayed(this, 1000);
        }
    };
}
