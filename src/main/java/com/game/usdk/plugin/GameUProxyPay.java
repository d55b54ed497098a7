/*
 * Singleton proxy that holds the payment plugin built by PluginFactory for kind 2 and forwards pay
 * and capability queries to it. initPlugin or setPayPlugin must run first; until then
 * isSupportMethod returns false and pay only shows a toast, leaving the pay listener uncalled.
 */
package com.game.usdk.plugin;

import android.content.Context;
import android.util.Log;

import com.game.usdk.GameUSDK;
import com.game.usdk.PluginFactory;
import com.game.usdk.interfaces.IGamePayPluginApi;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.xutils.tools.utils.ToastUtil;

public class GameUProxyPay implements IGamePayPluginApi {
    private static GameUProxyPay instance;
    public static String TAG = "GameUProxyPay";

    private IGamePayPluginApi payPlugin;


    private GameUProxyPay() {
    }

    public static GameUProxyPay getInstance() {
        // Locking on the class makes concurrent first calls share a single instance.
        synchronized (GameUProxyPay.class) {
            if (instance == null) {
                instance = new GameUProxyPay();
            }
            return instance;
        }
    }


    /**
     * 初始化插件。
     */
    public void initPlugin() {

        // Re-running this replaces any plugin set earlier through setPayPlugin, possibly with
        // null.
        payPlugin = (IGamePayPluginApi) PluginFactory.getInstance().initPlugin(2);

        if(payPlugin == null){
            Log.e(TAG, "initPlugin , Plugin is NULL,Don't support [Pay] Plugin,use DEFAULT");
        }
    }

    /**
     * 是否支持此方法
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        if (payPlugin == null) {
            return false;
        }else{
            return payPlugin.isSupportMethod(methodName);
        }
    }

    /**
     * 支付
     */
    @Override
    public void pay(Context context, GameUOrder orderInfo, final GameUPayListener paylistener) {

        // Without a plugin, the toast is the only feedback; neither paySuccess nor payFail is ever
        // called.
        if(payPlugin != null){
            payPlugin.pay(context, orderInfo, paylistener);
        }else{
            ToastUtil.toast(
                    GameUSDK.getInstance().getContext(),
                    "[PAY] plugin未配置，请检查");
        }


    }

    /**
     * Sets the plugin directly with no null check; a later initPlugin call overwrites it.
     */
    public void setPayPlugin(IGamePayPluginApi payPlugin) {
        this.payPlugin = payPlugin;
    }

}
