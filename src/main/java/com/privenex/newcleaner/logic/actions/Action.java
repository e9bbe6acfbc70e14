/*
 * Base class for an operation that a subclass starts in onExecute. execute marks the action
 * running only when onExecute returns true. stop clears that flag, calls onStopped, drops queued
 * Handler messages and wakes a thread blocked in waitForCompletion. All three methods lock the
 * instance, so the notify in stop pairs with the wait in waitForCompletion.
 */
package com.privenex.newcleaner.logic.actions;

import android.content.Context;
import android.os.Handler;

import com.privenex.newcleaner.App;
import com.privenex.taflib.helpers.LogHelper;

public class Action {

    public  static String TAG = "Action";

    /**
     * Default of 20000 ms, copied into mTimeout; the no-argument waitForCompletion uses that
     * value.
     */
    int ACTION_TIMEOUT_MILLIS = 20000;
    protected Context mContext;

    protected boolean mRunning = false;
    protected ActionManager mActionManager;
    protected int mTimeout;
    protected Handler mHandler;

    public Action(ActionManager actionManager){
        mContext = App.getLocalizedContext();
        mActionManager = actionManager;
        mTimeout = ACTION_TIMEOUT_MILLIS;
    }

    public synchronized boolean execute(){
        LogHelper.log(TAG, "execute "+mRunning);
        if (mRunning){
            return true;
        }

        boolean result = false;
        try {
            // new Handler() binds to the calling thread's Looper and throws on a thread that has
            // none; the catch turns that into a false result.
            mHandler = new Handler();
            result = onExecute();
            if(result){
                mRunning = true;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        }
        return result;
    }

    public synchronized boolean isRunning(){
        LogHelper.log(TAG, "isRunning "+mRunning);
        return mRunning;
    }
    protected void onActionCompleted(){
        LogHelper.log(TAG, "onActionCompleted");
        stop();
    }

    protected boolean onExecute(){
        return false;
    }

    protected void onStopped(){
        LogHelper.log(TAG, "onStopped");

    }

    /**
     * Does nothing unless the action is running. mHandler is always set when mRunning is true,
     * because execute creates it before calling onExecute. After stop, the manager reference is
     * null.
     */
    public synchronized void stop(){
        LogHelper.log(TAG, "stop start "+mRunning);
        if(!mRunning){
            return;
        }

        mRunning = false;
        onStopped();
        mHandler.removeCallbacksAndMessages(null);
        notify();
        mActionManager = null;
        LogHelper.log(TAG, "stop end");
    }

    public void waitForCompletion(){
        waitForCompletion(mTimeout);
    }
    public synchronized void waitForCompletion(int timeout){
        LogHelper.log(TAG, "waitForCompletion start "+mRunning+" "+timeout);
        if(!mRunning){
            return;
        }

        long time = System.currentTimeMillis();

        try {
            // wait releases the lock so stop can run. It returns on stop's notify, after timeout
            // ms, or on interrupt; a timeout of 0 waits with no limit.
            wait(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long spentTime = System.currentTimeMillis() - time;

        LogHelper.log(TAG, "waitForCompletion end "+spentTime+" ms");
    }
}
