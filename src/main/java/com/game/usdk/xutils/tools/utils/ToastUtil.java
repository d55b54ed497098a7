/*
 * Shows a message as a short toast. As with any Toast, the call needs a thread with a Looper,
 * normally the main thread.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public class ToastUtil {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
