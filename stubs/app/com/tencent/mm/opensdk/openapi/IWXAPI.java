// Stand-in for the WeChat open SDK (not rebuilt here): the app's link to WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /**
     * In the SDK these three return boolean; here they return nothing.
     */
    void registerApp(String appId);

    /** Starts WeChat with the request. */
    void sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent it started the entry activity with. */
    void handleIntent(Intent intent, IWXAPIEventHandler handler);
}
