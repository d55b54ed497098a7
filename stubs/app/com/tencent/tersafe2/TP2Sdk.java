// Stand-in for the anti-cheat SDK (not rebuilt here): keeps the receiver, publishes what it is
// given (Base64-encoded) and records the calls it gets.
package com.tencent.tersafe2;

import android.util.Base64;

import com.tencent.tp.TssInfoPublisher.TssInfoReceiver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TP2Sdk {

    /** Every call, as "name[arg, arg]", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** What ioctl and onUserLogin answer; ioctl's null means it is not implemented. */
    public static String ioctlAnswer;
    public static int userLoginAnswer;

    private static TssInfoReceiver receiver;

    private TP2Sdk() {
    }

    public static void initEx(int gameId, String appKey) {
        calls.add("initEx[" + gameId + ", " + appKey + "]");
    }

    public static void registTssInfoReceiver(TssInfoReceiver r) {
        calls.add("registTssInfoReceiver");
        receiver = r;
    }

    /** Hands info to the registered receiver, encoded as the SDK sends it. */
    public static void publish(int infoId, String info) {
        receiver.onReceive(infoId, Base64.encodeToString(info.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    public static String decTssInfo(String info) {
        return new String(Base64.decode(info, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String ioctl(String request) {
        calls.add("ioctl[" + request + "]");
        return ioctlAnswer;
    }

    public static int onUserLogin(int wxOrQq, int resultCode, String openId, String token) {
        calls.add("onUserLogin[" + wxOrQq + ", " + resultCode + ", " + openId + ", " + token + "]");
        return userLoginAnswer;
    }
}
