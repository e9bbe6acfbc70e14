package com.privenex.newcleaner.logic;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;

public class AppAccessibilityService122 extends AccessibilityService {

    public static String TAG = "AppAccessibilityService122";
    Context mContext;
    private static AppAccessibilityService122 sInstance;
    boolean mEnable = false;

    public  static AppAccessibilityService122 i() {
        return sInstance;
    }



    public static void updateInfo () {
        if( sInstance != null) {
            sInstance.updateServiceInfo();
        }
    }

    public  static void performBackAction() {
        if( sInstance != null) {
            sInstance.performGlobalAction(GLOBAL_ACTION_BACK);
        }
    }

    public  static void performHomeAction() {
        if( sInstance != null) {
            sInstance.performGlobalAction(GLOBAL_ACTION_HOME);
        }
    }

    /**
     * True only while bound and while the system returns service info.
     */
    public static boolean isValid() {
        if( sInstance != null) {
            if(sInstance.getServiceInfo() != null)
                return true;
        }

        return false;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        LogHelper.log(TAG, "onCreate");
        mContext = this;


     }

    @Override
    public void onServiceConnected(){
        super.onServiceConnected();
        LogHelper.log(TAG, "onServiceConnected");
        // Set before updateServiceInfo and the posted recovery, so the static helpers already
        // reach this instance when they run.
        sInstance = this;
        updateServiceInfo();
     
        // Posted to the main looper, so recovery runs on the main thread after this callback has
        // returned.
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        ServerManager.recover();
                    }
                });

    }


    private void updateServiceInfo () {
        LogHelper.log(TAG, "updateServiceInfo() ");
        AccessibilityServiceInfo serviceInfo = getServiceInfo();
        if(serviceInfo != null) {
            // Clearing both fields first means a disabled state requests no events at all. Without
            // this, types set by an earlier call would remain.
            serviceInfo.eventTypes = 0 ;
            serviceInfo.flags = 0;
            mEnable = false;

            if (AppService.isUiTaskingEnabled()) {
                serviceInfo.eventTypes |= AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
                serviceInfo.flags = AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
                mEnable = true;
            }

            // The edited info only takes effect once it is handed back through setServiceInfo.
            setServiceInfo(serviceInfo);
        }
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try{
            // An event may still arrive after UI tasking is turned off. Reapplying the info here
            // stops further delivery instead of forwarding the event.
            if(!AppService.isUiTaskingEnabled()) {
                updateServiceInfo();
                return;
            }


            if(event !=null) {
                AccessibilityNodeInfo source = event.getSource();
                if(source !=null) {
                    AppService.postAccessibilityEvent( source);
                }
            }

        }
        catch(Exception e) {
            LogHelper.logx(e);
        }

    }


    @Override
    public void onInterrupt() {
            LogHelper.log(TAG, "onInterrupt");
    }

    @Override
    public boolean onUnbind(Intent intent){
        LogHelper.log(TAG, "onUnbind");
        // Once unbound, the static helpers become no-ops and isValid reports false.
        sInstance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
    }


    private String getEventType(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED : return "TYPE_VIEW_CLICKED" ;
            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED : return "TYPE_VIEW_CONTEXT_CLICKED" ;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED : return "TYPE_VIEW_ACCESSIBILITY_FOCUSED" ;
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED : return "TYPE_WINDOW_CONTENT_CHANGED"  ;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END : return "TYPE_TOUCH_INTERACTION_END" ;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START : return "TYPE_TOUCH_INTERACTION_START" ;
            case AccessibilityEvent.TYPE_VIEW_FOCUSED : return "TYPE_VIEW_FOCUSED" ;
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER : return "TYPE_VIEW_HOVER_ENTER" ;
            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT : return "TYPE_VIEW_HOVER_EXIT" ;
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED : return "TYPE_VIEW_LONG_CLICKED" ;
            case AccessibilityEvent.TYPE_VIEW_SCROLLED : return "TYPE_VIEW_SCROLLED" ;
            case AccessibilityEvent.TYPE_VIEW_SELECTED : return "TYPE_VIEW_SELECTED" ;
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED : return "TYPE_VIEW_TEXT_SELECTION_CHANGED" ;
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY : return "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY" ;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED : return "TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED" ;
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END : return "TYPE_GESTURE_DETECTION_END" ;
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START : return "TYPE_GESTURE_DETECTION_START" ;
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED : return "TYPE_NOTIFICATION_STATE_CHANGED" ;
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED : return "TYPE_WINDOW_STATE_CHANGED" ;
        }

        // Types not listed fall back to their numeric value, for example "2048".
        return "" + event.getEventType();
    }


    
}
