// Stand-in for the WeChat open SDK (not rebuilt here): WeChat's answer to a request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    /**
     * The WeChat SDK's ErrCode names further failure codes beyond these two.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    /** ERR_OK, ERR_USER_CANCEL or another (failure) code. */
    public int errCode;
}
