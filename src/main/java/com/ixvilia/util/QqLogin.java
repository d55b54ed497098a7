/*
 * Runs QQ sign-in in two stages joined by static state: login stores the callback and starts
 * Tencent's flow, and loginListener later posts QQ's answer with the game id. loginAtBackend is
 * shared with WechatLogin, so both providers end in SdkUtils.handleLoginResponse or
 * SdkManager.onLoginError. appId must be set and init called before login, since tencent stays
 * null until then.
 */
package com.ixvilia.util;

import android.app.Activity;
import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.common.ServerUrls;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in. QQ's answer (openid, access_token) comes back through SdkManager.onActivityResult to
 * loginListener, which exchanges it for an SDK login at the SDK backend.
 */
public class QqLogin {

    public static String appId;
    private static Tencent tencent;
    /**
     * Static, so only the most recent login's callback is used; a second login before the first
     * answer replaces it.
     */
    private static BaseCallBack callBack;

    public static IUiListener loginListener = new QqLoginListener() {
        @Override
        protected void onJsonResult(JSONObject jsonResponse) {
            RequestParams request = new RequestParams(ServerUrls.qqLoginUrl);
            // optString does not throw on a missing key, so an incomplete answer is still posted,
            // and the backend's reply decides the outcome.
            request.addBodyParameter("openid", jsonResponse.optString("openid"));
            request.addBodyParameter("access_token", jsonResponse.optString("access_token"));
            request.addBodyParameter("game_id", ServerUrls.gameId);
            loginAtBackend(request, callBack);
        }
    };

    public static void init(Context context) {
        // appId must be assigned before this runs, because createInstance takes its value at this
        // point.
        tencent = Tencent.createInstance(appId, context);
    }

    /**
     * Shows the loading dialog, which the answer's handling dismisses, and starts QQ's sign-in.
     */
    public static void login(Activity activity, BaseCallBack callBack) {
        QqLogin.callBack = callBack;
        // The dialog is shown before Tencent's flow starts and is dismissed by loginAtBackend's
        // success or error handler.
        SdkUtils.showLoading(activity);
        tencent.login(activity, "all", loginListener);
    }

    /**
     * Sends a third-party sign-in to the SDK backend; its reply logs the user in as an account
     * login does.
     */
    static void loginAtBackend(RequestParams request, final BaseCallBack callBack) {
        // xUtils posts asynchronously, so this returns at once and the callbacks below run when
        // the reply arrives.
        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                SdkUtils.dismissLoading();
                try {
                    // A reply that is not valid JSON is reported as a login error, the same way as
                    // a network failure.
                    SdkUtils.handleLoginResponse(callBack, new JSONObject(response));
                } catch (JSONException e) {
                    SdkManager.getInstance().onLoginError();
                }
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                SdkUtils.dismissLoading();
                SdkManager.getInstance().onLoginError();
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelled) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
