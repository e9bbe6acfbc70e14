// Stand-in for the maker's UI-task library (uitasks), which is not served: it takes the
// accessibility events and hands the window they come from to the running task's steps.
package com.privenex.uitasks;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class UiTaskManager {

    /** The steps of a running task; each call gets the window that changed. */
    public interface Task {
        void onWindowChanged(AccessibilityNodeInfo window);
    }

    private final Task mTask;

    public UiTaskManager(Task task) {
        mTask = task;
    }

    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo source = event.getSource();
        if (source != null) onAccessibilityEvent(source);
    }

    public void onAccessibilityEvent(AccessibilityNodeInfo window) {
        mTask.onWindowChanged(window);
    }
}
