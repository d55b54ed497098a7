/*
 * Receives the QQ login SDK result: a null or empty JSON response counts as a login error, and any
 * other response goes to onJsonResult, which does nothing unless a subclass overrides it. Errors
 * and cancels close the loading indicator and report failure or cancellation through SdkManager.
 */
package com.ixvilia.util;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;

import org.json.JSONObject;

public class QqLoginListener implements IUiListener {

    @Override
    public void onComplete(Object t) {
        if (null == t) {
            SdkManager.getInstance().onLoginError();
        } else {
            // A result that is not a JSONObject throws ClassCastException here.
            JSONObject jsonResponse = (JSONObject) t;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                SdkManager.getInstance().onLoginError();
            } else {
                onJsonResult(jsonResponse);
            }
        }
    }

    @Override
    public void onError(UiError e) {
        SdkUtils.dismissLoading();
        // The SDK error code is appended to the failure message.
        SdkManager.getInstance().getCallBack().failed(BaseCallBack.LOGIN_FAIL, "登录失败" + e.errorCode);
    }

    @Override
    public void onCancel() {
        SdkUtils.dismissLoading();
        SdkManager.getInstance().cancelLogin();
    }

    protected void onJsonResult(JSONObject jsonResponse) {
    }
}
