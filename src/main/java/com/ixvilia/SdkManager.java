/*
 * Central singleton through which a host game drives the SDK. initSdk runs once from the
 * Application: it stores the shared app context, configures libraries and creates messageHandler.
 * init later stores the host Activity and callback, which login, pay, exit and the floating menu
 * all use. Many public calls post onto the UI thread through that Activity, so init must come
 * before them, and initSdk must come before anything that posts to messageHandler. Login first
 * tries a saved session and falls back to the login or register dialog, while numeric message
 * codes choose toasts, re-login, anti-addiction dialogs, payment reporting or state restore.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.tencent.tauth.Tencent;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.common.CallbackHelper;
import com.ixvilia.common.ConfirmDialog;
import com.ixvilia.common.PermissionManager;
import com.ixvilia.common.ServerUrls;
import com.ixvilia.core.SdkCore;
import com.ixvilia.pay.PayDialogFragment;
import com.ixvilia.help.web.HelpWebDialog;
import com.ixvilia.ui.floating.FloatingMenu;
import com.ixvilia.util.QqLogin;
import com.ixvilia.util.SdkUtils;
import com.ixvilia.util.WechatLogin;

/**
 * Sdk统一管理平台，使用单例模式
 */
public class SdkManager {

    /**
     * Created lazily by getInstance, which checks it once outside the lock and again inside it, so
     * only the first caller constructs the manager.
     */
    private static SdkManager instance = null;
    /**
     * The most recent toast shown by the 256 branch, kept so that a new message can cancel it
     * instead of waiting behind it.
     */
    private static Toast toast;
    /**
     * Set by initSdk from the Application, and read by the toast branch of messageHandler, so
     * toasts need initSdk to have run first.
     */
    public static Context appContext;
    /**
     * Created by initHandler and bound to the Looper of the thread that runs initSdk; every sender
     * in this class posts to it.
     */
    public static Handler messageHandler;
    /**
     * True between onPause and onResume.
     */
    public boolean paused = false;
    /**
     * Guard for sendMessageOnce: while it is true, further codes are dropped. The switch-account
     * button of the addiction dialog clears it.
     */
    boolean messageSent = false;
    private Activity activity;
    private BaseCallBack callBack;

