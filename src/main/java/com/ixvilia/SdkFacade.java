package com.ixvilia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.common.Reporter;
import com.ixvilia.core.SdkCore;

/**
 * Static entry points. Each call goes to SdkCore when it isLoaded and to SdkManager otherwise.
 */
public class SdkFacade {

    public static Application application;
    public static Activity currentActivity;
    public static BaseCallBack callBack;

    public static void initApplication(Application application) {
        SdkFacade.application = application;
        Reporter.startSdk(application);
    }

    /**
     * Before floatReady the activity and callback are only stored and activityBound is set. Once
     * ready, the call is dispatched and activityBound is cleared.
     */
    public static void init(Activity activity, BaseCallBack callback) {
        if (SdkCore.getInstance().floatReady) {
            if (SdkCore.getInstance().isLoaded()) {
                SdkCore.getInstance().initActivity(activity, callback);
            } else {
                SdkManager.getInstance().init(activity, callback);
            }
            SdkCore.getInstance().activityBound = false;
        } else {
            SdkFacade.currentActivity = activity;
            callBack = callback;
            SdkCore.getInstance().activityBound = true;
        }
    }

    public static void onDestroy(Activity activity) {
        if (SdkCore.getInstance().isLoaded()) {
            SdkCore.getInstance().onDestroy(activity);
        } else {
            SdkManager.getInstance().onAppStart(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (SdkCore.getInstance().isLoaded()) {
            SdkCore.getInstance().onPause(activity);
        } else {
            SdkManager.getInstance().enterGame(activity);
        }
    }

    public static void onResume(Activity activity) {
        if (SdkCore.getInstance().floatReady) {
            if (SdkCore.getInstance().isLoaded()) {
                SdkCore.getInstance().onResume(activity);
            } else {
                SdkManager.getInstance().onPause(activity);
            }
            SdkCore.getInstance().activityResumed = false;
        } else {
            SdkCore.getInstance().activityResumed = true;
        }
    }

    /**
     * Same pattern as init: before floatReady nothing is dispatched and floatShown is set; a
     * dispatched call clears it.
     */
    public static void login() {
        if (SdkCore.getInstance().floatReady) {
            if (SdkCore.getInstance().isLoaded()) {
                SdkCore.getInstance().login();
            } else {
                SdkManager.getInstance().login();
            }
            SdkCore.getInstance().floatShown = false;
        } else {
            SdkCore.getInstance().floatShown = true;
        }
    }

    /**
     * Before floatReady this does nothing and records nothing, unlike login.
     */
    public static void switchAccount() {
        if (SdkCore.getInstance().floatReady) {
            if (SdkCore.getInstance().isLoaded()) {
                SdkCore.getInstance().switchAccount();
            } else {
                SdkManager.getInstance().switchAccount();
            }
        }
    }

    public static void exit() {
        if (SdkCore.getInstance().floatReady) {
            if (SdkCore.getInstance().isLoaded()) {
                SdkCore.getInstance().exit();
            } else {
                SdkManager.getInstance().requestExit();
            }
        }
    }

    /**
     * Routes on isLoaded alone, with no floatReady check, as do the calls below it.
     */
    public static void pay(Order order) {
        if (SdkCore.getInstance().isLoaded()) {
            SdkCore.getInstance().pay(order);
        } else {
            SdkManager.getInstance().pay(order);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SdkCore.getInstance().isLoaded()) {
            SdkCore.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void submitUserInfo(GUserinfo userInfo) {
        if (SdkCore.getInstance().isLoaded()) {
            SdkCore.getInstance().report(userInfo);
        } else {
            SdkManager.getInstance().submitUserInfo(userInfo);
        }
    }

    public static User getUser() {
        if (SdkCore.getInstance().isLoaded()) {
            return SdkCore.getInstance().getUser();
        } else {
            return SdkManager.getInstance().getCurrentUser();
        }
    }

    /**
     * Follows login's pattern, with floatEnabled as the flag.
     */
    public static void showFloat() {
        if (SdkCore.getInstance().floatReady) {
            if (SdkCore.getInstance().isLoaded()) {
                SdkCore.getInstance().showFloat();
            } else {
                SdkManager.getInstance().showFloatButtonAsync();
            }
            SdkCore.getInstance().floatEnabled = false;
        } else {
            SdkCore.getInstance().floatEnabled = true;
        }
    }

    public static void hideFloat() {
        if (SdkCore.getInstance().isLoaded()) {
            SdkCore.getInstance().hideFloat();
        } else {
            SdkManager.getInstance().hideFloatButton();
        }
    }

}
