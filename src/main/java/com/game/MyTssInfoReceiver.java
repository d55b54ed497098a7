/*
 * Handles info callbacks from TP2Sdk. For InfoID 1 or 2, it passes the string through
 * TP2Sdk.decTssInfo, drops the result "-1", logs the rest, and posts it to the GL thread. ID 1
 * goes to nativeMtpDectectResult and ID 2 to nativeMtpHeartBeat; other IDs are ignored.
 */
package com.game;

import android.util.Log;

import com.tencent.tersafe2.TP2Sdk;
import com.tencent.tp.TssInfoPublisher;

///
///用来监听外挂检测结果的类
///
class MyTssInfoReceiver implements TssInfoPublisher.TssInfoReceiver
{
@Override
public void onReceive(int InfoID , String strInfo)
{
    if (InfoID == 1) {
        // Declared final so the runnable below can capture it.
        final String plain = TP2Sdk.decTssInfo(strInfo);
        if (!plain.equals("-1")) {
            Log.d("MTP", "[Java TSS INFO]:" + InfoID + "|" + plain);
            // Native game code is reached only through the activity's GL thread, not the SDK's
            // callback thread.
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MtpInterface.nativeMtpDectectResult(plain);
                }
            });
        }
    } else if (InfoID == 2) {
        final String plain = TP2Sdk.decTssInfo(strInfo);
        if (!plain.equals("-1")) {
            Log.d("MTP", "[Java TSS INFO]:" + InfoID + "|" + plain);
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MtpInterface.nativeMtpHeartBeat(plain);
                }
            });
        }
    }
}
/**
 * Set once by the constructor; it must be the activity whose GL thread runs the native code.
 */
private AppActivity context;
public MyTssInfoReceiver(AppActivity c) {context = c;};
}
