/*
 * Connects the game to the TP2Sdk library. init registers one static MyTssInfoReceiver the first
 * time it runs, then calls TP2Sdk.initEx with gameId and appKey on every call. checkMtp sends a
 * string through TP2Sdk.ioctl and logs the reply, and onUserLogin forwards login results. onPause
 * and onResume only log and return 0. The two native methods receive the decoded strings that
 * MyTssInfoReceiver posts to the GL thread.
 */
package com.game;

import android.util.Log;

import com.tencent.tersafe2.TP2Sdk;

public class MtpInterface {
    /**
     * Static, so later init calls keep the first receiver and the activity it holds.
     */
    private static MyTssInfoReceiver mTssInfoReceiver = null;

    private static int gameId = 0;
    private static String appKey = "YOUR_APP_KEY";

    public static void checkMtp(String s) {
        Log.d("mtp", "checkMTP");
        String response = TP2Sdk.ioctl(s);
        // A null reply is logged as an error rather than thrown.
        if (response != null) {
            Log.d("MTP", response);
        } else {
            Log.e("MTP", "ioctl not implement");
        }
    }

    public static native void nativeMtpDectectResult(String s);
    public static native void nativeMtpHeartBeat(String s);

    public static int onPause() {
        Log.d("mtp", "pause");
        return 0;
    }

    public static int onResume() {
        Log.d("mtp", "resume");
        return 0;
    }

    public static int onUserLogin(int wxOrQq, int resultCode, String openID, String strToken) {
        Log.d("mtp", "userLogin");
        return TP2Sdk.onUserLogin(wxOrQq, resultCode, openID, strToken);
    }


    public void init(AppActivity mainActivity) {
        if(mTssInfoReceiver == null) {
            mTssInfoReceiver = new MyTssInfoReceiver(mainActivity);
            Log.d("MTP", "Register...");
            TP2Sdk.registTssInfoReceiver(mTssInfoReceiver);
        }
        Log.d("mtp", "init pre");
        // Runs on every init call, even when registration was skipped.
        TP2Sdk.initEx(gameId, appKey);
    }
}
