/*
 * Contract for a pay plugin. Platform meets it by creating the order at the union backend before
 * it calls the channel's payPlatform.
 */
package com.game.usdk.interfaces;

import android.content.Context;

import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUOrder;

/**
 * What a pay plugin does.
 */
public interface IGamePayPluginApi {

    boolean isSupportMethod(String methodName);

    void pay(Context context, GameUOrder order, GameUPayListener listener);
}
