/*
 * Static entry points for the host game. Each method passes its arguments straight to an SdkFacade
 * method and returns its result, keeping no state of its own. init takes the Application, and
 * initActivity takes the activity together with the BaseCallBack its doc calls the login callback.
 * onResume, onPause, onDestroy and onActivityResult forward the host activity's own lifecycle
 * calls unchanged.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

public class ZzManager {
    /**
     * 初始化
     *
     * @param app application
     */
    public static void init(Application app) {
        SdkFacade.initApplication(app);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param call    登陆回调
     */
    public static void initActivity(Activity context, BaseCallBack call) {
        SdkFacade.init(context, call);
    }

    /**
     * 显示悬浮窗
     */
    public static void showFloat() {
        SdkFacade.showFloat();
    }

    /**
     * 隐藏悬浮窗
     */
    public static void hideFloat() {
        SdkFacade.hideFloat();
    }

    public static void login() {
        SdkFacade.login();
    }

    public static void pay(Order order) {
        SdkFacade.pay(order);
    }

    /**
     * onDestroy
     *
     * @param context activity
     */
    public static void onDestroy(Activity context) {
        SdkFacade.onDestroy(context);
    }

    /**
     * onResume
     */
    public static void onResume(Activity activity) {
        SdkFacade.onResume(activity);
    }

    /**
     * pause
     */
    public static void onPause(Activity activity) {
        SdkFacade.onPause(activity);
    }

    /**
     * 切换账号
     */
    public static void accountSwitch() {
        // Forwards to SdkFacade.switchAccount.
        SdkFacade.switchAccount();
    }

    /**
     * 退出游戏
     */
    public static void exit() {
        SdkFacade.exit();
    }

    /**
     * 上报
     *
     * @param userInfo g用户信息
     */
    public static void report(GUserinfo userInfo) {
        // Forwards the game's user info to SdkFacade.submitUserInfo.
        SdkFacade.submitUserInfo(userInfo);
    }

    /**
     * 获取登录信息
     *
     * @return user
     */
    public static User getUser() {
        // Returns SdkFacade's user as is; nothing is cached here, so each call asks again.
        return SdkFacade.getUser();
    }

    /**
     * onActivityResult
     *
     * @param requestCode 请求码
     * @param resultCode  结果
     * @param data        data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkFacade.onActivityResult(requestCode, resultCode, data);
    }
}
