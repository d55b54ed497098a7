/*
 * Holds the readiness flag and four deferral flags that SdkFacade and initSdk share. resume only
 * posts to SdkManager's handler, so the replay in restoreState happens later, when that message is
 * processed, and not inside resume. restoreState reads SdkFacade's current activity and callback
 * at replay time, not as they were when the call was deferred.
 */
package com.ixvilia.core;

import android.app.Activity;
import android.content.Intent;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkFacade;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

/**
 * Keeps what SdkFacade deferred while the SDK was not ready and replays it once it is. No
 * separate core is ever loaded here, so isLoaded is false and the pass-through calls do nothing.
 */
public class SdkCore {

    /**
     * Eager singleton: every caller of getInstance shares these public flags.
     */
    private static final SdkCore instance = new SdkCore();

    public boolean sdkReady;
    public boolean initDeferred;
    public boolean resumeDeferred;
    public boolean loginDeferred;
    public boolean showFloatDeferred;

    public static SdkCore getInstance() {
        return instance;
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Called by initSdk once sdkReady is set: the replay runs on the SDK's handler (message 289).
     */
    public void resume() {
        SdkManager.messageHandler.sendEmptyMessage(289);
    }

    /**
     * Replays the deferred init, onResume, login and showFloat, in that order; each dispatched call
     * clears its flag.
     */
    public void restoreState() {
        // The order matters: init runs before onResume and login, so the later calls find an
        // initialised SDK, and showFloat comes last. If a replayed call defers itself again, its
        // flag stays set for the next replay.
        if (initDeferred) {
            SdkFacade.init(SdkFacade.currentActivity, SdkFacade.callBack);
        }
        if (resumeDeferred) {
            SdkFacade.onResume(SdkFacade.currentActivity);
        }
        if (loginDeferred) {
            SdkFacade.login();
        }
        if (showFloatDeferred) {
            SdkFacade.showFloat();
        }
    }

    public void initActivity(Activity activity, BaseCallBack callback) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void login() {
    }

    public void switchAccount() {
    }

    public void exit() {
    }

    public void pay(Order order) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void report(GUserinfo userInfo) {
    }

    /**
     * Always null, so any caller asking this object for the user must handle the case of no user.
     */
    public User getUser() {
        return null;
    }

    public void showFloat() {
    }

    public void hideFloat() {
    }

    public void onHandler(Intent intent, Activity activity) {
    }
}
