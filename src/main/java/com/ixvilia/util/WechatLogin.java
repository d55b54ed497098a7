/*
 * Runs WeChat sign-in in two steps joined by static state: login stores the callback and sends an
 * auth request through the IWXAPI built in init, and handleIntent later reads WeChat's reply. On
 * success the code goes to the backend through QqLogin.loginAtBackend. init must run before login,
 * since api stays null until then.
 */
package com.ixvilia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.common.ServerUrls;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.http.RequestParams;

/**
 * WeChat sign-in. WeChat hands its answer to wxapi.WXEntryActivity, which passes it to
 * handleIntent; the sign-in code is exchanged for an SDK login at the SDK backend.
 */
public class WechatLogin {

    public static String appId;
    public static String appSecret;
    private static IWXAPI api;
    private static BaseCallBack callBack;

    public static void init(Context context) {
        api = WXAPIFactory.createWXAPI(context);
        // Registration uses appId as it is at this moment, so appId must be assigned before init.
        api.registerApp(appId);
    }

    public static void login(Activity activity, BaseCallBack callBack) {
        // Kept static because the reply comes back through a separate activity. A later login
        // overwrites it, and all three branches below use whichever callback is stored at that
        // time.
        WechatLogin.callBack = callBack;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    /**
     * A cancel is reported as QQ's is, a refusal as a failed login with WeChat's code; the entry
     * activity closes in every case.
     */
    public static void handleIntent(Intent intent, Activity activity) {
        api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onResp(BaseResp resp) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    RequestParams request = new RequestParams(ServerUrls.wechatLoginUrl);
                    request.addBodyParameter("code", ((SendAuth.Resp) resp).code);
                    request.addBodyParameter("game_id", ServerUrls.gameId);
                    // Uses the same backend path as QQ, so success and error replies are handled
                    // identically for both providers.
                    QqLogin.loginAtBackend(request, callBack);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    SdkManager.getInstance().cancelLogin();
                } else {
                    // This branch calls the stored callback directly, so handleIntent must only
                    // run after login has stored one.
                    callBack.failed(BaseCallBack.LOGIN_FAIL, "登录失败" + resp.errCode);
                }
            }
        });
        // The backend request started above is asynchronous, so it completes after this entry
        // activity has finished.
        activity.finish();
    }
}
