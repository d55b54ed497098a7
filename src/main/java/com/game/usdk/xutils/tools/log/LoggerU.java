/*
 * Writes info-level messages under the fixed tag GameUSDK, the same tag GameUSDK itself uses for
 * errors.
 */
package com.game.usdk.xutils.tools.log;

import android.util.Log;

/** The union SDK's log. */
public class LoggerU {

    public static void i(String msg) {
        Log.i("GameUSDK", msg);
    }
}
