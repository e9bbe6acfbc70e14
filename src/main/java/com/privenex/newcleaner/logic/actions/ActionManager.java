/*
 * Keeps at most one boost action and one clean action. Each new request replaces the action of the
 * same kind, and cancel or release stops and forgets both. showResult brings MainActivity to the
 * front.
 */
package com.privenex.newcleaner.logic.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.privenex.newcleaner.App;
import com.privenex.newcleaner.MainActivity;
import com.privenex.newcleaner.boost.BoostAction;
import com.privenex.newcleaner.clean.CleanAction;
import com.privenex.newcleaner.permission.OverlayPermission;
import com.privenex.taflib.helpers.LogHelper;

public class ActionManager {
    public static String TAG = "ActionManager";

    BoostAction mBoostAction;
    CleanAction mCleanAction;

    private Context mContext;

    public ActionManager(){
        mContext = App.getContext();

    }

    /**
     * Stops any previous boost first, then keeps the new action only when execute(showTimer)
     * returns true. On false the field is cleared and null is returned, so callers must check for
     * null.
     */
    public Action boost(Context context,  Context themedContext, boolean showTimer){
        LogHelper.log(TAG, "boost");
        if(mBoostAction != null){
            LogHelper.log(TAG, "boost != null");
            mBoostAction.stop();
        }
        mBoostAction = new BoostAction(context, themedContext, this);
        if(mBoostAction.execute(showTimer)){
            return mBoostAction;
        }
        mBoostAction = null;
        return null;
    }

    /**
     * Stops and forgets both actions; release does the same.
     */
    public void cancelActions(){
        LogHelper.log(TAG, "cancelActions");
        if(mBoostAction != null) mBoostAction.stop();
        mBoostAction = null;
        if(mCleanAction != null) mCleanAction.stop();
        mCleanAction = null;
    }
    public Action clean(Context context,  Context themedContext, boolean showTimer){
        LogHelper.log(TAG, "clean");
        if(mCleanAction != null){
            LogHelper.log(TAG, "clean != null");
            mCleanAction.stop();
        }
        mCleanAction = new CleanAction(context, themedContext, this);
        if(mCleanAction.execute(showTimer)){
            return mCleanAction;
        }
        mCleanAction = null;
        return null;
    }

    public void release(){
        LogHelper.log(TAG, "release");
        cancelActions();
    }

    /**
     * On Android 10 and later nothing is launched unless overlay permission has been granted.
     * NEW_TASK allows starting from a context that is not an Activity. CLEAR_TOP with SINGLE_TOP
     * brings back a running MainActivity by clearing the activities above it. NO_HISTORY drops it
     * from the back stack once the user leaves it.
     */
    public void showResult(){
        LogHelper.log(TAG, "showResult");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !OverlayPermission.hasOverlayPermissionGranted()){
            return;

        }

        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NO_HISTORY);

        mContext.startActivity(intent);
    }
}
