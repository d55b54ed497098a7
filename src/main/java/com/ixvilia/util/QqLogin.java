package com.ixvilia.util;

import android.app.Activity;
import android.content.Context;

import b.a.i;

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
    private static BaseCallBack callBack;

    public static IUiListener loginListener = new QqLoginListener() {
        @Override
        protected void onJsonResult(JSONObject jsonResponse) {
            b.a.h.f request = new b.a.h.f(ServerUrls.qqLoginUrl);
            request.c("openid", jsonResponse.optString("openid"));
            request.c("access_token", jsonResponse.optString("access_token"));
            request.c("game_id", ServerUrls.gameId);
            loginAtBackend(request, callBack);
        }
    };

    public static void init(Context context) {
        tencent = Tencent.createInstance(appId, context);
    }

    /**
     * Shows the loading dialog, which the answer's handling dismisses, and starts QQ's sign-in.
     */
    public static void login(Activity activity, BaseCallBack callBack) {
        QqLogin.callBack = callBack;
        SdkUtils.showLoading(activity);
        tencent.login(activity, "all", loginListener);
    }

    /**
     * Sends a third-party sign-in to the SDK backend; its reply logs the user in as an account
     * login does.
     */
    static void loginAtBackend(b.a.h.f request, final BaseCallBack callBack) {
        i.b().a(request, new b.a.d.a_2.d<String>() {
            @Override
            public void a(String response) {
                SdkUtils.dismissLoading();
                try {
                    SdkUtils.handleLoginResponse(callBack, new JSONObject(response));
                } catch (JSONException e) {
                    SdkManager.getInstance().onLoginError();
                }
            }

            @Override
            public void a(Throwable cause, boolean isOnCallback) {
                SdkUtils.dismissLoading();
                SdkManager.getInstance().onLoginError();
            }

            @Override
            public void a(b.a.d.a_2.c cancelled) {
            }

            @Override
            public void a() {
            }
        });
    }
}
