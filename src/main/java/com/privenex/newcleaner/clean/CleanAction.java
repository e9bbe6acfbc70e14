/*
 * Clean walk over app pages. readTargets starts a ReadCacheTask, and when its completion arrives
 * on mHandler, the scanned package names go to onTargetsRead in scan order. Pre-start and progress
 * calls are ignored, since only the final list matters here. onStep moves in mStep from the
 * Storage entry to the Clear cache button, then advances to the next app.
 */
package com.privenex.newcleaner.clean;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.newcleaner.R;
import com.privenex.newcleaner.logic.actions.ActionManager;
import com.privenex.newcleaner.logic.actions.AppPagesAction;

import java.util.ArrayList;
import java.util.List;

/** Clears each app's cache: Storage on its details page, then Clear cache. */
public class CleanAction extends AppPagesAction implements ReadCacheTask.Listener {
    static final int STEP_STORAGE = 0;
    static final int STEP_CLEAR_CACHE = 1;

    public CleanAction(Context context, Context themedContext, ActionManager actionManager) {
        super(context, themedContext, actionManager);
    }

    @Override
    protected void readTargets() {
        ReadCacheTask task = new ReadCacheTask(mHandler);
        task.setListener(this);
        task.execute();
    }

    @Override
    public void onReadCachePreStart(int max) {
    }

    @Override
    public void onReadCacheProgress(float progress, CacheReader.CacheInfo cacheInfo, CacheReader data) {
    }

    @Override
    public void onReadCacheCompleted(CacheReader data) {
        List<String> apps = new ArrayList<>();
        // Every scanned package is visited, including those of unknown or zero size; the button's
        // enabled state decides at the clear step.
        for (CacheReader.CacheInfo info : data.getCachedApps()) apps.add(info.packageName);
        onTargetsRead(apps);
    }

    @Override
    protected void onStep(AccessibilityNodeInfo window) {
        if (mStep == STEP_STORAGE) {
            // "Storage", or "Storage & cache" on newer systems.
            AccessibilityNodeInfo storage = findTarget(window, null, mContext.getString(R.string.settings_storage), true);
            // Until the entry appears, the step stays the same and the next window is tried.
            if (storage == null) return;
            click(storage);
            mStep = STEP_CLEAR_CACHE;
        } else {
            AccessibilityNodeInfo clearCache = findTarget(window, "com.android.settings:id/clear_cache_button",
                    mContext.getString(R.string.settings_clear_cache), false);
            if (clearCache == null) return;
            // A disabled Clear cache means there is nothing to clear.
            if (clearCache.isEnabled()) click(clearCache);
            // Once the button is found, the app counts as done whether or not anything was
            // cleared.
            nextApp();
        }
    }
}