    public static SdkManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (SdkManager.class) {
            if (instance == null) {
                instance = new SdkManager();
            }
        }
        return instance;
    }

    /**
     * Stores the host Activity and callback that every later UI call relies on, asks for the phone
     * permission, hands tracking ids to an external component and logs an "open" event.
     */
    public void init(final Activity activity, BaseCallBack callBack) {

        this.activity = activity;
        this.callBack = callBack;
        PermissionManager.getInstance().requestPhonePermission(this.activity);

        // The second id joins cid and ccid with an underscore, so cid 12 and ccid 3 give "12_3".
        a.b.b.a_2.a(activity, ServerUrls.trackingAppId, ServerUrls.cid + "_" + ServerUrls.ccid, 1, null);

        SdkUtils.reportEvent(activity, "open");
    }

    /**
     * 初始化SDK，适用于Application
     */
    public void initSdk(Application application) {

        // Stored first because readChannel, initConfig and the toast handler all use this context.
        appContext = application.getApplicationContext();

        x.Ext.init(application);
        x.Ext.setDebug(false);

        SdkUtils.readChannel(appContext);
        SdkUtils.initConfig(appContext);
        QqLogin.init(application.getApplicationContext());
        WechatLogin.init(application.getApplicationContext());
        thirdparty.config.store.ConfigStore.init(application.getApplicationContext());
        a.a.b.a_2.a(application.getApplicationContext());

        // messageHandler exists only after this call, so showToast, switchAccount and
        // sendMessageOnce throw NullPointerException if they are called before initSdk.
        initHandler();

        SdkCore.getInstance().sdkReady = true;
        SdkCore.getInstance().resume();
    }

    /**
     * 获取当前用户
     * 如用户尚未登录，则返回null
     *
     * @return 当前登录用户
     */
    public User getCurrentUser() {
        // Returns the shared user only when it has both a user id and a token, so a half-filled
        // user counts as logged out.
        if (isLoggedIn()) {
            return ServerUrls.currentUser;
        } else {
            return null;
        }
    }

    /**
     * 登录
     */
    public void login() {
        // Passes the stored callback to the helper first. autoLogin and the "login" event then run
        // on the UI thread, because autoLogin may open dialogs.
        CallbackHelper.notifyCallback(callBack);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                autoLogin(activity, callBack);

                SdkUtils.reportEvent(activity, "login");
            }
        });
    }

    /**
     * Login failed.
     *
     * @param message failed reason, show only
     */
    public void loginFailed(String message) {
        // Both branches report LOGIN_FAIL; a null or empty reason falls back to the default text.
        if (TextUtils.isEmpty(message)) {
            callBack.failed(BaseCallBack.LOGIN_FAIL, "登录失败");
        } else {
            callBack.failed(BaseCallBack.LOGIN_FAIL, message);
        }

    }

    /**
     * 登录接口回调失败
     */
    public void onLoginError() {
        // Passing "" takes the empty branch of loginFailed, so the callback receives the default
        // failure text.
        this.loginFailed("");
    }

    /**
     * 用户注销
     */
    public void switchAccount() {
        // Clears SdkUtils.ageLoaded, then posts 257, which messageHandler turns into reLogin() and
        // so into the login dialog.
        SdkUtils.ageLoaded = false;
        messageHandler.sendEmptyMessage(257);
    }

    /**
     * 是否已登录
     *
     * @return true：登录过；false：未登录
     */
    public boolean isLoggedIn() {
        User user = ServerUrls.currentUser;
        // No user, an empty id or an empty token each give false.
        return user != null && !TextUtils.isEmpty(user.getUserId())
                && !TextUtils.isEmpty(ServerUrls.currentUser.getToken());
    }

    /**
     * 登录取消
     */
    public void cancelLogin() {
        // Goes through messageHandler, so it works from any thread once initSdk has run.
        showToast("登录取消");
    }

    /**
     * 根据容器Activity提交订单数据
     *
     * @param order 订单
     */
    public void pay(final Order order) {
        // The dialog is a fragment on the host Activity, so it and the reports are posted to the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog opens when no interceptor is set or when the interceptor returns
                // false for the total. For example, amount 3 and price 600 pass 1800, and a true
                // result skips the dialog.
                if (ServerUrls.payInterceptor != null && !ServerUrls.payInterceptor.intercept(order.getAmount() * order.getPrice()) ||
                        ServerUrls.payInterceptor == null) {
                    showPayDialog(activity, order, callBack);
                }

                // Both events are recorded whether or not the dialog opened. The payment log reads
                // ServerUrls.currentUser, so a logged-in user is required.
                SdkUtils.reportEvent(activity, "pay");

                SdkUtils.reportOrderEvent(activity, "__submit_payment", ServerUrls.currentUser.getUserId(), order);
            }
        });
    }

    /**
     * 向sdk同步当前用户角色信息
     *
     * @param userinfo 用户信息
     */
    public void submitUserInfo(final GUserinfo userinfo) {

        // A null userinfo is ignored without any callback.
        if (null != userinfo) {
            SdkUtils.reportRoleInfo(userinfo);
        }
    }

    /**
     * 处理onActivityResult方法
     *
     * @param actRequestCode activity requestCode
     * @param actResultCode  activity resultCode
     * @param data           传入参数
     */
    public void onActivityResult(int actRequestCode, int actResultCode, Intent data) {
        // QQ 登录相关的请求码
        if (actRequestCode == Tencent.REQUEST_LOGIN
                || actRequestCode == 10102) {
            // Only these two request codes reach Tencent's result handler, which delivers to
            // QqLogin's listener; all other codes are ignored.
            Tencent.onActivityResultData(actRequestCode, actResultCode, data, QqLogin.loginListener);
        }
    }

    /**
     * 登录界面显示
     *
     * @param activity 主容器
     * @param callback 回调
     */
    private void showLogin(Activity activity, BaseCallBack callback) {
        // Builds a new dialog on every call. reLogin and each failed auto-login path end up here.
        LoginDialog loginDialog = new LoginDialog();
        loginDialog.showLogin(activity, callback);
    }

    /**
     * With a saved session that restores, it posts the device id, game id and user id to the
     * auto-login URL. A "false" reply, a failed second restore or a network error shows the login
     * dialog; otherwise it fetches the age limit and reports the login events. Without a
     * restorable session the register dialog opens instead.
     */
    private void autoLogin(final Activity activity, final BaseCallBack callback) {
        String url = ServerUrls.autoLoginUrl;
        //先判断是否注册过
        if (SdkUtils.isLoggedIn() && SdkUtils.restoreUser()) {
            //注册过
            String query = SdkUtils.getToken();

            // The token from SdkUtils is appended straight onto the URL rather than sent as a body
            // field.
            RequestParams request = new RequestParams(url + query);
            String imei = SdkUtils.getDeviceId(activity);
            request.addBodyParameter("imei", imei);
            request.addBodyParameter("game_id", ServerUrls.gameId);
            request.addBodyParameter("user_id", ServerUrls.currentUser.getUserId());

            x.http().post(request, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable cause, boolean isOnCallback) {
                    // Any network failure falls back to the manual login dialog.
                    showLogin(activity, callback);
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String response) {
                    // Only the exact body "false" counts as a rejection. Any other text is treated
                    // as acceptance, and the user is then restored again before login continues.
                    if (response.equals("false")) {
                        showLogin(activity, callback);
                    } else if (SdkUtils.restoreUser()) {
                        SdkUtils.fetchAgeLimit(ServerUrls.currentUser.getUserId(), callback);
                        // lastUserId is set only after fetchAgeLimit has been called with the
                        // same id.
                        SdkUtils.lastUserId = ServerUrls.currentUser.getUserId();
                        SdkUtils.reportEvent(activity, "logins");
                        SdkUtils.reportUserEvent(activity, "__login", SdkUtils.lastUserId);
                    } else {
                        showLogin(activity, callback);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cancelled) {
                }
            });
        } else {
            // 未注册过则先注册再登录
            RegisterDialog registerDialog = new RegisterDialog();
            // Reached when there is no saved login or when restoreUser() returns false.
            registerDialog.show(activity, callback);
        }
    }


    /**
     * 支付弹出框
     *
     * @param activity 主容器
     * @param order    订单
     * @param callback 回调
     */
    private void showPayDialog(Activity activity, Order order, final BaseCallBack callback) {
        // The order and callback go into the fragment's constructor.
        PayDialogFragment payDialog = new PayDialogFragment(order, callback);
        payDialog.show(activity.getFragmentManager(), "");
    }

    /**
     * 显示浮点
     *
     * @param activity 容器
     */
    private static void showFloatButton(Activity activity) {
        FloatingMenu.getInstance().show(activity);
    }

    /**
     * 隐藏浮点
     */
    public void hideFloatButton() {
        // Only pauses the menu, the same call onPause makes; it does not release it.
        FloatingMenu.getInstance().pause();
    }

    public void showFloatButtonAsync() {
        // Throws NullPointerException at once if init has not yet stored an Activity.
        activity.toString();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.showFloatButton(activity);
            }
        });
    }

    /**
     * 游戏暂停
     *
     * @param activity
     */
    public void onPause(Activity activity) {

        // onPause and onResume move gamePaused and paused together: 1/true on pause, 0/false on
        // resume.
        SdkUtils.gamePaused = 1;
        a.b.a.c.a(activity);
        FloatingMenu.getInstance().pause();
        paused = true;
    }

    public void onResume(Activity activity) {
        a.b.a.c.b(activity);
        // The permission is requested again on every resume, on top of the request made in init.
        PermissionManager.getInstance().requestPhonePermission(activity);
        FloatingMenu.getInstance().resume();
        SdkUtils.gamePaused = 0;
        paused = false;
    }

    public void onDestroy(Activity activity) {

        // Pauses the menu before releasing it, using the same pause as onPause.
        FloatingMenu.getInstance().pause();
        FloatingMenu.getInstance().release();
    }


    /**
     * 显示退出框
     *
     * @param activity 主容器
     */
    private void showExitDialog(final Activity activity) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitleText("退出游戏");
        dialog.setMessageText("确认退出游戏吗？");
        // The yes button only closes the dialog so play continues; the no button ends the game.
        dialog.setYesButton("再玩一会", new ConfirmDialog.YesClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.setNoButton("结束游戏", new ConfirmDialog.NoClickListener() {
            @Override
            public void onClick() {
                // Dismisses the dialog, finishes the Activity, then System.exit(0) ends the whole
                // process, so nothing runs after this click.
                dialog.dismiss();
                activity.finish();
                System.exit(0);
            }
        });

        dialog.show();
    }

    /**
     * 进行退出
     */
    public void requestExit() {
        // Dialog creation is posted to the UI thread so that requestExit can be called from a game
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showExitDialog(activity);
            }
        });

    }

    /**
     * 获取主容器
     */
    public Activity getActivity() {
        return this.activity;
    }

    public BaseCallBack getCallBack() {
        return this.callBack;
    }

    /**
     * Opens the login dialog with the stored Activity and callback; messageHandler calls this for
     * code 257.
     */
    public void reLogin() {
        showLogin(this.activity, this.callBack);
    }

    /**
     * Picks the text by code: 265, 264 and 263 each have their own message, and every other code,
     * including 262 from the handler, gets the daily-limit text. setCancelable(false) means back
     * or outside taps cannot close it.
     */
    public void showAddictionTip(int tag) {
        String message;
        if (tag == 265) {
            message = "政策规定：未成年 22 - 08 时禁止游戏，欢迎之后再来！如身份信息有误，请联系客服！";
        } else if (tag == 264) {
            message = "该账号禁止登录游戏，请联系客服！";
        } else if (tag == 263) {
            message = "政策规定：未成年节假日游戏时间不能超过 3 小时，欢迎明天再来！如身份信息有误，请联系客服！";
        } else {
            message = "政策规定：未成年每日游戏时间不能超过 1.5 小时，欢迎明天再来！如身份信息有误，请联系客服！";
        }
        final ConfirmDialog dialog = new ConfirmDialog(this.activity);
        dialog.setTitleText("提示");
        dialog.setMessageText(message);
        dialog.setYesButton("切换账号", new ConfirmDialog.YesClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                // Clears the guard so that the next sendMessageOnce can post again for the new
                // account.
                messageSent = false;
                SdkManager.getInstance().switchAccount();
            }
        });
        dialog.setNoButton("进入官网", new ConfirmDialog.NoClickListener() {
            @Override
            public void onClick() {
                // Opens the help web dialog on the current Activity under tag "home", with the
                // homepage URL and an empty title as arguments.
                Bundle args = new Bundle();
                args.putString("url", ServerUrls.homepageUrl);
                args.putString("title", "");
                DialogFragment dialog = new HelpWebDialog();
                dialog.setArguments(args);
                dialog.show(SdkManager.getInstance().getActivity().getFragmentManager(), "home");
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts the code only on the first call after the guard is cleared. Later calls are dropped
     * until the addiction dialog's switch button resets messageSent.
     */
    public void sendMessageOnce(int code) {
        if (!messageSent) {
            messageSent = true;
            messageHandler.sendEmptyMessage(code);
        }
    }

    public void initHandler() {
        // handleMessage dispatches on msg.what; codes not listed below fall through and are
        // ignored.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                int tag = msg.what;

                // 256: 显示 Toast
                if (tag == 256) {
                    // msg.obj must be a String here, as set by showToast; null or empty text shows
                    // nothing.
                    String info = (String) msg.obj;

                    if (!TextUtils.isEmpty(info)) {
                        // Any toast still on screen is cancelled, so the new text appears at once.
                        if (toast == null) {
                            toast = Toast.makeText(appContext.getApplicationContext(), info, Toast.LENGTH_LONG);
                        } else {
                            toast.cancel();
                            toast = Toast.makeText(appContext.getApplicationContext(), info, Toast.LENGTH_LONG);
                        }
                        toast.show();
                    }
                } else if (tag == 257) {
                    // 257: 重新登录
                    reLogin();
                } else if (tag == 264 ||
                        tag == 262 ||
                        tag == 263 ||
                        tag == 265) {
                    // 防沉迷提示
                    showAddictionTip(tag);
                } else if (tag == 288) {
                    // 288: 支付完成
                    Order order = (Order) msg.obj;
                    // A null order skips the amount and order reports, but "pays" is still logged.
                    // The amount reported is amount times price, for example 2 × 300 = 600.
                    if (order != null) {
                        SdkUtils.reportPayEvent(activity, order.getAmount() * order.getPrice());
                        // Like pay(), this reads ServerUrls.currentUser, so it needs a logged-in
                        // user.
                        SdkUtils.reportOrderEvent(activity, "__finish_payment", ServerUrls.currentUser.getUserId(), order);
                    }
                    SdkUtils.reportEvent(activity, "pays");
                } else if (tag == 289) {
                    SdkCore.getInstance().restoreState();
                }
            }
        };
    }

    /**
     * 显示Toast
     *
     * @param msg 信息内容
     */
    public static void showToast(String msg) {
        // Builds message 256 carrying the text and posts it to messageHandler.
        Message m = new Message();
        m.what = 256;
        m.obj = msg;
        messageHandler.sendMessage(m);
    }
}
