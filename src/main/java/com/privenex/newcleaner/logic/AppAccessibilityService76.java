package com.privenex.newcleaner.logic;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.UiTaskManager;

public class AppAccessibilityService76 extends AccessibilityService
{
    public static String TAG = AppAccessibilityService76.class.getSimpleName();

    private static AppAccessibilityService76 sInstance=null;
    private Context mContext;
    AccessibilityNodeInfo mSource;

    UiTaskManager mUiTaskManager;
    boolean mEnableUiTasking=false;

    TelephonyManager mTelephonyManager;



    /**
     * Returns null before connection and after unbind or destroy.
     */
    public static AppAccessibilityService76 i() {
        return sInstance;
    }


    @Override
    public void onCreate(){
        LogHelper.log(TAG, "onCreate");

        mContext = getApplicationContext();
        mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }



    private void init(){

    }

    /**
     * True only while connected, because service info is null before the connection.
     */
    public static boolean isValid(){
        return (sInstance != null && sInstance.getServiceInfo() != null);
    }

    /**
     * These static entry points lock on the class, so enabling, disabling and global actions never
     * interleave.
     */
    synchronized public static void enableUiTasking(UiTaskManager uiTaskManager){

        if(sInstance != null) {
            // The manager is set before the flag turns on, so the event handler never sees the
            // flag on with no manager.
            sInstance.mUiTaskManager = uiTaskManager;
            sInstance.mEnableUiTasking = true;
            sInstance.updateServiceInfo();
        }else{
            LogHelper.log(TAG, "null instance");
        }

    }
    synchronized public static void disableUiTasking(){

        if(sInstance != null) {

            // The flag turns off before the manager is cleared, which is the reverse of enabling.
            sInstance.mEnableUiTasking = false;
            sInstance.mUiTaskManager = null;
            sInstance.updateServiceInfo();
        }else{
            LogHelper.log(TAG, "null instance");
        }

    }
    synchronized public static void openPowerMenu(){
        if(sInstance != null){
            sInstance.openPowerMenuImpl();
        }
    }
    synchronized public static void performHomeAction(){
        if(sInstance != null){
            sInstance.performGlobalAction(GLOBAL_ACTION_HOME);
        }
    }

    synchronized public static void performBackAction(){

        if(sInstance != null){
            sInstance.performGlobalAction(GLOBAL_ACTION_BACK);
        }
    }


    private void openPowerMenuImpl(){
        // The power dialog action needs Lollipop, and below it the call does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
        }
    }


    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        LogHelper.log(TAG, "onServiceConnected");

        // The instance is published before recovery and the info update, so the static entry
        // points work from here on.
        sInstance = this;
        init();

        ServerManager.recover();
        updateServiceInfo();
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {

            if(event == null)
                return;

            // Re-applied on each event while tasking is off, so the service keeps narrowing itself
            // to no event types.
            if(!mEnableUiTasking) {
                updateServiceInfo();
                return;
            }

            // Screen off or a non-idle call both end tasking and stop pending actions, so no task
            // keeps acting on the UI in either state.
            if(!DisplayHelper.isScreenOn(mContext)){
                LogHelper.log(TAG, " Screen OFF ! ");
                disableUiTasking();
                ServerManager.stopActions();
                return;
            }
            if(mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE){
                LogHelper.log(TAG, "Call active ! ");
                disableUiTasking();
                ServerManager.stopActions();
                return;
            }

            mUiTaskManager.onAccessibilityEvent(event);
        }catch (Exception ex){
            // Any failure, including one from the task manager, is logged here and never leaves
            // the event callback.
            LogHelper.logx(ex);
        }

    }

    @Override
    public void onInterrupt() {

        LogHelper.log(TAG, "onInterrupt");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.log(TAG,"onUnbind");
        release();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogHelper.log(TAG, "onDestroy");
        super.onDestroy();
        // Release runs only if unbind has not already cleared the instance.
        if(sInstance != null){
            release();
        }
    }

    private void updateServiceInfo() {

        LogHelper.log(TAG, "updateServiceInfo() ");
        AccessibilityServiceInfo info = getServiceInfo();
        // Null until the service is connected, so calls made earlier change nothing.
        if(info == null) return;


        // Both fields are reset first, so while tasking is off the service asks for no events and
        // no flags.
        info.eventTypes = 0;
        info.flags = 0;

        if(mEnableUiTasking) {
            // Tasking needs only window state changes, with view IDs reported on their nodes.
            info.eventTypes |= AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
            info.flags = AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
        }
        setServiceInfo(info);

    }


    private String getEventType(AccessibilityEvent event) {
        String eventTypeStr ="";
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                eventTypeStr ="TYPE_VIEW_CLICKED";
                break;
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                eventTypeStr ="TYPE_VIEW_LONG_CLICKED";
                break;
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                eventTypeStr ="TYPE_VIEW_SELECTED";
                break;
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                eventTypeStr ="TYPE_VIEW_FOCUSED";
                break;
            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                eventTypeStr ="TYPE_VIEW_CONTEXT_CLICKED";
                break;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                eventTypeStr ="TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED";
                break;
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                eventTypeStr ="TYPE_VIEW_TEXT_SELECTION_CHANGED";
                break;
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                eventTypeStr ="TYPE_WINDOW_STATE_CHANGED";
                break;
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                eventTypeStr ="TYPE_VIEW_HOVER_ENTER";
                break;
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                eventTypeStr ="TYPE_NOTIFICATION_STATE_CHANGED";
                break;
            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                eventTypeStr ="TYPE_VIEW_HOVER_EXIT";
                break;
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                eventTypeStr ="TYPE_GESTURE_DETECTION_START";
                break;
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                eventTypeStr ="TYPE_GESTURE_DETECTION_END";
                break;
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                eventTypeStr ="TYPE_VIEW_SCROLLED";
                break;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                eventTypeStr ="TYPE_VIEW_ACCESSIBILITY_FOCUSED";
                break;
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                eventTypeStr ="TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                eventTypeStr ="TYPE_TOUCH_INTERACTION_START";
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                eventTypeStr ="TYPE_TOUCH_INTERACTION_END";
                break;
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                eventTypeStr ="TYPE_WINDOW_CONTENT_CHANGED";
                break;
            // Types not listed above fall back to their numeric value.
            default:
                eventTypeStr = event.getEventType() + "";
                break;
        }

        return eventTypeStr;
    }

    private void release(){
        sInstance = null;
    }
}
