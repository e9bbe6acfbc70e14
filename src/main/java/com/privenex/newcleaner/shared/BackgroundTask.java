/*
 * Base for work that runs on a new plain thread. Results go to a listener, and the Handler is
 * there for subclasses to post them with; cancel only raises mCancelled, which run() has to check.
 */
package com.privenex.newcleaner.shared;

import android.os.Handler;

/** Work on a thread of its own that reports to a listener; a cancelled task reports nothing more. */
public abstract class BackgroundTask<L> implements Runnable {
    protected final Handler mHandler;
    /**
     * Volatile, so the worker thread sees a listener change or a cancel made from another thread.
     */
    protected volatile L mListener;
    protected volatile boolean mCancelled;

    protected BackgroundTask(Handler handler) {
        mHandler = handler;
    }

    public void setListener(L listener) {
        mListener = listener;
    }

    public void execute() {
        new Thread(this).start();
    }

    public void cancel(boolean mayInterrupt) {
        mCancelled = true;
    }
}
