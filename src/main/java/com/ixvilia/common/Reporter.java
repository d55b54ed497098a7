/*
 * Static entry points: startSdk passes the application on to SdkManager's initSdk, and both report
 * methods forward an event number with ids read from ServerUrls at call time.
 */
package com.ixvilia.common;

import android.app.Application;
import android.content.Context;

import com.ixvilia.SdkManager;

/**
 * Starts the SDK and sends its numbered events (1 register, 2 pay) to the tracking SDK.
 */
public class Reporter {

    public static void startSdk(Application application) {
        SdkManager.getInstance().initSdk(application);
    }

    public static void reportEvent(Context context, int event) {
        // The channel key joins cid and ccid with an underscore, e.g. "12_3" for cid "12" and ccid
        // "3".
        a.b.b.a_2.a(context, ServerUrls.trackingAppId, ServerUrls.cid + "_" + ServerUrls.ccid, event, null);
    }

    public static void reportEventWithAmount(Context context, int event, int amount) {
        // Same call as reportEvent, except the amount goes as decimal text where reportEvent
        // passes null, e.g. 600 becomes "600".
        a.b.b.a_2.a(context, ServerUrls.trackingAppId, ServerUrls.cid + "_" + ServerUrls.ccid, event,
                String.valueOf(amount));
    }
}
