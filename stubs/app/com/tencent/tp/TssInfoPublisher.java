// Stand-in for the anti-cheat SDK (not rebuilt here): the receiver of its detection info.
package com.tencent.tp;

public class TssInfoPublisher {

    public interface TssInfoReceiver {
        /** @param strInfo the info as published, to be read with TP2Sdk.decTssInfo */
        void onReceive(int infoId, String strInfo);
    }
}
