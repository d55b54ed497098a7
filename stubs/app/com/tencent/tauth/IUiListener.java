// Stand-in for the QQ sign-in SDK (not rebuilt here): the listener of a sign-in answer.
package com.tencent.tauth;

public interface IUiListener {

    /** @param response QQ's answer, a JSONObject */
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
