// Stand-in for the WeChat open SDK (not rebuilt here): talks to WeChat by intents.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {

    /** The intent action WeChat's sign-in answers to. */
    public static final String ACTION_AUTH = "com.tencent.mm.opensdk.action.AUTH";
    /** In the request: the registered app id, the scope and the package to answer to. */
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_PACKAGE = "package";
    /** In the answer WeChat starts the app's wxapi.WXEntryActivity with. */
    public static final String EXTRA_ERR_CODE = "err_code";
    public static final String EXTRA_CODE = "code";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context) {
        return new IWXAPI() {
            private String registeredAppId;

            @Override
            public void registerApp(String appId) {
                registeredAppId = appId;
            }

            @Override
            public void sendReq(BaseReq req) {
                Intent intent = new Intent(ACTION_AUTH);
                intent.putExtra(EXTRA_APP_ID, registeredAppId);
                // Every request is cast to SendAuth.Req, so any other request type throws here,
                // unlike the SDK, which sends any BaseReq.
                intent.putExtra(EXTRA_SCOPE, ((SendAuth.Req) req).scope);
                intent.putExtra(EXTRA_PACKAGE, context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                handler.onResp(resp);
            }
        };
    }
}
