/*
 * Boost walk over app pages. readTargets starts a ReadLaunchedAppsTask, and its result, posted
 * through mHandler, goes to onTargetsRead. For each window, onStep runs a two-state machine in
 * mStep, from force stop to confirm, and calls nextApp once the app is stopped or was stopped
 * already.
 */
package com.privenex.newcleaner.boost;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.newcleaner.R;
import com.privenex.newcleaner.logic.actions.ActionManager;
import com.privenex.newcleaner.logic.actions.AppPagesAction;

import java.util.List;

/** Force-stops each launched app that a boost closes: Force stop on its details page, then OK. */
public class BoostAction extends AppPagesAction implements ReadLaunchedAppsTask.Listener {
    static final int STEP_FORCE_STOP = 0;
    static final int STEP_CONFIRM = 1;

    public BoostAction(Context context, Context themedContext, ActionManager actionManager) {
        super(context, themedContext, actionManager);
    }

    @Override
    protected void readTargets() {
        ReadLaunchedAppsTask task = new ReadLaunchedAppsTask(mHandler);
        task.setListener(this);
        task.execute();
    }

    @Override
    public void onReadLaunchedAppsCompleted(List<String> apps) {
        onTargetsRead(apps);
    }

    @Override
    protected void onStep(AccessibilityNodeInfo window) {
        if (mStep == STEP_FORCE_STOP) {
            AccessibilityNodeInfo forceStop = findTarget(window, "com.android.settings:id/force_stop_button",
                    mContext.getString(R.string.settings_force_stop), false);
            // While the button is missing the step stays the same, and the next window gets
            // another try.
            if (forceStop == null) return;
            // A disabled Force stop means the app is stopped already.
            if (!forceStop.isEnabled()) {
                nextApp();
                return;
            }
            click(forceStop);
            // The step advances only after the click, so the dialog's OK is looked for in a
            // following window.
            mStep = STEP_CONFIRM;
        } else {
            AccessibilityNodeInfo ok = findTarget(window, "android:id/button1", mContext.getString(R.string.settings_ok), false);
            if (ok == null) return;
            click(ok);
            nextApp();
        }
    }
}
