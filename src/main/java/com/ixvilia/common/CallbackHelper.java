/*
 * Calls success() on the given callback at once, on the caller's thread. A null callback throws
 * NullPointerException.
 */
package com.ixvilia.common;

import com.ixvilia.BaseCallBack;

/**
 * Tells the game's callback that a login flow starts.
 */
public class CallbackHelper {

    public static void notifyCallback(BaseCallBack callBack) {
        callBack.success();
    }
}
