/*
 * Forwards each SDK entry point to one of two implementations: SdkCore when its isLoaded is true,
 * otherwise SdkManager. init, onResume, login and showFloat first check SdkCore's sdkReady; when
 * it is not ready they set the matching deferred flag on SdkCore instead of dispatching.
 * switchAccount and exit silently drop calls made before sdkReady. onDestroy, onPause, pay,
 * onActivityResult, submitUserInfo, getUser and hideFloat route on isLoaded alone.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.common.Reporter;
import com.ixvilia.core.SdkCore;

public class SdkFacade {

    public static Application application;
    /**
     * Filled only when init arrives before sdkReady, so these keep the values from the most recent
     * deferred init.
     */
    public static Activity currentActivity;
    public static BaseCallBack callBack;

    /**
     * Stores the application statically, then starts Reporter with it.
     */
    public static void initApplication(Application application) {
        SdkFacade.application = application;
        Reporter.startSdk(application);
    }

    /**
     * Before sdkReady the activity and callback are only stored and initDeferred is set. Once
     * ready, the call is dispatched and initDeferred is cleared.
     */
    public static void init(Activity activity, BaseCallBack callback) {
        if (SdkCore.getInstance().sdkReady) {
            if (SdkCore.getInstance().isLoaded()) {
                SdkCore.getInstance().initActivity(activity, callback);
            } else {
                SdkManager.getInstance().init(activity, callback);
            }
            SdkCore.getInstance().initDeferred = false;
        } else {
            SdkFacade.currentActivity = activity;
            callBack = callback;
            SdkCore.getInstance().initDeferred = true;
        }
    }

    /**
     * There is no sdkReady check, so a call before the SDK is ready goes to SdkManager unless
     * SdkCore already reports loaded.
     */
    public static void onDestroy(Activity activity) {
        if (SdkCore.getInstance().isLoaded()) {
            SdkCore.getInstance().onDestroy(activity);
        } else {
            SdkManager.getInstance().onDestroy(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (SdkCore.getInstance().isLoaded()) {
            SdkCore.getInstance().onPause(activity);
        } else {
            SdkManager.getInstance().onPause(activity);
        }
    }

    /**
     * Uses the same deferral as login, with resumeDeferred as the flag. The activity passed while
     * the SDK is not ready is not kept.
     */
    public static void onResume(Activity activity) {
        if (SdkCore.getInstance().sdkReady) {
            if (SdkCore.getInstance().isLoaded()) {
                SdkCore.getInstance().onResume(activity);
            } else {
                SdkManager.getInstance().onResume(activity);
            }
            SdkCore.getInstance().resumeDeferred = false;
        } else {
            SdkCore.getInstance().resumeDeferred = true;
        }
    }

    /**
     * Same pattern as init: before sdkReady nothing is dispatched and loginDeferred is set; a
     * dispatched call clears it.
     */
    public static void login() {
        if (SdkCore.getInstance().sdkReady) {
            if (SdkCore.getInstance().isLoaded()) {
                SdkCore.getInstance().login();
            } else {
                SdkManager.getInstance().login();
            }
            SdkCore.getInstance().loginDeferred = false;
        } else {
            SdkCore.getInstance().loginDeferred = true;
        }
    }

    /**
     * Before sdkReady this does nothing and records nothing, unlike login.
     */
    public static void switchAccount() {
        if (SdkCore.getInstance().sdkReady) {
            if (SdkCore.getInstance().isLoaded()) {
                SdkCore.getInstance().switchAccount();
            } else {
                SdkManager.getInstance().switchAccount();
            }
        }
    }

    public static void exit() {
        if (SdkCore.getInstance().sdkReady) {
            if (SdkCore.getInstance().isLoaded()) {
                SdkCore.getInstance().exit();
            } else {
                // The SdkManager path calls requestExit rather than exit.
                SdkManager.getInstance().requestExit();
            }
        }
    }

    /**
     * Routes on isLoaded alone, with no sdkReady check, as do the calls below it.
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
            // On the loaded path the user info goes to SdkCore.report, which has a different name
            // from the SdkManager method.
            SdkCore.getInstance().report(userInfo);
        } else {
            SdkManager.getInstance().submitUserInfo(userInfo);
        }
    }

    public static User getUser() {
        if (SdkCore.getInstance().isLoaded()) {
            return SdkCore.getInstance().getUser();
        } else {
            // The only call here that returns a value. It comes from SdkManager.getCurrentUser
            // when SdkCore is not loaded.
            return SdkManager.getInstance().getCurrentUser();
        }
    }

    /**
     * Follows login's pattern, with showFloatDeferred as the flag.
     */
    public static void showFloat() {
        if (SdkCore.getInstance().sdkReady) {
            if (SdkCore.getInstance().isLoaded()) {
                SdkCore.getInstance().showFloat();
            } else {
                // The SdkManager path uses the asynchronous showFloatButtonAsync.
                SdkManager.getInstance().showFloatButtonAsync();
            }
            SdkCore.getInstance().showFloatDeferred = false;
        } else {
            SdkCore.getInstance().showFloatDeferred = true;
        }
    }

    /**
     * Has no sdkReady check and no deferred flag. A hide before the SDK is ready is routed at
     * once, while a deferred show only sets showFloatDeferred.
     */
    public static void hideFloat() {
        if (SdkCore.getInstance().isLoaded()) {
            SdkCore.getInstance().hideFloat();
        } else {
            SdkManager.getInstance().hideFloatButton();
        }
    }

}
